package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.SubProcessNodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * The SubProcessNodeInstance that the process instance builds for its node type; all behaviour is
 * NodeInstanceImpl's.
 */
public class SubProcessNodeInstanceImpl extends NodeInstanceImpl implements SubProcessNodeInstance
{
	SubProcessNodeInstanceImpl(ProcessInstance pi, long niId)
	{
		super(pi, niId);
	}
}
