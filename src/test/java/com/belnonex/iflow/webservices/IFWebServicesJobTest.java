/*
 * Starts the workflow server through ServerJobTest, then creates and publishes a plan over RMI. It
 * then drives IFWebServicesImpl through the web application's Axis deployment in this JVM. To
 * point the implementation at the test server, an IFlowServer.properties file with the test's RMI
 * port is written to a folder. BundleLoader finds that file while it is the thread's context class
 * loader, which lasts only for the Axis calls. Every call goes through invoke, which builds a
 * LocalTransport call with bean mappings for ObjList and UdaStruct. The database is read directly
 * once, to find bob's work item id.
 */
package com.belnonex.iflow.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.ServerJobTest;
import com.belnonex.iflow.server.intf.Server;
import com.belnonex.iflow.server.intf.UserAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URL;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalTransport;
import org.junit.Test;

/**
 * IFWebServices of the web application's Axis deployment against a workflow server started as in
 * ServerJobTest: log in, list the user's plans, start a process of one, read the states of the
 * plan and of a work item.
 */
public class IFWebServicesJobTest {

	/**
	 * BundleLoader defines only this class itself; every other name goes to the parent.
	 */
	private static final String IMPL = "com.belnonex.iflow.webservices.IFWebServicesImpl";

	/**
	 * IFWebServicesImpl reads the server's address from the IFlowServer bundle of its own class
	 * loader: this one defines it and finds that bundle in dir (the test's RMI port).
	 */
	static class BundleLoader extends ClassLoader {
		/**
		 * Folder that holds IFlowServer.properties; resources found here come before those of the
		 * parent.
		 */
		private final File dir;

		BundleLoader(ClassLoader parent, File dir) {
			super(parent);
			this.dir = dir;
		}

		/**
		 * Defining IMPL here, from its class file on the parent, makes this loader the class's
		 * defining loader, so the class's own resource lookups reach getResource below. The lock
		 * and findLoadedClass keep the class from being defined twice, which defineClass would
		 * reject.
		 */
		protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.equals(IMPL))
				return super.loadClass(name, resolve);
			synchronized (getClassLoadingLock(name)) {
				Class c = findLoadedClass(name);
				if (c == null) {
					try {
						byte[] b = getParent().getResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
						c = defineClass(name, b, 0, b.length);
					} catch (java.io.IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
				return c;
			}
		}

		/**
		 * A file under dir with the resource's name wins; otherwise the parent search applies.
		 * IFlowServer.properties therefore resolves to the file the test wrote.
		 */
		public URL getResource(String name) {
			File f = new File(dir, name);
			try {
				return f.exists() ? f.toURI().toURL() : super.getResource(name);
			} catch (java.net.MalformedURLException e) {
				return null;
			}
		}
	}

	/**
	 * Each invocation gets a fresh Call and LocalTransport, while the engine is shared.
	 */
	private Object invoke(AxisServer engine, String operation, Object[] args) throws Exception {
		Call call = (Call) new Service().createCall();
		LocalTransport transport = new LocalTransport(engine);
		transport.setRemoteService("IFWebServices");
		call.setTransport(transport);
		call.setOperationName(new QName("http://www.fsw.belnonex.com", operation));
		QName objList = new QName("http://www.fsw.belnonex.com", "ObjList");
		// The client registers the same bean mappings as the deployment so the results can be cast
		// to ObjList and UdaStruct below.
		call.registerTypeMapping(ObjList.class, objList, new BeanSerializerFactory(ObjList.class, objList),
				new BeanDeserializerFactory(ObjList.class, objList));
		QName uda = new QName("http://www.fsw.belnonex.com", "UdaStruct");
		call.registerTypeMapping(UdaStruct.class, uda, new BeanSerializerFactory(UdaStruct.class, uda),
				new BeanDeserializerFactory(UdaStruct.class, uda));
		return call.invoke(args);
	}

