/*
 * Handles the activation of a plain arrow: the arrow instance is marked active and an arrival
 * event, typed with the arrow's label, is built for its target activity. The arrival is written to
 * the history and added to the caller's result, so the target node's handler later receives it and
 * matches it with findExpectation.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Date;

/**
 * The plain arrow. Activated, it becomes active and hands an arrival to its target node: an
 * event whose type is the arrow's label, the label the target expects. The arrival is recorded
 * in the history and posted for enactment.
 */
public class Arrow extends ArrowType
{
	private DebugLog dLog = new DebugLog("Arrow");

	/** Arrow instance states. */
	public static final int ARROW_INACTIVE = 0;
	/**
	 * AndJoin counts an incoming arrow as arrived while it holds this state, and sets it back to
	 * inactive when the join fires.
	 */
	public static final int ARROW_ACTIVE = 1;

	public Arrow(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection, EventSet enactmentResult)
			throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(" + event.eventType + ", " + event.consumerId + ")");
		ProcessInstanceER procInst = event.procInst;
		ArrowInstanceStruct arw = procInst.getArrowInstance(event.consumerId);
		if (arw == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "arrow");
		if (!ACTIVATE_EVENT.equals(event.eventType) && !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType))
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
		procInst.setArrowState(arw.arrowInstanceId, ARROW_ACTIVE);

		TWFEvent arrival = new TWFEvent();
		arrival.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbConnection);
		// Using the label as the event type is what lets the target's findExpectation find this
		// arrow among its expectations.
		arrival.eventType = arw.label;
		arrival.eventCode = HistoryEventCodeEnum.Activate.value();
		arrival.eventData = DEFAULT_BINARY_DATA;
		arrival.timeStamp = new Date().getTime();
		arrival.responsible = event.responsible;
		arrival.isHandled = EventHandledTypeEnum._New;
		arrival.producerType = METATYPE_ARROW;
		arrival.producerId = arw.arrowInstanceId;
		arrival.consumerType = METATYPE_ACTIVITY;
		arrival.consumerId = arw.targetActivityInstanceId;
		arrival.processInstanceId = event.processInstanceId;
		arrival.procInst = event.procInst;
		arrival.inTxn = event.inTxn;
		// updateDBObj runs after every field is set and before getDBObj is stored, the same order
		// Exit uses for its close event.
		arrival.updateDBObj();
		try
		{
			dbConnection.createHistory(arrival.getDBObj());
		}
		catch (Exception e)
		{
			// Any failure to store the history becomes a ServerOperationFailed, so the arrival is
			// never posted without its history row.
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
		// The arrival goes into the caller's set rather than a new one, so the arrivals from all
		// of one node's outgoing arrows end up in that node's result.
		enactmentResult.addEnactmentEvent(arrival);
		event.isHandled = EventHandledTypeEnum._Handled;
		return enactmentResult;
	}
}
