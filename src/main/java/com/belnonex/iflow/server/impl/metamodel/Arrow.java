/*
 * Handles an activation addressed to an arrow instance. It marks the arrow active in the process
 * instance and adds, to the caller's EventSet, an arrival for the arrow's target activity
 * instance. The arrival's type is the arrow's label, which the target's findExpectation matches
 * against its incoming arrows.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The plain arrow. Activated, it becomes active and hands an arrival to its target node: an
 * event whose type is the arrow's label, the label the target expects.
 */
public class Arrow extends ArrowType
{
	/** Arrow instance states. */
	public static final int ARROW_INACTIVE = 0;
	/**
	 * Stored through setArrowState; AndJoin counts an incoming arrow as arrived only while it
	 * holds this value.
	 */
	public static final int ARROW_ACTIVE = 1;

	public Arrow(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent evt, TWFProcessInstanceImpl p, EventSet ret) throws Exception
	{
		ArrowInstanceStruct arw = p.getArrowInstance(evt.consumerId);
		if (arw == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "arrow");
		// Only an activation, normal or from an edit, is accepted.
		if (!ACTIVATE_EVENT.equals(evt.eventType) && !ACTIVATE_EVENT_FROM_EDIT.equals(evt.eventType))
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + evt.eventType);
		// Set before the arrival is queued, so a join receiving it finds this arrow already
		// active.
		p.setArrowState(arw.arrowInstanceId, ARROW_ACTIVE);

		TWFEvent arrival = new TWFEvent();
		// The label doubles as the event type that the target expects.
		arrival.eventType = arw.label;
		arrival.eventCode = HistoryEventCodeEnum.Activate.value();
		arrival.eventData = DEFAULT_BINARY_DATA;
		arrival.timeStamp = System.currentTimeMillis();
		arrival.responsible = evt.responsible;
		arrival.isHandled = EventHandledTypeEnum._New;
		arrival.producerType = METATYPE_ARROW;
		arrival.producerId = arw.arrowInstanceId;
		arrival.consumerType = METATYPE_ACTIVITY;
		arrival.consumerId = arw.targetActivityInstanceId;
		arrival.processInstanceId = evt.processInstanceId;
		ret.addEnactmentEvent(arrival);
		evt.isHandled = EventHandledTypeEnum._Handled;
		// The EventSet passed in is returned, now holding the arrival.
		return ret;
	}
}
