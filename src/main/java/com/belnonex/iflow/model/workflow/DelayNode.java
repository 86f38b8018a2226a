package com.belnonex.iflow.model.workflow;

/**
 * A delay node of a plan, which waits on its timers (node type 8). The operations are those of Node; the
 * node type decides which of them the node supports.
 */
public interface DelayNode extends Node {
}
