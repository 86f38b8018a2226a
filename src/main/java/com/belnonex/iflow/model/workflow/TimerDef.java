/*
 * Declares a timer's operations: an id, a name, a description, a string time, a type code, a
 * periodic flag, and an ordered list of TimerAction objects that the add, remove and reorder
 * methods change.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * A timer on a plan or node: name, time specification, type and its ordered timer actions.
 */
public interface TimerDef {
	public TimerAction addTimerAction(TimerAction ta) throws ModelException;

	/**
	 * Takes an action type code, as TimerAction.getType gives, instead of a built action; both
	 * overloads return a TimerAction.
	 */
	public TimerAction addTimerAction(int actionType) throws ModelException;

	public String getDescription() throws ModelException;

	public long getId() throws ModelException;

	public String getName() throws ModelException;

	public String getTime() throws ModelException;

	public TimerAction[] getTimerActions() throws ModelException;

	public int getType() throws ModelException;

	public boolean isPeriodic() throws ModelException;

	public void removeTimerAction(TimerAction ta) throws ModelException;

	public void reorderTimerActions(TimerAction[] tas) throws ModelException;

	public void setDescription(String description) throws ModelException;

	public void setName(String name) throws ModelException;

	/**
	 * The time is passed as a String, as getTime returns it, even though the parameter is named
	 * for milliseconds.
	 */
	public void setTime(String milliSeconds) throws ModelException;

	public void setType(int timeType) throws ModelException;
}
