/*
 * Caches and edits one workflow process instance on the client, forwarding every server call
 * through a UserAgentProxy and keeping the instance's ProcessInstanceStruct locally between calls.
 * Two static tables tie the proxies together: procInstCache holds one proxy per
 * "instanceId:clientContext", and piSharedStruct holds one ObjectCacheHolder per instance id,
 * whose struct every proxy of that id reads until an edit clones it. Reads load lazily through
 * fetchFromServer. Server sequence ids, forced invalidations and SQ notifications arriving in
 * forward decide when the cached copies are dropped. Changes follow a fixed order: edit or
 * editForEnactment takes the server lock, the modify, add and delete methods change procEditStruct
 * and a private process definition proxy, and commit, cancel or their enactment forms send or
 * discard the collected changes. Registered ProcessInstanceListeners receive a
 * PROCESS_INSTANCE_CHANGED event for each matching notification.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ObjectCacheHolder;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessMigrationResult;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Both constructors are private, so instances come only from makeArchivedProcessInstanceProxy and
 * getProcInstProxy. Each of these stores the new proxy in procInstCache under the key
 * "instanceId:clientContext".
 */
public class ProcessInstanceProxy extends NtfxFilterer
{
	private long _processInstanceId;
	private String _clientContext;
	/**
	 * Set by edit() and for the span of migrateProcess, and cleared by commit, cancel and
	 * checkSameContext. Structural changes through AssureEditAndFetch need it, and start, abort
	 * and the other enactment calls refuse while it or inEnactmentEditMode is set.
	 */
	private boolean inEditMode;
	/**
	 * inEnactmentEditMode is set only by a successful editForEnactment and cleared by
	 * commitEditForEnactment or cancelEditForEnactment. edit() and editForEnactment each refuse to
	 * start while either mode is set.
	 */
	private boolean inEnactmentEditMode, isEnactmentModified;
	/**
	 * True only inside commitMulipleEdit; commit and commitEditForEnactment check it to capture
	 * the pre-commit struct and to build structConverter.
	 */
	private boolean inMultipleEditMode;
	/**
	 * Built after a committed change while inMultipleEditMode, and used by multipleEditHelper to
	 * derive each other instance's edit struct. It stays null when the commit found nothing to
	 * send, which commitMulipleEdit takes as the sign to return early.
	 */
	private StructerConverter structConverter;
	/**
	 * Carries the working ProcessInstanceStruct plus the pending attachments, dirty flags and
	 * activate/deactivate entries; the whole object goes to the server on commit. Outside an edit
	 * its procInstStruct may be the very object held in piSharedStruct.
	 */
	private ProcessEditStruct procEditStruct;
	/**
	 * Ids gathered during a structural edit as Long objects. commit turns the activity and timer
	 * vectors into long arrays on procEditStruct, modifiedAroowId holds arrow definition ids for
	 * StructerConverter, and addActivityId lets getActivityTimers recognise activities that exist
	 * only locally.
	 */
	private Vector deletedActivityId, modifiedActivityId, modifiedAroowId=new Vector(), deletedTimerInstId, addActivityId;
	private UserAgentProxy userAgentProxy;
	/**
	 * Decoded data set elements of the current struct. Every path that replaces the struct or
	 * re-encodes its data set sets this to null, so the next getAllProcessDataSetElements decodes
	 * again.
	 */
	private NameValueStruct[] udaVariableCache = null;
	/**
	 * Passed as the sequence number to invalidateIfNecessary to drop the cached structs whatever
	 * their sequence id, because that method tests for equality with this value before comparing
	 * sequence ids.
	 */
	private int forceCacheUpdate = -100;

	/**
	 * Non-null from a successful edit() until commit, cancel or a failed edit. While it is set,
	 * getProcessDefinition returns it, so reads see the definition changes made in the edit.
	 */
	private ProcessDefinitionProxy privateProcDefProx;
	/**
	 * Static and shared by every session in the process. The two factories are static
	 * synchronized, while destroy removes entries under the instance's own lock and relies on
	 * Hashtable locking each call.
	 */
	public static Hashtable procInstCache = new Hashtable();
	/**
	 * Keyed by Long instance id without the client context, so proxies for the same instance in
	 * different contexts share one struct. fetchFromServer, the commits, migrations and
	 * markAsError put into it; invalidation, delete notifications and adjustSize remove from it.
	 */
	public static Hashtable piSharedStruct = new Hashtable();

	private ProcessInstanceListener _listeners;
	private NtfxFilterer _ntfxFilterer;

	//bounds for the size of the shared struct cache; least recently accessed structs are removed first.
	public static int MAX_NUMBER_OF_STRUCT = 100;
	/**
	 * adjustSize trims the table down to this many entries once it grows past
	 * MAX_NUMBER_OF_STRUCT.
	 */
	public static int MIN_NUMBER_OF_STRUCT = 50;

	private final static long MAX_DURATION = 60*1000*60;

	private static Boolean cacheSynchronizedObject = new Boolean(true);

	/**
	 * Builds a live proxy with no struct loaded yet; the struct is fetched on first use.
	 * Registration with the session comes last, and if it fails the ModelException propagates, so
	 * getProcInstProxy never caches the proxy.
	 */
	private ProcessInstanceProxy(long processInstanceId, UserAgentProxy userAgent, String clientContext) throws ModelException
	{
		_processInstanceId = processInstanceId;
		userAgentProxy = userAgent;
		_clientContext = clientContext;
		inEditMode = false;
		inEnactmentEditMode = false;
		isEnactmentModified = false;
		procEditStruct = new ProcessEditStruct();
		deletedActivityId = new Vector();
		modifiedActivityId = new Vector();
		deletedTimerInstId = new Vector();
		addActivityId = new Vector();
		privateProcDefProx = null;
		udaVariableCache = null;
		try
		{
			//for a new Proxy object, register immediately for notifications
			WFSessionImpl wfs = (WFSessionImpl) WFSessionImpl.lookupSession(userAgent);
			// From this call on, the session may deliver notifications to forward, even before the
			// proxy reaches procInstCache.
			wfs.registerSQListener(_processInstanceId, this);
		}
		catch(Exception e)
		{
			ModelException me = new ModelException(ErrorMessage.PI_FAILED_SQ_REGISTERATION, e);
			Log.println(0, me.getMessage());
			throw me;
		}
	}

	/**
	 * Installs the given struct as the working copy, so reads such as getAllDetails answer from it
	 * with no fetch. userAgentProxy stays null and no notification listener is registered.
	 */
	private ProcessInstanceProxy(ProcessInstanceStruct pis, String clientContext)
	{
		_processInstanceId = pis.processInstanceId;
		userAgentProxy = null;
		_clientContext = clientContext;
		inEditMode = false;
		inEnactmentEditMode = false;
		isEnactmentModified = false;
		procEditStruct = new ProcessEditStruct();
		procEditStruct.procInstStruct = pis;
		udaVariableCache = null;
		deletedActivityId = new Vector();
		modifiedActivityId = new Vector();
		deletedTimerInstId = new Vector();
		addActivityId = new Vector();
		privateProcDefProx = null;
	}

	/**
	 * Always builds a fresh proxy and replaces any cached one under the same key, unlike
	 * getProcInstProxy, which reuses an existing entry.
	 */
	public synchronized static ProcessInstanceProxy makeArchivedProcessInstanceProxy(ProcessInstanceStruct pis,
																					String clientContext)
	{
		Log.println(2, "ProcessInstanceProxy.makeArchivedProcessInstanceProxy");
		ProcessInstanceProxy procInstProxy = new ProcessInstanceProxy(pis, clientContext);
		// For instance 42 and context "web" the key is "42:web"; a null context gives "42:null"
		// through string concatenation.
		String procInstIdKey = Long.toString(pis.processInstanceId) + ":" +clientContext;
		procInstCache.put(procInstIdKey, procInstProxy);
		// we don't register for notifications with archived processes
		return procInstProxy;
	}

	/**
	 * Returns the cached proxy for the id and context, or makes and caches a new one, then checks
	 * the server's current sequence id. A failure of that check is only logged, so the proxy is
	 * returned with whatever it already had cached.
	 */
	public synchronized static ProcessInstanceProxy getProcInstProxy(long processInstanceId, UserAgentProxy userAgent,
																	 String clientContext) throws ModelException
	{
		Log.println(2, "ProcessInstanceProxy.getProcInstProxy");
		String procInstIdKey = Long.toString(processInstanceId) + ":" +clientContext;
		ProcessInstanceProxy procInstProxy = (ProcessInstanceProxy)procInstCache.get(procInstIdKey);
		if(procInstProxy == null)
		{
			procInstProxy = new ProcessInstanceProxy(processInstanceId, userAgent, clientContext);
			procInstCache.put(procInstIdKey, procInstProxy);
		}
		else
		{
			// A proxy found in the cache may hold an agent from an earlier connection.
			// checkSameContext moves it onto the caller's agent and drops the cached struct when
			// agent or context differ.
			procInstProxy.checkSameContext(userAgent, clientContext);
		}
		try
		{
			// If the local struct has sequenceId 5 and the server answers 7, both the local and
			// the shared copies are dropped; an answer of 5 or less keeps them.
			procInstProxy.invalidateIfNecessary(userAgent.piGetSeqId(processInstanceId));
		}
		catch(Exception e)
		{
			Log.println(0, "ProcessInstanceProxy.getProcInstProxy: "+e);
		}
		return procInstProxy;
	}

	/**
	 * Handles SQ notifications delivered by the session; anything that is not SQNotificationData
	 * is ignored.
	 */
	public synchronized void forward(NotificationData nd)
	{
		Log.println(2, "ProcessInstanceProxy.forward");
		if( !(nd instanceof SQNotificationData))
			return;
		SQNotificationData sqnd = (SQNotificationData) nd;

		// This runs before the class and instance filters below, so a Delete notification for any
		// class or instance destroys this proxy and drops its shared struct. If the notification
		// also matches this instance, an event is still fired afterwards.
		if(sqnd.eventType == NotificationTypeEnum.Delete.value())
		{
			destroy();
			piSharedStruct.remove(new Long(_processInstanceId));
		}

		if(sqnd.objectType != NotificationClassEnum.ProcessInstance.value())
			return;

		if(sqnd.procInstId != _processInstanceId)
			return;

		// An edit of this session keeps its copy with its changes until its commit or cancel (the
		// EJB edition's engine goes on with a process after the call that started it).
		if(inEditMode || inEnactmentEditMode)
			piSharedStruct.remove(new Long(_processInstanceId));
		else
			invalidateIfNecessary(sqnd.sequenceId);
		// Each event wraps this proxy in a new ProcessInstanceImpl. A failed session lookup or an
		// exception from a listener is logged and not rethrown, so the notifying caller never sees
		// it.
		try
		{
			ProcessInstanceImpl pi = new ProcessInstanceImpl(_processInstanceId, this,
															 WFSessionImpl.lookupSession(userAgentProxy));

			ProcessInstanceEvent event = new ProcessInstanceEvent(ProcessInstanceEvent.PROCESS_INSTANCE_CHANGED, pi, ProcessInstanceEvent.PROCESS_INSTANCE);
			fireEvent(event);
		}
		catch(Exception e)
		{
			Log.println(0, "ProcessInstanceProxy.forward: "+e);
		}
	}

	/**
	 * Unconditional form of invalidation used for NTFX events: the local caches and the shared
	 * entry go regardless of sequence ids.
	 */
	void invalidateCacheForNtfxEvent()
	{
		Log.println(2, "ProcessInstanceProxy.invalidateCacheForNtfxEvent");
		clearAllCaches();
		piSharedStruct.remove(new Long(_processInstanceId));
	}

	/**
	 * Makes two independent checks, one on the proxy's own struct and one on the shared struct.
	 * Each is dropped when newSeqNo equals forceCacheUpdate or is strictly greater than that
	 * struct's sequenceId. An equal or older number keeps it, and an absent struct is skipped.
	 */
	public void invalidateIfNecessary(int newSeqNo)
	{
		if((procEditStruct.procInstStruct !=null) && (newSeqNo == forceCacheUpdate
				|| newSeqNo > procEditStruct.procInstStruct.sequenceId))
		{
			clearAllCaches();
		}
		// Locks the shared table so the read of the holder and its removal happen as one step with
		// respect to other code locking the same table.
		synchronized(piSharedStruct)
		{
			ObjectCacheHolder hldr = (ObjectCacheHolder)piSharedStruct.get(new Long(_processInstanceId));
			// get the cached struct for this ID from the agent's cache
			ProcessInstanceStruct sharedpi = null;
			if (hldr!=null)
			{
				sharedpi = hldr.getProcInstStruct();
			}
			if((sharedpi !=null) && (newSeqNo == forceCacheUpdate
						|| newSeqNo > sharedpi.sequenceId))
			{
				piSharedStruct.remove(new Long(_processInstanceId));
			}
		}
	}

