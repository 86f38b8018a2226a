package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.workflow.TriggerDef;

import java.util.EventObject;

/**
 * A trigger was written to the model; its source is the event type panel that defined it. The
 * trigger is given but not kept: no listener reads it.
 */
public class TriggerDefinitionEvent extends EventObject {
	public TriggerDefinitionEvent(EventTypePanel source, TriggerDef trigger) {
		super(source);
	}
}
