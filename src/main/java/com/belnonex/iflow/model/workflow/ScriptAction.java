package com.belnonex.iflow.model.workflow;

/**
 * A timer action of type 2, a script action; it is set up through getScriptAction and setScriptAction
 * declared on TimerAction.
 */
public interface ScriptAction extends TimerAction {
}
