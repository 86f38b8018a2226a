package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.applet.Applet;
import java.util.Properties;

/**
 *  
 * This is master class for all objects related to a specific iFlow server, It provides access to plan(s) used on 
 * the server, Objects of WFSession class internally implement a Session and provides methods which delegate to those 
 * of Session, remoting exceptions have been assigned with the exceptions of same type. 
 * 
 */
public interface WFSession {
	
	/**
	 * Sets a list of servers (CORBA IORs or "localhost" for local server objects in the same process) to
	 * simplify the login procedure and to provide IORs automatically, see also <tt>setServerIOR()</tt>. After setting up
	 * this list, the user can provide server names only in all following methods of the API (e.g. for creating 
	 * sessions, operating on servers, etc.). The server list defines a cluster to this client while the client-side
	 * cluster-loadbalancer is inside the model.
	 * 
	 * @param servers Array of Strings representing server names, also "localhost" is treated as server name in the context of this method
	 * @param option A <tt>Properties</tt> object consisting of certain options to control the client-side loadbalancer.
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not throw over Java RMI, thus remains here for compatibility.
	 */
	public void initForApplication(String[] servers, Properties option)
			throws WFInternalException;
		
	/**
	 * <p>
	 * Invoke the sessions's login operation.<br>
	 * After login succeed, the current(active) e-mail user can perform some of the following
	 * operation(s):<br>
	 * - getProcess()<br>
	 * (- chooseNextActivity() in WFActivityInstance) In conjunction with current(active) e-mail user's current(active)work-item<br>
	 * - close() in WFActivityInstance) In conjunction with current(active) e-mail user's current(active) work-item<br>
	 * </p>
	 * @param userName
	 * 			The unique user account of the db_user.
	 * @param password
	 *          Password corresponding to the user name
	 * @param domain
	 * 			The iFlow server of the user who will login in
	 * @exception WFServerException (SecurityValidationException)
	 * 			User name or password are invalid, or the database server of the iFlow Server does not exist.
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 *          The former RemoteException could not throw over Java RMI, thus remains here for compatibility.
	 */
	public void logIn(String userName, String password, String domain)
			throws WFServerException, WFInternalException;
	
	/**
	 * <p>
	 * Invoke the sessions's logout operation.<br>
	 * As a result the username of the current user will be set to null and
	 * all server-side caches associated with the corresponding session will be flushed.
	 * Reconnection to the server is inhibited after logout and a new login is necessary.<br>
	 * </p>
	 * 
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 */
	public void logOut() throws WFInternalException, WFServerException;
	
	
	/**
	 * Determines the list of servers which are configured at this client. All sessions obtained from
	 * this client are attached to one of the servers in this list (cluster). The list 
	 * is given on initial client-side session creation with setServerlist.
	 * 
	 * @return An array of Strings representing all server names
	 * @exception WFServerException
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 * @exception ModelInternalException (ManagedObjectNotFound)
	 */
	public String[] getServerList()
		throws WFServerException, WFInternalException, ModelInternalException;

		
	/**
	 * Returns the user name associated with this session. This is the name of the user associated with this session and
	 * is used, e.g., to determine the access rights, etc. This is also the user name provided at log in.
	 *  
	 * @return String value with the user name
	 * @exception ModelInternalException (ManagedObjectNotFound)
	 */
	public String getUserName() throws ModelInternalException;
	
	/**
	 * Remote procedure for starting or stopping the associated server. Each server is able to run in one
	 * of the following: Block Start, Block Stop, Graceful Start, Graceful Stop, Running.
	 * @param how: The mode in which the server wants to stop or which mode to start the server.
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the user application or server. 
	 */
	public void shutdown(boolean how) throws ModelException;
	
	/**
	 * Delete a process plan (version) defined on the server.
	 * @param idPlanVersion id of the process plan (version) 
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the user application or server.
	 */
	public void deletePlan(long idPlanVersion) throws ModelException;
	
	/**
	 * This operation allows to get an option value from server, identified by the option name. 
	 * Will be used for getting the single-login option from server. 
	 * @param optionName -- Name of the option
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the user application or server.
	 * @return String - Option value of the server, identified by the name.
	 * @throws ModelException public interface GetOptionFailed;
	 */
	public String getServerOption(String optionName) throws ModelException;
	
