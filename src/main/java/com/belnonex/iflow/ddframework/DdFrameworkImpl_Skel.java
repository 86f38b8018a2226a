/*
 * RMI skeleton for DdFrameworkImpl with an empty operation table. dispatch checks the call and
 * then rejects every operation number.
 */
package com.belnonex.iflow.ddframework;

public final class DdFrameworkImpl_Skel
    implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = {
    };
    
    private static final long interfaceHash = 3103311997983563335L;
    
    public java.rmi.server.Operation[] getOperations() {
        // Returns a copy, so callers cannot change the shared static array.
        return (java.rmi.server.Operation[]) operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum is rejected first. After that the caller's hash must equal interfaceHash,
	// which the stub holds too.
	if (opnum < 0) {
	    throw new java.rmi.UnmarshalException("invalid method hash");
	} else if (hash != interfaceHash) {
	    throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	com.belnonex.iflow.ddframework.DdFrameworkImpl server = (com.belnonex.iflow.ddframework.DdFrameworkImpl) obj;
	// With no cases, every opnum that gets this far throws.
	switch (opnum) {
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
