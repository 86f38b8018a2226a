/*
 * Keeps one stored workflow process instance as a bean-managed entity. ejbCreate stores the new
 * instance with its nodes, arrows, data set and a creation record in one transaction, and load
 * reads the instance and its plan into the cached pis and pds. Actions of clients and of the
 * engine become history events through post, which stores each event on its own connection and
 * queues it until the caller drains the queue with getEnactmentsToPost. Most setters write first
 * and change the cache only after the write. Edits hold an entry in the static editLocks table and
 * end in commit, which hands a changed structure to commitStructure; enactment holds the separate
 * enactmentLocks entry.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.commonee.ActivityFlags;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.ProcessFlags;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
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
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ActivityInfo;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ProcessInstancePD;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.intf.ElementIteratorSR;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.ObjectNotFoundException;

/**
 * The process instance entity of the EJB edition (bean-managed persistence, local). Its state is
 * the stored instance with its nodes and arrows, read in ejbLoad; every change is written when it
 * is made. A client's action on the instance (start, a work item's accept, a choice ...) is
 * recorded as a new history event, which the caller posts to the enactment (getEnactmentsToPost);
 * the enactment handles it with the instance locked (lockForEnactment). Edit and enactment locks
 * are kept per instance for the whole server.
 */
public class ProcessInstanceEB implements EntityBean {

	/** Event type of the history records that name the actor of an activity. */
	public static final String ACTOR_EVENT_TYPE = "__Actor";

	private static DebugLog dLog = new DebugLog("ProcessInstanceEB");

	/** The instances being enacted: instance id (Long) to Boolean. */
	private static Hashtable enactmentLocks = new Hashtable();
	/** The instances locked for edit: instance id (Long) to the context holding the lock. */
	private static Hashtable editLocks = new Hashtable();

	/**
	 * The container's context; ejbLoad takes the primary key from it.
	 */
	private EntityContext context;
	/**
	 * Id of the stored instance, set by ejbCreate or taken from the primary key in ejbLoad; it
	 * keys every database call of this bean and both static lock tables.
	 */
	private long id;
	/**
	 * The cached instance and its plan, replaced together by load. Most getters answer from them
	 * without reading the database, so they show the last load plus the setters called since.
	 */
	private ProcessInstanceStruct pis;
	private ProcessDefinitionStruct pds;
	/**
	 * The decoded data set of pis, filled lazily by getDataSet; null means it must be decoded
	 * again, which load, ejbCreate and ejbPassivate force by clearing it.
	 */
	private NameValueSet dataSet;

	/**
	 * Per-bean queues handed to the caller by the get...ToPost methods, each emptied by swapping
	 * in a new Vector; enactments receives every event recorded by post, and sqNotifications the
	 * change notices of a commit.
	 */
	private Vector enactments = new Vector();
	private Vector notifications = new Vector();
	private Vector timers = new Vector();
	private Vector sqNotifications = new Vector();
	private Vector vms = new Vector();

	/**
	 * One unit of database work for the db helper, which supplies the connection and releases it
	 * afterwards.
	 */
	private interface Work {
		Object run(DbServiceImpl dbs) throws Exception;
	}

	// ------------------------------------------------------------------ life cycle

