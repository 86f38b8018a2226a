package com.belnonex.iflow.model.workflow;

/**
 * One version of a plan in its version history: the plan id of the version, its version
 * numbers and parent, who created it and when, its comment and its state.
 */
public interface PlanVersionHistoryElement {
	public long getPlanId();

	public int getMajorVersion();

	public int getMinorVersion();

	public String getParentVersion();

	public String getOwner();

	public long getCreationTime();

	public String getVersionComment();

	public int getState();
}
