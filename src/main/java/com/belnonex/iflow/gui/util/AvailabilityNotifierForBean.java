package com.belnonex.iflow.gui.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class AvailabilityNotifierForBean implements Serializable {

	/**
	 * AvailabilityNotifierForBean will broadcast Object availablity
	 */
	 public static void notifyAvailabilityForBean(Object obj) {
		broadcastForBean(obj,true);
	}

	/**
	 * AvailabilityNotifierForBean will broadcast Object unavailablity
	 */
	 public static void notifyUnavailabilityForBean(Object obj) {
		broadcastForBean(obj,false);
	}

	/**
	 * Register a component that wants to be notified when
	 * an Object becomes available or unavailable.
	 */
	public static void addAvailabilityListener(AvailabilityListener compToBeNotified) {
		// Listeners are compared with equals(), so one equal to a registered listener is not added
		// again and each is notified once per broadcast.
		Enumeration enumeration = s_listeners.elements();
		while (enumeration.hasMoreElements()) {
			AvailabilityListener listener = (AvailabilityListener)enumeration.nextElement();
			if (listener.equals(compToBeNotified)) {
				return;
			}
		}
		s_listeners.addElement(compToBeNotified);
    }
    public static void removeAvailabilityListener(AvailabilityListener compTobeNotified){
	    s_listeners.removeElement(compTobeNotified);
	}

	private static void broadcastForBean(Object obj,boolean av) {
		// The listeners are copied once before the loop, and are called in the order they were
		// registered.
		Vector snapshot = (Vector)s_listeners.clone();
		int count = snapshot.size();
		for (int i = 0; i < count; i++) {
			AvailabilityListener listener = (AvailabilityListener)snapshot.elementAt(i);
			if (av)
		  		listener.objectAvailable(obj);
		  	else
		  		listener.objectNotAvailable(obj);
		}
	}

	//Start of attribute declaration
	private static Vector s_listeners = new Vector();
	//End of attribute declaration
}
