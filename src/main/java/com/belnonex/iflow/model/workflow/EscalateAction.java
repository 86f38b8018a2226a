package com.belnonex.iflow.model.workflow;

/**
 * A timer action of type 3, an escalation action; it is set up through the escalation name and group lists
 * declared on TimerAction.
 */
public interface EscalateAction extends TimerAction {
}
