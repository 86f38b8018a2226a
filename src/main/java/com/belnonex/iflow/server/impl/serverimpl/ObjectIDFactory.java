package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;

/**
 * Hands out object IDs from a shared cache, reserving new ID ranges in the DB when needed.
 */
public final class ObjectIDFactory implements ObjectIDFactoryIntf, Serializable {

	/**
	 * Number of IDs reserved in the database each time the cache runs dry.
	 */
	private final static int NUM_DBIDS_TO_GET_500 = 500;
	//static members
	private static DebugLog dLog = null;
	/**
	 * One cache shared by all instances. The instance-level synchronized does not cover other
	 * instances, so the lock on cachedIDs is what serialises access.
	 */
	private static com.belnonex.iflow.common.ObjectIDRange cachedIDs;

	static {
		cachedIDs = null;
		cachedIDs = new com.belnonex.iflow.common.ObjectIDRange();
	}

	//members
	private transient ServerEnvServices svcs;

	/**
	 * Returns the next cached ID, reserving a new range when the cache is used up
	 */
	public synchronized long getDBObjectID(DbObjectTypeEnum notUsed)
									throws ServerOperationFailed {
		if (null == dLog) dLog = new DebugLog("ObjectIDFactory");
		try	{
			synchronized (cachedIDs) {
				// The type argument is ignored, so all object types draw from one ID sequence.
				if (!cachedIDs.hasMore()) {
					// reserve the new ID range
					cachedIDs.set(reserveIDRange(NUM_DBIDS_TO_GET_500));
				}
				return cachedIDs.consume();
			}
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_ALLOCATE_ID_RANGE_FAILED, e);
			dLog.prn(DebugLog.ERR, "getDBObjectID: " + sof.getMessage());
			throw sof;
		}
	}//getDBObjectID

	public ObjectIDFactory(ServerEnvServices svcs) {
		dLog = new DebugLog("ObjectIDFactory");
		this.svcs = svcs;
	}

	/*
	 * obtain new range
	 */
	public synchronized com.belnonex.iflow.common.ObjectIDRange getObjectIDRange(DbObjectTypeEnum notUsed,int requestedAmount)
		throws ServerOperationFailed
	{ 
		if (null == dLog) dLog = new DebugLog("ObjectIDFactory");
		try	{
			com.belnonex.iflow.common.ObjectIDRange result = new com.belnonex.iflow.common.ObjectIDRange();
			synchronized (cachedIDs) {
				int numToReturn = (int) cachedIDs.numLeft();
				// A new range is reserved only when the cache holds fewer IDs than requested.
				// Example: 100 requested with 10 left reserves 600, hands out 100
				// and leaves 500 cached.
				if (numToReturn < requestedAmount) {
					// reserve the new ID range
					cachedIDs.set(reserveIDRange(requestedAmount+NUM_DBIDS_TO_GET_500));
					numToReturn = requestedAmount;
				}
				else if (numToReturn > requestedAmount) {
					numToReturn = requestedAmount;
				}
				// consume returns the first of the requested IDs, and fill records that start and
				// the count.
				result.fill(cachedIDs.consume(requestedAmount), requestedAmount);
			}
			return result;
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_ALLOCATE_ID_RANGE_FAILED, e);
			dLog.prn(DebugLog.ERR, "getObjectIDRange: " + sof.getMessage());
			throw sof;
		}
	}//getObjectIDRange

	/*
	 * reserve IDs in the DB
	 */
	public com.belnonex.iflow.common.ObjectIDRange reserveIDRange(int numberToReserve) throws ServerOperationFailed {
		com.belnonex.iflow.common.ObjectIDRange range = new com.belnonex.iflow.common.ObjectIDRange();
		try {
			synchronized(range) {
				// Every range is reserved under ArrowType. The amount is cast to short, so
				// numberToReserve must not exceed 32767.
				long start = ServerEnvServices.dbAdapter.getMaxId(DbObjectTypeEnum.ArrowType, (short)numberToReserve);
				range.fill(start, numberToReserve);
			}
		if (DebugLog.TRACE_INF) dLog.prn("reserveIDRange: reserved values from " + range.nextId + " to " +
					range.idRangeEnd);
		return range;
		}
		catch(Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_ALLOCATE_ID_RANGE_FAILED, e);
			dLog.prn(DebugLog.ERR, "reserveIDRange: " + sof.getMessage());
			throw sof;
		}
	}
}
