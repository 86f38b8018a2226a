package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.serveree.impl.cache.AUCache;
import com.belnonex.iflow.serveree.intf.ElementIteratorSR;
import com.belnonex.iflow.serveree.intf.UserAgentSR;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.Handle;
import javax.ejb.SessionContext;

/**
 * The user agent of the EJB edition: the session of one logged-in user. The session bean
 * UserAgentSB extends it; the process definitions, process instances and iterators the user has
 * open are kept in pdTable, piTable and iteratorTable.
 */
public class UserAgentImpl {

	protected String userName;
	protected String user;
	protected String password;
	protected long clientId;
	/** "userName,clientId". */
	protected String localClientContext;
	protected boolean adminUser;
	protected DebugLog dLog = new DebugLog("UserAgentImpl");

	protected Hashtable piTable;
	protected Hashtable pdTable;
	protected Hashtable iteratorTable;
	protected long iteratorObjectId;

	protected DirSession dirServiceSR;
	protected SessionContext context;

	/** The handle of this agent's bean, given by the login. */
	protected Handle ejbHandle;

	public String getUserName() throws RemoteException, ServerOperationFailed {
		return userName;
	}

	public long getClientId() throws RemoteException, ServerOperationFailed {
		return clientId;
	}

	public void setEjbHandle(Handle handle) throws RemoteException, ServerOperationFailed {
		ejbHandle = handle;
	}

