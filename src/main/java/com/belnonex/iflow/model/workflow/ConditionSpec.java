package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelInternalException;

/**
 * The condition of a condition node: the data item it tests and one branch spec per arrow.
 */
public interface ConditionSpec {
	public BranchSpec[] getBranchSpecs();

	public String getConditionAttribute();

	public BranchSpec[] getEvalOrder();

	public void setCondBranchSpecInfo(String arrowLabel, int op, String value, boolean isDefault) throws ModelInternalException;

	public void setConditionAttribute(String attributeName);
}
