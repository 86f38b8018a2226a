package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Vector;

/**
 * The sub process node: an arrival creates and starts an instance of the sub process plan (the
 * published version of its name, else a draft: see plan), with the mapped attributes copied in, and the
 * node waits. When the sub process closes (__Complete) the mapped attributes are copied back and
 * the node goes on; when it is aborted (__SubProcessAbort) the node goes on without them. In an
 * edit the waiting node is closed (__EditDeActivate) and activated (__EditActivate) as on an arrival.
 * An arrival while the node waits is discarded (one sub process at a time); a node reached again
 * (closed) skips its body script.
 */
public class SubProcessActivity extends ActivityType
{
	private DebugLog dLog = new DebugLog("SubProcessActivity");

	public SubProcessActivity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(" + event.eventType + ")");
		EventSet ret = new EventSet();
		ActivityInstanceStruct al = p.getActivityInstance(event.consumerId);
		if (al == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity");
		ActivityDefinitionStruct actDef = p.getActivityDefinition(al.activityDefinitionId);
		if (SUBPROCESS_COMPLETE_EVENT_TYPE.equals(event.eventType) || SUBPROCESS_ABORT_EVENT_TYPE.equals(event.eventType))
		{
			if (al.state != ActivityInstanceStatesEnum._WaitingOnSubProcess)
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
			if (SUBPROCESS_COMPLETE_EVENT_TYPE.equals(event.eventType))
				copyBack(p, al, mapping(actDef));
			runScript(actDef.epilogueScript, ScriptTypesEnum._EpilogueScript, p, al.activityInstanceId);
			JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, p.getEnactmentContext(al.activityInstanceId));
			activateObligations(event, p, al.activityInstanceId, ret);
			p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._AisClosed);
			aiNotification(al, ActivityInstanceStatesEnum._AisClosed, ret);
			event.isHandled = EventHandledTypeEnum._Handled;
			return ret;
		}
		// closed by hand: the node stops waiting (its sub process runs on)
		if (DEACTIVATE_EVENT_FROM_EDIT.equals(event.eventType) && al.state == ActivityInstanceStatesEnum._WaitingOnSubProcess)
		{
			p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._AisClosed);
			aiNotification(al, ActivityInstanceStatesEnum._AisClosed, ret);
			event.isHandled = EventHandledTypeEnum._Handled;
			return ret;
		}
		ArrowInstanceStruct[] expts = p.getExpectations(al.activityInstanceId);
		boolean expected = findExpectation(expts, event.eventType) < expts.length;
		if (!expected && !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType))
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
		// an arrival while the node waits on its sub process is discarded: one sub process at a time
		if (expected && al.state == ActivityInstanceStatesEnum._WaitingOnSubProcess)
		{
			event.isHandled = EventHandledTypeEnum._Discarded;
			return ret;
		}
		// a node reached again (closed) skips its body script; its body Java action set still runs
		if (al.state != ActivityInstanceStatesEnum._AisClosed)
			runScript(actDef.bodyScript, ScriptTypesEnum._BodyScript, p, al.activityInstanceId);
		JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, p.getEnactmentContext(al.activityInstanceId));
		noteChild(p, al, startChild(p, actDef, event, al.activityInstanceId, ret), event);
		p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._WaitingOnSubProcess);
		aiNotification(al, ActivityInstanceStatesEnum._WaitingOnSubProcess, ret);
		event.isHandled = EventHandledTypeEnum._Handled;
		return ret;
	}

	/**
	 * The node's sub process (or chained process) is the child: the node keeps its id, and the
	 * process's history notes it (Create-Sub-Process, record only).
	 */
	static void noteChild(TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFProcessInstanceImpl child, TWFEvent cause) throws Exception
	{
		al.subProcessInstanceId = child.getTWFElementId();
		p.db().updatePFSubProcId(DbObjectTypeEnum.ActivityInstance, al.activityInstanceId, al.subProcessInstanceId);
		// the process's history notes it
		TWFEvent note = new TWFEvent();
		note.historyId = p.newId(DbObjectTypeEnum.History);
		note.eventType = "Create-Sub-Process:" + al.subProcessInstanceId;
		note.eventCode = HistoryEventCodeEnum._CreateSubProcess;
		note.eventData = DEFAULT_BINARY_DATA;
		note.timeStamp = System.currentTimeMillis();
		note.responsible = cause.responsible;
		note.isHandled = EventHandledTypeEnum._RecordOnly;
		note.producerType = METATYPE_PROCESS;
		note.producerId = p.getTWFElementId();
		note.consumerType = METATYPE_ACTIVITY;
		note.consumerId = al.activityInstanceId;
		note.processInstanceId = p.getTWFElementId();
		p.db().createHistory(note.getDBObj());
	}

	static DataMapping mapping(ActivityDefinitionStruct actDef) throws Exception
	{
		if (actDef.privateData == null || actDef.privateData.length == 0)
			return null;
		String xml = new String(actDef.privateData, "UTF-8");
		// a chained node's mapping is stored as a ChainedProcessPD (as the client's NodeImpl writes it)
		SubProcessPD pd = actDef.activityTypeId == ActivityTypeEnum._ChainedProcessNode ? (SubProcessPD) ChainedProcessPD.convertFromXML(xml)
				: (SubProcessPD) SubProcessPD.convertFromXML(xml);
		return pd.getDataMapping();
	}

	/**
	 * Creates the instance of the node's plan, with the attributes mapped in, as a child of the
	 * process, and asks for its start.
	 */
	static TWFProcessInstanceImpl startChild(TWFProcessInstanceImpl p, ActivityDefinitionStruct actDef, TWFEvent cause,
			long parentActivityId, EventSet ret) throws Exception
	{
		return startChild(p, plan(p, actDef.subProcessDefinitionName, actDef.subProcessDefinitionId), actDef, cause, parentActivityId, ret);
	}

	/**
	 * The plan of the name, else of the label of the plan of the id: its published version, else
	 * the latest draft of it that the owner of the process's plan made; 18312 when there is none.
	 */
	static ProcessDefinitionStruct plan(TWFProcessInstanceImpl p, String name, long pdid) throws Exception
	{
		long id = name != null && name.trim().length() > 0 ? planOfName(p, name.trim()) : -1;
		ProcessDefinitionStruct pds = id < 0 && pdid >= 0 ? p.db().getProcessDefinition(pdid) : null;
		if (pds != null && pds.label != null)
			id = planOfName(p, pds.label);
		if (id < 0)
			throw new ServerOperationFailed(ErrorMessage.SUB_PLAN_NOT_SET, "sub process " + name + " (" + pdid + ")");
		return p.db().getProcessDefinition(id);
	}

	/**
	 * The published plan of the name, else the latest draft of it by the owner of the process's
	 * plan; -1 when there is neither.
	 */
	private static long planOfName(TWFProcessInstanceImpl p, String name) throws Exception
	{
		ProcessDefinitionVersionStruct ver = p.db().getProcessDefinitionVersionStruct(name);
		if (ver != null && ver.publishedProcessDefinitionId > 0)
			return ver.publishedProcessDefinitionId;
		long draft = -1;
		ProcDefVersionHistoryStruct[] h = p.db().getProcDefVersionHistory(name);
		for (int i = 0; h != null && i < h.length; i++)
			if (h[i].state == ProcessDefinitionStatesEnum._Draft && p.getDefinition().owner.equalsIgnoreCase(h[i].creator))
				draft = h[i].procDefId;
		return draft;
	}

	static TWFProcessInstanceImpl startChild(TWFProcessInstanceImpl p, ProcessDefinitionStruct pds, ActivityDefinitionStruct actDef,
			TWFEvent cause, long parentActivityId, EventSet ret) throws Exception
	{
		DataMapping dm = mapping(actDef);
		Vector in = new Vector();
		Vector elems = dm == null ? new Vector() : dm.getDataMappingElements();
		for (int i = 0; i < elems.size(); i++)
		{
			DataMappingElement e = (DataMappingElement) elems.elementAt(i);
			NameValueStruct s = p.getDataSet().get(e.sourceDataSetElementName);
			if (s != null && (e.fromSource || !e.fromTarget))
				in.addElement(new NameValueStruct(e.targetDataSetElementName, new ValueElement(s.ve.value, s.ve.type)));
		}
		NameValueStruct[] data = new NameValueStruct[in.size()];
		in.copyInto(data);
		TWFProcessInstanceImpl child = TWFProcessInstanceImpl.create(p.getServices(), pds, p.getProcessInitiator(), data,
				parentActivityId < 0 ? 0 : p.getTWFElementId());
		TWFEvent start = new TWFEvent();
		start.eventType = PROCESS_START_EVENT_TYPE;
		start.eventCode = HistoryEventCodeEnum._CreateSubProcess;
		start.eventData = DEFAULT_BINARY_DATA;
		start.timeStamp = System.currentTimeMillis();
		start.responsible = cause.responsible;
		start.producerType = METATYPE_ACTIVITY;
		start.producerId = cause.consumerId;
		start.consumerType = METATYPE_PROCESS;
		start.consumerId = child.getTWFElementId();
		start.processInstanceId = child.getTWFElementId();
		ret.addEnactmentEvent(start);
		return child;
	}

	/**
	 * Copies the mapped attributes of the finished sub process back into the process.
	 */
	private static void copyBack(TWFProcessInstanceImpl p, ActivityInstanceStruct al, DataMapping dm) throws Exception
	{
		if (dm == null)
			return;
		TWFProcessInstanceImpl child = TWFProcessInstanceImpl.load(p.getServices(), al.subProcessInstanceId, p.db());
		// completed elsewhere (subProcessCompleted): the values were set with the completion
		if (child == null)
			return;
		Vector elems = dm.getDataMappingElements();
		NameValueStruct[] back = new NameValueStruct[elems.size()];
		int n = 0;
		for (int i = 0; i < elems.size(); i++)
		{
			DataMappingElement e = (DataMappingElement) elems.elementAt(i);
			NameValueStruct t = child.getDataSet().get(e.targetDataSetElementName);
			if (t != null && (e.fromTarget || !e.fromSource) && p.getDataSet().get(e.sourceDataSetElementName) != null)
				back[n++] = new NameValueStruct(e.sourceDataSetElementName, new ValueElement(t.ve.value, t.ve.type));
		}
		NameValueStruct[] values = new NameValueStruct[n];
		System.arraycopy(back, 0, values, 0, n);
		p.setProcessDataSetElements(values, null);
	}
}
