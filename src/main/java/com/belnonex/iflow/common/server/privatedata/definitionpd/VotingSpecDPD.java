package com.belnonex.iflow.common.server.privatedata.definitionpd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.server.dataobjects.VotingModesEnum;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
  VotingSpecDPD Class.
  Specifies the voting rules for an activity:
             - a set of VotingRuleDPD values.
             - the evaluation mode for these rules.
             - a default choice.
*/
public final class VotingSpecDPD implements PrivateData, Serializable{

  /**
   * Defaults are EveryVote mode, an empty default choice and no rules.
   */
  public VotingSpecDPD(){
        evaluateRulesMode = VotingModesEnum.EveryVote.value();
        defaultChoice = new String("");
  }

  public int evaluateRulesMode;
  public String defaultChoice;
  /**
   * Rules are looked up by arrowLabel, but nothing keeps labels unique, and the lookup methods act
   * on the first match only. List order is what convertToDom writes out.
   */
  public Vector votingRuleVec = new Vector();

  /** @exclude
    */
  private static DebugLog dLog = new DebugLog("VotingSpecDPD");

  /** Add voting rule.
     @param votingRule voting rule to add
  */
  public void addVotingRule(VotingRuleDPD votingRule){
    // The given object itself is stored, so later changes by the caller show up in this spec.
    votingRuleVec.addElement(votingRule);
  }

  /** Add voting rule.
     @param arrowLabel name of the rule to add
     @param type type of rule to add
     @param threshold value of rule
  */
  public void addVotingRule(String arrowLabel, int type , int threshold)
  {
  votingRuleVec.addElement(new VotingRuleDPD(arrowLabel,type,threshold));
  }

  /** Delete voting rule
     @param arrowLabel name of the rule which will be deleted
  */
  public void deleteVotingRule(String arrowLabel){
        // arrowLabel must not be null, or equals throws NullPointerException. Only the first rule
        // with this label is removed.
        for (int i = 0; i < votingRuleVec.size(); i++)
            if (arrowLabel.equals(((VotingRuleDPD)votingRuleVec.elementAt(i)).arrowLabel))
            {
                votingRuleVec.removeElementAt(i);
                break;
            }
  }

  /** Get voting rule
     @param arrowLabel name of the rule which will be returned
  */
  public VotingRuleDPD getVotingRule(String arrowLabel){
        // Returns a copy, so changes to the result do not reach the spec; use modifyVotingRule to
        // change a stored rule. Returns null when no rule has this label.
        for (int i = 0; i < votingRuleVec.size(); i++)
            if (arrowLabel.equals(((VotingRuleDPD)votingRuleVec.elementAt(i)).arrowLabel))
                return new VotingRuleDPD((VotingRuleDPD)votingRuleVec.elementAt(i));
        return null;
  }

  /** Modify voting rule
     @param votingRule new rule to replace the old one
  */
  public void modifyVotingRule(VotingRuleDPD votingRule){
    // The old rule is removed and the given object appended, so a modified rule moves to the end
    // of the list. If the label is unknown, nothing is added. The passed object itself is stored,
    // not a copy.
    for (int i = 0; i < votingRuleVec.size(); i++)
      if (votingRule.arrowLabel.equals(((VotingRuleDPD)votingRuleVec.elementAt(i)).arrowLabel))
      {
        votingRuleVec.removeElementAt(i);
        votingRuleVec.addElement(votingRule);
        break;
      }
  }

  /** Modify voting rule
     @param arrowLabel name of the rule to modify
     @param type type of rule to add
     @param threshold value of rule
  */
  public void modifyVotingRule(String arrowLabel, int type , int threshold)
  {
  // As above, the rebuilt rule goes to the end of the list, and an unknown label changes nothing.
  for (int i = 0; i < votingRuleVec.size(); i++)
    if (arrowLabel.equals(((VotingRuleDPD)votingRuleVec.elementAt(i)).arrowLabel))
    {
      votingRuleVec.removeElementAt(i);
      votingRuleVec.addElement(new VotingRuleDPD(arrowLabel,type,threshold));
      break;
    }
  }

