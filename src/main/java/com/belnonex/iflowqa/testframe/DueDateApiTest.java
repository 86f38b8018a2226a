package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * DueDateAPITest Class for testing the API which is responsible 
 * for Due date which is assigned to an activity.
 *
 */
public class DueDateApiTest extends BPMTestBase
{
    /**
     * sample timer duration
     */
private static final long TIMER_RELATIVE_VALUE = 10*1000;	// 10 second relative timer value
    
    // historical data which needs to extracted for calculation Work Item Due Date
private static int[] PROC_HIST_FIELDS =
{
    30,
    31,
    32,
    40,
    34,
    35,
    36,
    37
};     

/** 
 * the test recorder that was passed into the Object for logging output.  This may blow up
 * if no TestDriver main loop is in place and this initilized correctly.
 */
private TestRecorder tr = null ;


/** 
 * inteface expected by TestDriver class for it to delegate the Test Sequence to this object with.
 */
public void runTests(TestRecorder ntr) throws Exception
{
    // Order matters. Both plans get their due date timer in runBasicTests, and testSuspendResume
    // adds none of its own, so it relies on the timer already set on simpleDueDatePlan.
    this.tr = ntr ;		// this is for the Test Cases
    try {
        init(tr);			// sets the PrintWriter
        login();
        assertUserInGroup(username, "Role");
        
        // import all the plans we'll need for test sequences
        long[] ids = importTemplates(tr.getTestDir()+"DueDates/", 
                new String[] {	"BasicDueDatesAITSV1.xpdl",
                "VotingDueDatesAITSV1.xpdl",});
        
        // simple Due Date Test - with a stand alone node 
        Plan simpleDueDatePlan = runBasicTests(ids[0]);
        importExportTest(simpleDueDatePlan);
        
        // ... with loop back and voting.
        Plan votingLoopBackPlan = runBasicTests(ids[1]);
        testReActivation(votingLoopBackPlan);
        
        testSuspendResume(simpleDueDatePlan);
        
    } catch (Exception e) {
        throw new ExceptionWrapper("TriggerTestCases caught exception in main loop", e);
    } finally {
        // close runs even when a test step throws.
        close();
    }
}
/**
 * Returns instance of WFSession
 */
public WFSession getSession() {
    return wfSession;
}

/**
 * Adds Due date to an activity node by creating a timer.
 * The duration of the timer is set to the Work Item Due date
 */
public TimerDef addDueDateTimer(Plan pl, long actDefId, long timerDuration) 
throws ModelException
{
    pl.startEdit();
    Node n = pl.getNode(actDefId);
    
    // remove all other Timers from Activity Node
    TimerDef[] existingTimers = n.getTimers();
    // Other timers are cleared because checkDueDateExistsOnNode fails any node that still has
    // timers besides the due date definition.
    for (int i=0; existingTimers != null && i<existingTimers.length; i++)
        n.removeTimer(existingTimers[i]);
    
    // Create the Timer Value UDA on the Plan if it isn't there.
    String timerUdaName = "DueDateTestTimerValue";
    // The UDA is reused across calls on the same plan, so each call overwrites the duration left
    // by the previous one.
    DataItemRef timerValUda = pl.getDataItemRef(timerUdaName);
    if (timerValUda == null) {
        pl.addDataItemRef(timerUdaName, "STRING", ""+timerDuration);
    } else { 		
        timerValUda.setValue(""+timerDuration);
    }        
    
    // Create a Timer Def (type 0 = relative timer)
    TimerDef td = WFObjectFactory.getTimerDef(0);
    td.setDescription("Testing a Due Date Timer");
    td.setName("Due Date Test");
    td.setType(0);
    // The time holds the UDA name, not a number. The duration is read from "DueDateTestTimerValue"
    // at run time, so that is what checkDueDateExistsOnNode compares as the time.
    td.setTime(timerUdaName);						// ... bind the Relative Timer Def to a UDA
    
    // Assign the Timer to the activity.
    TimerDef realTd = n.setDueDateDef(td);
    
    // The edits from startEdit onward take effect only on commit. An exception before this line
    // leaves them uncommitted.
    pl.commitEdit();
    tr.markPassed("Added Due date to Activity Node:" + n.getNodeId());
    // The definition returned by the node is passed back, not td, so later checks see the id it
    // was given.
    return realTd;
}

/**
 * Verifies if the Due date is assigned to the activity node
 * Makes a mark pass or fail for unit test
 */
private void checkDueDateExistsOnNode(
        Plan pl,
        long actDefId,
        TimerDef compareTo,
        String context) 
throws ModelException 
{
    Node n = pl.getNode(actDefId);
    TimerDef readBkDd = n.getDueDateDef();
    TimerDef[] tmrs = n.getTimers();
    if ( readBkDd == null || tmrs.length > 0) {
        tr.markFailed(context, "Did not find Due Date TimerDef on activity node" + actDefId);
    } else {
        // Description, name, time and type must all match for a pass.
        if (readBkDd.getDescription().equals(compareTo.getDescription())
        && readBkDd.getName().equals(compareTo.getName())
        && readBkDd.getTime().equals(compareTo.getTime())
        && readBkDd.getType() == compareTo.getType() ) {			
            tr.markPassed(context);
        } else {
            tr.markFailed(context,  "Due Date TimerDef found does not match expected value.");     					
        }
    }
}

/**
 * performs few Basic tests.
 * <br> 1. Is the work item Due Date > Expected value? 
 * <br> 2. Did Node Enter Expired State?
 * 
 */
private Plan runBasicTests(long planId) 
throws ModelException, IOException, Exception
{
    debug("runBasicTests()");
    
    // set the Timer on the acitivity
    Plan pl = WFObjectFactory.getPlan(planId, wfSession);
    long actId = findFirstActNode(pl);
    // TIMER_RELATIVE_VALUE is 10000 ms, a 10 second due date measured from node activation.
    TimerDef dueDateTimer = addDueDateTimer(pl, actId, TIMER_RELATIVE_VALUE);
    checkDueDateExistsOnNode(pl, actId, dueDateTimer, "Basic Store & retrieval of due date");		
    
    // Now run the process
    ProcessInstance pi = createProcess(pl);
    waitForWorkItem("DueDate 1", wfSession.getUserName(), 11, null, pi.getId(), tr);
    checkTimerStats(pi.getId(), actId, dueDateTimer, TIMER_RELATIVE_VALUE);
    
    debug("Now waiting for longer than timer duration.   This (improper) waiting should be replaced with a SafeSleep wait.");
    try {
        // Sleeps 11000 ms, one second past the timer, so the node has expired before the next
        // check.
        Thread.currentThread().sleep(TIMER_RELATIVE_VALUE+1000);
    } catch (InterruptedException intex) { 
        throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex); 
    }
    
