package com.belnonex.ibpm.dtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds either a condition mapping or a result mapping, depending on which constructor built it.
 * Fields of the other kind keep their defaults: -1 for ids, "Unknown" or the placeholder text for
 * strings, and an empty list.
 */
public class Mapping implements Serializable {
	
	/**
	 * Serial version uid.
	 */
	private static final long serialVersionUID = 1L;

	/** Mapping id */
	int id = -1;
	
	/** Condition key id */
	int conditionKeyId = -1;

	/** Mapping name */
	String name = "Unknown";
	
	/** Mapping description */
	String description = "Enter mapping description here";
	
	/** Mapping data field references */
	List dataFieldReferences = new ArrayList();
	
	/** Mapping result data field references */
	List resultDataFieldReferences = new ArrayList();
	
	/** Mapping result id */
	int resultId = -1;
	
	/** Mapping selections id */
	int selectionId = -1;
	
	/** Mapping result name */
	String resultMapingName = "Unknown";
	
	/** Mapping result description */
	String resultDescription = "Enter mapping description here";
	
	/** Mapping value mappings */
	Map valueMappings = new HashMap();

	/**
	 * Constructor for Condition mappings
	 * @param id Mapping id.
	 * @param name Mapping name.
	 * @param conditionKeyId Mapping condition key id.
	 * @param dataFieldReferences Mapping data field references.
	 */
	public Mapping(int id, String name, int conditionKeyId, List dataFieldReferences) {
		this.id = id;
		this.name = name;
		// The description starts out equal to the name, replacing the placeholder default.
		this.description = name;
		this.conditionKeyId = conditionKeyId;
		// The caller's list is stored by reference, so later changes the caller makes to it show
		// up here.
		this.dataFieldReferences = dataFieldReferences;
	}
	
	/** 
	 * Constructor for result mapping
	 * @param selectionMapingId
	 * @param resultMapingName
	 * @param selectionId
	 * @param resultDescription
	 * @param dataFieldReferences
	 */
	public Mapping(int selectionMapingId, String resultMapingName, int selectionId, 
			String resultDescription,
			List dataFieldReferences) {
		// This constructor leaves id and conditionKeyId at -1 and name at "Unknown". The list goes
		// into resultDataFieldReferences, so getDataFieldReferences returns an empty list.
		this.resultId = selectionMapingId;
		this.resultMapingName = resultMapingName;
		this.resultDescription = resultDescription;
		this.selectionId = selectionId;
		this.resultDataFieldReferences = dataFieldReferences;

	}

	/**
	 * Get the result id.
	 * @return The result ID.
	 */
	public int getResultId() {
		return resultId;
	}

	/**
	 * Set mapping result id
	 * @param resultId result id to set
	 */
	public void setResultId(int resultId) {
		this.resultId = resultId;
	}

	/**
	 * Get description
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set description
	 * @param description description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get result description
	 * @return result description
	 */
	public String getResultDescription() {
		return resultDescription;
	}

	/**
	 * Set result description
	 * @param resultDescription result description to set
	 */
	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}

	/**
	 * Get Mapping ID
	 * @return The mapping ID.
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Set Mapping ID
	 * @param id mapping id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Get mapping name
	 * @return mapping name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Set mapping name
	 * @param name name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get value mappings
	 * @return the value mappings.
	 */
	public Map getValueMappings() {
		// Returns the live map. toString casts every key to String, so only String keys may be put
		// in it.
		return valueMappings;
	}
	
	/**
	 * Set value mappings
	 * @param valueMappings the value mappings to set.
	 */
	public void setValueMappings(Map valueMappings) {
		this.valueMappings = valueMappings;
	}
		
	/** 
	 * Get data field refernces
	 * @return data field references
	 */
	public List getDataFieldReferences() {
		return dataFieldReferences;
	}
	
	/**
	 * Set Data field references
	 * @param dataFieldReferences data field references to set
	 */
	public void setDataFieldReferences(List dataFieldReferences) {
		this.dataFieldReferences = dataFieldReferences;
	}
	
	/**
	 * Get result data field reference
	 * @return result data field references
	 */
	public List getResultDataFieldReferences() {
		return resultDataFieldReferences;
	}
	
	/**
	 * Set result data field references
	 * @param resultDataFieldReferences The result data field references to set.
	 */
	public void setResultDataFieldReferences(List resultDataFieldReferences) {
		this.resultDataFieldReferences = resultDataFieldReferences;
	}
	
	/**
	 * Get condition key id
	 * @return condition key id
	 */
	public int getConditionKeyId() {
		return conditionKeyId;
	}

	/**
	 * Set condition key id
	 * @param conditionKeyId The condition key id to set.
	 */
	public void setConditionKeyId(int conditionKeyId) {
		this.conditionKeyId = conditionKeyId;
	}
	
	/** 
	 * Convert to string
	 */
	public String toString() {
		// Only condition-mapping fields are printed. The result id, name and description never
		// appear.
		StringBuffer result = new StringBuffer("\n\tMapping:");
		result.append(" ID " + id);
		result.append(", conditionKeyId: " + conditionKeyId);
		result.append(", Name: " + name);
		result.append(", Description: " + description);
		result.append(", dataFieldReferences: " + dataFieldReferences);
		// A non-String key throws ClassCastException, and a null value throws
		// NullPointerException.
		Iterator  itr = valueMappings.keySet().iterator();
		while(itr.hasNext()) {
			String dat = (String)itr.next();
			result.append("\n\t\tValue Mapping: " + dat + "=" + valueMappings.get(dat).toString());
		}
		return result.toString();
	}

	/**
	 * Returns the name set by the result constructor. For a condition mapping this stays
	 * "Unknown", and getName holds the name instead.
	 */
	public String getResultName() {
		return resultMapingName;
	}
}
