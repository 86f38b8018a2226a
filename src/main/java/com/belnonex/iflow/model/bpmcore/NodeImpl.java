/*
 * Adapts a workflow-layer node to the bpm Node interface by holding the wfcore NodeImpl it wraps
 * and the PlanImpl it belongs to. Nearly every method passes its arguments straight to the wrapped
 * node and returns its result unchanged, so ModelExceptions from that layer reach the caller as
 * they are. Only a few methods translate between layers: the action getters turn JavaAction arrays
 * into ActionImpl wrappers, and addArrow unwraps its target node. The plan is the one given to the
 * constructor, not looked up from the wrapped node.
 */
package com.belnonex.iflow.model.bpmcore;

import com.belnonex.iflow.model.bpm.Action;
import com.belnonex.iflow.model.bpm.Node;
import com.belnonex.iflow.model.bpm.Plan;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.VotingRule;

import java.awt.Point;

import org.w3c.dom.Document;

public class NodeImpl implements Node
{

  private PlanImpl plan;
  /**
   * addArrow on another node reads this field to reach the workflow node behind a bpm node.
   */
  public com.belnonex.iflow.model.wfcore.NodeImpl wNode;

  public NodeImpl( PlanImpl bPlan, com.belnonex.iflow.model.workflow.Node wrappedNode )
  {
    plan = bPlan;
    // The wrapped node must be the wfcore implementation; any other workflow Node implementation
    // throws ClassCastException here.
    wNode = (com.belnonex.iflow.model.wfcore.NodeImpl) wrappedNode;
  }

  public boolean supportDelay() throws ModelException
  {
    return wNode.supportDelay();
  }

  public long getNodeId()
    {
    return wNode.getNodeId();
  }

  public Plan getPlan() throws ModelException
  {
    // Returns the PlanImpl passed at construction; it does not ask the wrapped node which plan it
    // belongs to.
    return plan;
  }

  public String getName() throws ModelException
  {
    return wNode.getName();
  }

  public String getDesc() throws ModelException
  {
    return wNode.getDesc();
  }

  public int getType() throws ModelException
  {
    return wNode.getType();
  }

  public void setName( String nodeName ) throws ModelException
  {
    wNode.setName( nodeName );
  }

  public void setDesc( String description ) throws ModelException
  {
    wNode.setDesc( description );
  }

  public boolean supportForm() throws ModelException
  {
    return wNode.supportForm();
  }

  /**
   * Form references are workflow FormRef objects created and held by the wrapped node; this
   * wrapper keeps no list of its own.
   */
  public FormRef addForm( String formName, String formPath )
      throws ModelException
  {
    return wNode.addForm( formName, formPath );
  }

  public FormRef getForm( String name ) throws ModelException
  {
    return wNode.getForm( name );
  }

  public FormRef[] getForms() throws ModelException
  {
    return wNode.getForms();
  }

  public void setForms( FormRef[] forms ) throws ModelException
  {
    wNode.setForms( forms );
  }

  public void removeForm( String formName ) throws ModelException
  {
    wNode.removeForm( formName );
  }

  /**
   * getPosition and setPosition, like the upper-left point methods below, pass the java.awt.Point
   * through without copying it here, so whether later changes by the caller show up depends on the
   * wrapped node.
   */
  public java.awt.Point getPosition() throws ModelException
  {
    return wNode.getPosition();
  }

  public void setPosition( java.awt.Point pos ) throws ModelException
  {
    wNode.setPosition( pos );
  }

  public boolean supportRole() throws ModelException
  {
    return wNode.supportRole();
  }

  public String getRole() throws ModelException
  {
    return wNode.getRole();
  }

  public void setRole( String role ) throws ModelException
  {
    wNode.setRole( role );
  }

  /**
   * Builds a new array of the same length holding one new ActionImpl per JavaAction, in the same
   * order; an empty input gives an empty array. Each call makes fresh wrappers, so two calls never
   * return the same Action objects.
   */
  private Action[] convertToAction( JavaAction[] ja )
  {
    Action[] rv = new Action[ja.length];
    for( int i = 0; i < ja.length; i++ )
    {
      rv[i] = new ActionImpl( ja[i] );
    }
    return rv;
  }

  public Action[] getRoleActions() throws ModelException
  {
    // Each action getter reads a JavaActionSet from the wrapped node and wraps its actions through
    // convertToAction.
    return convertToAction( wNode.getRoleJavaActionSet().getJavaActions() );
  }

  public void setRoleAction( int index, Action ja ) throws ModelException
  {

  }

