package com.belnonex.iflow.server.impl.actionagent;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationObserverInfo;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.intf.ActionAgentIntf;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.server.intf.NotificationAgent;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Listens to the work item notifications for the workspace (action) agents of ActionAgents.xml:
 * each work item whose responsible is the name of a registered agent is queued for that agent,
 * and a thread of its own serves the queued work items (see serve).
 */
public class AgentManager implements NotificationAgent
{
	private static DebugLog dLog = new DebugLog("AgentManager");

	private ServerEnvServices svcs;

	/** For each agent name (lower case), the queued WINotificationData. */
	private Hashtable pending = new Hashtable();

	private long observerId = -1;

	/** The configured agents and, once used, their ActionAgentIntf objects, by name (lower case). */
	private Hashtable agents = new Hashtable();
	private Hashtable services = new Hashtable();

	public AgentManager(ServerEnvServices svcs)
	{
		this.svcs = svcs;
	}

	/**
	 * Registers for the work item notifications of the server.
	 */
	public void startWIListener() throws Exception
	{
		ActionAgent[] agents = loadAgents();
		NotificationObserverInfo obsInfo = new NotificationObserverInfo();
		obsInfo.observerType = 2;
		obsInfo.observer = this;
		obsInfo.eventClass = NotificationClassEnum.WorkItem;
		svcs.nm.register(obsInfo);
		observerId = obsInfo.observerId;
		if (agents.length == 0)
			return;
		Thread server = new Thread("AgentManager")
		{
			public void run()
			{
				serveAgents();
			}
		};
		server.setDaemon(true);
		server.start();
	}

	/**
	 * Reads the agents of ActionAgents.xml; work items are queued for each.
	 */
	protected ActionAgent[] loadAgents() throws Exception
	{
		ActionAgent[] agents = new ActionAgentParser().getAllActionAgents();
		for (int i = 0; i < agents.length; i++)
		{
			registerAgent(agents[i].getName());
			this.agents.put(agents[i].getName().toLowerCase(), agents[i]);
		}
		return agents;
	}

	/**
	 * Waits for queued work items and serves them, agent by agent.
	 */
	private void serveAgents()
	{
		while (true)
		{
			try
			{
				synchronized (this)
				{
					while (!hasQueued())
						wait();
				}
				serveQueued();
			}
			catch (InterruptedException ie)
			{
				return;
			}
		}
	}

	/**
	 * Serves the work items queued now, agent by agent.
	 */
	protected void serveQueued()
	{
		for (java.util.Enumeration e = agents.elements(); e.hasMoreElements();)
		{
			ActionAgent agent = (ActionAgent) e.nextElement();
			WINotificationData[] wis = takeWorkItems(agent.getName());
			for (int i = 0; i < wis.length; i++)
				serve(agent, wis[i]);
		}
	}

	private synchronized boolean hasQueued()
	{
		for (java.util.Enumeration e = pending.elements(); e.hasMoreElements();)
			if (((Vector) e.nextElement()).size() > 0)
				return true;
		return false;
	}

	/**
	 * A new work item of the agent: its ActionAgentIntf class (one object for each agent) is
	 * called with the work item's enactment context and the agent's configuration file, and the
	 * choice it returns (an outgoing arrow's label) is made on the work item in the agent's name;
	 * null leaves the work item as it is. Failures are logged.
	 */
	public void serve(ActionAgent agent, WINotificationData wi)
	{
		if (wi.eventType != NotificationTypeEnum._Create)
			return;
		try
		{
			ActionAgentIntf service = (ActionAgentIntf) services.get(agent.getName().toLowerCase());
			if (service == null)
			{
				service = (ActionAgentIntf) Class.forName(agent.getClassName()).getDeclaredConstructor().newInstance();
				services.put(agent.getName().toLowerCase(), service);
			}
			BaseProcessInstanceIntf p = processInstance(wi.processInstanceId);
			String choice = service.invokeService(new IflowEnactmentContextImpl(svcs, p, wi.activityInstanceId, wi.activityLabel,
					agent.getName()), agent.getConfigFile());
			if (DebugLog.TRACE_INF) dLog.prn("agent " + agent.getName() + ", work item " + wi.workItemId + ": " + choice);
			if (choice == null)
				return;
			ArrowInstanceStruct[] arws = p.getObligations(wi.activityInstanceId);
			for (int i = 0; i < arws.length; i++)
				if (choice.equals(arws[i].label))
				{
					makeChoice(p, wi.workItemId, arws[i].arrowInstanceId, agent.getName());
					return;
				}
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal choice : " + choice);
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "serve(" + agent.getName() + ", " + wi.workItemId + "): " + e);
		}
	}

	protected BaseProcessInstanceIntf processInstance(long processInstanceId) throws Exception
	{
		return TWFProcessInstanceImpl.find(svcs, processInstanceId);
	}

	/**
	 * Makes the choice (arrow instance) on the work item in the agent's name.
	 */
	protected void makeChoice(BaseProcessInstanceIntf p, long workItemId, long arrowInstanceId, String agentName) throws Exception
	{
		p.makeChoice(workItemId, arrowInstanceId, agentName, 0);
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
				notifyAll();
				if (DebugLog.TRACE_INF) dLog.prn("work item " + wi.workItemId + " queued for agent " + wi.responsible);
			}
		}
	}

	public void register(NotificationObserverInfo observerInfo) throws ServerOperationFailed
	{
		throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "AgentManager.register");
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
				dLog.prn(DebugLog.ERR, "unregister: " + e);
			}
		}
	}
}
