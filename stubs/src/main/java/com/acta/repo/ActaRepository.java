package com.acta.repo;

import com.acta.util.ActaException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the Data Services repository: a JDBC connection to the database at the property
 * machine-name, with database-user and database-password.
 */
public class ActaRepository {

	private final Properties properties;
	private final Connection connection;

	public ActaRepository(String name, Properties properties) throws ActaException {
		this.properties = properties;
		try {
			connection = DriverManager.getConnection(properties.getProperty("machine-name"),
					properties.getProperty("database-user"), properties.getProperty("database-password"));
		} catch (SQLException e) {
			throw new ActaException(e);
		}
	}

	public Properties getProperties() {
		return properties;
	}

	List<String[]> query(String sql, String... values) throws ActaException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setString(i + 1, values[i]);
			}
			ResultSet rows = statement.executeQuery();
			List<String[]> result = new ArrayList<String[]>();
			while (rows.next()) {
				String[] row = new String[rows.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rows.getString(i + 1);
				}
				result.add(row);
			}
			return result;
		} catch (SQLException e) {
			throw new ActaException(e);
		}
	}
}
