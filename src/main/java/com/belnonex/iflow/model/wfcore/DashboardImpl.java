/*
 * Answers dashboard queries (wait and cycle times, waiting counts, averages, activity and template
 * tables, KPI values) by forwarding each call to the UserAgentProxy given at construction, which
 * is the class's only state. Each public method logs its name at level 2, makes one proxy call and
 * returns the result unchanged. Any Exception thrown inside the try is logged at level 0 and
 * rethrown as a new ModelException, so callers see only that type. KPI definitions cross the proxy
 * boundary through two private deep-copy converters: addKPI and updateKPIDef turn the model-side
 * KPIDefStruct into a dbadapter KPIDefinitionStruct before sending, and getKPIThresholdDefs
 * converts each returned definition back.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ResponseDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Dashboard;
import com.belnonex.iflow.model.workflow.KPIDefStruct;
import com.belnonex.iflow.model.workflow.ResponseDefStruct;
import com.belnonex.iflow.model.workflow.ThresholdDefStruct;

import java.util.Hashtable;

public class DashboardImpl implements Dashboard
{
  /**
   * Proxy through which every dashboard method reaches the server; it is assigned once in the
   * constructor and never replaced.
   */
  private UserAgentProxy _userAgentProx = null;


  /** 
   * Create a Dashboard, link to the UserAgentProxy
   */
  public DashboardImpl (UserAgentProxy userAgentProx)
    {
        // The argument is stored without a null check, so a null proxy only surfaces at the first
        // call, as a NullPointerException that the catch wraps into ModelException.
        _userAgentProx   =  userAgentProx;
       
    }

    
    /**
     * Returns the proxy's value for the given activity definition id as is; no unit conversion or
     * caching happens here.
     */
    public long getActivityWaitTime(long actDefId) throws ModelException
    {
        Log.println(2, "DashboardImpl.getActivityWaitTime");

        // The try covers only the proxy call. Catching Exception means runtime failures such as
        // NullPointerException are wrapped as well, and the same pattern repeats in every public
        // method below.
        try
        {
            return _userAgentProx.getActivityWaitTime(actDefId);
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getActivityWaitTime: "+ex);
            // Wrapping keeps the original exception as the cause, so the server-side reason stays
            // reachable from the ModelException.
            throw new ModelException(ex);
        }
    }

    public long getNoOfActivitiesWaiting(long actDefId) throws ModelException
    {
        Log.println(2, "DashboardImpl.getNoOfActivitiesWaiting");

        try
        {
            return _userAgentProx.getNoOfActivitiesWaiting(actDefId);
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getNoOfActivitiesWaiting: "+ex);
            throw new ModelException(ex);
        }
    }

    public long getActivityCycleTime(long actDefId) throws ModelException
    {
        Log.println(2, "DashboardImpl.getActivityCycleTime");

        try
        {
            return _userAgentProx.getActivityCycleTime(actDefId);
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getActivityCycleTime: "+ex);
            throw new ModelException(ex);
        }
    }

    /**
     * Process-level counterpart of getActivityWaitTime, keyed by process definition id instead of
     * activity definition id.
     */
    public long getProcessWaitTime(long procDefId) throws ModelException
    {
        Log.println(2, "DashboardImpl.getProcessWaitTime");

        try
        {
            return _userAgentProx.getProcessWaitTime(procDefId);
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getProcessWaitTime: "+ex);
            throw new ModelException(ex);
        }
    }

    public long getNoOfProcessesWaiting(long procDefId) throws ModelException
    {
        Log.println(2, "DashboardImpl.getNoOfProcessesWaiting");

        try
        {
            return _userAgentProx.getNoOfProcessesWaiting(procDefId);
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getNoOfProcessesWaiting: "+ex);
            throw new ModelException(ex);
        }
    }

    public long getProcessCycleTime(long procDefId) throws ModelException
    {
        Log.println(2, "DashboardImpl.getProcessCycleTime");

        try
        {
            return _userAgentProx.getProcessCycleTime(procDefId);
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getProcessCycleTime: "+ex);
            throw new ModelException(ex);
        }
    }

    /**
     * Takes no id: the proxy computes the figure over all activities.
     */
    public long getAvgTimeAllActivity() throws ModelException
    {
        Log.println(2, "DashboardImpl.getAvgTimeAllActivity");

        try
        {
            return _userAgentProx.getAvgTimeAllActivity();
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getAvgTimeAllActivity: "+ex);
            throw new ModelException(ex);
        }
    }

    public long getAvgTimeAllProcesses() throws ModelException
    {
        Log.println(2, "DashboardImpl.getAvgTimeAllProcesses");

        try
        {
            return _userAgentProx.getAvgTimeAllProcesses();
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getAvgTimeAllProcesses: "+ex);
            throw new ModelException(ex);
        }
    }

    public long getAllProcessesWaiting() throws ModelException
    {
        Log.println(2, "DashboardImpl.getAllProcessesWaiting");

        try
        {
            return _userAgentProx.getAllProcessesWaiting();
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getAllProcessesWaiting: "+ex);
            throw new ModelException(ex);
        }
    }

    /**
     * The Hashtable from the proxy is returned directly, without copying or checking its contents,
     * so callers get whatever the proxy produced, including null.
     */
    public Hashtable getAllActivities(long procDefId) throws ModelException
    {
        Log.println(2, "DashboardImpl.getAllActivities");

        try
        {
            return _userAgentProx.getAllActivities(procDefId);
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getAllActivities: "+ex);
            throw new ModelException(ex);
        }
    }

    public Hashtable getAllTemplates() throws ModelException
    {
        Log.println(2, "DashboardImpl.getAllTemplates");

        try
        {
            return _userAgentProx.getAllTemplates();
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getAllTemplates: "+ex);
            throw new ModelException(ex);
        }
    }

    /**
     * Builds a new KPIDefStruct from a dbadapter definition, copying each scalar field one to one.
     * The renamed fields are kpiName to setName and description to setDesc. Thresholds and their
     * responses are rebuilt as new model objects, one per source element, in the same order.
     */
    private KPIDefStruct convertIntoKPIModelDef(KPIDefinitionStruct kpiDefinitionStruct) {

        KPIDefStruct def = new KPIDefStruct();
        def.setKpiId(kpiDefinitionStruct.kpiId);
        def.setDisplayType(kpiDefinitionStruct.displayType);
        def.setKpiDisplay(kpiDefinitionStruct.kpiDisplay);
        def.setKpiScope(kpiDefinitionStruct.kpiScope);
        def.setTargetValue(kpiDefinitionStruct.targetValue);
        def.setKpiMeasure(kpiDefinitionStruct.kpiMeasure);
        def.setProcessDefinitionId(kpiDefinitionStruct.processDefinitionId);
        def.setActivityDefinitionId(kpiDefinitionStruct.activityDefinitionId);
        def.setName(kpiDefinitionStruct.kpiName);
        def.setDesc(kpiDefinitionStruct.description);
        // A null thresholds array skips the whole block, so setThresholds is never called. An
        // empty array also never calls it, because the loop body does not run.
        if(kpiDefinitionStruct.thresholds!=null){
        	int msize = kpiDefinitionStruct.thresholds.length;
        	ThresholdDefStruct[] allThresholds = new ThresholdDefStruct[msize];
        	for(int k=0; k< msize; k++){
        		ThresholdDefStruct threshold = new ThresholdDefStruct();
        		threshold.thresholdId = kpiDefinitionStruct.thresholds[k].thresholdId;
        		threshold.kpiId = kpiDefinitionStruct.thresholds[k].kpiId;
        		threshold.thresholdType = kpiDefinitionStruct.thresholds[k].thresholdType;
        		threshold.alarmFrequency = kpiDefinitionStruct.thresholds[k].alarmFrequency;
        		threshold.thresholdValue = kpiDefinitionStruct.thresholds[k].thresholdValue;
        		threshold.processDefinitionId = kpiDefinitionStruct.thresholds[k].processDefinitionId;
        		threshold.description = kpiDefinitionStruct.thresholds[k].description;
        		threshold.alarmTime = kpiDefinitionStruct.thresholds[k].alarmTime;
        		// A null responses array leaves threshold.responses unset. Otherwise, for example,
        		// 2 source responses give a new ResponseDefStruct array of length 2, filled at
        		// indices 0 and 1.
        		if(kpiDefinitionStruct.thresholds[k].responses!=null){
        			int msize2 = kpiDefinitionStruct.thresholds[k].responses.length;
        			threshold.responses = new ResponseDefStruct[msize2];
        			for(int k2=0; k2< msize2; k2++){
        				ResponseDefStruct response = new ResponseDefStruct();
        				response.responseId = kpiDefinitionStruct.thresholds[k].responses[k2].responseId;
        				response.thresholdId = kpiDefinitionStruct.thresholds[k].responses[k2].thresholdId;
        				response.actionType = kpiDefinitionStruct.thresholds[k].responses[k2].actionType;
        				response.actionName = kpiDefinitionStruct.thresholds[k].responses[k2].actionName;
        				response.actionDetails = kpiDefinitionStruct.thresholds[k].responses[k2].actionDetails;
        				threshold.responses[k2] = response;
        			}
        		}
        		allThresholds[k] = threshold;
        	// This runs inside the loop, so the same array is set on each pass. Once the loop
        	// ends, def holds the fully filled array.
        	def.setThresholds(allThresholds);
        	}
        }

        return def;
    }

    /**
     * The reverse of convertIntoKPIModelDef: getName and getDesc map back to kpiName and
     * description, and the threshold and response trees are rebuilt as dbadapter structs with the
     * same order and lengths.
     */
    private KPIDefinitionStruct convertIntoKPIDefinition(KPIDefStruct kpiDefStruct) {

        KPIDefinitionStruct definition = new KPIDefinitionStruct();
        definition.kpiId = kpiDefStruct.getKpiId();
        definition.displayType = kpiDefStruct.getDisplayType();
        definition.kpiDisplay = kpiDefStruct.getKpiDisplay();
        definition.kpiScope = kpiDefStruct.getKpiScope();
        definition.targetValue = kpiDefStruct.getTargetValue();
        definition.kpiMeasure = kpiDefStruct.getKpiMeasure();
        definition.processDefinitionId = kpiDefStruct.getProcessDefinitionId();
        definition.activityDefinitionId = kpiDefStruct.getActivityDefinitionId();
        definition.kpiName = kpiDefStruct.getName();
        definition.description = kpiDefStruct.getDesc();
        // A null threshold array leaves definition.thresholds as constructed. An empty one yields
        // a zero-length array, because the allocation happens before the loop.
        if(kpiDefStruct.getThresholds()!=null){
        	int msize = kpiDefStruct.getThresholds().length;
        	definition.thresholds = new ThresholdDefinitionStruct[msize];
        	for(int k=0; k< msize; k++){
        		ThresholdDefinitionStruct threshold = new ThresholdDefinitionStruct();
        		threshold.thresholdId = kpiDefStruct.getThresholds()[k].thresholdId;
        		threshold.kpiId = kpiDefStruct.getThresholds()[k].kpiId;
        		threshold.thresholdType = kpiDefStruct.getThresholds()[k].thresholdType;
        		threshold.alarmFrequency = kpiDefStruct.getThresholds()[k].alarmFrequency;
        		threshold.thresholdValue = kpiDefStruct.getThresholds()[k].thresholdValue;
        		threshold.processDefinitionId = kpiDefStruct.getThresholds()[k].processDefinitionId;
        		threshold.description = kpiDefStruct.getThresholds()[k].description;
        		threshold.alarmTime = kpiDefStruct.getThresholds()[k].alarmTime;
        		if(kpiDefStruct.getThresholds()[k].responses!=null){
        			int msize2 = kpiDefStruct.getThresholds()[k].responses.length;
        			threshold.responses = new ResponseDefinitionStruct[msize2];
        			for(int k2=0; k2< msize2; k2++){
        				ResponseDefinitionStruct response = new ResponseDefinitionStruct();
        				response.responseId = kpiDefStruct.getThresholds()[k].responses[k2].responseId;
        				response.thresholdId = kpiDefStruct.getThresholds()[k].responses[k2].thresholdId;
        				response.actionType = kpiDefStruct.getThresholds()[k].responses[k2].actionType;
        				response.actionName = kpiDefStruct.getThresholds()[k].responses[k2].actionName;
        				response.actionDetails = kpiDefStruct.getThresholds()[k].responses[k2].actionDetails;
        				threshold.responses[k2] = response;
        			}
        		}
        	definition.thresholds[k] = threshold;
        	}
        }

        return definition;
    }

    /**
     * Conversion runs inside the try, so a null argument or a null threshold element fails as a
     * NullPointerException and reaches the caller wrapped in ModelException, before anything is
     * sent to the proxy.
     */
    public void addKPI(KPIDefStruct kpiDefStruct) throws ModelException {
        Log.println(2, "DashboardImpl.addKPI");
        try {
            KPIDefinitionStruct kpiDefinitionStruct = convertIntoKPIDefinition(kpiDefStruct);
            _userAgentProx.addKPI(kpiDefinitionStruct);
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.addKPI: "+ex);
            throw new ModelException(ex);
        }
    }

    public KPIDefStruct[] getKPIThresholdDefs() throws ModelException {
        Log.println(2, "DashboardImpl.getKPIThresholdDefs");
        try {
            KPIDefinitionStruct[] kpiDefinitionStructs = _userAgentProx.getKPIThresholdDefs();
            // A null result from the proxy is passed on as null, not as an empty array, so callers
            // must check for both.
            if (kpiDefinitionStructs == null) return null;
            // The output keeps the input's length and order. For example, 3 definitions from the
            // proxy give 3 converted structs at indices 0, 1 and 2.
            KPIDefStruct[] KPIDefStructs = new KPIDefStruct[kpiDefinitionStructs.length];
            for (int k=0; k<kpiDefinitionStructs.length; k++) {
                KPIDefStructs[k] = convertIntoKPIModelDef(kpiDefinitionStructs[k]);
            }
            return KPIDefStructs;
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getKPIThresholdDefs: "+ex);
            throw new ModelException(ex);
        }
    }

    /**
     * Uses the same converter as addKPI, so the kpiId the caller set is copied unchanged into the
     * struct sent to the proxy.
     */
    public void updateKPIDef(KPIDefStruct kpiDefStruct) throws ModelException {
        Log.println(2, "DashboardImpl.updateKPIDef");
        try {
            KPIDefinitionStruct kpiDefinitionStruct = convertIntoKPIDefinition(kpiDefStruct);
            _userAgentProx.updateKPIDef(kpiDefinitionStruct);
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.updateKPIDef: "+ex);
            throw new ModelException(ex);
        }
    }

    /**
     * Only the id is forwarded; no definition is converted or fetched first.
     */
    public void deleteKPIDef(long kpiId) throws ModelException {
        Log.println(2, "DashboardImpl.deleteKPIDef");
        try {
            _userAgentProx.deleteKPIDef(kpiId);
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.deleteKPIDef: "+ex);
            throw new ModelException(ex);
        }
    }
    /**
     * Returns the proxy's current value for the KPI id without comparing it to the target value or
     * the thresholds here.
     */
    public long getKPIValue(long kpiId) throws ModelException{
    	Log.println(2, "DashboardImpl.getKPIValue");
        try {
            return _userAgentProx.getKPIValue(kpiId);
        }
        catch (Exception ex)
        {
            Log.println(0, "DashboardImpl.getKPIValue: "+ex);
            throw new ModelException(ex);
        }
    }
}
