package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.ConditionNodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * The ConditionNodeInstance that the process instance builds for its node type; all behaviour is
 * NodeInstanceImpl's.
 */
public class ConditionNodeInstanceImpl extends NodeInstanceImpl implements ConditionNodeInstance
{
	ConditionNodeInstanceImpl(ProcessInstance pi, long niId)
	{
		super(pi, niId);
	}
}
