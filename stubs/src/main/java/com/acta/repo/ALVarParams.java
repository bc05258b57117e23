package com.acta.repo;

import com.acta.util.ActaException;

import java.util.List;

/**
 * Stand-in for a job's global variables (table JOB_VARIABLES).
 */
public class ALVarParams {

	private final ALVarParam[] globalVariables;

	public ALVarParams(ActaRepository repository, String jobGuid) throws ActaException {
		List<String[]> rows = repository.query("SELECT NAME FROM JOB_VARIABLES WHERE JOB_GUID = ?", jobGuid);
		globalVariables = new ALVarParam[rows.size()];
		for (int i = 0; i < globalVariables.length; i++) {
			globalVariables[i] = new ALVarParam(rows.get(i)[0]);
		}
	}

	public ALVarParam[] getGlobalVariables() {
		return globalVariables;
	}
}
