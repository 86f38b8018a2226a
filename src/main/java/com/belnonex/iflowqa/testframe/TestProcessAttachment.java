/*
 * Checks that an attachment added to a running process can be read back with the same path.
 * runTests needs a non-empty attachmentpath property, then logs in and gets a plan from
 * createTemplate. That method reuses a stored plan with the fixed name or else builds one. The
 * test then starts a process from the plan, attaches the file, reads the attachment back, and logs
 * out. Every failure goes through logAndRethrow, which logs the message and rethrows it wrapped.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;

public class TestProcessAttachment extends BPMTestBase {

    private String role = "Role";
    private String ATTACHMSG = "ProcessAttachment Test -- Validating Process Attachment: ";
    private String BEFORESTART_ATTACHNAME = "Test_B4StartProcAttachment";
    private String AFTERSTART_ATTACHNAME = "Test_AfterStartProcAttachment";
    /**
     * Set from configuration in runTests; validateProcAttach later compares the stored path
     * against it.
     */
    private String ATTACHPATH = "";

    public void runTests(TestRecorder trin) throws Exception {
        try {
            init(trin);

            ATTACHPATH = tr.getRequiredProperty("attachmentpath");
            // An empty path is rejected early because validateProcAttach treats an empty string as
            // the value for a missing attachment.
            if (ATTACHPATH.length() == 0) {
                throw new Exception("ProcessAttachment Test -- Retrieving attachmentpath Failed, Please provide the valid 'attachmentpath' property value in test.conf file");
            }

            //doing login
            login();

            //creating a template
            Plan testPlan = createTemplate();

            //creating a process
            ProcessInstance pi = createProcess(testPlan);

            //adding the Atatchment after starting the Process.
            addAttachment(pi, AFTERSTART_ATTACHNAME, ATTACHPATH);
            validateProcAttach(pi, AFTERSTART_ATTACHNAME) ;

            //Log out
            logOut();
        } catch (Exception e) {
            logAndRethrow("Exception caught in main test level", e);
        }
    }

    // Plan creation function
    public Plan createTemplate() throws Exception {
        Plan plan = null;
        Plan tmpPlan = null;
        long planId;
        PlanVersionHistoryElement[] planVersion;
        try {
            String planName = "QA_TestAttachmentPlan_20040503";
            // The plan name is fixed, so if any stored version exists, the first entry of the
            // history is loaded and returned and nothing new is built.
            planVersion = wfSession.getPlanVersionHistory(planName);
            if (planVersion.length > 0) {
                planId = planVersion[0].getPlanId();
                tmpPlan = WFObjectFactory.getPlan(planId, wfSession);
                return tmpPlan;
            }

            plan = WFObjectFactory.getPlan();
            plan.setWFSession(wfSession);
            plan.startEdit();
            plan.setName(planName);
            plan.setTitle(planName + " title");
            plan.setDesc(planName + " description");
            plan.setPlanIdentifier("Global");
            // Adding Start node.
            Node startNode = plan.addNode("Start", Node.TYPE_START);
            // The nodes are placed at (50,100) for Start, (250,100) for the activity and (250,300)
            // for Exit.
            int startX = 50;
            int startY = 100;
            startNode.setPosition(new Point(startX, startY));
            // create first activity node
            Node firstActNode = plan.addNode(("ACTIVITY-ATTACHMENT"), Node.TYPE_ACTIVITY );
            firstActNode.setPosition(new Point(startX + 200, startY));
            firstActNode.setRole(role);
            firstActNode.setDesc(("ACTIVITY-ATTACHMENT"));
            startNode.addArrow("START", firstActNode);
            // Add exit node.
            Node exitNode = plan.addNode("EXIT", Node.TYPE_EXIT);
            exitNode.setPosition(new Point(startX + 200, startY + 200));
            firstActNode.addArrow("DONE", exitNode);
            // The stored definition that createProcessDef returns replaces the edited plan, and
            // that stored plan is what the method returns.
            plan = plan.createProcessDef();
            Thread.sleep(2000);

        } catch (Exception e) {
            logAndRethrow(("ProcessAttachment Test -- Plan creation failed"), e);
        }
        return plan;
    }






    // Adding Attachment to a Process
    private void addAttachment(ProcessInstance procInst, String attachName, String attachPath) throws Exception{
        try{
            // The attachment is added inside a startEdit/commitEdit pair on the process instance.
            procInst.startEdit();
            procInst.addAttachment(attachName, attachPath);
            procInst.commitEdit();

            // Each branch runs only when the names already match, so its check records that adding
            // the attachment completed without throwing.
            if(attachName.equals(BEFORESTART_ATTACHNAME)){
               testAndReport(("ProcessAttachment Test -- Successfully added Attachment to a Process before starting it."), attachName, BEFORESTART_ATTACHNAME);
            }

            if(attachName.equals(AFTERSTART_ATTACHNAME)){
               testAndReport(("ProcessAttachment Test -- Successfully added Attachment to a Process after starting it."), attachName, AFTERSTART_ATTACHNAME);
            }

        }catch(Exception e){
          logAndRethrow(("ProcessAttachment Test -- Adding Attachemnt to a Process failed"), e);
        }
    }



    // Getting Attachement from the Process
    public void validateProcAttach(ProcessInstance procInst, String attachName) throws Exception {
        try {
            // A missing attachment is reported as an empty path. Because runTests rejects an empty
            // configured path, that comparison fails.
            AttachmentRef attachRef = procInst.getAttachment(attachName);
            if (attachRef != null) {
               String attachPath = attachRef.getPath();
               testAndReport((ATTACHMSG + attachName), attachPath, ATTACHPATH);
            }
            else {
               testAndReport((ATTACHMSG + attachName), "", ATTACHPATH);
            }
        } catch (Exception e) {
           logAndRethrow(("ProcessAttachment Test -- To retrieve Attachment from Process"), e);
        }
    }


    /**
     * Logs the message and always throws, so code after a call to it never runs.
     */
    public void logAndRethrow(String message, Exception e) throws Exception {
        tr.log(message);
        throw new ExceptionWrapper(message, e);
    }

    /**
     * Starts the shared test driver with this class's fully qualified name.
     */
    public static void main(String [] args) {
        String[] newArgs = new String[1];
        newArgs[0] = "com.belnonex.iflowqa.testframe.TestProcessAttachment";
        TestDriver.main(newArgs);
    }

}
