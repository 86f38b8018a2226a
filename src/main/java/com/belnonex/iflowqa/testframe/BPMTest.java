/*
 * Drives one end-to-end run against a workflow server through a single BPMSession. It checks that
 * a wrong password is refused, logs in, deletes leftovers tagged with APITEST, builds a one-step
 * sub plan and a larger plan whose nodes each carry Java action sets, and starts one instance.
 * Later steps walk filtered process, work item and plan lists, suspend and resume instances,
 * reassign and accept work items, and make choices named after arrows. It then versions the plan
 * and reads back the data items the actions should have written. Steps share bpmSession,
 * resultPlan and the recorder tr, so runTests must keep its order.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.bpm.BPMAdmin;
import com.belnonex.iflow.model.bpm.BPMBase;
import com.belnonex.iflow.model.bpm.BPMSession;
import com.belnonex.iflow.model.bpm.Filter;
import com.belnonex.iflow.model.bpm.ObjectList;
import com.belnonex.iflow.model.bpm.WorkItem;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

/**
 * Public steps report through tr in two ways: soft checks only mark pass or fail and carry on,
 * while hard failures go to logAndRethrow, which logs a message and throws the same exception
 * again so runTests stops at the first one.
 */
public class BPMTest extends BPMTestBase {
    
    /**
     * Set only by logIn and cleared by logOut; cleanup and nearly every later step dereference it,
     * so logIn has to run before any of them, and testErrorMessage, which runs earlier, must not
     * use it.
     */
    BPMSession bpmSession;
    
    boolean loggedIn = false;
    String role = "Role";
    String server;
    String userName;
    String password;
    String serverHost;
    long id;    
    ConditionSpec condSpec = null;
    TimerDef td = null;
    TimerDef td1 = null;
    /**
     * Holds the plan returned by the latest createProcessDef call: createSubTemplate sets it to
     * the sub plan, createTemplate then replaces it with the main plan, and getJavaActions and
     * getPlanVersionInfo read that main plan from here.
     */
    Plan resultPlan = null;
    
    // prefix for all process and template names created during testing to avoid interfering with other activity
    static final String APITEST = "IFLOW_API_TEST";
 		
	/**
	 * The steps depend on each other: cleanup needs the session opened by logIn, createTemplate
	 * names the sub plan created just before it, the work item steps act on what the instance
	 * started at the end of createTemplate produces, and checkJavaActionExecution reads data items
	 * those steps drove the actions to write.
	 */
	public void runTests(TestRecorder ntr) throws Exception {		
		init(ntr);

		try {
			// NON-DEFAULT CONNECTION
			testErrorMessage();
			
			// DEFAULT CONNECTION
			logIn();
			// Must follow logIn because it uses bpmSession; it deletes instances and plans that
			// match APITEST, so the filtered lists in later steps start from objects made during
			// this run.
			cleanup();
			// The sub plan is created first because SUBPROCESS1 in createTemplate refers to it by
			// the name APITEST + "_SUBPLAN", the exact name built here.
			createSubTemplate();
			createTemplate(tr);
			getJavaActions(tr);
			// Instances suspended here can be resumed three steps later by
			// getMyProcessesAndResumeThemIfSuspended, which resumes those whose state is 12,
			// before any work item step runs.
			suspendMyActiveProcesses(tr);
			getMyInactiveProcesses(tr);
			getAllInactiveProcesses(tr);
			getMyProcessesAndResumeThemIfSuspended(tr);
			getAllProcesses(tr);
			getAllActiveProcesses(tr);
			getAllArchivedProcesses(tr);
			// ACTIVITY1 work items are moved to twfserver by reassignWorkItems and then back to
			// each process initiator by reassignWorkItemsToOriginalUser, so the accept and choice
			// steps that follow see them with their first assignee again.
			getAllWorkItems();
			reassignWorkItems();
			reassignWorkItemsToOriginalUser(tr);
			// acceptMyWorkItems, getMyAcceptedWorkItems and getMyActiveWorkItems1 accept work
			// items and make choices named CHECK and DONE, the arrow names given in
			// createTemplate.
			acceptMyWorkItems(tr);
			getMyAcceptedWorkItems(tr);
			getAllInactiveWorkItems(tr);
			getMyActiveWorkItems1(tr);
			// The pauses here sit between steps that change work items and steps that list them
			// again, with unsafeSleep given 2000, 4000 and 2000 in turn.
			unsafeSleep(2000);
			getMyCompletedWorkItems(tr);
			unsafeSleep(4000);
			completeMyActiveWorkItems(tr);
			unsafeSleep(2000);
			getMyDeclinedWorkItems(tr);
			getMyPlans(tr);
			getMyInactivePlans(tr);
			getAllPlans(tr);
			getAllArchivedPlans(tr);
			getPlanVersionInfo(tr);
			unsafeSleep(5000);
			// Comes last among the checks, after a pause of 5000, because it reads data items that
			// actions on nodes reached during the earlier steps are expected to have set.
			checkJavaActionExecution();

			// Reached only when every step before it returned normally; after an exception the
			// catch below rethrows without logging out.
			logOut();
                } catch (Exception e) {
                    // logAndRethrow throws e unchanged, so runTests ends with the failing step's
                    // own exception; that step has already logged its own message, and this one is
                    // logged on top.
                    logAndRethrow("Exception caught in APITest.runTests, test aborted", e);
                }
        }

    /**
     * Builds and deploys a plan holding just a Start node joined by an arrow named DONE to an EXIT
     * node, plus the two subprocess data items that SUBPROCESS1 in the main plan maps. It returns
     * true whenever it returns at all, since every failure is rethrown.
     */
    public boolean createSubTemplate() throws Exception {
        try {
                String planName = APITEST + "_SUBPLAN";
                Plan plan = bpmSession.newPlan();
                // startEdit is called before any data item, property or node is added, and every
                // change up to createProcessDef below is made on this same plan object.
                plan.startEdit();
                                
                
                // These two names match the data mapping elements on SUBPROCESS1 in
                // createTemplate, which map each name to the identical name in this plan, so
                // renaming one side means renaming the other.
                plan.addDataItemRef("SubprocessPrologueJAS", "STRING", "TEST");
                plan.addDataItemRef("SubprocessEpilogueJAS", "STRING", "TEST");
                plan.setName(planName);
                plan.setTitle(planName + " title");
                plan.setDesc(planName + " description");
                plan.setPlanIdentifier("Global");
                                
                
                Node startNode = plan.addNode("Start", Node.TYPE_START);
                int startX = 50;
                int startY = 100;
                // EXIT is placed 100 to the right of Start, at (150, 100), using the same startX
                // and startY base as the main plan.
                startNode.setPosition(new java.awt.Point(startX, startY));
              
                
                Node exitNode = plan.addNode("EXIT", Node.TYPE_EXIT);
                exitNode.setPosition(new java.awt.Point(startX + 100, startY));
                startNode.addArrow("DONE", exitNode);            
                

                // The deployed plan is kept in resultPlan and logged by id; createTemplate
                // overwrites resultPlan shortly after, so no later step reads the sub plan through
                // this field.
                resultPlan = plan.createProcessDef();
                debug("Sub template with id " + resultPlan.getId() + " created");
        } catch (Exception e) {
                // Any failure in building or deploying is logged with this message and rethrown,
                // so callers never see a false result.
                logAndRethrow ("Failed in createSubTemplate", e);
        }
        return true;
    }

