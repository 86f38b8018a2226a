/*
 * Holds the four string attributes of one file entry (name, path, type and additional info) and
 * converts them to and from XML. convertToXML builds a new document whose root comes from
 * convertToDom, and convertFromXML parses a string and hands the root to convertFromDomXML, so
 * each string form is a single FileListElement element. FileListPD uses convertToDom and
 * convertFromDomXML directly for each of its children. Every failure is logged and rethrown as a
 * PrivateDataException.
 */
package com.belnonex.iflow.common.server.privatedata;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileListElement implements PrivateData, Serializable {

  /**
   * The fields are public and read or assigned directly by FileListPD and by the static
   * converters; there are no accessors.
   */
  public String name;
  public String path;
  public String type;
  public String additionalInfo;
  
  static private DebugLog dLog = new DebugLog("FileListElement");

  /**
   * Default Constructor
   */
  public FileListElement() {
    // Every field starts as an empty string, so an element built this way gives convertToDom a
    // non-null value for each of the four attributes.
    name = "";
    type = "";
    path = "";
    additionalInfo = "";
  }

  /**
   * Includes just the essential parameters
   */
  public FileListElement(String name, String path) {
    this.name = name;
    this.path = path;
    this.type = "";
    this.additionalInfo = "";
  }

  public FileListElement(FileListElement fileListElement) {
    // This is a field-by-field copy that shares the same String instances.
    // FileListPD.getAllFileListElements uses it so that callers get separate objects.
    this.name = fileListElement.name;
    this.path = fileListElement.path;
    this.type = fileListElement.type;
    this.additionalInfo = fileListElement.additionalInfo;
  }
  
   /**
   * Includes just the essential parameters
   */
  public FileListElement(String name, String path, String type) {
    this.name = name;
    this.path = path;
    this.type = type;
    this.additionalInfo = "";
  }

  /**
   * Includes all the parameters
   */
  public FileListElement(String name, String path, String type,  String additionalInfo) {
    this.name = name;
    this.path = path;
    this.type = type;
    this.additionalInfo = additionalInfo;
    
  }

  /**
   * Given a PrivateData object, convert into an XML representation.
   */
  static public String convertToXML(PrivateData obj) throws PrivateDataException {
    // The trace text is only logged when the TRACE_INF flag is set.
    if (DebugLog.TRACE_INF) {
      dLog.prn(DebugLog.INF, "convertToXML(PrivateData)");
    }
    try {
      Document doc = DOMUtils.createDocument();
      doc.appendChild(convertToDom(doc, obj));
      return DOMUtils.convertDomToString(doc);
    }
    catch (Exception e) {
      // A failure inside convertToDom is already a PrivateDataException and gets wrapped a second
      // time here under the same error code.
      PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
      dLog.prn(DebugLog.ERR, "convertToXML: " + sof.getMessage());
      throw sof;
    }
  }

  /**
   * Given a PrivateData object, convert into an in-memory, unparsed Dom node .
   */
  static public Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException {
    if (DebugLog.TRACE_INF) {
      dLog.prn(DebugLog.INF, "convertToDom(org.w3c.dom.Element)");
    }
    // If obj is not a FileListElement, the cast throws ClassCastException, which is caught below
    // and reported as a conversion failure.
    try {
      //Allowed conversions:
      //  a) Casting the passed obj to FileListElement object and then obtaining its xml.
      FileListElement fle = (FileListElement) obj;
      
      //Storing the file info.
      Element elem = doc.createElement("FileListElement");
      // convertFromDomXML reads back these four attribute names exactly; renaming one here breaks
      // the round trip.
      elem.setAttribute("Name", fle.name);//allow duplicates
      elem.setAttribute("Type", fle.type);//allow duplicates
      elem.setAttribute("Path", fle.path);
      elem.setAttribute("AdditionalInfo", fle.additionalInfo);
      
      return elem;
    }
    catch (Exception e) {
      PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
      dLog.prn(DebugLog.ERR, "convertToDom: " + sof.getMessage());
      throw sof;
    }
  }

  /**
   * Given an xml string, convert into a PrivateData object.
   */
  static public PrivateData convertFromXML(String xmlString) throws PrivateDataException {
    if (DebugLog.TRACE_INF) {
      dLog.prn(DebugLog.INF, "convertFromXML(xmlString) " + xmlString);
    }
    try {
      Element root = DOMUtils.convertStringToDom(xmlString);
      return convertFromDomXML(root);
    }
    catch (Exception e) {
      // This catch also wraps PrivateDataExceptions thrown by convertFromDomXML, so callers see
      // FILELIST_XML_PARSING_FAILED with the original as its cause.
      PrivateDataException sof = new PrivateDataException(ErrorMessage.FILELIST_XML_PARSING_FAILED, e);
      dLog.prn(DebugLog.ERR, "convertFromXML: " + sof.getMessage());
      throw sof;
    }
  }

  /**
   * Given an unparsed Dom node, convert into a PrivateData object.
   */
  static public PrivateData convertFromDomXML(Element root) throws PrivateDataException {
    if (DebugLog.TRACE_INF) {
      dLog.prn(DebugLog.INF, "convertFromDomXML(org.w3c.dom.Element)");
    }
    
    // The tag is compared ignoring case, so "filelistelement" is accepted as well.
    if ( !(root.getTagName().equalsIgnoreCase("FileListElement")) ) {
      PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_FROM_XML,
          " root tag " + root.getTagName() + " missing");
      dLog.prn(DebugLog.ERR, "convertFromDomXML: " + sof.getMessage());
      throw sof;
    }
  
    // Only the attribute count is checked, not the names. An element with four unrelated
    // attributes passes, and each named attribute that is absent then reads as the empty string
    // that DOM getAttribute returns.
    if ( root.getAttributes().getLength() < 4 ) {
      PrivateDataException sof = new PrivateDataException(ErrorMessage.FILELIST_INVALID_ATTRIBUTES,
          "" + root.getAttributes().getLength());
      dLog.prn(DebugLog.ERR, "convertFromDomXML: " + sof.getMessage());
      throw sof;
    }
   
    // The fields start as empty strings and are overwritten from the attributes below.
    FileListElement fle = new FileListElement();
    try {
      //Obtaining the file attributes
      String fleName = root.getAttribute("Name");
      fle.type = root.getAttribute("Type");
      String flePath = root.getAttribute("Path");
      fle.additionalInfo = root.getAttribute("AdditionalInfo");
      
      fle.name = fleName;
      fle.path = flePath;
    }
    catch (Exception e) {
      PrivateDataException sof = new PrivateDataException(ErrorMessage.FILELIST_XML_PARSING_FAILED, e);
      dLog.prn(DebugLog.ERR, "convertFromDomXML: " + sof.getMessage());
      throw sof;
    }
    return fle;
  }

}
