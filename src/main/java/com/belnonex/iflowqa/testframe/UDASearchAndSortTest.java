package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.Point;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public class UDASearchAndSortTest implements TestSet {
	
	static final String AITS_UDA_SEARCH_SORT_PLAN = "TestUDASearchAndSortPlan";
	
	TestRecorder tr;
	
	// Will contain and manage a hashmap of server properties.
	Properties serverProperties = new Properties();

	// WFAdminSession is the interface for logging and the admin calls.
	WFAdminSession wfSession;
	
	public UDASearchAndSortTest() throws Exception {
	
	}

	// This is the main method of this class: all other methods will be called from this method.
	public void runTests(TestRecorder ntr) throws Exception {
	
		// Store the test recorder for debug logging and marking tests as passed or failed.
		tr = ntr;

		try {
			serverProperties.setProperty("role", tr.getRequiredProperty("role"));
			
			//login
			doLogin();
			
			// create a plan
			getMyPlansTest(tr);

			// create some new processes based on the created plan
			startProcesses(tr);
			
			//wait a while
			Thread.sleep(1000);
			
			// test search work item list using various uda for searching and sorting criteria
			searchAndSortByUDAs(tr);
			
			//delete the plan and processes
			deleteProcessesAndPlans(tr);
		}
		finally {
			// logout
			doLogout();
		}
	}

	void getMyPlansTest(TestRecorder tr) throws Exception {

		debug("getMyPlansTest");

		String errorDetail = "";
		boolean idMatched = false;

		try {
			long planId = createPlan();
			debug("Plan Id= " + planId);
			
			serverProperties.setProperty("planid",Long.toString(planId));

		} catch (Exception e) {

			// log exception and rethrow
			logError("getMyPlansTest", e);
			throw e;
		}

	}

	long createPlan() throws Exception {

		long planId = -1;
		String planName = AITS_UDA_SEARCH_SORT_PLAN;

		try {
			// Creates a new plan, with one START-STOP operator, and one
			// activity
			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(wfSession);
			plan.startEdit();
			plan.setName(planName);
			plan.setTitle(planName + " - Title");
			Node startNode = plan.addNode("Start", Node.TYPE_START);
			startNode.setPosition(new Point(100, 150));
			Node node1 = plan.addNode(planName + "-Act1", Node.TYPE_ACTIVITY);
			node1.setPosition(new Point(200, 250));
			// The work item's role comes from the required "role" property, and the search later
			// keeps only items for the logged-in username.
			node1.setRole(serverProperties.getProperty("role"));
			
			//add user datatiems
			plan.addDataItemRef("uda1", "STRING", "default");
			plan.addDataItemRef("uda2", "BOOLEAN", "true"); 
			plan.addDataItemRef("uda3", "INTEGER", "999");
			plan.addDataItemRef("uda4", "LONG", "77777777");
			plan.addDataItemRef("uda5", "FLOAT", "888.8");
			
			//add data item to show the worklist column
			plan.addDataItemRef("__usedWithLists", "STRING", "uda1,uda3,uda4,uda5");
			
			Node exitNode = plan.addNode("Exit", Node.TYPE_EXIT);
			exitNode.setPosition(new Point(300, 350));
			plan.addArrow("Go", startNode, node1);
			plan.addArrow("Stop", node1, exitNode);
			Plan newPlan = plan.createProcessDef();

			// a very short sleep.
			Thread.sleep(500);
			// If plan creation fails, logError throws before this point, so -1 is never returned
			// through the catch path.
			planId = newPlan.getId();

		} catch (Exception e) {

			// log exception and rethrow
			logError("createPlan", e);
		}

		return planId;
	}
	
	void startProcesses(TestRecorder tr) throws Exception {
		
		String errorDetail = "";
		boolean started = false;

		try {
			long planId = Long.parseLong(serverProperties.getProperty("planid"));
			
			// Guards against a non-positive id. A missing "planid" property makes parseLong throw
			// instead, which the catch block turns into a failure.
			if( planId <= 0 ) {
				//the plan could not be created
				tr.markFailed("startProcesses","Possibly an error");
				throw new Exception("startProcesses Possibly an error");
			}
	
			Plan plan = null;
			ProcessInstance pi = null;
			
			//first process instance
			plan = WFObjectFactory.getPlan(planId, wfSession);
			pi = plan.createProcessInstance();
			pi.start();
	
			Thread.sleep(1000);
			
			// The values are set only after start(), on the running instance. Any data item left
			// unset keeps the plan default, for example uda1 stays "default" for instances 2 to 4.
			pi.startEdit();
			Properties props = new Properties();
			props.put("uda1", "test");
			props.put("uda3", "1900"); 
			props.put("uda4", "75"); //this will be sorted after uda3
			pi.setDataItemValues(props);
			pi.commitEdit();
			
			//2nd process instance
			plan = WFObjectFactory.getPlan(planId, wfSession);
			pi = plan.createProcessInstance();
			pi.start();
	
			Thread.sleep(1000);
			
			pi.startEdit();
			props = new Properties();
			props.put("uda3", "3100");
			props.put("uda4", "175");  //this will be sorted after uda3
			pi.setDataItemValues(props);
			pi.commitEdit();
			
			//3rd process instance
			plan = WFObjectFactory.getPlan(planId, wfSession);
			pi = plan.createProcessInstance();
			pi.start();
	
			Thread.sleep(1000);
			
			pi.startEdit();
			props = new Properties();
			props.put("uda3","99");
			props.put("uda4","1000");//this will be sorted first
			pi.setDataItemValues(props);
			pi.commitEdit();
			
			//4th process instance
			plan = WFObjectFactory.getPlan(planId, wfSession);
			pi = plan.createProcessInstance();
			pi.start();
	
			Thread.sleep(1000);
			
			pi.startEdit();
			props = new Properties();
			props.put("uda3", "99"); 
			props.put("uda4", "88"); //this will be sorted second
			pi.setDataItemValues(props);
			pi.commitEdit();

		} catch (Exception e) {

			// log exception and rethrow
			logError("makeChoices", e);
		}

	}

	void searchAndSortByUDAs(TestRecorder tr) throws Exception {
		
		String errorDetail = "";
		boolean started = false;

		try {
			WFObjectList wfObjectList = WFObjectFactory
					.getWFObjectList(wfSession);
			
			//filter to only work items assigned to me
			wfObjectList.addFilter(15, "=", "'" + tr.getRequiredProperty("username") + "'");
			
			//filter the uda1
			wfObjectList.addFilter("uda1", "STRING",
					"NOT LIKE", "'test'");
			
			//filter the uda5
			wfObjectList.addFilter("uda5", "FLOAT",
					">", "'70.0'");
			
			//sor them by uda3 and uda4, and WIID last
			wfObjectList.addSortOrder("uda3", "INTEGER", true);
			// Compared as STRING, uda4 puts "1000" before "88", unlike numeric order; that is why
			// the instance with uda4 1000 is expected ahead of the one with 88 when both have uda3
			// 99.
			wfObjectList.addSortOrder("uda4", "STRING", true);
			wfObjectList.addSortOrder(16, false);
			Object[] wiList = null;

			// 6 = work items
			wfObjectList.openBatchedList(6);
			wiList = wfObjectList.getNextBatch(3);
			// The three expected items are instances 2 to 4: instance 1 is dropped by the uda1 NOT
			// LIKE 'test' filter, and the others keep uda1 "default" and uda5 888.8, which passes
			// the > 70.0 filter. Exactly three must come back, otherwise the test fails.
			if (wiList != null && wiList.length == 3) {
				for (int i = 0; i < 3; i++) {
					WorkItem wi = (WorkItem) wiList[i];
					DataItem[] wlDataItems = wi.getWorklistDataItems();
					//we should get these data instead (uda1, uda3, uda4, uda5)
					String uda1, uda3, uda4;
					
					uda1 = "default";
					uda3 = null;
					uda4 = null;
					if (i == 0){
						uda3 = "99";
						uda4 = "1000";
					}else if (i == 1){
						uda3 = "99";
						uda4 = "88";
					}else if (i == 2){
						uda3 = "3100";
						uda4 = "175";
					}
					
					// Only uda1, uda3 and uda4 are checked. uda5 is returned but not compared, and
					// uda2 never appears because it is not listed in __usedWithLists.
					for (int k = 0; k < wlDataItems.length; k++) {
						DataItem dataitem = wlDataItems[k];
						if(dataitem.getName().equals("uda1"))
							if(dataitem.getValue().equals(uda1)){
								
							}else
								logError("searchAndSortByUDAs",
										new Exception("Wrong work item is returned"));
						else if(dataitem.getName().equals("uda3"))
							if(dataitem.getValue().equals(uda3)){
								
							}else
								logError("searchAndSortByUDAs",
										new Exception("Wrong work item is returned"));
						else if(dataitem.getName().equals("uda4"))
							if(dataitem.getValue().equals(uda4)){
								
							}else
								logError("searchAndSortByUDAs",
										new Exception("Wrong work item is returned"));
					}
				}
				tr.markPassed("Test UDA searching and sorting successfully");
			} else
				logError("searchAndSortByUDAs",
						new Exception("Unable to retrieve the required work items"));
		} catch (Exception e) {

			// log exception and rethrow
			logError("searchAndSortByUDAs", e);
		}

	}

	private void deleteProcessesAndPlans(TestRecorder tr) throws Exception {
		try {
			WFObjectList wfObjectList = WFObjectFactory
					.getWFObjectList(wfSession);
			wfObjectList.addFilter(11,
					"=", "'TestUDASearchAndSortPlan'");
			Object[] piList = null;

			// 0 = process instances
			wfObjectList
					.openBatchedList(0);
			piList = wfObjectList.getNextBatch(10);
			// Deletes in batches of 10 until an empty or null batch comes back. Instances are
			// removed before the plan they were started from.
			while (piList != null && piList.length > 0) {
				for (int i = 0; i < piList.length; i++) {
					ProcessInstance pi = (ProcessInstance) piList[i];
					wfSession.deleteProcessInstance(pi.getId());
				}
				piList = wfObjectList.getNextBatch(10);
			}

			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			wfObjectList.addFilter(2, "=",
					"'TestUDASearchAndSortPlan'");
			Object[] plarray = null;

			// 8 = plans
			wfObjectList.openBatchedList(8);
			plarray = wfObjectList.getNextBatch(10);
			while (plarray != null && plarray.length > 0) {
				for (int i = 0; i < plarray.length; i++) {
					Plan pl = (Plan) plarray[i];
					wfSession.deletePlan(pl.getId());
				}
				plarray = wfObjectList.getNextBatch(10);
			}
		} catch (Exception e) {
			// log exception and rethrow
			logError("deleteProcessesAndPlans()", e);

		}
	}
	
	private void doLogin() throws Exception {
		try {

			wfSession = WFObjectFactory.getWFAdminSession();
			
			wfSession.initForApplication(null, tr.getProps());
			// The login target is servername with "Flow" appended, so "srv" becomes "srvFlow".
			wfSession.logIn(new StringBuffer().append(tr.getRequiredProperty("servername")).append("Flow").toString(), tr.getRequiredProperty("username"), tr.getRequiredProperty("password"));

		} catch (Exception e) {

			// log exception and rethrow
			logError("doLogin", e);

		}

	}

	private void doLogout() throws Exception {
		debug("doLogout()");

		try {

			wfSession.logOut();

		} catch (Exception e) {

			// log exception and rethrow
			logError("doLogout", e);
		}

	}

	String stringify(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.getBuffer().toString();
	}

	
	void debug(String msg) {
	}

	/**
	 * Mark the current test as failed, note the error message in details, and re-throw the exception as an ExceptionWrapper.
	 * 
	 * @param methodName
	 *            The name of the method in which the error occurred.
	 * @param e
	 *            The exception caught.
	 * @throws Exception
	 *             and ExceptionWrapper from the original exception, thrown to cause the test suite to stop.
	 */
	void logError(String methodName, Exception e) throws Exception {

		// This method always throws, so every catch block that calls it propagates the failure. A
		// mismatch inside searchAndSortByUDAs stops at the first wrong value, and its own outer
		// catch wraps that wrapper again.
		tr.markFailed(methodName, "Exception Caught");

		// wrap the exception in an ExceptionWrapper so the test suite will stop.
		throw new ExceptionWrapper(methodName, e);
	}


	public static void main(String[] args){
		// Any command-line arguments are replaced, so the driver always runs this class.
		args = new String[1];
		args[0] = UDASearchAndSortTest.class.getName();
		TestDriver.main(args);
	}
}
