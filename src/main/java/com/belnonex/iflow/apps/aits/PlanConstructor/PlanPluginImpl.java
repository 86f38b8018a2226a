package com.belnonex.iflow.apps.aits.PlanConstructor;

import com.belnonex.iflow.apps.aits.ConfigInfo;
import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.ScriptAction;
import com.belnonex.iflow.model.workflow.SendMailAction;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.DelayNode;
import com.belnonex.iflow.model.workflow.EscalateAction;
import com.belnonex.iflow.model.workflow.StartNode;
import java.awt.Point;
import com.belnonex.iflow.model.workflow.AndNode;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.ConditionNode;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.ExitNode;
import com.belnonex.iflow.model.workflow.OrNode;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;

// this class implements the plugin methods and its callback methods
/**
 * Runs plan API calls against the workflow server and logs each one. dumpAPIName records a call as
 * started, and dumpAPISetValidate records how it ended.
 *
 * Plan-side callbacks and listener setup, with every API call and event reported through the dump
 * methods.
 *
 * Adds timer definitions to the plan held in p; p must be set before addPlanTimerList is called,
 * since its existing timers are read first.
 *
 * Builds workflow plan objects on p and reports each model call by numeric API id through the dump
 * methods.
 *
 * Builds a plan by name-based calls. Nodes are found by the name they were registered under, and
 * each plan call is reported through the dump methods, with failures reported from the code stack
 * in stck.
 *
 * Builds workflow nodes into the Plan held in p, one public method per node type. Every model call
 * is bracketed by dumpAPIName and dumpAPISetValidate with the same code, so a call that throws
 * never gets its success mark.
 *
 * Builds arrows in the iflow plan and checks plan and start node properties against expected
 * values. Results are reported through the dump calls, keyed by numeric API codes that are tracked
 * on stck.
 *
 * Checks node properties read back from the workflow model against the values a test script
 * expects, reporting each check through the dump methods. Lookups rely on the flat vectors v and
 * valV, and stck holds Integer codes that the catch blocks unwind.
 *
 * Checks a node's properties as read back from the model against the expected values passed in,
 * reporting each check by numeric code through the dump helpers.
 *
 * Checks the properties of workflow model objects (nodes, arrows, data item refs) against expected
 * values and records each API call and its result through the dump methods. Objects are found by
 * name in the parallel vectors below.
 *
 * Plugin that removes timers, forms, arrows, nodes, data items and data mappings from the plan p
 * by name, reporting each model call and its outcome through the dumpAPI methods.
 *
 * Per-API results are kept in arrays indexed by API number, so every id passed to the dump methods
 * must be below 370.
 */
