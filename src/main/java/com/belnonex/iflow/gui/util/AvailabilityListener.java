package com.belnonex.iflow.gui.util;

import java.util.EventListener;

/**
 * Told when an object (an applet, a bean) becomes available or goes away.
 */
public interface AvailabilityListener extends EventListener {
	void objectAvailable(Object obj);
	void objectNotAvailable(Object obj);
}
