/*
 * Remote home for the email dispatcher bean; create takes no arguments and returns
 * EmailDispatcherSR.
 */
package com.belnonex.iflow.serveree.intf;

/**
 * 	ejb home interface
 *
 */
public interface EmailDispatcherSH extends javax.ejb.EJBHome
{
    public com.belnonex.iflow.serveree.intf.EmailDispatcherSR create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
