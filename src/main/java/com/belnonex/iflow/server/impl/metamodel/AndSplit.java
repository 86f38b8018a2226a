/*
 * Handles an arrival on any incoming arrow, or an edit activation, by activating every outgoing
 * arrow in the one call. It then closes the instance and queues a closed-state notification.
 * Everything it produces goes into the returned EventSet.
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
 * The and-split: an arrival activates every outgoing arrow at once.
 */
public class AndSplit extends ActivityType
{
	private DebugLog dLog = new DebugLog("AndSplit");

	public AndSplit(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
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
		// An event type matching no incoming arrow label, other than an edit activation, is
		// rejected before anything changes.
		if (findExpectation(expts, event.eventType) >= expts.length && !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType))
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
		// Throws when p returns no obligation array. Each arrow queues in ret an arrival for its
		// own target instead of handling that target here, so the split closes before any branch
		// starts.
		activateObligations(event, p, al.activityInstanceId, ret);
		p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._AisClosed);
		aiNotification(al, ActivityInstanceStatesEnum._AisClosed, ret);
		event.isHandled = EventHandledTypeEnum._Handled;
		return ret;
	}
}
