/*
 * Runs one end-to-end test of a workflow plan whose init script changes a process attribute.
 * runTests logs in, builds and stores a plan, starts a process from it, checks the attribute
 * value, completes every work item, then logs out, and this order matters. The steps pass the plan
 * and process ids to each other through the shared serverProperties rather than through return
 * values. Every failure is rethrown as an ExceptionWrapper by wrapAndThrow.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.webservices.ObjList;

import java.awt.Point;
import java.util.Properties;

/**
 * The session and recorder are fields because login, logout and every test step use them; both
 * stay unset until runTests runs.
 */
public class TestJScript implements TestSet {
    TestRecorder tr;
    /**
     * Holds the role, planid and processid values, each written by an earlier step and parsed by a
     * later one.
     */
    Properties serverProperties = new Properties();
    WFSession wfSession;
    public TestJScript() throws Exception {
    }

    /**
     * The order is required: the plan test stores planid before the process test reads it, and the
     * process test stores processid before the data and work-item steps read it.
     */
    public void runTests(TestRecorder ntr) throws Exception {
        tr = ntr;
        serverProperties.setProperty("role", tr.getRequiredProperty("role"));
        doLogin();
        getMyPlansTest(tr);
        startProcessTest(tr);
        getUserDataTest(tr);
        handleWorkItems(tr);
        doLogout();
        tr.markPassed("Test process with JScript successfully");
    }

