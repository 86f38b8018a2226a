package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.util.Hashtable;
import java.util.Random;

/***********************************************************************
 * This class is used to provide the driving functionality for tests
 * that are contained within a single plan.  It provides utility
 * that will choose a random exit from each workitem, and it can
 * handle the case of encountering child process activities that are
 * containing child plans.  In this case it will attempt to
 * find the child processes and handle them using the same algorithm.
 * It is possible to set up a plan containing all kinds of combinations
 * of activities and let FlowPath search through the possible
 * pathways with a reasonable chance of hitting the various "unhappy" steps
 * that can lead to errors or invalid results.
 **********************************************************************/
public class FlowPath extends BPMTestBase {
	Hashtable passwordMap = new Hashtable();
	Hashtable runtimeSubprocessGuard;
	Random randNo = new Random();
	
	public FlowPath() {
		runtimeSubprocessGuard = new Hashtable();
	}
	
	/**************************************************************
	 * This is the driver for this test case.  It will proceed as
	 * follows:
	 *   - load the XPDL file named in the command line args
	 *     (along with possible subprocess files)
	 *   - create the process instance
	 *   - go through the process instance and follow one possible
	 *     pathway (generally intended to exercise every
	 *     possible pathway if run long enough)
	 * This method is intended to be the standard main entry
	 * point to the testing for all the BPM Test Driver tests.
	 **************************************************************/
	public void runTests(TestRecorder recorder) throws Exception {
		init(recorder);
		String filename = null;
		long piId = -1;
		try {
			login();
			String[] commandLineArgs = tr.getCommandLineArgs();
			if (commandLineArgs == null)
				throw new Exception("commandLineArgs is null, must have the name of the" 
						    + " XPDL files to import in the command line args.");

			// Index 1 holds the XPDL file; fewer than two arguments throw
			// ArrayIndexOutOfBoundsException.
			filename = commandLineArgs[1];
			if (filename == null)
				throw new Exception("filename is null, must have the name of the" 
						    + " XPDL files to import in the command line args.");

			if (filename.indexOf("\\") > -1)
				throw new Exception("A file name was specified with back-slashes, this is not" +
						    " portable, and not necessary.  Please try again with" +
						    " forward slashes (which works fine on Windows).");

			filePath = "";
			// Keeps the directory with its trailing slash, e.g. "tests/a/plan.xpdl" gives
			// "tests/a/"; subprocess files are looked up relative to it.
			int lastSlashPos = filename.lastIndexOf("/");
			if (lastSlashPos > -1) filePath = filename.substring(0,lastSlashPos+1);

			Plan plan = importXPDL(filename);
			ProcessInstance pi = createProcess(plan);
			
			// mark the process instance with a FlowPath title
			pi.startEdit();
			pi.setTitle("%%FlowPath");
			pi.commitEdit();

			SafeSleep sleeper = new SafeSleep("SafeSleeping till process id "+
							  pi.getId() + " goes to running state");
			// 7 = running, 8 = completed, 10 = error
			while (pi.getState() != 7 &&
			       pi.getState() != 8 &&
			       pi.getState() != 10) {
				debug("Process instance "+pi.getId() + " is not running yet, still waiting...");
				sleeper.nap();
			}
			// Must run before handleAllWorkItems, which only takes work items whose assignee is in
			// passwordMap.
			getPasswordMap(pi);
			handleAllWorkItems(pi);
			determineResult(pi);
		} catch (Exception e) {
			// Stop the test at the first error encountered.
			throw new ExceptionWrapper("Exception caught in main FlowPath test level", e);
		} finally {
			// A failing logout is ignored so it cannot replace the exception from the test.
			try { logOut(); } catch (Exception e2) { }
		}
	}
	
