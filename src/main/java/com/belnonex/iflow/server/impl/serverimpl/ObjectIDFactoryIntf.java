/*
 * Declares the source of database object ids: one id or a range of ids for a given object type, or
 * a range reserved by count alone with no type given.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;

/**
 * Hands out unique database object ids.
 */
public interface ObjectIDFactoryIntf
{
	public long getDBObjectID(DbObjectTypeEnum objectType) throws ServerOperationFailed;

	public ObjectIDRange getObjectIDRange(DbObjectTypeEnum objectType, int requestedAmount) throws ServerOperationFailed;

	public ObjectIDRange reserveIDRange(int numberToReserve) throws ServerOperationFailed;
}
