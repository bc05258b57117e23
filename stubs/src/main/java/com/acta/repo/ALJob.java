package com.acta.repo;

/**
 * Stand-in for a batch job of the repository.
 */
public class ALJob {

	private final String name;
	private final String guid;

	ALJob(String name, String guid) {
		this.name = name;
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public String getGuid() {
		return guid;
	}
}
