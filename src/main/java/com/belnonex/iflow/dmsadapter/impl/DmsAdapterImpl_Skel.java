/*
 * Server-side RMI skeleton for DmsAdapterImpl: dispatch reads a call's arguments from the
 * RemoteCall stream, invokes the matching DmsAdapterImpl method and writes the result back. An
 * operation is chosen either by an index into the operations array, in which case the caller's
 * interface hash must equal interfaceHash, or, when the index is negative, by a per-method hash
 * that maps onto the same index from 0 to 3. In each case the input stream is released before the
 * server method runs, and getResultStream(true) is requested after it returns to report a normal
 * return, even for void methods that write nothing.
 */
package com.belnonex.iflow.dmsadapter.impl;

public final class DmsAdapterImpl_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * Position in this array is the operation number that dispatch switches on, so the order must
     * match the cases below.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("com.belnonex.iflow.dmsadapter.intf.DmsSession createDmsSession(long, java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void destroyDmsSession(long)"),
	new java.rmi.server.Operation("boolean isReady()"),
	new java.rmi.server.Operation("void setDebugLevel(int, java.lang.String, java.lang.String)")
    };

    public java.rmi.server.Operation[] getOperations() {
	// A copy is returned so callers cannot replace entries in the shared static array.
	return (java.rmi.server.Operation[]) operations.clone();
    }

    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash)
	throws Exception
    {

	// A negative opnum means the caller named the method by hash; each known hash selects the
	// index of its entry in operations, and any other hash is rejected.
	if (opnum < 0) {
	    if (hash == 409166484448550422L) {
		opnum = 0;
	    } else if (hash == -8520152281075560426L) {
		opnum = 1;
	    } else if (hash == 5601281247722995301L) {
		opnum = 2;
	    } else if (hash == 4274785788504605855L) {
		opnum = 3;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}

	com.belnonex.iflow.dmsadapter.impl.DmsAdapterImpl server = (com.belnonex.iflow.dmsadapter.impl.DmsAdapterImpl) obj;
	switch (opnum) {
	case 0: // createDmsSession(long, String, String)
	{
	    long $param_long_1;
	    String $param_String_2;
	    String $param_String_3;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_long_1 = in.readLong();
		$param_String_2 = (String) in.readObject();
		$param_String_3 = (String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// Released in finally so the input side is freed whether or not unmarshalling succeeds.
		theCall.releaseInputStream();
	    }
	    com.belnonex.iflow.dmsadapter.intf.DmsSession $result = server.createDmsSession($param_long_1, $param_String_2, $param_String_3);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 1: // destroyDmsSession(long)
	{
	    long $param_long_1;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_long_1 = in.readLong();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    server.destroyDmsSession($param_long_1);
	    try {
		// No value is written for a void method; obtaining the result stream alone marks a normal
		// return.
		java.io.ObjectOutput out = theCall.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 2: // isReady()
	{
	    // isReady takes no arguments, so the input stream is released without being read.
	    theCall.releaseInputStream();
	    boolean $result = server.isReady();
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 3: // setDebugLevel(int, String, String)
	{
	    int $param_int_1;
	    String $param_String_2;
	    String $param_String_3;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_int_1 = in.readInt();
		$param_String_2 = (String) in.readObject();
		$param_String_3 = (String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    server.setDebugLevel($param_int_1, $param_String_2, $param_String_3);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}

	// An index outside 0 to 3 has no operation.
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}

    }

    private static final long interfaceHash = -1199449443749117915L;

}