	private void getPasswordMap(ProcessInstance pi) {
		// This has the real password for the user we logged in with
		passwordMap.put(username,password);
		// Now grab the PasswordMap property and use that to get passwords for other users
		String votingList = tr.getProperty("PasswordMap","iflow:iflow");
		String[] usersList = Utils.splitString(votingList);
		for (int i = 0; i < usersList.length; i++) {
			String aUser = usersList[i].trim();
			FlowPath fp = new FlowPath();
			int index = aUser.indexOf((int)':');
			// Each entry is "user:password", split at the first colon, so passwords may contain
			// colons; an entry without a colon throws StringIndexOutOfBoundsException. Later
			// entries replace earlier ones, including the driver's own user.
			String uName = aUser.substring(0, index);
			String uPass = aUser.substring(index+1);
			passwordMap.put(uName,uPass);
		}
	}
	
	/**************************************************************
	 * Here we read the UDA to find out any child XPDL files to
	 * prepare ahead of time for any callable steps that may be called.
	 **************************************************************/
	private void loadSubProcessXPDL(ProcessInstance pi) throws Exception {
		Hashtable duplicateGuard = new Hashtable();
		DataItem di = pi.getDataItem("SubProcessXPDL");
		if (di != null) {
			String xpdlList = di.getValue();
			String xpdlFiles[] = Utils.splitString(xpdlList);
			for (int i = 0; i < xpdlFiles.length; i++) {
				String  aFile = filePath+xpdlFiles[i].trim();
				// One guard covers both the UDA list and the node descriptions, so a file named in
				// both is imported once per call. The guard is rebuilt on every call, so each
				// child process imports its files again.
				if (duplicateGuard.get(aFile) == null) {
					tr.log("Loading XPDL: "+aFile);
					importXPDL(aFile);
					duplicateGuard.put(aFile,aFile);
				}
			}
		}
		// Now we check for any nodes that have the
		// createChildPlan syntax that loads subplans by name so we can
		// hit the broadest amount of potential plans.
		// Note that we are assuming all these reference names (without filepath) are unique
		Plan plan = pi.getPlan();
		Node[] nodes = plan.getNodes();
		for (int i = 0; i < nodes.length; i++) {
			Node aNode = nodes[i];
			String desc = aNode.getDesc();
			if (desc.startsWith("createChildPlan=")) {	
				// 16 is the length of "createChildPlan=", so the rest of the description is a file
				// name relative to the main XPDL's directory.
				String bFile = filePath+desc.substring(16);
					if (duplicateGuard.get(bFile) == null) {
						tr.log("Loading XPDL: "+bFile);
						importXPDL(bFile);
						duplicateGuard.put(bFile,bFile);
					}
			}
		}
						
	}
					
	/**************************************************************
	 * Check "TestResult" UDA in the ProcessInstance for "Passed".
	 * ex) Passed, Failed, IgnoreTest
	 **************************************************************/
	private void determineResult(ProcessInstance pi) throws Exception {
		DataItem di = pi.getDataItem("TestResult");
		if (di == null)
			throw new Exception("The UDA named 'TestResult' is not present" 
						    + " in this process.");

		// Negative testing capability.
		DataItem expDi = pi.getDataItem("__ErrorMessage");
		if (expDi == null) {
			// This is NOT a negative test case. 
			// Treat normally.	
			testAndReport("FlowPath Result", di.getValue(), "Passed");
		}
		else {
			// This is a negative test case.
			DataItem actDi = pi.getDataItem("_ProcessException");
			if (actDi == null) {
				throw new Exception("Negative test case identified because '__ErrorMessage' is defined, but invalid negative test because '_ProcessException' is not defined.");
			}
			String expectedValue = expDi.getValue();
			String actualValue = actDi.getValue();
			// The negative case passes when the process exception text contains the expected
			// message anywhere; TestResult must still exist, but its value is not checked.
			if (actualValue.indexOf(expectedValue) != -1) {
				markPassed("FlowPath Negative Result");
			}
			else {
				markFailed("FlowPath Negative Result", "Expected '"+expectedValue+"' but actually got '"+actualValue+"'.");
			}
		}		
	}
				
