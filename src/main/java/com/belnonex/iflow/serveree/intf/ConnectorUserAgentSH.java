package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

/**
 * Home interface for the Connector user agent ejb
 *
 */
public interface ConnectorUserAgentSH extends javax.ejb.EJBHome
{
	/**
	 * Remote home create; besides CreateException it can also fail with RemoteException or
	 * ServerOperationFailed.
	 */
	public com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR create(String user, String pw, long ntfMask) throws java.rmi.RemoteException, javax.ejb.CreateException, ServerOperationFailed;
}
