package com.belnonex.iflow.dbadapter.intf;

import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * Database access used by the dashboard: KPI definitions and the activity and process
 * figures they are computed from. It is the common base of DbConnection and DbServiceIntf.
 */
public interface DBAccess
{
	/**
	 * Stores a KPI definition together with its thresholds and their responses.
	 */
	public abstract void createKPI(KPIDefinitionStruct kpiDef) throws RemoteException, DbOperationFailed;

	/**
	 * Replaces a KPI definition, its thresholds and their responses.
	 */
	public abstract void updateKPI(KPIDefinitionStruct kpiDef) throws RemoteException, DbOperationFailed;

	/**
	 * Removes a KPI definition, its thresholds and their responses.
	 */
	public abstract void deleteKPI(long kpiId) throws RemoteException, DbOperationFailed;

	/**
	 * Returns the KPI definition with its thresholds, or null if there is none.
	 */
	public abstract KPIDefinitionStruct getKPI(long kpiId) throws RemoteException, DbOperationFailed;

	/**
	 * Returns every KPI definition with its thresholds.
	 */
	public abstract KPIDefinitionStruct[] getAllKPIs() throws RemoteException, DbOperationFailed;

	/**
	 * Returns the latest history entry of the activity instance, or null if it has none.
	 */
	public abstract HistoryStruct getActivityCompletedTime(long activityInstanceId) throws RemoteException, DbOperationFailed;

	/**
	 * Returns the work items in the given state of the activity instances of one activity definition, of all for 0.
	 */
	public abstract WorkItemStruct[] getAllActiveWorkitems(long activityDefinitionId, int state) throws RemoteException, DbOperationFailed;

	/**
	 * Returns the activity labels of a process definition keyed by activity definition id (Long).
	 */
	public abstract Hashtable getAllActivities(long processDefinitionId) throws RemoteException, DbOperationFailed;

	/**
	 * Returns the labels of all process definitions keyed by process definition id (Long).
	 */
	public abstract Hashtable getAllTemplates() throws RemoteException, DbOperationFailed;

	/**
	 * Returns the running process instances of a process definition, of all definitions for 0.
	 */
	public abstract ProcessInstanceStruct[] getAllRunningProcesses(long processDefinitionId) throws RemoteException, DbOperationFailed;

	/**
	 * Returns the closed process instances of a process definition, of all definitions for 0.
	 */
	public abstract ProcessInstanceStruct[] getAllClosedProcesses(long processDefinitionId) throws RemoteException, DbOperationFailed;
}
