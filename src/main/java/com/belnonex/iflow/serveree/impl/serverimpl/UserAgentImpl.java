/*
 * Carries out the requests of one logged-in user on the server. Directory, document-store and
 * database calls are thin wrappers: each turns any failure into a ServerOperationFailed with a
 * code for that operation and writes a log line. Process commands follow one path. authenticate
 * checks the session, processDefinition or processInstance returns the bean cached for this
 * session in pdTable or piTable, the bean does the work under this session's context string, and
 * post passes the events, notifications and timers the bean queued to EventPoster. List requests
 * build a TWFFilter or a criteria array, open an iterator, and keep it in iteratorTable under its
 * object id until closeList or cleanUp removes it. Admin operations go through assertAdminUser,
 * and changes to a definition's lifecycle run in a database transaction followed by notification
 * and sequence-id events so that other sessions refresh their copies.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.ListFieldsEnum;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.definitionsimpl.TWFProcessDefinitionImpl;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.impl.serverimpl.DashboardKPIImpl;
import com.belnonex.iflow.server.impl.serverimpl.UdaFilterUtil;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.serveree.impl.cache.AUCache;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;
import com.belnonex.iflow.serveree.intf.ElementIteratorSR;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.utilities.Util;

import com.belnonex.iflow.common.exceptions.ForeignException;
import com.belnonex.iflow.common.server.archiving.ArchivedProcInstStruct;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.archiving.ProcessInstance;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.wfapp.WFAppConstants;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.common.DataSetValues;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationObserverInfo;
import com.belnonex.iflow.server.impl.notificationimpl.OnePIAINFE;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.server.wfapp.WFAppHandler;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.utilities.MetaDataPublisher;
import com.belnonex.iflow.utilities.UDDIPublisher;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.Handle;
import javax.ejb.SessionContext;

/**
 * The user agent of the EJB edition: the session of one logged-in user. The session bean
 * UserAgentSB extends it; the process definitions, process instances and iterators the user has
 * open are kept in pdTable, piTable and iteratorTable.
 */
public class UserAgentImpl {

	/**
	 * Compared, ignoring case, with the admin role, the template publishers, process owners and
	 * definition owners. It is also placed between single quotes inside the SQL text of list
	 * filters.
	 */
	protected String userName;
	/**
	 * Passed with password only to LookupService.getDmsService when dms() opens the document store
	 * session. Permission checks and the publishers use userName instead.
	 */
	protected String user;
	/**
	 * Sent to the document store and to the UDDI and metadata publishers. syncUpWithRepository
	 * also URL-encodes it into a WSDL query string.
	 */
	protected String password;
	/**
	 * Identifies this session to ActiveUsers and AUCache. logout, cleanUp and deleteAllUserAgents
	 * key on it, and resetUsersList passes it to the authentication service.
	 */
	protected long clientId;
	/** "userName,clientId". */
	protected String localClientContext;
	/**
	 * Checked before isAdmin in every admin test, so when it is true no directory lookup happens;
	 * when it is false the admin role is read from the directory on each check. In
	 * openListCompositeFilter this flag alone decides whether filters 8 and 9 are swapped for 19
	 * and 20.
	 */
	protected boolean adminUser;
	protected DebugLog dLog = new DebugLog("UserAgentImpl");

	/**
	 * Maps a Long process instance id to its bean for reuse by processInstance; getProcessInstance
	 * and the delete paths keep it current, and cleanUp clears it. Like pdTable and iteratorTable,
	 * it is read without a null check everywhere except cleanUp, so it must be set before requests
	 * arrive.
	 */
	protected Hashtable piTable;
	/**
	 * Maps a Long process definition id to its bean. setProcDefState and deleteProcessDefinition
	 * drop the entries whose state they change, so the next processDefinition call looks the bean
	 * up again.
	 */
	protected Hashtable pdTable;
	/**
	 * Holds every open list under its iterator object id, which is the same number returned to the
	 * client. Values are either local TWFElementIterator objects or ElementIteratorSR beans, and
	 * only the beans get remove() when the list is closed.
	 */
	protected Hashtable iteratorTable;
	protected long iteratorObjectId;