	/**
	 * Whether the user is in the admin role.
	 */
	public boolean isAdmin() throws RemoteException, ServerOperationFailed {
		try {
			String[] adminUsers = dirGetUserList(SystemEnvironment.vAdminRole);
			for (int i = 0; adminUsers != null && i < adminUsers.length; i++)
				if (adminUsers[i].equalsIgnoreCase(userName))
					return true;
			return false;
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10603, e);
			dLog.prn(0, "isAdmin: " + sof);
			throw sof;
		}
	}

	/**
	 * Ends the session: the user leaves the active users and the resources of the session are
	 * given back.
	 */
	public void logout() throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("logout()");
		ActiveUsers.deleteClient(clientId);
		cleanUp();
	}

	/**
	 * Gives back what the session holds: its iterators, the process definitions and instances
	 * it opened and the element locks of the user.
	 */
	public void cleanUp() {
		if (DebugLog.TRACE_INF) dLog.prn("cleanUp()");
		if (iteratorTable != null) {
			Enumeration e = iteratorTable.elements();
			while (e.hasMoreElements()) {
				Object it = e.nextElement();
				try {
					if (it instanceof ElementIteratorSR)
						((ElementIteratorSR) it).remove();
				}
				catch (Exception ex) {
					dLog.prn(1, "cleanUp: " + ex);
				}
			}
			iteratorTable.clear();
		}
		if (piTable != null)
			piTable.clear();
		if (pdTable != null)
			pdTable.clear();
		AUCache.deleteUserElementLocks(clientId);
	}

	public String getServerOption(String parmName) throws RemoteException, ServerOperationFailed {
		if (parmName.equalsIgnoreCase("TWFServerAcceptRequired"))
			return String.valueOf(SystemEnvironment.vServerAcceptRequired);
		else if (parmName.equalsIgnoreCase("TWFServerReassignMode"))
			return SystemEnvironment.vServerReassignMode;
		else if (parmName.equalsIgnoreCase("SecuritySwitch"))
			return String.valueOf(SystemEnvironment.vSecuritySwitch);
		else if (parmName.equalsIgnoreCase("DMSFileTransferProtocol"))
			return SystemEnvironment.vDMSFileTransferProtocol;
		else if (parmName.equalsIgnoreCase("ServerRoot") || parmName.equalsIgnoreCase("TWFServerRoot"))
			return SystemEnvironment.vServerRoot;
		else if (parmName.equalsIgnoreCase("TWFServerEmailAddress"))
			return SystemEnvironment.vServerEmailAddress;
		else if (parmName.equalsIgnoreCase("DMSRoot"))
			return SystemEnvironment.vDMSRoot;
		else if (parmName.equalsIgnoreCase("DMSFileSeparator"))
			return SystemEnvironment.vDMSFileSeparator;
		else if (parmName.equalsIgnoreCase("TWFServerBaseURL"))
			return SystemEnvironment.vServerBaseURL;
		else if (parmName.equalsIgnoreCase("TWFServerEMailBaseURL"))
			return SystemEnvironment.vServerEMailBaseURL;
		else if (parmName.equalsIgnoreCase("TWFServerProactiveNotification"))
			return String.valueOf(SystemEnvironment.vProactiveNotificationEnabled);
		else if (parmName.equalsIgnoreCase("AnalyticsServerName"))
			return SystemEnvironment.vAnalyticsServerName;
		else if (parmName.equalsIgnoreCase("AnalyticsCubeNames"))
			return SystemEnvironment.vAnalyticsCubeNames;
		else if (parmName.equalsIgnoreCase("ValidateProcessNameLength"))
			return String.valueOf(SystemEnvironment.vValidateProcessNameLength);
		else if (parmName.equalsIgnoreCase("ValidateFormPathLength"))
			return String.valueOf(SystemEnvironment.vValidateFormPathLength);
		else if (parmName.equalsIgnoreCase("TWFServerName"))
			return SystemEnvironment.vTWFServerName;
		else if (parmName.equalsIgnoreCase("TWFAdminRole"))
			return SystemEnvironment.vAdminRole;
		else if (parmName.equalsIgnoreCase("ServerType"))
			return SystemEnvironment.vServerType;
		else if (parmName.equalsIgnoreCase("ServerInGlobalTxn"))
			return String.valueOf(SystemEnvironment.vServerInGlobalTxn);
		else if (parmName.equalsIgnoreCase("SwapLinkageUserName"))
			return SystemEnvironment.vSwapLinkageUserName;
		else if (parmName.equalsIgnoreCase("SwapLinkagePassword"))
			return SystemEnvironment.vSwapLinkagePassword;
		ServerOperationFailed sof = new ServerOperationFailed(10153, parmName);
		dLog.prn(0, "getServerOption: " + sof);
		throw sof;
	}

	public String[] dirGetUserList(String groupName) throws RemoteException, ServerOperationFailed {
		try {
			return dirServiceSR.getUserList(groupName);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(14300, e, groupName);
			dLog.prn(0, "dirGetUserList: " + sof);
			throw sof;
		}
	}

	public String[] dirGetGroups() throws RemoteException, ServerOperationFailed {
		try {
			return dirServiceSR.getGroups();
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(14300, e);
			dLog.prn(0, "dirGetGroups: " + sof);
			throw sof;
		}
	}

	/**
	 * The sessions of the server (admin only).
	 */
	public UserAgentInfo[] getAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("getAllUserAgents");
		Hashtable agents = ActiveUsers.getAllUserAgents();
		Vector v = new Vector();
		Enumeration keys = agents.keys();
		while (keys.hasMoreElements()) {
			String ctx = (String) keys.nextElement();
			UserAgentInfo ua = new UserAgentInfo();
			ua.clientId = ActiveUsers.getClientIdFromContext(ctx);
			ua.userName = ctx.substring(0, ctx.lastIndexOf(','));
			v.addElement(ua);
		}
		UserAgentInfo[] uaInfo = new UserAgentInfo[v.size()];
		v.copyInto(uaInfo);
		return uaInfo;
	}

	/**
	 * Logs out every session but the caller's (admin only).
	 */
	public void deleteAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("deleteAllUserAgents");
		Hashtable agents = ActiveUsers.getAllUserAgents();
		Enumeration keys = agents.keys();
		while (keys.hasMoreElements()) {
			String ctx = (String) keys.nextElement();
			if (ActiveUsers.getClientIdFromContext(ctx) == clientId)
				continue;
			try {
				((UserAgentSR) agents.get(ctx)).logout();
			}
			catch (Exception ex) {
				ServerOperationFailed sof = new ServerOperationFailed(10408, ex);
				dLog.prn(0, "deleteAllUserAgents: " + sof);
				throw sof;
			}
		}
	}

	private void assertAdminUser(String what) throws RemoteException, ServerOperationFailed {
		if (!adminUser && !isAdmin()) {
			ServerOperationFailed sof = new ServerOperationFailed(10111, userName);
			dLog.prn(0, what + ": " + sof);
			throw sof;
		}
	}
}
