package com.belnonex.iflow.serveree.impl.serverimpl;

import java.io.Serializable;

/**
 * Primary Key of TWF Elements.
 * It is composed of the Element Id and the Client Context.
 *
 */
public class TWFElementPK
	implements Serializable
{
    private long elementId = -1;
    private String clientContext = null;
    
    public TWFElementPK(long elemId, String clContext)
    {
	elementId = elemId;
	clientContext = clContext;
    }
    
    public long getElementId()
    {
	return elementId;
    }
    
    public String getClientContext()
    {
	return clientContext;
    }
    
    /**
     * Two keys are equal when their element ids match and their client contexts are either both
     * null or equal strings.
     */
    public boolean equals( Object obj )
    {
	// Set equals false
	boolean bEqual = false;
	
	// Check that the object to compare is a TWFElementPK.
	if ( obj instanceof TWFElementPK )
	{
	    // Get the other client context and elementid
	    String objCC = ((TWFElementPK)obj).getClientContext();
	    long objEI = ((TWFElementPK)obj).getElementId();
	    
	    // Make sure element id's are the same
	    if ( elementId == objEI )
	    {
		// Now check client context.
		if ( clientContext == null )
		{
		    if ( objCC == null )
		    {
			bEqual = true;
		    }
		}
		else
		{
		    if ( clientContext.equals( objCC ) )
		    {
			bEqual = true;
		    }
		}
	    }
	}
	
	// return value
	return bEqual;
    }
    
    /**
     * Only the element id is hashed. Keys that differ only in client context share a bucket, which
     * stays consistent with equals.
     */
    public int hashCode()
    {
        return (new Long(elementId).hashCode());
    }

}
