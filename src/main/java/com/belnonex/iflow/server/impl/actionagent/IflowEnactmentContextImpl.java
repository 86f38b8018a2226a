/*
 * Gives an action agent a view of one process instance and one of its activity instances. Some
 * calls go straight to the process instance p. Others go through a ServerEnactmentContextImpl
 * built over the same p and activity id, and the failed helper logs that object's checked
 * exceptions and rethrows them as ServerOperationFailed. The process definition is read once, in
 * the constructor, and the definition name, identifier and id are answered from that copy.
 * getServerOption chooses between two UserAgentImpl classes depending on whether svcs is null.
 */
package com.belnonex.iflow.server.impl.actionagent;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.serverimpl.UserAgentImpl;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The enactment context an action agent gets for the work item it serves: the process of the
 * work item and its activity, read and changed in the server (each call in a transaction of its
 * own). Lists of names are comma-separated strings. The process is the RMI server's or, without
 * its services (svcs null), the EJB edition's.
 */
public class IflowEnactmentContextImpl implements IflowEnactmentContextIntf
{
	private static DebugLog dLog = new DebugLog("IflowEnactmentContextImpl");

	private ServerEnvServices svcs;
	private BaseProcessInstanceIntf p;
	/**
	 * Serves the attribute, attachment, choice and e-mail calls, so they behave the same way as
	 * they do for Java actions.
	 */
	private ServerEnactmentContext sec;
	private long activityInstanceId;
	private String activityName;
	/**
	 * Recorded as the acting user when attributes and attachments change; it is null when
	 * ServerEnactmentContextImpl.evaluateScript builds this object.
	 */
	private String agentName;
	private ProcessDefinitionStruct pds;

	public IflowEnactmentContextImpl(ServerEnvServices svcs, BaseProcessInstanceIntf p, long activityInstanceId, String activityName,
			String agentName) throws ServerOperationFailed
	{
		this.svcs = svcs;
		this.p = p;
		this.sec = new ServerEnactmentContextImpl(p, activityInstanceId);
		this.activityInstanceId = activityInstanceId;
		this.activityName = activityName;
		this.agentName = agentName;
		// If the definition cannot be read, no context is created, because this call throws out of
		// the constructor.
		this.pds = p.getProcessDefinitionDetails();
	}

	public String getCurrentProcessId()
	{
		return Long.toString(p.getTWFElementId());
	}

	public String getCurrentActivityId()
	{
		return Long.toString(activityInstanceId);
	}

	public String getCurrentActivityName()
	{
		return activityName;
	}

	/**
	 * An action agent runs for a work item, not for one of the Java action sets: 0.
	 */
	public int getCurrentActionType()
	{
		return 0;
	}

	public String getProcessDefinitionName()
	{
		return pds.label;
	}

	public String getProcessDefinitionIdentifier()
	{
		return pds.templateIdentifier;
	}

	/**
	 * Returns the same value as getCurrentProcessId.
	 */
	public String getProcessId()
	{
		return Long.toString(p.getTWFElementId());
	}

	public String getProcessDefinitionId() throws RemoteException, ServerOperationFailed
	{
		return Long.toString(pds.processDefinitionId);
	}

	public String getProcessName() throws RemoteException, ServerOperationFailed
	{
		return p.getLabel();
	}

	public String getProcessTitle() throws RemoteException, ServerOperationFailed
	{
		return p.getTitle();
	}

	public String getProcessDescription() throws RemoteException, ServerOperationFailed
	{
		return p.getDescription();
	}

	public int getProcessPriority() throws RemoteException, ServerOperationFailed
	{
		// getAllDetails is fetched again on every call, so priority and initiator are not cached
		// the way the definition is.
		return p.getAllDetails(null).priority;
	}

	public String getProcessInitiator() throws RemoteException, ServerOperationFailed
	{
		return p.getAllDetails(null).initiator;
	}

	public String getProcessOwners() throws RemoteException, ServerOperationFailed
	{
		return Util.convertToCommaString(p.getOwners());
	}

