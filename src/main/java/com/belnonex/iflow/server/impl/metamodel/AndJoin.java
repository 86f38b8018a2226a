/*
 * Handles each event addressed to an and-join instance. It accepts only an arrival on one of its
 * incoming arrows, an edit activation or an edit reset, and then reads the state of every incoming
 * arrow from the process instance p. Arrow state lives in p, so each call sees the arrivals
 * recorded by earlier calls. Until all arrows are active the join only marks itself active. Once
 * all are active, or on a reset, it clears the incoming arrows and closes, activating the outgoing
 * arrows only when not resetting.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The and-join: it waits (active) until every incoming arrow has arrived, then resets them and
 * activates its outgoing arrows. Reset by hand (RESET_EVENT_FROM_EDIT), it resets its incoming
 * arrows and closes without going on: it waits again for every arrow.
 */
public class AndJoin extends ActivityType
{
	private DebugLog dLog = new DebugLog("AndJoin");

	public AndJoin(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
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
		boolean reset = RESET_EVENT_FROM_EDIT.equals(event.eventType);
		// findExpectation returns expts.length when no incoming label matches: with arrows
		// labelled "a" and "b", event "c" gives 2 >= 2 and is rejected.
		if (findExpectation(expts, event.eventType) >= expts.length && !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType) && !reset)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
		// Arrow.handleEvent marks an arrow active before it queues its arrival, so the arriving
		// arrow already counts here. With no incoming arrows, all stays true and the join fires at
		// once.
		boolean all = true;
		for (int i = 0; i < expts.length; i++)
			if (expts[i].state != Arrow.ARROW_ACTIVE)
				all = false;
		if (!all && !reset)
		{
			// Only the first partial arrival changes the state and notifies.
			if (al.state != ActivityInstanceStatesEnum._AisActive)
			{
				p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._AisActive);
				aiNotification(al, ActivityInstanceStatesEnum._AisActive, ret);
			}
			event.isHandled = EventHandledTypeEnum._Handled;
			return ret;
		}
		// Clearing every incoming arrow makes the next round wait for all of them again.
		for (int i = 0; i < expts.length; i++)
			p.setArrowState(expts[i].arrowInstanceId, Arrow.ARROW_INACTIVE);
		if (!reset)
			activateObligations(event, p, al.activityInstanceId, ret);
		p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._AisClosed);
		aiNotification(al, ActivityInstanceStatesEnum._AisClosed, ret);
		event.isHandled = EventHandledTypeEnum._Handled;
		return ret;
	}
}
