package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

/**
 * Stand-in for the CMS session manager.
 */
public interface ISessionMgr {

	IEnterpriseSession logon(String username, String password, String cmsName, String authentication) throws SDKException;
}
