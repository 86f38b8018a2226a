package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Point;

import org.w3c.dom.Document;

/**
 * Low level wrapper for an ArrowInstance
*/
public class ArrowInstanceImpl implements ArrowInstance {
    /**
     * Every lookup goes through this process instance and casts it to ProcessInstanceImpl, so any
     * other ProcessInstance implementation fails at first use.
     */
    private ProcessInstance _pi;

    /**
     * Only the id is kept; the struct is searched again on every call, so changes made through the
     * process instance are always seen.
     */
    private long _aiId;

    /**
     * @param pi
     * @param aiId
     * @throws ModelException
     */
    ArrowInstanceImpl(ProcessInstance pi, long aiId) throws ModelException {
        Log.println(2,"ArrowInstanceImpl.<constructor>");
        // The id is not checked here; an unknown id only shows up later, as null, -1 or an
        // exception.
        _pi = pi;
        _aiId = aiId;
    }

    // private helper methods

    /**
     * Retrieves the structure of this object such that all of its fields/members can be accessed or
     * modified.
     * 
     * @see #setMyDefinition to store modified structure persistently
     */
    private ArrowInstanceStruct getMyStruct() throws ModelInternalException {
        // Linear search by id; the first match wins if ids repeat. Returns null when nothing
        // matches, instead of throwing.
        Log.println(2,"ArrowInstanceImpl.getMyStruct");

        try {
            ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();
            int last = pis.arrows.length;
            for (int i = 0; i < last; i++) {
                if (pis.arrows[i].arrowInstanceId == _aiId) { return pis.arrows[i]; }
            }
            return null;
        }
        catch (Exception e) {
            wrapAndThrow(e);
            // Never reached, because wrapAndThrow always throws; it only satisfies the compiler.
            return null;
        }
    }

