/*
 * Plain mutable record of one tracked UDA change, holding an operation code, name, type, and old
 * and new values as text, with no checks; fields stay null, or 0 for the operation, until their
 * setters run.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.TrackedUDARecord;

public class TrackedUDARecordImpl implements TrackedUDARecord {

	private int udaOperation;
	private String udaName;
	private String udaType;
	private String udaOldValue;
	private String udaNewValue;

	public String getName() {
		return udaName;
	}

	public String getType() {
		return udaType;
	}

	public String getOldValue() {
		return udaOldValue;
	}

	public String getNewValue() {
		return udaNewValue;
	}

	public int getUDAOperation() {
		return udaOperation;
	}

	public void setName(String udaName) {
		this.udaName = udaName;
	}

	public void setType(String udaType) {
		this.udaType = udaType;
	}
	
	public void setOldValue(String udaOldValue) {
		this.udaOldValue = udaOldValue;
	}
	
	public void setNewValue(String udaNewValue) {
		this.udaNewValue = udaNewValue;
	}
	
	/**
	 * Any int is stored; there is no range check.
	 */
	public void setUDAOperation(int udaOperation) {
		this.udaOperation = udaOperation;
	}

}
