/*
 * Serves as the server-side RMI Skeleton for DirSessionImpl. dispatch resolves an incoming call to
 * an operation number, unmarshals its arguments from the call's input stream, invokes the matching
 * DirSessionImpl method and marshals any return value. The caller either passes the operation
 * number directly, checked against the interface hash, or passes a negative number, and the method
 * is then looked up from a per-method hash. Every case releases the input stream before it
 * requests the result stream, so reading arguments finishes before the reply is written.
 * getOperations exposes the method signatures, whose indices match the case numbers.
 */
package com.belnonex.iflow.diradapter.jndiimpl;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class DirSessionImpl_Skel implements Skeleton {
    
    /**
     * Signatures indexed by operation number. Position i must describe the method that case i in
     * dispatch invokes, so entries cannot be reordered or inserted without also renumbering the
     * switch and the hash mapping in dispatch.
     */
    private static final Operation[] operations = {
        new Operation("void createUserProfile(java.lang.String, com.belnonex.iflow.diradapter.dataobjects.AttributeData[])"),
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
     * Identifies the whole remote interface. A caller that sends a non-negative operation number
     * must also send this value, or dispatch rejects the call.
     */
    private static final long interfaceHash = 5051981711114639819L;
    
    /**
     * Exceptions thrown by a DirSessionImpl method, such as DirOperationFailed, are not caught
     * here and leave dispatch unchanged. Only stream failures are wrapped into UnmarshalException
     * or MarshalException.
     */
    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
        throws Exception
    {
        // A negative opnum means the caller identified the method by its own hash rather than by
        // index; for example, hash 3627006182306692867L maps to 6, the two-argument getUserList.
        if (opnum < 0) {
            if (hash == -8855880958900635531L) {
                opnum = 0;
            } else if (hash == -8885426524556123165L) {
                opnum = 1;
            } else if (hash == 4575483684875080085L) {
                opnum = 2;
            } else if (hash == -7689346135375579938L) {
                opnum = 3;
            } else if (hash == 8205412181797368614L) {
                opnum = 4;
            } else if (hash == 6169876874545875368L) {
                opnum = 5;
            } else if (hash == 3627006182306692867L) {
                opnum = 6;
            } else if (hash == -7067138403383837645L) {
                opnum = 7;
            } else if (hash == -1835056290742632009L) {
                opnum = 8;
            } else if (hash == 3839436964206366794L) {
                opnum = 9;
            } else if (hash == -7284414678820279624L) {
                opnum = 10;
            } else {
                // A hash that matches none of the eleven methods ends the call before any argument
                // is read.
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            // With an explicit index only the interface hash is checked here; the index itself is
            // checked later by the switch default.
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
            
        }
        // The cast throws ClassCastException if the registered object is not a DirSessionImpl,
        // since nothing checks it first.
        DirSessionImpl server = (DirSessionImpl) obj;
        switch (opnum) {
        case 0:
        {
            java.lang.String $param_String_1;
            com.belnonex.iflow.diradapter.dataobjects.AttributeData[] $param_arrayOf_AttributeData_2;
            // Arguments must be read in the same order and types as the caller wrote them: the
            // user name first, then the attribute array.
            try {
                java.io.ObjectInput in = theCall.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
                $param_arrayOf_AttributeData_2 = (com.belnonex.iflow.diradapter.dataobjects.AttributeData[]) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // Releasing in finally frees the input stream even when unmarshalling fails,
                // before the exception propagates.
                theCall.releaseInputStream();
            }
            // Called only after the input stream is released. If it throws, no result stream is
            // opened and the exception leaves dispatch.
            server.createUserProfile($param_String_1, $param_arrayOf_AttributeData_2);
            try {
                // Requesting the result stream with true marks a normal return; for void methods
                // nothing more is written.
                theCall.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 1:
        {
            java.lang.String $param_String_1;
            try {
                java.io.ObjectInput in = theCall.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            server.deleteUserProfile($param_String_1);
            try {
                theCall.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 2:
        {
            // There are no arguments to read, so the input stream is released at once, before the
            // server is called.
            theCall.releaseInputStream();
            java.util.Hashtable $result = server.getAllowedUsersList();
            try {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                // The Hashtable is serialized as a whole, so its keys and values must be
                // serializable, or writeObject fails with an IOException that is wrapped as
                // MarshalException.
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 3:
        {
            theCall.releaseInputStream();
            java.lang.String[] $result = server.getGroups();
            try {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 4:
        {
            java.lang.String $param_String_1;
            try {
                java.io.ObjectInput in = theCall.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            java.lang.String[] $result = server.getUserDirectories($param_String_1);
            try {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                // A null result is written as null and reaches the caller unchanged.
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 5:
        {
            java.lang.String $param_String_1;
            try {
                java.io.ObjectInput in = theCall.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            java.lang.String[] $result = server.getUserList($param_String_1);
            try {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 6:
        {
            java.lang.String $param_String_1;
            long $param_long_2;
            try {
                java.io.ObjectInput in = theCall.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
                // The group id is read as a primitive long after the wildcard string, matching the
                // two-argument getUserList signature in operations[6].
                $param_long_2 = in.readLong();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            java.lang.String[] $result = server.getUserList($param_String_1, $param_long_2);
            try {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 7:
        {
            java.lang.String $param_String_1;
            try {
                java.io.ObjectInput in = theCall.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            // The returned AttributeData array and its elements are serialized, so AttributeData
            // must be serializable for this call to succeed.
            com.belnonex.iflow.diradapter.dataobjects.AttributeData[] $result = server.getUserProfile($param_String_1);
            try {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 8:
        {
            theCall.releaseInputStream();
            // resetGroupsList and resetUsersList take no arguments and return nothing, so only the
            // normal-return marker is sent back.
            server.resetGroupsList();
            try {
                theCall.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 9:
        {
            theCall.releaseInputStream();
            server.resetUsersList();
            try {
                theCall.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 10:
        {
            java.lang.String $param_String_1;
            com.belnonex.iflow.diradapter.dataobjects.AttributeData[] $param_arrayOf_AttributeData_2;
            try {
                java.io.ObjectInput in = theCall.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
                // Uses the same argument layout as createUserProfile in case 0: name, then
                // attribute array.
                $param_arrayOf_AttributeData_2 = (com.belnonex.iflow.diradapter.dataobjects.AttributeData[]) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            server.updateUserProfile($param_String_1, $param_arrayOf_AttributeData_2);
            try {
                theCall.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        default:
            // Reached for an explicit index outside 0 to 10 that passed the interface hash check.
            throw new UnmarshalException("invalid method number");
        }
    }
    
    public Operation[] getOperations() {
        // Returns a copy of the array so callers cannot replace entries in the shared static
        // table; the Operation objects themselves stay shared.
        return (Operation[]) operations.clone();
    }
    
}
