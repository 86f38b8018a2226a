/*
 * Local business interface that feeds triggers to the engine from a file path or an event XML
 * string, each returning a TriggerResult. It can also start a process for a KPI trigger.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.model.workflow.TriggerResult;

import javax.ejb.EJBLocalObject;

/** ********************************************************************************************
 * TriggerHandlerSR: Session local remote interface
 **********************************************************************************************/
public interface TriggerHandlerSR extends EJBLocalObject
{
	/**
	 * processFile and processEventXml take their input in different forms but return the same
	 * TriggerResult type.
	 */
	public TriggerResult processFile (String filePath)throws ServerOperationFailed;
    public TriggerResult processEventXml (String eventXml)throws ServerOperationFailed;
	/**
	 * Returns nothing and declares no checked exception, so a failure cannot reach the caller as
	 * ServerOperationFailed.
	 */
	public void startProcessForKPI(long trigId, NameValueStruct [] nameValues);
}
