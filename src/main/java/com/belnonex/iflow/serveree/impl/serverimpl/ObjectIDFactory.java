package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSR;
import com.belnonex.iflow.common.ErrorMessage;

public final class ObjectIDFactory
{
	/** number of DB IDs to reserve at once */
	private static final int NUM_DBIDS_TO_GET_500 = 500;

	/** debug log instance */
	private static DebugLog dLog = null;

	/**
	 * This range is shared by all callers. Every refill and consume happens while holding its
	 * monitor, so no ID is handed out twice.
	 */
	private static ObjectIDRange cachedIDs = null;

	static
	{
		cachedIDs = new ObjectIDRange();
	}

	/**
	 * Neither parameter is used. IDs come from one shared pool, whatever the object type.
	 */
	public static long getDBObjectID(DbObjectTypeEnum notused, DbServiceSR notused2) throws ServerOperationFailed
	{
		if (null == dLog)
			dLog = new DebugLog("ObjectIDFactory");

		UserAgentServiceSR uas;
		try
		{
			// get a range of IDs and consume one!
			synchronized (cachedIDs)
			{
				// The pool is refilled with 500 IDs only when it is empty.
				if (!cachedIDs.hasMore())
				{
					uas = LookupService.getUserAgentService();
					cachedIDs.set(uas.reserveIDRange(NUM_DBIDS_TO_GET_500));
				}
				return cachedIDs.consume();
			}
		} catch (Exception db)
		{
			dLog.prnEx(db, "getDBObjectID");
			throw new ServerOperationFailed(ErrorMessage.DATABASE_ALLOCATE_ID_RANGE_FAILED, db);
		}
	}

	/**
	 * Get a range of a requested amount of IDs
	 */
	public static ObjectIDRange getIDRange(DbObjectTypeEnum notused, int requestedAmount) throws ServerOperationFailed
	{
		if (null == dLog)
			dLog = new DebugLog("ObjectIDFactory");

		UserAgentServiceSR uas;
		try
		{
			ObjectIDRange val = new ObjectIDRange();
			synchronized (cachedIDs)
			{
				int numToReturn = (int) cachedIDs.numLeft();
				// The pool is refilled only when it holds fewer IDs than requested.
				// For example, 10 left with a request of 100 reserves 600.
				if (numToReturn < requestedAmount)
				{
					uas = LookupService.getUserAgentService();
					cachedIDs.set(uas.reserveIDRange(requestedAmount + NUM_DBIDS_TO_GET_500));
					numToReturn = requestedAmount;
				} else if (numToReturn > requestedAmount)
				{
					numToReturn = requestedAmount;
				}
				val.fill(cachedIDs.consume(requestedAmount), requestedAmount);
				return val;
			}
		} catch (Exception db)
		{
			dLog.prnEx(db, "getIDRange");
			throw new ServerOperationFailed(ErrorMessage.DATABASE_ALLOCATE_ID_RANGE_FAILED, db);
		}
	}
}
