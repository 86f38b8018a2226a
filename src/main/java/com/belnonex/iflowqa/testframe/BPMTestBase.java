package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Base of the tests that run against a workflow server: the login from test.conf ("servername",
 * "username", "password", "TWFTransportType"), XPDL import, process start, work-item polling and
 * result checks. Plans imported here are deleted again by close().
 */
public abstract class BPMTestBase implements TestSet {
	/** UDA holding the exception text of a process, compared by the negative test cases. */
	public static String PEXCEPTION_UDA = "_ProcessException";

	protected TestRecorder tr;
	protected WFAdminSession wfSession;
	protected String username;
	protected String password;
	protected String server;
	protected String filePath;
	protected Plan lastImportedPlan;
	private Vector importedPlanIds = new Vector();

	public void init(TestRecorder ntr) throws Exception {
		tr = ntr;
		username = tr.getRequiredProperty("username");
		password = tr.getRequiredProperty("password");
		server = tr.getRequiredProperty("servername");
	}

	public void login() throws Exception {
		tr.getRequiredProperty("TWFTransportType");
		wfSession = WFObjectFactory.getWFAdminSession();
		wfSession.initForApplication(null, tr.getProps());
		wfSession.logIn(server + "Flow", username, password);
		debug("Logged in to " + server + "Flow as " + username);
	}

	public void logOut() throws Exception {
		if (wfSession != null) {
			wfSession.logOut();
			wfSession = null;
		}
	}

	public void logOutWithoutException() {
		try {
			logOut();
		} catch (Exception e) {
			tr.log("logOut failed: " + e);
		}
	}

	/**
	 * Deletes the plans imported by this test, then logs out.
	 */
	public void close() throws Exception {
		for (int i = 0; i < importedPlanIds.size(); i++) {
			long id = ((Long) importedPlanIds.elementAt(i)).longValue();
			try {
				wfSession.deletePlan(id);
			} catch (Exception e) {
				tr.log("Could not delete plan " + id + ": " + e);
			}
		}
		importedPlanIds.removeAllElements();
		logOut();
	}

	/**
	 * Imports an XPDL file as a new plan on the server and publishes it (SoapTest's client
	 * listener starts published plans only).
	 */
	public Plan createPlanFromXPDL(String fileName) throws Exception {
		Plan plan = importXPDL(fileName);
		wfSession.publishPlan(plan.getId());
		return plan;
	}

	/**
	 * Imports an XPDL file as a new plan on the server, not published (DueDateApiTest edits the
	 * plans it imports). A relative name that does not exist is looked up in the test directory.
	 */
	public Plan importXPDL(String fileName) throws Exception {
		File f = new File(fileName);
		if (!f.exists() && !f.isAbsolute()) {
			f = new File(tr.getTestDir() + fileName);
		}
		Plan plan = WFObjectFactory.getPlan();
		plan.setWFSession(wfSession);
		plan.startEdit();
		InputStream in = new FileInputStream(f);
		try {
			plan.convertFromXPDL(in);
		} finally {
			in.close();
		}
		plan = plan.createProcessDef();
		lastImportedPlan = plan;
		importedPlanIds.addElement(Long.valueOf(plan.getId()));
		debug("Imported " + f.getPath() + " as plan " + plan.getId());
		return plan;
	}

	public long[] importTemplates(String dir, String[] names) throws Exception {
		long[] ids = new long[names.length];
		for (int i = 0; i < names.length; i++) {
			ids[i] = importXPDL(dir + names[i]).getId();
		}
		return ids;
	}

