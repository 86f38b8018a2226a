/*
 * Stand-in for javax.rmi.PortableRemoteObject (RMI-IIOP, removed from the JDK in 11). The glassfish
 * CORBA version cannot export an object over JRMP without static stubs, so this delegate exports
 * over JRMP on an anonymous port (run with -Djava.rmi.server.ignoreStubClasses=true so that dynamic
 * proxies are used) and narrows with a checked cast.
 */
package javax.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class PortableRemoteObject {

	public static void exportObject(Remote obj) throws RemoteException {
		UnicastRemoteObject.exportObject(obj, 0);
	}

	public static Object narrow(Object narrowFrom, Class narrowTo) throws ClassCastException {
		if (narrowFrom == null)
			return null;
		if (!narrowTo.isInstance(narrowFrom))
			throw new ClassCastException(narrowFrom.getClass().getName() + " cannot be narrowed to " + narrowTo.getName());
		return narrowFrom;
	}
}
