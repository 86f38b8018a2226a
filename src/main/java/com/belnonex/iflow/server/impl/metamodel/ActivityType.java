package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;

/**
 * The handler of one kind of node (start, activity, split, join, ...). The handlers hold no
 * state of their own: everything they change is in the process instance they are given.
 */
public abstract class ActivityType implements WFElement, Serializable
{
	protected String name;
	protected int type;
	protected String description;
	protected boolean hasWorkItem;
	protected boolean hasBodyScript;
	protected boolean hasEpilogScript;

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
	 * Handles an event addressed to an activity instance of this kind.
	 */
	public abstract EventSet handleEvent(TWFEvent evt, TWFProcessInstanceImpl p) throws Exception;

	public int getMetaType()
	{
		return WFElement.METATYPE_ACTIVITY.value();
	}

	public int getType()
	{
		return type;
	}

	public ActivityTypeEnum getActivityType()
	{
		return ActivityTypeEnum.from_int(type);
	}

	/**
	 * The index of the incoming arrow whose label is the event type, or the number of incoming
	 * arrows when the event is not an arrival.
	 */
	protected static int findExpectation(ArrowInstanceStruct[] expts, String eventType)
	{
		int i;
		for (i = 0; i < expts.length; i++)
			if (eventType.equals(expts[i].label))
				break;
		return i;
	}

	/**
	 * Activates the outgoing arrow: the arrow hands the arrival to its target node.
	 */
	protected static void activateArrow(TWFEvent cause, TWFProcessInstanceImpl p, long arrowInstanceId, EventSet ret)
			throws Exception
	{
		TWFEvent evt = new TWFEvent();
		evt.eventType = ACTIVATE_EVENT;
		evt.eventCode = HistoryEventCodeEnum.Activate.value();
		evt.eventData = DEFAULT_BINARY_DATA;
		evt.timeStamp = System.currentTimeMillis();
		evt.responsible = cause.responsible;
		evt.isHandled = EventHandledTypeEnum._New;
		evt.producerType = METATYPE_ACTIVITY;
		evt.producerId = cause.consumerId;
		evt.consumerType = METATYPE_ARROW;
		evt.consumerId = arrowInstanceId;
		evt.processInstanceId = cause.processInstanceId;
		new Arrow("Arrow", 0, "Arrow", false, true, true).handleEvent(evt, p, ret);
		ret.addModifiedIds(METATYPE_ARROW, Long.valueOf(arrowInstanceId));
	}

	/**
	 * Activates every outgoing arrow of the activity instance.
	 */
	protected static void activateObligations(TWFEvent cause, TWFProcessInstanceImpl p, long activityInstanceId, EventSet ret)
			throws Exception
	{
		ArrowInstanceStruct[] arws = p.getObligations(activityInstanceId);
		if (arws == null)
			throw new ServerOperationFailed(ErrorMessage.IDENTIFICATION_FAILED_ACTIVITY_ASSIGNEES);
		for (int i = 0; i < arws.length; i++)
			activateArrow(cause, p, arws[i].arrowInstanceId, ret);
	}

	/**
	 * Event to the process itself (close, abort...), produced by a node.
	 */
	protected static TWFEvent processEvent(TWFEvent cause, String eventType)
	{
		TWFEvent evt = new TWFEvent();
		evt.eventType = eventType;
		evt.eventCode = DEFAULT_EVENT_CODE;
		evt.eventData = DEFAULT_BINARY_DATA;
		evt.timeStamp = System.currentTimeMillis();
		evt.responsible = PROCESS_EVENT_RESPONSIBLE;
		evt.isHandled = EventHandledTypeEnum._New;
		evt.producerType = METATYPE_ACTIVITY;
		evt.producerId = cause.consumerId;
		evt.consumerType = METATYPE_PROCESS;
		evt.consumerId = cause.processInstanceId;
		evt.processInstanceId = cause.processInstanceId;
		return evt;
	}

	protected static void aiNotification(ActivityInstanceStruct al, int state, EventSet ret)
	{
		NotificationInfo ni = new NotificationInfo();
		AINotificationData aind = new AINotificationData();
		aind.eventType = NotificationTypeEnum.StateChange.value();
		aind.eventClass = NotificationClassEnum.ActivityInstance.value();
		aind.activityInstanceId = al.activityInstanceId;
		aind.processInstanceId = al.processInstanceId;
		aind.activityInstanceState = state;
		ni.data = aind;
		ret.addNotificationEvent(ni);
	}

	public static void wiNotification(TWFProcessInstanceImpl p, WorkItemStruct wi, int notificationType, int wiState,
			EventSet ret)
	{
		NotificationInfo ni = new NotificationInfo();
		WINotificationData nd = new WINotificationData();
		nd.eventType = notificationType;
		nd.eventClass = NotificationClassEnum.WorkItem.value();
		nd.activityInstanceId = wi.activityInstanceId;
		nd.processInstanceId = wi.processInstanceId;
		nd.workItemId = wi.workItemId;
		nd.activityLabel = wi.label;
		nd.processInstanceLabel = p.getProcessName();
		nd.processInstanceTitle = p.getProcessTitle();
		nd.timeStamp = System.currentTimeMillis();
		nd.responsible = wi.responsible;
		nd.workItemState = wiState;
		nd.priority = p.getProcessPriority();
		nd.templateIdentifier = wi.templateIdentifier;
		nd.processDefinitionLabel = wi.processDefinitionLabel;
		nd.isGroupWI = "_GROUP_".equals(wi.choice);
		ni.data = nd;
		ret.addNotificationEvent(ni);
	}

	/**
	 * Evaluates a script of the node (kind: ScriptTypesEnum) with the node's enactment context,
	 * when there is one.
	 */
	protected static void runScript(String script, int kind, TWFProcessInstanceImpl p, long activityInstanceId) throws Exception
	{
		if (script != null && script.trim().length() > 0)
			p.getEnactmentContext(activityInstanceId).evaluateScript(script, ScriptTypesEnum.from_int(kind).toString());
	}

	/**
	 * The number after the last ':' of an event type such as "__Accept:17".
	 */
	protected static long idOfEventType(String eventType) throws Exception
	{
		try
		{
			return Long.parseLong(eventType.substring(eventType.lastIndexOf(':') + 1).trim());
		}
		catch (NumberFormatException e)
		{
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + eventType);
		}
	}
}
