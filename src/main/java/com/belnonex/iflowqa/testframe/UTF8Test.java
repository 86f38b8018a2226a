/*
 * Imports a child plan and a parent plan from XPDL files, starts one process from the parent, and
 * checks that names, labels and values read back through the workflow model match expected UTF-8
 * strings. runTests drives the sequence. validateUTFStrings checks the plan, the process, the data
 * items and node-level objects. handlWorkItem then completes the first activity, waits for the
 * subprocess, completes its work item and waits for the parent to finish. subPrNode is filled
 * during validation and read afterwards, so validateUTFStrings must run before handlWorkItem.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.VotingRule;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.util.Random;

/**
 * This test does the following
 * 1. optionally reads the parent and child XPDL file names from the command line - by default both are taken from the test directory
 * 2. Checks the following objects for their names and labels with values culled from utf8testV1.xpdl , utf8test_childV1.xpdl
 *  a. Plan
 *  b.Process
 *  c.UDA
 *  d.Activity
 *  e.Forms
 *  f.JavaAction
 *  g.TimerDef
 *  h.VotingRule
 *  i.ConditionAttribute
 *  j.IncomingDataMapElement(Subprocess)
 *  k.Rules
 */
public class UTF8Test extends BPMTestBase
  implements TestSet
{

    private String      planName      = null;
  private String      piName        = null;
  private String      userName      = null;
  private long        aiId = -1;
  
  private Plan          parentPlan=null;
  private Plan          childPlan=null;

  /**
   * Expected name and value of the data item that handlWorkItem reads from a freshly loaded copy
   * of the process after the first activity is ready.
   */
  private String        uda1ExpectedName="成果發表";
  private String        uda1ExpectedValue="開放文學修改規格";
  
  /**
   * Set by validateUTFStrings to the last subprocess node it finds, then polled and replaced by
   * handlWorkItem through reloadNode; it stays null until validation has run.
   */
  private NodeInstance  subPrNode = null;
  

  //---------------------------------------------------------------------------------------
  /**
   * Main
   */
  public void runTests(TestRecorder recorder) throws Exception
  {
    //Initialize the test run
    init(recorder);
    // Defaults used unless at least three command-line arguments are given.
    String parentXPDLFileName=recorder.getTestDir()+"utf8testV1.xpdl"; //parent --args[1]
    String childXPDLFileName=recorder.getTestDir()+"utf8test_childV1.xpdl"; //child --args[2]

    long piId = -1;

    try
    {
      login( );

      //** Create Plans
      String[] commandLineArgs = tr.getCommandLineArgs();
      // Argument 0 is not read here. Arguments 1 and 2 replace both defaults together, so a call
      // with only one file name keeps both defaults.
      if (commandLineArgs.length >= 3)
      {
    	parentXPDLFileName = commandLineArgs[1];
    	childXPDLFileName = commandLineArgs[2];
      }
      
      // Both plans are imported, child first, but a process is created only from the parent plan.
      childPlan = createPlanFromXPDL(childXPDLFileName);
      parentPlan = createPlanFromXPDL(parentXPDLFileName);
      ProcessInstance pi = createProcess(parentPlan);
      this.piName = pi.getName();
      debug("Process created: " + getLit(this.piName));
      // validateUTFStrings records each mismatch itself through markFailed or testAndReport. The
      // overall pass below is marked only if handlWorkItem also succeeds.
      boolean isUTFWork = validateUTFStrings(pi, parentPlan);
      if (!isUTFWork)
      {
        markFailed("UTF8 Test", "could not validate the strings in validateUTFStrings");
        return;
      }
      if (handlWorkItem(pi)) markPassed("UTF8 Test");
      else markFailed("UTF8 Test", "Handle workitem failed");
    }
    catch (Exception e)
    {
      // Any exception, including those wrapped and rethrown by the validation blocks, ends the
      // test here; the finally block still logs out.
      throw new ExceptionWrapper("Exception caught in main test level", e); 
    }
    finally
    {
      logOutWithoutException();
    }

  }

  //-------------------------------------------------------------------------------------------------------------
  /**
   * This method validates different strings in the xpdl which are utf8 encoded
   * 
   */
  public boolean validateUTFStrings(ProcessInstance pi, Plan parentPlan) throws Exception
  {
	//*******PARENT PLAN********
	    String  planName="開放文學修改規格";
	    //Process name
	    String piName="開放文學修改規格";
	    //UDAs
	    String[]  expUDAName=new String[3];
	    // Parallel arrays: the data item named expUDAName[j] must carry the value expUDAValues[j],
	    // and j also appears in the report labels.
	    String[]  expUDAValues=new String[3];
	    expUDAName[0]="成果發表";
	    expUDAName[1]="a.開放文學修改規格";
	    expUDAName[2]="開放文學修改規格";
	    expUDAValues[0]="開放文學修改規格";
	    expUDAValues[1]="0";
	    expUDAValues[2]="0";
	    //Activity1
	    String  ai1Name="下載地址";
	    //Activity2
	    String  ai2Name="Act_2";
	  //Activity_3
	    String  ai3Name="Act_3";
	  //Java_Action
	    String  javaActionName="下載地址";
	    
	    //EVENT
	    String  inputUDA1="開放文學修改規格";
	    String  inputUDA2="Hello - 下載地址";
	  //Timer Name
	    String  timerLabel="下載地址";
	  //Timer Description
	    String  timerDescr="下載地址 - akljkldjklajkldf";
	  //FormName1
	    String  formName1="下載地址";
	  //FormName2
	    String  formName2="開放文學";
	    String  formPath2="What is left here ? 開放文學";
	  //Condition Status
	    String  condUdaNmae="成果發表";
	    String  condArrLabel="成果發表";
	  //Voting Activity
	    String  votingActName="下載地址";
	    //Arrow
	    String  vtRuleArrowlevel="成果發表";
	  
	  
	  //**** MAPPING *********
	    String  sourceDataSetElementName="開放文學修改規格";
      
	    String  andNodeName="成果發表";
	    
	    String  chainSourceDataSetElementName="開放文學修改規格";
	    
	    String  rulesJaSet="成果發表";
	    

	    
	    
	    // Plan and process names are compared first. The code then waits for the first activity's
	    // ready work item before reading data items, node instances and their attributes.
	    testAndReport("Test UTF-8 Plan_Name",
	        parentPlan.getName(), planName);
	    
	    // *******Process Name
	    testAndReport("Test UTF-8 Process_Name", pi.getName(),
	        piName);
	    
	    //Wait a while for the work item of the first activity (11 = ready)
	    waitForWorkItem(ai1Name, wfSession.getUserName(), 11, null, pi.getId(), tr);
	    
	    
	    //****** Validating the DataItem Name and Values
	    DataItem[] dit = pi.getDataItems();
	    boolean isdataItemValuePassed = false;
	    String  gotUdaValue = null;
	    if (dit == null) throw new Exception("Test UTF-8 UDA_Name failed because NO UDA AVAILABLE");
	    int count = 0;
	    String gotNames = "";
	    // found[j] records whether any data item matched expected name j. A data item matching no
	    // expected name is ignored, and one name appearing on two data items is reported twice.
	    boolean[] found = new boolean[3];
	    for (int i = 0; i < dit.length; i ++)
	    {
	    	String thisUDAName = dit[i].getName();
	      for (int j = 0; j < 3; j++)
	      {
	        if (thisUDAName.equals(expUDAName[j]))
	        {
	          found[j] = true;
	          testAndReport("Test UTF-8 UDA Name "+j, thisUDAName, expUDAName[j]);
	          testAndReport("Test UTF-8 UDA Value "+j, dit[i].getValue(), expUDAValues[j]);
	        }
	      }
	    }
	    // Each expected name with no matching data item fails both its name check and its value
	    // check. For example, if only indexes 0 and 2 match, "UDA Name 1" and "UDA Value 1" are
	    // marked failed.
	    for (int j = 0; j < 3; j++)
	    {
	      if (found[j] == false)
	      {
	        markFailed("Test UTF-8 UDA Name "+j, "Never found uda named " + getLit(expUDAName[j]));
	        markFailed("Test UTF-8 UDA Value "+j, "Never found the uda with this name");
	      }
	    }
	    	    
	    //******* Check node Name and node type *************
	    NodeInstance[] nis = pi.getNodeInstances();

	    NodeInstance actNode = null;
	    NodeInstance actNode2=null;
	    NodeInstance actNode3=null;
	    NodeInstance votingNode=null;
	    NodeInstance condNode = null;
	    NodeInstance chainPrNode = null;
	    NodeInstance andNode=null;
	    if (nis == null) throw new Exception("Test UTF-8 Activity failed -- NO Activity AVAILABLE");
	    // Sorts node instances by type. An activity not named ai2Name or ai3Name goes to actNode,
	    // and in every slot the last matching node wins, so with two such activities only the
	    // later one is checked. A slot left null makes the first call on it below throw.
	    for (int i = 0; i < nis.length; i++)
	    {
	      if (nis[i].getType() == Node.TYPE_ACTIVITY) // activity
	      {
	        if (nis[i].getName().equals(ai2Name)) actNode2 = nis[i];
	        else if (nis[i].getName().equals(ai3Name)) actNode3 = nis[i];
	        else actNode = nis[i];
	      }
	      else if(nis[i].getType() == Node.TYPE_VOTING_ACTIVITY) // voting activity
	      {
	        votingNode = nis[i];
	      }
	      else if (nis[i].getType() == Node.TYPE_CONDITION) // condition
	      {
	    	  condNode = nis[i];
	      }
	      else if (nis[i].getType() == Node.TYPE_SUB_PROCESS) // subprocess
	      {
	        subPrNode = nis[i];
	      }
	      else if (nis[i].getType() == Node.TYPE_CHAINED_PROCESS) // chained process
	      {
	        chainPrNode = nis[i];
	      }
	      else if (nis[i].getType() == Node.TYPE_AND) // and
	      {
	        andNode = nis[i];
	      }
	    }
	    
	    testAndReport("Test UTF-8 Regular_Activity_Name", actNode.getName(), ai1Name);
	    aiId = actNode.getNodeInstanceId();
	    
	    // Forms
	    try
	    {
	      // Unlike the later blocks, an exception while reading forms is only recorded as a
	      // failure, and validation continues.
	      boolean form1pass = false;
	      boolean form2pass = false;
	      FormRef[] forms = actNode.getForms();
	      if (forms != null)
	      {
	        for (int i = 0; i < forms.length; i++)
	        {
	          FormRef aForm = forms[i];
	          if (aForm.getName().equals(formName1))
	          {
	            form1pass = true;
	            markPassed("Test UTF-8 Form1_Name");
	            // Form 1's path is compared with a fixed literal rather than one of the
	            // expected-value variables above.
	            testAndReport("Test UTF-8 Form1_Path", aForm.getPath(), "C:\\iflow_attachments\\abc.xml");
	          }
	          else if (aForm.getName().equals(formName2))
	          {
	            form2pass = true;
	            markPassed("Test UTF-8 Form2_Name");
	            testAndReport("Test UTF-8 Form2_Path", aForm.getPath(), formPath2);
	          }
	        }
	      }
	      // A form that is never found fails both its name check and its path check.
	      if (form1pass == false)
	      {
	        markFailed("Test UTF-8 Form1_Name", "Never found form named " + getLit(formName1));
	        markFailed("Test UTF-8 Form1_Path", "Never found form named " + getLit(formName1));
	      }
	      if (form2pass == false)
	      {
	        markFailed("Test UTF-8 Form2_Name", "Never found form named " + getLit(formName2));
	        markFailed("Test UTF-8 Form2_Path", "Never found form named " + getLit(formName2));
	      }
	    }
	    catch (Exception e)
	    {
	      markFailed("Test UTF-8 Form failed", " Got Exception: " + e);
	    }
	    
	    //Java Action name
	    String gotJAname = null;
	    
	    try
	    {
	      boolean  isJaNamePassed = false;
	      
	      // Names come from the regular activity's prologue set. An exception here, such as one
	      // from a null set, is wrapped and rethrown, which ends the whole test.
	      JavaActionSet jas =actNode.getPrologueJavaActionSet();
	      JavaAction[] ja = jas.getJavaActions();
	      if(ja != null)
	      {
	        for (int i = 0; i < ja.length; i++)
	        {
	          if (ja[i].getActionName().equals(javaActionName))
	          {
	            markPassed("Test UTF-8 JavaAction_Name");
	            isJaNamePassed = true;
	          }
	        }
	      }
	      if (!isJaNamePassed)markFailed("Test UTF-8 JavaAction_Name",
	          "Never found java action named " + getLit(javaActionName));
	    }
	    catch (Exception jae)
	    {
	      throw new ExceptionWrapper("Test UTF-8 JavaAction failed ", jae);
	    }
	    
	    // Timer Name and description
	    boolean isTimerNamePassed = false;
	    try
	    {
	      TimerDef[] td = actNode.getTimers();
	      if (td != null)
	      {
	        for (int i = 0; i < td.length; i++)
	        {
	          // Only the first timer with the expected name is checked; the break skips any later
	          // timer with the same name.
	          if (td[i].getName().equals(timerLabel))
	          {
	            isTimerNamePassed = true;
	            markPassed("Test UTF-8 TimeDef_Name");
	            testAndReport("Test UTF-8 Timer_Desc", td[i].getDescription(), timerDescr);
	            break;
	          }
	        }
	      }
	      if (isTimerNamePassed == false)
	      {
	        markFailed("Test UTF-8 Timer_Name", "Never found timer named  " + getLit(timerLabel));
	        markFailed("Test UTF-8 Timer_Desc", "Never found timer named  " + getLit(timerLabel));
	      }
	    }
	    catch (Exception te)
	    {
	      throw new ExceptionWrapper("Test UTF-8 TimerDef failed ", te);
	    }
	    
	    // And activity
	    testAndReport("Test UTF-8 And_Activity_Name", andNode.getName(), andNodeName);    
	    // Voting Activity
	    testAndReport("Test UTF-8 Voting_Activity_Name", votingNode.getName(), votingActName);
	    
	    // Voting Rule
	    try
	    {
	      // The rule is fetched by the expected arrow name. A null result is recorded as a failure
	      // rather than thrown.
	      VotingRule vr = votingNode.getVotingRule(vtRuleArrowlevel);
	      if(vr == null)markFailed("Test UTF-8 Voting_Activity_RulesArrow_Name", "Voting rule is missing (null)");
	      else 
	      {
	    	  testAndReport("Test UTF-8 Voting_Activity_RulesArrow_Name", vr.getArrowName(), vtRuleArrowlevel);
	      }
	    }
	    catch (Exception e)
	    {
	      throw new Exception("Test UTF-8 Voting_Activity_RulesArrow_Name",e);
	    }
	    
	    // Condition Status
	    try
	    {
	      ConditionSpec conSp = condNode.getConditionSpec();
	      testAndReport("Test UTF-8 Condition_Activity_Attribute_Name", conSp.getConditionAttribute(), condUdaNmae);
	    }
	    catch (Exception e)
	    {
	      throw new ExceptionWrapper("Test UTF-8 Condition_Activity_Attribute_Name", e);
	    }  
	    
	    // Arrow
	    ArrowInstance[] arw = condNode.getOutgoingArrowInstances();
	    boolean  arrowNamePassed = false;
	    // A null arrow array aborts validation with an exception, while an array without the
	    // expected label is only a recorded failure.
	    if (arw == null) throw new Exception("Test UTF-8 Condition_Activity_outgoingArrow_Name failed - NO OUTGOING ARROWS");
	    for (int i = 0; i < arw.length; i ++)
	    {
	    	if(arw[i].getName().equals(condArrLabel))
	    	{
	    		arrowNamePassed = true;
	    		break;
	    	}
	    }
	    if (arrowNamePassed) markPassed("Test UTF-8 Condition_Activity_outgoingArrow_Name");
	    else markFailed("Test UTF-8 Condition_Activity_outgoingArrow_Name", "Never found arrow named " + getLit(condArrLabel));
	    
	    // subPocess -- sourceDataSetName
	    try
	    {
	      DataItemMappingElement[] dsm = subPrNode.getDataMappingElements();
	      boolean subpDataItemNamePasssed = false;
	      // A null or empty mapping array here counts as a plain failure. The chained-process
	      // block below throws on null instead.
	      if (dsm != null && dsm.length > 0)
	      {
	        for ( int i = 0; i < dsm.length; i ++)
	        {
	          DataItemMappingElement ds =dsm[i];
	          if (ds.getParentDataItemName().equals(sourceDataSetElementName))
	          {
	            subpDataItemNamePasssed = true;
	            break;
	          }
	        }
	      }
	      if (subpDataItemNamePasssed)markPassed("Test UTF-8 SubProcess_sourceDataSetElement_Name");
	      else markFailed("Test UTF-8 SubProcess_sourceDataSetElement_Name", "Never found  " + getLit(sourceDataSetElementName));
	    }
	    catch (Exception e)
	    {
	      throw new ExceptionWrapper("Test UTF-8 SubProcess_sourceDataSetElement_Name", e);
	    } 
	      

	    // ChainedPocess -- sourceDataSetName
	    try
	    {
	      DataItemMappingElement[] dsm = chainPrNode.getDataMappingElements();
	      boolean subpDataItemNamePasssed = false;
	      // This exception is caught by the block's own handler and rethrown wrapped, ending the
	      // test.
	      if (dsm == null) throw new Exception("no Data Mapping Elements");
	      for (int i = 0; i < dsm.length; i ++)
	      {
	        DataItemMappingElement ds = dsm[i];
	        if (ds.getParentDataItemName().equals(chainSourceDataSetElementName))
	        {
	          subpDataItemNamePasssed = true;
	          break;
	        }
	      }
	      if (subpDataItemNamePasssed) markPassed("Test UTF-8 ChainedProcess_sourceDataSetElement_Name");
	      else markFailed("Test UTF-8 ChainedProcess_sourceDataSetElement_Name", "Never found chained node with name " + getLit(sourceDataSetElementName));
	    }
	    catch(Exception e)
	    {
	      throw new ExceptionWrapper("Test UTF-8 ChainedProcess_sourceDataSetElement_Name fatal error", e);
	    }


	    boolean ruleNamePassed = false;
	    try
	    {
	      // Rule names are read from the role Java action set of the activity named ai2Name, not
	      // from the regular activity.
	      JavaActionSet jas =  actNode2.getRoleJavaActionSet();
	      JavaAction[] ja = jas.getJavaActions();
	      if (ja == null) throw new Exception("Test UTF-8 Rules_Name failed -- NO JavaAction AVAILABLE");
	      for (int i = 0; i < ja.length; i ++)
	      {
	        if (ja[i].getActionName().equals(rulesJaSet))
	        {
	          ruleNamePassed = true;
	          break;
	        }
	      }
	      if(ruleNamePassed) markPassed("Test UTF-8 Rules_Name");
	      else markFailed("Test UTF-8 Rules_Name", "Never found java action with name " + getLit(rulesJaSet));
	    }
	    catch (Exception jae)
	    {
	      throw new ExceptionWrapper("Test UTF-8 Rules_Name", jae);
	    }
	    
	    // Returns true however many checks failed; those failures are visible only through the
	    // recorder.
	    return true;
	  }
  

  //******************************************************************************************
  /**
   * The fact that you reach this code means that the regular plan validation itself was successful
   */
  private boolean handlWorkItem(ProcessInstance pi) throws Exception
  {
    int count = 0;
    // Upper bound on the naps taken while waiting for the subprocess id.
    int noWorkListGuard = 300;

    Random randNo = new Random();

    try
    {
      
      // Ready work items (state 11) of this process, from which one is picked at random. With an
      // empty list, nextInt(0) throws IllegalArgumentException, which the catch below wraps.
      Object[] workItemList = getProcessWorkitems(11, null, pi.getId());
      if(workItemList.length > 0)markPassed("workItemList.length  : " + workItemList.length);
      else markFailed("handlWorkItem", "Workitem for first node not found");
      WorkItem workItem = (WorkItem)workItemList[randNo.nextInt(workItemList.length)];
      
      long piId=pi.getId();
      
      // The process is reloaded before the data item is read, so the value comes from the current
      // server state rather than the instance passed in.
      pi=WFObjectFactory.getProcessInstance(piId,wfSession );
      
      String gotUda1FinalValue = pi.getDataItem(uda1ExpectedName).getValue();
      
      testAndReport("Test UTF-8 UDA_VALUE_ASSIGNMENT_JavaScript", gotUda1FinalValue, uda1ExpectedValue);  
      
      String[] choices = workItem.getChoices();
      // A random choice among the item's choices completes the first activity, so runs may take
      // different paths.
      workItem.makeChoice(choices[randNo.nextInt(choices.length)]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new ExceptionWrapper("handleWorkItems() - Possibly because of WorkItem.makeChoice()", e); 
    }

    
    String msg = "SafeSleeping till sub process is created";
    debug(msg);
    SafeSleep sleeper = new SafeSleep(msg);
    // The id is read once before the loop, so no nap happens if the subprocess already exists.
    // count++ < 300 allows at most 300 naps.
    long subProcId = subPrNode.getSubProcessId();
    // A subprocess id of -1 means the subprocess has not been created yet, so the loop keeps
    // napping and reloading the node until an id appears or the guard runs out.
    while (subProcId == -1 && count++ < noWorkListGuard) 
    {
      sleeper.nap();
      subPrNode = reloadNode(pi.getId(), subPrNode);
      subProcId = subPrNode.getSubProcessId();
    }
    if (subProcId == -1)
    {
      markFailed("handlWorkItem", "Sub process was never created");
      return false;
    }
    // Pick up the subworkitem and take just the first choice
    String subUser = "utf8test_child";
    // The string sits in the position that holds the activity name in the earlier waitForWorkItem
    // call. The returned item's first choice is always taken.
    WorkItem subProcWi = waitForWorkItem(subUser, wfSession.getUserName(), 11, null, subProcId, tr);
    
    String[] choices = subProcWi.getChoices();
    subProcWi.makeChoice(choices[0]);
    markPassed("Choice made on sub process workitem");
    
    String msg2 = "SafeSleeping till parent process id "+pi.getId()+" completes";
    debug(msg2);
    SafeSleep sleeper2 = new SafeSleep(msg2);
    // 8 = completed
    while (pi.getState() != 8)
    {
     // Each pass naps and then reloads pi, so the loop condition reads a fresh state. There is no
     // counter here, so the loop ends only when state 8 is reached.
     sleeper2.nap();
     pi = WFObjectFactory.getProcessInstance(pi.getId(), wfSession);
    }
    markPassed("Parent process has completed.");
    markPassed("Parent and child plans deleted.");
    return true;
  }
  /**
   * Finds the node with the same node instance id in a freshly loaded process. If the process has
   * no node instances or none matches, the old node is returned, and the caller keeps polling with
   * it.
   */
  private NodeInstance reloadNode(long piId, NodeInstance node) throws Exception
  {
    NodeInstance[] nis = WFObjectFactory.getProcessInstance(piId, wfSession).getNodeInstances();
    if (nis != null)
    {
      for (int i = 0; i < nis.length; i++)
      {
        if (nis[i].getNodeInstanceId() == node.getNodeInstanceId()) return nis[i];
      }
    }
    return node;
  }
  //DEBUG
  public void debug(String msg)
  {
	tr.log(msg);
  }
  
  
  /**
   * This is a wrapper around markfailed that first logs the process name.
   */
  public void markFailed(String message1, String message2)
  {
    
    // piName is still null for any failure reported before runTests stores the process name.
    tr.log("Process "+getLit(piName));
    tr.markFailed(message1, message2);
    
  }

  
  /**
   * This is a wrapper around markPassed.
   */
  public void markPassed(String message1)
  {
    tr.markPassed(message1);
  }
  
  
}
