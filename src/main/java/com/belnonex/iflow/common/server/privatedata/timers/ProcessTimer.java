/*
 * Combines one time specification and an ordered list of task specifications into a ProcessTimer,
 * and converts it to and from a ProcessTimer XML element. Writing goes from convertPTToXML to
 * convertToDom, which appends the time spec element first and then one child per task, chosen by
 * its runtime class. Reading goes from convertPTFromXML to convertFromDomXML, which dispatches
 * each child element on its tag name to the matching spec class. Both directions rely on the
 * static convertToDom and convertFromDomXML methods of TimerTimeSpec and of each task spec class,
 * and failures surface as PrivateDataException.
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

public class ProcessTimer extends Timer {
	public TimerTimeSpec timeSpec;
	public TimerTaskSpec[] tasks;
	
	private static DebugLog dLog = new DebugLog("ProcessTimer");
	
	
	public ProcessTimer() {
		super();
		// An empty array rather than null lets convertToDom loop over tasks without a null check.
		this.tasks = new TimerTaskSpec[0];
	}
	
	public ProcessTimer(TimerTimeSpec timeSpec,TimerTaskSpec[] tasks) {
		super();
		this.timeSpec = timeSpec;
		// The array reference is stored as given, so later changes to the caller's array show
		// through tasks.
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
	
	public static String convertPTToXML(ProcessTimer obj) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertPTToXML(PrivateData)");
		
		try {
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc, obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn(DebugLog.ERR,"convertPTToXML: "+sof.getMessage());
			throw sof;
		}
	}
	
	public static Element convertToDom(Document doc, ProcessTimer pt) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToDom(Document, PrivateData)");
		try {
			
			org.w3c.dom.Element elem = doc.createElement("ProcessTimer");
		//	timeSpec
			if(pt.timeSpec instanceof TimerTimeSpec)
			{
				elem.appendChild(TimerTimeSpec.convertToDom(doc, pt.timeSpec));
			}
			//tasks
			for(int i=0; i < pt.tasks.length; i++)
			{
				Element taskElem = null;
				// Only these three task kinds can be written; any other task class lands in the
				// else branch and aborts the whole conversion.
				if(pt.tasks[i] instanceof ScriptTimerTaskSpec ) {
					taskElem = ScriptTimerTaskSpec.convertToDom(doc, pt.tasks[i]);
				} else if (pt.tasks[i] instanceof SendMailTimerTaskSpec) {
					taskElem = SendMailTimerTaskSpec.convertToDom(doc, pt.tasks[i]);
				} else if (pt.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec) {
					taskElem = ExecuteJavaActionSetTimerTaskSpec.convertToDom(doc, pt.tasks[i]);
				} else {
					PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, pt.tasks[i].toString());
					dLog.prn(DebugLog.ERR,"convertPTToXML: "+sof.getMessage());
					throw sof;
				}
				elem.appendChild(taskElem);
		    }
			return elem;
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn(DebugLog.ERR,"convertToDom: "+sof.getMessage());
			throw sof;
		}
	}
	
	public static ProcessTimer convertPTFromXML(String xmlString) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertPTFromXML (xmlString) : "+xmlString);
		try {
			org.w3c.dom.Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);
		} 
		catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn(DebugLog.ERR,"convertPTFromXML: "+sof.getMessage());
			throw sof;
		}	
	}
	
	public static ProcessTimer convertFromDomXML(Element root) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromDomXML(Element)");
		
		if (!root.getTagName().equalsIgnoreCase("ProcessTimer")) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, root.getTagName());
			dLog.prn(DebugLog.ERR,"convertPTFromXML: "+sof.getMessage());
			throw sof;
		}
		
		try {
			ProcessTimer pt = new ProcessTimer();
			Enumeration sElements = DOMUtils.getChildElements( root );
			// Tasks are collected here in document order. For example, children
			// RelativeTimerTimeSpec, ScriptTimerTaskSpec and SendMailTimerTaskSpec give a timeSpec
			// and a two-element tasks array with the script task first. The parser does not
			// require the time spec to come before the tasks, although convertToDom writes it
			// first.
			Vector vec = new Vector();
			while (sElements.hasMoreElements()) {
				Element e = (Element) sElements.nextElement();
				if(e.getTagName() == null) {continue;}
				// Every child, whether time spec or task, must carry at least one attribute before
				// its tag is even inspected.
				if(e.getAttributes().getLength()  < 1) {
					PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_INVALID_ATTRIBUTES, ""+e.getAttributes().getLength());
					dLog.prn(DebugLog.ERR,"convertPTFromXML: "+sof.getMessage());
					throw sof;
				}
				String tagName = e.getTagName();
				// Any of the five time spec tags is handed to TimerTimeSpec.convertFromDomXML. If
				// several appear, the last one read replaces the earlier ones, and if none appears
				// timeSpec stays null.
				if(tagName.equalsIgnoreCase("RelativeTimerTimeSpec") || tagName.equalsIgnoreCase("PeriodicTimerTimeSpec")
						|| tagName.equalsIgnoreCase("AbsoluteTimerTimeSpec") || tagName.equalsIgnoreCase("BusinessPeriodicTimerTimeSpec")
						||tagName.equalsIgnoreCase("BusinessRelativeTimerTimeSpec"))
				{
					pt.timeSpec = TimerTimeSpec.convertFromDomXML(e);
				}
				else if(tagName.equalsIgnoreCase("ScriptTimerTaskSpec")) {
					ScriptTimerTaskSpec n = (ScriptTimerTaskSpec) ScriptTimerTaskSpec.convertFromDomXML(e);
					vec.addElement(n);
				} else if(tagName.equalsIgnoreCase("SendMailTimerTaskSpec")) {
					SendMailTimerTaskSpec n = (SendMailTimerTaskSpec) SendMailTimerTaskSpec.convertFromDomXML(e);
					vec.addElement(n);
				} else if(tagName.equalsIgnoreCase("ExecuteJavaActionSetTimerTaskSpec")) {
					ExecuteJavaActionSetTimerTaskSpec n = (ExecuteJavaActionSetTimerTaskSpec) ExecuteJavaActionSetTimerTaskSpec.convertFromDomXML(e);
					vec.addElement(n);
				} else {
					PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, tagName);
					dLog.prn(DebugLog.ERR,"convertPTFromXML: "+sof.getMessage());
					throw sof;
				}														
				
			}//end while
			// Both branches leave tasks non-null, so a timer with no task children ends with a
			// zero-length array.
			if(vec.size() > 0)
			{
				pt.tasks = new TimerTaskSpec[vec.size()];
				for(int i = 0; i < vec.size(); i++)
				{
					pt.tasks[i] = (TimerTaskSpec)vec.elementAt(i);
				}
			} else {
				pt.tasks = new TimerTaskSpec[0];
			}
			return pt;
		} 
		catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
	}

}
