package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.VotingRule;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Point;
import java.util.Date;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * This class represents a quasi <code>Node</code> and
 * <code>NodeInstance</code> instance. The term quasi means this one
 * is used either as a node or a node instance. This one is used when
 * you need to change definition. Attributes related to definition can
 * be operated through <code>getMyDefinition()</code> and attributes
 * related to instance are done through <code>getMyStructE()</code>.
 */
public class NodeInstanceImpl implements NodeInstance {
    
    /**
     * No struct is cached in this object. Every read goes back to this process instance and
     * searches its activity list by _niId, so each call sees the struct the process instance holds
     * at that moment.
     */
    protected ProcessInstance _pi;
    protected long _niId;

    /**
     * Only records the ids and checks nothing. An instance id with no matching activity is first
     * noticed by the next lookup.
     */
    NodeInstanceImpl(ProcessInstance pi, long niId) {
        _pi = pi;
        _niId = niId;
    }

    /**
     * Get <code>ActivityInstanceStruct</code> that belongs to this
     * instance from the process instance.
     * Returns null if no such struct is found.
     *
     * @return activity instance struct
     * @exception ModelInternalException inner exception
     */
    private ActivityInstanceStruct getMyStruct() throws ModelInternalException {
        // Linear search over the process instance's activities by instance id. It returns null
        // when no activity carries this id; any other failure, including a failing getStruct call,
        // goes through wrapAndThrow.
        Log.println(2, "NodeInstanceImpl.getMyStruct");
        try {
            ProcessInstanceStruct pis = ((ProcessInstanceImpl)_pi).getStruct();
            int last = pis.activities.length;
            for(int i=0;i<last;i++) {
                if(pis.activities[i].activityInstanceId == _niId)
                    return pis.activities[i];
            }
            return null;
        } catch (Exception e) {
            // wrapAndThrow always throws, so the return below is never reached. It is there only
            // because the compiler cannot see that.
            wrapAndThrow(e);
            return null;
        }
    }

    /**
     * Get <code>ActivityInstanceStruct</code> that belongs to this
     * instance from the process instance.
     * <p>Unlike {@link #getMyStruct()}, throws an exception if no such struct is found.
     * @return activity instance struct
     * @exception ModelException inner exception
     */
    protected ActivityInstanceStruct getMyStructE() throws ModelException {
        // Same search as getMyStruct, but a missing id raises ModelInternalException 18105 with
        // the id in the message, so callers never get null. Failures from getStruct itself pass
        // through unwrapped.
        Log.println(2, "NodeInstanceImpl.getMyStructE");
        ProcessInstanceStruct pis = ((ProcessInstanceImpl)_pi).getStruct();
        int last = pis.activities.length;
        for(int i=0;i<last;i++) {
            if(pis.activities[i].activityInstanceId == _niId)
                return pis.activities[i];
        }
        ModelInternalException sof = new ModelInternalException(ErrorMessage.GET_NODE_INSTANCE_FAILED, "Node " + _niId + " does not exist (anymore) in this process.");
        Log.println(0, "NodeInstanceImpl.getMyStructE: " + sof);
        throw sof;
    }

    /**
     * Get <code>Node</code> that is created from the activity
     * definition which this instance belongs to.
     * @return <code>Node</code> instance.
     * @exception ModelInternalException inner exception
     */
    private NodeImpl getMyDefinition() throws ModelInternalException {

        // Builds a new NodeImpl on every call from the plan and this instance's definition id. A
        // missing instance surfaces as the 18105 exception from getMyStructE.
        Log.println(2, "NodeInstanceImpl.getMyDefinition");
        try {
            ActivityInstanceStruct nis = getMyStructE();
            return new NodeImpl((PlanImpl)_pi.getPlan(), nis.activityDefinitionId);
        } catch (Exception e) {
            wrapAndThrow(e);
            return null;
        }
    }

    /**
     * Get the ActivityDefinitionStruct of this Node from the process definition
     */ 
    private ActivityDefinitionStruct getDefinitionStructE() throws ModelException {

        // Looks up the definition struct by this instance's definition id in the full process
        // definition fetched through the proxy. Every failure, including the 18105 from
        // getMyStructE, comes out as a ModelInternalException.
        Log.println(2, "NodeInstanceImpl.getDefinitionStructE");
        try {
           ActivityInstanceStruct nis = getMyStructE();
           long actDefId = nis.activityDefinitionId;
            
           //Now get the ActivityDefinitionStruct from the ProcessDefinition
           ProcessDefinitionProxy pdProxy = ((ProcessInstanceImpl)_pi).getProxy().getProcessDefinition();
           //Get the entire Process Definition Struct and examine the activities for one with the correct Id
            ProcessDefinitionStruct pds = pdProxy.getAllDetails(null);
            int len = pds.activityDefinitions.length;
            // The loop body is only the if statement. The throw below runs once no definition id
            // has matched.
            for(int i = 0; i < len; i++)
               if(pds.activityDefinitions[i].activityDefinitionId == actDefId)
                   //return a clone of the matching definition
                   return pds.activityDefinitions[i].cloneStruct();
               
            // Reached only when the definition id is absent from the fetched process definition.
            ModelInternalException sof = new ModelInternalException(ErrorMessage.NODE_NOT_FOUND, "Activity Definition " + actDefId + " does not exist (anymore) in this process definition.");
            Log.println(0, "NodeInstanceImpl.getDefinitionStructE: " + sof);
            throw sof;
        } catch (Exception e) {
            // This also catches the 18305 exception thrown inside the try, so that one is wrapped
            // a second time.
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getDefinitionStructE: " + sof);
            throw sof;
        }
    } 


    /**
     * Wrap an exception in a ModelInternalException and throw it.
     */
    private static void wrapAndThrow(Exception e) throws ModelInternalException {
        // Always throws and never returns normally. Callers still put a return after the call
        // because the compiler cannot see that.
        Log.println(2, "NodeInstanceImpl.wrapAndThrow");

        ModelInternalException newEx = null;

        // Checked first so an existing ModelInternalException is rethrown unchanged and never
        // wrapped again by a later branch.
        if(e instanceof ModelInternalException) {
            newEx = (ModelInternalException)e;
        }
        else if (e instanceof ModelException) {
            newEx = new ModelInternalException(e);
        }
        else if (e instanceof IflowException) {
            newEx = new ModelInternalException(e);
        }
        else {
            // Any exception outside these families, such as a NullPointerException or a
            // ClassCastException, is wrapped with code 18350 and an empty message.
            newEx = new ModelInternalException(e, ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, "");
        }
        throw newEx;
    }

    /**
     * Places the exception in the Log File and swallows it
     */
    private void swallowException(Exception e) {
        // Logs at level 0 and drops the exception. Callers then return a neutral value such as
        // false, -1 or null, which looks the same as a genuine value of that kind.
        Log.println(0, "NodeInstanceImpl.swallowException: " + _niId + "): " + e);
    }


