package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.Dashboard;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.common.ErrorMessage;

import java.applet.Applet;
import java.lang.reflect.InvocationTargetException;
import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <p>Title: WFSession</p>
 * <p>Description: Class that represents a <br>
 * workflow user session.
 * </p>
 */
public class WFSessionImpl implements WFSession {

    private static int NTFX_DISPATCHER_THREADS_DEFAULT = 1;
    private int dispThrdNo = NTFX_DISPATCHER_THREADS_DEFAULT;
	
	protected boolean reconnect = false;
	
    boolean logedInOnce = false;
    
    long _userId = -1;
    String _server = null;
    String _context = null;
    /**
     * This holds Long ids queued by addToClosedProcInstsList. closeProcessInstances drains it.
     */
    Vector procInstsToClose = new Vector();
    // Saved for reconnect
	public String _password = null;
	public String _userName = null;
	
    public UserAgentProxy _userAgent = null;
	public UserAgentServiceProxy _uasp = null;
	
    public Properties sysProps = null;
    public static String serverType = null;
    public static String serverRoot = null;

    public static boolean RUN_IN_WEB_CONTAINER = false;

	String serverProxyKey = "SERVER_PROXY";
	String userAgentProxyKey = "USERAGENT_PROXY";
	
    /**
     * <p>Constructor for iFlow WorkFlow Session.</p>
     */
    public WFSessionImpl() {
    	Log.println(2, "WFSessionImpl");
    }
    
    /**
     * <p>Construct for applet.</p>
     * @param applet applet
     * @throws WFInternalException iFlow workflow internal exception
     */
    public WFSessionImpl(Applet applet) throws WFInternalException {
        this(); 
        initForApplet(applet);
    }
    
    /**
     * <p>Constructor for applet.</p>
     * @param applet applet
     * @param props properties
     * @throws WFInternalException iFlow workflow internal exception
     */
    public WFSessionImpl(Applet applet, Properties props) throws WFInternalException {
        this(); 
        initForApplet(applet,props);
    }
    /**
     * Generate a context from the client id
     */
    protected String getContext (String userName, long userId){
    	// The context is the decimal client id, for example 42 gives "42". The user name is
    	// ignored, and subclasses may override this.
    	return Long.toString(userId);
	}