    /**
     * Same as getMyStruct, except for the fact that an exception is thrown when the requested
     * ArrowInstanceStruct cannot be found.
     * 
     * @throws ModelInternalException
     */
    private ArrowInstanceStruct getMyStructE() throws ModelException {
        // No catch here, so exceptions from getStruct and the ClassCastException from the cast
        // reach the caller unwrapped.
        Log.println(2,"ArrowInstanceImpl.getMyStructE");

        // check if corresponding arrow instance exists
        ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();
        int last = pis.arrows.length;
        for (int i = 0; i < last; i++) {
            if (pis.arrows[i].arrowInstanceId == _aiId) { return pis.arrows[i]; }
        }

        // throw exception if not found
        ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_ARROW_INSTANCE);
        Log.println(0,"ArrowInstanceImpl.getMyStructE: "+sof);
        throw sof;
    }

    /**
     * Retrieves the ArrowDefinitionStruct of the arrow definition affiliated with this instance.
     * <p>
     * Returns a deep copy of the structure.
     * <p>
     * Throws a ModelInternalException if no affiliated ArrowDefinitionStruct is found.
     * 
     * @see #setMyDefinition to store modified structure persistently
     */
    private ArrowDefinitionStruct getDefinitionStructE() throws ModelException {
        Log.println(2,"ArrowInstanceImpl.getDefinitionStructE");
        try {
            long arrowDefId = this.getMyStructE().arrowDefinitionId;

            ProcessDefinitionProxy pdProxy = ((ProcessInstanceImpl) _pi).getProxy()
                    .getProcessDefinition();

            ProcessDefinitionStruct pds = pdProxy.getAllDetails(null);
            
            int len = pds.arrowDefinitions.length;
            for (int i = 0; i < len; i++) {
                if (pds.arrowDefinitions[i].arrowDefinitionId == arrowDefId) { return pds.arrowDefinitions[i]
                        .cloneStruct(); }
            }
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_ARROW_ID);
            Log.println(0,"ArrowInstanceImpl.getDefinitionStructE: "+sof);
            throw sof;
        }
        catch (Exception e) {
            // This also catches the 10207 exception thrown above and any from getMyStructE, so
            // callers always get a new wrapper whose cause is the original.
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0,"ArrowInstanceImpl.getDefinitionStructE: "+sof);
            throw sof;
        }
    }

    /**
     * Retrieves the Arrow definition affiliated with this instance; an exception is thrown when
     * the arrow instance structure cannot be found.
     * 
     * @throws ModelInternalException
     */
    private ArrowImpl getMyDefinition() throws ModelException {
        Log.println(2,"ArrowInstanceImpl.getMyDefinition");
        ArrowInstanceStruct ais = this.getMyStructE();
        // A new ArrowImpl is built on every call; nothing is cached, so each call in a setter
        // yields a separate object.
        return new ArrowImpl((PlanImpl) _pi.getPlan(), ais.arrowDefinitionId);
    }

    /**
     * Always throws. An existing ModelInternalException is rethrown as is, so repeated calls do
     * not nest it. Checks run in order and the first match wins.
     */
    private void wrapAndThrow(Exception e) throws ModelInternalException {
        Log.println(2,"ArrowInstanceImpl.wrapAndThrow");
        ModelInternalException newEx = null;
        if (e instanceof ModelInternalException) {
          newEx = (ModelInternalException)e;
        } else if (e instanceof ModelException) {
          newEx = new ModelInternalException(e);
        } else if (e instanceof IflowException) {
          newEx = new ModelInternalException(e);
        } else {          
          newEx = new ModelInternalException(e, ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, "");
        }
        throw newEx;
    }

    /**
     * Only logs the message. The caller's fallback value (-1, null, false or 0) is then the only
     * sign that something failed.
     */
    private void swallowException(Exception e) {
        Log.println(0,"ArrowInstanceImpl.swallowException: " + e.getMessage());
        // ttt we should give access to exceptions when methods cannot simply return
        // a 'not set'-equivalent. userAdmin.saveOptions is an example (return boolean and store
        // exception value somewhere with an accessor-method?)
    }

    // client helper methods

    /**
     * Retrieves the Id of the Arrow this instance is affiliated with.
     */
    public long getArrowId() {
        Log.println(2,"ArrowInstanceImpl.getArrowId");
        try {
            return this.getMyDefinition().getArrowId();
        }
        catch (Exception e) {
            this.swallowException(e);
        }
        // -1 is returned for any failure, including an unknown arrow instance id.
        return -1;
    }

    /**
     * Retrieves the name of this <b>Arrow</b>, or null on error.
     */
    public String getName() {
        Log.println(2,"ArrowInstanceImpl.getName");
        try {
            return this.getMyDefinition().getName();
        }
        catch (Exception e) {
            this.swallowException(e);
        }
        return null;
    }
    /**
     * Retrieves the description of this <b>Arrow</b>, or null on error.
     */
    public String getDesc() {
        Log.println(2,"ArrowInstanceImpl.getDesc");
        try {
            return this.getMyDefinition().getDesc();
        }
        catch (Exception e) {
            this.swallowException(e);
        }
        return null;
    }      

    /**
     * Sets the name of this <b>Arrow</b>.
     * <p>
     * Throws an exception that should be handled using the generic exception handler.
     */
    public void setName(String arrowName) throws ModelInternalException {
        Log.println(2,"ArrowInstanceImpl.setName");
        try {
            // check structural edit mode
            if (!_pi.isInStructuralEditMode()) { throw new ModelInternalException(
                    ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE); }

            // store name
            this.getMyDefinition().setName(arrowName);

            // update arrow instance (state synchronisation)
            ArrowInstanceStruct ais = this.getMyStructE();
            // ais is the element of the array returned by getStruct, not a copy, so the label
            // changes in that struct directly.
            ais.label = arrowName;

            // this block should be in getDefinitionStructE!!
            ArrowDefinitionStruct ads = this.getMyDefinition().getMyStruct();
            // The definition struct is read again after the change above, then stored through the
            // process instance proxy.
            this.setMyDefinition(ads);
        }
        catch (Exception e) {
            // This also wraps the edit-mode exception thrown in the try, so its code is carried as
            // the cause.
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0,"ArrowInstanceImpl.setName: "+sof);
            throw sof;
        }
    }
    
    /**
     * Sets the description of this <b>Arrow</b>.
     * <p>
     * Throws an exception that should be handled using the generic exception handler.
     */
    public void setDesc(String description) throws ModelInternalException {
        Log.println(2,"ArrowInstanceImpl.setDesc");
        try {
            // check structural edit mode
            if (!_pi.isInStructuralEditMode()) { throw new ModelInternalException(
                    ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE); }

            // store description
            this.getMyDefinition().setDesc(description);

            // this block should be in getDefinitionStructE!!
            ArrowDefinitionStruct ads = this.getMyDefinition().getMyStruct();
            this.setMyDefinition(ads);
        }
        catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0,"ArrowInstanceImpl.setDesc: "+sof);
            throw sof;
        }
    } 
    
    /**
     * Retrieves the source point of this <b>Arrow</b>.
     */
    public Point getStartPoint() {
        Log.println(2,"ArrowInstanceImpl.getStartPoint");
        try {
            return this.getMyDefinition().getStartPoint();
        }
        catch (Exception e) {
            swallowException(e);
        }
        return null;
    }

    /**
     * Sets the source point of this <b>Arrow</b>.
     */
    public void setStartPoint(Point pos) {
        Log.println(2,"ArrowInstanceImpl.setStartPoint");
        try {
            // throw exception
            if (!_pi.isInStructuralEditMode()) { 
                throw new ModelInternalException(ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE); 
            }
            this.getMyDefinition().setStartPoint(pos);

            // this block should be in getDefinitionStructE!!
            ArrowDefinitionStruct ads = this.getMyDefinition().getMyStruct();
            this.setMyDefinition(ads);
        }
        catch (Exception e) {
            // Failures, including being outside structural edit mode, are only logged; the caller
            // gets no sign the point was not stored.
            swallowException(e);
        }
    }

    /**
     * Retrieves the end point of this <b>Arrow</b>.
     */
    public Point getEndPoint() {
        Log.println(2,"ArrowInstanceImpl.getEndPoint");
        try {
            return this.getMyDefinition().getEndPoint();
        }
        catch (Exception e) {
            swallowException(e);
        }
        return null;
    }

    /**
     * Sets the end point of this <b>Arrow</b>.
     */
    public void setEndPoint(Point pos) {
        Log.println(2,"ArrowInstanceImpl.setEndPoint");
        try {
            // throw exception
            if (!_pi.isInStructuralEditMode()) { 
                throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER); 
            }
            this.getMyDefinition().setEndPoint(pos);

            // this block should be in getDefinitionStructE!!
            ArrowDefinitionStruct ads = this.getMyDefinition().getMyStruct();
            this.setMyDefinition(ads);
        }
        catch (Exception e) {
            swallowException(e);
        }
    }

    /**
     * Retrieves the type of this <b>Arrow</b>.
     */
    public int getType() {
        Log.println(2,"ArrowInstanceImpl.getType");
        try {
            return this.getMyDefinition().getType();
        }
        catch (Exception e) {
            swallowException(e);
        }
        return -1;
    }

    /**
     * Retrieves the source node the affiliated <b>ArrowDefinition</b>.
     */
    public Node getSourceNode() {
        Log.println(2,"ArrowInstanceImpl.getSourceNode");
        try {
            return this.getMyDefinition().getSourceNode();
        }
        catch (Exception e) {
            swallowException(e);
        }
        return null;
    }

    /**
     * Sets the source node the affiliated <b>ArrowDefinition</b>.
     */
    public void setSourceNode(Node node) {
        Log.println(2,"ArrowInstanceImpl.setSourceNode");
        try {
            if (!_pi.isInStructuralEditMode()) { 
                throw new ModelInternalException(ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE); 
            }

            this.getMyDefinition().setSourceNode(node);

            // this block should be in getDefinitionStructE!!
            ArrowDefinitionStruct ads = this.getMyDefinition().getMyStruct();
            this.setMyDefinition(ads);
        }
        catch (Exception e) {
            swallowException(e);
        }
    }

    /**
     * Retrieves the target node the affiliated <b>ArrowDefinition</b>.
     */
    public Node getTargetNode() {
        Log.println(2,"ArrowInstanceImpl.getTargetNode");
        try {
            return this.getMyDefinition().getTargetNode();
        }
        catch (Exception e) {
            swallowException(e);
        }
        return null;
    }

    /**
     * Sets the target node the affiliated <b>ArrowDefinition</b>.
     */
    public void setTargetNode(Node node) {
        Log.println(2,"ArrowInstanceImpl.setTargetNode");

        // Outside edit mode, or for a null node, this returns without an exception or a log entry.
        if (!_pi.isInStructuralEditMode()) { return; }

        if (node == null) return;

        try {
            this.getMyDefinition().setTargetNode(node);

            // this block should be in getDefinitionStructE!!
            ArrowDefinitionStruct ads = this.getMyDefinition().getMyStruct();
            this.setMyDefinition(ads);
        }
        catch (Exception e) {
            swallowException(e);
        }
    }

    /**
     * Retrieves the plan affiliated with this <b>ArrowInstance</b>.
     */
    public Plan getPlan() {
        Log.println(2,"ArrowInstanceImpl.getPlan");
        try {
            return this.getMyDefinition().getPlan();
        }
        catch (Exception e) {
            swallowException(e);
        }
        return null;
    }

    /**
     * Returns true if this (logically) points to the same <b>Arrow</b> object asOtherArrow.
     */
    public boolean equals(Arrow arrow) {
        Log.println(2,"ArrowInstanceImpl.equals");
        try {
            // This overloads rather than overrides Object.equals, so collections and other code
            // calling equals(Object) never use it.
            return this.getMyDefinition().equals(arrow);
        }
        catch (Exception e) {
            swallowException(e);
        }
        return false;
    }

    /**
     * Retrieves the array of Points of this <b>Arrow</b>.
     */
    public Point[] getPoints() {
        Log.println(2,"ArrowInstanceImpl.getPoints");
        try {
            return this.getMyDefinition().getPoints();
        }
        catch (Exception e) {
            swallowException(e);
        }
        return null;
    }

    /**
     * Sets the array of Points of this <b>Arrow</b>.
     */
    public void setPoints(Point[] pts) throws ModelInternalException {
        Log.println(2,"ArrowInstanceImpl.setPoints");
        try {
            // throw exception
            if (!_pi.isInStructuralEditMode()) { throw new ModelInternalException(
                    ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE); }

            this.getMyDefinition().setPoints(pts);

            // this block should be in getDefinitionStructE!!
            ArrowDefinitionStruct ads = this.getMyDefinition().getMyStruct();
            this.setMyDefinition(ads);
        }
        catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0,"ArrowInstanceImpl.setPoints: "+sof);
            throw sof;
        }
    }

    /**
     * Retrieves the number of points of this <b>Arrow</b>.
     */
    public int getPointCount() {
        Log.println(2,"ArrowInstanceImpl.getPointCount");
        try {
            return this.getMyDefinition().getPointCount();
        }
        catch (Exception e) {
            swallowException(e);
        }
        // 0 on error cannot be told apart from an arrow with no points.
        return 0;
    }

    // instance stuff

    /**
     * Retrieves the unique ID of this arrow instance within its plan.
     */
    public long getArrowInstanceId() {
        Log.println(2,"ArrowInstanceImpl.getArrowInstanceId");
        return _aiId;
    }

    /**
     * Retrieves the source node instance this arrow is affiliated with (may be null).
     */
    public NodeInstance getSourceNodeInstance() {
        Log.println(2,"ArrowInstanceImpl.getSourceNodeInstance");
        try {
            // If the struct is missing, getMyStruct returns null and the field access throws a
            // NullPointerException. It is swallowed, so the result is null.
            return _pi.getNodeInstance(this.getMyStruct().srcActivityInstanceId);
        }
        catch (Exception e) {
            swallowException(e);
        }
        return null;
    }

    /**
     * Sets the source node instance this arrow is affiliated with; null is ignored.
     * 
     * @param sourceNodeInstance must not belong a foreign process instance
     */
    public synchronized void setSourceNodeInstance(NodeInstance sourceNodeInstance) {
        Log.println(2,"ArrowInstanceImpl.setSourceNodeInstance");
        // Null returns here, so check A in setSourceNodeInstanceE is never reached through this
        // method.
        if (sourceNodeInstance == null) { return; }
        try {
            this.setSourceNodeInstanceE(sourceNodeInstance);
        }
        catch (Exception e) {
            swallowException(e);
        }
    }

    /**
     * The lock is on this object only; another ArrowInstanceImpl built for the same id is not
     * serialised against it.
     */
    private synchronized void setSourceNodeInstanceE(NodeInstance sourceNodeInstance)
            throws ModelException {
        Log.println(2,"ArrowInstanceImpl.setSourceNodeInstanceE");

        try {
            // Exceptions in priority order:

            // A) No sourceNodeInstance passed in
            if (sourceNodeInstance == null) {
                ModelInternalException sof = new ModelInternalException(
                        ErrorMessage.INVALID_INPUT_PARAMETER,
                        " setSourceNodeInstance: null passed in.");
                Log.println(0,"ArrowInstanceImpl.setSourceNodeInstanceE: "+sof);
                throw sof;
                }

                // B) sourceNodeInstance belogns to another process instance
                if (sourceNodeInstance.getProcessInstance().getId() != _pi.getId()) {
                ModelInternalException mie = new ModelInternalException(
                        ErrorMessage.ARROW_NODE_IN_SAME_PROCESS);
                    // Parameter 0 is this arrow's process instance id, parameter 1 is the one the
                    // node instance belongs to.
                    mie.setParam(0, _pi.getId());
                    mie.setParam(1, sourceNodeInstance.getProcessInstance().getId());
                    // Not logged here; the catch below wraps it and logs it.
                    throw mie;
                }
            
            // C) We are not in structural edit mode
                if (!_pi.isInStructuralEditMode()) {
                ModelInternalException sof = new ModelInternalException(
                        ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE);
                Log.println(0,"ArrowInstanceImpl.setSourceNodeInstanceE: "+sof);
                throw sof;
                }

                // D) Node instance is of type END
                if (sourceNodeInstance.getType() == Node.TYPE_EXIT) {
                ModelInternalException sof = new ModelInternalException(
                        ErrorMessage.INVALID_SOURCE_NODE);
                Log.println(0,"ArrowInstanceImpl.setSourceNodeInstanceE: "+sof);
                throw sof;
            }

            // store new definition struct with modified source node
            ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
            // A copy is changed, so the definition struct held by the process definition stays
            // untouched until modifyArrow stores it.
            ArrowDefinitionStruct adsCopy = this.getDefinitionStructE();

            // Only the definition-level source is changed; srcActivityInstanceId in the arrow
            // instance struct is not written here.
            adsCopy.srcActivityDefinitionId = sourceNodeInstance.getNodeId();
            piProxy.modifyArrow(adsCopy);
        }
        catch (Exception e) {
            // Every exception is wrapped again, including the ModelInternalExceptions thrown
            // above.
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0,"ArrowInstanceImpl.setSourceNodeInstanceE: "+sof);
            throw sof;
        }
    }

    /**
     * Retrieves the target node instance this arrow is affiliated with (may be null).
     */
    public NodeInstance getTargetNodeInstance() {
        Log.println(2,"ArrowInstanceImpl.getTargetNodeInstance");
        try {
            return _pi.getNodeInstance(this.getMyStruct().targetActivityInstanceId);
        }
        catch (Exception e) {
            swallowException(e);
        }
        return null;
    }

    /**
     * Sets the target node instance this arrow is affiliated with.
     */
    public synchronized void setTargetNodeInstance(NodeInstance targetNodeInstance) {
        Log.println(2,"ArrowInstanceImpl.setTargetNodeInstance");
        try {
            // Null is passed on, so check A in setTargetNodeInstanceE runs, and its exception is
            // then swallowed.
            this.setTargetNodeInstanceE(targetNodeInstance);
        }
        catch (Exception e) {
            swallowException(e);
        }
    }

    private synchronized void setTargetNodeInstanceE(NodeInstance targetNodeInstance)
            throws ModelException {
        Log.println(2,"ArrowInstanceImpl.setTargetNodeInstanceE");
        
        try {
            // Exceptions in priority order:

            // A) No targetNodeInstance passed in
            if (targetNodeInstance == null) {
                ModelInternalException sof = new ModelInternalException(
                        ErrorMessage.INVALID_INPUT_PARAMETER,
                        "not found");
                Log.println(0,"ArrowInstanceImpl.setTargetNodeInstanceE: "+sof);
                throw sof;
                }

                // B) targetNodeInstance belogns to another process instance
                if (targetNodeInstance.getProcessInstance().getId() != _pi.getId()) {
                ModelInternalException mie = new ModelInternalException(
                        ErrorMessage.ARROW_NODE_IN_SAME_PROCESS);
                    mie.setParam(0, _pi.getId());
                    mie.setParam(1, targetNodeInstance.getProcessInstance().getId());
                    throw mie;
                }
            
            // C) We are not in structural edit mode
                if (!_pi.isInStructuralEditMode()) {
                ModelInternalException sof = new ModelInternalException(
                        ErrorMessage.PROCESSINSTANCE_NOT_IN_EDIT_MODE);
                Log.println(0,"ArrowInstanceImpl.setTargetNodeInstanceE: "+sof);
                throw sof;
                }

                // D) Node instance is of type START
                if (targetNodeInstance.getType() == Node.TYPE_START) {
                ModelInternalException sof = new ModelInternalException(
                        ErrorMessage.INVALID_TARGET_NODE);
                Log.println(0,"ArrowInstanceImpl.setTargetNodeInstanceE: "+sof);
                throw sof;
            }

            // store new definition struct with modified target node
            ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
            ArrowDefinitionStruct adsCopy = this.getDefinitionStructE();

            // Only the definition-level target is changed; targetActivityInstanceId is not written
            // here.
            adsCopy.targetActivityDefinitionId = targetNodeInstance.getNodeId();
            piProxy.modifyArrow(adsCopy);
        }
        catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0,"ArrowInstanceImpl.setTargetNodeInstanceE: "+sof);
            throw sof;
        }
    }

    /**
     * Retrieves the source node instance Id this arrow is affiliated with (-1 on error).
     */
    public long getSourceNodeInstanceId() {
        Log.println(2,"ArrowInstanceImpl.getSourceNodeInstanceId");
        try {
            // Unlike getSourceNodeInstance, a missing struct gives -1 here rather than null.
            return this.getMyStructE().srcActivityInstanceId;
        }
        catch (Exception e) {
            swallowException(e);
        }
        return -1;
    }

    /**
     * Retrieves the target node instance Id this arrow is affiliated with (-1 on error).
     */
    public long getTargetNodeInstanceId() {
        Log.println(2,"ArrowInstanceImpl.getTargetNodeInstanceId");
        try {
            return this.getMyStructE().targetActivityInstanceId;
        }
        catch (Exception e) {
            swallowException(e);
        }
        return -1;
    }

    /**
     * Retrieves the process instance id this item is affiliated with.
     */
    public long getProcessInstanceId() {
        Log.println(2,"ArrowInstanceImpl.getProcessInstanceId");
        return _pi.getId();
    }

    /**
     * Retrieves the ProcessInstance this arrow instance is affiliated with.
     */
    public ProcessInstance getProcessInstance() {
        Log.println(2,"ArrowInstanceImpl.getProcessInstance");
        return _pi;
    }

    /**
     * Retrieves the state-flag of this arrow instance.
     */
    public int getState() {
        Log.println(2,"ArrowInstanceImpl.getState");
        try {
            return getMyStructE().state;
        }
        catch (Exception e) {
            swallowException(e);
        }
        return -1;
    }

    /**
     * Returns true if this and and otherArrow point to the same ArrowInstance.
     */
    public boolean equals(ArrowInstance arrowInstance) {
        Log.println(2,"ArrowInstanceImpl.equals");
        // Only the arrow instance ids are compared, not the process instances. A null argument
        // throws NullPointerException.
        return _aiId == arrowInstance.getArrowInstanceId();
    }

    /**
     * Always returns false; activity of arrow instances is not tracked.
     */
    public boolean isActive() throws ModelException {
        Log.println(2,"ArrowInstanceImpl.isActive");
        // ttt implement or not? do we really need this? make config editor aware of this
        return false;
    }

    /** Deactivates this arrow instance, i.e. treat as non-existant.
     * @throws WFServerException
     * @throws WFInternalException
     * @throws ModelInternalException */
    public void deactivate() throws WFServerException, WFInternalException,
            ModelInternalException {
        Log.println(2,"ArrowInstanceImpl.deactivate");
        // Delegates to the process instance, which owns the arrow instance list.
        _pi.deactivateArrowInstance(this);
    }

    /**
     * Stores the passed ArrowDefinitionStruct (ArrowAdapter) persistently. Item with this Id MUST
     * be existant.
     * 
     * @throws ModelInternalException if ArrowDefinitionStruct cannot be stored
     */
    public void setMyDefinition(ArrowDefinitionStruct ads) throws ModelException {
        // No structural edit mode check here; the callers in this class do that check before
        // calling.
        Log.println(2,"ArrowInstanceImpl.setMyDefinition");

        try {
            ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
            // Stored through the process instance proxy, not the process definition proxy.
            piProxy.modifyArrow(ads);
        }
        catch (Exception e) {
            wrapAndThrow(e);
        }
    }

    /**
     * Default implementation - this feature is not supported.
     */
    public Document getExtendedAttributes() throws ModelException {
        // Always throws, with the method name as parameter 0.
        ModelException me = new ModelException(ErrorMessage.API_NOT_IMPLEMENTED_CALL_ON_DEFINITION);
        me.setParam(0, "Arrow.getExtendedAttributes");
        throw me;
    }

    /**
     * Default implementation - this feature is not supported.
     */
    public void setExtendedAttributes(Document attrs) throws ModelException {
        ModelException me = new ModelException(ErrorMessage.API_NOT_IMPLEMENTED_CALL_ON_DEFINITION);
        me.setParam(0, "Arrow.setExtendedAttributes");
        throw me;
    }
}
