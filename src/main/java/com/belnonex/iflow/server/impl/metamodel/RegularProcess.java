package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.impl.DbConnectionImpl;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.ArrowTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTimeSpecEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The regular process type with its node and arrow types. It enacts the events of its process
 * instances: each event goes to the handler of the element it is addressed to (the process,
 * a node, an arrow or a timer), and the events that result are enacted in turn, in the order
 * produced, within one database transaction. Every event is recorded in the history with how it
 * was handled. After the commit the new timers go to the timer engine and the notifications to
 * the notification agent.
 */
public class RegularProcess extends ProcessType implements WFElement
{
	private static DebugLog dLog = new DebugLog("RegularProcess");
	private static final String ASAP_NS = "http://www.oasis-open.org/asap/0.9/asap.xsd";

	private ServerEnvServices svcs;
	private Hashtable activityTypes = new Hashtable();
	private Hashtable arrowTypes = new Hashtable();

	public RegularProcess(ServerEnvServices svcs, int type)
	{
		super(svcs, type);
		this.svcs = svcs;
		loadActivities();
		loadArrows();
	}

	public int getMetaType()
	{
		return WFElement.METATYPE_PROCESS.value();
	}

	public int getType()
	{
		return getProcessTypeId();
	}

	public void loadActivities()
	{
		activityTypes.put(Long.valueOf(ActivityTypeEnum._StartNode), new Start("Start", ActivityTypeEnum._StartNode, "Start", false, false, false));
		activityTypes.put(Long.valueOf(ActivityTypeEnum._ExitNode), new Exit("Exit", ActivityTypeEnum._ExitNode, "Exit", false, false, false));
		activityTypes.put(Long.valueOf(ActivityTypeEnum._ActivityNode), new Activity("Activity", ActivityTypeEnum._ActivityNode, "Activity", true, true, true));
		activityTypes.put(Long.valueOf(ActivityTypeEnum._AndJoinNode), new AndJoin("AndJoin", ActivityTypeEnum._AndJoinNode, "AndJoin", true, true, true));
		activityTypes.put(Long.valueOf(ActivityTypeEnum._AndSplitNode), new AndSplit("AndSplit", ActivityTypeEnum._AndSplitNode, "AndSplit", true, true, true));
		activityTypes.put(Long.valueOf(ActivityTypeEnum._ConditionSplitNode), new ConditionSplit("ConditionSplit", ActivityTypeEnum._ConditionSplitNode, "ConditionSplit", true, true, true));
		activityTypes.put(Long.valueOf(ActivityTypeEnum._VotingActivityNode), new VotingActivity("VotingActivity", ActivityTypeEnum._VotingActivityNode, "VotingActivity", true, true, true));
		activityTypes.put(Long.valueOf(ActivityTypeEnum._SubProcessNode), new SubProcessActivity("SubProcessActivity", ActivityTypeEnum._SubProcessNode, "SubProcessActivity", true, true, true));
		activityTypes.put(Long.valueOf(ActivityTypeEnum._ChainedProcessNode), new ChainedProcessNode("ChainedProcessNode", ActivityTypeEnum._ChainedProcessNode, "ChainedProcessNode", true, true, true));
		activityTypes.put(Long.valueOf(ActivityTypeEnum._DelayNode), new DelayNode("DelayNode", ActivityTypeEnum._DelayNode, "DelayNode", true, true, true));
		activityTypes.put(Long.valueOf(ActivityTypeEnum._RemoteSubProcessNode), new RemoteSubProcess("RemoteSubProcess", ActivityTypeEnum._RemoteSubProcessNode, "RemoteSubProcessNode", true, true, true));
	}

	public void loadArrows()
	{
		arrowTypes.put(Long.valueOf(ArrowTypeEnum._Arrow), new Arrow("Arrow", ArrowTypeEnum._Arrow, "Arrow", false, true, true));
	}

	/**
	 * Enacts the event and every event that follows from it (the recovery request goes to the
	 * process type).
	 */
	public void handleEvent(TWFEvent event) throws ServerOperationFailed
	{
		if (LOAD_ALL_UNHANDLED_EVENTS.equals(event.eventType))
		{
			super.handleEvent(event);
			return;
		}
		enact(event);
	}

	/**
	 * Marks the process instance of the event as failed (error), recording the reason; the
	 * event's consumer id names the node in error (-1: none).
	 */
	public void terminate(TWFEvent event, String reason) throws ServerOperationFailed
	{
		TWFEvent evt = event;
		evt.eventType = PROCESS_TERMINATE_EVENT_TYPE;
		evt.consumerType = METATYPE_PROCESS;
		evt.eventData = reason == null ? DEFAULT_BINARY_DATA : reason.getBytes();
		enact(evt);
	}