    /**
     * <p>Login to an iFlow server.</p>
     * @param server iFlow server name
     * @param userName user name
     * @param password password
     * @throws WFServerException iFlow exception
     * @throws WFInternalException iFlow internal exception
     */
    public synchronized void logIn(String server, String userName, String password)
        throws WFServerException,WFInternalException {
    	
        Log.println(2, "WFSessionImpl.logIn");
        // User names longer than 64 characters are rejected with the same 19508 code used for null
        // arguments.
        if ( userName==null
        	 || userName.length() > 64
        	 || server == null
        	 || password == null
        	) {
            throw new WFInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        // Credentials are stored before the attempt so reconnect() can replay them. They stay set
        // even when the login fails.
        this._userName = userName;
        this._password = password;
        this._server = server;
        // Retry for up to 3 minutes while the server object is not available
        long time =  180000 + System.currentTimeMillis();
        int retryCount = 1;
        boolean bRetry = false;
        do {
			bRetry = false;	
        	try {
	            // A non-null context means an earlier login on this object succeeded. Only the
	            // reconnect path may log in again.
	            if ((this._context != null) && !reconnect){
	                throw new WFInternalException(ErrorMessage.USER_LOGGED_IN, userName);
	            }
	            //Can only  login once
	            if ( logedInOnce && !reconnect) {
	            	throw new WFInternalException(ErrorMessage.LOGIN_USING_SAME_SESSION);
	            }
	        	if ( WFObjectFactory.uaServiceProxy == null ) {
	        		throw new WFInternalException(ErrorMessage.INITIALIZE_FAILED
	        									, "Invalid UserAgentServerProxy class.");
	        	}
	    		Hashtable srvrInfo =
	    			WFObjectFactory.uaServiceProxy.proxyLogin(_server, sysProps, _userName, _password, this, _userAgent, false);
	    		_uasp = (UserAgentServiceProxy)srvrInfo.get(serverProxyKey);
	    		_userAgent = (UserAgentProxy)srvrInfo.get(userAgentProxyKey);
	            // These are static, so each login overwrites the values seen by every session in
	            // the JVM.
	            serverType = _userAgent.getServerOption("ServerType");
	            serverRoot = _userAgent.getServerOption("ServerRoot");
	            this._userId = this._userAgent.getClientId();
	            // The context is set last, after the server calls succeed, so a failed attempt
	            // leaves the session logged out.
	            this._context = getContext(userName, _userId);
	            // Once set, this static flag is never cleared in this class and applies to all
	            // sessions.
	            if ( sysProps != null && sysProps.getProperty("DeployMessageDrivenBeans") != null ){
		           	RUN_IN_WEB_CONTAINER = true;
	            }
        	} catch (Exception e) {
        		// Only NoSuchObjectException is retried, and only before the deadline. Every other
        		// failure, including the 18831 and 10239 guards thrown inside this try, is wrapped
        		// as WFServerException or WFInternalException below.
        		if ( e instanceof NoSuchObjectException
        	       	 && System.currentTimeMillis() < time) {
        			bRetry = true;
        			try {
        				Thread.sleep( (retryCount++ * 5) * 1000);
        			} catch(Exception ee) {}
        		}
        		
        		if ( !bRetry) {
        			Log.printStack(0,e);
	                Log.println(0,"WFSessionImpl.logIn: " + e);
	                if (e instanceof IflowException || e instanceof ModelException) {
	                    throw new WFServerException(e);
	                }
	                else{
	                    throw new WFInternalException(ErrorMessage.LOGIN_FAILED, e);
	                }
        		}
        	}
        } while (bRetry);
        // This is reached only when the loop ends without an exception.
        logedInOnce = true;
    }
    
    /**
     * Logs the user out of the WF server
     */
    protected synchronized void logout(UserAgentProxy uaProxy, long userId, boolean bForced) throws WFInternalException,
                                                                                                      WFServerException {
        
		Log.println(2, "WFSessionImpl.logout");
		
        try{
        	if ( WFObjectFactory.uaServiceProxy == null ) {
        		throw new WFInternalException(ErrorMessage.INITIALIZE_FAILED
        									, "Invalid UserAgentServerProxy class.");
        	}
        	// This must run before _context is cleared below. Cache keys are matched against the
        	// context, and a null context makes endsWith throw, which is swallowed, so nothing
        	// would be removed. The caches are cleared even if the server logout fails.
        	clearPdPiCache(false); // clear all proxies relative to this Owner
            if(uaProxy != null) {
            	// A forced logout keeps the user fields and the proxies. Only a normal logout
            	// clears them.
            	if ( bForced ) {
            		WFObjectFactory.uaServiceProxy.proxyLogout(_server, sysProps, uaProxy, userId, true);
            	} else {
            		// The user fields are cleared only after proxyLogout returns. If it throws,
            		// they remain set while the finally still drops the proxies.
            		WFObjectFactory.uaServiceProxy.proxyLogout(_server, sysProps, uaProxy, userId, false);
            		this._userName = null;
                	this._context = null;
            		this._userId = -1;
            		this._password = null;
            		this._server = null;
            	}
            }
        }catch(Exception e ) {
            Log.println(0,"WFSessionImpl.logout: " + e);
            throw new WFInternalException(ErrorMessage.LOGOUT_FAILED, e);
        } finally {
        	// A normal logout drops the proxies even on failure or when uaProxy is null, so later
        	// calls fail until the next login.
        	if ( !bForced ) {
        		_uasp = null;
        		_userAgent = null;
        	}
        }
    }
    
    /**
     * <p>Logout form iFlow server.</p>
     * @throws WFInternalException iFlow workflow internal exception
     * @throws WFServerException iFlow workflow server exception 
     */
    public synchronized void logOut() throws WFInternalException,
                                             WFServerException {
    	Log.println(2, "WFSessionImpl.logOut");
        logout (_userAgent, _userId, false);
    }

    /**
     * <p>No-op.</p>
	 */
    public synchronized void setNamingContext(String name) throws ModelInternalException {
    	Log.println(2, "WFSessionImpl.setNamingContext");
    }

    /**
     * <p>No-op.</p>
	 */
    public synchronized void setNamingContext2(String name)  throws ModelException {
    	Log.println(2, "WFSessionImpl.setNamingContext2");
    }

    /**
     * <p>No-op.</p>
     */
   public synchronized void setServerIOR(String iorFilename) throws ModelInternalException {
    	Log.println(2, "WFSessionImpl.setServerIOR");
   }


	/**
	 * This method returns the list of the element server names
	 */
	public synchronized String[] getServerList() throws
	WFServerException,
	WFInternalException,
	ModelInternalException {
		
    	Log.println(2, "WFSessionImpl.getServerList");

    	// The shared environment properties are stored into this session on first use.
    	if ( sysProps == null ) {
    		sysProps = WFObjectFactory.envProp;
    	}
    	return getListOfServers(sysProps);
	}
    /**
     * <p>Get the user name.</p>
     * @return user name
     * @throws ModelInternalException iFlow model internal exception. Exception thrown if user name null.
     */
    public synchronized String getUserName () throws ModelInternalException {
    	Log.println(2, "WFSessionImpl.getUserName");
        if (_userName==null){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
            Log.println(0,"WFSessionImpl.getUserName: " + sof);
            throw sof;
        }
        return _userName;
    }
    
    /**
     * <p>Get the client identifier.</p>
     * @return client identifier as a long
     */
    public synchronized long getClientId () {
    	Log.println(2, "WFSessionImpl.getClientId");
        return _userId;
    }
 
    /**
     * <p>Get the user agent.</p>
     * @return user agent
     */
	public synchronized UserAgentProxy getUserAgent(){
		return _userAgent;
	}
	
	synchronized UserAgentProxy getAdminUserAgent(){
		return _userAgent;
	}

    synchronized String getContext () {
        return _context;
    }
	
	// Initializes session for the applet environment.
	public synchronized void initForApplet( Applet applet)
							throws WFInternalException {
		Log.println(2, "WFSessionImpl.initForApplet");
		try {
	        sysProps = resolveProperties(applet, null, null);
		} catch(Exception e) {
			WFInternalException wfie = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
			wfie.setParam(0, "WfSessionImpl.initForApplet - no properties");
            Log.println(0,"WFSessionImpl.initForApplet: " + wfie);
			throw wfie;
		}
	}
	
	/**
	 * Initializes session for the applet environment.
	 * With the where the properties is passed by the applet.
	 * @param applet
	 * @param props properties to be used for the naming service
	 * @throws WFInternalException 
	 */
	public synchronized void initForApplet( Applet applet, Properties props)
								throws WFInternalException {
		Log.println(2, "WFSessionImpl.initForApplet");
		try {
	        sysProps = resolveProperties(applet, props, null);
		} catch(Exception e) {
			WFInternalException wfie = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
			wfie.setParam(0, "WfSessionImpl.initForApplet - with properties");
            Log.println(0,"WFSessionImpl.initForApplet: " + wfie);
			throw wfie;
		}
	}

	// Initializes session when the client is NOT an applet (i.e. application).
	public synchronized void initForApplication() throws WFInternalException {
    	Log.println(2, "WFSessionImpl.initForApplication()");
		try {
			// During reconnect the properties resolved at first init are kept.
			if ( !reconnect) {
		        sysProps = resolveProperties(null, null, null);
			}
		} catch(Exception e) {
			WFInternalException wfie = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
			wfie.setParam(0, "WfSessionImpl.initForApplication - no properties");
            Log.println(0,"WFSessionImpl.initForApplication: " + wfie);
			throw wfie;
		}
	}
	// Initializes session when the client is NOT an applet (i.e. application).
	public synchronized void initForApplication(String[] args, Properties props) throws WFInternalException {
    	Log.println(2, "WFSessionImpl.initForApplication(args,props)");
        // Null props are rejected before any transport resolution, with the same code used for
        // other null arguments.
        if ( props == null ) {
        	throw new WFInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
		try {
	        sysProps = resolveProperties(null, props, args);
		} catch(Exception e) {
			WFInternalException wfie = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
			wfie.setParam(0, "WfSessionImpl.initForApplication - with properties");
            Log.println(0,"WFSessionImpl.initForApplication: " + wfie);
			throw wfie;
		}
	}
	
	/**
	 * <p>Validate the process definition.</p>
	 * @param pds process definition struct
	 * @return String
	 * @throws WFInternalException iFlow workflow internal exception
	 * @throws WFServerException iFlow workflow server exception
	 */
	synchronized String validateProcessDef(ProcessDefinitionStruct pds)
									  throws WFInternalException,
									  		 WFServerException,
											 ModelException {
		try {
	        // The 18807 thrown here is caught below and surfaces as 18828, not 18807.
	        if (_userName==null){
	            ModelException sof = new ModelException(18807L, "No user session found");
	            Log.println(0,"WFSessionImpl.validateProcessDef: " + sof);
	            throw sof;
	        }
	        return _userAgent.validateProcessDefinition(pds, _context);
		} catch (Exception e) {
            WFInternalException wfie = new WFInternalException(ErrorMessage.VALIDATE_PLAN_FAILED, e);
            Log.println(0,"WFSessionImpl.validateProcessDef: " + wfie);
            throw wfie;
		}
	}

    /**
     * <p>Get a process instance proxy.</p>
     * @param id long value which holds the process instance identifier 
     * @return ProcessinstanceProxy
     * @throws WFInternalException iFlow workflow internal exception
     * @throws WFServerException iFlow workflow server exception
     */
    synchronized ProcessInstanceProxy getProcessInstance(long id)
        throws ModelInternalException, WFServerException,WFInternalException { 
		
        // This check sits outside the try, so callers see 18807 itself rather than 18812.
        if (_userName==null){
            ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
            Log.println(0,"WFSessionImpl.getProcessInstance: " + sof);
            throw sof;
        }
		ProcessInstanceProxy process = null;
        try {
        process = _userAgent.getProcessInstance (id, _context);
        } catch (Exception e) {
            WFInternalException wfie= new WFInternalException(ErrorMessage.GET_PROCESS_INSTANCE_FAILED,e);
            wfie.setParam(0,Long.toString(id));
            Log.println(0,"WFSessionImpl.getProcessInstance: " + wfie);
            throw wfie;
        }
        return process;
    }
    
    /**
     * <p>Retrieve a work item.</p>
     * @param procInstId long value which reprecents the process instance identifier
     * @param username String value which reprecents the user name
     * @return WorkItemStruct
     * @throws WFInternalException iFlow workflow internal exception
     * @throws WFServerException iFlow workflow server exception
     */
    synchronized WorkItemDetailStruct getWorkItem (long procInstId, String username)
        throws ModelInternalException, WFServerException,WFInternalException {
        
        WorkItemDetailStruct widStruct = null;
        
        try {
            // The 18807 thrown here is wrapped by the catch as 10512.
            if (_userName==null){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN);
                throw sof;
            }
            widStruct = _userAgent.getWorkItem (procInstId, username, _context);
        } catch (Exception e) {
            WFInternalException wfie= new WFInternalException(ErrorMessage.ACCESS_WORKITEM_FAILED,e);
            wfie.setParam(0,Long.toString(procInstId));
            Log.println(0,"WFSessionImpl.getWorkItem: " + wfie);
            throw wfie;
        }
        return widStruct;
    }
    
    /**
     * <p>Retrieve a work item.</p>
     * @param workItemId long value which holds the work item identifier
     * @return WorkItemStruct
     * @throws WFInternalException iFlow workflow internal exception
     * @throws WFServerException iFlow workflow server exception
     */
    synchronized WorkItemDetailStruct getWorkItem (long workItemId)
    throws ModelInternalException, WFServerException,WFInternalException {
    	
    	WorkItemDetailStruct widStruct = null;
    	
    	try {
    		// The 18807 thrown here is wrapped by the catch as 10512.
    		if (_userName==null){
    			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN);
    			throw sof;
    		}
    		widStruct = _userAgent.getWorkItemWIId(workItemId, _context);
    	} catch (Exception e) {
    		WFInternalException wfie= new WFInternalException(ErrorMessage.ACCESS_WORKITEM_FAILED,e);
    		wfie.setParam(0,Long.toString(workItemId));
    		Log.println(0,"WFSessionImpl.getWorkItem: " + wfie);
    		throw wfie;
    	}
    	return widStruct;
    }
    
