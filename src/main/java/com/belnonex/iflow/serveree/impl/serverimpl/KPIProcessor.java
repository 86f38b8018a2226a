/*
 * Checks each KPI's current value against its pair of threshold definitions and starts a
 * configured process when a threshold band is reached. processThresholdEvent drives the work: init
 * registers the "iflowTrigger" internal context when absent and reloads every KPI's threshold
 * array from the database into allThresholdDefs. Each array is then compared with the KPI value
 * read from the database, and fireThreholdEvent starts the process through the trigger handler
 * with KPI data, throttled by the threshold's stored alarm time and frequency. Any failure along
 * the way is rethrown as ServerOperationFailed.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.ServerEnvServices;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.server.intf.KPIProcessorIntf;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;
import com.belnonex.iflow.serveree.intf.TriggerHandlerSR;

import java.util.Vector;

public class KPIProcessor implements KPIProcessorIntf
{
	private static DebugLog dLog = new DebugLog("KPIProcessor");

	/**
	 * Holds one ThresholdDefinitionStruct array per KPI that has thresholds; entry 0 is treated as
	 * the first threshold and entry 1 as the critical one.
	 */
	Vector allThresholdDefs = new Vector();

	private void loadAllThresholds() throws Exception
	{
		if (DebugLog.TRACE_INF)
		{
			dLog.prn(DebugLog.INF, "loadAllThresholds()");
		}
		DbAccessHelperSR dbService = null;
		// A fresh vector is made before querying, so KPIs removed from the database drop out; if
		// the query fails midway, it keeps only what was added before the failure.
		allThresholdDefs = new Vector();
		KPIDefinitionStruct kpiDef;
		ThresholdDefinitionStruct[] thresholds;
		try
		{
			dbService = LookupService.getDbAccessHelper();
			KPIDefinitionStruct[] kpiDefs = dbService.getAllKPIs();
			if (kpiDefs != null)
			{
				for (int k = 0; k < kpiDefs.length; k++)
				{
					kpiDef = kpiDefs[k];
					thresholds = kpiDef.thresholds;
					// KPIs without thresholds are skipped and never checked.
					if (thresholds != null)
					{
						allThresholdDefs.addElement(thresholds);
					}
				}
			}
		} 
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "Failed to load Threshold definitions.");
			dLog.prn(e);
			// Only the text of the cause is carried on; its stack trace is logged just above.
			throw new Exception(e.toString());
		}
	}

	/**
	 * This method registers the internal trigger context if necessary and reloads the Threshold definitions
	 */
	private void init() throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF)
		{
			dLog.prn("init()");
		}

		try
		{
			// The context is added only when the lookup finds none, so repeated calls register it
			// once.
			if (ServerEnvServices.au.getServerInternalContext("iflowTrigger") == null)
			{
				ServerEnvServices.au.addServerInternalContext("iflowTrigger");
			}
			loadAllThresholds();
		} 
		catch (Exception ex)
		{
			dLog.prn(DebugLog.ERR, "Threshold Initialization FAILED: " + ex);
			throw new ServerOperationFailed(ex);
		}
	}

	/**
	 * Check for different KPI/Threshold conditions
	 */
	public synchronized void processThresholdEvent() throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF)
		{
			dLog.prn("processThresholdEvent()");
		}

		DbAccessHelperSR dbService = null;

		try
		{
			// Reloading on every call picks up database changes, including the alarmTime that
			// fireThreholdEvent writes back.
			init();

			dbService = LookupService.getDbAccessHelper();

			// An exception for one KPI leaves the loop, so the remaining KPIs are not checked on
			// this call.
			for (int i = 0; i < allThresholdDefs.size(); i++)
			{
				// Each array must hold at least two entries; a shorter one throws an index
				// exception, which is caught below and rethrown.
				ThresholdDefinitionStruct[] threshold = (ThresholdDefinitionStruct[]) allThresholdDefs.elementAt(i);

				long initThrehold = threshold[0].thresholdValue;
				long criticThrehold = threshold[1].thresholdValue;

				long kpiValue = dbService.getKPIValue(threshold[0].kpiId);
				// Rising thresholds, for example first 50 and critical 80: a value of 60 fires the
				// first, 90 fires the critical one, and 40 fires nothing.
				if (criticThrehold > initThrehold)
				{
					if (kpiValue >= initThrehold && kpiValue < criticThrehold)
					{
						// Only a threshold with a positive process definition id starts a process.
						if (threshold[0].processDefinitionId > 0)
						{
							fireThreholdEvent(threshold[0], kpiValue);
						}
					} 
					else if (kpiValue >= criticThrehold)
					{
						if (threshold[1].processDefinitionId > 0)
						{
							fireThreholdEvent(threshold[1], kpiValue);
						}
					}
				} 
				else if (criticThrehold < initThrehold)
				{
					if (kpiValue <= initThrehold && kpiValue > criticThrehold)
					{
						if (threshold[0].processDefinitionId > 0)
						{
							fireThreholdEvent(threshold[0], kpiValue);
						}
					} 
					else if (kpiValue <= criticThrehold)
					{
						if (threshold[1].processDefinitionId > 0)
						{
							fireThreholdEvent(threshold[1], kpiValue);
						}
					}
				} 
				else
				{
					// With equal threshold values, the first threshold fires whatever the KPI
					// value is.
					if (threshold[0].processDefinitionId > 0)
					{
						fireThreholdEvent(threshold[0], kpiValue);
					}
				}
			}
		} 
		catch (Exception ex)
		{
			dLog.prn(DebugLog.ERR, "Processing Threshold Events Failed:" + ex);
			throw new ServerOperationFailed(ex);
		}
	}

	/**
	 * This method takes care of all the actions to perform when an actual Threshold notification was detected.
	 * 
	 * @param threshold the threshold that was reached
	 * @param kpiValue the current KPI value
	 */
	private void fireThreholdEvent(ThresholdDefinitionStruct threshold, long kpiValue) throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF)
		{
			dLog.prn("fireThreholdEvent()");
		}

		DbAccessHelperSR dbService = null;

		try
		{
			long currentTimeMillis = System.currentTimeMillis();
			// Throttle: with alarmTime 1000 and alarmFrequency 60000, the process starts only once
			// the clock passes 61000, both read in currentTimeMillis units.
			if (currentTimeMillis > threshold.alarmTime + threshold.alarmFrequency)
			{
				TriggerHandlerSR triggerHandle = LookupService.getTriggerHandler();
				dbService = LookupService.getDbAccessHelper();
				KPIDefinitionStruct kpiDef = dbService.getKPI(threshold.kpiId);

				// Five name/value pairs are passed to the started process as its data.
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
				// A missing description is sent as an empty string, so the pair always has a
				// value.
				if (threshold.description != null)
				{
					datas[4].ve.value = threshold.description;
				} 
				else
				{
					datas[4].ve.value = ("");
				}
				datas[4].ve.type = DataTypeEnum._DtString;

				triggerHandle.startProcessForKPI(threshold.processDefinitionId, datas);

				// The alarm time is stored only after the start succeeds, so a failed start leaves
				// the throttle unchanged and the next check tries again.
				threshold.alarmTime = currentTimeMillis;
				dbService.updateThreshold(threshold);
			}
		} 
		catch (Exception ex)
		{
			throw new ServerOperationFailed(ex);
		}
	}
}
