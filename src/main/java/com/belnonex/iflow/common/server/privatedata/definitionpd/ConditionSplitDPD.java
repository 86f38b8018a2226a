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
 * ConditionSplit persistent data: the dataSet element (condition attribute) that is compared and
 * the branches in evaluation order. The XML form is a ConditionSplitDPD element with the
 * attribute conditionAttribute and one BranchInfo child per branch, in order.
 */
public class ConditionSplitDPD implements PrivateData, Serializable {

    protected String conditionAttribute;
    protected Vector branchInfos = new Vector();
    private static DebugLog dLog = new DebugLog("ConditionSplitDPD");

    public ConditionSplitDPD(){}

    /**
    Returns the name of the compared dataSet element: null when none is set, empty when none was
    stored (read from XML)
    */
    public String getConditionAttribute(){
        return conditionAttribute;
    }

    public void setConditionAttribute(String conditionAttribute){
        this.conditionAttribute = conditionAttribute;
    }

    /**
    Returns a copy of the list of ConditionSplitBranchInfo in evaluation order, so the caller may
    delete branches while walking it
    */
    public Vector getAllBranchInfos(){
        return (Vector)branchInfos.clone();
    }

    /**
    Returns the branch of the arrow with this label, or null
    */
    public ConditionSplitBranchInfo getBranchInfo(String arrowLabel){
        Enumeration sElements = branchInfos.elements();
        while(sElements.hasMoreElements()){
            ConditionSplitBranchInfo bi = (ConditionSplitBranchInfo)sElements.nextElement();
            if (bi.arrowLabel != null && bi.arrowLabel.equals(arrowLabel))
                return bi;
        }
        return null;
    }

    /**
    Appends a branch at the end of the evaluation order
    */
    public void addBranchInfo(ConditionSplitBranchInfo branchInfo){
        branchInfos.addElement(branchInfo);
    }

    public void addBranchInfo(String arrowLabel, boolean isDefault, int operator, String value){
        addBranchInfo(new ConditionSplitBranchInfo(arrowLabel, isDefault, operator, value));
    }

    /**
    Removes the branch of the arrow with this label; nothing happens when there is none
    */
    public void deleteBranchInfo(String arrowLabel){
        ConditionSplitBranchInfo bi = getBranchInfo(arrowLabel);
        if (bi != null)
            branchInfos.removeElement(bi);
    }

    /**
    Stores the branch in place of the one it was taken from (the same object) or, failing that,
    of the branch with its arrow label; a branch not found is appended
    */
    public void modifyBranchInfo(ConditionSplitBranchInfo branchInfo){
        int idx = -1;
        for (int i = 0; i < branchInfos.size(); i++) {
            if (branchInfos.elementAt(i) == branchInfo) {
                return;
            }
        }
        for (int i = 0; i < branchInfos.size() && idx < 0; i++) {
            ConditionSplitBranchInfo bi = (ConditionSplitBranchInfo)branchInfos.elementAt(i);
            if (bi.arrowLabel != null && bi.arrowLabel.equals(branchInfo.arrowLabel))
                idx = i;
        }
        if (idx >= 0)
            branchInfos.setElementAt(branchInfo, idx);
        else
            branchInfos.addElement(branchInfo);
    }

    /**
    Renames the branch oldName to newName (after an arrow was renamed)
    */
    public void modifyBranchName(String newName, String oldName){
        ConditionSplitBranchInfo bi = getBranchInfo(oldName);
        if (bi != null)
            bi.arrowLabel = newName;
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
            ConditionSplitDPD csPD = (ConditionSplitDPD)obj;
            Element elem = doc.createElement("ConditionSplitDPD");
            if (csPD.conditionAttribute != null)
                elem.setAttribute("conditionAttribute", csPD.conditionAttribute);

            Enumeration sElements = csPD.branchInfos.elements();
            while(sElements.hasMoreElements()){
                ConditionSplitBranchInfo bi = (ConditionSplitBranchInfo)sElements.nextElement();
                Element elem1 = doc.createElement("BranchInfo");
                elem1.setAttribute("arrowLabel", bi.arrowLabel == null ? "" : bi.arrowLabel);
                elem1.setAttribute("isDefault", String.valueOf(bi.isDefault));
                elem1.setAttribute("comparisionOperandValue", String.valueOf(bi.comparisionOperandValue));
                if (bi.comparisionValue != null)
                    elem1.setAttribute("comparisionValue", bi.comparisionValue.toString());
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
            return ConditionSplitDPD.convertFromDomXML(root);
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

        if (!root.getTagName().equalsIgnoreCase("ConditionSplitDPD")){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.MAPPINGDATA_XML_PARSING_FAILED,root.getTagName());
            dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof.getMessage());
            throw sof;
        }

        try{
            ConditionSplitDPD csPD = new ConditionSplitDPD();
            // none stored reads as an empty name, which no data item has (the engines' lookup)
            csPD.conditionAttribute = root.getAttribute("conditionAttribute");

            Enumeration sElements = DOMUtils.getChildElements(root);
            while(sElements.hasMoreElements()){
                Element e = (Element)sElements.nextElement();
                if (!"BranchInfo".equalsIgnoreCase(e.getTagName()))
                    continue;
                ConditionSplitBranchInfo bi = new ConditionSplitBranchInfo();
                bi.arrowLabel = e.getAttribute("arrowLabel");
                bi.isDefault = Boolean.valueOf(e.getAttribute("isDefault")).booleanValue();
                String op = e.getAttribute("comparisionOperandValue");
                bi.comparisionOperandValue = (op.length() == 0) ? 0 : Integer.parseInt(op);
                bi.comparisionValue = e.hasAttribute("comparisionValue") ? e.getAttribute("comparisionValue") : null;
                csPD.branchInfos.addElement(bi);
            }
            return csPD;
        }
        catch(Exception e){
            PrivateDataException sof = new PrivateDataException(ErrorMessage.MAPPINGDATA_XML_PARSING_FAILED,e);
            dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof.getMessage());
            throw sof;
        }
    }
}
