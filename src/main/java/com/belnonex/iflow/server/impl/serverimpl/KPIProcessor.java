/*
 * Checks each KPI's stored thresholds against the KPI's current value and starts the configured
 * process when a threshold band is reached. processThresholdEvent drives the work: init makes sure
 * the "iflowTrigger" server context exists and reloads the thresholds, which opens the connection
 * kept in dbConn. The loop then reads each KPI value through DashboardKPIImpl and calls
 * fireThreholdEvent, which starts the process and records the alarm time, and the finally block
 * releases the connection. The connection and the threshold list are held in instance fields
 * between these steps, which is why the entry method is synchronized.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.DashboardKPI;
import com.belnonex.iflow.server.intf.KPIProcessorIntf;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Vector;

/**
 * KPI threshold checking processor
 */

public class KPIProcessor implements KPIProcessorIntf {

	/**
	 * Static and overwritten by every constructor call, so all KPIProcessor instances use the
	 * services passed to the most recent constructor.
	 */
	public static ServerEnvServices svcs;
	SystemEnvironment sysEnv;

	// local variables
	private Vector allThresholdDefs = new Vector();
	private DebugLog dLog;
	private KPIDefinitionStruct[] kpiDefs = null;
	/**
	 * Opened by loadAllThresholds, then released and cleared in processThresholdEvent's finally
	 * block, so it holds a connection only for the duration of one processThresholdEvent call.
	 */
	private DbConnection dbConn = null;
	private boolean criticEvtFired = false;

	/**
	 * Creates the processor with the given server services
	 */
	public KPIProcessor(ServerEnvServices svcs) throws ServerOperationFailed {
		dLog = new DebugLog("KPIProcessor");
		KPIProcessor.svcs = svcs;
		criticEvtFired = false;
	}

	/**
	 * Load All thresholds
	 *
	 */
	private void loadAllThresholds() throws Exception{
		if (DebugLog.TRACE_INF) dLog.prn("loadAllThresholds()");
		
		// Rebuilt on each load so that thresholds removed from the database stop being checked.
		// Each element is one KPI's threshold array; KPIs without thresholds are left out.
		allThresholdDefs = new Vector();
		ThresholdDefinitionStruct[] thresholds;
		try{
			// The connection is stored in the field before getAllKPIs runs, so if loading fails
			// the caller's finally block can still release it.
			dbConn = ServerEnvServices.dbAdapter.getConnection();
			kpiDefs = dbConn.getAllKPIs();

			if (kpiDefs != null) {
				for (int k = 0; k < kpiDefs.length; k++) {
					KPIDefinitionStruct kpiDef = kpiDefs[k];
					thresholds = kpiDef.thresholds;
					if (thresholds != null)
						allThresholdDefs.addElement(thresholds);
				}
			}
		}
		catch(Exception e){
			dLog.prn(DebugLog.ERR, "Failed to load Threshold definitions.: " + e);
			throw new Exception(e);
		}
	
	}//loadAllThresholds ends here

	/**
	 * Ensure the iflowTrigger context exists and load thresholds
	 *
	 */
	private void init() throws ServerOperationFailed{
		if (DebugLog.TRACE_INF) dLog.prn("init()");
		
		try {
			if (svcs.au.getServerInternalContext("iflowTrigger") == null)
				svcs.au.addServerInternalContext("iflowTrigger");
			loadAllThresholds();
		}
		catch(Exception ex) {
			dLog.prn(DebugLog.ERR, "Threshold Initialization FAILED: " + ex);
			throw new ServerOperationFailed(ex);
		}

	}//init ends here

	/**
	 * Method to Process the threshold event.
	 * This method splits the Threshold check and fires event based on the comparison
	 * of the KPI value with the initial and critical thresholds. Based on the value and
	 * Threshold type event is fired to the registered process.
	 *
	 */
	public synchronized void processThresholdEvent() throws ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("processThresholdEvent()");
		