public class PlanPluginImpl
        implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener {
    // WFSession object variable used to create new objects.
    private WFSession wfSession;
    // Plan on which all object palced in the Template is added.
    /** Global variable to access the iflow plan */
    /** Global variable to access the new plan */
    /**
     * The plan
     *
     * The plan that receives new nodes and data items.
     *
     * The plan being edited. createProcessDef replaces it with the plan it creates.
     *
     * Every remove method calls p without a null check. If p is still null, the first call throws a
     * NullPointerException, which ends up in the generic Exception handler.
     */
    private Plan p = null, newPlan = null;
    private Node n = null;
    // node names and their nodes, stored pairwise (name at even index, node right after it)
    /** Global variable to store Vector information containing the Node name and the Node */
    /**
     * Name/Node pairs stored flat: even index is the node name as a String, the next odd index is
     * that Node.
     *
     * Flat list of alternating name (String) and node entries. Readers step by 2 and cast by
     * position, so any other layout breaks the casts.
     *
     * Flat list of pairs: node name at even index, node object at the following odd index.
     *
     * Flat pairs: even index is a node name (String), the next index is the node itself.
     */
    private Vector v = new Vector<Object>();
    /**
     * Holds pairs of arrow name and Arrow, appended by addArrow.
     *
     * Flat pairs of arrow name (String) and Arrow.
     */
    private Vector aVect = new Vector<Object>();
    private String condAttribute = null;
    private String condValue = null;
    /**
     * Flat pairs filled by addDataItem: a data item name at an even index and, right after it, the
     * DataItemRef that p.addDataItemRef returned for it. getDataItemRefProp scans it in steps of 2
     * and keeps the last pair whose name matches, so adding the same name twice makes the later
     * ref the one that gets checked.
     */
    private Vector dataItems = new Vector<Object>();
    /** Global variable to store Vector information containing node name, plan and node id */
    /**
     * Flat list of triples: name (String), Plan, node id (Long). Readers step by 3.
     *
     * Flat list of triples: node name, its Plan, then its node id as a Long.
     *
     * Flat triples: node name (String), owning Plan, expected node id (Long).
     */
    private Vector valV = new Vector<Object>();
    /**
     * Holds triples of arrow name, owning Plan and arrow id as Long.
     *
     * Flat triples: arrow name (String), owning Plan, expected arrow id (Long).
     */
    private Vector arrowValV = new Vector<Object>();
    private Vector condSpecV = new Vector<Object>();
    /**
     * Branch specs queued by setPlanPluginBranchSpec as groups of four: arrow name, operator code
     * as Integer, attribute value, default flag as Boolean. setCondSpecInfo reads it in steps of 4
     * with fixed casts per position. No method here empties it, so every condition source met by
     * addArrow has all groups queued so far applied to its spec.
     */
    private Vector condAttrV = new Vector<Object>();
    private int count = 0;
    // Vector used to keep the Child Plan Ids.
    private Vector childPlanId = new Vector<Object>();
    private FormRef[] fref = null;
    /**
     * User name saved by logIn. getPlanProp compares it with the plan owner by calling equals on
     * it, so logIn must have run first; with lName still null that comparison throws and the
     * generic handler logs it.
     */
    private String lName = null;
    private Vector dirVect = new Vector<Object>();
    // Object list used to list existing plans
    private WFObjectList wfol = null;
    /**
     * Summary counters filled by logOut from the boolean arrays below. Each one counts distinct
     * API ids whose flag is set, not the number of calls made.
     */
    private int passCnt = 0, failCnt = 0, passCntE = 0, failCntE = 0;
    /**
     * One flag per API id, set by dumpAPIName the first time that id is started; logOut counts how
     * many ids have been started at least once.
     */
    private boolean[] totAPI = new boolean[370];
    /**
     * totPass and totFail are set by dumpAPIValidate for read-back comparisons; one id can have
     * both set if one comparison passed and another failed during the run.
     */
    private boolean[] totPass = new boolean[370];
    private boolean[] totFail = new boolean[370];
    /**
     * totPassE and totFailE are set by dumpAPISetValidate, recording whether a call on that id
     * ever completed and whether one ever failed.
     */
    private boolean[] totPassE = new boolean[370];
    private boolean[] totFailE = new boolean[370];
    /**
     * Per-id counts of passing and failing read-back comparisons, bumped by dumpAPIValidate and
     * handed to dumpSummary at logOut.
     */
    private int[] totValExePass = new int[370];
    private int[] totValExeFail = new int[370];
    /**
     * Per-id counts of calls started (apiCount), confirmed (apiCountE) and failed (apiCountEF);
     * dumpSummary prints all three side by side.
     */
    private int[] apiCount = new int[370];
    private int[] apiCountE = new int[370];
    private int[] apiCountEF = new int[370];
    /**
     * Receives every log line written here; setErrFileName opens its error file, dumpHeader starts
     * its scenario and logOut closes its log file.
     */
    private PlanLog log = new PlanLog();
    /**
     * Names of nodes made through addNode with an activity, delay, start, sub process or chained
     * process type. removeNodeTimer, removeNodeForm, removeDataMapping and addDataMapElement take
     * a name found here down the generic Node path instead of casting to the typed class.
     */
    private Vector nodeVect = new Vector<Object>();
    /**
     * Holds the numbers of APIs that were started but not yet confirmed. A successful
     * set-validation pops one entry, and each public operation empties it after a clean run.
     *
     * Holds Integer API ids. The catch blocks pop them to report which call failed; it is cleared
     * when the method ends normally.
     *
     * Holds Integer codes popped when an exception is caught. It is cleared at the end of every
     * successful call.
     *
     * Holds the Integer API codes for the call in progress. It is emptied at the end of every
     * successful add, so a later failure report sees only that later call's codes.
     *
     * Holds Integer API codes that the exception handlers pop to report which call failed.
     *
     * Holds the Integer API codes shared by every method here. Each method clears it when it
     * succeeds and unwinds it in its exception handlers, so it must only ever hold Integer values.
     *
     * Must hold only Integer codes, because the catch blocks cast every popped element to Integer.
     *
     * Holds Integer codes, which the catch blocks pop to close out the checks still open when an
     * exception hit.
     *
     * Holds API ids for the current call. It is cleared at the end of every successful call, so a
     * catch block only unwinds entries from the call that failed.
     *
     * Holds Integer codes. The catch handlers cast each popped element to Integer, so any other
     * element type would throw ClassCastException inside the handler itself.
     */
    private Stack stck = new Stack();
    /**
     * Supplies APINames, the table of printable API names indexed by the same ids passed to the
     * dump methods; it must be set before the first dump call, since every dump method reads it.
     */
    PlanAPIData planAPIData;

    /**
     * Incremented only by dumpIflowException, so it counts model exceptions reported through that
     * path but not exceptions reported through dumpUserException.
     */
    int fail = 0;
    /**
     * Server name built by logIn as the server argument followed by Flow, then passed to
     * wfSession.logIn.
     */
    private String _server;

    /**
     * Path of the properties file that getParameter loads. It must be set before setInfo, because
     * dumpHeader reads Version and Build from it.
     */
    private String initFileName = null;
    /**
     * Replaced by a newly loaded Properties on each getParameter call, so a change to the file is
     * seen by the next read.
     */
    private Properties settings;
    private String temp = null;
    private Properties props;
    private String iflowVersion, iflowBuild, _efName;
    /**
     * Static, so the header is written at most once per JVM, even when several instances append to
     * the same error file.
     */
    private static boolean headerAlreadyDumped = false;

    /**
     * Stores the error file name for dumpHeader and opens the file in the log; call it before
     * setInfo, since dumpHeader appends its header to the same path.
     */
    public void setErrFileName(String efName) {
        _efName = efName;
        log.openErrFile(efName);
    }

    public void setInitFileName(String fileName) {
        this.initFileName = fileName;
    }

    public String getInitFile() {
        return initFileName;
    }

    /**
     * Reads Version and Build from the init file, writes a two-line header into the error file
     * when that file is new or nearly empty, then starts the scenario in the log with the same
     * version strings.
     */
    void dumpHeader(String scrName, String scrDesc, int lLevel, String lFile) {


        props = new Properties();
        // Each getParameter call opens and parses the init file again; a missing file gives null,
        // which string concatenation prints as the text null in the header.
        iflowVersion = getParameter("Version");
        iflowBuild = getParameter("Build");

        // The header is written only once, and only into a new or nearly empty error file
        if (headerAlreadyDumped == false) {
            try {
                // Opening in append mode creates the file when it does not exist, so a brand new
                // file measures 0 bytes in the length check below and gets the header.
                FileWriter fos = new FileWriter(_efName, true);
                BufferedWriter bwr = new BufferedWriter(fos);
                File fil = new File(_efName);
                // Below 200 bytes the header is written; at 200 bytes or more nothing is written
                // and headerAlreadyDumped stays false, so the next call repeats this check.
                if (fil.length() < 200) {
                // The first header line carries the version and build read above; the date line
                // follows it and two blank lines close the header.
                bwr.write("   *** AITS 2.0 *** I-Flow Version=" + iflowVersion + ", Build=" + iflowBuild + " ***");
                
                 bwr.newLine();

                //Current date header;
                java.util.Date myDate = new java.util.Date(System.currentTimeMillis());
                // FULL date and FULL time style in the default locale, formatted from the current
                // system time.
                bwr.write("   *** Date: " + DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(myDate) + "   ***");


                	    bwr.newLine();
                	    bwr.newLine();
                
                // The writer is flushed and closed before the flag is set, so the flag means the
                // header actually reached the file.
                bwr.flush();
                bwr.close();
                fos.close();
                headerAlreadyDumped = true;
                }
            } catch (Exception e) {
                // Any I/O failure is printed to standard output and the scenario below still
                // starts.
                System.out.println(e);
            }
        }
        // Runs whether or not the header was written, passing the level and log file given to
        // setInfo.
        log.startScenario(scrName, scrDesc, lLevel, lFile, iflowVersion, iflowBuild);
    }


    /********** Dump API Name Operation **************/
    void dumpAPIName(int apiNumber) {

        int tmp = 0;
        // The flag records that the id was used at all; the count beside it records how many
        // times.
        totAPI[apiNumber] = true;
        apiCount[apiNumber] = apiCount[apiNumber] + 1;
        // The pushed Integer is what the success path later pops and what a catch block pops to
        // decide which call failed. Nested calls push several ids, for example 309 and then 303
        // around one setTime, and their confirmations must come in the reverse order.
        stck.push(new Integer(apiNumber));
        // Logs the name of the call just started; the matching success or failure line comes from
        // dumpAPISetValidate.
        log.iflowAPI(planAPIData.APINames[apiNumber]);
    }

    /********** Dump API Set Validation Operation **************/
    void dumpAPISetValidate(int apiNumber, boolean flag) {
        int t = 0;

        // flag true is the normal path: the call returned, so the success is logged, counted, and
        // one stack entry is popped.
        if (flag) {
            log.printAPISuccess(planAPIData.APINames[apiNumber]);
            totPassE[apiNumber] = true;
            apiCountE[apiNumber] = apiCountE[apiNumber] + 1;
            // Pops whatever is on top rather than searching for apiNumber. With 309 pushed before
            // 303, confirming 303 pops 303 and confirming 309 then pops 309. The size check turns
            // a confirmation on an empty stack into a no-op.
            if (stck.size() > 0) {
                t = ((Integer) stck.pop()).intValue();
            }
        } else {
            // flag false logs and counts the failure but leaves the stack alone; the catch blocks
            // pass it the id they have already popped.
            log.printAPIFailure(planAPIData.APINames[apiNumber]);
            totFailE[apiNumber] = true;
            apiCountEF[apiNumber] = apiCountEF[apiNumber] + 1;
        }

    }

    /********** Dump API Get Validation Operation **************/
    void dumpAPIValidate(int apiNumber, boolean flag) {

        // Records a read-back comparison for the id. Unlike dumpAPISetValidate it never touches
        // stck, so it can sit between a dumpAPIName and its confirmation without disturbing the
        // bracket.
        if (flag) {
            log.printValidateSuccess(planAPIData.APINames[apiNumber]);
            totPass[apiNumber] = true;
            totValExePass[apiNumber] = totValExePass[apiNumber] + 1;
        } else {
            log.printValidatefailure(planAPIData.APINames[apiNumber]);
            totFail[apiNumber] = true;
            totValExeFail[apiNumber] = totValExeFail[apiNumber] + 1;
        }

    }

    /********** Dump an exception Operation **************/
    void dumpIflowException(Exception me) {
        // Counts the exception in fail before logging it; dumpUserException logs the same way
        // without counting.
        fail++;
        log.printUserError(me);

    }

    /********** Dump an exception Operation **************/
    void dumpUserException(Exception e) {

        log.printUserError(e);
    }

    /********** Dump an event fired Operation **************/
    void dumpEventFired(int i) {

        log.printFiredEvent(i);

    }

    /********** Dump an event fired Operation **************/
    void dumpWFEventFired(int i, Object o) {

        // Logs an object-list event number together with the object the listener callback
        // received.
        log.printObjectEventFired(i, o);

    }
    
    /**
     * The dumpCheckpoint overloads only forward the message number and arguments to the log, where
     * the number selects the message text.
     */
    void dumpCheckpoint(int msgNo) {
        log.printCheckPoint(msgNo);
    }

    /**
     * Tool errors report problems with the script input rather than with a model call, for example
     * tool error 16 for an unknown node type name and 5 to 14 for a node or arrow name not found.
     */
    void dumpToolError(int msgNo){
    	log.printToolError(msgNo);
    }

    void dumpCheckpoint(int msgNo, String arg) {
        log.printCheckPoint(msgNo, arg);
    }

    void dumpCheckpoint(int msgNo, String arg1, String arg2, String arg3) {
        log.printCheckPoint(msgNo, arg1, arg2, arg3);
    }

    void dumpCheckpoint(int msgNo, String arg1, long arg2, String arg3) {
        log.printCheckPoint(msgNo, arg1, arg2, arg3);
    }

    void dumpCheckpoint(int msgNo, int arg) {
        log.printCheckPoint(msgNo, arg);
    }

    void dumpCheckpoint(int msgNo, long arg) {
        log.printCheckPoint(msgNo, arg);
    }

    void dumpCheckpoint(int msgNo, String arg1, long arg2) {
        log.printCheckPoint(msgNo, arg1, arg2);

    }

    void dumpCheckpoint(int msgNo, String arg1, int arg2, String arg3) {
        log.printCheckPoint(msgNo, arg1, arg2, arg3);
    }

    void dumpCheckpoint(int msgNo, String arg1, String arg2) {
        log.printCheckPoint(msgNo, arg1, arg2);
    }

    /**
     * Passes the per-id count arrays to the log, which prints the end-of-run summary; logOut is
     * its only caller.
     */
    void dumpSummary(int[] apiCount, int[] apiCountE, int[] apiCountEF, int[] totValExePass, int[] totValExeFail) {
        log.printSummary(apiCount, apiCountE, apiCountEF, totValExePass, totValExeFail);
    }

    /**
     * Reports the outcome of a remove method: each remove method passes one number when the object
     * count dropped and another when it did not.
     */
    void dumpAPIRemoved(int msgNumber) {
        log.printRemoveMessage(msgNumber);
    }

    /******************** Sets the log options and writes the scenario header ***************************************/
    public void setInfo(String scrName, String scrDesc, int lLevel, String lFile) {
        int tLen = 0, tTotLen = 0;
        String tStr = " ";

        try {
            // Levels above 1 are reported and forced to 2 before use, so 5 becomes 2; levels of 1
            // or less pass through unchanged.
            if (lLevel > 1) {
                System.out.println("Log levels can be 0 or 1");
                lLevel = 2;
            }
            // Output level and file are set only when a log file is given; with lFile null neither
            // is applied, but the header below is still written.
            if (lFile != null) {
                dumpAPIName(3);
                Log.setOutputLevel(lLevel);
                // Level and file setting get one start and one confirmation each; a failure in
                // either jumps to the catch with that id on top.
                dumpAPISetValidate(3, true);

                dumpAPIName(4);
                Log.setOutputFile(lFile);
                dumpAPISetValidate(4, true);
            }
            // dumpHeader needs both the init and the error file names already set; a null init
            // file name makes getParameter throw, which lands in the catch below.
            dumpHeader(scrName, scrDesc, lLevel, lFile);
            // Clearing here ends the call cleanly, so a later failure elsewhere only unwinds ids
            // pushed after this point.
            stck.removeAllElements();

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /******************** Reads a value from the initialization file ***************************************/
    public String getParameter(String key) {
        String value = new String();

        try {
            // The file is opened on each call. getInitFile must return the path set by
            // setInitFileName; a null path throws NullPointerException out of this method, since
            // only the two I/O exceptions below are caught.
            FileInputStream iStream = new FileInputStream(getInitFile());
            settings = new Properties();
            settings.load(iStream);
        } catch (FileNotFoundException e) {
            // A missing file returns null at once, so callers such as dumpHeader get null for
            // every key.
            System.err.println(
                    "Error: Did not find initialization file:" + e);
            return null;
        } catch (IOException e) {
            // On a read error the message is printed and the lookup below still runs on the
            // Properties object just created.
            System.err.println(
                    "I/O Exception reading initialization file: " + e);
        }
        // Returns null when the key is absent from the file.
        return settings.getProperty(key);

    }

    /******************** Logs in to the I-Flow server ***************************************/
    public void logIn(String sName, String uName, String pWord) {
        int i = 0;
        String[] result = null;
        String namingContext = null;
        BufferedReader bfr = null;

        // Saved for getPlanProp, which compares it with the plan owner.
        lName = uName;

        try {
            dumpCheckpoint(27);

            // For a server argument of host this builds TwfNameFactory_host/1, and _server below
            // becomes hostFlow.
            namingContext = "TwfNameFactory_" + sName + "/1";

            dumpAPIName(0);
            // The session is created once, outside the retry loop, and reused by every attempt.
            wfSession = WFObjectFactory.getWFSession();
            dumpAPISetValidate(0, true);

            dumpAPIName(1);
            // Its props are passed to initForApplication on each attempt, with null as the first
            // argument.
            ConfigInfo config = new ConfigInfo();
            boolean serverReady = false;
            // Retries until the server answers
            while (!serverReady) {
                try {
                    _server = sName + "Flow";
                    // A ModelException from initialization, setNamingContext or getServerList
                    // sends control to the handler below, which waits and goes round again; there
                    // is no attempt limit, so an unreachable server keeps this method waiting in
                    // the loop.
                    wfSession.initForApplication(null, config.props);
                    dumpAPISetValidate(1, true);
                    dumpAPIName(2);
                    wfSession.setNamingContext(namingContext);
                    result = wfSession.getServerList();
                    serverReady = true;
                } catch (ModelException me) {
                    me.printStackTrace();
                    // Each failed attempt is counted in fail and logged before the wait, so one
                    // run can record many exceptions here.
                    dumpIflowException(me);
                    System.out.println("Will check i-Flow Server " + sName + " again in a few seconds...");
                    try {
                        // Ten seconds between attempts; an interrupt only cuts the wait short and
                        // the loop continues.
                        Thread.sleep(10000);
                    } catch (Exception e) {
                    }
                }
            }

            // Reached only after getServerList returned without throwing, so result is set when it
            // is read below.
            dumpAPISetValidate(2, true);

            dumpAPIName(320);
            // An empty server list is logged as a failed call under 320, but the login below is
            // still attempted.
            if (result.length > 0) {
                dumpAPISetValidate(320, true);
            } else {
                dumpAPISetValidate(320, false);
            }

            dumpAPIName(5);
            try {
                // A login failure is handled right here rather than in the outer catch: it prints
                // the user id, waits for a line on standard input, then returns without a session
                // login.
                wfSession.logIn(_server, uName, pWord);
            } catch (ModelException me) {
                dumpIflowException(me);
                // The password itself is not printed, only the user id and a masked field.
                System.out.println("Current userid/password = "+uName+ "/" + "****");
                System.out.println("\nPlease correct setup and restart AITS.\n");
      		System.out.print ("Press any key to terminate...  ");
            	try {
                	bfr = new BufferedReader (new InputStreamReader (System.in));
                	bfr.readLine ();
                	}catch (IOException io) {
                }

                return;
            }

            dumpAPISetValidate(5, true);
            // Checkpoint 1 records the name of the user who logged in.
            dumpCheckpoint(1, uName);

            stck.removeAllElements();
        } catch (Exception me) {
            // Catches anything other than the handled model exceptions, such as a runtime failure
            // outside the retry loop, and unwinds stck like the other methods do.
            int cApi = 0;
            int len = stck.size();

            for (i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpIflowException(me);
        }
    }

    /********** Initialize the  plan Operation **************/
    public void initPlan() {
        try {
            dumpAPIName(6);
            // Creates an empty plan and binds it to the session from logIn; every plan method
            // below works on this p, so initPlan must run after logIn and before any of them.
            p = WFObjectFactory.getPlan();
            dumpAPISetValidate(6, true);

            dumpAPIName(8);
            // Binding the session is its own call with its own id, so a failure here is reported
            // separately from creating the plan.
            p.setWFSession(wfSession);
            dumpAPISetValidate(8, true);

            stck.removeAllElements();
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /********** Set  plan Name Operation **************/
    public void setName(String planName) {
        try {
            if (planName != null) {
                // Checkpoint 3 is logged before the call and checkpoints 2 and 24 only after it
                // succeeds, so a failed rename shows only the first.
                dumpCheckpoint(3);
                dumpAPIName(9);
                p.setName(planName);
                dumpAPISetValidate(9, true);

                dumpCheckpoint(2);
                // Checkpoint 24 prints the plan name just set; saveAs logs the same checkpoint
                // with its new name.
                dumpCheckpoint(24, planName);

                stck.removeAllElements();
            }

        } catch (ModelException me) {
            // A ModelException is counted in fail through dumpIflowException; any other exception,
            // such as a NullPointerException when initPlan was never called, is only logged.
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            // The generic branch unwinds the stack the same way; only the final reporting call
            // differs.
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /********** Set  plan Description Operation **************/
    public void setDesc(String planDesc) {
        try {
            // Same pattern as setName: a null argument means no call and no log line; getPlanProp
            // reads the description back under 38.
            if (planDesc != null) {
                dumpAPIName(10);
                // The set id 10 here pairs with the get id 38 used for the same field in
                // getPlanProp.
                p.setDesc(planDesc);
                dumpAPISetValidate(10, true);
                stck.removeAllElements();
            }

        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /********** Set  plan Title Operation **************/
    public void setTitle(String planTitle) {
        try {
            if (planTitle != null) {

                dumpAPIName(11);
                // Title setter under 11; getPlanProp checks the title under 41.
                p.setTitle(planTitle);
                dumpAPISetValidate(11, true);
                stck.removeAllElements();
            }

        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /********** Set  plan Commit Script Operation **************/
    public void setCommitScript(String commitScript) {
        try {
            if (commitScript != null) {
                dumpAPIName(12);
                // Commit script setter under 12, read back by getPlanProp under 36. With only a
                // generic catch here, a model failure is logged without being counted in fail,
                // unlike setName.
                p.setCommitScript(commitScript);
                dumpAPISetValidate(12, true);
                stck.removeAllElements();
            }

        } catch (Exception e) {
            // The unwinding matches the other setters; the ModelException is reported through
            // dumpUserException in this method.
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /********** Set  plan Initialization Script Operation **************/
    public void setInitScript(String initScript) {
        try {
            if (initScript != null) {
                dumpAPIName(13);
                // Init script setter under 13, read back by getPlanProp under 35.
                p.setInitScript(initScript);
                dumpAPISetValidate(13, true);
                stck.removeAllElements();
            }

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();


            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /********** Set  plan Identifier Operation **************/
    public void setPlanId(String planIdentifier) {
        try {
            if (planIdentifier != null) {
                dumpAPIName(14);
                // Plan identifier setter under 14, read back by getPlanProp under 49.
                p.setPlanIdentifier(planIdentifier);
                dumpAPISetValidate(14, true);
                stck.removeAllElements();
            }

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /********** Set  Process Owner Role Operation **************/
    public void setProcOwnerRole(String procOwnerRole) {
        try {
            if (procOwnerRole != null) {
                dumpAPIName(15);
                // Process owner role setter under 15, read back by getPlanProp under 42.
                p.setProcOwnerRole(procOwnerRole);
                dumpAPISetValidate(15, true);
                stck.removeAllElements();
            }

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /********** Set  Process Owner Role Script Operation **************/
    public void setProcOwnerRoleScript(String procOwnerRoleScript) {
        try {
            if (procOwnerRoleScript != null) {
                dumpAPIName(16);
                // Process owner role script setter under 16, read back by getPlanProp under 37.
                p.setProcOwnerRoleScript(procOwnerRoleScript);
                dumpAPISetValidate(16, true);
                stck.removeAllElements();
            }

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /********** Add a plan Listener Operation **************/
    public void addPlanListener(String listenerClass) {
        try {
            dumpAPIName(17);
            // Registers this object with p, which is why planChanged below is part of this class;
            // checkpoint 25 follows only when the call succeeds.
            p.addPlanListener(this);
            dumpAPISetValidate(17, true);
            dumpCheckpoint(25);
            stck.removeAllElements();

        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            dumpUserException(e);
        }
    }

    /********** Remove a plan Listener Operation **************/
    public void removePlanListener(String listenerClass) {
        try {
            dumpAPIName(18);
            // Unregisters this object from p; checkpoint 26 follows only when the call succeeds.
            p.removePlanListener(this);
            dumpAPISetValidate(18, true);
            dumpCheckpoint(26);

            stck.removeAllElements();

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /********** Plan Changed Operation **************/
    public void planChanged(PlanEvent pl) {
        try {
            // 349 is opened and confirmed straight away, only to record that the callback ran.
            dumpAPIName(349);
            dumpAPISetValidate(349, true);

            dumpAPIName(351);
            // The source and type are read only so those getters are called and logged; their
            // values are not kept.
            pl.getSource();
            dumpAPISetValidate(351, true);

            dumpAPIName(352);
            pl.getType();
            dumpAPISetValidate(352, true);

            dumpAPIName(350);
            // 350 stays open while the action is mapped, so an exception from getAction is
            // reported against 350.
            int i = pl.getAction();
            // Maps the plan event action code to the logged event number
            switch (i) {
                // For example action 2007 logs event 1 and 2000 logs event 13; an action outside
                // 2000 to 2013 logs no event, but 350 is still confirmed.
                case 2000:
                    dumpEventFired(13);
                    break;
                case 2001:
                    dumpEventFired(6);
                    break;
                case 2002:
                    dumpEventFired(7);
                    break;
                case 2003:
                    dumpEventFired(8);
                    break;
                case 2004:
                    dumpEventFired(11);
                    break;
                case 2005:
                    dumpEventFired(9);
                    break;
                case 2006:
                    dumpEventFired(10);
                    break;
                case 2007:
                    dumpEventFired(1);
                    break;
                case 2008:
                    dumpEventFired(2);
                    break;
                case 2009:
                    dumpEventFired(3);
                    break;
                case 2010:
                    dumpEventFired(5);
                    break;
                case 2011:
                    dumpEventFired(4);
                    break;
                case 2012:
                    dumpEventFired(15);
                    break;
                case 2013:
                    dumpEventFired(12);
                    break;

            }
            // Confirmation of 350 comes after the switch, whatever branch ran.
            dumpAPISetValidate(350, true);



        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /********** Received Notification Operation **************/
    public void receivedNtfx(NtfxEvent ne) {
        // Only records that a notification arrived; the event itself is not read.
        dumpAPIName(367);
        dumpAPISetValidate(367, true);
    }


  /**
   * Opens a fresh object list on the current session with this object as the notification target
   * and as list listener, so objectAdded, objectModified and objectRemoved below are the callbacks
   * that log its events.
   */
  public void addWFObjectListener(){
    try{
      dumpAPIName(319);
      // Stores the new list in wfol, replacing any list getSubPlanId left there.
      wfol = WFObjectFactory.getWFObjectList(wfSession);
      dumpAPISetValidate(319,true);
      dumpAPIName(312);
      // Uses the same list code 8 that getSubPlanId passes to openList, with this object passed as
      // the notification target.
      wfol.openListWithNotification(8,this);
      dumpAPISetValidate(312,true);
      dumpAPIName(361);
      // Registers this object as list listener as well; removeWFObjectListener closes the list and
      // then removes the listener.
      wfol.addWFObjectListListener(this);
      dumpAPISetValidate(361,true);
    }
    catch(Exception e) {
      // the most recently pushed API is reported as the failing one
      int cApi=0;
      int len = stck.size();
      for(int i=0;i<=len-i;i++){
	cApi=((Integer) stck.pop()).intValue();
	if(i==0) {
	  dumpAPISetValidate(cApi,false);
	}
	else {
	  dumpAPISetValidate(cApi, true);
	}
      }
      dumpUserException(e);
    }
    
  }
  /**
   * Closes the stored list and removes this object as its listener; a null wfol makes the whole
   * method a no-op.
   */
  public void removeWFObjectListener(){
    try {
      // Because getSubPlanId also stores its list in wfol, this may close the list from the last
      // sub plan lookup rather than the one addWFObjectListener opened.
      if(wfol!=null){
	dumpAPIName(366);
	// close is given this object, the same target passed to openListWithNotification.
	wfol.close(this);
	dumpAPISetValidate(366,true);
	dumpAPIName(362);
	wfol.removeWFObjectListListener(this);
	dumpAPISetValidate(362,true);
      }
    }
    catch(Exception e) {
      int cApi=0;
      int len = stck.size();
      for(int i=0;i<=len-i;i++){
	cApi=((Integer) stck.pop()).intValue();
	if(i==0) {
	  dumpAPISetValidate(cApi,false);
	}
	else {
	  dumpAPISetValidate(cApi, true);
	}
      }
      dumpUserException(e);
    }
  }
  /**
   * Each list callback opens and confirms its id at once and then logs the event number with the
   * object: 16 for added, 17 for modified, 18 for removed.
   */
  public void objectAdded(Object o){
    
    dumpAPIName(363);
    dumpAPISetValidate(363,true);
    dumpWFEventFired(16,o);
    
  }
  public void objectModified(Object o){
    dumpAPIName(364);
    dumpAPISetValidate(364,true);
    dumpWFEventFired(17,o);
  }
  public void objectRemoved(Object o){
    dumpAPIName(365);
    dumpAPISetValidate(365,true);
    dumpWFEventFired(18,o);
  }
  /**
   * Builds one TimerDef with optional mail and script actions and adds it to p. Every timer value
   * is stored in a plan data item whose name is derived from tName, and the timer and its actions
   * hold only those data item names.
   */
  public void addPlanTimer(String tName,String tDesc,String tInterval,String tType,String taType,String taFrom,String taTo,String taCc,String taBcc,String taSubject,String taBody,String taScriptType,String taScript){
    // Timer type code passed to getTimerDef; it stays 0 when tType matches none of the three
    // names.
    int tmpType=0;
    TimerDef td=null;
    DataItemRef timerRef=null;
    TimerAction ta=null;
    SendMailAction sma=null;
    ScriptAction sa=null;
    TimerAction[] ta1=null;
    try{
      // With tName null nothing runs except the stack clear at the end.
      if(tName!=null){
	
	// tType must also be given: when it is null td stays null and the setName call below throws,
	// landing in the generic Exception handler with 308 on top of the stack.
	if(tType!=null){
	  // ABSOLUTE gives 1, PERIODIC 2 and RELATIVE 0, ignoring case; any other text also leaves 0.
	  if(tType.equalsIgnoreCase("ABSOLUTE")){
	    tmpType=1;
	  }
	  else if(tType.equalsIgnoreCase("PERIODIC")){
	    tmpType=2;
	  }
	  else if(tType.equalsIgnoreCase("RELATIVE")){
	    tmpType=0;
	  }
	  dumpAPIName(318);
	  // getTimerDef receives the type code directly, so the TimerDef is typed from creation.
	  td=WFObjectFactory.getTimerDef(tmpType);
	  dumpAPISetValidate(318,true);
	}
	
	dumpAPIName(308);
	td.setName(tName);
	dumpAPISetValidate(308,true);
	
	if(tDesc!=null){
	  dumpAPIName(307);
	  td.setDescription(tDesc);
	  dumpAPISetValidate(307,true);
	}
	dumpAPIName(24);
	// The interval is stored as a LONG data item named after the timer itself: timer T1 with
	// interval 3600 adds data item T1 holding 3600, and the timer refers to it by the name T1.
	timerRef=p.addDataItemRef(tName,"LONG",tInterval);
	dumpAPISetValidate(24,true);
	// 309 and 303 are both opened around the single setTime call; confirming 303 first pops 303
	// and then confirming 309 pops 309, matching the stack order.
	dumpAPIName(309);
	dumpAPIName(303);
	td.setTime(timerRef.getName());
	dumpAPISetValidate(303,true);
	dumpAPISetValidate(309,true);
	
	// The mail action is added, removed and added again, which logs 299, 347 and 299 in turn; only
	// the second action stays on td.
	if((taType!=null)&&(taType.equalsIgnoreCase("SENDMAIL"))){
	  dumpAPIName(299);
	  ta=td.addTimerAction(1);
	  dumpAPISetValidate(299,true);
	  dumpAPIName(347);
	  td.removeTimerAction(ta);
	  dumpAPISetValidate(347,true);
	  dumpAPIName(299);
	  ta=td.addTimerAction(1);
	  dumpAPISetValidate(299,true);
	  // The cast relies on addTimerAction(1) returning a SendMailAction; the mail setters below
	  // are called on that typed view.
	  sma=(SendMailAction)ta;
	  dumpAPIName(298);
	  // The type is set again to 1 after creation and read back under 289: the comparison goes to
	  // dumpAPIValidate and 289 is then confirmed as a call.
	  ta.setType(1);
	  dumpAPISetValidate(298,true);
	  dumpAPIName(289);
	  if(ta.getType()==1){
	    dumpAPIValidate(289,true);
	  }
	  else{
	    dumpAPIValidate(289,false);
	  }
	  dumpAPISetValidate(289,true);
	  
	  // Each mail field follows one scheme: a STRING data item named timer name plus a suffix
	  // holds the text, the action stores only that data item name, and the read-back must return
	  // the same name. For timer T1, taFrom becomes data item T1From and getSendMailActionFrom
	  // must return T1From.
	  if(taFrom!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"From","STRING",taFrom);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(338);
	    // The SendMailAction setters used here are logged under 335 to 340; addPlanTimerList and
	    // addNodeTimer call the TimerAction setters, logged under 292 to 297.
	    sma.setSendMailActionFrom(timerRef.getName());
	    dumpAPISetValidate(338,true);
	    dumpAPIName(332);
	    if(sma.getSendMailActionFrom().equals(tName+"From")){
	      dumpAPIValidate(332,true);
	    }
	    else{
	      dumpAPIValidate(332,false);
	    }
	    dumpAPISetValidate(332,true);	      
	  }
	  
	  // To, Cc, Bcc, Subject and Body repeat the From steps with their own suffix and ids; a null
	  // argument skips only that field.
	  if(taTo!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"To","STRING",taTo);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(339);
	    sma.setSendMailActionTo(timerRef.getName());
	    dumpAPISetValidate(339,true);
	    dumpAPIName(333);
	    if(sma.getSendMailActionTo().equals(tName+"To")){
	      dumpAPIValidate(333,true);
	    }
	    else{
	      dumpAPIValidate(333,false);
	    }
	    dumpAPISetValidate(333,true);	      
	  }
	  if(taCc!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"Cc","STRING",taCc);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(337);
	    sma.setSendMailActionCc(timerRef.getName());
	    dumpAPISetValidate(337,true);
	    dumpAPIName(331);
	    if(sma.getSendMailActionCc().equals(tName+"Cc")){
	      dumpAPIValidate(331,true);
	    }
	    else{
	      dumpAPIValidate(331,false);
	    }
	    dumpAPISetValidate(331,true);	      
	  }
	  
	  if(taBcc!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"Bcc","STRING",taBcc);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(335);
	    sma.setSendMailActionBcc(timerRef.getName());
	    dumpAPISetValidate(335,true);
	    dumpAPIName(329);
	    if(sma.getSendMailActionBcc().equals(tName+"Bcc")){
	      dumpAPIValidate(329,true);
	    }
	    else{
	      dumpAPIValidate(329,false);
	    }
	    dumpAPISetValidate(329,true);	      
	  }
	  
	  if(taSubject!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"Subject","STRING",taSubject);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(340);
	    sma.setSendMailActionSubject(timerRef.getName());
	    dumpAPISetValidate(340,true);
	    dumpAPIName(334);
	    if(sma.getSendMailActionSubject().equals(tName+"Subject")){
	      dumpAPIValidate(334,true);
	    }
	    else{
	      dumpAPIValidate(334,false);
	    }
	    dumpAPISetValidate(334,true);	      
	  }
	  
	  if(taBody!=null){
	    dumpAPIName(24);
	    timerRef=p.addDataItemRef(tName+"Body","STRING",taBody);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(336);
	    sma.setSendMailActionBody(timerRef.getName());
	    dumpAPISetValidate(336,true);
	    dumpAPIName(330);
	    if(sma.getSendMailActionBody().equals(tName+"Body")){
	      dumpAPIValidate(330,true);
	    }
	    else{
	      dumpAPIValidate(330,false);
	    }
	    dumpAPISetValidate(330,true);	      
	  }
	}
	
	// The script action is decided by taScriptType on its own, so one call can add both a mail
	// action and a script action to the same timer.
	if((taScriptType!=null)&&(taScriptType.equalsIgnoreCase("SCRIPT"))){
	  dumpAPIName(299);
	  ta=td.addTimerAction(2);
	  dumpAPISetValidate(299,true);
	  // The cast relies on addTimerAction(2) returning a ScriptAction, whose setter is logged
	  // under 342 and getter under 341.
	  sa=(ScriptAction)ta;
	  dumpAPIName(298);
	  ta.setType(2);
	  dumpAPISetValidate(298,true);
	  dumpAPIName(289);
	  if(ta.getType()==2){
	    dumpAPIValidate(289,true);
	  }
	  else{
	    dumpAPIValidate(289,false);
	  }
	  dumpAPISetValidate(289,true);
	  
	  if(taScript!=null){
	    dumpAPIName(24);
	    // The script text goes into data item timer name plus Script, e.g. T1Script, and the
	    // action stores that name.
	    timerRef=p.addDataItemRef(tName+"Script","STRING",taScript);
	    dumpAPISetValidate(24,true);
	    dumpAPIName(342);
	    sa.setScriptAction(timerRef.getName());
	    dumpAPISetValidate(342,true);
	    dumpAPIName(341);
	    if(sa.getScriptAction().equals(tName+"Script")){
	      dumpAPIValidate(341,true);
	    }
	    else{
	      dumpAPIValidate(341,false);
	    }
	    dumpAPISetValidate(341,true);	      
	  }
	}
	
	dumpAPIName(43);
	// Only here does the finished timer join the plan; a failure anywhere above leaves td
	// unattached, though data items already added to p stay there.
	p.addTimer(td);
	dumpAPISetValidate(43,true);
	// Logs the timer name and interval, with 29 passed as the middle argument of this overload.
	dumpCheckpoint(28,tName,29,tInterval);
      }
      // Runs on every normal exit of this method, including when tName was null and nothing else
      // ran.
      stck.removeAllElements();
    }
    catch(ModelException fe){
      // Model failures are counted in fail; other exceptions, such as the null td case above, are
      // only logged by the next handler.
      int cApi=0;
      int len = stck.size();
      for(int i=0;i<=len-i;i++){
	cApi=((Integer) stck.pop()).intValue();
	if(i==0) {
	  dumpAPISetValidate(cApi,false); 
	}
	else {
	  dumpAPISetValidate(cApi, true);
	}
      }
      dumpIflowException(fe);
    }
    catch(Exception e){
      int cApi=0;
      int len= stck.size();
      for(int i=0;i<=len-i;i++){
	cApi=((Integer) stck.pop()).intValue();
	if(i==0) {
	  dumpAPISetValidate(cApi,false);
	}
	else {
	  
	  dumpAPISetValidate(cApi, true);
	}
      }
      dumpUserException(e);	
    }
  }
    
    /**
     * This method is used to add Different types of timers with proper timer actions (either mail or script action)
     * to the plan that is opened.
     * @param vtName  --> a vector containing the names of all the timers
     * @param vtDesc  --> a vector containing the description of all the timers
     * @param vtInterval --> a vector containing the interval of all the timers.
     * @param vtType --> a vector containing the type of all the timers.
     * @param vSendMail --> a vector containing the timer name and the Send mail properties based on timer name.
     * @param vScript -->  a vector containing the timer name, the script action type and the script. 
     */
    public void addPlanTimerList(Vector vtName,Vector vtDesc,Vector vtInterval,Vector vtType,Vector vSendMail,Vector vScript){
        int tmpType =0;
         TimerDef td = null;
         DataItemRef timerRef=null;
     	 TimerAction ta = null;
		 String timerName = null;
		 TimerAction ta1[] = null;
		 try{
         /* if the Vector is not empty */
         
             if(vtName.size() > 0 ) {
                 
                 // listLength is the number of new timers; vtInterval and, when non-empty, vtType
                 // must have an entry at each index, since both are read by position j.
                 int listLength = vtName.size();
                 /* the below for loop will select the timer type based on Type */
                 for(int j=0;j < vtName.size();j++) {
                     if(vtType.size()>0) {
                         if(((String)vtType.elementAt(j)).equalsIgnoreCase("ABSOLUTE")) {
                            tmpType = 1;    // Type absolute
                         }
                         else if(((String)vtType.elementAt(j)).equalsIgnoreCase("PERIODIC")) {
                            tmpType = 2;    // Type periodic
                         }
                         else if(((String)vtType.elementAt(j)).equalsIgnoreCase("RELATIVE")) {
           					tmpType = 0;	// Type Relative
          			 	 }
                         // if the Vector is empty then the timer type is Relative
                     }
                 }
                 
                 Vector exTimerVect = new Vector();     // stores the existing timer's in a vector to avoid overriding.
                 
                 // Existing plan timers are kept: they fill the front of the new array and the new
                 // timers follow, because setTimers below is given the complete array.
                 TimerDef[] exTimers = p.getTimers();
                 for (int i = 0; i < exTimers.length; i ++)
                 	exTimerVect.addElement(exTimers[i]);
                 // Sized for new plus existing, e.g. 2 existing and 3 new timers give an array of
                 // 5 with the new ones at indexes 2, 3 and 4.
                 TimerDef[] tDefs = new TimerDef[(listLength + exTimers.length)];
                 
                 // Add the list of new timers to the end of the TimerDef array
                 if(listLength > 0) {
                	 	int i = 0;
	                 
	                	/*
	                	 *  Re-populate the list of timers with the original list
	                	 */
			            for (i = 0; i < exTimers.length; i ++){
		    	         	// Copied through exTimerVect in the order getTimers returned them.
		    	         	tDefs[i] = (TimerDef)exTimerVect.elementAt(i);
		    	         }
						int k = 0;
						int j = 0;
		                // k walks the free slots after the copied timers while j indexes the input
		                // vectors, so j runs from 0 to listLength-1 as k runs up from
		                // exTimers.length.
		                for(k=i, j= 0; k < (i + listLength); k++,j++) {
		                    dumpAPIName(318);
		                    // The type comes from timerTypeAt for this index; an empty vtType
		                    // makes every new timer relative.
		                    td = WFObjectFactory.getTimerDef(timerTypeAt(vtType, j));
		                    dumpAPISetValidate(318,true);
		                    timerName = (String)vtName.elementAt(j);
		                   
		                    //Sets the name of the timer
		                    dumpAPIName(308);
		                    td.setName((String)vtName.elementAt(j));
		                    dumpAPISetValidate(308,true);
		                   	/*
		                   	 * This for loop set's the description of the timer
		                   	 */
		                    for(int x=0;x<vtDesc.size();x+=2) {
		                        // vtDesc holds name and description pairs; every pair whose name
		                        // matches this timer sets the description, so a later duplicate
		                        // pair wins.
		                        if(((String)vtDesc.elementAt(x)).equals(timerName)) {
		                            if(((String)vtDesc.elementAt(x+1))!=null) {
		                                 //Set description of a timer object
		                                dumpAPIName(307);
		                                td.setDescription((String)vtDesc.elementAt(x+1));
		                                dumpAPISetValidate(307,true);
		                            }
		                        }
		                   	 }
		                   	dumpAPIName(24);
		                    // As in addPlanTimer, the interval is held in a LONG data item named
		                    // after the timer, read from vtInterval at the same index j.
		                    timerRef = p.addDataItemRef(timerName,"LONG",(String)vtInterval.elementAt(j));
		                    dumpAPISetValidate(24,true);
		                    
		                    //Set's the time when the timer should fire when type is absolute otherwise interval of the timer
		                    dumpAPIName(309);
		                    dumpAPIName(303);
		                    // 309 and 303 bracket this one setTime call and are confirmed in
		                    // reverse order of opening.
		                    td.setTime(timerRef.getName());
		                    dumpAPISetValidate(303,true);
		                    dumpAPISetValidate(309,true);
		                    
		                    //If the Timer Action is of Type SEND MAIL
	                    	if(vSendMail.size()>0) {
	                       		// vSendMail holds groups of 8: timer name, action type, from, to,
	                       		// cc, bcc, subject, body; a group applies only when its first
	                       		// entry equals this timer's name.
	                       		for(int z=0;z<vSendMail.size();z+=8) {
	                            	if(timerName.equals((String)vSendMail.elementAt(z))) {
		                                // SET THE TYPE OF TIMER ACTION
		                                if((String)vSendMail.elementAt(z+1) != null) {
		                                    // Only a SENDMAIL type creates a new mail action here;
		                                    // the field steps below act on whatever ta currently
		                                    // holds.
		                                    String taType = (String)vSendMail.elementAt(z+1);
		                                    if(taType.equalsIgnoreCase("SENDMAIL")) {
		                                        dumpAPIName(299);
		                                        ta =td.addTimerAction(1);
		                                        dumpAPISetValidate(299,true);
		                                        dumpAPIName(298);
		                                        ta.setType(1);
		                                        dumpAPISetValidate(298,true);
		                                        dumpAPIName(289);
		                                        if(ta.getType() == 1) 
		                                        	dumpAPIValidate(289,true);	
		                                        else
		                                        	dumpAPIValidate(289,false);
		                                        dumpAPISetValidate(289,true);
		                                    }
		                                }
		                                // SET THE 'FROM IS' PROPERTY
		                                if((String)vSendMail.elementAt(z+2) != null) {
		                                    String taFrom = (String)vSendMail.elementAt(z+2);
		                                    dumpAPIName(24);
		                                    // Field data items are named timer name plus a suffix,
		                                    // e.g. timer T2 gives T2From, and the read-back under
		                                    // 286 must return that name.
		                                    timerRef = p.addDataItemRef(timerName+"From","STRING",taFrom);
		                                    dumpAPISetValidate(24,true);
		                                    
		                                    //SET's the Reference of the send mail action from  
		                                    dumpAPIName(295);
		                                    // Set through the TimerAction interface (295) rather
		                                    // than a SendMailAction cast.
		                                    ta.setSendMailActionFrom(timerRef.getName());
		                                    dumpAPISetValidate(295,true);
		                                    dumpAPIName(286);
		                     				if(ta.getSendMailActionFrom().equals(timerName+"From"))
		    									dumpAPIValidate(286,true);
		    								else
		    									dumpAPIValidate(286,false);
		                     
		    								dumpAPISetValidate(286,true);               
		                                }
		                             
		                                // SET THE TO PROPERTY 
		                                if((String)vSendMail.elementAt(z+3) != null) {
		                                    String taTo = (String)vSendMail.elementAt(z+3);
		                                    dumpAPIName(24);
		                                    timerRef = p.addDataItemRef(timerName+"To","STRING",taTo);
		                                    dumpAPISetValidate(24,true);
		                                    
		                                    //SET's the Reference to Send the mail to
		                                    dumpAPIName(296);
		                                    ta.setSendMailActionTo(timerRef.getName());
		                                    dumpAPISetValidate(296,true);
		                                    dumpAPIName(287);
		                     				if(ta.getSendMailActionTo().equals(timerName+"To")) 
		    									dumpAPIValidate(287,true);
		    								else
		    									dumpAPIValidate(287,false);
		                     
		    								dumpAPISetValidate(287,true);            
		                                }
		                             
		                                //SET THE CC PROPERTY
		                                if((String)vSendMail.elementAt(z+4) != null) {
		                                    String taCc = (String)vSendMail.elementAt(z+4);
		                                    dumpAPIName(24);
		                                    timerRef = p.addDataItemRef(timerName+"Cc","STRING",taCc);
		                                    dumpAPISetValidate(24,true);
		                                    
		                                    //SET's the Reference for Cc Property
		                                    dumpAPIName(294);
		                                    ta.setSendMailActionCc(timerRef.getName());
		                                    dumpAPISetValidate(294,true);
		                                    dumpAPIName(285);
		                     				if(ta.getSendMailActionCc().equals(timerName+"Cc"))
		    									dumpAPIValidate(285,true);
		    								else
		    									dumpAPIValidate(285,false);
		                     
		    								dumpAPISetValidate(285,true);           
		                                }
		                             
		                                // SET THE BCC PROPERTY
		                                if((String)vSendMail.elementAt(z+5) != null) {
		                                    String taBcc = (String)vSendMail.elementAt(z+5);
		                                    dumpAPIName(24);
		                                    timerRef = p.addDataItemRef(timerName+"Bcc","STRING",taBcc);
		                                    dumpAPISetValidate(24,true);
		                                    
		                                    //SET the Bcc property
		                                    dumpAPIName(292);
		                                    ta.setSendMailActionBcc(timerRef.getName());
		                                    dumpAPISetValidate(292,true);
		                                    dumpAPIName(283);
		                     				if(ta.getSendMailActionBcc().equals(timerName+"Bcc"))
		    									dumpAPIValidate(283,true);
		    								else
		    									dumpAPIValidate(283,false);
		                     
		    								dumpAPISetValidate(283,true);          
		                                }
		                             
		                                // SET THE SUBJECT PROPERTY
		                                if((String)vSendMail.elementAt(z+6) != null) {
		                                    String taSubject = (String)vSendMail.elementAt(z+6);
		                                    dumpAPIName(24);
		                                    timerRef = p.addDataItemRef(timerName+"Subject","STRING",taSubject);
		                                    dumpAPISetValidate(24, true);
		                                    
		                                    //SET's the Reference to Subject attribute of the property 
		                                    dumpAPIName(297);
		                                    ta.setSendMailActionSubject(timerRef.getName());
		                                    dumpAPISetValidate(297,true);
		                                    dumpAPIName(288);
		                     				if(ta.getSendMailActionSubject().equals(timerName+"Subject")) 
		    									dumpAPIValidate(288,true);
		    								else
		    									dumpAPIValidate(288,false);
		                     
		    								dumpAPISetValidate(288,true);             
		                                }
		                             
		                                // SET THE BODY PROPERTY
		                                if((String)vSendMail.elementAt(z+7) != null) {
		                                    String taBody = (String)vSendMail.elementAt(z+7);
		                                    dumpAPIName(24);
		                                    timerRef = p.addDataItemRef(timerName+"Body","STRING",taBody);
		                                    dumpAPISetValidate(24,true);
		                                    
		                                    // SET's the Reference for Body attribute of the property
		                                    dumpAPIName(293);
		                                    ta.setSendMailActionBody(timerRef.getName());
		                                    dumpAPISetValidate(293,true);
		                                    dumpAPIName(284);
		                     				if(ta.getSendMailActionBody().equals(timerName + "Body")) 
		    									dumpAPIValidate(284,true);
		    								else
		    									dumpAPIValidate(284,false);
		                     
		    								dumpAPISetValidate(284,true);          
		                                }
	                            	}
	                       	} 
	                    }
	                    
	                    // If the Timer Action is of SCRIPT
	                    if(vScript.size()>0) {
	                         // vScript holds groups of 3: timer name, action type, script text.
	                         for(int z=0;z<vScript.size();z+=3) {
		                         if(timerName.equals((String)vScript.elementAt(z))) {
		                        	//SET THE Type of the Timer Action to be Script Type
		                         	if((String)vScript.elementAt(z+1) != null) {
		                       			String taScriptType = (String)vScript.elementAt(z+1);
		                       			if(taScriptType.equalsIgnoreCase("SCRIPT")) {
		                       				dumpAPIName(299);
		                       				ta =td.addTimerAction(2);
		                       				dumpAPISetValidate(299,true);
		                       				dumpAPIName(298);
		                       				ta.setType(2);
		                       				dumpAPISetValidate(298,true);
		                       				dumpAPIName(289);
		                       				if(ta.getType() == 2) 
		                       					dumpAPIValidate(289,true);
		                       				else
		                       					dumpAPIValidate(289,false);
		                       				
		                       				dumpAPISetValidate(289,true);         
		                       			}
		                       		}		                                  
		                       		// ADD THE DATAITEMREF TO THE SCRIPT PROPERTY
		                       		if((String)vScript.elementAt(z+2) != null) {
		                       			String taScript = (String)vScript.elementAt(z+2);
		                       			if(taScript!=null) {
		                       				dumpAPIName(24);
		                       				// The script text is stored in data item timer name
		                       				// plus Script and attached under 291, then read back
		                       				// under 282.
		                       				timerRef = p.addDataItemRef(timerName+"Script","STRING",taScript);
		                       				dumpAPISetValidate(24,true);
		                       	
		                       				//SET's the dataitem into script's property
		                       				dumpAPIName(291);
		                               	  	ta.setScriptAction(timerRef.getName());
		                               	  	dumpAPISetValidate(291,true);
		                               	  	dumpAPIName(282);
		                       				if(ta.getScriptAction().equals(timerName + "Script")) 
		                       					dumpAPIValidate(282,true);
		                       				else
		                       					dumpAPIValidate(282,false);
		                       				
		                       				dumpAPISetValidate(282,true);         
		                       			}
		                       		}
	                            }
	                         }
	                    }
	                    dumpAPIName(305);
	                    // The actions are read back and passed straight to reorderTimerActions, so
	                    // the order set is the order just returned.
	                    ta1 = td.getTimerActions();
	                    dumpAPISetValidate(305,true);
	                    
	                    dumpAPIName(348);
	                    td.reorderTimerActions(ta1);
	                    dumpAPISetValidate(348,true);
	                    
	                    // Stores the finished timer in its slot; the array is complete only when
	                    // this loop ends.
	                    tDefs[k] = td;
	                }
	                
	                dumpAPIName(56);
	                // setTimers receives the existing and new timers together, and reorderTimers
	                // is then given the same array.
	                p.setTimers(tDefs);
	                dumpAPISetValidate(56,true);
	                dumpAPIName(55);
					p.reorderTimers(tDefs);
					dumpAPISetValidate(55,true);
				}
             }
		    // Clears the stack only after all timers are stored, so a failure midway leaves every
		    // id opened in that timer for the handler to unwind.
		    stck.removeAllElements();
       }
	   catch(ModelException me){
           int cApi = 0;
           int len = stck.size();
           
           // searches the contents in the stack object and pops an element of the stack and validate the it.
           for(int i=0;i<=len-i;i++) {
		   		cApi = ((Integer)stck.pop()).intValue();
				if(i==0)
				    dumpAPISetValidate(cApi,false); 
				else
				    dumpAPISetValidate(cApi,true);
			}
		   	dumpIflowException(me);
	   	   
       }
      
	   	catch(Exception e) {
		   	int cApi = 0;
           	int len = stck.size();
           	for(int i=0;i<=len-i;i++) {
		   		cApi = ((Integer)stck.pop()).intValue();
				if(i==0)
				    dumpAPISetValidate(cApi,false); 
				else
				    dumpAPISetValidate(cApi,true);
			}
		   	dumpUserException(e);
	   	}   		
	} 
    
    
    
    /**
     * Add a Timer Create Timer API
     * @param nName :Node Name to which the Timer need to add
     * @param tName :Timer Name
     * @param tDesc :Timer Description
     * @param tInterval :Timer Interval
     * @param tType :Timer Type 
     * @param taType :Timer Action Type
     * @param taFrom :SendMailFrom
     * @param taTo :SendMailTo
     * @param taCc :SendMailCc
     * @param taBcc :SendMailBcc
     * @param taSubject :SendMailSubject
     * @param taBody :SendMailBody
     * @param taScriptType :ScriptType
     * @param taScript :Script
     * @param taEscalateType :EscalateActionType
     * @param taEscalate :EscalateActionNameList
     * @param nFlag :Timer Node in Plan or Node 
     */
    public void addNodeTimer(String nName
            ,String tName
            ,String tDesc
            ,String tInterval
            ,String tType
            ,String taType
            ,String taFrom
            ,String taTo
            ,String taCc
            ,String taBcc
            ,String taSubject
            ,String taBody
            ,String taScriptType
            ,String taScript
            ,String taEscalateType
            ,String taEscalate
            ,boolean nFlag) {
        
        int tmpType = 0;//Default Relative Type Timer
        TimerDef td = null;
        DataItemRef timerRef = null;
        TimerAction ta = null;
        Node tNode =null;
        EscalateAction ea=null;
        int cApi =0;
        
        try{
            
            //Get Node in which the time has to be added
            if(nName!=null){
                // Scans v in name and node pairs without stopping, so when two nodes were
                // registered under the same name the later one is used.
                for(int i=0;i<v.size();i+=2){
                    if(((String)v.elementAt(i)).equals(nName)){
                        tNode = (Node)v.elementAt(i+1);
                        
                    }
                }
            }
            
            // An unknown node name leaves tNode null and the method only clears the stack, with
            // nothing logged.
            if(tNode!=null){
                //Only activity (2) and delay (8) nodes take timers
                if(tNode.getType()==Node.TYPE_ACTIVITY
                        ||  tNode.getType()==Node.TYPE_DELAY){
                    //Create a Timer Def
                    if(tName!=null){
                    	//set timer type
                    	if(tType!=null){
                    		// tType maps as in addPlanTimer; without tType, td stays null and the
                    		// first td call throws into the generic handler.
                    		if (tType.equalsIgnoreCase("ABSOLUTE"))
                                tmpType = 1;
                            else if (tType.equalsIgnoreCase("PERIODIC"))
                                tmpType = 2;
                            else if (tType.equalsIgnoreCase("RELATIVE"))
                                tmpType = 0;
                    		dumpAPIName(318);
                    		// The TimerDef is typed at creation, as in addPlanTimer.
                    		td = WFObjectFactory.getTimerDef(tmpType);
                    		dumpAPISetValidate(318,true);
                    	}
                        dumpAPIName(308);
                        td.setName(tName);
                        dumpAPISetValidate(308,true);
                        //to set description
                        if(tDesc!=null){
                            dumpAPIName(307);
                            td.setDescription(tDesc);
                            dumpAPISetValidate(307,true);
                        }
                        //Add the interval data item
                        dumpAPIName(24);

                        // Interval data item named after the timer, holding the interval text as a
                        // LONG value.
                        timerRef = p.addDataItemRef(tName,"LONG",tInterval);
                        dumpAPISetValidate(24,true);
                        //to set Interval
                        dumpAPIName(309);
                        dumpAPIName(303);
                        td.setTime(timerRef.getName());
                        dumpAPISetValidate(303,true);
                        dumpAPISetValidate(309,true);
                    }
                   
                    //Add TimerAction
                    if (taType!=null && taType.equalsIgnoreCase("SENDMAIL")) {

                                // Unlike addPlanTimer, the mail action is made by the factory
                                // (316) and then attached with addTimerAction(ta) (300), which
                                // exercises the other add overload.
                                dumpAPIName(316);
                                ta = WFObjectFactory.getTimerAction(1);
                                dumpAPISetValidate(316,true);
                                dumpAPIName(300);
                                // The action is attached before its fields are set, so the setters
                                // below change an action already held by td.
                                td.addTimerAction(ta);
                                dumpAPISetValidate(300,true);
                                
                                //Set Timer Action type
                                dumpAPIName(298);
                                // The type is set to 1 explicitly and read back under 289.
                                ta.setType(1);
                                dumpAPISetValidate(298,true);
                                dumpAPIName(289);
                                //accept input
                                if(ta.getType()==1){
                                    //Final Validate
                                    dumpAPIValidate(289,true);
                                }
                                else{
                                    //Final Validate
                                    dumpAPIValidate(289,false);
                                }
                                dumpAPISetValidate(289,true);

                                //Set Timer action From
                                if(taFrom!=null){
                                	// From, To, Cc, Bcc, Subject and Body each store a STRING data
                                	// item named tName plus a suffix and point the action at it; a
                                	// null argument skips that field.
                                	dumpAPIName(24);
                                    timerRef = p.addDataItemRef(tName+"From","STRING",taFrom);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(295);
                                    // Set through the TimerAction interface; the check below
                                    // expects the data item name, e.g. T1From for timer T1.
                                    ta.setSendMailActionFrom(timerRef.getName());
                                    dumpAPISetValidate(295,true);
                                    dumpAPIName(286);
                                    //accept the input
                                    if(ta.getSendMailActionFrom().equals(tName+"From")){
                                        //Final Validate
                                        dumpAPIValidate(286,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(286,false);
                                    }
                                    dumpAPISetValidate(286,true);

                                }
                                //Set Timer action To
                                if(taTo!=null){
                                	dumpAPIName(24);
                                    timerRef = p.addDataItemRef(tName+"To","STRING",taTo);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(296);
                                    ta.setSendMailActionTo(timerRef.getName());
                                    dumpAPISetValidate(296,true);
                                    dumpAPIName(287);
                                    //accept input
                                    if(ta.getSendMailActionTo().equals(tName+"To")){
                                        //Final Validate
                                        dumpAPIValidate(287,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(287,false);
                                    }
                                    dumpAPISetValidate(287,true);

                                }
                                //Set Timer action CC
                                if(taCc!=null){
                                	dumpAPIName(24);
                                    timerRef = p.addDataItemRef(tName+"Cc","STRING",taCc);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(294);
                                    ta.setSendMailActionCc(timerRef.getName());
                                    dumpAPISetValidate(294,true);
                                    dumpAPIName(285);
                                    //accept input
                                    if(ta.getSendMailActionCc().equals(tName+"Cc")){
                                        //Final Validate
                                        dumpAPIValidate(285,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(285,false);
                                    }
                                    dumpAPISetValidate(285,true);

                                }
                                //Set Timer action Bcc
                                if(taBcc!=null){
                                	dumpAPIName(24);
                                    timerRef = p.addDataItemRef(tName+"Bcc","STRING",taBcc);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(292);
                                    ta.setSendMailActionBcc(timerRef.getName());
                                    dumpAPISetValidate(292,true);
                                    dumpAPIName(283);
                                    //accept input
                                    if(ta.getSendMailActionBcc().equals(tName+"Bcc")){
                                        //Final Validate
                                        dumpAPIValidate(283,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(283,false);
                                    }
                                    dumpAPISetValidate(283,true);

                                }
                                //Set Timer action subject
                                if(taSubject!=null){
                                	dumpAPIName(24);
                                    timerRef = p.addDataItemRef(tName+"Subject","STRING",taSubject);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(297);
                                    ta.setSendMailActionSubject(timerRef.getName());
                                    dumpAPISetValidate(297,true);
                                    dumpAPIName(288);
                                    //accept input
                                    if(ta.getSendMailActionSubject().equals(tName+"Subject")){
                                        //Final Validate
                                        dumpAPIValidate(288,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(288,true);
                                    }
                                    dumpAPISetValidate(288,true);

                                }
                                //Set Timer action body
                                if(taBody!=null){
                                	dumpAPIName(24);
                                    timerRef = p.addDataItemRef(tName+"Body","STRING",taBody);
                                    dumpAPISetValidate(24,true);
                                    dumpAPIName(293);
                                    ta.setSendMailActionBody(timerRef.getName());
                                    dumpAPISetValidate(293,true);
                                    dumpAPIName(284);
                                    //accept input
                                    if(ta.getSendMailActionBody().equals(tName+"Body")){
                                        //Final Validate
                                        dumpAPIValidate(284,true);
                                    }
                                    else{
                                        //Final Validate
                                        dumpAPIValidate(284,false);
                                    }
                                    dumpAPISetValidate(284,true);

                                }
                            }
                        // The script action comes from the no-argument factory, has its type 2 set
                        // before it is attached, and is then read back to confirm the type.
                        if (taScriptType!=null&&taScriptType.equalsIgnoreCase("SCRIPT")) {
                            dumpAPIName(315);
                            //Make Script type action
                            ta = WFObjectFactory.getTimerAction();
                            dumpAPISetValidate(315,true);
                            //Set Timer Action Type
                            dumpAPIName(298);
                            // Type is set before addTimerAction here, whereas the mail action
                            // above is attached first and typed afterwards.
                            ta.setType(2);
                            dumpAPISetValidate(298,true);
                            //Add Timer Action to TimerDef
                            dumpAPIName(300);
                            // Attached with the same addTimerAction(ta) overload as the mail
                            // action.
                            td.addTimerAction(ta);
                            dumpAPISetValidate(300,true);
                            //accept input
                            dumpAPIName(289);
                            if(ta.getType()==2){
                                //Final Validate
                                dumpAPIValidate(289,true);
                            }
                            else{
                                //Final Validate
                                dumpAPIValidate(289,false);
                            }
                            dumpAPISetValidate(289,true);

                            //Set Timer action Script
                            if(taScript!=null){
                                dumpAPIName(24);
                                timerRef = p.addDataItemRef(tName+"Script","STRING",taScript);
                                dumpAPISetValidate(24,true);
                                dumpAPIName(291);
                                ta.setScriptAction(timerRef.getName());
                                dumpAPISetValidate(291,true);
                                dumpAPIName(282);
                                //accept input
                                if(ta.getScriptAction().equals(tName+"Script")){
                                    //Final Validate
                                    dumpAPIValidate(282,true);
                                }
                                else{
                                    //Final Validate
                                    dumpAPIValidate(282,false);
                                }
                                dumpAPISetValidate(282,true);

                            }
                        }

                    // Escalation uses addTimerAction(3) and casts the result to EscalateAction for
                    // the name list setter.
                    if (taEscalateType!=null && taEscalateType.equalsIgnoreCase("ESCALATE")) {
                            dumpAPIName(299);
                            //Make Escalate type action using add
                            ta =td.addTimerAction(3);
                            dumpAPISetValidate(299,true);
                            // The cast relies on addTimerAction(3) returning an EscalateAction.
                            ea =(EscalateAction)ta;
                            dumpAPIName(298);
                            ta.setType(3);
                            dumpAPISetValidate(298,true);
                            //accept input
                            dumpAPIName(289);
                            if(ta.getType()==3){
                                //Final Validate
                                dumpAPIValidate(289,true);
                            }
                            else{
                                //Final Validate
                                dumpAPIValidate(289,false);
                            }
                            dumpAPISetValidate(289,true);

                            //Set Timer action EscalateActionNameList
                            if(taEscalate!=null){
                                dumpAPIName(24);
                                // The escalation list text lives in data item tName plus
                                // EscalateList, e.g. T1EscalateList, and the action keeps that
                                // name.
                                timerRef = p.addDataItemRef(tName+"EscalateList","STRING",taEscalate);
                                dumpAPISetValidate(24,true);
                                dumpAPIName(343);
                                // Setter logged under 343 and getter under 344, both through the
                                // EscalateAction view.
                                ea.setEscalateActionNameList(timerRef.getName());
                                dumpAPISetValidate(343,true);
                                dumpAPIName(344);
                                //accept input
                                if(ea.getEscalateActionNameList().equals(tName+"EscalateList")){
                                    //Final Validate
                                    dumpAPIValidate(344,true);
                                }
                                else{
                                    //Final Validate
                                    dumpAPIValidate(344,false);
                                }
                                dumpAPISetValidate(344,true);

                            }
                        }
                    // nFlag picks the API under test: true uses the generic Node.addTimer (162),
                    // false casts to the node's own class and calls its addTimer (71 or 134).
                    if(nFlag){
                        //Add Created Timer in the plan
                    	dumpAPIName(162);
                         tNode.addTimer(td);
                         dumpAPISetValidate(162,true);
                    }
                    else{
                        // Only one of these two typed branches can run, since the outer test
                        // already limited tNode to activity or delay.
                        if(tNode.getType()==Node.TYPE_ACTIVITY){

                            ActivityNode an= null;
                            an = (ActivityNode)tNode;
                            dumpAPIName(71);
                            an.addTimer(td);
                            dumpAPISetValidate(71,true);
                        }
                        if(tNode.getType()==Node.TYPE_DELAY){

                            DelayNode dn =null;
                            dn = (DelayNode)tNode;
                            dumpAPIName(134);
                            dn.addTimer(td);
                            dumpAPISetValidate(134,true);
                        }
                    }
                    
                    // Logs the timer name and interval after the attach step.
                    dumpCheckpoint(28,tName,29,tInterval);
                }
            }
            // Runs for any name, found or not, so the stack is empty after every normal return.
            stck.removeAllElements();
        }catch (ModelException me) {
                int len = stck.size();
                
                for(int i=0;i<=len-i;i++){
                // The popped Integer is auto-unboxed into cApi here, where other handlers call
                // intValue explicitly.
                cApi =    (Integer)stck.pop();
                if(i==0){
                    this.dumpAPISetValidate(cApi,false);
                }
                else{
                    this.dumpAPISetValidate(cApi,true);
                }
                
                }
                
                dumpIflowException(me);
        }catch (Exception e) {
                int len = stck.size();
                
                for(int i=0;i<=len-i;i++){
                cApi =    (Integer)stck.pop();
                if(i==0){
                    this.dumpAPISetValidate(cApi,false);
                }
                else{
                    this.dumpAPISetValidate(cApi,true);
                }
                
                }
                
                dumpUserException(e);
        }
    }

    /**
     * Appends several timers to one node in a single setTimers call. The vectors follow the
     * addPlanTimerList layout, plus vEscalate in groups of 3 (timer name, action type, name list);
     * the node's existing timers stay at the front of the array.
     */
    public void addNodeTimerList(String nName, Vector vtName, Vector vtDesc, Vector vtInterval, Vector vtType, Vector vSendMail, Vector vScript, Vector vEscalate, boolean nFlag) {
        int tmpType = 0;
        // td starts as an empty TimerDef so the action check after the loop has an object even
        // when no timer is built; after the loop it holds the last timer built.
        TimerDef td = WFObjectFactory.getTimerDef();
        DataItemRef timerRef = null;
        TimerAction ta = null;
        String timerName = null;
        Node tNode = null;
        try {
            if (nName != null) {
                // Last match wins, as in addNodeTimer.
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String)v.elementAt(i)).equals(nName)) {
                        tNode = (Node)v.elementAt(i + 1);
                    }
                }
            }
            // An unknown node name skips everything, including the action check at the end.
            if (tNode != null) {
                if (vtName.size() > 0) {
                    int listLength = vtName.size();
                    for (int j = 0; j < vtName.size(); j++) {
                        if (vtType.size() > 0) {
                            if (((String)vtType.elementAt(j)).equalsIgnoreCase("ABSOLUTE")) {
                                tmpType = 1;
                            } else if (((String)vtType.elementAt(j)).equalsIgnoreCase("PERIODIC")) {
                                tmpType = 2;
                            } else if (((String)vtType.elementAt(j)).equalsIgnoreCase("RELATIVE")) {
                                tmpType = 0;
                            }
                        }
                    }//end of for loop
                    Vector exTimerVect = new Vector();
                    // Existing timers come from the node, not the plan, and are copied to the
                    // front of tDefs.
                    TimerDef exTimers[] = tNode.getTimers();
                    for (int i = 0; i < exTimers.length; i++) {
                        exTimerVect.addElement(exTimers[i]);
                    }
                    // Sized for existing plus new timers, so 1 existing and 2 new give 3 slots
                    // with the new ones at 1 and 2.
                    TimerDef tDefs[] = new TimerDef[listLength + exTimers.length];
                    if (listLength > 0) {
                        int i = 0;
                        for (i = 0; i < exTimers.length; i++) tDefs[i] = (TimerDef)exTimerVect.elementAt(i);

                        int k = 0;
                        int j = 0;
                        // k is advanced by the loop header and j at the bottom of the body,
                        // keeping j equal to k minus the number of existing timers.
                        for (k = i, j = 0; k < i + listLength; k++) {
                            dumpAPIName(317);
                            // Here the timer is made untyped (317) and its type set afterwards
                            // with setType (310), the other way round from addPlanTimerList.
                            td = WFObjectFactory.getTimerDef();
                            dumpAPISetValidate(317, true);
                            dumpAPIName(310);
                            // The type for this index comes from timerTypeAt, so an empty vtType
                            // gives a relative timer.
                            td.setType(timerTypeAt(vtType, j));
                            dumpAPISetValidate(310, true);
                            timerName = (String)vtName.elementAt(j);
                            dumpAPIName(308);
                            td.setName((String)vtName.elementAt(j));
                            dumpAPISetValidate(308, true);
                            for (int x = 0; x < vtDesc.size(); x = x + 2) {
                                if (((String)vtDesc.elementAt(x)).equals(timerName)) {
                                    if ((String)vtDesc.elementAt(x + 1) != null) {
                                        dumpAPIName(307);
                                        td.setDescription((String)vtDesc.elementAt(x + 1));
                                        dumpAPISetValidate(307, true);
                                    }
                                }
                            }
                            dumpAPIName(24);
                            timerRef = p.addDataItemRef(timerName, "LONG", (String)vtInterval.elementAt(j));
                            dumpAPISetValidate(24, true);
                            dumpAPIName(309);
                            // Only 309 is opened around setTime here; the plan timer methods open
                            // both 309 and 303.
                            td.setTime(timerRef.getName());
                            dumpAPISetValidate(309, true);
                            if (vSendMail.size() > 0) {
                                // Mail groups of 8 are matched by timer name exactly as in
                                // addPlanTimerList, with the same data item suffixes and ids.
                                for (int z = 0; z < vSendMail.size(); z = z + 8) {
                                    if (timerName.equals((String)vSendMail.elementAt(z))) {
                                        if ((String)vSendMail.elementAt(z + 1) != null) {
                                            String taType = (String)vSendMail.elementAt(z + 1);
                                            if (taType.equalsIgnoreCase("SENDMAIL")) {
                                                dumpAPIName(299);
                                                ta = td.addTimerAction(1);
                                                dumpAPISetValidate(299, true);
                                                dumpAPIName(298);
                                                ta.setType(1);
                                                dumpAPISetValidate(298, true);
                                                dumpAPIName(289);
                                                if (ta.getType() == 1) {
                                                    dumpAPIValidate(289, true);
                                                } else {
                                                    dumpAPIValidate(289, false);
                                                }
                                                dumpAPISetValidate(289, true);
                                            }
                                        }
                                        if ((String)vSendMail.elementAt(z + 2) != null) {
                                            String taFrom = (String)vSendMail.elementAt(z + 2);
                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName + "From", "STRING", taFrom);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(295);
                                            ta.setSendMailActionFrom(timerRef.getName());
                                            dumpAPISetValidate(295, true);
                                            dumpAPIName(286);
                                            if ((ta.getSendMailActionFrom()).equals(timerName + "From")) {
                                                dumpAPIValidate(286, true);
                                            } else {
                                                dumpAPIValidate(286, false);
                                            }
                                            dumpAPISetValidate(286, true);
                                        }
                                        if ((String)vSendMail.elementAt(z + 3) != null) {
                                            String taTo = (String)vSendMail.elementAt(z + 3);
                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName + "To", "STRING", taTo);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(296);
                                            ta.setSendMailActionTo(timerRef.getName());
                                            dumpAPISetValidate(296, true);
                                            dumpAPIName(287);
                                            if ((ta.getSendMailActionTo()).equals(timerName + "To")) {
                                                dumpAPIValidate(287, true);
                                            } else {
                                                dumpAPIValidate(287, false);
                                            }
                                            dumpAPISetValidate(287, true);
                                        }
                                        if ((String)vSendMail.elementAt(z + 4) != null) {
                                            String taCc = (String)vSendMail.elementAt(z + 4);
                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName + "Cc", "STRING", taCc);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(294);
                                            ta.setSendMailActionCc(timerRef.getName());
                                            dumpAPISetValidate(294, true);
                                            dumpAPIName(285);
                                            if ((ta.getSendMailActionCc()).equals(timerName + "Cc")) {
                                                dumpAPIValidate(285, true);
                                            } else {
                                                dumpAPIValidate(285, false);
                                            }
                                            dumpAPISetValidate(285, true);
                                        }
                                        if ((String)vSendMail.elementAt(z + 5) != null) {
                                            String taBcc = (String)vSendMail.elementAt(z + 5);
                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName + "Bcc", "STRING", taBcc);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(292);
                                            ta.setSendMailActionBcc(timerRef.getName());
                                            dumpAPISetValidate(292, true);
                                            dumpAPIName(283);
                                            if ((ta.getSendMailActionBcc()).equals(timerName + "Bcc")) {
                                                dumpAPIValidate(283, true);
                                            } else {
                                                dumpAPIValidate(283, false);
                                            }
                                            dumpAPISetValidate(283, true);
                                        }
                                        if ((String)vSendMail.elementAt(z + 6) != null) {
                                            String taSubject = (String)vSendMail.elementAt(z + 6);
                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName + "Subject", "STRING", taSubject);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(297);
                                            ta.setSendMailActionSubject(timerRef.getName());
                                            dumpAPISetValidate(297, true);
                                            dumpAPIName(288);
                                            if ((ta.getSendMailActionSubject()).equals(timerName + "Subject")) {
                                                dumpAPIValidate(288, true);
                                            } else {
                                                dumpAPIValidate(288, false);
                                            }
                                            dumpAPISetValidate(288, true);
                                        }
                                        if ((String)vSendMail.elementAt(z + 7) != null) {
                                            String taBody = (String)vSendMail.elementAt(z + 7);
                                            dumpAPIName(24);
                                            timerRef = p.addDataItemRef(timerName + "Body", "STRING", taBody);
                                            dumpAPISetValidate(24, true);
                                            dumpAPIName(293);
                                            ta.setSendMailActionBody(timerRef.getName());
                                            dumpAPISetValidate(293, true);
                                            dumpAPIName(284);
                                            if ((ta.getSendMailActionBody()).equals(timerName + "Body")) {
                                                dumpAPIValidate(284, true);
                                            } else {
                                                dumpAPIValidate(284, false);
                                            }
                                            dumpAPISetValidate(284, true);
                                        }
                                    }//end of if statement - if(timerName.equals(vSendMail.elementAt(z)))
                                }//end of for loop - for(int z=0;z<vSendMail.size();z=z+8)
                            }//end of if statement - if(vSendMail.size()>0)
                            if (vScript.size() > 0) {
                                for (int z = 0; z < vScript.size(); z = z + 3) {
                                    if (timerName.equals((String)vScript.elementAt(z))) {
                                        if ((String)vScript.elementAt(z + 1) != null) {
                                            String taScriptType = (String)vScript.elementAt(z + 1);
                                            if (taScriptType.equalsIgnoreCase("SCRIPT")) {
                                                dumpAPIName(24);
                                                ta = td.addTimerAction(2);
                                                dumpAPISetValidate(24, true);
                                                dumpAPIName(298);
                                                ta.setType(2);
                                                dumpAPISetValidate(298, true);
                                                dumpAPIName(289);
                                                if (ta.getType() == 2) {
                                                    dumpAPIValidate(289, true);
                                                } else {
                                                    dumpAPIValidate(289, false);
                                                }
                                                dumpAPISetValidate(289, true);
                                            }
                                        }
                                        if ((String)vScript.elementAt(z + 2) != null) {
                                            String taScript = (String)vScript.elementAt(z + 2);
                                            if (taScript != null) {
                                                dumpAPIName(24);
                                                timerRef = p.addDataItemRef(timerName + "Script", "STRING", taScript);
                                                dumpAPISetValidate(24, true);
                                                dumpAPIName(291);
                                                ta.setScriptAction(timerRef.getName());
                                                dumpAPISetValidate(291, true);
                                                dumpAPIName(282);
                                                if ((ta.getScriptAction()).equals(timerName + "Script")) {
                                                    dumpAPIValidate(282, true);
                                                } else {
                                                    dumpAPIValidate(282, false);
                                                }
                                                dumpAPISetValidate(282, true);
                                            }
                                        }
                                    }//end of if statement - if(timerName.equals(vScript.elementAt(z)))
                                }//end of for loop - for(int z=0;z<vScript.size();z=z+3)
                            }//end of if statement - if(vScript.size()>0)
                            if (vEscalate.size() > 0) {
                                // vEscalate groups of 3: timer name, action type, name list;
                                // ESCALATE adds an action of type 3.
                                for (int z = 0; z < vEscalate.size(); z = z + 3) {
                                    if (timerName.equals((String)vEscalate.elementAt(z))) {
                                        if ((String)vEscalate.elementAt(z + 1) != null) {
                                            String taEscalateType = (String)vEscalate.elementAt(z + 1);
                                            if (taEscalateType.equalsIgnoreCase("ESCALATE")) {
                                                dumpAPIName(24);
                                                ta = td.addTimerAction(3);
                                                dumpAPISetValidate(24, true);
                                                dumpAPIName(298);
                                                ta.setType(3);
                                                dumpAPISetValidate(298, true);
                                                dumpAPIName(289);
                                                if (ta.getType() == 3) {
                                                    dumpAPIValidate(289, true);
                                                } else {
                                                    dumpAPIValidate(289, false);
                                                }
                                                dumpAPISetValidate(289, true);
                                            }
                                        }
                                        if ((String)vEscalate.elementAt(z + 2) != null) {
                                            String taEscalate = (String)vEscalate.elementAt(z + 2);
                                            if (taEscalate != null) {
                                                dumpAPIName(24);
                                                // The list text is stored in data item timer name
                                                // plus EscalateList.
                                                timerRef = p.addDataItemRef(timerName + "EscalateList", "STRING", taEscalate);
                                                dumpAPISetValidate(24, true);
                                                dumpAPIName(290);
                                                // Set through the TimerAction setter (290) and read
                                                // back under 281, rather than through an
                                                // EscalateAction cast as in addNodeTimer.
                                                ta.setEscalateActionNameList(timerRef.getName());
                                                dumpAPISetValidate(290, true);
                                                dumpAPIName(281);
                                                if ((ta.getEscalateActionNameList()).equals(timerName + "EscalateList")) {
                                                    dumpAPIValidate(281, true);
                                                } else {
                                                    dumpAPIValidate(281, false);
                                                }
                                                dumpAPISetValidate(281, true);
                                            }
                                        }
                                    }//end of if statement - if(timerName.equals(vEscalate.elementAt(z)))
                                }//end of for loop - for(int z=0;z<vEscalate.size();z=z+3)
                            }//end of if statement - if(vEscalate.size()>0)
                            // The slot after the copied timers receives this timer; j then moves
                            // to the next input index.
                            tDefs[k] = td;
                            j++;
                        }//end of for statement - for (k = i, j = 0; k < i + listLength; k++)
                        // Like addNodeTimer, nFlag chooses the generic Node calls (197, 187) or
                        // the typed ActivityNode (92, 95) or DelayNode (149, 151) calls; for a
                        // node of any other type with nFlag false, neither typed branch runs and
                        // the built timers are not stored.
                        if (nFlag) {
                            dumpAPIName(197);
                            tNode.setTimers(tDefs);
                            dumpAPISetValidate(197, true);
                            dumpAPIName(187);
                            tNode.reorderTimers(tDefs);
                            dumpAPISetValidate(187, true);
                        } else {
                            // Each typed branch sets the full array and then reorders with the
                            // same array.
                            if (tNode.getType() == Node.TYPE_ACTIVITY) {
                                ActivityNode an = null;
                                an = (ActivityNode)tNode;
                                dumpAPIName(92);
                                an.setTimers(tDefs);
                                dumpAPISetValidate(92, true);
                                dumpAPIName(95);
                                an.reorderTimers(tDefs);
                                dumpAPISetValidate(95, true);
                            }
                            if (tNode.getType() == Node.TYPE_DELAY) {
                                DelayNode dn = null;
                                dn = (DelayNode)tNode;
                                dumpAPIName(149);
                                dn.setTimers(tDefs);
                                dumpAPISetValidate(149, true);
                                dumpAPIName(151);
                                dn.reorderTimers(tDefs);
                                dumpAPISetValidate(151, true);
                            }
                        }
                    }//end of if statement - if(listLength>0)
                }//end of if statement - if(vtName.size()>0)
                // Checks the actions of td only, which is the last timer built, or the empty one
                // from the start when none was built.
                dumpAPIName(305);
                TimerAction tmpTa[] = td.getTimerActions();
                dumpAPISetValidate(305, true);
                if (tmpTa.length > 0) {
                    for (int k = 0; k < tmpTa.length; k++) {
                        dumpAPIName(298);
                        // Each action must report type 1, 2 or 3 for the 298 comparison to pass.
                        if (tmpTa[k].getType() == 1 || tmpTa[k].getType() == 2 || tmpTa[k].getType() == 3) {
                            dumpAPIValidate(298, true);
                        } else {
                            dumpAPIValidate(289, false);
                        }
                        dumpAPISetValidate(289, true);
                    }
                }//end of if statement if(tmpTa.length>0)
            }//end of if statement - if(tNode!=null)
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }//end of method - addNodeTimerList

    /**
     * Attaches one form, by name and path, to a start or activity node registered in v; other node
     * types are passed over after the 184 type check.
     */
    public void addForm(String nName, String fName, String fPath, boolean nFlag) {
        //this method adds a form to nodes
        Node tNode = null;
        try {
            // nName null skips the call; an nName that matches no entry leaves tNode null and the
            // getType call throws into the generic handler with 184 reported as failed.
            if (nName != null) {
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String)v.elementAt(i)).equals(nName)) {
                        tNode = (Node)v.elementAt(i + 1);
                    }
                }

                // 184 stays open across the type test and the add call, and is confirmed after
                // both.
                dumpAPIName(184);
                if (tNode.getType() == Node.TYPE_START || tNode.getType() == Node.TYPE_ACTIVITY) {
                    // nFlag true exercises Node.addForm (154); false calls the typed addForm on
                    // ActivityNode (70) or StartNode (57).
                    if (nFlag) {
                        dumpAPIName(154);
                        tNode.addForm(fName, fPath);
                        dumpAPISetValidate(154, true);
                    } else {
                        if (tNode.getType() == Node.TYPE_ACTIVITY) {
                            ActivityNode an = null;
                            an = (ActivityNode)tNode;
                            dumpAPIName(70);
                            an.addForm(fName, fPath);
                            dumpAPISetValidate(70, true);
                        }
                        if (tNode.getType() == Node.TYPE_START) {
                            StartNode sn = null;
                            sn = (StartNode)tNode;
                            dumpAPIName(57);
                            sn.addForm(fName, fPath);
                            dumpAPISetValidate(57, true);
                        }
                    }
                }
                dumpAPISetValidate(184, true);
            }//end of if statement - if(nName!=null)
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /**
     * Replaces a start or activity node's forms with its current forms followed by the given ones,
     * so the net effect is an append.
     */
    public void setForms(String nName, Vector formName, Vector formPath, boolean nFlag) {
        //this method appends the given forms to the node's existing forms
        Node tNode = null;
        int tType = 0;
        // Read before the try, so a null formName throws to the caller instead of being logged.
        int listLength = formName.size();
        String tStr = null;
        FormRef fRef[] = null;
        FormRef fRef1[] = null;
        try {
            if (nName != null) {
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String)v.elementAt(i)).equals(nName)) {
                        tNode = (Node)v.elementAt(i + 1);
                    }
                }
            }
            // An unknown node name leaves tNode null, and the method only clears the stack.
            if (tNode != null) {
                dumpAPIName(184);
                if (tNode.getType() == Node.TYPE_ACTIVITY || tNode.getType() == Node.TYPE_START) {
                    if (listLength > 0) {
                        // Each existing form is copied into a new FormRef built from its name and
                        // path rather than reused.
                        fRef1 = tNode.getForms();
                        // For example 1 existing form and 2 new names give 3 slots: the copy at 0
                        // and the new forms at 1 and 2.
                        fRef = new FormRef[listLength + fRef1.length];
                        int i = 0;
                        dumpAPIName(345);
                        for (i = 0; i < fRef1.length; i++) {
                            // 345 covers the whole copy loop as one call.
                            fRef[i] = WFObjectFactory.getFormRef(fRef1[i].getName(), fRef1[i].getPath());
                        }
                        dumpAPISetValidate(345, true);
                        // 325 and 326 are both opened for the fill loop and confirmed together
                        // after it.
                        dumpAPIName(325);
                        dumpAPIName(326);
                        int k = 0;
                        if (k < listLength) {
                            for (int j = i; j < (listLength + fRef1.length); j++) {
                                // New FormRefs start with empty name and path and are filled from
                                // formName and formPath at the same index k, so both vectors must
                                // have the same length.
                                fRef[j] = WFObjectFactory.getFormRef("", "");
                                fRef[j].setName((String)formName.elementAt(k));
                                fRef[j].setPath((String)formPath.elementAt(k));
                                k++;
                            }
                        }
                        dumpAPISetValidate(325, true);
                        dumpAPISetValidate(326, true);
                        // nFlag true calls Node.setForms (159); false calls the typed setForms on
                        // ActivityNode (86) or StartNode (66).
                        if (nFlag) {
                            dumpAPIName(159);
                            tNode.setForms(fRef);
                            dumpAPISetValidate(159, true);
                        } else {
                            if (tNode.getType() == Node.TYPE_ACTIVITY) {
                                ActivityNode an = null;
                                an = (ActivityNode)tNode;
                                dumpAPIName(86);
                                an.setForms(fRef);
                                dumpAPISetValidate(86, true);
                            }
                            if (tNode.getType() == Node.TYPE_START) {
                                StartNode sn = null;
                                sn = (StartNode)tNode;
                                dumpAPIName(66);
                                sn.setForms(fRef);
                                dumpAPISetValidate(66, true);
                            }
                        }
                    }//end of if statement - if(listLength>0)
                }//end of if - if(tNode.getType()==2 || tNode.getType()==0)
                dumpAPISetValidate(184, true);
            }//end of if statement - if(tNode!=null)
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }//end of method - public void setForms(String nName,Vector formName,Vector formPath,boolean nFlag)

    /**
     * Adds a start node to p, applies the optional description and position, and registers it in v
     * and valV so later checks can find it by name.
     */
    public void addStartNode(String Name, String Desc, int x, int y) {
        try {
            dumpAPIName(21);
            dumpCheckpoint(4);
            // The node is named at creation; setName below sets the same name again through the
            // typed setter, which is what logs 67.
            StartNode sn = (StartNode)p.addNode(Name, Node.TYPE_START);
            dumpAPISetValidate(21, true);
            if (Name != null) {
                // Setter ids 67 (name), 65 (description) and 68 (position) pair with the getter
                // ids 60, 58 and 63 checked in getStartNodeProp.
                dumpAPIName(67);
                sn.setName(Name);
                dumpAPISetValidate(67, true);
            }
            if (Desc != null) {
                dumpAPIName(65);
                sn.setDesc(Desc);
                dumpAPISetValidate(65, true);
            }
            // A position is set when either coordinate is positive, so (0, 40) is applied but (0,
            // 0) keeps the position the node was created with.
            if (x > 0 || y > 0) {
                dumpAPIName(68);
                sn.setPosition(new Point(x, y));
                dumpAPISetValidate(68, true);
            }
            // Registering after all setters means a failed setter leaves the node in p but absent
            // from v, so later lookups by name will not find it.
            addToVector(Name, (Node)sn);
            addToValVector(Name, sn.getPlan(), sn.getNodeId());
            // Logs the name and the id read back from the node.
            dumpCheckpoint(30, sn.getName(), sn.getNodeId());
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= len - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

  /**
   * Adds an activity node with optional description, role, position, prologue, epilogue and role
   * script; each non-null argument adds one logged setter call.
   */
  public void addActivityNode(String Name, String Desc, String Role, int x, int y, String proScript, String epiScript, String roleScript)
  {
    int tmpType = 0;
    try
    {
      dumpCheckpoint(5);

      dumpAPIName(21);
      // The cast matches the node type requested; the same holds for each typed add...Node method
      // below.
      ActivityNode an = (ActivityNode) p.addNode(Name, Node.TYPE_ACTIVITY);
      dumpAPISetValidate(21, true);

      if (Name != null)
      {
        // Setter ids 87 name, 84 description, 90 role, 88 position, 89 prologue, 85 epilogue and
        // 91 role script pair with getter ids 75, 72, 80, 78, 79, 73 and 81 in
        // getActivityNodeProp.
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
      // Registers the node in v and its plan and id in valV; getActivityNodeProp later finds it by
      // the same Name.
      addToVector(Name, (Node) an);
      addToValVector(Name, an.getPlan(), an.getNodeId());
      // Checkpoint 31 is the activity counterpart of checkpoint 30 for start nodes.
      dumpCheckpoint(31, an.getName(), an.getNodeId());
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
   * Adds a condition node; the optional condAttr is set on the node's ConditionSpec and the spec
   * is then written back with setConditionSpec.
   */
  public void addConditionNode(String Name, String Desc, int x, int y, String proScript, String epiScript, String condAttr)
  {
    ConditionNode cn = null;
    ConditionSpec cs = null;
    try
    {
      dumpCheckpoint(56);

      dumpAPIName(21);
      // Setter ids 130 name, 129 description, 132 position, 133 prologue and 131 epilogue pair
      // with getter ids 123, 121, 126, 127 and 122 in getConditionNodeProp.
      cn = (ConditionNode) p.addNode(Name, Node.TYPE_CONDITION);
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
        cs = cn.getConditionSpec();
        dumpAPISetValidate(120, true);

        dumpAPIName(269);
        cs.setConditionAttribute(condAttr);
        dumpAPISetValidate(269, true);

        // setting attributes in Node.
        dumpAPIName(346);
        // Writing the changed spec back is logged as 346; addNode, by contrast, changes the spec
        // it reads without this step.
        cn.setConditionSpec(cs);
        dumpAPISetValidate(346, true);
      }
      // Branch specs for this node's outgoing arrows are applied later, by addArrow through
      // setCondSpecInfo, not here.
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
   * Adds an AND node with optional description, position and epilogue; no prologue is set on AND
   * nodes here.
   */
  public void addAndNode(String Name, String Desc, int x, int y, String epiScript)
  {
    try
    {
      dumpCheckpoint(7);
      dumpAPIName(21);
      AndNode an = (AndNode) p.addNode(Name, Node.TYPE_AND);
      dumpAPISetValidate(21, true);

      if (Name != null)
      {
        // Setter ids 106 name, 104 description, 107 position and 105 epilogue pair with getter ids
        // 99, 97, 102 and 98 in getAndNodeProp.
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
      // Registers the node so getAndNodeProp and addArrow can find it by name.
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
   * Same steps as addAndNode for an OR node.
   */
  public void addOrNode(String Name, String Desc, int x, int y, String epiScript)
  {
    try
    {
      dumpCheckpoint(6);
      dumpAPIName(21);
      OrNode on = (OrNode) p.addNode(Name, Node.TYPE_OR);
      dumpAPISetValidate(21, true);

      if (Name != null)
      {
        // Setter ids 118 name, 116 description, 119 position and 117 epilogue pair with getter ids
        // 110, 115, 112 and 109 in getOrNodeProp.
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
   * Adds a delay node with optional prologue and epilogue; timers are attached later through
   * addNodeTimer or addNodeTimerList.
   */
  public void addDelayNode(String Name, String Desc, int x, int y, String proScript, String epiScript)
  {
    int tmpType = 0;
    try
    {
      dumpCheckpoint(8);
      dumpAPIName(21);
      DelayNode dn = (DelayNode) p.addNode(Name, Node.TYPE_DELAY);
      dumpAPISetValidate(21, true);

      if (Name != null)
      {
        // Setter ids 145 name, 144 description, 147 position, 148 prologue and 146 epilogue pair
        // with getter ids 137, 135, 140, 141 and 136 in getDelayNodeProp.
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
      // valV is filled before v here; the two vectors are independent, so the order has no effect
      // on lookups.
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
   * Finds a saved plan by name in a fresh object list and returns its id, or 0 when no plan has
   * that name or a call fails.
   */
  public long getSubPlanId(String planName)
  {
    Plan tempPlan = null;
    Plan childPlan = null;
    long chId = 0;
    try
    {
      dumpAPIName(319);
      // Replaces wfol, so a list opened by addWFObjectListener is no longer reachable through wfol
      // after this.
      wfol = WFObjectFactory.getWFObjectList(wfSession);
      dumpAPISetValidate(319, true);

      dumpAPIName(312);
      // Opened without notification, unlike addWFObjectListener, with the same list code 8.
      wfol.openList(8);
      dumpAPISetValidate(312, true);

      dumpAPIName(311);
      // Every object from this list is cast to Plan in the loop below.
      Object[] obj = wfol.getAllObjects();
      dumpAPISetValidate(311, true);

      // Stops at the first plan with the name; if none matches, tempPlan ends as the last plan in
      // the list.
      for (int i = 0; i < obj.length; i++)
      {
        tempPlan = (Plan) obj[i];
        if ((tempPlan.getName()).equals(planName)) break;
      } // for loop end.

      // When the list is empty tempPlan is null, this test is skipped and the getId call below
      // throws, so the method logs the exception and returns 0.
      if ((tempPlan != null) && !(tempPlan.getName()).equals(planName))
      {
        // No plan has the given name.
        stck.removeAllElements();
        return chId;
      }

      dumpAPIName(314);
      // Fetches a Plan object for the found id through the session; the id returned comes from
      // this fetched plan.
      childPlan = WFObjectFactory.getPlan(tempPlan.getId(), wfSession);
      dumpAPISetValidate(314, true);

      dumpAPIName(47);
      // The id is recorded in childPlanId here, and the callers record it again after this method
      // returns.
      childPlanId.addElement(new Long(tempPlan.getId()));
      dumpAPISetValidate(47, true);

      if (childPlan != null)
      {
        dumpAPIName(47);
        // 47 brackets reading the id from the fetched plan.
        chId = childPlan.getId();
        dumpAPISetValidate(47, true);
        // Clears the stack itself, so any ids a caller had pushed before calling are dropped as
        // well.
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
    // Reached only after an exception; chId is still 0 unless the failure came after it was set.
    return chId;
  } // getSubPlanId.

  /**
   * Adds a sub process node linked to the plan named planName; without a plan of that name no node
   * is created and an error line is logged.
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
        // getSubPlanId returns 0 for an unknown plan, which skips node creation.
        pId = getSubPlanId(planName);
        if (pId > 0)
        {
          // storing childPlanIds in vector.
          childPlanId.addElement(new Long(pId));

          dumpAPIName(21);
          dumpCheckpoint(9);
          // Setter ids 221 name, 219 description, 222 position, 223 prologue, 220 epilogue and 224
          // sub plan id pair with getter ids 211, 209, 214, 215, 210 and 216 in
          // getSubProcessNodeProp.
          spn = (SubProcessNode) p.addNode(Name, Node.TYPE_SUB_PROCESS);
          dumpAPISetValidate(21, true);

          dumpAPIName(224);
          // The link stores the child plan id on the node; getSubProcessNodeProp later compares it
          // with a fresh lookup of the same name.
          spn.setSubPlanId(pId);
          dumpAPISetValidate(224, true);
        } // end of child plan id if oc
      } // end of planName if con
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
        // Also logged when planName is null, with null printed as the plan name.
        Log.println(0, "ERROR  : " + "Child Plan :-" + planName + " Does not Exist");
      } // end of else span node null condition.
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
   * Same steps as addSubProcessNode for a chained process node, storing the plan id with
   * setChainedPlanId.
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
        // A plan name that resolves to 0 leaves chn null, and the error line below is logged
        // instead.
        pId = getSubPlanId(planName);
        if (pId > 0)
        {
          // storing childPlanIds in vector.
          childPlanId.addElement(new Long(pId));

          dumpCheckpoint(10);
          dumpAPIName(21);
          // Setter ids 240 name, 238 description, 241 position, 242 prologue, 239 epilogue and 237
          // chained plan id pair with getter ids 230, 228, 233, 234, 229 and 227 in
          // getChainedProcessNodeProp.
          chn = (ChainedProcessNode) p.addNode(Name, Node.TYPE_CHAINED_PROCESS);
          dumpAPISetValidate(21, true);

          dumpAPIName(237);
          // getChainedProcessNodeProp later compares this id with a fresh getSubPlanId lookup of
          // the same plan name.
          chn.setChainedPlanId(pId);
          dumpAPISetValidate(237, true);
        } // end of child plan id if oc
      } // end of planName if con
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
   * Adds an exit node with optional description and position; no scripts are set on exit nodes
   * here.
   */
  public void addExitNode(String Name, String Desc, int x, int y)
  {
    try
    {
      dumpAPIName(21);
      dumpCheckpoint(11);
      // Setter ids 250 name, 249 description and 251 position pair with getter ids 244, 243 and
      // 247 in getExitNodeProp.
      ExitNode en = (ExitNode) p.addNode(Name, Node.TYPE_EXIT);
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
   * Maps a type name such as TYPE_DELAY, in any letter case, to the Node constant; an unknown name
   * logs tool error 16 and returns 0.
   */
  public int getType(String nType)
  {
    int type = 0;
    try
    {
      // A null nType throws here and the catch returns 0 after logging; that catch also pops any
      // ids the caller left on stck.
      if (nType.equalsIgnoreCase("TYPE_START"))
        type = Node.TYPE_START;
      else if (nType.equalsIgnoreCase("TYPE_ACTIVITY"))
        type = Node.TYPE_ACTIVITY;
      else if (nType.equalsIgnoreCase("TYPE_AND"))
        type = Node.TYPE_AND;
      else if (nType.equalsIgnoreCase("TYPE_OR"))
        type = Node.TYPE_OR;
      else if (nType.equalsIgnoreCase("TYPE_DELAY"))
        type = Node.TYPE_DELAY;
      else if (nType.equalsIgnoreCase("TYPE_CONDITION"))
        type = Node.TYPE_CONDITION;
      else if (nType.equalsIgnoreCase("TYPE_SUB_PROCESS"))
        type = Node.TYPE_SUB_PROCESS;
      else if (nType.equalsIgnoreCase("TYPE_CHAINED_PROCESS"))
        type = Node.TYPE_CHAINED_PROCESS;
      else if (nType.equalsIgnoreCase("TYPE_EXIT"))
        type = Node.TYPE_EXIT;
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

    /**
     * Generic node builder: creates a node of the named type through the Node interface and
     * applies only the properties that type accepts, each group wrapped in a 184 bracket around
     * its type test.
     */
    public void addNode(String nName, String nDesc, String nRole, int x, int y, String
			nPro, String nEpi, String nRole_Script, String nType, String condAttr, String
			planName) {
        Plan childPlan = null;
        Node n = null;
        long pId = 0;
        try {
            int tmpType = 0;
            int type = 0;
            // type is 0 for an unknown name, and p.addNode is then called with 0.
            type = getType(nType);
            // sub process (7) and chained process (9) nodes need the id of the referenced plan
            if (type == Node.TYPE_SUB_PROCESS || type == Node.TYPE_CHAINED_PROCESS) {
                // With planName null or a plan that is not found, n stays null; the first n call
                // below throws into the generic handler, so nothing is registered.
                if (planName != null) {
                    dumpCheckpoint(15);
                    pId  = getSubPlanId(planName);
                    if (pId > 0) {
                        childPlanId.addElement(new Long(pId));
                        dumpAPIName(21);
                        // Sub and chained process nodes are created only after their plan id is
                        // known, then linked with the generic setter (196 or 188).
                        n = p.addNode(nName, type);
                        dumpAPISetValidate(21,true);
                        if (type == Node.TYPE_SUB_PROCESS) {
                            dumpAPIName(196);
                            n.setSubPlanId(pId);
                            dumpAPISetValidate(196,true);
                        }
                        if (type == Node.TYPE_CHAINED_PROCESS) {
                            dumpAPIName(188);
                            n.setChainedPlanId(pId);
                            dumpAPISetValidate(188,true);
                        }
                    }
                }
            } else {
                dumpAPIName(21);
                n = p.addNode(nName, type);
                dumpAPISetValidate(21,true);
            }

            // Checkpoint 12 marks the point where the node exists and its properties are about to
            // be set.
            dumpCheckpoint(12);

            if (nName != null) {
                // Generic setter ids 157 name, 190 description and 192 position pair with getter
                // ids 156, 168 and 178 in getNodeProp.
                dumpAPIName(157);
                n.setName(nName);
                dumpAPISetValidate(157,true);
            }
            if (nDesc != null) {
                dumpAPIName(190);
                n.setDesc(nDesc);
                dumpAPISetValidate(190,true);
            }
            if (x > 0 || y > 0) {
                dumpAPIName(192);
                n.setPosition(new Point(x, y));
                dumpAPISetValidate(192,true);
            }
            // 184 is opened around each type test and confirmed after it, whether or not the type
            // matched.
            dumpAPIName(184);
            if (n.getType() == Node.TYPE_CONDITION && condAttr != null) {
                dumpAPIName(165);
                // The attribute is set on the spec read from the node, without writing the spec
                // back.
                ConditionSpec cs = n.getConditionSpec();
                dumpAPISetValidate(165,true);
                dumpAPIName(269);
                cs.setConditionAttribute(condAttr);
                dumpAPISetValidate(269,true);
            }
            dumpAPISetValidate(184,true);

            dumpAPIName(184);
            if (n.getType() == Node.TYPE_ACTIVITY) {
                if (nRole != null) {
                    dumpAPIName(194);
                    n.setRole(nRole);
                    dumpAPISetValidate(194,true);
                }
                if (nRole_Script != null) {
                    dumpAPIName(195);
                    n.setRoleScript(nRole_Script);
                    dumpAPISetValidate(195,true);
                }
            }
            dumpAPISetValidate(184,true);

            dumpAPIName(184);
            // Epilogue applies to these seven types; start and exit nodes are left out.
            if (n.getType() == Node.TYPE_ACTIVITY ||
                n.getType() == Node.TYPE_CONDITION ||
                n.getType() == Node.TYPE_AND ||
                n.getType() == Node.TYPE_OR ||
                n.getType() == Node.TYPE_DELAY ||
                n.getType() == Node.TYPE_SUB_PROCESS ||
                n.getType() == Node.TYPE_CHAINED_PROCESS) {
                if (nEpi != null) {
                    dumpAPIName(191);
                    n.setEpilogueScript(nEpi);
                    dumpAPISetValidate(191,true);
                }
            }
            dumpAPISetValidate(184,true);

            dumpAPIName(184);
            // Prologue applies to five types; AND, OR, start and exit nodes are left out.
            if (n.getType() == Node.TYPE_ACTIVITY ||
                n.getType() == Node.TYPE_CONDITION ||
                n.getType() == Node.TYPE_DELAY ||
                n.getType() == Node.TYPE_SUB_PROCESS ||
                n.getType() == Node.TYPE_CHAINED_PROCESS) {
                if (nPro != null) {
                    dumpAPIName(193);
                    n.setPrologueScript(nPro);
                    dumpAPISetValidate(193,true);
                }
            }
            dumpAPISetValidate(184,true);
            // A null name skips registration, so such a node cannot be found by any later method.
            if (nName != null) {
                addToVector(nName, n);
            }

            if (nName != null) {
                addToValVector(nName,n.getPlan(), n.getNodeId());
                // Only these five types are listed in nodeVect, which makes the remove methods and
                // addDataMapElement use generic Node calls for them.
                if (n.getType() == Node.TYPE_ACTIVITY ||
                    n.getType() == Node.TYPE_DELAY ||
                    n.getType() == Node.TYPE_START ||
                    n.getType() == Node.TYPE_SUB_PROCESS ||
                    n.getType() == Node.TYPE_CHAINED_PROCESS) {
                    nodeVect.addElement(nName);
                }
            }

            // Both checkpoint 39 forms are logged, first with the id alone and then with name and
            // id.
            dumpCheckpoint(39, n.getNodeId());
            dumpCheckpoint(39, n.getName(), n.getNodeId());

            // Matched case-sensitively, while getType ignores case, so a type written as type_exit
            // builds the node but logs no type checkpoint.
            if (nType.equals("TYPE_START")) {
                dumpCheckpoint(30, n.getName(), n.getNodeId(), "TYPE_START");
            } else if (nType.equals("TYPE_ACTIVITY")) {
                dumpCheckpoint(31, n.getName(), n.getNodeId(), "TYPE_ACTIVITY");
            } else if (nType.equals("TYPE_AND")) {
                dumpCheckpoint(32, n.getName(), n.getNodeId(), "TYPE_AND");
            } else if (nType.equals("TYPE_OR")) {
                dumpCheckpoint(33, n.getName(), n.getNodeId(), "TYPE_OR");
            } else if (nType.equals("TYPE_DELAY")) {
                dumpCheckpoint(34, n.getName(), n.getNodeId(), "TYPE_DELAY");
            } else if (nType.equals("TYPE_CONDITION")) {
                dumpCheckpoint(35,  n.getName(), n.getNodeId(), "TYPE_CONDITION");
            } else if (nType.equals("TYPE_SUB_PROCESS")) {
                dumpCheckpoint(36, n.getName(), n.getNodeId(), "TYPE_SUB_PROCESS");
            } else if (nType.equals("TYPE_CHAINED_PROCESS")) {
                dumpCheckpoint(37, n.getName(), n.getNodeId(), "TYPE_CHAINED_PROCESS");
            } else if (nType.equals("TYPE_EXIT")) {
                dumpCheckpoint(38, n.getName(), n.getNodeId(), "TYPE_EXIT");
            }
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    } // end addNode

    /**
     * Saves p under a new name and keeps the returned plan in newPlan; p itself stays the working
     * plan, and getPlanProp checks newPlan to decide whether its node lookup is validated.
     */
    public void saveAs(String pName) {
        try {
            if (pName != null) {
                dumpAPIName(31);
                // A null name skips the save and leaves newPlan as it was.
                newPlan = p.saveAs(pName);
                dumpCheckpoint(24, pName);
                dumpAPISetValidate(31,true);
                stck.removeAllElements();
            }
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /**
     * startEdit, cancelEdit and commitEdit each wrap one call on p with its own id (32, 34 and
     * 33); nothing here tracks whether an edit is open.
     */
    public void startEdit() {
        try {
            dumpAPIName(32);
            p.startEdit();
            dumpAPISetValidate(32,true);
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /**
     * Same one-call pattern for cancelling an edit under 34.
     */
    public void cancelEdit() {
        try {
            dumpAPIName(34);
            p.cancelEdit();
            dumpAPISetValidate(34,true);
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /**
     * Same one-call pattern for committing an edit under 33.
     */
    public void commitEdit() {
        try {
            dumpAPIName(33);
            p.commitEdit();
            dumpAPISetValidate(33,true);
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /**
     * Validates p, creates the process definition and makes the returned plan the new p, then
     * rebuilds the node and arrow registries from it so later lookups find the new objects.
     */
    public void createProcessDef() {
        Vector value = new Vector();
        Node[] nodes = null;
        Arrow[] arrow = null;

        try {
            dumpAPIName(322);
            // Logs the name and id of the plan before it is replaced.
            dumpCheckpoint(19, p.getName(), p.getId());
            // 322 stays open during validation, so a validation failure is reported against 322
            // and p is not replaced.
            p.validateProcessDef();
            dumpAPISetValidate(322,true);

            dumpAPIName(44);
            // From here p is the plan returned by createProcessDef; objects in v still belong to
            // the old plan until the registries are rebuilt below.
            p = p.createProcessDef();
            dumpAPISetValidate(44,true);

            dumpAPIName(30);
            nodes = p.getNodes();
            dumpAPISetValidate(30,true);

            // Arrows are read without a logged id.
            arrow = p.getArrows();

            // Only a non-empty node list clears and refills v and valV; with no nodes the old
            // entries stay. nodeVect and dataItems are not rebuilt here.
            if (nodes.length > 0 ) {
                valV.removeAllElements();
                v.removeAllElements();
                for (int i = 0; i < nodes.length; i++) {
                    addToValVector(nodes[i].getName(), (nodes[i].getPlan()), nodes[i].getNodeId());
                    addToVector(nodes[i].getName(), nodes[i]);
                }
            }
            // aVect gets a name and Arrow pair and arrowValV a name, plan and id triple for each
            // arrow of the new plan.
            if (arrow.length > 0) {
                aVect.removeAllElements();
                arrowValV.removeAllElements();
                for (int i = 0; i < arrow.length; i++) {
                    aVect.addElement(arrow[i].getName());
                    aVect.addElement(arrow[i]);
                    addToArrowValVector(arrow[i].getName(), arrow[i].getPlan(), arrow[i].getArrowId());
                }
            }
            // Reached only when every step above returned, leaving the registries pointing at the
            // new plan.
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /**
     * Queues one branch spec in condAttrV for setCondSpecInfo, which later applies every queued
     * spec to the condition source of each new arrow.
     */
    public void setPlanPluginBranchSpec(String attrValue, String operator, String arrowName, String isDefault) {

        // Each argument adds its own element, so a null argument or an unrecognised operator or
        // isDefault text leaves the group short and shifts every later group out of step with the
        // reads in steps of 4.
        if (arrowName != null) {
            condAttrV.addElement(arrowName);
        }
        if (operator != null) {
            // Operator names map to codes: EQUAL_OP 0, NOT_EQUALS_OP 1, LESS_THAN_OP 2,
            // LESS_THAN_OR_EQUALS_OP 3, GREATER_THAN_OP 4, GREATER_THAN_OR_EQUALS_OP 5; matching
            // is case-sensitive.
            if (operator.equals("GREATER_THAN_OP")) {
                condAttrV.addElement(new Integer(4));
            }
            if (operator.equals("LESS_THAN_OP")) {
                condAttrV.addElement(new Integer(2));
            }
            if (operator.equals("EQUAL_OP")) {
                condAttrV.addElement(new Integer(0));
            }
            if (operator.equals("GREATER_THAN_OR_EQUALS_OP")) {
                condAttrV.addElement(new Integer(5));
            }
            if (operator.equals("LESS_THAN_OR_EQUALS_OP")) {
                condAttrV.addElement(new Integer(3));
            }
            if (operator.equals("NOT_EQUALS_OP")) {
                condAttrV.addElement(new Integer(1));
            }
        }
        if (attrValue != null) {
            condAttrV.addElement(attrValue);
        }
        if (isDefault != null) {
            // isDefault is matched ignoring case, so TRUE and true both give Boolean true.
            if (isDefault.equalsIgnoreCase("true")) {
                condAttrV.addElement(new Boolean(true));
            }
            if (isDefault.equalsIgnoreCase("false")) {
                condAttrV.addElement(new Boolean(false));
            }
        }
    }

    /**
     * Creates a standalone DataItem to exercise its setters and getters, then adds a plan data
     * item ref of the same name and type; the ref returned by the plan, not the DataItem, is what
     * gets stored in dataItems.
     */
    public void addDataItem(String dataItemName, String dataItemType, String dataItemValue) {
        DataItemRef dName = null;
        DataItem di  = null;
        try {
            // With a value, the three-argument factory (360) and addDataItemRef with value (24)
            // are used, and the name and type checks come before the plan call.
            if (dataItemValue != null && dataItemName != null && dataItemType != null) {
                dumpAPIName(360);
                // The DataItem starts with an empty value; dataItemValue goes only to the plan
                // ref.
                di = WFObjectFactory.getDataItem(dataItemName, dataItemType, "");
                dumpAPISetValidate(360,true);

                dumpAPIName(353);
                di.setName(dataItemName);
                dumpAPISetValidate(353,true);

                dumpAPIName(354);
                di.setType(dataItemType);
                dumpAPISetValidate(354,true);

                dumpAPIName(356);
                // Reads back the name set just above under 356; the type is read back next under
                // 357.
                if (di.getName().equals(dataItemName)) {
                    dumpAPIValidate(356,true);
                } else {
                    dumpAPIValidate(356,false);
                }
                dumpAPISetValidate(356,true);

                dumpAPIName(357);
                if (di.getType().equals(dataItemType)) {
                    dumpAPIValidate(357,true);
                } else {
                    dumpAPIValidate(357,false);
                }
                dumpAPISetValidate(357,true);

                // dName briefly holds the DataItem and is replaced by the plan's ref on the next
                // call; if that call throws, nothing is stored in dataItems.
                dName = di;
                dumpAPIName(24);
                dName = p.addDataItemRef(dataItemName, dataItemType, dataItemValue);
                dumpAPISetValidate(24,true);
            }
            // Without a value, the two-argument factory (359) and addDataItemRef(name, type) (23)
            // are used, and the name and type checks come after the plan call.
            if (dataItemValue == null && dataItemName != null && dataItemType != null) {
                dumpAPIName(359);
                // These two branches cannot both run, since one needs a null value and the other a
                // non-null one.
                di = WFObjectFactory.getDataItem(dataItemName, dataItemType);
                dumpAPISetValidate(359,true);

                dumpAPIName(353);
                di.setName(dataItemName);
                dumpAPISetValidate(353,true);

                dumpAPIName(354);
                di.setType(dataItemType);
                dumpAPISetValidate(354,true);

                dName = di;
                dumpAPIName(23);
                dName = p.addDataItemRef(dataItemName, dataItemType);
                dumpAPISetValidate(23,true);

                dumpAPIName(356);
                if (di.getName().equals(dataItemName)) {
                    dumpAPIValidate(356,true);
                } else {
                    dumpAPIValidate(356,false);
                }
                dumpAPISetValidate(356,true);

                dumpAPIName(357);
                if (di.getType().equals(dataItemType)) {
                    dumpAPIValidate(357,true);
                } else {
                    dumpAPIValidate(357,false);
                }
                dumpAPISetValidate(357,true);
            }
            // Both branches end here; a null name or type stores nothing, and a duplicate name
            // adds a second pair, of which getDataItemRefProp uses the last.
            if (dataItemName != null && dataItemType != null) {
                dataItems.addElement(dataItemName);
                dataItems.addElement(dName);
                dumpCheckpoint(40);
            }
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /**
     * Adds parent to child data mappings to a sub process or chained process node found by name in
     * v. vDataMe holds groups of 3: parent data item name, child data item name, direction text.
     */
    public void addDataMapElement(String nName, Vector vDataMe) {
        SubProcessNode tNode = null;
        ChainedProcessNode cNode = null;
        Node node = null;
        Node tmpNode = null;
        int dir = 0;
        try {
            // An empty vector returns before anything is logged or the stack is cleared.
            if (vDataMe.size() <= 0) {
                return ;
            }
            // A null name finds no node, so none of the four blocks below runs.
            if (nName != null) {
                for (int i = 0; i < v.size(); i += 2) {
                    if (((String)v.elementAt(i)).equals(nName)) {
                        tmpNode = (Node) v.elementAt(i + 1);
                        // A name listed in nodeVect takes the generic Node path; otherwise the
                        // node's type selects the SubProcessNode or ChainedProcessNode cast, and
                        // any other type is passed over while the scan goes on.
                        if (nodeVect.contains(tmpNode.getName())) {
                            node = tmpNode;
                            break;
                        }
                        // Each type test is bracketed by 184, confirmed whether or not it matched.
                        dumpAPIName(184);
                        if (tmpNode.getType() == Node.TYPE_SUB_PROCESS) {
                            dumpAPISetValidate(184,true);
                            tNode = (SubProcessNode) tmpNode;
                            break;
                        }
                        dumpAPISetValidate(184,true);
                        dumpAPIName(184);
                        if (tmpNode.getType() == Node.TYPE_CHAINED_PROCESS) {
                            dumpAPISetValidate(184,true);
                            cNode = (ChainedProcessNode) tmpNode;
                            break;
                        } 
                        dumpAPISetValidate(184,true);
                    }
                }
            }
            // On the generic path both the sub process and the chained block are tried, and the
            // node's own type decides which loop runs.
            if (node != null) {
                dumpAPIName(184);
                // IN, OUT and INOUT give 1, 2 and 3; an unrecognised or null direction keeps dir
                // from the previous group, starting at 0. For groups (a, b, IN) and (c, d, null),
                // the second mapping is added with direction 1.
                if (node.getType() == Node.TYPE_SUB_PROCESS && vDataMe.size() > 0) {
                    for (int i = 0; i < vDataMe.size(); i += 3) {
                        String pData = null;
                        String cData = null;
                        String direction = null;
                        pData = (String) vDataMe.elementAt(i);
                        cData = (String) vDataMe.elementAt(i + 1);
                        direction = (String) vDataMe.elementAt(i + 2);
                        if (direction != null) {
                            if (direction.equalsIgnoreCase("IN")) {
                                dir = 1;
                            } else if (direction.equalsIgnoreCase("OUT")) {
                                dir = 2;
                            } else if (direction.equalsIgnoreCase("INOUT")) {
                                dir = 3;
                            }
                        }
                        // A mapping is added only when both names are present; a group with a
                        // missing name is skipped but still updates dir.
                        if (pData != null && cData != null) {
                            dumpAPIName(161);
                            node.addDataMappingElement(pData, cData, dir);
                            dumpAPISetValidate(161,true);
                        }
                    }
                }
                dumpAPISetValidate(184,true);

                dumpAPIName(184);
                if (node.getType() == Node.TYPE_CHAINED_PROCESS && vDataMe.size() > 0) {
                    for (int i = 0; i < vDataMe.size(); i += 3) {
                        String pData = null;
                        String cData = null;
                        String direction = null;
                        pData = (String) vDataMe.elementAt(i);
                        cData = (String) vDataMe.elementAt(i + 1);
                        direction = (String) vDataMe.elementAt(i + 2);

                        // chained processes only accept the IN direction
                        if (direction != null) {
                            // Chained processes accept only IN; any other direction logs tool
                            // error 15 and the previous dir is used for the mapping.
                            if (direction.equalsIgnoreCase("IN")) {
                                dir = 1;
                            } else {
                                dumpToolError(15);
                            }
                        }
                        if (pData != null && cData != null) {
                            dumpAPIName(161);
                            node.addDataMappingElement(pData, cData, dir);
                            dumpAPISetValidate(161,true);
                        }
                    }
                }
                dumpAPISetValidate(184,true);
            }
            // The typed sub process path uses its own ids (217 around the loop, 207 per mapping)
            // with the same group layout and direction rules.
            if (tNode != null) {
                dumpAPIName(217);
                if (tNode.getType() == Node.TYPE_SUB_PROCESS && vDataMe.size() > 0) {
                    for (int i = 0; i < vDataMe.size(); i += 3) {
                        String pData = null;
                        String cData = null;
                        String direction = null;
                        pData = (String) vDataMe.elementAt(i);
                        cData = (String) vDataMe.elementAt(i + 1);
                        direction = (String) vDataMe.elementAt(i + 2);
                        if (direction != null) {
                            if (direction.equalsIgnoreCase("IN")) {
                                dir = 1;
                            } else if (direction.equalsIgnoreCase("OUT")) {
                                dir = 2;
                            } else if (direction.equalsIgnoreCase("INOUT")) {
                                dir = 3;
                            }
                        }
                        if (pData != null && cData != null) {
                            dumpAPIName(207);
                            tNode.addDataMappingElement(pData, cData, dir);
                            dumpAPISetValidate(207,true);
                        }
                    }
                }
                dumpAPISetValidate(217,true);
            }
            // The typed chained process path uses 235 around the loop and 225 per mapping.
            if (cNode != null) {
                dumpAPIName(235);
                if (cNode.getType() == Node.TYPE_CHAINED_PROCESS && vDataMe.size() > 0) {
                    for (int i = 0; i < vDataMe.size(); i += 3) {
                        String pData = null;
                        String cData = null;
                        String direction = null;
                        pData = (String) vDataMe.elementAt(i);
                        cData = (String) vDataMe.elementAt(i + 1);
                        direction = (String) vDataMe.elementAt(i + 2);
                        if (direction != null) {
                            if (direction.equalsIgnoreCase("IN")) {
                                dir = 1;
                            } else {
                                dumpToolError(15);
                            }
                        }
                        if (pData != null && cData != null) {
                            dumpAPIName(225);
                            cNode.addDataMappingElement(pData, cData, dir);
                            dumpAPISetValidate(225,true);
                            // Checkpoint 41 is logged after each mapping on this path only.
                            dumpCheckpoint(41);
                        }
                    }
                }
                dumpAPISetValidate(235,true);
            }
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /**
     * Appends one name, plan and id triple; the get...Prop methods read valV in steps of 3 and
     * check the node's plan name and id against it.
     */
    private void addToValVector(String nodeName, Plan p, long i) {
        valV.addElement(nodeName);
        valV.addElement(p);
        // The id is boxed as Long, which is the type the readers cast the third element to.
        valV.addElement(new Long(i));
    }

    /**
     * Same triple layout for arrows; getArrowProp reads arrowValV to check an arrow's plan and id.
     */
    private void addToArrowValVector(String arrowName, Plan p, long i) {
        arrowValV.addElement(arrowName);
        arrowValV.addElement(p);
        arrowValV.addElement(new Long(i));
    }

    /**
     * Returns the timer type code for entry j of vtType: ABSOLUTE 1, PERIODIC 2, otherwise 0
     * (relative). An empty vtType gives 0.
     */
    private int timerTypeAt(Vector vtType, int j) {
        int type = 0;
        if (vtType.size() > 0) {
            String s = (String) vtType.elementAt(j);
            if (s.equalsIgnoreCase("ABSOLUTE")) {
                type = 1;
            } else if (s.equalsIgnoreCase("PERIODIC")) {
                type = 2;
            }
        }
        return type;
    }

    /**
     * Appends the name and then the node; each branch casts to the class for its type, which
     * leaves the stored object unchanged.
     */
    private void addToVector(String nodeName, Node node) {
        v.addElement(nodeName);
        if (node.getType() == Node.TYPE_START) {
            v.addElement((StartNode) node);
        } else if (node.getType() == Node.TYPE_ACTIVITY) {
            v.addElement((ActivityNode) node);
        } else if (node.getType() == Node.TYPE_AND) {
            v.addElement((AndNode) node);
        } else if (node.getType() == Node.TYPE_OR) {
            v.addElement((OrNode) node);
        } else if (node.getType() == Node.TYPE_CONDITION) {
            v.addElement((ConditionNode) node);
        } else if (node.getType() == Node.TYPE_DELAY) {
            v.addElement((DelayNode) node);
        } else if (node.getType() == Node.TYPE_SUB_PROCESS) {
            v.addElement((SubProcessNode) node);
        } else if (node.getType() == Node.TYPE_CHAINED_PROCESS) {
            v.addElement((ChainedProcessNode) node);
        } else if (node.getType() == Node.TYPE_EXIT) {
            v.addElement((ExitNode) node);
        }
    }

    /**
     * Connects two nodes registered in v by name and registers the arrow in aVect and arrowValV.
     * When either name is missing from v, nothing is created or logged.
     */
    public void addArrow(String arrowName, String aDesc, String sourceName, String targetName,
            int stPointX, int stPointY, int endPointX, int endPointY, boolean nFlag) {
        Node sNode = null;
        Node tNode = null;
        Arrow a = null;
        Point po = new Point();
        Point po1 = new Point();
        ConditionSpec condSpec = null;
        try {
            // With no nodes registered, only the stack clear runs.
            if (v.size() > 0) {
                // Both ends are found in one pass; for duplicate names the last match wins.
                for (int i = 0; i < v.size(); i += 2) {
                    if (sourceName != null && ((String) v.elementAt(i)).equals(sourceName)) {
                        sNode = (Node) v.elementAt(i + 1);
                    }
                    if (targetName != null && ((String) v.elementAt(i)).equals(targetName)) {
                        tNode = (Node) v.elementAt(i + 1);
                    }
                }
                if (sNode != null && tNode != null) {
                    if (arrowName != null) {
                        // nFlag true adds the arrow through the source node (152), false through
                        // the plan with both nodes (19); both pass 0 as the second argument.
                        if (nFlag) {
                            dumpAPIName(152);

                            a = sNode.addArrow(arrowName, 0, tNode);
                            dumpAPISetValidate(152, true);

                        } else {
                            dumpAPIName(19);
                            a = p.addArrow(arrowName, 0L, sNode, tNode);
                            dumpAPISetValidate(19, true);
                        }
                        dumpCheckpoint(42);
                        dumpAPIName(263);
                        // If arrowName is null no arrow is made and a stays null, so the first
                        // setter or the registration below throws into the generic handler.
                        a.setName(arrowName);
                        dumpAPISetValidate(263, true);
                    }
                    if (aDesc != null) {
                        dumpAPIName(262);
                        a.setDesc(aDesc);
                        dumpAPISetValidate(262, true);
                    }
                    // Source and target are set again on the created arrow under 266 and 267, even
                    // though they were given at creation.
                    if (sourceName != null) {
                        dumpAPIName(266);
                        a.setSourceNode(sNode);
                        dumpAPISetValidate(266, true);
                    }
                    if (targetName != null) {
                        dumpAPIName(267);
                        a.setTargetNode(tNode);
                        dumpAPISetValidate(267, true);
                    }
                    // Start and end points need both coordinates positive, unlike node positions
                    // where one is enough, so (0, 50) is ignored here.
                    if (stPointX > 0 && stPointY > 0) {
                        po.x = stPointX;
                        po.y = stPointY;
                        dumpAPIName(265);
                        a.setStartPoint(po);
                        dumpAPISetValidate(265, true);
                    }
                    if (endPointX > 0 && endPointY > 0) {
                        po1.x = endPointX;
                        po1.y = endPointY;
                        dumpAPIName(264);
                        a.setEndPoint(po1);
                        dumpAPISetValidate(264, true);
                    }
                    dumpAPIName(184);
                    // Only a condition source gets branch specs. setCondSpecInfo clears stck when
                    // it succeeds, so the 184 entry opened just above is gone by the time it is
                    // confirmed, and that confirmation pops nothing.
                    if (sNode.getType() == Node.TYPE_CONDITION) {
                        setCondSpecInfo(sourceName);
                    }
                    dumpAPISetValidate(184, true);
                    // Registered only after every step succeeded, so a failed arrow is not found
                    // by getArrowProp.
                    aVect.addElement(arrowName);
                    aVect.addElement(a);
                    // The arrow id is read after all setters; getArrowProp compares against this
                    // recorded value.
                    addToArrowValVector(arrowName, a.getPlan(), a.getArrowId());
                    dumpCheckpoint(43, a.getName(), a.getArrowId());
                }
            }
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }

            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }

            }
            dumpUserException(e);
        }

    }

    /**
     * Applies every queued branch spec in condAttrV to the ConditionSpec of the node named
     * sourceName, one setCondBranchSpecInfo call per group of 4.
     */
    private void setCondSpecInfo(String sourceName) {
        Node sNode = null;
        ConditionSpec condSpec = null;
        try {
            // A null sourceName applies nothing and only clears the stack.
            if (sourceName != null) {
                for (int k = 0; k < v.size(); k += 2) {
                    if (((String) v.elementAt(k)).equals(sourceName)) {
                        sNode = (Node) v.elementAt(k + 1);
                        if (sNode != null) {
                            dumpAPIName(165);
                            // The spec is read under 165 and changed in place; it is not passed
                            // back to the node with setConditionSpec here.
                            condSpec = sNode.getConditionSpec();
                            dumpAPISetValidate(165, true);

                            // Each group supplies arrow name, operator code, attribute value and
                            // default flag in that order; a misaligned vector fails on the casts
                            // and is reported through the generic handler.
                            for (int i = 0; i < condAttrV.size(); i += 4) {
                                dumpAPIName(268);
                                condSpec.setCondBranchSpecInfo(
                                        (String) condAttrV.elementAt(i),
                                        (Integer) condAttrV.elementAt(i + 1),
                                        (String) condAttrV.elementAt(i + 2),
                                        (Boolean) condAttrV.elementAt(i + 3));
                                dumpAPISetValidate(268, true);

                            }
                        }
                    }
                }
            }
            // This clear also removes ids the caller had open, which is why addArrow's 184
            // confirmation after this call finds an empty stack.
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }

            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }

            }
            dumpUserException(e);
        }
    }

    /**
     * Reads the plan's properties back and compares each non-null expected value, then exercises
     * node, data item, arrow and timer lookups on p.
     */
    public void getPlanProp(String planName, String nDesc, String planTitle, String commitScript, String initScript,
            String planIdentifier, String procOwnerRole, String procOwnerRoleScript, Vector timerName) {
        int tmpType = 0;
        Node[] aNode = null;
        Node sNode = null;
        String nName = null;
        boolean tFlag = false;
        DataItemRef[] drf = null;
        try {
            // p must be set: its id is read before the first logged call.
            dumpCheckpoint(44, planName, p.getId());
            dumpAPIName(30);
            aNode = p.getNodes();
            dumpAPISetValidate(30, true);
            // Uses the first name registered in v; an empty v throws here and the generic handler
            // logs it.
            nName = (String) v.elementAt(0);

            for (int i = 0; i < aNode.length; i++) {
                // Finds that node among the plan's nodes by name and fetches it again by id, with
                // 172 nested inside 29.
                if (aNode[i].getName().equals(nName)) {
                    dumpAPIName(29);

                    dumpAPIName(172);
                    sNode = p.getNode(aNode[i].getNodeId());
                    dumpAPISetValidate(172, true);
                    dumpAPISetValidate(29, true);
                    tFlag = true;
                }

            }

            // Node lookup results are validated only while no saveAs copy exists.
            if (newPlan == null) {
                if (tFlag) {
                    dumpAPIValidate(29, true);
                    dumpAPIValidate(30, true);
                } else {
                    dumpAPIValidate(29, false);
                    dumpAPIValidate(30, false);

                }
            }
            dumpAPIName(47);
            // Any id of 0 or more passes.
            if (p.getId() >= 0) {
                dumpAPIValidate(47, true);
            } else {
                dumpAPIValidate(47, false);
            }
            dumpAPISetValidate(47, true);

            // Each property below is checked only when its expected value is given; the get ids
            // 39, 38, 41, 36, 35, 49, 42 and 37 pair with the plan setter ids 9 to 16.
            if (planName != null) {
                dumpAPIName(39);
                if (p.getName().equals(planName)) {
                    dumpAPIValidate(39, true);
                } else {
                    dumpAPIValidate(39, false);
                }
                dumpAPISetValidate(39, true);
            }
            if (nDesc != null) {
                dumpAPIName(38);
                if (p.getDesc().equals(nDesc)) {
                    dumpAPIValidate(38, true);
                } else {
                    dumpAPIValidate(38, false);
                }
                dumpAPISetValidate(38, true);
            }

            if (planTitle != null) {
                dumpAPIName(41);
                if (p.getTitle().equals(planTitle)) {
                    dumpAPIValidate(41, true);
                } else {
                    dumpAPIValidate(41, false);
                }
                dumpAPISetValidate(41, true);
            }
            if (commitScript != null) {
                dumpAPIName(36);
                if (p.getCommitScript().equals(commitScript)) {
                    dumpAPIValidate(36, true);
                } else {
                    dumpAPIValidate(36, false);
                }
                dumpAPISetValidate(36, true);
            }

            if (initScript != null) {
                dumpAPIName(35);
                if (p.getInitScript().equals(initScript)) {
                    dumpAPIValidate(35, true);
                } else {
                    dumpAPIValidate(35, false);
                }
                dumpAPISetValidate(35, true);
            }

            if (planIdentifier != null) {
                dumpAPIName(49);
                if (p.getPlanIdentifier().equals(planIdentifier)) {
                    dumpAPIValidate(49, true);
                } else {
                    dumpAPIValidate(49, false);
                }
                dumpAPISetValidate(49, true);
            }

            if (procOwnerRole != null) {
                dumpAPIName(42);
                if (p.getProcOwnerRole().equals(procOwnerRole)) {
                    dumpAPIValidate(42, true);
                } else {
                    dumpAPIValidate(42, false);
                }
                dumpAPISetValidate(42, true);

            }

            if (procOwnerRoleScript != null) {
                dumpAPIName(37);
                if (p.getProcOwnerRoleScript().equals(procOwnerRoleScript)) {
                    dumpAPIValidate(37, true);
                } else {
                    dumpAPIValidate(37, false);
                }
                dumpAPISetValidate(37, true);
            }
            dumpAPIName(50);
            // State and edit mode are read only so the calls are logged; their values are not
            // compared.
            p.getState();
            dumpAPISetValidate(50, true);

            dumpAPIName(48);

            // Compares the owner with the user from logIn; lName is null if logIn never ran, and
            // the call then throws.
            if (lName.equals(p.getOwner())) {
                dumpAPIValidate(48, true);
            } else {
                dumpAPIValidate(48, false);
            }

            dumpAPISetValidate(48, true);

            dumpAPIName(53);
            p.isInEditMode();
            dumpAPISetValidate(53, true);

            tFlag = true;
            dumpAPIName(46);
            // Each ref from getDataItemRefs is fetched again by name and its value compared.
            drf = p.getDataItemRefs();
            dumpAPISetValidate(46, true);

            if (drf.length > 0) {
                for (int i = 0; i < drf.length; i++) {
                    dumpAPIName(45);
                    dumpAPIName(275);
                    // 275 is nested inside 45 for the fetch by name and confirmed first.
                    DataItemRef dref = p.getDataItemRef(drf[i].getName());
                    dumpAPISetValidate(275, true);
                    dumpAPISetValidate(45, true);

                    dumpAPIName(277);
                    if (dref.getValue().equals(drf[i].getValue())) {
                        tFlag = true;
                    } else {
                        tFlag = false;
                    }
                    dumpAPISetValidate(277, true);
                }

                if (tFlag) {
                    dumpAPIValidate(46, true);
                    dumpAPIValidate(45, true);
                } else {
                    dumpAPIValidate(46, false);
                    dumpAPIValidate(45, false);
                }
            }

            tFlag = false;
            dumpAPIName(28);
            // Each arrow is fetched again by id and its name compared, with 255 inside 253 inside
            // 27.
            Arrow[] arrs = p.getArrows();
            dumpAPISetValidate(28, true);

            if (arrs.length > 0) {
                for (int i = 0; i < arrs.length; i++) {
                    dumpAPIName(27);

                    dumpAPIName(253);
                    dumpAPIName(255);
                    Arrow a = p.getArrow(arrs[i].getArrowId());
                    dumpAPISetValidate(255, true);
                    dumpAPISetValidate(253, true);
                    dumpAPISetValidate(27, true);

                    if (a.getName().equals(arrs[i].getName())) {
                        tFlag = true;
                    } else {
                        tFlag = false;
                    }

                }

                if (tFlag) {
                    dumpAPIValidate(27, true);
                    dumpAPIValidate(28, true);
                } else {
                    dumpAPIValidate(27, false);
                    dumpAPIValidate(28, false);
                }

            }

            // Runs only when timer names are expected. Every expected name must appear among the
            // plan's timers for 52 to pass: with timers A and B, expecting A and C fails.
            if (timerName.size() > 0) {
                dumpAPIName(52);
                TimerDef[] td = p.getTimers();
                dumpAPISetValidate(52, true);

                dumpAPIName(303);
                int i = 0;
                tFlag = true;
                for (i = 0; i < timerName.size(); i++) {
                    boolean found = false;
                    for (int j = 0; j < td.length; j++) {
                        if (((String) timerName.elementAt(i)).equals(td[j].getName())) {
                            found = true;
                        }
                    }
                    if (!found) {
                        tFlag = false;
                    }
                }
                dumpAPISetValidate(303, true);
                if (tFlag) {
                    dumpAPIValidate(52, true);
                } else {
                    dumpAPIValidate(52, false);
                }
                dumpAPIName(303);
                dumpAPIName(302);
                dumpAPIName(51);
                // Compares the first timer with the same timer fetched by id; the plan must hold
                // at least one timer here.
                if (td[0].getName().equals(p.getTimer(td[0].getId()).getName())) {
                    dumpAPIValidate(51, true);
                } else {
                    dumpAPIValidate(51, false);
                }
                dumpAPISetValidate(51, true);
                dumpAPISetValidate(302, true);
                dumpAPISetValidate(303, true);
                TimerDef[] tda = null;

                dumpAPIName(52);
                // The timers are read again and the first one is compared by name, type, time and
                // description with the copy fetched by id, each comparison under its own ids.
                tda = p.getTimers();
                dumpAPISetValidate(52, true);
                if (tda.length > 0) {
                    dumpAPIName(303);
                    dumpAPIName(51);
                    dumpAPIName(302);
                    if (tda[0].getName().equals(p.getTimer(tda[0].getId()).getName())) {
                        dumpAPIValidate(302, true);
                        dumpAPIValidate(303, true);
                    } else {
                        dumpAPIValidate(302, false);
                        dumpAPIValidate(303, false);
                    }
                    dumpAPISetValidate(302, true);
                    dumpAPISetValidate(51, true);
                    dumpAPISetValidate(303, true);

                    dumpAPIName(306);
                    dumpAPIName(51);
                    dumpAPIName(302);
                    // The type comparison logs under 306, with 51 and 302 bracketing the fetch by
                    // id.
                    if ((tda[0].getType() == p.getTimer(tda[0].getId()).getType())) {
                        dumpAPIValidate(306, true);
                    } else {
                        dumpAPIValidate(306, false);
                    }
                    dumpAPISetValidate(302, true);
                    dumpAPISetValidate(51, true);
                    dumpAPISetValidate(306, true);
                    dumpAPIName(304);
                    dumpAPIName(51);
                    dumpAPIName(302);
                    // Time and description comparisons follow the same nesting, logging under 304
                    // and 301.
                    if (tda[0].getTime().equals(p.getTimer(tda[0].getId()).getTime())) {
                        dumpAPIValidate(304, true);
                    } else {
                        dumpAPIValidate(304, false);
                    }
                    dumpAPISetValidate(302, true);
                    dumpAPISetValidate(51, true);
                    dumpAPISetValidate(304, true);
                    dumpAPIName(301);
                    dumpAPIName(51);
                    dumpAPIName(302);
                    if (tda[0].getDescription().equals(p.getTimer(tda[0].getId()).getDescription())) {
                        dumpAPIValidate(301, true);
                    } else {
                        dumpAPIValidate(301, false);
                    }
                    dumpAPISetValidate(302, true);
                    dumpAPISetValidate(51, true);
                    dumpAPISetValidate(301, true);
                }
            }
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }

            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }

            }
            dumpUserException(e);
        }
    }

    /**
     * Checks a start node found by name in v against the expected name, description, position,
     * plan, id and forms.
     */
    public void getStartNodeProp(String nName, String nDesc, int nPositionX, int nPositionY, String nType, Vector fName,
            Vector fPath) {
        try {
            StartNode sNode = null;
            if (nName != null) {
                // Last match wins if the name was registered more than once.
                for (int i = 0; i < v.size(); i += 2) {
                    if (((String) v.elementAt(i)).equals(nName)) {
                        // The cast assumes the name belongs to a start node; another type throws
                        // ClassCastException, reported by the handler below.
                        sNode = (StartNode) v.elementAt(i + 1);
                    }
                }
            }
            if (sNode != null) {
                // Checkpoint 45 logs the name and id of the node being checked.
                dumpCheckpoint(45, nName, sNode.getNodeId());
                if (nType != null) {
                    dumpAPIName(64);

                    // Any non-null nType triggers the type check; the text itself is not compared.
                    if (sNode.getType() == Node.TYPE_START) {
                        dumpAPIValidate(64, true);
                    } else {
                        dumpAPIValidate(64, false);
                    }
                    dumpAPISetValidate(64, true);
                }

                if (nName != null) {
                    dumpAPIName(60);
                    if (nName.equals(sNode.getName())) {
                        dumpAPIValidate(60, true);
                    } else {
                        dumpAPIValidate(60, false);
                    }
                    dumpAPISetValidate(60, true);
                }
                if (nDesc != null) {
                    dumpAPIName(58);
                    if (nDesc.equals(sNode.getDesc())) {
                        dumpAPIValidate(58, true);
                    } else {
                        dumpAPIValidate(58, false);
                    }
                    dumpAPISetValidate(58, true);
                }
                double x = 0.0d;
                double y = 0.0d;
                Point p = null;

                dumpAPIName(63);
                p = sNode.getPosition();
                dumpAPISetValidate(63, true);
                // Point coordinates are ints, so the round trip through double and back leaves
                // them unchanged.
                x = p.x;
                y = p.y;
                // Position is checked only when an expected coordinate is positive; for (0, 0)
                // only the 63 call itself is logged.
                if (nPositionX > 0 || nPositionY > 0) {
                    if (nPositionX == (int) x && nPositionY == (int) y) {
                        dumpAPIValidate(63, true);
                    } else {
                        dumpAPIValidate(63, false);
                    }
                }

                if (nName != null) {
                    // Every valV triple with this name is checked, so a name registered twice is
                    // checked against both entries.
                    for (int j = 0; j < valV.size(); j += 3) {
                        if (((String) valV.elementAt(j)).equals(nName)) {
                            dumpAPIName(62);
                            // The plan is compared by name, not by object.
                            if (sNode.getPlan().getName().equals(((Plan) valV.elementAt(j + 1)).getName())) {
                                dumpAPIValidate(62, true);
                            } else {
                                dumpAPIValidate(62, false);
                            }
                            dumpAPISetValidate(62, true);

                            dumpAPIName(61);
                            if (sNode.getNodeId() == ((Long) valV.elementAt(j + 2)).longValue()) {
                                dumpAPIValidate(61, true);
                            } else {
                                dumpAPIValidate(61, false);
                            }
                            dumpAPISetValidate(61, true);

                        }
                    }
                }

                boolean tFlag = false;
                // The form section runs only when expected names are given, with fPath read at the
                // same index.
                if (fName.size() > 0) {

                    dumpAPIName(74);
                    FormRef[] fr = sNode.getForms();
                    dumpAPISetValidate(74, true);

                    dumpAPIName(323);
                    dumpAPIName(324);

                    tFlag = true;
                    // All expected forms must be found by name and path together: a form with the
                    // right name but another path counts as missing.
                    for (int i = 0; i < fName.size(); i++) {
                        boolean found = false;
                        for (int j = 0; j < fr.length; j++) {
                            if (((String) fName.elementAt(i)).equals(fr[j].getName())
                                    && ((fr[j].getPath()).equals((String) fPath.elementAt(i)))) {
                                found = true;
                            }
                        }
                        if (!found) {
                            tFlag = false;
                        }
                    }
                    dumpAPISetValidate(324, true);
                    dumpAPISetValidate(323, true);

                    // Only 74 reflects the outcome; 323 and 324 are logged as passes either way.
                    if (tFlag) {
                        dumpAPIValidate(74, true);
                        dumpAPIValidate(324, true);
                        dumpAPIValidate(323, true);
                    } else {
                        dumpAPIValidate(74, false);
                        dumpAPIValidate(324, true);
                        dumpAPIValidate(323, true);
                    }
                }
            } else {
                // Tool error 5 marks a start node name that is not in v.
                dumpToolError(5);
            }
            stck.removeAllElements();
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            // This handler pops every entry left on stck, the top one reported as failed.
            for (int i = 0; i < len; i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

	/**
	 * This method is used to get node property from java model and then check it with node properties,which is set by the testScript for AndNode
	 * @param nName of the node, which will selected to be set
	 * @param nDesc of the node, which will set for particular node by script
	 * @param nPositionX x position of the node needs to be set
	 * @param nPositionY y position of the node needs to be set
	 * @param nType of the node,which will be set in java model
	 * @param epiScript the epilogue script of the node
	 * gets the property of the particular node and verifies it using flags
	 */

	public void getAndNodeProp(String nName, String nDesc,int nPositionX,int nPositionY,String nType,String epiScript)   {

		// AND node counterpart of getStartNodeProp, without the form section and with an epilogue
		// check.
		AndNode sNode = null;
		try{
				if(nName != null){
                    // The cast assumes an AND node; another type under this name throws and the
                    // handler logs it.
                    for(int i=0;i<v.size();i+=2){
                        if(((String)v.elementAt(i)).equals(nName))
                            sNode =  (AndNode)v.elementAt(i+1);
                    }
                }
				if(sNode != null) {
                    // Checkpoint 47 logs the AND node's name and id.
                    dumpCheckpoint(47, nName, sNode.getNodeId());

                    if(nType!=null){
                        // The type check runs only when nType is exactly TYPE_AND.
                        if(nType.equals("TYPE_AND")){
                            dumpAPIName(103);
                            if(sNode.getType() == Node.TYPE_AND){
                                dumpAPIValidate(103,true);
                            }
                            else{
                                dumpAPIValidate(103,false);
                            }
                            dumpAPISetValidate(103,true);
                        }
                    }
                    if(nName!=null){

                        // Getter ids 99 name, 97 description, 102 position, 100 plan, 101 id and
                        // 98 epilogue.
                        dumpAPIName(99);
                        if(nName.equals(sNode.getName())){
                            dumpAPIValidate(99,true);
                        }
                        else{
                            dumpAPIValidate(99,false);
                        }
                        dumpAPISetValidate(99,true);
                    }
                    if(nDesc!=null){

                        dumpAPIName(97);
                        if(nDesc.equals(sNode.getDesc())){
                            dumpAPIValidate(97,true);
                        }
                        else{
                            dumpAPIValidate(97,false);
                        }
                        dumpAPISetValidate(97,true);
                    }
                    double x=0.0;
                    double y=0.0;
                    Point p = null;
                    dumpAPIName(102);
                    p= sNode.getPosition();
                    dumpAPISetValidate(102,true);
                    x = p.x;
                    y = p.y;
                    // Position is checked only when an expected coordinate is positive.
                    if(nPositionX > 0 || nPositionY>0){
                        if(nPositionX == (int)x && nPositionY == (int)y){
                            dumpAPIValidate(102,true);
                        }
                        else{
                            dumpAPIValidate(102,false);
                        }
                    }

                    if(nName!=null){
                        // Plan and id are compared with each valV triple recorded under this name.
                        for(int i =0;i<valV.size();i+=3){
                            if(((String)valV.elementAt(i)).equals(nName)){
                                dumpAPIName(100);
                                if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName())){
                                    dumpAPIValidate(100, true);
                                }
                                else{
                                    dumpAPIValidate(100, false);
                                }
                                dumpAPISetValidate(100,true);
                                dumpAPIName(101);
                                if(sNode.getNodeId() == ((Long)valV.elementAt(i+2)).longValue()){
                                    dumpAPIValidate(101, true);
                                }
                                else{
                                    dumpAPIValidate(101, false);
                                }
                                dumpAPISetValidate(101,true);
                            }
                        }
                    }

                    // The node's epilogue is the receiver of equals, so a null epilogue on the
                    // node throws rather than failing the check.
                    if(epiScript!=null){

                        dumpAPIName(98);
                        if(sNode.getEpilogueScript().equals(epiScript)){
                            dumpAPIValidate(98,true);
                        }
                        else{
                            dumpAPIValidate(98,false);
                        }
                        dumpAPISetValidate(98,true);
                    }
                }
                else{
                    // Tool error 6 marks an AND node name not in v.
                    dumpToolError(6);
                }
                stck.removeAllElements();
            }
			  catch(Exception me){
                int cApi=0;
                int len = stck.size();
                // Pops every remaining entry, reporting the top one as failed.
                for(int i=0;i<len;i++){
                    cApi = ((Integer)stck.pop()).intValue();
                    if(i==0){
                        dumpAPISetValidate(cApi,false);
                    }
                    else{
                        dumpAPISetValidate(cApi,true);
                    }
                }
                dumpUserException(me);
            }
	}

	/**
	 * This method is used to get node property from java model and then check it with node properties,which is set by the testScript for OrNode
	 * @param nName of the node, which will selected to be set
	 * @param nDesc of the node, which will set for particular node by script
	 * @param nPositionX x position of the node needs to be set
	 * @param nPositionY y position of the node needs to be set
	 * @param nType of the node,which will be set in java model
	 * @param epiScript the epilogue script of the node
	 * gets the property of the particular node and verifies it using flags
	 */


	public void getOrNodeProp(String nName, String nDesc,int nPositionX,int nPositionY,String nType,String epiScript)  {
        // OR node counterpart of getAndNodeProp, with its own ids and checkpoint 46.
        try{
                OrNode sNode = null;
                if(nName != null){
                    for(int i=0;i<v.size();i+=2){
                        if(((String)v.elementAt(i)).equals(nName))
                            sNode =  (OrNode)v.elementAt(i+1);
                    }
                }
                if(sNode != null) {
                    // Checkpoint 46 logs the OR node's name and id.
                    dumpCheckpoint(46, nName, sNode.getNodeId());

                    if(nType!=null){
                        // Only an exact TYPE_OR runs the type check.
                        if(nType.equals("TYPE_OR")){
                            dumpAPIName(114);
                            if(sNode.getType() == Node.TYPE_OR){
                                dumpAPIValidate(114, true);
                            }
                            else{
                                dumpAPIValidate(114, false);
                            }
                            dumpAPISetValidate(114,true);
                        }
                    }
                    if(nName!=null){

                        dumpAPIName(110);
                        if(nName.equals(sNode.getName())){
                            dumpAPIValidate(110, true);
                        }
                        else{
                            dumpAPIValidate(110, false);
                        }
                        dumpAPISetValidate(110,true);
                    }
                    if(nDesc!=null){

                        // Getter ids 110 name, 115 description, 112 position, 113 plan, 111 id and
                        // 109 epilogue.
                        dumpAPIName(115);
                        if(nDesc.equals(sNode.getDesc())){
                            dumpAPIValidate(115, true);
                        }
                        else{
                            dumpAPIValidate(115, false);
                        }
                        dumpAPISetValidate(115,true);
                    }
                    double x=0.0;
                    double y=0.0;
                    Point p = null;
                    dumpAPIName(112);
                    p= sNode.getPosition();
                    dumpAPISetValidate(112,true);
                    x = p.x;
                    y = p.y;
                    if(nPositionX > 0 || nPositionY>0){
                        if(nPositionX == (int)x && nPositionY == (int)y){
                            dumpAPIValidate(112, true);
                        }
                        else{
                            dumpAPIValidate(112, false);
                        }
                    }
                    if(nName!=null){
                        for(int i =0;i<valV.size();i+=3){
                            if(((String)valV.elementAt(i)).equals(nName)){
                                dumpAPIName(113);
                                if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName())){
                                    dumpAPIValidate(113, true);
                                }
                                else{
                                    dumpAPIValidate(113, false);
                                }
                                dumpAPISetValidate(113,true);
                                dumpAPIName(111);
                                if(sNode.getNodeId() == ((Long)valV.elementAt(i+2)).longValue()){
                                    dumpAPIValidate(111, true);
                                }
                                else{
                                    dumpAPIValidate(111, false);
                                }
                                dumpAPISetValidate(111,true);
                            }

                        }
                    }
                    // Epilogue compared only when expected.
                    if(epiScript!=null){

                        dumpAPIName(109);
                        if(sNode.getEpilogueScript().equals(epiScript))
                            dumpAPIValidate(109,true);
                        else
                            dumpAPIValidate(109,false);
                        dumpAPISetValidate(109,true);
                    }

                }
                else{
                    // Tool error 7 marks an OR node name not in v.
                    dumpToolError(7);
                }
                stck.removeAllElements();
            }
             catch(Exception me){
                int cApi=0;
                int len = stck.size();
                for(int i=0;i<len;i++){
                    cApi = ((Integer)stck.pop()).intValue();
                    if(i==0){
                        dumpAPISetValidate(cApi,false);
                    }
                    else{
                        dumpAPISetValidate(cApi,true);
                    }
                }
				dumpUserException(me);
            }
	}
	/**
	 * This method is used to get node property from java model and then check it with node properties,which is set by the testScript for DelayNode
	 * @param nName of the node, which will selected to be set
	 * @param nDesc of the node, which will set for particular node by script
	 * @param nPositionX x position of the node needs to be set
	 * @param nPositionY y position of the node needs to be set
	 * @param nType of the node,which will be set in java model
	 * @param epiScript the epilogue script of the node
	 * @param proScript the prologue script of the node
	 * @param timerName name of the timer set for the delay node needs to be verified
	 * gets the property of the particular node and verifies it using flags
	 */


	public void getDelayNodeProp(String nName, String nDesc,int nPositionX,int nPositionY,String nType,String epiScript,	String proScript,Vector timerName)  {
        // Delay node check, adding prologue and timer name checks to the AND node steps.
        DelayNode sNode = null;
        try{
            if(nName != null){
                for(int i=0;i<v.size();i+=2){
                    if(((String)v.elementAt(i)).equals(nName))
                        sNode =  (DelayNode)v.elementAt(i+1);
                }
            }
            if(sNode != null) {
                // Checkpoint 48 logs the delay node's name and id.
                dumpCheckpoint(48, nName, sNode.getNodeId());
                // Any non-null nType runs the type check, unlike the AND and OR checks that need
                // the exact name.
                if(nType!=null){
                    dumpAPIName(142);
                    if(sNode.getType() == Node.TYPE_DELAY)
                        dumpAPIValidate(142,true);
                    else
                        dumpAPIValidate(142,false);
                    dumpAPISetValidate(142,true);

                }
                if(nName!=null){
                    dumpAPIName(137);
                    if(nName.equals(sNode.getName())){
                        dumpAPIValidate(137, true);
                    }
                    else{
                        dumpAPIValidate(137, false);
                    }
                    dumpAPISetValidate(137,true);
                }
                if(nDesc!=null){
                    dumpAPIName(135);
                    // The node's description is the receiver here, so a null description on the
                    // node throws rather than failing the check.
                    if(sNode.getDesc().equals(nDesc))
                        dumpAPIValidate(135,true);
                    else
                        dumpAPIValidate(135,false);
                    dumpAPISetValidate(135,true);
                }
                double x=0.0;
                double y=0.0;
                Point p = null;
                dumpAPIName(140);
                p= sNode.getPosition();
                dumpAPISetValidate(140,true);
                x = p.x;
                y = p.y;
                if(nPositionX > 0 || nPositionY>0) {
                    if(nPositionX == (int)x && nPositionY == (int)y) {
                        dumpAPIValidate(140, true);
                    }
                    else{
                        dumpAPIValidate(140, false);
                    }
                }
                if(nName!=null){
                    for(int i =0;i<valV.size();i+=3){
                        if(((String)valV.elementAt(i)).equals(nName)){
                            dumpAPIName(139);
                            if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName())){
                                dumpAPIValidate(139, true);
                            }
                            else{
                                dumpAPIValidate(139, false);
                            }
                            dumpAPISetValidate(139,true);
                            dumpAPIName(138);
                            if(sNode.getNodeId() == ((Long)valV.elementAt(i+2)).longValue()){
                                dumpAPIValidate(138, true);
                            }
                            else{
                                dumpAPIValidate(138, false);
                            }
                            dumpAPISetValidate(138,true);
                        }
                    }
                }
                if(epiScript!=null){
                    dumpAPIName(136);
                    if(sNode.getEpilogueScript().equals(epiScript))
                        dumpAPIValidate(136,true);
                    else
                        dumpAPIValidate(136,false);
                    dumpAPISetValidate(136,true);
                }
                // Getter ids here are 137 name, 135 description, 140 position, 139 plan, 138 id,
                // 136 epilogue and 141 prologue.
                if(proScript!=null) {
                    dumpAPIName(141);
                    if(sNode.getPrologueScript().equals(proScript))
                        dumpAPIValidate(141,true);
                    else
                        dumpAPIValidate(141,false);
                    dumpAPISetValidate(141,true);
                }
                boolean tFlag = false;

                // Timer names are compared with the delay node's own timers, read under 143.
                if(timerName.size()>0){
                    dumpAPIName(143);
                    // 303 is opened after 143 is confirmed and confirmed once the name loop ends.
                    TimerDef[] td= sNode.getTimers();
                    dumpAPISetValidate(143,true);
                    dumpAPIName(303);
                    int i=0;

                    for(i=0; i < timerName.size(); i++){
                        for(int j=0;j < td.length; j++) {
                            if(((String)timerName.elementAt(i)).equals(td[j].getName()))
                                tFlag = true;
                            else
                                tFlag = false;
                        }
                    }
                    dumpAPISetValidate(303,true);
                    if(tFlag) {
                        dumpAPIValidate(143, true);
                    }
                    else {
                        dumpAPIValidate(143, false);
                    }
                }

            }
            else{
                // Tool error 8 marks a delay node name not in v.
                dumpToolError(8);
            }
            stck.removeAllElements();
        }
        catch(ModelException me){
            int cApi=0;
            int len = stck.size();
            // The ModelException and generic handlers unwind identically and differ only in
            // whether fail is incremented.
            for(int i=0;i<len;i++){
                cApi = ((Integer)stck.pop()).intValue();
                if(i==0){
                    dumpAPISetValidate(cApi,false);
                }
                else{
                    dumpAPISetValidate(cApi,true);
                }
            }
            dumpIflowException(me);
        }
        catch(Exception e){
            int cApi=0;
            int len = stck.size();
            for(int i=0;i<len;i++){
                cApi = ((Integer)stck.pop()).intValue();
                if(i==0){
                    dumpAPISetValidate(cApi,false);
                }
                else{
                    dumpAPISetValidate(cApi,true);
                }
            }
            dumpUserException(e);
        }
	}

	/**
	 * This method is used to get node property from java model and then check it with node properties,which is set by the testScript for Activity Node
	 * @param nName of the node, which will selected to be set
	 * @param nDesc of the node, which will set for particular node by script
	 * @param nPositionX x position of the node needs to be set
	 * @param nPositionY y position of the node needs to be set
	 * @param nType of the node,which will be set in java model
	 * @param epiScript the epilogue script of the node
	 * @param proScript the prologue script of the node
	 * @param role the role of the activity node set by the script
	 * @param roleScript the roleScript of the activity node set by the script
	 * @param timerName name of the timer set for the activity node needs to be verified
	 * @param fName name of the form
	 * @param fPath path of the form
	 * gets the property of the particular node and verifies it using flags
	 */
	public void getActivityNodeProp(String nName, String nDesc,int nPositionX,	int nPositionY,String nType,String epiScript,String proScript,String role,	String roleScript,Vector timerName,Vector fName,Vector fPath)  {
        // tFlag is reused across the timer and form sections and reset before each one.
        boolean tFlag=true;
        ActivityNode sNode = null;
        try{
            // The cast assumes an activity node; another type under this name throws and the
            // handler logs it.
            if(nName != null){
                for(int i=0;i<v.size();i+=2){
                    if(((String)v.elementAt(i)).equals(nName))
                        sNode =  (ActivityNode)v.elementAt(i+1);
                }
            }
            if(sNode != null) {
                dumpCheckpoint(49, nName, sNode.getNodeId());

                if(nType!=null){

                    // Only an exact TYPE_ACTIVITY runs the type check, logged under 83.
                    if(nType.equals("TYPE_ACTIVITY")){
                        dumpAPIName(83);
                        if(sNode.getType() == Node.TYPE_ACTIVITY)
                            dumpAPIValidate(83,true);
                        else
                            dumpAPIValidate(83,false);
                        dumpAPISetValidate(83,true);
                    }
                }
                if(nName!=null){

                    dumpAPIName(75);
                    if(nName.equals(sNode.getName())){
                        dumpAPIValidate(75, true);
                    }
                    else{
                        dumpAPIValidate(75, false);
                    }
                    dumpAPISetValidate(75,true);
                }

                if(nDesc!=null){

                    dumpAPIName(72);
                    if(sNode.getDesc().equals(nDesc))
                        dumpAPIValidate(72,true);
                    else
                        dumpAPIValidate(72,false);
                    dumpAPISetValidate(72,true);
                }

                double x=0.0;
                double y=0.0;
                Point p = null;
                dumpAPIName(78);
                p= sNode.getPosition();
                dumpAPISetValidate(78,true);
                x = p.x;
                y = p.y;
                if(nPositionX > 0 || nPositionY>0){
                    if(nPositionX == (int)x && nPositionY == (int)y){
                        dumpAPIValidate(78, true);
                    }
                    else{
                        dumpAPIValidate(78, false);
                    }
                }

                if(nName!=null){
                    for(int i =0;i<valV.size();i+=3){
                        if(((String)valV.elementAt(i)).equals(nName)){
                            dumpAPIName(77);
                            if(sNode.getPlan().getName().equals(((Plan)valV.elementAt(i+1)).getName())){
                                dumpAPIValidate(77, true);
                            }
                            else{
                                dumpAPIValidate(77, false);
                            }
                            dumpAPISetValidate(77,true);
                            dumpAPIName(76);
                            if(sNode.getNodeId() == ((Long)valV.elementAt(i+2)).longValue()){
                                dumpAPIValidate(76, true);
                            }
                            else{
                                dumpAPIValidate(76, false);
                            }
                            dumpAPISetValidate(76,true);
                        }
                    }
                }

                if(epiScript!=null){

                    dumpAPIName(73);
                    if(sNode.getEpilogueScript().equals(epiScript))
                        dumpAPIValidate(73,true);
                    else
                        dumpAPIValidate(73,false);
                    dumpAPISetValidate(73,true);
                }

                if(proScript!=null){

                    dumpAPIName(79);
                    if(sNode.getPrologueScript().equals(proScript))
                        dumpAPIValidate(79,true);
                    else
                        dumpAPIValidate(79,false);
                    dumpAPISetValidate(79,true);
                }
                // Role and role script are compared under 80 and 81, matching the setter ids 90
                // and 91 in addActivityNode.
                if(role!=null){

                    dumpAPIName(80);
                    if(sNode.getRole().equals(role))
                        dumpAPIValidate(80,true);
                    else
                        dumpAPIValidate(80,false);
                    dumpAPISetValidate(80,true);
                }
                // Role script uses the node's value as receiver, so a null role script on the node
                // throws rather than failing.
                if(roleScript!=null) {

                    dumpAPIName(81);
                    if(sNode.getRoleScript().equals(roleScript))
                        dumpAPIValidate(81,true);
                    else
                        dumpAPIValidate(81,false);
                    dumpAPISetValidate(81,true);
                }
                // tFlag is reset before the timer section, so the earlier value does not carry
                // over.
                tFlag=false;
                if(timerName.size()>0){
                    dumpAPIName(82);
                    // The node's own timers, read under 82, supply the names compared below.
                    TimerDef[] td= sNode.getTimers();
                    dumpAPISetValidate(82,true);
                    dumpAPIName(303);
                    int i=0;

                    for(i=0; i < timerName.size(); i++){
                        for(int j=0;j < td.length; j++) {
                            if(((String)timerName.elementAt(i)).equals(td[j].getName()))
                                tFlag = true;
                            else
                                tFlag = false;
                        }
                    }
                    dumpAPISetValidate(303,true);
                    if(tFlag) {
                        dumpAPIValidate(82, true);
                    }
                    else{
                        dumpAPIValidate(82, false);
                    }
                }
                tFlag=false;
                // Forms are compared by name and path against the node's getForms, read under 74.
                if(fName.size()>0){
                    dumpAPIName(74);
                    // 323 and 324 are opened after 74 is confirmed and confirmed once the loop
                    // ends.
                    FormRef[] fr = sNode.getForms();
                    dumpAPISetValidate(74,true);
                    dumpAPIName(323);
                    dumpAPIName(324);
                    for(int i=0;i<fName.size();i++){
                        for(int j=0;j<fr.length;j++){
                            if(((String)fName.elementAt(i)).equals(fr[j].getName()) && ((String)fPath.elementAt(i)).equals(fr[j].getPath()))
                                tFlag = true;
                            else
                                tFlag=false;
                        }
                    }
                    dumpAPISetValidate(324,true);
                    dumpAPISetValidate(323,true);
                    if(tFlag) {
                        dumpAPIValidate(74, true);
                    }
                    else {
                        dumpAPIValidate(74, false);
                    }
                }
            }
            else{
                // Tool error 9 marks an activity node name not in v.
                dumpToolError(9);
            }
            stck.removeAllElements();
        }
        catch(ModelException me){
            int cApi=0;
            int len = stck.size();
            for(int i=0;i<len;i++){
                cApi = ((Integer)stck.pop()).intValue();
                if(i==0){
                    dumpAPISetValidate(cApi,false);
                }
                else{
                    dumpAPISetValidate(cApi,true);
                }
            }
            dumpIflowException(me);
        }
        catch(Exception e){
            int cApi=0;
            int len = stck.size();
            for(int i=0;i<len;i++){
                cApi = ((Integer)stck.pop()).intValue();
                if(i==0){
                    dumpAPISetValidate(cApi,false);
                }
                else{
                    dumpAPISetValidate(cApi,true);
                }
            }
            dumpUserException(e);
        }
	}

	/**
	 * Generic check of any node found in v, through the Node interface only: type, name,
	 * description, position, owning plan, data item refs, condition attribute, scripts, role,
	 * timers, forms, arrows, delay, plan links and data mappings. Sections guarded by a support
	 * method run their checks only when the node supports that feature.
	 */
	public void getNodeProp(String nName, String nDesc, int nPositionX, int nPositionY, String nType,	String epiScript, String proScript,
			String role, String roleScript, Vector timerName, Vector fName, Vector fPath, Vector inArrows, Vector outArrows, String condAttr, String planName,
			Vector vDataMe) {

		boolean tFlag = true;
		Node[] aNode = null;
		Node sNode = null;
		Plan childPlan = null;
		int type = 0;
		// sFlag records whether a sub or chained plan id was found in childPlanId.
		boolean sFlag = false;
		// Try block for getting all Node prop.
		try {

			if (nType != null) {
				// nType is resolved with getType, so letter case does not matter; a null nType
				// skips the type check.
				type = getType(nType);
			}

			if (nName != null) {
				// Last match wins, as in the other lookups of v.
				for (int i = 0; i < v.size(); i += 2) {
					if (((String) v.elementAt(i)).equals(nName)) {
						sNode = (Node)v.elementAt(i + 1);

					}

				}
			}

			if (sNode != null) {

				// Checkpoint 50 logs the name and id before any call.
				dumpCheckpoint(50, nName, sNode.getNodeId());

				dumpAPIName(29);

				// Validation for node exists or not.
				dumpAPIName(172);
				dumpAPIName(163);

				// Fetches the node from p by its id and compares it with the registered object,
				// with 163 nested inside 172 inside 29.
				if (p.getNode(sNode.getNodeId()).equals(sNode)) {
					dumpAPIValidate(163, true);
				} else {
					dumpAPIValidate(163, false);
				}
				dumpAPISetValidate(163, true);
				dumpAPISetValidate(172, true);
				dumpAPISetValidate(29, true);

				// Validate Type;
				if (nType != null) {

					dumpAPIName(184);

					// Compares with the constant from getType; an unknown name gives 0, which
					// matches only a node whose type is 0.
					if (sNode.getType() == type) {
						dumpAPIValidate(184, true);
					} else {
						dumpAPIValidate(184, false);
					}

					dumpAPISetValidate(184, true);
				}
				// Compare Names
				if (nName != null) {
					dumpAPIName(156);

					if (nName.equals(sNode.getName())) {
						dumpAPIValidate(156, true);
					} else {
						dumpAPIValidate(156, false);
					}

					dumpAPISetValidate(156, true);
				}

				// Compare Descriptions
				if (nDesc != null) {

					dumpAPIName(168);

					if (sNode.getDesc().equals(nDesc)) {
						dumpAPIValidate(168, true);
					} else {
						dumpAPIValidate(168, false);
					}

					dumpAPISetValidate(168, true);
				}

				double x = 0;
				double y = 0;
				Point p1 = null;

				// Get the position and validate it.
				dumpAPIName(178);
				p1 = sNode.getPosition();
				dumpAPISetValidate(178, true);
				x = p1.x;
				y = p1.y;
				// As elsewhere, the position is checked only when an expected coordinate is
				// positive.
				if (nPositionX > 0 || nPositionY > 0) {
					if (nPositionX == (int) x && nPositionY == (int) y) {
						dumpAPIValidate(178, true);
					} else {
						dumpAPIValidate(178, false);
					}
				}

				// Plan Name
				dumpAPIName(176);
				// The node's plan name, description and title must equal p's; after
				// createProcessDef these come from the new plan.
				if (sNode.getPlanName().equals(p.getName())) {
					dumpAPIValidate(176, true);
				} else {
					dumpAPIValidate(176, false);
				}
				dumpAPISetValidate(176, true);

				// Plan Description
				dumpAPIName(175);
				// getPlanDescription and getPlanTitle are read through the node under 175 and 177.
				if (sNode.getPlanDescription().equals(p.getDesc())) {
					dumpAPIValidate(175, true);
				} else {
					dumpAPIValidate(175, false);
				}

				dumpAPISetValidate(175, true);

				// Plan Title
				dumpAPIName(177);
				if (sNode.getPlanTitle().equals(p.getTitle())) {
					dumpAPIValidate(177, true);
				} else {
					dumpAPIValidate(177, false);
				}

				dumpAPISetValidate(177, true);

				// Data item refernces
				tFlag = true;

				dumpAPIName(166);
				// Each ref the node sees is compared in value with the plan's ref of the same
				// name, fetched with 275 inside 45.
				DataItemRef[] drf = sNode.getDataItemRefs();
				dumpAPISetValidate(166, true);

				if (drf.length > 0) {
					for (int i = 0; i < drf.length; i++) {

						dumpAPIName(45);
						dumpAPIName(275);

						// Must compare with plan data ref.
						DataItemRef dref = p.getDataItemRef(drf[i].getName());

						dumpAPISetValidate(275, true);
						dumpAPISetValidate(45, true);

						dumpAPIName(277);
						if (dref.getValue().equals(drf[i].getValue())) {
							tFlag = true;
						} else {
							tFlag = false;
						}

						dumpAPISetValidate(277, true);

					}

					if (tFlag) {
						dumpAPIValidate(166, true);
					} else {
						dumpAPIValidate(166, false);
					}
				}

				// Get and validate Node's Plan.
				if (nName != null) {
					// Plan and id are compared against every valV triple with this name, under 174
					// and 172.
					for (int i = 0; i < valV.size(); i += 3) {
						if (((String) valV.elementAt(i)).equals(nName)) {

							dumpAPIName(174);
							if (sNode.getPlan().getName().equals(
									((Plan) valV.elementAt(i + 1)).getName())) {
								dumpAPIValidate(174, true);
							} else {
								dumpAPIValidate(174, false);
							}

							dumpAPISetValidate(174, true);

							dumpAPIName(172);
							if (sNode.getNodeId() == ((Long) valV
									.elementAt(i + 2)).longValue()) {
								dumpAPIValidate(172, true);
							} else {
								dumpAPIValidate(172, false);
							}

							dumpAPISetValidate(172, true);
							
						}

					}
				}

				// Condition attribute

				ConditionSpec cSpec = null;
				dumpAPIName(199);
				// The condition attribute is read through the spec under 165; one comparison
				// result is logged for both 165 and 327.
				if (sNode.supportConditionSpec() && condAttr != null) {

					dumpAPIName(165);
					cSpec = sNode.getConditionSpec();
					dumpAPISetValidate(165, true);

					dumpAPIName(327);
					// The spec's attribute is the receiver, so a spec without an attribute throws
					// rather than failing the check.
					if (cSpec.getConditionAttribute().equals(condAttr)) {
						dumpAPIValidate(165, true);
						dumpAPIValidate(327, true);
					} else {
						dumpAPIValidate(165, false);
						dumpAPIValidate(327, false);
					}

					dumpAPISetValidate(327, true);
				}
				dumpAPISetValidate(199, true);

				// EPILOGUE SCRIPT FOR NODE

				dumpAPIName(201);

				// Each script and role check needs both the support method to report true and an
				// expected value.
				if (sNode.supportEpilogueScript() && epiScript != null) {
					dumpAPIName(169);
					if (sNode.getEpilogueScript().equals(epiScript)) {
						dumpAPIValidate(169, true);
					} else {
						dumpAPIValidate(169, false);
					}

					dumpAPISetValidate(169, true);

				}
				dumpAPISetValidate(201, true);

				// PROLOGUE SCRIPT FOR NODE

				dumpAPIName(202);

				// Prologue check under 179, bracketed by 202 whether or not it runs.
				if (sNode.supportPrologueScript() && proScript != null) {
					dumpAPIName(179);
					if (sNode.getPrologueScript().equals(proScript)) {
						dumpAPIValidate(179, true);
					} else {
						dumpAPIValidate(179, false);
					}

					dumpAPISetValidate(179, true);

				}
				dumpAPISetValidate(202, true);

				// ROLE FOR NODE

				dumpAPIName(203);

				// Role check under 180, bracketed by 203.
				if (sNode.supportRole() && role != null) {
					dumpAPIName(180);
					if (sNode.getRole().equals(role)) {
						dumpAPIValidate(180, true);
					} else {
						dumpAPIValidate(180, false);
					}

					dumpAPISetValidate(180, true);

				}
				dumpAPISetValidate(203, true);

				// ROLE SCRIPT FOR NODE

				dumpAPIName(204);

				// Role script check under 181, bracketed by 204.
				if (sNode.supportRoleScript() && roleScript != null) {
					dumpAPIName(181);
					if (sNode.getRoleScript().equals(roleScript)) {
						dumpAPIValidate(181, true);
					} else {
						dumpAPIValidate(181, false);
					}

					dumpAPISetValidate(181, true);

				}
				dumpAPISetValidate(204, true);

				// TIMER REFERENCES FOR NODE

				tFlag = false;
				TimerDef[] td;

				dumpAPIName(206);

				// Timer names are compared with the node's own timers from 183, bracketed by 206.
				if (sNode.supportTimer() && timerName.size() > 0) {

					dumpAPIName(183);
					td = sNode.getTimers();
					dumpAPISetValidate(183, true);

					dumpAPIName(303);
					int i = 0;
					for (i = 0; i < timerName.size(); i++) {
						for (int j = 0; j < td.length; j++) {
							if (((String) timerName.elementAt(i)).equals(td[j]
									.getName())) {
								tFlag = true;
							} else {
								tFlag = false;
							}

						}
					}
					dumpAPISetValidate(303, true);

					if (tFlag) {
						dumpAPIValidate(183, true);
					} else {
						dumpAPIValidate(183, false);
					}

				}

				dumpAPISetValidate(206, true);

				// FORM REFERENCES FOR NODE

				tFlag = false;
				FormRef[] fr;

				dumpAPIName(160);

				// Forms are compared by name and path, then the first form is fetched again by
				// name through getForm (170).
				if (sNode.supportForm() && fName.size() > 0) {

					dumpAPIName(158);
					fr = sNode.getForms();
					dumpAPISetValidate(158, true);

					dumpAPIName(323);
					dumpAPIName(324);
					int i = 0;
					for (i = 0; i < fName.size(); i++) {
						for (int j = 0; j < fr.length; j++) {
							if (((String) fName.elementAt(i)).equals(fr[j]
									.getName())
									&& ((String) fPath.elementAt(i))
											.equals(fr[j].getPath())) {
								tFlag = true;
							} else {
								tFlag = false;
							}

						}
					}
					dumpAPISetValidate(323, true);

					dumpAPISetValidate(324, true);

					if (tFlag) {
						dumpAPIValidate(158, true);
					} else {
						dumpAPIValidate(158, false);
					}

					// Get and valiate form for node

					dumpAPIName(170);
					// fr[0] is read here, so the node must have at least one form when forms are
					// expected.
					FormRef form = sNode.getForm(fr[0].getName());
					
					if (form.getName().equals(fr[0].getName())) {
						dumpAPIValidate(170, true);
					} else {
						dumpAPIValidate(170, false);
					}

					dumpAPISetValidate(170, true);

				}

				dumpAPISetValidate(160, true);

				tFlag = false;

				// INCOMING ARROWS FOR A NODE

				if (inArrows.size() > 0) {
					// Incoming arrows are read from the node and matched by name; the inner loop
					// stops at the first arrow matching an expected name.
					dumpAPIName(171);

					Arrow[] a = sNode.getIncomingArrows();

					dumpAPISetValidate(171, true);

					dumpAPIName(255);

					int i = 0;
					for (i = 0; i < inArrows.size(); i++) {
						for (int j = 0; j < a.length; j++) {
							if (((String) inArrows.elementAt(i)).equals(a[j]
									.getName())) {
								tFlag = true;
								break;
							}
							tFlag = false;
						}
					}
					dumpAPISetValidate(255, true);

					if (tFlag) {
						dumpAPIValidate(171, true);
					} else {
						dumpAPIValidate(171, false);
					}
				}

				// OUTGOING ARROWS FOR A NODE

				tFlag = false;

				if (outArrows.size() > 0) {
					// Outgoing arrows are read and matched by name without stopping early.
					dumpAPIName(173);

					Arrow[] a = sNode.getOutgoingArrows();

					dumpAPISetValidate(173, true);

					dumpAPIName(255);

					int i = 0;
					for (i = 0; i < outArrows.size(); i++) {
						for (int j = 0; j < a.length; j++) {
							if (((String) outArrows.elementAt(i)).equals(a[j]
									.getName())) {
								tFlag = true;

							} else {
								tFlag = false;
							}
						}

					}
					dumpAPISetValidate(255, true);

					if (tFlag) {
						dumpAPIValidate(173, true);
					} else {
						dumpAPIValidate(173, false);
					}

				}

				// DELAY FOR A NODE

				dumpAPIName(200);

				// Delay support is reported only as a pass; a node without it logs no comparison
				// result.
				if (sNode.supportDelay()) {
					dumpAPIValidate(200, true);
				}

				dumpAPISetValidate(200, true);

				// SUBPROCESS/LINK PLAN ID FOR A NODE

				dumpAPIName(205);

				long cid = 0;


				// For a sub process the linked plan id must be one of the ids in childPlanId, not
				// equal to one particular id.
				if (sNode.supportSubProcess()) {

					dumpAPIValidate(205, true);

					if (planName != null) {

						dumpAPIName(182);

						// The sub plan id is read only when planName is given.
						long sid = sNode.getSubPlanId();

						dumpAPISetValidate(182, true);

						sFlag = false;
						// Any matching entry sets sFlag; duplicates in childPlanId change nothing.
						for (int z = 0; z < childPlanId.size(); z++) {
							
							if (sid == ((Long) childPlanId.elementAt(z))
									.longValue()) {
								
								sFlag = true;

							}

						}
						if (sFlag) {
							dumpAPIValidate(182, true);
						} else {
							dumpAPIValidate(182, false);
						}
					}
				}

				dumpAPISetValidate(205, true);

				// CHAINED PROCESS PLAN ID
				dumpAPIName(198);
				// The chained plan id is checked the same way, by presence in childPlanId.
				if (sNode.supportChainedProcess() && planName != null) {
					dumpAPIName(164);
					// Get and validate chained plan id.
					long chid = sNode.getChainedPlanId();
					
					dumpAPISetValidate(164, true);

					sFlag = false;
					for (int z = 0; z < childPlanId.size(); z++) {
						if (chid == ((Long) childPlanId.elementAt(z))
								.longValue()) {
							sFlag = true;
						}

					}
					if (sFlag) {

						dumpAPIValidate(164, true);

					} else {
						dumpAPIValidate(164, false);
					}

				}

				dumpAPISetValidate(198, true);

				// Get and validate DataItemMappings for child plan of node
				if (sNode.supportChainedProcess() || sNode.supportSubProcess()) {

					// Mappings are read twice, and the two arrays are compared element by element
					// at the end, which needs both reads to return the same length.
					dumpAPIName(167);
					DataItemMappingElement[] dme = sNode
							.getDataMappingElements();

					// For validating setDataMappingElements
					DataItemMappingElement[] dme1 = sNode
							.getDataMappingElements();

					dumpAPISetValidate(167, true);

					// The mapping checks run only when expected groups are given; vDataMe uses the
					// groups of 3 from addDataMapElement.
					if (vDataMe.size() > 0) {
						// Check for Read - remove and Add- setDataMappingElements
						dumpAPIName(272);
						dumpAPIName(271);
						// A mapping whose parent and child names match a group clears tFlag; 167,
						// 272 and 271 pass when tFlag ends false.
						for (int i = 0; i < dme.length; i++) {

							for (int j = 0; j < vDataMe.size(); j += 3) {
								if (dme[i].getParentDataItemName().equals(
										(String) vDataMe.elementAt(j))
										&& dme[i].getChildDataItemName().equals(
												(String) vDataMe
														.elementAt(j + 1))) {

									tFlag = false;
									break;
								}

							}
							if (tFlag) {
								break;
							}
						}
						dumpAPISetValidate(271, true);
						dumpAPISetValidate(272, true);

						if (!tFlag) {
							dumpAPIValidate(167, true);
							dumpAPIValidate(272, true);
							dumpAPIValidate(271, true);
						} else {
							dumpAPIValidate(167, false);
							dumpAPIValidate(272, false);
							dumpAPIValidate(271, false);
						}

						// Compare input/output for validate getDataMappingElements
						for (int i = 0; i < dme.length; i++) {
							dumpAPIName(273);
							// isInput and isOutput log a pass only when true; a false value logs
							// nothing beyond the call.
							if(dme[i].isInput()){
								dumpAPIValidate(273,true);
							}
							dumpAPISetValidate(273, true);

							dumpAPIName(274);
							if(dme[i].isOutput()){
								dumpAPIValidate(274, true);	
							}
							dumpAPISetValidate(274, true);
						}

						tFlag = true;
						// A pass on 270 needs at least one element equal to its counterpart from
						// the second read.
						for (int i = 0; i < dme.length; i++) {

							dumpAPIName(270);
							if (dme[i].equals(dme1[i])) {
								tFlag = false;
							}
							dumpAPISetValidate(270, true);

						}
						if (!tFlag) {

							dumpAPIValidate(270, true);
						} else {
							dumpAPIValidate(270, false);
						}

					}

				}

			} else {

				// Tool error 10 marks a node name not in v for the generic check.
				dumpToolError(10);

			}
			stck.removeAllElements();

		} catch (ModelException me) {
			
			// Pops from the top, reporting the first id taken as failed and the later ones as
			// confirmed, before counting the model exception.
			int cApi = 0;
			int len = stck.size();  
			for (int i = 0; i <= (len - i); i++) {
				cApi = ((Integer) stck.pop()).intValue();
				if (i == 0) {
					dumpAPISetValidate(cApi, false);
				}else{
					dumpAPISetValidate(cApi, true);
				}
			}

			dumpIflowException(me);

		} catch (Exception e) {

			int cApi = 0;
			int len = stck.size();
			for (int i = 0; i <= (len - i); i++) {

				cApi = ((Integer) stck.pop()).intValue();
				if (i == 0) {
					dumpAPISetValidate(cApi, false);
				}else{
					dumpAPISetValidate(cApi, true);
				}
				
			}

			dumpUserException(e);

		}
	}

	/**
	 * Checks a sub process node found in v, including its linked plan id against a fresh
	 * getSubPlanId lookup of planName.
	 */
	public void getSubProcessNodeProp(String nName, String nDesc,int nPositionX, int nPositionY, String nType, String epiScript,
			String proScript, Vector vDataME, String planName) {

		boolean tFlag = true;
		SubProcessNode sNode = null;

		try {
			if (nName != null) {
				for (int i = 0; i < v.size(); i += 2) {
					if (((String) v.elementAt(i)).equals(nName)) {
						sNode = (SubProcessNode) v.elementAt(i + 1);

					}

				}
			}

			long sId = 0;
			if (sNode != null) {

				// Checkpoint 51 logs the sub process node's name and id.
				dumpCheckpoint(51, nName, sNode.getNodeId());

				// Plan ID
				if (planName != null) {
					// With planName null, sId stays 0 and the node's sub plan id must be 0 to
					// pass.
					sId = getSubPlanId(planName);
				}

				dumpAPIName(216);
				// The lookup here also adds the id to childPlanId again, through getSubPlanId.
				if (sNode.getSubPlanId() == sId) {
					dumpAPIValidate(216, true);
				} else {
					dumpAPIValidate(216, false);
				}
				dumpAPISetValidate(216, true);

				// Validate type
				if (nType != null) {
					// The type check is skipped for any nType other than TYPE_SUB_PROCESS,
					// compared ignoring case.
					if (nType.equalsIgnoreCase("TYPE_SUB_PROCESS")) {

						dumpAPIName(217);
						if (sNode.getType() == Node.TYPE_SUB_PROCESS) {
							dumpAPIValidate(217, true);
						} else {
							dumpAPIValidate(217, false);
						}
						dumpAPISetValidate(217, true);
					}

				}

				// Name
				if (nName != null) {
					dumpAPIName(211);
					if (nName.equals(sNode.getName())) {
						dumpAPIValidate(211, true);
					} else {
						dumpAPIValidate(211, false);
					}
					dumpAPISetValidate(211, true);
				}

				// Description
				if (nDesc != null) {
					dumpAPIName(209);
					if (nDesc.equals(sNode.getDesc())) {
						dumpAPIValidate(209, true);
					} else {
						dumpAPIValidate(209, false);
					}
					dumpAPISetValidate(209, true);

				}

				double x = 0;
				double y = 0;
				Point p = null;

				// Position
				dumpAPIName(214);

				p = sNode.getPosition();

				dumpAPISetValidate(214, true);

				x = p.x;
				y = p.y;

				if (nPositionX > 0 || nPositionY > 0) {

					if (nPositionX == (int) x && nPositionY == (int) y) {
						dumpAPIValidate(214, true);
					} else {
						dumpAPIValidate(214, false);
					}
				}

				// Get and validate plan of subprocess node
				if (nName != null) {
					for (int i = 0; i < valV.size(); i += 3) {
						if (((String) valV.elementAt(i)).equals(nName)) {

							dumpAPIName(213);
							if (sNode.getPlan().getName().equals(
									((Plan) valV.elementAt(i + 1)).getName())) {
								dumpAPIValidate(213, true);
							} else {
								dumpAPIValidate(213, false);
							}
							dumpAPISetValidate(213, true);

							dumpAPIName(212);
							if (sNode.getNodeId() == ((Long) valV
									.elementAt(i + 2)).longValue()) {
								dumpAPIValidate(212, true);
							} else {
								dumpAPIValidate(212, false);
							}
							dumpAPISetValidate(212, true);
						}

					}
				}

				// EPILOGUE SCRIPT FOR NODE
				if (epiScript != null) {
					dumpAPIName(210);
					if (sNode.getEpilogueScript().equals(epiScript)) {
						dumpAPIValidate(210, true);
					} else {
						dumpAPIValidate(210, false);
					}

					dumpAPISetValidate(210, true);

				}

				// PROLOGUE SCRIPT FOR NODE
				if (proScript != null) {
					dumpAPIName(215);

					if (sNode.getPrologueScript().equals(proScript)) {
						dumpAPIValidate(215, true);
					} else {
						dumpAPIValidate(215, false);
					}
					dumpAPISetValidate(215, true);

				}

				// Get and validate DataItemMappings for child plan of node

				dumpAPIName(208);
				// The mapping checks follow getNodeProp's steps, with 208 as the read id and tFlag
				// starting true.
				DataItemMappingElement[] dme = sNode.getDataMappingElements();

				// For validating setDataMappingElements
				DataItemMappingElement[] dme1 = sNode.getDataMappingElements();
				dumpAPISetValidate(208, true);

				// With no expected groups only the 208 read is logged.
				if (vDataME.size() > 0) {
					// Check for Read - remove and Add- setDataMappingElements
					dumpAPIName(272);
					dumpAPIName(271);
					for (int i = 0; i < dme.length; i++) {

						for (int j = 0; j < vDataME.size(); j += 3) {
							if (dme[i].getParentDataItemName().equals(
									(String) vDataME.elementAt(j))
									&& dme[i].getChildDataItemName().equals(
											(String) vDataME.elementAt(j + 1))) {

								tFlag = false;
								break;
							}

						}
						if (tFlag) {
							break;
						}
					}
					dumpAPISetValidate(271, true);
					dumpAPISetValidate(272, true);

					if (!tFlag) {
						dumpAPIValidate(208, true);
						dumpAPIValidate(272, true);
						dumpAPIValidate(271, true);
					} else {
						dumpAPIValidate(208, false);
						dumpAPIValidate(272, false);
						dumpAPIValidate(271, false);
					}

					// Compare input/output for validate getDataMappingElements
					for (int i = 0; i < dme.length; i++) {
						dumpAPIName(273);

						if(dme[i].isInput()){
							dumpAPIValidate(273,true);
						}
						dumpAPISetValidate(273, true);

						dumpAPIName(274);

						if(dme[i].isOutput()){
							dumpAPIValidate(274,true);
						}
						dumpAPISetValidate(274, true);
					}

					tFlag = true;
					for (int i = 0; i < dme.length; i++) {

						dumpAPIName(270);
						if (dme[i].equals(dme1[i])) {
							tFlag = false;
						}
						dumpAPISetValidate(270, true);

					}
					if (!tFlag) {

						dumpAPIValidate(270, true);
					} else {
						dumpAPIValidate(270, false);
					}

				}

			} else {

				// Tool error 11 marks a sub process node name not in v.
				dumpToolError(11);

			}
			stck.removeAllElements();
		} catch (ModelException me) {

			int cApi = 0;
			int len = stck.size();  
			for (int i = 0; i <= (len - i); i++) {
				cApi = ((Integer) stck.pop()).intValue();
				if (i == 0) {
					dumpAPISetValidate(cApi, false);
				}else{
					dumpAPISetValidate(cApi, true);
				}
			}

			dumpIflowException(me);

		} catch (Exception e) {
		
			int cApi = 0;
			int len = stck.size();
			for (int i = 0; i < len; i++) {

				cApi = ((Integer) stck.pop()).intValue();
				if (i == 0) {
					dumpAPISetValidate(cApi, false);
				}else{
					dumpAPISetValidate(cApi, true);
				}
				
			}

			dumpUserException(e);

		}
	}
	
	/**
	 * Checks a chained process node found in v; its chained plan id must equal a fresh
	 * getSubPlanId lookup of planName, or 0 when planName is null.
	 */
	public void getChainedProcessNodeProp(
			String nName,
			String nDesc,
			int nPositionX,
			int nPositionY,
			String nType,
			String epiScript,
			String proScript,
			Vector vDataME,
			String planName)
	{
		boolean tFlag=true;
		ChainedProcessNode sNode = null;
		try {
			if(nName !=null) {
				for(int i = 0;i<v.size();i+=2) {
					if(((String)v.elementAt(i)).equals(nName)) {
						sNode = (ChainedProcessNode) v.elementAt(i+1);
					}
				}
			}
			
			// cId stays 0 when planName is null.
			long cId=0;
			if(sNode != null) {
				dumpCheckpoint(57, nName, sNode.getNodeId());
				// getSubPlanId clears stck, which is empty at this point, and adds the id to
				// childPlanId again.
				if (planName != null) cId= getSubPlanId(planName);
				dumpAPIName(227);
				if (sNode.getChainedPlanId()==cId){
					dumpAPIValidate(227,true);
				}
				else {
					dumpAPIValidate(227,false);
					
				}
				dumpAPISetValidate(227,true);
				
				
				// Type check under 235 only for TYPE_CHAINED_PROCESS, compared ignoring case.
				if(nType != null && nType.equalsIgnoreCase("TYPE_CHAINED_PROCESS")) {
					// for getType api
					dumpAPIName(235);
					if(sNode.getType() == Node.TYPE_CHAINED_PROCESS) {
						dumpAPIValidate(235,true);
					}
					else {
						dumpAPIValidate(235,false);
					}
					
					dumpAPISetValidate(235,true);
				}
				
				// for getName api
				if(nName != null) {
					dumpAPIName(230);
					if(nName.equals(sNode.getName())) {
						dumpAPIValidate(230,true);
					}
					else {
						dumpAPIValidate(230,false);
					}
					dumpAPISetValidate(230,true);
				}
				
				// for getDesc api
				if(nDesc != null) {
					dumpAPIName(228);

					if(nDesc.equals(sNode.getDesc())) {
						dumpAPIValidate(228,true);
					}
					else {
						dumpAPIValidate(228,false);
					}
					dumpAPISetValidate(228,true);
				}
				// for getPosition api
				double x = 0;
				double y = 0;
				Point p=null;
				
				dumpAPIName(233);
				
				p = sNode.getPosition();
				dumpAPISetValidate(233,true);
				x = p.x;
				y  = p.y;
				if(nPositionX > 0 || nPositionY > 0) {
					if(nPositionX == (int) x && nPositionY == (int) y) {
						dumpAPIValidate(233,true);
					}
					else {
						dumpAPIValidate(233,false);
					}
				}
				
				
				// for getPlan api
				if(nName != null) {
					for(int i = 0;i<valV.size();i+=3) {
						if(((String)valV.elementAt(i)).equals(nName)) {
							dumpAPIName(232);
							if(sNode.getPlan().getName().equals(((Plan) valV.elementAt(i+1)).getName())) {
								dumpAPIValidate(232,true);
							}
							else {
								dumpAPIValidate(232,false);
							}
							dumpAPISetValidate(232,true);
							
							// for getNodeId api
							dumpAPIName(231);
							if(sNode.getNodeId() == ((Long) valV.elementAt(i+2)).longValue()) {
								dumpAPIValidate(231,true);
							}
							else {
								dumpAPIValidate(231,false);
							}
							dumpAPISetValidate(231,true);
						}
					}
				}
				
				// for getEpilogueScript api
				if(epiScript != null) {
					dumpAPIName(229);
					if(sNode.getEpilogueScript().equals(epiScript)) {
						dumpAPIValidate(229,true);
					}
					else {
						dumpAPIValidate(229,false);
					}
					dumpAPISetValidate(229,true);
				}
				
				// for getPrologueScript api
				if(proScript != null) {
					dumpAPIName(234);
					
					if(sNode.getPrologueScript().equals(proScript)) {
						dumpAPIValidate(234,true);
					}
					else {
						dumpAPIValidate(234,false);
					}
					dumpAPISetValidate(234,true);
				}
				
				
				
				// for getDataMappingElements api
				dumpAPIName(226);
				
				// Mappings are read twice under 226 for the element comparison at the end.
				DataItemMappingElement[] dme = sNode.getDataMappingElements();
				DataItemMappingElement[] dme1=sNode.getDataMappingElements();
				
				dumpAPISetValidate(226,true);
				// for getParentDataItemName api
				
				
				if(vDataME.size() > 0) {
					// Each mapping is matched against the expected groups by parent and child
					// name; a match clears tFlag.
					for(int i = 0;i<dme.length;i++) {
						dumpAPIName(272);
						dumpAPIName(271);
						for(int j = 0;j<vDataME.size();j+=3) {
							if(dme[i].getParentDataItemName().equals((String)vDataME.elementAt(j)) &&
									dme[i].getChildDataItemName().equals((String)vDataME.elementAt(j+1))
									) {
								dumpAPISetValidate(271,true);
								tFlag = false;
								break;
							}
						}
						if(tFlag)
							break;
					}
					dumpAPISetValidate(271,true);
					dumpAPISetValidate(272,true);
					if(tFlag == false){
						dumpAPIValidate(226,true);
						dumpAPIValidate(272,true);
						dumpAPIValidate(271,true);
					}
					else {
						dumpAPIValidate(226,false);
						dumpAPIValidate(272,false);
						dumpAPIValidate(271,false);
					}
					
					// Only isInput is checked here; addDataMapElement accepts only IN for chained
					// nodes.
					for(int i = 0;i<dme.length;i++) {
						dumpAPIName(273);
						if(dme[i].isInput()){
							
							dumpAPIValidate(273,true);
						}
						dumpAPISetValidate(273,true);
					}
					tFlag =true;
					for(int i=0;i<dme.length;i++){
						dumpAPIName(270);
						
						if (dme[i].equals(dme1[i])) {
							
							tFlag=false;
						}
						dumpAPISetValidate(270,true);
						
					}
					if(tFlag==false)
						dumpAPIValidate(270,true);
					else
						dumpAPIValidate(270,false);
				}
			}
			else {
				// Tool error 11 is shared with the sub process check for a name not in v.
				dumpToolError(11);
			}
			stck.removeAllElements();
		}catch (ModelException me) {
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<=len-i;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}
			dumpIflowException(me);

			
		}
		catch (Exception e) {

			
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<len;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}	
			dumpUserException( e);

		}

}
	
	
	/**
	 * Checks a condition node found in v, including the condition attribute read from its
	 * ConditionSpec.
	 */
	public void getConditionNodeProp(
				String nName,
				String nDesc,
				int nPositionX,
				int nPositionY,
				String nType,
				String epiScript,
				String proScript,
				String condAttr)
	{
	     
	    ConditionNode sNode = null;
		try {
			if(nName !=null) {
				for(int i = 0;i<v.size();i+=2) {
					if(((String)v.elementAt(i)).equals(nName)) {
						sNode = (ConditionNode) v.elementAt(i+1);
					}
				}
			}
			
			if(sNode != null) {
				dumpCheckpoint(52, nName, sNode.getNodeId());
				// Only an exact TYPE_CONDITION runs the type check under 128.
				if(nType != null && nType.equals("TYPE_CONDITION")) {
					// for getType api
					
					dumpAPIName(128);
	                if(sNode.getType() == Node.TYPE_CONDITION) {
						dumpAPIValidate(128,true);
					}
					else {
						dumpAPIValidate(128,false);
					}
						
					dumpAPISetValidate(128,true);
				}
				
				// for getName api
				if(nName != null) {
					dumpAPIName(123);
					if(nName.equals(sNode.getName())) {
						dumpAPIValidate(123,true);
					}
					else {
						dumpAPIValidate(123,false);
					}
					dumpAPISetValidate(123,true);
				}
				
				// for getDesc api
				if(nDesc != null) {
					dumpAPIName(121);

					if(nDesc.equals(sNode.getDesc())) {
						dumpAPIValidate(121,true);
					}
					else {
						dumpAPIValidate(121,false);
					}
					dumpAPISetValidate(121,true);
				}
				// for getPosition api
				double x = 0;
				double y = 0;
				Point p=null;
				
				dumpAPIName(126);
				
				p = sNode.getPosition();
				dumpAPISetValidate(126,true);
				x = p.x;
				y  = p.y;
				if(nPositionX > 0 || nPositionY > 0) {
					if(nPositionX == (int) x && nPositionY == (int) y) {
						dumpAPIValidate(126,true);
					}
					else {
						dumpAPIValidate(126,false);
					}
				}
				
				
				// for getPlan api
				if(nName != null) {
					for(int i = 0;i<valV.size();i+=3) {
						if(((String)valV.elementAt(i)).equals(nName)) {
							dumpAPIName(125);
							if(sNode.getPlan().getName().equals(((Plan) valV.elementAt(i+1)).getName())) {
								dumpAPIValidate(125,true);
							}
							else {
								dumpAPIValidate(125,false);
							}
							dumpAPISetValidate(125,true);
							
							// for getNodeId api
							dumpAPIName(124);
							if(sNode.getNodeId() == ((Long) valV.elementAt(i+2)).longValue()) {
								dumpAPIValidate(124,true);
							}
							else {
								dumpAPIValidate(124,false);
							}
							dumpAPISetValidate(124,true);
						}
					}
				}
				
				// for getEpilogueScript api
				if(epiScript != null) {
					dumpAPIName(122);
					if(sNode.getEpilogueScript().equals(epiScript)) {
						dumpAPIValidate(122,true);
					}
					else {
						dumpAPIValidate(122,false);
					}
					dumpAPISetValidate(122,true);
				}
				
				// for getPrologueScript api
				if(proScript != null) {
					dumpAPIName(127);
					
					if(sNode.getPrologueScript().equals(proScript)) {
						dumpAPIValidate(127,true);
					}
					else {
						dumpAPIValidate(127,false);
					}
					dumpAPISetValidate(127,true);
				}
				
				// for getConditionAttribute api
				if(condAttr != null) {
					// 120 and 327 are both open during the read; 327 is confirmed before 120 to
					// match the stack order.
					dumpAPIName(120);
					dumpAPIName(327);
					
					// The attribute is compared with the value set by addConditionNode or addNode.
					if(sNode.getConditionSpec().getConditionAttribute().equals(condAttr)) {
						dumpAPIValidate(120,true);
					}
					else {
						dumpAPIValidate(120,false);
					}
					dumpAPISetValidate(327,true);
					dumpAPISetValidate(120,true);
				}
				
				
			}
			else {
				// Tool error 12 marks a condition node name not in v.
				dumpToolError(12);
			}
			stck.removeAllElements();
		}catch (ModelException me) {
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<=len-i;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}
			dumpIflowException(me);

			
		}
		catch (Exception e) {

			
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<len;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}	
			dumpUserException( e);

		}

	}
	
	
	/**
	 * Checks an exit node's type, name, description, position, plan and id.
	 */
	public void getExitNodeProp(
				String nName,
				String nDesc,
				int nPositionX,
				int nPositionY,
				String nType)
	{
	    ExitNode sNode = null;
		try {
			if(nName !=null) {
				for(int i = 0;i<v.size();i+=2) {
					if(((String)v.elementAt(i)).equals(nName)) {
						sNode = (ExitNode) v.elementAt(i+1);
					}
				}
			}
			
			if(sNode != null) {
				dumpCheckpoint(53, nName, sNode.getNodeId());
				// Only an exact TYPE_EXIT runs the type check under 248.
				if(nType != null && nType.equals("TYPE_EXIT")) {
					// for getType api
	
					dumpAPIName(248);
					if(sNode.getType() == Node.TYPE_EXIT) {
						dumpAPIValidate(248,true);
					}
					else {
						dumpAPIValidate(248,false);
					}
						
					dumpAPISetValidate(248,true);
				}
				
				// for getName api
				if(nName != null) {
					dumpAPIName(244);

					if(nName.equals(sNode.getName())) {
						dumpAPIValidate(244,true);
					}
					else {
						dumpAPIValidate(244,false);
					}
					dumpAPISetValidate(244,true);
				}
				
				// for getDesc api
				if(nDesc != null) {
					dumpAPIName(243);

					
					if(nDesc.equals(sNode.getDesc())) {
						dumpAPIValidate(243,true);
					}
					else {
						dumpAPIValidate(243,false);
					}
					dumpAPISetValidate(243,true);
				}
				// for getPosition api
				double x = 0;
				double y = 0;
				Point p=null;
				
				
				dumpAPIName(247);

				p = sNode.getPosition();
				dumpAPISetValidate(247,true);
				x = p.x;
				y  = p.y;
				if(nPositionX > 0 || nPositionY > 0) {
					if(nPositionX == (int) x && nPositionY == (int) y) {
						dumpAPIValidate(247,true);
					}
					else {
						dumpAPIValidate(247,false);
					}
				}
				
				
				// for getPlan api
				if(nName != null) {
					for(int i = 0;i<valV.size();i+=3) {
						if(((String)valV.elementAt(i)).equals(nName)) {
							dumpAPIName(246);

							if(sNode.getPlan().getName().equals(((Plan) valV.elementAt(i+1)).getName())) {
								dumpAPIValidate(246,true);
							}
							else {
								dumpAPIValidate(246,false);
							}
							dumpAPISetValidate(246,true);
							
							// for getNodeId api
							dumpAPIName(245);
							if(sNode.getNodeId() == ((Long) valV.elementAt(i+2)).longValue()) {
								dumpAPIValidate(245,true);
							}
							else {
								dumpAPIValidate(245,false);
							}
							dumpAPISetValidate(245,true);
						}
					}
				}
				
			}
			else {
				// Tool error 13 marks an exit node name not in v.
				dumpToolError(13);
			}
			stck.removeAllElements();
		}
		catch (Exception e) {

			
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<len;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}	
			dumpUserException( e);

		}

	}
	
	/**
	 * Checks the data item ref stored by addDataItem under dName against expected name, type and
	 * value; with no data items stored nothing is checked.
	 */
	public void getDataItemRefProp(String dName,String dType,String dValue)
	{
		
		
		DataItemRef df=null;
		Node node=null;
		try{
			// dataItems holds only refs added through addDataItem, so refs created by the timer
			// methods are not found here.
			if(dataItems.size()>0){
				// The last pair with the name wins; when dName is not found df stays null and the
				// first check throws into the handler.
				for(int i=0;i<dataItems.size();i+=2){
					if(((String)dataItems.elementAt(i)).equals(dName)){
						df=(DataItemRef)dataItems.elementAt(i+1);
					}
				}
				// Getter ids 275 name, 276 type and 277 value, each checked only when expected.
				if(dName!=null){
					dumpAPIName(275);
					if(df.getName().equals(dName))
						dumpAPIValidate(275,true);
					else
						dumpAPIValidate(275,false);
					dumpAPISetValidate(275,true);
				}
				if(dType!=null){
					dumpAPIName(276);
					if(df.getType().equals(dType))
						dumpAPIValidate(276,true);
					else
						dumpAPIValidate(276,false);
					dumpAPISetValidate(276,true);
				}
				if(dValue!=null){
					dumpAPIName(277);
					// The value read from the plan ref is the receiver, so a ref without a value
					// throws when a value is expected.
					if(df.getValue().equals(dValue))
						dumpAPIValidate(277,true);
					else
						dumpAPIValidate(277,false);
					dumpAPISetValidate(277,true);
				}
				
			}
			stck.removeAllElements();
		}
		catch (Exception e) {

			
			int cApi=0;
			int len=stck.size();
			for(int i=0;i<=len-i;i++) {
				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}	
			dumpUserException( e);

		}
	}
	
	/**
	 * Checks an arrow found by name in aVect against expected type, name, description, points,
	 * plan, id, source and target.
	 */
	public void getArrowProp(String aName,String aDesc,String nSource,String nTarget,int stPointX,int stPointY,int endPointX,int endPointY){
		
		Arrow arrow=null;
		double x=0;
		double y=0;
		Point po=null;
		Vector av = new Vector();
		try{
			
			if(aName !=null) {
				// Last match wins for a name registered more than once.
				for(int i = 0;i<aVect.size();i+=2) {
					if(((String)aVect.elementAt(i)).equals(aName)) {
						arrow = (Arrow) aVect.elementAt(i+1);
					}
				}
			}
			
			if(arrow != null) {
				dumpCheckpoint(55, aName, arrow.getArrowId());
				
				dumpAPIName(257);
				// The arrow's type must read back as 0.
				if(arrow.getType() == 0) {
					dumpAPIValidate(257,true);
				}
				else {
					dumpAPIValidate(257,false);
				}
					
				dumpAPISetValidate(257,true);
				
				
				if(aName != null) {
					dumpAPIName(255);

					if(aName.equals(arrow.getName())) {
						dumpAPIValidate(255,true);
					}
					else {
						dumpAPIValidate(255,false);
					}
					dumpAPISetValidate(255,true);
				}
				if(aDesc!=null){
					dumpAPIName(254);
					if(aDesc.equals(arrow.getDesc()))
						dumpAPIValidate(254,true);
					else
						dumpAPIValidate(254,false);
					dumpAPISetValidate(254,true);
				}
				
				// for getStartPoint api
				dumpAPIName(259);
				po=arrow.getStartPoint();
				dumpAPISetValidate(259,true);
				x = po.x;
				y  = po.y;
				// Points are checked only when both expected coordinates are positive, matching
				// how addArrow sets them.
				if(stPointX > 0 && stPointY > 0) {
					if(stPointX == (int) x && stPointY == (int) y) {
						dumpAPIValidate(259,true);
					}
					else {
						dumpAPIValidate(259,false);
					}
				}
				
				//for getEndPoint api
				dumpAPIName(258);
				po=arrow.getEndPoint();
				dumpAPISetValidate(258,true);
				x = po.x;
				y  = po.y;
				// The end point follows the same both-positive rule under 258.
				if(endPointX > 0 && endPointY > 0) {
					if(endPointX == (int) x && endPointY == (int) y) {
						dumpAPIValidate(258,true);
					}
					else {
						dumpAPIValidate(258,false);
					}
				}
				// for getPlan api
				if(aName != null) {
					
					// Collects every id recorded under this name in arrowValV; more than one means
					// the name was registered more than once, and the first branch below is taken.
					for(int i = 0;i<arrowValV.size();i+=3) {
						if(((String)arrowValV.elementAt(i)).equals(aName)) {
							av.addElement(arrowValV.elementAt(i+2));
						}
					}
					
					dumpAPIName(256);
					for(int i = 0;i<arrowValV.size();i+=3) {
						if(((String)arrowValV.elementAt(i)).equals(aName)) {
							
							if(arrow.getPlan().getName().equals(((Plan) arrowValV.elementAt(i+1)).getName())) {
								dumpAPIValidate(256,true);
							}
							else {
								dumpAPIValidate(256,false);
							}
							
						}
					}
					dumpAPISetValidate(256,true);
					
					// for getArrowId api
					boolean aflag=false;
					// With several recorded ids the arrow's id is compared against each of them.
					if(av.size()>1){
						dumpAPIName(253);
						for(int i=0;i<av.size();i++){
							if(arrow.getArrowId()==((Long) av.elementAt(i)).longValue())
								aflag=true;
							else
								aflag=false;
						}
						dumpAPISetValidate(253,true);
						if(aflag)
							dumpAPIValidate(253,true);
						else
							dumpAPIValidate(253,false);
					}
					else{
						dumpAPIName(253);
						// With a single recorded triple the id is compared with that triple's id.
						for(int i = 0;i<arrowValV.size();i+=3) {
							if(((String)arrowValV.elementAt(i)).equals(aName)) {
								if(arrow.getArrowId()==((Long) arrowValV.elementAt(i+2)).longValue())
									aflag=true;
								else
									aflag=false;
								
							}
						}
						dumpAPISetValidate(253,true);
						if(aflag)
							dumpAPIValidate(253,true);
						else
							dumpAPIValidate(253,false);
					}
				}
				if(nSource!=null){
					dumpAPIName(260);
					// Source and target are compared by node name.
					if(arrow.getSourceNode().getName().equals(nSource))
						dumpAPIValidate(260,true);
					else
						dumpAPIValidate(260,false);
					dumpAPISetValidate(260,true);
				}
				if(nTarget!=null){
					dumpAPIName(261);
					
					if(arrow.getTargetNode().getName().equals(nTarget))
						dumpAPIValidate(261,true);
					else
						dumpAPIValidate(261,false);
					dumpAPISetValidate(261,true);
				}
				
				dumpAPIName(252);

				if(arrow.equals(arrow))
					dumpAPIValidate(252,true);
				else
					dumpAPIValidate(252,false);
				dumpAPISetValidate(252,true);
				
			}
			else {
				dumpToolError(14);
			}
			stck.removeAllElements();
		}
		catch (Exception e) {

			int cApi=0;
			int len=stck.size();
			for(int i=0;i<=len-i;i++){
				

				cApi=(Integer)stck.pop();
				if(i==0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}
			dumpUserException( e);
		}

		
	}
  
  /**Method to Remove Timer Def
   * 
   * @param pName Plan Name
   * @param tName Timer Name
   * 
   */ 
  public void removePlanTimer(String pName,String tName)
  {
    // Removes the first plan timer named tName and reports whether the timer count dropped.
    TimerDef [] td = null;
    TimerDef [] td1 = null;
    try
    {
      // pName only gates the call; the timers are always taken from p.
      if(pName != null)
      {
        dumpAPIName(52);
        // td is refreshed after the removal, while td1 keeps the array read before it.
        td = p.getTimers();
        dumpAPISetValidate(52,true);
        dumpAPIName(52);
        td1 = p.getTimers();
        dumpAPISetValidate(52,true);
        // With no timers or a null tName, nothing is removed and nothing is reported.
        if(td.length > 0 && tName != null)
        {
          dumpAPIName(303);
          dumpAPIName(54);
          for(int i = 0; i < td.length; i++)
          {
            // Only the first timer with the name is removed.
            if(td[i].getName().equals(tName))
            {
              p.removeTimer(td[i]);
              break;
            }
          }
          dumpAPISetValidate(54,true);
          dumpAPISetValidate(303,true);
          dumpAPIName(52);
          td = p.getTimers();
          dumpAPISetValidate(52,true);
          // A shorter list after removal logs message 5, otherwise 15.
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
    // Removes timers named tName from a node found in p, choosing the generic or typed calls by
    // nodeVect and node type.
    Node [] tNode = null;
    ActivityNode an = null;
    DelayNode dn = null;
    Node node = null;
    TimerDef [] td = null;
    TimerDef [] td1 = null;
    String timerString = null;
    try
    {
      if(nName != null)
      {
        dumpAPIName(30);
        // Nodes come from p.getNodes rather than v, so a node is found even if it was not
        // registered here.
        tNode = p.getNodes();
        dumpAPISetValidate(30,true);
        dumpAPIName(156);
        dumpAPIName(184);
        for(int i = 0; i < tNode.length; i++)
        {
          // The first node with the name decides the path: listed in nodeVect gives the generic
          // Node calls, otherwise activity or delay gives the typed ones; other types leave all
          // three null.
          if(tNode[i].getName().equals(nName))
          {
            if(nodeVect.contains(tNode[i].getName()))
            {
              node = tNode[i];
              break;
            }
            else if(tNode[i].getType() == Node.TYPE_ACTIVITY) // activity node
            {
              an = (ActivityNode)tNode[i];
              break;
            }
            else if(tNode[i].getType() == Node.TYPE_DELAY) // delay node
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
            // The generic and activity paths remove every timer with the name; the delay path
            // removes only the first.
            for(int i = 0; i < td.length; i++)
            {
              if(td[i].getName().equals(tName))
              {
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
        // Compares counts from before and after: 6 for fewer timers, 16 otherwise. When no node
        // was found td is still null and this line throws into the handler.
        if(td.length < td1.length)
        {
          dumpAPIRemoved(6);
        }
        else
        {
          dumpAPIRemoved(16);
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
    // Removes a form by name from a node found in p, with start nodes in place of the delay nodes
    // of removeNodeTimer.
    Node [] tNode = null;
    ActivityNode an = null;
    Node node = null;
    StartNode st = null;
    FormRef [] fr = null;
    FormRef [] fr1 = null;
    try
    {
      if(nName != null)
      {
        dumpAPIName(30);
        tNode = p.getNodes();
        dumpAPISetValidate(30,true);
        // Same lookup as removeNodeTimer: nodeVect first, then activity or start by type.
        for(int i = 0; i < tNode.length; i++)
        {
          if(tNode[i].getName().equals(nName))
          {
            if(nodeVect.contains(tNode[i].getName()))
            {
              node = tNode[i];
              break;
            }
            else if(tNode[i].getType() == Node.TYPE_ACTIVITY) // activity node
            {
              an = (ActivityNode)tNode[i];
              break;
            }
            else if(tNode[i].getType() == Node.TYPE_START) // start node
            {
              st = (StartNode)tNode[i];
              break;
            }
          }
        }            

        // The generic path reads forms under 170 and removes under 155.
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
                // Forms are removed by name; the index only tells whether the name exists.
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
            // The start node path removes under 69 and does not stop at the first match.
            for(int i = 0; i < fr.length; i++)
            {
              if(fr[i].getName().equals(tName))
              {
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
          // Fewer forms logs 7, otherwise 17.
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
    // Removes the first plan arrow with the given name and reports whether the plan's arrow count
    // dropped.
    Arrow [] a = null;
    Arrow [] a1 = null;
    try
    {
      // A null name skips everything.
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
          // 255, 253 and 20 are opened before the loop and confirmed after it, covering the name
          // read, id read and removal.
          for(int i = 0; i < a.length; i++)
          {
            // Only the first arrow with the name is removed, by its id.
            if(a[i].getName().equals(aName))
            {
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
          // 2 when the plan lost an arrow, 12 otherwise.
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
    // Removes arrows with the given name through the node that owns the name, then compares the
    // plan's arrow count before and after.
    Arrow [] a = null;
    Arrow [] a1 = null;
    Node [] tNode = null;
    Node n = null;
    try
    {
      // Both names are needed; either one null skips everything.
      if(nName != null && aName != null)
      {
        dumpAPIName(30);
        tNode = p.getNodes();
        dumpAPISetValidate(30,true);
        dumpAPIName(156);
        // The node must exist in p; it is looked up by name there, not in v.
        for(int i = 0; i < tNode.length; i++)
        {
          if(tNode[i].getName().equals(nName))
          {
            n = tNode[i];
            break;
          }            
        }
        dumpAPISetValidate(156,true);

        if(n != null)
        {
          dumpAPIName(28);
          a = p.getArrows();
          dumpAPISetValidate(28,true);
          dumpAPIName(28);
          a1 = p.getArrows();
          dumpAPISetValidate(28,true);
          
          dumpAPIName(255);
          dumpAPIName(253);
          dumpAPIName(153);
          // Scans the plan's arrows, not the node's, and asks the node to remove every arrow with
          // the name.
          for(int i = 0; i < a.length; i++)
          {
            if(a[i].getName().equals(aName))
            {
              n.removeArrow(a[i].getArrowId());
            }
          }
          dumpAPISetValidate(153,true);
          dumpAPISetValidate(253,true);
          dumpAPISetValidate(255,true);            
          dumpAPIName(28);
          a = p.getArrows();
          dumpAPISetValidate(28,true);
          // 3 when the plan's arrow count fell, 13 otherwise.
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
    // Removes the first node with the given name from p and reports whether the node count
    // dropped.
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
        // 156, 172 and 22 cover the name read, id read and removal around the loop.
        for(int i = 0; i < tNode.length; i++)
        {
          if(tNode[i].getName().equals(nName))
          {
            // Removes only the first node with the name; the entries in v, valV and nodeVect are
            // left as they are.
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
        // 1 for a removal, 11 otherwise.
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
    // Removes one data item ref by name and checks that the name is gone from the plan.
    boolean tFlag = false;
    try
    {
      if(dName != null)
      {
        dumpAPIName(25);
        // Removed by name; the entry in dataItems stays, so getDataItemRefProp still finds the old
        // ref.
        p.removeDataItemRef(dName);
        dumpAPISetValidate(25,true);
        dumpAPIName(46);
        DataItemRef []dif = p.getDataItemRefs();
        dumpAPISetValidate(46,true);
        dumpAPIName(275);
        // Scans the remaining refs for the name under 275, stopping at the first match.
        for(int i = 0; i < dif.length; i++)
        {
          if(dif[i].getName().equals(dName))
          {
            tFlag = true;
            break;
          }
        }
        dumpAPISetValidate(275,true);

        // 8 when the name is gone, 18 when it is still present.
        if(tFlag == false)
        {
          dumpAPIRemoved(8);
        }
        else
        {
          dumpAPIRemoved(18);
        }
      }
      // Cleared on normal exit.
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

  /**
   * Removes every data item ref from p and checks that the list is empty: 10 for empty, 20
   * otherwise.
   */
  public void removeAllDataItems()
  {
    DataItemRef [] dif = null;
    try
    {
      dumpAPIName(26);
      // dataItems is not emptied here.
      p.removeAllDataItemRefs();
      dumpAPISetValidate(26,true);
      dumpAPIName(46);
      dif = p.getDataItemRefs();
      dumpAPISetValidate(46,true);
      // Any remaining ref counts as the removal not taking effect.
      if(dif.length > 0)
      {
        dumpAPIRemoved(20);
      }
      else
      {
        dumpAPIRemoved(10);
      }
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
    // Removes one data mapping, chosen by parent data item name, from a sub process or chained
    // process node found in p.
    Node node = null;
    ChainedProcessNode cn = null;
    SubProcessNode sn = null;
    DataItemMappingElement [] dme = null;
    DataItemMappingElement [] tmpDme = null;
    try
    {
      // A null node name skips everything.
      if(nName != null)
      {
        dumpAPIName(30);
        Node [] tmpNodes = p.getNodes();
        dumpAPISetValidate(30,true);
        dumpAPIName(156);
        // Same lookup as the other remove methods: nodeVect first, then chained or sub process by
        // type.
        for(int i = 0; i < tmpNodes.length; i++)
        {
          if(tmpNodes[i].getName().equals(nName))
          {
            // Only the first node with the name is considered.
            if(nodeVect.contains(tmpNodes[i].getName()))
            {
              node = tmpNodes[i];
              break;
            }
            else if(tmpNodes[i].getType() == Node.TYPE_CHAINED_PROCESS) // chained process node
            {
              cn = (ChainedProcessNode)tmpNodes[i];
              break;
            }
            else if(tmpNodes[i].getType() == Node.TYPE_SUB_PROCESS) // subprocess node
            {
              sn = (SubProcessNode)tmpNodes[i];
              break;
            }
          }
        }
        dumpAPISetValidate(156,true);

        if(node != null)
        {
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
              // dmName is matched against the parent data item name; the first matching mapping is
              // removed.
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
            // 9 when the mapping count fell, 19 otherwise; all three paths use the same numbers.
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
              // The chained path removes under 236, the sub process path under 218.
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
            // Counts are taken from two separate reads, before and after the removal.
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
              // The sub process path reads its mappings under 208.
              if(dme[i].getParentDataItemName().equals(dmName))
              {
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

	/**
	 * Ends the run: logs out of the session, closes the log file and prints the summary from the
	 * per-id arrays. Nothing here resets the arrays, so a second logOut summarises the whole run
	 * again.
	 */
	public void logOut() {
		try {
			//Initialize the counters to zero
			passCnt = 0;
			failCnt = 0;
			passCntE = 0;
			failCntE = 0;
			// Checkpoint 22 comes before the session logout and 14 after it.
			dumpCheckpoint(22);
			dumpAPIName(313);
			// The session from logIn is logged out under 313.
			wfSession.logOut();
			dumpAPISetValidate(313, true);
			dumpCheckpoint(14);
			dumpAPIName(328);
			//Close the log file
			log.closeLogFile();
			// 328 covers closing the log file.
			dumpAPISetValidate(328, true);
			//Count the number of indexes in the totAPI[] which are "TRUE"
			int counter = 0;

			//Going through totAPI[] to count the number of API's called
			for (int i = 0; i < totAPI.length; i++) {
				// Each counter counts distinct ids whose flag is set, not calls: an id validated
				// three times adds 1 to passCnt.
				if (totAPI[i]) {
					counter++;
				}
			}
			//Going through totPass[] to count the number of API's passed
			for (int i = 0; i < totPass.length; i++) {
				// An id with both a passing and a failing comparison adds to both passCnt and
				// failCnt.
				if (totPass[i]) {
					passCnt++;
				}
			}

			//Going through totFail[] to count the number of API's failed
			for (int i = 0; i < totFail.length; i++) {
				if (totFail[i]) {
					failCnt++;
				}
			}

			//Going through totPassE[] to count the number of Exceptions passed
			for (int i = 0; i < totPassE.length; i++) {
				if (totPassE[i]) {
					passCntE++;
				}
			}

			//Going through totFailE[] to count the number of Exceptions failed
			for (int i = 0; i < totFailE.length; i++) {
				if (totFailE[i]) {
					failCntE++;
				}
			}

			passCntE = passCntE + passCnt; // Add the number of passed APIs to the number of APIs passed with exceptions.

			//Method to print the content of Counters
			dumpCheckpoint(13);
			// The per-call counts reach the log only through these arrays.
			dumpSummary(apiCount, apiCountE, apiCountEF, totValExePass, totValExeFail);

			//cleaning up stack
			stck.removeAllElements();
		} catch (ModelException me) {
			int cApi = 0;
			int len = stck.size();
			for (int i = 0; i <= (len - i); i++) {
				// As in the other handlers, the popped Integer is unboxed directly into cApi.
				cApi = (Integer) stck.pop();
				//unwinding...
				if (i == 0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}
			dumpIflowException(me);
		} catch (Exception e) {
			int cApi = 0;
			int len = stck.size();
			for (int i = 0; i <= (len - i); i++) {
				cApi = (Integer) stck.pop();
				//unwinding
				if (i == 0)
					dumpAPISetValidate(cApi, false);
				else
					dumpAPISetValidate(cApi, true);
			}
			dumpUserException(e);
		}
	}
}