  /** Get all voting rules
    @return Vector containing all rules
  */
  public Vector getAllVotingRules()
  {
  // Builds a new Vector of copied rules, so callers cannot change the stored rules through the
  // result.
  Vector newVec = new Vector();
  for (int i = 0; i < votingRuleVec.size(); i++)
    newVec.addElement(new VotingRuleDPD((VotingRuleDPD)votingRuleVec.elementAt(i)));
  return newVec;
  }

  /** Method to get the Default Choice object
    @return String name of default choice
  **/
  public String getDefaultChoice ()
  {
  return this.defaultChoice;
  }

  /** Method to set the Default Choice attribute
   @param choice
  */
  public void setDefaultChoice (String choice)
  {
  this.defaultChoice = choice;
  }

  /** Method to get the Evaluate Rules Mode
   @return int Result
  */
  public int getEvaluateRulesMode ()
  {
  return this.evaluateRulesMode;
  }

  /** Method to set the Evaluate Rules Mode
   @param mode
  */
  public void setEvaluateRulesMode (int mode)
  {
  this.evaluateRulesMode = mode;
  }


  /** @exclude
    */
  public static String convertToXML(PrivateData obj)
      throws PrivateDataException
  {
    if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToXML(PrivateData)");

    try
    {
      Document doc = DOMUtils.createDocument();
      doc.appendChild(VotingSpecDPD.convertToDom(doc,obj));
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
      VotingSpecDPD votingSpecDPD = (VotingSpecDPD)obj;
      Element elem = doc.createElement("VotingSpecDPD");
      elem.setAttribute("EvaluateRulesMode",String.valueOf(votingSpecDPD.evaluateRulesMode));
      elem.setAttribute("DefaultChoice",votingSpecDPD.defaultChoice);
      int size = votingSpecDPD.votingRuleVec.size();
      for (int i=0; i<size; i++)
      {
        PrivateData pd = (PrivateData)votingSpecDPD.votingRuleVec.elementAt(i);
        Element elem1 = VotingRuleDPD.convertToDom(doc, pd);
        elem.appendChild(elem1);
      }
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
      return VotingSpecDPD.convertFromDomXML(root);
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
    VotingSpecDPD vSpecData = new VotingSpecDPD();
    if (!root.getTagName().equalsIgnoreCase("VotingSpecDPD"))
    {
        PrivateDataException sof = new PrivateDataException(ErrorMessage.VOTINGSPEC_XML_PARSING_FAILED,""+root.getTagName());
        dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof);
        throw sof;
    }
    // Both EvaluateRulesMode and DefaultChoice are written. Fewer than two attributes is reported
    // as 11002 with the count.
    if (root.getAttributes().getLength() < 2)
    {
        PrivateDataException sof = new PrivateDataException(ErrorMessage.VOTINGDATA_INVALID_ATTRIBUTES,""+root.getAttributes().getLength());
        dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof);
        throw sof;
    }

    try
    {
      // A non-numeric mode throws NumberFormatException, reported as 10404.
      vSpecData.evaluateRulesMode = Integer.parseInt(root.getAttribute("EvaluateRulesMode"));
      vSpecData.defaultChoice = root.getAttribute("DefaultChoice");

      // Every child element is parsed as a VotingRuleDPD regardless of its tag. One bad child
      // fails the whole spec with 10404, wrapping the rule's own error.
      Enumeration sElements = DOMUtils.getChildElements(root);
      while(sElements.hasMoreElements()){
        Element e = (Element)sElements.nextElement();
        if (e.getTagName() == null) continue;
        vSpecData.votingRuleVec.addElement((VotingRuleDPD)VotingRuleDPD.convertFromDomXML(e));
      }
      return vSpecData;
    }catch(Exception e){
      PrivateDataException sof = new PrivateDataException(ErrorMessage.CONDITIONSPLIT_XML_PARSING_FAILED,e);
      dLog.prn(DebugLog.ERR,"convertFromDomXML: " + sof.getMessage());
      throw sof;
    }
  }
}
