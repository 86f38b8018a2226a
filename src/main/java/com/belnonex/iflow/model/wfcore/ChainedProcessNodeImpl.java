package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.ChainedProcessNode;

/**
 * The ChainedProcessNode that PlanImpl builds for its node type; all behaviour is NodeImpl's, which
 * decides from the stored type what the node supports.
 */
public class ChainedProcessNodeImpl extends NodeImpl implements ChainedProcessNode
{
	ChainedProcessNodeImpl(PlanImpl plan, long id)
	{
		super(plan, id);
	}
}
