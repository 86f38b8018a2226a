package com.belnonex.iflow.diradapter;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.impl.common.LocalDbAdapterImpl;
import com.belnonex.iflow.common.ErrorMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.rmi.PortableRemoteObject;

public class TransportFactory {
	private static DebugLog dLog = new DebugLog("TransportFactory");
	/**
	 * Maps a Long client id to its exported DirSession; a second session for the same id replaces
	 * the earlier map entry.
	 */
	private static Hashtable dirSessionIds = new Hashtable();
	/**
	 * Set only on the NT path of createDirAdapter and handed to every NT session constructor.
	 */
	private static DbAdapter dbAdapter = null;
	/**
	 * Loaded from vDirectoryImplClass on the first createDirSession call and reused afterwards.
	 */
	private static Class dirImplClass = null;
	
/**
 * Creates a DIRAdapter instance and registers it with the RMI registry.
 * @throws DirOperationFailed
 */
public static void createDirAdapter() throws DirOperationFailed {
	if (DebugLog.TRACE_INF) dLog.prn("createDirAdapter()");
	try {
		if (SystemEnvironment.vTWFDirectoryService == SystemEnvironment.DIRECTORY_NT) {
			dbAdapter = resolveDbAdapter();
			}
		DirAdapterImpl dirAdapterImpl = new DirAdapterImpl();
		PortableRemoteObject.exportObject(dirAdapterImpl);
		String hName = SystemEnvironment.vTWFServerHostName;
		// When the adapter host differs from the server host, a registry is started in this JVM on
		// vRMIPort and the name uses the adapter host; if createRegistry throws RemoteException,
		// it is only logged and the server host name is kept.
		if (!SystemEnvironment.vTWFDDAdapterHost.equals(hName)) {
			try {
				LocateRegistry.createRegistry(SystemEnvironment.vRMIPort);
				hName = SystemEnvironment.vTWFDDAdapterHost;
				}
			catch (RemoteException ex) {
				if (DebugLog.TRACE_INF)
					dLog.prn("createDirAdapter: " + ex);
				}
			}
		String dirAdapRmiName = "rmi://" + hName + ":" + SystemEnvironment.vRMIPort 
				+ "/" + SystemEnvironment.vDIRAdapterName ;
		// Services other than JNDI and AD bind at once; JNDI and AD bind inside
		// createLDAPDirAdapter after the LDAP credentials are proven.
		if (SystemEnvironment.vTWFDirectoryService != SystemEnvironment.DIRECTORY_JNDI
				&& SystemEnvironment.vTWFDirectoryService != SystemEnvironment.DIRECTORY_AD) {
			boolean boundDirAdapter = false;
			// The loop body runs once, since a successful rebind ends it and a RemoteException is
			// rethrown to the outer catch.
			do {
				try {
					Naming.rebind(dirAdapRmiName, dirAdapterImpl);
					boundDirAdapter = true;
					}
				catch (RemoteException e) {
					if (DebugLog.TRACE_INF)
						dLog.prn("createDirAdapter: " + e);
					throw e;
					}
				}
			while (!boundDirAdapter);
			dLog.prn(DebugLog.AUDIT, ErrorMessage.TRANSPORT_TYPE_RMI, "" +SystemEnvironment.vRMIPort);
			// The exception object only carries the audit message parameters; it is logged, never
			// thrown.
			DirOperationFailed dof = new DirOperationFailed(ErrorMessage.DIRECTORY_TYPE_LDAP);
			dof.setParam(0, "Groups");
			dof.setParam(1, "UserIDs");
			if (SystemEnvironment.vTWFDirectoryService == SystemEnvironment.DIRECTORY_SSX) {
				dof.setParam(2, "Integration Metadata Repository");
				}
			else {
				dof.setParam(2, "Windows Native Directory");
				}
			dLog.prn(DebugLog.AUDIT, dof);
			// The ready flag is set only after the bind and the audit messages have succeeded.
			dirAdapterImpl.dirAdapterReady = true;
			}
		else {
			createLDAPDirAdapter(dirAdapRmiName, dirAdapterImpl);
			}
		}
	catch (Exception e) {
		DirOperationFailed sof = new DirOperationFailed(ErrorMessage.DIRADAPTER_INITIALIZATION_FAILED, e.toString());
		dLog.prn(DebugLog.ERR, "createDirAdapter: "+sof);
		throw sof;
		}
	}

/**
 * Creates a DirSession object instance
 * @param clientId The Client identifier
 * @param userid The associated user id
 * @param userToken The user token
 * @throws DirOperationFailed
 * @return An instance of DIRSession object
 */
public static DirSession createDirSession(long clientId, String userid, long userToken) throws DirOperationFailed{
	DirSession dirSessionIntf = null;
	try {
		if (dirImplClass==null) {
			dirImplClass = Class.forName (SystemEnvironment.vDirectoryImplClass);
		}
		// NT implementations must declare a public (long, String, long, DbAdapter) constructor,
		// all others (long, String, long); a missing one makes getConstructor throw, which
		// surfaces as ERROR_IN_LOGIN.
		if (SystemEnvironment.vTWFDirectoryService == SystemEnvironment.DIRECTORY_NT) {
			Class[] paramTypes = {Long.TYPE, String.class, Long.TYPE, DbAdapter.class};
			Constructor dirImplConst = dirImplClass.getConstructor(paramTypes);
			Object[] initArgs = {new Long(clientId), new String(userid), new Long(userToken), dbAdapter};
			dirSessionIntf = (DirSession)dirImplConst.newInstance(initArgs);
			}
		else {
			Class[] paramTypes = {Long.TYPE, String.class, Long.TYPE};
			Constructor dirImplConst = dirImplClass.getConstructor(paramTypes);
			Object[] initArgs = {new Long(clientId), new String(userid), new Long(userToken)};
			dirSessionIntf = (DirSession)dirImplConst.newInstance(initArgs);
			}
		// Thrown inside the try, so the catch below wraps this exception again as ERROR_IN_LOGIN.
		if (dirSessionIntf == null) {
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.ERROR_IN_LOGIN, "Could not activate Directory Session ");
			dLog.prn(DebugLog.ERR, "createDirSession: "+sof);
			throw sof;
		}
		// Exported on an anonymous port (0) before it is stored, so a failed export leaves no
		// entry in the map.
		UnicastRemoteObject.exportObject(dirSessionIntf, 0);
		dirSessionIds.put(new Long(clientId), dirSessionIntf);
		}
	catch (Exception e) {
		dLog.prn(e);
		DirOperationFailed sof;
		// Reflection wraps constructor failures in InvocationTargetException; unwrapping reports
		// the implementation's own cause instead.
		if (e instanceof InvocationTargetException) {
			Throwable tgtException = ((InvocationTargetException) e).getTargetException();
			sof = new DirOperationFailed(ErrorMessage.ERROR_IN_LOGIN, tgtException) ;
			}
		else {
			sof = new DirOperationFailed(ErrorMessage.ERROR_IN_LOGIN, e);
			}
		dLog.prn(DebugLog.ERR, "createDirSession: "+sof);
		throw sof;
		}
	return dirSessionIntf;
	}

