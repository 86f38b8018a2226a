/*
 * Handles the event that begins a process instance. It finds the start node's activity instance by
 * the event's consumer id and runs the definition's init script. When one is set, it also runs the
 * init Java action set in that instance's context. It then adds the follow-on events to the
 * returned set, and only after that marks the process running and the node closed. Any failure
 * leaves as a ServerOperationFailed.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The start node: it runs the process's init script and Java actions and activates all its outgoing
 * arrows; the process is then running.
 */
public class Start extends ActivityType
{
	private DebugLog dLog = new DebugLog("Start");

	public Start(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(" + event.eventType + ")");
		EventSet enactmentResult = new EventSet();
		try
		{
			// The instance is looked up first, so a missing one fails before any script runs.
			ActivityInstanceStruct actInst = p.getActivityInstance(event.consumerId);
			if (actInst == null)
				throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ARROW);
			ProcessDefinitionStruct pds = p.getDefinition();
			runScript(pds.initScript, ScriptTypesEnum._InitScript, p, actInst.activityInstanceId);
			// A null, empty or blank action set is skipped; for example "  " trims to length 0 and
			// no Java actions run.
			if (pds.initJavaActionSet != null && pds.initJavaActionSet.trim().length() > 0)
				JavaActionEngine.executeJavaActionSet(pds.initJavaActionSet, p.getEnactmentContext(actInst.activityInstanceId));
			activateObligations(event, p, event.consumerId, enactmentResult);
			// The states are set only after the scripts and obligations have succeeded, so an
			// exception in any earlier step skips both state changes.
			p.setProcessState(ProcessInstanceStatesEnum._PisRunning);
			p.setActivityState(event.consumerId, ActivityInstanceStatesEnum._AisClosed);
			event.isHandled = EventHandledTypeEnum._Handled;
			return enactmentResult;
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "handleEvent: " + sof);
			// A ServerOperationFailed from an earlier step, such as the missing-instance one, is
			// rethrown unchanged so its own message reaches the caller. Other exceptions are
			// wrapped, and the log line always shows the wrapping message.
			if (e instanceof ServerOperationFailed)
				throw (ServerOperationFailed) e;
			throw sof;
		}
	}
}
