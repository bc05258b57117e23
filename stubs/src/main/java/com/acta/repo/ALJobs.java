package com.acta.repo;

import com.acta.util.ActaException;

import java.util.List;

/**
 * Stand-in for the repository's batch jobs (table JOBS).
 */
public class ALJobs {

	private final ActaRepository repository;

	public ALJobs(ActaRepository repository) {
		this.repository = repository;
	}

	public ALJob[] getBatchJobs(String where) throws ActaException {
		List<String[]> rows = repository.query("SELECT NAME, GUID FROM JOBS WHERE " + where);
		ALJob[] jobs = new ALJob[rows.size()];
		for (int i = 0; i < jobs.length; i++) {
			jobs[i] = new ALJob(rows.get(i)[0], rows.get(i)[1]);
		}
		return jobs;
	}
}
