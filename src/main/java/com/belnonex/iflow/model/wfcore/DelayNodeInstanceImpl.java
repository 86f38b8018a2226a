package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.DelayNodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * The DelayNodeInstance that the process instance builds for its node type; all behaviour is
 * NodeInstanceImpl's.
 */
public class DelayNodeInstanceImpl extends NodeInstanceImpl implements DelayNodeInstance
{
	DelayNodeInstanceImpl(ProcessInstance pi, long niId)
	{
		super(pi, niId);
	}
}
