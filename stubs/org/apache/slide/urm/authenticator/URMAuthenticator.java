/*
 * Stand-in for the Apache Slide URM (user and role management) library, which no package registry
 * serves. It carries only the members the SSX directory back end (diradapter.ssximpl) and its
 * callers use: users are authenticated against the plain user file of the configuration
 * (userdb/URMUserFile).
 */
package org.apache.slide.urm.authenticator;

import org.apache.slide.urm.authenticator.userdb.URMUserFile;
import org.apache.slide.urm.common.URMConfigurator;
import org.apache.slide.urm.common.URMPrincipal;
import org.apache.slide.urm.common.impl.URMConfiguratorXML;

public abstract class URMAuthenticator {
	public static URMAuthenticator newInstance(URMConfigurator conf) {
		final URMUserFile users = new URMUserFile(((URMConfiguratorXML) conf).getConfigFile());
		return new URMAuthenticator() {
			public URMPrincipal authenticateUser(String user, char[] password, String domain) {
				return users.authenticate(user, password);
			}
		};
	}

	/**
	 * The principal of a user whose password matches; a SecurityException otherwise.
	 */
	public abstract URMPrincipal authenticateUser(String user, char[] password, String domain);
}