	/**
	 * This operation validate the session, if it's still alive (and its login time not exceed the TWFSessionTimeout)
	 * @return  boolean - True or False.
	 * @throws ModelException ValidationFailed
	 */
	public boolean validateSession() throws ModelException;
	
	/**
	 * This operation reconnect a WFSession with same user identity. This operation was 
	 * for session double control Function, in order to disconnect the older WFSession.
	 * @exception ModelException ModelException (RMI)
	 * 			An internal exception has been thrown by the user application or server.
	 */
	public void reconnect() throws ModelException;
	
	/**
	 * <p>
	 * Method to get the version history of the given plan. The series of Plans should be same. No check on content.
	 * </p>
	 * @param uniqueID
	 * 			The UniqueID of the plan.
	 * @return a PlanVersionHistoryElement-Array ordered by creation date (descending)
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the user application or server.
	 */
	public PlanVersionHistoryElement[] getPlanVersionHistory(String uniqueID) throws ModelException;
	
	/**
	 * Method to dump the statistics of this iFlow Server in text which to be written in a file. The
	 * correct data will be collected since the last call of this method and until now.
	 * @return the complete Server Statistics in text-line format to be written to a file at the backend side.
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the user application or server.
	 */
	public String dumpServerStatistics() 
		throws ModelException;

	
	/**
	 * <p>
	 * Method to get data for iw3Delivery file generation. With this WFAppManifest user
	 * can specify how this iw3Delivery should be organized.
	 * </p>
	 * @deprecated Use the Dashboard method to get the WFAppManifest instead of this method.
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 * @param iPlanVersionIds
	 * 			An Array of Plan IDs.
	 * @return the completed WFAppManifest
	 * @throws ModelException
	 */
	public WFAppManifest getWFAppManifest(long[] iPlanVersionIds) throws ModelException;
	
	
	/**
	 * <p>
	 * Method to check a WFAppManifest to see if it is valid WFAppManifest or not. 
	 * </p>
	 * @deprecated Use the Dashboard method to get the WFAppManifest instead of this method.
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 * @param inAppManifest
	 * 			A WFAppManifest object to be checked.
	 * @return the invalid detail information with ERROR INFO.  
	 * @throws ModelException
	 * 			Several states of WFAppManifest.
	 */
	public WFAppManifest checkWFAppManifest(WFAppManifest inAppManifest) throws ModelException;
	

	/**
	 * <p>
	 * Method to generate a iw3Delivery file in zip or jar format.
	 * </p>
	 * @deprecated Use the Dashboard method to create the application instead of this method.
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 * @param inAppManifest
	 * @return WFApp file path.
	 */
	public String packageWFApp(WFAppManifest inAppManifest) throws ModelException;
	
	
	/**
	 * <p>
	 * Method to install the iw3Delivery file into the backend server. 
	 * </p>
	 * @deprecated Use the Dashboard method to install the application instead of this method.
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 * @param inAppName
	 * 			File Path.
	 * @return message.
	 */
	public String installWFApp(String inAppName) throws ModelException;

	/**
	 * <p>
	 * This method returns an instance of the Dashboard. The interface of the Dashboard is a facade
	 * and thus the general entry-point to the WF Dashboard. The Model will check if the user is allowed to
	 * install files.<br>
	 * </p>
	 * @throws ModelException 
	 */
	public Dashboard getDashboard() throws ModelException;

	
	/**
	 * <p>
	 * Set the CORBA naming context at the client if this is not
	 * read from the current properties. This is meant as naming service
	 * reference (corbaloc:...) and allows to connect to another
	 * computer in the network instead of localhost, which it
	 * defaults to. Thus this method needs to be done before creating
	 * the sessions in order to change the naming service information.
	 * </p>
	 * @param namingService
	 * 			Corba naming service
	 * @throws ModelInternalException
	 */
	public void setNamingContext(String namingService) throws ModelInternalException;
	
	
	/**
	 * <p>
	 * Set the MBeanServer host name.
	 * </p>
	 */
	public void setNamingContext2(String mbeanServer) throws ModelException;
	
