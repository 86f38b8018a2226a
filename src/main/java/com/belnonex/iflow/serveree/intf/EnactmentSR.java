package com.belnonex.iflow.serveree.intf;

import javax.ejb.EJBObject;

/**
 * SR of the EnactmentEJB ejb
 *
 */
public interface EnactmentSR extends EJBObject
{
    /**
     * Declares no ServerOperationFailed, unlike EmailDispatcherSR.onMessage.
     */
    public void onMessage(javax.jms.Message aMsg) throws java.rmi.RemoteException;
}
