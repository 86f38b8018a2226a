package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.OrNode;

/**
 * The OrNode that PlanImpl builds for its node type; all behaviour is NodeImpl's, which
 * decides from the stored type what the node supports.
 */
public class OrNodeImpl extends NodeImpl implements OrNode
{
	OrNodeImpl(PlanImpl plan, long id)
	{
		super(plan, id);
	}
}
