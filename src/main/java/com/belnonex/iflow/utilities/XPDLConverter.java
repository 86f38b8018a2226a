package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.UpperLeftPointConverter;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.CreateProcTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Env;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.DataItemRefImpl;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Point;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Utility class to convert a process definition to XPDL (1.0 or 2.0) and back.
 */
public class XPDLConverter {

	/**
	 * Activities built by parseActivities, in document order; changeIds copies them into the
	 * process struct's activity array.
	 */
	private Vector actDefStructVect = new Vector();
	/**
	 * Arrows built by parseTransitions. getNodeType reads this vector to see whether an activity
	 * has incoming or outgoing arrows, so it has to be filled before any Activity element is
	 * parsed.
	 */
	private Vector arrDefStructVect = new Vector();

	/**
	 * Array snapshot of the parsed activities, made in changeIds and also assigned to the imported
	 * process struct.
	 */
	private ActivityDefinitionStruct[] adsArray = null;
	/**
	 * Array snapshot of the parsed arrows, made in changeIds; mappActivity declares a local
	 * variable of the same name that hides this field.
	 */
	private ArrowDefinitionStruct[] ardsArray = null;

	/**
	 * Maps each id string met in the XPDL to the numeric id it was given, so the same string in an
	 * Activity Id and in a Transition From or To resolves to the same number, e.g. "17" to 17
	 * every time.
	 */
	private Hashtable idHash = new Hashtable();
	/**
	 * Pool of random numeric ids handed out by getId for id strings that are not numbers; refilled
	 * when it runs empty.
	 */
	private Stack idStack = new Stack();

	/**
	 * Export-side map from source activity id plus arrow label (e.g. "42" + "yes" = "42yes") to
	 * the Condition element for that arrow; filled by getTransitionConditions and read by
	 * getTransition.
	 */
	private Hashtable transConditions = new Hashtable();
	/**
	 * Import-side map from arrow id to the text of the Transition's Condition element; getNodeType
	 * turns these texts into condition-split branch data.
	 */
	private Hashtable conditions      = new Hashtable();

	/**
	 * Counter used only to spread imported activities over a default grid; it starts at 1 and
	 * grows by one for every Activity element the instance parses.
	 */
	int actCount = 1;

	/**
	 * Target format for export, set by convertToXPDLDom on every call; getTransition and
	 * mappActivity branch on it, and this initial value applies if they are called without going
	 * through convertToXPDLDom.
	 */
	private String version = "XPDL2.0";

	/**
	 * Build string read from the package-level Build extended attribute on import; parseActivity
	 * compares it to decide whether graphics coordinates are upper-left corners that need
	 * converting back.
	 */
	private String ibpmVersion = null;

	/**
	 * Converts the process definition into XPDL and writes it to the OutputStream
	 *
	 * @param pds
	 * @param subPlanPDS
	 * @param serverName
	 * @param out
	 * @param props
	 * @throws ModelException
	 */
	public void convertToXPDL(ProcessDefinitionStruct pds, Vector subPlanPDS, String serverName, OutputStream out, Properties props) throws ModelException {
		Log.println(2, "XPDLConverter: convertToXPDL()");
		// A null process definition is ignored: nothing is written to the stream and no exception
		// is raised.
		if(pds == null)
			return ;

		try {
			// The whole document is built in memory first and then serialised, so a conversion
			// failure stops before any output is produced; every failure, writing included, is
			// logged and rethrown as a ModelException with CONVERT_TEMPLATE_TO_XPDL_FAILED.
			Document doc = convertToXPDLDom(pds, subPlanPDS, serverName, props);

			DOMUtils.writeDom(doc, out);

		} catch (Exception e) {
			Log.println(0, "Convert to XPDL Failed");
			Log.printStack(0, e);
			throw new ModelException(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, e);
		}
	}

	/**
	 * This method will change the process struct from iFlowD format to XPDL format
	 * @param pds
	 * @param subPlanPDS
	 * @param serverName
	 * @param out
	 * @throws ModelException
	 */
	public void convertToXPDL(ProcessDefinitionStruct pds, Vector subPlanPDS, String serverName, OutputStream out) throws ModelException {
	  // Passing no properties selects XPDL 1.0, because convertToXPDLDom only chooses 2.0 when a
	  // Properties object is supplied.
	  convertToXPDL(pds, subPlanPDS, serverName, out, null);
	}

	/**
	 * This method will change the process struct from iFlowD format to XPDL format
	 * @param pds
	 * @param serverName
	 * @return
	 * @throws ModelException
	 */
	public Document convertToXPDLDom(ProcessDefinitionStruct pds, Vector planVect, String serverName) throws ModelException {
	  // With null properties the document is produced in XPDL 1.0 form.
	  return convertToXPDLDom(pds, planVect, serverName, null);
	}
	/**
	 * This method will change the process struct from iFlowD format to XPDL format
	 * @param pds
	 * @param serverName
	 * @return
	 * @throws ModelException
	 */
	public Document convertToXPDLDom(ProcessDefinitionStruct pds, Vector planVect, String serverName, Properties props) throws ModelException {

		Log.println(2, "XPDLConverter: convertToXPDLDom()");

		try {
	      // Worked cases: props null gives XPDL1.0; props present but without a "version" key
	      // gives null from getProperty, which is not "XPDL1.0", so XPDL2.0; props with version
	      // "XPDL1.0" gives XPDL1.0.
	      if (props != null && !"XPDL1.0".equals(props.getProperty("version"))) {
	        version = "XPDL2.0";
	      } else {
	        version = "XPDL1.0";
	      }

			// The root process is inserted at index 0 of the caller's vector, which changes that
			// vector; every entry, root first, then becomes a WorkflowProcess. A null vector
			// throws here and is reported through the catch block below.
			planVect.add(0, pds);

			Document doc = DOMUtils.createDocument();

			// top level package node
			Element pkgEle = doc.createElement("Package");

      // namespace definitions depend on the XPDL version
      if (version.equals("XPDL1.0")) {
        pkgEle.setAttribute("xmlns", "http://www.wfmc.org/2002/XPDL1.0");
        pkgEle.setAttribute("xmlns:xpdl", "http://www.wfmc.org/2002/XPDL1.0");
        pkgEle.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        pkgEle.setAttribute("xmlns:ibpm", "http://vendor.example/ibpm1");
        pkgEle.setAttribute("xsi:schemaLocation", "http://www.wfmc.org/2002/XPDL1.0 http://wfmc.org/standards/docs/TC-1025_schema_10_xpdl.xsd");

      } else {
        pkgEle.setAttribute("xmlns:ibpm", "http://vendor.example/ibpm1");
        pkgEle.setAttribute("xmlns:deprecated", "http://www.wfmc.org/2002/XPDL1.0");
        pkgEle.setAttribute("xmlns", "http://www.wfmc.org/2004/XPDL2.0alpha");
        pkgEle.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        pkgEle.setAttribute("xsi:schemaLocation", "http://www.wfmc.org/2004/XPDL2.0alpha http://www.wfmc.org/standards/docs/TC-1025_bpmnxpdl_24.xsd");
      }

			// The package Id and Name come from the root process; they must be taken now because
			// the loop below reassigns pds to each plan in turn.
			pkgEle.setAttribute("Id", Long.toString(pds.processDefinitionId));
			pkgEle.setAttribute("Name", pds.label);

			// create package header
			Element pkgHeaderEle = doc.createElement("PackageHeader");

			Element xpdlVersionEle = doc.createElement("XPDLVersion");

      if (version.equals("XPDL1.0")) {
			  xpdlVersionEle.appendChild(doc.createTextNode("1.0"));
      } else {
        xpdlVersionEle.appendChild(doc.createTextNode("2.0"));
      }

			pkgHeaderEle.appendChild(xpdlVersionEle);

			Element vendorEle = doc.createElement("Vendor");
			vendorEle.appendChild(doc.createTextNode("Sample Vendor Ltd"));
			pkgHeaderEle.appendChild(vendorEle);

			Element createdEle = doc.createElement("Created");
			// The creation stamp is Date.toString output, in the default format and the local time
			// zone.
			createdEle.appendChild(doc.createTextNode(new Date().toString()));
			pkgHeaderEle.appendChild(createdEle);

			pkgEle.appendChild(pkgHeaderEle);

			Element mainReDefHeaderEle = doc.createElement("RedefinableHeader");

	        String pubStatus;
			// Process states 1 and 3 are published as RELEASED; any other state, e.g. 0 or 2, as
			// UNDER_TEST. The same rule is applied to each WorkflowProcess below.
			if (pds.state == 1 || pds.state == 3)
	          pubStatus = "RELEASED";
             else
  	          pubStatus = "UNDER_TEST";

			mainReDefHeaderEle.setAttribute("PublicationStatus", pubStatus);
			pkgEle.appendChild(mainReDefHeaderEle);

			// An empty Script element declares the expression language of the package as
			// text/javascript.
			Element scriptEle = doc.createElement("Script");
			scriptEle.setAttribute("Type", "text/javascript");
			pkgEle.appendChild(scriptEle);

			// Add the workflow process elements
			Element wfProcsessesEle = doc.createElement("WorkflowProcesses");
			// Each plan vector entry, the root first, is turned into one WorkflowProcess; after
			// the loop pds refers to the last entry.
			for (Enumeration e = planVect.elements(); e.hasMoreElements();) {
				pds = (ProcessDefinitionStruct) e.nextElement();

		        Element wfProcsessEle = doc.createElement("WorkflowProcess");
		        wfProcsessEle.setAttribute("Id",Long.toString(pds.processDefinitionId));
		        wfProcsessEle.setAttribute("Name", pds.label);
		        wfProcsessEle.setAttribute("AccessLevel", "PUBLIC");

		        Element procHeaderEle = doc.createElement("ProcessHeader");
		        Element descriptionEle = doc.createElement("Description");
		        descriptionEle.appendChild(doc.createTextNode(pds.description));
		        procHeaderEle.appendChild(descriptionEle);
		        wfProcsessEle.appendChild(procHeaderEle);

		        Element reDefHeaderEle = doc.createElement("RedefinableHeader");

		        String pStatus;
				if (pds.state == 1 || pds.state == 3)
		          pStatus = "RELEASED";
	             else
	  	          pStatus = "UNDER_TEST";

		        reDefHeaderEle.setAttribute("PublicationStatus", pStatus);

		        Element authorEle = doc.createElement("Author");
		        authorEle.appendChild(doc.createTextNode(pds.owner));
		        reDefHeaderEle.appendChild(authorEle);

		        Element versionEle = doc.createElement("Version");
		        // The version text is major and minor joined by a dot, e.g. major 2 and minor 5
		        // give "2.5".
		        versionEle.appendChild(doc.createTextNode(pds.majorVersion + "." + pds.minorVersion));
		        reDefHeaderEle.appendChild(versionEle);

		        Element responsiblesEle = doc.createElement("Responsibles");
		        Element responsibleEle = doc.createElement("Responsible");
		        responsibleEle.appendChild(doc.createTextNode(pds.owner));
		        responsiblesEle.appendChild(responsibleEle);
		        reDefHeaderEle.appendChild(responsiblesEle);

		        wfProcsessEle.appendChild(reDefHeaderEle);

				// Data fields come from pds.dataset, which must exist with an elements array
				// because getDataFieldsElement reads both directly.
				wfProcsessEle.appendChild(getDataFieldsElement(doc, pds));

				Element participantsEle = doc.createElement("Participants");

				Element ownerParticipant = doc.createElement("Participant");
				// The process owner is written as the first participant, typed RESOURCE,
				// independent of the role list that follows; the Id is the sanitised name while
				// Name keeps the raw text.
				ownerParticipant.setAttribute("Id", UdaNameSanitizer.getSanitizedString(pds.owner));
				ownerParticipant.setAttribute("Name", pds.owner);

				Element ownerParticipantType = doc.createElement("ParticipantType");
				ownerParticipantType.setAttribute("Type", "RESOURCE");

				ownerParticipant.appendChild(ownerParticipantType);

				participantsEle.appendChild(ownerParticipant);

				// Roles are collected from all activities without duplicates; a role beginning
				// with "@", e.g. "@x", is typed SYSTEM, anything else, e.g. "Clerk", ROLE.
				String roles[] = getAllParticipants(pds.activityDefinitions);
				for (int i = 0; i < roles.length ; i++) {
					Element participantEle = doc.createElement("Participant");
					participantEle.setAttribute("Id", UdaNameSanitizer.getSanitizedString(roles[i]));
					participantEle.setAttribute("Name", roles[i]);
					Element participantType = doc.createElement("ParticipantType");
					if (roles[i].startsWith("@"))
						participantType.setAttribute("Type", "SYSTEM");
					else
		            	participantType.setAttribute("Type", "ROLE");
					participantEle.appendChild(participantType);
					participantsEle.appendChild(participantEle);
				}
        // XPDL 2.0 keeps the participants at package level
        if (version.equals("XPDL2.0")){
				  // Because this runs inside the plan loop, each plan adds its own Participants
				  // element to the package in XPDL 2.0.
				  pkgEle.appendChild(participantsEle);
        } else {
				  wfProcsessEle.appendChild(participantsEle);
        }

        // Pools and lanes for XPDL 2.0
        if (version.equals("XPDL2.0")){
          // Each plan gets one Pool holding one Lane, both with Id "1" and zero coordinates;
          // mappActivity places every node in that lane through LaneId "1".
          Document poolDocument = doc;

          Element pools = DOMUtils.createChildElement(poolDocument, pkgEle, "Pools");

          Element pool = DOMUtils.createChildElement(poolDocument, pools, "Pool");
          // The pool refers to its process by label rather than by the numeric WorkflowProcess Id.
          pool.setAttribute("Process", pds.label);
          pool.setAttribute("Id", "1");
          pool.setAttribute("Name", "");
          pool.setAttribute("BoundaryVisible", "false");
          pool.setAttribute("Orientation", "HORIZONTAL");

          Element lanes = DOMUtils.createChildElement(poolDocument, pool, "Lanes");

          Element lane = DOMUtils.createChildElement(poolDocument, lanes, "Lane");
          lane.setAttribute("Id", "1");
          lane.setAttribute("Name", "");

          Element laneGraphicsInfosElement = DOMUtils.createChildElement(poolDocument, lane, "NodeGraphicsInfos");
          Element laneGraphicsInfoElement = DOMUtils.createChildElement(poolDocument, laneGraphicsInfosElement, "NodeGraphicsInfo");

          Element laneCoordinates = DOMUtils.createChildElement(poolDocument, laneGraphicsInfoElement, "Coordinates");
          laneCoordinates.setAttribute("XCoordinate", "0.0");
          laneCoordinates.setAttribute("YCoordinate", "0.0");

          Element poolGraphicsInfosElement = DOMUtils.createChildElement(poolDocument, pool, "NodeGraphicsInfos");
          Element poolGraphicsInfoElement = DOMUtils.createChildElement(poolDocument, poolGraphicsInfosElement, "NodeGraphicsInfo");

          Element poolCoordinates = DOMUtils.createChildElement(poolDocument, poolGraphicsInfoElement, "Coordinates");
          poolCoordinates.setAttribute("XCoordinate", "0.0");
          poolCoordinates.setAttribute("YCoordinate", "0.0");
        }


				Element activitiesEle = doc.createElement("Activities");
				ActivityDefinitionStruct[] actDefArray = pds.activityDefinitions;

				if (actDefArray != null && actDefArray.length > 0) {
					for (int i=0; i< actDefArray.length; i++) {
						// Activities are mapped before transitions on purpose: for a
						// condition-split activity, getPrivateData calls getTransitionConditions,
						// which records the Condition elements that getTransition attaches to the
						// outgoing arrows.
						activitiesEle.appendChild(mappActivity(pds, actDefArray[i], doc));
					}
				}
				wfProcsessEle.appendChild(activitiesEle);

				ArrowDefinitionStruct[] arrowDefArray = pds.arrowDefinitions;

				// Unlike Activities, which is always written, the Transitions element is only
				// written when the plan has at least one arrow.
				if (arrowDefArray != null && arrowDefArray.length > 0) {
					Element transEle = doc.createElement("Transitions");
					for (int i=0; i< arrowDefArray.length; i++) {
						transEle.appendChild(getTransition(arrowDefArray[i], doc));
					}
					wfProcsessEle.appendChild(transEle);
				}

		        Element wfprocExtAttrsEle = doc.createElement("ExtendedAttributes");

		        Element wfprocExtAttrEle = null;

		        // Core process fields are stored as Name/Value pairs. On import
		        // parseExtAttrsForPlan restores VersionComment, Organization, Title,
		        // TemplateIdentifier, State and ProcessOwnerRole, and drops ProcessDefinitionId,
		        // ProcessTypeId and ParentVersion.
		        createExtendedAttribute(doc, wfprocExtAttrsEle, "ProcessDefinitionId", Long.toString(pds.processDefinitionId));
		        createExtendedAttribute(doc, wfprocExtAttrsEle, "ProcessTypeId", Long.toString(pds.processTypeId));
		        createExtendedAttribute(doc, wfprocExtAttrsEle, "ParentVersion", pds.parentVersion);
		        createExtendedAttribute(doc, wfprocExtAttrsEle, "VersionComment", pds.versionComment);
		        createExtendedAttribute(doc, wfprocExtAttrsEle, "Organization", pds.organization);
		        createExtendedAttribute(doc, wfprocExtAttrsEle, "State", Long.toString(pds.state));
		        createExtendedAttribute(doc, wfprocExtAttrsEle, "Title", pds.title);
		        createExtendedAttribute(doc, wfprocExtAttrsEle, "TemplateIdentifier", pds.templateIdentifier);
		        createExtendedAttribute(doc, wfprocExtAttrsEle, "ProcessOwnerRole", pds.processOwnerRole);

		        // Add the trigger definition string
		        if (pds.triggerDefinitions != null && pds.triggerDefinitions.length > 0) {
		          // The trigger set is serialised by ProcessDefinition; on import the child is
		          // recognised as TRIGGERDEFSET with or without the ibpm prefix, ignoring case.
		          wfprocExtAttrEle = doc.createElement("ExtendedAttribute");
		          wfprocExtAttrEle.setAttribute("Name", "TriggerDefSet");
		          wfprocExtAttrEle.appendChild(ProcessDefinition.getDomXMLfromTriggerDefStruct(doc, pds.triggerDefinitions));
		          wfprocExtAttrsEle.appendChild(wfprocExtAttrEle);
		        }

		        // Add the Init Script string
		        if (pds.initScript != null && pds.initScript.length() > 0) {
		          wfprocExtAttrEle = doc.createElement("ExtendedAttribute");
		          wfprocExtAttrEle.setAttribute("Name", "InitScript");
		          // Scripts are stored as the text of an ibpm-prefixed element; the import accepts
		          // the element with or without the prefix.
		          Element extAttrEle = doc.createElement("ibpm:InitScript");
		          extAttrEle.appendChild(doc.createTextNode(pds.initScript));
		          wfprocExtAttrEle.appendChild(extAttrEle);
		          wfprocExtAttrsEle.appendChild(wfprocExtAttrEle);
		        }

		        // Add the Commit Script string
		        if (pds.commitScript != null && pds.commitScript.length() > 0) {
		          wfprocExtAttrEle = doc.createElement("ExtendedAttribute");
		          wfprocExtAttrEle.setAttribute("Name", "CommitScript");
		          Element extAttrEle = doc.createElement("ibpm:CommitScript");
		          extAttrEle.appendChild(doc.createTextNode(pds.commitScript));
		          wfprocExtAttrEle.appendChild(extAttrEle);
		          wfprocExtAttrsEle.appendChild(wfprocExtAttrEle);
		        }

		        // Add the Process Owner Script string
		        if (pds.processOwnerScript != null && pds.processOwnerScript.length() > 0) {
		          wfprocExtAttrEle = doc.createElement("ExtendedAttribute");
		          wfprocExtAttrEle.setAttribute("Name", "ProcessOwnerRoleScript");
		          Element extAttrEle = doc.createElement("ibpm:ProcessOwnerRoleScript");
		          extAttrEle.appendChild(doc.createTextNode(pds.processOwnerScript));
		          wfprocExtAttrEle.appendChild(extAttrEle);
		          wfprocExtAttrsEle.appendChild(wfprocExtAttrEle);
		        }

		        // Add the Init Java Action Set
		        if (pds.initJavaActionSet != null && pds.initJavaActionSet.length() > 0) {
		          wfprocExtAttrEle = doc.createElement("ExtendedAttribute");
		          wfprocExtAttrEle.setAttribute("Name", "InitJavaActionSet");
	        	  Element extAttrEle = doc.createElement("ibpm:InitJavaActionSet");
		          // getJASElement parses the stored action-set XML string and imports it into this
		          // document, so stored text that is not well-formed XML makes the whole export
		          // fail.
		          extAttrEle.appendChild(getJASElement(pds.initJavaActionSet, doc));
		          wfprocExtAttrEle.appendChild(extAttrEle);
		          wfprocExtAttrsEle.appendChild(wfprocExtAttrEle);
		        }

		        // Add the Commit Java Action Set string
		        if (pds.commitJavaActionSet != null && pds.commitJavaActionSet.length() > 0) {
		          wfprocExtAttrEle = doc.createElement("ExtendedAttribute");
		          wfprocExtAttrEle.setAttribute("Name", "CommitJavaActionSet");
				  Element extAttrEle = doc.createElement("ibpm:CommitJavaActionSet");
				  extAttrEle.appendChild(getJASElement(pds.commitJavaActionSet, doc));
				  wfprocExtAttrEle.appendChild(extAttrEle);
		          wfprocExtAttrsEle.appendChild(wfprocExtAttrEle);
		        }

		        // Add the Process Owner Java Action Set string
		        if (pds.processOwnerJavaActionSet != null && pds.processOwnerJavaActionSet.length() > 0) {
		          wfprocExtAttrEle = doc.createElement("ExtendedAttribute");
		          wfprocExtAttrEle.setAttribute("Name", "ProcessOwnerRoleJavaActionSet");
				  Element extAttrEle = doc.createElement("ibpm:ProcessOwnerRoleJavaActionSet");
				  extAttrEle.appendChild(getJASElement(pds.processOwnerJavaActionSet, doc));
				  wfprocExtAttrEle.appendChild(extAttrEle);
		          wfprocExtAttrsEle.appendChild(wfprocExtAttrEle);
		        }

		        // Add the process timer definitions
				if (pds.timerDefinitions != null && pds.timerDefinitions.length > 0) {
					wfprocExtAttrEle = doc.createElement("ExtendedAttribute");
					wfprocExtAttrEle.setAttribute("Name", "TimerDefSet");
					wfprocExtAttrEle.appendChild(getProcessTimerDefSet(pds.timerDefinitions, doc));
					wfprocExtAttrsEle.appendChild(wfprocExtAttrEle);
				}

				// formPath is read without a null check, so every exported process needs a
				// non-null byte array here; an empty array writes no form list.
				if (pds.formPath.length > 0) {
					FileListPD flpd = null;
					// The bytes are UTF-8 XML for a FileListPD; each of its elements becomes a
					// Form with name, path, type and additionalInfo. This FormList goes straight
					// into ExtendedAttributes, without the ExtendedAttribute wrapper used for an
					// activity's FormsList.
					flpd = (FileListPD)( FileListPD.convertFromXML( new String(pds.formPath,"UTF-8")));
					Element flpdele = doc.createElement("FormList");
					for (int l=0; l<flpd.fileListVec.size(); l++) {
						Element fleele = doc.createElement("Form");
						fleele.setAttribute("name", ((FileListElement)flpd.fileListVec.elementAt(l)).name);
						fleele.setAttribute("path", ((FileListElement)flpd.fileListVec.elementAt(l)).path);
						fleele.setAttribute("type", ((FileListElement)flpd.fileListVec.elementAt(l)).type);
						fleele.setAttribute("additionalInfo", ((FileListElement)flpd.fileListVec.elementAt(l)).additionalInfo);
						flpdele.appendChild(fleele);
					}
					wfprocExtAttrsEle.appendChild(flpdele);
				}

		        // create custom attributes
		        String customAttrs = pds.extendedAttributes;
		        // The custom attribute string is XML whose root's children are copied in, e.g. the
		        // ExtendedAttributes document that parseExtAttrsForPlan builds on import from
		        // unrecognised attributes, so those attributes survive a round trip.
		        if( customAttrs != null && customAttrs.trim().length() > 0 ){
		          // parse the customAttrs and add it to wfprocExtAttrsEle
		          createCustomNode(doc, wfprocExtAttrsEle, customAttrs);
		        }

		        wfProcsessEle.appendChild(wfprocExtAttrsEle);

		        wfProcsessesEle.appendChild(wfProcsessEle);
			}
			pkgEle.appendChild(wfProcsessesEle);

			// Package-level attributes are appended after WorkflowProcesses; the Build value
			// written here is what the import later stores in ibpmVersion.
			Element pkgExtAttrsEle = createChild(doc, pkgEle, "ExtendedAttributes");

			createExtendedAttribute(doc, pkgExtAttrsEle, "Build", Env.vVersion + " " + Env.vBuild);

			// A server name that lacks the suffix is trimmed and gets "Flow" appended, e.g. "Demo
			// " becomes "DemoFlow"; "DemoFlow" is kept as it is. A null name throws and is
			// reported by the catch block.
			if (!serverName.endsWith("Flow")) {
				serverName = serverName.trim() + "Flow";
			}

			createExtendedAttribute(doc, pkgExtAttrsEle, "System", serverName);

			// add the package element
			doc.appendChild(pkgEle);

			return doc;
		} catch (Exception e) {
			// Any failure while building, checked or not, is logged with its stack and rethrown as
			// a ModelException that keeps the cause.
			Log.println(0, "Convert to XPDL DOM Document Failed");
			Log.printStack(0, e);
			throw new ModelException(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, e);
		}
	}

