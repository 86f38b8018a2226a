/*
 * Declares the design-time API of a process definition: building its node and arrow graph,
 * managing data item references, timers, triggers, scripts and Java action sets, converting to and
 * from XPDL and BPEL as streams or DOM documents, and creating process instances or saving under
 * another template name. The one implemented method, getTriggersByName, works only through
 * getTriggers, getNodes and each node's supportTrigger and getTriggers, so it returns whatever
 * those report for the plan's current state.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * A process definition: its nodes, arrows, data item references, timers, triggers and scripts.
 * Changes need edit mode (startEdit, then commitEdit or cancelEdit).
 */
public interface Plan {
	public Arrow addArrow(String arrowName, Node sourceNode, Node targetNode) throws ModelException;

	/**
	 * Overload that also takes the arrow type as a long; the form without a type declares only
	 * ModelException.
	 */
	public Arrow addArrow(String arrowName, long arrowType, Node sourceNode, Node targetNode) throws WFServerException, WFInternalException, ModelInternalException;

	public DataItemRef addDataItemRef(String dataItemRefName, String dataItemRefType) throws ModelInternalException;

	/**
	 * Full form of addDataItemRef: besides name, type and value it sets the dimension and measure
	 * flags, the cube name and the aggregates string.
	 */
	public DataItemRef addDataItemRef(String dataItemRefName, String dataItemRefType, String dataItemRefValue, boolean isDimension, boolean isMeasure, String cubeName, String aggregates) throws ModelInternalException;

	public DataItemRef addDataItemRef(String dataItemRefName, String dataItemRefType, String val) throws ModelInternalException;

	/**
	 * nodeType takes the codes given on the node interfaces, for instance 1 exit, 2 activity, 4
	 * AND join, 5 condition, 6 OR join, 8 delay and 9 chained process.
	 */
	public Node addNode(String name, int nodeType) throws ModelInternalException, WFServerException, WFInternalException;

	public Node addNode(Node myNode) throws ModelException;

	public void addPlanListener(PlanListener listener) throws WFInternalException, WFServerException, ModelInternalException;

	public TimerDef addTimer(TimerDef td) throws ModelException;

	public TriggerDef addTrigger(String name, int triggerType) throws ModelException;

	public void cancelEdit() throws ModelInternalException, WFServerException, WFInternalException;

	public void commitEdit() throws WFServerException, WFInternalException, ModelInternalException;

	public void convertFromBPEL(InputStream in) throws ModelException;

	public void convertFromXPDL(InputStream in) throws ModelException;

	public void convertFromXPDLDom(Document doc) throws ModelException;

	public void convertToBPEL(OutputStream out) throws ModelException;

	public void convertToXPDL(OutputStream out) throws ModelException;

	public void convertToXPDL(OutputStream out, Properties props) throws ModelException;

	public Document convertToXPDLDom() throws ModelException;

	public Document convertToXPDLDom(Properties props) throws ModelException;

	public Plan createProcessDef() throws WFInternalException, WFServerException, ModelInternalException;

	public ProcessInstance createProcessInstance() throws WFServerException, WFInternalException, ModelInternalException;

	public Arrow getArrow(long arrowId);

	public Arrow[] getArrows();

	public JavaActionSet getCommitJavaActionSet() throws ModelException;

	public String getCommitScript();

	public DataItemRef getDataItemRef(String dataItemRefName);

	public DataItemRef[] getDataItemRefs();

	public String getDesc();

	public Document getExtendedAttributes() throws ModelException;

	public long getId();

	public JavaActionSet getInitJavaActionSet() throws ModelException;

	public String getInitScript();

	public String getName();

	public Node getNode(long nodeId);

	public Node[] getNodes();

	public String getOwner() throws ModelException;

	public String getPlanIdentifier();

	public String getPlanURI() throws ModelException;

	public String getProcOwnerRole();

	public JavaActionSet getProcOwnerRoleJavaActionSet() throws ModelException;

	public String getProcOwnerRoleScript();

	public int getState();

	public TimerDef getTimer(long tdid) throws ModelException;

