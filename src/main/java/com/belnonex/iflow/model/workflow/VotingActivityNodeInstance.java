package com.belnonex.iflow.model.workflow;

/**
 * Instance of a VotingActivityNode in a process instance. The operations are those of NodeInstance.
 */
public interface VotingActivityNodeInstance extends NodeInstance {
}