	public Element getTransition(ArrowDefinitionStruct ads, Document doc) throws Exception {
		// Id, From and To are the numeric ids from the struct, so From and To match the Id
		// attributes that mappActivity writes for activities.
		Element tranEle = doc.createElement("Transition");
		tranEle.setAttribute("Id", Long.toString(ads.arrowDefinitionId));
		tranEle.setAttribute("Name", ads.label);
		tranEle.setAttribute("From", Long.toString(ads.srcActivityDefinitionId));
		tranEle.setAttribute("To", Long.toString(ads.targetActivityDefinitionId));

		// The key is the source activity id in decimal followed by the arrow label, the same form
		// getTransitionConditions uses, e.g. 42 and "yes" give "42yes"; a match exists only when
		// the source is a condition split that has already been mapped.
		if (transConditions.containsKey(new StringBuffer().append(new Long(ads.srcActivityDefinitionId)).append(ads.label).toString())){
			// The stored element itself is appended, so it moves out of the map's keeping and into
			// this transition.
			tranEle.appendChild((Element)transConditions.get(new StringBuffer().append(new Long(ads.srcActivityDefinitionId)).append(ads.label).toString()));
		}

        Element tranExtAttrsEle = doc.createElement("ExtendedAttributes");
        Element tranExtAttrEle = null;
        tranExtAttrEle = doc.createElement("ExtendedAttribute");
        Element extAttrEle = null;

        // arrow coordinates are extended attributes only outside XPDL 2.0
        if (!version.equals("XPDL2.0")) {
 			tranExtAttrEle.setAttribute("Name", "StartPoint");
  			extAttrEle = doc.createElement("StartPoint");
  			// Outside XPDL 2.0 the arrow end points go into lowercase xpos and ypos attributes;
  			// parseArrow accepts either XPos or xpos.
  			extAttrEle.setAttribute("xpos", Short.toString(ads.posX1));
  			extAttrEle.setAttribute("ypos", Short.toString(ads.posY1));
  			tranExtAttrEle.appendChild(extAttrEle);
  			tranExtAttrsEle.appendChild(tranExtAttrEle);

  			tranExtAttrEle = doc.createElement("ExtendedAttribute");

  			tranExtAttrEle.setAttribute("Name", "EndPoint");
  			extAttrEle = doc.createElement("EndPoint");
  			extAttrEle.setAttribute("xpos", Short.toString(ads.posX2));
  			extAttrEle.setAttribute("ypos", Short.toString(ads.posY2));
  			tranExtAttrEle.appendChild(extAttrEle);
  			tranExtAttrsEle.appendChild(tranExtAttrEle);

  			// Outside XPDL 2.0 the bend points travel as the raw comma-separated viewer script; in
  			// XPDL 2.0 they become extra Coordinates elements instead.
  			if (ads.viewerScript != null && ads.viewerScript.length() > 0) {
  				tranExtAttrEle = doc.createElement("ExtendedAttribute");
  				tranExtAttrEle.setAttribute("Name", "ViewerScript");
  				extAttrEle = doc.createElement("ViewerScript");
  				extAttrEle.setAttribute("Value", ads.viewerScript);
  				tranExtAttrEle.appendChild(extAttrEle);
  				tranExtAttrsEle.appendChild(tranExtAttrEle);
  			}
        }

        // description of the arrow
  		if (ads.description != null && ads.description.length() > 0) {
  			// The description is written in both XPDL versions.
  			tranExtAttrEle = doc.createElement("ExtendedAttribute");
  			tranExtAttrEle.setAttribute("Name", "Description");
  			extAttrEle = doc.createElement("Description");
  			extAttrEle.setAttribute("Value", ads.description);
  			tranExtAttrEle.appendChild(extAttrEle);
  			tranExtAttrsEle.appendChild(tranExtAttrEle);
  		}

  		// Custom attributes for the arrow are copied from the stored XML string, the counterpart
  		// of what parseArrow collects on import.
  		String customAttrs = ads.extendedAttributes.trim();
		if( customAttrs != null && customAttrs.length() > 0){
			// parse and create custom nodes
			createCustomNode(doc, tranExtAttrsEle, customAttrs);
      	}

		tranEle.appendChild(tranExtAttrsEle);


		// In XPDL 2.0 the connector lists the start point, any bend points and the end point, in
		// that order; parseArrow relies on that order, taking the first Coordinates as start, the
		// last as end and the rest as bend points. Short values are written as doubles, e.g. 10 as
		// "10.0".
		if (version != null && version.equals("XPDL2.0")) {
	        Element connectorGraphicsInfosElement = DOMUtils.createChildElement(doc, tranEle, "ConnectorGraphicsInfos");
	        Element connectorGraphicsInfoElement = DOMUtils.createChildElement(doc, connectorGraphicsInfosElement, "ConnectorGraphicsInfo");

            connectorGraphicsInfoElement.setAttribute("FillColor", "light blue");
            connectorGraphicsInfoElement.setAttribute("IsVisible", "true");
            connectorGraphicsInfoElement.setAttribute("Page", "1");

	        Element coordinatesStart = DOMUtils.createChildElement(doc, connectorGraphicsInfoElement, "Coordinates");
	        coordinatesStart.setAttribute("XCoordinate", Double.toString(ads.posX1));
	        coordinatesStart.setAttribute("YCoordinate", Double.toString(ads.posY1));

		    if (ads.viewerScript != null && ads.viewerScript.length() > 0) {
				// The viewer script is read as x,y pairs, e.g. "30,40,70,40" gives the points
				// (30,40) and (70,40), each written as its own Coordinates element.
				Point points[] = getArrayMidPoints(ads.viewerScript);
				for (int i = 0 ; i < points.length ; i++) {
			        Element coordinatesMid = DOMUtils.createChildElement(doc, connectorGraphicsInfoElement, "Coordinates");

			        coordinatesMid.setAttribute("XCoordinate", Double.toString(points[i].x));
			        coordinatesMid.setAttribute("YCoordinate", Double.toString(points[i].y));
				}
		    }

	        Element coordinatesEnd = DOMUtils.createChildElement(doc, connectorGraphicsInfoElement, "Coordinates");
	        coordinatesEnd.setAttribute("XCoordinate", Double.toString(ads.posX2));
	        coordinatesEnd.setAttribute("YCoordinate", Double.toString(ads.posY2));
		  }

  		return tranEle;
	}

	private void createCustomNode(Document mydoc, Element attributeEles, String customAttrs) throws Exception{
		Document customAttrsDoc = null;
		Element customAttrsRoot = null;

		// The string is parsed into its own document and only the children of its root are copied,
		// e.g. a string holding an ExtendedAttributes root with one A child adds just the A
		// element.
		customAttrsDoc = DOMUtils.convertStringToDocument(customAttrs, false, false);

		// Get the root element
		customAttrsRoot = customAttrsDoc.getDocumentElement();

		Enumeration enumeas = DOMUtils.getChildElements(customAttrsRoot);
		// for each customAttr create Node
		while( enumeas.hasMoreElements()){
			Element childEle = (Element)enumeas.nextElement();
			// A node of another Document cannot be appended directly under DOM rules, so each
			// child is rebuilt inside mydoc by the recursive overload.
			Node customEle = createCustomNode( mydoc, childEle );
			// append to attributeEles
			attributeEles.appendChild( customEle );
		}
	}

	private Node createCustomNode(Document mydoc, Element valEle) throws Exception{
		Element customEle = null;

		/** First add attributes */
		NamedNodeMap attrMap = valEle.getAttributes();
		// The new element is named with getTagName, so an element read by a namespace-aware parser
		// loses its prefix, e.g. ibpm:Foo is copied as Foo.
		customEle = mydoc.createElement(getTagName(valEle));
		if( attrMap != null ){
			for( int i=0; i< attrMap.getLength(); i++ ){
				if( attrMap.item(i) instanceof Attr ){
					Attr attr = (Attr)attrMap.item(i);
					customEle.setAttribute(attr.getName(), attr.getValue());
				}
			}
		}

		/** Next set the tagvalue as first child. Don't add childs in this case */
		String textValue = DOMUtils.textValueOf( valEle, true );
		// An element with non-empty text gets only that text copied and its child elements are
		// ignored; otherwise its child elements are copied recursively.
		if( textValue != null && !textValue.equals("") ){
			customEle.appendChild(mydoc.createTextNode(textValue));
		} else {
			Enumeration enumeas = DOMUtils.getChildElements(valEle);
			// for each childElement create node
			while( enumeas.hasMoreElements()){
				Element childEle = (Element)enumeas.nextElement();
				// Elements without a usable name are left out of the copy.
				if(getTagName(childEle) == null)
					continue;
				customEle.appendChild(createCustomNode( mydoc, childEle ) );
			}
		}

		return customEle;
	}


	/**
	 * This method will change the process xpdl format into BIS object
	 * @param in
	 * @param pdProxy
	 * @return
	 * @throws ModelException
	 */
	public ProcessDefinitionStruct convertFromXPDL(InputStream in, ProcessDefinitionProxy pdProxy) throws ModelException {
		Log.println(2, "XPDLConverter: convertFromXPDL()");

		try {
			// The stream is parsed into a DOM and handed to convertFromXPDLDom; a parse failure is
			// logged and rethrown as a ModelException with CREATE_TEMPLATE_FROM_XPDL_FAILED.
			Document doc =  DOMUtils.parseXMLInputStream(in);

			return convertFromXPDLDom(doc, pdProxy);
		} catch (Exception e) {
			Log.println(0, e);
			Log.println(0, "Convert From XPDL Failed");
			throw new ModelException(ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e);
		}
	}

	public Element getDataFieldsElement(Document doc, ProcessDefinitionStruct pds) throws Exception {
		// One DataField is written for each element of the process data set, in array order.
		Element dataFieldsEle = doc.createElement("DataFields");

		for (int i=0; i < pds.dataset.elements.length; i++) {
			Element dataFieldEle = doc.createElement("DataField");

			DataSetDefinitionElementStruct oneElem = pds.dataset.elements[i];

			// The Id is the sanitised name while Name keeps the raw text; parseDataFields reads
			// Name and only falls back to Id when Name is blank.
			dataFieldEle.setAttribute("Id", UdaNameSanitizer.getSanitizedString(oneElem.name));
			dataFieldEle.setAttribute("Name", oneElem.name);
			// Every data field is declared as a single value; IsArray is always FALSE.
			dataFieldEle.setAttribute("IsArray", "FALSE");

			Element dataTypeEle = doc.createElement("DataType");
			Element basicTypeEle = doc.createElement("BasicType");

			// The XPDL basic type loses detail: code 4 is written as INTEGER and code 8 as FLOAT,
			// and codes not listed here leave the Type attribute out. The IflowDataType attribute
			// written further down keeps the exact type.
			switch (oneElem.type) {
			case 0:
				basicTypeEle.setAttribute("Type", "BOOLEAN");
				break;
			case 1:
				basicTypeEle.setAttribute("Type", "STRING");
				break;
			case 2:
				basicTypeEle.setAttribute("Type", "INTEGER");
				break;
			case 3:
				basicTypeEle.setAttribute("Type", "FLOAT");
				break;
            case 4:
				basicTypeEle.setAttribute("Type", "INTEGER");
				break;
            case 8:
				basicTypeEle.setAttribute("Type", "FLOAT");
				break;
            case 9:
				basicTypeEle.setAttribute("Type", "DATETIME");
				break;
			}

			dataTypeEle.appendChild(basicTypeEle);

			dataFieldEle.appendChild(dataTypeEle);

			// create DataValueElement
			Element intValueEle = doc.createElement("InitialValue");
			// The initial value is written as plain text; parseDataFields also accepts a
			// JavaActionSet child element in place of text.
			intValueEle.appendChild(doc.createTextNode(oneElem.value));
			dataFieldEle.appendChild(intValueEle);

			Element dataFieldExtAttrsEle = doc.createElement("ExtendedAttributes");
	        Element dataFieldExtAttrEle = null;

	        // The ExposedField block is only written for fields flagged as a dimension or a
	        // measure.
	        if (oneElem.isDimension || oneElem.isMeasure) {
	          dataFieldExtAttrEle = doc.createElement("ExtendedAttribute");
	          dataFieldExtAttrEle.setAttribute("Name", "ExposedField");
	          Element exposedFieldEle = doc.createElement("ibpm:ExposedField");
	          exposedFieldEle.setAttribute("uniqueName", UdaNameSanitizer.getSanitizedString(oneElem.name));

	          Element cubesEle = doc.createElement("Cubes");
	          if (oneElem.cubeNames != null) {
	            // The comma-separated cube list is split into one Cube per entry with spaces
	            // trimmed, e.g. "Sales, Costs" gives Sales and Costs; parseDataFields joins them
	            // back as "Sales,Costs".
	            StringTokenizer st = new StringTokenizer(oneElem.cubeNames, ",");
	            if (st != null && st.countTokens() > 0) {
	              while (st.hasMoreTokens()) {
	                Element cubeEle = doc.createElement("Cube");
	                cubeEle.setAttribute("cubeName",  st.nextToken().trim());

	                cubesEle.appendChild(cubeEle);
	              }
	            }
	          }
	          exposedFieldEle.appendChild(cubesEle);

	          // A field flagged both ways is written as a Dimension only; Measure is written just
	          // for measure-only fields.
	          if (oneElem.isDimension) {
	            Element dimEle = doc.createElement("Dimension");
	            if (oneElem.aggregates != null) {
	              // The aggregate list is split on commas into trimmed Value texts, which
	              // parseDataFields rejoins into the aggregates string.
	              StringTokenizer st = new StringTokenizer(oneElem.aggregates, ",");
	              if (st != null && st.countTokens() > 0) {
	                Element valuesEle = doc.createElement("Values");
	                while (st.hasMoreTokens()) {
	                  Element valueEle = doc.createElement("Value");
	                  valueEle.appendChild(doc.createTextNode(st.nextToken().trim()));
	                  valuesEle.appendChild(valueEle);
	                }
	                dimEle.appendChild(valuesEle);
	              }
	            }
	            exposedFieldEle.appendChild(dimEle);
	          } else if (oneElem.isMeasure) {
	            Element meaEle = doc.createElement("Measure");
	            exposedFieldEle.appendChild(meaEle);
	          }
	          dataFieldExtAttrEle.appendChild(exposedFieldEle);
	          dataFieldExtAttrsEle.appendChild(dataFieldExtAttrEle);
	        }


            // Each flag is written as TRUE or FALSE; on import any value other than a
            // case-insensitive "true" reads back as false.
            dataFieldExtAttrEle = doc.createElement("ExtendedAttribute");
            dataFieldExtAttrEle.setAttribute("Name", "IsWorkItemUDA");
            Element isWorkItemUDAEle = doc.createElement("ibpm:IsWorkItemUDA");
			isWorkItemUDAEle.setAttribute("Value", oneElem.isWorkItemUDA? "TRUE": "FALSE");
	        dataFieldExtAttrEle.appendChild(isWorkItemUDAEle);
	        dataFieldExtAttrsEle.appendChild(dataFieldExtAttrEle);


            dataFieldExtAttrEle = doc.createElement("ExtendedAttribute");
            dataFieldExtAttrEle.setAttribute("Name", "isReadOnly");
            Element isReadOnlyUDAEle = doc.createElement("ibpm:isReadOnly");
			isReadOnlyUDAEle.setAttribute("Value", oneElem.isReadOnly? "TRUE": "FALSE");
	        dataFieldExtAttrEle.appendChild(isReadOnlyUDAEle);
	        dataFieldExtAttrsEle.appendChild(dataFieldExtAttrEle);

            dataFieldExtAttrEle = doc.createElement("ExtendedAttribute");
            dataFieldExtAttrEle.setAttribute("Name", "IsTrackable");
            Element isTrackableUDAEle = doc.createElement("ibpm:IsTrackable");
			isTrackableUDAEle.setAttribute("Value", oneElem.isUdaTracking? "TRUE": "FALSE");
	        dataFieldExtAttrEle.appendChild(isTrackableUDAEle);
	        dataFieldExtAttrsEle.appendChild(dataFieldExtAttrEle);


            dataFieldExtAttrEle = doc.createElement("ExtendedAttribute");
            dataFieldExtAttrEle.setAttribute("Name", "IflowDataType");
            Element typeEle = doc.createElement("ibpm:IflowDataType");
			// The exact type name is written here; because this attribute follows DataType inside
			// the DataField, parseDataFields applies it after the basic type and it wins, e.g.
			// code 4 reads back as 2 from INTEGER and then as 4 from LONG.
			switch (oneElem.type) {
			case 0:
              typeEle.setAttribute("Type", "BOOLEAN");
				break;
			case 1:
              typeEle.setAttribute("Type", "STRING");
				break;
			case 2:
			 	typeEle.setAttribute("Type", "INTEGER");
				break;
			case 3:
			  typeEle.setAttribute("Type", "FLOAT");
				break;
            case 4:
			  typeEle.setAttribute("Type", "LONG");
				break;
            case 8:
		      typeEle.setAttribute("Type", "BIGDECIMAL");
				break;
            case 9:
			 	  typeEle.setAttribute("Type", "DATE");
				break;
			}
	        dataFieldExtAttrEle.appendChild(typeEle);
	        dataFieldExtAttrsEle.appendChild(dataFieldExtAttrEle);

            // Stored custom attributes for the field are copied in after the fixed ones.
            String customAttrs = oneElem.extendedAttributes.trim();
			if( customAttrs != null && customAttrs.length() > 0)
			      createCustomNode(doc, dataFieldExtAttrsEle, customAttrs);
	        dataFieldEle.appendChild(dataFieldExtAttrsEle);


			dataFieldsEle.appendChild(dataFieldEle);
		}
		return dataFieldsEle;
	}

