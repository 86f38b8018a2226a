/*
 * Wraps one node of a workflow plan. The node holds only its owning PlanImpl and its id, and every
 * read or write goes through getMyStruct, which asks the plan for the node's
 * ActivityDefinitionStruct on each call. Setters check that the plan is in edit mode and that the
 * node type supports the feature (the support* predicates), then assign struct fields directly.
 * Richer settings such as forms, data mappings, voting rules and condition branches are stored as
 * XML encoded as UTF-8 bytes, and each change decodes, edits and re-encodes the whole document,
 * while timers and triggers are written through the plan's ProcessDefinitionProxy. Failures are
 * logged and raised as ModelInternalException or ModelException, whereas the boolean predicates
 * and simple getters log and swallow them, answering false, null or -1.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.UpperLeftPointConverter;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.VotingRule;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Point;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Created only from within this package because the constructor is package-private. An instance is
 * a lightweight view: two NodeImpl objects with the same plan and id read and write the same
 * struct, because neither keeps any node data of its own.
 */
public class NodeImpl implements Node
{
    /**
     * Key passed to the plan on every getMyStruct call. It is also the value compared by equals,
     * stamped onto timer structs, and sent to the proxy when triggers and timers are added or
     * deleted.
     */
    private long _nodeId;
    /**
     * Owning plan. It supplies the struct, the edit-mode flag, the proxy, the data item refs and
     * all arrow operations. nodeMoved and nodeChanged test it for null before notifying it.
     */
    private PlanImpl _planImpl = null;
    
    /**
     * Stores the two references only. No lookup happens here, so the struct is first fetched when
     * some method calls getMyStruct.
     */
    NodeImpl(PlanImpl plan, long id)
    {
        Log.println( 2, "NodeImpl.<constructor>" );
        
        _planImpl = plan;
        _nodeId = id;
    }

    /**
     * Fetched afresh on every call, so the node never caches struct data. Setters assign fields on
     * the struct returned here rather than calling a separate save step. Methods such as
     * getPosition call this more than once, and each call goes back to the plan.
     */
    ActivityDefinitionStruct getMyStruct() throws ModelInternalException
    {
        return _planImpl.getNodeStruct(_nodeId);
    }
    
    /**
     * Static, so it needs no node instance; setName calls it before any other check. A null or
     * empty name fails with INVALID_INPUT_PARAMETER. A name longer than Node.MAX_NODE_NAME_LENGTH
     * fails with MAX_LENGTH_EXCEEDED, whose parameters 0, 1 and 2 carry the field label, the
     * rejected value and the limit, the same layout every length error in this class uses.
     */
    static void validateNodeName(String nodeName) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.validateNodeName" );
        
