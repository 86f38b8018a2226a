package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.ChainedProcessNodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * The ChainedProcessNodeInstance that the process instance builds for its node type; all behaviour is
 * NodeInstanceImpl's.
 */
public class ChainedProcessNodeInstanceImpl extends NodeInstanceImpl implements ChainedProcessNodeInstance
{
	ChainedProcessNodeInstanceImpl(ProcessInstance pi, long niId)
	{
		super(pi, niId);
	}
}