	public  ProcessDefinitionStruct convertFromXPDLDom(Document doc, ProcessDefinitionProxy pdProxy) throws ModelException {
		ProcessDefinitionStruct pds = null;
		Element workFlowProcessElement = null;

		try {
			Element root = doc.getDocumentElement();

			// This first pass over the package children finds the Build string and the
			// WorkflowProcesses element whatever their order, so ibpmVersion is known before any
			// activity is parsed even though export puts the package ExtendedAttributes after
			// WorkflowProcesses.
			for (Enumeration  sElements = DOMUtils.getChildElements(root) ; sElements.hasMoreElements();) {
				Element ele1 = (Element) sElements.nextElement();

				if (getTagName(ele1) == null || ((getTagName(ele1).equals("PackageHeader") || getTagName(ele1).equals("RedefinableHeader"))))
					continue;

				if (getTagName(ele1).equals("ExtendedAttributes")) {
					for (Enumeration enumExt = DOMUtils.getChildElements(ele1) ; enumExt.hasMoreElements();) {
						Element ele2 = (Element) enumExt.nextElement();
						if (getTagName(ele2) == null)
						  continue;
						if(getTagName(ele2).equals("ExtendedAttribute") && ele2.getAttribute("Name").equals("Build")) {
							// The Build value becomes ibpmVersion; if several Build attributes
							// exist the last one wins, and if none exists the value from any
							// earlier call on this instance stays.
							ibpmVersion = ele2.getAttribute("Value");
						}
					}
				}
				// If the package holds several WorkflowProcesses elements, the last one is used.
				if (getTagName(ele1).equals("WorkflowProcesses")) {
				  workFlowProcessElement = ele1;
				}
			}

			if (workFlowProcessElement != null) {
			  for (Enumeration enumWfps = DOMUtils.getChildElements(workFlowProcessElement) ; enumWfps.hasMoreElements();) {
  				// Get the only one workflow process element
  				Element ele2 = (Element) enumWfps.nextElement();

  				if (getTagName(ele2) == null || !getTagName(ele2).equals("WorkflowProcess"))
  				  continue;

  				// A new struct is made for the first WorkflowProcess only; the break at the end of
  				// the loop body ends the search, so later processes are ignored.
  				pds = new ProcessDefinitionStruct();

  				// Element.getAttribute returns an empty string for a missing attribute, so a
  				// missing or blank Name falls back to the label "WorkflowProcess".
  				pds.label = ele2.getAttribute("Name");
  				if(pds.label == null || pds.label.trim().length() == 0)
  					pds.label = "WorkflowProcess";

  				Enumeration enumWfp = DOMUtils.getChildElements(ele2);

  				// must be done before parsing activities, the node types are derived from the arrows
  				while (enumWfp.hasMoreElements()) {
  					Element ele3 = (Element) enumWfp.nextElement();
  					if (getTagName(ele3) != null && getTagName(ele3).equals("Transitions")) {
  						parseTransitions(pds, ele3);
  						// Only the first Transitions element is parsed in this pass; the child
  						// enumeration is then started again for the remaining sections.
  						break;
  					}
  				}

  				enumWfp = DOMUtils.getChildElements(ele2);

  				// One data set is shared by FormalParameters and DataFields so that both
  				// contribute their entries to it.
  				DataSetDefinitionStruct dsds = new DataSetDefinitionStruct();

  				while (enumWfp.hasMoreElements()) {
  					Element ele3 = (Element) enumWfp.nextElement();
  					if(getTagName(ele3) == null)
  						continue;
  					if(getTagName(ele3).equals("ProcessHeader")) {
  						// get description
  						for(Enumeration enumProcHeader = DOMUtils.getChildElements(ele3); enumProcHeader.hasMoreElements();) {
  							Element ele4 = (Element)enumProcHeader.nextElement();
  							if(getTagName(ele4) == null || 
	   								(getTagName(ele4).equals("RedefinableHeader") ||
	   								 getTagName(ele4).equals("Participants")))
  								continue;
  							// Each Description found is appended to the struct's current
  							// description, so several Description elements are joined.
  							if(getTagName(ele4).equals("Description"))
  								pds.description = pds.description +   DOMUtils.textValueOf(ele4, false);
							}
  					}

  					if (getTagName(ele3).equals("FormalParameters")) {
  						parseDataFields(pds, ele3, dsds);
  					}


  					if (getTagName(ele3).equals("DataFields")) {
  						parseDataFields(pds, ele3, dsds);
  					}


  					// Activities are parsed after transitions, which are already in
  					// arrDefStructVect and conditions for getNodeType to use.
  					if (getTagName(ele3).equals("Activities")) {
  						parseActivities(pds, ele3);
  					}

  					if (getTagName(ele3).equals("ExtendedAttributes")) {
  						parseExtAttrsForPlan(pds, ele3);
  					}

  				}
  				// The data set is attached only after all sections are read, so it holds every
  				// field from both FormalParameters and DataFields.
  				pds.dataset = dsds;
  				break;
  			}
			}
			// changeIds moves the parsed activities and arrows into pds and renumbers them; it
			// throws when pds is still null, which happens when no WorkflowProcess element was
			// found.
			changeIds(pds, pdProxy);

			// Truncation runs last, on the final labels, including generated ones such as
			// "Arrow_from_..." labels.
			adjustNamesToSizeLimits(pds);

		} catch (Exception e) {
			Log.println(0, e);
			Log.println(0, "Convert From XPDL Failed");
			throw new ModelException(ErrorMessage.CREATE_TEMPLATE_FROM_XPDL_FAILED, e);
		}

		return pds;
	}

	public Element mappActivity(ProcessDefinitionStruct pds, ActivityDefinitionStruct activity, Document doc) throws Exception {
		ActivityDefinitionStruct actDef = activity;

		Element activityEle = doc.createElement("Activity");
		// The Id is the activity's numeric id, which getTransition's From and To refer to.
		activityEle.setAttribute("Id", Long.toString(actDef.activityDefinitionId));
		activityEle.setAttribute("Name", actDef.label);

		if (actDef.description != null && actDef.description.length() > 0) {
			Element descEle = doc.createElement("Description");
			descEle.appendChild(doc.createTextNode(actDef.description));
			activityEle.appendChild(descEle);
		}

		// Types 0, 1, 3, 4, 5, 6 and 8 are written as Route nodes; every other type gets an
		// Implementation from getImplementation (No for 2 and 10, SubFlow for 7, 9 and 11, an
		// empty element otherwise).
		if (actDef.activityTypeId != 0L && actDef.activityTypeId != 1L &&
			actDef.activityTypeId != 3L && actDef.activityTypeId != 4L &&
			actDef.activityTypeId != 6L && actDef.activityTypeId != 8L &&
			actDef.activityTypeId != 5L) {
			activityEle.appendChild(getImplementation(actDef, doc));
		} else  {

			Element routeEle = doc.createElement("Route");
			activityEle.appendChild(routeEle);
		}

        // Subprocess types 7, 9 and 11 get no Performer; every other activity names its role,
        // which getAllParticipants has listed as a participant.
        if (actDef.activityTypeId != 11L &&
		    actDef.activityTypeId != 9L &&
		    actDef.activityTypeId != 7L)  {
          Element performerEle = doc.createElement("Performer");
   		  performerEle.appendChild(doc.createTextNode(actDef.role));
	 	  activityEle.appendChild(performerEle);
        }

      // start and finish modes are written for XPDL 1.0 only
      if (version == null || (version != null && version.equals("XPDL1.0"))) {
        // StartMode and FinishMode are only written for XPDL 1.0 (or when version is null); the
        // start is always Automatic.
        Element startModeEle = doc.createElement("StartMode");

        Element startAutoEle = doc.createElement("Automatic");
        startModeEle.appendChild(startAutoEle);
        activityEle.appendChild(startModeEle);

        Element finishModeEle = doc.createElement("FinishMode");

		Element finishAutoEle = null;
		// Only type 2 finishes manually; every other type finishes automatically.
		if (actDef.activityTypeId == 2L) {
			finishAutoEle = doc.createElement("Manual");
		}	else {
			finishAutoEle = doc.createElement("Automatic");
		}
        finishModeEle.appendChild(finishAutoEle);
        activityEle.appendChild(finishModeEle);
      }

		// Priority and Documentation are always written empty.
		Element priorityEle = doc.createElement("Priority");
		activityEle.appendChild(priorityEle);

		Element docEle = doc.createElement("Documentation");
		activityEle.appendChild(docEle);

		Element transRestsEle = doc.createElement("TransitionRestrictions");
		Element transRestEle = doc.createElement("TransitionRestriction");

		// Type 0 gets no Join; type 4 joins with AND and every other type with XOR.
		if (actDef.activityTypeId != 0L)  {
			String joinType = null;

			if (actDef.activityTypeId == 4L) {
				joinType = "AND";
			} else {
				joinType = "XOR";
			}

			Element joinEle = doc.createElement("Join");
			joinEle.setAttribute("Type", joinType);
			transRestEle.appendChild(joinEle);
		}
		int outGoingArrowCount = 0;
		
		// Counts this activity's outgoing arrows, which decides the split type for the general
		// case below.
		ArrowDefinitionStruct[] ardsArray = pds.arrowDefinitions;

		if(ardsArray != null) {
			for(int l=0; l<ardsArray.length; l++) {
				if(ardsArray[l].srcActivityDefinitionId == actDef.activityDefinitionId)
				outGoingArrowCount++;
			}
		}

		// Type 1 gets no Split. Types 2, 10 and 5 always split XOR; the others split AND when they
		// have two or more outgoing arrows, e.g. type 6 with three arrows gives AND and with one
		// arrow gives XOR.
		if (actDef.activityTypeId != 1L)  {
			String splitType = null;

			if (actDef.activityTypeId == 2L ||
                actDef.activityTypeId == 10L ||
                actDef.activityTypeId == 5L) {
				splitType = "XOR";
			} else {
				if(outGoingArrowCount >= 2) {
					splitType = "AND";
				}
				else
					splitType = "XOR";
			}

			Element splitEle = doc.createElement("Split");
			splitEle.setAttribute("Type", splitType);

			// TransitionRefs lists the ids of this activity's outgoing arrows; it is written
			// whenever the process has any arrows, so an activity with none gets an empty list.
			if (ardsArray != null && ardsArray.length > 0) {
				Element transRefsEle = doc.createElement("TransitionRefs");
				for (int j=0; j< ardsArray.length; j++) {
					ArrowDefinitionStruct ards = ardsArray[j];
					if (ards.srcActivityDefinitionId == actDef.activityDefinitionId) {
		  				Element transRefEle = doc.createElement("TransitionRef");
		  				transRefEle.setAttribute("Id", Long.toString(ards.arrowDefinitionId));
		  				transRefsEle.appendChild(transRefEle);
					}
				}
				splitEle.appendChild(transRefsEle);
			}
			transRestEle.appendChild(splitEle);

		}

		transRestsEle.appendChild(transRestEle);

		activityEle.appendChild(transRestsEle);

		Element actExtAttrsEle = doc.createElement("ExtendedAttributes");
		Element actExtAttrEle = doc.createElement("ExtendedAttribute");
		// NodeType carries the exact type id; on import it is applied after TransitionRestrictions
		// in exported documents and overrides the derived type.
		actExtAttrEle.setAttribute("Name", "NodeType");
		actExtAttrEle.setAttribute("Value", Long.toString(actDef.activityTypeId));
		actExtAttrsEle.appendChild(actExtAttrEle);

	    if(actDef.customNodeType != null){
	      actExtAttrEle = doc.createElement("ExtendedAttribute");
	      actExtAttrEle.setAttribute("Name", "CustomNodeType");
	      actExtAttrEle.setAttribute("Value", actDef.customNodeType);
	      actExtAttrsEle.appendChild(actExtAttrEle);
	    }

		actExtAttrEle = doc.createElement("ExtendedAttribute");
		actExtAttrEle.setAttribute("Name", "InTransaction");
		// The transaction flag is written as "true" or "false" and read back with Boolean parsing.
		actExtAttrEle.setAttribute("Value", String.valueOf(actDef.inTxn));
		actExtAttrsEle.appendChild(actExtAttrEle);

        // Stored custom attributes for the activity are copied in before the subprocess and script
        // attributes.
        String customAttrs = actDef.extendedAttributes;
		if( customAttrs != null && customAttrs.trim().length() > 0)
			createCustomNode(doc, actExtAttrsEle, customAttrs);


		// Subprocess activities carry the child plan's id, name and URI; parseActivity reads each
		// back into the same field.
		if (actDef.activityTypeId == 7L ||
            actDef.activityTypeId == 9L ||
            actDef.activityTypeId == 11L) {
          actExtAttrEle = doc.createElement("ExtendedAttribute");
          actExtAttrEle.setAttribute("Name", "ChildPlanId");
          actExtAttrEle.setAttribute("Value", Long.toString(actDef.subProcessDefinitionId));
          actExtAttrsEle.appendChild(actExtAttrEle);

		  // Subprocess name
		  actExtAttrEle = doc.createElement("ExtendedAttribute");
		  actExtAttrEle.setAttribute("Name", "ChildPlan");
		  actExtAttrEle.setAttribute("Value", actDef.subProcessDefinitionName);
		  actExtAttrsEle.appendChild(actExtAttrEle);

          // Subprocess URI
          actExtAttrEle = doc.createElement("ExtendedAttribute");
          actExtAttrEle.setAttribute("Name", "subProcessDefinitionURI");
          actExtAttrEle.setAttribute("Value", actDef.subProcessDefinitionURI);
          actExtAttrsEle.appendChild(actExtAttrEle);
		}

		Element extAttrEle = null;

        // node coordinates are extended attributes only outside XPDL 2.0
        if (!version.equals("XPDL2.0")) {
          actExtAttrEle = doc.createElement("ExtendedAttribute");
 		  actExtAttrEle.setAttribute("Name", "Coordinates");
		  extAttrEle = doc.createElement("Coordinates");
		  extAttrEle.setAttribute("xpos", Short.toString(actDef.posX));
		  extAttrEle.setAttribute("ypos", Short.toString(actDef.posY));
		  actExtAttrEle.appendChild(extAttrEle);
		  actExtAttrsEle.appendChild(actExtAttrEle);
        }


		if (actDef.epilogueScript != null && actDef.epilogueScript.length() > 0) {
			actExtAttrEle = doc.createElement("ExtendedAttribute");
			actExtAttrEle.setAttribute("Name", "EpilogueScript");
			// The body script is written under the name PrologueScript; parseActivity maps
			// PrologueScript back to bodyScript, and PrologueJavaActionSet to bodyJavaActionSet
			// the same way.
			extAttrEle = doc.createElement("ibpm:EpilogueScript");
			extAttrEle.appendChild(doc.createTextNode(actDef.epilogueScript));
			actExtAttrEle.appendChild(extAttrEle);
			actExtAttrsEle.appendChild(actExtAttrEle);
		}
		if (actDef.bodyScript != null && actDef.bodyScript.length() > 0) {
			actExtAttrEle = doc.createElement("ExtendedAttribute");
			actExtAttrEle.setAttribute("Name", "PrologueScript");
			extAttrEle = doc.createElement("ibpm:PrologueScript");
			extAttrEle.appendChild(doc.createTextNode(actDef.bodyScript));
			actExtAttrEle.appendChild(extAttrEle);
			actExtAttrsEle.appendChild(actExtAttrEle);
		}
		if (actDef.roleScript != null && actDef.roleScript.length() > 0) {
			actExtAttrEle = doc.createElement("ExtendedAttribute");
			actExtAttrEle.setAttribute("Name", "RoleScript");
			extAttrEle = doc.createElement("ibpm:RoleScript");
			extAttrEle.appendChild(doc.createTextNode(actDef.roleScript));
			actExtAttrEle.appendChild(extAttrEle);
			actExtAttrsEle.appendChild(actExtAttrEle);
		}
		// epilogue java action set
		if (actDef.epilogueJavaActionSet != null && actDef.epilogueJavaActionSet.length() > 0) {
		  actExtAttrEle = doc.createElement("ExtendedAttribute");
		  actExtAttrEle.setAttribute("Name", "EpilogueJavaActionSet");
		  extAttrEle = doc.createElement("ibpm:EpilogueJavaActionSet");
		  extAttrEle.appendChild(getJASElement(actDef.epilogueJavaActionSet, doc));
		  actExtAttrEle.appendChild(extAttrEle);
		  actExtAttrsEle.appendChild(actExtAttrEle);
		}
		if (actDef.bodyJavaActionSet != null && actDef.bodyJavaActionSet.length() > 0) {
				actExtAttrEle = doc.createElement("ExtendedAttribute");
				actExtAttrEle.setAttribute("Name", "PrologueJavaActionSet");
				extAttrEle = doc.createElement("ibpm:PrologueJavaActionSet");
				extAttrEle.appendChild(this.getJASElement(actDef.bodyJavaActionSet, doc));
				actExtAttrEle.appendChild(extAttrEle);
				actExtAttrsEle.appendChild(actExtAttrEle);
		}
		if (actDef.roleJavaActionSet != null && actDef.roleJavaActionSet.length() > 0) {
			actExtAttrEle = doc.createElement("ExtendedAttribute");
			actExtAttrEle.setAttribute("Name", "RoleJavaActionSet");
			extAttrEle = doc.createElement("ibpm:RoleJavaActionSet");
			extAttrEle.appendChild(this.getJASElement(actDef.roleJavaActionSet, doc));
			actExtAttrEle.appendChild(extAttrEle);
			actExtAttrsEle.appendChild(actExtAttrEle);
		}

		// Subprocess activities also get a DataMappings attribute built from their private data;
		// the same mapping is exported again inside PrivateData below, which is the copy the
		// import reads.
		if (actDef.activityTypeId == 7L ||
		    actDef.activityTypeId == 9L ||
		    actDef.activityTypeId == 11L) {
			actExtAttrsEle.appendChild(this.getDataMapping(actDef, doc));
		}

		// Add the timer definitions
		if (actDef.timerDefinitions != null && actDef.timerDefinitions.length > 0) {
		    actExtAttrEle = doc.createElement("ExtendedAttribute");
		    actExtAttrEle.setAttribute("Name", "TimerDefSet");
		    actExtAttrEle.appendChild(getActivityTimerDefSet(actDef.timerDefinitions,doc));
			actExtAttrsEle.appendChild(actExtAttrEle);
		}

		// The activity form list sits inside an ExtendedAttribute named FormsList as an
		// ibpm:FormsList element; parseActivity accepts the element with or without the prefix.
		if (actDef.formPath != null && actDef.formPath.length > 0) {
		    actExtAttrEle = doc.createElement("ExtendedAttribute");
		    actExtAttrEle.setAttribute("Name", "FormsList");

			FileListPD flpd = null;
			flpd = (FileListPD)( FileListPD.convertFromXML( new String(actDef.formPath,"UTF-8")));
			Element flpdele = doc.createElement("ibpm:FormsList");
			for (int l=0; l<flpd.fileListVec.size(); l++) {
				Element fleele = doc.createElement("Form");
				fleele.setAttribute("name", ((FileListElement)flpd.fileListVec.elementAt(l)).name);
				fleele.setAttribute("path", ((FileListElement)flpd.fileListVec.elementAt(l)).path);
				fleele.setAttribute("type", ((FileListElement)flpd.fileListVec.elementAt(l)).type);
				fleele.setAttribute("additionalInfo", ((FileListElement)flpd.fileListVec.elementAt(l)).additionalInfo);
				flpdele.appendChild(fleele);
			}

		    actExtAttrEle.appendChild(flpdele);
			actExtAttrsEle.appendChild(actExtAttrEle);
		}


		// Add the activity private data
		if (actDef.privateData != null && actDef.privateData.length > 0) {
		    actExtAttrEle = doc.createElement("ExtendedAttribute");
		    actExtAttrEle.setAttribute("Name", "PrivateData");
		    actExtAttrEle.appendChild(getPrivateData(actDef,doc));
			actExtAttrsEle.appendChild(actExtAttrEle);
		}

		if (actDef.triggerDefinitions != null && actDef.triggerDefinitions.length > 0) {
		    actExtAttrEle = doc.createElement("ExtendedAttribute");
		    actExtAttrEle.setAttribute("Name", "TriggerDefSet");
		    actExtAttrEle.appendChild(ProcessDefinition.getDomXMLfromTriggerDefStruct(doc, actDef.triggerDefinitions));
			actExtAttrsEle.appendChild(actExtAttrEle);
		}


		activityEle.appendChild(actExtAttrsEle);

        // node coordinates for XPDL 2.0
        if (version != null && version.equals("XPDL2.0")) {
		  // The node is placed in the single lane created for the pool, LaneId "1".
		  Element nodeGraphicsInfosElement = DOMUtils.createChildElement(doc, activityEle, "NodeGraphicsInfos");
		  Element nodeGraphicsInfoElement = DOMUtils.createChildElement(doc, nodeGraphicsInfosElement, "NodeGraphicsInfo");
		  nodeGraphicsInfoElement.setAttribute("FillColor", "light blue");
		  nodeGraphicsInfoElement.setAttribute("LaneId", "1");
		  nodeGraphicsInfoElement.setAttribute("ToolId", "Interstage Business Process Manager");
		  nodeGraphicsInfoElement.setAttribute("IsVisible", "true");
		  nodeGraphicsInfoElement.setAttribute("Page", "1");

		  Element coordinates = DOMUtils.createChildElement(doc, nodeGraphicsInfoElement, "Coordinates");
		  // The stored point is converted with UpperLeftPointConverter before writing;
		  // parseActivity converts it back with getOffsetPoint when it reads graphics coordinates.
		  Point point = new Point(actDef.posX, actDef.posY);
		  Point upperLeftPoint = UpperLeftPointConverter.getUpperLeftPoint(point, actDef);
		  coordinates.setAttribute("XCoordinate", Double.toString(upperLeftPoint.x));
		  coordinates.setAttribute("YCoordinate", Double.toString(upperLeftPoint.y));
        }

		return activityEle;
	}

