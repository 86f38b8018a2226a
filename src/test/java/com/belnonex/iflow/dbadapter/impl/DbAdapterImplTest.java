/*
 * Tests DbAdapterImpl and its connections against a PostgreSQL database. createDatabase drops,
 * recreates and loads it from the bundled DDL once for the class, and close disconnects the shared
 * adapter after the last test. Each test borrows a connection, builds rows with definition() and
 * ids from id(), and returns the connection in finally so the pool's active count is back to zero
 * for the next test. All tests write into the one database and draw their ids from one counter.
 */
package com.belnonex.iflow.dbadapter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProfileElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ResponseDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchUdaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.server.impl.common.LocalDbAdapterImpl;
import com.belnonex.iflow.server.impl.serverimpl.DashboardKPIImpl;

import java.io.InputStream;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JDBC adapter against PostgreSQL on 127.0.0.1:5432: a fresh database iflow_test is created
 * and loaded with the schema that ships with the program.
 */
public class DbAdapterImplTest
{
	/**
	 * The JDBC URL without a database name. createDatabase appends "postgres" for the connection
	 * that recreates iflow_test, and "iflow_test" for the schema load and the adapter;
	 * notFoundRefused uses it too.
	 */
	private static final String HOST = "jdbc:postgresql://127.0.0.1:5432/";
	/**
	 * Set up once in createDatabase and shared by every test, including the RMI test that exports
	 * it. Connections borrowed from it must go back through releaseConnection, since getActive is
	 * checked against 0 and 1.
	 */
	private static DbAdapterImpl adapter;

	@BeforeClass
	public static void createDatabase() throws Exception
	{
		// PostgreSQL does not drop a database from a session connected to it, so the drop and
		// create run over a connection to the postgres database.
		Connection admin = DriverManager.getConnection(HOST + "postgres", "postgres", "");
		Statement st = admin.createStatement();
		// Dropping first makes each run start from an empty schema instead of rows left by an
		// earlier run.
		st.execute("DROP DATABASE IF EXISTS iflow_test");
		st.execute("CREATE DATABASE iflow_test");
		admin.close();
		InputStream in = DbAdapterImplTest.class.getResourceAsStream("/sql/iflow-postgresql.sql");
		String ddl = new String(in.readAllBytes(), "UTF-8");
		Connection db = DriverManager.getConnection(HOST + "iflow_test", "postgres", "");
		// The whole DDL goes through one execute call, which the PostgreSQL driver runs as its
		// several statements.
		db.createStatement().execute(ddl);
		db.close();
		adapter = new DbAdapterImpl();
		// The adapter connects only after the schema is in place.
		adapter.connect("org.postgresql.Driver", HOST + "iflow_test", "postgres", "");
	}

	@AfterClass
	public static void close() throws Exception
	{
		adapter.disconnect();
	}

	/**
	 * Reserves a block of one id from the ArrowType counter and returns its start, giving a new id
	 * on each call, as idBlocksAndRollback checks for blocks. Definitions, activities, instances,
	 * work items, history rows and KPI parts here all take their ids from it.
	 */
	private static long id() throws Exception
	{
		return adapter.getMaxId(DbObjectTypeEnum.ArrowType, (short)1);
	}