/**
 * Removes and unexports the DirSession object of a client
 * @param clientId The Client identifier
 */
public static void destroyDirSession(long clientId) throws DirOperationFailed {
	Long id = new Long(clientId);
	try {
		// Removing first means the entry is gone even if unexporting then fails; any exception,
		// including one from an unknown client id, is reported as LOGOUT_FAILED.
		DirSession dirSessionIntf = (DirSession)dirSessionIds.remove(id);
		UnicastRemoteObject.unexportObject(dirSessionIntf, true);
		dirSessionIntf = null;
		}
	catch (Exception e) {
		DirOperationFailed sof = new DirOperationFailed(ErrorMessage.LOGOUT_FAILED, e.toString());
		dLog.prn(DebugLog.ERR, "destroyDirSession: "+sof);
		throw sof;
		}
	}
	
private static void createLDAPDirAdapter(String dirAdapRmiName, DirAdapterImpl dirAdaptImpl) throws DirOperationFailed {
	if (DebugLog.TRACE_INF) dLog.prn("createLDAPDirAdapter()");
	// An empty LDAP access password fails before any connection is attempted.
	if (SystemEnvironment.vLDAPAccessUserPassword.length()<1) {
		DirOperationFailed sof = new DirOperationFailed(ErrorMessage.DIRADAPTER_INITIALIZATION_FAILED, "DIRAdapter initialization failed.");
		dLog.prn(DebugLog.ERR, "createDirAdapter: "+sof);
		throw sof;
		}
	boolean serviceAvailable = true;
	// Each generic failure subtracts 10000 and sleeps 10 s, giving up to 30 attempts over about
	// five minutes; the wait warning is logged once, on the second failure, when the budget
	// reaches 280000.
	int waitMillis = 300000;
	while (serviceAvailable & waitMillis > 0) {
		Hashtable env = new Hashtable(5, 0.75F);
		env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, Env.INITCTX);
		env.put(javax.naming.Context.PROVIDER_URL, Env.MY_SERVICE);
		env.put(javax.naming.Context.SECURITY_AUTHENTICATION, "simple");
		env.put(javax.naming.Context.SECURITY_PRINCIPAL, Env.MGR_DN);
		env.put(javax.naming.Context.SECURITY_CREDENTIALS, SystemEnvironment.vLDAPAccessUserPassword);
		try {
			// The context is opened only to prove the bind credentials and is not kept; the rebind
			// sits in the same try, so an RMI failure also leads to a retry.
			new javax.naming.directory.InitialDirContext(env);
			Naming.rebind(dirAdapRmiName, dirAdaptImpl);
			serviceAvailable = false;
			}
		catch (javax.naming.NameNotFoundException nnf) {
			serviceAvailable = false;
			dLog.prn(DebugLog.ERR, "i-Flow LDAPAccessUserID/LDAPAccessUserPassword "
					+ Env.MGR_DN + "/********" + " not found in " 
					+ Env.MY_SERVICE + " " + Env.MGR_DN);
			throw new DirOperationFailed(ErrorMessage.INVALID_USER_NAME, Env.MGR_DN);
			}
		catch (javax.naming.AuthenticationException ath) {
			serviceAvailable = false;
			dLog.prn(DebugLog.ERR, "i-Flow LDAPAccessUserID/LDAPAccessUserPassword "
					+ Env.MGR_DN + "/********" + " has invalid credentials - " 
					+ Env.MY_SERVICE + " " + Env.MGR_DN);
			throw new DirOperationFailed(ErrorMessage.SERVER_LOGIN_FAILED, Env.MGR_DN);
			}
		catch (Exception e) {
			if (DebugLog.TRACE_INF) dLog.prn("createDirAdapter: " + e);
			if (waitMillis > 0) {
				waitMillis -= 10000;
				if (waitMillis == 280000) {
					dLog.prn(DebugLog.WRN, ErrorMessage.WAITING_FOR_ADAPTER, "LDAP");
					}
				try {
					Thread.sleep(10000);
					}
				catch (InterruptedException ie) {
					if (DebugLog.TRACE_INF)
						dLog.prn("createDirAdapter: " + ie);
					}
				}
			if (waitMillis <= 0) {
				dLog.prn(DebugLog.ERR, "i-Flow LDAPAccessUserID/LDAPAccessUserPassword "
						+ Env.MGR_DN + "/********" + " unable to access " 
						+ Env.MY_SERVICE + " " + Env.MGR_DN);
				throw new DirOperationFailed(ErrorMessage.ERROR_IN_LOGIN, Env.MGR_DN);
				}
			}
		}
	 /* Check RequiredUserAttribute value */
	 StringTokenizer toks = new StringTokenizer(SystemEnvironment.vRequiredUserAttribute,",");
	 int countReqd = 0;
	 while (toks.hasMoreTokens()) {
	 	String token = toks.nextToken();
	 	if (token.equalsIgnoreCase("uid")) {
	 		countReqd++;
	 		}
	 	if (token.equalsIgnoreCase("email")) {
	 		countReqd++;
			}
	 	if (token.equalsIgnoreCase("iflownotification")) {
	 		countReqd++;
			}
	 	}
	 if (countReqd < 3) {
	 	dLog.prn(DebugLog.ERR, ErrorMessage.REQUIRED_DIRECTORY_ATTRIBUTES_MISSING, "'RequiredUserAttribute="+SystemEnvironment.vRequiredUserAttribute+"'");
	 	throw new DirOperationFailed(ErrorMessage.DIRADAPTER_INITIALIZATION_FAILED, ""+countReqd);
		}
	dLog.prn(DebugLog.AUDIT, ErrorMessage.TRANSPORT_TYPE_RMI, ""+SystemEnvironment.vRMIPort);
	DirOperationFailed dof = new DirOperationFailed(ErrorMessage.DIRECTORY_TYPE_LDAP);
	dof.setParam(0, Env.MY_SERVICE);
	dof.setParam(1, Env.MGR_DN);
	if (SystemEnvironment.vTWFDirectoryService == SystemEnvironment.DIRECTORY_AD) {
		dof.setParam(2, "Microsoft Active Directory");
		}
	else {
		dof.setParam(2, "LDAP");
		}
	dLog.prn(DebugLog.AUDIT, dof);
	dirAdaptImpl.dirAdapterReady = true;
	}

