package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.workflow.TriggerDef;

import java.util.EventObject;

/**
 * A trigger was written to the model; its source is the event type panel that defined it.
 */
public class TriggerDefinitionEvent extends EventObject {
	private TriggerDef trigger;

	public TriggerDefinitionEvent(EventTypePanel source, TriggerDef trigger) {
		super(source);
		this.trigger = trigger;
	}

	public TriggerDef getTrigger() {
		return trigger;
	}
}