  public boolean supportPrologue() throws ModelException
  {
    // supportPrologue and supportEpilogue map to the wrapped node's supportPrologueScript and
    // supportEpilogueScript.
    return wNode.supportPrologueScript();
  }

  public Action[] getPrologueActions() throws ModelException
  {
    return convertToAction( wNode.getPrologueJavaActionSet().getJavaActions() );
  }

  public void setPrologueAction( int index, Action ja ) throws ModelException
  {
    throw new java.lang.RuntimeException( "Not implemented Yet" );
  }

  public boolean supportEpilogue() throws ModelException
  {
    return wNode.supportEpilogueScript();
  }

  public Action[] getEpilogueActions() throws ModelException
  {
    return convertToAction( wNode.getEpilogueJavaActionSet().getJavaActions() );
  }

  public void setEpilogueAction( int index, Action ja ) throws ModelException
  {
    throw new java.lang.RuntimeException( "Not implemented Yet" );
  }

  public Arrow addArrow( String arrowName, int arrowType, Node targetNode )
      throws ModelException
  {
      // The target must be a bpm NodeImpl, because the new arrow links to its wrapped workflow
      // node; any other Node implementation fails this cast.
      NodeImpl ni = (NodeImpl) targetNode;
      return wNode.addArrow( arrowName, arrowType, ni.wNode );
  }

  public Arrow[] getIncomingArrows() throws ModelException
  {
    // Arrows come back as workflow Arrow objects, not bpm wrappers.
    return wNode.getIncomingArrows( );
  }

  public Arrow[] getOutgoingArrows() throws ModelException
  {
    return wNode.getOutgoingArrows( );
  }

  /**
   * Arrows are removed by numeric id, while the default choice, voting rules and evaluation order
   * below name arrows by string.
   */
  public void removeArrow( long arrowId ) throws ModelException
  {
    wNode.removeArrow( arrowId );
  }

  public boolean supportConditionSpec() throws ModelException
  {
    return wNode.supportConditionSpec( );
  }

  public ConditionSpec getConditionSpec() throws ModelException
  {
    return wNode.getConditionSpec();
  }

  public void setConditionSpec( ConditionSpec spec ) throws ModelException
  {
    wNode.setConditionSpec( spec );
  }

  public DataItemRef[] getDataItemRefs() throws ModelException
  {
    return wNode.getDataItemRefs();
  }

  public boolean supportTimer() throws ModelException
  {
    return wNode.supportTimer();
  }

  /**
   * Timer methods work on workflow TimerDef objects; removeTimer passes the TimerDef itself and
   * reorderTimers the whole array, so how a match or the new order is found is up to the wrapped
   * node.
   */
  public void setTimers( TimerDef[] timers ) throws ModelException
  {
    wNode.setTimers( timers );
  }

  public TimerDef addTimer(TimerDef timer) throws ModelException
  {
    return wNode.addTimer( timer );
  }

  public TimerDef[] getTimers() throws ModelException
  {
    return wNode.getTimers();
  }

  public void removeTimer( TimerDef td ) throws ModelException
  {
    wNode.removeTimer( td );
  }

  public void reorderTimers( TimerDef[] tds ) throws ModelException
  {
    wNode.reorderTimers( tds );
  }

  public boolean supportSubProcess() throws ModelException
  {
    return wNode.supportSubProcess();
  }

  public boolean supportChainedProcess() throws ModelException
  {
    return wNode.supportChainedProcess();
  }

  public boolean supportRemoteSubProcess() throws ModelException
  {
    return wNode.supportRemoteSubProcess();
  }

  /**
   * Sub-process, chained-process and data-mapping settings are each stored on the wrapped node;
   * the plan id, name and URI setters are separate calls, and this wrapper does nothing to keep
   * them consistent with one another.
   */
  public void setSubPlanId( long planId ) throws ModelException
  {
    wNode.setSubPlanId( planId );
  }

  public long getSubPlanId() throws ModelException
  {
    return wNode.getSubPlanId();
  }

  public void setSubPlanName( String planName ) throws ModelException
  {
    wNode.setSubPlanName( planName );
  }

  public String getSubPlanName() throws ModelException
  {
    return wNode.getSubPlanName();
  }

  public void setSubPlanURI( String subPlanURI ) throws ModelException
  {
    wNode.setSubPlanURI( subPlanURI );
  }

  public String getSubPlanURI() throws ModelException
  {
    return wNode.getSubPlanURI();
  }

