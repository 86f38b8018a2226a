package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.VotingActivityNodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * The VotingActivityNodeInstance that the process instance builds for its node type; all behaviour is
 * NodeInstanceImpl's.
 */
public class VotingActivityNodeInstanceImpl extends NodeInstanceImpl implements VotingActivityNodeInstance
{
	VotingActivityNodeInstanceImpl(ProcessInstance pi, long niId)
	{
		super(pi, niId);
	}
}