	/**
	 * Directory session for user lists, groups and profiles. Every dir* method and isAdmin use it
	 * without a null check.
	 */
	protected DirSession dirServiceSR;
	/** The document store session of the user, opened on first use. */
	protected DmsSession dmsServiceSR;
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
		// Each call reads the admin role's member list from the directory and compares names
		// ignoring case; a null list counts as no admins. Any failure, including the error
		// dirGetUserList has already wrapped, is wrapped once more with the role-members code.
		try {
			String[] adminUsers = dirGetUserList(SystemEnvironment.vAdminRole);
			for (int i = 0; adminUsers != null && i < adminUsers.length; i++)
				if (adminUsers[i].equalsIgnoreCase(userName))
					return true;
			return false;
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_GET_PROCESS_ROLE_MEMBERS, e);
			dLog.prn(DebugLog.ERR, "isAdmin: " + sof);
			throw sof;
		}
	}

	/**
	 * Ends the session: the user leaves the active users and the resources of the session are
	 * given back.
	 */
	public void logout() throws RemoteException, ServerOperationFailed {
		// The client is removed from ActiveUsers first, and cleanUp runs only if that removal
		// returns normally.
		if (DebugLog.TRACE_INF) dLog.prn("logout()");
		ActiveUsers.deleteClient(clientId);
		cleanUp();
	}

	/**
	 * Gives back what the session holds: its iterators, the process definitions and instances
	 * it opened, the element locks of the user and the edit locks of its plans.
	 */
	public void cleanUp() {
		// Releases the session's resources in a fixed order: remote iterator beans, then the
		// cached beans, then the element locks held under clientId, and last the edit locks held
		// under the client context string.
		if (DebugLog.TRACE_INF) dLog.prn("cleanUp()");
		if (iteratorTable != null) {
			Enumeration e = iteratorTable.elements();
			while (e.hasMoreElements()) {
				Object it = e.nextElement();
				// A failing remove is logged as a warning and the loop goes on, so one broken
				// iterator does not keep the others, or the locks below, from being released.
				try {
					if (it instanceof ElementIteratorSR)
						((ElementIteratorSR) it).remove();
				}
				catch (Exception ex) {
					dLog.prn(DebugLog.WRN, "cleanUp: " + ex);
				}
			}
			// Local TWFElementIterator entries have nothing to remove on the server and are simply
			// dropped here.
			iteratorTable.clear();
		}
		if (piTable != null)
			piTable.clear();
		if (pdTable != null)
			pdTable.clear();
		// Element locks are tracked by the numeric client id and definition edit locks by the
		// context string, so both keys are needed to free everything this session holds.
		AUCache.deleteUserElementLocks(clientId);
		ProcessDefinitionEB.releaseLocksOf(localClientContext);
	}

	public String getServerOption(String parmName) throws RemoteException, ServerOperationFailed {
		// Names match ignoring case. ServerRoot and TWFServerRoot are aliases for the same value,
		// and boolean or numeric settings come back as strings through String.valueOf.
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
		else if (parmName.equalsIgnoreCase("ServerHostName")) {
			// ServerHostName is resolved from the machine at call time. If the local host cannot
			// be resolved, the configured server name is returned and only a warning is logged.
			try {
				return InetAddress.getLocalHost().getHostName();
			}
			catch (Exception e) {
				dLog.prn(DebugLog.WRN, "getServerOption(ServerHostName): " + e + ", so returning the ServerName");
				return SystemEnvironment.vTWFServerName;
			}
		}
		else if (parmName.equalsIgnoreCase("UDDIInquiryURL"))
			return SystemEnvironment.vUddiInquiryURL;
		else if (parmName.equalsIgnoreCase("WIResponsible"))
			return SystemEnvironment.vWIResponsible;
		else if (parmName.equalsIgnoreCase("SupportGroupWorkItem"))
			return String.valueOf(SystemEnvironment.vSupportGroupWorkItem);
		else if (parmName.equalsIgnoreCase(SystemEnvironment.kWSHttpProxyHost))
			return String.valueOf(SystemEnvironment.vWSHttpProxyHost);
		else if (parmName.equalsIgnoreCase(SystemEnvironment.kWSHttpProxyPort))
			return String.valueOf(SystemEnvironment.vWSHttpProxyPort);
		else if (parmName.toLowerCase().startsWith(SystemEnvironment.CLIENT_PARAM_PREFIX))
			return SystemEnvironment.getClientProperty(parmName);
		// Reached only when no branch above matched. The unknown name becomes the error's
		// parameter, and the failure is logged before it is thrown.
		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.IFLOW_JAR_VERSION_MISMATCH, parmName);
		dLog.prn(DebugLog.ERR, "getServerOption: " + sof);
		throw sof;
	}

	public String[] dirGetUserList(String groupName) throws RemoteException, ServerOperationFailed {
		try {
			// Returns the directory's array as it is. Any exception, checked or runtime, is
			// wrapped with the group name as parameter.
			return dirServiceSR.getUserList(groupName);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.FIND_USERLIST_FAILED, e, groupName);
			dLog.prn(DebugLog.ERR, "dirGetUserList: " + sof);
			throw sof;
		}
	}

	public String[] dirGetGroups() throws RemoteException, ServerOperationFailed {
		try {
			return dirServiceSR.getGroups();
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.FIND_USERLIST_FAILED, e);
			dLog.prn(DebugLog.ERR, "dirGetGroups: " + sof);
			throw sof;
		}
	}

	/**
	 * The sessions of the server (admin only).
	 */
	public UserAgentInfo[] getAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {
		// The clientContext argument is not read; only the caller's own admin status matters.
		assertAdminUser("getAllUserAgents");
		Hashtable agents = ActiveUsers.getAllUserAgents();
		Vector v = new Vector();
		Enumeration keys = agents.keys();
		while (keys.hasMoreElements()) {
			String ctx = (String) keys.nextElement();
			UserAgentInfo ua = new UserAgentInfo();
			// Each key is a "userName,clientId" context string. The id comes from ActiveUsers and
			// the name is everything before the last comma, so "user1,42" gives user1, and a name
			// that itself contains commas keeps them.
			ua.clientId = ActiveUsers.getClientIdFromContext(ctx);
			ua.userName = ctx.substring(0, ctx.lastIndexOf(','));
			v.addElement(ua);
		}
		// Copied into an array sized from the vector, so a server with no sessions yields a
		// zero-length array, not null.
		UserAgentInfo[] uaInfo = new UserAgentInfo[v.size()];
		v.copyInto(uaInfo);
		return uaInfo;
	}

	/**
	 * Logs out every session but the caller's (admin only).
	 */
	public void deleteAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {
		// Stops at the first session whose logout fails and throws. Sessions enumerated before it
		// are already logged out, and those after it are left running.
		assertAdminUser("deleteAllUserAgents");
		Hashtable agents = ActiveUsers.getAllUserAgents();
		Enumeration keys = agents.keys();
		while (keys.hasMoreElements()) {
			String ctx = (String) keys.nextElement();
			// The caller is recognised by client id, not by name, so other sessions of the same
			// user are logged out too.
			if (ActiveUsers.getClientIdFromContext(ctx) == clientId)
				continue;
			try {
				((UserAgentSR) agents.get(ctx)).logout();
			}
			catch (Exception ex) {
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_LOGOUT_FAILED, ex);
				dLog.prn(DebugLog.ERR, "deleteAllUserAgents: " + sof);
				throw sof;
			}
		}
	}

	/**
	 * Closes a list the user opened; an unknown id is only logged.
	 */
	public void closeList(long listId, String sessionId) throws RemoteException, ServerOperationFailed {
		// -1 is accepted silently as "no list".
		if (listId == -1)
			return;
		// The entry is removed before the bean is told to go, so the id is unusable afterwards
		// even if remove fails.
		Object it = iteratorTable.remove(Long.valueOf(listId));
		// An unknown or already closed id is logged as an error but not thrown, so closing the
		// same list twice does no harm.
		if (it == null) {
			dLog.prn(DebugLog.ERR, "closeList: " + new ServerOperationFailed(ErrorMessage.CLOSELIST_PROCESSING_ERROR, String.valueOf(listId)));
			return;
		}
		try {
			// Local iterators hold no server-side bean and are released just by dropping the table
			// entry.
			if (it instanceof ElementIteratorSR)
				((ElementIteratorSR) it).remove();
		}
		catch (Exception e) {
			dLog.prn(DebugLog.WRN, "closeList: " + e);
		}
	}

	/**
	 * Shared lookup for the ei* methods. An id missing from iteratorTable raises the close-list
	 * error, which each caller then wraps in its own code.
	 */
	private TWFElementIterator iterator(long iteratorId) throws ServerOperationFailed {
		TWFElementIterator ei = (TWFElementIterator) iteratorTable.get(Long.valueOf(iteratorId));
		if (ei == null)
			throw new ServerOperationFailed(ErrorMessage.CLOSELIST_PROCESSING_ERROR, String.valueOf(iteratorId));
		return ei;
	}

	public int eiEstimateCount(long iteratorId) throws RemoteException, ServerOperationFailed {
		try {
			// The unknown-id failure from iterator() is caught here as well, so every failure of
			// this method reaches the caller with the estimate-count code.
			return iterator(iteratorId).estimateCount();
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ESTIMATE_COUNT_FAILED, e);
			dLog.prn(DebugLog.ERR, "eiEstimateCount: " + sof);
			throw sof;
		}
	}

	public IteratorElement[] eiGetNextN(long iteratorId, long size) throws RemoteException, ServerOperationFailed {
		try {
			return iterator(iteratorId).getNextN(size);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e);
			dLog.prn(DebugLog.ERR, "eiGetNextN: " + sof);
			throw sof;
		}
	}

	public IteratorElement[] eiGetNextBatch(long iteratorId, long nextId, int batchSize) throws RemoteException, ServerOperationFailed {
		try {
			// nextId and batchSize go straight to the iterator. The iterator id, not the batch
			// position, becomes the error parameter.
			return iterator(iteratorId).getNextBatch(nextId, batchSize);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e, Long.toString(iteratorId));
			dLog.prn(DebugLog.ERR, "eiGetNextBatch: " + sof);
			throw sof;
		}
	}

	public IteratorElement[] eiGetPreviousBatch(long iteratorId, long previousId, int batchSize) throws RemoteException, ServerOperationFailed {
		try {
			// Same wrapping and error code as eiGetNextBatch, used for moving backwards.
			return iterator(iteratorId).getPreviousBatch(previousId, batchSize);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e, Long.toString(iteratorId));
			dLog.prn(DebugLog.ERR, "eiGetPreviousBatch: " + sof);
			throw sof;
		}
	}

	/**
	 * Fails unless the session of the user is still active.
	 */
	protected void authenticate(String callingMethod) throws RemoteException, ServerOperationFailed {
		// The check uses the session's context string, so a session removed by logout or
		// forceLogout fails here on its next call. The user name is the error parameter, and the
		// caller's name labels the log line.
		if (!ActiveUsers.authenticate(localClientContext)) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.AUTHORIZATION_FAILED, userName);
			dLog.prn(DebugLog.ERR, callingMethod + ": " + sof);
			throw sof;
		}
	}

	public ProcessDefinitionStruct getProcessDefinition(long procDefId, String sessionId) throws RemoteException, ServerOperationFailed {
		// Unlike processDefinition, this lookup is not cached in pdTable, and nothing is posted
		// afterwards.
		authenticate("getProcessDefinition");
		ProcessDefinitionER pd = LookupService.getProcessDefinition(procDefId, localClientContext);
		return pd.getAllDetails(localClientContext);
	}

	/**
	 * Opens the process instance for the user (kept in piTable until closed); returns its id.
	 */
	public long getProcessInstance(long procId, String sessionId) throws RemoteException, ServerOperationFailed {
		authenticate("getProcessInstance");
		// The bean is looked up afresh rather than taken from piTable, so the security check below
		// runs on a new bean even when an older one is cached.
		ProcessInstanceER pi = LookupService.getProcessInstance(procId, localClientContext);
		// With the security switch on, only an owner or an assignee may open the instance. The
		// instance id is set as the error's second parameter.
		if (SystemEnvironment.vSecuritySwitch && !pi.isOwnerOrAssignee(userName)) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNAUTHORIZED_PROCESS_OWNER, userName);
			sof.setParam(1, procId);
			dLog.prn(DebugLog.ERR, "getProcessInstance: " + sof);
			throw sof;
		}
		// put replaces any earlier bean for the same id, so later pi* calls reuse this one.
		piTable.put(Long.valueOf(procId), pi);
		// The id returned is read back from the bean's details, not copied from the argument.
		return pi.getAllDetails(localClientContext).processInstanceId;
	}

	public long openProcessInstance(long processInstanceId, String sessionId) throws RemoteException, ServerOperationFailed {
		// Same operation as getProcessInstance, including the security check and the caching.
		return getProcessInstance(processInstanceId, sessionId);
	}

	public void closeProcessInstance(long processInstanceId, String sessionId) throws RemoteException, ServerOperationFailed {
		authenticate("closeProcessInstance");
		// Only the cached bean is dropped; an id that was never opened is ignored, and the
		// instance itself is untouched.
		piTable.remove(Long.valueOf(processInstanceId));
	}

	public WorkItemDetailStruct getWorkItem(long activityInstanceId, String responsible, String sessionId)
			throws RemoteException, ServerOperationFailed {
		// After the session check, the work item is read directly from the database, without going
		// through the process instance bean.
		authenticate("getWorkItem");
		DbServiceSR dbs = null;
		try {
			dbs = LookupService.getDbService("getWorkItem");
			WorkItemStruct wi = dbs.getWorkItem(activityInstanceId, responsible);
			// The instance id for the detail struct is taken from the work item itself.
			return new WorkItemDetailStruct(wi, wi.processInstanceId);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_RETRIEVE_WORKITEM, e,
					"activityInstanceId : " + activityInstanceId + " responsible : " + responsible);
			dLog.prn(DebugLog.ERR, "getWorkItem: " + sof);
			throw sof;
		}
		finally {
			// Runs on both success and failure; dbs is still null if the lookup itself failed.
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public WorkItemDetailStruct getWorkItemWIId(long wiId, String sessionId) throws RemoteException, ServerOperationFailed {
		// Same as getWorkItem but keyed by the work item's own id, and the error carries no
		// parameter.
		authenticate("getWorkItemWIId");
		DbServiceSR dbs = null;
		try {
			dbs = LookupService.getDbService("getWorkItemWIId");
			WorkItemStruct wi = dbs.getWorkItemWIId(wiId);
			return new WorkItemDetailStruct(wi, wi.processInstanceId);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_RETRIEVE_WORKITEM, e);
			dLog.prn(DebugLog.ERR, "getWorkItemWIId: " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public Entity[] dmsGetDocuments(String dirPath) throws RemoteException, ServerOperationFailed {
		try {
			// Every dms* method reaches the store through dms(), so whichever one is called first
			// in a session opens it.
			return dms().getDocuments(dirPath);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.FIND_FILE_FAILED, e, dirPath);
			dLog.prn(DebugLog.ERR, "dmsGetDocuments: " + sof);
			throw sof;
		}
	}

	public String dmsCheckOut(String file, String lockType) throws RemoteException, ServerOperationFailed {
		try {
			// The store's string result is passed back unchanged. Any failure becomes the checkout
			// error with the file as parameter.
			return dms().checkOut(file, lockType);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e, file);
			dLog.prn(DebugLog.ERR, "dmsCheckOut: " + sof);
			throw sof;
		}
	}

	public void dmsCheckIn(String path, int fileID) throws RemoteException, ServerOperationFailed {
		try {
			dms().checkIn(path, fileID);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e, path);
			dLog.prn(DebugLog.ERR, "dmsCheckIn: " + sof);
			throw sof;
		}
	}

	public String dmsGetReadDirectory() throws RemoteException, ServerOperationFailed {
		try {
			return dms().getReadDirectory();
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
			dLog.prn(DebugLog.ERR, "dmsGetReadDirectory: " + sof);
			throw sof;
		}
	}

	public String dmsGetWriteDirectory() throws RemoteException, ServerOperationFailed {
		try {
			return dms().getWriteDirectory();
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
			dLog.prn(DebugLog.ERR, "dmsGetWriteDirectory: " + sof);
			throw sof;
		}
	}

	public void dmsCheckInNew(String srcPath, String destPath, boolean forceCreation) throws RemoteException, ServerOperationFailed {
		try {
			dms().checkInNew(srcPath, destPath, forceCreation);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e, srcPath);
			dLog.prn(DebugLog.ERR, "dmsCheckInNew: " + sof);
			throw sof;
		}
	}

	public String[] dmsGetRootDirectories() throws RemoteException, ServerOperationFailed {
		try {
			return dms().getRootDirectories();
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
			dLog.prn(DebugLog.ERR, "dmsGetRootDirectories: " + sof);
			throw sof;
		}
	}

	public void dmsDeleteFile(String filePath) throws RemoteException, ServerOperationFailed {
		try {
			// Deletion failures have their own error code and, unlike most dms* methods here, no
			// path parameter.
			dms().deleteFile(filePath);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DELETE_ATTACHMENT_FAILED, e);
			dLog.prn(DebugLog.ERR, "dmsDeleteFile: " + sof);
			throw sof;
		}
	}

	public int dmsOpenForReading(String file, int sizeInK) throws RemoteException, ServerOperationFailed {
		try {
			return dms().openForReading(file, sizeInK);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
			dLog.prn(DebugLog.ERR, "dmsOpenForReading: " + sof);
			throw sof;
		}
	}

	public int dmsOpenForWritting(String file, int sizeInK, boolean overWrite) throws RemoteException, ServerOperationFailed {
		try {
			return dms().openForWritting(file, sizeInK, overWrite);
		}
		catch (Exception e) {
			// the store's own refusal (e.g. 14611, the file exists) keeps its code, as on the workflow server
			ServerOperationFailed sof = new ServerOperationFailed(e instanceof DmsOperationFailed ? ((DmsOperationFailed) e).getErrorCode() : ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e, file);
			dLog.prn(DebugLog.ERR, "dmsOpenForWritting: " + sof);
			throw sof;
		}
	}

	public byte[] dmsReadFile(int fileId) throws RemoteException, ServerOperationFailed {
		try {
			return dms().readFile(fileId);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
			dLog.prn(DebugLog.ERR, "dmsReadFile: " + sof);
			throw sof;
		}
	}

	public void dmsWriteToFile(int fileId, byte[] data, int sizeInk) throws RemoteException, ServerOperationFailed {
		try {
			dms().writeToFile(fileId, data, sizeInk);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
			dLog.prn(DebugLog.ERR, "dmsWriteToFile: " + sof);
			throw sof;
		}
	}

	public void dmsCloseFile(int fileId, boolean save, boolean overWrite) throws RemoteException, ServerOperationFailed {
		try {
			dms().closeFile(fileId, save, overWrite);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
			dLog.prn(DebugLog.ERR, "dmsCloseFile: " + sof);
			throw sof;
		}
	}

	public void dmsLock(String filePath) throws RemoteException, ServerOperationFailed {
		try {
			dms().lock(filePath);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
			dLog.prn(DebugLog.ERR, "dmsLock: " + sof);
			throw sof;
		}
	}

	public void dmsUnLock(String filePath) throws RemoteException, ServerOperationFailed {
		try {
			dms().unLock(filePath);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
			dLog.prn(DebugLog.ERR, "dmsUnLock: " + sof);
			throw sof;
		}
	}

	public AttributeData[] dirGetUserProfile(String key) throws RemoteException, ServerOperationFailed {
		try {
			return dirServiceSR.getUserProfile(key);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_PROPERTY_OF_ALLUSER_FAILED, e, key);
			dLog.prn(DebugLog.ERR, "dirGetUserProfile: " + sof);
			throw sof;
		}
	}

	public void dirCreateUserProfile(String key, AttributeData[] attributeList) throws RemoteException, ServerOperationFailed {
		try {
			dirServiceSR.createUserProfile(key, attributeList);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CANNOT_CREATE_USER_PROFILE, e, key);
			dLog.prn(DebugLog.ERR, "dirCreateUserProfile: " + sof);
			throw sof;
		}
	}

	public void dirUpdateUserProfile(String key, AttributeData[] attributeList) throws RemoteException, ServerOperationFailed {
		try {
			dirServiceSR.updateUserProfile(key, attributeList);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.GET_DIRECTORY_LISTING_FAILED, e, key);
			dLog.prn(DebugLog.ERR, "dirUpdateUserProfile: " + sof);
			throw sof;
		}
	}

	public String[] dirGetUserDirectories(String key) throws RemoteException, ServerOperationFailed {
		try {
			return dirServiceSR.getUserDirectories(key);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.GET_DIRECTORY_LISTING_FAILED, e, key);
			dLog.prn(DebugLog.ERR, "dirGetUserDirectories: " + sof);
			throw sof;
		}
	}

	public void dirDeleteUserProfile(String key) throws RemoteException, ServerOperationFailed {
		try {
			dirServiceSR.deleteUserProfile(key);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CANNOT_DELETE_USER_PROFILE, e, key);
			dLog.prn(DebugLog.ERR, "dirDeleteUserProfile: " + sof);
			throw sof;
		}
	}

	/**
	 * The document store session of the user, opened on first use.
	 */
	private DmsSession dms() throws ServerOperationFailed {
		// A failed lookup leaves the field null, so the next dms* call tries again. Once set, the
		// session is reused for the life of this object.
		if (dmsServiceSR == null)
			dmsServiceSR = LookupService.getDmsService(user, password);
		return dmsServiceSR;
	}

	public void resetUsersList() throws RemoteException, ServerOperationFailed {
		// Admin only; the authentication service is told which client made the request.
		assertAdminUser("resetUsersList");
		try {
			LookupService.getAuthenticationService().resetUsersList(clientId);
		}
		catch (ServerOperationFailed sof) {
			throw sof;
		}
		catch (Exception ex) {
			throw new ServerOperationFailed(ex);
		}
	}

	public void resetGroupsList() throws RemoteException, ServerOperationFailed {
		assertAdminUser("resetGroupsList");
		try {
			// Every failure here, a ServerOperationFailed included, is wrapped without an error
			// code.
			dirServiceSR.resetGroupsList();
		}
		catch (Exception ex) {
			throw new ServerOperationFailed(ex);
		}
	}

	public long getActivityWaitTime(long activityId) throws RemoteException, ServerOperationFailed {
		// Every dashboard method uses this pattern: a fresh connection from dbService, a
		// DashboardKPIImpl over it for one query, and a release in finally so the connection goes
		// back whether the query returns or throws. Query failures are not wrapped here.
		DbServiceImpl dbs = dbService("getActivityWaitTime");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getActivityWaitTime(activityId);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public long getNoOfActivitiesWaiting(long activityId) throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getNoOfActivitiesWaiting");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getNoOfActivitiesWaiting(activityId);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public long getActivityCycleTime(long activityId) throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getActivityCycleTime");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getActivityCycleTime(activityId);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public long getProcessWaitTime(long processId) throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getProcessWaitTime");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getProcessWaitTime(processId);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public long getNoOfProcessesWaiting(long processId) throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getNoOfProcessesWaiting");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getNoOfProcessesWaiting(processId);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public long getProcessCycleTime(long processId) throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getProcessCycleTime");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getProcessCycleTime(processId);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public long getAvgTimeAllActivity() throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getAvgTimeAllActivity");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getAvgTimeAllActivity();
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public long getAvgTimeAllProcesses() throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getAvgTimeAllProcesses");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getAvgTimeAllProcesses();
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public long getAllProcessesWaiting() throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getAllProcessesWaiting");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getAllProcessesWaiting();
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public Hashtable getAllTemplates() throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getAllTemplates");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getAllTemplates();
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public Hashtable getAllActivities(long processId) throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getAllActivities");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getAllActivities(processId);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public void addKPI(KPIDefinitionStruct kpi) throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("addKPI");
		try {
			// ids as the RMI server gives them, from one range: the KPI, then each threshold
			// followed by its responses
			int ids = 1 + kpi.thresholds.length;
			// Worked count: a KPI with two thresholds having three and one responses needs 1 + 2 +
			// 3 + 1 = 7 ids.
			for (int i = 0; i < kpi.thresholds.length; i++)
				ids += kpi.thresholds[i].responses.length;
			// One range is reserved for all of them, with a null object type. It must hold at
			// least the counted number of ids, because each consume() below takes one.
			ObjectIDRange range = getObjectIDRange(null, ids);
			// Order of consumption for the example above: the KPI, threshold 0, its three
			// responses, threshold 1, then its single response.
			kpi.kpiId = range.consume();
			for (int j = 0; j < kpi.thresholds.length; j++) {
				kpi.thresholds[j].thresholdId = range.consume();
				// Back-links are set as the ids are handed out, so every child already refers to
				// its parent's new id when the KPI is stored.
				kpi.thresholds[j].kpiId = kpi.kpiId;
				for (int k = 0; k < kpi.thresholds[j].responses.length; k++) {
					kpi.thresholds[j].responses[k].responseId = range.consume();
					kpi.thresholds[j].responses[k].thresholdId = kpi.thresholds[j].thresholdId;
				}
			}
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			// Stored only after every id is filled in. If reserving the range or storing fails,
			// finally still releases the connection.
			dashboard.addKPI(kpi);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public KPIDefinitionStruct[] getKPIThresholdDefs() throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getKPIThresholdDefs");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getKPIThresholdDefs();
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public void updateKPIDef(KPIDefinitionStruct kpi) throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("updateKPIDef");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			dashboard.updateKPIDef(kpi);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public void deleteKPIDef(long kpiId) throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("deleteKPIDef");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			dashboard.deleteKPIDef(kpiId);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public long getKPIValue(long kpiId) throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbs = dbService("getKPIValue");
		try {
			DashboardKPIImpl dashboard = new DashboardKPIImpl(dbs);
			return dashboard.getKPIValue(kpiId);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/**
	 * A connection of the database service for the dashboard's KPI queries.
	 */
	private static DbServiceImpl dbService(String methodName) throws ServerOperationFailed {
		// Each call builds a new DbServiceImpl, so every caller owns its connection and must
		// release it. Any failure to build it is wrapped in one fixed error code.
		try {
			return new DbServiceImpl(methodName);
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
	}

	public void pdCancel(long processDefinitionId, String notUsed) throws RemoteException, ServerOperationFailed {
		// The definition and instance commands from here on share one shape. Each writes an audit
		// trace, checks the session, gets the cached bean from processDefinition or
		// processInstance, and calls it with this session's context; the notUsed or context
		// argument is ignored. Each then calls post, which hands the events, notifications and
		// timers the bean queued during the call to EventPoster.
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "pdCancel(" + processDefinitionId + ")");
		authenticate("pdCancel");
		ProcessDefinitionER procDef = processDefinition(processDefinitionId);
		procDef.cancel( localClientContext);
		post(procDef);
	}

	public int pdEdit(long processDefinitionId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "pdEdit(" + processDefinitionId + ")");
		authenticate("pdEdit");
		ProcessDefinitionER procDef = processDefinition(processDefinitionId);
		// The int from edit goes back to the client unchanged, after the post.
		int result = procDef.edit( localClientContext);
		post(procDef);
		return result;
	}

	public boolean pdIsLockedForEdit(long pdId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "pdIsLockedForEdit(" + pdId + ")");
		authenticate("pdIsLockedForEdit");
		ProcessDefinitionER procDef = processDefinition(pdId);
		// Posted like the state-changing calls, even though it only reads a lock flag.
		boolean result = procDef.isLockedForEdit( localClientContext);
		post(procDef);
		return result;
	}

	public void piAbort(long piId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piAbort("+piId+")");
		authenticate("piAbort");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.abort(localClientContext);
		post(procInst);
	}

	public void piAcceptWorkItem(long procInstId, long workItemId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piAcceptWorkItem("+procInstId+","+workItemId+")");
		authenticate("piAcceptWorkItem");
		ProcessInstanceER procInst = processInstance(procInstId);
		procInst.acceptWorkItem(workItemId, localClientContext);
		post(procInst);
	}

	public void piActivateDeactivateNode(long piId, ActDeactStateStruct activateDeactivateStruct) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "piActivateDeactivateNode("+piId+")" );
		authenticate("piActivateDeactivateNode");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.activateDeactivateNode( activateDeactivateStruct, localClientContext );
		post(procInst);
	}

	public void piCancel(long piId, String notUsed, boolean cancelProcessDefEdit) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piCancel("+piId+")");
		authenticate("piCancel");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.cancel(localClientContext, cancelProcessDefEdit);
		post(procInst);
	}

	public void piCancelEditForEnactment(long piId, String a_clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "piCancelEditForEnactment("+piId+")" );
		authenticate("piCancelEditForEnactment");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.cancelEditForEnactment( localClientContext );
		post(procInst);
	}

	public ProcessInstanceStruct piCommitForMulipleEdit(long piId, ProcessEditStruct piEditStruct ,String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT, "piCommitForMulipleEdit("+piId+")");
		authenticate("piCommitForMulipleEdit");
		ProcessInstanceER procInst = processInstance(piId);
		ProcessInstanceStruct result = procInst.commitForMulipleEdit(piEditStruct, localClientContext);
		post(procInst);
		return result;
	}

	public void piDeclineWorkItem(long piId, long workItemId, String a_clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "piDeclineWorkItem(" + piId + "," + workItemId + ")" );
		authenticate("piDeclineWorkItem");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.declineWorkItem( workItemId, localClientContext );
		post(procInst);
	}

	public int piEdit(long piId, String notUsed, boolean editProcess) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piEdit("+piId+")");
		authenticate("piEdit");
		ProcessInstanceER procInst = processInstance(piId);
		int result = procInst.edit(localClientContext, editProcess);
		post(procInst);
		return result;
	}

	public int piEditForEnactment(long piId, String a_clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "piEditForEnactment("+piId+")" );
		authenticate("piEditForEnactment");
		ProcessInstanceER procInst = processInstance(piId);
		int result = procInst.editForEnactment( localClientContext );
		post(procInst);
		return result;
	}

	public TimerStatusAtt[] piGetActivityTimers(long piId, long activityInstanceId, String a_clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "piGetActivityTimers(" + piId + "," + activityInstanceId + ")" );
		authenticate("piGetActivityTimers");
		ProcessInstanceER procInst = processInstance(piId);
		TimerStatusAtt[] result = procInst.getActivityTimers(activityInstanceId, localClientContext );
		post(procInst);
		return result;
	}

	public ProcessInstanceStruct piGetAllDetails(long piId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piGetAllDetails("+piId+")");
		authenticate("piGetAllDetails");
		ProcessInstanceER procInst = processInstance(piId);
		ProcessInstanceStruct result = procInst.getAllDetails(localClientContext);
		post(procInst);
		return result;
	}

	public NameValueStruct[] piGetAttachments(long piId, String a_clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "piGetAttachments(" + piId + ")" );
		authenticate("piGetAttachments");
		ProcessInstanceER procInst = processInstance(piId);
		// Returned without a post.
		return procInst.getAttachments( localClientContext );
	}

	public long piGetHistory(long piId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piGetHistory("+piId+")");
		authenticate("piGetHistory");
		ProcessInstanceER procInst = processInstance(piId);
		// The history list is a remote iterator bean. Keeping it under its object id lets the ei*
		// methods read it and lets closeList or cleanUp remove it.
		ElementIteratorSR piEi = procInst.getHistory(localClientContext);
		iteratorTable.put(new Long(piEi.getObjectId()),piEi);
		// The object id also serves as the list id the client passes back.
		return piEi.getObjectId();
	}

	public HistoryStruct[] piGetOutStandingEvents(long piId, String a_clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "piGetOutStandingEvents("+piId+")" );
		authenticate("piGetOutStandingEvents");
		ProcessInstanceER procInst = processInstance(piId);
		HistoryStruct[] result = procInst.getOutStandingEvents( localClientContext );
		post(procInst);
		return result;
	}

	public TimerStatusAtt[] piGetProcessTimers(long instanceId, String a_clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "piGetProcessTimers(" + instanceId + ")" );
		authenticate("piGetProcessTimers");
		ProcessInstanceER procInst = processInstance(instanceId);
		TimerStatusAtt[] result = procInst.getProcessTimers( localClientContext );
		post(procInst);
		return result;
	}

	public boolean piIsLockedForEdit(long piId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piIsLockedForEdit("+piId+")");
		authenticate("piIsLockedForEdit");
		ProcessInstanceER procInst = processInstance(piId);
		boolean result = procInst.isLockedForEdit(localClientContext);
		post(procInst);
		return result;
	}

	public void piMakeChoice(long piId, long wid, long arrowId, String notUsed, long duration) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piMakeChoice("+piId+","+wid+","+arrowId+")");
		authenticate("piMakeChoice");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.makeChoice(wid, arrowId, localClientContext, duration);
		post(procInst);
	}

	public void piMarkWorkItemRead(long piId, long workItemId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piMarkWorkItemRead("+piId+","+workItemId+")");
		authenticate("piMarkWorkItemRead");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.markWorkItemRead(workItemId, localClientContext);
		post(procInst);
	}

	public void piReassign(long piId, long activityInstanceId, String reassignSet, String a_clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "piReassign(" + piId + "," + activityInstanceId + ")" );
		authenticate("piReassign");
		ProcessInstanceER procInst = processInstance(piId);
		// The reassign set arrives as one string, and Util.convertToStringArray turns it into an
		// array before the bean sees it.
		procInst.reassign( activityInstanceId, Util.convertToStringArray(reassignSet), localClientContext );
		post(procInst);
	}

	public void piReassign(long piId, long nodeId, String[] reassignSet, String a_clientContext) throws RemoteException, ServerOperationFailed {
		// This overload takes the array directly and skips both the trace and the session check.
		ProcessInstanceER procInst = processInstance(piId);
		procInst.reassign(nodeId, reassignSet, localClientContext);
		post(procInst);
	}

	public void piRecodWorkTime(long piId, long activityInstanceId, String a_clientContext, long workTime) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "piRecodWorkTime(" + piId + "," + activityInstanceId+ "," + workTime +")" );
		authenticate("piRecodWorkTime");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.recordWorkTime( activityInstanceId, localClientContext, workTime );
		post(procInst);
	}

	public void piResume(long piId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piResume("+piId+")");
		authenticate("piResume");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.resume(localClientContext);
		post(procInst);
	}

	public void piResumeWorkItem(long procInstId, long workItemId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piResumeWorkItem("+procInstId+","+workItemId+")");
		authenticate("piResumeWorkItem");
		ProcessInstanceER procInst = processInstance(procInstId);
		procInst.resumeWorkItem(workItemId, localClientContext);
		post(procInst);
	}

	public void piSetWorkItemPriority(long piId, long workItemId, int priority, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT, "piSetWorkItemPriority("+piId+","+workItemId+")");
		// Logged at error level on every call, before the session check.
		dLog.prn(DebugLog.ERR, "Set Priority"+workItemId+" "+priority+" "+ localClientContext);
		authenticate("piSetWorkItemPriority");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.setWorkItemPriority(workItemId, priority, localClientContext);
		post(procInst);
	}

	public void piStart(long piId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piStart("+piId+")");
		authenticate("piStart");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.start(localClientContext);
		post(procInst);
	}

	public void piSubProcessCompleted(long piId, long activityInstanceId, String newStatus, Properties dataItemProperties, String a_clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "piSubProcessCompleted(" + piId + "," + activityInstanceId+ "," + newStatus+ ")" );
		authenticate("piSubProcessCompleted");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.subProcessCompleted( activityInstanceId, newStatus, dataItemProperties, localClientContext );
		post(procInst);
	}

	public long piSubProcessWorkItem(long procInstId, long subProcessDefinitionId, long activityInstanceId, MapElement[] compositActTemplateAndProcDefRefs, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piSubProcessWorkItem("+procInstId+","+subProcessDefinitionId+","+activityInstanceId+")");
		authenticate("piSubProcessWorkItem");
		ProcessInstanceER procInst = processInstance(procInstId);
		// Returns the bean's result. The bean takes its arguments in a different order, with the
		// activity instance before the sub-process definition.
		long result = procInst.subProcessWorkItem(activityInstanceId, subProcessDefinitionId, compositActTemplateAndProcDefRefs, localClientContext);
		post(procInst);
		return result;
	}

	public void piSuspend(long piId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piSuspend("+piId+")");
		authenticate("piSuspend");
		ProcessInstanceER procInst = processInstance(piId);
		procInst.suspend(localClientContext);
		post(procInst);
	}

	public void piSuspendWorkItem(long procInstId, long workItemId, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piSuspendWorkItem("+procInstId+","+workItemId+")");
		authenticate("piSuspendWorkItem");
		ProcessInstanceER procInst = processInstance(procInstId);
		procInst.suspendWorkItem(workItemId, localClientContext);
		post(procInst);
	}

	public String refreshWIforProcess(long piId, String role, boolean ignoreActivityWithRoleScript, String clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT,"piRefreshWorkItems("+piId+")");
		// No session check here; the clientContext argument is ignored in favour of this session's
		// context.
		ProcessInstanceER procInst = processInstance(piId);
		String result = procInst.refreshWIforProcess(role, ignoreActivityWithRoleScript, localClientContext);
		post(procInst);
		return result;
	}

	public long piGetProcessDefinitionId(long id, String userId) throws RemoteException, ServerOperationFailed {
		authenticate("piGetProcessDefinitionId");
		// Read-only calls such as this one skip post; the calls below that change data post as
		// usual.
		return processInstance(id).getProcDefId();
	}

	public byte[] piGetFormsForActivityInstance(long procInstanceId, long actInstanceId, String userId) throws RemoteException, ServerOperationFailed {
		authenticate("piGetFormsForActivityInstance");
		return processInstance(procInstanceId).getFormsForActivityInstance(actInstanceId, localClientContext);
	}

	public AVLElement[] piGetAllProcessDataSetElements(long procInstanceId, String userId) throws RemoteException, ServerOperationFailed {
		authenticate("piGetAllProcessDataSetElements");
		return processInstance(procInstanceId).getAllProcessDataSetElements(localClientContext);
	}

	public NameValueStruct[] piGetProcessDataSetElements(long procInstanceId, String[] elementNames, String userId)
			throws RemoteException, ServerOperationFailed {
		authenticate("piGetProcessDataSetElements");
		return processInstance(procInstanceId).getProcessDataSetElements(elementNames, localClientContext);
	}

	public void piSetProcessDataSetElements(long procInstanceId, NameValueStruct[] nvStructs, String userId)
			throws RemoteException, ServerOperationFailed {
		authenticate("piSetProcessDataSetElements");
		ProcessInstanceER pi = processInstance(procInstanceId);
		pi.setProcessDataSetElements(nvStructs, localClientContext);
		post(pi);
	}

	public ArrowInstanceStruct[] piGetChoiceArrowInstances(long procInstanceId, long actInstanceId, String userId)
			throws RemoteException, ServerOperationFailed {
		authenticate("piGetChoiceArrowInstances");
		return processInstance(procInstanceId).getChoiceArrowInstances(actInstanceId, localClientContext);
	}

	public void piActivateActivityInstance(long procInstanceId, long actInstanceId, String userId) throws RemoteException, ServerOperationFailed {
		authenticate("piActivateActivityInstance");
		ProcessInstanceER pi = processInstance(procInstanceId);
		pi.activateActivityInstance(actInstanceId, localClientContext);
		post(pi);
	}

	public void piDeactivateActivityInstance(long procInstanceId, long actInstanceId, String userId) throws RemoteException, ServerOperationFailed {
		authenticate("piDeactivateActivityInstance");
		ProcessInstanceER pi = processInstance(procInstanceId);
		pi.deactivateActivityInstance(actInstanceId, localClientContext);
		post(pi);
	}

	public void piResetActivityInstance(long procInstanceId, long actInstanceId, String userId) throws RemoteException, ServerOperationFailed {
		authenticate("piResetActivityInstance");
		ProcessInstanceER pi = processInstance(procInstanceId);
		pi.resetActivityInstance(actInstanceId, localClientContext);
		post(pi);
	}

	public ProcessDefinitionStruct pdGetAllDetails(long procDefId, String userId) throws RemoteException, ServerOperationFailed {
		authenticate("pdGetAllDetails");
		return processDefinition(procDefId).getAllDetails(localClientContext);
	}

	public void pdSetProcessDataSetDefinition(long procDefId, DataSetDefinitionStruct data, String userId) throws RemoteException, ServerOperationFailed {
		authenticate("pdSetProcessDataSetDefinition");
		ProcessDefinitionER pd = processDefinition(procDefId);
		pd.setProcessDataSetDefinition(data, localClientContext);
		post(pd);
	}

	public ActivityTimerDefinitionStruct pdGetActivityTimerDefinition(long procDefId, long activityInstanceId, long timerId, String userId)
			throws RemoteException, ServerOperationFailed {
		authenticate("pdGetActivityTimerDefinition");
		return processDefinition(procDefId).getActivityTimerDefinition(activityInstanceId, timerId, localClientContext);
	}

	public void createSearch(SearchStruct sStruct) throws RemoteException, ServerOperationFailed
    {
        DbServiceImpl dbConn = null;

        try
        {
            // The search methods share one shape: a dbService connection, one call, every failure
            // wrapped in that operation's search error code, and a release in finally.
            dbConn = dbService("createSearch");
            dbConn.createSearch(sStruct);

        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_CREAT_SEARCH, e);
          dLog.prn(DebugLog.ERR, "createSearch: " + sof);
          throw sof;
        } finally
        {
            LookupService.releaseConnectionLogErrors(dbConn);
            dbConn = null;
        }    }

	public void deleteSearch(String userId,String queryName,String queryType) throws RemoteException, ServerOperationFailed
    {
        DbServiceImpl dbConn = null;

        try
        {
            dbConn = dbService("deleteSearch");
            dbConn.deleteSearch(userId,queryName,queryType);

        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_DELET_SEARCH, e);
          dLog.prn(DebugLog.ERR, "deleteSearch: " + sof);
          throw sof;
        } finally
        {
            LookupService.releaseConnectionLogErrors(dbConn);
            dbConn = null;
        }    }

	public SearchStruct[] getAllSearchs(String userId,String queryType) throws RemoteException, ServerOperationFailed
    {
        DbServiceImpl dbConn = null;
        try
        {
            dbConn = dbService("getAllSearchs");
            return dbConn.getAllSearchs(userId,queryType);
        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_GETALL_SEARCH, e);
          dLog.prn(DebugLog.ERR, "getAllSearchs: " + sof);
          throw sof;
        } finally
        {
            LookupService.releaseConnectionLogErrors(dbConn);
            dbConn = null;
        }    }

	public SearchStruct getSearch(String userId,String queryName,String queryType) throws RemoteException, ServerOperationFailed
    {
        DbServiceImpl dbConn = null;

        try
        {
            dbConn = dbService("getSearch");
            return dbConn.getSearch(userId,queryName,queryType);

        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_GET_SEARCH, e);
          dLog.prn(DebugLog.ERR, "getSearch: " + sof);
          throw sof;
        } finally
        {
            LookupService.releaseConnectionLogErrors(dbConn);
            dbConn = null;
        }    }

	public SearchStruct getDefaultSearchQuery(String userId,String queryType) throws RemoteException, ServerOperationFailed
    {
        DbServiceImpl dbConn = null;
        try
        {
            dbConn = dbService("getDefaultSearchQuery");
            return dbConn.getDefaultSearchQuery(userId,queryType);
        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_GET_SEARCH, e);
          dLog.prn(DebugLog.ERR, "getAllSearchs: " + sof);
          throw sof;
        } finally
        {
            LookupService.releaseConnectionLogErrors(dbConn);
            dbConn = null;
        }    }

	public void updateSearch(SearchStruct sStruct) throws RemoteException, ServerOperationFailed
    {
        DbServiceImpl dbConn = null;

        try
        {
            dbConn = dbService("updateSearch");
            dbConn.updateSearch(sStruct);
        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_UPDATE_SEARCH, e);
          dLog.prn(DebugLog.ERR, "updateSearch: " + sof);
          throw sof;
        } finally
        {
            LookupService.releaseConnectionLogErrors(dbConn);
            dbConn = null;
        }
    }

	public long[] getProcInstsIdsForProcDef(long procDefId, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( DebugLog.TRACE_INF) dLog.prn( DebugLog.AUDIT, "getProcInstsIdsForProcDef( " + procDefId + " )");
		// The session is checked before a connection is taken.
		authenticate("getProcInstsIdsForProcDef");
		DbServiceImpl dbConn = null;
		try
		{
			// Only DbOperationFailed is caught, so a ServerOperationFailed from dbService passes
			// through unchanged.
			try
			{
				dbConn = dbService("getProcInstsIdsForProcDef");
				// The result is computed before finally releases the connection; a release failure
				// throws 10434 in place of the result.
				return dbConn.getProcInstIdsForProcDef(procDefId);
			} catch (DbOperationFailed e)
			{
				// Only the id goes into the error; the DbOperationFailed itself is not attached.
				ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_GET_PROCESS_INSTANCE_DETAILS, " procDefId : " + procDefId);
				dLog.prn( DebugLog.ERR, "getProcInstsIdsForProcDef: " + sof);
				throw sof;
			}
		} finally
		{
			// A release failure thrown from this finally block also replaces any exception already
			// leaving the try block, including the wrapped lookup error.
			try { if( dbConn != null) { LookupService.releaseConnection(dbConn); dbConn = null; }} catch (DbOperationFailed ex) {ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.DATABASE_UPDATE_FAILED, ex); dLog.prn( DebugLog.ERR, "getWorkItem: " + sof); throw sof;}
		}
	}

	public long[] getAllProcessDefinitionIds() throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbConn = null;
	    long[] ids = null;
	    Vector<Long> procDefinitionVector = new Vector<Long>();
	    try {
	      // No session check; the ids come straight from the database through a fresh connection.
	      dbConn = dbService("getAllProcessDefinitionIds");
	      return dbConn.getAllProcessDefinitionIds();	      
	    } catch (Exception e) {
	        ServerOperationFailed sof = null;
	        // A ServerOperationFailed is rethrown as it is. Anything else is replaced by an error
	        // that carries only the method name and not the original exception.
	        if( e instanceof ServerOperationFailed)
	        {
	        	sof = (ServerOperationFailed) e; 
	        }
	        else
	        {
		        sof = new ServerOperationFailed(ErrorMessage.GET_PROCESS_DEFINITION_LIST_FAILED,"getAllProcessDefinitionIds");
	        }
	        throw sof;
	      
	    } finally {
	      try {
	        if (dbConn != null) {
	          LookupService.releaseConnection(dbConn);
	          dbConn = null;
	        }
	      } catch (DbOperationFailed ex) {
	        // A release failure thrown from finally replaces both the ids and any error from the
	        // try block.
	        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.GET_PROCESS_DEFINITION_LIST_FAILED, ex);
	        dLog.prn(DebugLog.ERR, "getAllProcessDefinitionIds: " + sof);
	        throw sof; 
	      }
	    }
	}

	public long[] getActiveProcessInstancesForProcDef(long planId) throws RemoteException, ServerOperationFailed {
	    DbServiceImpl dbConn = null;
	    try {
	      dbConn = dbService("getActiveProcessInstancesForProcDef");
	      // Only running instances are requested, by passing a one-state array to the database
	      // query.
	      int[] processStates = {ProcessInstanceStatesEnum._PisRunning};
	      return dbConn.getProcInstIdsForProcDef(planId, processStates);
	    	
	    } catch (Exception e) {
	        ServerOperationFailed sof = null;
	        if( e instanceof ServerOperationFailed)
	        {
	        	sof = (ServerOperationFailed) e; 
	        }
	        else
	        {
		        // The plan id is kept in the message text; the underlying exception is dropped.
		        sof = new ServerOperationFailed(ErrorMessage.GET_PROCESS_INSTANCE_LIST_FAILED,"ProcessDef:"+planId);
	        }
	        throw sof;

	    } finally {
	      try {
	        if (dbConn != null) {
	          LookupService.releaseConnection(dbConn);
	          dbConn = null;
	        }
	      } catch (DbOperationFailed ex) {
	        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.GET_PROCESS_INSTANCE_LIST_FAILED, ex);
	        dLog.prn(DebugLog.ERR, "getActiveProcessInstancesForProcDef: " + sof);
	        throw sof;
	      }
	    }
	    
	}

	public ProcDefVersionHistoryStruct[] getPlanVersionHistory(String procDefName, String notUsed) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("getPlanVersionHistory()");

        authenticate("getPlanVersionHistory");

        DbServiceImpl dbConn = null;
        ProcDefVersionHistoryStruct[] pdvhsArray = null;

        try {
            dbConn = dbService("getPlanVersionHistory");
            pdvhsArray = dbConn.getProcDefVersionHistory(procDefName);
            // On success the connection is released here, inside the try. On any failure,
            // including a failing release, the catch releases it if it is still set, logs release
            // errors instead of throwing them, and then wraps the original failure.
            LookupService.releaseConnection(dbConn);
            return pdvhsArray;
        }
        catch (Exception ex) {
            try {
                if (dbConn != null) {
                    LookupService.releaseConnection(dbConn);
                    dbConn = null;
                }
            } catch (DbOperationFailed e) {dLog.prn(DebugLog.ERR, "getPlanVersionHistory: " + e);}

            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.GET_VERSION_HISTORY_FAILED, ex);
            dLog.prn(DebugLog.ERR, "getPlanVersionHistory: " + sof);
            throw sof;
        }
    }

	public NameValueStruct[] getOptimizedUDAList() throws RemoteException, ServerOperationFailed {
            NameValueStruct [] nvalStruct;
            DbServiceImpl dbConn = null;
            try
            {
                dbConn = dbService("getOptimizedUDAList");
                nvalStruct = dbConn.getAllUdaNameMapping();
            }
            catch(Exception e)
            {
                throw new ServerOperationFailed(ErrorMessage.GET_DATAITEMS_FAILED, e);
            }
            finally
            {
                // The connection is closed on both the success and failure paths. Any lookup
                // failure is reported as 18317.
                LookupService.releaseConnectionLogErrors(dbConn);
                dbConn = null;
            }
            // The result is returned only after finally has released the connection.
            return nvalStruct;
    }

	public void replaceOptimizedUDA(String newUdaName, String oldUdaName, int type) throws RemoteException, ServerOperationFailed {
            DbServiceImpl dbConn = null;
            try
            {
                    dbConn = dbService("replaceOptimizedUDA");
                    dbConn.replaceOptimizedUDA(newUdaName,oldUdaName,type);
            }
            catch(Exception e)
            {
                    throw new ServerOperationFailed(ErrorMessage.FAILED_TO_REPLACE_WORKLIST_UDA, e);
            }
            finally
            {
                // The connection is closed whether or not the replace succeeded. Failures are
                // reported as 22506.
                LookupService.releaseConnectionLogErrors(dbConn);
                dbConn = null;
            }
    }

	public ObjectIDRange getObjectIDRange(DbObjectTypeEnum objectType, int numberOfIds) throws RemoteException, ServerOperationFailed {
		// Delegates to ObjectIDFactory; addKPI calls it with a null object type.
		return ObjectIDFactory.getIDRange(objectType, numberOfIds);
	}

	public TriggerResult processTriggerEvent(String eventXml) throws RemoteException, ServerOperationFailed {
		// No session check. The trigger handler bean reloads all triggers, runs each active
		// trigger's conditions and actions against the XML, and collects started processes,
		// choices made and per-trigger errors in the result it returns.
		return LookupService.getTriggerHandler().processEventXml(eventXml);
	}

	/**
	 * Posts again the events and timers the server has not handled yet (admin only).
	 */
	public void recoverEvents(String serverName) throws RemoteException, ServerOperationFailed {
		assertAdminUser("recoverEvents");
		// The serverName argument is not read. Every unhandled enactment event and timer instance
		// the database returns is published again.
		DbAccessHelperSR helper = LookupService.getDbAccessHelper();
		HistoryStruct[] events = helper.getAllUnhandledEnactmentEvent();
		Vector v = new Vector();
		// A null array gives an empty vector, which is still published.
		for (int i = 0; events != null && i < events.length; i++)
			v.addElement(events[i]);
		EventPoster.publish(SystemEnvironment.vJmsEnactmentTopic, v);
		TimerInstanceStruct[] timers = helper.getAllUnhandledTimerInstance();
		Vector t = new Vector();
		for (int i = 0; timers != null && i < timers.length; i++)
			t.addElement(timers[i]);
		// Events and timers go to separate topics, enactment events first.
		EventPoster.publish(SystemEnvironment.vJmsTimerTaskTopic, t);
	}

	public boolean checkAccessPermission(ProcessDefinitionStruct pd, String sessionId) throws RemoteException, ServerOperationFailed {
		authenticate("checkAccessPermission");
		// The bean is found by the id inside the struct, and the whole struct is passed along for
		// the check.
		return processDefinition(pd.processDefinitionId).checkAccessPermission(pd, localClientContext);
	}

	/**
	 * Lists are opened with openListCompositeFilter; as in the RMI server, the TWFFilter form is
	 * not supported.
	 */
	public long getProcessDefinitionList(TWFFilter filter, String sessionId) throws RemoteException, ServerOperationFailed {
		// Always fails; the method name travels as parameter 0.
		throw notSupported("getProcessDefinitionList");
	}

	public long getProcessInstanceList(TWFFilter filter, String sessionId) throws RemoteException, ServerOperationFailed {
		throw notSupported("getProcessInstanceList");
	}

	public long getWorkItemList(TWFFilter filter, String sessionId) throws RemoteException, ServerOperationFailed {
		throw notSupported("getWorkItemList");
	}

	private static ServerOperationFailed notSupported(String method) {
		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL);
		sof.setParam(0, method);
		return sof;
	}

	/**
	 * Ends the session of another user (admin only); an unknown client id is ignored.
	 */
	public void forceLogout(long otherClientId, String sessionId) throws RemoteException, ServerOperationFailed {
		assertAdminUser("forceLogout");
		// a session that has just ended is known no more (getClient would fail with 10041)
		if (AUCache.get(otherClientId) == null)
			return;
		try {
			// A null agent from getClient is ignored as well, and a failing logout is wrapped as a
			// logout error.
			UserAgentSR ua = ActiveUsers.getClient(otherClientId);
			if (ua != null)
				ua.logout();
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_LOGOUT_FAILED, ex);
			dLog.prn(DebugLog.ERR, "forceLogout: " + sof);
			throw sof;
		}
	}

	public void unlockProcessInstance(long processInstanceId, String sessionId) throws ServerOperationFailed, RemoteException {
		assertAdminUser("unlockProcessInstance");
		// The sessionId argument itself, not this session's context, is passed to cancel, with
		// true for the definition-edit flag, and nothing is posted.
		processInstance(processInstanceId).cancel(sessionId, true);
	}

	public void unlockProcessDefinition(long processDefinitionId, String sessionId) throws ServerOperationFailed, RemoteException {
		assertAdminUser("unlockProcessDefinition");
		// unlockForEnactment takes no context, and nothing is posted afterwards.
		processDefinition(processDefinitionId).unlockForEnactment();
	}

	public int piGetSeqId(long processId) throws RemoteException, ServerOperationFailed {
		try {
			// No session check. The sequence id comes from a full details read, and any failure,
			// including the lookup, is wrapped.
			return processInstance(processId).getAllDetails(localClientContext).sequenceId;
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_ITERATOR_VALUES, e);
			dLog.prn(DebugLog.ERR, "piGetSeqId: " + sof);
			throw sof;
		}
	}

	public int pdSetTriggerState(TriggerDefinitionStruct trigger, int state) throws RemoteException, ServerOperationFailed {
		authenticate("pdSetTriggerState");
		ProcessDefinitionER pd = processDefinition(trigger.processDefinitionId);
		// The previous state reported by the bean is what this method returns.
		int prevState = pd.setTriggerState(trigger, state, localClientContext);
		// post runs before the notification, so the bean's own events go out first.
		post(pd);
		// the sessions are told that the plan was modified
		ProcessDefinitionStruct pds = pd.getAllDetails(localClientContext);
		EventSet es = new EventSet();
		try {
			// The Modify notification carries the state read back from the definition after the
			// change.
			es.addNotificationEvent(procDefNotificationInfo(NotificationTypeEnum.Modify.value(), pds, pds.state));
		}
		catch (IOException io) {
			// Only the notification's serialization can throw IOException here; it is reported
			// with the delete-published code.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DELETE_PUBLISHED_TEMPLATE_FAILED, io);
			dLog.prn(DebugLog.ERR, "pdSetTriggerState: " + sof);
			throw sof;
		}
		EventPoster.post(es);
		return prevState;
	}

	/**
	 * Checks the graph of a definition: an empty string when it is valid, else one line per problem.
	 */
	public String validateProcessDefinition(ProcessDefinitionStruct pld, String sessionId) throws RemoteException, ServerOperationFailed {
		authenticate("validateProcessDefinition");
		// Runs the static check on the struct alone, passing null for the definition object.
		return TWFProcessDefinitionImpl.validateProcessDefinition(null, pld);
	}

	private void assertValid(ProcessDefinitionStruct pds, String method) throws RemoteException, ServerOperationFailed {
		// Goes through validateProcessDefinition, so the session is checked a second time. Any
		// non-empty text fails the request, with the full text as parameter.
		String errMsg = validateProcessDefinition(pds, null);
		if (errMsg.length() > 0) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.VALIDATE_PLAN_FAILED, errMsg);
			dLog.prn(DebugLog.ERR, method + ": " + sof);
			throw sof;
		}
	}

	/**
	 * Creates a process instance of the definition; returns its id.
	 */
	public long pdCreateProcess(long processDefinitionId, String sessionId) throws RemoteException, ServerOperationFailed {
		authenticate("pdCreateProcess");
		try {
			ProcessDefinitionER pd = processDefinition(processDefinitionId);
			// The stored definition is validated before anything is created, so an invalid plan
			// yields no instance.
			assertValid(pd.getAllDetails(), "pdCreateProcess");
			ProcessInstanceER pi = pd.createProcess(localClientContext);
			post(pd);
			// Both beans are posted: first the definition's events, then the new instance's.
			post(pi);
			return pi.getTWFElementId();
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "pdCreateProcess: " + e);
			// Every failure, including the validation error and lookup errors, is rewrapped with
			// the create-process code and logged.
			throw new ServerOperationFailed(ErrorMessage.CREATE_PROCESS_FAILED, e);
		}
	}

	/**
	 * Creates and starts a process instance of the definition with the given data; returns its id.
	 */
	public long pdStartNewProcessWithData(long processDefinitionId, ProcessInstanceAVLElement[] histAtts, NameValueStruct[] workAtts,
			NameValueStruct[] attachments, String sessionId) throws RemoteException, ServerOperationFailed {
		authenticate("pdStartNewProcessWithData");
		ProcessDefinitionER pd = processDefinition(processDefinitionId);
		// Unlike in pdCreateProcess, a validation failure here propagates unwrapped, and only the
		// definition is posted.
		assertValid(pd.getAllDetails(), "pdStartNewProcessWithData");
		BaseProcessInstanceIntf pi = pd.startNewProcessWithData(histAtts, workAtts, attachments, localClientContext);
		post(pd);
		return pi.getTWFElementId();
	}

	public ProcessInstanceStruct piCommit(long processInstanceId, ProcessEditStruct processEdit, String sessionId)
			throws RemoteException, ServerOperationFailed {
		authenticate("piCommit");
		// Only an edit that carries a new definition struct is validated; a plain instance edit
		// skips the check.
		if (processEdit.procDefStruct != null)
			assertValid(processEdit.procDefStruct, "piCommit");
		ProcessInstanceER pi = processInstance(processInstanceId);
		ProcessInstanceStruct result = pi.commit(processEdit, localClientContext);
		post(pi);
		return result;
	}

	public ProcessInstanceStruct piCommitEditForEnactment(long processInstanceId, String sessionId, ProcessEditStruct pes)
			throws RemoteException, ServerOperationFailed {
		authenticate("piCommitEditForEnactment");
		ProcessInstanceER pi = processInstance(processInstanceId);
		ProcessInstanceStruct result = pi.commitEditForEnactment(localClientContext, pes);
		post(pi);
		return result;
	}

	/**
	 * Gives a work item of another user to a new one (admin only).
	 */
	public void reassign(String sessionId, String currentAssignee, String newAssignee, long procInstId, long activityInstanceId,
			boolean changeOwner) throws RemoteException, ServerOperationFailed {
		assertAdminUser("reassign");
		try {
			ProcessInstanceER pi = processInstance(procInstId);
			// The bean takes its arguments in a different order: context, activity, new assignee,
			// current assignee, then the owner flag.
			pi.reassign(localClientContext, activityInstanceId, newAssignee, currentAssignee, changeOwner);
			post(pi);
		}
		catch (Exception e) {
			// Any failure, including the lookup, becomes the reassign error.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNHANDLED_REASSIGN_EVENT, e);
			dLog.prn(DebugLog.ERR, "reassign: " + sof);
			throw sof;
		}
	}

	public long openListCompositeFilter(FilterEnum filterId, SelectElement[] listFieldFilters, UdaSelectElement[] udaFilters, OrderByElement[] listFieldSortOrder, UdaOrderByElement[] udaSortOrder, String notUsed) throws RemoteException, ServerOperationFailed 
	{
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT, "openListCompositeFilter()");
		ElementIteratorSB.useDbService();	
		authenticate("openListCompositeFilter");

		// keep tracks of which order by query should be used for uda
		Hashtable orderSequences = new Hashtable();
		// The orderSequences table above is filled by getUdaOrderBys and read by getDBIterator.
		// This helper builds both the UDA selects and the final iterator.
		UdaFilterUtil udaFilterUtil = new UdaFilterUtil();
		StringBuffer sb;
		// filter drives only the criteria switch below. The projection switch and the
		// archived-list checks use filterId.value(), so the admin remap changes the criteria but
		// not the columns.
		int filter = filterId.value();
		
		// admin users get the admin role variants of the process definition filters
		if (adminUser && (filterId.value() == 8)) {
			// Trace for an admin: filter 8 becomes 19, which has no case in the criteria switch,
			// so no state or owner criterion is added. Filter 9 becomes 20 and keeps only the
			// owner criterion. Both keep the process-definition columns, because the projection
			// switch still sees 8 or 9.
			filter = 19;
		}
		if (adminUser && (filterId.value() == 9)) {
			filter = 20;
		}
		
		int [] projectList=null;
		OrderByElement[] orderByList=null;
		SelectElement[] selectList=null;
		TWFFilter twfFilter = new TWFFilter();
		TWFElementIterator itera;
		TWFElementTypeEnum elementType = null;
		String dbObjects = "";
		Vector selectElementVector = new Vector();
		int selectElementIndex = 0;
		SelectElement selectElem = null;
		int i, k;
		// The name is spliced as literal SQL text into several criteria below, which is why it
		// goes through checkForIsolatedQuote first.
		String quotedUserName = new StringBuffer("'").append(userName).append("'").toString();
		//check whether there is single ' which is not in pairs in the quotedUserName
		quotedUserName = DbUtilities.checkForIsolatedQuote(quotedUserName);
		// add filter enum related list fields
		switch (filter) {
			// The value string itself carries extra OR clauses, so one SelectElement expresses a
			// state test with alternatives; see processInstanceStateIn.
			case 1:
				//filters all running or in error process instances
				selectElementVector.addElement(processInstanceStateIn(ProcessInstanceStatesEnum.PisRunning,
						new ProcessInstanceStatesEnum[] {ProcessInstanceStatesEnum.PisError}));
				break;
			case 2:
				//filters all closed or suspended or in error or in aborted process instances
				selectElementVector.addElement(processInstanceStateIn(ProcessInstanceStatesEnum.PisClosed, new ProcessInstanceStatesEnum[] {
						ProcessInstanceStatesEnum.PisSuspend, ProcessInstanceStatesEnum.PisError, ProcessInstanceStatesEnum.PisAborted}));
				break;
			// initiatorOrOwner likewise places an OR inside the value of an initiator comparison.
			case 3:
				// filters case that user is either initiator or owner of process
				selectElementVector.addElement(initiatorOrOwner(quotedUserName));
				break;
			case 4:
				// filters case that user is either initiator or owner of process
				selectElementVector.addElement(initiatorOrOwner(quotedUserName));
				// filter process instances that are running or in error
				selectElementVector.addElement(processInstanceStateIn(ProcessInstanceStatesEnum.PisRunning,
						new ProcessInstanceStatesEnum[] {ProcessInstanceStatesEnum.PisError}));
				break;
			case 5:
				selectElementVector.addElement(initiatorOrOwner(quotedUserName));
				selectElementVector.addElement(processInstanceStateIn(ProcessInstanceStatesEnum.PisClosed, new ProcessInstanceStatesEnum[] {
						ProcessInstanceStatesEnum.PisSuspend, ProcessInstanceStatesEnum.PisError, ProcessInstanceStatesEnum.PisAborted}));
				break;
			case 6:
	            //filters all work items that are not voted
    	    	selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "!=",
	                                           Integer.toString(WorkItemStatesEnum.Voted.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case 7:
	            //filters all unvoted workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "!=",
                                           Integer.toString(WorkItemStatesEnum.Voted.value()));
				selectElementVector.addElement(selectElem);
	            break;
			// Trace of the value built here: the published state number, then OR ( ( state = the
			// draft number ) AND ( lower(owner) = the lowercased quoted name ) ), all on one state
			// element. Lowering both sides makes the owner match ignore case.
			case 8:
	            //filters for all published processes or draft processes owned by current user
            	String stateFieldName = ListFieldsEnum.LfProcessDefinitionState.toString();
            	String ownerFieldName = ListFieldsEnum.LfProcessDefinitionOwner.toString();

            	sb = new StringBuffer();
    			sb.append(" OR ");
    			sb.append(" ( ");
    			sb.append(" ( ");
				sb.append(stateFieldName);
				sb.append("=");
				sb.append(Integer.toString(ProcessDefinitionStatesEnum.Draft.value()));
				sb.append(" ) ");
    			sb.append(" AND ");
    			sb.append(" ( ");
				sb.append(new StringBuffer("lower(").append(ownerFieldName).append(")").toString());
				sb.append("=");
				sb.append(quotedUserName.toLowerCase());
				sb.append(" ) ");
				sb.append(" ) ");
				
	            SelectElement selectElem1= new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "=",
				Integer.toString(ProcessDefinitionStatesEnum.Published.value())+sb.toString());
	            
				selectElementVector.addElement(selectElem1);
	            break;
			// Four separate elements: owner equal to the user, and state not private, not
			// obsoleted and not deleted.
			case 9:
	            //filters for all findable processes created by current user
                SelectElement selectElem5 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionOwner.value(), "=", quotedUserName);
                selectElementVector.addElement(selectElem5);

                SelectElement selectElem6 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
                        				   Integer.toString(ProcessDefinitionStatesEnum.Private.value()));
                selectElementVector.addElement(selectElem6);

                SelectElement selectElem7 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
                        				   Integer.toString(ProcessDefinitionStatesEnum.Obsoleted.value()));
                selectElementVector.addElement(selectElem7);

      			SelectElement selectElem8 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
                        				   Integer.toString(ProcessDefinitionStatesEnum.Deleted.value()));
                selectElementVector.addElement(selectElem8);
	            break;
			case 10:
	            //filters all accepted workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Accepted.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case 11:
	            //filters all activated workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
	    		selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Active.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case 12:
	            //filters all declined workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
	    		selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Declined.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case 14:
	            //filters all inactive workitems
	    		selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Inactive.value()));
				selectElementVector.addElement(selectElem);
	            break;
			// Archived definitions know only two columns, so the caller's field ids are rewritten
			// in place inside its own arrays: 0 stays 0 and 2 becomes 1. Any other id fails with
			// INVALID_FILTER naming that field. Because the arrays are changed, a second call with
			// the same arrays would see 1 and reject it.
			case 15:
			{
				//only list fields 0 and 2 are allowed; map them to archived process definition fields
				if (listFieldFilters != null && listFieldFilters.length > 0) {
					for (i = 0; i < listFieldFilters.length; i++) {
						if (listFieldFilters[i].fieldId == 0)
						{
							listFieldFilters[i].fieldId = 0;
						}
						else if (listFieldFilters[i].fieldId == 2)
						{
							listFieldFilters[i].fieldId = 1;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_FILTER);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldFilters[i].fieldId).toString());
							sof.setParam(1, FilterEnum.from_int(i).toString());
							dLog.prn(DebugLog.ERR, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
				if (listFieldSortOrder != null && listFieldSortOrder.length > 0) {
					for (i = 0; i < listFieldSortOrder.length; i++)
					{
						if (listFieldSortOrder[i].fieldId == 0)
						{
							listFieldSortOrder[i].fieldId = 0;
						}
						else if (listFieldSortOrder[i].fieldId == 2)
						{
							listFieldSortOrder[i].fieldId = 1;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_FILTER);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldSortOrder[i].fieldId).toString());
							sof.setParam(1, FilterEnum.from_int(i).toString());
							dLog.prn(DebugLog.ERR, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
			}
			break;

			// Five list field ids are renumbered in place to archived-instance columns: 5 to 0, 11
			// to 1, 0 to 2, 9 to 3 and 10 to 4. The else-if chain touches each element once per
			// call, so an element turned from 5 into 0 is not turned again into 2 in the same
			// pass; a second call with the same arrays would do that.
			case 16:
			{
				//only list fields 5, 11, 0, 9 and 10 are allowed; map them to archived process instance fields
				if (listFieldFilters != null && listFieldFilters.length > 0) {
					for (i = 0; i < listFieldFilters.length; i++) {
						if (listFieldFilters[i].fieldId == 5)
						{
							listFieldFilters[i].fieldId = 0;
						}
						else if (listFieldFilters[i].fieldId == 11)
						{
							listFieldFilters[i].fieldId = 1;
						}
						else if (listFieldFilters[i].fieldId == 0)
						{
							listFieldFilters[i].fieldId = 2;
						}
						else if (listFieldFilters[i].fieldId == 9)
						{
							listFieldFilters[i].fieldId = 3;
						}
						else if (listFieldFilters[i].fieldId == 10)
						{
							listFieldFilters[i].fieldId = 4;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_FILTER);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldFilters[i].fieldId).toString());
							dLog.prn(DebugLog.ERR, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
				if (listFieldSortOrder != null && listFieldSortOrder.length > 0) {
					for (i = 0; i < listFieldSortOrder.length; i++)
					{
						if (listFieldSortOrder[i].fieldId == 5)
						{
							listFieldSortOrder[i].fieldId = 0;
						}
						else if (listFieldSortOrder[i].fieldId == 11)
						{
							listFieldSortOrder[i].fieldId = 1;
						}
						else if (listFieldSortOrder[i].fieldId == 0)
						{
							listFieldSortOrder[i].fieldId = 2;
						}
						else if (listFieldSortOrder[i].fieldId == 9)
						{
							listFieldSortOrder[i].fieldId = 3;
						}
						else if (listFieldSortOrder[i].fieldId == 10)
						{
							listFieldSortOrder[i].fieldId = 4;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_FILTER);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldSortOrder[i].fieldId).toString());
							sof.setParam(1, FilterEnum.from_int(i).toString());
							dLog.prn(DebugLog.ERR, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
			}
			break;

			case 17:
            	//filters for processes of current user that are neither draft nor published
                selectElem = new SelectElement(ListFieldsEnum.LfProcessDefinitionOwner.value(), "=", quotedUserName);
                selectElementVector.addElement(selectElem);

                selectElem = new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
						Integer.toString(ProcessDefinitionStatesEnum.Draft.value()));
                selectElementVector.addElement(selectElem);

				selectElem = new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
						Integer.toString(ProcessDefinitionStatesEnum.Published.value()));
				selectElementVector.addElement(selectElem);
	            break;

			// Reached directly, or through the admin remap of filter 9; only the owner criterion
			// is added.
			case 20:
				//filters for all processes owned by current user
				SelectElement selectElem_1 = new SelectElement(ListFieldsEnum.LfProcessDefinitionOwner.value(), "=", quotedUserName);
				selectElementVector.addElement(selectElem_1);
				break;

			case 21:
	            //filters all process instances incurring errors no matter who participated
    	    	selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=",
	                                           Integer.toString(ProcessInstanceStatesEnum.PisError.value()));
				selectElementVector.addElement(selectElem);
	            break;

			// Filters without a case here, such as 0, 13, 19 and 22, add no criteria of their own.
			default:
				break;
		}

		// Set when the first sort key needs grouping, for either a list-field sort or a UDA sort,
		// and handed to the iterator builder.
		boolean useGroupsWithBatching = false;
		// add the caller's list field filters
		if (listFieldFilters != null && listFieldFilters.length > 0) {
			// The caller's filters follow the filter-enum criteria; for filters 15 and 16 these
			// are the renumbered elements.
			for (i = 0; i < listFieldFilters.length; i++) {
				selectElementVector.addElement(listFieldFilters[i]);
			}
		}

		int udaTypeValueColumn = -1;
		String udaDBObjects = "";
		Vector udaDBSelects = new Vector();
		// UDA filters first try the optimized path: if the database has a UDA name mapping,
		// getOptmizedUdaDBSelects builds selects against ProcessDataSet. No mapping, a false
		// result, or any exception (only logged as a warning) leaves success false and triggers
		// the fallback.
		if (udaFilters != null && udaFilters.length > 0) {
			boolean success = false;
			DbServiceImpl dbConn = null;
			try {
				dbConn = dbService("openListCompositeFilter");
				NameValueStruct[] udaColMapping = dbConn.getAllUdaNameMapping();
				if (udaColMapping != null && udaColMapping.length > 0) {
					udaDBObjects = "ProcessDataSet";
					success = udaFilterUtil.getOptmizedUdaDBSelects(filterId, udaDBObjects, udaFilters, udaDBSelects, udaColMapping);
				}
			} catch (Exception e) {
				dLog.prn(DebugLog.WRN, "Unable to construct the optimized UDA filtering query due to : " + e.getMessage());
			} finally {
				// The mapping connection is released before the fallback, which needs no database
				// access.
				LookupService.releaseConnectionLogErrors(dbConn);
				dbConn = null;
			}
			// fall back to one UdaValues alias per UDA filter
			if (!success) {
				// Worked example with three UDA filters: udaDBObjects becomes "UdaValues
				// UdaValues0,UdaValues UdaValues1,UdaValues UdaValues2", one aliased table per
				// filter, and each filter's selects are added against its own alias.
				for (i = 0; i < udaFilters.length; i++) {
					String udaDBObject = "UdaValues" + i;
					if (i == 0) {
						udaDBObjects = "UdaValues " + udaDBObject;
					} else {
						udaDBObjects = udaDBObjects + "," + "UdaValues " + udaDBObject;
					}
					udaDBSelects = udaFilterUtil.getUdaDBSelects(filterId, udaDBObject, udaFilters[i], udaDBSelects);
				}
			}
		}

		boolean udaSort = false;
		// Filters 15 and 16 are left out, because their sort ids were renumbered above and their
		// order is fixed below.
		if (listFieldSortOrder != null && listFieldSortOrder.length > 0
				&& filterId.value() != 15 && filterId.value() != 16) {
			// The caller's sort order is used as given, whether or not grouping is needed.
			orderByList = listFieldSortOrder;
			int first = -1;
			// The first sort key is the element whose sequence is 0, wherever it sits in the
			// array. If there is none, no grouping criteria are added.
			for (k = 0; k < orderByList.length; k++) {
				if (orderByList[k].getSequence() == 0) {
					first = k;
					break;
				}
			}
			// a first sort key other than an ascending primary key is batched in groups by its value
			if (first >= 0 && (!ListFieldsEnum.isPrimaryKey(listFieldSortOrder[first].fieldId)
					|| ListFieldsEnum.isPrimaryKey(listFieldSortOrder[first].fieldId)
					&& !listFieldSortOrder[first].ascending)) {
				// Two bounds on the first key, both with the text temporaryValue as value:
				// ascending order adds >= then <=, and descending order adds <= then >=.
				selectElementVector.addElement(new SelectElement(listFieldSortOrder[first].fieldId,
						listFieldSortOrder[first].ascending ? ">=" : "<=", "temporaryValue"));
				selectElementVector.addElement(new SelectElement(listFieldSortOrder[first].fieldId,
						listFieldSortOrder[first].ascending ? "<=" : ">=", "temporaryValue"));
				useGroupsWithBatching = true;
			}
		}

		OrderByStruct[] dbOrderByUda = null;
		// A UDA sort sets udaSort and builds order-bys. getUdaOrderBys may append tables to the
		// buffer, so udaDBObjects is read back from it afterwards.
		if (udaSortOrder != null && udaSortOrder.length > 0) {
			udaSort = true;
			StringBuffer udaDBObjectBuf = new StringBuffer();
			if (udaDBObjects != null && !udaDBObjects.trim().equals("")) {
				udaDBObjectBuf.append(udaDBObjects);
			}
			dbOrderByUda = udaFilterUtil.getUdaOrderBys(filterId, udaDBObjectBuf, udaSortOrder, orderSequences, udaDBSelects);
			udaDBObjects = udaDBObjectBuf.toString();
			// A UDA sort element with sequence 0 is the first key, so grouping is turned on.
			for (k = 0; k < udaSortOrder.length; k++) {
				if (udaSortOrder[k].getSequence() == 0) {
					useGroupsWithBatching = true;
					break;
				}
			}
		}

		int projectListCount = 0;
		// Columns, view and default order are chosen by the caller's filter id. Filters 13, 22 and
		// any other without a case leave projectList and elementType null.
		switch (filterId.value()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 21:
				elementType = TWFElementTypeEnum.ListFieldsEnum;
				projectListCount = 13;
				i=0;
				projectList = new int[projectListCount];
				projectList[i++] = ListFieldsEnum.LfProcessInstanceId.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceInitiator.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceState.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstancePriority.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceCreatedTime.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceParentId.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceClosedTime.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceTitle.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceDescription.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionIdentifier.value();
				projectList[i++] = ListFieldsEnum.LfUdaStringValue.value();
				dbObjects = "ProcessInstanceListView";
				// define a default sort order if none is given
				if ((listFieldSortOrder == null || listFieldSortOrder.length == 0)
						&& (udaSortOrder == null || udaSortOrder.length == 0)) {
					 // Applies only when neither a list-field sort nor a UDA sort was given. With
					 // only a UDA sort, orderByList stays null and the ordering comes from the UDA
					 // side.
					 orderByList = new OrderByElement[1];
					 orderByList[0] = new OrderByElement(5, true);
				}
				break;
			// Work-item filters read thirteen columns from WorkItemListView.
			case 6:
			case 7:
			case 10:
			case 11:
			case 12:
			case 14:
				elementType = TWFElementTypeEnum.ListFieldsEnum;
				projectListCount = 13;
				i=0;
				projectList = new int[projectListCount];
				projectList[i++] = ListFieldsEnum.LfWorkItemId.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemActivityInstanceId.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemResponsible.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemState.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemLabel.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemCreatedTime.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemPriority.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceId.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceTitle.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionIdentifier.value();
				projectList[i++] = ListFieldsEnum.LfUdaStringValue.value();
				dbObjects = "WorkItemListView";

				// define a default sort order if none is given
				if ((listFieldSortOrder == null || listFieldSortOrder.length == 0)
						&& (udaSortOrder == null || udaSortOrder.length == 0)) {
	            	orderByList = new OrderByElement[1];
					orderByList[0] = new OrderByElement(14, true);
				}
				break;
			// Covers 8 and 9, and also 17, 19 and 20 when sent directly: six definition columns
			// from ProcessDefinitionListView.
			case 8:
			case 9:
			case 17:
			case 19:
			case 20:
				projectListCount = 6;
				i = 0;
				projectList = new int[projectListCount];
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionId.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionOwner.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionState.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionMajorVersion.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionMinorVersion.value();
				elementType = TWFElementTypeEnum.ListFieldsEnum;
				dbObjects = "ProcessDefinitionListView";
				// define a default sort order if none is given
				if ((listFieldSortOrder == null || listFieldSortOrder.length == 0)
						&& (udaSortOrder == null || udaSortOrder.length == 0)){
                  orderByList = new OrderByElement[1];
				  orderByList[0] = new OrderByElement(0, true);
				}
				break;

			// Archived lists always sort by archived id, ascending. The caller's sort order,
			// checked and renumbered above, does not reach the iterator.
			case 15:
				projectListCount = 2;
				i = 0;
				projectList = new int[projectListCount];
				projectList[i++] = ArchivedProcessDefinitionFieldsEnum.ApdfId.value();
				projectList[i++] = ArchivedProcessDefinitionFieldsEnum.ApdfLabel.value();
				elementType = TWFElementTypeEnum.ArchivedProcessDefinitionElement;
				dbObjects = "ArchivedProcessDefinition";

				orderByList = new OrderByElement[1];
				orderByList[0] = new OrderByElement(ArchivedProcessDefinitionFieldsEnum.ApdfId.value(), true);
				break;
			case 16:
				projectListCount = 5;
				i = 0;
				projectList = new int[projectListCount];
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.ApifId.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.ApifLabel.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.ProcessDefinitionId.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.TimeCreated.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.TimeCompleted.value();
				elementType = TWFElementTypeEnum.ArchivedProcessInstanceElement;
				dbObjects = "ArchivedProcessInstance";

				orderByList = new OrderByElement[1];
				orderByList[0] = new OrderByElement(ArchivedProcessInstanceFieldsEnum.ApifId.value(), true);
				break;

			default:
				break;
		}

		// Copied in insertion order: filter-enum criteria, then the caller's filters, then the
		// grouping bounds.
		selectList = new SelectElement[selectElementVector.size()];
		// compose filter list
		for (i = 0; i < selectElementVector.size(); i ++) {
			selectList[i] = (SelectElement)selectElementVector.elementAt(i);
		}

		// Checked only after all the work above. Filters 13 and 22 are served by
		// getCompletedWorkItems with just the caller's list filters and sort, so UDA filters and
		// UDA sorts do not apply to them.
		if (filterId.value() == 22 || filterId.value() == 13) {
			// these filters are listed by getCompletedWorkItems
			return getCompletedWorkItems(filterId, listFieldFilters, listFieldSortOrder);
		}

		twfFilter.select = selectList;
		twfFilter.project = projectList;
		twfFilter.orderBy = orderByList;

		// getDBIterator combines the filter, the UDA tables and selects, and the grouping flag
		// into one iterator. Its object id is both the table key and the returned list id.
		itera = udaFilterUtil.getDBIterator(filterId, dbObjects, twfFilter, elementType, useGroupsWithBatching, udaDBObjects, udaDBSelects, orderSequences);

		//create iterator, and return tracking handle for it
    	iteratorTable.put(new Long(itera.getObjectId()), itera);
		return itera.getObjectId();

	}

	/**
	 * The list filter of the process instances the (quoted) user initiated or owns.
	 */
	private static SelectElement initiatorOrOwner(String quotedUserName) {
		// Trace for user1: the value is 'user1' OR ( <owner column>='user1' ), and the element
		// compares the initiator column, so the rendered test reads initiator = 'user1' OR ( owner
		// = 'user1' ). The column text comes from ListFieldsEnum's toString.
		StringBuffer sb = new StringBuffer();
		sb.append(quotedUserName);
		sb.append(" OR ");
		sb.append(" ( ");
		sb.append(ListFieldsEnum.LfProcessInstanceOwner.toString());
		sb.append("=");
		sb.append(quotedUserName);
		sb.append(" ) ");
		return new SelectElement(ListFieldsEnum.LfProcessInstanceInitiator.value(), "=", sb.toString());
	}

	/**
	 * The list filter of the process instances in the first state or one of the others.
	 */
	private static SelectElement processInstanceStateIn(ProcessInstanceStatesEnum first, ProcessInstanceStatesEnum[] others) {
		// Trace for first = running and others = {error}: the value is the running number followed
		// by OR ( state = the error number ). Each further state adds one more OR clause, and an
		// empty others array leaves a plain equality.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < others.length; i++) {
			sb.append(" OR ");
			sb.append(" ( ");
			sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
			sb.append("=");
			sb.append(Integer.toString(others[i].value()));
			sb.append(" ) ");
		}
		return new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=", Integer.toString(first.value()) + sb.toString());
	}

	protected long getCompletedWorkItems(FilterEnum filterId, SelectElement[] listFieldFilters,
										OrderByElement[] listFieldSortOrder)
	throws RemoteException, ServerOperationFailed {
		// Builds a query over the history table, joined with activity instance, activity
		// definition and process instance, for make-choice events produced by processes on plain
		// or voting activity nodes, and opens a transport iterator over it.
		Vector dbSelectVector = new Vector();
		String dbObjects = "";
		TWFFilter twfFilter = new TWFFilter();

		// Don't need to join with ProcessInstanceOwner unless necessary
		boolean ownerCriteria = false;
		// Field 31 is treated as an owner criterion; the owner table is joined only when at least
		// one such filter is present.
		if ((listFieldFilters != null) && (listFieldFilters.length > 0)) {
			for (int i=0;i<listFieldFilters.length;i++) {
				if (listFieldFilters[i].fieldId == 31) {
					ownerCriteria = true;
				}
			}
		}

		// Add each table required to query
		if (ownerCriteria) {
			dbObjects = "History, ActivityInstance, ActivityDefinition, ProcessInstance, ProcessInstanceOwner";
		} else {
			dbObjects = "History, ActivityInstance, ActivityDefinition, ProcessInstance";
		}

		// Add Join's linking the tables
		dbSelectVector.addElement(new CriteriaStruct("History.producerType", "=", Integer.valueOf(DbObjectTypeEnum.ProcessType.value()).toString()));
		// A CriteriaStruct whose value is a column name acts as a join condition.
		dbSelectVector.addElement(new CriteriaStruct("History.eventCode", "=", Integer.valueOf(HistoryEventCodeEnum.MakeChoice.value()).toString()));
		dbSelectVector.addElement(new CriteriaStruct("History.consumerId", "=", "ActivityInstance.activityInstanceId" ));
		dbSelectVector.addElement(new CriteriaStruct("ActivityInstance.activityDefinitionId", "=", "ActivityDefinition.activityDefinitionId" ));
		String leftBrace = "(";
		String rightBrace = ")";
		// The parentheses are split across one criterion: leftBrace prefixes the field and
		// rightBrace ends the value, so it renders as (ActivityDefinition.activityTypeId =
		// activity node OR ActivityDefinition.activityTypeId = voting node).
		StringBuffer sb = new StringBuffer();
		sb.append(Integer.toString(ActivityTypeEnum.ActivityNode.value()));
		sb.append(" OR ");
		sb.append("ActivityDefinition.activityTypeId");
		sb.append("=");
		sb.append(Integer.toString(ActivityTypeEnum.VotingActivityNode.value()));
		sb.append(rightBrace);
        dbSelectVector.addElement(new CriteriaStruct(leftBrace+"ActivityDefinition.activityTypeId","=",sb.toString()));

        dbSelectVector.addElement(new CriteriaStruct("ActivityInstance.processInstanceId", "=", "ProcessInstance.processInstanceId" ));

	//	quote the user name for use in the query
		String quotedUserName = "'" + userName + "'";
		// Quoted and checked the same way as in openListCompositeFilter.
		quotedUserName = DbUtilities.checkForIsolatedQuote(quotedUserName);

        // restrict to work items this user was responsible for
        	if (filterId.value() == 13) {
        		// Filter 13 limits the list to this user's history entries; filter 22 lists them
        		// for every user.
        		dbSelectVector.addElement(new CriteriaStruct("History.responsible", "=",  quotedUserName));
        	}

		// Handle list field criteria
		if ((listFieldFilters != null) && (listFieldFilters.length > 0)) {
			for (int i=0;i<listFieldFilters.length;i++) {

				// The join and the owner test are added once per field-31 filter, with the
				// caller's operator and value as given.
				if (listFieldFilters[i].fieldId == 31) {

					// Add the link to the ProcessInstanceOwner table
					dbSelectVector.addElement(new CriteriaStruct("ProcessInstance.processInstanceId", "=", "ProcessInstanceOwner.processInstanceId"));

					// Add the owner criteria
					dbSelectVector.addElement(new CriteriaStruct("ProcessInstanceOwner.owner", listFieldFilters[i].operation, listFieldFilters[i].value));
				}

				// "[value]" <-- need brackets removed from value
				if (listFieldFilters[i].fieldId == 6) {
					// Example: the value "[3]" becomes "3" by dropping its first and last
					// characters; a value shorter than two characters makes substring throw. Other
					// field ids are ignored here.
					dbSelectVector.addElement(new CriteriaStruct("ProcessInstance.state", listFieldFilters[i].operation, listFieldFilters[i].value.substring(1, listFieldFilters[i].value.length()-1)));
				}
			}
		}

		String[] dbProject = new String[10];
		dbProject[0] = "History.historyId";
		dbProject[1] = "History.eventType";
		dbProject[2] = "ActivityInstance.processInstanceId";
		dbProject[3] = "ActivityInstance.activityInstanceId";
		dbProject[4] = "ActivityDefinition.label";
		dbProject[5] = "History.responsible";
		dbProject[6] = "History.createdTime";
        dbProject[7] = "ProcessInstance.priority";
        dbProject[8] = "ProcessInstance.label";
        dbProject[9] = "ProcessInstance.title";

        // define holding variables for sort order
        boolean useGroupsWithBatching = false;
        String firstField = "";
        boolean firstAscendingOrder = true;

        // Populate dbOrderBy variable; without a sort order the history id is used
		OrderByStruct[] dbOrderBy;
		if ((listFieldSortOrder != null) && (listFieldSortOrder.length > 0)) {
			// Any list-field sort turns grouping on, unlike openListCompositeFilter, which decides
			// by the kind of the first key.
			useGroupsWithBatching = true;
			dbOrderBy = new OrderByStruct[listFieldSortOrder.length];
			for (int i=0;i<listFieldSortOrder.length;i++) {
				String thisField = "";
				// An unmapped field id gives an empty column name for that order-by entry.
				switch (listFieldSortOrder[i].fieldId) {
					case 5:
						thisField = "ActivityInstance.processInstanceId";
						break;
					case 6:
						thisField = "ProcessInstance.state";
						break;
					case 7:
						thisField = "ProcessInstance.initiator";
						break;
					case 8:
						thisField = "ProcessInstance.priority";
						break;
					case 9:
						thisField = "ProcessInstance.createdTime";
						break;
					case 11:
						thisField = "ProcessInstance.label";
						break;
					case 12:
						thisField = "ProcessInstance.title";
						break;
					case 15:
						thisField = "History.responsible";
						break;
					case 19:
						thisField = "ActivityDefinition.label";
						break;
					case 20:
						thisField = "ActivityInstance.activityInstanceId";
						break;
					default:
						break;
				}
				dbOrderBy[i] = new OrderByStruct(thisField, listFieldSortOrder[i].ascending);

				// remember the first sort field
				if (i == 0) {
					// Here the first key is simply index 0 of the array, not the element with
					// sequence 0.
					firstField = thisField;
					firstAscendingOrder = listFieldSortOrder[i].ascending;
				}
			}
			// Bound the first sort field; "temporaryValue" is a placeholder value
			dbSelectVector.addElement(new CriteriaStruct(firstField, firstAscendingOrder ? ">=" : "<=", "temporaryValue"));
			dbSelectVector.addElement(new CriteriaStruct(firstField, firstAscendingOrder ? "<=" : ">=", "temporaryValue"));
		} else { // no sort order defined - use history table.
			// Without a sort order the list is ordered by history id, ascending, and is not
			// grouped.
			dbOrderBy = new OrderByStruct[1];
			dbOrderBy[0] = new OrderByStruct("History.historyId", true);
			useGroupsWithBatching = false;
		}

		// Add criteria for select class
		CriteriaStruct[] dbSelect = new CriteriaStruct[dbSelectVector.size()];

		for (int i=0;i<dbSelectVector.size();i++) {
			dbSelect[i] = (CriteriaStruct) dbSelectVector.elementAt(i);
		}

		// Execute a generic query using the transport Factory
		TWFElementIterator iter = TransportFactory.createElementIterator(dbObjects, dbSelect, dbProject, dbOrderBy, twfFilter);
        iter.useGroups(useGroupsWithBatching);

        // Set unique identifier to be used as key object in hashtable
   		iteratorTable.put(new Long(iter.getObjectId()), iter);

    // return iterator id
        return iter.getObjectId();
	}

	/**
	 * Stores a new plan as a draft of the next major version of its name; returns its id.
	 */
	public long createProcessDefinition(ProcessDefinitionStruct procDefStruct, String context) throws RemoteException, ServerOperationFailed {
		authenticate("createProcessDefinition");
		boolean bExists = false;
		boolean templatePublishers = false;
		DbServiceImpl dbConn = null;
		try {
			// With the security switch on, only members of the template publishers group may
			// create a plan. A missing group fails with the unresolved-publisher code, and a
			// non-member with the unauthorized code.
			if (SystemEnvironment.vSecuritySwitch) {
				String[] pubList = dirServiceSR.getUserList(SystemEnvironment.vTemplatePublishers);
				if (pubList == null)
					throw new ServerOperationFailed(ErrorMessage.UNRESOLVED_TWFTEMPLATEPUBLISHER, SystemEnvironment.vTemplatePublishers);
				int i;
				for (i = 0; i < pubList.length; i++)
					if (userName.equalsIgnoreCase(pubList[i]))
						break;
				if (i >= pubList.length) {
					// Marks the non-member case so the catch below reports the unauthorized code
					// rather than the generic create failure.
					templatePublishers = true;
					throw new ServerOperationFailed(ErrorMessage.UNAUTHORIZED_TWFTEMPLATEPUBLISHER, userName);
				}
			}
			dbConn = dbService("createProcessDefinition");
			// The major version is read with a lock inside this transaction, and -1 means no
			// definition of this name exists yet.
			dbConn.beginTransaction();
			if (dbConn.getPDMajorVersionWithLock(procDefStruct.label) != -1)
				bExists = true;
			ProcessDefinitionVersionStruct procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefStruct.label);
			procDefVerStruct.label = procDefStruct.label;
			procDefStruct.creationTime = new Date().getTime();
			procDefStruct.minorVersion = 0;
			// Worked example: a latest major version of 3 gives 4.0; 0 or a negative value gives
			// 1.0.
			procDefStruct.majorVersion = procDefVerStruct.latestMajorVersion > 0 ? procDefVerStruct.latestMajorVersion + 1 : 1;
			// A null or empty owner falls back to the creating user.
			String owner = procDefStruct.owner != null && procDefStruct.owner.length() > 0 ? procDefStruct.owner : userName;
			ProcessDefinitionER procDef = LookupService.createProcessDefinition(procDefStruct, ProcessDefinitionStatesEnum.Draft.value(),
					owner, localClientContext);
			// A version row is written here only for a new name; for an existing name this method
			// itself writes none.
			if (!bExists) {
				ProcessDefinitionVersionStruct tmpVersion = new ProcessDefinitionVersionStruct();
				tmpVersion.label = procDefStruct.label;
				tmpVersion.publishedProcessDefinitionId = -1;
				tmpVersion.latestMajorVersion = procDefStruct.majorVersion;
				tmpVersion.latestMinorVersion = procDefStruct.minorVersion;
				tmpVersion.latestProcessDefinitionId = procDef.getTWFElementId();
				dbConn.createProcessDefinitionVersion(tmpVersion, procDefStruct.label);
			}
			// Committed before the post and the Create notification, so the notification describes
			// stored data.
			dbConn.commitTransaction();
			post(procDef);
			// open plan lists show the new plan
			ProcessDefinitionStruct pds = procDef.getAllDetails(localClientContext);
			EventSet es = new EventSet();
			es.addNotificationEvent(procDefNotificationInfo(NotificationTypeEnum.Create.value(), pds, pds.state));
			EventPoster.post(es);
			return procDef.getTWFElementId();
		}
		catch (Exception e) {
			try {
				if (dbConn != null)
					dbConn.rollbackTransaction();
			}
			catch (DbOperationFailed ex) {
				dLog.prn(DebugLog.ERR, "createProcessDefinition: " + ex);
			}
			dLog.prn(DebugLog.ERR, "createProcessDefinition: " + e);
			// The unauthorized code is used only when the non-member flag was set. Every other
			// failure, including a missing publishers group, gets the create-template code.
			throw new ServerOperationFailed(templatePublishers ? ErrorMessage.UNAUTHORIZED_TWFTEMPLATEPUBLISHER : ErrorMessage.CREATE_TEMPLATE_FAILED, e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
	}

	/**
	 * The process instance for the user: the one the user opened, or found by its id.
	 */
	protected ProcessInstanceER processInstance(long piId) throws ServerOperationFailed {
		// Entries stay until closeProcessInstance, a delete, markProcessAsError or cleanUp removes
		// them, so later calls reuse the same bean.
		ProcessInstanceER pi = (ProcessInstanceER) piTable.get(Long.valueOf(piId));
		if (pi == null) {
			pi = LookupService.getProcessInstance(piId, localClientContext);
			piTable.put(Long.valueOf(piId), pi);
		}
		return pi;
	}

	/**
	 * The process definition for the user: the one the user opened, or found by its id.
	 */
	protected ProcessDefinitionER processDefinition(long pdId) throws ServerOperationFailed {
		// Filled on first use; setProcDefState, deleteProcessDefinition and cleanUp remove
		// entries.
		ProcessDefinitionER pd = (ProcessDefinitionER) pdTable.get(Long.valueOf(pdId));
		if (pd == null) {
			pd = LookupService.getProcessDefinition(pdId, localClientContext);
			pdTable.put(Long.valueOf(pdId), pd);
		}
		return pd;
	}

	/**
	 * Sends on the events, notifications and timers the process instance produced.
	 */
	protected static void post(ProcessInstanceER pi) throws ServerOperationFailed {
		EventSet es = new EventSet();
		// An instance's output goes into one EventSet in a fixed order (enactments, notifications,
		// timers, sequence-id events, then VM events), and the whole set is posted at once.
		add(es, pi.getEnactmentsToPost(), pi.getNotificationsToPost(), pi.getTimerInstanceToPost(), pi.getSQNotificationsToPost());
		Vector vms = pi.getVmsToPost();
		for (int i = 0; vms != null && i < vms.size(); i++)
			es.addVmEvent((VMEvent) vms.elementAt(i));
		EventPoster.post(es);
	}

	/**
	 * Sends on the events, notifications and timers the process definition produced.
	 */
	public static void post(ProcessDefinitionER pd) throws ServerOperationFailed {
		EventSet es = new EventSet();
		// Definitions contribute no VM events. TriggerHandlerSB also calls this after starting a
		// process for a trigger script or a KPI threshold.
		add(es, pd.getEnactmentsToPost(), pd.getNotificationsToPost(), pd.getTimerInstanceToPost(), pd.getSQNotificationsToPost());
		EventPoster.post(es);
	}

	private static void add(EventSet es, Vector enactments, Vector notifications, Vector timers, Vector sqs) {
		// Null vectors are skipped. Each element is cast to the type its category expects, so an
		// element of the wrong type fails with ClassCastException.
		for (int i = 0; enactments != null && i < enactments.size(); i++)
			es.addEnactmentEvent((TWFEvent) enactments.elementAt(i));
		for (int i = 0; notifications != null && i < notifications.size(); i++)
			es.addNotificationEvent((NotificationInfo) notifications.elementAt(i));
		for (int i = 0; timers != null && i < timers.size(); i++)
			es.addTimerEvent((TimerInstanceStruct) timers.elementAt(i));
		for (int i = 0; sqs != null && i < sqs.size(); i++)
			es.addSQEvent((SQNotificationData) sqs.elementAt(i));
	}

	private void assertAdminUser(String what) throws RemoteException, ServerOperationFailed {
		// adminUser short-circuits the directory lookup. If the lookup fails, the caller sees
		// isAdmin's own error, not the admin error.
		if (!adminUser && !isAdmin()) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_ADMIN_USER, userName);
			dLog.prn(DebugLog.ERR, what + ": " + sof);
			throw sof;
		}
	}

	/** Observers of the process instances opened with notification, by process instance id. */
	protected Hashtable procInstObservers = new Hashtable();
	/**
	 * Shared by every agent in this JVM and advanced only through newObserverId, which holds the
	 * class lock, so no observer id is handed out twice while the JVM runs.
	 */
	private static long nextObserverId = 1;

	private static synchronized long newObserverId() {
		return nextObserverId++;
	}

	/**
	 * Opens a list like openListCompositeFilter. The notifications of its elements reach the
	 * client over the JMS notification topic, which the client filters itself.
	 */
	public long openListCompositeFilterWithNtfx(FilterEnum filter, SelectElement[] selectElements, UdaSelectElement[] udaSelectElements,
			OrderByElement[] orderByElements, UdaOrderByElement[] udaOrderByElements, String userId) throws RemoteException, ServerOperationFailed {
		// Same list and id as openListCompositeFilter; no observer is created here.
		return openListCompositeFilter(filter, selectElements, udaSelectElements, orderByElements, udaOrderByElements, userId);
	}

	/**
	 * Opens a process instance and registers an observer for all notifications of it.
	 */
	public long openProcessInstanceWithNotification(long procInstId, String userId) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT, "openProcessInstanceWithNotification(procInstId = " + procInstId + " )");
		// The instance is opened first, so the security check and caching apply before an observer
		// is made.
		openProcessInstance(procInstId, userId);
		NotificationObserverInfo obsInfo = new NotificationObserverInfo();
		obsInfo.isEventServiceObserver = true;
		obsInfo.eventClass = NotificationClassEnum.Any;
		// The filter limits the observer to this one process instance; notifications of any class
		// pass.
		obsInfo.notificationFilterList.addElement(new OnePIAINFE(procInstId));
		obsInfo.observerId = newObserverId();
		// Opening the same instance again replaces the earlier observer, and with it the observer
		// id.
		procInstObservers.put(Long.valueOf(procInstId), obsInfo);
		return procInstId;
	}

	public long getProcessInstanceObserverId(long procInstId) throws RemoteException, ServerOperationFailed {
		NotificationObserverInfo obsInfo = (NotificationObserverInfo) procInstObservers.get(Long.valueOf(procInstId));
		// Only instances opened with notification have an observer; any other id fails.
		if (obsInfo == null) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.LOCATE_OBSERVER_FAILED, "processInstance, id = " + procInstId);
			dLog.prn(DebugLog.ERR, "getProcessInstanceObserverId: " + sof);
			throw sof;
		}
		return obsInfo.observerId;
	}

	/**
	 * Writes the given settings into the server's properties file (admin only) and reloads it.
	 */
	public void updateIflowProperty(Properties property) throws RemoteException, ServerOperationFailed {
		assertAdminUser("updateIflowProperty");
		// The path of the settings file comes from SystemEnvironment.setIniFilePath.
		File f = new File(SystemEnvironment.setIniFilePath());
		try {
			Properties props = new Properties();
			// A missing file starts from empty properties. An existing file is loaded first, so
			// keys not in the argument survive.
			if (f.exists()) {
				FileInputStream in = new FileInputStream(f);
				try {
					props.load(in);
				}
				finally {
					in.close();
				}
			}
			// Keys in the argument override existing ones, and the whole set is written back, so
			// comments in the old file are lost.
			props.putAll(property);
			FileOutputStream out = new FileOutputStream(f);
			try {
				props.store(out, null);
			}
			finally {
				out.close();
			}
			// Settings are reloaded only after the file has been written and closed without error.
			SystemEnvironment.loadProperties();
		}
		catch (IOException e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_LOGGED_IN, e);
			dLog.prn(DebugLog.ERR, "updateIflowProperty: " + sof);
			throw sof;
		}
	}

	public void startup(String clientContext) throws RemoteException, ServerOperationFailed {
	}

	public void shutdown(String clientContext) throws RemoteException, ServerOperationFailed {
	}

	/**
	 * Marks a process instance as error: it is terminated by the generic process. Only the process
	 * owner or an admin may do this.
	 */
	public ProcessInstanceStruct markProcessAsError(long procInstId, String reason, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT, "markProcessAsError( " + procInstId + " )");
		authenticate("markProcessAsError");
		DbServiceImpl dbConn = null;
		try {
			ProcessInstanceER pi = processInstance(procInstId);
			ProcessInstanceStruct ci = pi.getAllDetails(localClientContext);
			// The owner test comes first, so a caller who is neither an owner nor an admin fails
			// before any event is created.
			if (!isProcessOwnerOrAdmin(ci.owners))
				throw new ServerOperationFailed(ErrorMessage.UNABLE_TO_ABORT_THE_PROCESS, Long.toString(procInstId) + " Mot a owner or admin user");
			long consumerId = -1;
			try {
				// The consumer id is read from the reason text, from index 6 up to the first ")".
				// Example: "Error(123) ..." gives 123. A reason that does not fit this form, or a
				// null reason, gives -1.
				consumerId = Long.parseLong(reason.substring(6, reason.indexOf(")")));
			}
			catch (Exception e) {
				consumerId = -1;
			}
			dbConn = dbService("markProcessAsError");
			TWFEvent evt = new TWFEvent();
			// The history id is drawn through the same connection that stores the event.
			evt.historyId = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.History, dbConn);
			evt.eventType = "__Terminate";
			evt.eventCode = WFElement.DEFAULT_EVENT_CODE;
			evt.eventData = new byte[0];
			evt.timeStamp = new Date().getTime();
			evt.responsible = "__process";
			evt.isHandled = EventHandledTypeEnum._RecordOnly;
			evt.producerType = WFElement.METATYPE_PROCESS;
			evt.producerId = procInstId;
			evt.consumerType = WFElement.METATYPE_PROCESS;
			evt.consumerId = consumerId;
			evt.processInstanceId = procInstId;
			evt.procInst = pi;
			// The event is written to history through its database object before the instance is
			// terminated.
			evt.updateDBObj();
			dbConn.createHistory(evt.getDBObj());
			// terminate builds the resulting events from the stored event and the reason. They are
			// returned, not posted, and are posted below once the connection has been given back.
			EventSet es = EnactmentSB.processType(0).terminate(evt, dbConn, reason);
			// Released before posting; nulling it means finally does not hand the released
			// connection over a second time.
			LookupService.releaseConnection(dbConn);
			dbConn = null;
			EventPoster.post(es);
			// The cached bean is dropped, so the details read next come from a new lookup after
			// the termination.
			piTable.remove(Long.valueOf(procInstId));
			return processInstance(procInstId).getAllDetails(localClientContext);
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "*****MarkProcessError ERROR***************");
			// Every failure, the owner check included, is rewrapped with the abort code and the
			// instance id.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_ABORT_THE_PROCESS, e, Long.toString(procInstId));
			dLog.prn(DebugLog.ERR, "markProcessAsError: " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
	}

	/**
	 * Whether the user is one of the owners in the comma or blank separated list, or an admin.
	 */
	private boolean isProcessOwnerOrAdmin(String ownerCSList) throws RemoteException, ServerOperationFailed {
		// Owners are split on commas and spaces, so "user1, user2" gives two tokens, each compared
		// ignoring case. A null list is treated as empty and falls through to the admin test.
		StringTokenizer st = new StringTokenizer(ownerCSList == null ? "" : ownerCSList, ", ");
		while (st.hasMoreTokens())
			if (st.nextToken().equalsIgnoreCase(userName))
				return true;
		return adminUser || isAdmin();
	}

	/**
	 * Commits the modifications of a process definition and deletes its closed process instances.
	 */
	public ProcessDefinitionStruct pdCommit(long processDefinitionId, ProcessDefinitionStruct procDefStruct, String notUsed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT, "pdCommit(" + processDefinitionId + ")");
		// The commit runs outside the try, so its failures reach the caller unwrapped; failures
		// after it are wrapped with the save code.
		authenticate("pdCommit");
		ProcessDefinitionER procDef = processDefinition(processDefinitionId);
		ProcessDefinitionStruct procDefStr = procDef.commit(procDefStruct, localClientContext);
		post(procDef);
		DbServiceImpl dbConn = null;
		try {
			// as publishing does: the sessions drop their copies read before the commit, open plan lists are told
			EventSet es = new EventSet();
			// The Modify notification and the sequence-id event are posted before any closed
			// instance is deleted.
			es.addNotificationEvent(procDefNotificationInfo(NotificationTypeEnum.Modify.value(), procDefStr, procDefStr.state));
			es.addSQEvent(procDefSequence(NotificationTypeEnum.Modify.value(), procDefStr));
			EventPoster.post(es);
			dbConn = dbService("pdCommit");
			// Released before the loop because each deletion opens its own connection.
			long[] procInsts = dbConn.getClosedProcessInstanceIds(processDefinitionId);
			LookupService.releaseConnection(dbConn);
			dbConn = null;
			// Closed instances are deleted without the owner check. A failure stops the loop, and
			// the deletions already done remain.
			for (int i = 0; i < procInsts.length; i++)
				deleteProcessInstance(procInsts[i], false);
			return procDefStr;
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SAVE_FAILED, e);
			dLog.prn(DebugLog.ERR, "pdCommit: " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
	}

	public void deleteProcessInstance(long procInstId, String notUsed) throws RemoteException, ServerOperationFailed {
		authenticate("deleteProcessInstance");
		// The public path always asks for the owner-or-admin check.
		deleteProcessInstance(procInstId, true);
	}

	/**
	 * Deletes a process instance; sends delete notifications for its work items, for the instance
	 * and for its sequence id. A definition in state 2 goes with its instance.
	 */
	private void deleteProcessInstance(long procInstId, boolean securityCheckRequired) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("deleteProcessInstance(procInstId = " + procInstId + " )");
		DbServiceImpl dbConn = null;
		try {
			// The details and the definition struct are read before the deletion, because the
			// notifications and the private-definition test need them afterwards.
			ProcessInstanceER procInst = processInstance(procInstId);
			ProcessInstanceStruct procInstStruct = procInst.getAllDetails(localClientContext);
			ProcessDefinitionStruct procDefStruct = procInst.getProcessDefinitionDetails();
			if (securityCheckRequired && !isProcessOwnerOrAdmin(procInstStruct.owners))
				throw new ServerOperationFailed(ErrorMessage.DELETE_PROCESS_FAILED_NOT_OWNER_OR_ADMIN, Long.toString(procInstId));
			dbConn = dbService("deleteProcessInstance");
			Vector workItems = new Vector();
			// Work items of the active activities are collected before the delete, one per
			// responsible, so their delete notifications can still be built afterwards.
			long[] actIds = procInst.getActiveActivities();
			for (int i = 0; i < actIds.length; i++) {
				String[] responsibles = dbConn.getActivityResponsibles(actIds[i]);
				for (int j = 0; j < responsibles.length; j++)
					workItems.addElement(dbConn.getWorkItem(actIds[i], responsibles[j]));
			}
			dbConn.deleteProcessInstance(procInstStruct.processInstanceId);
			LookupService.releaseConnection(dbConn);
			dbConn = null;
			// The bean is dropped from the cache only after the database delete.
			piTable.remove(Long.valueOf(procInstId));

			EventSet es = new EventSet();
			for (int m = 0; m < workItems.size(); m++) {
				WorkItemStruct ws = (WorkItemStruct) workItems.elementAt(m);
				WINotificationData nd = new WINotificationData();
				nd.eventType = NotificationTypeEnum.Delete.value();
				nd.eventClass = NotificationClassEnum.WorkItem.value();
				nd.activityInstanceId = ws.activityInstanceId;
				nd.processInstanceId = procInstId;
				nd.workItemId = ws.workItemId;
				nd.activityLabel = ws.label;
				nd.processInstanceLabel = procInstStruct.label;
				nd.timeStamp = System.currentTimeMillis();
				nd.responsible = ws.responsible;
				nd.workItemState = ws.state;
				nd.templateIdentifier = ws.templateIdentifier;
				nd.processDefinitionLabel = ws.processDefinitionLabel;
				NotificationInfo ni = new NotificationInfo();
				ni.data = nd;
				// Each notification carries both the data object and its serialized bytes.
				ni.serializedData = WINotificationData.convertToByteArray(nd);
				es.addNotificationEvent(ni);
			}
			es.addNotificationEvent(procInstDeleteNotificationInfo(procInstStruct));
			SQNotificationData sqnd = new SQNotificationData();
			sqnd.eventType = NotificationTypeEnum.Delete.value();
			sqnd.eventClass = NotificationClassEnum.SequenceId.value();
			sqnd.procInstId = procInstStruct.processInstanceId;
			sqnd.sequenceId = procInstStruct.sequenceId;
			sqnd.objectType = NotificationClassEnum.ProcessInstance.value();
			es.addSQEvent(sqnd);
			EventPoster.post(es);
			// A private definition is deleted too, through the public deleteProcessDefinition,
			// which checks the session and ownership again. The private state takes that method's
			// default branch, so the definition is deleted outright once no active instances
			// remain.
			if (procDefStruct.state == ProcessDefinitionStatesEnum._Private)
				deleteProcessDefinition(procDefStruct.processDefinitionId, localClientContext);
		}
		catch (Exception e) {
			// A ServerOperationFailed keeps its code; any other failure becomes the delete-process
			// error.
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.DELETE_PROCESS_FAILED, e);
			dLog.prn(DebugLog.ERR, "deleteProcessInstance: " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
	}

	/**
	 * Deletes a process definition (its owner or an admin). An open or revised definition without
	 * an archived copy only goes to the deleted state; else the delete fails while instances are
	 * active.
	 */
	public void deleteProcessDefinition(long procDefId, String label) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.AUDIT, "deleteProcessDefinition(procDefId = " + procDefId + " )");
		authenticate("deleteProcessDefinition");
		DbServiceImpl dbConn = null;
		ProcessDefinitionStruct procDefs = null;
		try {
			dbConn = dbService("deleteProcessDefinition");
			procDefs = dbConn.getProcessDefinition(procDefId);
			// A missing row, or one with a different id, means the definition is already gone.
			if (procDefs == null || procDefs.processDefinitionId != procDefId)
				throw new ServerOperationFailed(ErrorMessage.DELETE_TEMPLATE_FAILED_REDELETE, String.valueOf(procDefId));
			// Computed once. Non-admins may delete only definitions they own that are not
			// published.
			boolean admin = adminUser || isAdmin();
			if (!admin && procDefs.state == ProcessDefinitionStatesEnum._Published)
				throw new ServerOperationFailed(ErrorMessage.DELETE_PUBLISHED_TEMPLATE_FAILED, userName);
			if (!admin && !userName.equalsIgnoreCase(procDefs.owner))
				throw new ServerOperationFailed(ErrorMessage.INVALID_TEMPLATE_OWNER, userName);
			ArchivedProcessDefinitionStruct apds = null;
			// A failing archive lookup counts as having no archived copy.
			try {
				apds = dbConn.getArchivedProcessDefinition(procDefs.processDefinitionId);
			}
			catch (Exception e) {
				// treated as having no archived copy
			}
			// Switch trace: published or obsoleted without an archive is only moved to the deleted
			// state, and the method returns. With an archive it falls through the deleted case
			// (archive present, so no error) into default and is deleted for real. Already deleted
			// without an archive fails as a repeated delete. Draft, private and any other state go
			// straight to the active-instance check.
			switch (procDefs.state) {
				case ProcessDefinitionStatesEnum._Published :
				case ProcessDefinitionStatesEnum._Obsoleted :
					if (apds == null) {
						// Released first, because setProcDefState opens its own connection and
						// transaction.
						LookupService.releaseConnection(dbConn);
						dbConn = null;
						setProcDefState(procDefId, ProcessDefinitionStatesEnum.Deleted.value());
						return;
					}
				case ProcessDefinitionStatesEnum._Deleted :
					if (apds == null)
						throw new ServerOperationFailed(ErrorMessage.DELETE_TEMPLATE_FAILED_REDELETE, procDefs.label);
				default :
					break;
			}
			// Any active instance blocks the delete; the id and the count are the error
			// parameters.
			int activeProcCount = dbConn.getActiveProcessCount(procDefId);
			if (activeProcCount != 0) {
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ATTACHED_PROCESSES_NOT_CLOSED);
				sof.setParam(0, Long.toString(procDefId));
				sof.setParam(1, Integer.toString(activeProcCount));
				throw sof;
			}
			// Instances are listed before the delete so each can be announced as deleted.
			ProcessInstanceStruct[] procInsts = dbConn.getProcInstsForProcDef(procDefId);
			dbConn.deleteProcessDefinition(procDefId);
			pdTable.remove(Long.valueOf(procDefId));

			EventSet es = new EventSet();
			for (int i = 0; i < procInsts.length; i++)
				es.addNotificationEvent(procInstDeleteNotificationInfo(procInsts[i]));
			// The definition's notification carries the state it had before the deletion.
			es.addNotificationEvent(procDefNotificationInfo(NotificationTypeEnum.Delete.value(), procDefs, procDefs.state));
			es.addSQEvent(procDefSequence(NotificationTypeEnum.Delete.value(), procDefs));
			EventPoster.post(es);
		}
		catch (Exception e) {
			// Every failure is rewrapped, with the label when the row was read and the id
			// otherwise.
			throw new ServerOperationFailed(ErrorMessage.DELETE_TEMPLATE_FAILED, e, procDefs != null ? procDefs.label : String.valueOf(procDefId));
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
	}

	/**
	 * The delete notification of a process instance.
	 */
	private static NotificationInfo procInstDeleteNotificationInfo(ProcessInstanceStruct pis) throws IOException {
		// The NotificationInfo holds both the object and its serialized bytes; a serialization
		// failure surfaces as IOException.
		PINotificationData nd = new PINotificationData();
		nd.eventType = NotificationTypeEnum.Delete.value();
		nd.eventClass = NotificationClassEnum.ProcessInstance.value();
		nd.procInstId = pis.processInstanceId;
		nd.procInstLabel = pis.label;
		nd.procInstOwner = pis.owners;
		nd.procInstState = pis.state;
		nd.procInstInitiator = pis.initiator;
		nd.priority = pis.priority;
		NotificationInfo ni = new NotificationInfo();
		ni.data = nd;
		ni.serializedData = PINotificationData.convertToByteArray(nd);
		return ni;
	}

	/**
	 * The announced state is a separate argument; every caller in this class passes the state its
	 * struct already holds.
	 */
	private static NotificationInfo procDefNotificationInfo(int eventType, ProcessDefinitionStruct pds, int state) throws IOException {
		PDNotificationData nd = new PDNotificationData();
		nd.eventClass = NotificationClassEnum.ProcessDefinition.value();
		nd.eventType = eventType;
		nd.procDefId = pds.processDefinitionId;
		nd.procDefLabel = pds.label;
		nd.procDefOwner = pds.owner;
		nd.procDefState = state;
		nd.procDefMajorVersion = pds.majorVersion;
		nd.procDefMinorVersion = pds.minorVersion;
		NotificationInfo ni = new NotificationInfo();
		ni.data = nd;
		ni.serializedData = PDNotificationData.convertToByteArray(nd);
		return ni;
	}

	/**
	 * The sequence id notification of a process definition: the sessions drop their copy of it
	 * older than its sequence id.
	 */
	private static SQNotificationData procDefSequence(int eventType, ProcessDefinitionStruct pds) {
		// Carries only the definition id, its sequence id and the object type; no process instance
		// id is set.
		SQNotificationData sqnd = new SQNotificationData();
		sqnd.eventType = eventType;
		sqnd.eventClass = NotificationClassEnum.SequenceId.value();
		sqnd.procDefId = pds.processDefinitionId;
		sqnd.sequenceId = pds.sequenceId;
		sqnd.objectType = NotificationClassEnum.ProcessDefinition.value();
		return sqnd;
	}

	public void publishProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
		// Admin only; every state rule is enforced in setProcDefState.
		assertAdminUser("publishProcessDefinition");
		setProcDefState(procDefId, ProcessDefinitionStatesEnum.Published.value());
	}

	public void obsoleteProcessDefinition(long processDefinitionId, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("obsoleteProcessDefinition");
		setProcDefState(processDefinitionId, ProcessDefinitionStatesEnum.Obsoleted.value());
	}

	/**
	 * Sets the state of a process definition; publishing one version makes the published one
	 * before it revised (3). Returns the previous state.
	 */
	protected int setProcDefState(long procDefId, int newState) throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbConn = null;
		ProcessDefinitionStruct procDefStruct = null, curPublishedPDS = null;
		int curState = -1;
		String request = null;
		boolean publishingAnotherVersion = false;
		UDDIPublisher uddip = null;
		String wsdlUrl = null;
		try {
			dbConn = dbService("setProcDefState");
			// All reads and writes run in one transaction, which is committed only after external
			// publishing has succeeded.
			dbConn.beginTransaction();
			procDefStruct = dbConn.getProcessDefinition(procDefId);
			curState = procDefStruct.state;
			request = procDefStruct.label + " from " + ProcessDefinitionStatesEnum.from_int(curState) + " to " + ProcessDefinitionStatesEnum.from_int(newState);
			// If the state is unchanged, the transaction is rolled back and the method returns at
			// once, with no events and no publishing.
			if (newState == curState) {
				dbConn.rollbackTransaction();
				return curState;
			}
			// Refused moves: to draft, to private, from draft straight to obsoleted, and any move
			// out of private or deleted. Example: draft to published passes, published to draft
			// fails.
			if (newState == ProcessDefinitionStatesEnum._Draft || newState == ProcessDefinitionStatesEnum._Private || (newState == ProcessDefinitionStatesEnum._Obsoleted && curState == ProcessDefinitionStatesEnum._Draft) || curState == ProcessDefinitionStatesEnum._Private || curState == ProcessDefinitionStatesEnum._Deleted)
				throw new ServerOperationFailed(ErrorMessage.INVALID_TEMPLATE_STATE_CHANGE, request);
			ProcessDefinitionVersionStruct procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefStruct.label);
			// Publishing while another version of the same name is published obsoletes that
			// version first: its state changes, its sequence id goes up, and the name's version
			// row is updated.
			if (newState == ProcessDefinitionStatesEnum._Published && procDefVerStruct.publishedProcessDefinitionId >= 0) {
				curPublishedPDS = dbConn.getProcessDefinition(procDefVerStruct.publishedProcessDefinitionId);
				curPublishedPDS.state = ProcessDefinitionStatesEnum._Obsoleted;
				curPublishedPDS.sequenceId++;
				updateProcessDefinition(curPublishedPDS, dbConn);
				publishingAnotherVersion = true;
			}
			procDefStruct.state = newState;
			procDefStruct.sequenceId++;
			// Stored through updateProcessDefinition, which also moves the name's published id and
			// latest version.
			updateProcessDefinition(procDefStruct, dbConn);
			// When publishing replaces another version, both branches below run on this
			// definition's WSDL URL, unpublish first and then publish. The deleted and obsoleted
			// states only unpublish.
			if (UDDIPublisher.isUDDIPublishingEnabled()) {
				uddip = new UDDIPublisher(procDefStruct, userName, password);
				wsdlUrl = uddip.getPdWsdlURL(SystemEnvironment.vServerEMailBaseURL, procDefStruct.label, procDefStruct.processDefinitionId,
						procDefStruct.majorVersion + "." + procDefStruct.minorVersion);
				if (newState == ProcessDefinitionStatesEnum._Deleted || newState == ProcessDefinitionStatesEnum._Obsoleted || publishingAnotherVersion)
					uddip.unPublishWSDL(wsdlUrl);
				if (newState == ProcessDefinitionStatesEnum._Published)
					uddip.publishWSDL(wsdlUrl);
			}
			if (MetaDataPublisher.isMetaDataPublishingEnabled()) {
				MetaDataPublisher mdp = new MetaDataPublisher((UserAgentSR) ejbHandle.getEJBObject(), userName, password);
				// Metadata is withdrawn by label only on delete or obsolete; a publish that
				// replaces another version only publishes the new definition.
				if ((newState == ProcessDefinitionStatesEnum._Deleted || newState == ProcessDefinitionStatesEnum._Obsoleted) && !publishingAnotherVersion)
					mdp.unPublishMetaData(procDefStruct.label);
				if (newState == ProcessDefinitionStatesEnum._Published)
					mdp.publishMetaData(procDefStruct);
			}
			// Committed after publishing, so a publishing failure rolls the state change back.
			dbConn.commitTransaction();
			// Cache entries for the changed definitions are removed only after the commit.
			pdTable.remove(Long.valueOf(procDefId));
			EventSet es = new EventSet();
			if (curPublishedPDS != null) {
				pdTable.remove(Long.valueOf(curPublishedPDS.processDefinitionId));
				es.addNotificationEvent(procDefNotificationInfo(NotificationTypeEnum.Modify.value(), curPublishedPDS, ProcessDefinitionStatesEnum._Obsoleted));
				es.addSQEvent(procDefSequence(NotificationTypeEnum.Modify.value(), curPublishedPDS));
			}
			es.addNotificationEvent(procDefNotificationInfo(NotificationTypeEnum.Modify.value(), procDefStruct, newState));
			// the sequence ids raised above make the sessions drop their copies read before the change
			es.addSQEvent(procDefSequence(NotificationTypeEnum.Modify.value(), procDefStruct));
			EventPoster.post(es);
		}
		catch (Exception ex) {
			// On failure, the WSDL URL is unpublished if it was computed, whichever branch ran,
			// and then the transaction is rolled back. Errors in either step are only logged.
			try {
				if (uddip != null && wsdlUrl != null)
					uddip.unPublishWSDL(wsdlUrl);
			}
			catch (Exception e1) {
				dLog.prn(DebugLog.ERR, "setProcDefState: " + e1);
			}
			try {
				if (dbConn != null)
					dbConn.rollbackTransaction();
			}
			catch (DbOperationFailed e1) {
				dLog.prn(DebugLog.ERR, "setProcDefState: " + e1);
			}
			// The original exception is copied into a ForeignException by class name, message and
			// stack trace. The error text is the request, "label from old state to new state",
			// which is null when the definition could not be read.
			ForeignException fe = new ForeignException(ex.getClass().getName(), -1, ex.getMessage(), null);
			fe.setStackTrace(ex.getStackTrace());
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_TEMPLATE_STATE_CHANGE, fe, request);
			dLog.prn(DebugLog.ERR, "setProcDefState: " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
		// Returns the state the definition had before the change.
		return curState;
	}

	/**
	 * Stores the definition and keeps its version row: the published id and the latest version.
	 */
	static void updateProcessDefinition(ProcessDefinitionStruct pds, DbConnection dbConn) throws RemoteException, DbOperationFailed {
		// The definition row is written first; then the name's version row is read back and
		// adjusted.
		dbConn.updateProcessDefinition(pds);
		ProcessDefinitionVersionStruct ver = dbConn.getProcessDefinitionVersionStruct(pds.label);
		ver.label = pds.label;
		// A published definition becomes the name's published id, and a definition leaving that
		// role clears it to -1.
		if (pds.state == ProcessDefinitionStatesEnum._Published)
			ver.publishedProcessDefinitionId = pds.processDefinitionId;
		else if (ver.publishedProcessDefinitionId == pds.processDefinitionId)
			ver.publishedProcessDefinitionId = -1;
		// Latest moves on for a higher major version, or for the same major with an equal or
		// higher minor. With latest 2.1, an update of 2.1 or 3.0 becomes latest, while 1.9 or 2.0
		// does not.
		if (pds.majorVersion > ver.latestMajorVersion
				|| (pds.majorVersion == ver.latestMajorVersion && pds.minorVersion >= ver.latestMinorVersion)) {
			ver.latestMajorVersion = pds.majorVersion;
			ver.latestMinorVersion = pds.minorVersion;
			ver.latestProcessDefinitionId = pds.processDefinitionId;
		}
		// The adjusted row is written through createProcessDefinitionVersion, the same call used
		// for a new name.
		dbConn.createProcessDefinitionVersion(ver, pds.label);
	}

	/**
	 * Archives a process definition that is not published and has no unclosed instances; returns
	 * its XML.
	 */
	public String archiveProcDef(long processDefinitionId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("archiveProcDef(processDefinitionId = " + processDefinitionId + " deleteFromDb = " + deleteFromDb + " )");
		// Admin only; the definition is read through the cached bean.
		assertAdminUser("archiveProcDef");
		DbServiceImpl dbConn = null;
		ArchivedProcessDefinitionStruct apds = new ArchivedProcessDefinitionStruct();
		try {
			ProcessDefinitionStruct pds = processDefinition(processDefinitionId).getAllDetails(localClientContext);
			if (pds.state == ProcessDefinitionStatesEnum._Published)
				throw new ServerOperationFailed(ErrorMessage.ARCHIVE_PUBLISHED_PLAN_FAILED, Long.toString(processDefinitionId));
			apds.id = pds.processDefinitionId;
			apds.label = pds.label;
			dbConn = dbService("archiveProcDef");
			int activeProcCount = dbConn.getActiveProcessCount(processDefinitionId);
			// Any active instance blocks archiving; the label and the count are the error
			// parameters.
			if (activeProcCount > 0) {
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ATTACHED_PROCESSES_NOT_CLOSED);
				sof.setParam(0, pds.label);
				sof.setParam(1, Integer.toString(activeProcCount));
				throw sof;
			}
			// The XML is stored as the archived copy and is also the return value.
			apds.xmlString = ProcessDefinition.convertToXML(pds);
			dbConn.createArchivedProcessDefinition(apds);
			// Released before the optional delete, which opens its own connection. Once the
			// archive lookup there finds the new copy, an obsoleted definition is deleted outright
			// instead of only being marked deleted.
			LookupService.releaseConnection(dbConn);
			dbConn = null;
			if (deleteFromDb)
				deleteProcessDefinition(processDefinitionId, localClientContext);
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "archiveProcDef: " + e);
			// Every failure, including the checks above, becomes the archive error with only the
			// message text; the original exception is not attached.
			throw new ServerOperationFailed(ErrorMessage.CREATE_ARCHIVED_TEMPLATE_FAILED, "archiveProcDef: " + e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
		return apds.xmlString;
	}

	public long[] archiveMultipleProcDefs(long[] procDefIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("archiveMultipleProcDefs");
		// Stops at the first failure, and the definitions before it stay archived. On success the
		// input array is returned as it is.
		for (int i = 0; i < procDefIdArray.length; i++)
			archiveProcDef(procDefIdArray[i], deleteFromDb, localClientContext);
		return procDefIdArray;
	}

	public String archiveProcInst(long processInstanceId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("archiveProcInst");
		// The closed flag is off, so an instance in any state may be archived.
		return archiveProcInst(processInstanceId, deleteFromDb, false);
	}

	public String archiveClosedProcInst(long processInstanceId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("archiveClosedProcInst");
		// The closed flag is on: only instances in a closed state pass.
		return archiveProcInst(processInstanceId, deleteFromDb, true);
	}

	public long[] archiveMultipleProcInsts(long[] procInstIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("archiveMultipleProcInsts");
		// Instances are archived one at a time without the closed-state test; the first failure
		// ends the loop.
		for (int i = 0; i < procInstIdArray.length; i++)
			archiveProcInst(procInstIdArray[i], deleteFromDb, false);
		return procInstIdArray;
	}

	public long[] archiveMultipleClosedProcInsts(long[] procInstIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("archiveMultipleClosedProcInsts");
		for (int i = 0; i < procInstIdArray.length; i++)
			archiveProcInst(procInstIdArray[i], deleteFromDb, true);
		return procInstIdArray;
	}

	/**
	 * Archives the instances closed between the two dates; returns their ids.
	 */
	public long[] archiveClosedProcInstsByDateRange(long startDate, long endDate, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("archiveClosedProcInstsByDateRange");
		ElementIteratorSR iter = null;
		DbServiceImpl dbConn = null;
		try {
			// The connection is needed only to turn the two dates into database form, and it is
			// released before the iterator opens.
			dbConn = dbService("archiveClosedProcInstsByDateRange");
			// Both bounds on closedTime are inclusive, and rows are ordered by instance id.
			CriteriaStruct[] dbSelect = new CriteriaStruct[] {
					new CriteriaStruct("ProcessInstance.closedTime", ">=", dbConn.getDateForDb(startDate)),
					new CriteriaStruct("ProcessInstance.closedTime", "<=", dbConn.getDateForDb(endDate)) };
			LookupService.releaseConnection(dbConn);
			dbConn = null;
			iter = LookupService.getElementIterator("ProcessInstance", dbSelect, new String[] {"ProcessInstance.processInstanceId"},
					new OrderByStruct[] {new OrderByStruct("ProcessInstance.processInstanceId", true)}, new TWFFilter());
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.OPENLIST_PROCESSING_FAILED, ex);
			dLog.prn(DebugLog.ERR, "archiveClosedProcInstsByDateRange: " + sof.getMessage());
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
		Vector ids = new Vector();
		try {
			// Reads batches of 1000 until an empty batch comes back. Each id is archived as soon
			// as it is read, without the closed-state test.
			IteratorElement[] elems = iter.getNextN(1000L);
			while (elems.length > 0) {
				for (int i = 0; i < elems.length; i++) {
					// values[0] is the single projected column, the instance id as text.
					Long procInstId = Long.valueOf(elems[i].values[0].value);
					ids.addElement(procInstId);
					archiveProcInst(procInstId.longValue(), deleteFromDb, false);
				}
				elems = iter.getNextN(1000L);
			}
			// The iterator bean is removed only after the last batch.
			iter.remove();
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, ex);
			dLog.prn(DebugLog.ERR, "archiveClosedProcInstsByDateRange: " + sof.getMessage());
			throw sof;
		}
		// The ids are returned only when every archive succeeded.
		long[] procInstIdArray = new long[ids.size()];
		for (int j = 0; j < procInstIdArray.length; j++)
			procInstIdArray[j] = ((Long) ids.elementAt(j)).longValue();
		return procInstIdArray;
	}

	/**
	 * Archives a process instance (only a closed one when closed is set) with its history and
	 * timers, and deletes it when asked; returns its XML.
	 */
	private String archiveProcInst(long processInstanceId, boolean deleteFromDb, boolean closed) throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("archiveProcInst(processInstanceId = " + processInstanceId + " closed = " + closed + " deleteFromDb = " + deleteFromDb + " )");
		ProcessInstanceER procInst;
		try {
			// Any lookup failure is reported as a process-location error.
			procInst = processInstance(processInstanceId);
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESS_LOCATION_FAILED, ex);
			dLog.prn(DebugLog.ERR, "archiveProcInst: " + sof.getMessage());
			throw sof;
		}
		ProcessInstanceStruct pis = procInst.getAllDetails(localClientContext);
		ArchivedProcessInstanceStruct apis = new ArchivedProcessInstanceStruct();
		apis.id = pis.processInstanceId;
		apis.processDefinitionId = pis.processDefinitionId;
		apis.timeCreated = pis.createdTime;
		apis.label = pis.label;
		if (closed) {
			// With closed set, only states 8, 10 and 11 pass; any other state fails, naming the
			// label, the id and the state.
			long procInstState = procInst.getState();
			if (procInstState != 8L && procInstState != 11L && procInstState != 10L) {
				String name = pis.label + "(" + pis.processInstanceId + ")";
				throw new ServerOperationFailed(ErrorMessage.ARCHIVE_PROCESS_FAILED, name + " state : " + ProcessInstanceStatesEnum.from_int((int) procInstState));
			}
		}
		HistoryStruct[] historySet = null;
		TimedEvent[] timers = null;
		DbServiceImpl dbConn = null;
		try {
			dbConn = dbService("archiveProcInst");
			historySet = dbConn.getProcessHistory(processInstanceId);
			Vector v = new Vector();
			// Timers come from TimerEngine through the same connection as the history.
			Enumeration e = TimerEngine.getProcessTimers(processInstanceId, dbConn);
			while (e.hasMoreElements())
				v.addElement(e.nextElement());
			timers = new TimedEvent[v.size()];
			v.copyInto(timers);
		}
		catch (DbOperationFailed db) {
			// Only DbOperationFailed is wrapped here; other exceptions from reading the timers
			// pass through.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_HISTORY_FAILED, db);
			dLog.prn(DebugLog.ERR, "archiveProcInst: " + sof.getMessage());
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
			dbConn = null;
		}
		// Trace: the last handled history entry decides. Handled events [Exit at t1, other at t2]
		// give 0, while [other, Exit at t3] give t3.
		for (int i = 0; i < historySet.length; i++)
			if (historySet[i].isHandled == EventHandledTypeEnum._Handled)
				apis.timeCompleted = historySet[i].eventCode == HistoryEventCodeEnum.Exit.value() ? historySet[i].timestamp : 0;
		ProcessDefinitionStruct pds = procInst.getProcessDefinitionDetails();
		try {
			// The XML bundles the instance, its definition, its history and its timers.
			apis.xmlString = ProcessInstance.convertToXML(new ArchivedProcInstStruct(pis, pds, historySet, timers));
		}
		catch (PrivateDataException pde) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_ARCHIVED_PROCESS_FAILED, pde);
			dLog.prn(DebugLog.ERR, "archiveProcInst: " + sof.getMessage());
			throw sof;
		}
		try {
			// A second connection is opened only to store the archive row.
			dbConn = dbService("archiveProcInst");
			dbConn.createArchivedProcessInstance(apis);
		}
		catch (DbOperationFailed db) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_HISTORY_FAILED, db);
			dLog.prn(DebugLog.ERR, "archiveProcInst: " + sof.getMessage());
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
		// The owner check is skipped; every caller of this method has already passed the admin
		// check.
		if (deleteFromDb)
			deleteProcessInstance(processInstanceId, false);
		return apis.xmlString;
	}

	public String getArchivedProcDef(long processDefinitionId, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("getArchivedProcDef");
		DbServiceImpl dbConn = null;
		try {
			dbConn = dbService("getArchivedProcDef");
			// The XML stored at archive time is returned unchanged.
			return dbConn.getArchivedProcessDefinition(processDefinitionId).xmlString;
		}
		catch (DbOperationFailed db) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_ARCHIVED_TEMPLATE_FAILED, db);
			dLog.prn(DebugLog.ERR, "getArchivedProcDef: " + sof.getMessage());
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
	}

	public String getArchivedProcInst(long processInstanceId, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("getArchivedProcInst");
		DbServiceImpl dbConn = null;
		try {
			dbConn = dbService("getArchivedProcInst");
			return dbConn.getArchivedProcessInstance(processInstanceId).xmlString;
		}
		catch (DbOperationFailed db) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_ARCHIVED_PROCESS_FAILED, db);
			dLog.prn(DebugLog.ERR, "getArchivedProcInst: " + sof.getMessage());
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
	}

	/**
	 * Creates a process definition, owned by the caller, from its archived XML.
	 */
	public long createProcDefFromXML(String XMLString, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("createProcDefFromXML");
		ProcessDefinitionStruct pds = null;
		try {
			// Only a failure of the XML conversion itself gets the convert code.
			pds = ProcessDefinition.convertFromXML(XMLString);
		}
		catch (PrivateDataException e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CONVERT_TEMPLATE_FROM_XML_FAILED, e);
			dLog.prn(DebugLog.ERR, "createProcDefFromXML: " + sof.getMessage());
			throw sof;
		}
		try {
			// Ownership passes to the caller and changeIds draws new ids. createProcessDefinition
			// then stores the plan as a draft of the next major version of its label.
			pds.owner = userName;
			return createProcessDefinition(changeIds(pds), localClientContext);
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_CREATE_PROCESS_INSTANCE_FAILED, ex);
			dLog.prn(DebugLog.ERR, "createProcDefFromXML: " + sof.getMessage());
			throw sof;
		}
	}

	public ProcessInstanceStruct createProcInstFromXML(String XMLString, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("createProcInstFromXML");
		try {
			// Only converts the XML and returns the struct; nothing is stored.
			return ProcessInstance.convertFromXML(XMLString).getProcessInstanceStruct();
		}
		catch (PrivateDataException e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CONVERT_ARCHIVED_PROCESS_FAILED, e);
			dLog.prn(DebugLog.ERR, "createProcInstFromXML: " + sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Gives the definition and all its parts new database ids, the arrows following their
	 * activities.
	 */
	private ProcessDefinitionStruct changeIds(ProcessDefinitionStruct procDefStruct) throws ServerOperationFailed {
		DbServiceImpl dbs = null;
		try {
			dbs = dbService("changeIds");
			// The definition's new id is drawn first so every part below can point to it; the data
			// set takes the id of the definition it belongs to.
			procDefStruct.processDefinitionId = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessDefinition, dbs);
			if (procDefStruct.dataset != null)
				procDefStruct.dataset.definitionId = procDefStruct.processDefinitionId;
			// Arrow endpoints are negated to mark them as old ids, so a new activity id equal to
			// another activity's old id cannot be mistaken for it.
			for (int j = 0; j < procDefStruct.arrowDefinitions.length; j++) {
				procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = -procDefStruct.arrowDefinitions[j].srcActivityDefinitionId;
				procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = -procDefStruct.arrowDefinitions[j].targetActivityDefinitionId;
			}
			for (int i = 0; i < procDefStruct.activityDefinitions.length; i++) {
				long clientAssignedId = procDefStruct.activityDefinitions[i].activityDefinitionId;
				procDefStruct.activityDefinitions[i].activityDefinitionId = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityDefinition, dbs);
				procDefStruct.activityDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
				if (procDefStruct.activityDefinitions[i].dataset != null)
					procDefStruct.activityDefinitions[i].dataset.definitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
				// Trace: activities 1 and 2 with an arrow 1→2 read -1→-2 after negation. Activity
				// 1 gets new id 501, so the source -1 becomes 501; activity 2 gets 502, so the
				// target -2 becomes 502. Without the sign, a new id of 2 for activity 1 would
				// later be rewritten again as activity 2's.
				for (int j = 0; j < procDefStruct.arrowDefinitions.length; j++) {
					if (procDefStruct.arrowDefinitions[j].srcActivityDefinitionId == -clientAssignedId)
						procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
					if (procDefStruct.arrowDefinitions[j].targetActivityDefinitionId == -clientAssignedId)
						procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
				}
				for (int k = 0; k < procDefStruct.activityDefinitions[i].triggerDefinitions.length; k++) {
					// Activity trigger ids are drawn from the ActivityTimer sequence, like
					// activity timer ids.
					procDefStruct.activityDefinitions[i].triggerDefinitions[k].id = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityTimer, dbs);
					procDefStruct.activityDefinitions[i].triggerDefinitions[k].processDefinitionId = procDefStruct.processDefinitionId;
					procDefStruct.activityDefinitions[i].triggerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
				}
				for (int k = 0; k < procDefStruct.activityDefinitions[i].timerDefinitions.length; k++) {
					procDefStruct.activityDefinitions[i].timerDefinitions[k].timerDefinitionId = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityTimer, dbs);
					procDefStruct.activityDefinitions[i].timerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
				}
			}
			// Arrows get their own ids only after every endpoint has been remapped.
			for (int i = 0; i < procDefStruct.arrowDefinitions.length; i++) {
				procDefStruct.arrowDefinitions[i].arrowDefinitionId = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ArrowDefinition, dbs);
				procDefStruct.arrowDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
			}
			for (int i = 0; i < procDefStruct.timerDefinitions.length; i++) {
				procDefStruct.timerDefinitions[i].timerDefinitionId = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessTimer, dbs);
				procDefStruct.timerDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
			}
			for (int i = 0; i < procDefStruct.triggerDefinitions.length; i++) {
				// Process-level trigger ids are drawn from the ProcessTimer sequence.
				procDefStruct.triggerDefinitions[i].id = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessTimer, dbs);
				procDefStruct.triggerDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
			}
		}
		catch (Exception e) {
			// The parameter is the definition id as it stands, which may already be a new one.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_FIND_PROCESS_DEFINITION, e);
			sof.setParam(0, procDefStruct.processDefinitionId);
			dLog.prn(DebugLog.ERR, "changeIds: " + sof.getMessage());
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
		// The same struct, changed in place, is returned.
		return procDefStruct;
	}

	/**
	 * A new version of the latest definition of the name: next major version, same minor.
	 */
	public synchronized long createProcDefVersionForName(String procDefName, String versionComment, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("createProcDefVersionForName");
		// synchronized holds this agent's lock, so it orders only the calls made through this
		// session.
		return createVersion(procDefName, versionComment, null, null, "createProcDefVersionForName");
	}

	/**
	 * A new version of the given version ("major" or "major.minor") of the definition.
	 */
	public synchronized long createProcDefVersion(String procDefName, String versionComment, String parentVersion, String clientContext) throws RemoteException, ServerOperationFailed {
		assertAdminUser("createProcDefVersion");
		return createVersion(procDefName, versionComment, parentVersion, null, "createProcDefVersion");
	}

	/**
	 * A new version of the name made from the given definition.
	 */
	public synchronized long createProcDefVersionFromProcDef(String procDefName, String versionComment, ProcessDefinitionStruct parentProcDef, String clientContext)
			throws RemoteException, ServerOperationFailed {
		assertAdminUser("createProcDefVersionFromProcDef");
		return createVersion(procDefName, versionComment, null, parentProcDef, "createProcDefVersionFromProcDef");
	}

	/**
	 * The three version makers: the base is the given definition, else the given parent version,
	 * else the latest version of the name. The new definition takes the next major version after
	 * the latest and the latest minor version.
	 */
	private long createVersion(String procDefName, String versionComment, String parentVersion, ProcessDefinitionStruct base, String method)
			throws RemoteException, ServerOperationFailed {
		DbServiceImpl dbConn = null;
		try {
			int parentMajorVersion = 1, parentMinorVersion = 0;
			// Parsing: "2" gives 2.0 and "2.3" gives 2.3. Non-numeric text throws, and the request
			// fails as a version failure.
			if (parentVersion != null) {
				int idot = parentVersion.indexOf(".");
				if (idot < 0)
					parentMajorVersion = Integer.parseInt(parentVersion);
				else {
					parentMajorVersion = Integer.parseInt(parentVersion.substring(0, idot));
					parentMinorVersion = Integer.parseInt(parentVersion.substring(idot + 1));
				}
			}
			dbConn = dbService(method);
			dbConn.beginTransaction();
			// As in createProcessDefinition, -1 from the locked read means the name has no
			// definition yet.
			boolean bExists = dbConn.getPDMajorVersionWithLock(procDefName) != -1;
			ProcessDefinitionVersionStruct procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefName);
			ProcessDefinitionStruct procDefStruct;
			// A given struct is used as the base: it takes the requested name, and its parent
			// version is cleared.
			if (base != null) {
				procDefStruct = base;
				procDefStruct.label = procDefName;
				procDefStruct.parentVersion = "";
			}
			else if (parentVersion != null) {
				procDefStruct = dbConn.getProcessDefinitionForVersion(procDefName, parentMajorVersion, parentMinorVersion);
				// Each data element's value is replaced by name from the stored data set values;
				// an element missing from them fails the whole request.
				DataSetValues dsv = (DataSetValues) DataSetValues.convertFromXML(dbConn.getDataSetDefinitionValues(procDefStruct.processDefinitionId));
				for (int i = 0; i < procDefStruct.dataset.elements.length; i++)
					procDefStruct.dataset.elements[i].value = dsv.nvset.get(procDefStruct.dataset.elements[i].name).ve.value;
				procDefStruct.parentVersion = parentVersion;
			}
			else {
				// Latest path: the cached bean of the latest definition is the base, with that
				// version recorded as parent.
				procDefStruct = processDefinition(procDefVerStruct.latestProcessDefinitionId).getAllDetails(localClientContext);
				procDefStruct.parentVersion = procDefVerStruct.latestMajorVersion + "." + procDefVerStruct.latestMinorVersion;
			}
			procDefStruct.processDefinitionId = -1;
			// Worked example: latest 3.2 gives a new 4.2, whichever base was chosen.
			procDefStruct.majorVersion = procDefVerStruct.latestMajorVersion + 1;
			procDefStruct.minorVersion = procDefVerStruct.latestMinorVersion;
			procDefStruct.versionComment = versionComment;
			procDefStruct.creationTime = new Date().getTime();
			// changeIds replaces the -1 with a new id and renumbers every part.
			changeIds(procDefStruct);
			// Created in state 0, under the base's owner.
			ProcessDefinitionER newProcDef = LookupService.createProcessDefinition(procDefStruct, 0, procDefStruct.owner, localClientContext);
			ProcessDefinitionStruct newPds = newProcDef.getAllDetails();
			if (!bExists) {
				ProcessDefinitionVersionStruct tmpVersion = new ProcessDefinitionVersionStruct();
				tmpVersion.label = newPds.label;
				tmpVersion.publishedProcessDefinitionId = -1;
				tmpVersion.latestMajorVersion = newPds.majorVersion;
				tmpVersion.latestMinorVersion = newPds.minorVersion;
				tmpVersion.latestProcessDefinitionId = newPds.processDefinitionId;
				dbConn.createProcessDefinitionVersion(tmpVersion, newPds.label);
			}
			dbConn.commitTransaction();
			// Posted only after the commit.
			post(newProcDef);
			return newPds.processDefinitionId;
		}
		catch (Exception ex) {
			try {
				if (dbConn != null)
					dbConn.rollbackTransaction();
			}
			catch (DbOperationFailed db) {
				dLog.prn(DebugLog.ERR, method + ": unable to Rollback : " + db);
			}
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_TEMPLATE_VERSION_FAILED, ex);
			dLog.prn(DebugLog.ERR, method + ": " + sof.getMessage());
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
	}

	/**
	 * Brings the metadata repository in line with the published definitions (admin only).
	 */
	public void syncUpWithRepository() throws RemoteException, ServerOperationFailed {
		assertAdminUser("syncUpWithRepository");
		// With both publishers off, nothing is done.
		boolean mdr = MetaDataPublisher.isMetaDataPublishingEnabled(), uddi = UDDIPublisher.isUDDIPublishingEnabled();
		if (!mdr && !uddi)
			return;
		DbServiceImpl dbConn = null;
		try {
			dbConn = dbService("syncUpWithRepository");
			// Reads the ids and labels of the definitions whose state column is 1, ordered by id;
			// each one is then read in full.
			IteratorSet iteratorSet = dbConn.getIteratorValues("ProcessDefinition", new String[] {"processDefinitionId", "label"}, -1L, -1,
					new OrderByStruct[] {new OrderByStruct("processDefinitionId", true)},
					new CriteriaStruct[] {new CriteriaStruct("state", "=", String.valueOf(1))});
			// Metadata publishing needs this agent's own bean, so the handle from setEjbHandle
			// must be present.
			MetaDataPublisher mdp = mdr ? new MetaDataPublisher((UserAgentSR) ejbHandle.getEJBObject(), userName, password) : null;
			UDDIPublisher uddip = uddi ? new UDDIPublisher(userName, password) : null;
			// as on the workflow server: the web services' and the Wf-XML service registry's WSDLs, then each plan's
			String[] wsdlUrls = {UDDIPublisher.getCLWebservicesWsdlURL(SystemEnvironment.vServerEMailBaseURL),
					UDDIPublisher.getEmailBaseURL(null) + "ServReg.jsp?wsdl&u=" + java.net.URLEncoder.encode(userName, "UTF-8") + "&p=" + java.net.URLEncoder.encode(password, "UTF-8")};
			// Empty URLs are skipped, and URLs already published are left alone.
			for (int i = 0; uddi && i < wsdlUrls.length; i++)
				if (wsdlUrls[i].length() > 0 && !uddip.isWSDLPublished(wsdlUrls[i]))
					uddip.publishWSDL(wsdlUrls[i]);
			String[] labels = new String[iteratorSet.rows.length], versions = new String[labels.length];
			for (int i = 0; i < labels.length; i++) {
				IteratorElement elem = new IteratorElement(iteratorSet.rows[i]);
				ProcessDefinitionStruct pds = dbConn.getProcessDefinition(Long.parseLong(elem.values[0].value));
				labels[i] = pds.label;
				versions[i] = pds.majorVersion + "." + pds.minorVersion;
				// Only missing entries are published; existing ones are not published again.
				if (mdr && !mdp.isMetaDataPublished(pds))
					mdp.publishMetaData(pds);
				if (uddi) {
					UDDIPublisher planUddip = new UDDIPublisher(pds, userName, password);
					String wsdlUrl = planUddip.getPdWsdlURL(SystemEnvironment.vServerEMailBaseURL, pds.label, pds.processDefinitionId, versions[i]);
					if (!planUddip.isWSDLPublished(wsdlUrl))
						planUddip.publishWSDL(wsdlUrl);
				}
			}
			// Unpublish pass: a UDDI service is removed unless its name (ignoring case) and its
			// version both match a definition read above. For example, a service for version 1.0
			// of a plan that is now at 2.0 is removed.
			String[][] services = uddi ? uddip.getAllBPMServices() : new String[0][];
			for (int i = 0; i < services.length; i++) {
				boolean unPublishPlan = true;
				for (int j = 0; j < labels.length; j++)
					if (services[i][0].equalsIgnoreCase(labels[j]) && services[i][1].equals(versions[j])) {
						unPublishPlan = false;
						break;
					}
				if (unPublishPlan)
					uddip.unPublishPlanFromUDDI(services[i][0], services[i][1]);
			}
			// Metadata plans are matched by name only, so any version of a listed label keeps its
			// entry.
			String[] mdPlans = mdr ? mdp.getAllPublishedPlanNames() : new String[0];
			for (int i = 0; i < mdPlans.length; i++) {
				boolean unPublishPlan = true;
				for (int j = 0; j < labels.length; j++)
					if (mdPlans[i].equalsIgnoreCase(labels[j])) {
						unPublishPlan = false;
						break;
					}
				if (unPublishPlan)
					mdp.unPublishMetaData(mdPlans[i]);
			}
		}
		catch (Exception e) {
			// A ServerOperationFailed from any step keeps its code; anything else gets a generic
			// one.
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e);
			dLog.prn(DebugLog.ERR, "syncUpWithRepository: " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbConn);
		}
	}

	/**
	 * The manifest of a workflow application package holding the given plans.
	 */
	public WFAppManifest getWFAppManifest(long[] planIDs, String notUsed) throws RemoteException, ServerOperationFailed {
		WFAppManifest manifest = new WFAppManifest();
		Vector plans = new Vector();
		// Package name trace: plans labelled A and B give I-BPM_A_B.
		String packageName = "I-BPM";
		for (int i = 0; i < planIDs.length; i++) {
			manifest.addTemplateId(Long.valueOf(planIDs[i]));
			// Each plan is read through getProcessDefinition, which checks the session.
			ProcessDefinitionStruct plan = getProcessDefinition(planIDs[i], localClientContext);
			packageName = packageName + "_" + plan.label;
			plans.addElement(plan);
		}
		// The generated name is used only when the manifest has none.
		if (manifest.getPackageName() == null || manifest.getPackageName().trim().equals(""))
			manifest.setPackageName(packageName);
		// The working directory is derived from the package name, so the name has to be final
		// first.
		manifest.setWorkingDir(packageDir(manifest));
		return new WFAppHandler().getManifest(plans, setWFAppEnvMappings(manifest));
	}

	public WFAppManifest checkWFAppManifest(WFAppManifest manifest) throws RemoteException, ServerOperationFailed {
		// Paths are mapped and the working directory is set before the handler checks the
		// manifest.
		manifest = setWFAppEnvMappings(manifest);
		manifest.setWorkingDir(packageDir(manifest));
		return new WFAppHandler().checkManifest(manifest);
	}

	public String packageWFApp(WFAppManifest manifest) throws RemoteException, ServerOperationFailed {
		manifest = setWFAppEnvMappings(manifest);
		manifest.setWorkingDir(packageDir(manifest));
		return new WFAppHandler().exportPackage(manifest);
	}

	/**
	 * Installs a workflow application package; returns the class path of its classes.
	 */
	public String installWFApp(String packageDMSPath) throws RemoteException, ServerOperationFailed {
		WFAppHandler wfAppHandler = new WFAppHandler();
		WFAppManifest manifest = null;
		try {
			// The manifest is read from inside the package archive; any failure while reading it
			// fails the install.
			InputStream in = wfAppHandler.getArchiveStrategy().getInputStream(new File(packageDMSPath), WFAppConstants.ARCHIVED_MANIFEST_FILE);
			manifest = WFAppManifest.convertFromXML(in);
			in.close();
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.IMPORT_WF_APP_PACKAGE_FAILED, e);
		}
		manifest.setWorkingDir(packageDir(manifest));
		// The import works from the package path itself.
		String classPath = wfAppHandler.importPackage(packageDMSPath);
		File packageFile = new File(packageDMSPath);
		// A package file is deleted after the import, while a directory is kept; a failed delete
		// is ignored.
		if (!packageFile.isDirectory())
			packageFile.delete();
		return classPath;
	}

	private static String packageDir(WFAppManifest manifest) {
		// Example: server root R and package I-BPM_A give R, the package folder constant and
		// I-BPM_A joined by the file separator.
		return SystemEnvironment.vServerRoot + File.separator + WFAppConstants.PACKAGE_FOLDER + File.separator + manifest.getPackageName();
	}

	/**
	 * The manifest with the server's virtual path patterns mapped to this machine's paths.
	 */
	private WFAppManifest setWFAppEnvMappings(WFAppManifest manifest) throws ServerOperationFailed {
		try {
			Hashtable virtualToReal = new Hashtable();
			String currentFolderPath = new File(".").getAbsolutePath();
			String rootFolderPath = null;
			// The local root is the user's home directory with a trailing separator. Without
			// user.home it is the current path up to and including its first separator, so
			// "/opt/app/." gives "/".
			if (System.getProperty("user.home") != null) {
				rootFolderPath = new File(System.getProperty("user.home")).getAbsolutePath();
				if (rootFolderPath.charAt(rootFolderPath.length() - 1) != File.separatorChar)
					rootFolderPath = rootFolderPath + File.separatorChar;
			}
			else
				rootFolderPath = currentFolderPath.substring(0, currentFolderPath.indexOf(File.separator) + 1);
			virtualToReal.put(WFAppConstants.IBPM_SERVER_ROOT_PATTERN, SystemEnvironment.vServerRoot);
			virtualToReal.put(WFAppConstants.IBPM_WWW_URL_PATTERN, SystemEnvironment.vServerBaseURL);
			virtualToReal.put(WFAppConstants.SERVER_ROOT_PATTERN, rootFolderPath);
			String dmsRoot = SystemEnvironment.vDMSRoot;
			if (dmsRoot != null) {
				StringTokenizer st = new StringTokenizer(dmsRoot, ",");
				int i = 0;
				// Each comma-separated DMS root gets a numbered pattern: the pattern's last "%" is
				// replaced by the index followed by "%", so the second root uses index 1.
				while (st.hasMoreTokens()) {
					String folderPath = st.nextToken().trim();
					// A root containing FormsRepository after its first character maps the web
					// root to the part before it; a later such root overrides an earlier one.
					if (folderPath.indexOf("FormsRepository") > 0)
						virtualToReal.put(WFAppConstants.IBPM_WWW_ROOT_PATTERN, folderPath.substring(0, folderPath.indexOf("FormsRepository")));
					int index = WFAppConstants.IBPM_DMS_ROOT_PATTERN.lastIndexOf("%");
					virtualToReal.put(WFAppConstants.IBPM_DMS_ROOT_PATTERN.substring(0, index) + i + "%", folderPath);
					i++;
				}
			}
			manifest.setVirtualToRealMapping(virtualToReal);
			return manifest;
		}
		catch (Exception e) {
			// Any failure while building the mappings is wrapped in one error code.
			throw new ServerOperationFailed(ErrorMessage.SET_WF_APP_ENV_MAPPING_FAILED, e);
		}
	}
}
