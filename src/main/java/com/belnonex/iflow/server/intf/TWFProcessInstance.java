/*
 * Process instance contract, extended from BaseProcessInstanceIntf, that links back to its
 * TWFProcessDefinition, exposes its history as a TWFElementIterator and lets callers change
 * attachments, timers and values. Most operations take a clientActionId, and every method declares
 * RemoteException; all but updateReadWriteTxn also declare ServerOperationFailed. Transactions are
 * reached through the getTxn methods, setTxnForReadOp replaces the read transaction, and
 * lockForEnactment returns a boolean result for the lock attempt.
 */
package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.server.impl.serverimpl.TWFTransaction;

import java.rmi.RemoteException;

public interface TWFProcessInstance extends BaseProcessInstanceIntf {

    /**
     * Overload of the parameterless getProcessDefinition below that also takes a clientActionId.
     */
    public TWFProcessDefinition getProcessDefinition(String clientActionId) throws RemoteException,
        ServerOperationFailed;

    /**
     * Callers page through the result with TWFElementIterator's getNextN, getNextBatch or
     * getPreviousBatch.
     */
    public TWFElementIterator getHistory(String clientActionId) throws RemoteException, ServerOperationFailed;

    public void modifyAttachment(String name, String path, String clientActionId) throws RemoteException,
        ServerOperationFailed;

    public void deleteOutStandingEvent(long outStandingEventId, String clientActionId) throws RemoteException,
        ServerOperationFailed;

    /**
     * Takes a timer definition id, whereas deleteProcessTimerInstance below takes a timer instance
     * id.
     */
    public void deleteProcessTimer(long timerDefinitionId, String clientActionId) throws RemoteException,
        ServerOperationFailed;

    public void deleteActivityTimer(long activityId, long timerDefinitionId, String clientActionId)
        throws RemoteException, ServerOperationFailed;

    public void deleteProcessTimerInstance(long timerInstanceId, String clientActionId) throws RemoteException,
        ServerOperationFailed;

    public TWFProcessDefinition getProcessDefinition() throws RemoteException, ServerOperationFailed;

    public void abort() throws RemoteException, ServerOperationFailed;

    public TWFTransaction getTxnForEnactment() throws RemoteException, ServerOperationFailed;

    public TWFTransaction getTxnForReadOp() throws RemoteException, ServerOperationFailed;

    public void setTxnForReadOp(TWFTransaction tx) throws RemoteException, ServerOperationFailed;

    public boolean lockForEnactment(String clientActionId) throws RemoteException, ServerOperationFailed;

    public NameValueStruct[] resolveDataMapping(DataMapping dataMap, TWFProcessInstance pivpi,
        TWFProcessDefinition pdvpi, boolean checkGroups) throws RemoteException, ServerOperationFailed;

    public boolean hasAccessPermission(String clientActionId) throws RemoteException, ServerOperationFailed;

    public void modifyValues(int newController, String clientActionId) throws RemoteException, ServerOperationFailed;

    public void updateReadWriteTxn() throws RemoteException;
}