    // After expiry the due date must still equal activation time plus the duration.
    long expectedDueDateTime = checkTimerStats(pi.getId(), actId, dueDateTimer, TIMER_RELATIVE_VALUE);
    
    // ok, timer has expired, had to sleep non-trivial amount to do this .  Try out some filter-based query 
    // functionality at this point?    
    Calendar cal = Calendar.getInstance();
    Date nowDate = new Date();
    // Calendar months are zero-based, so 3 is April. Seconds and milliseconds keep their current
    // values.
    cal.set(2004, 3, 5, 9, 0);
    Date after = cal.getTime();
    cal.set(2004, 3, 5, 10, 0);
    Date before = cal.getTime();
    // try using a time filter and see if we actually find what we're looking for
    verifyWorkItemByDueDate(null, after, pi.getId(), expectedDueDateTime, true);
    // The window is expected-5000 inclusive to expected+5000 exclusive. A hit must still lie
    // within 2500 ms of the expected time.
    verifyWorkItemByDueDate(
            new Date(expectedDueDateTime+5000),
            new Date(expectedDueDateTime-5000),
            pi.getId(), expectedDueDateTime, true);
    
    pi.abort();
    
    return pl;		
}
/**
 * Verifies the Due date values with the expected value. The difference has to be
 * less than 2.5 seconds. Also, Tests if the node has been timed out. {If the node expired}
 */
