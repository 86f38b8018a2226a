/*
 * Adapts a wfcore work item to the bpm WorkItem interface by holding one instance and forwarding
 * every call to it, with arguments and results unchanged. All state that these calls read or
 * change stays in the wrapped item, so this object adds no behaviour or caching of its own.
 */
package com.belnonex.iflow.model.bpmcore;

import com.belnonex.iflow.model.bpm.WorkItem;
import com.belnonex.iflow.model.util.ModelException;

import java.util.Date;

/**
 * The work item implementation aggregates the instance of the wfcore implementation
 * and delegates its calls to it.
 */
public class WorkItemImpl implements WorkItem {
	/**
	 * Package-private reference set only by the constructor; every method reads it, so it must not
	 * be null when any of them runs.
	 */
	com.belnonex.iflow.model.wfcore.WorkItemImpl _wfWorkItem;

	/**
	 * Wraps an existing wfcore work item as given; there is no null check, so a null argument
	 * shows up as a NullPointerException on the first forwarded call.
	 */
	public WorkItemImpl(com.belnonex.iflow.model.wfcore.WorkItemImpl other){
		_wfWorkItem = other;
	}
	
	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getId()
	 */
	public long getId(){
		return _wfWorkItem.getId();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getName()
	 */
	public String getName(){
		return _wfWorkItem.getName();
	}
	
	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getState()
	 */
	 public int getState() throws ModelException{
		// The state is read from the wrapped item on each call, so no snapshot is kept here.
		return _wfWorkItem.getState();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getPlanName()
	 */
	public String getPlanName(){
		return _wfWorkItem.getPlanName();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getPlanTitle()
	 */
	public String getPlanTitle(){
		return _wfWorkItem.getPlanTitle();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getPlanDescription()
	 */
	public String getPlanDescription(){
		return _wfWorkItem.getPlanDescription();
	}

	/**
	 * Forwards to the wrapped item like the other plan getters.
	 */
	public String getPlanIdentifier(){
		return _wfWorkItem.getPlanIdentifier();
	}
	
	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getProcessInstanceId()
	 */
	public long getProcessInstanceId(){
		return _wfWorkItem.getProcessInstanceId();
	}
	
	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getProcessInstanceName()
	 */
	public String getProcessInstanceName(){
		return _wfWorkItem.getProcessInstanceName();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getProcessInstanceTitle()
	 */
	public String getProcessInstanceTitle(){
		return _wfWorkItem.getProcessInstanceTitle();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getNodeInstanceId()
	 */
    public long getNodeInstanceId(){
    	return _wfWorkItem.getNodeInstanceId();
    }
    
	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getProcessInstanceDescription()
	 */
	public String getProcessInstanceDescription(){
		return _wfWorkItem.getProcessInstanceDescription();
	}
	
	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getAssignee()
	 */
	public String getAssignee() throws ModelException{
		return _wfWorkItem.getAssignee();
	}
	
	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getCreationTime()
	 */
	public long getCreationTime() throws ModelException{
		return _wfWorkItem.getCreationTime();
	}
	
	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getPriority()
	 */
	public int getPriority() throws ModelException{
		return _wfWorkItem.getPriority();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#markAsRead()
	 */
	public void markAsRead() throws ModelException{
		// Actions such as markAsRead, makeChoice, suspend, resume, accept and decline change the
		// wrapped item directly, and any ModelException it throws reaches the caller untouched.
		_wfWorkItem.markAsRead();
	}
	
	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#makeChoice(java.lang.String)
	 */
	 public void makeChoice(String choice) throws ModelException{
		_wfWorkItem.makeChoice(choice);
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#suspend()
	 */
	public void suspend() throws ModelException{
		_wfWorkItem.suspend();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#resume()
	 */
	public void resume() throws ModelException{
		_wfWorkItem.resume();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#accept()
	 */
	public void accept() throws ModelException{
		_wfWorkItem.accept();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#decline()
	 */
	public void decline() throws ModelException{
		_wfWorkItem.decline();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#recordWorkTime(long)
	 */
	public void recordWorkTime(long timems) throws ModelException{
		// The time value is forwarded as given; this wrapper does no range check on it.
		_wfWorkItem.recordWorkTime(timems);
	}
	
	/**
	 * @see com.belnonex.iflow.model.bpm.WorkItem#getDueDate()
	 */
	public Date getDueDate() throws ModelException{
		// Returns the Date object that the wrapped item gives back; this wrapper makes no copy of
		// it.
		return _wfWorkItem.getDueDate();
	}
}
