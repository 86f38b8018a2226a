package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.AndNode;

/**
 * The AndNode that PlanImpl builds for its node type; all behaviour is NodeImpl's, which
 * decides from the stored type what the node supports.
 */
public class AndNodeImpl extends NodeImpl implements AndNode
{
	AndNodeImpl(PlanImpl plan, long id)
	{
		super(plan, id);
	}
}
