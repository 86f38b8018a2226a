package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.ConditionNode;

/**
 * The ConditionNode that PlanImpl builds for its node type; all behaviour is NodeImpl's, which
 * decides from the stored type what the node supports.
 */
public class ConditionNodeImpl extends NodeImpl implements ConditionNode
{
	ConditionNodeImpl(PlanImpl plan, long id)
	{
		super(plan, id);
	}
}
