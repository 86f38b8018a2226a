package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.server.impl.actionagent.ActionAgent;
import com.belnonex.iflow.server.impl.actionagent.ActionAgentParser;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The workspace (action) agents of the EJB edition, read from ActionAgents.xml: each work item
 * notification whose responsible is a registered agent is queued for that agent.
 */
public class AgentManager {
	private static DebugLog dLog = new DebugLog("AgentManager");

	/** For each agent name (lower case), the queued WINotificationData. */
	private Hashtable pending = new Hashtable();

	public AgentManager() throws Exception {
		ActionAgent[] agents = new ActionAgentParser().getAllActionAgents();
		for (int i = 0; i < agents.length; i++)
			pending.put(agents[i].getName().toLowerCase(), new Vector());
		if (DebugLog.TRACE_INF) dLog.prn(agents.length + " action agents");
	}

	/**
	 * Queues the work item for its responsible if that is an agent; returns whether it was.
	 */
	public synchronized boolean push(WINotificationData wi) {
		if (wi.responsible == null)
			return false;
		Vector v = (Vector) pending.get(wi.responsible.toLowerCase());
		if (v == null)
			return false;
		v.addElement(wi);
		return true;
	}

	/**
	 * Takes the work items queued for the agent.
	 */
	public synchronized WINotificationData[] takeWorkItems(String agentName) {
		Vector v = (Vector) pending.get(agentName.toLowerCase());
		if (v == null)
			return new WINotificationData[0];
		WINotificationData[] wis = new WINotificationData[v.size()];
		v.copyInto(wis);
		v.removeAllElements();
		return wis;
	}
}
