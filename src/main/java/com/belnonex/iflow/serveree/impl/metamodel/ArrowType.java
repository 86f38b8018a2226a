package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;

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

	public EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection) throws ServerOperationFailed
	{
		return handleEvent(event, dbConnection, new EventSet());
	}

	/**
	 * Handles an event addressed to an arrow instance of this kind, adding what results to the
	 * given set, which it returns.
	 */
	public abstract EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection, EventSet enactmentResult)
			throws ServerOperationFailed;

	public int getMetaType()
	{
		return WFElement.METATYPE_ARROW.value();
	}

	public int getType()
	{
		return type;
	}
}
