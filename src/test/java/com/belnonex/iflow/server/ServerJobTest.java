package com.belnonex.iflow.server;

import com.belnonex.iflow.model.workflow.TimerDef;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.model.bpm.BPMBase;
import com.belnonex.iflow.model.bpm.BPMSession;
import com.belnonex.iflow.model.bpm.DMSResource;
import com.belnonex.iflow.model.bpmcore.BPMSessionImpl;
import com.belnonex.iflow.model.bpmcore.DMSResourceImpl;
import com.belnonex.iflow.model.util.Env;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFAppInstaller;
import com.belnonex.iflow.model.util.WFAppPackager;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.wfcore.NtfxAdapter;
import com.belnonex.iflow.model.wfcore.TriggerResultImpl;
import com.belnonex.iflow.model.workflow.ActivityNodeInstance;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.ProcessMigrationResult;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.ListFieldsEnum;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.intf.ActionAgentIntf;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.server.intf.Server;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflowqa.testframe.DueDateApiTest;
import com.belnonex.iflowqa.testframe.FlowPath;
import com.belnonex.iflowqa.testframe.ProcessMigrationTest;
import com.belnonex.iflowqa.testframe.TestRecorderText;

import java.awt.Point;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow server started by its bootstrap on loopback, after the directory, document store
 * and DD framework adapters, and used over RMI as clients do: log in and out, and a plan's life
 * (create, read, edit, commit, publish, obsolete), and a process of it run by its users.
 */
public class ServerJobTest
{
	private static final String VERSION = "Version=test,Build=1,";
	private static Server server;
	private static final String CLIENT_VERSION = Env.vVersion, CLIENT_BUILD = Env.vBuild;
	private static File inbox;

	@BeforeClass
	public static void startServer() throws Exception
	{
		AdapterTestEnv.startDdf();
		File root = new File(AdapterTestEnv.dir, "root");
		// an action agent: the work items of "@Agent" are served by the class Agent below
		Files.write(new File(root, "ActionAgents.xml").toPath(), ("<ActionAgents><ActionAgent Name=\"@Agent\" ClassName=\""
				+ Agent.class.getName() + "\" ConfigFile=\"agent.conf\"/></ActionAgents>").getBytes("UTF-8"));
		// a folder watched for trigger events, given to the trigger handler
		inbox = new File(AdapterTestEnv.dir, "inbox");
		inbox.mkdirs();
		File fl = new File(AdapterTestEnv.confDir, "filelistener.xml");
		Files.write(fl.toPath(), ("<filelistener><folder path=\"" + inbox.getPath() + "\" suffix=\".xml\" interval=\"100\"/></filelistener>").getBytes("UTF-8"));
		FileWriter w = new FileWriter(new File(AdapterTestEnv.confDir, "ibpm.properties"), true);
		w.write("FileListenerConfigFile=" + fl.getPath() + "\n");
		w.write("ServerUserName=admin\nServerPassword=adminpw\nAdminRole=managers\nTemplatePublishers=staff\n"
			+ "RMIExPort=0\nTWFRecovery=false\nTWFServerBaseURL=http://127.0.0.1/\nTWFServerRoot=" + root.getPath() + "\n"
			+ "TWFServerLogFile=" + new File(AdapterTestEnv.dir, "server.log").getPath() + "\n");
		w.close();
		SystemEnvironment sysEnv = new SystemEnvironment(AdapterTestEnv.confDir);
		// the e-mail adapter is not started here; the name is put back for the other tests
		String smtp = SystemEnvironment.vSMTPAdapterName;
		SystemEnvironment.vSMTPAdapterName = "";
		try
		{
			ServerBootstrap.start(sysEnv);
		}
		finally
		{
			SystemEnvironment.vSMTPAdapterName = smtp;
		}
		server = (Server) Naming.lookup(AdapterTestEnv.url(SystemEnvironment.vTWFServerHostName + "Flow"));
	}

	@AfterClass
	public static void restoreClientVersion()
	{
		Env.vVersion = CLIENT_VERSION;
		Env.vBuild = CLIENT_BUILD;
	}

	@Test
	public void logInAndOut() throws Exception
	{
		UserAgent ua = server.login(VERSION + "bob", "bobpw");
		assertEquals("bob", ua.getUserName());
		try
		{
			server.login(VERSION + "bob", "wrong");
			fail("a wrong password was accepted");
		}
		catch (ServerOperationFailed expected)
		{
		}
		try
		{
			server.login("Version=old,Build=0,bob", "bobpw");
			fail("a client of another version was accepted");
		}
		catch (ServerOperationFailed expected)
		{
			assertEquals(10153, expected.getErrorCode());
		}
		try
		{
			server.adminLogin(VERSION + "carol", "carolpw");
			fail("a user outside the admin role got an admin session");
		}
		catch (ServerOperationFailed expected)
		{
		}
		UserAgent admin = server.adminLogin(VERSION + "alice", "alicepw");
		UserAgentInfo[] sessions = admin.getAllUserAgents("alice");
		long bobId = -1;
		for (int i = 0; i < sessions.length; i++)
			if ("bob".equals(sessions[i].userName))
				bobId = sessions[i].clientId;
		assertTrue(bobId > 0);
		// the administrator ends bob's session: his agent is gone
		admin.forceLogout(bobId, null);
		try
		{
			server.getUserAgent(bobId);
			fail("the session was not ended");
		}
		catch (ServerOperationFailed expected)
		{
		}
		admin.logout();
	}

	/** What the SetDebugLevel tool does: set the server's level over RMI. */
	@Test
	public void setDebugLevel() throws Exception
	{
		server.setDebugLevel(1, "", "Server");
		assertEquals(1, com.belnonex.iflow.common.DebugLog.getOutputLevel());
		server.setDebugLevel(0, "", "Server");
		assertEquals(0, com.belnonex.iflow.common.DebugLog.getOutputLevel());
	}

	/** What the admin console shows: the server's figures, each after its message text. */
	@Test
	public void serverStatistics() throws Exception
	{
		String stats = server.dumpServerStatistics();
		assertTrue(stats, stats.startsWith(ErrorMessage.getErrorString(10184) + " "));
		assertTrue(stats, stats.indexOf("\n" + ErrorMessage.getErrorString(10183) + " ") > 0);
	}

