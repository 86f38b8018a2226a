/*
 * Imports the orders.wsdl test resource with WsdlImporter and checks the sample request XML built
 * for its operations. operation searches both imported interfaces for an operation by name and
 * returns null when neither has it. The tests cover a document/literal operation built from its
 * schema, with and without optional parts, recursive element types, and an rpc/encoded operation.
 */
package com.belnonex.wsui.impl.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnonex.wsui.impl.wsdl.support.WsdlImporter;

import org.junit.Test;

public class WsdlImporterTest {

	private WsdlOperation operation(String name) throws Exception {
		// The WSDL is imported afresh on each call, from the resource next to this class.
		String url = getClass().getResource("orders.wsdl").toString();
		WsdlInterface[] interfaces = WsdlImporter.getInstance().importWsdl(url);
		assertEquals(2, interfaces.length);
		for (int i = 0; i < interfaces.length; i++) {
			WsdlOperation op = interfaces[i].getOperationByName(name);
			if (op != null) {
				return op;
			}
		}
		return null;
	}

	@Test
	public void documentLiteralRequestFromSchema() throws Exception {
		WsdlOperation op = operation("PlaceOrder");
		assertEquals("urn:PlaceOrder", op.getAction());
		WsdlRequest request = op.addNewRequest("My Request");
		// createRequest(false) leaves out optional elements, and the request then holds that
		// content.
		request.setRequest(op.createRequest(false));
		assertEquals("http://localhost:8080/orders", request.getEndpoint());
		String xml = request.getRequestContent();
		assertTrue(xml, xml.contains("<ns:PlaceOrder>"));
		assertTrue(xml, xml.contains("<ns:address kind=\"?\">"));
		assertTrue(xml, xml.contains("<ns:city>?</ns:city>"));
		// optional elements only on request; a choice takes its first option
		assertFalse(xml, xml.contains("zip"));
		assertTrue(xml, xml.contains("<ns:express>?</ns:express>"));
		assertFalse(xml, xml.contains("standard"));

		// true adds the optional elements, so zip now appears.
		String full = op.createRequest(true);
		assertTrue(full, full.contains("<ns:zip>?</ns:zip>"));
		// the recursive type stops at the inner level
		assertTrue(full, full.contains("<ns:child/>"));
	}

	@Test
	public void anonymousTypeReferringToItsElementStopsAtTheInnerLevel() throws Exception {
		String full = operation("PlaceOrder").createRequest(true);
		assertTrue(full, full.contains("<ns:Folder>"));
		// Folder appears once opened with content and once empty, where the recursion stops.
		assertTrue(full, full.contains("<ns:Folder/>"));
	}

	@Test
	public void rpcEncodedRequestHasOperationElementAndParts() throws Exception {
		WsdlOperation op = operation("GetStatus");
		assertEquals("", op.getAction());
		String xml = op.createRequest(false);
		assertTrue(xml, xml.contains("<ns:GetStatus soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"));
		assertTrue(xml, xml.contains("xmlns:ns=\"urn:status\""));
		// Parts are written unqualified inside the operation element, while fields of a schema
		// type carry their own prefix, ns1.
		assertTrue(xml, xml.contains("<orderId>?</orderId>"));
		assertTrue(xml, xml.contains("<ns1:street>?</ns1:street>"));
		// An unknown name is searched in both interfaces and yields null.
		assertNull(operation("NoSuchOperation"));
	}
}
