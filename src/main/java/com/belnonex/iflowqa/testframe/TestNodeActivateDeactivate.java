/*
 * Drives an imported process through a sequence of node-instance operations and checks the state
 * each one leaves. runTests imports the XPDL template and starts one instance. It waits for named
 * nodes to reach the running state, resets or activates them, and compares their states and a
 * counter data item with expected values. getNodeInstance re-reads the instance on every call, so
 * each check sees the server's latest state, and close() in the finally block always runs.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WorkItem;

/* Test for Activate Dat Activate Node API.

 */

public class TestNodeActivateDeactivate extends BPMTestBase {

    public void runTests(TestRecorder ntr) throws Exception {
        try {
            tr = ntr;
            tr.log("TestNodeActivateDeactivate test point number 1");
            init(tr);

            tr.log("TestNodeActivateDeactivate test point number 2");
            login();

            long[] Ids;
            // Only the first returned id is used to start the process.
            Ids = importTemplates(tr.getTestDir(), new String[]{"TestNodeActivateDeactivate.xpdl"});
            waitForActionToComplete("after import");

            ProcessInstantiator pins = WFObjectFactory.getProcessInstantiator(Ids[0], wfSession);
            ProcessInstance pi = pins.startNewProcess();
            waitForActionToComplete("after startNewPRocess");

            NodeInstance ni1;


            // state 3: running
            while ( (ni1 = getNodeInstance("Activity1", pi.getId())).getState()     != NodeInstance.STATE_RUNNING) {
               waitForActionToComplete("in while loof for RUNNING");
            }
            // Activity1 is reset here, and its state is read again only after Activity2's work
            // item has been completed.
            ni1.reset();


            NodeInstance ni2;
            while ( (ni2 = getNodeInstance("Activity2",pi.getId())).getState()       != NodeInstance.STATE_RUNNING) {
                waitForActionToComplete("in while loop for Activity2");
            }

            // Completing Activity2's work item is what causes the change in Activity1 that the
            // next check reads.
            makeChoiceOnWI(ni2.getNodeInstanceId());


            //the above activity after completion will make the Activity1 as EVALUATING or EVALUATED.
            //so perform the DeActivate and check the status .

             ni1 = getNodeInstance("Activity1", pi.getId());
             testAndReport("DeActivate Regular node(Activity1) ", ni1.getState(), 5);


           NodeInstance niAnd;
           while ( (niAnd = getNodeInstance("And Name19",pi.getId())).getState()       != NodeInstance.STATE_RUNNING) {
                            waitForActionToComplete("in While loop for Name19");
           }
           // The And node is re-fetched after the reset so the check reads its new state from the
           // server.
           niAnd.reset();

           niAnd = getNodeInstance("And Name19", pi.getId());
           testAndReport("DeActivate And node(And Name19) ", niAnd.getState(), 5);


           //perform activate bk (activity 1) and check the status.

           ni1 = getNodeInstance("Activity1", pi.getId());
           // The expected state is read from the same object that activate was called on, without
           // fetching it again.
           ni1.activate();
           testAndReport("Activate Regular node(Activity1) ", ni1.getState(), 3);

            //perform activate bk (or 17) and check the status. & title (dataItem) value for or node.
            //value shld be 2.

           NodeInstance niOr = getNodeInstance("Or Name17", pi.getId());
           niOr.activate();
           DataItem dit = pi.getDataItem("orNodeCounter");
           // The counter is parsed as an int, so a non-numeric value throws NumberFormatException
           // into the catch block below.
           int cntr =  Integer.parseInt(dit.getValue());
           testAndReport("Activate Or node(Or Name17) value of dataItem orNodeCounter ", cntr, 2);

        } catch(Exception e) {
            e.printStackTrace();
            tr.log("TestNodeActivateDeactivate caught exception: ");
            throw e;
        } finally {
            close();
        }
    }



    /**
     * Loads the instance fresh by id and returns the first member node whose name matches exactly.
     * It returns null when no member has that name.
     */
    private NodeInstance getNodeInstance(String nodeName, long piId) throws Exception{
        ProcessInstance pi = WFObjectFactory.getProcessInstance(piId, wfSession);
        NodeInstance[] nia = pi.getMemberNodeInstances();
        for (int i = 0; i < nia.length; i++) {
            NodeInstance ni = nia[i];
            if (ni.getName().equals(nodeName)) {
                return ni;
            }
        }
        return null;
    }


    /**
     * Finds the work item for the logged-in user on the given node instance and takes its first
     * choice. A choice list with no entries makes choices[0] throw.
     */
    private void makeChoiceOnWI(long niId) throws Exception {
       WorkItem wi = WFObjectFactory.getWorkItem(wfSession.getUserName(), niId, wfSession);
       String[] choices = wi.getChoices();
       wi.makeChoice(choices[0]);
    }


    /**
     * Pauses for a fixed 500 ms. An interruption is only logged, so the caller carries on as if
     * the wait had finished.
     */
    private void waitForActionToComplete(String msg) {
        try {
            tr.log("Waiting 500ms for '" + msg + "' (improperly) should change this test to use SafeSleep");
            Thread.sleep(500);
        } catch (Exception e) {
            tr.log("Got exception waiting 500ms (improperly) should change this test to use SafeSleep:" + e);
        }
    }

  /**
   * Starts the shared test driver with this class's fully qualified name.
   */
  public static void main(String [] args) {
        String[] newArgs = new String[1];
        newArgs[0] = "com.belnonex.iflowqa.testframe.TestNodeActivateDeactivate";
        TestDriver.main(newArgs);
  }


}