    /**
     * Catching Exception first wraps ordinary failures, while Errors and other Throwables skip the
     * wrapper and propagate unchanged.
     */
    void getMyPlansTest(TestRecorder tr) throws Exception {
        debug("getMyPlansTest");
        String errorDetail = "";
        ObjList[] objs = null;
        boolean idMatched = false;
        try {
            long planId = createPlan();
            debug("Plan Id= " + planId);
            serverProperties.setProperty("planid", Long.toString(planId));
            setProperties(serverProperties);
        } catch (Exception e) {
            wrapAndThrow("getMyPlansTest", e);
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The plan is Start, one activity assigned to the configured role, then Exit, joined by two
     * arrows, with six data items. The returned id comes from the stored definition that
     * createProcessDef returns, not from the edited object.
     */
    long createPlan() throws Exception {
        long planId = -1;
        String planName = "TestJScriptPlan1";
        Plan newPlan = null;
        try {
            Plan plan = WFObjectFactory.getPlan();
            plan.setWFSession(wfSession);
            plan.startEdit();
            plan.setName(planName);
            plan.setTitle(planName + " - Title");
            // The script reads the 'str' attribute, appends ' init script' and writes it back.
            // With the default "test" declared below, the result is "test init script", which
            // getUserDataTest checks.
            plan.setInitScript("x=getProcessAttribute('str');x=x+' init script';setProcessAttribute('str','string',x);");


            Node startNode = plan.addNode("Start", Node.TYPE_START);
            startNode.setPosition(new Point(100, 150));
            Node node1 = plan.addNode(planName + "-Act1", Node.TYPE_ACTIVITY);
            node1.setPosition(new Point(200, 250));
            node1.setRole(serverProperties.getProperty("role"));

            plan.addDataItemRef("uda1", "STRING", "default");
            plan.addDataItemRef("uda2", "BOOLEAN", "true");
            plan.addDataItemRef("uda3", "INTEGER", "999");
            plan.addDataItemRef("uda4", "LONG", "77777777");
            plan.addDataItemRef("uda5", "FLOAT", "888.8");
            plan.addDataItemRef("str", "STRING", "test");


            Node exitNode = plan.addNode("Exit", Node.TYPE_EXIT);
            exitNode.setPosition(new Point(300, 350));

            plan.addArrow("Go", startNode, node1);
            plan.addArrow("Stop", node1, exitNode);

            newPlan = plan.createProcessDef();
            Thread.sleep(500);
            planId = newPlan.getId();
        } catch (Exception e) {
            wrapAndThrow("createPlan", e);
        }
        return planId;
    }

    /**
     * wrapAndThrow always throws, so a normal return carries the id that the started instance
     * reports rather than the -1 default.
     */
    public long createProcess(long planId) throws Exception {
        debug("createProcess()");
        long id = -1;
        try {
            Plan plan = WFObjectFactory.getPlan(planId, wfSession);
            ProcessInstance pi = plan.createProcessInstance();
            pi.start();
            id = pi.getId();
        } catch (Exception e) {
            wrapAndThrow("createProcess() - Possibly because of Plan.createProcessInstance() ", e);
        }
        return id;
    }

    void startProcessTest(TestRecorder tr) throws Exception {
        String errorDetail = "";
        boolean started = false;
        String piState = "";
        try {
            long planId = Long.parseLong(serverProperties.getProperty("planid"));
            long processId = createProcess(planId);
            Thread.sleep(500);
            // An id of zero or below is marked failed on the recorder and also thrown, so the
            // catch below wraps it a second time.
            if (processId <= 0 ) {
                tr.markFailed("startProcessTest", "Possibly an error");
                throw new Exception("startProcessTest Possibly an error");
            }
            serverProperties.setProperty("processid", Long.toString(processId));
            setProperties(serverProperties);
        } catch (Exception e) {
            wrapAndThrow("startProcessTest", e);
        }
    }

    /**
     * If the data item can't be fetched, the test is marked failed and returns without throwing,
     * so later steps still run. A null value makes equals throw, and that exception is wrapped.
     */
    void getUserDataTest(TestRecorder tr) throws Exception {
        debug("getUserDataTest()");
        DataItem di;
        try {
            long processId = Long.parseLong(serverProperties.getProperty("processid"));
            ProcessInstance pi = WFObjectFactory.getProcessInstance(processId, wfSession);
            di = null;
            try {
                di = pi.getDataItem("str");
            } catch (Exception e) {
                tr.markFailed("Unable to get UDA named 'str'", "May be the UDA is missing");
                return ;
            }
            if (!di.getValue().equals("test init script")) {
                tr.markFailed("Test case failed","The Result UDA value is wrong");
            }
        } catch (Exception e) {
            wrapAndThrow("checkResultUDA() - Possibly because of ProcessInstance.getDataItem()", e);
        }
    }

    /**
     * Each pass re-queries the work items for this process and makes the first choice on the first
     * item only, until the query comes back null or empty. An item with no choices makes
     * choices[0] throw, and that exception is wrapped.
     */
    private void handleWorkItems(TestRecorder tr) throws Exception {
        debug("handleWorkItems()");
        try {
            long procInstId =Long.parseLong( this.serverProperties.getProperty("processid"));

            while (true) {
                WFObjectList wfol;
                wfol = WFObjectFactory.getWFObjectList(wfSession);
                // filter 5: process instance id; list type 11: work items
                wfol.addFilter(5, "=", "'" + procInstId + "'");
                wfol.openBatchedList(11);
                Object[] workItemList = wfol.getNextBatch(0, 99);
                if (workItemList == null || workItemList.length == 0) {
                    break;
                }
                WorkItem workItem = (WorkItem) workItemList[0];
                String[] choices = workItem.getChoices();
                workItem.makeChoice(choices[0]);
            }
            debug("No more Wotkitems on this process for this user to make choice on.");
        } catch (Exception e) {
            wrapAndThrow("handleWorkItems() - Possibly because of WorkItem.makeChoice()", e);
        }
    }

    private void doLogin() throws Exception {
        try {
            this.wfSession = WFObjectFactory.getWFSession();
            // The recorder's whole property set is passed when the session is initialised, before
            // the login call.
            this.wfSession.initForApplication(null, this.tr.getProps());

            // The login target is the configured server name with "Flow" appended, for example
            // "srv" becomes "srvFlow".
            this.wfSession.logIn(
                this.tr.getRequiredProperty("servername")+"Flow",
                tr.getRequiredProperty("username"),
                tr.getRequiredProperty("password"));
        } catch (Exception e) {
            wrapAndThrow("doLogin", e);
        }
    }

    private void doLogout() throws Exception {
        debug("doLogout()");
        try {
            this.wfSession.logOut();
        } catch (Exception e) {
            wrapAndThrow("doLogout", e);
        }
    }
    void setProperties(java.util.Properties serverProperties) throws Exception {
    }
    /**
     * Prints the exception's stack trace into an in-memory writer and returns the text.
     */
    String stringify(Exception e) {
        java.io.StringWriter sw = new java.io.StringWriter();
        java.io.PrintWriter pw = new java.io.PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.getBuffer().toString();
    }
    void debug(String msg) {
    }
    /**
     * This always throws, so a caller's code after the call runs only when no exception occurred.
     */
    void wrapAndThrow(String msg, Exception e) throws Exception {
        throw new ExceptionWrapper(msg, e);
    }
    /**
     * Starts the shared test driver with this class's fully qualified name as its single argument.
     */
    public static void main(String [] args) {
            String[] newArgs = new String[1];
            newArgs[0] = "com.belnonex.iflowqa.testframe.TestJScript";
            TestDriver.main(newArgs);
    }

}
