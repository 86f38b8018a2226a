/*
 * Declares the run-time API of one process: its life cycle (start, suspend, resume, abort), its
 * identity, plan, creation and closing times, its node, arrow, data item, attachment, form and
 * timer instances, and its observers and listeners. It offers two separate begin-end pairs,
 * startEdit with commitEdit or cancelEdit, and startStructuralEdit with commitStructuralEdit or
 * cancelStructuralEdit, each with its own in-mode query. Node instances are found by id or by
 * their plan Node, and arrow instances by id or as the in and out arrows of a node instance id.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Properties;

/**
 * One running (or archived) process: its node and arrow instances, data items, attachments,
 * timers and state. Data changes need edit mode; structural changes need structural edit mode.
 */
public interface ProcessInstance {
	public void abort() throws WFInternalException, WFServerException, ModelInternalException;

	/**
	 * Like resetNodeInstance, takes the node instance object, while removeNodeInstance takes its
	 * id.
	 */
	public void activateNodeInstance(NodeInstance ni) throws WFServerException, WFInternalException, ModelInternalException;

	/**
	 * This overload takes an explicit int arrow instance type and declares the server, internal
	 * and model exceptions separately; the shorter overload declares only ModelException.
	 */
	public ArrowInstance addArrowInstance(String arrowInstanceName, int arrowInstanceType, NodeInstance sourceNodeInstance, NodeInstance targetNodeInstance) throws WFInternalException, WFServerException, ModelInternalException;

	public ArrowInstance addArrowInstance(String aiName, NodeInstance sourceNodeInstance, NodeInstance targetNodeInstance) throws ModelException;

	public AttachmentRef addAttachment(String attachmentName, String attachmentPath) throws WFServerException, WFInternalException, ModelInternalException;

	public DataItem addDataItem(String dataItemName, String dataItemType, String dataItemValue) throws WFServerException, WFInternalException, ModelInternalException;

	/**
	 * Forms belong to a node instance: addForm, removeForm and setForms all take the NodeInstance
	 * they apply to alongside the form name or list.
	 */
	public FormRef addForm(String formName, String formPath, NodeInstance nodeInstance) throws WFServerException, WFInternalException, ModelInternalException;

	/**
	 * type takes the node type codes given on the node interfaces, for instance 2 for an activity
	 * node or 8 for a delay node.
	 */
	public NodeInstance addNodeInstance(String name, int type) throws WFInternalException, WFServerException, ModelInternalException;

	/**
	 * removeObserver takes the same uri and protocol pair, so keep both to undo this call.
	 */
	public void addObserver(String uri, int protocol) throws ModelException;

	public void addProcessInstanceListener(ProcessInstanceListener listener) throws WFServerException, WFInternalException, ModelInternalException;

	public TimerDef addTimer(TimerDef timer) throws ModelException;

	public void cancelEdit() throws WFServerException, WFInternalException;

	public void cancelStructuralEdit() throws WFInternalException, WFServerException, ModelInternalException;

	public void commitEdit() throws WFServerException, WFInternalException;

	public void commitStructuralEdit() throws WFInternalException, WFServerException, ModelInternalException;

	/**
	 * Takes the arrow instance object, whereas removeArrowInstance takes its id.
	 */
	public void deactivateArrowInstance(ArrowInstance ai) throws WFInternalException, WFServerException, ModelInternalException;

	public ArrowInstance getArrowInstance(long aiId);

	public ArrowInstance[] getArrowInstances();

	public AttachmentRef getAttachment(String attachmentName) throws ModelInternalException;

	public AttachmentRef[] getAttachments();

	public long getClosedTime();

	public long getCreationTime();

	/**
	 * getDataItem declares no checked exception, while getDataItemType and getDataItemValue
	 * declare ModelInternalException; hasDataItem tests a name without reading its value.
	 */
	public DataItem getDataItem(String dataItemName);

	public String getDataItemType(String dataItemName) throws ModelInternalException;

	public String getDataItemValue(String dataItemName) throws ModelInternalException;

	public DataItem[] getDataItems();

	public String getDescription();

	/**
	 * The int array chooses which process history fields the returned enumeration reports.
	 */
	public IflowEnumeration getHistory(int[] processHistoryFields) throws WFInternalException, WFServerException, ModelInternalException;

	public long getId();

