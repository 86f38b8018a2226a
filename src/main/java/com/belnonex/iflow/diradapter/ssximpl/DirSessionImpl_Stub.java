/*
 * Client-side proxy for the DirSession remote interface: each interface method forwards its
 * arguments over Java RMI through the inherited RemoteRef and returns the server's reply. A static
 * initializer picks one of two call styles once per class load. If RemoteRef offers invoke with a
 * reflective Method, each call passes the Method resolved in that initializer plus a per-method
 * hash. Otherwise it opens a RemoteCall by operation index, writes the arguments, invokes, reads
 * any return and finishes with done. Every method rethrows runtime, remote and DirOperationFailed
 * exceptions unchanged and wraps any other checked exception in UnexpectedException.
 */
package com.belnonex.iflow.diradapter.ssximpl;

import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;

import java.io.IOException;
import java.io.ObjectInput;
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

/**
 * Final and extending RemoteStub, so every call goes through the RemoteRef held in the inherited
 * ref field; the class keeps no per-instance state of its own, only static lookup data shared by
 * all instances.
 */
public final class DirSessionImpl_Stub extends RemoteStub implements DirSession {

    /**
     * Sends a name and an attribute array and expects no reply; on the index path both are written
     * with writeObject in parameter order, and the receiving side must read them back in that same
     * order.
     */
    public void createUserProfile(String arg0, AttributeData[] arg1) throws DirOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                // Arguments go in an Object array in declaration order; the long is the method
                // hash that RemoteRef.invoke takes alongside the Method.
                ref.invoke(this, createUserProfileMethod,
                           new Object[] { arg0, arg1 },
                           -8855880958900635531L);
            } else {
                // Index 0 selects the first entry of operations; interfaceHash travels with the
                // call so both ends can check they agree on the interface.
                RemoteCall remotecall = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(arg0);
                    objectoutput.writeObject(arg1);
                } catch (IOException ex) {
                    // An IOException while writing becomes a MarshalException, which is a
                    // RemoteException and so leaves through the RemoteException handler below
                    // unwrapped.
                    throw new MarshalException("error marshalling arguments", ex);
                }
                // invoke sends the request and waits for the reply, and done is called after it to
                // finish the call.
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        } catch (RuntimeException ex) {
            // Runtime exceptions are caught ahead of the generic Exception handler so they reach
            // the caller unwrapped.
            throw ex;
        } catch (RemoteException ex) {
            // Any RemoteException subclass, including MarshalException and UnmarshalException
            // raised in this method, surfaces as-is.
            throw ex;
        } catch (DirOperationFailed ex) {
            // The interface's declared application exception is passed straight back to the
            // caller.
            throw ex;
        } catch (Exception ex) {
            // Anything left here is a checked exception the interface does not declare;
            // UnexpectedException is a RemoteException, so the throws clause still holds.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same pattern as createUserProfile with one String argument at operation index 1.
     */
    public void deleteUserProfile(String arg0) throws DirOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, deleteUserProfileMethod,
                           new Object[] { arg0 },
                           -8885426524556123165L);
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(arg0);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (DirOperationFailed ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Takes no arguments, so the reflective path passes null instead of an array and the index
     * path writes nothing before invoke.
     */
    public Hashtable getAllowedUsersList() throws DirOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, getAllowedUsersListMethod,
                                           null,
                                           4575483684875080085L);
                // A reply of another type fails this cast with ClassCastException, which the
                // runtime handler rethrows unwrapped; a null reply is returned as null.
                return (Hashtable) result;
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 2, interfaceHash);
                // The result is read only after invoke returns normally.
                ref.invoke(remotecall);
                try {
                    ObjectInput objectinput = remotecall.getInputStream();
                    Object obj = objectinput.readObject();
                    return (Hashtable) obj;
                } catch (IOException ex) {
                    // Stream failures while reading the reply become UnmarshalException, also a
                    // RemoteException.
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    // A reply naming a class that cannot be loaded on this side is reported the
                    // same way.
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    // done sits in finally so the call is finished even when reading or casting
                    // the reply fails.
                    ref.done(remotecall);
                }
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (DirOperationFailed ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same shape as getAllowedUsersList, returning a String array from operation index 3.
     */
    public String[] getGroups() throws DirOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, getGroupsMethod,
                                           null,
                                           -7689346135375579938L);
                return (String[]) result;
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 3, interfaceHash);
                ref.invoke(remotecall);
                try {
                    ObjectInput objectinput = remotecall.getInputStream();
                    Object obj = objectinput.readObject();
                    return (String[]) obj;
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(remotecall);
                }
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (DirOperationFailed ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Combines both halves: one argument is written before invoke at index 4, and the String array
     * reply is read after it.
     */
    public String[] getUserDirectories(String arg0) throws DirOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, getUserDirectoriesMethod,
                                           new Object[] { arg0 },
                                           8205412181797368614L);
                return (String[]) result;
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 4, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(arg0);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                // invoke sits between the two try blocks, so the marshalling handler only covers
                // writing and the unmarshalling handler only covers the reply.
                ref.invoke(remotecall);
                try {
                    ObjectInput objectinput = remotecall.getInputStream();
                    Object obj = objectinput.readObject();
                    return (String[]) obj;
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(remotecall);
                }
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (DirOperationFailed ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Single-argument getUserList at index 5, using getUserListMethod on the reflective path.
     */
    public String[] getUserList(String arg0) throws DirOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, getUserListMethod,
                                           new Object[] { arg0 },
                                           6169876874545875368L);
                return (String[]) result;
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 5, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(arg0);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(remotecall);
                try {
                    ObjectInput objectinput = remotecall.getInputStream();
                    Object obj = objectinput.readObject();
                    return (String[]) obj;
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(remotecall);
                }
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (DirOperationFailed ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Overload with an extra long at index 6 and its own Method field, so the two getUserList
     * variants are told apart by parameter types, not by name.
     */
    public String[] getUserList(String arg0, long arg1) throws DirOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                // The Object array holds only references, so arg1 is boxed to a Long; the Method
                // resolved with Long.TYPE still records the primitive parameter.
                Object result = ref.invoke(this, getUserListWithTimeMethod,
                                           new Object[] { arg0, new Long(arg1) },
                                           3627006182306692867L);
                return (String[]) result;
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 6, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(arg0);
                    // The index path writes the long as a primitive with writeLong rather than as
                    // an object, so the reader must use a matching primitive read.
                    objectoutput.writeLong(arg1);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(remotecall);
                try {
                    ObjectInput objectinput = remotecall.getInputStream();
                    Object obj = objectinput.readObject();
                    return (String[]) obj;
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(remotecall);
                }
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (DirOperationFailed ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Index 7; sends one String and returns the reply cast to AttributeData[].
     */
    public AttributeData[] getUserProfile(String arg0) throws DirOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, getUserProfileMethod,
                                           new Object[] { arg0 },
                                           -7067138403383837645L);
                return (AttributeData[]) result;
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 7, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(arg0);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(remotecall);
                try {
                    ObjectInput objectinput = remotecall.getInputStream();
                    Object obj = objectinput.readObject();
                    return (AttributeData[]) obj;
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(remotecall);
                }
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (DirOperationFailed ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * No arguments and no reply: the index path opens the call at index 8, invokes and finishes
     * it.
     */
    public void resetGroupsList() throws DirOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, resetGroupsListMethod,
                           null,
                           -1835056290742632009L);
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 8, interfaceHash);
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (DirOperationFailed ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Identical to resetGroupsList except for its Method, hash and index 9.
     */
    public void resetUsersList() throws DirOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, resetUsersListMethod,
                           null,
                           3839436964206366794L);
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 9, interfaceHash);
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (DirOperationFailed ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Index 10; arguments are written exactly as in createUserProfile, name first, then the
     * attribute array.
     */
    public void updateUserProfile(String arg0, AttributeData[] arg1) throws DirOperationFailed, RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, updateUserProfileMethod,
                           new Object[] { arg0, arg1 },
                           -7284414678820279624L);
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 10, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(arg0);
                    objectoutput.writeObject(arg1);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (DirOperationFailed ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    /**
     * Signatures in the fixed order the index path relies on, from position 0 for
     * createUserProfile to position 10 for updateUserProfile, matching the literal each method
     * passes to newCall. Reordering or inserting an entry shifts every index after it. Array
     * returns are written with brackets after the parameter list, as in getGroups()[].
     */
    private static final Operation[] operations = { new Operation("void createUserProfile(java.lang.String, com.belnonex.iflow.diradapter.dataobjects.AttributeData[])"),
                                                    new Operation("void deleteUserProfile(java.lang.String)"),
                                                    new Operation("java.util.Hashtable getAllowedUsersList()"),
                                                    new Operation("java.lang.String getGroups()[]"),
                                                    new Operation("java.lang.String getUserDirectories(java.lang.String)[]"),
                                                    new Operation("java.lang.String getUserList(java.lang.String)[]"),
                                                    new Operation("java.lang.String getUserList(java.lang.String, long)[]"),
                                                    new Operation("com.belnonex.iflow.diradapter.dataobjects.AttributeData getUserProfile(java.lang.String)[]"),
                                                    new Operation("void resetGroupsList()"),
                                                    new Operation("void resetUsersList()"),
                                                    new Operation("void updateUserProfile(java.lang.String, com.belnonex.iflow.diradapter.dataobjects.AttributeData[])")
                                                   };
    /**
     * Passed to newCall on every index-path call; the reflective path does not use it and
     * identifies each method by its own hash.
     */
    private static final long interfaceHash = 5051981711114639819L;
    /**
     * Written only by the static initializer and read by every method to choose the call path;
     * being static, it applies to all instances alike.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles for the interface methods, filled by the static initializer and read only
     * while useNewInvoke is true.
     */
    private static Method createUserProfileMethod;
    private static Method deleteUserProfileMethod;
    private static Method getAllowedUsersListMethod;
    private static Method getGroupsMethod;
    private static Method getUserDirectoriesMethod;
    private static Method getUserListMethod;
    /**
     * Resolved with the (String, long) parameter list, which separates it from getUserListMethod.
     */
    private static Method getUserListWithTimeMethod;
    private static Method getUserProfileMethod;
    private static Method resetGroupsListMethod;
    private static Method resetUsersListMethod;
    private static Method updateUserProfileMethod;
    /**
     * Fixed serialization version; changing it stops stubs serialized under the old value from
     * being read back.
     */
    private static final long serialVersionUID = 2L;

    static {
        // If invoke(Remote, Method, Object[], long) is absent, getMethod throws
        // NoSuchMethodException and control jumps to the catch before any Method field is filled.
        try {
            // "[Ljava.lang.Object;" is the binary class name of Object[], matching the invoke
            // parameter type.
            classForName("java.rmi.server.RemoteRef").getMethod("invoke",
                                                                new Class[] { classForName("java.rmi.Remote"),
                                                                              classForName("java.lang.reflect.Method"),
                                                                              classForName("[Ljava.lang.Object;"),
                                                                              long.class
                                                                            });
            // Set to true as soon as the probe succeeds, but any later failed lookup resets it in
            // the catch, so the reflective path never runs with a missing Method.
            useNewInvoke = true;
            // Every Method is looked up on the DirSession interface, not on this stub class.
            Class class1 = classForName("com.belnonex.iflow.diradapter.intf.DirSession");
            createUserProfileMethod = class1.getMethod("createUserProfile", new Class[] { classForName("java.lang.String"),
                                                       classForName("[Lcom.belnonex.iflow.diradapter.dataobjects.AttributeData;")
                                                                                        });
            deleteUserProfileMethod = class1.getMethod("deleteUserProfile", new Class[] { classForName("java.lang.String") });
            getAllowedUsersListMethod = class1.getMethod("getAllowedUsersList", new Class[] {  });
            getGroupsMethod = class1.getMethod("getGroups", new Class[] {  });
            getUserDirectoriesMethod = class1.getMethod("getUserDirectories", new Class[] { classForName("java.lang.String") });
            getUserListMethod = class1.getMethod("getUserList", new Class[] { classForName("java.lang.String") });
            // Long.TYPE is the Class object for primitive long, matching the second parameter of
            // the overload.
            getUserListWithTimeMethod = class1.getMethod("getUserList", new Class[] { classForName("java.lang.String"),
                                                         Long.TYPE
                                                                                   });
            getUserProfileMethod = class1.getMethod("getUserProfile", new Class[] { classForName("java.lang.String") });
            resetGroupsListMethod = class1.getMethod("resetGroupsList", new Class[] {  });
            resetUsersListMethod = class1.getMethod("resetUsersList", new Class[] {  });
            updateUserProfileMethod = class1.getMethod("updateUserProfile", new Class[] { classForName("java.lang.String"),
                                                       classForName("[Lcom.belnonex.iflow.diradapter.dataobjects.AttributeData;")
                                                                                        });
        } catch (NoSuchMethodException noSuchMethodException) {
            // Falls back to the index path for every method call.
            useNewInvoke = false;
        }
    }

    // Constructors
    public DirSessionImpl_Stub() {
        // Creates a stub with no RemoteRef; the inherited ref must be supplied, as deserialization
        // of a remote object does, before any method is called.
        super();
    }

    public DirSessionImpl_Stub(RemoteRef ref) {
        // Binds the stub to the given remote reference, through which every call below is sent.
        super(ref);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error rather than an Exception, so the
     * NoSuchMethodException handler in the static initializer does not catch it and class
     * initialization fails instead.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