	/**
	 * Builds an unsaved definition with the given label and templateIdentifier "T-" plus that
	 * label. It has activities A0 and A1 at x 0 and 10, each with three bytes of private data, a
	 * due-date timer on A1, an arrow from A0 to A1 and a custom field region=north. Each test
	 * passes its own label, since getProcessDefinitionForVersion and the version struct look
	 * definitions up by label.
	 */
	private static ProcessDefinitionStruct definition(String label) throws Exception
	{
		ProcessDefinitionStruct pd = new ProcessDefinitionStruct();
		pd.processDefinitionId = id();
		pd.label = label;
		pd.state = 1;
		pd.majorVersion = 1;
		pd.templateIdentifier = "T-" + label;
		pd.activityDefinitions = new ActivityDefinitionStruct[2];
		for (int i = 0; i < 2; i++)
		{
			pd.activityDefinitions[i] = new ActivityDefinitionStruct();
			pd.activityDefinitions[i].activityDefinitionId = id();
			pd.activityDefinitions[i].label = "A" + i;
			pd.activityDefinitions[i].posX = (short)(10 * i);
			pd.activityDefinitions[i].privateData = new byte[] {1, 2, (byte)i};
		}
		ActivityTimerDefinitionStruct t = new ActivityTimerDefinitionStruct();
		t.timerDefinitionId = id();
		t.isDueDate = true;
		t.timerData = "<timer/>";
		pd.activityDefinitions[1].timerDefinitions = new ActivityTimerDefinitionStruct[] {t};
		ArrowDefinitionStruct arrow = new ArrowDefinitionStruct();
		arrow.arrowDefinitionId = id();
		arrow.srcActivityDefinitionId = pd.activityDefinitions[0].activityDefinitionId;
		arrow.targetActivityDefinitionId = pd.activityDefinitions[1].activityDefinitionId;
		pd.arrowDefinitions = new ArrowDefinitionStruct[] {arrow};
		pd.customFields = new NameValueStruct[] {new NameValueStruct("region", "north", 1)};
		return pd;
	}

	/** A process definition with activities, an arrow, a timer and a custom field reads back whole. */
	@Test
	public void processDefinitionRoundTrip() throws Exception
	{
		DbConnection c = adapter.getConnection();
		try
		{
			ProcessDefinitionStruct pd = definition("Order");
			c.createProcessDefinition(pd);
			ProcessDefinitionStruct back = c.getProcessDefinition(pd.processDefinitionId);
			assertEquals("Order", back.label);
			assertEquals(2, back.activityDefinitions.length);
			// A1 was built at x 10 * 1 = 10, with private data of the three bytes 1, 2, 1.
			assertEquals(10, back.activityDefinitions[1].posX);
			assertEquals(3, back.activityDefinitions[1].privateData.length);
			assertTrue(back.activityDefinitions[1].timerDefinitions[0].isDueDate);
			// The arrow's target still names A1's id, so activity ids are stored as given.
			assertEquals(pd.activityDefinitions[1].activityDefinitionId, back.arrowDefinitions[0].targetActivityDefinitionId);
			assertEquals("north", back.customFields[0].ve.value);
			// The definition is found by its label, the major version 1 that definition() sets,
			// and the default minor 0.
			assertEquals(pd.processDefinitionId, c.getProcessDefinitionForVersion("Order", 1, 0).processDefinitionId);
			assertEquals(-1, c.getPDMajorVersionWithLock("Order"));
			assertEquals(0, c.getProcessDefinitionVersionStruct("Order").latestMajorVersion);

			// Deleting the definition removes its activity rows as well, as the count on
			// ActivityDefinition filtered by this process id shows.
			c.deleteProcessDefinition(pd.processDefinitionId);
			assertNull(c.getProcessDefinition(pd.processDefinitionId));
			assertEquals(0, c.estimateCount("ActivityDefinition",
					new CriteriaStruct[] {new CriteriaStruct("processDefinitionId", "=", Long.toString(pd.processDefinitionId))}));
		}
		finally
		{
			adapter.releaseConnection(c);
		}
	}

