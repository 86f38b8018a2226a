/*
 * Converts an archived process instance, together with its process definition, history records and
 * pending timer events, to and from an XML tree rooted at PROCESS. convertToDom walks the instance
 * struct and writes a PROCESSINSTANCE element holding header data, arrows, activities, events, the
 * instance data set and custom fields, and then appends the definition built by ProcessDefinition;
 * convertToXML wraps that tree in a document and serializes it. convertFromXML reads the same
 * layout back into new structs, re-encoding attachments, data sets and AND-join state into the
 * byte arrays those structs hold. States, value types and owner lists are turned into text on
 * write and matched by those exact names on read, so both directions must change together.
 * Failures in the public methods surface as PrivateDataException after being logged.
 */
package com.belnonex.iflow.common.server.archiving;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.instancepd.AndJoinIPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ProcessInstancePD;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds only static methods and static fields, so callers use it without creating an instance; no
 * state is kept between calls apart from the shared logger.
 */
public class ProcessInstance {

	/**
	 * Logger shared by every method; each catch block in this class prints the wrapped exception's
	 * message here before rethrowing it.
	 */
	private static DebugLog dLog = new DebugLog("ProcessInstance");
	private static String newLine = "\n";
	
	/**
	 * Converts an "ArchivedProcInstStruct" object into a String of XML.
	 * This method accepts 1 parameter.
	 * @param ArchivedProcInstStruct
	 * @return String of XML.
	 * @throws PrivateDataException
	 */