	/**************************************************************
	 * Given an array of Object elements, this method will shuffle them
	 * in place, so that work items are handled in a random order.
	 **************************************************************/
	private void shuffleWorkItems(Object[] list) {
		// number of random swaps to perform
		int shufCount = list.length + 3;
		// Performs list.length + 3 random pair swaps (7 for a list of 4); a swap may hit the same
		// slot twice. The caller passes only non-empty lists, since nextInt(0) throws.
		for (int i = 0; i < shufCount; i++) {
			int pos1 = randNo.nextInt(list.length);
			int pos2 = randNo.nextInt(list.length);
			Object holder = list[pos1];
			list[pos1] = list[pos2];
			list[pos2] = holder;
		}
	}
	
	/**************************************************************
	 * This method will handle the workitems living in a process.
	 * The algorithm is centered around the idea of
	 * waiting until something appears in the worklist, and then
	 * randomly choosing one of the exits on each workitem until
	 * the process is completed by the process engine.
	 **************************************************************/
	public void handleAllWorkItems(ProcessInstance pi) throws Exception {
		tr.log("handleAllWorkItems of process instance "+pi.getId());
		// Both the 30 second idle limit and the stop limit count from here or from the last
		// handled work item, not from when the worklist emptied or the stop began.
		long lastWorkItemProcessTime = System.currentTimeMillis();
		
		boolean isStopped = false;
		boolean alreadyHandledRuntimeSubprocess = false;

		loadSubProcessXPDL(pi);

		try {
			final int noWorkListGuard = 300;
			int stopTimeMax = 30; // allowed seconds to wait when __DriverControl=stop before giving up 
			DataItem controlLimit = pi.getDataItem("__DriverControlLimit");
			if (controlLimit != null) {
				// A non-numeric value throws NumberFormatException, reported through the wrapper
				// below.
				stopTimeMax = Integer.parseInt(controlLimit.getValue());
			}
			// Held as int milliseconds, so the limit must stay below 2147483 seconds.
			int stopTimeMaxMillis = stopTimeMax * 1000; 
			while (true) {
				Thread.sleep(100);  // guard against intense processor time use
				// 8 = completed
				if (pi.getState() == 8) {
					tr.log("Process instance "+pi.getId()+" is now completed");
					return;
				} 
				// 10 = error
				if (pi.getState() == 10) {
					tr.log("Process instance "+pi.getId()+" has hit an error, aborting test");
					displayErrorFromHistory(pi);
					return;
				} 

				
				// Control Driver
				// __DriverControl  stop | go  (works when workitem processing is in progress)

				DataItem control = pi.getDataItem("__DriverControl");
				if (control != null) {
					// Any value other than "stop", in any case, counts as go. While stopped, child
					// processes and the worklist are not touched.
					if (control.getValue().equalsIgnoreCase("stop")) {
						if (isStopped == false) {
							tr.log("__DriverControl=STOP, waiting for timer or something, workitems handling stopped for up to "+stopTimeMax+" seconds");
							isStopped = true;
						}
						// Timeout Controller
						if (System.currentTimeMillis() - lastWorkItemProcessTime > stopTimeMaxMillis) {
							tr.log("__DriverControl=STOP for too long (more than "+stopTimeMax+" seconds) giving up");
							return;
						}
						continue;
					} else {
						if (isStopped == true) {
							tr.log("__DriverControl=GO, will start handling workitems now");
							isStopped = false;
						}
					}
				}

				if (pi.getDescription().equalsIgnoreCase("HasSubProcess") == true) {
					handleChildProcess(pi.getId(),false);
				}

				if (pi.getDescription().equalsIgnoreCase("HasChainedProcess") == true) {
					handleChildProcess(pi.getId(),true);
				}
				// 6 = ready work items
				Object[] workItemList = getProcessWorkitems(6, null, pi.getId());
				if (workItemList == null) 
					throw new Exception("Programming error: got a null back for the worklist.  This should never happen.");

				WorkItem workItem = null;
				if (workItemList.length > 0) { 
					for (int i = 0; i < workItemList.length; i++) {
						WorkItem wi = (WorkItem) workItemList[i];
						tr.log("  -- work item: ("+wi.getId()+") "+wi.getName() + " @ "+wi.getAssignee()); 
					}
					shuffleWorkItems(workItemList);
					// Pick the first work item whose assignee has a known password.

					String wiUser = null;
					String wiPass = null;
					// Items whose assignee is missing from passwordMap are never taken; if none
					// qualifies, the pass counts as idle.
					for (int i = 0; i < workItemList.length; i++) {
						WorkItem wi = (WorkItem)workItemList[i];
						wiUser = wi.getAssignee();
						wiPass = (String) passwordMap.get(wiUser);
						if (wiPass != null) {
							workItem = wi;
							break;
						}
					}
				}
				if (workItem == null) {
					if (System.currentTimeMillis() - lastWorkItemProcessTime < 30000)
						continue;
					
					tr.log("There have been no items on the worklist for more than 30 seconds, giving up");
					return;
				}
				// A work item that has gone away returns false and does not reset the idle timer.
				if (handleOneWorkItem(workItem))
					lastWorkItemProcessTime = System.currentTimeMillis();
			}
		} catch (Exception e){
			throw new ExceptionWrapper("handleAllWorkItems() - Possibly because of WorkItem.makeChoice()", e);
		}

	}
	
