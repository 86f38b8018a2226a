/*
 * Wraps one server-side process instance behind the ProcessInstance model interface and turns
 * server notifications into model events. Most operations first call assertConnectedToProxy, which
 * fetches `_piProxy` from the session by `_piId` if needed, then delegate to the proxy.
 * State-changing calls then broadcast a ProcessInstanceEvent back through the same proxy via
 * fireEvent. List fields filled by the light constructors or populate let getters answer without a
 * server call; the sentinels -1, -99L and null mean "read the proxy struct instead". Changes check
 * the matching lock first: enactment edit via startEdit/commitEdit/cancelEdit, structural edit via
 * startStructuralEdit/commitStructuralEdit/cancelStructuralEdit. Failures are either wrapped into
 * ModelInternalException or, in the non-throwing getters and setters, logged through
 * swallowException and replaced by a default.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.ProcInstanceSizeCalculator;
import com.belnonex.iflow.model.util.StringOps;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessMigrationResult;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Serves as the model's process instance and also as an NtfxListener: receivedNtfx maps raw server
 * notifications for this instance and its node instances onto ProcessInstanceEvent broadcasts.
 */
public class ProcessInstanceImpl
        implements ProcessInstance, NtfxListener {


    ////////////////////////////////////////////////////////////////
    //    Member Variables
    ////////////////////////////////////////////////////////////////

    private WFSessionImpl _wfSession;
    /**
     * Server id of the instance; assertConnectedToProxy uses it to fetch the proxy lazily, and it
     * also appears in log lines, getProcessURI and the session's closed list.
     */
    private long _piId;
    /**
     * Null until a constructor supplies it or assertConnectedToProxy fetches it; nothing in this
     * class sets it back to null once assigned.
     */
    private ProcessInstanceProxy _piProxy;

    // for list of ProcessInstances fields
    private String _name;
    private String _initiator;
    /**
     * -1 means "not cached": getState then reads the state from the proxy struct instead of
     * returning this field.
     */
    private int _state;
    private int _priority;
    private long _createdTime;
    /**
     * -99L is the not-cached marker here, kept distinct from the -1L that getParentProcessId
     * returns when the lookup fails.
     */
    private long _parentId;
    private long _completedTime;
    private String _title;
    private String _planName;
    private String _planIdentifier;
    /**
     * Only populate's archived branch fills this; at -1, getTemplateId resolves the id through
     * getPlan instead.
     */
    private long _planId;
    private String _description;
    // a flag tells whether the process is archived
    protected boolean _isArchived;
    /**
     * Filled by populate from the row's key 42; once non-null, getWorklistDataItems returns it
     * without asking the server.
     */
    private DataItem[] workListUdaCache = null;
    
    ////////////////////////////////////////////////////////////////
    //    Constructors
    ////////////////////////////////////////////////////////////////

    private ProcessInstanceImpl(WFSession wfs) throws ModelInternalException {
        // Every session-taking constructor chains here, so the null-session check and the reset of
        // the list fields run before any field is assigned.
        Log.println(2, "ProcessInstanceImpl.<constructor>");
        // check if session is null
        _wfSession = (WFSessionImpl)wfs;
        if (_wfSession == null) {
            ModelInternalException sof = 
            new ModelInternalException(
            ErrorMessage.WFSESSION_UNDEFINED,
            "no user session found");
            Log.println(0,"ProcessInstanceImpl.<constructor>: "+sof);
            throw sof;
        }
        // Resetting here, before the chaining constructors assign their fields, matters: if the
        // reset ran afterwards it would wipe the name, state and priority just copied in.
        initListNtfxObjectFields();
    }
    
    /**
     * Leaves `_wfSession` null and the list fields at Java defaults rather than the sentinels. For
     * example, `_state` stays 0, so getState returns 0 without consulting any proxy.
     */
    public ProcessInstanceImpl() {
        Log.println(2, "ProcessInstanceImpl.<constructor>");
    }

    ProcessInstanceImpl(long piId, ProcessInstanceProxy piProxy, WFSession wfs) throws ModelInternalException {
        // Takes a proxy the caller already holds, so no server call is made here.
        this(wfs);
        _piId = piId;
        _piProxy = piProxy;
    }

    public ProcessInstanceImpl(long piId, WFSession wfs) throws ModelInternalException {
        this(wfs);
        _piId = piId;
        Log.println(2, "ProcessInstanceImpl.<constructor>");
        // Fetches the proxy eagerly; any failure goes through wrapAndThrow, so the caller always
        // sees a ModelInternalException.
        try {
            _piProxy = _wfSession.getProcessInstance(piId);
        } catch (Exception e) {
            wrapAndThrow(e);
        }
    }

    ProcessInstanceImpl(WFSession wfs, long piId, String name,
            String initiator, int state, int priority) throws ModelInternalException {
        // Used for list rows: the four fields assigned after the reset let getName, getInitiator,
        // getState and getPriority answer locally until assertConnectedToProxy connects and clears
        // them.
        this(wfs);
        _piId = piId;
        _name = name;
        _initiator = initiator;
        _state = state;
        _priority = priority;
    }
    
    ProcessInstanceImpl(Hashtable values, WFSession wfs, int filter) throws ModelInternalException {
        // Builds the object from a row Hashtable keyed by Integer field codes; `filter` picks
        // which layout of keys is read.
        this(wfs);
        populate(values,filter);
    }
    
    private void populate(Hashtable values, int filter) throws ModelInternalException {
        // Missing optional keys leave the sentinels set by initListNtfxObjectFields. For example,
        // a row without key 9 keeps `_createdTime` at -1, so getCreationTime later asks the proxy.
        try {
            Log.println(2, "ProcessInstanceImpl.populate");
            Object value = values.get(new Integer(1));
            if (value != null)
                _piId = ((Long)value).longValue();
    
            value = values.get(new Integer(2));
            _name = (String) value;
    
            value = values.get(new Integer(9));
            if (value != null)
                _createdTime = ((Long)value).longValue();
    
            // In the filter-16 layout the row is marked archived, and keys 13 and 14 are unboxed
            // without a null check. A row lacking either one throws NullPointerException, which
            // wrapAndThrow reports as COMMUNICATION_TO_SERVER_FAILED.
            if (filter == 16) {
                _isArchived = true;
                
                value = values.get(new Integer(13));
                _completedTime = ((Long)value).longValue();
                
                value = values.get(new Integer(14));
                _planId = ((Long)value).longValue();
                
            } else {
                value = values.get(new Integer(3));
                _title = (String) value;
                
                value = values.get(new Integer(4));
                _description = (String) value;
                
                value = values.get(new Integer(6));
                _initiator = (String) value;
    
                value = values.get(new Integer(7));
                if (value != null)
                    _state = ((Integer)value).intValue();
    
                // In the other layout key 8 is mandatory: without it the row is rejected with
                // POPULATING_DATA_FAILED instead of leaving priority at the -1 sentinel.
                value = values.get(new Integer(8));
                if (value != null)
                    _priority = ((Integer)value).intValue();
                else {
                    ModelInternalException sof = new ModelInternalException(
                            ErrorMessage.POPULATING_DATA_FAILED,
                            "null FIELD_PRIORITY");
                    Log.println(0, "ProcessInstanceImpl.populate: "+sof);
                    throw sof;
                }
            }

            // get worklist UDA fields on opening the process
            String udaValStr = (String) values.get(new Integer(42));
            // Runs for both layouts, so archived rows also get a worklist cache parsed from key
            // 42's string.
            workListUdaCache = Util.setWorkListUdaCache(udaValStr);
        
        } catch (Exception e) {
            // Any exception in this method, including the NullPointerExceptions from absent
            // archived keys, leaves populate through wrapAndThrow.
            wrapAndThrow(e);
        }
    }


    //////////////////////////////////////////////////
    // Internal Helpers
    //////////////////////////////////////////////////


    // returns an Array of worklist dataitems only.
    // Applies to the dataitems from the process instance.
    public DataItem[] getWorklistDataItems () throws ModelException {
        // Answers from the cache built by populate when present; otherwise it filters the live
        // data items by their worklist flag, keeping their order.
        Log.println(2, "ProcessInstanceImpl.getWorklistDataItems");
        try {
        	if(workListUdaCache!=null){
            	return workListUdaCache;
            }
        	
            // getDataItems returns null when the server read fails; dereferencing it below then
            // throws, and the catch turns that into FIND_DATASET_FAILED.
            DataItem[] dataItems = getDataItems();
            Vector<DataItem> v = new Vector<DataItem>();
            for (int i = 0; i < dataItems.length; i++) {
                if (dataItems[i].isWorkListUDA())
                    v.addElement(dataItems[i]);
            }
            // Copying the Vector into an exactly sized array means callers get an empty array, not
            // null, when no item carries the worklist flag.
            DataItem[] worklistUDAs = new DataItem[v.size()];
            v.copyInto(worklistUDAs);
            return worklistUDAs;
        } catch (Exception e) {
        	Log.println(0, "ProcessInstanceImpl.getWorklistDataItems: "+e);
            ModelInternalException sof =
                new ModelInternalException(ErrorMessage.FIND_DATASET_FAILED, e);
            Log.println(0, "ProcessInstanceImpl.getWorklistDataItems: "+sof);
            throw sof;
        }
    }



    /**
     * Are the model-ui strict about the length of the form file paths?
     */
    private boolean isValidateFormPathLength() {
        // Returns false only when the session exists and the ServerOptions value is present and is
        // not "true" in any case. For example, "TRUE" gives true, "false" gives false, and no
        // session or a lookup exception gives true, so the length limit then applies.
        if (_wfSession != null){
            try {
                if (_wfSession.getServerOption("ValidateFormPathLength").equalsIgnoreCase("true"))
                    return true;
                return false;
            }
            catch(Exception ex) {
                // if the ServerOptions entry is not present, then use the upper limit restriction.
                return true;
            }
        }
        return true;
    }



    //////////////////////////////////////////////////
    // Error / exception handling
    //////////////////////////////////////////////////


    private static void wrapAndThrow(Exception e) throws ModelInternalException {
        // Normalises any exception to ModelInternalException and always throws. An existing
        // ModelInternalException passes through unchanged; ModelException and IflowException are
        // wrapped as they are; anything else is labelled COMMUNICATION_TO_SERVER_FAILED.
        Log.println(2, "ProcessInstanceImpl.wrapAndThrow");
        ModelInternalException newEx = null;
        if (e instanceof ModelInternalException)
            newEx = (ModelInternalException) e;
        else if (e instanceof ModelException)
            newEx = new ModelInternalException(e);
        else if (e instanceof IflowException)
            newEx = new ModelInternalException(e);
        else
            newEx = new ModelInternalException(
                ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, e
            );
        throw newEx;
    }



    //////////////////////////////////////////////////
    // Internal Methods (Proxy Bridge)
    //////////////////////////////////////////////////

    private void assertEditMode() throws ModelInternalException {
        // Passes if either lock is held, the ordinary edit lock or the enactment edit lock.
        // Methods guarded by it, such as setDataItemValues, setPriority and setOwners, therefore
        // work in both edit modes.
        Log.println(2, "ProcessInstanceImpl.assertEditMode");
        try {
            assertConnectedToProxy();
            if ( !_piProxy.isLockedForEdit(null) && !_piProxy.isLockedForEnactmentEdit() ) {
                ModelInternalException sof =
                    new ModelInternalException(
                        ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE
                    );
                Log.println(0, "ProcessInstanceImpl.assertEditMode: "+sof);
                throw sof;
            }

        } catch (Exception e) {
            ModelInternalException sof =
                new ModelInternalException(
                    ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE,
                    e
                 );
            Log.println(0, "ProcessInstanceImpl.assertEditMode: "+sof);
            throw sof;
        }
    }


    private void assertStructuralEditMode() throws ModelInternalException {
        // Stricter than assertEditMode: only the structural edit state counts, so an enactment
        // edit alone does not allow forms, data items, timers or node activation to change.
        Log.println(2, "ProcessInstanceImpl.assertStructuralEditMode");
        try {
            assertConnectedToProxy();
            if ( !_piProxy.isInStructuralEditMode(null) ) {
                ModelInternalException sof =
                    new ModelInternalException(
                        ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE
                    );
                Log.println(0, "ProcessInstanceImpl.assertStructuralEditMode: "+sof);
                throw sof;
            }

        } catch (Exception e) {
            ModelInternalException sof =
                new ModelInternalException(
                    ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE,
                    e
                 );
            Log.println(0, "ProcessInstanceImpl.assertStructuralEditMode: "+sof);
            throw sof;
        }
    }


    private void swallowException(Exception e, String context) {
        // Used by the non-throwing getters and setters: the failure is only logged with the
        // instance id, and the caller returns its own default such as null, -1 or false.
        Log.println(2, "ProcessInstanceImpl.swallowException");
        Log.println(0, "ProcessInstanceImpl."+context+": ("+_piId+") "+e);
    }



    private void assertConnectedToProxy() throws ModelException {
        // Lazily connects to the server object. Nearly every method calls this first, so the proxy
        // is fetched at most once per object unless the fetch keeps failing.
        Log.println(2, "ProcessInstanceImpl.assertConnectedToProxy");
        try {
            if (_piProxy == null) {
                _piProxy = _wfSession.getProcessInstance(_piId);
                // fireEvent calls this method again, but `_piProxy` is already set by then, so the
                // nested call does nothing and there is no recursion.
                fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_CHANGED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
                // Once a live proxy exists, the list values copied in by the light constructors
                // are dropped, so later getters read current data from the proxy struct.
                initListNtfxObjectFields();
            }
        } catch (Exception e) {
            ModelInternalException sof =
               new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.assertConnectedToProxy: "+sof);
            throw sof;
        }
    }


    // reset the cached list fields
    private void initListNtfxObjectFields() {
        // Sets every list field to its not-cached sentinel. The getters compare against exactly
        // these values (-1, -99L, null), so changing one here means changing the matching getter.
        Log.println(2, "ProcessInstanceImpl.initListNtfxObjectFields");
        _name = null;
        _initiator = null;
        _state = -1;
        _priority = -1;
        _createdTime = -1;
        _parentId = -99L;
        _completedTime = -1;
        _title = null;
        _planName = null;
        _planIdentifier = null;
        _planId = -1;
        _description = null;
        _isArchived = false;
    }



    ProcessInstanceProxy getProxy() throws ModelException {
        // Gives package classes the connected proxy; a failed connection surfaces as
        // ModelInternalException.
        assertConnectedToProxy();
        return _piProxy;
    }


    ProcessInstanceStruct getStruct() throws ModelException {
        // Calls getAllDetails on every use and holds no copy in this class, so each struct-backed
        // getter makes a fresh request to the proxy.
        try {
            assertConnectedToProxy();
            return _piProxy.getAllDetails();
        } catch ( Exception e ) {
            ModelInternalException sof =
                new ModelInternalException( e );
            Log.println(0, "ProcessInstanceImpl.getStruct: "+sof);
            throw sof;
        }
    }



    //////////////////////////////////////////////////
    // ProcessInstance Interface
    //////////////////////////////////////////////////

    // EditMode ###################

    public boolean isInEditMode() {
        // Reports only the enactment edit lock; structural edit is reported separately by
        // isInStructuralEditMode, and any failure reads as false.
        Log.println(2, "ProcessInstanceImpl.isInEditMode");
        try {
            return isInEditModeE();
        } catch (Exception e) {
        	swallowException(e, "isInEditMode");
        }
        return false;
    }

    private boolean isInEditModeE() throws ModelException {
        Log.println(2, "ProcessInstanceImpl.isInEditModeE");
        try {
            assertConnectedToProxy();
            // Checks isLockedForEnactmentEdit only; the ordinary edit lock that assertEditMode
            // also accepts is not considered here.
            return _piProxy.isLockedForEnactmentEdit();
        } catch (Exception e) {
            ModelInternalException sof = 
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.isInEditModeE: "+sof);
            throw sof;
        }
    }

    public boolean isInStructuralEditMode() {
        Log.println(2, "ProcessInstanceImpl.isInStructuralEditMode");
        try {
            return isInStructuralEditModeE();
        } catch (Exception e) {
        	swallowException(e, "isInStructuralEditMode");
        }
        return false;
    }

    public boolean isInStructuralEditModeE() throws ModelException {
        Log.println(2, "ProcessInstanceImpl.isInStructuralEditModeE");
        try {
            assertConnectedToProxy();
            // The public throwing form of the check that isInStructuralEditMode wraps;
            // assertStructuralEditMode asks the proxy the same question directly.
            return _piProxy.isInStructuralEditMode(null);
        } catch (Exception e) {
            ModelInternalException sof = 
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.isInStructuralEditModeE: "+sof);
            throw sof;
        }
    }
    
    public void startStructuralEdit()
        throws WFInternalException, WFServerException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.startStructuralEdit");
        try {
            assertConnectedToProxy();
            // Takes the structural edit state on the server; the following event tells listeners
            // the instance changed.
            _piProxy.edit();
            fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_CHANGED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
        } catch (Exception e) {
            ModelInternalException sof = 
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.startStructuralEdit: "+sof);
            throw sof;
        }
    }


    public void commitStructuralEdit()
        throws WFInternalException, WFServerException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.commitStructuralEdit");
        try {
            assertConnectedToProxy();

           // Verify that the process instance size is not more than 4MB
           ProcInstanceSizeCalculator ps = new ProcInstanceSizeCalculator(_wfSession);
            // The size is measured on this model object before commit, so an oversized edit is
            // never sent. The exception carries the measured size as parameter 0 and the limit of
            // 4194304 bytes (4 MB) as parameter 1.
            long size = ps.sizeOfProcessInstance(this);
           if(size >4194304L){
                  ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_PROC_SIZE_EXCEEDED);
              sof.setParam(0,Long.toString(size));
              sof.setParam(1,Long.toString(4194304L));
                  Log.println(0, "ProcessInstanceImpl: commitStructuralEdit: "+sof);
                  throw sof;
           }

           // Commit and its change event run only after the size check passes.
           _piProxy.commit();
           fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_CHANGED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
            
        } catch ( Exception e ) {
            ModelInternalException sof =
               new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.commitStructuralEdit: "+sof);
            throw sof;
        }
    }


    public void cancelStructuralEdit()
        throws WFInternalException, WFServerException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.cancelStructuralEdit");
        try {
            assertConnectedToProxy();
            // Discards the structural edit on the server and then notifies listeners, as start and
            // commit do.
            _piProxy.cancel();
            fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_CHANGED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
        } catch ( Exception e ) {
            ModelInternalException sof =
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.cancelStructuralEdit: "+sof);
            throw sof;
        }
    }

    
    public ProcessMigrationResult commitMulipleEdit(long[] processInstanceIds, boolean markAsError) throws ModelException {
        Log.println(2, "ProcessInstanceImpl.commitMulipleEdit");
        try {
            assertConnectedToProxy();
            // The id list and the markAsError flag are handed to the proxy unchanged; its
            // migration result is returned after the change event fires.
            ProcessMigrationResult pmr = _piProxy.commitMulipleEdit(processInstanceIds, markAsError);
            fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_CHANGED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
            return pmr;
        } catch ( Exception e ) {
            ModelInternalException sof =
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.commitMulipleEdit: "+sof);
            throw sof;
        }
    }


    public long getId () {
        Log.println(2, "ProcessInstanceImpl.getId");
        return _piId;
    }

    public String getName () {
        Log.println(2, "ProcessInstanceImpl.getName");
        // Prefers the name cached from a list row; otherwise it reads the struct's label. Any
        // failure is logged and yields null.
        if(_name!=null) {
            return _name;
        } else {
            try {
                return getStruct().label;
            } catch (Exception e) {
            	swallowException(e, "getName");
            }
        }
        return null;
    }

    public synchronized String getInitiator () {
        Log.println(2, "ProcessInstanceImpl.getInitiator");
        // Same cache-then-struct pattern as getName, holding the object's monitor while it reads.
        if (_initiator != null)
            return _initiator;
        else {
            try {
                return getStruct().initiator;
            } catch (Exception e) {
            	swallowException(e, "getInitiator");
            }
        }
        return null;
    }

    public synchronized int getState () {
        Log.println(2, "ProcessInstanceImpl.getState");
        // A cached value other than -1 wins; otherwise the struct state is read, and -1 is
        // returned if that read fails.
        if (_state != -1)
            return _state;
        else {
            try {
                return getStruct().state;
            } catch (Exception e) {
            	swallowException(e, "getState");
            }
        }
        return -1;
    }
    
    public synchronized int getPriority () {
        Log.println(2, "ProcessInstanceImpl.getPriority");
        // -1 is both the not-cached marker and the failure result, so callers cannot tell a failed
        // read from an unknown priority.
        if (_priority != -1)
            return _priority;
        else {
			try {
				return getStruct().priority;
			} catch (Exception e) {
				swallowException(e, "getPriority");
			}
        }
        return -1;
    }

    public int getProcessPriority () throws ModelException {
        Log.println(2, "ProcessInstanceImpl.getProcessPriority");
        // Same value as getPriority; failures still come back as -1 and are not thrown, despite
        // the throws clause.
        return getPriority();
    }

    public synchronized long getCreationTime () {
        Log.println(2, "ProcessInstanceImpl.getCreationTime");
        // Uses -1L in the same way, as both cache marker and failure result.
        if (_createdTime != -1L)
            return _createdTime;
        else {
            try {
                return getStruct().createdTime;
            } catch ( Exception e ) {
            	swallowException(e, "getCreationTime");
            }
        }
        return -1L;
    }

    public synchronized long getClosedTime () {
        Log.println(2, "ProcessInstanceImpl.getClosedTime");
        // Never cached, so every call reads the struct from the proxy.
        try {
            return getStruct().closedTime;
        } catch ( Exception e ) {
        	swallowException(e, "getClosedTime");
        }
        return -1L;
    }

    public long getParentProcessId () {
        Log.println(2, "ProcessInstanceImpl.getParentProcessId");
        // Compares against -99L, the marker set by initListNtfxObjectFields; a failed struct read
        // returns -1L instead.
        if (_parentId != -99L)
            return _parentId;
        else {
            try {
                return getStruct().parentId;
            } catch ( Exception e ) {
            	swallowException(e, "getParentProcessId");
            }
        }
        return -1L;
    }

    public String getParentProcessURI () throws ModelException {
        Log.println(2, "ProcessInstanceImpl.getParentProcessURI");
        // addObserver and removeObserver also keep their comma-joined observer URIs in this same
        // struct field, so the value returned here includes them.
        return getStruct().parentProcessURI;
    }

    public String getTitle () {
        Log.println(2, "ProcessInstanceImpl.getTitle");
        // Title follows the same cache-then-struct pattern; null on failure.
        if (_title != null)
            return _title;
        else {
            try {
                return getStruct().title;
            } catch (Exception e) {
            	swallowException(e, "getTitle");
            }
        }
        return null;
    }

    public synchronized String getPlanName () {
        Log.println(2, "ProcessInstanceImpl.getPlanName");
        try {
            // Delegates to getInitialName and converts its exception into a logged null.
            return getInitialName();
        } catch (Exception e) {
        	swallowException(e, "getPlanName");
        }
        return null;
    }


    // Cached Plan Name
    public String getInitialName() throws ModelException {
        Log.println(2, "ProcessInstanceImpl.getInitialName");
        // Without a cached plan name this goes through getPlan, which builds a new PlanImpl around
        // the definition proxy on every call.
        if(_planName!=null)
            return _planName;
        else
            return getPlan().getName();
    }

    public String getDescription() {
        Log.println(2, "ProcessInstanceImpl.getDescription");
        // Cached description first, otherwise the struct's description; failures are logged and
        // give null.
        if (_description != null)
            return _description;
        else {
            try {
                ProcessInstanceStruct pis = getStruct();
                return pis.description;
            } catch (Exception e) {
            	swallowException(e, "getDescription");
            }
        }
        return null;
    }

    public void setName(String name) {
        Log.println(2, "ProcessInstanceImpl.setName");
        try {
            // Only when the server option ValidateProcessNameLength is "true" is the name
            // validated by PlanImpl and cut to 30 characters. For example, a 35-character name
            // keeps its first 30.
            if (_wfSession.getServerOption("ValidateProcessNameLength").equalsIgnoreCase("true")) {
            PlanImpl.validateName(name, false);
            if (name.length() > 30)
                    name = name.substring(0, 30);
            }
        } catch (ModelException me) {
            // A name that fails validation is logged and dropped: the method returns without
            // changing anything and without throwing.
            ModelInternalException sof =
                new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,me);
            Log.println(0,"ProcessInstanceImpl.setName: "+sof);
            return;
        }

        try {
            // Outside both edit modes the new name is silently ignored. Inside, the full struct is
            // re-sent with only the label replaced.
            if(isInEditMode() || isInStructuralEditMode()) {
                ProcessInstanceStruct pis = getStruct().cloneStruct();
                pis.label = name;
                _piProxy.modifyProcessInstanceValues(pis);
            }
        }catch (Exception e) {
            swallowException(e, "setName");
        }
    }

    public void setDescription(String description) {
        Log.println(2, "ProcessInstanceImpl.setDescription");
        try {
            if((isInEditMode() || isInStructuralEditMode()) && description != null) {
                // Null descriptions and calls outside both edit modes are ignored; longer text is
                // cut to 256 characters before the struct is re-sent.
                if (description.length() > 256)
                    description = description.substring(0, 256);
                ProcessInstanceStruct pis = getStruct().cloneStruct();
                pis.description = description;
                _piProxy.modifyProcessInstanceValues(pis);
            }
        }catch (Exception e) {
            swallowException(e, "setDescription");
        }
    }
    
    public void setTitle(String title) {
        Log.println(2, "ProcessInstanceImpl.setTitle");
        try {
            if((isInEditMode() || isInStructuralEditMode()) && title != null) {
                // Titles are cut to 80 characters; as with setDescription, nulls and calls outside
                // both edit modes change nothing.
                if (title.length() > 80)
                    title = title.substring(0, 80);
                ProcessInstanceStruct pis = getStruct().cloneStruct();
                pis.title = title;
                _piProxy.modifyProcessInstanceValues(pis);
                }
        }catch (Exception e) {
            swallowException(e, "setDescription");
        }
    }

    public void addObserver (String uri, int protocol) throws  ModelException {
        Log.println(2, "ProcessInstanceImpl.addObserver");

        try {
            // The protocol becomes a scheme prefix on the stored URI. For example, PROTOCOL_SWAP
            // with "x" stores "swap:x". Any other protocol value is rejected.
            if (protocol==WFObjectFactory.PROTOCOL_ASAP) {
                uri = "asap:"+uri;
            } else if (protocol==WFObjectFactory.PROTOCOL_SWAP) {
                uri = "swap:"+uri;
            } else {
                ModelInternalException sof = 
                new ModelInternalException(ErrorMessage.INVALID_SWAP_ASAP_PROTOCOL);
                sof.setParam(0,protocol);
                throw sof;
            }
            
            // Either edit mode is accepted, matching setName and the other struct setters.
            if(!isInEditMode() && !isInStructuralEditMode()) 
                throw new ModelInternalException(ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE);
            
           ProcessInstanceStruct pis = getStruct().cloneStruct();
           // Observers are joined to parentProcessURI with a comma, the separator the engines split it
           // by. Example: "asap:a" added to "swap:b" gives "swap:b,asap:a". removeObserver locates
           // entries by plain substring search on this string.
           String observers = pis.parentProcessURI;
           pis.parentProcessURI = observers == null || observers.length() == 0 ? uri : observers + "," + uri;
           _piProxy.modifyProcessInstanceValues(pis);
           
        } catch (Exception e) {
            // Every failure, including a bad protocol or a missing edit mode, is reported as
            // ADD_OBSERVER_FAILED, and the original exception is not attached.
            ModelInternalException sof = 
            new ModelInternalException(
            ErrorMessage.ADD_OBSERVER_FAILED);
            Log.println(0, "ProcessInstanceImpl.addObserver: "+sof);
            throw sof;
        }
    }



