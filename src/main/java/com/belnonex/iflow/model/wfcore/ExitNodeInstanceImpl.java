package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.ExitNodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * The ExitNodeInstance that the process instance builds for its node type; all behaviour is
 * NodeInstanceImpl's.
 */
public class ExitNodeInstanceImpl extends NodeInstanceImpl implements ExitNodeInstance
{
	ExitNodeInstanceImpl(ProcessInstance pi, long niId)
	{
		super(pi, niId);
	}
}
