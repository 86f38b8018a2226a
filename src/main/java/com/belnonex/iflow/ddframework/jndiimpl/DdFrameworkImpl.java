/*
 * Authenticates DD Framework users against a directory by binding as their DN with their password,
 * then stores the dir and DM session pair under a fresh client id. A static table, shared by all
 * instances, maps lower-cased user ids to DNs. When the table is empty, login fills it from the
 * first user's dir session; otherwise login consults the table before binding. A user missing from
 * a non-empty table sends login to reLogin, which reads the list through a new dir session and
 * forces one reset on the dir side before giving up. resetUsersList lets a logged-in client force
 * the same reload.
 */
package com.belnonex.iflow.ddframework.jndiimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.ddframework.UserSessions;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class DdFrameworkImpl extends com.belnonex.iflow.ddframework.DdFrameworkImpl
                             implements DdFramework
{
     /**
      * Static, so every instance and every client shares one map. Keys are lower-cased user ids
      * and values are DN strings, as the casts in login and reLogin expect. An empty table tells
      * login to load it.
      */
     private static Hashtable iFlowUsersTable;

     public DdFrameworkImpl() throws DdfOperationFailed {
        super();
        // Each construction replaces the shared table with an empty one, so the next login takes
        // the path that loads it from a dir session.
        iFlowUsersTable = new Hashtable();
    }

     /**
      * Builds the JNDI environment for a simple bind as the given DN. The initial capacity of five
      * matches the five entries put into it.
      */
     private Hashtable getDirContextEnvironment(String userDN, String password) {
        if (DebugLog.TRACE_INF) {
           dLog.prn("getDirContextEnvironment(" + userDN + ")");
        }
         Hashtable env = new Hashtable(5, 0.75f);
         env.put(Context.INITIAL_CONTEXT_FACTORY, PrivEnv.INITCTX);
         env.put(Context.PROVIDER_URL, PrivEnv.MY_SERVICE);
         env.put(Context.SECURITY_AUTHENTICATION, "simple");
         if (DebugLog.TRACE_INF) {
           dLog.prn("getDirContextEnvironment() Context.SECURITY_PRINCIPAL: " + userDN);
         }
         // The principal is the DN looked up from the users table, not the login id. The bind made
         // from this environment is the only password check.
         env.put(Context.SECURITY_PRINCIPAL, userDN);
         env.put(Context.SECURITY_CREDENTIALS, password);
         return env;
     }

     /**
      * The context is closed before it is returned; only success or an exception matters. A missing
      * name and bad credentials both surface as 10110, with the 10159 detail only logged. Any
      * other failure becomes 10112 wrapping the cause.
      */
     private DirContext getDirContext(Hashtable env, String userid, String password)
         throws RemoteException, DdfOperationFailed {
        if (DebugLog.TRACE_INF) {
           dLog.prn("getDirContext(" + userid + ",********)");
        }
         DirContext ctx = null;
         try {
             ctx = new InitialDirContext(env);
         }
         catch (NameNotFoundException nnf) {
             DdfOperationFailed dof = new DdfOperationFailed(ErrorMessage.LOGIN_FAILURE_WITH_LDAP, userid);
             dof.setParam(1, "not found");
             dof.setParam(2, PrivEnv.MY_SERVICE);
             dof.setParam(3, PrivEnv.PEOPLE_SEARCHBASE);
             DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.INVALID_USER_NAME, userid);
             dLog.prn(DebugLog.ERR, "getDirContext: " + sof + " " + dof.toString());
             throw sof;
         }
         catch (AuthenticationException ath) {
             DdfOperationFailed dof = new DdfOperationFailed(ErrorMessage.LOGIN_FAILURE_WITH_LDAP, userid);
             dof.setParam(1, "invalid credentials");
             dof.setParam(2, PrivEnv.MY_SERVICE);
             dof.setParam(3, PrivEnv.PEOPLE_SEARCHBASE);
             DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.INVALID_USER_NAME, userid);
             dLog.prn(DebugLog.ERR, "getDirContext: " + sof + " " + dof.toString());
             throw sof;
         }
         catch (Exception e) {
             DdfOperationFailed dof = new DdfOperationFailed(ErrorMessage.LOGIN_FAILURE_WITH_LDAP, userid);
             dof.setParam(1, "access failure");
             dof.setParam(2, PrivEnv.MY_SERVICE);
             dof.setParam(3, PrivEnv.PEOPLE_SEARCHBASE);
             DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.ERROR_IN_LOGIN, e);
             dLog.prn(DebugLog.ERR, "getDirContext: " + sof + " " + dof.toString());
             throw sof;
         }
         // A NamingException from close is swallowed, so a bind that succeeded still counts as
         // success.
         try {
             ctx.close();
         }
         catch (NamingException ne) {
         }
         return ctx;
     }

     /**
      * Returns a new client id whose sessions are stored in logonRecord. With an empty table,
      * sessions are created first and the user is checked afterwards. With a loaded table, the
      * bind is checked first and sessions are created only after it succeeds.
      */
     public long login(String userid, String password)
         throws RemoteException, DdfOperationFailed {
         long clientId = -1;
         if (DebugLog.TRACE_INF) {
            dLog.prn("login(" + userid + ",********)");
         }
         // Without this check, an empty password would reach the simple bind. In LDAP an empty
         // password can succeed as an unauthenticated bind and let the later check pass.
         if (password == null || password.length() == 0) {
             DdfOperationFailed ddof = new DdfOperationFailed(ErrorMessage.INVALID_USER_NAME, userid);
             ddof.setParam(1, "no password");
             dLog.prn(DebugLog.ERR, "login: " + ddof);
             throw ddof;
         }
         // Ids are drawn until one is not already a key of logonRecord, so a new login does not
         // reuse an id that is in the record at the time of the check.
         clientId = generateClientId();
         Long idKey;
         idKey = new Long(clientId);
         while (logonRecord.containsKey(idKey) )
         {
            clientId = generateClientId();
            idKey = new Long(clientId);
         }
         try {
             UserSessions userSessions = null;
             // Sessions are created with the supplied credentials before the DN is known, because
             // the users table can only be read through this user's dir session.
             if (iFlowUsersTable.isEmpty()) {
                 userSessions = getUserSessions(clientId, userid, password);
                 iFlowUsersTable = userSessions.dirSession.getAllowedUsersList();
                 String userDN;
                 if ((userDN = (String)iFlowUsersTable.get(userid.toLowerCase())) == null) {
                     if ( userSessions != null)
                     {
                        // Both sessions were created above, so both are destroyed before a user
                        // missing from the allowed list is refused.
                        dirAdapter.destroyDirSession(clientId);
                        dmsAdapter.destroyDmsSession(clientId);
                     }
                     DdfOperationFailed ddof = new DdfOperationFailed(ErrorMessage.INVALID_USER_NAME, userid);
                     dLog.prn(DebugLog.ERR, "login: " + ddof + PrivEnv.MY_SERVICE + " " + PrivEnv.PEOPLE_SEARCHBASE);
                     throw ddof;
                 }
                 else {
                     try {
                         Hashtable env = getDirContextEnvironment(userDN, password);
                         // The returned context is discarded and only an exception matters. On
                         // failure, the sessions created above are torn down before rethrowing.
                         getDirContext(env, userDN, password);
                     }
                     catch (DdfOperationFailed ddf) {
                         if ( userSessions != null)
                         {
                            dirAdapter.destroyDirSession(clientId);
                            dmsAdapter.destroyDmsSession(clientId);
                         }
                         throw ddf;
                     }
                 }
              }
             else {
                 String userDN;
                 // Known user: the bind is checked before any session exists, so a wrong password
                 // leaves nothing to clean up.
                 if ((userDN = (String)iFlowUsersTable.get(userid.toLowerCase())) != null) {
                     Hashtable userEnv = getDirContextEnvironment(userDN, password);
                     getDirContext(userEnv, userDN, password);
                     userSessions = getUserSessions(clientId, userid, password);
                 }
                 else {
                     // reLogin reloads the table and may still find the user. Null means the user
                     // is absent even after a refresh.
                     userSessions = reLogin(userid, password, clientId);
                     if ( userSessions == null)
                     {
                         DdfOperationFailed ddof = new DdfOperationFailed(ErrorMessage.INVALID_USER_NAME, userid);
                         dLog.prn(DebugLog.ERR, "login: " + ddof + PrivEnv.MY_SERVICE + " " + PrivEnv.PEOPLE_SEARCHBASE);
                         throw ddof;
                     }
                 }
             }
             // Reached only without an exception, so a client is recorded only after passing both
             // the list lookup and the bind.
             logonRecord.put(new Long(clientId), userSessions);
         }
         catch (Exception ex) {
             if (ex instanceof DdfOperationFailed) {
                 throw (DdfOperationFailed)ex;
             }
             else {
                 throw new DdfOperationFailed(ex);
             }
         }
         // The exception type is used here only to format the audit message for a successful
         // login, with the user id and current time as parameters.
         DdfOperationFailed ddof = new DdfOperationFailed(ErrorMessage.LOGIN_SUCCESSFUL);
         ddof.setParam(0, userid);
         ddof.setParam(1, (new Date()).toString());
         dLog.prn(DebugLog.AUDIT, ddof.getMessage());
         return clientId;
     }

     /**
      * Resets the list through the caller's existing dir session, then replaces the shared table
      * with the reloaded list so later logins see the change. Every failure, a DdfOperationFailed
      * included, is wrapped in a new DdfOperationFailed.
      */
     public void resetUsersList(long clientId) throws RemoteException, DdfOperationFailed
     {
         if (DebugLog.TRACE_INF) {
            dLog.prn("resetUsersList(" + clientId + ")");
         }
         try {
             DirSession dirSession = getDirSession(clientId);
             dirSession.resetUsersList();
             //update the local table
             iFlowUsersTable.clear();
             iFlowUsersTable = dirSession.getAllowedUsersList();
         }
         catch (Exception ex) {
             throw new DdfOperationFailed(ex);
         }
     }

     /**
      * Creates a dir session for the client and looks the user up in the list read from it; if the
      * user is absent, it resets the list once and looks again. When the user is still absent, it
      * destroys the dir session and returns null. Otherwise it binds as the user's DN, creates a
      * DM session and returns both paired.
      */
     private UserSessions reLogin(String userid, String password, long clientId)
         throws RemoteException, DdfOperationFailed {
         if (DebugLog.TRACE_INF) {
            dLog.prn("reLogin(" + userid + ")");
         }
         DdfOperationFailed ddof;
         UserSessions userSessions = null;
         DirSession dirSession = null;
         try {
             dirSession = dirAdapter.createDirSession(clientId, userid, clientId);
         }
         catch (Exception e) {
             ddof = new DdfOperationFailed(ErrorMessage.SESSION_CREATION_FAILED, e);
             throw ddof;
        }
         try {
             // Assigns the shared table, so this reload also serves later logins.
             iFlowUsersTable = dirSession.getAllowedUsersList();
             // Here, iFlowUsersTable should be filled with the tuple corresponding to 'userid':
             //   keyLowerCaseUserid-iFlowUserDn
             boolean cacheRefreshDone = false;
             boolean userFoundInCache = false;
             // Runs at most twice. For a missing user, pass one finds nothing, resets the list and
             // sets cacheRefreshDone. The while condition then repeats the loop, and pass two
             // breaks at the cacheRefreshDone check.
             do {
                 if (!iFlowUsersTable.isEmpty()) {
                     // Check if the user exists in the Array of iFlowUsers
                     String userDN;
                     if ((userDN = (String)iFlowUsersTable.get(userid.toLowerCase())) != null) {
                         userFoundInCache = true;
                         Hashtable env = getDirContextEnvironment(userDN, password);
                         // A bind failure throws here and reaches the outer catch, which destroys
                         // the dir session.
                         getDirContext(env, userDN, password);
                         // Since we reached this point we have a valid iFlow user.
                         // We are ready to do the Local Login at DM-Server
                         // so as to obtain a DMSession for this user.
                         break;
                     }
                 }
                 if (cacheRefreshDone)
                 {
                     break;
                 }
                 // user not found: refresh the users list once and retry
                 dirSession.resetUsersList();
                 iFlowUsersTable = dirSession.getAllowedUsersList();
                 cacheRefreshDone = true;
             }
             while (cacheRefreshDone);
             if (!userFoundInCache) {
                 try {
                     // If this destroy throws, the wrapped error reaches the outer catch, which
                     // attempts the destroy once more.
                     dirAdapter.destroyDirSession(clientId);
                 }
                 catch (Exception ex) {
                     throw new DdfOperationFailed(ex);
                 }
                 // users is not logged into iFLOW. Return null
                return userSessions;
            }
             // At this point we have a valid iFlow Dir user!
             // We can go on with local login...
             try {
                // The DM session is opened with the plain password only after the directory bind
                // has succeeded.
                DmsSession dmsSession = dmsAdapter.createDmsSession(clientId, userid, password);
                userSessions = new UserSessions(dmsSession, dirSession, userid);
            }
            catch (Exception e) {
                ddof = new DdfOperationFailed(ErrorMessage.SESSION_CREATION_FAILED, e);
                dLog.prn(DebugLog.ERR, "reLogin: " + ddof + PrivEnv.MY_SERVICE + " " + PrivEnv.PEOPLE_SEARCHBASE);
                throw ddof;
            }
        }
        catch (Exception ex) {
            // Cleanup ignores its own errors, so the failure that caused it is the one the caller
            // sees.
            try {
               dirAdapter.destroyDirSession(clientId);
            }
            catch (Exception de) {
            }
            if (ex instanceof DdfOperationFailed) {
               throw (DdfOperationFailed)ex;
            }
            else {
               throw new DdfOperationFailed(ex);
            }
         }
         return userSessions;
     }
}
