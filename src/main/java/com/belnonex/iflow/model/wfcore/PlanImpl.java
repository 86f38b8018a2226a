/*
 * Wraps one workflow process definition, with its nodes, arrows, data items, timers, triggers,
 * scripts and Java action sets, around a ProcessDefinitionProxy and the ProcessDefinitionStruct
 * that proxy returns. Reads go through getMyStruct, which first calls assertConnectedToProxy.
 * Plans built from list data carry cached fields and no proxy, so the first struct access fetches
 * the proxy, clears those caches and fires a plan event. Simple setters assign fields of the
 * struct after an edit-mode test; adding or removing nodes, arrows, data items, timers and
 * triggers is delegated to the proxy, and node and arrow changes are followed by a PlanEvent sent
 * through fireEvent. Editing runs startEdit, then the changes, then commitEdit or cancelEdit;
 * commitEdit, saveAs and createProcessDef refuse plans whose computed size exceeds 524288 bytes,
 * and XPDL or BPEL import replaces the struct's content through updateMyPds.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.URLEncoder;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.PlanSizeCalculator;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.BranchSpec;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.utilities.XPDLConverter;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PlanImpl implements Plan 
{
    /**
     * Session that supplies the context string, user agent, user name and server options, cast to
     * WFSessionImpl wherever those are needed. It stays null for the no-argument and archived
     * constructors until setWFSession supplies one, and validateProcessDef and createProcessDef
     * refuse to run without it.
     */
    private WFSession _wfSession = null;
    /**
     * Id of the process definition, or -1 while unknown; createProcessInstance refuses to start an
     * instance while it is -1, and commitEdit re-reads it from the struct after committing.
     */
    private long _planId = -1;
    /**
     * Proxy that holds the definition struct and carries out the server-side changes; null for
     * plans built from list data until assertConnectedToProxy fetches it.
     */
    private ProcessDefinitionProxy _pdProxy = null;
    /**
     * Context string taken from the session and handed to proxy calls such as edit, cancel, commit
     * and the data set and timer updates.
     */
    private String _context = null;

    /**
     * Cached values filled by populate or the field constructor; each getter returns its cached
     * value when set and otherwise reads the struct, and initListNtfxObjectFields clears them all
     * once a proxy is attached.
     */
    private String _owner = null ;
    private String _name = null ;  
    private String _description = null ;  
    private String _title = null ;  
    private String _procOwnerRoleScript = null ;   
    private String _initScript = null ;   
    private String _commitScript = null ; 
    private String _procOwnerRole = null ;
    private String _planIdentifier = null ;
    /**
     * Set to true by populate when the list filter is 15, and reset by initListNtfxObjectFields.
     */
    private boolean isArchived = false ;

    /**
     * For these int caches -1 means not cached, so the matching getters fall through to the
     * struct.
     */
    private int _majorVersion = -1 ; 
    private int _minorVersion = -1 ; 
    private int _state = -1 ; 

    /**
     * Brand new process definition constructor.
     */
    public PlanImpl() 
    {
        // Builds a new, unsaved definition through the proxy and takes its id from the proxy's
        // struct. No session is set, so _context stays null, and any failure is only logged, which
        // can leave _pdProxy null or _planId at -1.
        Log.println(2, "PlanImpl: PlanImpl()") ;
        try {
            _pdProxy = ProcessDefinitionProxy.makeBrandNew() ;
            _planId = getMyStruct().processDefinitionId ;

        }
        catch( Exception e ) {
            swallowException( e, "PlanImpl()" ) ;
        }
    }

    /**
     * Archived process definition constructor.
     */
    public PlanImpl(ProcessDefinitionStruct pds ) 
    { 
        Log.println(2, "PlanImpl: PlanImpl()") ;
        try {
            // The id comes straight from pds rather than from the proxy; if proxy creation throws,
            // the failure is only logged and both fields keep their defaults.
            _pdProxy = ProcessDefinitionProxy.makeArchivedProcessDefinition(pds) ;
            _planId = pds.processDefinitionId ;

        }
        catch( Exception e ) {
            swallowException( e, "PlanImpl(pds)" ) ;
        }
    }

    /**
     * Default construction of a Plan with just the id. 
     */
    public PlanImpl(long planId, WFSession wfSession ) throws ModelInternalException 
    {
        // wfSession must be a non-null WFSessionImpl, since it is dereferenced and cast. Unlike
        // the no-argument constructors, a failed proxy lookup is thrown as
        // COULD_NOT_RETRIEVE_PROCESS_DEFINITION instead of being logged.
        Log.println(2, "PlanImpl: PlanImpl(id, WFSession): planId = " + planId + 
                "userName = " + wfSession.getUserName() ) ;
        _wfSession = wfSession ;    
        _context = ((WFSessionImpl)_wfSession).getContext() ; 	
        _planId = planId ;
        try {
            _pdProxy = ProcessDefinitionProxy.getProxy( _planId,
                    ((WFSessionImpl)_wfSession).getUserAgent(), 
                    ((WFSessionImpl)_wfSession).getContext()) ;
        } catch (Exception e) {
            throw new ModelInternalException( ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_DEFINITION, e ) ;
        }
    }

    /**
     * Construct a plan around an existing proxy, with a WFSession.
     */
    PlanImpl(ProcessDefinitionProxy pdProxy, WFSession wfSession) throws ModelException {
        // Used by saveAs and createProcessDef to wrap the proxy they just produced; the id is read
        // from that proxy's struct, and any failure, including a session that is not a
        // WFSessionImpl, surfaces as a ModelException.
        try {
            Log.println(2, "PlanImpl: PlanImpl(ProcessDefinitionProxy(" + pdProxy + "), " +
                    "WFSession)") ;
            _wfSession = wfSession ;
            _context = ((WFSessionImpl)_wfSession).getContext() ; 	
            _pdProxy = pdProxy ;
            _planId = getMyStruct().processDefinitionId ;
        }
        catch( Exception e ) {
            throw new ModelException(e) ;
        }
    }

    PlanImpl(Hashtable values, WFSession wfs, int filter) {
        Log.println(2, "PlanImpl: PlanImpl(Hashtable, WFSession)") ;
        // Builds a lightweight plan from one row of list data: no proxy is fetched here, so only
        // the cached fields are filled, and the first struct-based call connects through
        // assertConnectedToProxy.
        _wfSession = wfs ;
        _context = ((WFSessionImpl)_wfSession).getContext() ;     
        populate(values, filter);
    }

    PlanImpl(WFSession wfs, long planId, String name, int state, String owner, int majorVersion, int minorVersion
            ) throws ModelInternalException
    {
        // Like the Hashtable form, this leaves _pdProxy null and fills the caches directly;
        // _context is not set, so createProcessInstance fills it in later while other proxy calls
        // pass it as it stands.
        _wfSession = wfs ;
        _planId = planId ;
        _name = name ;
        _state = state ;
        _owner = owner ;
        _majorVersion = majorVersion ;
        _minorVersion = minorVersion ;

    }

    public boolean isValidateFormPathLength(){

        // Returns false only when the session reports a ValidateFormPathLength value that is not
        // "true" in any letter case; no session, or any exception while reading the option, gives
        // true. Example: "TRUE" gives true, while "false" or "yes" gives false.
        if (_wfSession != null){
            try {
                boolean valid = _wfSession.getServerOption("ValidateFormPathLength").equalsIgnoreCase("true");
                if(valid){
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e){
                return true ;
            }
        }
        return true;
    }


    public ActivityDefinitionStruct getNodeStruct(long myNodeId) throws ModelInternalException {
        ActivityDefinitionStruct mads = null;
        ProcessDefinitionStruct mpds = getMyStruct();
        // Linear scan of the struct's activities by id; the struct element itself is returned, not
        // a copy. When nothing matches, NODE_NOT_FOUND is thrown with the id as parameter 0.
        int mlenth = mpds.activityDefinitions.length;

        for (int i = 0; i < mlenth; i++) {
            if (mpds.activityDefinitions[i].activityDefinitionId == myNodeId) {
                mads = mpds.activityDefinitions[i];
                break;
            }
        }

        if (mads == null) {
            ModelInternalException mie = new ModelInternalException(ErrorMessage.NODE_NOT_FOUND);
            mie.setParam(0, myNodeId);
            throw mie;
        }
        return mads;
    }

    public ProcessDefinitionStruct getMyStruct() throws ModelInternalException {
        try {
            // Every struct-based getter and setter goes through here, so any of them may trigger
            // the lazy proxy fetch; the proxy is asked for all details with a null argument, and
            // any failure comes back as a ModelInternalException.
            assertConnectedToProxy() ;
            return _pdProxy.getAllDetails(null) ; 
        }
        catch( Exception e ) {
            throw new ModelInternalException(e) ;
        }
    }

    ProcessDefinitionProxy getProxy() throws ModelInternalException {
        // Package-level access to the proxy, connecting first so the result is non-null unless the
        // fetch throws.
        assertConnectedToProxy() ;
        return _pdProxy ;
    }

    private static void wrapAndThrow( Exception e ) throws ModelInternalException {
        // Declared void but it throws on every path, which is why callers such as isPlanChanged
        // and createProcessInstance follow it with an unreachable return. Model and Iflow
        // exceptions are kept as causes; anything else becomes COMMUNICATION_TO_SERVER_FAILED.
        ModelInternalException newEx = null ;
        // a ModelInternalException is rethrown as is, anything else is wrapped
        if ( e instanceof ModelInternalException) newEx = (ModelInternalException)e;
        else if( e instanceof ModelException) newEx = new ModelInternalException(e) ;
        else if( e instanceof IflowException) newEx = new ModelInternalException(e) ; 
        else newEx = new ModelInternalException(e, ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, "" );
        throw newEx ;
    } 

    private void swallowException( Exception e, String context  ) 
    {
        // Logs at level 0 with the plan id and the caller's label; the caller then falls back to
        // its default result, such as null, -1 or false.
        Log.println(0, "PlanImpl.swallowException:(id=" + _planId + ") in " +context+": "+e) ;
    }

    public long getId() {
        // Returns -1 when the id was never resolved, for example after a failed no-argument
        // construction.
        return _planId ;
    }

    public String getName() {
        // Same pattern as the other simple getters below: a value cached from list data wins;
        // otherwise the struct label is read, and a connection or lookup failure is logged and
        // yields null instead of an exception.
        if(_name != null)
            return _name;

        String name = null ;
        try {
            name = getMyStruct().label ;
        }
        catch( Exception e ) {
            swallowException(e, "getName()") ;
        }
        return name ;
    }

    public String getTitle() {
        if(_title != null)
            return _title;

        String title = null ;
        try {
            title = getMyStruct().title ;
        }
        catch( Exception e ) {
            swallowException(e, "getTitle()") ;
        }
        return title ;
    }

    public String getDesc() {
        if(_description != null)
            return _description;

        String description = null ;
        try {
            description = getMyStruct().description ;
        }
        catch( Exception e ) {
            swallowException(e, "getDesc()") ;
        }
        return description ;
    }

    public int getMajorVersion() {
        // -1 doubles as the not-cached marker, so a cached value of -1 cannot short-circuit and
        // the struct is read instead; on failure -1 is returned.
        if(_majorVersion != -1)
            return _majorVersion;

        int majorVersion = -1 ;
        try {
            majorVersion = getMyStruct().majorVersion ;
        }
        catch( Exception e ) {
            swallowException(e, "getMajorVersion()") ;
        }
        return majorVersion ;
    }

    public int getMinorVersion() {
        // Same lookup as getMajorVersion, reading minorVersion from the struct.
        if(_minorVersion != -1)
            return _minorVersion;

        int minorVersion = -1 ;
        try {
            minorVersion = getMyStruct().minorVersion ;
        }
        catch( Exception e ) {
            swallowException(e, "getMinorVersion()") ;
        }
        return minorVersion ;
    }

    public void setName(String name) throws ModelInternalException {
        Log.println(2, "PlanImpl: setName(" + name + ")") ;

        // Validation runs before the edit-mode test: validateName rejects null, empty and names
        // holding any of \ / : * ? " < > |, and a ModelException from it is rewrapped as
        // INVALID_INPUT_PARAMETER.
        try {
            validateName(name, false);
        }
        catch (ModelException me){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, me);
            Log.println(0, "PlanImpl:setName: "+ sof);
            throw sof;
        }

        // Names longer than 30 characters are refused; the exception carries the field label, the
        // rejected value and the limit as parameters 0 to 2. Example: a 31-character name fails
        // here before the edit mode is even checked.
        if (name.length() > 30){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            sof.setParam(0, "Plan name");
            sof.setParam(1, name);
            sof.setParam(2, Integer.toString(30));
            Log.println(0, "PlanImpl: setName: "+ sof);
            throw sof;
        }

        // The catch below wraps everything thrown in this block, so a plan not in edit mode
        // reaches the caller as a ModelInternalException whose cause is PLAN_NOT_IN_EDIT_MODE. The
        // new label is written into the struct that getMyStruct returns.
        try {
            if( !isInEditMode() ) throw new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE ) ;
            if (name.length() > 30){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_NAME_LENGTH_EXCEEDED);
                sof.setParam(0, "Plan name");
                sof.setParam(1, name);
                sof.setParam(2, Integer.toString(30));
                Log.println(0, "PlanImpl.setName: "+ sof);
                name = name.substring(0, 30);
            }
            getMyStruct().label = name ;
        }
        catch( Exception e ) {
            throw new ModelInternalException(e) ;
        }
    }

    public void setDesc(String description) throws ModelInternalException {
        Log.println(2, "PlanImpl: setDesc(" + description + ")") ;

        // Null is refused outright and lengths above 256 characters fail with MAX_LENGTH_EXCEEDED;
        // both checks come before the edit-mode test, so bad input is reported even on a plan that
        // is not being edited.
        if (description == null){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "PlanImpl:setDesc: "+ sof);
            throw sof;
        }

        if (description.length() > 256){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            sof.setParam(0, "Plan description");
            sof.setParam(1, description);
            sof.setParam(2, Integer.toString(256));
            Log.println(0, "PlanImpl.setDesc: "+ sof);
            throw sof;
        }

        try {
            if( !isInEditMode() ) throw new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE ) ;
            getMyStruct().description = description ;
        }
        catch( Exception e ) {
            throw new ModelInternalException(e) ;
        }
    }


    public synchronized void setTitle(String title) throws ModelInternalException {
        Log.println(2, "PlanImpl: setTitle(" + title + ")") ;

        // Same checks as setDesc with an 80-character limit: an 81-character title is refused with
        // parameter 2 set to "80". Unlike setName and setDesc this setter is synchronized.
        if (title == null) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "PlanImpl.setTitle: "+ sof);
            throw sof;
        }

        if (title.length() > 80) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            sof.setParam(0, "Plan title");
            sof.setParam(1, title);
            sof.setParam(2, Integer.toString(80));
            Log.println(0, "PlanImpl.setTitle: "+ sof);
            throw sof;
        }

        try {
            if (!isInEditMode())
                throw new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            getMyStruct().title = title;
        }
        catch (Exception  e) {
            throw new ModelInternalException(e);
        }
    }

    public void startEdit() throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "PlanImpl: startEdit()") ;
        try {
            assertConnectedToProxy() ;
            _pdProxy.edit( _context ) ;
        }
        catch( Exception e ) {
            throw new ModelInternalException(e) ;
        }
        // Reached only when edit succeeded, since a failure throws out of the catch first, so
        // listeners get event 2013 only for a plan that actually entered editing.
        fireEvent(2013, this, 0) ;
    }

    public void cancelEdit() throws ModelInternalException, WFServerException, WFInternalException {
        Log.println(2, "PlanImpl: cancelEdit()") ;
        try {
            assertConnectedToProxy() ;
            _pdProxy.cancel( _context ) ;
        }
        catch( Exception e ) {
            throw new ModelInternalException(e) ;
        }
        // As in startEdit, the 2013 event goes out only after cancel succeeded.
        fireEvent(2013, this, 0) ;
    }

    public void commitEdit() throws WFServerException, WFInternalException, ModelInternalException {
        try {
            // The size check runs before anything is committed: a PlanSizeCalculator is
            // constructed with the session, then the static sizeOfPlan measures this plan, and
            // anything over 524288 bytes is refused with the measured size and the limit as
            // parameters. saveAs, validateProcessDef and createProcessDef repeat the same pair of
            // calls.
            new PlanSizeCalculator(_wfSession);
            long sizeOfPlan = PlanSizeCalculator.sizeOfPlan(this);
            if (sizeOfPlan > 524288L) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_PLAN_SIZE_EXCEEDED);
                sof.setParam(0, Long.toString(sizeOfPlan));
                sof.setParam(1, Long.toString(524288L));				
				Log.println(0, "PlanImpl: commitEdit: " + sof);
				throw sof;
			}
            _pdProxy.commit(_context) ;
            // The id is read back from the struct after commit, so _planId follows whatever id the
            // proxy holds once the commit is done. No plan event is fired here.
            _planId = getMyStruct().processDefinitionId ;
        }
        catch( Exception e ) {
            throw new ModelInternalException(e) ;
        }
    }

    public boolean isInEditMode() {
        boolean editMode = false ;
        try {
            assertConnectedToProxy() ;
            // Any failure, including one to connect, is logged and reported as false, so setters
            // that test edit mode treat an unreachable proxy as a plan that is not being edited.
            return _pdProxy.isInEditMode(_context) ;
        }
        catch( Exception e ) {
            swallowException(e, "isInEditMode()") ;
        }
        return editMode ;
    }

    public boolean isLockedByOthers() throws ModelException {
        try {
            assertConnectedToProxy() ;
            // Unlike isInEditMode, failures here are not hidden but raised as
            // CHECK_PLAN_LOCK_STATUS_FAILED.
            return _pdProxy.isLockedByOthers() ;
        }
        catch (Exception  e ) {
            ModelException me = new ModelException(ErrorMessage.CHECK_PLAN_LOCK_STATUS_FAILED, e);
            throw me;
        }
    }

    public boolean isPlanChanged() throws ModelInternalException, WFInternalException, WFServerException {
        try {
            return _pdProxy.isPlanChanged();
        }
        catch( Exception e ) {
            Log.println(0, "PlanImpl: isPlanChanged():"+e);
            wrapAndThrow( e ) ;
            // Unreachable, since wrapAndThrow always throws; it only satisfies the compiler.
            return false;
        }
    }	

    public Plan saveAs(String templateName) throws ModelInternalException, WFInternalException, WFServerException {
        Log.println(2, "PlanImpl: saveAs(" + templateName + ")") ;
        try {
            // The copy's name passes the same checks as setName: validateName first, then the
            // 30-character limit and the plan size limit; errors raised inside the try are wrapped
            // again by its catch.
            validateName(templateName, false);
        }
        catch (ModelException  me){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, me);
            Log.println(0, "PlanImpl:setName: "+ sof);
            throw sof;
        }

        try {
            if (templateName.length() > 30){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                sof.setParam(0, "Plan name");
                sof.setParam(1, templateName);
                sof.setParam(2, Integer.toString(30));
                Log.println(0, "PlanImpl: saveAs: "+ sof);
                throw sof;
            }

            new PlanSizeCalculator(_wfSession);
            long sizeOfPlan = PlanSizeCalculator.sizeOfPlan(this);
            if (sizeOfPlan > 524288L) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_PLAN_SIZE_EXCEEDED);
                sof.setParam(0, Long.toString(sizeOfPlan));
                sof.setParam(1, Long.toString(524288L));				
                Log.println(0, "PlanImpl: saveAs: "+ sof);
                throw sof;
            }

            // Make a deep copy of the struct, since it's going into the proxy and otherwise 
            // there is state interaction. 
            ProcessDefinitionStruct newPds = getMyStruct().cloneStruct() ;
            // Only the clone is relabelled and changed, so this plan's own struct and name stay as
            // they were.
            newPds.label = templateName;			

            // A copy of a released plan is owned by the logged on user.
            if(newPds.state == 1){
                // Copies in any other state keep the source owner, and the owner is also kept when
                // it already equals the session user.
                String sessionUser = _wfSession.getUserName();
                if(!sessionUser.equals(newPds.owner)){
                    newPds.owner = sessionUser;
                }
            }

            // The new proxy is built from the clone with the session's user agent and context and
            // committed at once; the returned PlanImpl wraps that new proxy, while this plan stays
            // in whatever edit state it had.
            ProcessDefinitionProxy newProxy = ProcessDefinitionProxy
                    .makeNew(newPds, ((WFSessionImpl) _wfSession).getUserAgent(), ((WFSessionImpl) _wfSession)
                            .getContext());
            newProxy.commit("");

            return new PlanImpl( newProxy, _wfSession ) ;
        }
        catch( Exception e ) {
            throw new ModelInternalException(e) ;
        }
    }
    
 

    public void addPlanListener(PlanListener listener)  throws WFInternalException, WFServerException, 
    ModelInternalException {
        Log.println(2, "PlanImpl: addPlanListener(" + listener + ")") ;
        // A null is never an instance of any type, so this test amounts to listener == null; a
        // null listener is refused before the proxy is touched.
        if( listener == null && !(listener instanceof PlanListener) ){
            Log.println(0, "PlanImpl: addPlanListener(listener) invalid listener parameter: "+listener );
            throw new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER, 
                    "Invalid plan listener: " + listener );	
        }

        try {
            assertConnectedToProxy() ;
            // Registration is delegated to the proxy, and only after it succeeds is event 2013
            // fired for this plan.
            _pdProxy.addPlanListener(listener) ;
        }
        catch( Exception e ) {
            throw new ModelInternalException(e) ; 
        }
        fireEvent(2013, this, 0) ;
    }

    public void removePlanListener(PlanListener listener) {
        Log.println(2, "PlanImpl: removePlanListener(PlanListener)") ; 
        // Here a null listener is only logged and the call still goes to the proxy; any proxy
        // error is logged and swallowed, so removal never throws.
        if( listener == null && !(listener instanceof PlanListener) ){ 
            Log.println(0, "PlanImpl: addPlanListener invalid listener parameter: "+listener );
        }

        try {
            _pdProxy.removePlanListener(listener) ;
        }
        catch( Exception e ) {
            swallowException(e, "removePlanListener()") ;
        }

    }

    // Obtains the proxy lazily when the plan was built without one (e.g. from list data)
    // and resets the cached list fields.
    private void assertConnectedToProxy() throws ModelInternalException {
        try {
            if( _pdProxy == null ) {
                // fireEvent calls this method too, but by then _pdProxy is already set, so firing
                // the 2013 event below does not recurse. The session must be a WFSessionImpl for
                // the user agent and context lookups.
                _pdProxy  = ProcessDefinitionProxy.getProxy( _planId,
                        ((WFSessionImpl)_wfSession).getUserAgent(), 
                        ((WFSessionImpl)_wfSession).getContext()) ;
                // Clearing the caches makes every getter read the freshly fetched struct rather
                // than the list values the plan was built from.
                initListNtfxObjectFields();
                fireEvent(2013, this, 0);
            }
        }
        catch( Exception e ) {
            throw new ModelInternalException(e) ;
        }
    }


    private void initListNtfxObjectFields(){
        // Resets each cache to its unset marker (null, -1 or false) so the getters fall through to
        // the struct.
        _owner = null ;
        _name = null ;  
        _description = null ;  
        _title = null ;  
        _procOwnerRoleScript = null ;   
        _initScript = null ;   
        _commitScript = null ; 
        _procOwnerRole = null ;
        _planIdentifier = null ;
        isArchived = false ;
        _majorVersion = -1 ; 
        _minorVersion = -1 ; 
        _state = -1 ; 
    }


    public synchronized  Arrow addArrow(String arrowName, Node sourceNode, Node targetNode) throws ModelException {
        String srcName = (sourceNode == null) ? null: sourceNode.getName(); 
        String tgtName = (targetNode == null) ? null: targetNode.getName();
        Log.println(2, "PlanImpl: addArrow(" +arrowName+ ", " +srcName+ ", " +tgtName+ ")") ;

        // These checks run in this order and throw directly, outside the try: a null source or
        // target is INVALID_INPUT_PARAMETER, an exit node cannot be a source and a start node
        // cannot be a target.
        if(sourceNode == null){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "PlanImpl.addArrow: "+ sof);
            throw sof;
        }
        if(targetNode == null){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "PlanImpl.addArrow: "+ sof);
            throw sof;
        }
        if(sourceNode.getType() == Node.TYPE_EXIT){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_SOURCE_NODE);
            Log.println(0, "PlanImpl.addArrow: "+ sof);
            throw sof;
        }
        if(targetNode.getType() == Node.TYPE_START){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_TARGET_NODE);
            Log.println(0, "PlanImpl.addArrow: "+ sof);
            throw sof;
        }

        try {
            try{
                // A bad arrow name is turned into ModelException 19508 and then wrapped again by
                // the outer catch as ADD_ARROW_FAILED.
                ArrowImpl.validateArrowName(arrowName);
            }catch( Exception e){
                throw new ModelException(e, 19508L, "" );
            }

            assertConnectedToProxy() ;
            ArrowDefinitionStruct ads = new ArrowDefinitionStruct() ;
            // The arrow is stored by the two node ids; the proxy returns the id it assigns, which
            // then backs the ArrowImpl handed back.
            ads.label = arrowName ;
            ads.srcActivityDefinitionId = sourceNode.getNodeId() ;
            ads.targetActivityDefinitionId = targetNode.getNodeId() ;
            // Actually add the arrow def to the plan
            long arrowId = _pdProxy.addArrowDefinition( ads, "" ) ;
            // Add the corresponding branch specs (if any) for the corresponding
            // source condition node
            if (sourceNode.supportConditionSpec()) {
                ((NodeImpl)sourceNode).addBranchSpecForArrow( arrowName ) ;
            }
            // Voting nodes, like condition nodes, keep per-arrow entries keyed by the arrow name,
            // so the source node gets a voting rule for the new arrow; removeArrow deletes the
            // same entries by name.
            if (sourceNode.supportVoting()) {
                ((NodeImpl)sourceNode).addVotingRuleForArrow( arrowName ) ;
            }
            ArrowImpl arrow = new ArrowImpl(this, arrowId) ;
            // Event 2007 with type 2 is the same code and type that arrowAdded fires.
            fireEvent(2007, arrow, 2) ;
            return (Arrow) arrow ;
        }
        catch( Exception e ) {
            Log.println(2, "addArrow:"+e) ;
            throw  new ModelException(ErrorMessage.ADD_ARROW_FAILED, e) ;
        }
    }


    public synchronized Arrow addArrow(String arrowName, long arrowType, Node sourceNode, Node targetNode) 
    throws WFServerException, WFInternalException, ModelInternalException {
        // Unlike the three-argument form, the name and type are validated first and their
        // exceptions propagate unwrapped, and failures in the try below surface as
        // ModelInternalException rather than ModelException.
        String tgtName = (targetNode == null) ? null: targetNode.getName();
        Log.println(2, "PlanImpl: addArrow(" +arrowName+ ", "+arrowType+", "+ sourceNode.getName() + ", " +tgtName+ ")") ;

        ArrowImpl.validateArrowName(arrowName);
        ArrowImpl.validateArrowType((int)arrowType);

        if(targetNode == null){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "PlanImpl.addArrow: "+ sof);
            throw sof;
        }
        if(sourceNode.getType() == Node.TYPE_EXIT){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_SOURCE_NODE);
            Log.println(0, "PlanImpl.addArrow: "+ sof);
            throw sof;
        }
        if(targetNode.getType() == Node.TYPE_START){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_TARGET_NODE);
            Log.println(0, "PlanImpl.addArrow: "+ sof);
            throw sof;
        }

        try {
            assertConnectedToProxy() ;
            ArrowDefinitionStruct ads = new ArrowDefinitionStruct() ;
            ads.label = arrowName ;
            ads.srcActivityDefinitionId = sourceNode.getNodeId() ;
            ads.targetActivityDefinitionId = targetNode.getNodeId() ;
            // Actually add the arrow def to the plan
            long arrowId = _pdProxy.addArrowDefinition( ads, "" ) ;
            // Add the corresponding branch specs (if any) for the corresponding
            // source condition node
            if (sourceNode.supportConditionSpec()) {
                ((NodeImpl)sourceNode).addBranchSpecForArrow( arrowName ) ;
            }
            if (sourceNode.supportVoting()) {
                ((NodeImpl)sourceNode).addVotingRuleForArrow( arrowName ) ;
            }
            ArrowImpl arrow = new ArrowImpl(this, arrowId) ;
            fireEvent(2007, arrow, 2) ;
            return (Arrow) arrow ;
        }
        catch( Exception e ) {
            ModelInternalException mie = new ModelInternalException( ErrorMessage.ADD_ARROW_FAILED, e) ;
            Log.println(2, "addArrow:"+e) ;
            throw mie ;
        }

    }

    public Arrow getArrow(long arrowId) {
        Log.println(2, "PlanImpl: getArrow("+arrowId+")") ;
        try {
            assertConnectedToProxy() ;
            ProcessDefinitionStruct pds = getMyStruct() ;
            // Scans the arrow definitions by id; a new ArrowImpl wrapper is made on each call.
            for( int i = 0; i < pds.arrowDefinitions.length; i++ ) {
                if( pds.arrowDefinitions[ i ].arrowDefinitionId == arrowId ) {
                    return (Arrow) new ArrowImpl(this, arrowId) ;
                }
            }
            // This exception never reaches the caller: the catch only logs it, so a missing id or
            // any other failure returns null.
            throw new ModelInternalException( ErrorMessage.ARROW_NOT_FOUND, Long.toString( arrowId ) ) ;
        } 
        catch( Exception e ) {
            swallowException( e, "getArrow" ) ;           
        }
        return null ;
    }

    public Arrow[] getIncomingArrows(Node node) {
        Log.println( 2, "PlanImpl: getIncomingArrows(" +node.getName()+ ")" ) ;
        Arrow[] aArray = null ;

        try {
            assertConnectedToProxy() ;

            ProcessDefinitionStruct pds = getMyStruct() ;
            ArrowDefinitionStruct[] arrows = pds.arrowDefinitions ;
            Vector inArrows = new Vector() ;
            // Collects arrows whose target is the node; no match yields an empty array, while a
            // connection or struct failure yields null. Example: arrows from node 5 to 7 and from
            // 6 to 7 give two entries for node 7.
            for ( int i = 0; i < arrows.length; i++ ) {
                if ( node.getNodeId() == arrows[i].targetActivityDefinitionId ) {
                    Arrow arrow = (Arrow)new ArrowImpl( this, arrows[i].arrowDefinitionId ) ;
                    inArrows.addElement( arrow ) ;
                }
            }
            aArray = new Arrow[inArrows.size()] ;
            inArrows.copyInto( aArray ) ;
        } catch (Exception e ) {
            Log.println( 0, "PlanImpl: getIncomingArrows(): " + e ) ;
        }
        return aArray ;
    }

    public Arrow[] getOutgoingArrows(Node node) {
        Log.println( 2, "PlanImpl: getOutgoingArrows("+node.getName()+")" ) ;
        Arrow[] aArray = null ;
        try {
            assertConnectedToProxy() ;

            ProcessDefinitionStruct pds = getMyStruct() ;
            ArrowDefinitionStruct[] arrows = pds.arrowDefinitions ;
            Vector outArrows = new Vector() ;
            // Mirror of getIncomingArrows matching on the source id instead; null again signals a
            // failure rather than no arrows.
            for (int i = 0; i < arrows.length; i++ ) {
                if ( node.getNodeId() == arrows[i].srcActivityDefinitionId ) {
                    Arrow arrow = (Arrow)new ArrowImpl( this, arrows[i].arrowDefinitionId ) ;
                    outArrows.addElement( arrow ) ;
                }
            }
            aArray = new Arrow[ outArrows.size() ] ;
            outArrows.copyInto( aArray ) ;
        } catch (Exception e ) {
            Log.println( 0, "PlanImpl: getOutgoingArrows(): " + e ) ;
        }
        return aArray ;
    }

    public Arrow[] getArrows() {
        Log.println(2, "PlanImpl: getArrows()") ;
        Arrow[] arrowDefArray = null ;
        try {
            assertConnectedToProxy() ;
            ProcessDefinitionStruct pds = getMyStruct() ;
            int size = pds.arrowDefinitions.length ;
            // The array is created as ArrowImpl[], one wrapper per definition in struct order; on
            // failure null is returned.
            arrowDefArray = new ArrowImpl[ size ] ;
            for( int i = 0; i < size; i++ ) {
                arrowDefArray[i] = new ArrowImpl(this, pds.arrowDefinitions[i].arrowDefinitionId) ;
            }
        } 
        catch( Exception e ) {
            Log.println(0, "PlanImpl: getArrows():"+e) ;
        } 
        return arrowDefArray ;
    }

    public synchronized void removeArrow(long id) throws ModelInternalException, WFServerException, 
    WFInternalException {
        Log.println(2, "PlanImpl: removeArrow(" + id + ")") ;
        try {
            assertConnectedToProxy() ;
            // Source node and name are captured before deleteArrowDefinition so that the branch
            // spec and voting rule clean-up, both keyed by name, can still run afterwards.
            Arrow arrow = getArrow( id ) ;
            Node sourceNode = arrow.getSourceNode() ;
            String arrowName = arrow.getName() ;
            _pdProxy.deleteArrowDefinition( id, null ) ;
            // Delete the corresponding branch specs for this arrow (if any)
            if (sourceNode.supportConditionSpec()) {
                ((NodeImpl)sourceNode).deleteBranchSpecForArrow( arrowName ) ;
            }
            // Delete the corresponding voting specs for this arrow (if any)
            if (sourceNode.supportVoting()) {
                ((NodeImpl)sourceNode).deleteVotingRuleForArrow( arrowName ) ;
            }
            // Event 2009 carries the arrow object obtained before deletion.
            fireEvent(2009, arrow, 2) ;
        }
        catch( Exception e ) {
            throw new ModelInternalException(e) ;
        }
    }

    Node constructNode(long actDefId, int nodeType) throws ModelInternalException {

        Node node = null;

        // Maps the activity type to its node class, creating a fresh wrapper per call, so two
        // lookups of the same id return different objects; the remote sub-process type gets a
        // plain NodeImpl. An unknown type throws UNKNOWN_NODE_TYPE with the number as text.
        switch (nodeType){
        case Node.TYPE_START:				node = new StartNodeImpl(this, actDefId);
                                            break;
        case Node.TYPE_EXIT: 				node = new ExitNodeImpl(this, actDefId);
                                            break;
        case Node.TYPE_ACTIVITY:					node = new ActivityNodeImpl(this, actDefId);
                                            break;
        case Node.TYPE_SUB_PROCESS: 			node = new SubProcessNodeImpl(this, actDefId);
                                            break;
        case Node.TYPE_DELAY: 				node = new DelayNodeImpl(this, actDefId);
                                            break;
        case Node.TYPE_CONDITION: 			node = new ConditionNodeImpl(this, actDefId);
                                            break;
        case Node.TYPE_AND: 				node = new AndNodeImpl(this, actDefId);
                                            break;
        case Node.TYPE_OR: 					node = new OrNodeImpl(this, actDefId);
                                            break;
        case Node.TYPE_CHAINED_PROCESS: 			node = new ChainedProcessNodeImpl(this, actDefId);
                                            break;
        case Node.TYPE_VOTING_ACTIVITY: 			node = new VotingActivityNodeImpl(this, actDefId);
        break;
        case Node.TYPE_REMOTE_SUB_PROCESS: 			    node = new NodeImpl(this, actDefId); 
        break;
        default:
            throw new ModelInternalException(ErrorMessage.UNKNOWN_NODE_TYPE, Integer.toString(nodeType));
        }
        return node;

    }

    public synchronized Node addNode(String name,  int nodeType) throws ModelInternalException, WFServerException,WFInternalException {
        Log.println(2, "PlanImpl: addNode("+name+", "+nodeType+")") ;
        try {
            // An invalid name or type is rewrapped as INVALID_INPUT_PARAMETER, which the outer
            // catch then wraps once more.
            try{
                NodeImpl.validateNodeName(name);
                NodeImpl.validateNodeType(nodeType);
            }catch(Exception e){
                throw new ModelInternalException(e, ErrorMessage.INVALID_INPUT_PARAMETER, "" );
            }
            assertConnectedToProxy() ;
            // fill instance of idl struct
            ActivityDefinitionStruct ads = new ActivityDefinitionStruct() ;
            // The new activity starts with its type's default private data; the proxy assigns the
            // id, constructNode picks the wrapper class from the type, and event 2001 with type 1
            // follows.
            ads.label = name ;
            ads.activityTypeId = nodeType ;
            // add default data to new node
            ads.privateData = NodeImpl.getDefaultPrivateData(nodeType);
            // Actually add the activity definition to the plan
            long actDefId = _pdProxy.addActivityDefinition( ads, null ) ;
            Node node = constructNode(actDefId, nodeType);
            fireEvent(2001, node, 1) ;
            return node;
        }
        catch( Exception e ) {
            throw new ModelInternalException(e) ;
        }
    }

    public synchronized Node addNode(Node myNode) throws ModelException {
        if(myNode == null) {
            ModelException mie = new ModelException( ErrorMessage.INVALID_INPUT_PARAMETER ) ;
            Log.println(0, "PlanImpl.addNode: "+ mie);
            throw mie ;
        }
        Log.println(2, "PlanImpl: addNode(myNode) - name is "+ myNode.getName() +
                ", type is " +myNode.getType()+")") ;


        try {
            assertConnectedToProxy() ;

            // let's check that the passed in myNode belongs to this plan, first
            boolean nodeOfThisPD = false ;
            // Only a node of this same plan may be copied: membership is tested by id against this
            // plan's activities, and a stranger yields NODE_NOT_IN_SAME_PLAN with the node name
            // and plan id as parameters.
            ProcessDefinitionStruct pds = getMyStruct() ;

            for ( int i = 0; i < pds.activityDefinitions.length; i++ ) {
                if( pds.activityDefinitions[ i ].activityDefinitionId == myNode.getNodeId() ) {
                    nodeOfThisPD = true ;
                    break ;
                }
            }
            if( !nodeOfThisPD ) {
                ModelInternalException mie = new ModelInternalException( ErrorMessage.NODE_NOT_IN_SAME_PLAN ) ;
                mie.setParam( 0, myNode.getName() ) ;
                mie.setParam( 1, pds.processDefinitionId ) ;
                throw mie ; 
            }

            // The clone is added as a new activity and the proxy assigns it a new id, so the
            // result is a second node built from a copy of the source node's struct, not the
            // original node.
            ActivityDefinitionStruct myads=((NodeImpl)myNode).getMyStruct();
            // make a deep copy of the struct, since it's going into the proxy
            ActivityDefinitionStruct ads=myads.cloneStruct();

            // Actually add the activity definition to the plan
            long actDefId = _pdProxy.addActivityDefinition( ads, null ) ;

            Node node = constructNode(actDefId,  myNode.getType()) ;

            fireEvent(2001, node, 1) ;
            return node;
        }
        catch( Exception e ) {
            // ModelExceptions pass through unchanged; anything else is wrapped in a new
            // ModelException.
            if (e instanceof ModelException)
                throw (ModelException)e;
            else throw new ModelException(e) ;
        }
    }

    public Node[] getNodes() {
        Log.println(2, "PlanImpl: getNodes()") ;
        Node[] nodes = null ;
        try {
            assertConnectedToProxy() ;
            ProcessDefinitionStruct pds = getMyStruct() ;
            int size = pds.activityDefinitions.length ;
            // The array is NodeImpl[] in struct order; on any failure the error is logged and
            // whatever array was built so far, possibly null, is returned.
            nodes = new NodeImpl[size] ;
            for( int i = 0; i < size; i++ ) {
                long actId = pds.activityDefinitions[i].activityDefinitionId ;
                int nodeType = (int) pds.activityDefinitions[i].activityTypeId;

                nodes[i] = constructNode(actId, nodeType);
            }
        } 
        catch( Exception e ) {
            swallowException( e, "getNodes" ) ;
        }
        return nodes ;
    }

    /**
     * Returns the node with the given id, or null if the plan has no such node.
     */
    public Node getNode(long nodeId)  {
        Log.println(2, "PlanImpl: getNode("+nodeId+")");
        Node node = null;
        try {
            assertConnectedToProxy() ;
            ProcessDefinitionStruct pds = getMyStruct() ;
            // The node class is chosen from the struct's activity type; errors also end in null,
            // since the NODE_NOT_FOUND thrown after the loop is caught and logged.
            for (int i=0; i < pds.activityDefinitions.length; i++ ) {
                if( pds.activityDefinitions[i].activityDefinitionId == nodeId ) {

                    // construct the node class that matches the activity type
                    int nodeType = (int) pds.activityDefinitions[i].activityTypeId;
                    return (constructNode(nodeId, nodeType));
                }
            }
            throw new ModelInternalException( ErrorMessage.NODE_NOT_FOUND, Long.toString(nodeId) ) ;
        }
        catch( Exception e ) {
            swallowException( e, "getNode" ) ;
        }
        return null ;
    }

    public synchronized void removeNode(long nodeId) throws WFServerException, WFInternalException, ModelInternalException {
        Log.println( 2, "PlanImpl: removeNode("+nodeId+")") ;
        Node node = null ;
        try {
            assertConnectedToProxy() ;
            // The node is looked up before deletion so that the 2003 event, fired after a
            // successful delete, can still carry it.
            node = getNode( nodeId ) ;

            // Remove the node from the plan
            _pdProxy.deleteActivityDefinition( nodeId, null ) ;
        } 
        catch( Exception e ) {
            throw new ModelInternalException( e ) ;
        }
        fireEvent( 2003, node, 1 ) ;
    }

    /**
     * Adds a DataElement with either a null value or default value
     */
    private DataItemRef addDataItem( String dataItemRefName, String dataItemRefType, String dataItemRefValue ) throws ModelInternalException {
        Log.println( 2, "PlanImpl: addDataItem(String, String,String" ) ;
        // A null name or type and an empty name are refused before any proxy work, as are names
        // longer than DataItemRef.MAX_DATA_REF_NAME_LENGTH.
        if( ( dataItemRefName == null ) || ( dataItemRefType == null )||( dataItemRefName.length() == 0 ) ) {
            Log.println( 0, "PlanImpl.addDataItemRef():Add dataItem failed. Invalid input parameter. " + dataItemRefName+" ," +dataItemRefType);
            throw new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid input parameter = " +dataItemRefName+ " ," +dataItemRefType );
        }

        if (dataItemRefName.length() > DataItemRef.MAX_DATA_REF_NAME_LENGTH){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            sof.setParam(0, "Data item ref name");
            sof.setParam(1, dataItemRefName);
            sof.setParam(2, Integer.toString(DataItemRef.MAX_DATA_REF_NAME_LENGTH));
            Log.println(0, "PlanImpl: addDataItem(String, String,String): "+ sof);
            throw sof;
        }

        // The type conversion happens before the try, so anything it throws reaches the caller
        // without the ADD_DATA_ITEM_FAILED wrapping.
        int type = DataItemRefImpl.convTypeModelToServer( dataItemRefType );

        try {
            assertConnectedToProxy() ;
            ProcessDefinitionStruct pds = getMyStruct();
            DataSetDefinitionStruct dsds= pds.dataset;
            DataSetDefinitionElementStruct[] dseStruct = dsds.elements ;
            int length = dseStruct.length ;
            // check for duplicates
            DataSetDefinitionElementStruct[] newdse = new DataSetDefinitionElementStruct[ length + 1 ];
            // The existing elements are copied into an array one slot longer while names are
            // compared exactly, letter case included. Example: with [a, b, c], adding d gives [a,
            // b, c, d], while adding b stops with DUPLICATE_DATA_REF, which the catch wraps as
            // ADD_DATA_ITEM_FAILED.
            for ( int i = 0; i < length; i++ ) {
                if ( dataItemRefName.equals( dseStruct[ i ].name ) ) {
                    Log.println( 0, "Add data item failed. Data item with the same name exists already " + dataItemRefName ) ;
                    throw new ModelInternalException( ErrorMessage.DUPLICATE_DATA_REF, dataItemRefName ) ;
                }
                newdse[ i ] = dseStruct[ i ];
            }

            // Date values are converted to the stored time format
            if (type == 9)
                dataItemRefValue = Utils.getTimeForDateType(dataItemRefValue);       			 	


            // Implementor has chosen not to set a value, set it to a default
            // Note that this may be null
            if (dataItemRefValue==null)
                dataItemRefValue=DataItemRefImpl.getDefaultValueForType(type);

            // Instantiate a DataItemRefImpl so that a valid dataElement name is set
            DataItemRefImpl dirfi = new DataItemRefImpl( this, dataItemRefName ) ;
            // The new element always goes last; the rebuilt array replaces the dataset's elements,
            // the dataset is stamped with this plan's id, and the whole dataset is sent to the
            // proxy with the context.
            newdse[ length ] = new DataSetDefinitionElementStruct( dataItemRefName, type, dataItemRefValue ) ;
            dsds.elements = newdse ;
            dsds.definitionId = _planId ;
            pds.dataset = dsds;
            _pdProxy.setProcessDataSetDefinition( pds.dataset,_context ) ;
            return (DataItemRef)dirfi;
        }
        catch( Exception e ) {
            throw new ModelInternalException( e, ErrorMessage.ADD_DATA_ITEM_FAILED, "" ) ;
        }
    }

    public synchronized DataItemRef addDataItemRef(String dataItemRefName, String dataItemRefType) throws ModelInternalException {
        Log.println( 2, "PlanImpl: addDataItemRef(String, String" ) ;
        // The two-value form passes a null value, so the element gets the type's default value
        // inside addDataItem.
        return addDataItem( dataItemRefName, dataItemRefType, null ) ;
    }

    /**
     *  Adds a data item reference together with its cube information.
     */
    public DataItemRef addDataItemRef( String dataItemRefName, String dataItemRefType, String dataItemRefValue, boolean isDimension, boolean isMeasure, String cubeName, String aggregates ) throws ModelInternalException {
        // Unlike addDataItem, this form has no empty-name or name-length check and keeps a null
        // value as null instead of substituting a default; aggregates, however, must be non-null.
        Log.println( 2, "PlanImpl: addDataItemRef(String, String, String, boolean, boolean, String, String, boolean)" ) ;
        if ( ( dataItemRefName == null ) || ( dataItemRefType == null )  || (aggregates == null) ) {
            Log.println( 0, "PlanImpl.addDataItemRef():Add dataItem failed. Invalid input parameter. " + dataItemRefName+" ," +dataItemRefType);
            throw new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid input parameter = " +dataItemRefName+ " ," +dataItemRefType );
        }

        try
        {
            // Cube name and aggregates are size-checked before connecting, and those failures end
            // up wrapped as ADD_DATA_ITEM_FAILED like the rest.
            DataItemRefImpl.checkForCubeMaxSize(cubeName);
            DataItemRefImpl.checkForAggregatesMaxSize(aggregates);

            assertConnectedToProxy() ;
            ProcessDefinitionStruct pds = getMyStruct();
            DataSetDefinitionStruct dsds= pds.dataset;
            DataSetDefinitionElementStruct[] dseStruct = dsds.elements ;
            int length = dseStruct.length ;
            // check for duplicates
            DataSetDefinitionElementStruct[] newdse = new DataSetDefinitionElementStruct[ length + 1 ];
            for ( int i = 0; i < length; i++ ) {
                if ( dataItemRefName.equals( dseStruct[ i ].name ) ) {
                    Log.println( 0, "Add data item failed. Data item with the same name exists already " + dataItemRefName ) ;
                    throw new ModelInternalException( ErrorMessage.DUPLICATE_DATA_REF, dataItemRefName ) ;
                }
                newdse[ i ] = dseStruct[ i ];
            }

            int type = DataItemRefImpl.convTypeModelToServer( dataItemRefType );

            if (type == 9)
                dataItemRefValue = Utils.getTimeForDateType(dataItemRefValue);
            // Instantiate a new DataItemRefImpl
            DataItemRefImpl diri = new DataItemRefImpl( this, dataItemRefName ) ;
            // Besides name, type and value, the element records the dimension and measure flags,
            // cube name and aggregates, with the last three flags fixed to false.
            newdse[ length ] = new DataSetDefinitionElementStruct( dataItemRefName, type, dataItemRefValue, isDimension, isMeasure, cubeName, aggregates, false, false, false) ;
            dsds.elements = newdse ;
            dsds.definitionId = _planId ;
            pds.dataset = dsds;
            _pdProxy.setProcessDataSetDefinition( pds.dataset,_context ) ;
            return (DataItemRef)diri;

        }
        catch( Exception e ) {
            throw new ModelInternalException( e, ErrorMessage.ADD_DATA_ITEM_FAILED, "" ) ;
        }
    }

    public synchronized DataItemRef addDataItemRef(String dataItemRefName, String dataItemRefType, String val) throws ModelInternalException {
        Log.println(2, "PlanImpl: addDataItemRef(String, String, String)");
        // Passes the caller's value on; a null value still gets the type default inside
        // addDataItem.
        return addDataItem( dataItemRefName, dataItemRefType, val);
    }

    /*
     * Method to generate a list of DataItemRefs, eliminates repetitive code found in getDataItemRefs() and
     * DataItemRef getting method.
     * Uses a String parameter to decide whether method should return a list of all dataItems, or just the
     * data item specified by 'String dataItemName' parameter. Passing null for 'String dataItemName' will
     * return all data items in the proxy dataset.
     */
    private DataItemRef[] getDataItems(String dataItemName){
        Log.println( 2, "getDataItems( "+dataItemName+ ")") ;
        DataItemRef[] df = null;

        try{
            assertConnectedToProxy();
            ProcessDefinitionStruct pds = getMyStruct();
            DataSetDefinitionStruct dsds = pds.dataset;
            DataSetDefinitionElementStruct[] dseStruct = dsds.elements;
            int length = dseStruct.length;
            DataItemRef[] dataRef = new DataItemRef[length];

            for (int i = 0; i < length; i++){
                // Every element gets a wrapper first, and the name filter is applied afterwards
                // against each wrapper's getName().
                dataRef[i] = (DataItemRef) new DataItemRefImpl(this, dseStruct[i].name);
            }

            boolean found = false;

            // A named lookup yields a one-element array; a missing name, or any failure before it,
            // is caught silently and leaves null. A null name returns the full array, which is
            // empty when the dataset has no elements.
            if (dataItemName != null){
                for (int i = 0; i < dataRef.length; i++){
                    if (dataItemName.equals(dataRef[i].getName())){
                        df = new DataItemRef[1];
                        df[0] = dataRef[i];
                        found = true;
                        break;
                    }
                }
                if (found == false)
                    throw new ModelInternalException(ErrorMessage.GET_DATAITEMS_FAILED);

            } else {
                df = new DataItemRef[dataRef.length];
                df = dataRef;
            }
        } catch (Exception e){
        }
        return df;
    }
    public DataItemRef getDataItemRef(String dataItemRefName) {
        Log.println( 2, "PlanImpl: getDataItemRef("+dataItemRefName+")") ;
        // Null or empty names return null without touching the proxy; otherwise the first element
        // of the lookup, or null when it found nothing.
        if((dataItemRefName == null) || (dataItemRefName.equals("")) ){
            Log.println( 0, "PlanImpl:getDataItemRef(dataItemRefName) invalid input paramter dataItemRefName: "+dataItemRefName ) ;
            return null;
        }
        DataItemRef[] dataRef = getDataItems(dataItemRefName);
        DataItemRef df = null;
        if(dataRef!=null)        
            df = dataRef[0]; 
        return df;
    }
    public DataItemRef[] getDataItemRefs() {
        Log.println( 2, "PlanImpl: getDataItemRefs()");
        // Null from getDataItems means a failure here, since an empty dataset gives an empty
        // array.
        return getDataItems(null);
    }

    public synchronized void removeDataItemRef( String dataItemRefName ) throws ModelInternalException {
        Log.println(2, "PlanImpl: removeDataItemRef("+dataItemRefName+")") ;
        if ( dataItemRefName == null )
            throw new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER ) ;
        try {
            boolean found = false ;
            assertConnectedToProxy() ;
            ProcessDefinitionStruct pds = getMyStruct() ;
            DataSetDefinitionStruct dsds= pds.dataset ;

            DataSetDefinitionElementStruct[] dseStruct = dsds.elements ;
            int length = dseStruct.length ;
            // The new array is one shorter and every non-matching element is copied in order;
            // removing b from [a, b, c] leaves [a, c]. With an empty dataset the size is -1, array
            // creation throws, and the caller gets REMOVE_DATA_ITEM_FAILED.
            DataSetDefinitionElementStruct[] newdse = new DataSetDefinitionElementStruct[ length - 1 ] ;
            int count = 0 ;
            for ( int i = 0 ; i < length ; i++ ) {
                if ( dataItemRefName.equals( dseStruct[ i ].name ) )
                    found = true ;
                else
                    newdse[ count++ ] = dseStruct[ i ] ;
            }

            // A name not present raises DATA_REF_NOT_FOUND, which the catch wraps as
            // REMOVE_DATA_ITEM_FAILED; the dataset is rewritten only when the name was found.
            if ( !found ) {
                Log.println( 0, "PlanImpl.removeDataItemRef: Data item reference, " + dataItemRefName + ", not found" ) ;
                throw new ModelInternalException( ErrorMessage.DATA_REF_NOT_FOUND , dataItemRefName ) ;
            }

            dsds.elements = newdse ;
            dsds.definitionId = _planId ;
            pds.dataset = dsds ;
            _pdProxy.setProcessDataSetDefinition( pds.dataset,_context) ;
        } 
        catch( Exception e ) {
            throw new ModelInternalException( ErrorMessage.REMOVE_DATA_ITEM_FAILED, e ) ;
        }
    }

    public synchronized void removeAllDataItemRefs() throws ModelInternalException{
        Log.println(2, "PlanImpl: removeAllDataItemRefs()");

        try {
            assertConnectedToProxy();
            ProcessDefinitionStruct pds = getMyStruct();
            // The dataset is replaced by a freshly constructed struct and sent to the proxy in one
            // step, without looking at the old elements.
            pds.dataset = new DataSetDefinitionStruct();
            _pdProxy.setProcessDataSetDefinition(pds.dataset, _context);
        } catch(Exception e){
            throw new ModelInternalException(ErrorMessage.REMOVE_DATA_ITEM_FAILED, e);
        }
    }

    public String validateProcessDef() throws WFInternalException, WFServerException, ModelException {
        Log.println(2, "PlanImpl: validateProcessDef()") ;
        // A session is required because the validation itself is done by WFSessionImpl; without
        // one ModelException 18828 is thrown.
        if(_wfSession == null){
            Log.println(0, "Validating ProcessDefinition failed. User not logged in");
            throw new ModelException(18828L,"User not logged in");
        }

        try {
            assertConnectedToProxy() ;
            ProcessDefinitionStruct pds = getMyStruct();
            // The server's validation text comes first and a size warning is appended to it, so an
            // oversized plan is reported rather than refused here. Example: a size of 600000
            // appends "Plan size 600000 exceeds the max allowed size of 524288 bytes."
            String validation = ((WFSessionImpl)_wfSession).validateProcessDef(pds);
            new PlanSizeCalculator(_wfSession);
            long sizeOfPlan = PlanSizeCalculator.sizeOfPlan(this);
            if (sizeOfPlan > 524288L) {
                validation += "Plan size " + sizeOfPlan + " exceeds the max allowed size of " + 524288L + " bytes.";
            }
            return validation;
        } catch (Exception  e) {
            throw new ModelInternalException(ErrorMessage.VALIDATE_PLAN_FAILED, e);
        }
    }

    // check the values of DataItemRef and TimerDef based on the type.
    private String validateDataTypeAndValues(Plan p) throws ModelException
    {
        // Collects messages from four sources into one string: data item values, plan timers,
        // timers of nodes that support them, and the branch specs of condition nodes; an empty
        // result means every check passed.
        StringBuffer msg = new StringBuffer();

        DataItemRef[] dataItemRefs = p.getDataItemRefs();
        if (dataItemRefs != null)
        {
            for (int i=0; i<dataItemRefs.length; i++)
                msg.append(validateValueForType(dataItemRefs[i].getType(), dataItemRefs[i].getValue()));
        }
        TimerDef[] timers = p.getTimers();
        if (timers != null)
        {
            for (int i=0; i<timers.length; i++)
                msg.append(validateTimer(timers[i], p));
        }
        Node[] nodes = p.getNodes();
        if (nodes != null)
        {
            for (int i=0; i<nodes.length; i++)
            {
                if (nodes[i].supportTimer())
                {
                    timers = nodes[i].getTimers();
                    for (int j=0; j<timers.length; j++)
                        msg.append(validateTimer(timers[j], p));
                }
                if (nodes[i].supportConditionSpec())
                    msg.append(validateConditionSpec(nodes[i], p));
            }
        }
        return msg.toString();
    }

    private String validateConditionSpec(Node node, Plan p) throws ModelInternalException
    {
        String msg = "";
        // Only a spec whose condition attribute names an existing data item is checked; each
        // branch value is then validated against that item's type.
        ConditionSpec spec = node.getConditionSpec();
        if (spec != null)
        {
            String attr = spec.getConditionAttribute();
            if (attr != null && !attr.equals(""))
            {
                DataItemRef dataItemRef = p.getDataItemRef(attr);
                if (dataItemRef != null)
                {
                    BranchSpec[] order = spec.getEvalOrder();
                    if (order != null)
                        msg += validateBranchSpecs(dataItemRef, order);
                }
            }                
        }
        return msg;
    }

    private String validateBranchSpecs(DataItemRef dataItemRef, BranchSpec[] order)
    {
        String msg = "";
        for (int i=0; i<order.length; i++)
        {
            msg += validateValueForType(dataItemRef.getType(), order[i].getValue());

            // For BOOLEAN items only comparison operators 0 and 1 are accepted, and the branch
            // value itself must still be "true" or "false".
            if (("BOOLEAN".equals(dataItemRef.getType())) &&
                    (order[i].getComparisonOperator() != 0) &&
                    (order[i].getComparisonOperator() != 1))
                msg += "Comparison operator is not valid for BOOLEAN type: " + dataItemRef.getType() + ".";
        }
        return msg;
    }

    private String validateTimer(TimerDef timer, Plan p) throws ModelException
    {
        String msg = "";
        // The timer's time names a data item, and when no such item exists nothing is reported.
        // Null or BOOLEAN types are refused; otherwise an empty value or one starting with a minus
        // sign, such as "-5" or " -5" after trimming, is reported as an invalid duration.
        DataItemRef dataItemRef = p.getDataItemRef(timer.getTime());
        if (dataItemRef != null)
        {
            String type = dataItemRef.getType();
            if (type == null || type.equals("BOOLEAN"))
            {
                msg += "Timer name '" + timer.getName() + "', Data type is invalid for timer time: " + type + '.';
            }
            else
            {
                String value = dataItemRef.getValue();
                if (value == null || value.length() == 0 || value.trim().startsWith("-"))
                    msg += "Timer name '" + timer.getName() + ", Timer duration is invalid: " + value + ".";
            }
        }
        return msg;
    }


    private String validateValueForType(String type, String value)
    {
        String msg = "";
        // A missing type or value produces no message. BOOLEAN accepts exactly "true" or "false"
        // in lower case, and the numeric types must parse with the matching Java parser; for
        // example "3000000000" is illegal for INTEGER but legal for LONG.
        if (type == null || value == null)
            return msg;

        if (type.equals("BOOLEAN"))
        {
            if (!value.equals("true") && !value.equals("false"))
                msg += "UDA value is illegal for data type BOOLEAN: " + value + ".";
        }
        else if (type.equals("INTEGER"))
        {
            try
            {
                Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
                msg = "UDA value is illegal for data type INTEGER: " + value + ".";
            }
        }
        else if (type.equals("LONG"))
        {

            try
            {
                Long.parseLong(value);
            }
            catch (NumberFormatException e)
            {
                msg = "UDA value is illegal for data type LONG: " + value + ".";
            }
        }
        else if (type.equals("FLOAT"))
        {
            try
            {
                Float.parseFloat(value);
            }
            catch (NumberFormatException e)
            {
                msg = "UDA value is illegal for data type FLOAT: " + value + ".";
            }
        }
        else if (type.equals("BIGDECIMAL"))
        {
            try
            {
                new BigDecimal(value);
            }
            catch (NumberFormatException e)
            {
                msg = "UDA value is illegal for data type BIGDECIMAL: " + value + ".";
            }
        }
        else if (type.equals("DATE"))
        {
            // Check the date values.
            try
            {
                // Three readings are tried in turn: the default locale's medium date-time format,
                // then a count of milliseconds, then the Date(String) constructor; the value is
                // reported only when all three fail.
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
                df.parse(value);
            }
            catch (ParseException e)
            {
                // Try to parse assuming it is in millis
                try
                {
                    long dateInLongFormat = Long.parseLong(value);
                    Date date = new Date(dateInLongFormat);
                }
                catch(Exception e1)
                {
                    try
                    {
                        // Try the format accepted by Date(String).
                        Date date = new Date(value);
                    }
                    catch(Exception e2)
                    {
                        msg = "UDA value is illegal for data type DATE: " + value + ".";
                    }
                }
            }
        }
        else if (!type.equals("STRING"))
            msg = "Illegal data type: " + type + ".";
        return msg;

    }


    public synchronized Plan createProcessDef() throws WFInternalException, WFServerException, 
    ModelInternalException {
        Log.println(2, "PlanImpl: createProcessDef()") ;
        // A session is required, and the plan must fit the same 524288-byte size limit as
        // commitEdit before saveBrandNew is called.
        if(_wfSession == null){
            Log.println(0, "PlanImpl.createProcessDef: Creating plan failed. User not logged in");
            throw new ModelInternalException(ErrorMessage.CREATE_PLAN_FAILED, "User not logged in");
        }
        try {
            
            new PlanSizeCalculator(_wfSession);
            long sizeOfPlan = PlanSizeCalculator.sizeOfPlan(this);
            if (sizeOfPlan > 524288L) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_PLAN_SIZE_EXCEEDED);
                sof.setParam(0, Long.toString(sizeOfPlan));
                sof.setParam(1, Long.toString(524288L));				
				Log.println(0, "PlanImpl: createProcessDef: " + sof);
				throw sof;
			}
        }
        catch (ModelException  me){
            // A ModelException raised by the size step is rewrapped as a ModelInternalException.
            throw new ModelInternalException(me);
        }

        ProcessDefinitionProxy iflowPd = null;
        try {
            // saveBrandNew yields a new proxy and the result is a fresh PlanImpl around it; Iflow
            // and model failures become WFServerException, anything else WFInternalException with
            // COMMUNICATION_TO_SERVER_FAILED.
            iflowPd = _pdProxy.saveBrandNew() ;
            return new PlanImpl( iflowPd, _wfSession ) ;
        } 
        catch ( Exception e) {
            Log.println(0, "PlanImpl.createProcessDef: "+e);
            if(e instanceof IflowException || e instanceof ModelException) 
                throw new WFServerException( e ) ;
            else
                throw new WFInternalException( ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, e );
        }

    }

    public synchronized ProcessInstance createProcessInstance() throws WFServerException, 
    WFInternalException,ModelInternalException { 
        ProcessInstance newPi ;
        try {
            UserAgentProxy userAgentProxy = ((WFSessionImpl)_wfSession).getUserAgent(); 
            // An id of -1 means the definition was never resolved, so no instance can be started;
            // a missing context is filled from the session just below, as for plans built by the
            // field constructor.
            if( _planId == -1 ) {
                throw new ModelInternalException( ErrorMessage.PLAN_PEER_IS_NULL, 
                "no Plan found on Server" ) ;
            }

            if( _context == null )
                _context = ((WFSessionImpl)_wfSession).getContext() ;

            // The server creates the instance and returns its id, which is then used to fetch an
            // instance proxy and wrap it with the session; failures go through wrapAndThrow, so
            // the return null is never reached.
            long newPIId = userAgentProxy.pdCreateProcess( _planId, _context ) ;
            ProcessInstanceProxy newProxy = ProcessInstanceProxy.getProcInstProxy( newPIId, 
                    userAgentProxy, 
                    _context ) ;
            newPi = (ProcessInstance)new ProcessInstanceImpl(newPIId, newProxy, _wfSession) ;
        }
        catch( Exception e ) {
            wrapAndThrow( e ) ;
            return null ;
        }
        return newPi ;
    }

    public String getCommitScript() {
        if(_commitScript != null)
            return _commitScript;

        String commitScript = null ;
        try {
            commitScript = getMyStruct().commitScript ;
        }
        catch( Exception e ) {
            swallowException(e, "getCommitScript()") ;
        }
        return commitScript ;
    }

    public synchronized void setCommitScript(String script) {
        try {
            // The script setters silently do nothing when the plan is not in edit mode and only
            // log failures; no length or content checks are applied to the script.
            if( !isInEditMode() ) return ;
            getMyStruct().commitScript = script ;
        }
        catch( Exception e ) {
            swallowException(e, "setCommitScript()") ;
        }
    }

    public String getInitScript() {
        if(_initScript != null)
            return _initScript;

        String initScript = null ;
        try {
            initScript = getMyStruct().initScript ;
        }
        catch( Exception e ) {
            swallowException(e, "getInitScript()") ;
        }
        return initScript ;
    }

    public synchronized void setInitScript( String script ) {
        try {
            if( !isInEditMode() ) return ;
            getMyStruct().initScript = script ;
        }
        catch( Exception e ) {
            swallowException(e, "setInitScript()") ;
        }
    }

    public String getProcOwnerRoleScript() {
        if(_procOwnerRoleScript != null)
            return _procOwnerRoleScript;

        String procOwnerScript = null ;
        try {
            procOwnerScript = getMyStruct().processOwnerScript ;
        }
        catch( Exception e ) {
            swallowException(e, "getProcOwnerRoleScript()") ;
        }
        return procOwnerScript ;
    }

    public synchronized void setProcOwnerRoleScript( String script ) {
        try {
            if( !isInEditMode() ) return ;
            getMyStruct().processOwnerScript = script ;
        }
        catch( Exception e ) {
            swallowException(e, "setProcOwnerRoleScript()") ;
        }
    }

    public String getProcOwnerRole() {
        if(_procOwnerRole != null)
            return _procOwnerRole;

        String procOwnerRole = null ;
        try {
            procOwnerRole = getMyStruct().processOwnerRole ;
        }
        catch( Exception e ) {
            swallowException(e, "getProcOwnerRole()") ;
        } 
        return procOwnerRole ;
    }

    public synchronized void setProcOwnerRole(String owner) {

        // A null role or one containing a comma is ignored without any error, and longer roles are
        // cut to 64 characters, so a 70-character role keeps its first 64. The edit-mode test
        // comes after this, and outside edit mode the call also does nothing.
        if(!(((owner == null))||(owner.indexOf(',') != -1)))
        {
            if( owner.length() > 64 ){
                owner = owner.substring( 0, 64 );

            }
            try {
                if( !isInEditMode() ) return ;
                getMyStruct().processOwnerRole = owner;
            }
            catch( Exception e ) {
                swallowException(e, "setProcOwnerRole()") ;
            }
        }
    }

    public String getPlanIdentifier() {
        if(_planIdentifier != null)
            return _planIdentifier;

        String planIdentifier = null ;
        try {
            planIdentifier = getMyStruct().templateIdentifier ;
        }
        catch( Exception e ) {
            swallowException(e, "getPlanIdentifier()") ;
        }
        return planIdentifier ;

    }

    public synchronized void setPlanIdentifier(String identifier) {
        try { 
            if( !isInEditMode() ) return ;
            // A null identifier is ignored and one longer than 256 characters is cut to its first
            // 256; outside edit mode nothing happens.
            if( identifier == null ) return ;
            if( identifier.length() > 256 ){ 
                identifier = identifier.substring( 0, 256 );
            }
            getMyStruct().templateIdentifier = identifier ;
        }
        catch( Exception e ) {
            swallowException(e, "setPlanIdentifier()") ;
        }
    }

    public synchronized void setWFSession(WFSession wfs){
        // Only the first session sticks: a second call is logged and ignored.
        if( _wfSession != null){
            Log.println(0, "PlanImpl: setWFSession(wfs): This process definition "+
                    "already contains a session object");
            return;
        }
        try {
            _wfSession = wfs;
            // Field and context are set before the proxy is told, so if the proxy call throws, the
            // session and context stay set, getOwner is skipped, and the error is only logged.
            _context = ((WFSessionImpl)_wfSession).getContext() ;

            _pdProxy.setWFSession( (WFSessionImpl) wfs );
            // If the plan has no owner yet, the session user becomes the owner
            getOwner();
        }
        catch (Exception  e) {
            swallowException(e, "setWFSession") ;
        }
    }

    public int getState() {
        // -1 marks both a state that was not cached and one that could not be read.
        if(_state != -1)
            return _state;

        int state = -1 ;
        try {
            state = getMyStruct().state ;
        }
        catch( Exception e ) {
            swallowException(e, "getState()") ;
        }
        return state ;
    }


    void receivedNtfx( NtfxEvent event ) {
        Log.println( 2, "PlanImpl: receivedNtfx(NtfxEvent)" ) ;
        try 
        {
        	// The notification's contents are not inspected; every received notification is
        	// re-fired as event 2013 for this plan, and a firing error is only logged.
        	fireEvent( 2013, this, 0) ;
        } catch (Exception e)
        {
            Log.println(0, "PlanImpl.receivedNtfx: "+e);
        }
    }

    public String getOwner() throws ModelException {
        if(_owner != null)
            return _owner;

        String owner = null ;
        try {
            ProcessDefinitionStruct pds = getMyStruct();
            String procOwner = pds.owner;
            // Resolution order is the cached owner, then a non-empty owner in the struct, then the
            // session user, which is also written into the struct. With no session and no stored
            // owner the result is null.
            if (procOwner != null && procOwner.length() >0)
                owner = procOwner;
            else if(_wfSession != null){
                owner = _wfSession.getUserName() ;
                // Note that we are updating the owner here while we're at it...
                pds.owner = owner;
            }
        }
        catch( Exception e )
        {
            wrapAndThrow( e ) ;
        }
        return owner ;
    }

    public void setOwner(String owner) throws ModelException {
        // Owners must be 1 to 64 characters with no comma; anything else is
        // INVALID_INPUT_PARAMETER before the edit mode is checked.
        if((owner ==null)||(owner.length() >64)||(owner.length()==0)||(owner.indexOf(',') != -1)){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "PlanImpl.setOwner: "+ sof);
            throw sof;
        }
        try {
            if( !isInEditMode() ) 
                throw new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);

            String currentOwner = getMyStruct().owner;
            // Whitespace-only counts as no owner, so any valid name may then be set. An admin
            // session may always replace an existing owner, another session only when its user is
            // the current owner and getState() is 0; in every other case, including no session,
            // the owner stays unchanged without an error.
            if((currentOwner ==null)||(currentOwner.trim().length()<=0)){
                getMyStruct().owner = owner;
            }else{
                if(_wfSession!= null){
                    if( _wfSession instanceof WFAdminSession){
                        getMyStruct().owner = owner;
                    }else{
                        String sessionUser = _wfSession.getUserName();
                        if(sessionUser.equals(currentOwner) && (getState() ==  0)){
                            getMyStruct().owner = owner;
                        }
                    }
                }
            }

        }catch (Exception  e ) {
            throw new ModelException(ErrorMessage.COULD_NOT_SET_PROCESS_OWNER, e ) ;
        }
    }


    public void setTimers( TimerDef[] timers ) throws ModelException {
        try {
            // Every entry is checked for null before anything is deleted, so a bad array leaves
            // the existing timers in place.
            if( timers == null) {
                Log.println(0, " PlanImpl.setTimers(): Set timers failed. Invalid input parameter: timers ."+timers );
                throw new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid timer: " +timers );
            }
            for (int i=0; i<timers.length;i++){
                if(timers[i] == null){
                    Log.println(0, "PlanImpl.setTimers(TimerDef[]):Add timer failed. Invalid timer parameter. " + timers[i]);
                    throw new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid timer parameter = " +timers[i]);	
                }
            }

            // delete all existing timer definitions
            _pdProxy.deleteAllProcessTimerDefinitions() ;

            // now add the timers
            TimerDef td = null;
            // After all existing timers are removed, the new ones are added in array order; if an
            // addTimer fails partway, the timers added so far remain and the failure goes through
            // wrapAndThrow.
            for ( int i = 0; i < timers.length; i++ ) {
                addTimer( timers[ i ] ) ;
            }
        } 
        catch( Exception e ) {
            wrapAndThrow( e ) ;
        }
    }

    public TimerDef addTimer(TimerDef td) throws ModelException {
        if( td == null ) {
            Log.println(0, " PlanImpl.addTimer(): Add timers failed. Invalid input parameter: timers ."+td );
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid timer: " +td);
        }
        int timeType = td.getType();
        // Only timer types 0 to 4 are accepted; anything else is INVALID_TIMER_TYPE before the
        // proxy is touched.
        if( timeType != 2 && timeType != 0
                && timeType != 1 && timeType != 3 
                && timeType != 4) {
            Log.println( 0, "PlanImpl.addTimer(TimerDef): invalid timer type passed: " +
                    timeType ) ;
            throw new ModelInternalException( ErrorMessage.INVALID_TIMER_TYPE, "Timer type = " + 
                    timeType ) ;
        }
        try {
            assertConnectedToProxy() ;
            // td must be a TimerDefImpl: the proxy stores its struct form and returns the new id,
            // which is written back into td together with this plan, so the caller's own object is
            // returned.
            long id = _pdProxy.addProcessTimerDefinition( ((TimerDefImpl)td).toProcessTimerIdl(), _context ) ;
            // put the id in the struct
            ((TimerDefImpl)td ).setPlan( this ) ;
            ((TimerDefImpl)td ).setId( id ) ;
            return td ;
        }
        catch (Exception  e) {
            Log.println(0, "PlanImpl.addTimer: "+e);
            // Iflow errors become WFServerException and anything else, including a failed cast,
            // WFInternalException.
            if (e instanceof IflowException)
                throw new WFServerException( e ) ;
            else
                throw new WFInternalException( ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, e ) ;
        }
    }

    public TimerDef[] getTimers() throws ModelException {
        // One new TimerDefImpl per timer struct in struct order; getMyStruct connects first, so a
        // failure arrives as a ModelInternalException.
        ProcessTimerDefinitionStruct[] timers = getMyStruct().timerDefinitions ;
        int count = timers.length ;
        TimerDef[] tds = new TimerDef[ count ] ;
        for( int i = 0; i < count; i++ ) {
            tds[ i ] = (TimerDef)new TimerDefImpl( this, timers[ i ] ) ;
        }
        return tds ;
    }


    public TimerDef getTimer(long tdid) throws ModelException {
        TimerDef _timerDef = null;
        try{
            assertConnectedToProxy();
            // The timer is fetched from the proxy by id rather than from the struct, and any
            // failure is reported as GET_TIMER_FAILED.
            ProcessTimerDefinitionStruct timer = _pdProxy.getProcessTimerDefinition(tdid);
            _timerDef = (TimerDef)new TimerDefImpl(this, timer);
            return _timerDef;
        } catch(Exception e){
            Log.println(0, "PlanImpl.getTimer: Can't find timer "+tdid);
            throw new ModelException(ErrorMessage.GET_TIMER_FAILED, e);
        }

    }

    public void removeTimer(TimerDef td) throws ModelException {
        if( td == null ) {
            Log.println(0, " PlanImpl.removeTimer(): remove timer failed. Invalid input parameter: timers ."+td );
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid timer: " +td);
        }
        try {
            assertConnectedToProxy() ;
            // Deletion is by the timer's id alone, through the proxy with the context.
            _pdProxy.deleteProcessTimerDefinition( td.getId(), _context ) ;
        }
        catch (Exception e) {
            Log.println(0, "PlanImpl.removeTimer: "+e);
            if (e instanceof IflowException)
                throw new WFServerException( e ) ;
            else
                throw new WFInternalException( ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, e ) ;
        }
    }

    public void reorderTimers(TimerDef[] tds) throws ModelException 
    {
        if(tds == null){
            Log.println(0, " PlanImpl.reorderTimers(): reorder timers failed. Invalid input parameter: timers ."+tds );
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid timerDef parameter: " +tds);
        }
        for (int i =0; i < tds.length; i++){
            if(tds[i] ==null){
                Log.println(0, " PlanImpl.reorderTimers(): reorder timers failed. Invalid timer def parameter at index "+i  );
                throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            }
        }

        try{
            ProcessTimerDefinitionStruct[] timers = getMyStruct().timerDefinitions;
            boolean found = false;
            int count = tds.length;
            int size = timers.length;
            // The new order must name exactly the existing timers: the count must match and each
            // id must exist, otherwise INVALID_TIMER_OBJECT is thrown and the catch wraps it as
            // REORDER_TIMERS_FAILED. Example: existing ids 10, 11, 12 with input [12, 10, 11] are
            // accepted.
            if(count != size)
            {
                Log.println(0, "PlanImpl.reorderTimers(): Reorder timers failed. Invalid timers passed. "+ size);
                throw new ModelInternalException(ErrorMessage.INVALID_TIMER_OBJECT, "Number of timers does not match existing: " + size );
            }
            for (int i = 0; i<count; i++)
            {
                found = false;
                for (int j = 0; j<size; j++)
                {
                    long tdId = timers[j].timerDefinitionId;
                    if( tds[i].getId() == tdId ){
                        found = true;
                        break;
                    }
                }
                if (!found){
                    Log.println(0, "PlanImpl.reorderTimers(): Invalid timer passed. Reorder timers failed: name = "+
                            tds[i].getName());
                    throw new ModelInternalException(ErrorMessage.INVALID_TIMER_OBJECT, "Name = " +
                            tds[i].getName());
                }
            }
            // Reordering deletes all timer definitions and adds them back in the caller's order
            // through addTimer, which writes the id the proxy returns back into each object.
            _pdProxy.deleteAllProcessTimerDefinitions();
            for (int i =0; i<size; i++)
            {
                addTimer(tds[i]);
            }
        }
        catch(Exception  e )
        {
            throw new ModelException(ErrorMessage.REORDER_TIMERS_FAILED, e);

        }
    }

    public String getVersion() 
    {
        // Joins the two version numbers with a dot, so 2 and 3 give "2.3" and unresolved versions
        // give "-1.-1".
        return "" +getMajorVersion()+"."+getMinorVersion() ;
    }

    public JavaActionSet getInitJavaActionSet() throws ModelException
    {
        JavaActionSet initJavaActionSet = null ;
        try {
            // The action set is kept in the struct as XML; a null or empty string means none and
            // returns null, otherwise the XML is converted back into an action set. The commit and
            // owner-role variants below follow the same scheme.
            String initActionSet = getMyStruct().initJavaActionSet ;

            if ( initActionSet != null && initActionSet.length() > 0) {
                initJavaActionSet = (JavaActionSet)new
                JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(initActionSet) ) ;
            }

            return initJavaActionSet ;
        }
        catch( Exception e ) {
            throw new ModelException( ErrorMessage.GETJAVAACTIONFAILED, e ) ;
        }
    }

    public synchronized void setInitJavaActionSet(JavaActionSet actionSet) throws ModelException {
        Log.println(2, "setInitJavaActionSet()") ;

        // A null set is refused and the plan must be in edit mode; the set is cast to the
        // server-side JavaActionSet type and stored as XML, so another implementation fails the
        // cast and surfaces as SETJAVAACTIONFAILED.
        if (actionSet == null)
        {
            Log.println(0, " PlanImpl.setInitJavaActionSet(): Invalid java action set");
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        try {
            if( !isInEditMode() ) 
                throw new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);

            String initAction = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)actionSet);  
            getMyStruct().initJavaActionSet = initAction ;
        }
        catch( Exception e ) {
            throw new ModelException( ErrorMessage.SETJAVAACTIONFAILED, e ) ;
        }
    }

    public JavaActionSet removeInitJavaActionSet() throws ModelException {
        Log.println(2, "removeInitJavaActionSet()") ;

        // Outside edit mode the call fails with INVALID_INPUT_PARAMETER; otherwise the previous
        // set, or null if none, is returned and the stored XML is cleared to an empty string.
        if( !isInEditMode() ) 
        {
            throw new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        JavaActionSet initJavaActionSet=null;
        try {
            String initActionSet = getMyStruct().initJavaActionSet ;
            if ( initActionSet != null && initActionSet.length() > 0) 
            {
                initJavaActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(initActionSet));
            }
            getMyStruct().initJavaActionSet = "" ;
            return initJavaActionSet ;                
        }
        catch( Exception e ) {
            throw new ModelException(e) ;
        }
    }

    public JavaActionSet getCommitJavaActionSet() throws ModelException
    {
        Log.println(2, "getCommitJavaActionSet()") ;
        JavaActionSet commitActionSet = null ;
        try {
            String commitAction = getMyStruct().commitJavaActionSet ;
            // Same XML scheme as getInitJavaActionSet, reading commitJavaActionSet instead.
            if ( commitAction != null && commitAction.length() > 0) 
            {
                commitActionSet = (JavaActionSet)new JavaActionSetImpl( 
                        (com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(commitAction)) ;
            }
            return commitActionSet ;
        }
        catch( Exception e ) {
            throw new ModelException( ErrorMessage.GETJAVAACTIONFAILED, e ) ;
        }
    }

    public synchronized void setCommitJavaActionSet(JavaActionSet actionSet) throws ModelException {
        Log.println(2, "setCommitJavaActionSet()") ;

        if (actionSet == null)
        {
            Log.println(0, " PlanImpl.setCommitJavaActionSet(): Invalid java action set");
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        try {
            if( !isInEditMode() ) 
                throw new ModelException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);

            String commitActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)actionSet);
            getMyStruct().commitJavaActionSet = commitActionSet ;
        }

        catch( Exception e ) {
            throw new ModelException( ErrorMessage.SETJAVAACTIONFAILED, e ) ;
        }
    }

    public JavaActionSet removeCommitJavaActionSet() throws ModelException {
        Log.println(2, "removeCommitJavaActionSet()") ;

        // Same removal rule as removeInitJavaActionSet, clearing commitJavaActionSet.
        if( !isInEditMode() ) 
        {
            throw new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        JavaActionSet actionSet = null ;
        try {
            String commitActionSet = getMyStruct().commitJavaActionSet ;
            if ( commitActionSet != null && commitActionSet.length() > 0) 
            {
                actionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(commitActionSet))  ;      
            }  
            getMyStruct().commitJavaActionSet = "" ;
            return actionSet ;                
        }
        catch( Exception e ) {
            throw new ModelException(e) ;
        }
    }

    public JavaActionSet getProcOwnerRoleJavaActionSet() throws ModelException
    {
        Log.println(2, "getProcOwnerRoleJavaActionSet()") ;
        JavaActionSet procOwnerActionSet = null ;
        try {
            String procOwnerAction = getMyStruct().processOwnerJavaActionSet ;
            // Same XML scheme again for processOwnerJavaActionSet, but failures are reported as
            // GET_PROLOGUE_JAVAACTIONSET_FAILED.
            if ( procOwnerAction != null && procOwnerAction.length() > 0) 
            {
                procOwnerActionSet = (JavaActionSet)new JavaActionSetImpl(
                        (com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(procOwnerAction) );  

            }
            return procOwnerActionSet ;
        }
        catch( Exception e ) {
            throw new ModelException( ErrorMessage.GET_PROLOGUE_JAVAACTIONSET_FAILED, e ) ;
        }
    }

    public synchronized void setProcOwnerRoleJavaActionSet(JavaActionSet actionSet) 
    throws ModelException {
        Log.println(2, "setProcOwnerRoleJavaActionSet()") ;

        if (actionSet == null)
        {
            Log.println(0, " PlanImpl.setProcOwnerRoleJavaActionSet(): Invalid java action set");
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        try {
            if( !isInEditMode() ) 
                throw new ModelException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);

            String procOwnerAction = JavaActionSetImpl.convertToXML(
                    (com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)actionSet);
            getMyStruct().processOwnerJavaActionSet = procOwnerAction ;
        }

        catch( Exception e ) {
            throw new ModelException( ErrorMessage.SETJAVAACTIONFAILED, e ) ;
        }
    }

    public JavaActionSet removeProcOwnerRoleJavaActionSet() throws ModelException {
        Log.println(2, "removeProcOwnerRoleJavaActionSet()") ;

        if( !isInEditMode() ) 
        {
            throw new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        JavaActionSet actionSet = null ;
        try {
            String procOwnerAction = getMyStruct().processOwnerJavaActionSet ;
            if ( procOwnerAction != null && procOwnerAction.length() > 0) 
            {
                actionSet = new JavaActionSetImpl(
                        (com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(procOwnerAction));
            }
            getMyStruct().processOwnerJavaActionSet = "" ;
            return actionSet ;
        }
        catch( Exception e ) {
            throw new ModelException(e) ;
        }
    }


    private synchronized void populate(Hashtable values, int filter ) {
        Log.println(2, "PlanImpl: populate(Hashtable)") ;

        Object value;

        // Keys are small integers: 1 is the id (Long), 2 the name, 3 the title, 4 the description,
        // 5 the owner, 7 the state, and 15 and 16 the major and minor versions (Integer).
        value = values.get(new Integer(1));
        if (value != null) _planId = ((Long) value).longValue();

        value = values.get(new Integer(2));
        _name = ((String)value);
        if(filter == 15 ){
            // archived plans only carry the name
            isArchived = true;
        } else {
            value = values.get(new Integer(3));
            _title = ((String)value);
            value = values.get(new Integer(4));
            _description = ((String)value);
            value = values.get(new Integer(5));
            _owner = ((String)value);
            value = values.get(new Integer(7));
            // The state is unboxed without a null test, so key 7 must be present outside the
            // archived case; the version keys are optional and leave -1 when missing.
            _state = (Integer)value;
            value = values.get(new Integer(15));
            if (value != null) _majorVersion = (Integer)value;
            value = values.get(new Integer(16));
            if (value != null) _minorVersion = (Integer)value;
        }
    }

    private void fireEvent( int action, Object obj, int type ) {
        // Failures are logged and never reach the caller, so a notification problem cannot abort
        // the change that triggered it. In the shown calls the type is 0 with the plan, 1 with a
        // node and 2 with an arrow.
        try {
            assertConnectedToProxy() ;
            PlanEvent event = new PlanEvent( action, obj, type ) ;
            _pdProxy.fireEvent( event ) ;
        }
        catch( Exception e ) {
            swallowException( e, "fireEvent()" ) ;
        }
    }

    void arrowAdded(Arrow arrow) {
        // Package-level hooks that re-fire changes through this plan's proxy: arrowAdded sends
        // 2007, nodeMoved 2006, nodeChanged 2002 and arrowChanged 2008.
        Log.println(2, "PlanImpl: arrowAdded("+arrow.getName()+")") ;
        fireEvent(2007, arrow, 2) ;
    }


    void nodeMoved(Node node) {
        Log.println(2, "PlanImpl: nodeMoved(Node)") ;
        fireEvent(2006, node, 1) ;
    }


    void nodeChanged(Node node) {
        Log.println(2, "PlanImpl: nodeChanged("+node.getName()+")") ;
        fireEvent(2002, node, 1) ;
    }


    void arrowChanged(Arrow arrow) {
        Log.println(2, "PlanImpl: arrowChanged("+arrow.getName()+")") ;
        fireEvent(2008, arrow, 2) ;
    }

    TriggerDef constructTrigger(long trgDefId, int trgType) throws ModelException {
        TriggerDef trigger = null;
        // Only trigger type 0 has a class; any other type throws ModelException 21030 with the
        // type as text and "Plans" as parameter 1.
        switch (trgType){
        case 0:				
            trigger = new StartProcessTriggerDefImpl(this, trgDefId);
        break;
        default: 
            ModelException me = new ModelException( 21030L, Integer.toString( trgType ) ) ;
        me.setParam( 1, "Plans" ) ;
        throw me ;
        }
        return trigger ;
    }

    public synchronized TriggerDef addTrigger( String name, int triggerType) throws ModelException {
        Log.println(2, "PlanImpl: addTrigger("+name+", "+triggerType+")");
        try{
            assertConnectedToProxy() ;
            // Names must be 1 to 64 characters and the type must be 0; every failure here, these
            // checks included, is wrapped once more by the catch as a plain ModelException.
            if (name == null || name.length() == 0){
                ModelException mie = new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER);
                Log.println(0, "PlanImpl.addTrigger: "+ mie);
                throw mie;
            }
            if (name.length() > 64){
                ModelException mie = new ModelException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                mie.setParam(0, "Trigger name");
                mie.setParam(1, name);
                mie.setParam(2, Integer.toString(64));
                Log.println(0, "PlanImpl.addTrigger: "+ mie);
                throw mie;
            }
            if (triggerType != 0){
                ModelException me = new ModelException( 21030L, Integer.toString( triggerType ) ) ;
                me.setParam( 1, "Plans" ) ;
                Log.println(0, "PlanImpl.addTrigger: "+ me);
                throw me ;
            }
            // Fill instance of idl struct
            TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
            tds.label = name;
            tds.typeId = triggerType;
            // The proxy assigns the trigger id, which constructTrigger uses for the new wrapper.
            long trgDefId = _pdProxy.addTriggerDefinition( tds, null ) ;
            return constructTrigger(trgDefId, triggerType);
        } 
        catch (Exception e){
            throw new ModelException(e);
        }
    }

    public TriggerDef getTrigger(long triggerId) throws ModelException {
        Log.println(2, "PlanImpl: getTrigger("+triggerId+")");
        // Make Connection with proxy
        assertConnectedToProxy() ;
        ProcessDefinitionStruct pds = getMyStruct() ;
        // Linear scan by id; a missing id throws ModelException 21031 with the id as text.
        for (int i=0; i < pds.triggerDefinitions.length; i++ ) {

            if( pds.triggerDefinitions[i].id == triggerId ) 
            {
                int trgType = pds.triggerDefinitions[i].typeId; 
                return (constructTrigger(triggerId, trgType));
            }
        }
        throw new ModelException( 21031L, Long.toString(triggerId) ) ;
    }

    public TriggerDef[] getTriggers() throws ModelException {
        Log.println(2, "PlanImpl: getTriggers()");
        TriggerDef[] triggers = null ;
        assertConnectedToProxy() ;
        ProcessDefinitionStruct pds = getMyStruct() ;
        // Fill array of Triggers
        int size = pds.triggerDefinitions.length ;
        // One wrapper per trigger in struct order; a trigger of an unsupported type in the struct
        // makes the whole call throw.
        triggers = new TriggerDefImpl[ size ] ;
        for( int i = 0; i < size; i++ ) {
            long triggerId = pds.triggerDefinitions[i].id;
            int trgType = pds.triggerDefinitions[i].typeId;
            triggers[ i ] = constructTrigger(triggerId, trgType);
        }
        return triggers ;
    }

    public TriggerDef[] getTriggers(int type) throws ModelException {
        Log.println(2, "PlanImpl: getTriggers()");
        TriggerDef[] triggers = null ;
        assertConnectedToProxy() ;
        ProcessDefinitionStruct pds = getMyStruct() ;

        int size = pds.triggerDefinitions.length ;
        Vector v = new Vector();

        // Filtered by typeId; the result is an empty array when nothing matches.
        for( int i = 0; i < size; i++ ) {
            int trgType = pds.triggerDefinitions[i].typeId;
            if(trgType == type){
                long triggerId = pds.triggerDefinitions[i].id;
                v.addElement(constructTrigger(triggerId, trgType));
            }
        }
        triggers = new TriggerDefImpl[v.size()];
        v.copyInto( triggers );
        return triggers ;
    }

    public void removeTrigger(long triggerId) throws ModelException {
        Log.println(2, "PlanImpl: removeTrigger("+triggerId+")");
        try{
            assertConnectedToProxy();
            _pdProxy.deleteTriggerDefinition( triggerId, null ) ;
        }
        catch( Exception e ) {
            throw new ModelException(e) ;
        }
    }

    public void removeTriggers() throws ModelException {
        try{
            assertConnectedToProxy();
            // Clears every trigger definition of the plan through the proxy in one call.
            _pdProxy.deleteAllTriggerDefinitions();
        }
        catch (Exception e) {
            throw new ModelException(e);
        }
    }

    public int setTriggerState(TriggerDefinitionStruct trigger,int newState) throws ModelException {
        Log.println(2, "PlanImpl: setTriggerState("+trigger.id+", "+newState+")");
        try {
            assertConnectedToProxy();
            // The new state goes to the proxy together with the given struct, and the proxy's int
            // result is returned unchanged.
            return _pdProxy.setTriggerState(trigger,newState);
        } catch (Exception e ) {
            throw new ModelException(e);
        }
    }

    public void convertToXPDL( OutputStream out ) throws ModelException 
    {
        convertToXPDL( out, null ) ;
    }

    public void convertToXPDL( OutputStream out, Properties props ) throws ModelException 
    {
        if ( out == null )
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);

        // The server name comes from the TWFServerName option, so a session is needed; the main
        // struct is read twice, once for the sub-plan walk and once for the converter.
        String serverName = _wfSession.getServerOption( "TWFServerName" ) ; 
        // Get all the sub plans to include in the XPDL
        Vector subPlanPDS = new Vector() ; 
        getAllSubPlansProcDefStruct( getMyStruct(), subPlanPDS) ;

        XPDLConverter xpdlConverter = new XPDLConverter() ;
        xpdlConverter.convertToXPDL(  getMyStruct(), subPlanPDS, serverName, out, props) ;
    }

    public void convertToBPEL(OutputStream out) throws ModelException {
        if(out == null){
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        // BPEL export passes the session and struct to the converter without collecting sub plans.
        String serverName = _wfSession.getServerOption( "TWFServerName" ) ;

        BPELConverter bpelConverter = new BPELConverter();
        bpelConverter.convertToBPEL(_wfSession, getMyStruct(), serverName, out);
    }

    public Document convertToXPDLDom() throws ModelException 
    {
        return convertToXPDLDom( null ) ;
    }

    public Document convertToXPDLDom(Properties props) throws ModelException {
        String serverName = _wfSession.getServerOption( "TWFServerName" ) ;
        XPDLConverter xpdlConverter = new XPDLConverter() ;

        // Get all the sub plans to include in the XPDL
        Vector subPlanPDS = new Vector() ;
        // Same steps as convertToXPDL, but the converter returns a DOM Document instead of writing
        // a stream.
        getAllSubPlansProcDefStruct( getMyStruct(), subPlanPDS ) ;

        return xpdlConverter.convertToXPDLDom( getMyStruct(), subPlanPDS, serverName, props ) ;
    }

    public void convertFromXPDL( InputStream in ) throws ModelException {
        if ( in == null )
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);

        XPDLConverter xpdlConverter = new XPDLConverter() ;
        // The converter builds a new struct from the stream using the proxy; updateMyPds then
        // copies its content into this plan's struct, so the plan keeps its own id.
        ProcessDefinitionStruct newPds = xpdlConverter.convertFromXPDL( in, _pdProxy ) ;
        updateMyPds(newPds);
    }

    public void convertFromBPEL(InputStream in) throws ModelException {
        if ( in == null )
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);

        BPELConverter bpelConverter = new BPELConverter();
        // Same import path as XPDL, going through BPELConverter.
        ProcessDefinitionStruct newPds = bpelConverter.convertFromBPEL( in, _pdProxy );
        updateMyPds(newPds);
    }

    public void convertFromXPDLDom( Document doc ) throws ModelException {
        if(doc == null)
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);

        XPDLConverter xpdlConverter = new XPDLConverter();
        ProcessDefinitionStruct newPds= xpdlConverter.convertFromXPDLDom( doc, _pdProxy );
        updateMyPds(newPds);
    }

    private void updateMyPds(ProcessDefinitionStruct newPds) throws ModelException{
        ProcessDefinitionStruct orgPds = getMyStruct();

        // Child definitions of the imported struct are first stamped with this plan's id, then the
        // content fields are copied across; the process type is forced to 0 and the owner becomes
        // the session user. Fields not assigned here, such as processDefinitionId, the versions
        // and state, keep their current values.
        setProcDefId(newPds, orgPds.processDefinitionId);

        orgPds.processTypeId = 0;
        orgPds.label = newPds.label;
        orgPds.initScript = newPds.initScript ;
        orgPds.commitScript = newPds.commitScript ;
        orgPds.processOwnerScript = newPds.processOwnerScript ;
        orgPds.owner = _wfSession.getUserName() ;
        orgPds.title = newPds.title;
        orgPds.description = newPds.description;
        orgPds.processOwnerRole = newPds.processOwnerRole;
        orgPds.templateIdentifier = newPds.templateIdentifier;
        orgPds.dataset = newPds.dataset;
        orgPds.formPath = newPds.formPath;
        orgPds.activityDefinitions = newPds.activityDefinitions;
        orgPds.arrowDefinitions = newPds.arrowDefinitions;
        orgPds.timerDefinitions = newPds.timerDefinitions;
        orgPds.triggerDefinitions =newPds.triggerDefinitions;
        orgPds.customFields = newPds.customFields;
        orgPds.organization = newPds.organization;
        orgPds.initJavaActionSet = newPds.initJavaActionSet;
        orgPds.commitJavaActionSet = newPds.commitJavaActionSet;
        orgPds.processOwnerJavaActionSet = newPds.processOwnerJavaActionSet;
        orgPds.extendedAttributes = newPds.extendedAttributes;
    }

    private void setProcDefId( ProcessDefinitionStruct procDefStruct, long pdid )
    {
        // Each of the four arrays, and the trigger array inside each activity, must be non-null,
        // since they are walked without checks.
        for(int i=0;i<procDefStruct.activityDefinitions.length;i++){
            procDefStruct.activityDefinitions[i].processDefinitionId = pdid;
            for(int k=0;k<procDefStruct.activityDefinitions[i].triggerDefinitions.length;k++){
                procDefStruct.activityDefinitions[i].triggerDefinitions[k].processDefinitionId=pdid;
            }
        }
        for(int i=0;i<procDefStruct.arrowDefinitions.length;i++){
            procDefStruct.arrowDefinitions[i].processDefinitionId = pdid;
        }
        for(int i=0;i<procDefStruct.timerDefinitions.length;i++){
            procDefStruct.timerDefinitions[i].processDefinitionId = pdid;
        }
        for(int i=0;i<procDefStruct.triggerDefinitions.length;i++){
            procDefStruct.triggerDefinitions[i].processDefinitionId=pdid;

        }
    }

    /**
     * Get a canonical URI to this Plan
     */
    public String getPlanURI() throws ModelException
    {
        String planURI = null;
        try
        {
            String planName = null;
            if (_name != null)
                planName = _name;
            else
                planName = getMyStruct().label;            

            // The URI is the TWFServerEMailBaseURL option followed by ProcDef.jsp with the encoded
            // plan name and the version; a plan named Orders at version 1.2 gives the base
            // followed by "ProcDef.jsp?planName=Orders&ver=1.2". A cached name from list data is
            // used when present.
            planURI = _wfSession.getServerOption( "TWFServerEMailBaseURL" ) + "ProcDef.jsp?planName=" + 
                                                    URLEncoder.encode(planName, "UTF-8") +
                                                    "&ver=" + getVersion();
        }
        catch(Exception e)
        {
            throw new ModelException(e);
        }
        return planURI;
    }

    static void validateName(String name, boolean allowEmpty) throws ModelException {
        // Null is always refused; an empty string only when allowEmpty is false.
        if(name == null){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.EMPTY_NULL_NAME_NOT_ALLOWED);
            throw sof;
        }

        if(!allowEmpty){
            if(name.length()==0){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.EMPTY_NULL_NAME_NOT_ALLOWED);
                throw sof;
            }
        }

        // Nine characters are refused anywhere in the name: backslash, slash, colon, asterisk,
        // question mark, double quote, less-than, greater-than and vertical bar; "Q1/Q2", for
        // example, fails with DISALLOWED_CHARACTER_FOUND.
        if ((name.indexOf('\\') != -1) || (name.indexOf('/') != -1) || (name.indexOf(':') != -1) ||
                (name.indexOf('*') != -1) || (name.indexOf('?') != -1) || (name.indexOf('"') != -1) ||
                (name.indexOf('<') != -1) || (name.indexOf('>') != -1) || (name.indexOf('|') != -1))
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.DISALLOWED_CHARACTER_FOUND);
            throw sof;
        }

    }

    /**
     * @param pdsList
     * @return the vector with process definition structure details of all the sub plans.
     */
    private Vector getAllSubPlansProcDefStruct(ProcessDefinitionStruct parentPds, Vector pdsList) {
        Log.println(2, "XPDLConverter: getAllSubPlans()") ;

        if ( parentPds == null )
            return pdsList;

        ActivityDefinitionStruct[] adsArray = parentPds.activityDefinitions;

        // Only sub-process and chained-process activities are followed, and an id of -1 means no
        // sub plan is set; a sub plan that cannot be loaded is logged and skipped rather than
        // aborting the walk.
        if(adsArray!=null && adsArray.length > 0){
            for(int i=0; i < adsArray.length; i++) {
                ActivityDefinitionStruct act = adsArray[i];
                if(act.activityTypeId== Node.TYPE_SUB_PROCESS || act.activityTypeId== Node.TYPE_CHAINED_PROCESS) {

                    long id = act.subProcessDefinitionId;
                    ProcessDefinitionStruct subPlanStruct= null;

                    if(id!= -1) {
                        try {
                            PlanImpl subPlan = (PlanImpl)WFObjectFactory.getPlan( id, _wfSession);
                            subPlanStruct = subPlan.getMyStruct();
                        } catch (Exception  ex){
                            Log.println(0, "PlanImpl: getAllSubPlansProcDefStruct() : Unable to get the plan with ID "+id);
                        }
                    }
                    if(subPlanStruct != null){
                        // A plan already in the list, matched by processDefinitionId, is not added
                        // twice, and its own sub plans are not walked again.
                        boolean found = false;
                        
                        Enumeration e = pdsList.elements();
                        while(e.hasMoreElements()) {
                            long pid = ((ProcessDefinitionStruct)e.nextElement()).processDefinitionId;
                            if(subPlanStruct.processDefinitionId == pid) {
                                found = true;
                                break;
                            }
                        }
                            
                        // The walk is depth-first: if plan A lists B before C and B also calls C,
                        // the list ends as [B, C], with C added while walking B and skipped when
                        // reached again from A. The starting plan itself is not put into the list.
                        if(!found) {
                            pdsList.addElement(subPlanStruct);
                        
                            // Again recursively loop through the struct of sub plans
                            getAllSubPlansProcDefStruct(subPlanStruct, pdsList);
                        }
                    }
                }
            }
        }
        return pdsList;
    }

	public Document getExtendedAttributes() throws ModelException
	{
        try 
		{
			Document extendedAttrs = null;
			// No stored attributes gives null; otherwise the stored string is parsed into a
			// Document.
			if(getMyStruct().extendedAttributes != null)
				extendedAttrs = DOMUtils.convertStringToDocument( getMyStruct().extendedAttributes, false, false);
			return extendedAttrs;
        } 
		catch(Exception e) 
		{
            throw new ModelException( ErrorMessage.FAIL_TO_GET_EXTENDED_ATTRS, e ) ;
        }

	}

	public void setExtendedAttributes(Document attrs) throws ModelException 
	{
	   try 
	   {
            
            if( !isInEditMode() ) 
			{
                throw new ModelException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
			}

			// The root must be ExtendedAttributes.
			Element attrRoot = attrs.getDocumentElement();
			if( !attrRoot.getTagName().equals("ExtendedAttributes")) 
			{
                throw new ModelException( ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS);
			}
			// validate the child elements.
			Enumeration enum1 =  DOMUtils.getChildElements(attrRoot);
			// Every child element must be named ExtendedAttribute, and the first other child
			// refuses the whole document; an accepted document is stored serialized as a string.
			// Every failure, including a plan not in edit mode or a null document, reaches the
			// caller as FAIL_TO_SET_EXTENDED_ATTRS.
			for( ; enum1.hasMoreElements(); ) 
			{
				Element element = (Element) enum1.nextElement();

				if(element.getTagName() == null || element.getTagName().equals("ExtendedAttribute"))
					continue;
				else
					 throw new ModelException( ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS);
				
			}
			getMyStruct().extendedAttributes = DOMUtils.convertDomToString(attrs);
			
        } 
		catch(Exception e)
		{
            throw new ModelException( ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS, e ) ;
        }
            
	}
    public WFSession getSession(){
        // Null until a session is given by a constructor or by setWFSession.
        return _wfSession;
    }   
}
