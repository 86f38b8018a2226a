package com.belnonex.iflow.model.workflow;

/**
 * An exit node of a plan (node type 1). The operations are those of Node; the
 * node type decides which of them the node supports.
 */
public interface ExitNode extends Node {
}
