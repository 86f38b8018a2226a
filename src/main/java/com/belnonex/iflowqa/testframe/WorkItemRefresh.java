/*
 * Checks that refreshing work items follows changes to a local group's membership. runTests builds
 * a one-activity plan, starts a process from it, and passes that process with a fixed user name to
 * refreshWorkItems. That method adds the user to the "role" local group with an operating system
 * command, resets the session's LDAP caches, refreshes the process and expects a work item
 * assigned to the user. It then removes the user, refreshes all work items and expects no work
 * item for the user. Results are recorded as passes and failures on the recorder, and logOut runs
 * in finally.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

public class WorkItemRefresh extends BPMTestBase implements TestSet {

    /**
     * Builds the plan Start, then "WorkItem-Refresh", then EXIT, with the activity assigned to
     * "Role", and returns the plan produced by createProcessDef in place of the edited one.
     */
    public Plan createTemplate() throws Exception {
        Plan plan = null;
        String planName = "WorkItemRefresh";
        plan = WFObjectFactory.getPlan();
        plan.setWFSession(wfSession);
        plan.startEdit();
        plan.setName(planName);
        plan.setTitle(planName + " title");
        plan.setDesc(planName + " description");
        plan.setPlanIdentifier("Global");

        //Add Start node
        Node startNode = plan.addNode("Start", Node.TYPE_START);
        // Positions are offsets from (50, 100): the activity is placed at (250, 100) and the exit
        // at (250, 300).
        int startX = 50, startY = 100;
        startNode.setPosition(new java.awt.Point(startX, startY));

        // Add activity node
        Node firstActNode = plan.addNode("WorkItem-Refresh", Node.TYPE_ACTIVITY);
        // The activity name must match the first argument that refreshWorkItems passes to
        // waitForWorkItem.
        firstActNode.setPosition(new java.awt.Point(startX + 200, startY));

        firstActNode.setRole("Role");

        plan.addArrow("START", startNode, firstActNode);

        Node exitNode = plan.addNode("EXIT", Node.TYPE_EXIT);
        exitNode.setPosition(new java.awt.Point(startX + 200, startY + 200));

        plan.addArrow("DONE", firstActNode, exitNode);

        plan = plan.createProcessDef();
        return plan;
    }

    public void refreshWorkItems(ProcessInstance pi, String user)
            throws Exception {
        // For the user "workItemRefreshUser" this runs "net localgroup role workItemRefreshUser
        // /ADD"; waitFor blocks until the command exits, and its exit code is not read.
        String command = "net localgroup role " + user + " /ADD";
        Process p = Runtime.getRuntime().exec(command, null);
        tr.log("Waiting for command '" + command + "' to finish");
        long start = System.currentTimeMillis();
        p.waitFor();
        long waited = System.currentTimeMillis() - start;
        tr.log("Command finished. Waited " + waited + "ms");

        // Reset the cache of login groups and users so that they are read when
        // refreshing
        wfSession.resetLDAPGroupsList();
        wfSession.resetLDAPUsersList();
        // Called before the refresh with the session's own user name rather than the added user.
        waitForWorkItem("WorkItem-Refresh", wfSession.getUserName(),
                11, null, pi.getId(), tr);

        // Only this process is refreshed, with the evaluation flag true; its work items are then
        // listed, filtered on the process id written in single quotes.
        wfSession.refreshWIforProcess(pi.getId(), true);
        WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
        wfol.addFilter(5, "=", "'" + pi.getId() + "'");
        wfol.openBatchedList(6);
        Object[] workItemList = wfol.getNextBatch(100);
        if (workItemList == null || workItemList.length == 0)
            tr
                    .markFailed("WorkItemRefresh test ",
                            "After ADD-- Test Failed could not find work items for this process");
        else {
        boolean added = false;
        for (int i = 0; i < workItemList.length; i++) {
            WorkItem workItem = (WorkItem) workItemList[i];
            // Assignee names are compared ignoring case. A pass is recorded for each matching
            // item; a failure is recorded if none match.
            if (workItem.getAssignee().equalsIgnoreCase(user)) {
                added = true;
                tr
                        .markPassed("Test successfully added new member into the role and new work item created for  User : "
                                + user);
            }

        }
        if (!added)
            tr
                    .markFailed("WorkItemRefresh test ",
                            "After ADD-- Test Failed could not find work item for User : "
                                    + user);
        }

		// The removal half mirrors the addition half with /DEL, and the expectation is reversed.
		command = "net localgroup role " + user + " /DEL";
		Process p2 = Runtime.getRuntime().exec(command, null);
		tr.log("Waiting for command '" + command + "' to finish");
		start = System.currentTimeMillis();
		p2.waitFor();
		waited = System.currentTimeMillis() - start;
		tr.log("Command finished. Waited " + waited + "ms");

		// Reset the cache of login groups and users so that they are read when
		// refreshing
		wfSession.resetLDAPGroupsList();
		wfSession.resetLDAPUsersList();
		
		// This time every work item on the server is refreshed, not just this process.
		wfSession.refreshWorkItems(true);
		wfol.addFilter(5, "=", "'" + pi.getId() + "'");
		wfol.openBatchedList(6);
		boolean found = false;
		workItemList = wfol.getNextBatch(100);
		if (workItemList == null || workItemList.length == 0)
			tr
					.markFailed("WorkItemRefresh test ",
							"After DEL -- Test Failed could not find work items for this process");
		else {
			for (int i = 0; i < workItemList.length; i++) {
				WorkItem workItem = (WorkItem) workItemList[i];
				if (workItem.getAssignee().equalsIgnoreCase(user))
					found = true;
			}

			// A work item still assigned to the removed user is a failure; no match is a pass, and
			// an empty list was already recorded as a failure above.
			if (found)
				tr
						.markFailed("WorkItemRefresh test ",
								"Test failed to delete work item and User : "
										+ user);
			else
				tr
						.markPassed("Test successfully added/deleted  member from the role and  work item also for  User : "
								+ user);

		}

	}

	/**
	 * Logs the message to the recorder and then throws it wrapped with the cause.
	 */
	public void logAndRethrow(String message, Exception e) throws Exception {
		tr.log(message);
		throw new ExceptionWrapper(message, e);
	}

	/**
	 * The plan must exist before createProcess, and the process before refreshWorkItems; logOut
	 * runs in finally even after a failure.
	 */
	public void runTests(TestRecorder testRecord) throws Exception {
		try {
			init(testRecord);
			login();

			Plan plan = createTemplate();
			ProcessInstance pi = createProcess(plan);

			refreshWorkItems(pi, "workItemRefreshUser");

		} catch (Exception e) {
			e.printStackTrace();
			logAndRethrow("Exception caught in main Analytics Test", e);
		} finally {
			wfSession.logOut();
		}
	}

}