	/**
	 * Creates (not starts) an instance of the definition for the client of the context: one
	 * inactive node per activity definition, one arrow per arrow definition, the data set from the
	 * definition's defaults and the given values, the initiator as owner; the instance fields
	 * given (label, title, description, priority, parent) and the attachments (name = label,
	 * value = path) are set. Without a parent the parent id is -1.
	 */
	public TWFElementPK ejbCreate(ProcessDefinitionStruct proc, ProcessInstanceAVLElement[] piVariables, NameValueStruct[] attachments,
			NameValueStruct[] data, String userId) throws CreateException, ServerOperationFailed {
		// The connection is opened here rather than through db because the instance row and its
		// creation record must share one transaction.
		DbServiceImpl dbs = null;
		ProcessInstanceStruct pi = new ProcessInstanceStruct();
		try {
			dbs = new DbServiceImpl("ProcessInstanceEB.create");
			// The initiator is the login name of the client context, or the context string itself
			// when no active user matches it; it is also the only owner at first.
			String initiator = userOf(userId);
			pi.processInstanceId = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessInstance, dbs);
			pi.processDefinitionId = proc.processDefinitionId;
			pi.parentId = WFElement.DEFAULT_PARENT_PROCESS_ID;
			pi.state = ProcessInstanceStatesEnum._PisNotStarted;
			pi.initiator = initiator;
			pi.priority = 0;
			pi.createdTime = System.currentTimeMillis();
			pi.label = proc.label;
			pi.title = proc.title;
			pi.description = proc.description;
			pi.owners = initiator;
			pi.typeId = proc.processTypeId;
			// Field values given by the caller override the values just copied from the plan; a
			// priority or parent id that is not a number makes the parse fail, and the whole
			// create fails before anything is written.
			setFields(pi, piVariables);
			ProcessInstancePD ppd = new ProcessInstancePD();
			// Each attachment is kept with its label as name and its path as value; null means
			// none.
			for (int i = 0; attachments != null && i < attachments.length; i++)
				ppd.attachments.add(attachments[i].name, attachments[i].ve.value, 1, 0, "");
			pi.attachments = ProcessInstancePD.convertProcessInstancePDToByteArray(ppd);
			// Maps each activity definition id to the id of its new node so the arrows below can
			// point at nodes: definitions 7 and 9 that get nodes 1001 and 1002 turn an arrow from
			// 7 to 9 into one from 1001 to 1002.
			Hashtable aiOfAd = new Hashtable();
			ActivityInstanceStruct[] ais = new ActivityInstanceStruct[proc.activityDefinitions.length];
			for (int i = 0; i < ais.length; i++) {
				ActivityDefinitionStruct ad = proc.activityDefinitions[i];
				ais[i] = new ActivityInstanceStruct();
				ais[i].activityInstanceId = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityInstance, dbs);
				ais[i].processInstanceId = pi.processInstanceId;
				ais[i].activityDefinitionId = ad.activityDefinitionId;
				ais[i].activityLabel = ad.label;
				ais[i].state = ActivityInstanceStatesEnum._AisInactive;
				ais[i].typeId = ad.activityTypeId;
				ais[i].subProcessInstanceId = -1;	// no sub process, as RegularProcess.changeProcessState reads it
				ais[i].subProcessInstanceURI = "";
				ais[i].inTxn = ad.inTxn;
				ais[i].dataSet = new DataSetInstanceStruct();
				ais[i].dataSet.instanceId = ais[i].activityInstanceId;
				// A node whose definition has no data items keeps an empty byte array as its data
				// set.
				ais[i].dataSet.value = new byte[0];
				DataSetDefinitionStruct add = dbs.getActivityDataSetDefinition(ad.activityDefinitionId);
				if (add != null && add.elements.length > 0) {
					NameValueSet anvs = new NameValueSet();
					// Missing default values are stored as the empty string; type and attributes
					// come from the node's data set definition.
					for (int k = 0; k < add.elements.length; k++)
						anvs.add(add.elements[k].name, add.elements[k].value == null ? "" : add.elements[k].value, add.elements[k].type,
								add.elements[k].attribute, add.elements[k].extendedAttributes);
					ais[i].dataSet.value = NameValueSet.convertNameValueSetToByteArray(anvs);
				}
				aiOfAd.put(Long.valueOf(ad.activityDefinitionId), Long.valueOf(ais[i].activityInstanceId));
			}
			ArrowInstanceStruct[] arws = new ArrowInstanceStruct[proc.arrowDefinitions.length];
			for (int i = 0; i < arws.length; i++) {
				ArrowDefinitionStruct ad = proc.arrowDefinitions[i];
				Long src = (Long) aiOfAd.get(Long.valueOf(ad.srcActivityDefinitionId));
				Long tgt = (Long) aiOfAd.get(Long.valueOf(ad.targetActivityDefinitionId));
				// An arrow whose end is not an activity of the same plan stops the create before
				// anything is written.
				if (src == null || tgt == null)
					throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ARROW, "arrow " + ad.label);
				arws[i] = new ArrowInstanceStruct();
				arws[i].arrowInstanceId = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ArrowDefinition, dbs);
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
			// The process data set is the plan's items with their defaults, then the given values
			// on top: a name the plan lacks is added with the caller's type and attributes, while
			// a known name takes the caller's value and type.
			NameValueSet nvs = new NameValueSet();
			DataSetDefinitionStruct dsd = dbs.getProcessDataSetDefinition(proc.processDefinitionId);
			for (int i = 0; dsd != null && i < dsd.elements.length; i++) {
				DataSetDefinitionElementStruct e = dsd.elements[i];
				nvs.add(e.name, e.value == null ? "" : e.value, e.type, e.attribute, e.extendedAttributes);
			}
			for (int i = 0; data != null && i < data.length; i++) {
				if (nvs.get(data[i].name) == null)
					nvs.add(data[i].name, data[i].ve.value, data[i].ve.type, data[i].attribute, data[i].extendedAttributes);
				else // a start value: read-only binds users of the running process, not its starter
					nvs.modify(data[i].name, data[i].ve.value, data[i].ve.type);
			}
			pi.dataSet = new DataSetInstanceStruct();
			pi.dataSet.instanceId = pi.processInstanceId;
			pi.dataSet.value = NameValueSet.convertNameValueSetToByteArray(nvs);
			// The same values are kept as the instance's custom fields.
			pi.customFields = nvs.getAll();
			// Every id was drawn before this point; only the instance row and its creation record
			// are written inside the transaction.
			dbs.beginTransaction();
			dbs.createProcessInstance(pi);
			TWFEvent evt = newEvent(dbs, pi.processInstanceId, WFElement.PROCESS_CREATED, WFElement.METATYPE_PROCESS, pi.processInstanceId,
					initiator, WFElement.DEFAULT_EVENT_CODE);
			// The creation record is history only; it is not queued for the enactment.
			evt.isHandled = EventHandledTypeEnum._RecordOnly;
			dbs.createHistory(evt.getDBObj());
			dbs.commitTransaction();
		}
		catch (Exception e) {
			// Any failure, including a ServerOperationFailed raised before the transaction began,
			// rolls back and is rethrown; a failing rollback is only logged, so the first error is
			// the one reported.
			try {
				if (dbs != null)
					dbs.rollbackTransaction();
			}
			catch (Exception re) {
				dLog.prn(DebugLog.ERR, "ejbCreate: rollback " + re);
			}
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.CREATE_PROCESS_FAILED, e);
			dLog.prn(DebugLog.ERR, "ejbCreate(" + proc.label + "): " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
		// The bean fields are set only after the commit. dataSet is cleared so the data set is
		// decoded from pis when first read, and setFlags needs both pis and pds in place.
		id = pi.processInstanceId;
		pis = pi;
		pds = proc;
		dataSet = null;
		setFlags();
		// The key carries the client context along with the instance id.
		return new TWFElementPK(id, userId);
	}

	public void ejbPostCreate(ProcessDefinitionStruct proc, ProcessInstanceAVLElement[] piVariables, NameValueStruct[] attachments,
			NameValueStruct[] data, String userId) {
	}

	public TWFElementPK ejbFindByPrimaryKey(final TWFElementPK primary) throws ObjectNotFoundException, ServerOperationFailed {
		// Only existence is checked here; the key is returned as given and the state is read later
		// by ejbLoad.
		Boolean exists = (Boolean) db("find", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				return Boolean.valueOf(dbs.isProcessInstanceExists(primary.getElementId()));
			}
		});
		if (!exists.booleanValue())
			throw new ObjectNotFoundException("ProcessInstance " + primary.getElementId());
		return primary;
	}

	public void ejbLoad() {
		// The id must be taken from the key before load, because load reads by it; a failure
		// surfaces as EJBException.
		id = ((TWFElementPK) context.getPrimaryKey()).getElementId();
		try {
			load();
		}
		catch (ServerOperationFailed e) {
			throw new EJBException(e);
		}
	}

	/** Every change is written when it is made. */
	public void ejbStore() {
	}

	/**
	 * Deletes the stored instance.
	 */
	public void ejbRemove() {
		try {
			// The lock entries are dropped only after the delete succeeded; a failed delete leaves
			// both lock tables as they were.
			db("remove", new Work() {
				public Object run(DbServiceImpl dbs) throws Exception {
					dbs.deleteProcessInstance(id);
					return null;
				}
			});
		}
		catch (ServerOperationFailed e) {
			throw new EJBException(e);
		}
		editLocks.remove(Long.valueOf(id));
		enactmentLocks.remove(Long.valueOf(id));
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
		// The cache is dropped while passivated; the EJB contract has ejbLoad read it again before
		// the bean serves an instance.
		pis = null;
		pds = null;
		dataSet = null;
	}

	public void setEntityContext(EntityContext ctx) {
		context = ctx;
	}

	public void unsetEntityContext() {
		context = null;
	}

	/**
	 * Reads the instance and its definition afresh.
	 */
	private void load() throws ServerOperationFailed {
		// Both rows are read into locals and the fields are set only when both exist, so a missing
		// instance or plan throws and leaves the previous cache in place.
		db("load", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				ProcessInstanceStruct p = dbs.getProcessInstance(id);
				if (p == null)
					throw new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, "process instance " + id);
				ProcessDefinitionStruct d = dbs.getProcessDefinition(p.processDefinitionId);
				if (d == null)
					throw new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, "process definition " + p.processDefinitionId);
				pis = p;
				pds = d;
				dataSet = null;
				return null;
			}
		});
		// Flags are derived again from the freshly read plan.
		setFlags();
	}

	/**
	 * The flags of the instance and its nodes, from what their definitions hold.
	 */
	private void setFlags() {
		// The flags are set only on the cached structs, in memory. Text counts as present only
		// when it has a non-blank character, so a script made of spaces sets no flag.
		long f = 0;
		if (filled(pds.initScript))
			f |= ProcessFlags.INIT_SCRIPT;
		if (filled(pds.initJavaActionSet))
			f |= ProcessFlags.INIT_JACTION;
		if (pds.timerDefinitions != null && pds.timerDefinitions.length > 0)
			f |= ProcessFlags.TIMERS;
		pis.flags = f;
		// Each node is matched to its definition by id in pds; when the plan has no such
		// definition the node's flags are 0.
		for (int i = 0; i < pis.activities.length; i++) {
			ActivityDefinitionStruct ad = activityDefinition(pis.activities[i].activityDefinitionId);
			long a = 0;
			if (ad != null) {
				if (filled(ad.bodyScript))
					a |= ActivityFlags.BODY_SCRIPT;
				if (filled(ad.bodyJavaActionSet))
					a |= ActivityFlags.BODY_JACTION;
				if (filled(ad.roleScript))
					a |= ActivityFlags.ROLE_SCRIPT;
				if (filled(ad.roleJavaActionSet))
					a |= ActivityFlags.ROLE_JACTION;
				if (filled(ad.role))
					a |= ActivityFlags.VALID_ROLE;
				if (ad.timerDefinitions != null && ad.timerDefinitions.length > 0)
					a |= ActivityFlags.TIMERS;
				if (filled(ad.epilogueScript))
					a |= ActivityFlags.EPILOG_SCRIPT;
				if (filled(ad.epilogueJavaActionSet))
					a |= ActivityFlags.EPILOG_JACTION;
			}
			pis.activities[i].flags = a;
		}
	}

	private static boolean filled(String s) {
		// Null, empty and all-blank strings count as absent.
		return s != null && s.trim().length() > 0;
	}

	private ActivityDefinitionStruct activityDefinition(long activityDefinitionId) {
		// Linear search of the cached plan; null when it has no definition with that id.
		for (int i = 0; i < pds.activityDefinitions.length; i++)
			if (pds.activityDefinitions[i].activityDefinitionId == activityDefinitionId)
				return pds.activityDefinitions[i];
		return null;
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Runs the work on a connection of its own.
	 */
	private static Object db(String what, Work w) throws ServerOperationFailed {
		// Each call opens its own connection, so two db calls never share a transaction and a
		// method making several calls keeps its earlier writes when a later one fails. Exceptions
		// other than ServerOperationFailed are wrapped with COULD_NOT_HANDLE_REQUESTED_EVENTS, and
		// all are logged under the given name.
		DbServiceImpl dbs = null;
		try {
			dbs = new DbServiceImpl("ProcessInstanceEB." + what);
			return w.run(dbs);
		}
		catch (Exception e) {
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, what + ": " + sof);
			throw sof;
		}
		finally {
			// Released on success and failure alike.
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	private static String userOf(String clientContext) throws ServerOperationFailed {
		// A null context gives the empty user name.
		if (clientContext == null)
			return "";
		String user = ActiveUsers.getClientLoginNameFromContext(clientContext);
		// When the context names no active user, the context itself is taken as the user name.
		return user == null ? clientContext : user;
	}

	private static TWFEvent newEvent(DbServiceImpl dbs, long procInstId, String eventType, DbObjectTypeEnum consumerType, long consumerId,
			String responsible, int eventCode) throws ServerOperationFailed {
		TWFEvent evt = new TWFEvent();
		// The event id is drawn on the given connection. The event starts as new and as produced
		// by the process; callers recording a node's event set producerType and producerId
		// afterwards.
		evt.historyId = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.History, dbs);
		evt.eventType = eventType;
		evt.eventCode = eventCode;
		evt.eventData = WFElement.DEFAULT_BINARY_DATA;
		evt.timeStamp = System.currentTimeMillis();
		// A null responsible is stored as the empty string.
		evt.responsible = responsible == null ? "" : responsible;
		evt.isHandled = EventHandledTypeEnum._New;
		evt.producerType = WFElement.METATYPE_PROCESS;
		evt.producerId = procInstId;
		evt.consumerType = consumerType;
		evt.consumerId = consumerId;
		evt.processInstanceId = procInstId;
		return evt;
	}

	/**
	 * Records a new event for the enactment; it goes out with getEnactmentsToPost.
	 */
	private void post(final String eventType, final DbObjectTypeEnum consumerType, final long consumerId, final String responsible,
			final int eventCode) throws ServerOperationFailed {
		// The event is stored first and queued only when the write succeeded, so the queue holds
		// no event missing from the history; events are queued in the order they are posted.
		TWFEvent evt = (TWFEvent) db("post", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				TWFEvent e = newEvent(dbs, id, eventType, consumerType, consumerId, responsible, eventCode);
				dbs.createHistory(e.getDBObj());
				return e;
			}
		});
		enactments.addElement(evt);
	}

	private WorkItemStruct workItem(final long workItemId) throws ServerOperationFailed {
		WorkItemStruct wi = (WorkItemStruct) db("workItem", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				return dbs.getWorkItemWIId(workItemId);
			}
		});
		// A work item of another instance is refused just like a missing one, so every work-item
		// action of this bean stays within this instance.
		if (wi == null || wi.processInstanceId != id)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "work item " + workItemId);
		return wi;
	}

	private void workItemEvent(String action, long workItemId, String clientContext) throws ServerOperationFailed {
		WorkItemStruct wi = workItem(workItemId);
		// The event type joins the action and the work item id, e.g. ACCEPT_EVENT_TYPE + ":42" for
		// work item 42, and its consumer is the work item's node.
		post(action + ":" + workItemId, WFElement.METATYPE_ACTIVITY, wi.activityInstanceId, userOf(clientContext), WFElement.DEFAULT_EVENT_CODE);
	}

	private ActivityInstanceStruct activity(long activityInstanceId) throws ServerOperationFailed {
		ActivityInstanceStruct ai = getActivityInstance(activityInstanceId);
		// Unlike getActivityInstance, an unknown id is an error rather than null.
		if (ai == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity " + activityInstanceId);
		return ai;
	}

	// ------------------------------------------------------------------ TWFElement

	public long getTWFElementId() {
		return id;
	}

	// ------------------------------------------------------------------ life cycle of the process

	public void start() throws ServerOperationFailed {
		start(null);
	}

	public void start(String user) throws ServerOperationFailed {
		// Only a not-started instance can be started. The state itself is not changed here; it
		// stays not-started until setProcessState is called, so this call only records the start
		// event.
		if (pis.state != ProcessInstanceStatesEnum._PisNotStarted)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "process instance " + id + " is already started");
		// Without a user the start is recorded under the process's own responsible name.
		post(WFElement.PROCESS_START_EVENT_TYPE, WFElement.METATYPE_PROCESS, id, user == null ? WFElement.PROCESS_EVENT_RESPONSIBLE : userOf(user),
				HistoryEventCodeEnum._Start);
	}

	public void suspend(String user) throws ServerOperationFailed {
		// suspend, resume and abort(user) only post their events; none of them checks the current
		// state.
		post(WFElement.PROCESS_SUSPEND_EVENT_TYPE, WFElement.METATYPE_PROCESS, id, userOf(user), WFElement.DEFAULT_EVENT_CODE);
	}

	public void resume(String user) throws ServerOperationFailed {
		post(WFElement.PROCESS_RESUME_EVENT_TYPE, WFElement.METATYPE_PROCESS, id, userOf(user), WFElement.DEFAULT_EVENT_CODE);
	}

	public void abort(String user) throws ServerOperationFailed {
		post(WFElement.PROCESS_ABORT_EVENT_TYPE, WFElement.METATYPE_PROCESS, id, userOf(user), WFElement.DEFAULT_EVENT_CODE);
	}

	/**
	 * Aborts by the server; the abort event is handed back in the set rather than kept to post.
	 */
	public EventSet abort() throws ServerOperationFailed {
		// The returned set takes every event still queued on this bean, not just the abort, and
		// the queue is left empty.
		post(WFElement.PROCESS_ABORT_EVENT_TYPE, WFElement.METATYPE_PROCESS, id, WFElement.PROCESS_EVENT_RESPONSIBLE, WFElement.DEFAULT_EVENT_CODE);
		EventSet es = new EventSet();
		Vector v = getEnactmentsToPost();
		for (int i = 0; i < v.size(); i++)
			es.addEnactmentEvent((TWFEvent) v.elementAt(i));
		return es;
	}

	public long getState() throws ServerOperationFailed {
		return pis.state;
	}

	/**
	 * When the instance ends (closed, aborted or in error) its closed time is recorded, before the
	 * state, so that a client reading the ended state reads the closed time too.
	 */
	public void setProcessState(final int state) throws ServerOperationFailed {
		// The closed time is written only once: an instance aborted at time T and later set to
		// error keeps T, because closedTime is then above 0. Closed time and state are written
		// through separate db calls.
		if ((state == ProcessInstanceStatesEnum._PisClosed || state == ProcessInstanceStatesEnum._PisAborted
				|| state == ProcessInstanceStatesEnum._PisError) && pis.closedTime <= 0)
			setClosedTime(System.currentTimeMillis());
		db("setProcessState", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				dbs.updatePFState(DbObjectTypeEnum.ProcessInstance, id, state);
				return null;
			}
		});
		// The cache follows only after the write succeeded.
		pis.state = state;
	}

	public void setClosedTime(final long closedTime) throws ServerOperationFailed {
		db("setClosedTime", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				dbs.updatePFClosedTime(DbObjectTypeEnum.ProcessInstance, id, closedTime);
				return null;
			}
		});
		pis.closedTime = closedTime;
	}

	public ProcessInstanceStruct getAllDetails(String user) throws ServerOperationFailed {
		// Answers the cached struct as of the last load and later setters, without reading the
		// database; the user is not checked.
		return pis;
	}

	public ProcessDefinitionStruct getProcessDefinitionDetails() throws ServerOperationFailed {
		return pds;
	}

	public ProcessDefinitionER getProcessDefinition(String user) throws ServerOperationFailed {
		return getProcessDefinition();
	}

	public ProcessDefinitionER getProcessDefinition() throws ServerOperationFailed {
		return LookupService.getProcessDefinition(pis.processDefinitionId);
	}

	public long getProcDefId() throws ServerOperationFailed {
		return pis.processDefinitionId;
	}

	public ProcessInstanceER getParentProcess(String user) throws ServerOperationFailed {
		// A negative parent id, as ejbCreate stores when no parent is given, means no parent and
		// answers null.
		return pis.parentId >= 0 ? LookupService.getProcessInstance(pis.parentId, user) : null;
	}

	public long getParentId() throws ServerOperationFailed {
		return pis.parentId;
	}

	public long getTypeId() {
		return pis.typeId;
	}

	public long getFlags() {
		return pis.flags;
	}

	public ElementIteratorSR getHistory(String user) throws ServerOperationFailed {
		// Rows of this instance only, ordered by ascending historyId.
		CriteriaStruct[] crit = {new CriteriaStruct("processInstanceId", "=", Long.toString(id))};
		// the order of the client's history fields 30..40, as the RMI server gives them
		String[] projection = {"historyId", "timestamp", "eventType", "responsible", "producerType", "producerId", "consumerType",
				"consumerId", "processInstanceId", "isHandled", "eventData"};
		OrderByStruct[] order = {new OrderByStruct("historyId", true)};
		return LookupService.getElementIterator("History", crit, projection, order, new TWFFilter());
	}

	public void getTimeHistory(String user) throws ServerOperationFailed {
		throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "getTimeHistory");
	}

	public HistoryStruct[] getOutStandingEvents(String user) throws ServerOperationFailed {
		return (HistoryStruct[]) db("getOutStandingEvents", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				// New, failed and suspended events count as outstanding; record-only and discarded
				// ones are left out.
				return dbs.getUnhandledProcessHistory(id, new int[] {EventHandledTypeEnum._New, EventHandledTypeEnum._Failed,
						EventHandledTypeEnum._Suspended});
			}
		});
	}

	// ------------------------------------------------------------------ work items

	public void acceptWorkItem(long workItemId, String clientContext) throws ServerOperationFailed {
		workItemEvent(WFElement.ACCEPT_EVENT_TYPE, workItemId, clientContext);
	}

	public void declineWorkItem(long workItemId, String clientContext) throws ServerOperationFailed {
		workItemEvent(WFElement.DECLINE_EVENT_TYPE, workItemId, clientContext);
	}

	public void markWorkItemRead(long workItemId, String clientContext) throws ServerOperationFailed {
		workItemEvent(WFElement.READ_EVENT_TYPE, workItemId, clientContext);
	}

	public void suspendWorkItem(long workItemId, String clientContext) throws ServerOperationFailed {
		workItemEvent(WFElement.SUSPEND_EVENT_TYPE, workItemId, clientContext);
	}

	public void resumeWorkItem(long workItemId, String clientContext) throws ServerOperationFailed {
		workItemEvent(WFElement.RESUME_EVENT_TYPE, workItemId, clientContext);
	}

	public void acceptWorkItemForConnector(long workItemId, WorkItemStruct workItemAtrInst, String objectStatus) throws ServerOperationFailed {
		// The objectStatus argument is passed on as the client context; the work item struct is
		// not read. The decline variant below does the same.
		acceptWorkItem(workItemId, objectStatus);
	}

	public void declineWorkItemForConnector(long workItemId, WorkItemStruct workItemAtrInst, String objectStatus) throws ServerOperationFailed {
		declineWorkItem(workItemId, objectStatus);
	}

	/**
	 * The choice on a work item: the arrow (instance) chosen leaves the work item's activity.
	 */
	public void makeChoice(long workItemId, long arrowInstanceId, String clientContext, long maxProcessWaitTime) throws ServerOperationFailed {
		// The arrow must leave the work item's own node; an arrow of another node, or an unknown
		// arrow id, is refused.
		WorkItemStruct wi = workItem(workItemId);
		ArrowInstanceStruct arw = getArrowInstance(arrowInstanceId);
		if (arw == null || arw.srcActivityInstanceId != wi.activityInstanceId)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal choice : " + arrowInstanceId);
		// The event type is the arrow label joined with the work item id, e.g. an arrow labelled
		// Approve chosen on work item 42 gives Approve:42.
		post(arw.label + ":" + workItemId, WFElement.METATYPE_ACTIVITY, wi.activityInstanceId, userOf(clientContext),
				HistoryEventCodeEnum._MakeChoice);
	}

	public void connectormakeChoice(long workItemId, long arrowInstanceId, long maxProcessWaitTime, String ntcred) throws ServerOperationFailed {
		// The credential argument serves as the client context.
		makeChoice(workItemId, arrowInstanceId, ntcred, maxProcessWaitTime);
	}

	/**
	 * The choice named by its label on the activity, made by the server; a voting activity takes
	 * it as "label:-1", a choice of no voter ("(none)": decided by the votes cast).
	 */
	public void postMakeChoiceEvt(long activityId, String choice) throws ServerOperationFailed {
		// An unknown activity id counts as not voting, so choice Yes posts Yes for a plain node
		// and Yes:-1 for a voting one.
		ActivityInstanceStruct ai = getActivityInstance(activityId);
		boolean voting = ai != null && ai.typeId == com.belnonex.iflow.server.dataobjects.ActivityTypeEnum._VotingActivityNode;
		post(voting ? choice + ":-1" : choice, WFElement.METATYPE_ACTIVITY, activityId, WFElement.PROCESS_EVENT_RESPONSIBLE, HistoryEventCodeEnum._MakeChoice);
	}

	/**
	 * Replaces the work items of the activity by one for each member.
	 */
	public void reassign(long activityInstanceId, String[] members, String clientContext) throws ServerOperationFailed {
		// Members are joined with commas after the reassign event type, e.g. u1 and u2 give
		// REASSIGN_EVENT_TYPE + ":u1,u2"; null or no members leave nothing after the colon. Only
		// the event is posted; no work item is changed here.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; members != null && i < members.length; i++)
			sb.append(i == 0 ? "" : ",").append(members[i]);
		post(WFElement.REASSIGN_EVENT_TYPE + ":" + sb, WFElement.METATYPE_ACTIVITY, activityInstanceId, userOf(clientContext), WFElement.DEFAULT_EVENT_CODE);
	}

	/**
	 * Hands the work of the current actor on the activity to the next actor.
	 */
	public void reassign(String clientContext, long activityInstanceId, String nextActor, String currentActor, boolean sendNotification)
			throws ServerOperationFailed {
		// The current actor is removed by a case-insensitive match, while a null current actor
		// removes nobody; the next actor is added unless already listed, a check that is
		// case-sensitive. Assignees u1, u2 with current U1 and next u3 give u2, u3.
		String[] assignees = getActivityAssignees(activityInstanceId);
		Vector v = new Vector();
		for (int i = 0; i < assignees.length; i++)
			if (currentActor == null || !assignees[i].equalsIgnoreCase(currentActor))
				v.addElement(assignees[i]);
		if (!v.contains(nextActor))
			v.addElement(nextActor);
		String[] members = new String[v.size()];
		v.copyInto(members);
		reassign(activityInstanceId, members, clientContext);
	}

	public void setWorkItemPriority(final long workItemId, final int priority, String user) throws ServerOperationFailed {
		// The work item is read and checked to belong to this instance first; then its whole row
		// is written with the new priority.
		final WorkItemStruct wi = workItem(workItemId);
		db("setWorkItemPriority", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				wi.priority = priority;
				dbs.updateWorkItem(wi);
				return null;
			}
		});
	}

	/**
	 * The time spent on the activity is kept in the history as a record-only event.
	 */
	public void recordWorkTime(final long activityId, final String user, final long timeTaken) throws ServerOperationFailed {
		db("recordWorkTime", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				// The time is carried in the event type itself, e.g. 90000 ms gives
				// __WorkTime:90000; the user goes through userOf, and the node is both producer
				// and consumer.
				TWFEvent evt = newEvent(dbs, id, "__WorkTime:" + timeTaken, WFElement.METATYPE_ACTIVITY, activityId, userOf(user), WFElement.DEFAULT_EVENT_CODE);
				evt.producerType = WFElement.METATYPE_ACTIVITY;
				evt.producerId = activityId;
				// Record-only keeps the entry out of getOutStandingEvents.
				evt.isHandled = EventHandledTypeEnum._RecordOnly;
				dbs.createHistory(evt.getDBObj());
				return null;
			}
		});
	}

	/**
	 * Deletes the work items of every node of the instance.
	 */
	public void deleteProcessWorkItems() throws ServerOperationFailed {
		db("deleteProcessWorkItems", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				// All deletes run on one connection without a transaction, so a failure stops the
				// loop with the earlier work items already deleted.
				for (int i = 0; i < pis.activities.length; i++) {
					WorkItemStruct[] w = dbs.getActivityWorkItems(pis.activities[i].activityInstanceId);
					for (int k = 0; w != null && k < w.length; k++)
						dbs.deleteWorkItemWIId(w[k].workItemId);
				}
				return null;
			}
		});
	}

	/**
	 * The work-item refresh of the admin client, by the RMI server's rules: the work items of each
	 * active node whose role is the given one (null: every role) follow the role's present members
	 * (the process owners when it has none), handed over by a __Reassign event; a node whose role
	 * script or Java action picks the assignees is ignored when ignoreActivityWithRoleScript is set,
	 * and a group work item (SupportGroupWorkItem) stays with its group. Answers the process as the
	 * XML the client reads: &lt;Process id name&gt; with an &lt;Activity id name role status&gt;
	 * for each such node, status refreshed, unchanged or ignored.
	 */
	public String refreshWIforProcess(String role, boolean ignoreActivityWithRoleScript, String clientContext) throws ServerOperationFailed {
		try {
			// Only checked nodes get an Activity element: inactive nodes, nodes whose definition
			// or role is missing, and nodes of another role are left out of the answer.
			org.w3c.dom.Document doc = com.belnonex.iflow.common.DOMUtils.createDocument("Process");
			org.w3c.dom.Element root = doc.getDocumentElement();
			root.setAttribute("id", Long.toString(id));
			root.setAttribute("name", pis.label == null ? "" : pis.label);
			for (int i = 0; i < pis.activities.length; i++) {
				final ActivityInstanceStruct ai = pis.activities[i];
				ActivityDefinitionStruct ad = activityDefinition(ai.activityDefinitionId);
				// The role match ignores case and the blanks around the node's role.
				if (ai.state != ActivityInstanceStatesEnum._AisActive || ad == null || !filled(ad.role)
						|| role != null && !role.equalsIgnoreCase(ad.role.trim()))
					continue;
				String status = "unchanged";
				if (ignoreActivityWithRoleScript && (filled(ad.roleScript) || filled(ad.roleJavaActionSet)))
					status = "ignored";
				else {
					// Work items are read afresh from the database rather than from the cache.
					WorkItemStruct[] wis = (WorkItemStruct[]) db("refreshWIforProcess", new Work() {
						public Object run(DbServiceImpl dbs) throws Exception {
							return dbs.getActivityWorkItems(ai.activityInstanceId);
						}
					});
					String[] members = getMembers(ad.role.trim());
					if (members.length == 0)
						members = getOwners();
					Vector now = new Vector();
					for (int k = 0; wis != null && k < wis.length; k++)
						now.addElement(wis[k].responsible.toLowerCase());
					// The comparison ignores case and order: members u1, u2 against work items of
					// U2 and u1 count as the same and the node stays unchanged, while an extra or
					// a missing member causes a refresh. With no role members, no owners and no
					// work items both sides are empty and nothing is posted.
					boolean same = members.length == now.size();
					for (int k = 0; k < members.length; k++)
						same &= now.contains(members[k].toLowerCase());
					// A node with work items is refreshed only when its first work item is not a
					// group work item; a node without work items is refreshed whenever the lists
					// differ.
					if (!same && (now.size() == 0 || !SystemEnvironment.defaultGroupWiIdentifier.equals(wis[0].choice))) {
						// Only the reassign event is posted, so refreshed means the event was
						// queued.
						reassign(ai.activityInstanceId, members, clientContext);
						status = "refreshed";
					}
				}
				org.w3c.dom.Element e = com.belnonex.iflow.common.DOMUtils.createChildElement(doc, root, "Activity");
				e.setAttribute("id", Long.toString(ai.activityInstanceId));
				e.setAttribute("name", ai.activityLabel);
				e.setAttribute("role", ad.role.trim());
				e.setAttribute("status", status);
			}
			return com.belnonex.iflow.common.DOMUtils.convertDomToString(doc);
		}
		catch (ServerOperationFailed sof) {
			throw sof;
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
	}

	// ------------------------------------------------------------------ nodes and arrows

	public ActivityInstanceStruct getActivityInstance(long activityInstanceId) throws ServerOperationFailed {
		// Searches the cached nodes; null when the id is not a node of this instance.
		for (int i = 0; i < pis.activities.length; i++)
			if (pis.activities[i].activityInstanceId == activityInstanceId)
				return pis.activities[i];
		return null;
	}

	public ActivityInstanceStruct getActivity(long activityInstanceId, String userId) throws ServerOperationFailed {
		return activity(activityInstanceId);
	}

	public ActivityInstanceStruct[] getActivities() throws ServerOperationFailed {
		return pis.activities;
	}

	public ArrowInstanceStruct getArrowInstance(long arrowInstanceId) throws ServerOperationFailed {
		for (int i = 0; i < pis.arrows.length; i++)
			if (pis.arrows[i].arrowInstanceId == arrowInstanceId)
				return pis.arrows[i];
		return null;
	}

	public ArrowInstanceStruct getArrow(long arrowInstanceId, String userId) throws ServerOperationFailed {
		ArrowInstanceStruct arw = getArrowInstance(arrowInstanceId);
		if (arw == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "arrow " + arrowInstanceId);
		return arw;
	}

	/**
	 * The id of the instance of the arrow definition (the branch ConditionSplit takes); -1 when
	 * there is none.
	 */
	public long getArrowInstanceId(long arrowDefinitionId) throws ServerOperationFailed {
		// The first arrow of that definition wins.
		for (int i = 0; i < pis.arrows.length; i++)
			if (pis.arrows[i].arrowDefinitionId == arrowDefinitionId)
				return pis.arrows[i].arrowInstanceId;
		return -1;
	}

	/**
	 * The outgoing arrows of the activity instance.
	 */
	public ArrowInstanceStruct[] getObligations(long activityInstanceId) throws ServerOperationFailed {
		return arrowsOf(activityInstanceId, true);
	}

	/**
	 * The incoming arrows of the activity instance.
	 */
	public ArrowInstanceStruct[] getExpectations(long activityInstanceId) throws ServerOperationFailed {
		return arrowsOf(activityInstanceId, false);
	}

	public ArrowInstanceStruct[] getChoiceArrowInstances(long activityInstanceId, String user) throws ServerOperationFailed {
		return getObligations(activityInstanceId);
	}

	private ArrowInstanceStruct[] arrowsOf(long activityInstanceId, boolean outgoing) {
		// Outgoing matches the source end and incoming the target end; arrows keep their cached
		// order, and an unknown node gives an empty array.
		Vector v = new Vector();
		for (int i = 0; i < pis.arrows.length; i++)
			if ((outgoing ? pis.arrows[i].srcActivityInstanceId : pis.arrows[i].targetActivityInstanceId) == activityInstanceId)
				v.addElement(pis.arrows[i]);
		ArrowInstanceStruct[] r = new ArrowInstanceStruct[v.size()];
		v.copyInto(r);
		return r;
	}

	public long[] getActiveActivities() throws ServerOperationFailed {
		// Nodes waiting on a sub process count as active too.
		Vector v = new Vector();
		for (int i = 0; i < pis.activities.length; i++)
			if (pis.activities[i].state == ActivityInstanceStatesEnum._AisActive
					|| pis.activities[i].state == ActivityInstanceStatesEnum._WaitingOnSubProcess)
				v.addElement(Long.valueOf(pis.activities[i].activityInstanceId));
		long[] r = new long[v.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = ((Long) v.elementAt(i)).longValue();
		return r;
	}

	public String getActivityName(long activityInstanceId) throws ServerOperationFailed {
		return activity(activityInstanceId).activityLabel;
	}

	public void setActivityState(final long activityInstanceId, final int state) throws ServerOperationFailed {
		// An unknown node fails before anything is written, and the cached state follows only
		// after the write; the other node setters below keep the same order.
		ActivityInstanceStruct ai = activity(activityInstanceId);
		db("setActivityState", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, activityInstanceId, state);
				return null;
			}
		});
		ai.state = state;
	}

	public int getActivityState(long activityInstanceId) throws ServerOperationFailed {
		return activity(activityInstanceId).state;
	}

	public void setArrowState(long arrowInstanceId, int state) throws ServerOperationFailed {
		final ArrowInstanceStruct arw = getArrow(arrowInstanceId, null);
		// The cached arrow takes the new state first, and its whole row is then written from that
		// struct.
		arw.state = state;
		db("setArrowState", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				dbs.updateArrowInstance(arw);
				return null;
			}
		});
	}

	public int getArrowState(long arrowInstanceId) throws ServerOperationFailed {
		return getArrow(arrowInstanceId, null).state;
	}

	public void setActivityDueDateExp(final long activityInstanceId, final long dueDate) throws ServerOperationFailed {
		ActivityInstanceStruct ai = activity(activityInstanceId);
		db("setActivityDueDateExp", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				// Written through the generic date-field update under the column name
				// dueDateExpirationTime.
				dbs.updateDateField(DbObjectTypeEnum.ActivityInstance, "dueDateExpirationTime", activityInstanceId, null, dueDate);
				return null;
			}
		});
		ai.dueDateExpirationTime = dueDate;
	}

	public void setActivitySubProcId(final long activityInstanceId, final long procId) throws ServerOperationFailed {
		ActivityInstanceStruct ai = activity(activityInstanceId);
		db("setActivitySubProcId", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				dbs.updatePFSubProcId(DbObjectTypeEnum.ActivityInstance, activityInstanceId, procId);
				return null;
			}
		});
		ai.subProcessInstanceId = procId;
	}

	public void setActivitySubProcURI(final long activityInstanceId, final String procURI) throws ServerOperationFailed {
		ActivityInstanceStruct ai = activity(activityInstanceId);
		db("setActivitySubProcURI", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				dbs.updatePFSubProcURI(DbObjectTypeEnum.ActivityInstance, activityInstanceId, procURI);
				return null;
			}
		});
		ai.subProcessInstanceURI = procURI;
	}

	public void setActivityPrivateData(final long activityInstanceId, final byte[] privateData) throws ServerOperationFailed {
		ActivityInstanceStruct ai = activity(activityInstanceId);
		db("setActivityPrivateData", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				dbs.updateBAFPrivateData(DbObjectTypeEnum.ActivityInstance, activityInstanceId, privateData);
				return null;
			}
		});
		ai.privateData = privateData;
	}

	/**
	 * What the engine keeps of a node (its assignees, the data mapping of its sub process), held
	 * in the node's private data.
	 */
	public ActivityInfo getActivityInfo(long activityInstanceId) throws ServerOperationFailed {
		ActivityInstanceStruct ai = activity(activityInstanceId);
		// The private data is a Java-serialized ActivityInfo; no bytes mean nothing was saved yet
		// and give a fresh one.
		if (ai.privateData == null || ai.privateData.length == 0)
			return new ActivityInfo();
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(ai.privateData));
			Object o = in.readObject();
			return o instanceof ActivityInfo ? (ActivityInfo) o : new ActivityInfo();
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "getActivityInfo(" + activityInstanceId + "): " + e);
			return new ActivityInfo();
		}
	}

	public void setActivityInfo(long activityInstanceId, ActivityInfo info) throws ServerOperationFailed {
		// Closing the stream flushes it before the bytes are taken; the bytes replace the node's
		// whole private data.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(info);
			out.close();
			setActivityPrivateData(activityInstanceId, bos.toByteArray());
		}
		catch (java.io.IOException e) {
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
		}
	}

	public String[] getActivityAssignees(long activityInstanceId) throws ServerOperationFailed {
		return getActivityInfo(activityInstanceId).assignees;
	}

	public void setActivityAssignees(long activityInstanceId, String[] assignees) throws ServerOperationFailed {
		// The info is read, changed and written back, so the data mapping kept in it survives;
		// null assignees are stored as an empty list.
		ActivityInfo info = getActivityInfo(activityInstanceId);
		info.assignees = assignees == null ? new String[0] : assignees;
		setActivityInfo(activityInstanceId, info);
	}

	/**
	 * Keeps only the current assignees that are also in the given list.
	 */
	public void setActivityInterSctionAssignees(long activityInstanceId, String[] assignees) throws ServerOperationFailed {
		// A current assignee is kept, in its own spelling and once, when any given name matches it
		// ignoring case: current u1, u2, u3 with given U2 and u4 leave u2. A null list leaves no
		// assignees.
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

	/**
	 * Records the user as the actor of the activity (the one who made its choice), as a
	 * record-only history entry.
	 */
	public void setActivityActor(final String user, final long activityInstanceId) throws ServerOperationFailed {
		db("setActivityActor", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				// The user is stored as given, without going through userOf.
				TWFEvent evt = newEvent(dbs, id, ACTOR_EVENT_TYPE, WFElement.METATYPE_ACTIVITY, activityInstanceId, user, WFElement.DEFAULT_EVENT_CODE);
				evt.producerType = WFElement.METATYPE_ACTIVITY;
				evt.producerId = activityInstanceId;
				evt.isHandled = EventHandledTypeEnum._RecordOnly;
				dbs.createHistory(evt.getDBObj());
				return null;
			}
		});
	}

	/**
	 * The last actor recorded for the activity, or null.
	 */
	public String getActivityActor(final long activityInstanceId) throws ServerOperationFailed {
		return (String) db("getActivityActor", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				// The whole history of the instance is scanned and the last matching record in the
				// order returned wins, so a later actor replaces an earlier one.
				HistoryStruct[] hs = dbs.getProcessHistory(id);
				String actor = null;
				for (int i = 0; hs != null && i < hs.length; i++)
					if (hs[i].consumerId == activityInstanceId && ACTOR_EVENT_TYPE.equals(hs[i].eventType))
						actor = hs[i].responsible;
				return actor;
			}
		});
	}

	public void activateActivityInstance(long activityInstanceId, String userId) throws ServerOperationFailed {
		// Checks only that the node exists; its state is not changed here.
		activity(activityInstanceId);
		post(WFElement.ACTIVATE_EVENT_FROM_EDIT, WFElement.METATYPE_ACTIVITY, activityInstanceId, userOf(userId), WFElement.DEFAULT_EVENT_CODE);
	}

	public void deactivateActivityInstance(long activityInstanceId, String userId) throws ServerOperationFailed {
		activity(activityInstanceId);
		post(WFElement.DEACTIVATE_EVENT_FROM_EDIT, WFElement.METATYPE_ACTIVITY, activityInstanceId, userOf(userId), WFElement.DEFAULT_EVENT_CODE);
	}

	/**
	 * Activates (or deactivates) nodes of a running instance by hand.
	 */
	public void activateDeactivateNode(ActDeactStateStruct actDeactNodes, String sUser) throws ServerOperationFailed {
		// An explicit event type wins; otherwise an active target state means activate and any
		// other state deactivate. The node id is not checked against this instance.
		String type = actDeactNodes.eventType;
		if (type == null || type.length() == 0)
			type = actDeactNodes.state == ActivityInstanceStatesEnum._AisActive ? WFElement.ACTIVATE_EVENT_FROM_EDIT
					: WFElement.DEACTIVATE_EVENT_FROM_EDIT;
		post(type, WFElement.METATYPE_ACTIVITY, actDeactNodes.actInstId, userOf(sUser), WFElement.DEFAULT_EVENT_CODE);
	}

	public void resetActivityInstance(long activityInstanceId, String userId) throws ServerOperationFailed {
		throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "resetActivityInstance");
	}

	public void escalateActivity(long iParentActId, String iChildActName) throws ServerOperationFailed {
		throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "escalateActivity");
	}

	public byte[] getFormsForActivityInstance(long aiid, String userId) throws ServerOperationFailed {
		// The form comes from the node's definition; null when the plan lacks it, while an unknown
		// node fails.
		ActivityDefinitionStruct ad = activityDefinition(activity(aiid).activityDefinitionId);
		return ad == null ? null : ad.formPath;
	}

	// ------------------------------------------------------------------ timers

	public TimerStatusAtt[] getActivityTimers(long activityInstanceId, String user) throws ServerOperationFailed {
		return timersOf(activityInstanceId);
	}

	public TimerStatusAtt[] getProcessTimers(String user) throws ServerOperationFailed {
		return timersOf(id);
	}

	private TimerStatusAtt[] timersOf(final long producerId) throws ServerOperationFailed {
		// The same lookup serves the process, keyed by its own id, and a node, keyed by the node
		// id. Only timers still new, that is pending, are listed.
		return (TimerStatusAtt[]) db("timers", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				TimerInstanceStruct[] tis = dbs.getTimerInstanceForActInst(producerId);
				Vector v = new Vector();
				for (int i = 0; tis != null && i < tis.length; i++) {
					if (tis[i].isHandled != EventHandledTypeEnum._New)
						continue;
					TimerStatusAtt t = new TimerStatusAtt();
					t.timerDefId = tis[i].timerDefinitionId;
					t.timerInstanceId = tis[i].timerInstanceId;
					t.timerExpirationTime = tis[i].realTimeInMillis;
					// the timer table shows the name and description of the timer's definition
					if (tis[i].timerTypeId == TimerTypeEnum._ProcessTimer) {
						// A timer whose definition is not found keeps a null name and description.
						ProcessTimerDefinitionStruct d = dbs.getProcessTimerDefinition(tis[i].timerDefinitionId);
						t.timerName = d == null ? null : d.label;
						t.timerDescription = d == null ? null : d.description;
					}
					else {
						ActivityTimerDefinitionStruct d = dbs.getActivityTimerDefinition(tis[i].timerDefinitionId);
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

	/**
	 * The pending timers of the process; null: they are discarded.
	 */
	public void setProcessTimers(TimerInstanceStruct[] timers) throws ServerOperationFailed {
		// A null array marks the pending timers discarded in the database; a given array only
		// replaces the cached list and is not written here.
		if (timers == null)
			discardTimers(id);
		pis.timers = timers == null ? new TimerInstanceStruct[0] : timers;
	}

	/**
	 * The pending timers of the node; null: they are discarded.
	 */
	public void setActivityTimers(long activityInstanceId, TimerInstanceStruct[] timers) throws ServerOperationFailed {
		// The node must exist; otherwise the same rules as for the process timers apply.
		ActivityInstanceStruct ai = activity(activityInstanceId);
		if (timers == null)
			discardTimers(activityInstanceId);
		ai.timers = timers == null ? new TimerInstanceStruct[0] : timers;
	}

	private void discardTimers(final long producerId) throws ServerOperationFailed {
		db("discardTimers", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				// Only new timers are marked discarded; the others are left as they are. Each
				// update is its own write, without a transaction.
				TimerInstanceStruct[] tis = dbs.getTimerInstanceForActInst(producerId);
				for (int i = 0; tis != null && i < tis.length; i++) {
					if (tis[i].isHandled != EventHandledTypeEnum._New)
						continue;
					tis[i].isHandled = EventHandledTypeEnum._Discarded;
					dbs.updateTimerInstance(tis[i]);
				}
				return null;
			}
		});
	}

	// ------------------------------------------------------------------ owners and members

	/**
	 * The members of the role (a directory group).
	 */
	public String[] getMembers(String role) throws ServerOperationFailed {
		// A blank role answers no members without asking the directory; the instance id is passed
		// along with the role.
		if (role == null || role.trim().length() == 0)
			return new String[0];
		try {
			String[] m = LookupService.getDirectoryService().getUserList(role, id);
			return m == null ? new String[0] : m;
		}
		catch (ServerOperationFailed sof) {
			throw sof;
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.NO_ACTIVITY_ROLE_NAME_FOUND, e, role);
		}
	}

	public String[] getOwners() throws ServerOperationFailed {
		Vector v = new Vector();
		// Owners are stored as one string split at semicolons or commas; names are trimmed and
		// empty or repeated ones dropped, case-sensitively, so " u1;u2,u1 " gives u1, u2.
		StringTokenizer st = new StringTokenizer(pis.owners == null ? "" : pis.owners, ";,");
		while (st.hasMoreTokens()) {
			String o = st.nextToken().trim();
			if (o.length() > 0 && !v.contains(o))
				v.addElement(o);
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	public String getCommaSeparatedOwners() throws ServerOperationFailed {
		// Only semicolons are changed; blanks between the names stay.
		return pis.owners == null ? "" : pis.owners.replace(';', ',');
	}

	public void setOwners(String[] owners) throws ServerOperationFailed {
		setProcessOwners(owners);
	}

	public void setProcessOwners(final String[] owners) throws ServerOperationFailed {
		// Owners are joined with semicolons, e.g. u1 and u2 give u1;u2; null gives the empty
		// string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; owners != null && i < owners.length; i++)
			sb.append(i == 0 ? "" : ";").append(owners[i]);
		final String s = sb.toString();
		db("setProcessOwners", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				// The owner rows and the owners column are replaced on one connection but with no
				// transaction begun; the cache follows only when all three writes succeeded.
				dbs.deleteAllProcessOwners(id);
				dbs.addProcessOwners(id, owners == null ? new String[0] : owners);
				Hashtable ch = new Hashtable();
				ch.put("owners", s);
				dbs.updateProcessInstance(pis, DbObjectTypeEnum.ProcessInstance, ch);
				return null;
			}
		});
		pis.owners = s;
	}

	/**
	 * Whether the user of the context is the initiator or an owner of the instance, or has a work
	 * item in it.
	 */
	public boolean isOwnerOrAssignee(String userId) throws ServerOperationFailed {
		// A null context or an internal server context passes without further checks.
		if (userId == null || ActiveUsers.isServerInternalContext(userId))
			return true;
		final String user = userOf(userId);
		// Initiator and owners are matched ignoring case.
		if (user.equalsIgnoreCase(pis.initiator))
			return true;
		String[] owners = getOwners();
		for (int i = 0; i < owners.length; i++)
			if (user.equalsIgnoreCase(owners[i]))
				return true;
		// As a last resort the user counts when the database holds any work item state of that
		// user in this instance.
		Integer n = (Integer) db("isOwnerOrAssignee", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				return Integer.valueOf(dbs.getProcessWorkItemStates(id, user).length);
			}
		});
		return n.intValue() > 0;
	}

	// ------------------------------------------------------------------ process attributes

	public String getProcessName() {
		return pis.label;
	}

	public String getProcessTitle() {
		return pis.title;
	}

	public String getProcessDescription() {
		return pis.description;
	}

	public int getProcessPriority() {
		return pis.priority;
	}

	public long getProcessDefinitionId() {
		return pis.processDefinitionId;
	}

	public String getProcessInitiator() {
		return pis.initiator;
	}

	public String getInitiator() throws ServerOperationFailed {
		return pis.initiator;
	}

	public int getPriority() throws ServerOperationFailed {
		return pis.priority;
	}

	public String getLabel() throws ServerOperationFailed {
		return pis.label;
	}

	public String getTitle() throws ServerOperationFailed {
		return pis.title;
	}

	public String getDescription() throws ServerOperationFailed {
		return pis.description;
	}

	public void setProcessName(String processName) throws ServerOperationFailed {
		setColumn("label", processName);
	}

	public void setProcessTitle(String processTitle) throws ServerOperationFailed {
		setColumn("title", processTitle);
	}

	public void setProcessDescription(String processDescription) throws ServerOperationFailed {
		setColumn("description", processDescription);
	}

	public void setProcessPriority(int processPriority) throws ServerOperationFailed {
		setColumn("priority", Integer.valueOf(processPriority));
	}

	/**
	 * Sets the instance fields given (label, title, description, priority, parent URI).
	 */
	public void modifyProcessInstanceProperties(ProcessInstanceAVLElement[] piVariables, String userId) throws ServerOperationFailed {
		// Each field is written by its own call, so earlier fields stay written when a later one
		// fails; a priority that is not a number throws NumberFormatException after trimming. A
		// parent id and unknown fields are ignored here.
		for (int i = 0; piVariables != null && i < piVariables.length; i++) {
			String v = piVariables[i].ve.value;
			switch (piVariables[i].fieldId.value()) {
				case ProcessInstanceFieldsEnum._PifLabel:
					setProcessName(v);
					break;
				case ProcessInstanceFieldsEnum._PifTitle:
					setProcessTitle(v);
					break;
				case ProcessInstanceFieldsEnum._PifDescription:
					setProcessDescription(v);
					break;
				case ProcessInstanceFieldsEnum._PifPriority:
					setProcessPriority(Integer.parseInt(v.trim()));
					break;
				case ProcessInstanceFieldsEnum._PifParentProcessURI:
					setColumn("parentProcessURI", v);
					break;
				default:
					break;
			}
		}
	}

	private static void setFields(ProcessInstanceStruct pi, ProcessInstanceAVLElement[] fields) {
		// Only the struct in memory is set, before the instance is stored; unlike
		// modifyProcessInstanceProperties it also takes the parent id, parsed as a long after
		// trimming.
		for (int i = 0; fields != null && i < fields.length; i++) {
			String v = fields[i].ve.value;
			switch (fields[i].fieldId.value()) {
				case ProcessInstanceFieldsEnum._ParentId:
					pi.parentId = Long.parseLong(v.trim());
					break;
				case ProcessInstanceFieldsEnum._PifLabel:
					pi.label = v;
					break;
				case ProcessInstanceFieldsEnum._PifTitle:
					pi.title = v;
					break;
				case ProcessInstanceFieldsEnum._PifDescription:
					pi.description = v;
					break;
				case ProcessInstanceFieldsEnum._PifPriority:
					pi.priority = Integer.parseInt(v.trim());
					break;
				case ProcessInstanceFieldsEnum._PifParentProcessURI:
					pi.parentProcessURI = v;
					break;
				default:
					break;
			}
		}
	}

	private void setColumn(final String column, final Object value) throws ServerOperationFailed {
		// The column is written by name through the change table; the value must already have the
		// column's type, an Integer for priority.
		db("setColumn", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				Hashtable ch = new Hashtable();
				ch.put(column, value);
				dbs.updateProcessInstance(pis, DbObjectTypeEnum.ProcessInstance, ch);
				return null;
			}
		});
		// Only these columns are mirrored in the cache; any other column changes the database
		// alone.
		if ("label".equals(column))
			pis.label = (String) value;
		if ("title".equals(column))
			pis.title = (String) value;
		if ("description".equals(column))
			pis.description = (String) value;
		if ("priority".equals(column))
			pis.priority = ((Integer) value).intValue();
		if ("parentProcessURI".equals(column))
			pis.parentProcessURI = (String) value;
	}

	// ------------------------------------------------------------------ data set

	private NameValueSet getDataSet() throws ServerOperationFailed {
		// Decoded once and kept until load, create, passivation or setDataSetValue resets it; no
		// stored value gives an empty set.
		if (dataSet == null) {
			try {
				dataSet = pis.dataSet == null || pis.dataSet.value == null || pis.dataSet.value.length == 0 ? new NameValueSet()
						: NameValueSet.convertNameValueSetFromByteArray(pis.dataSet.value);
			}
			catch (Exception e) {
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
			}
		}
		return dataSet;
	}

	private void saveDataSet() throws ServerOperationFailed {
		try {
			// The cached set is encoded and goes through setDataSetValue, which decodes it again
			// to refresh the custom fields and the cache.
			setDataSetValue(NameValueSet.convertNameValueSetToByteArray(getDataSet()));
		}
		catch (ServerOperationFailed sof) {
			throw sof;
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
		}
	}

	/**
	 * Stores the data set (the byte form of its NameValueSet) and its values as the instance's UDAs, in one
	 * transaction: a value its data item's type refuses leaves both as they were.
	 */
	public void setDataSetValue(final byte[] value) throws ServerOperationFailed {
		final NameValueSet nvs;
		// The bytes are decoded before anything is written, so malformed data fails with nothing
		// changed.
		try {
			nvs = value == null || value.length == 0 ? new NameValueSet() : NameValueSet.convertNameValueSetFromByteArray(value);
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
		}
		db("setDataSetValue", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				dbs.beginTransaction();
				try {
					dbs.updateBAFDataSetValue(DbObjectTypeEnum.ProcessInstance, id, value);
					dbs.updateUdaValues(id, nvs.getAll());
					dbs.commitTransaction();
				}
				finally {
					dbs.rollbackTransaction();	// none left after the commit
				}
				return null;
			}
		});
		// The cache follows only after the commit.
		if (pis.dataSet == null)
			pis.dataSet = new DataSetInstanceStruct();
		pis.dataSet.instanceId = id;
		pis.dataSet.value = value;
		pis.customFields = nvs.getAll();
		dataSet = nvs;
	}

	public byte[] getDataSetValue() throws ServerOperationFailed {
		return pis.dataSet == null ? null : pis.dataSet.value;
	}

	public String getOneProcessDataSetElement(String name) throws ServerOperationFailed {
		// Null when the name is not in the data set.
		NameValueStruct nv = getDataSet().get(name);
		return nv == null ? null : nv.ve.value;
	}

	public void setOneProcessDataSetElement(String name, String value, String user) throws ServerOperationFailed {
		setOneProcessDataSetElement(name, value);
	}

	public void setOneProcessDataSetElement(String name, String value) throws ServerOperationFailed {
		// Changes the cached set, then stores the whole set.
		getDataSet().modify(name, value);
		saveDataSet();
	}

	public void setScriptProcessDataSetElement(String name, String value) throws ServerOperationFailed {
		// The element must exist; its stored type is passed along with the new value.
		NameValueStruct nve = getDataSet().get(name);
		if (nve == null)
			throw new ServerOperationFailed(ErrorMessage.NAME_VALUE_SET_INFO_MISSING, name);
		getDataSet().modify(name, value, nve.ve.type);
		saveDataSet();
	}

	public void setProcessDataSetElements(NameValueStruct[] elements, String user) throws ServerOperationFailed {
		// Only names and values are taken from the elements; all are changed in the cached set and
		// stored with one write.
		for (int i = 0; elements != null && i < elements.length; i++)
			getDataSet().modify(elements[i].name, elements[i].ve.value);
		saveDataSet();
	}

	public NameValueStruct[] getProcessDataSetElements(String[] elementNames, String user) throws ServerOperationFailed {
		return getProcessDataSetElements(elementNames);
	}

	public NameValueStruct[] getProcessDataSetElements(String[] elementNames) throws ServerOperationFailed {
		// Null names answer every element; one unknown name fails the whole request.
		if (elementNames == null)
			return getDataSet().getAll();
		NameValueStruct[] r = new NameValueStruct[elementNames.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = getDataSet().get(elementNames[i]);
			if (r[i] == null)
				throw new ServerOperationFailed(ErrorMessage.NAME_VALUE_SET_INFO_MISSING, elementNames[i]);
		}
		return r;
	}

	public AVLElement[] getAllProcessDataSetElements(String user) throws ServerOperationFailed {
		// Each result shares the value element of the cached set.
		NameValueStruct[] all = getDataSet().getAll();
		AVLElement[] r = new AVLElement[all.length];
		for (int i = 0; i < all.length; i++) {
			r[i] = new AVLElement();
			r[i].name = all[i].name;
			r[i].ve = all[i].ve;
		}
		return r;
	}

	/**
	 * The values of the data mapping: with direction true each source element's value under its
	 * target name, otherwise each target element's value under its source name.
	 */
	public NameValueStruct[] resolveDataMapping(DataMapping dm, DataSetDefinitionStruct srcDataDef, NameValueStruct[] srcData,
			DataSetDefinitionStruct destDataDef, boolean direction) throws ServerOperationFailed {
		// For each mapping element the first source value with the matching name is copied under
		// the other name, with its type; an element with no such value is skipped. With direction
		// true, a mapping of amount to total and source data amount=5 give total=5.
		Vector elems = dm == null ? new Vector() : dm.getDataMappingElements();
		Vector r = new Vector();
		for (int i = 0; i < elems.size(); i++) {
			DataMappingElement e = (DataMappingElement) elems.elementAt(i);
			String from = direction ? e.sourceDataSetElementName : e.targetDataSetElementName;
			String to = direction ? e.targetDataSetElementName : e.sourceDataSetElementName;
			for (int k = 0; srcData != null && k < srcData.length; k++)
				if (srcData[k] != null && srcData[k].name.equals(from)) {
					r.addElement(new NameValueStruct(to, new ValueElement(srcData[k].ve.value, srcData[k].ve.type)));
					break;
				}
		}
		NameValueStruct[] a = new NameValueStruct[r.size()];
		r.copyInto(a);
		return a;
	}

	// ------------------------------------------------------------------ attachments

	public NameValueStruct[] getAttachments(String user) throws ServerOperationFailed {
		return attachments().attachments.getAll();
	}

	private ProcessInstancePD attachments() throws ServerOperationFailed {
		// Only the attachments part of the stored private data is taken; no stored data gives an
		// empty list.
		try {
			ProcessInstancePD pd = new ProcessInstancePD();
			if (pis.attachments != null && pis.attachments.length > 0)
				pd.attachments = ProcessInstancePD.convertProcessInstancePDFromByteArray(pis.attachments).attachments;
			return pd;
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
		}
	}

	public void addAttachment(String strUser, String strFileName, String strLabel) throws ServerOperationFailed {
		// The label is the entry's name and the file name its value; the whole list is then
		// written again.
		ProcessInstancePD pd = attachments();
		pd.attachments.add(strLabel, strFileName, 1, 0, "");
		storeAttachments(pd);
	}

	public void deleteAttachment(String strUser, String strFileName) throws ServerOperationFailed {
		// The given file name is handed to the list's delete, then the whole list is written
		// again.
		ProcessInstancePD pd = attachments();
		pd.attachments.delete(strFileName);
		storeAttachments(pd);
	}

	private void storeAttachments(ProcessInstancePD pd) throws ServerOperationFailed {
		final byte[] a;
		// Encoding happens before the write, so a failure there changes nothing; the cache follows
		// the write.
		try {
			a = ProcessInstancePD.convertProcessInstancePDToByteArray(pd);
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
		}
		db("storeAttachments", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				Hashtable ch = new Hashtable();
				ch.put("attachments", a);
				dbs.updateProcessInstance(pis, DbObjectTypeEnum.ProcessInstance, ch);
				return null;
			}
		});
		pis.attachments = a;
	}

	// ------------------------------------------------------------------ edit

	/** True while a session (the asking one too) holds the edit lock: the client checks its own edit mode with it. */
	public boolean isLockedForEdit(String user) throws ServerOperationFailed {
		return editLocks.get(Long.valueOf(id)) != null;
	}

	public int edit(String user, boolean forcedEdit) throws ServerOperationFailed {
		// The check and the take run under the table's monitor, so two sessions cannot both pass
		// the check. The holder may take the lock again, a forced edit takes it from another
		// holder, and a null user is stored as the empty string.
		synchronized (editLocks) {
			String holder = (String) editLocks.get(Long.valueOf(id));
			if (holder != null && !holder.equals(user) && !forcedEdit)
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_THE_SUBPROCESS, "locked for edit");
			editLocks.put(Long.valueOf(id), user == null ? "" : user);
		}
		// The editor is answered the instance's sequence id.
		return pis.sequenceId;
	}

	public int editForEnactment(String user) throws ServerOperationFailed {
		return edit(user, false);
	}

	public void connectorEnactmentEdit(String user, boolean forcedEdit) throws ServerOperationFailed {
		edit(user, forcedEdit);
	}

	public void cancel(String user, boolean newForcedValue) throws ServerOperationFailed {
		// Only the holder, or any caller with newForcedValue set, releases the lock; without a
		// lock nothing happens.
		synchronized (editLocks) {
			String holder = (String) editLocks.get(Long.valueOf(id));
			if (holder != null && (holder.equals(user) || newForcedValue))
				editLocks.remove(Long.valueOf(id));
		}
	}

	public void cancelEditForEnactment(String user) throws ServerOperationFailed {
		cancel(user, false);
	}

	/**
	 * Writes the edited instance: label, title, description, priority, observers and attachments, and
	 * the data set when it (or the structure) was changed. A changed structure is written first (commitStructure);
	 * the nodes the edit activated or deactivated are posted as activateDeactivateNode does. Every
	 * session drops its copy read before the commit.
	 */
	public ProcessInstanceStruct commit(ProcessEditStruct piEdit, String user) throws ServerOperationFailed {
		// An instance with no edit lock may be committed by any caller; only a lock held by
		// another session refuses the commit.
		String holder = (String) editLocks.get(Long.valueOf(id));
		if (holder != null && !holder.equals(user))
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_THE_SUBPROCESS, "locked for edit");
		if (piEdit == null || piEdit.procInstStruct == null)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "nothing to commit");
		if (piEdit.processStructureModified)
			commitStructure(piEdit);
		ProcessInstanceStruct n = piEdit.procInstStruct;
		// first: a value its data item refuses leaves the instance as it was
		if ((piEdit.dataSetModified || piEdit.processStructureModified) && n.dataSet != null && n.dataSet.value != null)
			setDataSetValue(n.dataSet.value);
		// Each field below is written by its own call after the structure and the data set; null
		// text is stored as the empty string.
		setProcessName(n.label == null ? "" : n.label);
		setProcessTitle(n.title == null ? "" : n.title);
		setProcessDescription(n.description == null ? "" : n.description);
		setProcessPriority(n.priority);
		setColumn("parentProcessURI", n.parentProcessURI == null ? "" : n.parentProcessURI);
		// Null attachments leave the stored ones unchanged; otherwise the given list replaces them
		// all.
		if (piEdit.attachments != null) {
			ProcessInstancePD pd = new ProcessInstancePD();
			pd.attachments.nameValues = piEdit.attachments;
			storeAttachments(pd);
		}
		if (!piEdit.processStructureModified) {
			// every session drops its copy read before (commitStructure has told them of a changed structure)
			sqNotifications.addElement(EventPoster.changed(id));
			load();
		}
		// Activation changes are posted after the instance was read again.
		for (int i = 0; piEdit.actDeactState != null && i < piEdit.actDeactState.length; i++)
			activateDeactivateNode(piEdit.actDeactState[i], user);
		// The committer's lock is released last; a failure above leaves it held.
		cancel(user, false);
		return pis;
	}

	/**
	 * Writes the changed structure of the edit in one transaction. The definition it runs on
	 * (procDefStruct) is stored where it is new and not stored yet (ProcDefModificationState 2:
	 * the instance's private plan of its first structural edit; a migration's target plan is
	 * stored already) or changed (1: the private plan again), and the instance points at it. The
	 * nodes and arrows of the edit are set against the stored ones: the ones it lacks are deleted
	 * (a node with its work items and timers), the new ones created, and the kept ones take their
	 * new definition, label and ends. The timers named deleted or of a definition the plan no
	 * longer has go, the others take their new definitions (timerIdMap). The outstanding events that
	 * the edit's copy of the history marks discarded (deleteOutStandingEvent) are discarded. Then every session is
	 * told to drop its copy read before (the instance's change count raised), and the instance
	 * and its definition are read again for the engine.
	 */
	private void commitStructure(ProcessEditStruct edit) throws ServerOperationFailed {
		ProcessInstanceStruct n = edit.procInstStruct;
		ProcessDefinitionStruct d = edit.procDefStruct;
		DbServiceImpl dbs = null;
		try {
			dbs = new DbServiceImpl("ProcessInstanceEB.commit");
			dbs.beginTransaction();
			// State 2 stores the plan only when it is not stored yet, state 1 updates it, and any
			// other state leaves the stored plan alone; in every case the instance is pointed at
			// the edit's definition id.
			if (d != null && edit.ProcDefModificationState == 2 && !dbs.isProcessDefinitionExists(d.processDefinitionId))
				dbs.createProcessDefinition(d);
			else if (d != null && edit.ProcDefModificationState == 1)
				dbs.updateProcessDefinition(d);
			// The stored instance is read inside the transaction and is the base the edit is
			// matched against.
			ProcessInstanceStruct old = dbs.getProcessInstance(id);
			Hashtable ch = new Hashtable();
			ch.put("processDefinitionId", Long.valueOf(n.processDefinitionId));
			dbs.updateProcessInstance(old, DbObjectTypeEnum.ProcessInstance, ch);
			// Nodes are matched by instance id: the edit's nodes go into the table, each stored
			// node takes its match out or is deleted, and whatever is left is new. Stored nodes 1
			// and 2 against edited nodes 2 and 3 delete 1, update 2 and create 3.
			Hashtable added = new Hashtable();
			for (int i = 0; i < n.activities.length; i++) {
				// an activity's label is its node's (the edit's copy is the node's label when it was added)
				for (int k = 0; d != null && k < d.activityDefinitions.length; k++)
					if (d.activityDefinitions[k].activityDefinitionId == n.activities[i].activityDefinitionId)
						n.activities[i].activityLabel = d.activityDefinitions[k].label;
				added.put(Long.valueOf(n.activities[i].activityInstanceId), n.activities[i]);
			}
			for (int i = 0; i < old.activities.length; i++) {
				ActivityInstanceStruct o = old.activities[i];
				ActivityInstanceStruct a = (ActivityInstanceStruct) added.remove(Long.valueOf(o.activityInstanceId));
				if (a == null) {
					dbs.deleteActivityInstance(o.activityInstanceId);
					continue;
				}
				o.activityDefinitionId = a.activityDefinitionId;
				o.activityLabel = a.activityLabel;
				// A kept node's timers are filtered by keptTimers, which deletes the dropped ones
				// on this connection, inside the transaction.
				o.timers = keptTimers(o.timers, edit, dbs);
				dbs.updateActivityInstance(o);
			}
			for (java.util.Enumeration e = added.elements(); e.hasMoreElements();) {
				ActivityInstanceStruct a = (ActivityInstanceStruct) e.nextElement();
				a.processInstanceId = id;
				a.subProcessInstanceId = -1;	// the client makes a node with 0; RegularProcess takes -1 for no sub process
				dbs.createActivityInstance(a);
			}
			// Arrows are matched the same way by arrow instance id; a kept arrow takes the edit's
			// definition, label and ends.
			added.clear();
			for (int i = 0; i < n.arrows.length; i++)
				added.put(Long.valueOf(n.arrows[i].arrowInstanceId), n.arrows[i]);
			for (int i = 0; i < old.arrows.length; i++) {
				ArrowInstanceStruct o = old.arrows[i];
				ArrowInstanceStruct a = (ArrowInstanceStruct) added.remove(Long.valueOf(o.arrowInstanceId));
				if (a == null) {
					dbs.deleteArrowInstance(o.arrowInstanceId);
					continue;
				}
				o.arrowDefinitionId = a.arrowDefinitionId;
				o.label = a.label;
				o.srcActivityInstanceId = a.srcActivityInstanceId;
				o.targetActivityInstanceId = a.targetActivityInstanceId;
				dbs.updateArrowInstance(o);
			}
			for (java.util.Enumeration e = added.elements(); e.hasMoreElements();) {
				ArrowInstanceStruct a = (ArrowInstanceStruct) e.nextElement();
				a.processInstanceId = id;
				dbs.createArrowInstance(a);
			}
			// Process timers are filtered the same way, and the kept ones are written with their
			// new definitions.
			TimerInstanceStruct[] kept = keptTimers(old.timers, edit, dbs);
			for (int i = 0; i < kept.length; i++)
				dbs.updateTimerInstance(kept[i]);
			// the outstanding events the edit deleted: its copy of the history marks them discarded
			HistoryStruct[] out = dbs.getUnhandledProcessHistory(id, new int[] {EventHandledTypeEnum._New, EventHandledTypeEnum._Failed,
					EventHandledTypeEnum._Suspended});
			// Only events still outstanding in the database and marked discarded in the edit's
			// copy are discarded; an event handled in the meantime stays as it is.
			for (int i = 0; n.historys != null && i < out.length; i++)
				for (int k = 0; k < n.historys.length; k++)
					if (n.historys[k].historyId == out[i].historyId && n.historys[k].isHandled == EventHandledTypeEnum._Discarded)
						dbs.updatePFisHandled(DbObjectTypeEnum.History, out[i].historyId, EventHandledTypeEnum._Discarded);
			dbs.commitTransaction();
		}
		catch (Exception e) {
			try {
				if (dbs != null)
					dbs.rollbackTransaction();
			}
			catch (Exception re) {
				dLog.prn(DebugLog.ERR, "commit: rollback " + re);
			}
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "commit(" + id + "): " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
		// The change notice and the reload follow only a successful commit.
		sqNotifications.addElement(EventPoster.changed(id));
		load();
	}

	/**
	 * The timers that the edit keeps, on their new definitions; the ones it names deleted and the
	 * ones of a definition its plan no longer has (a timer removed from a node or the process:
	 * the client names no instance of a node's timer) are deleted.
	 */
	private static TimerInstanceStruct[] keptTimers(TimerInstanceStruct[] timers, ProcessEditStruct edit, DbServiceImpl dbs) throws Exception {
		Vector v = new Vector();
		// A timer is dropped when its instance id is in deletedTimerInstId, or when a plan is
		// given and lacks its definition after mapping. A timer of definition 11 with timerIdMap
		// 11 to 21 is kept as a timer of 21 when the plan has 21 and deleted when it has not;
		// without a plan only the named deletions apply.
		for (int i = 0; timers != null && i < timers.length; i++) {
			boolean deleted = false;
			for (int k = 0; edit.deletedTimerInstId != null && k < edit.deletedTimerInstId.length; k++)
				deleted |= edit.deletedTimerInstId[k] == timers[i].timerInstanceId;
			Long def = edit.timerIdMap == null ? null : (Long) edit.timerIdMap.get(Long.valueOf(timers[i].timerDefinitionId));
			// The mapped definition is set on the struct itself, so the caller's array sees it
			// too.
			if (def != null)
				timers[i].timerDefinitionId = def.longValue();
			if (deleted || edit.procDefStruct != null && !hasTimerDefinition(edit.procDefStruct, timers[i].timerDefinitionId)) {
				dbs.deleteTimerInstance(timers[i].timerInstanceId);
				continue;
			}
			v.addElement(timers[i]);
		}
		TimerInstanceStruct[] r = new TimerInstanceStruct[v.size()];
		v.copyInto(r);
		return r;
	}

	/**
	 * Whether the plan has the timer definition, as a process timer or a node's.
	 */
	private static boolean hasTimerDefinition(ProcessDefinitionStruct d, long timerDefinitionId) {
		for (int i = 0; d.timerDefinitions != null && i < d.timerDefinitions.length; i++)
			if (d.timerDefinitions[i].timerDefinitionId == timerDefinitionId)
				return true;
		for (int i = 0; d.activityDefinitions != null && i < d.activityDefinitions.length; i++)
			for (int k = 0; d.activityDefinitions[i].timerDefinitions != null && k < d.activityDefinitions[i].timerDefinitions.length; k++)
				if (d.activityDefinitions[i].timerDefinitions[k].timerDefinitionId == timerDefinitionId)
					return true;
		return false;
	}

	public ProcessInstanceStruct commitForMulipleEdit(ProcessEditStruct piEdit, String user) throws ServerOperationFailed {
		return commit(piEdit, user);
	}

	public ProcessInstanceStruct commitEditForEnactment(String user, ProcessEditStruct pProcessEdit) throws ServerOperationFailed {
		return commit(pProcessEdit, user);
	}

	// ------------------------------------------------------------------ enactment

	/**
	 * Takes the instance for one enactment; false when another enactment has it.
	 */
	public boolean lockForEnactment() throws ServerOperationFailed {
		// Test and put run under the table's monitor, so exactly one caller gets true until
		// unlockForEnactment removes the entry; the table is static, so the lock spans every bean
		// of this instance in the server.
		synchronized (enactmentLocks) {
			if (enactmentLocks.containsKey(Long.valueOf(id)))
				return false;
			enactmentLocks.put(Long.valueOf(id), Boolean.TRUE);
			return true;
		}
	}

	public boolean unlockForEnactment() throws ServerOperationFailed {
		// Answers whether a lock was held; Hashtable's remove is itself synchronized.
		return enactmentLocks.remove(Long.valueOf(id)) != null;
	}

	/**
	 * After an enactment: the instance is read again, with what the node handlers wrote on their
	 * own connection.
	 */
	public void updateForEnactment() throws ServerOperationFailed {
		load();
	}

	/**
	 * Writes the changed columns of the instance.
	 */
	public void smartUpdateForEnactment(final DbObjectTypeEnum dbObjType, final Hashtable changedFields) throws ServerOperationFailed {
		// The cached struct is handed as the row; its fields are not changed here, so the new
		// values reach the cache through a later load.
		db("smartUpdateForEnactment", new Work() {
			public Object run(DbServiceImpl dbs) throws Exception {
				dbs.updateProcessInstance(pis, dbObjType, changedFields);
				return null;
			}
		});
	}

	/** The enactment events produced since the last call; they are handed over once. */
	public Vector getEnactmentsToPost() {
		// The queue is swapped for a new one, so events posted afterwards go to the next call.
		Vector v = enactments;
		enactments = new Vector();
		return v;
	}

	public Vector getNotificationsToPost() {
		// The same hand-over by swapping as getEnactmentsToPost, here and in the getters below.
		Vector v = notifications;
		notifications = new Vector();
		return v;
	}

	public Vector getVmsToPost() {
		Vector v = vms;
		vms = new Vector();
		return v;
	}

	public Vector getSQNotificationsToPost() {
		Vector v = sqNotifications;
		sqNotifications = new Vector();
		return v;
	}

	public Vector getTimerInstanceToPost() {
		Vector v = timers;
		timers = new Vector();
		return v;
	}

	// ------------------------------------------------------------------ sub processes, mail

	/**
	 * The work of the active activity goes to a new instance of the given plan, started at once:
	 * the engine's __SubProcessEvent makes the user's work item wait and deletes the others' (the
	 * user alone is the activity's assignee), the input attributes are copied in, and the output
	 * ones come back when the sub process closes. Returns the sub process instance id.
	 */
	public long subProcessWorkItem(final long activityInstanceId, long subProcessDefinitionId, MapElement[] mappings, String userId)
			throws ServerOperationFailed {
		// Only an active node can hand its work to a sub process.
		ActivityInstanceStruct ai = activity(activityInstanceId);
		if (ai.state != ActivityInstanceStatesEnum._AisActive)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "activity " + activityInstanceId + " is not active");
		// Each mapping names the parent's item as source and the child's item as target.
		DataMapping dm = new DataMapping();
		for (int i = 0; mappings != null && i < mappings.length; i++)
			dm.addDataMappingElement(new DataMappingElement(mappings[i].parentDataItemName, mappings[i].childDataItemName, mappings[i].isInput,
					mappings[i].isOutput));
		Vector in = new Vector();
		Vector elems = dm.getDataMappingElements();
		// Values for the child are copied only for elements marked fromSource whose parent item
		// exists, under the child's name and with the parent's type: parent item amount=5 mapped
		// to child item total gives total=5.
		for (int i = 0; i < elems.size(); i++) {
			DataMappingElement e = (DataMappingElement) elems.elementAt(i);
			NameValueStruct v = getDataSet().get(e.sourceDataSetElementName);
			if (e.fromSource && v != null)
				in.addElement(new NameValueStruct(e.targetDataSetElementName, new ValueElement(v.ve.value, v.ve.type)));
		}
		NameValueStruct[] data = new NameValueStruct[in.size()];
		in.copyInto(data);
		ProcessDefinitionStruct spd = LookupService.getProcessDefinition(subProcessDefinitionId).getAllDetails();
		// The child is created with this instance as parent, passed as a long value.
		ProcessInstanceAVLElement parent = new ProcessInstanceAVLElement();
		parent.fieldId = ProcessInstanceFieldsEnum.ParentId;
		parent.ve = new ValueElement(Long.toString(id), DataTypeEnum._DtLong);
		ProcessInstanceER child = LookupService.createProcessInstance(spd, new ProcessInstanceAVLElement[] {parent}, null, data, userId);
		// The child's id is recorded on the node and the mapping saved in its info, so both are
		// stored before any event is posted.
		setActivitySubProcId(activityInstanceId, child.getTWFElementId());
		ActivityInfo info = getActivityInfo(activityInstanceId);
		info.dataMap = dm;
		setActivityInfo(activityInstanceId, info);
		post(WFElement.SUBPROCESS_EVENT, WFElement.METATYPE_ACTIVITY, activityInstanceId, userOf(userId), WFElement.DEFAULT_EVENT_CODE);
		// The sub-process event is queued before the child starts; the child's queued events are
		// then appended, so the caller posts both from this bean.
		child.start(userId);
		enactments.addAll(child.getEnactmentsToPost());
		return child.getTWFElementId();
	}

	/**
	 * The sub process of the waiting activity was completed elsewhere: the given attributes are
	 * set and the activity goes on ("aborted" status: without copying anything back).
	 */
	public void subProcessCompleted(long activityInstanceId, String processInstanceStatus, Properties mapInParams, String user)
			throws ServerOperationFailed {
		// Any status beginning with abort, in any case, counts as aborted: Aborted posts the abort
		// event and copies nothing.
		boolean aborted = processInstanceStatus != null && processInstanceStatus.toLowerCase().startsWith("abort");
		if (!aborted && mapInParams != null && !mapInParams.isEmpty()) {
			// Each property becomes a string value under its own name, and all are stored with one
			// write.
			NameValueStruct[] values = new NameValueStruct[mapInParams.size()];
			int i = 0;
			for (java.util.Enumeration e = mapInParams.propertyNames(); e.hasMoreElements(); i++) {
				String name = (String) e.nextElement();
				values[i] = new NameValueStruct(name, new ValueElement(mapInParams.getProperty(name), DataTypeEnum._DtString));
			}
			setProcessDataSetElements(values, user);
		}
		post(aborted ? WFElement.SUBPROCESS_ABORT_EVENT_TYPE : WFElement.SUBPROCESS_COMPLETE_EVENT_TYPE, WFElement.METATYPE_ACTIVITY,
				activityInstanceId, userOf(user), WFElement.DEFAULT_EVENT_CODE);
	}

	/**
	 * Sends the mail through the e-mail topic.
	 */
	public void sendEmail(EmailMessage message) throws ServerOperationFailed {
		// The message is published as a one-element vector on the e-mail notification topic.
		Vector v = new Vector();
		v.addElement(message);
		EventPoster.publish(SystemEnvironment.vJmsEmailNotificationTopic, v);
	}
}
