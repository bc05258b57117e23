/*
 * Drives Data Services batch jobs through the BusinessObjects platform: each entry point logs on
 * to the CMS, opens the named repository and resolves the job server certificate, then launches,
 * tests, stops or lists job servers. Sessions are logged off as soon as the repository object is
 * built, before any long wait. Job launches and status polling are submitted to one shared
 * single-thread executor, so across all instances they run one after another. startTask stores the
 * launched JobIdentity in a BoxiContext, which stopTask later reads to stop that same run and poll
 * until a status comes back.
 */
package com.zendenia.bobj40ds.api.v41;

import com.acta.admin.AwAdministrator;
import com.acta.admin.AwRepositories;
import com.acta.admin.AwRepository;
import com.acta.repo.ALCerts;
import com.acta.repo.ALHistories;
import com.acta.repo.ALHistory;
import com.acta.repo.ALJob;
import com.acta.repo.ALJobs;
import com.acta.repo.ALMachineInfo;
import com.acta.repo.ALMachines;
import com.acta.repo.ALSetOptions;
import com.acta.repo.ALVarParam;
import com.acta.repo.ALVarParams;
import com.acta.repo.ActaRepository;
import com.acta.repo.AwJobCommandOptions;
import com.acta.rw.ActaJobServerInterface;
import com.acta.rw.JobIdentity;
import com.acta.util.ActaException;
import com.acta.util.ActaLogFile;
import com.zendenia.bobj40ds.api.IBoxiContext;
import com.zendenia.bobj40ds.api.IDsApi;
import com.zendenia.bobj40ds.api.IObjConfigurationBobj40Ds;
import com.zendenia.bobj40ds.api.IObjGlobalVarBobj40Ds;
import com.zendenia.bobj40ds.api.ITaskBobj40Ds;
import com.zendenia.bobj40ds.api.exceptions.Bobj40DsException;
import com.zendenia.bobj40ds.api.exceptions.Bobj40DsFailureException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.util.Assert;
import com.zendenia.util.DataEncrypter;
import com.zendenia.util.TimeUtil;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ISessionMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Class to provide utils services to task execution classes
 *
 */
public class Bobj40DsUtil implements IDsApi {

	/**
	 * Maximum history lookups while waiting for a test run to appear; with the 100 ms pause per
	 * lookup this is roughly 25 seconds.
	 */
	private static final long CONFIG_TEST_TIMEOUT_REQUEST = 250;
	/**
	 * Passed as the timeout to make waitTestJobStatus search the history with no limit.
	 */
	private static final long DI_NO_TIMEOUT = -1;
	/**
	 * Used in place of a job GUID when testing a configuration; a failure whose message contains
	 * it still counts as a successful test.
	 */
	private static final String FAKE_JOB_NAME = "6348559222173899869";
	/**
	 * Authentication type passed to the CMS logon.
	 */
	private static final String AUTH = "secEnterprise";
	
	@Override
	public void testConfiguration(IObjConfigurationBobj40Ds objConfiguration) throws Bobj40DsException {

		Assert.isNotNull(objConfiguration, "Cannot have a null Obj as parameter");

		ActaJobServerInterface actajobserverinterface = null;
		ActaRepository repository = null;
		IEnterpriseSession session = null;
		JobIdentity jobIdentity;

		try {

			session = openSession(objConfiguration.getUsername(), DataEncrypter.getInstance().decryptString(objConfiguration.getPassword()), objConfiguration.getCmsName());
			repository = getRepository(session, objConfiguration.getDbName(), objConfiguration.getLinkDir());
			String jobServerName = objConfiguration.getJobServerName();
			// Splits "host:port", e.g. "dshost:3500" gives host "dshost" and port "3500"; a name
			// without a colon fails on index 1 and is reported as a configuration error by the
			// catch below.
			String[] jobserverName_host_port = jobServerName.split(":");
			String certificate = getCertificate(repository, jobServerName, jobserverName_host_port[0], jobserverName_host_port[1]);
			actajobserverinterface = new ActaJobServerInterface(objConfiguration.getJobServerName(), certificate);
			// The command targets the fake GUID rather than a real job, so the launch checks
			// logon, repository, certificate and job server reachability.
			AwJobCommandOptions command = getJobCommandOptions(repository, FAKE_JOB_NAME, objConfiguration.getJobServerName());

			// The repository's database credentials are passed into the execution command.
			String userName = repository.getProperties().getProperty("database-user");
			String passWord = repository.getProperties().getProperty("database-password");

			jobIdentity = actajobserverinterface.launchJob(command.getJobExecutionCommand(userName, passWord));

		} catch (Exception e) {
			throw new Bobj40DsException("Error while testing configuration", e);
		} finally {
			// as in startTask, the session is logged off before the wait
			if (session != null) {
				session.logoff();
			}
		}

		try {
			// Runs after logoff; a run that is not found in the history within the limit, or that
			// ends with an error flag, becomes a failure carrying the job's error log.
			waitTestJobStatus(repository, actajobserverinterface, jobIdentity, CONFIG_TEST_TIMEOUT_REQUEST);
		} catch (Exception e) {
			// a failure that names the fake job is expected and ignored
			if (!e.getMessage().contains(FAKE_JOB_NAME)) {
				// Reached when the message, which for a failed run includes the error log text,
				// does not name the fake job.
				throw new Bobj40DsException("Error while testing configuration", e);
			}
		}

	}

