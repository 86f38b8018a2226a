package com.belnonex.iflow.model.workflow;

/**
 * Instance of a StartNode in a process instance. The operations are those of NodeInstance.
 */
public interface StartNodeInstance extends NodeInstance {
}