    /**
     * Return whether the <code>NodeInstance</code> can use a condition spec.
     * @return true in case that it can use a condition spec.
     */
    public boolean supportConditionSpec() {

        // Delegates to the definition. Any failure, including a node instance that no longer
        // exists, is logged and reported as false; the other support methods below follow the same
        // rule.
        Log.println(2, "NodeInstanceImpl.supportConditionSpec");
        try {
            return getMyDefinition().supportConditionSpec();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }

    /**
     * Return whether the <code>NodeInstance</code> can use an epilogue script
     *
     * @return true in case that it can use an epilogue script
     */
    public boolean supportEpilogueScript() {
        Log.println(2, "NodeInstanceImpl.supportEpilogueScript");
        try {
            return getMyDefinition().supportEpilogueScript();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }


    /**
     * Return whether the <code>NodeInstance</code> can use forms.
     * @return true in case that it can use forms.
     */
    public boolean supportForm() {

        Log.println(2, "NodeInstanceImpl.supportForm");
        try {
            return getMyDefinition().supportForm();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }
    
    /**
     * Return true if this <code>Node</code> can use a prologue script.
     * @return 	true in case that it can use a prologue script.
     */
    public boolean supportPrologueScript() {
        Log.println(2, "NodeInstanceImpl.supportPrologueScript");
        try {
            return getMyDefinition().supportPrologueScript();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }

    /**
         * @return true if the node has a role attribute
         * @see getRole
         */
    public boolean supportRole() {
        Log.println(2, "NodeInstanceImpl.supportRole");
        try {
            return getMyDefinition().supportRole();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }

    /**
     * @return true if the node can have a role script
     * @see getRoleScript
     */
    public boolean supportRoleScript() {
        Log.println(2, "NodeInstanceImpl.supportRoleScript");
        try {
            return getMyDefinition().supportRoleScript();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }
        
    /**
     * Return whether the <code>NodeInstance</code> can be used as a
     * parent of a subprocess.
     * A subprocess is a <code>PlanInstance</code> started by this node instance.
     * @see #getPlan()
     * @return true in case that it can be used as a sub-process parent.
     */
    public boolean supportSubProcess() {

        Log.println(2, "NodeInstanceImpl.supportSubProcess");
        try {
            return getMyDefinition().supportSubProcess();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }
    /**
    * Return whether the <code>NodeInstance</code> can be used as a
    * parent of a remote subprocess.
    * A subprocess is a <code>PlanInstance</code> started by this node instance.
    * @see #getPlan()
    * @return true in case that it can use as a remote sub-process parent.
    */
    public boolean supportRemoteSubProcess()  throws ModelException{

        Log.println(2, "NodeInstanceImpl.supportRemoteSubProcess");

        // Unlike the other support methods there is no try here, so a lookup failure reaches the
        // caller as an exception instead of false.
        return getMyDefinition().supportRemoteSubProcess();
    }    
    
    /**
    * Return whether the <code>Node</code> can be used as a
    * parent of a ChainedProcess.
    *
    * @return true in case that it can use a ChainedProcess.
    */
    public boolean supportChainedProcess() {

        Log.println(2, "NodeInstanceImpl.supportChainedProcess");
        try {
            return getMyDefinition().supportChainedProcess();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }

    /**
     * Return true if this <code>Node</code> can use a delay.
     *
     * @return 	true in case that it can use a delay.
     */
    public boolean supportDelay() {

        Log.println(2, "NodeInstanceImpl.supportDelay");
        try {
            return getMyDefinition().supportDelay();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }

    /**
     * Return true if this node instance can set timers.
     *
     * @return 	true in case that it can set timers.
     */
    public boolean supportTimer() {

        Log.println(2, "NodeInstanceImpl.supportTimer");
        try {
            return getMyDefinition().supportTimer();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }

    /**
     * Returns the id of this node
     * @return node id
     */
    public long getNodeId() {

        Log.println(2, "NodeInstanceImpl.getNodeId");
        try {
            return getMyDefinition().getNodeId();
        } catch (Exception e) {
            swallowException(e);
            return -1L;
        }
    }

    /**
     * Returns the name of this node.
     * @return node name
     */
    public String getName() {

        Log.println(2, "NodeInstanceImpl.getName");
        try {
            return getMyDefinition().getName();
        } catch (Exception e) {
            swallowException(e);
            return null;
        }


    }

    /**
     * Returns the description for this node.
     * @return description
     */
    public String getDesc() {

        Log.println(2, "NodeInstanceImpl.getDesc");
        try {
            return getMyDefinition().getDesc();
        } catch (Exception e) {
            swallowException(e);
            return null;
        }


    }


    /**
     * Returns the type of this node.
     * Possible node type IDs are:<br>
     * <code>Node.PORT_NODE</code> : Port(Start/Stop) node<br>
     * <code>Node. ACTION_NODE</code> : Action node<br>
     * <code>Node.SUB_PROC_NODE</code> : Sub-Process node<br>
     * <code>Node. CHAIN_PROC_NODE</code> : Chained-Process node<br>
     * @return node type
     */
    public int getType() {

        Log.println(2, "NodeInstanceImpl.getType");
        try {
            // -1 is the failure value. reset relies on it when choosing between reset and
            // deactivate.
            return getMyDefinition().getType();
        } catch (Exception e) {
            swallowException(e);
            return -1;
        }

    }

    /**
     * Sets the name of this node.
     * @param newName node name
     * @exception ModelInternalException inner exception
     */
    public void setName(String newName) throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.setName");
        try {
            // Every setter follows the same order. It changes the value through a NodeImpl, reads
            // that definition struct back, sends it to the server with setMyDefinition, and only
            // then publishes the event. Because getMyDefinition builds a new NodeImpl on each
            // call, the struct sent is the one the second NodeImpl reads, not an object kept from
            // the first.
            getMyDefinition().setName(newName);

            //Get the modified ActivityDefinitionStruct
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);
            // Fired only after modifyActivity has succeeded; an exception above skips the event.
            nodeInstanceChanged();
        }
        catch (ModelException e) {
            // Only ModelException is caught here, so runtime exceptions from the lookup reach the
            // caller unwrapped.
            throw new ModelInternalException(e);
        }
    }

    /**
     * Sets the description for this node.
     * @param description node description
     * @exception ModelInternalException inner exception
     */
    public void setDesc(String description) throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.setDesc");
        try {
            getMyDefinition().setDesc(description);

            //Get the modified ActivityDefinitionStruct
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);
            nodeInstanceChanged();

        } catch (ModelException e) {
            throw new ModelInternalException(e);
        }

    }

    /**
     * Mark the Node as running in a transaction
     * @param inTxn whether the node runs in a transaction
     */
    public void setNodeInTxn(boolean inTxn) { 
        Log.println(2, "NodeInstanceImpl.setNodeInTxn( " + inTxn + " )");
        
        try {
            // Errors are logged and dropped, so the caller cannot tell whether the transaction
            // flag was stored.
            getMyDefinition().setNodeInTxn(inTxn);

            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);        
            nodeInstanceChanged();
        } catch(Exception e) {
            swallowException(e);
        } 

    }
    
    /**
     * Get the transactional status of the Node
     * @return boolean
     */
    public boolean getNodeTxnStatus() {
        Log.println(2, "NodeInstanceImpl.getNodeTxnStatus()");
        try { 
            // Reads the flag from the definition struct, not from the activity instance. false is
            // also the result when the lookup fails.
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
            return ads.inTxn;
        } catch(Exception e) {
            swallowException(e);
            return false;
        }
    }

    /**
     * Adds a Form to the Description.
     * @param formName name of form to attach
     * @param formPath path of form
     * @return newly created form
     * @exception WFServerException exception thrown by WorkFLo server
     * @exception WFInternalException exception thrown internally
     * @exception ModelInternalException inner exception
     */
    public FormRef addForm(String formName, String formPath)
    throws WFServerException, WFInternalException, ModelInternalException {

        Log.println(2, "NodeInstanceImpl.addForm");
        try {
            return _pi.addForm(formName, formPath, this);
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.addForm: " + sof);
            throw sof;
        }

    }

    /**
     * Returns a list of Forms on this node.
     * @return array of <code>FormRef</code>
     * @exception ModelInternalException inner exception
     */
    public FormRef[] getForms() throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.getForms");
        try {
             // Forms are read from the definition, while adding, setting and removing go through
             // the process instance.
             return getMyDefinition().getForms();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getForms: " + sof);
            throw sof;
        }

    }

    /**
     * Sets all new Forms on this node and removes old ones.
     * If you use this method you can add/update/delete more than 1 form at once.
     * @param forms the <code>FormRef</code>s to apply
     * @exception ModelInternalException inner exception
     */
    public void setForms(FormRef[] forms) throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.setForms");
        try {
            _pi.setForms(forms, this);
        }
        catch(Exception e) {
            // A ModelInternalException from the process instance is rethrown as it is and is not
            // logged here. Anything else is wrapped and logged.
            if(e instanceof ModelInternalException) {
                ModelInternalException mie = (ModelInternalException)e;
                throw mie;
            }
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setForms: " + sof);
            throw sof;
        }

    }

    /**
     * Removes a Form from the Description.
     * @param formName name of the form to remove
     * @exception WFServerException exception thrown by WorkFLo server
     * @exception WFInternalException exception thrown internally
     * @exception ModelInternalException inner exception
     */
    public void removeForm(String formName)
    throws WFServerException, WFInternalException, ModelInternalException {

        Log.println(2, "NodeInstanceImpl.removeForm");
        try {
            _pi.removeForm(formName, this);
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.removeForm: " + sof);
            throw sof;
        }
    }

    /**
     * Returns the Plan this node belongs to.
     * If exception is caught, returns null.
     * @return the Plan this node belongs to
     */
    public Plan getPlan() {
        Log.println(2, "NodeInstanceImpl.getPlan");
        try {
            // null here means the lookup failed.
            return getMyDefinition().getPlan();
        } catch (Exception e) {
            swallowException(e);
            return null;
        }

    }

    /**
     * Returns the name of Plan this node belongs to.
     * If exception is caught, returns null.
     * @return the name of Plan this node belongs to
     */
    public String getPlanName() {

        Log.println(2, "NodeInstanceImpl.getPlanName");
        try {
            return getMyDefinition().getPlan().getName();
        } catch (Exception e) {
            swallowException(e);
            return null;
        }

    }

    /**
     * Returns the title of Plan this node belongs to.
     * If exception is caught, returns null.
     * @return the title of Plan this node belongs to
     */
    public String getPlanTitle() {

        Log.println(2, "NodeInstanceImpl.getPlanTitle");
        try {
            return getMyDefinition().getPlan().getTitle();
        } catch (Exception e) {
            swallowException(e);
            return null;
        }

    }

    /**
     * Returns the description of Plan this node belongs to.
     * If exception is caught, returns null.
     * @return the description of Plan this node belongs to
     */
    public String getPlanDescription() {

        Log.println(2, "NodeInstanceImpl.getPlanDescription");
        try {
            return getMyDefinition().getPlan().getDesc();
        } catch (Exception e) {
            swallowException(e);
            return null;
        }
    }

    /**
     * Returns the position of this node instance.
     * If exception is caught, returns null.
     * @return position of this node
     */
    public Point getPosition() {

        Log.println(2, "NodeInstanceImpl.getPosition");
        try {
            return getMyDefinition().getPosition();
        } catch (Exception e) {
            swallowException(e);
            return null;
        }
    }

    /**
     * Sets the position of this node instance.
     * If exception is caught, it is logged and ignored.
     * @param pos new position
     */
    public void setPosition(Point pos) {

        Log.println(2, "NodeInstanceImpl.setPosition");
        try {
            
            // Same struct round trip as setName, but it publishes a moved event instead of a
            // changed event. Any failure is only logged, so the caller never sees it.
            getMyDefinition().setPosition(pos);

            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);
            nodeInstanceMoved();
        } catch (Exception e) {
            swallowException(e);
        } 
        
    }


    /**
     * Get the epilogue script on the node.
     * @return epilogue script on the node or null
     * @exception ModelInternalException inner exception
     */
    public String getEpilogueScript() throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.getEpilogueScript");
        try {
            return getMyDefinition().getEpilogueScript();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getEpilogueScript: " + sof);
            throw sof;
        }
    }

    /**
     * Sets the epilogue script on the node
     * @param script script on the node
     * @exception ModelInternalException inner exception
     */
    public void setEpilogueScript(String script) throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.setEpilogueScript");
        try {
            // The script and Java action set setters store the struct but publish no change event,
            // unlike setName or setRole.
            getMyDefinition().setEpilogueScript(script);

            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);
        } 
        catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setEpilogueScript: " + sof);
            throw sof;
        }

    }



    /**
     * Get the prologue script on the node.
     * @return prologue script on the node or null
     * @exception ModelInternalException inner exception
     */
    public String getPrologueScript() throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.getPrologueScript");
        try {
            return getMyDefinition().getPrologueScript();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getPrologueScript: " + sof);
            throw sof;
        }

    }

    /**
     * Sets the prologue script on the node
     * @param script script on the node
     * @exception ModelInternalException inner exception
     */
    public void setPrologueScript(String script) throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.setPrologueScript");
        try {
            getMyDefinition().setPrologueScript(script);
        
             ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);    
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setPrologueScript: " + sof);
            throw sof;
        }

    }    
    /**
        Get the role attached to this node.
        @return role name or null
        @exception ModelInternalException inner exception
        */
    public String getRole() throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.getRole");
        try {
            return getMyDefinition().getRole();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getRole: " + sof);
            throw sof;
        }
    }

    /**
     * Sets the role on this node
     * @param role the role value 
     * @exception ModelInternalException inner exception
     */
    public void setRole(String role) throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.setRole");
        
        try {
            getMyDefinition().setRole(role);
            
           //Get the modified ActivityDefinitionStruct
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
           
            setMyDefinition(ads);
            nodeInstanceChanged();
         } 
         catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setRole: " + sof);
            throw sof; 
         }

    }

    /**
     * Get the role script attached to this node.
     * @return role script on the node or null
     * @exception ModelInternalException inner exception
     */
    public String getRoleScript() throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.getRoleScript");
        try {
            return getMyDefinition().getRoleScript();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getRoleScript: " + sof);
            throw sof;
        }

    }

    /**
     * Sets the role script on the node
     * @param script script on the node
     * @exception ModelInternalException inner exception
     */
    public void setRoleScript(String script) throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.setRoleScript");
        try {
            getMyDefinition().setRoleScript(script);
        
             ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);    
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setRoleScript: " + sof);
            throw sof;
        }

    }    
        
    /**
     * Adds an arrow from this node to a specified node.
     * @param arrowName to add
     * @param arrowType type of arrow (default and conditional)
     * @param targetNode target node
     * @return The newly created <code>Arrow</code>.
     * @exception WFServerException exception thrown by WorkFLo server
     * @exception WFInternalException exception thrown by internal system
     * @exception ModelInternalException inner exception
     */
    public Arrow addArrow(String arrowName, int arrowType, Node targetNode)
    throws WFServerException, WFInternalException, ModelInternalException {

        Log.println(2, "NodeInstanceImpl.addArrow");
        try {
            // The target Node is first turned into its node instance in this process instance. The
            // created instance is returned cast to Arrow.
            return (Arrow)_pi.addArrowInstance(arrowName, arrowType, this, _pi.getNodeInstance(targetNode));
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.addArrow: " + sof);
            throw sof;
        }

    }

    /**
     * Convenience method to create a default arrow between the current node
     * and the node given as argument.
     * @param arrowName name of the arrow to add.
     * @param targetNode target node
     * @return the created arrow.
     */
    public Arrow addArrow(String arrowName, Node targetNode) throws ModelException { 
        Log.println(2, "NodeInstanceImpl.addArrow");
        try {
            // Overload without a type argument; the arrow type is left to addArrowInstance.
            return (Arrow)_pi.addArrowInstance(arrowName , this, _pi.getNodeInstance(targetNode));       
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.addArrow: " + sof);
            throw sof;
        }
    }

    /**
     * Returns a list of incoming <code>Arrow</code>s.
     * @return array of incoming <code>Arrow</code>s
     */
    public Arrow[] getIncomingArrows() {

        Log.println(2, "NodeInstanceImpl.getIncomingArrows");
        try {
            // ArrowInstance[] is returned as Arrow[] through array covariance, so storing an Arrow
            // that is not an ArrowInstance into the result fails with ArrayStoreException.
            // getIncomingArrowInstances already turns ModelException into null, so this catch only
            // sees runtime exceptions.
            return getIncomingArrowInstances();
        } catch (Exception e) {
            swallowException(e);
            return null;
        }

    }

    /**
     * Returns a list of outgoing <code>Arrow</code>s.
     * @return array of outgoing <code>Arrow</code>s.
     */
    public Arrow[] getOutgoingArrows() {

        Log.println(2, "NodeInstanceImpl.getOutgoingArrows");
        try {

            return getOutgoingArrowInstances();
        } catch (Exception e) {
            swallowException(e);
            return null;
        }

    }


    /**
     * Removes a <code>Arrow</code> from this <code>Node</code>.
     * @param arrowId id of <code>Arrow</code> to remove
     * @exception WFServerException exception thrown by WorkFLo server
     * @exception WFInternalException exception thrown internally
     */
    public void removeArrow(long arrowId) throws WFServerException, WFInternalException, ModelInternalException {


        Log.println(2, "NodeInstanceImpl.removeArrow");

        try {
            // The caller passes an arrow definition id. It is mapped to the matching arrow
            // instance id before removal, and a definition id with no instance fails with 18306.
            _pi.removeArrowInstance(getArrowInstanceId(arrowId));
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.removeArrow: " + sof);
            throw sof;
        }

    }


    /**
     * Returns true if this node's definition equals the given node.
     * @param node reference to the node in WorkFLo DB
     * @return true of false
     */
    public boolean equals(Node node) {

        Log.println(2, "NodeInstanceImpl.equals");
        try {
            // This is an overload, not Object.equals(Object), so collections and hash-based
            // lookups never call it. It compares this node's definition with the given Node.
            return getMyDefinition().equals(node);
        } catch (Exception e) {
            swallowException(e);
            return false;
        }

    }

    /**
     * Return an <code>ConditionSpec</code> that can set/get the node's condition spec.
     * @return the new  <code>ConditionSpec</code>.
     */
    public ConditionSpec getConditionSpec() throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.getConditionSpec");

        // supportConditionSpec also answers false when the lookup fails, so a missing node
        // instance surfaces here as 18071.
        if (!supportConditionSpec()) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.GET_CONDITION_SPEC_FAILED, "not supported");
            Log.println(0, "NodeInstanceImpl.getConditionSpec: " + sof);
            throw sof;
        }

        // The spec is built from the plan and the definition id, not from this instance id.
        return (ConditionSpec) new ConditionSpecImpl(_pi, (PlanImpl)getPlan(), getNodeId());
    }

    /**
     * Sets this node's condition spec (queries).
     * @param spec <code>ConditionSpec</code> that represents the node's condition spec (queries)
     */
    public void setConditionSpec(ConditionSpec spec) throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.setConditionSpec");

        try {
            // Unlike most setters, no struct is sent back with setMyDefinition and no event is
            // published.
            getMyDefinition().setConditionSpec(spec);
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setConditionSpec: " + sof);
            throw sof;
        }

    }

    /**
     *		Returns an array of <code>DataItemRef</code>s of this node.
     *		@return array of <code>DataItemRef</code>s.
     */
    public DataItemRef[] getDataItemRefs() {

        Log.println(2, "NodeInstanceImpl.getDataItemRefs");
        try {
            return getMyDefinition().getDataItemRefs();
        } catch (Exception e) {
            swallowException(e);
            return null;
        }

    }
    /**
        Sets the <code>TimerDef</code>s of this node. <br>
        These entirely replace the existing timers and their order if any.<br>
        Timer order is determined by index in the Array.
        @param timers <code>TimerDef</code> of this node
        */
    public void setTimers(TimerDef[] timers) throws ModelException {

        // Unlike addTimer, no supportTimer check is made here.
        Log.println(2, "NodeInstanceImpl.setTimers");
        try {
            // A null array and a null element are both rejected with 19508 before any timer is
            // deleted, so a bad argument leaves the stored timers as they were.
            if (timers==null) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "not found");
                Log.println(0, "NodeInstanceImpl.setTimers: " + sof);
                throw sof;
            }
            int count = timers.length;
            ActivityTimerDefinitionStruct[] atdsArray = new ActivityTimerDefinitionStruct[count];
            for (int i = 0; i < count; i++) {
            	if (timers[i]==null) {
                    ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "not found");
                    Log.println(0, "NodeInstanceImpl.setTimers: " + sof);
                    throw sof;
                }
            	// Only TimerDefImpl is accepted. Any other TimerDef fails the cast and is reported
            	// through wrapAndThrow as 18350.
            	atdsArray[i] = ((TimerDefImpl)timers[i]).toActivityTimerIdl();
            }

            // The proxy is obtained before the old timers are read, so a failing cast of _pi
            // happens before anything is deleted.
            ProcessInstanceProxy piProxy = ((ProcessInstanceImpl)_pi).getProxy();

            //Delete existing timers and order
            TimerDef[] exstTimer = getTimers();
            // If this instance is gone, getMyStruct returns null. The dereference then throws a
            // NullPointerException, which wrapAndThrow reports as 18350.
            long adId = getMyStruct().activityDefinitionId;
            // All old timers are deleted before the first new one is added. An empty array
            // therefore removes every timer, and a failure during the adds leaves only the timers
            // added before it.
            for(int i=0;i<exstTimer.length;i++) { 
                piProxy.deleteActivityTimer(adId, exstTimer[i].getId());
            }

            // Adds run in array order, which sets the timer order. Each passed TimerDef gets the
            // server id, the definition id and the plan written back, so the caller's objects then
            // refer to the stored timers.
            for (int i = 0; i < count; i++) {
                atdsArray[i].activityDefinitionId = adId;
                long id = piProxy.addActivityTimer(_niId, atdsArray[i]);
                ((TimerDefImpl)timers[i]).setNodeId(adId);
                ((TimerDefImpl)timers[i]).setPlan((PlanImpl)_pi.getPlan());
                ((TimerDefImpl)timers[i]).setId(id);
            }
        }
        catch(Exception e) {
            wrapAndThrow(e);
        }
    }

    /**
     * Add a <code>TimerDef</code> to this <code>Node</code>.
     * Timer order is set as end of order.
     * @param timer <code>TimerDef</code> to add
     * @return id to use in setTimers() method
     * @exception com.belnonex.iflow.model.util.ModelInternalException internal exception (no <code>TimerDef</code> found)
     */
    public TimerDef addTimer(TimerDef timer) throws ModelException {

        Log.println(2, "NodeInstanceImpl.addTimer");

        try {
            if (timer==null) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "not found");
                Log.println(0, "NodeInstanceImpl.addTimer: " + sof);
                throw sof;
            }

            // Checked after the null test, so a null timer gets 19508 even on a node without timer
            // support.
            if (!supportTimer()) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.ADD_TIMER_FAILED, "node type does not support timers");
                Log.println(0, "NodeInstanceImpl.addTimer: " + sof);
                throw sof;
            }
            ProcessInstanceProxy piProxy = ((ProcessInstanceImpl)_pi).getProxy();

            // A timer whose id matches a definition flagged as due date is refused. This keeps the
            // due-date timer from also being added as an ordinary timer.
            ActivityTimerDefinitionStruct[] timerDefs = getMyDefinition().getMyStruct().timerDefinitions;
            for (int i=0;i<timerDefs.length;i++) {
                if (timerDefs[i].timerDefinitionId==timer.getId() && timerDefs[i].isDueDate) {
                    ModelInternalException sof = new ModelInternalException(ErrorMessage.ADD_TIMER_FAILED, "same timer object set as due date");
                    Log.println(0, "NodeInstanceImpl.addTimer: " + sof);
                    throw sof;
                }
            }

            ActivityTimerDefinitionStruct atds = ((TimerDefImpl)timer).toActivityTimerIdl();
            // Same null rule as in setTimers: a missing instance becomes a NullPointerException
            // reported as 18350.
            long adId = getMyStruct().activityDefinitionId;
            atds.activityDefinitionId = adId;
            // The timer is added under this instance id, while its struct carries the definition
            // id.
            long id = piProxy.addActivityTimer(_niId, atds);
            ((TimerDefImpl)timer).setNodeId(adId);
            ((TimerDefImpl)timer).setPlan((PlanImpl)_pi.getPlan());
            ((TimerDefImpl)timer).setId(id);
            // The same object that was passed in is returned, now carrying the new id, node id and
            // plan.
            return timer;
        }
        catch(Exception e){
            wrapAndThrow(e);
        }
        // Not reached, since wrapAndThrow always throws.
        return null;
    }

    /**
        Return the array of currently defined <code>TimerDef</code>s.
        @return array of <code>TimerDef</code>s.
        */
    public TimerDef[] getTimers() throws ModelException {

        Log.println(2, "NodeInstanceImpl.getTimers");

        try {
            return getMyDefinition().getTimers();
        }
        catch(Exception e){
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getTimers: " +  sof);
            throw sof;
        }
    }

    /**
        Delete a timer - requires an extant TimerID
        @param td the <code>TimerDef</code> (for notification) to delete
        */
    public void removeTimer(TimerDef td) throws ModelException {

        Log.println(2, "NodeInstanceImpl.removeTimer");
        try {
            //Check we have a TimerDef
            if (td==null) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "none found");
                Log.println(0, "NodeInstanceImpl.removeTimer: " + sof);
                throw sof;
            }

            //Check type of timer is acceptable for a definition - only types
            //0 - 4 are permissible
            int timeType = td.getType();
            if (!(timeType == 2)  && 
                    !(timeType == 0) && 
                    !(timeType == 1) &&
                    !(timeType == 3) &&
                    !(timeType == 4)) {           
                ModelException sof;
                sof = new ModelException(ErrorMessage.INVALID_TIMER_TYPE, "Type = " + td.getType());
                Log.println(0, "NodeInstanceImpl.removeTimer: " + sof);
                throw sof;
            }

            //Check id exists
            long timerDefId = td.getId();
            // An id of -1 is refused with 19508 before the proxy is called.
            if (timerDefId == -1) {
                ModelException sof = new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER, Long.toString(timerDefId));
                Log.println(0, "NodeInstanceImpl.removeTimer: " + sof);
                throw sof;
            }

            //Remove the timer through the process instance proxy
            ProcessInstanceProxy piProxy = ((ProcessInstanceImpl)_pi).getProxy();
            // Deletion is keyed by definition id and timer id, the same pair setTimers uses.
            long adId = getMyStruct().activityDefinitionId;
            piProxy.deleteActivityTimer(adId, td.getId());
        }
        catch(Exception e){
            // The ModelExceptions thrown above are caught here too and reach the caller wrapped in
            // a ModelInternalException.
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.removeTimer: " + sof);
            throw sof;
        }
    }

    /**
        Set new TimerDef order on node - use id's in order
        @param tds array of <code>TimerDef</code>s of timers to be reordered
        */
    public void reorderTimers(TimerDef[] tds) throws ModelException {

        Log.println(2, "NodeInstanceImpl.reorderTimers");

        try {
            // Reordering is done on the definition only; no struct is sent with setMyDefinition
            // here.
            getMyDefinition().reorderTimers(tds);
        }
        catch(Exception e){
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.reorderTimers: " + sof);
            throw sof;
        }
    }
    /**
     * Set the id of the sub plan this node calls.
     * @param planId plan id
     * @exception WFServerException thrown by WorkFLo server
     * @exception WFInternalException thrown internally
     * @exception ModelInternalException inner exception
     */
    public void setSubPlanId(long planId)
    throws WFServerException, WFInternalException, ModelInternalException {

        Log.println(2, "NodeInstanceImpl.setSubPlanId");
        try {
            // The sub plan and chained plan setters publish a change event after the struct is
            // sent; their getters only read the definition.
            getMyDefinition().setSubPlanId(planId);
            
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);
            nodeInstanceChanged();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setSubPlanId: " + sof);
            throw sof;
        }

    }

    /**
     * Get the Id of the sub plan this node calls.
     * @return plan id
     * @exception ModelInternalException inner exception
     */
    public long getSubPlanId()
    throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.getSubPlanId");
        try {
             return getMyDefinition().getSubPlanId();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getSubPlanId: " + sof);
            throw sof;
        }

    }

    /**
     * Set the plan name of the plan to call.
     * @param planName plan name
     * @exception WFServerException exception thrown by WorkFLo server
     * @exception WFInternalException exception thrown internally
     * @exception ModelInternalException inner exception
     */
    public void setSubPlanName(String planName)
    throws WFServerException, WFInternalException, ModelInternalException {

        Log.println(2, "NodeInstanceImpl.setSubPlanName");
        try {
            getMyDefinition().setSubPlanName(planName);

            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
            
            setMyDefinition(ads);
            nodeInstanceChanged();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setSubPlanName: " + sof);
            throw sof;
        }

    }

    /**
     * Get the plan name of the plan to call.
     * @return plan name
     * @exception ModelInternalException inner exception
     */
    public String getSubPlanName()
    throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.getSubPlanName");
        try {
            return getMyDefinition().getSubPlanName();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getSubPlanName: " + sof);
            throw sof;
        }

    }
    
    
    /**
    * Set the subPlanURI of the sub plan this node calls.
    * @param subPlanURI URI of the subplan
    * @exception ModelException inner exception
    */
    public void setSubPlanURI(String subPlanURI)
    throws ModelException {

        Log.println(2, "NodeInstanceImpl.setSubPlanURI");
        try {
             getMyDefinition().setSubPlanURI(subPlanURI);
             
             ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

             setMyDefinition(ads);
             nodeInstanceChanged();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setSubPlanURI: " + sof);
            throw sof;
        }
    }
    /**
    * Get the subPlanURI of the sub plan this node calls.
    * @return sub plan URI
    * @exception ModelException inner exception
    */
    public String getSubPlanURI()
    throws ModelException {

        Log.println(2, "NodeInstanceImpl.getSubPlanURI");
        try {
             return getMyDefinition().getSubPlanURI();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getSubPlanURI: " + sof);
            throw sof;
        }
    }

    /**
     * Add data mapping between the chained node and the DataItemRefs of it.
     * @param dataitemrefName parent DataItemRef name
     * @param chainedDataItemRefName child DataItemRef name
     * @param direction the direction of the mapping
     * @exception ModelInternalException inner exception
     */
    public DataItemMappingElement addDataMappingElement(String dataitemrefName
    , String chainedDataItemRefName, int direction )
    throws ModelException {

        Log.println(2, "NodeInstanceImpl.addDataMappingElement");
        try {
            // The mapping is returned only after the struct has been sent. A failure in
            // setMyDefinition throws instead of returning it.
            DataItemMappingElement dim = getMyDefinition().addDataMappingElement(dataitemrefName, chainedDataItemRefName,direction);

            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
            setMyDefinition(ads);

            return dim;
        } catch(Exception e){
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.addDataMappingElement: " + sof);
            throw sof;
        }
    }
    /**
     * Get the data mappings for the chained node.
     * @return the DataItemMapping element
     * @exception ModelInternalException inner exception
     */
    public DataItemMappingElement[] getDataMappingElements()
    throws ModelException {

        Log.println(2, "NodeInstanceImpl.getDataMappingElements");
        try {
            return getMyDefinition().getDataMappingElements();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getDataMappingElements: " + sof);
            throw sof;

        }

    }
    /**
     * Remove data mapping between the chained node and the DataItemRefs of it.
     * @param dataItem the DataItemMapping to remove
     * @exception ModelInternalException inner exception
     */
    public void removeDataMappingElement(DataItemMappingElement dataItem)
    throws ModelException {

        Log.println(2, "NodeInstanceImpl.removeDataMappingElement");
        try {
            getMyDefinition().removeDataMappingElement(dataItem);

            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.removeDataMappingElement: " + sof);
            throw sof;
        }

    }

    /**
     * Set the id of the chained plan this node calls.
     * @param planId plan id
     * @exception WFServerException exception thrown by WorkFLo server
     * @exception WFInternalException exception thrown internally
     * @exception ModelInternalException inner exception
     */
    public void setChainedPlanId(long planId)
    throws WFServerException, WFInternalException, ModelInternalException {

        Log.println(2, "NodeInstanceImpl.setChainedPlanId");
        try {
            getMyDefinition().setChainedPlanId(planId);
            
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
        
            setMyDefinition(ads);
            nodeInstanceChanged();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setChainedPlanId: " + sof);
            throw sof;
        }
    }

    /**
     * Get the Id of the chained plan this node calls.
     * @return plan id
     * @exception  ModelInternalException inner exception
     */
    public long getChainedPlanId()
    throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.getChainedPlanId");
        try {
            return getMyDefinition().getChainedPlanId();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getChainedPlanId: " + sof);
            throw sof;
        }

    }

    /**
     * Set the plan name of the chained plan to call.
     * @param planName plan name
     * @exception WFServerException exception thrown by WorkFLo server
     * @exception WFInternalException exception thrown internally
     * @exception ModelInternalException inner exception
     */
    public void setChainedPlanName(String planName)
    throws WFServerException, WFInternalException, ModelInternalException {

        Log.println(2, "NodeInstanceImpl.setChainedPlanName");
        try {
            getMyDefinition().setChainedPlanName(planName);
            
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);
            nodeInstanceChanged();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setChainedPlanName: " + sof);
            throw sof;
        }
    }
    /**
     * Get the plan name of the chained plan it calls.
     * @return plan name
     * @exception ModelInternalException inner exception
     */
    public String getChainedPlanName()
    throws ModelInternalException {

        Log.println(2, "NodeInstanceImpl.getChainedPlanName");
        try {
            return getMyDefinition().getChainedPlanName();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getChainedPlanName: " + sof);
            throw sof;
        }

    }

    /**
        Return whether the <code>NodeInstance</code> can use a prologue Java action set.
        @return true in case that it can use a prologue Java action set
    */
    public boolean supportPrologueJavaActionSet() {
        Log.println(2, "NodeInstanceImpl.supportPrologueJavaActionSet");
        try {
            return getMyDefinition().supportPrologueJavaActionSet();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }

    /**
        Return whether the <code>NodeInstance</code> can use an epilogue Java action set.
        @return true in case that it can use an epilogue Java action set
    */
    public boolean supportEpilogueJavaActionSet() {
        Log.println(2, "NodeInstanceImpl.supportEpilogueJavaActionSet");
        try {
            return getMyDefinition().supportEpilogueJavaActionSet();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }

    /**
        Return whether the <code>NodeInstance</code> can use a role Java action set.
        @return true in case that it can use a role Java action set
    */
    public boolean supportRoleJavaActionSet() {
        Log.println(2, "NodeInstanceImpl.supportRoleJavaActionSet");
        try {
            return getMyDefinition().supportRoleJavaActionSet();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }

    /**
        Get the epilogue Java action set on the node.
        @return epilogue Java action set on the node or null
        @exception ModelInternalException inner exception
    */
    public JavaActionSet getEpilogueJavaActionSet() throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.getEpilogueJavaActionSet");
        try {
            return getMyDefinition().getEpilogueJavaActionSet();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getEpilogueJavaActionSet: " + sof);
            throw sof;
        }
    }

    /**
        Sets the epilogue Java action set on the node.
        @param actionSet Java action set on the node
        @exception ModelInternalException inner exception
    */
    public void setEpilogueJavaActionSet(JavaActionSet actionSet) throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.setEpilogueJavaActionSet");
        try {
            getMyDefinition().setEpilogueJavaActionSet(actionSet);

            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setEpilogueJavaActionSet: " + sof);
            throw sof;
        }
    }

    /**
        Get the prologue Java action set on the node.
        @return prologue Java action set on the node or null
        @exception ModelInternalException inner exception
    */
    public JavaActionSet getPrologueJavaActionSet() throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.getPrologueJavaActionSet");
        try {
            return getMyDefinition().getPrologueJavaActionSet();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getPrologueJavaActionSet: " + sof);
            throw sof;
        }
    }

    /**
        Sets the prologue Java action set on the node.
        @param actionSet Java action set on the node
        @exception ModelInternalException inner exception
    */
    public void setPrologueJavaActionSet(JavaActionSet actionSet) throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.setPrologueJavaActionSet");
        try {
            getMyDefinition().setPrologueJavaActionSet(actionSet);
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
            setMyDefinition(ads);
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setPrologueJavaActionSet: " + sof);
            throw sof;
        }
    }

    /**
        Get the role Java action set on the node.
        @return role Java action set on the node or null
        @exception ModelInternalException inner exception
    */
    public JavaActionSet getRoleJavaActionSet() throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.getRoleJavaActionSet");
        try {
            return getMyDefinition().getRoleJavaActionSet();
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.getRoleJavaActionSet: " + sof);
            throw sof;
        }
    }

    /**
        Sets the role Java action set on the node.
        @param actionSet Java action set on the node
        @exception ModelInternalException inner exception
    */
    public void setRoleJavaActionSet(JavaActionSet actionSet) throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.setRoleJavaActionSet");
        try {
            getMyDefinition().setRoleJavaActionSet(actionSet);
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
            setMyDefinition(ads);
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.setRoleJavaActionSet: " + sof);
            throw sof;
        }
    }

    /**
        Remove the role Java action set on the node.
        @exception ModelInternalException inner exception
    */
    public JavaActionSet removeRoleJavaActionSet() throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.removeRoleJavaActionSet");
        try {
            JavaActionSet jas = getMyDefinition().removeRoleJavaActionSet();

            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);
            return jas;
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.removeRoleJavaActionSet: " + sof);
            throw sof;
        }
    }

    /**
        Remove the prologue Java action set on the node.
        @exception ModelInternalException inner exception
    */
    public JavaActionSet removePrologueJavaActionSet() throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.removePrologueJavaActionSet");
        try {
            JavaActionSet jas = getMyDefinition().removePrologueJavaActionSet();
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
            setMyDefinition(ads);

            return jas;
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.removePrologueJavaActionSet: " + sof);
            throw sof;
         }
    }

    /**
        Remove the epilogue Java action set on the node.
        @exception ModelInternalException inner exception
    */
    public JavaActionSet removeEpilogueJavaActionSet() throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.removeEpilogueJavaActionSet");
        try {
            JavaActionSet jas = getMyDefinition().removeEpilogueJavaActionSet();

            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

            setMyDefinition(ads);
            return jas;
        } catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "NodeInstanceImpl.removeEpilogueJavaActionSet: " + sof);
            throw sof;
        }
    }

    /**
        Get the form with the given name.
        @return the form, or null on error
    */
    public FormRef getForm(String name) {
        Log.println(2, "NodeInstanceImpl.getForm");
        try {
             // null also covers a failed lookup.
             return getMyDefinition().getForm(name);
        } catch (Exception e) {
            swallowException(e);
            return null;
        }
    }

    /* EVM */
        
    /**
        Return whether the <code>NodeInstance</code> can be used voting. 
        If true callling the voting methods won't throw exceptions
        @return true in case that it can be used voting.
    */
    public boolean supportVoting() {
        Log.println(2, "NodeInstanceImpl.supportVoting");

        try {
            return getMyDefinition().supportVoting();
        } catch (Exception e) {
            swallowException(e);
            return false;
        }
    }

    /**
    	This method sets whether this node instance has to evaluate rules or not. This method is only available
		on a "Writeable" Node Instances. If called on a "Readonly" Node Instance a ModelException will be thrown. 
		If this node instance does not use voting then call to supportVoting() method will return "false", and calling
		any EVM related method will throw a ModelException.<br><br>
		Regardless the evaluate rules mode property, the manual mode is evaluated according the node instance's
		rules instances. <br><br>
		For regular node instances (non gateway or pseudo-gateway), this attribute can be set to true.In this case when 
		all non-default arrow rule instances return true when evaluated, the node instance will move to a "confirmable" state.<br>
		For pseudo-gateways only the rules instances associated to the default arrow instance are evaluated. 
		For gateways the rule instances associated to parallel arrow instances are evaluated. <br><br>
		Gateways or pseudo gateways along the workflow whith this attribute configured to "false", will act as reachability gateways 
		as they don't synchronize with the rules instances but with the current markings (tokens in arrow instances). 
		This means, those gateways will move to "ready" state when all incoming arrows have an active token (no matter
		if rule confirmable or rule not confirmable or rule not evaluable) or all incoming arrows can't be reached
		(no matter how they got to this state).
		
        @param mode the evaluate rules mode. 
        @throws ModelException ModelException
    */
    public void setEvaluateRulesMode(int mode) throws ModelException {
        Log.println(2, "NodeInstanceImpl.setEvaluateRulesMode");

        // No try here, so exceptions from the definition or from setMyDefinition reach the caller
        // as thrown. The voting methods below share this.
        getMyDefinition().setEvaluateRulesMode(mode);
        ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
        setMyDefinition(ads);

    }

    /**
        This method returns whether this node instance evaluates rules or not. 
		If this node instance does not use voting then call to supportVoting() method will return "false", and calling
		any EVM related method will throw a ModelException.
		
        @return the evaluate rules mode of this node instance.
        @throws ModelException ModelException
    */
    public int getEvaluateRulesMode() throws ModelException {
        Log.println(2, "NodeInstanceImpl.getEvaluateRulesMode");

        return getMyDefinition().getEvaluateRulesMode();

   }


    /**
		This method is to set the name of the arrow instance that will be traversed by the token 
		in case that rules can not be confirmed. It is only valid for pseudo gateway node instances 
		such as XOR instances. It is only available on a "Writeable" Node Instances. If called on a "Readonly" 
		Node Instance a ModelException will be thrown. <br> 
		If this node instance does not use voting then call to supportVoting() method will return 
		"false", and calling any EVM related method will throw a ModelException.
		
        @param arrowName the name of the default choice arrow
        @throws ModelException ModelException
    */
    public void setDefaultChoice(String arrowName) throws ModelException {
        Log.println(2, "NodeInstanceImpl.setDefaultChoice");

       	getMyDefinition().setDefaultChoice(arrowName);

        ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

        setMyDefinition(ads);

    }

    /**
		This method returns the default choice arrow associated to this node 
		instance. It is valid only for pseudo gateway node instances such as XOR instances. 
		If this node instance does not use voting then call to supportVoting() method will return 
		"false", and calling any EVM related method will throw a ModelException.		
		
        @throws ModelException ModelException
    */

    public String getDefaultChoice() throws ModelException {
        Log.println(2, "NodeInstanceImpl.getDefaultChoice");

        return getMyDefinition().getDefaultChoice();

    }

   
    /**
		This method creates a voting rule, associated with the named arrow 
		this node instance has as outgoing arrow. It is valid only for a "Writeable" Node Instances. If called 
		on a "Readonly" Node Instance a ModelException will be thrown. <br>
		A voting rule specifies how a parallel gateway instance decides that a given parallel arrow instance 
		fits for traversing this arrow instance. <br><br>
		Available voting rules to be used are: Voting.ALL, Voting.FAILFAST, Voting.INCREMENT, Voting.VETO
		and Voting.ONE. If the threshold passed as parameter is negative and the rule type is Voting.INCREMENT, 
		the amount configured by enterprise parameter will be used.
		If this node instance does not use voting then call to supportVoting() method will return "false", and 
		calling any EVM related method will throw a ModelException. <br><br>
		For every parallel arrow instance connected to this parallel gateway instance next rules are evaluated. <br><br>  
		<ul>
		<li> A rule of type Voting.ALL fits if the associated rule instances return true when evaluated. This could 
		move the parallel gateway path instance to a "READY" or "CONFIRMABLE by user" state again. <br>
		<li> A rule of type Voting.INCREMENT finds if the number of rule instances returning true when evaluated 
		is less than or equal to the configured threshold. This could move the parallel gateway path instance 
		to a "READY" or "CONFIRMABLE by user" state again. <br>
		<li> A rule of type Voting.FAILFAST finds if all of the associated rule instances have been evaluated 
		and at least one of the rules returns false. This could lead the parallel gateway path instance to an 
		"UNREACHABLE" state. <br>
		<li> A rule of type Voting.VETO fits if all of the associated rule instances have been evaluated and 
		none of the rules returns false. This could move the parallel gateway path instance to a "READY" or 
		"CONFIRMABLE by user" state again. <br>
		<li> A rule of type Voting.ONE could lead to change the state of the parallel gateway path instance to 
		"CONFIRMABLE by user" state if this parallel arrow has the greatest priority and the parallel gateway 
		path instance is still waiting for new parallel arrow tokens (and new evaluations), so it doesn't need 
		to wait for more tokens and can move to "CONFIRMABLE by user" state in order to let the user traverse 
		this arrow and destroy the other parallel gateway path instances with less priority. This lets to 
		implement a DISCRIMINATOR pattern. It could lead to change the state of the parallel gateway path 
		instance to a "READY" or "CONFIRMABLE by user" state if there is at least one of the associated rule 
		instances returning true when being evaluated.
		</ul>
		
        @param arrowName the name of the arrow attached to this node instance that is outgoing. 
        @param votingRuleType the type of the voting rule.
        @param threshold threshold value for the voting rule, useful when using INCREMENT rule.
        @throws ModelException ModelException
     */    
    public void setVotingRule(String arrowName, int votingRuleType, int threshold) throws ModelException {
        Log.println(2, "NodeInstanceImpl.setVotingRule");

        getMyDefinition().setVotingRule(arrowName, votingRuleType, threshold);

        ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

        setMyDefinition(ads);
        // Unlike setDefaultChoice and setEvaluateRulesMode, a voting rule change also publishes a
        // change event.
        nodeInstanceChanged();


   }



    /**
		This method returns the voting rule associated to the named arrow that is outgoing from this node
		instance. It is valid only for a "Writeable" Node Instances. If called on a "Readonly" Node Instance a 
		ModelException will be thrown. If no voting rule is specified or voting is not supported then null is returned.
		If this node instance does not use voting then call to supportVoting() method will return "false", 
		and calling any EVM related method will throw a ModelException.

        @param arrowName the name of the arrow to retrieve the voting rule it is associated with.
        @return the VotingRule associated to the passed arrow.
        @throws ModelException ModelException
    */

    public VotingRule getVotingRule(String arrowName) throws ModelException {
        Log.println(2, "NodeInstanceImpl.getVotingRule");

        return getMyDefinition().getVotingRule(arrowName);

    }
    
    
    /**
		This method returns an array of the voting rules every arrow instance outgoing from this gateway node 
		instance has associated. It is useful only for parallel gateway node instances. 
		There is a difference between the following two scenarios: 
		<ul>
		<li> The result can be an array where the amount of elements is 0 (there are no arrows or none of the arrows
		has a voting rule associated). If an uninitialized (null) array is acceptable then try calling to 
		<b>VotingRule[] votingRules = getVotingRules()</b> will fail calling <b>votingRules.length</b>. 
		It has to first check it is not null and then check the length of it.  
		<li>The result can be an array with some of the elements having an uninitialized instance. These instances 
		have a condition state of "a custom condition state" and its ID (arrowInstanceId) is not informed. If this 
		arrow instance does not have a voting rule associated and trying to retrieve it by getVotingRule(arrowInstanceId) 
		will lead to a NullPointerException
		</ul>
		Since this method is for all the arrows which correspond it doesn't depend if the voting rule exists or not, 
		for all of these arrow instances there will be an instance in the array with voting rule state unknown 
		and ID not informed. When the array has more than one element, the position of the voting rules in the array 
		doesn't follow any rule (it doesn't follow the priorities of the arrows). The way to recognize the 
		associated voting rule for every arrow instance ID is by using <b>getVotingRule</b>. 
		It is valid only for a "Writeable" Node Instances. If called on a "Readonly" Node Instance a ModelException 
		will be thrown.
		If this node instance does not use voting then call to supportVoting() method will return "false", 
		and calling any EVM related method will throw a ModelException.
   
        @return an array with the voting rules associated to every arrow instance ID that is outgoing from this 
        gateway node instance. If no voting rule is specified or the voting is not supported then null is returned.
        @throws ModelException ModelException
    */
   
    public VotingRule[] getVotingRules() throws ModelException {
        Log.println(2, "NodeInstanceImpl.getVotingRules");

        return getMyDefinition().getVotingRules();

   }


   /**
		This method sets the order to follow when evaluating the rule instances associated to traverse a given parallel
		arrow instance in case that more than one voting rule has been associated to parallel arrows that are 
		outgoing from this gateway node instance. It is important that the passed order contains every outgoing arrow 
		repeated exactly once and no others.<br> 
		It is only useful for parallel gateways with more than one voting rule associated to parallel arrow instances 
		connected to this gateway node instance. It is only valid for "Writeable" Node Instances. If called on a "Readonly" 
		Node Instance a ModelException will be thrown.
		If this node instance does not use voting then call to supportVoting() method will return "false", 
		and calling any EVM related method will throw a ModelException.
		
        @param arrowNames an array with the ordered arrow names to follow when evaluating rules.
        @throws ModelException modelException
    */       
    public void setEvaluationOrder(String[] arrowNames) throws ModelException {
        Log.println(2, "NodeInstanceImpl.setEvaluationOrder");

        getMyDefinition().setEvaluationOrder(arrowNames);

        ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();

        setMyDefinition(ads);
        nodeInstanceChanged();

   }

   /**
		This method returns the order to follow when evaluating the rule instances associated to the parallel
		arrows that are outgoing from this gateway node instance.
		If this node instance does not use voting then call to supportVoting() method will return "false", 
		and calling any EVM related method will throw a ModelException.
		
        @return the ordered arrow names.
        @throws ModelException modelException
    */       
   public String[] getEvaluationOrder() throws ModelException {
        Log.println(2, "NodeInstanceImpl.getEvaluationOrder");

       return getMyDefinition().getEvaluationOrder();

   }


   /**
		This will execute when adding an arrow from a parallel gateway instance, and the branch specifications 
		associated to parallel gateways must be modified for not to exclude the newly added parallel arrow instance. 
		A ModelInternalException will be thrown if the referenced gateway node instance is left in an inconsistent 
		state or a configuration problem has been found.
			
		@throws ModelInternalException modelException

	*/
    
    protected void addBranchSpecForArrow(String arrowName) throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.addBranchSpecForArrow");

        try {
        	// Exceptions go through wrapAndThrow, which keeps an existing ModelInternalException
        	// as it is and wraps everything else. The three branch and voting helpers below do the
        	// same.
        	getMyDefinition().addBranchSpecForArrow(arrowName);
       		ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
       		setMyDefinition(ads);
		} 
		catch(Exception e) {
			wrapAndThrow(e);	
       	}
	}

   /**
		This will execute when deleting an arrow from a parallel gateway instance, and the branch specifications 
		associated to parallel gateways must be modified for not to include the deleted parallel arrow instance. 
		A ModelInternalException will be thrown if the referenced gateway node instance is left in an inconsistent 
		state.
		
		@throws ModelInternalException modelException
	*/
	protected void deleteBranchSpecForArrow(String arrowName) throws ModelInternalException {
       	
       	Log.println(2, "NodeInstanceImpl.deleteBranchSpecForArrow");
        try {
			getMyDefinition().deleteBranchSpecForArrow(arrowName);
	   		ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
        	setMyDefinition(ads);
		}
		catch(Exception e) {
        	wrapAndThrow(e);	
        }
   }

   /**
		This will execute when adding an arrow from a parallel gateway instance and voting rules has been attached.
		This can lead to a change on the voting rules. A ModelInternalException will be thrown if the referenced 
		gateway node instance is left in an inconsistent state.
		
		@throws ModelInternalException modelException
	 */	
   protected void addVotingRuleForArrow(String arrowName) throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.addVotingRuleForArrow");

        try {
			getMyDefinition().addVotingRuleForArrow(arrowName);
        	ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
        	setMyDefinition(ads);
		}
		catch(Exception e) {
			wrapAndThrow(e);	
		}
    }


	
	/**
		This will execute when deleting an arrow from a parallel gateway instance and voting rules are attached. 
		It means every rule instance association must be removed, as well as the voting rule. A ModelInternalException 
		will be thrown if the referenced gateway node instance is left in an inconsistent state.
		
		@throws ModelInternalException modelException
	 */
	protected void deleteVotingRuleForArrow(String arrowName) throws ModelInternalException {
        Log.println(2, "NodeInstanceImpl.deleteVotingRuleForArrow");

        try {
			getMyDefinition().deleteVotingRuleForArrow(arrowName);
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
       		setMyDefinition(ads);
		}
		catch(Exception e) {
        	wrapAndThrow(e);
		}
  	}

        /****************************************************************************************************************************/
        /****************************************************************************************************************************/
        /****************************************************************************************************************************/
        /**
         * Returns the node instance id.
         * @return  node instance id.
         */
        public long getNodeInstanceId() {

                Log.println(2, "NodeInstanceImpl.getNodeInstanceId");

                // Returns the stored id without checking that the activity still exists in the
                // process instance.
                return _niId;
        }

        /**
         * Returns the state of this NodeInstance.
         * The state of a NodeInstance depends on the
         * type of NodeInstance. <br>
         * Possible state IDs are:<br>
         * <code>WFCommonConst.ACTIVITY_STATE_READY</code> : State Ready<br>
         * <code>WFCommonConst.ACTIVITY_STATE_EXECUTED</code> : State Executed<br>
         * <code>WFCommonConst.ACTIVITY_STATE_COMPLETED</code> : State Completed<br>
         * @return state ofthis NodeInstance.
         */
        public int getState() {

                Log.println(2, "NodeInstanceImpl.getState");
                
                try {
                    // -1 is returned when the activity is gone or the lookup fails.
                    ActivityInstanceStruct act = getMyStructE();
                    return act.state;
                } 
                catch (Exception e) {
                    swallowException(e);
                    return -1;
                }
        }

        /**
         * Formerly set the state of this NodeInstance.
         * The call is now ignored.
         * @param newState  new state of this NodeInstance.
         */
        public synchronized void setState(int newState) {

                // The call takes the lock and only logs; no state is changed.
                Log.println(2, "NodeInstanceImpl.setState");

                // Deprecated; the call is only logged and otherwise ignored.
                Log.println(1, "Deprecated method called: NodeInstanceImpl.setState(). Call Ignored.");

        }

        /**
         * Returns the process instance that this NodeInstance belongs to.
         * @return the process instance.
         */
        public ProcessInstance getProcessInstance()  throws ModelException{

                // Returns the stored process instance even if this node instance no longer exists
                // in it.
                Log.println(2, "NodeInstanceImpl.getProcessInstance");

                return _pi;
                
        }

        /**
         * Returns the id of process instance that this NodeInstance belongs to.
         * @return the id of process instance.
         */
        public long getProcessInstanceId() {

                Log.println(2, "NodeInstanceImpl.getProcessInstanceId");
                
                // _pi must not be null here, unlike in the event methods below, which check it.
                return _pi.getId();
        }

        /**
         * Check if this node instance is the same as given
         * <code>NodeInstance</code> instance or not.
         * @param nodeInstance the <code>NodeInstance</code> instance to compare with this instance.
         * @return result comparing nodeInstance IDs
         */
        public boolean equals(NodeInstance nodeInstance) {

                Log.println(2, "NodeInstanceImpl.equals");

                // Compares instance ids only, and a null argument throws NullPointerException.
                // This is also an overload and not equals(Object).
                return(_niId == nodeInstance.getNodeInstanceId());
        }

        /**
         * Returns an array of the incoming <code>ArrowInstance</code> instances.
         * If exception is caught, returns null.
         * @return An array of the incoming <code>ArrowInstance</code> instances.
         */
        public ArrowInstance[] getIncomingArrowInstances() {

                Log.println(2, "NodeInstanceImpl.getIncomingArrowInstances");

                try {

            		// Only ModelException is turned into null; runtime exceptions reach the
            		// caller.
            		return _pi.getInArrowInstances(_niId);
                } 
                catch(ModelException e) {
                        swallowException(e);
                        return null;
                }
        }

        /**
         * Returns an array of the outgoing <code>ArrowInstance</code> instances.
         * If exception is caught, returns null.
         * @return An array of the outgoing <code>ArrowInstance</code> instances.
         */
        public ArrowInstance[] getOutgoingArrowInstances() {

                Log.println(2, "NodeInstanceImpl.getOutgoingArrowInstances");

                try {
                        return _pi.getOutArrowInstances(_niId);
                } 
                catch (ModelException e) {
                        swallowException(e);
                        return null;
                }
        }

        /**
         * Activates this node instance.
         */
        public void activate()
        throws WFInternalException, WFServerException, ModelInternalException {

                Log.println(2, "NodeInstanceImpl.activate");
                try {
                    ProcessInstanceProxy piProxy = ((ProcessInstanceImpl)_pi).getProxy();
                    // Activation is requested through the process instance proxy, and no event is
                    // published from here.
                    piProxy.activateActivityInstance(_niId);
                } 
                catch (Exception e) {
                    ModelInternalException sof = new ModelInternalException(e);
                    Log.println(0, "NodeInstanceImpl.activate: " + sof);
                    throw sof;
                }

        }


        /**
         * Resets this node instance. Port nodes are reset,
         * all other nodes are deactivated.
         */
        public void reset()
        throws WFServerException, WFInternalException, ModelInternalException {

                Log.println(2, "NodeInstanceImpl.reset");

                try {                       
                    ProcessInstanceProxy piProxy = ((ProcessInstanceImpl)_pi).getProxy();
                    // Type 4 gets resetActivityInstance and every other type is deactivated. That
                    // includes -1, which getType returns when the definition cannot be read.
                    if (getType() == TYPE_AND) {
                       piProxy.resetActivityInstance(_niId);
                    }
                    else {
                       piProxy.deactivateActivityInstance(_niId);
                    }
                }
                catch (Exception e) {
                    ModelInternalException sof = new ModelInternalException(e);
                    Log.println(0, "NodeInstanceImpl.reset: " + sof);
                    throw sof;
                }
                
        }

        /**
         * Get the subprocess instance started by this node instance.
         * @return subprocess instance
         */
        public ProcessInstance getSubProcessInstance()
        throws WFServerException, WFInternalException, ModelInternalException {

            Log.println(2, "NodeInstanceImpl.getSubProcessInstance");
            
            // getSubProcessId throws for nodes of the wrong type, so the -1 check below only
            // covers a subprocess node whose subprocess id is -1.
            long subPiId = getSubProcessId();
            // -1 is treated as no subprocess instance and reported as 18249 with the node name.
            if (subPiId == -1) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.SUB_PROCESS_NOT_CREATED_YET, getName());
                Log.println(0, "NodeInstanceImpl.getSubProcessInstance: " + sof);
                throw sof;
            }

            return ((ProcessInstanceImpl)_pi).getSubProcessInstance(subPiId);
         
        }

        /**
        Get the ID of the subprocess instance of this process instance.
        @return subprocess instance ID 
        @exception ModelInternalException inner exception
        */
        public long getSubProcessId()
        throws ModelInternalException {

            Log.println(2, "NodeInstanceImpl.getSubProcessId");
            try {
                ActivityInstanceStruct ais = getMyStructE();
                // Only activity instances with type id 7 are accepted; others fail with 18236. The
                // catch below wraps that exception a second time.
                if (ais.typeId != TYPE_SUB_PROCESS) {
                    ModelInternalException sof = new ModelInternalException(ErrorMessage.SUB_PROCESS_NOT_SUPPORTED, getName());
                    Log.println(0, "NodeInstanceImpl.getSubProcessId: " + sof);
                    throw sof;
                }
                return ais.subProcessInstanceId;
            }
             catch (ModelException e){
                ModelInternalException sof = new ModelInternalException(e);
                Log.println(0, "NodeInstanceImpl.getSubProcessId: " + sof);
                throw sof;
            }
        }

        /**
         * Get the Unique Resource Identifier (URI) of the subprocess instance 
         * that is called by the WaitingSubProc activity instance.
         * @return subprocess instance URI.
         */
        public String getSubProcessURI() 
            throws ModelInternalException {
            Log.println(2, "NodeInstanceImpl.getSubProcessURI()");

            try {
              ActivityInstanceStruct ais = getMyStructE();

              // Only type id 11 is accepted for the URI; others fail with 18242, and the catch
              // below wraps that exception again.
              if (ais.typeId != TYPE_REMOTE_SUB_PROCESS) {
                 Log.println(0, "NodeInstanceImpl.getSubProcessURI: This node instance does not support sub process");
                 throw new ModelInternalException(ErrorMessage.REMOTE_SUB_PROCESS_NOT_SUPPORTED, getName());
              }
              return ais.subProcessInstanceURI;
            }
            catch (ModelException e){
              throw new ModelInternalException(e);
            }
        }

        /**
        Get the ID of the chained process instance of this process instance.
        @return chained process instance ID 
        @exception ModelInternalException inner exception
        */
        public long getChainedProcessId()
        throws ModelInternalException {

            Log.println(2, "NodeInstanceImpl.getChainedProcessId");
            try {
                ActivityInstanceStruct ais = getMyStructE();
                // Same check with type id 9 and code 19103. Sub and chained processes share the
                // subProcessInstanceId field.
                if (ais.typeId != TYPE_CHAINED_PROCESS) {
                    ModelInternalException sof = new ModelInternalException(ErrorMessage.CHAINED_PROCESS_NOT_SUPPORTED, getName());
                    Log.println(0, "NodeInstanceImpl.getChainedProcessId: " + sof);
                    throw sof;
                }
                return ais.subProcessInstanceId;
            }
            catch (ModelException e){
                ModelInternalException sof = new ModelInternalException(e);
                Log.println(0, "NodeInstanceImpl.getChainedProcessId: " + sof);
                throw sof;
            }
        }
        
        /**
         * @see ProcessInstance. 
         */
        public ProcessInstance getChainedProcessInstance()
        throws ModelInternalException {

            Log.println(2, "NodeInstanceImpl.getChainedProcessInstance");
            try {
                long subPiId = getChainedProcessId();
                if (subPiId == -1) {
                    ModelInternalException sof = new ModelInternalException(ErrorMessage.CHAINED_PROCESS_NOT_CREATED_YET, getName());
                    Log.println(0, "NodeInstanceImpl.getChainedProcessInstance: " + sof);
                    throw sof;
                }
                return( ( (ProcessInstanceImpl)_pi).getSubProcessInstance(subPiId));

            }
            catch(Exception e){
                // Every failure here, including 18250 and the errors from getChainedProcessId, is
                // wrapped once more without logging.
                throw new ModelInternalException(e);
            }
        }

        /**
         * Get an array of status objects for timers on this node which
         * have occurred.
         * @return timer status objects
         */
        public TimerStatus[] getStatusOfTimers()
        throws ModelException {

            Log.println(2, "NodeInstanceImpl.getStatusOfTimers");
            TimerStatus[] tsd = null;
            try {
                TimerStatusAtt[] tss = ((ProcessInstanceImpl) _pi).getProxy().getActivityTimers(_niId);
                // A null from the proxy is passed on as null, not as an empty array. Otherwise the
                // result holds one TimerStatus per entry, in the proxy's order.
                if (tss != null) {
                    tsd = new TimerStatus[tss.length];
                    for (int i=0;i< tss.length;i++) {
                        tsd[i] = (TimerStatus) new TimerStatusImpl(tss[i]);
                    }
                }
                return tsd;
            }
            catch (Exception e) {
                wrapAndThrow(e);
                return null;
            }
        }

        /**
         * Remove a Timer instance from this Node Instance
         * @param timerInstanceId <code>TimerStatus</code> id of timer to remove
         * @exception ModelException exception thrown by model
         */
        public void removeTimer(long timerInstanceId)
        throws ModelException {

            Log.println(2, "NodeInstanceImpl.removeTimer");
            try {
               // Negative instance ids are refused with 18617 before the proxy is called; 0 is
               // passed on.
               if (timerInstanceId<0) {
                    ModelException sof;
                    sof = new ModelException(ErrorMessage.REMOVE_TIMER_FAILED, "TimerInstanceId = " + timerInstanceId);
                    Log.println(0, "NodeInstanceImpl.removeTimer: " + sof);
                    throw sof;
                }
                
                ProcessInstanceProxy piProxy = ((ProcessInstanceImpl)_pi).getProxy();
                // This overload removes a timer instance by its own id, while
                // removeTimer(TimerDef) removes a timer definition.
                piProxy.deleteActivityTimerInstance(timerInstanceId);
            }
            catch(Exception e){
                ModelInternalException sof = new ModelInternalException(e);
                Log.println(0, "NodeInstanceImpl.removeTimer: " + sof);
                throw sof;
            }
        }




        /**
         * Convenience method for doing pub/sub.
         * Will produce a node event.
         */
        void nodeInstanceChanged() {
                
                Log.println(2, "NodeInstanceImpl.nodeInstanceChanged");
                
                // A null process instance means no event at all.
                if(_pi != null) {
                  // state -1 marks an archived process instance
                  if (_pi.getState() == -1) {
                    ((ArchivedProcessInstanceImpl)_pi).nodeInstanceChanged(this);
                  } else {	
                    ((ProcessInstanceImpl)_pi).nodeInstanceChanged(this);
                  }
                }
        }
        
        /**
         * Convenience method for doing pub/sub.
         * Will produce a node moved event.
         */
        protected void nodeInstanceMoved() {
            
            Log.println(2, "NodeInstanceImpl.nodeInstanceMoved()");
            
            if(_pi != null) {
              // Same archived check as nodeInstanceChanged: state -1 routes the event to
              // ArchivedProcessInstanceImpl.
              if (_pi.getState() == -1) {
                ((ArchivedProcessInstanceImpl)_pi).nodeInstanceMoved(this);
              } else {	
                ((ProcessInstanceImpl)_pi).nodeInstanceMoved(this);
              }
            }
        }


        /**
         * Convenience method for doing pub/sub.
         * Will produce a node instance event.
         */
        void nodeInstanceStateChanged() {

            Log.println(2, "NodeInstanceImpl.nodeInstanceStateChanged");
            // There is no archived-state check here; _pi is always cast to ProcessInstanceImpl.
            if(_pi != null) {
                ((ProcessInstanceImpl)_pi).nodeInstanceStateChanged(this);
            }
        }

	
        private void setMyDefinition(ActivityDefinitionStruct ads)
            throws ModelException {

            Log.println(2, "NodeInstanceImpl.setMyDefinition");
            try {
                ProcessInstanceProxy piProxy = ((ProcessInstanceImpl)_pi).getProxy();
                // Sends the whole activity definition struct to the server. Every setter that
                // stores a change ends with this call.
                piProxy.modifyActivity(ads);
            }      
            catch (Exception e) {
                wrapAndThrow(e);
            } 
        } 

        public String getCustomNodeType() 
            throws ModelInternalException { 

            // No try, so exceptions from the lookup propagate to the caller.
            return getMyDefinition().getCustomNodeType(); 
        } 

        public boolean isCustomNodeType() {
            try {
                // A blank value counts as not custom, so null, "" and "   " all give false. Each
                // call builds its own NodeImpl, so the type is read twice.
                if(getCustomNodeType() != null && getCustomNodeType().trim().length() > 0) {
                    return true;
                }
                return false;    
            }
            catch(ModelException swallowEx) {
                swallowException(swallowEx);
                return false;
            }
        }

        public void setCustomNodeType(String customNodeType) 
            throws ModelInternalException 
        {
            try {
                getMyDefinition().setCustomNodeType(customNodeType); 
                ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();  
                setMyDefinition(ads);
                nodeInstanceChanged();
            }
            catch(Exception e) {
                wrapAndThrow(e);
            }
        }
        
        /** Gets whether a node instance can use a Trigger or not.
        * @return true if a node instance can use a Trigger else false
        */
        public boolean supportTrigger() {
            Log.println(2, "NodeInstanceImpl.supportTrigger");
            boolean supported = false;
            
            try {
                // false is also the result when the lookup fails.
                supported = getMyDefinition().supportTrigger();
            }
            catch(Exception e) {
                swallowException(e);
            }
            return supported;
        }
        
        public TriggerDef addTrigger(String name, int creationPoint) throws ModelException {
            Log.println(2, "NodeInstanceImpl.addTrigger");
            // Always throws ModelException 22601 with the method name as parameter 0.
            // removeTrigger, removeTriggers and the extended attribute methods do the same.
            ModelException me = new ModelException(ErrorMessage.API_NOT_IMPLEMENTED_CALL_ON_DEFINITION);
            me.setParam(0, "Node.addTrigger");
            throw me;

        }

        public TriggerDef getTrigger(long triggerId) throws ModelException {
            Log.println(2, "NodeInstanceImpl.addTrigger");
            try {
                return getMyDefinition().getTrigger(triggerId);
            }
            catch(Exception e) {
                ModelInternalException sof = new ModelInternalException(e);
                Log.println(0, "NodeInstanceImpl.addTrigger: " + sof);
                throw sof;
            }
        }
        
        public TriggerDef[] getTriggers() throws ModelException {
            Log.println(2, "NodeInstanceImpl.getTriggers");
            
            try {
                return getMyDefinition().getTriggers();
            }
            catch(Exception e) {
                ModelInternalException sof = new ModelInternalException(e);
                Log.println(0, "NodeInstanceImpl.getTriggers: " + sof);
                throw sof;
            }
            
        }
        
        public TriggerDef[] getTriggers(int creationPoint) throws ModelException {
            Log.println(2, "NodeInstanceImpl.getTriggers(type)");
            try {
                return getMyDefinition().getTriggers(creationPoint);
            }
            catch(Exception e) {
                ModelInternalException sof = new ModelInternalException(e);
                Log.println(0, "NodeInstanceImpl.getTriggers(type): " + sof);
                throw sof;
            }
        }
        
        public void removeTrigger(long triggerId) throws ModelException {
            Log.println(2, "NodeInstanceImpl.removeTrigger");
            ModelException me = new ModelException(ErrorMessage.API_NOT_IMPLEMENTED_CALL_ON_DEFINITION);
            me.setParam(0, "Node.removeTrigger");
            throw me;
        }
        public void removeTriggers() throws ModelException {
            Log.println(2, "NodeInstanceImpl.removeTriggers");
            ModelException me = new ModelException(ErrorMessage.API_NOT_IMPLEMENTED_CALL_ON_DEFINITION);
            me.setParam(0, "Node.removeTriggers");
            throw me;
        }
        public void subProcessCompleted(String option, Properties dataItemProperties)
            throws ModelException {
            Log.println(2, "NodeInstanceImpl.subProcessCompleted");
            try {
                ProcessInstanceProxy piProxy = ((ProcessInstanceImpl)_pi).getProxy();
                // Completion data is sent through the proxy, keyed by this instance id.
                piProxy.subProcessCompleted(_niId, option, dataItemProperties);
            }
            catch(Exception e) {
                ModelInternalException sof = new ModelInternalException(e);
                Log.println(0, "NodeInstanceImpl.subProcessCompleted: " + sof);
                throw sof;
            }
        }
        
        public TimerDef setDueDateDef(TimerDef dueDateDef) throws ModelException {
            Log.println(2, "NodeInstanceImpl.setDueDateDef");
            // No try, so failures reach the caller directly. The result of setDueDateDef is
            // returned only after the struct has been sent.
            TimerDef rslt = getMyDefinition().setDueDateDef(dueDateDef);
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
            setMyDefinition(ads);
            return rslt;
        }
        public TimerDef getDueDateDef() throws ModelException {
            return getMyDefinition().getDueDateDef();
        }
        public Date getDueDate() throws ModelException {
            // UnsupportedOperationException is unchecked, so callers that catch only
            // ModelException do not catch it.
            throw new UnsupportedOperationException("getDueDate not supported on this type of node");
        }
        public void setDueDate(Date dueDate) throws ModelException {
            throw new UnsupportedOperationException("setDueDate not supported on this type of node");
        }
    
        /**
         * internal - get arrow instance Id from arrow Id
         */
        private long getArrowInstanceId(long arrowId)
        throws ModelException{

            Log.println(2, "NodeInstanceImpl.getArrowInstanceId");                  

            ProcessInstanceStruct pis = ((ProcessInstanceImpl)_pi).getStruct();
            int last = pis.arrows.length;
            for (int i=0;i<last;i++)
            {
                                // Returns the first arrow instance made from the given definition;
                                // later instances of the same definition are never found.
                                if(pis.arrows[i].arrowDefinitionId == arrowId)
                                        return pis.arrows[i].arrowInstanceId;
            }

            throw new ModelInternalException(ErrorMessage.ARROW_NOT_FOUND, Long.toString(arrowId));

        }
      
        
        public Document getExtendedAttributes() throws ModelException
        {
            ModelException me = new ModelException(ErrorMessage.API_NOT_IMPLEMENTED_CALL_ON_DEFINITION);
            me.setParam(0, "Node.getExtendedAttributes");
            throw me;
        }

        public void setExtendedAttributes(Document attrs) throws ModelException
        {
            ModelException me = new ModelException(ErrorMessage.API_NOT_IMPLEMENTED_CALL_ON_DEFINITION);
            me.setParam(0, "Node.setExtendedAttributes");
            throw me;

        }  
        
        public Point getUpperLeftPoint() throws ModelException
        {
            Log.println(2, "NodeInstanceImpl.getUpperLeftPoint");
            return getMyDefinition().getUpperLeftPoint();
        }

        public void setUpperLeftPoint(Point pos) throws ModelException
        {
            Log.println(2, "NodeInstanceImpl.setUpperLeftPoint");
            // Same round trip as setPosition, but failures reach the caller, and the moved event
            // follows only on success.
            getMyDefinition().setUpperLeftPoint(pos);
            ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
            setMyDefinition(ads);
            nodeInstanceMoved();
        }
        
}
