/*
 * Bean-managed entity for one stored process definition. ejbCreate and ejbLoad fill id and pds
 * from the database, the read methods answer from pds, and every change is written at once through
 * store. Edits need a fixed order. edit or editForProcessInstance first takes the edit lock in the
 * static editLocks table, which all bean instances share and which holds a working copy. The form
 * path and data set setters change only that copy. commit stores the definition it is passed and
 * drops the lock, while cancelEdit drops it without storing. Starting instances gathers what they
 * produce into four per-bean vectors, which the get...ToPost methods hand out once.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.ObjectNotFoundException;

/**
 * The process definition entity of the EJB edition (bean-managed persistence, local). Its state
 * is the stored definition; the edit lock and the working copy of an open edit are kept per
 * definition for the whole server, whichever bean instance serves the call. The events and
 * notifications a call produces are handed to the caller by the get...ToPost methods.
 */
public class ProcessDefinitionEB implements EntityBean {

	/**
	 * The trigger state the getActiveTriggerDefinitions lookups accept; triggers in any other
	 * state are left out.
	 */
	public static final int TRIGGER_ACTIVE = 1;

	private static DebugLog dLog = new DebugLog("ProcessDefinitionEB");

	/** The open edits: definition id to EditLock. */
	private static Hashtable editLocks = new Hashtable();

	private EntityContext context;
	/**
	 * Taken from the stored definition in ejbCreate or from the primary key in ejbLoad. It is also
	 * the key of this definition in editLocks.
	 */
	private long id;
	/** The committed definition, as stored. */
	private ProcessDefinitionStruct pds;

	/**
	 * Items from started instances (take) or from push and post, kept in this bean instance only
	 * until the matching get...ToPost call.
	 */
	private Vector enactments = new Vector();
	private Vector notifications = new Vector();
	private Vector timers = new Vector();
	private Vector sqNotifications = new Vector();

	/** The client holding the edit of a definition and its working copy. */
	private static class EditLock {
		/**
		 * Compared with equals against the context of each later call, so lock, work, commit and
		 * cancelEdit all need the same context string.
		 */
		String editContext;
		/**
		 * Made from pds when the lock is created and changed by the setters. commit stores its own
		 * argument, not this copy.
		 */
		ProcessDefinitionStruct work;
	}

	// ------------------------------------------------------------------ life cycle

