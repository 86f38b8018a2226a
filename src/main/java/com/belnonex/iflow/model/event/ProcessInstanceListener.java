package com.belnonex.iflow.model.event;

import java.util.EventListener;

/**
 * Receives the ProcessInstanceEvents a process instance publishes when it or its node and arrow
 * instances change.
 */
public interface ProcessInstanceListener extends EventListener {
	public void processInstanceChanged(ProcessInstanceEvent event);
}
