/*
 * Carries the JobIdentity of one launched run from startTask to stopTask and to the completion
 * wait.
 */
package com.zendenia.bobj40ds.api.v41;

import com.acta.rw.JobIdentity;
import com.zendenia.bobj40ds.api.IBoxiContext;

public class BoxiContext implements IBoxiContext {

	private JobIdentity jobIdentity;
	
	public void setJobIdentity(JobIdentity jobIdentity) {
		this.jobIdentity = jobIdentity;
		
	}

	public JobIdentity getJobIdentity() {
		return jobIdentity;
	}

}
