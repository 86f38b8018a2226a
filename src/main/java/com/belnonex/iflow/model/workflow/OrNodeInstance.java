package com.belnonex.iflow.model.workflow;

/**
 * Instance of a OrNode in a process instance. The operations are those of NodeInstance.
 */
public interface OrNodeInstance extends NodeInstance {
}
