/*
 * Turns work-item rows into creation notifications and pushes them to the server's notification
 * agent, `svcs.nm`, which `getNotificationAgent` also returns. It also looks up process instances
 * through `svcs.lc` under this agent's client context. Both members come from the services object
 * passed to the constructor.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.intf.ConnectorUserAgent;
import com.belnonex.iflow.server.intf.NotificationAgent;
import com.belnonex.iflow.server.intf.TWFProcessInstance;

import java.io.IOException;
import java.rmi.RemoteException;

public class ConnectorUserAgentImpl extends UserAgentImpl implements ConnectorUserAgent {
	private String remoteUserName;
	public ConnectorUserAgentImpl(){}
	public ConnectorUserAgentImpl(String name, String password,ServerEnvServices svcs, long clientId) {
		super(name, password, svcs, clientId);
		// Set after the `super(...)` call, so that this class's log lines carry its own label.
		this.dLog = new DebugLog("ConnectorUserAgentImpl");
	}

	/**
	 * Get the UserName.
	 *
	 * @return String
	 *
	 */
	public String getRemoteUserName() throws RemoteException, ServerOperationFailed {
		return "test";
	}

	/**
	 * Returns the NotificationAgent for this UserAgent
	 * @return NotificationAgent
	 * @throws RemoteException if a remote error occurs.
	 * @throws ServerOperationFailed
	 */
	public NotificationAgent getNotificationAgent() throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("getNotificationAgent()");
		return svcs.nm;
	}

	/**
	 * Returns the work-item id of the last element, or -1 when `element` is null or empty. Each
	 * element's values array needs at least 12 entries (indices 0 to 11). Numeric slots are parsed
	 * with `new Long(String)`, so non-numeric text throws `NumberFormatException` and stops the
	 * loop, after earlier elements were already pushed. Example: three elements push three
	 * notifications and return `ve[0]` of the third.
	 */
	public long pushWINotification(IteratorElement[] element)
		throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("pushWINotificaiton(IteratorElement)");
		long workItemId = -1;
		if(element != null) {
			for(int i=0 ; i < element.length;   i++) {
				ValueElement[] ve = element[i].values;
				NotificationInfo ni = null;
				WINotificationData nd = null;
				ni = new NotificationInfo();
				nd = new WINotificationData();
				nd.eventType = NotificationTypeEnum.Create.value();
				nd.eventClass = NotificationClassEnum.WorkItem.value();
				nd.activityInstanceId = new Long(ve[1].value);
				nd.processInstanceId = new Long(ve[7].value);
				nd.workItemId = new Long(ve[0].value);
				nd.activityLabel = ve[4].value;
				nd.processInstanceLabel = ve[8].value;
				nd.processInstanceTitle = ve[9].value;
				nd.timeStamp = new Long(ve[5].value);
				nd.responsible = ve[2].value;
				nd.priority = new Long(ve[6].value);
				// Only slot 11 gets a null check, mapping null to an empty template identifier.
				if(ve[11].value == null)
					nd.templateIdentifier = "";
				else
					nd.templateIdentifier = ve[11].value;
				nd.processDefinitionLabel = ve[10].value;
				nd.workItemState = new Long(ve[3].value);
				ni.data = nd;
				// Preset to an empty array, so a serialization failure still pushes the
				// notification with empty bytes; the error is only logged.
				ni.serializedData = new byte[0];
				try {
					ni.serializedData = WINotificationData.convertToByteArray(nd);
				} catch (IOException ie) {
					dLog.prn(DebugLog.ERR,
					"Failed to convert notificationData to byte Array");
				}
				svcs.nm.push(ni);
				// Each pass overwrites nothing until the final index, so only the last element's
				// work-item id is returned.
				if(i == element.length-1) //last workitem
					workItemId = new Long(ve[0].value);
			}
		}
		return workItemId;
	}

	    public TWFProcessInstance getProcInstForSMS(long procInstId)
        throws RemoteException, ServerOperationFailed
    {
        if(DebugLog.TRACE_INF)
            dLog.prn((new StringBuffer()).append("getProcInstForSMS(").append(procInstId).append(")").toString());
        // Passes this agent's own `_clientContext` to the lookup, and the cast assumes the element
        // returned for this type is a `TWFProcessInstance`.
        return (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, _clientContext);
    }

}
