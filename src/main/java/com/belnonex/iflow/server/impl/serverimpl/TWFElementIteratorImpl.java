package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.util.Vector;

/**
* A TWFElementIteratorImpl object acts as an iterator over
* the results of a query into the database based upon the select
* conditions contained within a CriteriaGroup object.
* The elements returned by the iterator contain all fields that
* are requested by the projection object that this iterator
* is built from.
*/
public class TWFElementIteratorImpl implements TWFElementIterator, Serializable {

	
	/**
	 * Stays -1 until the first batch locates the temporary conditions.
	 */
	private int startTempIndex = -1;
	
	private long                    startId;
	private String[]                   projectionFieldNames;
	private OrderByStruct[]             orderByFields;
	private CriteriaStruct[]       selectConditions;

	private DebugLog			 dLog;
	public String					 dbObjects;
	private ServerEnvServices		 svcs;
	private TWFFilter  filter;
	private byte[]                   corbaObjectId = null;
	private long                     objectId      = -1;


	/**
	 * When true, getNextN reads through group ranges and rowCache instead of startId paging.
	 */
	private boolean useGroupsWithBatching = false;
	private IteratorSet groupCounts = null;
	private int groupIndex = 0;
	private int maxGroups = 0;
	private Vector rowCache = null; // a row is an iterator element

    /**
    * Creates an output iterator over the results of a database query.
	* 
    * NOTE - might consider using System.arraycopy() to improve performance
    *
    * @param		objects	a String representing the set of objects to query.
    * @param		selectConditions	the conditions for the select.
    * @param		projectionFieldNames		the names of the fields to be returned.
    * @param        svcs        the ServerEngineService for talking to the database.
    */
    public TWFElementIteratorImpl(String objects, CriteriaStruct[] selectConditions, String[] projectionFieldNames, 
										OrderByStruct[] orderByFields, ServerEnvServices svcs, TWFFilter  filter) {

		dLog = new DebugLog("TWFElementIteratorImpl");

		if(DebugLog.TRACE_INF){dLog.prn("TWFElementIteratorImpl(projection, serverEngine)");}

		this.svcs             = svcs;
		this.dbObjects        = objects;
		this.selectConditions = selectConditions;
		this.projectionFieldNames    = projectionFieldNames;
		this.orderByFields	  = orderByFields;
		this.startId          = 0;
		this.filter           = filter;
	}

	/**
	 * Request that this object use group counts with batching when retrieving rows from the database.
	 * 
	 * @param useGroups boolean
	 */
	public void useGroups(boolean useGroups) {
		if(DebugLog.TRACE_INF){dLog.prn("useGroups("+useGroups+" )"); }

		this.useGroupsWithBatching = useGroups;
		// rowCache exists only after this call, and the group path in getNextN relies on it being
		// set.
		this.rowCache = new Vector();
	}

    public void setObjectId(long objectId) throws ServerOperationFailed
	{
		if ( DebugLog.TRACE_INF ) { dLog.prn("setObjectId("+objectId+")"); }

		this.objectId = objectId;
	}
    //---------------------------------------------------------------------------------- 
    public long getObjectId() throws ServerOperationFailed
	{
		if ( DebugLog.TRACE_INF ) { dLog.prn("getObjectId()"); }

    	return this.objectId;
    } 

	/**
	* Returns the filter used for this iterator.
    *
    * @return		TWFFilter
    */
	public TWFFilter filter() throws ServerOperationFailed {
		return filter;
	}

