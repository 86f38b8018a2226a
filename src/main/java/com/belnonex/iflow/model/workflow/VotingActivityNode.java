package com.belnonex.iflow.model.workflow;

/**
 * A voting activity node of a plan (node type 10). The operations are those of Node; the
 * node type decides which of them the node supports.
 */
public interface VotingActivityNode extends Node {
}
