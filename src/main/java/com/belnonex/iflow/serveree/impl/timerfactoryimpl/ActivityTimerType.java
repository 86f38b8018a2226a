package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.common.StringWrapper;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The activity timers: the timer data of the definition is an ActivityTimer (a time spec and
 * the tasks to run).
 */
public class ActivityTimerType extends TimerType {

	public ActivityTimerType() {
	}

	/**
	 * The first firing of the timer.
	 */
	public TimedEvent resolveTimerTime(ActivityTimerDefinitionStruct def, NameValueStruct[] avl) throws ServerOperationFailed {
		ActivityTimer at = parse(def);
		TimedEvent te = resolveTime(at.timeSpec, avl, TimerTypeEnum.ActivityTimer.value());
		te.timerDefinitionId = def.timerDefinitionId;
		return te;
	}

	/**
	 * Runs the tasks of the timer that fired (the event is its timer event, for the activity
	 * instance event.consumerId); returns the next firing of a periodic timer, or null.
	 */
	public TimedEvent resolveTimerTask(ActivityTimerDefinitionStruct def, NameValueStruct[] avl, TWFEvent event,
			EventSet enactmentResult) throws ServerOperationFailed {
		return run(def, avl, event, enactmentResult, null);
	}

	/**
	 * As resolveTimerTask, for a voting activity: a completion gives its choice in choiceOut.
	 */
	public TimedEvent resolveTimerTask(ActivityTimerDefinitionStruct def, NameValueStruct[] avl, TWFEvent event,
			String activityKind, EventSet enactmentResult, StringWrapper choiceOut) throws ServerOperationFailed {
		return run(def, avl, event, enactmentResult, choiceOut);
	}

	private TimedEvent run(ActivityTimerDefinitionStruct def, NameValueStruct[] avl, TWFEvent event,
			EventSet enactmentResult, StringWrapper choiceOut) throws ServerOperationFailed {
		if (def == null)
			return null;
		ActivityTimer at = parse(def);
		runTasks(at.tasks, avl, event, event.consumerId, enactmentResult, choiceOut);
		if (!isPeriodic(at.timeSpec))
			return null;
		TimedEvent next = resolveTime(at.timeSpec, avl, TimerTypeEnum.ActivityTimer.value());
		next.timerDefinitionId = def.timerDefinitionId;
		return next;
	}

	private static ActivityTimer parse(ActivityTimerDefinitionStruct def) throws ServerOperationFailed {
		try {
			return ActivityTimer.convertATFromXML(def.timerData);
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
	}
}
