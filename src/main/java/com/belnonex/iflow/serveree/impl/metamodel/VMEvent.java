/*
 * Wraps one workflow event with its data fields and its process and activity definition ids, and
 * renders it as an XPDLogEvents XML fragment. getXMLString writes a single XPDLogEvent element
 * containing the event's ids, a GMT timestamp, the event type and server name, one participant and
 * an optional DataFields list. Along the way, checkString escapes free text and getDoubleValue
 * rewrites decimal values. The getters expose the wrapped event's history id and timestamp and the
 * stored event type.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.server.dataobjects.AVLElement;

import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VMEvent implements Serializable
{
    /**
     * Supplies the instance id, timestamp, history id and responsible that getXMLString writes, so
     * it must be non-null before that method or the getters run.
     */
    private TWFEvent event;
    /**
     * May be null or empty, and then no DataFields element is written; each element and its ve
     * must be non-null when rendered.
     */
    private AVLElement[] udaList;
    private long procDefId;
    private long actDefId;
    /**
     * Written verbatim into the EventType attribute and returned by getEventType.
     */
    private String cvEventType;

    /**
     * Keeps the given references as they are, so later changes to the array's elements show up in
     * the XML.
     */
    public VMEvent(TWFEvent evt, AVLElement[] udas, long pDefId, long aDefId,String eventType) {
    	event = evt;
    	udaList = udas;
        procDefId = pDefId;
        actDefId = aDefId;
        cvEventType = eventType;
    }

     /**
      * Builds the XML in one pass over a StringWriter. Any exception, such as a
      * NumberFormatException from a bad decimal value, is rethrown unchanged.
      */
     public String getXMLString() throws Exception {
        StringWriter sw = new StringWriter();
        try {
            // A new formatter per call keeps this method free of shared SimpleDateFormat state.
            // With GMT set, a timeStamp of 0 renders as 1970-01-01T00:00:00, and milliseconds are
            // dropped.
            SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dtStr = formatter.format(new Date(event.timeStamp));
            sw.write("<XPDLogEvents> \n");
            sw.write(" <XPDLogEvent ");
            // workflow, parent and process instance ids are all the process instance id
            sw.write(" WorkflowInstanceId=\"");
            sw.write(Long.toString(event.processInstanceId));
            sw.write("\" ParentInstanceId=\"");
            sw.write(Long.toString(event.processInstanceId));
            sw.write("\" ProcessInstanceId=\"");
            sw.write(Long.toString(event.processInstanceId));
            sw.write("\" ProcessId=\"");
            sw.write(Long.toString(procDefId));
			sw.write("\" BlockId=\"-2\" "); // fixed dummy block id
            sw.write(" ActivityId=\"");
            sw.write(Long.toString(actDefId));
            sw.write("\" Timestamp=\"");
            sw.write(dtStr);
            sw.write("\" SequenceId=\"");
            sw.write(Long.toString(event.historyId));
            sw.write("\"");
            sw.write(" EventType=\"");
            sw.write(cvEventType);
            sw.write("\"");
            sw.write(" System=\"");
            sw.write(SystemEnvironment.vTWFServerName);
            sw.write("\"");
            sw.write(" ServerSeqId=\"-1\" > \n");
            sw.write(" <Participants> \n");
            sw.write(" <Participant ParticipantId=\"");
            // String.valueOf turns a null responsible into the text "null" instead of failing
            // inside checkString.
            sw.write(checkString(String.valueOf(event.responsible)));
            sw.write("\"");
            sw.write("/> \n");
            sw.write("</Participants> \n");
            if(udaList !=null && udaList.length > 0) {
                sw.write(" <DataFields> \n");

            	for(int i=0; i < udaList.length; i++) {
            		// Integer and long both map to "integer", and float and BigDecimal both map to
            		// "double"; a type matching none of the checks leaves Type as the empty
            		// string.
            		String type = "";
        			if(udaList[i].ve.type ==DataTypeEnum._DtString)
        				type="string";
        			if(udaList[i].ve.type ==DataTypeEnum._DtInteger)
        				type="integer";
        			if(udaList[i].ve.type ==DataTypeEnum._DtBoolean)
        				type="boolean";
        			if(udaList[i].ve.type ==DataTypeEnum._DtFloat)
        				type="double";
        			if(udaList[i].ve.type ==DataTypeEnum._DtLong)
        				type="integer";
        			if(udaList[i].ve.type ==DataTypeEnum._DtBigDecimal)
        				type="double";
        			if(udaList[i].ve.type ==DataTypeEnum._DtDate)
        				type="dateTime";

        			sw.write(" <DataField Id=\"");
                    // The Id comes from UdaNameSanitizer while Name is the escaped original, so
                    // the two attributes can differ for the same field.
                    sw.write(UdaNameSanitizer.getSanitizedString(udaList[i].name));
                    sw.write("\" Name=\"");
                    sw.write(checkString(String.valueOf(udaList[i].name)));
        			sw.write("\" Type=\"");
        			sw.write(type);
            		sw.write("\">");
            		// BigDecimal values pass through a double, so "12.50" is written as 12.5.
            		if(udaList[i].ve.type ==DataTypeEnum._DtBigDecimal){
            			String value =getDoubleValue(udaList[i].ve.value);
            			sw.write(checkString(value));
            		}

                    // string values are cut to 64 characters
                    else if (udaList[i].ve.type == DataTypeEnum._DtString
                            && udaList[i].ve.value.length() > 64) {
                        // The cut happens before escaping, so a value of 70 ampersands yields 64
                        // references of five characters each, 320 characters in all.
                        sw.write(checkString(udaList[i].ve.value.substring(0, 64)));
                    } else
                        sw.write(checkString(udaList[i].ve.value));
            		sw.write("</DataField> \n");
            	}
                sw.write(" </DataFields> \n");
                }
            sw.write(" </XPDLogEvent> \n");
            sw.write(" </XPDLogEvents> \n");

            return sw.toString();
        }  
        catch (Exception e) {
            throw e;
        } 
        finally {
            // The text has already been taken by toString, so closing here cannot change the
            // returned value.
            if (sw != null)
                sw.close();
        }
    }
     
    public long getHistoryId() {
    	  return event.historyId;
    }

    public String getEventType() {
        return cvEventType;
    }
    
    public long getTimeStamp() {
  	  return event.timeStamp;
    }
    
    public TWFEvent getTWFEvent() {
    	  return event;
    }

    /**
     * Replaces nine characters with numeric references and copies all others unchanged, so "a<b;"
     * becomes "a&#60;b&#59;". Escaped output passed in again is escaped a second time.
     */
    private String checkString(String str) {
		String doubleQuote = "&#34;";
		String singleQuote = "&#39;";
		String lessThan = "&#60;";
		String greaterThan = "&#62;";
		String ampersand = "&#38;";
		String semicolon = "&#59;";
		String leftSquareBracket = "&#91;";
		String rightSquareBracket = "&#93;";
		String backSlash = "&#92;";
		// Create a StringBuffer with an initial size equal to the size of the String passed in.
		StringBuffer validStr = new StringBuffer(str.length());
		char currentChar;

		for(int i = 0; i < str.length(); i++) {
			currentChar = str.charAt(i);
			switch(currentChar) {
				case '"' : { validStr.append(doubleQuote);
							  break;
						   }
				case '\'': { validStr.append(singleQuote);
							  break;
						   }
				case '<':  { validStr.append(lessThan);
							  break;
						   }
				case '>':  { validStr.append(greaterThan);
							  break;
						   }
				case '&':  { validStr.append(ampersand);
				     		  break;
						   }
				case '[':  { validStr.append(leftSquareBracket);
					 		  break;
						   }
				case ']':  { validStr.append(rightSquareBracket);
					  		  break;
						   }
				case '\\':  { validStr.append(backSlash);
				  		  break;
						   }		
				case ';':  { validStr.append(semicolon);
  		  				 break;
  		  				 }
				// Every other character, including non-ASCII ones, is copied unchanged.
				default:	validStr.append(currentChar);
							break;
			}
		}

		return validStr.toString();
	}
	
	/**
	 * Parses the text as a BigDecimal and prints its double value, so "1E+3" becomes "1000.0";
	 * text that is not a number throws NumberFormatException to the caller.
	 */
	private String getDoubleValue(String value) {
		BigDecimal bigD =new BigDecimal(value);
		return String.valueOf(bigD.doubleValue()); 
  }
 }
