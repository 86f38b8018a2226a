/*
 * Gives customization code a read-only view of one running activity. The plan, node, server,
 * assignee and the two numeric ids are fixed at construction. Assignees, owners, group members,
 * priority, title, initiator and process attributes are fetched from the ServerEnactmentContext on
 * every call. Every accessor wraps its work in a try block and rethrows any Exception as a
 * GNContextException whose message names the method and carries the cause's text. Array-valued
 * answers from the context pass through convertFromStringArray, so callers receive one
 * comma-separated String.
 */
package com.belnonex.iflow.server.customize.impl;

import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.server.customize.intf.GNContextException;
import com.belnonex.iflow.server.customize.intf.IflowGNContextInterface;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

public class IflowGNContextImpl implements IflowGNContextInterface {

	/**
	 * Source for every lookup that is not fixed at construction. It is not null-checked here, so a
	 * null context surfaces as a GNContextException from those methods.
	 */
	private ServerEnactmentContext context;
    private String planName;
    private String actDefName;
    private String serverName;
    private String currentAssignee;
    private String actId;
    private String procId;
	
	public IflowGNContextImpl( ServerEnactmentContext context, java.lang.String planname, java.lang.String actdefname,
			java.lang.String servername, java.lang.String currentassignee,
			long actid, long procid ) {
		
		this.context = context;
		this.planName = planname;
		this.actDefName = actdefname;
		this.serverName = servername;
		this.currentAssignee = currentassignee;
		// The ids are kept as decimal text and parsed back by getProcessId and getActivityId.
		// String.valueOf and Long.parseLong round-trip any long exactly, e.g. -42 becomes "-42"
		// and back to -42.
		this.actId = String.valueOf( actid );
		this.procId = String.valueOf( procid );
	}

	public String getPlanName() throws GNContextException {

		try {
			return planName;
		}
		catch ( Exception e ) {
			throw new GNContextException( "Failed in getPlanName: " + e );
		}
	}

	public String getNodeName() throws GNContextException {

		try {
			return actDefName;
		}
		catch ( Exception e ) {
			throw new GNContextException( "Failed in getActivityDefinitionName: " + e );
		}
	}

	public String getServerName() throws GNContextException {

		try {
			return serverName;
		}
		catch ( Exception e ) {
			throw new GNContextException( "Failed in getServerName: " + e );
		}
	}

	public String getServerVersion() throws GNContextException {

		try {
			// The version is a static value shared by the whole server, not taken from the
			// activity context.
			return SystemEnvironment.vVersion;
		}
		catch ( Exception e ) {
			throw new GNContextException( "Failed in getServerVersion: " + e );
		}
	}

	public String getCurrentAssignee() throws GNContextException {
		
		try {
			return currentAssignee;
		}
		catch ( Exception e ) {
			throw new GNContextException("Failed in getCurrentAssignee: " + e);
		
		}	
	}

	public String getActivityAssignees() throws GNContextException {
		try {
			String[] assignees = context.getActivityAssignees();
			return convertFromStringArray(assignees);
		}
		catch (Exception e) {
			throw new GNContextException("Failed in getActivityAssignees :"+e);
		}
	}

	public String getProcessAttribute(String name ) throws GNContextException {
		try {
			return context.getProcessAttribute(name);
		}
		catch (Exception e) {
			throw new GNContextException("Failed in getProcessAttribute :"+e);
		}
	}	
	

	public int getProcessPriority() throws GNContextException {
		try {
			return context.getProcessPriority();
		}
		catch (Exception e) {
			throw new GNContextException("Failed in getProcessPriority :"+e);
		}
	}

	public String getProcessTitle() throws GNContextException {
		try {
			return context.getProcessTitle();
		}
		catch (Exception e) {
			throw new GNContextException("Failed in getProcessTitle :"+e);
		}
	}
	
	public String getProcessOwners() throws GNContextException {
		try {
			String[] owners = context.getProcessOwners();
			return convertFromStringArray(owners);
		}
		catch (Exception e) {
			throw new GNContextException("Failed in getProcessOwners :"+e);
		}
	}

	public String getProcessInitiator() throws GNContextException {
		try {
			return context.getProcessInitiator();
		}
		catch (Exception e) {
			throw new GNContextException("Failed in getProcessInitiator :"+e);
		}
	}

	public String getGroupMembers(String groupName)
			throws GNContextException {
		try {
			String[] members = context.getGroupMembers(groupName);
			return convertFromStringArray(members);
		}
		catch (Exception e) {
			throw new GNContextException("Failed in getGroupMembers :"+e);
		}
		
	}	
	
	
    public long getProcessId() throws GNContextException{
    	try {
			return Long.parseLong(procId);
    	}
    	catch (Exception e){
    		throw new GNContextException("Failed in getProcessId :"+e);
    	}
    }
    public long getActivityId() throws GNContextException{
    	try {
			return Long.parseLong(actId);
    	}
    	catch (Exception e){
    		throw new GNContextException("Failed in getActivityId :"+e);
    	}
    }	
    /**
     * Joins the elements with ", " between them and nothing before the first, e.g. {"x","y","z"}
     * gives "x, y, z" and an empty array gives "". A null element is written as "null". A null
     * array throws NullPointerException, which the calling method turns into a GNContextException.
     */
    private String convertFromStringArray(String [] strArray){
    	StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < strArray.length; i++) {
			if (i>0)
				buffer.append(", ");
			buffer.append(strArray[i]);			
		}
    	return buffer.toString();
    }
}
