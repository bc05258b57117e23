package com.acta.repo;

import com.acta.util.ActaException;

import java.util.List;

/**
 * Stand-in for the run history (table HISTORY) that the job server writes.
 */
public class ALHistories {

	private final ActaRepository repository;

	public ALHistories(ActaRepository repository) {
		this.repository = repository;
	}

	public int getHistoryKeyByTraceLogFileName(String traceLog) throws ActaException {
		List<String[]> rows = repository.query("SELECT KEY_ID FROM HISTORY WHERE TRACE_LOG = ?", traceLog);
		return rows.isEmpty() ? -1 : Integer.parseInt(rows.get(0)[0]);
	}

	public ALHistory[] getHistory(String[] keys) throws ActaException {
		ALHistory[] history = new ALHistory[keys.length];
		for (int i = 0; i < keys.length; i++) {
			String[] row = repository.query("SELECT STATUS, HAS_ERROR FROM HISTORY WHERE KEY_ID = ?", keys[i]).get(0);
			history[i] = new ALHistory(row[0], row[1]);
		}
		return history;
	}
}
