package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.TWFFilter;

/**
 * getNextN takes a long count but returns an array, and Java arrays cannot hold more than
 * Integer.MAX_VALUE elements, so counts above that cannot be filled.
 */
public interface TWFElementIterator {
    /**
     * Get the TWFFilter for this TWFElementIterator.
     */
    public TWFFilter filter() throws ServerOperationFailed;

    /**
     * Get an estimate of the result size
     */
    public abstract int estimateCount() throws ServerOperationFailed;

    /** Iterates through the current iterator and gets the next N elements
     * @param count  Limit on the number of objects returned
     */
    public IteratorElement[] getNextN(long count) throws ServerOperationFailed;

    /** Get the next batch of elements.
     * @param startId   the startId from which to get the next batch
     * @param limit     --- Number of records needed
     */
    public IteratorElement[] getNextBatch(long startId, int limit) throws ServerOperationFailed;

    /** Get the previous batch of elements.
     * @param startId   the startId from which to get the previous batch
     * @param limit     --- Number of records needed
     */
    public IteratorElement[] getPreviousBatch(long startId, int limit) throws ServerOperationFailed;

    /**
     * Sets the objectId property.
     * @param value The objectId to set
     */
    public void setObjectId(long value) throws ServerOperationFailed;

    /**
     * Returns the objectId property.
     * @return long
     */
    public long getObjectId() throws ServerOperationFailed;

    /**
     * Use the group members to fetch the items.
     */
    public void useGroups(boolean useGroups);

}
