package com.belnonex.iflow.model.bpmcore;

import com.belnonex.iflow.model.bpm.BPMAdmin;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.WFAdminSessionImpl;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.UserInfo;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

/**
 * Administrator specific implementation of the BPM API
 * <code>BPMAdmin</code> interface.
 */

public class BPMAdminImpl
	implements BPMAdmin {

	// Member Variables.
	public WFAdminSessionImpl _wfas;
	
	/**
	 * Returns a BPMAdmin object associated with the specified BPMSession.
	 * 
	 * @exception ModelException -
	 *                processing error
	 */
	public BPMAdminImpl(final BPMSessionImpl theSession)
		throws ModelException {
		
		// Get the corresponding WFSession to our WFSession.
		WFSessionImpl wfs = theSession._wfs;

		// Build the WFAdminSession.
		_wfas = new WFAdminSessionImpl();

		// Get a server to work with.
		String[] servers_list = wfs.getServerList();
		// Only the first server in the list is used, and an empty list throws
		// ArrayIndexOutOfBoundsException before any login. The admin session is a second, separate
		// login made with the BPM session's user name and password, so it has to be logged out on
		// its own (BPMSessionImpl.logOut does this).
		String serverName = servers_list[0];

		// Log In using the corresponding username and password.
		_wfas.logIn(serverName, wfs._userName, wfs._password);
	}

	/**
	 * Logout the specified user from the system.
	 * 
	 * @param clientId
	 *            - the ID of the user to be logged out
	 * @exception ModelException -
	 *                processing error
	 */
	public void logoutUser(long clientId) throws ModelException {
		_wfas.logoutUser(clientId);
	}

	/**
	 * Returns an array containing a list UserInfo instances for all users
	 * currently logged into the system.
	 * 
	 * @return array of UserInfo instances
	 * @exception ModelException -
	 *                processing error
	 */
	public UserInfo[] getAllUserAgentInfo() throws ModelException {
		return _wfas.getAllUserAgentInfo();
	}

	/**
	 * Deletes a process instance from the system.
	 * 
	 * @exception ModelException -
	 *                processing error
	 */
	public void deleteProcessInstance(long processInstanceId)
		throws ModelException {
			
		_wfas.deleteProcessInstance(processInstanceId);

	}

	/**
	 * Archives a plan.
	 * 
	 * @param planId
	 *            The ID of the plan to archive
	 * @exception ModelException -
	 *                processing error
	 */
	public void archivePlan(long planId) throws ModelException {
		_wfas.archivePlan(planId);

	}

	/**
	 * Archives a process instance.
	 * 
	 * @param processInstanceId
	 *            The ID of the process instance to archive
	 * @exception ModelException -
	 *                processing error
	 */
	public void archiveClosedProcess(long processInstanceId)
		throws ModelException {
			
		_wfas.archiveClosedProcess(processInstanceId);
	}

	/**
	 * Archives a collection of process instances.
	 * 
	 * @param processInstances
	 *            the IDs of the proces instances to be archived
	 * @return an array containing the IDs of the process instances
	 * @exception ModelException -
	 *                processing error
	 */

	public long[] archiveClosedProcesses(long[] processInstances)
		throws ModelException {
			
		return _wfas.archiveClosedProcesses(processInstances);

	}

	/**
	 * Archives a collection of plan instances.
	 * 
	 * @param plans
	 *            the IDs of the plans to be archived
	 * @return an array containing the IDs of the plans
	 * @exception ModelException -
	 *                processing error
	 */

	public long[] archivePlans(long[] plans) throws ModelException {
		return _wfas.archivePlans(plans);
	}

	/**
	 * Archives all processes finished between two dates
	 * 
	 * @param completedAfter
	 *            Start of the date range
	 * @param completedBefore
	 *            End of the date range
	 * @return an array containing the IDs of all process instances touched by
	 *         the call
	 * @exception ModelException -
	 *                processing error
	 */
	public long[] archiveClosedProcesses(Date completedAfter,
		Date completedBefore) throws ModelException {
			
		// Both dates are passed through as given. Whether the bounds are inclusive and how a null
		// date is treated is decided by the admin session.
		return _wfas.archiveClosedProcesses(completedAfter, completedBefore);
	}

	/**
	 * Gets a plan from the archive.
	 * 
	 * @param planId
	 *            - Plan to get
	 * @return a Plan instance
	 * @exception ModelException -
	 *                processing error
	 */
	public Plan getArchivedPlan(long planId) throws ModelException {
		return _wfas.getArchivedPlan(planId);

	}

	/**
	 * Gets a process instance from the archive.
	 * 
	 * @param processInstanceId
	 *            - the ID of the process instance to get
	 * @return a process instance
	 * @exception ModelException -
	 *                processing error
	 */
	public ProcessInstance getArchivedProcess(long processInstanceId)
		throws ModelException {
		return _wfas.getArchivedProcess(processInstanceId);

	}


	/**
	 * Gets the XML for an archived process from the archive. This XML can
	 * be used with the
	 * <code>getProcessFromXML(InputStream processXML)</code> call.
	 * 
	 * @param processInstanceId
	 *            - the ID of the process to get
	 * @return a byte array holding the UTF-8 encoded XML representation of the process
	 * @exception ModelException -
	 *                processing error
	 */
	public byte[] getArchivedProcessXML(long processInstanceId)
		throws ModelException {
			
		try {
			// Every Java platform must support UTF-8, so the catch below only satisfies the
			// checked exception. The bytes decode back through convertStreamToString, which also
			// reads UTF-8, so the output can be passed straight to getProcessFromXML.
			return _wfas.getArchivedProcessXML(processInstanceId).getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// All four XML-to-bytes methods in this class throw the same error code for this case.
			throw new ModelException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED);
		}

	}

	/**
	 * Gets the XML representation for an archived plan.
	 * 
	 * @param planId -
	 *            the ID of the plan to get
	 * @return a byte array holding the UTF-8 encoded XML representation of the plan
	 * @exception ModelException -
	 *                processing error
	 */
	public byte[] getArchivedPlanXML(long planId)
		throws ModelException {
			
		try {
			return _wfas.getArchivedPlanXML(planId).getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new ModelException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED);
		}
	}

	/**
	 * Creates an in-memory ProcessInstance object based on the specified XML
	 * stream.
	 * 
	 * @param archivedProcessXML
	 *            - an input stream containing the XML representation. This XML
	 *            is typically the output from a previous call to archive a process.
	 * @return a ProcessInstance built from the definition in the XML document 
	 * @exception ModelException -
	 *                processing error
	 */
	public ProcessInstance getProcessFromXML(InputStream archivedProcessXML)
		throws ModelException {
			
		// The stream is read to its end and decoded as UTF-8, matching the byte arrays produced by
		// getArchivedProcessXML and saveProcessToXML. The stream is not closed here; the caller
		// keeps ownership of it.
		return _wfas.getProcessFromXML(BPMSessionImpl.convertStreamToString(archivedProcessXML));

	}

	/**
	 * Creates an in-memory Plan object based on the specified XML stream.
	 * 
	 * @param archivedPlanXML
	 *            - an input stream containing the XML representation of the plan. This XML is
	 *            typically the output from a previous call to getArchivedPlanXML.
	 * @return a Plan built from the definition in the XML document 
	 * @exception ModelException -
	 *                processing error
	 */
	public Plan getPlanFromXML(InputStream archivedPlanXML)
		throws ModelException {
			
		return _wfas.getPlanFromXML(BPMSessionImpl.convertStreamToString(archivedPlanXML));

	}

	/**
	 * Gets the XML representation for a a process instance.
	 * 
	 * @param processId
	 *            - the ID of the process to get
	 * @return a byte array holding the UTF-8 encoded XML representation of the process
	 * @exception ModelException -
	 *                processing error
	 */
	public byte[] saveProcessToXML(long processId)
		throws ModelException {
			
		try {
			return _wfas.saveProcessToXML(processId).getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new ModelException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED);
		}
	}

	/**
	 * Gets the XML representation for a plan.
	 * 
	 * @param planId
	 *            - the ID of the plan to get
	 * @return a byte array holding the UTF-8 encoded XML representation of the plan
	 * @exception ModelException -
	 *                processing error
	 */
	public byte[] savePlanToXML(long planId) throws ModelException {

		try {
			return _wfas.savePlanToXML(planId).getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new ModelException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED);
		}
	}

	/**
	 * Create an in-memory representation of a plan based on the contents of an
	 * XML document.
	 * 
	 * @param archivedPlanXML
	 *            - an input stream containing an XML representation of a plan.
	 * @return a new plan instance built from the definition in the XML document.
	 * @exception ModelException -
	 *                processing error
	 */
	public Plan createPlanFromXML(InputStream archivedPlanXML)
		throws ModelException {
			
		// This makes the same admin call as getPlanFromXML, so for the same input both methods go
		// through identical processing.
		return _wfas.getPlanFromXML(BPMSessionImpl.convertStreamToString(archivedPlanXML));
	}

	/**
	 * Marks a plan so that it cannot be instantiated as a process.
	 * 
	 * @param planId
	 *            - the ID of the plan to mark obsolete
	 * @exception ModelException -
	 *                processing error
	 */
	public void obsoletePlan(long planId) throws ModelException {
		
		_wfas.obsoletePlan(planId);
	}

	/**
	 * Creates a new version number of a plan and adds it to the version
	 * history.
	 * 
	 * @param planName
	 *            The name of the plan to create a new version of 
	 * @param versionComment
	 *            A comment to add to the version
	 * @return The ID of the new plan version 
	 * @exception ModelException -
	 *                processing error
	 */
	public long createPlanVersion(String planName,
		String versionComment) throws ModelException {

		return _wfas.createPlanVersion(planName, versionComment);
	}

	/**
	 * Passes the version label along with the name and comment. The returned plan version ID is
	 * whatever the admin session reports.
	 */
	public long createPlanVersion(String planName,
		String versionComment, String planVersionLabel) throws ModelException {

		return _wfas.createPlanVersion(planName, versionComment, planVersionLabel);
	}

	/**
	 * Creates a new version number of a plan and adds it to the version
	 * history.
	 * 
	 * @param planName
	 *            The name of the plan to create a new version of 
	 * @param versionComment
	 *            A comment to add to the version
	 * @param basePlan
	 *            A plan to use as a base for the new plan version 
	 * @return The ID of the new plan version 
	 * @exception ModelException -
	 *                processing error
	 */
	public long createPlanVersion(String planName, String versionComment,
			Plan basePlan) throws ModelException {
		
		return _wfas.createPlanVersion(planName, versionComment, basePlan);
	}


	/**
	 * Hints the system that a plan is ready for publication
	 * 
	 * @param planId
	 *            The plan version to publish
	 * @exception ModelException -
	 *                processing error
	 */
	public void publishPlan(long planId) throws ModelException {
		_wfas.publishPlan(planId);
	}

	/**
	 * Reassigns a single work item
	 * 
	 * @param userName
	 * 	 			The current assignee of the work item
	 * @param agentName
	 * 	 			The new agent to assign to the work item
	 * @param processId
	 * 	 			The ID of the process that the work item is member of
	 * @param wid
	 * 	 			The ID of the work item to reassign
	 * @param force
	 * 	 			whether to change the owner
	 * @exception ModelException -
	 *                processing error
	 */
	public boolean reassign(String userName, String agentName, long processId,
											long wid, boolean force) throws ModelException {

		// The result and the force flag are passed through unchanged, with no checks on the names
		// or IDs.
		return _wfas.reassign(userName, agentName, processId, wid, force);

	}
	
	/**
	 *  Resets the list of users from ldap
	 */
	public void resetLDAPUsersList() throws ModelException {
		_wfas.resetLDAPUsersList();
	}

	/**
	 * Resets the list of groups from ldap
	 */
	public void resetLDAPGroupsList() throws ModelException {
		_wfas.resetLDAPGroupsList();
	}

	/**
	 * Re-processes stalled events 
	 * @param token 
	 * Restricts the events to be recovered
	 * @exception ModelException -
	 *                processing error
	 */
	public void recoverEvents(String token) throws ModelException {
		_wfas.recoverEvents(token);
	}

	/**
	 * The properties object is handed to the admin session as is; nothing is filtered or copied
	 * here.
	 */
	public void updateIflowProperties(Properties iflowProperties) throws ModelException {
		_wfas.updateIflowProperties( iflowProperties );		
	}
}
