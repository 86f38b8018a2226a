package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The user agent session bean of a connector server (stateful): the user agent of the
 * connector's user, created by UserAgentServiceSB.connectorLogin.
 */
public class ConnectorUserAgentSB extends UserAgentImpl implements SessionBean {

	/**
	 * The third value is the client id the login gave the connector.
	 */
	public void ejbCreate(String name, String password, long clientID) throws CreateException {
		try {
			userName = name;
			user = name;
			this.password = password;
			clientId = clientID;
			localClientContext = name + "," + clientID;
			adminUser = false;
			dLog = new DebugLog("cid=" + clientID + " user=" + name + " CUA:");
			piTable = new Hashtable();
			pdTable = new Hashtable();
			iteratorTable = new Hashtable();
			iteratorObjectId = 0;
			dirServiceSR = LookupService.getDirectoryService();
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "ejbCreate: " + e);
			throw new CreateException(e.toString());
		}
	}

	/**
	 * Ends the connector's session.
	 */
	public void connectorLogout() throws RemoteException, ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("connectorLogout()");
		logout();
	}

	public void setSessionContext(SessionContext context) {
		this.context = context;
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
		cleanUp();
	}
}
