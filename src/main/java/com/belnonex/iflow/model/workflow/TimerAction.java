/*
 * Declares the operations of one timer action. The action has an int type code read and written
 * through getType and setType. For each kind of action, it has string getter and setter pairs for
 * that kind's settings, and getTimerChoice and setTimerChoice hold one more string. Every method
 * may throw ModelException.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * One action a timer runs when it expires: script, e-mail, escalation, Java action set or
 * completion. Which getters apply depends on the action type.
 */
public interface TimerAction {
	public String getEscalateActionGroupList() throws ModelException;

	public String getEscalateActionNameList() throws ModelException;

	public String getJavaActionSet() throws ModelException;

	/**
	 * Goes with setScriptAction; ScriptAction marks type 2 as the script kind.
	 */
	public String getScriptAction() throws ModelException;

	/**
	 * The six getSendMailAction getters and their setters cover the sender, recipients, subject
	 * and body, which SendMailAction ties to a type 1 action.
	 */
	public String getSendMailActionBcc() throws ModelException;

	public String getSendMailActionBody() throws ModelException;

	public String getSendMailActionCc() throws ModelException;

	public String getSendMailActionFrom() throws ModelException;

	public String getSendMailActionSubject() throws ModelException;

	public String getSendMailActionTo() throws ModelException;

	public String getTimerChoice() throws ModelException;

	/**
	 * ScriptAction and SendMailAction give 1 as e-mail and 2 as script; the codes of the other
	 * kinds are not listed here.
	 */
	public int getType() throws ModelException;

	public void setEscalateActionGroupList(String nameListAtt) throws ModelException;

	public void setEscalateActionNameList(String nameListAtt) throws ModelException;

	public void setJavaActionSet(String timerJavaActionSetAttName) throws ModelException;

	public void setScriptAction(String scriptAtt) throws ModelException;

	public void setSendMailActionBcc(String bccAtt) throws ModelException;

	public void setSendMailActionBody(String bodyAtt) throws ModelException;

	public void setSendMailActionCc(String ccAtt) throws ModelException;

	public void setSendMailActionFrom(String fromAtt) throws ModelException;

	public void setSendMailActionSubject(String subjectAtt) throws ModelException;

	public void setSendMailActionTo(String toAtt) throws ModelException;

	public void setTimerChoice(String timerChoice) throws ModelException;

	public void setType(int actionType) throws ModelException;
}
