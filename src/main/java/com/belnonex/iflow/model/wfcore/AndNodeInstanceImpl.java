package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.AndNodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * The AndNodeInstance that the process instance builds for its node type; all behaviour is
 * NodeInstanceImpl's.
 */
public class AndNodeInstanceImpl extends NodeInstanceImpl implements AndNodeInstance
{
	AndNodeInstanceImpl(ProcessInstance pi, long niId)
	{
		super(pi, niId);
	}
}
