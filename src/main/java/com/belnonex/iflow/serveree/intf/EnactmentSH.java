/*
 * Remote home for the enactment bean; create takes no arguments and returns an EnactmentSR, which
 * accepts JMS messages.
 */
package com.belnonex.iflow.serveree.intf;

import javax.ejb.EJBHome;

/**
 * SH of the EnactmentEJB ejb
 *
 */
public interface EnactmentSH extends EJBHome
{
    public com.belnonex.iflow.serveree.intf.EnactmentSR create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
