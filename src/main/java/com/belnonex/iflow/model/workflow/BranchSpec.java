package com.belnonex.iflow.model.workflow;

/**
 * One branch of a condition: the arrow it leads to, the comparison operator and value, and
 * whether it is the default branch.
 */
public interface BranchSpec {
	public String getArrowLabel();

	public int getComparisonOperator();

	public String getValue();

	public boolean isDefault();
}
