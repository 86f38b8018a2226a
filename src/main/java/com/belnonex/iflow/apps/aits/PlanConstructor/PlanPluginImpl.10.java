package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.TimerDef;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Checks a node's properties as read back from the model against the expected values passed in,
 * reporting each check by numeric code through the dump helpers.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener,
        WFObjectListListener, NtfxListener {
    private Plan p = null;
    /**
     * Flat list of pairs: node name at even index, node object at the following odd index.
     */
    private Vector v = new Vector();
    /**
     * Flat list of triples: node name, its Plan, then its node id as a Long.
     */
    private Vector valV = new Vector();
    /**
     * Holds Long plan ids; sub-process and chained plan ids are accepted only if they appear here.
     */
    private Vector childPlanId = new Vector();  
    /**
     * Holds Integer codes, which the catch blocks pop to close out the checks still open when an
     * exception hit.
     */
    private Stack stck = new Stack();

	/**
	 * Null string arguments and a 0,0 position skip their checks. The Vector arguments are not
	 * null-checked: inArrows, outArrows and vDataMe are sized unconditionally, timerName and fName
	 * once the node supports timers or forms.
	 */
	public void getNodeProp(String nName, String nDesc, int nPositionX, int nPositionY, String nType,	String epiScript, String proScript,
			String role, String roleScript, Vector timerName, Vector fName, Vector fPath, Vector inArrows, Vector outArrows, String condAttr, String planName,
			Vector vDataMe) {

		boolean tFlag = true;
		Node[] aNode = null;
		Node sNode = null;
		Plan childPlan = null;
		int type = 0;
		boolean sFlag = false;
		// Try block for getting all Node prop.
		try {

			if (nType != null) {
				type = getType(nType);
			}

			if (nName != null) {
				// No break, so if a name appears twice the later pair wins.
				for (int i = 0; i < v.size(); i += 2) {
					if (((String) v.elementAt(i)).equals(nName)) {
						sNode = (Node)v.elementAt(i + 1);

					}

				}
			}

			// An unknown or null name never reaches any check; it goes to the tool error below.
			if (sNode != null) {

				dumpCheckpoint(50, nName, sNode.getNodeId());

				dumpAPIName(29);

				// Validation for node exists or not.
				dumpAPIName(172);
				dumpAPIName(163);

				// Reads the node back from the plan by id and expects the same object.
				if (p.getNode(sNode.getNodeId()).equals(sNode)) {
					dumpAPIValidate(163, true);
				} else {
					dumpAPIValidate(163, false);
				}
				dumpAPISetValidate(163, true);
				dumpAPISetValidate(172, true);
				dumpAPISetValidate(29, true);

				// Validate Type;
				if (nType != null) {

					dumpAPIName(184);

					if (sNode.getType() == type) {
						dumpAPIValidate(184, true);
					} else {
						dumpAPIValidate(184, false);
					}

					dumpAPISetValidate(184, true);
				}
				// Compare Names
				if (nName != null) {
					dumpAPIName(156);

					if (nName.equals(sNode.getName())) {
						dumpAPIValidate(156, true);
					} else {
						dumpAPIValidate(156, false);
					}

					dumpAPISetValidate(156, true);
				}

				// Compare Descriptions
				if (nDesc != null) {

					dumpAPIName(168);

					if (sNode.getDesc().equals(nDesc)) {
						dumpAPIValidate(168, true);
					} else {
						dumpAPIValidate(168, false);
					}

					dumpAPISetValidate(168, true);
				}

				double x = 0;
				double y = 0;
				Point p1 = null;

				// Get the position and validate it.
				dumpAPIName(178);
				p1 = sNode.getPosition();
				dumpAPISetValidate(178, true);
				x = p1.x;
				y = p1.y;
				// Position is only checked when at least one expected coordinate is positive, so
				// 0,0 means "don't care".
				if (nPositionX > 0 || nPositionY > 0) {
					if (nPositionX == (int) x && nPositionY == (int) y) {
						dumpAPIValidate(178, true);
					} else {
						dumpAPIValidate(178, false);
					}
				}

				// Plan Name
				dumpAPIName(176);
				// Plan name, description and title are compared against the field p, so p must be
				// set before this call; otherwise the NullPointerException lands in the generic
				// handler.
				if (sNode.getPlanName().equals(p.getName())) {
					dumpAPIValidate(176, true);
				} else {
					dumpAPIValidate(176, false);
				}
				dumpAPISetValidate(176, true);

				// Plan Description
				dumpAPIName(175);
				if (sNode.getPlanDescription().equals(p.getDesc())) {
					dumpAPIValidate(175, true);
				} else {
					dumpAPIValidate(175, false);
				}

				dumpAPISetValidate(175, true);

				// Plan Title
				dumpAPIName(177);
				if (sNode.getPlanTitle().equals(p.getTitle())) {
					dumpAPIValidate(177, true);
				} else {
					dumpAPIValidate(177, false);
				}

				dumpAPISetValidate(177, true);

				// Data item refernces
				tFlag = true;

				dumpAPIName(166);
				DataItemRef[] drf = sNode.getDataItemRefs();
				dumpAPISetValidate(166, true);

				// With no data item refs, code 166 is named and closed but never given an outcome.
				if (drf.length > 0) {
					for (int i = 0; i < drf.length; i++) {

						dumpAPIName(45);
						dumpAPIName(275);

						// Must compare with plan data ref.
						DataItemRef dref = p.getDataItemRef(drf[i].getName());

						dumpAPISetValidate(275, true);
						dumpAPISetValidate(45, true);

						dumpAPIName(277);
						if (dref.getValue().equals(drf[i].getValue())) {
							tFlag = true;
						} else {
							tFlag = false;
						}

						dumpAPISetValidate(277, true);

					}

					if (tFlag) {
						dumpAPIValidate(166, true);
					} else {
						dumpAPIValidate(166, false);
					}
				}

				// Get and validate Node's Plan.
				if (nName != null) {
					// Steps by 3 to walk the name, Plan, id triples; only entries whose name
					// matches are compared.
					for (int i = 0; i < valV.size(); i += 3) {
						if (((String) valV.elementAt(i)).equals(nName)) {

							dumpAPIName(174);
							if (sNode.getPlan().getName().equals(
									((Plan) valV.elementAt(i + 1)).getName())) {
								dumpAPIValidate(174, true);
							} else {
								dumpAPIValidate(174, false);
							}

							dumpAPISetValidate(174, true);

							dumpAPIName(172);
							if (sNode.getNodeId() == ((Long) valV
									.elementAt(i + 2)).longValue()) {
								dumpAPIValidate(172, true);
							} else {
								dumpAPIValidate(172, false);
							}

							dumpAPISetValidate(172, true);
							
						}

					}
				}

				// Condition attribute

				ConditionSpec cSpec = null;
				dumpAPIName(199);
				// Codes 165 and 327 always receive the same outcome from the one comparison.
				if (sNode.supportConditionSpec() && condAttr != null) {

					dumpAPIName(165);
					cSpec = sNode.getConditionSpec();
					dumpAPISetValidate(165, true);

					dumpAPIName(327);
					if (cSpec.getConditionAttribute().equals(condAttr)) {
						dumpAPIValidate(165, true);
						dumpAPIValidate(327, true);
					} else {
						dumpAPIValidate(165, false);
						dumpAPIValidate(327, false);
					}

					dumpAPISetValidate(327, true);
				}
				dumpAPISetValidate(199, true);

				// EPILOGUE SCRIPT FOR NODE

				dumpAPIName(201);

				if (sNode.supportEpilogueScript() && epiScript != null) {
					dumpAPIName(169);
					if (sNode.getEpilogueScript().equals(epiScript)) {
						dumpAPIValidate(169, true);
					} else {
						dumpAPIValidate(169, false);
					}

					dumpAPISetValidate(169, true);

				}
				dumpAPISetValidate(201, true);

				// PROLOGUE SCRIPT FOR NODE

				dumpAPIName(202);

				if (sNode.supportPrologueScript() && proScript != null) {
					dumpAPIName(179);
					if (sNode.getPrologueScript().equals(proScript)) {
						dumpAPIValidate(179, true);
					} else {
						dumpAPIValidate(179, false);
					}

					dumpAPISetValidate(179, true);

				}
				dumpAPISetValidate(202, true);

				// ROLE FOR NODE

				dumpAPIName(203);

				if (sNode.supportRole() && role != null) {
					dumpAPIName(180);
					if (sNode.getRole().equals(role)) {
						dumpAPIValidate(180, true);
					} else {
						dumpAPIValidate(180, false);
					}

					dumpAPISetValidate(180, true);

				}
				dumpAPISetValidate(203, true);

				// ROLE SCRIPT FOR NODE

				dumpAPIName(204);

				if (sNode.supportRoleScript() && roleScript != null) {
					dumpAPIName(181);
					if (sNode.getRoleScript().equals(roleScript)) {
						dumpAPIValidate(181, true);
					} else {
						dumpAPIValidate(181, false);
					}

					dumpAPISetValidate(181, true);

				}
				dumpAPISetValidate(204, true);

				// TIMER REFERENCES FOR NODE

				tFlag = false;
				TimerDef[] td;

				dumpAPIName(206);

				// Because of the short-circuit, timerName is only sized when the node supports
				// timers.
				if (sNode.supportTimer() && timerName.size() > 0) {

					dumpAPIName(183);
					td = sNode.getTimers();
					dumpAPISetValidate(183, true);

					dumpAPIName(303);
					int i = 0;
					for (i = 0; i < timerName.size(); i++) {
						for (int j = 0; j < td.length; j++) {
							if (((String) timerName.elementAt(i)).equals(td[j]
									.getName())) {
								tFlag = true;
							} else {
								tFlag = false;
							}

						}
					}
					dumpAPISetValidate(303, true);

					if (tFlag) {
						dumpAPIValidate(183, true);
					} else {
						dumpAPIValidate(183, false);
					}

				}

				dumpAPISetValidate(206, true);

				// FORM REFERENCES FOR NODE

				tFlag = false;
				FormRef[] fr;

				dumpAPIName(160);

				if (sNode.supportForm() && fName.size() > 0) {

					dumpAPIName(158);
					fr = sNode.getForms();
					dumpAPISetValidate(158, true);

					dumpAPIName(323);
					dumpAPIName(324);
					int i = 0;
					for (i = 0; i < fName.size(); i++) {
						for (int j = 0; j < fr.length; j++) {
							// fName and fPath are parallel lists: the path at index i belongs to
							// the name at index i.
							if (((String) fName.elementAt(i)).equals(fr[j]
									.getName())
									&& ((String) fPath.elementAt(i))
											.equals(fr[j].getPath())) {
								tFlag = true;
							} else {
								tFlag = false;
							}

						}
					}
					dumpAPISetValidate(323, true);

					dumpAPISetValidate(324, true);

					if (tFlag) {
						dumpAPIValidate(158, true);
					} else {
						dumpAPIValidate(158, false);
					}

					// Get and valiate form for node

					dumpAPIName(170);
					// Reads the first form back by its own name; if getForms returned an empty
					// array, the index throws and control passes to the Exception handler.
					FormRef form = sNode.getForm(fr[0].getName());
					
					if (form.getName().equals(fr[0].getName())) {
						dumpAPIValidate(170, true);
					} else {
						dumpAPIValidate(170, false);
					}

					dumpAPISetValidate(170, true);

				}

				dumpAPISetValidate(160, true);

				tFlag = false;

				// INCOMING ARROWS FOR A NODE

				if (inArrows.size() > 0) {
					dumpAPIName(171);

					Arrow[] a = sNode.getIncomingArrows();

					dumpAPISetValidate(171, true);

					dumpAPIName(255);

					int i = 0;
					for (i = 0; i < inArrows.size(); i++) {
						for (int j = 0; j < a.length; j++) {
							if (((String) inArrows.elementAt(i)).equals(a[j]
									.getName())) {
								tFlag = true;
								break;
							}
							tFlag = false;
						}
					}
					dumpAPISetValidate(255, true);

					if (tFlag) {
						dumpAPIValidate(171, true);
					} else {
						dumpAPIValidate(171, false);
					}
				}

				// OUTGOING ARROWS FOR A NODE

				tFlag = false;

				if (outArrows.size() > 0) {
					dumpAPIName(173);

					Arrow[] a = sNode.getOutgoingArrows();

					dumpAPISetValidate(173, true);

					dumpAPIName(255);

					int i = 0;
					for (i = 0; i < outArrows.size(); i++) {
						for (int j = 0; j < a.length; j++) {
							if (((String) outArrows.elementAt(i)).equals(a[j]
									.getName())) {
								tFlag = true;

							} else {
								tFlag = false;
							}
						}

					}
					dumpAPISetValidate(255, true);

					if (tFlag) {
						dumpAPIValidate(173, true);
					} else {
						dumpAPIValidate(173, false);
					}

				}

				// DELAY FOR A NODE

				dumpAPIName(200);

				// Delay only ever reports success; a node without delay support leaves code 200
				// without an outcome.
				if (sNode.supportDelay()) {
					dumpAPIValidate(200, true);
				}

				dumpAPISetValidate(200, true);

				// SUBPROCESS/LINK PLAN ID FOR A NODE

				dumpAPIName(205);

				long cid = 0;


				if (sNode.supportSubProcess()) {

					dumpAPIValidate(205, true);

					if (planName != null) {

						dumpAPIName(182);

						long sid = sNode.getSubPlanId();

						dumpAPISetValidate(182, true);

						sFlag = false;
						// Scans the whole list without stopping; any match sets sFlag.
						for (int z = 0; z < childPlanId.size(); z++) {
							
							if (sid == ((Long) childPlanId.elementAt(z))
									.longValue()) {
								
								sFlag = true;

							}

						}
						if (sFlag) {
							dumpAPIValidate(182, true);
						} else {
							dumpAPIValidate(182, false);
						}
					}
				}

				dumpAPISetValidate(205, true);

				// CHAINED PROCESS PLAN ID
				dumpAPIName(198);
				if (sNode.supportChainedProcess() && planName != null) {
					dumpAPIName(164);
					// Get and validate chained plan id.
					long chid = sNode.getChainedPlanId();
					
					dumpAPISetValidate(164, true);

					sFlag = false;
					for (int z = 0; z < childPlanId.size(); z++) {
						if (chid == ((Long) childPlanId.elementAt(z))
								.longValue()) {
							sFlag = true;
						}

					}
					if (sFlag) {

						dumpAPIValidate(164, true);

					} else {
						dumpAPIValidate(164, false);
					}

				}

				dumpAPISetValidate(198, true);

				// Get and validate DataItemMappings for child plan of node
				if (sNode.supportChainedProcess() || sNode.supportSubProcess()) {

					dumpAPIName(167);
					DataItemMappingElement[] dme = sNode
							.getDataMappingElements();

					// For validating setDataMappingElements
					DataItemMappingElement[] dme1 = sNode
							.getDataMappingElements();

					dumpAPISetValidate(167, true);

					if (vDataMe.size() > 0) {
						// Check for Read - remove and Add- setDataMappingElements
						dumpAPIName(272);
						dumpAPIName(271);
						for (int i = 0; i < dme.length; i++) {

							// vDataMe holds triples: parent item name, child item name, then a
							// third value not read here.
							for (int j = 0; j < vDataMe.size(); j += 3) {
								if (dme[i].getParentDataItemName().equals(
										(String) vDataMe.elementAt(j))
										&& dme[i].getChildDataItemName().equals(
												(String) vDataMe
														.elementAt(j + 1))) {

									// A matching parent and child pair clears tFlag, which is
									// reported below as success.
									tFlag = false;
									break;
								}

							}
							if (tFlag) {
								break;
							}
						}
						dumpAPISetValidate(271, true);
						dumpAPISetValidate(272, true);

						if (!tFlag) {
							dumpAPIValidate(167, true);
							dumpAPIValidate(272, true);
							dumpAPIValidate(271, true);
						} else {
							dumpAPIValidate(167, false);
							dumpAPIValidate(272, false);
							dumpAPIValidate(271, false);
						}

						// Compare input/output for validate getDataMappingElements
						for (int i = 0; i < dme.length; i++) {
							dumpAPIName(273);
							if(dme[i].isInput()){
								dumpAPIValidate(273,true);
							}
							dumpAPISetValidate(273, true);

							dumpAPIName(274);
							if(dme[i].isOutput()){
								dumpAPIValidate(274, true);	
							}
							dumpAPISetValidate(274, true);
						}

						tFlag = true;
						// Success if at least one element equals its counterpart from the second
						// read; an empty mapping array leaves tFlag true and reports failure.
						for (int i = 0; i < dme.length; i++) {

							dumpAPIName(270);
							if (dme[i].equals(dme1[i])) {
								tFlag = false;
							}
							dumpAPISetValidate(270, true);

						}
						if (!tFlag) {

							dumpAPIValidate(270, true);
						} else {
							dumpAPIValidate(270, false);
						}

					}

				}

			} else {

				dumpToolError(10);

			}
			// Cleared after a complete pass so codes from this call are not popped by a later
			// call's error handling.
			stck.removeAllElements();

		} catch (ModelException me) {
			
			int cApi = 0;
			int len = stck.size();  
			// The loop condition shrinks as i grows. With 4 codes, i <= 4 - i holds for i = 0, 1
			// and 2, so three codes are popped. The first pop is the most recently pushed code.
			for (int i = 0; i <= (len - i); i++) {
				cApi = ((Integer) stck.pop()).intValue();
				// Only the most recent code, the one in progress when the exception hit, is closed
				// as failed; the ones popped after it are closed as passed.
				if (i == 0) {
					dumpAPISetValidate(cApi, false);
				}else{
					dumpAPISetValidate(cApi, true);
				}
			}

			dumpIflowException(me);

		} catch (Exception e) {

			int cApi = 0;
			int len = stck.size();
			for (int i = 0; i <= (len - i); i++) {

				cApi = ((Integer) stck.pop()).intValue();
				if (i == 0) {
					dumpAPISetValidate(cApi, false);
				}else{
					dumpAPISetValidate(cApi, true);
				}
				
			}

			dumpUserException(e);

		}
	}

	/**
	 * Same checks as getNodeProp for a sub-process node, under its own codes.
	 */
	public void getSubProcessNodeProp(String nName, String nDesc,int nPositionX, int nPositionY, String nType, String epiScript,
			String proScript, Vector vDataME, String planName) {

		boolean tFlag = true;
		SubProcessNode sNode = null;

		try {
			if (nName != null) {
				for (int i = 0; i < v.size(); i += 2) {
					if (((String) v.elementAt(i)).equals(nName)) {
						// If the name maps to a node of another kind, this cast throws
						// ClassCastException and the generic handler reports it.
						sNode = (SubProcessNode) v.elementAt(i + 1);

					}

				}
			}

			// Stays 0 when planName is null, so the plan id check then expects a sub plan id of 0.
			long sId = 0;
			if (sNode != null) {

				dumpCheckpoint(51, nName, sNode.getNodeId());

				// Plan ID
				if (planName != null) {
					sId = getSubPlanId(planName);
				}

				dumpAPIName(216);
				if (sNode.getSubPlanId() == sId) {
					dumpAPIValidate(216, true);
				} else {
					dumpAPIValidate(216, false);
				}
				dumpAPISetValidate(216, true);

				// Validate type
				if (nType != null) {
					// Case-insensitive; any other type string skips the type check entirely.
					if (nType.equalsIgnoreCase("TYPE_SUB_PROCESS")) {

						dumpAPIName(217);
						if (sNode.getType() == 7) {
							dumpAPIValidate(217, true);
						} else {
							dumpAPIValidate(217, false);
						}
						dumpAPISetValidate(217, true);
					}

				}

				// Name
				if (nName != null) {
					dumpAPIName(211);
					if (nName.equals(sNode.getName())) {
						dumpAPIValidate(211, true);
					} else {
						dumpAPIValidate(211, false);
					}
					dumpAPISetValidate(211, true);
				}

				// Description
				if (nDesc != null) {
					dumpAPIName(209);
					if (nDesc.equals(sNode.getDesc())) {
						dumpAPIValidate(209, true);
					} else {
						dumpAPIValidate(209, false);
					}
					dumpAPISetValidate(209, true);

				}

				double x = 0;
				double y = 0;
				Point p = null;

				// Position
				dumpAPIName(214);

				p = sNode.getPosition();

				dumpAPISetValidate(214, true);

				x = p.x;
				y = p.y;

				if (nPositionX > 0 || nPositionY > 0) {

					if (nPositionX == (int) x && nPositionY == (int) y) {
						dumpAPIValidate(214, true);
					} else {
						dumpAPIValidate(214, false);
					}
				}

				// Get and validate plan of subprocess node
				if (nName != null) {
					for (int i = 0; i < valV.size(); i += 3) {
						if (((String) valV.elementAt(i)).equals(nName)) {

							dumpAPIName(213);
							if (sNode.getPlan().getName().equals(
									((Plan) valV.elementAt(i + 1)).getName())) {
								dumpAPIValidate(213, true);
							} else {
								dumpAPIValidate(213, false);
							}
							dumpAPISetValidate(213, true);

							dumpAPIName(212);
							if (sNode.getNodeId() == ((Long) valV
									.elementAt(i + 2)).longValue()) {
								dumpAPIValidate(212, true);
							} else {
								dumpAPIValidate(212, false);
							}
							dumpAPISetValidate(212, true);
						}

					}
				}

				// EPILOGUE SCRIPT FOR NODE
				if (epiScript != null) {
					dumpAPIName(210);
					if (sNode.getEpilogueScript().equals(epiScript)) {
						dumpAPIValidate(210, true);
					} else {
						dumpAPIValidate(210, false);
					}

					dumpAPISetValidate(210, true);

				}

				// PROLOGUE SCRIPT FOR NODE
				if (proScript != null) {
					dumpAPIName(215);

					if (sNode.getPrologueScript().equals(proScript)) {
						dumpAPIValidate(215, true);
					} else {
						dumpAPIValidate(215, false);
					}
					dumpAPISetValidate(215, true);

				}

				// Get and validate DataItemMappings for child plan of node

				dumpAPIName(208);
				DataItemMappingElement[] dme = sNode.getDataMappingElements();

				// For validating setDataMappingElements
				DataItemMappingElement[] dme1 = sNode.getDataMappingElements();
				dumpAPISetValidate(208, true);

				// An empty vDataME still reads the mappings under code 208 but skips all
				// comparisons.
				if (vDataME.size() > 0) {
					// Check for Read - remove and Add- setDataMappingElements
					dumpAPIName(272);
					dumpAPIName(271);
					for (int i = 0; i < dme.length; i++) {

						for (int j = 0; j < vDataME.size(); j += 3) {
							if (dme[i].getParentDataItemName().equals(
									(String) vDataME.elementAt(j))
									&& dme[i].getChildDataItemName().equals(
											(String) vDataME.elementAt(j + 1))) {

								tFlag = false;
								break;
							}

						}
						if (tFlag) {
							break;
						}
					}
					dumpAPISetValidate(271, true);
					dumpAPISetValidate(272, true);

					if (!tFlag) {
						dumpAPIValidate(208, true);
						dumpAPIValidate(272, true);
						dumpAPIValidate(271, true);
					} else {
						dumpAPIValidate(208, false);
						dumpAPIValidate(272, false);
						dumpAPIValidate(271, false);
					}

					// Compare input/output for validate getDataMappingElements
					for (int i = 0; i < dme.length; i++) {
						dumpAPIName(273);

						if(dme[i].isInput()){
							dumpAPIValidate(273,true);
						}
						dumpAPISetValidate(273, true);

						dumpAPIName(274);

						if(dme[i].isOutput()){
							dumpAPIValidate(274,true);
						}
						dumpAPISetValidate(274, true);
					}

					// Reset so that only equality between the two reads decides code 270.
					tFlag = true;
					for (int i = 0; i < dme.length; i++) {

						dumpAPIName(270);
						if (dme[i].equals(dme1[i])) {
							tFlag = false;
						}
						dumpAPISetValidate(270, true);

					}
					if (!tFlag) {

						dumpAPIValidate(270, true);
					} else {
						dumpAPIValidate(270, false);
					}

				}

			} else {

				dumpToolError(11);

			}
			stck.removeAllElements();
		} catch (ModelException me) {

			int cApi = 0;
			int len = stck.size();  
			for (int i = 0; i <= (len - i); i++) {
				cApi = ((Integer) stck.pop()).intValue();
				if (i == 0) {
					dumpAPISetValidate(cApi, false);
				}else{
					dumpAPISetValidate(cApi, true);
				}
			}

			dumpIflowException(me);

		} catch (Exception e) {
		
			int cApi = 0;
			int len = stck.size();
			for (int i = 0; i <= (len - i); i++) {

				cApi = ((Integer) stck.pop()).intValue();
				if (i == 0) {
					dumpAPISetValidate(cApi, false);
				}else{
					dumpAPISetValidate(cApi, true);
				}
				
			}

			dumpUserException(e);

		}
	}
}
