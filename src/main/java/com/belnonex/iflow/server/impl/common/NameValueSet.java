/*
 * Maps names to NameValueStruct entries holding a value, a type code, attribute bits and extended
 * attributes, and offers edits plus three stored forms. The XML form is a NameValueSet element
 * with one NameValueStruct child per entry whose Name, Type, Value, Attribute and
 * extendedAttributes attributes carry the fields, type codes mapped to names both ways. The byte
 * form is Java serialization, read back through a class allowlist and falling back to XML when
 * object reading fails. convertNameValueSetToByteArray and convertNameValueSetFromByteArray pick
 * between bytes and XML by SystemEnvironment.vServerType. add and get use the name exactly as
 * given, while modify(name, value) and delete also try its upper- and lower-case forms.
 */
package com.belnonex.iflow.server.impl.common;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NameValueSet implements Serializable, Cloneable, PrivateData {

	private static final long serialVersionUID = 1L;
	/**
	 * Public map from String name to NameValueStruct; getCloneObject and convertToDom cast keys to
	 * String, so other key types break them.
	 */
	public Hashtable nameValues;
	private long memorySummaryNest = 0;

	private static DebugLog dLog = new DebugLog("NameValueSet");

	/**
	 * Consulted by resolveClass in convertFromByteArray: a stream naming any class outside this
	 * list raises InvalidClassException, which sends that read down the XML fallback.
	 */
	private static final Class[] SERIALIZED_CLASSES = {
		NameValueSet.class, NameValueStruct.class, ValueElement.class,
		Hashtable.class, String.class
	};

	/**
	 * Compares fully qualified class names exactly.
	 */
	private static boolean isSerializedClass(String className) {
		for (int i = 0; i < SERIALIZED_CLASSES.length; i++) {
			if (SERIALIZED_CLASSES[i].getName().equals(className)) return true;
		}
		return false;
	}

	static public byte[] convertToByteArray(NameValueSet obj) throws IOException
	{
		// An empty set becomes zero bytes, and convertFromByteArray turns a null or empty array
		// back into an empty set, so empty sets round-trip.
		if ( obj.nameValues.size() == 0 ) return new byte[0];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		try {
			oos.writeObject(obj);
		}
		catch (Exception ex)
		{
			IOException sof = new IOException(ErrorMessage.getErrorString(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_BYTE_ARRAY)
						+ex.getMessage());
			dLog.prn(DebugLog.ERR, "convertToByteArray: "+sof.getMessage());
			throw sof;
		}

		// toByteArray is taken only after the object stream is closed, which flushes its buffered
		// block data into baos; reading earlier could return truncated bytes.
		baos.close();
		oos.close();

		return baos.toByteArray();
	}

	static public NameValueSet convertFromByteArray(byte[] byteArray) throws IOException, ClassNotFoundException
	{
		try{
			NameValueSet obj = new NameValueSet();
			if (byteArray != null && byteArray.length > 0) {
				ByteArrayInputStream bais = null;
				ObjectInputStream ois = null;
				try {
					bais = new ByteArrayInputStream(byteArray);
					// Each class descriptor in the stream is checked against the allowlist before
					// it is resolved.
					ois = new ObjectInputStream(bais) {
						protected Class resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							if (!isSerializedClass(desc.getName())) {
								throw new InvalidClassException(desc.getName(),
										"unexpected class in NameValueSet data");
							}
							return super.resolveClass(desc);
						}
					};
					Object tobj = ois.readObject();
					// An allowed top-level object that is not a NameValueSet, such as a bare
					// Hashtable or String, makes the same bytes be read again as UTF-8 XML.
					if(tobj instanceof NameValueSet)
						obj = (NameValueSet) tobj;
					else {
						obj = (NameValueSet)NameValueSet.convertFromXML
								(new String(byteArray, "UTF-8"));
					}
				} catch (Exception e) {
					// Any failure reading objects, including a bad stream header or a disallowed
					// class, retries the bytes as UTF-8 XML. If that also fails, the outer catch
					// turns it into an IOException.
					obj = (NameValueSet)NameValueSet.convertFromXML
						(new String(byteArray,"UTF-8"));
				}finally {
					try {
						if (bais != null) {
							bais.close();
						}
						if (ois != null) {
							ois.close();
						}
					}catch (Exception e){}
				}
			}
			return obj;
		}
		catch (Exception ex)
		{
		IOException sof = new IOException(ErrorMessage.getErrorString(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE)+ex.getMessage());
		dLog.prn(DebugLog.ERR, "convertFromByteArray: "+sof.getMessage());
		throw sof; }
	}

	/**
	 * Rejects a name already present under exactly that key. The attribute bits are later read by
	 * DataAttributes.isReadOnly in modify.
	 */
	public void add(String name, String value, int type, long attributes, String extendedAttributes)
				throws ServerOperationFailed
	{
		if (nameValues.containsKey(name))
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NAME_VALUE_SET_ALREADY_EXISTS, name);
			throw sof;
		}

		NameValueStruct nve = new NameValueStruct();
		nve.name = name;
		nve.ve.value = value;
		nve.ve.type = type;

		nve.attribute = attributes;
		nve.extendedAttributes = extendedAttributes;

		nameValues.put(name, nve);
	}

	/* adds a fully build nvstruct to the nvset  */
	public void add(NameValueStruct nvs) throws ServerOperationFailed
	{
		if (nameValues.containsKey(nvs.name))
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NAME_VALUE_SET_ALREADY_EXISTS, nvs.name);
			throw sof;
		}

		nameValues.put(nvs.name, nvs);
	}


	public void modify(String name, String value) throws ServerOperationFailed
	{
		// Finds the entry under the exact, upper-case or lower-case name. Example: with "AMOUNT"
		// stored, modify("Amount", "5") misses the exact key, hits "AMOUNT", and resolveKey
		// returns "AMOUNT", so that entry gets value "5". Entries with the read-only attribute bit
		// are refused.
		if (nameValues.containsKey(name)
			 || nameValues.containsKey( name.toUpperCase() )
    	   		|| nameValues.containsKey( name.toLowerCase() ))
		{
			String key = resolveKey(name);
			NameValueStruct nve = (NameValueStruct) nameValues.get(key);
			if (DataAttributes.isReadOnly(nve.attribute)) {
				throw new ServerOperationFailed(ErrorMessage.READ_ONLY_UDA);
			}
			// Resetting the struct name to the resolved key keeps it equal to the map key it lives
			// under.
			nve.name = key;
			nve.ve.value = value;

			nameValues.put(key, nve);
		}
		else
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NAME_VALUE_SET_INFO_MISSING, name);
			dLog.prn(DebugLog.ERR, "modify: "+sof.getMessage());
			throw sof;
		}

	}

	/**
	 * Updates the exact-case entry or creates it when absent; the type is applied only to a new
	 * entry, and an existing entry keeps its type and attributes.
	 */
	public void modify(String name, String value, int type) throws ServerOperationFailed
	{
		NameValueStruct nve = (NameValueStruct) nameValues.get(name);

		if (nve==null)
		{
			nve = new NameValueStruct();
			nve.name = name;
			nve.ve.type = type;
		}

		nve.ve.value = value;
		nameValues.put(name, nve);

	}

	/**
	 * Callers use this only after one of the three forms has matched, which is why the lower-case
	 * form is returned without checking.
	 */
	private String resolveKey(String name)
	{
		if (nameValues.containsKey(name)) return name;
		if (nameValues.containsKey(name.toUpperCase())) return name.toUpperCase();
		return name.toLowerCase();
	}

	/**
	 * Uses the same three-form name match as modify and throws when none matches.
	 */
	public void delete(String name) throws ServerOperationFailed
	{
		if (nameValues.containsKey(name)
			|| nameValues.containsKey( name.toUpperCase() )
    			|| nameValues.containsKey( name.toLowerCase() ) )
		{
			nameValues.remove(resolveKey(name));
		}
		else
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NAME_VALUE_SET_INFO_MISSING,name);
			dLog.prn(DebugLog.ERR,"delete: "+sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Exact-case only, unlike modify and delete; returns null for a missing name.
	 */
	public NameValueStruct get(String name)
	{
		return (NameValueStruct) nameValues.get(name);
	}

        // return a copy of this object
        public NameValueStruct[] getAll()
        {
                // Each entry is copied into a new struct, so callers cannot change stored entries
                // through the array. The order follows Hashtable enumeration, and a null map gives
                // an empty array.
                NameValueStruct[] nvElementArray = null;

                if (nameValues != null)
		{
			int size = nameValues.size();
			nvElementArray = new NameValueStruct[size];
			Enumeration elements = nameValues.elements();
			for (int i = 0; i < size && elements.hasMoreElements(); i++)
			{
				NameValueStruct obj = (NameValueStruct) elements.nextElement();
				nvElementArray[i] = new NameValueStruct();
				nvElementArray[i].name = new String(obj.name);
				nvElementArray[i].ve.value = new String(obj.ve.value);
				nvElementArray[i].ve.type = obj.ve.type;
				nvElementArray[i].attribute = obj.attribute;
				nvElementArray[i].extendedAttributes = obj.extendedAttributes;
			}
                }
		else
		{
			nvElementArray = new NameValueStruct[0];
                }

                return nvElementArray;
	}

	public int size()
	{
		return nameValues.size();
	}

	public NameValueSet() {
		nameValues = new Hashtable();
	}

	/**
	 * clone() copies only the outer object, so the map is cloned and each struct is rebuilt with a
	 * new ValueElement; edits to the copy's entries then leave the original untouched.
	 */
	public Object getCloneObject() throws CloneNotSupportedException {
		NameValueSet nvs = (NameValueSet) clone();
		nvs.nameValues = (Hashtable) nameValues.clone();

		Enumeration e = nvs.nameValues.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			NameValueStruct ns = (NameValueStruct) nvs.nameValues.get(key);
			ValueElement ve = new ValueElement(ns.ve.value, ns.ve.type);
			NameValueStruct newNs = new NameValueStruct(key, ve);
			newNs.attribute = ns.attribute;
			newNs.extendedAttributes = ns.extendedAttributes;
			nvs.nameValues.put(key, newNs);
		}
		return nvs;
	}

	public long getNameValueSetSize() {
		return 0;
	}

	public static String convertToXML(PrivateData obj) throws PrivateDataException
	{
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,
				"convertToXML(PrivateData)");
  		try {
  			Document doc = DOMUtils.createDocument();
   			doc.appendChild(convertToDom(doc, obj));

    		return DOMUtils.convertDomToString(doc);
		}
		catch (Exception e)
		{
			PrivateDataException
			sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML,e);
			dLog.prn(DebugLog.ERR, "convertToXML: "+sof.getMessage());
			throw sof; }
    }

	public static Element convertToDom(Document doc, PrivateData obj)
			throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,
				"convertToDom(Document, PrivateData)");
		try{
			NameValueSet nvs = (NameValueSet) obj;
			Element elem = doc.createElement("NameValueSet");

			if(nvs.nameValues != null) {
			Enumeration sElements = nvs.nameValues.keys();

			while ( sElements.hasMoreElements() )
			{
				String key = (String)sElements.nextElement();
				NameValueStruct nve = (NameValueStruct)nvs.nameValues.get(key);

				Element elem1 = doc.createElement("NameValueStruct");
				elem1.setAttribute("Name", key);

				// A type code not listed here writes no Type attribute. When read back, the empty
				// Type matches no branch, so the entry keeps the type a new NameValueStruct starts
				// with.
				if(nve.ve.type == DataTypeEnum._DtString)
					elem1.setAttribute("Type", "String");
				else if(nve.ve.type == DataTypeEnum._DtFloat)
					elem1.setAttribute("Type", "Float");
				else if(nve.ve.type == DataTypeEnum._DtInteger)
					elem1.setAttribute("Type", "Integer");
				else if(nve.ve.type == DataTypeEnum._DtLong)
					elem1.setAttribute("Type", "Long");
				else if(nve.ve.type == DataTypeEnum._DtBoolean)
					elem1.setAttribute("Type", "Boolean");
				else if(nve.ve.type == DataTypeEnum._DtBigDecimal)
					elem1.setAttribute("Type", "BigDecimal");
				else if(nve.ve.type == DataTypeEnum._DtDate)
					elem1.setAttribute("Type", "Date");
				elem1.setAttribute("Value", nve.ve.value);
				elem1.setAttribute("Attribute", Long.toString(nve.attribute));
				elem1.setAttribute("extendedAttributes", nve.extendedAttributes);

				elem.appendChild(elem1);
			}
			}
			return elem;
		}
		catch(Exception e)
		{
			PrivateDataException
			sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML,e);
			dLog.prn(DebugLog.ERR, "convertToDom: "+sof.getMessage());
			throw sof; }
	}

	public static PrivateData convertFromXML(String xmlString)
                 throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,
				"convertFromXML (xmlString) : "+xmlString);
		try {
		Element root = DOMUtils.convertStringToDom(xmlString);
		return convertFromDomXML(root);
		} catch (Exception e) {
		 PrivateDataException
			sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_FROM_XML,e);
			dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage());
			throw sof; }
		}

	public static PrivateData convertFromDomXML(Element root)
			throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,
				"convertFromDomXML(Element)");
		if (!root.getTagName().equalsIgnoreCase("NameValueSet")) {
		   PrivateDataException sof =new PrivateDataException(ErrorMessage.XML_PARSING_FAILED,
                                                root.getTagName());
			dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage());
                        throw sof;
		}

		try {
			NameValueSet nvs = new NameValueSet();
			Enumeration sElements = DOMUtils.getChildElements(root);
			while (sElements.hasMoreElements()) {
				Element e = (Element) sElements.nextElement();
				if (e.getTagName()==null)
				   continue;
				// Only the attribute count is checked, not the child's tag name or which
				// attributes are present; fewer than three raises an error that the catch below
				// wraps again.
				if (e.getAttributes().getLength() < 3)
				{
					PrivateDataException sof =new PrivateDataException(ErrorMessage.NAME_VALUE_SET_INFO_MISSING,
                                                (new StringBuffer()).append("").append(e.getAttributes().getLength()).toString());
					dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
					throw sof;
				}
				String key = e.getAttribute("Name");
				String tmpStr = e.getAttribute("Type");
				String value = e.getAttribute("Value");
				String aValue = e.getAttribute("Attribute");
				NameValueStruct nve = new NameValueStruct();
				nve.name = key;
				nve.ve.value = value;
				// The net effect: a non-empty Attribute is parsed as a long, and an absent one
				// (getAttribute gives "") becomes 0. Example: Attribute="4" gives bits 4, and a
				// non-numeric value fails the parse and is wrapped below.
				if (aValue != null && (aValue==null || aValue.length() >= 1))
				{
					nve.attribute = Long.parseLong(aValue);
				}
				else
				{
					nve.attribute = 0;
				}
				nve.extendedAttributes = e.getAttribute("extendedAttributes");
				if (tmpStr.equals("String"))
					nve.ve.type = DataTypeEnum._DtString;
				else if (tmpStr.equals("Float"))
					nve.ve.type = DataTypeEnum._DtFloat;
				else if (tmpStr.equals("Integer"))
					nve.ve.type = DataTypeEnum._DtInteger;
				else if (tmpStr.equals("Long"))
					nve.ve.type = DataTypeEnum._DtLong;
				else if (tmpStr.equals("Boolean"))
					nve.ve.type = DataTypeEnum._DtBoolean;
				else if (tmpStr.equals("BigDecimal"))
					nve.ve.type = DataTypeEnum._DtBigDecimal;
				else if (tmpStr.equals("Date"))
					nve.ve.type = DataTypeEnum._DtDate;
				// A repeated Name overwrites the entry read earlier.
				nvs.nameValues.put(nve.name, nve);
			}
                        return nvs;
		} 
		catch (Exception e) {
                        PrivateDataException
                        sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_FROM_XML,e);
			dLog.prn(DebugLog.ERR, "convertFromDomXML: "+sof.getMessage());
                        throw sof; }
	}
	
	
	/*
	 * 引数の NameValueSet を XML形式にして バイト配列で返す。
	 * EditionがEEの場合は、直列化してバイト配列。
	 */
	public static byte[] convertNameValueSetToByteArray(NameValueSet ainvs) throws Exception {
		final String METHOD_NAME = "convertNameValueSetToByteArray(NameValueSet)";
		dLog.prn(DebugLog.INF,METHOD_NAME);
		
		byte[] ba = null;
		// A server type starting with "EE" writes serialized bytes, and any other type writes XML.
		// An "EE" reader can still read XML bytes through the fallback in convertFromByteArray,
		// but a non-"EE" reader parses every array as XML.
		if(SystemEnvironment.vServerType.startsWith("EE")) {
			ba = NameValueSet.convertToByteArray(ainvs);
		}else{
			// Unlike the serialized form, an empty set here still yields a non-empty XML document.
			ba = NameValueSet.convertToXML(ainvs).getBytes("UTF-8");
		}
		return ba; 
	}
	
	/*
	 * バイト配列の内容を NameValueSet に変換する。
	 * EditionがEEの場合には、ObjectInputStream で読み込む。
	 */
	public static NameValueSet convertNameValueSetFromByteArray(byte[] ba) throws Exception {
		final String METHOD_NAME = "convertNameValueSetFromByteArray(byte[])";
		dLog.prn(DebugLog.INF,METHOD_NAME);
		
		NameValueSet nvs = null;
		// Uses the same prefix test as convertNameValueSetToByteArray so that bytes are read in
		// the form they were most likely written.
		if(SystemEnvironment.vServerType.startsWith("EE")) {
			nvs = NameValueSet.convertFromByteArray(ba);
		}else{
			nvs = (NameValueSet)NameValueSet.convertFromXML(new String(ba, "UTF-8"));
		}
		return nvs;
	}

	
}
