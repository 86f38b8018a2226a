/*
 * Declares administrative operations on users, plans and process instances, handed out by
 * BPMSession.getAdmin and each declared to throw ModelException. Plans and processes are addressed
 * by long ids, and several methods move them to and from XML as byte arrays or input streams.
 */
package com.belnonex.iflow.model.bpm;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.UserInfo;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

public interface BPMAdmin {
	
	public void logoutUser(long accessKey) throws ModelException;
	
	public UserInfo[] getAllUserAgentInfo() throws ModelException;
	
	public void deleteProcessInstance(long id) throws ModelException;
	
	public void archivePlan(long planId) throws ModelException;
	
	public void archiveClosedProcess(long processInstanceId) throws ModelException;

	/**
	 * Batch form that takes an array of process ids and returns a long array; the overload below
	 * picks processes by two Date cutoffs instead of ids.
	 */
	public long[] archiveClosedProcesses(long[] processIds) throws ModelException;
	
	public long[] archivePlans(long[] planIds) throws ModelException;
	
	public long[] archiveClosedProcesses(Date olderThan, Date deleteLogsOlderThan) throws ModelException;
	
	public com.belnonex.iflow.model.workflow.Plan getArchivedPlan(long planId) throws ModelException;
	
	public ProcessInstance getArchivedProcess(long processInstanceId) throws ModelException;
	
	public byte[] getArchivedProcessXML(long processInstanceId) throws ModelException;
	
	public byte[] getArchivedPlanXML(long planId) throws ModelException;
	
	/**
	 * The XML readers take an InputStream, while the save methods return the XML as a byte array,
	 * so the caller owns the stream.
	 */
	public ProcessInstance getProcessFromXML(InputStream processDataXML) throws ModelException;
	
	public com.belnonex.iflow.model.workflow.Plan getPlanFromXML(InputStream xml) throws ModelException;

	public byte[] saveProcessToXML(long processInstanceId) throws ModelException;
	
	public byte[] savePlanToXML(long planId) throws ModelException;
	
	public com.belnonex.iflow.model.workflow.Plan createPlanFromXML(InputStream plan) throws ModelException;
	
	public void obsoletePlan(long planId) throws ModelException;
	
	/**
	 * Three overloads share planIdentifier and newVersion and return a long: this one takes
	 * nothing else, the next a file name string, and the last a Plan object.
	 */
	public long createPlanVersion(String planIdentifier,String newVersion) throws ModelException;
		
	public long createPlanVersion(String planIdentifier,String newVersion,String xpdlFileName) throws ModelException;
	
	public long createPlanVersion(String planIdentifier, String newVersion, com.belnonex.iflow.model.workflow.Plan newPlan) throws ModelException;
	
	public void publishPlan(long planId) throws ModelException; 
	
	/**
	 * Users are named by strings here, while the plan and process are given as long ids; the flag
	 * covers runtime users and the result is a boolean.
	 */
	public boolean reassign(String fromUser,String touser,long planId,long processId,boolean reassignRuntimeUsers) throws ModelException;
	
	public void resetLDAPUsersList() throws ModelException;
	
	public void resetLDAPGroupsList() throws ModelException;
	
	public void recoverEvents(  String consumerName ) throws ModelException;
	
	public void updateIflowProperties( Properties properties ) throws ModelException;	
}