	public Element getImplementation(ActivityDefinitionStruct actDef, Document doc) throws Exception {
		Log.println(2, "XPDLConverter: getImplementation()");
		Element implEle = doc.createElement("Implementation");
		// The type id is narrowed to int for the switch; types other than 2, 10, 7, 9 and 11
		// produce an empty Implementation element.
		switch ((int)actDef.activityTypeId) {
			case 2:
			case 10: {
				Element noEle = doc.createElement("No");
				implEle.appendChild(noEle);
				break;
			}
			case 7:
			case 9:
			case 11: {
				Element subFlowEle = doc.createElement("SubFlow");
				subFlowEle.setAttribute("Id", Long.toString(actDef.subProcessDefinitionId));
				String execType = null;
				// Type 9 runs the subflow asynchronously, types 7 and 11 synchronously.
				if (actDef.activityTypeId == 9L) {
					execType = "ASYNCHR";
				} else if (actDef.activityTypeId == 7L ||
	                    actDef.activityTypeId == 11L) {
					execType = "SYNCHR";
				}
				subFlowEle.setAttribute("Execution", execType);
				// The actual parameters come from the data mapping in the activity's private data,
				// so the private data must decode as subprocess or chained-process data.
				subFlowEle.appendChild(getActualParameters(actDef, doc));
				implEle.appendChild(subFlowEle);
				break;
			}
		}
		return implEle;
	}

	public String[] getAllParticipants(ActivityDefinitionStruct[] activityDefinitions) throws Exception {
		Log.println(2, "XPDLConverter: getAllParticipants()");
		// since there could be multiple roles with same name
		Hashtable ht = new Hashtable();

		// Activities with a null or empty role add no participant.
		for(int i=0; i < activityDefinitions.length; ++i) {
			String key = activityDefinitions[i].role;
			if (key != null && key.length() > 0) {
					ht.put(key, key);
			}
		}

		String[] roles = new String[ht.size()];

		int i = 0;
		// The array follows the Hashtable key enumeration, not activity order, e.g. roles A, B, A
		// give two entries in an unspecified order.
		for (Enumeration sElements = ht.keys() ; sElements.hasMoreElements() ;) {
		  roles[i] = (String)sElements.nextElement();
			i++;
		}

		return roles;
	}

	public Element getDataMapping(ActivityDefinitionStruct actDef, Document doc) throws Exception {
		Log.println(2, "XPDLConverter: getDataMapping()");
		DataMapping dataMap = null;

		// Types 7 and 11 store SubProcessPD private data; any other type, which from mappActivity
		// means type 9, stores ChainedProcessPD data.
		if(actDef.activityTypeId == 7L ||
		   actDef.activityTypeId == 11L) {

			SubProcessPD sppd = null;

			sppd = (SubProcessPD)( SubProcessPD.convertFromXML( new String(actDef.privateData, "UTF-8")));

			dataMap = sppd.getDataMapping();

		} else {
			ChainedProcessPD cppd = null;

			cppd = (ChainedProcessPD)( ChainedProcessPD.convertFromXML( new String(actDef.privateData, "UTF-8")));

			dataMap = cppd.getDataMapping();
		}

		Element dataMapExtAttrEle = doc.createElement("ExtendedAttribute");
		dataMapExtAttrEle.setAttribute("Name", "DataMappings");

        Element dataMapsEle = doc.createElement("DataMappings");

        Vector dataMapElements = dataMap.getDataMappingElements();

        for (int m = 0; m < dataMapElements.size(); m++) {
          DataMappingElement dme = (DataMappingElement)dataMapElements.elementAt(m);
  		  Element dataMapEle = doc.createElement("DataMapping");
	      dataMapEle.setAttribute("ProcessDataField", dme.sourceDataSetElementName);
  	      dataMapEle.setAttribute("SubProcessDataField", dme.targetDataSetElementName);

		  // Direction is derived from the two flags: both set gives INOUT, source only IN, target
		  // only OUT, and neither also IN.
		  String direction = "IN";
		  if (dme.fromSource && dme.fromTarget) {
			direction = "INOUT";
    	  }
		  else if (dme.fromSource) {
 			direction = "IN";
		  }
		  else if (dme.fromTarget) {
 			direction = "OUT";
		  }
  	      dataMapEle.setAttribute("Direction", direction);
  	      dataMapsEle.appendChild(dataMapEle);
        }

        dataMapExtAttrEle.appendChild(dataMapsEle);
        return dataMapExtAttrEle;
	}

