/*
 * Stores the data mapping of a chained process as XML, in a ChainedProcessPD element whose child
 * is the DataMapping element. convertToXML puts the result of convertToDom into a new document and
 * serializes it. convertFromXML parses the string and hands the root to convertFromDomXML, which
 * rebuilds the object through DataMapping.convertFromDomXML. DataMapping does the conversion work
 * in both directions; this class only adds and checks the wrapper element.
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
 * ChainedProcessPD persistent data: like SubProcessPD, the mapping of dataSet elements into the
 * chained process, kept in a ChainedProcessPD element.
 */
public class ChainedProcessPD extends SubProcessPD {

    private static DebugLog dLog = new DebugLog("ChainedProcessPD");

    /**
     * This empty constructor is what convertFromDomXML uses before it sets dataMap.
     */
    public ChainedProcessPD(){}

    public ChainedProcessPD(DataMapping dataMap){
      super(dataMap);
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
            // The cast fails for any other PrivateData class, including a plain SubProcessPD, and
            // that failure is reported as UNABLE_TO_CONVERT_DATA_TO_XML.
            ChainedProcessPD cPD = (ChainedProcessPD)obj;
            Element elem = doc.createElement("ChainedProcessPD");
            // dataMap is inherited from SubProcessPD and is written as the wrapper's only child.
            elem.appendChild(DataMapping.convertToDom(doc, cPD.dataMap));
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
            // Unlike ProcessDefinition.convertFromXML, the string is not trimmed here. Any
            // exception from convertFromDomXML, including its own PrivateDataException, is wrapped
            // again as the cause.
            Element root = DOMUtils.convertStringToDom(xmlString);
            return ChainedProcessPD.convertFromDomXML(root);
        }
        catch(Exception e){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.MAPPINGDATA_XML_PARSING_FAILED,e);
            dLog.prn(DebugLog.ERR,"convertFromXML: " + sof.getMessage());
            throw sof;
        }
    }

    public static PrivateData convertFromDomXML(Element root)
        throws PrivateDataException {
        if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromDomXML(Element)");

        // The wrapper tag is compared ignoring case. This check sits outside the try, so a direct
        // caller gets the tag name as the message parameter.
        if (!root.getTagName().equalsIgnoreCase("ChainedProcessPD")){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.MAPPINGDATA_XML_PARSING_FAILED,root.getTagName());
            dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof.getMessage());
            throw sof;
        }

        try {
            ChainedProcessPD cPD = new ChainedProcessPD();
            Enumeration sElements = DOMUtils.getChildElements(root);
            while(sElements.hasMoreElements()){
              Element e = (Element)sElements.nextElement();
              // Only children tagged exactly DataMapping, with this case, are read. With several,
              // the last one wins; with none, dataMap stays as the empty constructor left it.
              if ("DataMapping".equals(e.getTagName()))
                cPD.dataMap = (DataMapping)DataMapping.convertFromDomXML(e);
            }
            return cPD;
        }
        catch(Exception e){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.MAPPINGDATA_XML_PARSING_FAILED,e);
            dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof.getMessage());
            throw sof;
        }
    }
}
