package com.acta.repo;

import com.acta.util.ActaException;

import java.util.List;

/**
 * Stand-in for the job server certificates registered in the repository.
 */
public class ALCerts {

	public static String getJobServerCerts(ActaRepository repository, String serverNamePort, String host, String port) {
		try {
			List<String[]> rows = repository.query("SELECT CERTIFICATE FROM JOB_SERVERS WHERE HOST = ? AND PORT = ?", host, port);
			return rows.isEmpty() || rows.get(0)[0] == null ? "" : rows.get(0)[0];
		} catch (ActaException e) {
			throw new IllegalStateException(e);
		}
	}
}
