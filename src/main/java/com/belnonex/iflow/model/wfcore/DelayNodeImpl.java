package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.DelayNode;

/**
 * The DelayNode that PlanImpl builds for its node type; all behaviour is NodeImpl's, which
 * decides from the stored type what the node supports.
 */
public class DelayNodeImpl extends NodeImpl implements DelayNode
{
	DelayNodeImpl(PlanImpl plan, long id)
	{
		super(plan, id);
	}
}
