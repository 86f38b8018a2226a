package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.StartNode;

/**
 * The StartNode that PlanImpl builds for its node type; all behaviour is NodeImpl's, which
 * decides from the stored type what the node supports.
 */
public class StartNodeImpl extends NodeImpl implements StartNode
{
	StartNodeImpl(PlanImpl plan, long id)
	{
		super(plan, id);
	}
}
