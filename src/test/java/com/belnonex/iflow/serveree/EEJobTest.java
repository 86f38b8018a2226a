package com.belnonex.iflow.serveree;

import com.belnonex.iflow.server.dataobjects.TimerTimeSpecEnum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.BpmProperties;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.gui.planview.BranchInfo;
import com.belnonex.iflow.gui.planview.CondNodeModel;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.model.util.ComplexConditionHelper;
import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.bpm.Filter;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.ProcessMigrationResult;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.server.ServerJobTest;
import com.belnonex.iflow.server.intf.ActionAgentIntf;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.serveree.impl.serverimpl.EEServerBootstrap;
import com.belnonex.iflow.serveree.impl.serverimpl.EnactmentSB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EJB edition's job through the client API (TWFTransportType=EE): the conf/ee settings in a
 * temp copy pointed at a database of this JVM's own and the LDAP stand-in on a free port, the
 * container embedded with its base in the temp directory, the client reaching it as a remote one
 * (OpenEJB's ejbd protocol, the JMS broker's TCP port).
 */
public class EEJobTest
{
	private static final String DB = "iflow_ee_" + ProcessHandle.current().pid();
	private static File dir;
	private static Properties client = new Properties();

	@BeforeClass
	public static void boot() throws Exception
	{
		dir = Files.createTempDirectory("iflow-ee").toFile();
		File conf = new File(dir, "conf");
		conf.mkdirs();
		AdapterTestEnv.sql("postgres", "DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
		AdapterTestEnv.sql("postgres", "CREATE DATABASE " + DB);
		AdapterTestEnv.sql(DB, new String(EEJobTest.class.getResourceAsStream("/sql/iflow-postgresql.sql").readAllBytes(), "UTF-8"));
		String dbUrl = "jdbc:postgresql://127.0.0.1:5432/" + DB;
		int ldapPort = AdapterTestEnv.freePort();
		File ldif = new File(dir, "users.ldif");
		Files.copy(EEJobTest.class.getResourceAsStream("/adapters/iflow-users.ldif"), ldif.toPath());
		standin.ldap.LdapLauncher.start(ldif.getPath(), ldapPort, "dc=example,dc=com");

		// the server's settings: conf/ee/ibpm.properties with this test's ports, database and logs
		Properties ibpm = new Properties();
		ibpm.load(new FileInputStream("conf/ee/ibpm.properties"));
		ibpm.setProperty("LDAPServer", "ldap://127.0.0.1:" + ldapPort);
		ibpm.setProperty("DBADriverUrl", dbUrl);
		File root = new File(dir, "root");
		new File(root, "bin").mkdirs();
		// an action agent: the work items of "@Agent" are served by the class Agent below
		Files.writeString(new File(root, "ActionAgents.xml").toPath(), "<ActionAgents><ActionAgent Name=\"@Agent\" ClassName=\""
			+ Agent.class.getName() + "\" ConfigFile=\"agent.conf\"/></ActionAgents>");
		String dms = new File(dir, "dms").getPath();
		ibpm.setProperty("ServerRoot", root.getPath());
		ibpm.setProperty("DMSRoot", dms + ",db://dmsroot");
		Files.writeString(new File(root, "bin/DmsCollections.xml").toPath(), "<DmsCollections><Dms><Path>" + dms
			+ "</Path><ImplementationClass>com.belnonex.iflow.dmsadapter.impl.FileSystemDmsSessionImpl</ImplementationClass></Dms>"
			+ "<Dms><Path>db://dmsroot</Path><ImplementationClass>com.belnonex.iflow.dmsadapter.impl.DBDMSSessionImpl</ImplementationClass></Dms></DmsCollections>");
		for (String k : ibpm.stringPropertyNames())
			if (k.endsWith("LogFile") || k.endsWith("DebugFile"))
				ibpm.setProperty(k, new File(dir, k + ".log").getPath());
		ibpm.store(new FileOutputStream(new File(conf, "ibpm.properties")), null);

		// the "ibpm" bundle on the test classpath is the one of the other tests: load this one instead
		Class.forName("com.belnonex.iflow.commonee.SystemEnvironment");
		String serverType = com.belnonex.iflow.commonee.SystemEnvironment.vServerType;
		Method load = BaseSystemEnvironment.class.getDeclaredMethod("loadProperties", BpmProperties.class);
		load.setAccessible(true);
		BpmProperties settings = new BpmProperties();
		settings.load(new FileInputStream(new File(conf, "ibpm.properties")));
		load.invoke(null, settings);
		com.belnonex.iflow.commonee.SystemEnvironment.loadProperties();
		com.belnonex.iflow.common.SystemEnvironment env = new com.belnonex.iflow.common.SystemEnvironment(conf.getPath());
		com.belnonex.iflow.commonee.SystemEnvironment.vServerType = serverType;
		com.belnonex.iflow.dmsadapter.Env.sysEnv = env;
		com.belnonex.iflow.ddframework.Env.sysEnv = env;

		// the container: conf/ee/openejb.properties with this test's database and ports, its files in
		// the temp directory
		Properties ejb = new Properties();
		ejb.load(new FileInputStream("conf/ee/openejb.properties"));
		ejb.setProperty("IFlowDB.JdbcUrl", dbUrl);
		ejb.setProperty("openejb.home", dir.getPath());
		ejb.setProperty("openejb.base", dir.getPath());
		int ejbd = AdapterTestEnv.freePort();
		int broker = AdapterTestEnv.freePort();
		ejb.setProperty("ejbd.port", "" + ejbd);
		ejb.setProperty("IFlowJmsRA.BrokerXmlConfig", ejb.getProperty("IFlowJmsRA.BrokerXmlConfig").replace(":61616", ":" + broker));
		for (String k : ejb.stringPropertyNames())
			if (k.startsWith("java.naming.") || k.startsWith("openejb.") || k.startsWith("org.apache.activemq."))
				System.setProperty(k, ejb.getProperty(k));
		com.belnonex.iflow.serveree.impl.serverimpl.EEServerBootstrap.bindDataSource(new InitialContext(ejb));
		// the client as in another process: conf/ee/iFlowClient.properties, through ejbd and the broker's TCP port
		client.load(new FileInputStream("conf/ee/iFlowClient.properties"));
		client.setProperty("NamingProviderURL", "ejbd://127.0.0.1:" + ejbd);
		client.setProperty("JmsNamingProviderURL", "tcp://127.0.0.1:" + broker);
	}

	@AfterClass
	public static void cleanUp() throws Exception
	{
		try {
			org.apache.openejb.OpenEJB.destroy();
		}
		finally {
			AdapterTestEnv.sql("postgres", "DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
			if (dir != null)
				Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		}
	}

	@Test
	public void planToClosedInstance() throws Exception
	{
		try {
			logIn("alice", "wrongpw");
			fail("a wrong password is refused");
		}
		catch (Exception e) {
		}
		WFSession wfs = logIn("alice", "alicepw");

		Plan plan = WFObjectFactory.getPlan();
		plan.setWFSession(wfs);
		plan.startEdit();
		plan.setName("EEJob" + System.currentTimeMillis());
		plan.addDataItemRef("amount", DataItemRef.TYPE_INTEGER, "5");
		Node st = plan.addNode("Start", Node.TYPE_START);
		Node rv = plan.addNode("Review", Node.TYPE_ACTIVITY);
		rv.setRole("staff");
		Node ex = plan.addNode("Exit", Node.TYPE_EXIT);
		plan.addArrow("go", st, rv);
		plan.addArrow("ok", rv, ex);
		Plan saved = plan.createProcessDef();
		Plan heldPlan = WFObjectFactory.getPlan(saved.getId(), wfs);
		assertEquals(0, heldPlan.getState());
		WFAdminSession adm = admin();
		adm.publishPlan(saved.getId());
		// a session holding the plan is told by the server's sequence id notification
		for (int i = 0; i < 100 && heldPlan.getState() != 1; i++)
			Thread.sleep(100);
		assertEquals(1, heldPlan.getState());
		WFObjectFactory.refresh(wfs);

		ProcessInstance pi = WFObjectFactory.createProcessInstance(saved.getId(), wfs);
		// counts the notifications delivered on another thread than this one: the JMS subscriber's
		final Thread test = Thread.currentThread();
		final AtomicInteger notified = new AtomicInteger();
		pi.addProcessInstanceListener(new ProcessInstanceListener() {
			public void processInstanceChanged(ProcessInstanceEvent e) {
				if (Thread.currentThread() != test)
					notified.incrementAndGet();
			}
		});
		pi.start();
		Node review = null;
		Node[] ns = saved.getNodes();
		for (int i = 0; i < ns.length; i++)
			if ("Review".equals(ns[i].getName()))
				review = ns[i];
		NodeInstance ni = pi.getNodeInstance(review);

		WFSession carol = logIn("carol", "carolpw");
		WorkItem wi = null;
		for (int i = 0; wi == null; i++) {
			try {
				wi = WFObjectFactory.getWorkItem("carol", ni.getNodeInstanceId(), carol);
			}
			catch (Exception e) {
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
		}
		assertNotNull(wi);
		// the work list and the UDAs come back over the wire
		WFObjectList wl = WFObjectFactory.getWFObjectList(carol);
		wl.openList(Filter.MyWorkItems);
		assertEquals(1, wl.getAllObjects().length);
		wl.closeList();
		assertEquals("5", WFObjectFactory.getProcessInstance(pi.getId(), carol).getDataItemValue("amount"));
		wi.accept();
		for (int i = 0; i < 50 && WFObjectFactory.getWorkItem("carol", ni.getNodeInstanceId(), carol).getState() != 8; i++) {
			Thread.sleep(100);
			WFObjectFactory.refresh(carol);
		}
		// the administrator's session holds the running instance: with no listener of its own, its
		// copy is refreshed only by the server's sequence id notification
		ProcessInstance held = WFObjectFactory.getProcessInstance(pi.getId(), adm);
		assertEquals(7, held.getState());
		WFObjectFactory.getWorkItem("carol", ni.getNodeInstanceId(), carol).makeChoice("ok");
		for (int i = 0; i < 100 && held.getState() != 8; i++)
			Thread.sleep(100);
		assertEquals("the instance closes, and a session holding it is told", 8, held.getState());
		for (int i = 0; i < 50 && notified.get() == 0; i++)
			Thread.sleep(100);
		assertTrue("a JMS notification arrives", notified.get() > 0);
		carol.logOut();
		wfs.logOut();
	}

	/** The Expression Builder reads its decimal mode through the session: a client option, unset here, reads null (off). */
	@Test
	public void expressionBuilderOption() throws Exception
	{
		WFSession wfs = session("bob");
		assertNull(wfs.getServerOption(ExprBuilderConstants.CLIENT_JSEXPRESSION_MODE_PARAM));
		wfs.logOut();
	}

	/** An action agent: it takes the first choice of the work item. */
	public static class Agent implements ActionAgentIntf
	{
		public String invokeService(IflowEnactmentContextIntf iec, String configFile) throws Exception
		{
			return iec.getChoices()[0];
		}
	}

	/** A session of the user through the client settings. */
	private static WFSession logIn(String user, String password) throws Exception
	{
		WFSession s = WFObjectFactory.getWFSession();
		s.initForApplication(null, client);
		s.logIn("localhost", user, password);
		return s;
	}

	private static WFAdminSession admin() throws Exception
	{
		WFAdminSession adm = WFObjectFactory.getWFAdminSession(null, client);
		adm.logIn("localhost", "admin", "adminpw");
		return adm;
	}

	/** A plan Start -> Work (the role) -> Exit, with the data item note, published if adm is given. */
	private static Plan plan(WFSession wfs, WFAdminSession adm, String name, String role) throws Exception
	{
		Plan plan = newPlan(wfs, name);
		plan.addDataItemRef("note", DataItemRef.TYPE_STRING, "none");
		Node st = plan.addNode("Start", Node.TYPE_START);
		Node w = plan.addNode("Work", Node.TYPE_ACTIVITY);
		w.setRole(role);
		plan.addArrow("go", st, w);
		plan.addArrow("done", w, plan.addNode("Exit", Node.TYPE_EXIT));
		Plan saved = plan.createProcessDef();
		if (adm != null)
			adm.publishPlan(saved.getId());
		WFObjectFactory.refresh(wfs);
		return saved;
	}

	/** A session of the user (password: the name and "pw"). */
	private static WFSession session(String user) throws Exception
	{
		return logIn(user, user + "pw");
	}

	/** The node instance of the given name. */
	private static NodeInstance node(ProcessInstance pi, String name) throws Exception
	{
		for (NodeInstance ni : pi.getNodeInstances())
			if (name.equals(ni.getName()))
				return ni;
		throw new AssertionError("no node " + name);
	}

	/**
	 * The user of the session makes the choice on his work item of the node, once the engine has
	 * created it; returns the work item's name.
	 */
	private static String choose(WFSession wfs, String user, ProcessInstance pi, String node, String arrow) throws Exception
	{
		long niId = node(pi, node).getNodeInstanceId();
		for (int i = 0;; i++) {
			try {
				WorkItem wi = WFObjectFactory.getWorkItem(user, niId, wfs);
				wi.makeChoice(arrow);
				return wi.getName();
			}
			catch (Exception e) {
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/** Waits until the engine has started the instance up to its node Work (active, 3), about ten seconds at most. */
	private static void awaitWork(WFSession wfs, long piId) throws Exception
	{
		for (int i = 0; i < 100 && node(WFObjectFactory.getProcessInstance(piId, wfs), "Work").getState() != 3; i++) {
			Thread.sleep(100);
			WFObjectFactory.refresh(wfs);
		}
	}

	/** The state of the instance once it is the given one, or after about ten seconds. */
	private static int awaitState(WFSession wfs, long piId, int expected) throws Exception
	{
		int state = -1;
		for (int i = 0; i < 100 && (state = WFObjectFactory.getProcessInstance(piId, wfs).getState()) != expected; i++) {
			Thread.sleep(100);
			WFObjectFactory.refresh(wfs);
		}
		return state;
	}

	/**
	 * A structural edit of a running process: node B (added with the designer's first label, then
	 * renamed) is put between Work and Exit and a data item added; completing Work activates B,
	 * whose work item, named B, reaches its role, and completing B closes the process. Another
	 * process of the plan keeps the plan's structure.
	 */
	@Test
	public void structuralEditOfRunningProcess() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, adm, "Edit", "managers");
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
		pi.start();
		ProcessInstance other = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
		other.start();
		// the engine goes on with the instance on its own
		awaitWork(wfs, pi.getId());
		pi.startStructuralEdit();
		NodeInstance work = node(pi, "Work");
		NodeInstance b = pi.addNodeInstance("Activity 6", Node.TYPE_ACTIVITY);
		b.setRole("staff");
		b.setName("B");
		for (ArrowInstance ai : work.getOutgoingArrowInstances())
			pi.removeArrowInstance(ai.getArrowInstanceId());
		pi.addArrowInstance("toB", work, b);
		pi.addArrowInstance("fin", b, node(pi, "Exit"));
		pi.addDataItem("extra", DataItemRef.TYPE_STRING, "x");
		pi.commitStructuralEdit();

		WFSession carol = session("carol");
		choose(wfs, "alice", pi, "Work", "toB");
		pi.suspend();	// the added node active: it waits on no sub process
		assertEquals(12, awaitState(wfs, pi.getId(), 12));
		pi.resume();
		assertEquals(7, awaitState(wfs, pi.getId(), 7));
		assertEquals("B", choose(carol, "carol", pi, "B", "fin"));
		assertEquals(8, awaitState(wfs, pi.getId(), 8));
		assertEquals("x", WFObjectFactory.getProcessInstance(pi.getId(), wfs).getDataItemValue("extra"));
		other = WFObjectFactory.getProcessInstance(other.getId(), wfs);
		assertEquals(plan.getId(), other.getTemplateId());
		assertEquals(3, other.getNodeInstances().length);
		carol.logOut();
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * A structural edit of a running process as the Wf-XML pages make one (SetPropertiesRq, SubscribeRq): a data item
	 * set and the observers added in the edit (comma-separated, as the engines read them; one removed with its comma) are kept by its commit.
	 */
	@Test
	public void structuralEditSetsDataItemAndObserver() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Observed", "managers").getId(), wfs);
		pi.start();
		awaitWork(wfs, pi.getId());
		WFSession bob = session("bob");
		ProcessInstance held = WFObjectFactory.getProcessInstance(pi.getId(), bob);
		String before = held.getDataItemValue("note");
		pi.startStructuralEdit();
		Properties values = new Properties();
		values.setProperty("note", "changed");
		pi.setDataItemValues(values);
		pi.addObserver("http://observer.example/obsa", WFObjectFactory.PROTOCOL_ASAP);
		pi.addObserver("http://observer.example/obsb", WFObjectFactory.PROTOCOL_ASAP);
		pi.addObserver("http://observer.example/obsc", WFObjectFactory.PROTOCOL_ASAP);
		pi.removeObserver("http://observer.example/obsb", WFObjectFactory.PROTOCOL_ASAP);
		pi.commitStructuralEdit();
		// another session holding the process drops the copy it read before the commit
		for (int i = 0; i < 50 && before.equals(held.getDataItemValue("note")); i++)
			Thread.sleep(100);
		assertEquals("changed", held.getDataItemValue("note"));
		assertEquals("asap:http://observer.example/obsa,asap:http://observer.example/obsc", held.getParentProcessURI());
		bob.logOut();
		adm.logOut();
		wfs.logOut();
	}

	/** A new plan in edit, named name and the time. */
	private static Plan newPlan(WFSession wfs, String name) throws Exception
	{
		Plan plan = WFObjectFactory.getPlan();
		plan.setWFSession(wfs);
		plan.startEdit();
		plan.setName(name + System.currentTimeMillis());
		return plan;
	}

	/**
	 * The state of the process's node of that name once it is the state expected, or after 10 s,
	 * as a client polling the instance sees it (no refresh of its cache).
	 */
	private static int nodeState(WFSession wfs, long piId, String name, int state) throws Exception
	{
		int s = -1;
		for (int i = 0; i < 100 && s != state; i++) {
			Thread.sleep(100);
			NodeInstance[] nis = WFObjectFactory.getProcessInstance(piId, wfs).getMemberNodeInstances();
			for (int k = 0; k < nis.length; k++)
				if (name.equals(nis[k].getName()))
					s = nis[k].getState();
		}
		return s;
	}

	/**
	 * Scripts run as on the RMI server: a complex condition stored as ComplexCondDlg stores it
	 * takes the first branch whose condition holds, else the default.
	 */
	@Test
	public void complexConditionOfTheDesigner() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = newPlan(wfs, "Complex");
		plan.addDataItemRef("amount", DataItemRef.TYPE_INTEGER, "0");
		plan.addDataItemRef("__condition", DataItemRef.TYPE_STRING, "");
		Node check = plan.addNode("Check", Node.TYPE_CONDITION);
		plan.addArrow("go", plan.addNode("Start", Node.TYPE_START), check);
		Node ex = plan.addNode("Exit", Node.TYPE_EXIT);
		Vector branches = new Vector();
		String[] labels = {"high", "low"};
		for (int i = 0; i < labels.length; i++) {
			Node w = plan.addNode("W" + labels[i], Node.TYPE_ACTIVITY);
			w.setRole("staff");
			plan.addArrow(labels[i], check, w);
			plan.addArrow("done", w, ex);
			BranchInfo bi = new BranchInfo();
			bi.setArrowLabel(labels[i]);
			bi.setValue(labels[i]);
			bi.setDefault(i == 1);
			branches.addElement(bi);
		}
		CondNodeModel model = new CondNodeModel(check);
		model.setAttribute("__condition");
		model.setBranchInfo(branches);
		model.setProlog(ComplexConditionHelper.generateComplexConditionScripts(new Vector(Arrays.asList("high", "low", "low")),
			new Vector(Arrays.asList("getProcessAttribute('amount') > 100", "false"))));
		model.saveModelData();
		long planId = plan.createProcessDef().getId();
		adm.publishPlan(planId);
		String[][] runs = {{"250", "high"}, {"5", "low"}};
		for (int i = 0; i < runs.length; i++) {
			ProcessInstantiator pins = WFObjectFactory.getProcessInstantiator(planId, wfs);
			Properties amount = new Properties();
			amount.setProperty("amount", runs[i][0]);
			pins.setDataItemValues(amount);
			long id = pins.startNewProcess().getId();
			assertEquals(3, nodeState(wfs, id, "W" + runs[i][1], 3));
			ProcessInstance pi = WFObjectFactory.getProcessInstance(id, wfs);
			assertEquals(runs[i][1], pi.getDataItemValue("__condition"));
		}
		adm.logOut();
		wfs.logOut();
	}

	/** The init script writes a read-only attribute with the three-argument setProcessAttribute. */
	@Test
	public void scriptWritesReadOnlyAttribute() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "ReadOnly", "staff");
		plan.startEdit();
		plan.getDataItemRef("note").markAsReadOnly(true);
		plan.setInitScript("setProcessAttribute('note', 'STRING', 'set');");
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
		pi.start();
		assertEquals(3, nodeState(wfs, pi.getId(), "Work", 3));
		assertEquals("set", WFObjectFactory.getProcessInstance(pi.getId(), wfs).getDataItemValue("note"));
		adm.logOut();
		wfs.logOut();
	}

	/** A read-only data item takes the value a process is started with (ProcessInstantiator). */
	@Test
	public void readOnlyItemStartValue() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "ReadOnlyStart", "staff");
		plan.startEdit();
		plan.getDataItemRef("note").markAsReadOnly(true);
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		ProcessInstantiator pins = WFObjectFactory.getProcessInstantiator(plan.getId(), wfs);
		Properties note = new Properties();
		note.setProperty("note", "given");
		pins.setDataItemValues(note);
		assertEquals("given", WFObjectFactory.getProcessInstance(pins.startNewProcess().getId(), wfs).getDataItemValue("note"));
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * A process's history reads back through the client API in the fields it asks for: the text of
	 * a failed node script (10405), which this edition keeps in the history, as the bare message
	 * (40, 43), and the change of a tracked data item by the init script (44).
	 */
	@Test
	public void historyWithScriptError() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "History", "staff");
		plan.startEdit();
		plan.getDataItemRef("note").markUdaTracking(true);
		plan.setInitScript("setProcessAttribute('note', 'STRING', 'set');");
		for (Node n : plan.getNodes())
			if ("Work".equals(n.getName()))
				n.setPrologueScript("x = (;");
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
		pi.start();
		assertEquals(10, awaitState(wfs, pi.getId(), 10));
		String events = "", failed = "", tracked = "";
		for (int i = 0; i < 100 && events.indexOf("Evaluation of script failed. (syntax error)") < 0; i++) {
			Thread.sleep(i == 0 ? 0 : 100);
			events = failed = tracked = "";
			IflowEnumeration h = WFObjectFactory.getProcessInstance(pi.getId(), wfs).getHistory(new int[] {32, 40, 43, 44});
			while (h.hasMoreElements()) {
				Hashtable e = (Hashtable) h.nextElement();
				events += e.get(32) + " " + e.get(40) + "\n";
				if (!"".equals(e.get(43)))
					failed = e.get(40) + "|" + e.get(43);
				for (TrackedUDARecord r : (TrackedUDARecord[]) e.get(44))
					tracked += r.getName() + ":" + r.getOldValue() + "->" + r.getNewValue();
			}
		}
		assertTrue(events, events.startsWith("__ProcessCreated ") && events.indexOf("Evaluation of script failed. (syntax error)") > 0);
		String msg = failed.substring(0, failed.indexOf('|'));
		assertTrue(failed, msg.startsWith("ERR:") && msg.endsWith("{Evaluation of script failed. (syntax error)}}") && failed.equals(msg + "|" + msg));
		assertEquals("note:none->set", tracked);
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * WFAdminSession.migrateProcess: two processes of version 1.0 move to 2.0 (node B after
	 * their active node Work, the data item extra) and run to the end on it; one whose active
	 * node the target (3.0) lacks is not migrated, but marked in error (markAsError).
	 */
	@Test
	public void migrateProcess() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan v1 = plan(wfs, null, "Mig", "managers");
		Plan e = WFObjectFactory.getPlan(v1.getId(), wfs);
		e.startEdit();
		Node w = null;
		for (Node n : e.getNodes())
			if ("Work".equals(n.getName()))
				w = n;
		Node b = e.addNode("B", Node.TYPE_ACTIVITY);
		b.setRole("staff");
		for (Arrow a : e.getArrows())
			if (a.getSourceNode().getNodeId() == w.getNodeId())
				e.removeArrow(a.getArrowId());
		e.addArrow("toB", w, b);
		for (Node n : e.getNodes())
			if ("Exit".equals(n.getName()))
				e.addArrow("fin", b, n);
		e.addDataItemRef("extra", DataItemRef.TYPE_STRING, "x");
		Plan v2 = e.saveAs(v1.getName());
		w.setName("Other");
		Plan v3 = e.saveAs(v1.getName());
		e.cancelEdit();
		adm.publishPlan(v1.getId());
		assertEquals("2.0", v2.getVersion());
		long[] ids = new long[3];
		for (int i = 0; i < 3; i++) {
			ProcessInstance pi = WFObjectFactory.createProcessInstance(v1.getId(), wfs);
			pi.start();
			ids[i] = pi.getId();
		}
		WFSession carol = session("carol");
		for (int k = 0; k < 3; k++)
			awaitWork(wfs, ids[k]);
		ProcessMigrationResult r = adm.migrateProcess(new long[] {ids[0], ids[1]}, v2.getId(), false);
		for (int k = 0; k < 2; k++) {
			assertTrue(r.isSuccess(ids[k]));
			ProcessInstance pi = WFObjectFactory.getProcessInstance(ids[k], carol);
			assertEquals(v2.getId(), pi.getTemplateId());
			assertEquals(4, pi.getNodeInstances().length);
			assertEquals(3, pi.getArrowInstances().length);
			assertEquals("x", pi.getDataItemValue("extra"));
			choose(wfs, "alice", pi, "Work", "toB");
			choose(carol, "carol", pi, "B", "fin");
			assertEquals(8, awaitState(carol, ids[k], 8));
		}
		r = adm.migrateProcess(new long[] {ids[2]}, v3.getId(), true);
		assertTrue(!r.isSuccess(ids[2]));
		assertEquals(10, awaitState(wfs, ids[2], 10));
		carol.logOut();
		adm.logOut();
		wfs.logOut();
	}

	/** An and-join reset by hand forgets the arrow that had arrived: it waits again for both. */
	@Test
	public void andJoinResetWaitsAgain() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = newPlan(wfs, "Join");
		Node st = plan.addNode("Start", Node.TYPE_START);
		Node join = plan.addNode("Join", Node.TYPE_AND);
		Node work = plan.addNode("Work", Node.TYPE_ACTIVITY);
		work.setRole("staff");
		Node agent = plan.addNode("Auto", Node.TYPE_ACTIVITY);
		agent.setRole("@Agent");
		plan.addArrow("w", st, work);
		plan.addArrow("a", st, agent);
		plan.addArrow("worked", work, join);
		plan.addArrow("served", agent, join);
		plan.addArrow("end", join, plan.addNode("Exit", Node.TYPE_EXIT));
		long planId = plan.createProcessDef().getId();
		adm.publishPlan(planId);
		ProcessInstance pi = WFObjectFactory.createProcessInstance(planId, wfs);
		pi.start();
		// the agent's choice has arrived at the join
		assertEquals(3, nodeState(wfs, pi.getId(), "Join", 3));
		NodeInstance[] nis = WFObjectFactory.getProcessInstance(pi.getId(), wfs).getMemberNodeInstances();
		for (int i = 0; i < nis.length; i++)
			if (nis[i].getName().equals("Join"))
				nis[i].reset();
		assertEquals(5, nodeState(wfs, pi.getId(), "Join", 5));
		// the engine may reach the join through the agent before it has made Work's work item
		choose(wfs, "alice", WFObjectFactory.getProcessInstance(pi.getId(), wfs), "Work", "worked");
		assertEquals(3, nodeState(wfs, pi.getId(), "Join", 3));
		assertEquals(7, WFObjectFactory.getProcessInstance(pi.getId(), wfs).getState());
		adm.logOut();
		wfs.logOut();
	}

	/** UseJmsEnactment=false: a call returns once the engine has run what it posted, as on the RMI server. */
	@Test
	public void enactmentWithinTheCall() throws Exception
	{
		com.belnonex.iflow.commonee.SystemEnvironment.vUseJmsEnactment = false;
		try {
			WFSession wfs = session("alice");
			WFAdminSession adm = admin();
			ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Within", "staff").getId(), wfs);
			pi.start();
			assertEquals(3, node(WFObjectFactory.getProcessInstance(pi.getId(), wfs), "Work").getState());
			choose(wfs, "alice", pi, "Work", "done");
			assertEquals(8, WFObjectFactory.getProcessInstance(pi.getId(), wfs).getState());
			adm.logOut();
			wfs.logOut();
		}
		finally {
			com.belnonex.iflow.commonee.SystemEnvironment.vUseJmsEnactment = true;
		}
	}

	/** Suspend, suspend again, resume: the process runs again and its work item completes it. */
	@Test
	public void suspendTwiceThenResume() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Suspended", "staff").getId(), wfs);
		pi.start();
		awaitWork(wfs, pi.getId());
		pi.suspend();
		assertEquals(12, awaitState(wfs, pi.getId(), 12));
		pi.suspend();
		pi.resume();
		assertEquals(7, awaitState(wfs, pi.getId(), 7));
		choose(wfs, "alice", pi, "Work", "done");
		assertEquals(8, awaitState(wfs, pi.getId(), 8));
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * Through the client API: a work item of an action agent is served by the agent (the
	 * instance closes); an activity timer's create-process task (XPDL CreateProcAction) starts
	 * a process of the plan it names.
	 */
	@Test
	public void actionAgentAndCreateProcessTimer() throws Exception
	{
		WFSession wfs = logIn("alice", "alicepw");
		WFAdminSession adm = admin();
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Agent", "@Agent").getId(), wfs);
		pi.start();
		int state = -1;
		for (int i = 0; i < 100 && (state = WFObjectFactory.getProcessInstance(pi.getId(), wfs).getState()) != 8; i++) {
			Thread.sleep(100);
			WFObjectFactory.refresh(wfs);
		}
		assertEquals("the agent's choice closes the instance", 8, state);

		Plan target = plan(wfs, adm, "Target", "staff");
		Plan timed = plan(wfs, null, "Timed", "staff");
		timed.startEdit();
		TimerDef td = WFObjectFactory.getTimerDef(0);
		td.setName("soon");
		td.setTime("1000");
		td.addTimerAction(2).setScriptAction("sec.setProcessAttribute('note', 'timer');");
		for (Node n : timed.getNodes())
			if ("Work".equals(n.getName()))
				n.addTimer(td);
		timed.commitEdit();
		ByteArrayOutputStream xpdl = new ByteArrayOutputStream();
		WFObjectFactory.getPlan(timed.getId(), wfs).convertToXPDL(xpdl);
		Plan imported = WFObjectFactory.getPlan();
		imported.setWFSession(wfs);
		imported.startEdit();
		imported.convertFromXPDL(new ByteArrayInputStream(xpdl.toString("UTF-8").replace("</TimerActions>",
			"<CreateProcAction procDefId=\"" + target.getId() + "\" ordinal=\"1\"/></TimerActions>").getBytes("UTF-8")));
		imported.setName("TimedX" + System.currentTimeMillis());
		Plan timedX = imported.createProcessDef();
		adm.publishPlan(timedX.getId());
		WFObjectFactory.createProcessInstance(timedX.getId(), wfs).start();
		assertEquals("the timer started a process of the plan it names", 1,
			poll("SELECT count(*) FROM ProcessInstance WHERE processDefinitionId = ? AND state = 7", target.getId(), 0));
		adm.logOut();
		wfs.logOut();
	}

	/** The first value of the query (one parameter), asked again while it is still the given one (at most 10 s). */
	private static long poll(String sql, long param, long still) throws Exception
	{
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + DB, "postgres", "")) {
			java.sql.PreparedStatement ps = c.prepareStatement(sql);
			ps.setLong(1, param);
			long value = still;
			for (int i = 0; i < 100 && value == still; i++) {
				Thread.sleep(i == 0 ? 0 : 100);
				java.sql.ResultSet rs = ps.executeQuery();
				rs.next();
				value = rs.getLong(1);
			}
			return value;
		}
	}

	/**
	 * The administrator's work-item refresh (the WIRefresh tool) as on the RMI server: the work
	 * item handed to carol, who is not a manager, goes back to the managers, and the answer is the
	 * XML the client reads.
	 */
	@Test
	public void workItemRefresh() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Refresh", "managers").getId(), wfs);
		pi.start();
		// 1 once both managers hold a work item (the engine makes them one by one)
		String managers = "SELECT (count(*) = 2)::int FROM WorkItem WHERE processInstanceId = ? AND responsible IN ('alice', 'bob')";
		String carol = "SELECT count(*) FROM WorkItem WHERE processInstanceId = ? AND responsible = 'carol'";
		assertEquals(1, poll(managers, pi.getId(), 0));
		WFObjectFactory.getWorkItem("alice", node(pi, "Work").getNodeInstanceId(), wfs).reassignTo(new String[] {"carol"});
		assertEquals(1, poll(carol, pi.getId(), 0));
		String xml = adm.refreshWIforProcess(pi.getId(), true);
		assertTrue(xml, xml.indexOf("<success><Process id=\"" + pi.getId() + "\"") > 0 && xml.indexOf("status=\"refreshed\"") > 0);
		assertEquals(1, poll(managers, pi.getId(), 0));
		assertEquals(0, poll(carol, pi.getId(), 1));
		adm.logOut();
		wfs.logOut();
	}

	/** The administrator forces out a session that has just ended: nothing to do, no error. */
	@Test
	public void forceLogoutOfAnEndedSession() throws Exception
	{
		WFAdminSession adm = admin();
		WFSession bob = session("bob");
		long id = ((com.belnonex.iflow.model.wfcore.WFSessionImpl) bob).getClientId();
		bob.logOut();
		adm.logoutUser(id);
		adm.logOut();
	}

	/** A client that connects while twelve others keep their ejbd connections (each holding a container thread) is answered. */
	@Test(timeout = 60000)
	public void clientAfterTwelveConnected() throws Exception
	{
		String url = client.getProperty("NamingProviderURL");
		java.net.URI uri = new java.net.URI(url);
		java.net.Socket[] held = new java.net.Socket[12];
		Properties another = (Properties) client.clone();
		another.setProperty("NamingProviderURL", url + "/"); // its own client pool, as in another process
		try {
			for (int i = 0; i < held.length; i++)
				held[i] = new java.net.Socket(uri.getHost(), uri.getPort());
			WFSession carol = WFObjectFactory.getWFSession();
			carol.initForApplication(null, another);
			carol.logIn("localhost", "carol", "carolpw");
			WFObjectList wl = WFObjectFactory.getWFObjectList(carol);
			wl.openList(Filter.MyWorkItems);
			wl.closeList();
			carol.logOut();
		}
		finally {
			for (java.net.Socket s : held)
				if (s != null)
					s.close();
		}
	}

	/**
	 * Event XML through the client API: an event no trigger fits starts nothing, the plan's
	 * trigger starts a process with the event's note, and the node trigger makes its choice
	 * on the running process whose note the event names.
	 */
	@Test
	public void triggersStartAndChoose() throws Exception
	{
		WFSession wfs = logIn("alice", "alicepw");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "Trig", "staff");
		plan.startEdit();
		TriggerDef t = plan.addTrigger("order", 0);
		t.addControlCondition("/order");
		t.addDataMap("note", "/order/note");
		t.setState(1);
		for (Node n : plan.getNodes())
			if ("Work".equals(n.getName())) {
				t = n.addTrigger("delivery", 1);
				t.addControlCondition("/delivery");
				t.addCorrelationMap("note", "/delivery/note");
				t.addAction("done", "true");
				t.setState(1);
			}
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		String work = "SELECT coalesce(max(a.processInstanceId), 0) FROM ActivityInstance a JOIN ProcessInstance p USING (processInstanceId)"
			+ " WHERE p.processDefinitionId = ? AND a.activityLabel = 'Work' AND a.state = 3";
		String closed = "SELECT count(*) FROM ProcessInstance WHERE processInstanceId = ? AND state = 8";
		WFObjectFactory.processTriggerEvent("<invoice><note>n0</note></invoice>", wfs);
		assertEquals(0, poll("SELECT count(*) FROM ProcessInstance WHERE processDefinitionId = ?", plan.getId(), -1));
		WFObjectFactory.processTriggerEvent("<order><note>n1</note></order>", wfs);
		long n1 = poll(work, plan.getId(), 0);
		WFObjectFactory.processTriggerEvent("<order><note>n2</note></order>", wfs);
		long n2 = poll(work, plan.getId(), n1);
		assertEquals("n1", WFObjectFactory.getProcessInstance(n1, wfs).getDataItemValue("note"));
		WFObjectFactory.processTriggerEvent("<delivery><note>n1</note></delivery>", wfs);
		assertEquals(1, poll(closed, n1, 0));
		assertEquals(0, poll(closed, n2, -1));
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * A plan's edit lock ends with its session: alice edits the plan and logs out, and bob may
	 * then edit it; bob's change of its trigger's state tells alice's list of her plans that the
	 * plan changed.
	 */
	@Test
	public void planLockEndsWithTheSession() throws Exception
	{
		WFSession alice = session("alice");
		Plan plan = plan(alice, null, "Lock", "staff");
		plan.startEdit();
		plan.addTrigger("order", 0).addControlCondition("/order");
		plan.commitEdit();
		plan.startEdit();
		alice.logOut();
		WFSession bob = session("bob");
		Plan held = WFObjectFactory.getPlan(plan.getId(), bob);
		held.startEdit();
		held.cancelEdit();
		final Vector modified = new Vector();
		WFObjectListListener listener = new WFObjectListListener() {
			public void objectAdded(Object o) {
			}
			public void objectModified(Object o) {
				modified.add(o);
			}
			public void objectRemoved(Object o) {
			}
		};
		alice = session("alice");
		WFObjectList list = WFObjectFactory.getWFObjectList(alice);
		list.openListWithNotification(com.belnonex.iflow.server.dataobjects.FilterEnum._MyProcessDefinitions, listener);
		held.getTriggers()[0].setState(1);
		for (int i = 0; i < 100 && modified.isEmpty(); i++)
			Thread.sleep(100);
		assertTrue("alice's list is told of the change", modified.size() > 0);
		assertEquals(plan.getId(), ((Plan) modified.elementAt(0)).getId());
		list.closeListWithNotification(listener);
		alice.logOut();
		bob.logOut();
	}

	/**
	 * The commit set of a plan: a bean action naming a bean the container does not know is
	 * logged and the set goes on to the example bean's, which leaves "Hello, none!" in note.
	 */
	@Test
	public void beanActionOfTheCommitSet() throws Exception
	{
		WFSession wfs = logIn("alice", "alicepw");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "Bean", "@Agent");
		plan.startEdit();
		JavaActionSet set = WFObjectFactory.getJavaActionSet();
		set.setActionSetName("commit");
		JavaAction[] a = set.createJavaActions(2);
		for (int i = 0; i < 2; i++) {
			a[i].setActionName("hello" + i);
			a[i].setBeanName(i == 0 ? "NoSuchBean" : "com.belnonex.iflow.test.EjbProxyExample");
			a[i].setBeanMethodName("hello");
			a[i].setBeanMethodArgumentsUDANames("note");
			a[i].setReturnValueUDAName("note");
		}
		set.setJavaActions(a);
		plan.setCommitJavaActionSet(set);
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
		pi.start();
		assertEquals(1, poll("SELECT count(*) FROM ProcessInstance WHERE processInstanceId = ? AND state = 8", pi.getId(), 0));
		assertEquals("Hello, none!", WFObjectFactory.getProcessInstance(pi.getId(), wfs).getDataItemValue("note"));
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * A work item hands its work to a sub process (WorkItem.startSubProcess): the parent's node waits on it, and
	 * the parent closes after it, on the work item's choice once the sub process has closed.
	 */
	@Test
	public void workItemStartsSubProcess() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan sub = plan(wfs, adm, "Sub", "staff");
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Parent", "staff").getId(), wfs);
		pi.start();
		awaitWork(wfs, pi.getId());
		long subId = WFObjectFactory.getWorkItem("alice", node(pi, "Work").getNodeInstanceId(), wfs).startSubProcess(sub.getId());
		String work = "SELECT state FROM ActivityInstance WHERE processInstanceId = ? AND activityLabel = 'Work'";
		assertEquals(4, poll(work, pi.getId(), 3));
		choose(wfs, "alice", WFObjectFactory.getProcessInstance(subId, wfs), "Work", "done");
		assertEquals(8, awaitState(wfs, subId, 8));
		assertEquals(3, poll(work, pi.getId(), 4));
		assertEquals(7, WFObjectFactory.getProcessInstance(pi.getId(), wfs).getState());
		choose(wfs, "alice", pi, "Work", "done");
		assertEquals(8, awaitState(wfs, pi.getId(), 8));
		adm.logOut();
		wfs.logOut();
	}

	/** The administrator's unlock removes the edit lock of a client that went away: another user's edit then works. */
	@Test
	public void adminUnlocksLeftEdit() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Unlock", "staff").getId(), wfs);
		pi.startEdit();
		wfs.logOut();
		((com.belnonex.iflow.model.wfcore.WFSessionImpl) adm).getUserAgent().unlockProcessInstance(pi.getId(), null);
		WFSession bob = session("bob");
		ProcessInstance held = WFObjectFactory.getProcessInstance(pi.getId(), bob);
		held.startEdit();
		held.cancelEdit();
		bob.logOut();
		adm.logOut();
	}

	/** Two process histories open at once each read their own process. */
	@Test
	public void twoHistoriesAtOnce() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		long planId = plan(wfs, adm, "Histories", "staff").getId();
		ProcessInstance a = WFObjectFactory.createProcessInstance(planId, wfs);
		ProcessInstance b = WFObjectFactory.createProcessInstance(planId, wfs);
		IflowEnumeration ha = a.getHistory(new int[] {38});
		IflowEnumeration hb = b.getHistory(new int[] {38});
		assertEquals(a.getId(), ((Hashtable) ha.nextElement()).get(38));
		assertEquals(b.getId(), ((Hashtable) hb.nextElement()).get(38));
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * SupportGroupWorkItem: the managers' node gets one work item, the group's; the administrator's
	 * refresh leaves it with the group, as the RMI server does.
	 */
	@Test
	public void workItemRefreshKeepsGroupWorkItem() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		String group = "SELECT count(*) FROM WorkItem WHERE processInstanceId = ? AND responsible = 'managers' AND choice = '_GROUP_'";
		BaseSystemEnvironment.vSupportGroupWorkItem = true;
		try {
			ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "GroupWI", "managers").getId(), wfs);
			pi.start();
			assertEquals(1, poll(group, pi.getId(), 0));
			String xml = adm.refreshWIforProcess(pi.getId(), true);
			assertTrue(xml, xml.indexOf("status=\"unchanged\"") > 0);
			assertEquals(1, poll(group, pi.getId(), 0));
		}
		finally {
			BaseSystemEnvironment.vSupportGroupWorkItem = false;
		}
		adm.logOut();
		wfs.logOut();
	}

	/** An attachment added in an edit begun right after the start (QA TestProcessAttachment) reads back after the commit. */
	@Test
	public void attachmentAddedInEdit() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Attached", "staff").getId(), wfs);
		pi.start();
		pi.startEdit();
		pi.addAttachment("spec", "/docs/spec.txt");
		pi.commitEdit();
		assertEquals("/docs/spec.txt", pi.getAttachment("spec").getPath());
		WFSession bob = session("bob");
		assertEquals("/docs/spec.txt", WFObjectFactory.getProcessInstance(pi.getId(), bob).getAttachment("spec").getPath());
		bob.logOut();
		adm.logOut();
		wfs.logOut();
	}

	/** Lists 15 and 16 (archived plans and processes) open. */
	@Test
	public void archivedLists() throws Exception
	{
		WFAdminSession adm = admin();
		for (int type : new int[] {15, 16}) {
			WFObjectList l = WFObjectFactory.getWFObjectList(adm);
			l.openList(type);
			assertNotNull(l.getAllObjects());
			l.closeList();
		}
		adm.logOut();
	}

	/**
	 * A business due date (type 4) by a calendar of the server's root: the node's due date is the
	 * time the workflow server computes from the start (BusinessCalendar), and the process runs on.
	 */
	@Test
	public void businessDueDate() throws Exception
	{
		File cal = new File(dir, "root/calendar/office.properties");
		cal.getParentFile().mkdirs();
		Files.writeString(cal.toPath(), "timeZone=UTC\nworkDays=2,3,4,5,6\nopenTime=09:00\ncloseTime=17:00\n");
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "Business", "staff");
		plan.startEdit();
		TimerDef dd = WFObjectFactory.getTimerDef(4);
		dd.setTime("UC(office);BD(2);AT(10)");
		for (Node n : plan.getNodes())
			if ("Work".equals(n.getName()))
				n.setDueDateDef(dd);
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
		long from = System.currentTimeMillis();
		pi.start();
		awaitWork(wfs, pi.getId());
		long due = com.belnonex.iflow.server.impl.timerfactoryimpl.BusinessCalendar.computeTimerTime(from, "UC(office);BD(2);AT(10)", null);
		assertEquals(new java.util.Date(due), node(WFObjectFactory.getProcessInstance(pi.getId(), wfs), "Work").getDueDate());
		assertEquals(7, WFObjectFactory.getProcessInstance(pi.getId(), wfs).getState());
		adm.logOut();
		wfs.logOut();
	}

	/** A choice made while the process is suspended is held (handled flag 5), and made once it is resumed. */
	@Test
	public void choiceWhileSuspended() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Held", "staff").getId(), wfs);
		pi.start();
		awaitWork(wfs, pi.getId());
		pi.suspend();
		assertEquals(12, awaitState(wfs, pi.getId(), 12));
		choose(wfs, "alice", pi, "Work", "done");
		assertEquals(1, poll("SELECT count(*) FROM History WHERE processInstanceId = ? AND isHandled = 5", pi.getId(), 0));
		pi.resume();
		assertEquals(8, awaitState(wfs, pi.getId(), 8));
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * Deactivating an arrow in a structural edit deletes the outstanding events it produced or consumed, and the
	 * commit discards them (handled flag 2): the two events of Work -> Exit held while the process is suspended
	 * (Work's activation of the arrow, the arrow's arrival at Exit) go, alice's held choice stays and is made on the resume.
	 */
	@Test
	public void deactivatedArrowDiscardsItsHeldEvents() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "HeldArrow", "staff").getId(), wfs);
		pi.start();
		awaitWork(wfs, pi.getId());
		pi.suspend();
		assertEquals(12, awaitState(wfs, pi.getId(), 12));
		choose(wfs, "alice", pi, "Work", "done");
		String outstanding = "SELECT count(*) FROM History WHERE processInstanceId = ? AND isHandled IN (0, 3, 5)";
		assertEquals(1, poll(outstanding, pi.getId(), 0));
		NodeInstance work = node(pi, "Work");
		ArrowInstance done = work.getOutgoingArrowInstances()[0];
		held(pi.getId(), DbObjectTypeEnum.ActivityType, work.getNodeInstanceId(), DbObjectTypeEnum.ArrowType, done.getArrowInstanceId());
		held(pi.getId(), DbObjectTypeEnum.ArrowType, done.getArrowInstanceId(), DbObjectTypeEnum.ActivityType, node(pi, "Exit").getNodeInstanceId());
		assertEquals(3, poll(outstanding, pi.getId(), 0));
		pi.startStructuralEdit();
		pi.deactivateArrowInstance(done);
		pi.commitStructuralEdit();
		assertEquals(1, poll(outstanding, pi.getId(), 3));
		assertEquals(2, poll("SELECT count(*) FROM History WHERE processInstanceId = ? AND isHandled = 2", pi.getId(), 0));
		pi.resume();
		assertEquals(8, awaitState(wfs, pi.getId(), 8));
		adm.logOut();
		wfs.logOut();
	}

	/** Writes an event of the process held while it is suspended (handled flag 5), as the engine does. */
	private static void held(long pi, DbObjectTypeEnum producerType, long producerId, DbObjectTypeEnum consumerType, long consumerId) throws Exception
	{
		HistoryStruct h = ServerJobTest.heldEvent(pi, producerType, producerId, consumerType, consumerId);
		DbServiceImpl dbs = new DbServiceImpl("EEJobTest.held");
		try {
			h.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbs);
			dbs.createHistory(h);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/**
	 * The QA frame's due-date plans (DueDateApiTest) run: the node DueDate 1 gives its work item to
	 * the initiator, with SupportGroupWorkItem too (the test waits for its own user's item).
	 */
	@Test
	public void dueDatePlansOfTheTestFrame() throws Exception
	{
		WFAdminSession adm = admin();
		BaseSystemEnvironment.vSupportGroupWorkItem = true;
		try {
			for (String name : new String[] {"BasicDueDatesAITSV1", "VotingDueDatesAITSV1"}) {
				Plan plan = WFObjectFactory.getPlan();
				plan.setWFSession(adm);
				plan.startEdit();
				plan.convertFromXPDL(EEJobTest.class.getResourceAsStream("/testframe/DueDates/" + name + ".xpdl"));
				ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.createProcessDef().getId(), adm);
				pi.start();
				assertEquals(name, 1, poll("SELECT count(*) FROM WorkItem WHERE processInstanceId = ? AND label = 'DueDate 1' AND responsible = 'admin'",
					pi.getId(), 0));
			}
		}
		finally {
			BaseSystemEnvironment.vSupportGroupWorkItem = false;
		}
		adm.logOut();
	}

	/**
	 * An edit committed right after start, as the SOAP client listener makes it: the engine runs the start
	 * after the call returned (JMS enactment), and its notification of the start does not drop the edit
	 * under way; the committed value is kept.
	 */
	@Test
	public void commitRightAfterStart() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Posted", "managers").getId(), wfs);
		pi.start();
		pi.startEdit();
		Properties values = new Properties();
		values.setProperty("note", "posted");
		pi.setDataItemValues(values);
		Thread.sleep(1000);	// the edit held while the engine runs the start
		pi.commitEdit();
		awaitWork(wfs, pi.getId());
		WFSession bob = session("bob");
		assertEquals("posted", WFObjectFactory.getProcessInstance(pi.getId(), bob).getDataItemValue("note"));
		bob.logOut();
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * A new work item is mailed as by the RMI server, through the edition's e-mail topic, to the
	 * responsible whose directory entry asks for e-mail: alice and bob, not carol.
	 */
	@Test
	public void workItemArrivalMail() throws Exception
	{
		com.icegreen.greenmail.util.GreenMail smtp = new com.icegreen.greenmail.util.GreenMail(
			new com.icegreen.greenmail.util.ServerSetup(AdapterTestEnv.freePort(), "127.0.0.1", "smtp"));
		smtp.start();
		String port = BaseSystemEnvironment.vSMTPServerPort;
		BaseSystemEnvironment.vSMTPServerPort = "" + smtp.getSmtp().getPort();
		try {
			WFSession wfs = session("alice");
			WFAdminSession adm = admin();
			Plan plan = plan(wfs, adm, "Mail", "staff");
			WFObjectFactory.createProcessInstance(plan.getId(), wfs).start();
			for (int i = 0; i < 100 && mailedTo(smtp, plan.getName()).size() < 2; i++)
				Thread.sleep(100);
			Thread.sleep(1000);	// a mail to carol would come with theirs
			assertEquals("[alice@localhost, bob@localhost]", mailedTo(smtp, plan.getName()).toString());
			adm.logOut();
			wfs.logOut();
		}
		finally {
			BaseSystemEnvironment.vSMTPServerPort = port;
			smtp.stop();
		}
	}

	/** The sorted recipients of the mails received about the process of the plan (its name ends the subject). */
	private static Vector mailedTo(com.icegreen.greenmail.util.GreenMail smtp, String plan) throws Exception
	{
		Vector to = new Vector();
		for (javax.mail.internet.MimeMessage m : smtp.getReceivedMessages())
			if (m.getSubject().endsWith(" of " + plan))
				to.add(m.getAllRecipients()[0].toString());
		java.util.Collections.sort(to);
		return to;
	}

	/** KPIs added get ids as on the RMI server: two read back, each with its own id. */
	@Test
	public void kpisGetIds() throws Exception
	{
		WFSession wfs = session("alice");
		com.belnonex.iflow.model.workflow.Dashboard dashboard = wfs.getDashboard();
		String name = "KPI" + System.currentTimeMillis();
		for (int i = 0; i < 2; i++) {
			com.belnonex.iflow.model.workflow.KPIDefStruct kpi = new com.belnonex.iflow.model.workflow.KPIDefStruct();
			kpi.setName(name + i);
			dashboard.addKPI(kpi);
		}
		Vector ids = new Vector();
		for (com.belnonex.iflow.model.workflow.KPIDefStruct kpi : dashboard.getKPIThresholdDefs())
			if (kpi.getName().startsWith(name) && kpi.getKpiId() > 0 && !ids.contains(kpi.getKpiId()))
				ids.add(kpi.getKpiId());
		assertEquals(2, ids.size());
		wfs.logOut();
	}

	/** The server options of the first-commit RMI server: the group work item switch and the work item responsible mode. */
	@Test
	public void serverOptionsOfTheRmiServer() throws Exception
	{
		WFSession wfs = session("bob");
		assertEquals("false", wfs.getServerOption("SupportGroupWorkItem"));
		assertEquals("User", wfs.getServerOption("WIResponsible"));
		wfs.logOut();
	}

	/**
	 * With a metadata repository set, publishing a plan puts its files there, and the
	 * administrator's syncUpWithRepository puts back those the repository lost.
	 */
	@Test
	public void publishingToTheMetadataRepository() throws Exception
	{
		File mdr = new File(dir, "mdr");
		mdr.mkdirs();
		standin.webdav.WebdavServer dav = standin.webdav.WebdavServer.start(mdr, 0);
		try {
			BaseSystemEnvironment.vMetaDataRepositoryURL = "http://localhost:" + dav.getPort() + "/webdav/";
			BaseSystemEnvironment.vMetaDataRepositoryUserName = "";
			WFSession wfs = session("alice");
			WFAdminSession adm = admin();
			String name = plan(wfs, adm, "Meta", "staff").getName();
			File files = new File(mdr, "BusinessProcessMetaData/" + BaseSystemEnvironment.vServerName + "@" + name);
			File xpdl = new File(files, name + ".xpdl");
			assertTrue(xpdl.exists());
			xpdl.delete();
			adm.syncUpWithRepository();
			assertTrue(xpdl.exists());
			adm.logOut();
			wfs.logOut();
		}
		finally {
			BaseSystemEnvironment.vMetaDataRepositoryURL = "";
			dav.stop();
		}
	}

	/**
	 * With a UDDI registry set, syncUpWithRepository puts the web services' WSDL that the registry lost back
	 * into it, as the workflow server's does.
	 */
	@Test
	public void syncUpRestoresTheRegistry() throws Exception
	{
		standin.uddi.UddiRegistry registry = standin.uddi.UddiRegistry.start(0, Arrays.asList("Example Corp"));
		byte[] wsdl = Files.readAllBytes(new File("src/test/resources/com/belnonex/wsui/impl/wsdl/orders.wsdl").toPath());
		com.sun.net.httpserver.HttpServer web = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", ex -> { ex.sendResponseHeaders(200, wsdl.length); ex.getResponseBody().write(wsdl); ex.close(); });
		web.start();
		String[] saved = {BaseSystemEnvironment.vUddiInquiryURL, BaseSystemEnvironment.vUddiPublishURL, BaseSystemEnvironment.vServerEMailBaseURL};
		try {
			BaseSystemEnvironment.vUddiInquiryURL = "http://localhost:" + registry.getPort() + "/uddi/inquiry";
			BaseSystemEnvironment.vUddiPublishURL = "http://localhost:" + registry.getPort() + "/uddi/publish";
			BaseSystemEnvironment.vUddiBusinessName = "Example Corp";
			BaseSystemEnvironment.vServerEMailBaseURL = "http://localhost:" + web.getAddress().getPort() + "/iflowws/";
			String url = com.belnonex.iflow.utilities.UDDIPublisher.getCLWebservicesWsdlURL(BaseSystemEnvironment.vServerEMailBaseURL);
			WFAdminSession adm = admin();
			adm.syncUpWithRepository();
			assertTrue(new com.belnonex.iflow.utilities.UDDIPublisher("admin", "adminpw").isWSDLPublished(url));
			adm.logOut();
		}
		finally {
			BaseSystemEnvironment.vUddiInquiryURL = saved[0];
			BaseSystemEnvironment.vUddiPublishURL = saved[1];
			BaseSystemEnvironment.vServerEMailBaseURL = saved[2];
			web.stop(0);
			registry.stop();
		}
	}

	/**
	 * Lists open in another session follow: a new plan appears in alice's plans (9), a committed edit of it
	 * reaches the other session's copy and that list; a work item handed to a sub process leaves her active work
	 * items (11) and comes back, accepted (10), when the sub process ends.
	 */
	@Test
	public void otherSessionFollowsPlanAndSubProcess() throws Exception
	{
		WFSession wfs = session("alice"), other = session("alice");
		WFAdminSession adm = admin();
		final Vector seen = new Vector();
		WFObjectListListener l = new WFObjectListListener() {
			public void objectAdded(Object o) { seen.add("added " + id(o)); }
			public void objectModified(Object o) { seen.add("modified " + id(o)); }
			public void objectRemoved(Object o) { seen.add("removed " + id(o)); }
		};
		WFObjectList plans = WFObjectFactory.getWFObjectList(other), active = WFObjectFactory.getWFObjectList(other),
			accepted = WFObjectFactory.getWFObjectList(other);
		plans.openListWithNotification(com.belnonex.iflow.server.dataobjects.FilterEnum._MyProcessDefinitions, l);
		Plan plan = plan(wfs, null, "Listed", "staff");
		await(seen, "added " + plan.getId());
		Plan held = WFObjectFactory.getPlan(plan.getId(), other);
		assertEquals(plan.getName(), held.getName());
		plan.startEdit();
		plan.setName("Relisted");
		plan.setDesc("told");
		plan.commitEdit();
		await(seen, "modified " + plan.getId());
		for (int i = 0; i < 50 && !"Relisted".equals(held.getName()); i++)
			Thread.sleep(100);
		assertEquals("Relisted", held.getName());
		assertEquals("told", held.getDesc());

		Plan sub = plan(wfs, adm, "Handed", "staff");
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Handing", "staff").getId(), wfs);
		pi.start();
		awaitWork(wfs, pi.getId());
		WorkItem wi = WFObjectFactory.getWorkItem("alice", node(pi, "Work").getNodeInstanceId(), wfs);
		active.openListWithNotification(com.belnonex.iflow.server.dataobjects.FilterEnum._MyActiveWorkItems, l);
		accepted.openListWithNotification(com.belnonex.iflow.server.dataobjects.FilterEnum._MyAcceptedWorkItems, l);
		long subId = wi.startSubProcess(sub.getId());
		await(seen, "removed " + wi.getId());
		choose(wfs, "alice", WFObjectFactory.getProcessInstance(subId, wfs), "Work", "done");
		await(seen, "added " + wi.getId());
		plans.closeListWithNotification(l);
		active.closeListWithNotification(l);
		accepted.closeListWithNotification(l);
		other.logOut();
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * A work item handed to a sub process goes with its responsible alone: bob accepts and hands his item on,
	 * alice's item of the node is deleted; when the sub process closes his item is back, accepted, and his choice
	 * goes on.
	 */
	@Test
	public void subProcessTakesTheHandedItemAlone() throws Exception
	{
		WFSession alice = session("alice"), bob = session("bob");
		WFAdminSession adm = admin();
		Plan sub = plan(alice, adm, "Taking", "managers");
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(alice, adm, "Taken", "managers").getId(), alice);
		pi.start();
		assertEquals(1, poll("SELECT (count(*) = 2)::int FROM WorkItem WHERE processInstanceId = ?", pi.getId(), 0));
		WorkItem wi = WFObjectFactory.getWorkItem("bob", node(pi, "Work").getNodeInstanceId(), bob);
		wi.accept();
		String state = "SELECT state FROM WorkItem WHERE workItemId = ?";
		// the accept sets the node's items inactive (4), then the accepted one 8
		assertEquals(1, poll("SELECT (state = 8)::int FROM WorkItem WHERE workItemId = ?", wi.getId(), 0));
		long subId = wi.startSubProcess(sub.getId());
		assertEquals(0, poll("SELECT count(*) FROM WorkItem WHERE processInstanceId = ? AND responsible = 'alice'", pi.getId(), 1));
		choose(bob, "bob", WFObjectFactory.getProcessInstance(subId, bob), "Work", "done");
		assertEquals(8, poll(state, wi.getId(), 12));
		choose(bob, "bob", pi, "Work", "done");
		assertEquals(8, awaitState(bob, pi.getId(), 8));
		adm.logOut();
		bob.logOut();
		alice.logOut();
	}

	/** A node timer removed in a structural edit leaves the node's timer table, which lists the other alone. */
	@Test
	public void removedNodeTimerLeavesTheTable() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "TwoTimers", "managers");
		plan.startEdit();
		for (String name : new String[] {"Remind", "Keep"}) {
			TimerDef td = WFObjectFactory.getTimerDef(0);
			td.setName(name);
			td.setTime("600000");
			for (Node n : plan.getNodes())
				if ("Work".equals(n.getName()))
					n.addTimer(td);
		}
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
		pi.start();
		awaitWork(wfs, pi.getId());
		pi.startStructuralEdit();
		NodeInstance work = node(pi, "Work");
		for (TimerDef td : work.getTimers())
			if ("Remind".equals(td.getName()))
				work.removeTimer(td);
		pi.commitStructuralEdit();
		com.belnonex.iflow.model.workflow.TimerStatus[] timers = node(pi, "Work").getStatusOfTimers();
		assertEquals(1, timers.length);
		assertEquals("Keep", timers[0].getTimerName());
		adm.logOut();
		wfs.logOut();
	}

	private static long id(Object o)
	{
		return o instanceof Plan ? ((Plan) o).getId() : ((WorkItem) o).getId();
	}

	/** Waits (at most about ten seconds) until the list listener has seen that. */
	private static void await(Vector seen, String what) throws Exception
	{
		for (int i = 0; i < 100 && !seen.contains(what); i++)
			Thread.sleep(100);
		assertTrue(what + " in " + seen, seen.contains(what));
	}

	/**
	 * A periodic process timer fires again and again (its script adds an x to note each time) and the
	 * process keeps running; its pending timer reads by the timer's name.
	 */
	@Test
	public void periodicProcessTimerFiresAgain() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "Periodic", "managers");
		plan.startEdit();
		TimerDef td = WFObjectFactory.getTimerDef(TimerTimeSpecEnum._PeriodicTimer);
		td.setName("tick");
		td.setTime("500");
		td.addTimerAction(2).setScriptAction("sec.setProcessAttribute('note', sec.getProcessAttribute('note') + 'x');");
		plan.addTimer(td);
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
		pi.start();
		// each firing makes note one longer: wait for three
		long length = 4;
		for (int i = 0; i < 3; i++)
			length = poll("SELECT coalesce(max(length(stringValue)), 0) FROM UdaValues WHERE processInstanceId = ? AND udaName = 'note'", pi.getId(), length);
		assertTrue("" + length, length >= 7);
		assertEquals(7, poll("SELECT state FROM ProcessInstance WHERE processInstanceId = ?", pi.getId(), -1));
		assertEquals("tick", pi.getStatusOfTimers()[0].getTimerName());
		pi.abort();
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * The starter's session reads after a refresh the data item that Work's epilogue set on bob's
	 * choice (the refresh dropped the process it held but kept the data items read before).
	 */
	@Test
	public void refreshedSessionReadsEpilogueValue() throws Exception
	{
		WFSession wfs = session("alice"), bob = session("bob");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "Epilogue", "managers");
		plan.startEdit();
		for (Node n : plan.getNodes())
			if ("Work".equals(n.getName()))
				n.setEpilogueScript("setProcessAttribute('note', 'STRING', 'chosen');");
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
		pi.start();
		awaitWork(wfs, pi.getId());
		assertEquals("none", pi.getDataItemValue("note"));
		WFObjectFactory.refresh(wfs);
		assertEquals("none", pi.getDataItemValue("note"));
		choose(bob, "bob", WFObjectFactory.getProcessInstance(pi.getId(), bob), "Work", "done");
		String note = "none";
		for (int i = 0; i < 100 && "none".equals(note); i++) {
			Thread.sleep(100);
			WFObjectFactory.refresh(wfs);
			note = pi.getDataItemValue("note");
		}
		assertEquals("chosen", note);
		bob.logOut();
		adm.logOut();
		wfs.logOut();
	}

	/** A sub-process node naming its plan by a name no plan has (the plan was renamed) runs the plan of its id. */
	@Test
	public void subProcessOfRenamedPlan() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan sub = plan(wfs, adm, "Renamed", "managers");
		Plan plan = newPlan(wfs, "Caller");
		Node node = plan.addNode("Call", Node.TYPE_SUB_PROCESS);
		node.setSubPlanId(sub.getId());
		node.setSubPlanName("Before" + System.currentTimeMillis());
		plan.addArrow("go", plan.addNode("Start", Node.TYPE_START), node);
		plan.addArrow("done", node, plan.addNode("Exit", Node.TYPE_EXIT));
		long planId = plan.createProcessDef().getId();
		adm.publishPlan(planId);
		ProcessInstance pi = WFObjectFactory.createProcessInstance(planId, wfs);
		pi.start();
		assertEquals(1, poll("SELECT count(*) FROM ProcessInstance WHERE processDefinitionId = ?", sub.getId(), 0));
		assertEquals(7, awaitState(wfs, pi.getId(), 7));
		adm.logOut();
		wfs.logOut();
	}

	/** A work item suspended is in state 14 and off its user's list of active work items; resumed, it is active again. */
	@Test
	public void workItemSuspendAndResume() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "WiSuspend", "managers").getId(), wfs);
		pi.start();
		awaitWork(wfs, pi.getId());
		WorkItem wi = WFObjectFactory.getWorkItem("alice", node(pi, "Work").getNodeInstanceId(), wfs);
		String state = "SELECT state FROM WorkItem WHERE workItemId = ?";
		wi.suspend();
		assertEquals(14, poll(state, wi.getId(), 3));
		WFObjectList wl = WFObjectFactory.getWFObjectList(wfs);
		wl.openList(Filter.MyActiveWorkItems);
		for (Object o : wl.getAllObjects())
			assertTrue(((WorkItem) o).getId() != wi.getId());
		wl.closeList();
		wi.resume();
		assertEquals(3, poll(state, wi.getId(), 14));
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * A document checked in new over an existing one without overwrite is refused with the store's 14611 (the
	 * designer's form tab asks to overwrite only on it) and the document keeps its content.
	 */
	@Test
	public void checkInNewOverExistingIsDuplicate() throws Exception
	{
		WFSession wfs = session("alice");
		DocRepository repo = WFObjectFactory.getDocRepository(WFObjectFactory.getDMS(wfs, "alice", "alicepw"), dir.getPath());
		File doc = new File(dir, "dms/form" + System.currentTimeMillis() + ".html");
		repo.checkInNew(doc.getPath(), "one".getBytes(), false);
		try {
			repo.checkInNew(doc.getPath(), "two".getBytes(), false);
			fail("an existing document is not overwritten");
		}
		catch (DMSException e) {
			assertEquals(14611, e.getErrorCode());
		}
		assertEquals("one", Files.readString(doc.toPath()));
		wfs.logOut();
	}

	/** A condition node saved without a condition attribute takes its default branch: the process goes on to its commit script. */
	@Test
	public void conditionWithoutAttribute() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = newPlan(wfs, "NoAttribute");
		plan.addDataItemRef("note", DataItemRef.TYPE_STRING, "none");
		plan.setCommitScript("setProcessAttribute('note', 'STRING', 'committed');");
		Node check = plan.addNode("Check", Node.TYPE_CONDITION);
		plan.addArrow("go", plan.addNode("Start", Node.TYPE_START), check);
		plan.addArrow("yes", check, plan.addNode("Exit", Node.TYPE_EXIT));
		long planId = plan.createProcessDef().getId();
		adm.publishPlan(planId);
		ProcessInstance pi = WFObjectFactory.createProcessInstance(planId, wfs);
		pi.start();
		assertEquals(8, awaitState(wfs, pi.getId(), 8));
		assertEquals("committed", WFObjectFactory.getProcessInstance(pi.getId(), wfs).getDataItemValue("note"));
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * A remote sub-process node whose URI is a plan of this server starts it here with the node's
	 * mapped data item, and the process goes on with the one mapped back when it closes.
	 */
	@Test
	public void remoteSubProcessOfThisServer() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan far = newPlan(wfs, "Far");
		far.addDataItemRef("input", DataItemRef.TYPE_STRING, "");
		far.addDataItemRef("result", DataItemRef.TYPE_STRING, "");
		far.setCommitScript("setProcessAttribute('result', 'STRING', 'got ' + getProcessAttribute('input'));");
		far.addArrow("go", far.addNode("Start", Node.TYPE_START), far.addNode("Exit", Node.TYPE_EXIT));
		far = far.createProcessDef();
		adm.publishPlan(far.getId());
		Plan plan = newPlan(wfs, "Near");
		plan.addDataItemRef("amount", DataItemRef.TYPE_STRING, "five");
		plan.addDataItemRef("answer", DataItemRef.TYPE_STRING, "none");
		Node remote = plan.addNode("Remote", Node.TYPE_REMOTE_SUB_PROCESS);
		remote.setSubPlanURI(far.getPlanURI());
		remote.addDataMappingElement("amount", "input", 1);
		remote.addDataMappingElement("answer", "result", 2);
		plan.addArrow("go", plan.addNode("Start", Node.TYPE_START), remote);
		plan.addArrow("back", remote, plan.addNode("Exit", Node.TYPE_EXIT));
		long planId = plan.createProcessDef().getId();
		adm.publishPlan(planId);
		ProcessInstance pi = WFObjectFactory.createProcessInstance(planId, wfs);
		pi.start();
		assertEquals(8, awaitState(wfs, pi.getId(), 8));
		assertEquals("got five", WFObjectFactory.getProcessInstance(pi.getId(), wfs).getDataItemValue("answer"));
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * A process marked as error gets its closed time as a closed and an aborted one do: the
	 * dashboard's cycle time of the plan is the average of the three durations.
	 */
	@Test
	public void cycleTimeWithAProcessInError() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, adm, "Cycle", "managers");
		ProcessInstance[] pis = new ProcessInstance[3];
		for (int i = 0; i < pis.length; i++) {
			pis[i] = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
			pis[i].start();
			awaitWork(wfs, pis[i].getId());
		}
		choose(wfs, "alice", pis[0], "Work", "done");
		pis[1].abort();
		((com.belnonex.iflow.model.wfcore.WFSessionImpl) wfs).getUserAgent().markProcessAsError(pis[2].getId(), "reason(-1) by hand", null);
		long sum = 0;
		for (int i = 0; i < pis.length; i++) {
			int end = new int[] {8, 11, 10}[i];
			assertEquals(end, awaitState(wfs, pis[i].getId(), end));
			ProcessInstance pi = WFObjectFactory.getProcessInstance(pis[i].getId(), wfs);
			assertTrue(pi.getClosedTime() >= pi.getCreationTime());
			sum += pi.getClosedTime() - pi.getCreationTime();
		}
		assertEquals(sum / 3, wfs.getDashboard().getProcessCycleTime(plan.getId()));
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * A restart with more pending events than the enactment has workers (the choices of processes
	 * that a failing script put in error) serves its clients: each worker holds a connection while the
	 * instance it enacts takes another. A process started then closes with a choice.
	 */
	@Test(timeout = 300000)
	public void restartWithManyPendingEvents() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan failing = plan(wfs, null, "Failing", "managers");
		failing.startEdit();
		for (Node n : failing.getNodes())
			if ("Work".equals(n.getName()))
				n.setEpilogueScript("x = (;");
		failing.commitEdit();
		adm.publishPlan(failing.getId());
		for (int i = 0; i < 12; i++) {
			ProcessInstance pi = WFObjectFactory.createProcessInstance(failing.getId(), wfs);
			pi.start();
			awaitWork(wfs, pi.getId());
			choose(wfs, "alice", pi, "Work", "done");
			assertEquals(10, awaitState(wfs, pi.getId(), 10));
		}
		Method recover = EEServerBootstrap.class.getDeclaredMethod("recover", DebugLog.class);
		recover.setAccessible(true);
		recover.invoke(null, new DebugLog("EEJobTest"));
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan(wfs, adm, "Served", "managers").getId(), wfs);
		pi.start();
		awaitWork(wfs, pi.getId());
		choose(wfs, "alice", pi, "Work", "done");
		assertEquals(8, awaitState(wfs, pi.getId(), 8));
		adm.logOut();
		wfs.logOut();
	}

	/** One action of the designer's list (arguments as its editor stores them, then sec) in the node Work's prologue; the plan published. */
	private static void workAction(Plan plan, WFAdminSession adm, String cls, String method, String args, String ret) throws Exception
	{
		plan.startEdit();
		JavaActionSet set = actionSet(cls, method, args, ret);
		for (Node n : plan.getNodes())
			if ("Work".equals(n.getName()))
				n.setPrologueJavaActionSet(set);
		plan.commitEdit();
		adm.publishPlan(plan.getId());
	}

	/** Start Process starts a process of the plan it names, whose id it returns, in both enactment modes. */
	@Test
	public void startProcessAction() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan child = plan(wfs, adm, "Started", "staff"), plan = plan(wfs, null, "Starter", "staff");
		workAction(plan, adm, "com.belnonex.iflow.actions.ProcessActions", "startProcess", Utils.makeETags("" + child.getId(), true), "note");
		try {
			for (boolean jms : new boolean[] {true, false}) {
				com.belnonex.iflow.commonee.SystemEnvironment.vUseJmsEnactment = jms;
				ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
				pi.start();
				awaitWork(wfs, pi.getId());
				String id = WFObjectFactory.getProcessInstance(pi.getId(), wfs).getDataItemValue("note");
				assertTrue(id, id.matches("\\d+"));
				assertEquals(child.getId(), WFObjectFactory.getProcessInstance(Long.parseLong(id), wfs).getTemplateId());
				assertEquals(7, awaitState(wfs, Long.parseLong(id), 7));
			}
		}
		finally {
			com.belnonex.iflow.commonee.SystemEnvironment.vUseJmsEnactment = true;
		}
		adm.logOut();
		wfs.logOut();
	}

	/** Send Email with a file as a bcc entry (no '@'), as the e-mail adapter reads it: the mail comes with the file attached. */
	@Test
	public void sendEmailActionAttachesFile() throws Exception
	{
		com.icegreen.greenmail.util.GreenMail smtp = new com.icegreen.greenmail.util.GreenMail(
			new com.icegreen.greenmail.util.ServerSetup(AdapterTestEnv.freePort(), "127.0.0.1", "smtp"));
		smtp.start();
		String port = BaseSystemEnvironment.vSMTPServerPort;
		BaseSystemEnvironment.vSMTPServerPort = "" + smtp.getSmtp().getPort();
		try {
			File invoice = new File(dir, "invoice.txt");
			Files.writeString(invoice.toPath(), "The invoice.");
			WFSession wfs = session("alice");
			WFAdminSession adm = admin();
			Plan plan = plan(wfs, null, "Attach", "staff");
			workAction(plan, adm, "com.belnonex.iflow.actions.NotificationActions", "sendEmail", Utils.makeETags("Ccarol@localhost", true)
				+ Utils.makeETags("iflow@localhost", true) + Utils.makeETags("", true) + Utils.makeETags("C" + invoice.getPath(), true)
				+ Utils.makeETags("Invoice", true) + Utils.makeETags("attached", true) + Utils.makeETags("text/plain", true), "");
			WFObjectFactory.createProcessInstance(plan.getId(), wfs).start();
			Object content = null;
			for (int i = 0; i < 100 && content == null; i++) {
				Thread.sleep(100);
				for (javax.mail.internet.MimeMessage m : smtp.getReceivedMessages())
					if ("Invoice".equals(m.getSubject()))
						content = m.getContent();
			}
			assertTrue("" + content, content instanceof javax.mail.Multipart
				&& "invoice.txt".equals(((javax.mail.Multipart) content).getBodyPart(1).getFileName()));
			adm.logOut();
			wfs.logOut();
		}
		finally {
			BaseSystemEnvironment.vSMTPServerPort = port;
			smtp.stop();
		}
	}

	/** A decision-table set uploaded through the client API to the database store (db://) is read back as DTMAction reads it. */
	@Test
	public void decisionTablesInTheDbStore() throws Exception
	{
		WFSession wfs = session("alice");
		File dtm = new File(dir, "sample.dtm");
		com.belnonex.ibpm.dtm.DecisionTableTester.main(new String[] {dtm.getPath()});
		com.belnonex.iflow.model.wfadapter.DocRepository repo = WFObjectFactory.getDocRepository(WFObjectFactory.getDMS(wfs, "alice", "alicepw"),
			dir.getPath());
		String active = com.belnonex.ibpm.dtm.DecisionTableManager.activeFileName;
		repo.checkInNew(active.replace('/', '\\'), Files.readAllBytes(dtm.toPath()), true);
		assertNotNull(new com.belnonex.ibpm.dtm.DecisionTableManager(active, repo).getDecisionTable("Discount"));
		wfs.logOut();
	}

	/** A set of one built-in action of the Work Items group, its arguments (then sec) as its editor stores them. */
	private static JavaActionSet workItemAction(String method, String args) throws Exception
	{
		return actionSet("com.belnonex.iflow.actions.WorkItemActions", method, args, null);
	}

	/** A set of one action of the designer's list, its arguments (then sec) as its editor stores them, its result to ret. */
	private static JavaActionSet actionSet(String cls, String method, String args, String ret) throws Exception
	{
		JavaActionSet set = WFObjectFactory.getJavaActionSet();
		set.setActionSetName(method);
		JavaAction[] a = set.createJavaActions(1);
		a[0].setActionName(method);
		a[0].setClassName(cls);
		a[0].setMethodName(method);
		a[0].setArgumentsUDANames(args + "<E>sec</E>");
		a[0].setReturnValueUDAName(ret);
		set.setJavaActions(a);
		return set;
	}

	/**
	 * A node trigger's choice on a voting node (managers vote; yes needs two votes, default no):
	 * the vote closes by yes at once, its work items gone.
	 */
	@Test
	public void triggerChoiceClosesAVote() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = newPlan(wfs, "Vote");
		plan.addDataItemRef("note", DataItemRef.TYPE_STRING, "none");
		Node d = plan.addNode("Decide", Node.TYPE_VOTING_ACTIVITY);
		d.setRole("managers");
		plan.addArrow("go", plan.addNode("Start", Node.TYPE_START), d);
		plan.addArrow("yes", d, plan.addNode("ExitYes", Node.TYPE_EXIT));
		plan.addArrow("no", d, plan.addNode("ExitNo", Node.TYPE_EXIT));
		d.setVotingRule("yes", 2, 2);
		d.setDefaultChoice("no");
		TriggerDef t = d.addTrigger("decision", 1);
		t.addControlCondition("/decision");
		t.addCorrelationMap("note", "/decision/note");
		t.addAction("yes", "true");
		t.setState(1);
		Plan saved = plan.createProcessDef();
		adm.publishPlan(saved.getId());
		ProcessInstance pi = WFObjectFactory.createProcessInstance(saved.getId(), wfs);
		pi.start();
		assertEquals(3, nodeState(wfs, pi.getId(), "Decide", 3));
		WFObjectFactory.processTriggerEvent("<decision><note>none</note></decision>", wfs);
		assertEquals(8, awaitState(wfs, pi.getId(), 8));
		assertEquals(1, poll("SELECT count(*) FROM ArrowInstance WHERE processInstanceId = ? AND label = 'yes' AND state = 1", pi.getId(), -1));
		assertEquals(0, poll("SELECT count(*) FROM WorkItem WHERE processInstanceId = ?", pi.getId(), -1));
		adm.logOut();
		wfs.logOut();
	}

	/** The built-in Make Choice action in a node's prologue closes the process, in both enactment modes. */
	@Test
	public void prologueMakeChoiceCloses() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "Chosen", "staff");
		plan.startEdit();
		for (Node n : plan.getNodes())
			if ("Work".equals(n.getName()))
				n.setPrologueJavaActionSet(workItemAction("makeChoice", "<E>\"done\"</E><E>-1</E>"));
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		try {
			for (boolean jms : new boolean[] {true, false}) {
				com.belnonex.iflow.commonee.SystemEnvironment.vUseJmsEnactment = jms;
				ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
				pi.start();
				assertEquals("UseJmsEnactment=" + jms, 8, awaitState(wfs, pi.getId(), 8));
			}
		}
		finally {
			com.belnonex.iflow.commonee.SystemEnvironment.vUseJmsEnactment = true;
		}
		adm.logOut();
		wfs.logOut();
	}

	/** Escalate Task as a node timer's action (its set in a data item): the managers' work goes to carol. */
	@Test
	public void timerEscalateTaskHandsOnTheWork() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "Escalated", "managers");
		plan.startEdit();
		plan.addDataItemRef("escalation", DataItemRef.TYPE_STRING, workItemAction("escalateTask", "<E>\"carol\"</E><E>\"\"</E>").toString());
		TimerDef td = WFObjectFactory.getTimerDef(0);
		td.setName("soon");
		td.setTime("1000");
		td.addTimerAction(5).setJavaActionSet("escalation");
		for (Node n : plan.getNodes())
			if ("Work".equals(n.getName()))
				n.addTimer(td);
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
		pi.start();
		assertEquals(1, poll("SELECT count(*) FROM WorkItem WHERE processInstanceId = ? AND responsible = 'carol'", pi.getId(), 0));
		assertEquals(0, poll("SELECT count(*) FROM WorkItem WHERE processInstanceId = ? AND responsible <> 'carol'", pi.getId(), 2));
		adm.logOut();
		wfs.logOut();
	}

	/**
	 * A restart with the shipped settings (ServerRecovery of conf/ee/ibpm.properties) posts the
	 * pending timers again, as EEServerBootstrap does at its start: a process timer that fell due
	 * while the server was down fires, once.
	 */
	@Test
	public void restartFiresPendingTimer() throws Exception
	{
		WFSession wfs = session("alice");
		WFAdminSession adm = admin();
		Plan plan = plan(wfs, null, "Restart", "managers");
		plan.startEdit();
		TimerDef td = WFObjectFactory.getTimerDef(0);
		td.setTime("4000");
		td.addTimerAction(2).setScriptAction("sec.setProcessAttribute('note', sec.getProcessAttribute('note') + 'x');");
		plan.addTimer(td);
		plan.commitEdit();
		adm.publishPlan(plan.getId());
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), wfs);
		pi.start();
		assertEquals(1, poll("SELECT count(*) FROM TimerInstance WHERE processInstanceId = ?", pi.getId(), 0));
		Thread.sleep(1500);
		// the server stops: the clock of its pending timers goes with it, and the timer falls due
		Field clock = EnactmentSB.class.getDeclaredField("timerClock");
		clock.setAccessible(true);
		((Timer) clock.get(null)).cancel();
		clock.set(null, new Timer("EnactmentTimers", true));
		Thread.sleep(3000);
		// it starts again: EEServerBootstrap recovers with ServerRecovery
		Method recover = EEServerBootstrap.class.getDeclaredMethod("recover", DebugLog.class);
		recover.setAccessible(true);
		if (com.belnonex.iflow.commonee.SystemEnvironment.vServerRecovery)
			recover.invoke(null, new DebugLog("EEJobTest"));
		String note = "SELECT coalesce(max(length(stringValue)), 0) FROM UdaValues WHERE processInstanceId = ? AND udaName = 'note'";
		assertEquals(5, poll(note, pi.getId(), 4));
		Thread.sleep(1000);
		assertEquals(5, poll(note, pi.getId(), -1));
		pi.abort();
		adm.logOut();
		wfs.logOut();
	}
}
