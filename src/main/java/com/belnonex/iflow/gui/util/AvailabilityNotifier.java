package com.belnonex.iflow.gui.util;

import java.io.Serializable;
import java.util.Vector;

/**
 * Instance form of AvailabilityNotifierForBean: each notifier keeps its own listeners and tells
 * them, in the order they registered, when an object becomes available or goes away.
 */
public class AvailabilityNotifier implements Serializable {
	private Vector listeners = new Vector();

	/**
	 * A listener equal to a registered one is not added again.
	 */
	public synchronized void addAvailabilityListener(AvailabilityListener l) {
		if (!listeners.contains(l))
			listeners.addElement(l);
	}

	public synchronized void removeAvailabilityListener(AvailabilityListener l) {
		listeners.removeElement(l);
	}

	public void notifyAvailability(Object obj) {
		broadcast(obj, true);
	}

	public void notifyUnavailability(Object obj) {
		broadcast(obj, false);
	}

	private void broadcast(Object obj, boolean available) {
		Object[] copy;
		synchronized (this) {
			copy = listeners.toArray();
		}
		for (int i = 0; i < copy.length; i++) {
			AvailabilityListener l = (AvailabilityListener)copy[i];
			if (available)
				l.objectAvailable(obj);
			else
				l.objectNotAvailable(obj);
		}
	}
}
