package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessMigrationResult;
import com.belnonex.iflow.model.workflow.UserInfo;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.common.ErrorMessage;

import java.applet.Applet;
import java.rmi.NoSuchObjectException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The main class for connecting and using an iFlowTM server for
 * administrative purposes.  The WFAdminSessionImpl class must be used to
 * administer the iFlowTM server.  Currently iFlowTM offers two services,
 * a user service used by standard users on the system, and an administrative
 * service available only to users with administrative rights.  This
 * class provides the services available to administrative users.  In
 * particular, it will probably only be used to administer the iFlowTM
 * server.
 *
 */
public class WFAdminSessionImpl extends WFSessionImpl implements WFAdminSession
{
	/**
	 * Creates the WorkFlowAdminSession class without initializing it. To
	 * initialize the WFAdminSessionImpl class for use login should be called.
	 * The login method expects information on which iFlowTM Server to connect
	 * to and how to connect (URL), and a valid User Name and Password for
	 * identifying the user.
	 * @exception com.belnonex.iflow.model.util.WFInternalException Thrown if session initialization fails.  WFServerException details further errors from
	 * the iFlowTM server.
	 */
	public WFAdminSessionImpl() throws WFInternalException

	{ super(); }

	/**
	 * Creates the object WFAdminSession and initializes the class as an applet.
	 * When the methods in this class are invoked from an applet this constructor
	 * must be employed in place of the regular constructor.
	 * @param app Specifies the applet that is creating this
	 * WFAdminSession object
	 * @exception com.belnonex.iflow.model.util.WFInternalException Thrown if session initialisation fails.  WFServerException details further errors from
	 * the iFlowTM server.
	 * @see #WFAdminSessionImpl()
	 */
	public WFAdminSessionImpl (Applet app)
			throws WFInternalException
	{
		super();
		// This must run after super() so that the base session exists before it is set up for the
		// applet.
		initForApplet(app);
	}



	/**
	 * Creates the object WFAdminSession and initializes the class as an applet.
	 * When the methods in this class are invoked from an applet this constructor
	 * must be employed in place of the regular constructor.
	 * @param app Specifies the applet that is creating this
	 * WFAdminSession object
	 * @param prop Specifies a Properties object with some system properties
	 * @exception com.belnonex.iflow.model.util.WFInternalException Thrown if session initialisation fails.  WFServerException details further errors from
	 * the iFlowTM server.
	 * @see #WFAdminSessionImpl()
	 */
	public WFAdminSessionImpl (Applet app, Properties prop)
			throws WFInternalException
	{
		super();
		// As in the one-argument applet constructor, but the given properties are also passed to
		// the applet setup.
		initForApplet(app, prop);
	}
	/**
	 * After calling the constructor logIn must be called if the default
	 * properties for the iFlowTM Server are acceptable. If properties for the
	 * session need to be changed the methods to set these properties should
	 * be invoked before logging in.
	 * @param serverURL A string containing a URL that specifies the location
	 * of the iFlowTM server to be used. For example,
	 * "rmi://server_name:3060/". If serverURL is null the ServerURL parameter
	 * from the iFlowTM configuration file is used.
	 * @param userName The name of the user attempting to login.
	 * @param password The password of the user attempting to login.
	 * @exception com.belnonex.iflow.model.util.WFInternalException Thrown if session initialization fails.  WFServerException details further errors from
	 * the iFlowTM server.
	 * @exception com.belnonex.iflow.model.util.WFServerException
	 * @see #setNumberOfPISortProperties
	 * @see #setPIFilterProperties
	 * @see #setWorkListFilterOnParentProcInstId
	 */
	public void logIn(String serverURL, String userName, String password)
			throws WFServerException, WFInternalException
	{
		Log.println(2, "WFSessionImpl.logIn");
		// The credentials are stored before the server is contacted. They stay set even when the
		// login fails, and the _userName null checks in the admin methods test this field.
		_userName = userName;
		_password = password;
		_server = serverURL;
		boolean bRetry = false;
		// The retry deadline is two minutes (120000 ms) from now. With the 5 second pause below,
		// that allows roughly 24 further attempts before giving up.
		long time = 120000 + System.currentTimeMillis();
		do
		{
			// This is reset on every pass. Otherwise one retryable failure would keep the loop
			// going after a later attempt succeeds or fails for good.
			bRetry = false;
			try
			{
				// Check if user has already logged in and got a context
				if (_context!=null && !reconnect)
					throw new WFInternalException(ErrorMessage.USER_LOGGED_IN, userName);
				// Check if user HAS logged in
				if (logedInOnce && !reconnect)
					throw new WFInternalException(ErrorMessage.LOGIN_USING_SAME_SESSION);
				if (WFObjectFactory.uaServiceProxy == null)
					throw new WFInternalException(ErrorMessage.INITIALIZE_FAILED, "Invalid UserAgentServerProxy class.");
				// The proxy login returns both proxies in one Hashtable, looked up by
				// serverProxyKey and userAgentProxyKey. The current _userAgent is passed in, and
				// it is still null on a first login.
				Hashtable srvrInfo = WFObjectFactory.uaServiceProxy.proxyLogin(_server, sysProps, _userName, _password, this, _userAgent, true);
				_uasp = (UserAgentServiceProxy)srvrInfo.get(serverProxyKey);
				_userAgent = (UserAgentProxy)srvrInfo.get(userAgentProxyKey);
				// get Server Info here
				serverType = _userAgent.getServerOption("ServerType");
				serverRoot = _userAgent.getServerOption("ServerRoot");
				_userId = _userAgent.getClientId();
				// The context depends on the client id returned by the server, so it must be built
				// after getClientId. Every later server call in this class passes _context. A
				// non-null _context also blocks a second logIn unless reconnect is set.
				_context = getContext(userName, _userId);
				//Not a very elegant way to save this param, but it is for internal use
				if (sysProps != null && sysProps.getProperty("DeployMessageDrivenBeans") != null)
					RUN_IN_WEB_CONTAINER = true;

			} catch (Exception e)
			{
				// retry for a limited time while the server object is not yet available
				if (e instanceof NoSuchObjectException && System.currentTimeMillis() < time)
				{
					try
					{
						// An interrupted sleep is ignored and the retry still happens, so the loop
						// is bounded only by the deadline check.
						Thread.sleep(5000);
					} catch (Exception ee) {}
					bRetry = true;
				}
				if (!bRetry) throw new WFInternalException(ErrorMessage.LOGIN_FAILED, e);
			}
		} while (bRetry);

		// This is reached only when an attempt completed without an exception. A failed logIn
		// therefore does not set the flag that blocks later logIn calls.
		logedInOnce = true;		// Set the flag that we have succesfully logged in

	}
	/**
	 * Deletes all the userAgentProxy objects.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 */
	public void logoutAllUsers() throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.logoutAllUsers");

