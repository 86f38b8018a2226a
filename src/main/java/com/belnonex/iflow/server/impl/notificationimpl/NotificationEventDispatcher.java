package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationEvent;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.UnmarshalException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * NotificationDispatcher thread is started by the main NotificationEngine
 * The number of threads to start is set by vTWFServerNotificationDispatcherThreads
 * @stereotype thread
 */
public class NotificationEventDispatcher extends Thread
{

	/**
	 * @supplierCardinality 1
	 * @link aggregationByValue
	 */
    public NotificationEngine _nEngine;

    /**
     * Debug log object for NotificationEventDispatcher class
     */
	private DebugLog dLog; 
	
	/**
	 * Variable to hold thread number.
	 */
	private int threadNumber = 0;

    /**
     * The only constructor available
     * @parms  NotificationEngine nEngine
     */
    public NotificationEventDispatcher(NotificationEngine nEngine, int thread)
    {
        dLog = new DebugLog("NotificationEventDispatcher");
        if(DebugLog.TRACE_INF)
            dLog.prn("NotificationEventDispatcher()");
        _nEngine = nEngine;
        threadNumber = thread;
    }

    /**
     * The tread's main processing loop
     * Monitors the notificationObjectQueue and moves
     *    notification objects from the queue to the 
     *    registered observers.
     * Ensures delivery to all registered observers 
     *    by removing non-responsive observers from the
     *    corresponding notification observer list
     */
    
