/*
 * Local business interface of the database helper bean. It reads enactment history and timer
 * instance rows, turns a TimedEvent into a TWFEvent, loads triggers, removes old users, and reads
 * KPI definitions, KPI values and thresholds. As an EJBLocalObject, it passes arguments and
 * results by reference within one JVM rather than by copy.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;

import javax.ejb.EJBLocalObject;

/** ********************************************************************************************
 * DbAccessHelperSR: Session local remote interface
 **********************************************************************************************/
public interface DbAccessHelperSR extends EJBLocalObject
{
	/**
	 * Both readers return arrays, so callers iterate the result instead of paging through an
	 * iterator bean.
	 */
	HistoryStruct[] getAllUnhandledEnactmentEvent () throws ServerOperationFailed;
	TimerInstanceStruct[] getAllUnhandledTimerInstance () throws ServerOperationFailed;

	/**
	 * The returned TWFEvent is the type that ProcessDefinitionIntf.post accepts in array form.
	 */
	TWFEvent processTimerEvent (TimedEvent tevent) throws ServerOperationFailed;

	void removeOldUsers () throws ServerOperationFailed;
	void loadAllTriggers() throws ServerOperationFailed;

	/**
	 * getAllKPIs returns every definition as an array. getKPI fetches one definition by its long
	 * id.
	 */
	KPIDefinitionStruct [] getAllKPIs() throws ServerOperationFailed;
	KPIDefinitionStruct getKPI(long id) throws ServerOperationFailed;
	void updateThreshold(ThresholdDefinitionStruct threshold) throws ServerOperationFailed;

	/**
	 * Returns the KPI's value as a long, looked up by the same kind of id that getKPI takes.
	 */
	public long getKPIValue(long kpiId) throws ServerOperationFailed;
}
