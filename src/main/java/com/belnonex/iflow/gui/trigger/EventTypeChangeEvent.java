package com.belnonex.iflow.gui.trigger;

import java.util.EventObject;

/**
 * A change of the event a trigger listens to: which event type panel, and which of its
 * settings ("All" for every one).
 */
public class EventTypeChangeEvent extends EventObject {
	private String eventTypeName;
	private String changedPropertyName;

	public EventTypeChangeEvent(EventTypePanel source, String eventTypeName, String changedPropertyName) {
		super(source);
		this.eventTypeName = eventTypeName;
		this.changedPropertyName = changedPropertyName;
	}

	public String getEventTypeName() {
		return eventTypeName;
	}

	public String getChangedPropertyName() {
		return changedPropertyName;
	}
}
