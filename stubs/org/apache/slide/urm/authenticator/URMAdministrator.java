/*
 * Stand-in for the Apache Slide URM (user and role management) library, which no package registry
 * serves. It carries only the members the SSX directory back end (diradapter.ssximpl) and its
 * callers use; they work on the plain user file of userdb/URMUserFile.
 */
package org.apache.slide.urm.authenticator;

import java.util.Set;

import org.apache.slide.urm.authenticator.userdb.URMGroup;
import org.apache.slide.urm.authenticator.userdb.URMUser;
import org.apache.slide.urm.authenticator.userdb.URMUserDBManager;

public interface URMAdministrator {
	URMGroup getGroup(String name, String domain);
	Set getAllGroups(String domain);
	URMUser getUser(String name, String domain);
	URMUserDBManager getUserDBManager();
	URMUser createUser(String name, char[] password, String domain);
	void deleteUser(String name, String domain);
	URMGroup createGroup(String name, String domain);
	void deleteGroup(String name, String domain);
}
