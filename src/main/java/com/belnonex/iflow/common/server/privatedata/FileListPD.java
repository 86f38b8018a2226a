/*
 * Keeps an ordered list of FileListElement entries, looked up by name, and stores it either by
 * Java serialization or as XML. In the byte form, convertToByteArray serializes the whole object,
 * and convertFromByteArray reads it back through a stream that refuses any class outside a fixed
 * list. In the XML form, a FileListPD root element holds one FileListElement child per entry in
 * list order, and FileListElement's own converters handle each entry. The lookup, delete and
 * modify methods scan the list from the start and act on the first entry whose name equals the
 * given one.
 */
package com.belnonex.iflow.common.server.privatedata;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileListPD implements PrivateData, Serializable {

  /**
   * Holds FileListElement objects only; every method casts entries back, so any other type added
   * here causes ClassCastException. Names are not forced to be unique.
   */
  public Vector fileListVec = new Vector();
  
  static private DebugLog dLog = new DebugLog("FileListPD");

  /**
   * Returns the File List PData as a byte array.
   */
  static public byte[] convertToByteArray(PrivateData obj) throws java.io.IOException, java.lang.ClassNotFoundException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    
    try {
      // Any failure while serializing becomes an IOException that keeps only the text of the
      // original exception.
      oos.writeObject(obj);
    }
    catch (Exception e) {
      IOException sof = new IOException(e.toString());
      dLog.prn(DebugLog.ERR, "convertToByteArray: " + sof.getMessage());
      throw sof;
    }

    baos.close();
    oos.close();

    // Closing a ByteArrayOutputStream has no effect on its buffer, so the bytes are still
    // available here.
    return baos.toByteArray();
  }

  /**
   * Given a byte array, converts into a File List PD object.
   */
  static public PrivateData convertFromByteArray(byte[] byteArray) throws java.io.IOException, java.lang.ClassNotFoundException {
    ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
    // resolveClass refuses every class except the five listed, throwing InvalidClassException
    // before that class is resolved. A stream with a FileListPD, its Vector, the Vector's Object[]
    // storage, FileListElement entries and String fields passes this check.
    ObjectInputStream ois = new ObjectInputStream(bais) {
      protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        if (!name.equals(FileListPD.class.getName())
            && !name.equals(FileListElement.class.getName())
            && !name.equals(Vector.class.getName())
            && !name.equals(Object[].class.getName())
            && !name.equals(String.class.getName())) {
          throw new InvalidClassException(name, "Unexpected class in File List data");
        }
        return super.resolveClass(desc);
      }
    };
    FileListPD obj = new FileListPD();

    // A stream whose top object is an allowed type other than FileListPD, such as a bare Vector,
    // passes the filter but fails this cast with ClassCastException.
    obj = (FileListPD) ois.readObject();

    bais.close();
    ois.close();
 
    return obj;
  }

  
  //Interface Functions

  /**
   * Adds a FileListElement to the FileListPD.
   */
  public void addFileListElement(FileListElement fileListElement) {
    // The entry is appended at the end without checking for an existing entry with the same name.
    fileListVec.addElement(fileListElement);
  }

  /**
   * Deletes a FileListElement to the FileListPD given the name.
   */
  public void deleteFileListElement(String fileName) {
    // Only the first matching entry is removed. If there is no match, the list is left unchanged,
    // and a null fileName never matches.
    int size = fileListVec.size();
    for (int i = 0 ; i < size ; i++) {
      if(((FileListElement)fileListVec.elementAt(i)).name.equals(fileName)) {
        fileListVec.removeElementAt(i);
        return;
      }
    }
  }

  /**
   * Retrieves a FileListElement given its name.
   */  
  public FileListElement getFileListElement(String fileName) {
    // Returns the stored object itself, not a copy, so changes to it change the list; null means
    // no entry has that name.
    int size = fileListVec.size();
    for (int i = 0 ; i < size ; i++) {
      if(((FileListElement)fileListVec.elementAt(i)).name.equals(fileName)) {
        return (FileListElement) fileListVec.elementAt(i);
      }
    }
    return null;
  }

  /**
   * Modifies a FileListElement already present in the FileListPD 
   * given its name.
   */  
  public void modifyFileListElement(FileListElement fileListElement) {
    // The first match is removed and the new element is appended at the end, so the order changes.
    // For example, modifying b in [a, b, c] gives [a, c, b]. If no name matches, nothing is added.
    int size = fileListVec.size();
    for (int i = 0 ; i < size ; i++) {
      if(((FileListElement)fileListVec.elementAt(i)).name.equals(fileListElement.name)) {
        fileListVec.removeElementAt(i);
        fileListVec.addElement(fileListElement);
        return;
      }
    }
  }
  
  /**
   * Retrieves an array of all the file names contained in the FileListPD.
   */
  public String[] getAllFileNames() {
    int size = fileListVec.size();
    String[] fileNames = new String[size];
    for (int i = 0 ; i < size ; i++) {
      // The names are returned in list order, each as a new String.
      fileNames[i] = new String(((FileListElement)fileListVec.elementAt(i)).name);
    }
    return fileNames;
  }
  
  /**
   * Retrieves an array of all the FileListElements
   * contained in the FileListPD.
   */
  public FileListElement[] getAllFileListElements() {
    int size = fileListVec.size();
    FileListElement[] fleList = new FileListElement[size];
    for (int i = 0 ; i < size ; i++) {
      // Each entry is copied, so changing the returned elements leaves the list untouched.
      fleList[i] = new FileListElement(((FileListElement)fileListVec.elementAt(i)));
    }
    return fleList;
  }

  /**
   * Using the FileListPD, construct an XML String for the document.
   */
  static public String convertToXML(PrivateData obj) throws PrivateDataException {
    if (DebugLog.TRACE_INF) {
      dLog.prn(DebugLog.INF, "convertToXML(PrivateData)");
    }
    try {
      Document doc = DOMUtils.createDocument();
      doc.appendChild(convertToDom(doc, obj));
      return DOMUtils.convertDomToString(doc);
    }
    catch (Exception e) {
      PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
      dLog.prn(DebugLog.ERR, "convertToXML: " + sof.getMessage());
      throw sof;
    }
  }

  /**
   * Using the FileListPD, build the DOM element holding its FileListElements.
   */
  static public Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException {
    if (DebugLog.TRACE_INF) {
      dLog.prn(DebugLog.INF, "convertToDom(org.w3c.dom.Element)");
    }
    try {
      //Allowed conversions:
      //  a) Casting the passed obj to FileListPD object and then obtaining its xml.
      FileListPD fl = (FileListPD) obj;
      // The root is FileListPD, with one child per entry in list order; convertFromDomXML expects
      // this layout.
      Element elem = doc.createElement("FileListPD");

      int size = fl.fileListVec.size();
      FileListElement pd;

      //Storing the FileListElements
      for (int i = 0; i < size; i++) {
        pd = (FileListElement) fl.fileListVec.elementAt(i);
        // A PrivateDataException from an entry is caught below and wrapped again.
        Element elem1 = FileListElement.convertToDom(doc, pd);
        elem.appendChild(elem1);
      }

      return elem;
    }
    catch (Exception e) {
      PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
      dLog.prn(DebugLog.ERR, "convertToDom: " + sof.getMessage());
      throw sof;
    }
  }

  /**
   * Converts an XML string to the FileListPD.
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
      PrivateDataException sof = new PrivateDataException(ErrorMessage.FILELIST_XML_PARSING_FAILED, e);
      dLog.prn(DebugLog.ERR, "convertFromXML: " + sof.getMessage());
      throw sof;
    }
  }

  /**
   * Converts the XML elements to the FileListPD.
   */
  static public PrivateData convertFromDomXML(Element root) throws PrivateDataException {
    if (DebugLog.TRACE_INF) {
      dLog.prn(DebugLog.INF, "convertFromDomXML(org.w3c.dom.Element)");
    }
    FileListPD fl = new FileListPD();
    // The root tag is compared ignoring case, as in FileListElement.
    if (!(root.getTagName().equalsIgnoreCase("FileListPD"))) {
      PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_FROM_XML,
          " root tag " + root.getTagName() + " missing");
      dLog.prn(DebugLog.ERR, "convertFromDomXML: " + sof.getMessage());
      throw sof;
    }

    new FileListElement();
    try {
      //Obtaining the FileList Element attributes
      Enumeration sElements = DOMUtils.getChildElements(root); //The child elements of the document root are the FileListElements(files).
      while (sElements.hasMoreElements()) {
        Element e = (Element) sElements.nextElement();
        // Each child goes through FileListElement.convertFromDomXML, so a single child with
        // another tag or with fewer than four attributes fails the whole parse.
        if (e.getTagName() != null) {
            fl.fileListVec.addElement(FileListElement.convertFromDomXML(e));
        }
      }
    }
    catch (Exception e) {
      // Any failure, including one raised by an entry, is reported as FILELIST_XML_PARSING_FAILED,
      // and no partial list is returned.
      PrivateDataException sof = new PrivateDataException(ErrorMessage.FILELIST_XML_PARSING_FAILED, e);
      dLog.prn(DebugLog.ERR, "convertFromXML: " + sof.getMessage());
      throw sof;
    }
    return fl;
  }


}
