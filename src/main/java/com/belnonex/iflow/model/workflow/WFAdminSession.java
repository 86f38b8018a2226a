/*
 * Extends WFSession with administrative operations keyed by plan id, process id or client id. They
 * archive closed processes and plans, and turn plans and processes into XML strings and back. They
 * delete, obsolete and publish plans, migrate process instances, refresh work items and log users
 * out. The batch archive methods return long arrays of ids. logoutUser takes a client id that
 * getAllUserAgentInfo reports in each UserInfo.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Date;

/**
 * A session with the administrative operations: archiving, XML export and import of plans and
 * processes, deleting and obsoleting plans, and logging users out.
 */
public interface WFAdminSession extends WFSession {
	public void archiveClosedProcess(long processID) throws ModelException;

	public long[] archiveClosedProcesses(long[] processIDs) throws ModelException;

	/**
	 * Picks closed processes by a start and end Date instead of an id list; both overloads return
	 * long[].
	 */
	public long[] archiveClosedProcesses(Date start, Date end) throws ModelException;

	public void archivePlan(long planID) throws ModelException;

	public long[] archivePlans(long[] planIDs) throws ModelException;

	public Plan createPlanFromXML(String archivedPlanXML) throws ModelException;

	public void deletePlan(long planID) throws ModelException;

	public void deleteProcessInstance(long processInstanceID) throws ModelException;

	public UserInfo[] getAllUserAgentInfo() throws ModelException;

	/**
	 * Unlike every other method here, it declares WFServerException, WFInternalException and
	 * ModelInternalException instead of ModelException.
	 */
	public Plan getArchivedPlan(long planID) throws WFServerException, WFInternalException, ModelInternalException;

	public String getArchivedPlanXML(long planID) throws ModelException;

	public ProcessInstance getArchivedProcess(long processID) throws ModelException;

	public String getArchivedProcessXML(long processID) throws ModelException;

	public Plan getPlanFromXML(String archivedPlanXML) throws ModelException;

	public ProcessInstance getProcessFromXML(String archivedProcessXML) throws ModelException;

	public void logoutAllUsers() throws ModelException;

	public void logoutUser(long clientID) throws ModelException;

	public void obsoletePlan(long planID) throws ModelException;

	public String savePlanToXML(long planID) throws ModelException;

	public String saveProcessToXML(long processID) throws ModelException;

	public void publishPlan(long planID) throws ModelException;

	public void resetLDAPUsersList() throws ModelException;

	public void resetLDAPGroupsList() throws ModelException;

	/**
	 * The instance ids, the target definition id and the markAsError flag go in, and the outcome
	 * comes back as one ProcessMigrationResult.
	 */
	public ProcessMigrationResult migrateProcess(long[] instanceIds, long newDefinitionId, boolean markAsError) throws ModelException;

	public void syncUpWithRepository() throws ModelException;

	/**
	 * The four refresh methods share the ignoreActivityWithRoleScript flag and return a String.
	 * They differ only in scope: one process instance, one role, one plan, or no scope argument.
	 */
	public String refreshWIforProcess(long procInstId, boolean ignoreActivityWithRoleScript) throws ModelException;

	public String refreshWIforGroup(String role, boolean ignoreActivityWithRoleScript) throws ModelException;

	public String refreshWIforPlan(long planId, boolean ignoreActivityWithRoleScript) throws ModelException;

	public String refreshWorkItems(boolean ignoreActivityWithRoleScript) throws ModelException;
}
