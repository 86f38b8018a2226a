package com.belnonex.iflow.server.impl.actionagent;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationObserverInfo;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.intf.NotificationAgent;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Listens to the work item notifications for the workspace (action) agents of ActionAgents.xml:
 * each work item whose responsible is the name of a registered agent is queued for that agent.
 */
public class AgentManager implements NotificationAgent
{
	private static DebugLog dLog = new DebugLog("AgentManager");

	private ServerEnvServices svcs;

	/** For each agent name (lower case), the queued WINotificationData. */
	private Hashtable pending = new Hashtable();

	private long observerId = -1;

	public AgentManager(ServerEnvServices svcs)
	{
		this.svcs = svcs;
	}

	/**
	 * Registers for the work item notifications of the server.
	 */
	public void startWIListener() throws Exception
	{
		ActionAgent[] agents = new ActionAgentParser().getAllActionAgents();
		for (int i = 0; i < agents.length; i++)
			registerAgent(agents[i].getName());
		NotificationObserverInfo obsInfo = new NotificationObserverInfo();
		obsInfo.observerType = 2;
		obsInfo.observer = this;
		obsInfo.eventClass = NotificationClassEnum.WorkItem;
		svcs.nm.register(obsInfo);
		observerId = obsInfo.observerId;
	}

	public synchronized void registerAgent(String agentName)
	{
		if (!pending.containsKey(agentName.toLowerCase()))
			pending.put(agentName.toLowerCase(), new Vector());
	}

	/**
	 * Takes the work items queued for the agent.
	 */
	public synchronized WINotificationData[] takeWorkItems(String agentName)
	{
		Vector v = (Vector) pending.get(agentName.toLowerCase());
		if (v == null)
			return new WINotificationData[0];
		WINotificationData[] wis = new WINotificationData[v.size()];
		v.copyInto(wis);
		v.removeAllElements();
		return wis;
	}

	// ------------------------------------------------------- observer side

	public void push(NotificationInfo ni) throws ServerOperationFailed
	{
		if (!(ni.data instanceof WINotificationData))
			return;
		WINotificationData wi = (WINotificationData) ni.data;
		if (wi.responsible == null)
			return;
		synchronized (this)
		{
			Vector v = (Vector) pending.get(wi.responsible.toLowerCase());
			if (v != null)
			{
				v.addElement(wi);
				if (DebugLog.TRACE_INF) dLog.prn("work item " + wi.workItemId + " queued for agent " + wi.responsible);
			}
		}
	}

	public void register(NotificationObserverInfo observerInfo) throws ServerOperationFailed
	{
		throw new ServerOperationFailed(10066, "AgentManager.register");
	}

	public void unregister(long id) throws ServerOperationFailed
	{
		if (id == observerId && svcs.nm != null)
		{
			try
			{
				svcs.nm.unregister(id);
			}
			catch (Exception e)
			{
				dLog.prn(0, "unregister: " + e);
			}
		}
	}
}