	/** An instance with an activity, two work items, a UDA and history; the list views, the dashboard and the optimized UDA columns see it. */
	@Test
	public void instanceWithWorkItemsAndHistory() throws Exception
	{
		DbConnectionImpl c = (DbConnectionImpl)adapter.getConnection();
		try
		{
			ProcessDefinitionStruct pd = definition("Claim");
			c.createProcessDefinition(pd);
			ProcessInstanceStruct pi = new ProcessInstanceStruct();
			pi.processInstanceId = id();
			pi.processDefinitionId = pd.processDefinitionId;
			pi.state = 7;
			pi.label = "Claim 1";
			pi.owners = "ann;bob";
			ActivityInstanceStruct ai = new ActivityInstanceStruct();
			ai.activityInstanceId = id();
			ai.activityDefinitionId = pd.activityDefinitions[0].activityDefinitionId;
			ai.state = 3;
			pi.activities = new ActivityInstanceStruct[] {ai};
			pi.customFields = new NameValueStruct[] {new NameValueStruct("amount", "250", 4)};
			c.createProcessInstance(pi);

			WorkItemStruct wi = new WorkItemStruct();
			wi.activityInstanceId = ai.activityInstanceId;
			wi.processInstanceId = pi.processInstanceId;
			wi.state = 3;
			wi.label = "A0";
			// One work item id and one responsible per work item, in matching order. The reads
			// below find the second user's item and two responsibles for the activity.
			c.createWorkItem(wi, new String[] {Long.toString(id()), Long.toString(id())}, new String[] {"ann", "bob"});
			HistoryStruct h = new HistoryStruct();
			h.historyId = id();
			h.processInstanceId = pi.processInstanceId;
			h.producerType = DbObjectTypeEnum.ActivityInstance;
			h.producerId = ai.activityInstanceId;
			h.eventType = "__Activate";
			h.timestamp = 1234L;
			c.createHistory(h);

			// Reading the instance back brings its single activity and its custom field with it.
			ProcessInstanceStruct back = c.getProcessInstance(pi.processInstanceId);
			assertEquals(1, back.activities.length);
			assertEquals("250", back.customFields[0].ve.value);
			assertEquals(2, c.getProcessOwners(pi.processInstanceId).length);
			assertEquals("bob", c.getWorkItem(ai.activityInstanceId, "bob").responsible);
			assertEquals(2, c.getActivityResponsibles(ai.activityInstanceId).length);
			HistoryStruct[] hs = c.getProcessHistory(pi.processInstanceId);
			assertEquals(DbObjectTypeEnum.ActivityInstance, hs[0].producerType);
			assertEquals(1, c.getHistoryCount(new int[] {0}));
			// Only this test's instance was created under the Claim definition, so one running
			// process is expected.
			assertEquals(1, c.getAllRunningProcesses(pd.processDefinitionId).length);
			// 0: every activity
			assertTrue(new DashboardKPIImpl(c).getAvgTimeAllActivity() > 0);

			// Start and count of -1 return the single matching row here. The criterion value keeps
			// its quotes and passes through checkForIsolatedQuote, as pagedIteratorAndGroups also
			// does with a label that holds a quote. Column 1 is the definition's label, as it
			// appears in the view.
			IteratorSet rows = c.getIteratorValues("WorkItemListView", new String[] {"workItemId", "processDefinitionLabel", "processInstanceCreatedTime"},
					-1, -1, null, new CriteriaStruct[] {new CriteriaStruct("workItemResponsible", "=", DbUtilities.checkForIsolatedQuote("'bob'"))});
			assertEquals(1, rows.rows.length);
			assertEquals("Claim", rows.rows[0][1].value);
			assertEquals(4, rows.rows[0][2].type);

			// Moves "amount" into an optimized column, with the same type code 4 the custom field
			// was made with. The mapping then names udaLong1, and the instance's existing value
			// 250 is found in ProcessDataSet.udaLong1, so values already stored are carried into
			// the column.
			c.replaceOptimizedUDA("amount", null, 4);
			NameValueStruct[] map = c.getAllUdaNameMapping();
			assertEquals("udaLong1", map[0].ve.value);
			assertEquals(1, c.estimateCount("ProcessDataSet", new CriteriaStruct[] {new CriteriaStruct("ProcessDataSet.udaLong1", "=", "250")}));

			// Deleting the instance also deletes its work items, checked by a count filtered on
			// its id.
			c.deleteProcessInstance(pi.processInstanceId);
			assertNull(c.getProcessInstance(pi.processInstanceId));
			assertEquals(0, c.estimateCount("WorkItem", new CriteriaStruct[] {new CriteriaStruct("processInstanceId", "=", Long.toString(pi.processInstanceId))}));
		}
		finally
		{
			adapter.releaseConnection(c);
		}
	}

