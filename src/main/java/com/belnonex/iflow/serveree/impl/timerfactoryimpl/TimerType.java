/*
 * Turns a timer's time spec into a TimedEvent, with its firing moment and its delay from now, and
 * runs the task specs of a timer that fired. Text fields of specs pass through resolve, so each
 * may hold either a literal or the name of a process data element. runTasks handles its tasks in
 * array order, and the first failure stops the rest. Escalation and completion tasks post an
 * activity event, which is written to the history and added to enactmentResult. Script and Java
 * action tasks share one enactment context per call.
 */
package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.CreateProcTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTimeSpecEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.StringWrapper;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.timerfactoryimpl.BusinessCalendar;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.impl.serverimpl.EventPoster;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * What the activity and process timers share: the time at which a timer fires, and the tasks
 * it runs when it does.
 */
public abstract class TimerType implements Serializable {
	private static DebugLog dLog = new DebugLog("TimerType");

	/**
	 * Tried in this order by toMillis. SimpleDateFormat.parse may stop before the end of the text,
	 * so "yyyy-MM-dd" would accept a full timestamp and drop its time. Longer formats must
	 * therefore come before shorter ones.
	 */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss",
			"yyyy-MM-dd", "yyyy/MM/dd" };

	/**
	 * The timed event of the time spec: a relative or periodic time is counted from now, an
	 * absolute one is the moment itself. The time is a number of milliseconds (or a date) given
	 * literally or as the name of a process data element; a business timer's is a business
	 * calendar expression, computed from now as the workflow server does.
	 */
	protected TimedEvent resolveTime(TimerTimeSpec spec, NameValueStruct[] avl, int timerTypeId) throws ServerOperationFailed {
		if (spec == null)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "timer without time");
		TimedEvent te = new TimedEvent();
		te.timerTypeId = timerTypeId;
		// For business timers the time field is a calendar expression rather than a number, so
		// toMillis is not used here.
		if (spec.timerType == TimerTimeSpecEnum._BusinessRelativeTimer || spec.timerType == TimerTimeSpecEnum._BusinessPeriodicTimer) {
			// now is read once, so realTimeInMillis minus deltaTimeInMillis is exactly that
			// instant.
			long now = System.currentTimeMillis();
			te.realTimeInMillis = BusinessCalendar.computeTimerTime(now, resolve(spec.timeField, avl).trim(), null);
			te.deltaTimeInMillis = te.realTimeInMillis - now;
			return te;
		}
		// Relative, periodic and absolute timers all go through toMillis. A numeric text is taken
		// as milliseconds; a date text gives epoch milliseconds in the JVM's default time zone.
		long value = toMillis(resolve(spec.timeField, avl));
		// An absolute timer fires at the value itself and has no delay.
		if (spec.timerType == TimerTimeSpecEnum._AbsoluteTimer) {
			te.realTimeInMillis = value;
			te.deltaTimeInMillis = 0;
		}
		else {
			// Relative and periodic timers count from now. For example, "60000" gives
			// realTimeInMillis = now + 60000 and deltaTimeInMillis = 60000.
			te.realTimeInMillis = System.currentTimeMillis() + value;
			te.deltaTimeInMillis = value;
		}
		return te;
	}

	/**
	 * Whether the timer fires again after it fired.
	 */
	protected static boolean isPeriodic(TimerTimeSpec spec) {
		// A null spec counts as not periodic.
		return spec != null && (spec.timerType == TimerTimeSpecEnum._PeriodicTimer
				|| spec.timerType == TimerTimeSpecEnum._BusinessPeriodicTimer);
	}

	/**
	 * The value of the process data element of that name, or the text itself.
	 */
	protected static String resolve(String text, NameValueStruct[] avl) {
		// Never returns null, because callers go on to call trim, length or a tokenizer on the
		// result.
		if (text == null)
			return "";
		// The first element with that exact name and a non-null ve wins. For example, "delay" with
		// an element delay = "60000" gives "60000", and "60000" with no such element gives "60000"
		// itself.
		for (int i = 0; avl != null && i < avl.length; i++)
			if (avl[i] != null && text.equals(avl[i].name) && avl[i].ve != null)
				return avl[i].ve.value;
		return text;
	}

	private static long toMillis(String text) throws ServerOperationFailed {
		String t = text.trim();
		try {
			// Numbers are tried first, so an all-digit text is never parsed as a date.
			return Long.parseLong(t);
		}
		catch (NumberFormatException nfe) {
		}
		for (int i = 0; i < DATE_FORMATS.length; i++) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(DATE_FORMATS[i]);
				// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
				// rolling them over.
				f.setLenient(false);
				return f.parse(t).getTime();
			}
			catch (Exception e) {
			}
		}
		// The message carries the text as given, before trimming.
		throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "timer time : " + text);
	}

	/**
	 * Runs the tasks of a timer that fired. The event is the timer event of the process
	 * instance; activityInstanceId is -1 for a process timer. A completion is handed back in
	 * choiceOut when given, otherwise posted to the activity as a choice event. A new process
	 * (create-process task) is created as the chained node creates one, and started.
	 */
	protected void runTasks(TimerTaskSpec[] tasks, NameValueStruct[] avl, TWFEvent event, long activityInstanceId,
			EventSet enactmentResult, StringWrapper choiceOut) throws ServerOperationFailed {
		// Created only when the first script or Java action task needs it, then reused by later
		// ones in the same call.
		ServerEnactmentContextImpl sec = null;
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			TimerTaskSpec task = tasks[i];
			try {
				if (task instanceof ScriptTimerTaskSpec) {
					if (sec == null)
						sec = new ServerEnactmentContextImpl(event.procInst, activityInstanceId);
					sec.evaluateScript(resolve(((ScriptTimerTaskSpec) task).scriptField, avl),
							ScriptTypesEnum.from_int(ScriptTypesEnum._BodyScript).toString());
				}
				else if (task instanceof ExecuteJavaActionSetTimerTaskSpec) {
					if (sec == null)
						sec = new ServerEnactmentContextImpl(event.procInst, activityInstanceId);
					JavaActionEngine.executeJavaActionSet(resolve(((ExecuteJavaActionSetTimerTaskSpec) task).javaActionSetField, avl), sec);
				}
				else if (task instanceof SendMailTimerTaskSpec) {
					sendMail((SendMailTimerTaskSpec) task, avl);
				}
				else if (task instanceof EscalateTimerTaskSpec && activityInstanceId >= 0) {
					EscalateTimerTaskSpec esc = (EscalateTimerTaskSpec) task;
					String names = resolve(esc.nameListField, avl);
					String groups = resolve(esc.groupListField, avl);
					// The comma is added only when both lists are non-empty. For example,
					// "ann,bob" and "g1" give "ann,bob,g1", and "" and "g1" give "g1". When both
					// are empty, nothing is posted.
					String all = names.length() > 0 && groups.length() > 0 ? names + "," + groups : names + groups;
					if (all.length() > 0)
						postToActivity(event, activityInstanceId, WFElement.REASSIGN_EVENT_TYPE + ":" + all, enactmentResult);
				}
				else if (task instanceof CompleteTimerTaskSpec && activityInstanceId >= 0) {
					String choice = resolve(((CompleteTimerTaskSpec) task).votingChoiceField, avl);
					// When the caller passes choiceOut, it takes the choice directly and no event
					// is posted.
					if (choiceOut != null)
						choiceOut.setString(choice);
					else
						postToActivity(event, activityInstanceId, choice, enactmentResult);
				}
				else if (task instanceof CreateProcTimerTaskSpec) {
					// The new process gets no data. Its pending enactments and notifications are
					// added to enactmentResult so they are posted together with the timer's own
					// events.
					ProcessInstanceER np = LookupService.getProcessDefinition(((CreateProcTimerTaskSpec) task).getProcessDefinitionId())
							.createProcessWithData(null, null, null);
					np.start();
					Vector v = np.getEnactmentsToPost();
					for (int k = 0; k < v.size(); k++)
						enactmentResult.addEnactmentEvent((TWFEvent) v.elementAt(k));
					v = np.getNotificationsToPost();
					for (int k = 0; k < v.size(); k++)
						enactmentResult.addNotificationEvent((NotificationInfo) v.elementAt(k));
				}
				else {
					// Task types not handled here are logged and skipped; the loop goes on.
					dLog.prn(DebugLog.WRN, "runTasks: task " + task.getClass().getName() + " is not run by this timer");
				}
			}
			catch (ServerOperationFailed sof) {
				// Rethrown as is so the original error message survives. Any other exception is
				// wrapped and logged. In both cases the remaining tasks do not run.
				throw sof;
			}
			catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
				dLog.prn(DebugLog.ERR, "runTasks: " + sof);
				throw sof;
			}
		}
	}

	/**
	 * Posts an event of the timer to the activity, recorded in the history.
	 */
	private void postToActivity(TWFEvent cause, long activityInstanceId, String eventType, EventSet enactmentResult)
			throws Exception {
		DbServiceSR dbs = null;
		try {
			// A connection is taken for each posted event and given back in the finally block.
			dbs = LookupService.getDbService("TimerType.postToActivity");
			TWFEvent evt = new TWFEvent();
			// The history id is allocated before the event is written, because createHistory
			// stores the event under it.
			evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbs);
			evt.eventType = eventType;
			evt.eventCode = WFElement.DEFAULT_EVENT_CODE;
			evt.eventData = WFElement.DEFAULT_BINARY_DATA;
			evt.timeStamp = new Date().getTime();
			evt.responsible = cause.responsible;
			evt.isHandled = EventHandledTypeEnum._New;
			evt.producerType = WFElement.METATYPE_TIMERTYPE;
			evt.producerId = cause.producerId;
			evt.consumerType = WFElement.METATYPE_ACTIVITY;
			evt.consumerId = activityInstanceId;
			evt.processInstanceId = cause.processInstanceId;
			evt.procInst = cause.procInst;
			evt.inTxn = cause.inTxn;
			// Copies the event's fields into its database object before that object is written.
			// The event joins enactmentResult only after the history row exists.
			evt.updateDBObj();
			dbs.createHistory(evt.getDBObj());
			enactmentResult.addEnactmentEvent(evt);
		}
		finally {
			// Runs on every path, including when the lookup, the id allocation or the write threw.
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/**
	 * Posts the mail of the task to the e-mail dispatcher (the e-mail notification topic).
	 */
	private void sendMail(SendMailTimerTaskSpec spec, NameValueStruct[] avl) throws Exception {
		EmailMessage msg = new EmailMessage();
		msg.from = resolve(spec.mailFromField, avl);
		msg.tolist = list(resolve(spec.mailToField, avl));
		msg.cclist = list(resolve(spec.ccToField, avl));
		msg.bcclist = list(resolve(spec.bccToField, avl));
		msg.subject = resolve(spec.mailSubjectField, avl);
		msg.message = resolve(spec.mailBodyField, avl);
		Vector v = new Vector();
		// The publish call takes a Vector, so the single message is wrapped in one.
		v.addElement(msg);
		EventPoster.publish(SystemEnvironment.vJmsEmailNotificationTopic, v);
	}

	/**
	 * Splits on commas and semicolons, trims each entry and drops empty ones. For example, "ann,
	 * ;bob" gives ["ann", "bob"], and "" gives an empty array.
	 */
	private static String[] list(String text) {
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(text, ",;");
		while (st.hasMoreTokens()) {
			String a = st.nextToken().trim();
			if (a.length() > 0)
				v.addElement(a);
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}
}
