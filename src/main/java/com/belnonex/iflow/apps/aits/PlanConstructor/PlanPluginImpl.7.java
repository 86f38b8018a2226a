package com.belnonex.iflow.apps.aits.PlanConstructor;

import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

// this class implements the plugin methods and its callback methods
public class PlanPluginImpl implements PlanPlugin, PlanListener,
			 WFObjectListListener, NtfxListener {

    /**
     * The plan being edited. createProcessDef replaces it with the plan it creates.
     */
    private Plan p                      = null;
    private Plan newPlan                = null;
    private Vector v                    = new Vector();
    private Vector aVect                = new Vector();
    private Vector dataItems            = new Vector();
    private Vector valV                 = new Vector();
    private Vector arrowValV            = new Vector();
    private Vector condAttrV            = new Vector();
    private Vector childPlanId          = new Vector();
    private Vector nodeVect             = new Vector();
    /**
     * Holds Integer API codes that the exception handlers pop to report which call failed.
     */
    private Stack stck                  = new Stack();

    public void addNode(String nName, String nDesc, String nRole, int x, int y, String
			nPro, String nEpi, String nRole_Script, String nType, String condAttr, String
			planName) {
        Plan childPlan = null;
        Node n = null;
        long pId = 0;
        try {
            int tmpType = 0;
            int type = 0;
            type = getType(nType);
            // sub process (7) and chained process (9) nodes need the id of the referenced plan
            if (type == 7 || type == 9) {
                if (planName != null) {
                    dumpCheckpoint(15);
                    pId  = getSubPlanId(planName);
                    // Only a positive plan id creates the node and is recorded in childPlanId.
                    if (pId > 0) {
                        childPlanId.addElement(new Long(pId));
                        dumpAPIName(21);
                        n = p.addNode(nName, type);
                        dumpAPISetValidate(21,true);
                        if (type == 7) {
                            dumpAPIName(196);
                            n.setSubPlanId(pId);
                            dumpAPISetValidate(196,true);
                        }
                        if (type == 9) {
                            dumpAPIName(188);
                            n.setChainedPlanId(pId);
                            dumpAPISetValidate(188,true);
                        }
                    }
                }
            } else {
                dumpAPIName(21);
                n = p.addNode(nName, type);
                dumpAPISetValidate(21,true);
            }

            dumpCheckpoint(12);

            if (nName != null) {
                dumpAPIName(157);
                n.setName(nName);
                dumpAPISetValidate(157,true);
            }
            if (nDesc != null) {
                dumpAPIName(190);
                n.setDesc(nDesc);
                dumpAPISetValidate(190,true);
            }
            // A position of (0,0) is taken as "not given", so a node placed exactly there keeps
            // the position addNode gave it.
            if (x > 0 || y > 0) {
                dumpAPIName(192);
                n.setPosition(new Point(x, y));
                dumpAPISetValidate(192,true);
            }
            dumpAPIName(184);
            // The condition attribute is set only on type 5 nodes. Codes 165 and 269 are opened
            // inside 184, so on failure they unwind before it.
            if (n.getType() == 5 && condAttr != null) {
                dumpAPIName(165);
                ConditionSpec cs = n.getConditionSpec();
                dumpAPISetValidate(165,true);
                dumpAPIName(269);
                cs.setConditionAttribute(condAttr);
                dumpAPISetValidate(269,true);
            }
            dumpAPISetValidate(184,true);

            dumpAPIName(184);
            // Role and role script apply only to type 2 nodes.
            if (n.getType() == 2) {
                if (nRole != null) {
                    dumpAPIName(194);
                    n.setRole(nRole);
                    dumpAPISetValidate(194,true);
                }
                if (nRole_Script != null) {
                    dumpAPIName(195);
                    n.setRoleScript(nRole_Script);
                    dumpAPISetValidate(195,true);
                }
            }
            dumpAPISetValidate(184,true);

            dumpAPIName(184);
            // Types 2, 4, 5, 6, 7, 8 and 9 take an epilogue script.
            if (n.getType() == 2 ||
                n.getType() == 5 ||
                n.getType() == 4 ||
                n.getType() == 6 ||
                n.getType() == 8 ||
                n.getType() == 7 ||
                n.getType() == 9) {
                if (nEpi != null) {
                    dumpAPIName(191);
                    n.setEpilogueScript(nEpi);
                    dumpAPISetValidate(191,true);
                }
            }
            dumpAPISetValidate(184,true);

            dumpAPIName(184);
            // Prologue scripts go to a narrower set than epilogues: types 4 and 6 are left out.
            if (n.getType() == 2 ||
                n.getType() == 5 ||
                n.getType() == 8 ||
                n.getType() == 7 ||
                n.getType() == 9) {
                if (nPro != null) {
                    dumpAPIName(193);
                    n.setPrologueScript(nPro);
                    dumpAPISetValidate(193,true);
                }
            }
            dumpAPISetValidate(184,true);
            if (nName != null) {
                addToVector(nName, n);
            }

            if (nName != null) {
                // valV gets a name, plan, id triple per node. nodeVect keeps the names of types 2,
                // 8, 0, 7 and 9 so that addDataMapElement takes the generic Node path for them.
                addToValVector(nName,n.getPlan(), n.getNodeId());
                if (n.getType() == 2 ||
                    n.getType() == 8 ||
                    n.getType() == 0 ||
                    n.getType() == 7 ||
                    n.getType() == 9) {
                    nodeVect.addElement(nName);
                }
            }

            dumpCheckpoint(39, n.getNodeId());
            dumpCheckpoint(39, n.getName(), n.getNodeId());

            // A type string not listed here gets no type-specific checkpoint.
            if (nType.equals("TYPE_START")) {
                dumpCheckpoint(30, n.getName(), n.getNodeId(), "TYPE_START");
            } else if (nType.equals("TYPE_ACTIVITY")) {
                dumpCheckpoint(31, n.getName(), n.getNodeId(), "TYPE_ACTIVITY");
            } else if (nType.equals("TYPE_AND")) {
                dumpCheckpoint(32, n.getName(), n.getNodeId(), "TYPE_AND");
            } else if (nType.equals("TYPE_OR")) {
                dumpCheckpoint(33, n.getName(), n.getNodeId(), "TYPE_OR");
            } else if (nType.equals("TYPE_DELAY")) {
                dumpCheckpoint(34, n.getName(), n.getNodeId(), "TYPE_DELAY");
            } else if (nType.equals("TYPE_CONDITION")) {
                dumpCheckpoint(35,  n.getName(), n.getNodeId(), "TYPE_CONDITION");
            } else if (nType.equals("TYPE_SUB_PROCESS")) {
                dumpCheckpoint(36, n.getName(), n.getNodeId(), "TYPE_SUB_PROCESS");
            } else if (nType.equals("TYPE_CHAINED_PROCESS")) {
                dumpCheckpoint(37, n.getName(), n.getNodeId(), "TYPE_CHAINED_PROCESS");
            } else if (nType.equals("TYPE_EXIT")) {
                dumpCheckpoint(38, n.getName(), n.getNodeId(), "TYPE_EXIT");
            }
            // A successful run clears the stack, so the codes it holds are never unwound by a
            // later call's exception handler.
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            // Codes come off newest first; the first one popped is the call that was running when
            // the exception was thrown and is reported as failed, while later pops are reported as
            // passed.
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    } // end addNode

    /**
     * A null name does nothing. The saved copy goes to newPlan, and p keeps referring to the plan
     * being edited.
     */
    public void saveAs(String pName) {
        try {
            if (pName != null) {
                dumpAPIName(31);
                newPlan = p.saveAs(pName);
                dumpCheckpoint(24, pName);
                dumpAPISetValidate(31,true);
                stck.removeAllElements();
            }
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    public void startEdit() {
        try {
            dumpAPIName(32);
            p.startEdit();
            dumpAPISetValidate(32,true);
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    public void cancelEdit() {
        try {
            dumpAPIName(34);
            p.cancelEdit();
            dumpAPISetValidate(34,true);
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    public void commitEdit() {
        try {
            dumpAPIName(33);
            p.commitEdit();
            dumpAPISetValidate(33,true);
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    public void createProcessDef() {
        Vector value = new Vector();
        Node[] nodes = null;
        Arrow[] arrow = null;

        try {
            dumpAPIName(322);
            dumpCheckpoint(19, p.getName(), p.getId());
            // Validation runs first. If it throws, p is not reassigned and the caches are left as
            // they were.
            p.validateProcessDef();
            dumpAPISetValidate(322,true);

            dumpAPIName(44);
            // From here on p is the created process definition, so every later call edits that
            // plan.
            p = p.createProcessDef();
            dumpAPISetValidate(44,true);

            dumpAPIName(30);
            nodes = p.getNodes();
            dumpAPISetValidate(30,true);

            arrow = p.getArrows();

            // Caches are rebuilt only when the new plan has nodes; with zero nodes the previous
            // entries stay. nodeVect is not rebuilt here.
            if (nodes.length > 0 ) {
                valV.removeAllElements();
                v.removeAllElements();
                for (int i = 0; i < nodes.length; i++) {
                    addToValVector(nodes[i].getName(), (nodes[i].getPlan()), nodes[i].getNodeId());
                    addToVector(nodes[i].getName(), nodes[i]);
                }
            }
            if (arrow.length > 0) {
                aVect.removeAllElements();
                arrowValV.removeAllElements();
                for (int i = 0; i < arrow.length; i++) {
                    // aVect holds flat name, Arrow pairs.
                    aVect.addElement(arrow[i].getName());
                    aVect.addElement(arrow[i]);
                    addToArrowValVector(arrow[i].getName(), arrow[i].getPlan(), arrow[i].getArrowId());
                }
            }
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /**
     * Each call appends to condAttrV in this order: arrow name, operator code, attribute value,
     * Boolean default. A null or unrecognised argument appends nothing, so one call can add
     * anywhere from zero to four entries.
     */
    public void setPlanPluginBranchSpec(String attrValue, String operator, String arrowName, String isDefault) {

        if (arrowName != null) {
            condAttrV.addElement(arrowName);
        }
        // Operator codes are EQUAL_OP = 0, NOT_EQUALS_OP = 1, LESS_THAN_OP = 2,
        // LESS_THAN_OR_EQUALS_OP = 3, GREATER_THAN_OP = 4, GREATER_THAN_OR_EQUALS_OP = 5. For
        // example, ("10", "LESS_THAN_OP", "a1", "TRUE") appends "a1", 2, "10", true.
        if (operator != null) {
            if (operator.equals("GREATER_THAN_OP")) {
                condAttrV.addElement(new Integer(4));
            }
            if (operator.equals("LESS_THAN_OP")) {
                condAttrV.addElement(new Integer(2));
            }
            if (operator.equals("EQUAL_OP")) {
                condAttrV.addElement(new Integer(0));
            }
            if (operator.equals("GREATER_THAN_OR_EQUALS_OP")) {
                condAttrV.addElement(new Integer(5));
            }
            if (operator.equals("LESS_THAN_OR_EQUALS_OP")) {
                condAttrV.addElement(new Integer(3));
            }
            if (operator.equals("NOT_EQUALS_OP")) {
                condAttrV.addElement(new Integer(1));
            }
        }
        if (attrValue != null) {
            condAttrV.addElement(attrValue);
        }
        if (isDefault != null) {
            // Matched case-insensitively; any other string adds no default flag.
            if (isDefault.equalsIgnoreCase("true")) {
                condAttrV.addElement(new Boolean(true));
            }
            if (isDefault.equalsIgnoreCase("false")) {
                condAttrV.addElement(new Boolean(false));
            }
        }
    }

    public void addDataItem(String dataItemName, String dataItemType, String dataItemValue) {
        DataItemRef dName = null;
        DataItem di  = null;
        try {
            // With a value, the three-argument factory and addDataItemRef are used. Without one,
            // the two-argument forms are used.
            if (dataItemValue != null && dataItemName != null && dataItemType != null) {
                dumpAPIName(360);
                di = WFObjectFactory.getDataItem(dataItemName, dataItemType, "");
                dumpAPISetValidate(360,true);

                dumpAPIName(353);
                di.setName(dataItemName);
                dumpAPISetValidate(353,true);

                dumpAPIName(354);
                di.setType(dataItemType);
                dumpAPISetValidate(354,true);

                dumpAPIName(356);
                // Reads the name back to confirm that setName kept it, and reports the result
                // under code 356.
                if (di.getName().equals(dataItemName)) {
                    dumpAPIValidate(356,true);
                } else {
                    dumpAPIValidate(356,false);
                }
                dumpAPISetValidate(356,true);

                dumpAPIName(357);
                if (di.getType().equals(dataItemType)) {
                    dumpAPIValidate(357,true);
                } else {
                    dumpAPIValidate(357,false);
                }
                dumpAPISetValidate(357,true);

                dName = di;
                dumpAPIName(24);
                // The reference returned by the plan replaces di, and that reference is what
                // dataItems stores.
                dName = p.addDataItemRef(dataItemName, dataItemType, dataItemValue);
                dumpAPISetValidate(24,true);
            }
            if (dataItemValue == null && dataItemName != null && dataItemType != null) {
                dumpAPIName(359);
                di = WFObjectFactory.getDataItem(dataItemName, dataItemType);
                dumpAPISetValidate(359,true);

                dumpAPIName(353);
                di.setName(dataItemName);
                dumpAPISetValidate(353,true);

                dumpAPIName(354);
                di.setType(dataItemType);
                dumpAPISetValidate(354,true);

                dName = di;
                dumpAPIName(23);
                dName = p.addDataItemRef(dataItemName, dataItemType);
                dumpAPISetValidate(23,true);

                dumpAPIName(356);
                if (di.getName().equals(dataItemName)) {
                    dumpAPIValidate(356,true);
                } else {
                    dumpAPIValidate(356,false);
                }
                dumpAPISetValidate(356,true);

                dumpAPIName(357);
                if (di.getType().equals(dataItemType)) {
                    dumpAPIValidate(357,true);
                } else {
                    dumpAPIValidate(357,false);
                }
                dumpAPISetValidate(357,true);
            }
            // dataItems holds flat name, DataItemRef pairs. Both name and type are required; a
            // value is not.
            if (dataItemName != null && dataItemType != null) {
                dataItems.addElement(dataItemName);
                dataItems.addElement(dName);
                dumpCheckpoint(40);
            }
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    public void addDataMapElement(String nName, Vector vDataMe) {
        SubProcessNode tNode = null;
        ChainedProcessNode cNode = null;
        Node node = null;
        Node tmpNode = null;
        int dir = 0;
        try {
            // An empty mapping list returns without touching any node.
            if (vDataMe.size() <= 0) {
                return ;
            }
            if (nName != null) {
                // v holds flat name, Node pairs, so it is read two entries at a time. A name
                // listed in nodeVect takes the generic Node path. Otherwise type 7 is cast to
                // SubProcessNode and type 9 to ChainedProcessNode. A same-named entry of any other
                // type does not stop the search.
                for (int i = 0; i < v.size(); i += 2) {
                    if (((String)v.elementAt(i)).equals(nName)) {
                        tmpNode = (Node) v.elementAt(i + 1);
                        if (nodeVect.contains(tmpNode.getName())) {
                            node = tmpNode;
                            break;
                        }
                        dumpAPIName(184);
                        if (tmpNode.getType() == 7) {
                            dumpAPISetValidate(184,true);
                            tNode = (SubProcessNode) tmpNode;
                            break;
                        }
                        dumpAPISetValidate(184,true);
                        dumpAPIName(184);
                        if (tmpNode.getType() == 9) {
                            dumpAPISetValidate(184,true);
                            cNode = (ChainedProcessNode) tmpNode;
                            break;
                        } 
                        dumpAPISetValidate(184,true);
                    }
                }
            }
            if (node != null) {
                dumpAPIName(184);
                if (node.getType() == 7 && vDataMe.size() > 0) {
                    // vDataMe is read as flat triples of parent data, child data and direction.
                    // Its size must be a multiple of three, or elementAt throws for the last
                    // triple and the exception goes to dumpUserException.
                    for (int i = 0; i < vDataMe.size(); i += 3) {
                        String pData = null;
                        String cData = null;
                        String direction = null;
                        pData = (String) vDataMe.elementAt(i);
                        cData = (String) vDataMe.elementAt(i + 1);
                        direction = (String) vDataMe.elementAt(i + 2);
                        if (direction != null) {
                            // dir is declared once for the whole method and is not reset per
                            // triple. A null or unrecognised direction therefore keeps the
                            // previous triple's code, or 0 before any. Codes are IN = 1, OUT = 2,
                            // INOUT = 3.
                            if (direction.equalsIgnoreCase("IN")) {
                                dir = 1;
                            } else if (direction.equalsIgnoreCase("OUT")) {
                                dir = 2;
                            } else if (direction.equalsIgnoreCase("INOUT")) {
                                dir = 3;
                            }
                        }
                        if (pData != null && cData != null) {
                            dumpAPIName(161);
                            node.addDataMappingElement(pData, cData, dir);
                            dumpAPISetValidate(161,true);
                        }
                    }
                }
                dumpAPISetValidate(184,true);

                dumpAPIName(184);
                if (node.getType() == 9 && vDataMe.size() > 0) {
                    for (int i = 0; i < vDataMe.size(); i += 3) {
                        String pData = null;
                        String cData = null;
                        String direction = null;
                        pData = (String) vDataMe.elementAt(i);
                        cData = (String) vDataMe.elementAt(i + 1);
                        direction = (String) vDataMe.elementAt(i + 2);

                        // chained processes only accept the IN direction
                        if (direction != null) {
                            if (direction.equalsIgnoreCase("IN")) {
                                dir = 1;
                            } else {
                                dumpToolError(15);
                            }
                        }
                        if (pData != null && cData != null) {
                            dumpAPIName(161);
                            node.addDataMappingElement(pData, cData, dir);
                            dumpAPISetValidate(161,true);
                        }
                    }
                }
                dumpAPISetValidate(184,true);
            }
            // The tNode and cNode paths are reached only for names that are not in nodeVect.
            if (tNode != null) {
                dumpAPIName(217);
                if (tNode.getType() == 7 && vDataMe.size() > 0) {
                    for (int i = 0; i < vDataMe.size(); i += 3) {
                        String pData = null;
                        String cData = null;
                        String direction = null;
                        pData = (String) vDataMe.elementAt(i);
                        cData = (String) vDataMe.elementAt(i + 1);
                        direction = (String) vDataMe.elementAt(i + 2);
                        if (direction != null) {
                            if (direction.equalsIgnoreCase("IN")) {
                                dir = 1;
                            } else if (direction.equalsIgnoreCase("OUT")) {
                                dir = 2;
                            } else if (direction.equalsIgnoreCase("INOUT")) {
                                dir = 3;
                            }
                        }
                        if (pData != null && cData != null) {
                            dumpAPIName(207);
                            tNode.addDataMappingElement(pData, cData, dir);
                            dumpAPISetValidate(207,true);
                        }
                    }
                }
                dumpAPISetValidate(217,true);
            }
            if (cNode != null) {
                dumpAPIName(235);
                if (cNode.getType() == 9 && vDataMe.size() > 0) {
                    for (int i = 0; i < vDataMe.size(); i += 3) {
                        String pData = null;
                        String cData = null;
                        String direction = null;
                        pData = (String) vDataMe.elementAt(i);
                        cData = (String) vDataMe.elementAt(i + 1);
                        direction = (String) vDataMe.elementAt(i + 2);
                        if (direction != null) {
                            if (direction.equalsIgnoreCase("IN")) {
                                dir = 1;
                            } else {
                                dumpToolError(15);
                            }
                        }
                        if (pData != null && cData != null) {
                            dumpAPIName(225);
                            cNode.addDataMappingElement(pData, cData, dir);
                            dumpAPISetValidate(225,true);
                            dumpCheckpoint(41);
                        }
                    }
                }
                dumpAPISetValidate(235,true);
            }
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for(int i = 0; i <= len   - i; i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

    /**
     * Appends three entries per node: name, owning plan, and node id as a Long.
     */
    private void addToValVector(String nodeName, Plan p, long i) {
        valV.addElement(nodeName);
        valV.addElement(p);
        valV.addElement(new Long(i));
    }
}
