package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The process timers: the timer data of the definition is a ProcessTimer (a time spec and the
 * tasks to run).
 */
public class ProcessTimerType extends TimerType {

	/**
	 * The definition this timer type stands for when it serves a single timer; null for the
	 * shared type of TimerEngine, whose timer events name their timer instance.
	 */
	public ProcessTimerDefinitionStruct timerDefStruct = null;

	public ProcessTimerType() {
	}

	public TimedEvent resolveTimerTime(ProcessTimerDefinitionStruct def, NameValueStruct[] avl) throws ServerOperationFailed {
		ProcessTimer pt = parse(def);
		TimedEvent te = resolveTime(pt.timeSpec, avl, TimerTypeEnum.ProcessTimer.value());
		te.timerDefinitionId = def.timerDefinitionId;
		return te;
	}

	/**
	 * Runs the tasks of the timer that fired; returns the next firing of a periodic timer, or null.
	 */
	public TimedEvent resolveTimerTask(ProcessTimerDefinitionStruct def, NameValueStruct[] avl, TWFEvent event,
			EventSet enactmentResult) throws ServerOperationFailed {
		if (def == null)
			return null;
		ProcessTimer pt = parse(def);
		runTasks(pt.tasks, avl, event, -1, enactmentResult, null);
		if (!isPeriodic(pt.timeSpec))
			return null;
		TimedEvent next = resolveTime(pt.timeSpec, avl, TimerTypeEnum.ProcessTimer.value());
		next.timerDefinitionId = def.timerDefinitionId;
		return next;
	}

	private static ProcessTimer parse(ProcessTimerDefinitionStruct def) throws ServerOperationFailed {
		try {
			return ProcessTimer.convertPTFromXML(def.timerData);
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
	}
}
