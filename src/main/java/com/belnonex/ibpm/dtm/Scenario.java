package com.belnonex.ibpm.dtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Groups conditions, selections and composite conditions under an id and name. The lists start
 * empty, and the setters replace them by reference without copying.
 */
public class Scenario implements Serializable {

	/**
	 * Serial UID.
	 */
	private static final long serialVersionUID = 1L;

	/** List of condition for a scenario */
	List conditions = new ArrayList();

	/** List of selections for a scenario */
	List selections = new ArrayList();

	/** List of composite conditions for a scenario */
	List compositeConditions = new ArrayList();
	
	/** Scenario id */
	int id = -1;
	
	/** Name of scenario */
	String name = "Unknown";

	/**
	 * Scenario construction.
	 * @param id The ID of the scenario.
	 * @param name The name of the scenario.
	 */
	public Scenario(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Get condition(s).
	 * @return The condition.
	 */
	public List getConditions() {
		return conditions;
	}

	/**
	 * Set condition(s).
	 * @param conditions The condition to set.
	 */
	public void setConditions(List conditions) {
		this.conditions = conditions;
	}
	
	/**
	 * Get Scenario id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set Scenario id.
	 * @param id The ID to set.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Get name of scenario
	 * @return scenario name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set scenario name
	 * @param name name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get selections
	 * @return list of selections
	 */
	public List getSelections() {
		return selections;
	}

	/**
	 * Set possible selection value
	 * @param possibleSelections
	 */
	public void setSelections(List possibleSelections) {
		selections = possibleSelections;
	}

	/**
	 * Get composite conditions
	 * @return composite conditions
	 */
	public List getCompositeConditions() {
		return compositeConditions;
	}

	/**
	 * Set composite conditions
	 * @param compositeConditions
	 */
	public void setCompositeConditions(List compositeConditions) {
		this.compositeConditions = compositeConditions;
	}
	
	/**
	 * Convert to string
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("\n\tScenario:");
		result.append(id);
		result.append("\n\t\t" + selections);
		result.append("Name" + name);
		result.append("CompositeCondition" + compositeConditions);
		// Every element must be a Condition, or the cast throws ClassCastException. A null list
		// passed to setConditions makes this throw NullPointerException.
		Iterator  itr = conditions.iterator();
		while(itr.hasNext()) {
			Condition dat = (Condition)itr.next();
			result.append(dat.toString());
		}
		return result.toString();
	}
}
