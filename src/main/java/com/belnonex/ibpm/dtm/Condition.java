package com.belnonex.ibpm.dtm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data structure holding a condition value for a condition key.
 */

public class Condition implements Serializable {
	static private final long serialVersionUID = 1L;

	/** This holds the id of this condition */
	int id = -1;

	/** This holds the display value for this Field */
	String name = "Unknown";

	/** This holds the id of the condition key */
	int conditionKeyId = -1;
	/** This holds the value of this condition */
	String conditionValue = "Unknown";

	/**
	 * A fresh empty map per instance. The setter stores the given map object in its place.
	 */
	Map compositeValueList = new HashMap();

	/**
	 * This is overloaded constructor. This calls has both the params set
	 * params.
	 * 
	 * @param id
	 * @param name
	 * @param conditionKeyId
	 * @param conditionValue
	 */
	public Condition(int id, String name, int conditionKeyId, String conditionValue) {
		this.id = id;
		this.name = name;
		this.conditionKeyId = conditionKeyId; 
		this.conditionValue = conditionValue;

	}

	/**
	 * This is overloaded constructor. This calls has both the params set
	 * params.
	 * 
	 * @param id
	 * @param name
	 * @param conditionKeyId
	 */
	public Condition(int id, String name, int conditionKeyId) {
		this.id = id;
		this.name = name;
		this.conditionKeyId = conditionKeyId; 

	}
	
	public void setConditionValue(String conditionValue){
		this.conditionValue = conditionValue;
	}

	/**
	 * Returns the id.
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
	 * @return Returns the conditionKeyId.
	 */
	public int getConditionKeyId() {
		return conditionKeyId;
	}

	/**
	 * @param conditionKey
	 *            The conditionKeyId to set.
	 */
	public void setConditionKeyId(int conditionKey) {
		this.conditionKeyId = conditionKey;

	}

	/**
	 * @return Returns the conditionValue.
	 */
	public String getConditionValue() {
		return conditionValue;
	}

	/**
	 * Evaluation is not implemented; always returns -1.
	 * 
	 * @return Returns the conditionResult.
	 */
	public int evaluate() {
		// The same -1 is printed as the Result part of toString.
		return -1;
	}

	/**
	 * @return Returns the compositeValueList.
	 */
	public Map getCompositeValueList() {
		return compositeValueList;
	}

	/**
	 * @param compositeConditionKey
	 *            The compositeValueList to set.
	 */
	public void setCompositeValueList(Map compositeConditionKey) {
		this.compositeValueList = compositeConditionKey;

	}

	/**
	 * Ultility method to dump current object state.
	 */
	public String toString() {
		// Begins with a newline and three tabs, so conditions in a printed collection each start
		// on an indented line.
		StringBuffer result = new StringBuffer("\n\t\t\tCondition:");
		result.append(" ID " + id);
		result.append(", conditionKeyId: " + conditionKeyId);
		result.append(", ConditionValue: " + conditionValue);
		result.append(", compositeValueList: " + compositeValueList);
		result.append(", Result: " + evaluate());

		return result.toString();
	}
}
