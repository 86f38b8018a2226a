package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;

/**
 * The handler of a process type: the flow engine hands it the events of the process instances
 * of its type.
 */
public class ProcessType
{
	private static DebugLog dLog = new DebugLog("ProcessType");

	private int processTypeId;
	private ServerEnvServices svcs;

	public ProcessType(ServerEnvServices svcs, int processTypeId)
	{
		this.svcs = svcs;
		this.processTypeId = processTypeId;
	}

	public int getProcessTypeId()
	{
		return processTypeId;
	}

	/**
	 * Handles one event of a process instance of this type.
	 */
	public void handleEvent(TWFEvent evt) throws ServerOperationFailed
	{
		throw notEnacted("handleEvent(" + evt.eventType + ")");
	}

	/**
	 * Ends the process instance of the event at once, recording the reason.
	 */
	public void terminate(TWFEvent evt, String reason) throws ServerOperationFailed
	{
		throw notEnacted("terminate(" + evt.processInstanceId + ")");
	}

	/**
	 * Process instances are run by the enactment engine (node model and instance implementation),
	 * which this server does not hold yet.
	 */
	private ServerOperationFailed notEnacted(String what)
	{
		ServerOperationFailed sof = new ServerOperationFailed(10066, "ProcessType." + what);
		dLog.prn(0, sof.getMessage());
		return sof;
	}
}
