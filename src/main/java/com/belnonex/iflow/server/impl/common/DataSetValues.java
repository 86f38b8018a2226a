/*
 * Holds a process id and type, one name-value set for the process, and one name-value set per
 * activity, and converts the whole to and from XML. convertToXML builds a document from the
 * element returned by convertToDom. That element is a DataSetValues root with one Process child
 * carrying id and type attributes; inside Process are the process NameValueSet and one Activity
 * element per map entry, each wrapping that activity's set. convertFromXML parses the string and
 * passes the root to convertFromDomXML, which reads the same layout back. Every failure is logged
 * and rethrown as a PrivateDataException.
 */
package com.belnonex.iflow.server.impl.common;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataSetValues implements Serializable, PrivateData  {
	public long 	id;
	public String 	type;
	public NameValueSet nvset = new NameValueSet();
	/**
	 * Keys must be Long activity ids and values NameValueSet instances, because convertToDom casts
	 * both when writing XML.
	 */
	public Hashtable activityValues = new Hashtable();
	private Long actId;
	private static DebugLog dLog = new DebugLog("DataSetValues");

	public DataSetValues() {
	}

	public DataSetValues(long id, String type) {
		this.id = id;
		this.type = type;
	}

    public static String convertToXML(PrivateData obj) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,
				"convertToXML(PrivateData)");
  		try{
   			Document doc = DOMUtils.createDocument();
   			doc.appendChild(convertToDom(doc, obj));

    		return DOMUtils.convertDomToString(doc);
		}
		catch (Exception e)
		{
			PrivateDataException
			sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML,e);
			dLog.prn(DebugLog.ERR, "convertToXML: "+sof.getMessage());
			throw sof;
		}
    }

	public static Element convertToDom(Document doc, PrivateData obj)
			throws PrivateDataException
	{
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,
				"convertToDom(Document, PrivateData)");
		try{
			// A PrivateData that is not a DataSetValues fails this cast, and the catch below
			// rethrows it as a PrivateDataException.
			DataSetValues dvs = (DataSetValues) obj;
			Element elem = doc.createElement("DataSetValues");
			Element elem1 = doc.createElement("Process");

		 	elem1.setAttribute("id", String.valueOf(dvs.id));
			elem1.setAttribute("type", dvs.type);

			Element elem2 = NameValueSet.convertToDom(doc, dvs.nvset);
			elem1.appendChild(elem2);
			// Hashtable enumeration order is not defined, so the order of Activity elements in the
			// output can differ between runs.
			Enumeration sElements = dvs.activityValues.keys();
			while (sElements.hasMoreElements()) {
				Long key = (Long)sElements.nextElement();
				Element elem3 = doc.createElement("Activity");
				elem3.setAttribute("id", key.toString());

				NameValueSet val = (NameValueSet)dvs.activityValues.get(key);
				elem3.appendChild(NameValueSet.convertToDom(doc, val));

				elem1.appendChild(elem3);
			}
			elem.appendChild(elem1);

			return elem;
		}
		catch (Exception e)
		{
			PrivateDataException
			sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML,e);
			dLog.prn(DebugLog.ERR, "convertToDom: "+sof.getMessage());
			throw sof;
		}
	}

	public static PrivateData convertFromXML(String xmlString)
            throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,
				"convertFromXML (xmlString) : "+xmlString);
        try{
            Element root = DOMUtils.convertStringToDom(xmlString);
            return convertFromDomXML(root);
        } catch (Exception e) {
            PrivateDataException
			sof = new PrivateDataException(ErrorMessage.CONDITIONSPLIT_XML_PARSING_FAILED,e);
			dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage());
			throw sof;
        }
	}

	public static PrivateData convertFromDomXML(Element root)
			throws PrivateDataException
	{
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,
				"convertFromDomXML(Element)");
		// The root tag is matched ignoring case, but the Process, NameValueSet and Activity child
		// tags are matched exactly, and any other child is skipped.
		if (!root.getTagName().equalsIgnoreCase("DataSetValues"))
		{
			PrivateDataException sof =new PrivateDataException(ErrorMessage.XML_PARSING_FAILED,
					root.getTagName());
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
		try{
			// Starts with an empty process set and an empty activity map, so a document without
			// those children yields empty sets. A second Process element overwrites id, type and
			// the process set, while its activities are added to the same map.
			DataSetValues dvs = new DataSetValues();
			Enumeration sElements = DOMUtils.getChildElements(root);
			while (sElements.hasMoreElements()) {
				Element e = (Element) sElements.nextElement();
				if (e.getTagName()==null) continue;
				if (e.getTagName().equals("Process")) {
					// Only the attribute count is checked here; a Process lacking an id attribute
					// gets an empty string from getAttribute, and the Long conversion then fails
					// into the catch below.
					if (e.getAttributes().getLength() < 1)
					{
						PrivateDataException sof =new PrivateDataException(ErrorMessage.NAME_VALUE_SET_INFO_MISSING,
								(new StringBuffer()).append("").append(e.getAttributes().getLength()).toString());
						dLog.prn(DebugLog.ERR,"convertFromXML: "+sof.getMessage());
						throw sof;
					}


					dvs.id = new Long(e.getAttribute("id")).longValue();
					dvs.type = e.getAttribute("type");
					Enumeration ene1 = DOMUtils.getChildElements(e);
			   		while(ene1.hasMoreElements()) {
						Element e1 = (Element) ene1.nextElement();
						if (e1.getTagName()==null)
						   continue;
		 				if (e1.getTagName().toString().equals("NameValueSet")){
							dvs.nvset = (NameValueSet)NameValueSet.convertFromDomXML(e1);
				 		}
						else if (e1.getTagName().equals("Activity")) {
				 			// A repeated activity id, or several NameValueSet children in one
				 			// Activity, leave only the last set read for that id.
				 			Long actId = new Long(e1.getAttribute("id"));
							Enumeration ene2 = DOMUtils.getChildElements(e1);
			   				while(ene2.hasMoreElements()) {
								Element e2 = (Element) ene2.nextElement();
				 				if (e2.getTagName()==null)
				   					continue;
				 				if (e2.getTagName().equals("NameValueSet")){
									NameValueSet nvs = (NameValueSet)NameValueSet.convertFromDomXML(e2);
									dvs.activityValues.put(actId, nvs);
								}
							}
						}
					}
				}
				else
					continue;
			}
			return dvs;
		}
		catch (Exception e)	{
			// The exception thrown above for a Process with no attributes is also caught here and
			// wrapped again.
			PrivateDataException sof =new PrivateDataException(ErrorMessage.CONDITIONSPLIT_XML_PARSING_FAILED,e);
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
	}
	
}
