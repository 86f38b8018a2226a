package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.server.intf.TWFElementIterator;

import javax.ejb.EJBLocalObject;

/** ********************************************************************************************
 * ElementIteratorSR: Session local remote interface
 **********************************************************************************************/
public interface ElementIteratorSR extends EJBLocalObject, TWFElementIterator
{
}
