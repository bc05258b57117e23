/*
 * Each test builds a task from the shared example properties, calls one Bobj40DsUtil method and
 * checks the result, the exception class, rows the job wrote, or that CrystalEnterprise.OPEN is
 * back to zero, meaning every CMS logon was ended. startJobServer runs once, before any test.
 */
package com.zendenia.bobj40ds.api.v41;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.acta.rw.JobServer;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.zendenia.bobj40ds.api.exceptions.Bobj40DsException;
import com.zendenia.bobj40ds.api.exceptions.Bobj40DsFailureException;
import com.zendenia.bobj40ds.example.Bobj40DsExample;

import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each job of Bobj40DsUtil as the example host hands it in, against the job server stand-in
 * on port 3500 and the sample repository in memory.
 */
public class Bobj40DsUtilTest {

	private final Bobj40DsUtil util = new Bobj40DsUtil();

	@BeforeClass
	public static void startJobServer() throws Exception {
		Thread server = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JobServer.main(new String[] { "3500", "target/test-logs" });
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// JobServer.main never returns, so a daemon thread keeps it from holding the JVM open
		// after the tests.
		server.setDaemon(true);
		server.start();
		// Up to 100 connection tries 50 ms apart, about 5 s in all; if none succeeds the method
		// still returns and the tests fail later.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("localhost", 3500).close();
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
	}

	/**
	 * Extra arguments are name, value pairs that override the file; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Properties task(String job, String... properties) throws Exception {
		Properties task = new Properties();
		try (FileReader reader = new FileReader("stubs/example.properties")) {
			task.load(reader);
		}
		task.setProperty("repository", "test-repo");
		task.setProperty("linkDir", "src/test/resources");
		task.setProperty("job", job);
		for (int i = 0; i < properties.length; i += 2) {
			task.setProperty(properties[i], properties[i + 1]);
		}
		return task;
	}

	@Test
	public void testConfigurationLaunchesTheProbeJob() throws Exception {
		util.testConfiguration(new Bobj40DsExample(task("JOB_WRITE_VARS")));
		assertEquals(0, CrystalEnterprise.OPEN.get());
	}

	@Test
	public void testConfigurationReportsBadConfigurations() throws Exception {
		// A port no server here listens on, and a repository expected to lack a registration: both
		// must throw Bobj40DsException.
		Bobj40DsExample[] configurations = { new Bobj40DsExample(task("JOB_WRITE_VARS", "jobServer", "localhost:3501")),
				new Bobj40DsExample(task("JOB_WRITE_VARS", "repository", "missing")) };
		for (Bobj40DsExample configuration : configurations) {
			try {
				util.testConfiguration(configuration);
				fail();
			} catch (Bobj40DsException e) {
				// expected
			}
		}
		assertEquals(0, CrystalEnterprise.OPEN.get());
	}

	@Test
	public void getJobServersListsThoseThatAnswer() throws Exception {
		assertEquals(Collections.singleton("localhost:3500"), util.getJobServers(new Bobj40DsExample(task("JOB_WRITE_VARS"))));
		assertEquals(0, CrystalEnterprise.OPEN.get());
	}

	@Test
	public void startTaskPassesGlobalVariablesToTheJob() throws Exception {
		util.startTask(new Bobj40DsExample(task("JOB_WRITE_VARS", "gv.$G_NAME", "quoted")), util.getContext());
		// The job server wrote to this same in-memory H2 database; startTask is expected to return
		// only once the run is over.
		ResultSet row = DriverManager.getConnection("jdbc:h2:mem:repo", "sa", "").createStatement()
				.executeQuery("SELECT G_CITY FROM GV_OUT WHERE G_NAME = 'quoted'");
		assertTrue(row.next());
		assertNull(row.getString(1));
	}

	@Test
	public void startTaskReportsFailedAndMissingJobs() throws Exception {
		try {
			util.startTask(new Bobj40DsExample(task("JOB_FAIL")), util.getContext());
			fail();
		} catch (Bobj40DsFailureException e) {
			// The failure's message carries the run's error log, which must mention NO_SUCH_TABLE.
			assertTrue(e.getMessage().contains("NO_SUCH_TABLE"));
		}
		try {
			util.startTask(new Bobj40DsExample(task("NO_SUCH_JOB")), util.getContext());
			fail();
		} catch (Bobj40DsException e) {
			// A job the repository lacks must give plain Bobj40DsException, not the failure
			// subclass, hence the exact class check.
			assertEquals(Bobj40DsException.class, e.getClass());
		}
	}

	/**
	 * As the scheduler does at a task's maximum duration: it interrupts the wait, then stops the job.
	 */
	@Test(timeout = 30000)
	public void stopTaskStopsATaskWhoseWaitWasInterrupted() throws Exception {
		final Bobj40DsExample task = new Bobj40DsExample(task("JOB_LONG"));
		final BoxiContext context = (BoxiContext) util.getContext();
		Thread waiting = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					util.startTask(task, context);
				} catch (Exception e) {
					// interrupted
				}
			}
		});
		waiting.start();
		// Waits until startTask has launched JOB_LONG and stored its identity in the context
		// before interrupting the wait.
		while (context.getJobIdentity() == null) {
			Thread.sleep(50);
		}
		waiting.interrupt();
		// the shared thread no longer waits for JOB_LONG
		util.startTask(new Bobj40DsExample(task("JOB_WRITE_VARS")), util.getContext());
		// stopTask gets the original context holding JOB_LONG's identity; the 30 s timeout fails
		// the test if a step hangs.
		util.stopTask(task, context);
	}

	@Test(expected = IllegalArgumentException.class)
	public void stopTaskNeedsAStartedJob() throws Exception {
		// A fresh context from getContext holds no launched job, so stopTask must reject it.
		util.stopTask(new Bobj40DsExample(task("JOB_LONG")), util.getContext());
	}
}
