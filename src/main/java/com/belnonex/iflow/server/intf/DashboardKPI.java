package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * This interface holds the definition of KPI 
 **/

public interface DashboardKPI extends java.rmi.Remote{
    /**
     * SYSTEM, PROCESS and ACTIVITY take the values 0, 1 and 2. The next group reuses 0, 1 and 2,
     * so an int alone cannot show which group it came from. Code that stores or compares these
     * values has to know which set it holds. Interface fields are implicitly public static final
     * compile-time constants and are inlined into the classes that use them. Changing a number
     * here only takes effect in callers once they are recompiled.
     */
    public static final int SYSTEM = 0;
    public static final int PROCESS = 1;
    public static final int ACTIVITY = 2;
    /**
     * WAIT_TIME, AMOUNT_WAITING and AVG_CYCLE_TIME share the values 0, 1 and 2 with SYSTEM,
     * PROCESS and ACTIVITY above. The two sets must not be mixed in one int field.
     */
    public static final int WAIT_TIME = 0;
    public static final int AMOUNT_WAITING = 1;
    public static final int AVG_CYCLE_TIME = 2;
    /**
     * Returns the wait time for this activity
     * @param activityId : the activity id
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public long getActivityWaitTime(long activityId) throws java.rmi.RemoteException, ServerOperationFailed;

     /**
     * Returns the number of workitems currently waiting for this activity
     * @param activityId : the activity id
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public long getNoOfActivitiesWaiting(long activityId) throws java.rmi.RemoteException, ServerOperationFailed;


     /**
     * Returns the Average cycle time for this activity
     * @param activityId : the activity id
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public long getActivityCycleTime(long activityId) throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Returns the wait time (for all instances) of this process defn
     * @param processId: the process Defn id
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public long getProcessWaitTime(long processId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Returns the number of process instance waiting for this process defn
     * @param processId: the process Defn id
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public long getNoOfProcessesWaiting(long processId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Returns the Average cycle time for  all instances of this process defn
     * @param processId: the process defn id
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public long getProcessCycleTime(long processId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Returns the Average Wait time for all activities
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public long getAvgTimeAllActivity() throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Returns the Average Wait time for all the processes
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public long getAvgTimeAllProcesses() throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Returns the number of process incances waiting
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public long getAllProcessesWaiting() throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Returns a list of all available Process Definitions
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public Hashtable getAllTemplates() throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Returns all the activities participating in the process definition
     * @param processId : the process definition id
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public Hashtable getAllActivities(long processId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Add a KPI threshold event
     * @param kpi: the threshold defn
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public void addKPI(KPIDefinitionStruct kpi)  throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets KPI Thrsholds defn
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public KPIDefinitionStruct[] getKPIThresholdDefs()  throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Updates KPI  defn
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public void updateKPIDef(KPIDefinitionStruct kpi)  throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * deletes KPI  defn
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public void deleteKPIDef(long kpiId)  throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets KPI value  defn
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public long getKPIValue(long kpiId)  throws java.rmi.RemoteException, ServerOperationFailed;



}
