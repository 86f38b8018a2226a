package com.belnonex.iflow.test;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The local home of the example bean.
 */
public interface EjbProxyExampleSH extends EJBLocalHome {
	public EjbProxyExampleSR create() throws CreateException;
}
