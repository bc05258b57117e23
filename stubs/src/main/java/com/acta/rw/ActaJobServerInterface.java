package com.acta.rw;

import com.acta.util.ActaException;
import com.acta.util.ActaLogFile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Stand-in client of the job server: each call is a serialized String[] sent to the JobServer
 * stand-in at host:port, answered by an object or an ActaException. Certificates are not checked.
 */
public class ActaJobServerInterface {

	private final String host;
	private final int port;

	public ActaJobServerInterface(String serverNamePort, String certificate) {
		String[] hostPort = serverNamePort.split(":");
		host = hostPort[0];
		port = Integer.parseInt(hostPort[1]);
	}

	public ActaJobServerInterface(String serverNamePort, String certificate, String options) {
		this(serverNamePort, certificate);
	}

	public int getJobServerStatus() throws ActaException {
		return (Integer) call("status");
	}

	public JobIdentity launchJob(String command) throws ActaException {
		return (JobIdentity) call("launch", command);
	}

	public void stopJobWithID(String pid, String cid, String jobName) throws ActaException {
		call("stop", pid);
	}

	public int getJastJobExecutionStatus(String jobName, JobIdentity identity) throws IOException {
		try {
			return (Integer) call("result", Integer.toString(identity.getPid()));
		} catch (ActaException e) {
			throw new IOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<String> getLog(ActaLogFile logFile) throws ActaException {
		return (ArrayList<String>) call("log", logFile.getName());
	}

	private Object call(String... request) throws ActaException {
		try (Socket socket = new Socket(host, port)) {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(request);
			out.flush();
			Object answer = new ObjectInputStream(socket.getInputStream()).readObject();
			if (answer instanceof ActaException) {
				throw (ActaException) answer;
			}
			return answer;
		} catch (IOException | ClassNotFoundException e) {
			throw new ActaException(e);
		}
	}
}
