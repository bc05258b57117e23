package com.acta.repo;

import com.acta.util.ActaException;

import java.util.List;
import java.util.Properties;

/**
 * Stand-in for a job's options (table JOB_OPTIONS).
 */
public class ALSetOptions {

	private final Properties options = new Properties();

	public static ALSetOptions[] getOptions(ActaRepository repository, String jobGuid) throws ActaException {
		List<String[]> rows = repository.query("SELECT NAME, OPTION_VALUE FROM JOB_OPTIONS WHERE JOB_GUID = ?", jobGuid);
		if (rows.isEmpty()) {
			return new ALSetOptions[0];
		}
		ALSetOptions set = new ALSetOptions();
		for (String[] row : rows) {
			set.options.setProperty(row[0], row[1]);
		}
		return new ALSetOptions[] { set };
	}

	public String get(String name) {
		return options.getProperty(name);
	}
}
