package com.belnonex.ibpm.dtm;

import java.io.Serializable;

/**
 * A named selection value with an id. Until the constructor assigns them, the id is -1 and the
 * name is "Undefined".
 */
public class Selection implements Serializable
{
	/**
	 * Serial version uid
	 */
	private static final long serialVersionUID = 1L;

	/** selection id */
	int id = -1;
	
	/** selection name */
	String name = "Undefined";
	
	/** selection value */
	String selectionValue = "";

	/**
	 * Constructor
	 * @param id selection id
	 * @param name selection name
	 * @param selectionvalue selection value
	 */
	public Selection(int id, String name, String selectionvalue) {
		this.id = id;
		this.name = name;
		// The value has no setter, so it can only be set here.
		this.selectionValue = selectionvalue;
	}

	public String getSelectionValue() {
		return selectionValue;
	}

	/**
	 * Get the selection id.
	 * @return the id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set selection id
	 * @param id the selection id to set.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Get the selection name.
	 * @return the selection name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set selection name
	 * @param className the selection name to set.
	 */
	public void setName(String className) {
		// The parameter named className sets the selection name.
		this.name = className;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("Selection:");
		result.append(" ID " + id);
		result.append(", Name: " + name);
		result.append(", selectionValue: " + selectionValue);
		return result.toString();
	}
}