	private boolean handleOneWorkItem(WorkItem originalWi) throws Exception {	
		WFSession newSession = null;
		WorkItem wi = originalWi;
		try {
			String wiUser = wi.getAssignee();
			String wiPass = (String) passwordMap.get(wiUser);
		
			// Work items of other users are reloaded in a session logged in as the assignee, so
			// the choice is made as that user; finally logs that session out. The password is not
			// null here because handleAllWorkItems only passes items whose assignee is in
			// passwordMap.
			if (! username.equals(wiUser)) {
				newSession = WFObjectFactory.getWFSession();
				newSession.initForApplication(null, tr.getProps());
				newSession.logIn(server+"Flow", wiUser, wiPass);
				wi = WFObjectFactory.getWorkItem(wi.getId(),newSession);
			}

			NodeInstance nInstance = wi.getNodeInstance();
			String actDesc = nInstance.getDesc();
			if (actDesc.startsWith("runTimeSubProcessPlan") == true) {	
				String activityName = nInstance.getName();
				// Keyed by activity name on this FlowPath object, which child process runs share.
				// Only the first work item of an activity runs as a runtime subprocess; later ones
				// with the same name get an ordinary random choice.
				if (runtimeSubprocessGuard.get(activityName) == null) {	
					// Gets the work item from the driver's session, and returns true without
					// making a choice on it.
					handleRuntimeSubProc(originalWi, nInstance);
					runtimeSubprocessGuard.put(activityName,activityName);
					return true;
				}
			}

			String choices[] = wi.getChoices();

			// A work item with no choices makes nextInt throw IllegalArgumentException.
			String chosenOne = choices[randNo.nextInt(choices.length)];
			tr.log("Choosing '"+chosenOne+"' on workitem '"+wi.getName()+"' logged in as '"+wiUser+"'.");
			wi.makeChoice(chosenOne);

		} catch (Exception e) {
			if (isWorkItemNotAvailableException(e)) {
				tr.log("The workitem apparently has gone away since the time that we got the worklist.  Work item: ("+wi.getId()+") "+wi.getName() + " @ "+wi.getAssignee()+" exception: "+e);	
				return false;
			}
			throw e;
		} finally {
			if (newSession != null) {
				newSession.logOut();
			}
		}	
		return true;
	}	

	/**************************************************************
	 * Looks at the in incoming exception and decides if the problem
	 * is that the workitem we are trying to process may have went
	 * away on us.  This can happen if we see a workitem in a workitemlist
	 * but by the time we get around to trying to process it, the workitem
	 * has behaved in a manner that invalidates itself.
	 * (Example: choosing another workitem causes the current workitem
	 *    to get dismissed).
	 **************************************************************/
	private boolean isWorkItemNotAvailableException(Exception e) {
		String msg = e.toString();
		// Both texts must appear after the first character of the exception string; any other
		// exception is rethrown by the caller.
		if (msg.indexOf("Database retrieve request failed") > 0 && 
		    msg.indexOf("Could not retrieve the workitem") > 0)
			return true;
	
		return false;
	}

