/*
 * Keeps a process instance that lives in the database and answers the client and engine calls on
 * it. A handle carries only the instance id: each call goes through read or write, which load a
 * working copy on a fresh connection, run a small Work callback on it and release the connection,
 * write doing so inside one transaction while holding the instance's lock object. A working copy
 * has its connection set, so the same calls run in place, join the caller's transaction, and the
 * events it posts are collected for takePosted instead of being enacted. Edits go through edit,
 * commit and cancel around a static table of edit locks, and create writes the new instance with
 * its nodes, arrows, data set and first history entry.
 */
package com.belnonex.iflow.server.impl.instancesimpl;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.impl.DbConnectionImpl;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.server.impl.metamodel.ActivityType;
import com.belnonex.iflow.server.impl.metamodel.EventSet;
import com.belnonex.iflow.server.impl.metamodel.RegularProcess;
import com.belnonex.iflow.server.impl.metamodel.TWFEvent;
import com.belnonex.iflow.server.impl.metamodel.WFElement;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ActivityInfo;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ProcessInstancePD;
import com.belnonex.iflow.server.impl.serverimpl.TWFTransaction;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.TWFProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A process instance. The instance lives in the database: an instance object is either a handle
 * (what the clients' calls reach: every call reads the instance afresh and changes it by posting
 * events to the regular process), or a working copy bound to the connection of the enactment
 * that loaded it (what the node handlers read and change).
 */
public class TWFProcessInstanceImpl implements TWFProcessInstance, Serializable
{
	private static DebugLog dLog = new DebugLog("TWFProcessInstanceImpl");

	/** One lock object per process instance: its events are enacted one at a time. */
	private static Hashtable locks = new Hashtable();

	/**
	 * Transient like conn and posted: a deserialized object keeps only the instance id and the
	 * struct fields, not the services or a connection.
	 */
	private transient ServerEnvServices svcs;
	/**
	 * The only state a handle relies on; every read and write loads the instance again by this id.
	 */
	private long processInstanceId;

	// working copy only
	private transient DbConnection conn;
	/**
	 * The instance row as loaded; only load sets it, so on a handle it stays null and the getters
	 * that read it without testing conn, such as getActivities or getProcessState, need a working
	 * copy.
	 */
	private ProcessInstanceStruct pis;
	/**
	 * The definition, read by getDefinition on first use and reset to null by commitStructure when
	 * the instance is moved to another definition.
	 */
	private ProcessDefinitionStruct pds;
	/**
	 * The parsed data set, built from pis.dataSet on the first getDataSet call; saveDataSet writes
	 * it back, and commit clears it so that new bytes are parsed again.
	 */
	private NameValueSet dataSet;
	/** The events posted while the working copy enacts (by the actions of its nodes). */
	private transient Vector posted = new Vector();

	/** For each process instance id (Long) locked for edit, the context holding the lock. */
	private static Hashtable editLocks = new Hashtable();

	// handle only: the read transaction
	private transient TWFTransaction readTxn = null;

	/**
	 * The handle form; load adds the connection and the row to make a working copy out of the same
	 * class.
	 */
	public TWFProcessInstanceImpl(ServerEnvServices svcs, long processInstanceId)
	{
		this.svcs = svcs;
		this.processInstanceId = processInstanceId;
	}

	public static Object lockOf(long processInstanceId)
	{
		// The lookup and the put happen inside one synchronized block, so two threads asking for
		// the same id at the same time get the same lock object; a separate get and put on the
		// Hashtable could hand them two different objects.
		synchronized (locks)
		{
			Long key = Long.valueOf(processInstanceId);
			Object lock = locks.get(key);
			if (lock == null)
			{
				lock = new Object();
				locks.put(key, lock);
			}
			return lock;
		}
	}

	/**
	 * As create, then sets the instance fields given (label, title, description, priority,
	 * parent process URI) and adds the attachments (name = label, value = path).
	 */
	public static TWFProcessInstanceImpl createWithData(ServerEnvServices svcs, ProcessDefinitionStruct pds,
			ProcessInstanceAVLElement[] fields, NameValueStruct[] data, NameValueStruct[] attachments, String clientContext)
			throws ServerOperationFailed
	{
		// The parent id is pulled out first because create stores it in the new row; " 17 " is
		// trimmed to 17, and a non-numeric value throws NumberFormatException before anything is
		// written.
		long parent = 0;
		for (int i = 0; fields != null && i < fields.length; i++)
			if (fields[i].fieldId.value() == ProcessInstanceFieldsEnum._ParentId)
				parent = Long.parseLong(fields[i].ve.value.trim());
		// create commits on its own; each field below is then applied by a write transaction of
		// its own, so a failure part way leaves the instance created with only the earlier fields
		// set.
		TWFProcessInstanceImpl pi = create(svcs, pds, clientContext, data, parent);
		for (int i = 0; fields != null && i < fields.length; i++)
		{
			String v = fields[i].ve.value;
			switch (fields[i].fieldId.value())
			{
				case ProcessInstanceFieldsEnum._PifLabel:
					pi.setProcessName(v);
					break;
				case ProcessInstanceFieldsEnum._PifTitle:
					pi.setProcessTitle(v);
					break;
				case ProcessInstanceFieldsEnum._PifDescription:
					pi.setProcessDescription(v);
					break;
				case ProcessInstanceFieldsEnum._PifPriority:
					// The priority text is trimmed and parsed, so " 3" gives 3; a value that is
					// not a number throws NumberFormatException out of this method.
					pi.setProcessPriority(Integer.parseInt(v.trim()));
					break;
				case ProcessInstanceFieldsEnum._PifParentProcessURI:
					// setColumn also sets pis.parentProcessURI on the working copy it loads,
					// besides putting the column into the change table.
					pi.setColumn("parentProcessURI", v);
					break;
				// The parent id field reaches this branch and is skipped, as create already stored
				// it.
				default:
					break;
			}
		}
		// Each attachment's value is its path and its name the attachment name; clientContext
		// fills the user parameter of addAttachment.
		for (int i = 0; attachments != null && i < attachments.length; i++)
			pi.addAttachment(clientContext, attachments[i].ve.value, attachments[i].name);
		return pi;
	}

