package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.StartNodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * The StartNodeInstance that the process instance builds for its node type; all behaviour is
 * NodeInstanceImpl's.
 */
public class StartNodeInstanceImpl extends NodeInstanceImpl implements StartNodeInstance
{
	StartNodeInstanceImpl(ProcessInstance pi, long niId)
	{
		super(pi, niId);
	}
}
