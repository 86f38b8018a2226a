package com.belnonex.iflow.test;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The example bean of the bean Java actions (stateless, local, deployed with the EJB edition
 * under this class's name): an action naming it with the method hello and one data item
 * leaves "Hello, &lt;value&gt;!" in its return data item.
 */
public class EjbProxyExample implements SessionBean {

	public void ejbCreate() {
	}

	public void setSessionContext(SessionContext context) {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public String hello(String name) {
		return "Hello, " + name + "!";
	}
}
