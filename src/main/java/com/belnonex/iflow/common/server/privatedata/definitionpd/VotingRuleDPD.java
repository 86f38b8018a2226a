/*
 * Stores one voting rule as a label, an integer type code and an integer threshold, and converts
 * it to and from a VotingRuleDPD element carrying ArrowLabel, Type and Threshold attributes.
 * convertToXML and convertFromXML wrap convertToDom and convertFromDomXML with document creation
 * or parsing. Each failure is logged and raised as a PrivateDataException.
 */
package com.belnonex.iflow.common.server.privatedata.definitionpd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.server.dataobjects.VotingRuleTypesEnum;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
  VotingRuleDPD Class.
  A voting rule for an arrow, identified by its label. It has a type,
  defined in VotingRuleTypesEnum, and a threshold.
*/
public final class VotingRuleDPD implements Serializable, PrivateData
{

  /**
   * Defaults are an empty label, the NumberOf type and threshold 1; convertFromDomXML starts from
   * this object and overwrites all three fields.
   */
  public VotingRuleDPD()
  {
  arrowLabel = new String("");
  type = VotingRuleTypesEnum.NumberOf.value();
  threshold = 1;
  }

  public VotingRuleDPD(String arrowLabel, int type, int threshold)
  {
  this.arrowLabel = arrowLabel;
  this.type = type;
  this.threshold = threshold;
  }

  /**
   * Copies the three fields; the label reference is shared, and since a String cannot be changed
   * the copy stays independent.
   */
  public VotingRuleDPD(VotingRuleDPD votingRule)
  {
  this.arrowLabel = votingRule.arrowLabel;
  this.type = votingRule.type;
  this.threshold = votingRule.threshold;
  }

  //public fields
  public String arrowLabel;
  /**
   * Holds a VotingRuleTypesEnum value code as a plain int; no range is enforced on set or parse.
   */
  public int type;
  public int threshold;

  /** @exclude
    */
  private static DebugLog dLog = new DebugLog("VotingRuleDPD");


  /** @exclude
    */
  public static String convertToXML(PrivateData obj)
    throws PrivateDataException
  {
    if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToXML(PrivateData)");
    try
    {
      Document doc = DOMUtils.createDocument();
      doc.appendChild(convertToDom(doc,obj));
      return DOMUtils.convertDomToString(doc);
    }
    catch(Exception e)
    {
            PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML,e);
            dLog.prn(DebugLog.ERR,"convertToXML: " + sof.getMessage());
      throw sof;
    }
  }


  /** @exclude
    */
  public static Element convertToDom(Document doc,PrivateData obj)
    throws PrivateDataException
  {
    if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToDom(Document, PrivateData)");
    try
    {
      VotingRuleDPD votingRule = (VotingRuleDPD)obj;
      Element elem = doc.createElement("VotingRuleDPD");
      elem.setAttribute("ArrowLabel",votingRule.arrowLabel);
      // Numbers are written in decimal, so type 2 and threshold 3 become Type="2" and
      // Threshold="3".
      elem.setAttribute("Type",String.valueOf(votingRule.type));
      elem.setAttribute("Threshold",String.valueOf(votingRule.threshold));
      return elem;
    }
    catch(Exception e)
    {
      PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML,e);
      dLog.prn(DebugLog.ERR,"convertToDom: " + sof.getMessage());
      throw sof;
    }
  }

  /** @exclude
    */
  public static PrivateData convertFromXML(String xmlString)
    throws PrivateDataException
  {
    if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromXML (xmlString) : "+xmlString);
    try
    {
      Element root = DOMUtils.convertStringToDom(xmlString);
      return VotingRuleDPD.convertFromDomXML(root);
    }
    catch(Exception e)
    {
      PrivateDataException sof = new PrivateDataException(ErrorMessage.CONDITIONSPLIT_XML_PARSING_FAILED,e);
          dLog.prn(DebugLog.ERR,"convertFromXML: " + sof.getMessage());
      throw sof;
    }
  }


  /** @exclude
    */
  public static PrivateData convertFromDomXML(Element root)
    throws PrivateDataException
  {
    if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromDomXML(Element)");
    // Only the attribute count is checked, not the tag name or the attribute names; fewer than
    // three fails here, before the try, with VOTINGDATA_INVALID_ATTRIBUTES reaching the caller
    // directly.
    if (root.getAttributes().getLength() < 3)
    {
      PrivateDataException sof =
        new PrivateDataException(ErrorMessage.VOTINGDATA_INVALID_ATTRIBUTES,""+root.getAttributes().getLength());
      dLog.prn(DebugLog.ERR,"convertFromXML: " + sof);
      throw sof;
    }
        try
    {
      VotingRuleDPD votingRule= new VotingRuleDPD();
          votingRule.arrowLabel = root.getAttribute("ArrowLabel");
      // Attribute names must match case exactly. An absent Type or Threshold reads as "", so
      // parseInt throws NumberFormatException and the catch reports a parsing failure;
      // Threshold="5" yields 5.
      votingRule.type = Integer.parseInt(root.getAttribute("Type"));
      votingRule.threshold = Integer.parseInt(root.getAttribute("Threshold"));
          return votingRule;
    }
    catch(Exception e)
    {
            PrivateDataException sof = new PrivateDataException(ErrorMessage.CONDITIONSPLIT_XML_PARSING_FAILED,e);
            dLog.prn(DebugLog.ERR,"convertFromXML: " + sof.getMessage());
            throw sof;
    }
  }
}
