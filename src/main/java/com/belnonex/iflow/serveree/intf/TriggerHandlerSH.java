/*
 * Local home for the trigger handler session bean; create takes no arguments and returns a
 * TriggerHandlerSR.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/** ********************************************************************************************
 * TriggerHandlerSH: Session local home interface
 **********************************************************************************************/
public interface TriggerHandlerSH extends EJBLocalHome
{
	/**
	 * Creation failures surface as CreateException or ServerOperationFailed.
	 */
	public TriggerHandlerSR create () throws CreateException, ServerOperationFailed;
}