	/** Pages of a list sorted by its key and then by label, continued from the last key + 1, return every row once and in order; backwards as well. */
	@Test
	public void pagedIteratorAndGroups() throws Exception
	{
		DbConnectionImpl c = (DbConnectionImpl)adapter.getConnection();
		try
		{
			ProcessDefinitionStruct pd = definition("Paged");
			c.createProcessDefinition(pd);
			List ids = new ArrayList();
			// The 25 inserts run in one transaction and are committed together before the reads.
			c.beginTransaction();
			for (int i = 0; i < 25; i++)
			{
				ProcessInstanceStruct pi = new ProcessInstanceStruct();
				pi.processInstanceId = id();
				pi.processDefinitionId = pd.processDefinitionId;
				// Every third instance (i = 0, 3, ..., 24) is put in state 8, which is 9 of them
				// and leaves 16 in state 7. These are the counts the group and closed-id checks
				// expect.
				pi.state = i % 3 == 0 ? 8 : 7;
				pi.label = "O'Neil " + i;
				c.createProcessInstance(pi);
				ids.add(Long.valueOf(pi.processInstanceId));
			}
			c.commitTransaction();
			String[] fields = {"ProcessInstanceListView.processInstanceId AS processInstanceId", "processInstanceLabel"};
			CriteriaStruct[] crit = {new CriteriaStruct("processDefinitionId", "=", Long.toString(pd.processDefinitionId))};
			// Ordered by key first, so paging by key below visits rows in id order; the label only
			// breaks ties.
			OrderByStruct[] order = {new OrderByStruct("ProcessInstanceListView.processInstanceId", true), new OrderByStruct("processInstanceLabel", true)};
			List seen = new ArrayList();
			long start = 0;
			while (true)
			{
				IteratorSet page = c.getIteratorValues("ProcessInstanceListView", fields, start, 10, order, crit);
				if (page.rows.length == 0)
					break;
				assertTrue(page.rows.length <= 10);
				for (int i = 0; i < page.rows.length; i++)
					seen.add(Long.valueOf(page.rows[i][0].value));
				// The next page starts one past the last key seen. With 25 rows and pages of 10,
				// the loop reads 10, 10 and 5 rows, then an empty page ends it.
				start = Long.parseLong(page.rows[page.rows.length - 1][0].value) + 1;
			}
			// The test expects ids drawn in call order to increase, so the insertion list equals
			// the key order.
			assertEquals(ids, seen);
			// Reading backward from the key at index 9 with 4 rows includes that key and walks
			// down. The rows come as the ids at index 9, 8, 7 and 6, highest first.
			IteratorSet back = c.getIteratorValuesDescending("ProcessInstanceListView", fields, ((Long)ids.get(9)).longValue(), 4, order, crit);
			assertEquals(ids.get(9), Long.valueOf(back.rows[0][0].value));
			assertEquals(ids.get(6), Long.valueOf(back.rows[3][0].value));

			assertEquals(25, c.estimateCount("ProcessInstanceListView", crit));
			// Groups are sorted by state ascending: state 7 first with 16, then state 8 with 9.
			// Both the state and the count come back as text.
			IteratorSet groups = c.getGroupCounts("ProcessInstanceListView", crit, new OrderByStruct("processInstanceState", true));
			assertEquals("7", groups.rows[0][0].value);
			assertEquals("16", groups.rows[0][1].value);
			assertEquals("9", groups.rows[1][1].value);
			// The nine instances in state 8 are the ones listed as closed.
			assertEquals(9, c.getClosedProcessInstanceIds(pd.processDefinitionId).length);
			// The label O'Neil 3 holds a quote. Passed with its outer quotes through
			// checkForIsolatedQuote, it matches exactly one row.
			assertEquals(1, c.estimateCount("ProcessInstance", new CriteriaStruct[] {
					new CriteriaStruct("label", "=", DbUtilities.checkForIsolatedQuote("'O'Neil 3'"))}));
		}
		finally
		{
			adapter.releaseConnection(c);
		}
	}

