package com.belnonex.iflow.serveree.impl.serverimpl;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * The message-driven bean of the enactment and timer task topics: each message is handed to the
 * enactment (EnactmentSB).
 */
public class EnactmentMDB implements MessageDrivenBean, MessageListener {

	private MessageDrivenContext context;
	private EnactmentSB enactment = new EnactmentSB();

	public void ejbCreate() {
	}

	public void setMessageDrivenContext(MessageDrivenContext context) {
		this.context = context;
	}

	public void ejbRemove() {
	}

	public void onMessage(Message msg) {
		enactment.onMessage(msg);
	}
}
