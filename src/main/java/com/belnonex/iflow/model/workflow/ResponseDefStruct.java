package com.belnonex.iflow.model.workflow;

import java.io.Serializable;

/**
 * One response of a KPI threshold: the action to run when the threshold is crossed.
 */
public final class ResponseDefStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	public long responseId;

	public long thresholdId;

	public int actionType;

	public String actionName;

	public String actionDetails;
}