	/**
	 * Pages of a list sorted by its key descending, forward from its start (the highest key) and
	 * backward from its end (0), return every row once and in the list's order.
	 */
	@Test
	public void descendingKeyPages() throws Exception
	{
		DbConnectionImpl c = (DbConnectionImpl)adapter.getConnection();
		try
		{
			ProcessDefinitionStruct pd = definition("Down");
			c.createProcessDefinition(pd);
			List ids = new ArrayList();
			for (int i = 0; i < 5; i++)
			{
				ProcessInstanceStruct pi = new ProcessInstanceStruct();
				pi.processInstanceId = id();
				pi.processDefinitionId = pd.processDefinitionId;
				c.createProcessInstance(pi);
				// Each new id goes to the front, so the list runs highest first, the order of a
				// descending key.
				ids.add(0, Long.valueOf(pi.processInstanceId));
			}
			String[] fields = {"ProcessInstanceListView.processInstanceId AS processInstanceId"};
			CriteriaStruct[] crit = {new CriteriaStruct("processDefinitionId", "=", Long.toString(pd.processDefinitionId))};
			OrderByStruct[] order = {new OrderByStruct("ProcessInstanceListView.processInstanceId", false)};
			List forward = new ArrayList(), backward = new ArrayList();
			IteratorSet page;
			// Forward pages on a descending list start at Long.MAX_VALUE and continue from the
			// last key read minus one. With 5 rows and pages of 2, the loop reads 2, 2 and 1 rows
			// before the empty page.
			for (long start = Long.MAX_VALUE; (page = c.getIteratorValues("ProcessInstanceListView", fields, start, 2, order, crit)).rows.length > 0; )
			{
				for (int i = 0; i < page.rows.length; i++)
					forward.add(Long.valueOf(page.rows[i][0].value));
				start = ((Long)forward.get(forward.size() - 1)).longValue() - 1;
			}
			// a backward page comes in the reverse order (TWFElementIteratorImpl turns it round)
			for (long end = 0; (page = c.getIteratorValuesDescending("ProcessInstanceListView", fields, end, 2, order, crit)).rows.length > 0; )
			{
				for (int i = 0; i < page.rows.length; i++)
					backward.add(0, Long.valueOf(page.rows[i][0].value));
				// backward.get(0) is the highest key read so far, so the next backward page starts
				// one above it. Starting from 0 walks the whole list up from its lowest key.
				end = ((Long)backward.get(0)).longValue() + 1;
			}
			assertEquals(ids, forward);
			assertEquals(ids, backward);
			// a forward read from 0 starts at the top, as on an ascending list
			assertEquals(ids.get(0).toString(), c.getIteratorValues("ProcessInstanceListView", fields, 0, 2, order, crit).rows[0][0].value);
		}
		finally
		{
			adapter.releaseConnection(c);
		}
	}

	/** Id blocks never overlap, also when reserved at once and inside a rolled back transaction; a rolled back or abandoned transaction leaves nothing. */
	@Test
	public void idBlocksAndRollback() throws Exception
	{
		// Four threads add to this list at once, so it is synchronized.
		final List starts = Collections.synchronizedList(new ArrayList());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++)
		{
			threads[t] = new Thread() {
				public void run()
				{
					try
					{
						// 4 threads times 20 blocks of 50 give 80 blocks and 4000 ids, all checked
						// below to be distinct.
						for (int i = 0; i < 20; i++)
							starts.add(Long.valueOf(adapter.getMaxId(DbObjectTypeEnum.ArrowType, (short)50)));
					}
					catch (Exception e)
					{
						// An exception lands in the list in place of a Long, so the cast below
						// fails the test instead of the error staying inside its thread.
						starts.add(e);
					}
				}
			};
			threads[t].start();
		}
		for (int t = 0; t < threads.length; t++)
			threads[t].join();
		Set used = new HashSet();
		for (int i = 0; i < starts.size(); i++)
		{
			long s = ((Long)starts.get(i)).longValue();
			// Each returned start covers ids s to s + 49, the block of 50 reserved.
			for (long n = s; n < s + 50; n++)
				assertTrue("id " + n + " given twice", used.add(Long.valueOf(n)));
		}

