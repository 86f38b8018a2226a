package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.OrNodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * The OrNodeInstance that the process instance builds for its node type; all behaviour is
 * NodeInstanceImpl's.
 */
public class OrNodeInstanceImpl extends NodeInstanceImpl implements OrNodeInstance
{
	OrNodeInstanceImpl(ProcessInstance pi, long niId)
	{
		super(pi, niId);
	}
}
