package com.belnonex.iflow.model.workflow;

/**
 * A chained-process node of a plan (node type 9). The operations are those of Node; the
 * node type decides which of them the node supports.
 */
public interface ChainedProcessNode extends Node {
}
