package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.awt.Point;

/**
 * An arrow of a process instance, linking a source and a target node instance.
 */
public interface ArrowInstance extends Arrow {
	public void deactivate() throws WFServerException, WFInternalException, ModelInternalException;

	public boolean equals(Arrow arrow);

	public boolean equals(ArrowInstance arrowInstance);

	public long getArrowInstanceId();

	public String getName();

	public long getProcessInstanceId();

	public NodeInstance getSourceNodeInstance();

	public long getSourceNodeInstanceId();

	public int getState();

	public NodeInstance getTargetNodeInstance();

	public long getTargetNodeInstanceId();

	public boolean isActive() throws ModelException;

	public void setEndPoint(Point pos);

	public void setPoints(Point[] pts) throws ModelInternalException;

	public void setSourceNodeInstance(NodeInstance sourceNodeInstance);

	public void setStartPoint(Point pos);

	public void setTargetNodeInstance(NodeInstance targetNodeInstance);
}