    public void run()
    {
        if(DebugLog.TRACE_INF)
            dLog.prn("run()");
        // The loop never ends; each failure is logged and the next event is taken, so the thread
        // stays alive for the life of the server.
        com.belnonex.iflow.common.Queue notificationObjectQueue = _nEngine.notificationObjectQueue;
        NotificationEventObject neo = null;
        NotificationInfo evt = null;
        while (true)
        {
            try
            {
                // A null queue entry fails on the next line and is logged by the outer catch,
                // skipping both counters.
                neo = (NotificationEventObject) notificationObjectQueue.remove();
                
                evt = neo.notificationInfo;
                
				// NotifyStart and NotifyEnd differ by one while this thread is working on an
				// event; an exception outside the per-observer handling leaves NotifyEnd behind
				// for good.
				_nEngine.NotifyStart[threadNumber]++;
                
                //make local copy
                Vector tmpObserverList = new Vector();
				// Observers are copied first so that removing a failed observer from
				// neo.observerList does not disturb this loop.
				Enumeration obsrvrEnum = neo.observerList.elements();
				if (obsrvrEnum != null)
					while (obsrvrEnum.hasMoreElements())
                	{
                	    tmpObserverList.addElement( obsrvrEnum.nextElement());
                	}
				
                int ln = tmpObserverList.size();
                
                NotificationObserverInfo obInfo[] = new NotificationObserverInfo[ln];
				tmpObserverList.copyInto(obInfo);
                
				// Each observer is handled separately, so one failure does not stop delivery to
				// the rest.
				for (int i = 0; i < obInfo.length; i++)
                {
                    NotificationObserverInfo oi = null;
					try
					{
						oi = obInfo[i];
                    	try
						{
							// Null entries in the observer list are skipped.
							if (oi != null)
							{
								//observer type 1 is a CORBA observer, anything else a Java observer
								if (oi.observerType == 1)
								{
									//CORBA NOTIFICATION BEGIN -------------
                	        		NotificationEvent ne = new NotificationEvent();
									// The CORBA event carries the pre-serialized data bytes and
									// only the class and type numbers from the data object;
									// from_int may reject values it does not know, and that is
									// logged by the catch below.
									ne.eventClass = NotificationClassEnum.from_int(evt.data.eventClass);
                	        		ne.eventType = NotificationTypeEnum.from_int(evt.data.eventType);
                	        		ne.data = evt.serializedData;
									ne.observerId = oi.observerId;
                	        		//the NotificationObserverInfo filter code
									if (oi.notificationFilterList.isEmpty())
                	        		{
                	            		//empty filter list, pass everything
                	            		oi.corbaObserver.push(ne);
                	        		}
                	        		else
                	        		{
                	            		// Each filter check deserializes the event data again.
                	            		if (evaluateFilter(ne, oi.notificationFilterList) == true)
                	            		{
                	                		//call the observer
                	                		oi.corbaObserver.push(ne);
                	            		}
                	        		}
                					//CORBA NOTIFICATION END -------------
								}
								else
								{
									//JAVA NOTIFICATION BEGIN -------------
                        			oi.observer.push(evt);
									//JAVA NOTIFICATION END -------------
								}
							}
                    	
						}
						catch(NoSuchObjectException e)
                		{
                			//must remove offending entry from the observerList
                    		//log exception and pass on
                    		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NO_FURTHER_NOTIFICATIONS_WILL_BE_SENT);
                    		// The observer is dropped from the shared list only, so later events
                    		// no longer reach it; the event is not retried for it.
                    		sof.setParam(0,oi.observerId);
                    		sof.setParam(1,"has not requested notification");
                    		dLog.prn(DebugLog.WRN, sof);
                    		neo.observerList.removeElement(oi);
                		}
                		catch(ConnectException e)
                		{
                			//must remove offending entry from the observerList
                    		//log exception and pass on
                    		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NO_FURTHER_NOTIFICATIONS_WILL_BE_SENT,e);
                    		sof.setParam(0,oi.observerId );
                    		sof.setParam(1,"has apparently logged off");
                    		dLog.prn(DebugLog.WRN, sof);
                    		// Connection failures are treated as the client having gone away and
                    		// remove the observer, unlike the generic failures below, which keep
                    		// it.
                    		neo.observerList.removeElement(oi);
						}
                		catch(ConnectIOException e)
                		{
                			//must remove offending entry from the observerList
                    		//log exception and pass on
                    		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NO_FURTHER_NOTIFICATIONS_WILL_BE_SENT,e);
                    		sof.setParam(0,oi.observerId );
                    		sof.setParam(1,"has apparently logged off");
                    		dLog.prn(DebugLog.WRN, sof);
                    		neo.observerList.removeElement(oi);
						}
                		catch(UnmarshalException e)
                		{
                			//must remove offending entry from the observerList
                    		//log exception and pass on
                    		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NO_FURTHER_NOTIFICATIONS_WILL_BE_SENT,e);
                    		sof.setParam(0,oi.observerId );
                    		sof.setParam(1,"has apparently logged off");
                    		dLog.prn(DebugLog.WRN, sof);
                    		neo.observerList.removeElement(oi);
						}
					}
					catch(Exception e)
					{
						// Any other failure for this observer is logged and the observer stays
						// registered.
						dLog.prn(DebugLog.ERR, ErrorMessage.UNABLE_TO_DELIVER_NOTIFICATION);
                    	dLog.prnEx(e, "run");
					}
                }
                _nEngine.NotifyEnd[threadNumber]++;
            }
            catch(Exception e)
            {
	    		//catch anything and log
                dLog.prn(DebugLog.ERR, ErrorMessage.UNABLE_TO_DELIVER_NOTIFICATION);
                dLog.prnEx(e, "run");
            }
        }
    }

    /**
     * Returns true only if the data deserializes and the filter loop yields true; a null filter
     * list gives false.
     */
    private boolean evaluateFilter(NotificationEvent ne, Vector notificationFilterList)
    {
        boolean flag = false;
        NotificationData data = null;
        try
        {
            java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(ne.data);
            java.io.ObjectInputStream ois = new java.io.ObjectInputStream(bais);
            data = (NotificationData) ois.readObject();
            if (notificationFilterList != null)
            {
                int size = notificationFilterList.size();
                for (int i=0; i<size; i++){
                    NotificationFilterExpression nfe = (NotificationFilterExpression)notificationFilterList.elementAt(i);
                    flag = nfe.evaluate(data) && (flag || i == 0);
                }
            }
        }
        catch(Exception e)
        {
            // A deserialization or evaluation failure is logged and treated as not passing, so the
            // event is withheld from that observer.
            dLog.prn(DebugLog.ERR, ErrorMessage.UNABLE_TO_PROCESS_NOTIFICATION_FILTER);
            dLog.prnEx(e, "evaluateFilter");
        }
        return flag;
    }
	
}
