package com.belnonex.iflow.model.workflow;

/**
 * Instance of a ActivityNode in a process instance. The operations are those of NodeInstance.
 */
public interface ActivityNodeInstance extends NodeInstance {
}