		try
		{
			// This exception is thrown inside the try, so the caller sees it wrapped as 10112
			// rather than as 18807.
			if (_userName ==null)
			{
				ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
				Log.println(0, "WFAdminSessionImpl.logoutAllUsers: " + sof);
				throw sof;
			}
			_userAgent.deleteAllUserAgents(_context);
		}
		catch(Exception e)
		{
			Log.println(0,"WFAdminSessionImpl.logoutAllUsers: " +e );
			throw new WFInternalException(ErrorMessage.ERROR_IN_LOGIN, e);
		}
		finally
		{
			// This runs whether the server call succeeded, failed, or was never made because there
			// was no session.
			clearPdPiCache(true);
		}
	}
	/**
	 * Logout the given user.
	 * @param clientID The client id of the user to log out.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 */
	public void logoutUser(long clientID) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.logoutUser");	
		try
		{
			// The last argument is true when another client is being logged out, and false when
			// the id is this session's own.
			this.logout(_userAgent, clientID, clientID != _userId);
		}
		catch (Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.logoutUser");
		}
	}
	/**
	 * Returns an array of UserInfo objects, each detailing a different,
	 * currently logged in user.
	 * @return UserInfo[] This should be displayed to the admin user so he
	 * can send sendExit() requests against specified users.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 */
	public UserInfo[] getAllUserAgentInfo() throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.getAllUserAgentInfo");

		UserAgentInfo[] userAgentInfoArray = null;
		int				arraySize=0;

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.getAllUserAgentInfo: " + sof);
			throw sof;
		}
		try
		{
			userAgentInfoArray = _userAgent.getAllUserAgents(_context);
			// If the server returns no array, the resulting NullPointerException is wrapped by
			// methodFailed.
			arraySize = userAgentInfoArray.length;
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.getAllUserAgentInfo: ");
		}

		// No users gives an empty array. Each entry keeps only the user name and client id from
		// the server record.
		UserInfo[] userInfoArray = new UserInfoImpl[arraySize];

		for (int i=0; i < arraySize; i++)
		{
			userInfoArray[i] = new UserInfoImpl(userAgentInfoArray[i].userName, userAgentInfoArray[i].clientId); 
		}

		return userInfoArray;
	}

	/**
	 * Deletes the Plan specified by id from the Server.
	 * @param planID The id of the Plan.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 */
	public void deletePlan(long planID) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.deletePlan");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.deletePlan: " + sof);
			throw sof;
		}
		try
		{
			_userAgent.deleteProcessDefinition(planID, _context);
			// plan cache entries are keyed by "planID:context"
			String idKey = Long.toString(planID) + ":" + _context;
			// The cache entries are removed only after the server delete succeeded. If the delete
			// throws, both caches keep the plan. For plan 42 the key is "42:" followed by this
			// session's context.
			ProcessDefinitionProxy.pdCache.remove(idKey);
			// The shared struct cache is keyed by plan id alone, so this entry is dropped for
			// every session, not just this one.
			ProcessDefinitionProxy.pdStructShare.remove(new Long(planID));
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.deletePlan");
		}
	}

	/**
	 * Deletes the process instance specified by id from the Server.
	 * @param processInstanceID The id of the Process Instance.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 */
	public void deleteProcessInstance(long processInstanceID) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.deleteProcessInstance");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.deleteProcessInstance: " + sof);
			throw sof;
		}
		try
		{
			_userAgent.deleteProcessInstance(processInstanceID, _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.deleteProcessInstance");
		}
	}

	/**
	 * Archives the plan specified by id.  Once a plan has been archived it does
	 * not appear in plan queries.  The admin user can recover the plan by
	 * calling getArchivedPlan() is required.
	 * @param planID The id of the Plan.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getArchivedPlan(long)
	 */
	public void archivePlan(long planID) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.archivePlan");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.archivePlan: " + sof);
			throw sof;
		}
		try
		{
			_userAgent.archiveProcDef(planID, true, _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.archivePlan");
		}
	}


	/**
	 * Will find the processInstance, plus all subprocesses of that
	 * processInstance and archive them.  If any of the processes is
	 * no closed then no archiving of any processes will occur.
	 * @param processID The id of the ProcessInstance.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getProcessFromXML(java.lang.String)
	 */
	public void archiveClosedProcess(long processID) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.archiveClosedProcess");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.archiveClosedProcess: " + sof);
			throw sof;
		}
		try
		{
			_userAgent.archiveClosedProcInst(processID, true, _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.archiveClosedProcess");
		}
	}

	/**
	 * Will do the same as archiveClosedProcess() but will archive as many of
	 * the processes specified as possible, ignoring the ones which are not
	 * closed.  This is most useful for archiving multiple processes
	 * if you have a list of processes which are closed.  Good results are
	 * achieved for processes which occur at the start of the provided list.
	 * All results show the processes which were successfully archived.
	 * Only the archiving of the processes in the list is attempted but the
	 * results will also list any subprocesses depending on their closed
	 * status.
	 * @param processIDs The ids of the ProcessInstances.
	 * @return long[] The subset of successfully archived processes (can include
	 * copies of the ones listed in processIDs).
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getProcessFromXML(java.lang.String)
	 */
	public long[] archiveClosedProcesses(long[] processIDs) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.archiveClosedProcesses");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.archiveClosedProcesses: " + sof);
			throw sof;
		}

		// A null array is rejected locally with 19508. An empty array is passed to the server as
		// is.
		if(processIDs == null)
			throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);

		try
		{
			return _userAgent.archiveMultipleClosedProcInsts(processIDs, true, _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.archiveClosedProcess");
		}
	}

	/**
	 * Archive multiple plans at once.  As many plans in the list will be
	 * attempted and the subset which has been successfully archived will be
	 * returned.
	 * @param planIDs The ids of the Plans.
	 * @return long[] The subset of successfully archived plans.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getProcessFromXML(java.lang.String)
	 */
	public long[] archivePlans(long[] planIDs) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.archivePlans");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.archivePlans: " + sof);
			throw sof;
		}

		// A null array is rejected locally with 19508. An empty array is passed to the server as
		// is.
		if(planIDs == null)
			throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);

		try
		{
			return _userAgent.archiveMultipleProcDefs(planIDs, true, _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.archivePlans");
		}
	}

	/**
	 * Archives all the closed Process Instances, in the DOMAIN_ID_ATTRIB domain,
	 * that did not finish in the time range specified by start and end Date.
	 * ModelInternalException will be thrown if parameters are null or invalid.
	 * @param start is a non inclusive date, processes with end dates after this date
	 *        may be included in the archive.
	 * @param end is an inclusive date, processes which end later than this date will
	 *        not be included in the archive.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @return long[] The ids of the successfully archived processes
	 */
	public long[] archiveClosedProcesses(Date start, Date end) throws ModelException
	{
		Log.println(2, "WFAdminSessionImpl.archiveClosedProcesses");

		if(_userName == null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.archiveClosedProcesses: " + sof);
			throw sof;
		}

		if(start == null || end == null)
			throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
		try
		{
			// The dates are sent as milliseconds since 1970 UTC. Null dates are rejected above
			// with 19508.
			long startL = start.getTime();
			long endL = end.getTime();
			return _userAgent.archiveClosedProcInstsByDateRange(startL, endL, true, _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.archiveClosedProcesses");
		}
	}
/**
	 * Gets the archived plan specified by id.
	 * @param planID The id of the Plan.
	 * @return Plan The archived Plan.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.Plan#getXML()
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getArchivedPlan(long)
	 */
	public Plan getArchivedPlan(long planID)
		throws WFServerException, WFInternalException, ModelInternalException
	{
		Log.println(2,"WFAdminSessionImpl.getArchivedPlan");

		String planXML=null;
		int rc = ErrorMessage.GET_ARCHIVED_XML_PLAN_FAILED;

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.getArchivedPlan: " + sof);
			throw sof;
		}

		try
		{
			planXML = _userAgent.getArchivedProcDef(planID, _context);
			rc = ErrorMessage.GET_PROCESSDEF_FROM_ARCHIVE_FAILED;
			
            // The archived XML is converted locally. The returned PlanImpl is built from the
            // struct and is not stored on the server.
            ProcessDefinitionStruct pds = com.belnonex.iflow.common.server.archiving.ProcessDefinition.convertFromXML(planXML);
			rc = ErrorMessage.GET_PLAN_FROM_PROCESSDEF_FAILED;
            
			return new PlanImpl(pds);

		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.getArchivedPlan");
		}
	}

	/**
	 * Gets the archived process instance specified by id.
	 * A system context string is assigned to this ProcessInstance
	 * in order to achieve its uniqueness.
	 * @param processID The id of the ProcessInstance.
	 * @return ProcessInstance The archived process.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.ProcessInstance#getXML()
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getProcessFromXML(java.lang.String)
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getArchivedProcess(long)
	 */
	public ProcessInstance getArchivedProcess(long processID) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.getArchivedProcess");

		String piXML=null;
        int rc = ErrorMessage.GET_ARCHIVED_XML_PROCESSINSTANCE_FAILED;

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.getArchivedProcess: " + sof);
			throw sof;
		}
		
		try
		{
			piXML = _userAgent.getArchivedProcInst(processID, _context);
            rc = ErrorMessage.GET_PROCESSINSTANCE_FROM_ARCHIVE_FAILED;
			// The instance is built in memory from the archived XML and is bound to this session.
			return new ArchivedProcessInstanceImpl(piXML, this);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.getArchivedProcess");
		}
	}

	/**
	 * Gets the archived process instance specified by id.
	 * @param processID The id of the ProcessInstance.
	 * @return String An XML representation of the archived process.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.ProcessInstance#getXML()
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getProcessFromXML(java.lang.String)
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getArchivedProcess(long)
	 */
	public String getArchivedProcessXML(long processID) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.getArchivedProcessXML");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.getArchivedProcessXML: " + sof);
			throw sof;
		}
		
		try
		{
			return _userAgent.getArchivedProcInst(processID, _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.getArchivedProcessXML");
		}
	}
	
	/**
	 * Gets the archived plan specified by id.
	 * @param planID The id of the Plan.
	 * @return String An XML representation of the archived Plan.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.Plan#getXML()
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getArchivedPlan(long)
	 */
    public String getArchivedPlanXML(long planID) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.getArchivedPlanXML");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.getArchivedPlanXML: " + sof);
			throw sof;
		}
		try
		{
			return _userAgent.getArchivedProcDef(planID, _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.getArchivedPlanXML");
		}
	}

	/**
	 * Creates a ProcessInstance in memory only from an XML representation.
	 * The ProcessInstance will not have been saved into the server.
	 * @param archivedProcessXML An XML representation of the ProcessInstance.
	 * @return ProcessInstance The ProcessInstance object.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.ProcessInstance#getXML()
	 * @see com.belnonex.iflow.model.workflow.ProcessInstance#commit()
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getArchivedProcess(long)
	 */
    public ProcessInstance getProcessFromXML(String archivedProcessXML)
        throws ModelException
     {
        Log.println(2,"WFAdminSessionImpl.getProcessFromXML");
        // Only null is checked here, and no login is required. Malformed XML fails in the
        // ArchivedProcessInstanceImpl constructor, and that failure is not wrapped by this method.
        if(archivedProcessXML == null)
        {
            ModelException sof = new ModelException(19508L, "Invalid input xml parameter." + archivedProcessXML);
            Log.println(0, "WFAdminSessionImpl.getProcessFromXML: " + sof);
            throw sof;
        }
        return new ArchivedProcessInstanceImpl(archivedProcessXML, this);
    }
	

	/**
	 * Creates a Plan in memory only from an XML representation.
	 * The Plan will not have been saved into the server.
	 * @param archivedPlanXML An XML representation of the Plan.
	 * @return Plan The Plan object.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.Plan#getXML()
	 * @see com.belnonex.iflow.model.workflow.Plan#commit()
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#createPlanFromXML(java.lang.String)
	 */
	public Plan getPlanFromXML(String archivedPlanXML) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.getPlanFromXML");
        // Only null is checked, and no login is required. The XML is converted locally, and any
        // conversion failure is wrapped as 10300.
        if(archivedPlanXML == null)
		{
			ModelException sof = new ModelException(19508L, "Invalid input xml parameter." + archivedPlanXML);
			Log.println(0, "WFAdminSessionImpl.getPlanFromXML: " + sof);
			throw sof;
		}

		int rc = ErrorMessage.GET_PROCESSDEF_FROM_ARCHIVE_FAILED;
		
		try
		{
            ProcessDefinitionStruct pds = com.belnonex.iflow.common.server.archiving.ProcessDefinition.convertFromXML(archivedPlanXML);
			rc = ErrorMessage.GET_PLAN_FROM_PROCESSDEF_FAILED;
			return new PlanImpl(pds);
		}
		catch (Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.getPlanFromXML");
		}
	}

	/**
	 * Returns an XML representation of the ProcessInstance specified by
	 * processID.  This is not exactly the representation of the ProcessInstance
	 * from the iFlowTM Server.  It is a representation that includes all of the
	 * history information removed from the reduced on the fly representation.
	 * It includes all node instances, work instances, slice history and
	 * transaction history.
	 * @param processID The id of the ProcessInstance.
	 * @return String An XML representation of the ProcessInstance.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.ProcessInstance#getXML()
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getProcessFromXML(java.lang.String)
	 */
	public String saveProcessToXML(long processID) throws ModelException
	{
			Log.println(2,"WFAdminSessionImpl.saveProcessToXML");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.saveProcessToXML: " + sof);
			throw sof;
		}
		try
		{
			// The same server call used for archiving, but with false where the archive methods
			// pass true. The returned XML is handed straight back to the caller.
			return _userAgent.archiveProcInst(processID, false, _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.saveProcessToXML");
		}
	}

	/**
	 * Returns an XML representation of the Plan specified by
	 * planID.
	 * @param planID The id of the Plan.
	 * @return String An XML representation of the Plan.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.Plan#getXML()
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getPlanFromXML(java.lang.String)
	 */
	public String savePlanToXML(long planID) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.savePlanToXML");

		try
		{
			// There is no session check here. Without a session, the failure comes from the proxy
			// lookup and is wrapped as 10300.
			ProcessDefinitionProxy pd = ProcessDefinitionProxy.getProxy(planID, _userAgent, _context);
			ProcessDefinitionStruct pds = pd.getAllDetails(_context);
			return com.belnonex.iflow.common.server.archiving.ProcessDefinition.convertToXML(pds);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.savePlanToXML");
		}
	}

	/**
	 * Restores a Plan from an XML representation.  The Plan is created
	 * and stored in the iFlowTM InforBus Server.  The offline object is
	 * also returned.
	 * @param archivedPlanXML An XML representation of the Plan.
	 * @return Plan The Plan object.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.WFAdminSession#getPlanFromXML(java.lang.String)
	 */
	public Plan createPlanFromXML(String archivedPlanXML) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.createPlanFromXML");

		if(archivedPlanXML == null)
		{
			ModelException sof = new ModelException(19508L, "Invalid input xml parameter." + archivedPlanXML);
			Log.println(0, "WFAdminSessionImpl.createPlanFromXML: " + sof);
			throw sof;
		}

		try
		{
			// The server creates the plan first. Its full details are then fetched so the returned
			// Plan reflects what was stored.
			ProcessDefinitionProxy tpd = _userAgent.createProcDefFromXML(archivedPlanXML, _context);
			ProcessDefinitionStruct pd = tpd.getAllDetails(_context);
			return new PlanImpl(pd);
		}
		catch (Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.createPlanFromXML");
		}
	}
	/**
	 * Obsoletes the Plan specified by id.  Once a plan has been obsoleted it does
	 * not appear in plan queries.  The admin user can recover the plan by
	 * calling Plan.nominateOldAsNew() if required.
	 * @param planID The id of the Plan.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 */
	public void obsoletePlan(long planID) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.obsoletePlan");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.obsoletePlan: " + sof);
			throw sof;
		}

		try
		{
			_userAgent.obsoleteProcessDefinition(planID,  _context);
			String idKey = Long.toString(planID) + ":" + _context;
			// Same cache eviction as deletePlan: the per-context entry first, then the shared
			// struct keyed by plan id.
			ProcessDefinitionProxy.pdCache.remove(idKey);
			ProcessDefinitionProxy.pdStructShare.remove(new Long(planID));
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.obsoletePlan");
		}
	}

	/**
	 * Publishes the Plan specified by id.  A Plan that has been published replicates
	 * itself in memory.  The original plan remains for process instances to
	 * share.  The replicated plan can now be edited and freely obsoleted but only
	 * by the admin user.
	 * @param planID The id of the Plan.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.ProcessDefinition#nominateAsCurrent()
	 */
	public void publishPlan(long planID) throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.publishPlan");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.publishPlan: " + sof);
			throw sof;
		}

		try
		{
			_userAgent.publishProcessDefinition(planID,  _context);
			String idKey = Long.toString(planID) + ":" + _context;
			// Same cache eviction as deletePlan. Publishing changes the plan on the server, so
			// cached copies of it are stale.
			ProcessDefinitionProxy.pdCache.remove(idKey);
			ProcessDefinitionProxy.pdStructShare.remove(new Long(planID));
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.publishPlan");
		}
	}

	/**
	 * Version a plan using a name and versionComment.  The version
	 * of the plan can be retrieved as a field of the plan (see
	 * @see com.belnonex.iflow.model.workflow.ProcessDefinition).
	 * This plan version retrieves the plan with name which has the largest
	 * version and subversion.  For this purpose all plans must exist
	 * within the version tree using this method.  The subversion notation
	 * cannot be used with this method as all plans which are created with
	 * this method are simply a subversion to the largest known subversion
	 * of the version tree.
	 * @param planName The name of the Plan that is versioned (note the name of any
	 * plan may be different from that of its parent).
	 * @param versionComment The comment to be associated with the version.
	 * @return long The id of the plan that has been created.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 * @see com.belnonex.iflow.model.workflow.ProcessDefinition#getVersion()
	 * @see com.belnonex.iflow.model.workflow.ProcessDefinition#getName()
	 */
	public long createPlanVersion(String planName, String versionComment)
	throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.createPlanVersion");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}

        if(planName == null || versionComment == null)
        {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}
        
        // A plan name is limited to 30 characters and a version comment to 256. Longer values are
        // rejected before the server is called.
        if(planName.length() >30)
        {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Plan name");
			sof.setParam(1, planName);
			sof.setParam(2,Integer.toString(30));
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}
        
        if(versionComment.length() >256)
        {        
			ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Version comment");
			sof.setParam(1, versionComment);
			sof.setParam(2,Integer.toString(256));
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}

		try
		{
			return _userAgent.createProcDefVersionForName( planName, versionComment, _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.createPlanVersion");
		}
	}

	/**
	 * Creates a subversion of a plan (specified by parentVersion) using a
	 * name and versionComment.  The version
	 * of the plan can be retrieved as a field of the plan (see
	 * @see com.belnonex.iflow.model.workflow.ProcessDefinition).
	 * This method supports creation of a completely new version branching point
	 * simply by obsoleting a plan and then creating a new version using the
	 * version of the obsoleted plan as the parentVersion.
	 * @param planName The name of the spawned Plan.
	 * @param versionComment The comment to be associated with the version.
	 * @param parentVersion The parent version of the Plan on which the newly created
	 * plan should be based.
	 * @return long The id of the plan that has been created.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 */
	public long createPlanVersion(String planName, String versionComment, String parentVersion)
		throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.createPlanVersion");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}

        if(planName == null || versionComment == null|| parentVersion == null)
        {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}
        
        // These are the same length limits as the two-argument overload: 30 characters for the
        // name and 256 for the comment.
        if(planName.length() >30)
        {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Plan name");
			sof.setParam(1, planName);
			sof.setParam(2,Integer.toString(30));
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}
        
        if(versionComment.length() >256)
        {        
			ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Version comment");
			sof.setParam(1, versionComment);
			sof.setParam(2,Integer.toString(256));
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}
		
		// the parent version must have the form "major.minor"
		if (parentVersion.indexOf('.') == -1)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid parentVersion " + parentVersion);
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}
		
		try
		{
			// The parsed value is discarded. The call only rejects text that is not a number, such
			// as "1.a", and the failure is reported as 19508.
			Float.parseFloat(parentVersion);
		}
		catch (NumberFormatException nfe)
		{

			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, nfe);
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}
		// Together with the dot check and the parse, this accepts versions such as "1.0" and
		// "10.20". It rejects ".5", "1.", "0.1" and "1.5", because the first character must not be
		// 0 and the last must be 0.
		if (parentVersion.startsWith(".") || parentVersion.endsWith(".") ||
			parentVersion.startsWith("0") || !parentVersion.endsWith("0"))
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid parentVersion " + parentVersion);
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}

		try
		{
			return _userAgent.createProcDefVersion( planName, versionComment, parentVersion, _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.createPlanVersion");
		}
	}

	/**
	 * Creates a Plan version using an existing Plan (parentPlan).
	 * The version of the plan can be retrieved as a field of the plan (see
	 * @see com.belnonex.iflow.model.workflow.ProcessDefinition).
	 * This method supports creation of a completely new version branching point
	 * simply by obsoleting a plan and then creating a new version using the
	 * version of the obsoleted plan as the parentVersion.
	 * @param planName The name of the spawned Plan.
	 * @param versionComment The comment to be associated with the version.
	 * @param parentPlan The parent Plan on which the newly created
	 * plan should be based.
	 * @return long The id of the plan that has been created.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 */
	public long createPlanVersion(String planName, String versionComment, Plan parentPlan)
	throws ModelException
	{
		Log.println(2,"WFAdminSessionImpl.createPlanVersion");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}

        if(planName == null || versionComment == null|| parentPlan == null)
        {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}
        
        // These are the same length limits as the other overloads: 30 characters for the name and
        // 256 for the comment.
        if(planName.length() >30)
        {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Plan name");
			sof.setParam(1, planName);
			sof.setParam(2,Integer.toString(30));
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}
        
        if(versionComment.length() >256)
        {        
			ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Version comment");
			sof.setParam(1, versionComment);
			sof.setParam(2,Integer.toString(256));
			Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof);
			throw sof;
		}
        
		try
		{
			// The parent must be a PlanImpl. Any other Plan implementation fails the cast inside
			// the try and surfaces as 10300.
			return _userAgent.createProcDefVersionFromProcDef(planName, versionComment,
															((PlanImpl)parentPlan).getMyStruct(), _context);
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.createPlanVersion");
		}
	}

	/**
	 * Reassigns a work item from its current assignee to a new assignee.
	 * @param currentAssignee The assignee the work item must currently have.
	 * @param newAssignee The new assignee (a single name).
	 * @param procInstId The id of the process instance.
	 * @param workItemId The id of the work item.
	 * @param changeOwner Whether the owner is changed as well.
	 * @return boolean true if the work item was reassigned.
	 * @exception com.belnonex.iflow.model.util.ModelException
	 */
	public boolean reassign(String currentAssignee, String newAssignee, long procInstId, long workItemId,
			boolean changeOwner) throws ModelException
	{
		Log.println(2, "WFAdminSessionImpl.reassign");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.reassign: " + sof);
			throw sof;
		}

		// The new assignee must be a single name, so any comma is rejected with 19508.
		if(currentAssignee == null || newAssignee == null || newAssignee.indexOf(',') != -1)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "WFAdminSessionImpl.reassign: " + sof);
			throw sof;
		}

		// Both assignee names are limited to 64 characters. The 18043 parameters are the field
		// label, the offending value and the limit.
		if(newAssignee.length() >64)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Assignee name");
			sof.setParam(1, newAssignee);
			sof.setParam(2,Integer.toString(64));
			Log.println(0, "WFAdminSessionImpl.reassign: " + sof);
			throw sof;
		}

		if(currentAssignee.length() >64)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Assignee name");
			sof.setParam(1, currentAssignee);
			sof.setParam(2,Integer.toString(64));
			Log.println(0, "WFAdminSessionImpl.reassign: " + sof);
			throw sof;
		}

		try
		{
			// An empty current assignee can never match a work item here. Because it is thrown
			// inside the try, the caller sees it as 10300 rather than 10041. The same applies to
			// the not-found errors below.
			if (currentAssignee.length() == 0)
			{
				ModelException sof = new ModelException(10041L, "No current assignee specified");
				Log.println(0, "WFAdminSessionImpl.reassign: " + sof);
				throw sof;
			}
			ProcessInstance pi = WFObjectFactory.getProcessInstance(procInstId, this);
			if (pi == null)
			{
				ModelException sof = new ModelException(18812L, "Process instance not found");
				Log.println(0, "WFAdminSessionImpl.reassign: " + sof);
				throw sof;
			}
			WorkItem wi = WFObjectFactory.getWorkItem(workItemId, this);
			if (wi == null)
			{
				ModelException sof = new ModelException(10512L, "WorkItem not found");
				Log.println(0, "WFAdminSessionImpl.reassign: " + sof);
				throw sof;
			}
			boolean reassign = false;
			if (_userName ==null)
			{
				ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
				Log.println(0, "WFAdminSessionImpl.reassign: " + sof);
				throw sof;
			}
			// only reassign if the work item still belongs to the given assignee
			if (currentAssignee.equals(wi.getAssignee()))
			{
				// wi.getAssignee() equals currentAssignee at this point. The node instance id
				// comes from the work item, while the process id comes from the looked-up
				// instance.
				_userAgent.reassign(_context, wi.getAssignee(), newAssignee, pi.getId(), wi.getNodeInstanceId(),
						changeOwner);
				reassign = true;
			}
			// This is false when the work item has a different assignee. No exception is raised in
			// that case, so callers must check the result.
			return reassign;
		}
		catch(Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.reassign");
		}
	}

	/**
	 * Resets the cached list of LDAP users on the server.
	 * @exception com.belnonex.iflow.model.util.ModelException
	 */
	public void resetLDAPUsersList() throws ModelException
	{
		Log.println(2, "WFAdminSessionImpl.resetLDAPUsersList");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.resetLDAPUsersList: " + sof);
			throw sof;
		}
		try
		{
			_userAgent.resetLDAPUsersList();
		}
		catch (Exception ex)
		{
			throw methodFailed(ex, "WFAdminSessionImpl.resetLDAPUsersList");
		}
	}

	/**
	 * Resets the cached list of LDAP groups on the server.
	 * @exception com.belnonex.iflow.model.util.ModelException
	 */
	public void resetLDAPGroupsList() throws ModelException
	{
		Log.println(2, "WFAdminSessionImpl.resetLDAPGroupsList");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.resetLDAPGroupsList: " + sof);
			throw sof;
		}
		try
		{
			_userAgent.resetLDAPGroupsList();
		}
		catch (Exception ex)
		{
			throw methodFailed(ex, "WFAdminSessionImpl.resetLDAPGroupsList");
		}
	}
    
	/**
	 * Recovers any asynchronous events that have been lost due to server
	 * problems.
	 * @param serverName The specific server whose events need to be recovered.
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
	 */
	public void recoverEvents(String serverName) throws ModelException
	{
		Log.println(2, "WFAdminSessionImpl.recoverEvents");

		try
		{
			// A null or blank server name is rejected with 21039. Thrown inside the try, it
			// reaches the caller as 10300. The name is trimmed before sending, so " srv " is sent
			// as "srv".
			if (serverName==null || serverName.trim().length()==0)
			{
				ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
				me.setParam(0, "Server Name");
				me.setParam(1, serverName);
				throw me;
			}

			_userAgent.recoverEvents(serverName.trim());
		}
		catch (Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.recoverEvents");
		}

	}

	/**
	 * Updates the iFlow properties on the server.
	 * @param iflowProp The properties to update.
	 * @exception com.belnonex.iflow.model.util.ModelException
	 */
	public void updateIflowProperties(Properties iflowProp) throws ModelException
	{
		Log.println(2, "WFAdminSessionImpl.updateIflowProperties");

		if (_userName ==null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NOT_LOGGED_IN, "No user session found");
			Log.println(0, "WFAdminSessionImpl.updateIflowProperties: " + sof);
			throw sof;
		}
		try
		{
			_userAgent.updateIflowProperty(iflowProp);
		}
		catch (Exception e)
		{
			throw methodFailed(e, "WFAdminSessionImpl.updateIflowProperties");
		}
	}

	/**
	 * Migrates the given process instances to a new plan.
	 * @param instanceIds The ids of the process instances to migrate.
	 * @param newDefinitionId The id of the target plan.
	 * @param markAsError Whether failed migrations are marked as error.
	 * @return ProcessMigrationResult The result of the migration.
	 * @exception com.belnonex.iflow.model.util.ModelException
	 */
	public ProcessMigrationResult migrateProcess(long[] instanceIds, long newDefinitionId, boolean markAsError)
			throws ModelException
	{
		// A null id array is rejected. An empty array gives an empty result once the plan checks
		// pass.
		if(instanceIds == null)
			throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);

		// The plan is loaded outside any try block, so a failure here reaches the caller
		// unwrapped. The plan must be a PlanImpl for the cast in the validation call.
		Plan newPlan = WFObjectFactory.getPlan(newDefinitionId, this);
		// validate the target plan on the server
		try
		{
			String errMsg = _userAgent.validateProcessDefinition(((PlanImpl)newPlan).getMyStruct(), _context);
			// An empty message means the plan validated. The exception thrown for a non-empty
			// message is itself caught by the handler below. Callers therefore get an 18828 that
			// wraps the 18828 carrying the server text.
			if (errMsg.length() > 0)
			{
				ModelException me = new ModelException(18828L, errMsg);
				Log.println(0, "UserAgentImpl.piCommit: " + me);
				throw me;
			}
		}
		catch (Exception e)
		{
			ModelException me = new ModelException(ErrorMessage.VALIDATE_PLAN_FAILED, e);
			Log.println(0, "UserAgentImpl.piCommit: " + me);
			throw me;
		}

		// only draft or published plans can be targets
		int state = newPlan.getState();
		if (state != 0 && state != 1)
		{
			ModelException me = new ModelException(10236L,
					" State of selected template id (" + newDefinitionId + ") not draft or published.");
			Log.println(0, me);
			throw me;
		}

		// activity names must be unique per type
		Node[] nds = newPlan.getNodes();
		// Every pair of nodes is compared, which costs n squared checks. The first duplicate found
		// aborts the migration before any instance is touched.
		for (int i=0; i<nds.length; i++)
		{
			Node nd = nds[i];
			for (int j=0; j<nds.length; j++)
			{
				// The ids are compared so that a node is not matched against itself. Two nodes
				// with the same name but different types are allowed.
				if (nd.getNodeId() != nds[j].getNodeId() && nd.getName().equals(nds[j].getName())
						&& nd.getType() == nds[j].getType())
				{
					ModelException me = new ModelException(10234L, " DuplicateActivityDefinition: " + nd.getName());
					Log.println(0, me);
					throw me;
				}
			}
		}

		// The result object is threaded through every instance, and each call returns the updated
		// result. A failure on one instance is logged and recorded as failed, so the remaining ids are still migrated.
		ProcessMigrationResult pmr = new ProcessMigrationResultImpl();
		for (int i=0; i<instanceIds.length; i++)
		{
			try
			{
				ProcessInstanceProxy piProxy = getProcessInstance(instanceIds[i]);
				pmr = piProxy.migrateProcess(pmr, newDefinitionId, markAsError);
			}
			catch (Exception e)
			{
				Log.println(0, "WFAdminSessionImpl.migrateProcess: instance " + instanceIds[i] + ": " + e);
				ProcessInstanceStruct pis = new ProcessInstanceStruct();
				pis.processInstanceId = instanceIds[i];
				((ProcessMigrationResultImpl) pmr).addProcess(pis, false, e);
			}
		}
		return pmr;
	}

	/**
	 * Any exception becomes a 10300 WFInternalException that carries the method name, and it is
	 * logged. It is returned rather than thrown so that callers can write "throw
	 * methodFailed(...)" and the compiler sees the branch end.
	 */
	private WFInternalException methodFailed(Exception e, String methodName)
	{
		WFInternalException wfie = new WFInternalException(e, ErrorMessage.MODEL_API_METHOD_FAILED, methodName);
		Log.println(0, wfie.toString());
		return wfie;
	}

	public void syncUpWithRepository() throws ModelException
	{
		Log.println(2, "WFAdminSessionImpl.syncUpWithRepository ()");

		try
		{
			// There is no session check here. Any failure has its stack logged and is rethrown as
			// 22105.
			_userAgent.syncUpWithRepository();
		}
		catch (Exception e)
		{
			Log.printStack(0, e);
			ModelException me = new ModelException(ErrorMessage.UNABLE_TO_SYNC_WITH_REPOSITORY,e);
			Log.println(0, "WFAdminSessionImpl.syncUpWithRepository: " + me);
			throw me;
		}
	}	
	
	/**
	 * Apply processWorkItems to work items based on the given role.
	 *
	 * @param procInstId process whose work items needs to be reset
	 * @param role role whose work items are refreshed (null for all)
	 * @param ignoreActivityWithRoleScript Ignore activities with Role Script
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.util.WFClientException
	 */
	private String refreshWIforProcess(long procInstId, String role, boolean ignoreActivityWithRoleScript) throws ModelException
	{
		Log.println(2, "WFAdminSessionImpl.refreshWorkItemforProcess");
		ProcessInstance pi = WFObjectFactory.getProcessInstance(procInstId, this);
		// This not-found error is thrown outside the try, so it reaches the caller as 18812
		// without the wrapping below.
		if (pi == null)
		{
			ModelException sof = new ModelException(18812L, "Process instance not found");
			Log.println(0, "WFAdminSessionImpl.refreshWorkItemforProcess: " + sof);
			throw sof;
		}
		
		try
		{
			return _userAgent.refreshWIforProcess(pi.getId(), role, ignoreActivityWithRoleScript, _context);
		}
		catch (Exception e)
		{
			Log.println(0, "WFAdminSessionImpl.refreshWorkItemforProcess: " + e);
			// Server-side IflowExceptions become WFServerException. Everything else is wrapped as
			// 18350.
			if(e instanceof com.belnonex.iflow.common.exceptions.IflowException)
			{
				throw new WFServerException(e);
			}
			throw new WFInternalException(ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, e);
		}
	}
	
	/**
	 * Apply processWorkItems to work items based on the given role.
	 *
	 * @param procInstId process whose work items needs to be reset
	 * @param ignoreActivityWithRoleScript Ignore activities with Role Script
	 * @see com.belnonex.iflow.model.wfcore.WFSessionImpl#refreshProcess(long).
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.util.WFClientException
	 */
	public String refreshWIforProcess(long procInstId, boolean ignoreActivityWithRoleScript) throws ModelException 
	{
		// Ids below 1 are rejected with 18628 before any server call.
		if(procInstId < 1)
		{
			throw new WFInternalException(ErrorMessage.INVALID_ID, "Process instance id :"+procInstId);
		}		
		
		try
		{

			Document doc = DOMUtils.createDocument("Processes");  
			Element processesElm = doc.getDocumentElement();
			Element sucessElm = DOMUtils.createChildElement(doc, processesElm, "success");
			Element failElm = DOMUtils.createChildElement(doc, processesElm, "failed");
			String xmlString = refreshWIforProcess(procInstId, null, ignoreActivityWithRoleScript);

			Document processDoc = DOMUtils.convertStringToDocument(xmlString);
			Element root = processDoc.getDocumentElement();
			// The result root belongs to another DOM Document. It must be imported into the report
			// document before it can be appended, or the DOM rejects it.
			org.w3c.dom.Node elm = doc.importNode(root, true);
			// A result counts as failed when its text contains "ignored" anywhere after the first
			// character. The XML starts with '<', so a match at index 0 cannot happen. The report
			// has the shape <Processes><success>...</success><failed>...</failed></Processes>.
			if(xmlString.indexOf("ignored")>0)
			{
				failElm.appendChild(elm);
			}else
			{
				sucessElm.appendChild(elm);				
			}
			
			return DOMUtils.convertDomToString(doc);
		}
		catch (Exception e)
		{
			Log.println(0, "WFAdminSessionImpl.refreshWorkItemforProcess: " + e);
			if(e instanceof com.belnonex.iflow.common.exceptions.IflowException)
			{
				throw new WFServerException(e);
			}
			throw new WFInternalException(ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, e);
		}
    }
	
	/**
	 * Apply processWorkItems to all open work items
	 *
	 * @param ignoreActivityWithRoleScript Ignore activities with Role Script
	 * @see com.belnonex.iflow.model.wfcore.WFSessionImpl#refreshProcess(long).
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.util.WFClientException
	 */
	public String refreshWorkItems(boolean ignoreActivityWithRoleScript) throws ModelException 
	{
		try
		{
			// The same loop as refreshWIforGroup with a null role, so work items are refreshed for
			// all roles.
			long[] ids = _userAgent.getAllProcessDefinitionIds();
			Document doc = DOMUtils.createDocument("Processes");  
			Element processesElm = doc.getDocumentElement();
			Element sucessElm = DOMUtils.createChildElement(doc, processesElm, "success");
			Element failElm = DOMUtils.createChildElement(doc, processesElm, "failed");
			for(int i=0; i<ids.length; i++)
			{
				refreshWIforPlan(ids[i], null, ignoreActivityWithRoleScript, doc, sucessElm, failElm);
			}
			return DOMUtils.convertDomToString(doc);
		}
		catch (Exception e)
		{
			Log.println(0, "WFAdminSessionImpl.refreshWorkItems: " + e);
			if(e instanceof com.belnonex.iflow.common.exceptions.IflowException)
			{
				throw new WFServerException(e);
			}
			throw new WFInternalException(ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, e);
		}
    }
	
	/**
	 * Apply processWorkItems to selected work items
	 *
	 * @param role role whose work items are refreshed
	 * @param ignoreActivityWithRoleScript Ignore activities with Role Script
	 * @see com.belnonex.iflow.model.wfcore.WFSessionImpl#refreshProcess(long).
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.util.WFClientException
	 */
	public String refreshWIforGroup(String role, boolean ignoreActivityWithRoleScript) throws ModelException
	{
		// A null role or one that is only whitespace is rejected with 22304. A null role is valid
		// in the private helper, where it means all roles, but not here.
		if(role==null || (role!=null && role.trim().length()==0))
		{
			throw new WFInternalException(ErrorMessage.WORKITEM_REFRESH_ROLE_IS_EMPTY);
		}
		try
		{
			Document doc = DOMUtils.createDocument("Processes");  
			Element processesElm = doc.getDocumentElement();
			Element sucessElm = DOMUtils.createChildElement(doc, processesElm, "success");
			Element failElm = DOMUtils.createChildElement(doc, processesElm, "failed");
			
			// Every plan is processed in turn. An exception from any plan aborts the whole run,
			// and the partial report is discarded.
			long[] ids = _userAgent.getAllProcessDefinitionIds();
			for(int i=0; i<ids.length; i++)
			{
				refreshWIforPlan(ids[i], role, ignoreActivityWithRoleScript, doc, sucessElm, failElm);
			}
			
			return DOMUtils.convertDomToString(doc);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.println(0, "WFAdminSessionImpl.refreshWIforGroup: " + e);
			if(e instanceof com.belnonex.iflow.common.exceptions.IflowException)
			{
				throw new WFServerException(e);
			}
			throw new WFInternalException(ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, e);
		}
	}
	
	/**
	 * Apply processWorkItems to all open work items of a plan
	 *
	 * @param planId plan whose process instances are refreshed
	 * @param ignoreActivityWithRoleScript Ignore activities with Role Script
	 * @see com.belnonex.iflow.model.wfcore.WFSessionImpl#refreshProcess(long).
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.util.WFClientException
	 */
	public String refreshWIforPlan(long planId, boolean ignoreActivityWithRoleScript) throws ModelException 
	{
		// Ids below 1 are rejected with 18628 before any server call.
		if(planId < 1)
		{
			throw new WFInternalException(ErrorMessage.INVALID_ID, "Plan id :"+planId);
		}
		try
		{
			Document doc = DOMUtils.createDocument("Processes");  
			Element processesElm = doc.getDocumentElement();
			Element sucessElm = DOMUtils.createChildElement(doc, processesElm, "success");
			Element failElm = DOMUtils.createChildElement(doc, processesElm, "failed");
			
			refreshWIforPlan(planId, null, ignoreActivityWithRoleScript, doc, sucessElm, failElm);
			return DOMUtils.convertDomToString(doc);
		}
		catch (Exception e)
		{
			Log.println(0, "WFAdminSessionImpl.refreshWIforPlan: " + e);
			if(e instanceof com.belnonex.iflow.common.exceptions.IflowException)
			{
				throw new WFServerException(e);
			}
			throw new WFInternalException(ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, e);
		}
	}
	
	/**
	 * Apply processWorkItems to all open work items of a plan
	 *
	 * @param planId plan whose process instances are refreshed
	 * @param role role whose work items are refreshed (null for all)
	 * @param ignoreActivityWithRoleScript Ignore activities with Role Script
	 * @param doc report document
	 * @param sucessElm report element for refreshed processes
	 * @param failElm report element for ignored processes
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.util.WFClientException
	 */
	private void refreshWIforPlan(long planId, String role, boolean ignoreActivityWithRoleScript,  Document doc, Element sucessElm, Element failElm) throws ModelException
	{
		Log.println(2, "WFAdminSessionImpl.refreshWIforPlan");
		try
		{
			Plan pd = WFObjectFactory.getPlan(planId, this);
			if (pd == null)
			{
				// This is thrown inside the try, so it is caught by the handler below and rethrown
				// in wrapped form.
				ModelException sof = new ModelException(18815L, "Process definition not found");
				Log.println(0, "WFAdminSessionImpl.refreshWIforPlan: " + sof);
				throw sof;
			}
			long[] ids = _userAgent.getActiveProcessInstancesForPlan(planId);
			// A plan with no active instances adds nothing to the report.
			if(ids.length>0)
			{
				for(int i=0; i<ids.length; i++)
				{
					// Each instance's result is appended to the caller's shared report document.
					// The caller converts that document to a string once all plans are done.
					String xmlString = refreshWIforProcess(ids[i], role, ignoreActivityWithRoleScript);
					
					Document processDoc = DOMUtils.convertStringToDocument(xmlString);
					Element root = processDoc.getDocumentElement();
					org.w3c.dom.Node elm = doc.importNode(root, true);
					if(xmlString.indexOf("ignored")>0)
					{
						failElm.appendChild(elm);
					}else
					{
						sucessElm.appendChild(elm);				
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.println(0, "WFAdminSessionImpl.refreshWIforPlan: " + e);
			if(e instanceof com.belnonex.iflow.common.exceptions.IflowException)
			{
				throw new WFServerException(e);
			}
			throw new WFInternalException(ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, e);
		}
    }

	/**
	 * Returns the optimized Work List UDAs configured for the current logged in user.
	 * Optimized Work List UDAs are database tables column names and their data types.
	 *
	 * @return DataItem array containing the configured optimized Work List UDAs
	 * (including the persistent fields NODE_NAME, STATUS and USER_FIELD_DATA).
	 * @exception com.belnonex.iflow.model.workflow.WFClientException
	 * @exception com.belnonex.iflow.model.workflow.WFServerException
	 * @exception com.belnonex.iflow.model.util.WFInternalException
	 * @exception com.belnonex.iflow.model.workflow.WFAuthorizationException
	 * @exception com.belnonex.iflow.model.workflow.WFActivityException
     * @throws ModelException
	 */
	public DataItem[] getOptimizedWorkListUDAs() throws ModelException
	{
		Log.println(2, "WFSessionImpl.getAllOptimizedWLUDA");
		try
		{
			// This check is inside the try, so a missing session surfaces as 18317 rather than
			// 18807.
			if (_userName ==null)
			{
				ModelException sof = new ModelException(18807L, "No user session found");
				Log.println(0, "WFSessionImpl.getOptimizedWorkListUDAs: " + sof);
				throw sof;
			}
			NameValueStruct[] nvs = _userAgent.getOptimizedUDAList();
			// No configured UDAs gives an empty array. Each entry gets the name, the server type
			// converted to the model type, and that type's default value.
			DataItem[] dtList = new DataItem[nvs.length];
			for(int i=0; i<nvs.length; i++)
			{            	
				dtList[i] = new DataItemImpl(nvs[i].name,
					DataItemRefImpl.convTypeServerToModel(nvs[i].ve.type),
					DataItemRefImpl.getDefaultValueForType(nvs[i].ve.type));
			}
			return dtList;
		}
		catch (Exception e)
		{
			WFInternalException wfie = new WFInternalException(ErrorMessage.GET_DATAITEMS_FAILED, e);
			Log.println(0, "WFSessionImpl.getOptimizedWorkListUDAs: " + wfie);
			throw wfie;
		}
	}
	/**
	 * Replace an Work List UDA to one of the unreferenced CLIENT fields in the database
     * 
     * @param newUdaName UDA to add
     * @param oldUdaName UDA to be replaced 
     * @param type uda type
     * @throws ModelException
     */
	public void replaceOptimizedWorkListUDA(String newUdaName, String oldUdaName, String type) throws ModelException 
	{
		Log.println(2, "WFSessionImpl.replaceOptimizedWorkListUDA");
		// A null in any of the three arguments is rejected with 22506 before the session check.
		if(newUdaName!= null  && oldUdaName!= null &&  type!=null) 
		{
			try
			{
				if (_userName ==null)
				{
					ModelException sof = new ModelException(18807L, "No user session found");
					Log.println(0, "WFSessionImpl.replaceOptimizedWorkListUDA: " + sof);
					throw sof;
				}
				
				// The type is given in model terms and converted to the server's type code before
				// the call.
				_userAgent.replaceOptimizedUDA(newUdaName, oldUdaName, DataItemRefImpl.convTypeModelToServer(type));
			}	
			catch (Exception e)
			{
				WFInternalException wfie = new WFInternalException(ErrorMessage.COULD_NOT_UPDATE_UDA, e);
				Log.println(0, "WFSessionImpl.replaceOptimizedWorkListUDA: " + wfie);
				throw wfie;
			}
		}
		else
		{
			ModelException me = new ModelException(ErrorMessage.FAILED_TO_REPLACE_WORKLIST_UDA);
			me.setParam(0, newUdaName);
			me.setParam(1,  oldUdaName);
			me.setParam(1,  type);
			me.setParam(1, "Parameter can not be null");
			throw me;
		}
	}
	
	
} // end WFAdminSessionImpl
