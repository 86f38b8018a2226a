/*
 * Checks decision tables from the process side. The first test runs DTMAction against a fake
 * enactment context whose process attributes live in a map. The second saves a table set to the
 * document store of a running workflow server and loads it back. Both tests pass a temporary file
 * path to DecisionTableTester.main and then build a DecisionTableManager on that same path.
 */
package com.belnonex.ibpm.dtm;

import static org.junit.Assert.assertEquals;

import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.ServerJobTest;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DTMActionTest {

	@Test
	public void decisionTableReadsAndWritesProcessAttributes() throws Exception {
		File file = File.createTempFile("dtm", ".dtm");
		file.deleteOnExit();
		DecisionTableTester.main(new String[] {file.getPath()});
		// DTMAction reads its tables from this static field, so the manager must be set before
		// invokeDecisionTable is called. It stays set for later tests in the same JVM.
		DTMAction.dtm = new DecisionTableManager(file.getPath());

		final Map udas = new HashMap();
		udas.put("CustomerType", "gold");
		udas.put("OrderAmount", "20000");
		udas.put("Member", "Y");
		// The map backs only the two attribute methods. Any other call on the context throws,
		// which fails the test if the action needs more than these.
		ServerEnactmentContext sec = (ServerEnactmentContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {ServerEnactmentContext.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getProcessAttribute")) {
							return udas.get(args[0]);
						}
						if (m.getName().equals("setProcessAttribute")) {
							return udas.put(args[0], args[1]);
						}
						throw new UnsupportedOperationException(m.getName());
					}
				});
		new DTMAction().invokeDecisionTable("Discount", sec);
		// The inputs gold, 20000 and Y make the Discount table yield 15 and manager, which are
		// written back as the Discount and Approval attributes.
		assertEquals("15", udas.get("Discount"));
		assertEquals("manager", udas.get("Approval"));
	}

	/** The decision table set of dtmconfig is kept in the document store, under one of its roots. */
	@Test
	public void decisionTablesAreKeptInTheDocumentStore() throws Exception {
		ServerJobTest.startServer();
		WFSession session = WFObjectFactory.getWFSession();
		session.initForApplication(null, ServerJobTest.clientProperties());
		session.logIn(SystemEnvironment.vTWFServerHostName + "Flow", "alice", "alicepw");
		try {
			File file = File.createTempFile("dtm", ".dtm");
			file.deleteOnExit();
			DecisionTableTester.main(new String[] {file.getPath()});
			DecisionTableManager tables = new DecisionTableManager(file.getPath());
			// The default file name and an attached repository send the save into the document
			// store. A second manager built from that name and repository reads it back, so equal
			// table counts show the round trip.
			tables.fileName = DecisionTableManager.defaultFileName;
			tables.docRepository = WFObjectFactory.getDocRepository(WFObjectFactory.getDMS(session, "alice", "alicepw"),
					AdapterTestEnv.dir.getPath());
			tables.saveDecisionTableManager();
			assertEquals(tables.getDecisionTables().size(),
					new DecisionTableManager(DecisionTableManager.defaultFileName, tables.docRepository).getDecisionTables().size());
		} finally {
			session.logOut();
		}
	}
}
