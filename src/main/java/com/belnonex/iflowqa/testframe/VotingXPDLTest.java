/*
 * Imports a plan from the XPDL file named by the second command-line argument, starts a process
 * from it, and handles its ready work items in a loop until the process reaches state 8. Voting
 * activities are handled by logging in as each user listed in the VotingList data item, and other
 * activities by the configured user. checkResultUDA runs only when handleWorkItems returns true
 * and checkNegativeTestCase returns false.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * This test does the following
 * 1. reads the XPDL file name from the command line (args[1])
 * 2. Creates plan.
 * 3. Creates process based on data item set.
 * 4. Handles work items 
 */

public class VotingXPDLTest extends BPMTestBase
  implements TestSet
{

  //---------------------------------------------------------------------------------------
  /**
   * Main
   */
  public void runTests(TestRecorder recorder) throws Exception
  {

    Plan plan  = null;
    String filename = null;
    //Initialize the test run
    init(recorder);
    debug("Voting XPDL runTests()");
    
    long piId = -1;

    try
    {
      login( );

      String[] commandLineArgs = tr.getCommandLineArgs();
      // At least two arguments are required; with fewer, the array index throws and the catch
      // below wraps the exception.
      filename = commandLineArgs[1];
      plan = createPlanFromXPDL(filename);
      tr.log("Plan "+lastImportedPlan+" : "+" VotingXPDLTest started for " +filename);

      ProcessInstance pi = createProcess(plan);

      // A false result ends the test without checking result data items.
      if (!handleWorkItems(pi))
       return;

      // check UDAs after process is completed.
      if(!checkNegativeTestCase(pi))
      {
        if (!checkResultUDA(pi))return;
      }

    }
    catch (Exception e)
    {
      throw new ExceptionWrapper("Exception caught in main test level", e); 
    }
    finally
    {
      logOutWithoutException();
    }

  }

  /**
   * The fact that you reach this code mean that the regular plan validation itself was successful
   */
  private boolean handleWorkItems(ProcessInstance pi) throws Exception
  {
    debug("handleWorkItems()");
    Random randNo = new Random();
    try
    {

      //Wait a while

      int noWorkListGuard = 300;


      // 8 = completed
      while (pi.getState() != 8)
      {
        // A new list is built on every pass, filtered on field 5 equal to the quoted process id
        // and opened for ready (state 11) work items.
        WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
        
        //filter added to make sure we look only for work iems related to this process only. 
        wfol.addFilter(5, "=", "'"+pi.getId()+"'"); 
        // 11 = ready
        wfol.openBatchedList(11);
        Object[] workItemList = wfol.getNextBatch(0L, 99);
        // The guard counts down across the whole loop and is never reset. With the post-decrement
        // test, values 300 down to 0 each allow a 100 ms sleep, so the 302nd empty poll returns
        // false.
        if ((workItemList == null) || (workItemList.length == 0))
        {
          //Safety
          if (noWorkListGuard-- < 0)
          {
            DataItem expDi = pi.getDataItem(PEXCEPTION_UDA);
            if(expDi!=null)
            {
               
	               checkNegativeTestCase(pi);
            }
          return false;
          }
          Thread.sleep(100);
          if (pi.getState() == 8) return true;
          continue;
        }

        WorkItem workItem = (WorkItem)workItemList[randNo.nextInt(workItemList.length)];
        NodeInstance nInstance = workItem.getNodeInstance();

        // 10 = voting activity
        if (nInstance.getType() == Node.TYPE_VOTING_ACTIVITY)
        {

          nInstance.getRole();

          DataItem di = pi.getDataItem("VotingList");
          String votingList=di.getValue();
          // Each entry has the form "login:choice", or "stop:limit". For example, "u1:Yes,stop:3"
          // yields two entries.
          String[] usersList = splitString(votingList);

          // each entry is "user:choice", or "stop:limit" to set the driver control
          for (int i = 0; i < usersList.length; i++)
          {
            String aUser = usersList[i];
            FlowPath test = new FlowPath();
            // Text before the first colon is the login name, which is also passed as the password.
            // The text after it is the choice, or the driver-control limit for "stop".
            int index=aUser.indexOf(':');
            String loginName=aUser.substring(0, index);
            int end=aUser.length();

            tr.log("Plan "+lastImportedPlan+" : "+"Token :"+aUser);
            if (loginName.equalsIgnoreCase("stop") )
            {
              // Both driver-control data items are written inside one startEdit/commitEdit pair.
              pi.startEdit();
              Properties props = new Properties();
              props.put("__DriverControlLimit", usersList[i].substring(index+1, end));
              props.put("__DriverControl", "stop");
              pi.setDataItemValues(props);
              pi.commitEdit();
              tr.log("Plan "+lastImportedPlan+" : "+"After Commit");
            }
            else
              test.logInAndHandleWorkItems(tr,loginName,loginName,pi,aUser.substring(index+1, end));
          }

          // After the listed voters are handled, the loop starts over with a new list instead of
          // falling through to the configured user.
          Thread.sleep(200);
          continue;

        }
        //Login as the configured user

        FlowPath test = new FlowPath();
        // Any non-voting work item is handled by the configured user with the choice "default".
        String uName = tr.getRequiredProperty("username");
        String uPass = tr.getRequiredProperty("password");
        test.logInAndHandleWorkItems(tr,uName,uPass,pi,"default");
      }
    }
    catch (Exception e)
    {
    	tr.log("Plan "+lastImportedPlan+" : "+"in Handle"+e.getMessage());
      checkNegativeTestCase(pi);
      throw new ExceptionWrapper("handleWorkItems() - Possibly because of WorkItem.makeChoice()", e); 
    }
    return true;
  }

  /**
   * Splits on commas; a trailing empty field is dropped, but inner and leading ones are kept. For
   * example, "a,,b" gives ["a","","b"], "a," gives ["a"], and null or "" gives an empty array.
   */
  private static String[] splitString(String commaList)
  {

    if (commaList == null || commaList.length()==0) 
     return new String[0];


    Vector v= new Vector();
    int    startPos =0;
    int    commaPos=commaList.indexOf(',');
    while (commaPos>=0 && startPos<commaList.length())
    {
      v.add(commaList.substring(startPos,commaPos));
      startPos=commaPos+1;
      commaPos=commaList.indexOf(',',startPos);
    }
    if (startPos<commaList.length())
     v.add(commaList.substring(startPos));

    String[] result=new String[v.size()];
    for(int i=0;i<result.length;i++)
     result[i]=(String)v.elementAt(i);

    return result;

  }



}