		DbConnection c = adapter.getConnection();
		ProcessDefinitionStruct pd = definition("Rolled");
		c.beginTransaction();
		c.createProcessDefinition(pd);
		// An id taken while the transaction is open is not given back by the rollback: the next id
		// is higher still.
		long during = id();
		c.rollbackTransaction();
		assertNull(c.getProcessDefinition(pd.processDefinitionId));
		assertTrue(id() > during);

		// The transaction is begun and left open when the connection is released. Afterwards the
		// pool shows no active connection, and a fresh connection finds nothing under pd's id.
		c.beginTransaction();
		c.createProcessDefinition(pd);
		adapter.releaseConnection(c);
		assertEquals(0, adapter.getActive());
		c = adapter.getConnection();
		try
		{
			assertNull(c.getProcessDefinition(pd.processDefinitionId));
			assertFalse(((DbConnectionImpl)c).isProcessDefinitionExists(pd.processDefinitionId));
		}
		finally
		{
			adapter.releaseConnection(c);
		}
	}

	/**
	 * The engines end an instance in 8 (closed), 10 (error) or 11 (aborted): a plan's commit
	 * deletes those, they do not hold up its delete, and the dashboard's cycle time counts them.
	 */
	@Test
	public void closedStates() throws Exception
	{
		DbConnectionImpl c = (DbConnectionImpl)adapter.getConnection();
		try
		{
			ProcessDefinitionStruct pd = definition("Ended");
			c.createProcessDefinition(pd);
			// All four instances are created at 1000 and closed at 1000, 2000, 3000 and 4000. The
			// three in states 8, 10 and 11 ran 1000, 2000 and 3000, whose mean is the 2000
			// expected for the cycle time. Only the state 7 one counts as active.
			int[] states = {7, 8, 10, 11};
			for (int i = 0; i < states.length; i++)
			{
				ProcessInstanceStruct pi = new ProcessInstanceStruct();
				pi.processInstanceId = id();
				pi.processDefinitionId = pd.processDefinitionId;
				pi.state = states[i];
				pi.createdTime = 1000;
				pi.closedTime = 1000 + 1000 * i;
				c.createProcessInstance(pi);
			}
			assertEquals(3, c.getClosedProcessInstanceIds(pd.processDefinitionId).length);
			assertEquals(1, c.getActiveProcessCount(pd.processDefinitionId));
			assertEquals(2000, new DashboardKPIImpl(c).getProcessCycleTime(pd.processDefinitionId));
		}
		finally
		{
			adapter.releaseConnection(c);
		}
	}

	/**
	 * A deleted plan takes its process instances with it, and a version row publishing it then
	 * publishes none (-1).
	 */
	@Test
	public void deletedPlanTakesItsInstances() throws Exception
	{
		DbConnectionImpl c = (DbConnectionImpl)adapter.getConnection();
		try
		{
			ProcessDefinitionStruct pd = definition("Gone");
			c.createProcessDefinition(pd);
			ProcessDefinitionVersionStruct v = new ProcessDefinitionVersionStruct();
			v.publishedProcessDefinitionId = pd.processDefinitionId;
			// The version row named Gone publishes this definition until the delete below.
			c.createProcessDefinitionVersion(v, "Gone");
			ProcessInstanceStruct pi = new ProcessInstanceStruct();
			pi.processInstanceId = id();
			pi.processDefinitionId = pd.processDefinitionId;
			pi.state = 8;
			c.createProcessInstance(pi);
			c.deleteProcessDefinition(pd.processDefinitionId);
			assertNull(c.getProcessInstance(pi.processInstanceId));
			assertEquals(0, c.getProcessDefinitionCount(pd.processDefinitionId));
			assertEquals(-1, c.getProcessDefinitionVersionStruct("Gone").publishedProcessDefinitionId);
		}
		finally
		{
			adapter.releaseConnection(c);
		}
	}

	/**
	 * "Not found" where the callers read the answer at once is refused (14708): a user's work item
	 * of an activity, an archived plan or process, and in the EJB edition a work item by its id
	 * (the workflow server's callers take null for it).
	 */
	@Test
	public void notFoundRefused() throws Exception
	{
		DbConnection c = adapter.getConnection();
		try
		{
			assertEquals(14708, assertThrows(DbOperationFailed.class, () -> c.getWorkItem(-5, "nobody")).getErrorCode());
			assertEquals(14708, assertThrows(DbOperationFailed.class, () -> c.getArchivedProcessDefinition(-5)).getErrorCode());
			assertEquals(14708, assertThrows(DbOperationFailed.class, () -> c.getArchivedProcessInstance(-5)).getErrorCode());
			// On this connection a missing work item id gives null, whereas DbServiceImpl below
			// throws 14708 for the same id.
			assertNull(c.getWorkItemWIId(-5));
		}
		finally
		{
			adapter.releaseConnection(c);
		}
		// DbServiceImpl reads its connection settings from these SystemEnvironment globals, so
		// they are pointed at the test database before it is built. Being static, they stay set
		// for later tests.
		SystemEnvironment.vDBDataSource = "";
		SystemEnvironment.vDBADriverUrl = HOST + "iflow_test";
		SystemEnvironment.vDBALoginName = "postgres";
		SystemEnvironment.vDBALoginPassword = "";
		DbServiceImpl dbs = new DbServiceImpl("notFoundRefused");
		try
		{
			assertEquals(14708, assertThrows(DbOperationFailed.class, () -> dbs.getWorkItemWIId(-5)).getErrorCode());
		}
		finally
		{
			// The service's connection is closed in finally, even when the assertion fails.
			dbs.closeConnection();
		}
	}

	/** Saved searches keep one default per user and type, a profile update writes the fields given only, and the dashboard computes a KPI from the rows. */
	@Test
	public void searchesProfilesAndKpis() throws Exception
	{
		DbConnectionImpl c = (DbConnectionImpl)adapter.getConnection();
		try
		{
			// Both searches are saved as the default for the same user and type PI.
			for (int i = 0; i < 2; i++)
			{
				SearchStruct s = new SearchStruct();
				s.userId = "ann";
				s.queryName = "q" + i;
				s.queryType = SearchStruct.TYPE_PI;
				s.defaultQuery = true;
				s.pageSize = 20;
				SearchUdaStruct u = new SearchUdaStruct();
				u.name = "amount";
				u.value = "10";
				s.udaFilter = new SearchUdaStruct[] {u};
				c.createSearch(s);
			}
			assertEquals(2, c.getAllSearchs("ann", "PI").length);
			SearchStruct def = c.getDefaultSearchQuery("ann", "PI");
			// Of the two defaults, the later one, q1, is the one kept.
			assertEquals("q1", def.queryName);
			assertEquals("10", def.udaFilter[0].value);
			c.deleteSearch("ann", "q1", "PI");
			// Deleting the default leaves none, because q0 is not made default again.
			assertNull(c.getDefaultSearchQuery("ann", "PI"));

			UserProfileStruct up = new UserProfileStruct();
			up.userProfileId = "ann";
			up.profile = new ProfileElementStruct[] {new ProfileElementStruct(), new ProfileElementStruct()};
			up.profile[0].fieldName = "lang";
			up.profile[0].value = "en";
			up.profile[1].fieldName = "tz";
			up.profile[1].value = "UTC";
			c.createUserProfile(up);
			// The update carries only the lang field, now "de"; the tz field written at creation
			// keeps "UTC".
			up.profile = new ProfileElementStruct[] {up.profile[0]};
			up.profile[0].value = "de";
			c.updateUserProfile(up);
			ProfileElementStruct[] kept = c.getUserProfile("ann").profile;
			assertEquals("de", kept[0].value);
			assertEquals("UTC", kept[1].value);
			c.deleteUserProfile("ann");
			assertNull(c.getUserProfile("ann"));

			ProcessDefinitionStruct pd = definition("Kpi");
			c.createProcessDefinition(pd);
			// Two instances in state 7 and one in state 8. The KPI value 2 expected below matches
			// the two in state 7.
			for (int i = 0; i < 3; i++)
			{
				ProcessInstanceStruct pi = new ProcessInstanceStruct();
				pi.processInstanceId = id();
				pi.processDefinitionId = pd.processDefinitionId;
				pi.state = i < 2 ? 7 : 8;
				c.createProcessInstance(pi);
			}
			KPIDefinitionStruct k = new KPIDefinitionStruct();
			k.kpiId = id();
			k.kpiScope = 1;
			k.kpiMeasure = 1;
			k.processDefinitionId = pd.processDefinitionId;
			ThresholdDefinitionStruct t = new ThresholdDefinitionStruct();
			t.thresholdId = id();
			t.thresholdValue = 5;
			ResponseDefinitionStruct r = new ResponseDefinitionStruct();
			r.responseId = id();
			r.actionName = "mail";
			t.responses = new ResponseDefinitionStruct[] {r};
			k.thresholds = new ThresholdDefinitionStruct[] {t};
			DashboardKPIImpl dashboard = new DashboardKPIImpl(c);
			dashboard.addKPI(k);
			assertEquals(2, dashboard.getKPIValue(k.kpiId));
			t.thresholdValue = 9;
			// updateThreshold writes the new value 9 and keeps the threshold's response, as the
			// read-back shows.
			c.updateThreshold(t);
			KPIDefinitionStruct back = c.getKPI(k.kpiId);
			assertEquals(9, back.thresholds[0].thresholdValue);
			assertEquals("mail", back.thresholds[0].responses[0].actionName);
			dashboard.deleteKPIDef(k.kpiId);
			assertNull(c.getKPI(k.kpiId));
		}
		finally
		{
			adapter.releaseConnection(c);
		}
	}

	/** An adapter found in the RMI registry (as the directory adapter finds it) hands out connections that work remotely and go back to the pool. */
	@Test
	public void remoteConnectionThroughRegistry() throws Exception
	{
		// Port 0 lets the system pick a free port, so the registry does not clash with one already
		// listening.
		Registry reg = LocateRegistry.createRegistry(0);
		// Exports the shared adapter as a remote object; the lookup then returns a stub, so calls
		// go through RMI.
		reg.rebind("DBAdapter", UnicastRemoteObject.exportObject(adapter, 0));
		try
		{
			// LocalDbAdapterImpl wraps the stub. The connection it hands out is not a
			// DbConnectionImpl, so the calls below do not reach the implementation directly.
			DbAdapter remote = new LocalDbAdapterImpl((DbAdapter)reg.lookup("DBAdapter"));
			DbConnection c = remote.getConnection();
			assertFalse(c instanceof DbConnectionImpl);
			UserProfileStruct up = new UserProfileStruct();
			up.userProfileId = "carl";
			up.profile = new ProfileElementStruct[] {new ProfileElementStruct()};
			up.profile[0].fieldName = "mail";
			up.profile[0].value = "carl@example.com";
			c.createUserProfile(up);
			assertEquals("carl@example.com", c.getUserProfile("carl").profile[0].value);
			// The pool counts the remote connection as active until it is released through the
			// same wrapper.
			assertEquals(1, remote.getActive());
			remote.releaseConnection(c);
			assertEquals(0, remote.getActive());
		}
		finally
		{
			// Forced unexporting ends both exports even with calls in progress, so neither the
			// adapter nor the registry keeps listening after the test.
			UnicastRemoteObject.unexportObject(adapter, true);
			UnicastRemoteObject.unexportObject(reg, true);
		}
	}
}