	/**
	 * Stores a new definition in the given state; the owner, when given, becomes its owner.
	 */
	public TWFElementPK ejbCreate(ProcessDefinitionStruct proc, int state, String owner, String clientContext) throws CreateException,
			ServerOperationFailed {
		DbServiceImpl dbs = null;
		try {
			dbs = new DbServiceImpl("ProcessDefinitionEB.create");
			// An id of zero or less draws a new one from ObjectIDFactory over the same connection;
			// a positive id is kept as given.
			if (proc.processDefinitionId <= 0)
				proc.processDefinitionId = ObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessDefinition, dbs);
			// proc itself is changed, so the caller sees the new id, state and owner afterwards.
			proc.state = state;
			if (owner != null && owner.length() > 0)
				proc.owner = owner;
			// The data set is tied to the definition id before the insert.
			if (proc.dataset != null)
				proc.dataset.definitionId = proc.processDefinitionId;
			dbs.createProcessDefinition(proc);
		}
		catch (Exception e) {
			// Any failure, including the id draw, becomes CREATE_TEMPLATE_FAILED.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_TEMPLATE_FAILED, e);
			dLog.prn(DebugLog.ERR, "ejbCreate: " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
		// Set only after a successful insert.
		id = proc.processDefinitionId;
		pds = copy(proc);
		return new TWFElementPK(id, clientContext);
	}

	public void ejbPostCreate(ProcessDefinitionStruct proc, int state, String owner, String clientContext) {
	}

	public TWFElementPK ejbFindByPrimaryKey(TWFElementPK primary) throws ObjectNotFoundException, ServerOperationFailed {
		// Existence is checked with a fresh read. The struct read here is dropped, and ejbLoad
		// reads it again.
		if (read(primary.getElementId()) == null)
			throw new ObjectNotFoundException("ProcessDefinition " + primary.getElementId());
		return primary;
	}

	public void ejbLoad() {
		// Reads the definition anew on every load. A read failure or a missing row becomes
		// EJBException, a system error for the container.
		id = ((TWFElementPK) context.getPrimaryKey()).getElementId();
		try {
			pds = read(id);
		}
		catch (ServerOperationFailed e) {
			throw new EJBException(e);
		}
		if (pds == null)
			throw new EJBException("ProcessDefinition " + id + " is gone");
	}

	/** Every change is written when it is made. */
	public void ejbStore() {
	}

	/**
	 * Deletes the stored definition.
	 */
	public void ejbRemove() {
		DbServiceImpl dbs = null;
		try {
			dbs = new DbServiceImpl("ProcessDefinitionEB.remove");
			dbs.deleteProcessDefinition(id);
			// The lock goes with the definition, so a client still holding it loses its working
			// copy.
			editLocks.remove(Long.valueOf(id));
		}
		catch (Exception e) {
			throw new EJBException(e);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
		// Dropped on passivation; ejbLoad fills it again before the next business call.
		pds = null;
	}

	public void setEntityContext(EntityContext ctx) {
		context = ctx;
	}

	public void unsetEntityContext() {
		context = null;
	}

	private static ProcessDefinitionStruct read(long procDefId) throws ServerOperationFailed {
		DbServiceImpl dbs = null;
		try {
			dbs = new DbServiceImpl("ProcessDefinitionEB.load");
			ProcessDefinitionStruct p = dbs.getProcessDefinition(procDefId);
			// Both null and a row whose id differs from the one requested count as not found.
			// Callers turn null into their own not-found errors.
			return p != null && p.processDefinitionId == procDefId ? p : null;
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, e);
			dLog.prn(DebugLog.ERR, "load(" + procDefId + "): " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	// ------------------------------------------------------------------ reading

	public long getTWFElementId() {
		return id;
	}

	public ProcessDefinitionStruct getAllDetails(String user) throws ServerOperationFailed {
		// The user is not used; every caller gets the same copy.
		return getAllDetails();
	}

	/**
	 * A copy of the committed definition: callers may change it freely.
	 */
	public ProcessDefinitionStruct getAllDetails() throws ServerOperationFailed {
		return copy(pds);
	}

	public ActivityDefinitionStruct getActivityDefinition(long activityId, String object) throws ServerOperationFailed {
		return getActivityDefinition(activityId);
	}

	public ActivityDefinitionStruct getActivityDefinition(long activityId) throws ServerOperationFailed {
		// Unlike getAllDetails, this returns the element of pds as it stands, without copy. An
		// unknown id throws from findActivity.
		return findActivity(pds, activityId);
	}

	public ArrowDefinitionStruct getArrowDefinition(long arrowId, String object) throws ServerOperationFailed {
		return getArrowDefinition(arrowId);
	}

	public ArrowDefinitionStruct getArrowDefinition(long arrowId) throws ServerOperationFailed {
		// Linear search by arrowDefinitionId. An unknown id throws OPTION_ARROW_NOT_FOUND with the
		// id as text.
		for (int i = 0; i < pds.arrowDefinitions.length; i++)
			if (pds.arrowDefinitions[i].arrowDefinitionId == arrowId)
				return pds.arrowDefinitions[i];
		throw new ServerOperationFailed(ErrorMessage.OPTION_ARROW_NOT_FOUND, Long.toString(arrowId));
	}

	public DataSetDefinitionStruct getProcessDataSetDefinition(String object) throws ServerOperationFailed {
		return getProcessDataSetDefinition();
	}

	public DataSetDefinitionStruct getProcessDataSetDefinition() throws ServerOperationFailed {
		// May be null, since a definition can be stored without a data set.
		return pds.dataset;
	}

	public DataSetDefinitionStruct getActivityDataSetDefinition(String ntCred, long activityId, String genToolLang) throws ServerOperationFailed {
		// ntCred and genToolLang are not used.
		return findActivity(pds, activityId).dataset;
	}

	public ProcessTimerDefinitionStruct getProcessTimerDefinition(long timerDefId, String user) throws ServerOperationFailed {
		for (int i = 0; i < pds.timerDefinitions.length; i++)
			if (pds.timerDefinitions[i].timerDefinitionId == timerDefId)
				return pds.timerDefinitions[i];
		throw new ServerOperationFailed(ErrorMessage.TIMERACTION_NOT_FOUND, Long.toString(timerDefId));
	}

	public ActivityTimerDefinitionStruct getActivityTimerDefinition(long actId, long timerDefId, String user) throws ServerOperationFailed {
		// The activity is looked up first, so an unknown activity fails with its own error before
		// the timer search.
		ActivityDefinitionStruct ads = findActivity(pds, actId);
		for (int i = 0; i < ads.timerDefinitions.length; i++)
			if (ads.timerDefinitions[i].timerDefinitionId == timerDefId)
				return ads.timerDefinitions[i];
		throw new ServerOperationFailed(ErrorMessage.TIMERACTION_NOT_FOUND, Long.toString(timerDefId));
	}

	public NameValueStruct[] getFormPaths(String user) throws ServerOperationFailed {
		// formPath holds a FileListPD as UTF-8 XML; toNameValues decodes it.
		return toNameValues(pds.formPath);
	}

	public NameValueStruct[] getActivityFormPaths(long actId, String user) throws ServerOperationFailed {
		return toNameValues(findActivity(pds, actId).formPath);
	}

	public TriggerDefinitionStruct[] getTriggerDefinitions(String user) throws ServerOperationFailed {
		// Process-level triggers come first, then those of each activity in array order, whatever
		// their state.
		Vector v = new Vector();
		addAll(v, pds.triggerDefinitions, false);
		for (int i = 0; i < pds.activityDefinitions.length; i++)
			addAll(v, pds.activityDefinitions[i].triggerDefinitions, false);
		return toTriggers(v);
	}

	public TriggerDefinitionStruct[] getActiveTriggerDefinitions(String user) throws ServerOperationFailed {
		Vector v = new Vector();
		// Only process-level triggers in state TRIGGER_ACTIVE are returned; activity triggers are
		// left out.
		addAll(v, pds.triggerDefinitions, true);
		return toTriggers(v);
	}

	public TriggerDefinitionStruct[] getActiveTriggerDefinitions(ActivityDefinitionStruct activityStruct, String user) throws ServerOperationFailed {
		Vector v = new Vector();
		// Reads the triggers of the struct it is given, with no check that the struct belongs to
		// this definition.
		addAll(v, activityStruct.triggerDefinitions, true);
		return toTriggers(v);
	}

	/**
	 * Whether the client of the context may change the definition: with the security switch on,
	 * only its owner, a template publisher or an administrator may.
	 */
	public boolean checkAccessPermission(ProcessDefinitionStruct proc, String clientContext) throws ServerOperationFailed {
		// Every change is allowed when the security switch is off, when there is no context, or
		// for a server-internal context.
		if (!SystemEnvironment.vSecuritySwitch || clientContext == null || ActiveUsers.isServerInternalContext(clientContext))
			return true;
		String user = ActiveUsers.getClientLoginNameFromContext(clientContext);
		// The owner is matched against the login name without regard to case.
		if (user != null && proc.owner != null && proc.owner.equalsIgnoreCase(user))
			return true;
		// Administrators are checked first, then template publishers, each through the directory
		// service.
		if (isMember(SystemEnvironment.vAdminRole, user) || isMember(SystemEnvironment.vTemplatePublishers, user))
			return true;
		// Refusal is an exception: the method never returns false.
		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNAUTHORIZED_PROCESS_OWNER, user);
		sof.setParam(1, proc.processDefinitionId);
		dLog.prn(DebugLog.ERR, "checkAccessPermission: " + sof);
		throw sof;
	}

	private static boolean isMember(String role, String user) throws ServerOperationFailed {
		// An unset role or an unknown user is no member. A directory failure becomes
		// NO_ADMINISTRATOR_ROLE_FOUND with the role name, for either role.
		if (role == null || role.length() == 0 || user == null)
			return false;
		try {
			String[] users = LookupService.getDirectoryService().getUserList(role);
			for (int i = 0; users != null && i < users.length; i++)
				if (user.equalsIgnoreCase(users[i]))
					return true;
			return false;
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.NO_ADMINISTRATOR_ROLE_FOUND, e, role);
		}
	}

	// ------------------------------------------------------------------ edit lock

	public boolean isLockedForEdit(String object) throws ServerOperationFailed {
		// True while any client holds the lock; the argument is not used.
		return editLocks.containsKey(Long.valueOf(id));
	}

	/**
	 * Takes the edit lock for the context; returns the definition's sequence id.
	 */
	public int edit(String context) throws ServerOperationFailed {
		// Obsoleted and deleted definitions cannot be edited. The permission check runs before
		// lock, so a refused client never takes the lock.
		if (pds.state == ProcessDefinitionStatesEnum._Obsoleted || pds.state == ProcessDefinitionStatesEnum._Deleted) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.EDIT_PUBLISHED_TEMPLATE_FAILED);
			dLog.prn(DebugLog.ERR, "edit(" + id + "): " + sof);
			throw sof;
		}
		checkAccessPermission(pds, context);
		lock(context);
		// The sequence id of the committed definition, which store raises by one on each write.
		return pds.sequenceId;
	}

