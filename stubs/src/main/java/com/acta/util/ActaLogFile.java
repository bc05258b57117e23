package com.acta.util;

/**
 * Stand-in for a job server log file: its name.
 */
public class ActaLogFile {

	private final String name;

	public ActaLogFile(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
