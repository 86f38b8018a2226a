package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.ActivityNodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * The ActivityNodeInstance that the process instance builds for its node type; all behaviour is
 * NodeInstanceImpl's.
 */
public class ActivityNodeInstanceImpl extends NodeInstanceImpl implements ActivityNodeInstance
{
	ActivityNodeInstanceImpl(ProcessInstance pi, long niId)
	{
		super(pi, niId);
	}
}
