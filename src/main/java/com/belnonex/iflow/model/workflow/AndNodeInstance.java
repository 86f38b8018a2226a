package com.belnonex.iflow.model.workflow;

/**
 * Instance of a AndNode in a process instance. The operations are those of NodeInstance.
 */
public interface AndNodeInstance extends NodeInstance {
}
