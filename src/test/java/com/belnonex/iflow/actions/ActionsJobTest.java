/*
 * Runs the built-in Java actions inside small published plans on a real workflow server. Their
 * effects are checked through process details, the workflow database, a PostgreSQL shop database,
 * an in-process SMTP server or a local socket service. startServer must run first: it prepares the
 * database, the data source file, the server properties and the mail server, then boots the server
 * and logs in as admin. Helpers build plans from node and arrow structs whose ids come from one
 * server-granted range, then publish them and start processes. uda, holders, complete and count
 * read the results back.
 */
package com.belnonex.iflow.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.belnonex.iflow.server.ServerJobTest.waitForState;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.notificationadapters.emailadapter.Env;
import com.belnonex.iflow.notificationadapters.emailadapter.impl.TransportFactory;
import com.belnonex.iflow.server.ServerBootstrap;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.intf.Server;
import com.belnonex.iflow.server.intf.UserAgent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The built-in Java actions, one plan per group of the designer's action list, run on the
 * workflow server started by its bootstrap and read back over RMI as clients do. Each action's
 * arguments are stored as its editor (gui.actioneditor) stores them.
 */
public class ActionsJobTest
{
	/**
	 * This prefix is added to every user name at login, for the admin and the other users alike.
	 */
	private static final String VERSION = "Version=test,Build=1,";
	/**
	 * The process id in the database name keeps parallel runs against one PostgreSQL server apart.
	 */
	private static final String SHOP = "iflow_shop_" + ProcessHandle.current().pid();
	/**
	 * SEC is appended as the last argument of every action built in these tests.
	 */
	private static final String SEC = Utils.makeETags("sec", false);
	private static Server server;
	private static UserAgent ua;
	/**
	 * This one id block is shared by every node, arrow, timer and plan made here, so their ids
	 * never collide.
	 */
	private static ObjectIDRange ids;
	private static GreenMail smtp;
	/** The plan's commit Java action set, taken by the next plan made. */
	private static String commitSet = "";

