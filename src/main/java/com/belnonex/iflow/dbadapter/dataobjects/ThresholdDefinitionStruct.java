/*
 * Describes one threshold of a KPI: its value and type, an alarm time and frequency, an optional
 * process to start, and the responses stored under it. DbConnectionImpl writes it as a Threshold
 * row followed by one Response row per response. It replaces all of them together when the
 * threshold is updated.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A threshold of a KPI and the responses run when it is crossed.
 */
public final class ThresholdDefinitionStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Key of the Threshold row. createThreshold copies it into every response's thresholdId before
	 * inserting them.
	 */
	public long thresholdId;
	/**
	 * Owning KPI. createKPI overwrites it with the KPI's id before storing, so any value set by
	 * the caller is replaced.
	 */
	public long kpiId;
	public long thresholdValue;
	public int thresholdType;
	public String description = "";
	/** process started when the threshold is crossed */
	public long processDefinitionId;
	public long alarmTime;
	public long alarmFrequency;
	/**
	 * Read back ordered by responseId. updateThreshold deletes and reinserts them all rather than
	 * changing single rows.
	 */
	public ResponseDefinitionStruct[] responses = new ResponseDefinitionStruct[0];

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct {");
		ret.append("thresholdId=").append(thresholdId).append(", ");
		ret.append("kpiId=").append(kpiId).append(", ");
		ret.append("thresholdValue=").append(thresholdValue).append(", ");
		ret.append("thresholdType=").append(thresholdType).append(", ");
		ret.append("description=").append(description).append(", ");
		ret.append("processDefinitionId=").append(processDefinitionId).append(", ");
		ret.append("alarmTime=").append(alarmTime).append(", ");
		ret.append("alarmFrequency=").append(alarmFrequency).append(", ");
		ret.append("responses=").append(responses == null ? "null" : "[" + responses.length + "]");
		ret.append("}");
		return ret.toString();
	}
}