        //ノード定義の名前はNULL及び0長であってはなりません。
        if (nodeName == null || (nodeName.length() == 0)) {
            ModelInternalException mie = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "NodeImpl.validateNodeName: " + mie);
            throw mie;
        }
        if (nodeName.length() > Node.MAX_NODE_NAME_LENGTH){
            ModelInternalException ex = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            ex.setParam(0, "Node name");
            ex.setParam(1,nodeName);
            ex.setParam(2,Integer.toString(Node.MAX_NODE_NAME_LENGTH));
            Log.println(0, "NodeImpl.validateNodeName: " + ex);
            throw ex;
        }
    }
    
    /**
     * Accepts only the TYPE_ constants listed in the condition. Any other int fails with
     * UNKNOWN_NODE_TYPE, which carries the number as text.
     */
    static void validateNodeType(int nodeType) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.validateNodeType" );
        if ( !(nodeType == TYPE_START ||
               nodeType == TYPE_EXIT ||
               nodeType == TYPE_ACTIVITY ||
               nodeType == TYPE_AND ||
               nodeType == TYPE_SUB_PROCESS ||
               nodeType == TYPE_DELAY ||
               nodeType == TYPE_OR ||
               nodeType == TYPE_CONDITION ||
               nodeType == TYPE_CHAINED_PROCESS ||
               nodeType == TYPE_VOTING_ACTIVITY ||
               nodeType == TYPE_REMOTE_SUB_PROCESS
             ))
        {
            String name = Integer.toString(nodeType);
            ModelInternalException ex = new ModelInternalException(ErrorMessage.UNKNOWN_NODE_TYPE, name);
            Log.println(0, "NodeImpl.validateNodeType: "+ex);
            throw ex;
        }
    }
    
    /**
     * Builds the initial private data for a node type in the same formats the later methods
     * decode. Condition nodes get an empty ConditionSplitDPD, sub-process and remote sub-process
     * nodes get a SubProcessPD holding one empty DataMapping, chained nodes get the same inside a
     * ChainedProcessPD, and voting nodes get a VotingSpecDPD with an empty rule vector. Every
     * other type gets a zero-length array.
     */
    static byte[] getDefaultPrivateData( int nodeType ) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.getDefaultPrivateData" );
        byte defaultPrivateData[] = null;
        try {
            //条件分岐
            if( nodeType == TYPE_CONDITION ) {
                ConditionSplitDPD conditionSplitDPD = new ConditionSplitDPD();
		// All private data handled in this class is the XML text encoded as UTF-8, and every
		// reader decodes it with the same charset before parsing.
		String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD.convertToXML( conditionSplitDPD );
                defaultPrivateData = piv.getBytes("UTF-8");     //byteの変換
                //サブプロセス、リモートサブプロセス
            }else if( nodeType == TYPE_SUB_PROCESS ||
                      nodeType == TYPE_REMOTE_SUB_PROCESS){
                SubProcessPD subProcessPD = new SubProcessPD();
                // Writes exactly one DataMapping, which mirrors
                // convertSubProcessNodeToPrivateData, the method that later rewrites this data
                // with one mapping holding all elements.
                subProcessPD.addDataMapping(new DataMapping());
		String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD.convertToXML( subProcessPD );
                defaultPrivateData = piv.getBytes( "UTF-8");
                //チェインプロセス
            } else if( nodeType == TYPE_CHAINED_PROCESS ) {
                ChainedProcessPD chainedProcessPD = new ChainedProcessPD();
                chainedProcessPD.addDataMapping(new DataMapping());
		String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD.convertToXML( chainedProcessPD );
                defaultPrivateData = piv.getBytes( "UTF-8");
                //ボーティングノード
            } else if( nodeType == TYPE_VOTING_ACTIVITY ) {
                VotingSpecDPD votingSpecDPD = new VotingSpecDPD();
                // Set explicitly because every voting method calls size() and elementAt on
                // votingRuleVec after decoding.
                votingSpecDPD.votingRuleVec = new Vector();
                String piv = VotingSpecDPD.convertToXML( votingSpecDPD );
                defaultPrivateData = piv.getBytes("UTF-8");
            } else {
                // Types without private settings get an empty array rather than null, so callers
                // always receive a byte array.
                defaultPrivateData = new byte[0];
            }
        } catch (Exception e) {
            //any exception from the private data classes is wrapped in a ModelInternalException
            ModelInternalException ex = new ModelInternalException( ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED,e);
            Log.println(0, "NodeImpl.getDefaultPrivateData: " + ex);
            throw ex;
        }
        return defaultPrivateData;
    }
    
    //If the exception passed in is not a internal exception, wrap it inside an internal exception
    private static void wrapAndThrow(Exception ex) throws ModelInternalException
    {
        // Never returns normally. A ModelInternalException is rethrown as it is, a ModelException
        // or IflowException becomes the argument of a new ModelInternalException, and any other
        // exception is wrapped with COMMUNICATION_TO_SERVER_FAILED. Callers that must return a
        // value still need a return statement after the call, as addTimer and addTrigger have.
        Log.println( 2, "NodeImpl.wrapAndThrow" );
        
        ModelInternalException fe = null;
        // The ModelInternalException test comes first, so an exception that is already internal is
        // not wrapped a second time.
        if (ex instanceof ModelInternalException)
            fe = (ModelInternalException) ex;
        else if (ex instanceof ModelException)
            fe = new ModelInternalException(ex);
        else if (ex instanceof IflowException)
            fe = new ModelInternalException(ex);
        else {
            fe = new ModelInternalException(ex, ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, "");
        }
        Log.println(0, "NodeImpl.wrapAndThrow: " + fe);
        throw fe;
    }
    /**
     * Logs at level 0 and drops the exception. The predicates and simple getters use it so they
     * can answer false, null or -1 instead of throwing.
     */
    private void swallowException( Exception e )
    {
        Log.println( 2, "NodeImpl.swallowException" );
        Log.println( 0, "NodeImpl.swallowException: "+ e);
    }
    
    /**
     * Each support* method reads activityTypeId from the struct and tests it against a fixed set
     * of types. If the struct cannot be fetched, the exception is swallowed and the answer is
     * false, so to every guarded method a failed lookup looks the same as an unsupported feature.
     */
    public boolean supportConditionSpec()
    {
        Log.println( 2, "NodeImpl.supportConditionSpec" );
        
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if(nodeType == TYPE_CONDITION )
                support = true;
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    
    /**
     * Plain activity, start and voting nodes carry forms. addForm, getForms, setForms and
     * removeForm all refuse other types.
     */
    public boolean supportForm()
    {
        Log.println( 2, "NodeImpl.supportForm" );
        
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if( nodeType == TYPE_ACTIVITY || nodeType == TYPE_START|| nodeType == TYPE_VOTING_ACTIVITY)
                support = true;
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    /**
     * Covers every validated type except start and exit. supportEpilogueJavaActionSet accepts
     * exactly the same set.
     */
    public boolean supportEpilogueScript()
    {
        Log.println( 2, "NodeImpl.supportEpilogueScript" );
        
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            
            if (nodeType == TYPE_ACTIVITY ||
                nodeType == TYPE_OR ||
                nodeType == TYPE_AND ||
                nodeType == TYPE_DELAY ||
                nodeType == TYPE_CONDITION ||
                nodeType == TYPE_VOTING_ACTIVITY ||
                nodeType == TYPE_SUB_PROCESS ||
                nodeType == TYPE_CHAINED_PROCESS ||
                nodeType == TYPE_REMOTE_SUB_PROCESS)
                support = true;
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    
    /**
     * Same as the epilogue set but without the OR and AND nodes. supportPrologueJavaActionSet uses
     * the same list.
     */
    public boolean supportPrologueScript()
    {
        Log.println( 2, "NodeImpl.supportPrologueScript" );
        
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            
            if (nodeType == TYPE_ACTIVITY ||
                nodeType == TYPE_DELAY ||
                nodeType == TYPE_CONDITION ||
                nodeType == TYPE_SUB_PROCESS ||
                nodeType == TYPE_CHAINED_PROCESS ||
                nodeType == TYPE_VOTING_ACTIVITY ||
                nodeType == TYPE_REMOTE_SUB_PROCESS)
                support = true;
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    
    /**
     * Only activity and voting nodes have a role. supportRoleScript and supportRoleJavaActionSet
     * test the same two types.
     */
    public boolean supportRole()
    {
        Log.println( 2, "NodeImpl.supportRole" );
        
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if( nodeType == TYPE_ACTIVITY || nodeType == TYPE_VOTING_ACTIVITY)
                support = true;
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    public boolean supportRoleScript()
    {
        Log.println( 2, "NodeImpl.supportRoleScript" );
        
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if( nodeType == TYPE_ACTIVITY || nodeType == TYPE_VOTING_ACTIVITY )
                support = true;
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    /**
     * Matches only local sub-process nodes; remote ones are answered by supportRemoteSubProcess.
     * The data-mapping methods test both, plus chained nodes.
     */
    public boolean supportSubProcess()
    {
        Log.println( 2, "NodeImpl.supportSubProcess" );
        
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if(nodeType == TYPE_SUB_PROCESS )
                support = true;
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }

    /**
     * Unlike the other support* methods, this one has no try block. A failure in getMyStruct
     * therefore reaches the caller as an exception instead of reading as false, and
     * addDataMappingElement, removeDataMappingElement and the URI accessors can all fail at this
     * call.
     */
    public boolean supportRemoteSubProcess() throws ModelException
    {
	Log.println(2, "NodeImpl.supportRemoteSubProcess" );

	boolean support = false;
	long nodeType = getMyStruct().activityTypeId;
	if(nodeType == TYPE_REMOTE_SUB_PROCESS )
	    support = true;  

	return support;
    }
    /**
     * Chained nodes share the struct's subProcessDefinitionId and subProcessDefinitionName fields
     * with sub-process nodes. This check is what keeps the chained-plan accessors apart from the
     * sub-plan accessors that write the same fields.
     */
    public boolean supportChainedProcess()
    {
        Log.println( 2, "NodeImpl.supportChainedProcess" );
        
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if(nodeType == TYPE_CHAINED_PROCESS )
                support = true;
	}catch(Exception e){
            swallowException(e);
	}
	return support;
    }
    /**
     * Only delay nodes match. setDueDateDef tests the same type directly to refuse due dates on
     * them.
     */
    public boolean supportDelay()
    {
        Log.println( 2, "NodeImpl.supportDelay" );
        
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if(nodeType == TYPE_DELAY )
                support = true;
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    /**
     * Activity, delay and voting nodes accept timers through addTimer. setTimers and reorderTimers
     * do not call this check, and setDueDateDef reaches it only through addTimer.
     */
    public boolean supportTimer()
    {
        Log.println( 2, "NodeImpl.supportTimer" );
        
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if( nodeType == TYPE_ACTIVITY ||
                nodeType == TYPE_DELAY ||
                nodeType == TYPE_VOTING_ACTIVITY )
                    support = true;
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    public boolean supportEpilogueJavaActionSet()
    {
        Log.println( 2, "NodeImpl.supportEpilogueJavaActionSet" );
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if (nodeType == TYPE_ACTIVITY ||
                    nodeType == TYPE_OR ||
                    nodeType == TYPE_AND ||
                    nodeType == TYPE_DELAY ||
                    nodeType == TYPE_CONDITION ||
                    nodeType == TYPE_VOTING_ACTIVITY ||
                    nodeType == TYPE_SUB_PROCESS ||
                    nodeType == TYPE_CHAINED_PROCESS ||
                    nodeType == TYPE_REMOTE_SUB_PROCESS)
            {
                support = true;
            }
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    
    public boolean supportPrologueJavaActionSet()
    {
        Log.println( 2, "NodeImpl.supportPrologueJavaActionSet" );
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if (nodeType == TYPE_ACTIVITY ||
                nodeType == TYPE_DELAY ||
                nodeType == TYPE_CONDITION ||
                nodeType == TYPE_SUB_PROCESS ||
                nodeType == TYPE_CHAINED_PROCESS ||
                nodeType == TYPE_VOTING_ACTIVITY ||
                nodeType == TYPE_REMOTE_SUB_PROCESS )
            {
                support = true;
            }
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    
    public boolean supportRoleJavaActionSet()
    {
        Log.println( 2, "NodeImpl.supportRoleJavaActionSet" );
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if( nodeType == TYPE_ACTIVITY || nodeType == TYPE_VOTING_ACTIVITY )
                support = true;
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    
    /**
     * Guards the public voting methods. modifyVotingRule uses it to do nothing on other node
     * types, while addVotingRuleForArrow and deleteVotingRuleForArrow do not call it.
     */
    public boolean supportVoting()
    {
        Log.println( 2, "NodeImpl.supportVoting" );
        boolean support = false;
        try {
            long nodeType = getMyStruct().activityTypeId;
            if( nodeType == TYPE_VOTING_ACTIVITY )
                support = true;
        }catch(Exception e){
            swallowException(e);
        }
        return support;
    }
    
    /**
     * Returned from the field, so it works even when the plan cannot supply the struct.
     */
    public long getNodeId()
    {
        Log.println( 2, "NodeImpl.getNodeId" );
        
        return _nodeId;
    }
    
    /**
     * Returns null both when the stored label is null and when the struct cannot be fetched, and
     * callers cannot tell the two cases apart.
     */
    public String getName()
    {
        Log.println( 2, "NodeImpl.getName" );
        
        try {
            return getMyStruct().label;
        } catch (Exception e) {
            swallowException(e);
        }
        return null;
    }    
    public String getDesc()
    {
        Log.println( 2, "NodeImpl.getDesc" );
        
        try {
            return getMyStruct().description;
        } catch (Exception e) {
            swallowException(e);
        }
        return null;
    }
    
    /**
     * The long activityTypeId is narrowed to int. The value -1 is returned only when the struct
     * could not be fetched.
     */
    public int getType()
    {
        Log.println( 2, "NodeImpl.getType" );
        
        try {
            return (int)getMyStruct().activityTypeId;
        } catch (Exception e) {
            swallowException(e);
        }
        return -1;
    }
    
    /**
     * The name is validated (null, empty, too long) before edit mode is checked, so an invalid
     * name on a read-only plan reports the input error first. Failures inside the try pass through
     * wrapAndThrow. An accepted name is written straight into the struct's label.
     */
    public void setName(String Name) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.setName" );
        
        //nameパラメータはNULL及び0長であってはなりません。
        //nameパラメータは30文字を超えてはなりません。
        validateNodeName(Name);
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.setName: "+ex);
                throw ex;
            }
            if( Name.length() > Node.MAX_NODE_NAME_LENGTH ) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.MAX_NAME_LENGTH_EXCEEDED);
                ex.setParam(0, "Node name");
                ex.setParam(1, Name);
                ex.setParam(2, Integer.toString(Node.MAX_NODE_NAME_LENGTH));
                Log.println(0, "NodeImpl.setName: " + ex);
                Name = Name.substring(0,Node.MAX_NODE_NAME_LENGTH);
            }
            
            getMyStruct().label = Name;
        } catch (Exception e) {
            wrapAndThrow(e);
        }
    }
    
    /**
     * Null is rejected but an empty description is accepted; the limit is
     * Node.MAX_NODE_DESCRIPTION_LENGTH. Here edit mode is checked before the input, the reverse of
     * the order in setName.
     */
    public void setDesc(String Description) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.setDesc" );
        
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.setDesc: " + ex);
                throw ex;
            }
            if (Description == null ) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER);
                Log.println(0, "NodeImpl.setDesc: " + ex);
                throw ex;
            }
            if( Description.length() > Node.MAX_NODE_DESCRIPTION_LENGTH ) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                ex.setParam(0, "Node desc");
                ex.setParam(1, Description);
                ex.setParam(2, Integer.toString(Node.MAX_NODE_DESCRIPTION_LENGTH));
                Log.println(0, "NodeImpl.setDesc: " + ex);
                throw ex;
            }
            getMyStruct().description = Description;
        } catch (Exception e) {
            wrapAndThrow(e);
        }
    }

    /**
     * Only edit mode is checked, so any node type may carry the flag. getNodeTxnStatus reads it
     * back with no type or mode check.
     */
    public void setNodeInTxn( boolean inTxn ) throws ModelInternalException
    {
	Log.println (2, "NodeImpl.setNodeInTxn( " + inTxn + " )" );

	if (!_planImpl.isInEditMode()) {
	    ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.setDesc: " + ex);
            throw ex;
        }

	getMyStruct().inTxn = inTxn;
    }

    public boolean getNodeTxnStatus() throws ModelInternalException
    {
	Log.println (2, "NodeImpl.getNodeTxnStatus()");

	return (getMyStruct().inTxn) ;
    }    
    
	/**
	 * Checks run in this order: a null name or path, name length, path length (only when the
	 * plan's isValidateFormPathLength flag is set), edit mode, an empty name or path, node type,
	 * and a duplicate name. The first three throw directly; later failures pass through
	 * wrapAndThrow. The form list is decoded from the struct's formPath bytes, extended and
	 * written back. The returned FormRef holds the plan, node id and form name, not the path.
	 */
	public FormRef addForm(String formName, String formPath)  throws WFServerException,WFInternalException, ModelInternalException {
	Log.println( 2, "NodeImpl.addForm" );
	
        //nameパラメータはNULLであってはなりません。 また、0以上の長さである必要があります。
        //nameパラメータは30文字を超えてはなりません。
        //pathパラメータはNULLであってはなりません。
        if( formName == null || formPath == null) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "NodeImpl.addForm: " + ex);
            throw ex;
        }
        
        if( formName.length() > FormRef.MAX_FORM_NAME_LENGTH) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.MAX_LENGTH_EXCEEDED);
            ex.setParam(0, "Form name");
            ex.setParam(1, formName);
            ex.setParam(2, Integer.toString(FormRef.MAX_FORM_NAME_LENGTH));
            Log.println(0, "NodeImpl.addForm: " + ex);
            throw ex;
        }
        
        // Example: with the plan's flag off, a path longer than FormRef.MAX_FORM_PATH_LENGTH
        // passes this check and is stored as given.
        if( formPath.length() > FormRef.MAX_FORM_PATH_LENGTH && _planImpl.isValidateFormPathLength()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.MAX_LENGTH_EXCEEDED);
            ex.setParam(0, "Form path");
            ex.setParam(1, formPath);
            ex.setParam(2, Integer.toString(FormRef.MAX_FORM_PATH_LENGTH));
            Log.println(0, "NodeImpl.addForm: " + ex);
            throw ex;
        }
        
        FormRef formRef = null;
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.addForm: " + ex);
                throw ex;
            }
            
            //Node, the form name and form path should not be empty string or ""
            if( formName.length()==0) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.ADD_FORM_FAILED,"Form name empty string (length is zero)");
                Log.println(0, "NodeImpl.addForm: " + ex);
                throw ex;
            }
            if(formPath.length()==0){
                ModelInternalException ex = new ModelInternalException(ErrorMessage.ADD_FORM_FAILED, "Form Path is empty string (length is zero)");
                Log.println(0, "NodeImpl.addForm: " + ex);
                throw ex;
            }
            //フォーム ID の指定が必要なノードのみ指定が許されます。
            if( !supportForm()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.ADD_FORM_FAILED,formName);
                Log.println(0, "NodeImpl.addForm: " + ex);
                throw ex;
            }
            
            // Names are the key within the list. A second form with the same name fails with
            // DUPLICATE_FORM, which carries that name.
            FileListPD files = getFileListPD();
            if (files.getFileListElement(formName) != null) {
            	ModelInternalException ex = new ModelInternalException( ErrorMessage.DUPLICATE_FORM, formName);
            	Log.println(0, "NodeImpl.addForm: "+ex);
            	throw ex;
            }
            FileListElement fileListElement = new FileListElement(formName,formPath);
            if (files.getFileListElement(fileListElement.name)== null) {
	            files.addFileListElement(fileListElement);
            } else {
                files.modifyFileListElement(fileListElement);
            }
            // The whole list is serialised back into formPath. If any earlier step throws, nothing
            // is written.
            setFileListPD(files);
            
            formRef = new FormRefImpl(_planImpl,_nodeId,formName);
        } catch (Exception e){
            wrapAndThrow(e);
        }
        return formRef;
    }
    
    //フォーム ID が存在するか判定。存在すればtrue,存在しなければfalseを返します。
    protected boolean formExists(String formName) throws ModelInternalException
    {
        // Unlike getForm, this lets errors from reading the form list reach the caller instead of
        // turning them into false.
        Log.println( 2, "NodeImpl.formExists" );
        
        FileListPD files = getFileListPD();
        if(files.getFileListElement(formName) == null )
            return false;
        return true;
    }
    
    //フォーム定義のオブジェクトを返します。
    //パラメータ name が不正または存在しない場合は null を返します。
    public FormRef getForm(String name)
    {
        // Decoding errors are swallowed too, and no node-type check is made, so a node that cannot
        // have forms also yields null.
        Log.println( 2, "NodeImpl.getForm" );
        
        FormRef formRef = null;
        try {
            FileListPD files = getFileListPD();
            FileListElement f = files.getFileListElement(name);
            
            if(f != null)
                formRef = new FormRefImpl(_planImpl,_nodeId,name);
        } catch (Exception e) {
            swallowException( e );
        }
        return formRef;
    }
   
    //定義されたフォーム定義の一覧を返します。
    public FormRef[] getForms() throws ModelInternalException
    {
        // Node types without forms get GET_FORMS_FAILED rather than an empty array. A node that
        // supports forms but has an empty formPath yields a zero-length array, because
        // getFileListPD starts an empty list.
        Log.println( 2, "NodeImpl.getForms" );
        
        FormRef[] formRef = null;
        if (!supportForm() ) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.GET_FORMS_FAILED,getName());
            Log.println(0, "NodeImpl.getForms: " + ex);
            throw ex;
        }
        try {
            FileListPD files = getFileListPD();
            FileListElement[] f = files.getAllFileListElements();
            formRef = new FormRefImpl[f.length];
            for (int i = 0; i< f.length; i++){
                formRef[i] = new FormRefImpl(_planImpl,_nodeId,f[i].name);
            }
        } catch (Exception e) {
	    wrapAndThrow(e);
        }
        return formRef;
    }
    
    //複数のフォーム定義を設定します。 ノードが定義するフォーム定義をすべて置き換えます。
    public synchronized void setForms(FormRef[] formRefs) throws ModelInternalException
    {
        // Every entry is checked for a null element, name or path and for length limits before
        // edit mode and node type are checked. The stored list is replaced only after all of these
        // pass, so one bad element leaves the stored forms as they were. Each element is cast to
        // FormRefImpl and re-pointed at this plan and node with setContainer. A zero-length array
        // stores an empty list.
        Log.println( 2, "NodeImpl.setForms" );
        
        //配列及びその要素、名前、パスはNULLであってはなりません。
        if(formRefs == null) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "NodeImpl.setForms: " + ex);
            throw ex;
        }
        
        for(int i = 0; i < formRefs.length; i++){
            if((formRefs[i]==null)||(formRefs[i].getName() == null) ||(formRefs[i].getPath() == null)) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER);
                Log.println(0, "NodeImpl.setForms: " + ex);
                throw ex;
            }
            
            if( formRefs[i].getName().length() > FormRef.MAX_FORM_NAME_LENGTH) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.MAX_LENGTH_EXCEEDED);
                ex.setParam(0, "Form name");
                ex.setParam(1, formRefs[i].getName());
                ex.setParam(2, Integer.toString(FormRef.MAX_FORM_NAME_LENGTH));
                Log.println(0, "NodeImpl.setForms: " + ex);
                throw ex;
            }
            
            if(formRefs[i].getPath().length() > FormRef.MAX_FORM_PATH_LENGTH && _planImpl.isValidateFormPathLength()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.MAX_LENGTH_EXCEEDED);
                ex.setParam(0, "Form path");
                ex.setParam(1, formRefs[i].getPath());
                ex.setParam(2, Integer.toString(FormRef.MAX_FORM_PATH_LENGTH));
                Log.println(0, "NodeImpl.setForms: " + ex);
                throw ex;
            }
        }
        
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.setForms: "+ex);
            throw ex;
        }
        if (!supportForm()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_FORMS_FAILED,getName());
            Log.println(0, "NodeImpl.setForms: "+ex);
            throw ex;
        }
        
        try {
            FileListPD files = new FileListPD();
            int size = formRefs.length;
            for(int i = 0; i < size; i++) {
                FileListElement fileListElement = new FileListElement(formRefs[i].getName(), formRefs[i].getPath());
                files.addFileListElement(fileListElement);
                ((FormRefImpl)formRefs[i]).setContainer(_planImpl,_nodeId);
            }
            setFileListPD(files);
        } catch (Exception e) {
	   wrapAndThrow(e);
        }
    }
    
    //Helper private method to get the FileList Private Data from the node struct, in the form of a FileListPD class object
    private FileListPD getFileListPD() throws ModelInternalException
    {
        // formPath holds the UTF-8 XML of a whole FileListPD, not a single path. A zero-length
        // array means no forms yet and yields a fresh empty list; any other content is parsed with
        // convertFromXML. Failures go to wrapAndThrow, so the method never returns after an error.
        Log.println( 2, "NodeImpl.getFileListPD" );
        
        FileListPD fileList = null;
        try {
            byte[] fileListPrivateData = getMyStruct().formPath;  

            if ( fileListPrivateData.length > 0 ) {
                String raw = null;
                try {
                    raw = new String(getMyStruct().formPath,"UTF-8");
                }catch (UnsupportedEncodingException ex){
                    ModelInternalException fe = new ModelInternalException( ErrorMessage.ENCODING_FORMAT_IS_NOT_SUPPORTED, ex);
                    Log.println(0, "getFileListPD: " + fe.getMessage());
                    throw fe;
                }
		fileList = (FileListPD)FileListPD.convertFromXML(raw);
            }else {
                fileList = new FileListPD();
            }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
        return fileList;
    }
    //Helper private method to set the FileList Private Data to the node struct
    private void setFileListPD(FileListPD newFileList)  throws ModelException
    {
        // Counterpart of getFileListPD. It re-encodes the whole list into formPath, and every form
        // change in this class ends here.
        Log.println( 2, "NodeImpl.setFileListPD" );
        
        try {
            String forXML = FileListPD.convertToXML(newFileList);       
            getMyStruct().formPath = forXML.getBytes("UTF-8");
        } catch (Exception e) {
            wrapAndThrow(e);
        }
    }   
    
    //フォーム定義を削除します。
    public synchronized void removeForm(String formName) throws WFServerException, WFInternalException, ModelInternalException
    {
        // Rejects a null name, a read-only plan and form-less node types in that order. It then
        // fails with FORM_NOT_FOUND if the name is absent; otherwise it deletes the entry and
        // rewrites formPath.
        Log.println( 2, "NodeImpl.removeForm" );
        
        if (formName == null) {     //指定したフォーム ID が存在しない場合(フォーム ID が NULL、または存在しない場合)、エラーが発生します。
            ModelInternalException ex = new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "NodeImpl.removeForm: "+ex);
            throw ex;
        }
        
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.removeForm: "+ex);
            throw ex;
        }
        
        if (!supportForm()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.REMOVE_FORM_FAILED,formName);
            Log.println(0, "NodeImpl.removeForm: "+ex);
            throw ex;
        }
        
        
        try {
            FileListPD _FileListPD = getFileListPD();
            FileListElement element = _FileListPD.getFileListElement(formName);
            if (element == null) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.FORM_NOT_FOUND,formName);
                Log.println(0, "NodeImpl.removeForm: "+ex);
                throw ex;
            }
            
            if (!_planImpl.isInEditMode()){
                ModelInternalException ex = new ModelInternalException( ErrorMessage.REMOVE_FORM_FAILED,"not in edit mode");
                Log.println(0, "NodeImpl.removeForm: "+ex);
                throw ex;
            }
          
            _FileListPD.deleteFileListElement(formName);
            setFileListPD(_FileListPD);
        } catch (Exception e) {
            wrapAndThrow(e);
        }
    }
    //这个node的实现类的plan对应的plan实现类对象
    public Plan getPlan()
    {
        // Returns the same PlanImpl this node reads its struct from. The three getPlan* helpers
        // below read from it as well.
        Log.println( 2, "NodeImpl.getPlan" );
        return _planImpl;
    }

    public String getPlanName()
    {
        Log.println( 2, "NodeImpl.getPlanName" );
        return _planImpl.getName();
    }
    
    public String getPlanTitle()
    {
        Log.println( 2, "NodeImpl.getPlanTitle" );
        return _planImpl.getTitle();
    }
    
    public String getPlanDescription() 
    {
        Log.println( 2, "NodeImpl.getPlanDescription" );
        return getPlan().getDesc();
    }
    
    /**
     * posX and posY are shorts in the struct, and the Point widens them to int. A null result
     * means the struct could not be fetched; getUpperLeftPoint passes the null result on to
     * UpperLeftPointConverter.
     */
    public Point getPosition()
    {
        Log.println( 2, "NodeImpl.getPosition" );
        
        try {
            return new Point(getMyStruct().posX, getMyStruct().posY);
        } catch (Exception e) {
            swallowException( e );
        }
        return null;
    }
    
    /**
     * Unlike the other setters, this one never throws. Outside edit mode it logs and returns, and
     * an out-of-range coordinate raises an exception that the catch swallows, leaving the position
     * unchanged. Each coordinate must fit in a short: x = 40000 exceeds Short.MAX_VALUE (32767)
     * and is refused, while x = -500 is stored as it is. Both ranges are checked before either
     * field is written, and the plan is told through nodeMoved afterwards.
     */
    public synchronized void setPosition(Point position)
    {
        Log.println( 2, "NodeImpl.setPosition" );
        
        try {
            if(!_planImpl.isInEditMode()){
                Log.println(0, "NodeImpl.setPosition: 20016");
                return;
            }
	    
	    if(position.x < Short.MIN_VALUE || position.x > Short.MAX_VALUE)
	        throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
	   
	    if(position.y < Short.MIN_VALUE || position.y > Short.MAX_VALUE)
	        throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
	
	    getMyStruct().posX = (short)position.x;
	    getMyStruct().posY = (short)position.y;
	
	    nodeMoved();
        } catch (Exception e){
            swallowException(e);
        }
    }
    
	
    /**
     * Only the type is checked; reading is allowed outside edit mode, as with the other getters
     * here.
     */
    public String getEpilogueScript() throws ModelInternalException 
    {
        Log.println( 2, "NodeImpl.getEpilogueScript" );
        
        if (!supportEpilogueScript()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.GET_EPILOGUE_SCRIPT_FAILED,"does not support epilogue scripts");
            Log.println(0, "NodeImpl.getEpilogueScript: "+ex);
            throw ex;
        }
        
        return getMyStruct().epilogueScript;
    }
   
    /**
     * Any string is stored, including null. Edit mode is checked before node type.
     */
    public void setEpilogueScript(String script) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.setEpilogueScript" );
        
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.setEpilogueScript: "+ex);
            throw ex;
        }
        
        if (!supportEpilogueScript()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_EPILOGUE_SCRIPT_FAILED,"does not support epilogue script");
            Log.println(0, "NodeImpl.setEpilogueScript: "+ex);
            throw ex;
        }
        
        getMyStruct().epilogueScript = script;  
    }
    
    /**
     * The prologue is kept in the struct's bodyScript field, which setPrologueScript writes as
     * well.
     */
    public String getPrologueScript() throws ModelInternalException 
    {
        Log.println( 2, "NodeImpl.getPrologueScript" );

        if (!supportPrologueScript()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.GET_PROLOGUE_SCRIPT_FAILED,"does not support prologue script");
            Log.println(0, "NodeImpl.getPrologueScript: "+ex);
            throw ex;
        }
        
        return getMyStruct().bodyScript;
    }
   
    public synchronized void setPrologueScript(String script) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.setPrologueScript" );
        
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.setPrologueScript: "+ex);
            throw ex;
        }
        
        if (!supportPrologueScript()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_PROLOGUE_SCRIPT_FAILED,"does not support prologue script");
            Log.println(0, "NodeImpl.setPrologueScript: "+ex);
            throw ex;
        }
        
         getMyStruct().bodyScript = script;    
    }
    
    /**
     * Roles are plain strings of up to 64 characters, a limit setRole enforces when storing them.
     */
    public String getRole() throws ModelInternalException 
    {
        Log.println( 2, "NodeImpl.getRole" );

        if (!supportRole()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.GET_ROLE_FAILED,"does not support roles");
            Log.println(0, "NodeImpl.getRole: "+ex);
            throw ex;
        }
        
        return getMyStruct().role;
    }
   
    /**
     * A null role and one longer than 64 characters are refused before the edit-mode and type
     * checks. This is the only setter here that calls nodeChanged afterwards, so the plan is
     * notified of role edits but not of the other field edits made through this class.
     */
    public synchronized void setRole(String role) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.setRole" );
       
        if(role == null) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "NodeImpl.setRole: "+ex);
            throw ex;
        }
        if( role.length() > 64 ) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.MAX_LENGTH_EXCEEDED);
            ex.setParam(0, "Role name");
            ex.setParam(1, role);
            ex.setParam(2, Integer.toString(64));
            Log.println(0, "NodeImpl.setRole: " + ex);
            throw ex;
        }
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.setRole: "+ex);
            throw ex;
        }
        
        if (!supportRole()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_ROLE_FAILED,"does not support roles");
            Log.println(0, "NodeImpl.setRole: "+ex);
            throw ex;
        }
        
        getMyStruct().role = role;
        nodeChanged();
    }
    
    public String getRoleScript() throws ModelInternalException 
    {
        Log.println( 2, "NodeImpl.getRoleScript" );
        if (!supportRoleScript()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.GET_ROLE_SCRIPT_FAILED,"does not support role scripts");
            Log.println(0, "NodeImpl.getRoleScript: "+ex);
            throw ex;
        }
        
        return getMyStruct().roleScript;
    }
   
    /**
     * Stored in roleScript with no null or length check; edit mode and node type are the only
     * guards.
     */
    public void setRoleScript(String script) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.setRoleScript" );
        
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.setRoleScript: "+ex);
            throw ex;
        }
        
        if (!supportRoleScript()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_ROLE_SCRIPT_FAILED,"does not support role scripts");
            Log.println(0, "NodeImpl.setRoleScript: "+ex);
            throw ex;
        }
        
        getMyStruct().roleScript = script;
    }

    /**
     * Arrows belong to the plan. This node is passed as the source, and the plan creates and
     * stores the arrow.
     */
    public Arrow addArrow(String name, int type, Node toNode) throws WFServerException, WFInternalException, ModelInternalException
    {
        Log.println( 2, "NodeImpl.addArrow" );
        return _planImpl.addArrow(name, type, this, toNode);
    }
    
    /**
     * Overload that passes only the name and the target node, with no type.
     */
    public Arrow addArrow(String name, Node toNode) throws ModelException
    {
        Log.println( 2, "NodeImpl.addArrow" );
        return _planImpl.addArrow(name, this, toNode);
    }
    
    /**
     * Computed by the plan from this node, because the node keeps no list of arrows.
     * setDefaultChoice uses getOutgoingArrows to check arrow names.
     */
    public Arrow[] getIncomingArrows()
    {
        Log.println( 2, "NodeImpl.getIncomingArrows" );
        return _planImpl.getIncomingArrows(this);
    }
    
    public Arrow[] getOutgoingArrows()
    {
        Log.println( 2, "NodeImpl.getOutgoingArrows" );
        return _planImpl.getOutgoingArrows(this);
    }
    
    public void removeArrow(long arrowId) throws WFServerException, WFInternalException, ModelInternalException
    {
        Log.println( 2, "NodeImpl.removeArrow" );
        _planImpl.removeArrow(arrowId);
    }
    
    //nodeが同じか判定する
    public boolean equals( Node node)
    {
        // Takes a Node parameter, so it overloads rather than overrides Object.equals;
        // equals(Object) calls and hash-based collections do not use it. Only node ids are
        // compared, not plans, and a null argument throws NullPointerException.
        Log.println( 2, "NodeImpl.equals" );
        return ( this._nodeId == node.getNodeId() ) ? true : false;
    }
    
    /**
     * Each call returns a new ConditionSpecImpl built from only the plan and the node id, so the
     * object keeps no settings that could go stale. Non-condition nodes get
     * GET_CONDITION_SPEC_FAILED.
     */
    public ConditionSpec getConditionSpec() throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.getConditionSpec" );
        
        if (!supportConditionSpec()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.GET_CONDITION_SPEC_FAILED, "not supported");
            Log.println(0, "NodeImpl.getConditionSpec: "+ex);
            throw ex;
        }
        
        //this object is at later referred to by this node
        return new ConditionSpecImpl(_planImpl, _nodeId);
    }
    
    /**
     * A null spec or one without a condition attribute is refused as INVALID_INPUT_PARAMETER
     * before the node type is checked.
     */
    public void setConditionSpec(ConditionSpec condSpec) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.setConditionSpec" );
        
        if (condSpec == null || condSpec.getConditionAttribute() == null) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "NodeImpl.setConditionSpec: "+ex);
            throw ex;
        }
        
        if (!supportConditionSpec()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_CONDITION_SPEC_FAILED," does not support condition spec");
            Log.println(0, "NodeImpl.setConditionSpec: "+ex);
            throw ex;
        } 
    }

    /**
     * Builds a fresh SubProcessPD with one DataMapping that holds every element in vector order.
     * The parent name, child name, input flag and output flag feed DataMappingElement's
     * constructor in that order. The result replaces the whole privateData, so callers pass the
     * complete list, not just the new element. Remote sub-process nodes use this same format.
     */
    private byte[] convertSubProcessNodeToPrivateData(Vector dataMappingElements)throws ModelException
    {
        Log.println( 2, "NodeImpl.convertSubProcessNodeToPrivateData" );
        
        Enumeration sElements = dataMappingElements.elements();
        DataItemMappingElement dime = null;
        SubProcessPD subProcessPD = new SubProcessPD();
        DataMapping dm = new DataMapping();
        DataMappingElement dme = null;
        while (sElements.hasMoreElements() ){
            dime = (DataItemMappingElement)sElements.nextElement();
            dme = new DataMappingElement(
                         dime.getParentDataItemName(),
                         dime.getChildDataItemName(),
                         dime.isInput(),
                         dime.isOutput()
                     );
            dm.addDataMappingElement(dme);
        }
        subProcessPD.addDataMapping(dm);
        byte[] data = null;
        try{
	   String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD.convertToXML( subProcessPD );
            data = piv.getBytes("UTF-8"); 
        }catch (Exception e) {
           ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED,e);
            Log.println(0, "NodeImpl.convertSubProcessNodeToPrivateData: "+ex);
            throw ex;
        }
        return data;   
    }

    /**
     * Reverse of the encoder above: sourceDataSetElementName becomes the parent name,
     * targetDataSetElementName the child name, fromSource the input flag and fromTarget the output
     * flag. A null decode result gives an empty list. Any exception, including one from null
     * privateData, is rethrown as CONVERT_FROM_BYTE_ARRAY_FAILED.
     */
    private Vector convertPrivateDataToSubProcessNode() throws ModelException
    {
        Log.println( 2, "NodeImpl.convertPrivateDataToSubProcessNode" );
        
        Vector dataMappingElement = new Vector();
        SubProcessPD subProcessPD = null;
        try{
	   subProcessPD = (SubProcessPD) com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD.convertFromXML(new String(getMyStruct().privateData ,"UTF-8"));
            if (subProcessPD == null) {
                return dataMappingElement;
            }
            DataMapping dm = subProcessPD.getDataMapping();
            Vector dmElements = dm.getDataMappingElements();
            Enumeration sElements = dmElements.elements();
            DataItemMappingElement dime = null;
            while(sElements.hasMoreElements()){
                DataMappingElement dme= (DataMappingElement)sElements.nextElement();
                dime = new DataItemMappingElementImpl(
                            dme.sourceDataSetElementName,
                            dme.targetDataSetElementName,
                            dme.fromSource,
                            dme.fromTarget
                         );
                dataMappingElement.addElement(dime);        
            }
            
            return dataMappingElement;
        }catch (Exception e) {
           ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED,e);
            Log.println(0, "NodeImpl.convertPrivateDataToSubProcessNode: "+  ex);
            throw ex;
        }
    }

    /**
     * Same layout as the sub-process encoder but wrapped in a ChainedProcessPD. Here the loop that
     * builds the mapping is also inside the try, so its failures are reported as
     * CONVERT_TO_BYTE_ARRAY_FAILED too.
     */
    private byte[] convertChainedProcessNodeToPrivateData(Vector dataMappingElements)throws ModelException
    {
        Log.println( 2, "NodeImpl.convertChainedProcessNodeToPrivateData" );
        
        byte[] data = null;
        try {
            Enumeration sElements = dataMappingElements.elements();
            DataItemMappingElement dime = null;
            ChainedProcessPD chainedProcessPD = new ChainedProcessPD();
            DataMapping dm = new DataMapping();
            DataMappingElement dme = null;
            while(sElements.hasMoreElements()){
                dime = (DataItemMappingElement)sElements.nextElement();
                dme = new DataMappingElement(
                             dime.getParentDataItemName(),
                             dime.getChildDataItemName(),
                             dime.isInput(),
                             dime.isOutput()
                        );
                dm.addDataMappingElement(dme);
            }
            chainedProcessPD.addDataMapping(dm);
	    String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD.convertToXML( chainedProcessPD );
            data = piv.getBytes("UTF-8");
        }catch (Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED,e);
            Log.println(0, "NodeImpl.convertChainedProcessNodeToPrivateData: "+ex);
            throw ex;
        }
        return data;
    }
    
    /**
     * Only the decode step sits inside the try. Errors while walking the decoded mapping propagate
     * as they are, without the CONVERT_FROM_BYTE_ARRAY_FAILED wrapper.
     */
    private Vector convertPrivateDataToChainedProcessNode() throws ModelException
    {
        Log.println( 2, "NodeImpl.convertPrivateDataToChainedProcessNode" );
        
        ChainedProcessPD chainedProcessPD = null;
        Vector dataMappingElement = new Vector();
        try{
            chainedProcessPD = (ChainedProcessPD)com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD.convertFromXML(new String(getMyStruct().privateData,"UTF-8"));
           if (chainedProcessPD == null) {
                return dataMappingElement;
            }
        }catch (Exception e) {
            //Internal inconsistencies here
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED,e);
            Log.println(0, "NodeImpl.convertPrivateDataToChainedProcessNode: "+ ex);
            throw ex;
        }
        
        DataMapping dm = chainedProcessPD.getDataMapping();
        Vector dmElements = dm.getDataMappingElements();
        Enumeration sElements = dmElements.elements();
        DataItemMappingElement dime = null;
        while(sElements.hasMoreElements()){
            DataMappingElement dme = (DataMappingElement)sElements.nextElement();
            dime = new DataItemMappingElementImpl(
                        dme.sourceDataSetElementName,
                        dme.targetDataSetElementName,
                        dme.fromSource,
                        dme.fromTarget
                     );
            dataMappingElement.addElement(dime);
        }
        return dataMappingElement;
    }
 
    
    public DataItemRef[] getDataItemRefs()
    {
        Log.println( 2, "NodeImpl.getDataItemRefs" );
        //Node, does not have data item refs; they are inherited by the plan on which they reside        
        return _planImpl.getDataItemRefs();
    }

    // Timer methods

    public void setTimers(TimerDef[] timerDefs) throws ModelException
    {
        // Replaces the node's whole timer list on the server. Every entry is checked for null and
        // converted to ActivityTimerDefinitionStruct first, so a bad entry fails before
        // deleteAllActivityTimerDefinitions runs. Each struct is then given this node's id and
        // added through the proxy. The id the proxy returns, the node id and the plan are written
        // back into the caller's TimerDefImpl objects, so every element must be a TimerDefImpl.
        Log.println (2, "NodeImpl.setTimers");

	try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.ADD_TIMER_FAILED,
                                                                       "Plan is not in edit mode");
                Log.println (0, "NodeImpl.setTimers: " + ex);
                throw ex;
            }
            
            if (timerDefs == null) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
                                                                       "not found");
                Log.println (0, "NodeImpl.setTimers: " + ex);
                throw ex;
            }

            int count = timerDefs.length;
            ActivityTimerDefinitionStruct atdsArray[] = new ActivityTimerDefinitionStruct[count];
            for (int i=0; i<count; i++) {
                if (timerDefs[i] == null) {
                    ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
                                                                           "not found");
                    Log.println (0, "NodeImpl.setTimers: " + ex);
                    throw ex;
                }

                // convert TimerDef to ActivityTimerDefinitionStruct
                atdsArray[i] = ((TimerDefImpl)timerDefs[i]).toActivityTimerIdl();
            }

            // Timer changes go through the plan's proxy, while the timer readers in this class use
            // the struct's timerDefinitions array.
            ProcessDefinitionProxy pdProxy = _planImpl.getProxy();

            // delete existing timerdef
            pdProxy.deleteAllActivityTimerDefinitions(_nodeId);

            // set new list of timerdefs
            for (int i=0; i<count; i++) {
                // The node id is set here rather than taken from the TimerDef, so a definition
                // obtained from another node is attached to this one.
                atdsArray[i].activityDefinitionId = _nodeId;
                long id = pdProxy.addActivityTimerDefinition(atdsArray[i], null);
                ((TimerDefImpl)timerDefs[i]).setNodeId(_nodeId);
                ((TimerDefImpl)timerDefs[i]).setPlan(_planImpl);
		((TimerDefImpl)timerDefs[i]).setId(id);
            }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
    }

    /**
     * Checks edit mode, null input and supportTimer. It then refuses a TimerDef whose id equals
     * that of this node's due-date timer; no other match is refused. The definition is converted,
     * attached to this node and added through the proxy. The proxy's id is written back into the
     * same TimerDefImpl, and that object is returned.
     */
    public TimerDef addTimer(TimerDef timerDef) throws ModelException
    {
        Log.println (2, "NodeImpl.addTimer");

	try {
            if (!_planImpl.isInEditMode())
            {
	        ModelInternalException ex = new ModelInternalException(ErrorMessage.ADD_TIMER_FAILED,
	                                                               "Plan is not in edit mode");
	        Log.println (0, "NodeImpl.addTimer: " + ex);
	        throw ex;
            }

            if (timerDef == null) {
	        ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
	                                                               "not found");
	        Log.println (0, "NodeImpl.addTimer: " + ex);
	        throw ex;
            }

	    // return error if node type does not support timers
	    if (supportTimer() == false) {
	        ModelInternalException ex = new ModelInternalException(ErrorMessage.ADD_TIMER_FAILED,
	                                                               "node type does not support timers");
	        Log.println (0, "NodeImpl.addTimer: " + ex);
	        throw ex;
	    }

	    ProcessDefinitionProxy pdProxy = _planImpl.getProxy();

	    // dont allow same due date to be added as timer
	    ActivityTimerDefinitionStruct timerDefs[] = getMyStruct().timerDefinitions;
	    // Example: if the stored due-date timer has timerDefinitionId 12 and timerDef.getId() is
	    // 12, the add fails. A stored non-due-date timer with id 12 does not block it.
	    for (int i=0; i<timerDefs.length; i++) {
	        if (timerDefs[i].timerDefinitionId == timerDef.getId() &&
	            timerDefs[i].isDueDate ) {
	            ModelInternalException ex = new ModelInternalException(ErrorMessage.ADD_TIMER_FAILED,
                                                                         "same timer object set as due date");
                    Log.println (0, "NodeImpl.addTimer: " + ex);
                    throw ex;
	        }
	    }

	    // convert TimerDef to ActivityTimerDefinitionStruct
	    ActivityTimerDefinitionStruct atds = ((TimerDefImpl)timerDef).toActivityTimerIdl();
	    atds.activityDefinitionId = _nodeId;

	    long id = pdProxy.addActivityTimerDefinition(atds, null);
	    ((TimerDefImpl)timerDef).setNodeId(_nodeId);
	    ((TimerDefImpl)timerDef).setPlan(_planImpl);
	    ((TimerDefImpl)timerDef).setId(id);

	    return timerDef;
        } catch (Exception e) {
	    wrapAndThrow(e);
	    // Needed only to satisfy the compiler's rule that every path returns a value; control
	    // cannot get here.
	    return null;
	}
    }

    /**
     * Lists only regular timers. The due-date entry is skipped, and getDueDateDef reads it
     * instead. Each entry is wrapped in a new TimerDefImpl bound to the plan.
     */
    public TimerDef[] getTimers() throws ModelException
    {
        Log.println (2, "NodeImpl.getTimers");

	ActivityTimerDefinitionStruct timers[] = getMyStruct().timerDefinitions;
	int count = timers.length;
	ArrayList tds = new ArrayList();
	for (int i=0; i<count; i++)
	    if (timers[i].isDueDate)
		continue;
	    else
	        tds.add(new TimerDefImpl(_planImpl, timers[i]));
	
	return ((TimerDef[])tds.toArray(new TimerDef[tds.size()]));
    }

    /**
     * Searches every entry, the due date included. The loop does not stop at a match, so if ids
     * repeat the last match is returned. Returns null when no id matches.
     */
    public TimerDef getTimer(long timerId) throws ModelException
    {
        Log.println (2, "NodeImpl.getTimer");

	TimerDef timerDef = null;
	ActivityTimerDefinitionStruct timers[] = getMyStruct().timerDefinitions;
	int count = timers.length;
	for (int i=0; i<count; i++)
	    if (timers[i].timerDefinitionId == timerId) {
	        timerDef = new TimerDefImpl(_planImpl, timers[i]);
	    }

	return timerDef;
    }

    /**
     * Deletes by the TimerDef's id through the proxy. Proxy failures are rethrown as a
     * ModelException with REMOVE_TIMER_FAILED rather than through wrapAndThrow.
     */
    public void removeTimer(TimerDef timerDef) throws ModelException
    {
        Log.println (2, "NodeImpl.removeTimer");

	if (!_planImpl.isInEditMode()) {
	    ModelInternalException ex = new ModelInternalException(ErrorMessage.REMOVE_TIMER_FAILED,
	                                                           "Plan is not in edit mode");
	    Log.println (0, "NodeImpl.removeTimer: " + ex);
	    throw ex;
	}

	if (timerDef == null) {
	    ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
	                                                           "not found");
	    Log.println (0, "NodeImpl.removeTimer: " + ex);
	    throw ex;
	}

	try {
            ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
            pdProxy.deleteActivityTimerDefinition(_nodeId, timerDef.getId(), null);
        } catch (Exception e) {
	    ModelException ex = new ModelException(ErrorMessage.REMOVE_TIMER_FAILED, e);
	    Log.println (0, "NodeImpl.removeTimer: " + ex);
	    throw ex;	
	}
    }

    /**
     * The array must have exactly as many entries as the struct's timerDefinitions, and each
     * entry's id must be found there. That array includes the due-date timer while getTimers
     * leaves it out, so a node with a due date needs that timer in the list too. Once checked, all
     * timers are deleted and re-added in array order, and each TimerDefImpl receives the id the
     * proxy returns. Example: stored ids [5, 7] and input [7, 5] delete both timers, then add 7's
     * definition first and 5's second.
     */
    public void reorderTimers(TimerDef[] timerDefs) throws ModelException
    {
        Log.println (2, "NodeImpl.reorderTimers");

	try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.ADD_TIMER_FAILED,
                                                                       "Plan is not in edit mode");
                Log.println (0, "NodeImpl.reorderTimers: " + ex);
                throw ex;
            }

	    if (timerDefs == null) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
                                                                       "not found");
                Log.println (0, "NodeImpl.reorderTimers: " + ex);
                throw ex;
             }

            // perform check on timer def list
            ActivityDefinitionStruct ads = getMyStruct();
            ActivityTimerDefinitionStruct[] currentTimers = ads.timerDefinitions;
            int currentTimersCount = currentTimers.length;

            int count = timerDefs.length;
            if (count != currentTimersCount) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.REORDER_TIMERS_FAILED,
                                                                       "Invalid timer list passed");
                Log.println (0, "NodeImpl.reorderTimers: " + ex);
                throw ex;
            }

            for (int i=0; i<count; i++) {
                if (timerDefs[i] == null) {
                    ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
                                                                           "not found");
                    Log.println (0, "NodeImpl.reorderTimers: " + ex);
                    throw ex;
                }

                long newTimerId = timerDefs[i].getId();
                boolean found = false;
                for (int j=0; j<currentTimersCount; j++) {
                    if (newTimerId == currentTimers[j].timerDefinitionId) {
                        found = true;
                        break;
                    } 
                }

                if (found == false) {
                    ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_TIMER_OBJECT,
                                                                           "Name = " + timerDefs[i].getName());
                    Log.println (0, "NodeImpl.reorderTimers: " + ex);
                    throw ex;
                }
            }

            // delete current list and add new list with proper ordering
	    ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
	    pdProxy.deleteAllActivityTimerDefinitions(_nodeId);

	    TimerDef td = null;
	    count = timerDefs.length;
	    for (int i=0; i<count; i++) {
	        td = timerDefs[i];

	        // convert TimerDef to ActivityTimerDefinitionStruct
	        ActivityTimerDefinitionStruct atds = ((TimerDefImpl)td).toActivityTimerIdl();
	        atds.activityDefinitionId = _nodeId;

	        long id = pdProxy.addActivityTimerDefinition(atds, null);
	        ((TimerDefImpl)td).setId(id);
	    }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
    }

    //SubProcess Node
    public void setSubPlanId(long planId) throws WFServerException, WFInternalException, ModelInternalException
    {
        // Writes subProcessDefinitionId, the same field setChainedPlanId uses; the node-type check
        // keeps the two uses apart. Every failure, including the explicit checks above, is caught
        // and rewrapped as a new ModelInternalException.
        Log.println (2, "NodeImpl.setSubPlanId");
        
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.setSubPlanId: "+ex);
                throw ex;
            }
            
            if (!supportSubProcess()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_SUB_PLANID_FAILED,"subprocess not supported");
                Log.println(0, "NodeImpl.setSubPlanId: "+ex);
                throw ex;
            }
            
            getMyStruct().subProcessDefinitionId = planId;
        } catch ( Exception e ) {
            ModelInternalException ex = new ModelInternalException(e);
            Log.println (0, "NodeImpl.setSubPlanId: " + ex);
            throw ex;
        }
    }
    
    //SubProcess Node
    public long getSubPlanId() throws ModelInternalException
    {
        // No edit-mode check. Non-sub-process nodes get GET_SUB_PLANID_FAILED instead of the
        // shared field's value.
        Log.println (2, "NodeImpl.getSubPlanId");
        
        if (!supportSubProcess()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.GET_SUB_PLANID_FAILED,"subprocess not supported");
            Log.println(0, "NodeImpl.getSubPlanId: "+ex);
            throw ex;
        }
        
        return getMyStruct().subProcessDefinitionId;
    }
    
    //SubProcess Node
    public void setSubPlanName(String planName) throws WFServerException, WFInternalException, ModelInternalException
    {
        // PlanImpl.validateName runs first, and its ModelException is converted to
        // INVALID_INPUT_PARAMETER. Names longer than 30 characters are refused next. Both checks
        // happen before the edit-mode and type checks inside the try.
        Log.println (2, "NodeImpl.setSubPlanName");
        
        try {
            PlanImpl.validateName(planName,false);
        } catch(ModelException me){
            ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,me);
            Log.println(0, "NodeImpl.setSubPlanName: "+ex);
            //validate Function throws modelException class
            throw ex;
        }
        if(planName.length()>30){
            ModelInternalException ex = new ModelInternalException( ErrorMessage.MAX_LENGTH_EXCEEDED);
            ex.setParam(0, "Sub plan name");
            ex.setParam(1, planName);
            ex.setParam(2, Integer.toString(30));
            Log.println(0, "NodeImpl.setSubPlanName: " + ex);
            throw ex;
        }   
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.setSubPlanName: "+ex);
                throw ex;
            }
            
            if (!supportSubProcess()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_SUB_PLANID_FAILED,"subprocess not supported");
                Log.println(0, "NodeImpl.setSubPlanName: "+ex);
                throw ex;
            }
            
            getMyStruct().subProcessDefinitionName = planName;
        } catch (Exception e) {
            ModelInternalException ex = new ModelInternalException(e);
            Log.println (0, "NodeImpl.setSubPlanName: " + ex);
            throw ex;
        }        
    }
    
    //SubProcess Node
    public String getSubPlanName() throws ModelInternalException
    {
        // Reads subProcessDefinitionName, the same field getChainedPlanName returns for chained
        // nodes.
        Log.println (2, "NodeImpl.getSubPlanName");
        
        if (!supportSubProcess()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.GET_SUB_PLANID_FAILED,"subprocess not supported");
            Log.println(0, "NodeImpl.getSubPlanName: "+ex);
            throw ex;
        }

        return getMyStruct().subProcessDefinitionName;
    }
    
    //Remote SubProcess Node
    public void setSubPlanURI(String subPlanURI) throws ModelException
    {
        // Only for remote sub-process nodes. A null URI fails with ModelException 18130L, and a
        // URI longer than Node.MAX_PLAN_URI_LENGTH fails with MAX_LENGTH_EXCEEDED. As in the other
        // sub-plan setters, the catch rewraps every failure as a new ModelInternalException.
        Log.println (2, "NodeImpl.setSubPlanURI");
        try {
            if(!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.setSubPlanURI: "+ex);
                throw ex;
            }
            
            if(!supportRemoteSubProcess()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_SUB_PLAN_URI_FAILED,"remote subprocess not supported");
                Log.println(0, "NodeImpl.setSubPlanURI: "+ex);
                throw ex;
            }
            
            if (subPlanURI==null) {
                ModelException ex = new ModelException(18130L,"Invalid URI."+subPlanURI);
                Log.println(0, "NodeImpl.setSubPlanURI: "+ex);
                throw ex;
            }
            
            if (subPlanURI.length() > Node.MAX_PLAN_URI_LENGTH) {
                ModelException ex = new ModelException( ErrorMessage.MAX_LENGTH_EXCEEDED);
                ex.setParam(0, "SubPlanURI name");
                ex.setParam(1, subPlanURI);
                ex.setParam(2, Integer.toString(Node.MAX_PLAN_URI_LENGTH));
                Log.println(0, "NodeImpl.setSubPlanURI: " + ex);
                throw ex;
            }
            getMyStruct().subProcessDefinitionURI = subPlanURI;
        }catch (Exception e ) {
            ModelInternalException ex = new ModelInternalException(e);
            Log.println (0, "NodeImpl.setSubPlanURI: " + ex);
            throw ex;
        }
        
    }
    
    //Remote SubProcess Node
    public String getSubPlanURI() throws ModelException
    {
        // supportRemoteSubProcess does not swallow struct errors, so this guard can itself throw.
        Log.println (2, "NodeImpl.getSubPlanName");
        
        if (!supportRemoteSubProcess() ) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.GET_SUB_PLAN_URI_FAILED,"remote subprocess not supported");
            Log.println(0, "NodeImpl.getSubPlanURI: "+ex);
            throw ex;
        }
                
        return getMyStruct().subProcessDefinitionURI;
    }
    
    //ChainedProcess Node
    public void setChainedPlanId(long planId) throws WFServerException,WFInternalException, ModelInternalException
    {
        // Stores into the same subProcessDefinitionId field as setSubPlanId; only the node type
        // decides which meaning the value has.
        Log.println (2, "NodeImpl.setChainedPlanId");
        
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.setChainedPlanId: "+ex);
                throw ex;
            }
            
            if (!supportChainedProcess()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_CHAINED_PLANID_FAILED,"chained process not supported");
                Log.println(0, "NodeImpl.setChainedPlanId: "+ex);
                throw ex;
            }
            
            getMyStruct().subProcessDefinitionId = planId;
        } catch (Exception e) {
            ModelInternalException ex = new ModelInternalException(e);
            Log.println (0, "NodeImpl.setChainedPlanId: " + ex);
            throw ex;
        }
    }
    
    //ChainedProcess Node
    public long getChainedPlanId() throws ModelInternalException
    {
        // Reads the shared subProcessDefinitionId, but only for chained nodes.
        Log.println (2, "NodeImpl.getChainedPlanId");
        
        if (!supportChainedProcess()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.GET_CHAINED_PLANID_FAILED,"chained process not supported");
            Log.println(0, "NodeImpl.getChainedPlanId: "+ex);
            throw ex;
        }
        
        return getMyStruct().subProcessDefinitionId;
    }
    
    //ChainedProcess Node
    public void setChainedPlanName(String planName) throws WFServerException,WFInternalException, ModelInternalException
    {
        // Same checks and order as setSubPlanName, writing the same subProcessDefinitionName
        // field.
        Log.println (2, "NodeImpl.setChainedPlanName");
        
        try {
            PlanImpl.validateName(planName,false);
        }catch(ModelException me){
            ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,me);
            Log.println(0, "NodeImpl.setChainedPlanName: "+ex);
            throw ex;
        }
        if( planName.length() > 30 ) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            ex.setParam(0, "Chained plan name");
            ex.setParam(1, planName);
            ex.setParam(2, Integer.toString(30));
            Log.println(0, "NodeImpl.setChainedPlanName: " + ex);
            throw ex;
        }
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.setChainedPlanName: " + ex);
                throw ex;
            }
            
            if (!supportChainedProcess()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_CHAINED_PLANID_FAILED,"chained process not supported");
                Log.println(0, "NodeImpl.setChainedPlanName: "+ex);
                throw ex;
            }
           
            getMyStruct().subProcessDefinitionName = planName;
    
        } catch (Exception e) {
            ModelInternalException ex = new ModelInternalException(e);
            Log.println (0, "NodeImpl.setChainedPlanName: "+ ex);
            throw ex;
        }
    }
    
    //ChainedProcess Node
    public String getChainedPlanName() throws ModelInternalException
    {
        // Reads the shared subProcessDefinitionName, but only for chained nodes.
        Log.println (2, "NodeImpl.getChainedPlanName");
        
        if (!supportChainedProcess()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.GET_CHAINED_PLANID_FAILED,"chained process not supported");
            Log.println(0, "NodeImpl.getChainedPlanName: "+ex);
            throw ex;
        }
        
        return getMyStruct().subProcessDefinitionName;
    }
    
    //SubProcess Node, Remote SubProcess Node, Chained Process Node
    public DataItemMappingElement addDataMappingElement(String pDataItemRefName, String cDataItemRefName, int direction) throws ModelException
    {
        // Checks edit mode, then the node kind (sub-process, chained or remote), then that both
        // names are non-null and at most 64 characters, then the direction. The current mapping is
        // decoded from privateData, checked for an equal element, extended and re-encoded whole.
        // Sub-process and remote nodes use the SubProcessPD format; chained nodes use
        // ChainedProcessPD.
        Log.println (2, "NodeImpl.addDataMappingElement");
        
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.MAPPING_DATA_ITEM_REF_FAILED,"Plan is not in edit mode");
            Log.println(0, "NodeImpl.addDataMappingElement: "+ex);
            throw ex;
        }
        if (supportSubProcess()==false && supportChainedProcess()==false && supportRemoteSubProcess()==false) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.SUB_PROCESS_NOT_SUPPORTED,pDataItemRefName);
            Log.println(0, "NodeImpl.addDataMappingElement: "+ex);
            throw ex;
        }
        
        if(pDataItemRefName == null || cDataItemRefName == null) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER,"dataItemRefName. parentDataItemRefName: "+pDataItemRefName+" childDataItemRefName :"+cDataItemRefName);
            Log.println(0, "NodeImpl.addDataMappingElement: "+ex);
            throw ex;
        }
        //データアイテム ID は 64 文字以下で指定してください。
        if (pDataItemRefName.length() > 64) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.MAX_LENGTH_EXCEEDED);
            ex.setParam(0, "Parent data item");
            ex.setParam(1, pDataItemRefName);
            ex.setParam(2, Integer.toString(64));
            Log.println(0, "NodeImpl.addDataMappingElement: " + ex);
            throw ex;
        }
        
        if(cDataItemRefName.length() > 64) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.MAX_LENGTH_EXCEEDED);
            ex.setParam(0, "Child data item");
            ex.setParam(1, cDataItemRefName);
            ex.setParam(2, Integer.toString(64));
            Log.println(0, "NodeImpl.addDataMappingElement: " + ex);
            throw ex;
        }
        DataItemMappingElement dime = null;
        // Direction selects the input and output flags: 1 gives input only (true, false), 2 gives
        // output only (false, true), and 3 gives both. Any other value fails with ModelException
        // 18124L, which carries the value.
        switch (direction) {
            case 1:
                dime = new DataItemMappingElementImpl(pDataItemRefName,cDataItemRefName,true,false);
                break;
            case 2:
                dime = new DataItemMappingElementImpl(pDataItemRefName,cDataItemRefName,false,true);
                break;
            case 3:
                dime = new DataItemMappingElementImpl(pDataItemRefName,cDataItemRefName,true,true);
                break;
            default:
                ModelException ex = new ModelException( 18124L,"Direction = " +direction);
                Log.println(0, "NodeImpl.addDataMappingElement: "+ex);
                throw ex;
        }
        Vector dataMappingElements = null;
        if( supportSubProcess() || supportRemoteSubProcess() ) {
            dataMappingElements = convertPrivateDataToSubProcessNode();
        } else if( supportChainedProcess() ) {
            dataMappingElements = convertPrivateDataToChainedProcessNode();
        }
        // Equality here is whatever DataItemMappingElement.equals defines. An equal element fails
        // with ModelException 18125L carrying the parent name, so elements added through this
        // method never repeat.
        if (mappingExists(dataMappingElements,dime)){
            ModelException ex = new ModelException( 18125L,pDataItemRefName);
            Log.println(0, "NodeImpl.addDataMappingElement: "+ex);
            throw ex;
        }
        
        // The same Vector is re-encoded in full and replaces privateData; nothing is appended to
        // the old bytes.
        dataMappingElements.addElement(dime);
        if( supportSubProcess() || supportRemoteSubProcess() ) {
            getMyStruct().privateData = convertSubProcessNodeToPrivateData(dataMappingElements);
        } else if ( supportChainedProcess() ) {
            getMyStruct().privateData = convertChainedProcessNodeToPrivateData(dataMappingElements);
        }
        
        return dime;        
    }
   
    //dataMappingsはParent側のデータアイテム/Child側のデータアイテムの組み合わせ
    //1つのデータアイテム組み合わせにつき1つの要素
    protected boolean mappingExists(Vector dataMappings, DataItemMappingElement dime) throws ModelException
    {
        // Linear scan that stops at the first element equal to dime.
        Log.println (2, "NodeImpl.mappingExists");
        boolean exists = false;
        Enumeration sElements = dataMappings.elements();
        DataItemMappingElement tmp = null;
        while (sElements.hasMoreElements()){
            tmp = (DataItemMappingElement)sElements.nextElement();
            if (tmp.equals(dime)){
                exists = true;
                break;
            }
        }
        return exists;
    }

    //SubProcess Node, Remote SubProcess Node, Chained Process Node
    public DataItemMappingElement[] getDataMappingElements() throws ModelException
    {
        // Copies the decoded vector into an array in stored order. Nodes of other kinds fail with
        // SUB_PROCESS_NOT_SUPPORTED rather than returning an empty array.
        Log.println (2, "NodeImpl.getDataMappingElements");
    
        Vector dataMappings = null;
        if ( supportSubProcess() || supportRemoteSubProcess() ) {
            dataMappings = convertPrivateDataToSubProcessNode();
        } else if ( supportChainedProcess() ) {
            dataMappings = convertPrivateDataToChainedProcessNode();
        } else {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.SUB_PROCESS_NOT_SUPPORTED,getName());
            Log.println(0, "NodeImpl.getDataMappingElements: "+ex);
            throw ex;
        }
        
        DataItemMappingElement dime = null;
        DataItemMappingElement[] dimes = new DataItemMappingElement[dataMappings.size()];
        Enumeration sElements = dataMappings.elements();
        int i =0; 
        while (sElements.hasMoreElements()){
            dimes[i++] = (DataItemMappingElement)sElements.nextElement();
        }
        return dimes;
    }

    //SubProcess Node, Remote SubProcess Node, Chained Process Node
    public void removeDataMappingElement(DataItemMappingElement dataItem) throws ModelException
    {
        // Removes the first stored element equal to dataItem and re-encodes the rest. If none
        // matches, it fails with REMOVE_DATA_ITEM_MAPPING_ELEMENT_FAILED carrying the parent name,
        // and privateData is left unchanged.
        Log.println (2, "NodeImpl.removeDataMappingElement");
        
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.REMOVE_DATA_ITEM_MAPPING_ELEMENT_FAILED,"Plan is not in edit mode");
            Log.println(0, "NodeImpl.removeDataMappingElement: "+ex);
            throw ex;
        }
        
        if(dataItem == null) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER,"dataItem: "+dataItem);
            Log.println(0, "NodeImpl.removeDataMappingElement: "+ex);
            throw ex;
        }
        
        if (supportSubProcess()==false && supportChainedProcess()==false && supportRemoteSubProcess()==false) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.SUB_PROCESS_NOT_SUPPORTED, getName());
            Log.println(0, "NodeImpl.removeDataMappingElement: "+ex);
            throw ex;
        }
        
        Vector dataMappingElements = null;         

        if ( supportSubProcess() || supportRemoteSubProcess() ) {
            dataMappingElements = convertPrivateDataToSubProcessNode();
        } else if ( supportChainedProcess() ) {
            dataMappingElements = convertPrivateDataToChainedProcessNode();
        }
    
        DataItemMappingElement currentElement = null;
        boolean removed = false;
        // Breaking right after removeElementAt keeps the cached length and the index from going
        // stale once the vector has shrunk.
        for (int i = 0, length = dataMappingElements.size(); i<length; i++) {
            currentElement = (DataItemMappingElement)dataMappingElements.elementAt(i);
            if (currentElement.equals(dataItem)){
                dataMappingElements.removeElementAt(i);
                removed = true;
                break;
            }
        }
        if (!removed) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.REMOVE_DATA_ITEM_MAPPING_ELEMENT_FAILED,dataItem.getParentDataItemName());
            Log.println(0, "NodeImpl.removeDataMappingElement: "+ex);
            throw ex;
        }
    
        if ( supportSubProcess() || supportRemoteSubProcess())
            getMyStruct().privateData = convertSubProcessNodeToPrivateData(dataMappingElements);
        else if(supportChainedProcess()) 
            getMyStruct().privateData = convertChainedProcessNodeToPrivateData(dataMappingElements);
    }
    
    /**
     * The set is stored as an XML string; null or empty means none, and this yields null rather
     * than an empty set. A non-empty string is parsed and wrapped in a new JavaActionSetImpl on
     * each call.
     */
    public JavaActionSet getEpilogueJavaActionSet() throws ModelInternalException
    {
        Log.println(2, "NodeImpl.getEpilogueJavaActionSet");
        if (!supportEpilogueJavaActionSet()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.GET_EPILOGUE_JAVAACTIONSET_FAILED, "not supported");
            Log.println(0, "NodeImpl.getEpilogueJavaActionSet: " + ex);
            throw ex;
        }
        
        JavaActionSet jActionSet = null;
        try {
            String temp = getMyStruct().epilogueJavaActionSet;
            if (temp != null && temp.length() > 0) {
                jActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(temp));
            }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
        return jActionSet;
    }

    /**
     * The argument is cast to the privatedata JavaActionSet class for convertToXML, so another
     * implementation fails with a ClassCastException, which wrapAndThrow reports. A null argument
     * is refused before edit mode is checked.
     */
    public void setEpilogueJavaActionSet(JavaActionSet set) throws ModelInternalException
    {
        Log.println(2, "NodeImpl.setEpilogueJavaActionSet");
        if (set == null) {
            Log.println(0, "NodeImpl.setEpilogueJavaActionSet(): Invalid java action set");
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.setEpilogueJavaActionSet: " + ex);
                throw ex;
            }
            
            if (!supportEpilogueJavaActionSet()) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.SET_EPILOGUE_JAVAACTIONSET_FAILED,"not supported");
                Log.println(0, "NodeImpl.setEpilogueJavaActionSet: " + ex);
                throw ex;
            }
            if(set != null) {
                getMyStruct().epilogueJavaActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)set);
            }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
    }
    
    /**
     * Returns the set that was stored, or null if there was none, and then clears the field to an
     * empty string. Because wrapAndThrow always throws, the field is cleared only when the checks
     * and the decode succeeded.
     */
    public JavaActionSet removeEpilogueJavaActionSet() throws ModelInternalException
    {
        Log.println(2, "NodeImpl.removeEpilogueJavaActionSet");
        
        JavaActionSet jActionSet = null;
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.removeEpilogueJavaActionSet: "+ex);
                throw ex;
            }
            
            if (!supportEpilogueJavaActionSet()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_EPILOGUE_JAVAACTIONSET_FAILED,"not supported");
                Log.println(0, "NodeImpl.removeEpilogueJavaActionSet: "+ex);
                throw ex;
            }
            
            String temp = getMyStruct().epilogueJavaActionSet;
            if ( temp != null && temp.length() > 0 ) {
                jActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(temp));
            }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
        
        getMyStruct().epilogueJavaActionSet = "";
        return jActionSet;
    }
    
    /**
     * Reads bodyJavaActionSet, the prologue counterpart of epilogueJavaActionSet, with the same
     * rule that an empty value yields null.
     */
    public JavaActionSet getPrologueJavaActionSet() throws ModelInternalException
    {
        Log.println(2, "NodeImpl.getPrologueJavaActionSet");
        if (!supportPrologueJavaActionSet()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.GET_PROLOGUE_JAVAACTIONSET_FAILED,"not supported");
            Log.println(0, "NodeImpl.getPrologueJavaActionSet: " + ex);
            throw ex;
        }
        
        JavaActionSet jActionSet = null;
        try {
            String temp = getMyStruct().bodyJavaActionSet;
            if (temp != null && temp.length() > 0) {
                jActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(temp));
            }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
        return jActionSet;
    }
    
    /**
     * Same flow as setEpilogueJavaActionSet, writing bodyJavaActionSet instead.
     */
    public void setPrologueJavaActionSet(JavaActionSet set) throws ModelInternalException
    {
        Log.println(2, "NodeImpl.setPrologueJavaActionSet");
        if (set == null) {
            Log.println(0, "NodeImpl.setPrologueJavaActionSet(): Invalid java action set");
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.setPrologueJavaActionSet: " + ex);
                throw ex;
            }
                
            if (!supportPrologueJavaActionSet()) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.SET_PROLOGUE_JAVAACTIONSET_FAILED,"not supported");
                Log.println(0, "NodeImpl.setPrologueJavaActionSet: " + ex);
                throw ex;
            }
            if(set != null) {
                getMyStruct().bodyJavaActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)set);
            }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
    }
    
    /**
     * Clears bodyJavaActionSet only after the checks and decode succeed, and returns the removed
     * set or null.
     */
    public JavaActionSet removePrologueJavaActionSet() throws ModelInternalException
    {
        Log.println(2, "NodeImpl.removePrologueJavaActionSet");
        
        JavaActionSet jActionSet = null;
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.removePrologueJavaActionSet: "+ex);
                throw ex;
            }
            
            if (!supportPrologueJavaActionSet()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_PROLOGUE_JAVAACTIONSET_FAILED,"not supported");
                Log.println(0, "NodeImpl.removePrologueJavaActionSet: "+ex);
                throw ex;
            }
            String temp = getMyStruct().bodyJavaActionSet;
            
            if ( temp != null && temp.length() > 0 ) {
                jActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(temp));
            }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
        
        getMyStruct().bodyJavaActionSet = "";
        return jActionSet;
    }
    
    /**
     * Same pattern for roleJavaActionSet, limited to activity and voting nodes.
     */
    public JavaActionSet getRoleJavaActionSet() throws ModelInternalException
    {
        Log.println(2, "NodeImpl.getRoleJavaActionSet");
        if (!supportRoleJavaActionSet()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.GET_ROLE_JAVAACTIONSET_FAILED,"not supported");
            Log.println(0, "NodeImpl.getRoleJavaActionSet: " + ex);
            throw ex;
        }
        
        JavaActionSet jActionSet = null;
        try {
            String temp = getMyStruct().roleJavaActionSet;
            
            if (temp != null && temp.length() > 0) {
                jActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(temp));
            }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
        return jActionSet;
    }
    
    /**
     * Same flow as the other Java action set setters, writing roleJavaActionSet.
     */
    public void setRoleJavaActionSet(JavaActionSet set) throws ModelInternalException
    {
        Log.println(2, "NodeImpl.setRoleJavaActionSet");
        if (set == null) {
            Log.println(0, "NodeImpl.setRoleJavaActionSet(): Invalid java action set");
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.setRoleJavaActionSet: " + ex);
                throw ex;
            }
            
            if (!supportRoleJavaActionSet()) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.SET_ROLE_SCRIPT_FAILED,"not supported");
                Log.println(0, "NodeImpl.setRoleJavaActionSet: " + ex);
                throw ex;
            }
            if(set != null) {
                getMyStruct().roleJavaActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)set);
            }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
    }
    
    /**
     * Returns the removed role set or null and leaves roleJavaActionSet as an empty string.
     */
    public JavaActionSet removeRoleJavaActionSet() throws ModelInternalException
    {
        Log.println(2, "NodeImpl.removeRoleJavaActionSet");
        
        JavaActionSet jActionSet = null;
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.removeRoleJavaActionSet: "+ex);
                throw ex;
            }
            
            if (!supportRoleJavaActionSet()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.SET_ROLE_SCRIPT_FAILED,"not supported");
                Log.println(0, "NodeImpl.removeRoleJavaActionSet: "+ex);
                throw ex;
            }
            
            String temp = getMyStruct().roleJavaActionSet;
            
            if (temp != null && temp.length() > 0) {
                jActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(temp));
            }
        } catch (Exception e) {
            wrapAndThrow(e);
        }
        
        getMyStruct().roleJavaActionSet = "";
        return jActionSet;
    }

    /**
     * Voting settings live in privateData as VotingSpecDPD XML. Like every voting mutator here,
     * this decodes the spec, changes one field and re-encodes the whole document back into
     * privateData. Only the values 101 and 102 are accepted; anything else fails with
     * VOTING_NOT_SUPPORTED. Checks run on node type, then mode value, then edit mode.
     */
    public void setEvaluateRulesMode(int mode) throws ModelException
    {
        Log.println( 2, "NodeImpl.setEvaluateRulesMode" );
        
        // if getType != Voting, return error
        if (!supportVoting()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_NOT_SUPPORTED, "");
            Log.println(0, "NodeImpl.setEvaluateRulesMode: "+ex);
            throw ex;
        }
        
        if(mode != 101 &&
                mode != 102) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_NOT_SUPPORTED, "");
            Log.println(0, "NodeImpl.setEvaluateRulesMode: "+ex);
            throw ex;
        }
        
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.setEvaluateRulesMode: "+ex);
            throw ex;
        }
        
        // get the VotingSpecDPD from node
        ActivityDefinitionStruct ads = getMyStruct();
        VotingSpecDPD voteSpec = null;
        try{
            // A decode that throws and one that returns null both end as
            // CONVERT_FROM_BYTE_ARRAY_FAILED. The same two-step check is repeated in each voting
            // method.
            voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
        } catch(Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
            Log.println(0, "NodeImpl.setEvaluateRulesMode: "+ex);
            throw ex;
        }
        
        if (voteSpec == null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
            Log.println(0, "NodeImpl.setEvaluateRulesMode: "+ex);
            throw ex;
        }
        
        // set the new mode
        voteSpec.evaluateRulesMode = mode;
        
        // set the voting spec back again
        byte[] data = null;
        try {
	    String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD.convertToXML( voteSpec );
            data = piv.getBytes("UTF-8");
        }catch (Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED,e);
            Log.println(0, "NodeImpl.setEvaluateRulesMode: "+ex);
            throw ex;
        }
        
        // Assigning privateData is the only write. If encoding failed above, the struct still
        // holds the previous spec.
        ads.privateData = data;
        
        
    }
    
    /**
     * No edit-mode check. Returns the evaluateRulesMode field of the decoded spec.
     */
    public int getEvaluateRulesMode() throws ModelException
    {
        Log.println( 2, "NodeImpl.getEvaluateRulesMode" );
        
        // if getType != Voting, return error
        if (!supportVoting()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_NOT_SUPPORTED, "");
            Log.println(0, "NodeImpl.getEvaluateRulesMode: "+ex);
            throw ex;
        }
        
        VotingSpecDPD voteSpec = null;
        
        ActivityDefinitionStruct ads = getMyStruct();
        try{
            voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
        } catch(Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
            Log.println(0, "NodeImpl.getEvaluateRulesMode: "+ex);
            throw ex;
        }
        
        if (voteSpec == null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
            Log.println(0, "NodeImpl.getEvaluateRulesMode: "+ex);
            throw ex;
        }
        
        // return the evaluate rules mode
        return voteSpec.evaluateRulesMode;
    }

    /**
     * The name must be at most 30 characters and must equal, by String.equals, the name of one of
     * this node's outgoing arrows at call time; otherwise the method fails with CHOICE_NOT_FOUND,
     * whose parameter 0 is the name. Only after that is the spec decoded and defaultChoice
     * replaced.
     */
    public void setDefaultChoice(String arrowName) throws ModelException
    {
        Log.println( 2, "NodeImpl.setDefaultChoice" );
        
        // if getType != Voting, return error
        if (!supportVoting()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_NOT_SUPPORTED, "");
            Log.println(0, "NodeImpl.setDefaultChoice: "+ex);
            throw ex;
        }
        
        // if plan not in edit mode, return error
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.setDefaultChoice: "+ex);
            throw ex;
        }
        
        //Must be valid arrow name
        if(arrowName==null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "NodeImpl.setDefaultChoice: "+ex);
            throw ex;
        }
        
        if(arrowName.length()>30){
            ModelInternalException ex = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            ex.setParam(0, "Default choice");
            ex.setParam(1, arrowName);
            ex.setParam(2, Integer.toString(30));
            Log.println(0, "NodeImpl.setDefaultChoice: " + ex);
            throw ex;
        }
        
        // has to be one of available out arrows, if not return error
        boolean found = false;
        // Example: with outgoing arrows named Approve and Reject, Approve is accepted but approve
        // is refused, because the comparison is case-sensitive.
        Arrow[] arrows = getOutgoingArrows();
        for (int i = 0; i < arrows.length; i++)
            if (arrows[i].getName().equals(arrowName))
            { found = true; break; }
        if (!found) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CHOICE_NOT_FOUND);
            ex.setParam(0, arrowName);
            Log.println(0, "NodeImpl.setDefaultChoice: "+ex);
            throw ex;
        }

        // get the VotingSpecDPD
        ActivityDefinitionStruct ads = getMyStruct();
        VotingSpecDPD voteSpec = null;
        
        try{
            voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
        } catch(Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
            Log.println(0, "NodeImpl.setDefaultChoice: "+ex);
            throw ex;
        }
        
        if (voteSpec == null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
            Log.println(0, "NodeImpl.setDefaultChoice: "+ex);
            throw ex;
        }

        voteSpec.defaultChoice = arrowName;

        // set the voting spec back again
        byte[] data = null;
        try {
	    String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD.convertToXML( voteSpec );
            data = piv.getBytes("UTF-8");
        }catch (Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED,e);
            Log.println(0, "NodeImpl.setDefaultChoice: "+ex);
            throw ex;
        }

        ads.privateData = data;
        
    }
    
    /**
     * No edit-mode check. Returns the defaultChoice field of the decoded spec.
     */
    public String getDefaultChoice() throws ModelException
    {
        Log.println( 2, "NodeImpl.getDefaultChoice" );
        if (!supportVoting()) {
            // if getType != Voting, return error
            ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_NOT_SUPPORTED , "");
            Log.println(0, "NodeImpl.getDefaultChoice: "+ ex);
            throw ex;
        }
        
        // get the VotingSpecDPD
        ActivityDefinitionStruct ads = getMyStruct();
        VotingSpecDPD voteSpec = null;
        try{
            voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
        } catch(Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
            Log.println(0, "NodeImpl.getDefaultChoice: "+ex);
            throw ex;
        }
        
        if (voteSpec == null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
            Log.println(0, "NodeImpl.getDefaultChoice: "+ex);
            throw ex;
        }
        
        return voteSpec.defaultChoice;
        
    }

    /**
     * Updates the type and threshold of the existing rule whose arrowLabel equals the given label.
     * It never creates a rule (addVotingRuleForArrow does that), so an unknown label fails with
     * VOTING_RULE_NOT_FOUND, whose parameters are the label and the node id. Only types 0, 1 and 2
     * are accepted, and the threshold is stored as given.
     */
    public void setVotingRule(String arrowLabel, int votingRuleType, int threshold) throws ModelException
    {
        Log.println( 2, "NodeImpl.setVotingRule" );
        
        //Update the voting rule of the specified arrow for this activity.
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.setVotingRule: "+ex);
            throw ex;
        }
        
        // if getType != Voting, return error
        if (!supportVoting()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_NOT_SUPPORTED , "");
            Log.println(0, "NodeImpl.setVotingRule: "+ ex);
            throw ex;
        }

        if(arrowLabel == null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "NodeImpl.setVotingRule: "+ex);
            throw ex;
        }

        if(arrowLabel.length()>Arrow.MAX_ARROW_NAME_LENGTH){
            ModelInternalException ex = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            ex.setParam(0, "Arrow name");
            ex.setParam(1, arrowLabel);
            ex.setParam(2, Integer.toString(Arrow.MAX_ARROW_NAME_LENGTH));
            Log.println(0, "NodeImpl.setVotingRule: " + ex);
            throw ex;
        }
        
        if (votingRuleType != 0 &&
                votingRuleType != 2 &&
                votingRuleType != 1) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "NodeImpl.setVotingRule: "+ex);
            throw ex;
        }

        // get the VotingSpecDPD
        ActivityDefinitionStruct ads = getMyStruct();
        VotingSpecDPD voteSpec = null;
        
        try{
            voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
        } catch(Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
            Log.println(0, "NodeImpl.setVotingRule: "+ex);
            throw ex;
        }
        
        if (voteSpec == null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
            Log.println(0, "NodeImpl.setVotingRule: "+ex);
            throw ex;
        }
        
        // search for rule, if found set it's threshold and type
        Vector rules = voteSpec.votingRuleVec;
        VotingRuleDPD rule = null;
        boolean found = false;
        int cnt = rules.size();
        for (int i = 0; i < cnt; i++)
        {
            rule = (VotingRuleDPD)rules.elementAt(i);
            // Example: with rules for Approve and Reject, setVotingRule("Reject", 1, 3) sets type
            // 1 and threshold 3 on the second rule, and the spec is then re-encoded.
            if (rule.arrowLabel.equals(arrowLabel))
            {
                rule.type = votingRuleType;
                rule.threshold = threshold;
                found = true;
                break;
            }
        }
        
        // if no rule exists for the specified arrow, return error
        if (!found) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_RULE_NOT_FOUND, "");
            ex.setParam(0, arrowLabel);
            ex.setParam(1, _nodeId);
            throw ex;
        }
        
        // set the voting spec back again
        byte[] data = null;
        try {
	    String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD.convertToXML( voteSpec );
            data = piv.getBytes("UTF-8");
        }catch (Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED,e);
            Log.println(0, "NodeImpl.setVotingRule: "+ex);
            throw ex;
        }
        
        ads.privateData = data;
        
    }
    
    /**
     * Confirms that a rule exists for the label. It returns a VotingRuleImpl holding only the
     * plan, node id and label, not the decoded rule. A missing label fails with
     * VOTING_RULE_NOT_FOUND.
     */
    public VotingRule getVotingRule(String arrowLabel) throws ModelException
    {
        Log.println( 2, "NodeImpl.getVotingRule" );
        // if getType != Voting, return error
        
        if (!supportVoting()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_NOT_SUPPORTED , "");
            Log.println(0, "NodeImpl.getVotingRule: "+ ex);
            throw ex;
        }
        
        ActivityDefinitionStruct ads = getMyStruct();
        VotingSpecDPD voteSpec = null;
        
        try{
            voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
        } catch(Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
            Log.println(0, "NodeImpl.getVotingRule: "+ex);
            throw ex;
        }
        
        if (voteSpec == null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
            Log.println(0, "NodeImpl.getVotingRule: "+ex);
            throw ex;
        }
        
        // search for rule, if found return it
        Vector rules = voteSpec.votingRuleVec;
        VotingRuleDPD rule = null;
        int cnt = rules.size();
        for (int i = 0; i < cnt; i++)
        {
            rule = (VotingRuleDPD)rules.elementAt(i);
            if (rule.arrowLabel.equals(arrowLabel))
                return new VotingRuleImpl(_planImpl, _nodeId, arrowLabel);
        }
        
        ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_RULE_NOT_FOUND, "");
        ex.setParam(0, arrowLabel);
        ex.setParam(1, _nodeId);
        throw ex;
    }
    
    /**
     * Builds one VotingRuleImpl per stored rule, in the spec's current order, which is the order
     * setEvaluationOrder writes.
     */
    public VotingRule[] getVotingRules() throws ModelException
    {
        Log.println( 2, "NodeImpl.getVotingRules" );
        
        // if getType != Voting, return error
        if (!supportVoting()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_NOT_SUPPORTED , "");
            Log.println(0, "NodeImpl.getVotingRules: "+ ex);
            throw ex;
        }
        
        ActivityDefinitionStruct ads = getMyStruct();
        VotingSpecDPD voteSpec = null;
        try{
            voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
        } catch(Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
            Log.println(0, "NodeImpl.getVotingRules: "+ex);
            throw ex;
        }
        
        if (voteSpec == null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
            Log.println(0, "NodeImpl.getVotingRules: "+ex);
            throw ex;
        }
        
        Vector rules = voteSpec.votingRuleVec;
        VotingRule[] result = new VotingRule[rules.size()];
        VotingRuleDPD rule = null;
        int cnt = rules.size();
        for (int i = 0; i < cnt; i++)
        {
            rule = (VotingRuleDPD)rules.elementAt(i);
            result[i] = new VotingRuleImpl(_planImpl, _nodeId, rule.arrowLabel);
        }
        
        return result;
    }


    /**
     * Rebuilds votingRuleVec from the given labels in the given order. Labels with no matching
     * rule are skipped, and rules whose labels are not listed are left out of the new vector.
     * Example: stored rules A, B, C with labels C, X, A leave the rules C then A; X is ignored and
     * B's rule is gone.
     */
    public void setEvaluationOrder(String[] arrowLabels) throws ModelException
    {
        Log.println( 2, "NodeImpl.setEvaluationOrder" );
       
        // if getType != Voting, return error
        if (!supportVoting()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_NOT_SUPPORTED , "");
            Log.println(0, "NodeImpl.setEvaluationOrder: "+ ex);
            throw ex;
        }
        
        if (!_planImpl.isInEditMode()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.setEvaluationOrder: "+ ex);
            throw ex;
        }
        
        if (arrowLabels==null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "NodeImpl.setEvaluationOrder: "+ ex);
            throw ex;
        }
        
        for(int i=0; i<arrowLabels.length; i++){
            if(arrowLabels[i]==null){
                ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
                Log.println(0, "NodeImpl.setEvaluationOrder: "+ ex);
                throw ex;
            }
        
            if(arrowLabels[i].length()>Arrow.MAX_ARROW_NAME_LENGTH){
                ModelInternalException ex = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                ex.setParam(0, "Arrow name");
                ex.setParam(1, arrowLabels[i]);
                ex.setParam(2, Integer.toString(Arrow.MAX_ARROW_NAME_LENGTH));
                Log.println(0, "NodeImpl.setEvaluationOrder: " + ex);
                throw ex;
            }
        }        
        
        ActivityDefinitionStruct ads = getMyStruct();
        VotingSpecDPD voteSpec = null;
        try{
            voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
        } catch(Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
            Log.println(0, "NodeImpl.setEvaluationOrder: "+ex);
            throw ex;
        }
        
        if (voteSpec == null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
            Log.println(0, "NodeImpl.setEvaluationOrder: "+ex);
            throw ex;
        }
        
        // get current list of rules and order them as per the list given by this method
        Vector rules = voteSpec.votingRuleVec;
        Enumeration enum_ = null;
        
        // new list of rules in the requested order
        Vector ruleList = new Vector();
        
        String arrowName = null;
        VotingRuleDPD vr = null;
        int cnt = arrowLabels.length;
        for (int i = 0; i < cnt; i++)
        {
            arrowName = arrowLabels[i];
            enum_ = rules.elements();
            vr = null;
            // Only the first rule with a matching label is taken. A label listed twice adds the
            // same rule object twice.
            while (enum_.hasMoreElements())
            {
                VotingRuleDPD candidate = (VotingRuleDPD)enum_.nextElement();
                if (candidate.arrowLabel.equals(arrowName)) {
                    vr = candidate;
                    break;
                }
            }
            
            // if could not find the rule for the arrow
            // specified, then ignore that arrow
            if (vr == null)
                continue;
            
            // rearrange the list as per the new order
            ruleList.addElement(vr);
        }
        
        voteSpec.votingRuleVec = ruleList;
        
        // set the voting spec back again
        byte[] data = null;
        try {
	    String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD.convertToXML( voteSpec );
            data = piv.getBytes("UTF-8");
        }catch (Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED,e);
            Log.println(0, "NodeImpl.setEvaluationOrder: "+ex);
            throw ex;
        }
        
        ads.privateData = data;
        
    }
    

    /**
     * Returns the rule labels in stored order, which is the list setEvaluationOrder last wrote. An
     * empty rule vector yields a zero-length array.
     */
    public String[] getEvaluationOrder() throws ModelException
    {
        Log.println( 2, "NodeImpl.getEvaluationOrder" );
        
        // if getType != Voting, return error
        if (!supportVoting()) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.VOTING_NOT_SUPPORTED , "");
            Log.println(0, "NodeImpl.getEvaluationOrder: "+ ex);
            throw ex;
        }
        
        ActivityDefinitionStruct ads = getMyStruct();
        VotingSpecDPD voteSpec = null;
        try {
            voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
        } catch(Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
            Log.println(0, "NodeImpl.getEvaluationOrder: "+ex);
            throw ex;
        }
        
        if (voteSpec == null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
            Log.println(0, "NodeImpl.getEvaluationOrder: "+ex);
            throw ex;
        }
        
        // get the current ordered array of rules
        // and copy out the arrow names into the string array
        // to be returned to the client
        
        String[] results = null;
        Vector rules     = voteSpec.votingRuleVec;
        results          = new String[rules.size()];
        
        VotingRuleDPD rule = null;
        int cnt = rules.size();
        for (int i = 0; i < cnt; i++) {
            rule = (VotingRuleDPD)rules.elementAt(i);
            results[i] = rule.arrowLabel;
        }
        
        return results;
    }
    
    /**
     * Adds a rule with type 0 and threshold 0 for the arrow. If a rule with that label already
     * exists, it returns without re-encoding. It checks edit mode but not the node type, so it
     * depends on privateData holding a VotingSpecDPD; a failed decode becomes
     * CONVERT_FROM_BYTE_ARRAY_FAILED.
     */
    protected void addVotingRuleForArrow(String arrowName) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.addVotingRuleForArrow" );   
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+ex);
                throw ex;
            }
            
            ActivityDefinitionStruct ads = getMyStruct();
            VotingSpecDPD voteSpec = null;
            
            try{
                voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
            } catch(Exception e) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+ex);
                throw ex;
            }
            
            if (voteSpec == null) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+ex);
                throw ex;
            }
            // search for rule, if it is already there, don't re-add it
            Vector rules = voteSpec.votingRuleVec;
            VotingRuleDPD rule = null;
            int cnt = rules.size();
            for (int i = 0; i < cnt; i++)
            {
                rule = (VotingRuleDPD)rules.elementAt(i);
                if (rule.arrowLabel.equals(arrowName)) {
                    return;
                }
            }
            
            voteSpec.addVotingRule(arrowName, 0, 0);
            
            // set the voting spec back again
            byte[] data = null;
            try {
	        String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD.convertToXML( voteSpec );
                data = piv.getBytes("UTF-8");
            }catch (Exception e) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED,e);
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+ex);
                throw ex;
            }
            ads.privateData = data;
        } catch (Exception e) {
            wrapAndThrow(e);
        }
        
    }
    
    /**
     * Removes the first rule with the arrow's label. privateData is rewritten only when a rule was
     * found, so an unknown label changes nothing. No edit-mode check is made here.
     */
    protected void deleteVotingRuleForArrow(String arrowName) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.deleteVotingRuleForArrow" );
        
        ActivityDefinitionStruct ads = getMyStruct();
        VotingSpecDPD voteSpec = null;
        
        try{
            voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
        } catch(Exception e) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
            Log.println(0, "NodeImpl.deleteVotingRuleForArrow: "+ex);
            throw ex;
        }
        
        if (voteSpec == null) {
            ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
            Log.println(0, "NodeImpl.deleteVotingRuleForArrow: "+ex);
            throw ex;
        }
        
        // search for rule, if found then remove it
        boolean found = false;
        Vector rules = voteSpec.votingRuleVec;
        VotingRuleDPD rule = null;
        int cnt = rules.size();
        for (int i = 0; i < cnt; i++)
        {
            rule = (VotingRuleDPD)rules.elementAt(i);
            if (rule.arrowLabel.equals(arrowName))
            {
                rules.removeElementAt(i);
                found = true;
                break;
            }
        }
        
        if (found)
        {
            // set the voting spec back again
            byte[] data = null;
            try {
	        String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD.convertToXML( voteSpec );
                data = piv.getBytes("UTF-8");
            }catch (Exception e) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED,e);
                Log.println(0, "NodeImpl.deleteVotingRuleForArrow: "+ex);
                throw ex;
            }
            ads.privateData = data;
        }
        
    }
    
    /**
     * Renames the first rule labelled oldName to newName. On non-voting nodes nothing happens;
     * when no rule has oldName, the spec is decoded but nothing is written back.
     */
    protected void modifyVotingRule(String oldName, String newName) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.modifyVotingRule" );
        if (supportVoting()){
            ActivityDefinitionStruct ads = getMyStruct();
            VotingSpecDPD voteSpec = null;
            
            try{
                voteSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(ads.privateData,"UTF-8"));
            } catch(Exception e) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, e);
                Log.println(0, "NodeImpl.modifyVotingRule: "+ex);
                throw ex;
            }
            
            if (voteSpec == null) {
                ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED, "");
                Log.println(0, "NodeImpl.modifyVotingRule: "+ex);
                throw ex;
            }
            
            // search for rule, update it's name
            boolean found = false;
            Vector rules = voteSpec.votingRuleVec;
            VotingRuleDPD rule = null;
            int cnt = rules.size();
            for (int i = 0; i < cnt; i++)
            {
                rule = (VotingRuleDPD)rules.elementAt(i);
                if (rule.arrowLabel.equals(oldName))
                {
                    rule.arrowLabel = newName;
                    found = true;
                    break;
                }
            }
            
            if (found)
            {
                // set the voting spec back again
                byte[] data = null;
                try {
		    String piv = com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD.convertToXML(voteSpec);
                    data = piv.getBytes("UTF-8");
                }catch (Exception e) {
                    ModelInternalException ex = new ModelInternalException(ErrorMessage.CONVERT_TO_BYTE_ARRAY_FAILED,e);
                    Log.println(0, "NodeImpl.modifyVotingRule: "+ex);
                    throw ex;
                }
                ads.privateData = data;
            }
        }
    }
    
    /**
     * Delegates to the node's ConditionSpecImpl. On non-condition nodes getConditionSpec throws
     * and the exception is swallowed, so the call does nothing there.
     */
    void modifyBranchSpecLabel(String oldName, String newName)
    {
        Log.println( 2, "NodeImpl.modifyBranchSpecLabel" );
        try {
            ((ConditionSpecImpl)getConditionSpec()).modifyBranchSpec(oldName, newName);
        } catch (Exception ex) {
            swallowException( ex);
            
        }
    }
    /**
     * Adds a branch entry for an arrow to the ConditionSplitDPD in privateData. The first branch
     * added to an empty list is flagged as the default. Every branch starts with operation 0 and a
     * default value chosen from the type of the condition attribute's data item.
     */
    protected void addBranchSpecForArrow(String arrowName) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.addBranchSpecForArrow" );
        
        try{
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.addBranchSpecForArrow: "+ex );
                throw ex;
            }
            
            ActivityDefinitionStruct nodeStruct = getMyStruct();
            ConditionSplitDPD _condSplitDPD = (ConditionSplitDPD)ConditionSplitDPD.convertFromXML(new String(nodeStruct.privateData, "UTF-8"));
            boolean defaultSpec = false;
            if (_condSplitDPD.getAllBranchInfos().size() == 0) {
                defaultSpec = true;
            }
            // the first branch becomes the default; operator defaults to 0
            int operation = 0;
            String conditionAttribute = _condSplitDPD.getConditionAttribute();
            
            // retrieve the data item; get it's type and choose a default value
            DataItemRef attribute = null;
            
            // A null or empty condition attribute skips the lookup, leaving attribute null so the
            // fallback type below is used.
            if (conditionAttribute != null && conditionAttribute.length() > 0)
                attribute = _planImpl.getDataItemRef(conditionAttribute);
            
            // get the type of the attribute
            int type = -1;
            // Example: with no attribute, type 2 is passed to getDefaultValueForType; with an
            // attribute, its model type is first converted with convTypeModelToServer.
            if (attribute != null)
                type = DataItemRefImpl.convTypeModelToServer(attribute.getType());
            else
                type = 2;
            
            String value = DataItemRefImpl.getDefaultValueForType(type);
            _condSplitDPD.addBranchInfo(arrowName, defaultSpec, operation, value);
            
            String forXML = ConditionSplitDPD.convertToXML(_condSplitDPD);
            nodeStruct.privateData = forXML.getBytes("UTF-8");
            
        }catch (Exception e) {
            wrapAndThrow(e);
        }
        
    }
    
    /**
     * Decodes the condition split, removes the arrow's branch with deleteBranchInfo and writes the
     * whole document back. Any adjustment of the default flag is left to deleteBranchInfo.
     */
    protected void deleteBranchSpecForArrow(String arrowName) throws ModelInternalException
    {
        Log.println( 2, "NodeImpl.deleteBranchSpecForArrow" );
        
        try {
            if (!_planImpl.isInEditMode()) {
                ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.deleteBranchSpecForArrow: "+ex );
                throw ex;
            }
            
            ActivityDefinitionStruct nodeStruct = getMyStruct();
            
            ConditionSplitDPD _condSplitDPD = (ConditionSplitDPD)ConditionSplitDPD.convertFromXML(new String(nodeStruct.privateData, "UTF-8"));
            _condSplitDPD.deleteBranchInfo(arrowName);
            
            String forXML = ConditionSplitDPD.convertToXML(_condSplitDPD);
            nodeStruct.privateData = forXML.getBytes("UTF-8");
            
        } catch (Exception e) {
            wrapAndThrow(e);
        }
        
    }
    
    /**
     * Notifies the plan after a position change. setPosition calls it once both coordinates are
     * stored.
     */
    void nodeMoved() {
        Log.println( 2, "NodeImpl.nodeMoved" );
        
        if(this._planImpl != null) {
            this._planImpl.nodeMoved(this);
        }
    }
    
    /**
     * Notifies the plan that the node changed; setRole is its only caller in this class.
     */
    void nodeChanged() {
        Log.println( 2, "NodeImpl.nodeChanged" );
        
        if(this._planImpl != null) {
            this._planImpl.nodeChanged(this);
        }
    }
    
    /**
     * Read from the struct with no type or mode check. A null or blank value means the node is not
     * custom, as isCustomNodeType decides.
     */
    public String getCustomNodeType() throws ModelInternalException {
        return this.getMyStruct().customNodeType;
    }

    /**
     * True only for a non-null value that contains a non-whitespace character, so " " counts as
     * not custom. Struct errors are swallowed and answer false.
     */
    public boolean isCustomNodeType() {
        try{
            if(this.getCustomNodeType()!=null&&this.getCustomNodeType().trim().length()>0) {
                return true;
            } else {
                return false;
            }
        } catch (ModelException swallowEx) {
            swallowException(swallowEx);
            return false;
        }
    }
    
    /**
     * Null is refused but an empty string is stored, which makes isCustomNodeType answer false
     * afterwards. Length is limited by Node.MAX_CUSTOM_NODE_TYPE_LENGTH, and the input checks come
     * before the edit-mode check.
     */
    public void setCustomNodeType(String customNodeType) throws ModelInternalException{
        if (customNodeType == null){
            ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "NodeImpl.setCustomNodeType: "+ex );
            throw ex;
        }
        
        if (customNodeType.length() > Node.MAX_CUSTOM_NODE_TYPE_LENGTH){
            ModelInternalException ex = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            ex.setParam(0, "Custom node type");
            ex.setParam(1, customNodeType);
            ex.setParam(2, Integer.toString(Node.MAX_CUSTOM_NODE_TYPE_LENGTH));
            Log.println(0, "NodeImpl.setCustomNodeType: "+ex );
            throw ex;
        }
        
        if (!_planImpl.isInEditMode()){
            ModelInternalException ex = new ModelInternalException( ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "NodeImpl.setCustomNodeType: "+ex );
            throw ex;
        }
        this.getMyStruct().customNodeType = customNodeType;
    }
 
    /**
     * Only plain activity nodes answer true. addTrigger, getTrigger and removeTrigger do not call
     * this check.
     */
    public boolean supportTrigger() {
        Log.println( 2, "NodeImpl.supportTrigger" );
        
        boolean support = false;
        try {
            long nodeType = this.getMyStruct().activityTypeId;
            if (nodeType != TYPE_ACTIVITY ){
                support = false;
            } else {
                support = true;
            }
        } catch (Exception e) {
            swallowException(e);
        }
        return support;
    }
    
    /**
     * Maps a stored trigger type to its implementation class. Type 1 gives a
     * MakeChoiceTriggerDefImpl holding this node and the id; any other type fails with
     * ModelException 21030L, whose parameter 1 is "Nodes". getTrigger and getTriggers() therefore
     * fail on a stored trigger of any other type.
     */
    TriggerDef constructTrigger(long trgDefId, int trgType) throws ModelException {
        TriggerDef trigger = null;
        switch (trgType) {
            case 1:
                trigger = new MakeChoiceTriggerDefImpl(this, trgDefId);
                break;
            default:
                ModelException me = new ModelException(21030L, Integer.toString(trgType));
                me.setParam(1, "Nodes");
                throw me;
        }
        return trigger;
    }
    
    /**
     * Checks edit mode, a name of 1 to 64 characters and type 1 before creating anything. The
     * struct built here carries only the label and type. The proxy attaches it to this node id and
     * returns the trigger id used to build the returned object.
     */
    public TriggerDef addTrigger(String name, int type) throws ModelException {
        Log.println( 2, "NodeImpl.addTrigger" );
        
        try
        {
            if (!(_planImpl.isInEditMode() ))
            {
                ModelException me = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "NodeImpl.addTrigger: " + me);
                throw me;
            }
            
            if (name == null || name.length() == 0)
            {
                ModelException mie = new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER);
                Log.println(0, "NodeImpl.addTrigger: "+mie);
                throw mie;
            }
            
            if (name.length() > 64) {
                ModelException mie = new ModelException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                mie.setParam(0, "Trigger name");
                mie.setParam(1, name);
                mie.setParam(2, Integer.toString(64));
                Log.println(0, "NodeImpl.addTrigger: "+mie);
                throw mie;
            }
            
            // The proxy is fetched before the type check, so a getProxy failure is reported ahead
            // of an unsupported type.
            ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
            
            if (type != 1) {
                ModelException me = new ModelException(21030L, Integer.toString(type));
                me.setParam(1, "Nodes");
                Log.println(0, "NodeImpl.addTrigger: " + me);
                throw me;
            }
            TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
            tds.label = name;
            tds.typeId = type;
            long trgDefId = pdProxy.addTriggerDefinition(tds, this._nodeId, null);
            return constructTrigger(trgDefId, type);
        } catch (Exception e) {
            wrapAndThrow(e);
        }       
        return null;    // not reached; wrapAndThrow always throws
    }
   
    
    /**
     * Linear search of the struct's triggerDefinitions by id. A missing id fails with
     * ModelException 21031L carrying the id; the method never returns null.
     */
    public TriggerDef getTrigger(long triggerId) throws ModelException{
        Log.println( 2, "NodeImpl: getTrigger("+ triggerId +")");
        
        ActivityDefinitionStruct ads = this.getMyStruct();
        for (int i = 0; i < ads.triggerDefinitions.length; i++ ){
            if (ads.triggerDefinitions[i].id == triggerId) {
                int trgType = ads.triggerDefinitions[i].typeId;
                return constructTrigger(triggerId, trgType);
            }
        }
        throw new ModelException(21031L, Long.toString(triggerId));
    }
    
    /**
     * Builds one object per stored trigger, in stored order, each through constructTrigger.
     */
    public TriggerDef[] getTriggers() throws ModelException{
        Log.println( 2, "NodeImpl: getTriggers()");
        TriggerDef[] triggers = null;
        ActivityDefinitionStruct ads = this.getMyStruct();
        int size = ads.triggerDefinitions.length;
        triggers = new TriggerDefImpl[size];
        
        for(int i = 0; i < size; i++){
            long triggerId = ads.triggerDefinitions[i].id;
            int trgType = ads.triggerDefinitions[i].typeId;
            triggers[i] = constructTrigger(triggerId, trgType);
        }
        return triggers;
    }
    
    /**
     * Filters by typeId before constructing, so a request for type 1 skips stored triggers of
     * other types instead of failing on them. An unmatched type yields a zero-length array.
     */
    public TriggerDef[] getTriggers(int type) throws ModelException{
        Log.println( 2, "NodeImpl: getTriggers(type)");
        TriggerDef[] triggers = null;
        ActivityDefinitionStruct ads = this.getMyStruct();
        int size = ads.triggerDefinitions.length;
        
        Vector v = new Vector();
        for(int i = 0; i < size; i++){
            int trgType = ads.triggerDefinitions[i].typeId;
            if (trgType == type) {
                long triggerId = ads.triggerDefinitions[i].id;
                v.addElement(constructTrigger(triggerId, trgType));
            }
        }
        triggers = new TriggerDefImpl[v.size()];
        v.copyInto(triggers);
        return triggers;
    }
    
    /**
     * getTrigger is called first only as a check: an id that is not on this node throws there, so
     * the proxy delete runs only for known ids. Every failure, that one included, becomes a new
     * ModelException wrapping it. No edit-mode check is made.
     */
    public void removeTrigger(long triggerId) throws ModelException{
        Log.println( 2, "NodeImpl: removeTrigger("+ triggerId +")");      
        TriggerDef trigger = null;
        try {
            ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
            trigger = getTrigger(triggerId);
            pdProxy.deleteTriggerDefinition(triggerId, this._nodeId, null);
        } catch (Exception e) {
            throw new ModelException(e);
        } 
    }
    
    /**
     * Deletes all triggers of this node in one proxy call; failures become a ModelException
     * wrapping the cause.
     */
    public void removeTriggers() throws ModelException {
        try {
            ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
            pdProxy.deleteAllTriggerDefinitions(this._nodeId);
        } catch (Exception e) {
            throw new ModelException(e);
        } 
    }   
    
    /**
     * The due date is an ordinary timer flagged isDueDate in the struct. Delay nodes are refused,
     * and a periodic definition fails with DUE_DATES_CANNOT_BE_PERIODIC. Any existing due-date
     * timer is removed first. The new definition is then stored through addTimer, and its struct
     * entry is flagged isDueDate. Passing null only removes the current due date and returns null.
     */
    public TimerDef setDueDateDef(TimerDef dd) throws ModelException 
    {
	// return error if node type is "delay"
	long nodeType = this.getMyStruct().activityTypeId;
	if (nodeType == TYPE_DELAY ) {
	    ModelInternalException ex = new ModelInternalException(ErrorMessage.ADD_TIMER_FAILED,
	                                                           "node type does not support due date");
	    Log.println (0, "NodeImpl.setDueDateDef: " + ex);
	    throw ex;
	}
	
	if( dd != null ){
	    if( dd.isPeriodic() )
		throw new ModelException(ErrorMessage.DUE_DATES_CANNOT_BE_PERIODIC);
	}
	
	ActivityTimerDefinitionStruct[] timerDefs = this.getMyStruct().timerDefinitions;

	// remove existing due date
	if (timerDefs.length > 0) {
	    for (int i=0; i<timerDefs.length; i++)
	        if (timerDefs[i].isDueDate) {
	            removeTimer(getTimer(timerDefs[i].timerDefinitionId));
		    // Example: with a stored due date of id 9 and a new definition of id -1, the old timer
		    // is deleted and the definition's id becomes 9. addTimer then replaces that id with
		    // the one the proxy returns.
		    if (dd != null && dd.getId() == -1) // use dd to retrieve id from the previously defined timer object
		        ((TimerDefImpl)dd).setId(timerDefs[i].timerDefinitionId);
		    break;
	        }
	}

	// set the new timer as due date	
	if (dd != null) {
	    TimerDef timerAdded = this.addTimer(dd);
	    // The struct is read again after addTimer so the entry with the proxy's id can be found
	    // and flagged. If no entry matches, the timer is returned without the flag.
	    timerDefs = this.getMyStruct().timerDefinitions;
	    
	    if (timerDefs.length > 0 ) {
	        for (int i=0; i<timerDefs.length; i++)
	            if (timerDefs[i].timerDefinitionId == timerAdded.getId()) {
	                timerDefs[i].isDueDate = true;
		        return timerAdded;
		    }
	    }
	  
	    return timerAdded;
	}

	return null;
    }   
    
    /**
     * Returns the first timer flagged isDueDate, built through getTimer, or null if no timer is
     * flagged.
     */
    public TimerDef getDueDateDef() throws ModelException 
    {
        ActivityTimerDefinitionStruct[] timerDefs = this.getMyStruct().timerDefinitions;
        for (int i=0; i<timerDefs.length; i++) 
            if (timerDefs[i].isDueDate)
                return getTimer(timerDefs[i].timerDefinitionId);

        return null;    	
    }	

    //Gets the custom Extended Attributes.
    public Document getExtendedAttributes() throws ModelException {
	// Parses the stored string with DOMUtils on each call. A null field yields null, and parse
	// failures become FAIL_TO_GET_EXTENDED_ATTRS.
	try {
	    //Extended attributes is an optional param.
	    Document extendedAttrs = null;
	    if (null != getMyStruct().extendedAttributes) {
		extendedAttrs = DOMUtils.convertStringToDocument(getMyStruct().extendedAttributes, false, false);
	    }	    
	    return extendedAttrs;	
	} catch (Exception e) {
	    throw new ModelException(ErrorMessage.FAIL_TO_GET_EXTENDED_ATTRS, e);
	}
    }
    
    //Sets the custom Extended Attributes.
    public void setExtendedAttributes(Document customExtendedAttributes) throws ModelException {
	// Accepts only a document whose root is ExtendedAttributes and whose child elements, as
	// DOMUtils.getChildElements returns them, are all ExtendedAttribute; the document is then
	// stored as a string. Every failure, edit mode and null input included, is rewrapped by the
	// outer catch as FAIL_TO_SET_EXTENDED_ATTRS.
	try {
	    if (!_planImpl.isInEditMode()) {
		throw new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);	
	    }
	    
	    if (customExtendedAttributes == null) {
                ModelInternalException mie = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
                Log.println(0, "NodeImpl.setExtendedAttributes: " + mie);
                throw mie;
            }	    		    
	    
	    //Check if the root is indeed "ExtendedAttributes".
	    Element attrRoot = customExtendedAttributes.getDocumentElement();
	    if (!attrRoot.getTagName().equals("ExtendedAttributes")) {
		throw new ModelException(ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS);	
	    }
	    
	    //Check if the child elements are indeed "ExtendedAttribute".
	    Enumeration childElements = DOMUtils.getChildElements(attrRoot);
	    while (childElements.hasMoreElements()) {
		Element element = (Element)childElements.nextElement();
		if ((element.getTagName() != null) && (!element.getTagName().equals("ExtendedAttribute"))) {
		    throw new ModelException(ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS);		        
		}
	    }		    
	    getMyStruct().extendedAttributes = DOMUtils.convertDomToString(customExtendedAttributes);
	} catch (Exception e) {
	    throw new ModelException(ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS, e);
	}
    }
    
    //Gets the upper left point of the node. 
    public Point getUpperLeftPoint() throws ModelException {
	// Passes the stored position from getPosition, together with the node's struct, to
	// UpperLeftPointConverter, which defines the conversion. Any failure becomes
	// FAIL_TO_GET_UPPER_LEFT_POINT.
	try {
	    return UpperLeftPointConverter.getUpperLeftPoint(getPosition(), getMyStruct());
	} catch (Exception e) {
	    throw new ModelException(ErrorMessage.FAIL_TO_GET_UPPER_LEFT_POINT, e);
	}
    }

    //Sets the upper left point of the node. 
    public void setUpperLeftPoint(Point p) throws ModelException {
	// Works in the opposite direction: the requested upper-left point is turned into a stored
	// position and written with setPosition. setPosition swallows its own range and edit-mode
	// failures, so those never reach this catch.
	try {
	    Point pt = UpperLeftPointConverter.getOffsetPoint(p, getMyStruct());
	    setPosition(pt);
	} catch (Exception e) {
	    throw new ModelException(ErrorMessage.FAIL_TO_SET_UPPER_LEFT_POINT, e);
	}
    }	
}