/** Helper method to remove a substring from a string.
  * e.g.,removeSubstring("aaa|bbb|ccc","|bbb")will return "aaa|ccc"
  */
private String removeSubstring(String base, String fragment) {
    // Removes only the first occurrence of fragment; null or empty inputs return base unchanged.
    if(base==null || fragment==null || fragment.length()==0)
        return base;
    else{
        String retVal ="";
        // Trace: base "swap:b,asap:a" with fragment "asap:a" finds pos 7. The prefix "swap:b," is
        // kept and nothing follows the match, giving "swap:b,". removeObserver then strips the
        // trailing comma.
        int pos = base.indexOf(fragment);
        if(pos==-1){
            retVal=base;
        }else if(pos==0){
            if(base.length()==fragment.length()) //base and frag are equal
                retVal ="";
            else
                retVal = base.substring(pos+fragment.length());
        }else{
            retVal = base.substring(0,pos);
            if(pos+fragment.length()!=base.length()) // not at the end
                retVal +=base.substring(pos+fragment.length());
        }
        return retVal;
    }
}

    public void removeObserver (String uri, int protocol) throws  ModelException {
        Log.println(2, "ProcessInstanceImpl.removeObserver");
        try {
            // Both prefixed forms are built up front, because a protocol of 0 removes the URI
            // under either scheme.
            String swapUri = "swap:"+uri;
            String asapUri = "asap:"+uri;
            
            
            if(!isInEditMode() && !isInStructuralEditMode()) 
                throw new ModelInternalException(ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE);
            
           // The struct is read once here and cloned only when the observer list actually changes,
           // so an absent URI causes no server write.
           ProcessInstanceStruct pis = getStruct();
           String parentUri = pis.parentProcessURI;
           // Trace with protocol 0 and "asap:a,swap:a,swap:b": removing "asap:a" leaves
           // ",swap:a,swap:b"; removing "swap:a" leaves ",,swap:b"; the cleanup below yields
           // "swap:b". When the field is null, removeSubstring returns null and replaceAll fails,
           // which surfaces as REMOVE_OBSERVER_FAILED.
           if(protocol==WFObjectFactory.PROTOCOL_ASAP || protocol==0){
               parentUri = removeSubstring(parentUri,asapUri);
           }
           if(protocol==WFObjectFactory.PROTOCOL_SWAP || protocol==0){
               parentUri = removeSubstring(parentUri,swapUri);
           }
           parentUri = parentUri.replaceAll(",+", ",").replaceAll("^,|,$", ""); // a removed observer's comma goes with it
           if(!parentUri.equals(pis.parentProcessURI)){ // only update when changed
               pis = pis.cloneStruct();
               pis.parentProcessURI=parentUri;
               _piProxy.modifyProcessInstanceValues(pis);
           }
        } catch (Exception e) {
            // As in addObserver, the original cause is not attached to the reported
            // REMOVE_OBSERVER_FAILED.
            ModelInternalException sof = 
            new ModelInternalException(
            ErrorMessage.REMOVE_OBSERVER_FAILED);
            Log.println(0, "ProcessInstanceImpl.removeObserver: "+sof);
            throw sof;
        }
    }


    public boolean isLockedForEdit () throws WFInternalException, WFServerException {
        Log.println(2, "ProcessInstanceImpl.isLockedForEdit");
        try {
            assertConnectedToProxy();
            // Reports only the ordinary edit lock, queried with a null argument; failures become
            // WFInternalException rather than a false result.
            return _piProxy.isLockedForEdit(null);
        } catch (Exception e) {
            throw new WFInternalException(e);
        }
    }


    public void start () throws WFServerException ,WFInternalException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.start");
        try {
            assertConnectedToProxy();
            // Starting, aborting and suspending are pure delegations; none of them fires a model
            // event here.
            _piProxy.start();
        } catch (Exception e) {
            ModelInternalException sof =
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.start: "+sof);
            throw sof;
        }
    }


    public void abort () throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.abort");
        try {
            assertConnectedToProxy();
            _piProxy.abort();
        } catch (Exception e) {
            ModelInternalException sof =
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.abort: "+sof);
            throw sof;
        }
    }

    public void suspend () throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.suspend");
        try {
            assertConnectedToProxy();
            _piProxy.suspend();
        } catch (Exception e) {
            ModelInternalException sof =
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.suspend: "+sof);
            throw sof;
        }
    }

    public void resume () throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.resume");
        try {
            assertConnectedToProxy();
            // Resume proceeds only when getState returns 12. Any other value, including -1 from a
            // failed lookup, is refused, and the catch below wraps that refusal once more.
            if ( getState() != 12 ){
                ModelInternalException sof = 
                new ModelInternalException(ErrorMessage.RESUME_NONSUSPENDED_PROCESS_FAILED);
                Log.println(0, "ProcessInstanceImpl.resume: "+sof);
                throw sof;
            }
            _piProxy.resume();
        } catch (Exception e) {
            ModelInternalException sof =
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.resume: "+sof);
            throw sof;
        }
    }


    public void addProcessInstanceListener ( ProcessInstanceListener listener )
        throws WFServerException,WFInternalException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.addProcessInstanceListener");
        try {
            assertConnectedToProxy();
            // The proxy receives this wrapper and the session along with the listener, presumably
            // so it can deliver events in terms of model objects.
            _piProxy.addProcessInstanceListener ( listener , this, _wfSession );
            fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_CHANGED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
        } catch (Exception e) {
            ModelInternalException sof =
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.addProcessInstanceListener: "+sof);
            throw sof;
        }
    }


    public void removeProcessInstanceListener ( ProcessInstanceListener listener )
        throws WFInternalException, WFServerException , ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.removeProcessInstanceListener");
        try {
            assertConnectedToProxy();
            // Unlike adding a listener, removal fires no change event.
            _piProxy.removeProcessInstanceListener ( this , listener );
        } catch (Exception e) {
            ModelInternalException sof =
               new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.removeProcessInstanceListener: "+sof);
            throw sof;
        }
    }


    public NodeInstance addNodeInstance(String niname, int type) throws WFInternalException, WFServerException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.addNodeInstance");
        NodeInstance ni=null;
        try {
            try {
                // Name and type are checked before connecting, so invalid input is reported as
                // INVALID_INPUT_PARAMETER without any server call. The outer catch then wraps it
                // once more.
                NodeImpl.validateNodeName(niname);
                NodeImpl.validateNodeType(type);
            } catch (Exception e) {
                ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_PARAMETER, e);
                Log.println(0, "ProcessInstanceImpl.addNodeInstance: "+sof);
                throw sof;
            }

            assertConnectedToProxy();

            ActivityDefinitionStruct ads = new ActivityDefinitionStruct();
            ads.label = niname;
            ads.activityTypeId = type;
            // The server gets a new activity definition carrying the label, type and that type's
            // default private data, and returns the matching activity instance.
            ads.privateData = NodeImpl.getDefaultPrivateData(type);

            ActivityInstanceStruct ais = _piProxy.addActivity ( ads );
            
            ni = constructNodeInstance(ais);

        } catch (Exception e) {
            ModelInternalException sof = 
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.addNodeInstance: "+sof);
            throw sof;
        }
        // Fired outside the try, so listeners hear about the node only after it was created and
        // wrapped successfully.
        fireEvent(ProcessInstanceEvent.NODE_INSTANCE_ADDED,ni,ProcessInstanceEvent.NODE_INSTANCE);
        return ni;
    }

    NodeInstance constructNodeInstance(ActivityInstanceStruct ais) throws ModelInternalException{
        // Picks the node-instance wrapper class from the server type id. Remote sub-process nodes
        // get the plain NodeInstanceImpl; an unlisted type fails with UNKNOWN_NODE_TYPE.
        int nodeType = (int)ais.typeId;
        long niId = ais.activityInstanceId;
        NodeInstance ni = null;
        switch ( nodeType ){
            case Node.TYPE_ACTIVITY: {
                ni = new ActivityNodeInstanceImpl ( this , niId );
                break;
            }

            case Node.TYPE_VOTING_ACTIVITY: {
                ni = new VotingActivityNodeInstanceImpl ( this, niId );
                break;
            }

            case Node.TYPE_REMOTE_SUB_PROCESS: {
                ni = new NodeInstanceImpl ( this , niId );
                break;
            }

            case Node.TYPE_CHAINED_PROCESS: {
                ni = new ChainedProcessNodeInstanceImpl ( this , niId );
                break;
            }

            case Node.TYPE_DELAY: {
                ni = new DelayNodeInstanceImpl ( this , niId );
                break;
            }

            case Node.TYPE_START: {
                ni = new StartNodeInstanceImpl ( this , niId );
                break;
            }

            case Node.TYPE_OR: {
                ni = new OrNodeInstanceImpl ( this , niId );
                break;
            }

            case Node.TYPE_AND: {
                ni = new AndNodeInstanceImpl ( this , niId );
                break;
            }

            case Node.TYPE_CONDITION: {
                ni = new ConditionNodeInstanceImpl ( this , niId );
                break;
            }

            case Node.TYPE_EXIT: {
                ni = new ExitNodeInstanceImpl ( this , niId );
                break;
            }

            case Node.TYPE_SUB_PROCESS: {
                ni = new SubProcessNodeInstanceImpl ( this , niId );
                break;
            }

            default: {
                ModelInternalException sof =
                new ModelInternalException(ErrorMessage.UNKNOWN_NODE_TYPE,
                                                   Integer.toString(nodeType));
                Log.println(0, "ProcessInstanceImpl.addNodeInstance: "+sof);
                throw sof;
            }

        }
        return ni;
    }
    public NodeInstance[] getNodeInstances () {
        // Non-throwing form of getMemberNodeInstances: null, not an empty array, on failure.
        Log.println(2, "ProcessInstanceImpl.getNodeInstances");
        try {
            return getMemberNodeInstances();
        } catch (Exception e) {
            swallowException(e, "getNodeInstances");
        }
        return null;
    }

    public NodeInstance[] getMemberNodeInstances () throws ModelException {
        Log.println(2, "ProcessInstanceImpl.getMemberNodeInstances");
        try {
            // One new wrapper per activity, in struct order, so repeated calls return distinct
            // objects for the same node instance.
            ProcessInstanceStruct pis = getStruct();
            int size = pis.activities.length;
            NodeInstance[] niArray = new NodeInstance[size];
            for (int i=0; i < size; i++) {
                niArray[i] = constructNodeInstance(pis.activities[i]); 
            }
            return niArray;
        } catch ( Exception e ) {
            ModelInternalException sof =
                new ModelInternalException( e );
            Log.println(0, "ProcessInstanceImpl.getMemberNodeInstances: "+sof);
            throw sof;
        }
    }


    public NodeInstance getNodeInstance( long id ) throws ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.getNodeInstance");
        try {
            ProcessInstanceStruct pis = getStruct();
            int size = pis.activities.length;
            for (int i=0; i< size; i++) {
                // Matches on the activity instance id. The not-found error thrown below is caught
                // by the same method and re-reported as GET_NODE_INSTANCE_FAILED with that as its
                // cause.
                if (id == pis.activities[i].activityInstanceId)
                    return constructNodeInstance(pis.activities[i]);
            }
            ModelInternalException sof = 
                new ModelInternalException(ErrorMessage.NODE_INSTANCE_NOT_FOUND,
                                          Long.toString(id));
            Log.println(0, "ProcessInstanceImpl.getNodeInstance: "+sof);
            throw sof;

        } catch (Exception e) {
            ModelInternalException sof = 
                new ModelInternalException(e,
                ErrorMessage.GET_NODE_INSTANCE_FAILED, Long.toString(id));
            Log.println(0, "ProcessInstanceImpl.getNodeInstance: "+sof);
            throw sof;
        }
    }

    public NodeInstance getNodeInstance( Node node ) throws ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.getNodeInstance");

        // Null nodes are rejected before any server access, outside the try, so that error is not
        // rewrapped.
        if ( node == null ){
            ModelInternalException sof = 
                new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "ProcessInstanceImpl.getNodeInstance: "+sof);
            throw sof;
        }

        long actDefId = node.getNodeId();

        try {
            ProcessInstanceStruct pis = getStruct();
            int size = pis.activities.length;
            for (int i=0; i< size; i++) {
                // Matches on the definition id, so this finds the instance of a plan node; the
                // first activity with that definition wins.
                if (pis.activities[i].activityDefinitionId == actDefId)
                    return constructNodeInstance(pis.activities[i]);
            }
            ModelInternalException sof = 
                new ModelInternalException(ErrorMessage.NODE_INSTANCE_NOT_FOUND,
                                          Long.toString(actDefId));
            Log.println(0, "ProcessInstanceImpl.getNodeInstance: "+sof);
            throw sof;

        } catch (Exception e) {
            ModelInternalException sof = 
                new ModelInternalException(e, ErrorMessage.GET_NODE_INSTANCE_FAILED,
                                                    Long.toString(actDefId) );
            Log.println(0, "ProcessInstanceImpl.getNodeInstance: "+sof);
            throw sof;
        }
    }


    public void removeNodeInstance(long niId) 
    throws WFInternalException, WFServerException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.removeNodeInstance");
        NodeInstance ni=null;
        try {
            assertConnectedToProxy();
            // The lookup runs before the delete, so an unknown id fails without any deletion. It
            // also keeps a wrapper for the NODE_INSTANCE_DELETED event fired afterwards.
            ni = getNodeInstance(niId);
            _piProxy.deleteActivity ( niId );
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.removeNodeInstance: "+sof);
            throw sof;
        }
        fireEvent(ProcessInstanceEvent.NODE_INSTANCE_DELETED,ni,ProcessInstanceEvent.NODE_INSTANCE);
    }


    public ArrowInstance addArrowInstance ( 
              String aiName,
              NodeInstance sourceNodeInstance ,
              NodeInstance targetNodeInstance )
    throws ModelException  {
        Log.println(2, "ProcessInstanceImpl.addArrowInstance");
        // Null endpoints skip everything and throw INVALID_INPUT_PARAMETER directly.
        if(sourceNodeInstance!=null && targetNodeInstance!=null){
            ArrowInstanceImpl ai=null;
            // after validation, need to assert connected to proxy
            try {
                try {
                    ArrowImpl.validateArrowName(aiName);
                } catch (Exception e) {
                    ModelException sof = new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER, e);
                    Log.println(0, "ProcessInstanceImpl.addArrowInstance: "+sof);
                    throw sof;
                }                
            
                assertConnectedToProxy();
                ArrowDefinitionStruct ads = new ArrowDefinitionStruct();
                ads.label = aiName;
                // The arrow definition links the nodes by their definition ids; the server returns
                // the arrow instance.
                ads.srcActivityDefinitionId = sourceNodeInstance.getNodeId();
                ads.targetActivityDefinitionId = targetNodeInstance.getNodeId();
                
                ArrowInstanceStruct ais = _piProxy.addArrow(ads);

                // Branch specs and voting rules on the source node are keyed by arrow name, so
                // they are added only after the server accepted the arrow. If this step fails, the
                // arrow already exists on the server and only the error is reported.
                if (sourceNodeInstance.supportConditionSpec())
                    ((NodeInstanceImpl)sourceNodeInstance).addBranchSpecForArrow (aiName );

                if (sourceNodeInstance.supportVoting())
                    ((NodeInstanceImpl)sourceNodeInstance).addVotingRuleForArrow (aiName);

                ai= new ArrowInstanceImpl ( this , ais.arrowInstanceId );

            } catch(Exception e) {
                ModelException sof =
                new ModelException(ErrorMessage.ADD_ARROW_INSTANCE_FAILED, e);
                Log.println(0, "ProcessInstanceImpl.addArrowInstance: "+sof);
                throw sof;
            } 
            fireEvent(ProcessInstanceEvent.ARROW_INSTANCE_ADDED,ai,ProcessInstanceEvent.ARROW_INSTANCE);
            return ai;
        }
        else
            throw new ModelInternalException(
                    ErrorMessage.INVALID_INPUT_PARAMETER);
    }

    public ArrowInstance addArrowInstance ( String aiName,
                             int developmentMode,
                             NodeInstance sourceNodeInstance,
                             NodeInstance targetNodeInstance )
    throws WFInternalException, WFServerException, ModelInternalException  {
        // Validates both the name and the development mode before connecting; afterwards the flow
        // matches the other addArrowInstance. Null nodes fail at getNodeId and are reported as
        // ADD_ARROW_INSTANCE_FAILED.
        Log.println(2, "ProcessInstanceImpl.addArrowInstance");
        ArrowInstanceImpl ai=null;
        // after validation, need to assert connected to proxy
        try {
            try {
                ArrowImpl.validateArrowName(aiName);
                ArrowImpl.validateArrowType(developmentMode);
            } catch (Exception e) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, e);
                Log.println(0, "ProcessInstanceImpl.addArrowInstance: "+sof);
                throw sof;
            }
            assertConnectedToProxy();

            ArrowDefinitionStruct ads = new ArrowDefinitionStruct();
            ads.label = aiName;
            ads.srcActivityDefinitionId = sourceNodeInstance.getNodeId();
            ads.targetActivityDefinitionId = targetNodeInstance.getNodeId();

            ArrowInstanceStruct ais = _piProxy.addArrow(ads);

            if (sourceNodeInstance.supportConditionSpec())
                ((NodeInstanceImpl)sourceNodeInstance).addBranchSpecForArrow (aiName );
            if (sourceNodeInstance.supportVoting())
                ((NodeInstanceImpl)sourceNodeInstance).addVotingRuleForArrow (aiName);

            ai = new ArrowInstanceImpl ( this , ais.arrowInstanceId );

        } catch (Exception e) {
            ModelInternalException sof =
                new ModelInternalException(
                    ErrorMessage.ADD_ARROW_INSTANCE_FAILED, e);
            Log.println(0, "ProcessInstanceImpl.addArrowInstance: "+sof);
            throw sof;
        }
        fireEvent(ProcessInstanceEvent.ARROW_INSTANCE_ADDED,ai,ProcessInstanceEvent.ARROW_INSTANCE);
        return ai;
    }


    public ArrowInstance getArrowInstance ( long id ) {
        Log.println(2, "ProcessInstanceImpl.getArrowInstance");
        ArrowInstanceImpl ai=null;
        try {

            // Reads the arrows straight from getAllDetails. An unknown id is logged through
            // swallowException and yields null, not an exception.
            assertConnectedToProxy();
            ProcessInstanceStruct pis = _piProxy.getAllDetails();
            int last = pis.arrows.length;
            for (int i = 0; i < last; i++)
                if (pis.arrows[i].arrowInstanceId == id) {
                    ai= new ArrowInstanceImpl ( this , pis.arrows[i].arrowInstanceId );
                    return ai;
                }
            ModelInternalException sof = 
            new ModelInternalException(
            ErrorMessage.ARROW_INSTANCE_NOT_FOUND,
            Long.toString(id));
            Log.println(0, "ProcessInstanceImpl.getArrowInstance: "+sof);
            throw sof;

        } catch (Exception e) {
        	swallowException(e, "getArrowInstance");
        }
        return null;
    }


    public synchronized ArrowInstance[] getArrowInstances () {
        Log.println(2, "ProcessInstanceImpl.getArrowInstances");
        try {
            return getMemberArrowInstances();
        } catch (Exception e) {
            swallowException(e, "getArrowInstances");
        }
        return null;
    }


    public ArrowInstance[] getMemberArrowInstances () throws ModelException {
        Log.println(2, "ProcessInstanceImpl.getMemberArrowInstances");
        try {
            assertConnectedToProxy();
            // Like getMemberNodeInstances, this returns a new wrapper per arrow on every call.
            ProcessInstanceStruct pis = _piProxy.getAllDetails();
            int size = pis.arrows.length;
            ArrowInstance[] arrowInstanceArray = new ArrowInstanceImpl[size];
            for (int i=0; i < size; i++) {
                arrowInstanceArray[i] =
                    new ArrowInstanceImpl ( this , pis.arrows[i].arrowInstanceId );
            } 
            return arrowInstanceArray;
        } catch ( Exception e ) {
            ModelInternalException sof =
                new ModelInternalException( e );
            Log.println(0, "ProcessInstanceImpl.getMemberArrowInstances: "+sof);
            throw sof;
        }
    }

    public void removeArrowInstance ( long id ) 
    throws WFInternalException, WFServerException, ModelInternalException  {
        Log.println(2, "ProcessInstanceImpl.removeArrowInstance");
        try {
            assertConnectedToProxy();
            // Name and source node are read before deleteArrow, because removing the source node's
            // branch spec and voting rule afterwards needs them. An unknown id makes
            // getArrowInstance return null, and the null dereference here is reported as
            // ModelInternalException.
            ArrowInstance ai = getArrowInstance(id);
            String arrowInstanceName = ai.getName();
            NodeInstance sourceNodeInstance = ai.getSourceNodeInstance();
            _piProxy.deleteArrow(id);
            if (sourceNodeInstance.supportConditionSpec())
                ((NodeInstanceImpl)sourceNodeInstance).deleteBranchSpecForArrow(arrowInstanceName);
            if (sourceNodeInstance.supportVoting())
                ((NodeInstanceImpl)sourceNodeInstance).deleteVotingRuleForArrow(arrowInstanceName);
            // The ARROW_INSTANCE_DELETED event fires inside the try, after the cleanup, so a
            // failed cleanup means no event.
            fireEvent(ProcessInstanceEvent.ARROW_INSTANCE_DELETED,ai,ProcessInstanceEvent.ARROW_INSTANCE);
        } catch (Exception e) {
            ModelInternalException sof =
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.removeArrowInstance: "+sof);
            throw sof;
        }
    }


    public ArrowInstance[] getInArrowInstances( long nodeInstanceId ) throws ModelException{
        Log.println(2, "ProcessInstanceImpl.getInArrowInstances");
        try {
            assertConnectedToProxy();
            ProcessInstanceStruct pis = _piProxy.getAllDetails();
            ArrowInstanceStruct[] arrows = pis.arrows;
            int size = arrows.length;

            // Counts first, then fills an array of exactly that size. For example, arrows
            // targeting nodes 5, 7, 5 with nodeInstanceId 5 give a count of 2 and the first and
            // third arrows, in that order.
            int incomingCount = 0;

            for( int i = 0; i < size; i++ )
                if( nodeInstanceId == arrows[i].targetActivityInstanceId )
                    incomingCount ++;

            ArrowInstance[] aiArray = new ArrowInstance[incomingCount];

            incomingCount = 0;

            for( int i = 0; i < size; i++ )
                if( nodeInstanceId == arrows[i].targetActivityInstanceId ) {
                    aiArray[incomingCount] = new ArrowInstanceImpl ( this , arrows[i].arrowInstanceId );
                    incomingCount ++;
                }

            return aiArray;

        } catch ( Exception e ) {
            ModelInternalException sof =
                new ModelInternalException( e );
            Log.println(0, "ProcessInstanceImpl.getInArrowInstances: "+sof);
            throw sof;
        }

    }


    public ArrowInstance[] getOutArrowInstances( long nodeInstanceId ) throws ModelException{
        Log.println(2, "ProcessInstanceImpl.getOutArrowInstances");
        try {

            assertConnectedToProxy();
            ProcessInstanceStruct pis = _piProxy.getAllDetails();
            ArrowInstanceStruct[] arrows = pis.arrows;
            int size = arrows.length;

            // Same two-pass scheme as getInArrowInstances, matching the source instance id instead
            // of the target.
            int outGoingCount = 0;

            for( int i = 0; i < size; i++ )
                if( nodeInstanceId == arrows[i].srcActivityInstanceId )
                    outGoingCount ++;

            ArrowInstance[] aiArray = new ArrowInstance[outGoingCount];

            outGoingCount = 0;

            for( int i = 0; i < size; i++ )
                if( nodeInstanceId == arrows[i].srcActivityInstanceId) {
                    aiArray[outGoingCount] = new ArrowInstanceImpl ( this , arrows[i].arrowInstanceId );
                    outGoingCount ++;
                }

            return aiArray;

        } catch ( Exception e ) {
            ModelInternalException sof =
                new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.getOutArrowInstances: "+sof);
            throw sof;
        }

    }


    //############################
    // ATTACHMENTS
    //############################
    public AttachmentRef addAttachment ( String name , String URI )
    throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.addAttachment");
        // Null name or URI is rejected without contacting the server. Both lengths are checked
        // against AttachmentRef's limits before connecting.
        if( name != null && URI != null ) {
                // Check for maximum string size here
                if(name.length()>AttachmentRef.MAX_ATTACHMENT_NAME_LENGTH) {
                    ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                    sof.setParam(0,"Attachment name");
                    sof.setParam(1,name);
                    sof.setParam(2,Integer.toString(AttachmentRef.MAX_ATTACHMENT_NAME_LENGTH));
                    Log.println(0,"ProcessInstanceImpl.addAttachment: "+sof);
                    throw sof;
                }
                if(URI.length()>AttachmentRef.MAX_ATTACHMENT_PATH_LENGTH) {
                    ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                    sof.setParam(0,"Attachment path");
                    sof.setParam(1,URI);
                    sof.setParam(2,Integer.toString(AttachmentRef.MAX_ATTACHMENT_PATH_LENGTH));
                    Log.println(0,"ProcessInstanceImpl.addAttachment: "+sof);
                    throw sof;
                }

            try {
                assertConnectedToProxy();
                // The returned reference is built from the arguments, not read back from the
                // server.
                _piProxy.addAttachment ( name , URI );
                fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_ATTACHMENT_ADDED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
                return new AttachmentRefImpl (name,URI);
            } catch (Exception e) {
                wrapAndThrow(e);
            }
        }
        else {
            ModelInternalException sof =
                new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "ProcessInstanceImpl.addAttachment: "+sof);
            throw sof;
        }
        // wrapAndThrow always throws, so this return is never reached.
        return null;
    }


    public synchronized AttachmentRef getAttachment( String name ) throws ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.getAttachment");
        if(name==null)
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        try {
            assertConnectedToProxy();
            NameValueStruct[] attachmentNvs = _piProxy.getAttachments();
            int size = attachmentNvs.length;
            // Exact, case-sensitive name match, first hit wins. A missing name ends up as
            // GET_ATTACHMENT_FAILED wrapping ATTACHMENT_NOT_FOUND.
            for (int i = 0; i < size; i++)
                if(name.equals(attachmentNvs[i].name))
                    return new AttachmentRefImpl(attachmentNvs[i].name,attachmentNvs[i].ve.value);
            // not matching
            ModelInternalException sof =
                new ModelInternalException(ErrorMessage.ATTACHMENT_NOT_FOUND, name);
            Log.println(0, "ProcessInstanceImpl.getAttachment: "+sof);
            throw sof;

        } catch (Exception e) {
            ModelInternalException sof =
              new ModelInternalException(e,
              ErrorMessage.GET_ATTACHMENT_FAILED,
              name);
            Log.println(0, "ProcessInstanceImpl.getAttachment: "+sof);
            throw sof;
        }
    }


    public synchronized AttachmentRef[] getAttachments () {
        Log.println(2, "ProcessInstanceImpl.getAttachments");
        try {
            return getProcessAttachments();
        } catch (Exception e) {
            swallowException(e, "getAttachments");
        }
        // Returns an empty array, not null, on failure; setAttachments relies on this and then
        // removes nothing.
        return new AttachmentRef[0];
    }

    public AttachmentRef[] getProcessAttachments () throws ModelException {
        Log.println(2, "ProcessInstanceImpl.getProcessAttachments");
        try {
            assertConnectedToProxy();
            NameValueStruct[] attachmentNvs = _piProxy.getAttachments();
            int size = attachmentNvs.length;
            AttachmentRef[] attachments =  new AttachmentRef[size];
            for (int i = 0; i < size; i++){
                attachments[i] = new AttachmentRefImpl(attachmentNvs[i].name,attachmentNvs[i].ve.value);
            }

            return attachments;
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.getProcessAttachments: "+sof);
            throw sof;
        }
    }

    public synchronized void removeAttachment ( String name )
    throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.removeAttachment");
        if(name==null)
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        try {
            assertConnectedToProxy();
            // Deletion is by name only; the server decides what happens when no attachment of that
            // name exists.
            _piProxy.deleteAttachment(name);
            fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_ATTACHMENT_REMOVED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.removeAttachment: "+sof);
            throw sof;
        }
    }

    public synchronized void setAttachments ( AttachmentRef[] attachments )
    throws WFInternalException, WFServerException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.setAttachments");
        try {
            // The whole input is checked before anything changes, so a null element leaves the
            // existing attachments untouched.
            if (attachments==null) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,"none found");
                Log.println(0, "ProcessInstanceImpl.setAttachments: "+sof);
                throw sof;
            }
            for (int i = 0 ; i < attachments.length; i++)
                if (attachments[i] == null)
                    throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);

            assertConnectedToProxy();
            // Replacement is remove-all then add-all. Each removal fires its own removed event;
            // the additions go straight to the proxy and are covered by one list-changed event at
            // the end. If an add fails midway, the removals already done remain.
            AttachmentRef[] attArray = getAttachments();
            int count = attArray.length;
            for (int i = 0; i < count; i++)
                removeAttachment(attArray[i].getName());
    
            count = attachments.length;
            for (int i = 0; i < count; i++)
                _piProxy.addAttachment(
                    attachments[i].getName(),
                    attachments[i].getPath()
                );
            fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_ATTACHMENT_LIST_CHANGED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
        } catch (Exception e) {
            wrapAndThrow( e );
        }
}
    //############################
    //ATTACHMENT ENDS HERE
    //############################

    // EDIT MODE ###################


    public FormRef addForm(String formname, String formpath, NodeInstance ni)
    throws WFServerException, WFInternalException, ModelInternalException {
         Log.println(2, "ProcessInstanceImpl.addForm");
        try {
            // The structural-edit check comes before the argument checks, so outside that mode
            // even null arguments report PROCESSINSTANCE_NOT_IN_EDIT_MODE.
            assertStructuralEditMode();
            FormRef newForm = null;

            if(formname==null || formpath==null || ni==null){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,formname+","+formpath+","+ni);
                Log.println(0, "ProcessInstanceImpl.addForm: "+sof);
                throw sof;
            }

            if(formname.length()>FormRef.MAX_FORM_NAME_LENGTH) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                sof.setParam(0,"Form name");
                sof.setParam(1,formname);
                sof.setParam(2,Integer.toString(FormRef.MAX_FORM_NAME_LENGTH));
                Log.println(0,"ProcessInstanceImpl.addForm: "+sof);
                throw sof;
            }
            // The path limit applies only while isValidateFormPathLength is true; the name limit
            // always applies.
            if(formpath.length()>FormRef.MAX_FORM_PATH_LENGTH && isValidateFormPathLength()) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                sof.setParam(0,"Form path");
                sof.setParam(1,formpath);
                sof.setParam(2,Integer.toString(FormRef.MAX_FORM_PATH_LENGTH));
                Log.println(0,"ProcessInstanceImpl.addForm: "+sof);
                throw sof;
            }


            NodeInstance nodeInstance = null;
            nodeInstance = new NodeInstanceImpl (this, ni.getNodeInstanceId());
            // The server takes the complete form list, so the node's existing forms are copied
            // into a new list, the duplicate check runs, and the new form is appended last.
            if (ni.supportForm()) {
                FormRef[] tmpForms = ni.getForms();
                int count = tmpForms.length;
                FileListPD formList = new FileListPD();
                FileListElement element = null;
                FormRef form = null;
                for (int i = 0; i < count; i++) {
                    form = tmpForms[i];
                    element = new FileListElement(form.getName(), form.getPath());
                    formList.addFileListElement(element);
                }
                element = new FileListElement(formname, formpath);
                if (formList.getFileListElement(formname) != null) {
                    ModelInternalException sof =
                        new ModelInternalException(ErrorMessage.DUPLICATE_FORM,formname);
                    Log.println(0, "ProcessInstanceImpl.addForm: "+sof);
                    throw sof;
                }
                formList.addFileListElement(element);
                byte[] formBytes = null;
                // The list is serialised to XML, encoded as UTF-8 and stored against the node's
                // definition id, not its instance id.
                String str = FileListPD.convertToXML(formList);
                formBytes = str.getBytes("UTF-8");
                long nodeId = ni.getNodeId();
                _piProxy.modifyFormsList(nodeId, formBytes);

                // the model cache is not yet updated, so construct the form reference here
                newForm = new FormRefImpl( (PlanImpl) getPlan(), nodeId, formname );
            }
            else {
                // Node types without form support fail with ADD_FORM_FAILED naming the node.
                ModelInternalException sof =
                    new ModelInternalException(ErrorMessage.ADD_FORM_FAILED,ni.getName()+" does not support forms");
                Log.println(0, "ProcessInstanceImpl.addForm: "+sof);
                throw sof;
            }
            
            return newForm;
        } catch (Exception e) {
            wrapAndThrow( e );
        }
        return null;
    }


    public void setForms(FormRef[] forms, NodeInstance ni) throws WFServerException, WFInternalException, ModelInternalException{
        Log.println(2, "ProcessInstanceImpl.setForms");
        try {
            assertStructuralEditMode();
            if(forms==null || ni==null){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,forms+","+ni);
                Log.println(0, "ProcessInstanceImpl.setForms: "+sof);
                throw sof;
            }

            // Every entry is checked before the list is built, so one bad entry rejects the whole
            // call and the stored list stays as it was.
            for(int i=0; i < forms.length; i++)
               if(forms[i]==null || forms[i].getName()==null || forms[i].getPath()==null){
                   ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
                   Log.println(0, "ProcessInstanceImpl.setForms: "+sof);
                   throw sof;
               } else {
                   if(forms[i].getName().length()>FormRef.MAX_FORM_NAME_LENGTH) {
                       ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                       sof.setParam(0,"Form name");
                       sof.setParam(1,forms[i].getName());
                       sof.setParam(2,Integer.toString(FormRef.MAX_FORM_NAME_LENGTH));
                       Log.println(0,"ProcessInstanceImpl.setForms: "+sof);
                       throw sof;
                   }
                   if(forms[i].getPath().length()>FormRef.MAX_FORM_PATH_LENGTH && isValidateFormPathLength()) {
                       ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                       sof.setParam(0,"Form path");
                       sof.setParam(1,forms[i].getPath());
                       sof.setParam(2,Integer.toString(FormRef.MAX_FORM_PATH_LENGTH));
                       Log.println(0,"ProcessInstanceImpl.setForms: "+sof);
                       throw sof;
                   }
               }

            NodeInstance nodeInstance = null;
            nodeInstance = new NodeInstanceImpl (this, ni.getNodeInstanceId());

            FormRef form = null;
            int count = forms.length;
            FileListPD formList = new FileListPD();
            FileListElement element = null;

            // The given array replaces the node's whole form list; an empty array sends an empty
            // list.
            for (int i =0; i < count; i++) {
                form = forms[i];
                element = new FileListElement(form.getName(), form.getPath());
                formList.addFileListElement(element);
            }
            byte[] formBytes = null;
            String str = FileListPD.convertToXML(formList);
            formBytes = str.getBytes("UTF-8");

            _piProxy.modifyFormsList(
                ni.getNodeId(), formBytes
            );
        } catch (Exception e) {
            wrapAndThrow( e );
        }
    }

    /*
     *  Removes a form from the node instance's form list.
     */
    public void removeForm(String formname,NodeInstance ni) throws WFServerException, WFInternalException, ModelInternalException{
        Log.println(2, "ProcessInstanceImpl.removeForm");
        try {
            // Like addForm, this needs structural edit before anything else.
            assertStructuralEditMode();
            if(formname==null || ni==null){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,formname+","+ni);
                Log.println(0, "ProcessInstanceImpl.removeForm: "+sof);
                throw sof;
            }
            
            NodeInstance nodeInstance = null;
            nodeInstance = new NodeInstanceImpl (this, ni.getNodeInstanceId());

            FormRef form = null;
            FormRef[] tmpForms = ni.getForms();
            int count = tmpForms.length;
            FileListPD formList = new FileListPD();
            FileListElement element = null;
            // Every entry named formname is dropped; the rest are resent. If no entry has that
            // name, the same list goes back unchanged and no error is raised.
            for (int i =0; i < count; i++) {
                form = tmpForms[i];
                if(!form.getName().equals(formname)) {
                    // avoid duplicate entries in the form list
                    element = new FileListElement(form.getName(), form.getPath());
                    if (formList.getFileListElement(element.name) == null) {
                        formList.addFileListElement(element);
                    }
                    else{
                        formList.modifyFileListElement(element);
                    }
                }
            }
            byte[] formBytes = null;
            String str = FileListPD.convertToXML(formList);
            formBytes = str.getBytes("UTF-8");

            _piProxy.modifyFormsList(
                ni.getNodeId(), formBytes
            );
        } catch (Exception e) {
            wrapAndThrow( e );
        }
    }

    public synchronized void startEdit()
    throws WFServerException,WFInternalException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.startEdit");
        try {
            assertConnectedToProxy();
            // Takes the enactment edit lock, the one isInEditMode reports, as opposed to the
            // structural lock from startStructuralEdit.
            _piProxy.editForEnactment();
            fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_CHANGED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
        }
        catch (Exception e) {
            wrapAndThrow( e );
        }
    }


    public synchronized void commitEdit()
    throws WFServerException,WFInternalException  {
        Log.println(2, "ProcessInstanceImpl.commitEdit");
        try {
            assertConnectedToProxy();
            
           // Checks the process instance size is not more than 4MB
           ProcInstanceSizeCalculator ps = new ProcInstanceSizeCalculator(_wfSession);
           // Same 4 MB guard as commitStructuralEdit. Here every failure, including this one, is
           // reported as WFInternalException with PROCESS_INSTANCE_COMMIT_EDIT_FAILED.
           long size = ps.sizeOfProcessInstance(this);
           if(size >4194304L){
                   ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_PROC_SIZE_EXCEEDED);
               sof.setParam(0,Long.toString(size));
               sof.setParam(1,Long.toString(4194304L));
                   Log.println(0, "ProcessInstanceImpl: commitEdit: "+sof);
                   throw sof;
           }

           _piProxy.commitEditForEnactment();
           fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_CHANGED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
        } catch ( Exception e ) {
            throw new WFInternalException(ErrorMessage.PROCESS_INSTANCE_COMMIT_EDIT_FAILED, e);
        }
    }


    public synchronized void cancelEdit()
    throws WFServerException,WFInternalException {
        Log.println(2, "ProcessInstanceImpl.cancelEdit");
        try {
            assertConnectedToProxy();
            // Failures are reported as WFInternalException with
            // PROCESS_INSTANCE_CANCEL_ENACTMENT_EDIT_FAILED.
            _piProxy.cancelEditForEnactment();
            fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_CHANGED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
        } catch ( Exception e ) {
            throw new WFInternalException(ErrorMessage.PROCESS_INSTANCE_CANCEL_ENACTMENT_EDIT_FAILED, e);
        }
    }

 public String[] getOwners() {
	Log.println(2, "ProcessInstanceImpl.getOwners");
	
	try{
	    assertConnectedToProxy();
	    ProcessInstanceStruct pis = _piProxy.getAllDetails();
	    // Owners come from the full details struct and are converted by Util; any failure gives
	    // null.
	    return Util.convertToStringArray(pis.owners);
	}catch(Exception e) {
		swallowException(e, "getOwners");
	}
	return null;
 }


    private long subProcessWorkItem (
        long subPlanId,
        long niId,
        Enumeration dataMappings,
        int count )
    throws ModelException{
        Log.println(2, "ProcessInstanceImpl.subProcessWorkItem");
        try {
            assertConnectedToProxy();

            // put the datamap pairs in MapElement for server call
            MapElement[] me = new MapElement[count];
            DataItemMappingElement dime = null;
            int i = 0;
            while ( dataMappings.hasMoreElements() ) {
                dime = (DataItemMappingElement )dataMappings.nextElement();
                me[i] = new MapElement( dime.getParentDataItemName(),
                                        dime.isInput(),
                                        dime.getChildDataItemName(),
                                        dime.isOutput() );
                i++;
            }

            // Sends the sub-plan id, the node instance and the parent/child data-item pairs with
            // their input/output flags; the proxy's long result is returned as is.
            return _piProxy.subProcessWorkItem( subPlanId, niId, me );

        } catch ( Exception e ) {
            wrapAndThrow(e);
        }
        return (long)-1;
    }


    public long getTemplateId()throws ModelException {
        Log.println(2, "ProcessInstanceImpl.getTemplateId");
        // Uses the plan id cached by archived rows; otherwise it asks the plan, which costs a
        // PlanImpl construction and a definition lookup.
        if(_planId!=-1)
            return _planId;
        else
            try {
                return getPlan().getId();
            } catch (ModelException e){
                ModelInternalException sof = 
                new ModelInternalException(e);
                Log.println(0, "ProcessInstanceImpl.getTemplateId: "+sof);
                throw sof;
            }
    }


    public synchronized long getPlanId() {
        Log.println(2, "ProcessInstanceImpl.getPlanId");
        try {
            // Non-throwing form of getTemplateId: -1 on failure.
            return getTemplateId();
        } catch (ModelException e){
        	swallowException(e, "getPlanId");
        }
        return -1;
    }


    public String getInitialTitle() throws ModelException {
        Log.println(2, "ProcessInstanceImpl.getInitialTitle");
        // Plan title and description always come from the plan, with no instance-level cache.
        return getPlan().getTitle();
    }

    public synchronized String getPlanTitle() {
        Log.println(2, "ProcessInstanceImpl.getPlanTitle");
        try {
            return getInitialTitle();
        } catch (ModelException e){
        	swallowException(e, "getPlanTitle");
        }
        return null;
    }

    public String getInitialDescription() throws ModelException{
        Log.println(2, "ProcessInstanceImpl.getInitialDescription");
        return getPlan().getDesc();
    }

    public synchronized String getPlanDescription() {
        Log.println(2, "ProcessInstanceImpl.getPlanDescription");
        try {
            return getInitialDescription();
        } catch (ModelException e){
        	swallowException(e, "getPlanDescription");
        }
        return null;
    }

    public synchronized Plan getPlan()
    throws WFServerException, WFInternalException , ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.getPlan");
        try {
            assertConnectedToProxy();
            // Wraps the instance's process definition proxy in a new PlanImpl each time, sharing
            // this object's session.
            ProcessDefinitionProxy pdProxy = _piProxy.getProcessDefinition();
            return new PlanImpl (pdProxy,_wfSession);
        } catch (Exception e) {
            wrapAndThrow(e);
        }
        return null;
    }


    public void activateNodeInstance(NodeInstance ni)
    throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.activateNodeInstance");
        try {
            // Null is rejected before the lock check, with the detail text "not found".
            if (ni==null){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,"not found");
                Log.println(0, "ProcessInstanceImpl.activateNodeInstance: "+sof);
                throw sof;
            }
            assertStructuralEditMode();
            _piProxy.activateActivityInstance(ni.getNodeInstanceId());
        }
        catch(Exception e) {
            wrapAndThrow( e );
        }
    }


    public void resetNodeInstance(NodeInstance ni)
    throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.resetNodeInstance");
        try {
            if (ni==null){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,"not found");
                Log.println(0, "ProcessInstanceImpl.resetNodeInstance: "+sof);
                throw sof;
            }
            assertStructuralEditMode();
            // AND nodes are reset; every other type is deactivated instead.
            if ( ni.getType() == Node.TYPE_AND )
                _piProxy.resetActivityInstance(ni.getNodeInstanceId());
            else
                _piProxy.deactivateActivityInstance(ni.getNodeInstanceId());
        }
        catch(Exception e) {
            wrapAndThrow( e );
        }
    }

    public void deactivateArrowInstance(ArrowInstance ai)
    throws WFInternalException, WFServerException, ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.deactivateArrowInstance");
        try {
            assertStructuralEditMode();
            if (ai==null){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,"not found");
                Log.println(0, "ProcessInstanceImpl.deactivateArrowInstance: "+sof);
                throw sof;
            }
            long aiId = ai.getArrowInstanceId();

            // The arrow itself stays. Only the outstanding history events that this arrow produced
            // or consumed are deleted, one server call per matching event.
            HistoryStruct[] hs  = _piProxy.getOutStandingEvents();
            for ( int i=0; i< hs.length; i++){
                if (aiId == hs[i].producerId || aiId == hs[i].consumerId)  // event produced or consumed by this arrow instance
                    _piProxy.deleteOutStandingEvent(hs[i].historyId);
            }

        }
        catch(Exception e) {
            wrapAndThrow( e );
        }
    }


    synchronized ProcessInstance getSubProcessInstance ( long id )
    throws WFServerException, WFInternalException, ModelInternalException {
        // Loads the sub-process as an independent instance through the factory, sharing this
        // object's session.
        return WFObjectFactory.getProcessInstance( id, _wfSession );
    }

    //////////////////////////////////////////////////////////////////////////////////////

    long getSubProcessId (long niId) throws ModelException {
        try {
            assertConnectedToProxy();
            // Returns the proxy's id for the sub-process started by node instance niId; on failure
            // wrapAndThrow throws, so -1 is not returned.
            return _piProxy.getSubProcessId (niId);
        } catch ( Exception e ) {
            wrapAndThrow ( e );
        }
        return -1;
    }


    //////////////////////////////////////////////////////////////////////////////////////


    void acceptWorkItem ( long niId ) throws ModelException {
        // Accept, decline and reassign are package-level bridges that act on one node instance of
        // this process by its instance id.
        Log.println(2, "ProcessInstanceImpl.acceptWorkItem");
        try {
            assertConnectedToProxy();
            _piProxy.acceptWorkItem ( niId );
        } catch ( Exception e ) {
            ModelInternalException sof =
              new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.deactivateArrowInstance: "+sof);
            throw sof;
        }
    }


    void declineWorkItem ( long niId ) throws ModelException {
        Log.println(2, "ProcessInstanceImpl.declineWorkItem");
        try {
            assertConnectedToProxy();
            _piProxy.declineWorkItem ( niId );
        } catch ( Exception e ) {
            ModelInternalException sof =
              new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.deactivateArrowInstance: "+sof);
            throw sof;
        }
    }

    void reassignWorkItemTo (long niId, String[] newAssignees ) throws ModelException {

        Log.println(2, "ProcessInstanceImpl.reassignWorkItemTo");

        try {
            assertConnectedToProxy();
            // The new assignee array is passed through without checks here.
            _piProxy.reassign ( niId, newAssignees );
        } catch ( Exception e ) {
            ModelInternalException sof =
              new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.deactivateArrowInstance: "+sof);
            throw sof;
        }
    }

    public TimerStatus[] getStatusOfTimers () throws ModelException {
        Log.println(2, "ProcessInstanceImpl.getStatusOfTimers");
        try {
            assertConnectedToProxy();
            TimerStatusAtt[] tss = _piProxy.getProcessTimers();

            // A null timer array becomes an exception, so this method never returns null on
            // success.
            if ( tss==null )
                throw new ModelException (
                0L, "getProcessTimers returned a null"
            );

            TimerStatus[] tsd = new TimerStatus[tss.length];
            for (int i=0; i< tss.length;  i++) {
                tsd[i] = new TimerStatusImpl (tss[i]);
            }
            return tsd;

        } catch ( Exception e ) {
            wrapAndThrow(e);
        }
        return null;
    }

    //////////////////////////////////////////////////////////////////////
    // DataItems
    //////////////////////////////////////////////////////////////////////

    private NameValueStruct[] getDataItemsFromProxy() throws ModelInternalException  {
        Log.println(2, "ProcessInstanceImpl.getDataItemsFromProxy");
        try {
            assertConnectedToProxy();
            // Fetched on every call and never cached, so each data-item lookup below is a fresh
            // read of the whole data set.
            return _piProxy.getAllProcessDataSetElements();
        } catch (Exception e) {
            ModelInternalException sof =
            new ModelInternalException(ErrorMessage.GET_DATAITEMS_FAILED, e);
            Log.println(0, "ProcessInstanceImpl.getDataItemsFromProxy: "+sof);
            throw sof;
        }
    }
    
    public boolean hasDataItem(String dataItemName) {
        Log.println(2, "ProcessInstanceImpl.hasDataItem");
        // A null name and any read failure both answer false; removeDataItem therefore reports a
        // failed read as DATA_NOT_FOUND.
        if(dataItemName==null)
            return false;
        
        try {
            NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
            int length = dataItemNvs.length;
            DataItem[] data = new DataItemImpl[length];
            for (int i = 0; i < length; i++)
                if(dataItemName.equals(dataItemNvs[i].name))
                    return true;
            return false;
        } catch (Exception e) {
        	swallowException(e, "hasDataItem");
        }
        return false;
    }


    public DataItem[] getDataItems() {
        Log.println(2, "ProcessInstanceImpl.getDataItems");
        try {
            NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
            int length = dataItemNvs.length;
            DataItem[] data = new DataItemImpl[length];
            // Each wrapper carries only the name. The tracking, worklist and read-only flags are
            // decoded from the attribute and applied only when set, so absent flags keep the
            // wrapper's defaults. Failure gives null.
            for (int i = 0; i < length; i++) {
                data[i] = new DataItemImpl(this, dataItemNvs[i].name);
                boolean bisUdaTracking=DataAttributes.isUdaTrackable(dataItemNvs[i].attribute);
                if(bisUdaTracking) data[i].markUdaTracking(bisUdaTracking); 
                boolean bisWorklistUda=DataAttributes.isWorkListUDA(dataItemNvs[i].attribute);
                if(bisWorklistUda) data[i].markAsWorkListUDA(bisWorklistUda);
                boolean bisReadonlyUda=DataAttributes.isReadOnly(dataItemNvs[i].attribute);
                if(bisReadonlyUda) data[i].markAsReadOnly(bisReadonlyUda);
            }
            return data;
        } catch (Exception e) {
            swallowException(e, "getDataItems");
        }
        return null;
    }


    public DataItem getDataItem(String dataItemName) {
        Log.println(2, "ProcessInstanceImpl.getDataItem");
        if(dataItemName==null)
            return null;
        
        try {
            NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
            int length = dataItemNvs.length;
            for (int i = 0; i < length; i++) {
                // First exact match wins; the flags are decoded the same way as in getDataItems.
                if(dataItemName.equals(dataItemNvs[i].name)) {
                    DataItem data = new DataItemImpl(this, dataItemNvs[i].name);
                    boolean bisUdaTracking=DataAttributes.isUdaTrackable(dataItemNvs[i].attribute);
                    if(bisUdaTracking) data.markUdaTracking(bisUdaTracking);
                    boolean bisWorklistUda=DataAttributes.isWorkListUDA(dataItemNvs[i].attribute);
                    if(bisWorklistUda) data.markAsWorkListUDA(bisWorklistUda);
                    boolean bisReadonlyUda=DataAttributes.isReadOnly(dataItemNvs[i].attribute);
                    if(bisReadonlyUda) data.markAsReadOnly(bisReadonlyUda);
                    
                    return data;
                }
            }
            return null;
        } catch (Exception e) {
            swallowException(e, "getDataItem");
        }
        return null;
    }


    public String getDataItemType(String dataItemName) throws ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.getDataItemType");
        try {
            NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
            int length = dataItemNvs.length;
            for (int i = 0; i < length; i ++) {
                // The server type code is converted to the model's type string. An unknown name
                // gives null, and a null name fails inside the try and is reported as
                // ModelInternalException.
                if ( dataItemName.equals(dataItemNvs[i].name) ) {
                    int type = dataItemNvs[i].ve.type;
                    return DataItemRefImpl.convTypeServerToModel( type );
                }
            }
        } catch (Exception e) {
            ModelInternalException sof =
            new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.getDataItemType: "+sof);
            throw sof;
        }
        return null;
    }

    public String getDataItemValue(String dataItemName) throws ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.getDataItemValue");
        try {
            NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
            int length = dataItemNvs.length;
            for (int i = 0; i < length; i ++) {
                // Returns the raw server value string, so date values come back in the server's
                // format, not as they were entered.
                if ( dataItemName.equals(dataItemNvs[i].name) ) 
                    return dataItemNvs[i].ve.value;
            }
            return null;
        }
        catch(Exception e) {
            ModelInternalException sof =
            new ModelInternalException(e);
            Log.println(0, "ProcessInstanceImpl.getDataItemValue: "+sof);
            throw sof;
        }
    }

