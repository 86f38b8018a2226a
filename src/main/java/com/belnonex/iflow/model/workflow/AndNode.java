package com.belnonex.iflow.model.workflow;

/**
 * An AND join of a plan (node type 4). The operations are those of Node; the
 * node type decides which of them the node supports.
 */
public interface AndNode extends Node {
}