private static DbAdapter resolveDbAdapter() throws DirOperationFailed {
	DbAdapter dbs = null;
	try {
		String dbAdapRmiName = "rmi://" + SystemEnvironment.vTWFDBAdapterHost + ":" 
										+ SystemEnvironment.vRMIPort 
										+ "/" + SystemEnvironment.vTWFDBAdapterName;
		// Same five-minute budget as the LDAP wait, but the decrement follows the sleep, so an
		// interrupted sleep costs no budget; the warning again appears after the second failed
		// lookup.
		int waitMillis = 300000;
		while (dbs == null & waitMillis > 0) {
			try {
				dbs = (DbAdapter)Naming.lookup(dbAdapRmiName);
				}			
			catch (Exception e) {
				if (DebugLog.TRACE_INF) dLog.prn("resolveDbAdapter: " + e);
				try {
					Thread.sleep(10000);
					waitMillis -= 10000;
					}
				catch (InterruptedException ie) {
					if (DebugLog.TRACE_INF) dLog.prn("resolveDbAdapter: " + ie);
					}
				if (waitMillis == 280000) {
					dLog.prn(DebugLog.WRN, ErrorMessage.WAITING_FOR_ADAPTER, SystemEnvironment.vTWFDBAdapterName);
					}
				}
			}
		// Still null only when the budget has run out without a successful lookup.
		if (dbs == null) {
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.DBADAPTER_INITIALIZATION_FAILED, "See the DBAdapter log for more details.");
			dLog.prn(DebugLog.ERR, "resolveDbAdapter: "+sof);
			throw sof;
			}
		}
	catch (Exception e)	{
		// Its own failure is passed through unchanged so it is not wrapped twice.
		if (e instanceof DirOperationFailed) {
			throw (DirOperationFailed)e;
			}
		else {
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.DBADAPTER_INITIALIZATION_FAILED, "Unable to resolve DbAdapter "+e);
			dLog.prn(DebugLog.ERR, "resolveDbAdapter: "+sof);
			throw sof;
			}
		}
	// Sessions receive this local wrapper around the remote stub, not the stub itself.
	return(new LocalDbAdapterImpl(dbs));
	}

public static void run() {
	}
}