	public void editForProcessInstance(String user) throws ServerOperationFailed {
		// Takes the lock without edit's state and permission checks.
		lock(user);
	}

	public void cancel(String context) throws ServerOperationFailed {
		cancelEdit(context);
	}

	public void cancelEdit(String context) throws ServerOperationFailed {
		synchronized (editLocks) {
			EditLock l = (EditLock) editLocks.get(Long.valueOf(id));
			// A missing lock is no error. A lock held by another context is refused and kept.
			if (l == null)
				return;
			if (!l.editContext.equals(context)) {
				dLog.prn(DebugLog.ERR, "cancelEdit(" + id + "): locked by another client");
				throw new ServerOperationFailed(ErrorMessage.CANCEL_TEMPLATE_EDIT_FAILED);
			}
			editLocks.remove(Long.valueOf(id));
		}
	}

	public boolean unlockForEnactment() throws ServerOperationFailed {
		// Removes the lock whoever holds it, without cancelEdit's context check, and reports
		// whether there was one.
		return editLocks.remove(Long.valueOf(id)) != null;
	}

	/**
	 * Releases the edit locks the context holds (its client logged out).
	 */
	public static void releaseLocksOf(String context) {
		synchronized (editLocks) {
			// Scans the locks of every definition, so one logout frees each definition that
			// context was editing. Removal goes through the iterator while editLocks is held.
			Iterator it = editLocks.values().iterator();
			while (it.hasNext())
				if (((EditLock) it.next()).editContext.equals(context))
					it.remove();
		}
	}

