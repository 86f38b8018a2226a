package com.belnonex.iflow.model.event;

import java.util.EventListener;

/**
 * Receives the PlanEvents a plan publishes when its nodes, arrows or attributes change.
 */
public interface PlanListener extends EventListener {
	public void planChanged(PlanEvent event);
}
