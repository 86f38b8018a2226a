/*
 * Holds one optional time spec and an array of task specs, and converts them to and from XML.
 * convertToDom writes the time spec first and then sends each task to the static convertToDom of
 * its runtime class. convertFromDomXML picks the reader for each child by its tag name. Any
 * unknown task class or tag makes the whole conversion fail with a PrivateDataException.
 * convertATToXML and convertATFromXML wrap the DOM steps with string serialisation and parsing.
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

/**
 * The timer of an activity: one time spec plus an ordered list of task specs. Besides the tasks
 * of a process timer it may escalate or complete the activity. The XML form is an ActivityTimer
 * element with the time-spec child first, then one child per task in array order.
 */
public class ActivityTimer extends Timer {
	public TimerTimeSpec timeSpec;
	/**
	 * The no-argument constructor sets an empty array, while the two-argument constructor and
	 * setTaskSpecs store the given array as it is, without copying.
	 */
	public TimerTaskSpec[] tasks;

	private static DebugLog dLog = new DebugLog("ActivityTimer");

	public ActivityTimer() {
		super();
		this.tasks = new TimerTaskSpec[0];
	}

	public ActivityTimer(TimerTimeSpec timeSpec,TimerTaskSpec[] tasks) {
		super();
		this.timeSpec = timeSpec;
		// The caller's array is kept, not copied, so later changes to it show up in this timer.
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

	public static String convertATToXML(ActivityTimer obj) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertATToXML(ActivityTimer)");

		try {
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc, obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn(DebugLog.ERR,"convertATToXML: "+sof.getMessage());
			throw sof;
		}
	}

	public static Element convertToDom(Document doc, ActivityTimer at) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToDom(Document, ActivityTimer)");
		try {
			Element elem = doc.createElement("ActivityTimer");
			// instanceof is false for null, so a timer without a time spec writes no time-spec
			// child.
			if(at.timeSpec instanceof TimerTimeSpec)
			{
				elem.appendChild(TimerTimeSpec.convertToDom(doc, at.timeSpec));
			}
			for(int i=0; i < at.tasks.length; i++)
			{
				Element taskElem = null;
				// Each task is sent to the converter of its runtime class; any other class, or a
				// null entry, falls through to the else branch below.
				if(at.tasks[i] instanceof ScriptTimerTaskSpec ) {
					taskElem = ScriptTimerTaskSpec.convertToDom(doc, at.tasks[i]);
				} else if (at.tasks[i] instanceof SendMailTimerTaskSpec) {
					taskElem = SendMailTimerTaskSpec.convertToDom(doc, at.tasks[i]);
				} else if (at.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec) {
					taskElem = ExecuteJavaActionSetTimerTaskSpec.convertToDom(doc, at.tasks[i]);
				} else if (at.tasks[i] instanceof EscalateTimerTaskSpec) {
					taskElem = EscalateTimerTaskSpec.convertToDom(doc, at.tasks[i]);
				} else if (at.tasks[i] instanceof CompleteTimerTaskSpec) {
					taskElem = CompleteTimerTaskSpec.convertToDom(doc, at.tasks[i]);
				} else if (at.tasks[i] instanceof CreateProcTimerTaskSpec) {
					taskElem = CreateProcTimerTaskSpec.convertToDom(doc, at.tasks[i]);
				} else {
					// String.valueOf gives the text "null" for a null entry, and the exception
					// thrown here is caught below and wrapped again as
					// UNABLE_TO_CONVERT_DATA_TO_XML.
					PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, String.valueOf(at.tasks[i]));
					dLog.prn(DebugLog.ERR,"convertToDom: "+sof.getMessage());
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

	public static ActivityTimer convertATFromXML(String xmlString) throws PrivateDataException {
		// With tracing on, the whole XML input is written to the log.
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertATFromXML (xmlString) : "+xmlString);
		try {
			Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);
		}
		catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn(DebugLog.ERR,"convertATFromXML: "+sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Task children are kept in document order. If several time-spec children appear, the last one
	 * wins.
	 */
	public static ActivityTimer convertFromDomXML(Element root) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromDomXML(Element)");

		if (!root.getTagName().equalsIgnoreCase("ActivityTimer")) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, root.getTagName());
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}

		try {
			ActivityTimer at = new ActivityTimer();
			Enumeration sElements = DOMUtils.getChildElements( root );
			Vector vec = new Vector();
			while (sElements.hasMoreElements()) {
				Element e = (Element) sElements.nextElement();
				String tagName = e.getTagName();
				// This test is a case-sensitive suffix match, so any tag ending in TimerTimeSpec
				// goes to TimerTimeSpec.convertFromDomXML, while the task tags below are compared
				// ignoring case.
				if(tagName.endsWith("TimerTimeSpec")) {
					at.timeSpec = TimerTimeSpec.convertFromDomXML(e);
				} else if(tagName.equalsIgnoreCase("ScriptTimerTaskSpec")) {
					vec.addElement(ScriptTimerTaskSpec.convertFromDomXML(e));
				} else if(tagName.equalsIgnoreCase("SendMailTimerTaskSpec")) {
					vec.addElement(SendMailTimerTaskSpec.convertFromDomXML(e));
				} else if(tagName.equalsIgnoreCase("ExecuteJavaActionSetTimerTaskSpec")) {
					vec.addElement(ExecuteJavaActionSetTimerTaskSpec.convertFromDomXML(e));
				} else if(tagName.equalsIgnoreCase("EscalateTimerTaskSpec")) {
					vec.addElement(EscalateTimerTaskSpec.convertFromDomXML(e));
				} else if(tagName.equalsIgnoreCase("CompleteTimerTaskSpec")) {
					vec.addElement(CompleteTimerTaskSpec.convertFromDomXML(e));
				} else if(tagName.equalsIgnoreCase("CreateProcTimerTaskSpec")) {
					vec.addElement(CreateProcTimerTaskSpec.convertFromDomXML(e));
				} else {
					// An unknown child tag stops the whole parse instead of being skipped, unlike
					// JavaActionSet, which ignores foreign children.
					PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, tagName);
					dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
					throw sof;
				}
			}
			// With no task children this gives an empty array, and timeSpec stays null when no
			// time-spec child was found.
			at.tasks = new TimerTaskSpec[vec.size()];
			vec.copyInto(at.tasks);
			return at;
		}
		catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
	}
}
