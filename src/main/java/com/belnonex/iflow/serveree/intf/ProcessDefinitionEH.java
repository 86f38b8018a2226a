/*
 * Local home of the process definition entity bean, keyed by TWFElementPK.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.serveree.impl.serverimpl.TWFElementPK;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ProcessDefinitionEH extends EJBLocalHome
{
	/**
	 * Under the EJB finder contract, a key with no matching entity is reported through
	 * FinderException.
	 */
	ProcessDefinitionER  findByPrimaryKey (TWFElementPK primary) throws FinderException, ServerOperationFailed;
	/**
	 * Builds a new definition entity from a ProcessDefinitionStruct together with veStamp, the
	 * acting userId and relSystem.
	 */
	ProcessDefinitionER  create (ProcessDefinitionStruct proc, int veStamp, String userId, String relSystem) throws CreateException, ServerOperationFailed;
}
