package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The timers of the EJB edition: the timer types (keyed by the TimerTypeEnum value as a Long)
 * and the timer instances, which are kept in the database.
 */
public class TimerEngine {
	private static DebugLog dLog = new DebugLog("TimerEngine");

	public static Hashtable timerTypes = new Hashtable();

	static {
		timerTypes.put(Long.valueOf(TimerTypeEnum.ActivityTimer.value()), new ActivityTimerType());
		timerTypes.put(Long.valueOf(TimerTypeEnum.ProcessTimer.value()), new ProcessTimerType());
	}

	public TimerEngine() {
	}

	/**
	 * Writes the timer instance of the timed event and returns it.
	 */
	public static TimerInstanceStruct createEvent(TimedEvent tEvt, DbServiceSR dbs) throws ServerOperationFailed {
		try {
			TimerInstanceStruct tis = tEvt.updateDBObject();
			dbs.createTimerInstance(tis);
			if (DebugLog.TRACE_INF) dLog.prn("createEvent: timer " + tis.timerInstanceId + " at " + tis.realTimeInMillis);
			return tis;
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "createEvent: " + sof);
			throw sof;
		}
	}

	/**
	 * The timer instances of the activity instance still waiting to fire, as TimedEvent.
	 */
	public static Enumeration getActivityTimers(long activityInstanceId, DbServiceSR dbs) throws ServerOperationFailed {
		try {
			return pending(dbs.getTimerInstanceForActInst(activityInstanceId));
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
	}

	/**
	 * The timer instances of the process instance still waiting to fire, as TimedEvent.
	 */
	public static Enumeration getProcessTimers(long processInstanceId, DbServiceSR dbs) throws ServerOperationFailed {
		try {
			return pending(dbs.getTimerInstanceForProcInst(processInstanceId));
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
	}

	private static Enumeration pending(TimerInstanceStruct[] tis) {
		Vector v = new Vector();
		for (int i = 0; tis != null && i < tis.length; i++)
			if (tis[i].isHandled == EventHandledTypeEnum._New)
				v.addElement(toTimedEvent(tis[i]));
		return v.elements();
	}

	/**
	 * The timed event of a timer instance record.
	 */
	public static TimedEvent toTimedEvent(TimerInstanceStruct tis) {
		TimedEvent te = new TimedEvent();
		te.timerInstanceId = tis.timerInstanceId;
		te.timerDefinitionId = tis.timerDefinitionId;
		te.timerTypeId = tis.timerTypeId;
		te.processInstanceId = tis.processInstanceId;
		te.producerType = tis.producerType;
		te.producerId = tis.producerId;
		te.consumerType = tis.consumerType;
		te.consumerId = tis.consumerId;
		te.eventCode = tis.eventCode;
		te.eventType = tis.eventType;
		te.eventData = tis.eventData;
		te.responsible = tis.responsible;
		te.timestamp = tis.timestamp;
		te.realTimeInMillis = tis.realTimeInMillis;
		te.deltaTimeInMillis = tis.deltaTimeInMillis;
		te.isHandled = tis.isHandled;
		te.dbObj = tis;
		return te;
	}
}
