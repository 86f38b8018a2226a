/*
 * Declares dashboard metrics keyed by activity or process template ID (wait time, waiting count,
 * cycle time) plus averages and totals across all, and create, read, update and delete of
 * KPIDefStruct definitions. Activity and template lookups return raw Hashtables, so callers must
 * know which key and value types an implementation puts in them.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

import java.util.Hashtable;

public interface Dashboard {

	public long getActivityWaitTime(long activityTemplateID)
			throws ModelException;

	public long getNoOfActivitiesWaiting(long activityTemplateID)
			throws ModelException;

	public long getActivityCycleTime(long activityTemplateID)
			throws ModelException;

	public long getProcessWaitTime(long processTemplateID)
			throws ModelException;

	public long getNoOfProcessesWaiting(long processTemplateID)
			throws ModelException;

	public long getProcessCycleTime(long processTemplateID)
			throws ModelException;

	public long getAvgTimeAllActivity() throws ModelException;

	public long getAvgTimeAllProcesses() throws ModelException;

	public long getAllProcessesWaiting() throws ModelException;

	public Hashtable getAllActivities(long processTemplateID)
			throws ModelException;

	public Hashtable getAllTemplates() throws ModelException;

	/**
	 * A KPIDefStruct made by its no-argument constructor arrives here with kpiId -1.
	 */
	public void addKPI(KPIDefStruct kpiDef) throws ModelException;

	public KPIDefStruct[] getKPIThresholdDefs() throws ModelException;

	public void updateKPIDef(KPIDefStruct kpiDef) throws ModelException;

	public void deleteKPIDef(long kpiID) throws ModelException;

	/**
	 * Looks up by the same long kpi ID used by deleteKPIDef and KPIDefStruct.getKpiId.
	 */
	public long getKPIValue(long kpiId) throws ModelException;
}
