/*
 * Serializes process definitions and trigger definitions by reflection, so any new public field on
 * a struct is archived without changes here. Writing runs convertToXML to convertToDom to
 * writeFields, which calls writeValue for each non-null field; writeValue calls writeFields again
 * for a nested struct. Reading runs convertFromXML to readFields and readValue in the same
 * recursive way. The trigger set methods reuse the same pair for each TRIGGERDEF element. Each
 * public method logs a failure and rethrows it as a PrivateDataException with a conversion or
 * parsing error code. The logger is the only shared state.
 */
package com.belnonex.iflow.common.server.archiving;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.common.ErrorMessage;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts a process definition (ProcessDefinitionStruct with its activities, arrows, data set,
 * timers and triggers) to and from the XML kept with an archived process instance, and trigger
 * definitions to and from the TRIGGERDEFSET element of exported XPDL/BPEL files.
 *
 * Every public field of a struct becomes a child element named after the field: strings and
 * numbers as text, byte arrays as Base64 text, nested structs as nested elements and arrays as an
 * element holding one ITEM child per entry. A null value writes no element, and a missing element
 * leaves the field at the default of a new struct. Tag names are read ignoring case and an
 * "ibpm:" style prefix.
 */
public class ProcessDefinition {

	private static DebugLog dLog = new DebugLog("ProcessDefinition");

	public ProcessDefinition() {
	}

