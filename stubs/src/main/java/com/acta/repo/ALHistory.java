package com.acta.repo;

/**
 * Stand-in for a run's history row: its status letter and error flag.
 */
public class ALHistory {

	private final String status;
	private final String hasError;

	ALHistory(String status, String hasError) {
		this.status = status;
		this.hasError = hasError;
	}

	public String getStatus() {
		return status;
	}

	public String getHasError() {
		return hasError;
	}
}