	/**
	 * One worker thread shared by every instance; a launch or status wait submitted while another
	 * is running queues behind it, and the unlimited wait in startTask holds the thread until that
	 * job finishes.
	 */
	public static final ExecutorService service = Executors.newFixedThreadPool(1);


	@Override
	public void startTask(final ITaskBobj40Ds task,final IBoxiContext boxiContext) throws AgileException {

		Assert.isNotNull(task, "Cannot have a null Obj as parameter");

		// The cast requires the context produced by getContext; any other IBoxiContext type throws
		// here.
		BoxiContext context = (BoxiContext)boxiContext;
		final IObjConfigurationBobj40Ds objConfiguration = task.getConfiguration();

		ActaJobServerInterface actajobserverinterface = null;
		ActaRepository repository =null;
		IEnterpriseSession session = null;
		Future<JobIdentity> future = null;

		try {
			session = openSession(objConfiguration.getUsername(), DataEncrypter.getInstance().decryptString(objConfiguration.getPassword()), objConfiguration.getCmsName());
			repository = getRepository(session,objConfiguration.getDbName(),objConfiguration.getLinkDir());
			String jobServerName = objConfiguration.getJobServerName();
			String[] jobserverName_host_port = jobServerName.split(":");
			String certificate = getCertificate(repository, jobServerName, jobserverName_host_port[0], jobserverName_host_port[1]);
			actajobserverinterface = new ActaJobServerInterface(objConfiguration.getJobServerName(), certificate);
			// getJob returns null when no exact name match exists; the following getGuid call then
			// fails and is reported by the generic catch below.
			ALJob job = getJob(repository,task.getJobName().getExpand());
			final String jobGuid = job.getGuid();
			final AwJobCommandOptions command = getJobCommandOptions(repository,jobGuid,objConfiguration.getJobServerName());

			final String userName = repository.getProperties().getProperty("database-user");
			final String passWord = repository.getProperties().getProperty("database-password");
			final ActaJobServerInterface actajobserverinterfaceT = actajobserverinterface;


			Set<? extends IObjGlobalVarBobj40Ds> globalVars = task.getGlobalVars();
			// Keys are upper-cased so task variables match repository variables regardless of
			// case.
			Map<String, String> globalVariableMap = new HashMap<String, String>(globalVars.size());

			for (IObjGlobalVarBobj40Ds globalVariable : globalVars) {
				globalVariableMap.put(globalVariable.getName().toUpperCase(), globalVariable.getExpandedValue().getExpand());
			}


			ALVarParams paramList = new ALVarParams(repository, jobGuid);
			ALSetOptions[] optionsArray = ALSetOptions.getOptions(repository, jobGuid);
			ALSetOptions options = null;
			if (optionsArray.length > 0) {
				// Only the first option set is consulted for Job_GV_ defaults.
				options = optionsArray[0];
			}
			ALVarParam[] gvParams = paramList.getGlobalVariables();

			for (int j = 0; j < gvParams.length; j++) {
				String optionName = gvParams[j].getName();
				String value = globalVariableMap.get(optionName.toUpperCase());
				// A non-empty task value is quoted, e.g. abc becomes 'abc'; an empty task value
				// becomes NULL only when the first option set defines Job_GV_ for that name;
				// otherwise the value is set to null.
				if (value != null && value.length() > 0) {
					value = "'" + value + "'";
					gvParams[j].setValue(value);
				} else if (options != null && options.get("Job_GV_" + optionName) != null && value != null) {
					gvParams[j].setValue("NULL");
				} else {
					gvParams[j].setValue(null);
				}
			}
			command.setVariableParameters(gvParams);

			// Applies the task's system configuration profile to the launch.
			command.setProfile(task.getSystemConfiguration().getExpand());

			Callable<JobIdentity> callable = new Callable<JobIdentity>() {
				@Override
				public JobIdentity call() throws Exception {
					return actajobserverinterfaceT.
							launchJob(command.getJobExecutionCommand(userName,passWord));
				}
			};

			// The launch runs on the shared thread and get() blocks until it is done; an interrupt
			// while waiting cancels the launch and is reported as the task reaching its maximum duration.
			future = service.submit(callable);
			JobIdentity jobIdentity = future.get();

			// Stored before the wait so stopTask can find the run while startTask is still blocked
			// below.
			context.setJobIdentity(jobIdentity);


		} catch (InterruptedException ie) {
			// Cancels the launch that is queued or running on the shared thread.
			future.cancel(true);
			throw new AgileException("Max duration was reached before task could finish. Task aborted.");
			
		} catch (Exception e) {
			throw new Bobj40DsException("Error launching SAP Business Objects 4.x Data Services job", e);
		
		}finally {
			if (session != null) {
				session.logoff();
			}
		}
		
		// Waits with no timeout until the history row leaves the running state; a failed run
		// throws with the error log.
		waitTestJobStatus(repository, actajobserverinterface, context.getJobIdentity(), DI_NO_TIMEOUT);
		
	}

