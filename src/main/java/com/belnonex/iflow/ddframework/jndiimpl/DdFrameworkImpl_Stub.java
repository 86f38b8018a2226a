/*
 * Client-side RMI proxy for the DdFramework interface: each method sends its arguments to the
 * remote object through the RemoteRef held by the stub and returns the unmarshalled result. A
 * static initializer checks whether RemoteRef offers the reflective invoke(Remote, Method,
 * Object[], long). If it does, every call goes through that single invoke, using a cached Method
 * and a per-method hash. Otherwise each call uses the stream protocol: pick an entry in the
 * operations table, write the arguments by hand, invoke, read the result and release the call with
 * done. Runtime exceptions, remote exceptions and declared application exceptions pass through
 * unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.belnonex.iflow.ddframework.jndiimpl;

import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DdFrameworkImpl_Stub extends RemoteStub implements DdFramework, Remote {

    /**
     * Operation table for the stream protocol. Each method passes an array index to newCall, from
     * 0 for getDirSession to 5 for setDebugLevel. The order here must match those indices, or a
     * call would name the wrong operation.
     */
    private static final Operation[] operations
            = {new Operation("com.belnonex.iflow.diradapter.intf.DirSession getDirSession(long)"),
            new Operation("com.belnonex.iflow.dmsadapter.intf.DmsSession getDmsSession(long)"),
            new Operation("long login(java.lang.String, java.lang.String)"),
            new Operation("void logout(long)"),
            new Operation("void resetUsersList(long)"),
            new Operation("void setDebugLevel(int, java.lang.String, java.lang.String)")};
    /**
     * Sent with every stream-protocol call so both ends can check that they were built against the
     * same DdFramework interface.
     */
    private static final long interfaceHash = -8289891907447726006L;
    private static final long serialVersionUID = 2;
    /**
     * Set once by the static initializer and read by every method to choose between the reflective
     * path and the stream path.
     */
    private static boolean useNewInvoke;
    /**
     * Method handles used only on the reflective path. They are resolved in the static
     * initializer, after the invoke probe succeeds.
     */
    private static Method $method_getDirSession_0;
    private static Method $method_getDmsSession_1;
    private static Method $method_login_2;
    private static Method $method_logout_3;
    private static Method $method_resetUsersList_4;
    private static Method $method_setDebugLevel_5;
    /**
     * Lazily filled Class caches. Each ternary below loads a class only when the field is still
     * null and then reuses it.
     */
    static Class ddFrameworkClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class remoteRefClass;
    static Class remoteClass;
    static Class stringClass;

    static {
        // This lookup is the feature test: if RemoteRef has the four-argument invoke, useNewInvoke
        // becomes true. A NoSuchMethodException here, or from any later getMethod, lands in the
        // catch and forces the stream path.
        try {
            (remoteRefClass != null ? remoteRefClass : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[]{
                remoteClass != null ? remoteClass : (remoteClass = loadClass("java.rmi.Remote")),
                methodClass != null ? methodClass : (methodClass = loadClass("java.lang.reflect.Method")),
                objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;")),
                Long.TYPE
            });
            useNewInvoke = true;
            // getMethod matches the name plus the exact parameter classes, so these arrays must
            // mirror the interface signatures; primitive parameters use Long.TYPE and
            // Integer.TYPE, not the wrapper classes.
            $method_getDirSession_0 = (ddFrameworkClass != null ? ddFrameworkClass : (ddFrameworkClass = loadClass("com.belnonex.iflow.ddframework.intf.DdFramework"))).getMethod("getDirSession", new Class[]{
                Long.TYPE
            });
            $method_getDmsSession_1 = (ddFrameworkClass != null ? ddFrameworkClass : (ddFrameworkClass = loadClass("com.belnonex.iflow.ddframework.intf.DdFramework"))).getMethod("getDmsSession", new Class[]{
                Long.TYPE
            });
            $method_login_2 = (ddFrameworkClass != null ? ddFrameworkClass : (ddFrameworkClass = loadClass("com.belnonex.iflow.ddframework.intf.DdFramework"))).getMethod("login", new Class[]{
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")),
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            $method_logout_3 = (ddFrameworkClass != null ? ddFrameworkClass : (ddFrameworkClass = loadClass("com.belnonex.iflow.ddframework.intf.DdFramework"))).getMethod("logout", new Class[]{
                Long.TYPE
            });
            $method_resetUsersList_4 = (ddFrameworkClass != null ? ddFrameworkClass : (ddFrameworkClass = loadClass("com.belnonex.iflow.ddframework.intf.DdFramework"))).getMethod("resetUsersList", new Class[]{
                Long.TYPE
            });
            $method_setDebugLevel_5 = (ddFrameworkClass != null ? ddFrameworkClass : (ddFrameworkClass = loadClass("com.belnonex.iflow.ddframework.intf.DdFramework"))).getMethod("setDebugLevel", new Class[]{
                Integer.TYPE,
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")),
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
        } catch (NoSuchMethodException e) {
            // Reached on the first missing method, so handles resolved before the failure stay
            // assigned but are ignored from then on.
            useNewInvoke = false;
        }
    }

    /**
     * Wraps the remote reference that carries every call below.
     */
    public DdFrameworkImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Sets no reference here; every method dereferences ref, so one must be present before any
     * call, for example restored when the stub is deserialized.
     */
    public DdFrameworkImpl_Stub() {
    }

    public DirSession getDirSession(long sessionId)
            throws DdfOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                // The long is boxed because reflective invoke takes an Object array. The trailing
                // constant is the hash that identifies this method to the server.
                Object result = ref.invoke(this, $method_getDirSession_0, new Object[]{
                    new Long(sessionId)
                }, 7972379420239059061L);
                // invoke returns the unmarshalled return value as Object, so it is cast to the
                // declared type here.
                return (DirSession) result;
            } else {
                // Stream path: index 0 selects the getDirSession entry in operations.
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Written as a primitive with writeLong, so the receiving side must read it
                    // with readLong in the same position.
                    out.writeLong(sessionId);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments",
                            e);
                }
                // Sends the call and waits for the reply. An exception raised by the remote
                // method, such as DdfOperationFailed, is thrown from here and reaches the catch
                // chain below.
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    // readObject can fail with ClassNotFoundException when the returned session's
                    // class is not available locally; that case is reported as UnmarshalException
                    // like an I/O failure.
                    Object result = in.readObject();
                    return (DirSession) result;
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return",
                            e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return",
                            e);
                } finally {
                    // In finally, so the call is released whether reading the return value
                    // succeeds or throws.
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            // Order of the catches matters: RuntimeException, RemoteException and
            // DdfOperationFailed are rethrown as they are. Any other checked exception is wrapped
            // in UnexpectedException, a RemoteException subclass, so it still fits the throws
            // clause.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DdfOperationFailed e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public DmsSession getDmsSession(long sessionId)
            throws DdfOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                // Same pattern as getDirSession, with this method's own handle and hash.
                Object result = ref.invoke(this, $method_getDmsSession_1, new Object[]{
                    new Long(sessionId)
                }, 1145780047348379566L);
                return (DmsSession) result;
            } else {
                // Index 1 selects the getDmsSession entry.
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeLong(sessionId);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments",
                            e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    Object result = in.readObject();
                    return (DmsSession) result;
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return",
                            e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return",
                            e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DdfOperationFailed e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public long login(String username, String credentials)
            throws DdfOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                Object result
                        = ref.invoke(this, $method_login_2, new Object[]{
                    username, credentials
                }, -4219151091568557294L);
                // The reflective path delivers the primitive long result boxed as a Long, which is
                // unboxed here.
                return ((Long) result).longValue();
            } else {
                // Index 2 selects the login entry.
                RemoteCall call
                        = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Strings go through writeObject, which also accepts null; username must be
                    // written before credentials to keep the argument order.
                    out.writeObject(username);
                    out.writeObject(credentials);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments",
                            e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    // Read as a primitive, so this path has no ClassNotFoundException case, unlike
                    // the session getters.
                    long result = in.readLong();
                    return result;
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return",
                            e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DdfOperationFailed e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void logout(long sessionId)
            throws DdfOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                // Void method: the returned Object is ignored.
                ref.invoke(this, $method_logout_3, new Object[]{
                    new Long(sessionId)
                }, -7628062564784782153L);
            } else {
                // Index 3 selects the logout entry.
                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeLong(sessionId);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments",
                            e);
                }
                ref.invoke(call);
                // Nothing is read back for a void call, so done follows invoke directly.
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DdfOperationFailed e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void resetUsersList(long sessionId)
            throws DdfOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_resetUsersList_4, new Object[]{
                    new Long(sessionId)
                }, 3445715208209933409L);
            } else {
                // Index 4 selects the resetUsersList entry.
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeLong(sessionId);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DdfOperationFailed e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Declares only RemoteException, so the catch chain has no DdfOperationFailed branch. Any
     * checked exception other than RemoteException ends up wrapped in UnexpectedException.
     */
    public void setDebugLevel(int level, String targetComponent, String targetOption)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setDebugLevel_5, new Object[]{
                    new Integer(level), targetComponent, targetOption
                }, 4274785788504605855L);
            } else {
                // Index 5 selects the setDebugLevel entry.
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Written in declaration order: the int as a primitive, then both strings as
                    // objects.
                    out.writeInt(level);
                    out.writeObject(targetComponent);
                    out.writeObject(targetOption);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments",
                            e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * loadClass(String className): method to call java.lang.Class.forName
     * with a className
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so it can leave the static initializer. A
            // missing class then shows up as a class-initialization failure of this stub.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}// com/belnonex/iflow/ddframework/jndiimpl/DdFrameworkImpl_Stub.java
