/*
 * Checks group work items when the server option SupportGroupWorkItem is true. runTests imports
 * TestGroupWI.xpdl and starts a process, then checks that accepting its single work item moves the
 * assignee from Role to the logged-in user. It then starts a second process and checks that a
 * choice can be made without accepting first. Each case expects the process to reach state 8 after
 * the first choice. Fixed 500 ms sleeps give the server time between actions, and close runs
 * whether the tests pass or throw.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

public class TestGroupWI extends BPMTestBase {

  private final static String TEST_TEMPLATE = "TestGroupWI.xpdl";
  private final static String optName ="SupportGroupWorkItem";

  public void runTests(TestRecorder tRecorder) throws Exception {
    try {
      tr = tRecorder;
      // Initialize WFSession. 
      init(tr);
      login();
      // An unset option yields null, and Boolean.valueOf(null) is false, so the test exits without
      // recording a result; close still runs in finally.
      String optn = wfSession.getServerOption(optName);
      if (!Boolean.valueOf(optn)) {
        tr.log("The server option "+ optName +" is not set in Server Property. Exiting the test.");
        return;
      }
      String[] names = new String[] { TEST_TEMPLATE };
      // Only the first plan id is used, so both processes come from the same template.
      long[] planIds = importTemplates(tr.getTestDir(), names);
      ProcessInstantiator pins = WFObjectFactory.getProcessInstantiator(planIds[0], wfSession);
      ProcessInstance pi = pins.startNewProcess();
      waitForActionToComplete("after startNewProcess"); 
      testAccept(pi.getId());
      pins = WFObjectFactory.getProcessInstantiator(planIds[0], wfSession);
      pi = pins.startNewProcess();
      waitForActionToComplete("after startNewProcess 2"); 
      testMakeChoice(pi.getId());
    } catch (Exception e) {
      // After the stack trace and a log line are written, the original exception is rethrown
      // unchanged.
      e.printStackTrace();
      tr.log("TestGroupWI caught exception: ");
      throw e;
    } finally {
      close();
    }
  }// runTests

  /* It is never good to depend on just hard coded sleep calls */
  private void waitForActionToComplete(String msg) {
    try {
      tr.log("Waiting 500ms for '" + msg + "' (improperly) " +
          "should change this test to use SafeSleep");
      // An interruption is swallowed, so the caller carries on after a shorter wait.
      Thread.sleep(500); // let the process enact before checking it
    } catch(Exception e) {}
  }

  public void testAccept(long piId) throws Exception {
    WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
    // Work items are filtered to this process instance, so items from other runs do not affect the
    // count.
    wfol.addFilter(5, "=", "'" + piId + "'");
    wfol.openBatchedList(6);
    Object[] workItemList = wfol.getNextBatch(0, 99);
    testAndReport("Number of Workitem.", workItemList.length, 1);

    // The checks below run only when exactly one item is found; a wrong count has already been
    // reported as a failure above.
    if (workItemList.length == 1) {
      WorkItem wi = (WorkItem)workItemList[0];
      // The assignee should be "Role" first
      testAndReport("Workitem Responsible.", wi.getAssignee(), "Role");
      // Accepting is expected to reassign the item, so the assignee is read again after the pause.
      wi.accept();
      waitForActionToComplete("Workitem Responsible After Accept 1"); 
      testAndReport("Workitem Responsible After Accept.", wi.getAssignee(), wfSession.getUserName());
      waitForActionToComplete("Workitem Responsible After Accept 2"); 
      String[] wiChoices = wi.getChoices();
      // The first choice is taken; an item with no choices makes indexing [0] throw
      // ArrayIndexOutOfBoundsException.
      wi.makeChoice(wiChoices[0]);
      waitForActionToComplete("after makeChoice"); 
      // Fetched after the choice and the pause so that the state is read after enactment.
      ProcessInstance pi = WFObjectFactory.getProcessInstance(piId, wfSession);
      // Should be completed.
      testAndReport("Process State.", pi.getState(), 8);

    }
  }

  /**
   * Follows the same steps as testAccept, but the choice is made while the item is still assigned
   * to Role, without accepting it first.
   */
  public void testMakeChoice(long piId) throws Exception {
    WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
    wfol.addFilter(5, "=", "'" + piId + "'");
    wfol.openBatchedList(6);
    Object[] workItemList = wfol.getNextBatch(0, 99);
    testAndReport("Number of Workitem.", workItemList.length, 1);

    if (workItemList.length == 1) {
      WorkItem wi = (WorkItem)workItemList[0];
      // The assignee should be "Role" first
      testAndReport("Workitem Responsible.", wi.getAssignee(), "Role");
      String[] wiChoices = wi.getChoices();
      wi.makeChoice(wiChoices[0]);
      waitForActionToComplete("after makeChoice 2"); 
      ProcessInstance pi = WFObjectFactory.getProcessInstance(piId, wfSession);
      // Should be completed.
      testAndReport("Process State.", pi.getState(), 8);

    }
  }

  /**
   * Runs this test through the TestDriver.
   */
  public static void main(String[] args) {
    // Runs only this test through TestDriver and ignores the given arguments.
    String[] newArgs = new String[1];
    newArgs[0] = "com.belnonex.iflowqa.testframe.TestGroupWI";
    TestDriver.main(newArgs);
  }// main

}// class TestGroupWI
