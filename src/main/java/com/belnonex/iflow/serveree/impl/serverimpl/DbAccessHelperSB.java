/*
 * Database operations of the server's event and timer handling, triggers and KPIs. Most methods
 * take a connection, either from LookupService or as a new DbServiceImpl, make one call, turn
 * failures into ServerOperationFailed through fail, and release the connection in finally.
 * processTimerEvent marks the timer handled and then records a timer event in the history,
 * addressed to the timer's owner. loadAllTriggers rebuilds the static cache of active triggers,
 * which getActiveTriggers reads as an array copy. removeOldUsers probes every cached session and
 * removes the ones whose bean no longer answers.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.impl.serverimpl.DashboardKPIImpl;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The database helper bean of the server (stateless, local): the events and timers still to
 * handle, the firing of a timer, the trigger definitions and the KPIs.
 */
public class DbAccessHelperSB implements SessionBean {

	/** At most this many timer instances are read at once. */
	private static final int MAX_TIMERS = 1000;
	/** The state of an active trigger definition. */
	private static final int TRIGGER_ACTIVE = 1;

	/** The active trigger definitions, as last loaded. */
	private static Vector activeTriggers = new Vector();

	private DebugLog dLog = new DebugLog("DbAccessHelperSB");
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

	/**
	 * The history events not handled yet (isHandled 0).
	 */
	public HistoryStruct[] getAllUnhandledEnactmentEvent() throws ServerOperationFailed {
		// dbs stays null when the lookup fails and is still handed to the release in finally.
		DbServiceSR dbs = null;
		try {
			dbs = LookupService.getDbService("getAllUnhandledEnactmentEvent");
			// Only history rows whose handled state is _New are returned.
			return dbs.getHistoryByState(EventHandledTypeEnum._New);
		}
		catch (Exception e) {
			throw fail("getAllUnhandledEnactmentEvent", e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/**
	 * The timer instances that have not fired yet (isHandled 0).
	 */
	public TimerInstanceStruct[] getAllUnhandledTimerInstance() throws ServerOperationFailed {
		DbServiceSR dbs = null;
		try {
			dbs = LookupService.getDbService("getAllUnhandledTimerInstance");
			// At most MAX_TIMERS rows are read per call; any others stay new for a later call.
			return dbs.getTimerInstanceByState(new int[] { EventHandledTypeEnum._New }, MAX_TIMERS);
		}
		catch (Exception e) {
			throw fail("getAllUnhandledTimerInstance", e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/**
	 * Fires a timer: the timer instance is marked handled and its timer event, addressed to the
	 * activity or process that owns the timer, is recorded in the history and returned.
	 */
	public TWFEvent processTimerEvent(TimedEvent tevent) throws ServerOperationFailed {
		DbServiceSR dbs = null;
		try {
			dbs = LookupService.getDbService("processTimerEvent");
			// The timer instance is marked handled before its event is built and stored.
			dbs.updatePFisHandled(DbObjectTypeEnum.TimerInstance, tevent.timerInstanceId, EventHandledTypeEnum._Handled);
			TWFEvent evt = new TWFEvent();
			// The event gets a new history id from the object id source, on the same connection.
			evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbs);
			evt.eventType = WFElement.TIMER_EVENT_TYPE;
			evt.eventCode = tevent.eventCode;
			evt.eventData = WFElement.DEFAULT_BINARY_DATA;
			evt.timeStamp = new Date().getTime();
			evt.responsible = tevent.responsible;
			// The event is recorded as new, so it is still to be handled.
			evt.isHandled = EventHandledTypeEnum._New;
			evt.producerType = WFElement.METATYPE_TIMERTYPE;
			evt.producerId = tevent.timerInstanceId;
			// The producer is the timer instance, while the consumer is the element that created
			// the timer. The event therefore goes back to that activity or process.
			evt.consumerType = tevent.producerType;
			evt.consumerId = tevent.producerId;
			evt.processInstanceId = tevent.processInstanceId;
			// Called after every field is set, so that getDBObj on the next line gives the row
			// with these values.
			evt.updateDBObj();
			dbs.createHistory(evt.getDBObj());
			return evt;
		}
		catch (Exception e) {
			throw fail("processTimerEvent", e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/**
	 * Drops the sessions whose bean is gone, with their element locks.
	 */
	public void removeOldUsers() throws ServerOperationFailed {
		// Entries of other types in the session cache are skipped.
		Vector all = com.belnonex.iflow.serveree.impl.cache.AUCache.getAll();
		for (Enumeration e = all.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (!(o instanceof UserAgentNameContext))
				continue;
			UserAgentNameContext uanc = (UserAgentNameContext) o;
			try {
				// Fetching the bean through its handle is the liveness probe: any exception counts
				// as a gone session.
				uanc.getHandle().getEJBObject();
			}
			catch (Exception gone) {
				// The client id comes from the session's context; the client is deleted first, and
				// then its element locks.
				long cid = ActiveUsers.getClientIdFromContext(uanc.getContext());
				ActiveUsers.deleteClient(cid);
				com.belnonex.iflow.serveree.impl.cache.AUCache.deleteUserElementLocks(cid);
			}
		}
	}

	/**
	 * Reads the active trigger definitions of all process definitions with triggers, those of
	 * the processes and those of their activities.
	 */
	public void loadAllTriggers() throws ServerOperationFailed {
		DbServiceImpl dbs = null;
		try {
			dbs = new DbServiceImpl("loadAllTriggers");
			Vector v = new Vector();
			// Process-level triggers are collected first, then those of each activity of each
			// definition.
			long[] ids = dbs.getAllTriggerProcessDefinitions();
			for (int i = 0; i < ids.length; i++) {
				ProcessDefinitionStruct pds = dbs.getProcessDefinition(ids[i]);
				addActive(v, pds.triggerDefinitions);
				for (int k = 0; k < pds.activityDefinitions.length; k++) {
					ActivityDefinitionStruct ads = pds.activityDefinitions[k];
					addActive(v, ads.triggerDefinitions);
				}
			}
			// The whole Vector is replaced at the end. Readers see either the old list or the new
			// one, and a failure part way keeps the old list.
			activeTriggers = v;
			if (DebugLog.TRACE_INF) dLog.prn("loadAllTriggers: " + v.size() + " triggers");
		}
		catch (Exception e) {
			throw fail("loadAllTriggers", e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/**
	 * A null array adds nothing, and only triggers whose state equals TRIGGER_ACTIVE are kept.
	 */
	private static void addActive(Vector v, TriggerDefinitionStruct[] triggers) {
		for (int j = 0; triggers != null && j < triggers.length; j++)
			if (triggers[j].state == TRIGGER_ACTIVE)
				v.addElement(triggers[j]);
	}

	/**
	 * The active trigger definitions as last loaded.
	 */
	public static TriggerDefinitionStruct[] getActiveTriggers() {
		// The reference is read once, so size and copyInto act on the same Vector even if
		// loadAllTriggers swaps it meanwhile. Each call returns a new array, which is empty before
		// the first load.
		Vector v = activeTriggers;
		TriggerDefinitionStruct[] t = new TriggerDefinitionStruct[v.size()];
		v.copyInto(t);
		return t;
	}

	public KPIDefinitionStruct[] getAllKPIs() throws ServerOperationFailed {
		DbServiceImpl dbs = null;
		try {
			dbs = new DbServiceImpl("getAllKPIs");
			return dbs.getAllKPIs();
		}
		catch (Exception e) {
			throw fail("getAllKPIs", e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public KPIDefinitionStruct getKPI(long id) throws ServerOperationFailed {
		DbServiceImpl dbs = null;
		try {
			dbs = new DbServiceImpl("getKPI");
			return dbs.getKPI(id);
		}
		catch (Exception e) {
			throw fail("getKPI", e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public void updateThreshold(ThresholdDefinitionStruct threshold) throws ServerOperationFailed {
		DbServiceImpl dbs = null;
		try {
			dbs = new DbServiceImpl("updateThreshold");
			dbs.updateThreshold(threshold);
		}
		catch (Exception e) {
			throw fail("updateThreshold", e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public long getKPIValue(long kpiId) throws ServerOperationFailed {
		DbServiceImpl dbs = null;
		try {
			dbs = new DbServiceImpl("getKPIValue");
			// The KPI value is computed over this bean's own connection, which is released in
			// finally.
			return new DashboardKPIImpl(dbs).getKPIValue(kpiId);
		}
		catch (Exception e) {
			throw fail("getKPIValue", e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/**
	 * ServerOperationFailed is returned as it is and not logged. Any other exception is wrapped
	 * with COULD_NOT_HANDLE_REQUESTED_EVENTS and logged with the operation's name, and the caller
	 * then throws the result.
	 */
	private ServerOperationFailed fail(String what, Exception e) {
		if (e instanceof ServerOperationFailed)
			return (ServerOperationFailed) e;
		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		dLog.prn(DebugLog.ERR, what + ": " + sof);
		return sof;
	}
}