	/**
	* Give a rough estimate of the number of items returned for this query.
	* This routine does not guarantee an exact number of items.
    *
    * @return		int		the estimated number of items.
    */
    public int estimateCount() throws ServerOperationFailed {

		if(DebugLog.TRACE_INF){
			dLog.prn("estimateCount(): selectConditions.length="+this.selectConditions.length);
			for (int i=0; i < this.selectConditions.length; i++) {
				dLog.prn(DebugLog.INF, "selectConditions["+i+"]="+this.selectConditions[i].toString());
			}
		}

		int x = 0;
		DbConnection dbConnection = null;
		try {

			// temporary conditions are left out of the count when batching with groups
			CriteriaStruct[] tmpSelectConditions = null;
			if (useGroupsWithBatching && !(groupCounts != null && maxGroups == 0)) {
				// The count leaves out the two temporary range conditions, so it covers all groups
				// and not just the current range.
				tmpSelectConditions = new CriteriaStruct[selectConditions.length - 2];
				int index = 0;
				for (int i=0; i < selectConditions.length; i++) {
					if (startTempIndex >= 0 ? (i != startTempIndex && i != startTempIndex + 1)
							: !selectConditions[i].value.equals("temporaryValue")) {
						tmpSelectConditions[index++] = selectConditions[i];
					}
				}
			}
			else {
				tmpSelectConditions = this.selectConditions;
			}
			dbConnection = this.svcs.dbAdapter.getConnection();
			x = dbConnection.estimateCount(this.dbObjects, tmpSelectConditions);	
		}
		catch (Exception e)  {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ESTIMATE_COUNT_FAILED, e);
			dLog.prn(DebugLog.ERR, "estimateCount: " + sof.getMessage());
			throw sof;
		}
		finally {
			try {
				// An exception from release is thrown from finally and replaces any exception from
				// the try block.
				this.svcs.dbAdapter.releaseConnection(dbConnection);
			}
			catch (Exception e)  {
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, e);
				dLog.prn(DebugLog.ERR, "estimateCount: " + sof.getMessage());
				throw sof;
			}
		}

		return x;
	}

	/** 
	 * Gets the next batch (window) of request values resulting from the query.
     *
     * @param        batchStartId        the first ID of this set.
     * @param        howMany    the number of elements
     * @return        IteratorElement[]
     */
	public IteratorElement[] getNextBatch(long batchStartId, int howMany) throws ServerOperationFailed
	{
        if (DebugLog.TRACE_INF) {
			dLog.prn("getNextBatch(howmany = "+howMany+" )");
		}

		IteratorSet iterSet = null;
		
		DbConnection dbConnection = null;
		try {
            dbConnection = this.svcs.dbAdapter.getConnection();
		    iterSet = dbConnection.getIteratorValues(this.dbObjects, this.projectionFieldNames, 
													 batchStartId, howMany, 
													 this.orderByFields,
													 this.selectConditions);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e);
			dLog.prn(DebugLog.ERR, "getNextBatch: " + sof.getMessage());
			throw sof;
		} 
		finally {
			try {
				this.svcs.dbAdapter.releaseConnection(dbConnection);
			}
			catch (Exception e)  {
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, e);
				dLog.prn(DebugLog.ERR, "getNextBatch: " + sof.getMessage());
				throw sof;
			}
		}

		// An empty result gives a zero-length array and never null. Unlike getNextN, startId is
		// left unchanged.
		if ( iterSet.rows.length <= 0 ){
				return (new IteratorElement[0]);
		}

		IteratorElement[] elems = new IteratorElement[iterSet.rows.length];

		for (int i = 0; i < iterSet.rows.length; i++) {
			elems[i] = new IteratorElement(iterSet.rows[i]);
		}
		return elems;
	}

	/** 
	 * Gets the previous batch (window) of request values resulting from the query.
     *
     * @param        batchEndId        the last ID of this set.
     * @param        howMany    the number of elements
     * @return        IteratorElement[]
     */
	public IteratorElement[] getPreviousBatch(long batchEndId, int howMany) throws ServerOperationFailed
	{
        if (DebugLog.TRACE_INF) {
			dLog.prn("getPreviousBatch(howmany = "+howMany+" )");
		}

		IteratorSet iterSet = null;
		
		DbConnection dbConnection = null;
		try {
            dbConnection = this.svcs.dbAdapter.getConnection();
		    iterSet = dbConnection.getIteratorValuesDescending(this.dbObjects, this.projectionFieldNames, 
													 batchEndId, howMany, 
													 this.orderByFields,
													 this.selectConditions);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e);
			dLog.prn(DebugLog.ERR, "getPreviousBatch: " + sof.getMessage());
			throw sof;
		} 
		finally {
			try {
				this.svcs.dbAdapter.releaseConnection(dbConnection);
			}
			catch (Exception e)  {
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, e);
				dLog.prn(DebugLog.ERR, "getPreviousBatch: " + sof.getMessage());
				throw sof;
			}
		}

		if ( iterSet.rows.length <= 0 ){
				return (new IteratorElement[0]);
		}

		IteratorElement[] elems = new IteratorElement[iterSet.rows.length];

		// rows come back descending; return them in ascending order
		int j = 0;
		for (int i = 0; i < iterSet.rows.length; i++) {
			// The database returns rows descending from batchEndId. For 3 rows, elems[0] is
			// rows[2], which gives ascending order.
			j = iterSet.rows.length-1-i;
			elems[i] = new IteratorElement(iterSet.rows[j]);
		}
		return elems;
	}

    /** 
     * Gets the next N elements.
     *
	 * @param     howMany  the number of objects to be returned.
     * @return        IteratorElement [] each containing the appropriate
	 *                              requested values for that item.
     */
    public IteratorElement[] getNextN(long howMany ) throws ServerOperationFailed {

		if(DebugLog.TRACE_INF){dLog.prn("getNextN(howmany = "+howMany+" )");}


		if (this.useGroupsWithBatching) {
			// The long count is cast to int; values above the int range do not keep their size.
			return getNextNUsingGroups((int)howMany);
		}
		
		IteratorSet iterSet = null;
		
		DbConnection dbConnection = null;
		try {
            dbConnection = this.svcs.dbAdapter.getConnection();
		    iterSet = dbConnection.getIteratorValues(this.dbObjects, this.projectionFieldNames, 
													 this.startId, (int)howMany, 
													 this.orderByFields,
													 this.selectConditions);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e);
			dLog.prn(DebugLog.ERR, "getNextN: " + sof.getMessage());
			throw sof;
		} 
		finally {
			// Skips the release when getConnection itself threw.
			if (dbConnection != null) {
				try {
					this.svcs.dbAdapter.releaseConnection(dbConnection);
				}
				catch (Exception e)  {
					ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, e);
					dLog.prn(DebugLog.ERR, "getNextN: " + sof.getMessage());
					throw sof;
				}
			}
		}
		if ( iterSet.rows.length <= 0 ){
				return (new IteratorElement[0]);
		}

		// Continues after the last key returned: if the last row's first value is 41, the next
		// call starts at 42. The first projected field must therefore be a numeric key in
		// ascending order.
		startId = Long.parseLong( iterSet.rows[(iterSet.rows.length) - 1][0].value ) + 1;

		IteratorElement[] elems = new IteratorElement[iterSet.rows.length];
		for (int i = 0; i < iterSet.rows.length; i++){
			elems[i] = new IteratorElement(iterSet.rows[i]); // !!!WARNING!!! assumes that the first value returned is the index key.
		}

		return elems;
	}

	private boolean modifySelectConditionsForBatch(int batchSize) {

		if (DebugLog.TRACE_INF) { dLog.prn("modifySelectConditionsForBatch(batchSize = "+batchSize+" )"); }
		
		// A non-null groupCounts with maxGroups of 0 means the group query returned no rows. The
		// temporary conditions are then dropped for good, so the fetch that follows has no range
		// and returns every matching row.
		if ((groupCounts != null) && (maxGroups == 0)) {
		
			// remove temporary conditions
			CriteriaStruct[] tmpSelectConditions = new CriteriaStruct[selectConditions.length - 2];
			int index = 0;
			for (int i=0; i < selectConditions.length; i++) {
				if (!selectConditions[i].value.equals("temporaryValue")) {
					tmpSelectConditions[index++] = selectConditions[i];
				}
			}

			this.selectConditions = tmpSelectConditions;
		}

		// groupIndex is the last group already loaded. Once it reaches the final group there is
		// nothing more to fetch, and callers serve only what is cached.
		if ((groupCounts != null) && (groupIndex >= maxGroups - 1)) {
			return false;
		}

		int elementCount = 0;
		elementCount += rowCache.size();

		String beginVal = null;
		String endVal = null;

		// Starts at the group after the last one used. It adds whole groups until cached rows plus
		// group counts reach batchSize, or until the last group is reached. For example, with 3
		// cached rows, a batch of 10 and counts 4, 5, 2, it takes the first two groups (3+4+5=12)
		// and leaves the third.
		groupIndex++;
		// Column 0 of a group row is the group value; column 1 is its row count as text.
		beginVal = groupCounts.rows[groupIndex][0].value;
		elementCount += Integer.parseInt(groupCounts.rows[groupIndex][1].value);
		while ((elementCount < batchSize) && (groupIndex < maxGroups - 1)){
			groupIndex++;
			elementCount += Integer.parseInt(groupCounts.rows[groupIndex][1].value);
		}

		endVal = groupCounts.rows[groupIndex][0].value;

		int selectConditionCount = selectConditions.length;

		// string-typed group values must be quoted
		if (groupCounts.rows[groupIndex][0].type == 1) {
			beginVal = "'" + beginVal + "'";
			beginVal = DbUtilities.checkForIsolatedQuote(beginVal);
			endVal = "'" + endVal + "'";
			endVal = DbUtilities.checkForIsolatedQuote(endVal);
		}

		int temporaryValueIndex = 0;
	
		// After the first pass no condition still holds "temporaryValue", so this loop finds
		// nothing and startTempIndex keeps its first value. The same two slots are overwritten on
		// every batch. The begin slot must directly precede the end slot.
		for (temporaryValueIndex=0; temporaryValueIndex < selectConditions.length; temporaryValueIndex++) {
			if (selectConditions[temporaryValueIndex].value.equals("temporaryValue")) {
				startTempIndex = temporaryValueIndex;
				break;
			}			
		}
		selectConditions[startTempIndex].value = beginVal;
		selectConditions[startTempIndex + 1].value = endVal;
		
		return true;
	}


	private IteratorElement[] getIteratorElementsFromRowCache(int batchSize) {

		if (DebugLog.TRACE_INF) { dLog.prn("getIteratorElementsFromRowCache(batchSize = "+batchSize+" )"); }
		
		// The last batch may be shorter than batchSize, and it is empty once the cache is drained.
		int numElemsToReturn = batchSize < rowCache.size() ? batchSize : rowCache.size();
		IteratorElement[] elems = new IteratorElement[numElemsToReturn];
		for (int i = 0; i < numElemsToReturn; i++){
			// Taking from the front keeps rows in query order across batches.
			elems[i] = (IteratorElement)rowCache.elementAt(0);
			rowCache.removeElementAt(0);
		}
		
		return elems;
	}

	/**
	 * Gets the next N elements with group counts and row caching.
	 * @param     batchSize  the number of objects to be returned.
	 * @return        IteratorElement [] each containing the appropriate requested values for that item.
	 */
    public IteratorElement[] getNextNUsingGroups(int batchSize) throws ServerOperationFailed {

		if (DebugLog.TRACE_INF) { dLog.prn("getNextNUsingGroups(batchSize = "+batchSize+" )"); }
		
		try {

			IteratorElement[] elems = null;

			// First check and see if this class has an internal cache of unused rows.
			if (groupCounts != null && rowCache.size() >= batchSize) {
				return getIteratorElementsFromRowCache(batchSize);
			} 
			
			// If group counts exist and we've already traversed all the groups
			// then there should be something stored in the cache that we can use.
			// The last batch has been retrieved and there is nothing left to retrieve
			// from the database.
			if (groupCounts != null && !modifySelectConditionsForBatch(batchSize)) {
				return getIteratorElementsFromRowCache(batchSize);
			}

			IteratorSet iterSet = null;

			DbConnection dbConnection = null;
			try {
				dbConnection = this.svcs.dbAdapter.getConnection();

				// Get the group counts first before retrieving any rows.
				if (groupCounts == null) {

					// temporary conditions are in the selectConditions array
					CriteriaStruct[] tmpSelectConditions = new CriteriaStruct[selectConditions.length - 2];
					int index = 0;

					for (int i=0; i < selectConditions.length; i++) {
						if (!selectConditions[i].value.equals("temporaryValue")) {
							tmpSelectConditions[index++] = selectConditions[i];
						}
					}
					// Groups are built on the first order-by field only, so orderByFields must not
					// be empty. The temporary range is left out so that the counts cover every
					// group.
					this.groupCounts = dbConnection.getGroupCounts(this.dbObjects, tmpSelectConditions,this.orderByFields[0]);

					// Initial value of groupIndex is -1.  Need to increment it in order to set it at zero so
					// that it can be used as an array index value.
					groupIndex = -1;
					maxGroups = groupCounts.rows.length;

					//look at the group counts to determine the values and set new select conditions
					modifySelectConditionsForBatch(batchSize);

				}

				// No start id or row limit is passed. The begin/end range set above bounds the
				// rows, and any surplus stays in rowCache for later calls.
				iterSet = dbConnection.getIteratorValues(
						 this.dbObjects, this.projectionFieldNames,
						 -1, -1, 
						 this.orderByFields,
						 this.selectConditions);

			}
			catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e);
				dLog.prn(DebugLog.ERR, "getNextNUsingGroups: " + sof.getMessage());
				throw sof;
			} 
			finally {
				try {
					this.svcs.dbAdapter.releaseConnection(dbConnection);
				}
				catch (Exception e)  {
					ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, e);
					dLog.prn(DebugLog.ERR, "getNextNUsingGroups: " + sof.getMessage());
					throw sof;
				}
			}

			// populate the row cache
			for (int i = 0; i < iterSet.rows.length; i++){
				rowCache.addElement(new IteratorElement(iterSet.rows[i]));
			}

			return getIteratorElementsFromRowCache(batchSize);
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e);
			dLog.prn(DebugLog.ERR, "getNextNUsingGroups: " + sof.getMessage());
			throw sof;
		} 
	}
	
    // ----------------------------------------------------------------------------------
    public void setCorbaObjectId(byte[] objectId) throws ServerOperationFailed
    {
    	this.corbaObjectId = objectId;
    }
    //---------------------------------------------------------------------------------- 
    public byte[] getCorbaObjectId() throws ServerOperationFailed
    {
    	return this.corbaObjectId;
    } 
}