    /**
     * <p>Add process instance proxy to the closed porcess instance list.</p>
     * @param id long value with holds the process instance identifier
     * @throws WFInternalException iFlow workflow internal exception
     * @throws WFServerException iFlow workflow server exception
     */
    public synchronized void addToClosedProcInstsList (long id) 
        throws ModelInternalException, WFServerException, WFInternalException { 
        
    	Log.println(2, "WFSessionImpl.addToClosedProcInstsList");
        procInstsToClose.addElement(new Long(id));
    }

    /**
     * <p>Close the process instances in the closed process instance list.</p>
     * @throws WFInternalException iFlow workflow internal exception 
     * @throws WFServerException iFlow workflow server exception 
     */    
    public synchronized void closeProcessInstances ()
        throws WFServerException, WFInternalException, ModelInternalException { 

    	Log.println(2, "WFSessionImpl.closeProcessInstances");
        Long procInstId = null;
        try {
            if (_userName==null){
                ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN);
                Log.println(0,"WFSessionImpl.closeProcessInstances: " + sof);
                throw sof;
            }
            // An id is removed only after its close succeeds. On failure it stays at the head, so
            // a later call resumes with it, and ids are closed in the order they were added.
            while (procInstsToClose.size() > 0) {
                procInstId = (Long)procInstsToClose.elementAt(0);
                _userAgent.closeProcessInstance ( procInstId, _context);
                procInstsToClose.removeElementAt(0);            
            }
        } catch (Exception e) {
            WFInternalException wfie= new WFInternalException(ErrorMessage.CLOSE_PROCESS_INSTANCE_FAILED,e);
            // procInstId holds the id whose close failed. It is null if the failure came before
            // the first close.
            if (procInstId != null) wfie.setParam(0,procInstId.toString());
            else wfie.setParam(0,"null");
            Log.println(0,"WFSessionImpl.closeProcessInstances: " + wfie);
            throw wfie;
        }
    }
    
    /**
     * <p>Construct a new instance of a directory service proxy.</p>
     * @returns directory service proxy
     * @throw WFInternalException iFlow workflow internal exception
     */
    synchronized DirectoryServiceProxy getDirectory()
        throws WFInternalException {
    	Log.println(2, "WFSessionImpl.getDirectory");
        if (_userName==null){
            Log.println(0,"WFSessionImpl.getDirectory: useragent null");
            throw new WFInternalException(ErrorMessage.NOT_LOGGED_IN);
        }
        return new DirectoryServiceProxy(_userAgent, _context);
    }
    
    /**
     * <p>Construct a new instance of a DMS service proxy.</p>
     * @returns DMS service proxy
     * @throw WFInternalException iFlow workflow internal exception
     */
    synchronized DmsServiceProxy getDMS ()
    throws WFInternalException {
    	
    	Log.println(2, "WFSessionImpl.getDMS");
    	if (_userName==null){
    		Log.println(0,"WFSessionImpl.getDMS: useragent null");
    		throw new WFInternalException(ErrorMessage.NOT_LOGGED_IN);
    	}
    	return new DmsServiceProxy(_userAgent, _context);
    }
    

	/**
	 * <p>Shutdown of the session; currently does nothing.</p>
	 * @param forced boolean value which denotes whether shutdown is to be forced or not.
	 * @throws ModelException iFlow model exception
	 */
	public synchronized void shutdown(boolean forced)
						throws ModelException {
    	Log.println(2, "WFSessionImpl.shutdown");
	}

    /**
     * <p>Delete the plan corresponding to the planID.</p>
     * @param planID plan id
     * @throws WFInternalException iFlow workflow internal exception
     * @throws WFServerException iFlow workflow server exception
     */
	public synchronized void deletePlan(long planID) throws ModelException {

    	Log.println(2, "WFSessionImpl.deletePlan");
		try {
		    // When not logged in, this returns silently instead of throwing like the other calls.
		    if (_userName == null){
		        Log.println(0,"WFSessionImpl.deletePlan: Not logged in");
		        return;
		    }

		    _userAgent.deleteProcessDefinition(planID, _context);
		    // This removes only this session's cache entry for the plan. Entries under other
		    // contexts are kept.
		    clearPdCache(planID);
		}
		catch (Exception e){
	        WFInternalException wfie = new WFInternalException(ErrorMessage.DELETE_TEMPLATE_FAILED,e);
	        wfie.setParam(0, Long.toString(planID));
            Log.println(0,"WFSessionImpl.deletePlan: " + wfie);
	        throw wfie;
		}
	}
	
	/**
	 * Obtains the value of a server option.
	 * 
	 * @param parmName name of properties  
	 * @return String containing the option or null.
	 * @throws ModelException 
	 */
	public synchronized String getServerOption( String parmName) throws ModelException {
		Log.println(2, "WFSessionImpl.getServerOption");
	    try {
			// Both guard exceptions are caught below and rethrown as 11005 with the parameter
			// name.
			if (parmName == null) {
			     ModelException sof = new ModelException(19508L, "parmName is null");
			     Log.println(0,"WFSessionImpl.getServerOption: " + sof);
			     throw sof;
			}
	        if (_userName==null){
	            ModelException sof = new ModelException(18807L, "No user session found");
	            Log.println(0,"WFSessionImpl.getServerOption: " + sof);
	            throw sof;
	        }
	        
	        return _userAgent.getServerOption(parmName);
		} catch (Exception e) {
            ModelException sof = new ModelException( e, 11005L, "parmName: " + parmName);
            Log.println(0,"WFSessionImpl.getServerOption: " + sof);
            throw sof;
		}
	}

	/**
	 * Returns an iterator to a filtered list.
	 *
	 * @param filter Indicates which element to list in the view (group/process/activity).
	 * @param fSelect The filter select structure elements indicating which additional flow fields to retrieve with the filtered list.
	 * @param udSelect All user select data to retrieve with the filtered list
	 * @param fOrder The order by element
	 * @param udOrder The order by element for all user data
	 * @param ctxt The user context.
	 * @return		ElementIteratorProxy The iterator to the element view requested.
	 * @exception	ModelInternalException Technical exception in model
	 * @exception	WFInternalException Technical exception in server
	 * @exception	WFServerException Unable to open list in the server for requested context
	 */
	public synchronized ElementIteratorProxy openListCompositeFilter(int filter,
														  SelectElement[] fSelect,
														  UdaSelectElement [] udSelect,
														  OrderByElement[] fOrder,
														  UdaOrderByElement [] udOrder,
														  String ctxt)
	throws ModelInternalException,
			WFInternalException,
			WFServerException {
    	Log.println(2, "WFSessionImpl.openListCompositeFilter");
        ElementIteratorProxy ei = null;
		try{
			// The int filter is converted with FilterEnum.from_int. The caller's context is passed
			// through instead of this session's.
			ei = _userAgent.openListCompositeFilter( FilterEnum.from_int(filter), 
													 fSelect,
													 udSelect,
													 fOrder,
													 udOrder,
													 ctxt);
		}catch(Exception e){
	        WFInternalException sof = new WFInternalException(ErrorMessage.OPENLIST_PROCESSING_FAILED, e);
	        Log.println(0,"WFSessionImpl.openListCompositeFilter: " + sof);
	        throw sof;	
		}
		return ei;
	}
	
	/**
	 * Closes the server list
	 *
	 * @param		observerId Identifier for the list.
	 * @param		ctxt The user context.
	 * @exception	WFInternalException Technical exception in server
	 * @exception	WFServerException Exception from server
	 */
	public synchronized void closeList (long observerId, String ctxt)
	throws WFInternalException,
	WFServerException {
    	Log.println(2, "WFSessionImpl.closeList");
		try{
			_userAgent.closeList(observerId, ctxt);
		}catch(Exception e){
	        WFInternalException sof = new WFInternalException(ErrorMessage.CLOSELIST_PROCESSING_ERROR, e);
	        Log.println(0,"WFSessionImpl.openListCompositeFilter: " + sof);
	        throw sof;	
		}
	}
	
    /**
     * <p>Get ProcessInstanceProxy from the provided WIDStruct.</p>
     * @param  widStruct the WorkItemDetailStruct object
     * @return ProcessInstanceProxy the ProcessInstanceProxy object
     * @throws WFServerException  there was a problem in the server communication
     */
	 public synchronized ProcessInstanceProxy getProcessInstanceFromWIDStruct(WorkItemDetailStruct widStruct)
											 throws WFServerException {
	     Log.println(2, "WFSessionImpl.getProcessInstanceFromWIDStruct");
		 return _userAgent.getProcessInstanceFromWIDStruct(widStruct, _userAgent, _context);
	}

	/**
	 * This is used on logout with false, so only this session's entries are dropped. Failures are
	 * ignored.
	 */
	protected void clearPdPiCache(boolean bClearAll) {
        Log.println(2, "WFSessionImpl.clearPdPiCache");
        try {
            clearPdCache(bClearAll);
            clearPiCache(bClearAll);
        } catch(Exception e) {}
	}
	
	private void clearPdCache(boolean bClearAll) {
        Log.println(2, "WFSessionImpl.clearPdCache");
        if ( ProcessDefinitionProxy.pdCache == null ) {
        	return;
        }
        try {
        	String pdKey;
        	ProcessDefinitionProxy pdp;
	        for ( Enumeration en = ProcessDefinitionProxy.pdCache.keys(); en.hasMoreElements(); ) {
	        	pdKey = (String)en.nextElement();
	        	// Per-session keys have the form "<id>:<context>" (see clearPdCache(long)) and are
	        	// matched by their context suffix. bClearAll removes every owner's entries.
	        	if ( bClearAll ||
	        	     (!bClearAll && pdKey.endsWith(":" + _context))) {
	        		// remove() returns null if the key is already gone, so destroy() runs at most
	        		// once per removed entry.
	        		pdp = (ProcessDefinitionProxy)ProcessDefinitionProxy.pdCache.remove(pdKey);
	        		if ( pdp != null ) {
	        			pdp.destroy();
	        		}
	        	}
	        }
        } catch(Exception e) {}
    }
	
	private void clearPdCache(long pid) {
        Log.println(2, "WFSessionImpl.clearPdCache");
        if ( ProcessDefinitionProxy.pdCache == null ) {
        	return;
        }
        // For example, plan 7 under context "42" gives the key "7:42".
        String idKey = Long.toString(pid) + ":" + _context;
        try {
        	ProcessDefinitionProxy pdp;
        	pdp = (ProcessDefinitionProxy)ProcessDefinitionProxy.pdCache.remove(idKey);
    		if ( pdp != null ) {
    			pdp.destroy();
    		}
        } catch(Exception e) {}
    }
	private void clearPiCache(boolean bClearAll) {
        Log.println(2, "WFSessionImpl.clearPiCache");
        if ( ProcessInstanceProxy.procInstCache == null ) {
        	return;
        }
        try {
        	String piKey;
        	ProcessInstanceProxy pip;
	        for ( Enumeration en = ProcessInstanceProxy.procInstCache.keys(); en.hasMoreElements(); ) {
	        	piKey = (String)en.nextElement();
	        	if ( bClearAll ||
	        	     (!bClearAll && piKey.endsWith(":" + _context))) { 
	        		pip = (ProcessInstanceProxy)ProcessInstanceProxy.procInstCache.remove(piKey);
	        		if ( pip != null) {
	        			pip.destroy();
	        		}
	        	}
	        }
        } catch(Exception e) {}
    }

	/**
	 * The session is found through the user agent proxy that it owns.
	 */
	public static WFSession lookupSession(UserAgentProxy userAgentProxy) {
		return userAgentProxy.getWFSession();
	}
	
	public boolean validateSession() throws ModelException {
		try {
			// getClientId() serves as a cheap round trip. Any failure, including a null user
			// agent, is reported as a dead session rather than thrown.
			_userAgent.getClientId();
		} catch(MarshalException ce) {
			Log.printStack(0, ce);
			return false;
		} catch(ConnectException ce) {
			Log.printStack(0,ce);
			return false;
		} catch(NoSuchObjectException nsoe) {
			Log.printStack(0,nsoe);
			return false;
		} catch(Exception sof) {
			Log.printStack(0,sof);
			return false;
		}
		return true;
	}

	public void reconnect() throws ModelException {
		try {
			// This flag makes initForApplication() keep the current sysProps and lets logIn()
			// bypass its one-login guards. The finally resets it even if the login fails.
			reconnect = true;
			initForApplication();
			logIn(_server, _userName, _password);
			// This runs only after a successful re-login. Cached proxies keep their identity, but
			// their structs are dropped, so they are fetched again from the new connection.
			invalidateCache();
		} finally {
			reconnect = false;
		}
	}

	private void invalidateCache() throws ModelException {
		Enumeration pdProxyEnum = ProcessDefinitionProxy.pdCache.elements();
		ProcessDefinitionProxy pdProxy = null;
		while(pdProxyEnum.hasMoreElements()){
			pdProxy = (ProcessDefinitionProxy)pdProxyEnum.nextElement();
			pdProxy.clearStruct();
		}
		ProcessDefinitionProxy.pdStructShare.clear();
		
		Enumeration piProxyEnum = ProcessInstanceProxy.procInstCache.elements();
		ProcessInstanceProxy piProxy = null;
		while(piProxyEnum.hasMoreElements()){
			piProxy = (ProcessInstanceProxy)piProxyEnum.nextElement();
			piProxy.clearStruct();
		}
		ProcessInstanceProxy.piSharedStruct.clear();
	}

    public void saveNtfx(String ownerAndFilter, NtfxFilterer ntfx)
    throws WFInternalException {
    	Log.println(2, "WFSessionImpl: saveNtfx)");
	    	// The session's cached server proxy is used, and it is created on first use.
	    	UserAgentServiceProxy uasp = getServer(_server,sysProps);
	    	uasp.addNtfxFilterer(ownerAndFilter, ntfx);
    }

    public void removeNtfx (String ownerAndFilter) {
    	Log.println(2, "WFSessionImpl: removeNtfx)");
    	try {
					UserAgentServiceProxy uasp = getServer(_server,sysProps);
					uasp.removeNtfxFilterer(ownerAndFilter);
    	} catch( Exception e ) { }
    }
    
    public void registerSQListener(long id, NtfxFilterer filterer) throws WFInternalException {
    	UserAgentServiceProxy uasp = getServer(_server,sysProps);
	    	uasp.registerSQListener(id, filterer);
	    }
    
    public void unRegisterSQListener(long id, NtfxFilterer filterer) throws WFInternalException {
    	UserAgentServiceProxy uasp = getServer(_server,sysProps);
			uasp.unRegisterSQListener(id, filterer);
    }

    /**
	 * This method is used for getting the version history of a plan.
	 */
	public PlanVersionHistoryElement[] getPlanVersionHistory(String planName) 
	throws ModelException {
    	Log.println(2, "WFAdminSessionImpl.getPlanVersionHistory");
    	PlanVersionHistoryElementImpl[] verHistoryElementImpl = null;
		if(planName == null){
			throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
		}

		try{
			//get version history descriptor
			ProcDefVersionHistoryStruct[] pdVerStruct = _userAgent.getPlanVersionHistory(planName, _context);
			
			// Each server struct is copied field by field into a model element. A null result or
			// any other failure surfaces as 10300.
			verHistoryElementImpl = new PlanVersionHistoryElementImpl[pdVerStruct.length];
			for ( int i = 0; i < pdVerStruct.length; i++){
				PlanVersionHistoryElementImpl verHistImpl = new PlanVersionHistoryElementImpl();
				verHistImpl.setPlanId(pdVerStruct[i].procDefId);
				verHistImpl.setMajorVersion(pdVerStruct[i].majorVersion);
				verHistImpl.setMinorVersion(pdVerStruct[i].minorVersion);
				verHistImpl.setParentVersion(pdVerStruct[i].parentVersion);
				verHistImpl.setOwner(pdVerStruct[i].creator);
				verHistImpl.setCreationTime(pdVerStruct[i].creationTime);
				verHistImpl.setVersionComment(pdVerStruct[i].versionComment);
				verHistImpl.setState(pdVerStruct[i].state);
				verHistoryElementImpl[i] = verHistImpl;
			}
				
			return verHistoryElementImpl;
		
		} catch (Exception e ) {
			throw new WFInternalException(e, 
					ErrorMessage.MODEL_API_METHOD_FAILED, 
					"WFAdminSessionImpl.getPlanVersionHistory");
		}
		
	}
    
    /**
     * Handle trigger event
     */
    public TriggerResult processTriggerEvent(String eventXml)
    throws ModelException
    {
    	Log.println(3, "WFSessionImpl.processTriggerEvent");
		try {
    			return _userAgent.processTriggerEvent(eventXml);
		} catch (Exception e) {
  		  ModelInternalException me = new ModelInternalException(ErrorMessage.TRIGGER_NOT_FOUND, e);
  		  // The whole event XML is attached to the exception and the log line.
  		  me.setParam(0, eventXml);
  		  Log.println(0, "WFSessionImpl.processTriggerEvent: " + me);
  		  throw me;
		}
    }
    
    /*------------------------------------------------------------
     * All "private" methods used here
     *------------------------------------------------------------ */
	private String[] getListOfServers(Properties props) 
							throws WFServerException,
								   WFInternalException,
								   ModelInternalException {
		try {
        	if ( WFObjectFactory.uaServiceProxy == null ){
        		throw new WFInternalException(ErrorMessage.INITIALIZE_FAILED, "Invalid UserAgentServerProxy class.");
        	}
			return WFObjectFactory.uaServiceProxy.getListOfServers(props);
		} catch (Exception e) {
			WFInternalException wif = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
			if ( e instanceof InvocationTargetException ) {
				Throwable tgtException = ((InvocationTargetException)e).getTargetException();
				wif = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, tgtException);
			}
			wif.setParam(0,"WFsessionImpl.getListOfServers");
			Log.println(0, wif);
			throw wif;
		}
	}
	
	/*
	 * Resolves the properties used to determine how to connect to the server.
	 */
	private Properties resolveProperties(Applet applet, Properties props, String[] args) 
							throws WFInternalException {
		Log.println(3, "WFSessionImpl.resolveProperties");
        String transportType = null;
		final String LCL_TRANSPORT_TYPE = "TWFTransportType";
		
		try {
			// The transport type is taken from the applet parameter first, otherwise from props,
			// then from the iFlowClient bundle, and finally from the System properties. When both
			// an applet and props are given, props are not consulted here.
			if ( applet != null ) {
			    transportType = applet.getParameter(LCL_TRANSPORT_TYPE);
			    Log.println(3, "WFSessionImpl.resolveProperties(From Applet transportType="+transportType);
			} else if ( props != null ) {
				transportType = props.getProperty(LCL_TRANSPORT_TYPE);
				Log.println(3, "WFSessionImpl.resolveProperties(From Properties transportType="+transportType);
			}
			if ( transportType == null ) {
				try {
					ResourceBundle bundle = ResourceBundle.getBundle("iFlowClient");
					// ResourceBundle.getString throws MissingResourceException for an absent key
					// instead of returning null. That exception is caught below and leaves
					// transportType null.
					if ( bundle.getString(LCL_TRANSPORT_TYPE) != null ){
						transportType = bundle.getString(LCL_TRANSPORT_TYPE);
					} else if( bundle.getString("NamingProviderURL") != null ){
						transportType = "EE";
					}
				    Log.println(3, "WFSessionImpl.resolveProperties(From iFlowClient.properties transportType="+transportType);
				} catch (MissingResourceException mre) {}
			}
			// look as System properties as a last resort
			if ( transportType == null ) {
				transportType = System.getProperty(LCL_TRANSPORT_TYPE);
				Log.println(3, "WFSessionImpl.resolveProperties(From System transportType="+transportType);
			}
			boolean loadUSpClass = true;
			int transportNumer = -1;
			// Matching is case-insensitive: RMI maps to 1, EE to 2, LE to 3. Any other value,
			// including null, is rejected with 18801.
			if ( "RMI".equalsIgnoreCase(transportType) ) {
				transportNumer =  1;
			} else if ( "EE".equalsIgnoreCase(transportType) ) {
				transportNumer =  2;
			} else if ( "LE".equalsIgnoreCase(transportType) ) {
				transportNumer =  3;
			} else {
				WFInternalException error = new WFInternalException(ErrorMessage.INITIALIZE_FAILED);
				error.setParam(0,new StringBuffer("WfSessionImpl.resolveProperties - Invalid TransportType: ").append(transportType).toString());
				Log.println(0,"WFSessionImpl.initForApplet: " + error);
				throw error;
			}
	    	// The already loaded proxy is reused only when it was loaded for the same transport.
	    	// Otherwise the static uaServiceProxy is replaced for every session.
	    	if ( WFObjectFactory.uaServiceProxy != null ) {
		    	if ( WFObjectFactory.TRANSPORT_TYPE == transportNumer ) {
		    		loadUSpClass = false;
		    	}
	    	}
	    	// TRANSPORT_TYPE is static and is updated before the class load. If the load fails, it
	    	// still names the new transport.
	    	WFObjectFactory.TRANSPORT_TYPE = transportNumer;
	    	if ( loadUSpClass ){
			    String className = null;
				// The case numbers must match the transport numbers assigned above. className is
				// never null here, because unknown types have already thrown.
				switch (WFObjectFactory.TRANSPORT_TYPE) {
				case 1:
					className = "com.belnonex.iflow.model.wfcore.ae.UserAgentServiceProxyImpl";
					break;
				case 2:
					className = "com.belnonex.iflow.model.wfcore.ee.UserAgentServiceProxyImpl";
					break;
				case 3:
					className = "com.belnonex.iflow.model.wfcore.istp.UserAgentServiceProxyImpl";
					break;
				}
			    Class userAgentProxyExeClass = Class.forName(className);
			    WFObjectFactory.uaServiceProxy = (UserAgentServiceProxy)userAgentProxyExeClass.newInstance();
	    	}
	    	Properties prop = null;
        	prop = WFObjectFactory.uaServiceProxy.resolveProperties(applet, props, args) ;
        	// A null result is returned as is and leaves envProp unchanged.
        	if ( prop == null ) {
        		return null;
        	}
        	WFObjectFactory.envProp = prop;
        	return prop;
        } catch(Exception e) {
			Log.printStack(0,e);
        	WFInternalException wif = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
        	// Reflective failures are unwrapped so the logged cause is the one thrown by the
        	// loaded proxy.
        	if ( e instanceof InvocationTargetException ) {
        		Throwable tgtException = ((InvocationTargetException)e).getTargetException();
        		wif = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, tgtException);
        	}
        	wif.setParam(0,"resolveProperties");
        	wif.setParam(1,new StringBuffer("transportType=").append(transportType).toString());
            Log.println(0,"WFsessionImpl.resolveProperties:" + wif);
    		throw wif;
        }
    }
	
	protected UserAgentServiceProxy getServer (String serverName, Properties sysProps) 
	throws WFInternalException {

	    // The server proxy is cached per session. logIn replaces it, and a normal logout clears
	    // it.
	    if(_uasp != null) {
	    	return _uasp;
	    }
	    
	    try {
	    	// This assigns only the parameter, so the sysProps field stays null.
	    	if ( sysProps == null ){ sysProps = WFObjectFactory.envProp; }
	    	_uasp = WFObjectFactory.uaServiceProxy.getServer(serverName,sysProps);
	    } catch( Exception e ) {
	    	WFInternalException wif = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
			if ( e instanceof InvocationTargetException ) {
				Throwable tgtException = ((InvocationTargetException)e).getTargetException();
				wif = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, tgtException);
			}
			wif.setParam(0,"getServer");
			Log.println(0,"WFsessionImpl.getServer " + wif);
			throw wif;
		}
		return _uasp;
	}

  public UserAgentServiceProxy getServerProxy() {
		try {
			// On failure this returns null instead of throwing. Callers must check for it.
			return getServer(_server,sysProps);
		}catch (Exception e) {
			Log.printStack(0,e);
			Log.println(0, "WFSessionImpl.getServerProxy() Failed to get ServerProxy: " + e);
	  	return null;
  	}
  }
  
	public String getServerName() {
		return _server;
	}
	
	public String dumpServerStatistics() throws ModelException{

		try {
			// This reads _uasp directly, not through getServer. After a normal logout it fails and
			// is reported as ModelException.
			return _uasp.dumpServerStatistics();
		} catch (Exception ex) {
			Log.println(0, "WFSessionImpl.dumpServerStatistics: " + ex);
			ModelException me = new ModelException(ex);
			throw me;
		}
		
	}
	
	/** -------------------------------------------
	 * Package (WFApp) APIs
	 *--------------------------------------------*/
	
	/**
	 * This method gets the WFAppManifest for specified plan IDs
	 */
	public WFAppManifest getWFAppManifest(long[] planIDs) throws ModelException {
		try {
			Log.println(2, "WFSessionImpl.getWFAppManifest");
			return _userAgent.getWFAppManifest(planIDs, _context);
		} catch (Exception e) {
			ModelException sof = new ModelException(ErrorMessage.GET_PACKAGE_MANIFEST_FAILED, e);
			Log.println(0,"WFSessionImpl.getWFAppManifest: " + sof);
			throw sof;
		}
	}
	
	/*
	 * This method checks the specified package manifest
	 */
	public WFAppManifest checkWFAppManifest(WFAppManifest manifest) throws ModelException {
		try {
			Log.println(2, "WFSessionImpl.checkWFAppManifest");
			manifest = _userAgent.checkWFAppManifest(manifest);
			return manifest;
		} catch (Exception e) {
			ModelException sof = new ModelException(ErrorMessage.CHECK_PACKAGE_MANIFEST_FAILED, e);
			Log.println(0,"WFSessionImpl.checkWFAppManifest: " + sof);
			throw sof;
		}
	}
	
	/*
	 * This method returns the DMS path of the package file
	 */
	public String packageWFApp(WFAppManifest manifest) throws ModelException {
		try {
			Log.println(2, "WFSessionImpl.packageWFApp");
			return _userAgent.packageWFApp(manifest);
		} catch (Exception e) {
			ModelException sof = new ModelException(ErrorMessage.PACKAGE_WF_APP_FAILED, e);
			Log.println(0,"WFSessionImpl.packageWFApp: " + sof);
			throw sof;
		}
	}	

	/*
	 * This method installs the package file
	 */
	public String installWFApp(String packageDMSPath) throws ModelException {
		try {
			Log.println(2, "WFSessionImpl.installWFApp");
			return _userAgent.installWFApp(packageDMSPath);
		} catch (Exception e) {
			ModelException sof = new ModelException(ErrorMessage.INSTALL_WF_AP_FAILED, e);
			Log.println(0,"WFSessionImpl.installWFApp: " + sof);
			throw sof;
		}
	}


	@Override
	public Dashboard getDashboard() throws ModelException {
        // A Dashboard is built only for a logged-in session.
        if (_userName==null){
            ModelException me = new ModelException(18807L, "No user session found");
            Log.println(0,"WFSessionImpl.getUserName: " + me);
            throw me;
        }
        return new DashboardImpl(_userAgent);
	}


	public boolean isAdmin() throws ModelException {
       try {
            return _userAgent.isAdmin();
        } catch (Exception e) {
            // The user name is attached so the failing session can be identified in the log.
            ModelException me = new ModelException(e, 19006L, _userName);
            Log.println(0,"WFSessionImpl.isAdmin: " + me);
            throw me;
        }
        
	}
}
