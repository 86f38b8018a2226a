/*
 * Runs an end-to-end WS-I conformance test. It first writes host values from the test properties
 * into the templates and into the monitor and analyzer config files, imports two templates, and
 * rewrites a downloaded WSDL to point at the test client host. It then launches an external
 * monitor script and starts a process from the first template, passing the second template's id
 * and the login credentials as data items. A listener callback updates a shared state field, and
 * the test polls that field until the process closes or errors. After the monitor's logging window
 * ends, it runs the analyzer script, sleeps, and reads the result from report.xml.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

public class WsiJavaActionToCmdIntf extends BPMTestBase implements ProcessInstanceListener
{
    private static final String MAIN_TEMPLATE = "WSI-JA-CMD-TEST.xpdl";
    private static final String INVOKED_TEMPLATE = "WSI-CMD-OBJECT.xpdl";
    private final String testName = "WS-I Test:JavaAction to Command Interface";
    /**
     * Last state reported by processInstanceChanged, -1 until the first state-change event; the
     * polling loop in runTests reads it to decide when to stop.
     */
    private int processState = -1;
    /**
     * Milliseconds slept between checks of processState while the process runs.
     */
    private int actionWaitTime = 20000;
    /**
     * Wall-clock millis when state 10 was reported; compared with the monitor's end time to tell
     * whether the monitor stopped first.
     */
    private long errorStateTime = -1;
    /**
     * Set in runTests before saveWsdl runs, since saveWsdl builds its output path from it.
     */
    private String testDirPath;
    
    public void runTests (TestRecorder ntr) throws Exception
    {
        try
        {
            init (ntr);
            login();
            String names[] = { MAIN_TEMPLATE, INVOKED_TEMPLATE };
            // Every script, config and report path below is relative to this directory.
            testDirPath = tr.getTestDir () + "WSI/JavaActionToCmdIntf/";
            String serverHostPort = tr.getRequiredProperty ("buildPath");
            // Falls back to the server value both when the property is absent and when it is set
            // but empty.
            String testClientHost = tr.getProperty ("testClientHost", server);
            if (testClientHost.length() == 0)
                testClientHost = server;
            String mainTemplatePath = testDirPath + MAIN_TEMPLATE;
            // Puts testClientHost between the two markers in the main template; this must happen
            // before importTemplates reads the file.
            updateFile (mainTemplatePath, "<E>\"http://", "/ibpm/jsp/IFWebServices.wsdl", testClientHost);
            // planIds[0] is the template the process is started from, planIds[1] the invoked
            // template passed below as the planId data item.
            long[] planIds = importTemplates (testDirPath, names);
            tr.log ("Templates imported. New ids: " + planIds[0] + ", " + planIds[1]);
            tr.log ("Updating serverName in monitorConfig.xml...");
            String monitorConfigPath = testDirPath + "monitorConfig.xml";
            updateFile (monitorConfigPath, "<wmc:schemeAndHostPort>http://", "<", serverHostPort);
            String monitorLogDurationStr = tr.getProperty ("monitorLogDuration", "180");
            int monitorLogDuration = Integer.parseInt (monitorLogDurationStr);
            tr.log ("monitorConfig.xml updated. Setting monitor logDuration to " + monitorLogDuration + " seconds...");
            // Example: with monitorLogDuration 300, "<wmc:logDuration>180<" becomes
            // "<wmc:logDuration>300<". The same string is parsed to int above, so a non-numeric
            // value throws before logDuration is written.
            updateFile (monitorConfigPath, "<wmc:logDuration>", "<", monitorLogDurationStr);
            tr.log ("logDuration set. Updating serverName in analyzerConfig.xml...");
            String analyserConfigPath = testDirPath + "analyzerConfig.xml";
            updateFile (analyserConfigPath, "<wac:wsdlURI>http://", "/iflowws", serverHostPort);
            tr.log ("analyzerConfig.xml updated. Saving and updating the WSDL...");
            String wsdlUrl = tr.getRequiredProperty ("webserviceurl");
            // Expects testClientHost in HOST:PORT form; saveWsdl throws if there is no colon.
            saveWsdl (wsdlUrl, testClientHost);
            String waitForMonitorInitStr = tr.getProperty ("waitForMonitorInit", "5");
            int waitForMonitorInit = Integer.parseInt(waitForMonitorInitStr);
            tr.log ("WSDL saved and updated. Starting the monitor...");
            Process monitorProc = null;
            // Picks the batch or shell variant of the monitor script by OS name; runCommand
            // repeats the same check to decide how to launch it.
            if (System.getProperty("os.name").startsWith("Windows"))
                monitorProc = runCommand (testDirPath+"runmon.bat");
            else
                monitorProc = runCommand (testDirPath+"runmon.sh");
            // Start of the monitor's logging window; monitorCompleteTime below is measured from
            // this instant.
            long monitorStartTime = System.currentTimeMillis();
            tr.log ("Monitor started. Waiting 'waitForMonitorInit' = " + waitForMonitorInit + " seconds for monitor to initialize...");
            // A fixed sleep, not a readiness check, so waitForMonitorInit must cover the monitor's
            // startup before the process generates traffic.
            waitForAction (waitForMonitorInit*1000);
            tr.log ("Wait for monitor initialization completed. Starting the process...");
            ProcessInstantiator pitor = WFObjectFactory.getProcessInstantiator (planIds[0], wfSession);
            Properties diProps = new Properties ();
            // Data items are strings, so the invoked template id is converted from long.
            diProps.setProperty ("planId", Long.toString(planIds[1]));
            diProps.setProperty ("userId", username);
            diProps.setProperty ("password", password);
            pitor.setDataItemValues (diProps);
            ProcessInstance pi = pitor.startNewProcess();
            // From here processInstanceChanged updates processState; the loop below sees only
            // states reported after this registration.
            pi.addProcessInstanceListener (this);
            long pid = pi.getId();
            tr.log ("Started process with id: "+pid);
            // 8 = closed, 10 = error
            while (processState != 8 && processState != 10) {
                // Repeats until the listener has reported state 8 or 10, sleeping actionWaitTime
                // between checks; the loop has no other exit.
                tr.log ("Waiting for process to complete..");
                waitForAction(actionWaitTime);
            }
            // Example: monitorLogDuration 180 gives monitorStartTime + 180000 ms.
            long monitorCompleteTime = monitorStartTime + monitorLogDuration*1000;
            if (processState == 10) {
                // An error stamped after the monitor window ends is attributed to the monitor
                // exiting; either way reportErrorState then records each errored history entry.
                if(errorStateTime > monitorCompleteTime)
                    tr.markFailed (testName, "Process went to error state because Monitor exited before process completed. Increase the value of 'monitorLogDuration' in 'test.conf' and re-run test.");
                reportErrorState (pi);
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Example: if the process closes 60 s into a 180 s window, waitTime is 120000 + 2000 =
            // 122000 ms, so the analyzer starts only after monitoring ends.
            if(currentTime < monitorCompleteTime) {
                long waitTime = monitorCompleteTime-currentTime+2000;
                tr.log ("Process completed. Waiting "+(waitTime/1000)+" seconds for monitor to complete...");
                waitForAction (waitTime);
            }
            tr.log ("Monitor completed. Starting the analyzer...");
            Process analyzerProc = null;
            if(System.getProperty("os.name").startsWith("Windows"))
                analyzerProc = runCommand (testDirPath+"runana.bat");
            else
                analyzerProc = runCommand (testDirPath+"runana.sh");
            // Also a fixed sleep; if it is too short the report has no summary and the check below
            // returns without marking pass or fail.
            int analyzerLogDuration = Integer.parseInt (tr.getProperty ("analyzerLogDuration", "300"));
            tr.log ("Analyzer started. Waiting 'analyzerLogDuration' = "+analyzerLogDuration+" seconds for analyzer to complete...");
            waitForAction (analyzerLogDuration*1000);
            String reportPath = testDirPath+"report.xml";
            tr.log ("Analyzer completed. Looking for report file "+reportPath);
            String reportString = readFile (reportPath);
            tr.log ("Report file found. Looking for test result reported in the report file...");
            int pos1 = reportString.indexOf ("<summary result=\"");
            if (pos1 < 0) {
                tr.log ("Test result not found in the report file. Most likely analyzer exited too soon. Increase analyzerLogDuration in 'test.conf' and re-run test.");
                return;
            }
            int pos2 = reportString.indexOf ("\">", pos1);
            // 17 is the length of the marker <summary result=", so for <summary result="passed">
            // the substring is passed.
            String result = reportString.substring(pos1+17, pos2);
            tr.log ("WS-I test result reported in report file = '"+result+"'");
            // Only the exact value passed counts as success; anything else marks failure and
            // points to the report.
            if (result.equals("passed"))
                tr.markPassed (testName);
            else
                tr.markFailed (testName, "Refer to "+reportPath+" for details.");
        }
        catch (Exception e) {
            // Logs and rethrows so the driver still receives the exception.
            e.printStackTrace ();
            tr.log ("WsiJavaActionToCmdIntf caught exception: ");
            throw e;
        }
    }
    
    /**
     * Maps the numeric process states this class knows to labels; any other value throws.
     */
    private String stringifyState (int state) throws Exception 
    {
        switch (state) {
        case 0: return "STATE_OPEN";
        case 3: return "STATE_CREATED";
        case 7: return "STATE_RUNNING";
        case 8: return "STATE_CLOSED";
        case 10: return "STATE_ERROR";
        case 11: return "STATE_ABORTED";
        case 12: return "STATE_SUSPENDED";
        default:
            throw new Exception ("stringifyState got a state that it does not know anything about: "+state);
        }
    }
    
    /**
     * Walks the process history and marks one failure per entry whose handled field is "error",
     * turning the event type into a readable phrase.
     */
    private void reportErrorState (ProcessInstance pi) throws Exception 
    {
        // history field ids: event type, responsible, consumer id, handled, event data
        int[] _processHistoryFields = {32,
                                        33,
                                        37, 
                                        39,
                                        40};
        // Each element is a Hashtable keyed by the same Integer field ids requested here.
        IflowEnumeration sElements = pi.getHistory (_processHistoryFields);
        Integer consumerIdKey = new Integer (37);
        Integer responisbleKey = new Integer (33);
        Integer eventTypeKey = new Integer (32);
        Integer isHandledKey = new Integer (39);
        Integer eventDataKey = new Integer (40);
        while (sElements.hasMoreElements()) {
            Hashtable historyData = (Hashtable)sElements.nextElement();
            String isHandled = (String)historyData.get (isHandledKey);
            if (isHandled.equals("error")) {
                long consumerId = (Long)historyData.get(consumerIdKey);
                String eventType = (String)historyData.get (eventTypeKey);
                String message = (String)historyData.get (eventDataKey);
                String responsible = (String)historyData.get (responisbleKey);
                // A suffix after the first colon becomes the modifier, e.g. "__Accept:3" splits
                // into "__Accept" and "3", giving "User accepted workitem #3".
                int pos = eventType.indexOf (':');
                String modifier = null;
                if (pos >= 0) {
                    modifier = eventType.substring (pos+1);
                    eventType = eventType.substring (0, pos);
                }
                String niceStatus;
                // Known system events are matched first; an unknown type with a modifier is read
                // as a user choice from a workitem, one without as an arrow transition to the
                // consumer node.
                if (eventType.equals("__ProcessCreated"))
                    niceStatus = "Process was created.";
                else if (eventType.equals("__Start"))
                    niceStatus = "Process was started.";
                else if (eventType.equals("__CommitEdit"))
                    niceStatus = "Process was edited.";
                else if (eventType.equals("__Activate"))
                    niceStatus = "Start node activated.";
                else if (eventType.equals("__Close"))
                    niceStatus = "Process was completed; conclusion was '"+modifier+"'.";
                else if (eventType.equals("__Accept"))
                    niceStatus = "User accepted workitem #"+modifier;
                else if (eventType.equals("__Decline"))
                    niceStatus = "User declined workitem #"+modifier;
                else if (modifier != null)
                    niceStatus = "User selected choice '"+eventType+"' from workitem #"+modifier;
                else
                    niceStatus = "Arrow '"+eventType+"' transition to node ("+consumerId+")";
                String messageStr = "Error occurred in "+niceStatus;
                // Event data is appended only when present and non-empty, after passing through
                // TestDriver.deparenthesize.
                if (message != null && message.length() > 0) {
                    StringWriter sw = new StringWriter();
                    TestDriver.deparenthesize (sw, message);
                    messageStr += " Error Message: "+sw.toString();
                }
                // Called once per errored entry, so several errors produce several failure marks
                // under the same name.
                tr.markFailed ("Process went to Error State", messageStr);
            }
        }
    }

    /**
     * Rebuilds the path with the platform separator and starts it as an external process without
     * waiting for it to finish.
     */
    private Process runCommand (String cmdString) throws Exception
    {
        Process proc = null;
        String osName = System.getProperty("os.name");
        // Example: "a/b/runmon.bat" on Windows becomes "a\b\runmon.bat"; a path with no slash
        // passes through unchanged.
        String dirs[] = cmdString.split("/");
        StringBuffer sb = new StringBuffer();
        if (dirs!=null) {
            for(int i=0;i<dirs.length-1;i++) {
                sb.append(dirs[i]);
                sb.append(File.separator);
            }
            sb.append(dirs[dirs.length-1]);
        }
        cmdString = sb.toString();
        if (osName.startsWith ("Windows")) {
            // On Windows the script is launched through cmd /C start, so the returned Process is
            // the launcher, not the script itself.
            String[] cmdarray = { "c:\\winnt\\system32\\cmd", "/C", "start", cmdString };
            proc = Runtime.getRuntime().exec(cmdarray);
        }
        else
            proc = Runtime.getRuntime().exec (cmdString);
        return proc;
    }

    /**
     * Downloads the WSDL with GET, rewrites the host in its service endpoint, and writes it into a
     * web application directory chosen by the client port.
     */
    private void saveWsdl (String wsdlUrl, String testClientHostPort) throws Exception
    {
        URL url = new URL (wsdlUrl);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod ("GET");
        conn.setDoOutput (true);
        conn.connect();
        InputStream is = conn.getInputStream();
        BufferedReader in = new BufferedReader (new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        for(String line = in.readLine(); line != null; line = in.readLine()) {
            sb.append (line);
            sb.append ("\n");
        }
        String wsdlString = sb.toString();
        // Splits at the first colon; e.g. "myhost:9080" gives host "myhost" and port "9080".
        int pos = testClientHostPort.indexOf (":");
        if (pos < 0) {
            Exception e = new Exception ("':' not found in parameter testClientHost="+testClientHostPort+". Expected SERVERHOST:PORT");
            tr.log (e.toString());
            throw e;
        }
        String testClientHost = testClientHostPort.substring(0, pos);
        // The rewritten endpoint uses port 5349 with the given host, whatever port was passed in.
        testClientHost = testClientHost+":5349";
        String testClientPort = testClientHostPort.substring(pos+1);
        // Only the text between the location prefix and the service path is replaced, through
        // update.
        wsdlString = update (wsdlString, "location=\"http://", "/iflowws/services/IFWebServices", testClientHost);
        // Port 9080 selects the console.war JSP directory and any other port selects the
        // taskmanager one; both are four levels above testDirPath.
        String wsdlPath = testDirPath;
        if (testClientPort.trim().equals("9080"))
            wsdlPath += "../../../../InterstageBPMClientApplication.ear/console.war/jsp/IFWebServices.wsdl";
        else
            wsdlPath += "../../../../taskmanager/iflowjsp/jsp/IFWebServices.wsdl";
        writeFile (wsdlPath, wsdlString);
    }
        
    /**
     * Returns the whole file with each line ended by "\n", including the last one.
     */
    private String readFile (String filePath) throws Exception
    {
        BufferedReader in = new BufferedReader (new FileReader(filePath));
        StringBuffer sb = new StringBuffer();
        for(String line = in.readLine(); line != null; line = in.readLine()) {
            sb.append (line);
            sb.append ("\n");
        }
        return sb.toString();
    }

    private void writeFile (String filePath, String content) throws Exception
    {
        BufferedWriter out = new BufferedWriter (new FileWriter(filePath));
        out.write(content);
        out.close();
    }

    /**
     * Rewrites the file in place: read it, replace the value between the markers, and write it
     * back.
     */
    private void updateFile (String filePath, String start, String end, String newValue) throws Exception
    {
        String fileString = readFile (filePath);
        fileString = update (fileString, start, end, newValue);
        writeFile (filePath, fileString);
    }

    /**
     * Takes the text between the first start marker and the next end marker as the old value, then
     * rebuilds start+old+end as start+new+end. If either marker is missing, it logs an exception
     * and throws it.
     */
    private String update (String originalString, String start, String end, String newValue) throws Exception
    {
        int pos1 = originalString.indexOf(start);
        if (pos1 < 0) {
            Exception e = new Exception ("Starting pattern '"+start+"' not found in "+filePath+". File has been corrupted.");
            tr.log (e.toString());
            throw e;
        }
        // The search for end begins after the start marker, so an end string that also occurs
        // inside start is not matched there.
        int pos2 = originalString.indexOf (end, pos1+start.length());
        if (pos2 < 0) {
            Exception e = new Exception ("Ending pattern '"+end+"' not found after starting pattern '"+start+"' in "+filePath+". File has been corrupted.");
            tr.log (e.toString());
            throw e;
        }
        String oldValue = originalString.substring(pos1+start.length(), pos2);
        // replaceAll treats start+oldValue+end as a regular expression and replaces every match,
        // not only the first.
        originalString = originalString.replaceAll (start+oldValue+end, start+newValue+end);
        return originalString;
    }
    
    /**
     * Sleeps for the given milliseconds; an interruption just ends the wait early.
     */
    private void waitForAction (long waitTime)
    {
        try {
            Thread.sleep (waitTime);
        } catch (Exception ex) { }
    }

    /**
     * On event type 2 it copies the source instance's state into processState and, for state 10,
     * stamps errorStateTime; runTests reads both from its polling thread.
     */
    public void processInstanceChanged (ProcessInstanceEvent event) 
    {
        // 2 = state change event
        if (event.getType() == 2)
        {
            ProcessInstance pi = (ProcessInstance) event.getSource ();
            processState = pi.getState();
            if (processState == 10)
                errorStateTime = System.currentTimeMillis();
        }
    }

    /**
     * Required by the listener interface; state changes are handled in processInstanceChanged
     * instead.
     */
    public void stateChanged (ProcessInstanceEvent event) {}

    /**
     * Runs this test standalone by passing its fully qualified class name to TestDriver.
     */
    public static void main (String[] args) 
    {
        String[] newArgs = new String[1];
        newArgs[0] = "com.belnonex.iflowqa.testframe.WsiJavaActionToCmdIntf";
        TestDriver.main(newArgs);
    }
}