	/**
	 * Takes a node instance id rather than an object; getOutArrowInstances is the matching call
	 * for arrows leaving that node instance.
	 */
	public ArrowInstance[] getInArrowInstances(long niId) throws ModelException;

	public String getInitialDescription() throws ModelException;

	public String getInitialName() throws ModelException;

	public String getInitialTitle() throws ModelException;

	public String getInitiator();

	public ArrowInstance[] getMemberArrowInstances() throws ModelException;

	public NodeInstance[] getMemberNodeInstances() throws ModelException;

	public String getName();

	/**
	 * Overloaded lookup: this one by node instance id, the next one by the plan Node the instance
	 * stands for.
	 */
	public NodeInstance getNodeInstance(long id) throws ModelInternalException;

	public NodeInstance getNodeInstance(Node node) throws ModelInternalException;

	public NodeInstance[] getNodeInstances();

	public ArrowInstance[] getOutArrowInstances(long niId) throws ModelException;

	public String[] getOwners();

	public long getParentProcessId();

	public String getParentProcessURI() throws ModelException;

	public Plan getPlan() throws WFServerException, WFInternalException, ModelInternalException;

	public String getPlanDescription();

	public long getPlanId();

	public String getPlanName();

	public String getPlanTitle();

	public int getPriority();

	public AttachmentRef[] getProcessAttachments() throws ModelException;

	/**
	 * Unlike getPriority, which declares no exception, this one may throw ModelException.
	 */
	public int getProcessPriority() throws ModelException;

	public String getProcessURI() throws ModelException;

	public int getSequenceId() throws ModelException;

	public int getState();

	public TimerStatus[] getStatusOfTimers() throws ModelException;

	public long getTemplateId() throws ModelException;

	public TimerDef getTimer(long tdid) throws ModelException;

	public TimerDef[] getTimers() throws ModelException;

	public String getTitle();

	public boolean hasDataItem(String dataItemName);

	/**
	 * isInEditMode and isInStructuralEditMode declare no exceptions, while isLockedForEdit
	 * declares WFInternalException and WFServerException.
	 */
	public boolean isInEditMode();

	public boolean isInStructuralEditMode();

	public boolean isLockedForEdit() throws WFInternalException, WFServerException;

	public void removeArrowInstance(long aiId) throws WFInternalException, WFServerException, ModelInternalException;

	public void removeAttachment(String attachmentName) throws WFServerException, WFInternalException, ModelInternalException;

	public void removeDataItem(String dataItemName) throws WFServerException, WFInternalException, ModelInternalException;

	public void removeForm(String formName, NodeInstance nodeInstance) throws WFServerException, WFInternalException, ModelInternalException;

	public void removeNodeInstance(long niId) throws WFInternalException, WFServerException, ModelInternalException;

	public void removeObserver(String uri, int protocol) throws ModelException;

	/**
	 * removeTimer is overloaded: by the TimerDef object here, or by a timer instance id in the
	 * next overload.
	 */
	public void removeTimer(TimerDef td) throws ModelException;

	public void removeTimer(long timerInstanceId) throws ModelException;

	public void resetNodeInstance(NodeInstance ni) throws WFServerException, WFInternalException, ModelInternalException;

	public void resume() throws WFInternalException, WFServerException, ModelInternalException;

	public void setAttachments(AttachmentRef[] attachments) throws WFInternalException, WFServerException, ModelInternalException;

	/**
	 * Takes name-value pairs as Properties; hasDataItem or getDataItem can check that a name
	 * exists first.
	 */
	public void setDataItemValues(Properties nvlist) throws WFInternalException, WFServerException, ModelInternalException;

	public void setDataItems(DataItem[] dataItems) throws WFServerException, WFInternalException, ModelInternalException;

	public void setDescription(String description);

	public void setForms(FormRef[] forms, NodeInstance nodeInstance) throws WFServerException, WFInternalException, ModelInternalException;

	public void setName(String name);

	public void setPriority(int priority);

	public void setTitle(String title);

	public void start() throws WFServerException, WFInternalException, ModelInternalException;

	public void startEdit() throws WFServerException, WFInternalException, ModelInternalException;

	public void startStructuralEdit() throws WFInternalException, WFServerException, ModelInternalException;

	public void suspend() throws WFInternalException, WFServerException, ModelInternalException;
}
