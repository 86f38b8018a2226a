package com.belnonex.iflow.model.workflow;

/**
 * A named, typed data item value of a process instance or work item, with its analytic flags.
 * Its operations are those of the data item reference it instantiates.
 */
public interface DataItem extends DataItemRef {
}
