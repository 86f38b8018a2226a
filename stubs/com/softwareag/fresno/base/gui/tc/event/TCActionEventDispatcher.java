/*
 * Stand-in for the vendor class com.softwareag.fresno.base.gui.tc.event.TCActionEventDispatcher
 * (not served by any registry): an ActionListener that calls a named method of a target,
 * passing the event when the method takes one.
 */
package com.softwareag.fresno.base.gui.tc.event;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TCActionEventDispatcher implements ActionListener {
	private Object target;
	private Method method;
	private boolean passEvent;

	/**
	 * @param passEvent true to call method(AWTEvent), false to call method()
	 * @throws NoSuchMethodException when the target has no such public method
	 */
	public TCActionEventDispatcher(Object target, String methodName, boolean passEvent) throws NoSuchMethodException {
		this.target = target;
		this.passEvent = passEvent;
		method = passEvent ? target.getClass().getMethod(methodName, new Class[] {AWTEvent.class})
				: target.getClass().getMethod(methodName, new Class[0]);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			method.invoke(target, passEvent ? new Object[] {e} : new Object[0]);
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getTargetException();
			throw t instanceof RuntimeException ? (RuntimeException)t : new RuntimeException(t);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}
}
