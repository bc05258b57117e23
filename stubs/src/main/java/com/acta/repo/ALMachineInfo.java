package com.acta.repo;

/**
 * Stand-in for a registered job server's host and port.
 */
public class ALMachineInfo {

	private final String machineName;
	private final String portNumber;

	ALMachineInfo(String machineName, String portNumber) {
		this.machineName = machineName;
		this.portNumber = portNumber;
	}

	public String getMachineName() {
		return machineName;
	}

	public String getPortNumber() {
		return portNumber;
	}
}