	/**
	 * Runs after the edit lock is taken. It loads the struct if needed and, when the working
	 * struct is the same object as the shared one, clones it so edit changes do not show in the
	 * struct other proxies read.
	 */
	private void assureStructNotShared() throws Exception
	{
				  if(this.procEditStruct.procInstStruct==null)
						  fetchFromServer();
				  Long idkey = new Long(_processInstanceId);

					// get the cached struct for this ID from the agent's cache
				  ProcessInstanceStruct sharedStruct=null;
					  ObjectCacheHolder hldr = (ObjectCacheHolder)piSharedStruct.get(idkey);
					  if (hldr!=null)
					  {
						sharedStruct = hldr.getProcInstStruct();
					  }
				  //now compare the shared cached object with the cached object
				  if(this.procEditStruct.procInstStruct==sharedStruct)
				  {
					this.procEditStruct.procInstStruct = this.procEditStruct.procInstStruct.cloneStruct();
					// Reset so later data set reads decode from the clone.
					udaVariableCache = null;
				  }
	}

	/**
	 * Drops the working struct and its derived caches. piSharedStruct, the edit flags,
	 * actDeactState and processStructureModified are left untouched, and callers clear those
	 * themselves.
	 */
	private void clearAllCaches()
	{
		procEditStruct.procInstStruct = null;
		udaVariableCache = null;
		procEditStruct.attachments = null;
		procEditStruct.dataSetModified = false;
		isEnactmentModified = false;
	}

	/**
	 * Runs on every cache hit in getProcInstProxy.
	 */
	private void checkSameContext(UserAgentProxy otherUserAgentProxy, String clientContext)
	{
		Log.println(2, "ProcessInstanceProxy.checkSameContext");
		// check to see if the user agent to be used is same. It may be different because
		// a previous user agent got disconnected
		if(userAgentProxy.getWrappedObject() != otherUserAgentProxy.getWrappedObject() ||
		   (_clientContext != clientContext && (_clientContext == null || !_clientContext.equals(clientContext))))
		{
			// Contexts are compared by value above, so an equal string held in another object
			// is no change. The existing UserAgentProxy is updated in place rather than
			// replaced.
			userAgentProxy.setWrappedObject(otherUserAgentProxy.getWrappedObject());
			_clientContext = clientContext;
			//new user agent fetch structure again
			clearAllCaches();
			// Edit-only operations refuse after this until edit() is called again;
			// privateProcDefProx is left as it is.
			inEditMode = false;
		}
	}


