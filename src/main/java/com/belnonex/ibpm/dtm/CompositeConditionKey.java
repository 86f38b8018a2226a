package com.belnonex.ibpm.dtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data structure holding a composite condition key made of a primary and a
 * secondary condition.
 */

public class CompositeConditionKey implements Serializable {
	/**
	 * Fixed so serialized instances stay compatible while the fields are unchanged.
	 */
	static private final long serialVersionUID = 1L;

	/** This holds the id of this composite key */
	int id = -1;

	/** This holds the display value for this Field */
	String name = "Unknown";

	/** This holds the description for this custom Field */
	String description = "Unknown";

	/** This holds the primary condition */
	Condition primaryCondition = null;

	/** This holds the secondary condition */
	Condition secondryCondition = null;

	/**
	 * A fresh empty list per instance. The setter replaces it with the caller's list object rather
	 * than copying it.
	 */
	List primaryKeyValues = new ArrayList();

	/**
	 * This is overloaded constructor. This calls has both the params set
	 * params.
	 * 
	 * @param id
	 * @param name
	 */

	public CompositeConditionKey(int id, String name) {

		this.id = id;
		this.name = name;

	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * The id to set.
	 * 
	 * @param id
	 *            The id to set.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The name to set.
	 * 
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the primaryCondition.
	 */
	public Condition getPrimaryCondition() {
		return primaryCondition;
	}

	/**
	 * @param conditionKey
	 *            The primaryCondition to set.
	 */
	public void setPrimaryKey(Condition conditionKey) {
		this.primaryCondition = conditionKey;

	}

	/**
	 * @return Returns the secondryCondition.
	 */
	public Condition getSecondryCondition() {
		return secondryCondition;
	}

	/**
	 * @param conditionKey
	 *            The secondryCondition to set.
	 */
	public void setSecondryKey(Condition conditionKey) {
		this.secondryCondition = conditionKey;

	}

	/**
	 * @return Returns the primaryKeyValues.
	 */
	public List getPrimaryKeyValues() {
		return primaryKeyValues;
	}

	/**
	 * @param primaryKeyValues
	 *            The primaryKeyValues to set.
	 */
	public void setPrimaryKeyValues(List primaryKeyValues) {
		this.primaryKeyValues = primaryKeyValues;

	}

	/**
	 * Ultility method to dump current object state.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("CompositeConditionKey:");
		result.append(" ID " + id);
		result.append(", Name: " + name);
		result.append(", Description: " + description);
		result.append(", primaryCondition: " + primaryCondition);
		result.append(", primaryKeyValues: " + primaryKeyValues);
		result.append(", secondryCondition: " + secondryCondition);
		return result.toString();
	}
}
