/*
 * Local home for the database helper session bean. Callers in the same container get a
 * DbAccessHelperSR from create and call it without RMI.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/** ********************************************************************************************
 * DbAccessHelperSH: Session local home interface
 **********************************************************************************************/
public interface DbAccessHelperSH extends EJBLocalHome
{
	/**
	 * No arguments are passed, so nothing about the caller is bound into the helper when it is
	 * made. A failure surfaces as CreateException or ServerOperationFailed.
	 */
	DbAccessHelperSR create () throws CreateException, ServerOperationFailed;
}
