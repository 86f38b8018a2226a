package com.belnonex.iflow.ddframework.ntimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.ddframework.UserSessions;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.RemoteException;
import java.util.Date;

import org.apache.slide.urm.authenticator.URMAuthenticator;
import org.apache.slide.urm.common.URMConfigurator;
import org.apache.slide.urm.common.impl.URMConfiguratorXML;

/**
 * The DD framework of the directories that keep no allowed-users list: Windows NT
 * (DirectoryService=2) and SSX (DirectoryService=4). A login is accepted when the directory's own
 * password check passes: on NT the Windows logon of the native library the NT directory session
 * loads (IflowNTJNILib), on SSX the URM authenticator of the file URMConfigFilePath names, as the
 * SSX directory session authenticates. The user's directory and DMS sessions are created after
 * it. With no users list kept here, resetUsersList is the base class's (not supported).
 */
public class DdFrameworkImpl extends com.belnonex.iflow.ddframework.DdFrameworkImpl
                             implements DdFramework
{
     private static boolean ntLibraryLoaded = false;

     public DdFrameworkImpl() throws DdfOperationFailed {
        super();
     }

     // Native Platform-specific method: a Windows logon of the user (null domain: the local one)
     private static synchronized native boolean ntLogonUser(String domain, String userid, String password);

     /**
      * A wrong password or unknown user gives 10110 (the 10159 detail is only logged); a
      * directory that cannot be reached gives 10112 wrapping the cause.
      */
     private void authenticate(String userid, String password) throws DdfOperationFailed {
        if (DebugLog.TRACE_INF) {
           dLog.prn("authenticate(" + userid + ",********)");
        }
        boolean ssx = SystemEnvironment.vTWFDirectoryService == SystemEnvironment.DIRECTORY_SSX;
        String domain = ssx ? SystemEnvironment.vURMDomain : null;
        String user = userid;
        int dIndex;
        // a user id of the form "domain\\user" names its own domain
        if ((dIndex = userid.indexOf("\\")) != -1) {
            domain = userid.substring(0, dIndex);
            user = userid.substring(dIndex + 1);
        }
        if (domain != null && domain.trim().length() == 0)
            domain = null;
        String failure = null;
        try {
            if (ssx) {
                System.setProperty("URM_CONFIGFILE_PATH", SystemEnvironment.vURMConfigFilePath);
                URMConfigurator conf = URMConfiguratorXML.newConfigfileConfigurator();
                conf = (URMConfigurator) conf.getSubConfigurators().get("Authenticator");
                URMAuthenticator authenticator = URMAuthenticator.newInstance(conf);
                try {
                    authenticator.authenticateUser(user, password.toCharArray(), domain);
                }
                catch (Exception ath) {
                    failure = ath.toString();
                }
            }
            else {
                synchronized (DdFrameworkImpl.class) {
                    if (!ntLibraryLoaded) {
                        System.loadLibrary("IflowNTJNILib");
                        ntLibraryLoaded = true;
                    }
                }
                if (!ntLogonUser(domain, user, password))
                    failure = "invalid credentials";
            }
        }
        catch (Throwable e) {
            // also the UnsatisfiedLinkError of a missing native library
            DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.ERROR_IN_LOGIN, e);
            dLog.prn(DebugLog.ERR, "authenticate: " + sof);
            throw sof;
        }
        if (failure != null) {
            DdfOperationFailed dof = new DdfOperationFailed(ErrorMessage.LOGIN_FAILURE_WITH_LDAP, userid);
            dof.setParam(1, failure);
            dof.setParam(2, ssx ? SystemEnvironment.vURMConfigFilePath : "Windows NT");
            dof.setParam(3, domain == null ? "" : domain);
            DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.INVALID_USER_NAME, userid);
            dLog.prn(DebugLog.ERR, "authenticate: " + sof + " " + dof.toString());
            throw sof;
        }
     }

     public long login(String userid, String password)
         throws RemoteException, DdfOperationFailed {
         if (DebugLog.TRACE_INF) {
            dLog.prn("login(" + userid + ",********)");
         }
         // A null or empty password is rejected before any session is created.
         if (password == null || password.length() == 0) {
             DdfOperationFailed ddof = new DdfOperationFailed(ErrorMessage.INVALID_USER_NAME, userid);
             ddof.setParam(1, "no password");
             dLog.prn(DebugLog.ERR, "login: " + ddof);
             throw ddof;
         }
         // The password is checked before any session is created, so a wrong one leaves nothing
         // to clean up.
         authenticate(userid, password);
         long clientId = generateClientId();
         Long idKey = new Long(clientId);
         while (logonRecord.containsKey(idKey)) {
            clientId = generateClientId();
            idKey = new Long(clientId);
         }
         UserSessions userSessions = getUserSessions(clientId, userid, password);
         logonRecord.put(idKey, userSessions);
         DdfOperationFailed ddof = new DdfOperationFailed(ErrorMessage.LOGIN_SUCCESSFUL);
         ddof.setParam(0, userid);
         ddof.setParam(1, (new Date()).toString());
         dLog.prn(DebugLog.AUDIT, ddof.getMessage());
         return clientId;
     }
}
