/*
 * Receives the changes an event type panel fires to its listeners.
 */
package com.belnonex.iflow.gui.trigger;

import java.util.EventListener;

public interface EventTypeChangeListener extends EventListener {
	void eventTypeChanged(EventTypeChangeEvent evt);
}