	public String getGroupMembers(String group) throws RemoteException, ServerOperationFailed
	{
		return Util.convertToCommaString(p.getMembers(group));
	}

	public String getInitiator() throws RemoteException, ServerOperationFailed
	{
		return getProcessInitiator();
	}

	/**
	 * The members of each group of the list; _CDL_PROCOWNERS stands for the process owners and
	 * _CDL_PROCINITIATOR for the initiator.
	 */
	public String getMembers(String groups) throws RemoteException, ServerOperationFailed
	{
		// The Vector keeps names in first-seen order and drops repeats across groups. For example,
		// "g1, _CDL_PROCOWNERS" with g1 = {a,b} and owners = {b,c} gives a,b,c.
		Vector v = new Vector();
		// A null list is read as empty, so no groups are looked up.
		StringTokenizer st = new StringTokenizer(groups == null ? "" : groups, ",");
		while (st.hasMoreTokens())
		{
			// Trimming allows spaces around the commas.
			String g = st.nextToken().trim();
			String[] m = g.equals("_CDL_PROCOWNERS") ? p.getOwners() : g.equals("_CDL_PROCINITIATOR") ? new String[] {getProcessInitiator()}
					: p.getMembers(g);
			// contains uses equals, so names that differ only in case are both kept.
			for (int i = 0; i < m.length; i++)
				if (!v.contains(m[i]))
					v.addElement(m[i]);
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return Util.convertToCommaString(r);
	}

	/**
	 * The assignees of the process's activity of that name.
	 */
	public String getActivityAssignees(String act) throws RemoteException, ServerOperationFailed
	{
		// The first activity whose label matches is used; if none matches, activity throws
		// ServerOperationFailed.
		return Util.convertToCommaString(p.getActivityAssignees(activity(act).activityInstanceId));
	}

	public AVLElement[] getAllProcessAttributes() throws RemoteException, ServerOperationFailed
	{
		return p.getAllProcessDataSetElements(null);
	}

	public String getProcessAttribute(String name) throws RemoteException, ServerOperationFailed
	{
		try
		{
			// A failure comes back through failed, which rethrows a ServerOperationFailed
			// unchanged and wraps any other exception.
			return sec.getProcessAttribute(name);
		}
		catch (Exception e)
		{
			throw failed("getProcessAttribute", e);
		}
	}

	public int getProcessAttributeType(String name) throws RemoteException, ServerOperationFailed
	{
		try
		{
			return sec.getProcessAttributeType(name);
		}
		catch (Exception e)
		{
			throw failed("getProcessAttributeType", e);
		}
	}

	public String[] getAllAttachmentNames() throws RemoteException, ServerOperationFailed
	{
		try
		{
			return sec.getAllAttachmentNames();
		}
		catch (Exception e)
		{
			throw failed("getAllAttachmentNames", e);
		}
	}

	public String getAttachment(String name) throws RemoteException, ServerOperationFailed
	{
		try
		{
			return sec.getAttachment(name);
		}
		catch (Exception e)
		{
			throw failed("getAttachment", e);
		}
	}

	public String[] getChoices() throws RemoteException, ServerOperationFailed
	{
		try
		{
			return sec.getChoices();
		}
		catch (Exception e)
		{
			throw failed("getChoices", e);
		}
	}

	/**
	 * The actor of the process's activity whose definition has that id.
	 */
	public String getActivityActor(String plandefActId) throws RemoteException, ServerOperationFailed
	{
		// Each definition id is compared in decimal form with the trimmed argument, so " 42 "
		// finds definition 42. A null argument becomes "", which never matches. The first instance
		// in the details' order wins, whatever its state.
		ActivityInstanceStruct[] ais = p.getAllDetails(null).activities;
		for (int i = 0; i < ais.length; i++)
			if (Long.toString(ais[i].activityDefinitionId).equals(plandefActId == null ? "" : plandefActId.trim()))
				return p.getActivityActor(ais[i].activityInstanceId);
		throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity definition " + plandefActId);
	}

	public boolean setActivityAssignees(String actors) throws RemoteException, ServerOperationFailed
	{
		// This and the other boolean setters return true whenever no exception is thrown; a
		// failure is reported only by the exception.
		p.setActivityAssignees(activityInstanceId, Util.convertToStringArray(actors));
		return true;
	}

	public boolean setProcessOwners(String owners) throws RemoteException, ServerOperationFailed
	{
		p.setProcessOwners(Util.convertToStringArray(owners));
		return true;
	}

	public String getOwners() throws RemoteException, ServerOperationFailed
	{
		return getProcessOwners();
	}

	public boolean setOwners(String owners) throws RemoteException, ServerOperationFailed
	{
		p.setOwners(Util.convertToStringArray(owners));
		return true;
	}

	/**
	 * Sets the value of the attribute; its type stays the one the plan gives it.
	 */
	public boolean setProcessAttribute(String paramName, String paramType, String paramValue) throws RemoteException, ServerOperationFailed
	{
		// paramType is not used. The agent name goes along with the value as the acting user.
		p.setOneProcessDataSetElement(paramName, paramValue, agentName);
		return true;
	}

	public boolean setProcessName(String procName) throws RemoteException, ServerOperationFailed
	{
		p.setProcessName(procName);
		return true;
	}

	public boolean setProcessPriority(int procPriority) throws RemoteException, ServerOperationFailed
	{
		p.setProcessPriority(procPriority);
		return true;
	}

	public boolean setProcessTitle(String procTitle) throws RemoteException, ServerOperationFailed
	{
		p.setProcessTitle(procTitle);
		return true;
	}

	public boolean setProcessDescription(String procDescription) throws RemoteException, ServerOperationFailed
	{
		p.setProcessDescription(procDescription);
		return true;
	}

	public boolean addAttachment(String att, String fileName) throws RemoteException, ServerOperationFailed
	{
		// The file name comes before the attachment name here, the same order
		// ServerEnactmentContextImpl.addAttachment uses.
		p.addAttachment(agentName, fileName, att);
		return true;
	}

	public boolean deleteAttachment(String att) throws RemoteException, ServerOperationFailed
	{
		p.deleteAttachment(agentName, att);
		return true;
	}

	public boolean sendEmail(String to, String cc, String bcc, String subject, String message, String from)
			throws RemoteException, ServerOperationFailed
	{
		// A null attachment list leaves bcc as given.
		return sendEmail(to, cc, bcc, subject, message, from, null);
	}

	public boolean sendEmail(String to, String cc, String bcc, String subject, String message, String from, String attachments)
			throws RemoteException, ServerOperationFailed
	{
		try
		{
			// sec's seven-argument sendEmail adds a non-empty attachment list to the bcc list
			// before sending.
			sec.sendEmail(to, cc, bcc, subject, message, from, attachments);
			return true;
		}
		catch (Exception e)
		{
			throw failed("sendEmail", e);
		}
	}

	public String getServerOption(String optn) throws RemoteException, ServerOperationFailed
	{
		// Without svcs, the serveree UserAgentImpl answers. Otherwise a temporary UserAgentImpl is
		// built under the agent name, with an empty password and client id -1.
		if (svcs == null)
			return new com.belnonex.iflow.serveree.impl.serverimpl.UserAgentImpl().getServerOption(optn);
		return new UserAgentImpl(agentName, "", svcs, -1).getServerOption(optn);
	}

	private ActivityInstanceStruct activity(String name) throws ServerOperationFailed
	{
		// The label must match exactly, case included. A null name matches nothing and ends in the
		// exception below.
		ActivityInstanceStruct[] ais = p.getAllDetails(null).activities;
		for (int i = 0; i < ais.length; i++)
			if (ais[i].activityLabel.equals(name))
				return ais[i];
		throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity " + name);
	}

	private static ServerOperationFailed failed(String what, Exception e)
	{
		// The exception is returned rather than thrown, so callers write "throw failed(...)" and
		// the compiler sees that the method ends there.
		ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		dLog.prn(DebugLog.ERR, what + ": " + sof);
		return sof;
	}
}
