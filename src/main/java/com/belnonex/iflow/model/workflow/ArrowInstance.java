/*
 * Declares an arrow of a running process: its ids, the node instances at each end (readable as
 * objects or ids, settable as objects), its state and its deactivation, on top of the plan-level
 * Arrow operations.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

/**
 * An arrow of a process instance, linking a source and a target node instance.
 */
public interface ArrowInstance extends Arrow {
	public void deactivate() throws WFServerException, WFInternalException, ModelInternalException;

	/**
	 * Overloads rather than overrides Object.equals, so collections and other code that call
	 * equals(Object) on an ArrowInstance never reach this method.
	 */
	public boolean equals(ArrowInstance arrowInstance);

	public long getArrowInstanceId();

	public long getProcessInstanceId();

	public NodeInstance getSourceNodeInstance();

	public long getSourceNodeInstanceId();

	public int getState();

	public NodeInstance getTargetNodeInstance();

	public long getTargetNodeInstanceId();

	public boolean isActive() throws ModelException;

	public void setSourceNodeInstance(NodeInstance sourceNodeInstance);

	public void setTargetNodeInstance(NodeInstance targetNodeInstance);
}
