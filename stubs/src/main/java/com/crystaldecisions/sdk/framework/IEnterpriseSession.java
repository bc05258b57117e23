package com.crystaldecisions.sdk.framework;

/**
 * Stand-in for a CMS session.
 */
public interface IEnterpriseSession {

	void logoff();
}
