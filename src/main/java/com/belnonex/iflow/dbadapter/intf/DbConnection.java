package com.belnonex.iflow.dbadapter.intf;

import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * One connection of the database adapter. The methods that DbServiceIntf also declares have the
 * same meaning there. Every change made after beginTransaction stays pending until
 * commitTransaction, and rollbackTransaction discards it. A connection is a remote object, so
 * the callers of a database adapter found over RMI use it as well.
 */
public interface DbConnection extends DBAccess, Remote
{
	// transactions and dates

	public abstract void beginTransaction() throws RemoteException, DbOperationFailed;

	public abstract void commitTransaction() throws RemoteException, DbOperationFailed;

	public abstract void rollbackTransaction() throws RemoteException, DbOperationFailed;

	/**
	 * Returns the date as an SQL literal that can be compared with the time columns.
	 */
	public abstract String getDateForDb(long date) throws RemoteException, DbOperationFailed;

	// queries

	/**
	 * Reads one page of rows. criteria values are SQL text; the first of orderedFields is the
	 * numeric key, and only rows whose key is at least startId are read (startId -1: no bound,
	 * limit -1: no limit).
	 */
	public abstract IteratorSet getIteratorValues(String iteratorName, String[] orderedFields, long startId, int limit, OrderByStruct[] orderBy, CriteriaStruct[] criteria)
					throws RemoteException, DbOperationFailed;

	/**
	 * Like getIteratorValues, read backwards: keys at most startId, in descending order.
	 */
	public abstract IteratorSet getIteratorValuesDescending(String iteratorName, String[] orderedFields, long startId, int limit, OrderByStruct[] orderBy, CriteriaStruct[] criteria)
					throws RemoteException, DbOperationFailed;

	/**
	 * Returns the distinct values of the orderBy field of the named objects with the count of
	 * rows of each: column 0 is the value, column 1 the count.
	 */
	public abstract IteratorSet getGroupCounts(String dbObjects, CriteriaStruct[] criteria, OrderByStruct orderBy)
					throws RemoteException, DbOperationFailed;

	/**
	 * Returns the number of rows of the named objects that match the criteria.
	 */
	public abstract int estimateCount(String dbObjects, CriteriaStruct[] criteria) throws RemoteException, DbOperationFailed;

	// process definitions and versions

	/**
	 * Stores the process definition with its activities, arrows, timers, triggers, data set
	 * definition and custom fields.
	 */
	public abstract void createProcessDefinition(ProcessDefinitionStruct proDef) throws RemoteException, DbOperationFailed;

	/**
	 * Rewrites the process definition row and replaces all of its parts.
	 */
	public abstract void updateProcessDefinition(ProcessDefinitionStruct proDef) throws RemoteException, DbOperationFailed;

	public abstract ProcessDefinitionStruct getProcessDefinition(long proDefId) throws RemoteException, DbOperationFailed;

	public abstract void deleteProcessDefinition(long proDefId) throws RemoteException, DbOperationFailed;

	public abstract long[] getAllProcessDefinitionIds() throws RemoteException, DbOperationFailed;

	public abstract ProcessDefinitionStruct getProcessDefinitionForVersion(String procName, int majorVersion, int iterationNum)
					throws RemoteException, DbOperationFailed;

	public abstract long createProcessDefinitionVersion(ProcessDefinitionVersionStruct processDefVersionInfo, String procDefName)
					throws RemoteException, DbOperationFailed;

	public abstract ProcessDefinitionVersionStruct getProcessDefinitionVersionStruct(String procName) throws RemoteException, DbOperationFailed;

	public abstract ProcDefVersionHistoryStruct[] getProcDefVersionHistory(String procName) throws RemoteException, DbOperationFailed;

	/**
	 * Locks the version row of the named definition until the transaction ends and returns its
	 * latest major version, or -1 if there is none.
	 */
	public abstract int getPDMajorVersionWithLock(String procName) throws RemoteException, DbOperationFailed;

	public abstract String getDataSetDefinitionValues(long datSetDefId) throws RemoteException, DbOperationFailed;

	/**
	 * Returns the ids of the process definitions that have trigger definitions.
	 */
	public abstract long[] getAllTriggerProcessDefinitions() throws RemoteException, DbOperationFailed;

	// process instances

	public abstract void deleteProcessInstance(long proInstId) throws RemoteException, DbOperationFailed;

