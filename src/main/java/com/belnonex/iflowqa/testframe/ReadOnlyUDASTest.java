/*
 * Creates a one-activity plan with a read-only STRING data item, then starts one instance of it,
 * recording each step with the TestRecorder. runTests sets tr and calls logIn first, because
 * createTemplate and createProcess both need the session that logIn opens. Each step catches its
 * own failure and passes it to logException, which logs it and throws it wrapped. runTests catches
 * that wrapper and wraps it again.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;
import java.sql.Connection;

public class ReadOnlyUDASTest implements TestSet {

	private TestRecorder tr = null;
	/** The session with the workflow server */
	private WFAdminSession wfSession = null;

	/**
	 * Kept so the log messages can name the server and user; the messages show **** in place of
	 * the password.
	 */
	private String serverName = null;
	private String userName = null;
	private String passWord = null;

	/**
	 * A failure in any step skips the remaining steps, because logException always throws.
	 */
	public void runTests(TestRecorder testRecord) throws Exception {
		Connection connection = null;
		try {
			tr = testRecord;
			logIn();

			Plan testPlan = createTemplate();
			DataItemRef udaRef = testPlan.getDataItemRef("readonly");
			createProcess(testPlan);

		} catch (Exception e) {
			logException("Exception caught in main test level", e);
		} finally {

		}
	}

	/**
	 * Builds Start → ACTIVITY-ANALYTICS → EXIT with the arrows START and DONE, placing each node
	 * 200 pixels apart. It returns only on success, because the catch block always throws through
	 * logException.
	 */
	public Plan createTemplate() throws Exception {
		Node startNode, endNode, firstActNode;
		Plan plan = null;
		int startX = 50;
		int startY = 100;

		try {

			String planName = "QA_AnalyticsTest";
			plan = WFObjectFactory.getPlan();
			plan.setWFSession(wfSession);
			plan.startEdit();
			plan.setName(planName);
			plan.setTitle(planName + " title");
			plan.setDesc(planName + " description");
			plan.setPlanIdentifier("Global");

			// node types: 0 start, 2 activity, 1 exit
			startNode = plan.addNode("Start", Node.TYPE_START);
			startNode.setPosition(new Point(startX, startY));

			firstActNode = plan.addNode("ACTIVITY-ANALYTICS", Node.TYPE_ACTIVITY);
			firstActNode.setPosition(new Point(startX + 200, startY));
			firstActNode.setRole("Role");
			firstActNode.setDesc("ACTIVITY-ANALYTICS");
			startNode.addArrow("START", firstActNode);

			endNode = plan.addNode("EXIT", Node.TYPE_EXIT);
			endNode.setPosition(new Point(startX + 200, startY + 200));
			firstActNode.addArrow("DONE", endNode);

			// Adds the STRING data item "readonly" with the default value "Robin".
			DataItemRef uda = plan.addDataItemRef("readonly", "STRING", "Robin", false, false, "", "");

			uda.markAsReadOnly(true);
			// The init script writes a different value, "Vale", to the item that was just marked
			// read-only.
			plan.setInitScript("setProcessAttribute(\"readonly\",\"STRING\" , \"Vale\")");

			// The returned definition replaces the local plan, so the logged id and the later
			// createProcessInstance call both use the created definition.
			plan = plan.createProcessDef();
			tr.markPassed("Analytics Test -- Successfully plan created with ID :" + plan.getId());
		} catch (Exception e) {
			logException("Analytics Test -- Plan creation failed", e);
		}
		return plan;
	}

	private void createProcess(Plan plan) throws Exception {
		try {
			ProcessInstance pi = plan.createProcessInstance();
			pi.start();
			tr.markPassed("Analytics Test -- Successfully process created and started with ID :" + pi.getId());
		} catch (Exception e) {
			logException("Analytics Test -- Process creation failed", e);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Login method
	// //////////////////////////////////////////////////////////////////////////////////////
	/** The actual login code */
	public void logIn() throws Exception {
		// Make sure the desired transport type property is set
		try {
			// Only the check matters here; the returned value is discarded.
			tr.getRequiredProperty("TWFTransportType");

			// Create the session to the workflow server
			wfSession = WFObjectFactory.getWFAdminSession();

			// Setup the session end point, using the properties values
			// Only one application needs to be defined - pass null in to the
			// function
			wfSession.initForApplication(null, tr.getProps());
			// Get the login credentials
			serverName = tr.getRequiredProperty("servername");
			// The server name read above is passed to the login call with "Flow" appended.
			userName = tr.getRequiredProperty("username");
			passWord = tr.getRequiredProperty("password");
			// Log on to the server.
			wfSession.logIn(serverName + "Flow", userName, passWord);

			tr.markPassed("Analytics Test --  login successfully PASSED on Server : " + serverName + " with  User Name : "
					+ userName + " and Password : ****");

		} catch (Exception e) {
			logException("Analytics Test --  login FAILED on Server : " + serverName + " with  User Name : " + userName
					+ " and Password : ****", e);
		}
	}

	public void logOut() throws Exception {

		try {
			wfSession.logOut();
			tr.markPassed("Analytics Test --  logout  successfully PASSED on Server : " + serverName
					+ " with  User Name : " + userName + " and Password : ****");
		} catch (Exception e) {
			logException("Analytics Test --  logout FAILED on Server : " + serverName + " with  User Name : " + userName
					+ " and Password : ****", e);
		}

	}

	/**
	 * Logs the message, then always throws, so no caller's catch block falls through to the code
	 * after it.
	 */
	public void logException(String message, Exception e) throws Exception {
		tr.log(message);
		throw new ExceptionWrapper(message, e);
	}

}
