package com.acta.admin;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;

/**
 * Stand-in for the administration client: entry to the repository registrations.
 */
public class AwAdministrator {

	public static AwAdministrator getAwAdministrator() {
		return new AwAdministrator();
	}

	public AwRepositories getRepositories(IEnterpriseSession session) {
		return new AwRepositories();
	}
}
