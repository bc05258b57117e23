package com.acta.admin;

import java.util.Properties;

/**
 * Stand-in for a repository registration: database-conn-str (a JDBC URL), database-user and
 * database-password.
 */
public class AwRepository {

	private final Properties properties;

	AwRepository(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}
}
