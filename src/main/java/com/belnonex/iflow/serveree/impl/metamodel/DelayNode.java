/*
 * Handles a delay node in two phases. An arrival or an editor activation loads the activity
 * definition; with timer definitions, one timer instance is resolved and created per definition,
 * the timers are stored on the activity instance and the node goes active, otherwise the node
 * passes at once. A later timer event passes the node if it is still active, discarding the
 * remaining timers, activating the outgoing arrows and closing the node; a timer event for a node
 * no longer active is marked discarded in the history. Every failure leaves as a logged
 * ServerOperationFailed.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ActivityTimerType;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Date;

/**
 * The delay node: an arrival starts its timers and the node waits (active); when its first timer
 * fires it closes and activates its outgoing arrows. Without timers it passes at once.
 */
public class DelayNode extends ActivityType
{
	private DebugLog dLog = new DebugLog("DelayNode");

	public DelayNode(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection) throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(" + event.eventType + ")");
		EventSet enactmentResult = new EventSet();
		ProcessInstanceER procInst = event.procInst;
		try
		{
			ActivityInstanceStruct actInst = procInst.getActivityInstance(event.consumerId);
			if (actInst == null)
				throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity");
			if (TIMER_EVENT_TYPE.equals(event.eventType))
			{
				// Once the node is no longer active, for example after pass has already run for
				// another timer, the timer event is marked discarded in the history instead of
				// passing the node again.
				if (actInst.state != ActivityInstanceStatesEnum._AisActive)
				{
					event.isHandled = EventHandledTypeEnum._Discarded;
					dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.historyId, event.isHandled);
					return enactmentResult;
				}
				pass(event, actInst, dbConnection, enactmentResult);
				return enactmentResult;
			}
			// Timer events have returned above, so from here the event must be an arrival the node
			// expects or an editor activation.
			if (findExpectation(procInst, actInst.activityInstanceId, event.eventType) == null
					&& !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType))
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
			ActivityDefinitionStruct actDef = dbConnection.getActivityDefinition(actInst.activityDefinitionId);
			// A missing definition or an empty timer list, such as a delay node with zero timers,
			// makes the node pass at once without ever going active.
			if (actDef == null || actDef.timerDefinitions == null || actDef.timerDefinitions.length == 0)
			{
				pass(event, actInst, dbConnection, enactmentResult);
				return enactmentResult;
			}
			startTimers(event, actInst, actDef, dbConnection, enactmentResult);
			setState(actInst, ActivityInstanceStatesEnum._AisActive, procInst, enactmentResult);
			event.isHandled = EventHandledTypeEnum._Handled;
			return enactmentResult;
		}
		catch (Exception e)
		{
			// A ServerOperationFailed keeps its own message while any other exception from the
			// database or timer calls is wrapped; both are logged before being thrown on.
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e
					: new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "handleEvent: " + sof);
			throw sof;
		}
	}

	private void startTimers(TWFEvent event, ActivityInstanceStruct actInst, ActivityDefinitionStruct actDef,
			DbServiceSR dbConnection, EventSet enactmentResult) throws Exception
	{
		ProcessInstanceER procInst = event.procInst;
		// The current values of every element of the process data set are read here and handed to
		// resolveTimerTime with each timer definition.
		DataSetDefinitionStruct dataSet = dbConnection.getProcessDataSetDefinition(procInst.getProcDefId());
		String[] eleNames = new String[dataSet.elements.length];
		for (int k = 0; k < eleNames.length; k++)
			eleNames[k] = dataSet.elements[k].name;
		NameValueStruct[] avl = procInst.getProcessDataSetElements(eleNames);
		ActivityTimerType tt = (ActivityTimerType) TimerEngine.timerTypes.get(Long.valueOf(TimerTypeEnum.ActivityTimer.value()));
		TimerInstanceStruct[] timers = new TimerInstanceStruct[actDef.timerDefinitions.length];
		for (int j = 0; j < actDef.timerDefinitions.length; j++)
		{
			TimedEvent tEvt = tt.resolveTimerTime(actDef.timerDefinitions[j], avl);
			// Each timer gets a new instance id, and its consumer is that same id, so the timer
			// event addresses its own timer instance.
			tEvt.timerInstanceId = LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance, dbConnection);
			tEvt.timerDefinitionId = actDef.timerDefinitions[j].timerDefinitionId;
			tEvt.eventType = TIMER_EVENT_TYPE;
			tEvt.eventData = DEFAULT_BINARY_DATA;
			tEvt.producerType = METATYPE_ACTIVITY;
			tEvt.producerId = actInst.activityInstanceId;
			tEvt.consumerType = METATYPE_TIMERTYPE;
			tEvt.consumerId = tEvt.timerInstanceId;
			tEvt.isHandled = EventHandledTypeEnum._New;
			tEvt.timestamp = new Date().getTime();
			// The responsible field carries the activity instance id as text, tying the timer back
			// to this delay node.
			tEvt.responsible = Long.toString(actInst.activityInstanceId);
			tEvt.processInstanceId = actInst.processInstanceId;
			// The created timer instance is both kept for the activity instance and queued in the
			// result, which lists the timer instances to start.
			timers[j] = TimerEngine.createEvent(tEvt, dbConnection);
			enactmentResult.addTimerEvent(timers[j]);
		}
		procInst.setActivityTimers(actInst.activityInstanceId, timers);
	}

	/**
	 * Discards the timers still waiting, activates the outgoing arrows and closes the node.
	 */
	private void pass(TWFEvent event, ActivityInstanceStruct actInst, DbServiceSR dbConnection, EventSet enactmentResult)
			throws Exception
	{
		// Every timer the engine still lists for this activity is marked discarded before the node
		// moves on.
		java.util.Enumeration pending = TimerEngine.getActivityTimers(actInst.activityInstanceId, dbConnection);
		while (pending.hasMoreElements())
		{
			TimedEvent te = (TimedEvent) pending.nextElement();
			dbConnection.updatePFisHandled(DbObjectTypeEnum.TimerInstance, te.timerInstanceId, EventHandledTypeEnum._Discarded);
		}
		TWFEvent cause = event;
		// A timer event's consumer is the timer instance, not the node, so a fresh cause is built
		// whose consumerId is the activity instance; activateArrow takes the producer of each
		// arrow activation from it. For an arrival the event already names the node.
		if (TIMER_EVENT_TYPE.equals(event.eventType))
		{
			cause = new TWFEvent();
			cause.responsible = PROCESS_EVENT_RESPONSIBLE;
			cause.consumerId = actInst.activityInstanceId;
			cause.processInstanceId = actInst.processInstanceId;
			cause.procInst = event.procInst;
			cause.inTxn = event.inTxn;
		}
		activateObligations(cause, actInst.activityInstanceId, dbConnection, enactmentResult);
		setState(actInst, ActivityInstanceStatesEnum._AisClosed, event.procInst, enactmentResult);
		event.isHandled = EventHandledTypeEnum._Handled;
	}

	public int getMetaType()
	{
		return WFElement.METATYPE_ACTIVITY.value();
	}

	public int getType()
	{
		return ActivityTypeEnum.DelayNode.value();
	}

	public ActivityTypeEnum getActivityType()
	{
		return ActivityTypeEnum.DelayNode;
	}
}
