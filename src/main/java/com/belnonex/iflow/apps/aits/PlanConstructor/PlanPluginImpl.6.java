package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.AndNode;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.ConditionNode;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DelayNode;
import com.belnonex.iflow.model.workflow.ExitNode;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.OrNode;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Builds workflow nodes into the Plan held in p, one public method per node type. Every model call
 * is bracketed by dumpAPIName and dumpAPISetValidate with the same code, so a call that throws
 * never gets its success mark.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener
{
  // WFSession object variable used to create new objects.
  private WFSession wfSession;

  // Plan on which all object palced in the Template is added.
  private Plan p = null;

  // Vector used to keep the Child Plan Ids.
  private Vector childPlanId = new Vector();

  // Object list used to list existing plans
  private WFObjectList wfol = null;

  /**
   * Holds the Integer API codes for the call in progress. It is emptied at the end of every
   * successful add, so a later failure report sees only that later call's codes.
   */
  private Stack stck = new Stack();

  /**
   * Adds an activity node (type 2, the value getType gives for "TYPE_ACTIVITY"). p must already be
   * set; a null p makes addNode throw, which lands in the generic Exception handler.
   */
  public void addActivityNode(String Name, String Desc, String Role, int x, int y, String proScript, String epiScript, String roleScript)
  {
    int tmpType = 0;
    try
    {
      dumpCheckpoint(5);

      dumpAPIName(21);
      ActivityNode an = (ActivityNode) p.addNode(Name, 2);
      dumpAPISetValidate(21, true);

      // Null arguments are skipped, so each attribute passed as null keeps whatever value addNode
      // gave the node.
      if (Name != null)
      {
        dumpAPIName(87);
        an.setName(Name);
        dumpAPISetValidate(87, true);
      }
      if (Desc != null)
      {
        dumpAPIName(84);
        an.setDesc(Desc);
        dumpAPISetValidate(84, true);
      }
      if (Role != null)
      {
        dumpAPIName(90);
        an.setRole(Role);
        dumpAPISetValidate(90, true);
      }
      // The position is set only when at least one coordinate is positive. (0,0) and (-3,-7) leave
      // the default position, but (-5,10) is still applied.
      if ((x > 0) || (y > 0))
      {
        dumpAPIName(88);
        an.setPosition(new Point(x, y));
        dumpAPISetValidate(88, true);
      }
      if (proScript != null)
      {
        dumpAPIName(89);
        an.setPrologueScript(proScript);
        dumpAPISetValidate(89, true);
      }
      if (epiScript != null)
      {
        dumpAPIName(85);
        an.setEpilogueScript(epiScript);
        dumpAPISetValidate(85, true);
      }
      if (roleScript != null)
      {
        dumpAPIName(91);
        an.setRoleScript(roleScript);
        dumpAPISetValidate(91, true);
      }
      addToVector(Name, (Node) an);
      addToValVector(Name, an.getPlan(), an.getNodeId());
      dumpCheckpoint(31, an.getName(), an.getNodeId());
      // Cleared here so codes from this successful call are not reported as pending by the next
      // failing call.
      stck.removeAllElements();
    }
    catch (ModelException me)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpIflowException(me);
    }
    catch (Exception e)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpUserException(e);
    }
  } // end of addActivityNode() method.

  /**
   * Adds a condition node (type 5, the value getType gives for "TYPE_CONDITION"). A null condAttr
   * leaves the node's ConditionSpec untouched.
   */
  public void addConditionNode(String Name, String Desc, int x, int y, String proScript, String epiScript, String condAttr)
  {
    ConditionNode cn = null;
    ConditionSpec cs = null;
    try
    {
      dumpCheckpoint(56);

      dumpAPIName(21);
      cn = (ConditionNode) p.addNode(Name, 5);
      dumpAPISetValidate(21, true);

      if (Name != null)
      {
        dumpAPIName(130);
        cn.setName(Name);
        dumpAPISetValidate(130, true);
      }
      if (Desc != null)
      {
        dumpAPIName(129);
        cn.setDesc(Desc);
        dumpAPISetValidate(129, true);
      }
      if ((x > 0) || (y > 0))
      {
        dumpAPIName(132);
        cn.setPosition(new Point(x, y));
        dumpAPISetValidate(132, true);
      }
      if (proScript != null)
      {
        dumpAPIName(133);
        cn.setPrologueScript(proScript);
        dumpAPISetValidate(133, true);
      }
      if (epiScript != null)
      {
        dumpAPIName(131);
        cn.setEpilogueScript(epiScript);
        dumpAPISetValidate(131, true);
      }
      if (condAttr != null)
      {
        // condition attribute is a part of ConditionSpec object,it is not a
        // part of ConditionNode.
        dumpAPIName(120);
        // The condition attribute lives on the ConditionSpec, not the node. The spec is read,
        // changed and written back in this order.
        cs = cn.getConditionSpec();
        dumpAPISetValidate(120, true);

        dumpAPIName(269);
        cs.setConditionAttribute(condAttr);
        dumpAPISetValidate(269, true);

        // setting attributes in Node.
        dumpAPIName(346);
        // Writing the spec back stores the change on the node whether or not getConditionSpec
        // returned the node's own object.
        cn.setConditionSpec(cs);
        dumpAPISetValidate(346, true);
      }
      addToVector(Name, (Node) cn);
      addToValVector(Name, cn.getPlan(), cn.getNodeId());
      dumpCheckpoint(35, cn.getName(), cn.getNodeId());
      stck.removeAllElements();
    }
    catch (ModelException me)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpIflowException(me);
    }
    catch (Exception e)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpUserException(e);
    }
  } // addConditionNode() method end.

  /**
   * Adds an AND node (type 4, the value getType gives for "TYPE_AND"). It takes no prologue
   * script, only an epilogue script.
   */
  public void addAndNode(String Name, String Desc, int x, int y, String epiScript)
  {
    try
    {
      dumpCheckpoint(7);
      dumpAPIName(21);
      AndNode an = (AndNode) p.addNode(Name, 4);
      dumpAPISetValidate(21, true);

      if (Name != null)
      {
        dumpAPIName(106);
        an.setName(Name);
        dumpAPISetValidate(106, true);
      }
      if (Desc != null)
      {
        dumpAPIName(104);
        an.setDesc(Desc);
        dumpAPISetValidate(104, true);
      }
      if ((x > 0) || (y > 0))
      {
        dumpAPIName(107);
        an.setPosition(new Point(x, y));
        dumpAPISetValidate(107, true);
      }
      if (epiScript != null)
      {
        dumpAPIName(105);
        an.setEpilogueScript(epiScript);
        dumpAPISetValidate(105, true);
      }
      addToVector(Name, (Node) an);
      addToValVector(Name, an.getPlan(), an.getNodeId());
      dumpCheckpoint(32, an.getName(), an.getNodeId());
      stck.removeAllElements();
    }
    catch (ModelException me)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpIflowException(me);
    }
    catch (Exception e)
    {
      dumpUserException(e);
    }
  } // addAndNode method end.

  /**
   * Adds an OR node (type 6, the value getType gives for "TYPE_OR"). It takes no prologue script,
   * only an epilogue script.
   */
  public void addOrNode(String Name, String Desc, int x, int y, String epiScript)
  {
    try
    {
      dumpCheckpoint(6);
      dumpAPIName(21);
      OrNode on = (OrNode) p.addNode(Name, 6);
      dumpAPISetValidate(21, true);

      if (Name != null)
      {
        dumpAPIName(118);
        on.setName(Name);
        dumpAPISetValidate(118, true);
      }
      if (Desc != null)
      {
        dumpAPIName(116);
        on.setDesc(Desc);
        dumpAPISetValidate(116, true);
      }
      if ((x > 0) || (y > 0))
      {
        dumpAPIName(119);
        on.setPosition(new Point(x, y));
        dumpAPISetValidate(119, true);
      }
      if (epiScript != null)
      {
        dumpAPIName(117);
        on.setEpilogueScript(epiScript);
        dumpAPISetValidate(117, true);
      }
      addToVector(Name, (Node) on);
      addToValVector(Name, on.getPlan(), on.getNodeId());
      dumpCheckpoint(33, on.getName(), on.getNodeId());
      stck.removeAllElements();
    }
    catch (ModelException me)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpIflowException(me);
    }
    catch (Exception e)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpUserException(e);
    }
  } // addOrNode method end.

  /**
   * Adds a delay node (type 8, the value getType gives for "TYPE_DELAY").
   */
  public void addDelayNode(String Name, String Desc, int x, int y, String proScript, String epiScript)
  {
    int tmpType = 0;
    try
    {
      dumpCheckpoint(8);
      dumpAPIName(21);
      DelayNode dn = (DelayNode) p.addNode(Name, 8);
      dumpAPISetValidate(21, true);

      if (Name != null)
      {
        dumpAPIName(145);
        dn.setName(Name);
        dumpAPISetValidate(145, true);
      }
      if (Desc != null)
      {
        dumpAPIName(144);
        dn.setDesc(Desc);
        dumpAPISetValidate(144, true);
      }
      if ((x > 0) || (y > 0))
      {
        dumpAPIName(147);
        dn.setPosition(new Point(x, y));
        dumpAPISetValidate(147, true);
      }
      if (proScript != null)
      {
        dumpAPIName(148);
        dn.setPrologueScript(proScript);
        dumpAPISetValidate(148, true);
      }
      if (epiScript != null)
      {
        dumpAPIName(146);
        dn.setEpilogueScript(epiScript);
        dumpAPISetValidate(146, true);
      }
      addToValVector(Name, dn.getPlan(), dn.getNodeId());
      addToVector(Name, (Node) dn);
      dumpCheckpoint(34, dn.getName(), dn.getNodeId());
      stck.removeAllElements();
    }
    catch (ModelException me)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpIflowException(me);
    }
    catch (Exception e)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpUserException(e);
    }
  } // addDelayNode method end.

  /**
   * Returns the id of the first plan whose name equals planName exactly, case-sensitively. It
   * returns 0 when no plan has that name, and callers treat 0 as "no plan".
   */
  public long getSubPlanId(String planName)
  {
    Plan tempPlan = null;
    Plan childPlan = null;
    long chId = 0;
    try
    {
      dumpAPIName(319);
      // The list object is stored in the wfol field, so it stays referenced after this method
      // returns.
      wfol = WFObjectFactory.getWFObjectList(wfSession);
      dumpAPISetValidate(319, true);

      dumpAPIName(312);
      wfol.openList(8);
      dumpAPISetValidate(312, true);

      dumpAPIName(311);
      Object[] obj = wfol.getAllObjects();
      dumpAPISetValidate(311, true);

      // Stops at the first match, so with duplicate plan names the earliest one in the list wins.
      for (int i = 0; i < obj.length; i++)
      {
        tempPlan = (Plan) obj[i];
        if ((tempPlan.getName()).equals(planName)) break;
      } // for loop end.

      // If the loop ended without a break, tempPlan is the last plan examined and its name differs
      // from planName. That means no plan matched.
      if ((tempPlan != null) && !(tempPlan.getName()).equals(planName))
      {
        // No plan has the given name.
        stck.removeAllElements();
        return chId;
      }

      dumpAPIName(314);
      // The plan is fetched again by id, and this fresh object is the one whose id is returned.
      childPlan = WFObjectFactory.getPlan(tempPlan.getId(), wfSession);
      dumpAPISetValidate(314, true);

      dumpAPIName(47);
      // The matched id is recorded here before the fetched plan is checked for null.
      childPlanId.addElement(new Long(tempPlan.getId()));
      dumpAPISetValidate(47, true);

      if (childPlan != null)
      {
        dumpAPIName(47);
        chId = childPlan.getId();
        dumpAPISetValidate(47, true);
        stck.removeAllElements();
        return chId;
      } // end of with out childplan tag
      else
      {
        // Specified Child Plan does not Exist.
        chId = 0;
        stck.removeAllElements();
        return chId;
      } // end of child id=null
    }
    catch (ModelException me)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpIflowException(me);
    }
    catch (Exception e)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpUserException(e);
    }
    return chId;
  } // getSubPlanId.

  /**
   * Adds a sub-process node (type 7) that points at the plan named planName. The node is created
   * only when planName is non-null and resolves to a positive id.
   */
  public void addSubProcessNode(String Name, String Desc, int x, int y, String proScript, String epiScript, String planName)
  {
    int tmpType = 0;
    Plan childPlan = null;
    long pId = 0;
    SubProcessNode spn = null;
    try
    {
      if (planName != null)
      {
        // calling getSubPlanId() method which returns the plan Id and store
        // childPlanId in vector.
        dumpCheckpoint(15);
        // A result of 0 covers three cases: a missing name, a null fetched plan, or a failure
        // already reported inside getSubPlanId.
        pId = getSubPlanId(planName);
        if (pId > 0)
        {
          // storing childPlanIds in vector.
          childPlanId.addElement(new Long(pId));

          dumpAPIName(21);
          dumpCheckpoint(9);
          // The sub-plan id is set immediately after creation, before any optional attributes.
          spn = (SubProcessNode) p.addNode(Name, 7);
          dumpAPISetValidate(21, true);

          dumpAPIName(224);
          spn.setSubPlanId(pId);
          dumpAPISetValidate(224, true);
        } // end of child plan id if oc
      } // end of planName if con
      // spn is still null when planName was null or did not resolve. In that case nothing is added
      // to the plan and only an error line is logged; no exception reaches the caller.
      if (spn != null)
      {
        if (Name != null)
        {
          dumpAPIName(221);
          spn.setName(Name);
          dumpAPISetValidate(221, true);
        }
        if (Desc != null)
        {
          dumpAPIName(219);
          spn.setDesc(Desc);
          dumpAPISetValidate(219, true);
        }
        if ((x > 0) || (y > 0))
        {
          dumpAPIName(222);
          spn.setPosition(new Point(x, y));
          dumpAPISetValidate(222, true);
        }
        if (proScript != null)
        {
          dumpAPIName(223);
          spn.setPrologueScript(proScript);
          dumpAPISetValidate(223, true);
        }
        if (epiScript != null)
        {
          dumpAPIName(220);
          spn.setEpilogueScript(epiScript);
          dumpAPISetValidate(220, true);
        }
        addToVector(Name, (Node) spn);
        addToValVector(Name, spn.getPlan(), spn.getNodeId());
        dumpCheckpoint(36, spn.getName(), spn.getNodeId());
      } // end of sub-process node not equal to null.
      else
      {
        // When planName is null, the logged message contains the text "null" as the plan name.
        Log.println(0, "ERROR  : " + "Child Plan :-" + planName + " Does not Exist");
      } // end of else span node null condition.
      // Also reached on the not-found path, so the stack is emptied either way.
      stck.removeAllElements();
    }
    catch (ModelException me)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpIflowException(me);
    }
    catch (Exception e)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpUserException(e);
    }
  } // addSubProcessNode method end.

  /**
   * Adds a chained-process node (type 9) linked to the plan named planName. It follows the same
   * creation rules as addSubProcessNode.
   */
  public void addChainedProcessNode(String Name, String Desc, int x, int y, String proScript, String epiScript, String planName)
  {
    int tmpType = 0;
    ChainedProcessNode chn = null;
    long pId = 0;
    try
    {
      if (planName != null)
      {
        dumpCheckpoint(15);
        pId = getSubPlanId(planName);
        if (pId > 0)
        {
          // storing childPlanIds in vector.
          childPlanId.addElement(new Long(pId));

          dumpCheckpoint(10);
          dumpAPIName(21);
          // The chained plan id is set immediately after creation, before any optional attributes.
          chn = (ChainedProcessNode) p.addNode(Name, 9);
          dumpAPISetValidate(21, true);

          dumpAPIName(237);
          chn.setChainedPlanId(pId);
          dumpAPISetValidate(237, true);
        } // end of child plan id if oc
      } // end of planName if con
      // chn is still null when planName was null or did not resolve. Then nothing is added and
      // only an error line is logged.
      if (chn != null)
      {
        if (Name != null)
        {
          dumpAPIName(240);
          chn.setName(Name);
          dumpAPISetValidate(240, true);
        }

        if (Desc != null)
        {
          dumpAPIName(238);
          chn.setDesc(Desc);
          dumpAPISetValidate(238, true);
        }
        if ((x > 0) || (y > 0))
        {
          dumpAPIName(241);
          chn.setPosition(new Point(x, y));
          dumpAPISetValidate(241, true);
        }
        if (proScript != null)
        {
          dumpAPIName(242);
          chn.setPrologueScript(proScript);
          dumpAPISetValidate(242, true);
        }
        if (epiScript != null)
        {
          dumpAPIName(239);
          chn.setEpilogueScript(epiScript);
          dumpAPISetValidate(239, true);
        }
        addToVector(Name, (Node) chn);
        addToValVector(Name, chn.getPlan(), chn.getNodeId());
        dumpCheckpoint(36, chn.getName(), chn.getNodeId());
      } // end of chained process node not equal to null.
      else
      {
        Log.println(0, "ERROR  : " + "Child Plan :-" + planName + " Does not Exist");
      } // end of else chained process node null condition.
      stck.removeAllElements();
    }
    catch (ModelException me)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpIflowException(me);
    }
    catch (Exception e)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpUserException(e);
    }
  } // addChainedProcessNode method end.

  /**
   * Adds an exit node (type 1, the value getType gives for "TYPE_EXIT"). It takes no scripts.
   */
  public void addExitNode(String Name, String Desc, int x, int y)
  {
    try
    {
      dumpAPIName(21);
      dumpCheckpoint(11);
      ExitNode en = (ExitNode) p.addNode(Name, 1);
      dumpAPISetValidate(21, true);

      if (Name != null)
      {
        dumpAPIName(250);
        en.setName(Name);
        dumpAPISetValidate(250, true);
      }
      if (Desc != null)
      {
        dumpAPIName(249);
        en.setDesc(Desc);
        dumpAPISetValidate(249, true);
      }
      if ((x > 0) || (y > 0))
      {
        dumpAPIName(251);
        en.setPosition(new Point(x, y));
        dumpAPISetValidate(251, true);
      }
      addToVector(Name, (Node) en);
      addToValVector(Name, en.getPlan(), en.getNodeId());
      dumpCheckpoint(38, en.getName(), en.getNodeId());
      stck.removeAllElements();
    }
    catch (ModelException me)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpIflowException(me);
    }
    catch (Exception e)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpUserException(e);
    }
  } // addExitNode method end.

  /**
   * Maps a node-type name to the numeric code that the add methods pass to addNode. The comparison
   * ignores case, so "type_and" gives 4.
   */
  public int getType(String nType)
  {
    int type = 0;
    try
    {
      if (nType.equalsIgnoreCase("TYPE_START"))
        type = 0;
      else if (nType.equalsIgnoreCase("TYPE_ACTIVITY"))
        type = 2;
      else if (nType.equalsIgnoreCase("TYPE_AND"))
        type = 4;
      else if (nType.equalsIgnoreCase("TYPE_OR"))
        type = 6;
      else if (nType.equalsIgnoreCase("TYPE_DELAY"))
        type = 8;
      else if (nType.equalsIgnoreCase("TYPE_CONDITION"))
        type = 5;
      else if (nType.equalsIgnoreCase("TYPE_SUB_PROCESS"))
        type = 7;
      else if (nType.equalsIgnoreCase("TYPE_CHAINED_PROCESS"))
        type = 9;
      else if (nType.equalsIgnoreCase("TYPE_EXIT"))
        type = 1;
      else
        dumpToolError(16);
    }
    catch (Exception ee)
    {
      // Pop the pending APIs: the last one is marked failed, the others valid.
      int cApi = 0;
      int len = stck.size();
      for (int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer) stck.pop()).intValue();
        if (i == 0)
        {
          dumpAPISetValidate(cApi, false);
        } // end of if con
        else
        {
          dumpAPISetValidate(cApi, true);
        } // end of else.
      } // end of for loop for Stack.
      dumpUserException(ee);
    }
    return type;
  }

}
