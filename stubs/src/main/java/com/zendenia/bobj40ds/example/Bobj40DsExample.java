package com.zendenia.bobj40ds.example;

import com.zendenia.bobj40ds.api.IBoxiContext;
import com.zendenia.bobj40ds.api.IExpandedValue;
import com.zendenia.bobj40ds.api.IObjConfigurationBobj40Ds;
import com.zendenia.bobj40ds.api.IObjGlobalVarBobj40Ds;
import com.zendenia.bobj40ds.api.ITaskBobj40Ds;
import com.zendenia.bobj40ds.api.v41.Bobj40DsUtil;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.util.DataEncrypter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Example host standing in for the job scheduler: it reads a connection and a task from a
 * properties file (first argument) and runs one job of the plug-in (second argument: test,
 * servers or start).
 */
public class Bobj40DsExample implements IObjConfigurationBobj40Ds, ITaskBobj40Ds {

	private final Properties task;
	private final String password;

	public Bobj40DsExample(Properties task) throws AgileException {
		this.task = task;
		password = DataEncrypter.getInstance().encryptString(task.getProperty("password"));
	}

	public static void main(String[] args) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = new FileReader(args[0])) {
			properties.load(reader);
		}
		final Bobj40DsUtil util = new Bobj40DsUtil();
		try {
			final Bobj40DsExample task = new Bobj40DsExample(properties);
			if (args[1].equals("test")) {
				util.testConfiguration(task);
				System.out.println("The configuration works");
			} else if (args[1].equals("servers")) {
				for (Object server : util.getJobServers(task)) {
					System.out.println(server);
				}
			} else {
				final IBoxiContext context = util.getContext();
				Thread stopper = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (new BufferedReader(new InputStreamReader(System.in)).readLine() != null) {
								util.stopTask(task, context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				stopper.setDaemon(true);
				stopper.start();
				System.out.println("Running " + properties.getProperty("job") + "; type a line to stop it");
				util.startTask(task, context);
				System.out.println("The job succeeded");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Bobj40DsUtil.service.shutdown();
		}
	}

	private static IExpandedValue expand(final String value) {
		return new IExpandedValue() {
			@Override
			public String getExpand() {
				return value;
			}
		};
	}

	@Override
	public String getUsername() {
		return task.getProperty("user");
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getCmsName() {
		return task.getProperty("cms");
	}

	@Override
	public String getDbName() {
		return task.getProperty("repository");
	}

	@Override
	public String getLinkDir() {
		return task.getProperty("linkDir");
	}

	@Override
	public String getJobServerName() {
		return task.getProperty("jobServer");
	}

	@Override
	public IObjConfigurationBobj40Ds getConfiguration() {
		return this;
	}

	@Override
	public IExpandedValue getJobName() {
		return expand(task.getProperty("job"));
	}

	@Override
	public Set<IObjGlobalVarBobj40Ds> getGlobalVars() {
		Set<IObjGlobalVarBobj40Ds> variables = new HashSet<IObjGlobalVarBobj40Ds>();
		for (final String key : task.stringPropertyNames()) {
			if (key.startsWith("gv.")) {
				variables.add(new IObjGlobalVarBobj40Ds() {
					@Override
					public String getName() {
						return key.substring(3);
					}

					@Override
					public IExpandedValue getExpandedValue() {
						return expand(task.getProperty(key));
					}
				});
			}
		}
		return variables;
	}

	@Override
	public IExpandedValue getSystemConfiguration() {
		return expand(task.getProperty("systemConfiguration"));
	}
}
