/*
 * Remote EJB interface with four runner entry points, each taking a string array of arguments and
 * signalling remote failures through RemoteException.
 */
package com.belnonex.iflow.apps.aits.intf;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface AITSBeanSR extends EJBObject
{
	public void runPlanConstructor( String[] arg0) throws RemoteException;

	public void runProcessEnactor( String[] arg0) throws RemoteException;
	
	public void runDMSImpl( String[] arg0) throws RemoteException;
	
	public void runAdmin( String[] arg0) throws RemoteException;
	
	
}
