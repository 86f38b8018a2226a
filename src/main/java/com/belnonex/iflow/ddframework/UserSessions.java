/*
 * Keeps one logged-in user's directory session, DMS session and user name together as public
 * fields, stored by the constructor exactly as passed.
 */
package com.belnonex.iflow.ddframework;

import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

/**
 * The directory and DMS sessions of one logged-in user.
 */
public class UserSessions
{
	public DmsSession dmsSession;
	public DirSession dirSession;
	public String userName;

	public UserSessions(DmsSession dmsSession, DirSession dirSession, String userName)
	{
		this.dmsSession = dmsSession;
		this.dirSession = dirSession;
		this.userName = userName;
	}
}
