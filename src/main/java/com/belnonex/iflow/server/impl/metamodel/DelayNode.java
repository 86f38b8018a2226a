/*
 * Handles the events addressed to a delay node instance of a process instance. An arrival the node
 * expects, or an edit activation, starts the node's timers, makes the node active and returns. A
 * node without timer definitions passes at once instead. A timer event reaching the active node
 * marks its timer instance handled and passes: the node's remaining timers are discarded, its
 * obligations activated and the node closed. Everything produced is gathered in the returned
 * EventSet for the caller to enact.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The delay node: an arrival starts its timers and the node waits (active); when its first timer
 * expires it closes and activates its outgoing arrows. Without timers it passes at once.
 */
public class DelayNode extends ActivityType
{
	private DebugLog dLog = new DebugLog("DelayNode");

	public DelayNode(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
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
		try
		{
			if (TIMER_EVENT_TYPE.equals(event.eventType))
			{
				// Only an active node reacts to a timer; in any other state, such as closed by an
				// earlier timer, the event is marked discarded and nothing changes.
				if (al.state != ActivityInstanceStatesEnum._AisActive)
				{
					event.isHandled = EventHandledTypeEnum._Discarded;
					return ret;
				}
				TimerInstanceStruct tis = p.db().getTimerInstance(event.producerId);
				// A missing timer instance does not stop the node from passing.
				if (tis != null)
				{
					tis.isHandled = EventHandledTypeEnum._Handled;
					p.db().updateTimerInstance(tis);
				}
				pass(event, p, al, ret);
				return ret;
			}
			ArrowInstanceStruct[] expts = p.getExpectations(al.activityInstanceId);
			// An event matching no expected arrow fails, unless it is the edit activation, which
			// needs no arrow.
			if (findExpectation(expts, event.eventType) >= expts.length && !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType))
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
			ActivityDefinitionStruct actDef = p.getActivityDefinition(al.activityDefinitionId);
			// With nothing to wait for, the arrival goes straight on as if a timer had expired.
			if (actDef == null || actDef.timerDefinitions == null || actDef.timerDefinitions.length == 0)
			{
				pass(event, p, al, ret);
				return ret;
			}
			Activity.startTimers(p, al, actDef, ret);
			p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._AisActive);
			aiNotification(al, ActivityInstanceStatesEnum._AisActive, ret);
			event.isHandled = EventHandledTypeEnum._Handled;
			return ret;
		}
		catch (Exception e)
		{
			// Any other failure is wrapped, so callers always receive a ServerOperationFailed.
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "handleEvent: " + sof);
			throw sof;
		}
	}

	private void pass(TWFEvent event, TWFProcessInstanceImpl p, ActivityInstanceStruct al, EventSet ret) throws Exception
	{
		TWFEvent cause = event;
		// A timer event is no arrival, so obligations are activated with a new cause owned by the
		// process rather than by the timer.
		if (TIMER_EVENT_TYPE.equals(event.eventType))
		{
			cause = new TWFEvent();
			cause.responsible = PROCESS_EVENT_RESPONSIBLE;
			cause.consumerId = al.activityInstanceId;
			cause.processInstanceId = al.processInstanceId;
		}
		// The node's other timers are discarded first, so only one expiry leads on.
		p.discardTimers(al.activityInstanceId);
		activateObligations(cause, p, al.activityInstanceId, ret);
		p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._AisClosed);
		aiNotification(al, ActivityInstanceStatesEnum._AisClosed, ret);
		event.isHandled = EventHandledTypeEnum._Handled;
	}
}
