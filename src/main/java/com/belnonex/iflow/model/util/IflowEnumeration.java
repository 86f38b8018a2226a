package com.belnonex.iflow.model.util;

import java.util.Hashtable;

/**
 * A list fetched from the server batch by batch. Each element is a Hashtable of field id to value.
 */
public interface IflowEnumeration
{
    public boolean hasMoreElements() throws WFServerException;

    public Object nextElement() throws WFServerException;

    /**
     * Returns up to howMany elements that come before the element with id endId.
     */
    public Hashtable[] getPreviousBatch(long endId, int howMany) throws WFServerException;
}