	/**************************************************************
	 * Logs in as the given user and logs out again.  The process
	 * instance and choice are not used; always returns false.
	 **************************************************************/
	public boolean logInAndHandleWorkItems(TestRecorder trt, String uName, String uPass, ProcessInstance pi, String choice) throws Exception {		
			init(trt);
			username = uName;
			password = uPass;
			login();
			logOutWithoutException();	
			return false;
	} 
	
	private void handleRuntimeSubProc(WorkItem wi, NodeInstance ni) throws Exception {
		String desc = ni.getDesc();
		// The child plan name is everything after the first '='.
		String childPalnName = desc.substring(desc.indexOf("=")+1);
		
		if (filePath != null) {
			childPalnName = filePath+childPalnName;
		}
		
		long planid = 0;
		
		// import the plan to create runtime subprocess within the Driver
		Plan childPlan = importXPDL(childPalnName);
		planid = childPlan.getId();
		
		// Create a runtime Subprocess
		// Map 'MAP_xxx' data items to the child and start the process
		mapDataItemsToSubprocess(childPlan, wi);
		wi.setSubPlanId(planid);
			
		long subProcId = wi.startSubProcess();	
		ProcessInstance cPi = WFObjectFactory.getProcessInstance(subProcId,wfSession);
		ProcessInstance pPi = ni.getProcessInstance();

		SafeSleep sleeper = new SafeSleep("SafeSleeping till runtime subprocess id "+
		subProcId + " goes to running state");
		// 7 = running, 8 = completed, 10 = error
		while (cPi.getState() != 7 && cPi.getState() != 8 && cPi.getState() != 10) {
		tr.log("Runtime subprocess instance "+subProcId+
		" is not running yet, still waiting...");
			sleeper.nap();
		}
		tr.log("Runtime Subprocess created and running. piid="+subProcId
			+" from plan=" + childPalnName );

		// Compare 'MAP_xxx' data items of the same type between parent and child
		validateSubProcessUDA(pPi, cPi, "To Child");

		// Handle all workitems in the child
		handleAllWorkItems(cPi);

		// Wait for the node instance to finish, then compare the
		// 'MAP_xxx' data items between parent and child again
		sleeper = new SafeSleep("SafeSleeping till node id "+
				ni.getNodeInstanceId() +" goes to running state");
		while (ni.getState() != NodeInstance.STATE_RUNNING) {
			tr.log("Runtime node instance "+ni.getNodeInstanceId()+
					" is not running yet, still waiting...");
			sleeper.nap();
		}
		validateSubProcessUDA(pPi, cPi, "To Parent");	
	}

	// For each 'MAP_' data item of the child plan, map the first
	// 'MAP_' data item of the same type in the parent process.
	private void mapDataItemsToSubprocess (Plan childPlan, WorkItem wi)
					throws Exception {
		DataItemRef drefs[] = childPlan.getDataItemRefs();
		DataItem ditms[] = wi.getProcessInstance().getDataItems();

		for (int i=0; i < drefs.length; i++) {
			String childVarName = drefs[i].getName();	
			if (childVarName.startsWith("MAP_")) {
				for (int j=0; j < ditms.length; j++) {
					String parentVarName = ditms[j].getName();	
					// Only the first parent MAP_ item of a matching type is used, so two child
					// MAP_ items of one type both map to the same parent item.
					if (parentVarName.startsWith("MAP_")
					       && drefs[i].getType().equals(ditms[j].getType())) {
						wi.addDataMappingElement (parentVarName,childVarName
							, 3);
						break;
					}
				}
			}
		}
	}

