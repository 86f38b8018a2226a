/*
 * Tests three parts of the EJB edition without a container: refused logins, base URL settings and
 * activity timer times, plus the path exposed process data take into an analytics event sent over
 * a socket. The tests share the static SystemEnvironment settings. The class setup loads these
 * settings once and fixes the version and build from the ibpm bundle. Tests that change a shared
 * value restore it in a finally block, because other tests in the same JVM read the same static
 * fields.
 */
package com.belnonex.iflow.serveree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.TimerTimeSpecEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.serveree.impl.analytics.AnalyticsTimerTaskHandler;
import com.belnonex.iflow.serveree.impl.common.SrvrUtils;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.impl.serverimpl.UserAgentServiceSB;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ActivityTimerType;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EJB edition's login front door, its activity timers and its analytics feed, outside a
 * container.
 */
public class UserAgentServiceTest
{
	/**
	 * Version and build are read from the ibpm bundle after loading, so the values that logins are
	 * checked against come from the bundle and not from a test that ran earlier.
	 */
	@BeforeClass
	public static void loadSettings()
	{
		// the server loads its settings when it starts (other tests of this JVM may have loaded
		// the adapters' settings over the version)
		assertTrue(SystemEnvironment.loadProperties());
		SystemEnvironment.vVersion = java.util.ResourceBundle.getBundle("ibpm").getString("Version");
		SystemEnvironment.vBuild = java.util.ResourceBundle.getBundle("ibpm").getString("Build");
		// If the bundle's version is not 7.4, this fails before the login test uses 7.4 in one of
		// its user strings.
		assertEquals("7.4", SystemEnvironment.vVersion);
	}

	@Test
	public void loginWithAnotherVersionIsRefused() throws Exception
	{
		// The three user strings are an older version prefix, no prefix at all, and version 7.4
		// with a build; each one must be refused.
		String[] users = {"Version=7.0,Build=1,alice", "alice", "Version=7.4,Build=IF740000,alice"};
		for (int i = 0; i < users.length; i++) {
			try {
				new UserAgentServiceSB().login(users[i], "alicepw");
				// Reaching this line means login returned normally; the message names the user
				// string that got through.
				fail(users[i] + " logged in");
			} catch (ServerOperationFailed e) {
				assertEquals(10110, e.getErrorCode());
				// The cast expects the cause to be a ServerOperationFailed, so any other cause
				// fails the test with a ClassCastException instead of a failed assertion.
				assertEquals(10153, ((ServerOperationFailed) e.getCause()).getErrorCode());
			}
		}
	}

	/** The settings give the common ones the server's base URL and, apart from it, the e-mail base URL. */
	@Test
	public void loadingKeepsTheBaseUrlApartFromTheEmailBaseUrl()
	{
		// The keys go into the shared settings before the reload, which must copy them into the
		// common package's SystemEnvironment, a different class from the one imported here.
		SystemEnvironment.sysSettings.setProperty("ServerBaseURL", "file:target/classes");
		SystemEnvironment.sysSettings.setProperty("ServerEmailBaseURL", "http://localhost:18085/iflowws/");
		try {
			assertTrue(SystemEnvironment.loadProperties());
			assertEquals("file:target/classes", com.belnonex.iflow.common.SystemEnvironment.vTWFServerBaseURL);
			assertEquals("http://localhost:18085/iflowws/", com.belnonex.iflow.common.SystemEnvironment.vTWFServerEMailBaseURL);
		} finally {
			// Removing both keys and reloading restores the common fields for later tests; the
			// result of this reload is not checked.
			SystemEnvironment.sysSettings.remove("ServerBaseURL");
			SystemEnvironment.sysSettings.remove("ServerEmailBaseURL");
			SystemEnvironment.loadProperties();
		}
	}