	/**
	 * Any failure, including one while creating or serializing the document, reaches the caller as
	 * a PrivateDataException with UNABLE_TO_CONVERT_DATA_TO_XML.
	 */
	public static String convertToXML(ProcessDefinitionStruct pds) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF, "convertToXML(ProcessDefinitionStruct)");
		try {
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc, pds));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn(DebugLog.ERR, "convertToXML: " + sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Builds the element without attaching it, so a caller can place it inside a larger document;
	 * convertToXML makes it the document root.
	 */
	public static Element convertToDom(Document doc, ProcessDefinitionStruct pds) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF, "convertToDom(Document, ProcessDefinitionStruct)");
		try {
			Element elem = doc.createElement("PROCESSDEFINITION");
			writeFields(doc, elem, pds);
			return elem;
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn(DebugLog.ERR, "convertToDom: " + sof.getMessage());
			throw sof;
		}
	}

	public static ProcessDefinitionStruct convertFromXML(String xmlString) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF, "convertFromXML(xmlString)");
		try {
			// Surrounding whitespace is trimmed before parsing. A null string fails here with a
			// NullPointerException that the catch below wraps.
			Element root = DOMUtils.convertStringToDom(xmlString.trim());
			// The prefix is stripped before the check, so ibpm:ProcessDefinition passes. The
			// exception thrown on a mismatch is caught below, so the caller gets it as the cause
			// of a second PROCESSDEFINITION_XML_PARSING_FAILED exception.
			if (!localName(root).equalsIgnoreCase("PROCESSDEFINITION")) {
				throw new PrivateDataException(ErrorMessage.PROCESSDEFINITION_XML_PARSING_FAILED, root.getTagName());
			}
			ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
			readFields(root, pds);
			return pds;
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.PROCESSDEFINITION_XML_PARSING_FAILED, e);
			dLog.prn(DebugLog.ERR, "convertFromXML: " + sof.getMessage());
			throw sof;
		}
	}

	/**
	 * A TRIGGERDEFSET element with one TRIGGERDEF child per trigger definition.
	 */
	public static Element getDomXMLfromTriggerDefStruct(Document doc, TriggerDefinitionStruct[] triggers)
			throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF, "getDomXMLfromTriggerDefStruct(Document, TriggerDefinitionStruct[])");
		try {
			Element set = doc.createElement("TRIGGERDEFSET");
			// A null array gives an empty TRIGGERDEFSET rather than an error.
			for (int i = 0; triggers != null && i < triggers.length; i++) {
				Element t = DOMUtils.createChildElement(doc, set, "TRIGGERDEF");
				writeFields(doc, t, triggers[i]);
			}
			return set;
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn(DebugLog.ERR, "getDomXMLfromTriggerDefStruct: " + sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Reads a TRIGGERDEFSET element and adds one TriggerDefinitionStruct per TRIGGERDEF child to
	 * the vector, in document order.
	 */
	public static void getTriggerDefSetFromDomXML(Element set, Vector triggers) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF, "getTriggerDefSetFromDomXML(Element, Vector)");
		try {
			// Entries already in the vector are kept. On a failure, the vector may already hold
			// the triggers read before the bad one.
			Enumeration e = DOMUtils.getChildElements(set);
			while (e.hasMoreElements()) {
				Element t = (Element) e.nextElement();
				if (!localName(t).equalsIgnoreCase("TRIGGERDEF"))
					continue;
				TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
				readFields(t, tds);
				triggers.addElement(tds);
			}
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.PROCESSDEFINITION_XML_PARSING_FAILED, e);
			dLog.prn(DebugLog.ERR, "getTriggerDefSetFromDomXML: " + sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Only public, non-static, non-final fields count as data, so constants declared on a struct
	 * are neither written nor overwritten when reading.
	 */
	private static boolean isData(Field f) {
		int m = f.getModifiers();
		return !Modifier.isStatic(m) && !Modifier.isFinal(m) && Modifier.isPublic(m);
	}

	private static void writeFields(Document doc, Element parent, Object struct) throws Exception {
		// Class.getFields includes inherited public fields. A null field writes nothing, which on
		// reading leaves the new struct's default.
		Field[] fields = struct.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			if (!isData(fields[i]))
				continue;
			Object v = fields[i].get(struct);
			if (v != null)
				parent.appendChild(writeValue(doc, fields[i].getName(), v));
		}
	}

	private static Element writeValue(Document doc, String tag, Object v) throws Exception {
		Element e = doc.createElement(tag);
		Class c = v.getClass();
		// byte[] must be tested before the general array branch; otherwise each byte would become
		// its own ITEM element.
		if (v instanceof byte[]) {
			e.appendChild(doc.createTextNode(Base64.getEncoder().encodeToString((byte[]) v)));
		} else if (c.isArray()) {
			for (int i = 0; i < Array.getLength(v); i++) {
				Object item = Array.get(v, i);
				// A null entry is written as an empty NULL element, so the array keeps its length
				// and positions when read back.
				if (item == null)
					e.appendChild(doc.createElement("NULL"));
				else
					e.appendChild(writeValue(doc, "ITEM", item));
			}
		} else if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character) {
			// Strings and boxed primitives become their toString text; for example, a long field
			// holding 42 gives <tag>42</tag>.
			e.appendChild(doc.createTextNode(v.toString()));
		} else {
			// Any other object is treated as a struct and written by its runtime class, while
			// reading builds the field's declared type.
			writeFields(doc, e, v);
		}
		return e;
	}

	/**
	 * Each child element sets the first data field with the same name ignoring case. Unknown
	 * elements are ignored, and a repeated element overwrites the earlier value.
	 */
	private static void readFields(Element parent, Object struct) throws Exception {
		Field[] fields = struct.getClass().getFields();
		Enumeration children = DOMUtils.getChildElements(parent);
		while (children.hasMoreElements()) {
			Element child = (Element) children.nextElement();
			String name = localName(child);
			for (int i = 0; i < fields.length; i++) {
				if (isData(fields[i]) && fields[i].getName().equalsIgnoreCase(name)) {
					fields[i].set(struct, readValue(child, fields[i].getType()));
					break;
				}
			}
		}
	}

	private static Object readValue(Element e, Class type) throws Exception {
		// Checked before isArray for the same reason as in writeValue: the content is Base64 text,
		// not ITEM children.
		if (type == byte[].class)
			return Base64.getDecoder().decode(DOMUtils.textValueOf(e, true));
		if (type.isArray()) {
			Vector items = new Vector();
			Enumeration en = DOMUtils.getChildElements(e);
			while (en.hasMoreElements()) {
				Element item = (Element) en.nextElement();
				// Example: <ids><ITEM>5</ITEM><NULL/><ITEM>7</ITEM></ids> for a Long[] field gives
				// {5, null, 7}. Every child tag other than NULL is read as an item of the
				// component type.
				items.addElement(localName(item).equalsIgnoreCase("NULL") ? null : readValue(item, type.getComponentType()));
			}
			Object arr = Array.newInstance(type.getComponentType(), items.size());
			for (int i = 0; i < items.size(); i++)
				Array.set(arr, i, items.elementAt(i));
			return arr;
		}
		if (type == String.class)
			return DOMUtils.textValueOf(e, false);
		// Text that does not parse as the number type throws NumberFormatException, which the
		// public methods report as a parsing failure. Boolean.valueOf gives false for any text
		// other than true, in any case.
		String text = DOMUtils.textValueOf(e, true);
		if (type == long.class || type == Long.class) return Long.valueOf(text);
		if (type == int.class || type == Integer.class) return Integer.valueOf(text);
		if (type == short.class || type == Short.class) return Short.valueOf(text);
		if (type == byte.class || type == Byte.class) return Byte.valueOf(text);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(text);
		if (type == double.class || type == Double.class) return Double.valueOf(text);
		if (type == float.class || type == Float.class) return Float.valueOf(text);
		// An empty element reads as a space; longer text keeps only its first character.
		if (type == char.class || type == Character.class) return Character.valueOf(text.length() > 0 ? text.charAt(0) : ' ');
		// A nested struct type needs an accessible no-argument constructor. Its fields are then
		// filled recursively, and fields with no element keep their constructor defaults.
		Object struct = type.getDeclaredConstructor().newInstance();
		readFields(e, struct);
		return struct;
	}

	/**
	 * Example: ibpm:ACTIVITY has its colon at index 4, so the name is ACTIVITY. A tag without a
	 * colon is returned whole.
	 */
	private static String localName(Element e) {
		String tag = e.getTagName();
		int colon = tag.indexOf(':');
		return (colon < 0) ? tag : tag.substring(colon + 1);
	}
}
