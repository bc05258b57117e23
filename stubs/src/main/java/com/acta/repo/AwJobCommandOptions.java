package com.acta.repo;

import com.acta.util.ActaException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Stand-in for a job's launch options; the command is properties text for the JobServer stand-in.
 */
public class AwJobCommandOptions {

	private final ActaRepository repository;
	private final String jobGuid;
	private ALVarParam[] variables = new ALVarParam[0];
	private String profile;

	public AwJobCommandOptions(ActaRepository repository, String jobGuid, String serverNamePort) throws ActaException {
		this.repository = repository;
		this.jobGuid = jobGuid;
	}

	public void setVariableParameters(ALVarParam[] variables) {
		this.variables = variables;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getJobExecutionCommand(String user, String password) throws IOException {
		Properties command = new Properties();
		command.setProperty("conn", repository.getProperties().getProperty("database-conn-str"));
		command.setProperty("user", user);
		command.setProperty("password", password);
		command.setProperty("guid", jobGuid);
		command.setProperty("profile", profile == null ? "" : profile);
		for (ALVarParam variable : variables) {
			if (variable.value != null) {
				command.setProperty("gv." + variable.getName(), variable.value);
			}
		}
		StringWriter text = new StringWriter();
		command.store(text, null);
		return text.toString();
	}
}