	/**
	 * Looks in three places in order: the proxy's own struct, the shared table, then the server,
	 * and stores a server result in the shared table. Any failure is logged and rethrown as
	 * ServerOperationFailed with RETRIEVE_PROCESS_FROM_LCC_FAILED.
	 */
	private synchronized void fetchFromServer() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.fetchFromServer");
		try
		{
			// do not reload if a structure is already held
			if(null!=procEditStruct.procInstStruct)
				return;

			Long piId = new Long(_processInstanceId);

			// release our current cached structure, set to null
			procEditStruct.procInstStruct = null;

			// get the cached struct for this ID from the agent's cache
			ObjectCacheHolder hldr = (ObjectCacheHolder)piSharedStruct.get(piId);
			if (hldr!=null)
			{
				// use the shared structure
				procEditStruct.procInstStruct = hldr.getProcInstStruct();
			}
			// Whatever struct ends up installed, the decoded data set belonged to the previous
			// one.
			udaVariableCache = null;
			if (procEditStruct.procInstStruct!=null) // found one in agent's cache
					return;

			// otherwise, fetch a new instance of the structure from the server, and set it into agent's cache
			procEditStruct.procInstStruct = userAgentProxy.piGetAllDetails(_processInstanceId, _clientContext);
			//to keep cache under MAX_NUMBER_OF_STRUCT boundary
			adjustSize(piSharedStruct);
			hldr = new ObjectCacheHolder(procEditStruct.procInstStruct, null);
			// The working copy and the shared entry are now the same object, which is why edit
			// paths call assureStructNotShared before changing it.
			piSharedStruct.put(piId, hldr);		// set the new struct into the agent's shared struct
		}
		catch(Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_PROCESS_FROM_LCC_FAILED, e);
			Log.println(0, "ProcessInstanceProxy.fetchFromServer: "+e);
			throw sof;
		}
	}

	/**
	 * Gate for structural changes: refuses unless edit() succeeded, and loads the struct if it was
	 * dropped since then.
	 */
	private void AssureEditAndFetch() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.AssureEditAndFetch");
		if(!inEditMode)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE);
			Log.println(0, "ProcessInstanceProxy.AssureEditAndFetch: "+sof);
			throw sof;
		}
		if(procEditStruct.procInstStruct == null)
			fetchFromServer();
	}

	/**
	 * Returns the instance's definition proxy if it is already private, else a private copy from
	 * makePrivateProxy. Every failure becomes UNABLE_TO_FIND_PROCESS_DEFINITION carrying the
	 * instance id.
	 */
	private final ProcessDefinitionProxy getPrivateProcessDefinition()
												throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getPrivateProcessDefinition");
		try
		{
			ProcessDefinitionProxy procDefProx = getProcessDefinition();
			if(procDefProx.isPrivate())
				return procDefProx;

			//else create a new proxy
			return procDefProx.makePrivateProxy();
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_FIND_PROCESS_DEFINITION, ex,
																  Long.toString(_processInstanceId));
			Log.println(0, "ProcessInstanceProxy.getPrivateProcessDefinition: "+ex);
			throw sof;
		}
	}

	/**
	 * During a structural edit this is the private proxy. Otherwise it is the proxy for the
	 * struct's processDefinitionId, which forces a fetch if the struct is not loaded.
	 */
	public synchronized ProcessDefinitionProxy getProcessDefinition()
												throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getProcessDefinition");
		if(privateProcDefProx != null)
			return privateProcDefProx;

		if(procEditStruct.procInstStruct == null)
			fetchFromServer();
		long processDefinitionId = procEditStruct.procInstStruct.processDefinitionId;
		return ProcessDefinitionProxy.getProxy(processDefinitionId, userAgentProxy,
											   this._clientContext);
	}

	/**
	 * Resolves instance to activity to definition and returns the definition's formPath. An
	 * unknown activity id or a missing definition ends in COULD_NOT_GET_FORM_LIST.
	 */
	public synchronized byte[] getFormsForActivityInstance(long activityInstId)
													  throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getFormsForActivityInstance");
		try
		{
			ProcessDefinitionProxy procDefProx = getProcessDefinition();
			ActivityInstanceStruct ais = getActivity(activityInstId);
			ActivityDefinitionStruct ads = procDefProx.getActivityDefinition(ais.activityDefinitionId);
			return ads.formPath;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_GET_FORM_LIST, ex);
			Log.println(0, "ProcessInstanceProxy.getFormsForActivityInstance: "+ex);
			throw sof;
		}
	}

	/**
	 * Not cached: every call asks the server.
	 */
	public synchronized ElementIteratorProxy getHistory()
						throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getHistory");
		return userAgentProxy.piGetHistory(_processInstanceId, _clientContext);
	}

	/**
	 * Adds the definition to the private definition first, then builds a matching instance and
	 * appends it to the working struct. The activity exists on the server only after commit.
	 */
	public synchronized ActivityInstanceStruct addActivity(ActivityDefinitionStruct activityDefinition)
			throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.addActivity");
		try
		{
			AssureEditAndFetch();
			long actDefId = privateProcDefProx.addActivityDefinition(activityDefinition, _clientContext);
			// Arrays and the data set are created empty rather than left null, so code reading
			// their lengths works on the new activity.
			ActivityInstanceStruct activityInstance = new ActivityInstanceStruct();
			activityInstance.activityInstanceId = privateProcDefProx.getUniqueId();
			activityInstance.activityDefinitionId = actDefId;
			activityInstance.processInstanceId = _processInstanceId;
			// State 0 is the value deactivateActivityInstance refuses.
			activityInstance.state = 0;
			activityInstance.attachments = new byte[0];
			activityInstance.privateData = new byte[0];
			activityInstance.dataSet = new DataSetInstanceStruct();
			activityInstance.dataSet.value = new byte[0];
			activityInstance.customFields = new NameValueStruct[0];
			activityInstance.timers = new TimerInstanceStruct[0];
			// The data set instance shares the activity instance id.
			activityInstance.dataSet.instanceId = activityInstance.activityInstanceId;
			activityInstance.activityLabel = activityDefinition.label;
			activityInstance.typeId = activityDefinition.activityTypeId;

			//synchronisation of vector structure strt
			int len = procEditStruct.procInstStruct.activities.length;
			ActivityInstanceStruct[] actInstStruct = new ActivityInstanceStruct[len+1];
			for (int i=0; i<len; i++)
			{
				actInstStruct[i] = procEditStruct.procInstStruct.activities[i];
			}
			actInstStruct[len] = activityInstance;
			procEditStruct.procInstStruct.activities = actInstStruct;
			//synchronisation of vector structure end
			addActivityId.addElement(new Long(activityInstance.activityInstanceId));
			procEditStruct.processStructureModified = true;
			return activityInstance;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.TEMPLATE_ACTIVITY_ADD_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.addActivity: "+ex);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Removes an activity from the private definition and the working struct, first deleting every
	 * arrow that starts or ends at it. The id is kept for commit.
	 */
	public synchronized void deleteActivity(long activityInstanceId)
											throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.deleteActivity");
		try
		{
			AssureEditAndFetch();
			int len = procEditStruct.procInstStruct.activities.length;
			// An empty activity list is refused before any search; the outer catch then rewraps
			// this with DELETE_ACTIVITY_INSTANCE_FAILED.
			if(0 == len)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DELETE_ACTIVITY_ATTACHMENT_FAILED);
				Log.println(0, "ProcessInstanceProxy.deleteActivity: "+sof);
				throw sof;
			}

			// find the position of ActivityInstance in ActivityInstanceStruct[]
			int pos=-1;
			for(int i=0;  i<len; i++)
			{
				if(activityInstanceId == procEditStruct.procInstStruct.activities[i].activityInstanceId)
				{
					pos = i;
					break;
				}
			}
			if(pos == -1)
			{
				ServerOperationFailed sof4 = new ServerOperationFailed(ErrorMessage.DELETE_ACTIVITY_INSTANCE_FAILED);
				throw sof4;
			}
			ActivityInstanceStruct activityInstance = getActivity(activityInstanceId);
			privateProcDefProx.deleteActivityDefinition(activityInstance.activityDefinitionId,
					_clientContext);

			// deleteArrow replaces the arrows array with a copy one shorter, so after each removal
			// the index steps back and the length is reread. With arrows [a, b, c] and b touching
			// the activity, b goes at i=1, the array becomes [a, c], and i=1 then checks c. The
			// nested call takes the same lock, which Java monitors allow.
			int arrowLen = procEditStruct.procInstStruct.arrows.length;
			for(int i=0;i<arrowLen;i++)
			{
				ArrowInstanceStruct ais= procEditStruct.procInstStruct.arrows[i];
				if(ais.srcActivityInstanceId == activityInstanceId ||
				   ais.targetActivityInstanceId == activityInstanceId)
				{
					deleteArrow(ais.arrowInstanceId);
					i--;
					arrowLen = procEditStruct.procInstStruct.arrows.length;
				}
			}

			//synchronisation of vector structure start
			ActivityInstanceStruct[] actInstStruct = new ActivityInstanceStruct[len-1];
			for (int i=0; i<pos;i++)
			{
				actInstStruct[i] = procEditStruct.procInstStruct.activities[i];
			}
			for (int i=pos+1; i<len;i++)
			{
				actInstStruct[i-1] = procEditStruct.procInstStruct.activities[i];
			}
			//synchronisation of vector structure end
			procEditStruct.procInstStruct.activities = actInstStruct;
			deletedActivityId.addElement(new Long(activityInstanceId));
			procEditStruct.processStructureModified = true;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DELETE_ACTIVITY_INSTANCE_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.deleteActivity: "+ex);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Changes only the private definition; instance entries that point to it are left as they are.
	 * The definition id, not an instance id, is recorded for commit.
	 */
	public synchronized void modifyActivity(ActivityDefinitionStruct activityDefinition)
					throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.modifyActivity");
		try
		{
			AssureEditAndFetch();
			privateProcDefProx.modifyActivityDefinition(activityDefinition,
					_clientContext);
			modifiedActivityId.addElement(new Long(activityDefinition.activityDefinitionId));
			procEditStruct.processStructureModified = true;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.MODIFY_ACTIVITY_INSTANCE_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.modifyActivity: "+sof);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Linear search returning the live element, so a caller that changes it changes the working
	 * struct, which outside an edit may be the shared one.
	 */
	public synchronized ActivityInstanceStruct getActivity(long activityID)
								throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getActivity");
		if(procEditStruct.procInstStruct == null)
			fetchFromServer();

		int len = procEditStruct.procInstStruct.activities.length;
		for(int i=0;i<len; i++)
		{
			ActivityInstanceStruct actInstStruct = procEditStruct.procInstStruct.activities[i];

			if(actInstStruct.activityInstanceId == activityID)
			{
				return actInstStruct;
			}
		}

		// Thrown directly, not wrapped, with the missing id as parameter 0.
		ServerOperationFailed sof2 = new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_INSTANCE_ID_MISSING_ACTIVITY);
		sof2.setParam(0, Long.toString(activityID));
		Log.println(0, "ProcessInstanceProxy.getActivity: "+sof2);
		throw sof2;
	}

	/**
	 * Maps the definition's source and target to activity instances by definition id. If several
	 * activities share a definition id, the last one in the array is used.
	 */
	public synchronized ArrowInstanceStruct addArrow(ArrowDefinitionStruct arrowDefinition)
		   throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.addArrow");
		try
		{
			AssureEditAndFetch();
			ArrowInstanceStruct arrowInstance;

			boolean foundTargetActivity = false;
			boolean foundSourceActivity = false;
			arrowInstance = new ArrowInstanceStruct();

			int len = procEditStruct.procInstStruct.activities.length;
			for (int i=0;i<len; i++)
			{
				ActivityInstanceStruct ais= procEditStruct.procInstStruct.activities[i];
				if(ais.activityDefinitionId == arrowDefinition.srcActivityDefinitionId)
				{
					arrowInstance.srcActivityInstanceId = ais.activityInstanceId;
					foundSourceActivity = true;
				}

				if(ais.activityDefinitionId == arrowDefinition.targetActivityDefinitionId)
				{
					arrowInstance.targetActivityInstanceId = ais.activityInstanceId;
					foundTargetActivity = true;
				}
			}
			// Both endpoints are checked before the definition is added, so a missing endpoint
			// leaves the private definition unchanged.
			if(foundSourceActivity == false)
			{
				ServerOperationFailed sof5 = new ServerOperationFailed(ErrorMessage.ADD_ARROW_FAILED_NO_SOURCE_TARGET);
				sof5.setParam(0, Long.toString(arrowDefinition.srcActivityDefinitionId));
				throw sof5;
			}
			if(foundTargetActivity == false)
			{
				ServerOperationFailed sof6 = new ServerOperationFailed(ErrorMessage.MARK_WORKITEM_READ_FAILED);
				sof6.setParam(0, Long.toString(arrowDefinition.targetActivityDefinitionId));
				throw sof6;
			}

			long arwDefId = privateProcDefProx.addArrowDefinition(arrowDefinition, _clientContext);
			arrowInstance.arrowInstanceId = privateProcDefProx.getUniqueId();
			arrowInstance.arrowDefinitionId = arwDefId;
			arrowInstance.processInstanceId = _processInstanceId;
			arrowInstance.label = arrowDefinition.label;

			//synchionisation of Vector structure start
			int arrowlen = procEditStruct.procInstStruct.arrows.length;
			ArrowInstanceStruct[] ais = new ArrowInstanceStruct[arrowlen+1];

			for (int i=0; i<arrowlen; i++)
			{
				ais[i] = procEditStruct.procInstStruct.arrows[i];
			}
			ais[arrowlen] = arrowInstance;
			procEditStruct.procInstStruct.arrows = ais;
			//synchronisation of Vector structure end
			procEditStruct.processStructureModified = true;
			return arrowInstance;
		}
		catch(Exception ex)
		{
			// Every failure, including the two thrown above, is rewrapped with
			// ADD_ARROW_FAILED_NO_SOURCE_TARGET and only the message text of the original.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ADD_ARROW_FAILED_NO_SOURCE_TARGET, ex.getMessage());
			Log.println(0, "ProcessInstanceProxy.addArrow: "+ex);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Locates the arrow instance, deletes its definition from the private definition, then removes
	 * the instance from the working array.
	 */
	public synchronized void deleteArrow(long arrowInstanceId)
										 throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.deleteArrow");
		try
		{
			AssureEditAndFetch();

			long arrowDefId = -1;
			int len = procEditStruct.procInstStruct.arrows.length;

			int pos = -1;
			for(int i=0; i< len; i++)
			{
				if(arrowInstanceId == procEditStruct.procInstStruct.arrows[i].arrowInstanceId)
				{
					arrowDefId = procEditStruct.procInstStruct.arrows[i].arrowDefinitionId;
					pos = i;
					break;
				}
			}
			if(pos == -1)
			{
				ServerOperationFailed sof4 = new ServerOperationFailed(ErrorMessage.INVALID_ARROW_INSTANCE);
				sof4.setParam(1, arrowInstanceId);
				throw sof4;
			}
			// The definition goes first; if that call throws, the instance array is left as it
			// was.
			privateProcDefProx.deleteArrowDefinition(arrowDefId, _clientContext);

			//synchronization of Vector structure start
			ArrowInstanceStruct[] arrowInstStruct = new ArrowInstanceStruct[len-1];

			// Skips index pos: arrows [a, b, c] with pos 1 become [a, c].
			for (int i=0; i<pos;i++)
			{
				arrowInstStruct[i] = procEditStruct.procInstStruct.arrows[i];
			}
			for (int i=pos+1; i<len;i++)
			{
				arrowInstStruct[i-1] = procEditStruct.procInstStruct.arrows[i];
			}
			procEditStruct.procInstStruct.arrows = arrowInstStruct;
			//synchronisation of vector structure end
			procEditStruct.processStructureModified = true;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DELETE_ARROW_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.deleteArrow: "+sof);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Finds the first arrow instance built from the given definition id and resolves the new
	 * endpoints the same way addArrow does. It then updates the definition and rewrites the
	 * instance's label and endpoints in place.
	 */
	public synchronized void modifyArrow(ArrowDefinitionStruct arrowDefinition)
					throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.modifyArrow");
		try
		{
			AssureEditAndFetch();
			ArrowInstanceStruct arrowInst = null;
			ArrowInstanceStruct tmpArrowInst = null;

			int arrLen = procEditStruct.procInstStruct.arrows.length;
			for (int i=0; i<arrLen; i++)
			{
				tmpArrowInst = procEditStruct.procInstStruct.arrows[i];
				if(tmpArrowInst.arrowDefinitionId == arrowDefinition.arrowDefinitionId)
				{
					arrowInst = tmpArrowInst;
					break;
				}
			}
			if(arrowInst == null)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_ARROW_INSTANCE);
				Log.println(0, "ProcessInstanceProxy.modifyArrow: "+sof);
				throw sof;
			}

			boolean foundSourceActivity = false;
			boolean foundTargetActivity = false;
			ActivityInstanceStruct ais = null;

			long srcActInstId = -1;
			long targetActInstId = -1;

			int actLen = procEditStruct.procInstStruct.activities.length;
			for (int j=0; j<actLen; j++)
			{
				ais = procEditStruct.procInstStruct.activities[j];
				if(ais.activityDefinitionId == arrowDefinition.srcActivityDefinitionId)
				{
					srcActInstId = ais.activityInstanceId;
					foundSourceActivity = true;
				}

				if(ais.activityDefinitionId == arrowDefinition.targetActivityDefinitionId)
				{
					targetActInstId = ais.activityInstanceId;
					foundTargetActivity = true;
				}
			}
			// Checked before any change, so a bad endpoint leaves both the definition and the
			// instance untouched.
			if(!foundSourceActivity || !foundTargetActivity)
			{
				ServerOperationFailed sof2 = new ServerOperationFailed(ErrorMessage.RETRIEVING_WRITE_TRANSACTION_FAILED);
				sof2.setParam(0, Long.toString(arrowDefinition.arrowDefinitionId));
				Log.println(0, "ProcessInstanceProxy.modifyArrow: "+sof2);
				throw sof2;
			}

			privateProcDefProx.modifyArrowDefinition(arrowDefinition, _clientContext);
			arrowInst.label = arrowDefinition.label;
			arrowInst.srcActivityInstanceId = srcActInstId;
			arrowInst.targetActivityInstanceId = targetActInstId;
			// Used by StructerConverter when a multiple edit is committed; cleared after each
			// commit and at the start of commitMulipleEdit.
			modifiedAroowId.add(new Long(arrowInst.arrowDefinitionId));
			procEditStruct.processStructureModified = true;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_MODIFY_ARROW_INSTANCE_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.modifyArrow:aaaaaa "+sof);
			throw sof;
		}
		finally
		{

		}
	}

	/**
	 * Takes the server lock through the private definition's comboEdit and makes the working
	 * struct private. The order matters: the lock returns the sequence number used to drop an
	 * outdated struct, and only then is the struct fetched and cloned.
	 */
	public synchronized void edit() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.edit");
		boolean piLocked=false;
		try
		{
			if(inEditMode || inEnactmentEditMode)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_IN_EDIT_MODE);
				sof.setParam(0, _processInstanceId);
				throw sof;
			}
			privateProcDefProx =  getPrivateProcessDefinition();

			int newSeqNo = privateProcDefProx.comboEdit(_processInstanceId, _clientContext);
			// piLocked records that the server lock is held, so the failure path knows to release
			// it.
			piLocked = true;
			invalidateIfNecessary(newSeqNo);
			assureStructNotShared();
			inEditMode = true;
		}
		catch(Exception ex)
		{
			// Failure path: releases the lock if it was taken, forgets the private definition and
			// drops the shared struct before rethrowing with the original message.
			if (piLocked)
			{
				try
				{
					privateProcDefProx.comboCancel(_processInstanceId, _clientContext);
				}
				catch(Exception e)
				{
					Log.println(0, "ProcessInstanceProxy.edit: "+ex);
				}
			}
			privateProcDefProx = null;
			this.piSharedStruct.remove(new Long(_processInstanceId));
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_EDIT_THE_PROCESS_INSTANCE, ex.getMessage());
			Log.println(0, "ProcessInstanceProxy.edit: "+sof);
			throw sof;
		}
		finally
		{

		}
	}

	/**
	 * Sends the collected changes in one comboCommit, or releases the lock with comboCancel when
	 * nothing changed, then resets all edit state. On any failure it tries to release the lock,
	 * leaves edit mode, drops the working struct and throws PROCESS_INSTANCE_COMMIT_EDIT_FAILED.
	 */
	public synchronized void commit() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.commit");
		try
		{
			if(!inEditMode)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE);
				sof.setParam(0, _processInstanceId);
				Log.println(0, "ProcessInstanceProxy.commit: "+sof);
				throw sof;
			}

			// Turns each Long vector into a long array in insertion order, for example [7, 9] into
			// {7, 9}.
			long[] delAct = new long[deletedActivityId.size()];
			Enumeration sElements = deletedActivityId.elements();
			int i =0;
			while(sElements.hasMoreElements())
			{
				long id = ((Long)sElements.nextElement()).longValue();
				delAct[i++] = id;
			}
			procEditStruct.deletedActivityId = delAct;

			long[] modAct = new long[modifiedActivityId.size()];
			sElements = modifiedActivityId.elements();
			i =0;
			while(sElements.hasMoreElements())
			{
				long id = ((Long)sElements.nextElement()).longValue();
				modAct[i++] = id;
			}
			procEditStruct.modifiedActivityId = modAct;

			long[] delTimeInst = new long[deletedTimerInstId.size()];
			sElements = deletedTimerInstId.elements();
			i =0;
			while(sElements.hasMoreElements())
			{
				long id = ((Long)sElements.nextElement()).longValue();
				delTimeInst[i++] = id;
			}
			procEditStruct.deletedTimerInstId = delTimeInst;

			// Definition changes made straight through the private proxy also count as structural
			// changes.
			if(privateProcDefProx.isModified())
				procEditStruct.processStructureModified = true;

			// With neither flag set, the lock is released without a commit, and structConverter
			// stays null, which commitMulipleEdit reads as nothing to propagate.
			if (!procEditStruct.processStructureModified && !procEditStruct.dataSetModified)
			{
				privateProcDefProx.comboCancel(_processInstanceId, _clientContext);
			}
			else
			{
				if((inMultipleEditMode) && privateProcDefProx.brandNew)
					procEditStruct.procDefStruct.state = 0;
				ProcessInstanceStruct oldPis = null;
				if(inMultipleEditMode)
				{
					// get the cached struct for this ID from the agent's cache
				    ObjectCacheHolder oldHldr = (ObjectCacheHolder)piSharedStruct.get(new Long(_processInstanceId));
				    // The old struct is taken before the commit, because StructerConverter needs
				    // the state from before it. Without a shared entry it is fetched from the server.
				    oldPis = (oldHldr != null) ? oldHldr.getProcInstStruct().cloneStruct()
				            : userAgentProxy.piGetAllDetails(_processInstanceId, _clientContext);
				}
				// The server returns the committed struct, which replaces the shared entry below
				// so other proxies read the new state.
				ProcessInstanceStruct newPIStruct =
						privateProcDefProx.comboCommit(_processInstanceId, procEditStruct, _clientContext);
				if(inMultipleEditMode)
				{
					structConverter = new StructerConverter(procEditStruct, oldPis, privateProcDefProx, userAgentProxy, this.modifiedAroowId);
				}
					this.adjustSize(piSharedStruct);
	            ObjectCacheHolder hldr = new ObjectCacheHolder(newPIStruct, null);
                ProcessInstanceProxy.piSharedStruct.put(new Long(_processInstanceId), hldr);
			}
			// Reached after either a commit or a lock release; leaves the proxy outside edit mode
			// with empty change lists.
			this.modifiedAroowId.clear();
			clearAllCaches();
			deletedActivityId.removeAllElements();
			modifiedActivityId.removeAllElements();
			deletedTimerInstId.removeAllElements();
			addActivityId.removeAllElements();
			procEditStruct.processStructureModified = false;
			procEditStruct.dataSetModified = false;
			// An empty array, not null; the activate, deactivate and reset paths handle both.
			procEditStruct.actDeactState = new ActDeactStateStruct[0];
			inEditMode = false;
			privateProcDefProx =null;
		}
		catch(Exception e)
		{
			// The lock release is tried and its failure only logged. The working struct is dropped
			// so the next read refetches, while the shared entry is kept.
			Log.println(0, "ProcessInstanceProxy.commit: "+_processInstanceId+", clientContext:"+_clientContext+": "+e);
			try
			{
				privateProcDefProx.comboCancel(_processInstanceId, _clientContext);
			}
		    catch(Exception ex)
		    {
				Log.println(0, "ProcessInstanceProxy.commit: "+ex);
	        }

			inEditMode = false;
			privateProcDefProx = null;
			procEditStruct.procInstStruct = null;

			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESS_INSTANCE_COMMIT_EDIT_FAILED, e);
			Log.println(0, "ProcessInstanceProxy.commit: "+sof);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Releases the server lock and discards local changes. If comboCancel throws, the exception
	 * propagates and the proxy stays in edit mode with its changes.
	 */
	public synchronized void cancel() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.cancel");
		try
		{
			if(!inEditMode)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE);
				sof.setParam(0, _processInstanceId);
				Log.println(0, "ProcessInstanceProxy.cancel: "+sof);
				throw sof;
			}

			privateProcDefProx.comboCancel(_processInstanceId, _clientContext);

			clearAllCaches();
			deletedActivityId.removeAllElements();
			modifiedActivityId.removeAllElements();
			deletedTimerInstId.removeAllElements();
			addActivityId.removeAllElements();
			procEditStruct.actDeactState = new ActDeactStateStruct[0];
			procEditStruct.processStructureModified = false;
			procEditStruct.dataSetModified = false;
			privateProcDefProx = null;
			inEditMode = false;
		}
		finally
		{
		}
	}

	/**
	 * Commits this instance's edit and then applies the same change to other instances of the
	 * definition. The dirty flags are read before the commit, because commit clears them.
	 */
	public ProcessMigrationResult commitMulipleEdit(long[] processInstanceIds, boolean markAsError) throws RemoteException, ServerOperationFailed {
		    Log.println(2, "ProcessInstanceProxy.commitMulipleEdit");
		    long[] ids = null;
		    // Makes commit or commitEditForEnactment keep the old struct and build
		    // structConverter; the finally block clears the flag whatever happens.
		    this.inMultipleEditMode = true;
		    try {
			// Cleared so a converter left from an earlier call cannot be taken for one built by
			// this commit.
			this.structConverter = null;
			this.modifiedAroowId.clear();
		    ProcessMigrationResultImpl prmrImpl = new ProcessMigrationResultImpl();
		    if(this.procEditStruct.dataSetModified)
		    	prmrImpl.setDataSetmodified(true);
		    else
		    	prmrImpl.setDataSetmodified(false);
		    if(this.procEditStruct.processStructureModified)
		    	prmrImpl.setStructuremodified(true);
		    else
		    	prmrImpl.setStructuremodified(false);

		    if(inEditMode) {
		        this.commit();
				// Null here means the commit found nothing to send, so there is nothing to apply
				// to other instances.
				if(this.structConverter==null)
				{
					return prmrImpl;
				}
		    }
		    else if(inEnactmentEditMode)  {
		        this.commitEditForEnactment();
				if(this.structConverter==null)
				{
					return prmrImpl;
				}
		    }
		    else {
		        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE);
		        sof.setParam(0, _processInstanceId);
		        Log.println(0, "ProcessInstanceProxy.commitMulipleEdit: "+sof);
		        throw sof;
		    }
			multipleEditHelper(processInstanceIds, markAsError, prmrImpl);
			return prmrImpl;
		    }
		    finally {
		        this.inMultipleEditMode = false;
		    }
	}

	/**
	 * Takes the given ids or, when none are given, every instance of the definition, and commits
	 * the converted change to each. Each outcome goes into prmrImpl. A failing instance is
	 * recorded with its error and, if markAsError is set, also marked as failed on the server.
	 */
	private void multipleEditHelper(long[] processInstanceIds, boolean markAsError, ProcessMigrationResultImpl prmrImpl) throws RemoteException, ServerOperationFailed
	{
    	Log.println(2, "ProcessInstanceProxy.multipleEditHelper");
	    long[] ids = null;
	    if(processInstanceIds!=null && processInstanceIds.length>0) {
	        ids = processInstanceIds;
	    }
	    else {
	        // procEditStruct.procDefStruct must be set here; it carries the definition whose
	        // instances are listed.
	        ids = userAgentProxy.getProcInstsIdsForProcDef(procEditStruct.procDefStruct.processDefinitionId, _clientContext);
	    }
	    if(ids!=null && ids.length>0) {
	        for(int i=0; i<ids.length; i++) {
	          // Outside the try, so a failed fetch ends the whole loop and propagates instead of
	          // being recorded.
	          ProcessInstanceStruct pis = userAgentProxy.piGetAllDetails(ids[i], _clientContext);
	          long procId = ids[i];
	            try {
	                ProcessEditStruct peds = structConverter.getProcessEditStuct(pis);
	                ProcessInstanceStruct npis =
	                        userAgentProxy.piCommitForMulipleEdit(procId, peds, _clientContext);
     				// put the new struct for this ID into the agent's cache
				    Long key = new Long(procId);
					this.adjustSize(piSharedStruct);
					ObjectCacheHolder hldr = new ObjectCacheHolder(npis, null);
					this.piSharedStruct.put(key, hldr);
	                prmrImpl.addProcess(npis, true, null);
	            }
	            catch(Exception e) {
	                ModelException me = new ModelException(ErrorMessage.PROCESS_INSTANCE_COMMIT_EDIT_FAILED, e);
	                if(markAsError) {
	                    try {
	                        ProcessInstanceStruct epis =
                                userAgentProxy.markProcessAsError(procId,
											 "reason: " +me.getMessage(), _clientContext);
     					    // put the new struct for this ID into the agent's cache
						    Long key = new Long(procId);
							this.adjustSize(piSharedStruct);
							ObjectCacheHolder hldr = new ObjectCacheHolder(epis, null);
							this.piSharedStruct.put(key, hldr);
	                   }
	                   catch(Exception ex) {
	                       me.setParam(1, ex.toString());
	                   }
	                }
					// After a successful mark the shared table holds the marked struct, and that
					// is what gets reported. The fetched pis is used only when the table has no
					// entry for procId.
					ObjectCacheHolder hldr = (ObjectCacheHolder)piSharedStruct.get(new Long(procId));

					prmrImpl.addProcess(hldr != null ? hldr.getProcInstStruct() : pis, false, me);
	            }
	        }
	    }
    }

    /**
     * Moves this instance to newDefinitionId and records the outcome in prmr. Failures are
     * recorded rather than thrown: the lock step, a missing state-3 activity, duplicate labels,
     * changed states after conversion and conversion errors each add a failed entry. The finally
     * block releases the lock whenever inEditMode is still set.
     */
    public synchronized ProcessMigrationResult migrateProcess(ProcessMigrationResult prmr,
															  long newDefinitionId, boolean markAsError) throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.migrateProcess()");
		ProcessMigrationResultImpl prmrImpl = (ProcessMigrationResultImpl)prmr;
		try
		{
			if(inEditMode || inEnactmentEditMode)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_IN_EDIT_MODE);
				sof.setParam(0, _processInstanceId);
				throw sof;
			}
			// Locks the instance on the server and returns its current sequence number, which
			// drops an outdated cached struct.
			int latestSeqId = userAgentProxy.piEdit(_processInstanceId, _clientContext, false);
			invalidateIfNecessary(latestSeqId);

			// Set so other edits are refused during the migration, and so the finally block knows
			// the lock is held.
			inEditMode = true;
		}
		catch(Exception e)
		{
			ModelException me = new ModelException(e);
			// Recording the failure reads the struct, which can itself throw if it must be
			// fetched.
			prmrImpl.addProcess(getAllDetails(), false, me);
			return prmrImpl;
		}

		try
		{
			//check the latest PI Id
			ProcessInstanceStruct pis = getAllDetails();
			if(pis == null)
				return prmrImpl;

			// Already on the target definition: reported as a success with no change.
			if(pis.processDefinitionId == newDefinitionId)
			{
				prmrImpl.addProcess(pis, true, null);
				return prmrImpl;
			}

			// Null when no activity has state 3; that case is refused below with code 10237.
			long[] actIds = getRunningActivityIds(pis);

			long consumerId = -1;
			String duplicateActivityName = this.isActivitynameUnique(pis);
			if(actIds == null)
			{
				ModelException me = new ModelException(10237L, "piId:" +pis.processInstanceId);
				prmrImpl.addProcess(pis, false, me);
				return prmrImpl;
			}

			// The first state-3 activity is the id reported if conversion fails before
			// verifyAllActivityStates runs.
			consumerId = actIds[0];

			if (duplicateActivityName!=null)
			{
				ModelException me = new ModelException(10234L," DuplicateActivityInstance:"+duplicateActivityName);
				prmrImpl.addProcess(pis, false, me);
				return prmrImpl;
			}

			//Fetch the Old Process definition
			ProcessDefinitionProxy pdProxy = getProcessDefinition();
			//Fetch the New Process definition
			ProcessDefinitionStruct newPds =
					userAgentProxy.getProcessDefinitionStructFromServer(newDefinitionId, this._clientContext);
			ProcessDefinitionStruct oldPds = pdProxy.getAllDetails(_clientContext);
			try
			{
				// Built without an edit struct; it derives the edit struct for this instance from
				// the old and new definitions.
				StructerConverter stcv = new StructerConverter(null, pis, pdProxy, userAgentProxy,null);
				ProcessEditStruct peds = stcv.getProcessEditStruct(newPds, oldPds);
				// Returns -1 when every state-3 activity still has state 3 in the converted
				// struct, else the id of a mismatch.
				consumerId = verifyAllActivityStates(actIds, peds.procInstStruct, 3);
				// Commits when the states match, or when markAsError is set even if they do not.
				// In the latter case the instance is then marked as failed and reported as a
				// failure with the marked struct.
				if(consumerId == -1 || markAsError)
				{

					ProcessInstanceStruct npis = userAgentProxy.piCommitForMulipleEdit(_processInstanceId, peds, _clientContext);
					if(consumerId!=-1)
					{
						ModelException me = new ModelException(10235L," ActivityInstanceId: "+consumerId);
						if(markAsError)
						{
							try
							{
								ProcessInstanceStruct epis = this.markAsError(_processInstanceId, consumerId, me.getMessage());
								npis = epis;
							}
							catch(Exception ex)
							{
								me.setParam(1, ex.toString());
							}
						}
						prmrImpl.addProcess(npis, false, me);
					}
					else
						prmrImpl.addProcess(npis, true, null);

					// The forced invalidation drops the local and shared structs, so the committed
					// one put below is the only cached copy.
					this.invalidateIfNecessary(this.forceCacheUpdate);
					this.adjustSize(piSharedStruct);
					ObjectCacheHolder hldr = new ObjectCacheHolder(npis, null);
					piSharedStruct.put(new Long(_processInstanceId), hldr);
					// Cleared so the finally block skips piCancel after a commit.
					inEditMode=false;
					return prmrImpl;
				}
				else
				{
					// The states differ and markAsError is off: nothing is committed, and the
					// finally block releases the lock.
					ModelException me = new ModelException(10235L," ActivityInstanceId: "+consumerId);
					prmrImpl.addProcess(pis, false, me);
					return prmrImpl;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				ModelException me = new ModelException(ErrorMessage.PROCESS_MIGRATION_FAILED, e);
				me.setParam(0, "ProcInstId="+_processInstanceId);

				ProcessInstanceStruct epis = pis;
				if(markAsError)
				{
					try
					{
						epis = this.markAsError(_processInstanceId, consumerId, me.getMessage());
						// Cleared only when marking succeeds; otherwise the finally block cancels
						// the lock.
						inEditMode=false;
					}
					catch(Exception ex)
					{
						me.setParam(1, ex.toString());
					}
				}
				prmrImpl.addProcess(epis, false, me);
				return prmrImpl;
			}
		}
		finally
		{
			// Runs on every exit path. Cancel errors are ignored, and the flag is cleared
			// regardless.
			if(inEditMode)
			{
				try
				{
					userAgentProxy.piCancel(_processInstanceId, _clientContext, false);
				}
				catch(Exception e)
				{
				}
				finally
				{
					inEditMode = false;
				}
			}
		}
	}

	/**
	 * For each id in actId, finds that activity in pis. A state other than expectedState records
	 * the id, and an id not present records the first activity with typeId 0, if there is one.
	 * Later ids overwrite earlier results, so the last mismatch wins. With actId {11, 12}, 11 at
	 * state 3 and 12 absent, an activity 5 of typeId 0 makes the result 5.
	 */
	private long verifyAllActivityStates(long[] actId, ProcessInstanceStruct pis, int expectedState)
	{
		Log.println(2, "ProcessInstanceProxy.verifyAllActivityStates");
		long returnActId = -1;
		for(int i=0; i<actId.length; i++)
		{
			boolean found = false;
			for(int j=0; j<pis.activities.length; j++)
			{
				if(actId[i] != pis.activities[j].activityInstanceId)
					continue;
				found = true;
				if(pis.activities[j].state != expectedState)
				{
					returnActId = actId[i];
				}
				break;
			}
			if(!found)
			{
				for(int k=0; k<pis.activities.length; k++)
				{
					if(pis.activities[k].typeId == 0)
					{
						returnActId = pis.activities[k].activityInstanceId;
						break;
					}
				}
			}
		}
		return returnActId;
	}

	/**
	 * Returns the first label that two different activity instances share with the same typeId, or
	 * null when there is none. Each pair is compared both ways, so the cost grows with the square
	 * of the activity count.
	 */
	private String isActivitynameUnique(ProcessInstanceStruct pis)
	{
		Log.println(2, "ProcessInstanceProxy.isActivitynameUnique");
		for(int i=0; i<pis.activities.length; i++)
		{
			ActivityInstanceStruct ais = pis.activities[i];
			for(int j=0; j<pis.activities.length; j++)
			{
				if(ais.activityInstanceId != pis.activities[j].activityInstanceId &&
				   ais.activityLabel.equals(pis.activities[j].activityLabel) &&
				   ais.typeId == pis.activities[j].typeId)
				{
					return ais.activityLabel;
				}
			 }
		}
		return null;
	}

	/**
	 * Collects the ids of activities whose state is 3, in array order. Returns null rather than an
	 * empty array when there are none, which migrateProcess checks for.
	 */
	private long[] getRunningActivityIds(ProcessInstanceStruct pis)
	{
		Log.println(2, "ProcessInstanceProxy.getRunningActivityIds");
		long[] actIds = null;
		Vector runningActivityList = new Vector();
		for(int i=0; i<pis.activities.length; i++)
		{
			if(pis.activities[i].state == 3)
			{
				runningActivityList.add(new Long(pis.activities[i].activityInstanceId));
			}
		}
		if(runningActivityList.size()>0)
		{
			actIds = new long[runningActivityList.size()];
			for (int i=0; i<runningActivityList.size(); i++)
			{
				 actIds[i] = ((Long) runningActivityList.get(i)).longValue();
			}
		}
		return actIds;
	}

	/**
	 * Marks this proxy's instance as failed with a reason built as "reason(" + consumerId + ")" +
	 * message, for example "reason(12)timeout", and caches the returned struct.
	 */
	private ProcessInstanceStruct markAsError(long piId, long consumerId, String erroeMessage) throws Exception
	{
		Log.println(2, "ProcessInstanceProxy.markAsError");
		ProcessInstanceStruct epis = null;
		epis =userAgentProxy.markProcessAsError(_processInstanceId, "reason("+consumerId+")"+erroeMessage, _clientContext);
		this.adjustSize(piSharedStruct);
		ObjectCacheHolder hldr = new ObjectCacheHolder(epis, null);
		this.piSharedStruct.put(new Long(_processInstanceId), hldr);
		return epis;
	}

	/**
	 * Asks the server using the given context rather than the proxy's own.
	 */
	public synchronized boolean isLockedForEdit(String clientContext) throws RemoteException,
			ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.isLockedForEdit");
		return userAgentProxy.piIsLockedForEdit(_processInstanceId, clientContext);
	}

	/**
	 * Answers from the local flag only; no server call is made.
	 */
	public synchronized boolean isInStructuralEditMode(String clientContext) throws RemoteException,
			ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.isInStructuralEditMode");
		return inEditMode;
	}

	public synchronized boolean isLockedForEnactmentEdit() throws
														RemoteException, ServerOperationFailed {
		Log.println(2, "ProcessInstanceProxy.isLockedForEnactmentEdit");
		return inEnactmentEditMode;
	}

	/**
	 * Enactment calls are refused during either edit mode. start leaves the cache alone, while
	 * abort, suspend and resume force invalidation afterwards so the next read refetches.
	 */
	public synchronized void start() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.start");
		if(inEditMode || inEnactmentEditMode)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_IN_EDIT_MODE);
			sof.setParam(0, _processInstanceId);
			Log.println(0, "ProcessInstanceProxy.start: "+sof);
			throw sof;
		}
		userAgentProxy.piStart(_processInstanceId, _clientContext);
	}

	public synchronized void abort() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.abort");
		if(inEditMode || inEnactmentEditMode)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_IN_EDIT_MODE);
			sof.setParam(0, _processInstanceId);
			Log.println(0, "ProcessInstanceProxy.abort: "+sof);
			throw sof;
		}
		userAgentProxy.piAbort(_processInstanceId, _clientContext);
		invalidateIfNecessary(forceCacheUpdate);
	}

	public synchronized void suspend() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.suspend");
		if(inEditMode || inEnactmentEditMode)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_IN_EDIT_MODE);
			sof.setParam(0, _processInstanceId);
			Log.println(0, "ProcessInstanceProxy.suspend: "+sof);
			throw sof;
		}
		userAgentProxy.piSuspend(_processInstanceId, _clientContext);
		invalidateIfNecessary(forceCacheUpdate);
	}

	public synchronized void resume() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.resume");
		if(inEditMode || inEnactmentEditMode)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_IN_EDIT_MODE);
			sof.setParam(0, _processInstanceId);
			Log.println(0, "ProcessInstanceProxy.resume: "+sof);
			throw sof;
		}
		userAgentProxy.piResume(_processInstanceId, _clientContext);
		invalidateIfNecessary(forceCacheUpdate);
	}

	/**
	 * Returns the live working struct, not a copy; outside an edit it can be the object held in
	 * piSharedStruct.
	 */
	public synchronized ProcessInstanceStruct getAllDetails() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getAllDetails");
		if(procEditStruct.procInstStruct == null)
			fetchFromServer();
		return procEditStruct.procInstStruct;
	}

	/**
	 * Makes two passes over the arrows, one counting and one filling. Arrows with sources [5, 7,
	 * 5] give two entries for activity 5, and an activity with no outgoing arrows gets an empty
	 * array.
	 */
	public synchronized ArrowInstanceStruct[] getChoiceArrowInstances(long activityId)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getChoiceArrowInstances");
		if(procEditStruct.procInstStruct == null)
			fetchFromServer();

		int len = procEditStruct.procInstStruct.arrows.length;
		boolean arrowFound = false;
		int pos =0;
		for(int i=0;  i<len; i++)
		{
			if(procEditStruct.procInstStruct.arrows[i].srcActivityInstanceId == activityId)
			{
				arrowFound = true;
				pos++;
			}
		}
		ArrowInstanceStruct[] ais = new ArrowInstanceStruct[pos];
		int j=0;
		for(int i=0; i<procEditStruct.procInstStruct.arrows.length; i++)
		{
			if(procEditStruct.procInstStruct.arrows[i].srcActivityInstanceId == activityId)
			{
				ais[j++] = procEditStruct.procInstStruct.arrows[i];
			}
		}
		return ais;
	}

	/**
	 * The duration is passed to the server together with the chosen arrow; the cache is
	 * invalidated after the call.
	 */
	public synchronized void makeChoice(long activityId, long arrowId, long duration)
			throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.makeChoice");
		if(inEditMode || inEnactmentEditMode)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_IN_EDIT_MODE);
			sof.setParam(0, _processInstanceId);
			Log.println(0, "ProcessInstanceProxy.makeChoice: "+sof);
			throw sof;
		}
		userAgentProxy.piMakeChoice(_processInstanceId, activityId, arrowId, _clientContext, duration);
		invalidateIfNecessary(forceCacheUpdate);
	}

	/**
	 * Refused only during a structural edit, so it runs during an enactment edit; it does not
	 * invalidate the cache.
	 */
	public synchronized long subProcessWorkItem(long subProcDefId,
						long actInstId, MapElement[] dataMap) throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.subProcessWorkItem");
		if(inEditMode)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_IN_EDIT_MODE);
			sof.setParam(0, _processInstanceId);
			Log.println(0, "ProcessInstanceProxy.subProcessWorkItem: "+sof);
			throw sof;
		}
		return userAgentProxy.piSubProcessWorkItem(_processInstanceId, subProcDefId, actInstId,
												   dataMap, _clientContext);
	}

	/**
	 * Decodes the whole data set, applies each name and value, and re-encodes the set into the
	 * working struct; the change reaches the server only on commit. A name already present must
	 * keep its type, while a new name is added with whatever type it brings.
	 */
	public synchronized void setProcessDataSetElements(NameValueStruct[] avl)
		throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.setProcessDataSetElements");
		// check that we are in edit mode
		if(!(inEnactmentEditMode || inEditMode))
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ENACTMENT_PROCESS_NEEDS_LOCK);
			Log.println(0, "ProcessInstanceProxy.setProcessDataSetElements: "+sof);
			throw sof;
		}

		if(procEditStruct.procInstStruct == null)
			fetchFromServer();

		NameValueSet nvs = userAgentProxy.convertFromByteArrayOrXML(procEditStruct.procInstStruct.dataSet.value);
		for(int i=0; i<avl.length; i++)
		{
			NameValueStruct nv = nvs.get(avl[i].name);
			if(nv!=null)
			{
				// A type mismatch throws before re-encoding, so the earlier elements of the same
				// call are discarded with the decoded set and the struct keeps its old data.
				if(nv.ve.type != avl[i].ve.type)
				{
					ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.TYPE_MATCHING_FAILED);
					throw sof;
				}
			}

			new String(avl[i].ve.value);
			nvs.modify(avl[i].name,
					   avl[i].ve.value,
					   avl[i].ve.type);
		}

		// finally updated the procInstStruct with this modification
		procEditStruct.procInstStruct.dataSet.value = userAgentProxy.convertToByteArrayOrXML(nvs);
		udaVariableCache = null;
		procEditStruct.dataSetModified = true;
	}

	/**
	 * Returns an array parallel to attributeNameList. A name with no match leaves null at its
	 * index, and if the decoded list holds a name twice, the later element wins.
	 */
	public synchronized NameValueStruct[] getProcessDataSetElements(String[] attributeNameList)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getProcessDataSetElements");
		if(procEditStruct.procInstStruct == null)
			fetchFromServer();

		int outSize = attributeNameList.length;
		NameValueStruct[] data = new NameValueStruct[outSize];
		NameValueStruct[] allData = getAllProcessDataSetElements();
		int allSize = allData.length;
		int sto = 0;
		for(int i=0; i<outSize; i++)
		{
			for (int j =0; j<allSize; j++)
			{
				if((attributeNameList[i]).equals(allData[j].name))
					data[i] = allData[j];
			}
		}
		return data;
	}

	public synchronized NameValueStruct[] getAllProcessDataSetElements()
				throws RemoteException, ServerOperationFailed
	{
		// The cache check comes before the log line, so cache hits are not logged.
		if (udaVariableCache != null)
			return udaVariableCache;
		Log.println(2, "ProcessInstanceProxy.getAllProcessDataSetElements");
		if(procEditStruct.procInstStruct == null)
			fetchFromServer();

		NameValueSet nvs = userAgentProxy.convertFromByteArrayOrXML(procEditStruct.procInstStruct.dataSet.value);
		// The cached array is returned to every caller as it is.
		udaVariableCache = nvs.getAll();
		return udaVariableCache;
	}

	/**
	 * Loads the attachment list once from the server and keeps it in procEditStruct.attachments
	 * until clearAllCaches. A null answer from the server is stored as an empty set.
	 */
	public synchronized NameValueStruct[] getAttachments() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getAttachments");
		if(procEditStruct.procInstStruct == null)
			fetchFromServer();

		NameValueSet nvSet = new NameValueSet();
		if(procEditStruct.attachments == null)
		{
			NameValueStruct[] nvStr = userAgentProxy.piGetAttachments(_processInstanceId, _clientContext);
			if(nvStr != null)
			{
				int pos = nvStr.length;
				for(int i=0; i<pos; i++)
				{
					nvSet.add(nvStr[i]);
				}
			}
			//modify procedit structure
			procEditStruct.attachments = nvSet.nameValues;
		}
		else
		{
			// Later calls reuse the cached array, including changes made by addAttachment and
			// deleteAttachment during an edit.
			nvSet.nameValues = procEditStruct.attachments;
		}
		return nvSet.getAll();
	}

	/**
	 * Rebuilds the attachment list with the new entry appended and marks the data set dirty. Names
	 * are matched exactly with compareTo, so a name already present is refused.
	 */
	public synchronized void addAttachment(String attachmentName, String attachmentPath)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.addAttachment");
		try
		{
			if(!(inEnactmentEditMode || inEditMode))
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ENACTMENT_PROCESS_NEEDS_LOCK);
				Log.println(0, "ProcessInstanceProxy.addAttachment: "+sof);
				throw sof;
			}

			if(procEditStruct.procInstStruct == null)
				fetchFromServer();

			NameValueSet nvSet = new NameValueSet();
			NameValueStruct[] nvStr = getAttachments();
			int pos = nvStr.length;
			for(int i=0; i<pos; i++)
			{
				if(attachmentName.compareTo(nvStr[i].name) == 0)
				{
					ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NAME_VALUE_SET_ALREADY_EXISTS, attachmentName);
					throw sof;
				}
				nvSet.add(nvStr[i]);
			}
			NameValueStruct nve = new NameValueStruct();
			nve.name = attachmentName;
			nve.ve.value = attachmentPath;
			nve.ve.type = 1;
			nvSet.add(nve);

			//update procedit structure
			procEditStruct.attachments = nvSet.nameValues;
			procEditStruct.dataSetModified = true;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_ADD_ATTACHMENT_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.addAttachment: "+ex);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Rebuilds the list without the first entry whose name matches: [a, b, c] without b gives [a,
	 * c]. An absent name throws DELETE_ATTACHMENT_FAILED with the name, which the catch rewraps.
	 */
	public synchronized void deleteAttachment(String attachmentName)
					throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.deleteAttachment");
		try
		{
			if(!(inEnactmentEditMode || inEditMode))
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ENACTMENT_PROCESS_NEEDS_LOCK);
				Log.println(0, "ProcessInstanceProxy.deleteAttachment: "+sof);
				throw sof;
			}

			if(procEditStruct.procInstStruct == null)
				fetchFromServer();

			NameValueSet nvSet = new NameValueSet();
			NameValueStruct[] nvStr = getAttachments();

			int pos = -1;

			for(int i=0; i<nvStr.length; i++)
			{
				if(attachmentName.compareTo(nvStr[i].name) == 0)
				{
					pos = i;
					break;
				}
				nvSet.add(nvStr[i]);
			}
			if(pos == -1)
			{
				ServerOperationFailed sof2 = new ServerOperationFailed(ErrorMessage.DELETE_ATTACHMENT_FAILED);
				sof2.setParam(0, attachmentName);
				throw sof2;
			}
			for(int i=pos+1; i<nvStr.length; i++)
			{
				nvSet.add(nvStr[i]);
			}
			procEditStruct.attachments = nvSet.nameValues;
			procEditStruct.dataSetModified = true;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DELETE_ATTACHMENT_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.deleteAttachment: "+ex);
			throw sof;
		}
		finally
		{

		}
	}

	/**
	 * Outside a structural edit the request goes to the server at once and the cache is
	 * force-invalidated; inside one it is recorded in actDeactState for commit. Activities in
	 * state 3 or 4 and definitions with activityTypeId 4 are refused.
	 */
	public synchronized void activateActivityInstance(long activityInstanceId)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.activateActivityInstance");
		try
		{

			if(procEditStruct.procInstStruct == null)
				fetchFromServer();

			boolean actFound = false;
			int len = procEditStruct.procInstStruct.activities.length;
			ActivityInstanceStruct ais = null;
			for(int i=0;  i<len; i++)
			{
				if(activityInstanceId ==
					   procEditStruct.procInstStruct.activities[i].activityInstanceId)
				{
					ais = procEditStruct.procInstStruct.activities[i];
					actFound = true;
					break;
				}
			}

			if(actFound == false)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_INSTANCE);
				Log.println(0, "ProcessInstanceProxy.activateActivityInstance: "+sof);
				throw sof;
			}
			if(ais.state == 3 ||
			   ais.state == 4)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ACTIVATE_RUNNING_ACTIVITY_FAILED);
				Log.println(0, "ProcessInstanceProxy.activateActivityInstance: "+sof);
				throw sof;
			}

			ActivityDefinitionStruct ads=null;
			// Outside a structural edit the definition comes from getPrivateProcessDefinition,
			// which may create a new private proxy on each call.
			if(!inEditMode)
			{
				ProcessDefinitionProxy pdProxy = getPrivateProcessDefinition();
				ads = pdProxy.getActivityDefinition(ais.activityDefinitionId);
			}
			else
			{
				ads = privateProcDefProx.getActivityDefinition(ais.activityDefinitionId);
			}
			if(ads.activityTypeId == 4L)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ACTIVATE_ON_AND_NODE_FAILED);
				Log.println(0, "ProcessInstanceProxy.activateActivityInstance: "+sof);
				throw sof;
			}

			ActDeactStateStruct actDeactStruct =null;
			if(!inEditMode)
			{
				actDeactStruct = new ActDeactStateStruct();
				actDeactStruct.actInstId = activityInstanceId;
				actDeactStruct.state = HistoryEventCodeEnum.Activate.value();
				actDeactStruct.eventType = "__EditActivate";
				userAgentProxy.piActivateDeactivateNode(_processInstanceId, actDeactStruct);
				this.invalidateIfNecessary(this.forceCacheUpdate);
			}
			else
			{
				// actDeactState may be null or empty; both count as no entries.
				int actDeactlen = 0;
				if (this.procEditStruct.actDeactState != null)
				{
					actDeactlen = this.procEditStruct.actDeactState.length;
				}

				for (int i=0; i<actDeactlen; i++)
				{
					// An existing entry for the activity has its eventType overwritten, so the
					// last activate or deactivate in an edit wins and the list keeps one entry per
					// activity.
					if(this.procEditStruct.actDeactState[i].actInstId == activityInstanceId)
					{
						this.procEditStruct.actDeactState[i].eventType = "__EditActivate";
						actDeactStruct = this.procEditStruct.actDeactState[i];
						break;
					}
				}
				// With no entry yet, the new one is appended to a copy one slot longer.
				if(actDeactStruct==null)
				{
					actDeactStruct = new ActDeactStateStruct();
					actDeactStruct.actInstId = activityInstanceId;
					actDeactStruct.state = HistoryEventCodeEnum.Activate.value();
					actDeactStruct.eventType = "__EditActivate";
					ActDeactStateStruct[] actDeactState = new ActDeactStateStruct[actDeactlen+1];
					for (int i=0; i<actDeactlen; i++)
					{
						actDeactState[i] = this.procEditStruct.actDeactState[i];
					}
					actDeactState[actDeactlen] = actDeactStruct;
					this.procEditStruct.actDeactState = actDeactState;
				}

				this.procEditStruct.processStructureModified = true;
			}
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_ACTIVATE_NODE_INSTANCE_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.activateActivityInstance: "+ex);
			throw sof;
		}
	}

	/**
	 * Takes the same two paths as activateActivityInstance. Only states 3 and 4 pass, with state 0
	 * checked first under the same error code, and only definitions with activityTypeId 2, 10, 7
	 * or 8.
	 */
	public synchronized void deactivateActivityInstance(long activityInstanceId)
					   throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.deactivateActivityInstance");
		try
		{
			if(procEditStruct.procInstStruct == null)
				fetchFromServer();

			boolean actFound = false;
			int len = procEditStruct.procInstStruct.activities.length;
			ActivityInstanceStruct ais = null;
			for(int i=0;  i<len; i++)
			{
				if(activityInstanceId ==
				   procEditStruct.procInstStruct.activities[i].activityInstanceId)
				{
					ais = procEditStruct.procInstStruct.activities[i];
					actFound = true;
					break;
				}
			}
			if(actFound == false)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_INSTANCE);
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: "+sof);
				throw sof;
			}

			if(ais.state == 0)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DEACTIVATE_INACTIVE_PROCESS_FAILED,
						ActivityInstanceStatesEnum.from_int(ais.state).toString());
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: "+sof);
				throw sof;
			}
			if(ais.state != 3 &&
			   ais.state != 4)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DEACTIVATE_INACTIVE_PROCESS_FAILED,
						ActivityInstanceStatesEnum.from_int(ais.state).toString());
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: "+sof);
				throw sof;
			}

			ActivityDefinitionStruct ads = null;
			if(!inEditMode)
			{
				ProcessDefinitionProxy pdProxy = getPrivateProcessDefinition();
				ads = pdProxy.getActivityDefinition(ais.activityDefinitionId);
			}
			else
			{
				ads= privateProcDefProx.getActivityDefinition(ais.activityDefinitionId);
			}
			if(ads.activityTypeId != 2 && ads.activityTypeId!= 10L &&
							 ads.activityTypeId != 7 && ads.activityTypeId != 8)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NODE_DOES_NOT_SUPPORT_DEACTIVATION);
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: "+sof);
				throw sof;
			}

			ActDeactStateStruct actDeactStruct=null;
			if(!inEditMode)
			{
				actDeactStruct = new ActDeactStateStruct();
				actDeactStruct.actInstId = activityInstanceId;
				actDeactStruct.state = HistoryEventCodeEnum.Activate.value();
				actDeactStruct.eventType = "__EditDeActivate";
				userAgentProxy.piActivateDeactivateNode(_processInstanceId, actDeactStruct);
				this.invalidateIfNecessary(this.forceCacheUpdate);
			}
			else
			{
				int actDeactlen = 0;
				if (this.procEditStruct.actDeactState != null)
				{
					actDeactlen = this.procEditStruct.actDeactState.length;
				}
				for (int i=0; i<actDeactlen; i++)
				{
					if(this.procEditStruct.actDeactState[i].actInstId == activityInstanceId)
					{
						this.procEditStruct.actDeactState[i].eventType = "__EditDeActivate";
						actDeactStruct = this.procEditStruct.actDeactState[i];
						break;
					}
				}
				if(actDeactStruct==null)
				{
					actDeactStruct = new ActDeactStateStruct();
					actDeactStruct.actInstId = activityInstanceId;
					actDeactStruct.state = HistoryEventCodeEnum.Activate.value();
					actDeactStruct.eventType = "__EditDeActivate";
					ActDeactStateStruct[] actDeactState = new ActDeactStateStruct[actDeactlen+1];
					for (int i=0; i<actDeactlen; i++)
					{
						actDeactState[i] = this.procEditStruct.actDeactState[i];
					}
					actDeactState[actDeactlen] = actDeactStruct;
					this.procEditStruct.actDeactState = actDeactState;
				}
				procEditStruct.processStructureModified = true;
			}
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DEACTIVATE_NODE_INSTANCE_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: "+ex);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Takes the enactment lock and makes the working struct private, in the same order as edit():
	 * lock, sequence check, clone, flag.
	 */
	public synchronized void editForEnactment() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.editForEnactment");
		boolean piLocked = false;
		try
		{
			if(inEnactmentEditMode || inEditMode)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.LOCKED_ENACMENT_OPERATION_FAILED);
				Log.println(0, "ProcessInstanceProxy.editForEnactment: "+sof);
				throw sof;
			}
			int newSeqNo = userAgentProxy.piEditForEnactment(_processInstanceId, _clientContext);
			piLocked = true;
			invalidateIfNecessary(newSeqNo);
			this.assureStructNotShared();
			inEnactmentEditMode = true;
		}
		catch(Exception ex)
		{
			if (piLocked)
			{
				try
				{
					// The rollback goes through cancelEditForEnactment; any failure there is only
					// logged.
					cancelEditForEnactment();
				}
				catch(Exception e)
				{
					Log.println(0, "ProcessInstanceProxy.editForEnactment: "+e);
				}
			}
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_EDIT_THE_PROCESS_INSTANCE, ex);
			Log.println(0, "ProcessInstanceProxy.editForEnactment: "+sof);
			throw sof;
		}
		finally
		{

		}
	}

	/**
	 * Sends the working struct only when dataSetModified is set, and otherwise releases the lock;
	 * processStructureModified is not consulted here.
	 */
	public synchronized void commitEditForEnactment() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.commitEditForEnactment");
		if(!inEnactmentEditMode)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ENACTMENT_PROCESS_NEEDS_LOCK);
			Log.println(0, "ProcessInstanceProxy.commitEditForEnactment: "+sof);
			throw sof;
		}
		try
		{
			// dataSetModified is set by the data set, attachment, owner, value and property
			// setters.
			if(procEditStruct.dataSetModified)
			{
				ProcessInstanceStruct oldPis = null;
				if(inMultipleEditMode)
				{
					ObjectCacheHolder oldHldr = (ObjectCacheHolder)piSharedStruct.get(new Long(_processInstanceId));
					oldPis = (oldHldr != null) ? oldHldr.getProcInstStruct().cloneStruct()
					        : userAgentProxy.piGetAllDetails(_processInstanceId, _clientContext);
				}
				ProcessInstanceStruct newPIStruct =
							 userAgentProxy.piCommitEditForEnactment(_processInstanceId, _clientContext, procEditStruct);
				if(inMultipleEditMode)
					structConverter = new StructerConverter(procEditStruct, oldPis, privateProcDefProx, userAgentProxy, this.modifiedAroowId);
				//update cache here.
				this.adjustSize(piSharedStruct);
				ObjectCacheHolder hldr = new ObjectCacheHolder(newPIStruct, null);
				this.piSharedStruct.put(new Long(_processInstanceId), hldr);
			}
			else
			{
				cancelEditForEnactment();
			}
			// clearAllCaches also resets dataSetModified, so the next enactment edit starts clean.
			clearAllCaches();
			inEnactmentEditMode = false;
		}
		catch(Exception e)
		{
			Log.println(0, "ProcessInstanceProxy.commitEditForEnactment: "+e);
			try
			{
				// The release is tried and its failure ignored; the proxy leaves enactment edit
				// mode either way.
				cancelEditForEnactment();
			}
			catch(Exception ex)
			{
			}

			this.isEnactmentModified = false;
			inEnactmentEditMode = false;

			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESS_INSTANCE_ENACTMENT_EDIT_FAILED, e);
			Log.println(0, "ProcessInstanceProxy.commitEditForEnactment: "+sof);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Releases the enactment lock and drops the working struct so the next read refetches; refused
	 * when no enactment edit is active.
	 */
	public synchronized void cancelEditForEnactment() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.cancelEditForEnactment");
		if(!inEnactmentEditMode)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ENACTMENT_PROCESS_NEEDS_LOCK);
			Log.println(0, "ProcessInstanceProxy.cancelEditForEnactment: "+sof);
			throw sof;
		}
		userAgentProxy.piCancelEditForEnactment(_processInstanceId, _clientContext);
		this.clearAllCaches();
		this.inEnactmentEditMode = false;
	}

	/**
	 * Replaces the instance's data set with the definition's element values and types, so existing
	 * instance values are overwritten. It also passes the definition to the private definition
	 * proxy.
	 */
	public synchronized void modifyDataSetDefinition(DataSetDefinitionStruct dataSetDefinition)
					throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.modifyDataSetDefinition");
		AssureEditAndFetch();

		NameValueSet nvs =new NameValueSet();

		for(int i=0; i<dataSetDefinition.elements.length; i++)
		{
			nvs.add(dataSetDefinition.elements[i].name,
					dataSetDefinition.elements[i].value,
					dataSetDefinition.elements[i].type,
					dataSetDefinition.elements[i].attribute,
					dataSetDefinition.elements[i].extendedAttributes);
		}
		procEditStruct.procInstStruct.dataSet.value = userAgentProxy.convertToByteArrayOrXML(nvs);
		udaVariableCache = null;
		privateProcDefProx.setProcessDataSetDefinition(dataSetDefinition,  _clientContext);
		procEditStruct.processStructureModified = true;
	}

	/**
	 * Needs a structural edit, so getProcessDefinition returns the private proxy. The definition
	 * object it hands back is changed in place and then written back.
	 */
	public synchronized void modifyFormsList(long activityDefinitionId,
						  byte[] formsList) throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.modifyFormsListr");
		try
		{
			AssureEditAndFetch();
			ProcessDefinitionProxy procDefProx = getProcessDefinition();
			ActivityDefinitionStruct ads = procDefProx.getActivityDefinition(activityDefinitionId);
			ads.formPath = formsList;
			procDefProx.modifyActivityDefinition(ads, _clientContext);
			procEditStruct.processStructureModified = true;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.MODIFY_FORM_LIST_FAILED, ex);
			Log.println(0, "ProcessInstanceProxy.modifyFormsList: "+ex);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Needs an enactment edit, unlike modifyProcessInstanceValues, which accepts either mode. It
	 * sets dataSetModified so commitEditForEnactment sends the change.
	 */
	public synchronized void modifyProcessInstanceOwners(ProcessInstanceStruct pis)
							throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.modifyProcessInstanceOwners");
		// check that we are in edit mode
		if(!inEnactmentEditMode)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE);
			sof.setParam(0, _processInstanceId);
			Log.println(0, "ProcessInstanceProxy.AssureEditAndFetch: "+sof);
			throw sof;
		}

		if(procEditStruct.procInstStruct == null)
			fetchFromServer();

		//update all data in procInstStruct with the new values from pis
		procEditStruct.procInstStruct.label = pis.label;
		procEditStruct.procInstStruct.priority = pis.priority;
		procEditStruct.procInstStruct.title = pis.title;
		procEditStruct.procInstStruct.description = pis.description;
		procEditStruct.procInstStruct.owners = pis.owners;
		procEditStruct.dataSetModified = true;
	}

	/**
	 * Accepts either edit mode. pis serves only as a carrier for these five fields, and its owners
	 * are not copied.
	 */
	public synchronized void modifyProcessInstanceValues(ProcessInstanceStruct pis)
								throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.modifyProcessInstanceValues");
		// check that we are in edit mode
		if(!(inEnactmentEditMode || inEditMode))
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE);
			sof.setParam(0, _processInstanceId);
			Log.println(0, "ProcessInstanceProxy.AssureEditAndFetch: "+sof);
			throw sof;
		}

		if(procEditStruct.procInstStruct == null)
			fetchFromServer();

		//update all data in procInstStruct with the new values from pis
		procEditStruct.procInstStruct.label = pis.label;
		procEditStruct.procInstStruct.priority = pis.priority;
		procEditStruct.procInstStruct.title = pis.title;
		procEditStruct.procInstStruct.description = pis.description;
		procEditStruct.procInstStruct.parentProcessURI = pis.parentProcessURI;

		procEditStruct.dataSetModified = true;
	}

	/**
	 * Needs a structural edit. Field ids not listed are ignored. A priority value that is not an
	 * integer throws NumberFormatException, which is rewrapped; for fieldId 4 with value "3", the
	 * priority becomes 3.
	 */
	public synchronized void modifyProcessInstanceProperties(ProcessInstanceAVLElement[] avl)
								throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.modifyProcessInstanceProperties");
		try
		{
			this.AssureEditAndFetch();
			for(int i=0; i<avl.length; i++)
			{
				// field ids: 4 priority, 6 label, 7 title, 8 description, 10 parent process URI
				switch(avl[i].fieldId.value())
				{
					case 4: procEditStruct.procInstStruct.priority = Integer.parseInt(avl[i].ve.value);break;
					case 8: procEditStruct.procInstStruct.description =avl[i].ve.value;break;
					case 10: procEditStruct.procInstStruct.parentProcessURI = avl[i].ve.value;break;
					case 7: procEditStruct.procInstStruct.title = avl[i].ve.value;break;
					case 6: procEditStruct.procInstStruct.label = avl[i].ve.value;break;
				}
			}
			procEditStruct.dataSetModified = true;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_EDIT_THE_PROCESS_INSTANCE, ex);
			Log.println(0, "ProcessInstanceProxy.modifyProcessInstanceProperties: "+ex);
			throw sof;
		}
	}

	/**
	 * Not cached; each call asks the server.
	 */
	public synchronized HistoryStruct[] getOutStandingEvents() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getOutStandingEvents");
		return userAgentProxy.piGetOutStandingEvents(_processInstanceId, _clientContext);

	}

	/**
	 * Needs a structural edit and an event id among the server's current outstanding events.
	 */
	public synchronized void deleteOutStandingEvent(long eventId)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.deleteOutStandingEvent");
		AssureEditAndFetch();

		// Read afresh on every call, so this list replaces the edit's history below.
		HistoryStruct[] historyStruct = userAgentProxy.piGetOutStandingEvents(
							   this._processInstanceId, this._clientContext);

		int pos =-1;
		int histLen = historyStruct.length;
		for(int i=0; i<histLen; i++)
		{
			if(historyStruct[i].historyId == eventId)
			{
				pos = i;
				break;
			}
		}
		// an id that is not among the outstanding events is refused, and the edit is left as it was
		if(pos < 0)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_INPUT_PARAMETER, "outstanding event " + eventId);
			Log.println(0, "ProcessInstanceProxy.deleteOutStandingEvent: "+sof);
			throw sof;
		}
		// The edit's copy of the history becomes the outstanding events, the deleted ones marked
		// discarded: this one and those an earlier call of the same edit marked (each call reads
		// the events again). The commit discards on the server the marked ones still outstanding.
		HistoryStruct[] historyStr = procEditStruct.procInstStruct.historys;
		// For example, an earlier call marked event 21 and this call deletes 22. The server still
		// lists [21, 22, 23], so 21 is marked again from the old copy, 22 is marked here, and the
		// new history holds both as discarded.
		for(int i=0; historyStr != null && i<historyStr.length; i++)
		{
			// The loop condition makes the inner search run only for entries the old copy had
			// marked discarded.
			for(int k=0; k<histLen && historyStr[i].isHandled == EventHandledTypeEnum._Discarded; k++)
			{
				if(historyStruct[k].historyId == historyStr[i].historyId)
					historyStruct[k].isHandled = EventHandledTypeEnum._Discarded;
			}
		}
		historyStruct[pos].isHandled = EventHandledTypeEnum._Discarded;
		procEditStruct.procInstStruct.historys = historyStruct;
		procEditStruct.processStructureModified = true;


	}

	/**
	 * Accepts only definitions with activityTypeId 4. Outside a structural edit the reset goes to
	 * the server at once; inside one it is appended to actDeactState, without the replacement of
	 * an existing entry that activate and deactivate do.
	 */
	public synchronized void resetActivityInstance(long activityInstanceId)
				   throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.resetActivityInstance");
		try
		{
			if(procEditStruct.procInstStruct == null)
				fetchFromServer();

			ActivityInstanceStruct ais = getActivity(activityInstanceId);
			ActivityDefinitionStruct ads = null;
			if(!inEditMode)
			{
				ProcessDefinitionProxy pdProxy = getPrivateProcessDefinition();
				ads = pdProxy.getActivityDefinition(ais.activityDefinitionId);
			}
			else
			{
				ads = privateProcDefProx.getActivityDefinition(ais.activityDefinitionId);
			}
			if(ads.activityTypeId != 4)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_AND_OR_ACTIVITY_NODE);
				Log.println(0, "ProcessInstanceProxy.resetActivityInstance: "+sof);
				throw sof;
			}

			if(!inEditMode)
			{
				ActDeactStateStruct actDeactStruct = new ActDeactStateStruct();
				actDeactStruct.actInstId = activityInstanceId;
				actDeactStruct.eventType = "__EditReset";
				userAgentProxy.piActivateDeactivateNode(_processInstanceId, actDeactStruct);
				this.invalidateIfNecessary(this.forceCacheUpdate);
			}
			else
			{
				int actlen = 0;
				if(this.procEditStruct.actDeactState!=null)
					actlen = this.procEditStruct.actDeactState.length;
				// The existing entries are copied field by field into new objects, and the new
				// entry's state is left at its default.
				ActDeactStateStruct[] actState = new ActDeactStateStruct[actlen+1];
				int i=0;
				for(i=0; i<actlen; i++)
				{
					actState[i] = new ActDeactStateStruct();
					actState[i].actInstId = this.procEditStruct.actDeactState[i].actInstId;
					actState[i].state = this.procEditStruct.actDeactState[i].state;
					actState[i].eventType = this.procEditStruct.actDeactState[i].eventType;
				}
				actState[i] = new ActDeactStateStruct();
				actState[i].actInstId = activityInstanceId;
				actState[i].eventType = "__EditReset";

				procEditStruct.actDeactState = actState;
				procEditStruct.processStructureModified = true;
			}

		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_INSTANCE, ex);
			Log.println(0, "ProcessInstanceProxy.resetActivityInstance: "+ex);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Each work item call from here on invalidates before the server call, so the next read after
	 * it fetches whatever the server then holds.
	 */
	public synchronized void markWorkItemRead(long workItemId)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.markWorkItemRead");
		invalidateIfNecessary(forceCacheUpdate);
		userAgentProxy.piMarkWorkItemRead(_processInstanceId, workItemId, _clientContext);
	}

	public synchronized void suspendWorkItem(long workItemId)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.suspendWorkItem");
		invalidateIfNecessary(forceCacheUpdate);
		userAgentProxy.piSuspendWorkItem(_processInstanceId, workItemId, _clientContext);
	}

	public synchronized void setWorkItemPriority(long workItemId, int priority)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(0, "ProcessInstanceProxy.Set Priority WorkItem");
		invalidateIfNecessary(forceCacheUpdate);
		userAgentProxy.piSetWorkItemPriority(_processInstanceId, workItemId, priority, _clientContext);
	}

	public synchronized void resumeWorkItem(long workItemId)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.resumeWorkItem");
		invalidateIfNecessary(forceCacheUpdate);
		userAgentProxy.piResumeWorkItem(_processInstanceId, workItemId, _clientContext);
	}

	public synchronized void acceptWorkItem(long workItemId)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.acceptWorkItem");
		invalidateIfNecessary(forceCacheUpdate);
		userAgentProxy.piAcceptWorkItem(_processInstanceId, workItemId, _clientContext);
	}

	public synchronized void declineWorkItem(long workItemId)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.declineWorkItem");
		invalidateIfNecessary(forceCacheUpdate);
		userAgentProxy.piDeclineWorkItem(_processInstanceId, workItemId, _clientContext);
	}

	public synchronized void reassign(long activityInstanceId, String[] newSetOfAssignees)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.reassign");
		invalidateIfNecessary(forceCacheUpdate);
		userAgentProxy.piReassign(_processInstanceId, activityInstanceId, newSetOfAssignees,
								  _clientContext);
	}

	/**
	 * Adds only a definition on the private definition; no timer instance is created locally.
	 */
	public synchronized long addProcessTimer (ProcessTimerDefinitionStruct processTimerDefinition)
					 throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.addProcessTimer");
		try
		{
			AssureEditAndFetch();
			long processTimerDefId = -1;
			processTimerDefId = privateProcDefProx.addProcessTimerDefinition(processTimerDefinition, _clientContext);
			procEditStruct.processStructureModified = true;
			return processTimerDefId;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_ADD_PROCESS_TIMER, ex);
			Log.println(0, "ProcessInstanceProxy.addProcessTimer: "+ex);
			throw sof;
		}
		finally
		{
		}
	}

	/**
	 * Delegates to the agent and passes deletedTimerInstId, the vector that commit turns into
	 * procEditStruct.deletedTimerInstId.
	 */
	public synchronized void deleteProcessTimer(long timerDefinitionId)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.deleteProcessTimer");
		AssureEditAndFetch();
		userAgentProxy.deleteProcessTimer(this,
										  this.procEditStruct,
										  this.privateProcDefProx,
										  this.deletedTimerInstId,
										  this.userAgentProxy,
										  this.procEditStruct.procInstStruct.processInstanceId,
										  timerDefinitionId,
										  this._clientContext);

	}

	/**
	 * Ensures the struct is loaded before the agent reads timers from it.
	 */
	public synchronized TimerStatusAtt[] getProcessTimers()
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getProcessTimers");
		if(procEditStruct.procInstStruct == null)
			fetchFromServer();
		return userAgentProxy.getProcessTimers(this,
											   this.procEditStruct.procInstStruct,
											   this.userAgentProxy,
											   this.procEditStruct.procInstStruct.processInstanceId,
											   this._clientContext);
	}

	public synchronized long addActivityTimer(long activityInstanceId, ActivityTimerDefinitionStruct activityTimerDefinition)
					 throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.addActivityTimer");
		try
		{
			AssureEditAndFetch();
			long activityTimerDefId = -1;
			activityTimerDefId = privateProcDefProx.addActivityTimerDefinition(activityTimerDefinition, _clientContext);
			procEditStruct.processStructureModified = true;
			return activityTimerDefId;
		}
		catch(Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_ADD_ACTIVITY_TIMER, ex);
			Log.println(0, "ProcessInstanceProxy.addActivityTimer: "+ex);
			throw sof;
		}
		finally
		{
		}
	}

	public synchronized void deleteActivityTimer(long activityDefinitionId, long timerDefinitionId)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.deleteActivityTimer");
		AssureEditAndFetch();
		userAgentProxy.deleteActivityTimer(this,
										  this.procEditStruct,
										  this.privateProcDefProx,
										  this.deletedTimerInstId,
										  this.userAgentProxy,
										  this.procEditStruct.procInstStruct.processInstanceId,
										  activityDefinitionId,
										  timerDefinitionId,
										  this._clientContext);
	}

	/**
	 * Returns null for activities added in the current edit, since those are known only locally.
	 */
	public synchronized TimerStatusAtt[] getActivityTimers(long activityInstanceId)
				throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getActivityTimers");
		if(procEditStruct.procInstStruct == null)
			fetchFromServer();
		long[] modAct = new long[modifiedActivityId.size()];

		Enumeration sElements = addActivityId.elements();
		while(sElements.hasMoreElements())
		{
			long id = ((Long)sElements.nextElement()).longValue();
			if(id == activityInstanceId)
				return null;
		}

		return userAgentProxy.getActivityTimers(this,
											    procEditStruct.procInstStruct,
											    userAgentProxy,
											    this.procEditStruct.procInstStruct.processInstanceId,
											    activityInstanceId,
											    this._clientContext);
	}

	public synchronized void deleteProcessTimerInstance(long timerInstanceId)
				 throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.deleteProcessTimerInstance");
		AssureEditAndFetch();
		userAgentProxy.deleteProcessTimerInstance(this.procEditStruct,
											  this.deletedTimerInstId,
											  this.userAgentProxy,
											  this.procEditStruct.procInstStruct.processInstanceId,
											  timerInstanceId,
											  this._clientContext);
	}

	/**
	 * Activity timer instances go through the same path as process timer instances, so this needs
	 * a structural edit too.
	 */
	public synchronized void deleteActivityTimerInstance(long timerInstanceId)
				 throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.deleteActivityTimerInstance");
		deleteProcessTimerInstance(timerInstanceId);
	}


	/**
	 * Drops the working struct only outside a structural edit, so pending structural changes
	 * survive; the shared entry is kept.
	 */
	public synchronized void clearStruct()
	{
		Log.println(2, "ProcessInstanceProxy.clearStruct");
		if(!inEditMode)
		{
			procEditStruct.procInstStruct = null;
			udaVariableCache = null;
		}
	}

	/**
	 * Removes the proxy from procInstCache and detaches it from the session's SQ listeners and its
	 * NTFX filterer. An archived proxy has no agent and is only removed from the cache. Errors are
	 * logged, not thrown.
	 */
	public synchronized void destroy()
	{
		Log.println(2, "ProcessInstanceProxy.destroy");
		String idKey = Long.toString(_processInstanceId) + ":" + _clientContext;
		try
		{
			procInstCache.remove(idKey);
			if (userAgentProxy != null)
			{
				WFSessionImpl wfs = (WFSessionImpl) WFSessionImpl.lookupSession(userAgentProxy);
				wfs.unRegisterSQListener(_processInstanceId, this);
				if (_ntfxFilterer != null)
					_ntfxFilterer.remove(wfs);
			}
		} catch (Exception e)
		{
			Log.printStack(0, e);
			Log.println(0, "ProcessInstanceProxy.destroy: "+e);
		}

	}

	/**
	 * Loads the struct if needed through getActivity, which throws for an unknown id.
	 */
	public long getSubProcessId(long activityInstanceId) throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getSubProcessId");

		ActivityInstanceStruct ais = getActivity(activityInstanceId);

		return ais.subProcessInstanceId;
	}

	/**
	 * Returns the cached struct's sequence id, which may be older than the server's.
	 */
	public int getSequenceId() throws RemoteException, ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.getSequenceId");
		if(procEditStruct.procInstStruct == null)
			fetchFromServer();
		return procEditStruct.procInstStruct.sequenceId;
	}

	/**
	 * The first listener starts NTFX listening, and each listener is chained onto _listeners
	 * through the multicaster. A null listener is logged and ignored.
	 */
	public  void addProcessInstanceListener(ProcessInstanceListener listener,
											ProcessInstance pi, WFSession wfs) throws Exception
	{
		Log.println(2, "ProcessInstanceProxy.addProcessInstanceListener");
		if (listener == null || !(listener instanceof ProcessInstanceListener))
		{
			Log.println(0, "ProcessInstanceProxy.addProcessInstanceListener: "+listener);
			return;
		}

		if (_listeners == null)
			startListeningToNtfx(pi, wfs);

		//update listener
		_listeners = ProcessInstanceEventMulticaster.add(_listeners, listener);
	}

	/**
	 * Creates the filterer once and registers pi with it. pi must be a ProcessInstanceImpl, or the
	 * cast throws ClassCastException.
	 */
	synchronized void startListeningToNtfx(ProcessInstance pi, WFSession wfs) throws Exception
	{
		if(_ntfxFilterer==null)
			_ntfxFilterer = new NtfxFilterer(this._processInstanceId, wfs, String.valueOf(_processInstanceId));
		_ntfxFilterer.addNtfxListener((ProcessInstanceImpl)pi);
	}

	/**
	 * When the chain becomes empty, NTFX listening stops.
	 */
	public  void removeProcessInstanceListener(ProcessInstance pi, ProcessInstanceListener listener)
											   throws Exception
	{
		Log.println(2, "ProcessInstanceProxy.removeProcessInstanceListener");
		if (listener == null || !(listener instanceof ProcessInstanceListener))
		{
			Log.println(0, "ProcessInstanceProxy.removeProcessInstanceListener: "+listener);
			return;
		}

		if (_listeners != null)
			_listeners = ProcessInstanceEventMulticaster.remove(_listeners, listener);

		if (_listeners == null)
		{
			stopListeningToNtfx(pi);
		}
	}

	/**
	 * Unregisters pi, detaches the filterer from the session and forgets it, so the next
	 * addProcessInstanceListener builds a new one.
	 */
	synchronized void stopListeningToNtfx(ProcessInstance pi) throws Exception
	{
		_ntfxFilterer.removeNtfxListener((ProcessInstanceImpl)pi);
		_ntfxFilterer.remove(WFSessionImpl.lookupSession(userAgentProxy));
		_ntfxFilterer = null;
	}

	/**
	 * Not synchronized: it reads _listeners without the proxy's lock and calls the whole chain.
	 */
	public void fireEvent(ProcessInstanceEvent event)
	{
		Log.println(2, "ProcessInstanceProxy.fireEvent");
		if (_listeners!=null)
			_listeners.processInstanceChanged(event);
	}

	/**
	 * Refused during either edit mode; the cache is not invalidated.
	 */
	public synchronized void recordWorkTime(long activityId, long duration) throws RemoteException,
			ServerOperationFailed
	{
		Log.println(2, "ProcessInstanceProxy.recordWorkTime");
		if(inEditMode || inEnactmentEditMode)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESSINSTANCE_IN_EDIT_MODE);
			sof.setParam(0, _processInstanceId);
			Log.println(0, "ProcessInstanceProxy.recordWorkTime: "+sof);
			throw sof;
		}
		userAgentProxy.piRecordWorkTime(_processInstanceId, activityId, _clientContext, duration);
	}

	/**
	 * Passed straight to the server with no edit check and no cache invalidation.
	 */
	public void subProcessCompleted(long niId, String option, Properties dataItemProperties)
				throws RemoteException, ServerOperationFailed
	{
		userAgentProxy.piSubProcessCompleted(_processInstanceId, niId, option,
			  dataItemProperties, _clientContext);
	}

	/**
	 * Keeps the cache size bounded: once it exceeds MAX_NUMBER_OF_STRUCT,
	 * the oldest entries are removed down to MIN_NUMBER_OF_STRUCT.
	 */
	private Hashtable adjustSize(Hashtable table)
	{
		Log.println(2, "adjustSize("+table.size()+")");
		// At or below MAX_NUMBER_OF_STRUCT the table is returned untouched.
		if(table.size()<=MAX_NUMBER_OF_STRUCT)
			return table;
		Enumeration sElements = table.elements();
		Vector tmpList = new Vector();
		while(sElements.hasMoreElements())
		{
			tmpList.add(sElements.nextElement());
		}

		ObjectCacheHolder[] hldrArray = new ObjectCacheHolder[tmpList.size()];
		tmpList.copyInto(hldrArray);

		// With 101 entries and MIN_NUMBER_OF_STRUCT at 50, 51 are removed and 50 remain.
		int noOfitemTobeRemoved = hldrArray.length - MIN_NUMBER_OF_STRUCT;
		// Sorted by ObjectCacheHolder's natural ordering; the entries at the front of the sorted
		// array are the ones removed.
		Arrays.sort(hldrArray);

		Vector listOfIds = new Vector();
		for(int i=0; i<noOfitemTobeRemoved; i++)
		{
			// Entries are removed by the processInstanceId of their struct.
			Long piIdObj = new Long(hldrArray[i].getProcInstStruct().processInstanceId);
			table.remove(piIdObj);
			listOfIds.add(piIdObj);
		}
		Log.println(2, "adjustSize("+table.size()+") removing "+listOfIds.size()+" elements.");
		// The removed ids are passed to postDummySQEvent on the agent's server proxy.
		userAgentProxy.getServerProxy().postDummySQEvent(listOfIds);
		return table;
	}
}
