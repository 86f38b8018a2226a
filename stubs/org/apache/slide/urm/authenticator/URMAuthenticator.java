/*
 * Stand-in for the Apache Slide URM (user and role management) library, which no package registry
 * serves. It carries only the members the SSX directory back end (diradapter.ssximpl) calls, so that
 * back end compiles; the library itself cannot be loaded here, so creating a configurator fails.
 */
package org.apache.slide.urm.authenticator;

import org.apache.slide.urm.common.URMConfigurator;
import org.apache.slide.urm.common.URMPrincipal;

public abstract class URMAuthenticator {
	public static URMAuthenticator newInstance(URMConfigurator conf) {
		throw new UnsupportedOperationException("Slide URM library not available");
	}

	public abstract URMPrincipal authenticateUser(String user, char[] password, String domain);
}
