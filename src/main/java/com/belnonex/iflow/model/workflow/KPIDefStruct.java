/*
 * Holds one KPI definition as a mutable, serializable value passed to and from Dashboard: KPI,
 * process-definition and activity-definition IDs, int codes for display type, display, scope and
 * measure, a target value, name, description and a ThresholdDefStruct array. The constructor sets
 * defaults, plain getters and setters expose every field, and cloneStruct returns a shallow copy
 * that shares the thresholds array with the original.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;

public final class KPIDefStruct implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private long kpiId;

	private int displayType;

	private int kpiDisplay;

	private int kpiScope;

	private long targetValue;

	private int kpiMeasure;

	private long processDefinitionId;

	private long activityDefinitionId;

	private String kpiName;

	private String description;

	private ThresholdDefStruct[] thresholds;

	public KPIDefStruct() {
		// kpiId and both definition IDs start at -1, and kpiDisplay at 1 while the other int codes
		// start at 0.
		kpiId = -1;
		displayType = 0;
		kpiDisplay = 1;
		kpiScope = 0;
		targetValue = 0;
		kpiMeasure = 0;
		processDefinitionId = -1;
		activityDefinitionId = -1;
		kpiName = "KPI Wait time";
		description = "KPI Wait time";
		// Starts as an empty array rather than null, so getThresholds returns a zero-length array
		// until setThresholds is called.
		thresholds = new ThresholdDefStruct[0];
	}

	public void setKpiId(long kpiID) {
		this.kpiId = kpiID;
	}

	/**
	 * Stores the caller's array reference as is, so later changes to that array show through this
	 * object and any clone of it.
	 */
	public void setThresholds(ThresholdDefStruct[] thresholds) {
		this.thresholds = thresholds;
	}

	public void setName(String kpiName) {
		this.kpiName = kpiName;
	}

	public void setDesc(String description) {
		this.description = description;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public void setKpiDisplay(int kpiDisplay) {
		this.kpiDisplay = kpiDisplay;
	}

	public void setKpiScope(int kpiScope) {
		this.kpiScope = kpiScope;
	}

	public void setTargetValue(long targetValue) {
		this.targetValue = targetValue;
	}

	public void setKpiMeasure(int kpiMeasure) {
		this.kpiMeasure = kpiMeasure;
	}

	public void setProcessDefinitionId(long processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public void setActivityDefinitionId(long activityDefinitionId) {
		this.activityDefinitionId = activityDefinitionId;
	}

	public long getKpiId() {
		return kpiId;
	}

	/**
	 * Returns the internal array itself, so writing into it changes this definition.
	 */
	public ThresholdDefStruct[] getThresholds() {
		return thresholds;
	}

	public String getName() {
		return kpiName;
	}

	public String getDesc() {
		return description;
	}

	public int getDisplayType() {
		return displayType;
	}

	public int getKpiDisplay() {
		return kpiDisplay;
	}

	public int getKpiScope() {
		return kpiScope;
	}

	public long getTargetValue() {
		return targetValue;
	}

	public int getKpiMeasure() {
		return kpiMeasure;
	}

	public long getProcessDefinitionId() {
		return processDefinitionId;
	}

	public long getActivityDefinitionId() {
		return activityDefinitionId;
	}

	/**
	 * Returns an empty string for every instance, so logs show nothing of the fields.
	 */
	public String toString() {
		return "";
	}

	/**
	 * super.clone copies fields one by one: primitives and String references are copied, but the
	 * clone shares the thresholds array. The class is final and Cloneable, so Object.clone is not
	 * expected to throw; any exception is wrapped in a ModelException with
	 * CANNOT_CLONE_KPI_STRUCT.
	 */
	public KPIDefStruct cloneStruct() throws ModelException {
		try {
			return (KPIDefStruct) super.clone();
		} catch (Exception e) {
			ModelException sof = new ModelException(ErrorMessage.CANNOT_CLONE_KPI_STRUCT, e);
			throw sof;
		}
	}

}
