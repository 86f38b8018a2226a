package com.belnonex.iflow.model.workflow;

/**
 * Instance of a DelayNode in a process instance. The operations are those of NodeInstance.
 */
public interface DelayNodeInstance extends NodeInstance {
}
