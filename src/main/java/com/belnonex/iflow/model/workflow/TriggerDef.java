/*
 * Declares a trigger's operations: id, name, description, hint, a state code, and the plan and
 * activity ids it belongs to. It also has four editable collections. Control conditions and
 * actions are reached by an int index, and their add methods return an int. Correlation and data
 * maps are raw Hashtable values, built one pair at a time and emptied by the clear methods. Every
 * method may throw ModelException.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

import java.util.Hashtable;

/**
 * A trigger on a plan or node: control conditions, actions with parameters, and the correlation
 * and data maps that tie event data to data items.
 */
public interface TriggerDef {
	/**
	 * Each action takes one parameter string and one condition; getActionCondition,
	 * getActionParams and deleteAction reach an action by an int index.
	 */
	public int addAction(String param, String condition) throws ModelException;

	public int addControlCondition(String condition) throws ModelException;

	public String addCorrelationMap(String dataElementName, String eventDataIdentifier) throws ModelException;

	public String addDataMap(String dataElementName, String eventElement) throws ModelException;

	public void clearCorrelationMap() throws ModelException;

	public void clearDataMap() throws ModelException;

	public void deleteAction(int index) throws ModelException;

	public void deleteControlCondition(int index) throws ModelException;

	public String getActionCondition(int index) throws ModelException;

	public int getActionCount() throws ModelException;

	/**
	 * Unlike getActionParams, the parameter count and parameter type take no action index.
	 */
	public int getActionParamCount() throws ModelException;

	public int getActionParamType() throws ModelException;

	public String[] getActionParams(int index) throws ModelException;

	public long getActivityId() throws ModelException;

	public String[] getControlConditions() throws ModelException;

	public Hashtable getCorrelationMap() throws ModelException;

	public Hashtable getDataMap() throws ModelException;

	public String getDescription() throws ModelException;

	public String getHint() throws ModelException;

	public long getId() throws ModelException;

	public String getName() throws ModelException;

	public long getPlanId() throws ModelException;

	public int getState() throws ModelException;

	public int getType() throws ModelException;

	public boolean isActive() throws ModelException;

	public boolean isActivityTrigger() throws ModelException;

	public void setDescription(String description) throws ModelException;

	public void setHint(String hint) throws ModelException;

	public void setName(String name) throws ModelException;

	/**
	 * The only setter here that returns a value, an int.
	 */
	public int setState(int newState) throws ModelException;
}
