/*
 * Remote interface that hands a JMS Message to the email dispatcher bean through onMessage, which
 * may raise ServerOperationFailed.
 */
package com.belnonex.iflow.serveree.intf;

import javax.ejb.EJBObject;

/**
 * Email Dispatcher ejb remote interface
 *
 */
public interface EmailDispatcherSR extends EJBObject
{
    public void onMessage(javax.jms.Message aMsg) throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.ServerOperationFailed;
}
