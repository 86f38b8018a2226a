/*
 * Creates a fresh PostgreSQL database from the bundled schema once per class. It then builds one
 * shared ServerEnvServices (ID factory, authenticator, life cycle controller) around a database
 * adapter, and both tests run against it. The plan helper draws its ids from that ID factory, so
 * it works only after the class setup. The validation test breaks a plan by removing a node; the
 * other test asks the life cycle controller for a definition id that was never stored.
 */
package com.belnonex.iflow.server.impl.definitionsimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.impl.DbAdapterImpl;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.memorymgmt.LifeCycleController;
import com.belnonex.iflow.server.impl.serverimpl.Authenticator;
import com.belnonex.iflow.server.impl.serverimpl.ObjectIDFactory;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's process definition job against PostgreSQL on 127.0.0.1:5432 (a fresh database
 * iflow_srvtest with the shipped schema): validation names the faults of a plan, and the life
 * cycle controller refuses a definition that does not exist. (Creating, editing and publishing a
 * plan is ServerJobTest.planLife, over RMI.)
 */
public class ProcessDefinitionJobTest
{
	private static final String HOST = "jdbc:postgresql://127.0.0.1:5432/";
	private static ServerEnvServices svcs;

	@BeforeClass
	public static void startServices() throws Exception
	{
		// Connects to the maintenance database "postgres", since the target database cannot be
		// dropped while a connection to it is open.
		Connection admin = DriverManager.getConnection(HOST + "postgres", "postgres", "");
		Statement st = admin.createStatement();
		st.execute("DROP DATABASE IF EXISTS iflow_srvtest");
		st.execute("CREATE DATABASE iflow_srvtest");
		admin.close();
		InputStream in = ProcessDefinitionJobTest.class.getResourceAsStream("/sql/iflow-postgresql.sql");
		Connection db = DriverManager.getConnection(HOST + "iflow_srvtest", "postgres", "");
		// The whole schema script, read as UTF-8, is executed in one call on a plain JDBC
		// connection before the adapter connects.
		db.createStatement().execute(new String(in.readAllBytes(), "UTF-8"));
		db.close();
		DbAdapterImpl adapter = new DbAdapterImpl();
		adapter.connect("org.postgresql.Driver", HOST + "iflow_srvtest", "postgres", "");
		// The adapter goes into a static field, so every ServerEnvServices instance shares it; it
		// is set before the services below are built.
		ServerEnvServices.dbAdapter = adapter;
		svcs = new ServerEnvServices();
		// Each service takes svcs itself, and plan() later reads the ID factory back through
		// getObjectIDFactory.
		svcs.dbObjectIDFactory = new ObjectIDFactory(svcs);
		svcs.au = new Authenticator(svcs);
		svcs.lc = new LifeCycleController(svcs);
		// TransportFactory keeps the services in a static field as well.
		TransportFactory.svcs = svcs;
	}

	@AfterClass
	public static void stopServices() throws Exception
	{
		// Only the adapter's connection is closed here; the database stays until the next run
		// drops and recreates it.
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
		// Five ids are drawn in order: the three nodes here and the two arrows below, so every id
		// in the plan is distinct.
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
	public void validationNamesTheFaults() throws Exception
	{
		ProcessDefinitionStruct pds = plan("Broken");
		// Only Start and Review remain, and the Review to Exit arrow now points at a node that is
		// gone. The message must name all three faults: no exit node, an arrow that does not
		// connect, and Review without an outgoing arrow.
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
			// 987654321 is an id that no setup step creates, so the lookup has nothing to load.
			svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, 987654321L, "101");
			fail("no such definition");
		}
		catch (ServerOperationFailed expected)
		{
			// The refusal is identified by its error code 10410, not by its message text.
			assertEquals(10410, expected.getErrorCode());
		}
	}
}