	@Override
	public boolean stopTask(final ITaskBobj40Ds task, IBoxiContext boxiContext) throws AgileException {
		
		Assert.isNotNull(task, "Cannot have a null Obj as parameter");

		BoxiContext context = (BoxiContext)boxiContext;
		JobIdentity jobIdentity = context.getJobIdentity();
		// stopTask depends on startTask having stored the identity in this same context.
		Assert.isNotNull(jobIdentity, "Job Identity missing: job was not started or server failure");

		IObjConfigurationBobj40Ds objConfiguration = task.getConfiguration();

		// No certificate is supplied for the stop request.
		ActaJobServerInterface actajobserverinterface = new ActaJobServerInterface(objConfiguration.getJobServerName(), "");

		try {
			// Process and child ids come from the identity returned at launch.
			actajobserverinterface.stopJobWithID(Integer.toString(jobIdentity.getPid()),
					Integer.toString(jobIdentity.getCid()), task.getJobName().getExpand());
			
		} catch (ActaException e) {
			throw new Bobj40DsException("Error stopping SAP Business Objects 4.x Data Services job", e);
		}

		int status = -1;
		// Polls once per second until the server returns a status other than -1; the number of
		// polls has no upper bound.
		while(status == -1){
			TimeUtil.sleep(1000);
			try {
				status =  actajobserverinterface.getJastJobExecutionStatus(task.getJobName().getExpand(), jobIdentity);
				
			} catch (IOException e) {
				throw new Bobj40DsException("Error getting SAP Business Objects 4.x Data Services job status while stopping the job", e);
			}
		}
		
		return true;
	}

	/**
	 * Finds the history row whose trace log matches the launch, then re-reads it until the row no
	 * longer maps to running. Returns normally when the last row read had no error flag; otherwise
	 * it throws Bobj40DsFailureException with the error log. The polling runs on the shared
	 * executor so it can be cancelled.
	 */
	private void waitTestJobStatus(final ActaRepository dbRepo, ActaJobServerInterface actajobserverinterface, final JobIdentity jobidentity, final long timeoutRequest) throws Bobj40DsException{

		int status = -1;
		Future<Integer> future = null;
		
		try {
			Callable<Integer> callable = new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {
					// Starts at 1 so a run that is never found in the history is treated as
					// failed.
					int hasError = 1;
					int objectkey = -1;

					int queryCount = 0;
					ALHistories histories = new ALHistories(dbRepo);

					// queryCount is incremented only when a limit applies; with 250 the loop stops
					// after 250 lookups of 100 ms each.
					while(objectkey<0 && (timeoutRequest == DI_NO_TIMEOUT || (queryCount++) < timeoutRequest)){
						objectkey = histories.getHistoryKeyByTraceLogFileName(jobidentity.getTracelog());
						Thread.sleep(100);
					}

					if (objectkey!=-1){
						String returnCode = "";
						String[] keys =  new String[1];
						keys[0] = Integer.toString(objectkey);
						// Re-reads the same history row with no pause until its status no longer
						// maps to running or the wait is cancelled.
						do {
							ALHistory[] hist = histories.getHistory(keys);
							for (int i = 0; i < hist.length; i++) {
								String status = hist[i].getStatus();
								String hasErrorS = hist[i].getHasError();
								// An empty or missing error flag counts as no error.
								hasError = 0;
								int ignoreError = 0;
								if (hasErrorS != null && hasErrorS.length() > 0)
									hasError = Integer.parseInt(hasErrorS);
								// ignoreError is always 0 here, so the flag never forces success.
								returnCode = getStatusByCode(status, hasError, ignoreError);
							}
						} while (returnCode.compareTo("running") == 0 && !Thread.currentThread().isInterrupted());
					}

					// Only the error flag of the last row read decides the result, not the mapped
					// status string.
					return hasError == 0 ? 0 : -1;
				}
				
			};
			
			future = service.submit(callable);
			status = future.get();

		} catch (Exception e) {
			// an interrupted wait stops its polling, which would hold the shared thread
			if (future != null) {
				future.cancel(true);
			}
			throw new Bobj40DsException("Error getting SAP Business Objects 4.x Data Services job status while launching the job", e);
		}

