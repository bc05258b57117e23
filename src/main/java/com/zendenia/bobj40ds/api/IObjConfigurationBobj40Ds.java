package com.zendenia.bobj40ds.api;

/**
 * Connection configuration handed in by the scheduler; the password is stored encrypted.
 */
public interface IObjConfigurationBobj40Ds {

	String getUsername();

	String getPassword();

	String getCmsName();

	String getDbName();

	String getLinkDir();

	String getJobServerName();
}
