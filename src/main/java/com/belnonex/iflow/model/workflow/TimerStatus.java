package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * The state of one running timer of a process or node instance: the timer definition it comes
 * from, its instance id, name, description and when it expires.
 */
public interface TimerStatus {
	public long getTimerDefId() throws ModelException;

	public long getTimerInstanceID() throws ModelException;

	public String getTimerName() throws ModelException;

	public String getTimerDescription() throws ModelException;

	public long getTimerExpirationTime() throws ModelException;
}
