package com.belnonex.iflow.model.workflow;

/**
 * Instance of a SubProcessNode in a process instance. The operations are those of NodeInstance.
 */
public interface SubProcessNodeInstance extends NodeInstance {
}
