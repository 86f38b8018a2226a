/*
 * EJB home interface whose create call yields the remote AITSBeanSR session object.
 */
package com.belnonex.iflow.apps.aits.intf;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AITSBeanSH extends EJBHome
{
	public AITSBeanSR create() throws CreateException,RemoteException;
}
