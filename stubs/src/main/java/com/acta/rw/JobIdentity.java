package com.acta.rw;

import java.io.Serializable;

/**
 * Stand-in for a launched run's identity: process and child ids, trace and error log names.
 */
public class JobIdentity implements Serializable {

	private final int pid;
	private final int cid;
	private final String tracelog;
	private final String errorlog;

	JobIdentity(int pid, int cid, String tracelog, String errorlog) {
		this.pid = pid;
		this.cid = cid;
		this.tracelog = tracelog;
		this.errorlog = errorlog;
	}

	public int getPid() {
		return pid;
	}

	public int getCid() {
		return cid;
	}

	public String getTracelog() {
		return tracelog;
	}

	public String getErrorlog() {
		return errorlog;
	}
}
