package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.VotingActivityNode;

/**
 * The VotingActivityNode that PlanImpl builds for its node type; all behaviour is NodeImpl's, which
 * decides from the stored type what the node supports.
 */
public class VotingActivityNodeImpl extends NodeImpl implements VotingActivityNode
{
	VotingActivityNodeImpl(PlanImpl plan, long id)
	{
		super(plan, id);
	}
}
