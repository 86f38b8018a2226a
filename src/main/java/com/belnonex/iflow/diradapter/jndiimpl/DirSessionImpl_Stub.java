/*
 * Client-side RMI stub that forwards every DirSession call to a remote object through the
 * RemoteRef that RemoteStub holds in ref. A static initializer chooses, once for all instances,
 * between two call paths. The first is the reflective RemoteRef.invoke, given a cached Method and
 * a per-method hash. The second is a RemoteCall opened by operation index: it writes the arguments
 * to the call's stream, invokes, reads any result and calls done. Both paths pass RemoteException,
 * DirOperationFailed and runtime exceptions through unchanged, and wrap any other checked
 * exception in UnexpectedException.
 */
package com.belnonex.iflow.diradapter.jndiimpl;

import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Hashtable;

public final class DirSessionImpl_Stub extends RemoteStub implements DirSession {
    /**
     * Operation table for the RemoteCall path; the position of each entry is the index that the
     * matching method passes to newCall (0 for createUserProfile through 10 for
     * updateUserProfile), so reordering or inserting an entry would route later methods to the
     * wrong remote operation.
     */
    private static final Operation[] operations = new Operation[]{new Operation("void createUserProfile(java.lang.String, com.belnonex.iflow.diradapter.dataobjects.AttributeData[])"), new Operation("void deleteUserProfile(java.lang.String)"), new Operation("java.util.Hashtable getAllowedUsersList()"), new Operation("java.lang.String getGroups()[]"), new Operation("java.lang.String getUserDirectories(java.lang.String)[]"), new Operation("java.lang.String getUserList(java.lang.String)[]"), new Operation("java.lang.String getUserList(java.lang.String, long)[]"), new Operation("com.belnonex.iflow.diradapter.dataobjects.AttributeData getUserProfile(java.lang.String)[]"), new Operation("void resetGroupsList()"), new Operation("void resetUsersList()"), new Operation("void updateUserProfile(java.lang.String, com.belnonex.iflow.diradapter.dataobjects.AttributeData[])")};
    /**
     * Same value as the interface hash passed as a literal to every newCall below, so the two must
     * be kept in step if the remote interface changes.
     */
    private static final long interfaceHash = 5051981711114639819L;
    /**
     * RemoteStub is serializable, so stubs travel as objects; this value fixes the stream identity
     * of this class.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Set only by the static initializer; it ends true only if RemoteRef has the four-argument
     * invoke and all eleven DirSession method lookups succeed.
     */
    private static boolean useNewInvoke;
    /**
     * Cached reflective handles, one per remote method; both getUserList overloads get their own.
     * They are read only when useNewInvoke is true, so any left unassigned after a failed lookup
     * are never used.
     */
    private static Method $method_createUserProfile_0;
    private static Method $method_deleteUserProfile_1;
    private static Method $method_getAllowedUsersList_2;
    private static Method $method_getGroups_3;
    private static Method $method_getUserDirectories_4;
    private static Method $method_getUserList_5;
    private static Method $method_getUserList_6;
    private static Method $method_getUserProfile_7;
    private static Method $method_resetGroupsList_8;
    private static Method $method_resetUsersList_9;
    private static Method $method_updateUserProfile_10;
    /**
     * Lazily filled Class caches for the initializer: each is resolved through class$ the first
     * time it is null and then reused by the later lookups.
     */
    static /* synthetic */ Class class$java$rmi$server$RemoteRef;
    static /* synthetic */ Class class$java$rmi$Remote;
    static /* synthetic */ Class class$java$lang$reflect$Method;
    static /* synthetic */ Class class$_3Ljava$lang$Object$_2;
    static /* synthetic */ Class class$com$fujitsu$iflow$diradapter$intf$DirSession;
    static /* synthetic */ Class class$java$lang$String;
    static /* synthetic */ Class class$_3Lcom$fujitsu$iflow$diradapter$dataobjects$AttributeData$_2;

