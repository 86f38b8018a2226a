/*
 * Remote entry point of the server over Java RMI: login, adminLogin and connectorLogin take
 * credentials and hand back agent objects, while the logout, pulse and agent-lookup methods take a
 * long session id instead. Because the type extends Remote, every method declares RemoteException,
 * and all but getHeartBeatInterval and setDebugLevel also declare ServerOperationFailed.
 */
package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Server extends Remote {

    public UserAgent login(String loginName, String password) throws RemoteException, ServerOperationFailed;

    /**
     * Paired by name with sendPulse, which takes a session id and returns a boolean; this call
     * takes no session id and returns an int interval.
     */
    public int getHeartBeatInterval() throws RemoteException;

    public boolean sendPulse(long sessionId) throws RemoteException, ServerOperationFailed;

    public UserAgent adminLogin(String loginName, String password) throws RemoteException, ServerOperationFailed;

    public void adminLogout(long sessionId) throws RemoteException, ServerOperationFailed;

    public UserAgent getUserAgent(long sessionID) throws RemoteException, ServerOperationFailed;

    public UserAgent getAdminUserAgent(long sessionID) throws RemoteException, ServerOperationFailed;

    public ConnectorUserAgent getConnectorUserAgent(long sessionID) throws RemoteException, ServerOperationFailed;

    public ConnectorUserAgent connectorLogin(String serverName, String encrytedPassword)
        throws RemoteException, ServerOperationFailed;

    public void connectorLogout(long sessionid) throws RemoteException, ServerOperationFailed;

    /**
     * Returns a long, the same type that unRegisterNtfxAdapter takes as its id.
     */
    public long registerNtfxAdapter(NotificationPushObserver observer) throws RemoteException, ServerOperationFailed;

    public long registerSQNtfxAdapter(NotificationPushObserver observer) throws RemoteException, ServerOperationFailed;

    public void unRegisterNtfxAdapter(long id) throws RemoteException, ServerOperationFailed;

    public String getServerOption(String key) throws RemoteException, ServerOperationFailed;

    public void setDebugLevel(int in_iDebugLevel, String in_sModule, String in_sFilter) throws RemoteException;

    public String dumpServerStatistics() throws RemoteException, ServerOperationFailed;

}
