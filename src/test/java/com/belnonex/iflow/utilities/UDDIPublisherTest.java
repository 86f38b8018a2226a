/*
 * Runs UDDIPublisher against a UDDI registry started in this JVM and a JDK HttpServer that serves
 * the orders.wsdl test resource as a web service's WSDL. The publisher fetches the WSDL from that
 * URL and registers it under the configured business. A plain UDDI4J inquiry then checks what was
 * stored, and after unpublishing nothing may be left.
 */
package com.belnonex.iflow.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.response.ServiceInfo;

import standin.uddi.UddiRegistry;

public class UDDIPublisherTest {

	@Test
	public void publishFindAndUnpublishTheWebServiceWsdl() throws Exception {
		// The registry knows one business, Example Corp, which is the name vUddiBusinessName is
		// set to below.
		UddiRegistry registry = UddiRegistry.start(0, Collections.singletonList("Example Corp"));
		final byte[] wsdl = Files.readAllBytes(Paths.get(getClass().getResource("/com/belnonex/wsui/impl/wsdl/orders.wsdl").toURI()));
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every request to this path, including the ?wsdl query, gets the same WSDL bytes with
		// status 200 and their exact length.
		web.createContext("/iflowws/services/IFWebServices", ex -> {
			ex.sendResponseHeaders(200, wsdl.length);
			ex.getResponseBody().write(wsdl);
			ex.close();
		});
		web.start();
		try {
			String uddi = "http://localhost:" + registry.getPort() + "/uddi/";
			BaseSystemEnvironment.vUddiInquiryURL = uddi + "inquiry";
			BaseSystemEnvironment.vUddiPublishURL = uddi + "publish";
			BaseSystemEnvironment.vUddiBusinessName = "Example Corp";
			BaseSystemEnvironment.vUddiPublisherUserName = "";
			BaseSystemEnvironment.vServerName = "localhost";
			String url = "http://localhost:" + web.getAddress().getPort() + "/iflowws/services/IFWebServices?wsdl";

			UDDIPublisher publisher = new UDDIPublisher("admin", "secret");
			publisher.publishWSDL(url);
			assertTrue(publisher.isWSDLPublished(url));

			// an ordinary inquiry finds the service and its endpoint
			UDDIProxy proxy = new UDDIProxy();
			proxy.setInquiryURL(uddi + "inquiry");
			Vector names = new Vector();
			names.add(new Name("OrdersService"));
			Vector found = proxy.find_service(null, names, null, null, null, 0).getServiceInfos().getServiceInfoVector();
			// Exactly one service named OrdersService must be registered, so a second publish of
			// the same WSDL would show up here.
			assertEquals(1, found.size());
			String serviceKey = ((ServiceInfo) found.get(0)).getServiceKey();
			Vector bindings = proxy.find_binding(null, serviceKey, null, 0).getBindingTemplateVector();
			// Two binding templates are expected; the first carries the orders endpoint address.
			assertEquals(2, bindings.size());
			assertEquals("http://localhost:8080/orders", ((BindingTemplate) bindings.get(0)).getAccessPoint().getText());

			publisher.unPublishWSDL(url);
			// A new publisher is asked, so the answer comes from the registry and not from state
			// the first publisher kept.
			assertFalse(new UDDIPublisher("admin", "secret").isWSDLPublished(url));
			assertEquals(0, proxy.find_service(null, names, null, null, null, 0).getServiceInfos().getServiceInfoVector().size());
		} finally {
			// Both servers are stopped in finally so their ports are freed when an assertion
			// fails.
			web.stop(0);
			registry.stop();
		}
	}
}