	/**
	 * Enacts the event; returns everything that resulted.
	 */
	public EventSet enact(TWFEvent event) throws ServerOperationFailed
	{
		Object lock = TWFProcessInstanceImpl.lockOf(event.processInstanceId);
		EventSet all = new EventSet();
		Vector forward = new Vector();
		synchronized (lock)
		{
			DbConnection conn = null;
			boolean ok = false;
			try
			{
				conn = ServerEnvServices.dbAdapter.getConnection();
				conn.beginTransaction();
				TWFProcessInstanceImpl p = TWFProcessInstanceImpl.load(svcs, event.processInstanceId, conn);
				if (p == null)
					throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "process instance " + event.processInstanceId);
				record(event, p);
				byte[] dataSet = p.getAllDetails(null).dataSet.value;
				Vector queue = new Vector();
				queue.addElement(event);
				while (!queue.isEmpty())
				{
					TWFEvent e = (TWFEvent) queue.remove(0);
					NameValueStruct[] before = p.getDataSet().getAll();
					EventSet r = p.takePosted(dispatch(e, p));
					if (e.isHandled == EventHandledTypeEnum._New)
						e.isHandled = EventHandledTypeEnum._Handled;
					p.db().updatePFisHandled(DbObjectTypeEnum.History, e.historyId, e.isHandled);
					// the event data: the tracked data items the event changed
					p.db().updateHistoryEventData(e.historyId, HistoryEventDataStruct.convertToByteArray(new HistoryEventDataStruct(before, p.getDataSet().getAll(), "")));
					if (r == null)
						continue;
					for (int i = 0; i < r.getEnactmentEvents().size(); i++)
					{
						TWFEvent n = (TWFEvent) r.getEnactmentEvents().elementAt(i);
						if (n.processInstanceId != p.getTWFElementId())
						{
							forward.addElement(n);
							continue;
						}
						record(n, p);
						queue.addElement(n);
					}
					r.getEnactmentEvents().clear();
					all.merge(r);
				}
				// changed data items (e.g. by a timer's script, which changes no state) raise the
				// sequence id too: the sessions holding the process drop their copy
				if (!java.util.Arrays.equals(dataSet, p.getAllDetails(null).dataSet.value))
					sequenceNotification(p, all);
				conn.commitTransaction();
				ok = true;
			}
			catch (Exception e)
			{
				ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
				dLog.prn(DebugLog.ERR, "enact(" + event.eventType + ", pi=" + event.processInstanceId + "): " + sof);
				rollback(conn);
				markFailed(event, conn, sof.getMessage());
				throw sof;
			}
			finally
			{
				svcs.releaseConnectionLogErrors(conn);
			}
		}
		publish(all);
		for (int i = 0; i < forward.size(); i++)
			enact((TWFEvent) forward.elementAt(i));
		return all;
	}

	/**
	 * Writes the event to the history (new, not handled yet) unless it is there already.
	 */
	private void record(TWFEvent e, TWFProcessInstanceImpl p) throws Exception
	{
		if (e.historyId != 0 && p.db().getHistory(e.historyId) != null)
			return;
		if (e.historyId == 0)
			e.historyId = p.newId(DbObjectTypeEnum.History);
		if (e.timeStamp == 0)
			e.timeStamp = System.currentTimeMillis();
		if (e.eventData == null)
			e.eventData = DEFAULT_BINARY_DATA;
		if (e.responsible == null)
			e.responsible = PROCESS_EVENT_RESPONSIBLE;
		e.isHandled = EventHandledTypeEnum._New;
		p.db().createHistory(e.getDBObj());
	}

	/**
	 * Hands one event to the handler of the element it is addressed to.
	 */
	public EventSet dispatch(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		if (DebugLog.TRACE_INF) dLog.prn("dispatch(" + event.eventType + ", " + event.consumerType + ":" + event.consumerId + ")");
		int pState = p.getProcessState();
		if (pState == ProcessInstanceStatesEnum._PisClosed || pState == ProcessInstanceStatesEnum._PisAborted
				|| pState == ProcessInstanceStatesEnum._PisError)
		{
			event.isHandled = EventHandledTypeEnum._Discarded;
			return null;
		}
		boolean processEvent = METATYPE_PROCESS.equals(event.consumerType);
		if (pState == ProcessInstanceStatesEnum._PisSuspend
				&& !(processEvent && (PROCESS_RESUME_EVENT_TYPE.equals(event.eventType) || PROCESS_ABORT_EVENT_TYPE.equals(event.eventType)
						|| PROCESS_TERMINATE_EVENT_TYPE.equals(event.eventType) || PROCESS_SUSPEND_EVENT_TYPE.equals(event.eventType))))
		{
			// held until the process is resumed
			event.isHandled = EventHandledTypeEnum._Suspended;
			return null;
		}
		if (METATYPE_ACTIVITY.equals(event.consumerType))
			return activityType(p, event.consumerId).handleEvent(event, p);
		if (METATYPE_ARROW.equals(event.consumerType))
		{
			ArrowInstanceStruct arw = p.getArrowInstance(event.consumerId);
			if (arw == null)
				throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "arrow " + event.consumerId);
			ArrowType at = (ArrowType) arrowTypes.get(Long.valueOf(arw.typeId));
			if (at == null)
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_ACTIVITY_TYPE, "arrow type");
			return at.handleEvent(event, p, new EventSet());
		}
		if (METATYPE_TIMERTYPE.equals(event.consumerType))
			return timer(event, p);
		if (processEvent)
		{
			if (PROCESS_START_EVENT_TYPE.equals(event.eventType))
				return start(event, p);
			if (event.eventType.startsWith(PROCESS_CLOSE_EVENT_TYPE))
				return endProcess(event, p, ProcessInstanceStatesEnum._PisClosed);
			if (PROCESS_ABORT_EVENT_TYPE.equals(event.eventType))
				return endProcess(event, p, ProcessInstanceStatesEnum._PisAborted);
			if (PROCESS_TERMINATE_EVENT_TYPE.equals(event.eventType))
				return markAsError(event, p);
			if (PROCESS_SUSPEND_EVENT_TYPE.equals(event.eventType))
				return suspend(event, p);
			if (PROCESS_RESUME_EVENT_TYPE.equals(event.eventType))
				return resume(event, p);
			if (SUBPROCESS_COMPLETE_EVENT_TYPE.equals(event.eventType) || SUBPROCESS_ABORT_EVENT_TYPE.equals(event.eventType))
				return subProcessEnded(event, p);
		}
		throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
	}

	private ActivityType activityType(TWFProcessInstanceImpl p, long activityInstanceId) throws Exception
	{
		ActivityInstanceStruct ai = p.getActivityInstance(activityInstanceId);
		if (ai == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity " + activityInstanceId);
		ActivityType at = (ActivityType) activityTypes.get(Long.valueOf(ai.typeId));
		if (at == null)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_ACTIVITY_TYPE, "activity type " + ai.typeId);
		return at;
	}

	/**
	 * A timer expired: the event goes to the node that owns the timer (producerId), naming the
	 * timer instance as its producer.
	 */
	private EventSet timer(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		if (METATYPE_ACTIVITY.equals(event.producerType))
		{
			TWFEvent evt = new TWFEvent();
			evt.historyId = event.historyId;
			evt.eventType = TIMER_EVENT_TYPE;
			evt.responsible = event.responsible;
			evt.producerType = METATYPE_TIMERTYPE;
			evt.producerId = event.consumerId;
			evt.consumerType = METATYPE_ACTIVITY;
			evt.consumerId = event.producerId;
			evt.processInstanceId = event.processInstanceId;
			EventSet r = activityType(p, evt.consumerId).handleEvent(evt, p);
			event.isHandled = evt.isHandled;
			return r;
		}
		return processTimer(event, p);
	}

	/**
	 * Creates the timer instances of the process's timer definitions.
	 */
	private void startProcessTimers(TWFProcessInstanceImpl p, EventSet ret) throws Exception
	{
		ProcessTimerDefinitionStruct[] tds = p.getDefinition().timerDefinitions;
		for (int i = 0; tds != null && i < tds.length; i++)
			addProcessTimer(p, tds[i].timerDefinitionId, ProcessTimer.convertPTFromXML(tds[i].timerData), ret);
	}

	private static void addProcessTimer(TWFProcessInstanceImpl p, long timerDefinitionId, ProcessTimer pt, EventSet ret) throws Exception
	{
		Activity.addTimer(p, TimerTypeEnum._ProcessTimer, METATYPE_PROCESS, p.getTWFElementId(), timerDefinitionId, pt.timeSpec, ret);
	}

	/**
	 * A process timer expired: its tasks run (mail, Java actions, script: all a ProcessTimer
	 * holds) and a periodic timer is set again.
	 */
	private EventSet processTimer(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		EventSet ret = new EventSet();
		TimerInstanceStruct tis = p.db().getTimerInstance(event.consumerId);
		if (tis == null || tis.isHandled != EventHandledTypeEnum._New)
		{
			event.isHandled = EventHandledTypeEnum._Discarded;
			return null;
		}
		tis.isHandled = EventHandledTypeEnum._Handled;
		p.db().updateTimerInstance(tis);
		ProcessTimerDefinitionStruct ptd = p.db().getProcessTimerDefinition(tis.timerDefinitionId);
		if (ptd == null)
		{
			event.isHandled = EventHandledTypeEnum._Discarded;
			return null;
		}
		ProcessTimer pt = ProcessTimer.convertPTFromXML(ptd.timerData);
		for (int i = 0; pt.tasks != null && i < pt.tasks.length; i++)
		{
			if (pt.tasks[i] instanceof SendMailTimerTaskSpec)
				Activity.sendMail(p, (SendMailTimerTaskSpec) pt.tasks[i]);
			else if (pt.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec)
				JavaActionEngine.executeJavaActionSet(Activity.fieldValue(p, ((ExecuteJavaActionSetTimerTaskSpec) pt.tasks[i]).getJavaActionSetField()),
						p.getEnactmentContext(-1));
			else if (pt.tasks[i] instanceof ScriptTimerTaskSpec)
				ActivityType.runScript(Activity.fieldValue(p, ((ScriptTimerTaskSpec) pt.tasks[i]).getScript()), ScriptTypesEnum._BodyScript, p, -1);
			else
				dLog.prn(DebugLog.ERR, "processTimer: " + pt.tasks[i].getClass().getName() + " is not run by this server");
		}
		int tt = pt.timeSpec == null ? 0 : pt.timeSpec.timerType;
		if (tt == TimerTimeSpecEnum._PeriodicTimer || tt == TimerTimeSpecEnum._BusinessPeriodicTimer)
			addProcessTimer(p, ptd.timerDefinitionId, pt, ret);
		event.isHandled = EventHandledTypeEnum._Handled;
		return ret;
	}

	/**
	 * A sub process ended: the node waiting on it gets the event. With none (a chained process,
	 * whose node went on at its start) the event is handled and changes nothing.
	 */
	private EventSet subProcessEnded(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		ActivityInstanceStruct[] ais = p.getActivities();
		for (int i = 0; i < ais.length; i++)
		{
			if (ais[i].state != ActivityInstanceStatesEnum._WaitingOnSubProcess || ais[i].subProcessInstanceId != event.producerId)
				continue;
			TWFEvent evt = new TWFEvent();
			evt.eventType = event.eventType;
			evt.eventData = DEFAULT_BINARY_DATA;
			evt.timeStamp = System.currentTimeMillis();
			evt.responsible = event.responsible;
			evt.producerType = METATYPE_PROCESS;
			evt.producerId = event.producerId;
			evt.consumerType = METATYPE_ACTIVITY;
			evt.consumerId = ais[i].activityInstanceId;
			evt.processInstanceId = p.getTWFElementId();
			EventSet ret = new EventSet();
			ret.addEnactmentEvent(evt);
			event.isHandled = EventHandledTypeEnum._Handled;
			return ret;
		}
		return null;
	}

	/**
	 * The process starts: its start nodes are activated.
	 */
	private EventSet start(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		int pState = p.getProcessState();
		if (pState == ProcessInstanceStatesEnum._PisRunning)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "process already started");
		EventSet ret = new EventSet();
		ActivityInstanceStruct[] ais = p.getActivities();
		for (int i = 0; i < ais.length; i++)
		{
			if (ais[i].typeId != ActivityTypeEnum._StartNode)
				continue;
			TWFEvent evt = new TWFEvent();
			evt.eventType = ACTIVATE_EVENT;
			evt.eventCode = HistoryEventCodeEnum.Activate.value();
			evt.eventData = DEFAULT_BINARY_DATA;
			evt.timeStamp = System.currentTimeMillis();
			evt.responsible = event.responsible;
			evt.producerType = METATYPE_PROCESS;
			evt.producerId = event.processInstanceId;
			evt.consumerType = METATYPE_ACTIVITY;
			evt.consumerId = ais[i].activityInstanceId;
			evt.processInstanceId = event.processInstanceId;
			ret.addEnactmentEvent(evt);
		}
		p.setProcessState(ProcessInstanceStatesEnum._PisRunning);
		startProcessTimers(p, ret);
		piNotification(p, ret);
		event.isHandled = EventHandledTypeEnum._Handled;
		return ret;
	}

	private EventSet changeState(TWFEvent event, TWFProcessInstanceImpl p, int from, int to) throws Exception
	{
		if (p.getProcessState() != from)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "process state " + p.getProcessState());
		EventSet ret = new EventSet();
		p.setProcessState(to);
		piNotification(p, ret);
		event.isHandled = EventHandledTypeEnum._Handled;
		return ret;
	}

	/**
	 * The process is suspended: so are its active nodes, its waiting sub process nodes, their work
	 * items (no work list shows them), and the sub processes its nodes wait on. A second suspend
	 * sets the state again.
	 */
	private EventSet suspend(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		EventSet ret = changeState(event, p, p.getProcessState() == ProcessInstanceStatesEnum._PisSuspend ? ProcessInstanceStatesEnum._PisSuspend
				: ProcessInstanceStatesEnum._PisRunning, ProcessInstanceStatesEnum._PisSuspend);
		changeNodeStates(event, p, ActivityInstanceStatesEnum._AisActive, ActivityInstanceStatesEnum._AisSuspended,
				WorkItemStatesEnum._Suspended, ProcessInstanceStatesEnum._PisRunning, ret);
		return ret;
	}

	/**
	 * The process runs again: its suspended nodes are active again (a sub process node waits) with
	 * their work items, the sub processes its nodes wait on are resumed, and the events held while
	 * it was suspended are enacted.
	 */
	private EventSet resume(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		EventSet ret = changeState(event, p, ProcessInstanceStatesEnum._PisSuspend, ProcessInstanceStatesEnum._PisRunning);
		changeNodeStates(event, p, ActivityInstanceStatesEnum._AisSuspended, ActivityInstanceStatesEnum._AisActive,
				WorkItemStatesEnum._Active, ProcessInstanceStatesEnum._PisSuspend, ret);
		HistoryStruct[] held = p.db().getUnhandledProcessHistory(p.getTWFElementId(), new int[] {EventHandledTypeEnum._Suspended});
		for (int i = 0; held != null && i < held.length; i++)
			ret.addEnactmentEvent(new TWFEvent(held[i]));
		return ret;
	}

	/**
	 * Suspend or resume of the nodes: each node in state from goes to state to and every work
	 * item of it to wiState; a sub process node waits (4) where the others are active (3), so it
	 * is suspended from 4 and resumed to 4. A sub process in state subFrom that a node waits on
	 * gets the event.
	 */
	private void changeNodeStates(TWFEvent event, TWFProcessInstanceImpl p, int from, int to, int wiState, int subFrom, EventSet ret)
			throws Exception
	{
		ActivityInstanceStruct[] ais = p.getActivities();
		for (int i = 0; i < ais.length; i++)
		{
			boolean sub = activityTypes.get(Long.valueOf(ais[i].typeId)) instanceof SubProcessActivity;
			int nodeFrom = sub && from == ActivityInstanceStatesEnum._AisActive ? ActivityInstanceStatesEnum._WaitingOnSubProcess : from;
			int nodeTo = sub && to == ActivityInstanceStatesEnum._AisActive ? ActivityInstanceStatesEnum._WaitingOnSubProcess : to;
			if (ais[i].state == (sub ? nodeFrom : ActivityInstanceStatesEnum._WaitingOnSubProcess) && ais[i].subProcessInstanceId > 0)
			{
				TWFProcessInstanceImpl child = TWFProcessInstanceImpl.load(svcs, ais[i].subProcessInstanceId, p.db());
				if (child != null && child.getProcessState() == subFrom)
					ret.addEnactmentEvent(childEvent(event.eventType, event, p, ais[i].subProcessInstanceId));
			}
			if (ais[i].state != nodeFrom)
				continue;
			p.setActivityState(ais[i].activityInstanceId, nodeTo);
			ActivityType.aiNotification(ais[i], nodeTo, ret);
			p.setAllWorkItemStates(ais[i].activityInstanceId, wiState);
			WorkItemStruct[] wis = p.db().getActivityWorkItems(ais[i].activityInstanceId);
			for (int k = 0; k < wis.length; k++)
				ActivityType.wiNotification(p, wis[k], NotificationTypeEnum._StateChange, wiState, ret);
		}
	}

	/**
	 * The process is marked as error (__Terminate) and keeps its work: the node the event names
	 * is in error and loses its work items, the other active nodes are suspended with their work
	 * items, and so are the sub processes its nodes wait on (those nodes are suspended too). The
	 * parent gets no event; the message (the event data) goes to the data item _ProcessException
	 * where the plan has one. Its closed time is stamped, as at a close or an abort.
	 */
	private EventSet markAsError(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		EventSet ret = new EventSet();
		p.setProcessState(ProcessInstanceStatesEnum._PisError);
		p.setClosedTime(System.currentTimeMillis());
		piNotification(p, ret);
		ActivityInstanceStruct[] ais = p.getActivities();
		for (int i = 0; i < ais.length; i++)
		{
			if (ais[i].activityInstanceId != event.consumerId)
				continue;
			WorkItemStruct[] wis = p.db().getActivityWorkItems(ais[i].activityInstanceId);
			p.db().deleteActivityWorkItems(ais[i].activityInstanceId);
			for (int k = 0; k < wis.length; k++)
				ActivityType.wiNotification(p, wis[k], NotificationTypeEnum._Delete, wis[k].state, ret);
			p.setActivityState(ais[i].activityInstanceId, ActivityInstanceStatesEnum._AisError);
			ActivityType.aiNotification(ais[i], ActivityInstanceStatesEnum._AisError, ret);
		}
		TWFEvent suspend = new TWFEvent();
		suspend.eventType = PROCESS_SUSPEND_EVENT_TYPE;
		suspend.responsible = event.responsible;
		changeNodeStates(suspend, p, ActivityInstanceStatesEnum._AisActive, ActivityInstanceStatesEnum._AisSuspended,
				WorkItemStatesEnum._Suspended, ProcessInstanceStatesEnum._PisRunning, ret);
		changeNodeStates(suspend, p, ActivityInstanceStatesEnum._WaitingOnSubProcess, ActivityInstanceStatesEnum._AisSuspended,
				WorkItemStatesEnum._Suspended, -1, ret);
		if (p.getDataSet().get("_ProcessException") != null)
			p.setOneProcessDataSetElement("_ProcessException", new String(event.eventData));
		event.isHandled = EventHandledTypeEnum._Handled;
		return ret;
	}

	/**
	 * An event of the given type from the process to the sub process a node of it waits on, in the
	 * name of the event's responsible.
	 */
	private TWFEvent childEvent(String type, TWFEvent event, TWFProcessInstanceImpl p, long child)
	{
		TWFEvent evt = new TWFEvent();
		evt.eventType = type;
		evt.eventData = DEFAULT_BINARY_DATA;
		evt.responsible = event.responsible;
		evt.producerType = METATYPE_PROCESS;
		evt.producerId = p.getTWFElementId();
		evt.consumerType = METATYPE_PROCESS;
		evt.consumerId = child;
		evt.processInstanceId = child;
		return evt;
	}

	/**
	 * The process ends in the given state (closed, aborted): the open nodes lose their work items
	 * and timers, the sub processes they wait on are aborted, and a sub process reports to its parent;
	 * a closed process reports to its observers too.
	 */
	private EventSet endProcess(TWFEvent event, TWFProcessInstanceImpl p, int endState) throws Exception
	{
		EventSet ret = new EventSet();
		ActivityInstanceStruct[] ais = p.getActivities();
		for (int i = 0; i < ais.length; i++)
		{
			WorkItemStruct[] wis = p.db().getActivityWorkItems(ais[i].activityInstanceId);
			p.db().deleteActivityWorkItems(ais[i].activityInstanceId);
			for (int k = 0; k < wis.length; k++)
				ActivityType.wiNotification(p, wis[k], NotificationTypeEnum._Delete, wis[k].state, ret);
			p.discardTimers(ais[i].activityInstanceId);
			// closed or aborted, the process aborts the sub process a node waits on (suspended too)
			if ((ais[i].state == ActivityInstanceStatesEnum._WaitingOnSubProcess || ais[i].state == ActivityInstanceStatesEnum._AisSuspended)
					&& ais[i].subProcessInstanceId > 0)
				ret.addEnactmentEvent(childEvent(PROCESS_ABORT_EVENT_TYPE, event, p, ais[i].subProcessInstanceId));
			// an abort ends every node not ended, the ones never reached too; a close ends the open
			// nodes, and one still active is inactive again
			int st = ais[i].state;
			if (st != ActivityInstanceStatesEnum._AisClosed && st != ActivityInstanceStatesEnum._AisAborted
					&& (st != ActivityInstanceStatesEnum._AisInactive || endState != ProcessInstanceStatesEnum._PisClosed))
			{
				int s = endState != ProcessInstanceStatesEnum._PisClosed ? ActivityInstanceStatesEnum._AisAborted
						: st == ActivityInstanceStatesEnum._AisActive ? ActivityInstanceStatesEnum._AisInactive : ActivityInstanceStatesEnum._AisClosed;
				p.setActivityState(ais[i].activityInstanceId, s);
				ActivityType.aiNotification(ais[i], s, ret);
			}
		}
		p.discardTimers(p.getTWFElementId());
		p.setProcessState(endState);
		p.setClosedTime(System.currentTimeMillis());
		piNotification(p, ret);
		long parent = p.getParentId();
		if (parent > 0)
		{
			TWFEvent evt = new TWFEvent();
			evt.eventType = endState == ProcessInstanceStatesEnum._PisClosed ? SUBPROCESS_COMPLETE_EVENT_TYPE : SUBPROCESS_ABORT_EVENT_TYPE;
			evt.eventData = DEFAULT_BINARY_DATA;
			evt.responsible = PROCESS_EVENT_RESPONSIBLE;
			evt.producerType = METATYPE_PROCESS;
			evt.producerId = p.getTWFElementId();
			evt.consumerType = METATYPE_PROCESS;
			evt.consumerId = parent;
			evt.processInstanceId = parent;
			ret.addEnactmentEvent(evt);
		}
		if (endState == ProcessInstanceStatesEnum._PisClosed)
			completeObservers(event, p);
		event.isHandled = EventHandledTypeEnum._Handled;
		return ret;
	}

	/**
	 * The observers of the closed process (its parentProcessURI, comma-separated: the observer of a
	 * SWAP CREATEPROCESSINSTANCE, those of addObserver) hear of its end with the SwapLinkage account,
	 * as in the EJB edition: a "swap:" observer gets a SWAP COMPLETE (processInfo, resultData and
	 * the exit node's name as option), an "asap:" observer an ASAP CompletedRq (the plan's data
	 * items and the exit node's name as _Option). A request that fails fails the close (10093).
	 */
	private static void completeObservers(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		ProcessInstanceStruct pis = p.getAllDetails(null);
		ActivityInstanceStruct exit = p.getActivityInstance(event.producerId);
		String option = exit == null ? "" : exit.activityLabel;
		String self = SystemEnvironment.vTWFServerEMailBaseURL + "ProcInst.jsp?pid=" + p.getTWFElementId();
		NameValueStruct[] data = p.getDataSet().getAll();
		StringTokenizer st = new StringTokenizer(pis.parentProcessURI == null ? "" : pis.parentProcessURI, ",");
		while (st.hasMoreTokens())
		{
			String uri = st.nextToken();
			dLog.prn(DebugLog.WRN, "Observer URI = " + uri);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			if (uri.startsWith("swap:"))
			{
				Element swap = doc.createElement("swap");
				doc.appendChild(swap);
				RemoteSubProcess.append(doc, swap, "method", "COMPLETE");
				Element info = doc.createElement("processInfo");
				swap.appendChild(info);
				RemoteSubProcess.append(doc, info, "subject", pis.label);
				RemoteSubProcess.append(doc, info, "description", pis.description);
				RemoteSubProcess.append(doc, info, "priority", Integer.toString(pis.priority));
				Element resultData = doc.createElement("resultData");
				swap.appendChild(resultData);
				for (int i = 0; i < data.length; i++)
				{
					if (data[i].name.startsWith("_custom"))
						RemoteSubProcess.append(doc, info, data[i].name.substring(1), data[i].ve.value);
					else if (!data[i].name.equals("_globalKey"))
						RemoteSubProcess.append(doc, resultData, data[i].name, data[i].ve.value);
				}
				RemoteSubProcess.append(doc, swap, "option", option);
			}
			else if (uri.startsWith("asap:"))
			{
				Element envelope = doc.createElementNS(AsapUtils.SOAP_ENVELOPE_NS, "env:Envelope");
				envelope.setAttribute("xmlns:as", ASAP_NS);
				doc.appendChild(envelope);
				Element request = doc.createElementNS(ASAP_NS, "as:Request");
				envelope.appendChild(doc.createElement("env:Header")).appendChild(request);
				RemoteSubProcess.append(doc, request, "as:SenderKey", self);
				RemoteSubProcess.append(doc, request, "as:ReceiverKey", uri.substring(5));
				RemoteSubProcess.append(doc, request, "as:ResponseRequired", "Yes");
				Element completedRq = doc.createElementNS(ASAP_NS, "as:CompletedRq");
				envelope.appendChild(doc.createElement("env:Body")).appendChild(completedRq);
				RemoteSubProcess.append(doc, completedRq, "as:InstanceKey", self);
				Element resultData = doc.createElement("as:ResultData");
				resultData.setAttribute("xmlns:pd", SystemEnvironment.vTWFServerEMailBaseURL + "resultData.jsp?pdid=" + pis.processDefinitionId);
				completedRq.appendChild(resultData);
				DataSetDefinitionElementStruct[] items = p.getDefinition().dataset.elements;
				for (int i = 0; i < items.length; i++)
				{
					String value = p.getDataSet().get(items[i].name).ve.value;
					// date values are converted to the xsd date format
					RemoteSubProcess.append(doc, resultData, "pd:" + items[i].name, items[i].type == DataTypeEnum._DtDate ? AsapUtils.convIflowDateToXsdDate(value) : value);
				}
				RemoteSubProcess.append(doc, resultData, "pd:_Option", option);
			}
			else
				continue;
			try
			{
				NodeList exception = RemoteSubProcess.post(uri.substring(5), doc).getElementsByTagName("exception");
				if (exception.getLength() > 0)
					throw new Exception(exception.item(0).getTextContent());
			}
			catch (Exception e)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SEND_SUBPROCESS_COMPLETE_FAILED, e, uri);
				sof.setParam(1, BaseSystemEnvironment.vSwapLinkageUserName);
				dLog.prn(DebugLog.ERR, "completeObservers: " + sof);
				throw sof;
			}
		}
	}

	static void piNotification(TWFProcessInstanceImpl p, EventSet ret) throws Exception
	{
		NotificationInfo ni = new NotificationInfo();
		PINotificationData nd = new PINotificationData();
		nd.eventType = NotificationTypeEnum.StateChange.value();
		nd.eventClass = NotificationClassEnum.ProcessInstance.value();
		nd.procInstId = p.getTWFElementId();
		nd.procInstLabel = p.getProcessName();
		nd.procInstOwner = p.getCommaSeparatedOwners();
		nd.procInstState = p.getProcessState();
		nd.procInstInitiator = p.getProcessInitiator();
		nd.priority = p.getProcessPriority();
		ni.data = nd;
		ret.addNotificationEvent(ni);
		sequenceNotification(p, ret);
	}

	/**
	 * The sessions' process caches are refreshed only by a sequence id notification: the
	 * instance's change count, raised here, drops every copy read before this change (not
	 * one read after it, which a session may be editing).
	 */
	public static void sequenceNotification(TWFProcessInstanceImpl p, EventSet ret) throws Exception
	{
		NotificationInfo sqni = new NotificationInfo();
		SQNotificationData sqnd = new SQNotificationData();
		sqnd.eventType = NotificationTypeEnum.Modify.value();
		sqnd.eventClass = NotificationClassEnum.SequenceId.value();
		sqnd.procInstId = p.getTWFElementId();
		sqnd.sequenceId = p.db().getPiSequenceForUpdate(p.getAllDetails(null));
		sqnd.objectType = NotificationClassEnum.ProcessInstance.value();
		sqni.data = sqnd;
		ret.addNotificationEvent(sqni);
	}

	/**
	 * Hands the new timers to the timer engine and the notifications to the notification agent.
	 */
	public void publish(EventSet all)
	{
		for (int i = 0; svcs.te != null && i < all.getTimerEvents().size(); i++)
			svcs.te.addTimedEvent((TimedEvent) all.getTimerEvents().elementAt(i));
		for (int i = 0; svcs.nm != null && i < all.getNotificationEvents().size(); i++)
		{
			try
			{
				NotificationInfo ni = (NotificationInfo) all.getNotificationEvents().elementAt(i);
				// remote observers (the clients' NtfxAdapter) read the data serialized; any kind serializes alike
				ni.serializedData = WINotificationData.convertToByteArray(ni.data);
				svcs.nm.push(ni);
			}
			catch (Exception e)
			{
				dLog.prn(DebugLog.ERR, "publish: " + e);
			}
		}
	}

	private static void rollback(DbConnection conn)
	{
		try
		{
			if (conn != null)
				conn.rollbackTransaction();
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "rollback: " + e);
		}
	}

	/**
	 * Records that the event failed (in its own transaction, after the rollback), with the failure's
	 * text as its event data.
	 */
	private static void markFailed(TWFEvent event, DbConnection conn, String message)
	{
		try
		{
			if (conn == null || event.historyId == 0)
				return;
			DbConnectionImpl db = (DbConnectionImpl) conn;
			event.isHandled = EventHandledTypeEnum._Failed;
			event.eventData = HistoryEventDataStruct.convertToByteArray(new HistoryEventDataStruct(null, null, "ERR:" + message));
			if (db.getHistory(event.historyId) == null)
				db.createHistory(event.getDBObj());
			else
			{
				db.updatePFisHandled(DbObjectTypeEnum.History, event.historyId, event.isHandled);
				db.updateHistoryEventData(event.historyId, event.eventData);
			}
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "markFailed: " + e);
		}
	}
}
