package com.belnonex.iflow.serveree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.serveree.impl.analytics.AnalyticsTimerTaskHandler;
import com.belnonex.iflow.serveree.impl.common.SrvrUtils;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.impl.serverimpl.UserAgentServiceSB;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EJB edition's login front door and its analytics feed, outside a container.
 */
public class UserAgentServiceTest
{
	@BeforeClass
	public static void loadSettings()
	{
		// the server loads its settings when it starts
		assertTrue(SystemEnvironment.loadProperties());
		assertEquals("7.4", SystemEnvironment.vVersion);
	}

	@Test
	public void loginWithAnotherVersionIsRefused() throws Exception
	{
		String[] users = {"Version=7.0,Build=1,alice", "alice", "Version=7.4,Build=IF740000,alice"};
		for (int i = 0; i < users.length; i++) {
			try {
				new UserAgentServiceSB().login(users[i], "alicepw");
				fail(users[i] + " logged in");
			} catch (ServerOperationFailed e) {
				assertEquals(10110, e.getErrorCode());
				assertEquals(10153, ((ServerOperationFailed) e.getCause()).getErrorCode());
			}
		}
	}

	@Test
	public void exposedDataOfAProcessReachTheAnalyticsServer() throws Exception
	{
		DataSetDefinitionStruct def = new DataSetDefinitionStruct();
		def.elements = new DataSetDefinitionElementStruct[] {new DataSetDefinitionElementStruct("amount", 2, "0"),
				new DataSetDefinitionElementStruct("note", 1, "")};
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
		assertNull(SrvrUtils.createVMEvent(evt, exposed, 7, -1, -1));

		ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		try {
			SystemEnvironment.vAnalyticsServerName = "127.0.0.1";
			SystemEnvironment.vAnalyticsServerPort = Integer.toString(ss.getLocalPort());
			AnalyticsTimerTaskHandler ath = new AnalyticsTimerTaskHandler();
			ath.addVMEvent(vm);
			assertEquals(1, ath.sendPending());
			Socket s = ss.accept();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				got.write(buf, 0, n);
			s.close();
			String xml = got.toString("UTF-8");
			assertTrue(xml, xml.contains("EventType=\"ProcessStarted\""));
			assertTrue(xml, xml.contains("<DataField Id=\"amount\""));
			assertEquals(0, ath.sendPending());
		} finally {
			ss.close();
			SystemEnvironment.vAnalyticsServerName = null;
		}
	}
}