// properties of name/value pairs 
public void setDataItemValues(Properties nvlist)
          throws WFServerException,
                 WFInternalException,
                 ModelInternalException {
    // All names are length-checked (at most 64 characters) before the lock check and before any
    // server call, so one long name rejects the whole batch.
    Log.println(2, "ProcessInstanceImpl.setDataItemValues");
    try {
        if (nvlist==null){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,"none found");
            Log.println(0, "ProcessInstanceImpl.setDataItemValues: "+sof);
            throw sof;
        }
       Enumeration enumeration = nvlist.propertyNames();
       while(enumeration.hasMoreElements()){
           String dataItemName = (String)enumeration.nextElement();
           if(dataItemName.length()>64) {
                       ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                       sof.setParam(0,"Data item name");
                       sof.setParam(1,dataItemName);
                       sof.setParam(2,Integer.toString(64));
                       Log.println(0,"ProcessInstanceImpl.setDataItemValues: "+sof);
                       throw sof;
           }
       }
        
        
        // Either edit lock is enough here, unlike adding or removing items, which needs structural
        // edit.
        assertEditMode();
        //get all the dataitems
        NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
        int dataItemNvsLength = dataItemNvs.length;
        //find a match on dataItemName within dataItems
        String dataItemName = null;
        Enumeration sElements = nvlist.propertyNames();
        while(sElements.hasMoreElements()){
            dataItemName =  (String)sElements.nextElement();
            // Names not present in the process are silently skipped. For example, items a=1, b=2
            // with input {b:3, z:9} send a=1, b=3, and z is dropped.
            for(int i=0; i < dataItemNvsLength; i++){
                if(dataItemName.equals(dataItemNvs[i].name)){
                    String value = nvlist.getProperty(dataItemName);
                    
                    // server wants dates in a particular format
                    if(dataItemNvs[i].ve.type==9) {
                        value=Utils.getTimeForDateType(value);
                    }
                    // The value is written into the freshly fetched array, so items not named in
                    // nvlist go back with their current values.
                    dataItemNvs[i].ve.value = value;
                    break;
                }
            }
        }
        // Only values change here, so the definition is not touched.
        _piProxy.setProcessDataSetElements( dataItemNvs ); // send entire amended list
    } catch (Exception e) {
        ModelInternalException sof =
            new ModelInternalException(ErrorMessage.SET_DATA_ITEMS_FAILED,e);
        Log.println(0, "ProcessInstanceImpl.setDataItemValues: "+sof);
        throw sof;
    }
} //setDataItemValues
        
    public DataItem addDataItem(String dataItemName, 
                                String dataItemType, 
                                String dataItemValue)
          throws WFServerException,
                 WFInternalException,
                 ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.addDataItem");
        
        try {
            // An empty name is rejected, but the value may be null and is stored as given.
            if(dataItemName==null || dataItemType==null || dataItemName.length()==0) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
                Log.println(0, "ProcessInstanceImpl.addDataItem: "+sof);
                throw sof;
            }
            if(dataItemName.length()>64) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                sof.setParam(0,"Data item name");
                sof.setParam(1,dataItemName);
                sof.setParam(2,Integer.toString(64));
                Log.println(0,"ProcessInstanceImpl.addDataItem: "+sof);
                throw sof;
            }
            
            
            // Adding an item changes the data set definition, so it needs the structural edit lock
            // rather than either lock.
            assertStructuralEditMode();
            
            //check if name is duplicated
            DataItem data = null;
            NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
            int length = dataItemNvs.length;
            // Copies the current items into an array one slot longer and stops at the first name
            // clash with DUPLICATE_DATA_ITEM; the new item goes in the last slot.
            NameValueStruct[] newDataItemNvs = new NameValueStruct[length+1];
            for (int i = 0; i < length; i++) {
                if(dataItemName.equals(dataItemNvs[i].name)) {
                    ModelInternalException sof =
                        new ModelInternalException(ErrorMessage.DUPLICATE_DATA_ITEM, dataItemName);
                    Log.println(0, "ProcessInstanceImpl.addDataItem: "+sof);
                    throw sof;
                }else{
                    newDataItemNvs[i] = dataItemNvs[i];
                }
            }
            
            int type = DataItemRefImpl.convTypeModelToServer(dataItemType);
            // server wants dates in a particular format
            if(type==9) {
                dataItemValue=Utils.getTimeForDateType(dataItemValue);
            }
            data = new DataItemImpl(this, dataItemName);
            // Its value passes through convertNvsToDSDS and becomes the default value in the
            // definition sent below.
            newDataItemNvs[length] = new NameValueStruct (dataItemName,dataItemValue,type);



            // The full current list plus the new item is turned into a definition and sent with
            // modifyDataSetDefinition, replacing the instance's data set definition as a whole.
            DataSetDefinitionStruct dsds = convertNvsToDSDS (newDataItemNvs);
            //this function updates the data set definition attribute flags
            updateDataSetDefintion(dsds, null);
            _piProxy.modifyDataSetDefinition(dsds);
            return data;
            
        } catch (Exception e) {
            ModelInternalException sof =
                new ModelInternalException(ErrorMessage.ADD_DATA_ITEM_FAILED, e);
            Log.println(0, "ProcessInstanceImpl.addDataItem: "+sof);
            throw sof;
        }
    }
    
    private DataSetDefinitionStruct convertNvsToDSDS (NameValueStruct[] dataItemNvs) throws ModelException {
        Log.println(2, "ProcessInstanceImpl.convertNvsToDSDS");
        
        DataSetDefinitionStruct dsds = new DataSetDefinitionStruct();
        // The definition is tied to the plan's id via getTemplateId, and each element's current
        // value becomes its default.
        dsds.definitionId = getTemplateId();
        
        int length = dataItemNvs.length;
        DataSetDefinitionElementStruct[] dsdes;
        dsdes = new DataSetDefinitionElementStruct[length];
        for (int i = 0; i< length; i++) {
            dsdes[i] = new DataSetDefinitionElementStruct(
                    dataItemNvs[i].name,
                    dataItemNvs[i].ve.type,
                    dataItemNvs[i].ve.value); //for default value
        }
        dsds.elements = dsdes;
        return dsds;
    }
    
    public void removeDataItem( String dataItemName )
    throws WFServerException , WFInternalException, ModelInternalException  {
        Log.println(2, "ProcessInstanceImpl.removeDataItem");
        if(dataItemName==null)
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        
        try {
            
            assertStructuralEditMode();
            
            // The existence check reads the data set once; the read below fetches it again to
            // build the reduced list.
            if( !hasDataItem( dataItemName ) ) {
                ModelInternalException sof = 
                new ModelInternalException(ErrorMessage.DATA_NOT_FOUND, dataItemName);
                Log.println(0, "ProcessInstanceImpl.removeDataItem: "+sof);
                throw sof;
            }
            
            NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
            int length = dataItemNvs.length;
            // Sized for exactly one removal; every other item is copied in order into the new
            // array.
            NameValueStruct[] newDataItemNvs = new NameValueStruct[length-1];
            
            int j = 0;
            for (int i = 0; i < length; i++) {
                if(!dataItemName.equals(dataItemNvs[i].name)) {
                        newDataItemNvs[j++] = dataItemNvs[i];
                }
            }
            
            // As in addDataItem, the reduced list is sent as a whole new definition, with flags
            // taken from the plan by name.
            DataSetDefinitionStruct dsds = convertNvsToDSDS (newDataItemNvs);
            //this function updates the data set definition attribute flags
            updateDataSetDefintion(dsds, null);
            _piProxy.modifyDataSetDefinition(dsds);
            
        } catch (Exception e) {
             ModelInternalException sof =
                new ModelInternalException(ErrorMessage.REMOVE_DATA_ITEM_FAILED, e);
             Log.println(0, "ProcessInstanceImpl.removeDataItem: "+sof);
             throw sof;
        }

    }
    