public long checkTimerStats(long processId, long actDefId, TimerDef dueDateTimer, long expectedTimerDuration)
throws ModelException
{
    long expectedTime = -1;
    ProcessInstance pi = WFObjectFactory.getProcessInstance(processId, wfSession);
    // Only node instances of the two types used in findFirstActNode (2 and 10) for this definition
    // are checked. The value of the last one checked is returned.
    NodeInstance[] nodes = pi.getMemberNodeInstances();
    for (int i=0; i<nodes.length; i++)
        if (nodes[i].getNodeId() == actDefId && (
                nodes[i].getType() == Node.TYPE_ACTIVITY ||
                nodes[i].getType() == Node.TYPE_VOTING_ACTIVITY ) ) {
            
            // For this Activity Instance - make sure its got a Due Date
            NodeInstance ni = nodes[i];
            Date dd = ni.getDueDate();
            if (dd == null) {
                long ddDefId = -1;
                // The timer is used only for its id in the log. A null timer is logged as -1.
                if (dueDateTimer != null) { 
                    ddDefId = dueDateTimer.getId();
                }
                tr.log("Could not retrieve Due Date on Activity Instance (pi, actDefId, dueDateTimerId):("
                        +processId+", "+actDefId+", "+ddDefId);
                tr.markFailed("Could not retrieve Due Date on Activity Instance", ""+actDefId);
            } else {
                // Now check to make sure the Due Date matches the timer spec
                expectedTime = getLastActivationTime(pi, ni) + expectedTimerDuration;
                long delta = dd.getTime() - expectedTime;
                if (Math.abs(delta) < 2500) {
                    tr.markPassed("Validated Due Date Status on Activity Instance.");
                } else {
                    tr.markFailed(
                            "Retrieved Due Date time was not within expected range",
                            "Expected:"+expectedTime+" Due Date Expiration is:"+dd.getTime());
                }
            }
        }
    // Stays -1 when no matching node instance exists or its due date is null.
    return expectedTime;
}

/**
 * Verifies the Due date of a work item using the lister.. this is based on 
 * passing in some date descriptions and (possibly) doing a range retreivel 
 * from the Database.
 */
private WorkItem verifyWorkItemByDueDate(
    Date beforeDate, 
    Date afterDate, 
    long expectedProcId,
    long dueDateTime,
    boolean markPassFail)
throws ModelException 
{
    WorkItem result = null;
    WFObjectList lister = WFObjectFactory.getWFObjectList(wfSession);
    try { 
        // afterDate must not be null because getTime is called on it unconditionally. beforeDate
        // may be null, and then no upper bound is set.
        lister.addFilter(34, ">=", "'"+afterDate.getTime()+"'");
        if (beforeDate != null)
            lister.addFilter(34, "<", "'"+beforeDate.getTime()+"'");
        lister.openBatchedList(11);
        Object[] wis;
        // Batches of 20 are read until getNextBatch returns null. The first work item of the
        // process within 2500 ms is returned at once.
        while ((wis = lister.getNextBatch(20)) != null) {
            for (int i=0;i<wis.length;i++) {
                WorkItem wi = (WorkItem)wis[i];
                if (wi.getProcessInstanceId() == expectedProcId) {
                    Date dueDate = wi.getDueDate();
                    long delta = dueDate.getTime() - dueDateTime;
                    if (Math.abs(delta) < 2500) {
                        if (markPassFail) { 
                            tr.markPassed("Successfully found WorkItem by filter on Due Date");
                        }
                        return wi;
                    }
                }
            }
        }
    } catch (Throwable t) {
        // ModelExceptions pass through unchanged. Anything else is wrapped with code 999.
        if (t instanceof ModelException) {
            throw (ModelException)t;
        } else { 
            throw new ModelException(t, 999, "Exception in verifyWorkItemByDueDate()");
        }
    } finally {
        // The list is closed on every path, including the early return of a match.
        lister.closeList();
    }
    if (markPassFail) {
        tr.markFailed("Did NOT find WorkItem by filter on Due Date", ""+expectedProcId);
    }
    return result;
}

/**
 * Test case- Re activate with due date.  It is possible to re-activate a node with due date.
 */ 
