package com.belnonex.iflow.server.impl.metamodel;

import static org.junit.Assert.assertEquals;

import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.impl.DbAdapterImpl;
import com.belnonex.iflow.dbadapter.impl.DbConnectionImpl;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.notificationadapters.emailadapter.Env;
import com.belnonex.iflow.notificationadapters.emailadapter.impl.TransportFactory;
import com.belnonex.iflow.notificationadapters.emailadapter.intf.EmailAdapter;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.globalnotification.GNAgent;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.server.impl.serverimpl.ObjectIDFactory;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimerEngine;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.rmi.Naming;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * Global e-mail notification: the mail task of an activity timer goes through the global
 * notification agent and the e-mail adapter to a local SMTP server (GreenMail on SMTPServerPort),
 * with the process attribute filled into the subject.
 */
public class EngineMailTest
{
	@Test
	public void timerMailReachesTheSmtpServer() throws Exception
	{
		AdapterTestEnv.init();
		GreenMail smtp = new GreenMail(new ServerSetup(AdapterTestEnv.smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		DbAdapterImpl adapter = new DbAdapterImpl();
		try
		{
			TransportFactory.createEmailAdapter(Env.sysEnv.vSMTPAdapterName, AdapterTestEnv.confDir);
			adapter.connect("org.postgresql.Driver", AdapterTestEnv.DB_URL, "postgres", "");
			ServerEnvServices.dbAdapter = adapter;
			SystemEnvironment.vServerType = "AE";
			ServerEnvServices svcs = new ServerEnvServices();
			svcs.dbObjectIDFactory = new ObjectIDFactory(svcs);
			svcs.te = new TimerEngine(svcs);
			svcs.smtpEmailAdapter = (EmailAdapter) Naming.lookup(AdapterTestEnv.url("SMTPAdapter"));
			svcs.gna = new GNAgent(svcs);
			svcs.gna.startGNDispatcherThreads();
			svcs.fe = new com.belnonex.iflow.server.impl.wfengine.FlowEngine(svcs)
			{
				public void postEvent(TWFEvent evt)
				{
					try
					{
						new RegularProcess(svcs, 0).enact(evt);
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}
			};

			// start -> Remind (owner's work, a timer mailing after a minute) -> exit
			ProcessDefinitionStruct pd = new ProcessDefinitionStruct();
			pd.processDefinitionId = id(svcs);
			pd.label = "Remind" + pd.processDefinitionId;
			pd.state = 1;
			ActivityDefinitionStruct s = node(svcs, pd, ActivityTypeEnum._StartNode, "Start");
			ActivityDefinitionStruct r = node(svcs, pd, ActivityTypeEnum._ActivityNode, "Remind");
			ActivityDefinitionStruct e = node(svcs, pd, ActivityTypeEnum._ExitNode, "Exit");
			SendMailTimerTaskSpec mail = new SendMailTimerTaskSpec();
			mail.setMailTo("alice@localhost");
			mail.setCCTo("");
			mail.setBCCTo("");
			mail.setMailFrom("iflow@localhost");
			mail.setMailSubject("Order [order] is waiting");
			mail.setMailBody("Please look at it.");
			ActivityTimerDefinitionStruct t = new ActivityTimerDefinitionStruct();
			t.timerDefinitionId = id(svcs);
			t.timerData = ActivityTimer.convertATToXML(new ActivityTimer(new TimerTimeSpec("60000", 0), new TimerTaskSpec[] {mail}));
			r.timerDefinitions = new ActivityTimerDefinitionStruct[] {t};
			pd.activityDefinitions = new ActivityDefinitionStruct[] {s, r, e};
			pd.arrowDefinitions = new ArrowDefinitionStruct[] {arrow(svcs, pd, s, r, "go"), arrow(svcs, pd, r, e, "done")};
			DbConnectionImpl db = (DbConnectionImpl) adapter.getConnection();
			db.createProcessDefinition(pd);
			DataSetDefinitionStruct dsd = new DataSetDefinitionStruct();
			dsd.definitionId = pd.processDefinitionId;
			dsd.elements = new DataSetDefinitionElementStruct[] {new DataSetDefinitionElementStruct("order", 1, "A-17")};
			db.updateProcessDataSetDefinition(dsd);
			adapter.releaseConnection(db);

			TWFProcessInstanceImpl pi = TWFProcessInstanceImpl.create(svcs, pd, "alice", null);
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
			adapter.disconnect();
			smtp.stop();
		}
	}

	private static long id(ServerEnvServices svcs) throws Exception
	{
		return svcs.dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ArrowType);
	}

	private static ActivityDefinitionStruct node(ServerEnvServices svcs, ProcessDefinitionStruct pd, int type, String label) throws Exception
	{
		ActivityDefinitionStruct a = new ActivityDefinitionStruct();
		a.activityDefinitionId = id(svcs);
		a.processDefinitionId = pd.processDefinitionId;
		a.activityTypeId = type;
		a.label = label;
		return a;
	}

	private static ArrowDefinitionStruct arrow(ServerEnvServices svcs, ProcessDefinitionStruct pd, ActivityDefinitionStruct src,
			ActivityDefinitionStruct tgt, String label) throws Exception
	{
		ArrowDefinitionStruct a = new ArrowDefinitionStruct();
		a.arrowDefinitionId = id(svcs);
		a.processDefinitionId = pd.processDefinitionId;
		a.srcActivityDefinitionId = src.activityDefinitionId;
		a.targetActivityDefinitionId = tgt.activityDefinitionId;
		a.label = label;
		return a;
	}
}
