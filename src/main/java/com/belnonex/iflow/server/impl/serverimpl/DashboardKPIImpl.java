package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DBAccess;
import com.belnonex.iflow.server.intf.DashboardKPI;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Hashtable;

/**
 * This class is the implementation of all DashboardKPI methods.
 */
public class DashboardKPIImpl implements DashboardKPI
{
    boolean isEEVersion = false;

    private DBAccess dbAccess=null;

    /**
     * Constructor for the DashboardKPIImpl() class.
     */
    public DashboardKPIImpl(DBAccess dbKPIAccess)
    {
        dbAccess = dbKPIAccess;
    }

/**
     * Method which determines the Average wait time for an activity definition given the activity definition key.
     * @param actDefId activity definition id
     * @return  average time a workitem has been waiting for all instances.
     */
    public long getActivityWaitTime(long actDefId) throws ServerOperationFailed
    {
        try
        {
            long currentTime = System.currentTimeMillis();
            long totalTime = 0;
            boolean bFound = false;
            WorkItemStruct[] AllActiveWorkItems = null;

                // getAvgTimeAllActivity passes 0 as actDefId here.
                AllActiveWorkItems = dbAccess.getAllActiveWorkitems(actDefId, 3);
            int noOfActiveWI = AllActiveWorkItems.length;
            for( int i=0; i < noOfActiveWI; i++)
            {
                long createdTime = AllActiveWorkItems[i].createdTime;
                // Ages are in milliseconds. For example, with now at 10000 and items created at
                // 4000 and 7000, the ages 6000 and 3000 sum to 9000 and the average is 4500.
                totalTime = (currentTime - (createdTime)) + totalTime;
                bFound = true;
            }
            // Returns -1 for no active items, so it is not confused with a real average of 0, and
            // the division below never sees a zero count.
            if (!bFound)
            {
                return -1;
            }
            // Integer division truncates toward zero.
            return (totalTime/(noOfActiveWI));
        }
        catch(Exception ex)
        {
            // Any failure is wrapped in 22064, including a NullPointerException if the lookup
            // returns null.
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_AVG_TIME_MILIS, ex);
            sof.setParam(0, "Activities");
            sof.setParam(1, "Running");
            throw sof;
        }
    }

    /**
     * Method which determines the number of waiting workitems for an activity definition given the activity definition key.
     * @param actDefId activity definition id
     * @return  number of workitems waiting for the activity definition.
     */
    public long getNoOfActivitiesWaiting(long actDefId) throws ServerOperationFailed
    {
        try
        {
            WorkItemStruct[] AllActiveWorkItems = null;

                AllActiveWorkItems = dbAccess.getAllActiveWorkitems(actDefId, 3);
        return AllActiveWorkItems.length;
        }
        catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_NOOF_WAITING_PROCACT, ex);
            sof.setParam(0, "Activities");
            throw sof;
        }
    }

    /**
     * determines the Average cycle time for an activity definition
     * given the activity definition key.
     * @param actDefId activity definition id
     * @return  average time for all activity instances from activation
     * to closure.
     */
