package com.acta.rw;

import com.acta.util.ActaException;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the job server, a program of its own: args port and log folder. It answers
 * ActaJobServerInterface on localhost and runs each job's SCRIPT (SQL) on the repository that
 * the launch command names, with a HISTORY row and trace and error logs for each run.
 */
public class JobServer {

	private final File logFolder;
	private final Map<Integer, Run> runs = new ConcurrentHashMap<Integer, Run>();

	private JobServer(File logFolder) {
		this.logFolder = logFolder;
	}

	public static void main(String[] args) throws IOException {
		JobServer server = new JobServer(new File(args[1]));
		server.logFolder.mkdirs();
		try (ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			while (true) {
				try (Socket socket = listener.accept()) {
					String[] request = (String[]) new ObjectInputStream(socket.getInputStream()).readObject();
					Object answer;
					try {
						answer = server.answer(request);
					} catch (Exception e) {
						answer = e instanceof ActaException ? e : new ActaException(e.toString());
					}
					ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
					out.writeObject(answer);
					out.flush();
				} catch (IOException | ClassNotFoundException e) {
					// the client went away: serve the next one
				}
			}
		}
	}

	private Object answer(String[] request) throws Exception {
		switch (request[0]) {
		case "status":
			return 0;
		case "launch":
			return launch(request[1]);
		case "log":
			return new ArrayList<String>(Files.readAllLines(new File(logFolder, request[1]).toPath()));
		}
		Run run = runs.get(Integer.valueOf(request[1]));
		if (run == null) {
			throw new ActaException("No run with pid " + request[1]);
		}
		if (request[0].equals("stop")) {
			run.stop();
			return null;
		}
		return run.result == null ? -1 : run.result;
	}

	private JobIdentity launch(String command) throws IOException, SQLException {
		Properties options = new Properties();
		options.load(new StringReader(command));
		String name = UUID.randomUUID().toString();
		String guid = options.getProperty("guid");
		Run run = new Run(new JobIdentity(runs.size() + 1, 0, "trace_" + name + ".txt", "error_" + name + ".txt"),
				DriverManager.getConnection(options.getProperty("conn"), options.getProperty("user"), options.getProperty("password")));
		execute(run.connection, "INSERT INTO HISTORY (JOB_GUID, STATUS, HAS_ERROR, TRACE_LOG) VALUES (?, 'S', 0, ?)", guid, run.identity.getTracelog());
		runs.put(run.identity.getPid(), run);
		PreparedStatement find = run.connection.prepareStatement("SELECT NAME, SCRIPT FROM JOBS WHERE GUID = ?");
		find.setString(1, guid);
		ResultSet job = find.executeQuery();
		if (!job.next()) {
			run.finish("Job " + guid + " is not in the repository");
			return run.identity;
		}
		List<String> trace = new ArrayList<String>();
		trace.add("Job " + job.getString(1));
		trace.add("System configuration " + options.getProperty("profile"));
		run.script = job.getString(2);
		for (String key : options.stringPropertyNames()) {
			if (key.startsWith("gv.")) {
				String variable = key.substring(3);
				trace.add(variable + " = " + options.getProperty(key));
				run.script = run.script.replace(variable, options.getProperty(key));
			}
		}
		Files.write(new File(logFolder, run.identity.getTracelog()).toPath(), trace);
		new Thread(run).start();
		return run.identity;
	}

	private static void execute(Connection connection, String sql, String... values) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setString(i + 1, values[i]);
			}
			statement.executeUpdate();
		}
	}

	/**
	 * A run on its own connection; result is null while it goes on, then 0 or 1.
	 */
	private class Run implements Runnable {

		private final JobIdentity identity;
		private final Connection connection;
		private final Statement statement;
		private String script;
		private volatile boolean stopped;
		private volatile Integer result;

		Run(JobIdentity identity, Connection connection) throws SQLException {
			this.identity = identity;
			this.connection = connection;
			statement = connection.createStatement();
		}

		@Override
		public void run() {
			try {
				statement.execute(script);
				finish(null);
			} catch (SQLException e) {
				finish(stopped ? "Job stopped" : e.getMessage());
			}
		}

		/**
		 * Cancels until the run ends, since a cancel before the statement starts is lost.
		 */
		void stop() throws SQLException, InterruptedException {
			stopped = true;
			while (result == null) {
				statement.cancel();
				Thread.sleep(100);
			}
		}

		void finish(String error) {
			try {
				if (error != null) {
					Files.write(new File(logFolder, identity.getErrorlog()).toPath(), Collections.singletonList(error));
				}
				execute(connection, "UPDATE HISTORY SET STATUS = ?, HAS_ERROR = ? WHERE TRACE_LOG = ?",
						error == null ? "D" : "E", error == null ? "0" : "1", identity.getTracelog());
				connection.close();
			} catch (IOException | SQLException e) {
				e.printStackTrace();
			} finally {
				result = error == null ? 0 : 1;
			}
		}
	}
}
