package com.belnonex.iflow.model.workflow;

/**
 * One tracked change of a user defined attribute: operation, name, type, old and new value.
 */
public interface TrackedUDARecord {
	public String getName();

	public String getNewValue();

	public String getOldValue();

	public String getType();

	public int getUDAOperation();
}
