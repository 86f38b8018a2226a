package com.belnonex.iflow.apps.aits.PlanConstructor;

import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.DelayNode;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.StartNode;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.TimerDef;
import java.util.Stack;
import java.util.Vector;

/**
 * Plugin that removes timers, forms, arrows, nodes, data items and data mappings from the plan p
 * by name, reporting each model call and its outcome through the dumpAPI methods.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener
{
  /**
   * Every remove method calls p without a null check. If p is still null, the first call throws a
   * NullPointerException, which ends up in the generic Exception handler.
   */
  private Plan p = null;
  /**
   * Holds node names, not Node objects. A name listed here is handled through the plain Node
   * interface before any type code is looked at.
   */
  private Vector nodeVect = new Vector<>();
  /**
   * Holds Integer codes. The catch handlers cast each popped element to Integer, so any other
   * element type would throw ClassCastException inside the handler itself.
   */
  private Stack stck = new Stack<>();
  
  /**Method to Remove Timer Def
   * 
   * @param pName Plan Name
   * @param tName Timer Name
   * 
   */ 
  public void removePlanTimer(String pName,String tName)
  {
    TimerDef [] td = null;
    TimerDef [] td1 = null;
    try
    {
      // pName is only tested for null. The timers always come from p, whatever name is passed.
      if(pName != null)
      {
        // The timers are read twice before any change. td is the copy that gets scanned and later
        // replaced, and td1 stays as the count from before the removal.
        dumpAPIName(52);
        td = p.getTimers();
        dumpAPISetValidate(52,true);
        dumpAPIName(52);
        td1 = p.getTimers();
        dumpAPISetValidate(52,true);
        // With no timers, or a null tName, nothing is removed and no result is reported.
        if(td.length > 0 && tName != null)
        {
          // Codes are opened in this order and closed in reverse (54 first, then 303), so each
          // close matches the most recent open.
          dumpAPIName(303);
          dumpAPIName(54);
          for(int i = 0; i < td.length; i++)
          {
            if(td[i].getName().equals(tName))
            {
              p.removeTimer(td[i]);
              // Only the first timer with a matching name is removed.
              break;
            }
          }
          dumpAPISetValidate(54,true);
          dumpAPISetValidate(303,true);
          dumpAPIName(52);
          td = p.getTimers();
          dumpAPISetValidate(52,true);
          // Success is judged only by a shorter timer list, for example 3 timers before and 2
          // after.
          if(td.length < td1.length)
          {
            dumpAPIRemoved(5);
          }
          else
          {
            dumpAPIRemoved(15);
          }
        }
      }
    }
    catch(ModelException me)
    {
      // The first code popped, the most recent one, is marked failed. Codes popped after it are
      // marked passed before the exception is reported.
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpIflowException(me);
    }
    catch(Exception e)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpUserException(e);
    }
  }
  
  /**Method to Remove Timer Def
   * 
   * @param nName Node Name
   * @param tName Timer Name
   * 
   */ 
  public void removeNodeTimer(String nName,String tName)
  {
    Node [] tNode = null;
    ActivityNode an = null;
    DelayNode dn = null;
    Node node = null;
    TimerDef [] td = null;
    TimerDef [] td1 = null;
    String timerString = null;
    try
    {
      // A node is picked by name and then by kind: names in nodeVect first, then activity (2) and
      // delay (8) nodes.
      if(nName != null)
      {
        dumpAPIName(30);
        tNode = p.getNodes();
        dumpAPISetValidate(30,true);
        dumpAPIName(156);
        dumpAPIName(184);
        for(int i = 0; i < tNode.length; i++)
        {
          // A node with the right name but none of these kinds does not stop the loop. Scanning
          // goes on, so among nodes sharing a name the first usable one wins.
          if(tNode[i].getName().equals(nName))
          {
            if(nodeVect.contains(tNode[i].getName()))
            {
              node = tNode[i];
              break;
            }
            else if(tNode[i].getType() == 2) // activity node
            {
              an = (ActivityNode)tNode[i];
              break;
            }
            else if(tNode[i].getType() == 8) // delay node
            {
              dn = (DelayNode)tNode[i];
              break;
            }
          }
        }
        dumpAPISetValidate(184,true);
        dumpAPISetValidate(156,true);
        
        if(node != null)
        {
          dumpAPIName(183);
          td = node.getTimers();
          dumpAPISetValidate(183,true);
          dumpAPIName(183);
          td1 = node.getTimers();
          dumpAPISetValidate(183,true);
          if(td.length > 0)
          {
            dumpAPIName(186);
            for(int i = 0; i < td.length; i++)
            {
              if(td[i].getName().equals(tName))
              {
                // There is no break here, so every timer named tName on this node is removed.
                node.removeTimer(td[i]);
              }
            }
            dumpAPISetValidate(186,true);
            dumpAPIName(183);
            td = node.getTimers();
            dumpAPISetValidate(183,true);
          }
        }

        if(an != null)
        {
          dumpAPIName(82);
          td = an.getTimers();
          dumpAPISetValidate(82,true);
          dumpAPIName(82);
          td1 = an.getTimers();
          dumpAPISetValidate(82,true);

          if(td.length > 0)
          {
            dumpAPIName(94);
            for(int i = 0; i < td.length; i++)
            {
              if(td[i].getName().equals(tName))
              {
                // There is no break here either, so all matching timers on the activity node are
                // removed.
                an.removeTimer(td[i]);
              }
            }
            dumpAPISetValidate(94,true);
            dumpAPIName(82);
            td = an.getTimers();
            dumpAPISetValidate(82,true);
          }
        }

        if(dn != null)
        {
          dumpAPIName(143);
          td = dn.getTimers();
          dumpAPISetValidate(143,true);
          dumpAPIName(143);
          td1 = dn.getTimers();
          dumpAPISetValidate(143,true);
          if(td.length > 0)
          {
            dumpAPIName(150);
            for(int i = 0; i < td.length; i++)
            {
              if(td[i].getName().equals(tName))
              {
                // Delay nodes lose only the first matching timer.
                dn.removeTimer(td[i]);
                break;
              }            
            }
            dumpAPISetValidate(150,true);
            dumpAPIName(143);
            td = dn.getTimers();
            dumpAPISetValidate(143,true);
          }
        }
        if(td.length < td1.length)
        {
          dumpAPIRemoved(6);
        }
        else
        {
          dumpAPIRemoved(6);
        }        
      }
    }
    catch(ModelException me)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpIflowException(me);
    }
    catch(Exception e)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpUserException(e);
    }
  }
  
  /**Method to Remove Node Form
   * 
   * @param nName Node Name
   * @param tName Form Name
   * 
   */ 
  public void removeNodeForm(String nName,String tName)
  {
    Node [] tNode = null;
    ActivityNode an = null;
    Node node = null;
    StartNode st = null;
    FormRef [] fr = null;
    FormRef [] fr1 = null;
    try
    {
      // Forms are looked up on nodes in nodeVect, activity nodes (2) and start nodes (0). Any
      // other kind is skipped by the scan.
      if(nName != null)
      {
        dumpAPIName(30);
        tNode = p.getNodes();
        dumpAPISetValidate(30,true);
        for(int i = 0; i < tNode.length; i++)
        {
          if(tNode[i].getName().equals(nName))
          {
            if(nodeVect.contains(tNode[i].getName()))
            {
              node = tNode[i];
              break;
            }
            else if(tNode[i].getType() == 2) // activity node
            {
              an = (ActivityNode)tNode[i];
              break;
            }
            else if(tNode[i].getType() == 0) // start node
            {
              st = (StartNode)tNode[i];
              break;
            }
          }
        }            

        if(node != null)
        {
          dumpAPIName(170);
          fr = node.getForms();
          dumpAPISetValidate(170,true);
          dumpAPIName(170);
          fr1 = node.getForms();
          dumpAPISetValidate(170,true);
          if(fr.length > 0)
          {
            dumpAPIName(155);
            for(int i = 0; i < fr.length; i++)
            {
              if(fr[i].getName().equals(tName))
              {
                // The form is removed by name, not by the FormRef that matched.
                node.removeForm(tName);
                break;
              }            
            }
            dumpAPISetValidate(155,true);
            dumpAPIName(170);
            fr = node.getForms();
            dumpAPISetValidate(170,true);
          }
        }

        if(an != null)
        {
          dumpAPIName(74);
          fr = an.getForms();
          dumpAPISetValidate(74,true);
          dumpAPIName(74);
          fr1 = an.getForms();
          dumpAPISetValidate(74,true);
          if(fr.length > 0)
          {
            dumpAPIName(93);
            for(int i = 0; i < fr.length; i++)
            {
              if(fr[i].getName().equals(tName))
              {
                an.removeForm(tName);
                break;
              }            
            }
            dumpAPISetValidate(93,true);
            dumpAPIName(74);
            fr = an.getForms();
            dumpAPISetValidate(74,true);
          }
        }
        if(st != null)
        {
          dumpAPIName(59);
          fr = st.getForms();
          dumpAPISetValidate(59,true);
          dumpAPIName(59);
          fr1 = st.getForms();
          dumpAPISetValidate(59,true);
          if(fr.length > 0)
          {
            dumpAPIName(69);
            for(int i = 0; i < fr.length; i++)
            {
              if(fr[i].getName().equals(tName))
              {
                // There is no break here, so removeForm is called once for each form named tName
                // on the start node.
                st.removeForm(tName);
              }
            }
            dumpAPISetValidate(69,true);
            dumpAPIName(59);
            fr = st.getForms();
            dumpAPISetValidate(59,true);
          }
        }

        if(an == null && st == null)
        {
          // no result is reported for nodes listed in nodeVect
        }
        else
        {
          if(fr.length < fr1.length)
          {
            dumpAPIRemoved(7);
          }
          else
          {
            dumpAPIRemoved(17);
          }        
        }
      }
    }
    catch(Exception me)
    {
      // This method has only the generic handler, so every failure here goes to dumpUserException.
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpUserException(me);
    }
  }
  
  /**Method for Remove Plan Arrow
   * 
   * @param aName Arrow Name
   * 
   */ 
  public void removePlanArrow(String aName)
  {
    Arrow [] a = null;
    Arrow [] a1 = null;
    try
    {
      // A null aName, or a plan without arrows, leads to no removal and no report.
      if(aName != null)
      {
        dumpAPIName(28);
        a = p.getArrows();
        dumpAPISetValidate(28,true);
        dumpAPIName(28);
        a1 = p.getArrows();
        dumpAPISetValidate(28,true);
        if(a.length > 0)
        {        
          dumpAPIName(255);
          dumpAPIName(253);
          dumpAPIName(20);
          for(int i = 0; i < a.length; i++)
          {
            if(a[i].getName().equals(aName))
            {
              // The arrow is matched by name but removed by its arrow id. Only the first match is
              // removed.
              p.removeArrow(a[i].getArrowId());
              break;
            }            
          }
          dumpAPISetValidate(20,true);
          dumpAPISetValidate(253,true);
          dumpAPISetValidate(255,true);

          dumpAPIName(28);
          a = p.getArrows();
          dumpAPISetValidate(28,true);
          if(a.length < a1.length)
          {
            dumpAPIRemoved(2);
          }
          else
          {
            dumpAPIRemoved(12);
          }
        }
      }
    }
    catch(Exception me)
    {
      // This method also has only the generic handler, so every failure goes to dumpUserException.
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpUserException(me);
    } 
  }
  
  /**Method for Remove Arrow from a Node
   * 
   * @param nName Node Name
   * @param aName Arrow Name
   * 
   */ 
  public void removeNodeArrow(String nName,String aName)
  {
    Arrow [] a = null;
    Arrow [] a1 = null;
    Node [] tNode = null;
    Node n = null;
    try
    {
      // Both names are required. If either is null, the method does nothing.
      if(nName != null && aName != null)
      {
        dumpAPIName(30);
        tNode = p.getNodes();
        dumpAPISetValidate(30,true);
        dumpAPIName(156);
        for(int i = 0; i < tNode.length; i++)
        {
          if(tNode[i].getName().equals(nName))
          {
            n = tNode[i];
            break;
          }            
        }
        dumpAPISetValidate(156,true);

        // If no node has the name nName, nothing is removed or reported.
        if(n != null)
        {
          dumpAPIName(28);
          // The arrows are read from the whole plan, not from node n, so aName is matched against
          // every arrow in p.
          a = p.getArrows();
          dumpAPISetValidate(28,true);
          dumpAPIName(28);
          a1 = p.getArrows();
          dumpAPISetValidate(28,true);
          
          dumpAPIName(255);
          dumpAPIName(253);
          dumpAPIName(153);
          for(int i = 0; i < a.length; i++)
          {
            if(a[i].getName().equals(aName))
            {
              // Every arrow named aName is passed to n.removeArrow, not only the first one.
              n.removeArrow(a[i].getArrowId());
            }
          }
          dumpAPISetValidate(153,true);
          dumpAPISetValidate(253,true);
          dumpAPISetValidate(255,true);            
          dumpAPIName(28);
          a = p.getArrows();
          dumpAPISetValidate(28,true);
          // The result is judged on the plan-wide arrow count, read before and after the removal.
          if(a.length < a1.length)
          {
            dumpAPIRemoved(3);
          }
          else
          {
            dumpAPIRemoved(13);
          }
        }
      }
    }
    catch(ModelException me)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpIflowException(me);
    }
    catch(Exception me)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpUserException(me);
    }
  }
  
  /**Method for Remove Node
   * 
   * @param nName Node Name
   * 
   */ 
  public void removeNode(String nName)
  {
    Node [] tNode = null;
    Node [] tNode1 = null;
    try
    {
      if(nName != null)
      {
        dumpAPIName(30);
        tNode = p.getNodes();
        dumpAPISetValidate(30,true);
        dumpAPIName(30);
        tNode1 = p.getNodes();
        dumpAPISetValidate(30,true);
        dumpAPIName(156);
        dumpAPIName(172);
        dumpAPIName(22);
        for(int i = 0; i < tNode.length; i++)
        {
          if(tNode[i].getName().equals(nName))
          {
            // The node is matched by name and removed by its node id. Only the first match is
            // removed.
            p.removeNode(tNode[i].getNodeId());
            break;
          }            
        }
        dumpAPISetValidate(22,true);            
        dumpAPISetValidate(172,true);            
        dumpAPISetValidate(156,true);
        dumpAPIName(30);
        tNode = p.getNodes();
        dumpAPISetValidate(30,true);
        // Success means the plan's node count went down.
        if(tNode.length < tNode1.length)
        {
          dumpAPIRemoved(1);
        }
        else
        {
          dumpAPIRemoved(11);
        }
      }
    }
    catch(ModelException me)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpIflowException(me);
    }
    catch(Exception e)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpUserException(e);
    }
  }

  /**Method for Remove Data Item
   * 
   * @param dName DataItem Name
   * 
   */ 
  public void removeDataItem(String dName)
  {
    boolean tFlag = false;
    try
    {
      if(dName != null)
      {
        dumpAPIName(25);
        // The removal is done by name first. The refs read afterwards confirm whether it took
        // effect.
        p.removeDataItemRef(dName);
        dumpAPISetValidate(25,true);
        dumpAPIName(46);
        DataItemRef []dif = p.getDataItemRefs();
        dumpAPISetValidate(46,true);
        dumpAPIName(275);
        for(int i = 0; i < dif.length; i++)
        {
          if(dif[i].getName().equals(dName))
          {
            // tFlag stays true if a ref with this name still exists after the removal, which
            // reports code 18 instead of 8.
            tFlag = true;
            break;
          }
        }
        dumpAPISetValidate(275,true);

        if(tFlag == false)
        {
          dumpAPIRemoved(8);
        }
        else
        {
          dumpAPIRemoved(18);
        }
      }
      // The stack is cleared only on this normal path, even when dName is null. The catch handlers
      // empty it by popping instead.
      stck.removeAllElements();
    }    
    catch(ModelException me)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpIflowException(me);
    }
    catch(Exception e)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpUserException(e);
    }
  }

  public void removeAllDataItems()
  {
    DataItemRef [] dif = null;
    try
    {
      dumpAPIName(26);
      p.removeAllDataItemRefs();
      dumpAPISetValidate(26,true);
      dumpAPIName(46);
      dif = p.getDataItemRefs();
      dumpAPISetValidate(46,true);
      // Any ref left after removeAllDataItemRefs reports code 20. An empty list reports code 10.
      if(dif.length > 0)
      {
        dumpAPIRemoved(20);
      }
      else
      {
        dumpAPIRemoved(10);
      }
      // As in removeDataItem, the stack is cleared only after a normal run.
      stck.removeAllElements();
    }
    catch(ModelException me)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpIflowException(me);
    }
    catch(Exception e)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpUserException(e);
    }
  }

  /**Method for Remove Data Mapping
   * 
   * @param nName Node Name
   * @param dmName DataItem Mapping Name
   * 
   */ 
  public void removeDataMapping(String nName, String dmName)
  {
    Node node = null;
    ChainedProcessNode cn = null;
    SubProcessNode sn = null;
    DataItemMappingElement [] dme = null;
    DataItemMappingElement [] tmpDme = null;
    try
    {
      // Mappings are looked up on nodes in nodeVect, chained process nodes (9) and subprocess
      // nodes (7). The first node with that name in one of these groups wins.
      if(nName != null)
      {
        dumpAPIName(30);
        Node [] tmpNodes = p.getNodes();
        dumpAPISetValidate(30,true);
        dumpAPIName(156);
        for(int i = 0; i < tmpNodes.length; i++)
        {
          if(tmpNodes[i].getName().equals(nName))
          {
            if(nodeVect.contains(tmpNodes[i].getName()))
            {
              node = tmpNodes[i];
              break;
            }
            else if(tmpNodes[i].getType() == 9) // chained process node
            {
              cn = (ChainedProcessNode)tmpNodes[i];
              break;
            }
            else if(tmpNodes[i].getType() == 7) // subprocess node
            {
              sn = (SubProcessNode)tmpNodes[i];
              break;
            }
          }
        }
        dumpAPISetValidate(156,true);

        if(node != null)
        {
          // If dmName is null, a matched node is left untouched and no result is reported.
          if(dmName != null)
          {
            dumpAPIName(167);
            dme = node.getDataMappingElements();
            dumpAPISetValidate(167,true);
            dumpAPIName(167);
            tmpDme = node.getDataMappingElements();
            dumpAPISetValidate(167,true);
            dumpAPIName(272);
            dumpAPIName(185);
            for(int i = 0; i < dme.length; i++)
            {
              // The mapping is matched on its parent data item name. Only the first element that
              // matches is removed.
              if(dme[i].getParentDataItemName().equals(dmName))
              {
                node.removeDataMappingElement(dme[i]);
                break;
              }
            }
            dumpAPISetValidate(185,true);
            dumpAPISetValidate(272,true);

            dumpAPIName(167);
            dme = node.getDataMappingElements();
            dumpAPISetValidate(167,true);
            // Success means the node has fewer mapping elements than before, which reports code 9.
            // Otherwise code 19 is reported.
            if(dme.length < tmpDme.length)
            {
              dumpAPIRemoved(9);
            }
            else
            {
              dumpAPIRemoved(19);
            }
          }
        }
        
        if(cn != null)
        {
          if(dmName != null)
          {
            dumpAPIName(226);
            dme = cn.getDataMappingElements();
            dumpAPISetValidate(226,true);
            dumpAPIName(167);
            tmpDme = cn.getDataMappingElements();
            dumpAPISetValidate(226,true);
            dumpAPIName(272);
            dumpAPIName(236);
            for(int i = 0; i < dme.length; i++)
            {
              if(dme[i].getParentDataItemName().equals(dmName))
              {
                cn.removeDataMappingElement(dme[i]);
                break;
              }
            }
            dumpAPISetValidate(236,true);
            dumpAPISetValidate(272,true);
            
            dumpAPIName(167);
            dme = cn.getDataMappingElements();
            dumpAPISetValidate(226,true);
            if(dme.length < tmpDme.length)
            {
              dumpAPIRemoved(9);
            }
            else
            {
              dumpAPIRemoved(19);
            }
          }
        }
        
        if(sn != null)
        {
          if(dmName != null)
          {
            dumpAPIName(208);
            dme = sn.getDataMappingElements();
            dumpAPISetValidate(208,true);
            dumpAPIName(208);
            tmpDme = sn.getDataMappingElements();
            dumpAPISetValidate(208,true);
            dumpAPIName(272);
            dumpAPIName(218);
            for(int i = 0; i < dme.length; i++)
            {
              if(dme[i].getParentDataItemName().equals(dmName))
              {
                // Subprocess nodes follow the same rule: only the first mapping whose parent data
                // item name matches is removed.
                sn.removeDataMappingElement(dme[i]);
                break;
              }
            }
            dumpAPISetValidate(218,true);
            dumpAPISetValidate(272,true);
            
            dumpAPIName(208);
            dme = sn.getDataMappingElements();
            dumpAPISetValidate(208,true);
            if(dme.length < tmpDme.length)
            {
              dumpAPIRemoved(9);
            }
            else
            {
              dumpAPIRemoved(19);
            }
          }
        }
      }
    }
    catch(ModelException me)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpIflowException(me);
    }
    catch(Exception e)
    {
      int cApi = 0;
      int len = stck.size();
      for(int i = 0; i <= (len - i); i++)
      {
        cApi = ((Integer)stck.pop()).intValue();
        if(i == 0)
        {
          dumpAPISetValidate(cApi,false);
        }
        else
        {
          dumpAPISetValidate(cApi,true);
        }
      }
      dumpUserException(e);
    }
  }
}