	@BeforeClass
	public static void startServer() throws Exception
	{
		AdapterTestEnv.startDdf();
		// Dropping first keeps a database left over by an earlier aborted run from blocking the
		// CREATE.
		AdapterTestEnv.sql("postgres", "DROP DATABASE IF EXISTS " + SHOP);
		AdapterTestEnv.sql("postgres", "CREATE DATABASE " + SHOP);
		// Order 1 (gold, new) and order 2 (silver, old) are the rows that dataActions selects,
		// updates and deletes.
		AdapterTestEnv.sql(SHOP, "CREATE TABLE orders (id integer PRIMARY KEY, customer varchar(40), status varchar(20));"
				+ "INSERT INTO orders VALUES (1, 'gold', 'new'), (2, 'silver', 'old')");
		// the data source of the SQL actions, under the server's base URL
		File base = new File(AdapterTestEnv.dir, "base");
		new File(base, "Config").mkdirs();
		// The data source is named shop, the name the SQL actions pass as their third argument.
		Files.write(new File(base, "Config/DataSourceDefinition.xml").toPath(), ("<DataSources><DataSource name=\"shop\">"
				+ "<Property name=\"DriverClassName\">org.postgresql.Driver</Property><Property name=\"URL\">jdbc:postgresql://127.0.0.1:5432/"
				+ SHOP + "</Property><Property name=\"UserName\">postgres</Property><Property name=\"Password\"></Property>"
				+ "</DataSource></DataSources>").getBytes("UTF-8"));
		// The file is opened in append mode, so these settings go after whatever the test
		// environment already wrote there.
		FileWriter w = new FileWriter(new File(AdapterTestEnv.confDir, "ibpm.properties"), true);
		w.write("ServerUserName=admin\nServerPassword=adminpw\nAdminRole=managers\nTemplatePublishers=staff\nRMIExPort=0\nTWFRecovery=false\n"
				+ "ServerBaseURL=" + base.toURI() + "\nTWFServerRoot=" + new File(AdapterTestEnv.dir, "root").getPath() + "\n"
				+ "TWFServerLogFile=" + new File(AdapterTestEnv.dir, "server.log").getPath() + "\n");
		w.close();
		SystemEnvironment sysEnv = new SystemEnvironment(AdapterTestEnv.confDir);
		Env.sysEnv = sysEnv;
		// the e-mail adapter sends to the SMTP server on SMTPServerPort
		smtp = new GreenMail(new ServerSetup(AdapterTestEnv.smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		TransportFactory.createEmailAdapter(SystemEnvironment.vSMTPAdapterName, AdapterTestEnv.confDir);
		// The server starts only after the database, data source, properties and mail adapter are
		// in place.
		ServerBootstrap.start(sysEnv);
		// From here on the test talks to the server over RMI, as a client would, and not through
		// the bootstrap's objects.
		server = (Server) Naming.lookup(AdapterTestEnv.url(SystemEnvironment.vTWFServerHostName + "Flow"));
		ua = server.adminLogin(VERSION + "alice", "alicepw");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		smtp.stop();
		// FORCE drops the database even while connections from the server's data source are still
		// open.
		AdapterTestEnv.sql("postgres", "DROP DATABASE IF EXISTS " + SHOP + " WITH (FORCE)");
	}

	/** Process name, description, priority, a UDA assignment, the initiator, the performer; a process started. */
	@Test
	public void processActions() throws Exception
	{
		// The child plan is built before commitSet is assigned, so it gets no commit actions.
		ActivityDefinitionStruct cs = node(ActivityTypeEnum._StartNode, "Start"), cw = node(ActivityTypeEnum._ActivityNode, "Child");
		long child = plan(new ActivityDefinitionStruct[] {cs, cw, exit()}, new ArrowDefinitionStruct[] {arrow(cs, cw, "go")});
		ActivityDefinitionStruct w = node(ActivityTypeEnum._ActivityNode, "Work");
		w.bodyJavaActionSet = set(action("ProcessActions", "setProcessName", Utils.makeETags("UDA.order + ' for ' + UDA.customer", false) + SEC),
				action("ProcessActions", "setProcessDescription", constant("rush") + SEC),
				action("ProcessActions", "setProcessPriority", constant("3") + SEC),
				action("ProcessActions", "assignUda", Utils.makeETags("total", true) + Utils.makeETags("UDA.amount * 2", false) + SEC),
				action("ProcessActions", "getProcessInitiator", Utils.makeETags("initiator", true) + SEC),
				action("ProcessActions", "startProcess", Utils.makeETags(Long.toString(child), true) + SEC));
		w.epilogueJavaActionSet = set(action("ProcessActions", "getActivityActor", Utils.makeETags("performer", true) + SEC));
		commitSet = set(action("ProcessActions", "setProcessDescription", constant("shipped") + SEC));
		// The UDAs come as name, type, value triples. assignUda doubles amount 21 into the 42
		// checked below.
		long pi = run(w, "order", "1", "A-17", "customer", "1", "acme", "amount", "2", "21", "total", "2", "0", "initiator", "1", "", "performer", "1", "");
		// The label, description, priority and UDAs set by the body are checked at state 7. The
		// performer and the commit description are checked only after Work is completed and state
		// 8 is reached.
		ProcessInstanceStruct pis = waitForState(ua, pi, 7);
		assertEquals("A-17 for acme", pis.label);
		assertEquals("rush", pis.description);
		assertEquals(3, pis.priority);
		assertEquals("42", uda(pi, "total"));
		assertEquals("alice", uda(pi, "initiator"));
		// The started child process is counted in the workflow database by its plan id.
		assertEquals(1, count(AdapterTestEnv.DB_URL, "SELECT count(*) FROM ProcessInstance WHERE processDefinitionId = ?", child));
		complete(pi, "Work", "carol", "carolpw", "ok");
		waitForState(ua, pi, 8);
		assertEquals("carol", uda(pi, "performer"));
		// The commit set has replaced the description "rush" that the body set earlier.
		assertEquals("shipped", ua.piGetAllDetails(pi, null).description);
	}

	/** A node assigned by its role set, escalated and closed by its timers' actions. */
	@Test
	public void workItemActions() throws Exception
	{
		ActivityDefinitionStruct s = node(ActivityTypeEnum._StartNode, "Start"), r = node(ActivityTypeEnum._ActivityNode, "Review"),
				f = node(ActivityTypeEnum._ActivityNode, "File"), e = exit();
		// The role set hands Review to carol. Review's timer then escalates it to bob, with an
		// empty second argument.
		r.roleJavaActionSet = set(action("WorkItemActions", "assignTask", Utils.makeETags("carol", true) + SEC));
		r.timerDefinitions = timer(set(action("WorkItemActions", "escalateTask", Utils.makeETags("bob", true) + Utils.makeETags("", true) + SEC)));
		// File's timer makes the choice itself, so once Review is done the process reaches Exit
		// with no further user.
		f.timerDefinitions = timer(set(action("WorkItemActions", "makeChoice", constant("filed") + Utils.makeETags("-1", false) + SEC)));
		long pi = run(plan(new ActivityDefinitionStruct[] {s, r, f, e},
				new ArrowDefinitionStruct[] {arrow(s, r, "go"), arrow(r, f, "next"), arrow(f, e, "filed")}));
		waitForState(ua, pi, 7);
		assertEquals("carol", holders(pi, "Review"));
		// Escalation is driven by the timer, so this polls up to 100 times at 100 ms, about ten
		// seconds, for bob to hold the item.
		for (int i = 0; i < 100 && !holders(pi, "Review").equals("bob"); i++)
			Thread.sleep(100);
		assertEquals("bob", holders(pi, "Review"));
		complete(pi, "Review", "bob", "bobpw", "next");
		waitForState(ua, pi, 8);
	}

	/** Send Email, and a script's mail with an attachment, at the SMTP server. */
	@Test
	public void notificationActions() throws Exception
	{
		File invoice = new File(AdapterTestEnv.dir, "invoice.txt");
		Files.write(invoice.toPath(), "The invoice.".getBytes("UTF-8"));
		ActivityDefinitionStruct w = node(ActivityTypeEnum._ActivityNode, "Notify");
		w.bodyJavaActionSet = set(action("NotificationActions", "sendEmail", Utils.makeETags("Cbob@example.com;UDA.mail", true)
				+ Utils.makeETags("iflow@localhost", true) + Utils.makeETags("", true) + Utils.makeETags("", true)
				+ Utils.makeETags("'Order ' + UDA.order", false) + constant("Please ship it.") + Utils.makeETags("text/plain", true) + SEC),
				action("RuleActions", "runScript", Utils.makeETags("sec.sendEmail('carol@example.com', '', '', 'Invoice', 'attached', 'iflow@localhost', '"
						+ invoice.getPath() + "')", true) + Utils.makeETags("mailInvoice", true) + SEC));
		// The subject expression 'Order ' + UDA.order gives Order A-17 with these UDAs.
		run(w, "order", "1", "A-17", "mail", "1", "alice@example.com");
		// the users' own mails on the work item's arrival come too: only the actions' mails are counted
		int orders = 0, invoices = 0;
		// getReceivedMessages returns every message so far, so both counters are reset and
		// recounted on each pass. The loop ends once three messages are seen or about ten seconds
		// pass.
		for (int k = 0; k < 100 && orders + invoices < 3; k++) {
			Thread.sleep(100);
			MimeMessage[] m = smtp.getReceivedMessages();
			orders = invoices = 0;
			for (int i = 0; i < m.length; i++)
				if ("Invoice".equals(m[i].getSubject())) {
					// The attachment is the second body part and carries the file's name.
					assertEquals("invoice.txt", ((Multipart) m[i].getContent()).getBodyPart(1).getFileName());
					invoices++;
				}
				else if ("Order A-17".equals(m[i].getSubject()))
					orders++;
		}
		assertEquals(1, invoices);
		// one message for each of the two recipients
		assertEquals(2, orders);
	}

	/** SQL select, update and delete on the shop database; XML into a UDA and an XPath out of it. */
	@Test
	public void dataActions() throws Exception
	{
		ActivityDefinitionStruct w = node(ActivityTypeEnum._ActivityNode, "Load");
		// The actions run in order. The select fills customer for id 1, the update marks order 1
		// shipped, and the delete removes the rows whose status equals UDA old. The XML and XPath
		// actions then use customer.
		w.bodyJavaActionSet = set(
				action("DataActions", "selectSQL", Utils.makeETags("select customer from orders where id=?", true)
						+ Utils.makeETags(mapping(new String[] {"id"}, "customer"), true) + Utils.makeETags("shop", true) + SEC),
				action("DataActions", "updateSQL", Utils.makeETags("update orders set status=? where id=?", true)
						+ Utils.makeETags(mapping(new String[] {"status", "id"}, null), true)
						+ Utils.makeETags("shop", true) + Utils.makeETags("update", true) + SEC),
				action("DataActions", "deleteSQL", Utils.makeETags("delete from orders where status=?", true) + Utils.makeETags(mapping(new String[] {"old"}, null), true)
						+ Utils.makeETags("shop", true) + Utils.makeETags("delete", true) + SEC),
				action("DataActions", "assignXMLToUDA", Utils.makeETags("doc", true)
						+ Utils.makeETags("<order><customer>{{Field customer}}</customer></order>", true) + SEC),
				action("DataActions", "evaluateXPathToUDA", Utils.makeETags("doc", true)
						+ Utils.makeETags("<UDANames><UDAName name=\"found\" type=\"STRING\" value=\"/order/customer/text()\"/></UDANames>", true) + SEC));
		// id is 1, so the select reads gold. old holds "old", so the delete removes order 2.
		long pi = run(w, "id", "2", "1", "customer", "1", "", "status", "1", "shipped", "old", "1", "old", "doc", "1", "", "found", "1", "");
		waitForState(ua, pi, 7);
		assertEquals("gold", uda(pi, "customer"));
		assertEquals("<order><customer>gold</customer></order>", uda(pi, "doc"));
		assertEquals("gold", uda(pi, "found"));
		assertEquals(1, count("jdbc:postgresql://127.0.0.1:5432/" + SHOP, "SELECT count(*) FROM orders WHERE status = 'shipped'"));
		// Only order 1 is left, and its status is now shipped.
		assertEquals(1, count("jdbc:postgresql://127.0.0.1:5432/" + SHOP, "SELECT count(*) FROM orders"));
	}

	/** A remote command run by a command service on this machine; its output in the response UDA. */
	@Test
	public void remoteCommand() throws Exception
	{
		// Port 0 lets the system pick a free port, which is then passed to the action below.
		final ServerSocket service = new ServerSocket(0);
		Thread t = new Thread() {
			public void run() {
				try (Socket c = service.accept()) {
					// readAllBytes waits for end of input, so the reply is written only after the
					// action closes its sending side.
					String line = new String(c.getInputStream().readAllBytes(), "UTF-8").trim();
					// The received text runs through sh with stderr joined to stdout, and its
					// output goes back on the same socket.
					Process p = new ProcessBuilder("sh", "-c", line).redirectErrorStream(true).start();
					OutputStream out = c.getOutputStream();
					out.write(p.getInputStream().readAllBytes());
					out.flush();
				}
				catch (Exception e) {
				}
			}
		};
		t.start();
		ActivityDefinitionStruct w = node(ActivityTypeEnum._ActivityNode, "Call");
		w.bodyJavaActionSet = set(action("ServiceActions", "remoteCommand", Utils.makeETags("cmd", true) + Utils.makeETags("remote", true)
				+ Utils.makeETags("localhost", true) + Utils.makeETags(Integer.toString(service.getLocalPort()), true) + Utils.makeETags("out", true) + SEC));
		long pi = run(w, "cmd", "1", "echo hello", "out", "1", "");
		waitForState(ua, pi, 7);
		// The test waits up to ten seconds for the service thread before closing the listening
		// socket.
		t.join(10000);
		service.close();
		// The expected text shows the action's second argument, remote, reaching the shell after
		// the command UDA's value.
		assertEquals("hello remote", uda(pi, "out"));
	}

	/** A script, the decision tables of a rules file; the Blaze action refuses and the set goes on. */
	@Test
	public void ruleActions() throws Exception
	{
		File rules = new File(AdapterTestEnv.dir, "rules.dtm");
		// This writes the sample decision tables into rules.dtm, the file that evaluateRules is
		// given.
		com.belnonex.ibpm.dtm.DecisionTableTester.main(new String[] {rules.getPath()});
		ActivityDefinitionStruct w = node(ActivityTypeEnum._ActivityNode, "Decide");
		w.bodyJavaActionSet = set(
				action("RuleActions", "evaluateBlazeRules", Utils.makeETags("x.adb", true) + Utils.makeETags("Pricing", true)
						+ Utils.makeETags("price", true) + SEC),
				action("RuleActions", "runScript", Utils.makeETags("sec.setProcessAttribute('note', 'checked ' + sec.getProcessAttribute('CustomerType'))", true)
						+ Utils.makeETags("check", true) + SEC),
				action("RuleActions", "evaluateRules", Utils.makeETags(rules.getPath(), true) + Utils.makeETags("Discount", true) + SEC));
		// The inputs gold, 20000 and Y make the Discount table yield 15 and manager, as in the
		// decision table tests. Discount and Approval start out empty.
		long pi = run(w, "CustomerType", "1", "gold", "OrderAmount", "1", "20000", "Member", "1", "Y", "Discount", "1", "", "Approval", "1", "", "note", "1", "");
		waitForState(ua, pi, 7);
		assertEquals("checked gold", uda(pi, "note"));
		assertEquals("15", uda(pi, "Discount"));
		assertEquals("manager", uda(pi, "Approval"));
	}

	/** A constant as ActionEditorField stores it: a JavaScript string literal. */
	private static String constant(String text)
	{
		// quote4JS quotes and escapes the text so that it reads as a JavaScript string literal.
		return Utils.makeETags(JSConversions.quote4JS(text), false);
	}

	/** The data mappings of the SQL editors: the UDAs of the '?' parameters and of the column read. */
	private static String mapping(String[] in, String out)
	{
		// Positions are numbered from 1 in the order of the ? marks. For example,
		// mapping({"status","id"}, null) maps ? 1 to UDA status and ? 2 to UDA id, with no output
		// part.
		StringBuffer sb = new StringBuffer("<DataMappings><InputQueryParam type=\"1\">");
		for (int i = 0; i < in.length; i++)
			sb.append("<Position id=\"" + (i + 1) + "\" name=\"p" + i + "=\" type=\"\" value=\"" + in[i] + "\"/>");
		sb.append("</InputQueryParam>");
		if (out != null)
			sb.append("<OutputQueryParam type=\"2\"><Position id=\"1\" name=\"c\" type=\"\" value=\"" + out + "\"/></OutputQueryParam>");
		return sb.append("</DataMappings>").toString();
	}

	private static JavaAction action(String cls, String method, String args)
	{
		// The method name fills both the action's name and its method. The class name is qualified
		// with the com.belnonex.iflow.actions package.
		return new JavaAction(method, "", "", "", "com.belnonex.iflow.actions." + cls, "", method, args, "", false, "");
	}

	private static String set(JavaAction... actions)
	{
		// Plans hold the action set in its string form.
		return new JavaActionSet("set", "", actions).toString();
	}

	private static ActivityTimerDefinitionStruct[] timer(String actionSet) throws Exception
	{
		ExecuteJavaActionSetTimerTaskSpec task = new ExecuteJavaActionSetTimerTaskSpec();
		task.setJavaActionSetField(actionSet);
		ActivityTimerDefinitionStruct d = new ActivityTimerDefinitionStruct();
		d.timerDefinitionId = id();
		// This makes one timer with time spec "1000" that runs a single task, the given action
		// set.
		d.timerData = ActivityTimer.convertATToXML(new ActivityTimer(new TimerTimeSpec("1000", 0), new TimerTaskSpec[] {task}));
		return new ActivityTimerDefinitionStruct[] {d};
	}

	private static long id() throws Exception
	{
		// The first call, or a call after the range runs out, fetches a fresh block of 50 ids from
		// the server.
		if (ids == null || !ids.hasMore())
			ids = ua.getObjectIDRange(DbObjectTypeEnum.ProcessDefinition, 50);
		return ids.consume();
	}

	private static ActivityDefinitionStruct node(int type, String label) throws Exception
	{
		ActivityDefinitionStruct a = new ActivityDefinitionStruct();
		a.activityDefinitionId = id();
		a.activityTypeId = type;
		a.label = label;
		// Only activity nodes get the staff role; start and exit nodes get none.
		a.role = type == ActivityTypeEnum._ActivityNode ? "staff" : null;
		return a;
	}

	private static ActivityDefinitionStruct exit() throws Exception
	{
		return node(ActivityTypeEnum._ExitNode, "Exit");
	}

	private static ArrowDefinitionStruct arrow(ActivityDefinitionStruct src, ActivityDefinitionStruct target, String label) throws Exception
	{
		ArrowDefinitionStruct a = new ArrowDefinitionStruct();
		a.arrowDefinitionId = id();
		a.srcActivityDefinitionId = src.activityDefinitionId;
		a.targetActivityDefinitionId = target.activityDefinitionId;
		a.label = label;
		return a;
	}

	/** A published plan; the UDAs are given as name, type, value. */
	private static long plan(ActivityDefinitionStruct[] nodes, ArrowDefinitionStruct[] arrows, String... udas) throws Exception
	{
		ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
		pds.processDefinitionId = id();
		pds.label = "Actions" + pds.processDefinitionId;
		pds.activityDefinitions = nodes;
		pds.arrowDefinitions = arrows;
		// The pending commit set goes to this plan and is then cleared.
		pds.commitJavaActionSet = commitSet;
		commitSet = "";
		pds.dataset = new DataSetDefinitionStruct();
		pds.dataset.definitionId = pds.processDefinitionId;
		// udas must have a length that is a multiple of three, since each three values make one
		// element.
		pds.dataset.elements = new DataSetDefinitionElementStruct[udas.length / 3];
		for (int i = 0; i < udas.length; i += 3)
			pds.dataset.elements[i / 3] = new DataSetDefinitionElementStruct(udas[i], Integer.parseInt(udas[i + 1]), udas[i + 2]);
		long id = ua.createProcessDefinition(pds, null);
		ua.publishProcessDefinition(id, null);
		return id;
	}

	private static long run(long plan) throws Exception
	{
		long pi = ua.pdCreateProcess(plan, null);
		ua.piStart(pi, null);
		return pi;
	}

	/** A process of a published plan Start -go-> w -ok-> Exit, with the UDAs given as name, type, value; started. */
	private static long run(ActivityDefinitionStruct w, String... udas) throws Exception
	{
		ActivityDefinitionStruct s = node(ActivityTypeEnum._StartNode, "Start"), e = exit();
		return run(plan(new ActivityDefinitionStruct[] {s, w, e}, new ArrowDefinitionStruct[] {arrow(s, w, "go"), arrow(w, e, "ok")}, udas));
	}

	private static String uda(long pi, String name) throws Exception
	{
		// The data set arrives as bytes and is decoded to read the named UDA's value. An unknown
		// name fails with an exception.
		return NameValueSet.convertNameValueSetFromByteArray(ua.piGetAllDetails(pi, null).dataSet.value).get(name).ve.value;
	}

	private static long activity(long pi, String label) throws Exception
	{
		// This returns the first activity instance with the label, or -1 if there is none.
		ActivityInstanceStruct[] a = ua.piGetAllDetails(pi, null).activities;
		for (int i = 0; i < a.length; i++)
			if (a[i].activityLabel.equals(label))
				return a[i].activityInstanceId;
		return -1;
	}

	/** The users of the staff group holding a work item of the node. */
	private static String holders(long pi, String label) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		String[] users = {"alice", "bob", "carol"};
		// Each of the three users is tried, and users with no work item or who are not responsible
		// are passed over. The result is space-separated, for example "carol" or "bob".
		for (int i = 0; i < users.length; i++)
			try
			{
				if (ua.getWorkItem(activity(pi, label), users[i], null).wiStruct.responsible.equals(users[i]))
					sb.append(sb.length() == 0 ? "" : " ").append(users[i]);
			}
			catch (Exception none)
			{
			}
		return sb.toString();
	}

	private static void complete(long pi, String label, String user, String pw, String choice) throws Exception
	{
		UserAgent u = server.login(VERSION + user, pw);
		long wi = u.getWorkItem(activity(pi, label), user, null).wiStruct.workItemId;
		long arrow = -1;
		// The arrow is found by label among the process's arrow instances. The last match wins,
		// and arrow stays -1 if nothing matches.
		ArrowInstanceStruct[] a = ua.piGetAllDetails(pi, null).arrows;
		for (int i = 0; i < a.length; i++)
			if (choice.equals(a[i].label))
				arrow = a[i].arrowInstanceId;
		// The work item is accepted before the choice is made.
		u.piAcceptWorkItem(pi, wi, null);
		u.piMakeChoice(pi, wi, arrow, null, 0);
		u.logout();
	}

	private static int count(String url, String query, long... values) throws Exception
	{
		// This connects as postgres with an empty password, the same account the shop data source
		// uses.
		Connection c = DriverManager.getConnection(url, "postgres", "");
		try
		{
			PreparedStatement ps = c.prepareStatement(query);
			// The values bind to the ? markers in order, as longs.
			for (int i = 0; i < values.length; i++)
				ps.setLong(i + 1, values[i]);
			ResultSet rs = ps.executeQuery();
			// A count(*) query returns a single row, and its first column holds the count.
			assertTrue(rs.next());
			return rs.getInt(1);
		}
		finally
		{
			c.close();
		}
	}
}