private void testReActivation(Plan pl) throws ModelException, Exception
{
    TimerDef ddTimerDef = addDueDateTimer(pl, findFirstActNode(pl), TIMER_RELATIVE_VALUE);
    ProcessInstance pi = WFObjectFactory.createProcessInstance(pl.getId(), wfSession);
    pi.start();
    
    // ensure first Timer expiration is too soon to cause problems for subsequent activations
    try {
        // Waits 5000 ms, half the timer, so the first due date is checked before it expires.
        Thread.currentThread().sleep(TIMER_RELATIVE_VALUE/2);
    } catch (InterruptedException intex) { 
        throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex); 
    }		
    long firstDueDateTime = checkTimerStats(pi.getId(), findFirstActNode(pl), ddTimerDef, TIMER_RELATIVE_VALUE);
    
    // ... now just wait for a few seconds (its going to be more than the prev. wait) and loop through the activity
    WorkItem wi = getActiveWorkItem(pi);
    wiChoose(wi, "Done");
    // Now re-activate the First activity, see if the Due Date got reset
    long waitTimeOnNode = TIMER_RELATIVE_VALUE - 3000;
    try {
        Thread.currentThread().sleep(waitTimeOnNode);		// so I can tell ther are different
    } catch (InterruptedException intex) { 
        throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex); 
    }
    // now loop back to activity and wait for Due Date time too pass
    wi = getActiveWorkItem(pi);
    wiChoose(wi, "Loop Back");
    // see if the work item due date went out further than before
    try {
        Thread.currentThread().sleep(TIMER_RELATIVE_VALUE/2);
    } catch (InterruptedException intex) { 
        throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex); 
    }
    long reActDueDateTime = checkTimerStats(pi.getId(), findFirstActNode(pl), ddTimerDef, TIMER_RELATIVE_VALUE);
    // Example: first activation at t, first due date t+10000. The loop back happens no earlier
    // than t+12000, so the new due date is at least t+22000, well past the t+17000 threshold.
    if (reActDueDateTime > firstDueDateTime + waitTimeOnNode) {
        tr.markPassed("Re-activating node instance with Due Date - resets the Due Date");
    } else {
        tr.markFailed(
                "Re-activating node instance with Due Date DID NOT reset the Due Date",
                "re-act due date time = "+new Date(reActDueDateTime)
                +"original Due date was = "+new Date(firstDueDateTime));
    }
}

/**
 * Test for importing XML and
 * Checks whether Due date is assigned to the proper activity after importing
 * Tests the activity against the proper activity to check
 * whether the Due date has been properly assigned;
 */
private void importExportTest(Plan pl) 
throws ModelException, IOException
{
    TimerDef ddTimerDef = addDueDateTimer(pl, findFirstActNode(pl), TIMER_RELATIVE_VALUE);
    // try to do Proprietary Import/Export
    WFAdminSession adminSess = getAdminSess();
    String propXml = adminSess.savePlanToXML(pl.getId());
    Plan importedPl = adminSess.createPlanFromXML(propXml);
    checkDueDateExistsOnNode(importedPl, findFirstActNode(importedPl), ddTimerDef, "Looking for Due Date on Proprietary Import/Export.");
    // The imported copy is deleted so repeated runs do not leave extra plans behind.
    adminSess.deletePlan(importedPl.getId());
    
    // try to do XPDL Import/Export
    File f = File.createTempFile("Aits", "xpdl");
    OutputStream outStrm = new FileOutputStream(f);
    pl.convertToXPDL(outStrm);
    outStrm.close();
    Plan newplan = WFObjectFactory.getPlan();
    newplan.setWFSession(wfSession);
    FileInputStream fis = new FileInputStream(f);
    newplan.convertFromXPDL(fis);
    Plan what = newplan.createProcessDef();
    checkDueDateExistsOnNode(what, findFirstActNode(what), ddTimerDef, "Looking for Due Date on XPDL Import/Export.");
}

/**
 * The process is suspended, then resumed.
 * While suspended, its work item must not be found by due date.
 */
private void testSuspendResume(Plan pl) throws ModelException, Exception
{
    ProcessInstance pi = WFObjectFactory.createProcessInstance(pl.getId(), wfSession);
    pi.start();
    
    // after some time passes, make sure the Due Date is set on the work item
    try {
        Thread.currentThread().sleep(TIMER_RELATIVE_VALUE/2);
    } catch (InterruptedException intex) { 
        throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex); 
    }
    
    // make sure the Due Date points at about when we expect it to
    long expectedDueDateTime = checkTimerStats(pi.getId(), findFirstActNode(pl), null, TIMER_RELATIVE_VALUE);
    WorkItem wi = verifyWorkItemByDueDate(new Date(expectedDueDateTime+5000), new Date(expectedDueDateTime-5000), 
            pi.getId(), expectedDueDateTime, true);
    
    // now suspend
    pi.suspend();
    try {
        Thread.currentThread().sleep(TIMER_RELATIVE_VALUE/2);
    } catch (InterruptedException intex) { 
        throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex); 
    }
    
    // can't find work item with filter
    wi = verifyWorkItemByDueDate(new Date(expectedDueDateTime+5000), new Date(expectedDueDateTime-5000), 
                pi.getId(), expectedDueDateTime, false);
    if (wi != null) {
        tr.markFailed("Found Work Item by Due Date on SUSPENDED PROCESS!", "found work item id:"+wi.getId());   
    } else {
        tr.markPassed("Checking Due Dates on suspended process.");
    }
    
    // now resume
    try {
        Thread.currentThread().sleep(TIMER_RELATIVE_VALUE/2);
    } catch (InterruptedException intex) { 
        throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex); 
    }
    pi.resume();
    // ...still got a work item
    try {
        Thread.currentThread().sleep(TIMER_RELATIVE_VALUE/2);
    } catch (InterruptedException intex) { 
        throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex); 
    }
    // Same window as before suspending, so resume must leave the due date where it was.
    wi = verifyWorkItemByDueDate(new Date(expectedDueDateTime+5000), new Date(expectedDueDateTime-5000), 
            pi.getId(), expectedDueDateTime, true);
}

