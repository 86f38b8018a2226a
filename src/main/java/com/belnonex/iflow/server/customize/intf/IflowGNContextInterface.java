/*
 * Declares the read-only accessors that customization code uses to query the current activity, its
 * process, the server and group membership. Every method may throw GNContextException. In the
 * implementation shown, multi-valued answers such as assignees and owners come back as one
 * comma-separated String rather than an array.
 */
package com.belnonex.iflow.server.customize.intf;

public interface IflowGNContextInterface {

	public String getPlanName() throws GNContextException;
	
	public String getNodeName() throws GNContextException;
	
	public String getServerName() throws GNContextException;
	
	public String getServerVersion() throws GNContextException;

	public String getCurrentAssignee() throws GNContextException;

	public String getActivityAssignees() throws GNContextException;

	public String getProcessAttribute(String name)
			throws GNContextException;

	public int getProcessPriority() throws GNContextException;

	
	public String getProcessTitle() throws GNContextException;

	public String getProcessOwners() throws GNContextException;

	public String getProcessInitiator() throws GNContextException;

	public String getGroupMembers(String groupName)
			throws GNContextException;
	
	public long getProcessId() throws GNContextException;
	
	public long getActivityId() throws GNContextException;
}
