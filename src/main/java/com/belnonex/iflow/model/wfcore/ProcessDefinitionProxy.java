/*
 * Keeps a client-side copy of one process definition's structure and lets callers read it, edit it
 * locally and then commit, cancel or create it on the server through the user agent. Proxies are
 * cached by id and client context in the static pdCache. Fetched structures are shared between
 * proxies of the same id through pdStructShare, which adjustSize keeps small. Editing follows a
 * set order: edit or comboEdit turns on editMode and detaches the structure from the shared copy.
 * The add, modify and delete methods then change the local arrays and set modified. Finally
 * commit, comboCommit, cancel or comboCancel ends the edit. New ids come from getUniqueId and
 * getNewId, and server notifications arriving through forward drop a structure whose sequence id
 * is out of date.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ObjectCacheHolder;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.IdAllocator;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ProcessDefinitionProxy
    extends NtfxFilterer
    implements IdAllocator
{
    /**
     * Id of the definition this proxy stands for, and the first part of its pdCache key. commit
     * changes it when a brand-new plan is created, and comboCommit changes it when a private copy
     * is renumbered.
     */
    private long  pdid;               //  Process Definition Id
    private String context;           //  Client context
    /**
     * Local structure, or null when it must be loaded again lazily by fetchFromServer. Outside
     * edit mode it may be the same object held in pdStructShare, so edit and comboEdit clone it
     * before any change is made.
     */
    private ProcessDefinitionStruct pdStruct;  // procDefStruct
    /**
     * Guards every mutating method: each one throws PLAN_NOT_IN_EDIT_MODE while this is false.
     * edit and comboEdit set it, and commit, comboCommit, cancel and comboCancel clear it.
     */
    private boolean  editMode;        //  true if currently editing
    /**
     * Set directly by each mutator. isModified, commit and cancel may recompute it by comparing
     * pdStruct with lastSavedPds.
     */
    private boolean modified;         //  true if modified
    /**
     * True while the definition does not exist on the server yet. edit skips the server lock for
     * such plans, commit creates them instead of committing, and comboCommit reports them with
     * modification state 2.
     */
    public boolean  brandNew;         //  true if brand new process

    /** Maps old definition ids to the ids allocated for them. */
    private Hashtable oldToNewIdMap;

    // a ArrayList of Long containing the list of timerDefinitionId deleted
    private List deletedActTimerDefIdList; 
    /**
     * Gateway for every server call. It is null only for proxies built from a bare structure,
     * until setWFSession supplies one.
     */
    private UserAgentProxy userAgentProxy;
    /**
     * Head of the PlanEventMulticaster chain that fireEvent notifies; null while no listener is
     * added.
     */
    private PlanListener _listeners;
    /**
     * Snapshot taken when editing starts or when a save ends. isModified, commit, cancel and
     * isPlanChanged compare pdStruct with it to decide whether anything really changed.
     */
    private ProcessDefinitionStruct lastSavedPds;




    /**
     * Local id counter used when no server is reachable. makeBrandNew takes definition ids from
     * it, and getUniqueId falls back to it when the proxy has no user agent.
     */
    private static long componentId = 0;

    /**
     * adjustSize trims pdStructShare once it holds more than this many entries. It removes entries
     * down to MIN_NUMBER_OF_STRUCT.
     */
    private static final int MAX_NUMBER_OF_STRUCT = 1000;
    /**
     * Size that adjustSize trims down to. With 1001 entries it removes 1001 - 800 = 201 of them.
     */
    private static final int MIN_NUMBER_OF_STRUCT = 800;
    /**
     * Age limit for shared structures: 60 * 60 * 1000 = 3,600,000 ms, which is one hour. Below the
     * size limit, adjustSize removes only entries older than this.
     */
    private static final long MAX_DURATION         = 60L * 60L * 1000L;

    /**
     * Proxies keyed by the string "pdid:context", for example "17:ctxA". getProxy, makeNew and
     * saveBrandNew add entries, and destroy and comboCommit remove them.
     */
    public static Hashtable pdCache = new Hashtable();
    /**
     * Fetched structures keyed by Long pdid, each wrapped in an ObjectCacheHolder. Any proxy for
     * the same id can reuse the entry instead of calling the server again.
     */
    public static Hashtable pdStructShare = new Hashtable();
    
    /**
     * Next id to hand out from the current server block. It is static, so every proxy draws from
     * the same block.
     */
    private static long nextIdValue   = 0L;
    /**
     * Bound of the current id block. Starting at -1 makes the first getUniqueId call fetch a
     * block, because 0 < -1 is false.
     */
    private static long nextIdMaximum = -1L;

    /**
     * One static lock object. It serializes access to the static id block across all instances,
     * which the per-instance synchronized modifier alone would not do.
     */
    private static Long neededJustForSynchronization = new Long( 876L );


    /**
     * Proxy for a definition that already exists on the server. The structure stays null until
     * first use. The proxy registers with the session as a listener so that forward receives
     * change notifications for this id.
     */
    private
    ProcessDefinitionProxy( long processDefinitionId,
                            UserAgentProxy userAgent,
                            String clientContext )
        throws Exception
    {
        pdid = processDefinitionId;
        userAgentProxy = userAgent;
        context = clientContext;
        pdStruct = null;
        editMode = false;
        modified = false;
        brandNew = false;
        oldToNewIdMap = new Hashtable();

        WFSessionImpl wfs = ( WFSessionImpl )WFSessionImpl.lookupSession( userAgent );
        // Registration ties this proxy to server notifications. destroy undoes it, and a Delete
        // notification triggers destroy.
        wfs.registerSQListener( processDefinitionId, this );
    }

    /* Private constructor to create a private copy of a pre-existing
       process definition */
    private
    ProcessDefinitionProxy( ProcessDefinitionProxy nonPrivateCopy )
       throws Exception
    {
        // Builds a private working copy that is already in edit mode and marked brand-new. The
        // copy is not put in pdCache.
        userAgentProxy = nonPrivateCopy.userAgentProxy;
        context = nonPrivateCopy.context;
        editMode = true;
        modified = false;
        brandNew = true;
        oldToNewIdMap = new Hashtable();
        // Cloning keeps edits to the copy out of the source proxy and out of any shared structure.
        pdStruct = nonPrivateCopy.pdStruct.cloneStruct();
        // State 2 is the value isPrivate tests for and the value makePrivateProxy uses to return
        // this instead of another copy.
        pdStruct.state = 2;
        // The copy still carries the source's definition id. comboCommit renumbers it through
        // changeDefinitionIds when it creates the private plan.
        pdid = pdStruct.processDefinitionId;

        WFSessionImpl wfs = ( WFSessionImpl )WFSessionImpl.lookupSession( userAgentProxy );
        wfs.registerSQListener( pdid,  this);
    }

    /* Private constructor to create an un-named brand new proxy */
    private
    ProcessDefinitionProxy( ProcessDefinitionStruct pds )
       throws Exception
    {
        // Proxy with no user agent and no session registration. It is used for local brand-new
        // plans and archived views. Id requests fall back to componentId, and setWFSession can
        // attach a session later.
        userAgentProxy = null;
        context = null;
        editMode = false;
        modified = false;
        brandNew = true;
        pdStruct = pds;
        pdid = pds.processDefinitionId;
        oldToNewIdMap = new Hashtable();
    }
                            
    /* Private constructor to create a new proxy */
    private
    ProcessDefinitionProxy( ProcessDefinitionStruct newStruct,
                            UserAgentProxy userAgent, String clientContext )
        throws Exception
    {
        // Proxy for a structure supplied by the caller that will be created on the server later.
        // It starts in edit mode and already counts as modified.
        userAgentProxy = userAgent;
        context = clientContext;
        editMode = true;
        modified = true;
        brandNew = true;
        oldToNewIdMap = new Hashtable();
        pdStruct = newStruct;
        // changeDefinitionIds is given this proxy as the IdAllocator, so the structure's ids are
        // replaced with ids from getUniqueId and getNewId.
        pdStruct.changeDefinitionIds( this );
        // Trigger ids are updated only after renumbering, so that plan and activity triggers carry
        // the new definition and activity ids.
        updateTriggers( pdStruct );
        // pdid is read after renumbering, so it holds the new id rather than the one the caller
        // passed in.
        pdid = pdStruct.processDefinitionId;

        WFSessionImpl wfs = ( WFSessionImpl )WFSessionImpl.lookupSession( userAgent );
        wfs.registerSQListener( pdid,  this );
    }

    /** Get new id for an object. New ids are allocated sequentially from the server's pool
     * of Object ids, or from a local counter when there is no user agent. */
    public synchronized long
    getUniqueId()
        throws Exception
    {
        // Ids come from a shared block of 20 reserved on the server. Only when the proxy has no
        // user agent does the local counter serve instead.
        Log.println( 2, "ProcessDefinitionProxy.getUniqueId" );
        synchronized( neededJustForSynchronization )
        {
            // While the block lasts, ids are handed out in order. For a block with start 100 and
            // end 120, calls return 100 through 119, and the next call asks for another block
            // because 120 < 120 is false.
            if (nextIdValue < nextIdMaximum)
            {
                long nid = nextIdValue;
                nextIdValue ++;
                return nid;
            }
            // Without a user agent no block can be fetched, so the static componentId counter
            // serves instead. makeBrandNew uses the same counter for definition ids.
            if (userAgentProxy == null)
            {
               return componentId ++;
            }
            
            // Every block is requested with the ArrowType object type and a count of 20, whatever
            // kind of object the id is for.
            ObjectIDRange range = this.userAgentProxy.getObjectIDRange(DbObjectTypeEnum.ArrowType, 20);
            nextIdValue = range.idRangeStart;
            nextIdMaximum = range.idRangeEnd;
            long nid = nextIdValue;
            nextIdValue ++;
            return nid;
        }
   }

    /** Get new id for an object whose id is being replaced.
     * If the oldId has already been translated, return the same
     * as it was translated to previously. */
    public synchronized long
    getNewId( long oldId )
       throws Exception
    {
        Log.println( 2, "ProcessDefinitionProxy.getNewId" );
        Long result;
        // Translations persist for the life of the proxy. A second request for the same old id
        // returns the id it got the first time: getNewId(5) giving 42 means every later
        // getNewId(5) also gives 42.
        Long key = new Long( oldId );
        synchronized( oldToNewIdMap )
        {
            result = ( Long )oldToNewIdMap.get( key );
            if (result == null)
            {
                // Only an id not seen before consumes a fresh id from getUniqueId.
                result = new Long( getUniqueId() );
                oldToNewIdMap.put( key, result );
            }
            return result.longValue();
        }
    }

    /** Factory method returning the cached proxy for the given process definition id
     * and client context, creating it if needed. */
    public
    static synchronized
    ProcessDefinitionProxy getProxy( long processDefinitionId,
                                     UserAgentProxy userAgentProxy,
                                     String clientContext )
       throws ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.getProxy" );
        ProcessDefinitionProxy proxy;
        try
        {
            // The cache key joins the id and the context with a colon, for example 17 and "ctxA"
            // give "17:ctxA". A null context gives "17:null", because StringBuffer appends null as
            // that text.
            String idKey = ( new StringBuffer() )
                .append( Long.toString( processDefinitionId ) )
                .append( ":" )
                .append( clientContext )
                .toString();
            proxy = ( ProcessDefinitionProxy )pdCache.get( idKey );
            if (null == proxy )
            {
                proxy = new ProcessDefinitionProxy( processDefinitionId,
                                                    userAgentProxy,
                                                    clientContext );
                // The structure is fetched before caching, so a failed fetch leaves no entry in
                // pdCache. A new proxy reads it from the server: a shared copy is not refreshed
                // when the plan is published elsewhere.
                pdStructShare.remove( new Long( processDefinitionId ) );
                proxy.pdStruct = proxy.getAllDetails( null );
                
                pdCache.put( idKey, proxy );
            }
            else
            {
                // A cached proxy is returned only to the same user agent and context. Otherwise
                // checkSameContext throws, and the error is wrapped below as
                // GET_PROCESS_DEFINITION_FAILED.
                proxy.checkSameContext( userAgentProxy, clientContext );
            }
        }
        catch( Exception e )
        {
            // Every failure, from the constructor, the fetch or the context check, reaches the
            // caller as GET_PROCESS_DEFINITION_FAILED with the original exception attached.
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.GET_PROCESS_DEFINITION_FAILED, e );
            Log.println( 0, "ProcessDefinitionProxy.getProxy: " + sof );
            throw sof;
        }
        return proxy;
    }

    public static synchronized ProcessDefinitionProxy makeNew( ProcessDefinitionStruct newStruct,
                                                               UserAgentProxy userAgent, String clientContext )
        throws RemoteException,
               ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.makeNew" );
        try
        {
            // The constructor renumbers the structure's ids, so the cache key built next uses the
            // new definition id.
            ProcessDefinitionProxy newProxy =
                new ProcessDefinitionProxy( newStruct,
                                            userAgent, clientContext );
            String idKey = ( new StringBuffer() )
                .append( Long.toString( newProxy.pdStruct.processDefinitionId ) )
                .append( ":" )
                .append( clientContext )
                .toString();
            pdCache.put( idKey, newProxy );
            return newProxy;
        }
        catch( Exception e )
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CREATE_TEMPLATE_FAILED, e );
            Log.println( 0, "ProcessDefinitionProxy.makeNew: " + sof );
            throw sof;
        }
    }

    public static synchronized ProcessDefinitionProxy makeBrandNew()
        throws RemoteException,
               ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.makeBrandNew" );
        try
        {
            ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
            // Takes an id from the local counter. The structure stays otherwise empty until the
            // caller fills it, and the proxy is neither cached nor registered with a session.
            pds.processDefinitionId = componentId ++;
            
            return new ProcessDefinitionProxy( pds );
        }
        catch( Exception e )
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CREATE_TEMPLATE_FAILED, e );
            Log.println( 0, "ProcessDefinitionProxy.makeBrandNew: " + sof );
            throw sof;
        }
    }

    /** Creates a proxy that only displays the structure of an archived process definition.
     */
    public static synchronized ProcessDefinitionProxy makeArchivedProcessDefinition(ProcessDefinitionStruct pds)
        throws RemoteException,
               ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.makeArchivedProcessDefinition" );
        try
        {
            // The proxy is not cached, not registered and not in edit mode, so every mutating
            // method throws PLAN_NOT_IN_EDIT_MODE on it.
            return new ProcessDefinitionProxy( pds );
        }
        catch( Exception e )
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CREATE_TEMPLATE_FAILED, e );
            Log.println( 0, "ProcessDefinitionProxy.makeArchivedProcessDefinition: " + sof );
            throw sof;
        }
    }
    
    /** Returns true if the plan is private.
     * @return true if this plan is already a private plan. */
    public synchronized boolean isPrivate()
    {
        Log.println( 2, "ProcessDefinitionProxy.isPrivate" );
        try
        {
            // A failed fetch is only logged here, and the state check below still runs on whatever
            // pdStruct holds.
            fetchFromServer();
        }
        catch( Exception e )
        {
            Log.println( 0, "ProcessDefinitionProxy.isPrivate: " + e );
        }
        // State 2 marks a private plan, the value the private-copy constructor sets.
        return pdStruct.state == 2;
    }

    /** Get a private copy of this process definition. If it is already
     * private, return a reference to this. */
    public synchronized ProcessDefinitionProxy makePrivateProxy()
        throws RemoteException,
               ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.makePrivateProxy" );
        try
        {
            // A plan that is already private is returned as it is, without a second copy.
            if (pdStruct.state == 2 )
            {
                return this;
            }
            // The copy is built from this proxy's current pdStruct, so that structure must already
            // be loaded.
            return new ProcessDefinitionProxy( this );
        }
        catch( Exception e )
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.NAME_VALUE_SET_INFO_MISSING, e );
            Log.println( 0, "ProcessDefinitionProxy.<constructor>: " + sof );
            throw sof;
        }
    }

    public void setWFSession( WFSessionImpl wfs )
    {
       Log.println( 2, "ProcessDefinitionProxy.setWFSession" );
       // Only brand-new proxies without a user agent take the session's user agent and context. An
       // existing binding is never replaced.
       if ((brandNew) && (userAgentProxy == null))
       {
          userAgentProxy = wfs.getUserAgent();
          context = wfs.getContext();
       }
    }

    /** Save a fully-formed brand-new process to the server, returning
     * a proxy for the saved plan. */
    public synchronized ProcessDefinitionProxy saveBrandNew()
       throws RemoteException,
              ServerOperationFailed
   {
        Log.println( 2, "ProcessDefinitionProxy.saveBrandNew" );
        try
        {
            // Only a plan that has never been created may be saved this way, and the user agent
            // must be set first, for example through setWFSession.
            if (! brandNew)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CANNOT_CREATE_ALREADY_EXISTING_PLAN );
                Log.println( 0, "ProcessDefinitionProxy.saveBrandNew: " + sof );
                throw sof;
            }
            if (userAgentProxy == null)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.WFSESSION_UNDEFINED );
                Log.println( 0, "ProcessDefinitionProxy.saveBrandNew: " + sof );
                throw sof;
            }

            // reset the values of the datasetdefns before creating process definition
            // done to set up if it is a worklistuda.
            getWorkListUDAs(pdStruct);

            // Ids are replaced with server-pool ids before creation, because a brand-new plan's
            // ids may come from the local counter.
            pdStruct.changeDefinitionIds( this );
            updateTriggers( pdStruct );
            userAgentProxy.createProcessDefinition( pdStruct, context );
            
            // The saved plan gets a fresh proxy that reloads the structure from the server by id.
            // This proxy is left as it was.
            ProcessDefinitionProxy newProxy = 
                new ProcessDefinitionProxy( pdStruct.processDefinitionId,
                                            userAgentProxy, context );
            // A clone is kept as the saved snapshot, so later edits to the live structure cannot
            // alter the baseline used for comparison.
            newProxy.setLastSaved( newProxy.getAllDetails(null).cloneStruct());
            String idKey = ( new StringBuffer() )
                .append( Long.toString( pdStruct.processDefinitionId ) )
                .append( ":" )
                .append( context )
                .toString();
            // Cached under the saved id, so a later getProxy with the same id and context returns
            // this new proxy.
            pdCache.put( idKey, newProxy );
            return newProxy;
        }
        catch( Exception e )
        {
            // An UnmarshalException is reported as SERVER_CONNECTION_RESET. Every other failure
            // becomes CREATE_TEMPLATE_FAILED.
            if (e instanceof UnmarshalException)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.SERVER_CONNECTION_RESET, e );
                Log.println( 0, "ProcessDefinitionProxy.saveBrandNew: " + sof );
                throw sof;
            }
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CREATE_TEMPLATE_FAILED, e );
            Log.println( 0, "ProcessDefinitionProxy.saveBrandNew: " + sof );
            throw sof;
        }
    }

    public void setLastSaved(ProcessDefinitionStruct procDefStruct)
    {
       Log.println( 2, "ProcessDefinitionProxy.setLastSaved" );
       // Stores the reference itself, so the caller should pass a copy that nothing else changes.
       lastSavedPds = procDefStruct;
    }

    // Cache keeping
    public synchronized void forward( NotificationData nd )
    {
        Log.println( 2, "ProcessDefinitionProxy.forward" );

        // A Delete event of any kind destroys the proxy and drops the shared structure, before the
        // type and id checks below run.
        if (nd.eventType == NotificationTypeEnum.Delete.value() )
        {
            destroy();
            pdStructShare.remove( new Long( pdid ) );
        }

        // With no structure loaded there is nothing to invalidate. The next access fetches from
        // the server anyway.
        if (pdStruct == null)
        {
            return;
        }

        // not SQNotificationData then return
        if ( !( nd instanceof SQNotificationData ) )
        {
            return;
        }

        SQNotificationData sqnd = ( SQNotificationData )nd;

        // not for pd then return
        if (sqnd.objectType != NotificationClassEnum.ProcessDefinition.value() )
        {
            return;
        }

        // Only notifications for this definition's id invalidate the structure. Other definitions'
        // changes are ignored.
        if (sqnd.procDefId != pdid)
        {
            return;
        }

        invalidateCache( sqnd.sequenceId );
    }

    private void
    checkSameContext( UserAgentProxy otherUserAgentProxy,
                      String clientContext )
        throws ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.checkSameContext" );
        // The user agents must wrap the same object. The context strings are compared with !=, so
        // they must be the same String object and not just equal text.
        if ((userAgentProxy.getWrappedObject() != otherUserAgentProxy.getWrappedObject())
        ||  (context != clientContext))
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.USER_AGENT_UNDEFINED,
                                                                   "checkSameContext detected that the user agent and client context are out of sync."
                                                                 );
            Log.println(0, "ProcessDefinitionProxy.checkSameContext: " + sof);
            throw sof;
        }
    }

    private void
    fetchFromServer()
        throws RemoteException,
       ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.fetchFromServer" );
        try
        {
            // Lookup order: the proxy's own structure, then the shared copy for this id, and only
            // then the server.
            if (null != pdStruct)
            {
                return;
            }                
            Long idkey = new Long( pdid );
            ObjectCacheHolder hldr = (ObjectCacheHolder)pdStructShare.get( idkey );
            if( hldr != null )
                pdStruct = hldr.getProcDefStruct();

            if (null != pdStruct)
            {
                return;
            }                
            // A fetched structure is shared with other proxies of the same id by storing it in
            // pdStructShare below.
            pdStruct =
                userAgentProxy.getProcessDefinitionStructFromServer( pdid, context );

            if (pdStruct == null)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.UNABLE_TO_FIND_PROCESS_DEFINITION, "UserAgent.getProcessDefinition returned a null value" );
                Log.println( 0, "ProcessDefinitionProxy.fetchFromServer: " + sof );
                throw sof;
            }

            // Trimming happens before the new entry is added, so the table can go one past the
            // size limit until the next call.
            adjustSize( pdStructShare );
            hldr = new ObjectCacheHolder( null, pdStruct );
            pdStructShare.put( idkey, hldr );
        }
        catch( Exception e )
        {
            // Every failure, including the null result above, is reported as
            // COULD_NOT_RETRIEVE_PROCESS_DEFINITION with the definition id as its first parameter.
            ServerOperationFailed sof =
                new ServerOperationFailed(
                    ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_DEFINITION,
                    e );
            sof.setParam( 0, Long.toString( pdid ) );
            Log.println( 0, "ProcessDefinitionProxy.fetchFromServer: " + sof );
            throw sof;
        }
   }

    private synchronized void invalidateCache( int newSequenceId )
    {
        Log.println( 2, "ProcessDefinitionProxy.invalidateCache" );
        // A structure whose sequence id is at least the notified one is current and is kept. With
        // sequence id 7, a notice carrying 7 changes nothing, while a notice carrying 8 goes on.
        if( ( pdStruct != null ) &&
            ( pdStruct.sequenceId >= newSequenceId ) )
            return;
        
        // The local structure, and any edits in it, is replaced next, so the modified flag is
        // cleared too.
        modified = false;        
        Long lPdId = new Long( pdid );
        // Falls back to the shared copy, which may already be newer than the notification.
        ObjectCacheHolder hldr = (ObjectCacheHolder)pdStructShare.get( lPdId );
        if( hldr != null )
            pdStruct = hldr.getProcDefStruct();
        else
            pdStruct = null;

        // If the shared copy is also older than the notification, it is removed too, so the next
        // fetch goes to the server.
        if( ( pdStruct != null ) &&
            ( pdStruct.sequenceId < newSequenceId ) )
        {
            pdStructShare.remove( lPdId );
            pdStruct = null;
        }
    }
        
    public synchronized ActivityDefinitionStruct getActivityDefinition( long activityDefinitionID )
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.getActivityDefinition" );
        // Loads the structure on demand, so the lookup works right after construction.
        if (null == pdStruct)
        {
            fetchFromServer();
        }
        int len = pdStruct.activityDefinitions.length;
        // An empty activity list throws the same missing-activity error as an unknown id, but
        // without the id parameter.
        if (len == 0)
        {
            ServerOperationFailed sof2 = new ServerOperationFailed( ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY );
            Log.println( 0, "ProcessDefinitionProxy.getActivityDefinition: " + sof2 );
            throw sof2;
        }                
        // Linear search by id. The element returned is the one inside pdStruct, so timer and
        // trigger methods that change it change the plan directly.
        for (int i = 0; i < len; i++)
        {
            if (pdStruct.activityDefinitions[i].activityDefinitionId == activityDefinitionID)
            {
                return pdStruct.activityDefinitions[i];
            }
        }
        ServerOperationFailed sof3 = new ServerOperationFailed( ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY );
        sof3.setParam( 0, Long.toString( activityDefinitionID ) );
        Log.println( 0, "ProcessDefinitionProxy.getActivityDefinition: " + sof3 );
        throw sof3;
    }

    public synchronized long addActivityDefinition( ActivityDefinitionStruct newActDefn, String notUsed )
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.addActivityDefinition" );
        try
        {
            // Every change needs edit mode. The failure below is wrapped in
            // TEMPLATE_ACTIVITY_ADD_FAILED along with the other failures.
            if (! editMode)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.addActivityDefinition: " + sof );
                throw sof;
            }
            
            if (null == pdStruct)
            {
               fetchFromServer();
            }
            // Any id the caller set is overwritten. The activity always gets a fresh id and this
            // plan's id.
            long newActId = getUniqueId();
            newActDefn.activityDefinitionId = newActId;
            newActDefn.processDefinitionId = pdid;

            // Assign the timerDefinition ids to this activityDefinition
            if( newActDefn.timerDefinitions != null )
            {
            	// Each timer of the new activity points to the new activity id and gets its own
            	// fresh id. Timers are numbered from the last one to the first.
            	for( int i = newActDefn.timerDefinitions.length -1 ; i >= 0; i-- )
            	{
            		newActDefn.timerDefinitions[i].activityDefinitionId = newActId;
            		newActDefn.timerDefinitions[i].timerDefinitionId = getUniqueId();
            	}
            }              

            // Arrays have a fixed length, so adding copies the old entries into an array one
            // longer and appends the new activity at the end.
            int len = pdStruct.activityDefinitions.length;
            ActivityDefinitionStruct[] newActs = new ActivityDefinitionStruct[len + 1];
            for (int i = 0; i < len; i++)
            {
               newActs[i] = pdStruct.activityDefinitions[i];
            }
            newActs[len] = newActDefn;
            modified = true;
            pdStruct.activityDefinitions = newActs;
            return newActId;
        }
        catch( Exception e )
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.TEMPLATE_ACTIVITY_ADD_FAILED, e );
            Log.println( 0, "ProcessDefinitionProxy.addActivityDefinition: " + sof );
            throw sof;
        }
    }
    
    public synchronized void modifyActivityDefinition( ActivityDefinitionStruct modAds, String notUsed )
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.modifyActivityDefinition" );
        if (! editMode)
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
            Log.println( 0, "ProcessDefinitionProxy.modifyActivityDefinition: " + sof );
            throw sof;
        }            
        if (null == pdStruct)
        {
            fetchFromServer();
        }
        int len = pdStruct.activityDefinitions.length;
        long id = modAds.activityDefinitionId;
        // Matches by activity id and replaces the whole element with the caller's object, keeping
        // its position in the array.
        for (int i = 0; i < len; i++)
        {
            if (pdStruct.activityDefinitions[i].activityDefinitionId == id)
            {
               pdStruct.activityDefinitions[i] = modAds;
               modified = true;
               return;
            }
        }
        // An id that matches no activity throws, with that id as the first parameter.
        ServerOperationFailed sof2 = new ServerOperationFailed( ErrorMessage.RETRIEVING_WRITE_TRANSACTION_FAILED );

        sof2.setParam( 0, Long.toString( id ) );
        Log.println( 0, "ProcessDefinitionProxy.modifyActivityDefinition: " + sof2 );
        throw sof2;
    }

    public synchronized void deleteActivityDefinition( long delId, String notUsed )
           throws RemoteException,
                  ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.deleteActivityDefinition" );
        try
        {
            if (! editMode)
            {            
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.deleteActivityDefinition: " + sof );
                throw sof;
            }
            if (null == pdStruct)
            {
                fetchFromServer();
            }
            int len = pdStruct.activityDefinitions.length;
            if (0 == len)
            {
                ServerOperationFailed sof3 = new ServerOperationFailed( ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY );
                Log.println( 0, "ProcessDefinitionProxy.deleteActivityDefinition: " + sof3 );
                throw sof3;
            }
            // pos stays -1 when no activity has the id, which ends in the error below.
            int pos = -1;
            for (int i = 0; i < len; i++)
            {
                if (delId == pdStruct.activityDefinitions[i].activityDefinitionId)
                {
                    pos = i;
                    break;
                }
            }
            if (-1 == pos)
            {
                ServerOperationFailed sof4 = new ServerOperationFailed( ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY );
                sof4.setParam( 0, Long.toString( delId ) );
                Log.println( 0, "ProcessDefinitionProxy.deleteActivityDefinition: " + sof4 );
                throw sof4;
            }
            // Copies around the removed slot. For 4 activities with the match at index 1, the new
            // array of 3 holds the old entries 0, 2 and 3 in order.
            ActivityDefinitionStruct[] newActs = new ActivityDefinitionStruct[len - 1];
            for (int i = 0; i < pos; i++)
            {
                newActs[i] = pdStruct.activityDefinitions[i];
            }                
            for (int i = pos + 1; i < len; i++)
            {
                newActs[i - 1] = pdStruct.activityDefinitions[i];
            }                
            // Arrows that still name the removed activity are left unchanged.
            modified = true;
            pdStruct.activityDefinitions = newActs;
        }
        catch( Exception e )
        {
            // Every failure, including the edit-mode and not-found errors, reaches the caller as
            // INVALID_ACTIVITY_INSTANCE with the requested id.
            ServerOperationFailed sof5 = new ServerOperationFailed( ErrorMessage.INVALID_ACTIVITY_INSTANCE, e );
            sof5.setParam( 0, Long.toString( delId ) );
            Log.println( 0, "ProcessDefinitionProxy.deleteActivityDefinition: " + sof5 );
            throw sof5;
        }
    }
    
    public synchronized long addArrowDefinition( ArrowDefinitionStruct newArrowDefn, String notUsed )
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.addArrowDefinition" );
        try
        {
            if (! editMode)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.addArrowDefinition: " + sof );
                throw sof;
            }
            if (null == pdStruct)
            {
                fetchFromServer();
            }
            boolean sourceOK = false;
            boolean targetOK = false;
            // Both ends must be existing activities in this plan. An arrow whose source and target
            // are the same activity passes, because one match sets both flags.
            for (int i = pdStruct.activityDefinitions.length - 1; i >= 0; i--)
            {
                long actId = pdStruct.activityDefinitions[i].activityDefinitionId;
                if (actId == newArrowDefn.srcActivityDefinitionId)
                {
                    sourceOK = true;
                }
                if (actId == newArrowDefn.targetActivityDefinitionId)
                {
                    targetOK = true;
                }                    
            }
            // The source is checked first, so when both ends are missing the error names the
            // source id.
            if (! sourceOK)
            {
                ServerOperationFailed sof5 = new ServerOperationFailed( ErrorMessage.ADD_ARROW_FAILED_NO_SOURCE_TARGET );
                sof5.setParam( 0, Long.toString( newArrowDefn.srcActivityDefinitionId ) );
                Log.println( 0, "ProcessDefinitionProxy.addArrowDefinition: " + sof5 );
                throw sof5;                    
            }
            if (! targetOK)
            {
                ServerOperationFailed sof6 = new ServerOperationFailed( ErrorMessage.ADD_ARROW_FAILED_NO_SOURCE_TARGET );
                sof6.setParam( 0, Long.toString( newArrowDefn.targetActivityDefinitionId ) );
                Log.println( 0, "ProcessDefinitionProxy.addArrowDefinition: " + sof6 );
                throw sof6;                    
            }
            
            // The arrow gets a fresh id and this plan's id only after both ends are validated, so
            // a rejected arrow uses up no id.
            newArrowDefn.arrowDefinitionId = getUniqueId();
            newArrowDefn.processDefinitionId = pdid;

           // Grows the arrow array by one and appends the new arrow, in the same way as
           // addActivityDefinition.
           int len = pdStruct.arrowDefinitions.length;
           ArrowDefinitionStruct[] newActs = new ArrowDefinitionStruct[len + 1];
           for (int i = 0; i < len; i++)
           {
              newActs[i] = pdStruct.arrowDefinitions[i];
           }
           newActs[len] = newArrowDefn;
           modified = true;
           pdStruct.arrowDefinitions = newActs;
           return newArrowDefn.arrowDefinitionId;
        }
        catch( Exception e )
        {
            // All failures are reported as ADD_ARROW_FAILED_NO_SOURCE_TARGET with the plan id as
            // parameter, which replaces the more specific end id set above.
            ServerOperationFailed sof8 = new ServerOperationFailed( ErrorMessage.ADD_ARROW_FAILED_NO_SOURCE_TARGET, e );
            sof8.setParam( 0, Long.toString( pdid ) );
            Log.println( 0, "ProcessDefinitionProxy.addArrowDefinition: " + sof8 );
            throw sof8;
        }
    }
    
    public synchronized void modifyArrowDefinition( ArrowDefinitionStruct modArrow, String notUsed )
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.modifyArrowDefinition" );
        if (! editMode)
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
            Log.println( 0, "ProcessDefinitionProxy.modifyArrowDefinition: " + sof );
            throw sof;                
        }
        if (null == pdStruct)
        {
            fetchFromServer();
        }
        int len = pdStruct.arrowDefinitions.length;
        long id = modArrow.arrowDefinitionId;
        // Matches by arrow id and replaces the entry in place. Its ends are not checked against
        // the activity list here.
        for (int i = 0; i < len; i++)
        {
            if (pdStruct.arrowDefinitions[i].arrowDefinitionId == id)
            {
               pdStruct.arrowDefinitions[i] = modArrow;
               modified = true;
               return;
            }
        }
        // An arrow id that is not found throws, with that id as the first parameter.
        ServerOperationFailed sof2 = new ServerOperationFailed( ErrorMessage.RETRIEVING_WRITE_TRANSACTION_FAILED );
        sof2.setParam( 0, Long.toString( id ) );
        Log.println( 0, "ProcessDefinitionProxy.modifyArrowDefinition: " + sof2 );
        throw sof2;
    }
    
    public synchronized void deleteArrowDefinition( long delId, String notUsed )
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.deleteArrowDefinition" );
        try
        {
            if (! editMode)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.deleteArrowDefinition: " + sof );
                throw sof;
            }
            if (null == pdStruct)
            {
                fetchFromServer();
            }
            int len = pdStruct.arrowDefinitions.length;
            if (0 == len)
            {
                ServerOperationFailed sof3 = new ServerOperationFailed( ErrorMessage.INVALID_ARROW_INSTANCE );
                Log.println( 0, "ProcessDefinitionProxy.deleteArrowDefinition: " + sof3 );
                throw sof3;
            }
            int pos = -1;
            for (int i = 0; i < len; i++)
            {
                if (delId == pdStruct.arrowDefinitions[i].arrowDefinitionId)
                {
                    pos = i;
                    break;
                }
            }
            if (-1 == pos)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.ARROW_DEFINITION_FAILED );
                Log.println( 0, "ProcessDefinitionProxy.deleteArrowDefinition: " + sof );
                throw sof;
            }
            // Removes one entry by copying before and after it. The order of the remaining arrows
            // does not change.
            ArrowDefinitionStruct[] newArrows = new ArrowDefinitionStruct[len - 1];
            for (int i = 0; i < pos; i++)
            {
                newArrows[i] = pdStruct.arrowDefinitions[i];
            }
            for (int i = pos + 1; i < len; i++)
            {
                newArrows[i - 1] = pdStruct.arrowDefinitions[i];
            }
            modified = true;
            pdStruct.arrowDefinitions = newArrows;
        }
        catch( Exception e )
        {
            // Every failure becomes DELETE_ARROW_FAILED with the requested id.
            ServerOperationFailed sof5 = new ServerOperationFailed( ErrorMessage.DELETE_ARROW_FAILED, e );
            sof5.setParam( 0, Long.toString( delId ) );
            Log.println( 0, "ProcessDefinitionProxy.deleteArrowDefinition: " + sof5 );
            throw sof5;
        }
    }

    /***********************ActivityTimerDefinitionStruct Section****************************/
    public synchronized ActivityTimerDefinitionStruct getActivityTimerDefinition(long actDefId, long actTimerDefId, String notUsed)
        throws RemoteException,
            ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.getActivityTimerDefinition" );
        try
        {
            // -1 means no timer, so the result is null, with no lookup and no error.
            if( actTimerDefId == -1L )
                return null;

            // Throws when the activity is missing. That error is then wrapped below as
            // COULD_NOT_GET_ACTIVITY_TIMER.
            ActivityDefinitionStruct act = getActivityDefinition( actDefId );
                    
            int len = act.timerDefinitions.length;
            for( int i = 0; i < len; i++ )
            {
                // Returns the timer object held inside the activity, not a copy.
                if( act.timerDefinitions[i].timerDefinitionId == actTimerDefId )
                    return act.timerDefinitions[i];
            }
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_GET_ACTIVITY_TIMER );
            sof.setParam( 0, Long.toString( actDefId ) );
            Log.println( 0, "ProcessDefinitionProxy.getActivityTimerDefinition: " + sof );
            throw sof;
		}
		catch (Exception e)
		{
		    ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_GET_ACTIVITY_TIMER, e);
		    sof.setParam(0, Long.toString(actTimerDefId));
            Log.println( 0, "ProcessDefinitionProxy.getActivityTimerDefinition: " + sof );
		    throw sof;
		}
    }

    public synchronized long addActivityTimerDefinition(ActivityTimerDefinitionStruct newActTimerDef, String notUsed)
        throws RemoteException,
		ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.addActivityTimerDefinition" );
        try
        {
            if( !editMode )
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.addActivityTimerDefinition: " + sof );
                throw sof;
            }
            // The activity is found by the id inside the timer, which must already be set by the
            // caller.
            ActivityDefinitionStruct act = getActivityDefinition( newActTimerDef.activityDefinitionId );

            // find the previously deleted id this timer replaces, if any
            Long oldIdLong = null;
            // A caller that adds back a timer whose id was earlier deleted passes that old id
            // here. It is found in the deleted list so that the old id can be mapped to the new
            // one.
            if( newActTimerDef.timerDefinitionId != -1L )
            {
            	for( int i = 0; deletedActTimerDefIdList != null && i < deletedActTimerDefIdList.size(); i++ )
            	{
            		if( newActTimerDef.timerDefinitionId == ((Long)deletedActTimerDefIdList.get( i )).longValue() )
            		{
            			oldIdLong = (Long)deletedActTimerDefIdList.get(i);
            			break;
            		}
            	}
            }

            // The timer always gets a fresh id, whatever id it carried in.
            newActTimerDef.timerDefinitionId = getUniqueId();                

            // Grows the activity's timer array by one. The change is made on the element inside
            // pdStruct returned by getActivityDefinition.
            int len = act.timerDefinitions.length;
            ActivityTimerDefinitionStruct[] newTimers = new ActivityTimerDefinitionStruct[len + 1];
            for( int i = 0; i < len; i++ )
                newTimers[i] = act.timerDefinitions[i];

            newTimers[len] = newActTimerDef;
            modified = true;
            act.timerDefinitions = newTimers;

            // Records old id to new id, for example 31 to 88. comboCommit passes this map to the
            // server as timerIdMap.
            if( oldIdLong != null )
                oldToNewIdMap.put( oldIdLong, new Long( newActTimerDef.timerDefinitionId ) );

            return newActTimerDef.timerDefinitionId;
        }
        catch( Exception e )
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_ADD_ACTIVITY_TIMER, e );
            Log.println( 0, "ProcessDefinitionProxy.addActivityTimerDefinition: " + sof );
            throw sof;
        }
    }

    public synchronized void modifyActivityTimerDefinition( ActivityTimerDefinitionStruct actTimerDef, String notUsed )
        throws RemoteException,
		ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.modifyActivityTimerDefinition" );
        try
        {
            if (! editMode)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.modifyActivityTimerDefinition: " + sof );
                throw sof;
            }

            ActivityDefinitionStruct act = getActivityDefinition( actTimerDef.activityDefinitionId );

            int len = act.timerDefinitions.length;
            // Matches by timer id within the timer's own activity, and replaces the whole entry.
            for( int i = 0; i < len; i++ )
            {
                if( act.timerDefinitions[i].timerDefinitionId == actTimerDef.timerDefinitionId )
                {
                    act.timerDefinitions[i] = actTimerDef;
                    modified = true;
                    return;
                }
            }
            
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_GET_ACTIVITY_TIMER );
            Log.println( 0, "ProcessDefinitionProxy.modifyActivityTimerDefinition: " + sof );
            throw sof;
        }
        catch( Exception e )
        {
            // Every failure becomes COULD_NOT_GET_ACTIVITY_TIMER, with the timer id and the
            // activity id as parameters.
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_GET_ACTIVITY_TIMER );
            sof.setParam( 0, Long.toString( actTimerDef.timerDefinitionId ) );
            sof.setParam( 1, Long.toString( actTimerDef.activityDefinitionId ) );
            Log.println( 0, "ProcessDefinitionProxy.modifyActivityTimerDefinition: " + sof );
            throw sof;
        }
    }
    
    public synchronized void deleteAllActivityTimerDefinitions(long actDefId)
    	throws RemoteException, 
    		ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.deleteAllActivityTimerDefinitions" );
        try
        {
            if (! editMode)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.deleteAllActivityTimerDefinitions: " + sof );
                throw sof;
            }
            
            ActivityDefinitionStruct act = getActivityDefinition(actDefId);
            
            // The old ids are kept in deletedActTimerDefIdList so that addActivityTimerDefinition
            // can map a re-added timer to its new id.
            ActivityTimerDefinitionStruct[] oldTmrDefs = act.timerDefinitions;
            if( deletedActTimerDefIdList == null )
            {
            	deletedActTimerDefIdList = new ArrayList();
            }
            for( int i = 0; i < oldTmrDefs.length; i ++ )
            {
            	deletedActTimerDefIdList.add(new Long(oldTmrDefs[i].timerDefinitionId));
            }
            
            // Leaves an empty array rather than null, so later length checks and additions on this
            // activity still work.
            act.timerDefinitions = new ActivityTimerDefinitionStruct[0];
            modified = true;
        }
        catch( Exception e )
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_DELETE_ALL_ACTIVITY_TIMERS, e );
            sof.setParam( 0, Long.toString( actDefId ) );
            Log.println( 0, "ProcessDefinitionProxy.deleteAllActivityTimerDefinitions: " + sof );
            throw sof;
        }
	}

    public synchronized void deleteActivityTimerDefinition(long actDefId, long actTimerDefId, String notUsed)
    		throws RemoteException,
    		ServerOperationFailed
	{
        Log.println( 2, "ProcessDefinitionProxy.deleteActivityTimerDefinition" );
        try
        {
            if( !editMode )
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.deleteActivityTimerDefinition: " + sof );
                throw sof;
            }
            
            ActivityDefinitionStruct act = getActivityDefinition( actDefId );
                    
            // pos stays below zero when the timer is not on the named activity, which ends in the
            // error below.
            int len = act.timerDefinitions.length;
            int pos = -1;
            for( int i = 0; i < len; i++ )
                if( act.timerDefinitions[i].timerDefinitionId == actTimerDefId )
                {
                    pos = i;
                    break;
                }
            
            if (pos < 0)
            {
                ServerOperationFailed nf = new ServerOperationFailed( ErrorMessage.COULD_NOT_DELETE_ACTIVITY_TIMER );
                Log.println( 0, "ProcessDefinitionProxy.deleteActivityTimerDefinition: " + nf );
                throw nf;
            }
            ActivityTimerDefinitionStruct[] newTimers = new ActivityTimerDefinitionStruct[len - 1];
            for( int i = 0; i < pos; i++ )
                newTimers[i] = act.timerDefinitions[i];

            for( int i = pos + 1; i < len; i++ )
                newTimers[i - 1] = act.timerDefinitions[i];

            modified = true;
            act.timerDefinitions = newTimers;
            // The list is created on first use. The deleted id is recorded only after the removal
            // succeeds.
            if ( deletedActTimerDefIdList == null )
                    deletedActTimerDefIdList = new ArrayList();
            deletedActTimerDefIdList.add( new Long( actTimerDefId ) );
		}
		catch( Exception e )
		{
		    // Every failure becomes COULD_NOT_DELETE_ACTIVITY_TIMER, with the timer id and the
		    // activity id as parameters.
		    ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_DELETE_ACTIVITY_TIMER, e );
		    sof.setParam( 0, Long.toString( actTimerDefId ) );
		    sof.setParam( 1, Long.toString( actDefId ) );
            Log.println( 0, "ProcessDefinitionProxy.deleteAllActivityTimerDefinitions: " + sof );
		    throw sof;
		}
	}

    /***********************ProcessTimerDefinitionStruct Section***********************************/
    public synchronized ProcessTimerDefinitionStruct getProcessTimerDefinition(long procTimerDefId)
		throws RemoteException,
			ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.getProcessTimerDefinition" );
        ProcessTimerDefinitionStruct ptds = null;
        try
        {
            // -1 means no timer, so null is returned without loading the structure.
            if( procTimerDefId == -1L )
                return ptds;

            if (null == pdStruct)
            {
                fetchFromServer();
            }

            // Scans the plan-level timer list by id and stops at the first match.
            int len = pdStruct.timerDefinitions.length;
            StringBuffer sb = new StringBuffer( 2048 );
            sb.append( "pdTimerDefId : " ); 
            for( int i = 0; i < len; i++ )
            {
            	sb.append( pdStruct.timerDefinitions[i].timerDefinitionId ).append( ", ");
                if( pdStruct.timerDefinitions[i].timerDefinitionId == procTimerDefId )
                {
                    ptds = pdStruct.timerDefinitions[i];
                    break;
                }
            }
            // A missing timer throws COULD_NOT_GET_ACTIVITY_TIMER here, but the catch below
            // reports it as COULD_NOT_RETRIEVE_PROCESS_TIMER with the requested id.
            if( ptds == null )
            {
                StringBuffer sb1 = new StringBuffer( 2048 );
            	showIdMap( sb1 ); 

                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_GET_ACTIVITY_TIMER );
                sof.setParam( 0, Long.toString( procTimerDefId ) );
                Log.println( 0, "ProcessDefinitionProxy.getProcessTimerDefinition: " + sof );
                throw sof;
            }
            return ptds;
		}
		catch (Exception e)
		{
            
		    ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_TIMER, e );
		    sof.setParam( 0, Long.toString( procTimerDefId ) );
            Log.println( 0, "ProcessDefinitionProxy.getProcessTimerDefinition: " + sof );
		    throw sof;
		}
    }

    public synchronized long addProcessTimerDefinition( ProcessTimerDefinitionStruct procTimerDefn, String clientContext )
		throws RemoteException,
		  	ServerOperationFailed
	{
        Log.println( 2, "ProcessDefinitionProxy.addProcessTimerDefinition" );
        try
        {
            if (! editMode)
            {            
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.addProcessTimerDefinition: " + sof );
                throw sof;
            }
    		                                             
            if (null == pdStruct)
            {
                fetchFromServer();
            }             
            
            // Like activity timers, a process timer always gets a fresh id and this plan's id.
            procTimerDefn.timerDefinitionId = getUniqueId();
            procTimerDefn.processDefinitionId = pdid;
            
            // Appends by copying into an array one longer.
            int len = pdStruct.timerDefinitions.length;
            ProcessTimerDefinitionStruct[] newTimers = new ProcessTimerDefinitionStruct[len + 1];
            for (int i = 0; i < len; i++)
                newTimers[i] = pdStruct.timerDefinitions[i];
            
            newTimers[len] = procTimerDefn;
            modified = true;
            pdStruct.timerDefinitions = newTimers;

            return procTimerDefn.timerDefinitionId;
        }
        catch( Exception e )
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_ADD_PROCESS_TIMER, e );
            Log.println( 0, "ProcessDefinitionProxy.addProcessTimerDefinition: " + sof );
            throw sof;
        }
    }

    public synchronized void modifyProcessTimerDefinition( ProcessTimerDefinitionStruct procTimerDef, String notUsed )
		throws RemoteException,
			ServerOperationFailed
	{
        Log.println( 2, "ProcessDefinitionProxy.modifyProcessTimerDefinition" );
        try
        {
            if( !editMode )
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.modifyProcessTimerDefinition: " + sof );
                throw sof;
            }
            
            if( null == pdStruct )
            {
                fetchFromServer();
            }
            
            int len = pdStruct.timerDefinitions.length;
            long timerId = procTimerDef.timerDefinitionId;
            
            // Matches by timer id and replaces the entry in place.
            for( int i = 0; i < len; i++ )
            {
                if( pdStruct.timerDefinitions[i].timerDefinitionId == timerId )
                {
                    pdStruct.timerDefinitions[i] = procTimerDef;
                    modified = true;
                    return;
                }
            }
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_MODIFY_PROCESS_TIMER );
            Log.println( 0, "ProcessDefinitionProxy.modifyProcessTimerDefinition: " + sof );
            throw sof;
        }
        catch( Exception e )
        {
            // Every failure becomes COULD_NOT_MODIFY_PROCESS_TIMER, with the timer id and the plan
            // id as parameters.
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_MODIFY_PROCESS_TIMER, e );
            sof.setParam( 0, Long.toString( procTimerDef.timerDefinitionId ) );
            sof.setParam( 1, Long.toString( pdid ) );
            Log.println( 0, "ProcessDefinitionProxy.modifyProcessTimerDefinition: " + sof );
            throw sof;
        }
    }

    public synchronized void deleteAllProcessTimerDefinitions()
		throws RemoteException,
			ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.deleteAllProcessTimerDefinitions" );
        try
        {
            if( !editMode )
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.deleteAllProcessTimerDefinitions: " + sof );
                throw sof;
            }                
            if( null == pdStruct )
            {
                fetchFromServer();
            }
            
            int len = pdStruct.timerDefinitions.length;
            // Unlike deleteAllActivityTimerDefinitions, the removed ids are not recorded anywhere.
            pdStruct.timerDefinitions = new ProcessTimerDefinitionStruct[0];
            modified = true;
        }
        catch( Exception e )
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_DELETE_ALL_PROCESS_TIMERS, e );
            sof.setParam( 0, Long.toString( pdid ) );
            Log.println( 0, "ProcessDefinitionProxy.deleteAllProcessTimerDefinitions: " + sof );
            throw sof;
        }
    }

    public synchronized void deleteProcessTimerDefinition( long procTimerDefId, String clientContext )
        throws RemoteException,
            ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.deleteProcessTimerDefinition" );
        try
        {
            if (! editMode)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                Log.println( 0, "ProcessDefinitionProxy.deleteProcessTimerDefinition: " + sof );
                throw sof;
            }             
                
            if (null == pdStruct)
            {
                fetchFromServer();
            }             
                
            int len = pdStruct.timerDefinitions.length;
            
            // if the process timer definition id has been replaced, use the id it was mapped to
            Long newId = null;
            // If the id was translated through oldToNewIdMap, the search uses the translated id.
            // When getNewId mapped 12 to 57, deleting 12 removes the timer with id 57.
            if( oldToNewIdMap != null )
                newId = (Long)oldToNewIdMap.get( new Long( procTimerDefId ) );
            if( newId != null && newId.longValue() != procTimerDefId )
                procTimerDefId = newId;

            // pos stays below zero when no timer has the id, which ends in
            // COULD_NOT_RETRIEVE_PROCESS_TIMER before being wrapped below.
            int pos = -1;
            for( int i = 0; i < len; i++ )
            {
                if( pdStruct.timerDefinitions[i].timerDefinitionId == procTimerDefId )
                {
                    pos = i;
                    break;
                }
            }
            
            if( pos < 0 )
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_TIMER );
                Log.println( 0, "ProcessDefinitionProxy.deleteProcessTimerDefinition: " + sof );
                throw sof;
            }
            
            ProcessTimerDefinitionStruct[] newTimers = new ProcessTimerDefinitionStruct[len - 1];
            
            for( int i = 0; i < pos; i++ )
                newTimers[i] = pdStruct.timerDefinitions[i];
            
            for( int i = pos + 1; i < len; i++ )
                newTimers[i - 1] = pdStruct.timerDefinitions[i];
            
            modified = true;
            pdStruct.timerDefinitions = newTimers;
        }
        catch( Exception e )
        {
            // Every failure becomes COULD_NOT_DELETE_PROCESS_TIMER with the id after any
            // translation.
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_DELETE_PROCESS_TIMER, e );
            sof.setParam( 0, Long.toString( procTimerDefId ) );
            Log.println( 0, "ProcessDefinitionProxy.deleteProcessTimerDefinition: " + sof );
            throw sof;
        }
    }

	/************************** End of Timer Section*******************************************/

    public synchronized ProcessDefinitionStruct getAllDetails( String notUsed )
		throws RemoteException,
			ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.getAllDetails" );
        // Returns the live structure, not a copy. Outside edit mode it may be the object shared in
        // pdStructShare, so callers that change it affect other proxies.
        if (null == pdStruct)
        {
            fetchFromServer();
        }
        return pdStruct;
    }

    public synchronized long modifyProcessDefinition( ProcessDefinitionStruct processDefinition, String notUsed)
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.modifyProcessDefinition" );
        if (! editMode)
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
            Log.println( 0, "ProcessDefinitionProxy.modifyProcessDefinition: " + sof );
            throw sof;                
        }
        // The check compares the current pdStruct's id with pdid. The incoming structure's id is
        // not checked.
        if (pdStruct.processDefinitionId != pdid)
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.UNABLE_TO_FIND_PROCESS_DEFINITION );
            sof.setParam( 0, pdStruct.processDefinitionId );
            sof.setParam( 1, pdid );
            Log.println( 0, "ProcessDefinitionProxy.modifyProcessDefinition: " + sof );
            throw sof ;
        }
        modified = true;
        // The whole structure is replaced by the caller's object, and the method returns the
        // unchanged pdid.
        pdStruct = processDefinition;
        return pdid;
   }

    public synchronized void setProcessDataSetDefinition( DataSetDefinitionStruct dataSetDefinition, String notUsed )
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.setProcessDataSetDefinition" );
        if (! editMode)
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
            Log.println( 0, "ProcessDefinitionProxy.setProcessDataSetDefinition: " + sof );
            throw sof;                
        }
        if (null == pdStruct)
        {
           fetchFromServer();
        }
        modified = true;
        // Replaces the data set definition as one object. The "__usedWithLists" element is rebuilt
        // by getWorkListUDAs at commit or save time.
        pdStruct.dataset = dataSetDefinition;
    }

    public synchronized boolean isModified()
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println(2, "ProcessDefinitionProxy: isModified()" );

        // modified is set by the modifying methods; otherwise compare with the last saved structure
        if( modified )
            return modified;

        // Copying the sequence id first means a newer server sequence number alone never counts as
        // a change. Only content differences set modified.
        if (lastSavedPds != null)
        {
            lastSavedPds.sequenceId = pdStruct.sequenceId; 
            if ( pdStruct.equalsContent( lastSavedPds ))
            {
               modified = false;
            }
            else
            {
               modified = true;
            }
         }
        
        return modified;        
    }

    public synchronized  boolean isInEditMode( String notUsed )
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println(2, "ProcessDefinitionProxy: isInEditMode()" );
        return editMode;
    }
    
    public synchronized  boolean isLockedByOthers()
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println(2, "ProcessDefinitionProxy: isLockedByOthers()" );
        // Asks the server on every call. Nothing is cached.
        return userAgentProxy.pdIsLockedForEdit(pdid, context);
    }

    public synchronized int comboEdit( long procInstId, 
        String clientContext )
        throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.comboEdit" );
        try
        {
            int procInstStrSeqId;
            // Brand-new plans pass false as the third piEdit argument and existing plans pass
            // true.
            if( brandNew )
            {
                procInstStrSeqId = userAgentProxy.piEdit( procInstId,
                                                   clientContext,
                                                   false );
            }
            else
            {
                procInstStrSeqId = userAgentProxy.piEdit( procInstId,
                                                   clientContext,
                                                   true );
            }
                // pdStruct could be a reference to the shared one,
                // so clone it after editing is successful.
                if( pdStruct != null )
                {
                    // Snapshot for later comparison, taken from the loaded structure after the
                    // server accepts the edit.
                    lastSavedPds = pdStruct.cloneStruct();

                    ProcessDefinitionStruct sharedStruct = null;
                    Long idkey = new Long( pdid );
                    ObjectCacheHolder hldr = (ObjectCacheHolder)pdStructShare.get( idkey );
                    if( hldr != null )
                        sharedStruct = hldr.getProcDefStruct();

                    // If the structure is the shared one, it is replaced by a private clone, so
                    // edits do not reach other proxies through pdStructShare.
                    if( pdStruct == sharedStruct )
                        pdStruct = pdStruct.cloneStruct();
                }
            // Edit mode is turned on even when no structure was loaded. The next access then
            // fetches it lazily.
            editMode = true;

            return procInstStrSeqId;
        }
        catch( Exception e )
        {
            // Every failure becomes PLAN_START_EDIT_FAILED with the plan id as parameter.
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_START_EDIT_FAILED, e );
            sof.setParam( 0, pdid );
            Log.println( 0, "ProcessDefinitionProxy.setProcessDataSetDefinition: " + sof );
            throw sof;
        }
    }

    public synchronized void edit(String notUsed)
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.edit" );

        try
        {								
            // Starting an edit a second time is rejected, and the error is wrapped below as
            // PLAN_START_EDIT_FAILED.
            if (editMode)
            {
                // is already in edit mode
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.RELOCKING_LOCKING_TEMPLATE_FAILED );
                sof.setParam( 0, pdid );
                Log.println( 0, "ProcessDefinitionProxy.edit: " + sof );
                throw sof;
            }
            // A brand-new plan has nothing on the server to lock, so it goes straight to edit
            // mode.
            if (! brandNew)
            {
                if (null == pdStruct)
                {
                    fetchFromServer();
                }
                // State 1 is refused here as a published plan, so it cannot be edited.
                if (pdStruct.state == 1)
                {
                    ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_START_EDIT_FAILED_TEMPLATE_PUBLISHED );
                    sof.setParam( 0, pdid );
                    Log.println( 0, "ProcessDefinitionProxy.edit: " + sof );
                    throw sof;
                }
                    
                // Permission is checked before the server lock is taken, so an unauthorized edit
                // does not leave a lock behind.
                userAgentProxy.checkAccessPermission( pdStruct, context );

                // The server returns its current sequence id. If it is newer than the loaded
                // structure, invalidateCache drops the stale copy and the fetch below reloads it.
                int newSequenceId = userAgentProxy.pdEdit( pdid, context );

                invalidateCache( newSequenceId );
                if ( null == pdStruct )
                {
                    fetchFromServer();
                }                   

				//save a copy of the structure on edit. this will be used to compare structure later.
				lastSavedPds = pdStruct.cloneStruct();

                // The same detach step as in comboEdit. A structure still shared with
                // pdStructShare is cloned before the "__usedWithLists" element is removed from it.
                ObjectCacheHolder hldr = (ObjectCacheHolder)pdStructShare.get( new Long( pdid ) );
                ProcessDefinitionStruct sharedStruct = null;
                if( hldr != null )
                    sharedStruct = hldr.getProcDefStruct();

                if( pdStruct == sharedStruct )
                    pdStruct = pdStruct.cloneStruct();

                // remove the __usedWithLists element while editing
                deleteWorkListUDA( pdStruct );
            }
            editMode = true;
        }
        catch( Exception e )
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_START_EDIT_FAILED, e );
            sof.setParam( 0, pdid );
            Log.println( 0, "ProcessDefinitionProxy.edit: " + sof );
            throw sof;
        }
    }

	
    public synchronized void commit(String notUsed)
       throws RemoteException,
              ServerOperationFailed
   {
        Log.println(2, "ProcessDefinitionProxy.commit" );
        if (! editMode)
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
            Log.println( 0, "ProcessDefinitionProxy.commit: " + sof );
            throw sof;                
        }

        // The snapshot's sequence id is aligned first, so only content differences decide whether
        // the plan counts as modified.
        if (lastSavedPds != null)
        {
          lastSavedPds.sequenceId = pdStruct.sequenceId; 
          if ( pdStruct.equalsContent( lastSavedPds ))
          {
             modified = false;
          }
          else
          {
             modified = true;
          }
        }
        // An existing plan with no changes just releases the server lock. Nothing is sent.
        if (! modified && ! brandNew)
        {
            userAgentProxy.pdCancel(pdid, context);
        }
        else if (! brandNew)
        {
            // reset datadefn values before calling the server function
            getWorkListUDAs( pdStruct );

             // The server's version of the committed structure replaces the local one.
             pdStruct = userAgentProxy.pdCommit(pdid, pdStruct, context);

             Long idkey = new Long( pdid );
             ProcessDefinitionStruct sharedPdStruct = null;
             ObjectCacheHolder hldr = (ObjectCacheHolder)pdStructShare.get( idkey );
             if( hldr != null )
                 sharedPdStruct = hldr.getProcDefStruct();

             // The shared entry is refreshed only if one already exists. Otherwise the committed
             // structure stays private to this proxy.
             if( sharedPdStruct != null )
             {
                 adjustSize( pdStructShare );

                 pdStructShare.put( idkey, new ObjectCacheHolder( null, pdStruct ) );
             }

            // The committed structure becomes the new baseline for later comparisons.
            lastSavedPds = pdStruct;
        }
        else
        {
            // A brand-new definition is created rather than committed. pdStruct is cleared so the
            // next access loads the created definition by pdid. Its ids are renumbered from the
            // server's pool first, as saveBrandNew does (a brand-new id is a local counter).
            try
            {
                pdStruct.changeDefinitionIds( this );
                updateTriggers( pdStruct );
            }
            catch( Exception e )
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CREATE_TEMPLATE_FAILED, e );
                Log.println( 0, "ProcessDefinitionProxy.commit: " + sof );
                throw sof;
            }
            // The server returns the created definition's id, which becomes pdid. The pdCache
            // entry, if any, keeps its old key.
            pdid = userAgentProxy.createProcessDefinition(pdStruct, context);
            lastSavedPds = pdStruct;
            // the process has been created, so it is no longer brand new
            brandNew = false;
            pdStruct = null;
        }
        // Every branch leaves the proxy out of edit mode and unmodified.
        modified = false;
        editMode = false;
   }
	
    public synchronized 
    ProcessInstanceStruct comboCommit( long procInstId, ProcessEditStruct procEditStr,
        String clientContext ) 
        throws RemoteException,
              ServerOperationFailed
    {
          Log.println( 2, "ProcessDefinitionProxy.comboCommit" );

          boolean createPrivate = false;
          // Modification states: 2 for a brand-new plan, 1 for a modified existing one, 0 when
          // nothing changed. For state 0, cancel runs first, which throws unless the proxy is in
          // edit mode.
          if( procEditStr.processStructureModified )
          {
              if( brandNew )
              {
                   procEditStr.ProcDefModificationState = 2;
                   // A brand-new private copy is the only case that gets fresh ids below.
                   // isPrivate may fetch the structure while it checks.
                   if( isPrivate() )
                       createPrivate = true;
              }
              else if( modified )
                   procEditStr.ProcDefModificationState = 1;
              else
              {
                   procEditStr.ProcDefModificationState = 0;
                   this.cancel( clientContext );
              }
          }
          else
          {
             procEditStr.ProcDefModificationState = 0;
             this.cancel( clientContext );
          }

          try
          {
              if( createPrivate )
              {
                  // The structure and the instance structure are renumbered through this proxy, so
                  // both use the same old-to-new mapping.
                  pdStruct.changeDefinitionIds( this );
                  updateTriggers( pdStruct );
                  procEditStr.procInstStruct.updateDefinitionIds( this );
                  for( int i = 0; i < procEditStr.modifiedActivityId.length; i++ )
                  {
                      // Each modified activity id is translated with getNewId. An id already
                      // mapped keeps its earlier translation, and any other id gets a fresh one.
                      long newId = getNewId( procEditStr.modifiedActivityId[i] );
                      procEditStr.modifiedActivityId[i] = newId;
                  }

                  String idKey = ( new StringBuffer() )
                      .append( Long.toString( pdid ) )
                      .append( ":" )
                      .append( context )
                      .toString();
                  // Cache entries are removed under the old id before pdid changes, because the
                  // keys are built from pdid.
                  pdCache.remove( idKey );
                  pdStructShare.remove( new Long( pdid ) );

                  pdid = pdStruct.processDefinitionId;
              }
          }
          catch( Exception e )
          {
              // Any renumbering failure is reported as COULD_NOT_GENERATE_VALID_IDS. The original
              // exception is not attached.
              ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_GENERATE_VALID_IDS, "new private process definition" );
              Log.println( 0, "ProcessDefinitionProxy.comboCommit: " + sof );
              throw sof;
          }

          procEditStr.procDefStruct = pdStruct;  
        
          // pass the timer id map as well
          procEditStr.timerIdMap = oldToNewIdMap;

          ProcessInstanceStruct piStruct = userAgentProxy.piCommit( procInstId, procEditStr, clientContext );
          // The shared copy is removed after the commit, so the next fetch for this id goes to the
          // server.
          pdStructShare.remove( new Long( pdid ) );

          modified = false;
          editMode = false;
          // The structure is dropped and reloaded lazily, and the deleted-timer list is reset for
          // the next edit.
          pdStruct = null;

          ActivityInstanceStruct[] ais = piStruct.activities;
          deletedActTimerDefIdList = null;
          return piStruct;

    }

    public synchronized void comboCancel( long procInstId, String clientContext )
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println(2, "ProcessDefinitionProxy.comboCancel" );

        // Same flag choice as comboEdit: false for brand-new plans and true for existing ones.
        if( brandNew )
           userAgentProxy.piCancel( procInstId,
                                          clientContext,
                                          false );
        else
           userAgentProxy.piCancel( procInstId,
                                          clientContext,
                                          true );

        // Local changes are discarded by dropping the structure. An unmodified structure is kept
        // as it is.
        if ( modified )
        {
           pdStruct = null;
           modified = false;
        }

        editMode = false;
    }

    public synchronized void cancel(String notUsed)
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.cancel" );
        try
        {
            if (! editMode)
            {
                 ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
                 Log.println( 0, "ProcessDefinitionProxy.cancel: " + sof );
                 throw sof;                
            }
            // Same sequence alignment and content comparison as commit, deciding whether there are
            // local edits to throw away.
            if (lastSavedPds != null)
            {
               lastSavedPds.sequenceId = pdStruct.sequenceId; 
               if ( pdStruct.equalsContent( lastSavedPds ))
               {
                  modified = false;
               }               
               else
               {
                  modified = true;
               }
            }

            if (modified)
            {
               // A brand-new plan has no server copy to reload, so it falls back to an empty
               // structure that keeps only its id.
               if (brandNew)
               {
                  // keep the process definition id of the brand new plan
                  long procId = pdStruct.processDefinitionId;
                  ProcessDefinitionStruct newPdStruct = new ProcessDefinitionStruct();
                  newPdStruct.processDefinitionId = procId;
                  pdStruct = newPdStruct;
               }
               else
               {
                  // An existing plan drops its edited structure, so the next access reloads it
                  // from the shared copy or the server.
                  pdStruct = null;
               }
            }
            // The server lock exists only for plans that are already on the server.
            if (! brandNew)
            {
                userAgentProxy.pdCancel(pdid, context);
            }
        }
        finally
        {
            // The finally block ends edit mode even when the edit-mode check or the server call
            // throws.
            modified = false;
            editMode = false;
        }       
    }

    public synchronized ProcessInstanceProxy createProcess(String notUsed)
       throws RemoteException,
              ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.createProcess" );
        try
        {
            // Instances cannot be started while the plan is being edited.
            if (editMode)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.RELOCKING_LOCKING_TEMPLATE_FAILED );
                sof.setParam( 0, Long.toString( pdid ) );
                Log.println( 0, "ProcessDefinitionProxy.createProcess: " + sof );
                throw sof;
            }
            long newPIId =
               userAgentProxy.pdCreateProcess( pdid, context );
            // The new instance id is turned into a proxy through ProcessInstanceProxy's factory,
            // with the same user agent and context.
            return ProcessInstanceProxy.getProcInstProxy( newPIId, userAgentProxy, context );
        }
        catch( Exception e )
        {
            // An UnmarshalException becomes SERVER_CONNECTION_RESET. Every other failure becomes
            // SERVER_CREATE_PROCESS_INSTANCE_FAILED.
            if (e instanceof UnmarshalException)
            {
                ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.SERVER_CONNECTION_RESET, e );
                Log.println( 0, "ProcessDefinitionProxy.createProcess: " + sof );
                throw sof;
            }
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.SERVER_CREATE_PROCESS_INSTANCE_FAILED, e );
            Log.println( 0, "ProcessDefinitionProxy.createProcess: " + sof );
            throw sof;
        }        
    }

    public synchronized ProcessInstanceProxy startNewProcessWithData(ProcessInstanceAVLElement[] avl, NameValueStruct[] dataSetAvl, NameValueStruct[] attachments, String notUsed)
            throws RemoteException, ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.startNewProcessWithData" );

        // Instances cannot be started while the plan is being edited.
        if( editMode )
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_LOCKED_FOR_EDIT );
            Log.println( 0, "ProcessDefinitionProxy.startNewProcessWithData: " + sof );
            throw sof;
        }

        // This server call is outside the try block, so its RemoteException or
        // ServerOperationFailed reaches the caller unwrapped.
        long newPIId = userAgentProxy.pdStartNewProcessWithData(pdid, avl, dataSetAvl, attachments, context);
        try
        {
            return ProcessInstanceProxy.getProcInstProxy(newPIId, userAgentProxy, context);
        }
        catch( Exception e )
        {
            throw new ServerOperationFailed( e );
        }
    }

    private void showIdMap( StringBuffer sb )
    {
       Log.println( 2, "ProcessDefinitionProxy.showIdMap" );
       // Appends each entry as key->value, one after another, in the Hashtable's enumeration
       // order.
       sb.append( "Id Map : " );
        if (oldToNewIdMap == null)
            sb.append( "Null" );
        else
        {
            Enumeration e = oldToNewIdMap.keys();
            while (e.hasMoreElements())
            {
                Object key = e.nextElement();
                Object value = oldToNewIdMap.get( key );
                sb.append( key ).append( "->" ).append( value );
            }
        }
    }

    public synchronized void clearStruct()
    {
        Log.println( 2, "ProcessDefinitionProxy.clearStruct" );
        // Outside edit mode the structure is dropped and later reloaded. During an edit it is
        // kept, so pending changes survive.
        if (! editMode)
        {
            pdStruct = null;
        }
    }

    public synchronized void destroy()
    {
        Log.println( 2, "ProcessDefinitionProxy.destroy" );

        // The key matches the one built in getProxy and makeNew from the current pdid and context.
        String idKey = ( new StringBuffer() )
            .append( Long.toString( pdid ) )
            .append( ":" )
            .append( context )
            .toString();
        // Failures are ignored, so destroy can run on a proxy that was never cached or has no
        // session.
        try {
            pdCache.remove( idKey );
        } catch( Exception ie ){}

        try {
            // Unregistering stops forward from receiving further notifications for this id.
            WFSessionImpl wfs = ( WFSessionImpl )WFSessionImpl.lookupSession( userAgentProxy );
            wfs.unRegisterSQListener( pdid, this );
        } catch( Exception ie ){}
    }

    public void addPlanListener(PlanListener listener)
            throws Exception
    {
        Log.println( 2, "ProcessDefinitionProxy.addPlanListener" );
        // PlanEventMulticaster returns the new chain head, which replaces the old one.
        _listeners = PlanEventMulticaster.add(_listeners, listener);
    }

    public void removePlanListener(PlanListener listener)
            throws Exception
    {
        Log.println( 2, "ProcessDefinitionProxy.removePlanListener" );
        _listeners = PlanEventMulticaster.remove(_listeners, listener);
    }
    
    public void fireEvent(PlanEvent event)
    {
        Log.println( 2, "ProcessDefinitionProxy.fireEvent" );
        // One planChanged call on the head reaches every listener in the chain.
        if(_listeners != null)
            _listeners.planChanged(event);
    }
    
    public boolean isPlanChanged()
        throws ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.isPlanChanged" );
        // Works only after a save snapshot exists and the plan is no longer brand-new. Otherwise
        // it throws PLAN_NOT_YET_SAVED with the id.
        if (lastSavedPds != null && !brandNew)                  
        {
          // With no structure loaded there are no local changes, so the result is false.
          if (null == pdStruct)
          {
            return false;                          
          }
          // Aligning the sequence ids means only content differences report a change.
          lastSavedPds.sequenceId = pdStruct.sequenceId; 
          if ( pdStruct.equalsContent( lastSavedPds ))
          {
            return false;              
          }
          
          return true;
        } 
        else
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_YET_SAVED , ( new StringBuffer() )
                                                                                                             .append( "Id = " )
                                                                                                             .append( pdid )
                                                                                                             .toString() );
            Log.println( 0, "ProcessDefinitionProxy.isPlanChanged: " + sof );
            throw sof;
        }
    }                                       
    
    /** Marks the worklist udas and collects their names into a "__usedWithLists" element
     * of the data set definition.
     */
    private void getWorkListUDAs( ProcessDefinitionStruct pds )
            throws ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.getWorkListUDAs" );
        // The worklist names are rebuilt from the elements' flags. If no element is flagged, the
        // names listed in an existing "__usedWithLists" element are used instead.
        DataSetDefinitionStruct ds = pds.dataset;
        DataSetDefinitionElementStruct[] dse = ds.elements;
        Vector udasVector = new Vector();
        StringBuffer udaList = new StringBuffer();
        String usedWithLists = null;
        boolean workListExist = false;
        String[] badNames = null;
        Hashtable udalist = new Hashtable();

        if ((dse != null) && (dse.length > 0))
        {
            // Indexed like dse. Slots for elements that are not worklist items stay null, and the
            // duplicate check is given this array.
            String[] names = new String[dse.length];

            // check whether any element is already flagged as a worklist uda
            for (int i = 0; i < dse.length; i++)
            {
                if (dse[i].isWorkItemUDA)
                {
                    usedWithLists = null;
                    workListExist = true;
                    break;
                }
            }
            // if there are no worklist uda then first check if there are uda in "__usedWithLists and then set them"
            if (!workListExist)
            {
                for (int i = 0; i < dse.length; i++)
                {
                    if (dse[i].name.equals("__usedWithLists"))
                    {
                      usedWithLists = dse[i].value;
                      break;
                    }
                }
            }

            // The stored list is split into a lookup table, so each listed name can be matched by
            // element name below.
            if ((usedWithLists != null) && (usedWithLists.length() > 0))
            {
              String[] udas = Utils.splitString(usedWithLists);

              for (int j = 0; j < udas.length; j++)
              {
                 udalist.put(udas[j],udas[j]);
              }
            }


            // Builds the new element list without any old "__usedWithLists" element, flags the
            // listed names, and joins the flagged names with commas in order.
            int count = 0;
            for (int i = 0; i < dse.length; i++)
            {
                if (!dse[i].name.equals("__usedWithLists"))
                {
                    if (udalist.get(dse[i].name) != null)
                    {
                       dse[i].isWorkItemUDA = true;
                       // Newly flagged elements also get their attribute recomputed from the
                       // element.
                       dse[i].attribute = com.belnonex.iflow.model.wfcore.DataItemRefImpl.getAttribute(dse[i]);

                    }
                    udasVector.addElement(dse[i]);
                    if (dse[i].isWorkItemUDA)
                    {
                        names[i] = dse[i].name;

                        if(dse[i].name == null)
                        {
                          throw new IllegalArgumentException("getWorkListUDAs found a UDA variable without a name (uda #" + i + ")");
                        }

                        if (count == 0)
                          udaList.append(dse[i].name);
                        else
                          udaList.append("," + dse[i].name);
                        count++;
                    }

                    // Repeated names among the worklist entries found so far fail with
                    // DUPLICATE_UDA_IDENTIFIER, listing every repeated name separated by commas.
                    badNames = UdaNameSanitizer.getRepeatIdentifiers(names);

                    if(badNames != null && badNames.length > 0)
                    {
                        StringBuffer repeats = new StringBuffer (128);
                        for (int j = 0; j < badNames.length; j++)
                        {
                            repeats.append(badNames[j]);
                            if (j < badNames.length - 1)
                                repeats.append(",");
                        }

                        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DUPLICATE_UDA_IDENTIFIER, repeats.toString());
                        Log.println(0, "ProcessDefinitionProxy.validateUDAs: " + sof);
                        throw sof;
                    }
                }
            }
            // The elements are replaced only when at least one worklist name exists. For elements
            // a and b with an unflagged "__usedWithLists" of "a", the result is a flagged, b, and
            // a fresh "__usedWithLists" holding "a". When no name is flagged, the old elements,
            // including any old "__usedWithLists" element, are left as they were.
            if (udaList.toString().length() > 0)
            {
               udasVector.addElement(new DataSetDefinitionElementStruct("__usedWithLists",1,udaList.toString()));
               DataSetDefinitionElementStruct[] newUdas = new DataSetDefinitionElementStruct[udasVector.size()];
               udasVector.copyInto(newUdas);
               pds.dataset.elements = newUdas;
            }
        }
    }

    /** Removes the "__usedWithLists" element from the data set definition.
     */
    private void deleteWorkListUDA( ProcessDefinitionStruct pds )
            throws ServerOperationFailed
    {
        Log.println( 2, "ProcessDefinitionProxy.deleteWorkListUDA" );
        DataSetDefinitionStruct ds = pds.dataset;
        DataSetDefinitionElementStruct[] dse = ds.elements;
        Vector udasVector = new Vector();
        boolean usedWithListExist = false;

        // Copies every element except "__usedWithLists". The data set is replaced only if that
        // element was found, and the order of the others is kept.
        if ((dse != null) && (dse.length > 0))
        {
            int count = 0;
            for (int i = 0; i < dse.length; i++)
            {
                if (dse[i].name.equals("__usedWithLists"))
                {
                    usedWithListExist = true;
                }
                else
                {
                    udasVector.addElement(dse[i]);
                }
            }
            if (usedWithListExist)
            {
                DataSetDefinitionElementStruct[] newUdas = new DataSetDefinitionElementStruct[udasVector.size()];
                udasVector.copyInto(newUdas);
                pds.dataset.elements = newUdas;
            }
        }
    }

    /*----------------------------TriggerDefinitionImpl Section--------------------------*/
    /**
     * Add a new trigger definition to the trigger definition list on an activity connected to a node.
     * @param newTrgDef is the new Trigger to add.
     * @param actDefId is the activity id that is connected to the Node that have the trigger.
     * @return the trigger definition id of the new trigger added.
     */
    public synchronized long addTriggerDefinition(TriggerDefinitionStruct newTrgDef, long actDefId, String notUsed)
            throws RemoteException, ServerOperationFailed
    {
      Log.println( 2, "ProcessDefinitionProxy.addTriggerDefinition(node)" );
      try
      {
        if (! editMode)
        {
          ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
          Log.println( 0, "ProcessDefinitionProxy.addActivityDefinition: " + sof );
          throw sof;
        }

        if (null == pdStruct)
        {
          fetchFromServer();
        }
        // The id and owner fields are written into newTrgDef before the activity is looked up, so
        // an unknown actDefId throws after the caller's object has already changed.
        long newTrgId = getUniqueId();
        newTrgDef.id = newTrgId;
      	//Id of the activity attached to this node.
        newTrgDef.activityDefinitionId = actDefId;
        newTrgDef.processDefinitionId = pdid;

        // The activity element returned belongs to pdStruct, so growing its trigger array changes
        // the plan itself.
        ActivityDefinitionStruct ads = getActivityDefinition(actDefId);
        int len = ads.triggerDefinitions.length;
        TriggerDefinitionStruct[] newTrgs = new TriggerDefinitionStruct[len + 1];
        for (int i = 0; i < len; i++)
        {
          newTrgs[i] = ads.triggerDefinitions[i];
        }
        newTrgs[len] = newTrgDef;
        ads.triggerDefinitions = newTrgs;
				this.modified = true;
        return newTrgId;
      }
      catch(Exception e)
      {
				// Every failure becomes TRIGGER_ADD_FAILED, with "Node" and the activity id as
				// parameters.
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.TRIGGER_ADD_FAILED, e);
				sof.setParam( 0, "Node" );
        sof.setParam(1, actDefId);
        Log.println( 0, "ProcessDefinitionProxy.addTriggerDefinition: " + sof );
        throw sof;
      }
    }

    /**
     * Add a new trigger definition to the plan-level trigger definition list.
     * @param newTrgDef is the new Trigger to add.
     * @return the trigger definition id of the new trigger added.
     */
    public synchronized long addTriggerDefinition(TriggerDefinitionStruct newTrgDef, String notUsed)
            throws RemoteException, ServerOperationFailed
  {
    Log.println( 2, "ProcessDefinitionProxy.addTriggerDefinition" );
    try
    {
      if (! editMode)
      {
        ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
        Log.println( 0, "ProcessDefinitionProxy.addActivityDefinition: " + sof );
        throw sof;
      }
      if (null == pdStruct)
      {
        fetchFromServer();
      }
      // Plan-level triggers get a fresh id and -1 as their activity id, the same value
      // updateTriggers gives plan triggers.
      long newTrgId = getUniqueId();
      newTrgDef.id = newTrgId;
      //No activity attached to this trigger.
      newTrgDef.activityDefinitionId = -1L;
      newTrgDef.processDefinitionId = pdid;

      // Appends to the plan's trigger array by copying into an array one longer.
      int len = pdStruct.triggerDefinitions.length;
      TriggerDefinitionStruct[] newTrgs = new TriggerDefinitionStruct[len + 1];
      for (int i = 0; i < len; i++)
      {
        newTrgs[i] = pdStruct.triggerDefinitions[i];
      }
      newTrgs[len] = newTrgDef;
      pdStruct.triggerDefinitions = newTrgs;
			this.modified = true;
      return newTrgId;
    }
    catch (Exception e)
    {
       // Every failure becomes TRIGGER_ADD_FAILED, with "Plan" and the plan id as parameters.
       ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.TRIGGER_ADD_FAILED, e);
		   sof.setParam( 0, "Plan" );
       sof.setParam(1, pdid);
       Log.println( 0, "ProcessDefinitionProxy.addTriggerDefinition: " + sof );
       throw sof;
    }
     
    }

    /**
     * Delete a trigger definition to the node trigger definition list.
     * @param delId is the trigger definition id to delete.
     * @param actDefId is activity id that is connected to the node that have the trigger to delete.
     */
	public synchronized void deleteTriggerDefinition(long delId, long actDefId, String notUsed)
        throws RemoteException, ServerOperationFailed
    {
      Log.println( 2, "ProcessDefinitionProxy.deleteTriggerDefinition(activity)" );
      try
      {
        if (! editMode)
        {
          ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
          Log.println( 0, "ProcessDefinitionProxy.deleteTriggerDefinition(activity): " + sof );
          throw sof;
        }
        if (null == pdStruct)
        {
           fetchFromServer();
        }
        // The trigger is searched for only on the named activity. A trigger with that id on
        // another activity is not found here.
        ActivityDefinitionStruct adStruct = getActivityDefinition(actDefId);
        int len = adStruct.triggerDefinitions.length;
        if (0 == len)
        {
          ServerOperationFailed sof3 = new ServerOperationFailed( ErrorMessage.NO_TRIGGERS_DEFINED );
					sof3.setParam( 0, "Node" );
					sof3.setParam(1, actDefId);
          Log.println( 0, "ProcessDefinitionProxy.deleteTriggerDefinition(activity): " + sof3 );
          throw sof3;
        }

        // pos stays -1 when no trigger on the activity matches, which ends in TRIGGER_NOT_FOUND.
        int pos = -1;
        for (int i = 0; i < len; i++)
        {
          if (delId == adStruct.triggerDefinitions[i].id)
          {
            pos = i;
            break;
          }
        }
        if (-1 == pos)
        {
          ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.TRIGGER_NOT_FOUND , Long.toString( delId ));
          Log.println( 0, "ProcessDefinitionProxy.deleteTriggerDefinition(activity): " + sof );
          throw sof;
        }
        TriggerDefinitionStruct[] newTrgs = new TriggerDefinitionStruct[len - 1];
        for (int i = 0; i < pos; i++)
        {
          newTrgs[i] = adStruct.triggerDefinitions[i];
        }
        for (int i = pos + 1; i < len; i++)
        {
          newTrgs[i - 1] = adStruct.triggerDefinitions[i];
        }
        this.modified = true;
        adStruct.triggerDefinitions = newTrgs;
      }
      catch (Exception e)
      {
          // Every failure becomes TRIGGER_DELETE_FAILED with the trigger id.
          ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.TRIGGER_DELETE_FAILED, e);
          sof.setParam( 0, delId );
          Log.println( 0, "ProcessDefinitionProxy.deleteTriggerDefinition(activity): " + sof );
          throw sof;
      }    
    }

       /**
       * Delete a trigger definition to the trigger definition list.
       * @param delId is the trigger definition id to delete.
       */
    public synchronized void deleteTriggerDefinition(long delId, String notUsed)
       throws RemoteException, ServerOperationFailed
    {
      Log.println( 2, "ProcessDefinitionProxy.deleteTriggerDefinition" );
      try
      {
        if (! editMode)
        {
            ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
            Log.println( 0, "ProcessDefinitionProxy.deleteTriggerDefinition: " + sof );
            throw sof;
        }
        if (null == pdStruct)
        {
            fetchFromServer();
        }
        int len = pdStruct.triggerDefinitions.length;
        if (0 == len)
        {
          ServerOperationFailed sof3 = new ServerOperationFailed( ErrorMessage.NO_TRIGGERS_DEFINED );
					sof3.setParam( 0, "Plan" );
					sof3.setParam( 1, pdid );
          Log.println( 0, "ProcessDefinitionProxy.deleteTriggerDefinition: " + sof3 );
          throw sof3;
        }
        // Searches the plan-level list only. Activity triggers are removed with the overload that
        // takes actDefId.
        int pos = -1;
        for (int i = 0; i < len; i++)
        {
          if (delId == pdStruct.triggerDefinitions[i].id)
          {
            pos = i;
            break;
          }
        }
        if (-1 == pos)
        {
          ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.TRIGGER_NOT_FOUND, Long.toString( delId ));
          Log.println( 0, "ProcessDefinitionProxy.deleteTriggerDefinition(activity): " + sof );
          throw sof;
        }
        TriggerDefinitionStruct[] newTrgs = new TriggerDefinitionStruct[len - 1];
        for (int i = 0; i < pos; i++)
        {
          newTrgs[i] = pdStruct.triggerDefinitions[i];
        }
        for (int i = pos + 1; i < len; i++)
        {
          newTrgs[i - 1] = pdStruct.triggerDefinitions[i];
        }
        this.modified = true;
        pdStruct.triggerDefinitions = newTrgs;
      }
      catch (Exception e)
      {
          // Every failure becomes TRIGGER_DELETE_FAILED with the trigger id.
          ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.TRIGGER_DELETE_FAILED, e);
          sof.setParam( 0, delId );
          Log.println( 0, "ProcessDefinitionProxy.deleteTriggerDefinition: " + sof );
          throw sof;
      }    
    }

    /**
     * Delete all the trigger definition in the trigger definition list.
     */
    public synchronized void deleteAllTriggerDefinitions()
        throws RemoteException, ServerOperationFailed
    {
      Log.println( 2, "ProcessDefinitionProxy.deleteAllTriggerDefinitions" );
      try
      {
        if (! editMode)
        {
          ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
          Log.println( 0, "ProcessDefinitionProxy.deleteAllTriggerDefinitions: " + sof );
          throw sof;
        }
        if (null == pdStruct)
        {
          fetchFromServer();
        }
        //Delete all trigger in the plan level
        if ((pdStruct.triggerDefinitions != null) && (pdStruct.triggerDefinitions.length > 0))
        {
          // The plan is marked modified only if there were triggers to remove. Activity-level
          // triggers are left alone.
          pdStruct.triggerDefinitions = new TriggerDefinitionStruct[0];
          this.modified = true;
        }
      }
      catch (Exception e)
      {
          ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.ALL_TRIGGER_DEL_FAILED, e);
          sof.setParam( 0, "Plan" );
          sof.setParam( 1, pdid );
          Log.println( 0, "ProcessDefinitionProxy.deleteAllTriggerDefinitions: " + sof );
          throw sof;
      }

    }

	/**
	 * Delete all the trigger definition in the trigger definition list of an activity connected to a node.
	 * @param actDefId is activity id that is connected to the node that have the trigger to delete.
         */
    public synchronized void deleteAllTriggerDefinitions(long actDefId)
        throws RemoteException, ServerOperationFailed
    {
      Log.println( 2, "ProcessDefinitionProxy.deleteAllTriggerDefinitions(activity)" );
      try
      {
        if (! editMode)
        {
          ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.PLAN_NOT_IN_EDIT_MODE );
          Log.println( 0, "ProcessDefinitionProxy.deleteAllTriggerDefinitions: " + sof );
          throw sof;
        }
        if (null == pdStruct)
        {
          fetchFromServer();
        }

        ActivityDefinitionStruct adStruct = getActivityDefinition(actDefId);
        // Clears only this activity's triggers, and marks the plan modified only if there were
        // any.
        if ((adStruct.triggerDefinitions != null) && (adStruct.triggerDefinitions.length > 0))
        {
          adStruct.triggerDefinitions = new TriggerDefinitionStruct[0];
          this.modified = true;
        }
      }
      catch (Exception e)
      {
        ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.ALL_TRIGGER_DEL_FAILED, e);
        sof.setParam( 0, "Node" );
        sof.setParam( 1, actDefId );
        Log.println( 0, "ProcessDefinitionProxy.deleteAllTriggerDefinitions(activity): " + sof );
        throw sof;
      }
     }

  private void updateTriggers(ProcessDefinitionStruct pdStruct)
      throws Exception
  {
    //plan level triggers are Plan triggers
    TriggerDefinitionStruct[] triggers = pdStruct.triggerDefinitions;
    // Plan-level triggers take -1 as their activity id. Each activity's triggers take that
    // activity's id, read after renumbering.
    long adId = -1L;
    long pdId = pdStruct.processDefinitionId;
    if (triggers != null && triggers.length > 0)
    {
      for (int i = 0; i < triggers.length; i++)
      {
        TriggerDefinitionStruct trigger = triggers[i];
        // updateIds may return a different object, so the result is stored back into the array
        // rather than assumed to be changed in place.
        trigger = TriggerDefImpl.updateIds(trigger, pdId, adId);
        triggers[i] = trigger;
      }
      pdStruct.triggerDefinitions = triggers;
    }
    //go through all activities and update activity level triggers
    for (int actIndex = 0; actIndex < pdStruct.activityDefinitions.length; actIndex++)
    {
      ActivityDefinitionStruct ads = pdStruct.activityDefinitions[actIndex];
      triggers = ads.triggerDefinitions;
      if (triggers != null && triggers.length > 0)
      {
        // The activity id is read from the activity itself, so triggers follow any new ids given
        // by changeDefinitionIds.
        adId = ads.activityDefinitionId;
        for (int i = 0; i < triggers.length; i++)
        {
          TriggerDefinitionStruct trigger = triggers[i];
          trigger = TriggerDefImpl.updateIds(trigger, pdId, adId);
          triggers[i] = trigger;
        }
        ads.triggerDefinitions = triggers;
      }
    }
  }

  /**
   * Not synchronized, unlike the other public methods. In edit mode no server call is made and the
   * trigger's current state is returned.
   */
  public int setTriggerState(TriggerDefinitionStruct trigger, int newState)
      throws RemoteException, ServerOperationFailed
  {
      Log.println(2, "ProcessDefinitionProxy.setTriggerState(" + trigger.id + ", " + newState + ")");

      //default return value
      int prevState = trigger.state;
      try
      {
        if (null == pdStruct)
        {
           fetchFromServer();
        }
        // Only outside edit mode is the state sent to the server, after the permission check. The
        // server's answer is returned as the previous state.
        if(!isInEditMode(null))//ignore when in edit mode
        {
          this.userAgentProxy.checkAccessPermission( pdStruct, context );
          prevState = this.userAgentProxy.setTriggerState(trigger, newState);
        }
      }
      catch (Exception e)
      {
        // Every failure, including the permission check, reaches the caller as a
        // ServerOperationFailed wrapping it.
        throw new ServerOperationFailed(e);
      }
      return prevState;
  }

  private static synchronized Hashtable adjustSize( Hashtable table )
  {
      // Runs before each insert into pdStructShare. Holders are copied into an array and sorted by
      // ObjectCacheHolder's own ordering.
      Log.println( 2, "adjustSize(" + table.size() + ")" );

      int noOfElements = table.size();
      ObjectCacheHolder hldrArray[] = new ObjectCacheHolder[ noOfElements ];
      Enumeration sElements = table.elements(); 
      // The hasMoreElements check keeps the copy in step with the enumeration, so the loop does
      // not read past its end.
      for (int i = 0; i < noOfElements; i++)
      {
        if( sElements.hasMoreElements() )
          hldrArray[i] = ( ObjectCacheHolder )sElements.nextElement();
      }               
      Arrays.sort( hldrArray );

      // the table is keyed by id, so entries are removed through the values view
      if( table.size() <= MAX_NUMBER_OF_STRUCT )
      {
          // Up to the size limit, entries are visited in sorted order and removed when older than
          // MAX_DURATION. The walk stops at the first entry younger than that.
          long currTime = System.currentTimeMillis();
          for( int i = 0; i < hldrArray.length; i++ )
          {
              long elapsedTime = currTime - hldrArray[i].getTime();
              if( elapsedTime < MAX_DURATION )
                    return table;
              else
              {
                  ProcessDefinitionStruct pdStruct = hldrArray[i].getProcDefStruct();
                  // Structures in state 1 are kept however old they are. Other old ones are
                  // removed.
                  if( pdStruct.state != 1 )
                 	  table.values().remove( hldrArray[i] );
              }
          }
      }
      else
      {
          // Above the limit, the first entries in sorted order are removed until
          // MIN_NUMBER_OF_STRUCT remain, whatever their age or state. For 1001 entries that is 201
          // removals.
          int noOfitemTobeRemoved = noOfElements - MIN_NUMBER_OF_STRUCT;
          for( int i = 0; i < noOfitemTobeRemoved; i++ )
          {
              table.values().remove( hldrArray[i] );
          }
      }
      return table;
  }
}
