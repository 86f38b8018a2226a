package com.belnonex.iflow.test;

import javax.ejb.EJBLocalObject;

/**
 * The local interface of the example bean.
 */
public interface EjbProxyExampleSR extends EJBLocalObject {
	public String hello(String name);
}