	public ProcessInstance createProcess(Plan plan) throws Exception {
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfSession);
		pi.start();
		debug("Started process " + pi.getId() + " of plan " + plan.getId());
		return pi;
	}

	/**
	 * Work items of the given list type belonging to the process, and to the assignee when one
	 * is given (at most 100). Only a batched list applies added filters.
	 */
	public Object[] getProcessWorkitems(int listType, String assignee, long piId) throws Exception {
		WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
		wfol.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, "=", "'" + piId + "'");
		if (assignee != null) {
			wfol.addFilter(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE, "=", "'" + assignee + "'");
		}
		wfol.openBatchedList(listType);
		Object[] items = wfol.getNextBatch(100);
		wfol.closeList();
		return items == null ? new Object[0] : items;
	}

	/**
	 * Waits up to 30 s for the named work item of the process in the user's list; when a choice
	 * is given it is made on the item. Throws when the item does not come.
	 */
	public WorkItem waitForWorkItem(String name, String user, int listType, String choice, long piId, TestRecorder ntr) throws Exception {
		SafeSleep sleeper = new SafeSleep("waiting for work item " + name + " of process " + piId);
		while (true) {
			Object[] items = getProcessWorkitems(listType, user, piId);
			for (int i = 0; i < items.length; i++) {
				WorkItem wi = (WorkItem) items[i];
				if (name.equals(wi.getName())) {
					if (choice != null) {
						wi.makeChoice(choice);
					}
					ntr.markPassed("Work item " + name + " arrived");
					return wi;
				}
			}
			sleeper.nap();
		}
	}

	/**
	 * A process with an "__ErrorMessage" UDA is a negative test case: it passes when its
	 * exception UDA contains that message. Returns false for other processes.
	 */
	public boolean checkNegativeTestCase(ProcessInstance pi) throws Exception {
		DataItem expDi = pi.getDataItem("__ErrorMessage");
		if (expDi == null) {
			return false;
		}
		DataItem actDi = pi.getDataItem(PEXCEPTION_UDA);
		String actual = actDi == null ? null : actDi.getValue();
		if (actual != null && actual.indexOf(expDi.getValue()) != -1) {
			markPassed("Negative Result " + pi.getName());
		} else {
			markFailed("Negative Result " + pi.getName(), "Expected '" + expDi.getValue() + "' but got '" + actual + "'");
		}
		return true;
	}

	/**
	 * Checks that the "TestResult" UDA reads "Passed"; returns whether it does.
	 */
	public boolean checkResultUDA(ProcessInstance pi) throws Exception {
		DataItem di = pi.getDataItem("TestResult");
		if (di == null) {
			markFailed("Result " + pi.getName(), "The process has no UDA named 'TestResult'");
			return false;
		}
		testAndReport("Result " + pi.getName(), di.getValue(), "Passed");
		return "Passed".equals(di.getValue());
	}

	public void assertUserInGroup(String user, String group) throws Exception {
		DirectoryServices ds = WFObjectFactory.getDirectoryServices(wfSession, username, password);
		String[] users = ds.getUserList(group);
		for (int i = 0; users != null && i < users.length; i++) {
			if (user.equals(users[i])) {
				return;
			}
		}
		throw new Exception("User " + user + " is not in group " + group);
	}

	public void testAndReport(String test, String actual, String expected) {
		if (expected == null ? actual == null : expected.equals(actual)) {
			markPassed(test);
		} else {
			markFailed(test, "Expected '" + expected + "' but got '" + actual + "'");
		}
	}

	public void testAndReport(String test, int actual, int expected) {
		testAndReport(test, String.valueOf(actual), String.valueOf(expected));
	}

	public void markPassed(String reason) {
		tr.markPassed(reason);
	}

	public void markFailed(String test, String reason) {
		tr.markFailed(test, reason);
	}

	public void debug(String msg) {
		tr.log(msg);
	}

	public void unsafeSleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public void AssertObjectArrayNotEmpty(Object[] objs) throws Exception {
		if (objs == null || objs.length == 0) {
			throw new Exception("Expected a non-empty array");
		}
	}

	/**
	 * The text as a quoted literal with every character outside printable ASCII written as a
	 * \\uXXXX escape, so it can be logged on any console.
	 */
	public String getLit(String s) {
		if (s == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 32 || c > 126) {
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
