/*
 * Holds an ordered list of mapping entries and converts it to and from XML. Each entry pairs a
 * source element name with a target element name and carries one boolean flag per side.
 * convertToXML builds a new document whose root comes from convertToDom, which writes one
 * DataMappingElement child with four attributes per entry, in list order. convertFromXML parses a
 * string and passes the root to convertFromDomXML, which rebuilds the list in the same order. Each
 * static converter logs its failures and raises them as a PrivateDataException.
 */
package com.belnonex.iflow.common.server.privatedata.definitionpd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DataMapping persistent data
 */

public class DataMapping implements PrivateData, Serializable {
    /* Each element maps a source dataSet element to a target dataSet element. */

    public Vector dataElements;

    /**
     * Shared by all instances and the static converters; info traces are made only when
     * DebugLog.TRACE_INF is set, error calls always.
     */
    private static DebugLog dLog = new DebugLog("DataMapping");

    /**
    Constructs a DataMapping Object
    */
    public DataMapping(){
        dataElements = new Vector();
    }

    /**
    Constructs a DataMapping Object
    */
    public DataMapping(Vector dataElements){
        // Keeps the caller's Vector reference, not a copy, so changes made through either side are
        // seen by both; a null argument leaves the list null and later add calls fail.
        this.dataElements = dataElements;
    }

    /**
    Returns the Data Mapping elements defined
    @return Vector of DataMappingElement types
    */
    public Vector getDataMappingElements(){
        // Returns the live list, so edits to it change this mapping and what convertToDom writes.
        return dataElements;
    }

    /**
    Adds the DataMappingElement to the Definition
    @param data DataMappingElement that will be added to the Definition
    */
    public void addDataMappingElement(DataMappingElement data){
        dataElements.addElement(data);
    }

    /**
    Removes the DataMappingElement from the Definition
    @param data DataMappingElement that will be removed from the Definition
    */
    public void removeDataMappingElement(DataMappingElement data){
        // The scan compares by reference, so an entry is removed only when this very instance is
        // in the list; it stops at the first match, so at most one entry goes.
        Enumeration sElements = dataElements.elements();
        while(sElements.hasMoreElements()) {
          DataMappingElement dme = (DataMappingElement)sElements.nextElement();
          if(dme == data) {
            dataElements.removeElement(data);
            break;
          }
        }
    }


    public static String convertToXML(PrivateData obj)
        throws PrivateDataException {
        if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToXML(PrivateData)");

        // Any exception from building, converting or serializing, including a ClassCastException
        // when obj is not a DataMapping, is wrapped as UNABLE_TO_CONVERT_DATA_TO_XML.
        try{
            Document doc = DOMUtils.createDocument();
            doc.appendChild(convertToDom(doc,obj));
            return DOMUtils.convertDomToString(doc);
        }
        catch(Exception e){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML,e);
            dLog.prn(DebugLog.ERR,"convertToXML: " + sof.getMessage());
            throw sof;
        }
    }

    public static Element convertToDom(Document doc,PrivateData obj)
        throws PrivateDataException {

        if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToDom(org.w3c.dom.Element)");

        try{
            DataMapping dataMap = (DataMapping)obj;

            Element elem = doc.createElement("DataMapping");

            Enumeration sElements = dataMap.dataElements.elements();
            while(sElements.hasMoreElements()){
                DataMappingElement dme = (DataMappingElement)sElements.nextElement();
                Element elem1 = doc.createElement("DataMappingElement");
                elem1.setAttribute("sourceDataSetElementName",dme.sourceDataSetElementName);
                // Flags are written in string form, so true becomes "true", which
                // convertFromDomXML reads back through new Boolean.
                elem1.setAttribute("fromSource",String.valueOf(dme.fromSource));
                elem1.setAttribute("targetDataSetElementName",dme.targetDataSetElementName);
                elem1.setAttribute("fromTarget",String.valueOf(dme.fromTarget));
                elem.appendChild(elem1);
            }
            return elem;
        }
        catch(Exception e){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML,e);
            dLog.prn(DebugLog.ERR,"convertToDom: " + sof.getMessage());
            throw sof;
        }
    }

    public static PrivateData convertFromXML(String xmlString)
        throws PrivateDataException {

        if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromXML(xmlString)");

        try{
            Element root = DOMUtils.convertStringToDom(xmlString);
            return DataMapping.convertFromDomXML(root);
        }
        catch(Exception e){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.FILELIST_XML_PARSING_FAILED,e);
            dLog.prn(DebugLog.ERR,"convertFromXML: " + sof.getMessage());
            throw sof;
        }
    }

    public static PrivateData convertFromDomXML(Element root)
        throws PrivateDataException {
        if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromDomXML(org.w3c.dom.Element)");

        String tag = root.getTagName();

        // The root name check ignores case, so <datamapping> is accepted; it runs before the try,
        // so its exception reaches the caller unwrapped.
        if (!tag.equalsIgnoreCase("DataMapping")){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.MAPPINGDATA_XML_PARSING_FAILED,root.getTagName());
            dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof.getMessage());
            throw sof;
        }

        try{
            DataMapping dmap = new DataMapping();

            // Child tag names are not checked: any child element with at least two attributes
            // becomes an entry, in document order.
            Enumeration sElements = DOMUtils.getChildElements(root);
            while(sElements.hasMoreElements()){
                Element e = (Element)sElements.nextElement();

                if (e.getTagName() != null){
                  // This throw sits inside the try, so the catch below replaces it with a plain
                  // MAPPINGDATA_XML_PARSING_FAILED exception; the attribute count survives only in
                  // the log line.
                  if (e.getAttributes().getLength() < 2)
                    {
                        PrivateDataException sof = new PrivateDataException
                            (ErrorMessage.MAPPINGDATA_INVALID_ATTRIBUTES,""+e.getAttributes().getLength());
                            dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof.getMessage());
                            throw sof;
                    }


                  DataMappingElement dme = new DataMappingElement();
                  // An absent attribute reads as an empty string under DOM rules, so an omitted
                  // name becomes "" and an omitted flag becomes false.
                  dme.sourceDataSetElementName = e.getAttribute("sourceDataSetElementName");
                  // new Boolean gives true only for "true" in any case: "TRUE" gives true, while
                  // "yes" or "1" gives false.
                  dme.fromSource = new Boolean(e.getAttribute("fromSource"));
                  dme.targetDataSetElementName = e.getAttribute("targetDataSetElementName");
                  dme.fromTarget = new Boolean(e.getAttribute("fromTarget"));
                  dmap.dataElements.addElement(dme);
                }
            }
            return dmap;
        }
        catch(Exception e){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.MAPPINGDATA_XML_PARSING_FAILED);
            dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof.getMessage());
            throw sof;
        }
    }
}