	private void validateSubProcessUDA(ProcessInstance ppi, ProcessInstance cpi,String msg) throws Exception {
		DataItemRef cdtitms[] = cpi.getDataItems();
		DataItem pdtitms[] = ppi.getDataItems();
		for (int i=0; i < cdtitms.length; i++) {
			DataItemRef childRef = cdtitms[i];	
			String childVarName = childRef.getName();
			if (childVarName.startsWith("MAP_") == true) {
				for (int j=0; j < pdtitms.length; j++) {
					DataItem parentVar = pdtitms[j];
					String parentVarName = parentVar.getName();
					// Every parent MAP_ item of the same type is compared, not only the first one
					// used for mapping, so these checks line up with the mapping only when each
					// type has a single MAP_ item.
					if (parentVarName.startsWith("MAP_")
					       && childRef.getType().equals(parentVar.getType())) {
					testAndReport("Data Mapping between parent."+parentVarName+" and child."+childVarName,parentVar.getValue(),childRef.getValue());
					}
				}
			}
		}
	}
	
		private void handleChildProcess(long parentProcessId, boolean isChained) throws Exception {
			WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
			// 13 = parent process id filter
			wfol.addFilter(13,"=","'"+parentProcessId+"'");
			wfol.openBatchedList(2 + 1 + 1);
			Object processList[] = wfol.getNextBatch(0,99);
	
			if (processList == null || processList.length== 0) {
				return;
			}
			// Only the first child found is driven; 99 is the batch size requested, and further
			// children are ignored.
			ProcessInstance pi = (ProcessInstance) processList[0];

			// Sanity check that the found process is a child of the requested parent
			if (parentProcessId != pi.getParentProcessId())
				throw new Exception("Strange...asked for processes that are a child" 
						    +" of "+parentProcessId+", but this appears instead to be a child of "+
						    pi.getParentProcessId());

			// Children are driven by this same object, so they share passwordMap and the runtime
			// subprocess guard.
			handleAllWorkItems(pi);
			determineResult(pi);
			
		}  

		private void displayErrorFromHistory(ProcessInstance pi) 
				throws Exception {
			// get current process history including error msg
			int _processHistoryFields[] = {30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
			IflowEnumeration sElements;
			sElements = pi.getHistory(_processHistoryFields);
	
			Integer    timeStampKey = new Integer(31);
			Integer    processActionKey = new Integer(37);
			Integer    activityKey = new Integer(36);
			Integer    planKey = new Integer(35);
			Integer    piKey = new Integer(34);
			Integer    activityIdKey = new Integer(33);
			Integer    actionIdKey = new Integer(32);
			Integer    userKey = new Integer(39);
			Integer    eventDataKey = new Integer(40);

			while (sElements.hasMoreElements()) {
				Hashtable historyData = (Hashtable) sElements.nextElement();
				Long timeRepresentationInLong = (Long) historyData.get(timeStampKey); 

				// Only the event data field (key 40) is used; each non-empty message is logged in
				// segments.
				String message = (String) historyData.get(eventDataKey);
				if (message != null && message.length() > 0) {
					deparenthesize(message);
				}
			}
		}

		/**
		 * Logs the message in segments, cutting at each '{', '}', "nested exception is:" (20
		 * characters skipped) and "because:" (8 skipped), dropping spaces after each cut and any
		 * empty segment. Example: "A {B} because: C" logs "A ", "B" and "C".
		 */
		private void deparenthesize(String input) {
			try {
			int pos = 0;
			int nestedLevel = 1;
			int last = input.length();

			while (pos < last) {
				int spos = input.indexOf('{', pos);
				int epos = input.indexOf('}', pos);
				int jpos = input.indexOf("nested exception is:", pos);
				int kpos = input.indexOf("because:", pos);
				int npos = last;
				int option = 0;
				int skip = 0;
				if (spos >= 0 && spos < npos) { npos = spos; option = 1; skip = 1; }
				if (epos >= 0 && epos < npos) { npos = epos; option = 2; skip = 1; }
				if (jpos >= 0 && jpos < npos) { npos = jpos; option = 3; skip = 20;}
				if (kpos >= 0 && kpos < npos) { npos = kpos; option = 3; skip = 8;}


				if (npos > pos) {
					tr.log("ERROR: * " + input.substring(pos, npos));
				}
				pos = npos + skip;
				// skip spaces before the next segment
				while (pos < last && input.charAt(pos) == ' ') { ++pos;}
			}
			 } catch (Exception ee) {
			 	tr.log("Deparenthesize got this error:" + ee);
			 }
		}
	
	}
