package com.belnonex.iflow.jsp.servlet;

import com.belnonex.iflow.model.bpm.BPMSession;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Models the valuebound event required for a HttpSessionBindingListener.
 * Listens for when a BPMSession object is placed into a session
 * scope (httpSession.putValue(key, BPMSession)) or removed from a
 * session scope (httpSession.removeValue(value)) and logoffs the BPMSession
 * object established there when the httpSession is dereferenced.
 */
public class BPMHttpSessionBindingListener implements HttpSessionBindingListener {

	private BPMSession bpms;
	
	/**
	* Constructor
	*
	*/
	public BPMHttpSessionBindingListener(BPMSession f_bpms){
		this.bpms = f_bpms;
	}
	
	/**
	* Handles the HttpSessionBindingEvent when a BPMSession object is placed into a session scope.
	* 
	* @param event	The HttpSessionBindingEvent contains information on the event.
	*/
	public void valueBound(HttpSessionBindingEvent event) {
		
	}
	
	/**
	* Handles the HttpSessionBindingEvent when a BPMSession object is removed from a session scope.
	* logs out of the BPMSession.
	* 
	* @param event	The HttpSessionBindingEvent contains information on the event.
	*/
	public void valueUnbound(HttpSessionBindingEvent event){
		try {
			if (bpms != null) {				
				bpms.logOut(); 
			}
		}
		catch (Exception e) {
			// Step: Log and carry on.
			e.printStackTrace();			
		}
	}
}
