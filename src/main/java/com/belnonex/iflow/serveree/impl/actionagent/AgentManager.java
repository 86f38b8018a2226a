package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.serverimpl.EventPoster;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Vector;

/**
 * The workspace (action) agents of the EJB edition, read from ActionAgents.xml, served as the
 * RMI server serves them: each work item notification posted (EventPoster) whose responsible is
 * a registered agent is served at once, in the transaction that posted it, by the agent's
 * ActionAgentIntf class; its choice goes to the enactment like a user's.
 */
public class AgentManager extends com.belnonex.iflow.server.impl.actionagent.AgentManager {
	private static DebugLog dLog = new DebugLog("AgentManager");

	public AgentManager() throws Exception {
		super(null);
		int n = loadAgents().length;
		if (DebugLog.TRACE_INF) dLog.prn(n + " action agents");
	}

	/**
	 * A notification of the server: a new work item of an agent is served.
	 */
	public void push(NotificationInfo ni) throws ServerOperationFailed {
		super.push(ni);
		serveQueued();
	}

	protected BaseProcessInstanceIntf processInstance(long processInstanceId) throws Exception {
		return LookupService.getProcessInstance(processInstanceId);
	}

	/**
	 * The choice event is posted to the enactment.
	 */
	protected void makeChoice(BaseProcessInstanceIntf p, long workItemId, long arrowInstanceId, String agentName) throws Exception {
		super.makeChoice(p, workItemId, arrowInstanceId, agentName);
		EventSet es = new EventSet();
		Vector v = ((ProcessInstanceER) p).getEnactmentsToPost();
		for (int i = 0; i < v.size(); i++)
			es.addEnactmentEvent((TWFEvent) v.elementAt(i));
		EventPoster.post(es);
	}
}
