package com.belnonex.iflow.model.workflow;

/**
 * Instance of a ChainedProcessNode in a process instance. The operations are those of NodeInstance.
 */
public interface ChainedProcessNodeInstance extends NodeInstance {
}
