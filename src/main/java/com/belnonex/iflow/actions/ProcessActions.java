package com.belnonex.iflow.actions;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.jsextension.JSProcessInstantiatorObject;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.TWFProcessInstance;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.impl.serverimpl.UserAgentImpl;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The built-in actions of the "Process" group of JavaActionDef.xml: each takes the arguments its
 * editor (gui.actioneditor) stores, already evaluated by the JavaActionEngine, then the context.
 */
public class ProcessActions
{
	private static DebugLog dLog = new DebugLog("ProcessActions");

	/** SetProcessNameEditor: the new process name. */
	public void setProcessName(String name, ServerEnactmentContext sec) throws Exception
	{
		sec.setProcessName(name);
	}

	/** SetProcessDescriptionEditor: the new description. */
	public void setProcessDescription(String description, ServerEnactmentContext sec) throws Exception
	{
		sec.setProcessDescription(description);
	}

	/** SetProcessPriorityEditor: the new priority, a number. */
	public void setProcessPriority(String priority, ServerEnactmentContext sec) throws Exception
	{
		try
		{
			sec.setProcessPriority((int) Double.parseDouble(priority.trim()));
		}
		catch (NumberFormatException e)
		{
			throw new ServerOperationFailed(ErrorMessage.INVALID_PROCESS_PRIORITY, e, priority);
		}
	}

	/** SetUdaEditor ("Get Performer"): the attribute takes the user who acted on the node. */
	public void getActivityActor(String udaName, ServerEnactmentContext sec) throws Exception
	{
		sec.setProcessAttribute(udaName, sec.getActor());
	}

	/** SetUdaEditor ("Get Process Initiator"): the attribute takes the process initiator. */
	public void getProcessInitiator(String udaName, ServerEnactmentContext sec) throws Exception
	{
		sec.setProcessAttribute(udaName, sec.getProcessInitiator());
	}

	/** UdaAssignmentEditor: the target attribute takes the value of the expression. */
	public void assignUda(String udaName, String value, ServerEnactmentContext sec) throws Exception
	{
		sec.setProcessAttribute(udaName, value);
	}

	/**
	 * StartProcessEditor: starts a process of the plan (process definition id) for the server;
	 * returns the id of the new process instance. In the EJB edition the plan's entity bean starts
	 * it, as a timer's create-process task does, and what the start produced is posted.
	 */
	public String startProcess(String planId, ServerEnactmentContext sec) throws Exception
	{
		if (SystemEnvironment.vServerType.startsWith("EE"))
		{
			ProcessDefinitionER pd = LookupService.getProcessDefinition(Long.parseLong(planId.trim()));
			long id = pd.startProcess(ActiveUsers.getServerInternalContext(ActiveUsers.SERVER_INTERNAL_OBJECT_TRIGGER_HANDLER)).getTWFElementId();
			UserAgentImpl.post(pd);
			return Long.toString(id);
		}
		ServerEnvServices svcs = JSProcessInstantiatorObject.svcs;
		if (svcs == null)
			throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "Start Process outside the workflow server");
		TWFProcessDefinition pd = (TWFProcessDefinition) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement,
				Long.parseLong(planId.trim()), svcs.getServerContext());
		TWFProcessInstance pi = pd.startProcess(svcs.getServerContext());
		if (DebugLog.TRACE_INF)
			dLog.prn("startProcess(" + planId + ") from " + sec.getCurrentProcessId() + ": " + pi.getTWFElementId());
		return Long.toString(pi.getTWFElementId());
	}
}
