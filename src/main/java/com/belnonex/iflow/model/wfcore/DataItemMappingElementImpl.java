package com.belnonex.iflow.model.wfcore;

/**
 * This class provides the entity storing the information of Plan Data Item
 * Mapping.
 */

public class DataItemMappingElementImpl implements
		com.belnonex.iflow.model.workflow.DataItemMappingElement {

	/**
	 * Both names are kept exactly as passed; this class makes no null or length check on them.
	 */
	private String _parentDataItemName;
	private String _childDataItemName;

	// Boolean to indicate whether parent data item is mapped as an input to
	// child plan.
	private boolean _input = false;

	// Boolean to indicate whether parent data item is mapped as an output from
	// child plan.
	private boolean _output = false;

	/**
	 * Constructs an DataItemMappingElementImpl object with parent and child
	 * plans.
	 * 
	 * @param parentDataItemName
	 *            parent dataitem name
	 * @param childDataItemName
	 *            child data item name
	 * @param input
	 *            is mapped to input data item in child
	 * @param output
	 *            is mapped to output data item from child
	 */
	public DataItemMappingElementImpl(String parentDataItemName,
			String childDataItemName, boolean input, boolean output) {
		_parentDataItemName = parentDataItemName;
		_childDataItemName = childDataItemName;
		_input = input;
		_output = output;
	}

	/**
	 * Returns the parent Dataitem name.
	 */
	public String getParentDataItemName() throws com.belnonex.iflow.model.util.ModelException {
		return _parentDataItemName;
	}

	/**
	 * Returns the child Dataitem name.
	 */
	public String getChildDataItemName() throws com.belnonex.iflow.model.util.ModelException {
		return _childDataItemName;
	}

	/**
	 * Is mapped to an input in child plan.
	 */
	public boolean isInput() throws com.belnonex.iflow.model.util.ModelException {
		return _input;
	}

	/**
	 * Is mapped to an output from child plan.
	 */
	public boolean isOutput() throws com.belnonex.iflow.model.util.ModelException {
		return _output;
	}

	/**
	 * Returns true if the parent and child dataitems are the same.
	 */
	public boolean equals(
			com.belnonex.iflow.model.workflow.DataItemMappingElement element)
			throws com.belnonex.iflow.model.util.ModelException {
		// This overloads rather than overrides Object.equals, so equals(Object) callers and
		// hash-based collections do not use it. Only the two names are compared; the input and
		// output flags are ignored, and a null element gives false.
		boolean isEqual = false;
		if (element != null) {
			isEqual = _parentDataItemName.equals(element
					.getParentDataItemName())
					&& _childDataItemName.equals(element
							.getChildDataItemName());
		}
		return isEqual;
	}

}
