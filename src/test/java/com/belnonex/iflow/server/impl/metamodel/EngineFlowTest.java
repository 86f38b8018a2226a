package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.impl.DbAdapterImpl;
import com.belnonex.iflow.dbadapter.impl.DbConnectionImpl;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.model.util.ComplexConditionHelper;
import com.belnonex.iflow.notificationadapters.emailadapter.intf.EmailAdapter;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.VotingModesEnum;
import com.belnonex.iflow.server.dataobjects.VotingRuleTypesEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.globalnotification.GNAgent;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationObserverInfo;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.impl.serverimpl.ObjectIDFactory;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.server.impl.wfengine.FlowEngine;
import com.belnonex.iflow.server.intf.NotificationAgent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine against PostgreSQL on 127.0.0.1:5432 (a fresh database with the shipped schema),
 * with a directory that knows three groups. The plan: start -> Request -> and-split -> Check and
 * Sign -> and-join -> condition split on the UDA amount -> (high) Approve -> exit, (low) exit.
 */
public class EngineFlowTest
{
	private static final String HOST = "jdbc:postgresql://127.0.0.1:5432/";
	private static final String DB = "iflow_engine_" + ProcessHandle.current().pid();
	private static DbAdapterImpl adapter;
	private static ServerEnvServices svcs;
	/** Notifications pushed to the notification agent. */
	private static Vector pushed = new Vector();

	@BeforeClass
	public static void setUp() throws Exception
	{
		// the e-mail adapter's configuration and SMTP port (timerMailReachesTheSmtpServer)
		AdapterTestEnv.init();
		Connection admin = DriverManager.getConnection(HOST + "postgres", "postgres", "");
		admin.createStatement().execute("DROP DATABASE IF EXISTS " + DB);
		admin.createStatement().execute("CREATE DATABASE " + DB);
		admin.close();
		InputStream in = EngineFlowTest.class.getResourceAsStream("/sql/iflow-postgresql.sql");
		Connection db = DriverManager.getConnection(HOST + DB, "postgres", "");
		db.createStatement().execute(new String(in.readAllBytes(), "UTF-8"));
		db.close();
		adapter = new DbAdapterImpl();
		adapter.connect("org.postgresql.Driver", HOST + DB, "postgres", "");
		ServerEnvServices.dbAdapter = adapter;
		// what loading the server's configuration sets
		SystemEnvironment.vServerType = "AE";
		SystemEnvironment.vTWFServerNotificationUserProfileField = SystemEnvironment.DFLT_TWFServerNotificationUserProfileField;
		SystemEnvironment.vTWFServerEMailClientPage = SystemEnvironment.DFLT_TWFServerEMailClientPage;
		svcs = new ServerEnvServices();
		svcs.dbObjectIDFactory = new ObjectIDFactory(svcs);
		svcs.te = new TimerEngine(svcs);
		// the directory: group staff = bob, carol; group managers = dave; group temps = carol, mallory, whom
		// it does not allow; bob is notified by e-mail
		svcs.dirSession = (DirSession) Proxy.newProxyInstance(DirSession.class.getClassLoader(), new Class[] {DirSession.class},
				(proxy, m, args) -> {
					if (m.getName().equals("getUserProfile"))
						return new AttributeData[] {new AttributeData("email", "", args[0] + "@localhost"),
								new AttributeData("iflownotification", "", args[0].equals("bob") ? "email" : "none")};
					if (m.getName().equals("getAllowedUsersList"))
						return new java.util.Hashtable(java.util.Map.of("bob", "uid=bob", "carol", "uid=carol", "dave", "uid=dave"));
					if (!m.getName().equals("getUserList"))
						throw new UnsupportedOperationException(m.getName());
					String g = (String) args[0];
					return g.equals("staff") ? new String[] {"bob", "carol"} : g.equals("managers") ? new String[] {"dave"}
							: g.equals("temps") ? new String[] {"carol", "mallory"} : new String[0];
				});
		svcs.nm = new NotificationAgent()
		{
			public void register(NotificationObserverInfo o) { }
			public void unregister(long id) { }
			public void push(NotificationInfo ni) { pushed.addElement(ni); }
		};
		// the flow engine hands posted events (the timers') to the regular process
		svcs.fe = new FlowEngine(svcs)
		{
			public void postEvent(TWFEvent evt)
			{
				try
				{
					new RegularProcess(svcs, 0).enact(evt);
				}
				catch (ServerOperationFailed e)
				{
					throw new RuntimeException(e);
				}
			}
		};
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		adapter.disconnect();
		Connection admin = DriverManager.getConnection(HOST + "postgres", "postgres", "");
		admin.createStatement().execute("DROP DATABASE IF EXISTS " + DB);
		admin.close();
	}

