package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.server.dataobjects.NotificationEvent;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.intf.NotificationPushObserver;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

/**
 * The client's RMI callback for server notifications. The server pushes each notification with
 * its data serialized; the adapter reads the NotificationData back, stamps it with the time it
 * was received and appends it to its event queue, where an NtfxDispatcher picks it up and hands
 * it to the session's NtfxFilterers. A pushed Vector of notification infos is queued as a whole,
 * led by the receive time.
 */
public class NtfxAdapter extends UnicastRemoteObject implements NotificationPushObserver
{
    private Queue _eventQueue;
    private long _observerId = -1;
    private byte[] _objectId = null;

    public NtfxAdapter(Queue eventQueue) throws RemoteException {
        super(0);
        _eventQueue = eventQueue;
    }

    public NtfxAdapter(Queue eventQueue, RMIClientSocketFactory csf, RMIServerSocketFactory ssf)
        throws RemoteException {
        super(0, csf, ssf);
        _eventQueue = eventQueue;
    }

    public void push(NotificationEvent event) {
        Log.println(2, "NtfxAdapter.push");
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(event.data));
            NotificationData nd = (NotificationData) ois.readObject();
            ois.close();
            nd.receivedTime = System.currentTimeMillis();
            _eventQueue.append(nd);
        } catch (Exception e) {
            // A notification that cannot be read is dropped; the server must not see the failure.
            Log.println(0, "NtfxAdapter.push: " + e);
        }
    }

    public void push(Vector events) {
        Log.println(2, "NtfxAdapter.push(Vector)");
        // As the JMS adapter does, the receive time leads the batch; NtfxFilterer reads it there.
        events.insertElementAt(Long.valueOf(System.currentTimeMillis()), 0);
        _eventQueue.append(events);
    }

    public long getObserverId() {
        return _observerId;
    }

    public void setObserverId(long observerId) {
        _observerId = observerId;
    }

    public byte[] getObjectId() {
        return _objectId;
    }

    public void setObjectId(byte[] objectId) {
        _objectId = objectId;
    }
}
