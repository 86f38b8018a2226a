/*
 * Loads src/main/webapp/WEB-INF/server-config.wsdd, relative to the working directory, into an
 * Axis server in this JVM. It checks the deployment two ways without a network: the WSDL Axis
 * generates for IFWebServices, and a SOAP call sent through LocalTransport. No workflow server
 * runs, so the call is expected to end in a fault raised by the implementation.
 */
package com.belnonex.iflow.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalTransport;
import org.junit.Test;
import org.w3c.dom.Document;

/** The web application's Axis deployment (server-config.wsdd) of IFWebServices. */
public class IFWebServicesDeploymentTest {

	/**
	 * Each call builds a new engine that reads the deployment file afresh.
	 */
	private AxisServer server() throws Exception {
		return new AxisServer(new FileProvider(new FileInputStream("src/main/webapp/WEB-INF/server-config.wsdd")));
	}

	@Test
	public void wsdlNamesServicePortOperationsAndBeans() throws Exception {
		MessageContext mc = new MessageContext(server());
		mc.setTargetService("IFWebServices");
		// TRANS_URL is the address Axis writes into the WSDL port; nothing listens on it.
		mc.setProperty(MessageContext.TRANS_URL, "http://localhost:18085/iflowws/services/IFWebServices");
		mc.getAxisEngine().generateWSDL(mc);
		StringWriter sw = new StringWriter();
		// generateWSDL leaves a DOM Document in the WSDL property, and the identity transform
		// turns it into text.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource((Document) mc.getProperty("WSDL")), new StreamResult(sw));
		String wsdl = sw.toString();
		assertTrue(wsdl.contains("targetNamespace=\"http://www.fsw.belnonex.com\""));
		assertTrue(wsdl.contains("<wsdl:service name=\"IFWebServicesService\">"));
		assertTrue(wsdl.contains("<wsdl:port binding=\"impl:IFWebServicesSoapBinding\" name=\"IFWebServices\">"));
		assertTrue(wsdl.contains("<complexType name=\"ObjList\">"));
		assertTrue(wsdl.contains("<complexType name=\"UdaStruct\">"));
		assertTrue(wsdl.contains("<wsdl:part name=\"templateID\" type=\"xsd:long\">"));
		// Each operation is named once in the portType and once in the binding. So 14 operations
		// give 28 matches, the split gives 29 pieces, and 29 / 2 is 14 in integer division.
		assertEquals(14, wsdl.split("<wsdl:operation name=").length / 2);
	}

	@Test
	public void callReachesTheImplementationWhichLogsIn() throws Exception {
		Call call = (Call) new Service().createCall();
		// LocalTransport passes the call directly to this engine's IFWebServices service.
		LocalTransport transport = new LocalTransport(server());
		transport.setRemoteService("IFWebServices");
		call.setTransport(transport);
		call.setOperationName(new QName("http://www.fsw.belnonex.com", "getMyTemplateList"));
		try {
			// getMyTemplateList takes a user name and a password.
			call.invoke(new Object[] {"nobody", "secret"});
			fail("no workflow server runs in this test");
		} catch (AxisFault fault) {
			// the login of IFWebServicesImpl fails without a server; the fault names the user
			assertTrue(fault.getFaultString(), fault.getFaultString().contains("get template list for nobody"));
		}
	}
}
