package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plain stand-in for CMS sign-in, which is not on these machines: every logon returns a session,
 * and logoff ends it; OPEN counts the sessions not yet ended.
 */
public class CrystalEnterprise {

	public static final AtomicInteger OPEN = new AtomicInteger();

	public static ISessionMgr getSessionMgr() throws SDKException {
		return new ISessionMgr() {
			@Override
			public IEnterpriseSession logon(String username, String password, String cmsName, String authentication) {
				OPEN.incrementAndGet();
				return new IEnterpriseSession() {
					@Override
					public void logoff() {
						OPEN.decrementAndGet();
					}
				};
			}
		};
	}
}
