package com.belnonex.iflow.model.workflow;

import java.io.Serializable;

/**
 * One threshold of a KPI definition and the responses it triggers, as the client model holds it.
 */
public final class ThresholdDefStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	public long thresholdId;

	public long kpiId;

	public int thresholdType;

	public long thresholdValue;

	public long alarmFrequency;

	public long alarmTime;

	public long processDefinitionId;

	public String description;

	public ResponseDefStruct[] responses;
}
