/*
 * Lets a thread block until another thread signals it, either with a plain notifyAll or when an
 * event for one node instance arrives. triggerEvent(long, Object) keeps a NodeInstance whose id
 * matches the id registered by waitForEvent(float, long) and wakes the waiter. Other node
 * instances go into a bucket, which the next waitForEvent scans before it waits. Every method
 * synchronizes on this object, so a waiting thread releases the lock that triggering threads need.
 */
package com.belnonex.iflow.apps.aits.ProcessEnactor;

import com.belnonex.iflow.model.workflow.NodeInstance;

import java.util.Vector;

/**
 * Handles concurrency for the ProcessEnactor
 * class.
 * 
 */
class ProcessEnactorMutex {

    private ProcessLog       _log;
    private long             _eventType = -1;
    public boolean           timeout    = false;
    
    /**
     * Holds NodeInstance events that arrived for an id nobody was waiting on; closeOldEvents
     * empties it.
     */
    private Vector  _eventBucket = new Vector();
    private long    _registeredId;
    private NodeInstance _nodeInstance;

    
    
    
    ProcessEnactorMutex(ProcessLog log) {
	_log = log;
    }

    ProcessEnactorMutex() {}
    
    public synchronized NodeInstance waitForEvent( int timeout ) {
        try {
	    	    wait();
        } catch (Exception e) {System.out.println("Exception:" + e);}
	
	    return null;
    }
    public synchronized void triggerEvent( long eventType ) {
        try {
	    	    notifyAll();
        } catch (Exception e) {System.out.println("Exception:" + e);}
    }
    
    public synchronized void closeOldEvents() {
	_eventBucket.removeAllElements();
	    
    }
    public synchronized NodeInstance waitForEvent( float timeout, long nodeInstanceId ) {
	
        try {
		// A zero timeout waits without limit and then falls through to return null.
		if (0 == timeout) {
		    wait();
		} else {
		    
		    
		    // The id is registered before the bucket is scanned, so a matching event, whether
		    // found in the bucket or triggered during the wait, is stored in _nodeInstance.
		    _registeredId = nodeInstanceId;
		    _nodeInstance = null;
		    
		    // an event for this node may already have arrived
		    for (int i=0; i < _eventBucket.size(); ++i) {
			
			NodeInstance node  =  (NodeInstance)_eventBucket.elementAt(i);
			
			if (nodeInstanceId == node.getNodeInstanceId()) {
			    triggerEvent(_eventType,node);
			    return node;
			}
			
		    }
		    
		    // timeout is given in minutes
		    float f = 	timeout*60*1000;

		    // Minutes become milliseconds, so a timeout of 0.5 gives 30000. The method returns
		    // null if the wait ends without a matching event.
		    long timeo = (long) f;
		    wait(timeo);
		    return _nodeInstance;
		}
            
        } catch (InterruptedException ie) {
	    if (_eventType != -1) {
		this.timeout = true;
		_log.printCheckPoint( 22, timeout );
		triggerEvent(_eventType,null);
	    }
            
        } catch (Exception e) {
	    System.out.println("Exception waitForEvent:" + e);
        }
        
        
        
	return null;
    }
    
    public synchronized void triggerEvent( long eventType, Object what ) {
	
        try {
            if (what == null) return;
            
            if ( what instanceof NodeInstance) {

                
                
                NodeInstance node = (NodeInstance)what;

		    if (_registeredId ==  node.getNodeInstanceId()) {
			_nodeInstance = (NodeInstance)what;
			// The event type is offset by 2000 to index eventNames, so an event type of 2003 reads
			// eventNames[3].
			_log.printCheckPoint( 17, _log.eventNames[((int)eventType)-2000] );
			notifyAll();
		    } else {
			_eventBucket.addElement(what);
		    }
            }
        } catch (Exception e) {
	    System.out.println("Exception triggerEvent:" + e);
        }
    }
}
