package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.ExitNode;

/**
 * The ExitNode that PlanImpl builds for its node type; all behaviour is NodeImpl's, which
 * decides from the stored type what the node supports.
 */
public class ExitNodeImpl extends NodeImpl implements ExitNode
{
	ExitNodeImpl(PlanImpl plan, long id)
	{
		super(plan, id);
	}
}
