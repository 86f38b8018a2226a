package com.belnonex.iflow.gui.trigger;

import java.util.EventObject;

/**
 * A change of the event a trigger listens to: which event type panel, and which of its
 * settings ("All" for every one). The event type's name is given but not kept: no listener reads it.
 */
public class EventTypeChangeEvent extends EventObject {
	private String changedPropertyName;

	public EventTypeChangeEvent(EventTypePanel source, String eventTypeName, String changedPropertyName) {
		super(source);
		this.changedPropertyName = changedPropertyName;
	}

	public String getChangedPropertyName() {
		return changedPropertyName;
	}
}
