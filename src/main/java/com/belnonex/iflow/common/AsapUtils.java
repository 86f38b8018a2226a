package com.belnonex.iflow.common;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers for the ASAP/Wf-XML (SOAP) messages: finding child elements whatever their namespace
 * prefix, reading element text, SOAP faults, and converting dates between the form the workflow
 * keeps (milliseconds since 1970 as decimal text) and xsd:dateTime.
 */
public class AsapUtils {

	public static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * The local name of a node, with any prefix removed (works for parsers with and without
	 * namespace support).
	 */
	private static String localName(Node n) {
		String name = n.getLocalName();
		if (name == null) {
			name = n.getNodeName();
			int colon = name.indexOf(':');
			if (colon >= 0) {
				name = name.substring(colon + 1);
			}
		}
		return name;
	}

	/**
	 * The first child element with the given local name, or null (also when parent is null).
	 */
	public static Element getNamedChildElement(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && localName(n).equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * The first child element, or null.
	 */
	public static Element getFirstChildElement(Element parent) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	public static Element[] getAllChildElements(Element parent) {
		List l = DOMUtils.getChildElementsList(parent);
		return (Element[]) l.toArray(new Element[l.size()]);
	}

	/**
	 * The text directly inside the node, trimmed; null for a null node.
	 */
	public static String getTagValue(Node node) {
		if (node == null) {
			return null;
		}
		return DOMUtils.textValueOf(node, true);
	}

	/**
	 * The text of the named child element, or null when there is no such child.
	 */
	public static String getChildTagValue(Element parent, String name) {
		return getTagValue(getNamedChildElement(parent, name));
	}

	/**
	 * Converts a workflow DATE value (milliseconds as text) to xsd:dateTime in UTC. A value that is
	 * not a number is returned unchanged.
	 */
	public static String convIflowDateToXsdDate(String iflowDate) {
		if (iflowDate == null) {
			return null;
		}
		try {
			return convIflowTimeStampToXsd(Long.valueOf(iflowDate.trim()));
		} catch (NumberFormatException e) {
			return iflowDate;
		}
	}

	public static String convIflowTimeStampToXsd(Long millis) {
		if (millis == null) {
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis.longValue()));
	}

	/**
	 * Converts an xsd:dateTime (or xsd:date) to a workflow DATE value (milliseconds as text).
	 * A value already in milliseconds is returned unchanged.
	 */
	public static String convXsdDateToIflowDate(String xsdDate) {
		if (xsdDate == null) {
			return null;
		}
		String s = xsdDate.trim();
		try {
			return String.valueOf(Long.parseLong(s));
		} catch (NumberFormatException notMillis) {
			// an xsd value
		}
		// a value without a zone is taken as UTC
		if (s.indexOf('T') < 0) {
			if (s.endsWith("Z")) {
				s = s.substring(0, s.length() - 1);
			}
			return String.valueOf(LocalDate.parse(s.substring(0, 10)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
		}
		try {
			return String.valueOf(OffsetDateTime.parse(s).toInstant().toEpochMilli());
		} catch (RuntimeException noZone) {
			return String.valueOf(LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli());
		}
	}

	/**
	 * A SOAP 1.1 envelope whose body holds a Server fault with the exception's message; the
	 * detail names the exception class. The fault is also written to log when one is given.
	 */
	public static Document getSoapFaultDoc(Exception e, PrintWriter log) throws Exception {
		Document doc = DOMUtils.createDocument();
		Element env = doc.createElementNS(SOAP_ENVELOPE_NS, "env:Envelope");
		doc.appendChild(env);
		Element body = doc.createElementNS(SOAP_ENVELOPE_NS, "env:Body");
		env.appendChild(body);
		Element fault = doc.createElementNS(SOAP_ENVELOPE_NS, "env:Fault");
		body.appendChild(fault);
		DOMUtils.createChildElement(doc, fault, "faultcode", "env:Server");
		DOMUtils.createChildElement(doc, fault, "faultstring", e.getMessage() == null ? e.toString() : e.getMessage());
		Element detail = DOMUtils.createChildElement(doc, fault, "detail");
		DOMUtils.createChildElement(doc, detail, "exception", e.getClass().getName());
		if (log != null) {
			log.println("SOAP fault: " + e);
			log.flush();
		}
		return doc;
	}

	/**
	 * Makes an exception from a SOAP fault element: "faultcode: faultstring".
	 */
	public static Exception getExceptionFromSoapFault(Document doc, Element fault) {
		String code = getChildTagValue(fault, "faultcode");
		String text = getChildTagValue(fault, "faultstring");
		return new Exception((code == null ? "" : code + ": ") + (text == null ? "" : text));
	}

	/**
	 * The error text of a response: the faultstring of a fault anywhere in it, else all of its
	 * text.
	 */
	public static String getExceptionFromResponse(Element root) {
		Node fault = null;
		org.w3c.dom.NodeList all = root.getElementsByTagName("*");
		for (int i = 0; i < all.getLength() && fault == null; i++) {
			if (localName(all.item(i)).equals("Fault")) {
				fault = all.item(i);
			}
		}
		if (localName(root).equals("Fault")) {
			fault = root;
		}
		if (fault != null) {
			return getExceptionFromSoapFault(root.getOwnerDocument(), (Element) fault).getMessage();
		}
		return root.getTextContent().trim();
	}
}