    static {
        // Probe and lookups share one try, so a NoSuchMethodException from any step lands in the
        // single catch below.
        try {
            // Use the reflective invoke only when RemoteRef offers it; otherwise fall back to RemoteCall
            Class clsRemoteRef = DirSessionImpl_Stub.class$java$rmi$server$RemoteRef == null ? (DirSessionImpl_Stub.class$java$rmi$server$RemoteRef = DirSessionImpl_Stub.class$("java.rmi.server.RemoteRef")) : DirSessionImpl_Stub.class$java$rmi$server$RemoteRef;
            // getMethod throws NoSuchMethodException when RemoteRef has no invoke(Remote, Method,
            // Object[], long); control then skips the assignment and every lookup below.
            clsRemoteRef.getMethod("invoke", new Class[]{DirSessionImpl_Stub.class$java$rmi$Remote == null ? (DirSessionImpl_Stub.class$java$rmi$Remote = DirSessionImpl_Stub.class$("java.rmi.Remote")) : DirSessionImpl_Stub.class$java$rmi$Remote, DirSessionImpl_Stub.class$java$lang$reflect$Method == null ? (DirSessionImpl_Stub.class$java$lang$reflect$Method = DirSessionImpl_Stub.class$("java.lang.reflect.Method")) : DirSessionImpl_Stub.class$java$lang$reflect$Method, DirSessionImpl_Stub.class$_3Ljava$lang$Object$_2 == null ? (DirSessionImpl_Stub.class$_3Ljava$lang$Object$_2 = DirSessionImpl_Stub.class$("[Ljava.lang.Object;")) : DirSessionImpl_Stub.class$_3Ljava$lang$Object$_2, Long.TYPE});
            // Set before the lookups; if a later getMethod throws, the catch resets it, so a
            // partly filled set of Method handles is never used.
            useNewInvoke = true;
            // The DirSession interface Class is resolved here and cached, so the following lookups
            // reuse it; the parameter types must match the interface signature exactly or
            // getMethod fails.
            $method_createUserProfile_0 = (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession == null ? (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession = DirSessionImpl_Stub.class$("com.belnonex.iflow.diradapter.intf.DirSession")) : DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession).getMethod("createUserProfile", new Class[]{DirSessionImpl_Stub.class$java$lang$String == null ? (DirSessionImpl_Stub.class$java$lang$String = DirSessionImpl_Stub.class$("java.lang.String")) : DirSessionImpl_Stub.class$java$lang$String, DirSessionImpl_Stub.class$_3Lcom$fujitsu$iflow$diradapter$dataobjects$AttributeData$_2 == null ? (DirSessionImpl_Stub.class$_3Lcom$fujitsu$iflow$diradapter$dataobjects$AttributeData$_2 = DirSessionImpl_Stub.class$("[Lcom.belnonex.iflow.diradapter.dataobjects.AttributeData;")) : DirSessionImpl_Stub.class$_3Lcom$fujitsu$iflow$diradapter$dataobjects$AttributeData$_2});
            $method_deleteUserProfile_1 = (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession == null ? (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession = DirSessionImpl_Stub.class$("com.belnonex.iflow.diradapter.intf.DirSession")) : DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession).getMethod("deleteUserProfile", new Class[]{DirSessionImpl_Stub.class$java$lang$String == null ? (DirSessionImpl_Stub.class$java$lang$String = DirSessionImpl_Stub.class$("java.lang.String")) : DirSessionImpl_Stub.class$java$lang$String});
            $method_getAllowedUsersList_2 = (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession == null ? (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession = DirSessionImpl_Stub.class$("com.belnonex.iflow.diradapter.intf.DirSession")) : DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession).getMethod("getAllowedUsersList", new Class[0]);
            $method_getGroups_3 = (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession == null ? (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession = DirSessionImpl_Stub.class$("com.belnonex.iflow.diradapter.intf.DirSession")) : DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession).getMethod("getGroups", new Class[0]);
            $method_getUserDirectories_4 = (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession == null ? (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession = DirSessionImpl_Stub.class$("com.belnonex.iflow.diradapter.intf.DirSession")) : DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession).getMethod("getUserDirectories", new Class[]{DirSessionImpl_Stub.class$java$lang$String == null ? (DirSessionImpl_Stub.class$java$lang$String = DirSessionImpl_Stub.class$("java.lang.String")) : DirSessionImpl_Stub.class$java$lang$String});
            $method_getUserList_5 = (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession == null ? (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession = DirSessionImpl_Stub.class$("com.belnonex.iflow.diradapter.intf.DirSession")) : DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession).getMethod("getUserList", new Class[]{DirSessionImpl_Stub.class$java$lang$String == null ? (DirSessionImpl_Stub.class$java$lang$String = DirSessionImpl_Stub.class$("java.lang.String")) : DirSessionImpl_Stub.class$java$lang$String});
            // This overload takes the primitive long (Long.TYPE), not Long, so it resolves to a
            // different Method than the one-argument lookup above.
            $method_getUserList_6 = (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession == null ? (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession = DirSessionImpl_Stub.class$("com.belnonex.iflow.diradapter.intf.DirSession")) : DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession).getMethod("getUserList", new Class[]{DirSessionImpl_Stub.class$java$lang$String == null ? (DirSessionImpl_Stub.class$java$lang$String = DirSessionImpl_Stub.class$("java.lang.String")) : DirSessionImpl_Stub.class$java$lang$String, Long.TYPE});
            $method_getUserProfile_7 = (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession == null ? (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession = DirSessionImpl_Stub.class$("com.belnonex.iflow.diradapter.intf.DirSession")) : DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession).getMethod("getUserProfile", new Class[]{DirSessionImpl_Stub.class$java$lang$String == null ? (DirSessionImpl_Stub.class$java$lang$String = DirSessionImpl_Stub.class$("java.lang.String")) : DirSessionImpl_Stub.class$java$lang$String});
            $method_resetGroupsList_8 = (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession == null ? (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession = DirSessionImpl_Stub.class$("com.belnonex.iflow.diradapter.intf.DirSession")) : DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession).getMethod("resetGroupsList", new Class[0]);
            $method_resetUsersList_9 = (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession == null ? (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession = DirSessionImpl_Stub.class$("com.belnonex.iflow.diradapter.intf.DirSession")) : DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession).getMethod("resetUsersList", new Class[0]);
            $method_updateUserProfile_10 = (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession == null ? (DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession = DirSessionImpl_Stub.class$("com.belnonex.iflow.diradapter.intf.DirSession")) : DirSessionImpl_Stub.class$com$fujitsu$iflow$diradapter$intf$DirSession).getMethod("updateUserProfile", new Class[]{DirSessionImpl_Stub.class$java$lang$String == null ? (DirSessionImpl_Stub.class$java$lang$String = DirSessionImpl_Stub.class$("java.lang.String")) : DirSessionImpl_Stub.class$java$lang$String, DirSessionImpl_Stub.class$_3Lcom$fujitsu$iflow$diradapter$dataobjects$AttributeData$_2 == null ? (DirSessionImpl_Stub.class$_3Lcom$fujitsu$iflow$diradapter$dataobjects$AttributeData$_2 = DirSessionImpl_Stub.class$("[Lcom.belnonex.iflow.diradapter.dataobjects.AttributeData;")) : DirSessionImpl_Stub.class$_3Lcom$fujitsu$iflow$diradapter$dataobjects$AttributeData$_2});
        } catch (NoSuchMethodException nsme) {
            // Every method then uses the RemoteCall path, with its operation index and the
            // interface hash.
            useNewInvoke = false;
        }
    }