    /**
     * Builds the main plan: Start, ACTIVITY1, CONDITION1 splitting to OR1 and OR2, four more
     * activities, the joins AND1 and AND2, DELAY1 leading to SUBPROCESS1, DELAY2, and EXIT. It
     * attaches one Java action set per hook and two timers, deploys the plan into resultPlan and
     * starts one instance. Setter checks inside inner try blocks only mark pass or fail and
     * continue; any exception outside them goes to the outer catch and is rethrown.
     */
    public boolean createTemplate(TestRecorder tr) throws Exception {
        try {
                String planName = APITEST ;
                // Each numbered pair of action set and action array belongs to one hook and is
                // filled below in roughly number order; set 11 is the timer set, which goes into a
                // data item rather than onto a node.
                JavaActionSet actionSet = null;
                JavaAction[] actions = null;
                JavaActionSet actionSet1 = null;
                JavaAction[] actions1 = null;
                JavaActionSet actionSet2 = null;
                JavaAction[] actions2 = null;
                JavaActionSet actionSet3 = null;
                JavaAction[] actions3 = null;
                JavaActionSet actionSet4 = null;
                JavaAction[] actions4 = null;
                JavaActionSet actionSet5 = null;
                JavaAction[] actions5 = null;
                JavaActionSet actionSet6 = null;
                JavaAction[] actions6 = null;
                JavaActionSet actionSet7 = null;
                JavaAction[] actions7 = null;
                JavaActionSet actionSet8 = null;
                JavaAction[] actions8 = null;
                JavaActionSet actionSet9 = null;
                JavaAction[] actions9 = null;
                JavaActionSet actionSet10 = null;
                JavaAction[] actions10 = null;
                JavaActionSet actionSet11 = null;
                JavaAction[] actions11 = null;
                JavaActionSet actionSet12 = null;
                JavaAction[] actions12 = null;
                JavaActionSet actionSet13 = null;
                JavaAction[] actions13 = null;
                JavaActionSet actionSet14 = null;
                JavaAction[] actions14 = null;
                JavaActionSet actionSet15 = null;
                JavaAction[] actions15 = null;
                
                Plan plan = bpmSession.newPlan();
                plan.startEdit();
                
                
                // Each data item here starting with TEST is both argument and return slot of the
                // matching Java action below, and checkJavaActionExecution later expects each to
                // hold a different string, so a value still equal to TEST fails that check.
                plan.addDataItemRef("PlanInitJAS", "STRING", "TEST");
                plan.addDataItemRef("PlanCommitJAS", "STRING", "TEST");
                plan.addDataItemRef("ActPrologueJAS", "STRING", "TEST");
                plan.addDataItemRef("ActEpilogueJAS", "STRING", "TEST");
                plan.addDataItemRef("ActRoleJAS", "STRING", "TEST");
                plan.addDataItemRef("ConditionPrologueJAS", "STRING", "TEST");
                plan.addDataItemRef("ConditionEpilogueJAS", "STRING", "TEST");
                plan.addDataItemRef("OrEpilogueJAS", "STRING", "TEST");
                plan.addDataItemRef("AndEpilogueJAS", "STRING", "TEST");
                plan.addDataItemRef("DelayPrologueJAS", "STRING", "TEST");
                plan.addDataItemRef("DelayEpilogueJAS", "STRING", "TEST");
                plan.addDataItemRef("TimerJAS", "STRING", "TEST");
                plan.addDataItemRef("SubprocessPrologueJAS", "STRING", "TEST");
                plan.addDataItemRef("SubprocessEpilogueJAS", "STRING", "TEST");
                // nameListAtt and groupListAtt are not action slots: the escalation timer action
                // refers to them by name, and checkJavaActionExecution expects them to keep their
                // initial values iflow and TWFAdminRole.
                plan.addDataItemRef("nameListAtt", "STRING", "iflow");
                plan.addDataItemRef("groupListAtt", "STRING", "TWFAdminRole");
                // EjbUDA is the bean method argument used only when the property
                // ExampleJABeanDeployed is yes.
                plan.addDataItemRef("EjbUDA", "STRING", "TEST");
                plan.setName(planName);
                plan.setTitle(planName + " title");
                plan.setDesc(planName + " description");
                plan.setPlanIdentifier("Global");
                
                
                // startX and startY are the base for every node position below; for example
                // CONDITION1 sits at (50 + 350, 100 - 15), which is (400, 85).
                Node startNode = plan.addNode("Start", Node.TYPE_START);
                int startX = 50;
                int startY = 100;
                startNode.setPosition(new java.awt.Point(startX, startY));
                
                
                Node firstActNode = plan.addNode("ACTIVITY1", Node.TYPE_ACTIVITY);
                firstActNode.setPosition(new java.awt.Point(startX+200, startY));
                // ACTIVITY1 to ACTIVITY5 all get role TWFAdminRole, the same string stored in
                // groupListAtt.
                firstActNode.setRole("TWFAdminRole");
                firstActNode.setDesc("ACTIVITY1DESC");
                // Arrow names matter to later steps: the arrow CHECK leaving ACTIVITY1 and the
                // arrows DONE leaving ACTIVITY2 and ACTIVITY3 are the choice names the work item
                // steps pass to makeChoice.
                startNode.addArrow("START", firstActNode);
                
                Node conditionNode = plan.addNode("CONDITION1", Node.TYPE_CONDITION);
                conditionNode.setPosition(new java.awt.Point(startX+350, startY-15));
                firstActNode.addArrow("CHECK", conditionNode);
                
                Node orNode1 = plan.addNode("OR1", Node.TYPE_OR);
                orNode1.setPosition(new java.awt.Point(startX+150, startY+150));
                // The arrows from CONDITION1 are named OR1 and OR2 after their target nodes, and
                // the condition spec below refers to its branches by these arrow names.
                conditionNode.addArrow("OR1", orNode1);
                
                Node orNode2 = plan.addNode("OR2", Node.TYPE_OR);
                orNode2.setPosition(new java.awt.Point(startX+550, startY+150));
                conditionNode.addArrow("OR2", orNode2);
                // The spec is read from the node, given ConditionPrologueJAS as the attribute it
                // tests and one entry per outgoing arrow, then written back; both entries compare
                // against ConditionNodeInitalized, the same string checkJavaActionExecution
                // expects ConditionPrologueJAS to hold.
                condSpec = conditionNode.getConditionSpec();
                condSpec.setConditionAttribute("ConditionPrologueJAS");
                condSpec.setCondBranchSpecInfo("OR1", 0, "ConditionNodeInitalized" , false);
                condSpec.setCondBranchSpecInfo("OR2", 1, "ConditionNodeInitalized" , true);
                conditionNode.setConditionSpec(condSpec);
                
                // Variable numbers run one behind the node names: ActNode1 is ACTIVITY2, ActNode2
                // is ACTIVITY3, ActNode3 is ACTIVITY4 and ActNode4 is ACTIVITY5, which matters
                // when reading the timer and class path code further down.
                Node ActNode1 = plan.addNode("ACTIVITY2", Node.TYPE_ACTIVITY);
                ActNode1.setPosition(new java.awt.Point(startX+50, startY+350));
                ActNode1.setRole("TWFAdminRole");
                ActNode1.setDesc("ACTIVITY2DESC");
                // OR1 fans out to ACTIVITY2 and ACTIVITY3 through COMPLETEACT2 and COMPLETEACT3,
                // and OR2 to ACTIVITY4 and ACTIVITY5 through COMPLETEACT4 and COMPLETEACT5.
                orNode1.addArrow("COMPLETEACT2", ActNode1);
                
                Node ActNode2 = plan.addNode("ACTIVITY3", Node.TYPE_ACTIVITY);
                ActNode2.setPosition(new java.awt.Point(startX+300, startY+350));
                ActNode2.setRole("TWFAdminRole");
                ActNode2.setDesc("ACTIVITY3DESC");
                orNode1.addArrow("COMPLETEACT3", ActNode2);
                                
                Node ActNode3 = plan.addNode("ACTIVITY4", Node.TYPE_ACTIVITY);
                ActNode3.setPosition(new java.awt.Point(startX+450, startY+350));
                ActNode3.setRole("TWFAdminRole");
                ActNode3.setDesc("ACTIVITY4DESC");
                orNode2.addArrow("COMPLETEACT4", ActNode3);
                
                Node ActNode4 = plan.addNode("ACTIVITY5", Node.TYPE_ACTIVITY);
                ActNode4.setPosition(new java.awt.Point(startX+700, startY+350));
                ActNode4.setRole("TWFAdminRole");
                ActNode4.setDesc("ACTIVITY5DESC");
                orNode2.addArrow("COMPLETEACT5", ActNode4);
                
                Node andNode1 = plan.addNode("AND1", Node.TYPE_AND);
                andNode1.setPosition(new java.awt.Point(startX+150, startY+500));
                // AND1 joins ACTIVITY2 and ACTIVITY3, and AND2 joins ACTIVITY4 and ACTIVITY5, each
                // through an arrow named DONE, the choice the work item steps make on ACTIVITY2
                // and ACTIVITY3.
                ActNode1.addArrow("DONE", andNode1);
                ActNode2.addArrow("DONE", andNode1);
                
                Node andNode2 = plan.addNode("AND2", Node.TYPE_AND);
                andNode2.setPosition(new java.awt.Point(startX+550, startY+500));
                ActNode3.addArrow("DONE", andNode2);
                ActNode4.addArrow("DONE", andNode2);
                
                Node delayNode1 = plan.addNode("DELAY1", Node.TYPE_DELAY);
                delayNode1.setPosition(new java.awt.Point(startX+150, startY+650));
                andNode1.addArrow("DONE", delayNode1);
                
                // SUBPROCESS1 follows DELAY1 and runs the plan made by createSubTemplate, found by
                // the name APITEST + "_SUBPLAN"; both subprocess data items are mapped under the
                // same name on each side.
                Node subprocess = plan.addNode("SUBPROCESS1", Node.TYPE_SUB_PROCESS);
                subprocess.setPosition(new java.awt.Point(startX+300, startY + 650));
                delayNode1.addArrow("SUBPROCESS", subprocess);
                subprocess.setSubPlanName(APITEST + "_SUBPLAN");
                subprocess.addDataMappingElement("SubprocessPrologueJAS", "SubprocessPrologueJAS", 3);
                subprocess.addDataMappingElement("SubprocessEpilogueJAS", "SubprocessEpilogueJAS", 3);
                
                Node delayNode2 = plan.addNode("DELAY2", Node.TYPE_DELAY);
                delayNode2.setPosition(new java.awt.Point(startX+550, startY+650));
                andNode2.addArrow("DONE", delayNode2);
                
                // EXIT has two incoming arrows, one from SUBPROCESS1 and one from DELAY2, so both
                // the left and the right paths end here.
                Node exitNode = plan.addNode("EXIT", Node.TYPE_EXIT);
                exitNode.setPosition(new java.awt.Point(startX+475, startY+670));
                subprocess.addArrow("DONE", exitNode);
                delayNode2.addArrow("DONE", exitNode);
                
                // Only this first set has each setter wrapped and reported; if getJavaActionSet
                // returned null, that is marked failed and each following setter fails into its
                // own catch, so a missing object shows as a run of marked failures rather than an
                // abort.
                actionSet = WFObjectFactory.getJavaActionSet();
                if(actionSet != null) tr.markPassed("WFObjectFactory.getJavaActionSet()");
                else tr.markFailed("WFObjectFactory.getJavaActionSet()", "Possibly an error");
                try {
                    actionSet.setActionSetName("PlanInitTest");
                    tr.markPassed("JavaActionSet.setActionSetName()");
                } catch(Exception ex) {
                    tr.markFailed("JavaActionSet.setActionSetName()", "Possibly an error");
                }
                try {
                    actionSet.setActionSetDescription("Invokes java action at init time");
                    tr.markPassed("JavaActionSet.setActionSetDescription()");
                } catch(Exception ex) {
                    tr.markFailed("JavaActionSet.setActionSetDescription()", "Possibly an error");
                }                
                try {
                    // One action is requested and only index 0 is configured; getJavaActions later
                    // expects getActionCount to report 1 for this set.
                    actions = actionSet.createJavaActions(1);
                    tr.markPassed("JavaActionSet.createJavaActions()");
                } catch(Exception ex) {
                    tr.markFailed("JavaActionSet.createJavaActions()", "Possibly an error");
                }
                try {
                    actions[0].setActionName("PlanInitJAS");
                    tr.markPassed("JavaAction.setActionName()");
                } catch(Exception ex) {
                    tr.markFailed("JavaAction.setActionName()", "Possibly an error");
                }
                try {
                    actions[0].setActionDescription("Executing Java action on Plan init");
                    tr.markPassed("JavaAction.setActionDescription()");
                } catch(Exception ex) {
                    tr.markFailed("JavaAction.setActionDescription()", "Possibly an error");
                }
                try {
                    actions[0].setActionTechDescription("Plan Init Java Action Set");
                    tr.markPassed("JavaAction.setActionTechDescription()");
                } catch(Exception ex) {
                    tr.markFailed("JavaAction.setActionTechDescription()", "Possibly an error");
                }
                try {
                    // The action names method getPlanInitJAS on class
                    // com.belnonex.iflowqa.testframe.javaActionSet, with PlanInitJAS as both
                    // argument and return data item; every non-bean action below repeats this
                    // pattern with its own method and data item.
                    actions[0].setMethodName("getPlanInitJAS");
                    tr.markPassed("JavaAction.setMethodName()");
                } catch(Exception ex) {
                    tr.markFailed("JavaAction.setMethodName()", "Possibly an error");
                }
                try {
                    actions[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
                    tr.markPassed("JavaAction.setClassName()");
                } catch(Exception ex) {
                    tr.markFailed("JavaAction.setClassName()", "Possibly an error");
                }
                try {                    
                    actions[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
                    tr.markPassed("JavaAction.setFactoryClassName()");
                } catch(Exception ex) {
                    tr.markFailed("JavaAction.setFactoryClassName()", "Possibly an error");
                }
                try {                    
                    actions[0].setArgumentsUDANames("PlanInitJAS");
                    tr.markPassed("JavaAction.setArgumentsUDANames()");
                } catch(Exception ex) {
                    tr.markFailed("JavaAction.setArgumentsUDANames()", "Possibly an error");
                }
                try {                    
                    actions[0].setReturnValueUDAName("PlanInitJAS");
                    tr.markPassed("JavaAction.setReturnValueUDAName()");
                } catch(Exception ex) {
                    tr.markFailed("JavaAction.setReturnValueUDAName()", "Possibly an error");
                }
                try {                    
                    // Every action in this plan sets abort-on-error to false; getJavaActions reads
                    // the flag back only for this init action and fails if it comes back true.
                    actions[0].setAbortSequenceOnError(false);
                    tr.markPassed("JavaAction.setAbortSequenceOnError()");
                } catch(Exception ex) {
                    tr.markFailed("JavaAction.setAbortSequenceOnError()", "Possibly an error");
                }
                try {                    
                    actionSet.setJavaActions(actions);
                    tr.markPassed("JavaActionSet.setJavaActions()");
                } catch(Exception ex) {
                    tr.markFailed("JavaActionSet.setJavaActions()", "Possibly an error");
                }
                try {                    
                    // The init set is the only one getJavaActions reads back field by field; the
                    // sets on nodes are checked by their set name only.
                    plan.setInitJavaActionSet(actionSet);
                    tr.markPassed("Plan.setInitJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("Plan.setInitJavaActionSet()", "Possibly an error");
                }
                // The property is compared without regard to case, so yes, Yes and YES all build
                // the bean commit set; getJavaActions and checkJavaActionExecution use the same
                // test to decide whether to check it.
                if(tr.getRequiredProperty("ExampleJABeanDeployed").equalsIgnoreCase("yes")) {
                
                    // This set calls bean method hello with EjbUDA as argument and stores the
                    // result in PlanCommitJAS; its setters are not wrapped, so a failure here
                    // skips the rest of createTemplate through the outer catch, while the
                    // markPassed calls record each bean setter that got through.
                    actionSet1 = WFObjectFactory.getJavaActionSet();
                    actionSet1.setActionSetName("BeanTest");
                    actionSet1.setActionSetDescription("Invokes bean at process completion time");
                    actions1 = actionSet1.createJavaActions(1);
                    actions1[0].setActionName("PlanCommitJAS");               
                    actions1[0].setActionDescription("Executing Java action as bean on Plan commit");               
                    actions1[0].setActionTechDescription("Plan Commit Java Action Set");                
                    actions1[0].setBeanName("com.belnonex.iflow.test.EjbProxyExample");
                    tr.markPassed("JavaAction.setBeanName()");                
                    actions1[0].setBeanMethodName("hello");
                    tr.markPassed("JavaAction.setBeanMethodName()");                
                    actions1[0].setBeanMethodArgumentsUDANames("EjbUDA");
                    tr.markPassed("JavaAction.setBeanMethodArgumentsUDANames()");                
                    actions1[0].setReturnValueUDAName("PlanCommitJAS");                
                    actions1[0].setAbortSequenceOnError(false);                
                    actionSet1.setJavaActions(actions1);                
                    try {
                        plan.setCommitJavaActionSet(actionSet1);
                        tr.markPassed("Plan.setCommitJavaActionSet()");
                    } catch(Exception ex) {
                        tr.markFailed("Plan.setCommitJavaActionSet()", "Possibly an error");
                    }
                }               
                
                // ACTIVITY1 alone gets three sets, prologue, epilogue and role, and getJavaActions
                // expects the set names ActivityPrologueTest, ActivityEpilogueTest and
                // ActivityRoleTest on it.
                actionSet2 = WFObjectFactory.getJavaActionSet();
                actionSet2.setActionSetName("ActivityPrologueTest");             
                actionSet2.setActionSetDescription("Invokes java action at activity init time");                
                actions2 = actionSet2.createJavaActions(1);                
                actions2[0].setActionName("ActivityPrologueJAS");               
                actions2[0].setActionDescription("Executing Java action on Activity init");               
                actions2[0].setActionTechDescription("Activity Init Java Action Set");
                actions2[0].setMethodName("getActPrologueJAS");               
                actions2[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions2[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions2[0].setArgumentsUDANames("ActPrologueJAS");               
                actions2[0].setReturnValueUDAName("ActPrologueJAS");                
                actions2[0].setAbortSequenceOnError(false);                
                actionSet2.setJavaActions(actions2);                
                try {
                    firstActNode.setPrologueJavaActionSet(actionSet2);
                    tr.markPassed("ActivityNode.setPrologueJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("ActivityNode.setPrologueJavaActionSet()", "Possibly an error");
                }

                actionSet3 = WFObjectFactory.getJavaActionSet();
                actionSet3.setActionSetName("ActivityEpilogueTest");
                actionSet3.setActionSetDescription("Invokes java action at activity commit time");
                actions3 = actionSet3.createJavaActions(1);               
                actions3[0].setActionName("ActivityEpilogueJAS");               
                actions3[0].setActionDescription("Executing Java action on Activity commit");               
                actions3[0].setActionTechDescription("Activity Commit Java Action Set");               
                actions3[0].setMethodName("getActEpilogueJAS");               
                actions3[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions3[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions3[0].setArgumentsUDANames("ActEpilogueJAS");
                actions3[0].setReturnValueUDAName("ActEpilogueJAS");                
                actions3[0].setAbortSequenceOnError(false);
                actionSet3.setJavaActions(actions3);
                try {
                    firstActNode.setEpilogueJavaActionSet(actionSet3);
                    tr.markPassed("ActivityNode.setEpilogueJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("ActivityNode.setEpilogueJavaActionSet()", "Possibly an error");
                }                

                actionSet4 = WFObjectFactory.getJavaActionSet();
                actionSet4.setActionSetName("ActivityRoleTest");                
                actionSet4.setActionSetDescription("Invokes java action at activity role resolution time");                
                actions4 = actionSet4.createJavaActions(1);                
                actions4[0].setActionName("ActivityRoleJAS");
                actions4[0].setActionDescription("Executing Java action on Activity at role resolution time");                
                actions4[0].setActionTechDescription("Activity Role Java Action Set");                
                actions4[0].setMethodName("getActRoleJAS");               
                actions4[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
                actions4[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
                actions4[0].setArgumentsUDANames("ActRoleJAS");
                actions4[0].setReturnValueUDAName("ActRoleJAS");                
                actions4[0].setAbortSequenceOnError(false);                
                actionSet4.setJavaActions(actions4);
                try {
                    firstActNode.setRoleJavaActionSet(actionSet4);
                    tr.markPassed("ActivityNode.setRoleJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("ActivityNode.setRoleJavaActionSet()", "Possibly an error");
                }

                // This prologue action returns into ConditionPrologueJAS, the data item the
                // condition spec above is set to test.
                actionSet5 = WFObjectFactory.getJavaActionSet();
                actionSet5.setActionSetName("ConditionPrologueTest");                
                actionSet5.setActionSetDescription("Invokes java action at condition node");                
                actions5 = actionSet5.createJavaActions(1);                
                actions5[0].setActionName("conditionPrologueJAS");                
                actions5[0].setActionDescription("Executing Java action on condition node initialization");                
                actions5[0].setActionTechDescription("Condition Node Prologue Java Action Set");               
                actions5[0].setMethodName("getConditionPrologueJAS");               
                actions5[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions5[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions5[0].setArgumentsUDANames("ConditionPrologueJAS");               
                actions5[0].setReturnValueUDAName("ConditionPrologueJAS");                
                actions5[0].setAbortSequenceOnError(false);                
                actionSet5.setJavaActions(actions5);
                try {
                    conditionNode.setPrologueJavaActionSet(actionSet5);
                    tr.markPassed("ConditionNode.setPrologueJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("ConditionNode.setPrologueJavaActionSet()", "Possibly an error");
                }

                actionSet6 = WFObjectFactory.getJavaActionSet();               
                actionSet6.setActionSetName("ConditionEpilogueTest");                
                actionSet6.setActionSetDescription("Invokes java action at condition node completion");                
                actions6 = actionSet6.createJavaActions(1);                
                actions6[0].setActionName("conditionEpilogueJAS");                
                actions6[0].setActionDescription("Executing Java action on condition node initialization");               
                actions6[0].setActionTechDescription("Condition Node Epilogue Java Action Set");                
                actions6[0].setMethodName("getConditionEpilogueJAS");                
                actions6[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");              
                actions6[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
                actions6[0].setArgumentsUDANames("ConditionEpilogueJAS");               
                actions6[0].setReturnValueUDAName("ConditionEpilogueJAS");                
                actions6[0].setAbortSequenceOnError(false);               
                actionSet6.setJavaActions(actions6);
                try {
                    conditionNode.setEpilogueJavaActionSet(actionSet6);
                    tr.markPassed("ConditionNode.setEpilogueJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("ConditionNode.setEpilogueJavaActionSet()", "Possibly an error");
                }
                
                // Only OR1 gets an epilogue set; OR2 is left without one, and getJavaActions
                // checks OR1 only.
                actionSet7 = WFObjectFactory.getJavaActionSet();               
                actionSet7.setActionSetName("OrEpilogueTest");               
                actionSet7.setActionSetDescription("Invokes java action at epilogue time");                
                actions7 = actionSet7.createJavaActions(1);               
                actions7[0].setActionName("OrEpilogueJAS");               
                actions7[0].setActionDescription("Executing Java action on OR epilogue");               
                actions7[0].setActionTechDescription("Or Node Epilogue Java Action Set");               
                actions7[0].setMethodName("getOrEpilogueJAS");               
                actions7[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions7[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");                
                actions7[0].setArgumentsUDANames("OrEpilogueJAS");               
                actions7[0].setReturnValueUDAName("OrEpilogueJAS");                
                actions7[0].setAbortSequenceOnError(false);                
                actionSet7.setJavaActions(actions7);
                try {
                    orNode1.setEpilogueJavaActionSet(actionSet7);
                    tr.markPassed("OrNode.setEpilogueJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("OrNode.setEpilogueJavaActionSet()", "Possibly an error");
                }
                
                // Only AND1 gets an epilogue set; AND2 has none, and getJavaActions checks AND1
                // only.
                actionSet8 = WFObjectFactory.getJavaActionSet();               
                actionSet8.setActionSetName("AndEpilogueTest");               
                actionSet8.setActionSetDescription("Invokes java action at epilogue time");                
                actions8 = actionSet8.createJavaActions(1);               
                actions8[0].setActionName("AndEpiloueJAS");                
                actions8[0].setActionDescription("Executing Java action on AND epilogue");                
                actions8[0].setActionTechDescription("And Node Epilogue Java Action Set");                
                actions8[0].setMethodName("getAndEpilogueJAS");                
                actions8[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");             
                actions8[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions8[0].setArgumentsUDANames("AndEpilogueJAS");                
                actions8[0].setReturnValueUDAName("AndEpilogueJAS");                
                actions8[0].setAbortSequenceOnError(false);                
                actionSet8.setJavaActions(actions8);
                try {
                    andNode1.setEpilogueJavaActionSet(actionSet8);
                    tr.markPassed("AndNode.setEpilogueJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("AndNode.setEpilogueJavaActionSet()", "Possibly an error");
                }
                
                // DELAY1 gets both a prologue and an epilogue set, while DELAY2 gets neither.
                actionSet9 = WFObjectFactory.getJavaActionSet();              
                actionSet9.setActionSetName("DelayPrologueTest");                
                actionSet9.setActionSetDescription("Invokes java action at delay prologue time");                
                actions9 = actionSet9.createJavaActions(1);                
                actions9[0].setActionName("DelayPrologueJAS");               
                actions9[0].setActionDescription("Executing Java action on DELAY prologue");               
                actions9[0].setActionTechDescription("Delay Node Prologue Java Action Set");             
                actions9[0].setMethodName("getDelayPrologueJAS");               
                actions9[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions9[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");                
                actions9[0].setArgumentsUDANames("DelayPrologueJAS");               
                actions9[0].setReturnValueUDAName("DelayPrologueJAS");               
                actions9[0].setAbortSequenceOnError(false);               
                actionSet9.setJavaActions(actions9);
                try {
                    delayNode1.setPrologueJavaActionSet(actionSet9);
                    tr.markPassed("DelayNode.setPrologueJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("DelayNode.setPrologueJavaActionSet()", "Possibly an error");
                }
                
                actionSet10 = WFObjectFactory.getJavaActionSet();               
                actionSet10.setActionSetName("DelayEpilogueTest");               
                actionSet10.setActionSetDescription("Invokes java action delay epilogue time");                
                actions10 = actionSet10.createJavaActions(1);                
                actions10[0].setActionName("DelayEpilogueJAS");                
                actions10[0].setActionDescription("Executing Java action on DELAY epilogue");               
                actions10[0].setActionTechDescription("Delay Node Epilogue Java Action Set");               
                actions10[0].setMethodName("getDelayEpilogueJAS");               
                actions10[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");              
                actions10[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions10[0].setArgumentsUDANames("DelayEpilogueJAS");              
                actions10[0].setReturnValueUDAName("DelayEpilogueJAS");                
                actions10[0].setAbortSequenceOnError(false);               
                actionSet10.setJavaActions(actions10);
                try {
                    delayNode1.setEpilogueJavaActionSet(actionSet10);
                    tr.markPassed("DelayNode.setEpilogueJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("DelayNode.setEpilogueJavaActionSet()", "Possibly an error");
                }
                                
                // This set is not attached to any node; the lines after it serialise it with
                // toString into the timer data item, which a timer action then names.
                actionSet11 = WFObjectFactory.getJavaActionSet();
                actionSet11.setActionSetName("TimerTest");
                actionSet11.setActionSetDescription("Invokes java action after the timer expires");
                actions11 = actionSet11.createJavaActions(1);
                actions11[0].setActionName("TimerJAS");               
                actions11[0].setActionDescription("Executing Java action after timer expires");                
                actions11[0].setActionTechDescription("Timer Java Action Set");                
                actions11[0].setMethodName("getTimerJAS");                
                actions11[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions11[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");                
                actions11[0].setArgumentsUDANames("TimerJAS");                
                actions11[0].setReturnValueUDAName("TimerJAS");                
                actions11[0].setAbortSequenceOnError(false);                
                actionSet11.setJavaActions(actions11);
                // the timer action set is stored as the value of the "timer" data item
                String ptrXMLString = actionSet11.toString();
                plan.addDataItemRef("timer", "STRING", ptrXMLString);                
                // Both timers use type 0 and time "1000" and differ only in their action: td
                // escalates using the name and group list data items, while td1 runs the action
                // set held in the timer data item.
                td = WFObjectFactory.getTimerDef();
                td.setName("Act2TIMER");
                td.setDescription("TimerAtActivity2Node");
                td.setType(0);
                td.setTime("1000");
                
                td1 = WFObjectFactory.getTimerDef();
                td1.setName("Act3TIMER");
                td1.setDescription("TimerAtActivity3Node");
                td1.setType(0);
                td1.setTime("1000");
                                
                TimerAction timerAction = WFObjectFactory.getTimerAction();
                TimerAction timerAction1 = WFObjectFactory.getTimerAction();
                
                timerAction.setType(3);
                try {
                    // The escalation lists are given data item names, not their values;
                    // getJavaActions expects the names nameListAtt and groupListAtt back.
                    timerAction.setEscalateActionNameList("nameListAtt");
                    tr.markPassed("TimerAction.setEscalateActionNameList()");
                } catch(Exception ex) {
                    tr.markFailed("TimerAction.setEscalateActionNameList()", "Possibly an error");
                }
                try {
                    timerAction.setEscalateActionGroupList("groupListAtt");
                    tr.markPassed("TimerAction.setEscalateActionGroupList()");
                } catch(Exception ex) {
                    tr.markFailed("TimerAction.setEscalateActionGroupList()", "Possibly an error");
                }
                timerAction1.setType(5);
                try {
                    // The action set is named by the data item timer, declared above with the
                    // serialised set as its value, rather than passed as an object.
                    timerAction1.setJavaActionSet("timer");
                    tr.markPassed("TimerAction.setJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("TimerAction.setJavaActionSet()", "Possibly an error");
                }
                
                td.addTimerAction(timerAction);
                td1.addTimerAction(timerAction1);
                
                // td goes on ACTIVITY2 and td1 on ACTIVITY3; getJavaActions checks the first timer
                // action of each timer on those two nodes.
                ActNode1.addTimer(td);
                ActNode2.addTimer(td1);
                
                
                actionSet12 = WFObjectFactory.getJavaActionSet();               
                actionSet12.setActionSetName("SubprocessPrologueTest");              
                actionSet12.setActionSetDescription("Invokes java action at subprocess prologue time");               
                actions12 = actionSet12.createJavaActions(1);               
                actions12[0].setActionName("SubprocessPrologueJAS");                
                actions12[0].setActionDescription("Executing Java action on Subprocess prologue");                
                actions12[0].setActionTechDescription("Subprocess Node Prologue Java Action Set");                
                actions12[0].setMethodName("getSubprocessPrologueJAS");                
                actions12[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");             
                actions12[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");               
                actions12[0].setArgumentsUDANames("SubprocessPrologueJAS");                
                actions12[0].setReturnValueUDAName("SubprocessPrologueJAS");                
                actions12[0].setAbortSequenceOnError(false);               
                actionSet12.setJavaActions(actions12);
                try {
                    subprocess.setPrologueJavaActionSet(actionSet12);
                    tr.markPassed("SubProcessNode.setPrologueJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("SubProcessNode.setPrologueJavaActionSet()", "Possibly an error");
                }
                
                actionSet13 = WFObjectFactory.getJavaActionSet();               
                actionSet13.setActionSetName("SubprocessEpilogueTest");              
                actionSet13.setActionSetDescription("Invokes java action at subprocess epilogue time");                
                actions13 = actionSet13.createJavaActions(1);                
                actions13[0].setActionName("SubprocessEpilogueJAS");                
                actions13[0].setActionDescription("Executing Java action on Subprocess epilogue");                
                actions13[0].setActionTechDescription("Subprocess Node Epilogue Java Action Set");               
                actions13[0].setMethodName("getSubprocessEpilogueJAS");                
                actions13[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");                
                actions13[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");                
                actions13[0].setArgumentsUDANames("SubprocessEpilogueJAS");               
                actions13[0].setReturnValueUDAName("SubprocessEpilogueJAS");               
                actions13[0].setAbortSequenceOnError(false);               
                actionSet13.setJavaActions(actions13);
                try {
                    subprocess.setEpilogueJavaActionSet(actionSet13);
                    tr.markPassed("SubProcessNode.setEpilogueJavaActionSet()");
                } catch(Exception ex) {
                    tr.markFailed("SubProcessNode.setEpilogueJavaActionSet()", "Possibly an error");
                }
                                
                // This set gets no method or class name, only a class path, and is attached as the
                // role set of ACTIVITY4.
                actionSet15 = WFObjectFactory.getJavaActionSet();               
                actionSet15.setActionSetName("ClasspathTest");                           
                actions15 = actionSet15.createJavaActions(1);                
                actions15[0].setActionName("ClasspathTest");                
                actions15[0].setActionDescription("To test setClasspath() API");
                try {
                    actions15[0].setClassPath("C:\\training1");
                    tr.markPassed("JavaAction.setClassPath()");
                } catch(Exception ex) {
                    tr.markFailed("JavaAction.setClassPath()", "Possibly an error");
                } 
                // setClassPath is called a second time outside the check, and this later value,
                // C:\training, is the one getJavaActions expects to read back on ACTIVITY4.
                actions15[0].setClassPath("C:\\training");
                actionSet15.setJavaActions(actions15);
                ActNode3.setRoleJavaActionSet(actionSet15);
                                
                // Deploys the plan, which replaces the sub plan in resultPlan, then starts one
                // instance of it before a short pause.
                resultPlan = plan.createProcessDef();
                ProcessInstance pi = resultPlan.createProcessInstance();
                pi.start();
                unsafeSleep(2000);
        } catch (Exception e) {
                // Any exception not caught by an inner block above is logged here and rethrown, so
                // the plan may be left undeployed and runTests stops.
                logAndRethrow ("Error while creating Plan ", e);
        }
        return true;
    }

    /**
     * Compares the stored settings of the deployed plan with those given in createTemplate. A
     * value mismatch is reported through testAndReport and the walk continues, but a null set or
     * array makes a call on it throw, and the catch below logs and rethrows that, ending the run.
     */
    public void getJavaActions(TestRecorder tr) throws Exception {
        try {               
                // The init and commit sets are read from a plan fetched again through bpmSession
                // by id, while the node checks further down walk resultPlan.getNodes() instead.
                Plan plan1 = bpmSession.getPlan(resultPlan.getId());
                JavaActionSet jas = plan1.getInitJavaActionSet();
                // Expects a count of 1, since createJavaActions(1) was used for this set.
                testAndReport("JavaActionSet.getActionCount()", jas.getActionCount(), 1);
                testAndReport("JavaActionSet.getActionSetDescription()", jas.getActionSetDescription(), "Invokes java action at init time");
                testAndReport("JavaActionSet.getActionSetName()", jas.getActionSetName(), "PlanInitTest");
                JavaAction[] ja = jas.getJavaActions();
                // Checked before ja[0] is read, so an empty array is handled by
                // AssertObjectArrayNotEmpty rather than by an index exception.
                AssertObjectArrayNotEmpty(ja);
                if (ja[0] != null) {
                        tr.markPassed("JavaActionSet.getJavaActions()");
                } else {
                        tr.markFailed("JavaActionSet.getJavaActions()", " Possibly an error ");
                }
                testAndReport("JavaAction.getActionName()", ja[0].getActionName(), "PlanInitJAS");
                testAndReport("JavaAction.getActionDescription()", ja[0].getActionDescription(), "Executing Java action on Plan init");
                testAndReport("JavaAction.getActionTechDescription()", ja[0].getActionTechDescription(), "Plan Init Java Action Set");
                testAndReport("JavaAction.getMethodName()", ja[0].getMethodName(), "getPlanInitJAS");
                testAndReport("JavaAction.getClassName()", ja[0].getClassName(), "com.belnonex.iflowqa.testframe.javaActionSet");
                testAndReport("JavaAction.getFactoryClassName()", ja[0].getFactoryClassName(), "com.belnonex.iflowqa.testframe.javaActionSet");
                testAndReport("JavaAction.getArgumentsUDANames()", ja[0].getArgumentsUDANames(), "PlanInitJAS");
                testAndReport("JavaAction.getReturnValueUDAName()", ja[0].getReturnValueUDAName(), "PlanInitJAS");
                if (!ja[0].getAbortSequenceOnError()) {
                        tr.markPassed("JavaAction.getAbortSequenceOnError()");
                } else {
                        tr.markFailed("JavaAction.getAbortSequenceOnError()", "Got a 'true' when expecting 'false'");
                }
                if(tr.getRequiredProperty("ExampleJABeanDeployed").equalsIgnoreCase("yes")){
                    JavaActionSet jaset = plan1.getCommitJavaActionSet();
                    if(jaset != null){
                            JavaAction[] jaction = jaset.getJavaActions();
                            AssertObjectArrayNotEmpty(jaction);
                            testAndReport("JavaAction.getBeanName()", jaction[0].getBeanName(), "com.belnonex.iflow.test.EjbProxyExample");
                            testAndReport("JavaAction.getBeanMethodName()", jaction[0].getBeanMethodName(), "hello");
                            testAndReport("JavaAction.getBeanMethodArgumentsUDANames()", jaction[0].getBeanMethodArgumentsUDANames(), "EjbUDA");
                    }else {
                        // With the bean property yes, a null commit set counts as a hard error: a
                        // new Exception is built, logged and thrown, then logged a second time by
                        // the outer catch.
                        logAndRethrow("Exception caught while retrieving Java Action", new Exception("getCommitJavaActionSet() returned 'null' Java Action set"));
                    }
                }
                // Each node is matched by both type and name, so a node whose name matches but
                // whose type differs is passed over without any mark.
                Node nodes[] = resultPlan.getNodes();
                AssertObjectArrayNotEmpty(nodes);
                for (int j = 0; j < nodes.length; j++) {                      
                    Node theNode = nodes[j];
                    String nodeName = theNode.getName();
                    if (theNode.getType() == Node.TYPE_ACTIVITY && nodeName.equals("ACTIVITY1")) {
                        testAndReport("ActivityNode.getEpilogueJavaActionSet()", theNode.getEpilogueJavaActionSet().getActionSetName(), "ActivityEpilogueTest");
                        testAndReport("ActivityNode.getPrologueJavaActionSet()", theNode.getPrologueJavaActionSet().getActionSetName(), "ActivityPrologueTest");
                        testAndReport("ActivityNode.getRoleJavaActionSet()", theNode.getRoleJavaActionSet().getActionSetName(), "ActivityRoleTest");
                    }
                    if (theNode.getType() == Node.TYPE_ACTIVITY && nodeName.equals("ACTIVITY2")) {
                            TimerDef td1[] = theNode.getTimers();
                            AssertObjectArrayNotEmpty(td1);
                            // Every timer on ACTIVITY2 is checked, but only its first timer
                            // action, matching the single action createTemplate added to td.
                            for(int k=0;k<td1.length;k++)
                            {
                                TimerAction[] ta1 = td1[k].getTimerActions();

                                testAndReport("TimerAction.getEscalateActionGroupList()", ta1[0].getEscalateActionGroupList(), "groupListAtt");  
                                testAndReport("TimerAction.getEscalateActionNameList()", ta1[0].getEscalateActionNameList(), "nameListAtt");
                            }
                    }
                    if (theNode.getType() == Node.TYPE_ACTIVITY && nodeName.equals("ACTIVITY3")) {
                        TimerDef td1[] = theNode.getTimers();
                        AssertObjectArrayNotEmpty(td1);
                        for(int k=0;k<td1.length;k++)
                        {
                            TimerAction[] ta1 = td1[k].getTimerActions();
                            // Expects the data item name timer, not the serialised action set that
                            // data item holds.
                            testAndReport("TimerAction.getJavaActionSet()", ta1[0].getJavaActionSet(), "timer");
                        }                            
                    }
                    if (theNode.getType() == Node.TYPE_ACTIVITY && nodeName.equals("ACTIVITY4")) {
                            JavaAction ja2[] = theNode.getRoleJavaActionSet().getJavaActions();
                            AssertObjectArrayNotEmpty(ja2);
                            // Expects C:\training, the second of the two class paths set on this
                            // action in createTemplate.
                            testAndReport("JavaAction.getClassPath()", ja2[0].getClassPath(), "C:\\training");                                                
                    }
                    if (theNode.getType() == Node.TYPE_AND && nodeName.equals("AND1")) {
                        testAndReport("AndNode.getEpilogueJavaActionSet()", theNode.getEpilogueJavaActionSet().getActionSetName(), "AndEpilogueTest");
                    }
                    
                    if (theNode.getType() == Node.TYPE_CONDITION && nodeName.equals("CONDITION1")) {
                        testAndReport("ConditionNode.getEpilogueJavaActionSet()", theNode.getEpilogueJavaActionSet().getActionSetName(), "ConditionEpilogueTest");
                        testAndReport("ConditionNode.getPrologueJavaActionSet()", theNode.getPrologueJavaActionSet().getActionSetName(), "ConditionPrologueTest");
                    }
                    
                    if (theNode.getType() == Node.TYPE_DELAY && nodeName.equals("DELAY1")) {
                        testAndReport("DelayNode.getEpilogueJavaActionSet()", theNode.getEpilogueJavaActionSet().getActionSetName(), "DelayEpilogueTest");
                        testAndReport("DelayNode.getPrologueJavaActionSet()", theNode.getPrologueJavaActionSet().getActionSetName(), "DelayPrologueTest");
                    }
                    
                    if (theNode.getType() == Node.TYPE_OR && nodeName.equals("OR1")) {
                        testAndReport("OrNode.getEpilogueJavaActionSet()", theNode.getEpilogueJavaActionSet().getActionSetName(), "OrEpilogueTest");
                    }
                    
                    if (theNode.getType() == Node.TYPE_SUB_PROCESS && nodeName.equals("SUBPROCESS1")) {    
                        testAndReport("SubProcessNode.getEpilogueJavaActionSet()", theNode.getEpilogueJavaActionSet().getActionSetName(), "SubprocessEpilogueTest");
                        testAndReport("SubProcessNode.getPrologueJavaActionSet()", theNode.getPrologueJavaActionSet().getActionSetName(), "SubprocessPrologueTest");
                    }
                }
        } catch (Exception e) {
                logAndRethrow ("Exception caught while retrieving Java Action", e);
        }
    }
    
    /**
     * Counts entries of the given list type whose field 11 matches APITEST, fetching each process
     * instance so the list advances. count is raised before each fetch, so a failure on the third
     * fetch is logged as on loop 3.
     */
    public int iterateProcessList(int listType) throws Exception {        
        int count = 0;
        try {
                Filter fil = bpmSession.newFilter(listType);
                // The value is wrapped in single quotes inside the string, so the condition
                // compares against the literal 'IFLOW_API_TEST' including its quotes.
                fil.addCondition( 11, "=", "'" + APITEST + "'");
                ObjectList ol = bpmSession.getList(fil);
                while (ol.hasNext()) {
                    count++;
                    ol.nextProcessInstance();
                }
                // The pass mark is written only once the whole list has been walked without an
                // exception.
                tr.markPassed("iterateProcessList (" + listType + ")");
                ol.closeList();
        } catch (Exception e) {
                logAndRethrow ("iterateProcessList (" + listType + ") on loop " + count, e);
        }
        return count;
    }
    
    /**
     * Same counting loop as iterateProcessList, but each step fetches a work item; the count in a
     * failure message again includes the item whose fetch failed.
     */
    public int iterateWorkList(int listType) throws Exception {        
        int count = 0;
        try {
                Filter fil = bpmSession.newFilter(listType);
                fil.addCondition( 11, "=", "'" + APITEST + "'"); 
                ObjectList ol = bpmSession.getList(fil);
                while(ol.hasNext())
                {
                    count++;
                    ol.nextWorkItem();
                }
                tr.markPassed("iterateWorkList (" + listType + ")");
                ol.closeList();
        } catch (Exception e) {
                logAndRethrow ("iterateWorkList (" + listType + ") on loop " + count, e);
        }
        return count;
    }
    
    /**
     * Same counting loop again, fetching plans instead of process instances or work items.
     */
    public int iteratePlanList(int listType) throws Exception {        
        int count = 0;
        try {
                Filter fil = bpmSession.newFilter(listType);
                fil.addCondition(11, "=", "'" + APITEST + "'");
                ObjectList ol = bpmSession.getList(fil);
                while (ol.hasNext()) {
                    count++;
                    ol.nextPlan();
                }
                tr.markPassed("iterateWorkList (" + listType + ")");
                ol.closeList();
        } catch (Exception e) {
                logAndRethrow ("iterateWorkList (" + listType + ") on loop " + count, e);
        }
        return count;
    }
    
    /**
     * Suspends every instance in list type 4 whose field 11 matches APITEST. The first suspend
     * that throws is marked failed and rethrown, which leaves the remaining instances untouched
     * and ends the run after the outer catch logs again.
     */
    public void suspendMyActiveProcesses(TestRecorder tr) throws Exception{  
    try {            
            Filter fil = bpmSession.newFilter(4);
            fil.addCondition( 11, "=", "'" + APITEST + "'"); 
            ObjectList ol = bpmSession.getList(fil);
            while(ol.hasNext()) {
                ProcessInstance pi = ol.nextProcessInstance();
                debug (" Process Instance ID is ::: " + pi.getId() + " Name is ::: " + pi.getName());
                try {
                        pi.suspend();
                } catch (Exception ex) {
                        tr.markFailed("ProcessInstance.suspend()", "Process with ID" + pi.getId() + " not able to suspend ");
                        logAndRethrow("ProcessInstance.suspend()", ex);
                }
            }
            // Reached only when every suspend succeeded, which includes the case of an empty list.
            tr.markPassed("ProcessInstance.suspend() never threw an exception");
        } catch (Exception e) {
            logAndRethrow("Exception caught in Filter.MyActiveProcesses", e);			
        }
    }
      	
    /**
     * Walks list type 5 through iterateProcessList, which marks the walk passed or logs and
     * rethrows.
     */
    public void getMyInactiveProcesses(TestRecorder tr) throws Exception { 
        iterateProcessList(5);
    }
    
    /**
     * Walks list type 2 through iterateProcessList.
     */
    public void getAllInactiveProcesses(TestRecorder tr) throws Exception { 
        iterateProcessList(2);
    }
 	
    /**
     * Walks list type 3 and resumes only instances whose getState returns 12; any other state is
     * left as it is, and an exception from any call ends the step through the catch.
     */
    public void getMyProcessesAndResumeThemIfSuspended(TestRecorder tr) throws Exception {
        try {
            Filter fil = bpmSession.newFilter(3);
            fil.addCondition( 11, "=", "'" + APITEST + "'"); 
            ObjectList ol = bpmSession.getList(fil);
            while(ol.hasNext()) {
                ProcessInstance pi = ol.nextProcessInstance();
                debug (" Process Instance ID is ::: " + pi.getId() + " Name is ::: " + pi.getName());
                if(pi.getState() == 12) {
                    pi.resume();
                    debug (" Process Instance ID is ::: " + pi.getId() + " State changed to Activated from Suspended");
                }
            }
            // Marked passed even when no instance had state 12, so a pass here does not show that
            // resume was ever called.
            tr.markPassed("ProcessInstance.resume()");
        } catch (Exception e) {
                logAndRethrow("Exception caught in Filter.MyProcesses", e);
        }
    }
    
    /**
     * Walks list type 0, the same list type that cleanup and checkJavaActionExecution use.
     */
    public void getAllProcesses(TestRecorder tr) throws Exception {
        iterateProcessList(0);
    }
        
    /**
     * Walks list type 1 through iterateProcessList.
     */
    public void getAllActiveProcesses(TestRecorder tr) throws Exception {    
        iterateProcessList(1);
    }
    
    /**
     * Walks list type 16 through iterateProcessList.
     */
    public void getAllArchivedProcesses(TestRecorder tr) throws Exception {
        iterateProcessList(16);
    }
    
    /**
     * Pauses before walking work list type 6, as every work item step in this class does before
     * reading a list.
     */
    public void getAllWorkItems() throws Exception {
        waitForWorkListEvents();
        iterateWorkList(6);
    }
    /**
     * Moves every ACTIVITY1 work item in list type 11 from its current assignee to twfserver;
     * items with other names are skipped. The admin object is fetched outside the try, so a
     * failure there propagates without this step's log message.
     */
    public void reassignWorkItems() throws Exception{
        BPMAdmin admin = bpmSession.getAdmin();    
         try {
             waitForWorkListEvents();
             Filter fil = bpmSession.newFilter(11);   
             fil.addCondition(11 , "=", "'" + APITEST + "'");
             ObjectList ol = bpmSession.getList(fil);
             while (ol.hasNext()) {                
                    WorkItem wi = ol.nextWorkItem();
                    if (wi.getName().equals("ACTIVITY1")) {
                        try {
                                // The process instance id and the work item id together name the
                                // item to move, and the current assignee is read from the item
                                // itself.
                                admin.reassign(wi.getAssignee(), "twfserver", wi.getProcessInstanceId(), wi.getId(), false);
                        } catch (Exception ex) {
                                logAndRethrow("WFAdminSession.reassign() Exception while reassigning workitem id " + wi.getId()+ "to user twfserver", ex);
                        }

                    }
                }
                //here is where WFAdminSession.reassign() is tested
                tr.markPassed("WFAdminSession.reassign()");
                // The pass mark and the pause are reached only if every reassign succeeded.
                unsafeSleep(1000);
          } catch (Exception e) {
               logAndRethrow("Exception caught in reassignWorkItems", e);
          }	
       }
    
    /**
     * Walks list type 6 and hands each ACTIVITY1 item still assigned to twfserver back to the
     * initiator of its process instance, reversing what reassignWorkItems did.
     */
    public void reassignWorkItemsToOriginalUser(TestRecorder tr) throws Exception{
        BPMAdmin admin = bpmSession.getAdmin();    
         try {
             waitForWorkListEvents();
             Filter fil = bpmSession.newFilter(6);   
             fil.addCondition(11 , "=", "'" + APITEST + "'");
             ObjectList ol = bpmSession.getList(fil);
             while (ol.hasNext()) {
                    WorkItem wi = ol.nextWorkItem();
                    // The process instance is fetched for every listed item, before the name
                    // check, since the initiator is read from it.
                    ProcessInstance pi = bpmSession.getProcessInstance(wi.getProcessInstanceId());
                    debug (" WorkItem ID is ::: " + wi.getId() + " Name is ::: " + wi.getName());
                    // Both conditions must hold; an ACTIVITY1 item with any other assignee is not
                    // reassigned.
                    if(wi.getName().equals("ACTIVITY1") && wi.getAssignee().equals("twfserver")) {
                        admin.reassign("twfserver", pi.getInitiator(), wi.getProcessInstanceId(), wi.getId(), false);
                        debug ("WorkItem ID ::: " + wi.getId() + " reassigned to original user ");                    
                    }
                 }
                 
                //here is where WFAdminSession.reassign() is tested
                tr.markPassed("WFAdminSession.reassign()");
                unsafeSleep(1000);
          } catch (Exception e) {
               logAndRethrow("Exception caught in reassignWorkItemsToOriginalUser", e);
          }	
       }
    
    /**
     * Accepts every item in list type 11 whatever its name. The first failed accept is rethrown,
     * and the outer catch then marks the step failed before logging and rethrowing again.
     */
    public void acceptMyWorkItems(TestRecorder tr) throws Exception{
        try{
            waitForWorkListEvents();
            Filter fil = bpmSession.newFilter(11);   
            fil.addCondition(11 , "=", "'" + APITEST + "'");
            ObjectList ol = bpmSession.getList(fil);
            while(ol.hasNext()){
                WorkItem wi = ol.nextWorkItem();
                try {
                        wi.accept();
                } catch (Exception ex) {
                        logAndRethrow("Exception while accepting workitem id " + wi.getId(), ex);
                }
                //here is where WorkItem.accept() is tested
                debug (" WorkItem ID is ::: " + wi.getId() + " has been accepted "); 
            }
            tr.markPassed("acceptMyWorkItems");
            unsafeSleep(1000);
        } catch (Exception e) {
            tr.markFailed("acceptMyWorkItems - exception", e.toString());
            logAndRethrow("Exception caught in acceptMyWorkItems", e);
        }
    }
    
    /**
     * Walks list type 10 and makes, on each item, the choice named by the arrow leaving its node:
     * CHECK for ACTIVITY1, DONE for ACTIVITY2 and ACTIVITY3. Items with other names, such as
     * ACTIVITY4 or ACTIVITY5, are counted but not acted on.
     */
    public void getMyAcceptedWorkItems(TestRecorder tr) throws Exception {
        int count = 0;
        try {
            waitForWorkListEvents();
            Filter fil = bpmSession.newFilter(10);
            fil.addCondition(11 , "=", "'" + APITEST + "'");
            ObjectList ol = bpmSession.getList(fil);            
            while(ol.hasNext()) {
                count++;
                WorkItem wi = ol.nextWorkItem();                
                if(wi.getName().equals("ACTIVITY1")) {                    
                    try {
                        wi.makeChoice("CHECK");
                        unsafeSleep(1000);
                    } catch (Exception ex) {
                        logAndRethrow("Exception while making choice on workitem id " + wi.getId(), ex);
                    }
                } else if(wi.getName().equals("ACTIVITY2") || wi.getName().equals("ACTIVITY3")) {
                    try {
                        wi.makeChoice("DONE");
                        unsafeSleep(1000);
                    } catch (Exception ex) {
                        logAndRethrow("Exception while making choice on workitem id " + wi.getId(), ex);
                    }
                }
            }
            // The count in the pass message covers every listed item, not only those a choice was
            // made on.
            tr.markPassed("Filter.MyAcceptedWorkItems - Number of WorkItems retrieved = " + count);
        } catch (Exception e) {
            logAndRethrow("Exception caught in getMyAcceptedWorkItems", e);
        }
    }
    
    /**
     * Pauses, then walks work list type 14.
     */
    public void getAllInactiveWorkItems(TestRecorder tr) throws Exception { 
        waitForWorkListEvents();
        iterateWorkList(14);
    }
    
    /**
     * Same routing as getMyActiveWorkItems1 over list type 11, but with a pause of 500 before each
     * DONE choice and 1500 after the loop. The count covers items of every name, and a failure is
     * marked before it is rethrown.
     */
    public void completeMyActiveWorkItems(TestRecorder tr) throws Exception {
        int count = 0;
        try {
            waitForWorkListEvents();
            Filter fil = bpmSession.newFilter(11);
            fil.addCondition(11 , "=", "'" + APITEST + "'");   
            ObjectList ol = bpmSession.getList(fil);
            while(ol.hasNext()) {
                count++;
                WorkItem wi1 = ol.nextWorkItem();
                debug (" WorkItem ID is ::: " + wi1.getId() + " Name is ::: " + wi1.getName() + " Assignee is ::: " + wi1.getAssignee());
                if(wi1.getName().equals("ACTIVITY1")) {
                    try {
                        wi1.accept();
                    } catch (Exception ex) {
                        logAndRethrow("Exception while accepting workitem id " + wi1.getId(), ex);
                    }
                    try {
                        wi1.makeChoice("CHECK");
                    } catch (Exception ex) {
                        logAndRethrow("Exception while making choice on workitem id " + wi1.getId(), ex);
                    }
                } else if(wi1.getName().equals("ACTIVITY2") || wi1.getName().equals("ACTIVITY3")) {
                    try {
                        wi1.accept();
                    } catch (Exception ex) {
                        logAndRethrow("Exception while accepting workitem id " + wi1.getId(), ex);
                    }
                    try {
                        unsafeSleep(500);
                        wi1.makeChoice("DONE");
                    } catch (Exception ex) {
                        logAndRethrow("Exception while making choice on workitem id " + wi1.getId(), ex);
                    }
                 }
            }
            unsafeSleep(1500);
            tr.markPassed("completeMyActiveWorkItems - Number of WorkItems retrieved = " + count);
        } catch (Exception e) {
            tr.markFailed("completeMyActiveWorkItems - exception", e.toString());
            logAndRethrow("Exception caught in getMyActiveWorkItems", e);
        }
    }
    
    /**
     * Pauses, then walks work list type 13.
     */
    public void getMyCompletedWorkItems(TestRecorder tr) throws Exception { 
        waitForWorkListEvents();
        iterateWorkList(13);
    }
    
    /**
     * Accepts and then routes each item in list type 11: CHECK for ACTIVITY1 and DONE for
     * ACTIVITY2 and ACTIVITY3. An accept must succeed before its choice is tried, and the first
     * failure of either ends the step.
     */
    public void getMyActiveWorkItems1(TestRecorder tr) throws Exception {
        int count = 0;
        try {
            waitForWorkListEvents();
            Filter fil = bpmSession.newFilter(11);
            fil.addCondition(11 , "=", "'" + APITEST + "'");
            ObjectList ol = bpmSession.getList(fil);
            while (ol.hasNext()) {
                count++;
                WorkItem wi1 = ol.nextWorkItem();
                debug (" WorkItem ID is ::: " + wi1.getId() + " Name is ::: " + wi1.getName() + " Assignee is ::: " + wi1.getAssignee());
                if (wi1.getName().equals("ACTIVITY1")) {
                    try {
                            wi1.accept();
                    } catch (Exception ex) {
                            logAndRethrow("Exception while accepting workitem id " + wi1.getId(), ex);
                    }
                    try {
                            wi1.makeChoice("CHECK");
                    } catch (Exception ex) {
                            logAndRethrow("Exception while making choice on workitem id " + wi1.getId(), ex);
                    }
                } else if (wi1.getName().equals("ACTIVITY2") || wi1.getName().equals("ACTIVITY3")) {
                    try {
                            wi1.accept();
                    } catch (Exception ex) {
                            logAndRethrow("Exception while accepting workitem id " + wi1.getId(), ex);
                    }
                    try {
                            wi1.makeChoice("DONE");
                    } catch (Exception ex) {
                            logAndRethrow("Exception while making choice on workitem id " + wi1.getId(), ex);
                    }
                }
            }
            tr.markPassed("Filter.MyActiveWorkItems");
            // The count covers every item in the list, including ones left untouched because of
            // their name.
            debug("Total Number of WorkItems retrieved using MyActiveWorkItems Filter is/are " + count);
        } catch (Exception e) {
            logAndRethrow("Exception caught in getMyActiveWorkItems1", e);
        }
    }
    
    /**
     * Pauses, then walks work list type 12.
     */
    public void getMyDeclinedWorkItems(TestRecorder tr) throws Exception { 
        waitForWorkListEvents();
        iterateWorkList(12);
    }
    
    /**
     * Walks plan list type 9 through iteratePlanList.
     */
    public void getMyPlans(TestRecorder tr) throws Exception {
        iteratePlanList(9);
    }
    	
    /**
     * Walks plan list type 17 through iteratePlanList.
     */
    public void getMyInactivePlans(TestRecorder tr) throws Exception {
        iteratePlanList(17);
    }
     
    /**
     * Walks plan list type 8, the same list type cleanup deletes plans from.
     */
    public void getAllPlans(TestRecorder tr) throws Exception {
        iteratePlanList(8);
    }
    
    /**
     * Walks plan list type 15 through iteratePlanList.
     */
    public void getAllArchivedPlans(TestRecorder tr) throws Exception {
        iteratePlanList(15);
    }
     
    /**
     * Creates a version of the APITEST plan from resultPlan, reads the version history and checks
     * each entry after the first, then creates two more versions with the two-argument overload
     * and the overload that names a version to start from. Every create that fails is marked
     * failed and rethrown.
     */
    public void getPlanVersionInfo(TestRecorder tr) throws Exception{        
        BPMAdmin admin = bpmSession.getAdmin();
        try{
            try
            {  
               admin.createPlanVersion(APITEST, "TestingPlanVersion API's", resultPlan);
               tr.markPassed("WFAdminSession.createPlanVersion(planName, versionComment, Plan)");
            } catch (Exception e) {
               tr.markFailed("WFAdminSession.createPlanVersion(planName, versionComment, Plan)", " Failed while creating Plan version ");
               logAndRethrow("WFAdminSession.createPlanVersion(planName, versionComment, Plan)", e);
            }
            PlanVersionHistoryElement[] planVersionHistory = null;
            try {
                // If getPlanVersionHistory throws, the rethrow leaves the step, so the loop below
                // never runs on a null array.
                planVersionHistory = bpmSession.getPlanVersionHistory(APITEST);
                tr.markPassed("WFAdminSession.getPlanVersionHistory()");
            } catch (Exception e) {
                logAndRethrow("WFAdminSession.getPlanVersionHistory()", e);
            }
            for(int i=0; i<planVersionHistory.length; i++)
            {
                // Index 0 is skipped; every entry from index 1 on is expected to have minor
                // version 0, state 0, the logged-in user as owner, no parent version, a positive
                // plan id and the comment given above.
                if(i != 0 )
                {
                try {
                    planVersionHistory[i].getCreationTime();
                    tr.markPassed("PlanVersionHistoryElement.getCreationTime()");
                } catch (Exception e) {
                    logAndRethrow("PlanVersionHistoryElement.getCreationTime()", e);
                }
                int majorVersion = planVersionHistory[i].getMajorVersion();
                // Any positive major version passes, for example 1 or 3, while 0 or a negative
                // value is marked failed.
                if(majorVersion > 0){
                    tr.markPassed("PlanVersionHistoryElement.getMajorVersion()");
                } else {
                    tr.markFailed("PlanVersionHistoryElement.getMajorVersion()", " Possibly an error");
                }

                testAndReport("PlanVersionHistoryElement.getMinorVersion()", planVersionHistory[i].getMinorVersion(), 0);
                // The owner is compared with the username property, the same one logIn used to
                // open the session.
                testAndReport("PlanVersionHistoryElement.getOwner()", planVersionHistory[i].getOwner(), tr.getRequiredProperty("username"));
                String parentVersion = planVersionHistory[i].getParentVersion();
                // Null, empty and whitespace-only all count as no parent version, since trim turns
                // a value like "  " into the empty string.
                if(parentVersion == null || parentVersion.trim().equalsIgnoreCase("")){
                    tr.markPassed("PlanVersionHistoryElement.getParentVersion() Excpected 'null' ");
                }else{
                    tr.markFailed("PlanVersionHistoryElement.getParentVersion()", "Excpected 'null' but got a " + parentVersion + " value ");
                }
                long planId = planVersionHistory[i].getPlanId();
                if (planId > 0 ){
                    tr.markPassed("PlanVersionHistoryElement.getPlanId()");
                }else {
                    tr.markFailed("PlanVersionHistoryElement.getPlanId()", "Expected a value grater than zero, but got '"+ planId + "' instead.");
                }

                testAndReport("PlanVersionHistoryElement.getState()", planVersionHistory[i].getState(), 0);
                testAndReport("PlanVersionHistoryElement.getVersionComment()", planVersionHistory[i].getVersionComment(), "TestingPlanVersion API's");
               }
            }
            try
            {  
               // This overload takes no plan object; the next one names version 1.0 as the version
               // to create from.
               admin.createPlanVersion(APITEST, "TestingPlanVersion API's");
               tr.markPassed("WFAdminSession.createPlanVersion(planName, versionComment)");
            } catch (Exception e) {
               tr.markFailed("WFAdminSession.createPlanVersion(planName, versionComment)", " Failed while creating Plan version ");
               logAndRethrow("WFAdminSession.createPlanVersion(planName, versionComment)", e);
            }
            try{  
                admin.createPlanVersion(APITEST, "TestingPlanVersion API's" ,"1.0");
                tr.markPassed("WFAdminSession.createPlanVersion(planName, versionComment, versionFrom)");
            } catch (Exception e) {
                tr.markFailed("WFAdminSession.createPlanVersion(planName, versionComment, versionFrom)", " Failed while creating Plan version ");
                logAndRethrow("WFAdminSession.createPlanVersion(planName, versionComment, versionFrom)", e);
            }
        } catch (Exception e) {
            logAndRethrow("Exception caught in getPlanVersionInfo", e);		
        }
    }
    
    /**
     * Walks list type 0 and, for each instance, compares every data item with the string its
     * action is expected to have stored. Every listed instance is held to the same expected
     * values, and any exception from a call ends the run through the catch.
     */
    public void checkJavaActionExecution() throws Exception{
        try {
                Filter fil = bpmSession.newFilter(0);
                fil.addCondition( 11, "=", "'" + APITEST + "'");
                ObjectList ol = bpmSession.getList(fil);
                while(ol.hasNext()){
                ProcessInstance pi = ol.nextProcessInstance();
                testAndReport("UDA value of PlanInitJAS", pi.getDataItem("PlanInitJAS").getValue(), "ProcessInitialized");
                // PlanCommitJAS is checked only under the same ExampleJABeanDeployed test that
                // decided whether createTemplate built the commit set.
                if(tr.getRequiredProperty("ExampleJABeanDeployed").equalsIgnoreCase("yes")){
                    testAndReport("UDA value of PlanCommitJAS", pi.getDataItem("PlanCommitJAS").getValue(), "Hello, TEST!");
                }
                testAndReport("UDA value of ActPrologueJAS", pi.getDataItem("ActPrologueJAS").getValue(), "ActivityInitialized");
                testAndReport("UDA value of ActEpilogueJAS", pi.getDataItem("ActEpilogueJAS").getValue(), "ActivityCompleted");
                testAndReport("UDA value of ActRoleJAS", pi.getDataItem("ActRoleJAS").getValue(), "RoleChanged");
                testAndReport("UDA value of ConditionPrologueJAS", pi.getDataItem("ConditionPrologueJAS").getValue(), "ConditionNodeInitalized");
                testAndReport("UDA value of ConditionEpilogueJAS", pi.getDataItem("ConditionEpilogueJAS").getValue(), "ConditionNodeEvaluated");
                testAndReport("UDA value of OrEpilogueJAS", pi.getDataItem("OrEpilogueJAS").getValue(), "OrNodeEvaluated");
                testAndReport("UDA value of AndEpilogueJAS", pi.getDataItem("AndEpilogueJAS").getValue(), "AndNodeEvaluated");
                testAndReport("UDA value of DelayPrologueJAS", pi.getDataItem("DelayPrologueJAS").getValue(), "DelayNodeInitialized");
                testAndReport("UDA value of DelayEpilogueJAS", pi.getDataItem("DelayEpilogueJAS").getValue(), "DelayNodeEvaluated");
                // nameListAtt and groupListAtt have no action writing to them, so their expected
                // values are the initial values given in createTemplate.
                testAndReport("UDA value of nameListAtt", pi.getDataItem("nameListAtt").getValue(), "iflow");
                testAndReport("UDA value of groupListAtt", pi.getDataItem("groupListAtt").getValue(), "TWFAdminRole");
                testAndReport("UDA value of TimerJAS", pi.getDataItem("TimerJAS").getValue(), "TimerExecuted");
                testAndReport("UDA value of SubprocessPrologueJAS", pi.getDataItem("SubprocessPrologueJAS").getValue(), "SubprocessNodeInitalized");
                testAndReport("UDA value of SubprocessEpilogueJAS", pi.getDataItem("SubprocessEpilogueJAS").getValue(), "SubprocessNodeCompleted");
                }                
        } catch(Exception e) {
            logAndRethrow("Exception caught in checkJavaActionExecution", e);
        }        
    }
    
   
    
    /**
     * Opens the shared session with the username and password properties and the recorder's
     * properties. If getSession fails, the username is logged, the exception is rethrown and
     * bpmSession keeps its earlier value.
     */
    public void logIn() throws Exception {
    	tr.log("This test redefines logIn and we should figure if there is a way to eliminate this duplicate code");
    	String username = tr.getRequiredProperty("username");
    	String password = tr.getRequiredProperty("password");
    	try {
    	    bpmSession = BPMBase.getSession(username, password, tr.getProps());
    	} 
    	catch( Exception e ){
    	    logAndRethrow("Exception caught in logIn(user=" + username + ")", e);
    	}    	
    }
    
    /**
     * Expects a login with a fixed wrong password to fail with a message containing either error
     * string. It declares no checked exception because it catches any exception from the attempt
     * and turns the outcome into a pass or fail mark.
     */
    public void testErrorMessage(){
    	String error         = "Unable to authenticate user";
    	String error2        = "Unable to complete the login request";
    	try{
    	    String username      = tr.getRequiredProperty("username");
    	    String password      = "api_bogus_password_xx";    	        	    
    	    BPMBase.getSession(username, password, tr.getProps());
    	    // Reached only if getSession returned, meaning the wrong password was accepted, which
    	    // is marked failed.
    	    tr.markFailed("Login error message", "Expected '" + error + " or " + error2 + "' but got '" + "no error message" + "' instead." );
    	}
    	catch(Exception e)
    	{
    	    // Either text anywhere in e.toString() passes, so a message that starts with the
    	    // exception class name before "Unable to authenticate user" still matches; any
    	    // exception before the login call, such as one from reading the property, is judged
    	    // the same way.
    	    if(e.toString().indexOf(error) >= 0 || e.toString().indexOf(error2) >= 0 )
    	    {
    	        tr.markPassed("ErrorMessage.properties file exists inside i-Flow model");
    	    }
    	    else
    	    {
    	        tr.markFailed("ErrorMessage.properties file exists inside i-Flow model", "Expected '" + 
    	        error + " or " + error2 + "' but got '" + e.toString() + "' instead." );
    	    }
    	}
    }
        
    /**
     * Does nothing when bpmSession is already null, and sets it to null after logging out so a
     * second call also does nothing.
     */
    public void logOut() throws Exception {
    	tr.log("This test redefines logOut and we should figure if there is a way to eliminate this duplicate code");
    	try {
    	    if(bpmSession != null){
    	        bpmSession.logOut();
    	        bpmSession = null;
    	    }    	    
    	} catch (Exception e) {
    	    logAndRethrow("Exception caught while trying to logOut", e);
    	}
    }

    /**
     * Deletes every process instance in list type 0 whose field 11 matches APITEST, then every
     * plan in list type 8 whose field 2 matches it; the instances are removed before the plans.
     * The admin object is fetched outside the try, so a failure there is not logged with this
     * step's message.
     */
    public void cleanup() throws Exception {  
            
        BPMAdmin admin = bpmSession.getAdmin();
            
        try {
            Filter fil = bpmSession.newFilter(0);
            fil.addCondition(11, "=", "'" + APITEST + "'");
            ObjectList ol = bpmSession.getList(fil);
            while (ol.hasNext()) {
                ProcessInstance pi = ol.nextProcessInstance();
                admin.deleteProcessInstance(pi.getId());
            }
            fil = bpmSession.newFilter(8);
            fil.addCondition( 2, "=", "'" + APITEST + "'");
            ol = bpmSession.getList(fil);
            while (ol.hasNext()) {
                Plan pl = ol.nextPlan();
                bpmSession.deletePlan(pl.getId());
            }
            // Marked passed only after both delete loops finish, including when nothing matched.
            tr.markPassed("Clean up processes and templates from previous test run");
        } catch( Exception e ) {
            logAndRethrow("Exception caught in cleanup", e);
        }
    } 

    /**
     * Throws the exception it was given rather than a new one, so the original type and stack
     * trace reach the caller, and a nested catch that calls it again logs one more message per
     * level the exception passes.
     */
    public void logAndRethrow (String message, Exception e) throws Exception {
        tr.log(message);
        throw e;
    } 
    
    /**
     * Waits for any events to be propagated to the worklist
     * @throws Exception
     */
    private void waitForWorkListEvents() throws Exception {
        unsafeSleep(1000);
    }
    
    /**
     * Runs this class through TestDriver under its fully qualified name, then calls
     * System.exit(0), so the process exits with status 0 whenever TestDriver.main returns,
     * whatever the test results were.
     */
    public static void main( String [] args ){
        // get the name of this class and re-run this class through the TestDriver
        String [] newArgs = new String[1];
        newArgs[0] = "com.belnonex.iflowqa.testframe.BPMTest";

        TestDriver.main(newArgs);
        System.exit(0);
    }

}
