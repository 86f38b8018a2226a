/*
 * Instances come only from create, which assigns an id, stores the definition and registers it
 * with the life cycle controller, or from load, which reads it back. Every instance method is
 * synchronized on the object, so reads, lock changes and commits of one definition never
 * interleave. The edit order is edit (or editForProcessInstance), then any of the change methods,
 * each guarded by checkEditor against the lock holder, then commitEdit or cancelEdit. Commits go
 * through store, which writes one transaction, raises sequenceId by one and replaces the committed
 * structure only after the database commit succeeds. setTriggerState bypasses the lock: it writes
 * the committed definition at once and mirrors the new state into any open working copy.
 */
package com.belnonex.iflow.server.impl.definitionsimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.serverimpl.TWFTransaction;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.TWFProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A process definition held in the server's memory. Reads are served from the committed structure;
 * changes are made on a working copy under an edit lock held by one client context, and written to
 * the database when the edit is committed.
 */
public class TWFProcessDefinitionImpl implements TWFProcessDefinition, Serializable
{
	/** Trigger state of an active trigger. */
	public static final int TRIGGER_ACTIVE = 1;

	/**
	 * One logger, shared by all definitions.
	 */
	private static DebugLog dLog = new DebugLog("TWFProcessDefinitionImpl");

	/**
	 * Transient, so it is not written when the object is serialized. Every database access, id
	 * request and permission check goes through it.
	 */
	private transient ServerEnvServices svcs;
	/**
	 * Taken from the struct at construction. store stamps it on every new struct, so it never
	 * changes across commits.
	 */
	private long id;

	/** The committed definition, as stored. */
	private ProcessDefinitionStruct pds;

	/** The working copy while an edit is open, else null. */
	private ProcessDefinitionStruct work = null;

	/** The client context holding the edit lock, else null. */
	private String editContext = null;

	/**
	 * Keeps the struct it is given without copying it: create passes a copy, and load passes the
	 * struct it has just read.
	 */
	private TWFProcessDefinitionImpl(ServerEnvServices svcs, ProcessDefinitionStruct pds)
	{
		this.svcs = svcs;
		this.pds = pds;
		this.id = pds.processDefinitionId;
	}

	/**
	 * Stores a new definition and hands it to the life cycle controller.
	 */
	public static TWFProcessDefinition create(ServerEnvServices svcs, ProcessDefinitionStruct pds, int state,
			String clientContext, long processTypeId, String owner) throws ServerOperationFailed
	{
		DbConnection dbConn = null;
		try
		{
			// An id of zero or less means none is assigned yet, so one comes from the object id
			// factory; a positive id is kept as given.
			if (pds.processDefinitionId <= 0)
				pds.processDefinitionId = svcs.getObjectIDFactory().getDBObjectID(DbObjectTypeEnum.ProcessDefinition);
			// State, type and owner are written into the caller's struct itself, so the caller
			// sees these values after the call.
			pds.state = state;
			pds.processTypeId = processTypeId;
			// A null or empty owner leaves the owner already in the struct.
			if (owner != null && owner.length() > 0)
				pds.owner = owner;
			// The data set carries the definition id so that it is stored under this definition.
			if (pds.dataset != null)
				pds.dataset.definitionId = pds.processDefinitionId;
			// The finally block always releases the connection; releaseConnectionLogErrors skips
			// null, so a failure inside getConnection releases nothing.
			dbConn = ServerEnvServices.dbAdapter.getConnection();
			svcs.createProcessDefinition(pds, dbConn);
		}
		catch (Exception e)
		{
			// Any failure, including one from the id factory, becomes CREATE_TEMPLATE_FAILED with
			// the cause attached; nothing is registered in that case.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_TEMPLATE_FAILED, e);
			dLog.prn(DebugLog.ERR, "create: " + sof);
			throw sof;
		}
		finally
		{
			svcs.releaseConnectionLogErrors(dbConn);
		}
		// the element keeps a copy of its own, so later changes of the caller's struct stay out
		TWFProcessDefinitionImpl pd = new TWFProcessDefinitionImpl(svcs, copy(pds));
		// Reached only after the database write succeeded.
		svcs.lc.addTWFElement(pd);
		return pd;
	}

	/**
	 * Reads a stored definition; null when there is none with this id.
	 */
	public static TWFProcessDefinitionImpl load(ServerEnvServices svcs, long procDefId) throws ServerOperationFailed
	{
		DbConnection dbConn = null;
		try
		{
			dbConn = ServerEnvServices.dbAdapter.getConnection();
			ProcessDefinitionStruct pds = dbConn.getProcessDefinition(procDefId);
			// A missing row gives null rather than an exception, so callers must test the result;
			// the finally block still releases the connection.
			if (pds == null)
				return null;
			// The freshly read struct is used directly, since no one else holds it.
			return new TWFProcessDefinitionImpl(svcs, pds);
		}
		catch (Exception e)
		{
			// Any database failure is reported as RETRIEVE_TEMPLATE_FROM_LCC_FAILED, with the
			// cause attached.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, e);
			dLog.prn(DebugLog.ERR, "load(" + procDefId + "): " + sof);
			throw sof;
		}
		finally
		{
			svcs.releaseConnectionLogErrors(dbConn);
		}
	}

