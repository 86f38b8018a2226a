/*
 * Describes a key performance indicator: its id, name and description, int codes for scope,
 * measure, display and display type, a target value, the process and activity definitions it is
 * tied to, and its thresholds. There is no clone method, and toString prints the thresholds only
 * as a count.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Definition of a key performance indicator.
 */
public final class KPIDefinitionStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long kpiId;
	public String kpiName = "";
	public String description = "";
	public int kpiScope;
	public int kpiMeasure;
	public int kpiDisplay;
	public int displayType;
	/**
	 * Held as a long, so this field cannot store a fractional target.
	 */
	public long targetValue;
	public long processDefinitionId;
	public long activityDefinitionId;
	/**
	 * Starts as an empty array, so an unset struct has zero thresholds rather than null, and
	 * toString prints "[0]" for it.
	 */
	public ThresholdDefinitionStruct[] thresholds = new ThresholdDefinitionStruct[0];

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct {");
		ret.append("kpiId=").append(kpiId).append(", ");
		ret.append("kpiName=").append(kpiName).append(", ");
		ret.append("description=").append(description).append(", ");
		ret.append("kpiScope=").append(kpiScope).append(", ");
		ret.append("kpiMeasure=").append(kpiMeasure).append(", ");
		ret.append("kpiDisplay=").append(kpiDisplay).append(", ");
		ret.append("displayType=").append(displayType).append(", ");
		ret.append("targetValue=").append(targetValue).append(", ");
		ret.append("processDefinitionId=").append(processDefinitionId).append(", ");
		ret.append("activityDefinitionId=").append(activityDefinitionId).append(", ");
		ret.append("thresholds=").append(thresholds == null ? "null" : "[" + thresholds.length + "]");
		ret.append("}");
		return ret.toString();
	}
}
