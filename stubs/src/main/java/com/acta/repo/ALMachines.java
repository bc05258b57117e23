package com.acta.repo;

import com.acta.util.ActaException;

import java.util.List;

/**
 * Stand-in for the job servers registered in the repository (table JOB_SERVERS).
 */
public class ALMachines {

	private final ActaRepository repository;

	public ALMachines(ActaRepository repository) {
		this.repository = repository;
	}

	public ALMachineInfo[] getJobServerInfo() throws ActaException {
		List<String[]> rows = repository.query("SELECT HOST, PORT FROM JOB_SERVERS");
		ALMachineInfo[] machines = new ALMachineInfo[rows.size()];
		for (int i = 0; i < machines.length; i++) {
			machines[i] = new ALMachineInfo(rows.get(i)[0], rows.get(i)[1]);
		}
		return machines;
	}
}
