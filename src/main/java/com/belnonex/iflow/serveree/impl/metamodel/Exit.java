/*
 * Handles the exit node: an expected arrival, or an editor activation, runs the process
 * definition's commit script and then its commit Java action set, each only when not blank, in an
 * enactment context for this activity instance. The node is then closed, and a close event for the
 * process, named with the exit's label, is stored in the history and queued for enactment.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The exit node: an arrival runs the process's commit script and Java action set, closes the
 * node and asks the process to close, with the event "__Close:&lt;exit node label&gt;".
 */
public class Exit extends ActivityType
{
	private DebugLog dLog = new DebugLog("Exit");

	public Exit(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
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
		if (findExpectation(procInst, actInst.activityInstanceId, event.eventType) == null
				&& !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType))
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
		ProcessDefinitionStruct pds = procInst.getProcessDefinitionDetails();
		ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.activityInstanceId);
		try
		{
			// A blank or null script is skipped; a ServerOperationFailed from the script passes
			// through unchanged, while any other exception is wrapped.
			if (pds.commitScript != null && pds.commitScript.trim().length() > 0)
				sec.evaluateScript(pds.commitScript, ProcessDefinitionFieldsEnum.CommitScript.toString());
		}
		catch (ServerOperationFailed sof)
		{
			throw sof;
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
		// The action set runs with the same enactment context as the script, and only when the
		// script finished without an exception.
		if (pds.commitJavaActionSet != null && pds.commitJavaActionSet.trim().length() > 0)
			JavaActionEngine.executeJavaActionSet(pds.commitJavaActionSet, sec);
		setState(actInst, ActivityInstanceStatesEnum._AisClosed, procInst, enactmentResult);
		// The node closes before the process event is built; an exit labelled Done gives the close
		// type followed by ':Done', which SrvrUtils maps to ProcessCompleted through startsWith.
		TWFEvent close = processEvent(event, PROCESS_CLOSE_EVENT_TYPE + ":" + actInst.activityLabel, dbConnection);
		close.eventCode = HistoryEventCodeEnum.Exit.value();
		// processEvent set a fixed responsible and the default code; both are overwritten so the
		// history shows the exit code and who caused the arrival.
		close.responsible = event.responsible;
		close.updateDBObj();
		try
		{
			dbConnection.createHistory(close.getDBObj());
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
		enactmentResult.addEnactmentEvent(close);
		event.isHandled = EventHandledTypeEnum._Handled;
		return enactmentResult;
	}

	public int getMetaType()
	{
		return WFElement.METATYPE_ACTIVITY.value();
	}

	public int getType()
	{
		return ActivityTypeEnum.ExitNode.value();
	}

	public ActivityTypeEnum getActivityType()
	{
		return ActivityTypeEnum.ExitNode;
	}
}