  /**
   * direction is passed through as an int; this wrapper does not check its value.
   */
  public DataItemMappingElement addDataMappingElement( String parentDataItemRefName, String childDataItemRefName,
                                                       int direction )
    throws ModelException
  {
    return wNode.addDataMappingElement( parentDataItemRefName, childDataItemRefName, direction );
  }

  public DataItemMappingElement[] getDataMappingElements() throws ModelException
  {
    return wNode.getDataMappingElements();
  }

  public void removeDataMappingElement( DataItemMappingElement dataItem ) throws ModelException
  {
    wNode.removeDataMappingElement( dataItem );
  }

  public void setChainedPlanId( long planId ) throws ModelException
  {
    wNode.setChainedPlanId( planId );
  }

  public long getChainedPlanId() throws ModelException
  {
    return wNode.getChainedPlanId();
  }

  public void setChainedPlanName( String planName ) throws ModelException
  {
    wNode.setChainedPlanName( planName );
  }

  public String getChainedPlanName() throws ModelException
  {
    return wNode.getChainedPlanName();
  }

  public boolean supportVoting() throws ModelException
  {
    return wNode.supportVoting();
  }

  public void setEvaluateRulesMode( int mode ) throws ModelException
  {
    wNode.setEvaluateRulesMode( mode );
  }

  public int getEvaluateRulesMode() throws ModelException
  {
    return wNode.getEvaluateRulesMode();
  }

  public void setDefaultChoice( String arrowName ) throws ModelException
  {
    wNode.setDefaultChoice( arrowName );
  }

  public String getDefaultChoice() throws ModelException
  {
    return wNode.getDefaultChoice();
  }

  /**
   * A voting rule is set from a rule type and threshold, and read back as a VotingRule object from
   * the wrapped node.
   */
  public void setVotingRule( String arrowName, int votingRuleType, int threshold ) throws ModelException
  {
    wNode.setVotingRule( arrowName, votingRuleType, threshold );
  }

  public VotingRule getVotingRule( String arrowName ) throws ModelException
  {
    return wNode.getVotingRule( arrowName );
  }

  public VotingRule[] getVotingRules() throws ModelException
  {
    return wNode.getVotingRules();
  }

  public void setEvaluationOrder( String[] arrowNames ) throws ModelException
  {
    wNode.setEvaluationOrder( arrowNames );
  }

  public String[] getEvaluationOrder() throws ModelException
  {
    return wNode.getEvaluationOrder();
  }



  public java.lang.String getCustomNodeType() throws ModelException
  {
    return wNode.getCustomNodeType();
  }

  public boolean isCustomNodeType() throws ModelException
  {
    return wNode.isCustomNodeType();
  }

  public void setCustomNodeType(java.lang.String CustomNodeType) throws ModelException
  {
    wNode.setCustomNodeType(CustomNodeType);
  }

  public boolean supportTrigger() throws ModelException
  {
    return wNode.supportTrigger();
  }

  /**
   * Triggers are created from a name and a type, then found or removed by a numeric id;
   * getTriggers(int) narrows the list to one type.
   */
  public TriggerDef addTrigger( String name, int type ) throws ModelException
  {
    return wNode.addTrigger(name, type);
  }

  public TriggerDef getTrigger( long triggerId ) throws ModelException
  {
    return wNode.getTrigger(triggerId);
  }

  public TriggerDef[] getTriggers() throws ModelException
  {
    return wNode.getTriggers();
  }

  public TriggerDef[] getTriggers( int type ) throws ModelException
  {
    return wNode.getTriggers(type);
  }

  public void removeTrigger( long triggerId ) throws ModelException
  {
    wNode.removeTrigger(triggerId);
  }

  public void removeTriggers() throws ModelException
  {
    wNode.removeTriggers();
  }

  public TimerDef setDueDateDef(TimerDef dd) throws ModelException
  {
    return wNode.setDueDateDef(dd);
  }

  public TimerDef getDueDateDef() throws ModelException
  {
    return wNode.getDueDateDef();
  }

  /**
   * Extended attributes travel as a whole DOM Document in both directions rather than as single
   * attributes.
   */
  public Document getExtendedAttributes() throws ModelException
  {
      return wNode.getExtendedAttributes();
  }

  public void setExtendedAttributes( Document attrs ) throws ModelException
  {
      wNode.setExtendedAttributes( attrs );
  }

  public Point getUpperLeftPoint() throws ModelException
  {
    return wNode.getUpperLeftPoint();
  }

  /**
   * setUpperLeftPoint is kept apart from setPosition; each goes to its own method on the wrapped
   * node.
   */
  public void setUpperLeftPoint(Point point) throws ModelException
  {
    wNode.setUpperLeftPoint( point );
  }



}
