/*
 * Wraps one binding operation of a WsdlInterface. getAction reads the soapAction from either a
 * SOAP 1.1 or a SOAP 1.2 extension. createRequest takes the style from the interface, overridden
 * by the operation, and reads use, namespace and the part list from the input's SOAP body. It then
 * writes the body with a fresh Writer from the interface's shared SampleXmlBuilder. The envelope
 * is put together last, because its xmlns declarations are the prefixes that Writer collected
 * while the body was written.
 */
package com.belnonex.wsui.impl.wsdl;

import java.util.Iterator;
import java.util.List;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.namespace.QName;

/**
 * One operation of a SOAP binding. createRequest builds a sample request message for it, with
 * "?" in place of every value.
 */
public class WsdlOperation {

	static final String SOAP11_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String SOAP12_ENV = "http://www.w3.org/2003/05/soap-envelope";
	/**
	 * Written as the encodingStyle of an encoded rpc operation element, for SOAP 1.1 and 1.2
	 * alike.
	 */
	static final String SOAP11_ENC = "http://schemas.xmlsoap.org/soap/encoding/";

	private WsdlInterface iface;
	private BindingOperation operation;

	WsdlOperation(WsdlInterface iface, BindingOperation operation) {
		this.iface = iface;
		this.operation = operation;
	}

	public String getName() {
		return operation.getName();
	}

	/** The soapAction of the binding operation, "" when it has none. */
	public String getAction() {
		// The first SOAP extension that carries a non-null soapAction decides the result.
		Iterator ext = operation.getExtensibilityElements().iterator();
		while (ext.hasNext()) {
			Object elem = ext.next();
			String action = null;
			if (elem instanceof SOAPOperation) {
				action = ((SOAPOperation) elem).getSoapActionURI();
			} else if (elem instanceof SOAP12Operation) {
				action = ((SOAP12Operation) elem).getSoapActionURI();
			}
			if (action != null) {
				return action;
			}
		}
		return "";
	}

	public WsdlRequest addNewRequest(String name) {
		return new WsdlRequest(iface.endpoint);
	}

	/**
	 * A sample SOAP envelope for the operation's input. For rpc style the body holds the
	 * operation element with one element per part; for document style the parts' elements. With
	 * withOptional, optional elements are written too, each after an "Optional" comment.
	 */
	public String createRequest(boolean withOptional) {
		String style = iface.style;
		String use = "literal";
		String namespace = null;
		List bodyParts = null;
		BindingInput input = operation.getBindingInput();
		Iterator ext = operation.getExtensibilityElements().iterator();
		while (ext.hasNext()) {
			Object elem = ext.next();
			// An operation-level style overrides the binding's; when there are several, the last
			// one wins.
			if (elem instanceof SOAPOperation && ((SOAPOperation) elem).getStyle() != null) {
				style = ((SOAPOperation) elem).getStyle();
			} else if (elem instanceof SOAP12Operation && ((SOAP12Operation) elem).getStyle() != null) {
				style = ((SOAP12Operation) elem).getStyle();
			}
		}
		if (input != null) {
			ext = input.getExtensibilityElements().iterator();
			while (ext.hasNext()) {
				Object elem = ext.next();
				if (elem instanceof SOAPBody) {
					SOAPBody body = (SOAPBody) elem;
					// use stays "literal" unless the body names another. bodyParts stays null when
					// the body lists no parts, and getOrderedParts(null) then returns all of the
					// message's parts.
					use = body.getUse() == null ? use : body.getUse();
					namespace = body.getNamespaceURI();
					bodyParts = body.getParts();
				} else if (elem instanceof SOAP12Body) {
					SOAP12Body body = (SOAP12Body) elem;
					use = body.getUse() == null ? use : body.getUse();
					namespace = body.getNamespaceURI();
					bodyParts = body.getParts();
				}
			}
		}
		// The body namespace is used only to name the rpc operation element; when it is empty, the
		// definition's targetNamespace is used instead.
		if (namespace == null || namespace.length() == 0) {
			namespace = iface.definition.getTargetNamespace();
		}
		boolean encoded = "encoded".equals(use);

		SampleXmlBuilder builder = iface.getSampleBuilder();
		SampleXmlBuilder.Writer out = builder.newWriter(withOptional);
		String env = "1.2".equals(iface.soapVersion) ? SOAP12_ENV : SOAP11_ENV;
		// Any soapVersion other than "1.2" gives SOAP 1.1. The envelope prefix is registered
		// first, so it gets "soapenv" and leads the xmlns list.
		String soapenv = out.prefix(env, "soapenv");

		StringBuffer body = new StringBuffer();
		Message message = operation.getOperation().getInput() == null ? null
				: operation.getOperation().getInput().getMessage();
		List parts = message == null ? null : message.getOrderedParts(bodyParts);
		// Level 0 is the Envelope and level 1 the Body, so parts start at 2; rpc moves them to 3,
		// inside the operation element.
		int indent = 2;
		String opElement = null;
		if ("rpc".equals(style)) {
			// For example, operation placeOrder with body namespace "urn:a" gives the element
			// ns:placeOrder.
			opElement = out.prefix(namespace, "ns") + ":" + operation.getName();
			body.append(out.indent(indent)).append('<').append(opElement);
			if (encoded) {
				body.append(' ').append(soapenv).append(":encodingStyle=\"").append(SOAP11_ENC).append('"');
			}
			body.append(">\n");
			indent++;
		}
		for (int i = 0; parts != null && i < parts.size(); i++) {
			Part part = (Part) parts.get(i);
			// A part declared by element is written as that global element; a part declared by
			// type becomes an unqualified element named after the part.
			if (part.getElementName() != null) {
				body.append(out.globalElement(part.getElementName(), indent));
			} else {
				QName type = part.getTypeName();
				body.append(out.localElement(part.getName(), type, indent));
			}
		}
		if (opElement != null) {
			body.append(out.indent(2)).append("</").append(opElement).append(">\n");
		}

		// Built only now, so namespaceDeclarations includes every prefix registered while the body
		// was written.
		StringBuffer sb = new StringBuffer();
		sb.append('<').append(soapenv).append(":Envelope").append(out.namespaceDeclarations()).append(">\n");
		sb.append(out.indent(1)).append('<').append(soapenv).append(":Header/>\n");
		sb.append(out.indent(1)).append('<').append(soapenv).append(":Body>\n");
		sb.append(body);
		sb.append(out.indent(1)).append("</").append(soapenv).append(":Body>\n");
		sb.append("</").append(soapenv).append(":Envelope>");
		return sb.toString();
	}
}
