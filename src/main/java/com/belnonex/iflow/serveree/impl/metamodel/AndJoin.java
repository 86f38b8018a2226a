/*
 * Handles arrivals at an and-join node: each arrival is checked against the node's incoming
 * arrows, and the node fires only when every incoming arrow is active. Firing sets all incoming
 * arrows back to inactive so the join can be reached again, activates the outgoing arrows and
 * closes the node; a reset event from the editor does the same but skips the outgoing arrows.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The and-join: it waits (active) until every incoming arrow has arrived, then resets them,
 * activates its outgoing arrows and closes. Reset by hand (RESET_EVENT_FROM_EDIT), it resets its
 * incoming arrows and closes without going on: it waits again for every arrow.
 */
public class AndJoin extends ActivityType
{
	private DebugLog dLog = new DebugLog("AndJoin");

	public AndJoin(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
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
		// A reset passes the arrival check and skips the wait below, so it always clears the
		// incoming arrows and closes the node.
		boolean reset = RESET_EVENT_FROM_EDIT.equals(event.eventType);
		if (findExpectation(procInst, actInst.activityInstanceId, event.eventType) == null
				&& !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType) && !reset)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
		ArrowInstanceStruct[] expts = procInst.getExpectations(actInst.activityInstanceId);
		boolean all = true;
		// Example: with three incoming arrows of which two are active, all stays false and the
		// node only goes active to wait; the third arrival makes all true and the join fires.
		for (int i = 0; i < expts.length; i++)
			if (procInst.getArrowState(expts[i].arrowInstanceId) != Arrow.ARROW_ACTIVE)
				all = false;
		if (!all && !reset)
		{
			if (actInst.state != ActivityInstanceStatesEnum._AisActive)
				setState(actInst, ActivityInstanceStatesEnum._AisActive, procInst, enactmentResult);
			event.isHandled = EventHandledTypeEnum._Handled;
			return enactmentResult;
		}
		// Clearing every incoming arrow lets the join count a fresh round of arrivals the next
		// time the flow reaches it.
		for (int i = 0; i < expts.length; i++)
			procInst.setArrowState(expts[i].arrowInstanceId, Arrow.ARROW_INACTIVE);
		if (!reset)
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
		return ActivityTypeEnum.AndJoinNode.value();
	}

	public ActivityTypeEnum getActivityType()
	{
		return ActivityTypeEnum.AndJoinNode;
	}
}
