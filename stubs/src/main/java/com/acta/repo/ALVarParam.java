package com.acta.repo;

/**
 * Stand-in for a job's global variable and the value that a run gives it.
 */
public class ALVarParam {

	private final String name;
	String value;

	ALVarParam(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
