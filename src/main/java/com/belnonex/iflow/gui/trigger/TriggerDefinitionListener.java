/*
 * Gets triggerAdded with an event whose source is the defining panel.
 */
package com.belnonex.iflow.gui.trigger;

import java.util.EventListener;

public interface TriggerDefinitionListener extends EventListener {
	void triggerAdded(TriggerDefinitionEvent evt);
}
