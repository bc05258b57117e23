package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

/**
 * Plain stand-in for CMS sign-in, which is not on these machines: every logon returns a session,
 * and logoff ends it.
 */
public class CrystalEnterprise {

	public static ISessionMgr getSessionMgr() throws SDKException {
		return new ISessionMgr() {
			@Override
			public IEnterpriseSession logon(String username, String password, String cmsName, String authentication) {
				return new IEnterpriseSession() {
					@Override
					public void logoff() {
					}
				};
			}
		};
	}
}
