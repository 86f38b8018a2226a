package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.impl.actionagent.IflowEnactmentContextImpl;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.server.impl.jsextension.JSUDAObject;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * What the Java actions of a node see while the engine enacts it: the process instance being
 * enacted and the node (activity instance) they run for. Both the RMI and the EJB engines use it.
 */
public class ServerEnactmentContextImpl implements ServerEnactmentContext
{
	private BaseProcessInstanceIntf p;
	private long activityInstanceId;

	public ServerEnactmentContextImpl(BaseProcessInstanceIntf p, long activityInstanceId)
	{
		this.p = p;
		this.activityInstanceId = activityInstanceId;
	}

	public String getActor() throws Exception
	{
		return p.getActivityActor(activityInstanceId);
	}

	public long getCurrentProcessId() throws Exception
	{
		return p.getTWFElementId();
	}

	public String getProcessName()
	{
		return p.getProcessName();
	}

	public String getProcessTitle()
	{
		return p.getProcessTitle();
	}

	public String getProcessDescription()
	{
		return p.getProcessDescription();
	}

	public int getProcessPriority()
	{
		return p.getProcessPriority();
	}

	public String[] getProcessOwners() throws Exception
	{
		return p.getOwners();
	}

	public void setProcessName(String name) throws Exception
	{
		p.setProcessName(name);
	}

	public void setProcessTitle(String title) throws Exception
	{
		p.setProcessTitle(title);
	}

	public void setProcessDescription(String description) throws Exception
	{
		p.setProcessDescription(description);
	}

	public void setProcessPriority(int priority) throws Exception
	{
		p.setProcessPriority(priority);
	}

	public void setProcessOwners(String[] processOwners) throws Exception
	{
		p.setProcessOwners(processOwners);
	}

	public void setOwners(String[] processOwners) throws Exception
	{
		p.setOwners(processOwners);
	}

	public String getProcessAttribute(String attributeName) throws Exception
	{
		return attribute(attributeName).ve.value;
	}

	public String getProcessAttributeStringType(String attributeName) throws Exception
	{
		return DataTypeEnum.from_int(attribute(attributeName).ve.type).toString();
	}

	public int getProcessAttributeType(String attributeName) throws Exception
	{
		return attribute(attributeName).ve.type;
	}

	private NameValueStruct attribute(String name) throws ServerOperationFailed
	{
		return p.getProcessDataSetElements(new String[] {name})[0];
	}

	public void setProcessAttribute(String attributeName, String value) throws Exception
	{
		p.setOneProcessDataSetElement(attributeName, value);
	}

	/**
	 * The form the scripts call unqualified, e.g. setProcessAttribute('str', 'string', x): the
	 * attribute keeps the type the plan gives it, and a read-only one is written too.
	 */
	public void setProcessAttribute(String attributeName, String type, String value) throws Exception
	{
		p.setScriptProcessDataSetElement(attributeName, value);
	}

	public String[] getAllAttributeNames() throws Exception
	{
		AVLElement[] all = p.getAllProcessDataSetElements(null);
		String[] names = new String[all.length];
		for (int i = 0; i < all.length; i++)
			names[i] = all[i].name;
		return names;
	}

	public String getProcessInitiator() throws Exception
	{
		return p.getProcessInitiator();
	}

	public String getAttachment(String name) throws Exception
	{
		NameValueStruct[] a = p.getAttachments(null);
		for (int i = 0; i < a.length; i++)
			if (a[i].name.equals(name))
				return a[i].ve.value;
		return null;
	}

	public String[] getAllAttachmentNames() throws Exception
	{
		NameValueStruct[] a = p.getAttachments(null);
		String[] names = new String[a.length];
		for (int i = 0; i < a.length; i++)
			names[i] = a[i].name;
		return names;
	}

	public void addAttachment(String name, String path) throws Exception
	{
		p.addAttachment(null, path, name);
	}

	public void deleteAttachment(String name) throws Exception
	{
		p.deleteAttachment(null, name);
	}

	public String[] getGroupMembers(String name) throws Exception
	{
		return p.getMembers(name);
	}

	public long getCurrentActivityId() throws Exception
	{
		return activityInstanceId;
	}

	public String[] getActivityAssignees() throws Exception
	{
		return p.getActivityAssignees(activityInstanceId);
	}

	public void setActivityAssignees(String[] activityAssignees) throws Exception
	{
		p.setActivityAssignees(activityInstanceId, activityAssignees);
	}

	public String getActivityName() throws Exception
	{
		return p.getActivityName(activityInstanceId);
	}

