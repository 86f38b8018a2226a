package com.belnonex.iflow.model.workflow;

/**
 * A timer action of type 1, an e-mail action; it is set up through the sender, recipients, subject and body
 * declared on TimerAction.
 */
public interface SendMailAction extends TimerAction {
}
