package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.ProcessType;
import com.belnonex.iflow.serveree.impl.metamodel.RegularProcess;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * The enactment of the server. A message of the enactment topic carries the history record of
 * an event: the event is handled by the process type of its process instance, locked for the
 * time, and what results is posted on (EventPoster). A message of the timer task topic carries
 * a timer instance: when its time comes its timer event is recorded and posted for enactment.
 */
public class EnactmentSB implements SessionBean {
	private static DebugLog dLog = new DebugLog("EnactmentSB");

	/** The process types, by type id (Long). */
	private static Hashtable processTypes = new Hashtable();

	/** The clock of the pending timers. */
	private static Timer timerClock = new Timer("EnactmentTimers", true);

	/** How long an event waits for the lock of its process instance before it is posted again, in ms. */
	private static final long RETRY_DELAY = 200;

	private SessionContext context;

	public void ejbCreate() {
	}

	public void setSessionContext(SessionContext context) {
		this.context = context;
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void onMessage(Message aMsg) {
		try {
			Object o = ((ObjectMessage) aMsg).getObject();
			if (o instanceof HistoryStruct)
				enact((HistoryStruct) o);
			else if (o instanceof TimerInstanceStruct)
				schedule((TimerInstanceStruct) o);
			else
				dLog.prn(DebugLog.ERR, "onMessage: not an event: " + o);
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "onMessage: " + e);
		}
	}

	/**
	 * Handles one event, if it is still to be handled. While its process is suspended an event
	 * other than the process's resume, abort, terminate or suspend is held (handled flag 5).
	 */
	public void enact(HistoryStruct hs) throws ServerOperationFailed {
		DbServiceSR dbs = null;
		ProcessInstanceER procInst = null;
		boolean locked = false;
		TWFEvent evt = null;
		ProcessType pt = null;
		EventSet es = null;
		try {
			dbs = LookupService.getDbService("EnactmentSB.enact");
			HistoryStruct current = dbs.getHistory(hs.historyId);
			if (current == null || current.isHandled != EventHandledTypeEnum._New)
				return;
			evt = new TWFEvent(current);
			procInst = LookupService.getProcessInstance(evt.processInstanceId);
			locked = procInst.lockForEnactment();
			if (!locked) {
				retryLater(hs);
				return;
			}
			evt.procInst = procInst;
			if (procInst.getState() == ProcessInstanceStatesEnum._PisSuspend && !(WFElement.METATYPE_PROCESS.equals(evt.consumerType)
					&& (WFElement.PROCESS_RESUME_EVENT_TYPE.equals(evt.eventType) || WFElement.PROCESS_ABORT_EVENT_TYPE.equals(evt.eventType)
							|| WFElement.PROCESS_TERMINATE_EVENT_TYPE.equals(evt.eventType) || WFElement.PROCESS_SUSPEND_EVENT_TYPE.equals(evt.eventType)))) {
				// held until the process is resumed (RegularProcess posts it again then)
				dbs.updatePFisHandled(DbObjectTypeEnum.History, evt.historyId, EventHandledTypeEnum._Suspended);
				return;
			}
			pt = processType(procInst.getTypeId());
			pt.setCount(evt.historyId);
			es = pt.handleEvent(evt, dbs);
			procInst.updateForEnactment();
			if (evt.isHandled == EventHandledTypeEnum._New)
				evt.isHandled = EventHandledTypeEnum._Handled;
			// only the flag: the handler wrote the event data (tracked data items) itself
			dbs.updatePFisHandled(DbObjectTypeEnum.History, evt.historyId, evt.isHandled);
			// the event changed the instance, with JMS enactment after the call that posted it had
			// returned: the sessions drop their copy read before (changed)
			if (es == null)
				es = new EventSet();
			// the events the instance queued meanwhile (a script's or an action's choice, a timer
			// action's escalation) are enacted right after this one
			Vector queued = procInst.getEnactmentsToPost();
			for (int i = 0; i < queued.size(); i++)
				es.addEnactmentEvent((TWFEvent) queued.elementAt(i));
			es.addSQEvent(EventPoster.changed(evt.processInstanceId));
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "enact(" + hs.historyId + "): " + e);
			if (pt != null && evt != null && procInst != null) {
				es = pt.terminate(evt, dbs, e.getMessage());
				procInst.updateForEnactment();
			}
			else if (e instanceof ServerOperationFailed)
				throw (ServerOperationFailed) e;
			else
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
		finally {
			if (locked)
				procInst.unlockForEnactment();
			LookupService.releaseConnectionLogErrors(dbs);
		}
		// posted once the instance is free: without JMS enactment the events that follow are
		// enacted in this thread (EventPoster.post)
		EventPoster.post(es);
	}

	static synchronized ProcessType processType(long typeId) {
		Long key = Long.valueOf(typeId);
		ProcessType pt = (ProcessType) processTypes.get(key);
		if (pt == null) {
			pt = new RegularProcess("RegularProcess", (int) typeId, "RegularProcess", true, true, true);
			processTypes.put(key, pt);
		}
		return pt;
	}

	private void retryLater(final HistoryStruct hs) {
		timerClock.schedule(new TimerTask() {
			public void run() {
				try {
					Vector v = new Vector();
					v.addElement(hs);
					EventPoster.publish(com.belnonex.iflow.commonee.SystemEnvironment.vJmsEnactmentTopic, v);
				}
				catch (Exception e) {
					dLog.prn(DebugLog.ERR, "retryLater: " + e);
				}
			}
		}, RETRY_DELAY);
	}

	/**
	 * Fires the timer at its time: its timer event is recorded and posted for enactment.
	 */
	public void schedule(final TimerInstanceStruct tis) {
		long delay = Math.max(0, tis.realTimeInMillis - System.currentTimeMillis());
		timerClock.schedule(new TimerTask() {
			public void run() {
				try {
					TimedEvent te = TimerEngine.toTimedEvent(tis);
					TWFEvent evt = LookupService.getDbAccessHelper().processTimerEvent(te);
					Vector v = new Vector();
					v.addElement(evt.getDBObj());
					EventPoster.publish(com.belnonex.iflow.commonee.SystemEnvironment.vJmsEnactmentTopic, v);
				}
				catch (Exception e) {
					dLog.prn(DebugLog.ERR, "timer " + tis.timerInstanceId + ": " + e);
				}
			}
		}, delay);
	}
}
