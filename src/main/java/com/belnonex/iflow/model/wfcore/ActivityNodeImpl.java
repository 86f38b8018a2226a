package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.ActivityNode;

/**
 * The ActivityNode that PlanImpl builds for its node type; all behaviour is NodeImpl's, which
 * decides from the stored type what the node supports.
 */
public class ActivityNodeImpl extends NodeImpl implements ActivityNode
{
	ActivityNodeImpl(PlanImpl plan, long id)
	{
		super(plan, id);
	}
}
