package com.belnonex.iflow.model.workflow;

/**
 * A sub-process node of a plan (node type 7). The operations are those of Node; the
 * node type decides which of them the node supports.
 */
public interface SubProcessNode extends Node {
}
