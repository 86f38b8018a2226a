/*
 * Logs users in against an LDAP directory and keeps each login's document store session under a
 * random client id. login rejects an empty password, then looks up the user's DN in the shared
 * directory service's allowed-users list. It then checks the password with a simple bind and only
 * then records the session from LookupService. getDmsSession and getDirSession both go through
 * session, so each needs a recorded id. The record is a static table shared by every instance.
 */
package com.belnonex.iflow.ddframeworkee.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * The authentication service of the EJB edition (DDFrameWorkImplClass). A login is accepted when
 * the directory service lists the user and a simple LDAP bind as the user's DN succeeds with the
 * password. The sessions of a login are the server's directory service and a document store
 * session of the user.
 */
public class AuthenticateHelper implements DdFramework {

	private static DebugLog dLog = new DebugLog("AuthenticateHelper");
	/** Document store sessions of the logged-in clients, by client id. */
	private static Hashtable logonRecord = new Hashtable();
	private static Random id = new SecureRandom();

	public long login(String userName, String password) throws RemoteException, DdfOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("login(" + userName + ",********)");
		if (password == null || password.length() == 0) {
			DdfOperationFailed ddof = new DdfOperationFailed(ErrorMessage.INVALID_USER_NAME, userName);
			ddof.setParam(1, "no password");
			dLog.prn(DebugLog.ERR, "login: " + ddof);
			throw ddof;
		}
		String userDN = null;
		try {
			DirSession dir = LookupService.getDirectoryService();
			// The key is lower-cased, so "Alice" and "alice" find the same entry.
			userDN = (String) dir.getAllowedUsersList().get(userName.toLowerCase());
			if (userDN == null) {
				// the list may be older than the user: read it again once
				dir.resetUsersList();
				userDN = (String) dir.getAllowedUsersList().get(userName.toLowerCase());
			}
		}
		catch (Exception e) {
			// Any failure reaching the directory, including the list reset, becomes ERROR_IN_LOGIN
			// wrapping the cause, which keeps it apart from the INVALID_USER_NAME of an unknown
			// user.
			throw new DdfOperationFailed(ErrorMessage.ERROR_IN_LOGIN, e);
		}
		if (userDN == null) {
			DdfOperationFailed ddof = new DdfOperationFailed(ErrorMessage.INVALID_USER_NAME, userName);
			dLog.prn(DebugLog.ERR, "login: " + ddof);
			throw ddof;
		}
		// bind throws on a wrong password, so a failed check creates no client id and records
		// nothing.
		bind(userDN, password, userName);
		long clientId;
		// Ids come from SecureRandom and are drawn again while one is already in the record, so a
		// live login is never overwritten.
		do {
			clientId = Math.abs(id.nextLong());
		} while (logonRecord.containsKey(Long.valueOf(clientId)));
		try {
			// If the document store session cannot be made, the id is never stored, and the caller
			// gets SESSION_CREATION_FAILED instead of a client id.
			logonRecord.put(Long.valueOf(clientId), LookupService.getDmsService(userName, password));
		}
		catch (Exception e) {
			throw new DdfOperationFailed(ErrorMessage.SESSION_CREATION_FAILED, e);
		}
		return clientId;
	}

	/**
	 * The password check: a simple bind as the user's DN.
	 */
	private static void bind(String userDN, String password, String userName) throws DdfOperationFailed {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, SystemEnvironment.vLDAPInitialContextFactory);
		env.put(Context.PROVIDER_URL, SystemEnvironment.vLDAPProviderUrl);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		// The principal is the DN from the users list, not the login name.
		env.put(Context.SECURITY_PRINCIPAL, userDN);
		env.put(Context.SECURITY_CREDENTIALS, password);
		try {
			// The context is opened only to test the credentials and is closed at once.
			new InitialDirContext(env).close();
		}
		catch (AuthenticationException e) {
			DdfOperationFailed dof = new DdfOperationFailed(ErrorMessage.INVALID_USER_NAME, userName);
			dof.setParam(1, "invalid credentials");
			dLog.prn(DebugLog.ERR, "login: " + dof);
			throw dof;
		}
		catch (NamingException e) {
			DdfOperationFailed dof = new DdfOperationFailed(ErrorMessage.ERROR_IN_LOGIN, e);
			dLog.prn(DebugLog.ERR, "login: " + dof);
			throw dof;
		}
	}

	public void logout(long clientId) throws RemoteException, DdfOperationFailed {
		// An unknown or already removed id is ignored without an error.
		logonRecord.remove(Long.valueOf(clientId));
	}

	public DirSession getDirSession(long clientId) throws RemoteException, DdfOperationFailed {
		// This only checks that the id is logged in; the session returned is the server's shared
		// directory service, not one per user.
		session(clientId);
		try {
			return LookupService.getDirectoryService();
		}
		catch (Exception e) {
			throw new DdfOperationFailed(ErrorMessage.SESSION_CREATION_FAILED, e);
		}
	}

	public DmsSession getDmsSession(long clientId) throws RemoteException, DdfOperationFailed {
		return session(clientId);
	}

	private static DmsSession session(long clientId) throws DdfOperationFailed {
		// Keys are boxed Long values, as login stores them.
		DmsSession dms = (DmsSession) logonRecord.get(Long.valueOf(clientId));
		if (dms == null) {
			DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.USER_NOT_LOGGED_IN, "user with id : " + clientId);
			dLog.prn(DebugLog.ERR, "session: " + sof);
			throw sof;
		}
		return dms;
	}

	/**
	 * Reads the user list of the directory again.
	 */
	public void resetUsersList(long clientId) throws RemoteException, DdfOperationFailed {
		try {
			// The id is not checked; the reset acts on the shared directory service for every
			// user.
			LookupService.getDirectoryService().resetUsersList();
		}
		catch (Exception e) {
			throw new DdfOperationFailed(ErrorMessage.ERROR_IN_LOGIN, e);
		}
	}

	public void setDebugLevel(int level, String name, String adapter) throws RemoteException {
		dLog.setDebugLevel(level, name, adapter);
	}
}