	/**
	 * Direct CORBA IOR provisioning used when wishing to skip regular
	 * CORBA lookup mechanism by using the IOR directly (it does not
	 * allow detection of crashed servers or to switch to another server).
	 * The IOR is known behind the Factory of the User Manager to which 
	 * a user connects at login. Asks the User Manger behind the factory
	 * for the IOR which is then set to this client and causes the 
	 * Model to look up the server directly.
	 * NullPointerException/badContact exception if invalid parameters.
	 * @param serverIor The IOR of the server
	 * @throws ModelInternalException
	 */
	public void setServerIOR(String serverIor) throws ModelInternalException;


	/**
	 * <p>
	 * Initialize the Session to be used by an Applet. The SystemEnvironment will <br>
	 * take parameters from the usual properties file, but with the difference that <br>
	 * the applet-specific parameters have preference, i.e. with the <param>-tag.<br>
	 * <br>
	 * In this case the minimum set of parameters has to be:<br>
	 * -WebServerLocation _ The Web Server for the default name space.<br>
	 *                    - Just one location.<br>
	 * -Language ---------- Any language code defined by HTTP locale<br>
	 *                     (e.g. en_US, en_AU, de_DE... etc)<br>
	 * -PlanUniqueID ------ Unique ID(s) of the plan(s) should be sent to applet via param tag within HTML.<br>
	 * -UserName & password. <br>
	 * <br>
	 * Optionally the parameter cosNamingHost can be used in the <param>-tag.<br>
	 * This is the CORBA naming service (Default: corbaloc:iiop:[WebServerLocation]:10501<br>
	 * </p>
	 * @param applet
	 * 			An WFApplet, usually refers to itself, e.g.: initForApplet(this)<br>
	 *    	 E.g. initForApplet(this)
	 * @exception WFInternalException
	 * 			An internal exception has been thrown by the user application.
	 */
	public void initForApplet(Applet applet) throws WFInternalException;
	
	/**
	 * <p>
	 * Initialize the Session to be used by an Applet. The Model will take <br>
	 * the parameters from the properties file, but with the difference that <br>
	 * the applet-specific parameters have preference, i.e. with the <param>-tag.
	 * </p>
	 * @param applet: 
	 * 			A WFApplet object which refers to itself, e.g.: initForApplet(this).
	 * @param options : 
	 * 			A Property object which is a map of "type-value" pairs.
	 *          There is only one type can be used for this method, the Cluster Loadbalancer Configuration,
	 *          please notice that by setting this parameter, the type "webServerLocation" will be overrided.   
	 *          String  [] webServerLocation {size>1}.                  
	 *          Webserver locations {defaultNamespace, altNamespace1...}. Specify one location with multiple
	 *          IPs to use any host of the same archive in a cluster, i.e.web_server_url1 = 10.1.1.1,192.168.1.1 
	 *          Example new Property(){String <b>"web_server_url"</b>} = {"10.1.1.1","10.77.88.13","192.168.1.1"};<br>
	 *          <b>Cluster Loadbalancer Configuration</b><br>
	 *          <br>
	 *          <tt> String  [] param = {"web_server_url"}; 
	 *          String  [] webserver_urls = {"host1_url_net_1","url_net_2", ..., "host2_url_net_1", ..}; 
	 *          prop.put ( param, webServerLocations );</tt> 
	 *           <br>
	 *           * Specify multiple locations to use any host from the current archive, i.e.
			  	 *           web_server_url1 = 10.9.48.89:8080,10.1.1.89:8080
			  	 *           * Provide additional locations to switch to backup archives in case all primary
       	 *           hosts become unavailable, i.e.
		         *           web_server_url2 = 10.9.18.88:80,10.1.2.88:80
		         *           * Provide further alternative servers if supported by the implementation, in order
		         *           to not fully rely on the first host (from among several per location)
	 * 
	 * 			
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 */
	public void initForApplet(Applet applet, Properties options)
		throws WFInternalException;
	
	/**
	 * Initialize a stand-alone Java-application.
	 * The default HELOBJECT is used as start to this specific user. The SystemEnvironment will
	 * take the parameters from the usual properties-file.<br>
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 */
	public void initForApplication() throws WFInternalException;	

}
