/*
 * Agent type returned by the Server login and adminLogin methods, extended from BaseUserAgent.
 * Document management, directory and notification sessions are fetched by adapter name, and
 * setPulse and isAlive report pulse state. The pi methods take a process instance id first and
 * then the same arguments as the matching delete methods of TWFProcessInstance, so a caller needs
 * only the id, not the instance object.
 */
package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.rmi.RemoteException;

public interface UserAgent extends BaseUserAgent {
    public DmsSession getDmsSession(String adapterName) throws RemoteException, ServerOperationFailed;

    public DirSession getDirSession(String adapterName) throws RemoteException, ServerOperationFailed;

    public NotificationAgent getNotificationAgent(String adapterName) throws RemoteException, ServerOperationFailed;

    public NotificationPullSupplier createNotificationPullSupplier(String adapterName) throws RemoteException,
        ServerOperationFailed;

    public void releaseResources() throws RemoteException, ServerOperationFailed;

    /**
     * Returns an int rather than a boolean, unlike isAlive.
     */
    public int setPulse(boolean pulse) throws RemoteException, ServerOperationFailed;

    public boolean isAlive() throws RemoteException, ServerOperationFailed;

    public void piDeleteProcessTimerInstance(long processInstanceId, long timerInstanceId, String clientActionId)
        throws RemoteException, ServerOperationFailed;

    public void piDeleteActivityTimer(long processInstanceId, long activityId, long timerDefinitionId,
        String clientActionId) throws RemoteException, ServerOperationFailed;

    public void piDeleteProcessTimer(long processInstanceId, long timerDefinitionId, String clientActionId)
        throws RemoteException, ServerOperationFailed;
}