	/**
	 * Stores the given definition as the new content of this one and releases the edit lock.
	 */
	public ProcessDefinitionStruct commit(ProcessDefinitionStruct pDefn, String context) throws ServerOperationFailed {
		EditLock l = (EditLock) editLocks.get(Long.valueOf(id));
		// A commit needs either this context's lock or, with no lock at all, the permission that
		// edit checks.
		if (l != null && !l.editContext.equals(context)) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.LOCKED_EDITING_PROCESS);
			dLog.prn(DebugLog.ERR, "commit(" + id + "): " + sof);
			throw sof;
		}
		if (l == null)
			checkAccessPermission(pds, context);
		// pDefn is stored, not the working copy; store sets its id, state and sequence id.
		store(copy(pDefn));
		synchronized (editLocks) {
			// Removed only if it is still the lock read at the start, so a lock another context
			// took meanwhile is kept.
			if (l != null && editLocks.get(Long.valueOf(id)) == l)
				editLocks.remove(Long.valueOf(id));
		}
		return copy(pds);
	}

	public void setProcessDataSetDefinition(DataSetDefinitionStruct defnStruct, String object) throws ServerOperationFailed {
		// Changes only the working copy, and sets the definition id on defnStruct itself.
		ProcessDefinitionStruct work = work(object);
		defnStruct.definitionId = id;
		work.dataset = defnStruct;
	}

	private void store(ProcessDefinitionStruct newPds) throws ServerOperationFailed {
		// The id and state come from the committed definition whatever newPds carries. The
		// sequence id becomes one more, so a definition at 7 is stored as 8.
		newPds.processDefinitionId = id;
		newPds.state = pds.state;
		newPds.sequenceId = pds.sequenceId + 1;
		if (newPds.dataset != null)
			newPds.dataset.definitionId = id;
		DbServiceImpl dbs = null;
		try {
			dbs = new DbServiceImpl("ProcessDefinitionEB.store");
			// The update runs in one transaction. On failure it is rolled back, a rollback error
			// is only logged, and the first error is thrown as COMMIT_TEMPLATE_EDIT_FAILED.
			dbs.beginTransaction();
			UserAgentImpl.updateProcessDefinition(newPds, dbs);
			dbs.commitTransaction();
		}
		catch (Exception e) {
			try {
				if (dbs != null)
					dbs.rollbackTransaction();
			}
			catch (Exception re) {
				dLog.prn(DebugLog.ERR, "store: rollback " + re);
			}
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COMMIT_TEMPLATE_EDIT_FAILED, e);
			dLog.prn(DebugLog.ERR, "store(" + id + "): " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
		// Replaced only after the commit succeeded, so a failed store leaves pds as it was.
		pds = newPds;
	}

	// ------------------------------------------------------------------ form paths

	public void addFormPath(String user, String name, String path) throws ServerOperationFailed {
		// Each form path change decodes the working copy's list, changes it and encodes it again.
		// The user string serves as the edit context whose lock is needed.
		ProcessDefinitionStruct work = work(user);
		FileListPD fl = toFileList(work.formPath);
		fl.addFileListElement(new FileListElement(name, path));
		work.formPath = toBytes(fl);
	}

	public void modifyFormPath(String user, String name, String path) throws ServerOperationFailed {
		ProcessDefinitionStruct work = work(user);
		FileListPD fl = toFileList(work.formPath);
		fl.modifyFileListElement(new FileListElement(name, path));
		work.formPath = toBytes(fl);
	}

	public void deleteFormPath(String user, String name) throws ServerOperationFailed {
		ProcessDefinitionStruct work = work(user);
		FileListPD fl = toFileList(work.formPath);
		fl.deleteFileListElement(name);
		work.formPath = toBytes(fl);
	}

	public void modifyActivityFormPath(long actId, String user, String name, String path) throws ServerOperationFailed {
		// An unknown activity throws before its list is read.
		ActivityDefinitionStruct ads = findActivity(work(user), actId);
		FileListPD fl = toFileList(ads.formPath);
		fl.modifyFileListElement(new FileListElement(name, path));
		ads.formPath = toBytes(fl);
	}

	public void deleteActivityFormPath(long actId, String user, String name) throws ServerOperationFailed {
		ActivityDefinitionStruct ads = findActivity(work(user), actId);
		FileListPD fl = toFileList(ads.formPath);
		fl.deleteFileListElement(name);
		ads.formPath = toBytes(fl);
	}

	// ------------------------------------------------------------------ triggers

	/**
	 * Sets the state of a trigger of this definition and stores it; returns the former state.
	 */
	public int setTriggerState(TriggerDefinitionStruct trigger, int stateFlag, String user) throws ServerOperationFailed {
		// Changes a copy of pds and stores it at once; the edit lock is neither needed nor
		// checked.
		ProcessDefinitionStruct newPds = copy(pds);
		TriggerDefinitionStruct found = findTrigger(newPds.triggerDefinitions, trigger.id);
		// Process-level triggers are searched first, then each activity's, stopping at the first
		// id match.
		for (int i = 0; found == null && i < newPds.activityDefinitions.length; i++)
			found = findTrigger(newPds.activityDefinitions[i].triggerDefinitions, trigger.id);
		if (found == null)
			throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "setTriggerState: trigger " + trigger.id);
		int old = found.state;
		found.state = stateFlag;
		// Raises the sequence id through store, as a commit does.
		store(newPds);
		return old;
	}

	// ------------------------------------------------------------------ enactment

	public ProcessInstanceER createProcess(String user) throws ServerOperationFailed {
		// Instances are built from the committed definition, never from an open working copy.
		return LookupService.createProcessInstance(getAllDetails(), null, null, null, user);
	}

	public ProcessInstanceER createSubProc(ProcessInstanceAVLElement[] piVariables, NameValueStruct[] data, NameValueStruct[] vouchers, String userId)
			throws ServerOperationFailed {
		return LookupService.createProcessInstance(getAllDetails(), piVariables, data, vouchers, userId);
	}

	public ProcessInstanceER createProcessWithData(ProcessInstanceAVLElement[] piVariables, NameValueStruct[] data, NameValueStruct[] vouchers)
			throws ServerOperationFailed {
		// The trigger handler's server-internal context stands in as the user.
		return LookupService.createProcessInstance(getAllDetails(), piVariables, data, vouchers,
				ActiveUsers.getServerInternalContext(ActiveUsers.SERVER_INTERNAL_OBJECT_TRIGGER_HANDLER));
	}

	/**
	 * Creates and starts an instance; what the start produced goes out with this definition.
	 */
	public ProcessInstanceER startProcess(String user) throws ServerOperationFailed {
		ProcessInstanceER pi = createProcess(user);
		pi.start(user);
		// take must follow start. It drains what start queued on the instance into this bean's
		// vectors, for the caller to fetch through the get...ToPost methods.
		take(pi);
		return pi;
	}

	/**
	 * As startProcess, with the instance fields, the data set values (required) and the
	 * attachments (optional); the instance takes the attachments before the data set values.
	 */
	public BaseProcessInstanceIntf startNewProcessWithData(ProcessInstanceAVLElement[] pAVL, NameValueStruct[] pReqdNV, NameValueStruct[] pOptionalNV,
			String user) throws ServerOperationFailed {
		// pOptionalNV goes in createSubProc's data position and pReqdNV in its vouchers position.
		ProcessInstanceER pi = createSubProc(pAVL, pOptionalNV, pReqdNV, user);
		pi.start(user);
		take(pi);
		return pi;
	}

	private void take(ProcessInstanceER pi) {
		addAll(enactments, pi.getEnactmentsToPost());
		addAll(notifications, pi.getNotificationsToPost());
		addAll(timers, pi.getTimerInstanceToPost());
		addAll(sqNotifications, pi.getSQNotificationsToPost());
	}

	private static void addAll(Vector to, Vector from) {
		// Null vectors from the instance are skipped.
		if (from != null)
			to.addAll(from);
	}

	public void push(NotificationInfo info) throws ServerOperationFailed {
		// Held until getNotificationsToPost is called.
		notifications.addElement(info);
	}

	public void post(TWFEvent[] events) throws ServerOperationFailed {
		for (int i = 0; events != null && i < events.length; i++)
			enactments.addElement(events[i]);
	}

	/** The enactment events produced since the last call; they are handed over once. */
	public Vector getEnactmentsToPost() {
		Vector v = enactments;
		// Swapping in a fresh vector hands each item over once; a second call straight after
		// returns an empty vector.
		enactments = new Vector();
		return v;
	}

	public Vector getNotificationsToPost() {
		Vector v = notifications;
		notifications = new Vector();
		return v;
	}

	public Vector getTimerInstanceToPost() {
		Vector v = timers;
		timers = new Vector();
		return v;
	}

	public Vector getSQNotificationsToPost() {
		Vector v = sqNotifications;
		sqNotifications = new Vector();
		return v;
	}

	// ------------------------------------------------------------------ helpers

	private void lock(String context) throws ServerOperationFailed {
		synchronized (editLocks) {
			EditLock l = (EditLock) editLocks.get(Long.valueOf(id));
			// A lock held by another context is refused.
			if (l != null && !l.editContext.equals(context)) {
				dLog.prn(DebugLog.ERR, "edit(" + id + "): locked by another client");
				throw new ServerOperationFailed(ErrorMessage.LOCKED_EDITING_PROCESS);
			}
			// The lock is reentrant for the same context: a second call keeps the existing working
			// copy and its changes.
			if (l == null) {
				l = new EditLock();
				l.editContext = context;
				l.work = copy(pds);
				editLocks.put(Long.valueOf(id), l);
			}
		}
	}

	/**
	 * The working copy of the edit the context holds.
	 */
	private ProcessDefinitionStruct work(String context) throws ServerOperationFailed {
		EditLock l = (EditLock) editLocks.get(Long.valueOf(id));
		// Every setter passes through here. No lock, or another context's lock, throws
		// ENACTMENT_PROCESS_NEEDS_LOCK.
		if (l == null || !l.editContext.equals(context)) {
			dLog.prn(DebugLog.ERR, "change of " + id + " without the edit lock");
			throw new ServerOperationFailed(ErrorMessage.ENACTMENT_PROCESS_NEEDS_LOCK);
		}
		// The copy itself is returned, so a caller's changes land in the lock's working copy.
		return l.work;
	}

	private static ProcessDefinitionStruct copy(ProcessDefinitionStruct p) throws ServerOperationFailed {
		try {
			return p.cloneStruct();
		}
		catch (Exception e) {
			// Any cloning failure becomes EDIT_ENACTMENT_FAILED.
			throw new ServerOperationFailed(ErrorMessage.EDIT_ENACTMENT_FAILED, e);
		}
	}

	private static ActivityDefinitionStruct findActivity(ProcessDefinitionStruct p, long activityId) throws ServerOperationFailed {
		for (int i = 0; i < p.activityDefinitions.length; i++)
			if (p.activityDefinitions[i].activityDefinitionId == activityId)
				return p.activityDefinitions[i];
		// Throws rather than returning null, so callers need no null check.
		throw new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED, "activity " + activityId);
	}

	private static TriggerDefinitionStruct findTrigger(TriggerDefinitionStruct[] triggers, long triggerId) {
		// A null array counts as empty. The null result tells setTriggerState to go on searching.
		for (int i = 0; triggers != null && i < triggers.length; i++)
			if (triggers[i].id == triggerId)
				return triggers[i];
		return null;
	}

	private static void addAll(Vector v, TriggerDefinitionStruct[] triggers, boolean activeOnly) {
		for (int i = 0; triggers != null && i < triggers.length; i++)
			if (!activeOnly || triggers[i].state == TRIGGER_ACTIVE)
				v.addElement(triggers[i]);
	}

	private static TriggerDefinitionStruct[] toTriggers(Vector v) {
		TriggerDefinitionStruct[] t = new TriggerDefinitionStruct[v.size()];
		v.copyInto(t);
		return t;
	}

	private static FileListPD toFileList(byte[] formPath) throws ServerOperationFailed {
		try {
			// A missing or empty list gives an empty FileListPD, so the first addFormPath starts a
			// new list.
			if (formPath == null || formPath.length == 0)
				return new FileListPD();
			// The bytes are decoded as UTF-8, matching toBytes.
			return (FileListPD) FileListPD.convertFromXML(new String(formPath, "UTF-8"));
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.RETRIEVE_COMMAND_FILE_FAILED, e);
		}
	}

	private static byte[] toBytes(FileListPD fl) throws ServerOperationFailed {
		try {
			return FileListPD.convertToXML(fl).getBytes("UTF-8");
		}
		catch (Exception e) {
			throw new ServerOperationFailed(ErrorMessage.RETRIEVE_COMMAND_FILE_FAILED, e);
		}
	}

	/**
	 * Form list as name (form name) and value (path) pairs.
	 */
	private static NameValueStruct[] toNameValues(byte[] formPath) throws ServerOperationFailed {
		// Each form becomes a string value under its name. Forms A at p1 and B at p2 give two
		// pairs, in the order getAllFileListElements returns them.
		FileListElement[] e = toFileList(formPath).getAllFileListElements();
		NameValueStruct[] nv = new NameValueStruct[e.length];
		for (int i = 0; i < e.length; i++)
			nv[i] = new NameValueStruct(e[i].name, new ValueElement(e[i].path, DataTypeEnum._DtString));
		return nv;
	}
}
