/*
 * Drives one activity instance of a process through its life. handleEvent reads the instance's
 * state and routes the event: an inactive or closed activity can be activated, an active one
 * handles timer, work item and choice events, and one waiting on a sub process waits for that
 * process to end. Each step works on the shared process instance p, which reaches the database,
 * scripts and assignees, and adds what it produces (work item and activity notifications, new
 * timers, process start events) to the EventSet the caller gets back. Activation runs scripts,
 * starts timers and creates work items; commitChoice or deactivate later lead into closeActivity,
 * which deletes the work items, discards the timers and marks the activity closed.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.CreateProcTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTimeSpecEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.server.impl.timerfactoryimpl.BusinessCalendar;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The activity: an arrival creates one work item for each allowed member of its role (or the process
 * owners; with SupportGroupWorkItem one for the role itself) and starts its timers. Its work
 * items are then accepted, declined, reassigned, read, suspended and resumed, and a choice (an
 * event named after an outgoing arrow, "label:workItemId") closes it and activates that arrow.
 */
public class Activity extends ActivityType
{
	/**
	 * Per-instance log tagged "Activity", used for tracing when DebugLog.TRACE_INF is on and for
	 * errors.
	 */
	private DebugLog dLog = new DebugLog("Activity");

	/**
	 * The flags say whether the node has work items, a body script and an epilogue script; they
	 * are passed to ActivityType unchanged.
	 */
	public Activity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	/**
	 * Entry point for every event aimed at this activity. The result set starts empty and is
	 * filled by the handler the state selects; any failure is logged and rethrown as
	 * ServerOperationFailed, so callers deal with a single exception type.
	 */
	public EventSet handleEvent(TWFEvent evt, TWFProcessInstanceImpl p) throws Exception
	{
		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(" + evt.eventType + ", " + evt.consumerId + ")");
		EventSet ret = new EventSet();
		try
		{
			// The event's consumerId is the id of the activity instance it targets; an unknown id
			// ends in the missing-activity error.
			ActivityInstanceStruct al = p.getActivityInstance(evt.consumerId);
			if (al == null)
				throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity");
			// a timer event for a closed activity is only discarded
			if (al.state == ActivityInstanceStatesEnum._AisClosed && TIMER_EVENT_TYPE.equals(evt.eventType))
			{
				// Returning the still empty set here means none of the timer's tasks run once the
				// activity has closed.
				evt.isHandled = EventHandledTypeEnum._Discarded;
				return ret;
			}
			// The expectations are the arrow instances this activity waits on; findExpectation
			// gives an index, and a value equal to or past als.length is treated below as no
			// matching arrow.
			ArrowInstanceStruct[] als = p.getExpectations(al.activityInstanceId);
			int i = findExpectation(als, evt.eventType);
			switch (al.state)
			{
				case ActivityInstanceStatesEnum._AisInactive:
				case ActivityInstanceStatesEnum._AisClosed:
					// An inactive or closed activity accepts only an event that matches one of its
					// expectations (an arriving arrow) or the activate event sent from editing; a
					// closed activity can be activated again this way.
					if (i >= als.length && !ACTIVATE_EVENT_FROM_EDIT.equals(evt.eventType))
						throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + evt.eventType);
					activate(evt, p, al, ret);
					break;
				case ActivityInstanceStatesEnum._AisActive:
					// While active, an event that matches an expectation only counts as handled
					// and does not activate a second time. The prefixes are tested in a fixed
					// order, and any event that matches none of them is taken as a choice label,
					// which commitChoice rejects when no outgoing arrow carries that label.
					if (i < als.length)
						evt.isHandled = EventHandledTypeEnum._Handled;
					else if (TIMER_EVENT_TYPE.equals(evt.eventType))
						handleTimerEvent(evt, p, al, ret);
					else if (evt.eventType.startsWith(SUSPEND_EVENT_TYPE))
						setAllWorkItemStates(evt, p, al, new int[] {WorkItemStatesEnum._Active, WorkItemStatesEnum._Read, WorkItemStatesEnum._Accepted}, WorkItemStatesEnum._Suspended, 10541, ret);
					else if (evt.eventType.startsWith(RESUME_EVENT_TYPE))
						setAllWorkItemStates(evt, p, al, new int[] {WorkItemStatesEnum._Suspended}, WorkItemStatesEnum._Active, 10451, ret);
					else if (evt.eventType.startsWith(READ_EVENT_TYPE))
						handleRead(evt, p, ret);
					else if (evt.eventType.startsWith(ACCEPT_EVENT_TYPE))
						handleAccept(p, al, evt, ret);
					else if (evt.eventType.startsWith(DECLINE_EVENT_TYPE))
						handleDecline(p, al, evt, ret);
					else if (evt.eventType.startsWith(REASSIGN_EVENT_TYPE))
						handleReassign(p, al, evt, ret);
					else if (DEACTIVATE_EVENT_FROM_EDIT.equals(evt.eventType))
						deactivate(p, al, evt, ret);
					else
						commitChoice(p, al, evt, ret);
					// Handlers that left isHandled at _New are counted as handled; a handler that
					// set another value, such as _Discarded, keeps it.
					evt.isHandled = evt.isHandled == EventHandledTypeEnum._New ? EventHandledTypeEnum._Handled : evt.isHandled;
					break;
				// While a sub process runs, only timers, the deactivate event from editing and the
				// sub process's completion or abort are accepted; read, accept, decline and choice
				// events throw.
				case ActivityInstanceStatesEnum._WaitingOnSubProcess:
					if (i < als.length)
						evt.isHandled = EventHandledTypeEnum._Handled;
					else if (TIMER_EVENT_TYPE.equals(evt.eventType))
						handleTimerEvent(evt, p, al, ret);
					else if (DEACTIVATE_EVENT_FROM_EDIT.equals(evt.eventType))
						deactivate(p, al, evt, ret);
					else if (SUBPROCESS_COMPLETE_EVENT_TYPE.equals(evt.eventType) || SUBPROCESS_ABORT_EVENT_TYPE.equals(evt.eventType))
						workItemSubProcessEnded(p, al, evt, ret);
					else
						throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "no activity event");
					break;
				default:
					// Any state other than inactive, closed, active or waiting on a sub process is
					// rejected.
					throw new ServerOperationFailed(ErrorMessage.ACTIVITY_HAS_INVALID_STATE);
			}
			return ret;
		}
		catch (Exception e)
		{
			// An existing ServerOperationFailed is passed on unchanged so its error code survives;
			// any other exception is wrapped with COULD_NOT_HANDLE_REQUESTED_EVENTS and keeps the
			// original as its cause.
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "handleEvent: " + sof);
			throw sof;
		}
	}

	/**
	 * The activity becomes active: timers start, the responsibles are resolved from the role and
	 * one work item is created for each.
	 */
	protected void activate(TWFEvent evt, TWFProcessInstanceImpl p, ActivityInstanceStruct al, EventSet ret) throws Exception
	{
		// The body script and body Java action set run before the role is resolved, so process
		// attributes they set are already in place when the role script runs.
		ActivityDefinitionStruct actDef = p.getActivityDefinition(al.activityDefinitionId);
		// With no activity definition the scripts are skipped, startTimers only resets the due
		// date, responsibles stays null and activation fails with NO_ACTIVITY_ROLE_NAME_FOUND.
		if (actDef != null)
			runScript(actDef.bodyScript, ScriptTypesEnum._BodyScript, p, al.activityInstanceId);
		if (actDef != null && actDef.bodyJavaActionSet != null && actDef.bodyJavaActionSet.trim().length() > 0)
			JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, p.getEnactmentContext(al.activityInstanceId));
		startTimers(p, al, actDef, ret);

		String[] responsibles = null;
		// Because && binds tighter than ||, this is true when either the role script or the role
		// Java action set is non-blank.
		boolean roleScripted = actDef != null && (actDef.roleScript != null && actDef.roleScript.trim().length() > 0
				|| actDef.roleJavaActionSet != null && actDef.roleJavaActionSet.trim().length() > 0);
		// with SupportGroupWorkItem a role (without role script or Java action) gets one work item of its own
		boolean groupWI = BaseSystemEnvironment.vSupportGroupWorkItem && !roleScripted && actDef != null && actDef.role != null
				&& actDef.role.trim().length() > 0;
		// Example: with SupportGroupWorkItem on, role "Clerks" and no role script, a single work
		// item with responsible "Clerks" is created; otherwise the role's members are expanded and
		// filtered against the directory.
		if (groupWI)
			responsibles = new String[] {actDef.role.trim()};
		else if (actDef != null && actDef.role != null && actDef.role.trim().length() > 0)
			responsibles = getAllowedRespList(p, p.getMembers(actDef.role.trim()));
		// The role script and Java action are handed the role's list (or an empty one) as the
		// current assignees, may change it, and whatever they leave is read back as the
		// responsibles.
		if (roleScripted)
		{
			p.setActivityAssignees(al.activityInstanceId, responsibles == null ? new String[0] : responsibles);
			runScript(actDef.roleScript, ScriptTypesEnum._RoleScript, p, al.activityInstanceId);
			JavaActionEngine.executeJavaActionSet(actDef.roleJavaActionSet, p.getEnactmentContext(al.activityInstanceId));
			responsibles = p.getActivityAssignees(al.activityInstanceId);
		}
		// a null list: no rule produced assignees (no role, role script or role Java action); an
		// empty list falls back to the process owners
		if (responsibles == null)
			throw new ServerOperationFailed(ErrorMessage.NO_ACTIVITY_ROLE_NAME_FOUND, al.activityLabel);
		// Example: a role whose members are all filtered out by the directory gives an empty list,
		// so the process owners receive the work instead.
		if (responsibles.length == 0)
			responsibles = p.getOwners();
		// No owners either means nobody can take the work, so activation stops here before any
		// work item exists.
		if (responsibles == null || responsibles.length == 0)
			throw new ServerOperationFailed(ErrorMessage.NO_ACTIVITY_ROLE_NAME_FOUND, al.activityLabel);
		// Assignees are stored before the work items are created, and the state turns active only
		// after creation, followed by its notification.
		p.setActivityAssignees(al.activityInstanceId, responsibles);
		createWorkItems(p, al, responsibles, groupWI, ret);
		p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._AisActive);
		aiNotification(al, ActivityInstanceStatesEnum._AisActive, ret);
		evt.isHandled = EventHandledTypeEnum._Handled;
	}

	/**
	 * Of the role's members (not an action agent's "@" name), those the directory allows; a
	 * directory without that list allows every member.
	 */
	private static String[] getAllowedRespList(TWFProcessInstanceImpl p, String[] members) throws Exception
	{
		// Only the first member is checked for the "@" prefix; when it has one, or the list is
		// empty, the list is returned unfiltered.
		if (members.length == 0 || members[0].startsWith("@"))
			return members;
		// The allowed list is keyed by lower-case name, while the result keeps the member's own
		// spelling: "JSmith" is kept when the key "jsmith" is present.
		Hashtable allowed = p.getServices().dirSession.getAllowedUsersList();
		if (allowed == null)
			return members;
		Vector v = new Vector();
		for (int i = 0; i < members.length; i++)
			if (allowed.get(members[i].toLowerCase()) != null)
				v.addElement(members[i]);
		String[] ret = new String[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/**
	 * One work item for each responsible; a group work item (the role as its responsible) is
	 * marked by its choice "_GROUP_".
	 */
	protected static void createWorkItems(TWFProcessInstanceImpl p, ActivityInstanceStruct al, String[] responsibles, boolean group,
			EventSet ret) throws Exception
	{
		// All work items created by one call share the same creation time.
		long now = System.currentTimeMillis();
		for (int j = 0; j < responsibles.length; j++)
		{
			WorkItemStruct wi = new WorkItemStruct();
			// Each work item gets a fresh id from the process instance before it is stored.
			wi.workItemId = p.newId(DbObjectTypeEnum.WorkItem);
			wi.activityInstanceId = al.activityInstanceId;
			wi.processInstanceId = al.processInstanceId;
			wi.responsible = responsibles[j];
			wi.state = WorkItemStatesEnum._Active;
			wi.createdTime = now;
			wi.priority = p.getProcessPriority();
			wi.label = al.activityLabel;
			wi.processInstanceLabel = p.getProcessName();
			wi.processInstanceTitle = p.getProcessTitle();
			wi.processDefinitionLabel = p.getDefinition().label;
			wi.templateIdentifier = p.getDefinition().templateIdentifier;
			// The group marker is written into the choice field, which sets group work items apart
			// from those of single users.
			if (group)
				wi.choice = BaseSystemEnvironment.defaultGroupWiIdentifier;
			// The item is stored first; the create notification and the arrival notice of the
			// global notification service follow.
			p.db().createWorkItem(wi);
			wiNotification(p, wi, NotificationTypeEnum._Create, wi.state, ret);
			// a group has no user profile to mail to
			if (!group && p.getServices().gna != null)
				p.getServices().gna.workItemArrived(p.getEnactmentContext(al.activityInstanceId), wi);
		}
	}

	/**
	 * Creates the timer instances of the activity's timer definitions; a due-date timer sets the
	 * activity's due date.
	 */
	protected static void startTimers(TWFProcessInstanceImpl p, ActivityInstanceStruct al, ActivityDefinitionStruct actDef, EventSet ret)
			throws Exception
	{
		// The field is reset to -1 on each activation, so an activity with no due-date timer
		// carries no due date from an earlier run in this struct.
		al.dueDateExpirationTime = -1;
		if (actDef == null || actDef.timerDefinitions == null)
			return;
		for (int j = 0; j < actDef.timerDefinitions.length; j++)
		{
			ActivityTimerDefinitionStruct atd = actDef.timerDefinitions[j];
			// The timer's settings are kept as XML in the definition and are parsed anew for each
			// activation.
			ActivityTimer at = ActivityTimer.convertATFromXML(atd.timerData);
			TimedEvent te = addTimer(p, TimerTypeEnum._ActivityTimer, METATYPE_ACTIVITY, al.activityInstanceId, atd.timerDefinitionId,
					at.timeSpec, ret);
			// When several definitions are marked as due date, the one processed last sets the
			// value.
			if (atd.isDueDate)
			{
				al.dueDateExpirationTime = te.realTimeInMillis;
				p.setActivityDueDate(al.activityInstanceId, te.realTimeInMillis);
			}
		}
	}

	/**
	 * Creates a timer instance of the definition for its producer (an activity or the process),
	 * due at the time spec from now, and adds it to the result.
	 */
	static TimedEvent addTimer(TWFProcessInstanceImpl p, long timerTypeId, DbObjectTypeEnum producerType, long producerId,
			long timerDefinitionId, TimerTimeSpec spec, EventSet ret) throws Exception
	{
		// The start time is read once, so the timestamp, expiry and delta agree: from 1000 and a
		// relative field "5000" give an expiry of 6000 and a delta of 5000.
		long from = System.currentTimeMillis();
		TimedEvent te = new TimedEvent();
		te.timerInstanceId = p.newId(DbObjectTypeEnum.TimerInstance);
		te.timerDefinitionId = timerDefinitionId;
		te.timerTypeId = timerTypeId;
		te.processInstanceId = p.getTWFElementId();
		te.eventType = TIMER_EVENT_TYPE;
		te.eventData = DEFAULT_BINARY_DATA;
		te.producerType = producerType;
		te.producerId = producerId;
		te.consumerType = METATYPE_TIMERTYPE;
		// The timer event's consumer is the timer instance itself, while the producer (activity or
		// process) is kept in producerId and, as text, in responsible.
		te.consumerId = te.timerInstanceId;
		te.isHandled = EventHandledTypeEnum._New;
		te.timestamp = from;
		te.responsible = Long.toString(producerId);
		te.realTimeInMillis = resolveTimerTime(p, spec, from);
		te.deltaTimeInMillis = te.realTimeInMillis - from;
		// The timer instance is stored in the database before it is added to the result set.
		p.db().createTimerInstance(te.updateDBObject());
		ret.addTimerEvent(te);
		return te;
	}

	/**
	 * When the timer of the given time spec expires, counted from the given time. The time field
	 * is a number (milliseconds, or an absolute time) or the name of a process attribute holding
	 * it; business timers hold a business calendar expression.
	 */
	public static long resolveTimerTime(TWFProcessInstanceImpl p, TimerTimeSpec spec, long from) throws Exception
	{
		// A missing spec or time field falls back to the text "0" and, for the switch, to timer
		// type 0.
		String field = spec == null || spec.timeField == null ? "0" : spec.timeField.trim();
		String value = field;
		// If the field names a process attribute, that attribute's value is used: field
		// "reminderDelay" holding "3600000" gives from + 3600000 for a relative timer. Otherwise
		// the field text itself must be a number, or Long.parseLong throws.
		String uda = p == null ? null : p.getOneProcessDataSetElement(field);
		if (uda != null)
			value = uda.trim();
		switch (spec == null ? 0 : spec.timerType)
		{
			case TimerTimeSpecEnum._AbsoluteTimer:
				// An absolute timer's value is returned as the expiry time itself, not added to
				// the start time.
				return Long.parseLong(value);
			case TimerTimeSpecEnum._BusinessRelativeTimer:
			case TimerTimeSpecEnum._BusinessPeriodicTimer:
				// Business timers leave the computation to the business calendar, starting from
				// the given time, with null as its third argument.
				return BusinessCalendar.computeTimerTime(from, value, null);
			default:
				// All remaining types, plain relative and periodic timers among them, add the
				// value in milliseconds to the start time.
				return from + Long.parseLong(value);
		}
	}

	/**
	 * An activity timer expired: its tasks run (escalation, completion, mail, Java actions, script,
	 * a new process) and a periodic timer is set again.
	 */
	protected void handleTimerEvent(TWFEvent evt, TWFProcessInstanceImpl p, ActivityInstanceStruct al, EventSet ret) throws Exception
	{
		// The fired event's producerId identifies the timer instance; it is marked handled and
		// saved before any of its tasks run.
		TimerInstanceStruct tis = p.db().getTimerInstance(evt.producerId);
		if (tis == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "timer " + evt.producerId);
		tis.isHandled = EventHandledTypeEnum._Handled;
		p.db().updateTimerInstance(tis);
		ActivityTimerDefinitionStruct atd = p.db().getActivityTimerDefinition(tis.timerDefinitionId);
		// Without a timer definition no task runs and isHandled stays as it was; handleEvent then
		// marks a _New event as handled.
		if (atd == null)
			return;
		ActivityTimer at = ActivityTimer.convertATFromXML(atd.timerData);
		// Tasks run in the order the timer lists them.
		for (int k = 0; at.tasks != null && k < at.tasks.length; k++)
			runTimerTask(at.tasks[k], evt, p, al, ret);
		int tt = at.timeSpec == null ? 0 : at.timeSpec.timerType;
		// A periodic timer is set again only if the activity is still active after its tasks, so
		// one whose complete task has just closed the activity is not set again; the new period
		// counts from now.
		if ((tt == TimerTimeSpecEnum._PeriodicTimer || tt == TimerTimeSpecEnum._BusinessPeriodicTimer)
				&& p.getActivityInstance(al.activityInstanceId).state == ActivityInstanceStatesEnum._AisActive)
		{
			addTimer(p, TimerTypeEnum._ActivityTimer, METATYPE_ACTIVITY, al.activityInstanceId, atd.timerDefinitionId, at.timeSpec, ret);
		}
		evt.isHandled = EventHandledTypeEnum._Handled;
	}

	/**
	 * Picks the task's action by its class; a task type not listed here is only logged when
	 * tracing is on.
	 */
	protected void runTimerTask(TimerTaskSpec task, TWFEvent evt, TWFProcessInstanceImpl p, ActivityInstanceStruct al, EventSet ret)
			throws Exception
	{
		if (task instanceof EscalateTimerTaskSpec)
		{
			// Escalation collects the named users and the members of the named groups, without
			// duplicates, and replaces every work item of the activity with one for each of them;
			// an empty result leaves the activity untouched.
			EscalateTimerTaskSpec esc = (EscalateTimerTaskSpec) task;
			Vector names = new Vector();
			addNames(names, esc.getNameList(), p, false);
			addNames(names, esc.getGroupList(), p, true);
			if (names.size() == 0)
				return;
			String[] to = new String[names.size()];
			names.copyInto(to);
			reassignTo(p, al, to, ret);
		}
		else if (task instanceof CompleteTimerTaskSpec)
		{
			// Example: a choice attribute holding "Approve" gives the event type "Approve:-1", and
			// commitChoice takes the text before the last colon, "Approve", as the arrow label.
			String choice = fieldValue(p, ((CompleteTimerTaskSpec) task).getVotingChoiceField());
			TWFEvent c = new TWFEvent();
			// no work item (-1): a voting node decides with the choice at once ("(none)": by the votes cast)
			c.eventType = choice + ":-1";
			// commitChoice records the event's responsible as the activity's actor, so a
			// timer-driven completion is credited to the process responsible.
			c.responsible = PROCESS_EVENT_RESPONSIBLE;
			c.consumerId = al.activityInstanceId;
			c.processInstanceId = al.processInstanceId;
			commitChoice(p, al, c, ret);
		}
		else if (task instanceof SendMailTimerTaskSpec)
			sendMail(p, (SendMailTimerTaskSpec) task);
		else if (task instanceof ExecuteJavaActionSetTimerTaskSpec)
			JavaActionEngine.executeJavaActionSet(fieldValue(p, ((ExecuteJavaActionSetTimerTaskSpec) task).getJavaActionSetField()),
					p.getEnactmentContext(al.activityInstanceId));
		else if (task instanceof ScriptTimerTaskSpec)
			runScript(fieldValue(p, ((ScriptTimerTaskSpec) task).getScript()), ScriptTypesEnum._BodyScript, p, al.activityInstanceId);
		else if (task instanceof CreateProcTimerTaskSpec)
			startProcess(p, ((CreateProcTimerTaskSpec) task).getProcessDefinitionId(), ret);
		else if (DebugLog.TRACE_INF)
			dLog.prn("runTimerTask: " + task.getClass().getName() + " is not run by this server");
	}

	/**
	 * The create-process task of a timer: a new, independent process of the plan is created for
	 * the initiator of this one and started.
	 */
	static void startProcess(TWFProcessInstanceImpl p, long processDefinitionId, EventSet ret) throws Exception
	{
		// The definition is read by id; an unknown id fails before any process is created.
		ProcessDefinitionStruct pds = p.db().getProcessDefinition(processDefinitionId);
		if (pds == null)
			throw new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, "process definition " + processDefinitionId);
		// The new process gets the current process's initiator; the last argument is passed as
		// null.
		TWFProcessInstanceImpl np = TWFProcessInstanceImpl.create(p.getServices(), pds, p.getProcessInitiator(), null);
		TWFEvent start = new TWFEvent();
		start.eventType = PROCESS_START_EVENT_TYPE;
		start.eventCode = HistoryEventCodeEnum._Start;
		start.eventData = DEFAULT_BINARY_DATA;
		start.timeStamp = System.currentTimeMillis();
		start.responsible = p.getProcessInitiator();
		start.producerType = METATYPE_PROCESS;
		start.producerId = np.getTWFElementId();
		start.consumerType = METATYPE_PROCESS;
		start.consumerId = np.getTWFElementId();
		start.processInstanceId = np.getTWFElementId();
		// The start event is only added to the result set, so the new process starts when the
		// caller handles that set rather than here.
		ret.addEnactmentEvent(start);
	}

	/**
	 * The mail of a timer task, with "[attribute]" replaced by the process attribute's value.
	 */
	static void sendMail(TWFProcessInstanceImpl p, SendMailTimerTaskSpec mail) throws Exception
	{
		EmailMessage msg = new EmailMessage();
		// Each mail field goes through the same steps: attribute value or literal text, then
		// resolveText, and for recipient fields conversion into a string array.
		msg.tolist = Util.convertToStringArray(p.resolveText(fieldValue(p, mail.getMailTo())));
		msg.cclist = Util.convertToStringArray(p.resolveText(fieldValue(p, mail.getCCTo())));
		msg.bcclist = Util.convertToStringArray(p.resolveText(fieldValue(p, mail.getBCCTo())));
		msg.from = p.resolveText(fieldValue(p, mail.getMailFrom()));
		msg.subject = p.resolveText(fieldValue(p, mail.getMailSubject()));
		msg.message = p.resolveText(fieldValue(p, mail.getMailBody()));
		p.sendEmail(msg);
	}

	/**
	 * A timer task's field: the value of the process attribute it names (the designer keeps each
	 * task's values in such attributes, as it does the time), else the field itself.
	 */
	static String fieldValue(TWFProcessInstanceImpl p, String field) throws Exception
	{
		// A null field returns null; a field that is not an attribute name is returned as given.
		String v = field == null ? null : p.getOneProcessDataSetElement(field);
		return v == null ? field : v;
	}

	private static void addNames(Vector names, String list, TWFProcessInstanceImpl p, boolean groups) throws Exception
	{
		if (list == null)
			return;
		// The list is resolved first and then split on commas and semicolons; blank tokens are
		// skipped, so "ann, ; bob" gives "ann" and "bob".
		StringTokenizer st = new StringTokenizer(p.resolveText(fieldValue(p, list)), ",;");
		while (st.hasMoreTokens())
		{
			String n = st.nextToken().trim();
			if (n.length() == 0)
				continue;
			// Group names expand to their members, and a null member list adds nothing; contains
			// compares names case-sensitively, so "Ann" and "ann" both stay.
			String[] members = groups ? p.getMembers(n) : new String[] {n};
			for (int i = 0; members != null && i < members.length; i++)
				if (!names.contains(members[i]))
					names.addElement(members[i]);
		}
	}

	/**
	 * The work item id is taken from the event type; only an active work item can be marked read,
	 * and only that item changes.
	 */
	protected void handleRead(TWFEvent evt, TWFProcessInstanceImpl p, EventSet ret) throws Exception
	{
		long workItemId = idOfEventType(evt.eventType);
		WorkItemStruct wis = p.db().getWorkItemWIId(workItemId);
		if (wis == null || wis.state != WorkItemStatesEnum._Active)
			throw new ServerOperationFailed(ErrorMessage.INACTIVE_MEANS_NO_ACCEPT_DECLINE_READ, "state not active");
		p.db().setWorkItemState(workItemId, WorkItemStatesEnum._Read);
		wiNotification(p, wis, NotificationTypeEnum._StateChange, WorkItemStatesEnum._Read, ret);
	}

	/**
	 * Suspend or resume: the named work item must be in one of the allowed states; every work item
	 * of the activity then gets the new state.
	 */
	private void setAllWorkItemStates(TWFEvent evt, TWFProcessInstanceImpl p, ActivityInstanceStruct al, int[] allowed,
			int newState, int error, EventSet ret) throws Exception
	{
		// The state check applies to the named work item alone; a missing item leaves ok false and
		// fails with the caller's error code.
		long workItemId = idOfEventType(evt.eventType);
		WorkItemStruct wis = p.db().getWorkItemWIId(workItemId);
		boolean ok = false;
		for (int k = 0; wis != null && k < allowed.length; k++)
			ok |= wis.state == allowed[k];
		if (!ok)
			throw new ServerOperationFailed(error, " workItemId : " + workItemId);
		// Every work item of the activity gets the new state, including items that were not in an
		// allowed state.
		p.setAllWorkItemStates(al.activityInstanceId, newState);
		// The items are read again after the update, so the notifications carry the new states.
		WorkItemStruct[] wisarray = p.db().getActivityWorkItems(al.activityInstanceId);
		for (int m = 0; m < wisarray.length; m++)
			wiNotification(p, wisarray[m], NotificationTypeEnum._StateChange, wisarray[m].state, ret);
	}

	/**
	 * Accepting needs an existing item that is neither accepted nor inactive; a declined item can
	 * be accepted again only while no other item of the activity is accepted.
	 */
	protected void handleAccept(TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFEvent evt, EventSet ret)
			throws Exception
	{
		long workItemId = idOfEventType(evt.eventType);
		WorkItemStruct wis = p.db().getWorkItemWIId(workItemId);
		if (wis == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "work item " + workItemId);
		if (wis.state == WorkItemStatesEnum._Accepted)
			throw new ServerOperationFailed(ErrorMessage.ACCEPTED_WORKITEM, "already accepted");
		if (wis.state == WorkItemStatesEnum._Inactive)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_GET_PROCESS_DATASET, "currently inactive");
		// This snapshot is taken before any state changes; the notification loop below compares
		// against these old states.
		WorkItemStruct[] wisarray = p.db().getActivityWorkItems(al.activityInstanceId);
		if (wis.state == WorkItemStatesEnum._Declined)
			for (int m = 0; m < wisarray.length; m++)
				if (wisarray[m].state == WorkItemStatesEnum._Accepted)
					throw new ServerOperationFailed(ErrorMessage.ACCEPTED_WORKITEM, "already accepted");
		// Active and read items go inactive first and the named item is set accepted afterwards,
		// so it ends accepted even if it was active or read. Example: A active, B read, C
		// declined; accepting A leaves A accepted, B inactive and C declined.
		p.db().setActivityWIStates(al.activityInstanceId, WorkItemStatesEnum._Active, WorkItemStatesEnum._Inactive);
		p.db().setActivityWIStates(al.activityInstanceId, WorkItemStatesEnum._Read, WorkItemStatesEnum._Inactive);
		p.db().setWorkItemState(workItemId, WorkItemStatesEnum._Accepted);
		// The loop repeats the database changes on the snapshot, and only items whose state
		// changed produce a notification.
		for (int m = 0; m < wisarray.length; m++)
		{
			int newState = wisarray[m].state;
			if (newState == WorkItemStatesEnum._Active || newState == WorkItemStatesEnum._Read)
				newState = WorkItemStatesEnum._Inactive;
			if (wisarray[m].workItemId == workItemId)
				newState = WorkItemStatesEnum._Accepted;
			if (newState != wisarray[m].state)
				wiNotification(p, wisarray[m], NotificationTypeEnum._StateChange, newState, ret);
		}
	}

	/**
	 * A decline of the accepted item gives the others back; when every item is declined, the
	 * process owners get the work.
	 */
	protected void handleDecline(TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFEvent evt, EventSet ret)
			throws Exception
	{
		// Declining needs an existing item that is neither already declined nor inactive.
		long workItemId = idOfEventType(evt.eventType);
		WorkItemStruct wis = p.db().getWorkItemWIId(workItemId);
		if (wis == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "work item " + workItemId);
		if (wis.state == WorkItemStatesEnum._Declined)
			throw new ServerOperationFailed(ErrorMessage.DECLINED_WORKITEM);
		if (wis.state == WorkItemStatesEnum._Inactive)
			throw new ServerOperationFailed(ErrorMessage.INACTIVE_MEANS_NO_ACCEPT_DECLINE_READ, "currently inactive");
		WorkItemStruct[] wisarray = p.db().getActivityWorkItems(al.activityInstanceId);
		// Declining the accepted item returns the inactive items to active, so the others can take
		// the work again.
		if (wis.state == WorkItemStatesEnum._Accepted)
			p.db().setActivityWIStates(al.activityInstanceId, WorkItemStatesEnum._Inactive, WorkItemStatesEnum._Active);
		p.db().setWorkItemState(workItemId, WorkItemStatesEnum._Declined);
		// allDeclined stays true only if each item, the declined one counted as declined, ends in
		// the declined state.
		boolean allDeclined = true;
		for (int m = 0; m < wisarray.length; m++)
		{
			int newState = wisarray[m].state == WorkItemStatesEnum._Inactive ? WorkItemStatesEnum._Active : wisarray[m].state;
			if (wisarray[m].workItemId == workItemId)
				newState = WorkItemStatesEnum._Declined;
			if (newState != WorkItemStatesEnum._Declined)
				allDeclined = false;
			if (newState != wisarray[m].state)
				wiNotification(p, wisarray[m], NotificationTypeEnum._StateChange, newState, ret);
		}
		if (!allDeclined)
			return;
		// Example: owners "boss" and "admin", all items declined, one of them for "Boss": that
		// item is made active again (names compare case-insensitively) and a new item is created
		// for "admin".
		String[] owners = p.getOwners();
		Vector fresh = new Vector();
		for (int m = 0; m < owners.length; m++)
		{
			boolean found = false;
			for (int n = 0; n < wisarray.length && !found; n++)
			{
				if (owners[m].equalsIgnoreCase(wisarray[n].responsible))
				{
					p.db().setWorkItemState(wisarray[n].workItemId, WorkItemStatesEnum._Active);
					wiNotification(p, wisarray[n], NotificationTypeEnum._StateChange, WorkItemStatesEnum._Active, ret);
					found = true;
				}
			}
			if (!found)
				fresh.addElement(owners[m]);
		}
		String[] newOwners = new String[fresh.size()];
		fresh.copyInto(newOwners);
		// With every owner already holding an item, the array is empty and no work item is
		// created.
		createWorkItems(p, al, newOwners, false, ret);
	}

	/**
	 * "__Reassign:a,b": the work items of the activity are replaced by one for each new assignee.
	 */
	protected void handleReassign(TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFEvent evt, EventSet ret)
			throws Exception
	{
		// Everything after the first colon is split on commas without trimming:
		// "__Reassign:ann,bob" gives "ann" and "bob".
		String newAssignees = evt.eventType.substring(evt.eventType.indexOf(':') + 1);
		StringTokenizer st = new StringTokenizer(newAssignees, ",");
		String[] to = new String[st.countTokens()];
		for (int m = 0; m < to.length; m++)
			to[m] = st.nextToken();
		reassignTo(p, al, to, ret);
	}

	protected static void reassignTo(TWFProcessInstanceImpl p, ActivityInstanceStruct al, String[] to, EventSet ret)
			throws Exception
	{
		// The old items are read before they are deleted, whatever their state, so each can get a
		// delete notification; the new items are never group items.
		WorkItemStruct[] wisarray = p.db().getActivityWorkItems(al.activityInstanceId);
		p.db().deleteActivityWorkItems(al.activityInstanceId);
		for (int m = 0; m < wisarray.length; m++)
			wiNotification(p, wisarray[m], NotificationTypeEnum._Delete, wisarray[m].state, ret);
		createWorkItems(p, al, to, false, ret);
		p.setActivityAssignees(al.activityInstanceId, to);
	}

	/**
	 * The event names the outgoing arrow chosen ("label" or "label:workItemId"): that arrow is
	 * activated, the epilogue runs, the work items and timers go and the activity closes.
	 */
	protected void commitChoice(TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFEvent evt, EventSet ret)
			throws Exception
	{
		// The label is the text before the last colon: "Approve:42" gives "Approve", "A:B:42"
		// gives "A:B", and "Approve" stays as it is.
		String label = evt.eventType.lastIndexOf(':') != -1 ? evt.eventType.substring(0, evt.eventType.lastIndexOf(':')) : evt.eventType;
		// The obligations are the outgoing arrows; the first one with the same label is chosen.
		ArrowInstanceStruct[] oblgs = p.getObligations(al.activityInstanceId);
		long choice = -1;
		for (int i = 0; i < oblgs.length; i++)
			if (label.equals(oblgs[i].label))
			{
				choice = oblgs[i].arrowInstanceId;
				break;
			}
		if (choice == -1)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + label);
		// The arrow is activated before the epilogue runs and the activity closes; the event's
		// responsible becomes the activity's actor.
		activateArrow(evt, p, choice, ret);
		p.setActivityActor(evt.responsible, al.activityInstanceId);
		ActivityDefinitionStruct actDef = p.getActivityDefinition(al.activityDefinitionId);
		if (actDef != null)
			runScript(actDef.epilogueScript, ScriptTypesEnum._EpilogueScript, p, al.activityInstanceId);
		if (actDef != null && actDef.epilogueJavaActionSet != null && actDef.epilogueJavaActionSet.trim().length() > 0)
			JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, p.getEnactmentContext(al.activityInstanceId));
		closeActivity(p, al, ret);
		evt.isHandled = EventHandledTypeEnum._Handled;
	}

	/**
	 * Closes the activity by hand: no arrow is activated.
	 */
	protected void deactivate(TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFEvent evt, EventSet ret) throws Exception
	{
		// Unlike a choice, this activates no arrow and runs no epilogue; only the work items,
		// timers and state are affected.
		closeActivity(p, al, ret);
		evt.isHandled = EventHandledTypeEnum._Handled;
	}

	/**
	 * The sub process a work item was handed to has ended: the output attributes come back
	 * (aborted too) and the starter's work item, the activity's only one, is accepted again.
	 */
	protected void workItemSubProcessEnded(TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFEvent evt, EventSet ret) throws Exception
	{
		// Only mapping elements marked fromTarget are copied back, from the child's target
		// attribute into the parent's source attribute; a child that does not load skips the
		// copying.
		DataMapping dm = p.getActivityDataMapping(al.activityInstanceId);
		if (dm != null && al.subProcessInstanceId > 0)
		{
			TWFProcessInstanceImpl child = TWFProcessInstanceImpl.load(p.getServices(), al.subProcessInstanceId, p.db());
			Vector elems = dm.getDataMappingElements();
			for (int i = 0; child != null && i < elems.size(); i++)
			{
				DataMappingElement e = (DataMappingElement) elems.elementAt(i);
				NameValueStruct v = child.getDataSet().get(e.targetDataSetElementName);
				if (e.fromTarget && v != null)
					p.setOneProcessDataSetElement(e.sourceDataSetElementName, v.ve.value);
			}
		}
		// Items waiting for the sub process become accepted again, and the reread items give the
		// notifications with their new states.
		p.db().setActivityWIStates(al.activityInstanceId, WorkItemStatesEnum._WaitingForSubProcess, WorkItemStatesEnum._Accepted);
		WorkItemStruct[] wis = p.db().getActivityWorkItems(al.activityInstanceId);
		for (int i = 0; i < wis.length; i++)
			wiNotification(p, wis[i], NotificationTypeEnum._StateChange, wis[i].state, ret);
		// The activity becomes active again so that the accepted work item's holder can make the
		// choice.
		p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._AisActive);
		aiNotification(al, ActivityInstanceStatesEnum._AisActive, ret);
		evt.isHandled = EventHandledTypeEnum._Handled;
	}

	/**
	 * Removes the work items and open timers of the activity and closes it.
	 */
	protected static void closeActivity(TWFProcessInstanceImpl p, ActivityInstanceStruct al, EventSet ret) throws Exception
	{
		// The items are read before deletion so each gets a delete notification; any timer event
		// arriving after this is discarded by handleEvent, since the activity is closed.
		WorkItemStruct[] wis = p.db().getActivityWorkItems(al.activityInstanceId);
		p.db().deleteActivityWorkItems(al.activityInstanceId);
		for (int i = 0; i < wis.length; i++)
			wiNotification(p, wis[i], NotificationTypeEnum._Delete, wis[i].state, ret);
		p.discardTimers(al.activityInstanceId);
		p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._AisClosed);
		aiNotification(al, ActivityInstanceStatesEnum._AisClosed, ret);
	}
}
