/*
 * Copies a server NotificationData into a flat, read-only event. The notification type, class and
 * received time are taken from every notification. The constructor then picks fields from the
 * concrete subclass by instanceof checks: plan, process instance, work item, activity instance or
 * timer. Any field the matched kind does not set keeps its initial value of -1, null or 0, and the
 * getters return the fields unchanged.
 */
package com.belnonex.iflow.model.event;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.TimerNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;

/**
 * A server notification as the client model sees it. The type is the notification type of the
 * server (0 create, 1 delete, 2 modify, 5 state change...) and the object type its notification
 * class (2 process instance, 3 activity instance...). The object fields are taken from the
 * notification data of the object kind: the process definition for plans, the process instance,
 * the work item or the activity instance. Fields the kind does not carry stay null, -1 or 0.
 */
public class NtfxEvent {
	private int _type;
	private int _objectType;
	/**
	 * -1 marks an id or version that the notification kind did not supply.
	 */
	private long _objectId = -1;
	private int _objectState = -1;
	private String _objectName = null;
	private String _objectOwner = null;
	private String _objectInitiator = null;
	private String _objectAssignee = null;
	private long _objectTimeStamp = -1;
	private int _majorVersion = -1;
	private int _minorVersion = -1;
	private long _nodeInstanceId = -1;
	private long _processId = -1;
	private String _processInstanceName = null;
	private String _processInstanceTitle = null;
	private String _planName = null;
	private String _planIdentifier = null;
	/**
	 * Unlike the ids, priority starts at 0, so a kind without a priority reports 0 rather than -1.
	 */
	private int _priority = 0;

	public NtfxEvent(NotificationData nd) {
		Log.println(2, "NtfxEvent: NtfxEvent(" + nd + ")");
		_type = nd.eventType;
		_objectType = nd.eventClass;
		_objectTimeStamp = nd.receivedTime;
		// A notification of any other subclass keeps only the type, class and received time.
		if (nd instanceof PDNotificationData) {
			PDNotificationData pd = (PDNotificationData) nd;
			_objectId = pd.procDefId;
			_objectName = pd.procDefLabel;
			_objectOwner = pd.procDefOwner;
			_objectState = pd.procDefState;
			_majorVersion = pd.procDefMajorVersion;
			_minorVersion = pd.procDefMinorVersion;
			// For a plan, the label serves as both the object name and the plan name.
			_planName = pd.procDefLabel;
		} else if (nd instanceof PINotificationData) {
			PINotificationData pi = (PINotificationData) nd;
			_objectId = pi.procInstId;
			// The process instance id doubles as the process id, so getProcessId gives the same
			// answer for process instance, work item, activity and timer events.
			_processId = pi.procInstId;
			_objectName = pi.procInstLabel;
			_processInstanceName = pi.procInstLabel;
			_objectState = pi.procInstState;
			_objectOwner = pi.procInstOwner;
			_objectInitiator = pi.procInstInitiator;
			_priority = pi.priority;
		} else if (nd instanceof WINotificationData) {
			WINotificationData wi = (WINotificationData) nd;
			_objectId = wi.workItemId;
			_objectName = wi.activityLabel;
			_objectAssignee = wi.responsible;
			// A work item carries its own creation stamp.
			_objectTimeStamp = wi.timeStamp;
			// The casts store the work item's state and priority as int fields.
			_objectState = (int) wi.workItemState;
			_priority = (int) wi.priority;
			// The node instance id links the work item to its activity instance, which is what
			// activity instance events report as their object id.
			_nodeInstanceId = wi.activityInstanceId;
			_processId = wi.processInstanceId;
			_processInstanceName = wi.processInstanceLabel;
			_processInstanceTitle = wi.processInstanceTitle;
			_planName = wi.processDefinitionLabel;
			_planIdentifier = wi.templateIdentifier;
		} else if (nd instanceof AINotificationData) {
			AINotificationData ai = (AINotificationData) nd;
			_objectId = ai.activityInstanceId;
			_nodeInstanceId = ai.activityInstanceId;
			_processId = ai.processInstanceId;
			// Activity instance events set no name, owner or priority, and they keep the received
			// time as their timestamp.
			_objectState = (int) ai.activityInstanceState;
		} else if (nd instanceof TimerNotificationData) {
			TimerNotificationData td = (TimerNotificationData) nd;
			// Timer events are keyed by their process instance and filled like one, but without
			// owner, initiator or priority.
			_objectId = td.procInstId;
			_processId = td.procInstId;
			_objectName = td.procInstLabel;
			_processInstanceName = td.procInstLabel;
			_objectState = td.procInstState;
		}
	}

	public int getType() {
		return _type;
	}

	public int getObjectType() {
		return _objectType;
	}

	public long getObjectId() {
		return _objectId;
	}

	public int getObjectState() {
		return _objectState;
	}

	public String getObjectName() {
		return _objectName;
	}

	public String getObjectOwner() {
		return _objectOwner;
	}

	public String getObjectInitiator() {
		return _objectInitiator;
	}

	public String getObjectAssignee() {
		return _objectAssignee;
	}

	public long getObjectTimeStamp() {
		return _objectTimeStamp;
	}

	public int getMajorVersion() {
		return _majorVersion;
	}

	public int getMinorVersion() {
		return _minorVersion;
	}

	public long getNodeInstanceId() {
		return _nodeInstanceId;
	}

	public long getProcessId() {
		return _processId;
	}

	public String getProcessInstanceName() {
		return _processInstanceName;
	}

	public String getProcessInstanceTitle() {
		return _processInstanceTitle;
	}

	public String getPlanName() {
		return _planName;
	}

	public String getPlanIdentifier() {
		return _planIdentifier;
	}

	public int getPriority() {
		return _priority;
	}
}
