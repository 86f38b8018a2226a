package com.belnonex.iflow.model.workflow;

/**
 * A condition node of a plan, which branches on a data item (node type 5). The operations are those of Node; the
 * node type decides which of them the node supports.
 */
public interface ConditionNode extends Node {
}
