package com.belnonex.iflow.server.impl.definitionsimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.impl.DbAdapterImpl;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.memorymgmt.LifeCycleController;
import com.belnonex.iflow.server.impl.serverimpl.Authenticator;
import com.belnonex.iflow.server.impl.serverimpl.ObjectIDFactory;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's process definition job against PostgreSQL on 127.0.0.1:5432 (a fresh database
 * iflow_srvtest with the shipped schema): create a plan, read it back through the life cycle
 * controller, edit under the lock, commit, publish.
 */
public class ProcessDefinitionJobTest
{
	private static final String HOST = "jdbc:postgresql://127.0.0.1:5432/";
	private static ServerEnvServices svcs;

	@BeforeClass
	public static void startServices() throws Exception
	{
		Connection admin = DriverManager.getConnection(HOST + "postgres", "postgres", "");
		Statement st = admin.createStatement();
		st.execute("DROP DATABASE IF EXISTS iflow_srvtest");
		st.execute("CREATE DATABASE iflow_srvtest");
		admin.close();
		InputStream in = ProcessDefinitionJobTest.class.getResourceAsStream("/sql/iflow-postgresql.sql");
		Connection db = DriverManager.getConnection(HOST + "iflow_srvtest", "postgres", "");
		db.createStatement().execute(new String(in.readAllBytes(), "UTF-8"));
		db.close();
		DbAdapterImpl adapter = new DbAdapterImpl();
		adapter.connect("org.postgresql.Driver", HOST + "iflow_srvtest", "postgres", "");
		ServerEnvServices.dbAdapter = adapter;
		svcs = new ServerEnvServices();
		svcs.dbObjectIDFactory = new ObjectIDFactory(svcs);
		svcs.au = new Authenticator(svcs);
		svcs.lc = new LifeCycleController(svcs);
		TransportFactory.svcs = svcs;
	}

	@AfterClass
	public static void stopServices() throws Exception
	{
		ServerEnvServices.dbAdapter.disconnect();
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
		a.label = "a" + id;
		return a;
	}

	/** Start -> Review -> Exit, with ids handed out by the server. */
	private static ProcessDefinitionStruct plan(String label) throws Exception
	{
		ObjectIDFactory ids = svcs.getObjectIDFactory();
		long s = ids.getDBObjectID(null), r = ids.getDBObjectID(null), e = ids.getDBObjectID(null);
		ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
		pds.label = label;
		pds.majorVersion = 1;
		pds.activityDefinitions = new ActivityDefinitionStruct[] {
				node(s, ActivityTypeEnum._StartNode, "Start"),
				node(r, ActivityTypeEnum._ActivityNode, "Review"),
				node(e, ActivityTypeEnum._ExitNode, "Exit")};
		pds.arrowDefinitions = new ArrowDefinitionStruct[] {
				arrow(ids.getDBObjectID(null), s, r), arrow(ids.getDBObjectID(null), r, e)};
		return pds;
	}

	@Test
	public void createEditCommitPublish() throws Exception
	{
		ProcessDefinitionStruct pds = plan("Expense");
		assertEquals("", TWFProcessDefinitionImpl.validateProcessDefinition(svcs, pds));
		TWFProcessDefinition pd = TransportFactory.createProcessDefinition(pds, ProcessDefinitionStatesEnum._Draft, "101", 0, "alice");
		long id = pd.getTWFElementId();

		// read back from the database, not from the cache
		svcs.lc.removeTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, id);
		TWFProcessDefinition back = (TWFProcessDefinition) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, id, "101");
		ProcessDefinitionStruct stored = back.getAllDetails("101");
		assertEquals("alice", stored.owner);
		assertEquals(3, stored.activityDefinitions.length);
		assertEquals(2, stored.arrowDefinitions.length);

		// one editor at a time
		int seq = back.edit("101");
		try
		{
			back.edit("102");
			fail("a second client got the edit lock");
		}
		catch (ServerOperationFailed expected)
		{
		}
		ProcessDefinitionStruct changed = stored.cloneStruct();
		changed.title = "Travel expenses";
		assertEquals(seq + 1, back.commit(changed, "101").sequenceId);
		assertTrue(!back.isLockedForEdit("102"));

		// publish: the state and the version record are stored
		DbConnection c = ServerEnvServices.dbAdapter.getConnection();
		try
		{
			c.beginTransaction();
			ProcessDefinitionStruct fromDb = c.getProcessDefinition(id);
			assertEquals("Travel expenses", fromDb.title);
			fromDb.state = ProcessDefinitionStatesEnum._Published;
			svcs.updateProcessDefinition(fromDb, c);
			c.commitTransaction();
			assertEquals(id, c.getProcessDefinitionVersionStruct("Expense").publishedProcessDefinitionId);
			assertEquals(ProcessDefinitionStatesEnum._Published, c.getProcessDefinition(id).state);
		}
		finally
		{
			ServerEnvServices.dbAdapter.releaseConnection(c);
		}
	}

	@Test
	public void validationNamesTheFaults() throws Exception
	{
		ProcessDefinitionStruct pds = plan("Broken");
		pds.activityDefinitions = new ActivityDefinitionStruct[] {pds.activityDefinitions[0], pds.activityDefinitions[1]};
		String msg = TWFProcessDefinitionImpl.validateProcessDefinition(svcs, pds);
		assertTrue(msg, msg.contains("no exit node"));
		assertTrue(msg, msg.contains("does not connect"));
		assertTrue(msg, msg.contains("\"Review\" has no outgoing arrow"));
	}

	@Test
	public void unknownDefinitionIsRefused() throws Exception
	{
		try
		{
			svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, 987654321L, "101");
			fail("no such definition");
		}
		catch (ServerOperationFailed expected)
		{
			assertEquals(10410, expected.getErrorCode());
		}
	}
}
