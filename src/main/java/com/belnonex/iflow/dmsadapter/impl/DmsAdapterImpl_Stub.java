/*
 * Client-side proxy for DmsAdapter that forwards each of its four methods to a remote object
 * through a java.rmi RemoteRef. A static initializer picks the call path once per class load. If
 * RemoteRef offers invoke(Remote, Method, Object[], long) and all four interface methods resolve,
 * calls go through that reflective invoke with a per-method hash. Otherwise each call opens a
 * RemoteCall by operation index, writes the arguments, invokes, reads any result and calls done.
 * Both paths share the same exception filtering.
 */
package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.dmsadapter.intf.DmsAdapter;

import java.lang.reflect.Method;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * RMI Stub for DmsAdapterImpl.
 * 
 */
public final class DmsAdapterImpl_Stub extends RemoteStub implements DmsAdapter {
    /**
     * The legacy path selects an operation by its index in this array, so entries 0 to 3 must stay
     * aligned with the indexes passed to newCall in each method.
     */
    private static final Operation[] operations = { new Operation(
            "com.belnonex.iflow.dmsadapter.intf.DmsSession createDmsSession(long, java.lang.String, java.lang.String)"),
            new Operation("void destroyDmsSession(long)"), new Operation("boolean isReady()"),
            new Operation("void setDebugLevel(int, java.lang.String, java.lang.String)") };

    /**
     * Passed with every legacy newCall; the remote side must expect the same value for this
     * interface, so it cannot be changed on its own.
     */
    private static final long interfaceHash = -1199449443749117915L;

    private static final long serialVersionUID = 2;

    /**
     * Set once in the static block and read by every method; it is also false when any of the four
     * interface method lookups fails, even if the new invoke exists.
     */
    private static boolean useNewInvoke;

    /**
     * Method handles resolved against the DmsAdapter interface, used only when useNewInvoke is
     * true.
     */
    private static Method $method_createDmsSession_0;
    private static Method $method_destroyDmsSession_1;
    private static Method $method_isReady_2;
    private static Method $method_setDebugLevel_3;

    static {
        try {
            // Probing for this overload decides the protocol; if it is absent,
            // NoSuchMethodException skips the remaining lookups and the method handles stay null.
            java.rmi.server.RemoteRef.class.getMethod("invoke", new Class[] { java.rmi.Remote.class,
                    java.lang.reflect.Method.class, java.lang.Object[].class, long.class });
            useNewInvoke = true;
            $method_createDmsSession_0 = com.belnonex.iflow.dmsadapter.intf.DmsAdapter.class.getMethod(
                    "createDmsSession", new Class[] { long.class, java.lang.String.class, java.lang.String.class });
            $method_destroyDmsSession_1 = com.belnonex.iflow.dmsadapter.intf.DmsAdapter.class.getMethod(
                    "destroyDmsSession", new Class[] { long.class });
            $method_isReady_2 = com.belnonex.iflow.dmsadapter.intf.DmsAdapter.class.getMethod("isReady",
                    new Class[] {});
            $method_setDebugLevel_3 = com.belnonex.iflow.dmsadapter.intf.DmsAdapter.class.getMethod("setDebugLevel",
                    new Class[] { int.class, java.lang.String.class, java.lang.String.class });
        } catch (java.lang.NoSuchMethodException e) {
            useNewInvoke = false;
        }
    }

    public DmsAdapterImpl_Stub() {
    }

    /**
     * Stores the remote reference that every method later calls through as ref.
     */
    public DmsAdapterImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * @see com.belnonex.iflow.dmsadapter.intf.DmsAdapter
     */
    public com.belnonex.iflow.dmsadapter.intf.DmsSession createDmsSession(long context, java.lang.String
            performedBy, java.lang.String clientType) throws com.belnonex.iflow.common.exceptions.DmsOperationFailed,
            java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // The primitive long is boxed because the reflective path takes arguments as an
                // Object array; the trailing long identifies the method to the remote side.
                return (com.belnonex.iflow.dmsadapter.intf.DmsSession) ref.invoke(this, $method_createDmsSession_0,
                        new java.lang.Object[] { new Long(context), performedBy, clientType }, 409166484448550422L);
            }
            RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                // Arguments are written in declaration order and the remote side reads them in
                // that order, so reordering breaks the call.
                out.writeLong(context);
                out.writeObject(performedBy);
                out.writeObject(clientType);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling arguments", e);
            }
            // Sends the call and waits; a failure reported by the remote side surfaces here as an
            // exception.
            ref.invoke(call);
            com.belnonex.iflow.dmsadapter.intf.DmsSession $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = (com.belnonex.iflow.dmsadapter.intf.DmsSession) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", e);
            } finally {
                // Placed in finally so the call is released even when reading the result fails.
                ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.belnonex.iflow.common.exceptions.DmsOperationFailed e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @see com.belnonex.iflow.dmsadapter.intf.DmsAdapter
     */
    public void destroyDmsSession(long sessionHandle) throws com.belnonex.iflow.common.exceptions.DmsOperationFailed,
            java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_destroyDmsSession_1, new java.lang.Object[] { new Long(sessionHandle) },
                        -8520152281075560426L);
                return;
            }
            // Index 1 selects the destroyDmsSession entry in operations.
            RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeLong(sessionHandle);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            // There is no return value to read, so done follows invoke directly.
            ref.done(call);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.belnonex.iflow.common.exceptions.DmsOperationFailed e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @see com.belnonex.iflow.dmsadapter.intf.DmsAdapter
     */
    public boolean isReady() throws com.belnonex.iflow.common.exceptions.DmsOperationFailed, java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // A null argument array is passed because isReady takes no parameters; the boxed
                // Boolean result is unwrapped on the next line.
                Object $result = ref.invoke(this, $method_isReady_2, null, 5601281247722995301L);
                return ((Boolean) $result).booleanValue();
            }
            RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
            ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The legacy path reads the primitive boolean straight from the stream instead of
                // a boxed object.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.belnonex.iflow.common.exceptions.DmsOperationFailed e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * @see com.belnonex.iflow.dmsadapter.intf.DmsAdapter
     */
    public void setDebugLevel(int level, java.lang.String logFileName, java.lang.String logFilePath)
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setDebugLevel_3, new java.lang.Object[] { new Integer(level), logFileName,
                        logFilePath }, 4274785788504605855L);
                return;
            }
            // Index 3 selects the setDebugLevel entry in operations.
            RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeInt(level);
                out.writeObject(logFileName);
                out.writeObject(logFilePath);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            ref.done(call);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            // setDebugLevel does not declare DmsOperationFailed, so such an exception would reach
            // the last handler and be wrapped as UnexpectedException.
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