	@Test
	public void logInListPlansAndStartAProcess() throws Exception {
		ServerJobTest.startServer();
		Server server = (Server) Naming.lookup(AdapterTestEnv.url(SystemEnvironment.vTWFServerHostName + "Flow"));
		UserAgent ua = server.adminLogin("Version=test,Build=1,alice", "alicepw");
		long planId = ua.createProcessDefinition(ServerJobTest.plan(ua, "Travel", "Approve", "staff", "done"), null);
		// a client session of this JVM (as the web console's) holds the plan while it is a draft; the
		// client library logs in with the version and build of the test configuration
		WFSession console = WFObjectFactory.getWFSession();
		console.initForApplication(null, ServerJobTest.clientProperties());
		console.logIn(SystemEnvironment.vTWFServerHostName + "Flow", "alice", "alicepw");
		// State 0 is read while the plan is still a draft; after publishing, the web service
		// reports PUBLISHED.
		assertEquals(0, WFObjectFactory.getPlan(planId, console).getState());
		ua.publishProcessDefinition(planId, null);
		ua.logout();

		File dir = new File(AdapterTestEnv.dir, "ifws");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "IFlowServer.properties"));
		// The provider URL carries the test's RMI port, and servername is the lookup name used
		// above: the host name plus Flow.
		w.write("java.naming.provider.url=rmi://127.0.0.1:" + AdapterTestEnv.rmiPort + "\nTWFTransportType=RMI\n"
				+ "servername=" + SystemEnvironment.vTWFServerHostName + "Flow\n");
		w.close();
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// Only the Axis work below runs with BundleLoader as context loader; finally restores the
		// old loader.
		Thread.currentThread().setContextClassLoader(new BundleLoader(getClass().getClassLoader(), dir));
		try {
			// The engine is built after the context loader is switched, because Axis looks up the
			// service class through that loader.
			AxisServer engine = new AxisServer(new FileProvider(new FileInputStream("src/main/webapp/WEB-INF/server-config.wsdd")));
			Object[] plans = (Object[]) invoke(engine, "getMyTemplateList", new Object[] {"alice", "alicepw"});
			// alice sees exactly one plan, the one published above, with its id.
			assertEquals(1, plans.length);
			assertEquals("Travel", ((ObjList) plans[0]).getName());
			assertEquals(planId, ((ObjList) plans[0]).getId());
			try {
				// A wrong password faults with the same message as a login that fails in the
				// deployment test.
				invoke(engine, "getMyTemplateList", new Object[] {"alice", "wrong"});
				fail("a wrong password was accepted");
			} catch (AxisFault expected) {
				assertTrue(expected.getFaultString(), expected.getFaultString().contains("get template list for alice"));
			}
			// startProcess returns the new process instance id as a Long.
			Long pi = (Long) invoke(engine, "startProcess", new Object[] {"alice", "alicepw", Long.valueOf(planId)});
			assertTrue(pi.longValue() > 0);
			assertEquals("RUNNING", invoke(engine, "getProcessState", new Object[] {"alice", "alicepw", pi}));
			// a data item added to the running process (by a structural edit of it) is listed
			assertEquals(Boolean.TRUE, invoke(engine, "addUserDataItem", new Object[] {"alice", "alicepw", pi, "note", "STRING", "hello"}));
			Object[] udas = (Object[]) invoke(engine, "getUserData", new Object[] {"alice", "alicepw", pi});
			// The added item is expected last in the list, after any items the process already
			// had.
			assertEquals("note", ((UdaStruct) udas[udas.length - 1]).getName());
			assertEquals("hello", ((UdaStruct) udas[udas.length - 1]).getValue());
			assertEquals("PUBLISHED", invoke(engine, "getTemplateState", new Object[] {"alice", "alicepw", Long.valueOf(planId)}));
			// bob's work item, until he completes it
			Connection db = DriverManager.getConnection(AdapterTestEnv.DB_URL, "postgres", "");
			// The work item id is read from the WorkItem table by process instance and responsible
			// user; a row must exist.
			PreparedStatement ps = db.prepareStatement("SELECT workItemId FROM WorkItem WHERE processInstanceId = ? AND responsible = 'bob'");
			ps.setLong(1, pi.longValue());
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			Long wi = Long.valueOf(rs.getLong(1));
			db.close();
			// bob asks for the state, not alice, because the work item is his.
			assertEquals("ACTIVE", invoke(engine, "getWorkItemState", new Object[] {"bob", "bobpw", wi}));
			assertEquals(Boolean.TRUE, invoke(engine, "submitWorkItem", new Object[] {"bob", "bobpw", wi, "done"}));
			try {
				// After bob submits it with the choice done, the work item is gone, so asking for
				// its state faults.
				invoke(engine, "getWorkItemState", new Object[] {"bob", "bobpw", wi});
				fail("a completed work item still has a state");
			} catch (AxisFault expected) {
				assertTrue(expected.getFaultString(), expected.getFaultString().contains("Work item not found"));
			}
			// The console session is closed only when every assertion has passed, since this line
			// is not in finally.
			console.logOut();
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}
}
