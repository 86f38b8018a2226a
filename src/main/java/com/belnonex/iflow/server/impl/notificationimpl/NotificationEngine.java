package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;

/**
 * This is the main notification dispatcher of the server.
 * It spawns one or more NotificationEventDisptatcher instances to moniotor
 * and dispatch events placed into the <b>notificationObjectQueue</b>
 */
public class NotificationEngine implements NotificationEngineIntf, java.io.Serializable
{
    
    /**
     * Only the postNotification and constructor trace lines use this log.
     */
    DebugLog dLog = new DebugLog("NotificationEngine");

    /**
     * @element-type NotificationEventObject
     */
	public com.belnonex.iflow.common.Queue notificationObjectQueue;
	
	/**
	 * int Array storing the start values of each Notification Thread.
	 */
	public int[] NotifyStart;
	
	/**
	 * int Array storing the end values of each Notification Thread.
	 */
	public int[] NotifyEnd;

    /**
     * ever present reference to ServerEnvServices
     * @link aggregationByValue
     * @associates <{com.belnonex.iflow.server.impl.common.ServerEnvServices}>
    */
    public transient ServerEnvServices svcs;
    
	private long memorySummaryNest = 0;
    
    /**
     * Place notification event into the Queue
     * @parms NotificationEventObject
     */
    public void postNotification(NotificationEventObject neo)
    {
        if(DebugLog.TRACE_INF)
            dLog.prn("postNotification()");
        // The setting is read on every post, so posting follows the current sysEnv value rather
        // than the flag fixed in start().
        boolean notificationOn = svcs.sysEnv.vTWFServerProactiveNotification;
        if (notificationOn == false)
        {
            // With notifications off the event is dropped and never queued; clearing neo only
            // affects this local reference.
            neo = null;
            return;
        }
        notificationObjectQueue.append(neo);
    }

    /**
     * The only constructor available
     */
    public NotificationEngine(ServerEnvServices svcs) throws ServerOperationFailed
    {
        if(DebugLog.TRACE_INF)
            dLog.prn("NotificationEngine()");
        notificationObjectQueue = new com.belnonex.iflow.common.Queue();
        // svcs is transient, so it is not serialized with this engine and has to be set again
        // before post or start are used.
        this.svcs = svcs;
    }

    /**
     * Creates notification dispatcher threads
     *   the number of threads is the value of
     *   vTWFServerNotificationDispatcherThreads
     */
    public void start()
    {
        boolean notificationOn = svcs.sysEnv.vTWFServerProactiveNotification;
        if (notificationOn == false)
        {
            // This static flag makes every convertToByteArray return the default bytes and every
            // convertFromByteArray skip reading, across all data classes.
            NotificationData.proactiveNotificationOn = false;
            if(DebugLog.TRACE_INF)
                dLog.prn("Proactive Notification turned off, not starting Notification Dispatcher threads");
            return;
        }
        
        // Both counter arrays must exist before any dispatcher starts, because each dispatcher
        // increments the slot for its own thread number; a negative count throws here.
        NotifyStart = new int[svcs.sysEnv.vTWFServerNotificationDispatcherThreads];
        NotifyEnd = new int[svcs.sysEnv.vTWFServerNotificationDispatcherThreads];
        
        // A thread count of zero starts no dispatcher, so posted events stay in the queue.
        for (int i = 0; i < svcs.sysEnv.vTWFServerNotificationDispatcherThreads; i++)
        {
            if(DebugLog.TRACE_INF)
                dLog.prn("Creating Notification Dispatcher Thread #" + i);
            // The dispatcher is passed as a Runnable, so its run() executes on this new Thread and
            // the dispatcher's own Thread object is never started.
            Thread notificationDispatcherThread = new Thread(new NotificationEventDispatcher(this, i));
            notificationDispatcherThread.start();
        }
    }
    
}
