package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.serveree.impl.cache.AUCache;
import com.belnonex.iflow.serveree.intf.ElementIteratorSR;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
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

	/**
	 * Closes a list the user opened; an unknown id is only logged.
	 */
	public void closeList(long listId, String sessionId) throws RemoteException, ServerOperationFailed {
		if (listId == -1)
			return;
		Object it = iteratorTable.remove(Long.valueOf(listId));
		if (it == null) {
			dLog.prn(0, "closeList: " + new ServerOperationFailed(18204, String.valueOf(listId)));
			return;
		}
		try {
			((ElementIteratorSR) it).remove();
		}
		catch (Exception e) {
			dLog.prn(1, "closeList: " + e);
		}
	}

	private ElementIteratorSR iterator(long iteratorId) throws ServerOperationFailed {
		ElementIteratorSR ei = (ElementIteratorSR) iteratorTable.get(Long.valueOf(iteratorId));
		if (ei == null)
			throw new ServerOperationFailed(18204, String.valueOf(iteratorId));
		return ei;
	}

	public int eiEstimateCount(long iteratorId) throws RemoteException, ServerOperationFailed {
		try {
			return iterator(iteratorId).estimateCount();
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(19513, e);
			dLog.prn(0, "eiEstimateCount: " + sof);
			throw sof;
		}
	}

	public IteratorElement[] eiGetNextN(long iteratorId, long size) throws RemoteException, ServerOperationFailed {
		try {
			return iterator(iteratorId).getNextN(size);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10001, e);
			dLog.prn(0, "eiGetNextN: " + sof);
			throw sof;
		}
	}

	public IteratorElement[] eiGetNextBatch(long iteratorId, long nextId, int batchSize) throws RemoteException, ServerOperationFailed {
		try {
			return iterator(iteratorId).getNextBatch(nextId, batchSize);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10001, e, Long.toString(iteratorId));
			dLog.prn(0, "eiGetNextBatch: " + sof);
			throw sof;
		}
	}

	public IteratorElement[] eiGetPreviousBatch(long iteratorId, long previousId, int batchSize) throws RemoteException, ServerOperationFailed {
		try {
			return iterator(iteratorId).getPreviousBatch(previousId, batchSize);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10001, e, Long.toString(iteratorId));
			dLog.prn(0, "eiGetPreviousBatch: " + sof);
			throw sof;
		}
	}

	/**
	 * Fails unless the session of the user is still active.
	 */
	protected void authenticate(String callingMethod) throws RemoteException, ServerOperationFailed {
		if (!ActiveUsers.authenticate(localClientContext)) {
			ServerOperationFailed sof = new ServerOperationFailed(10403, userName);
			dLog.prn(0, callingMethod + ": " + sof);
			throw sof;
		}
	}

	public ProcessDefinitionStruct getProcessDefinition(long procDefId, String sessionId) throws RemoteException, ServerOperationFailed {
		authenticate("getProcessDefinition");
		ProcessDefinitionER pd = LookupService.getProcessDefinition(procDefId, localClientContext);
		return pd.getAllDetails(localClientContext);
	}

	/**
	 * Opens the process instance for the user (kept in piTable until closed); returns its id.
	 */
	public long getProcessInstance(long procId, String sessionId) throws RemoteException, ServerOperationFailed {
		authenticate("getProcessInstance");
		ProcessInstanceER pi = LookupService.getProcessInstance(procId, localClientContext);
		if (SystemEnvironment.vSecuritySwitch && !pi.isOwnerOrAssignee(userName)) {
			ServerOperationFailed sof = new ServerOperationFailed(10118, userName);
			sof.setParam(1, procId);
			dLog.prn(0, "getProcessInstance: " + sof);
			throw sof;
		}
		piTable.put(Long.valueOf(procId), pi);
		return pi.getAllDetails(localClientContext).processInstanceId;
	}

	public long openProcessInstance(long processInstanceId, String sessionId) throws RemoteException, ServerOperationFailed {
		return getProcessInstance(processInstanceId, sessionId);
	}

	public void closeProcessInstance(long processInstanceId, String sessionId) throws RemoteException, ServerOperationFailed {
		authenticate("closeProcessInstance");
		piTable.remove(Long.valueOf(processInstanceId));
	}

	public WorkItemDetailStruct getWorkItem(long activityInstanceId, String responsible, String sessionId)
			throws RemoteException, ServerOperationFailed {
		authenticate("getWorkItem");
		DbServiceSR dbs = null;
		try {
			dbs = LookupService.getDbService("getWorkItem");
			WorkItemStruct wi = dbs.getWorkItem(activityInstanceId, responsible);
			return new WorkItemDetailStruct(wi, wi.processInstanceId);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10439, e,
					"activityInstanceId : " + activityInstanceId + " responsible : " + responsible);
			dLog.prn(0, "getWorkItem: " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public WorkItemDetailStruct getWorkItemWIId(long wiId, String sessionId) throws RemoteException, ServerOperationFailed {
		authenticate("getWorkItemWIId");
		DbServiceSR dbs = null;
		try {
			dbs = LookupService.getDbService("getWorkItemWIId");
			WorkItemStruct wi = dbs.getWorkItemWIId(wiId);
			return new WorkItemDetailStruct(wi, wi.processInstanceId);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10439, e);
			dLog.prn(0, "getWorkItemWIId: " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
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
