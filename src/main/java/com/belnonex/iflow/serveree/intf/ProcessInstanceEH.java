/*
 * Local home of the process instance entity bean, keyed by TWFElementPK like process definitions.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.serveree.impl.serverimpl.TWFElementPK;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ProcessInstanceEH extends EJBLocalHome
{
	ProcessInstanceER  findByPrimaryKey (TWFElementPK primary) throws FinderException, ServerOperationFailed;
	/**
	 * A new instance is built from its ProcessDefinitionStruct, initial ProcessInstanceAVLElement
	 * properties, the data and voucher name/value arrays, and the creating userId.
	 * ProcessDefinitionIntf.createSubProc takes the same argument shapes.
	 */
	ProcessInstanceER  create (ProcessDefinitionStruct proc, ProcessInstanceAVLElement [] piVariables,
								NameValueStruct [] data, NameValueStruct [] vouchers, String userId)
								throws CreateException, ServerOperationFailed;
}
