/*
 * Client-side RMI stub for DdFrameworkImpl with no remote operations; its interfaceHash equals the
 * skeleton's.
 */
package com.belnonex.iflow.ddframework;

public final class DdFrameworkImpl_Stub
    extends java.rmi.server.RemoteStub
    implements java.rmi.Remote
{
    private static final java.rmi.server.Operation[] operations = {
    };
    
    private static final long interfaceHash = 3103311997983563335L;
    
    private static final long serialVersionUID = 2;
    
    public DdFrameworkImpl_Stub() {
	super();
    }
    
    public DdFrameworkImpl_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
}
