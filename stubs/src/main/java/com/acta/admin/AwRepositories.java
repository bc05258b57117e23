package com.acta.admin;

import com.acta.util.ActaException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Stand-in for the repository registrations: each is the file &lt;LINK_DIR&gt;/&lt;name&gt;.properties.
 */
public class AwRepositories {

	public AwRepository getRepository(String dbName) throws ActaException {
		Properties properties = new Properties();
		try (Reader reader = new FileReader(new File(System.getProperty("LINK_DIR"), dbName + ".properties"))) {
			properties.load(reader);
		} catch (IOException e) {
			throw new ActaException(e);
		}
		return new AwRepository(properties);
	}
}
