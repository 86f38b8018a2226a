/*
 * Carries the history data for one process event: an array of tracked UDA change records and a
 * process error message. An instance is either built directly or derived from previous and current
 * name/value lists, which are compared name by name to produce change records with numeric
 * operation codes. The struct converts to an XML string rooted at HistoryEventData and back again.
 * For storage, that XML string is Java-serialized to bytes, and reading the bytes back accepts
 * only a serialized String. Conversion failures are logged and rethrown as PrivateDataException,
 * and a static helper maps requested history field codes onto a fixed eleven-slot array.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.model.wfcore.DataItemRefImpl;
import com.belnonex.iflow.model.wfcore.TrackedUDARecordImpl;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;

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
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HistoryEventDataStruct 
implements Serializable {
	private static final long serialVersionUID = 1L;
   /**
    * The no-arg constructor leaves this as an empty array. The other constructors and the setter
    * store whatever array reference they are given, which may be null.
    */
   private TrackedUDARecord[] trackedUDAs = null;
   private String processErrorMessage = "";
   private static DebugLog dLog = new DebugLog("HistoryEventDataStruct");

   public HistoryEventDataStruct() {
      trackedUDAs = new TrackedUDARecord[0];
      processErrorMessage = "";
   }
   
   public HistoryEventDataStruct(TrackedUDARecord[] p_trackedUDAs, String p_processErrorMessage) {
      trackedUDAs = p_trackedUDAs;
      processErrorMessage = p_processErrorMessage;
   }

   /**
    * The error message is set first. The records are then derived by comparing the two lists in
    * convertNVS2TrackedUDARecord, and any failure there propagates out of the constructor.
    */
   public HistoryEventDataStruct(NameValueStruct[] prevUdaList, NameValueStruct[] curUdaList, String p_processErrorMessage) throws Exception {
     processErrorMessage = p_processErrorMessage;
     trackedUDAs = convertNVS2TrackedUDARecord(prevUdaList, curUdaList);
   }
   

   public void setTrackedUDARecord(TrackedUDARecord[] tUdaRec) {
      trackedUDAs = tUdaRec;
   }
   
   public void setProcessErrorMessage(String errMsg) {
   	processErrorMessage = errMsg;
   }
   
   public TrackedUDARecord[] getTrackedUDARecord() {
      return trackedUDAs;
   }
   
   public String getProcessErrorMessage() {
   	return processErrorMessage;
   }
   
   /**
    * Builds a new DOM document whose single root is the element from convertToDom, then serializes
    * it to a string. Any failure, including one during serialization, is logged and rethrown as
    * PrivateDataException with UNABLE_TO_CONVERT_DATA_TO_XML.
    */
   public static String convertToXML(HistoryEventDataStruct eventDataStruct) throws Exception {
   	if (DebugLog.TRACE_INF)
         dLog.prn(DebugLog.INF, "convertToXML(HistoryEventDataStruct)");

   	try {
         // create XML Document object
         Document doc = DOMUtils.createDocument();

         Element dataElem = convertToDom(doc, eventDataStruct);
         doc.appendChild(dataElem);
      
         return DOMUtils.convertDomToString(doc);
      }
      catch( Exception e ) {
          PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
          dLog.prn(DebugLog.ERR, "convertToXML: " +sof.getMessage());
          throw sof;
      }
   }

   public static Element convertToDom(Document doc, HistoryEventDataStruct eventDataStruct) throws PrivateDataException {
     	if (DebugLog.TRACE_INF)
         dLog.prn(DebugLog.INF, "convertToDom(Document, HistoryEventDataStruct)");
     	
     	// Returns null rather than throwing when either argument is missing.
     	if (eventDataStruct == null || doc == null) return null; 
      TrackedUDARecord[] tUDAs = eventDataStruct.getTrackedUDARecord();
      
      try {
      	Element rootElem = doc.createElement("HistoryEventData");
      	
      	Element tudasElem = doc.createElement("TrackedUDAs");

      	// A null or empty record array still produces an empty TrackedUDAs element, so the root
      	// always gets both of its child elements.
      	if (tUDAs != null) {
      		if (tUDAs.length > 0){
		         for (int i = 0; i < tUDAs.length; i++) {
		             Element tudaElem = doc.createElement("TrackedUDA");
		             tudaElem.setAttribute("Name",tUDAs[i].getName());
		             tudaElem.setAttribute("Type",tUDAs[i].getType());
		             // The operation code is written as decimal text, so 3 becomes "3".
		             // convertFromDomXML reads it back with Integer.parseInt.
		             tudaElem.setAttribute("Operation",Integer.toString(tUDAs[i].getUDAOperation()));
		             
		             Element oldValElem = doc.createElement("OldValue");
		             String oldVal = tUDAs[i].getOldValue();
		             // Null old or new values are written as empty text, so after a round trip
		             // they come back as empty strings rather than null.
		             if (oldVal == null)
		             	oldVal = "";
		             
		             oldValElem.appendChild(doc.createTextNode(oldVal));
		             
		             Element newValElem = doc.createElement("NewValue");
		             String newVal = tUDAs[i].getNewValue();
		             if (newVal == null)
		             	newVal = "";
		             
		             newValElem.appendChild(doc.createTextNode(newVal));
		             
		             tudaElem.appendChild(oldValElem);
		             tudaElem.appendChild(newValElem);
		             
		             tudasElem.appendChild(tudaElem);
		         }
      		}
      	}
      	
         rootElem.appendChild(tudasElem);
         
         Element errMsgElem = doc.createElement("ProcessErrorMessage");
         errMsgElem.appendChild(doc.createTextNode(eventDataStruct.getProcessErrorMessage()));
         
         rootElem.appendChild(errMsgElem);
         
       	return rootElem;
      }
      catch( Exception e ) {
          PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
          dLog.prn(DebugLog.ERR, "convertToDom: " +sof.getMessage());
          throw sof;
      }
   }
   
   public static HistoryEventDataStruct convertFromXML(String xmlString) throws Exception {
   	if (DebugLog.TRACE_INF)
         dLog.prn(DebugLog.INF, "convertFromXML (xmlString) : " +xmlString);

   	try {
   		// Null or empty input returns a default struct with no records and an empty message,
   		// without any parsing.
   		if (xmlString == null || xmlString.length() == 0) return new HistoryEventDataStruct();
   		
   		// Input with no "<?" marker is treated as a plain error message. It is wrapped in a
   		// struct, converted to XML and then parsed like any other XML, so "timeout" comes back as
   		// a struct with no records and the message "timeout".
   		if (xmlString.indexOf("<?") == -1) { // this is string - construct default object!
   			HistoryEventDataStruct hs = new HistoryEventDataStruct(new TrackedUDARecord[0], xmlString);
   			xmlString = convertToXML(hs);
   		}
         // parse XML string
         Element root = DOMUtils.convertStringToDom(xmlString);
         return convertFromDomXML(root); 
      }
      catch( Exception e ) {
          PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_FROM_XML, e);
          dLog.prn(DebugLog.ERR, "convertFromXML: " +sof.getMessage());
          throw sof;
      }
   }
   
   public static HistoryEventDataStruct convertFromDomXML(Element root) throws Exception {
   	if (DebugLog.TRACE_INF)
         dLog.prn(DebugLog.INF, "convertFromDomXML(Element)");
   	// This root check sits outside the try, so a wrong root throws XML_PARSING_FAILED directly.
   	// When the call comes from convertFromXML, that exception is wrapped again as
   	// UNABLE_TO_CONVERT_DATA_FROM_XML. Tag names here and below are matched ignoring case.
   	if (!root.getTagName().equalsIgnoreCase("HistoryEventData")) { 
          PrivateDataException sof = new PrivateDataException(ErrorMessage.XML_PARSING_FAILED, root.getTagName());
          dLog.prn(DebugLog.ERR, "convertFromXML: " +sof.getMessage());
          throw sof;
      }
   	
      // Starting from the no-arg state means a document without TrackedUDAs or ProcessErrorMessage
      // keeps an empty array or an empty message for that part.
      HistoryEventDataStruct eventDataStruct = new HistoryEventDataStruct();
      try {
         for ( Enumeration en = DOMUtils.getChildElements(root); en.hasMoreElements(); ) {
             Element e = (Element)en.nextElement();
             if (e.getTagName() == null)  
             	continue;
             
             if (e.getTagName().equalsIgnoreCase("TrackedUDAs")) {
                Vector vect = new Vector();
                for ( Enumeration en1 = DOMUtils.getChildElements(e); en1.hasMoreElements(); ) {
                    Element e1 = (Element)en1.nextElement();
                    // Children of TrackedUDAs other than TrackedUDA are skipped.
                    if (e1.getTagName() == null || !e1.getTagName().equalsIgnoreCase("TrackedUDA")) 
                    	continue;

                    TrackedUDARecordImpl tUDA = new TrackedUDARecordImpl();
                    tUDA.setName(e1.getAttribute("Name"));
                    tUDA.setType(e1.getAttribute("Type"));
                    // getAttribute returns an empty string for a missing attribute. A record
                    // without Operation therefore makes parseInt throw, and the whole conversion
                    // fails.
                    tUDA.setUDAOperation(Integer.parseInt(e1.getAttribute("Operation")));
                    
                    for ( Enumeration en2 = DOMUtils.getChildElements(e1); en2.hasMoreElements(); ) {
                        Element e3 = (Element)en2.nextElement();
                        if (e3.getTagName() == null) 
                        	continue;
                        
                        // OldValue and NewValue may appear in either order. If one repeats, its
                        // last occurrence wins.
                        if (e3.getTagName().equalsIgnoreCase("OldValue")) {
                        	String txtVal = DOMUtils.textValueOf(e3, false);
                        	tUDA.setOldValue(txtVal);
                        }
                        else if (e3.getTagName().equalsIgnoreCase("NewValue")) {
                        	String txtVal = DOMUtils.textValueOf(e3, false);
                        	tUDA.setNewValue(txtVal);
                        }
                        // else ignore!
                    }
                    
                    vect.add(tUDA);
                }
                
                TrackedUDARecord[] tUDAs = new TrackedUDARecordImpl[vect.size()];
                vect.copyInto(tUDAs);
                
                // If the document holds several TrackedUDAs elements, each one replaces the
                // records set by the one before it.
                eventDataStruct.setTrackedUDARecord(tUDAs);
             }
             else if (e.getTagName().equalsIgnoreCase("ProcessErrorMessage")) {
             	eventDataStruct.setProcessErrorMessage(DOMUtils.textValueOf(e, false));
             }
             // else ignore!
         }      

         return eventDataStruct;         
      }
      catch( Exception e ) {
         PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_FROM_XML, e);
         dLog.prn(DebugLog.ERR, "convertFromDomXML: " +sof.getMessage());
         throw sof;
      }
   }
   
   /**
    * Produces the byte form that convertFromByteArray reads: the XML string from convertToXML,
    * Java-serialized as a String object.
    */
   public static byte[] convertToByteArray(HistoryEventDataStruct eventDataStruct) throws Exception {
   	String xmlForm = convertToXML(eventDataStruct);
   	
   	return convertObjectToByteArray(xmlForm);
   }
   
   /**
    * Returns null input unchanged. Otherwise it returns a new array holding, in their original
    * order, only the entries whose attribute DataAttributes.isUdaTrackable accepts.
    */
   private NameValueStruct[] getTrackableUDAs(NameValueStruct[] nvs) throws Exception {
      if (nvs == null) {
      	return nvs;
      }

      Vector vect = new Vector();
      
      for (int i = 0; i < nvs.length; i++){
         if (DataAttributes.isUdaTrackable(nvs[i].attribute))
            vect.add(nvs[i]);
      }

      NameValueStruct[] newNvs = new NameValueStruct[vect.size()];
      vect.copyInto(newNvs);
      
      return newNvs;
   }
   
   /**
    * Compares the previous and current lists and returns one record per tracked difference,
    * matching names case-insensitively through upper-cased hash keys. The codes are: 4 for entries
    * of an all-new current list; 1 for a name only in current; 5 when the previous entry is
    * untracked and the current one tracked; 3 when both are tracked with different values; 6 when
    * the previous entry is tracked and the current one untracked; 2 for a name only in previous.
    * Both tracked with equal values gives no record.
    */
   private TrackedUDARecord[] convertNVS2TrackedUDARecord(NameValueStruct[] prevNVS, NameValueStruct[] curNVS) throws Exception {
   	if (DebugLog.TRACE_INF)
         dLog.prn(DebugLog.INF, "convertNVS2TrackedUDARecord()");
   	
   	TrackedUDARecordImpl[] tudas = new TrackedUDARecordImpl[0];
   	Vector vect = new Vector();
   	
   	Hashtable prevNVSHash = convertNVS2Hashtable(prevNVS);
   	Hashtable curNVSHash = convertNVS2Hashtable(curNVS);

   	// if the previous NVS is null, all are to be considered new so everything is logged as insert
   	// if the previous NVS is not null, then: 
   	// for each member in the current nvs, check if they exist in prevnvs, if it exists then its an update, else its an insert
      if (prevNVS == null || prevNVS.length == 0) {
         if (curNVS != null && curNVS.length > 0) {
            for (int i = 0; i < curNVS.length; i++) {
               if (DataAttributes.isUdaTrackable(curNVS[i].attribute)) {
                  TrackedUDARecordImpl tuda = new TrackedUDARecordImpl();
                  tuda.setName(curNVS[i].name);
                  tuda.setType(DataItemRefImpl.convTypeServerToModel(curNVS[i].ve.type));
                  tuda.setUDAOperation(4);
                  tuda.setOldValue("");
                  tuda.setNewValue(curNVS[i].ve.value);
                  
                  vect.add(tuda);
               }
            }
            
           	tudas = new TrackedUDARecordImpl[vect.size()];
           	vect.toArray(tudas);
            return tudas;
         }
      }
      
      // Hashtable iteration order is unspecified, so records from here on are not in input order.
      vect = new Vector();
      Enumeration en = curNVSHash.keys();
      while(en.hasMoreElements()) {
      	TrackedUDARecordImpl tuda = new TrackedUDARecordImpl();
         String udaName = (String) en.nextElement();
         NameValueStruct pNvs = (NameValueStruct)prevNVSHash.get(udaName);
			NameValueStruct cNvs = (NameValueStruct)curNVSHash.get(udaName);

         // Current entries that isUdaTrackable rejects are skipped here, and their previous
         // entries stay in prevNVSHash for the second loop.
         if (DataAttributes.isUdaTrackable(cNvs.attribute)) {
            // Removing each handled name leaves prevNVSHash holding only names this loop did not
            // report, and the second loop checks those.
            prevNVSHash.remove(udaName);

            tuda.setName(cNvs.name);
            
            if (pNvs == null) { // its an insert
            	tuda.setType(DataItemRefImpl.convTypeServerToModel(cNvs.ve.type));
     				tuda.setUDAOperation(1);
     				tuda.setNewValue(cNvs.ve.value);
     				tuda.setOldValue("");
     				vect.addElement(tuda);
            }
            else {
	            boolean add2List = false;
		   			tuda.setType(DataItemRefImpl.convTypeServerToModel(cNvs.ve.type));
	            if (!DataAttributes.isUdaTrackable(pNvs.attribute)) {
	               tuda.setUDAOperation(5);
	               add2List = true;
	            }
	            else if (DataAttributes.isUdaTrackable(pNvs.attribute) && !cNvs.ve.value.equals(pNvs.ve.value))  {
	               tuda.setUDAOperation(3);
	               add2List = true;
	            }
	
   				tuda.setNewValue(cNvs.ve.value);
   				tuda.setOldValue(pNvs.ve.value);
					if (add2List)
   					vect.addElement(tuda);
            }
         }
      }
         
      // The previous names left here are either absent from the current list or present there but
      // untracked.
      Enumeration en1 = prevNVSHash.keys();
		while (en1.hasMoreElements()) {
			String udaName = (String)en1.nextElement();
         NameValueStruct pNvs = (NameValueStruct)prevNVSHash.get(udaName);
			NameValueStruct cNvs = (NameValueStruct)curNVSHash.get(udaName);
			TrackedUDARecordImpl tuda = new TrackedUDARecordImpl();
			
			// Untracked previous entries produce no record.
			if (DataAttributes.isUdaTrackable(pNvs.attribute)) {
				tuda.setName(pNvs.name);
   			tuda.setType(DataItemRefImpl.convTypeServerToModel(pNvs.ve.type));
   			tuda.setOldValue(pNvs.ve.value);
   			
					// A name gone from the current list gets code 2 and an empty new value. A name
					// still present but untracked in the current list gets code 6 with its current
					// value.
					if (curNVSHash.get(udaName) == null) {
					   tuda.setUDAOperation(2);
					   tuda.setNewValue("");
					}
					else {
					   tuda.setUDAOperation(6);
					   tuda.setNewValue(cNvs.ve.value);
					}

					vect.addElement(tuda);

			}
		}


		tudas = new TrackedUDARecordImpl[vect.size()];
     	vect.copyInto(tudas);
      return tudas;
   }
   

   /**
    * Keys are upper-cased names, so "Amount" and "AMOUNT" share one key and the later array entry
    * replaces the earlier one. Null or empty input yields an empty table.
    */
   private Hashtable convertNVS2Hashtable(NameValueStruct[] nvs) throws Exception {
   	Hashtable hash = new Hashtable();
   	if (nvs == null || nvs.length == 0) {
   		return hash;
   	}

		// construct a hashtable of the nvs objects for easy reference - use the upper-cased uda name as the key
 		for (int i = 0; i < nvs.length; i++)
 			hash.put(nvs[i].name.toUpperCase(), nvs[i]);

		return hash;
   }

  

   /**
    * Java-serializes any object into a byte array. The ObjectOutputStream is closed before
    * toByteArray is read, which flushes its buffered data into the array. Closing a
    * ByteArrayOutputStream has no effect, so closing it first loses nothing.
    */
   public static byte[] convertObjectToByteArray(Object obj) throws IOException {
     ByteArrayOutputStream baos = new ByteArrayOutputStream();
     ObjectOutputStream oos = new ObjectOutputStream(baos);
       
     oos.writeObject(obj);
       
     baos.close();
     oos.close();
       
     return baos.toByteArray();
   }
   
   public static HistoryEventDataStruct convertFromByteArray(byte[] byteArray) throws Exception {
   	// Null or empty bytes return a default struct without opening a stream.
   	if (byteArray == null || byteArray.length == 0) return new HistoryEventDataStruct();
   	String xml = "";
   	
   	ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
     ObjectInputStream ois = new ObjectInputStream(bais) {
        // The stream resolves only java.lang.String. Any other class in the data, and any dynamic
        // proxy, raises InvalidClassException and ends the read.
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
           if (!String.class.getName().equals(desc.getName()))
              throw new InvalidClassException(desc.getName(), "unexpected class in history event data");
           return super.resolveClass(desc);
        }

        protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
           throw new InvalidClassException("proxy", "unexpected class in history event data");
        }
     };
       
     Object obj = ois.readObject();
     // A serialized null is not a String, so xml stays empty and convertFromXML returns a default
     // struct.
     if (obj instanceof String) {
     	xml = (String)obj;
     }

     return convertFromXML(xml);
	}
   
   /**
    * Maps requested codes onto eleven slots. Codes 30 to 40 each fill the slot at index code minus
    * 30, and codes 43 and 44 both put 40 into index 10. For example, {31, 43} gives 31 at index 1,
    * 40 at index 10 and 41 everywhere else. Any other code, 41 included, throws with
    * INVALID_INPUT_PARAMETER. An empty input returns all 41s, and duplicate codes change nothing.
    */
   public static int[] getAdjustedFields(int[] processHistoryFields) throws Exception {
     // each known history type marks its own slot; slots not requested stay 41
     int noOfAdjustedFields = 11;
     int[] adjustedProcessHistoryFields = new int[noOfAdjustedFields]; 
     
     for (int i = 0; i < noOfAdjustedFields ; i++ ) {
       adjustedProcessHistoryFields[i] = 41;
     }
     
     
     for (int i = 0; i < processHistoryFields.length ; i++) {
       if (processHistoryFields[i] == 30) {
         adjustedProcessHistoryFields[0] = 30;
       } else if (processHistoryFields[i] == 31) {
         adjustedProcessHistoryFields[1] = 31;
       } else if (processHistoryFields[i] == 32) {
         adjustedProcessHistoryFields[2] = 32;
       } else if (processHistoryFields[i] == 33) {
         adjustedProcessHistoryFields[3] = 33;
       } else if (processHistoryFields[i] == 34) {
         adjustedProcessHistoryFields[4] = 34;
       } else if (processHistoryFields[i] == 35) {
         adjustedProcessHistoryFields[5] = 35;
       } else if (processHistoryFields[i] == 36) {
         adjustedProcessHistoryFields[6] = 36;
       } else if (processHistoryFields[i] == 37) {
         adjustedProcessHistoryFields[7] = 37;
       } else if (processHistoryFields[i] == 38) {
         adjustedProcessHistoryFields[8] = 38;
       } else if (processHistoryFields[i] == 39) {
         adjustedProcessHistoryFields[9] = 39;
       } else if (processHistoryFields[i] == 40) {
         adjustedProcessHistoryFields[10] = 40;
       } else if (processHistoryFields[i] == 43) {
          adjustedProcessHistoryFields[10] = 40;
       } else if (processHistoryFields[i] == 44) {
          adjustedProcessHistoryFields[10] = 40;
       } else {
         throw new Exception(ErrorMessage.getErrorString(ErrorMessage.INVALID_INPUT_PARAMETER));
       }
     }
     
     return adjustedProcessHistoryFields;
     
   }
   
}