public void setDataItems( DataItem[] dataItems )
          throws WFServerException,
                 WFInternalException,
                 ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.setDataItems");
     try {

        // The lock is checked before the null check, so outside structural edit a null array
        // reports the edit-mode error.
        assertStructuralEditMode(); 

        if (dataItems==null){
            ModelInternalException sof = 
            new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,"none found");
            Log.println(0, "ProcessInstanceImpl.setDataItems: "+sof);
            throw sof;
        }
        for (int i = 0 ; i < dataItems.length; i++){
            if (dataItems[i] == null)
                throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            // Every name is size-checked by DataItemRefImpl before any definition is built.
            DataItemRefImpl.checkForMaxSize(dataItems[i].getName());
        }
        // get a list of dataItems and put them in an nvs array, then make a dsds
        int length = dataItems.length;
        
        NameValueStruct[] newDataItemNvs = new NameValueStruct[length];
        for (int i = 0; i < length; i++) {
            int type = DataItemRefImpl.convTypeModelToServer(dataItems[i].getType());
            // server wants dates in a particular format
            if(type==9) {
                // Date-type values are reformatted on the caller's own DataItem objects, so
                // callers see the server format afterwards.
                dataItems[i].setValue(Utils.getTimeForDateType(dataItems[i].getValue()));
            }
            newDataItemNvs[i] = new NameValueStruct (dataItems[i].getName(),dataItems[i].getValue(),type);
        }
        DataSetDefinitionStruct dsds = convertNvsToDSDS (newDataItemNvs);
            //this function updates the data set definition attribute flags
            updateDataSetDefintion(dsds, dataItems);
        _piProxy.modifyDataSetDefinition(dsds);
        // need to set container on all the model dataitems created by the user
        for(int i=0; i < length; i++)
            ((DataItemImpl)dataItems[i]).setContainer(this);
     } catch (Exception e) {
             ModelInternalException sof =
                new ModelInternalException(ErrorMessage.SET_DATA_ITEMS_FAILED, e);
             Log.println(0, "ProcessInstanceImpl.setDataItems: "+sof);
             throw sof;
     }
}

    //
    // TIMERS
    //
    public TimerDef addTimer( TimerDef td ) throws ModelException, WFServerException {
        // The type is checked (0 to 4 accepted) before the structural-edit check, so an
        // unsupported type such as 5 fails even outside edit mode.
        Log.println(2, "ProcessInstanceImpl.addTimer");
        try {
            if (td == null){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,"none found");
                Log.println(0, "ProcessInstanceImpl.addTimer: "+sof);
                throw sof;
            }

            int timeType = td.getType();
            if (timeType!=2 &&
                timeType!=0 &&
                timeType!=1 &&
                timeType!=3 &&
              timeType!=4){
                  ModelException sof = new ModelException (18602L,"Type = "+td.getType());
                  Log.println(0, "ProcessInstanceImpl.addTimer: "+sof);
                  throw sof;
            }

            assertStructuralEditMode();

            // The cast means only TimerDefImpl objects can be added; other implementations fail
            // and are wrapped.
            ProcessTimerDefinitionStruct ptds = ((TimerDefImpl)td).toProcessTimerIdl();
            // get ProcessDefId
            ptds.processDefinitionId = getStruct().processDefinitionId;
            long timerDefId = _piProxy.addProcessTimer(ptds);
            // update TimerDefImpl with ID
            ((TimerDefImpl)td).setId( timerDefId );
            ((TimerDefImpl)td).setPlan((PlanImpl)getPlan());
            return td;
            
        } catch ( Exception e ) {
            wrapAndThrow ( e );
        }
        return null;
    }



    public void removeTimer( TimerDef td ) throws ModelException {
        Log.println(2, "ProcessInstanceImpl.removeTimer");
        try {
            if ( td == null ){
                ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_PARAMETER,"none found");
                Log.println(0, "ProcessInstanceImpl.removeTimer: "+sof);
                throw sof;
            }

            int timeType = td.getType();
            if (timeType!=2 &&
                timeType!=0 &&
                timeType!=1 &&
                timeType!=3 &&
              timeType!=4){
                  ModelException sof = new ModelException (18602L,"Type = "+td.getType());
                  Log.println(0, "ProcessInstanceImpl.removeTimer: "+sof);
                  throw sof;
            }

        // Uses the same type check as addTimer; an id of -1 is then rejected before the lock
        // check.
        long timerDefId = td.getId();
        
        if ( timerDefId==-1 ){
            ModelException sof =  new ModelException(19508L,Long.toString(timerDefId));
            Log.println(0, "ProcessInstanceImpl.removeTimer: "+sof);
            throw sof;
        }

        assertStructuralEditMode();
            _piProxy.deleteProcessTimer(timerDefId);
        } catch ( Exception e ) {
            wrapAndThrow ( e );
        }
    }

    public TimerDef[] getTimers() throws ModelException {
        Log.println(2, "ProcessInstanceImpl.getTimers");
        TimerDef[] tdArray = null;
        int count = 0;
        try {
            assertConnectedToProxy();

            // Timers are read from the process definition, not from the instance. All returned
            // TimerDefImpl objects share one PlanImpl.
            ProcessDefinitionProxy pdProxy =_piProxy.getProcessDefinition();
            ProcessDefinitionStruct pds = pdProxy.getAllDetails(null);
            
            count = pds.timerDefinitions.length;
            tdArray = new TimerDef[count];
            PlanImpl myPlan = (PlanImpl)getPlan();
            ProcessTimerDefinitionStruct ptds;
            for(int i=0; i < count; i++) {
                ptds = pds.timerDefinitions[i];
                tdArray[i] = new TimerDefImpl(myPlan, ptds );
            }
            
        } catch ( Exception e ) {
            wrapAndThrow ( e );
        }
        return tdArray;
    }


    public TimerDef getTimer(long tdId)throws ModelException {
        Log.println(2, "ProcessInstanceImpl.getTimer");
        TimerDef[] tdArray = null;
        try {
            // A linear scan over a fresh getTimers result; no match gives null, not an exception.
            tdArray = getTimers();
            int count = tdArray.length;
            for (int i=0; i< count; i++)
                if ( tdId == tdArray[i].getId() )
                    return tdArray[i];
            // not matching
            return null;
        }
        catch ( Exception e ) {
            wrapAndThrow ( e );
        }
        return null;
    }

        public void removeTimer( long timerInstanceId ) throws ModelException {
        Log.println(2, "ProcessInstanceImpl.removeTimer");
        try {

        // Deletes a timer instance by its own id; removeTimer(TimerDef) deletes a definition
        // instead.
        assertStructuralEditMode();
            _piProxy.deleteProcessTimerInstance ( timerInstanceId );
        } catch ( Exception e ) {
            wrapAndThrow ( e );
        }
    }


    public synchronized void setPriority ( int p ) {
        Log.println(2, "ProcessInstanceImpl.setPriority");
        try {
        // Either edit lock allows the change. Without one, or on any server error, the call is
        // logged and silently does nothing.
        assertEditMode();
        
        // map the input onto the high, normal or low priority value
        if (p >= 16)
        	p = 16;
        else if (p >= 8)
        	p = 8;
        else
        	p = 0;
            
        // Clearing the cached priority makes the next getPriority read the struct, so the new
        // value is seen once the server applies it.
        _priority = -1;
        ProcessInstanceStruct pis = getStruct().cloneStruct();
        pis.priority = p;
        _piProxy.modifyProcessInstanceValues( pis );
        }catch(Exception e) {
        	swallowException(e, "setPriority");
        }

    }


    public synchronized void setOwners ( String[] s ) throws ModelInternalException {
        Log.println(2, "ProcessInstanceImpl.setOwners");
        if (s==null){
            ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "ProcessInstanceImpl.setOwners: "+sof);
            throw sof;
        }

        // Each owner must be non-null, non-empty, at most 64 characters and free of commas; one
        // bad entry rejects the call with INVALID_INPUT_PARAMETER before any server access.
        for (int i = 0; i < s.length; i++)
            if (s[i]==null ||
                s[i].length()>64 ||
                s[i].indexOf(',') != -1
                || s[i].length()==0){
                ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_PARAMETER);
                Log.println(0, "ProcessInstanceImpl.setOwners: "+sof);
                throw sof;
            }


        try {
        assertEditMode();
        ProcessInstanceStruct pis = getStruct().cloneStruct();
        // remove duplicate owners
        pis.owners = StringOps.makeUnique(s);
        // Owners go through their own proxy call, unlike name, title and priority, which use
        // modifyProcessInstanceValues. Server-side failures are swallowed.
        _piProxy.modifyProcessInstanceOwners(pis);
        }catch(Exception e){
        	swallowException(e, "setOwners");
        }
    }

    public synchronized IflowEnumeration getHistory( int[] processHistoryFields )
    throws WFServerException, WFInternalException, ModelInternalException  {
        Log.println(2,"ProcessInstanceImpl.getHistory");
        try {
            if(processHistoryFields==null)
                throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            
        assertConnectedToProxy();

        // The requested field codes are adjusted by HistoryEventDataStruct before being set on the
        // spec. The returned Iterator pairs that spec with the proxy's history iterator.
        ListSpec processHistorySpec = new ListSpec();
        processHistorySpec.setFields(HistoryEventDataStruct.getAdjustedFields(processHistoryFields));
        
        ElementIteratorProxy ei = null;

        ei =  _piProxy.getHistory();

        return new Iterator(ei,processHistorySpec);
        } catch ( Exception e ) {
            wrapAndThrow ( e );
        }
        return null;
    }


    private boolean contains (int[] processHistoryFields, int field){
        Log.println(2, "ProcessInstanceImpl.contains");
        // Linear membership test over the field array; a null array throws.
        for (int i=0; i < processHistoryFields.length; i++) {
            if (processHistoryFields[i]==field)
                return true;
        }
        return false;
    }


    public void receivedNtfx(NtfxEvent event) {
      Log.println(2, "ProcessInstanceImpl.receivedNtfx");
      try {
          // Object type 2 is this instance and 3 one of its node instances; all other object types
          // are ignored. Any exception is logged and swallowed so a notification never fails.
          switch(event.getObjectType()) {
                //--------------------------------------------------
                // process instance
                case 2:
                //--------------------------------------------------
                 if (event.getType()==2) { // no op - created
                 }
                 // Event types 3 and 4 are rebroadcast as locked and unlocked events for this
                 // instance.
                 if (event.getType()==3) {
                     fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_LOCKED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
                 }
                 if (event.getType()==4) {
                     fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_UNLOCKED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
                 }
                 if (event.getType()==5) {
                   
                     // Only states 3, 7 and 8 of event type 5 lead to a state-changed event. The
                     // proxy cache is invalidated first, and only when the reported state differs
                     // from what getState currently returns.
                     if (event.getObjectState() == 3 ||
                         event.getObjectState() == 7 ||
                         event.getObjectState() == 8) {
                         // updates internal proxy cache first
                         if(getState() != event.getObjectState())
                             _piProxy.invalidateCacheForNtfxEvent();
                         fireEvent(ProcessInstanceEvent.PROCESS_INSTANCE_STATE_CHANGED,this,ProcessInstanceEvent.PROCESS_INSTANCE);
                     }
                  }

                  break;

                //--------------------------------------------------
                // node instance
                case 3:
                //--------------------------------------------------

                 if (event.getType()==5) {
                    // The node instance is looked up before invalidation to compare states, then
                    // again afterwards, so the event carries a wrapper built from refreshed
                    // details.
                    long id = event.getObjectId();
                    NodeInstance currentNi = getNodeInstance(id);
                    if(currentNi.getState() != event.getObjectState()) {
                        // updates internal proxy cache
                        _piProxy.invalidateCacheForNtfxEvent();
                    }

                    fireEvent(ProcessInstanceEvent.NODE_INSTANCE_STATE_CHANGED,
                          getNodeInstance(id),
                          ProcessInstanceEvent.NODE_INSTANCE);
                 }
                 break;

        //--------------------------------------------------
          default:
        //--------------------------------------------------
                 break;  // ignore other ntfx

      }  //end switch
    } catch(Exception e) {
    	swallowException(e, "receivedNtfx");
    }

    }


    ////////////////////////////////////
    // Broadcast utility
    ////////////////////////////////////


    private synchronized void fireEvent(int ntfxType, Object obj, int eventScope) {
        // Every model event goes out through the proxy, connecting first if needed; failures are
        // logged and never reach the caller that triggered the event.
        Log.println(2,"ProcessInstanceImpl.fireEvent");
        try{
                assertConnectedToProxy();
                ProcessInstanceEvent event = new ProcessInstanceEvent(ntfxType, obj,eventScope);
            // Synchronized on this object, so events fired from different threads through the same
            // instance go out one at a time.
            _piProxy.fireEvent(event);
        }
        catch(Exception e) {
             swallowException(e, "fireEvent");
         }
    }

    public int getSequenceId()throws ModelException{
       Log.println(2,"ProcessInstanceImpl.getSequenceId");
       try {
           assertConnectedToProxy();
           // The sequence id is read from the proxy on each call and never cached.
           return _piProxy.getSequenceId();
       }
       catch(Exception e) {
         ModelInternalException sof = new ModelInternalException(e);
         Log.println(0, "ProcessInstanceImpl.getSequenceId: "+sof);
         throw sof;
       }
    }


    void nodeInstanceChanged(NodeInstance nodeInstance) {
       Log.println(2,"ProcessInstanceImpl.nodeInstanceChanged");
       // These three package hooks let node instances rebroadcast their own changes as
       // NODE_INSTANCE events of this process.
       fireEvent(ProcessInstanceEvent.NODE_INSTANCE_CHANGED , nodeInstance, ProcessInstanceEvent.NODE_INSTANCE);
    }


    void nodeInstanceStateChanged(NodeInstance nodeInstance) {
       Log.println(2,"ProcessInstanceImpl.nodeInstanceStateChanged");
    fireEvent(ProcessInstanceEvent.NODE_INSTANCE_STATE_CHANGED , nodeInstance, ProcessInstanceEvent.NODE_INSTANCE);
    }

    void nodeInstanceMoved(NodeInstance nodeInstance){
       Log.println(2,"ProcessInstanceImpl: nodeInstanceMoved(NodeInstance)");
        fireEvent (ProcessInstanceEvent.NODE_INSTANCE_MOVED,nodeInstance, ProcessInstanceEvent.NODE_INSTANCE);
    }

    protected void finalize() throws Throwable
    {
         super.finalize();
         // Runs only when the collector finalizes the object; super.finalize completes before the
         // session is notified.
         _wfSession.addToClosedProcInstsList(_piId);  // tell the session this instance is no longer in use
    }
    