		// -1 covers both a run that was never found and one whose error flag was non-zero.
		if(status==-1){
			ArrayList<?> log = null;
			String errorMessage = "";
			try {
				log = actajobserverinterface.getLog(new ActaLogFile(jobidentity.getErrorlog()));
			} catch (ActaException e) {
				// A failure to read the log is added to the message, so the job failure is still
				// reported.
				errorMessage += "Error while retrieving the error log: " + e.getMessage();
			}
			if(log!=null){
				for (Object currLog : log) {
					errorMessage += currLog;
				}
			}
			throw new Bobj40DsFailureException("Failure executing SAP Business Objects 4.x Data Services Task\n"+errorMessage);
			
		}
	}

	/**
	 * Checks run in order, so a status starting with S is running even when errors are flagged;
	 * e.g. ("D", 0) gives succeeded, ("D", 1) gives error, ("D", -1) gives warning, ("W", 0) gives
	 * warning, and an unrecognised code falls through to error.
	 */
	private String getStatusByCode(String statusCode, long hasError, long ignoreError) {
		String retString = "error";
		if (statusCode != null && statusCode.trim().startsWith("S")) {
			retString = "running";
		} else
		if (ignoreError > 0) {
			retString = "succeeded";
		} else
		if (hasError > 0) {
			retString = "error";
		} else
		if (hasError == -1) {
			retString = "warning";
		} else  
		if (statusCode == null) {
			retString = "error";
		} else
		if (statusCode.trim().startsWith("D")) {
			retString = "succeeded";
		} else
		if (statusCode.trim().startsWith("E")) {
			retString = "error";
		} else if (statusCode.trim().equalsIgnoreCase("I")) {
			retString = "running";
		} else if (statusCode.trim().equalsIgnoreCase("Y")) {
			retString = "running";
		} else if (statusCode.trim().equalsIgnoreCase("W")) {
			retString = "warning";
		}

		return retString;
	}

	/**
	 * Open a session in the specified cms, with specified user and password
	 * 
	 * @param username Username to be used for the session
	 * @param password Password to be used for the session
	 * @param cmsName system name to specify which cms to log in
	 * @return data services session to be used for other operations
	 * @throws Bobj40DsException in case any error happens while openning the session
	 */
	private IEnterpriseSession openSession(String username, String password, String cmsName) throws Bobj40DsException {

		// Null arguments are rejected before contacting the CMS.
		Assert.isNotNull(username);	
		Assert.isNotNull(password);
		Assert.isNotNull(cmsName);

		ISessionMgr sessionMgr = null;
		IEnterpriseSession session = null;

		try {
			sessionMgr = CrystalEnterprise.getSessionMgr();
		} catch (SDKException e) {
			throw new Bobj40DsException("Error creating BOBJ 4.0 Data Services session", e);
		}

		try {
			session = sessionMgr.logon(username, password, cmsName, AUTH);
		} catch (SDKException e) {
			throw new Bobj40DsException("Error opening SAP Business Objects 4.x Data Services session", e);
		}

		// A logon that returns no session without throwing is still reported as a failure.
		if (session == null) {
			throw new Bobj40DsException("Error opening SAP Business Objects 4.x Data Services session");
		}

		return session;
	}

	/**
	 * Open the data services repository from which tasks are started
	 * 
	 * @param session data services session already open to be used
	 * @param dbName name of the repository
	 * @param linkDir Link directory specified as environment variable of CMS machine
	 * @return ActaRepository rappresenting the data services repository
	 * @throws Bobj40DsException Exception to be thrown in case any error happen
	 */
	private ActaRepository getRepository(IEnterpriseSession session, String dbName, String linkDir) throws Bobj40DsException {
		try {
			// Sets a JVM-wide system property, which affects every later repository open in the
			// process.
			System.setProperty("LINK_DIR", linkDir);
			AwAdministrator admin = AwAdministrator.getAwAdministrator();
			AwRepositories repositories = admin.getRepositories(session);
			AwRepository repo = repositories.getRepository(dbName);
			Properties prop = repo.getProperties();
			// The connection string is copied into machine-name before the repository connection
			// is built.
			prop.setProperty("machine-name", prop.getProperty("database-conn-str"));
			return new ActaRepository(dbName, prop);
		} catch (ActaException e) {
			throw new Bobj40DsException(e);
		}
	}

	
	private String getCertificate(ActaRepository repo, String serverNamePort, String host, String port) {

		return ALCerts.getJobServerCerts(repo, serverNamePort, host, port);
	}

	private ALJob getJob(ActaRepository dbRepo, String jobName) throws Bobj40DsException {

		ALJob foundJob = null;
		try {
			ALJobs jobs = new ALJobs(dbRepo);
			// quotes are doubled so the name stays inside the SQL literal
			String quotedName = jobName == null ? null : jobName.replace("'", "''");
			ALJob[] jobArray = jobs.getBatchJobs("NAME = '" + quotedName + "'");
			for (int i = 0; i < jobArray.length; i++) {
				ALJob job = jobArray[i];
				// The query result is filtered again by exact, case-sensitive name; the first
				// match wins, and no match leaves null.
				if (job.getName().compareTo(jobName) == 0) {
					foundJob = job;
					break;
				}
			}
		} catch (ActaException e) {
			throw new Bobj40DsException(e);
		}

		return foundJob;

	}

	private AwJobCommandOptions getJobCommandOptions(ActaRepository dbRepo, String jobGuid, String serverNamePort) throws Bobj40DsException{
		try {
			return new AwJobCommandOptions(dbRepo, jobGuid, serverNamePort);
		} catch (ActaException e) {
			throw new Bobj40DsException(e);
		}
	}


	@Override
	public Set<Object> getJobServers(IObjConfigurationBobj40Ds objConfiguration) throws Bobj40DsException, AgileException {

		IEnterpriseSession session = openSession(objConfiguration.getUsername(), DataEncrypter.getInstance().decryptString(objConfiguration.getPassword()), objConfiguration.getCmsName());
		ActaRepository dbRepo;
		try {
			dbRepo = getRepository(session,objConfiguration.getDbName(),objConfiguration.getLinkDir());
		} finally {
			// The session is needed only to look up the repository, so it is logged off before the
			// server scan.
			session.logoff();
		}

		Set<Object> jobServersSet = new HashSet<Object>();

		ALMachines machines = new ALMachines(dbRepo);
		ALMachineInfo[] jobServers;
		try {
			jobServers = machines.getJobServerInfo();
		} catch (ActaException e) {		
			throw new Bobj40DsException(e);
		}

		if (jobServers.length > 0) {

			for (int i = 0; i < jobServers.length; i++) {

				String host = jobServers[i].getMachineName();
				String port = jobServers[i].getPortNumber();
				String jobServerName = host + ":" + port;
				// Each server gets its own certificate lookup from the repository, keyed by
				// host:port.
				String jsCerts = ALCerts.getJobServerCerts(dbRepo, jobServerName,
						host, port);
				ActaJobServerInterface jobServer = new ActaJobServerInterface(
						jobServerName, jsCerts, "");

				try {
					// Only servers reporting status 0 are returned; any error while contacting a
					// server skips it.
					if (jobServer.getJobServerStatus() == 0){
						jobServersSet.add(jobServerName);				
					}

				} catch (Exception e) {
					continue;
				}
			}

			return jobServersSet;
		}

		return jobServersSet;
	}

	@Override
	public IBoxiContext getContext() {
		// Each call gives a fresh context with no job identity yet.
		return new BoxiContext();
	}


}
