/*
 * Runs one end-to-end check of workflow application packaging against a live server: log in, build
 * and save a plan, package it into an archive, install that archive, then delete every plan with
 * the test name, and always log out. The steps must run in this order because each one passes its
 * result to the next through serverProperties: "role" feeds the activity node, "planid" feeds
 * packaging, and "packagePath" feeds installation. Every step wraps any exception with its own
 * name through rethrow, so the first failure stops the sequence.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.common.wfapp.WFAppUtil;
import com.belnonex.iflow.model.util.WFAppInstaller;
import com.belnonex.iflow.model.util.WFAppPackager;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Point;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Properties;

public class WFAppPackagingTest implements TestSet {

    /**
     * Constants
     */

    final static String AITS_WFAPP_PLAN = "TestWFAppPlan";

    /**
     * Member attributes
     */

    TestRecorder tr;

    /**
     * Shared state between steps, holding only string values: "role" is copied in runTests,
     * "planid" is set by getMyPlansTest and "packagePath" by packageWFApp.
     */
    Properties serverProperties = new Properties();

    /**
     * Assigned by doLogin; every other step uses it, so doLogin has to run first.
     */
    WFSession wfSession;

    public WFAppPackagingTest() throws Exception {
    }

    public void runTests(TestRecorder ntr) throws Exception {
        tr = ntr;
        try {
            // The role is copied here before createPlan reads it back from serverProperties for
            // the activity node.
            serverProperties.setProperty("role", tr.getRequiredProperty("role"));
            doLogin();
            getMyPlansTest(tr);
            packageWFApp(tr);
            installWFApp(tr);
            deleteWFAppPlans(tr);
        } finally {
            // Logout sits in finally so the session is closed whether the steps pass or throw.
            doLogout();
        }
    }

    /**
     * Creates the test plan and stores its id as a decimal string under "planid", which
     * packageWFApp parses later.
     */
    void getMyPlansTest(TestRecorder tr) throws Exception {
        debug("getMyPlansTest");
        String errorDetail = "";
        boolean idMatched = false;
        try {
            long planId = createPlan();
            debug("Plan Id= " + planId);
            serverProperties.setProperty("planid", Long.toString(planId));
        } catch (Exception e) {
            rethrow("getMyPlansTest", e);
        }
    }

    /**
     * rethrow always throws, so the return is reached only after planId has been assigned from the
     * created plan; the initial -1 never comes back.
     */
    long createPlan() throws Exception {
        long planId = -1;
        String planName = AITS_WFAPP_PLAN;
        try {
            Plan plan = WFObjectFactory.getPlan();
            plan.setWFSession(wfSession);
            plan.startEdit();
            plan.setName(planName);

            plan.setTitle(planName + " - Title");
            Node startNode = plan.addNode("Start", Node.TYPE_START);
            startNode.setPosition(new Point(100, 150));

            // Add activity node
            Node node1 = plan.addNode(planName + "-Act1", Node.TYPE_ACTIVITY);
            node1.setPosition(new Point(200, 250));

            node1.setRole(serverProperties.getProperty("role"));

            // Each data item is given a name, a type name and a default value written as a string,
            // for example "999" for the INTEGER item.
            plan.addDataItemRef("uda1", "STRING", "default");
            plan.addDataItemRef("uda2", "BOOLEAN", "true");
            plan.addDataItemRef("uda3", "INTEGER", "999");
            plan.addDataItemRef("uda4", "LONG", "77777777");
            plan.addDataItemRef("uda5", "FLOAT", "888.8");
            plan.addDataItemRef("str", "STRING", "test");

            Node exitNode = plan.addNode("Exit", Node.TYPE_EXIT);
            exitNode.setPosition(new Point(300, 350));

            // The arrows link the nodes into a single path Start to Act1 to Exit.
            plan.addArrow("Go", startNode, node1);
            plan.addArrow("Stop", node1, exitNode);

            // The id is read from the plan returned by createProcessDef, not from the plan object
            // that was edited.
            Plan newPlan = plan.createProcessDef();

            Thread.sleep(500);

            planId = newPlan.getId();
        } catch (Exception e) {
            rethrow("createPlan", e);
        }
        return planId;
    }

    void packageWFApp(TestRecorder tr) throws Exception {
        String errorDetail = "";
        boolean started = false;
        try {

            // If "planid" was never set, the lookup gives null and parseLong throws, which the
            // catch wraps like any other failure.
            long planId = Long.parseLong(serverProperties.getProperty("planid"));
            // A non-positive id is recorded as a failure and then thrown, and the catch wraps it
            // again under "packageWFApp".
            if (planId <= 0) {
                tr.markFailed("packageWFApp", "Possibly an error");
                throw new Exception("packageWFApp Possibly an error");
            }
            // The packager takes an array of plan ids; only the one test plan goes into it.
            long[] planIDs = new long[1];
            planIDs[0] = planId;

            WFAppPackager packager = new WFAppPackager();
            DMS dms = WFObjectFactory.getDMS(wfSession, wfSession.getUserName(),
                    tr.getRequiredProperty("password"));

            // The manifest is built from the chosen plans, and its package name is then set to a
            // fixed value so the archive file name is predictable.
            WFAppManifest manifest = packager.getManifest(wfSession, planIDs);
            String packageName = "AITS_TEST_WFAPP_PACKAGE";
            if (packageName != null && !packageName.trim().equals("")) {
                manifest.setPackageName(packageName);
            }

            // The package root is "wfapp" under the working directory; if it already exists it is
            // emptied with WFAppUtil.deleteDir and created again, so each run starts with an empty
            // directory.
            String packageRootPath = new File(".").getAbsolutePath()
                    + File.separator + "wfapp";
            File packageRoot = new File(packageRootPath);
            if (!packageRoot.exists())
                packageRoot.mkdirs();
            else {
                packageRoot.delete();
                WFAppUtil.deleteDir(packageRoot);
                packageRoot.mkdirs();
            }
            // Archive path is root, separator, package name, then the archive strategy's suffix,
            // for example <cwd>/./wfapp/AITS_TEST_WFAPP_PACKAGE followed by that suffix.
            String packagePath = packageRoot.getAbsolutePath() + File.separator
                    + manifest.getPackageName()
                    + packager.getArchiveStrategy().getFileSuffix();
            packager.packageWFApp(wfSession, dms, packagePath, manifest);

            // Saved for installWFApp, which reads the archive back from this path.
            serverProperties.setProperty("packagePath", packagePath);
            tr.markPassed(
                    "Test workflow application packaging successfully");
        } catch (Exception e) {
            rethrow("packageWFApp", e);
        }
    }

    void installWFApp(TestRecorder tr) throws Exception {
        String errorDetail = "";
        boolean started = false;
        try {

            // Reads the archive path stored by packageWFApp, so packaging must have succeeded
            // first.
            String packagePath = serverProperties.getProperty("packagePath");
            WFAppInstaller installer = new WFAppInstaller();
            // check manifest
            WFAppManifest manifest = installer.checkManifest(wfSession,
                    packagePath, new Hashtable<String, File>());
            DMS dms = WFObjectFactory.getDMS(wfSession, wfSession.getUserName(),
                    tr.getRequiredProperty("password"));
            // Server components are removed from the manifest and the manifest is written back
            // into the package before installing, so the install uses the edited manifest.
            manifest.removeServerComponents();
            installer.saveManifest(packagePath, manifest);
            installer.installWFApp(wfSession, dms, packagePath);
            
            tr.markPassed(
                    "Test workflow application installation successfully");
        } catch (Exception e) {
            rethrow("installWFApp", e);
        }
    }

    /**
     * Lists plans filtered on the test plan name, quoted in single quotes, and fetches them in
     * batches of 50 until a batch comes back null or empty, deleting each plan by id.
     */
    private void deleteWFAppPlans(TestRecorder tr) throws Exception {
        try {
            WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
            wfObjectList.addFilter(2, "=", "'" + AITS_WFAPP_PLAN + "'");
            wfObjectList.openBatchedList(8);
            Object[] wiList = wfObjectList.getNextBatch(50);

            while (wiList != null && wiList.length > 0) {
                for (int i = 0; i < wiList.length; i++){
                    Plan pl = (Plan) wiList[i];
                    wfSession.deletePlan(pl.getId());
                }
                wiList = wfObjectList.getNextBatch(50);
            }
        } catch (Exception e) {
            rethrow("deleteWFAppPlans()", e);
        }

    }

    private void doLogin() throws Exception {
        try {
            wfSession = WFObjectFactory.getWFSession();
            wfSession.initForApplication(null, tr.getProps());
            // The server name from the properties has "Flow" appended, so "qa1" becomes "qa1Flow".
            wfSession.logIn(tr.getRequiredProperty("servername") + "Flow", tr
                    .getRequiredProperty("username"), tr
                    .getRequiredProperty("password"));
        } catch (Exception e) {
            rethrow("doLogin", e);
        }

    }

    private void doLogout() throws Exception {
        debug("doLogout()");
        try {
            wfSession.logOut();
        } catch (Exception e) {
            rethrow("doLogout", e);
        }

    }

    /**
     * Renders the exception's full stack trace into a string through a StringWriter.
     */
    String stringify(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    /**
     * The body is empty, so every debug call has no effect.
     */
    void debug(String msg) {
    }

    /**
     * Always throws, wrapping the cause with the step name; callers rely on it never returning.
     */
    void rethrow(String msg, Exception e) throws Exception {
        throw new ExceptionWrapper(msg, e);
    }


    /**
     * Starts TestDriver with this class's fully qualified name as its only argument.
     */
    public static void main(String[] args) {
        String[] newArgs = new String[1];
        newArgs[0] = "com.belnonex.iflowqa.testframe.WFAppPackagingTest";
        TestDriver.main(newArgs);
    }
}
