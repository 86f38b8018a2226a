package com.belnonex.iflow.server.customize.intf;

import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;

/**
 * Customization code named by TWFServerGNEmailCustomizerClass: it may change the mail the server
 * sends when a work item reaches a user who is notified by e-mail (recipients, subject, text,
 * MIME type). The class needs a public no-argument constructor.
 */
public interface IflowGNEmailCustomizerInterface {

	public void customizeEmail(IflowGNContextInterface context, EmailMessage message)
			throws GNContextException;
}
