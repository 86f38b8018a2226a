package com.belnonex.iflow.gui.planview;

/**
 * One branch of a condition node: the arrow it takes, the comparison deciding it, and whether it
 * is the default branch.
 */
public class BranchInfo {
	private String arrowLabel;
	private int comparisonOperator;
	private String value;
	private boolean isDefault;

	public String getArrowLabel() { return arrowLabel; }
	public void setArrowLabel(String label) { arrowLabel = label; }
	public int getComparisonOperator() { return comparisonOperator; }
	public void setComparisonOperator(int op) { comparisonOperator = op; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public boolean isDefault() { return isDefault; }
	public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
}
