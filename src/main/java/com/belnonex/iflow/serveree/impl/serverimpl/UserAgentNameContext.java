package com.belnonex.iflow.serveree.impl.serverimpl;

import java.io.Serializable;

import javax.ejb.Handle;

/**
 * Wrapper for the Handle together with the user agent name and the context.
 */
class UserAgentNameContext implements Serializable
{
    // The following variables should be set through the constructor
    private Handle uaHandle = null;
    /**
     * javax.ejb.Handle is itself Serializable, so the handle is written along with the names.
     */
    private String uaName = null;
    private String uaContext = null;
    
    /* Constructor without context.
     */
    public UserAgentNameContext( Handle hndl, String name )
    {
	// Set the variables
	uaHandle = hndl;
	// This constructor leaves the context null, and getContext then returns null.
	uaName = name;
    }
    
    /* Constructor
     */
    public UserAgentNameContext( Handle hndl, String name, String context )
    {
	// Set the variables
	uaHandle = hndl;
	uaName = name;
	uaContext = context;
    }
    
    public Handle getHandle()
    {
	return uaHandle;
    }
    
    public String getName()
    {
	return uaName;
    }
    
    public String getContext()
    {
	return uaContext;
    }
    
}
