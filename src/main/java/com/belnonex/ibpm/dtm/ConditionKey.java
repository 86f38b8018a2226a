package com.belnonex.ibpm.dtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data structure describing a condition key and its type.
 */

public class ConditionKey implements Serializable {
	static private final long serialVersionUID = 1L;

	/** This holds the id of this condition key */
	int id = -1;

	/** This holds the display value for this Field */
	String name = "Unknown";

	/** This holds the description for this custom Field */
	String description = "";

	/** This holds the string value for this Field */
	public static final String STRING_VALUE = "STRING";

	/** This holds the number value for this Field */
	public static final String NUMBER_VALUE = "NUMBER";

	/** This holds the boolean value for this Field */
	public static final String BOOLEAN_VALUE = "BOOLEAN";

	/** This holds the Composite Condition value for this Field */
	public static final String COMPOSITE_VALUE = "COMPOSITE";

	/** This holds the condition type for this Field */
	String type = STRING_VALUE;

	/** This holds the condition correlation for this Field */
	boolean composite = false;

	/** This holds the condition state for this Field */
	boolean passive = false;

	/**This holds the default condition factor for keys of type Number*/
	public static final String NUMBER_VALUE_DEFAULT_FACTOR = "1";
	
	/**This holds the condition factor for keys of type Number*/
	String conditionManipulator = null;
	
	/**
	 * Both ids stay -1 unless set. The constructor never sets them, including for composite keys.
	 */
	int primaryConditionKeyId = -1;

	int secondryConditionKeyId = -1;

	List primaryKeyValues = new ArrayList();

	/**
	 * This is overloaded constructor. This calls has both the params set
	 * params.
	 * 
	 * @param id
	 * @param name
	 * @param type
	 */

	public ConditionKey(int id, String name, String type) {

		this.id = id;
		this.name = name;
		this.type = type;
		// With type "NUMBER" the manipulator becomes "1". With "STRING", "BOOLEAN" or "COMPOSITE"
		// it stays null.
		if(type.equals(NUMBER_VALUE)){
			conditionManipulator = NUMBER_VALUE_DEFAULT_FACTOR; 
		}
		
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
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * The type to set.
	 * 
	 * @param type
	 *            The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return Returns the compositeCondition.
	 */
	public boolean isComposite() {
		return composite;
	}

	/**
	 * @param composite
	 *            The compositeCondition to set.
	 */
	public void setComposite(boolean composite) {
		this.composite = composite;
	}

	/**
	 * @return Returns the primaryConditionKeyId.
	 */
	public int getPrimaryConditionKeyId() {
		return primaryConditionKeyId;
	}

	/**
	 * @param conditionKey
	 *            The primaryConditionKeyId to set.
	 */
	public void setPrimaryConditionKeyId(int conditionKey) {
		this.primaryConditionKeyId = conditionKey;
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
	 * @return Returns the secondryConditionKeyId.
	 */
	public int getSecondryConditionKeyId() {
		return secondryConditionKeyId;
	}

	/**
	 * @param conditionKey
	 *            The secondryConditionKeyId to set.
	 */
	public void setSecondryConditionKeyId(int conditionKey) {
		this.secondryConditionKeyId = conditionKey;

	}

	/**
	 * @return Returns the passive.
	 */
	public boolean isPassive() {
		return passive;
	}

	/**
	 * @param passive
	 *            The passive to set.
	 */
	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	/**
	 * @return Returns the conditionManipulator.
	 */
	public String getConditionManipulator() {
		return conditionManipulator;
	}

	/**
	 * @param conditionManipulator
	 *            The conditionManipulator.
	 */
	public void setConditionManipulator(String conditionManipulator) {
		this.conditionManipulator = conditionManipulator;
	}

	/**
	 * Ultility method to dump current object state.
	 */
	public String toString() {
		// The manipulator and the primary and secondary key values are not printed.
		StringBuffer result = new StringBuffer("ConditionKey:");
		result.append(" ID " + id);
		result.append(", Name: " + name);
		result.append(", Description: " + description);
		result.append(", Type: " + type);
		result.append(", passive: " + passive);
		result.append(", composite: " + composite);
		result.append(", primaryConditionKeyId: " + primaryConditionKeyId);
		result.append(", secondryConditionKeyId: " + secondryConditionKeyId);
		result.append(", primaryKeyValues: " + primaryKeyValues);
		return result.toString();
	}

}