	@Test
	public void activityTimersFireAfterTheirTimeOrAtTheirDate() throws Exception
	{
		// The timer type is looked up in the engine's registry by the ActivityTimer enum value,
		// and the cast expects an ActivityTimerType there.
		ActivityTimerType tt = (ActivityTimerType) TimerEngine.timerTypes.get(Long.valueOf(TimerTypeEnum.ActivityTimer.value()));
		// The single element is named deadline; the absolute timer below refers to it by name and
		// expects its value back unchanged as the real time.
		NameValueStruct[] data = {new NameValueStruct("deadline", "1893456000000", 2)};
		long before = System.currentTimeMillis();
		TimedEvent relative = tt.resolveTimerTime(timer("60000", TimerTimeSpecEnum._RelativeTimer), data);
		// The start time is taken before the call and the current time after it, so the result
		// must lie in that window plus 60000; for example, with before at 1000 and the check at
		// 1005, it must be between 61000 and 61005.
		assertTrue(relative.realTimeInMillis >= before + 60000 && relative.realTimeInMillis <= System.currentTimeMillis() + 60000);
		assertEquals(60000, relative.deltaTimeInMillis);
		// an absolute time given by a process data element
		TimedEvent absolute = tt.resolveTimerTime(timer("deadline", TimerTimeSpecEnum._AbsoluteTimer), data);
		assertEquals(1893456000000L, absolute.realTimeInMillis);
		try {
			// The text soon is neither a number nor an element name in data, so resolving it must
			// throw a ServerOperationFailed.
			tt.resolveTimerTime(timer("soon", TimerTimeSpecEnum._RelativeTimer), data);
			fail("a time that is neither a number nor a data element was accepted");
		} catch (ServerOperationFailed e) {
			assertEquals(10456, e.getErrorCode());
		}
	}

	/**
	 * Builds a timer definition whose data is the XML from ActivityTimer.convertATToXML for a time
	 * spec with the given text and type and no tasks; the id 5 is never checked.
	 */
	private static ActivityTimerDefinitionStruct timer(String time, int type) throws Exception
	{
		ActivityTimerDefinitionStruct def = new ActivityTimerDefinitionStruct();
		def.timerDefinitionId = 5;
		def.timerData = ActivityTimer.convertATToXML(new ActivityTimer(new TimerTimeSpec(time, type), new TimerTaskSpec[0]));
		return def;
	}

	@Test
	public void exposedDataOfAProcessReachTheAnalyticsServer() throws Exception
	{
		DataSetDefinitionStruct def = new DataSetDefinitionStruct();
		def.elements = new DataSetDefinitionElementStruct[] {new DataSetDefinitionElementStruct("amount", 2, "0"),
				new DataSetDefinitionElementStruct("note", 1, "")};
		// Only amount is flagged as a measure, and getExposedFields is expected to return just
		// that element from the two values.
		def.elements[0].isMeasure = true;
		AVLElement[] avls = {new AVLElement("amount", new ValueElement("120", 2)), new AVLElement("note", new ValueElement("x", 1))};
		AVLElement[] exposed = SrvrUtils.getExposedFields(def, avls);
		assertEquals(1, exposed.length);
		assertEquals("amount", exposed[0].name);

		TWFEvent evt = new TWFEvent();
		evt.eventType = WFElement.PROCESS_START_EVENT_TYPE;
		evt.processInstanceId = 42;
		evt.responsible = "alice";
		VMEvent vm = SrvrUtils.createVMEvent(evt, exposed, 7, -1, -1);
		assertEquals("ProcessStarted", vm.getEventType());
		evt.eventType = WFElement.READ_EVENT_TYPE;
		// The same event object with a read type gives null, so the handler below receives only
		// the process start event.
		assertNull(SrvrUtils.createVMEvent(evt, exposed, 7, -1, -1));

		// A loopback listener on a port the system picks receives what the handler sends; a
		// backlog of one is enough for its single connection.
		ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		try {
			SystemEnvironment.vAnalyticsServerName = "127.0.0.1";
			SystemEnvironment.vAnalyticsServerPort = Integer.toString(ss.getLocalPort());
			AnalyticsTimerTaskHandler ath = new AnalyticsTimerTaskHandler();
			ath.addVMEvent(vm);
			// sendPending returns before accept is called, so the connection waits in the
			// listener's backlog and the written data waits in the socket buffer until the test
			// reads it.
			assertEquals(1, ath.sendPending());
			Socket s = ss.accept();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop reads until end of stream, so it finishes only once the handler has closed
			// its side of the connection.
			for (int n; (n = in.read(buf)) > 0;)
				got.write(buf, 0, n);
			s.close();
			String xml = got.toString("UTF-8");
			assertTrue(xml, xml.contains("EventType=\"ProcessStarted\""));
			assertTrue(xml, xml.contains("<DataField Id=\"amount\""));
			// A second call returns 0, so events that were sent are no longer pending.
			assertEquals(0, ath.sendPending());
		} finally {
			ss.close();
			SystemEnvironment.vAnalyticsServerName = null;
		}
	}
}