public long getActivityCycleTime(long actDefId) throws ServerOperationFailed
    {
        try
        {
            long cycleTime = 0;
            boolean atleastOneActFound = false;
            int noOfActFound = 0;
            WorkItemStruct[] AllActiveWorkItems = null;
                AllActiveWorkItems = dbAccess.getAllActiveWorkitems(actDefId, 5);
            int i;
            for( i=0; i < AllActiveWorkItems.length ; i++)
            {
                long actInstId = AllActiveWorkItems[i].activityInstanceId;
                HistoryStruct hist=null;
                hist =dbAccess.getActivityCompletedTime( actInstId);
                long actClosetime= -1;
                long actCreatedtime= -1;
                // An item with no completion history keeps both times at -1 and adds nothing to
                // the sum.
                if(hist != null)
                {
                    actCreatedtime = AllActiveWorkItems[i].createdTime;
                    actClosetime = hist.timestamp;
                }

                if(actClosetime != -1 && actCreatedtime != -1)
                {
                    cycleTime = actClosetime - actCreatedtime + cycleTime;
                    atleastOneActFound = true;
                    noOfActFound++;
                }
            }

            // Returns -1 when no item had history, which also keeps the division below away from a
            // zero count.
            if(!atleastOneActFound)
            {
                return -1;
            }
            return cycleTime/(noOfActFound);
        } //end of try block
           catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_AVG_TIME_MILIS, ex);
            sof.setParam(0, "Activities");
            sof.setParam(1, "Completed");
            throw sof;
        }
    }


    /**
     * Method which determines the Average wait time for a process definition given the process definition key.
     * @param procDefId process definition id
     * @return  average time a processinstance has been waiting for all instances.
     */
    public long getProcessWaitTime(long procDefId) throws ServerOperationFailed
    {
        try
        {
            long currentTime = System.currentTimeMillis();
            long totalTime = 0;
            boolean bFound = false;
            ProcessInstanceStruct[] AllRunningProcesses = null;

                // getAvgTimeAllProcesses passes 0 as procDefId here.
                AllRunningProcesses = dbAccess.getAllRunningProcesses( procDefId );
            int noOfRunningProcesses = AllRunningProcesses.length;
            for( int i=0; i < noOfRunningProcesses; i++)
            {

                long createdTime = AllRunningProcesses[i].createdTime;
                // For example, with now at 20000 and processes created at 5000 and 15000, the
                // total is 15000 + 5000 = 20000 and the average is 10000.
                totalTime = (currentTime - (createdTime)) + totalTime;
                bFound = true;

            }
            // Returns -1 when nothing is running, which also guards against division by zero.
            if (!bFound)
            {
                return -1;
            }
            return (totalTime/(noOfRunningProcesses));
        }
        catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_AVG_TIME_MILIS, ex);
            sof.setParam(0, "Processes");
            sof.setParam(1, "Running");
            throw sof;
        }
    }



    /**
     * Method which determines the number of processinstances for a process definition given the process definition key.
     * @param procDefId process definition id
     * @return  number of running processinstances for the process definition.
     */
    public long getNoOfProcessesWaiting(long procDefId) throws ServerOperationFailed
    {
        try
        {
            ProcessInstanceStruct[] AllRunningProcesses = null;

                // getAllProcessesWaiting passes 0 as procDefId here.
                AllRunningProcesses = dbAccess.getAllRunningProcesses( procDefId );
            return AllRunningProcesses.length;
        }
        catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_NOOF_WAITING_PROCACT, ex);
            sof.setParam(0, "Processes");
            throw sof;
        }
    }

    /**
     * determines the Average cycle time for a process definition
     * given the process definition key.
     * @param procDefId process definition id
     * @return  average time for all processinstances from start
     * to closure.
     */
    public long getProcessCycleTime(long procDefId) throws ServerOperationFailed
    {
        try
        {
            long cycleTime = 0;

            ProcessInstanceStruct[] piStruct = null;
                piStruct= dbAccess.getAllClosedProcesses(procDefId);
            int noOfCloseProc = 0;
            // The count is assigned inside the condition. An empty result returns -1 before the
            // loop, so the division below always has a positive count.
            if((noOfCloseProc = piStruct.length) <= 0)
                return -1;
            for(int i=0; i < noOfCloseProc; i++)
            {
                // For example, processes open from 1000 to 5000 and from 2000 to 4000 give 4000 +
                // 2000 = 6000, and the result is 6000 / 2 = 3000.
                cycleTime = (piStruct[i].closedTime - piStruct[i].createdTime) + cycleTime;
            }

            return cycleTime / noOfCloseProc;
        }        //end of try block
        catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_AVG_TIME_MILIS, ex);
            sof.setParam(0, "Processes");
            sof.setParam(1, "Closed");
            throw sof;
        }
    }

    /**
     * Calculates the average wait time of all activities
     *
     * @return  average time all the activities have been waiting for.
     */
    public long getAvgTimeAllActivity() throws ServerOperationFailed
    {
        // 0 stands for every activity definition, as passed on to the DB query.
        return getActivityWaitTime(0);
    }


    /**
     * returns the average time all the processinstances have been waiting for.
     *
     * @return  average time all the processinstance have been waiting for.
     */
    public long getAvgTimeAllProcesses()  throws ServerOperationFailed
    {
        // 0 stands for every process definition.
        return getProcessWaitTime(0);
    }


    /**
     * Calculates the number of all the  processes
     *
     * @return  no of processinstances in running state.
     */

    public long getAllProcessesWaiting() throws ServerOperationFailed
    {
        // 0 stands for every process definition.
        return getNoOfProcessesWaiting(0);
    }

    /**
     * method which returns a hashtable of all templates.
     *
     * @return  hashtable of all templates.
     */

    public Hashtable getAllTemplates() throws ServerOperationFailed
    {
        try
        {

            return dbAccess.getAllTemplates();
        }
        catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_NOOF_TEMPL_PROC, ex);
            sof.setParam(0, "Templates");
            throw sof;

        }
    }

    /**
     * method which returns a hashtable of the activities of a process definition.
     *
     * @param procDefId process definition id
     * @return  hashtable of the activities.
     */

    public Hashtable getAllActivities(long procDefId) throws ServerOperationFailed
    {
        try
        {

            return dbAccess.getAllActivities(procDefId);
        }

        catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_NOOF_TEMPL_PROC, ex);
            sof.setParam(0, "Activities");
            throw sof;
        }
    }

     /**
     * method to add the KPI definition.
     *
     * @param kpiDefStruct is passed,which contains all the
     * information required for kpithreshold definition.
     */
     public void addKPI(KPIDefinitionStruct kpiDefStruct)  throws ServerOperationFailed
    {
        try
        {
            // Each KPI operation wraps any failure in its own error code so callers can tell them
            // apart.
            dbAccess.createKPI(kpiDefStruct);
        }
        catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_ADD_KPI, ex);
            throw sof;

        }
    }


    /**
     * method to get the KPI definition.
     *
     * @return KPIDefinitionStruct[] the Kpi threshold definitions.
     */
    public KPIDefinitionStruct[] getKPIThresholdDefs() throws ServerOperationFailed
    {
        try
        {
            return dbAccess.getAllKPIs();
        }
        catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_GET_KPI, ex);
            throw sof;

        }
    }


    /**
     * method to update KPI definition.
     * @param kpiDefStruct information required to update the kpi threshold definition.
     */

     public void updateKPIDef(KPIDefinitionStruct kpiDefStruct) throws ServerOperationFailed
    {
        try
        {
            dbAccess.updateKPI(kpiDefStruct);
        }
        catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_UPDATE_KPI, ex);
            throw sof;
        }
    }


        /**
     * method to delete a KPI Definition.
     * @param kpiId KpiDefinitionId
     */
    public void deleteKPIDef(long kpiId)  throws ServerOperationFailed
    {
        try
        {
                dbAccess.deleteKPI(kpiId);
        }
        catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_DELETE_KPI, ex);
            throw sof;
        }
    }

     /**
     * method to get KPI value for a KPI.
     * @param kpiId KPIId
     * @return  value for the KPI
     */
    public long getKPIValue(long kpiId)  throws ServerOperationFailed
    {
        try
        {
            KPIDefinitionStruct kpiDefStruct = null;
            long kpiValue=0;
            kpiDefStruct = dbAccess.getKPI(kpiId);

            // Scope 0 covers all processes, 1 a single process definition and 2 a single activity
            // definition. Measure 0 is wait time, 1 is count and 2 is cycle time. Scope 0 with
            // measure 2, or any other value, leaves kpiValue at 0.
            int kpiScope= kpiDefStruct.kpiScope;
            int kpiMeasure= kpiDefStruct.kpiMeasure;
            switch(kpiScope)
                {
                case 0:
                    // all process instances
                    if(kpiMeasure==0)
                        kpiValue =getProcessWaitTime(0);
                    if(kpiMeasure==1)
                        kpiValue =getNoOfProcessesWaiting(0);
                    break;

                case 1:
                    long procDefId = kpiDefStruct.processDefinitionId;
                    if(kpiMeasure==0)
                        kpiValue =getProcessWaitTime(procDefId);
                    if(kpiMeasure==1)
                        kpiValue =getNoOfProcessesWaiting(procDefId);
                    if(kpiMeasure==2)
                        kpiValue =getProcessCycleTime(procDefId);
                    break;

                case 2:
                    long actDefId = kpiDefStruct.activityDefinitionId;
                    if(kpiMeasure==0)
                        kpiValue =getActivityWaitTime(actDefId);
                    if(kpiMeasure==1)
                        kpiValue =getNoOfActivitiesWaiting(actDefId);
                    if(kpiMeasure==2)
                        kpiValue =getActivityCycleTime(actDefId);
                    break;
                }

            // A -1 from a helper, meaning no data, is passed through unchanged.
            return kpiValue;
        }
        catch(Exception ex)
        {
            // A ServerOperationFailed thrown by a helper is wrapped again as 22071 with the KPI
            // id. A null definition from getKPI ends up here too.
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DASH_KPI_VALUE, ex);
            sof.setParam(0, kpiId);
            throw sof;
        }
    }
}
