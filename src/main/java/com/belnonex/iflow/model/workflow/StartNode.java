package com.belnonex.iflow.model.workflow;

/**
 * The start node of a plan (node type 0). The operations are those of Node; the
 * node type decides which of them the node supports.
 */
public interface StartNode extends Node {
}
