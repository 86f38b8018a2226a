package com.belnonex.iflow.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for building, parsing, reading and writing DOM trees (JAXP only). Strings are
 * parsed as UTF-8; convertDomToString gives the document with its XML declaration (callers such as
 * HistoryEventDataStruct.convertFromXML tell XML from plain text by it), writeDom writes a UTF-8 file
 * with a declaration.
 */
public class DOMUtils {

	/**
	 * Returns a new empty document.
	 */
	public static Document createDocument() throws Exception {
		return newBuilder(false, false).newDocument();
	}

	/**
	 * Returns a new document whose root element has the given tag.
	 */
	public static Document createDocument(String rootTag) throws Exception {
		Document doc = createDocument();
		doc.appendChild(doc.createElement(rootTag));
		return doc;
	}

	/**
	 * Parses the string and returns its root element.
	 */
	public static Element convertStringToDom(String xmlString) throws Exception {
		return convertStringToDocument(xmlString).getDocumentElement();
	}

	public static Document convertStringToDocument(String xmlString) throws Exception {
		return convertStringToDocument(xmlString, false, false);
	}

	/**
	 * Parses the string with or without namespace awareness and DTD/schema validation.
	 */
	public static Document convertStringToDocument(String xmlString, boolean namespaceAware,
			boolean validate) throws Exception {
		return parseXMLInputStream(new ByteArrayInputStream(xmlString.getBytes("UTF-8")),
				namespaceAware, validate);
	}

	public static Document parseXMLInputStream(InputStream in) throws Exception {
		return parseXMLInputStream(in, false, false);
	}

	private static Document parseXMLInputStream(InputStream in, boolean namespaceAware,
			boolean validate) throws Exception {
		return newBuilder(namespaceAware, validate).parse(in);
	}

	private static DocumentBuilder newBuilder(boolean namespaceAware, boolean validate)
			throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(namespaceAware);
		dbf.setValidating(validate);
		return dbf.newDocumentBuilder();
	}

	/**
	 * Serialises the document (or any node) to a string, led by the XML declaration.
	 */
	public static String convertDomToString(Node doc) throws Exception {
		StringWriter sw = new StringWriter();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}

	/**
	 * Writes the document as UTF-8 with an XML declaration. The stream is flushed, not closed.
	 */
	public static void writeDom(Document doc, OutputStream out) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.transform(new DOMSource(doc), new StreamResult(out));
		out.flush();
	}

	/**
	 * Appends a new element with the given tag to parent and returns it.
	 */
	public static Element createChildElement(Document doc, Element parent, String tag) {
		Element child = doc.createElement(tag);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Appends a new element holding the text (none when text is null) to parent and returns it.
	 */
	public static Element createChildElement(Document doc, Element parent, String tag, String text) {
		Element child = createChildElement(doc, parent, tag);
		if (text != null) {
			child.appendChild(doc.createTextNode(text));
		}
		return child;
	}

	/**
	 * The element children of the node, in document order.
	 */
	public static Enumeration getChildElements(Node parent) {
		return new Vector(getChildElementsList(parent)).elements();
	}

	public static List getChildElementsList(Node parent) {
		List list = new ArrayList();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add(n);
			}
		}
		return list;
	}

	/**
	 * The first descendant element of the node with the given tag, or null.
	 */
	public static Node getFirstNodeByTagName(Node parent, String tag) {
		NodeList nl = findNodes(parent, tag);
		return (nl == null || nl.getLength() == 0) ? null : nl.item(0);
	}

	/**
	 * All descendant elements with the given tag, in document order.
	 */
	public static NodeList findNodes(Node parent, String tag) {
		if (parent instanceof Element) {
			return ((Element) parent).getElementsByTagName(tag);
		}
		if (parent instanceof Document) {
			return ((Document) parent).getElementsByTagName(tag);
		}
		return null;
	}

	/**
	 * The text and CDATA content directly inside the element, trimmed when asked.
	 */
	public static String textValueOf(Node elem, boolean trim) {
		StringBuffer sb = new StringBuffer();
		for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(n.getNodeValue());
			}
		}
		return trim ? sb.toString().trim() : sb.toString();
	}

	/**
	 * The text of the first child element with the given tag, or null when there is none.
	 */
	public static String textValueOf(Node parent, String childTag, boolean trim) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && childTag.equals(n.getNodeName())) {
				return textValueOf(n, trim);
			}
		}
		return null;
	}

	/**
	 * Replaces the five XML special characters by their entities. Null stays null.
	 */
	public static String xmlEscape(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses xmlEscape: the five named entities and numeric character references become
	 * characters again. Anything else is kept as it is.
	 */
	public static String xmlUnEscape(String s) {
		if (s == null || s.indexOf('&') < 0) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = (c == '&') ? s.indexOf(';', i) : -1;
			if (semi > i + 1) {
				String ent = s.substring(i + 1, semi);
				String rep = null;
				if (ent.equals("amp")) rep = "&";
				else if (ent.equals("lt")) rep = "<";
				else if (ent.equals("gt")) rep = ">";
				else if (ent.equals("quot")) rep = "\"";
				else if (ent.equals("apos")) rep = "'";
				else if (ent.startsWith("#")) {
					try {
						int cp = (ent.startsWith("#x") || ent.startsWith("#X"))
							? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1));
						rep = new String(Character.toChars(cp));
					} catch (RuntimeException e) {
						rep = null;
					}
				}
				if (rep != null) {
					sb.append(rep);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
