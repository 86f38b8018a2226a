package com.belnonex.iflow.model.workflow;

/**
 * An OR join of a plan (node type 6). The operations are those of Node; the
 * node type decides which of them the node supports.
 */
public interface OrNode extends Node {
}
