/*
 * Declares a runtime node inside a process instance; it extends Node, so every design-time query
 * is also available. On top of that it adds an instance id, an int state with STATE_ constants,
 * links to the owning process instance and to sub- and chained process instances, arrow instances,
 * activate and reset, sub-process completion carrying output data as Properties, timer status and
 * a due date.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Date;
import java.util.Properties;

public interface NodeInstance extends Node {
	/**
	 * State codes with gaps: 1, 2 and 6 to 9 are not declared here, and setState takes any int.
	 */
	public static final int STATE_INITIAL = 0;
	public static final int STATE_RUNNING = 3;
	public static final int STATE_WAITING_ON_SUB_PROCESS = 4;
	public static final int STATE_COMPLETED = 5;
	public static final int STATE_ERROR = 10;
	public static final int STATE_SUSPENDED = 11;

	public long getNodeInstanceId();

	// Methods for getting
	public int getState();

	public void setState(int state);
	
	public ProcessInstance getProcessInstance() throws ModelException;

	public long getProcessInstanceId();

	/**
	 * Parameter type NodeInstance, so this overloads the Node and Object versions rather than
	 * overriding them.
	 */
	public boolean equals(NodeInstance nodeInstance);

	public ArrowInstance[] getIncomingArrowInstances();

	public ArrowInstance[] getOutgoingArrowInstances();

	public void activate() throws WFServerException, WFInternalException,
			ModelInternalException;

	public void reset() throws WFServerException, WFInternalException,
			ModelInternalException;

	public ProcessInstance getSubProcessInstance() throws WFServerException,
			WFInternalException, ModelInternalException;

	public long getSubProcessId() throws ModelInternalException;

	public String getSubProcessURI() throws ModelException;
	
	/**
	 * Takes a completion code and the sub-process output data as Properties, so every output value
	 * arrives as a String.
	 */
	public void subProcessCompleted(String completionCode,
			Properties outputDataItems) throws ModelException;
	
	public TimerStatus[] getStatusOfTimers() throws ModelException;

	/**
	 * Overloads Node.removeTimer(TimerDef) with a long timer ID.
	 */
	public void removeTimer(long timerID) throws ModelException;

	public Date getDueDate() throws ModelException;

	public void setDueDate(Date dueDate) throws ModelException;

	public ProcessInstance getChainedProcessInstance() throws ModelInternalException;

	public long getChainedProcessId() throws ModelInternalException;
}