// TRIGGERs
    TriggerDef constructTrigger (long trgDefId,int trgType) throws ModelException {
        TriggerDef trigger = null;
        // Only trigger type 0 is supported, as a start-process trigger on this instance's plan.
        // Other types fail with error 21030, parameter 1 set to "Plans".
        switch (trgType) {
            
             case 0:
                 {
                    trigger = new StartProcessTriggerDefImpl(getPlan(),trgDefId);
                    break;
                 }
             
            default: {
                ModelException me =
                    new ModelException(21030L,Integer.toString(trgType));
                me.setParam(1,"Plans");
                throw me;
            }
        }
        return trigger;
    }
    
    
    
    public synchronized TriggerDef addTrigger 
                            (String name, int triggerType) throws ModelException {
        Log.println(0,"ProcessInstanceImpl: addTrigger("+name+", "+triggerType+")");
        try {
            // The trigger is added to the process definition, not to the instance. Validation runs
            // after connecting, and every failure, validation included, is rethrown as
            // ModelInternalException.
            assertConnectedToProxy();
            
            if(name==null || name.length()==0){
                ModelException mie = 
                    new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER);
                Log.println(0,"ProcessInstanceImpl.addTrigger: "+mie);
                throw mie;
            }
            
            if(name.length()>64){
                ModelException mie =
                    new ModelException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                mie.setParam(0,"Trigger name");
                mie.setParam(1,name);
                mie.setParam(2,Integer.toString(64));                               
                Log.println(0,"ProcessInstanceImpl.addTrigger: "+mie);
                throw mie;
            }
             
            TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
            tds.label = name;
            tds.typeId = triggerType;
        
        
            ProcessDefinitionProxy pdProxy = _piProxy.getProcessDefinition();
            long trgDefId = pdProxy.addTriggerDefinition(tds,null);
            
            return constructTrigger(trgDefId,triggerType);
        
        } catch (Exception e) {
            throw new ModelInternalException (e);
        }
    }    
    
      
    public TriggerDef getTrigger (long triggerId)
                            throws ModelException {
        Log.println(2,"ProcessInstanceImpl: getTrigger("+triggerId+")");
        // The connection check sits outside the try, so its failure propagates unchanged. A failed
        // definition read becomes TRIGGER_NOT_FOUND with the id as parameter 0.
        assertConnectedToProxy();
        ProcessDefinitionProxy pdProxy=null;
        ProcessDefinitionStruct pds =null;
        try {
            pdProxy=_piProxy.getProcessDefinition();
            pds = pdProxy.getAllDetails(null);
        } catch(Exception re) {
            ModelException me=
                         new ModelException(ErrorMessage.TRIGGER_NOT_FOUND,re);
            me.setParam(0,triggerId);
            throw me;
        }
            
        // An unknown id ends the loop and fails with error 21031 and the id.
        for(int i=0;i<pds.triggerDefinitions.length;i++){
            if(pds.triggerDefinitions[i].id==triggerId) {
                int trgType = pds.triggerDefinitions[i].typeId;
            return constructTrigger (triggerId,trgType);
           }
        }
        throw new ModelException(21031L,Long.toString(triggerId));
        
    }
    
    
    public TriggerDef[] getTriggers () throws ModelException {
         Log.println(2,"PlanImpl: getTriggers()");
         TriggerDef[] triggers =null;
         assertConnectedToProxy();
         ProcessDefinitionProxy pdProxy=null;
         ProcessDefinitionStruct pds =null;
         try {
             pdProxy=_piProxy.getProcessDefinition();
             pds = pdProxy.getAllDetails(null);
         } catch(Exception re) {
             ModelException me= 
                         new ModelException(ErrorMessage.TRIGGER_NOT_FOUND,re);
             throw me;
         }

             // Every trigger is built through constructTrigger, so a single trigger of an
             // unsupported type makes the whole call fail.
             int size = pds.triggerDefinitions.length;
             triggers = new TriggerDefImpl[size];
             for(int i=0;i<size;i++){
                 long triggerId = pds.triggerDefinitions[i].id;
                 int trgType = pds.triggerDefinitions[i].typeId;
                 triggers[i] = constructTrigger (triggerId,trgType);
             }
             return triggers;
     }
     
     /**
     * Gets a list of triggers for given type from this plan.
     * @return A list of TriggerDef object
     * @throws ModelException if the trigger definitions cannot be read
     */
     public TriggerDef[] getTriggers (int type) throws ModelException {
         // Filters by type before constructing, so asking for type 0 succeeds even when triggers
         // of unsupported types exist.
         Log.println(2,"PlanImpl: getTriggers()");
         TriggerDef[] triggers =null;
         assertConnectedToProxy();
         ProcessDefinitionProxy pdProxy=null;
         ProcessDefinitionStruct pds =null;
         try {
             pdProxy=_piProxy.getProcessDefinition();
             pds = pdProxy.getAllDetails(null);
         } catch(Exception re) {
             ModelException me= 
                         new ModelException(ErrorMessage.TRIGGER_NOT_FOUND,re);
             throw me;
         }

             int size = pds.triggerDefinitions.length;
             Vector v = new Vector ();
             for(int i=0;i<size;i++){
                 int trgType = pds.triggerDefinitions[i].typeId;
                 if (trgType == type) {
                     long triggerId = pds.triggerDefinitions[i].id;
                     v.addElement (constructTrigger(triggerId,trgType));
                 }
             }
             triggers = new TriggerDefImpl[v.size()];
             v.copyInto(triggers);
             return triggers;
     }
     
    public void removeTrigger(long triggerId) throws ModelException {
        Log.println(2,new StringBuffer().append("PlanImpl: removeTrigger(").append(triggerId).append(")").toString());
        TriggerDef trigger = null;
        try {
            assertConnectedToProxy();
            // The lookup fails first for an unknown id, so deleteTriggerDefinition is only reached
            // for an existing trigger.
            trigger = getTrigger(triggerId);
        
            ProcessDefinitionProxy pdProxy=_piProxy.getProcessDefinition();
        
            pdProxy.deleteTriggerDefinition(triggerId,null);  
            
        } catch (Exception e) {
             throw new ModelException(e);
        }
    }
    
    public void removeTriggers() throws ModelException {
            try {
                assertConnectedToProxy();
                ProcessDefinitionProxy pdProxy=_piProxy.getProcessDefinition();
                // Deletes every trigger definition of the plan in one proxy call; failures become
                // ModelException.
                pdProxy.deleteAllTriggerDefinitions();
            } catch (Exception e) {                
                  throw new ModelException(e);
            }
    }

    public String getProcessURI() throws ModelException {
        String processURI = null;
        try{
            // The base URL option is joined directly to "ProcInst.jsp?pid=" and the id with no
            // separator added. For example, base option "B" and id 42 give "BProcInst.jsp?pid=42".
            processURI = new StringBuffer().append(_wfSession.getServerOption("TWFServerEMailBaseURL"))
                                           .append("ProcInst.jsp?pid=")
                                           .append(_piId).toString();
        } catch(Exception e) {
            throw new ModelException(e);
        }
        return processURI;
    }
    
        /**
         * Helper function that updates the DataSetDefinition Struct elements with
         * the attribute flags of the matching data item references.
         */         
    private void updateDataSetDefintion( DataSetDefinitionStruct _dsds, DataItemRef[] diRefList) throws ModelException {
        // The outer catch swallows everything, including a getPlan failure, so this method never
        // throws despite its declaration.
        try {
            if(_dsds!=null && _dsds.elements!=null) {
                for(int i=0;i< _dsds.elements.length;i++) {
                    DataSetDefinitionElementStruct _dses =_dsds.elements[i];
                    DataItemRef diRef = null;
                    if(diRefList!=null) {
                        for(int j=0;j<diRefList.length; j++) {
                            // Elements are matched to references by exact name, first hit wins.
                            // With no match, diRef stays null, each guarded copy below throws and
                            // is skipped, and the element keeps its defaults.
                            if(_dses.name.equals(diRefList[j].getName())) {
                                diRef = diRefList[j];
                                break;
                            }
                        }
                    } else {
                        diRef = getPlan().getDataItemRef(_dses.name);
                    }
                    // Each attribute is copied in its own try, so one failing getter does not stop
                    // the others from being copied.
                    try { _dses.isDimension = diRef.getDimension();
                        } catch(Exception e) {}
                    try { _dses.isMeasure = diRef.getMeasure();
                        } catch(Exception e) {}
                    try { _dses.isReadOnly = diRef.isReadOnly();
                        } catch(Exception e) {}                    
                    try { _dses.isWorkItemUDA = diRef.isWorkListUDA();
                        } catch(Exception e) {}
                    try { _dses.isUdaTracking = diRef.isUdaTracking();
                        } catch(Exception e) {}                    
                    try { _dses.cubeNames = diRef.getCubeNames();
                        } catch(Exception e) {}                    
                    try { _dses.aggregates = diRef.getAggregates();
                        } catch(Exception e) {}
                    // Computed from the element after the flags above are set, so moving this line
                    // earlier would base the attribute on stale flags.
                    try { _dses.attribute = DataItemRefImpl.getAttribute(_dses);
                        } catch(Exception e) {}
                    // Extended attributes travel as a string: the DOM document is serialised by
                    // DOMUtils before being stored on the element.
                    try { Document attrs = diRef.getExtendedAttributes();
                          _dses.extendedAttributes = DOMUtils.convertDomToString( attrs );
                        } catch(Exception e) {}                    
                }
            }
        }catch(Exception e) {}
    }
}
