/*
 * Local home for an iterator bean over stored elements. The caller fixes the query at creation,
 * then walks the results through the TWFElementIterator methods that ElementIteratorSR inherits.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.server.dataobjects.TWFFilter;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/** ********************************************************************************************
 * ElementIteratorSH: Session local home interface
 **********************************************************************************************/
public interface ElementIteratorSH extends EJBLocalHome
{
	/**
	 * The whole query is set here and nowhere else: element type, criteria, fields to select,
	 * ordering and a TWFFilter.
	 */
	ElementIteratorSR create (String type, CriteriaStruct [] criteria, String [] selectFields,
		OrderByStruct [] orderBys, TWFFilter filter) throws CreateException, ServerOperationFailed;
}