/**
 * returns an instance of WFAdminSession
 * @throws ModelException
 */
private WFAdminSession getAdminSess() throws ModelException 
{ 
    return wfSession; 
}

/**
 * Looks for the topmost activity node in the Plan
 * and returns the node id
 */
private long findFirstActNode(Plan pl) 
{
    Node firstNode = null;
    Node[] nds = pl.getNodes();
    for(int i=0; i<nds.length; i++) {
        // 2 = activity, 10 = subflow node
        if (nds[i].getType() == Node.TYPE_ACTIVITY || 
                nds[i].getType() == Node.TYPE_VOTING_ACTIVITY) {
            if (firstNode == null) {
                firstNode = nds[i];
            } else if (firstNode.getPosition().y > nds[i].getPosition().y) {
                firstNode = nds[i];
            }
        }
    }
    // A plan without such a node leaves firstNode null, and this throws NullPointerException.
    return firstNode.getNodeId();
}

/**
 * Makes the named choice on the work item
 * @param wi - work item object
 * @param makeChoice 
 * @throws ModelException
 */
private void wiChoose(WorkItem wi, String makeChoice) throws ModelException {
    String[] choices = wi.getChoices();
    for (int i=0; i<choices.length; i++) {
        // Matching ignores case but passes on the choice as spelled on the work item. Only the
        // first match is made.
        if (choices[i].equalsIgnoreCase(makeChoice)) {
            wi.makeChoice(choices[i]);
            tr.markPassed("wiChoose");
            return;
        }
    }
    // hmm, didn't find a match
    tr.markFailed("wiChoose", "Did not find Choice named:"+makeChoice+" on work item id="+wi.getId());
}

/**
 * Retrieves an active work item
 */
private WorkItem getActiveWorkItem(ProcessInstance pi) throws ModelException 
{
    WFObjectList lister = WFObjectFactory.getWFObjectList(wfSession);
    lister.addFilter(5, "=", "'"+pi.getId()+"'");
    lister.openBatchedList(11);
    // Only the first of a batch of at most two items is used. The list is closed before the result
    // is checked.
    Object[] wis = lister.getNextBatch(2);
    lister.closeList();
    if (wis != null && wis.length > 0) {
        return (WorkItem)wis[0];
    } else {
        throw new ModelException(0, "Did not find an Active WorkItem for this user on that process."+pi.getId());
    }
}

/**
 * Returns the time of the node being activated.
 */
private long getLastActivationTime(ProcessInstance pi, NodeInstance ni) throws ModelException 
{
    long result = -1;

    IflowEnumeration sElements = pi.getHistory(PROC_HIST_FIELDS);
    while (sElements.hasMoreElements())
    {
        Hashtable histEnt = (Hashtable)sElements.nextElement();
        String evtType = (String)histEnt.get(new Integer(32));
        // Every key read here is listed in PROC_HIST_FIELDS. If an entry lacks one, get returns
        // null and the unboxing throws NullPointerException.
        long consumerType = ((Long)histEnt.get(new Integer(36))).longValue();
        long producerType = ((Long)histEnt.get(new Integer(34))).longValue();
        long activityInstId = ((Long)histEnt.get(new Integer(37))).longValue();
        // Later matching entries overwrite earlier ones, so the last match in history order wins.
        // With no match the result stays -1.
        if ((consumerType == 3L) && (producerType == 0L) && (activityInstId == ni.getNodeInstanceId())) {
            Long timeRepresentationInLong = (Long) histEnt.get(new Integer(31));
            result = timeRepresentationInLong.longValue();
        }
    }
    return result;
}

/**
 * Main contained for running from command line.
 */
public static void main (String[] args)
{
    String[] newArgs = new String[1] ;
    newArgs[0] = "com.belnonex.iflowqa.testframe.DueDateApiTest";
    TestDriver.main(newArgs);
}

}
