package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;

import java.io.Serializable;

/**
 * The handler of one kind of arrow.
 */
public abstract class ArrowType implements WFElement, Serializable
{
	protected String name;
	protected int type;
	protected String description;

	public ArrowType(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		this.name = name;
		this.type = type;
		this.description = description;
	}

	/**
	 * Handles an event addressed to an arrow instance of this kind, adding what results to ret.
	 */
	public abstract EventSet handleEvent(TWFEvent evt, TWFProcessInstanceImpl p, EventSet ret) throws Exception;

	public int getMetaType()
	{
		return WFElement.METATYPE_ARROW.value();
	}

	public int getType()
	{
		return type;
	}
}
