package com.belnonex.iflow.model.workflow;

/**
 * Instance of a ConditionNode in a process instance. The operations are those of NodeInstance.
 */
public interface ConditionNodeInstance extends NodeInstance {
}
