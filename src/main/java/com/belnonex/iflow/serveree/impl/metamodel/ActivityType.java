/*
 * Base of the node handlers of the engine: each subclass's handleEvent takes an event addressed to
 * one activity instance, reads and changes the process instance carried in the event, and returns
 * an EventSet of what follows from it. The static helpers here supply the shared steps:
 * findExpectation checks that an event is an arrival the node awaits, activateObligations and
 * activateArrow push the flow down the outgoing arrows through an Arrow handler, processEvent
 * builds an event for the process itself, and setState records a new activity state with its
 * notification.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.ServerEnvServices;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.ArrowTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.util.Date;

/**
 * The handler of one kind of node (start, activity, split, join, ...). The handlers hold no
 * state of their own: everything they change is in the process instance of the event.
 */
public abstract class ActivityType implements WFElement, Serializable
{
	protected String name;
	protected int type;
	protected String description;
	protected boolean hasWorkItem;
	protected boolean hasBodyScript;
	protected boolean hasEpilogScript;

	/** The services of the server (static fields). */
	protected ServerEnvServices svcs;

	public ActivityType(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		this.name = name;
		this.type = type;
		this.description = description;
		this.hasWorkItem = hasWorkItem;
		this.hasBodyScript = hasBodyScript;
		this.hasEpilogScript = hasEpilogScript;
	}

	/**
	 * The event's consumerId names an activity instance of this kind, and its procInst must hold
	 * the process instance, which the handler reads and changes in place.
	 */
	public abstract EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection) throws ServerOperationFailed;

	public abstract int getMetaType();

	public abstract int getType();

	public abstract ActivityTypeEnum getActivityType();

	/**
	 * The incoming arrow whose label is the event type, or null when the event is not an arrival.
	 */
	protected static ArrowInstanceStruct findExpectation(ProcessInstanceER procInst, long activityInstanceId,
			String eventType) throws ServerOperationFailed
	{
		// An event matches an arrow when its type equals the arrow's label, since Arrow sends each
		// arrival with the label as its type; a null expectation array counts as no match.
		ArrowInstanceStruct[] expts = procInst.getExpectations(activityInstanceId);
		for (int i = 0; expts != null && i < expts.length; i++)
			if (eventType.equals(expts[i].label))
				return expts[i];
		return null;
	}

	/**
	 * Activates the outgoing arrow: the arrow hands the arrival to its target node.
	 */
	protected static void activateArrow(TWFEvent cause, long arrowInstanceId, DbServiceSR dbConnection,
			EventSet enactmentResult) throws ServerOperationFailed
	{
		TWFEvent evt = new TWFEvent();
		evt.eventType = ACTIVATE_EVENT;
		evt.eventCode = HistoryEventCodeEnum.Activate.value();
		evt.eventData = DEFAULT_BINARY_DATA;
		evt.timeStamp = new Date().getTime();
		evt.responsible = cause.responsible;
		evt.isHandled = EventHandledTypeEnum._New;
		evt.producerType = METATYPE_ACTIVITY;
		// The node that consumed the cause becomes the producer, so the history can follow the
		// flow from node to arrow to the next node.
		evt.producerId = cause.consumerId;
		evt.consumerType = METATYPE_ARROW;
		evt.consumerId = arrowInstanceId;
		evt.processInstanceId = cause.processInstanceId;
		evt.procInst = cause.procInst;
		// Passing procInst and inTxn on keeps the arrow working on the same process instance and
		// in the same transaction as the cause.
		evt.inTxn = cause.inTxn;
		// A new plain Arrow handler is built per call; Arrow.handleEvent works only from the event
		// and the process instance, not from these constructor values.
		ArrowType arrwType = new Arrow("Arrow", ArrowTypeEnum.Arrow.value(), "Arrow", false, true, true);
		arrwType.handleEvent(evt, dbConnection, enactmentResult);
		// The arrow id is recorded as changed because Arrow.handleEvent has just set its state to
		// active.
		enactmentResult.addModifiedIds(METATYPE_ARROW, Long.valueOf(arrowInstanceId));
	}

	/**
	 * Activates every outgoing arrow of the activity instance.
	 */
	protected static void activateObligations(TWFEvent cause, long activityInstanceId, DbServiceSR dbConnection,
			EventSet enactmentResult) throws ServerOperationFailed
	{
		ArrowInstanceStruct[] arws = cause.procInst.getObligations(activityInstanceId);
		// A null obligation array is an error, but an empty one is not: a node with no outgoing
		// arrows activates nothing and its caller goes on to close it.
		if (arws == null)
			throw new ServerOperationFailed(ErrorMessage.IDENTIFICATION_FAILED_ACTIVITY_ASSIGNEES);
		for (int i = 0; i < arws.length; i++)
			activateArrow(cause, arws[i].arrowInstanceId, dbConnection, enactmentResult);
	}

	/**
	 * An event to the process itself (close, abort...) produced by the node of the cause,
	 * recorded in the history.
	 */
	protected static TWFEvent processEvent(TWFEvent cause, String eventType, DbServiceSR dbConnection)
			throws ServerOperationFailed
	{
		TWFEvent evt = new TWFEvent();
		// Unlike the arrow activation, this event gets a history id at once, because callers such
		// as Exit store it in the history before posting it.
		evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbConnection);
		evt.eventType = eventType;
		evt.eventCode = DEFAULT_EVENT_CODE;
		evt.eventData = DEFAULT_BINARY_DATA;
		evt.timeStamp = new Date().getTime();
		// The responsible and the event code are defaults that callers may overwrite, as Exit
		// does.
		evt.responsible = PROCESS_EVENT_RESPONSIBLE;
		evt.isHandled = EventHandledTypeEnum._New;
		evt.producerType = METATYPE_ACTIVITY;
		evt.producerId = cause.consumerId;
		evt.consumerType = METATYPE_PROCESS;
		evt.consumerId = cause.processInstanceId;
		evt.processInstanceId = cause.processInstanceId;
		evt.procInst = cause.procInst;
		evt.inTxn = cause.inTxn;
		return evt;
	}

	/**
	 * Sets the state of the activity instance and notifies the change.
	 */
	protected static void setState(ActivityInstanceStruct actInst, int state, ProcessInstanceER procInst,
			EventSet enactmentResult) throws ServerOperationFailed
	{
		// The new state is written to the process instance at once, while the notification
		// carrying it is only queued in the result for the caller to send.
		procInst.setActivityState(actInst.activityInstanceId, state);
		NotificationInfo ni = new NotificationInfo();
		AINotificationData aind = new AINotificationData();
		aind.eventType = NotificationTypeEnum.StateChange.value();
		aind.eventClass = NotificationClassEnum.ActivityInstance.value();
		aind.activityInstanceId = actInst.activityInstanceId;
		aind.processInstanceId = actInst.processInstanceId;
		aind.activityInstanceState = state;
		ni.data = aind;
		enactmentResult.addNotificationEvent(ni);
	}
}
