/*
 * Groups one time spec with an ordered array of task specs and converts the whole group to and
 * from a ServerTimer XML element. Writing goes convertSTToXML then convertToDom, which delegates
 * the time spec to TimerTimeSpec.convertToDom and each task to the converter of its concrete
 * class, chosen by instanceof. Reading goes convertSTFromXML then convertFromDomXML, which walks
 * the root's child elements, routes each by tag name to the same converters, and collects tasks in
 * document order. Every failure along either path reaches the caller as a PrivateDataException.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerTimer extends Timer {
	public TimerTimeSpec timeSpec; // one spec's for all process timer task spec's
	/**
	 * Order matters: convertToDom writes tasks in array order and convertFromDomXML rebuilds them
	 * in the order their elements appear.
	 */
	public TimerTaskSpec[] tasks;

	private static DebugLog dLog = new DebugLog("ServerTimer");

	public ServerTimer() {    
	}

	public ServerTimer(TimerTimeSpec timeSpec, TimerTaskSpec[] tasks) {
		this.timeSpec = timeSpec;
		this.tasks = tasks;
	}
  
	public TimerTimeSpec getTimeSpec() {
		return timeSpec;
	}
  
	public void setTimeSpec(TimerTimeSpec timeSpec) {
		this.timeSpec = timeSpec;
	}

	public TimerTaskSpec[] getTaskSpecs() {
		return tasks;
	}
  
	public void setTaskSpecs(TimerTaskSpec[] tasks) {
		this.tasks = tasks;
	}
  
   
	public static String convertSTToXML ( ServerTimer obj ) throws PrivateDataException {
		if ( DebugLog.TRACE_INF )  dLog.prn ( DebugLog.INF , "convertSTToXML(PrivateData)" );
		try{
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc,obj));
			return DOMUtils.convertDomToString( doc ) ;
		}catch (Exception e){
			PrivateDataException sof = new PrivateDataException( ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn (DebugLog.ERR, "convertSTToXML: " + sof.getMessage());
			throw sof;
		}
	}
	
	public static Element convertToDom (Document doc, ServerTimer st) throws PrivateDataException{
		if (DebugLog.TRACE_INF) dLog.prn ( DebugLog.INF , "convertToDom(Document, PrivateData)" );

		try{
			Element elem = doc.createElement("ServerTimer");
			// instanceof is false for null, so a timer without a time spec writes only task
			// elements.
			if(st.timeSpec instanceof TimerTimeSpec )
				elem.appendChild(TimerTimeSpec.convertToDom(doc,st.timeSpec));
			// A null tasks array fails here with a NullPointerException, which the catch below
			// reports as UNABLE_TO_CONVERT_DATA_TO_XML.
			for(int i =0 ; i < st.tasks.length ; i++){
				Element elem1 = null;
				// Only these three task classes have a writer here; a task of any other class
				// reaches the else branch and stops the whole conversion.
				if(st.tasks[i] instanceof ScriptTimerTaskSpec)
					elem1 = ScriptTimerTaskSpec.convertToDom(doc,st.tasks[i]);
				else if(st.tasks[i] instanceof CreateProcTimerTaskSpec)
					elem1 = CreateProcTimerTaskSpec.convertToDom(doc,st.tasks[i]);
				else if(st.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec)
					elem1 = ExecuteJavaActionSetTimerTaskSpec.convertToDom(doc,st.tasks[i]);
				else
				{
					// This exception is thrown inside the try, so the catch below replaces its
					// code with UNABLE_TO_CONVERT_DATA_TO_XML and keeps it as the cause.
					PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, st.tasks[i].toString());
					dLog.prn ( DebugLog.ERR, "convertToXML: " + sof.getMessage() ) ;
					throw sof;
				}
				elem.appendChild(elem1);
			}
			return elem;
		  }catch (Exception e){
			PrivateDataException sof = new PrivateDataException( ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn (DebugLog.ERR,"convertToDom: " + sof.getMessage()); 
			throw sof;
		  }
	}
	
	public static ServerTimer convertSTFromXML( String xmlString ) throws PrivateDataException {
		if ( DebugLog.TRACE_INF ) dLog.prn ( DebugLog.INF, "convertSTFromXML (xmlString) : " + xmlString ) ;
		try {
			Element root = DOMUtils.convertStringToDom( xmlString );
			return convertFromDomXML( root );
		}catch (Exception e){
			PrivateDataException sof = new PrivateDataException( ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn ( DebugLog.ERR, "convertSTFromXML: " + sof.getMessage() ) ;
			throw sof;
		}
	}
  
	public static ServerTimer convertFromDomXML(Element root) throws PrivateDataException {
		if ( DebugLog.TRACE_INF ) dLog.prn ( DebugLog.INF, "convertFromDomXML(Element)" ) ;
		// Either ProcessTimer or ServerTimer, in any letter case, is accepted as the root tag,
		// while convertToDom writes ServerTimer.
		if ( !root.getTagName().equalsIgnoreCase("ProcessTimer") && !root.getTagName().equalsIgnoreCase("ServerTimer")){
			PrivateDataException sof = new PrivateDataException( ErrorMessage.TIMER_XML_PARSING_FAILED, root.getTagName());
			dLog.prn ( DebugLog.ERR, "convertSTFromXML: " + sof.getMessage() ) ;
			throw sof;
		}

		try{
			ServerTimer st = new ServerTimer();
			Enumeration sElements = DOMUtils.getChildElements(root);
			Vector vec = new Vector();
			
			while(sElements.hasMoreElements()){
				Element e = (Element) sElements.nextElement(); 

				if(e.getTagName() == null) continue;

				// Every child must carry at least one attribute; an empty element such as
				// <ScriptTimerTaskSpec/> stops the parse before its tag is looked at.
				if ( e.getAttributes().getLength() < 1 ) {
					PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_INVALID_ATTRIBUTES, "" + e.getAttributes().getLength());
					dLog.prn(DebugLog.ERR, "convertSTFromXML: " + sof.getMessage()) ;
					throw sof;
				}

				// All five time-spec tags go to the same TimerTimeSpec parser, which reads the tag
				// itself to set the timer type; if several appear, the last one read is kept.
				if(e.getTagName().equalsIgnoreCase("RelativeTimerTimeSpec")){
					st.timeSpec = TimerTimeSpec.convertFromDomXML(e);
				} else if(e.getTagName().equalsIgnoreCase("PeriodicTimerTimeSpec")){
					st.timeSpec = TimerTimeSpec.convertFromDomXML(e); 
				} else if (e.getTagName().equalsIgnoreCase("AbsoluteTimerTimeSpec")){
					st.timeSpec = TimerTimeSpec.convertFromDomXML(e);
				} else if (e.getTagName().equalsIgnoreCase("BusinessPeriodicTimerTimeSpec")){
					st.timeSpec = TimerTimeSpec.convertFromDomXML(e);
				} else if (e.getTagName().equalsIgnoreCase("BusinessRelativeTimerTimeSpec")){
					st.timeSpec = TimerTimeSpec.convertFromDomXML(e);
				} else if(e.getTagName().equalsIgnoreCase("ScriptTimerTaskSpec")){
					vec.addElement((ScriptTimerTaskSpec) ScriptTimerTaskSpec.convertFromDomXML(e));
				} else if(e.getTagName().equalsIgnoreCase("CreateProcTimerTaskSpec")){
					vec.addElement((CreateProcTimerTaskSpec) CreateProcTimerTaskSpec.convertFromDomXML(e));
				}
				else if(e.getTagName().equalsIgnoreCase("ExecuteJavaActionSetTimerTaskSpec")){
				vec.addElement((ExecuteJavaActionSetTimerTaskSpec) ExecuteJavaActionSetTimerTaskSpec.convertFromDomXML(e));
				} 
				else	{
			        // An unknown tag aborts the whole parse; this exception is caught below and
			        // rewrapped with TIMER_XML_PARSING_FAILED.
			        PrivateDataException sof = new PrivateDataException( ErrorMessage.TIMER_XML_PARSING_FAILED, e.getTagName());
			        dLog.prn ( DebugLog.ERR, "convertSTFromXML: " + sof.getMessage() ) ;
			        throw sof;
			    }
			}
			
			// With no task elements the result holds a zero-length array rather than null, so
			// convertToDom can iterate it directly. Example: children Relative, Script, CreateProc
			// give a time spec and the two-element array [Script, CreateProc].
			if(vec.size() > 0 ){
				st.tasks = new TimerTaskSpec[vec.size()];
				for(int i=0; i<vec.size(); i++)
					st.tasks[i] = (TimerTaskSpec) vec.elementAt(i);
			} else { st.tasks = new TimerTaskSpec[0]; }

			return st;
		}catch(Exception e){
			PrivateDataException sof = new PrivateDataException( ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn (DebugLog.ERR, "convertFromDomXML: " + sof.getMessage() ) ;
			throw sof;
		}
	}

}
