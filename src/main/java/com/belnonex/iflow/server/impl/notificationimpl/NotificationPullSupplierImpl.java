package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.NotificationEvent;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.NotificationPullSupplier;
import com.belnonex.iflow.server.intf.NotificationPushObserver;

import java.util.Vector;

/**
 * This object provides the Pull notification support.
 * Events are queued with addEvent() and handed out by the blocking pull().
 */
public class NotificationPullSupplierImpl implements NotificationPullSupplier
{
    protected DebugLog dLog;
    private Vector events = null;
    private NotificationPushObserver npo = null;
    private byte[] npoTiePOAid = null;

    /**
     * ever present reference to ServerEnvServices
     * @link aggregationByValue
     * @associates <{com.belnonex.iflow.server.impl.common.ServerEnvServices}>
    */
    private ServerEnvServices svcs = null;

    private byte[] objectId = null;

    public NotificationPullSupplierImpl(ServerEnvServices svcs)
    {
        // Starts with room for 50 events and grows by 20 at a time; the queue has no upper bound.
        this.events = new Vector(50, 20);
        dLog = new DebugLog("NotificationPullSupplierImpl");

    }

    /**
     *  Returns the NotificationEvent object, and removes it from the queue.
     *  This operation is a blocking call
     *
     * @return a NotificationEvent object
     * @exception ServerOperationFailed
     */
    public synchronized NotificationEvent
    pull()throws java.rmi.RemoteException, ServerOperationFailed
    {
        if(DebugLog.TRACE_INF)
            dLog.prn("pull()");
        // A loop, not an if, because a waiter can wake up with the queue still empty.
        while (this.events.isEmpty())
        {
            try
            {
                // Releases this object's monitor while waiting, which lets addEvent, also
                // synchronized, add an event.
                wait();
            }
            catch (InterruptedException e)
            {
                // Interruption is logged and ignored, so pull() returns only once an event is
                // available.
                dLog.prn(DebugLog.ERR, "pull: " + e);
            }
        }
        // Events are handed out in first-in, first-out order.
        NotificationEvent ne = (NotificationEvent) this.events.elementAt(0);
        this.events.removeElementAt(0);
        return ne;
    }

    
    /**
     * Returns NotificationPushObserver reference.
     *
     * @return NotificationPushObserver
     * @exception ServerOperationFailed
     */
    public NotificationPushObserver getNotificationPushObserver() 
        throws java.rmi.RemoteException, ServerOperationFailed
    {
        return this.npo;
    }

    /**
     * Does nothing.
     *
     * @exception ServerOperationFailed
     */
    public void releaseResources() 
        throws java.rmi.RemoteException, ServerOperationFailed
    {
    }


    /**
     *  Internal method.
     *  Adds event to the list.
     *
     *  @param ne - NotificationEvent object
     */
    public synchronized void addEvent(NotificationEvent ne)
        throws java.rmi.RemoteException, ServerOperationFailed
    {
        if(DebugLog.TRACE_INF)
            dLog.prn("addEvent()");
        this.events.addElement(ne);
        // Wakes one waiting pull() per added event, which matches the one event each pull removes.
        notify();
    }

    /**
     *  Internal method.
     *  Sets CORBA object id for this servant
     *
     *  @param objectId - servant object identifier
     */
    public void setCorbaObjectId(byte[] objectId) 
        throws java.rmi.RemoteException, ServerOperationFailed
    {
        // The array is stored as given, so later changes by the caller show through
        // getCorbaObjectId.
        this.objectId = objectId;
    }

    /**
     *  Internal method.
     *  Returns servant's CORBA object id
     *
     *  @return servant's object identifier
     */
    public byte[] getCorbaObjectId()
        throws java.rmi.RemoteException, ServerOperationFailed
    {
        return this.objectId;
    }
}
