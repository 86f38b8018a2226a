/*
 * Handles arrivals at an and-split node: an arrival the node expects, or an activation from the
 * editor, sends the flow down every outgoing arrow at once, and the node closes in the same step
 * without waiting. Any other event is refused as illegal.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The and-split: an arrival activates every outgoing arrow and closes the node.
 */
public class AndSplit extends ActivityType
{
	private DebugLog dLog = new DebugLog("AndSplit");

	public AndSplit(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection) throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(" + event.eventType + ")");
		EventSet enactmentResult = new EventSet();
		ProcessInstanceER procInst = event.procInst;
		ActivityInstanceStruct actInst = procInst.getActivityInstance(event.consumerId);
		if (actInst == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity");
		// An event is accepted when an incoming arrow's label equals its type, or when it is an
		// activation from the editor, which has no arrow behind it.
		if (findExpectation(procInst, actInst.activityInstanceId, event.eventType) == null
				&& !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType))
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
		// The outgoing arrows are activated before the node closes; the arrival each one posts
		// lands in this result for the caller to enact.
		activateObligations(event, actInst.activityInstanceId, dbConnection, enactmentResult);
		setState(actInst, ActivityInstanceStatesEnum._AisClosed, procInst, enactmentResult);
		event.isHandled = EventHandledTypeEnum._Handled;
		return enactmentResult;
	}

	public int getMetaType()
	{
		return WFElement.METATYPE_ACTIVITY.value();
	}

	public int getType()
	{
		return ActivityTypeEnum.AndSplitNode.value();
	}

	public ActivityTypeEnum getActivityType()
	{
		return ActivityTypeEnum.AndSplitNode;
	}
}