	public abstract int getActiveProcessCount(long pdid) throws RemoteException, DbOperationFailed;

	public abstract long[] getClosedProcessInstanceIds(long processDefinitionId) throws RemoteException, DbOperationFailed;

	public abstract long[] getProcInstIdsForProcDef(long proDefId) throws RemoteException, DbOperationFailed;

	/**
	 * Returns the ids of the instances of a process definition that are in one of the states.
	 */
	public abstract long[] getProcInstIdsForProcDef(long proDefId, int[] states) throws RemoteException, DbOperationFailed;

	/**
	 * Returns the instance rows of a process definition (without activities, arrows or timers).
	 */
	public abstract ProcessInstanceStruct[] getProcInstsForProcDef(long proDefId) throws RemoteException, DbOperationFailed;

	public abstract String[] getActivityResponsibles(long aiid) throws RemoteException, DbOperationFailed;

	// history

	public abstract void createHistory(HistoryStruct histStruct) throws RemoteException, DbOperationFailed;

	public abstract HistoryStruct[] getProcessHistory(long proInstId) throws RemoteException, DbOperationFailed;

	/**
	 * Returns the number of history entries whose isHandled value is one of states.
	 */
	public abstract int getHistoryCount(int[] states) throws RemoteException, DbOperationFailed;

	// archives

	public abstract void createArchivedProcessDefinition(ArchivedProcessDefinitionStruct proDef) throws RemoteException, DbOperationFailed;

	public abstract ArchivedProcessDefinitionStruct getArchivedProcessDefinition(long archProDefId) throws RemoteException, DbOperationFailed;

	public abstract void createArchivedProcessInstance(ArchivedProcessInstanceStruct proInst) throws RemoteException, DbOperationFailed;

	public abstract ArchivedProcessInstanceStruct getArchivedProcessInstance(long proInstId) throws RemoteException, DbOperationFailed;

	public abstract void updateArchivedProcessInstance(ArchivedProcessInstanceStruct proInst) throws RemoteException, DbOperationFailed;

	// work items

	public abstract WorkItemStruct getWorkItem(long aiid, String agent) throws RemoteException, DbOperationFailed;

	public abstract WorkItemStruct getWorkItemWIId(long workitemid) throws RemoteException, DbOperationFailed;

	// user profiles

	public abstract void createUserProfile(UserProfileStruct userStruct) throws RemoteException, DbOperationFailed;

	public abstract UserProfileStruct getUserProfile(String userId) throws RemoteException, DbOperationFailed;

	public abstract void updateUserProfile(UserProfileStruct userStruct) throws RemoteException, DbOperationFailed;

	public abstract void deleteUserProfile(String userName) throws RemoteException, DbOperationFailed;

	// saved searches

	public abstract void createSearch(SearchStruct search) throws RemoteException, DbOperationFailed;

	public abstract void updateSearch(SearchStruct search) throws RemoteException, DbOperationFailed;

	public abstract void deleteSearch(String userId, String queryName, String queryType) throws RemoteException, DbOperationFailed;

	public abstract SearchStruct getSearch(String userId, String queryName, String queryType) throws RemoteException, DbOperationFailed;

	public abstract SearchStruct[] getAllSearchs(String userId, String queryType) throws RemoteException, DbOperationFailed;

	/**
	 * Returns the search of the user marked as default for the query type, or null.
	 */
	public abstract SearchStruct getDefaultSearchQuery(String userId, String queryType) throws RemoteException, DbOperationFailed;

	// KPIs

	public abstract void updateThreshold(ThresholdDefinitionStruct threshold) throws RemoteException, DbOperationFailed;

	// UDAs

	/**
	 * Returns the optimized UDAs: name is the UDA name, ve.type its type and ve.value the
	 * ProcessDataSet column that holds it.
	 */
	public abstract NameValueStruct[] getAllUdaNameMapping() throws RemoteException, DbOperationFailed;

	/**
	 * Maps the ProcessDataSet column of oldUdaName (of the type) to newUdaName, takes a free
	 * column for a new name when oldUdaName is null and frees it when newUdaName is null, then
	 * refills the column from the UDA values. With both names null every mapped column is refilled.
	 */
	public abstract void replaceOptimizedUDA(String newUdaName, String oldUdaName, int type) throws RemoteException, DbOperationFailed;
}