	private static long id() throws Exception
	{
		return svcs.dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ArrowType);
	}

	private static ActivityDefinitionStruct node(ProcessDefinitionStruct pd, int type, String label, String role) throws Exception
	{
		ActivityDefinitionStruct a = new ActivityDefinitionStruct();
		a.activityDefinitionId = id();
		a.processDefinitionId = pd.processDefinitionId;
		a.activityTypeId = type;
		a.label = label;
		a.role = role;
		return a;
	}

	private static ArrowDefinitionStruct arrow(ProcessDefinitionStruct pd, ActivityDefinitionStruct src, ActivityDefinitionStruct tgt,
			String label) throws Exception
	{
		ArrowDefinitionStruct a = new ArrowDefinitionStruct();
		a.arrowDefinitionId = id();
		a.processDefinitionId = pd.processDefinitionId;
		a.srcActivityDefinitionId = src.activityDefinitionId;
		a.targetActivityDefinitionId = tgt.activityDefinitionId;
		a.label = label;
		return a;
	}

	/** The plan of the class comment, stored; the Request node may carry a timer. */
	private static ProcessDefinitionStruct plan(ActivityTimerDefinitionStruct timer) throws Exception
	{
		ProcessDefinitionStruct pd = newPlan("Purchase");
		ActivityDefinitionStruct s = node(pd, ActivityTypeEnum._StartNode, "Start", "");
		ActivityDefinitionStruct req = node(pd, ActivityTypeEnum._ActivityNode, "Request", "staff");
		ActivityDefinitionStruct split = node(pd, ActivityTypeEnum._AndSplitNode, "Split", "");
		ActivityDefinitionStruct check = node(pd, ActivityTypeEnum._ActivityNode, "Check", "staff");
		ActivityDefinitionStruct sign = node(pd, ActivityTypeEnum._ActivityNode, "Sign", "managers");
		ActivityDefinitionStruct join = node(pd, ActivityTypeEnum._AndJoinNode, "Join", "");
		ActivityDefinitionStruct cond = node(pd, ActivityTypeEnum._ConditionSplitNode, "Amount", "");
		ActivityDefinitionStruct appr = node(pd, ActivityTypeEnum._ActivityNode, "Approve", "managers");
		ActivityDefinitionStruct exit = node(pd, ActivityTypeEnum._ExitNode, "Exit", "");
		ConditionSplitDPD dpd = new ConditionSplitDPD();
		dpd.setConditionAttribute("amount");
		dpd.addBranchInfo("high", false, 4, "100");
		dpd.addBranchInfo("low", true, 0, "0");
		cond.privateData = ConditionSplitDPD.convertToXML(dpd).getBytes("UTF-8");
		if (timer != null)
			req.timerDefinitions = new ActivityTimerDefinitionStruct[] {timer};
		return stored(pd, new ActivityDefinitionStruct[] {s, req, split, check, sign, join, cond, appr, exit},
				new ArrowDefinitionStruct[] {arrow(pd, s, req, "go"), arrow(pd, req, split, "done"),
				arrow(pd, split, check, "c"), arrow(pd, split, sign, "s"), arrow(pd, check, join, "checked"),
				arrow(pd, sign, join, "signed"), arrow(pd, join, cond, "j"), arrow(pd, cond, appr, "high"),
				arrow(pd, cond, exit, "low"), arrow(pd, appr, exit, "approved")}, new DataSetDefinitionElementStruct("amount", 2, "0"));
	}

	/** The version row the server keeps for the name of a published plan. */
	private static void published(DbConnectionImpl db, ProcessDefinitionStruct pd) throws Exception
	{
		com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct ver = new com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct();
		ver.publishedProcessDefinitionId = pd.processDefinitionId;
		db.createProcessDefinitionVersion(ver, pd.label);
	}

	private static WorkItemStruct[] workItems(long piid, String label) throws Exception
	{
		DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
		try
		{
			ActivityInstanceStructs: for (int i = 0; ; i++)
			{
				com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct[] ais = db.getProcessInstance(piid).activities;
				for (int k = 0; k < ais.length; k++)
					if (ais[k].activityLabel.equals(label))
						return db.getActivityWorkItems(ais[k].activityInstanceId);
				return new WorkItemStruct[0];
			}
		}
		finally
		{
			adapter.releaseConnection(db);
		}
	}

	private static WorkItemStruct of(WorkItemStruct[] wis, String user)
	{
		for (int i = 0; i < wis.length; i++)
			if (wis[i].responsible.equals(user))
				return wis[i];
		throw new AssertionError("no work item for " + user);
	}

	/** The work item's choice of the outgoing arrow of that label. */
	private static void choose(TWFProcessInstanceImpl pi, WorkItemStruct wi, String label, String user) throws Exception
	{
		ArrowInstanceStruct[] arws = pi.getObligations(wi.activityInstanceId);
		for (int i = 0; i < arws.length; i++)
			if (arws[i].label.equals(label))
			{
				pi.makeChoice(wi.workItemId, arws[i].arrowInstanceId, user, 0);
				return;
			}
		fail("no choice " + label);
	}

	/**
	 * A plan from start to close: work items for the role's members, accept, decline, reassign
	 * and choices; both branches join; the UDA takes the high branch; the history reads back.
	 */
	@Test
	public void flowOfAPlan() throws Exception
	{
		ProcessDefinitionStruct pd = plan(null);
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
		long piid = pi.getTWFElementId();
		pi.start("alice");
		assertEquals(ProcessInstanceStatesEnum._PisRunning, pi.getState());
		WorkItemStruct[] req = workItems(piid, "Request");
		assertEquals(2, req.length);
		boolean told = false;
		for (int i = 0; i < pushed.size(); i++)
		{
			Object d = ((NotificationInfo) pushed.elementAt(i)).data;
			told |= d instanceof WINotificationData && ((WINotificationData) d).workItemId == of(req, "carol").workItemId;
		}
		assertTrue("carol was not notified of her work item", told);

		pi.acceptWorkItem(of(req, "bob").workItemId, "bob");
		assertEquals(WorkItemStatesEnum._Inactive, of(workItems(piid, "Request"), "carol").state);
		// carol's item is inactive now: she cannot accept it
		try
		{
			pi.acceptWorkItem(of(req, "carol").workItemId, "carol");
			fail("accepted an inactive work item");
		}
		catch (ServerOperationFailed expected)
		{
		}
		pi.setOneProcessDataSetElement("amount", "250");
		choose(pi, of(req, "bob"), "done", "bob");
		assertEquals(0, workItems(piid, "Request").length);

		// both branches are open after the and-split
		WorkItemStruct[] check = workItems(piid, "Check");
		assertEquals(2, check.length);
		pi.declineWorkItem(of(check, "bob").workItemId, "bob");
		assertEquals(WorkItemStatesEnum._Declined, of(workItems(piid, "Check"), "bob").state);
		choose(pi, of(check, "carol"), "checked", "carol");
		// the join waits for the other branch
		assertEquals(0, workItems(piid, "Approve").length);
		WorkItemStruct sign = workItems(piid, "Sign")[0];
		pi.reassign(sign.activityInstanceId, new String[] {"erin"}, "dave");
		choose(pi, of(workItems(piid, "Sign"), "erin"), "signed", "erin");

		// amount 250 > 100: the high branch
		WorkItemStruct appr = workItems(piid, "Approve")[0];
		assertEquals("dave", appr.responsible);
		choose(pi, appr, "approved", "dave");
		assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
		assertEquals("erin", pi.getActivityActor(sign.activityInstanceId));

		DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
		HistoryStruct[] hs = db.getProcessHistory(piid);
		adapter.releaseConnection(db);
		assertEquals("__ProcessCreated", hs[0].eventType);
		assertEquals("__Close", hs[hs.length - 1].eventType);
		// every event was handled, except carol's refused accept; the actors are records only
		for (int i = 1; i < hs.length; i++)
			assertEquals(hs[i].eventType, hs[i].eventType.equals("__Accept:" + of(req, "carol").workItemId) ? 3
					: hs[i].eventType.equals("__Actor") ? 4 : 1, hs[i].isHandled);
	}

	/** Suspend holds events until resume; abort ends the instance; UDAs and attachments. */
	@Test
	public void suspendResumeAbort() throws Exception
	{
		ProcessDefinitionStruct pd = plan(null);
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
		long piid = pi.getTWFElementId();
		pi.start("alice");
		pi.suspend("alice");
		assertEquals(ProcessInstanceStatesEnum._PisSuspend, pi.getState());
		WorkItemStruct bob = of(workItems(piid, "Request"), "bob");
		pi.acceptWorkItem(bob.workItemId, "bob");
		// held, and the work items are suspended (no work list shows them) until the process resumes
		assertEquals(WorkItemStatesEnum._Suspended, of(workItems(piid, "Request"), "bob").state);
		assertEquals(1, pi.getOutStandingEvents("alice").length);
		pi.resume("alice");
		assertEquals(WorkItemStatesEnum._Accepted, of(workItems(piid, "Request"), "bob").state);

		pi.setOneProcessDataSetElement("amount", "42");
		assertEquals("42", pi.getOneProcessDataSetElement("amount"));
		// the attribute is also a UDA, which the lists and searches read
		Connection c = DriverManager.getConnection(HOST + DB, "postgres", "");
		java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT intValue FROM UdaValues WHERE udaName = 'amount' AND processInstanceId = " + piid);
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		c.close();
		pi.addAttachment("alice", "/docs/offer.pdf", "offer");
		assertEquals("/docs/offer.pdf", pi.getAttachments("alice")[0].ve.value);

		pi.abort("alice");
		assertEquals(ProcessInstanceStatesEnum._PisAborted, pi.getState());
		assertEquals(0, workItems(piid, "Request").length);
	}

	/** A second suspend is not held for the resume: resume leaves the process running with its work items. */
	@Test
	public void suspendTwiceThenResume() throws Exception
	{
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, plan(null), "alice", null);
		pi.start("alice");
		pi.suspend("alice");
		pi.suspend("alice");
		pi.resume("alice");
		assertEquals(ProcessInstanceStatesEnum._PisRunning, pi.getState());
		assertEquals(WorkItemStatesEnum._Active, of(workItems(pi.getTWFElementId(), "Request"), "bob").state);
	}

	/**
	 * Suspend sets the node that waits on its sub process to 11 (the child suspended), resume sets
	 * it to 4 again; the child's close while the parent is suspended is held, and the parent goes on
	 * at its resume.
	 */
	@Test
	public void suspendedSubProcessNode() throws Exception
	{
		TWFProcessInstanceImpl parent = startedParent();
		long node = parent.getAllDetails(null).activities[1].activityInstanceId;
		TWFProcessInstanceImpl ci = new TWFProcessInstanceImpl(svcs, parent.getAllDetails(null).activities[1].subProcessInstanceId);
		parent.suspend("alice");
		assertEquals(com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum._AisSuspended, parent.getActivityInstance(node).state);
		assertEquals(ProcessInstanceStatesEnum._PisSuspend, ci.getState());
		parent.resume("alice");
		assertEquals(com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum._WaitingOnSubProcess, parent.getActivityInstance(node).state);
		parent.suspend("alice");
		ci.resume("alice");
		choose(ci, workItems(ci.getTWFElementId(), "Work")[0], "ok", "dave");
		assertEquals(ProcessInstanceStatesEnum._PisSuspend, parent.getState());
		parent.resume("alice");
		assertEquals(ProcessInstanceStatesEnum._PisClosed, parent.getState());
	}

	/**
	 * A sub process marked as error (the __Terminate of markProcessAsError, naming a node) keeps
	 * its work: the node named is in error without work items, the other running node and its
	 * items are suspended, _ProcessException holds the message, and the parent keeps waiting.
	 */
	@Test
	public void markAsErrorKeepsTheWork() throws Exception
	{
		ProcessDefinitionStruct child = plan(null);
		DataSetDefinitionStruct dsd = new DataSetDefinitionStruct();
		dsd.definitionId = child.processDefinitionId;
		dsd.elements = new DataSetDefinitionElementStruct[] {new DataSetDefinitionElementStruct("_ProcessException", 1, "")};
		DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
		db.updateProcessDataSetDefinition(dsd);
		adapter.releaseConnection(db);
		ActivityDefinitionStruct sub = typed(ActivityTypeEnum._SubProcessNode, "Sub", "");
		sub.subProcessDefinitionId = child.processDefinitionId;
		TWFProcessInstanceImpl parent = TWFProcessInstanceImpl.create(svcs, linear("Waits", sub, new String[] {"back"}), "alice", null);
		parent.start("alice");
		long childId = parent.getAllDetails(null).activities[1].subProcessInstanceId;
		TWFProcessInstanceImpl ci = new TWFProcessInstanceImpl(svcs, childId);
		choose(ci, of(workItems(childId, "Request"), "bob"), "done", "bob");
		long sign = workItems(childId, "Sign")[0].activityInstanceId;
		TWFEvent evt = new TWFEvent();
		evt.responsible = WFElement.PROCESS_EVENT_RESPONSIBLE;
		evt.producerType = WFElement.METATYPE_PROCESS;
		evt.producerId = childId;
		evt.consumerId = sign;
		evt.processInstanceId = childId;
		new RegularProcess(svcs, 0).terminate(evt, "Error(" + sign + ") out of stock");
		assertEquals(ProcessInstanceStatesEnum._PisError, ci.getState());
		assertEquals(com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum._AisError, ci.getActivityInstance(sign).state);
		assertEquals(0, workItems(childId, "Sign").length);
		WorkItemStruct[] check = workItems(childId, "Check");
		assertEquals(com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum._AisSuspended, ci.getActivityInstance(check[0].activityInstanceId).state);
		assertEquals(WorkItemStatesEnum._Suspended, of(check, "bob").state);
		assertEquals(WorkItemStatesEnum._Suspended, of(check, "carol").state);
		assertEquals("Error(" + sign + ") out of stock", ci.getOneProcessDataSetElement("_ProcessException"));
		assertEquals(ProcessInstanceStatesEnum._PisRunning, parent.getState());
		assertEquals(com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum._WaitingOnSubProcess, parent.getAllDetails(null).activities[1].state);
	}

	/**
	 * A process marked as error gets its closed time as a closed and an aborted one do: the
	 * dashboard's cycle time of the plan is the average of the three durations.
	 */
	@Test
	public void cycleTimeWithAProcessInError() throws Exception
	{
		ProcessDefinitionStruct pd = linear("Cycle", typed(ActivityTypeEnum._ActivityNode, "Work", "managers"), new String[] {"ok"});
		TWFProcessInstanceImpl[] pis = new TWFProcessInstanceImpl[3];
		for (int i = 0; i < pis.length; i++)
		{
			pis[i] = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
			pis[i].start("alice");
		}
		choose(pis[0], workItems(pis[0].getTWFElementId(), "Work")[0], "ok", "dave");
		pis[1].abort("alice");
		TWFEvent evt = new TWFEvent();
		evt.responsible = WFElement.PROCESS_EVENT_RESPONSIBLE;
		evt.producerType = WFElement.METATYPE_PROCESS;
		evt.producerId = evt.processInstanceId = pis[2].getTWFElementId();
		evt.consumerId = -1;
		new RegularProcess(svcs, 0).terminate(evt, "Error(-1) by hand");
		DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
		try
		{
			long sum = 0;
			for (int i = 0; i < pis.length; i++)
			{
				com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct p = db.getProcessInstance(pis[i].getTWFElementId());
				assertEquals(new int[] {8, 11, 10}[i], p.state);
				assertTrue(p.closedTime >= p.createdTime);
				sum += p.closedTime - p.createdTime;
			}
			assertEquals(sum / 3, new com.belnonex.iflow.server.impl.serverimpl.DashboardKPIImpl(db).getProcessCycleTime(pd.processDefinitionId));
		}
		finally
		{
			adapter.releaseConnection(db);
		}
	}

	/**
	 * Node states at the end: a node still active when the process closes is inactive again (0);
	 * at an abort every node not closed is aborted (6), the ones never reached too.
	 */
	@Test
	public void nodeStatesAtCloseAndAbort() throws Exception
	{
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, plan(null), "alice", null);
		pi.start("alice");
		pi.abort("alice");
		com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct[] ais = pi.getAllDetails(null).activities;
		for (int i = 0; i < ais.length; i++)
			assertEquals(ais[i].activityLabel, ais[i].activityLabel.equals("Start") ? 5 : 6, ais[i].state);
		// start -> and-split -> Work and the exit: the process closes with Work active
		ProcessDefinitionStruct pd = new ProcessDefinitionStruct();
		pd.processDefinitionId = id();
		pd.label = "Early" + pd.processDefinitionId;
		pd.state = 1;
		ActivityDefinitionStruct s = node(pd, ActivityTypeEnum._StartNode, "Start", "");
		ActivityDefinitionStruct split = node(pd, ActivityTypeEnum._AndSplitNode, "Split", "");
		ActivityDefinitionStruct work = node(pd, ActivityTypeEnum._ActivityNode, "Work", "staff");
		ActivityDefinitionStruct exit = node(pd, ActivityTypeEnum._ExitNode, "Exit", "");
		pd.activityDefinitions = new ActivityDefinitionStruct[] {s, split, work, exit};
		pd.arrowDefinitions = new ArrowDefinitionStruct[] {arrow(pd, s, split, "go"), arrow(pd, split, work, "w"), arrow(pd, split, exit, "e"),
				arrow(pd, work, exit, "done")};
		DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
		db.createProcessDefinition(pd);
		adapter.releaseConnection(db);
		pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
		pi.start("alice");
		assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
		ais = pi.getAllDetails(null).activities;
		for (int i = 0; i < ais.length; i++)
			assertEquals(ais[i].activityLabel, ais[i].activityLabel.equals("Work") ? 0 : 5, ais[i].state);
		assertEquals(0, workItems(pi.getTWFElementId(), "Work").length);
	}

	/** With SupportGroupWorkItem the role gets one work item, the group's. */
	@Test
	public void groupWorkItem() throws Exception
	{
		BaseSystemEnvironment.vSupportGroupWorkItem = true;
		try
		{
			TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs,
					linear("Group", typed(ActivityTypeEnum._ActivityNode, "Work", "staff"), new String[] {"done"}), "alice", null);
			pi.start("alice");
			WorkItemStruct[] wis = workItems(pi.getTWFElementId(), "Work");
			assertEquals(1, wis.length);
			assertEquals("staff", wis[0].responsible);
		}
		finally
		{
			BaseSystemEnvironment.vSupportGroupWorkItem = false;
		}
	}

	/** Of the role's members only those the directory allows get a work item (mallory does not). */
	@Test
	public void onlyAllowedMembersGetWorkItems() throws Exception
	{
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs,
				linear("Temps", typed(ActivityTypeEnum._ActivityNode, "Work", "temps"), new String[] {"done"}), "alice", null);
		pi.start("alice");
		WorkItemStruct[] wis = workItems(pi.getTWFElementId(), "Work");
		assertEquals(1, wis.length);
		assertEquals("carol", wis[0].responsible);
	}

	/** A node without a role, role script or role Java action fails with 10117; a role without members goes to the owner. */
	@Test
	public void nodeWithoutRoleFails() throws Exception
	{
		try
		{
			TWFProcessInstanceImpl.create(svcs, linear("NoRole", typed(ActivityTypeEnum._ActivityNode, "Work", null), new String[] {"done"}),
					"alice", null).start("alice");
			fail("a node without a role got a work item");
		}
		catch (ServerOperationFailed e)
		{
			assertEquals(10117, e.getErrorCode());
		}
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs,
				linear("Empty", typed(ActivityTypeEnum._ActivityNode, "Work", "nobody"), new String[] {"done"}), "alice", null);
		pi.start("alice");
		assertEquals("alice", workItems(pi.getTWFElementId(), "Work")[0].responsible);
	}

	/** A due-date timer of the Request node fires and escalates the work to the managers. */
	@Test
	public void dueDateTimerEscalates() throws Exception
	{
		EscalateTimerTaskSpec esc = new EscalateTimerTaskSpec();
		esc.groupListField = "managers";
		ActivityTimerDefinitionStruct t = new ActivityTimerDefinitionStruct();
		t.timerDefinitionId = id();
		t.isDueDate = true;
		t.timerData = ActivityTimer.convertATToXML(new ActivityTimer(new TimerTimeSpec("60000", 0), new TimerTaskSpec[] {esc}));
		ProcessDefinitionStruct pd = plan(t);
		t.activityDefinitionId = pd.activityDefinitions[1].activityDefinitionId;
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
		long piid = pi.getTWFElementId();
		long before = System.currentTimeMillis();
		pi.start("alice");
		WorkItemStruct[] req = workItems(piid, "Request");
		assertEquals(2, req.length);
		long due = pi.getActivityInstance(req[0].activityInstanceId).dueDateExpirationTime;
		assertTrue(due >= before + 60000 && due <= System.currentTimeMillis() + 60000);
		// after a restart the recovery sets the pending timer again from the database
		svcs.te = new TimerEngine(svcs);
		assertTrue(svcs.te.loadPendingTimers() >= 1);
		// one minute later the timer engine fires it
		assertTrue(svcs.te.fireDue(due + 1) >= 1);
		req = workItems(piid, "Request");
		assertEquals(1, req.length);
		assertEquals("dave", req[0].responsible);
	}
	/** start -go-> x -(one arrow per label)-> exit, with the attributes amount and code; stored. */
	private static ProcessDefinitionStruct linear(String label, ActivityDefinitionStruct x, String[] out) throws Exception
	{
		ProcessDefinitionStruct pd = newPlan(label);
		x.activityDefinitionId = id();
		x.processDefinitionId = pd.processDefinitionId;
		ActivityDefinitionStruct s = node(pd, ActivityTypeEnum._StartNode, "Start", "");
		ActivityDefinitionStruct exit = node(pd, ActivityTypeEnum._ExitNode, "Exit", "");
		ArrowDefinitionStruct[] arrows = new ArrowDefinitionStruct[out.length + 1];
		arrows[0] = arrow(pd, s, x, "go");
		for (int i = 0; i < out.length; i++)
			arrows[i + 1] = arrow(pd, x, exit, out[i]);
		return stored(pd, new ActivityDefinitionStruct[] {s, x, exit}, arrows, new DataSetDefinitionElementStruct("amount", 2, "0"),
				new DataSetDefinitionElementStruct("code", 1, ""));
	}

	private static ActivityDefinitionStruct typed(int type, String label, String role)
	{
		ActivityDefinitionStruct a = new ActivityDefinitionStruct();
		a.activityTypeId = type;
		a.label = label;
		a.role = role;
		return a;
	}

	/** A Java action set decoding the attribute code (Long.decode) into itself. */
	private static String decodeCode() throws Exception
	{
		return JavaActionSet.convertToXML(new JavaActionSet("decode", "", new JavaAction[] {
				new JavaAction("decode", "", "", "", "java.lang.Long", "", "decode", "code", "code", true, "")}));
	}

	/** Stores a process timer of the plan, due a second after the start, with that task. */
	private static void processTimer(ProcessDefinitionStruct pd, TimerTaskSpec task) throws Exception
	{
		ProcessTimerDefinitionStruct ptd = new ProcessTimerDefinitionStruct();
		ptd.timerDefinitionId = id();
		ptd.processDefinitionId = pd.processDefinitionId;
		ptd.timerData = ProcessTimer.convertPTToXML(new ProcessTimer(new TimerTimeSpec("1000", 0), new TimerTaskSpec[] {task}));
		DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
		db.createProcessTimerDefinition(ptd);
		adapter.releaseConnection(db);
	}

	/** A condition node as the designer stores it before its condition is set: no attribute, the first branch the default. */
	@Test
	public void conditionWithoutAttribute() throws Exception
	{
		ActivityDefinitionStruct cond = typed(ActivityTypeEnum._ConditionSplitNode, "Check", "");
		ConditionSplitDPD dpd = new ConditionSplitDPD();
		dpd.addBranchInfo("yes", true, 0, "0");
		dpd.addBranchInfo("no", false, 0, "0");
		cond.privateData = ConditionSplitDPD.convertToXML(dpd).getBytes("UTF-8");
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, linear("Cond", cond, new String[] {"yes", "no"}), "alice", null);
		pi.start("alice");
		assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
	}

	/**
	 * A voting node with a majority rule: the second of two yes votes decides; a voter's second vote
	 * replaces his first (bob's no becomes yes).
	 */
	@Test
	public void votingWithARule() throws Exception
	{
		ActivityDefinitionStruct vote = typed(ActivityTypeEnum._VotingActivityNode, "Vote", "staff");
		VotingSpecDPD spec = new VotingSpecDPD();
		spec.setEvaluateRulesMode(VotingModesEnum._EveryVote);
		spec.addVotingRule("yes", VotingRuleTypesEnum._Majority, 0);
		spec.setDefaultChoice("no");
		vote.privateData = VotingSpecDPD.convertToXML(spec).getBytes("UTF-8");
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, linear("Vote", vote, new String[] {"yes", "no"}), "alice", null);
		pi.start("alice");
		WorkItemStruct[] wis = workItems(pi.getTWFElementId(), "Vote");
		choose(pi, of(wis, "bob"), "no", "bob");
		choose(pi, of(wis, "bob"), "yes", "bob");
		assertEquals("yes", of(workItems(pi.getTWFElementId(), "Vote"), "bob").choice);
		// one vote of two is no majority yet
		assertEquals(WorkItemStatesEnum._Voted, of(workItems(pi.getTWFElementId(), "Vote"), "bob").state);
		assertEquals(ProcessInstanceStatesEnum._PisRunning, pi.getState());
		choose(pi, of(wis, "carol"), "yes", "carol");
		assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
	}

	/**
	 * A sub process gets the mapped attribute, and its result comes back when it closes; a
	 * chained process starts on its own and the node goes on; a delay node waits for its timer.
	 */
	@Test
	public void subProcessChainedAndDelay() throws Exception
	{
		ProcessDefinitionStruct child = linear("Child", typed(ActivityTypeEnum._ActivityNode, "Work", "managers"), new String[] {"ok"});
		ActivityDefinitionStruct sub = typed(ActivityTypeEnum._SubProcessNode, "Sub", "");
		sub.subProcessDefinitionId = child.processDefinitionId;
		DataMapping dm = new DataMapping();
		dm.addDataMappingElement(new DataMappingElement("amount", "amount", true, true));
		sub.privateData = SubProcessPD.convertToXML(new SubProcessPD(dm)).getBytes("UTF-8");
		TWFProcessInstanceImpl parent = TWFProcessInstanceImpl.create(svcs, linear("Parent", sub, new String[] {"back"}), "alice", null);
		parent.setOneProcessDataSetElement("amount", "7");
		parent.start("alice");
		long childId = parent.getAllDetails(null).activities[1].subProcessInstanceId;
		TWFProcessInstanceImpl ci = new TWFProcessInstanceImpl(svcs, childId);
		assertEquals("7", ci.getOneProcessDataSetElement("amount"));
		assertEquals(parent.getTWFElementId(), ci.getAllDetails(null).parentId);
		ci.setOneProcessDataSetElement("amount", "8");
		choose(ci, workItems(childId, "Work")[0], "ok", "dave");
		assertEquals(ProcessInstanceStatesEnum._PisClosed, ci.getState());
		assertEquals(ProcessInstanceStatesEnum._PisClosed, parent.getState());
		assertEquals("8", parent.getOneProcessDataSetElement("amount"));

		ActivityDefinitionStruct chain = typed(ActivityTypeEnum._ChainedProcessNode, "Chain", "");
		chain.subProcessDefinitionId = child.processDefinitionId;
		// the mapping as the client stores it for a chained node
		chain.privateData = ChainedProcessPD.convertToXML(new ChainedProcessPD(dm)).getBytes("UTF-8");
		TWFProcessInstanceImpl first = TWFProcessInstanceImpl.create(svcs, linear("First", chain, new String[] {"on"}), "alice", null);
		first.setOneProcessDataSetElement("amount", "9");
		first.start("alice");
		assertEquals(ProcessInstanceStatesEnum._PisClosed, first.getState());
		long chainedId = first.getAllDetails(null).activities[1].subProcessInstanceId;
		assertEquals(ProcessInstanceStatesEnum._PisRunning, new TWFProcessInstanceImpl(svcs, chainedId).getState());
		assertEquals(1, workItems(chainedId, "Work").length);
		assertEquals("9", new TWFProcessInstanceImpl(svcs, chainedId).getOneProcessDataSetElement("amount"));

		ActivityDefinitionStruct delay = typed(ActivityTypeEnum._DelayNode, "Wait", "");
		ActivityTimerDefinitionStruct t = new ActivityTimerDefinitionStruct();
		t.timerDefinitionId = id();
		t.timerData = ActivityTimer.convertATToXML(new ActivityTimer(new TimerTimeSpec("3600000", 0), new TimerTaskSpec[0]));
		delay.timerDefinitions = new ActivityTimerDefinitionStruct[] {t};
		TWFProcessInstanceImpl waiting = TWFProcessInstanceImpl.create(svcs, linear("Delay", delay, new String[] {"later"}), "alice", null);
		waiting.start("alice");
		assertEquals(ProcessInstanceStatesEnum._PisRunning, waiting.getState());
		assertEquals(1, svcs.te.fireDue(System.currentTimeMillis() + 3600000 + 1000));
		assertEquals(ProcessInstanceStatesEnum._PisClosed, waiting.getState());
	}

	/**
	 * A chained process's parent is the process that started it, whose history notes it; its end
	 * is handled there and changes nothing (the parent went on at the start, to Hold).
	 */
	@Test
	public void chainedProcessNamesItsParent() throws Exception
	{
		ProcessDefinitionStruct child = linear("Chained", typed(ActivityTypeEnum._ActivityNode, "Fill", "staff"), new String[] {"ok"});
		ProcessDefinitionStruct pd = newPlan("Chaining");
		ActivityDefinitionStruct s = node(pd, ActivityTypeEnum._StartNode, "Start", "");
		ActivityDefinitionStruct chain = node(pd, ActivityTypeEnum._ChainedProcessNode, "Chain", "");
		chain.subProcessDefinitionId = child.processDefinitionId;
		ActivityDefinitionStruct hold = node(pd, ActivityTypeEnum._ActivityNode, "Hold", "managers");
		ActivityDefinitionStruct exit = node(pd, ActivityTypeEnum._ExitNode, "Exit", "");
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, stored(pd, new ActivityDefinitionStruct[] {s, chain, hold, exit},
				new ArrowDefinitionStruct[] {arrow(pd, s, chain, "go"), arrow(pd, chain, hold, "on"), arrow(pd, hold, exit, "ok")}), "alice", null);
		pi.start("alice");
		long chainedId = pi.getAllDetails(null).activities[1].subProcessInstanceId;
		TWFProcessInstanceImpl ci = new TWFProcessInstanceImpl(svcs, chainedId);
		assertEquals(pi.getTWFElementId(), ci.getAllDetails(null).parentId);
		choose(ci, workItems(chainedId, "Fill")[0], "ok", "bob");
		assertEquals(ProcessInstanceStatesEnum._PisClosed, ci.getState());
		assertEquals(ProcessInstanceStatesEnum._PisRunning, pi.getState());
		assertEquals(1, workItems(pi.getTWFElementId(), "Hold").length);
		DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
		HistoryStruct[] hs = db.getProcessHistory(pi.getTWFElementId());
		adapter.releaseConnection(db);
		String noted = "";
		for (int i = 0; i < hs.length; i++)
			if (hs[i].eventType.startsWith("Create-Sub-Process") || hs[i].eventType.equals("__Complete"))
				noted += hs[i].eventType + " " + hs[i].isHandled + ";";
		// RecordOnly (4), handled (1)
		assertEquals("Create-Sub-Process:" + chainedId + " 4;__Complete 1;", noted);
	}

	/**
	 * A sub-process node naming a plan with no published version starts the latest draft of it
	 * that the owner of the process's plan made (not zed's later one), and the parent's history
	 * notes the sub process created; with no such draft the start fails with 18312.
	 */
	@Test
	public void subProcessOfTheOwnersDraft() throws Exception
	{
		String name = "Part" + id();
		long alices = draft(linear(name, typed(ActivityTypeEnum._ActivityNode, "Work", "managers"), new String[] {"ok"}), name, "alice", 1, 0);
		draft(linear(name, typed(ActivityTypeEnum._ActivityNode, "Work", "managers"), new String[] {"ok"}), name, "zed", 2, 0);
		ActivityDefinitionStruct sub = typed(ActivityTypeEnum._SubProcessNode, "Sub", "");
		sub.subProcessDefinitionName = name;
		ProcessDefinitionStruct pd = linear("Owner", sub, new String[] {"back"});
		draft(pd, pd.label, "alice", 1, 1);
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
		pi.start("alice");
		long childId = pi.getAllDetails(null).activities[1].subProcessInstanceId;
		assertEquals(alices, new TWFProcessInstanceImpl(svcs, childId).getAllDetails(null).processDefinitionId);
		DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
		HistoryStruct[] hs = db.getProcessHistory(pi.getTWFElementId());
		adapter.releaseConnection(db);
		boolean noted = false;
		for (int i = 0; i < hs.length; i++)
			noted |= hs[i].eventType.equals("Create-Sub-Process:" + childId);
		assertTrue("the history notes the sub process", noted);
		draft(pd, pd.label, "erin", 1, 1);
		try
		{
			TWFProcessInstanceImpl.create(svcs, pd, "alice", null).start("alice");
			fail("a sub process of nobody's draft started");
		}
		catch (ServerOperationFailed e)
		{
			assertEquals(18312, e.getErrorCode());
		}
	}

	/**
	 * Stores the plan under the name, owned by the owner, in the version and state given; the
	 * name's version row, as the server writes it for a new name, has no published plan.
	 */
	private static long draft(ProcessDefinitionStruct pd, String name, String owner, int major, int state) throws Exception
	{
		Connection c = DriverManager.getConnection(HOST + DB, "postgres", "");
		java.sql.PreparedStatement ps = c.prepareStatement("UPDATE ProcessDefinition SET label = ?, owner = ?, majorVersion = ?, state = ? WHERE processDefinitionId = ?");
		ps.setString(1, name);
		ps.setString(2, owner);
		ps.setInt(3, major);
		ps.setInt(4, state);
		ps.setLong(5, pd.processDefinitionId);
		ps.executeUpdate();
		ps = c.prepareStatement("INSERT INTO ProcessDefinitionVersion (label, publishedProcessDefinitionId) VALUES (?, -1) ON CONFLICT DO NOTHING");
		ps.setString(1, name);
		ps.executeUpdate();
		c.close();
		return pd.processDefinitionId;
	}
	/**
	 * A work item bob accepted and handed to a sub process: its activity waits with bob's item
	 * alone, gets the output back when the sub process closes, bob's item accepted again, and is
	 * then closed by hand (deactivated).
	 */
	@Test
	public void workItemSubProcessAndDeactivate() throws Exception
	{
		ProcessDefinitionStruct child = linear("Side", typed(ActivityTypeEnum._ActivityNode, "Side", "managers"), new String[] {"ok"});
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs,
				linear("Main", typed(ActivityTypeEnum._ActivityNode, "Work", "staff"), new String[] {"done"}), "alice", null);
		pi.setOneProcessDataSetElement("amount", "5");
		pi.start("alice");
		WorkItemStruct bob = of(workItems(pi.getTWFElementId(), "Work"), "bob");
		long ai = bob.activityInstanceId;
		pi.acceptWorkItem(bob.workItemId, "bob");
		long sub = pi.subProcessWorkItem(child.processDefinitionId, ai,
				new com.belnonex.iflow.server.dataobjects.MapElement[] {new com.belnonex.iflow.server.dataobjects.MapElement("amount", true, "amount", true)}, "bob");
		assertEquals(1, workItems(pi.getTWFElementId(), "Work").length);
		assertEquals(WorkItemStatesEnum._WaitingForSubProcess, of(workItems(pi.getTWFElementId(), "Work"), "bob").state);
		TWFProcessInstanceImpl ci = new TWFProcessInstanceImpl(svcs, sub);
		assertEquals("5", ci.getOneProcessDataSetElement("amount"));
		ci.setOneProcessDataSetElement("amount", "6");
		choose(ci, workItems(sub, "Side")[0], "ok", "dave");
		assertEquals("6", pi.getOneProcessDataSetElement("amount"));
		assertEquals(WorkItemStatesEnum._Accepted, of(workItems(pi.getTWFElementId(), "Work"), "bob").state);

		com.belnonex.iflow.common.ActDeactStateStruct ad = new com.belnonex.iflow.common.ActDeactStateStruct();
		ad.actInstId = ai;
		ad.state = 5;
		pi.activateDeactivateNode(ad, "alice");
		assertEquals(0, workItems(pi.getTWFElementId(), "Work").length);
		assertEquals(ProcessInstanceStatesEnum._PisRunning, pi.getState());
	}

	/** A work item's sub process that is aborted maps its output back too. */
	@Test
	public void abortedSubProcessMapsBack() throws Exception
	{
		ProcessDefinitionStruct child = linear("Side", typed(ActivityTypeEnum._ActivityNode, "Side", "managers"), new String[] {"ok"});
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs,
				linear("Main", typed(ActivityTypeEnum._ActivityNode, "Work", "staff"), new String[] {"done"}), "alice", null);
		pi.setOneProcessDataSetElement("amount", "5");
		pi.start("alice");
		long sub = pi.subProcessWorkItem(child.processDefinitionId, workItems(pi.getTWFElementId(), "Work")[0].activityInstanceId,
				new com.belnonex.iflow.server.dataobjects.MapElement[] {new com.belnonex.iflow.server.dataobjects.MapElement("amount", true, "amount", true)}, "bob");
		TWFProcessInstanceImpl ci = new TWFProcessInstanceImpl(svcs, sub);
		ci.setOneProcessDataSetElement("amount", "6");
		ci.abort("alice");
		assertEquals("6", pi.getOneProcessDataSetElement("amount"));
	}
	/** The Java action of a node's body runs on activation: its result is stored in the UDA. */
	@Test
	public void javaActionOfANode() throws Exception
	{
		ActivityDefinitionStruct work = typed(ActivityTypeEnum._ActivityNode, "Work", "staff");
		work.bodyJavaActionSet = decodeCode();
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, linear("Java", work, new String[] {"done"}), "alice", null);
		pi.setOneProcessDataSetElement("code", "0x10");
		pi.start("alice");
		assertEquals("16", pi.getOneProcessDataSetElement("code"));
	}
	/** A bean action needs the EJB edition: this server refuses it (10066), and abort-on-error stops the set. */
	@Test
	public void beanActionRefused() throws Exception
	{
		JavaAction bean = new JavaAction("hello", "", "", "com.belnonex.iflow.test.EjbProxyExample", "hello", "code", "code", true, "");
		try
		{
			JavaActionEngine.executeJavaActionSet(JavaActionSet.convertToXML(new JavaActionSet("bean", "", new JavaAction[] {bean})), null);
			fail("a bean action is refused");
		}
		catch (ServerOperationFailed e)
		{
			assertEquals(10066, ((ServerOperationFailed) e.getCause()).getErrorCode());
		}
	}
	/** A process timer whose task runs a Java action set on the process's attributes. */
	@Test
	public void processTimerRunsJavaActions() throws Exception
	{
		ProcessDefinitionStruct pd = linear("Timed", typed(ActivityTypeEnum._ActivityNode, "Wait", "staff"), new String[] {"done"});
		ExecuteJavaActionSetTimerTaskSpec run = new ExecuteJavaActionSetTimerTaskSpec();
		run.setJavaActionSetField(decodeCode());
		processTimer(pd, run);
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
		pi.setOneProcessDataSetElement("code", "0x20");
		pi.start("alice");
		assertEquals(1, pi.getProcessTimers("alice").length);
		assertEquals(1, svcs.te.fireDue(System.currentTimeMillis() + 2000));
		assertEquals("32", pi.getOneProcessDataSetElement("code"));
		assertEquals(0, pi.getProcessTimers("alice").length);
	}

	/**
	 * The plan's init script and a node's body, role and epilogue scripts run with the node's
	 * enactment context ("sec"): the role script decides the assignees; the plan's commit script
	 * runs at the exit node.
	 */
	@Test
	public void scriptsOfPlanAndNode() throws Exception
	{
		ActivityDefinitionStruct work = typed(ActivityTypeEnum._ActivityNode, "Work", "staff");
		work.bodyScript = "sec.setProcessAttribute('code', sec.getProcessAttribute('code') + '/' + sec.getActivityName());";
		work.roleScript = "sec.setActivityAssignees(sec.splitString('carol'));";
		work.epilogueScript = "sec.setProcessAttribute('amount', '7');";
		ProcessDefinitionStruct pd = linear("Scripts", work, new String[] {"done"});
		planScripts(pd, "sec.setProcessAttribute('code', 'init');", "sec.setProcessAttribute('code', sec.getProcessAttribute('code') + '/commit');");
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
		pi.start("alice");
		assertEquals("init/Work", pi.getOneProcessDataSetElement("code"));
		WorkItemStruct[] wis = workItems(pi.getTWFElementId(), "Work");
		assertEquals(1, wis.length);
		assertEquals("carol", wis[0].responsible);
		choose(pi, wis[0], "done", "carol");
		assertEquals("7", pi.getOneProcessDataSetElement("amount"));
		assertEquals("init/Work/commit", pi.getOneProcessDataSetElement("code"));
		assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
	}

	/** Stores the plan's init and commit scripts. */
	private static void planScripts(ProcessDefinitionStruct pd, String init, String commit) throws Exception
	{
		Connection c = DriverManager.getConnection(HOST + DB, "postgres", "");
		java.sql.PreparedStatement ps = c.prepareStatement("UPDATE ProcessDefinition SET initScript = ?, commitScript = ? WHERE processDefinitionId = ?");
		ps.setString(1, init);
		ps.setString(2, commit);
		ps.setLong(3, pd.processDefinitionId);
		ps.executeUpdate();
		c.close();
	}

	/**
	 * A complex condition as the designer stores it (ComplexCondDlg): its prologue, written by
	 * ComplexConditionHelper, calls noOp, getProcessAttribute and setProcessAttribute unqualified,
	 * reads UDA.amount as the Expression Builder writes it, and sets __condition to the arrow of
	 * the first condition that holds, else to the default; the plan's init script writes a
	 * read-only attribute.
	 */
	@Test
	public void complexConditionOfTheDesigner() throws Exception
	{
		ActivityDefinitionStruct cond = typed(ActivityTypeEnum._ConditionSplitNode, "Check", "");
		ConditionSplitDPD dpd = new ConditionSplitDPD();
		dpd.setConditionAttribute("__condition");
		dpd.addBranchInfo("high", false, 0, "high");
		dpd.addBranchInfo("mid", false, 0, "mid");
		dpd.addBranchInfo("low", true, 0, "low");
		cond.privateData = ConditionSplitDPD.convertToXML(dpd).getBytes("UTF-8");
		cond.bodyScript = ComplexConditionHelper.generateComplexConditionScripts(new Vector(java.util.Arrays.asList("high", "mid", "low", "low")),
				new Vector(java.util.Arrays.asList("getProcessAttribute('amount') > 100", "UDA.amount > 10", "false")));
		ProcessDefinitionStruct pd = linear("Complex", cond, new String[] {"high", "mid", "low"});
		DataSetDefinitionStruct dsd = new DataSetDefinitionStruct();
		dsd.definitionId = pd.processDefinitionId;
		dsd.elements = new DataSetDefinitionElementStruct[] {new DataSetDefinitionElementStruct("amount", 2, "0"),
				new DataSetDefinitionElementStruct("code", 1, ""), new DataSetDefinitionElementStruct("__condition", 1, "")};
		dsd.elements[1].attribute = DataAttributes.setReadOnly(0);
		DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
		db.updateProcessDataSetDefinition(dsd);
		adapter.releaseConnection(db);
		planScripts(pd, "setProcessAttribute('code', 'STRING', 'init');", "");
		String[][] runs = {{"250", "high"}, {"50", "mid"}, {"5", "low"}};
		for (int i = 0; i < runs.length; i++)
		{
			TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
			pi.setOneProcessDataSetElement("amount", runs[i][0]);
			pi.start("alice");
			assertEquals(runs[i][1], pi.getOneProcessDataSetElement("__condition"));
			assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
			assertEquals("init", pi.getOneProcessDataSetElement("code"));
		}
	}

	/** A script that fails gives 10405 with the script's message, in an exception a client can receive. */
	@Test
	public void scriptErrorGives10405() throws Exception
	{
		ProcessDefinitionStruct pd = linear("Broken", typed(ActivityTypeEnum._ActivityNode, "Work", "staff"), new String[] {"done"});
		planScripts(pd, "x = (;", "");
		try
		{
			TWFProcessInstanceImpl.create(svcs, pd, "alice", null).start("alice");
			fail("a script with a syntax error ran");
		}
		catch (ServerOperationFailed e)
		{
			assertEquals(10405, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().indexOf("syntax error") > 0);
			new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(e);
		}
	}

	/** An and-join reset by hand forgets the arrow that had arrived: it waits again for both. */
	@Test
	public void andJoinResetWaitsAgain() throws Exception
	{
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, plan(null), "alice", null);
		long piid = pi.getTWFElementId();
		pi.start("alice");
		choose(pi, of(workItems(piid, "Request"), "bob"), "done", "bob");
		choose(pi, of(workItems(piid, "Check"), "carol"), "checked", "carol");
		com.belnonex.iflow.common.ActDeactStateStruct ad = new com.belnonex.iflow.common.ActDeactStateStruct();
		com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct[] ais = pi.getAllDetails(null).activities;
		for (int i = 0; i < ais.length; i++)
			if (ais[i].activityLabel.equals("Join"))
				ad.actInstId = ais[i].activityInstanceId;
		ad.eventType = WFElement.RESET_EVENT_FROM_EDIT;
		pi.activateDeactivateNode(ad, "alice");
		assertEquals(com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum._AisClosed, pi.getActivityInstance(ad.actInstId).state);
		choose(pi, workItems(piid, "Sign")[0], "signed", "dave");
		assertEquals(com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum._AisActive, pi.getActivityInstance(ad.actInstId).state);
		assertEquals(ProcessInstanceStatesEnum._PisRunning, pi.getState());
	}

	/**
	 * A voting node's timer completes the vote with the choice its field names: a label, or
	 * "(none)" for the votes cast so far (bob's no, where the default is yes).
	 */
	@Test
	public void votingTimerCompletesTheVote() throws Exception
	{
		ActivityDefinitionStruct vote = typed(ActivityTypeEnum._VotingActivityNode, "Vote", "staff");
		VotingSpecDPD spec = new VotingSpecDPD();
		spec.setEvaluateRulesMode(VotingModesEnum._AllVotesCast);
		spec.addVotingRule("yes", VotingRuleTypesEnum._Majority, 0);
		spec.addVotingRule("no", VotingRuleTypesEnum._Majority, 0);
		spec.setDefaultChoice("yes");
		vote.privateData = VotingSpecDPD.convertToXML(spec).getBytes("UTF-8");
		com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec complete = new com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec();
		complete.setVotingChoiceField("code");
		ActivityTimerDefinitionStruct t = new ActivityTimerDefinitionStruct();
		t.timerDefinitionId = id();
		t.timerData = ActivityTimer.convertATToXML(new ActivityTimer(new TimerTimeSpec("1000", 0), new TimerTaskSpec[] {complete}));
		vote.timerDefinitions = new ActivityTimerDefinitionStruct[] {t};
		ProcessDefinitionStruct pd = linear("VoteTimer", vote, new String[] {"yes", "no"});
		String[] choices = {"no", "(none)"};
		for (int i = 0; i < choices.length; i++)
		{
			TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
			pi.setOneProcessDataSetElement("code", choices[i]);
			svcs.te = new TimerEngine(svcs);
			pi.start("alice");
			if (i == 1)
				choose(pi, of(workItems(pi.getTWFElementId(), "Vote"), "bob"), "no", "bob");
			assertEquals(1, svcs.te.fireDue(System.currentTimeMillis() + 2000));
			assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
			ArrowInstanceStruct[] arws = pi.getAllDetails(null).arrows;
			for (int k = 0; k < arws.length; k++)
				if (arws[k].label.equals("no"))
					assertEquals(Arrow.ARROW_ACTIVE, arws[k].state);
		}
	}

	/** A vote forced before anyone voted: a percentage rule is not met by the empty pool, so the default decides. */
	@Test
	public void percentageRuleNeedsVotes() throws Exception
	{
		VotingSpecDPD spec = new VotingSpecDPD();
		spec.addVotingRule("no", VotingRuleTypesEnum._Percentage, 50);
		assertEquals(null, VotingActivity.findWinningChoice(spec, new com.belnonex.iflow.server.dataobjects.VoteTallyStruct()));
	}

	/**
	 * A choice the server makes on a voting node (yes needs two votes, default no): the built-in
	 * Make Choice action of its prologue closes the vote by yes at once, its work items gone.
	 */
	@Test
	public void votingNodeTakesTheServersChoice() throws Exception
	{
		ActivityDefinitionStruct vote = typed(ActivityTypeEnum._VotingActivityNode, "Decide", "staff");
		VotingSpecDPD spec = new VotingSpecDPD();
		spec.addVotingRule("yes", VotingRuleTypesEnum._NumberOf, 2);
		spec.setDefaultChoice("no");
		vote.privateData = VotingSpecDPD.convertToXML(spec).getBytes("UTF-8");
		vote.bodyJavaActionSet = JavaActionSet.convertToXML(new JavaActionSet("choose", "", new JavaAction[] {new JavaAction("makeChoice", "", "",
				"", "com.belnonex.iflow.actions.WorkItemActions", "", "makeChoice", "<E>\"yes\"</E><E>-1</E><E>sec</E>", "", true, "")}));
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, linear("Decide", vote, new String[] {"yes", "no"}), "alice", null);
		pi.start("alice");
		assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
		assertEquals(0, workItems(pi.getTWFElementId(), "Decide").length);
		ArrowInstanceStruct[] arws = pi.getAllDetails(null).arrows;
		for (int k = 0; k < arws.length; k++)
			if (arws[k].label.equals("yes"))
				assertEquals(Arrow.ARROW_ACTIVE, arws[k].state);
	}

	/** A started process Start -> Sub -> Exit whose node Sub waits on its sub process (Work, managers). */
	private static TWFProcessInstanceImpl startedParent() throws Exception
	{
		ActivityDefinitionStruct sub = typed(ActivityTypeEnum._SubProcessNode, "Sub", "");
		sub.subProcessDefinitionId = linear("Child", typed(ActivityTypeEnum._ActivityNode, "Work", "managers"), new String[] {"ok"}).processDefinitionId;
		TWFProcessInstanceImpl parent = TWFProcessInstanceImpl.create(svcs, linear("Parent", sub, new String[] {"back"}), "alice", null);
		parent.start("alice");
		return parent;
	}

	/** Aborting a parent aborts the sub process its node waits on. */
	@Test
	public void abortedParentAbortsItsSubProcess() throws Exception
	{
		TWFProcessInstanceImpl parent = startedParent();
		TWFProcessInstanceImpl child = new TWFProcessInstanceImpl(svcs, parent.getAllDetails(null).activities[1].subProcessInstanceId);
		assertEquals(ProcessInstanceStatesEnum._PisRunning, child.getState());
		parent.abort("alice");
		assertEquals(ProcessInstanceStatesEnum._PisAborted, child.getState());
	}

	/** A waiting sub-process node is closed by hand, and activated again starts a new sub process. */
	@Test
	public void subProcessNodeDeactivatedAndActivated() throws Exception
	{
		TWFProcessInstanceImpl pi = startedParent();
		com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct node = pi.getAllDetails(null).activities[1];
		com.belnonex.iflow.common.ActDeactStateStruct ad = new com.belnonex.iflow.common.ActDeactStateStruct();
		ad.actInstId = node.activityInstanceId;
		ad.eventType = WFElement.DEACTIVATE_EVENT_FROM_EDIT;
		pi.activateDeactivateNode(ad, "alice");
		assertEquals(com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum._AisClosed, pi.getActivityInstance(node.activityInstanceId).state);
		ad.eventType = WFElement.ACTIVATE_EVENT_FROM_EDIT;
		pi.activateDeactivateNode(ad, "alice");
		com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct again = pi.getActivityInstance(node.activityInstanceId);
		assertEquals(com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum._WaitingOnSubProcess, again.state);
		assertTrue(again.subProcessInstanceId != node.subProcessInstanceId);
		assertEquals(ProcessInstanceStatesEnum._PisRunning, new TWFProcessInstanceImpl(svcs, again.subProcessInstanceId).getState());
	}

	/** A new plan of the label: published once stored (stored). */
	private static ProcessDefinitionStruct newPlan(String label) throws Exception
	{
		ProcessDefinitionStruct pd = new ProcessDefinitionStruct();
		pd.processDefinitionId = id();
		pd.label = label + pd.processDefinitionId;
		pd.state = 1;
		pd.majorVersion = 1;
		return pd;
	}

	/** Stores the plan with the nodes and arrows, published, with the attributes. */
	private static ProcessDefinitionStruct stored(ProcessDefinitionStruct pd, ActivityDefinitionStruct[] nodes, ArrowDefinitionStruct[] arrows,
			DataSetDefinitionElementStruct... attributes) throws Exception
	{
		pd.activityDefinitions = nodes;
		pd.arrowDefinitions = arrows;
		DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
		try
		{
			db.createProcessDefinition(pd);
			published(db, pd);
			DataSetDefinitionStruct dsd = new DataSetDefinitionStruct();
			dsd.definitionId = pd.processDefinitionId;
			dsd.elements = attributes;
			db.updateProcessDataSetDefinition(dsd);
		}
		finally
		{
			adapter.releaseConnection(db);
		}
		return pd;
	}

	/** The process's node of the label. */
	private static com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct activity(TWFProcessInstanceImpl pi, String label) throws Exception
	{
		com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct[] ais = pi.getAllDetails(null).activities;
		for (int i = 0; i < ais.length; i++)
			if (ais[i].activityLabel.equals(label))
				return ais[i];
		throw new AssertionError("no node " + label);
	}

	/**
	 * An arrival at a sub-process node that waits (W's choice wd) is discarded: the node keeps its
	 * one sub process, whose close lets the parent go on.
	 */
	@Test
	public void secondArrivalAtAWaitingSubProcessNode() throws Exception
	{
		ProcessDefinitionStruct pd = newPlan("Twice");
		ActivityDefinitionStruct s = node(pd, ActivityTypeEnum._StartNode, "Start", "");
		ActivityDefinitionStruct split = node(pd, ActivityTypeEnum._AndSplitNode, "Split", "");
		ActivityDefinitionStruct sub = node(pd, ActivityTypeEnum._SubProcessNode, "Sub", "");
		sub.subProcessDefinitionId = linear("Child", typed(ActivityTypeEnum._ActivityNode, "Work", "managers"), new String[] {"ok"}).processDefinitionId;
		ActivityDefinitionStruct w = node(pd, ActivityTypeEnum._ActivityNode, "W", "staff");
		ActivityDefinitionStruct exit = node(pd, ActivityTypeEnum._ExitNode, "Exit", "");
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, stored(pd, new ActivityDefinitionStruct[] {s, split, sub, w, exit},
				new ArrowDefinitionStruct[] {arrow(pd, s, split, "go"), arrow(pd, split, sub, "a"), arrow(pd, split, w, "b"),
						arrow(pd, w, sub, "wd"), arrow(pd, sub, exit, "back")}, new DataSetDefinitionElementStruct("code", 1, "")), "alice", null);
		pi.start("alice");
		long first = activity(pi, "Sub").subProcessInstanceId;
		choose(pi, of(workItems(pi.getTWFElementId(), "W"), "bob"), "wd", "bob");
		assertEquals(first, activity(pi, "Sub").subProcessInstanceId);
		choose(new TWFProcessInstanceImpl(svcs, first), workItems(first, "Work")[0], "ok", "dave");
		assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
	}

	/**
	 * A sub-process node reached again runs its body script once (code is x, not xx) and waits on
	 * a new sub process.
	 */
	@Test
	public void subProcessNodeReachedAgainSkipsItsBodyScript() throws Exception
	{
		ProcessDefinitionStruct pd = newPlan("Again");
		ActivityDefinitionStruct s = node(pd, ActivityTypeEnum._StartNode, "Start", "");
		ActivityDefinitionStruct sub = node(pd, ActivityTypeEnum._SubProcessNode, "Sub", "");
		sub.subProcessDefinitionId = linear("Child", typed(ActivityTypeEnum._ActivityNode, "Work", "managers"), new String[] {"ok"}).processDefinitionId;
		sub.bodyScript = "sec.setProcessAttribute('code', sec.getProcessAttribute('code') + 'x');";
		ActivityDefinitionStruct r = node(pd, ActivityTypeEnum._ActivityNode, "R", "managers");
		ActivityDefinitionStruct exit = node(pd, ActivityTypeEnum._ExitNode, "Exit", "");
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, stored(pd, new ActivityDefinitionStruct[] {s, sub, r, exit},
				new ArrowDefinitionStruct[] {arrow(pd, s, sub, "go"), arrow(pd, sub, r, "back"), arrow(pd, r, sub, "again"),
						arrow(pd, r, exit, "done")}, new DataSetDefinitionElementStruct("code", 1, "")), "alice", null);
		pi.start("alice");
		long first = activity(pi, "Sub").subProcessInstanceId;
		choose(new TWFProcessInstanceImpl(svcs, first), workItems(first, "Work")[0], "ok", "dave");
		choose(pi, workItems(pi.getTWFElementId(), "R")[0], "again", "dave");
		assertTrue(activity(pi, "Sub").subProcessInstanceId != first);
		assertEquals("x", pi.getOneProcessDataSetElement("code"));
	}

	/** The Java action sets of a sub-process node (body) and a chained node (epilogue) run. */
	@Test
	public void javaActionsOfSubProcessAndChainedNodes() throws Exception
	{
		long child = linear("Child", typed(ActivityTypeEnum._ActivityNode, "Work", "managers"), new String[] {"ok"}).processDefinitionId;
		ActivityDefinitionStruct sub = typed(ActivityTypeEnum._SubProcessNode, "Sub", "");
		sub.bodyJavaActionSet = decodeCode();
		ActivityDefinitionStruct chain = typed(ActivityTypeEnum._ChainedProcessNode, "Chain", "");
		chain.epilogueJavaActionSet = decodeCode();
		ActivityDefinitionStruct[] nodes = {sub, chain};
		for (int i = 0; i < nodes.length; i++)
		{
			nodes[i].subProcessDefinitionId = child;
			TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, linear("Java", nodes[i], new String[] {"on"}), "alice", null);
			pi.setOneProcessDataSetElement("code", "0x10");
			pi.start("alice");
			assertEquals(nodes[i].label, "16", pi.getOneProcessDataSetElement("code"));
		}
	}

	/** A complex condition runs its Java action set (__condition = 16) before its script (__condition = high). */
	@Test
	public void complexConditionRunsItsScriptLast() throws Exception
	{
		ActivityDefinitionStruct cond = typed(ActivityTypeEnum._ConditionSplitNode, "Check", "");
		ConditionSplitDPD dpd = new ConditionSplitDPD();
		dpd.setConditionAttribute("__condition");
		dpd.addBranchInfo("high", false, 0, "high");
		dpd.addBranchInfo("16", true, 0, "16");
		cond.privateData = ConditionSplitDPD.convertToXML(dpd).getBytes("UTF-8");
		cond.bodyJavaActionSet = JavaActionSet.convertToXML(new JavaActionSet("decode", "", new JavaAction[] {
				new JavaAction("decode", "", "", "", "java.lang.Long", "", "decode", "code", "__condition", true, "")}));
		cond.bodyScript = "sec.setProcessAttribute('__condition', 'high');";
		ProcessDefinitionStruct pd = linear("Order", cond, new String[] {"high", "16"});
		DataSetDefinitionStruct dsd = new DataSetDefinitionStruct();
		dsd.definitionId = pd.processDefinitionId;
		dsd.elements = new DataSetDefinitionElementStruct[] {new DataSetDefinitionElementStruct("code", 1, ""),
				new DataSetDefinitionElementStruct("__condition", 1, "")};
		DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
		db.updateProcessDataSetDefinition(dsd);
		adapter.releaseConnection(db);
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
		pi.setOneProcessDataSetElement("code", "0x10");
		pi.start("alice");
		assertEquals("high", pi.getOneProcessDataSetElement("__condition"));
		assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
	}

	/**
	 * Timer tasks: an activity timer runs a script and starts a process of a plan; a process timer
	 * runs a script. The activity timer's script stands in the data item its field names, as the
	 * designer keeps it; the process timer's is the field itself.
	 */
	@Test
	public void timerScriptsAndCreateProcess() throws Exception
	{
		ProcessDefinitionStruct other = linear("Started", typed(ActivityTypeEnum._ActivityNode, "Work", "managers"), new String[] {"ok"});
		ScriptTimerTaskSpec script = new ScriptTimerTaskSpec();
		script.setScript("code");
		com.belnonex.iflow.common.server.privatedata.timers.CreateProcTimerTaskSpec create = new com.belnonex.iflow.common.server.privatedata.timers.CreateProcTimerTaskSpec();
		create.setProcessDefinitionId(other.processDefinitionId);
		ActivityDefinitionStruct wait = typed(ActivityTypeEnum._ActivityNode, "Wait", "staff");
		ActivityTimerDefinitionStruct t = new ActivityTimerDefinitionStruct();
		t.timerDefinitionId = id();
		t.timerData = ActivityTimer.convertATToXML(new ActivityTimer(new TimerTimeSpec("1000", 0), new TimerTaskSpec[] {script, create}));
		wait.timerDefinitions = new ActivityTimerDefinitionStruct[] {t};
		ProcessDefinitionStruct pd = linear("Timed", wait, new String[] {"done"});
		ScriptTimerTaskSpec pscript = new ScriptTimerTaskSpec();
		pscript.setScript("sec.setProcessAttribute('amount', '3');");
		processTimer(pd, pscript);
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
		pi.setOneProcessDataSetElement("code", "sec.setProcessAttribute('code', 'timer of ' + sec.getActivityName());");
		pi.start("alice");
		assertEquals(2, svcs.te.fireDue(System.currentTimeMillis() + 2000));
		assertEquals("timer of Wait", pi.getOneProcessDataSetElement("code"));
		assertEquals("3", pi.getOneProcessDataSetElement("amount"));
		Connection c = DriverManager.getConnection(HOST + DB, "postgres", "");
		java.sql.PreparedStatement ps = c.prepareStatement("SELECT processInstanceId, state FROM ProcessInstance WHERE processDefinitionId = ?");
		ps.setLong(1, other.processDefinitionId);
		java.sql.ResultSet rs = ps.executeQuery();
		assertTrue("no process was started", rs.next());
		assertEquals(ProcessInstanceStatesEnum._PisRunning, rs.getInt(2));
		assertEquals(1, workItems(rs.getLong(1), "Work").length);
		c.close();
	}

	/**
	 * A remote sub-process node naming a plan of this server by its URI: the instance gets the
	 * mapped attribute, and its result comes back when it closes.
	 */
	@Test
	public void remoteSubProcessOfThisServer() throws Exception
	{
		String base = SystemEnvironment.vTWFServerEMailBaseURL;
		SystemEnvironment.vTWFServerEMailBaseURL = "http://localhost:18085/iflowws/";
		try
		{
			ProcessDefinitionStruct far = linear("Far", typed(ActivityTypeEnum._ActivityNode, "Work", "managers"), new String[] {"ok"});
			ActivityDefinitionStruct remote = typed(ActivityTypeEnum._RemoteSubProcessNode, "Remote", "");
			remote.subProcessDefinitionURI = "swap:http://localhost:18085/iflowws/ProcDef.jsp?planName=" + far.label + "&ver=1.0";
			DataMapping dm = new DataMapping();
			dm.addDataMappingElement(new DataMappingElement("amount", "amount", true, true));
			remote.privateData = SubProcessPD.convertToXML(new SubProcessPD(dm)).getBytes("UTF-8");
			TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, linear("Near", remote, new String[] {"back"}), "alice", null);
			pi.setOneProcessDataSetElement("amount", "5");
			pi.start("alice");
			long childId = pi.getAllDetails(null).activities[1].subProcessInstanceId;
			TWFProcessInstanceImpl child = new TWFProcessInstanceImpl(svcs, childId);
			assertEquals(far.processDefinitionId, child.getAllDetails(null).processDefinitionId);
			assertEquals("5", child.getOneProcessDataSetElement("amount"));
			child.setOneProcessDataSetElement("amount", "6");
			choose(child, workItems(childId, "Work")[0], "ok", "dave");
			assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
			assertEquals("6", pi.getOneProcessDataSetElement("amount"));
		}
		finally
		{
			SystemEnvironment.vTWFServerEMailBaseURL = base;
		}
	}

	/**
	 * A process with observers (a SWAP one, as a CREATEPROCESSINSTANCE names it, and an ASAP one,
	 * as addObserver adds it) tells each of them of its close: a SWAP COMPLETE and an ASAP
	 * CompletedRq, with its data items and the exit node's name.
	 */
	@Test
	public void closeTellsTheObservers() throws Exception
	{
		Vector<String> got = new Vector<String>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			got.add(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			x.sendResponseHeaders(200, 7);
			x.getResponseBody().write("<swap/>".getBytes("UTF-8"));
			x.close();
		});
		http.start();
		try
		{
			String observer = "http://127.0.0.1:" + http.getAddress().getPort() + "/iflowws/ProcInst.jsp?pid=7&aid=8";
			TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.createWithData(svcs,
					linear("Observed", typed(ActivityTypeEnum._ActivityNode, "Work", "managers"), new String[] {"ok"}),
					new ProcessInstanceAVLElement[] {new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.PifParentProcessURI,
							new ValueElement("swap:" + observer + ",asap:" + observer, 1))}, null, null, "alice");
			pi.setOneProcessDataSetElement("code", "A-17");
			pi.start("alice");
			choose(pi, workItems(pi.getTWFElementId(), "Work")[0], "ok", "dave");
			assertEquals(ProcessInstanceStatesEnum._PisClosed, pi.getState());
			assertEquals(2, got.size());
			assertTrue(got.get(0), got.get(0).contains("<method>COMPLETE</method>") && got.get(0).contains("<code>A-17</code>")
					&& got.get(0).contains("<option>Exit</option>"));
			assertTrue(got.get(1), got.get(1).contains("<as:CompletedRq") && got.get(1).contains("<pd:code>A-17</pd:code>")
					&& got.get(1).contains("<pd:_Option>Exit</pd:_Option>"));
		}
		finally
		{
			http.stop(0);
		}
	}

	/** Changes the mail of a work item, as the class of TWFServerGNEmailCustomizerClass may. */
	public static class Customizer implements com.belnonex.iflow.server.customize.intf.IflowGNEmailCustomizerInterface
	{
		public void customizeEmail(com.belnonex.iflow.server.customize.intf.IflowGNContextInterface context,
				com.belnonex.iflow.server.impl.globalnotification.EmailMessage message) throws com.belnonex.iflow.server.customize.intf.GNContextException
		{
			message.subject = context.getNodeName() + " for " + context.getCurrentAssignee() + ", code " + context.getProcessAttribute("code");
		}
	}

	/**
	 * Work items reaching a user notified by e-mail (bob) send him a mail through the e-mail
	 * adapter, which the customizer class may change; carol (not notified by e-mail) gets none.
	 */
	@Test
	public void workItemMailToUsersNotifiedByEmail() throws Exception
	{
		Vector sent = new Vector();
		svcs.smtpEmailAdapter = (com.belnonex.iflow.notificationadapters.emailadapter.intf.EmailAdapter) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] {com.belnonex.iflow.notificationadapters.emailadapter.intf.EmailAdapter.class},
				(proxy, m, args) -> {
					if (m.getName().equals("sendEmail"))
						sent.add(args[0]);
					return null;
				});
		svcs.gna = new com.belnonex.iflow.server.impl.globalnotification.GNAgent(svcs);
		svcs.gna.startGNDispatcherThreads();
		SystemEnvironment.vTWFServerGNEmailCustomizerClass = Customizer.class.getName();
		try
		{
			TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs,
					linear("Mail", typed(ActivityTypeEnum._ActivityNode, "Review", "staff"), new String[] {"done"}), "alice", null);
			pi.setOneProcessDataSetElement("code", "A-17");
			pi.start("alice");
			for (int i = 0; i < 50 && sent.size() < 1; i++)
				Thread.sleep(100);
			Thread.sleep(200);
			assertEquals(1, sent.size());
			com.belnonex.iflow.server.impl.globalnotification.EmailMessage msg = (com.belnonex.iflow.server.impl.globalnotification.EmailMessage) sent.elementAt(0);
			assertEquals("bob@localhost", msg.tolist[0]);
			assertEquals("Review for bob, code A-17", msg.subject);
			assertTrue(msg.message, msg.message.indexOf("taskId=" + of(workItems(pi.getTWFElementId(), "Review"), "bob").workItemId) > 0);
		}
		finally
		{
			SystemEnvironment.vTWFServerGNEmailCustomizerClass = null;
			svcs.gna = null;
			svcs.smtpEmailAdapter = null;
		}
	}

	/**
	 * The mail task of an activity timer goes through the global notification agent and the
	 * e-mail adapter over RMI to a local SMTP server (GreenMail on SMTPServerPort), with the process
	 * attribute filled into the subject.
	 */
	@Test
	public void timerMailReachesTheSmtpServer() throws Exception
	{
		GreenMail smtp = new GreenMail(new ServerSetup(AdapterTestEnv.smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try
		{
			com.belnonex.iflow.notificationadapters.emailadapter.impl.TransportFactory.createEmailAdapter(SystemEnvironment.vSMTPAdapterName,
					AdapterTestEnv.confDir);
			svcs.smtpEmailAdapter = (EmailAdapter) Naming.lookup(AdapterTestEnv.url("SMTPAdapter"));
			svcs.gna = new GNAgent(svcs);
			svcs.gna.startGNDispatcherThreads();
			// Remind (dave, not notified by e-mail), a timer mailing after a minute
			SendMailTimerTaskSpec mail = new SendMailTimerTaskSpec();
			mail.setMailTo("alice@localhost");
			mail.setCCTo("");
			mail.setBCCTo("");
			mail.setMailFrom("iflow@localhost");
			mail.setMailSubject("Order [code] is waiting");
			mail.setMailBody("Please look at it.");
			ActivityDefinitionStruct remind = typed(ActivityTypeEnum._ActivityNode, "Remind", "managers");
			ActivityTimerDefinitionStruct t = new ActivityTimerDefinitionStruct();
			t.timerDefinitionId = id();
			t.timerData = ActivityTimer.convertATToXML(new ActivityTimer(new TimerTimeSpec("60000", 0), new TimerTaskSpec[] {mail}));
			remind.timerDefinitions = new ActivityTimerDefinitionStruct[] {t};
			TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, linear("Remind", remind, new String[] {"done"}), "alice", null);
			pi.setOneProcessDataSetElement("code", "A-17");
			// a timer engine holding this process's timer only
			svcs.te = new TimerEngine(svcs);
			pi.start("alice");
			assertEquals(1, svcs.te.fireDue(System.currentTimeMillis() + 61000));
			for (int i = 0; i < 100 && smtp.getReceivedMessages().length < 1; i++)
				Thread.sleep(100);
			assertEquals(1, smtp.getReceivedMessages().length);
			MimeMessage received = smtp.getReceivedMessages()[0];
			assertEquals("Order A-17 is waiting", received.getSubject());
			assertEquals("alice@localhost", received.getAllRecipients()[0].toString());
		}
		finally
		{
			svcs.gna = null;
			svcs.smtpEmailAdapter = null;
			smtp.stop();
		}
	}

	/**
	 * Timer types as the client numbers them: an absolute timer (1) fires at its date and once,
	 * a periodic one (2) again after each period; each appends its letter to code.
	 */
	@Test
	public void absoluteAndPeriodicTimers() throws Exception
	{
		long at = System.currentTimeMillis() + 3600000;
		ActivityDefinitionStruct work = typed(ActivityTypeEnum._ActivityNode, "Work", "staff");
		work.timerDefinitions = new ActivityTimerDefinitionStruct[] {appendingTimer("a", Long.toString(at), 1), appendingTimer("p", "60000", 2)};
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, linear("Types", work, new String[] {"done"}), "alice", null);
		svcs.te = new TimerEngine(svcs);
		pi.start("alice");
		svcs.te.fireDue(System.currentTimeMillis() + 61000);
		assertEquals("p", pi.getOneProcessDataSetElement("code"));
		svcs.te.fireDue(at + 1000);
		svcs.te.fireDue(at + 1000);
		char[] fired = pi.getOneProcessDataSetElement("code").toCharArray();
		java.util.Arrays.sort(fired);
		assertEquals("appp", new String(fired));
	}

	private static ActivityTimerDefinitionStruct appendingTimer(String letter, String time, int type) throws Exception
	{
		ScriptTimerTaskSpec script = new ScriptTimerTaskSpec();
		script.setScript("sec.setProcessAttribute('code', sec.getProcessAttribute('code') + '" + letter + "');");
		ActivityTimerDefinitionStruct t = new ActivityTimerDefinitionStruct();
		t.timerDefinitionId = id();
		t.timerData = ActivityTimer.convertATToXML(new ActivityTimer(new TimerTimeSpec(time, type), new TimerTaskSpec[] {script}));
		return t;
	}

	/** The timer table of a node reads each pending timer by its definition's name and description. */
	@Test
	public void timerTableNamesTheTimer() throws Exception
	{
		ActivityDefinitionStruct wait = typed(ActivityTypeEnum._ActivityNode, "Wait", "staff");
		ActivityTimerDefinitionStruct t = new ActivityTimerDefinitionStruct();
		t.timerDefinitionId = id();
		t.label = "Remind";
		t.description = "one hour";
		t.timerData = ActivityTimer.convertATToXML(new ActivityTimer(new TimerTimeSpec("3600000", 0), new TimerTaskSpec[0]));
		wait.timerDefinitions = new ActivityTimerDefinitionStruct[] {t};
		TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, linear("Table", wait, new String[] {"done"}), "alice", null);
		pi.start("alice");
		TimerStatusAtt ts = pi.getActivityTimers(pi.getActiveActivities()[0], "alice")[0];
		assertEquals("Remind", ts.timerName);
		assertEquals("one hour", ts.timerDescription);
	}
}
