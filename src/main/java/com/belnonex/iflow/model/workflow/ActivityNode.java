package com.belnonex.iflow.model.workflow;

/**
 * An activity node of a plan, where work items are assigned (node type 2). The operations are those of Node; the
 * node type decides which of them the node supports.
 */
public interface ActivityNode extends Node {
}
