/*
 * Wraps one DataMapping and converts it to and from XML by nesting that mapping's element inside a
 * SubProcessPD element. Both directions hand the inner work to DataMapping's static converters, so
 * that class's rules on tag names, attributes and flags apply to the nested part. Each layer wraps
 * failures in its own PrivateDataException, so one error can be logged twice.
 */
package com.belnonex.iflow.common.server.privatedata.definitionpd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SubProcessPD persistent data
 */

public class SubProcessPD implements PrivateData{

    /**
     * Null after the no-argument constructor until addDataMapping, the other constructor or
     * parsing sets it; convertToDom needs it set.
     */
    protected DataMapping dataMap;
    private static DebugLog dLog = new DebugLog("SubProcessPD");

    /**
    Constructs a SubProcessPD Object
    */
    public SubProcessPD(){}

    /**
    Constructs a SubProcessPD Object
    */
    public SubProcessPD(DataMapping dataMap){
      this.dataMap = dataMap;
    }


     /**
    Adds the persistent data to Definition
    @param data that will be added to the Definition
    */
    public void addDataMapping(DataMapping data){
      // Replaces any mapping held before; only one is kept.
      dataMap = data;
    }

    /**
    Returns the DataMapping information defined
    @return DataMapping object
    */
    public DataMapping getDataMapping(){
      return dataMap;
    }


    public static String convertToXML(PrivateData obj)
        throws PrivateDataException {
        if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToXML(PrivateData)");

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

    public static Element convertToDom(Document doc, PrivateData obj)
        throws PrivateDataException {

        if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToDom(Document, PrivateData)");

        try{
            SubProcessPD sPD = (SubProcessPD)obj;

            Element elem = doc.createElement("SubProcessPD");

            // With dataMap null, the nested call fails when it reads the missing list, and its
            // PrivateDataException is wrapped again by the catch below.
            PrivateData pd = sPD.dataMap;
            Element elem1 = DataMapping.convertToDom(doc, pd);
            elem.appendChild(elem1);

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

        // With tracing on, the whole input XML string is written to the log.
        if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromXML (xmlString) : "+xmlString);
        try{
            Element root = DOMUtils.convertStringToDom(xmlString);
            return SubProcessPD.convertFromDomXML(root);
        }
        catch(Exception e){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.MAPPINGDATA_XML_PARSING_FAILED,e);
            dLog.prn(DebugLog.ERR,"convertFromXML: " + sof.getMessage());
            throw sof;
        }
    }


    public static PrivateData convertFromDomXML(
        Element root)
        throws PrivateDataException {
        if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromDomXML(Element)");

        // The root check ignores case and runs before the try, so its exception reaches the caller
        // as is.
        if (!root.getTagName().equalsIgnoreCase("SubProcessPD")){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.MAPPINGDATA_XML_PARSING_FAILED,root.getTagName());
            dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof.getMessage());
            throw sof;
        }

        try {
            SubProcessPD subPD = new SubProcessPD();

            // Only a child named exactly "DataMapping", case-sensitive, is read and other children
            // are skipped; with several such children the last one wins, and with none dataMap
            // stays null.
            Enumeration sElements = DOMUtils.getChildElements(root);
            while(sElements.hasMoreElements()){
              Element e = (Element)sElements.nextElement();
              if (e.getTagName() == null) continue;
              if (e.getTagName().equals("DataMapping"))
                subPD.dataMap= (DataMapping)DataMapping.convertFromDomXML(e);
            }
            return subPD;
        }
        catch(Exception e){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.MAPPINGDATA_XML_PARSING_FAILED,e);
            dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof.getMessage());
            throw sof;
        }
    }
}
