package com.belnonex.iflow.model.workflow;

/**
 * Instance of a ExitNode in a process instance. The operations are those of NodeInstance.
 */
public interface ExitNodeInstance extends NodeInstance {
}