	public TimerDef[] getTimers() throws ModelException;

	public String getTitle();

	public TriggerDef getTrigger(long triggerId) throws ModelException;

	public TriggerDef[] getTriggers() throws ModelException;

	public TriggerDef[] getTriggers(int type) throws ModelException;

	/**
	 * The triggers of the plan and of its nodes that carry the given name (an exact match); an
	 * empty array when there is none.
	 */
	public default TriggerDef[] getTriggersByName(String name) throws ModelException {
		// Matches go into the vector in order: plan-level triggers first, then each node's
		// triggers in getNodes order; equal names found in several places are all kept.
		Vector found = new Vector();
		// A null array from getTriggers or getNodes counts as empty, because each loop checks for
		// null before reading its length.
		TriggerDef[] trigs = getTriggers();
		// Matching is an exact, case-sensitive equals; a null name argument matches nothing, since
		// equals(null) is false.
		for (int i = 0; trigs != null && i < trigs.length; i++)
			if (trigs[i].getName().equals(name))
				found.addElement(trigs[i]);
		Node[] nodes = getNodes();
		for (int n = 0; nodes != null && n < nodes.length; n++) {
			// Nodes whose supportTrigger is false are skipped, so getTriggers is only called on
			// node types that support triggers.
			if (!nodes[n].supportTrigger())
				continue;
			// Reuses trigs for this node's list; the same null check and exact match apply as for
			// the plan's own triggers.
			trigs = nodes[n].getTriggers();
			for (int i = 0; trigs != null && i < trigs.length; i++)
				if (trigs[i].getName().equals(name))
					found.addElement(trigs[i]);
		}
		// The array is sized to the match count, so no match gives a zero-length array rather than
		// null; for example two plan matches and one node match give length 3, with the plan
		// triggers at indexes 0 and 1.
		TriggerDef[] result = new TriggerDef[found.size()];
		found.copyInto(result);
		return result;
	}

	public String getVersion();

	/**
	 * Declares no checked exception, unlike isLockedByOthers, so it can be tested without a try
	 * block.
	 */
	public boolean isInEditMode();

	public boolean isLockedByOthers() throws ModelException;

	public boolean isPlanChanged() throws ModelInternalException, WFInternalException, WFServerException;

	public void removeAllDataItemRefs() throws ModelInternalException;

	public void removeArrow(long id) throws ModelInternalException, WFServerException, WFInternalException;

	public void removeDataItemRef(String dataItemRefName) throws ModelInternalException;

	public void removeNode(long nodeId) throws WFServerException, WFInternalException, ModelInternalException;

	public void removePlanListener(PlanListener listener);

	public void removeTimer(TimerDef td) throws ModelException;

	public void removeTrigger(long triggerId) throws ModelException;

	public void removeTriggers() throws ModelException;

	public void reorderTimers(TimerDef[] tds) throws ModelException;

	public Plan saveAs(String templateName) throws ModelInternalException, WFInternalException, WFServerException;

	public void setCommitJavaActionSet(JavaActionSet actionSet) throws ModelException;

	public void setCommitScript(String script);

	public void setDesc(String description) throws ModelInternalException;

	public void setExtendedAttributes(Document attrs) throws ModelException;

	public void setInitJavaActionSet(JavaActionSet actionSet) throws ModelException;

	public void setInitScript(String script);

	public void setName(String name) throws ModelInternalException;

	public void setOwner(String owner) throws ModelException;

	public void setPlanIdentifier(String identifier);

	public void setProcOwnerRole(String owner);

	public void setProcOwnerRoleJavaActionSet(JavaActionSet actionSet) throws ModelException;

	public void setProcOwnerRoleScript(String script);

	/**
	 * Takes a whole array of timers, alongside addTimer, removeTimer and reorderTimers for single
	 * changes and ordering.
	 */
	public void setTimers(TimerDef[] timers) throws ModelException;

	public void setTitle(String title) throws ModelInternalException;

	public void setWFSession(WFSession wfs);

	public void startEdit() throws WFServerException, WFInternalException, ModelInternalException;

	public String validateProcessDef() throws ModelException;
}
