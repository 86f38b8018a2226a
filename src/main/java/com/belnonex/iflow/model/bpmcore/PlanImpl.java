/*
 * Adapts a workflow-layer plan to the bpm Plan interface by holding one wrapped plan and
 * forwarding nearly every call to it unchanged, so the plan's data, edit state and listeners all
 * live in the wrapped object. Node methods are the only ones that translate types: nodes going in
 * are unwrapped from NodeImpl to their workflow node, and nodes coming out are wrapped in a new
 * NodeImpl that points back to this plan. Arrows, data item references, timers, triggers, process
 * instances and DOM documents pass through as workflow-layer objects without wrapping. The session
 * given at construction is kept in a public field next to the wrapped plan.
 */
package com.belnonex.iflow.model.bpmcore;

import com.belnonex.iflow.model.bpm.Action;
import com.belnonex.iflow.model.bpm.Node;
import com.belnonex.iflow.model.bpm.Plan;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * Business process plan that wraps a workflow plan and delegates
 * its calls to the wrapped plan.
 */
public class PlanImpl implements Plan {
	
    /**
     * Wrapped plan
     */
	public com.belnonex.iflow.model.workflow.Plan wPlan;

	/**
	 * Reference to the BPMSession this plan belongs to
	 */
	public BPMSessionImpl bpmSession;