	public static String convertToXML(ArchivedProcInstStruct api)
	throws PrivateDataException {
		// The entry trace is printed only when DebugLog.TRACE_INF is set, whereas convertToDom
		// calls prn for its entry trace without that check.
		if(DebugLog.TRACE_INF)dLog.prn(DebugLog.INF, "convertToXML(ArchivedProcInstStruct)");
		try {
			Document doc = DOMUtils.createDocument();
			// The PROCESS element returned by convertToDom becomes the document root. Any
			// exception from building or serializing, including a PrivateDataException already
			// raised inside convertToDom, is wrapped once more under
			// UNABLE_TO_CONVERT_DATA_TO_XML, so callers see nested causes.
			doc.appendChild(convertToDom(doc, api));
			return DOMUtils.convertDomToString(doc);
		} catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML,e);
			dLog.prn(DebugLog.ERR, "convertToXML: "+sof.getMessage());
			throw sof;
		}    	
	}

	/**
	 * Builds the PROCESS element without attaching it; the caller appends it, as convertToXML
	 * does. The definition is used twice: each activity's type is looked up in it to decide
	 * whether AND-join private data is written, and it is serialized as the last child. Timer
	 * events are assigned to activities or to the process by comparing ids, and history records
	 * are split into two sets by their handled flag. Every exception, including ones this method
	 * raises itself, leaves through the final catch as UNABLE_TO_CONVERT_DATA_TO_XML.
	 */
	public static Element convertToDom(Document doc, ArchivedProcInstStruct api)
	throws PrivateDataException{
		dLog.prn(DebugLog.INF, "convertToDom(Document, ArchivedProcInstStruct) ");
		try {

			Element process = doc.createElement("PROCESS");

			// The instance, the definition, the history array and the timer array must all be
			// non-null. Dereferencing a null one throws, and the catch at the end reports that as
			// UNABLE_TO_CONVERT_DATA_TO_XML rather than as a null value.
			ProcessInstanceStruct pis = api.getProcessInstanceStruct();
			ProcessDefinitionStruct pds = api.getProcessDefinitionStruct();
			HistoryStruct[] historySet = api.getHistory();
			TimedEvent[] unHandledTimerEvents = api.getUnhandledTimerEvents();
			Element pisele = DOMUtils.createChildElement(doc, process, "PROCESSINSTANCE");

			// add ProcessInstanceStruct

			// Set ProcessInstance Properties
			pisele.setAttribute("processInstanceId", String.valueOf(pis.processInstanceId));
			pisele.setAttribute("processDefinitionId", String.valueOf(pis.processDefinitionId));
			pisele.setAttribute("parentId", String.valueOf(pis.parentId));

			// Twelve process states map to fixed names that convertFromXML compares exactly and
			// case-sensitively. A state outside these cases writes no state attribute at all; on
			// reading, getAttribute then returns an empty string, no name matches, and the new
			// struct keeps whatever state it was constructed with.
			switch(pis.state) {
			case ProcessInstanceStatesEnum._PisOpen: {
				pisele.setAttribute("state", "Open");
				break;
			}
			case ProcessInstanceStatesEnum._PisNotRunning: {
				pisele.setAttribute("state", "NotRunning");
				break;
			}
			case ProcessInstanceStatesEnum._PisNotStarted: {
				pisele.setAttribute("state", "NotStarted");
				break;
			}
			case ProcessInstanceStatesEnum._Created: {
				pisele.setAttribute("state", "Created");
				break;
			}
			case ProcessInstanceStatesEnum._Initialized: {
				pisele.setAttribute("state", "Initialized");
				break;
			}
			case ProcessInstanceStatesEnum._Dormant: {
				pisele.setAttribute("state", "Dormant");
				break;
			}
			case ProcessInstanceStatesEnum._Locked: {
				pisele.setAttribute("state", "Locked");
				break;
			}
			case ProcessInstanceStatesEnum._PisRunning: {
				pisele.setAttribute("state", "Running");
				break;
			}
			case ProcessInstanceStatesEnum._PisClosed: {
				pisele.setAttribute("state", "Closed");
				break;
			}
			case ProcessInstanceStatesEnum._PisCompleted: {
				pisele.setAttribute("state", "Completed");
				break;
			}
			case ProcessInstanceStatesEnum._PisError: {
				pisele.setAttribute("state", "Error");
				break;
			}
			case ProcessInstanceStatesEnum._PisAborted: {
				pisele.setAttribute("state", "Aborted");
				break;
			}
			default: break;
			}

			// Priority is written as decimal text and read back with new Integer, so a value that
			// is not a plain int makes the whole read fail.
			pisele.setAttribute("priority", String.valueOf(pis.priority));

			// ProcessInstanceStructPDAS part
			Element pipdas = DOMUtils.createChildElement(doc, pisele, "PIPDAS");

			DOMUtils.createChildElement(doc, pipdas, "INITIATOR", pis.initiator);
			// Created time goes out as decimal milliseconds inside element text and is read with
			// Long.parseLong, so an empty or edited value aborts convertFromXML.
			DOMUtils.createChildElement(doc,pipdas, "CREATEDTIME", java.lang.Long.toString(pis.createdTime));
			DOMUtils.createChildElement(doc, pipdas, "LABEL", pis.label);
			DOMUtils.createChildElement(doc, pipdas, "TITLE", pis.title);
			DOMUtils.createChildElement(doc, pipdas, "DESCRIPTION", pis.description);
			// Commas become spaces here and the reader turns every space back into a comma, so
			// "a,b" is stored as "a b" and restored as "a,b". A space inside a single owner entry
			// therefore comes back as a comma.
			String owner = pis.owners.replace(',',' ');
			DOMUtils.createChildElement(doc, pipdas, "OWNERS", owner);

			// Process attachments are held inside the serialized ProcessInstancePD, so they are
			// decoded only when bytes are present. With no bytes an empty PRIVATEDATA element is
			// still written; the reader then serializes a fresh ProcessInstancePD, so an empty
			// attachment array comes back as a non-empty byte array.
			if(pis.attachments.length > 0) {
				ProcessInstancePD piPD = ProcessInstancePD.convertProcessInstancePDFromByteArray(pis.attachments);
				Element piPDele = DOMUtils.createChildElement(doc, pipdas, "PRIVATEDATA");

				// add ATTACHMENTSET
				Element nvsele = DOMUtils.createChildElement(doc, piPDele, "ATTACHMENTSET");
				// Each attachment becomes one ATTACHMENT element, in the order getAll returns
				// them, carrying the name, the value text and a type name.
				NameValueStruct[] nve = piPD.attachments.getAll();
				for(int i=0;i<nve.length;i++) {
					Element aele = DOMUtils.createChildElement(doc, nvsele, "ATTACHMENT");
					aele.setAttribute("name", nve[i].name);
					// Value type codes 0, 1, 2, 3, 4, 8 and 9 are written as the names BOOLEAN,
					// STRING, INTEGER, FLOAT, LONG, BigDecimal and DATE, which the reader maps
					// back to the same codes. Any other code writes an element with a name only.
					switch(nve[i].ve.type){
					case DataTypeEnum._DtBoolean :{
						aele.setAttribute("value", String.valueOf(nve[i].ve.value));
						aele.setAttribute("type", "BOOLEAN");
						break;
					}
					case DataTypeEnum._DtString: {
						// String and BigDecimal values are passed on as they are, the other types
						// through String.valueOf; in every case the reader stores the attribute
						// text back as the value without converting it.
						aele.setAttribute("value", nve[i].ve.value);
						aele.setAttribute("type", "STRING");
						break;
					}
					case DataTypeEnum._DtInteger:{
						aele.setAttribute("value", String.valueOf(nve[i].ve.value));
						aele.setAttribute("type", "INTEGER");
						break;
					}
					case DataTypeEnum._DtFloat:{
						aele.setAttribute("value", String.valueOf(nve[i].ve.value));
						aele.setAttribute("type", "FLOAT");
						break;
					}
					case DataTypeEnum._DtLong:{
						aele.setAttribute("value", String.valueOf(nve[i].ve.value));
						aele.setAttribute("type", "LONG");
						break;
					}
					case DataTypeEnum._DtBigDecimal:{
						aele.setAttribute("value", nve[i].ve.value);
						aele.setAttribute("type", "BigDecimal");
						break;
					}
					case DataTypeEnum._DtDate:{
						aele.setAttribute("value", String.valueOf(nve[i].ve.value));
						aele.setAttribute("type", "DATE");
						break;
					}
					default:break;
					}
				}
			} else {
				DOMUtils.createChildElement(doc, pipdas, "PRIVATEDATA");
			}

			// add ArrowInst
			Element arrowinstset = DOMUtils.createChildElement(doc, pisele, "ARROWINSTSET");

			// Arrow state is written as its raw number rather than a name and read back with
			// Integer.parseInt. The arrow's process instance id is not written; the reader copies
			// it from the enclosing PROCESSINSTANCE instead.
			for (int k=0; k < pis.arrows.length; k++) {

				Element arisele = DOMUtils.createChildElement(doc, arrowinstset, "ARROWINST");
				arisele.setAttribute("arrowInstanceId", String.valueOf(pis.arrows[k].arrowInstanceId));
				arisele.setAttribute("arrowDefinitionId", String.valueOf(pis.arrows[k].arrowDefinitionId));
				arisele.setAttribute("state", String.valueOf(pis.arrows[k].state));

				Element aripdas = DOMUtils.createChildElement(doc, arisele, "AIPDAS");
				// Source and target activity ids sit in AIPDAS as element text; the reader matches
				// them by tag name, so their order inside AIPDAS does not matter.
				DOMUtils.createChildElement(doc, aripdas, "SRCACTIVITYINSTANCEID", java.lang.Long.toString(pis.arrows[k].srcActivityInstanceId));
				DOMUtils.createChildElement(doc, aripdas, "TARGETACTIVITYINSTANCEID", java.lang.Long.toString(pis.arrows[k].targetActivityInstanceId));
				DOMUtils.createChildElement(doc, aripdas, "LABEL", pis.arrows[k].label);
			}
			// add ActInstData
			Element nodeinstset = DOMUtils.createChildElement(doc, pisele, "NODEINSTSET");

			// One NODEINST per activity instance, holding attributes, due date, attachments,
			// private data, data set, custom fields and timers, in that order.
			for(int i=0;i<pis.activities.length;i++) {

				Element ni = DOMUtils.createChildElement(doc, nodeinstset, "NODEINST");
				ni.setAttribute("activityInstanceId", String.valueOf(pis.activities[i].activityInstanceId));
				ni.setAttribute("nodeDefinitionId", String.valueOf(pis.activities[i].activityDefinitionId));
				ni.setAttribute("subProcessInstanceId", String.valueOf(pis.activities[i].subProcessInstanceId));
				// A null URI is written as an empty attribute, so after a round trip it reads back
				// as an empty string rather than null.
				if (pis.activities[i].subProcessInstanceURI != null) {
					ni.setAttribute("subProcessInstanceURI", pis.activities[i].subProcessInstanceURI);
				}
				else {
					ni.setAttribute("subProcessInstanceURI", "");
				}

				// Activity states 0 to 10 map to names and the reader maps each name back to the
				// same number, for example 4 becomes WaitingOnSubProcess and then 4 again. Any
				// other number writes no state attribute. Names such as Running or Closed also
				// appear for process states but are read in a separate place, so they do not
				// clash.
				switch(pis.activities[i].state) {
				case 0: {
					ni.setAttribute("state", "Initial");
					break;
				}
				case 1: {
					ni.setAttribute("state", "Ready");
					break;
				}
				case 2: {
					ni.setAttribute("state", "Disabled");
					break;
				}
				case 3: {
					ni.setAttribute("state", "Running");
					break;
				}
				case 4: {
					ni.setAttribute("state", "WaitingOnSubProcess");
					break;
				}
				case 5: {
					ni.setAttribute("state", "Closed");
					break;
				}
				case 6: {
					ni.setAttribute("state", "Aborted");
					break;
				}

				case 7: {
					ni.setAttribute("state", "Completed");
					break;
				}

				case 8: {
					ni.setAttribute("state", "LastWorkItemCompleted");
					break;
				}

				case 9: {
					ni.setAttribute("state", "LastWorkItemAborted");
					break;
				}

				case 10: {
					ni.setAttribute("state", "Error");
					break;
				}
				default: break;
				}

				// A due date is written only when it is positive; zero or a negative value leaves
				// the element out.
				if (pis.activities[i].dueDateExpirationTime > 0) {
					DOMUtils.createChildElement(doc, ni, "DUEDATETIMEINMILLIS", java.lang.Long.toString(pis.activities[i].dueDateExpirationTime));
				}

				// add Attachmentset
				if(pis.activities[i].attachments.length > 0) {
					NameValueSet ainvs = NameValueSet.convertNameValueSetFromByteArray(pis.activities[i].attachments);
					Element anvsele = DOMUtils.createChildElement(doc, ni, "ATTACHMENTSET");
					NameValueStruct[] anve = ainvs.getAll();
					for(int l=0;l<anve.length;l++) {
						Element afleele = DOMUtils.createChildElement(doc, anvsele, "ATTACHMENT");
						afleele.setAttribute("name", anve[l].name);
						switch(anve[l].ve.type) {
						case DataTypeEnum._DtBoolean: {
							afleele.setAttribute("value", String.valueOf(anve[l].ve.value));
							afleele.setAttribute("type", "BOOLEAN");
							break;
						}
						case DataTypeEnum._DtString: {
							afleele.setAttribute("value", anve[l].ve.value);
							afleele.setAttribute("type", "STRING");
							break;
						}
						case DataTypeEnum._DtInteger: {
							afleele.setAttribute("value", String.valueOf(anve[l].ve.value));
							afleele.setAttribute("type", "INTEGER");
							break;
						}
						case DataTypeEnum._DtFloat: {
							afleele.setAttribute("value", String.valueOf(anve[l].ve.value));
							afleele.setAttribute("type", "FLOAT");
							break;
						}

						case DataTypeEnum._DtLong: {
							afleele.setAttribute("value", String.valueOf(anve[l].ve.value));
							afleele.setAttribute("type", "LONG");
							break;
						}
						case DataTypeEnum._DtBigDecimal: {
							afleele.setAttribute("value", anve[l].ve.value);
							afleele.setAttribute("type", "BigDecimal");
							break;
						}
						case DataTypeEnum._DtDate: {
							afleele.setAttribute("value", String.valueOf(anve[l].ve.value));
							afleele.setAttribute("type", "DATE");
							break;
						}

						default: break;
						}
					}
				} else {
					DOMUtils.createChildElement(doc, ni, "ATTACHMENTSET");
				}

				// add private Data
				Element privdata = DOMUtils.createChildElement(doc, ni, "PRIVATEDATA");
				//add DATA
				ActivityDefinitionStruct ads = null;
				// The activity's definition is found by a linear scan over all definitions; if
				// several share the id, the last one wins. A match is required, because its
				// activity type is read right after the loop.
				for (int k=0; k < pds.activityDefinitions.length; k++) {
					if(pis.activities[i].activityDefinitionId == pds.activityDefinitions[k].activityDefinitionId) {
						ads = pds.activityDefinitions[k];
					}
				}

				// activity type 4 carries AND-join private data
				if(ads.activityTypeId == ActivityTypeEnum._AndJoinNode) {
					Element ajPDele = null;
					// The private data bytes hold the UTF-8 XML of an AndJoinIPD. A parse failure
					// raises ANDJOIN_XML_PARSING_FAILED, which the outer catch of this method
					// wraps again as UNABLE_TO_CONVERT_DATA_TO_XML.
					if ( pis.activities[i].privateData.length > 0) {

						AndJoinIPD ajipd = null;
						try {
							ajipd = (AndJoinIPD)AndJoinIPD.convertFromXML(new String(pis.activities[i].privateData, "UTF-8"));
						}
						catch(Exception e) {
							PrivateDataException sof = new PrivateDataException(ErrorMessage.ANDJOIN_XML_PARSING_FAILED, e);
							dLog.prn(DebugLog.ERR, "convertToXML: "+sof.getMessage());
							throw sof;
						}

						ajPDele = DOMUtils.createChildElement(doc, privdata, "ANDJOINIPD");

						//add one element per handled arrow ID
						Enumeration sElements = ajipd.arrowsHandled.elements();
						while (sElements.hasMoreElements()) {
							Element haiele = DOMUtils.createChildElement(doc, ajPDele, "HANDLEDARROWINSTANCES");
							// The element's toString gives the id text; the reader turns it back
							// into a Long with new Long, so each stored element must print as a
							// plain decimal number or the read fails.
							haiele.setAttribute("arrowid", sElements.nextElement().toString());
						}
					}
					else {
						// An AND-join with no private data still gets an empty ANDJOINIPD. The
						// reader turns that into the XML of an empty AndJoinIPD, so an empty byte
						// array becomes a non-empty one after a round trip.
						ajPDele = DOMUtils.createChildElement(doc, privdata, "ANDJOINIPD");
					}
				}

				// now add the NODEINSTANCEDATA
				Element dsisele = DOMUtils.createChildElement(doc, ni, "NODEINSTANCEDATA");
				// The data set's instance id is kept as an attribute, while its values, stored as
				// a serialized NameValueSet, are expanded into DATAELEMENT children below.
				dsisele.setAttribute("instanceId", String.valueOf(pis.activities[i].dataSet.instanceId));
				Element vele = null;
				// Without value bytes an empty DATASET is still written, and the reader then
				// stores the bytes of an empty set instead of an empty array.
				if(pis.activities[i].dataSet.value.length > 0) {
					NameValueSet vnvs = NameValueSet.convertNameValueSetFromByteArray(pis.activities[i].dataSet.value);
					vele = DOMUtils.createChildElement(doc, dsisele, "DATASET");
					NameValueStruct[] vnve = vnvs.getAll();

					for(int l=0;l<vnve.length;l++) {
						Element vnvele = DOMUtils.createChildElement(doc, vele, "DATAELEMENT");
						vnvele.setAttribute("name", vnve[l].name);
						switch(vnve[l].ve.type) {
						case DataTypeEnum._DtBoolean: {
							vnvele.setAttribute("value", String.valueOf(vnve[l].ve.value));
							vnvele.setAttribute("type","BOOLEAN");
							break;
						}
						case DataTypeEnum._DtString: {
							vnvele.setAttribute("value", vnve[l].ve.value);
							vnvele.setAttribute("type", "STRING");
							break;
						}
						case DataTypeEnum._DtInteger: {
							vnvele.setAttribute("value", String.valueOf(vnve[l].ve.value));
							vnvele.setAttribute("type", "INTEGER");
							break;
						}
						case DataTypeEnum._DtFloat: {
							vnvele.setAttribute("value", String.valueOf(vnve[l].ve.value));
							vnvele.setAttribute("type", "FLOAT");
							break;
						}
						case DataTypeEnum._DtLong: {
							vnvele.setAttribute("value", String.valueOf(vnve[l].ve.value));
							vnvele.setAttribute("type", "LONG");
							break;
						}

						case DataTypeEnum._DtBigDecimal: {
							vnvele.setAttribute("value", vnve[l].ve.value);
							vnvele.setAttribute("type", "BigDecimal");
							break;
						}
						case DataTypeEnum._DtDate: {
							vnvele.setAttribute("value", String.valueOf(vnve[l].ve.value));
							vnvele.setAttribute("type", "DATE");
							break;
						}

						default: break;
						}
					}
				} else {
					vele = DOMUtils.createChildElement(doc, dsisele, "DATASET");
				}

				// Activity custom fields are already name/value structs, not serialized bytes, so
				// they are written directly. The reader collects FIELDVALUESTRUCT children of
				// NODEINST into the activity's own customFields, separate from the process-level
				// fields.
				for(int l=0;l<pis.activities[i].customFields.length;l++) {
					Element fvsele = DOMUtils.createChildElement(doc, ni, "FIELDVALUESTRUCT");
					fvsele.setAttribute("fieldName", pis.activities[i].customFields[l].name);
					switch(pis.activities[i].customFields[l].ve.type) {
					case DataTypeEnum._DtBoolean: {
						fvsele.setAttribute("value", String.valueOf(pis.activities[i].customFields[l].ve.value));
						fvsele.setAttribute("type", "BOOLEAN");
						break;
					}
					case DataTypeEnum._DtString: {
						fvsele.setAttribute("value", pis.activities[i].customFields[l].ve.value);
						fvsele.setAttribute("type", "STRING");
						break;
					}
					case DataTypeEnum._DtInteger: {
						fvsele.setAttribute("value", String.valueOf(pis.activities[i].customFields[l].ve.value));
						fvsele.setAttribute("type", "INTEGER");
						break;
					}
					case DataTypeEnum._DtFloat: {
						fvsele.setAttribute("value", String.valueOf(pis.activities[i].customFields[l].ve.value));
						fvsele.setAttribute("type", "FLOAT");
						break;
					}
					case DataTypeEnum._DtLong: {
						fvsele.setAttribute("value", String.valueOf(pis.activities[i].customFields[l].ve.value));
						fvsele.setAttribute("type", "LONG");
						break;
					}

					case DataTypeEnum._DtBigDecimal: {
						fvsele.setAttribute("value", pis.activities[i].customFields[l].ve.value);
						fvsele.setAttribute("type", "BigDecimal");
						break;
					}
					case DataTypeEnum._DtDate: {
						fvsele.setAttribute("value", String.valueOf(pis.activities[i].customFields[l].ve.value));
						fvsele.setAttribute("type", "DATE");
						break;
					}
					default:break;
					}
				}                                           

				// ACTIVITYTIMERSET is written for every activity, even with no timers. The whole
				// unhandled timer list is scanned once per activity, keeping events whose process
				// id equals this instance's id and whose producer id equals this activity's
				// instance id.
				Element activitytimerset = DOMUtils.createChildElement(doc, ni, "ACTIVITYTIMERSET");

				for (int g = 0; g < unHandledTimerEvents.length; g++) {
					TimedEvent tEvt = unHandledTimerEvents[g];
					if (tEvt.processInstanceId == pis.processInstanceId && tEvt.producerId == pis.activities[i].activityInstanceId) {
						Element activitytimer = DOMUtils.createChildElement(doc, activitytimerset, "ACTIVITYTIMER");
						Element espdas = DOMUtils.createChildElement(doc, activitytimer, "ESPDAS");

						DOMUtils.createChildElement(doc, espdas, "REALTIMEINMILLIS", java.lang.Long.toString(tEvt.realTimeInMillis));
						DOMUtils.createChildElement(doc, espdas, "DELTATIMEINMILLIS", java.lang.Long.toString(tEvt.deltaTimeInMillis));
						DOMUtils.createChildElement(doc, espdas, "TIMERTYPEID", java.lang.Long.toString(tEvt.timerTypeId));
						DOMUtils.createChildElement(doc, espdas, "TIMERINSTANCEID", java.lang.Long.toString(tEvt.timerInstanceId));
						DOMUtils.createChildElement(doc, espdas, "TIMERDEFINITIONID", java.lang.Long.toString(tEvt.timerDefinitionId));
						DOMUtils.createChildElement(doc, espdas, "EVENTTYPE", tEvt.eventType);
						DOMUtils.createChildElement(doc, espdas, "EVENTCODE", java.lang.Integer.toString(tEvt.eventCode));
						DOMUtils.createChildElement(doc, espdas, "TIMESTAMP", java.lang.Long.toString(tEvt.timestamp));
						DOMUtils.createChildElement(doc, espdas, "RESPONSIBLE", tEvt.responsible);
						DOMUtils.createChildElement(doc, espdas, "ISHANDLED", java.lang.Integer.toString(tEvt.isHandled));

						// A null producer or consumer type is written as an empty element and a
						// non-null one as its toString; the reader passes that text to
						// DbObjectTypeEnum.createFromString.
						String pcproducerType = "";
						DbObjectTypeEnum dbote = tEvt.producerType;
						if (dbote != null) {
							pcproducerType = dbote.toString(); 
						}
						DOMUtils.createChildElement(doc, espdas, "PRODUCERTYPE", pcproducerType);
						DOMUtils.createChildElement(doc, espdas, "PRODUCERID", java.lang.Long.toString(tEvt.producerId));

						String pcConsumerType = "";
						DbObjectTypeEnum cdbote = tEvt.consumerType;
						if (cdbote != null) {
							pcConsumerType = cdbote.toString(); 
						}
						DOMUtils.createChildElement(doc, espdas, "CONSUMERTYPE", pcConsumerType );
						DOMUtils.createChildElement(doc, espdas, "CONSUMERID", java.lang.Long.toString(tEvt.consumerId));
						DOMUtils.createChildElement(doc, espdas, "PROCESSINSTANCEID", java.lang.Long.toString(tEvt.processInstanceId));
					}
				}                                                                
			}

			// parse the HistoryStructs   
			Element eventsele = DOMUtils.createChildElement(doc, pisele, "EVENTS");
			Element handledeventset = DOMUtils.createChildElement(doc, eventsele, "HANDLEDWFEVENTSET");

			// History records are written in two passes over the same array: handled records here
			// under HANDLEDWFEVENTSET, then all others under UNHANDLEDWFEVENTSET. The two tests
			// are complements, so each record lands in exactly one set.
			for (int i = 0; i < historySet.length; i++) {
				if (historySet[i].isHandled == EventHandledTypeEnum._Handled) {
					Element event = DOMUtils.createChildElement(doc, handledeventset, "EVENT");
					event.setAttribute("historyId", java.lang.Long.toString(historySet[i].historyId));
					Element espdas = DOMUtils.createChildElement(doc, event, "ESPDAS");
					DOMUtils.createChildElement(doc, espdas, "EVENTTYPE", historySet[i].eventType);
					DOMUtils.createChildElement(doc, espdas, "EVENTCODE", java.lang.Integer.toString(historySet[i].eventCode));

					// EVENTDATA is placed between EVENTCODE and TIMESTAMP, but the reader matches
					// ESPDAS children by tag name, so their order does not affect reading.
					appendEventDataElement(historySet[i], doc, espdas);
					DOMUtils.createChildElement(doc, espdas, "TIMESTAMP", java.lang.Long.toString(historySet[i].timestamp));
					DOMUtils.createChildElement(doc, espdas, "RESPONSIBLE", historySet[i].responsible);
					// ISHANDLED keeps the raw flag. The reader merges both sets into one array, so
					// this value is the only way the handled and unhandled split survives a round
					// trip.
					DOMUtils.createChildElement(doc, espdas, "ISHANDLED", (new java.lang.Integer(historySet[i].isHandled)).toString());

					String pcProducerType = "";
					DbObjectTypeEnum dbote = historySet[i].producerType;
					if (dbote != null) {
						pcProducerType = dbote.toString();
					}
					DOMUtils.createChildElement(doc, espdas, "PRODUCERTYPE", pcProducerType);
					DOMUtils.createChildElement(doc, espdas, "PRODUCERID", java.lang.Long.toString(historySet[i].producerId));

					String pcConsumnerType = "";
					DbObjectTypeEnum cdbote = historySet[i].consumerType;
					if (cdbote != null) {
						pcConsumnerType = cdbote.toString();
					}
					DOMUtils.createChildElement(doc, espdas, "CONSUMERTYPE", pcConsumnerType);
					DOMUtils.createChildElement(doc, espdas, "CONSUMERID", java.lang.Long.toString(historySet[i].consumerId));

					DOMUtils.createChildElement(doc, espdas, "PROCESSINSTANCEID", java.lang.Long.toString(historySet[i].processInstanceId));
				}
			}

			Element unhandledeventset = DOMUtils.createChildElement(doc, eventsele, "UNHANDLEDWFEVENTSET");

			for (int i = 0; i < historySet.length; i++) {

				// Any value other than _Handled counts as unhandled here, so records with unknown
				// flags are kept rather than dropped.
				if(historySet[i].isHandled != EventHandledTypeEnum._Handled) {
					Element event = DOMUtils.createChildElement(doc, unhandledeventset, "EVENT");
					event.setAttribute("historyId", String.valueOf(historySet[i].historyId));
					Element espdas = DOMUtils.createChildElement(doc, event, "ESPDAS");
					DOMUtils.createChildElement(doc, espdas, "EVENTTYPE", historySet[i].eventType);
					DOMUtils.createChildElement(doc, espdas, "EVENTCODE", String.valueOf(historySet[i].eventCode));
					appendEventDataElement(historySet[i], doc, espdas);
					DOMUtils.createChildElement(doc, espdas, "TIMESTAMP", String.valueOf(historySet[i].timestamp));
					DOMUtils.createChildElement(doc, espdas, "RESPONSIBLE", historySet[i].responsible);
					DOMUtils.createChildElement(doc, espdas, "ISHANDLED", String.valueOf(historySet[i].isHandled));
					String pcProducerType = "";
					DbObjectTypeEnum dbote = historySet[i].producerType;
					if (dbote != null) {
						pcProducerType = dbote.toString();
					}
					DOMUtils.createChildElement(doc, espdas, "PRODUCERTYPE", pcProducerType);
					DOMUtils.createChildElement(doc, espdas, "PRODUCERID", java.lang.Long.toString(historySet[i].producerId));
					String pcConsumerType = "";

					DbObjectTypeEnum cdbote = historySet[i].consumerType;
					if (cdbote != null) {
						pcConsumerType = cdbote.toString();
					}
					DOMUtils.createChildElement(doc, espdas, "CONSUMERTYPE", pcConsumerType);
					DOMUtils.createChildElement(doc, espdas, "CONSUMERID", java.lang.Long.toString(historySet[i].consumerId));
					DOMUtils.createChildElement(doc, espdas, "PROCESSINSTANCEID", java.lang.Long.toString(historySet[i].processInstanceId));
				}
			}

			Element unhandledtimereventset = DOMUtils.createChildElement(doc, eventsele, "UNHANDLEDTIMEREVENTSET");

			for (int k = 0; k < unHandledTimerEvents.length; k++) {

				TimedEvent tEvt = unHandledTimerEvents[k];
				// Process-level timer events are those whose producer id equals the process
				// instance id. Events whose producer is neither the process nor one of its
				// activities, or which belong to another process instance, are written under no
				// element at all.
				if (tEvt.processInstanceId == pis.processInstanceId && tEvt.producerId == pis.processInstanceId) {
					Element event = DOMUtils.createChildElement(doc, unhandledtimereventset, "EVENT");
					Element espdas = DOMUtils.createChildElement(doc, event, "ESPDAS");

					DOMUtils.createChildElement(doc, espdas, "REALTIMEINMILLIS", java.lang.Long.toString(tEvt.realTimeInMillis));
					DOMUtils.createChildElement(doc, espdas, "DELTATIMEINMILLIS", java.lang.Long.toString(tEvt.deltaTimeInMillis));
					DOMUtils.createChildElement(doc, espdas, "TIMERTYPEID", java.lang.Long.toString(tEvt.timerTypeId));
					DOMUtils.createChildElement(doc, espdas, "TIMERINSTANCEID", java.lang.Long.toString(tEvt.timerInstanceId));
					DOMUtils.createChildElement(doc, espdas, "TIMERDEFINITIONID", java.lang.Long.toString(tEvt.timerDefinitionId));
					DOMUtils.createChildElement(doc, espdas, "EVENTTYPE", tEvt.eventType);
					DOMUtils.createChildElement(doc, espdas, "EVENTCODE", java.lang.Integer.toString(tEvt.eventCode));
					DOMUtils.createChildElement(doc, espdas, "TIMESTAMP", java.lang.Long.toString(tEvt.timestamp));
					DOMUtils.createChildElement(doc, espdas, "RESPONSIBLE", tEvt.responsible);
					DOMUtils.createChildElement(doc, espdas, "ISHANDLED", java.lang.Integer.toString(tEvt.isHandled));

					String pcProducerType = "";
					DbObjectTypeEnum dbote = tEvt.producerType;
					if (dbote != null) {
						pcProducerType = dbote.toString(); 
					}
					DOMUtils.createChildElement(doc, espdas, "PRODUCERTYPE", pcProducerType);
					DOMUtils.createChildElement(doc, espdas, "PRODUCERID", java.lang.Long.toString(tEvt.producerId));
					String pcConsumerType = "";
					DbObjectTypeEnum cdbote = tEvt.consumerType;
					if (cdbote != null) {
						pcConsumerType = cdbote.toString(); 
					}
					DOMUtils.createChildElement(doc, espdas, "CONSUMERTYPE", pcConsumerType);
					DOMUtils.createChildElement(doc, espdas, "CONSUMERID", java.lang.Long.toString(tEvt.consumerId));
					DOMUtils.createChildElement(doc, espdas, "PROCESSINSTANCEID", java.lang.Long.toString(tEvt.processInstanceId));
				}
			}

			//now add ProcessInstanceData
			Element dsiele = DOMUtils.createChildElement(doc, pisele, "PROCESSINSTANCEDATA");
			// The process data set uses the same layout as an activity's NODEINSTANCEDATA:
			// instance id as an attribute and the serialized NameValueSet expanded into
			// DATAELEMENT children.
			dsiele.setAttribute("instanceId", java.lang.String.valueOf(pis.dataSet.instanceId));
			Element vele = null;
			// With no value bytes an empty DATASET is written, and reading it back stores the
			// bytes of an empty set rather than an empty array.
			if(pis.dataSet.value.length > 0) {
				NameValueSet vnvs = NameValueSet.convertNameValueSetFromByteArray(pis.dataSet.value);
				vele = DOMUtils.createChildElement(doc, dsiele, "DATASET");
				NameValueStruct[] vnve = vnvs.getAll();
				for(int l=0;l<vnve.length;l++) {
					Element vnvele = DOMUtils.createChildElement(doc, vele, "DATAELEMENT");
					vnvele.setAttribute("name", vnve[l].name);
					switch(vnve[l].ve.type) {
					case DataTypeEnum._DtBoolean: {
						vnvele.setAttribute("value", String.valueOf(vnve[l].ve.value));
						vnvele.setAttribute("type","BOOLEAN");
						break;
					}
					case DataTypeEnum._DtString: {
						vnvele.setAttribute("value", vnve[l].ve.value);
						vnvele.setAttribute("type", "STRING");
						break;
					}
					case DataTypeEnum._DtInteger: {
						vnvele.setAttribute("value", String.valueOf(vnve[l].ve.value));
						vnvele.setAttribute("type", "INTEGER");
						break;
					}
					case DataTypeEnum._DtFloat: {
						vnvele.setAttribute("value", String.valueOf(vnve[l].ve.value));
						vnvele.setAttribute("type", "FLOAT");
						break;
					}
					case DataTypeEnum._DtLong: {
						vnvele.setAttribute("value", String.valueOf(vnve[l].ve.value));
						vnvele.setAttribute("type", "LONG");
						break;
					}

					case DataTypeEnum._DtBigDecimal: {
						vnvele.setAttribute("value", vnve[l].ve.value);
						vnvele.setAttribute("type", "BigDecimal");
						break;
					}
					case DataTypeEnum._DtDate: {
						vnvele.setAttribute("value", String.valueOf(vnve[l].ve.value));
						vnvele.setAttribute("type", "DATE");
						break;
					}

					default: break;
					}
				}
			} else {
				vele = DOMUtils.createChildElement(doc, dsiele, "DATASET");
			}

			// Process custom fields are appended straight under PROCESSINSTANCE after
			// PROCESSINSTANCEDATA, one FIELDVALUESTRUCT each; the reader picks them up as direct
			// children of PROCESSINSTANCE.
			for(int l=0;l<pis.customFields.length;l++) {
				Element fvele = DOMUtils.createChildElement(doc, pisele, "FIELDVALUESTRUCT");
				fvele.setAttribute("fieldName", pis.customFields[l].name);
				switch(pis.customFields[l].ve.type) {
				case DataTypeEnum._DtBoolean: {
					fvele.setAttribute("value", String.valueOf(pis.customFields[l].ve.value));
					fvele.setAttribute("type", "BOOLEAN");
					break;
				}
				case DataTypeEnum._DtString: {
					fvele.setAttribute("value", String.valueOf(pis.customFields[l].ve.value));
					fvele.setAttribute("type", "STRING");
					break;
				}
				case DataTypeEnum._DtInteger: {
					fvele.setAttribute("value", String.valueOf(pis.customFields[l].ve.value));
					fvele.setAttribute("type", "INTEGER");
					break;
				}
				case DataTypeEnum._DtFloat: {
					fvele.setAttribute("value", String.valueOf(pis.customFields[l].ve.value));
					fvele.setAttribute("type", "FLOAT");
					break;
				}

				case DataTypeEnum._DtLong: {
					fvele.setAttribute("value", String.valueOf(pis.customFields[l].ve.value));
					fvele.setAttribute("type", "LONG");
					break;
				}

				case DataTypeEnum._DtBigDecimal: {
					fvele.setAttribute("value", pis.customFields[l].ve.value);
					fvele.setAttribute("type", "BigDecimal");
					break;
				}
				case DataTypeEnum._DtDate: {
					fvele.setAttribute("value", String.valueOf(pis.customFields[l].ve.value));
					fvele.setAttribute("type", "DATE");
					break;
				}
				default:break;
				}
			}                                           

			// The definition is appended after PROCESSINSTANCE, which makes it the last child of
			// PROCESS. convertFromXML relies on that when it slices the text from
			// <PROCESSDEFINITION up to the first </PROCESS>.
			Element processdef = ProcessDefinition.convertToDom(doc, pds);
			process.appendChild(processdef);

			return process;

		} catch(Exception e) {
			// All failures in this method, including the ANDJOIN_XML_PARSING_FAILED raised above,
			// are wrapped here under one error code.
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML,e);
			dLog.prn(DebugLog.ERR, "convertToXML: "+sof.getMessage());
			throw sof;
		}    	
	}

	/**
	 * Converts a String of XML into an ArchivedProcInstStruct object
	 * 
	 * @param String xmlString
	 * @return ArchivedProcInstStruct
	 * @throws PrivateDataException
	 */
	public static ArchivedProcInstStruct convertFromXML(String xmlString)
	throws PrivateDataException {
		// The string is read twice: once as a whole into a DOM for the instance, and once as a
		// text slice for the definition, which ProcessDefinition parses on its own. Items found
		// under PROCESSINSTANCE are gathered in vectors and copied into typed arrays once its
		// children have been read.
		dLog.prn(DebugLog.INF, "convertFromXML(xmlString)");

		try {

			Element mainroot = DOMUtils.convertStringToDom(xmlString);
			ProcessInstanceStruct pis = new ProcessInstanceStruct();
			ProcessDefinitionStruct pds = null;
			// History records from both event sets share one vector and are sorted together at the
			// end. Each unhandled timer event feeds two vectors: the TimedEvent itself for the
			// returned array and its TimerInstanceStruct for pis.timers.
			Vector arrInstVect = new Vector();
			Vector actInstVect = new Vector(); 
			Vector fvsVect = new Vector();
			Vector historyWFEventVect = new Vector();
			Vector unHandledTimerEventVect = new Vector();
			Vector timerInstanceStructVect = new Vector();
			ArrowInstanceStruct[] arrInstArray = null;
			ActivityInstanceStruct[] actInstArray = null;
			NameValueStruct[] fvsArray = null;
			HistoryStruct[] eventArray = null;
			ProcessDefinition pdaparser = new ProcessDefinition();

			// The definition is located by text search rather than through the DOM. If no
			// <PROCESSDEFINITION appears, pds stays null and is returned as null. The slice stops
			// at the first </PROCESS>, which is the root's closing tag only while the definition
			// is the last child, as convertToDom writes it.
			int index = xmlString.indexOf("<PROCESSDEFINITION");

			if (index != -1) {
				// If </PROCESS> is missing, indexOf returns -1 and substring throws. That
				// exception, and the PrivateDataException raised by the inner catch, both reach
				// the outer catch and are reported again as PROCESSINSTANCE_XML_PARSING_FAILED.
				String newXmlString = xmlString.substring(index, xmlString.indexOf("</PROCESS>"));
				try {
					pds = ProcessDefinition.convertFromXML(newXmlString);
				} catch (Exception e) {
					PrivateDataException sof = new PrivateDataException(ErrorMessage.PROCESSDEFINITION_XML_PARSING_FAILED,e);
					dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage());
					throw sof;
				}
			}

			// The root tag is compared ignoring case; this error is likewise rewrapped by the
			// outer catch, so callers see it as the cause of a second PrivateDataException.
			if(!mainroot.getTagName().equalsIgnoreCase("PROCESS")) {
				PrivateDataException sof = new PrivateDataException(ErrorMessage.PROCESSINSTANCE_XML_PARSING_FAILED, mainroot.getTagName().toString());
				dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage());
				throw sof;
			}   

			// Only PROCESSINSTANCE children are processed; the PROCESSDEFINITION child is skipped
			// here because it was already read from the text slice. With several PROCESSINSTANCE
			// children, pis is overwritten while the vectors keep accumulating.
			for(Enumeration mainrootenum = DOMUtils.getChildElements(mainroot);
			mainrootenum.hasMoreElements();) {

				Element root = (Element) mainrootenum.nextElement();
				if( root.getTagName() == null || !root.getTagName().equalsIgnoreCase("PROCESSINSTANCE")) continue;

				// Ids are parsed before the children because the arrow and activity structs built
				// below copy pis.processInstanceId. A missing attribute yields an empty string,
				// and new Long then throws NumberFormatException.
				pis.processInstanceId = new java.lang.Long(root.getAttribute("processInstanceId")).longValue();
				pis.processDefinitionId = new java.lang.Long(root.getAttribute("processDefinitionId")).longValue();
				pis.parentId = new java.lang.Long(root.getAttribute("parentId")).longValue();
				// Every test runs, each an exact, case-sensitive match; an unknown or missing name
				// leaves pis.state as constructed.
				if (root.getAttribute("state").equals("Open")) pis.state = ProcessInstanceStatesEnum._PisOpen;
				if (root.getAttribute("state").equals("NotRunning")) pis.state = ProcessInstanceStatesEnum._PisNotRunning;
				if (root.getAttribute("state").equals("NotStarted")) pis.state = ProcessInstanceStatesEnum._PisNotStarted;
				if (root.getAttribute("state").equals("Created")) pis.state = ProcessInstanceStatesEnum._Created;
				if (root.getAttribute("state").equals("Initialized")) pis.state = ProcessInstanceStatesEnum._Initialized;
				if (root.getAttribute("state").equals("Dormant")) pis.state = ProcessInstanceStatesEnum._Dormant;
				if (root.getAttribute("state").equals("Locked")) pis.state = ProcessInstanceStatesEnum._Locked;
				if (root.getAttribute("state").equals("Running")) pis.state = ProcessInstanceStatesEnum._PisRunning;
				if (root.getAttribute("state").equals("Closed")) pis.state = ProcessInstanceStatesEnum._PisClosed;
				if (root.getAttribute("state").equals("Completed")) pis.state = ProcessInstanceStatesEnum._PisCompleted;
				if (root.getAttribute("state").equals("Error")) pis.state = ProcessInstanceStatesEnum._PisError;
				if (root.getAttribute("state").equals("Aborted")) pis.state = ProcessInstanceStatesEnum._PisAborted;
				pis.priority = new Integer(root.getAttribute("priority")).intValue();

				// Children are dispatched by case-insensitive tag name and each branch is
				// independent, so sections may appear in any order. pis.timers, though, is
				// recomputed after every child, not only after EVENTS.
				for(Enumeration sElements = DOMUtils.getChildElements(root); sElements.hasMoreElements();) {
					Element ele = (Element) sElements.nextElement();
					if( ele.getTagName() == null ) continue;
					if( ele.getTagName().equalsIgnoreCase("PIPDAS")) {
						for(Enumeration pipdasenum = DOMUtils.getChildElements(ele) ; pipdasenum.hasMoreElements();) {
							Element pipdasele = (Element) pipdasenum.nextElement();
							if( pipdasele.getTagName() == null) continue;
							if( pipdasele.getTagName().equalsIgnoreCase("INITIATOR")) {
								pis.initiator = DOMUtils.textValueOf(pipdasele, true);
							}
							if( pipdasele.getTagName().equalsIgnoreCase("CREATEDTIME")) {
								pis.createdTime = Long.parseLong(DOMUtils.textValueOf(pipdasele, true));
							}

							if( pipdasele.getTagName().equalsIgnoreCase("LABEL")) {
								pis.label = DOMUtils.textValueOf(pipdasele, true);
							}
							if( pipdasele.getTagName().equalsIgnoreCase("TITLE")) {
								pis.title = DOMUtils.textValueOf(pipdasele, true);
							}

							if( pipdasele.getTagName().equalsIgnoreCase("DESCRIPTION")) {
								pis.description = DOMUtils.textValueOf(pipdasele, true);
							}

							if( pipdasele.getTagName().equalsIgnoreCase("OWNERS")) {
								pis.owners = DOMUtils.textValueOf(pipdasele, true).replace(' ',',');
							}

							// Only attachments are carried in the XML, so the rebuilt
							// ProcessInstancePD is filled with them alone before being serialized
							// into pis.attachments. If several ATTACHMENTSET children exist, the
							// last one replaces the earlier ones.
							if( pipdasele.getTagName().equalsIgnoreCase("PRIVATEDATA")) {

								ProcessInstancePD pipd = new ProcessInstancePD();

								for(Enumeration aenum = DOMUtils.getChildElements(pipdasele);aenum.hasMoreElements();) {
									Element aele = (Element) aenum.nextElement();
									if( aele.getTagName() == null ) continue;
									if( aele.getTagName().equalsIgnoreCase("ATTACHMENTSET")) {
										NameValueSet nvs = new NameValueSet();
										for(Enumeration nvenum = DOMUtils.getChildElements(aele);nvenum.hasMoreElements();) {
											Element nveele = (Element) nvenum.nextElement();
											if( nveele.getTagName() == null || !nveele.getTagName().equalsIgnoreCase("ATTACHMENT")) continue;
											NameValueStruct nve = new NameValueStruct();

											nve.name = nveele.getAttribute("name");
											// Type names are compared exactly except Date, which
											// is matched ignoring case, so both DATE as written
											// and Date are accepted. An unknown or missing type
											// sets neither value nor type, leaving the struct as
											// constructed.
											if(nveele.getAttribute("type").equals("STRING")) {
												nve.ve.value = nveele.getAttribute("value");
												nve.ve.type = DataTypeEnum._DtString;
											}
											if(nveele.getAttribute("type").equals("INTEGER")) {
												nve.ve.value = nveele.getAttribute("value");
												nve.ve.type = DataTypeEnum._DtInteger;
											}
											if(nveele.getAttribute("type").equals("FLOAT")) {
												nve.ve.value = nveele.getAttribute("value");
												nve.ve.type = DataTypeEnum._DtFloat;
											}
											if(nveele.getAttribute("type").equals("LONG")) {
												nve.ve.value = nveele.getAttribute("value");
												nve.ve.type = DataTypeEnum._DtLong;
											}

							                if(nveele.getAttribute("type").equals("BOOLEAN")) {
							                    nve.ve.value = nveele.getAttribute("value");
							                    nve.ve.type = DataTypeEnum._DtBoolean;
							                }

							                if(nveele.getAttribute("type").equals("BigDecimal")) {
							                    nve.ve.value = nveele.getAttribute("value");
							                    nve.ve.type = DataTypeEnum._DtBigDecimal;
							                }          
							                if(nveele.getAttribute("type").equalsIgnoreCase("Date")) {
							                    nve.ve.value = nveele.getAttribute("value");
							                    nve.ve.type = DataTypeEnum._DtDate;
							                }          
											// NameValueSet.add signals a rejected entry with
											// ServerOperationFailed. It is reported as
											// NAME_VALUE_SET_ALREADY_EXISTS, and the outer catch
											// then wraps it once more.
											try {
												nvs.add(nve);
											} catch (ServerOperationFailed e) {
												PrivateDataException sof = new PrivateDataException(ErrorMessage.NAME_VALUE_SET_ALREADY_EXISTS,e);
												dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage());
												throw sof;
											}

										}
										pipd.attachments = nvs;
									}
								}

								pis.attachments = ProcessInstancePD.convertProcessInstancePDToByteArray(pipd);

							}
						}
					}

					if (ele.getTagName().equalsIgnoreCase("ARROWINSTSET")) {

						for(Enumeration arsenum = DOMUtils.getChildElements(ele);arsenum.hasMoreElements();) {
							Element arsele = (Element) arsenum.nextElement();
							if( arsele.getTagName() == null || !arsele.getTagName().equalsIgnoreCase("ARROWINST")) continue;
							ArrowInstanceStruct arrInstStruct = new ArrowInstanceStruct(); 

							// The three attributes are required numbers; Long.parseLong and
							// Integer.parseInt throw on an empty string, which aborts the whole
							// read.
							arrInstStruct.arrowInstanceId = Long.parseLong(arsele.getAttribute("arrowInstanceId"));
							arrInstStruct.arrowDefinitionId = Long.parseLong(arsele.getAttribute("arrowDefinitionId"));
							arrInstStruct.state = Integer.parseInt(arsele.getAttribute("state"));
							arrInstStruct.processInstanceId = pis.processInstanceId;

							// Only AIPDAS children of ARROWINST are read. Their text values are
							// matched by tag name, and the two ids go through Long.parseLong.
							for(Enumeration arpdasenum = DOMUtils.getChildElements(arsele);arpdasenum.hasMoreElements();) {
								Element arpdasele = (Element) arpdasenum.nextElement();
								if( arpdasele.getTagName() == null || !arpdasele.getTagName().equalsIgnoreCase("AIPDAS")) continue;

								for(Enumeration aripdasenum = DOMUtils.getChildElements(arpdasele);aripdasenum.hasMoreElements();) {
									Element aripdasele = (Element) aripdasenum.nextElement();
									if( aripdasele.getTagName() == null) continue;
									String tagValue = DOMUtils.textValueOf(aripdasele, true);

									if( aripdasele.getTagName().equalsIgnoreCase("SRCACTIVITYINSTANCEID")) arrInstStruct.srcActivityInstanceId = Long.parseLong(tagValue);
									if( aripdasele.getTagName().equalsIgnoreCase("TARGETACTIVITYINSTANCEID")) arrInstStruct.targetActivityInstanceId = Long.parseLong(tagValue);
									if( aripdasele.getTagName().equalsIgnoreCase("LABEL")) arrInstStruct.label = tagValue;

								}

							}

							arrInstVect.addElement(arrInstStruct);

						}
					}

					// Each NODEINST becomes one ActivityInstanceStruct. It takes the process id
					// from pis and is filled from its child elements, which may come in any order.
					if ( ele.getTagName().equalsIgnoreCase("NODEINSTSET")) {
						for(Enumeration nisenum = DOMUtils.getChildElements(ele); nisenum.hasMoreElements();) {
							Element nisele = (Element) nisenum.nextElement();
							if( nisele.getTagName() == null || !nisele.getTagName().equalsIgnoreCase("NODEINST")) continue;

							ActivityInstanceStruct actInstStruct = new ActivityInstanceStruct();

							actInstStruct.activityInstanceId = Long.parseLong(nisele.getAttribute("activityInstanceId"));
							actInstStruct.activityDefinitionId = Long.parseLong(nisele.getAttribute("nodeDefinitionId"));
							actInstStruct.subProcessInstanceId = Long.parseLong(nisele.getAttribute("subProcessInstanceId"));
							if (nisele.getAttribute("subProcessInstanceURI") != null) {
								actInstStruct.subProcessInstanceURI = nisele.getAttribute("subProcessInstanceURI");
							} else {
								actInstStruct.subProcessInstanceURI = "";
							}
							actInstStruct.processInstanceId = pis.processInstanceId;

							// Each name maps back to the number convertToDom wrote for it; an
							// unknown or missing name leaves the state as constructed.
							if (nisele.getAttribute("state").equals("Initial")) actInstStruct.state = 0;
							if (nisele.getAttribute("state").equals("Ready"))  actInstStruct.state = 1;
							if (nisele.getAttribute("state").equals("Disabled")) actInstStruct.state = 2;
							if (nisele.getAttribute("state").equals("Running")) actInstStruct.state = 3;
							if (nisele.getAttribute("state").equals("WaitingOnSubProcess")) actInstStruct.state = 4;
							if (nisele.getAttribute("state").equals("Closed")) actInstStruct.state = 5;
							if (nisele.getAttribute("state").equals("Aborted")) actInstStruct.state = 6;
							if (nisele.getAttribute("state").equals("Completed")) actInstStruct.state = 7;
							if (nisele.getAttribute("state").equals("LastWorkItemCompleted")) actInstStruct.state = 8;
							if (nisele.getAttribute("state").equals("LastWorkItemAborted")) actInstStruct.state = 9;
							if (nisele.getAttribute("state").equals("Error")) actInstStruct.state = 10;

							Enumeration nisChildren = DOMUtils.getChildElements(nisele);
							// Collects this activity's FIELDVALUESTRUCT children. It is created
							// afresh for each activity, unlike fvsVect, which gathers the
							// process-level fields.
							Vector actFvsVect = new Vector();
							while(nisChildren.hasMoreElements()) {
								Element ele2 = (Element) nisChildren.nextElement();
								if( ele2.getTagName() == null ) continue;
								if( ele2.getTagName().equalsIgnoreCase("ATTACHMENTSET")) {
									NameValueSet ainvs = new NameValueSet();
									for(Enumeration fenum = DOMUtils.getChildElements(ele2); fenum.hasMoreElements();) {
										Element fele = (Element) fenum.nextElement();
										if( fele.getTagName() == null || !fele.getTagName().equalsIgnoreCase("ATTACHMENT")) continue;
										NameValueStruct nvele = new NameValueStruct();
										nvele.name = fele.getAttribute("name");

										if(fele.getAttribute("type").equals("STRING")) {
											nvele.ve.value = fele.getAttribute("value");
											nvele.ve.type = DataTypeEnum._DtString;
										}

										if (fele.getAttribute("type").equals("INTEGER")) {
											nvele.ve.value = fele.getAttribute("value");
											nvele.ve.type = DataTypeEnum._DtInteger;
										}

										if (fele.getAttribute("type").equals("FLOAT")) {
											nvele.ve.value = fele.getAttribute("value");
											nvele.ve.type = DataTypeEnum._DtFloat;
										}

										if (fele.getAttribute("type").equals("LONG")) {
											nvele.ve.value = fele.getAttribute("value");
											nvele.ve.type = DataTypeEnum._DtLong;
										}

						                if (fele.getAttribute("type").equals("BOOLEAN")) {
						                    nvele.ve.value = fele.getAttribute("value");
						                    nvele.ve.type = DataTypeEnum._DtBoolean;
						                }                                

						                if (fele.getAttribute("type").equals("BigDecimal")) {
						                    nvele.ve.value = fele.getAttribute("value");
						                    nvele.ve.type = DataTypeEnum._DtBigDecimal;
						                }
						                if (fele.getAttribute("type").equalsIgnoreCase("Date")) {
						                    nvele.ve.value = fele.getAttribute("value");
						                    nvele.ve.type = DataTypeEnum._DtDate;
						                }

										try {
											ainvs.add(nvele);
										} catch (ServerOperationFailed e) {
											PrivateDataException sof = new PrivateDataException(ErrorMessage.NAME_VALUE_SET_ALREADY_EXISTS,e);
											dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage());
											throw sof;
										}
									}
									// When the set is empty, the bytes of an empty NameValueSet
									// are stored, not an empty array.
									actInstStruct.attachments = NameValueSet.convertNameValueSetToByteArray(ainvs);
								}
								// Each ANDJOINIPD child is rebuilt from its arrowid attributes and
								// stored back as UTF-8 XML bytes; with several such children, the
								// last one's bytes remain.
								if( ele2.getTagName().equalsIgnoreCase("PRIVATEDATA")) {                                                                        
									for (Enumeration pdenum = DOMUtils.getChildElements(ele2); pdenum.hasMoreElements();) {                                                                                
										Element pdele = (Element) pdenum.nextElement();

										if( pdele.getTagName() == null || !pdele.getTagName().equalsIgnoreCase("ANDJOINIPD")) continue;
										AndJoinIPD ajpd = new AndJoinIPD();                                                                                
										for (Enumeration henum = DOMUtils.getChildElements(pdele); henum.hasMoreElements();) {

											Element hele = (Element) henum.nextElement();
											if( hele.getTagName() == null || !hele.getTagName().equalsIgnoreCase("HANDLEDARROWINSTANCES")) continue;
											// new Long throws on an empty or non-numeric arrowid,
											// and that failure is reported through the outer
											// catch.
											ajpd.addHandled(new Long(hele.getAttribute("arrowid")));
										}                                                                                
										try {
											actInstStruct.privateData = AndJoinIPD.convertToXML(ajpd).getBytes("UTF-8");
										}
										catch(Exception e) {
											PrivateDataException sof = new PrivateDataException(ErrorMessage.ANDJOIN_XML_PARSING_FAILED,e);
											dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage());
											throw sof;
										}
									}
								}

								if( ele2.getTagName().equalsIgnoreCase("NODEINSTANCEDATA")) {
									DataSetInstanceStruct dsInstStruct = new DataSetInstanceStruct();
									// If several DATASET children exist, each overwrites value in
									// turn, so the last one wins; with none, value is not assigned
									// here.
									dsInstStruct.instanceId = new java.lang.Long(ele2.getAttribute("instanceId"));                    
									for( Enumeration ienum = DOMUtils.getChildElements(ele2); ienum.hasMoreElements();) {                                                                                   
										Element disele = (Element) ienum.nextElement();
										if( disele.getTagName() == null || !disele.getTagName().equalsIgnoreCase("DATASET")) continue;
										NameValueSet invs = new NameValueSet();
										for( Enumeration dvenum = DOMUtils.getChildElements(disele); dvenum.hasMoreElements();) {
											Element iele = (Element) dvenum.nextElement();
											if( iele.getTagName() == null || !iele.getTagName().equalsIgnoreCase("DATAELEMENT")) continue;
											NameValueStruct nvele = new NameValueStruct();
											nvele.name = iele.getAttribute("name");

											if(iele.getAttribute("type").equals("STRING")) {
												nvele.ve.value = iele.getAttribute("value");
												nvele.ve.type = DataTypeEnum._DtString;
											}
											if (iele.getAttribute("type").equals("INTEGER")) {
												nvele.ve.value = iele.getAttribute("value");
												nvele.ve.type = DataTypeEnum._DtInteger;
											}
											if (iele.getAttribute("type").equals("FLOAT")) {
												nvele.ve.value = iele.getAttribute("value");
												nvele.ve.type = DataTypeEnum._DtFloat;
											}
											if(iele.getAttribute("type").equals("LONG")) {
												nvele.ve.value = iele.getAttribute("value");
												nvele.ve.type = DataTypeEnum._DtLong;
											}

							                if (iele.getAttribute("type").equals("BOOLEAN")) {
							                    nvele.ve.value = iele.getAttribute("value");
							                    nvele.ve.type = DataTypeEnum._DtBoolean;
							                }                                 

							                if (iele.getAttribute("type").equals("BigDecimal")) {
							                    nvele.ve.value = iele.getAttribute("value");
							                    nvele.ve.type = DataTypeEnum._DtBigDecimal;
							                }

							                if (iele.getAttribute("type").equalsIgnoreCase("Date")) {
							                    nvele.ve.value = iele.getAttribute("value");
							                    nvele.ve.type = DataTypeEnum._DtDate;
							                }

											try {
												invs.add(nvele);
											} catch (ServerOperationFailed e) {
												PrivateDataException sof = new PrivateDataException(ErrorMessage.NAME_VALUE_SET_ALREADY_EXISTS,e);
												dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage());
												throw sof;
											}
										}                                                                               
										dsInstStruct.value = NameValueSet.convertNameValueSetToByteArray(invs);
									}
									actInstStruct.dataSet = dsInstStruct;
								}

								// Activity timers come back only as TimerInstanceStruct entries on
								// the activity. They are not added to the returned TimedEvent
								// array, which holds just the events read from
								// UNHANDLEDTIMEREVENTSET.
								if (ele2.getTagName().equalsIgnoreCase("ACTIVITYTIMERSET")) {
									Vector actTimerInstanceStructVect = new Vector();
									for(Enumeration activitytimersetenum = DOMUtils.getChildElements(ele2); activitytimersetenum.hasMoreElements();) {
										Element activitytimerele = (Element) activitytimersetenum.nextElement();
										if( activitytimerele.getTagName() == null || !activitytimerele.getTagName().equalsIgnoreCase("ACTIVITYTIMER")) continue;
										TimerInstanceStruct tis = new TimerInstanceStruct();

										for (Enumeration activitytimerenum = DOMUtils.getChildElements(activitytimerele); activitytimerenum.hasMoreElements();) {                                                                               
											Element acttimerele = (Element) activitytimerenum.nextElement();
											if( acttimerele.getTagName() == null || !acttimerele.getTagName().equalsIgnoreCase("ESPDAS")) continue;

											for(Enumeration espdasenum = DOMUtils.getChildElements(acttimerele); espdasenum.hasMoreElements();) { 
												Element espdasele = (Element) espdasenum.nextElement();
												if( espdasele.getTagName() == null) continue;
												String tagValue = DOMUtils.textValueOf(espdasele, true);


												// Tags are matched by name, so a missing tag leaves
												// its field as constructed, while an empty numeric
												// tag makes Long.parseLong throw.
												if( espdasele.getTagName().equalsIgnoreCase("REALTIMEINMILLIS")) tis.realTimeInMillis = Long.parseLong(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("DELTATIMEINMILLIS")) tis.deltaTimeInMillis = Long.parseLong(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("TIMERTYPEID")) tis.timerTypeId = Long.parseLong(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("TIMERINSTANCEID")) tis.timerInstanceId = Long.parseLong(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("TIMERDEFINITIONID")) tis.timerDefinitionId = Long.parseLong(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("EVENTTYPE")) tis.eventType = DOMUtils.textValueOf(espdasele, true);
												if( espdasele.getTagName().equalsIgnoreCase("EVENTCODE")) tis.eventCode = new Integer(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("TIMESTAMP")) tis.timestamp = Long.parseLong(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("RESPONSIBLE")) tis.responsible = DOMUtils.textValueOf(espdasele, true);
												if( espdasele.getTagName().equalsIgnoreCase("ISHANDLED")) tis.isHandled = new Integer(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("PRODUCERTYPE")) tis.producerType = DbObjectTypeEnum.createFromString(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("PRODUCERID")) tis.producerId = Long.parseLong(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("CONSUMERTYPE")) tis.consumerType = DbObjectTypeEnum.createFromString(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("CONSUMERID")) tis.consumerId = Long.parseLong(tagValue);
												if( espdasele.getTagName().equalsIgnoreCase("PROCESSINSTANCEID")) tis.processInstanceId = Long.parseLong(tagValue);
											}
										}
										actTimerInstanceStructVect.addElement(tis);
									}

									TimerInstanceStruct[] timerInstStructArray = new TimerInstanceStruct[ actTimerInstanceStructVect.size()];
									actTimerInstanceStructVect.copyInto(timerInstStructArray);
									actInstStruct.timers = timerInstStructArray;
								}

								// Activity fields use the same type decoding as attachments; an
								// unknown type still adds the field, with only its name set.
								if( ele2.getTagName().equalsIgnoreCase("FIELDVALUESTRUCT")) {
									NameValueStruct fvs = new NameValueStruct();
									fvs.name = ele2.getAttribute("fieldName");

									if(ele2.getAttribute("type").equals("STRING")) {
										fvs.ve.value = ele2.getAttribute("value");
										fvs.ve.type = DataTypeEnum._DtString;
									}
									if (ele2.getAttribute("type").equals("INTEGER")) {
										fvs.ve.value = ele2.getAttribute("value");
										fvs.ve.type = DataTypeEnum._DtInteger;
									}

									if (ele2.getAttribute("type").equals("FLOAT")) {
										fvs.ve.value = ele2.getAttribute("value");
										fvs.ve.type = DataTypeEnum._DtFloat;
									}

									if(ele2.getAttribute("type").equals("LONG")) {
										fvs.ve.value = ele2.getAttribute("value");
										fvs.ve.type = DataTypeEnum._DtLong;
									}

					                if (ele2.getAttribute("type").equals("BOOLEAN")) {
					                    fvs.ve.value = ele2.getAttribute("value");
					                    fvs.ve.type = DataTypeEnum._DtBoolean;
					                }                                 

					                if (ele2.getAttribute("type").equals("BigDecimal")) {
					                    fvs.ve.value = ele2.getAttribute("value");
					                    fvs.ve.type = DataTypeEnum._DtBigDecimal;
					                }  
					                if (ele2.getAttribute("type").equalsIgnoreCase("Date")) {
					                    fvs.ve.value = ele2.getAttribute("value");
					                    fvs.ve.type = DataTypeEnum._DtDate;
					                }  

									actFvsVect.addElement(fvs);
								}
							}
							NameValueStruct[] actFvsArray = null;
							// An activity with no fields gets an empty array rather than null.
							actFvsArray = new NameValueStruct[actFvsVect.size()];
							actFvsVect.copyInto(actFvsArray);
							actInstStruct.customFields = actFvsArray;

							// Activities that are not AND-joins, and AND-joins without an
							// ANDJOINIPD element, get an empty array instead of null, which
							// matches the length check the writer makes.
							if(actInstStruct.privateData == null) {
								actInstStruct.privateData = new byte[0];
							}

							actInstVect.addElement(actInstStruct);
						}
					}

					if (ele.getTagName().equalsIgnoreCase("EVENTS")) {

						// The three event sets are told apart only by their container tag names;
						// events are read the same way in all of them, apart from which vector
						// receives them.
						for(Enumeration eventsenum = DOMUtils.getChildElements(ele); eventsenum.hasMoreElements();) {
							Element eventsele = (Element) eventsenum.nextElement();
							if( eventsele.getTagName() == null) continue;
							if( eventsele.getTagName().equalsIgnoreCase("HANDLEDWFEVENTSET")) {
								for(Enumeration handledeventsetenum = DOMUtils.getChildElements(eventsele); handledeventsetenum.hasMoreElements();) {

									Element handledeventsetele = (Element) handledeventsetenum.nextElement();
									if( handledeventsetele.getTagName() == null || !handledeventsetele.getTagName().equalsIgnoreCase("EVENT")) continue;
									HistoryStruct historyStruct = new HistoryStruct();

									// historyId is a required attribute; Long.parseLong throws on
									// the empty string returned when it is missing.
									historyStruct.historyId = Long.parseLong(handledeventsetele.getAttribute("historyId"));

									for(Enumeration eventenum = DOMUtils.getChildElements(handledeventsetele); eventenum.hasMoreElements();) {

										Element eventele = (Element) eventenum.nextElement();
										if( eventele.getTagName() == null || !eventele.getTagName().equalsIgnoreCase("ESPDAS")) continue;
										for (Enumeration espdasenum = DOMUtils.getChildElements(eventele); espdasenum.hasMoreElements();) {
											Element espdasele = (Element) espdasenum.nextElement();
											if( espdasele.getTagName() == null) continue;
											String tagValue = DOMUtils.textValueOf(espdasele, true);

											if( espdasele.getTagName().equalsIgnoreCase("EVENTTYPE")) historyStruct.eventType = tagValue;
											if( espdasele.getTagName().equalsIgnoreCase("EVENTCODE")) historyStruct.eventCode = new Integer(tagValue);
											// EVENTDATA is decoded by parseEventData instead of
											// taking the plain text, because the writer nests a
											// HistoryEventData element inside it.
											if( espdasele.getTagName().equalsIgnoreCase("EVENTDATA")) historyStruct.eventData = parseEventData(espdasele);
											if( espdasele.getTagName().equalsIgnoreCase("TIMESTAMP")) historyStruct.timestamp = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("RESPONSIBLE")) historyStruct.responsible = tagValue;
											if( espdasele.getTagName().equalsIgnoreCase("ISHANDLED")) historyStruct.isHandled = new Integer(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("PRODUCERTYPE")) historyStruct.producerType = DbObjectTypeEnum.createFromString(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("PRODUCERID")) historyStruct.producerId = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("CONSUMERTYPE")) historyStruct.consumerType = DbObjectTypeEnum.createFromString(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("CONSUMERID")) historyStruct.consumerId = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("PROCESSINSTANCEID")) historyStruct.processInstanceId = Long.parseLong(tagValue);
										}
									}

									historyWFEventVect.addElement(historyStruct);

								}
							}

							if( eventsele.getTagName().equalsIgnoreCase("UNHANDLEDWFEVENTSET")) {

								for(Enumeration unhandledeventsetenum = DOMUtils.getChildElements(eventsele); unhandledeventsetenum.hasMoreElements();) {

									Element unhandledeventsetele = (Element) unhandledeventsetenum.nextElement();
									if( unhandledeventsetele.getTagName() == null || !unhandledeventsetele.getTagName().equalsIgnoreCase("EVENT")) continue;
									HistoryStruct unhandledHistStruct = new HistoryStruct();
									unhandledHistStruct.historyId = Long.parseLong(unhandledeventsetele.getAttribute("historyId"));

									for(Enumeration eventenum = DOMUtils.getChildElements(unhandledeventsetele); eventenum.hasMoreElements();) {

										Element eventele = (Element) eventenum.nextElement();
										if( eventele.getTagName() == null || !eventele.getTagName().equalsIgnoreCase("ESPDAS")) continue;
										for(Enumeration espdasenum = DOMUtils.getChildElements(eventele); espdasenum.hasMoreElements();) {

											Element espdasele = (Element) espdasenum.nextElement();
											if( espdasele.getTagName() == null) continue;
											String tagValue = DOMUtils.textValueOf(espdasele, true);
											if( espdasele.getTagName().equalsIgnoreCase("EVENTTYPE")) unhandledHistStruct.eventType = tagValue;
											if( espdasele.getTagName().equalsIgnoreCase("EVENTCODE")) unhandledHistStruct.eventCode = new Integer(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("EVENTDATA")) unhandledHistStruct.eventData = parseEventData(espdasele);
											if( espdasele.getTagName().equalsIgnoreCase("TIMESTAMP")) unhandledHistStruct.timestamp = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("RESPONSIBLE")) unhandledHistStruct.responsible = tagValue;
											if( espdasele.getTagName().equalsIgnoreCase("ISHANDLED"))unhandledHistStruct.isHandled = new Integer(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("PRODUCERTYPE"))unhandledHistStruct.producerType = DbObjectTypeEnum.createFromString(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("PRODUCERID"))unhandledHistStruct.producerId = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("CONSUMERTYPE"))unhandledHistStruct.consumerType = DbObjectTypeEnum.createFromString(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("CONSUMERID"))unhandledHistStruct.consumerId = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("PROCESSINSTANCEID"))unhandledHistStruct.processInstanceId = Long.parseLong(tagValue);
										} // <ESPDAS> child iteration
									}// <Event> iteration
									// Unhandled records go into the same vector as handled ones;
									// only their ISHANDLED value keeps them apart after the merge.
									historyWFEventVect.addElement(unhandledHistStruct);
								}// <EVENTSET> iteration
							} // tag-name

							if (eventsele.getTagName().equalsIgnoreCase("UNHANDLEDTIMEREVENTSET")) {
								for(Enumeration unhandledtimereventsetenum = DOMUtils.getChildElements(eventsele); unhandledtimereventsetenum.hasMoreElements();) {

									Element unhandledtimereventsetele = (Element) unhandledtimereventsetenum.nextElement();
									if( unhandledtimereventsetele.getTagName() == null || !unhandledtimereventsetele.getTagName().equalsIgnoreCase("EVENT")) continue;
									TimedEvent timedEvt = new TimedEvent();

									for(Enumeration eventenum = DOMUtils.getChildElements(unhandledtimereventsetele); eventenum.hasMoreElements();) {

										Element eventele = (Element) eventenum.nextElement();
										if( eventele.getTagName() == null || !eventele.getTagName().equalsIgnoreCase("ESPDAS")) continue;

										for(Enumeration espdasenum = DOMUtils.getChildElements(eventele); espdasenum.hasMoreElements();) {

											Element espdasele = (Element) espdasenum.nextElement();
											if( espdasele.getTagName() == null) continue;
											String tagValue = DOMUtils.textValueOf(espdasele, true);

											if( espdasele.getTagName().equalsIgnoreCase("REALTIMEINMILLIS")) timedEvt.realTimeInMillis = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("DELTATIMEINMILLIS")) timedEvt.deltaTimeInMillis = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("TIMERTYPEID")) timedEvt.timerTypeId = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("TIMERINSTANCEID")) timedEvt.timerInstanceId = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("TIMERDEFINITIONID")) timedEvt.timerDefinitionId = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("EVENTTYPE")) timedEvt.eventType = tagValue;
											if( espdasele.getTagName().equalsIgnoreCase("EVENTCODE")) timedEvt.eventCode = new Integer(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("TIMESTAMP")) timedEvt.timestamp = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("RESPONSIBLE")) timedEvt.responsible = tagValue;
											if( espdasele.getTagName().equalsIgnoreCase("ISHANDLED")) timedEvt.isHandled = new Integer(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("PRODUCERTYPE")) timedEvt.producerType =  DbObjectTypeEnum.createFromString(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("PRODUCERID")) timedEvt.producerId = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("CONSUMERTYPE")) timedEvt.consumerType = DbObjectTypeEnum.createFromString(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("CONSUMERID")) timedEvt.consumerId = Long.parseLong(tagValue);
											if( espdasele.getTagName().equalsIgnoreCase("PROCESSINSTANCEID")) timedEvt.processInstanceId = Long.parseLong(tagValue);

										} // <ESPDAS> child iteration
									}// <Event> iteration

									// Timer event data is not written by convertToDom, so it is
									// set to an empty array here. updateDBObject then yields the
									// TimerInstanceStruct stored for pis.timers, while the
									// TimedEvent itself goes into the returned array.
									timedEvt.eventData = new byte[0];
									timedEvt.updateDBObject();
									timerInstanceStructVect.addElement(timedEvt.updateDBObject());
									unHandledTimerEventVect.addElement(timedEvt);
								} // <EVENTSET> iteration
							}
						}// <EVENTS> iteration
					}// tag-name

					// get the ProcessInstance timers
					TimerInstanceStruct[] tisarray = new TimerInstanceStruct[timerInstanceStructVect.size()];
					// Recomputed after each child of PROCESSINSTANCE. Only the EVENTS branch adds
					// to the vector, so the value left after the last child holds every
					// process-level timer read. If PROCESSINSTANCE has no children, pis.timers is
					// never set here.
					timerInstanceStructVect.copyInto(tisarray);
					pis.timers = tisarray;

					// Rebuilds the process data set the same way as an activity's
					// NODEINSTANCEDATA; if several DATASET children exist, the last one's bytes
					// win.
					if (ele.getTagName().equalsIgnoreCase("PROCESSINSTANCEDATA")) {
						DataSetInstanceStruct pdsInstStruct = new DataSetInstanceStruct();
						pdsInstStruct.instanceId = new java.lang.Long(ele.getAttribute("instanceId"));
						for( Enumeration dienum = DOMUtils.getChildElements(ele); dienum.hasMoreElements();) {                                                                                   
							Element diele = (Element) dienum.nextElement();

							if( diele.getTagName() == null || !diele.getTagName().equalsIgnoreCase("DATASET")) continue;
							NameValueSet invs = new NameValueSet();
							for( Enumeration ienum = DOMUtils.getChildElements(diele); ienum.hasMoreElements();) {
								Element iele = (Element) ienum.nextElement();
								if( iele.getTagName() == null || !iele.getTagName().equalsIgnoreCase("DATAELEMENT")) continue;
								NameValueStruct nvele = new NameValueStruct();
								nvele.name = iele.getAttribute("name");

								if(iele.getAttribute("type").equals("STRING")) {
									nvele.ve.value = iele.getAttribute("value");
									nvele.ve.type = DataTypeEnum._DtString;
								}

								if(iele.getAttribute("type").equals("INTEGER")) {
									nvele.ve.value = iele.getAttribute("value");
									nvele.ve.type= DataTypeEnum._DtInteger;
								}
								if(iele.getAttribute("type").equals("FLOAT")) {
									nvele.ve.value = iele.getAttribute("value");
									nvele.ve.type = DataTypeEnum._DtFloat;
								}
								if(iele.getAttribute("type").equals("LONG")) {
									nvele.ve.value = iele.getAttribute("value");
									nvele.ve.type = DataTypeEnum._DtLong;
								}
					            if(iele.getAttribute("type").equals("BOOLEAN")) {
					                nvele.ve.value = iele.getAttribute("value");
					                nvele.ve.type = DataTypeEnum._DtBoolean;
					            }
					            if(iele.getAttribute("type").equals("BigDecimal")) {
					                nvele.ve.value = iele.getAttribute("value");
					                nvele.ve.type = DataTypeEnum._DtBigDecimal;
					            }             
					            if(iele.getAttribute("type").equalsIgnoreCase("Date")) {
					                nvele.ve.value = iele.getAttribute("value");
					                nvele.ve.type = DataTypeEnum._DtDate;
					            }             

					            try {
									invs.add(nvele);
								} catch (ServerOperationFailed e) {
									PrivateDataException sof = new PrivateDataException(ErrorMessage.NAME_VALUE_SET_ALREADY_EXISTS,e);
									dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage());
									throw sof;
								}
							}
							pdsInstStruct.value = NameValueSet.convertNameValueSetToByteArray(invs);
						}
						pis.dataSet = pdsInstStruct;
					} // tag-name

					// Direct FIELDVALUESTRUCT children of PROCESSINSTANCE become process-level
					// fields, kept in document order; an unknown type keeps the field with only
					// its name set.
					if(ele.getTagName().equalsIgnoreCase("FIELDVALUESTRUCT")) {

						NameValueStruct fvs = new NameValueStruct();
						fvs.name = ele.getAttribute("fieldName");
						if(ele.getAttribute("type").equals("STRING")) {
							fvs.ve.value = ele.getAttribute("value");
							fvs.ve.type = DataTypeEnum._DtString;
						}
						if (ele.getAttribute("type").equals("INTEGER")) {
							fvs.ve.value = ele.getAttribute("value");
							fvs.ve.type = DataTypeEnum._DtInteger;
						}
						if(ele.getAttribute("type").equals("FLOAT")) {
							fvs.ve.value = ele.getAttribute("value");
							fvs.ve.type = DataTypeEnum._DtFloat;
						}
						if(ele.getAttribute("type").equals("LONG")) {
							fvs.ve.value = ele.getAttribute("value");
							fvs.ve.type = DataTypeEnum._DtLong;
						}
		                if(ele.getAttribute("type").equals("BOOLEAN")) {
		                    fvs.ve.value = ele.getAttribute("value");
		                    fvs.ve.type = DataTypeEnum._DtBoolean;
		                }
		                if(ele.getAttribute("type").equals("BigDecimal")) {
		                    fvs.ve.value = ele.getAttribute("value");
		                    fvs.ve.type = DataTypeEnum._DtBigDecimal;
		                }
		                if(ele.getAttribute("type").equalsIgnoreCase("Date")) {
		                    fvs.ve.value = ele.getAttribute("value");
		                    fvs.ve.type = DataTypeEnum._DtDate;
		                }


						fvsVect.addElement(fvs);
					}
				}

				// The vectors are copied into typed arrays once the children are read, so an
				// absent section yields an empty array, not null.
				arrInstArray = new ArrowInstanceStruct[arrInstVect.size()];
				arrInstVect.copyInto(arrInstArray);
				pis.arrows = arrInstArray;
				actInstArray = new ActivityInstanceStruct[actInstVect.size()];
				actInstVect.copyInto(actInstArray);
				pis.activities = actInstArray;
				fvsArray = new NameValueStruct[fvsVect.size()];
				fvsVect.copyInto(fvsArray);
				pis.customFields = fvsArray;
			}

			// Handled and unhandled records are merged and sorted with Arrays.sort, which uses
			// HistoryStruct's natural ordering and so needs HistoryStruct to implement Comparable,
			// or a ClassCastException ends the read.
			HistoryStruct[] histSet = new HistoryStruct[historyWFEventVect.size()] ;
			TimedEvent[] te = new TimedEvent[unHandledTimerEventVect.size()];

			historyWFEventVect.copyInto(histSet);
			Arrays.sort(histSet);
			unHandledTimerEventVect.copyInto(te);

			// pds is null when the string has no <PROCESSDEFINITION. If no PROCESSINSTANCE child
			// exists, pis is the newly constructed struct with none of its fields read.
			return new ArchivedProcInstStruct(pis, pds, histSet, te);
		}
		catch (Exception e) {
			// Every failure, including PrivateDataExceptions raised earlier in this method, is
			// wrapped under PROCESSINSTANCE_XML_PARSING_FAILED, so the original cause may sit two
			// levels deep.
			PrivateDataException sof = new PrivateDataException(ErrorMessage.PROCESSINSTANCE_XML_PARSING_FAILED, e);
			dLog.prn(DebugLog.ERR, "convertFromXML: "+sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Reads one Java-serialized object and returns it if it is a String, otherwise an empty
	 * string. Null or zero-length input returns an empty string without opening any stream; a read
	 * failure becomes COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE.
	 */
	private static String convertFromByteArray(byte[] byteArray)
	throws WFServerException {

		if (byteArray == null || byteArray.length == 0) {
			return new String("");
		}
		else {
			ByteArrayInputStream bais = null;
			ObjectInputStream ois = null;
			try {
				bais = new ByteArrayInputStream(byteArray);
				ois = new ObjectInputStream(bais);
				Object obj = ois.readObject();
				if ( obj instanceof String ) {
					return (String)obj;
				}
				else {
					return new String("");
				}
			}
			catch (Exception ex) {
				WFServerException sof = new WFServerException(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, ex);
				dLog.prn(DebugLog.ERR, "convertFromByteArray: "+sof.getMessage());
				throw sof;
			}
			finally{
				// An exception while closing is thrown from finally, which replaces any value
				// being returned or any exception already in flight.
				try {
					if (bais != null) {
						bais.close();
					}
					if (ois != null) {
						ois.close();
					}
				}
				catch (Exception ex) {
					WFServerException sof = new WFServerException(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, ex);
					dLog.prn(DebugLog.ERR, "convertFromByteArray: "+sof.getMessage());
					throw sof;
				}
			}
		}
	}

    /**
     * Decodes the record's eventData bytes with HistoryEventDataStruct and nests the resulting
     * element in a new EVENTDATA child of parentNode; parseEventData performs the reverse.
     * Decoding errors are not caught here and reach convertToDom's catch.
     */
    private static Element appendEventDataElement(HistoryStruct historySet, 
            Document doc, Element parentNode) throws Exception {

        Element eventData = DOMUtils.createChildElement(doc, parentNode, "EVENTDATA");

        HistoryEventDataStruct hs = HistoryEventDataStruct.convertFromByteArray(historySet.eventData);
        Element hsEle = HistoryEventDataStruct.convertToDom(doc, hs);
        eventData.appendChild(hsEle);

        return eventData;
    }
    
    /**
     * Looks for the first child named HistoryEventData, ignoring case, and re-encodes it to bytes;
     * the first match returns, so later matches are ignored. If no such child exists, the empty
     * array at the end is returned.
     */
    private static byte[] parseEventData(Element evenDataElem) throws Exception {
        try {
            for (Enumeration en = DOMUtils.getChildElements(evenDataElem); en.hasMoreElements();) {
                Element e1 = (Element)en.nextElement();
                if (e1.getTagName() == null) continue;
                if (e1.getTagName().equalsIgnoreCase("HistoryEventData")) {
                    HistoryEventDataStruct hs = HistoryEventDataStruct.convertFromDomXML(e1);
                    return HistoryEventDataStruct.convertToByteArray(hs);
                }
            }
        }
        catch (Exception e) {
            // fall back to event data stored as escaped text
            String tagValue = DOMUtils.textValueOf(evenDataElem, true);
            // The fallback takes the whole text of EVENTDATA, unescapes it and returns its UTF-8
            // bytes. It runs only when decoding throws, not when the HistoryEventData child is
            // absent.
            return (DOMUtils.xmlUnEscape(tagValue)).getBytes("UTF-8");
        }
        
        return new byte[0]; // safe return type on match not found
    }
}