		try{
			init();
			DashboardKPI dashboard = new DashboardKPIImpl(dbConn);
			for (int i = 0; i < allThresholdDefs.size(); i++) {
				// Index 0 is read as the initial threshold and index 1 as the critical one, so
				// each array needs at least two entries. The KPI value is fetched by the initial
				// threshold's kpiId.
				ThresholdDefinitionStruct[] threshold = (ThresholdDefinitionStruct[]) allThresholdDefs.elementAt(i);
				
				long initThrehold = threshold[0].thresholdValue;
				long criticThrehold = threshold[1].thresholdValue;
				long kpiValue = dashboard.getKPIValue(threshold[0].kpiId);

				// Rising KPI: with initial 50 and critical 80, a value of 60 fires the initial
				// event, a value of 80 or more fires the critical one, and a value below 50 fires
				// nothing. A processDefinitionId of zero or less disables that threshold.
				if (criticThrehold > initThrehold) {
					if (kpiValue >= initThrehold && kpiValue < criticThrehold) {
						if (threshold[0].processDefinitionId > 0) {
							fireThreholdEvent(threshold[0], kpiValue, dbConn);
						}
					}
					else if(kpiValue >= criticThrehold) {
						if (threshold[1].processDefinitionId > 0) {
							fireThreholdEvent(threshold[1], kpiValue, dbConn);
						}
					}
				}
				else if(criticThrehold < initThrehold) {
					// Falling KPI: with initial 50 and critical 20, a value of 30 fires the
					// initial event, a value of 20 or less fires the critical one, and a value
					// above 50 fires nothing.
					if (kpiValue <= initThrehold && kpiValue > criticThrehold) {
						if (threshold[0].processDefinitionId > 0) {
							fireThreholdEvent(threshold[0], kpiValue, dbConn);
						}
					}
					else if(kpiValue <= criticThrehold) {
						if (threshold[1].processDefinitionId > 0) {
							fireThreholdEvent(threshold[1], kpiValue, dbConn);
						}
					}
				}
				else
				{
					// Equal thresholds: only the initial event is fired, once the KPI reaches the threshold.
					if (kpiValue >= initThrehold && threshold[0].processDefinitionId > 0) {
						fireThreholdEvent(threshold[0], kpiValue, dbConn);
					}
				}
				
			} 
		}catch(Exception ex){
			dLog.prn(DebugLog.ERR, "Failed to evaluate script:" + ex);
			throw new ServerOperationFailed(ex);
		}
		finally {
			// A release failure throws from finally, which in Java replaces any exception already
			// leaving the try block; dbConn is cleared only after a successful release.
			if (dbConn != null) {
				try {
					ServerEnvServices.dbAdapter.releaseConnection(dbConn);
				} catch (Exception ex2) {
					ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, ex2);
					sof.setParam(0, "processThresholdEvent");
					throw sof;
				}
				dbConn = null;
			}
		}
	 
	}//processThresholdEvent ends here

	/**
	 * Method to fire the event
	 */
	private void fireThreholdEvent(ThresholdDefinitionStruct threshold, long kpiValue, DbConnection dbConn) throws ServerOperationFailed{
		try{
			TWFProcessDefinition procDef = null;
			long currentTimeMillis = System.currentTimeMillis();
			// Rate limit: with alarmTime 1,000,000 and alarmFrequency 60,000, nothing fires until
			// the clock passes 1,060,000 ms.
			if (currentTimeMillis > (threshold.alarmTime + threshold.alarmFrequency)) {
				procDef = (TWFProcessDefinition) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, threshold.processDefinitionId, svcs.getServerContext());
				KPIDefinitionStruct kpiDef = dbConn.getKPI(threshold.kpiId);
				NameValueStruct[] datas = new NameValueStruct[5];
				datas[0] = new NameValueStruct();
				datas[0].name = "BAM_KPIName";
				datas[0].ve.value = kpiDef.kpiName;
				datas[0].ve.type = DataTypeEnum._DtString;
				datas[1] = new NameValueStruct();
				datas[1].name = "BAM_KPIValue";
				datas[1].ve.value = kpiValue + "";
				datas[1].ve.type = DataTypeEnum._DtLong;

				datas[2] = new NameValueStruct();
				datas[2].name = "BAM_ThresholdValue";
				datas[2].ve.value = threshold.thresholdValue + "";
				datas[2].ve.type = DataTypeEnum._DtInteger;

				datas[3] = new NameValueStruct();
				datas[3].name = "BAM_ThresholdType";
				datas[3].ve.value = threshold.thresholdType + "";
				datas[3].ve.type = DataTypeEnum._DtInteger;

				datas[4] = new NameValueStruct();
				datas[4].name = "BAM_ThresholdDesc";
				if (threshold.description != null)
					datas[4].ve.value = threshold.description;
				else datas[4].ve.value = "";
				datas[4].ve.type = DataTypeEnum._DtString;

				// The alarm time is stamped and saved only after the process has started, so a
				// failed start keeps the old time and the threshold can fire again on the next
				// run.
				procDef.startNewProcessWithData(null, datas, null, svcs.au.getServerInternalContext("iflowTrigger"));
				threshold.alarmTime = currentTimeMillis;
				dbConn.updateThreshold(threshold);
			}
		}
		catch(Exception ex){
			throw new ServerOperationFailed(ex);
		}
	}

}
