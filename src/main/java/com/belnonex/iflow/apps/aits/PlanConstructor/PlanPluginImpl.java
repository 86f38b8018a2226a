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

/**
 * Runs plan API calls against the workflow server and logs each one. dumpAPIName records a call as
 * started, and dumpAPISetValidate records how it ended.
 */
public class PlanPluginImpl
        implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener {
    private WFSession wfSession;
    private Plan p = null, newPlan = null;
    private Node n = null;
    private Vector v = new Vector<Object>();
    private Vector aVect = new Vector<Object>();
    private String condAttribute = null;
    private String condValue = null;
    private Vector dataItems = new Vector<Object>();
    private Vector valV = new Vector<Object>();
    private Vector arrowValV = new Vector<Object>();
    private Vector condSpecV = new Vector<Object>();
    private Vector condAttrV = new Vector<Object>();
    private int count = 0;
    private Vector childPlanId = new Vector<Object>();
    private FormRef[] fref = null;
    private String lName = null;
    private Vector dirVect = new Vector<Object>();
    private WFObjectList wfol = null;
    private int passCnt = 0, failCnt = 0, passCntE = 0, failCntE = 0;
    /**
     * All per-API tables have 370 slots, so every API number passed to the dump methods must be 0
     * to 369. The same number also indexes planAPIData.APINames.
     */
    private boolean[] totAPI = new boolean[370];
    private boolean[] totPass = new boolean[370];
    private boolean[] totFail = new boolean[370];
    private boolean[] totPassE = new boolean[370];
    private boolean[] totFailE = new boolean[370];
    private int[] totValExePass = new int[370];
    private int[] totValExeFail = new int[370];
    private int[] apiCount = new int[370];
    private int[] apiCountE = new int[370];
    private int[] apiCountEF = new int[370];
    private PlanLog log;
    private Vector nodeVect = new Vector<Object>();
    /**
     * Holds the numbers of APIs that were started but not yet confirmed. A successful
     * set-validation pops one entry, and each public operation empties it after a clean run.
     */
    private Stack stck = new Stack();
    PlanAPIData planAPIData;

    int fail = 0;
    private String _server;

    private String initFileName = null;
    private Properties settings;
    private String temp = null;
    private Properties props;
    private String iflowVersion, iflowBuild, _efName;
    /**
     * This flag is static, so it is shared by every instance. Once any instance writes the header,
     * no other instance writes it again in this JVM.
     */
    private static boolean headerAlreadyDumped = false;

    /**
     * Must be called before dumpHeader, which appends to _efName. It also needs log to be set,
     * because the error file is opened through it.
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
     * Reads Version and Build from the initialization file, so setInitFileName must come first. If
     * that file is missing, both values are logged as null.
     */
    void dumpHeader(String scrName, String scrDesc, int lLevel, String lFile) {


        props = new Properties();
        iflowVersion = getParameter("Version");
        iflowBuild = getParameter("Build");

        // The header is written only once, and only into a new or nearly empty error file
        if (headerAlreadyDumped == false) {
            try {
                // Opened in append mode, so an existing error file keeps its contents.
                FileWriter fos = new FileWriter(_efName, true);
                BufferedWriter bwr = new BufferedWriter(fos);
                File fil = new File(_efName);
                // The header goes only into a file shorter than 200 bytes. If the file is longer,
                // nothing is written and the flag stays false, so later calls check the length
                // again.
                if (fil.length() < 200) {
                bwr.write("   *** AITS 2.0 *** I-Flow Version=" + iflowVersion + ", Build=" + iflowBuild + " ***");
                
                 bwr.newLine();

                //Current date header;
                java.util.Date myDate = new java.util.Date(System.currentTimeMillis());
                bwr.write("   *** Date: " + DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(myDate) + "   ***");


                	    bwr.newLine();
                	    bwr.newLine();
                
                bwr.flush();
                bwr.close();
                fos.close();
                // Set only after a successful write. A failed write leaves the flag false, so a
                // later call tries again.
                headerAlreadyDumped = true;
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        log.startScenario(scrName, scrDesc, lLevel, lFile, iflowVersion, iflowBuild);
    }


    /********** Dump API Name Operation **************/
    void dumpAPIName(int apiNumber) {

        int tmp = 0;
        // Marks the API as used, counts the call and pushes its number for the error unwinding in
        // the callers.
        totAPI[apiNumber] = true;
        apiCount[apiNumber] = apiCount[apiNumber] + 1;
        stck.push(new Integer(apiNumber));
        log.iflowAPI(planAPIData.APINames[apiNumber]);
    }

    /********** Dump API Set Validation Operation **************/
    void dumpAPISetValidate(int apiNumber, boolean flag) {
        int t = 0;

        // On success, one stack entry is popped to balance the push in dumpAPIName. On failure the
        // entry stays, so the caller's catch block can still find it.
        if (flag) {
            log.printAPISuccess(planAPIData.APINames[apiNumber]);
            totPassE[apiNumber] = true;
            apiCountE[apiNumber] = apiCountE[apiNumber] + 1;
            if (stck.size() > 0) {
                t = ((Integer) stck.pop()).intValue();
            }
        } else {
            log.printAPIFailure(planAPIData.APINames[apiNumber]);
            totFailE[apiNumber] = true;
            apiCountEF[apiNumber] = apiCountEF[apiNumber] + 1;
        }

    }

    /********** Dump API Get Validation Operation **************/
    void dumpAPIValidate(int apiNumber, boolean flag) {

        // Get-validation results have their own counters, separate from the set-validation
        // counters.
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
        // Only workflow exceptions raise the fail count. dumpUserException logs without counting.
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

        log.printObjectEventFired(i, o);

    }
    
    void dumpCheckpoint(int msgNo) {
        log.printCheckPoint(msgNo);
    }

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

    void dumpSummary(int[] apiCount, int[] apiCountE, int[] apiCountEF, int[] totValExePass, int[] totValExeFail) {
        log.printSummary(apiCount, apiCountE, apiCountEF, totValExePass, totValExeFail);
    }

    void dumpAPIRemoved(int msgNumber) {
        log.printRemoveMessage(msgNumber);
    }

    /******************** Sets the log options and writes the scenario header ***************************************/
    public void setInfo(String scrName, String scrDesc, int lLevel, String lFile) {
        int tLen = 0, tTotLen = 0;
        String tStr = " ";

        try {
            // Any level above 1 is printed as invalid and then replaced by 2.
            if (lLevel > 1) {
                System.out.println("Log levels can be 0 or 1");
                lLevel = 2;
            }
            // With no log file, the output level and file are left unchanged and APIs 3 and 4 are
            // not logged.
            if (lFile != null) {
                dumpAPIName(3);
                Log.setOutputLevel(lLevel);
                dumpAPISetValidate(3, true);

                dumpAPIName(4);
                Log.setOutputFile(lFile);
                dumpAPISetValidate(4, true);
            }
            dumpHeader(scrName, scrDesc, lLevel, lFile);
            // Cleared only after the header is written, so a failure in the header still sees APIs
            // 3 and 4 on the stack.
            stck.removeAllElements();

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            // The first entry popped is the most recently started API, and it is the one logged as
            // failed.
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

        // The file is reopened and parsed on every call, so edits to it are seen by the next
        // lookup.
        try {
            FileInputStream iStream = new FileInputStream(getInitFile());
            settings = new Properties();
            settings.load(iStream);
        } catch (FileNotFoundException e) {
            System.err.println(
                    "Error: Did not find initialization file:" + e);
            // A missing file makes every lookup return null.
            return null;
        } catch (IOException e) {
            System.err.println(
                    "I/O Exception reading initialization file: " + e);
        }
        // After an I/O error this returns whatever was loaded before the error, which may be
        // nothing.
        return settings.getProperty(key);

    }

    /******************** Logs in to the I-Flow server ***************************************/
    public void logIn(String sName, String uName, String pWord) {
        int i = 0;
        String[] result = null;
        String namingContext = null;
        BufferedReader bfr = null;

        lName = uName;

        try {
            dumpCheckpoint(27);

            // For example, sName "srv" gives "TwfNameFactory_srv/1", and the server name below
            // becomes "srvFlow".
            namingContext = "TwfNameFactory_" + sName + "/1";

            dumpAPIName(0);
            wfSession = WFObjectFactory.getWFSession();
            dumpAPISetValidate(0, true);

            dumpAPIName(1);
            ConfigInfo config = new ConfigInfo();
            boolean serverReady = false;
            // Retries until the server answers
            while (!serverReady) {
                // Only ModelException causes a retry, and retries never stop. Each retry logs API
                // 1 as passed and API 2 as started again, so their counts can grow during a long
                // outage.
                try {
                    _server = sName + "Flow";
                    wfSession.initForApplication(null, config.props);
                    dumpAPISetValidate(1, true);
                    dumpAPIName(2);
                    wfSession.setNamingContext(namingContext);
                    result = wfSession.getServerList();
                    serverReady = true;
                } catch (ModelException me) {
                    me.printStackTrace();
                    dumpIflowException(me);
                    System.out.println("Will check i-Flow Server " + sName + " again in a few seconds...");
                    try {
                        // Waits 10000 ms, that is 10 seconds, between attempts. An interrupt only
                        // shortens the wait.
                        Thread.sleep(10000);
                    } catch (Exception e) {
                    }
                }
            }

            dumpAPISetValidate(2, true);

            dumpAPIName(320);
            // API 320 passes only if the server list is non-empty.
            if (result.length > 0) {
                dumpAPISetValidate(320, true);
            } else {
                dumpAPISetValidate(320, false);
            }

            dumpAPIName(5);
            try {
                // The password is never printed; the console shows "****" in its place.
                wfSession.logIn(_server, uName, pWord);
            } catch (ModelException me) {
                dumpIflowException(me);
                System.out.println("Current userid/password = "+uName+ "/" + "****");
                System.out.println("\nPlease correct setup and restart AITS.\n");
      		System.out.print ("Press any key to terminate...  ");
            	try {
                	bfr = new BufferedReader (new InputStreamReader (System.in));
                	bfr.readLine ();
                	}catch (IOException io) {
                }

                // Returns after waiting for a line on standard input, without clearing the stack.
                // The API 5 entry remains until the next operation clears it.
                return;
            }

            dumpAPISetValidate(5, true);
            dumpCheckpoint(1, uName);

            stck.removeAllElements();
        } catch (Exception me) {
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
        // Must run before any plan setter, because they all use p. Without it they hit a
        // NullPointerException, which is logged as a user error.
        try {
            dumpAPIName(6);
            p = WFObjectFactory.getPlan();
            dumpAPISetValidate(6, true);

            dumpAPIName(8);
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
            // A null argument skips the call entirely, and nothing is logged.
            if (planName != null) {
                dumpCheckpoint(3);
                dumpAPIName(9);
                p.setName(planName);
                dumpAPISetValidate(9, true);

                dumpCheckpoint(2);
                dumpCheckpoint(24, planName);

                stck.removeAllElements();
            }

        } catch (ModelException me) {
            // ModelException is handled apart from other exceptions so that it is logged through
            // dumpIflowException and raises the fail count.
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

    /********** Set  plan Description Operation **************/
    public void setDesc(String planDesc) {
        try {
            if (planDesc != null) {
                dumpAPIName(10);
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
                p.setCommitScript(commitScript);
                dumpAPISetValidate(12, true);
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

    /********** Set  plan Initialization Script Operation **************/
    public void setInitScript(String initScript) {
        try {
            if (initScript != null) {
                dumpAPIName(13);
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
            // Always registers this object, so planChanged receives the events.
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
            // This path does not unwind the stack. The API 17 entry stays until a later operation
            // clears it.
            dumpUserException(e);
        }
    }

    /********** Remove a plan Listener Operation **************/
    public void removePlanListener(String listenerClass) {
        try {
            dumpAPIName(18);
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
            // The callback itself is logged as API 349 and passes immediately.
            dumpAPIName(349);
            dumpAPISetValidate(349, true);

            dumpAPIName(351);
            // The results of getSource and getType are not used. Only the calls are logged, as
            // APIs 351 and 352.
            pl.getSource();
            dumpAPISetValidate(351, true);

            dumpAPIName(352);
            pl.getType();
            dumpAPISetValidate(352, true);

            dumpAPIName(350);
            int i = pl.getAction();
            // Maps the plan event action code to the logged event number
            switch (i) {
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
            // An action code outside 2000 to 2013 logs no event, but API 350 is still recorded as
            // passed. The stack is not cleared here; each success pops its own entry.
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
        // A received notification is only logged as API 367 passing; the event is not examined.
        dumpAPIName(367);
        dumpAPISetValidate(367, true);
    }

}
