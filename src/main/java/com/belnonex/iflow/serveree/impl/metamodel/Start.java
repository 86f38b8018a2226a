/*
 * Starts a process instance from the event addressed to its start activity. If the instance's
 * flags ask for it, the process definition's init script and then its init Java action set run in
 * an enactment context bound to this activity instance. Each outgoing arrow instance then gets its
 * own activation event, which a new Arrow handler processes at once with the shared EventSet. Only
 * after that are the process marked running, the activity closed and the event marked handled.
 * Every failure reaches the caller as ServerOperationFailed.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.ProcessFlags;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.ArrowTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Date;

/**
 * The Start activity enables the process initialization.
 */
public class Start extends ActivityType {
	private DebugLog               dLog = new DebugLog("Start");

	/*----------------------------------------------------------------------*/
	public Start(
					String name
				,	int    type
				,   String description
				,  boolean hasWorkItem
				,	boolean hasBodyScript
				,	boolean hasEpilogScript) {
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}


	/*----------------------------------------------------------------------*/
	/**
	 * A Start activity activates all it's succeeding arrows. The activation is
	 * generated as an event.
	 */
	@Override
	public EventSet handleEvent(
							TWFEvent 	  event
						,	DbServiceSR 	  dbConnection
						) throws ServerOperationFailed {

		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(event)");

		ProcessInstanceER procInst = null;
		ActivityInstanceStruct actInst = null;

		EventSet enactmentResult = new EventSet();
		
		try {
			procInst = (event.procInst);
			// The incoming event's consumer id identifies this start activity instance within the
			// process instance.
			actInst = procInst.getActivityInstance(event.consumerId);
			
			// This exception is a ServerOperationFailed, so the catch block below rethrows it
			// unchanged rather than wrapping it.
			if (actInst == null)
				throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ARROW);
			
			ProcessDefinitionStruct procDefStruct = null;
			long piFlags = procInst.getFlags();	
			// The process definition is read from the database only when one of the two init flags
			// is set.
			if(ProcessFlags.hasInitScript(piFlags) || ProcessFlags.hasInitJAction(piFlags)){
				procDefStruct = dbConnection.getProcessDefinition(procInst.getProcDefId());
				
				ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst,actInst.activityInstanceId);
				// When both flags are set, the script runs before the Java action set, and both
				// finish before any arrow is activated.
				if (ProcessFlags.hasInitScript(piFlags)){
					sec.evaluateScript(procDefStruct.initScript,ScriptTypesEnum.from_int(ScriptTypesEnum._InitScript).toString());
				}
				
				if (ProcessFlags.hasInitJAction(piFlags)){
					JavaActionEngine.executeJavaActionSet(procDefStruct.initJavaActionSet,sec);
				}
			}
			
			ArrowInstanceStruct[] arwInsts = procInst.getObligations(event.consumerId);
			// A null result is an error, but an empty array passes: no arrow is activated, yet the
			// process is still set to running and this activity is closed.
			if (arwInsts == null)
				throw new ServerOperationFailed(ErrorMessage.IDENTIFICATION_FAILED_ACTIVITY_ASSIGNEES);

			ArrowInstanceStruct arwInst;
			for (int i = 0; i < arwInsts.length; i++) {
				arwInst = arwInsts[i];
				TWFEvent evt = new TWFEvent();
				// Producer is this activity and consumer is the arrow instance. The responsible
				// party, process instance and transaction come from the incoming event.
				evt.eventType      = "__Activate"; 
				evt.eventCode      = HistoryEventCodeEnum.Activate.value();
				evt.eventData      = WFElement.DEFAULT_BINARY_DATA;
				evt.timeStamp      = new Date().getTime();
				evt.responsible    = event.responsible;
				evt.isHandled      = EventHandledTypeEnum._New;
				evt.producerType   = WFElement.METATYPE_ACTIVITY;
				evt.producerId     = event.consumerId;
				evt.consumerType   = WFElement.METATYPE_ARROW;
				evt.consumerId     = arwInst.arrowInstanceId;
				evt.processInstanceId = event.processInstanceId;
				evt.procInst  = event.procInst;
				evt.inTxn     = event.inTxn;
				
				// A new Arrow handler is built for each arrow and handles the event directly,
				// without queueing it.
				ArrowType arrwType = new Arrow("Arrow", ArrowTypeEnum.Arrow.value(), "Arrow", false, true, true);
				arrwType.handleEvent(evt, dbConnection, enactmentResult);
				enactmentResult.addModifiedIds(WFElement.METATYPE_ARROW, new Long(evt.consumerId));
			}
	
			// These state changes run only if every arrow was handled; an exception from any arrow
			// skips them.
			procInst.setProcessState(ProcessInstanceStatesEnum._PisRunning);
			
			procInst.setActivityState(event.consumerId, ActivityInstanceStatesEnum._AisClosed);
			event.isHandled = EventHandledTypeEnum._Handled;
	
			//release the reference to the process instance
			procInst = null;
			
			return enactmentResult;
		}
		catch (Exception e) {
			ServerOperationFailed sof = 
					new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			// The wrapped form is logged even when the original is already a
			// ServerOperationFailed, yet the caller receives the original in that case.
			dLog.prn(DebugLog.ERR,"handleEvent: " + sof);
			if(e instanceof ServerOperationFailed)
				throw (ServerOperationFailed)e;
			else
				throw sof;
		}
	}

	/*______________________________________________________________________*/
	/**
	 * Return the meta type.
	 */
	@Override
	public int getMetaType() {
		// Fixed value: a start node is always classed as an activity.
		return WFElement.METATYPE_ACTIVITY.value(); 
	}


	/*______________________________________________________________________*/
	/**
	 * Return the activity type constant.
	 */
	@Override
	public int getType() {
		// This constant is the numeric value of the StartNode entry that getActivityType returns.
		return ActivityTypeEnum.StartNode.value();
	}

	/*______________________________________________________________________*/
	/**
	 * Return the activity type.
	 */
	@Override
	public ActivityTypeEnum getActivityType() {
		return ActivityTypeEnum.StartNode;
	}

	
}
