package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

/**
 * Remote interface for the Connector User Agent EJB
 *
 */
public interface ConnectorUserAgent extends UserAgent
{
	/**
	 * Remote business method, so callers must handle RemoteException as well as
	 * ServerOperationFailed.
	 */
	public void connectorLogout() throws java.rmi.RemoteException, ServerOperationFailed;
}