	/**
	 * Whether the client of the context may change this definition: with the security switch on,
	 * only its owner, a template publisher or an administrator may.
	 */
	public static boolean checkAccessPermission(ServerEnvServices svcs, ProcessDefinitionStruct pds, String clientContext)
			throws ServerOperationFailed
	{
		// Everyone passes when the security switch is off, when there is no context, or for the
		// server's own context. Example: with the switch on and the context "@@TWFServer", the
		// result is true without any directory lookup.
		if (!SystemEnvironment.vSecuritySwitch || clientContext == null || clientContext.equals(svcs.getServerContext()))
			return true;
		// The login name may be null. In that case the owner test and both role tests fail, and
		// the call ends in the exception below.
		String user = svcs.au.getClientLoginNameFromContext(clientContext);
		// The owner match ignores case.
		if (user != null && pds.owner != null && pds.owner.equalsIgnoreCase(user))
			return true;
		// The admin role is tried first; each test fetches the role's full user list from the
		// directory.
		if (isMember(svcs, SystemEnvironment.vTWFAdminRole, user) || isMember(svcs, SystemEnvironment.vTWFTemplatePublishers, user))
			return true;
		// The method never returns false: it returns true or throws. The definition id goes in as
		// parameter 1 of the error.
		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNAUTHORIZED_PROCESS_OWNER, user);
		sof.setParam(1, pds.processDefinitionId);
		dLog.prn(DebugLog.ERR, "checkAccessPermission: " + sof);
		throw sof;
	}

	private static boolean isMember(ServerEnvServices svcs, String role, String user) throws ServerOperationFailed
	{
		// A null or empty role, or an unknown user, is no membership and causes no directory call.
		if (role == null || role.length() == 0 || user == null)
			return false;
		try
		{
			String[] users = svcs.dirSession.getUserList(role);
			// A null user list counts as empty.
			for (int i = 0; users != null && i < users.length; i++)
				if (user.equalsIgnoreCase(users[i]))
					return true;
			return false;
		}
		catch (Exception e)
		{
			// A directory failure is not treated as "not a member": it becomes
			// NO_ADMINISTRATOR_ROLE_FOUND naming the role, and the permission check ends there.
			throw new ServerOperationFailed(ErrorMessage.NO_ADMINISTRATOR_ROLE_FOUND, e, role);
		}
	}

	/**
	 * Checks the graph of a definition. Returns an empty string when it is valid, else one line
	 * per problem.
	 */
	public static String validateProcessDefinition(ServerEnvServices svcs, ProcessDefinitionStruct pds)
	{
		StringBuffer msg = new StringBuffer();
		// A label of only blanks counts as no name.
		if (pds.label == null || pds.label.trim().length() == 0)
			msg.append("The plan has no name.\n");
		// Null arrays count as empty. A struct with no activities therefore reports "it has 0"
		// start nodes and no exit node.
		ActivityDefinitionStruct[] acts = pds.activityDefinitions == null ? new ActivityDefinitionStruct[0] : pds.activityDefinitions;
		ArrowDefinitionStruct[] arrows = pds.arrowDefinitions == null ? new ArrowDefinitionStruct[0] : pds.arrowDefinitions;
		int starts = 0;
		int exits = 0;
		// Keyed by activity id; the counts above still count every entry, even when two share an
		// id.
		Hashtable byId = new Hashtable();
		for (int i = 0; i < acts.length; i++)
		{
			byId.put(Long.valueOf(acts[i].activityDefinitionId), acts[i]);
			if (acts[i].activityTypeId == ActivityTypeEnum._StartNode)
				starts++;
			else if (acts[i].activityTypeId == ActivityTypeEnum._ExitNode)
				exits++;
		}
		// Example: two start nodes add "The plan must have exactly one start node; it has 2.".
		if (starts != 1)
			msg.append("The plan must have exactly one start node; it has " + starts + ".\n");
		if (exits < 1)
			msg.append("The plan has no exit node.\n");
		// Used as sets: each node id maps to itself and records only that an arrow leaves or
		// enters it.
		Hashtable outgoing = new Hashtable();
		Hashtable incoming = new Hashtable();
		for (int i = 0; i < arrows.length; i++)
		{
			Long src = Long.valueOf(arrows[i].srcActivityDefinitionId);
			Long target = Long.valueOf(arrows[i].targetActivityDefinitionId);
			// An arrow with an unknown end is reported and skipped, so it makes neither of its
			// ends count as connected.
			if (!byId.containsKey(src) || !byId.containsKey(target))
			{
				msg.append("The arrow \"" + arrows[i].label + "\" does not connect two nodes of the plan.\n");
				continue;
			}
			outgoing.put(src, src);
			incoming.put(target, target);
		}
		for (int i = 0; i < acts.length; i++)
		{
			Long key = Long.valueOf(acts[i].activityDefinitionId);
			// Exit nodes need no outgoing arrow, and start nodes need no incoming one. Example:
			// nodes S, A and X with arrows S to A and A to X give an empty result.
			if (acts[i].activityTypeId != ActivityTypeEnum._ExitNode && !outgoing.containsKey(key))
				msg.append("The node \"" + acts[i].label + "\" has no outgoing arrow.\n");
			if (acts[i].activityTypeId != ActivityTypeEnum._StartNode && !incoming.containsKey(key))
				msg.append("The node \"" + acts[i].label + "\" has no incoming arrow.\n");
		}
		// Each problem line ends with a newline, so an empty string is the only valid result.
		return msg.toString();
	}

	// ------------------------------------------------------------------ element

	public long getTWFElementId()
	{
		return id;
	}

	/**
	 * The client context holding the edit lock, or null.
	 */
	public synchronized String getEditContext()
	{
		return editContext;
	}

	// ------------------------------------------------------------------ reading

	public ProcessDefinitionStruct getAllDetails(String user) throws ServerOperationFailed
	{
		// The user is not used.
		return getAllDetails();
	}

	/**
	 * A copy of the committed definition: callers may change it freely.
	 */
	public synchronized ProcessDefinitionStruct getAllDetails() throws ServerOperationFailed
	{
		// Each call clones the committed struct; a clone failure becomes EDIT_ENACTMENT_FAILED.
		return copy(pds);
	}

	public ActivityDefinitionStruct getActivityDefinition(long activityId, String object) throws ServerOperationFailed
	{
		return getActivityDefinition(activityId);
	}

	public synchronized ActivityDefinitionStruct getActivityDefinition(long activityId) throws ServerOperationFailed
	{
		// Returns the element of the committed structure itself, not a copy. An unknown id throws
		// from activityIndex.
		return findActivity(pds, activityId);
	}

	public ArrowDefinitionStruct getArrowDefinition(long arrowId, String object) throws ServerOperationFailed
	{
		return getArrowDefinition(arrowId);
	}

	public synchronized ArrowDefinitionStruct getArrowDefinition(long arrowId) throws ServerOperationFailed
	{
		// Searches only the committed arrows; an unknown id gives OPTION_ARROW_NOT_FOUND.
		for (int i = 0; i < pds.arrowDefinitions.length; i++)
			if (pds.arrowDefinitions[i].arrowDefinitionId == arrowId)
				return pds.arrowDefinitions[i];
		throw new ServerOperationFailed(ErrorMessage.OPTION_ARROW_NOT_FOUND, Long.toString(arrowId));
	}

	public DataSetDefinitionStruct getProcessDataSetDefinition(String object) throws ServerOperationFailed
	{
		return getProcessDataSetDefinition();
	}

	public synchronized DataSetDefinitionStruct getProcessDataSetDefinition() throws ServerOperationFailed
	{
		// Returns the committed data set itself, which may be null.
		return pds.dataset;
	}

	public synchronized DataSetDefinitionStruct getActivityDataSetDefinition(String ntCred, long activityId, String genToolLang)
			throws ServerOperationFailed
	{
		// ntCred and genToolLang are not used.
		return findActivity(pds, activityId).dataset;
	}

	public synchronized ProcessTimerDefinitionStruct getProcessTimerDefinition(long timerDefId, String user) throws ServerOperationFailed
	{
		// Only process-level timers are searched here; activity timers go through
		// getActivityTimerDefinition.
		for (int i = 0; i < pds.timerDefinitions.length; i++)
			if (pds.timerDefinitions[i].timerDefinitionId == timerDefId)
				return pds.timerDefinitions[i];
		throw new ServerOperationFailed(ErrorMessage.TIMERACTION_NOT_FOUND, Long.toString(timerDefId));
	}

	public synchronized ActivityTimerDefinitionStruct getActivityTimerDefinition(long actId, long timerDefId, String user)
			throws ServerOperationFailed
	{
		// Throws first if the activity is unknown, then with TIMERACTION_NOT_FOUND if the timer is
		// unknown.
		ActivityDefinitionStruct ads = findActivity(pds, actId);
		for (int i = 0; i < ads.timerDefinitions.length; i++)
			if (ads.timerDefinitions[i].timerDefinitionId == timerDefId)
				return ads.timerDefinitions[i];
		throw new ServerOperationFailed(ErrorMessage.TIMERACTION_NOT_FOUND, Long.toString(timerDefId));
	}

	public synchronized NameValueStruct[] getFormPaths(String user) throws ServerOperationFailed
	{
		// Form paths are stored as UTF-8 XML of a file list; a null or empty value gives an empty
		// array.
		return toNameValues(pds.formPath);
	}

	public synchronized NameValueStruct[] getActivityFormPaths(long actId, String user) throws ServerOperationFailed
	{
		return toNameValues(findActivity(pds, actId).formPath);
	}

	public synchronized TriggerDefinitionStruct[] getTriggerDefinitions(String user) throws ServerOperationFailed
	{
		Vector v = new Vector();
		// Includes triggers of every state: process-level triggers first, then each activity's
		// triggers in array order.
		addAll(v, pds.triggerDefinitions, false);
		for (int i = 0; i < pds.activityDefinitions.length; i++)
			addAll(v, pds.activityDefinitions[i].triggerDefinitions, false);
		return toTriggers(v);
	}

	public synchronized TriggerDefinitionStruct[] getActiveTriggerDefinitions(String user) throws ServerOperationFailed
	{
		Vector v = new Vector();
		// Only process-level triggers whose state is TRIGGER_ACTIVE; activity triggers come from
		// the overload below.
		addAll(v, pds.triggerDefinitions, true);
		return toTriggers(v);
	}

	public synchronized TriggerDefinitionStruct[] getActiveTriggerDefinitions(ActivityDefinitionStruct activityStruct, String user)
			throws ServerOperationFailed
	{
		Vector v = new Vector();
		// Reads the struct that is passed in, which need not belong to this definition.
		addAll(v, activityStruct.triggerDefinitions, true);
		return toTriggers(v);
	}

	// ------------------------------------------------------------------ edit lock

	public synchronized boolean isLockedForEdit(String object) throws ServerOperationFailed
	{
		// True whoever holds the lock; the argument is not used.
		return editContext != null;
	}

	/**
	 * Takes the edit lock for the context; returns the definition's sequence id.
	 */
	public synchronized int edit(String context) throws ServerOperationFailed
	{
		// Obsoleted and deleted definitions cannot be edited; published ones are not refused here.
		if (pds.state == ProcessDefinitionStatesEnum._Obsoleted || pds.state == ProcessDefinitionStatesEnum._Deleted)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.EDIT_PUBLISHED_TEMPLATE_FAILED);
			dLog.prn(DebugLog.ERR, "edit(" + id + "): " + sof);
			throw sof;
		}
		// Throws when permission is denied, before the lock is touched.
		checkAccessPermission(svcs, pds, context);
		// Taking the lock again with the same context succeeds. Another context gets
		// LOCKED_EDITING_PROCESS.
		lock(context);
		// A repeat edit by the holder keeps the working copy it already has, so pending changes
		// survive.
		if (work == null)
			work = copy(pds);
		// This is the committed sequence id, and each store raises it by one. Example: 4 here, and
		// 5 after the next commit.
		return pds.sequenceId;
	}

	public synchronized void editForProcessInstance(String user) throws ServerOperationFailed
	{
		// No state or permission check here, unlike edit; the user string becomes the lock holder.
		lock(user);
		if (work == null)
			work = copy(pds);
	}

	public void cancel(String context) throws ServerOperationFailed
	{
		cancelEdit(context);
	}

	public synchronized void cancelEdit(String context) throws ServerOperationFailed
	{
		// With no lock open, there is nothing to cancel and no error.
		if (editContext == null)
			return;
		// A context that is not the holder gets CANCEL_TEMPLATE_EDIT_FAILED, and the lock stays in
		// place.
		if (!editContext.equals(context))
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CANCEL_TEMPLATE_EDIT_FAILED);
			dLog.prn(DebugLog.ERR, "cancelEdit(" + id + "): locked by another client");
			throw sof;
		}
		// Drops the working copy, so uncommitted changes are lost.
		unlock();
	}

	public synchronized boolean unlockForEnactment() throws ServerOperationFailed
	{
		// Releases whoever holds the lock, with no context check; the result tells whether a lock
		// was open.
		if (editContext == null)
			return false;
		unlock();
		return true;
	}

	/**
	 * Releases the lock if the given context holds it (the client logged out).
	 */
	public synchronized void releaseLockOf(String context)
	{
		// Locks held by other contexts, and the case of no lock, are left alone.
		if (editContext != null && editContext.equals(context))
			unlock();
	}

	// ------------------------------------------------------------------ commit

	/**
	 * Stores the given definition as the new content of this one and releases the edit lock.
	 */
	public synchronized ProcessDefinitionStruct commit(ProcessDefinitionStruct pDefn, String context) throws ServerOperationFailed
	{
		// Refused only when another context holds the lock. No lock at all is allowed after the
		// permission check below.
		if (editContext != null && !editContext.equals(context))
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.LOCKED_EDITING_PROCESS);
			dLog.prn(DebugLog.ERR, "commit(" + id + "): " + sof);
			throw sof;
		}
		// A lock holder passed the permission check in edit, so only unlocked commits are checked
		// here.
		if (editContext == null)
			checkAccessPermission(svcs, pds, context);
		// The caller's struct is copied because store stamps the id, state and sequence id into
		// it.
		store(copy(pDefn));
		// Also discards any working copy, so changes made through the change methods but not
		// contained in pDefn are dropped.
		unlock();
		// The copy carries the new sequence id.
		return copy(pds);
	}

	public synchronized void commitEdit(String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		// The working copy itself becomes the committed struct. If store throws, unlock is not
		// reached, so the lock and the working copy remain for a retry or cancel.
		store(work);
		unlock();
	}

	public void endProcessDefinition(String clientActionId) throws ServerOperationFailed
	{
		commitEdit(clientActionId);
	}

	/**
	 * Sets the state the definition is accessed in (after the state was written to the database).
	 */
	public synchronized void switchAccessController(int newController) throws ServerOperationFailed
	{
		// Changes memory only; the working copy is kept in step, and store copies this state into
		// every commit anyway.
		pds.state = newController;
		if (work != null)
			work.state = newController;
	}

	private void store(ProcessDefinitionStruct newPds) throws ServerOperationFailed
	{
		// The id and state always come from this object, so any values the given struct carries
		// for them are overwritten.
		newPds.processDefinitionId = id;
		newPds.state = pds.state;
		// Example: committed sequence 7 is stored as 8.
		newPds.sequenceId = pds.sequenceId + 1;
		if (newPds.dataset != null)
			newPds.dataset.definitionId = id;
		DbConnection dbConn = null;
		try
		{
			dbConn = ServerEnvServices.dbAdapter.getConnection();
			// The definition and its version record, written by updateProcessDefinition, go into
			// one transaction.
			dbConn.beginTransaction();
			svcs.updateProcessDefinition(newPds, dbConn);
			dbConn.commitTransaction();
		}
		catch (Exception e)
		{
			// A rollback failure is only logged; the caller gets the original error as
			// COMMIT_TEMPLATE_EDIT_FAILED.
			try
			{
				if (dbConn != null)
					dbConn.rollbackTransaction();
			}
			catch (Exception re)
			{
				dLog.prn(DebugLog.ERR, "store: rollback " + re);
			}
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COMMIT_TEMPLATE_EDIT_FAILED, e);
			dLog.prn(DebugLog.ERR, "store(" + id + "): " + sof);
			throw sof;
		}
		finally
		{
			svcs.releaseConnectionLogErrors(dbConn);
		}
		// Replaced only after the commit succeeded; on failure the committed structure stays as it
		// was.
		pds = newPds;
	}

	// ------------------------------------------------------------------ changes on the working copy

	public synchronized long modifyProcessDefinition(ProcessDefinitionStruct modifyInfo, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		// The caller's object becomes the working copy without being copied; only its id is
		// forced.
		work = modifyInfo;
		work.processDefinitionId = id;
		return id;
	}

	public synchronized void setProcessDataSetDefinition(DataSetDefinitionStruct defnStruct, String object) throws ServerOperationFailed
	{
		checkEditor(object);
		// The process data set is keyed by the definition id.
		defnStruct.definitionId = id;
		work.dataset = defnStruct;
	}

	public synchronized long addActivityDefinition(ActivityDefinitionStruct addInfo, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		if (addInfo.activityDefinitionId <= 0)
			addInfo.activityDefinitionId = newId(DbObjectTypeEnum.ActivityDefinition);
		addInfo.processDefinitionId = id;
		// The array grows by one, with the new activity at the end.
		ActivityDefinitionStruct[] a = new ActivityDefinitionStruct[work.activityDefinitions.length + 1];
		System.arraycopy(work.activityDefinitions, 0, a, 0, work.activityDefinitions.length);
		a[a.length - 1] = addInfo;
		work.activityDefinitions = a;
		return addInfo.activityDefinitionId;
	}

	public synchronized void modifyActivityDefinition(ActivityDefinitionStruct modifyInfo, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		// An unknown id throws from activityIndex, so this can replace an activity but never add
		// one.
		work.activityDefinitions[activityIndex(work, modifyInfo.activityDefinitionId)] = modifyInfo;
		modifyInfo.processDefinitionId = id;
	}

	/**
	 * Removes the activity and the arrows that start or end at it.
	 */
	public synchronized void deleteActivityDefinition(long activityDefinitionId, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		// The index is looked up first, so an unknown id throws before anything is removed.
		int idx = activityIndex(work, activityDefinitionId);
		Vector acts = toVector(work.activityDefinitions);
		acts.removeElementAt(idx);
		work.activityDefinitions = new ActivityDefinitionStruct[acts.size()];
		acts.copyInto(work.activityDefinitions);
		Vector arrows = new Vector();
		// Every arrow that starts or ends at the activity is dropped. Example: deleting B removes
		// both A to B and B to C.
		for (int i = 0; i < work.arrowDefinitions.length; i++)
			if (work.arrowDefinitions[i].srcActivityDefinitionId != activityDefinitionId
					&& work.arrowDefinitions[i].targetActivityDefinitionId != activityDefinitionId)
				arrows.addElement(work.arrowDefinitions[i]);
		work.arrowDefinitions = new ArrowDefinitionStruct[arrows.size()];
		arrows.copyInto(work.arrowDefinitions);
	}

	public synchronized long addArrowDefinition(ArrowDefinitionStruct addInfo, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		// Both ends must already exist in the working copy. Otherwise the call throws before any
		// arrow id is taken from the factory.
		activityIndex(work, addInfo.srcActivityDefinitionId);
		activityIndex(work, addInfo.targetActivityDefinitionId);
		if (addInfo.arrowDefinitionId <= 0)
			addInfo.arrowDefinitionId = newId(DbObjectTypeEnum.ArrowDefinition);
		addInfo.processDefinitionId = id;
		ArrowDefinitionStruct[] a = new ArrowDefinitionStruct[work.arrowDefinitions.length + 1];
		System.arraycopy(work.arrowDefinitions, 0, a, 0, work.arrowDefinitions.length);
		a[a.length - 1] = addInfo;
		work.arrowDefinitions = a;
		return addInfo.arrowDefinitionId;
	}

	public synchronized void modifyArrowDefinition(ArrowDefinitionStruct modifyInfo, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		// An unknown arrow id throws OPTION_ARROW_NOT_FOUND.
		work.arrowDefinitions[arrowIndex(work, modifyInfo.arrowDefinitionId)] = modifyInfo;
		modifyInfo.processDefinitionId = id;
	}

	public synchronized void deleteArrowDefinition(long arrowDefinitionId, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		Vector v = toVector(work.arrowDefinitions);
		// An unknown id throws, and the list stays unchanged.
		v.removeElementAt(arrowIndex(work, arrowDefinitionId));
		work.arrowDefinitions = new ArrowDefinitionStruct[v.size()];
		v.copyInto(work.arrowDefinitions);
	}

	public synchronized long addActivityDataSetDefinition(DataSetDefinitionStruct addInfo, long activityId, String clientActionId)
			throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		ActivityDefinitionStruct ads = findActivity(work, activityId);
		// An activity's data set is keyed by the activity id, which is also the return value.
		addInfo.definitionId = activityId;
		ads.dataset = addInfo;
		return activityId;
	}

	public synchronized void modifyActivityDataSetDefinition(DataSetDefinitionStruct modifyInfo, long activityId, String clientActionId)
			throws ServerOperationFailed
	{
		// A modify is the same replacement as an add.
		addActivityDataSetDefinition(modifyInfo, activityId, clientActionId);
	}

	/**
	 * Removes the data set element of the given name from the activity's data set.
	 */
	public synchronized void deleteActivityDataSetDefinition(String dataSetName, long activityId, String clientActionId)
			throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		DataSetDefinitionStruct ds = findActivity(work, activityId).dataset;
		// An activity without a data set is left unchanged.
		if (ds == null)
			return;
		Vector v = new Vector();
		// Removes every element whose name matches exactly, with case counted; an unknown name
		// changes nothing.
		for (int i = 0; i < ds.elements.length; i++)
			if (!ds.elements[i].name.equals(dataSetName))
				v.addElement(ds.elements[i]);
		ds.elements = new com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct[v.size()];
		v.copyInto(ds.elements);
	}

	public synchronized long addProcessTimerDefinition(ProcessTimerDefinitionStruct timer, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		// An id of zero or less gets a new one from the factory.
		if (timer.timerDefinitionId <= 0)
			timer.timerDefinitionId = newId(DbObjectTypeEnum.ProcessTimer);
		timer.processDefinitionId = id;
		Vector v = toVector(work.timerDefinitions);
		v.addElement(timer);
		work.timerDefinitions = new ProcessTimerDefinitionStruct[v.size()];
		v.copyInto(work.timerDefinitions);
		return timer.timerDefinitionId;
	}

	public synchronized void modifyProcessTimerDefinition(ProcessTimerDefinitionStruct timer, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		// An unknown timer id throws TIMERACTION_NOT_FOUND.
		for (int i = 0; i < work.timerDefinitions.length; i++)
			if (work.timerDefinitions[i].timerDefinitionId == timer.timerDefinitionId)
			{
				timer.processDefinitionId = id;
				work.timerDefinitions[i] = timer;
				return;
			}
		throw new ServerOperationFailed(ErrorMessage.TIMERACTION_NOT_FOUND, Long.toString(timer.timerDefinitionId));
	}

	public synchronized void deleteProcessTimerDefinition(long timerDefinitionId, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		// An unknown id is no error here; the list is just rebuilt unchanged.
		Vector v = new Vector();
		for (int i = 0; i < work.timerDefinitions.length; i++)
			if (work.timerDefinitions[i].timerDefinitionId != timerDefinitionId)
				v.addElement(work.timerDefinitions[i]);
		work.timerDefinitions = new ProcessTimerDefinitionStruct[v.size()];
		v.copyInto(work.timerDefinitions);
	}

	public synchronized long addActivityTimerDefinition(ActivityTimerDefinitionStruct timer, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		// The activity comes from the timer's own activity id; an unknown one throws before an id
		// is taken.
		ActivityDefinitionStruct ads = findActivity(work, timer.activityDefinitionId);
		if (timer.timerDefinitionId <= 0)
			timer.timerDefinitionId = newId(DbObjectTypeEnum.ActivityTimer);
		Vector v = toVector(ads.timerDefinitions);
		v.addElement(timer);
		ads.timerDefinitions = new ActivityTimerDefinitionStruct[v.size()];
		v.copyInto(ads.timerDefinitions);
		return timer.timerDefinitionId;
	}

	public synchronized void modifyActivityTimerDefinition(ActivityTimerDefinitionStruct timer, String clientActionId) throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		ActivityDefinitionStruct ads = findActivity(work, timer.activityDefinitionId);
		// An unknown timer id in a known activity throws TIMERACTION_NOT_FOUND.
		for (int i = 0; i < ads.timerDefinitions.length; i++)
			if (ads.timerDefinitions[i].timerDefinitionId == timer.timerDefinitionId)
			{
				ads.timerDefinitions[i] = timer;
				return;
			}
		throw new ServerOperationFailed(ErrorMessage.TIMERACTION_NOT_FOUND, Long.toString(timer.timerDefinitionId));
	}

	public synchronized void deleteActivityTimerDefinition(long activityId, long timerDefinitionId, String clientActionId)
			throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		ActivityDefinitionStruct ads = findActivity(work, activityId);
		Vector v = new Vector();
		for (int i = 0; i < ads.timerDefinitions.length; i++)
			if (ads.timerDefinitions[i].timerDefinitionId != timerDefinitionId)
				v.addElement(ads.timerDefinitions[i]);
		ads.timerDefinitions = new ActivityTimerDefinitionStruct[v.size()];
		v.copyInto(ads.timerDefinitions);
	}

	// ------------------------------------------------------------------ form paths

	public synchronized void addFormPath(String user, String name, String path) throws ServerOperationFailed
	{
		checkEditor(user);
		// Each form path change decodes the stored XML into a file list, applies the change, and
		// encodes the list back into the working copy.
		FileListPD fl = toFileList(work.formPath);
		fl.addFileListElement(new FileListElement(name, path));
		work.formPath = toBytes(fl);
	}

	public synchronized void modifyFormPath(String user, String name, String path) throws ServerOperationFailed
	{
		checkEditor(user);
		FileListPD fl = toFileList(work.formPath);
		fl.modifyFileListElement(new FileListElement(name, path));
		work.formPath = toBytes(fl);
	}

	public synchronized void deleteFormPath(String user, String name) throws ServerOperationFailed
	{
		checkEditor(user);
		FileListPD fl = toFileList(work.formPath);
		fl.deleteFileListElement(name);
		work.formPath = toBytes(fl);
	}

	public synchronized void addActivityFormPath(long activityDefinitionId, String formName, String formPath, String clientActionId)
			throws ServerOperationFailed
	{
		checkEditor(clientActionId);
		// The activity is looked up in the working copy; an unknown id throws before the list is
		// decoded.
		ActivityDefinitionStruct ads = findActivity(work, activityDefinitionId);
		FileListPD fl = toFileList(ads.formPath);
		fl.addFileListElement(new FileListElement(formName, formPath));
		ads.formPath = toBytes(fl);
	}

	public synchronized void modifyActivityFormPath(long actId, String user, String name, String path) throws ServerOperationFailed
	{
		checkEditor(user);
		ActivityDefinitionStruct ads = findActivity(work, actId);
		FileListPD fl = toFileList(ads.formPath);
		fl.modifyFileListElement(new FileListElement(name, path));
		ads.formPath = toBytes(fl);
	}

	public synchronized void deleteActivityFormPath(long actId, String user, String name) throws ServerOperationFailed
	{
		checkEditor(user);
		ActivityDefinitionStruct ads = findActivity(work, actId);
		FileListPD fl = toFileList(ads.formPath);
		fl.deleteFileListElement(name);
		ads.formPath = toBytes(fl);
	}

	// ------------------------------------------------------------------ triggers

	/**
	 * Sets the state of a trigger of this definition and stores it; returns the former state.
	 */
	public synchronized int setTriggerState(TriggerDefinitionStruct trigger, int stateFlag, String user) throws ServerOperationFailed
	{
		// Works on a copy of the committed definition, not on the working copy, so it needs no
		// edit lock.
		ProcessDefinitionStruct newPds = copy(pds);
		TriggerDefinitionStruct found = findTrigger(newPds.triggerDefinitions, trigger.id);
		// Process-level triggers are searched first, then each activity in order; the first match
		// wins.
		for (int i = 0; found == null && i < newPds.activityDefinitions.length; i++)
			found = findTrigger(newPds.activityDefinitions[i].triggerDefinitions, trigger.id);
		if (found == null)
			throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "setTriggerState: trigger " + trigger.id);
		int old = found.state;
		found.state = stateFlag;
		// Written at once, which also raises the sequence id.
		store(newPds);
		// The new state is copied into an open working copy, so a later commitEdit does not
		// restore the old state.
		if (work != null)
		{
			TriggerDefinitionStruct w = findTrigger(work.triggerDefinitions, trigger.id);
			for (int i = 0; w == null && i < work.activityDefinitions.length; i++)
				w = findTrigger(work.activityDefinitions[i].triggerDefinitions, trigger.id);
			if (w != null)
				w.state = stateFlag;
		}
		return old;
	}

	// ------------------------------------------------------------------ enactment

	public TWFProcessInstance createProcess(String clientActionId) throws ServerOperationFailed
	{
		// The instance is built from a copy of the committed definition, so changes in an open
		// edit do not reach it.
		return com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl.create(svcs, getAllDetails(), clientActionId, null);
	}

	public TWFProcessInstance createProcessWithData(ProcessInstanceAVLElement[] iteratorProperties, NameValueStruct[] names,
			NameValueStruct[] values, String clientActionId) throws ServerOperationFailed
	{
		return com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl.createWithData(svcs, getAllDetails(),
				iteratorProperties, names, values, clientActionId);
	}

	public TWFProcessInstance createProcessWithData(ProcessInstanceAVLElement[] iteratorProperties, NameValueStruct[] names,
			NameValueStruct[] values) throws ServerOperationFailed
	{
		// Without a client id, the server's own context acts.
		return createProcessWithData(iteratorProperties, names, values, svcs.getServerContext());
	}

	public TWFProcessInstance startProcess(String clientActionId) throws ServerOperationFailed
	{
		TWFProcessInstance pi = createProcess(clientActionId);
		// Started under the same id that created it.
		pi.start(clientActionId);
		return pi;
	}

	public BaseProcessInstanceIntf startNewProcessWithData(ProcessInstanceAVLElement[] pAVL, NameValueStruct[] pReqdNV,
			NameValueStruct[] pOptionalNV, String user) throws ServerOperationFailed
	{
		TWFProcessInstance pi = createProcessWithData(pAVL, pReqdNV, pOptionalNV, user);
		pi.start(user);
		return pi;
	}

	public TWFTransaction getTxnForEnactment() throws ServerOperationFailed
	{
		return new TWFTransaction();
	}

	public TWFTransaction getTxnForReadOp(String clientActionId) throws ServerOperationFailed
	{
		return new TWFTransaction();
	}

	public TWFTransaction getTxnForWriteOp(String clientActionId) throws ServerOperationFailed
	{
		// Only the write transaction requires the caller to hold the edit lock.
		checkEditor(clientActionId);
		return new TWFTransaction();
	}

	// ------------------------------------------------------------------ helpers

	private void lock(String context) throws ServerOperationFailed
	{
		// The current holder may lock again; any other context is refused while the lock is held.
		if (editContext != null && !editContext.equals(context))
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.LOCKED_EDITING_PROCESS);
			dLog.prn(DebugLog.ERR, "edit(" + id + "): locked by another client");
			throw sof;
		}
		editContext = context;
	}

	private void unlock()
	{
		editContext = null;
		// The lock and the working copy always go together.
		work = null;
	}

	private void checkEditor(String context) throws ServerOperationFailed
	{
		// A missing lock, a missing working copy or a different context all give the same
		// ENACTMENT_PROCESS_NEEDS_LOCK.
		if (editContext == null || work == null || !editContext.equals(context))
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ENACTMENT_PROCESS_NEEDS_LOCK);
			dLog.prn(DebugLog.ERR, "change of " + id + " without the edit lock");
			throw sof;
		}
	}

	private long newId(DbObjectTypeEnum type) throws ServerOperationFailed
	{
		return svcs.getObjectIDFactory().getDBObjectID(type);
	}

	private static ProcessDefinitionStruct copy(ProcessDefinitionStruct p) throws ServerOperationFailed
	{
		try
		{
			// Any clone failure is reported as EDIT_ENACTMENT_FAILED.
			return p.cloneStruct();
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.EDIT_ENACTMENT_FAILED, e);
		}
	}

	private static ActivityDefinitionStruct findActivity(ProcessDefinitionStruct p, long activityId) throws ServerOperationFailed
	{
		return p.activityDefinitions[activityIndex(p, activityId)];
	}

	private static int activityIndex(ProcessDefinitionStruct p, long activityId) throws ServerOperationFailed
	{
		for (int i = 0; i < p.activityDefinitions.length; i++)
			if (p.activityDefinitions[i].activityDefinitionId == activityId)
				return i;
		// A missing activity is reported as RETRIEVE_TEMPLATE_FROM_LCC_FAILED with the text
		// "activity <id>".
		throw new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, "activity " + activityId);
	}

	private static int arrowIndex(ProcessDefinitionStruct p, long arrowId) throws ServerOperationFailed
	{
		for (int i = 0; i < p.arrowDefinitions.length; i++)
			if (p.arrowDefinitions[i].arrowDefinitionId == arrowId)
				return i;
		throw new ServerOperationFailed(ErrorMessage.OPTION_ARROW_NOT_FOUND, Long.toString(arrowId));
	}

	private static TriggerDefinitionStruct findTrigger(TriggerDefinitionStruct[] triggers, long triggerId)
	{
		// A null array counts as empty and gives null.
		for (int i = 0; triggers != null && i < triggers.length; i++)
			if (triggers[i].id == triggerId)
				return triggers[i];
		return null;
	}

	private static void addAll(Vector v, TriggerDefinitionStruct[] triggers, boolean activeOnly)
	{
		for (int i = 0; triggers != null && i < triggers.length; i++)
			if (!activeOnly || triggers[i].state == TRIGGER_ACTIVE)
				v.addElement(triggers[i]);
	}

	private static TriggerDefinitionStruct[] toTriggers(Vector v)
	{
		TriggerDefinitionStruct[] t = new TriggerDefinitionStruct[v.size()];
		v.copyInto(t);
		return t;
	}

	private static Vector toVector(Object[] a)
	{
		// The capacity has room for the one element that the add methods append.
		Vector v = new Vector(a.length + 1);
		for (int i = 0; i < a.length; i++)
			v.addElement(a[i]);
		return v;
	}

	private static FileListPD toFileList(byte[] formPath) throws ServerOperationFailed
	{
		try
		{
			// A null or empty value starts an empty list instead of parsing.
			if (formPath == null || formPath.length == 0)
				return new FileListPD();
			// Decoded as UTF-8 to match toBytes; a parse failure becomes
			// RETRIEVE_COMMAND_FILE_FAILED.
			return (FileListPD) FileListPD.convertFromXML(new String(formPath, "UTF-8"));
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.RETRIEVE_COMMAND_FILE_FAILED, e);
		}
	}

	private static byte[] toBytes(FileListPD fl) throws ServerOperationFailed
	{
		try
		{
			// Encoded as UTF-8, which toFileList expects.
			return FileListPD.convertToXML(fl).getBytes("UTF-8");
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.RETRIEVE_COMMAND_FILE_FAILED, e);
		}
	}

	/**
	 * Form list as name (form name) and value (path) pairs.
	 */
	private static NameValueStruct[] toNameValues(byte[] formPath) throws ServerOperationFailed
	{
		// An empty form path gives an empty array, one pair for each list element.
		FileListElement[] e = toFileList(formPath).getAllFileListElements();
		NameValueStruct[] nv = new NameValueStruct[e.length];
		for (int i = 0; i < e.length; i++)
			nv[i] = new NameValueStruct(e[i].name, new ValueElement(e[i].path, 1));
		return nv;
	}
}
