package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Thread which takes notifications from the event queue and forwards them
 * to all registered NtfxFilterer objects.
 */
public class NtfxDispatcher extends Thread {
	
	/** 
     *  A flag to terminate the thread
     */	
	private boolean _stop = false;
	
	/** 
     *  Incoming messages are pushed onto this quue.
     */		
	private Queue _eventQueue = null;
	
	/** 
     *  The thread number
     */		
	private int _threadNo = -1;


	/** 
     *  The list of ntfx filterer objects is maintained in this hash table
     */	
	private Hashtable _ntfxFiltererSet = null;	
	
	/**********************************************************************************
	 * Public Interface => Methods
	 **********************************************************************************/

	/**
	 * Class constructor
	 * @param eventQueue
	 */
	public NtfxDispatcher(Queue eventQueue, int threadNo, Hashtable _ntfxFiltererSet) {

		Log.println(3, "NtfxDispatcher.NtfxDispatcher() Thread #" + threadNo);
		
		this._threadNo = threadNo;		
		this._eventQueue = eventQueue;
		this._ntfxFiltererSet = _ntfxFiltererSet;
	}

	/**
	 * Thread termination method
	 */
	public void stopThread() {
		// The loop checks this flag only between events, so the thread ends after the current
		// remove() returns and that event has been handled.
		this._stop = true;
	}
	
	/**
	 * Main method of the thread
	 */
	public void run() {
		
		NotificationData nd = null; 

		while (! _stop) {

			try {
				
				Object tmpObj;
				// The event is taken off the queue even when no filterer exists; in that case it
				// is logged and lost.
				tmpObj = _eventQueue.remove();

				//
				// Forward event to all ntfx managers and their listeners
				//
				if (_ntfxFiltererSet.size() > 0) {

					Enumeration sElements = _ntfxFiltererSet.elements();
					while (sElements.hasMoreElements()) {
						
						
						NtfxFilterer currentFilterer = (NtfxFilterer) sElements.nextElement();
						if (currentFilterer != null) {

							// The same object goes to every filterer. For a Vector, each filterer
							// rewrites the receivedTime of the contained data to the same value.
							// Other object types are skipped.
							if (tmpObj instanceof NotificationData) {

								currentFilterer.forward((NotificationData)tmpObj);

							} else if (tmpObj instanceof Vector) {

								currentFilterer.forward((Vector)tmpObj);
							} 
						}			
					}					
				} else {

					Log.println(2,"No NtfxFilterer available to push()");
				}									
			} catch (Exception ex) {
            	// Catching everything keeps the thread alive after a failure. The failed event is
            	// not retried, and filterers not yet reached for it are skipped.
            	Log.println(0, "NtfxDispatcher: " + ex);
            	Log.printStack(0, ex);
			}
		}	
	}
}
