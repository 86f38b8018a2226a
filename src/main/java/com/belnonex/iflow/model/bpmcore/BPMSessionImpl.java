package com.belnonex.iflow.model.bpmcore;

import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.model.bpm.BPMAdmin;
import com.belnonex.iflow.model.bpm.BPMSession;
import com.belnonex.iflow.model.bpm.DMSResource;
import com.belnonex.iflow.model.bpm.Filter;
import com.belnonex.iflow.model.bpm.ObjectList;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.workflow.Dashboard;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Implementation of the BPM API <CODE>BPMSession</CODE> interface.
 */
public class BPMSessionImpl
	implements BPMSession {
		
	// Member variables.
	private String userName = null;
	private String password = null;
		
	private Properties props = null;

	private BPMAdminImpl admin = null;

	public WFSessionImpl _wfs;

	/**
	 * Creates a session with the specified user name, password, and
	 * <code>Properties</code>.
	 * <p>
	 * <b>namedProperties includes the following properties:</b><br>
	 * 1. Named Properties relevant to the session object <br>
	 * 2. Server properties like "server.xxx" <br>
	 * 3. WFMonitorProxy properties like "WFMproxy.xxx" <br>
	 * 4. UserAgentProxy properties like "WFAgentproxy.xxx" </code>
	 */
	public BPMSessionImpl(String newUserName,
		String newPassword, Properties namedProperties) throws ModelException {

		// Store the user name and password.
		userName = newUserName;
		password = newPassword;

		// Store the props for use later.
		props = namedProperties; 
		
		// Create a WFSessionImpl.
		_wfs = new WFSessionImpl();
		// Initialization with the given properties comes before getServerList and logIn, both of
		// which act on this initialized session.
		_wfs.initForApplication(null, props);

		// Get the server to log in to.
		String[] servers = _wfs.getServerList();
		// Only the first server is used, and an empty list throws ArrayIndexOutOfBoundsException
		// before login. The session is added to sessionMap only after logIn returns, so a failed
		// login leaves no entry.
		String serverName = servers[0];

		// Perform the login.
		_wfs.logIn(serverName, userName, password);
		// store the bpm session in the hashtable
		sessionMap.put(_wfs, this);
		
	}
	
	/**
	 * Private constructor that wraps an already logged-in WFSessionImpl
	 * in a BPMSessionImpl.
	 * 
	 * @param wrappedWfs logged-in session
	 * @throws ModelException thrown in case of problems
	 */
	private BPMSessionImpl( WFSessionImpl wrappedWfs ) throws ModelException 
	{
		// Credentials and properties are taken from the already logged-in session. This lets
		// getAdmin open its admin login with the same user name and password.
		this._wfs = wrappedWfs;
		this.userName = this._wfs._userName;
		this.password = this._wfs._password;
		this.props = this._wfs.sysProps;
		
		// Registering here means later findCorrespondingSession calls for the same WFSessionImpl
		// return this wrapper instead of building another one.
		sessionMap.put(wrappedWfs, this);
	}
	
	/**
	 * Static map shared by all sessions, keyed by the underlying WFSessionImpl, with the
	 * BPMSessionImpl wrapping it as the value. Both constructors add to it.
	 */
	private static Hashtable sessionMap = new Hashtable();
	
	/**
	 * Synchronized so that the lookup and the creation on a miss happen as one step. Two threads
	 * asking through this method for the same WFSessionImpl therefore get the same wrapper.
	 */
	public static synchronized BPMSessionImpl findCorrespondingSession( WFSessionImpl wf ) throws ModelException {
		BPMSessionImpl s2 = (BPMSessionImpl)sessionMap.get(wf);
		if (s2 == null) {
			s2 = new BPMSessionImpl( wf );
		}
		return s2;
	}

	/**
	 * Logs this session out. After logging out this session, the object is no
	 * longer valid and it cannot be reused via login.
	 * 
	 * @exception ModelException -
	 *                processing error
	 */
	public void logOut() throws ModelException 
	{
	    // The two sessions are logged out separately because the admin holds its own login. Fields
	    // are nulled afterwards, so a second logOut does nothing, while most other methods on this
	    // object then fail with NullPointerException.
	    if ( _wfs != null )
	    {
	        _wfs.logOut();
	        sessionMap.remove(_wfs);
	        _wfs = null;
	    }
	    if ( admin != null )
	    {
	        admin._wfas.logOut();
	        admin._wfas = null;
	        admin = null;
	    }
	}

	/**
	 * Returns the user name associated with this session instance.
	 * 
	 * @return user name
	 */
	public String getUserName() 
	{
		return userName;
	}

	/**
	 * Returns a Plan object associated with a specified plan ID.
	 * 
	 * @param planId
	 *            - the ID of the plan to get
	 * @return a Plan instance
	 * @exception ModelException -
	 *                processing error
	 */
	public Plan getPlan(long planId) throws ModelException {
		return WFObjectFactory.getPlan(planId, _wfs);
	}

	/**
	 * Creates a new plan via system default values.
	 * 
	 * @return a new, empty plan instance
	 * @exception ModelException -
	 *                processing error
	 */
	public Plan newPlan() throws ModelException {
		// The new plan is bound to this session's login, so later operations on it run as this
		// user.
		Plan p = WFObjectFactory.getPlan();
		p.setWFSession(_wfs);
		return p;
	}

	/**
	 * Copies an existing plan to a new plan name.
	 * 
	 * @param newPlanName
	 *            - the name of the new plan
	 * @param srcPlan
	 *            - the existing plan from which to copy
	 * @return a Plan instance
	 * @exception ModelException -
	 *                processing error
	 */
	public Plan copyPlan(String newPlanName, Plan srcPlan)
		throws ModelException {
		// The copy is made by the source plan itself, through whatever session that plan is bound
		// to.
		return srcPlan.saveAs( newPlanName );
	}

	/**
	 * Deletes the plan identified by planId from the system.
	 * 
	 * @exception ModelException -
	 *                processing error
	 */
	public void deletePlan(long planId)
		throws ModelException {
		_wfs.deletePlan(planId);
	}

	/**
	 * Obtains a ProcessInstantiator instance that can be used to instantiate a
	 * sub-process.
	 * 
	 * @param subPlanId
	 *            - the ID of the sub-plan to instantiate
	 * @return a ProcessInstantiator instance
	 * @exception ModelException -
	 *                processing error
	 */
	public ProcessInstantiator getProcessInstantiator(long subPlanId)
		throws ModelException {
		return WFObjectFactory.getProcessInstantiator(subPlanId, _wfs);
	}

	/**
	 * Starts a new process based on a specified plan.
	 * 
	 * @param planId
	 *            - the ID of the plan to instantiate
	 * @return a new process instance
	 * @exception ModelException -
	 *                processing error
	 */
	public ProcessInstance createProcessInstance(long planId)
		throws ModelException {
		return WFObjectFactory.createProcessInstance(planId, _wfs);
	}

	/**
	 * Returns a ProcessInstance object representing a process instance
	 * identified by the specified ID.
	 * 
	 * @param processInstanceId
	 *            - the ID of the process instance to get
	 * @return a ProcessInstance
	 * @exception ModelException -
	 *                processing error
	 */
	public ProcessInstance getProcessInstance(long processInstanceId)
		throws ModelException {
		return WFObjectFactory.getProcessInstance(processInstanceId, _wfs);
	}

	/**
	 * Returns a WorkItem object for the specified work item ID.
	 * 
	 * @param workItemId
	 *            - the ID of the work item to get
	 * 
	 * @exception ModelException -
	 *                processing error
	 */
	public WorkItem getWorkItem(long workItemId) throws ModelException {
		return WFObjectFactory.getWorkItem(workItemId, _wfs);
	}

	/**
	 * Triggers an event raised outside of the system and returns a trigger
	 * result.
	 * 
	 * @param triggerEventDocument
	 *            - a document containing the raised trigger and any associated
	 *            attachments or variables
	 * @exception ModelException -
	 *                processing error
	 */
	public TriggerResult processTriggerEvent(InputStream triggerEventDocument)
		throws ModelException {
		return WFObjectFactory.processTriggerEvent(
			convertStreamToString(triggerEventDocument), 
			_wfs);
	}

	/**
	 * Returns an object for a DMS resource associated with the specified path.
	 * 
	 * @return a DMSObject interface representing the DMS resource
	 * @exception ModelException -
	 *                always, since this is not implemented
	 */
	public DMSResource getDMSResource(String path)
		throws ModelException {
			
		// Not implemented yet.
		throw new ModelException(0L, "not implemented yet");
	}

	/**
	 * Get the String value associated with the specified parmName from the
	 * server options.
	 * 
	 * @param parmName
	 *            - the name of the parm to get along with its value
	 * @return the value associated with this parm name
	 * @exception ModelException -
	 *                processing error
	 */
	public String getServerOption(String parmName) throws ModelException {
		return _wfs.getServerOption(parmName);
	}

	/**
	 * Returns an array of objects containing the history of all plan versions
	 * associated with planName
	 * 
	 * @param planName - the name of the plan 
	 * @return the array of plan Versions for the specified
	 *         planName.
	 * @exception ModelException
	 */
	public PlanVersionHistoryElement[] getPlanVersionHistory( String planName ) throws ModelException 
	{
		return _wfs.getPlanVersionHistory(planName);
	}

	/**
	 * Refreshes the metadata of server side plan cache
	 * 
	 * @exception ModelException
	 */
	public void refresh() throws ModelException {
		WFObjectFactory.refresh(_wfs);
	}

	/**
	 * Returns the server statistics
	 * 
	 * @return String representation of the server statistics
	 * @exception ModelException
	 */
	public String dumpServerStatistics() throws ModelException {
		return _wfs.dumpServerStatistics();
	}

	/**
	 * Returns the administration component
	 * 
	 * @return BPMAdmin the admin commands
	 * @exception ModelException
	 */
	public BPMAdmin getAdmin() throws ModelException
	{
		// Check if we have already created an admin
		// if not, then create one
		if (admin == null)
			admin = new BPMAdminImpl(this);

		// The admin is created on the first call and reused afterwards. Its login stays open until
		// logOut.
		return admin;
	}

	/**
	 * Returns an empty filter object to be used for querying, either the ToDo
	 * queue or process instances.
	 * 
	 * @param objectType
	 *            - type of object to query across.
	 * @return Filter object with no filter criteria applied
	 */

	public Filter newFilter(int objectType) {
		return new FilterImpl(objectType);
	}

	/**
	 * Returns an object list for the specified filter.
	 * 
	 * @param filter
	 *            - the filter to apply
	 * @exception ModelException -
	 *                processing error
	 */

	public ObjectList getList(Filter filter) throws ModelException {
		return new ObjectListImpl(filter, this);
	}

	/**
	 * Converts the inputstream into a string
	 * 
	 * @param is
	 *            InputStream
	 * @return String
	 */

	public static String convertStreamToString(InputStream is)
		throws ModelException {
		StringBuffer bogus = new StringBuffer();
		try {
			// Collect all bytes first so multi-byte characters spanning chunks decode correctly.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int cnt = is.read(buf);
			// With a 1024-byte buffer, read returns at least one byte or -1, so the loop ends only
			// at end of stream.
			while (cnt > 0) {
				bytes.write(buf, 0, cnt);
				cnt = is.read(buf);
			}
			// The whole content is decoded as UTF-8 in one step; an empty stream yields an empty
			// string.
			bogus.append(new String(bytes.toByteArray(), "UTF-8"));
			return bogus.toString();
		}
		catch (Exception e) {
			// Any failure, including an IOException from the stream, becomes a ModelException with
			// code 0. The stream is left open either way, and closing it is up to the caller.
			throw new ModelException(0, e);
		}
	}

	/**
	 * Get UserAgentProxy from the WFSession instance.
	 */
	UserAgentProxy getUserAgentProxy() 
	{
		// Package-private so that DMSInputStream and DMSOutputStream can reach the user agent
		// through their resource's session.
		return _wfs._userAgent;
	}

	
	public WFAppManifest getWFAppManifest(long[] planVersionIdList)
	throws ModelException
	{
		return _wfs.getWFAppManifest( planVersionIdList );
	}
	
	public WFAppManifest checkWFAppManifest(WFAppManifest input)
	throws ModelException
	{
		return _wfs.checkWFAppManifest( input );
	}
	
	public String packageWFApp( WFAppManifest descriptor )
	throws ModelException
	{
		return _wfs.packageWFApp(descriptor);
	}

	public String installWFApp(String dmsPathToZip) throws ModelException {
		return _wfs.installWFApp( dmsPathToZip );
	}

	public Dashboard getDashboard() 
	throws ModelException
	{
		return _wfs.getDashboard();
	}

    /**
     * @see com.belnonex.iflow.model.bpm.BPMSession#isAdmin()
     */
	public boolean isAdmin() throws ModelException
	{
		return _wfs.isAdmin(); 
	}
	
	/*----------------------- struct things -----------------------*/
	/**
	 * Deletes a specific querie (internal use only).
	 *   
	 * @throws ModelException
	 */
	public void deleteSearch(java.lang.String userId,
				java.lang.String queryName,
				java.lang.String queryType) throws ModelException 
	{
		Log.println(2,"BPMSessionImpl.deleteSearch");
		try 
		{
			// userName is assigned only in the constructors, so this check fails only when a null
			// user name was supplied or the wrapped session had none.
			if(userName == null){
				// This exception is thrown inside the try block, so the catch below wraps it again
				// and callers receive code 18330 rather than 18807. Every search method below
				// follows the same pattern with its own code.
				ModelException sof = new ModelException(18807L,"No user session found");
				Log.println(0, "BPMSessionImpl.deleteSearch: " + sof);
				throw sof;
			}
			_wfs._userAgent.deleteSearch(userId, queryName, queryType);
		}catch (Exception e){
			ModelException mex=new ModelException(ErrorMessage.NOT_ABLE_TO_DELET_SEARCH,e);
			Log.println(0, "BPMSessionImpl.deleteSearch: " + mex);
			throw mex;	
		}			
	}

	/**
	 * Retrieves a specific queries (internal use only).
	 *  
	 * @return SearchStruct
	 * @throws ModelException
	 */
	public SearchStruct getSearch(java.lang.String userId,
				java.lang.String queryName,
				java.lang.String queryType) throws ModelException 
	{
		Log.println(2,"BPMSessionImpl.getSearch");
		try 
		{
			if(userName == null){
				ModelException sof = new ModelException(18807L,"No user session found");
				Log.println(0, "BPMSessionImpl.getSearch: " + sof);
				throw sof;
			}
			return (_wfs._userAgent.getSearch(userId, queryName, queryType));
		}catch (Exception e){
			ModelException mex=new ModelException(ErrorMessage.NOT_ABLE_TO_GET_SEARCH,e);
			Log.println(0, "BPMSessionImpl.getSearch: " + mex);
			throw mex;	
		}	
	}

	/**
	 * Creates a strored queries (internal use only).
	 *   
	 * @throws ModelException
	 */
	public void createSearch(SearchStruct sStruct) throws ModelException 
	{
		Log.println(2,"BPMSessionImpl.createSearch");
		try 
		{
			if(userName == null){
				ModelException sof = new ModelException(18807L,"No user session found");
				Log.println(0, "BPMSessionImpl.createSearch: " + sof);
				throw sof;
			}
			_wfs._userAgent.createSearch(sStruct);
		}catch (Exception e){
			ModelException mex=new ModelException(ErrorMessage.NOT_ABLE_TO_CREAT_SEARCH,e);
			Log.println(0, "BPMSessionImpl.createSearch: " + mex);
			throw mex;	
		}			
	}

	/**
	 *  Updates a strored queries (internal use only).
	 *   
	 * @throws ModelException
	 */
	public void updateSearch(SearchStruct sStruct) throws ModelException 
	{
		Log.println(2,"BPMSessionImpl.updateSearch");
		try 
		{
			if(userName == null){
				ModelException sof = new ModelException(18807L,"No user session found");
				Log.println(0, "BPMSessionImpl.updateSearch: " + sof);
				throw sof;
			}
			_wfs._userAgent.updateSearch(sStruct);
		}catch (Exception e){
			ModelException mex=new ModelException(ErrorMessage.NOT_ABLE_TO_UPDATE_SEARCH,e);
			Log.println(0, "BPMSessionImpl.updateSearch: " + mex);
			throw mex;	
		}			
	}
												
	/**
	 * Retrieves all queries (internal use only).
	 *  
	 * @return SearchStruct[]
	 * @throws ModelException
	 */
	public SearchStruct[] getAllSearchs(java.lang.String userId, java.lang.String queryType) 	throws ModelException 
	{
		Log.println(2,"BPMSessionImpl.getAllSearchs");
		try 
		{
			if(userName == null){
				ModelException sof = new ModelException(18807L,"No user session found");
				Log.println(0, "BPMSessionImpl.getAllSearchs: " + sof);
				throw sof;
			}
			return (_wfs._userAgent.getAllSearchs(userId, queryType));
		}catch (Exception e){
			ModelException mex=new ModelException(ErrorMessage.NOT_ABLE_TO_GETALL_SEARCH,e);
			Log.println(0, "BPMSessionImpl.getAllSearchs: " + mex);
			throw mex;	
		}	
	}

	/**
	 * Retrieves the default query (internal use only).
	 *  
	 * @return SearchStruct
	 * @throws ModelException
	 */
	public SearchStruct getDefaultSearchQuery(java.lang.String userId, java.lang.String queryType) 	throws ModelException 
	{
		Log.println(2,"BPMSessionImpl.getDefaultSearchQuery");
		try 
		{
			if(userName == null){
				ModelException sof = new ModelException(18807L,"No user session found");
				Log.println(0, "BPMSessionImpl.getAllSearchs: " + sof);
				throw sof;
			}
			return (_wfs._userAgent.getDefaultSearchQuery(userId, queryType));
		}catch (Exception e){
			// This uses the same error code and log prefix as getAllSearchs, so failures from the
			// two methods look identical in the log.
			ModelException mex=new ModelException(ErrorMessage.NOT_ABLE_TO_GETALL_SEARCH,e);
			Log.println(0, "BPMSessionImpl.getAllSearchs: " + mex);
			throw mex;	
		}	
	}

}
