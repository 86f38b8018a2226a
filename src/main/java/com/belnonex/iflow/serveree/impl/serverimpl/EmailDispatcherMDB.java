/*
 * Receives JMS messages and passes each one to an EmailDispatcherSB instance it creates itself,
 * without a container lookup.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * The message-driven bean of the e-mail notification topic: each message is handed to the
 * e-mail dispatcher (EmailDispatcherSB).
 */
public class EmailDispatcherMDB implements MessageDrivenBean, MessageListener {
	private static DebugLog dLog = new DebugLog("EmailDispatcherMDB");

	private MessageDrivenContext context;
	/**
	 * A plain instance, so its session context is never set; the dispatch only needs onMessage and
	 * the static send.
	 */
	private EmailDispatcherSB dispatcher = new EmailDispatcherSB();

	public void ejbCreate() {
	}

	public void setMessageDrivenContext(MessageDrivenContext context) {
		this.context = context;
	}

	public void ejbRemove() {
	}

	public void onMessage(Message msg) {
		try {
			// Exceptions from the dispatch are only logged here and are never rethrown to the
			// container.
			dispatcher.onMessage(msg);
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "onMessage: " + e);
		}
	}
}
