package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.VotingRule;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * An implementation of the VotingRule interface
 *
 */
public class VotingRuleImpl implements VotingRule
{

    /**
     * Package constructor -  the only way a VotingRuleImpl should be created
     * is from its parent.
     *
     * @param parent In PlanImpl model object
     * @param nodeId In node ID in the workflow plan
     * @param labelName In label of the arrow this rule applies to
     */
    VotingRuleImpl(PlanImpl parent, long nodeId, String labelName)
    {
        this._plan = parent;
        this._nodeId = nodeId;
        this._arrowLabel = labelName;
    }

    /**
     * get the VotingRule structure representing this entity
     *
     * @return An VotingRuleDPD object
     * @throws ModelException
     */
    private VotingRuleDPD getMyStruct() throws ModelException
    {
        // Nothing is cached: every getter re-reads the node and decodes its private data again, so
        // any decode or lookup failure reaches the caller as a ModelInternalException.
        try
        {
            // get the server's struct for this node
            ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);
            // decode the private data for this node
            // This should be an instance of the VotingSpec structure
            // as voting rules are only relevant to voting activities.

            VotingSpecDPD votingSpec = (VotingSpecDPD) VotingSpecDPD.convertFromXML(
                new String (nodeStruct.privateData,"UTF-8"));

            VotingRuleDPD myStruct = votingSpec.getVotingRule(_arrowLabel);

            return myStruct;
        }
        catch (Exception e)
        {
            wrapAndThrow(e);
            // wrapAndThrow always throws, so this return only satisfies the compiler's rule that
            // the method must return a value.
            return null;
        }
    }

    /**
     * wrap the given exception in a ModelInternalException and throw it.
     *
     * @param e An exception to be wrapped
     * @throws com.belnonex.iflow.model.util.ModelInternalException
     */
    private static void wrapAndThrow(Exception e)
        throws com.belnonex.iflow.model.util.ModelInternalException
    {
        ModelInternalException newEx = null;
        // An exception that is already a ModelInternalException is rethrown as it is, so it is not
        // wrapped twice.
        if (e instanceof ModelInternalException)
        {
            newEx = (ModelInternalException) e;
        }
        else if (e instanceof ModelException)
        {
            newEx = new ModelInternalException(e);
        }
        else if (e instanceof IflowException)
        {
            newEx = new ModelInternalException(e);
        }
        else
        {
            // fall-through - general fault handler for server exceptions
            newEx = new ModelInternalException(e, ErrorMessage.COMMUNICATION_TO_SERVER_FAILED
                                               , "");
        }
        throw newEx;
    }

    /**
     * return the name attached to the arrow from the Voting Activity with
     * this Voting Rule
     */
    public String getArrowName() throws ModelException
    {
        // Returns the label stored at construction without touching the plan, so unlike the other
        // getters it cannot fail.
        return _arrowLabel;
    }

    /**
     * return the type of this Voting Rule.  Returns one of the VOTINGRULETYPE
     * constants defined in the VotingRule interface.
     */
    public int getVotingRuleType() throws ModelException
    {
        return getMyStruct().type;
    }

    /**
     * Return the percentage threshold for this Voting Rule
     */
    public int getThreshold() throws ModelException
    {
        return getMyStruct().threshold;
    }

    //------------------------------------------------------//

    // The arrow label (or default arrow user visible name)
    private String _arrowLabel;

    // Backlink to the owning plan object
    private PlanImpl _plan;

    // Node in the plan that this rule is defined for.
    private long _nodeId;

}
