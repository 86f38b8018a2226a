/*
 * Handles an arrival at an exit node. The event must match an arrow the node expects, or be the
 * edit activation. The process definition's commit script runs first, then its commit Java action
 * set, both in the node's enactment context, and a blank one is skipped. The node is then closed,
 * and a process close event coded Exit is added to the returned EventSet. That close event carries
 * the arriving event's responsible.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The exit node: an arrival runs the process's commit script and Java action set, closes the node and asks the
 * process to close.
 */
public class Exit extends ActivityType
{
	private DebugLog dLog = new DebugLog("Exit");

	public Exit(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(" + event.eventType + ")");
		EventSet ret = new EventSet();
		ActivityInstanceStruct al = p.getActivityInstance(event.consumerId);
		if (al == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity");
		ArrowInstanceStruct[] expts = p.getExpectations(al.activityInstanceId);
		if (findExpectation(expts, event.eventType) >= expts.length && !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType))
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
		ProcessDefinitionStruct pds = p.getDefinition();
		// The script runs before the Java action set, so the actions see any attribute the script
		// changed.
		if (pds.commitScript != null && pds.commitScript.trim().length() > 0)
			p.getEnactmentContext(al.activityInstanceId).evaluateScript(pds.commitScript, ProcessDefinitionFieldsEnum.CommitScript.toString());
		if (pds.commitJavaActionSet != null && pds.commitJavaActionSet.trim().length() > 0)
			JavaActionEngine.executeJavaActionSet(pds.commitJavaActionSet, p.getEnactmentContext(al.activityInstanceId));
		// Closing happens only after both commit steps succeed; a failure in either throws before
		// the node or process changes state.
		p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._AisClosed);
		aiNotification(al, ActivityInstanceStatesEnum._AisClosed, ret);
		TWFEvent close = processEvent(event, PROCESS_CLOSE_EVENT_TYPE);
		close.eventCode = HistoryEventCodeEnum.Exit.value();
		close.responsible = event.responsible;
		ret.addEnactmentEvent(close);
		event.isHandled = EventHandledTypeEnum._Handled;
		return ret;
	}
}