	public Element getPrivateData(ActivityDefinitionStruct actDef, Document doc) throws Exception {
		Log.println(2, "XPDLConverter: getPrivateData()");
		Element privatedata = doc.createElement("PrivateData");
		// An activity with empty private data gets an empty PrivateData element.
		if (actDef.privateData.length > 0) {
			if(actDef.activityTypeId == 5L) {
				ConditionSplitDPD csdpd = null;

				csdpd = (ConditionSplitDPD)( ConditionSplitDPD.convertFromXML( new String(actDef.privateData, "UTF-8")));
				Element csdpdele = null;
				csdpdele = doc.createElement("CondSplitPrivateData");
				csdpdele.setAttribute("conditionAttribute", csdpd.getConditionAttribute());
				// Each branch is written with its index as ordinal; the comparison operand is the
				// numeric code that getComparisonOperatorMapping turns into an operator.
				for (int l=0; l < csdpd.getAllBranchInfos().size(); l++) {
					Element csbiele = doc.createElement("CondSplitBranchInfo");
					csbiele.setAttribute("isDefault", new Boolean(((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).isDefault).toString());
					csbiele.setAttribute("arrowLabel", ((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).arrowLabel);
					csbiele.setAttribute("comparisionOperandValue", Integer.toString(((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).comparisionOperandValue));
					csbiele.setAttribute("comparisionValue", ((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(l)).comparisionValue.toString());
					csbiele.setAttribute("ordinal", Integer.toString(l));
					csdpdele.appendChild(csbiele);
				}
				privatedata.appendChild(csdpdele);
				// The returned table is not used here; the call matters for filling
				// transConditions before the transitions are written.
				this.getTransitionConditions(actDef, doc);
			}

			if(actDef.activityTypeId == 10L) {
				VotingSpecDPD votingSpecDPD = null;

				votingSpecDPD = (VotingSpecDPD)( VotingSpecDPD.convertFromXML( new String(actDef.privateData, "UTF-8")));
				Element votingSpecEle = null;
				votingSpecEle = doc.createElement("VotingPrivateData");
				votingSpecEle.setAttribute("evaluateRulesMode", Integer.toString(votingSpecDPD.getEvaluateRulesMode()));
				votingSpecEle.setAttribute("defaultChoice", votingSpecDPD.getDefaultChoice());
				for (int l=0; l < votingSpecDPD.getAllVotingRules().size(); l++) {
					Element votingRuleEle = doc.createElement("VotingRule");
					votingRuleEle.setAttribute("arrowLabel", ((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).arrowLabel);
					votingRuleEle.setAttribute("type", Integer.toString(((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).type));
					votingRuleEle.setAttribute("threshold", Integer.toString(((VotingRuleDPD)votingSpecDPD.getAllVotingRules().elementAt(l)).threshold));
					votingRuleEle.setAttribute("ordinal", Integer.toString(l));
					votingSpecEle.appendChild(votingRuleEle);
				}
				privatedata.appendChild(votingSpecEle);
			}
			// Subprocess data mappings are written element by element with both direction flags,
			// which parseActivityPrivateData reads back.
			if(actDef.activityTypeId == 7L ||
		       actDef.activityTypeId == 9L ||
		       actDef.activityTypeId == 11L) {
				DataMapping dm = null;

				if(actDef.activityTypeId == 7L ||
				   actDef.activityTypeId == 11L) {

					SubProcessPD sppd = null;

					sppd = (SubProcessPD)( SubProcessPD.convertFromXML( new String(actDef.privateData, "UTF-8")));

					dm = sppd.getDataMapping();

				} else {
					ChainedProcessPD cppd = null;

					cppd = (ChainedProcessPD)( ChainedProcessPD.convertFromXML( new String(actDef.privateData, "UTF-8")));

					dm = cppd.getDataMapping();
				}

				Element dmele = null;
				dmele = doc.createElement("DataMapping");

				Vector dataMapElements = dm.getDataMappingElements();

				for (int m = 0; m < dataMapElements.size(); m++) {
					Element dmeele = doc.createElement("DataMappingElement");
					DataMappingElement dme = (DataMappingElement)dataMapElements.elementAt(m);
	  				dmeele.setAttribute("sourceDataSetElementName", dme.sourceDataSetElementName);
  					dmeele.setAttribute("targetDataSetElementName", dme.targetDataSetElementName);
  					dmeele.setAttribute("fromSource", String.valueOf(dme.fromSource));
	  				dmeele.setAttribute("fromTarget", String.valueOf(dme.fromTarget));
	  				dmele.appendChild(dmeele);
				}
				privatedata.appendChild(dmele);
			}

		}

		return privatedata;
	}

	/**
	 * This method will return Element for the ProcessTimerDefinitionStruct XML structure
	 *
	 * @param tdefs
	 * @param doc
	 * @return
	 * @throws Exception
	 */
	public Element getProcessTimerDefSet(ProcessTimerDefinitionStruct[] tdefs, Document doc) throws Exception {
		Log.println(2, "XPDLConverter: getProcessTimerDefSet()");
		// The set is written as ibpm:TimerDefSet; parseProcessTimerDef accepts it with or without
		// the prefix.
		Element timerdefset = doc.createElement("ibpm:TimerDefSet");

		Element tdele = null;
		Element labelele = null;
		Element descriptionele = null;
		Element timeractionsele = null;
		Element scriptactionele = null;
		Element sendmailactionele = null;
		Element javaActionSetActionele = null;

		for (int t=0; t<tdefs.length; t++) {
			tdele = doc.createElement("TimerDef");
			tdele.setAttribute("Id", Long.toString(tdefs[t].timerDefinitionId));
			// The ordinal records the timer's position; the import ignores it and keeps document
			// order.
			tdele.setAttribute("ordinal",Integer.toString(t));
			ProcessTimer pt = null;
			// The timer's stored XML is decoded to find its time specification and its tasks.
			pt = ProcessTimer.convertPTFromXML(tdefs[t].timerData);
			// Type and time are only written when the time specification is a TimerTimeSpec.
			if (pt.timeSpec instanceof TimerTimeSpec) {
				tdele.setAttribute("type", Integer.toString(pt.timeSpec.timerType));
				tdele.setAttribute("time", pt.timeSpec.timeField);
			}
			labelele = doc.createElement("Label");
			labelele.appendChild(doc.createTextNode(tdefs[t].label));
			tdele.appendChild(labelele);

			descriptionele = doc.createElement("Description");
			descriptionele.appendChild(doc.createTextNode(tdefs[t].description));
			tdele.appendChild(descriptionele);

			timeractionsele = doc.createElement("TimerActions");
			// Process timers export three task kinds, script, send-mail and Java action set; tasks
			// of any other class are left out.
			for (int i=0; i<pt.tasks.length; i++) {
				if (pt.tasks[i] instanceof ScriptTimerTaskSpec) {
					scriptactionele = doc.createElement("ScriptAction");
					scriptactionele.setAttribute("script", ((ScriptTimerTaskSpec)pt.tasks[i]).scriptField);
					scriptactionele.setAttribute("ordinal", Integer.toString(i));
					timeractionsele.appendChild(scriptactionele);
				} else if (pt.tasks[i] instanceof SendMailTimerTaskSpec) {
					sendmailactionele = doc.createElement("SendMailAction");
					sendmailactionele.setAttribute("mailFrom", ((SendMailTimerTaskSpec)pt.tasks[i]).mailFromField);
					sendmailactionele.setAttribute("mailTo", ((SendMailTimerTaskSpec)pt.tasks[i]).mailToField);
					sendmailactionele.setAttribute("ccTo", ((SendMailTimerTaskSpec)pt.tasks[i]).ccToField);
					sendmailactionele.setAttribute("bccTo", ((SendMailTimerTaskSpec)pt.tasks[i]).bccToField);
					sendmailactionele.setAttribute("body", ((SendMailTimerTaskSpec)pt.tasks[i]).mailBodyField);
					sendmailactionele.setAttribute("subject", ((SendMailTimerTaskSpec)pt.tasks[i]).mailSubjectField);
					sendmailactionele.setAttribute("ordinal", Integer.toString(i));
					timeractionsele.appendChild(sendmailactionele);
				} else if (pt.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec) {
				  javaActionSetActionele = doc.createElement("ExecuteJavaActionSetAction");
				  javaActionSetActionele.setAttribute("javaActionSet", ((ExecuteJavaActionSetTimerTaskSpec)pt.tasks[i]).javaActionSetField);
				  javaActionSetActionele.setAttribute("ordinal", Integer.toString(i));
				  timeractionsele.appendChild(javaActionSetActionele);
			  }
			}
			tdele.appendChild(timeractionsele);
			timerdefset.appendChild(tdele);
		}
		return timerdefset;
	}

	/**
	 * This method will return Element for the ActivityTimerDefinitionStruct XML structure
	 *
	 * @param atdefs
	 * @param doc
	 * @return
	 * @throws Exception
	 */
	public Element getActivityTimerDefSet(ActivityTimerDefinitionStruct[] atdefs, Document doc) throws Exception {
		Log.println(2, "XPDLConverter: getActivityTimerDefSet()");
		Element acttimerdefset = doc.createElement("ibpm:TimerDefSet");
		Element tdele = null;
		Element labelele = null;
		Element descriptionele = null;
		Element timeractionsele = null;
		Element scriptactionele = null;
		Element javaActionSetActionele = null;
		Element sendmailactionele = null;
		Element completeActionele = null;
		Element escalateactionele = null;
		Element createprocactionele = null;

		for (int t=0; t<atdefs.length; t++) {
			// Due-date timers use the DUEDATETIMERDEF tag, from which parseActivityTimerDef
			// restores isDueDate.
			if(atdefs[t].isDueDate) {
				tdele = doc.createElement("DUEDATETIMERDEF");
			} else {
				tdele = doc.createElement("TimerDef");
			}
			tdele.setAttribute("Id", Long.toString(atdefs[t].timerDefinitionId));
			tdele.setAttribute("ordinal",Integer.toString(t));
			ActivityTimer at = null;
			at = ActivityTimer.convertATFromXML(atdefs[t].timerData);
			if (at.timeSpec instanceof TimerTimeSpec) {
				tdele.setAttribute("type",Integer.toString(at.timeSpec.timerType));
				tdele.setAttribute("time",at.timeSpec.timeField);
			}
			labelele = doc.createElement("Label");
			labelele.appendChild(doc.createTextNode(atdefs[t].label));
			tdele.appendChild(labelele);
			descriptionele = doc.createElement("Description");
			descriptionele.appendChild(doc.createTextNode(atdefs[t].description));
			tdele.appendChild(descriptionele);
			timeractionsele = doc.createElement("TimerActions");
			// Activity timers export six task kinds: script, Java action set, complete, escalate,
			// create process and send mail.
			for (int k=0; k<at.tasks.length; k++) {
				if (at.tasks[k] instanceof ScriptTimerTaskSpec) {
					scriptactionele = doc.createElement("ScriptAction");
					scriptactionele.setAttribute("script",((ScriptTimerTaskSpec)at.tasks[k]).scriptField);
					scriptactionele.setAttribute("ordinal",Integer.toString(k));
					timeractionsele.appendChild(scriptactionele);
				} else if (at.tasks[k] instanceof ExecuteJavaActionSetTimerTaskSpec) {
				  javaActionSetActionele = doc.createElement("ExecuteJavaActionSetAction");
				  javaActionSetActionele.setAttribute("javaActionSet", ((ExecuteJavaActionSetTimerTaskSpec)at.tasks[k]).javaActionSetField);
				  javaActionSetActionele.setAttribute("ordinal", Integer.toString(k));
				  timeractionsele.appendChild(javaActionSetActionele);
			  } else if (at.tasks[k] instanceof CompleteTimerTaskSpec) {
					completeActionele = doc.createElement("CompleteAction");
					completeActionele.setAttribute("choice",((CompleteTimerTaskSpec)at.tasks[k]).votingChoiceField);
					completeActionele.setAttribute("ordinal",Integer.toString(k));
					timeractionsele.appendChild(completeActionele);
			  } else if (at.tasks[k] instanceof EscalateTimerTaskSpec) {
					escalateactionele = doc.createElement("EscalateAction");
					escalateactionele.setAttribute("nameList",((EscalateTimerTaskSpec)at.tasks[k]).nameListField);
					escalateactionele.setAttribute("groupList",((EscalateTimerTaskSpec)at.tasks[k]).groupListField);
					escalateactionele.setAttribute("ordinal",Integer.toString(k));
					timeractionsele.appendChild(escalateactionele);
			  } else if (at.tasks[k] instanceof CreateProcTimerTaskSpec) {
					createprocactionele = doc.createElement("CreateProcAction");
					createprocactionele.setAttribute("procDefId", Long.toString(((CreateProcTimerTaskSpec)at.tasks[k]).procDefId));
					createprocactionele.setAttribute("ordinal",Integer.toString(k));
					timeractionsele.appendChild(createprocactionele);
			  } else if (at.tasks[k] instanceof SendMailTimerTaskSpec) {
					sendmailactionele = doc.createElement("SendMailAction");
					sendmailactionele.setAttribute("mailFrom", ((SendMailTimerTaskSpec)at.tasks[k]).mailFromField);
					sendmailactionele.setAttribute("mailTo", ((SendMailTimerTaskSpec)at.tasks[k]).mailToField);
					sendmailactionele.setAttribute("ccTo", ((SendMailTimerTaskSpec)at.tasks[k]).ccToField);
					sendmailactionele.setAttribute("bccTo", ((SendMailTimerTaskSpec)at.tasks[k]).bccToField);
					sendmailactionele.setAttribute("body", ((SendMailTimerTaskSpec)at.tasks[k]).mailBodyField);
					sendmailactionele.setAttribute("subject", ((SendMailTimerTaskSpec)at.tasks[k]).mailSubjectField);
					sendmailactionele.setAttribute("ordinal", Integer.toString(k));
					timeractionsele.appendChild(sendmailactionele);
			  }
			}
			tdele.appendChild(timeractionsele);
			acttimerdefset.appendChild(tdele);
		}
		return acttimerdefset;
	}


	public void parseDataFields(ProcessDefinitionStruct pds, Element ele, DataSetDefinitionStruct dsds) throws Exception {
		Element ele2 = null;
		Element ele3 = null;
		Element ele31 = null;
		Element ele32 = null;
		Element ele33 = null;
		Element ele34 = null;
		Element ele5 = null;
		Document customAttrDoc;
		Element customAttrRoot;
		Vector dataSetDefStructVect = new Vector();

		for (Enumeration enumdfs = DOMUtils.getChildElements(ele); enumdfs.hasMoreElements();) {
			ele2 = (Element)enumdfs.nextElement();
			// Both DataField and FormalParameter elements are read; for FormalParameter the check
			// uses the element's local name.
			if (getTagName(ele2) == null || !(getTagName(ele2).equals("DataField") || ele2.getLocalName().equals("FormalParameter")))
				continue;
			String cubeNames = "";
			String values = "";
			boolean isDimension = false;
			boolean isMeasure = false;

			// Each field gets its own document to collect attributes that are not understood,
			// serialised into the field's extendedAttributes at the end.
			customAttrDoc = DOMUtils.createDocument();
			customAttrRoot = customAttrDoc.createElement("ExtendedAttributes");
			customAttrDoc.appendChild(customAttrRoot);

			DataSetDefinitionElementStruct dses = new DataSetDefinitionElementStruct();

			// The field name comes from Name, or from Id when Name is missing or blank.
			dses.name = ele2.getAttribute("Name");

			if (dses.name == null || dses.name.trim().length() == 0)
			  dses.name = ele2.getAttribute("Id");

			for (Enumeration enumdf = DOMUtils.getChildElements(ele2) ; enumdf.hasMoreElements();) {
				ele3 = (Element) enumdf.nextElement();
				if(getTagName(ele3) == null)
					continue;

				if(getTagName(ele3).equals("DataType")) {

					for (Enumeration enumdt = DOMUtils.getChildElements(ele3) ; enumdt.hasMoreElements();) {
						ele31 = (Element)enumdt.nextElement();

						if(getTagName(ele31) == null || !(getTagName(ele31).equals("BasicType") || getTagName(ele31).equals("DeclaredType")))
							continue;

						// A DeclaredType's Id attribute is treated as the type name, the same as a
						// BasicType's Type attribute.
						String dtType = "";
						if(getTagName(ele31).equals("BasicType")) {
							dtType = ele31.getAttribute("Type");
						}
						if(getTagName(ele31).equals("DeclaredType")) {
							dtType = ele31.getAttribute("Id");
						}

						// Names match without regard to case; unknown names fall back to code 1,
						// e.g. "DATETIME" gives 9, "PERFORMER" gives 1 and "CURRENCY" gives 1.
						if (dtType.equalsIgnoreCase("STRING") || dtType.equalsIgnoreCase("PERFORMER"))
							dses.type = 1;
						else if (dtType.equalsIgnoreCase("INTEGER"))
							dses.type = 2;
						else if (dtType.equalsIgnoreCase("FLOAT"))
							dses.type = 3;
						else if (dtType.equalsIgnoreCase("LONG"))
							dses.type = 4;
						else if (dtType.equalsIgnoreCase("BOOLEAN"))
							dses.type = 0;
						else if (dtType.equalsIgnoreCase("BIGDECIMAL"))
							dses.type = 8;
            else if (dtType.equalsIgnoreCase("DATE")) {
      				dses.type = 9;
            }  else if (dtType.equalsIgnoreCase("DATETIME") || dtType.equalsIgnoreCase("DATATIME")) {
      				dses.type = 9;
            } else {
  			    dses.type = 1;
  		    }
					}
				} else if (getTagName(ele3).equals("InitialValue")) {
					dses.value = DOMUtils.textValueOf(ele3, false);

					// When InitialValue holds more than one child element, a JavaActionSet child
					// replaces the text value with the action set's string form.
					if (DOMUtils.getChildElementsList(ele3).size() > 1) {
					  for (Enumeration sElements = DOMUtils.getChildElements(ele3) ; sElements.hasMoreElements();) {
						  ele5 = (Element)sElements.nextElement();

						  if (ele5 == null || (getTagName(ele5) == null || !getTagName(ele5).equals("JavaActionSet")))
							continue;

						  JavaActionSet jas = (JavaActionSet)JavaActionSet.convertFromDomXML(ele5);

						  if (jas != null) {
						    dses.value = jas.toString();
						  }
					    }
					}

          } else if (getTagName(ele3).equals("ExtendedAttributes")) {
            Enumeration enumattrs = DOMUtils.getChildElements(ele3);
            while (enumattrs.hasMoreElements()) {
              ele31 = (Element)enumattrs.nextElement();
  					if (getTagName(ele31) == null || !(getTagName(ele31).equals("ExtendedAttribute")))
  						continue;

            String attrName = ele31.getAttribute("Name");

            if (attrName.equals("ExposedField")) {
                Enumeration enumef = DOMUtils.getChildElements(ele31);
                while (enumef.hasMoreElements()) {
                  ele32 = (Element)enumef.nextElement();
  				        if (getTagName(ele32) == null || !(getTagName(ele32).equals("ExposedField") || getTagName(ele32).equals("ibpm:ExposedField")))
  					      continue;

                  Enumeration enumexpf = DOMUtils.getChildElements(ele32);
                  while (enumexpf.hasMoreElements()) {
                    ele32 = (Element)enumexpf.nextElement();
  					        if(getTagName(ele32) == null)
  				        		continue;

                    if (getTagName(ele32).equals("Cubes")) {
                      Enumeration enumcs = DOMUtils.getChildElements(ele32);
                      while (enumcs.hasMoreElements()) {
                        ele33 = (Element)enumcs.nextElement();
  					              if(getTagName(ele33) == null || !(getTagName(ele33).equals("Cube")))
  						            continue;

                        String cube = "";

                        // The cube name is taken from CubeName when present, otherwise from
                        // cubeName, which is what the export writes.
                        if (checkAttribute(ele33, "CubeName", false))
                            cube = ele33.getAttribute("CubeName");
                        else
                            cube = ele33.getAttribute("cubeName");

                        // Cube names are joined with commas, e.g. Sales then Costs give
                        // "Sales,Costs".
                        if (cubeNames.length() > 0)
                            cubeNames = cubeNames + "," + cube;
                        else
                            cubeNames = cube;
  					          }
                    } else if (getTagName(ele32).equals("Dimension")) {
                      // Finding a Dimension sets the flag even when it lists no values.
                      isDimension = true;
                      Enumeration enumdim = DOMUtils.getChildElements(ele32);
                      while (enumdim.hasMoreElements()) {
                        ele33 = (Element)enumdim.nextElement();
  					              if (getTagName(ele33) == null || !getTagName(ele33).equals("Values"))
  					                continue;
                          Enumeration enumvs = DOMUtils.getChildElements(ele33);
                          while (enumvs.hasMoreElements()) {
                            ele34 = (Element)enumvs.nextElement();
  					           		  if(getTagName(ele34) == null || !(getTagName(ele34).equals("Value")))
  						            continue;
                            // Dimension values are joined with commas into the aggregates string.
                            String value = DOMUtils.textValueOf(ele34, false);
                           if (values.length() > 0) {
                             values = values + "," + value;
                           } else {
                             values = value;
                           }
                          }
                      }
                    } else if (getTagName(ele32).equals("Measure"))
                      isMeasure = true;

                  }
                }
  			      } else if (attrName.equals("IflowDataType")) {
                Enumeration enumat = DOMUtils.getChildElements(ele31);
                while (enumat.hasMoreElements()) {
                  ele32 = (Element)enumat.nextElement();
  				        if (getTagName(ele32) == null || !(getTagName(ele32).equals("IflowDataType") || getTagName(ele32).equals("ibpm:IflowDataType")))
  					          continue;

                  // The exact type overrides the one taken from DataType; a name not listed here
                  // leaves the current type unchanged.
                  String dtType = ele32.getAttribute("Type");
						if (dtType.equalsIgnoreCase("STRING") || dtType.equalsIgnoreCase("PERFORMER"))
							dses.type = 1;
						else if (dtType.equalsIgnoreCase("INTEGER"))
							dses.type = 2;
						else if (dtType.equalsIgnoreCase("FLOAT"))
							dses.type = 3;
						else if (dtType.equalsIgnoreCase("LONG"))
							dses.type = 4;
						else if (dtType.equalsIgnoreCase("BOOLEAN"))
							dses.type = 0;
						else if (dtType.equalsIgnoreCase("BIGDECIMAL"))
							dses.type = 8;
            else if (dtType.equalsIgnoreCase("DATE")) {
      				dses.type = 9;
            }

                }
              } else if (attrName.equals("IsWorkItemUDA")) {
                Enumeration enumwiu = DOMUtils.getChildElements(ele31);
                while (enumwiu.hasMoreElements()) {
                  ele32 = (Element)enumwiu.nextElement();
  				        if (getTagName(ele32) == null || !(getTagName(ele32).equals("IsWorkItemUDA") || getTagName(ele32).equals("ibpm:IsWorkItemUDA")))
  					      continue;
  					      // A Value of "TRUE", in any case, gives true; anything else, including a
  					      // missing attribute, gives false.
  					      dses.isWorkItemUDA = new Boolean(ele32.getAttribute("Value"));
                }

              } else if (attrName.equals("isReadOnly")) {
                Enumeration enumRead = DOMUtils.getChildElements(ele31);
                while (enumRead.hasMoreElements()) {
                  ele32 = (Element)enumRead.nextElement();
  				        if (getTagName(ele32) == null || !(getTagName(ele32).equals("isReadOnly") || getTagName(ele32).equals("ibpm:isReadOnly")))
  					      continue;
  					      dses.isReadOnly = new Boolean(ele32.getAttribute("Value"));
                }

              } else if (attrName.equals("IsTrackable")) {
                Enumeration enumRead = DOMUtils.getChildElements(ele31);
                while (enumRead.hasMoreElements()) {
                  ele32 = (Element)enumRead.nextElement();
  				        if (getTagName(ele32) == null || !(getTagName(ele32).equals("IsTrackable") || getTagName(ele32).equals("ibpm:IsTrackable")))
  					      continue;
  					      dses.isUdaTracking = new Boolean(ele32.getAttribute("Value"));
                }
              } else {
                // Attributes with other names are copied into the field's custom attribute
                // document and so return on the next export.
                customAttrRoot.appendChild(createCustomNode( customAttrDoc, ele31));
              }
            }
          }
		    }

		    dses.cubeNames = cubeNames;
        dses.aggregates = values;
        dses.isDimension = isDimension;
        dses.isMeasure = isMeasure;
        // The attribute is computed only after name, type and flags have been set on the element.
        dses.attribute = DataItemRefImpl.getAttribute(dses);

		    // The custom document is always serialised, so a field with no unknown attributes
		    // still gets an ExtendedAttributes document with an empty root.
		    dses.extendedAttributes = DOMUtils.convertDomToString(customAttrDoc);
		    dataSetDefStructVect.add(dses);
      cubeNames = "";
      values = "";
      isDimension = false;
      isMeasure = false;
		}

		  // Elements already in the data set are appended after the ones parsed now, so when
		  // FormalParameters is read before DataFields the DataFields entries end up first.
		  for (int i = 0 ; i < dsds.elements.length ; i++) {
			  dataSetDefStructVect.addElement(dsds.elements[i]);
		  }

		  DataSetDefinitionElementStruct[] dsesArray  = new DataSetDefinitionElementStruct[dataSetDefStructVect.size()];
		  dataSetDefStructVect.copyInto(dsesArray);
		  dsds.elements = dsesArray;
	}

	/* parse extended attributes based on extended attribute tag */

	private void parseExtAttrsForPlan(ProcessDefinitionStruct pds, Element ele) throws Exception {
		Log.println(2, "XPDLConverter: parseExtAttrsForPlan()");
		Element ele1 = null;
		Element ele2 = null;

		//create the container element for the custom attributes
		Document customAttrDoc = DOMUtils.createDocument();
		Element customAttrRoot = customAttrDoc.createElement("ExtendedAttributes");
		customAttrDoc.appendChild(customAttrRoot);

		for (Enumeration enumeas = DOMUtils.getChildElements(ele) ; enumeas.hasMoreElements();) {

			ele1 = (Element) enumeas.nextElement();
			if (getTagName(ele1) == null || !getTagName(ele1).equals("ExtendedAttribute"))
				continue;

			String attrName = ele1.getAttribute("Name");

			if (attrName.equals("VersionComment")) {
  				pds.versionComment = ele1.getAttribute("Value");
			} else if (attrName.equals("Organization")) {
  				pds.organization = ele1.getAttribute("Value");
			} else if (attrName.equals("VersionComment")) {
  				pds.versionComment = ele1.getAttribute("Value");
			} else if (attrName.equals("Title")) {
  				pds.title = ele1.getAttribute("Value");
			} else if (attrName.equals("TemplateIdentifier")) {
  				pds.templateIdentifier = ele1.getAttribute("Value");
  			} else if (attrName.equals("State")) {
  				// State words map to codes Draft 0, Published 1, Private 2, Obsoleted 3 and
  				// Deleted 4; any other value leaves the state as it was.
  				if (ele1.getAttribute("Value") != null) {
  					String stateAttr = ele1.getAttribute("Value");
  					if (stateAttr.equals("Draft")) {
  						pds.state = 0;					
					}
  					else if (stateAttr.equals("Published")) {
						pds.state = 1;
					} else if (stateAttr.equals("Private")) {
						pds.state = 2;
					} else if (stateAttr.equals("Deleted")) {
						pds.state = 4;
					} else if (stateAttr.equals("Obsoleted")){
						pds.state = 3;
    			}
  				} else {
							pds.state = 4;
				}
			} else if (attrName.equals("ProcessOwnerRole")) {
  				pds.processOwnerRole = ele1.getAttribute("Value");
  			} else if (attrName.equals("TriggerDefSet")) {
				// Each matching trigger set child replaces the process trigger array, so the last
				// one wins.
				for (Enumeration enumea = DOMUtils.getChildElements(ele1) ; enumea.hasMoreElements();) {
					ele2 = (Element) enumea.nextElement();
					if (getTagName(ele2) == null || !(getTagName(ele2).equalsIgnoreCase("ibpm:TRIGGERDEFSET") || getTagName(ele2).equalsIgnoreCase("TRIGGERDEFSET")))
						continue;
					Vector pdTriggers = new Vector();
					ProcessDefinition.getTriggerDefSetFromDomXML(ele2, pdTriggers);

					TriggerDefinitionStruct[] pdTriggerArray  = new TriggerDefinitionStruct[pdTriggers.size()];
					pdTriggers.copyInto(pdTriggerArray);
					pds.triggerDefinitions = pdTriggerArray;
				}
			} else if (attrName.equals("InitScript")) {
				for (Enumeration enumea = DOMUtils.getChildElements(ele1) ; enumea.hasMoreElements();) {
					ele2 = (Element) enumea.nextElement();
					if (getTagName(ele2) == null || !(getTagName(ele2).equals("ibpm:InitScript") || getTagName(ele2).equals("InitScript")))
						continue;
					pds.initScript = DOMUtils.textValueOf(ele2, false);
				}
  			} else if (attrName.equals("ProcessOwnerRoleScript")) {
				for (Enumeration enumea = DOMUtils.getChildElements(ele1) ; enumea.hasMoreElements();) {
					ele2 = (Element) enumea.nextElement();
					if (getTagName(ele2) == null || !(getTagName(ele2).equals("ibpm:ProcessOwnerRoleScript") || getTagName(ele2).equals("ProcessOwnerRoleScript")))
						continue;
					pds.processOwnerScript = DOMUtils.textValueOf(ele2, false);
				}
  			} else if (attrName.equals("CommitScript")) {
  				// getChildValue ignores any prefix on the child and gives null when the child is
  				// missing.
  				pds.commitScript = getChildValue(ele1, "CommitScript");
  			} else if (attrName.equals("InitJavaActionSet")) {
  			    // getRequiredChild throws when the wrapper or the JavaActionSet element is
  			    // missing, which aborts the whole import.
  			    Element ele3 = getRequiredChild(ele1, "InitJavaActionSet");
  			    Element ele5 = getRequiredChild(ele3, "JavaActionSet");
  	  			JavaActionSet jas = (JavaActionSet)JavaActionSet.convertFromDomXML(ele5);
  	  			pds.initJavaActionSet = jas.toString();
        } else if (attrName.equals("ProcessOwnerRoleJavaActionSet")) {
  							Element ele3 = getRequiredChild(ele1, "ProcessOwnerRoleJavaActionSet");
  							Element ele5 = getRequiredChild(ele3, "JavaActionSet");
  							JavaActionSet jas = (JavaActionSet)JavaActionSet.convertFromDomXML(ele5);
  							pds.processOwnerJavaActionSet = jas.toString();
        } else if (attrName.equals("CommitJavaActionSet")) {
				for (Enumeration enumea = DOMUtils.getChildElements(ele1) ; enumea.hasMoreElements();) {
					ele2 = (Element) enumea.nextElement();
					if (getTagName(ele2) == null || !getTagName(ele2).equals("CommitJavaActionSet"))
						continue;
					Element ele3 = getRequiredChild(ele2, "JavaActionSet");
					JavaActionSet jas = (JavaActionSet)JavaActionSet.convertFromDomXML(ele3);
					pds.commitJavaActionSet = jas.toString();
				}
  			} else if (attrName.equals("TimerDefSet")) {
  				this.parseProcessTimerDef(pds, ele1);
			} else if (!(attrName.equals("ProcessDefinitionId") || attrName.equals("ProcessTypeId") || attrName.equals("ParentVersion"))) {
		        customAttrRoot.appendChild(createCustomNode( customAttrDoc, ele1));
			}
		}
		pds.extendedAttributes = DOMUtils.convertDomToString(customAttrDoc);
	}

	private void parseTransitions(ProcessDefinitionStruct pds, Element ele) throws Exception {
		Log.println(2, "XPDLConverter: parseTransitions()");
		Element ele1 = null;
		for (Enumeration enumts = DOMUtils.getChildElements(ele); enumts.hasMoreElements();) {
			ele1 = (Element) enumts.nextElement();
			if (getTagName(ele1) == null || !getTagName(ele1).equals("Transition"))
				continue;
			// Arrows go into the instance vector, not into pds; changeIds moves them into the
			// struct later.
			arrDefStructVect.addElement(parseArrow(pds, ele1));
		}
	}

	public ArrowDefinitionStruct parseArrow(ProcessDefinitionStruct pds, Element ele1) throws Exception {
		Element ele2 = null;
		Element ele3 = null;
		Element ele4 = null;
		boolean coordsImported = false;

		ArrowDefinitionStruct ads = new ArrowDefinitionStruct();
		// Ids go through getId so the arrow's From and To resolve to the same numbers as the Id
		// attributes of the activities.
		ads.arrowDefinitionId = getId(ele1.getAttribute("Id"));
		// The process id comes from the freshly created struct; changeIds renumbers everything
		// else afterwards.
		ads.processDefinitionId = pds.processDefinitionId;
		ads.srcActivityDefinitionId = getId(ele1.getAttribute("From"));
		ads.targetActivityDefinitionId = getId(ele1.getAttribute("To"));

		String arrowName = ele1.getAttribute("Name");

        //create the container element for the custom attributes
        Document customAttrDoc = DOMUtils.createDocument();
        Element customAttrRoot = customAttrDoc.createElement("ExtendedAttributes");
        customAttrDoc.appendChild(customAttrRoot);

        // The name is cut to 30 characters before the blank check.
        if (arrowName.length() > 30) {
          arrowName = arrowName.substring(0, 30);
        }

        // A blank name gets a generated label from the numeric end points, e.g.
        // "Arrow_from_12_to_15".
        if (arrowName.trim().length() == 0) {
        	ads.label = "Arrow_from_" + ads.srcActivityDefinitionId + "_to_" + ads.targetActivityDefinitionId;
		}		
        else {
        	ads.label = arrowName;
			}

		for (Enumeration enumt = DOMUtils.getChildElements(ele1); enumt.hasMoreElements();) {
			ele2 = (Element)enumt.nextElement();
			if (getTagName(ele2) == null)
				continue;

			if (getTagName(ele2).equals("Condition")) {
				// Condition text is stored by arrow id for getNodeType, which turns it into
				// condition-split branch data when the source activity is parsed.
				String value = DOMUtils.textValueOf(ele2, true);
				if (value != null && value.length() > 0)
					conditions.put(new Long(ads.arrowDefinitionId), value);
				
			} else if (getTagName(ele2).equals("ConnectorGraphicsInfos")) {
				// Once graphics coordinates are seen, StartPoint, EndPoint and ViewerScript
				// attributes processed after this element are ignored.
				coordsImported = true;
			    Node connectorGraphicsInfoElement = DOMUtils.getFirstNodeByTagName(ele2, "ConnectorGraphicsInfo");
                Vector midPoints = new Vector();
                if (connectorGraphicsInfoElement != null) {
                  List list = DOMUtils.getChildElementsList(connectorGraphicsInfoElement);
                  for (int i = 0; i < list.size(); i++) {
                    Element coordinateElement = (Element) list.get(i);
                    if (coordinateElement != null && getTagName(coordinateElement).equals("Coordinates")) {
	                     Point point = new Point();
                       String xCoordinate = coordinateElement.getAttribute("XCoordinate");
                       // Coordinates are read as doubles and truncated to short, e.g. "12.7" gives
                       // 12.
                       point.x = (new Double(xCoordinate)).shortValue();

                       String yCoordinate = coordinateElement.getAttribute("YCoordinate");
                       point.y = (new Double(yCoordinate)).shortValue();

                       midPoints.addElement(point);
                    }

                 }

                  // The first point is the start and the last the end, and any points between
                  // become the viewer script, e.g. (10,20), (30,40), (50,60) give start 10,20, end
                  // 50,60 and viewer script "30,40".
                  if (midPoints.size() > 0) {
                      Point startPoint = (Point)midPoints.remove(0);
                      ads.posX1 = (new Integer(startPoint.x)).shortValue();
                      ads.posY1 = (new Integer(startPoint.y)).shortValue();

                      Point endPoint = (Point)midPoints.remove(midPoints.size()-1);
                      ads.posX2 = (new Integer(endPoint.x)).shortValue();
                      ads.posY2 = (new Integer(endPoint.y)).shortValue();

                      Point[] points = new Point[midPoints.size()];
                      midPoints.copyInto(points);

                      ads.viewerScript = createArrowViewerScript(points);
			        }
               }

			} else if (getTagName(ele2).equals("ExtendedAttributes")) {

	            for (Enumeration enumeas = DOMUtils.getChildElements(ele2) ; enumeas.hasMoreElements();) {
  					ele3 = (Element) enumeas.nextElement();
  					if (getTagName(ele3) == null || !getTagName(ele3).equals("ExtendedAttribute"))
  						continue;

  					String attrName = ele3.getAttribute("Name");

				    // StartPoint and EndPoint accept XPos/YPos or the lowercase xpos/ypos that the
				    // export writes.
				    if (!coordsImported && attrName.equals("StartPoint")) {
  						ele4 = getRequiredChild(ele3, "StartPoint");
  		                if (checkAttribute(ele4,"XPos",false)) {
                        ads.posX1 = (new Short(ele4.getAttribute("XPos"))).shortValue();
  		                } else {
                   		ads.posX1 = (new Short(ele4.getAttribute("xpos"))).shortValue();
		                }
  		                if (checkAttribute(ele4,"YPos",false)) {
                        ads.posY1 = (new Short(ele4.getAttribute("YPos"))).shortValue();
		                } else {
                        ads.posY1 = (new Short(ele4.getAttribute("ypos"))).shortValue();
		                }
				    } else if (!coordsImported && attrName.equals("EndPoint")) {
  						ele4 = getRequiredChild(ele3, "EndPoint");
  		                if (checkAttribute(ele4,"XPos",false)) {
                        ads.posX2 = (new Short(ele4.getAttribute("XPos"))).shortValue();
		                } else {
                        ads.posX2 = (new Short(ele4.getAttribute("xpos"))).shortValue();
		                }
  		                if (checkAttribute(ele4,"YPos",false)) {
                        ads.posY2 = (new Short(ele4.getAttribute("YPos"))).shortValue();
		                } else {
   						  ads.posY2 = (new Short(ele4.getAttribute("ypos"))).shortValue();
		                }
					} else if(!coordsImported && attrName.equals("ViewerScript")) {

						   // The ViewerScript child is optional; without it the arrow keeps its
						   // current viewer script.
						   ele4 = getChild(ele3, "ViewerScript");
  						   if (ele4 != null) {
  							ads.viewerScript = ele4.getAttribute("Value");
						   }
					} else {
					 // Unrecognised attributes, and coordinate attributes skipped after graphics
					 // coordinates, are kept as custom nodes.
					 customAttrRoot.appendChild(createCustomNode( customAttrDoc, ele3));
				    }
				}
			}
		}

		// The arrow's custom attributes are always set, to a document with an empty root when
		// there are none.
		ads.extendedAttributes = DOMUtils.convertDomToString(customAttrDoc);

		return ads;
	}

	private void parseActivities(ProcessDefinitionStruct pds, Element ele) throws Exception {
		Log.println(2, "XPDLConverter: parseActivities()");
		Element ele1 = null;
		for (Enumeration sElements = DOMUtils.getChildElements(ele) ; sElements.hasMoreElements();) {
			ele1 = (Element) sElements.nextElement();
			if (getTagName(ele1) == null)
				continue;

			// Each named child element is passed on and the resulting struct is added to the
			// instance vector.
			actDefStructVect.addElement(parseActivity(ele1));
		}
	}

	public ActivityDefinitionStruct parseActivity(Element ele1) throws Exception {
		Document customAttrDoc = DOMUtils.createDocument();
		Element customAttrRoot = customAttrDoc.createElement("ExtendedAttributes");
		customAttrDoc.appendChild(customAttrRoot);

		boolean fromGraphicalNode = false;
		Element ele2 = null;
		Element ele3 = null;
		Element ele4 = null;
		Element ele5 = null;

		ActivityDefinitionStruct ads = null;
		boolean tRestrictions = false;
		boolean coordsImported = false;

		if (getTagName(ele1).equals("Activity")) {
			ads = new ActivityDefinitionStruct();
			// Default placement staggers nodes on a grid by the running counter, e.g. counter 1
			// adds (250, 160), counter 2 (450, 270), counter 3 (50, 380) and counter 4 (250, 50);
			// coordinates found in the element replace these values.
			ads.posX += 50 + (actCount)%3*200;
            ads.posY += 50 + (actCount)%4*110;
			actCount++;
			ads.activityDefinitionId = getId(ele1.getAttribute("Id"));
		    String activityName = ele1.getAttribute("Name");

		    // A blank name gets a generated label, e.g. id 17 gives "Activity_17".
		    if (activityName.trim().length() == 0) {
                ads.label = "Activity_" + ads.activityDefinitionId;
		    }	
		    else {
		    	ads.label = activityName;
			}

			for ( Enumeration enuma = DOMUtils.getChildElements(ele1) ; enuma.hasMoreElements();) {
				ele2 = (Element) enuma.nextElement();
				if (getTagName(ele2) == null)
					continue;

          		if (getTagName(ele2).equals("Description")) {
            		ads.description = DOMUtils.textValueOf(ele2, false);
          		} else 	if (getTagName(ele2).equals("Performer")) {
            		ads.role = DOMUtils.textValueOf(ele2, false);
          		} else 	if (getTagName(ele2).equals("TransitionRestrictions")) {

					// Each TransitionRestriction derives a type from its Join and Split; when
					// there are several, the last one wins.
					for (Enumeration enumtrs = DOMUtils.getChildElements(ele2) ; enumtrs.hasMoreElements();) {
						ele3 = (Element) enumtrs.nextElement();
          				if (getTagName(ele3) == null || !getTagName(ele3).equals("TransitionRestriction"))
							continue;
						String joinType = null;
						String splitType = null;

						for (Enumeration enumtr = DOMUtils.getChildElements(ele3) ; enumtr.hasMoreElements();) {
			  				ele4 = (Element) enumtr.nextElement();
				  			if (getTagName(ele4) == null)
							continue;

			  				if (getTagName(ele4).equals("Split")) {
  				    			splitType = ele4.getAttribute("Type");
							} else if (getTagName(ele4).equals("Join")){
							    joinType = ele4.getAttribute("Type");
							}
			  			}
			  			// getNodeType relies on the arrows and conditions parsed in the first pass
			  			// over the process.
			  			this.getNodeType(ads, joinType, splitType);
			  			tRestrictions = true;
					}
				} else if (getTagName(ele2).equals("Implementation")) {
                  // A SubFlow implementation makes the activity type 7, whatever its Execution
                  // attribute; a NodeType attribute read later can override it.
                  for (Enumeration enumImpl = DOMUtils.getChildElements(ele2) ; enumImpl.hasMoreElements();) {
                    ele3 = (Element) enumImpl.nextElement();
          				if (getTagName(ele3) != null && getTagName(ele3).equals("SubFlow")) {
                      ads.activityTypeId = 7L;
                      break;
                    }
                  }
				} else if (getTagName(ele2).equals("NodeGraphicsInfos")) {
                  // older builds stored the node coordinates differently
                  if (ibpmVersion != null && ibpmVersion.compareTo("7.3 IF730101") < 0) {
                      // The comparison is on strings, character by character; when no Build string
                      // was found, graphics coordinates are treated as upper-left corners.
                      fromGraphicalNode = false;
                   } else {
                       fromGraphicalNode = true;
                   }
                  // Graphics coordinates take priority: Coordinates extended attributes processed
                  // after this element are ignored.
                  coordsImported = true;
			        Node nodeGraphicsInfoElement = DOMUtils.getFirstNodeByTagName(ele2, "NodeGraphicsInfo");

                  if (nodeGraphicsInfoElement != null) {
                    Node coordinatesElement = DOMUtils.getFirstNodeByTagName(nodeGraphicsInfoElement, "Coordinates");
                    if (coordinatesElement != null) {
                       String xCoordinate = ((Element)coordinatesElement).getAttribute("XCoordinate");
                       // Graphics coordinates are read as doubles and truncated to short.
                       ads.posX = (new Double(xCoordinate)).shortValue();

                       String yCoordinate = ((Element)coordinatesElement).getAttribute("YCoordinate");
                       ads.posY = (new Double(yCoordinate)).shortValue();
                    }
                  }
         		} else if (getTagName(ele2).equals("ExtendedAttributes")) {
            		Enumeration enumeas = DOMUtils.getChildElements(ele2);
            		while (enumeas.hasMoreElements()) {
  						ele3 = (Element) enumeas.nextElement();
  						if (getTagName(ele3) == null || !getTagName(ele3).equals("ExtendedAttribute"))
  							continue;
  						String attrName = ele3.getAttribute("Name");

            			// In exported documents TransitionRestrictions comes before
            			// ExtendedAttributes, so this stored type replaces the derived one.
            			if (attrName.equals("NodeType")) {
              				ads.activityTypeId = new Long(ele3.getAttribute("Value"));
                      
  				        } else if (attrName.equals("InTransaction")) {
  					      // Only a case-insensitive "true" sets the transaction flag.
  					      ads.inTxn = new Boolean(ele3.getAttribute("Value")).booleanValue();
	              
	              		} else if (attrName.equalsIgnoreCase("customNodeType")) {
	                		String custNodeType = ele3.getAttribute("Value");
	                		if(custNodeType == null || custNodeType.length() == 0){
	                  		ads.customNodeType = null;
	                		} else {
	                  		ads.customNodeType = custNodeType;
	                		}
               
              			} else if (attrName.equals("ChildPlanId")) {
                          long id = (new Long(ele3.getAttribute("Value"))).longValue();

                          ads.subProcessDefinitionId = id;
			              							  
                        } else if (attrName.equals("ChildPlan")) {
                          String name = ele3.getAttribute("Value");
                          if(name == null) name = "";

                          ads.subProcessDefinitionName = name;
	                        
        							
        				} else if (attrName.equals("subProcessDefinitionURI")) {
          				        String name = ele3.getAttribute("Value");
					            if(name == null) 
						       name = "";
					    ads.subProcessDefinitionURI = name;
						
        				} else if (!coordsImported && (attrName.equals("Coordinates") || attrName.equals("Cordinates"))) {
          				  if (!fromGraphicalNode) {
            				  for (Enumeration enumc = DOMUtils.getChildElements(ele3) ; enumc.hasMoreElements();) {
              				  ele4 = (Element) enumc.nextElement();
              				  if (getTagName(ele4) == null || !(getTagName(ele4).equals("Coordinates") || getTagName(ele4).equals("Cordinates")))
                				continue;
              				  if (checkAttribute(ele4,"XPos",false)) {
                        		ads.posX = (new Short(ele4.getAttribute("XPos"))).shortValue();
              				  } else {
                        		ads.posX = (new Short(ele4.getAttribute("xpos"))).shortValue();
              				  }
              				  if (checkAttribute(ele4,"YPos",false)) {
                        		ads.posY = (new Short(ele4.getAttribute("YPos"))).shortValue();
              				  } else {
                              	ads.posY = (new Short(ele4.getAttribute("ypos"))).shortValue();
              				  }
            				  }
          				  }
          				} else if (attrName.equals("TimerDefSet")) {
          				  for (Enumeration enumc = DOMUtils.getChildElements(ele3) ; enumc.hasMoreElements();) {
              				ele4 = (Element) enumc.nextElement();
				              if (getTagName(ele4) == null || !(getTagName(ele4).equals("TimerDefSet") || getTagName(ele4).equals("ibpm:TimerDefSet")))
				                continue;
				              parseActivityTimerDef(ads, ele4);
            				}
          				} else if (attrName.equals("FormsList")) {
          					for (Enumeration enumc = DOMUtils.getChildElements(ele3) ; enumc.hasMoreElements();) {
              						ele4 = (Element) enumc.nextElement();
              						if (getTagName(ele4) == null || !(getTagName(ele4).equals("FormsList") || getTagName(ele4).equals("ibpm:FormsList")))
                						continue;

			              // The Form elements are rebuilt into a FileListPD and stored as its
			              // UTF-8 XML in formPath.
			              FileListPD aflpd = new FileListPD();
			              FileListElement afle = null;
			              for (Enumeration fenum = DOMUtils.getChildElements(ele4) ; fenum.hasMoreElements();) {
				              		Element fele = (Element) fenum.nextElement();
				              		if (getTagName(fele) == null || !getTagName(fele).equals("Form"))
				                			continue;
		              			afle = new FileListElement();
		              			afle.name = fele.getAttribute("name");
		              			afle.path = fele.getAttribute("path");
		              			afle.type = fele.getAttribute("type");
		              			afle.additionalInfo = fele.getAttribute("additionalInfo");
					              aflpd.addFileListElement(afle);
			              }
			              ads.formPath = FileListPD.convertToXML(aflpd).getBytes("UTF-8");
		            	}

          				} else if (attrName.equals("PrivateData")) {
            			  Enumeration enumpd = DOMUtils.getChildElements(ele3);
            			  while (enumpd.hasMoreElements()) {
              				ele4 = (Element) enumpd.nextElement();
              				if (getTagName(ele4) == null || !getTagName(ele4).equals("PrivateData"))
              					continue;
	              				// Private data read here replaces any condition-split data that
	              				// getNodeType already derived for this activity.
	              				parseActivityPrivateData(ads, ele4);
            				}
          				} else if (attrName.equals("TriggerDefSet")) {
            				Enumeration enumpd = DOMUtils.getChildElements(ele3);
            				while (enumpd.hasMoreElements()) {
              					ele4 = (Element) enumpd.nextElement();
              					if (getTagName(ele4) == null || !(getTagName(ele4).equals("TRIGGERDEFSET") || getTagName(ele4).equals("ibpm:TRIGGERDEFSET")))
	                				continue;
  								Vector actTriggers = new Vector();
								ProcessDefinition.getTriggerDefSetFromDomXML(ele4, actTriggers);
								TriggerDefinitionStruct[] actTriggerArray  = new TriggerDefinitionStruct[actTriggers.size()];
								actTriggers.copyInto(actTriggerArray);
								ads.triggerDefinitions = actTriggerArray;
            				}
          				} else if (attrName.equals("PrologueScript")) {
            				Enumeration enumext = DOMUtils.getChildElements(ele3);
            				while (enumext.hasMoreElements()) {
              					ele4 = (Element) enumext.nextElement();
              					if (getTagName(ele4) == null || !(getTagName(ele4).equals("PrologueScript") || getTagName(ele4).equals("ibpm:PrologueScript")))
	                				continue;

  								// The PrologueScript element fills bodyScript, the reverse of the
  								// naming used by mappActivity.
  								ads.bodyScript = DOMUtils.textValueOf(ele4, false);
            				}
          				} else if (attrName.equals("RoleScript")) {
            				Enumeration enumext = DOMUtils.getChildElements(ele3);
            				while (enumext.hasMoreElements()) {
              					ele4 = (Element) enumext.nextElement();
              					if (getTagName(ele4) == null || !(getTagName(ele4).equals("RoleScript") || getTagName(ele4).equals("ibpm:RoleScript")))
	                				continue;

  								ads.roleScript = DOMUtils.textValueOf(ele4, false);
            				}
          				} else if (attrName.equals("EpilogueScript")) {
            				Enumeration enumext = DOMUtils.getChildElements(ele3);
            				while (enumext.hasMoreElements()) {
              					ele4 = (Element) enumext.nextElement();
              					if (getTagName(ele4) == null || !(getTagName(ele4).equals("EpilogueScript") || getTagName(ele4).equals("ibpm:EpilogueScript")))
	                				continue;

  								ads.epilogueScript = DOMUtils.textValueOf(ele4, false);
            				}
          				} else if (attrName.equals("PrologueJavaActionSet")) {
					        	Enumeration enumext = DOMUtils.getChildElements(ele3);
					        	while (enumext.hasMoreElements()) {
              						ele4 = (Element) enumext.nextElement();
						        	if (getTagName(ele4) == null || !(getTagName(ele4).equals("PrologueJavaActionSet") || getTagName(ele4).equals("ibpm:PrologueJavaActionSet")))
						        		continue;

				        		Enumeration enumjas = DOMUtils.getChildElements(ele4);
				        		while (enumjas.hasMoreElements()) {
									ele5 = (Element) enumjas.nextElement();
									if (getTagName(ele5) == null || !getTagName(ele5).equals("JavaActionSet"))
										continue;

							        // The action set is decoded from the DOM and stored in its
							        // string form; if several are present the last wins.
							        JavaActionSet jas = (JavaActionSet)JavaActionSet.convertFromDomXML(ele5);
							        ads.bodyJavaActionSet = jas.toString();
				        		}
            				}
          				} else if (attrName.equals("RoleJavaActionSet")) {
            				Enumeration enumext = DOMUtils.getChildElements(ele3);
            				while (enumext.hasMoreElements()) {
              					ele4 = (Element) enumext.nextElement();
              					if (getTagName(ele4) == null || !(getTagName(ele4).equals("RoleJavaActionSet") || getTagName(ele4).equals("ibpm:RoleJavaActionSet")))
	                				continue;

		              			Enumeration enumjas = DOMUtils.getChildElements(ele4);
		              			while (enumjas.hasMoreElements()) {
                   					ele5 = (Element) enumjas.nextElement();
                   					if (getTagName(ele5) == null || !getTagName(ele5).equals("JavaActionSet"))
                        				continue;
                   
									JavaActionSet jas = (JavaActionSet)JavaActionSet.convertFromDomXML(ele5);
									ads.roleJavaActionSet = jas.toString();
							}
            				}
          				} else if (attrName.equals("EpilogueJavaActionSet")) {
            				Enumeration enumext = DOMUtils.getChildElements(ele3);
            				while (enumext.hasMoreElements()) {
              					ele4 = (Element) enumext.nextElement();
              					if (getTagName(ele4) == null || !(getTagName(ele4).equals("EpilogueJavaActionSet") || getTagName(ele4).equals("ibpm:EpilogueJavaActionSet")))
	                				continue;
                      
	                  			Enumeration enumjas = DOMUtils.getChildElements(ele4);
  		                		while (enumjas.hasMoreElements()) {
                      				ele5 = (Element) enumjas.nextElement();
                      				if (getTagName(ele5) == null || !getTagName(ele5).equals("JavaActionSet"))
                        				continue;
									JavaActionSet jas = (JavaActionSet)JavaActionSet.convertFromDomXML(ele5);

									ads.epilogueJavaActionSet = jas.toString();
                    			}
            				}
          				} else if (attrName.equals("TimerDefSet")) {
            				this.parseActivityTimerDef(ads,ele3);
          				} else
				          customAttrRoot.appendChild(createCustomNode( customAttrDoc, ele3));
					}
					// The custom attributes are serialised when an ExtendedAttributes element
					// ends, so a second ExtendedAttributes element would carry the earlier ones
					// along in the same document.
					ads.extendedAttributes = DOMUtils.convertDomToString(customAttrDoc);
        		}
      		}
			// Without TransitionRestrictions the type is derived here, after the loop, so the
			// derived type replaces any NodeType or SubFlow type read above.
			if (! tRestrictions) {
  				this.getNodeType(ads, null, null);
			}
		}
		
		if(ads.activityTypeId == 1L && ads.label == null) {
			ads.label = "EXIT";
		}

        // XPDL 2.0 coordinates refer to the upper left corner of the node
		Point point = new Point(ads.posX, ads.posY) ;
		// Graphics coordinates treated as upper-left corners are converted back to the stored
		// point form and narrowed to short.
		if (fromGraphicalNode) {
		  Point offsetPoint = UpperLeftPointConverter.getOffsetPoint(point, ads);


		  ads.posX = (short)offsetPoint.x;
		  ads.posY = (short)offsetPoint.y;
		}

		return ads;
	}

	private void getNodeType(ActivityDefinitionStruct ads, String jointype, String splitType) throws Exception {
		boolean tNode = false;
		boolean sNode = false;
		boolean cNode = false;
		// A snapshot of all arrows parsed for this process.
		ArrowDefinitionStruct[] arrowsArray = new ArrowDefinitionStruct[this.arrDefStructVect.size()];
		arrDefStructVect.copyInto(arrowsArray);
    	// The activity counts as a target when any arrow ends at it.
    	for (int i = 0; i < arrowsArray.length; i++) {
			if (arrowsArray[i].targetActivityDefinitionId == ads.activityDefinitionId) {
				tNode = true;
				break;
	    	}
    	}

        ConditionSplitDPD csdpd = new ConditionSplitDPD();
        // The activity counts as a source when any arrow starts at it; any of those arrows that
        // has a condition also adds a branch to a condition-split spec.
        for (int k = 0; k < arrowsArray.length; k++) {
			if (arrowsArray[k].srcActivityDefinitionId == ads.activityDefinitionId) {
				sNode = true;
				if (conditions.get(new Long(arrowsArray[k].arrowDefinitionId)) != null) {
					cNode = true;
					Object conditionObject = conditions.get(new Long(arrowsArray[k].arrowDefinitionId));
					if (conditionObject != null) {
						String conditionspec = (String)conditionObject;
						ConditionSplitBranchInfo csbi = new ConditionSplitBranchInfo();
						csbi.arrowLabel = arrowsArray[k].label;
						csbi.isDefault = true;
						String comparision = null;
						int index = 0;
						// Operators are searched in this order, e.g. "amount >= 100" holds no
						// "==", so ">=" is found at index 7, giving operand code 5, value "100"
						// and attribute "amount"; a condition with none of the operators adds no
						// branch but still marks the activity as a condition node.
						if ((index = conditionspec.indexOf("==")) != -1) {
	    					csbi.comparisionOperandValue = 0;
		    				comparision = conditionspec.substring(index+2).trim();
						} else if ((index = conditionspec.indexOf(">=")) != -1) {
	    					csbi.comparisionOperandValue = 5;
		    				comparision = conditionspec.substring(index+2).trim();
						} else if ((index = conditionspec.indexOf(">")) != -1) {
	    					csbi.comparisionOperandValue = 4;
		    				comparision = conditionspec.substring(index+1).trim();
						} else if ((index = conditionspec.indexOf("<=")) != -1) {
	    					csbi.comparisionOperandValue = 3;
		    				comparision = conditionspec.substring(index+2).trim();
						} else if ((index = conditionspec.indexOf("<")) != -1) {
	    					csbi.comparisionOperandValue = 2;
	    					comparision = conditionspec.substring(index+1).trim();
						} else if ((index = conditionspec.indexOf("!=")) != -1) {
		    				csbi.comparisionOperandValue = 1;
		    				comparision = conditionspec.substring(index+2).trim();
						} else
	    					continue;
						csbi.comparisionValue = comparision.substring(0,comparision.length());
						String cond = conditionspec.substring(0,index).trim();
						// Every branch sets the condition attribute again, so the attribute from
						// the last branch is kept.
						csdpd.setConditionAttribute(cond);
						csdpd.addBranchInfo(csbi);
					}
				}
	    	}
		}
		// Condition data is stored only when at least one outgoing arrow had a condition.
		if (cNode)
			ads.privateData = ConditionSplitDPD.convertToXML(csdpd).getBytes("UTF-8");

		// Type follows the arrows: incoming only gives 1, outgoing only gives 0, neither gives 2,
		// and both falls through to the cases below.
		if (tNode && !sNode) {
    		ads.activityTypeId = 1L;
		} else if (!tNode && sNode) {
	    	ads.activityTypeId = 0L;
		} else if (!tNode && !sNode) {
			ads.activityTypeId = 2L;
		} else {
			// With both incoming and outgoing arrows, a condition on any outgoing arrow makes it
			// type 5 regardless of Join and Split.
			if (cNode) {
				ads.activityTypeId = 5L;
				return;
	    	}
			// Join and Split map as follows: XOR/AND gives 6, AND/AND 4, XOR/XOR 2; split only,
			// AND gives 6 and XOR 2; neither gives 2; join only, XOR gives 6 and AND 4. Other
			// pairs, e.g. AND/XOR, leave the type unchanged.
			if (jointype != null && splitType != null) {
				if (jointype.equals("XOR") && splitType.equals("AND")) {
		    		ads.activityTypeId = 6L;
		    		return;
				} else if (jointype.equals("AND") && splitType.equals("AND")) {
		    		ads.activityTypeId = 4L;
		    		return;
				} else if (jointype.equals("XOR") && splitType.equals("XOR")) {
		    		ads.activityTypeId = 2L;
		    		return;
		    	}
			} else if (jointype == null && splitType != null) {
				if (splitType.equals("AND")) {
		    		ads.activityTypeId = 6L;
		    		return;
				} else if (splitType.equals("XOR")) {
		    		ads.activityTypeId = 2L;
		    		return;
			    }
			} else if (jointype == null && splitType == null) {
				ads.activityTypeId = 2L;
				return;
			} else if (jointype != null && splitType == null) {
				if (jointype.equals("XOR")) {
		    		ads.activityTypeId = 6L;
		    		return;
				} else if (jointype.equals("AND")) {
		    		ads.activityTypeId = 4L;
		    		return;
				}
			}
        }
	}

	private void parseActivityPrivateData(ActivityDefinitionStruct ads, Element ele) throws Exception {
		Log.println(2, "XPDLConverter: parseActivityPrivateData()");
		Element pdele = null;
		Element cele = null;
		Element vrele = null;
		Element dmeele = null;

		if (getTagName(ele).equals("PrivateData")) {
			for (Enumeration pdenum = DOMUtils.getChildElements(ele); pdenum.hasMoreElements();) {
				pdele = (Element) pdenum.nextElement();
				if (getTagName(pdele) == null)
					continue;
				if (getTagName(pdele).equals("CondSplitPrivateData")) {
					ConditionSplitDPD csdpd = new ConditionSplitDPD();
					csdpd.setConditionAttribute(pdele.getAttribute("conditionAttribute"));
					for (Enumeration cenum = DOMUtils.getChildElements(pdele); cenum.hasMoreElements();) {
						cele = (Element) cenum.nextElement();
						if (getTagName(cele) == null || !getTagName(cele).equals("CondSplitBranchInfo"))
							continue;
						ConditionSplitBranchInfo csbi = new ConditionSplitBranchInfo();
						csbi.isDefault = (new Boolean(cele.getAttribute("isDefault"))).booleanValue();
						csbi.arrowLabel = cele.getAttribute("arrowLabel");
						// Branch labels are cut to 30 characters, the same limit parseArrow uses
						// for arrow names, so the labels still match the arrows.
						if (csbi.arrowLabel != null && csbi.arrowLabel.length() > 30) {
							csbi.arrowLabel = csbi.arrowLabel.substring(0, 30);
						} 
						// The operand code must be an integer; a missing or non-numeric attribute
						// throws and aborts the import.
						csbi.comparisionOperandValue = (new Integer(cele.getAttribute("comparisionOperandValue"))).intValue();
						csbi.comparisionValue = cele.getAttribute("comparisionValue");
						csdpd.addBranchInfo(csbi);
					}
                    ads.privateData = ConditionSplitDPD.convertToXML(csdpd).getBytes("UTF-8");
				}
				if (getTagName(pdele).equals("VotingPrivateData")) {
					VotingSpecDPD votingSpecDPD = new VotingSpecDPD();
					votingSpecDPD.setEvaluateRulesMode((new Integer(pdele.getAttribute("evaluateRulesMode"))).intValue());
					String mDefaultChoice = pdele.getAttribute("defaultChoice");
					if (mDefaultChoice != null && mDefaultChoice.length() > 30) {
						mDefaultChoice = mDefaultChoice.substring(0, 30);
					}
					votingSpecDPD.setDefaultChoice(mDefaultChoice);
					for (Enumeration vrenum = DOMUtils.getChildElements(pdele); vrenum.hasMoreElements();) {
						vrele = (Element) vrenum.nextElement();
						if (getTagName(vrele) == null || !getTagName(vrele).equals("VotingRule"))
							continue;
						VotingRuleDPD votingRuleDPD = new VotingRuleDPD();
						votingRuleDPD.arrowLabel = vrele.getAttribute("arrowLabel");

						if (votingRuleDPD.arrowLabel != null && votingRuleDPD.arrowLabel.length() > 30) {
							votingRuleDPD.arrowLabel = votingRuleDPD.arrowLabel.substring(0, 30);
						} 						
						votingRuleDPD.type = (new Integer(vrele.getAttribute("type"))).intValue();
						votingRuleDPD.threshold = (new Integer(vrele.getAttribute("threshold"))).intValue();
						votingSpecDPD.addVotingRule(votingRuleDPD);
					}
					ads.privateData = VotingSpecDPD.convertToXML(votingSpecDPD).getBytes("UTF-8");
			  	}
				if (getTagName(pdele).equals("DataMapping")) {
					DataMapping dm = new DataMapping();
					for (Enumeration dmenum = DOMUtils.getChildElements(pdele); dmenum.hasMoreElements();) {
						dmeele = (Element) dmenum.nextElement();
						if (getTagName(dmeele) == null || !getTagName(dmeele).equals("DataMappingElement"))
							continue;
						DataMappingElement dme = new DataMappingElement();
				        dme.sourceDataSetElementName = dmeele.getAttribute("sourceDataSetElementName");
				        dme.targetDataSetElementName = dmeele.getAttribute("targetDataSetElementName");
				        dme.fromSource = (new Boolean(dmeele.getAttribute("fromSource"))).booleanValue();
  						dme.fromTarget = (new Boolean(dmeele.getAttribute("fromTarget"))).booleanValue();
  						dm.addDataMappingElement(dme);
			        }

  					// The wrapper depends on the type already known for the activity, which in
  					// exported documents has been set by the NodeType attribute written before
  					// PrivateData: 7 or 11 gives subprocess data, anything else chained-process
  					// data.
  					if (ads.activityTypeId == 7L ||
                      ads.activityTypeId == 11L) {
  				    	SubProcessPD spdata = new SubProcessPD(dm);
			        	ads.privateData = SubProcessPD.convertToXML(spdata).getBytes("UTF-8");
			        } else {
  				    	ChainedProcessPD cpdata = new ChainedProcessPD(dm);
			        	ads.privateData = ChainedProcessPD.convertToXML(cpdata).getBytes("UTF-8");
			      }
				}
			}
		}
		return;
	}

	private void parseActivityTimerDef(ActivityDefinitionStruct ads, Element ele) throws Exception {
		Log.println(2, "XPDLConverter: parseActivityTimerDef()");
		// A null element leaves the activity's timers unchanged.
		if (ele == null)
			return;

		Element tdsele = null;
		Element ttsele = null;
		Element taele = null;
		Enumeration tdsenum = DOMUtils.getChildElements(ele);

		TimerTaskSpec stts = null;
		TimerTaskSpec etts = null;
		TimerTaskSpec cptts = null;
		TimerTaskSpec[] ttsArray = null;
		TimerTaskSpec cttts = null;
		TimerTaskSpec smtts = null;
		TimerTaskSpec ejastts = null;
		String time;
		int type;
		TimerTimeSpec tts;

		Vector timerDefVect = new Vector();

		while (tdsenum.hasMoreElements()) {
			tdsele = (Element) tdsenum.nextElement();
			if (getTagName(tdsele) == null || !(getTagName(tdsele).equals("TimerDef") || getTagName(tdsele).equals("DUEDATETIMERDEF")))
				continue;
			ActivityTimerDefinitionStruct atds = new ActivityTimerDefinitionStruct();
			// The timer id from the document is kept for now; changeIds gives it a new unique id
			// later.
			atds.timerDefinitionId = new Long(tdsele.getAttribute("Id")).longValue();
			atds.activityDefinitionId = ads.activityDefinitionId;
			
			if(getTagName(tdsele).equals("DUEDATETIMERDEF")) {
				atds.isDueDate = true;				
				
			}
			
			Enumeration ttsenum = DOMUtils.getChildElements(tdsele);

			while (ttsenum.hasMoreElements()) {
				ttsele = (Element) ttsenum.nextElement();
				if (getTagName(ttsele) == null)
					continue;
				if (getTagName(ttsele).equals("Label"))
					atds.label = DOMUtils.textValueOf(ttsele, false);
				if (getTagName(ttsele).equals("Description"))
					atds.description = DOMUtils.textValueOf(ttsele, false);
				if (getTagName(ttsele).equals("TimerActions")) {
					Enumeration taenum = DOMUtils.getChildElements(ttsele);
					Vector TimerTaskSpecVect = new Vector();
					while  (taenum.hasMoreElements()) {
						taele = (Element) taenum.nextElement();
						if (getTagName(taele) == null)
							continue;
						// Six action names are recognised; any other child of TimerActions is
						// skipped.
						if (getTagName(taele).equals("ScriptAction")) {
							stts = new ScriptTimerTaskSpec();
							((ScriptTimerTaskSpec)stts).setScript(taele.getAttribute("script"));

							TimerTaskSpecVect.addElement(stts);
							continue;
						} else if (getTagName(taele).equals("ExecuteJavaActionSetAction")) {
  								ejastts = new ExecuteJavaActionSetTimerTaskSpec();
  								((ExecuteJavaActionSetTimerTaskSpec)ejastts).setJavaActionSetField(taele.getAttribute("javaActionSet"));

  								TimerTaskSpecVect.addElement(ejastts);
							continue;
						} else if (getTagName(taele).equals("CompleteAction")) {
								cttts = new CompleteTimerTaskSpec();
								((CompleteTimerTaskSpec)cttts).setVotingChoiceField(taele.getAttribute("choice"));
								TimerTaskSpecVect.addElement(cttts);
								continue;
						} else if (getTagName(taele).equals("EscalateAction")) {
								etts = new EscalateTimerTaskSpec();
								((EscalateTimerTaskSpec)etts).setNameList(taele.getAttribute("nameList"));
								((EscalateTimerTaskSpec)etts).setGroupList(taele.getAttribute("groupList"));
								TimerTaskSpecVect.addElement(etts);
								continue;
						} else if (getTagName(taele).equals("CreateProcAction")) {
								cptts = new CreateProcTimerTaskSpec();
								((CreateProcTimerTaskSpec)cptts).setProcessDefinitionId(Long.parseLong(taele.getAttribute("procDefId")));
								TimerTaskSpecVect.addElement(cptts);
								continue;
						} else if (getTagName(taele).equals("SendMailAction")) {
								smtts = new SendMailTimerTaskSpec();
								((SendMailTimerTaskSpec)smtts).setMailFrom(taele.getAttribute("mailFrom"));
								((SendMailTimerTaskSpec)smtts).setMailTo(taele.getAttribute("mailTo"));
								((SendMailTimerTaskSpec)smtts).setCCTo(taele.getAttribute("ccTo"));
								((SendMailTimerTaskSpec)smtts).setBCCTo(taele.getAttribute("bccTo"));
								((SendMailTimerTaskSpec)smtts).setMailBody(taele.getAttribute("body"));
								((SendMailTimerTaskSpec)smtts).setMailSubject(taele.getAttribute("subject"));
								TimerTaskSpecVect.addElement(smtts);
								continue;
						}
					}
					ttsArray = new TimerTaskSpec[TimerTaskSpecVect.size()];
					TimerTaskSpecVect.copyInto(ttsArray);
				}
			}
			String xmlstring = null;
			// The type attribute must be an integer; types 0 to 4 build the timer data, and any
			// other value leaves timerData null.
			type = Integer.parseInt(tdsele.getAttribute("type"));
			if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4) {
					time = tdsele.getAttribute("time");	
					 // timer types 2 and 3 are not allowed for due date timers
					 if(getTagName(tdsele).equals("DUEDATETIMERDEF") && (type == 2 || type == 3)){
					 		throw new ModelException(ErrorMessage.DUE_DATES_CANNOT_BE_PERIODIC);	
					 }					
					tts = new TimerTimeSpec(time, type);
					ActivityTimer at = new ActivityTimer(tts, ttsArray);
					xmlstring = ActivityTimer.convertATToXML(at);
			}
			atds.timerData = xmlstring;
			timerDefVect.addElement(atds);
		}
		ActivityTimerDefinitionStruct[] atdsArray = new ActivityTimerDefinitionStruct[timerDefVect.size()];
		timerDefVect.copyInto(atdsArray);
		// The activity's timer array is replaced as a whole, so a second TimerDefSet replaces the
		// first.
		ads.timerDefinitions = atdsArray;
	}

	private void parseProcessTimerDef(ProcessDefinitionStruct pds, Element ele) throws Exception {
		Log.println(2, "XPDLConverter: parseProcessTimerDef()");
		Element ele1 = null;
		Element tdsele = null;
		Element ttsele = null;
		Element taele = null;
		Enumeration tdsenum = null;

		TimerTaskSpec stts = null;
		TimerTaskSpec smtts = null;
		TimerTaskSpec ejastts = null;
		String time;
		int type;


		TimerTimeSpec tts;
		for (Enumeration enumea = DOMUtils.getChildElements(ele) ; enumea.hasMoreElements();) {
			ele1 = (Element) enumea.nextElement();
			if (getTagName(ele1) == null || !(getTagName(ele1).equals("ibpm:TimerDefSet") || getTagName(ele1).equals("TimerDefSet")))
				continue;

			tdsenum = DOMUtils.getChildElements(ele1);
			TimerTaskSpec[] ttsArray = null;
			Vector timerDefVect = new Vector();
			while (tdsenum.hasMoreElements()) {
				tdsele = (Element) tdsenum.nextElement();
				// Only TimerDef children are read here; process timers have no due-date form.
				if (getTagName(tdsele) == null || !getTagName(tdsele).equals("TimerDef"))
					continue;

				ProcessTimerDefinitionStruct ptds = new ProcessTimerDefinitionStruct();
				ptds.timerDefinitionId = new Long(tdsele.getAttribute("Id")).longValue();
				ptds.processDefinitionId = pds.processDefinitionId;
				Enumeration ttsenum = DOMUtils.getChildElements(tdsele);
				while (ttsenum.hasMoreElements()) {
					ttsele = (Element) ttsenum.nextElement();
					if (getTagName(ttsele) == null)
						continue;
					if (getTagName(ttsele).equals("Label"))
						ptds.label = DOMUtils.textValueOf(ttsele, false);
					if (getTagName(ttsele).equals("Description"))
						ptds.description = DOMUtils.textValueOf(ttsele, false);
					if  (getTagName(ttsele).equals("TimerActions")) {
						Enumeration taenum = DOMUtils.getChildElements(ttsele);
						Vector TimerTaskSpecVect = new Vector();
						while  (taenum.hasMoreElements()) {
							taele = (Element) taenum.nextElement();
							if (getTagName(taele) == null)
								continue;
							// Process timers recognise three actions: script, Java action set and
							// send mail.
							if (getTagName(taele).equals("ScriptAction")) {
								stts = new ScriptTimerTaskSpec();
								((ScriptTimerTaskSpec)stts).setScript(taele.getAttribute("script"));

								TimerTaskSpecVect.addElement(stts);
							}
							if (getTagName(taele).equals("ExecuteJavaActionSetAction")) {
	  								ejastts = new ExecuteJavaActionSetTimerTaskSpec();
	  								((ExecuteJavaActionSetTimerTaskSpec)ejastts).setJavaActionSetField(taele.getAttribute("javaActionSet"));

	  								TimerTaskSpecVect.addElement(ejastts);
							}
							if (getTagName(taele).equals("SendMailAction")) {
								smtts = new SendMailTimerTaskSpec();
								((SendMailTimerTaskSpec)smtts).setMailFrom(taele.getAttribute("mailFrom"));
								((SendMailTimerTaskSpec)smtts).setMailTo(taele.getAttribute("mailTo"));
								((SendMailTimerTaskSpec)smtts).setCCTo(taele.getAttribute("ccTo"));
								((SendMailTimerTaskSpec)smtts).setBCCTo(taele.getAttribute("bccTo"));
								((SendMailTimerTaskSpec)smtts).setMailBody(taele.getAttribute("body"));
								((SendMailTimerTaskSpec)smtts).setMailSubject(taele.getAttribute("subject"));
								TimerTaskSpecVect.addElement(smtts);
							}
						}
						ttsArray = new TimerTaskSpec[TimerTaskSpecVect.size()];
						TimerTaskSpecVect.copyInto(ttsArray);
					}
				}
				String xmlstring = null;
				type = Integer.parseInt(tdsele.getAttribute("type"));
				if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4) {
					time = tdsele.getAttribute("time");
					tts = new TimerTimeSpec(time, type);
					ProcessTimer pt = new ProcessTimer(tts, ttsArray);
					xmlstring = ProcessTimer.convertPTToXML(pt);
				}
				ptds.timerData = xmlstring;
				timerDefVect.addElement(ptds);
			}
			ProcessTimerDefinitionStruct[] ptdsarray = new ProcessTimerDefinitionStruct[timerDefVect.size()];
			timerDefVect.copyInto(ptdsarray);
			// Each TimerDefSet child replaces the process timer array, so the last one wins.
			pds.timerDefinitions = ptdsarray;
		}
	}

  private Node getJASElement(String xmlString, Document appendToDoc) throws Exception{
    Log.println(2, "XPDLConverter: getJASElement()");

  	// converting javaactionset to DOMtree..importing it into main DOM document
    Document doc = DOMUtils.convertStringToDocument(xmlString, true, true);

    // The parsed root is moved into a fragment so it can be imported without its owning document
    // node.
    DocumentFragment frag = doc.createDocumentFragment();
    frag.appendChild(doc.getDocumentElement());

    // importNode makes a deep copy owned by the target document; appending the returned fragment
    // inserts the root element itself.
    return appendToDoc.importNode(frag, true);
  }

	private Element getActualParameters(ActivityDefinitionStruct actDef, Document doc) throws Exception {
		Log.println(2, "XPDLConverter: getActualParameters()");
		DataMapping dataMap = null;

		if(actDef.activityTypeId == 7L ||
		   actDef.activityTypeId == 11L) {

			SubProcessPD sppd = null;

			sppd = (SubProcessPD)( SubProcessPD.convertFromXML( new String(actDef.privateData, "UTF-8")));

			dataMap = sppd.getDataMapping();

		} else {
			ChainedProcessPD cppd = null;

			cppd = (ChainedProcessPD)( ChainedProcessPD.convertFromXML( new String(actDef.privateData, "UTF-8")));

			dataMap = cppd.getDataMapping();
		}


        // One ActualParameter is written per mapping element, naming its source data field.
        Element actParamsEle = doc.createElement("ActualParameters");

        Vector dataMapElements = dataMap.getDataMappingElements();

        for (int m = 0; m < dataMapElements.size(); m++) {
          DataMappingElement  dme = (DataMappingElement)dataMapElements.elementAt(m);
          Element actParamEle = doc.createElement("ActualParameter");
          actParamEle.appendChild(doc.createTextNode(dme.sourceDataSetElementName));
  		  actParamsEle.appendChild(actParamEle);
        }

        return actParamsEle;
	}

	private Hashtable getTransitionConditions(ActivityDefinitionStruct actDef, Document doc) throws Exception {
		ConditionSplitDPD csdpd = null;
		// Only a type 5 activity with non-empty private data produces conditions.
		if (actDef.privateData.length > 0) {
	 	  if(actDef.activityTypeId == 5L) {
				csdpd = (ConditionSplitDPD)( ConditionSplitDPD.convertFromXML( new String(actDef.privateData, "UTF-8")));
				String condAttr = csdpd.getConditionAttribute();
				for (int i=0; i<csdpd.getAllBranchInfos().size(); i++) {

					int comparisionOperandValue = new Integer(((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(i)).comparisionOperandValue).intValue();
					String comparisionValue = (String) ((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(i)).comparisionValue;
					String arrowLabel = ((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(i)).arrowLabel;
					boolean isDefault = ((ConditionSplitBranchInfo)csdpd.getAllBranchInfos().elementAt(i)).isDefault;
					Element transCondEle = doc.createElement("Condition");
					// The default branch becomes an OTHERWISE condition, every other branch a
					// CONDITION.
					if (isDefault) {
						transCondEle.setAttribute("Type", "OTHERWISE");
					} else {
						transCondEle.setAttribute("Type", "CONDITION");
					}
					// The text is attribute, operator and value separated by spaces, e.g.
					// attribute "amount", code 5 and value "100" give "amount >= 100", which
					// getNodeType can parse back.
					String contText = condAttr +" " + this.getComparisonOperatorMapping(comparisionOperandValue) + " " + comparisionValue;
					transCondEle.appendChild(doc.createTextNode(contText));
					// The key joins the activity id and the arrow label, the form getTransition
					// looks up.
					transConditions.put(Long.toString(actDef.activityDefinitionId)+ arrowLabel, transCondEle);
	 			}
	 	  }
		}
		return transConditions;
	}

    private String getComparisonOperatorMapping(int op) throws Exception {
		Log.println(2, "XPDLConverter: getComparisonOperatorMapping()");
    	// Codes 1 to 5 give !=, <, <=, > and >=; any other code, 0 included, gives ==. This is the
    	// inverse of the parsing in getNodeType.
    	if(op == 1) {
    		return "!=";
		}
    	if(op == 2) {
    		return "<";
		}
    	if(op == 3) {
    		return "<=";
		}
		if(op == 4) {
        	return ">";
		}
		if(op == 5) {
    		return ">=";
		}
    	return "==";
    }

	private static boolean checkAttribute(Element elem, String attrName, boolean ignoreCase) throws Exception {
		Log.println(2, "XPDLConverter: checkAttribute()");
        // A null element or attribute name gives false.
        if (elem == null || attrName == null)
          return false;

        // This branch looks for an attribute whose node name equals attrName exactly; every caller
        // in this class passes false and takes the hasAttribute branch.
        if (ignoreCase) {
          NamedNodeMap   attrs = elem.getAttributes();
          if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); i++) {
              Node  one = attrs.item(i);
              if (one.getNodeName().equals(attrName))
                  return true;
            }
          }
          return false;
         } else {
           // Used to prefer the capitalised XPos/YPos spelling and fall back to the lowercase one.
           return elem.hasAttribute(attrName);
         }
    }

	public long getId(String idStr) throws Exception {
		Log.println(2, "getId("+ idStr + ")");
		try {
			// An id string already seen returns the same number, which keeps arrows and activities
			// pointing at each other.
			if (idHash.containsKey(idStr)) {
				Long idFromHash = (Long) idHash.get(idStr);
				return idFromHash.longValue();
			}
			// A numeric string is used as the id and remembered, e.g. "17" gives 17.
			Long id = new Long(idStr);
			idHash.put(idStr, id);
			return id.longValue();
		}
		catch (Exception e) {
			// non-numeric ids get a random numeric replacement
			if (idStack.isEmpty()) {
				// A non-numeric string, e.g. "start", takes a random long; when the pool is empty
				// it is refilled with up to 50 values from a generator seeded with the current
				// time.
				Random rand = new Random(System.currentTimeMillis());
				for (int i = 0; i < 50; i++) {
					long randNo = rand.nextLong();
					Long peep;
					if (idStack.isEmpty() || idHash.containsKey(new Long(randNo))) {
						idStack.push(new Long(randNo));
						continue;
					}
					peep = (Long) idStack.peek();
					if (peep.longValue() != randNo)
						idStack.push(new Long(randNo));
				}
			}
			// The value taken from the pool is remembered for this string, so later lookups of the
			// same string return it.
			Long idFromStack = (Long) idStack.pop();
			idHash.put(idStr, idFromStack);
			return idFromStack.longValue();
		}
	}

	private void validatePDSforXPDL(ProcessDefinitionStruct newPds) throws ModelException {
		
		// A null struct means no WorkflowProcess element was found in the document.
		if(newPds == null)
			throw new ModelException(ErrorMessage.WORK_FLOW_TAGES_MISSING);
			
	}

	public void changeIds(ProcessDefinitionStruct procDefStruct, ProcessDefinitionProxy pdProxy) throws Exception {
		Log.println(2, "XPDLConverter: changeIds()");

		validatePDSforXPDL(procDefStruct);

        // A copy of the vector is scanned so that a second type 0 activity is reported as a
        // ModelException.
        Vector actDefTemp = (Vector) actDefStructVect.clone();
        boolean startNodeFound = false;

        for (Enumeration e = actDefTemp.elements(); e.hasMoreElements();) {
          ActivityDefinitionStruct ads = (ActivityDefinitionStruct)e.nextElement();
          if(ads.activityTypeId == 0L) {
	    	  if(startNodeFound)
    	         throw new ModelException(ErrorMessage.MULTIPLE_START_NODE_NOT_ALLOWED);
    	      startNodeFound = true;
          }
        }

		// The parsed activities and arrows become the struct's arrays here; until this point they
		// only live in the instance vectors.
		adsArray = new ActivityDefinitionStruct[actDefStructVect.size()];
		actDefStructVect.copyInto(adsArray);
		procDefStruct.activityDefinitions = adsArray;

		ardsArray = new ArrowDefinitionStruct[arrDefStructVect.size()];
		arrDefStructVect.copyInto(ardsArray);
		procDefStruct.arrowDefinitions = ardsArray;

		// negate the arrow ends so they cannot clash with newly assigned ids
		for (int j = 0; j < procDefStruct.arrowDefinitions.length; j++) {
 			// End points are negated first so old and new ids cannot be confused, e.g. activity 5
 			// receives new id 901: an arrow 5 to 8 becomes -5 to -8, then -5 is rewritten to 901,
 			// and -8 waits for activity 8.
 			procDefStruct.arrowDefinitions[j].srcActivityDefinitionId 		= -procDefStruct.arrowDefinitions[j].srcActivityDefinitionId;
			procDefStruct.arrowDefinitions[j].targetActivityDefinitionId	= -procDefStruct.arrowDefinitions[j].targetActivityDefinitionId;
      	}

		for (int i = 0; i < procDefStruct.activityDefinitions.length; i++) {
			long clientAssignedId = procDefStruct.activityDefinitions[i].activityDefinitionId;
			procDefStruct.activityDefinitions[i].activityDefinitionId = pdProxy.getUniqueId();

            // The activity's data set follows the activity to its new id.
            if (procDefStruct.activityDefinitions[i].dataset != null) {
			  procDefStruct.activityDefinitions[i].dataset.definitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
            }

			for (int j = 0; j < procDefStruct.arrowDefinitions.length; j++) {
				if (procDefStruct.arrowDefinitions[j].srcActivityDefinitionId == - clientAssignedId) {
					procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
				}
				if (procDefStruct.arrowDefinitions[j].targetActivityDefinitionId == -clientAssignedId) {
					procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
				}
			}

			// Every activity needs non-null trigger and timer arrays, since their lengths are read
			// directly; each entry gets a new id and is pointed at the activity's new id.
			for (int k = 0; k < procDefStruct.activityDefinitions[i].triggerDefinitions.length; k++) {
				procDefStruct.activityDefinitions[i].triggerDefinitions[k].id = pdProxy.getUniqueId();
				procDefStruct.activityDefinitions[i].triggerDefinitions[k].processDefinitionId = procDefStruct.processDefinitionId;
				procDefStruct.activityDefinitions[i].triggerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
	        }

            for (int k = 0; k < procDefStruct.activityDefinitions[i].timerDefinitions.length; k++) {
                procDefStruct.activityDefinitions[i].timerDefinitions[k].timerDefinitionId = pdProxy.getUniqueId();
                procDefStruct.activityDefinitions[i].timerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
            }
		}
      	// Arrow ids are renumbered only after the end points are fixed; condition-split branches
      	// refer to arrows by label, so they are unaffected.
      	for (int i = 0; i < procDefStruct.arrowDefinitions.length; i++) {
			procDefStruct.arrowDefinitions[i].arrowDefinitionId = pdProxy.getUniqueId();
		}

		// Process timers and triggers also get new unique ids, and their arrays must be non-null.
		for (int i = 0; i < procDefStruct.timerDefinitions.length; i++) {
			procDefStruct.timerDefinitions[i].timerDefinitionId = pdProxy.getUniqueId();
		}

		for (int i = 0; i < procDefStruct.triggerDefinitions.length; i++) {
			procDefStruct.triggerDefinitions[i].id = pdProxy.getUniqueId();

		}
	}

  	private String createArrowViewerScript(Point points[]) {
  		// Points are written as comma-separated x,y pairs, e.g. (30,40) and (70,40) give
  		// "30,40,70,40".
  		StringBuffer sPoints = new StringBuffer("");

  		for ( int i = 0 ; i < points.length ; i++ ) {
  			if ( i > 0 ) sPoints.append(",");

  			// Point.getX returns a double, so it is narrowed to short before it is appended.
  			sPoints.append( (short)points[i].getX() );
  			sPoints.append( "," );
  			sPoints.append( (short)points[i].getY() );
  		}

  		return sPoints.toString();
  	}

  	private Point[] getArrayMidPoints( String sPoints ) {
  		Point points[] = null;

  		// A null or empty string gives a null array; getTransition only calls this with a
  		// non-empty viewer script.
  		if ( sPoints != null && sPoints.length() > 0 ) {
  			Vector vPoints = new Vector();

  			StringTokenizer stok = new StringTokenizer( sPoints, "," );
  			while ( stok.hasMoreTokens() ) {
  				Point point = new Point();
  				// Tokens are read in pairs, so an odd number of values makes StringTokenizer throw
  				// NoSuchElementException.
  				point.x = new Integer(stok.nextToken()).intValue();
  				point.y = new Integer(stok.nextToken()).intValue();
  				vPoints.addElement( point );
  			}

  			points = new Point[vPoints.size()];
  			vPoints.copyInto( points );
  		}

  		return points;
  	}

  	private void adjustNamesToSizeLimits(ProcessDefinitionStruct pds) {
		// Limits: process label 30, owner 64, description 256, title 80, template identifier 256;
		// arrow labels 30 and descriptions 256; activity labels 30 and descriptions 256.
		pds.label 			 = truncateToMaxLength( pds.label, 30);
        pds.owner 			 = truncateToMaxLength( pds.owner, 64);
        pds.description 	 = truncateToMaxLength( pds.description, 256);
        pds.title 			 = truncateToMaxLength( pds.title, 80);
        pds.templateIdentifier 	 = truncateToMaxLength( pds.templateIdentifier, 256);
        for (int j = 0; j < pds.arrowDefinitions.length; j++) {
            pds.arrowDefinitions[j].label 		   = truncateToMaxLength( pds.arrowDefinitions[j].label, 30);
            pds.arrowDefinitions[j].description 	   = truncateToMaxLength( pds.arrowDefinitions[j].description, 256);
      	}

		for (int i = 0; i < pds.activityDefinitions.length; i++) {
			pds.activityDefinitions[i].label  		= truncateToMaxLength( pds.activityDefinitions[i].label, 30);
			pds.activityDefinitions[i].description  		= truncateToMaxLength( pds.activityDefinitions[i].description, 256);
      	}
  	}

  	private String truncateToMaxLength(String text, int maxLength) {
  		// A null value is left as null.
  		if (text == null)
  			return null;
  		if (text.length() > maxLength)
  			return text.substring(0, maxLength - 1);
  		return text;
  	}

  // Following methods deal with the element names with prefixes and namespaces properly
  	private String getTagName(Element element) {
  		String tName = null;
  		if (element == null)
  			return tName;

  		// The local name is null for elements from a parser that is not namespace-aware, and then
  		// the full tag name with any prefix is returned, e.g. "ibpm:InitScript"; this is why many
  		// checks accept both the plain and the prefixed name.
  		if ((tName = element.getLocalName()) == null) {
  				return element.getTagName();
  		}
  		return tName;
  	}

    private Element getChild(Element parent, String name) {
    	for(Enumeration enumeas=DOMUtils.getChildElements(parent); enumeas.hasMoreElements();) {
            Element child = (Element) enumeas.nextElement();
            String childName = getTagName(child);
            if(childName == null)
                continue;
                // compare without namespace prefix
                int colonPos = childName.indexOf(":") + 1;
                // The prefix is dropped before comparing, e.g. "ibpm:CommitScript" matches
                // "CommitScript"; a name without a colon has colonPos 0 and is compared as it is.
                if (colonPos > 0 && colonPos < childName.length()) {
                   childName = childName.substring(colonPos);
                 }
                 if (childName.equals(name))
                   return child;
        }
        return null;
    }

    private Element getRequiredChild(Element parent, String name) throws Exception {
      Element child = getChild(parent, name);
      // The thrown message names the missing tag and its parent, and the import stops.
      if (child == null )
        throw new Exception("Did not find any '" + name + "' tag within the '" + parent.getTagName() + "' tag");
      return child;
    }

    private String getChildValue(Element parent, String name) {
    	Element child = getChild(parent, name);
        // A missing child gives null rather than an exception.
        if (child == null)
            return null;
        return DOMUtils.textValueOf(child, false);
	}

    private Element createChild(Document doc, Element parent, String tagName) {
        Element child = doc.createElement(tagName);
        parent.appendChild(child);
        return child;
    }

     private void createExtendedAttribute(Document doc, Element parent, String name, String value) {
     	  // Each attribute is written as an ExtendedAttribute with Name and Value attributes, the
     	  // form parseExtAttrsForPlan reads back.
     	  Element actExtAttrEle = createChild(doc, parent, "ExtendedAttribute");
        actExtAttrEle.setAttribute("Name", name);
        actExtAttrEle.setAttribute("Value", value);

	}
}