    /**
     * Leaves ref unset; a stub built this way throws NullPointerException from any method until a
     * reference is supplied.
     */
    public DirSessionImpl_Stub() {
    }

    /**
     * Every remote method sends its call through this reference.
     */
    public DirSessionImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /* synthetic */ static Class class$(String x0) {
        try {
            // A class that cannot be found becomes NoClassDefFoundError. That is an Error, so it
            // escapes the initializer's NoSuchMethodException catch and fails class initialisation
            // instead of selecting the fallback path.
            return Class.forName(x0);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Sends name and profile to the remote object and returns nothing; success means only that the
     * call completed without an exception.
     */
    public void createUserProfile(String name, AttributeData[] profile) throws RemoteException, DirOperationFailed {
        try {
            if (useNewInvoke) {
                // Arguments go in interface order inside an Object array; the long identifies this
                // method to the server for the reflective path.
                this.ref.invoke(this, $method_createUserProfile_0, new Object[]{name, profile}, -8855880958900635531L);
            } else {
                // Index 0 selects the first operations entry, which must describe this same
                // signature.
                RemoteCall call = this.ref.newCall(this, operations, 0, 5051981711114639819L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Write order must match the order in which the server reads the arguments:
                    // name first, then the profile array.
                    out.writeObject(name);
                    out.writeObject(profile);
                } catch (IOException ex) {
                    // MarshalException is a RemoteException, so the first outer catch rethrows it
                    // as is instead of wrapping it.
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (DirOperationFailed e2) {
            throw e2;
        } catch (RuntimeException e3) {
            throw e3;
        } catch (Exception e4) {
            // Callers see only declared exception types; anything else checked arrives wrapped,
            // with the original as its cause.
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Same pattern as createUserProfile, with a single String argument and operation index 1.
     */
    public void deleteUserProfile(String strName) throws RemoteException, DirOperationFailed {
        try {
            if (useNewInvoke) {
                // A one-element array carries strName for the reflective path.
                this.ref.invoke(this, $method_deleteUserProfile_1, new Object[]{strName}, -8885426524556123165L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 1, 5051981711114639819L);
                try {
                    call.getOutputStream().writeObject(strName);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (DirOperationFailed e2) {
            throw e2;
        } catch (RuntimeException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Takes no arguments, so neither path writes anything before invoking; the result is read back
     * and cast.
     */
    public Hashtable getAllowedUsersList() throws RemoteException, DirOperationFailed {
        try {
            if (useNewInvoke) {
                // A null argument array stands for no arguments on the reflective path; the
                // returned Object is cast to Hashtable.
                return (Hashtable) this.ref.invoke(this, $method_getAllowedUsersList_2, null, 4575483684875080085L);
            }
            RemoteCall call = this.ref.newCall(this, operations, 2, 5051981711114639819L);
            // The call is invoked before the input stream is read, because the result exists only
            // after the server has replied.
            this.ref.invoke(call);
            try {
                // If the server returns another type, the cast throws ClassCastException, which
                // the RuntimeException catch rethrows unchanged.
                return (Hashtable) call.getInputStream().readObject();
            } catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex2) {
                // A result class missing on the client side is reported as an UnmarshalException,
                // not as ClassNotFoundException.
                throw new UnmarshalException("error unmarshalling return", ex2);
            } finally {
                // finally releases the call whether the read succeeds or fails, including after a
                // ClassCastException.
                this.ref.done(call);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (DirOperationFailed e2) {
            throw e2;
        } catch (RuntimeException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Same shape as getAllowedUsersList, using index 3 and a String array result.
     */
    public String[] getGroups() throws RemoteException, DirOperationFailed {
        try {
            if (useNewInvoke) {
                return (String[]) this.ref.invoke(this, $method_getGroups_3, null, -7689346135375579938L);
            }
            RemoteCall call = this.ref.newCall(this, operations, 3, 5051981711114639819L);
            this.ref.invoke(call);
            try {
                return (String[]) call.getInputStream().readObject();
            } catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } finally {
                // The call is released on every exit from the read block.
                this.ref.done(call);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (DirOperationFailed e2) {
            throw e2;
        } catch (RuntimeException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends strUserObjectClass and returns the String array the server sends back, using operation
     * index 4.
     */
    public String[] getUserDirectories(String strUserObjectClass) throws RemoteException, DirOperationFailed {
        try {
            if (useNewInvoke) {
                return (String[]) this.ref.invoke(this, $method_getUserDirectories_4, new Object[]{strUserObjectClass}, 8205412181797368614L);
            }
            RemoteCall call = this.ref.newCall(this, operations, 4, 5051981711114639819L);
            try {
                // A write failure is raised before invoke, so the call is never sent.
                call.getOutputStream().writeObject(strUserObjectClass);
            } catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            // Invoking only after the argument write has completed keeps the request whole.
            this.ref.invoke(call);
            try {
                return (String[]) call.getInputStream().readObject();
            } catch (IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } catch (ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            } finally {
                this.ref.done(call);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (DirOperationFailed e2) {
            throw e2;
        } catch (RuntimeException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * One-argument overload, operation index 5; the two-argument overload below uses index 6, so
     * the two must not share an index.
     */
    public String[] getUserList(String strNamePattern) throws RemoteException, DirOperationFailed {
        try {
            if (useNewInvoke) {
                return (String[]) this.ref.invoke(this, $method_getUserList_5, new Object[]{strNamePattern}, 6169876874545875368L);
            }
            RemoteCall call = this.ref.newCall(this, operations, 5, 5051981711114639819L);
            try {
                // The pattern is sent as an object, so a null strNamePattern is written and sent
                // as null.
                call.getOutputStream().writeObject(strNamePattern);
            } catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            try {
                return (String[]) call.getInputStream().readObject();
            } catch (IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } catch (ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            } finally {
                this.ref.done(call);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (DirOperationFailed e2) {
            throw e2;
        } catch (RuntimeException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Overload that also sends lContStart; both paths must carry it as a long to match the remote
     * signature.
     */
    public String[] getUserList(String strNamePattern, long lContStart) throws RemoteException, DirOperationFailed {
        try {
            if (useNewInvoke) {
                // The reflective path needs objects, so the long is boxed here.
                return (String[]) this.ref.invoke(this, $method_getUserList_6, new Object[]{strNamePattern, new Long(lContStart)}, 3627006182306692867L);
            }
            RemoteCall call = this.ref.newCall(this, operations, 6, 5051981711114639819L);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(strNamePattern);
                // writeLong writes the raw primitive, matching the long parameter in operations
                // entry 6.
                out.writeLong(lContStart);
            } catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            try {
                return (String[]) call.getInputStream().readObject();
            } catch (IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } catch (ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            } finally {
                // The call is released after the array is read or the read fails.
                this.ref.done(call);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (DirOperationFailed e2) {
            throw e2;
        } catch (RuntimeException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns the AttributeData array for strName, through index 7 or the reflective handle for
     * getUserProfile.
     */
    public AttributeData[] getUserProfile(String strName) throws RemoteException, DirOperationFailed {
        try {
            if (useNewInvoke) {
                return (AttributeData[]) this.ref.invoke(this, $method_getUserProfile_7, new Object[]{strName}, -7067138403383837645L);
            }
            RemoteCall call = this.ref.newCall(this, operations, 7, 5051981711114639819L);
            try {
                call.getOutputStream().writeObject(strName);
            } catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            try {
                // The cast fails with ClassCastException if the server sends anything other than
                // an AttributeData array.
                return (AttributeData[]) call.getInputStream().readObject();
            } catch (IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } catch (ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            } finally {
                this.ref.done(call);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (DirOperationFailed e2) {
            throw e2;
        } catch (RuntimeException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * No arguments and no result: the fallback path just opens, invokes and completes a call at
     * index 8.
     */
    public void resetGroupsList() throws RemoteException, DirOperationFailed {
        try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_resetGroupsList_8, null, -1835056290742632009L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 8, 5051981711114639819L);
                // With nothing to marshal, invoke follows newCall directly.
                this.ref.invoke(call);
                this.ref.done(call);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (DirOperationFailed e2) {
            throw e2;
        } catch (RuntimeException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Same as resetGroupsList, using index 9 and its own reflective handle.
     */
    public void resetUsersList() throws RemoteException, DirOperationFailed {
        try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_resetUsersList_9, null, 3839436964206366794L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 9, 5051981711114639819L);
                this.ref.invoke(call);
                this.ref.done(call);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (DirOperationFailed e2) {
            throw e2;
        } catch (RuntimeException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends strName and changedAttribs in that order, using operation index 10, and returns
     * nothing.
     */
    public void updateUserProfile(String strName, AttributeData[] changedAttribs) throws RemoteException, DirOperationFailed {
        try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_updateUserProfile_10, new Object[]{strName, changedAttribs}, -7284414678820279624L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 10, 5051981711114639819L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(strName);
                    // changedAttribs follows strName in the stream, as in createUserProfile, so
                    // the server reads them in the same order.
                    out.writeObject(changedAttribs);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                // done runs after a normal return from invoke, closing the call for this void
                // method.
                this.ref.done(call);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (DirOperationFailed e2) {
            throw e2;
        } catch (RuntimeException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }
}
