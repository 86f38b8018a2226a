/*
 * Client-side proxy for the Server remote interface that forwards each interface method over Java
 * RMI to the remote object behind the inherited ref, then returns its result or rethrows its
 * exception. A static initializer decides once, when the class loads, which of two call paths
 * every method takes. When RemoteRef offers the reflective invoke(Remote, Method, Object[], long),
 * a method passes a cached Method, its boxed arguments and a per-method hash. Otherwise it opens a
 * RemoteCall by index into the operations table with interfaceHash, writes arguments to the call's
 * output stream, reads the result from its input stream and releases the call with done. Both
 * paths map exceptions the same way: runtime, remote and declared application exceptions pass
 * through, and other checked exceptions become UnexpectedException.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.ConnectorUserAgent;
import com.belnonex.iflow.server.intf.NotificationPushObserver;
import com.belnonex.iflow.server.intf.Server;
import com.belnonex.iflow.server.intf.UserAgent;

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

/**
 * Final proxy class; RemoteStub supplies the ref field that every method below calls through, and
 * implementing Server lets callers use the stub wherever that interface is expected.
 */
public final class ServerImpl_Stub
    extends RemoteStub
    implements Server {

    /**
     * Ends up true only when the reflective RemoteRef.invoke and every Server method looked up in
     * the static block were all found; each method reads it to pick its call path, and nothing
     * changes it after class initialization.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles for the newer call path, one per Server method; the numeric suffix equals
     * the index of the same method in the operations table. If a later lookup fails, earlier
     * handles stay set, but useNewInvoke is then false and none of them is used.
     */
    private static Method $method_adminLogin_0;
    private static Method $method_adminLogout_1;
    private static Method $method_connectorLogin_2;
    private static Method $method_connectorLogout_3;
    private static Method $method_dumpServerStatistics_4;
    private static Method $method_getAdminUserAgent_5;
    private static Method $method_getConnectorUserAgent_6;
    private static Method $method_getHeartBeatInterval_7;
    private static Method $method_getServerOption_8;
    private static Method $method_getUserAgent_9;
    private static Method $method_login_10;
    private static Method $method_registerNtfxAdapter_11;
    private static Method $method_registerSQNtfxAdapter_12;
    private static Method $method_sendPulse_13;
    private static Method $method_setDebugLevel_14;
    private static Method $method_unRegisterNtfxAdapter_15; 

    // Static Class cache fields used with classForName(String)
    static Class remoteRefClass;
    /**
     * Each cache is filled on first use by the ternary pattern in the static block, so a class
     * needed many times, such as String, is resolved by classForName only once.
     */
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class serverClass;
    static Class stringClass;
    static Class notificationPushObserverClass;

    static {
	// Probing RemoteRef for the four-argument invoke decides the path; if that method is absent,
	// the NoSuchMethodException skips every lookup below and the stub falls back to the
	// stream-based path. The operations array is initialized only after this block, which is fine
	// because only the call methods read it.
	try {
            ((remoteRefClass != null) ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] { (remoteClass != null) ? remoteClass : (remoteClass = classForName("java.rmi.Remote")), (methodClass != null) ? methodClass : (methodClass = classForName("java.lang.reflect.Method")), (objectArrayClass != null) ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;")), Long.TYPE });
	    // Set before the Server lookups, so a NoSuchMethodException from any of them lands in the
	    // catch below and turns the flag back to false.
	    useNewInvoke = true;
            // Parameter types must match the interface declaration exactly, here two Strings, or
            // getMethod throws NoSuchMethodException.
            $method_adminLogin_0 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("adminLogin", new Class[] { (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) });
            // A primitive long parameter is looked up with Long.TYPE rather than the Long wrapper
            // class, since the interface declares long.
            $method_adminLogout_1 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("adminLogout", new Class[] { Long.TYPE });
            $method_connectorLogin_2 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("connectorLogin", new Class[] { (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) });
            $method_connectorLogout_3 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("connectorLogout", new Class[] { Long.TYPE });
            // An empty type array selects the overload with no parameters.
            $method_dumpServerStatistics_4 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("dumpServerStatistics", new Class[] {});
            $method_getAdminUserAgent_5 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("getAdminUserAgent", new Class[] { Long.TYPE });
            $method_getConnectorUserAgent_6 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("getConnectorUserAgent", new Class[] { Long.TYPE });
            $method_getHeartBeatInterval_7 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("getHeartBeatInterval", new Class[] {});
            $method_getServerOption_8 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("getServerOption", new Class[] { (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) });
            $method_getUserAgent_9 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("getUserAgent", new Class[] { Long.TYPE });
            $method_login_10 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("login", new Class[] { (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) });
            $method_registerNtfxAdapter_11 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("registerNtfxAdapter", new Class[] { (notificationPushObserverClass != null) ? notificationPushObserverClass : (notificationPushObserverClass = classForName("com.belnonex.iflow.server.intf.NotificationPushObserver")) });
            $method_registerSQNtfxAdapter_12 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("registerSQNtfxAdapter", new Class[] { (notificationPushObserverClass != null) ? notificationPushObserverClass : (notificationPushObserverClass = classForName("com.belnonex.iflow.server.intf.NotificationPushObserver")) });
            $method_sendPulse_13 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("sendPulse", new Class[] { Long.TYPE });
            // setDebugLevel mixes an int, looked up through Integer.TYPE, with two Strings, listed
            // in declared order.
            $method_setDebugLevel_14 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("setDebugLevel", new Class[] { Integer.TYPE, (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) });
            $method_unRegisterNtfxAdapter_15 = ((serverClass != null) ? serverClass : (serverClass = classForName("com.belnonex.iflow.server.intf.Server"))).getMethod("unRegisterNtfxAdapter", new Class[] { Long.TYPE });
	}
	catch (NoSuchMethodException e) {
	    // A missing class does not reach this handler: classForName turns that into
	    // NoClassDefFoundError, which is not caught here, so class initialization fails instead.
	    useNewInvoke = false;
	}
    }
    
    // constructors
    public ServerImpl_Stub() {
	// This constructor does not set the inherited ref, so it has to be set before any remote
	// method is called.
	super();
    }
    public ServerImpl_Stub(RemoteRef remoteRef) {
	// The given reference carries every call made through this stub to the remote object.
	super(remoteRef);
    }
    
    // methods from remote interfaces

// implementation of adminLogin(String, String)
    public UserAgent adminLogin(String name, String password) throws ServerOperationFailed, RemoteException {
	// Every exception raised in the block is sorted by the handlers at the end, in the order
	// runtime, remote, application, and then anything else.
	try {
	    if (useNewInvoke) {
		// The long is the method hash RemoteRef uses to identify adminLogin on the remote side, so
		// it must correspond to that exact signature. The reply arrives already deserialized, so
		// only a cast is needed.
		Object $result = ref.invoke(this, $method_adminLogin_0, new Object[] { name, password }, 1898965060904505759L);
		return ((UserAgent) $result);
            }
	    // Operation number 0 must be the position of adminLogin in the operations table; together
	    // with interfaceHash it tells the remote side which method to run.
	    RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// Arguments are written in declared order, name then password, and must be read back in
		// that same order.
		out.writeObject(name);
		out.writeObject(password);
	    }
	    catch (IOException e) {
		// A failure while writing becomes a MarshalException, which is a RemoteException, so it
		// leaves through the RemoteException handler below unchanged.
		throw new MarshalException("error marshalling arguments", e);
	    }
	    // Sends the call and waits for the reply; an exception thrown by the remote method
	    // surfaces from here.
	    ref.invoke(call);
	    try {
                // readObject may need to load the class of the returned agent; if it cannot be
                // found, the ClassNotFoundException is mapped below to UnmarshalException.
                Object $result = call.getInputStream().readObject();
		return ((UserAgent) $result);
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		// Runs whether reading succeeds or fails, so the call is released on every exit after
		// invoke returns.
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    // Runtime exceptions, including a ClassCastException from the result cast, pass through
	    // unwrapped; this handler has to sit before the catch-all Exception handler.
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    // The declared application exception passes through as is, so callers can catch it
	    // directly.
	    throw e;
	}
	catch (Exception e) {
	    // Any other checked exception reaching this point is not declared by the method, so it is
	    // wrapped, with the original kept as the cause.
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of adminLogout(long)
    public void adminLogout(long session) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// The session is boxed because the reflective invoke takes an Object array; for a session
		// of 42, the array is a single Long 42. The reply is ignored because adminLogout returns
		// nothing.
		ref.invoke(this, $method_adminLogout_1, new Object[] { new Long(session) }, -6796777740977809691L);
            }
	    else {
		// Index 1 matches adminLogout in the operations table.
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // The primitive long is written with writeLong as raw bytes, not as a serialized
		    // object.
		    out.writeLong(session);
		}
		catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		// With no return value to read, the call is released directly after invoke rather than in
		// a finally block.
		ref.done(call);
            }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    // Only checked exceptions that are neither RemoteException nor ServerOperationFailed
	    // arrive here.
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // Helper method to create a class from a string representation
    
    static Class classForName(String className) {
	// Resolves the name with Class.forName; the "[Ljava.lang.Object;" passed from the static block
	// is the binary name of the Object array class.
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e) {
	    // Turns the checked ClassNotFoundException into an Error that keeps its message, so
	    // callers can use this helper inside expressions without their own handler.
	    throw new NoClassDefFoundError(e.getMessage());
        }
    }

// implementation of connectorLogin(String, String)
    public ConnectorUserAgent connectorLogin(String name, String password) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// Same shape as adminLogin, but the result is cast to ConnectorUserAgent; a reply of any
		// other type raises ClassCastException, which leaves as a runtime exception.
		Object $result = ref.invoke(this, $method_connectorLogin_2, new Object[] { name, password }, 1301371981468586130L);
		return ((ConnectorUserAgent) $result);
            }
	    // Index 2 selects connectorLogin in the operations table.
	    RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(name);
		out.writeObject(password);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
                Object $result = call.getInputStream().readObject();
		return ((ConnectorUserAgent) $result);
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		// Releases the call even when reading or casting the ConnectorUserAgent fails.
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of connectorLogout(long)
    public void connectorLogout(long session) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// For example, connectorLogout(7) on this path sends the Object array {Long 7} with this
		// method's hash and discards the reply.
		ref.invoke(this, $method_connectorLogout_3, new Object[] { new Long(session) }, -4182488281442239348L);
            }
	    else {
		// On the stream path the same call opens operation 3, writes the long 7, invokes and
		// releases the call.
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeLong(session);
		}
		catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
            }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of dumpServerStatistics()
    public String dumpServerStatistics() throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// The method has no arguments, so null is passed in place of an argument array.
		Object $result = ref.invoke(this, $method_dumpServerStatistics_4, null, 2806075598614680030L);
		return ((String) $result);
            }
	    // No output stream is requested because there is nothing to write; invoke follows newCall
	    // directly.
	    RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
	    ref.invoke(call);
	    try {
                // A null statistics string deserializes as null, and the cast lets it through.
                Object $result = call.getInputStream().readObject();
		return ((String) $result);
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of getAdminUserAgent(long)
    public UserAgent getAdminUserAgent(long session) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// Boxing the session as a Long is required by the Object array parameter; the agent comes
		// back typed as Object and is cast to UserAgent.
		Object $result = ref.invoke(this, $method_getAdminUserAgent_5, new Object[] { new Long(session) }, -6972055609830872829L);
		return ((UserAgent) $result);
            }
	    // Index 5 selects getAdminUserAgent; the layout matches getUserAgent at index 9.
	    RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeLong(session);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
                Object $result = call.getInputStream().readObject();
		return ((UserAgent) $result);
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of getConnectorUserAgent(long)
    public ConnectorUserAgent getConnectorUserAgent(long session) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// Same layout as getAdminUserAgent, but a connector agent is expected in the reply.
		Object $result = ref.invoke(this, $method_getConnectorUserAgent_6, new Object[] { new Long(session) }, -963253081244244093L);
		return ((ConnectorUserAgent) $result);
            }
	    // Index 6 selects getConnectorUserAgent in the operations table.
	    RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeLong(session);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
                Object $result = call.getInputStream().readObject();
		return ((ConnectorUserAgent) $result);
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of getHeartBeatInterval()
    public int getHeartBeatInterval() throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The int reply arrives boxed as an Integer and is unwrapped with intValue.
		Object $result = ref.invoke(this, $method_getHeartBeatInterval_7, null, -4068857759873279949L);
		return ((Integer) $result).intValue();
            }
	    RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
	    ref.invoke(call);
	    try {
		// The primitive int is read with readInt, so only IOException can occur and no
		// ClassNotFoundException handler is needed here.
		return (call.getInputStream().readInt());
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    // getHeartBeatInterval declares no application exception, so there is no handler for one;
	    // every checked exception other than RemoteException falls to the wrapping handler.
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of getServerOption(String)
    public String getServerOption(String option) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// The single option string is the whole argument array; a null option is sent as a null
		// element.
		Object $result = ref.invoke(this, $method_getServerOption_8, new Object[] { option }, 82960347914064899L);
		return ((String) $result);
            }
	    // Index 8 selects getServerOption in the operations table.
	    RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// writeObject accepts a null String and writes a null reference.
		out.writeObject(option);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
                Object $result = call.getInputStream().readObject();
		return ((String) $result);
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of getUserAgent(long)
    public UserAgent getUserAgent(long session) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// The session goes out boxed and the agent comes back cast to UserAgent, as in
		// getAdminUserAgent but with its own Method and hash.
		Object $result = ref.invoke(this, $method_getUserAgent_9, new Object[] { new Long(session) }, 8328456203524955967L);
		return ((UserAgent) $result);
            }
	    // Index 9 selects getUserAgent in the operations table.
	    RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeLong(session);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
                Object $result = call.getInputStream().readObject();
		return ((UserAgent) $result);
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of login(String, String)
    public UserAgent login(String name, String password) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// Same argument layout as adminLogin and connectorLogin; only the Method, the hash and, on
		// the stream path, index 10 differ.
		Object $result = ref.invoke(this, $method_login_10, new Object[] { name, password }, 3453761682389387417L);
		return ((UserAgent) $result);
            }
	    RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(name);
		// The password follows the name on the stream, matching the declared parameter order.
		out.writeObject(password);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
                Object $result = call.getInputStream().readObject();
		return ((UserAgent) $result);
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of registerNtfxAdapter(NotificationPushObserver)
    public long registerNtfxAdapter(NotificationPushObserver observer) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// The observer is the only argument; the long reply arrives boxed as a Long and is
		// unwrapped with longValue.
		Object $result = ref.invoke(this, $method_registerNtfxAdapter_11, new Object[] { observer }, -8351168585922515154L);
		return ((Long) $result).longValue();
            }
	    RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// If the observer is an exported remote object, RMI marshalling writes its stub instead of
		// a copy; otherwise it must be Serializable or this write fails with a MarshalException.
		out.writeObject(observer);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
		// The primitive result is read with readLong, with no object deserialization involved.
		return (call.getInputStream().readLong());
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of registerSQNtfxAdapter(NotificationPushObserver)
    public long registerSQNtfxAdapter(NotificationPushObserver observer) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// Identical to registerNtfxAdapter apart from the Method, the hash and operation index 12.
		Object $result = ref.invoke(this, $method_registerSQNtfxAdapter_12, new Object[] { observer }, 2624955691458969011L);
		return ((Long) $result).longValue();
            }
	    RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// The observer is marshalled under the same rules as in registerNtfxAdapter.
		out.writeObject(observer);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
		return (call.getInputStream().readLong());
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of sendPulse(long)
    public boolean sendPulse(long session) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// The Boolean reply is unwrapped with booleanValue to give the primitive the interface
		// declares.
		Object $result = ref.invoke(this, $method_sendPulse_13, new Object[] { new Long(session) }, 1771026868693189491L);
		return ((Boolean) $result).booleanValue();
            }
	    RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// The session is written as a raw long for operation 13.
		out.writeLong(session);
	    }
	    catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
		// readBoolean reads the single-byte primitive result.
		return (call.getInputStream().readBoolean());
            }
	    catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    }
	    finally {
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of setDebugLevel(int, String, String)
    public void setDebugLevel(int level, String options, String packets) throws RemoteException {
	try {
	    if (useNewInvoke) {
		// level is boxed as an Integer, while options and packets go in as they are, in declared
		// order; the void reply is ignored.
		ref.invoke(this, $method_setDebugLevel_14, new Object[] { new Integer(level), options, packets }, 4274785788504605855L);
            }
	    else {
		RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // The int, String, String order matches the declared parameters; any other order would
		    // misalign how the remote side reads them.
		    out.writeInt(level);
		    out.writeObject(options);
		    out.writeObject(packets);
		}
		catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
            }
	}
	catch (RuntimeException e) {
	    // setDebugLevel declares only RemoteException, so any other checked exception is wrapped
	    // by the last handler.
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }

// implementation of unRegisterNtfxAdapter(long)
    public void unRegisterNtfxAdapter(long ntfxadapterID) throws ServerOperationFailed, RemoteException {
	try {
	    if (useNewInvoke) {
		// The identifier is boxed as a Long for the reflective call, and the void reply is
		// discarded.
		ref.invoke(this, $method_unRegisterNtfxAdapter_15, new Object[] { new Long(ntfxadapterID) }, 2964016404452499526L);
            }
	    else {
		// Index 15, the last entry of the operations table.
		RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeLong(ntfxadapterID);
		}
		catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		// The call is released right after invoke because there is no reply to read.
		ref.done(call);
            }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (RemoteException e) {
	    throw e;
	}
	catch (ServerOperationFailed e) {
	    throw e;
	}
	catch (Exception e) {
	    // Only checked exceptions that are neither RemoteException nor ServerOperationFailed reach
	    // this wrapping step.
	    throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // class fields
    private static final Operation[] operations = {
        new Operation("com.belnonex.iflow.server.intf.UserAgent adminLogin(java.lang.String, java.lang.String)"),
        new Operation("void adminLogout(long)"),
	new Operation("com.belnonex.iflow.server.intf.ConnectorUserAgent connectorLogin(java.lang.String, java.lang.String)"),
	new Operation("void connectorLogout(long)"),
	new Operation("java.lang.String dumpServerStatistics()"),
	new Operation("com.belnonex.iflow.server.intf.UserAgent getAdminUserAgent(long)"),
	new Operation("com.belnonex.iflow.server.intf.ConnectorUserAgent getConnectorUserAgent(long)"),
	new Operation("int getHeartBeatInterval()"),
	new Operation("java.lang.String getServerOption(java.lang.String)"),
	new Operation("com.belnonex.iflow.server.intf.UserAgent getUserAgent(long)"),
	new Operation("com.belnonex.iflow.server.intf.UserAgent login(java.lang.String, java.lang.String)"),
	new Operation("long registerNtfxAdapter(com.belnonex.iflow.server.intf.NotificationPushObserver)"),
	new Operation("long registerSQNtfxAdapter(com.belnonex.iflow.server.intf.NotificationPushObserver)"),
	new Operation("boolean sendPulse(long)"),
	new Operation("void setDebugLevel(int, java.lang.String, java.lang.String)"),
	new Operation("void unRegisterNtfxAdapter(long)")
	};
    
    /**
     * Sent with every stream-path call to identify the Server interface; it and the operation
     * indices must stay in step with the operations table. As a compile-time constant, it is
     * usable from any method regardless of where it is declared.
     */
    private static final long interfaceHash = -7679737640337525983L;
    
    /**
     * Fixed stream version for this serializable stub class; both ends must agree on it when a
     * stub is passed between virtual machines, or deserialization fails.
     */
    private static final long serialVersionUID = 2;
}