	public String getProcessDefinitionId() throws Exception
	{
		return Long.toString(p.getProcessDefinitionId());
	}

	public String getProcessDefinitionName() throws Exception
	{
		return p.getProcessDefinitionDetails().label;
	}

	public String[] getChoices() throws Exception
	{
		ArrowInstanceStruct[] a = p.getObligations(activityInstanceId);
		String[] labels = new String[a.length];
		for (int i = 0; i < a.length; i++)
			labels[i] = a[i].label;
		return labels;
	}

	public String[] splitString(String entity) throws Exception
	{
		return Util.convertToStringArray(entity);
	}

	public String joinString(String[] fields) throws Exception
	{
		return Util.convertToCommaString(fields);
	}

	/**
	 * Runs a node's script (the second argument names it: body, epilogue, role...) with this
	 * context as "sec"; the context's methods are also called unqualified
	 * (getProcessAttribute('x')), and noOp(...) (the marker of a complex condition) does nothing.
	 * UDA.name reads and writes an attribute by its sanitized name, as the Expression Builder
	 * writes it (UDA.amount &gt; 100). Returns the result as a string (null for undefined). A
	 * failing script gives 10405 with the script's message (Rhino's exceptions hold its scope,
	 * which does not serialize).
	 */
	public String evaluateScript(String script, String scriptLanguage) throws Exception
	{
		Context cx = Context.enter();
		try
		{
			Scriptable scope = cx.initStandardObjects(null);
			Scriptable self = Context.toObject(this, scope);
			ScriptableObject.putProperty(scope, SERVER_ENACTMENT_CONTEXT, self);
			scope.setPrototype(self);
			JSUDAObject uda = new JSUDAObject();
			uda.setParentScope(scope);
			uda.setEnactmentContext(new IflowEnactmentContextImpl(null, p, activityInstanceId, null, null));
			ScriptableObject.putProperty(scope, "UDA", uda);
			cx.evaluateString(scope, "function noOp() {}", "noOp", 1, null);
			Object result = cx.evaluateString(scope, script, scriptLanguage, 1, null);
			return result == null || result == Context.getUndefinedValue() ? null : Context.toString(result);
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.EVALUATION_OF_SCRIPT_FAILED, e.getMessage());
		}
		finally
		{
			Context.exit();
		}
	}

	/**
	 * Makes the choice (the label of an outgoing arrow) on the active node of the given activity
	 * definition, -1 for the node of this context. During an enactment the choice is enacted
	 * right after the current event, in the same transaction.
	 */
	public void makeChoiceAction(long activityDefinitionId, String choiceName) throws Exception
	{
		long id = activityInstanceId;
		if (activityDefinitionId != -1)
		{
			long[] active = p.getActiveActivities();
			id = -1;
			for (int i = 0; i < active.length && id == -1; i++)
				if (p.getActivityInstance(active[i]).activityDefinitionId == activityDefinitionId)
					id = active[i];
			if (id == -1)
				throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity definition " + activityDefinitionId);
		}
		p.postMakeChoiceEvt(id, choiceName);
	}

	/**
	 * Hands the node's work to the users of the comma-separated list: its work items are replaced
	 * by one for each of them.
	 */
	public void escalateActivity(String escalationTarget) throws Exception
	{
		String[] to = Util.convertToStringArray(escalationTarget);
		if (to.length == 0)
			throw new ServerOperationFailed(ErrorMessage.NO_ACTIVITY_ROLE_NAME_FOUND, "escalation of " + getActivityName());
		p.reassign(activityInstanceId, to, null);
	}

	public void sendEmail(String to, String cc, String bcc, String subject, String body, String from) throws Exception
	{
		EmailMessage msg = new EmailMessage();
		msg.tolist = Util.convertToStringArray(to);
		msg.cclist = Util.convertToStringArray(cc);
		msg.bcclist = Util.convertToStringArray(bcc);
		msg.subject = subject == null ? "" : subject;
		msg.message = body == null ? "" : body;
		msg.from = from == null ? "" : from;
		p.sendEmail(msg);
	}

	/**
	 * The attachment is a file path (several separated by ';'): the e-mail adapter attaches the
	 * files named by the bcc entries without "@".
	 */
	public void sendEmail(String to, String cc, String bcc, String subject, String body, String from, String attachmentFileName)
			throws Exception
	{
		if (attachmentFileName != null && attachmentFileName.length() > 0)
			bcc = (bcc == null || bcc.length() == 0 ? "" : bcc + ",") + attachmentFileName;
		sendEmail(to, cc, bcc, subject, body, from);
	}
}
