package com.belnonex.iflow.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.server.ServerJobTest;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.intf.Server;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.utilities.ConfigParser;
import com.belnonex.iflowqa.testframe.IFWSClient;
import com.belnonex.iflowqa.testframe.SoapTest;
import com.belnonex.iflowqa.testframe.TestRecorderText;
import com.belnonex.iflowqa.testframe.Wfxml2Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Stream;

import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.response.ServiceInfo;

import standin.uddi.UddiRegistry;
import standin.webdav.WebdavServer;

/**
 * The web application (src/main/webapp, its JSPs compiled by Jetty's Jasper) against a workflow
 * server started as in ServerJobTest: the Wf-XML pages, publishing a plan to UDDI and a metadata
 * repository (which reads the plan's WSDL from ProcDef.jsp), a work item's document checked
 * out and back in through the pages, and the web-service actions of a plan imported from BPEL
 * calling IFWebServices.
 */
public class WebPagesJobTest
{
	private static String base;

	@BeforeClass
	public static void startWebTier() throws Exception
	{
		ServerJobTest.startServer();
		// the client library logs in with the version and build of the test configuration
		com.belnonex.iflow.model.util.Env.vVersion = "test";
		com.belnonex.iflow.model.util.Env.vBuild = "1";
		String rmi = "rmi://127.0.0.1:" + AdapterTestEnv.rmiPort;
		// the web application with its settings pointing at this server
		Path webapp = new File(AdapterTestEnv.dir, "webapp").toPath();
		Path src = Paths.get("src/main/webapp");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path f : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(f))
					Files.copy(f, Files.createDirectories(webapp.resolve(src.relativize(f)).getParent()).resolve(f.getFileName()));
		}
		Path tm = webapp.resolve("Taskmanager.conf");
		Files.write(tm, new String(Files.readAllBytes(tm), "UTF-8").replace("rmi://localhost:1099", rmi).getBytes("UTF-8"));
		// the client settings of IFWebServicesImpl (IFlowServer) and of the SOAP client listeners (iFlowClient)
		for (String bundle : new String[] {"IFlowServer", "iFlowClient"})
			Files.write(Files.createDirectories(webapp.resolve("WEB-INF/classes")).resolve(bundle + ".properties"),
					("java.naming.provider.url=" + rmi + "\nTWFTransportType=RMI\nservername="
							+ SystemEnvironment.vTWFServerHostName + "Flow\n").getBytes("UTF-8"));
		// the SOAP client listeners' folder (iflowsoap), their server named as this one
		Path listeners = webapp.resolve("WEB-INF/clientlisteners/clientlisteners.xml");
		Files.write(listeners, new String(Files.readAllBytes(listeners), "UTF-8")
				.replace("localhostFlow", SystemEnvironment.vTWFServerHostName + "Flow").getBytes("UTF-8"));
		Files.write(webapp.resolve("WEB-INF/classes/iflowsoap.properties"), ("CONFIGDIRECTORY="
				+ listeners.getParent() + "\nDCONFIGFILE=clientlisteners.xml\n").getBytes("UTF-8"));
		// IFWebServicesImpl and the listener classes read those bundles through their own class loader: the web application defines them
		for (String c : new String[] {"webservices/IFWebServicesImpl", "clientlisteners/SoapListenerService", "clientlisteners/ListenerController"})
			Files.copy(WebPagesJobTest.class.getResourceAsStream("/com/belnonex/iflow/" + c + ".class"),
					Files.createDirectories(webapp.resolve("WEB-INF/classes/com/belnonex/iflow/" + c).getParent()).resolve(c.substring(c.indexOf('/') + 1) + ".class"));
		org.eclipse.jetty.server.Server jetty = new org.eclipse.jetty.server.Server(new InetSocketAddress("127.0.0.1", 0));
		// JSP support: Jasper's initializer is found through the annotation configuration
		Configuration.ClassList.setServerDefault(jetty).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		jetty.setHandler(new WebAppContext(webapp.toString(), "/iflowws"));
		jetty.start();
		base = "http://127.0.0.1:" + jetty.getURI().getPort() + "/iflowws/";
		SystemEnvironment.vTWFServerEMailBaseURL = base;
		BaseSystemEnvironment.vServerEMailBaseURL = base;
		// the server's name, written into the XPDL of a plan and the metadata folder names
		SystemEnvironment.vTWFServerName = "localhost";
		BaseSystemEnvironment.vServerName = "localhost";
	}

	/** The QA frame's Wf-XML 2.0 test against ServReg.jsp and ProcDef.jsp: new, list, get and set a definition. */
	@Test
	public void wfXmlDefinitionsThroughTheRegistry() throws Exception
	{
		BaseSystemEnvironment.vSwapLinkageUserName = "alice";
		BaseSystemEnvironment.vSwapLinkagePassword = "alicepw";
		StringWriter log = new StringWriter();
		TestRecorderText tr = new TestRecorderText(log, true, new String[0], ".");
		Properties props = ServerJobTest.clientProperties();
		props.setProperty("servername", SystemEnvironment.vTWFServerHostName);
		props.setProperty("username", "alice");
		props.setProperty("password", "alicepw");
		props.setProperty("ServRegUri", base + "ServReg.jsp");
		tr.setProps(props);
		new Wfxml2Test().runTests(tr);
		assertEquals(log.toString(), 0, tr.failedCount());
		assertEquals(log.toString(), 7, tr.passedCount());
	}

	/** The QA frame's SoapTest: its client listeners in the SOAP router's listing, its plan started by its message through the router. */
	@Test
	public void soapTestThroughTheClientListener() throws Exception
	{
		StringWriter log = new StringWriter();
		TestRecorderText tr = ServerJobTest.recorder(log, "alice", "SoapTest.xpdl", "src/main/resources/testframe/SoapTestMessage.xml");
		tr.getProps().setProperty("SoapAdminServiceListingUrl", base + "admin/list.jsp");
		tr.getProps().setProperty("SoapRouterUrl", base + "servlet/messagerouter");
		new SoapTest().runTests(tr);
		assertEquals(log.toString(), 0, tr.failedCount());
		assertEquals(log.toString(), 3, tr.passedCount());
	}

	/** A parser made without a source id loads the client listeners' file without failing (it collects no listener). */
	@Test
	public void configParserWithoutSourceIdLoads() throws Exception
	{
		new ConfigParser().load("src/main/webapp/WEB-INF/clientlisteners/clientlisteners.xml");
	}

	/** Wf-XML SetPropertiesRq on a running process (ProcInst.jsp, a structural edit): GetPropertiesRq shows its new subject and data item. */
	@Test
	public void wfXmlSetPropertiesOnARunningProcess() throws Exception
	{
		long pi = runningProcess("Retitled");
		asap(pi, "<as:SetPropertiesRq><as:Subject>Rush</as:Subject><as:Description>by Friday</as:Description>"
				+ "<as:Priority>8</as:Priority><as:Data><amount>42</amount></as:Data></as:SetPropertiesRq>");
		String rs = asap(pi, "<as:GetPropertiesRq/>");
		assertTrue(rs, rs.contains("<as:Subject>Rush</as:Subject>") && rs.contains("<pd:amount>42</pd:amount>"));
	}

	/** Wf-XML SubscribeRq on a running process: GetPropertiesRq afterwards lists the observer. */
	@Test
	public void wfXmlSubscribeKeepsTheObserver() throws Exception
	{
		long pi = runningProcess("Watched");
		asap(pi, "<as:SubscribeRq><as:ObserverKey>http://observer.example/obs</as:ObserverKey></as:SubscribeRq>");
		String rs = asap(pi, "<as:GetPropertiesRq/>");
		assertTrue(rs, rs.contains("<as:Observers><as:ObserverKey>http://observer.example/obs</as:ObserverKey></as:Observers>"));
	}

	/** The pages' logins: an HTTP challenge without credentials, a SOAP fault (HTTP 500) for a wrong password. */
	@Test
	public void wfXmlLogins() throws Exception
	{
		HttpURLConnection c = open("ServReg.jsp", null, null);
		assertEquals(401, c.getResponseCode());
		assertEquals("Basic", c.getHeaderField("WWW-Authenticate"));
		c = open("ServReg.jsp?u=alice&p=wrong", null, null);
		assertEquals(500, c.getResponseCode());
		assertTrue(text(c.getErrorStream()).contains("Fault"));
		c = open("ServReg.jsp?wsdl&u=alice&p=alicepw", null, null);
		assertTrue(text(c.getInputStream()).contains("<soap:address location=\"" + base + "ServReg.jsp\"/>"));
	}

	/** Publishing a plan with UDDI and metadata settings on: its WSDL (ProcDef.jsp) goes to UDDI, its files to WebDAV. */
	@Test
	public void publishingToUddiAndTheMetadataRepository() throws Exception
	{
		UddiRegistry uddi = UddiRegistry.start(0, Collections.singletonList("Example Corp"));
		File mdr = Files.createTempDirectory(AdapterTestEnv.dir.toPath(), "mdr").toFile();
		WebdavServer dav = WebdavServer.start(mdr, 0);
		try {
			String registry = "http://localhost:" + uddi.getPort() + "/uddi/";
			BaseSystemEnvironment.vUddiInquiryURL = registry + "inquiry";
			BaseSystemEnvironment.vUddiPublishURL = registry + "publish";
			BaseSystemEnvironment.vUddiBusinessName = "Example Corp";
			BaseSystemEnvironment.vUddiPublisherUserName = "";
			BaseSystemEnvironment.vMetaDataRepositoryURL = "http://localhost:" + dav.getPort() + "/webdav/";
			BaseSystemEnvironment.vMetaDataRepositoryUserName = "";
			ServerJobTest.publishedPlan("Shipping", "alice");

			UDDIProxy proxy = new UDDIProxy();
			proxy.setInquiryURL(registry + "inquiry");
			Vector names = new Vector();
			names.add(new Name("ShippingFactory_Service"));
			Vector found = proxy.find_service(null, names, null, null, null, 0).getServiceInfos().getServiceInfoVector();
			assertEquals(1, found.size());
			BindingTemplate binding = (BindingTemplate) proxy.find_binding(null, ((ServiceInfo) found.get(0)).getServiceKey(), null, 0)
					.getBindingTemplateVector().get(0);
			assertEquals(base + "ProcDef.jsp?planName=Shipping&ver=1.0", binding.getAccessPoint().getText());
			File files = new File(mdr, "BusinessProcessMetaData/" + BaseSystemEnvironment.vServerName + "@Shipping");
			assertTrue(new File(files, "Shipping.xpdl").exists());
			assertTrue(new File(files, "Shipping.svg").exists());
		} finally {
			BaseSystemEnvironment.vUddiPublishURL = "";
			BaseSystemEnvironment.vMetaDataRepositoryURL = "";
			dav.stop();
			uddi.stop();
		}
	}

	/** A work item's document viewed, checked out and checked in from WorkItem.jsp and CheckIn.jsp, then read back. */
	@Test
	public void documentCheckedOutAndInThroughThePages() throws Exception
	{
		long planId = ServerJobTest.publishedPlan("Contract", "alice");
		File doc = new File(AdapterTestEnv.dmsRoot, "contract.txt");
		Files.write(doc.toPath(), "first draft".getBytes("UTF-8"));
		UserAgent ua = agent();
		NameValueStruct note = new NameValueStruct();
		note.name = "contract";
		note.ve.value = doc.getPath();
		long pi = ua.pdStartNewProcessWithData(planId, null, null, new NameValueStruct[] {note}, null);
		ua.logout();
		long taskId;
		try (Connection db = DriverManager.getConnection(AdapterTestEnv.DB_URL, "postgres", "")) {
			PreparedStatement ps = db.prepareStatement("SELECT workitemid FROM workitem WHERE processinstanceid = ?");
			ps.setLong(1, pi);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			taskId = rs.getLong(1);
		}

		HttpURLConnection c = open("jsp/Login.jsp", null, "user=alice&password=alicepw");
		assertTrue(text(c.getInputStream()).contains("Logged in as alice"));
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		assertTrue(text(open("PlanSummary.jsp?planId=" + planId, cookie, null).getInputStream()).contains("<h3>Contract</h3>"));
		// SavePlanAsXPDLServlet's relative link back
		assertTrue(text(open("servlet/PlanSummary.jsp?planId=" + planId, cookie, null).getInputStream()).contains("x.xpdl"));
		String page = text(open("jsp/WorkItem.jsp?taskId=" + taskId, cookie, null).getInputStream());
		String link = "servlet/DocumentServlet?taskId=" + taskId + "&documentName=contract&AttachOption=";
		assertTrue(page, page.contains(("../" + link + "Edit").replace("&", "&amp;")));
		assertEquals("first draft", text(open(link + "Edit", cookie, null).getInputStream()));
		c = open(link + "CheckIn", cookie, null);
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String checkIn = c.getHeaderField("Location");
		assertTrue(checkIn, checkIn.endsWith("/iflowws/jsp/CheckIn.jsp?taskId=" + taskId + "&documentName=contract"));

		c = (HttpURLConnection) new URL(checkIn).openConnection();
		c.setRequestProperty("Cookie", cookie);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"document\"; filename=\"contract.txt\"\r\n"
					+ "Content-Type: text/plain\r\n\r\nsigned version\r\n--XyZ--\r\n").getBytes("UTF-8"));
		}
		page = text(c.getInputStream());
		assertTrue(page, page.contains("has been checked in"));
		assertEquals("signed version", new String(Files.readAllBytes(doc.toPath()), "UTF-8"));
		assertEquals("signed version", text(open(link + "View", cookie, null).getInputStream()));
	}

	/**
	 * A plan imported from BPEL through the client API, as the designer imports it, with the
	 * designer's Web Service action added after its invoke: both call IFWebServices of the web tier
	 * and keep its answer in a data item.
	 */
	@Test
	public void bpelInvokeAndWebServiceActionCallTheWebTier() throws Exception
	{
		String wsdl = base + "services/IFWebServices?wsdl";
		WFSession alice = WFObjectFactory.getWFSession(null, ServerJobTest.clientProperties());
		alice.logIn(SystemEnvironment.vTWFServerHostName + "Flow", "alice", "alicepw");
		Plan plan = WFObjectFactory.getPlan();
		plan.setWFSession(alice);
		plan.startEdit();
		plan.convertFromBPEL(new ByteArrayInputStream(("<process name=\"StateCheck\" xmlns=\"http://schemas.xmlsoap.org/ws/2003/03/business-process/\""
				+ " xmlns:tns=\"http://www.fsw.belnonex.com\"><variables><variable name=\"ifws\"/><variable name=\"request\"/>"
				+ "<variable name=\"state\"/><variable name=\"answer\"/></variables><sequence name=\"Check\"><invoke partnerLink=\"ifws\""
				+ " portType=\"tns:IFWebServices\" operation=\"getTemplateState\" inputVariable=\"request\" outputVariable=\"state\"/>"
				+ "</sequence></process>").getBytes("UTF-8")));
		for (Node n : plan.getNodes())
			if (n.getName().equals("Check")) {
				JavaActionSet set = n.getPrologueJavaActionSet();
				JavaAction[] actions = set.createJavaActions(2);
				actions[0] = set.getJavaActions()[0];
				actions[1].setActionName("Web Service");
				actions[1].setClassName("com.belnonex.iflow.actions.WSDynamicInvoker");
				actions[1].setMethodName("invokeWebService");
				// as WebServicesEditor stores them: WSDL, operation, port, request and response data items
				actions[1].setArgumentsUDANames(Utils.makeETags(wsdl, true) + Utils.makeETags("getTemplateState", true)
						+ Utils.makeETags("IFWebServices", true) + Utils.makeETags("request", true) + Utils.makeETags("answer", true)
						+ Utils.makeETags("sec", false));
				set.setJavaActions(actions);
				n.setPrologueJavaActionSet(set);
			}
		plan = plan.createProcessDef();
		UserAgent ua = agent();
		ua.publishProcessDefinition(plan.getId(), null);
		ua.logout();
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), alice);
		pi.startEdit();
		pi.getDataItem("ifws").setValue(wsdl);
		pi.getDataItem("request").setValue("alice,alicepw," + plan.getId());
		pi.commitEdit();
		pi.start();
		ProcessInstance read = null;
		for (int i = 0; i < 100 && (read == null || read.getDataItemValue("answer").length() == 0); i++) {
			Thread.sleep(100);
			read = WFObjectFactory.getProcessInstance(pi.getId(), alice);
		}
		assertEquals("PUBLISHED", read.getDataItemValue("state"));
		assertEquals("PUBLISHED", read.getDataItemValue("answer"));
		alice.logOut();
	}

	/**
	 * The QA frame's console client of IFWebServices, its menu on standard input: alice's plans (1),
	 * a process's data items (5) and attachments (13), each a typed array from Axis; then exit (14).
	 */
	@Test
	public void ifwsClientMenuListsPlansAndDataItems() throws Exception
	{
		long planId = ServerJobTest.publishedPlan("Listed", "alice");
		UserAgent ua = agent();
		NameValueStruct amount = new NameValueStruct();
		amount.name = "amount";
		amount.ve.value = "100";
		long pi = ua.pdStartNewProcessWithData(planId, null, null, new NameValueStruct[] {amount}, null);
		ua.logout();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// the client's one reader takes System.in when its class is loaded, here
		System.setIn(new ByteArrayInputStream(("1\n5\n" + pi + "\n13\n" + pi + "\n14\n").getBytes("UTF-8")));
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			IFWSClient.main(new String[] {"alice", "alicepw", base + "services/IFWebServices?wsdl", "http://www.fsw.belnonex.com"});
		} finally {
			System.setOut(stdout);
		}
		String text = out.toString("UTF-8");
		assertTrue(text, text.contains("bye..bye.."));
	}

	/** A running process of a new published plan Start -> Act -> Exit with the data item amount, started by alice. */
	private static long runningProcess(String label) throws Exception
	{
		UserAgent ua = agent();
		ProcessDefinitionStruct pds = ServerJobTest.plan(ua, label, "Act", "staff", "");
		pds.dataset.elements = new DataSetDefinitionElementStruct[] {new DataSetDefinitionElementStruct("amount", 1, "100")};
		long planId = ua.createProcessDefinition(pds, null);
		ua.publishProcessDefinition(planId, null);
		long pi = ua.pdStartNewProcessWithData(planId, null, null, new NameValueStruct[0], null);
		ua.logout();
		return pi;
	}

	/** The answer of ProcInst.jsp of the process to an ASAP request of that body, sent as alice; a fault fails. */
	private static String asap(long pi, String body) throws Exception
	{
		HttpURLConnection c = open("ProcInst.jsp?pid=" + pi + "&u=alice&p=alicepw", null, null);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml");
		c.getOutputStream().write(("<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:as=\"http://www.oasis-open.org/asap/0.9/asap.xsd\">"
				+ "<env:Header><as:Request/></env:Header><env:Body>" + body + "</env:Body></env:Envelope>").getBytes("UTF-8"));
		assertEquals(c.getResponseCode() == 200 ? "" : text(c.getErrorStream()), 200, c.getResponseCode());
		return text(c.getInputStream());
	}

	private static UserAgent agent() throws Exception
	{
		Server server = (Server) Naming.lookup(AdapterTestEnv.url(SystemEnvironment.vTWFServerHostName + "Flow"));
		return server.adminLogin("Version=test,Build=1,alice", "alicepw");
	}

	private static HttpURLConnection open(String page, String cookie, String form) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(base + page).openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		return c;
	}

	private static String text(InputStream in) throws Exception
	{
		return new String(in.readAllBytes(), "UTF-8");
	}
}