	/**
	 * Constructs on basis of specific Plan passed as an argument.
	 * @param session session reference, BPMSessionImpl
	 * @param wrappedPlan Plan object wrapped in this object
	 */
	public PlanImpl(BPMSessionImpl session, com.belnonex.iflow.model.workflow.Plan wrappedPlan) {
		// Both references are stored as given, with no null check; a null wrappedPlan only shows
		// up later, as a NullPointerException from the first forwarded call.
		wPlan = wrappedPlan;
		bpmSession = session;
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getId()
	 */
	public long getId() {
		// The id is read straight from the wrapped plan, so two PlanImpl objects around the same
		// workflow plan report the same id.
		return wPlan.getId();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getName()
	 */
	public String getName() throws ModelException {
		return wPlan.getName();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getTitle()
	 */
	public String getTitle() throws ModelException {
		return wPlan.getTitle();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getDesc()
	 */
	public String getDesc() throws ModelException {
		return wPlan.getDesc();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#setName(java.lang.String)
	 */
	public void setName(String name) throws ModelException {
		wPlan.setName(name);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#setTitle(java.lang.String)
	 */
	public void setTitle(String title) throws ModelException {
		wPlan.setTitle(title);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#setDesc(java.lang.String)
	 */
	public void setDesc(String description) throws ModelException {
		wPlan.setDesc(description);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getOwner()
	 */
	public java.lang.String getOwner() throws ModelException {
		return wPlan.getOwner();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#startEdit()
	 */
	public void startEdit() throws ModelException {
		// Edit mode is held by the wrapped plan, so startEdit, cancelEdit, commitEdit and
		// isInEditMode on this wrapper see the same state as code that uses the workflow plan
		// directly.
		wPlan.startEdit();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#cancelEdit()
	 */
	public void cancelEdit() throws ModelException {
		wPlan.cancelEdit();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#commitEdit()
	 */
	public void commitEdit() throws ModelException {
		wPlan.commitEdit();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#isInEditMode()
	 */
	public boolean isInEditMode() {
		return wPlan.isInEditMode();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#isLockedByOthers()
	 */
	public boolean isLockedByOthers() throws ModelException {
		return wPlan.isLockedByOthers();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#isPlanChanged()
	 */
	public boolean isPlanChanged() throws ModelException {
		return wPlan.isPlanChanged();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#addPlanListener(com.belnonex.iflow.model.event.PlanListener)
	 */
	public void addPlanListener(PlanListener listener) throws ModelException {
		// Listeners are registered on the wrapped plan and hear the events it raises; no method in
		// this wrapper fires events itself.
		wPlan.addPlanListener(listener);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#removePlanListener(com.belnonex.iflow.model.event.PlanListener)
	 */
	public void removePlanListener(PlanListener listener) throws ModelException {
		wPlan.removePlanListener(listener);
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.Plan#addArrow(java.lang.String, long, Node, Node)
	 */
	public Arrow addArrow(String arrowName, long arrowType, Node sourceNode, Node targetNode) throws ModelException {
		// Both nodes must be NodeImpl instances, such as those returned by addNode, getNode or
		// getNodes of this class; any other Node implementation fails this cast with
		// ClassCastException, and a null node fails with NullPointerException when its wNode field
		// is read.
		com.belnonex.iflow.model.workflow.Node sourceWNode = ((NodeImpl) sourceNode).wNode;
		com.belnonex.iflow.model.workflow.Node targetWNode = ((NodeImpl) targetNode).wNode;
		// The new arrow comes back as the workflow-layer Arrow with no wrapper, unlike nodes.
		return wPlan.addArrow(arrowName, arrowType, sourceWNode, targetWNode);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getArrow(long)
	 */
	public Arrow getArrow(long arrowId) throws ModelException {
		return wPlan.getArrow(arrowId);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getArrows()
	 */
	public Arrow[] getArrows() throws ModelException {
		return wPlan.getArrows();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#removeArrow(long)
	 */
	public void removeArrow(long id) throws ModelException {
		wPlan.removeArrow(id);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#addNode(java.lang.String, int)
	 */
	public Node addNode(String name, int nodeType) throws ModelException {
		// The wrapped plan creates the node, and the result is wrapped in a new NodeImpl tied to
		// this plan, so each call yields a distinct wrapper object.
		return new NodeImpl(this, wPlan.addNode(name, nodeType));
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#addNode(com.belnonex.iflow.model.workflow.Node)
	 */
	public Node addNode(Node myNode) throws ModelException {
		// The given node is unwrapped to its workflow node before it is added, and whatever the
		// wrapped plan returns is wrapped again, so the returned Node is a new object and not
		// myNode itself.
		return new NodeImpl(this, wPlan.addNode(((NodeImpl) myNode).wNode));
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getNodes()
	 */
	public Node[] getNodes() throws ModelException {
		// Builds an array of the same length holding one new NodeImpl per workflow node, in the
		// same order; an empty workflow array gives an empty result.
		com.belnonex.iflow.model.workflow.Node[] bn = wPlan.getNodes();
		Node[] rNodes = new Node[bn.length];
		for (int i = 0; i < bn.length; i++) {
			// Because wrappers are created on every call, two calls return different objects for
			// the same node, and reference comparison between their results is always false.
			rNodes[i] = new NodeImpl(this, bn[i]);
		}
		return rNodes;
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getNode(long)
	 */
	public Node getNode(long nodeId) throws ModelException {
		// Whatever the wrapped plan returns for this id is wrapped in a new NodeImpl; what happens
		// for an unknown id is decided by the wrapped plan and NodeImpl.
		return new NodeImpl(this, wPlan.getNode(nodeId));
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#removeNode(long)
	 */
	public void removeNode(long nodeId) throws ModelException {
		// Removal goes by id straight to the wrapped plan; NodeImpl wrappers handed out earlier
		// for that node are not touched here.
		wPlan.removeNode(nodeId);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#addDataItemRef(java.lang.String, java.lang.String)
	 */
	public DataItemRef addDataItemRef(String dataItemRefName, String dataItemRefType) throws ModelException {
		// Name and type strings are forwarded unchanged, and the returned reference is the
		// workflow-layer DataItemRef.
		return wPlan.addDataItemRef(dataItemRefName, dataItemRefType);
	}
	
	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#addDataItemRef(java.lang.String, java.lang.String, java.lang.String)
	 */
	public DataItemRef addDataItemRef(String dataItemRefName, String dataItemRefType, String dataList) throws ModelException {
		return wPlan.addDataItemRef(dataItemRefName, dataItemRefType, dataList);
	}

  public DataItemRef addDataItemRef(String dataItemRefName, String dataItemRefType, String dataList, boolean isOlapDimension, boolean isOlapMeasure, String olapCubeNames, String olapAggregates) throws ModelException {
    // Widest overload: the data list, the OLAP dimension and measure flags, the cube names and the
    // aggregates are all forwarded unchanged, and this wrapper does no checking of how the flags
    // combine.
    return wPlan.addDataItemRef(dataItemRefName, dataItemRefType, dataList, isOlapDimension, isOlapMeasure, olapCubeNames, olapAggregates);
  }
    
	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getDataItemRef(java.lang.String)
	 */
	public DataItemRef getDataItemRef(String dataItemRefName) throws ModelException {
		return wPlan.getDataItemRef(dataItemRefName);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getDataItemRefs()
	 */
	public DataItemRef[] getDataItemRefs() throws ModelException {
		return wPlan.getDataItemRefs();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#removeDataItemRef(java.lang.String)
	 */
	public void removeDataItemRef(String dataItemRefName) throws ModelException {
		wPlan.removeDataItemRef(dataItemRefName);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#removeAllDataItemRefs()
	 */
	public void removeAllDataItemRefs() throws ModelException {
		wPlan.removeAllDataItemRefs();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#validateProcessDef()
	 */
	public String validateProcessDef() throws ModelException {
		// Validation runs entirely in the wrapped plan, and its String result is returned as is.
		return wPlan.validateProcessDef();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#createProcessInstance()
	 */
	public ProcessInstance createProcessInstance() throws ModelException {
		// The new process instance is returned as the workflow-layer object, not wrapped.
		return wPlan.createProcessInstance();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.Plan#getProcOwnerRole()
	 */
	public String getProcOwnerRole() throws ModelException {
		return wPlan.getProcOwnerRole();
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.Plan#getPlanIdentifier()
	 */
	public String getPlanIdentifier() throws ModelException {
		return wPlan.getPlanIdentifier();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#setOwner(java.lang.String)
	 */
	public void setOwner(String owner) throws ModelException {
		wPlan.setOwner(owner);
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.Plan#setProcOwnerRole(java.lang.String)
	 */
	public void setProcOwnerRole(String owner) throws ModelException {
		wPlan.setProcOwnerRole(owner);
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.Plan#setPlanIdentifier(java.lang.String)
	 */
	public void setPlanIdentifier(String identifier) throws ModelException {
		wPlan.setPlanIdentifier(identifier);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getState()
	 */
	public int getState() throws ModelException {
		return wPlan.getState();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#setTimers(com.belnonex.iflow.model.workflow.TimerDef[])
	 */
	public void setTimers(TimerDef[] timers) throws ModelException {
		// Timers, like the triggers further down, are held by the wrapped plan and handled as
		// workflow TimerDef objects; this wrapper passes the array through as given.
		wPlan.setTimers(timers);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#addTimer(com.belnonex.iflow.model.workflow.TimerDef)
	 */
	public TimerDef addTimer(TimerDef timer) throws ModelException {
		return wPlan.addTimer(timer);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getTimers()
	 */
	public TimerDef[] getTimers() throws ModelException {
		return wPlan.getTimers();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getTimer(long)
	 */
	public TimerDef getTimer(long tdid) throws ModelException {
		return wPlan.getTimer(tdid);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#removeTimer(com.belnonex.iflow.model.workflow.TimerDef)
	 */
	public void removeTimer(TimerDef td) throws ModelException {
		wPlan.removeTimer(td);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#reorderTimers(com.belnonex.iflow.model.workflow.TimerDef[])
	 */
	public void reorderTimers(TimerDef[] tds) throws ModelException {
		wPlan.reorderTimers(tds);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getVersion()
	 */
	public java.lang.String getVersion() throws ModelException {
		return wPlan.getVersion();
	}

	// The following methods are not located in the workflow model
	/**
	 * @see com.belnonex.iflow.model.bpm.Plan#getInitActions()
	 */
	public Action[] getInitActions() throws ModelException {
		throw new RuntimeException("Not implemented Yet");
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.Plan#setInitAction(int, com.belnonex.iflow.model.bpm.Action)
	 */
	public void setInitAction(int index, Action ja)
			throws ModelException {
		throw new RuntimeException("Not implemented Yet");

	}

	/**
	 * @see com.belnonex.iflow.model.bpm.Plan#getOwnersActions()
	 */
	public Action[] getOwnersActions() throws ModelException {
		throw new RuntimeException("Not implemented Yet");
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.Plan#setOwnersAction(int, com.belnonex.iflow.model.bpm.Action)
	 */
	public void setOwnersAction(int index, Action ja)
			throws ModelException {
		throw new RuntimeException("Not implemented Yet");

	}

	/**
	 * @see com.belnonex.iflow.model.bpm.Plan#getExitActions()
	 */
	public Action[] getExitActions() throws ModelException {
		throw new RuntimeException("Not implemented Yet");
	}

	/**
	 * @see com.belnonex.iflow.model.bpm.Plan#setExitAction(int, com.belnonex.iflow.model.bpm.Action)
	 */
	public void setExitAction(int index, Action ja)
			throws ModelException {
		throw new RuntimeException("Not implemented Yet");

	}

	  /**
	   * @see com.belnonex.iflow.model.workflow.Plan#addTrigger(java.lang.String, int)
	   */
	  public TriggerDef addTrigger(String type, int countNumber) throws ModelException {
	    // The trigger type and count number pass through unchanged; getTriggers(int) takes the
	    // same kind of count number and also leaves the lookup to the wrapped plan.
	    return wPlan.addTrigger(type, countNumber);
	  }
	  
    /**
     * @see com.belnonex.iflow.model.workflow.Plan#getTrigger(long)
     */
    public TriggerDef getTrigger(long triggerId) throws ModelException {
      return wPlan.getTrigger(triggerId);
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Plan#getTriggers()
     */
    public TriggerDef[] getTriggers() throws ModelException {
      return wPlan.getTriggers();
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Plan#getTriggers(int)
     */
    public TriggerDef[] getTriggers(int countNumber) throws ModelException {
      return wPlan.getTriggers(countNumber);
    }

  /**
   * @see com.belnonex.iflow.model.workflow.Plan#removeTrigger(long)
   */
  public void removeTrigger(long triggerId) throws ModelException {
    wPlan.removeTrigger(triggerId);
  }
  
  /**
   * @see com.belnonex.iflow.model.workflow.Plan#removeTriggers()
   */
  public void removeTriggers() throws ModelException {
    wPlan.removeTriggers();
  }

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#convertToXPDL(java.io.OutputStream)
	 */
	public void convertToXPDL(OutputStream out) throws ModelException {
		// Export to XPDL, and to BPEL below, is done by the wrapped plan on the caller's stream;
		// this wrapper neither opens nor closes it.
		wPlan.convertToXPDL(out);
	}
	
	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#convertToBPEL(java.io.OutputStream)
	 */
	public void convertToBPEL(OutputStream out) throws ModelException {
		wPlan.convertToBPEL(out);
	}
	
	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#convertToXPDLDom()
	 */
	public Document convertToXPDLDom() throws ModelException {
		return wPlan.convertToXPDLDom();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#convertFromXPDL(java.io.InputStream)
	 */
	public void convertFromXPDL(InputStream in) throws ModelException {
		// Import reads from the caller's stream into the wrapped plan, and because getNodes reads
		// the wrapped plan on each call, node wrappers fetched afterwards reflect the imported
		// content.
		wPlan.convertFromXPDL(in);
	}
	
	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#convertFromBPEL(java.io.InputStream)
	 */
	public void convertFromBPEL(InputStream in) throws ModelException {
		wPlan.convertFromBPEL(in);
	}
	
	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#convertFromXPDLDom(org.w3c.dom.Document)
	 */
	public void convertFromXPDLDom(Document doc) throws ModelException {
		// DOM variant of the import, with the Document passed by reference to the wrapped plan.
		wPlan.convertFromXPDLDom(doc);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getPlanURI()
	 */
	public String getPlanURI() throws ModelException {
	  return wPlan.getPlanURI();
	}
	
	/**
	 * @see com.belnonex.iflow.model.workflow.Plan#getExtendedAttributes()
	 */
    public Document getExtendedAttributes() throws ModelException {
        // Extended attributes are held as a DOM Document by the wrapped plan; this getter and the
        // setter below pass that Document through without making a copy here.
        return wPlan.getExtendedAttributes();
    }
    
    /**
     * @see com.belnonex.iflow.model.workflow.Plan#setExtendedAttributes(org.w3c.dom.Document)
     */
    public void setExtendedAttributes(Document attrs) throws ModelException {
        wPlan.setExtendedAttributes(attrs);
    }

}