	/**
	 * The handle of an existing process instance; fails with 10410 when there is none.
	 */
	public static TWFProcessInstanceImpl find(ServerEnvServices svcs, long processInstanceId) throws ServerOperationFailed
	{
		DbConnection c = null;
		try
		{
			// The connection serves only the existence check and is released in the finally block,
			// also when the check throws; the returned handle holds no connection.
			c = ServerEnvServices.dbAdapter.getConnection();
			if (!((DbConnectionImpl) c).isProcessInstanceExists(processInstanceId))
				throw new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, "process instance " + processInstanceId);
			return new TWFProcessInstanceImpl(svcs, processInstanceId);
		}
		catch (ServerOperationFailed sof)
		{
			// Rethrown as it is, so the missing-instance error keeps its own text instead of being
			// wrapped again below.
			throw sof;
		}
		catch (Exception e)
		{
			// Anything else, a failing connection or a ClassCastException from the cast to
			// DbConnectionImpl, is wrapped with the same error code.
			throw new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, e);
		}
		finally
		{
			svcs.releaseConnectionLogErrors(c);
		}
	}

	/**
	 * The working copy of the instance, read on the given connection; null when it does not exist.
	 */
	public static TWFProcessInstanceImpl load(ServerEnvServices svcs, long processInstanceId, DbConnection conn) throws Exception
	{
		// Reads the instance struct on the caller's connection without starting a transaction; the
		// caller owns the connection and any transaction around it.
		ProcessInstanceStruct pis = ((DbConnectionImpl) conn).getProcessInstance(processInstanceId);
		if (pis == null)
			return null;
		TWFProcessInstanceImpl p = new TWFProcessInstanceImpl(svcs, processInstanceId);
		// Setting conn is what makes this object a working copy: read, write and the getters test
		// conn != null to run in place instead of loading again.
		p.conn = conn;
		p.pis = pis;
		return p;
	}

	/**
	 * Creates (not starts) an instance of the process definition for the client of the context:
	 * one inactive node per activity definition, one arrow per arrow definition, the process data
	 * set from the definition's defaults, with the initiator as owner. Returns its handle.
	 */
	public static TWFProcessInstanceImpl create(ServerEnvServices svcs, ProcessDefinitionStruct pds, String clientContext,
			NameValueStruct[] data) throws ServerOperationFailed
	{
		// A parent id of 0 marks an instance with no parent.
		return create(svcs, pds, clientContext, data, 0);
	}

	/**
	 * As create, for a sub process of the given parent instance (0: none).
	 */
	public static TWFProcessInstanceImpl create(ServerEnvServices svcs, ProcessDefinitionStruct pds, String clientContext,
			NameValueStruct[] data, long parentId) throws ServerOperationFailed
	{
		DbConnection c = null;
		try
		{
			c = ServerEnvServices.dbAdapter.getConnection();
			DbConnectionImpl db = (DbConnectionImpl) c;
			// The initiator is the login name behind the client context; it becomes the owner and
			// the responsible of the creation history entry.
			String initiator = userOf(svcs, clientContext);
			ProcessInstanceStruct pi = new ProcessInstanceStruct();
			// Ids are drawn through newId while the instance is built in memory, before the
			// transaction begun further down.
			pi.processInstanceId = newId(svcs, db, DbObjectTypeEnum.ProcessInstance);
			pi.processDefinitionId = pds.processDefinitionId;
			pi.parentId = parentId;
			// The instance is created not started; start posts its own event later.
			pi.state = ProcessInstanceStatesEnum._PisNotStarted;
			pi.initiator = initiator;
			pi.priority = 0;
			pi.createdTime = System.currentTimeMillis();
			pi.label = pds.label;
			pi.title = pds.title;
			pi.description = pds.description;
			pi.owners = initiator;
			pi.typeId = pds.processTypeId;
			// An empty ProcessInstancePD is stored as bytes, so attachments() later parses an
			// empty attachment set rather than meeting missing bytes.
			pi.attachments = ProcessInstancePD.convertProcessInstancePDToByteArray(new ProcessInstancePD());
			// Maps each activity definition id to the instance id made for it, so the arrows below
			// can be wired from their definition ends; if definitions 5 and 6 get instances 101
			// and 102, an arrow from 5 to 6 becomes one from 101 to 102.
			Hashtable aiOfAd = new Hashtable();
			ActivityInstanceStruct[] ais = new ActivityInstanceStruct[pds.activityDefinitions.length];
			for (int i = 0; i < ais.length; i++)
			{
				ActivityDefinitionStruct ad = pds.activityDefinitions[i];
				ais[i] = new ActivityInstanceStruct();
				ais[i].activityInstanceId = newId(svcs, db, DbObjectTypeEnum.ActivityInstance);
				ais[i].processInstanceId = pi.processInstanceId;
				ais[i].activityDefinitionId = ad.activityDefinitionId;
				ais[i].activityLabel = ad.label;
				ais[i].state = ActivityInstanceStatesEnum._AisInactive;
				ais[i].typeId = ad.activityTypeId;
				ais[i].subProcessInstanceURI = "";
				// Each node gets a data set of its own, filled from the defaults of its
				// definition's data set.
				nodeDataSet(db, ais[i]);
				aiOfAd.put(Long.valueOf(ad.activityDefinitionId), Long.valueOf(ais[i].activityInstanceId));
			}
			ArrowInstanceStruct[] arws = new ArrowInstanceStruct[pds.arrowDefinitions.length];
			for (int i = 0; i < arws.length; i++)
			{
				ArrowDefinitionStruct ad = pds.arrowDefinitions[i];
				Long src = (Long) aiOfAd.get(Long.valueOf(ad.srcActivityDefinitionId));
				Long tgt = (Long) aiOfAd.get(Long.valueOf(ad.targetActivityDefinitionId));
				// An arrow whose source or target definition is not one of the definition's
				// activities stops the creation with this error before any row is written.
				if (src == null || tgt == null)
					throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ARROW, "arrow " + ad.label);
				arws[i] = new ArrowInstanceStruct();
				arws[i].arrowInstanceId = newId(svcs, db, DbObjectTypeEnum.ArrowDefinition);
				arws[i].processInstanceId = pi.processInstanceId;
				arws[i].arrowDefinitionId = ad.arrowDefinitionId;
				arws[i].srcActivityInstanceId = src.longValue();
				arws[i].targetActivityInstanceId = tgt.longValue();
				arws[i].label = ad.label;
				arws[i].typeId = ad.arrowTypeId;
			}
			pi.activities = ais;
			pi.arrows = arws;
			pi.timers = new TimerInstanceStruct[0];
			pi.historys = new HistoryStruct[0];
			// The process data set starts from the defaults of the definition's data set; a null
			// definition gives an empty set.
			NameValueSet nvs = defaults(db.getProcessDataSetDefinition(pds.processDefinitionId));
			// Names not in the definition are added with the caller's attribute and extended
			// attributes; names already defined take the caller's value and type through modify.
			for (int i = 0; data != null && i < data.length; i++)
			{
				if (nvs.get(data[i].name) == null)
					nvs.add(data[i].name, data[i].ve.value, data[i].ve.type, data[i].attribute, data[i].extendedAttributes);
				else // a start value: read-only binds users of the running process, not its starter
					nvs.modify(data[i].name, data[i].ve.value, data[i].ve.type);
			}
			pi.dataSet = new DataSetInstanceStruct();
			pi.dataSet.instanceId = pi.processInstanceId;
			// the byte form of the server type (XML here), which the clients read
			pi.dataSet.value = NameValueSet.convertNameValueSetToByteArray(nvs);
			// the attributes are also the instance's UDAs, which the lists and searches read
			pi.customFields = nvs.getAll();
			// The transaction covers only the instance row and its creation history entry;
			// everything above was prepared in memory.
			c.beginTransaction();
			db.createProcessInstance(pi);
			// A record-only PROCESS_CREATED entry, produced and consumed by the process itself and
			// stamped with the creation time, so the history begins with the creation.
			TWFEvent evt = new TWFEvent();
			evt.historyId = newId(svcs, db, DbObjectTypeEnum.History);
			evt.eventType = WFElement.PROCESS_CREATED;
			evt.eventData = WFElement.DEFAULT_BINARY_DATA;
			evt.timeStamp = pi.createdTime;
			evt.responsible = initiator;
			evt.isHandled = EventHandledTypeEnum._RecordOnly;
			evt.producerType = WFElement.METATYPE_PROCESS;
			evt.producerId = pi.processInstanceId;
			evt.consumerType = WFElement.METATYPE_PROCESS;
			evt.consumerId = pi.processInstanceId;
			evt.processInstanceId = pi.processInstanceId;
			db.createHistory(evt.getDBObj());
			c.commitTransaction();
			// The caller gets a handle, not the struct built here; later calls load the stored
			// instance again.
			return new TWFProcessInstanceImpl(svcs, pi.processInstanceId);
		}
		catch (Exception e)
		{
			// A rollback is tried whenever a connection was obtained, even when the failure came
			// before beginTransaction; a rollback error is only logged, so the caller sees the
			// first failure.
			try
			{
				if (c != null)
					c.rollbackTransaction();
			}
			catch (Exception re)
			{
				dLog.prn(DebugLog.ERR, "create: rollback: " + re);
			}
			// A ServerOperationFailed, such as the arrow error above, passes on unchanged; any
			// other exception is wrapped as CREATE_PROCESS_FAILED.
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.CREATE_PROCESS_FAILED, e);
			dLog.prn(DebugLog.ERR, "create(" + pds.label + "): " + sof);
			throw sof;
		}
		finally
		{
			svcs.releaseConnectionLogErrors(c);
		}
	}

	/**
	 * Gives the node its own data set, from the defaults of its definition's data set (may be empty).
	 */
	private static void nodeDataSet(DbConnectionImpl db, ActivityInstanceStruct ai) throws Exception
	{
		// Starts with zero-length bytes, which stay when the node's definition has no data set
		// definition or one with no elements.
		ai.dataSet = new DataSetInstanceStruct();
		ai.dataSet.instanceId = ai.activityInstanceId;
		ai.dataSet.value = new byte[0];
		DataSetDefinitionStruct add = db.getActivityDataSetDefinition(ai.activityDefinitionId);
		if (add != null && add.elements.length > 0)
			ai.dataSet.value = NameValueSet.convertNameValueSetToByteArray(defaults(add));
	}

	/**
	 * A data set holding the default values of the data set definition (none when it is null).
	 */
	private static NameValueSet defaults(DataSetDefinitionStruct dsd) throws ServerOperationFailed
	{
		// A null default value is stored as an empty string; with a null definition the loop never
		// runs and the set is empty.
		NameValueSet nvs = new NameValueSet();
		for (int i = 0; dsd != null && i < dsd.elements.length; i++)
		{
			DataSetDefinitionElementStruct e = dsd.elements[i];
			nvs.add(e.name, e.value == null ? "" : e.value, e.type, e.attribute, e.extendedAttributes);
		}
		return nvs;
	}

	// ------------------------------------------------------------------ working copy

	public ServerEnvServices getServices()
	{
		return svcs;
	}

	public DbConnectionImpl db()
	{
		// Meant for working copies: on a handle conn is null, the cast yields null and the first
		// database call on it fails.
		return (DbConnectionImpl) conn;
	}

	public long newId(DbObjectTypeEnum type) throws Exception
	{
		return newId(svcs, db(), type);
	}

	private static long newId(ServerEnvServices svcs, DbConnectionImpl db, DbObjectTypeEnum type) throws Exception
	{
		// An id factory in the services is used when there is one; otherwise the adapter's
		// getMaxId supplies the id for the object type.
		if (svcs.dbObjectIDFactory != null)
			return svcs.dbObjectIDFactory.getDBObjectID(type);
		return ServerEnvServices.dbAdapter.getMaxId(type, (short) 1);
	}

	private static String userOf(ServerEnvServices svcs, String clientContext) throws ServerOperationFailed
	{
		// Without an authentication service, or with no context, the context string itself is
		// taken as the user name.
		if (svcs.au == null || clientContext == null)
			return clientContext;
		String user = svcs.au.getClientLoginNameFromContext(clientContext);
		// the engine passes a user's name where there is no client (a sub-process's initiator)
		return user.length() > 0 ? user : clientContext;
	}

	public ProcessDefinitionStruct getDefinition() throws Exception
	{
		// Read once and cached; commitStructure resets the cache when the instance moves to
		// another definition.
		if (pds == null)
			pds = db().getProcessDefinition(pis.processDefinitionId);
		// A definition id with no stored definition is an error, not a null result.
		if (pds == null)
			throw new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, "process definition " + pis.processDefinitionId);
		return pds;
	}

	public ActivityDefinitionStruct getActivityDefinition(long activityDefinitionId) throws Exception
	{
		// A linear scan over the definition's activities; an unknown id gives null.
		ActivityDefinitionStruct[] ads = getDefinition().activityDefinitions;
		for (int i = 0; i < ads.length; i++)
			if (ads[i].activityDefinitionId == activityDefinitionId)
				return ads[i];
		return null;
	}

	public ActivityInstanceStruct[] getActivities()
	{
		// Working-copy reads straight from the loaded struct, with no database access.
		return pis.activities;
	}

	public int getProcessState()
	{
		return pis.state;
	}

	public long getParentId()
	{
		return pis.parentId;
	}

	public void setProcessState(int state) throws Exception
	{
		// The struct and the row change together, so later reads on the same working copy see the
		// new state without loading again.
		pis.state = state;
		db().updatePFState(DbObjectTypeEnum.ProcessInstance, pis.processInstanceId, state);
	}

	public void setClosedTime(long time) throws Exception
	{
		pis.closedTime = time;
		db().updatePFClosedTime(DbObjectTypeEnum.ProcessInstance, pis.processInstanceId, time);
	}

	public void setActivityState(long activityInstanceId, int state) throws Exception
	{
		// An unknown activity id is an error here, before the row is touched.
		ActivityInstanceStruct ai = getActivityInstance(activityInstanceId);
		if (ai == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity " + activityInstanceId);
		ai.state = state;
		db().updatePFState(DbObjectTypeEnum.ActivityInstance, activityInstanceId, state);
	}

	public void setActivityDueDate(long activityInstanceId, long time) throws Exception
	{
		ActivityInstanceStruct ai = getActivityInstance(activityInstanceId);
		ai.dueDateExpirationTime = time;
		db().updateDateField(DbObjectTypeEnum.ActivityInstance, "dueDateExpirationTime", activityInstanceId, null, time);
	}

	public void setArrowState(long arrowInstanceId, int state) throws Exception
	{
		ArrowInstanceStruct arw = getArrowInstance(arrowInstanceId);
		arw.state = state;
		db().updateArrowInstance(arw);
	}

	/**
	 * Marks the pending timers of the node (or of the process) as discarded and drops them from
	 * the timer engine.
	 */
	public void discardTimers(long producerId) throws Exception
	{
		// The producer id is either an activity instance id or the process instance id, as
		// discardTimers is used for both.
		TimerInstanceStruct[] tis = db().getTimerInstanceForActInst(producerId);
		for (int i = 0; tis != null && i < tis.length; i++)
		{
			// Only timers still new are discarded; fired or already discarded ones keep their
			// state.
			if (tis[i].isHandled != EventHandledTypeEnum._New)
				continue;
			tis[i].isHandled = EventHandledTypeEnum._Discarded;
			db().updateTimerInstance(tis[i]);
			// The timer engine is optional; without it only the rows change.
			if (svcs.te != null)
				svcs.te.removeTimedEvent(tis[i].timerInstanceId);
		}
	}

	/**
	 * Every work item of the activity gets the state.
	 */
	public void setAllWorkItemStates(long activityInstanceId, int state) throws Exception
	{
		// Every work item of the activity gets the state, whatever state it had before.
		WorkItemStruct[] wis = db().getActivityWorkItems(activityInstanceId);
		for (int i = 0; i < wis.length; i++)
			db().setWorkItemState(wis[i].workItemId, state);
	}

	public NameValueSet getDataSet() throws ServerOperationFailed
	{
		if (dataSet == null)
		{
			try
			{
				// Missing or zero-length bytes give an empty set instead of a parse error.
				dataSet = pis.dataSet == null || pis.dataSet.value == null || pis.dataSet.value.length == 0 ? new NameValueSet()
						: NameValueSet.convertNameValueSetFromByteArray(pis.dataSet.value);
			}
			catch (Exception e)
			{
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
			}
		}
		return dataSet;
	}

	private void saveDataSet() throws Exception
	{
		try
		{
			// getDataSet makes sure a set exists, so saving a copy whose set was never read writes
			// the parsed stored set back.
			byte[] value = NameValueSet.convertNameValueSetToByteArray(getDataSet());
			// The struct is kept in step with the row, so later reads on this working copy see the
			// saved bytes.
			if (pis.dataSet == null)
				pis.dataSet = new DataSetInstanceStruct();
			pis.dataSet.instanceId = pis.processInstanceId;
			pis.dataSet.value = value;
			db().updateBAFDataSetValue(DbObjectTypeEnum.ProcessInstance, pis.processInstanceId, value);
			// The UDA values are written from the same set, so lists and searches see what the
			// data set holds.
			db().updateUdaValues(pis.processInstanceId, getDataSet().getAll());
		}
		catch (ServerOperationFailed sof)
		{
			throw sof;
		}
		catch (Exception e)
		{
			// Errors other than ServerOperationFailed are reported with the conversion error code.
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
		}
	}

	public String getCommaSeparatedOwners()
	{
		// Owners are stored separated by ';', so "u1;u2" is returned as "u1,u2".
		return pis.owners == null ? "" : pis.owners.replace(';', ',');
	}

	/**
	 * Replaces each "[name]" in the text by the value of the process attribute of that name.
	 */
	public String resolveText(String text) throws ServerOperationFailed
	{
		// A null text resolves to an empty string.
		if (text == null)
			return "";
		StringBuffer sb = new StringBuffer();
		int i = 0;
		// With attribute amount = 40, "Sum [amount] of [x]" gives "Sum 40 of [x]": the first pair
		// resolves, x has no attribute, so its bracketed text is kept; a '[' with no ']' after it
		// ends the loop with the rest copied as it stands.
		while (i < text.length())
		{
			int open = text.indexOf('[', i);
			int close = open < 0 ? -1 : text.indexOf(']', open);
			if (open < 0 || close < 0)
			{
				sb.append(text.substring(i));
				break;
			}
			// Each pair is looked up through getOneProcessDataSetElement, so on a handle every
			// pair costs a database read of its own, while a working copy uses its cached data
			// set.
			String v = getOneProcessDataSetElement(text.substring(open + 1, close));
			sb.append(text.substring(i, open)).append(v == null ? text.substring(open, close + 1) : v);
			i = close + 1;
		}
		return sb.toString();
	}

	public ServerEnactmentContext getEnactmentContext(long activityInstanceId)
	{
		return new com.belnonex.iflow.server.impl.ServerEnactmentContextImpl(this, activityInstanceId);
	}

	private ActivityInfo getActivityInfo(ActivityInstanceStruct ai)
	{
		// A node with no private data gets a fresh ActivityInfo.
		if (ai.privateData == null || ai.privateData.length == 0)
			return new ActivityInfo();
		try
		{
			// The private data holds a Java-serialized ActivityInfo; any other object, or bytes
			// that fail to read, give a fresh ActivityInfo with the error logged, so callers never
			// see an exception from here.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(ai.privateData));
			Object o = in.readObject();
			return o instanceof ActivityInfo ? (ActivityInfo) o : new ActivityInfo();
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "getActivityInfo(" + ai.activityInstanceId + "): " + e);
			return new ActivityInfo();
		}
	}

	private void setActivityInfo(ActivityInstanceStruct ai, ActivityInfo info) throws Exception
	{
		// The whole ActivityInfo is written back as one serialized object, into both the struct
		// and the row; callers read, change and write it within one Work so no field is lost
		// between the steps.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(info);
		out.close();
		ai.privateData = bos.toByteArray();
		db().updateBAFPrivateData(DbObjectTypeEnum.ActivityInstance, ai.activityInstanceId, ai.privateData);
	}

	// ------------------------------------------------------------------ handle helpers

	/**
	 * Runs the given work on a working copy of the instance read on a connection of its own.
	 */
	private Object read(Work w) throws ServerOperationFailed
	{
		// A working copy already has a connection, so the work runs on it, inside whatever
		// transaction the caller holds.
		if (conn != null)
			return runHere(w);
		DbConnection c = null;
		try
		{
			// A handle reads on a fresh connection without a transaction and without the instance
			// lock.
			c = ServerEnvServices.dbAdapter.getConnection();
			TWFProcessInstanceImpl p = load(svcs, processInstanceId, c);
			if (p == null)
				throw new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, "process instance " + processInstanceId);
			// The Work gets the loaded copy p, not this handle; what it returns is handed to the
			// caller after the connection is released.
			return w.run(p);
		}
		catch (ServerOperationFailed sof)
		{
			throw sof;
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
		finally
		{
			// Released on every path, also after a failure.
			svcs.releaseConnectionLogErrors(c);
		}
	}

	/**
	 * Runs the given change on a working copy in one transaction.
	 */
	private Object write(Work w) throws ServerOperationFailed
	{
		// As in read, a working copy runs the change in place and joins the caller's transaction.
		if (conn != null)
			return runHere(w);
		// The per-instance lock is held for the whole load, change and commit, so two writes on
		// the same instance within this server run one after the other.
		synchronized (lockOf(processInstanceId))
		{
			DbConnection c = null;
			try
			{
				c = ServerEnvServices.dbAdapter.getConnection();
				// The transaction is begun before loading, so the copy is read and changed within
				// one transaction.
				c.beginTransaction();
				TWFProcessInstanceImpl p = load(svcs, processInstanceId, c);
				if (p == null)
					throw new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, "process instance " + processInstanceId);
				Object r = w.run(p);
				// Commit happens only after the Work returned without an exception; any exception
				// rolls everything back.
				c.commitTransaction();
				return r;
			}
			catch (Exception e)
			{
				try
				{
					if (c != null)
						c.rollbackTransaction();
				}
				catch (Exception re)
				{
					dLog.prn(DebugLog.ERR, "write: rollback: " + re);
				}
				// A ServerOperationFailed from the Work passes on as it is; other exceptions are
				// wrapped with COULD_NOT_HANDLE_REQUESTED_EVENTS.
				throw e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			}
			finally
			{
				svcs.releaseConnectionLogErrors(c);
			}
		}
	}

	private Object runHere(Work w) throws ServerOperationFailed
	{
		try
		{
			// A read or write nested in a Work on a working copy lands here and joins the running
			// transaction, without a new connection or lock.
			return w.run(this);
		}
		catch (ServerOperationFailed sof)
		{
			throw sof;
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
	}

	private interface Work
	{
		/**
		 * The callback given to read and write; the copy it receives may be this object itself
		 * when it is already a working copy.
		 */
		Object run(TWFProcessInstanceImpl p) throws Exception;
	}

	/**
	 * Posts an event to the regular process and enacts it with all that follows.
	 */
	private void post(String eventType, DbObjectTypeEnum consumerType, long consumerId, String responsible, int eventCode)
			throws ServerOperationFailed
	{
		TWFEvent evt = new TWFEvent();
		evt.eventType = eventType;
		// The event code is a history event code such as _Start or _MakeChoice, or 0 for events
		// that have none.
		evt.eventCode = eventCode;
		evt.eventData = WFElement.DEFAULT_BINARY_DATA;
		evt.timeStamp = System.currentTimeMillis();
		evt.responsible = responsible;
		evt.isHandled = EventHandledTypeEnum._New;
		evt.producerType = WFElement.METATYPE_PROCESS;
		evt.producerId = processInstanceId;
		evt.consumerType = consumerType;
		evt.consumerId = consumerId;
		evt.processInstanceId = processInstanceId;
		// posted on a working copy, during its enactment: enacted next, in the same transaction
		if (conn != null)
		{
			posted.addElement(evt);
			return;
		}
		// On a handle a new RegularProcess is built for each post, and enact is called with the
		// event before post returns.
		new RegularProcess(svcs, 0).enact(evt);
	}

	/**
	 * Adds the events posted on this working copy since the last call to the result of an
	 * enactment step (a new one when it is null).
	 */
	public EventSet takePosted(EventSet r)
	{
		// When nothing was posted the given set is returned unchanged, even when it is null.
		if (posted.isEmpty())
			return r;
		if (r == null)
			r = new EventSet();
		// The events keep their posting order, and the clear makes sure each is handed out only
		// once.
		for (int i = 0; i < posted.size(); i++)
			r.addEnactmentEvent((TWFEvent) posted.elementAt(i));
		posted.clear();
		return r;
	}

	private WorkItemStruct workItem(long workItemId) throws ServerOperationFailed
	{
		// The work item is read in a read of its own before the event is posted.
		WorkItemStruct wi = (WorkItemStruct) read(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				return p.db().getWorkItemWIId(workItemId);
			}
		});
		// A work item of another instance is refused just like a missing one.
		if (wi == null || wi.processInstanceId != processInstanceId)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "work item " + workItemId);
		return wi;
	}

	private void workItemEvent(String action, long workItemId, String clientContext) throws ServerOperationFailed
	{
		WorkItemStruct wi = workItem(workItemId);
		// Accepting work item 42 posts ACCEPT_EVENT_TYPE + ":42" to the item's activity, with the
		// client's login name as responsible.
		post(action + ":" + workItemId, WFElement.METATYPE_ACTIVITY, wi.activityInstanceId, userOf(svcs, clientContext), 0);
	}

	// ------------------------------------------------------------------ TWFElement

	public long getTWFElementId()
	{
		return processInstanceId;
	}

	// ------------------------------------------------------------------ life cycle

	public void start() throws ServerOperationFailed
	{
		// Started in the name of the server context.
		start(svcs.getServerContext());
	}

	public void start(String user) throws ServerOperationFailed
	{
		post(WFElement.PROCESS_START_EVENT_TYPE, WFElement.METATYPE_PROCESS, processInstanceId, userOf(svcs, user),
				com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum._Start);
	}

	public void suspend(String user) throws ServerOperationFailed
	{
		// suspend, resume and abort differ only in their event type; each posts to the process
		// itself with event code 0.
		post(WFElement.PROCESS_SUSPEND_EVENT_TYPE, WFElement.METATYPE_PROCESS, processInstanceId, userOf(svcs, user), 0);
	}

	public void resume(String user) throws ServerOperationFailed
	{
		post(WFElement.PROCESS_RESUME_EVENT_TYPE, WFElement.METATYPE_PROCESS, processInstanceId, userOf(svcs, user), 0);
	}

	public void abort(String user) throws ServerOperationFailed
	{
		post(WFElement.PROCESS_ABORT_EVENT_TYPE, WFElement.METATYPE_PROCESS, processInstanceId, userOf(svcs, user), 0);
	}

	public void abort() throws ServerOperationFailed
	{
		abort(svcs.getServerContext());
	}

	public long getState() throws ServerOperationFailed
	{
		// Goes through a full load of the instance just to return its state.
		return getAllDetails(null).state;
	}

	public ProcessInstanceStruct getAllDetails(String user) throws ServerOperationFailed
	{
		return (ProcessInstanceStruct) read(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// The freshly loaded struct is returned, so every getAllDetails on a handle is a
				// new database read.
				return p.pis;
			}
		});
	}

	public ProcessDefinitionStruct getProcessDefinitionDetails() throws ServerOperationFailed
	{
		return (ProcessDefinitionStruct) read(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				return p.getDefinition();
			}
		});
	}

	public TWFProcessDefinition getProcessDefinition(String clientActionId) throws ServerOperationFailed
	{
		// The definition element comes from svcs.lc by the definition id, which on a handle
		// getProcessDefinitionId reads through a full load.
		return (TWFProcessDefinition) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, getProcessDefinitionId(), clientActionId);
	}

	public TWFProcessDefinition getProcessDefinition() throws ServerOperationFailed
	{
		return getProcessDefinition(svcs.getServerContext());
	}

	public TWFElementIterator getHistory(String clientActionId) throws ServerOperationFailed
	{
		CriteriaStruct[] crit = {new CriteriaStruct("processInstanceId", "=", Long.toString(processInstanceId))};
		// the order of the client's history fields 30..40
		String[] projection = {"historyId", "timestamp", "eventType", "responsible", "producerType", "producerId",
				"consumerType", "consumerId", "processInstanceId", "isHandled", "eventData"};
		// Ordered by historyId, the order in which the ids were drawn.
		OrderByStruct[] order = {new OrderByStruct("historyId", true)};
		return TransportFactory.createElementIterator("History", crit, projection, order, null);
	}

	public HistoryStruct[] getOutStandingEvents(String user) throws ServerOperationFailed
	{
		return (HistoryStruct[]) read(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// Outstanding events are those still new, failed or suspended.
				return p.db().getUnhandledProcessHistory(processInstanceId,
						new int[] {EventHandledTypeEnum._New, EventHandledTypeEnum._Failed, EventHandledTypeEnum._Suspended});
			}
		});
	}

	public void deleteOutStandingEvent(final long outStandingEventId, String clientActionId) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// The event must belong to this instance; it is only marked discarded, the history
				// row stays.
				HistoryStruct h = p.db().getHistory(outStandingEventId);
				if (h == null || h.processInstanceId != processInstanceId)
					throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "event " + outStandingEventId);
				p.db().updatePFisHandled(DbObjectTypeEnum.History, outStandingEventId, EventHandledTypeEnum._Discarded);
				return null;
			}
		});
	}

	// ------------------------------------------------------------------ work items

	public void acceptWorkItem(long workItemId, String clientContext) throws ServerOperationFailed
	{
		workItemEvent(WFElement.ACCEPT_EVENT_TYPE, workItemId, clientContext);
	}

	public void declineWorkItem(long workItemId, String clientContext) throws ServerOperationFailed
	{
		workItemEvent(WFElement.DECLINE_EVENT_TYPE, workItemId, clientContext);
	}

	public void markWorkItemRead(long workItemId, String clientContext) throws ServerOperationFailed
	{
		workItemEvent(WFElement.READ_EVENT_TYPE, workItemId, clientContext);
	}

	public void suspendWorkItem(long workItemId, String clientContext) throws ServerOperationFailed
	{
		workItemEvent(WFElement.SUSPEND_EVENT_TYPE, workItemId, clientContext);
	}

	public void resumeWorkItem(long workItemId, String clientContext) throws ServerOperationFailed
	{
		workItemEvent(WFElement.RESUME_EVENT_TYPE, workItemId, clientContext);
	}

	/**
	 * The choice on a work item: the arrow (instance) chosen leaves the work item's activity.
	 */
	public void makeChoice(long workItemId, long arrowInstanceId, String clientContext, long maxProcessWaitTime)
			throws ServerOperationFailed
	{
		// The work item and the arrow are each checked in a read of their own before the event is
		// posted.
		WorkItemStruct wi = workItem(workItemId);
		ArrowInstanceStruct arw = getArrowInstance(arrowInstanceId);
		// Only an arrow leaving the work item's own activity is a legal choice: for a work item of
		// activity 101, an arrow from 101 to 102 passes and one from 102 is refused.
		if (arw == null || arw.srcActivityInstanceId != wi.activityInstanceId)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal choice : " + arrowInstanceId);
		// The event type joins the arrow label and the work item id, e.g. "Approve:42".
		post(arw.label + ":" + workItemId, WFElement.METATYPE_ACTIVITY, wi.activityInstanceId, userOf(svcs, clientContext),
				com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum._MakeChoice);
	}

	/**
	 * The choice named by its label on the activity, made by the server; a voting activity takes
	 * it as "label:-1", a choice of no voter ("(none)": decided by the votes cast).
	 */
	public void postMakeChoiceEvt(long activityId, String choice) throws ServerOperationFailed
	{
		// The activity is read only to learn whether it is a voting node; an unknown id posts the
		// plain choice.
		ActivityInstanceStruct ai = getActivityInstance(activityId);
		boolean voting = ai != null && ai.typeId == ActivityTypeEnum._VotingActivityNode;
		// On a voting node a choice "Yes" is posted as "Yes:-1"; any other node gets "Yes" as it
		// is.
		post(voting ? choice + ":-1" : choice, WFElement.METATYPE_ACTIVITY, activityId, WFElement.PROCESS_EVENT_RESPONSIBLE,
				com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum._MakeChoice);
	}

	/**
	 * Replaces the work items of the activity by one for each member.
	 */
	public void reassign(long activityInstanceId, String[] members, String clientContext) throws ServerOperationFailed
	{
		StringBuffer sb = new StringBuffer();
		// Members are joined with commas, so [u1, u2] posts REASSIGN_EVENT_TYPE + ":u1,u2"; null
		// or empty members post the type followed by ':' alone.
		for (int i = 0; members != null && i < members.length; i++)
			sb.append(i == 0 ? "" : ",").append(members[i]);
		post(WFElement.REASSIGN_EVENT_TYPE + ":" + sb, WFElement.METATYPE_ACTIVITY, activityInstanceId, userOf(svcs, clientContext), 0);
	}

	/**
	 * Hands the work of the current actor on the activity to the next actor.
	 */
	public void reassign(String clientContext, long activityInstanceId, String nextActor, String currentActor, boolean sendNotification)
			throws ServerOperationFailed
	{
		// With assignees [u1, u2], current actor "U1" and next actor u3, u1 is dropped ignoring
		// case and u3 appended, giving members [u2, u3]; the contains test is case-sensitive, so a
		// next actor differing only in case from a kept assignee is added again.
		final String[] assignees = getActivityAssignees(activityInstanceId);
		Vector v = new Vector();
		// A null current actor removes nobody.
		for (int i = 0; i < assignees.length; i++)
			if (currentActor == null || !assignees[i].equalsIgnoreCase(currentActor))
				v.addElement(assignees[i]);
		if (!v.contains(nextActor))
			v.addElement(nextActor);
		String[] members = new String[v.size()];
		v.copyInto(members);
		reassign(activityInstanceId, members, clientContext);
	}

	public void setWorkItemPriority(final long workItemId, final int priority, String user) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// The work item must exist and belong to this instance; only its priority changes,
				// and no event is posted.
				WorkItemStruct wi = p.db().getWorkItemWIId(workItemId);
				if (wi == null || wi.processInstanceId != processInstanceId)
					throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "work item " + workItemId);
				wi.priority = priority;
				p.db().updateWorkItem(wi);
				return null;
			}
		});
	}

	/**
	 * The time spent on the activity is kept in the history as a record-only event.
	 */
	public void recordWorkTime(long activityId, String user, long timeTaken) throws ServerOperationFailed
	{
		// A timeTaken of 1500 is recorded as the event type "__WorkTime:1500".
		recordActivityEvent(activityId, "__WorkTime:" + timeTaken, userOf(svcs, user));
	}

	/**
	 * Writes a record-only history entry of the activity with the event type and responsible.
	 */
	private void recordActivityEvent(final long activityId, final String eventType, final String responsible) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// Written straight into the history as record-only, produced and consumed by the
				// activity; nothing is posted, so nothing is enacted.
				TWFEvent evt = new TWFEvent();
				evt.historyId = p.newId(DbObjectTypeEnum.History);
				evt.eventType = eventType;
				evt.eventData = WFElement.DEFAULT_BINARY_DATA;
				evt.timeStamp = System.currentTimeMillis();
				evt.responsible = responsible;
				evt.isHandled = EventHandledTypeEnum._RecordOnly;
				evt.producerType = WFElement.METATYPE_ACTIVITY;
				evt.producerId = activityId;
				evt.consumerType = WFElement.METATYPE_ACTIVITY;
				evt.consumerId = activityId;
				evt.processInstanceId = processInstanceId;
				p.db().createHistory(evt.getDBObj());
				return null;
			}
		});
	}

	// ------------------------------------------------------------------ nodes and arrows

	public ActivityInstanceStruct getActivityInstance(long activityInstanceId) throws ServerOperationFailed
	{
		// On a handle the lookup runs inside a read, whose loaded copy has conn set, so the same
		// method then takes the scan below on it.
		if (conn == null)
			return (ActivityInstanceStruct) read(new Work()
			{
				public Object run(TWFProcessInstanceImpl p) throws Exception
				{
					return p.getActivityInstance(activityInstanceId);
				}
			});
		// An unknown id gives null; callers that need the activity test for it.
		for (int i = 0; i < pis.activities.length; i++)
			if (pis.activities[i].activityInstanceId == activityInstanceId)
				return pis.activities[i];
		return null;
	}

	public ArrowInstanceStruct getArrowInstance(long arrowInstanceId) throws ServerOperationFailed
	{
		ArrowInstanceStruct[] arws = arrows();
		for (int i = 0; i < arws.length; i++)
			if (arws[i].arrowInstanceId == arrowInstanceId)
				return arws[i];
		return null;
	}

	private ArrowInstanceStruct[] arrows() throws ServerOperationFailed
	{
		// A handle loads the whole instance to get its arrows.
		return conn != null ? pis.arrows : getAllDetails(null).arrows;
	}

	/**
	 * The outgoing arrows of the activity instance.
	 */
	public ArrowInstanceStruct[] getObligations(long activityInstanceId) throws ServerOperationFailed
	{
		return arrowsOf(activityInstanceId, true);
	}

	/**
	 * The incoming arrows of the activity instance.
	 */
	public ArrowInstanceStruct[] getExpectations(long activityInstanceId) throws ServerOperationFailed
	{
		return arrowsOf(activityInstanceId, false);
	}

	private ArrowInstanceStruct[] arrowsOf(long activityInstanceId, boolean outgoing) throws ServerOperationFailed
	{
		ArrowInstanceStruct[] arws = arrows();
		Vector v = new Vector();
		// With arrows 101→102 and 102→103, the outgoing arrows of 102 are [102→103] and its
		// incoming ones [101→102].
		for (int i = 0; i < arws.length; i++)
			if ((outgoing ? arws[i].srcActivityInstanceId : arws[i].targetActivityInstanceId) == activityInstanceId)
				v.addElement(arws[i]);
		ArrowInstanceStruct[] r = new ArrowInstanceStruct[v.size()];
		v.copyInto(r);
		return r;
	}

	public ArrowInstanceStruct[] getChoiceArrowInstances(long activityInstanceId, String user) throws ServerOperationFailed
	{
		// The choices offered are the outgoing arrows of the activity.
		return getObligations(activityInstanceId);
	}

	public long[] getActiveActivities() throws ServerOperationFailed
	{
		ActivityInstanceStruct[] ais = getAllDetails(null).activities;
		Vector v = new Vector();
		// A node waiting on a sub process counts as active here.
		for (int i = 0; i < ais.length; i++)
			if (ais[i].state == ActivityInstanceStatesEnum._AisActive || ais[i].state == ActivityInstanceStatesEnum._WaitingOnSubProcess)
				v.addElement(Long.valueOf(ais[i].activityInstanceId));
		long[] r = new long[v.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = ((Long) v.elementAt(i)).longValue();
		return r;
	}

	public String getActivityName(long activityInstanceId) throws ServerOperationFailed
	{
		ActivityInstanceStruct ai = getActivityInstance(activityInstanceId);
		// An unknown activity is an error rather than a null name.
		if (ai == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity " + activityInstanceId);
		return ai.activityLabel;
	}

	public String[] getActivityAssignees(final long activityInstanceId) throws ServerOperationFailed
	{
		return (String[]) read(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				ActivityInstanceStruct ai = p.getActivityInstance(activityInstanceId);
				if (ai == null)
					throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity " + activityInstanceId);
				// The assignees come from the ActivityInfo kept in the node's private data.
				return p.getActivityInfo(ai).assignees;
			}
		});
	}

	public void setActivityAssignees(final long activityInstanceId, final String[] assignees) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				ActivityInstanceStruct ai = p.getActivityInstance(activityInstanceId);
				if (ai == null)
					throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity " + activityInstanceId);
				// A null list is stored as an empty array; the rest of the ActivityInfo, such as
				// dataMap, is kept.
				ActivityInfo info = p.getActivityInfo(ai);
				info.assignees = assignees == null ? new String[0] : assignees;
				p.setActivityInfo(ai, info);
				return null;
			}
		});
	}

	/**
	 * Keeps only the current assignees that are also in the given list.
	 */
	public void setActivityInterSctionAssignees(long activityInstanceId, String[] assignees) throws ServerOperationFailed
	{
		// Current [u1, u2, u3] with given [U2, u3, u9] leaves [u2, u3]: current order and spelling
		// are kept, matching ignores case, and repeats are dropped.
		String[] current = getActivityAssignees(activityInstanceId);
		Vector v = new Vector();
		for (int i = 0; i < current.length; i++)
			for (int j = 0; assignees != null && j < assignees.length; j++)
				if (current[i].equalsIgnoreCase(assignees[j]) && !v.contains(current[i]))
					v.addElement(current[i]);
		String[] r = new String[v.size()];
		v.copyInto(r);
		setActivityAssignees(activityInstanceId, r);
	}

	/** Event type of the history records that name the actor of an activity. */
	public static final String ACTOR_EVENT_TYPE = "__Actor";

	/**
	 * Records the user as the actor of the activity (the one who made its choice), as a
	 * record-only history entry.
	 */
	public void setActivityActor(String user, long activityInstanceId) throws ServerOperationFailed
	{
		// A null user is recorded as an empty responsible.
		recordActivityEvent(activityInstanceId, ACTOR_EVENT_TYPE, user == null ? "" : user);
	}

	/**
	 * The last actor recorded for the activity, or null.
	 */
	public String getActivityActor(final long activityInstanceId) throws ServerOperationFailed
	{
		return (String) read(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// Every actor entry of the activity is visited and the last one in the returned
				// order wins; no entry gives null.
				HistoryStruct[] hs = p.db().getProcessHistory(processInstanceId);
				String actor = null;
				for (int i = 0; hs != null && i < hs.length; i++)
					if (hs[i].consumerId == activityInstanceId && ACTOR_EVENT_TYPE.equals(hs[i].eventType))
						actor = hs[i].responsible;
				return actor;
			}
		});
	}

	public TimerStatusAtt[] getActivityTimers(long activityInstanceId, String user) throws ServerOperationFailed
	{
		// The activity instance is the producer whose timers are listed.
		return timersOf(activityInstanceId);
	}

	public TimerStatusAtt[] getProcessTimers(String user) throws ServerOperationFailed
	{
		return timersOf(processInstanceId);
	}

	private TimerStatusAtt[] timersOf(final long producerId) throws ServerOperationFailed
	{
		return (TimerStatusAtt[]) read(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				TimerInstanceStruct[] tis = p.db().getTimerInstanceForActInst(producerId);
				Vector v = new Vector();
				for (int i = 0; tis != null && i < tis.length; i++)
				{
					// Only timers still new are listed; fired, discarded or failed ones are left
					// out.
					if (tis[i].isHandled != EventHandledTypeEnum._New)
						continue;
					TimerStatusAtt t = new TimerStatusAtt();
					t.timerDefId = tis[i].timerDefinitionId;
					t.timerInstanceId = tis[i].timerInstanceId;
					t.timerExpirationTime = tis[i].realTimeInMillis;
					// the timer table shows the name and description of the timer's definition
					if (tis[i].timerTypeId == TimerTypeEnum._ProcessTimer)
					{
						// Timers other than process timers are looked up as activity timers; a
						// missing definition leaves name and description null.
						ProcessTimerDefinitionStruct d = p.db().getProcessTimerDefinition(tis[i].timerDefinitionId);
						t.timerName = d == null ? null : d.label;
						t.timerDescription = d == null ? null : d.description;
					}
					else
					{
						ActivityTimerDefinitionStruct d = p.db().getActivityTimerDefinition(tis[i].timerDefinitionId);
						t.timerName = d == null ? null : d.label;
						t.timerDescription = d == null ? null : d.description;
					}
					v.addElement(t);
				}
				TimerStatusAtt[] r = new TimerStatusAtt[v.size()];
				v.copyInto(r);
				return r;
			}
		});
	}

	public void deleteProcessTimerInstance(final long timerInstanceId, String clientActionId) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// The timer must belong to this instance; it is deleted whatever its handled state
				// and dropped from the timer engine when there is one.
				TimerInstanceStruct t = p.db().getTimerInstance(timerInstanceId);
				if (t == null || t.processInstanceId != processInstanceId)
					throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "timer " + timerInstanceId);
				p.db().deleteTimerInstance(timerInstanceId);
				if (svcs.te != null)
					svcs.te.removeTimedEvent(timerInstanceId);
				return null;
			}
		});
	}

	public void deleteProcessTimer(final long timerDefinitionId, String clientActionId) throws ServerOperationFailed
	{
		// Process timers have the process instance as producer.
		deleteTimersOfDefinition(processInstanceId, timerDefinitionId);
	}

	/**
	 * Deletes the timers of the definition that the node instances of the activity definition
	 * (the client gives the node's definition id) have set.
	 */
	public void deleteActivityTimer(final long activityId, final long timerDefinitionId, String clientActionId) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// activityId is compared with each node's definition id, so every node instance of
				// that definition has its timers of the given definition deleted.
				ActivityInstanceStruct[] ais = p.getActivities();
				for (int i = 0; i < ais.length; i++)
					if (ais[i].activityDefinitionId == activityId)
						p.deleteTimersOfDefinition(ais[i].activityInstanceId, timerDefinitionId);
				return null;
			}
		});
	}

	private void deleteTimersOfDefinition(final long producerId, final long timerDefinitionId) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				TimerInstanceStruct[] tis = p.db().getTimerInstanceForActInst(producerId);
				for (int i = 0; tis != null && i < tis.length; i++)
				{
					// Both the timer definition and the instance must match; timers of other
					// definitions are left alone.
					if (tis[i].timerDefinitionId != timerDefinitionId || tis[i].processInstanceId != processInstanceId)
						continue;
					p.db().deleteTimerInstance(tis[i].timerInstanceId);
					if (svcs.te != null)
						svcs.te.removeTimedEvent(tis[i].timerInstanceId);
				}
				return null;
			}
		});
	}

	// ------------------------------------------------------------------ owners and members

	/**
	 * The members of the role (a directory group); a name starting with '@' stands for itself.
	 */
	public String[] getMembers(String role) throws ServerOperationFailed
	{
		// A blank role has no members and does not reach the directory.
		if (role == null || role.trim().length() == 0)
			return new String[0];
		try
		{
			if (svcs.dirSession == null)
				throw new ServerOperationFailed(ErrorMessage.NO_ACTIVITY_ROLE_NAME_FOUND, "no directory for role " + role);
			// The instance id goes to the directory with the role; a null answer becomes an empty
			// array.
			String[] m = svcs.dirSession.getUserList(role, processInstanceId);
			return m == null ? new String[0] : m;
		}
		catch (ServerOperationFailed sof)
		{
			throw sof;
		}
		catch (Exception e)
		{
			// Directory failures are wrapped with the role name.
			throw new ServerOperationFailed(ErrorMessage.NO_ACTIVITY_ROLE_NAME_FOUND, e, role);
		}
	}

	public String[] getOwners() throws ServerOperationFailed
	{
		// "u1; u2,u1" splits on ';' and ',' into u1 and u2 after trimming, in first-seen order
		// with the repeat dropped.
		String owners = conn != null ? pis.owners : getAllDetails(null).owners;
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(owners == null ? "" : owners, ";,");
		while (st.hasMoreTokens())
		{
			String o = st.nextToken().trim();
			if (o.length() > 0 && !v.contains(o))
				v.addElement(o);
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	public void setOwners(String[] owners) throws ServerOperationFailed
	{
		setProcessOwners(owners);
	}

	public void setProcessOwners(final String[] owners) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// Owners are joined with ';', the separator getOwners and getCommaSeparatedOwners
				// read; null owners store an empty list.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; owners != null && i < owners.length; i++)
					sb.append(i == 0 ? "" : ";").append(owners[i]);
				p.pis.owners = sb.toString();
				// The owner table is cleared and refilled, then the column is updated, all in the
				// write's transaction.
				p.db().deleteAllProcessOwners(processInstanceId);
				p.db().addProcessOwners(processInstanceId, owners == null ? new String[0] : owners);
				Hashtable ch = new Hashtable();
				ch.put("owners", p.pis.owners);
				p.db().updateProcessInstance(p.pis, DbObjectTypeEnum.ProcessInstance, ch);
				return null;
			}
		});
	}

	public boolean hasAccessPermission(String clientActionId) throws ServerOperationFailed
	{
		// Without authentication, or for the server's own context, access is granted at once.
		if (svcs.au == null || svcs.au.isServerInternalContext(clientActionId))
			return true;
		String user = userOf(svcs, clientActionId);
		ProcessInstanceStruct pi = getAllDetails(null);
		// The initiator and then the owners are checked ignoring case, before any work item is
		// read.
		if (user.equalsIgnoreCase(pi.initiator))
			return true;
		String[] owners = getOwners();
		for (int i = 0; i < owners.length; i++)
			if (user.equalsIgnoreCase(owners[i]))
				return true;
		final String u = user;
		// The last check asks whether the user has any work item in this instance.
		Integer n = (Integer) read(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				return Integer.valueOf(p.db().getProcessWorkItemStates(processInstanceId, u).length);
			}
		});
		return n.intValue() > 0;
	}

	// ------------------------------------------------------------------ process attributes

	public String getProcessName()
	{
		// On a handle these getters call detailsOrNull up to twice, each a full read, and a failed
		// read gives null (0 or -1 for numbers) instead of an exception.
		return conn != null ? pis.label : detailsOrNull() == null ? null : detailsOrNull().label;
	}

	public String getProcessTitle()
	{
		return conn != null ? pis.title : detailsOrNull() == null ? null : detailsOrNull().title;
	}

	public String getProcessDescription()
	{
		return conn != null ? pis.description : detailsOrNull() == null ? null : detailsOrNull().description;
	}

	public int getProcessPriority()
	{
		return conn != null ? pis.priority : detailsOrNull() == null ? 0 : detailsOrNull().priority;
	}

	public long getProcessDefinitionId()
	{
		return conn != null ? pis.processDefinitionId : detailsOrNull() == null ? -1 : detailsOrNull().processDefinitionId;
	}

	public String getProcessInitiator()
	{
		return conn != null ? pis.initiator : detailsOrNull() == null ? null : detailsOrNull().initiator;
	}

	private ProcessInstanceStruct detailsOrNull()
	{
		try
		{
			return getAllDetails(null);
		}
		catch (ServerOperationFailed e)
		{
			// The failure is only logged here; the getters turn the null into their fallback
			// values.
			dLog.prn(DebugLog.ERR, "details of " + processInstanceId + ": " + e);
			return null;
		}
	}

	public String getLabel() throws ServerOperationFailed
	{
		// Unlike the getProcess getters, these pass read failures on to the caller.
		return getAllDetails(null).label;
	}

	public String getTitle() throws ServerOperationFailed
	{
		return getAllDetails(null).title;
	}

	public String getDescription() throws ServerOperationFailed
	{
		return getAllDetails(null).description;
	}

	public void setProcessName(String processName) throws ServerOperationFailed
	{
		setColumn("label", processName);
	}

	public void setProcessTitle(String processTitle) throws ServerOperationFailed
	{
		setColumn("title", processTitle);
	}

	public void setProcessDescription(String processDescription) throws ServerOperationFailed
	{
		setColumn("description", processDescription);
	}

	public void setProcessPriority(int processPriority) throws ServerOperationFailed
	{
		setColumn("priority", Integer.valueOf(processPriority));
	}

	private void setColumn(final String column, final Object value) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// Only these five names change the loaded struct; ch carries the one changed
				// column to updateProcessInstance, and since Hashtable refuses null values, a null
				// value fails at the put and write reports it as a ServerOperationFailed.
				if ("label".equals(column)) p.pis.label = (String) value;
				if ("title".equals(column)) p.pis.title = (String) value;
				if ("description".equals(column)) p.pis.description = (String) value;
				if ("priority".equals(column)) p.pis.priority = ((Integer) value).intValue();
				if ("parentProcessURI".equals(column)) p.pis.parentProcessURI = (String) value;
				Hashtable ch = new Hashtable();
				ch.put(column, value);
				p.db().updateProcessInstance(p.pis, DbObjectTypeEnum.ProcessInstance, ch);
				return null;
			}
		});
	}

	public String getOneProcessDataSetElement(final String name) throws ServerOperationFailed
	{
		return (String) read(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// A missing attribute gives null, which resolveText uses to keep the bracketed
				// text.
				NameValueStruct nv = p.getDataSet().get(name);
				return nv == null ? null : nv.ve.value;
			}
		});
	}

	public void setOneProcessDataSetElement(String name, String value, String user) throws ServerOperationFailed
	{
		setOneProcessDataSetElement(name, value);
	}

	public void setOneProcessDataSetElement(final String name, final String value) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// The change is saved in the same transaction, both as data set bytes and as UDA
				// values.
				p.getDataSet().modify(name, value);
				p.saveDataSet();
				return null;
			}
		});
	}

	public void setScriptProcessDataSetElement(final String name, final String value) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// Unlike setOneProcessDataSetElement, a missing attribute is an error here, and
				// the value keeps the attribute's current type.
				NameValueStruct nve = p.getDataSet().get(name);
				if (nve == null)
					throw new ServerOperationFailed(ErrorMessage.NAME_VALUE_SET_INFO_MISSING, name);
				p.getDataSet().modify(name, value, nve.ve.type);
				p.saveDataSet();
				return null;
			}
		});
	}

	public void setProcessDataSetElements(final NameValueStruct[] elements, String user) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// All elements are changed in the set and then saved once, within one transaction.
				for (int i = 0; elements != null && i < elements.length; i++)
					p.getDataSet().modify(elements[i].name, elements[i].ve.value);
				p.saveDataSet();
				return null;
			}
		});
	}

	public NameValueStruct[] getProcessDataSetElements(String[] elementNames, String user) throws ServerOperationFailed
	{
		return getProcessDataSetElements(elementNames);
	}

	public NameValueStruct[] getProcessDataSetElements(final String[] elementNames) throws ServerOperationFailed
	{
		return (NameValueStruct[]) read(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				// Null names ask for every attribute.
				if (elementNames == null)
					return p.getDataSet().getAll();
				NameValueStruct[] r = new NameValueStruct[elementNames.length];
				for (int i = 0; i < r.length; i++)
				{
					// One missing name fails the whole call with that name.
					r[i] = p.getDataSet().get(elementNames[i]);
					if (r[i] == null)
						throw new ServerOperationFailed(ErrorMessage.NAME_VALUE_SET_INFO_MISSING, elementNames[i]);
				}
				return r;
			}
		});
	}

	public AVLElement[] getAllProcessDataSetElements(String user) throws ServerOperationFailed
	{
		// The AVL elements share each value element with the data set read, with no copying.
		NameValueStruct[] all = getProcessDataSetElements(null);
		AVLElement[] r = new AVLElement[all.length];
		for (int i = 0; i < all.length; i++)
		{
			r[i] = new AVLElement();
			r[i].name = all[i].name;
			r[i].ve = all[i].ve;
		}
		return r;
	}

	/**
	 * The values of the data mapping: for each element, the source attribute of the given
	 * instance under the target name.
	 */
	public NameValueStruct[] resolveDataMapping(DataMapping dataMap, TWFProcessInstance pivpi, TWFProcessDefinition pdvpi,
			boolean checkGroups) throws ServerOperationFailed
	{
		Vector elems = dataMap == null ? new Vector() : dataMap.getDataMappingElements();
		// Without an instance given, the mapping reads from this instance.
		TWFProcessInstance source = pivpi == null ? this : pivpi;
		NameValueStruct[] r = new NameValueStruct[elems.size()];
		try
		{
			for (int i = 0; i < r.length; i++)
			{
				DataMappingElement e = (DataMappingElement) elems.elementAt(i);
				// Each element costs a read on the source, and a missing source attribute fails
				// the call with its name.
				NameValueStruct s = source.getProcessDataSetElements(new String[] {e.sourceDataSetElementName})[0];
				// The value keeps its source type under the target name.
				r[i] = new NameValueStruct(e.targetDataSetElementName, new ValueElement(s.ve.value, s.ve.type));
			}
		}
		catch (ServerOperationFailed sof)
		{
			throw sof;
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
		}
		return r;
	}

	// ------------------------------------------------------------------ attachments

	public NameValueStruct[] getAttachments(String user) throws ServerOperationFailed
	{
		return attachments(getAllDetails(null)).getAll();
	}

	private static NameValueSet attachments(ProcessInstanceStruct pi) throws ServerOperationFailed
	{
		try
		{
			// No stored bytes give an empty attachment set.
			if (pi.attachments == null || pi.attachments.length == 0)
				return new NameValueSet();
			return ProcessInstancePD.convertProcessInstancePDFromByteArray(pi.attachments).attachments;
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
		}
	}

	private void changeAttachments(final String name, final String path, final int what) throws ServerOperationFailed
	{
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				ProcessInstancePD pd = new ProcessInstancePD();
				// The attachments are parsed from the copy just loaded, changed, and stored back
				// whole: what 0 adds, 1 modifies by name, and any other value deletes by name.
				pd.attachments = attachments(p.pis);
				if (what == 0)
					pd.attachments.add(name, path, 1, 0, "");
				else if (what == 1)
					pd.attachments.modify(name, path);
				else
					pd.attachments.delete(name);
				try
				{
					p.pis.attachments = ProcessInstancePD.convertProcessInstancePDToByteArray(pd);
				}
				catch (Exception e)
				{
					throw new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
				}
				Hashtable ch = new Hashtable();
				ch.put("attachments", p.pis.attachments);
				// Only the attachments column is named in the change table.
				p.db().updateProcessInstance(p.pis, DbObjectTypeEnum.ProcessInstance, ch);
				return null;
			}
		});
	}

	public void addAttachment(String user, String path, String name) throws ServerOperationFailed
	{
		changeAttachments(name, path, 0);
	}

	public void modifyAttachment(String name, String path, String clientActionId) throws ServerOperationFailed
	{
		changeAttachments(name, path, 1);
	}

	public void deleteAttachment(String user, String name) throws ServerOperationFailed
	{
		changeAttachments(name, null, 2);
	}

	// ------------------------------------------------------------------ edit

	/**
	 * True while a session (the asking one too) holds the edit lock: the client checks its own edit mode with it.
	 */
	public boolean isLockedForEdit(String user) throws ServerOperationFailed
	{
		// Any holder counts, the asker too; the user argument is not looked at.
		return editLocks.get(Long.valueOf(processInstanceId)) != null;
	}

	public int edit(String user, boolean forcedEdit) throws ServerOperationFailed
	{
		synchronized (editLocks)
		{
			// Another holder blocks unless forcedEdit, which takes the lock over; the holder may
			// call again. A null user is stored as "" since Hashtable refuses null, so a later
			// cancel(null) does not match it.
			String holder = (String) editLocks.get(Long.valueOf(processInstanceId));
			if (holder != null && !holder.equals(user) && !forcedEdit)
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_THE_SUBPROCESS, "locked for edit");
			editLocks.put(Long.valueOf(processInstanceId), user == null ? "" : user);
		}
		// the change count: the client drops its copy of the instance when that is older
		return getAllDetails(user).sequenceId;
	}

	public int editForEnactment(String user) throws ServerOperationFailed
	{
		return edit(user, false);
	}

	public void connectorEnactmentEdit(String user, boolean forcedEdit) throws ServerOperationFailed
	{
		edit(user, forcedEdit);
	}

	public void cancel(String user, boolean newForcedValue) throws ServerOperationFailed
	{
		synchronized (editLocks)
		{
			// The lock goes only when the caller holds it or newForcedValue is set; cancelling an
			// instance nobody locked does nothing.
			String holder = (String) editLocks.get(Long.valueOf(processInstanceId));
			if (holder != null && (holder.equals(user) || newForcedValue))
				editLocks.remove(Long.valueOf(processInstanceId));
		}
	}

	public void cancelEditForEnactment(String user) throws ServerOperationFailed
	{
		cancel(user, false);
	}

	public boolean lockForEnactment(String clientActionId) throws ServerOperationFailed
	{
		// edit throws when another session holds the lock, so this returns true or throws.
		edit(clientActionId, false);
		return true;
	}

	public boolean lockForEnactment() throws ServerOperationFailed
	{
		return lockForEnactment(svcs.getServerContext());
	}

	public boolean unlockForEnactment() throws ServerOperationFailed
	{
		// Removes the lock whoever holds it; the result tells whether there was one.
		return editLocks.remove(Long.valueOf(processInstanceId)) != null;
	}

	/**
	 * Writes the edited instance: label, title, description, priority, observers and owners, its attachments, the data
	 * set when it was changed, and a changed structure (see commitStructure); then the nodes the edit activates
	 * or deactivates are, as activateDeactivateNode does. Every session drops its copy read before the commit
	 * (the instance's sequence id is raised and sent; the result carries it, so the committing session keeps its own).
	 */
	public ProcessInstanceStruct commit(final ProcessEditStruct piEdit, String user) throws ServerOperationFailed
	{
		// The lock is read without taking it: an unlocked instance may be committed by anyone,
		// while a lock held by another session stops the commit.
		String holder = (String) editLocks.get(Long.valueOf(processInstanceId));
		if (holder != null && !holder.equals(user))
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_THE_SUBPROCESS, "locked for edit");
		if (piEdit == null || piEdit.procInstStruct == null)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "nothing to commit");
		// Filled inside the transaction by sequenceNotification and published only after the
		// commit, so what it reports has been written.
		final EventSet changed = new EventSet();
		write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				ProcessInstanceStruct n = piEdit.procInstStruct;
				Hashtable ch = new Hashtable();
				// Null values become "" because Hashtable refuses null; these five columns are
				// written on every commit, changed or not.
				ch.put("label", n.label == null ? "" : n.label);
				ch.put("title", n.title == null ? "" : n.title);
				ch.put("description", n.description == null ? "" : n.description);
				ch.put("priority", Integer.valueOf(n.priority));
				ch.put("parentProcessURI", n.parentProcessURI == null ? "" : n.parentProcessURI);
				// Attachments are replaced only when the edit carries a list; the new bytes go
				// into both the struct and the change table.
				if (piEdit.attachments != null)
				{
					ProcessInstancePD pd = new ProcessInstancePD();
					pd.attachments.nameValues = piEdit.attachments;
					ch.put("attachments", p.pis.attachments = ProcessInstancePD.convertProcessInstancePDToByteArray(pd));
				}
				if (piEdit.processStructureModified)
				{
					// commitStructure runs before the row update, so the processDefinitionId it
					// sets on p.pis is the value put into the change table.
					p.commitStructure(piEdit);
					ch.put("processDefinitionId", Long.valueOf(p.pis.processDefinitionId));
				}
				p.db().updateProcessInstance(p.pis, DbObjectTypeEnum.ProcessInstance, ch);
				// a structural edit sends the data set of the changed data set definition
				if ((piEdit.dataSetModified || piEdit.processStructureModified) && n.dataSet != null && n.dataSet.value != null)
				{
					// Clearing the cached set makes saveDataSet parse and write the edit's bytes
					// instead of the set read before.
					p.pis.dataSet = n.dataSet;
					p.dataSet = null;
					p.saveDataSet();
				}
				RegularProcess.sequenceNotification(p, changed);
				return null;
			}
		});
		// the definition held in memory is read again
		if (piEdit.processStructureModified && piEdit.procDefStruct != null)
			svcs.lc.removeTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, piEdit.procDefStruct.processDefinitionId);
		// Published after the write committed and released the instance lock.
		new RegularProcess(svcs, 0).publish(changed);
		// The edit lock is released before the node changes below, each of which posts its own
		// event and is enacted separately.
		cancel(user, false);
		for (int i = 0; piEdit.actDeactState != null && i < piEdit.actDeactState.length; i++)
			activateDeactivateNode(piEdit.actDeactState[i], user);
		// Read again after the commit, so the caller gets the raised sequence id.
		return getAllDetails(user);
	}

	/**
	 * Writes the changed structure of the edit on this working copy. The definition it names is stored
	 * where it is new (ProcDefModificationState 2 and not stored yet: the instance's private plan; a stored
	 * one is the target of a migration) or changed (1), and the instance runs on it. The activities and
	 * arrows become those of the edited instance: added ones are created, kept ones take their new
	 * definition, label and ends, missing ones are deleted (an activity with its work items and timers).
	 * The timers named deleted are deleted; the others take their new definition ids from the timer id map.
	 * The outstanding events that the edit's copy of the history marks discarded (deleteOutStandingEvent) are discarded.
	 */
	private void commitStructure(ProcessEditStruct e) throws Exception
	{
		DbConnectionImpl db = db();
		ProcessDefinitionStruct def = e.procDefStruct;
		if (def != null)
		{
			// State 2 stores the definition only when its id is not stored yet; state 1 updates
			// it; any other state leaves the stored definition alone and only moves the instance
			// onto it.
			if (e.ProcDefModificationState == 2 && !db.isProcessDefinitionExists(def.processDefinitionId))
				db.createProcessDefinition(def);
			else if (e.ProcDefModificationState == 1)
				db.updateProcessDefinition(def);
			pis.processDefinitionId = def.processDefinitionId;
			// Reset so getActivityDefinition below reads the new definition.
			pds = null;
		}
		ProcessInstanceStruct n = e.procInstStruct;
		Hashtable ids = new Hashtable();
		// Each activity of the edit is matched by instance id against the copy as loaded: a match
		// is updated, no match is created with a data set from its definition's defaults, and ids
		// remembers every kept or new id.
		for (int i = 0; i < n.activities.length; i++)
		{
			ActivityInstanceStruct a = n.activities[i];
			ActivityInstanceStruct old = getActivityInstance(a.activityInstanceId);
			ids.put(Long.valueOf(a.activityInstanceId), a);
			// an activity's label is its node's (the edit's copy is the node's label when it was added)
			ActivityDefinitionStruct ad = getActivityDefinition(a.activityDefinitionId);
			// The label is taken from the node of the definition the instance now runs on, when
			// that node exists.
			if (ad != null)
				a.activityLabel = ad.label;
			if (old == null)
			{
				a.processInstanceId = processInstanceId;
				nodeDataSet(db, a);
				db.createActivityInstance(a);
				continue;
			}
			old.activityDefinitionId = a.activityDefinitionId;
			old.activityLabel = a.activityLabel;
			db.updateActivityInstance(old);
		}
		// pis.activities is still the list as loaded, so this pass visits only old activities;
		// those the edit no longer has lose their pending timers and are deleted.
		for (int i = 0; i < pis.activities.length; i++)
		{
			long id = pis.activities[i].activityInstanceId;
			if (ids.containsKey(Long.valueOf(id)))
				continue;
			discardTimers(id);
			db.deleteActivityInstance(id);
		}
		// The same table is reused for the arrow ids.
		ids.clear();
		for (int i = 0; i < n.arrows.length; i++)
		{
			ArrowInstanceStruct a = n.arrows[i];
			// Arrows are matched by instance id the same way; a kept arrow takes its new
			// definition, label and both ends.
			ArrowInstanceStruct old = getArrowInstance(a.arrowInstanceId);
			ids.put(Long.valueOf(a.arrowInstanceId), a);
			if (old == null)
			{
				a.processInstanceId = processInstanceId;
				db.createArrowInstance(a);
				continue;
			}
			old.arrowDefinitionId = a.arrowDefinitionId;
			old.label = a.label;
			old.srcActivityInstanceId = a.srcActivityInstanceId;
			old.targetActivityInstanceId = a.targetActivityInstanceId;
			db.updateArrowInstance(old);
		}
		// Loaded arrows the edit no longer has are deleted.
		for (int i = 0; i < pis.arrows.length; i++)
			if (!ids.containsKey(Long.valueOf(pis.arrows[i].arrowInstanceId)))
				db.deleteArrowInstance(pis.arrows[i].arrowInstanceId);
		// Timers the edit names as deleted go from the database and, when there is one, from the
		// timer engine.
		for (int i = 0; e.deletedTimerInstId != null && i < e.deletedTimerInstId.length; i++)
		{
			db.deleteTimerInstance(e.deletedTimerInstId[i]);
			if (svcs.te != null)
				svcs.te.removeTimedEvent(e.deletedTimerInstId[i]);
		}
		// timerIdMap maps an old timer definition id to its new one: with {11→21}, a timer of
		// definition 11 now points at 21, and timers of unmapped definitions keep theirs.
		TimerInstanceStruct[] tis = db.getTimerInstanceForProcInst(processInstanceId);
		for (int i = 0; e.timerIdMap != null && i < tis.length; i++)
		{
			Long to = (Long) e.timerIdMap.get(Long.valueOf(tis[i].timerDefinitionId));
			if (to == null)
				continue;
			tis[i].timerDefinitionId = to.longValue();
			db.updateTimerInstance(tis[i]);
		}
		// the outstanding events the edit deleted: its copy of the history marks them discarded
		HistoryStruct[] out = getOutStandingEvents(null);
		// getOutStandingEvents and deleteOutStandingEvent run in place on this working copy, so
		// the discards join the commit's transaction; each outstanding event is compared with
		// every history entry of the edit.
		for (int i = 0; n.historys != null && i < out.length; i++)
			for (int k = 0; k < n.historys.length; k++)
				if (n.historys[k].historyId == out[i].historyId && n.historys[k].isHandled == EventHandledTypeEnum._Discarded)
					deleteOutStandingEvent(out[i].historyId, null);
	}

	public ProcessInstanceStruct commitForMulipleEdit(ProcessEditStruct piEdit, String user) throws ServerOperationFailed
	{
		return commit(piEdit, user);
	}

	public ProcessInstanceStruct commitEditForEnactment(String user, ProcessEditStruct pProcessEdit) throws ServerOperationFailed
	{
		return commit(pProcessEdit, user);
	}

	/**
	 * Activates (or deactivates) nodes of a running instance by hand.
	 */
	public void activateDeactivateNode(ActDeactStateStruct actDeactNodes, String sUser) throws ServerOperationFailed
	{
		// Without an explicit event type the state decides: _AisActive posts
		// ACTIVATE_EVENT_FROM_EDIT, any other state DEACTIVATE_EVENT_FROM_EDIT.
		String type = actDeactNodes.eventType;
		if (type == null || type.length() == 0)
			type = actDeactNodes.state == ActivityInstanceStatesEnum._AisActive ? WFElement.ACTIVATE_EVENT_FROM_EDIT : WFElement.DEACTIVATE_EVENT_FROM_EDIT;
		post(type, WFElement.METATYPE_ACTIVITY, actDeactNodes.actInstId, userOf(svcs, sUser), 0);
	}

	public void modifyValues(int newController, String clientActionId) throws ServerOperationFailed
	{
		throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "modifyValues");
	}

	// ------------------------------------------------------------------ transactions

	public TWFTransaction getTxnForEnactment() throws ServerOperationFailed
	{
		// A new transaction object is started on every call; nothing here keeps or ends it.
		TWFTransaction t = new TWFTransaction();
		t.startTransaction();
		return t;
	}

	public synchronized TWFTransaction getTxnForReadOp() throws ServerOperationFailed
	{
		// One read transaction is kept per object and handed out until setTxnForReadOp or
		// updateReadWriteTxn replaces it; the methods are synchronized so two threads cannot start
		// two.
		if (readTxn == null)
		{
			readTxn = new TWFTransaction();
			readTxn.startTransaction();
		}
		return readTxn;
	}

	public synchronized void setTxnForReadOp(TWFTransaction tx) throws ServerOperationFailed
	{
		readTxn = tx;
	}

	public synchronized void updateReadWriteTxn()
	{
		// The next getTxnForReadOp starts a new read transaction.
		readTxn = null;
	}

	// ------------------------------------------------------------------ connector, sub processes, mail

	public void acceptWorkItemForConnector(long workItemId, WorkItemStruct workItemAtrInst, String objectStatus) throws ServerOperationFailed
	{
		// The objectStatus string is what is handed on as the client context.
		acceptWorkItem(workItemId, objectStatus);
	}

	public void declineWorkItemForConnector(long workItemId, WorkItemStruct workItemAtrInst, String objectStatus) throws ServerOperationFailed
	{
		declineWorkItem(workItemId, objectStatus);
	}

	public void connectormakeChoice(long workItemId, long arrowInstanceId, long maxProcessWaitTime, String ntcred) throws ServerOperationFailed
	{
		// The connector's credential string is passed as the client context.
		makeChoice(workItemId, arrowInstanceId, ntcred, maxProcessWaitTime);
	}

	public void escalateActivity(long iParentActId, String iChildActName) throws ServerOperationFailed
	{
		throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "escalateActivity");
	}

	/**
	 * The work of the active activity goes to a sub process of the given plan: the starter's work
	 * item waits (the others' go), the input attributes are copied in, and the output ones come back
	 * when the sub process closes (the activity is then active again, the starter's item accepted).
	 * The lists are told: the starter's item waits (12), the others' are deleted. Returns the sub
	 * process instance id.
	 */
	public long subProcessWorkItem(final long subProcessDefinitionId, final long activityInstanceId, MapElement[] mappings,
			final String user) throws ServerOperationFailed
	{
		// The mapping is built before the write so it can both feed the sub process now and be
		// stored in the activity info.
		final DataMapping dm = new DataMapping();
		for (int i = 0; mappings != null && i < mappings.length; i++)
			dm.addDataMappingElement(new DataMappingElement(mappings[i].parentDataItemName, mappings[i].childDataItemName,
					mappings[i].isInput, mappings[i].isOutput));
		final EventSet changed = new EventSet();
		Long child = (Long) write(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				ActivityInstanceStruct ai = p.getActivityInstance(activityInstanceId);
				// Only an active activity can hand its work to a sub process.
				if (ai == null || ai.state != ActivityInstanceStatesEnum._AisActive)
					throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "activity " + activityInstanceId + " is not active");
				ProcessDefinitionStruct spd = p.db().getProcessDefinition(subProcessDefinitionId);
				if (spd == null)
					throw new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, "process definition " + subProcessDefinitionId);
				// Input values come from the parent's data set for elements flagged fromSource
				// whose source attribute exists, stored under the target names with their type.
				Vector in = new Vector();
				Vector elems = dm.getDataMappingElements();
				for (int i = 0; i < elems.size(); i++)
				{
					DataMappingElement e = (DataMappingElement) elems.elementAt(i);
					NameValueStruct v = p.getDataSet().get(e.sourceDataSetElementName);
					if (e.fromSource && v != null)
						in.addElement(new NameValueStruct(e.targetDataSetElementName, new ValueElement(v.ve.value, v.ve.type)));
				}
				NameValueStruct[] data = new NameValueStruct[in.size()];
				in.copyInto(data);
				// create takes its own connection and commits the sub process at once; a failure
				// after this point rolls back the parent's changes but leaves the created sub
				// process stored.
				TWFProcessInstanceImpl c = create(svcs, spd, user, data, processInstanceId);
				ai.subProcessInstanceId = c.getTWFElementId();
				p.db().updatePFSubProcId(DbObjectTypeEnum.ActivityInstance, activityInstanceId, ai.subProcessInstanceId);
				// the work goes with its starter: the others' work items go, the starter's waits
				String starter = userOf(svcs, user);
				WorkItemStruct[] wis = p.db().getActivityWorkItems(activityInstanceId);
				for (int i = 0; i < wis.length; i++)
				{
					// Work items are compared with the starter ignoring case: the others are
					// deleted and reported as deletions with their old state, the starter's is
					// reported as moving to _WaitingForSubProcess.
					boolean other = !wis[i].responsible.equalsIgnoreCase(starter);
					if (other)
						p.db().deleteWorkItemWIId(wis[i].workItemId);
					ActivityType.wiNotification(p, wis[i], other ? NotificationTypeEnum._Delete : NotificationTypeEnum._StateChange,
							other ? wis[i].state : WorkItemStatesEnum._WaitingForSubProcess, changed);
				}
				ActivityInfo info = p.getActivityInfo(ai);
				// The mapping is kept in the activity info so getActivityDataMapping can return it
				// when the sub process ends, and the starter becomes the only assignee.
				info.dataMap = dm;
				info.assignees = new String[] {starter};
				p.setActivityInfo(ai, info);
				// Runs after the deletions, so only the starter's remaining items are set waiting;
				// then the activity itself waits.
				p.setAllWorkItemStates(activityInstanceId, WorkItemStatesEnum._WaitingForSubProcess);
				p.setActivityState(activityInstanceId, ActivityInstanceStatesEnum._WaitingOnSubProcess);
				return Long.valueOf(ai.subProcessInstanceId);
			}
		});
		// Published after the commit; the sub process is started only then, through a handle, so
		// its start event runs after the parent's lock and transaction are released.
		new RegularProcess(svcs, 0).publish(changed);
		new TWFProcessInstanceImpl(svcs, child.longValue()).start(user);
		return child.longValue();
	}

	/**
	 * The sub process of the waiting activity was completed elsewhere: the given attributes are
	 * set and the activity goes on ("aborted" status: without copying anything back).
	 */
	public void subProcessCompleted(long activityInstanceId, String processInstanceStatus, Properties mapInParams, String user)
			throws ServerOperationFailed
	{
		// Any status starting with "abort" in any case, such as "Aborted", counts as aborted; null
		// counts as completed.
		boolean aborted = processInstanceStatus != null && processInstanceStatus.toLowerCase().startsWith("abort");
		if (!aborted && mapInParams != null && !mapInParams.isEmpty())
		{
			NameValueStruct[] values = new NameValueStruct[mapInParams.size()];
			int i = 0;
			for (java.util.Enumeration e = mapInParams.propertyNames(); e.hasMoreElements(); i++)
			{
				String name = (String) e.nextElement();
				// The values are written in one transaction before the event is posted, so they
				// stay saved even when enacting the event fails.
				values[i] = new NameValueStruct(name, new ValueElement(mapInParams.getProperty(name), 1));
			}
			setProcessDataSetElements(values, user);
		}
		post(aborted ? WFElement.SUBPROCESS_ABORT_EVENT_TYPE : WFElement.SUBPROCESS_COMPLETE_EVENT_TYPE, WFElement.METATYPE_ACTIVITY,
				activityInstanceId, userOf(svcs, user), 0);
	}

	/**
	 * The data mapping a work item's sub process was started with (null when none).
	 */
	public DataMapping getActivityDataMapping(long activityInstanceId) throws Exception
	{
		ActivityInstanceStruct ai = getActivityInstance(activityInstanceId);
		// A missing activity gives null, as does an activity whose info holds no mapping.
		return ai == null ? null : getActivityInfo(ai).dataMap;
	}

	/**
	 * Queues the mail for the global notification agent.
	 */
	public void sendEmail(EmailMessage message) throws ServerOperationFailed
	{
		// With no agent in the services this fails; otherwise send only appends the message to the
		// agent's queue, and a dispatcher thread later hands it to the e-mail adapter, logging any
		// failure there.
		if (svcs.gna == null)
			throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "no global notification agent");
		svcs.gna.send(message);
	}

	/**
	 * The work-item refresh of the admin client: the work items of each active node whose role is
	 * the given one (null: every role) follow the role's present members (the process owners when
	 * it has none); a node whose role script or Java action picks the assignees is ignored when
	 * ignoreActivityWithRoleScript is set, and a group work item stays. Answers the process as the
	 * XML the client reads: &lt;Process id name&gt; with an &lt;Activity id name role status&gt; for
	 * each such node, status refreshed, unchanged or ignored.
	 */
	public String refreshWIforProcess(final String role, boolean ignoreActivityWithRoleScript, String clientContext)
			throws ServerOperationFailed
	{
		// The nodes are collected in one read as triples of activity, definition and work items;
		// the reassignments below happen after that read, each as a posted event of its own.
		final Vector nodes = new Vector();
		String name = (String) read(new Work()
		{
			public Object run(TWFProcessInstanceImpl p) throws Exception
			{
				for (int i = 0; i < p.pis.activities.length; i++)
				{
					ActivityInstanceStruct ai = p.pis.activities[i];
					ActivityDefinitionStruct ad = p.getActivityDefinition(ai.activityDefinitionId);
					// A node qualifies when it is active and its definition has a non-blank role
					// equal, ignoring case and surrounding blanks, to the given role; a null role
					// takes every such node.
					if (ai.state == ActivityInstanceStatesEnum._AisActive && ad != null && ad.role != null && ad.role.trim().length() > 0
							&& (role == null || role.equalsIgnoreCase(ad.role.trim())))
						nodes.addElement(new Object[] {ai, ad, p.db().getActivityWorkItems(ai.activityInstanceId)});
				}
				return p.pis.label;
			}
		});
		try
		{
			org.w3c.dom.Document doc = com.belnonex.iflow.common.DOMUtils.createDocument("Process");
			org.w3c.dom.Element root = doc.getDocumentElement();
			root.setAttribute("id", Long.toString(processInstanceId));
			root.setAttribute("name", name == null ? "" : name);
			for (int i = 0; i < nodes.size(); i++)
			{
				ActivityInstanceStruct ai = (ActivityInstanceStruct) ((Object[]) nodes.elementAt(i))[0];
				ActivityDefinitionStruct ad = (ActivityDefinitionStruct) ((Object[]) nodes.elementAt(i))[1];
				WorkItemStruct[] wis = (WorkItemStruct[]) ((Object[]) nodes.elementAt(i))[2];
				String status = "unchanged";
				// A role picked by script or Java action is only skipped when the caller asks;
				// otherwise such nodes are compared like the others.
				if (ignoreActivityWithRoleScript && (ad.roleScript != null && ad.roleScript.trim().length() > 0
						|| ad.roleJavaActionSet != null && ad.roleJavaActionSet.trim().length() > 0))
					status = "ignored";
				else if (wis.length == 0 || !com.belnonex.iflow.common.BaseSystemEnvironment.defaultGroupWiIdentifier.equals(wis[0].choice))
				{
					// Reached when the node has no work items or its first item is not a group
					// work item; a role with no members falls back to the process owners.
					String[] members = getMembers(ad.role.trim());
					if (members.length == 0)
						members = getOwners();
					Vector now = new Vector();
					for (int k = 0; k < wis.length; k++)
						now.addElement(wis[k].responsible.toLowerCase());
					// Unchanged means as many work items as members and each member, lowercased,
					// among the items' responsibles: items for u1 and u2 with members [U2, u1]
					// stay, while members [u1] trigger a reassign.
					boolean same = members.length == wis.length;
					for (int k = 0; k < members.length; k++)
						same &= now.contains(members[k].toLowerCase());
					if (!same)
					{
						reassign(ai.activityInstanceId, members, clientContext);
						status = "refreshed";
					}
				}
				// One Activity element per qualifying node, in the order collected, with the
				// refreshed, unchanged or ignored status.
				org.w3c.dom.Element e = com.belnonex.iflow.common.DOMUtils.createChildElement(doc, root, "Activity");
				e.setAttribute("id", Long.toString(ai.activityInstanceId));
				e.setAttribute("name", ai.activityLabel);
				e.setAttribute("role", ad.role.trim());
				e.setAttribute("status", status);
			}
			return com.belnonex.iflow.common.DOMUtils.convertDomToString(doc);
		}
		catch (ServerOperationFailed sof)
		{
			throw sof;
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
	}
}
