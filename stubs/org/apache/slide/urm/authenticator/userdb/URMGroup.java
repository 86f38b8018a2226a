/*
 * Stand-in for the Apache Slide URM (user and role management) library, which no package registry
 * serves. It carries only the members the SSX directory back end (diradapter.ssximpl) and its
 * callers use; they work on the plain user file of userdb/URMUserFile.
 */
package org.apache.slide.urm.authenticator.userdb;

import java.util.Set;

import org.apache.slide.urm.authenticator.URMSubject;

public interface URMGroup extends URMSubject {
	Set getGroupMembers();
	void addUserToGroup(String user, String domain);
	void removeUserFromGroup(String user, String domain);
}