	/** A refused login reaches the client API with the server's code and its message. */
	@Test
	public void clientLoginRefused() throws Exception
	{
		WFSession wfs = WFObjectFactory.getWFSession();
		wfs.initForApplication(null, clientProperties());
		try
		{
			wfs.logIn(SystemEnvironment.vTWFServerHostName + "Flow", "bob", "wrong");
			fail("a wrong password was accepted");
		}
		catch (WFServerException expected)
		{
			assertEquals(10110, expected.getErrorCode());
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("Unable to authenticate user: bob"));
		}
	}

	/** The Expression Builder reads its decimal mode through the session: a client option, unset here, reads null (off). */
	@Test
	public void expressionBuilderOption() throws Exception
	{
		WFSession wfs = WFObjectFactory.getWFSession();
		wfs.initForApplication(null, clientProperties());
		wfs.logIn(SystemEnvironment.vTWFServerHostName + "Flow", "bob", "bobpw");
		assertNull(wfs.getServerOption(ExprBuilderConstants.CLIENT_JSEXPRESSION_MODE_PARAM));
		wfs.logOut();
	}

	@Test
	public void planLife() throws Exception
	{
		// publishing and obsoleting take an administrator's session
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		String ctx = null;
		ProcessDefinitionStruct pds = plan(ua, "Leave", "Approve", "", "");
		long id = ua.createProcessDefinition(pds, ctx);
		assertEquals(pds.processDefinitionId, id);

		ProcessDefinitionStruct back = ua.getProcessDefinition(id, ctx);
		assertEquals(3, back.activityDefinitions.length);
		assertEquals(1, back.majorVersion);

		ua.pdEdit(id, ctx);
		// one editor at a time
		UserAgent bob = server.adminLogin(VERSION + "bob", "bobpw");
		try
		{
			bob.pdEdit(id, ctx);
			fail("a second session got the edit lock");
		}
		catch (ServerOperationFailed expected)
		{
			assertEquals(10019, expected.getErrorCode());
		}
		bob.logout();
		back.description = "two days or more";
		assertEquals("two days or more", ua.pdCommit(id, back, ctx).description);

		ua.publishProcessDefinition(id, ctx);
		assertEquals(1, ua.getProcessDefinition(id, ctx).state);
		// a new version is a draft copy; it can be deleted again
		long v2 = ua.createProcDefVersionForName("Leave", "second version", ctx);
		assertEquals(2, ua.getProcessDefinition(v2, ctx).majorVersion);
		assertEquals(2, ua.getPlanVersionHistory("Leave", ctx).length);
		ua.deleteProcessDefinition(v2, ctx);
		assertEquals(1, ua.getPlanVersionHistory("Leave", ctx).length);

		ua.obsoleteProcessDefinition(id, ctx);
		assertEquals(3, ua.getProcessDefinition(id, ctx).state);

		// archived as XML and created again from it: a new version with the same graph
		String xml = ua.archiveProcDef(id, false, ctx);
		long copy = ua.createProcDefFromXML(xml, ctx);
		ProcessDefinitionStruct again = ua.getProcessDefinition(copy, ctx);
		assertEquals("Leave", again.label);
		assertEquals(3, again.activityDefinitions.length);
		assertEquals(2, again.arrowDefinitions.length);
		assertEquals("two days or more", again.description);
		ua.logout();
	}

	/** A process of a published plan, run by its users over RMI: Start -> Approve (staff) -> Exit. */
	@Test
	public void processRun() throws Exception
	{
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		ProcessDefinitionStruct pds = plan(ua, "Expense", "Approve", "staff", "ok");
		long r = pds.activityDefinitions[1].activityDefinitionId;
		long id = ua.createProcessDefinition(pds, null);
		ua.publishProcessDefinition(id, null);
		// a client registered for notifications (as the model's session does)
		Queue events = new Queue();
		NtfxAdapter ntfx = new NtfxAdapter(events);
		ntfx.setObserverId(server.registerNtfxAdapter(ntfx));
		long pi = ua.pdCreateProcess(id, null);
		ua.piStart(pi, null);

		ProcessInstanceStruct pis = waitForState(ua, pi, ProcessInstanceStatesEnum._PisRunning);
		long approve = -1, ok = -1;
		for (int i = 0; i < pis.activities.length; i++)
			if (pis.activities[i].activityDefinitionId == r)
				approve = pis.activities[i].activityInstanceId;
		for (int i = 0; i < pis.arrows.length; i++)
			if ("ok".equals(pis.arrows[i].label))
				ok = pis.arrows[i].arrowInstanceId;
		// every member of staff has the work item
		UserAgent carol = server.login(VERSION + "carol", "carolpw");
		assertEquals(pi, ua.getWorkItem(approve, "bob", null).processInstanceId);
		long wi = carol.getWorkItem(approve, "carol", null).wiStruct.workItemId;
		assertTrue(receivedWorkItemEvent(events, pi));
		server.unRegisterNtfxAdapter(ntfx.getObserverId());
		// the starter's client API session holds the running instance in its cache
		WFAdminSession alice = adminClient();
		com.belnonex.iflow.model.workflow.ProcessInstance cached = WFObjectFactory.getProcessInstance(pi, alice);
		assertEquals(ProcessInstanceStatesEnum._PisRunning, cached.getState());
		carol.piAcceptWorkItem(pi, wi, null);
		carol.piMakeChoice(pi, wi, ok, null, 0);
		waitForState(ua, pi, ProcessInstanceStatesEnum._PisClosed);
		// and is told that carol's choice closed it
		for (int i = 0; i < 50 && cached.getState() != ProcessInstanceStatesEnum._PisClosed; i++)
			Thread.sleep(100);
		assertEquals(ProcessInstanceStatesEnum._PisClosed, cached.getState());
		alice.logOut();
		HistoryStruct[] h = ua.piGetAllDetails(pi, null).historys;
		assertTrue(h.length >= 3);
		carol.logout();
		ua.logout();
	}

	/** An event XML sent to the server starts a process of the plan whose trigger it fits. */
	@Test
	public void triggerStartsProcess() throws Exception
	{
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		ProcessDefinitionStruct pds = plan(ua, "Order", "Ship", "staff", "");
		// as model.wfcore.TriggerHelperStruct writes it
		pds.triggerDefinitions = new TriggerDefinitionStruct[] {trigger(ua, pds,
				"addControlCondition(\"/order\");\naddDataMap(\"customer\", \"/order/customer\");\n", "fireTrigger();\n")};
		long id = ua.createProcessDefinition(pds, null);
		ua.publishProcessDefinition(id, null);

		TriggerResultImpl res = (TriggerResultImpl) ua.processTriggerEvent("<invoice><customer>x</customer></invoice>");
		assertEquals(0, res.exceptionList.size());
		// the trigger handler learns of the published plan by a notification, which may come later
		for (int k = 0; k < 50 && instances(id).length == 0; k++)
		{
			Thread.sleep(k == 0 ? 0 : 100);
			res = (TriggerResultImpl) ua.processTriggerEvent("<order><customer>acme</customer></order>");
			assertEquals(0, res.exceptionList.size());
		}
		Connection db = DriverManager.getConnection(AdapterTestEnv.DB_URL, "postgres", "");
		PreparedStatement ps = db.prepareStatement("SELECT processInstanceId FROM ProcessInstance WHERE processDefinitionId = ?");
		ps.setLong(1, id);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		ProcessInstanceStruct pis = ua.piGetAllDetails(rs.getLong(1), null);
		assertEquals(Arrays.asList(Long.valueOf(rs.getLong(1))), res.getStartedProcessIds());
		assertTrue(!rs.next());
		db.close();
		assertEquals("acme", NameValueSet.convertNameValueSetFromByteArray(pis.dataSet.value).get("customer").ve.value);
		ua.logout();
	}

	/** An event XML dropped into the folder the server watches (FileListenerConfigFile) starts a process. */
	@Test
	public void droppedFileStartsProcess() throws Exception
	{
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		ProcessDefinitionStruct pds = plan(ua, "Claim", "Assess", "staff", "");
		pds.triggerDefinitions = new TriggerDefinitionStruct[] {trigger(ua, pds, "addControlCondition(\"/claim\");\n", "fireTrigger();\n")};
		long id = ua.createProcessDefinition(pds, null);
		ua.publishProcessDefinition(id, null);
		// dropped again while the trigger handler has not yet heard of the published plan
		File drop = new File(inbox, "claim.xml");
		for (int k = 0; k < 20 && instances(id).length == 0; k++)
		{
			Files.write(drop.toPath(), "<claim/>".getBytes("UTF-8"));
			for (int i = 0; i < 100 && drop.exists(); i++)
				Thread.sleep(50);
		}
		assertEquals(1, instances(id).length);
		assertTrue(new File(inbox, "processed/claim.xml").exists());
		// a file the trigger cannot read goes to the error folder
		File broken = new File(inbox, "broken.xml");
		Files.write(broken.toPath(), "<claim".getBytes("UTF-8"));
		for (int i = 0; i < 100 && broken.exists(); i++)
			Thread.sleep(50);
		assertTrue(new File(inbox, "error/broken.xml").exists());
		ua.logout();
	}

	/** A node trigger (type 1): an event XML makes the choice at that node of the process it correlates with. */
	@Test
	public void triggerMakesChoice() throws Exception
	{
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		ProcessDefinitionStruct pds = plan(ua, "Delivery", "Wait", "staff", "delivered");
		TriggerDefinitionStruct t = trigger(ua, pds, "addControlCondition(\"/delivery\");\naddCorrelationMap(\"order\", \"/delivery/order\");\n",
				"addAction(\"delivered\", \"true\");\nfireTrigger();\n");
		t.activityDefinitionId = pds.activityDefinitions[1].activityDefinitionId;
		t.typeId = 1;
		pds.activityDefinitions[1].triggerDefinitions = new TriggerDefinitionStruct[] {t};
		// a plan trigger starts the processes, each with its order number
		pds.triggerDefinitions = new TriggerDefinitionStruct[] {trigger(ua, pds,
				"addControlCondition(\"/ordered\");\naddDataMap(\"order\", \"/ordered/order\");\n", "fireTrigger();\n")};
		long id = ua.createProcessDefinition(pds, null);
		ua.publishProcessDefinition(id, null);
		// the trigger handler learns of the published plan by a notification, which may come later
		for (int i = 0; i < 2; i++)
			for (int k = 0; k < 50 && instances(id).length == i; k++)
			{
				Thread.sleep(k == 0 ? 0 : 100);
				ua.processTriggerEvent("<ordered><order>o" + i + "</order></ordered>");
			}
		long[] pis = instances(id);
		assertEquals(2, pis.length);
		for (int i = 0; i < 2; i++)
			waitForState(ua, pis[i], ProcessInstanceStatesEnum._PisRunning);
		TriggerResultImpl res = (TriggerResultImpl) ua.processTriggerEvent("<delivery><order>o1</order></delivery>");
		assertEquals(0, res.exceptionList.size());
		assertEquals(Long.valueOf(pis[1]), ((Object[])res.getChoicesMade().get(0))[0]);
		waitForState(ua, pis[1], ProcessInstanceStatesEnum._PisClosed);
		assertEquals(ProcessInstanceStatesEnum._PisRunning, ua.piGetAllDetails(pis[0], null).state);
		ua.logout();
	}

	/** A range of more ids than the server still holds comes whole, also the second time. */
	@Test
	public void largeIdRange() throws Exception
	{
		UserAgent ua = server.login(VERSION + "bob", "bobpw");
		for (int i = 0; i < 2; i++)
			assertEquals(1000, ua.getObjectIDRange(DbObjectTypeEnum.ProcessDefinition, 1000).numLeft());
		ua.logout();
	}

	/** A closed process archived to XML and read back by an administrator through the client API (WFAdminSession). */
	@Test
	public void archiveClosedProcess() throws Exception
	{
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		ObjectIDRange ids = ua.getObjectIDRange(DbObjectTypeEnum.ProcessDefinition, 4);
		ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
		pds.processDefinitionId = ids.consume();
		pds.label = "Note";
		long s = ids.consume(), e = ids.consume();
		pds.activityDefinitions = new ActivityDefinitionStruct[] {node(s, ActivityTypeEnum._StartNode, "Start"),
				node(e, ActivityTypeEnum._ExitNode, "Exit")};
		pds.arrowDefinitions = new ArrowDefinitionStruct[] {arrow(ids.consume(), s, e)};
		long id = ua.createProcessDefinition(pds, null);
		ua.publishProcessDefinition(id, null);
		long running = ua.pdCreateProcess(id, null);
		long pi = ua.pdCreateProcess(id, null);
		ua.piStart(pi, null);
		waitForState(ua, pi, ProcessInstanceStatesEnum._PisClosed);
		ua.logout();

		String version = Env.vVersion, build = Env.vBuild;
		try
		{
			WFAdminSession admin = adminClient();
			admin.archiveClosedProcess(pi);
			assertTrue(admin.getArchivedProcessXML(pi).indexOf("Note") >= 0);
			assertEquals(pi, admin.getArchivedProcess(pi).getId());
			// an instance that is not closed is not archived
			try
			{
				admin.archiveClosedProcess(running);
				fail("archived a process that is not closed");
			}
			catch (ModelException expected)
			{
			}
			admin.logOut();
		}
		finally
		{
			Env.vVersion = version;
			Env.vBuild = build;
		}
	}

	/** A workflow-app package of a plan carries its forms; installing it puts them back. */
	@Test
	public void appPackage() throws Exception
	{
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		// forms live under the server root (or a DMS root), which the package names by a pattern
		File form = new File(AdapterTestEnv.dir, "root/forms/approve.html");
		form.getParentFile().mkdirs();
		Files.write(form.toPath(), "<form/>".getBytes("UTF-8"));
		ProcessDefinitionStruct pds = plan(ua, "Travel", "Approve", "", "");
		FileListPD forms = new FileListPD();
		forms.addFileListElement(new FileListElement("approve", form.getPath()));
		pds.activityDefinitions[1].formPath = FileListPD.convertToXML(forms).getBytes("UTF-8");
		long id = ua.createProcessDefinition(pds, null);

		WFAppManifest manifest = ua.getWFAppManifest(new long[] {id}, null);
		assertEquals(1, manifest.getServerComponents().length);
		String pkg = ua.packageWFApp(ua.checkWFAppManifest(manifest));
		form.delete();
		ua.installWFApp(pkg);
		assertEquals("<form/>", new String(Files.readAllBytes(form.toPath()), "UTF-8"));
		ua.logout();
	}

	/** A package made through the client API into a folder of other files: those stay, only the folders the packaging made go. */
	@Test
	public void clientPackageKeepsOtherFiles() throws Exception
	{
		WFAdminSession admin = adminClient();
		File other = new File(AdapterTestEnv.dir, "out/notes/todo.txt");
		other.getParentFile().mkdirs();
		Files.write(other.toPath(), "todo".getBytes("UTF-8"));
		clientPackage(admin, newPlan(admin, "Shelf").createProcessDef().getId(), other.getParentFile().getParent());
		assertEquals("[Shelf.jar, notes]", new java.util.TreeSet(java.util.Arrays.asList(other.getParentFile().getParentFile().list())).toString());
		admin.logOut();
	}

	/** Installed with triggers disabled, a package of a plan with a node trigger and none of its own gives that trigger disabled (2). */
	@Test
	public void clientInstallDisablesNodeTriggers() throws Exception
	{
		WFAdminSession admin = adminClient();
		Plan plan = newPlan(admin, "Gate");
		Node[] nodes = plan.getNodes();
		for (int i = 0; i < nodes.length; i++)
			if (nodes[i].getName().equals("Act"))
				nodes[i].addTrigger("gateIn", 1).setState(1);
		String pkg = clientPackage(admin, plan.createProcessDef().getId(), new File(AdapterTestEnv.dir, "gate").getPath());
		WFAppInstaller installer = new WFAppInstaller();
		installer.disableTriggers();
		installer.installWFApp(admin, WFObjectFactory.getDMS(admin, "alice", "alicepw"), pkg);
		nodes = WFObjectFactory.getPlan(installer.getManifest(pkg).getTemplateIds()[0].longValue(), admin).getNodes();
		for (int i = 0; i < nodes.length; i++)
			if (nodes[i].getName().equals("Act"))
				assertEquals(2, nodes[i].getTriggers()[0].getState());
		admin.logOut();
	}

	/**
	 * Packages the plan through the client API into that folder, named after the plan; the package's
	 * path. The server's package folder is put under a DMS root for it, as the sample config has it,
	 * and the server is named for the XPDL export.
	 */
	private static String clientPackage(WFAdminSession admin, long id, String folder) throws Exception
	{
		SystemEnvironment.vTWFServerName = SystemEnvironment.vTWFServerHostName;
		WFAppPackager packager = new WFAppPackager();
		WFAppManifest manifest = packager.getManifest(admin, new long[] {id});
		manifest.setPackageName(WFObjectFactory.getPlan(id, admin).getName());
		new File(folder).mkdirs();
		String root = SystemEnvironment.vTWFServerRoot;
		SystemEnvironment.vTWFServerRoot = AdapterTestEnv.dmsRoot;
		try
		{
			return packager.packageWFApp(admin, WFObjectFactory.getDMS(admin, "alice", "alicepw"), folder + File.separator + manifest.getPackageName() + ".jar", manifest);
		}
		finally
		{
			SystemEnvironment.vTWFServerRoot = root;
		}
	}

	/** The children of a DMS folder handle are present on the server and read from their own paths. */
	@Test
	public void dmsResourceChildren() throws Exception
	{
		File doc = new File(AdapterTestEnv.dmsRoot, "shelf/note.txt");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), "kept".getBytes("UTF-8"));
		Properties p = clientProperties();
		p.setProperty("servername", SystemEnvironment.vTWFServerHostName);
		BPMSession s = BPMBase.getSession("alice", "alicepw", p);
		DMSResource[] c = new DMSResourceImpl((BPMSessionImpl) s, doc.getParent(), true).getChildren();
		assertTrue(c[0].exists());
		assertEquals("kept", new String(c[0].getContents().readAllBytes(), "UTF-8"));
		s.logOut();
	}

	/** An action agent: it takes the first choice of the work item, and names its activity in the process's title. */
	public static class Agent implements ActionAgentIntf
	{
		public String invokeService(IflowEnactmentContextIntf iec, String configFile) throws Exception
		{
			iec.setProcessTitle(iec.getCurrentActivityName() + " served with " + configFile);
			return iec.getChoices()[0];
		}
	}

	/** A work item assigned to an action agent (its role is the agent's name) is served by the agent: the process goes on. */
	@Test
	public void actionAgentServesItsWorkItem() throws Exception
	{
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		long id = ua.createProcessDefinition(plan(ua, "Automatic", "Check", "@Agent", "checked"), null);
		long pi = ua.pdCreateProcess(id, null);
		ua.piStart(pi, null);
		ProcessInstanceStruct pis = waitForState(ua, pi, ProcessInstanceStatesEnum._PisClosed);
		assertEquals("Check served with agent.conf", pis.title);
		HistoryStruct[] h = pis.historys;
		boolean chosen = false;
		for (int i = 0; i < h.length; i++)
			chosen |= h[i].eventType.startsWith("checked") && "@Agent".equals(h[i].responsible);
		assertTrue("the agent did not make the choice", chosen);
		ua.logout();
	}

	/** An attachment added in an edit of a running process (client API) is stored with it. */
	@Test
	public void processAttachment() throws Exception
	{
		WFAdminSession admin = adminClient();
		ProcessInstance pi = WFObjectFactory.getPlan(publishedPlan("Memo", "staff"), admin).createProcessInstance();
		pi.start();
		pi.startEdit();
		pi.addAttachment("memo", "/docs/memo.txt");
		pi.commitEdit();
		assertEquals("/docs/memo.txt", WFObjectFactory.getProcessInstance(pi.getId(), admin).getAttachment("memo").getPath());
		admin.logOut();
	}

	/** A session holding a running process reads what another session's edit committed: the commit drops the copies read before it. */
	@Test
	public void committedEditReachesOtherSession() throws Exception
	{
		WFAdminSession admin = adminClient();
		ProcessInstance pi = WFObjectFactory.getPlan(publishedPlan("Notice", "staff"), admin).createProcessInstance();
		pi.start();
		WFSession bob = WFObjectFactory.getWFSession(null, clientProperties());
		bob.logIn(SystemEnvironment.vTWFServerHostName + "Flow", "bob", "bobpw");
		ProcessInstance held = WFObjectFactory.getProcessInstance(pi.getId(), bob);
		String before = held.getDescription();
		pi.startEdit();
		pi.setDescription("moved to Friday");
		pi.commitEdit();
		for (int i = 0; i < 50 && before.equals(held.getDescription()); i++)
			Thread.sleep(100);
		assertEquals("moved to Friday", held.getDescription());
		bob.logOut();
		admin.logOut();
	}

	/**
	 * The starter's session reads each value a periodic process timer's script gives a data item,
	 * without a refresh: the script's change, which changes no state, raises the sequence id too.
	 */
	@Test
	public void timerChangeReachesTheStarter() throws Exception
	{
		WFAdminSession admin = adminClient();
		Plan plan = newPlan(admin, "Beats");
		plan.addDataItemRef("note", "STRING", "a");
		TimerDef td = WFObjectFactory.getTimerDef(2);
		td.setName("beat");
		td.setTime("500");
		td.addTimerAction(2).setScriptAction("UDA.note = UDA.note + 'b';");
		plan.addTimer(td);
		plan = plan.createProcessDef();
		admin.publishPlan(plan.getId());
		ProcessInstance pi = plan.createProcessInstance();
		pi.start();
		String note = pi.getDataItemValue("note");
		for (int i = 0; i < 100 && note.length() < 3; i++)
		{
			Thread.sleep(100);
			note = pi.getDataItemValue("note");
		}
		assertTrue(note, note.startsWith("abb"));
		pi.abort();
		admin.logOut();
	}

	/**
	 * A running process changed by a structural edit (client API): node B between Act and Exit (added
	 * with the designer's first label, then renamed), and a data item. Completing Act activates B, whose
	 * work item, named B, reaches its role, and completing B closes the process; the plan's other
	 * processes keep its structure.
	 */
	@Test
	public void structuralEdit() throws Exception
	{
		WFAdminSession admin = adminClient();
		Plan plan = WFObjectFactory.getPlan(publishedPlan("Grow", "staff"), admin);
		ProcessInstance other = plan.createProcessInstance();
		ProcessInstance pi = plan.createProcessInstance();
		pi.start();
		pi.startStructuralEdit();
		NodeInstance act = nodeInstance(pi, "Act");
		NodeInstance b = pi.addNodeInstance("Activity 6", Node.TYPE_ACTIVITY);
		((ActivityNodeInstance) b).setRole("staff");
		b.setName("B");
		pi.removeArrowInstance(pi.getOutArrowInstances(act.getNodeInstanceId())[0].getArrowInstanceId());
		pi.addArrowInstance("toB", act, b);
		pi.addArrowInstance("done", b, nodeInstance(pi, "Exit"));
		pi.addDataItem("note", "STRING", "hello");
		pi.commitStructuralEdit();
		choose(pi.getId(), "Act", "toB", admin);
		assertEquals("B", choose(pi.getId(), "B", "done", admin));
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		waitForState(ua, pi.getId(), ProcessInstanceStatesEnum._PisClosed);
		ua.logout();
		assertEquals("hello", WFObjectFactory.getProcessInstance(pi.getId(), admin).getDataItemValue("note"));
		other = WFObjectFactory.getProcessInstance(other.getId(), admin);
		assertEquals(plan.getId(), other.getTemplateId());
		assertEquals(3, other.getNodeInstances().length);
		admin.logOut();
	}

	/**
	 * Deactivating an arrow in a structural edit deletes the outstanding events it produced or consumed, and
	 * the commit discards them: the two events of Act -> Exit held while the process is suspended (as an
	 * enactment stopped by the suspend leaves them: Act's activation of the arrow, the arrow's arrival at
	 * Exit) leave the outstanding events, alice's held accept stays, and the resume enacts only the accept.
	 */
	@Test
	public void deactivatedArrowDiscardsItsHeldEvents() throws Exception
	{
		WFAdminSession admin = adminClient();
		ProcessInstance pi = WFObjectFactory.getPlan(publishedPlan("Held", "staff"), admin).createProcessInstance();
		pi.start();
		pi.suspend();
		NodeInstance act = nodeInstance(pi, "Act");
		WorkItem wi = WFObjectFactory.getWorkItem("alice", act.getNodeInstanceId(), admin);
		wi.accept();
		ArrowInstance out = pi.getOutArrowInstances(act.getNodeInstanceId())[0];
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		ObjectIDRange ids = ua.getObjectIDRange(DbObjectTypeEnum.History, 2);
		held(ids.consume(), pi.getId(), DbObjectTypeEnum.ActivityType, act.getNodeInstanceId(), DbObjectTypeEnum.ArrowType, out.getArrowInstanceId());
		held(ids.consume(), pi.getId(), DbObjectTypeEnum.ArrowType, out.getArrowInstanceId(), DbObjectTypeEnum.ActivityType,
				nodeInstance(pi, "Exit").getNodeInstanceId());
		assertEquals(3, ua.piGetOutStandingEvents(pi.getId(), null).length);
		pi.startStructuralEdit();
		pi.deactivateArrowInstance(out);
		pi.commitStructuralEdit();
		HistoryStruct[] left = ua.piGetOutStandingEvents(pi.getId(), null);
		assertEquals(1, left.length);
		assertEquals("__Accept:" + wi.getId(), left[0].eventType);
		pi.resume();
		assertEquals(ProcessInstanceStatesEnum._PisRunning, ua.piGetAllDetails(pi.getId(), null).state);
		assertEquals(WorkItemStatesEnum._Accepted, WFObjectFactory.getWorkItem(wi.getId(), admin).getState());
		ua.logout();
		admin.logOut();
	}

	/** Writes an event of the process held while it is suspended (handled flag 5), as the server's engine does. */
	private static void held(long id, long pi, DbObjectTypeEnum producerType, long producerId, DbObjectTypeEnum consumerType, long consumerId)
			throws Exception
	{
		HistoryStruct h = heldEvent(pi, producerType, producerId, consumerType, consumerId);
		h.historyId = id;
		DbConnection db = ServerEnvServices.dbAdapter.getConnection();
		try
		{
			db.createHistory(h);
		}
		finally
		{
			ServerEnvServices.dbAdapter.releaseConnection(db);
		}
	}

	/** An event of the process held while it is suspended (handled flag 5), as both engines write it; without its id. */
	public static HistoryStruct heldEvent(long pi, DbObjectTypeEnum producerType, long producerId, DbObjectTypeEnum consumerType, long consumerId)
	{
		HistoryStruct h = new HistoryStruct();
		h.processInstanceId = pi;
		h.eventType = "__Activate";
		h.responsible = "alice";
		h.timestamp = System.currentTimeMillis();
		h.producerType = producerType;
		h.producerId = producerId;
		h.consumerType = consumerType;
		h.consumerId = consumerId;
		h.isHandled = EventHandledTypeEnum._Suspended;
		return h;
	}

	/**
	 * A read-only data item takes the value a process is started with (ProcessInstantiator); a user's
	 * change in the running process is refused, and the caller is told.
	 */
	@Test
	public void readOnlyItemStartValue() throws Exception
	{
		WFAdminSession admin = adminClient();
		Plan plan = newPlan(admin, "Fixed code");
		plan.addDataItemRef("code", "STRING", "none");
		plan.getDataItemRef("code").markAsReadOnly(true);
		plan = plan.createProcessDef();
		admin.publishPlan(plan.getId());
		ProcessInstantiator pins = WFObjectFactory.getProcessInstantiator(plan.getId(), admin);
		Properties v = new Properties();
		v.setProperty("code", "A-17");
		pins.setDataItemValues(v);
		ProcessInstance pi = WFObjectFactory.getProcessInstance(pins.startNewProcess().getId(), admin);
		assertEquals("A-17", pi.getDataItemValue("code"));
		pi.startEdit();
		try
		{
			pi.getDataItem("code").setValue("changed");
			fail("the refused write was not reported");
		}
		catch (IllegalArgumentException expected)
		{
		}
		pi.commitEdit();
		assertEquals("A-17", WFObjectFactory.getProcessInstance(pi.getId(), admin).getDataItemValue("code"));
		admin.logOut();
	}

	/** A data item added to a running process keeps the extended attributes of the plan's other data items. */
	@Test
	public void addedDataItemKeepsExtendedAttributes() throws Exception
	{
		WFAdminSession admin = adminClient();
		Plan plan = newPlan(admin, "Weighed");
		plan.addDataItemRef("weight", "STRING", "0").setExtendedAttributes(
			DOMUtils.convertStringToDocument("<ExtendedAttributes><ExtendedAttribute Name=\"unit\" Value=\"kg\"/></ExtendedAttributes>"));
		plan = plan.createProcessDef();
		admin.publishPlan(plan.getId());
		ProcessInstance pi = plan.createProcessInstance();
		pi.start();
		pi.startStructuralEdit();
		pi.addDataItem("note", "STRING", "hello");
		pi.commitStructuralEdit();
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		String attrs = NameValueSet.convertNameValueSetFromByteArray(ua.piGetAllDetails(pi.getId(), null).dataSet.value).get("weight").extendedAttributes;
		ua.logout();
		assertTrue(attrs, attrs.indexOf("kg") >= 0);
		admin.logOut();
	}

	/**
	 * A plan with a data item of a type the client API has no name for (the server's DOUBLE) gets no
	 * process instantiator: none of its items stands for another.
	 */
	@Test
	public void instantiatorRefusesUnknownDataItemType() throws Exception
	{
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		ProcessDefinitionStruct pds = plan(ua, "Ratios", "Act", "staff", "");
		pds.dataset.elements = new DataSetDefinitionElementStruct[] {new DataSetDefinitionElementStruct("code", DataTypeEnum._DtString, "a"),
				new DataSetDefinitionElementStruct("ratio", DataTypeEnum._DtDouble, "0.5")};
		long id = ua.createProcessDefinition(pds, null);
		ua.publishProcessDefinition(id, null);
		ua.logout();
		WFAdminSession admin = adminClient();
		try
		{
			WFObjectFactory.getProcessInstantiator(id, admin);
			fail("the data item ratio was taken");
		}
		catch (ModelInternalException expected)
		{
		}
		admin.logOut();
	}

	/**
	 * A process's history reads back through the client API: the change of a tracked data item by
	 * the init script (44), and the text of a failed node script (10405) on the event it failed (40, 43).
	 */
	@Test
	public void historyWithScriptError() throws Exception
	{
		WFAdminSession admin = adminClient();
		Plan plan = newPlan(admin, "History");
		for (Node n : plan.getNodes())
			if (n.getType() == Node.TYPE_ACTIVITY)
				n.setEpilogueScript("x = (;");
		plan.addDataItemRef("note", "STRING", "none").markUdaTracking(true);
		plan.setInitScript("setProcessAttribute('note', 'STRING', 'set');");
		plan = plan.createProcessDef();
		admin.publishPlan(plan.getId());
		ProcessInstance pi = plan.createProcessInstance();
		pi.start();
		try
		{
			choose(pi.getId(), "Act", "done", admin);
			fail("the epilogue script fails");
		}
		catch (ModelException expected)
		{
		}
		String failed = "", tracked = "";
		IflowEnumeration h = WFObjectFactory.getProcessInstance(pi.getId(), admin).getHistory(new int[] {40, 43, 44});
		while (h.hasMoreElements())
		{
			Hashtable e = (Hashtable) h.nextElement();
			if (!"".equals(e.get(43)))
				failed += e.get(40) + "|" + e.get(43);
			for (TrackedUDARecord r : (TrackedUDARecord[]) e.get(44))
				tracked += r.getName() + ":" + r.getOldValue() + "->" + r.getNewValue();
		}
		assertEquals("ERR:Evaluation of script failed. (syntax error)|ERR:Evaluation of script failed. (syntax error)", failed);
		assertEquals("note:none->set", tracked);
		admin.logOut();
	}

	/**
	 * Processes of a plan's version 1.0 migrated to its version 2.0 (node C after the active node Act,
	 * one data item more) run on it to their end; one moved to a plan without Act is not migrated.
	 */
	@Test
	public void migrateProcess() throws Exception
	{
		WFAdminSession admin = adminClient();
		Plan v1 = WFObjectFactory.getPlan(publishedPlan("Moving", "staff"), admin);
		Properties p = clientProperties();
		p.setProperty("servername", SystemEnvironment.vTWFServerHostName);
		BPMSession s = BPMBase.getSession("alice", "alicepw", p);
		Plan v2 = s.getPlan(s.getAdmin().createPlanVersion("Moving", "C after Act"));
		v2.startEdit();
		Node act = null, exit = null;
		for (Node n : v2.getNodes())
			if (n.getType() != Node.TYPE_START)
				if (n.getType() == Node.TYPE_EXIT) exit = n; else act = n;
		Arrow done = act.getOutgoingArrows()[0];
		v2.removeArrow(done.getArrowId());
		Node c = v2.addNode("C", Node.TYPE_ACTIVITY);
		c.setRole("staff");
		v2.addArrow("toC", act, c);
		v2.addArrow("done", c, exit);
		v2.addDataItemRef("extra", "STRING", "x");
		v2.commitEdit();
		s.logOut();
		long[] ids = new long[3];
		for (int i = 0; i < ids.length; i++)
		{
			ProcessInstance pi = v1.createProcessInstance();
			pi.start();
			ids[i] = pi.getId();
		}
		ProcessMigrationResult r = admin.migrateProcess(new long[] {ids[0], ids[1]}, v2.getId(), false);
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		for (int i = 0; i < 2; i++)
		{
			assertTrue(String.valueOf(r.getException(ids[i])), r.isSuccess(ids[i]));
			ProcessInstance pi = WFObjectFactory.getProcessInstance(ids[i], admin);
			assertEquals(v2.getId(), pi.getTemplateId());
			assertEquals(4, pi.getNodeInstances().length);
			assertEquals(3, pi.getArrowInstances().length);
			assertEquals("x", pi.getDataItemValue("extra"));
			choose(ids[i], "Act", "toC", admin);
			choose(ids[i], "C", "done", admin);
			waitForState(ua, ids[i], ProcessInstanceStatesEnum._PisClosed);
		}
		long elsewhere = ua.createProcessDefinition(plan(ua, "NoAct", "Other", "staff", ""), null);
		ua.logout();
		r = admin.migrateProcess(new long[] {ids[2]}, elsewhere, false);
		assertFalse(r.isSuccess(ids[2]));
		assertEquals(v1.getId(), WFObjectFactory.getProcessInstance(ids[2], admin).getTemplateId());
		admin.logOut();
	}

	/** A sorted list read by id (WFObjectList.getNextBatch(id, n), getPreviousBatch) keeps the sort. */
	@Test
	public void sortedBatchesById() throws Exception
	{
		long b = publishedPlan("Sorted B", "staff"), a = publishedPlan("Sorted A", "staff");
		WFAdminSession admin = adminClient();
		WFObjectList list = WFObjectFactory.getWFObjectList(admin);
		list.addSortOrder(ListFieldsEnum._LfProcessDefinitionLabel, true);
		list.openBatchedList(FilterEnum._AllProcessDefinitions);
		Object[] next = list.getNextBatch(0L, 1000);
		Object[] previous = list.getPreviousBatch(Long.MAX_VALUE, 1000);
		assertEquals(next.length, previous.length);
		assertTrue(indexOf(next, a) >= 0 && indexOf(next, a) < indexOf(next, b));
		list.closeList();
		admin.logOut();
	}

	/** A start-process trigger made through the client API fires once its own state is active (1). */
	@Test
	public void clientApiTrigger() throws Exception
	{
		WFAdminSession admin = adminClient();
		Plan plan = WFObjectFactory.getPlan();
		plan.setWFSession(admin);
		plan.startEdit();
		plan.setName("Parcel");
		Node start = plan.addNode("Start", ActivityTypeEnum._StartNode);
		start.setPosition(new Point(50, 100));
		Node ship = plan.addNode("Ship", ActivityTypeEnum._ActivityNode);
		ship.setPosition(new Point(250, 100));
		ship.setRole("staff");
		start.addArrow("go", ship);
		TriggerDef t = plan.addTrigger("parcelIn", 0);
		t.addControlCondition("/parcel");
		t.setState(1);
		plan = plan.createProcessDef();
		admin.publishPlan(plan.getId());
		// the trigger handler learns of the published plan by a notification, which may come later
		for (int k = 0; k < 50 && instances(plan.getId()).length == 0; k++)
		{
			Thread.sleep(k == 0 ? 0 : 100);
			WFObjectFactory.processTriggerEvent("<parcel/>", admin);
		}
		assertEquals(1, instances(plan.getId()).length);
		admin.logOut();
	}

	/**
	 * A new plan saved by commitEdit (not createProcessDef) is the stored plan: its name, and an id
	 * from the server to publish it by, not the one the client counted for it locally.
	 */
	@Test
	public void newPlanCommitEdit() throws Exception
	{
		WFAdminSession admin = adminClient();
		Plan plan = WFObjectFactory.getPlan();
		// another client's plan stored under the id this client counted for its new plan
		UserAgent ua = server.adminLogin(VERSION + "bob", "bobpw");
		ProcessDefinitionStruct other = new ProcessDefinitionStruct();
		other.processDefinitionId = plan.getId();
		other.label = "Counted";
		other.activityDefinitions = new ActivityDefinitionStruct[0];
		other.arrowDefinitions = new ArrowDefinitionStruct[0];
		ua.createProcessDefinition(other, null);
		ua.logout();
		plan.setWFSession(admin);
		plan.startEdit();
		plan.setName("Notice");
		plan.addArrow("go", plan.addNode("Start", Node.TYPE_START), plan.addNode("Exit", Node.TYPE_EXIT));
		plan.commitEdit();
		assertEquals("Notice", plan.getName());
		admin.publishPlan(plan.getId());
		assertEquals(1, WFObjectFactory.getPlan(plan.getId(), admin).getState());
		admin.logOut();
	}

	/**
	 * The plans a session holds follow another session's publishing without being read again: the
	 * published version and the one it obsoletes (MetaDataPublishingTest reads its own Plan objects).
	 */
	@Test
	public void heldPlansFollowPublish() throws Exception
	{
		UserAgent ua = server.adminLogin(VERSION + "bob", "bobpw");
		long v1 = ua.createProcessDefinition(plan(ua, "Held", "Act", "", ""), null);
		long v2 = ua.createProcDefVersionForName("Held", "second version", null);
		WFAdminSession admin = adminClient();
		Plan p1 = WFObjectFactory.getPlan(v1, admin);
		assertEquals(0, p1.getState());
		ua.publishProcessDefinition(v1, null);
		assertEquals(1, state(p1, 1));
		ua.publishProcessDefinition(v2, null);
		assertEquals(3, state(p1, 3));
		ua.logout();
		admin.logOut();
	}

	/** The plan's state once it is the expected one, or after 5 s. */
	private static int state(Plan p, int expected) throws Exception
	{
		for (int i = 0; i < 50 && p.getState() != expected; i++)
			Thread.sleep(100);
		return p.getState();
	}

	/**
	 * A plan name's versions after deletes (BPMTest's cleanup, then its plan created again): a
	 * version is made from the latest one left, and each new version gets the next number.
	 */
	@Test
	public void planVersionsAfterDelete() throws Exception
	{
		Properties p = clientProperties();
		p.setProperty("servername", SystemEnvironment.vTWFServerHostName);
		BPMSession s = BPMBase.getSession("alice", "alicepw", p);
		s.deletePlan(savedPlan(s, "Again"));
		savedPlan(s, "Again");
		s.getAdmin().createPlanVersion("Again", "after delete");
		s.getAdmin().createPlanVersion("Again", "next");
		PlanVersionHistoryElement[] h = s.getPlanVersionHistory("Again");
		assertEquals(3, h.length);
		for (int i = 1; i < h.length; i++)
			assertEquals(h[0].getMajorVersion() + i, h[i].getMajorVersion());
		s.deletePlan(h[2].getPlanId());
		s.getAdmin().createPlanVersion("Again", "after the latest was deleted");
		s.logOut();
	}

	/** A version made from a named one (BPMTest's createPlanVersion(name, comment, "1.0")) takes its data items' values. */
	@Test
	public void planVersionFromNamedVersion() throws Exception
	{
		Properties p = clientProperties();
		p.setProperty("servername", SystemEnvironment.vTWFServerHostName);
		BPMSession s = BPMBase.getSession("alice", "alicepw", p);
		Plan plan = s.newPlan();
		plan.startEdit();
		plan.setName("FromOne");
		plan.addDataItemRef("amount", "STRING", "42");
		plan.addArrow("go", plan.addNode("Start", Node.TYPE_START), plan.addNode("Exit", Node.TYPE_EXIT));
		plan.createProcessDef();
		s.getAdmin().createPlanVersion("FromOne", "next");
		Plan v = s.getPlan(s.getAdmin().createPlanVersion("FromOne", "from 1.0", "1.0"));
		assertEquals("3.0", v.getVersion());
		assertEquals("42", v.getDataItemRef("amount").getValue());
		s.logOut();
	}

	/** A sub-process is among its starter's active processes (list 4) by its parent's id (field 13), where FlowPath looks for it. */
	@Test
	public void subProcessListedForStarter() throws Exception
	{
		publishedPlan("Part", "staff");
		WFAdminSession admin = adminClient();
		Plan plan = WFObjectFactory.getPlan();
		plan.setWFSession(admin);
		plan.startEdit();
		plan.setName("Whole");
		Node sub = plan.addNode("Sub", Node.TYPE_SUB_PROCESS);
		sub.setSubPlanName("Part");
		plan.addArrow("go", plan.addNode("Start", Node.TYPE_START), sub);
		plan.addArrow("done", sub, plan.addNode("Exit", Node.TYPE_EXIT));
		plan = plan.createProcessDef();
		admin.publishPlan(plan.getId());
		ProcessInstance pi = plan.createProcessInstance();
		pi.start();
		Object[] children = null;
		for (int i = 0; i < 50 && (children == null || children.length == 0); i++)
		{
			Thread.sleep(i == 0 ? 0 : 100);
			WFObjectList list = WFObjectFactory.getWFObjectList(admin);
			list.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_PARENTID, "=", "'" + pi.getId() + "'");
			list.openBatchedList(FilterEnum._MyActiveProcesses);
			children = list.getNextBatch(0L, 99);
			list.closeList();
		}
		assertEquals(1, children.length);
		assertEquals(pi.getId(), ((ProcessInstance) children[0]).getParentProcessId());
		admin.logOut();
	}

	/**
	 * FlowPath (README) drives FlowPathSimple.xpdl to its end: the Work node's role, the group
	 * managers, gives alice and bob the work item, and only its own process's work items are listed.
	 */
	@Test
	public void flowPathRunsXpdl() throws Exception
	{
		// a running process of another plan, with work items of its own
		WFAdminSession admin = adminClient();
		WFObjectFactory.getPlan(publishedPlan("Elsewhere", "staff"), admin).createProcessInstance().start();
		admin.logOut();
		StringWriter out = new StringWriter();
		// bob starts the process (managers is the AdminRole here); a role that is no group would give him the work
		TestRecorderText tr = recorder(out, "bob", "FlowPathSimple.xpdl");
		tr.getProps().setProperty("PasswordMap", "alice:alicepw,bob:bobpw");
		new FlowPath().runTests(tr);
		assertEquals(out.toString(), 1, tr.passedCount());
		assertEquals(out.toString(), 0, tr.failedCount());
		assertTrue(out.toString(), out.toString().contains(" Work @ alice"));
		assertFalse(out.toString(), out.toString().contains(" Act @ "));
	}

	/**
	 * ProcessMigrationTest (README) migrates its five running processes of PiMigrationOriginal.xpdl to
	 * PiMigrationNew.xpdl and finds each on the new plan, with its nodes, arrows and data items.
	 */
	@Test
	public void processMigrationTestPasses() throws Exception
	{
		StringWriter out = new StringWriter();
		TestRecorderText tr = recorder(out, "alice");
		new ProcessMigrationTest().runTests(tr);
		assertEquals(out.toString(), 0, tr.failedCount());
		assertEquals(out.toString(), 26, tr.passedCount());
	}

	/**
	 * DueDateApiTest (README) sets due dates on the plans it imports (they stay editable), finds
	 * their work items by due date, and none of a suspended process; with SupportGroupWorkItem too
	 * (the plans' role script gives the work item to the initiator, not to a group).
	 */
	@Test
	public void dueDateApiTestPasses() throws Exception
	{
		// its XPDL export names the server (ServerName, which the test configuration leaves out)
		SystemEnvironment.vTWFServerName = SystemEnvironment.vTWFServerHostName;
		StringWriter out = new StringWriter();
		TestRecorderText tr = recorder(out, "alice");
		SystemEnvironment.vSupportGroupWorkItem = true;
		try
		{
			new DueDateApiTest().runTests(tr);
		}
		finally
		{
			SystemEnvironment.vSupportGroupWorkItem = false;
		}
		assertEquals(out.toString(), 0, tr.failedCount());
		assertEquals(out.toString(), 27, tr.passedCount());
	}

	/** A test frame recorder for the test directory src/main/resources/testframe (and the arguments after it), logged in as user. */
	public static TestRecorderText recorder(StringWriter out, String user, String... args) throws Exception
	{
		String dir = "src/main/resources/testframe/";
		String[] all = new String[args.length + 1];
		all[0] = dir;
		System.arraycopy(args, 0, all, 1, args.length);
		TestRecorderText tr = new TestRecorderText(out, true, all, dir);
		Properties props = clientProperties();
		props.setProperty("servername", SystemEnvironment.vTWFServerHostName);
		props.setProperty("username", user);
		props.setProperty("password", user + "pw");
		tr.setProps(props);
		return tr;
	}

	/**
	 * The administrator's work-item refresh (the WIRefresh tool): the work items of a running
	 * process follow its node's role again, and the answer is the XML the client reads.
	 */
	@Test
	public void workItemRefresh() throws Exception
	{
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		long pi = ua.pdCreateProcess(publishedPlan("Refresh", "managers"), null);
		ua.piStart(pi, null);
		ProcessInstanceStruct pis = waitForState(ua, pi, ProcessInstanceStatesEnum._PisRunning);
		// the work was handed to carol, who is not a manager
		ua.piReassign(pi, pis.activities[1].activityInstanceId, new String[] {"carol"}, null);
		ua.logout();
		WFAdminSession admin = adminClient();
		String xml = admin.refreshWIforProcess(pi, true);
		admin.logOut();
		assertTrue(xml, xml.indexOf("<success><Process id=\"" + pi + "\"") > 0 && xml.indexOf("status=\"refreshed\"") > 0);
		Connection db = DriverManager.getConnection(AdapterTestEnv.DB_URL, "postgres", "");
		PreparedStatement ps = db.prepareStatement("SELECT responsible FROM WorkItem WHERE processInstanceId = ? ORDER BY responsible");
		ps.setLong(1, pi);
		ResultSet rs = ps.executeQuery();
		String responsibles = "";
		while (rs.next())
			responsibles += rs.getString(1) + " ";
		db.close();
		assertEquals("alice bob ", responsibles);
	}

	/**
	 * Lists open in another session follow: a new plan appears in alice's plans (9), a committed edit of it
	 * reaches the other session's copy and that list; a work item handed to a sub process leaves her active work
	 * items (11) and comes back, accepted (10), when the sub process ends.
	 */
	@Test
	public void otherSessionFollowsPlanAndSubProcess() throws Exception
	{
		WFAdminSession admin = adminClient(), other = adminClient();
		final java.util.Vector seen = new java.util.Vector();
		com.belnonex.iflow.model.event.WFObjectListListener l = new com.belnonex.iflow.model.event.WFObjectListListener() {
			public void objectAdded(Object o) { seen.add("added " + id(o)); }
			public void objectModified(Object o) { seen.add("modified " + id(o)); }
			public void objectRemoved(Object o) { seen.add("removed " + id(o)); }
		};
		WFObjectList plans = WFObjectFactory.getWFObjectList(other), active = WFObjectFactory.getWFObjectList(other),
				accepted = WFObjectFactory.getWFObjectList(other);
		plans.openListWithNotification(FilterEnum._MyProcessDefinitions, l);
		Plan plan = newPlan(admin, "Listed").createProcessDef();
		await(seen, "added " + plan.getId());
		Plan held = WFObjectFactory.getPlan(plan.getId(), other);
		assertEquals("Listed", held.getName());
		plan.startEdit();
		plan.setName("Relisted");
		plan.setDesc("told");
		plan.commitEdit();
		await(seen, "modified " + plan.getId());
		for (int i = 0; i < 50 && !"Relisted".equals(held.getName()); i++)
			Thread.sleep(100);
		assertEquals("Relisted", held.getName());
		assertEquals("told", held.getDesc());

		ProcessInstance pi = WFObjectFactory.getPlan(publishedPlan("Handing", "staff"), admin).createProcessInstance();
		pi.start();
		long ni = nodeInstance(WFObjectFactory.getProcessInstance(pi.getId(), admin), "Act").getNodeInstanceId();
		WorkItem wi = WFObjectFactory.getWorkItem("alice", ni, admin);
		active.openListWithNotification(FilterEnum._MyActiveWorkItems, l);
		accepted.openListWithNotification(FilterEnum._MyAcceptedWorkItems, l);
		Plan handed = newPlan(admin, "Handed").createProcessDef();
		admin.publishPlan(handed.getId());
		long sub = wi.startSubProcess(handed.getId());
		await(seen, "removed " + wi.getId());
		choose(sub, "Act", "done", admin);
		await(seen, "added " + wi.getId());
		plans.closeListWithNotification(l);
		active.closeListWithNotification(l);
		accepted.closeListWithNotification(l);
		other.logOut();
		admin.logOut();
	}

	private static long id(Object o)
	{
		return o instanceof Plan ? ((Plan) o).getId() : ((WorkItem) o).getId();
	}

	/** Waits (at most about ten seconds) until the list listener has seen that. */
	private static void await(java.util.Vector seen, String what) throws Exception
	{
		for (int i = 0; i < 100 && !seen.contains(what); i++)
			Thread.sleep(100);
		assertTrue(what + " in " + seen, seen.contains(what));
	}

	/** The client API's administrator session (alice), with the test configuration's version and build. */
	private static WFAdminSession adminClient() throws Exception
	{
		WFAdminSession admin = WFObjectFactory.getWFAdminSession();
		admin.initForApplication(null, clientProperties());
		admin.logIn(SystemEnvironment.vTWFServerHostName + "Flow", "alice", "alicepw");
		return admin;
	}

	public static Properties clientProperties()
	{
		Env.vVersion = "test";
		Env.vBuild = "1";
		Properties p = new Properties();
		p.setProperty("TWFTransportType", "RMI");
		p.setProperty("java.naming.provider.url", "rmi://127.0.0.1:" + AdapterTestEnv.rmiPort);
		return p;
	}

	/** A new plan of that name in edit through the client API: Start -> Act (staff) -> Exit. */
	private static Plan newPlan(WFAdminSession admin, String name) throws Exception
	{
		Plan plan = WFObjectFactory.getPlan();
		plan.setWFSession(admin);
		plan.startEdit();
		plan.setName(name);
		Node act = plan.addNode("Act", Node.TYPE_ACTIVITY);
		act.setRole("staff");
		plan.addArrow("go", plan.addNode("Start", Node.TYPE_START), act);
		plan.addArrow("done", act, plan.addNode("Exit", Node.TYPE_EXIT));
		return plan;
	}

	/** A published plan Start -> Act (the role) -> Exit of that label, published by alice. */
	public static long publishedPlan(String label, String role) throws Exception
	{
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		long id = ua.createProcessDefinition(plan(ua, label, "Act", role, ""), null);
		ua.publishProcessDefinition(id, null);
		ua.logout();
		return id;
	}

	/** A plan Start -> activity (of the role) -> Exit, its ids from the server; the arrow out of the activity labelled choice. */
	public static ProcessDefinitionStruct plan(UserAgent ua, String label, String activity, String role, String choice) throws Exception
	{
		ObjectIDRange ids = ua.getObjectIDRange(DbObjectTypeEnum.ProcessDefinition, 6);
		ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
		pds.processDefinitionId = ids.consume();
		pds.label = label;
		long s = ids.consume(), r = ids.consume(), e = ids.consume();
		pds.activityDefinitions = new ActivityDefinitionStruct[] {node(s, ActivityTypeEnum._StartNode, "Start"),
				node(r, ActivityTypeEnum._ActivityNode, activity), node(e, ActivityTypeEnum._ExitNode, "Exit")};
		pds.activityDefinitions[1].role = role;
		pds.arrowDefinitions = new ArrowDefinitionStruct[] {arrow(ids.consume(), s, r), arrow(ids.consume(), r, e)};
		pds.arrowDefinitions[1].label = choice;
		return pds;
	}

	/** An active trigger of the plan, with those conditions and actions. */
	private static TriggerDefinitionStruct trigger(UserAgent ua, ProcessDefinitionStruct pds, String conditions, String actions) throws Exception
	{
		TriggerDefinitionStruct t = new TriggerDefinitionStruct();
		t.id = ua.getObjectIDRange(DbObjectTypeEnum.ProcessDefinition, 1).consume();
		t.processDefinitionId = pds.processDefinitionId;
		t.state = 1;
		t.conditions = conditions;
		t.actions = actions;
		return t;
	}

	/** A plan Start -> Exit of that name, saved; its id. */
	private static long savedPlan(BPMSession s, String name) throws Exception
	{
		Plan plan = s.newPlan();
		plan.startEdit();
		plan.setName(name);
		plan.addArrow("go", plan.addNode("Start", Node.TYPE_START), plan.addNode("Exit", Node.TYPE_EXIT));
		return plan.createProcessDef().getId();
	}

	private static int indexOf(Object[] plans, long id)
	{
		for (int i = 0; i < plans.length; i++)
			if (((Plan) plans[i]).getId() == id)
				return i;
		return -1;
	}

	private static NodeInstance nodeInstance(ProcessInstance pi, String name) throws Exception
	{
		NodeInstance[] nis = pi.getNodeInstances();
		for (int i = 0; i < nis.length; i++)
			if (nis[i].getName().equals(name))
				return nis[i];
		return null;
	}

	/** Makes the choice on alice's work item of the node of that name in the process; returns the work item's name. */
	private static String choose(long pi, String node, String choice, WFSession s) throws Exception
	{
		long ni = nodeInstance(WFObjectFactory.getProcessInstance(pi, s), node).getNodeInstanceId();
		WorkItem wi = WFObjectFactory.getWorkItem("alice", ni, s);
		wi.makeChoice(choice);
		return wi.getName();
	}

	/** The ids of the plan's process instances, in the order of creation. */
	private static long[] instances(long planId) throws Exception
	{
		Connection db = DriverManager.getConnection(AdapterTestEnv.DB_URL, "postgres", "");
		PreparedStatement ps = db.prepareStatement("SELECT processInstanceId FROM ProcessInstance WHERE processDefinitionId = ? ORDER BY 1");
		ps.setLong(1, planId);
		ResultSet rs = ps.executeQuery();
		java.util.Vector v = new java.util.Vector();
		while (rs.next())
			v.addElement(Long.valueOf(rs.getLong(1)));
		db.close();
		long[] r = new long[v.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = ((Long) v.elementAt(i)).longValue();
		return r;
	}

	private static boolean receivedWorkItemEvent(Queue events, long pi) throws Exception
	{
		for (int i = 0; i < 50; i++)
		{
			while (events.size() > 0)
			{
				Object o = events.remove();
				if (o instanceof WINotificationData && ((WINotificationData) o).eventClass == NotificationClassEnum._WorkItem)
					return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	public static ProcessInstanceStruct waitForState(UserAgent ua, long pi, int state) throws Exception
	{
		ProcessInstanceStruct pis = ua.piGetAllDetails(pi, null);
		for (int i = 0; i < 100 && pis.state != state; i++)
		{
			Thread.sleep(100);
			pis = ua.piGetAllDetails(pi, null);
		}
		assertEquals(state, pis.state);
		return pis;
	}

	private static ActivityDefinitionStruct node(long id, int type, String label)
	{
		ActivityDefinitionStruct a = new ActivityDefinitionStruct();
		a.activityDefinitionId = id;
		a.activityTypeId = type;
		a.label = label;
		return a;
	}

	private static ArrowDefinitionStruct arrow(long id, long src, long target)
	{
		ArrowDefinitionStruct a = new ArrowDefinitionStruct();
		a.arrowDefinitionId = id;
		a.srcActivityDefinitionId = src;
		a.targetActivityDefinitionId = target;
		return a;
	}

	/**
	 * A timer removed from a running node in an edit (client API) does not fire: its escalation to
	 * carol does not run while the edit is open; the node's other timer fires after the commit (its
	 * script writes note).
	 */
	@Test
	public void removedNodeTimerStops() throws Exception
	{
		WFAdminSession admin = adminClient();
		Plan plan = newPlan(admin, "Timed node");
		plan.addDataItemRef("note", "STRING", "");
		for (Node n : plan.getNodes())
			if (n.getType() == Node.TYPE_ACTIVITY)
			{
				n.setRole("managers");
				TimerDef keep = WFObjectFactory.getTimerDef(0);
				keep.setName("keep");
				keep.setTime("6000");
				keep.addTimerAction(2).setScriptAction("sec.setProcessAttribute('note', 'kept');");
				n.addTimer(keep);
				TimerDef drop = WFObjectFactory.getTimerDef(0);
				drop.setName("drop");
				drop.setTime("1000");
				drop.addTimerAction(3).setEscalateActionNameList("carol");
				n.addTimer(drop);
			}
		plan = plan.createProcessDef();
		admin.publishPlan(plan.getId());
		ProcessInstance pi = plan.createProcessInstance();
		pi.start();
		pi.startStructuralEdit();
		NodeInstance act = nodeInstance(pi, "Act");
		for (TimerDef td : act.getTimers())
			if ("drop".equals(td.getName()))
				act.removeTimer(td);
		// the removed timer is due while the edit is open
		Thread.sleep(3000);
		pi.commitStructuralEdit();
		UserAgent ua = server.adminLogin(VERSION + "alice", "alicepw");
		String note = "";
		for (int i = 0; i < 100 && !"kept".equals(note); i++)
		{
			Thread.sleep(100);
			note = NameValueSet.convertNameValueSetFromByteArray(ua.piGetAllDetails(pi.getId(), null).dataSet.value).get("note").ve.value;
		}
		ua.logout();
		assertEquals("kept", note);
		Connection db = DriverManager.getConnection(AdapterTestEnv.DB_URL, "postgres", "");
		PreparedStatement ps = db.prepareStatement("SELECT count(*) FROM WorkItem WHERE responsible = 'carol' AND processInstanceId = ?");
		ps.setLong(1, pi.getId());
		ResultSet rs = ps.executeQuery();
		rs.next();
		assertEquals(0, rs.getInt(1));
		db.close();
		admin.logOut();
	}
}
