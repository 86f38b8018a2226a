package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.AndNode;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.ConditionNode;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.DelayNode;
import com.belnonex.iflow.model.workflow.ExitNode;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.OrNode;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.StartNode;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.TimerDef;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Builds arrows in the iflow plan and checks plan and start node properties against expected
 * values. Results are reported through the dump calls, keyed by numeric API codes that are tracked
 * on stck.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener {

    /** Global variable to access the iflow plan */
    private Plan p = null;

    /** Global variable to access the new plan */
    private Plan newPlan = null;

    /** Global variable to store Vector information containing the Node name and the Node */
    private Vector v = new Vector();

    /**
     * Holds pairs of arrow name and Arrow, appended by addArrow.
     */
    private Vector aVect = new Vector();

    /** Global variable to store Vector information containing node name, plan and node id */
    private Vector valV = new Vector();

    /**
     * Holds triples of arrow name, owning Plan and arrow id as Long.
     */
    private Vector arrowValV = new Vector();

    /**
     * Holds branch settings in groups of four: String, Integer, String, Boolean.
     */
    private Vector condAttrV = new Vector();

    /**
     * This must be set before getPlanProp runs, because it is the receiver of the owner comparison
     * there.
     */
    private String lName = null;

    /**
     * Holds the Integer API codes shared by every method here. Each method clears it when it
     * succeeds and unwinds it in its exception handlers, so it must only ever hold Integer values.
     */
    private Stack stck = new Stack();

    private void addToArrowValVector(String arrowName, Plan p, long i) {
        arrowValV.addElement(arrowName);
        arrowValV.addElement(p);
        arrowValV.addElement(new Long(i));
    }

    /**
     * Each name must be followed by exactly one node, because every lookup in v steps by 2. Only
     * the type codes listed here append the node. The cast throws if a node's class does not match
     * its type code.
     */
    private void addToVector(String nodeName, Node node) {
        v.addElement(nodeName);
        if (node.getType() == 0) {
            v.addElement((StartNode) node);
        } else if (node.getType() == 2) {
            v.addElement((ActivityNode) node);
        } else if (node.getType() == 4) {
            v.addElement((AndNode) node);
        } else if (node.getType() == 6) {
            v.addElement((OrNode) node);
        } else if (node.getType() == 5) {
            v.addElement((ConditionNode) node);
        } else if (node.getType() == 8) {
            v.addElement((DelayNode) node);
        } else if (node.getType() == 7) {
            v.addElement((SubProcessNode) node);
        } else if (node.getType() == 9) {
            v.addElement((ChainedProcessNode) node);
        } else if (node.getType() == 1) {
            v.addElement((ExitNode) node);
        }
    }

    public void addArrow(String arrowName, String aDesc, String sourceName, String targetName,
            int stPointX, int stPointY, int endPointX, int endPointY, boolean nFlag) {
        Node sNode = null;
        Node tNode = null;
        Arrow a = null;
        Point po = new Point();
        Point po1 = new Point();
        ConditionSpec condSpec = null;
        try {
            if (v.size() > 0) {
                for (int i = 0; i < v.size(); i += 2) {
                    // The loop does not stop at a match, so when a name is registered twice the
                    // last node wins.
                    if (sourceName != null && ((String) v.elementAt(i)).equals(sourceName)) {
                        sNode = (Node) v.elementAt(i + 1);
                    }
                    if (targetName != null && ((String) v.elementAt(i)).equals(targetName)) {
                        tNode = (Node) v.elementAt(i + 1);
                    }
                }
                // If either name is unmatched, no arrow is built and nothing is reported. The
                // stack is still cleared.
                if (sNode != null && tNode != null) {
                    if (arrowName != null) {
                        // nFlag chooses whether the arrow is created from the source node or from
                        // the plan. Both ways pass 0 as the second argument.
                        if (nFlag) {
                            dumpAPIName(152);

                            a = sNode.addArrow(arrowName, 0, tNode);
                            dumpAPISetValidate(152, true);

                        } else {
                            dumpAPIName(19);
                            a = p.addArrow(arrowName, 0L, sNode, tNode);
                            dumpAPISetValidate(19, true);
                        }
                        dumpCheckpoint(42);
                        dumpAPIName(263);
                        a.setName(arrowName);
                        dumpAPISetValidate(263, true);
                    }
                    if (aDesc != null) {
                        dumpAPIName(262);
                        a.setDesc(aDesc);
                        dumpAPISetValidate(262, true);
                    }
                    if (sourceName != null) {
                        dumpAPIName(266);
                        a.setSourceNode(sNode);
                        dumpAPISetValidate(266, true);
                    }
                    if (targetName != null) {
                        dumpAPIName(267);
                        a.setTargetNode(tNode);
                        dumpAPISetValidate(267, true);
                    }
                    // Both coordinates must be positive. For example, (0, 40) leaves the arrow's
                    // start point as created.
                    if (stPointX > 0 && stPointY > 0) {
                        po.x = stPointX;
                        po.y = stPointY;
                        dumpAPIName(265);
                        a.setStartPoint(po);
                        dumpAPISetValidate(265, true);
                    }
                    if (endPointX > 0 && endPointY > 0) {
                        po1.x = endPointX;
                        po1.y = endPointY;
                        dumpAPIName(264);
                        a.setEndPoint(po1);
                        dumpAPISetValidate(264, true);
                    }
                    dumpAPIName(184);
                    if (sNode.getType() == 5) {
                        // setCondSpecInfo uses the same stck and clears it when it succeeds, so
                        // any entries this method left on the stack before the call are gone
                        // afterwards.
                        setCondSpecInfo(sourceName);
                    }
                    dumpAPISetValidate(184, true);
                    // The same arrow is recorded in aVect as the pair (name, arrow) and in
                    // arrowValV as the triple (name, plan, Long id). Readers must step by 2 and 3
                    // respectively.
                    aVect.addElement(arrowName);
                    aVect.addElement(a);
                    addToArrowValVector(arrowName, a.getPlan(), a.getArrowId());
                    dumpCheckpoint(43, a.getName(), a.getArrowId());
                }
            }
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            // The most recent entry on stck is reported invalid and the entries popped after it
            // are reported valid. A non-Integer entry would throw from inside this handler.
            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();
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

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();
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
     * Applies every quadruple held in condAttrV to the condition spec of each node registered
     * under sourceName. All of them are applied, not only those for this arrow.
     */
    private void setCondSpecInfo(String sourceName) {
        Node sNode = null;
        ConditionSpec condSpec = null;
        try {
            if (sourceName != null) {
                for (int k = 0; k < v.size(); k += 2) {
                    if (((String) v.elementAt(k)).equals(sourceName)) {
                        sNode = (Node) v.elementAt(k + 1);
                        if (sNode != null) {
                            dumpAPIName(165);
                            condSpec = sNode.getConditionSpec();
                            dumpAPISetValidate(165, true);

                            // condAttrV is read in steps of 4 as (String, Integer, String,
                            // Boolean). Any other layout throws ClassCastException, which is
                            // reported through dumpUserException.
                            for (int i = 0; i < condAttrV.size(); i += 4) {
                                dumpAPIName(268);
                                condSpec.setCondBranchSpecInfo(
                                        (String) condAttrV.elementAt(i),
                                        (Integer) condAttrV.elementAt(i + 1),
                                        (String) condAttrV.elementAt(i + 2),
                                        (Boolean) condAttrV.elementAt(i + 3));
                                dumpAPISetValidate(268, true);

                            }
                        }
                    }
                }
            }
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();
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

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();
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
     * Checks the plan's properties against the given expected values. Each null argument skips its
     * check. timerName must not be null, because its size is always read.
     */
    public void getPlanProp(String planName, String nDesc, String planTitle, String commitScript, String initScript,
            String planIdentifier, String procOwnerRole, String procOwnerRoleScript, Vector timerName) {
        int tmpType = 0;
        Node[] aNode = null;
        Node sNode = null;
        String nName = null;
        boolean tFlag = false;
        DataItemRef[] drf = null;
        try {
            dumpCheckpoint(44, planName, p.getId());
            dumpAPIName(30);
            aNode = p.getNodes();
            dumpAPISetValidate(30, true);
            // Takes the first registered node name. An empty v throws
            // ArrayIndexOutOfBoundsException, which ends the method through the generic handler.
            nName = (String) v.elementAt(0);

            // tFlag becomes true if any plan node carries that first name.
            for (int i = 0; i < aNode.length; i++) {
                if (aNode[i].getName().equals(nName)) {
                    dumpAPIName(29);

                    dumpAPIName(172);
                    sNode = p.getNode(aNode[i].getNodeId());
                    dumpAPISetValidate(172, true);
                    dumpAPISetValidate(29, true);
                    tFlag = true;
                }

            }

            // Codes 29 and 30 get a validity result only while newPlan is null.
            if (newPlan == null) {
                if (tFlag) {
                    dumpAPIValidate(29, true);
                    dumpAPIValidate(30, true);
                } else {
                    dumpAPIValidate(29, false);
                    dumpAPIValidate(30, false);

                }
            }
            dumpAPIName(47);
            // Any non-negative id counts as valid, including 0.
            if (p.getId() >= 0) {
                dumpAPIValidate(47, true);
            } else {
                dumpAPIValidate(47, false);
            }
            dumpAPISetValidate(47, true);

            // The plan's getter is the receiver of equals. If the plan returns null for a property
            // being checked, NullPointerException ends the method through the generic handler.
            if (planName != null) {
                dumpAPIName(39);
                if (p.getName().equals(planName)) {
                    dumpAPIValidate(39, true);
                } else {
                    dumpAPIValidate(39, false);
                }
                dumpAPISetValidate(39, true);
            }
            if (nDesc != null) {
                dumpAPIName(38);
                if (p.getDesc().equals(nDesc)) {
                    dumpAPIValidate(38, true);
                } else {
                    dumpAPIValidate(38, false);
                }
                dumpAPISetValidate(38, true);
            }

            if (planTitle != null) {
                dumpAPIName(41);
                if (p.getTitle().equals(planTitle)) {
                    dumpAPIValidate(41, true);
                } else {
                    dumpAPIValidate(41, false);
                }
                dumpAPISetValidate(41, true);
            }
            if (commitScript != null) {
                dumpAPIName(36);
                if (p.getCommitScript().equals(commitScript)) {
                    dumpAPIValidate(36, true);
                } else {
                    dumpAPIValidate(36, false);
                }
                dumpAPISetValidate(36, true);
            }

            if (initScript != null) {
                dumpAPIName(35);
                if (p.getInitScript().equals(initScript)) {
                    dumpAPIValidate(35, true);
                } else {
                    dumpAPIValidate(35, false);
                }
                dumpAPISetValidate(35, true);
            }

            if (planIdentifier != null) {
                dumpAPIName(49);
                if (p.getPlanIdentifier().equals(planIdentifier)) {
                    dumpAPIValidate(49, true);
                } else {
                    dumpAPIValidate(49, false);
                }
                dumpAPISetValidate(49, true);
            }

            if (procOwnerRole != null) {
                dumpAPIName(42);
                if (p.getProcOwnerRole().equals(procOwnerRole)) {
                    dumpAPIValidate(42, true);
                } else {
                    dumpAPIValidate(42, false);
                }
                dumpAPISetValidate(42, true);

            }

            if (procOwnerRoleScript != null) {
                dumpAPIName(37);
                if (p.getProcOwnerRoleScript().equals(procOwnerRoleScript)) {
                    dumpAPIValidate(37, true);
                } else {
                    dumpAPIValidate(37, false);
                }
                dumpAPISetValidate(37, true);
            }
            dumpAPIName(50);
            // The returned state is discarded. Only an exception from the call changes the
            // outcome.
            p.getState();
            dumpAPISetValidate(50, true);

            dumpAPIName(48);

            if (lName.equals(p.getOwner())) {
                dumpAPIValidate(48, true);
            } else {
                dumpAPIValidate(48, false);
            }

            dumpAPISetValidate(48, true);

            dumpAPIName(53);
            // The result is discarded here too.
            p.isInEditMode();
            dumpAPISetValidate(53, true);

            // tFlag is set again so the data item check starts independently of the node lookup.
            tFlag = true;
            dumpAPIName(46);
            drf = p.getDataItemRefs();
            dumpAPISetValidate(46, true);

            // With no data items, codes 45 and 46 get no validity result.
            if (drf.length > 0) {
                for (int i = 0; i < drf.length; i++) {
                    dumpAPIName(45);
                    dumpAPIName(275);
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
                    dumpAPIValidate(46, true);
                    dumpAPIValidate(45, true);
                } else {
                    dumpAPIValidate(46, false);
                    dumpAPIValidate(45, false);
                }
            }

            // With no arrows, codes 27 and 28 get no validity result.
            tFlag = false;
            dumpAPIName(28);
            Arrow[] arrs = p.getArrows();
            dumpAPISetValidate(28, true);

            if (arrs.length > 0) {
                for (int i = 0; i < arrs.length; i++) {
                    dumpAPIName(27);

                    dumpAPIName(253);
                    dumpAPIName(255);
                    Arrow a = p.getArrow(arrs[i].getArrowId());
                    dumpAPISetValidate(255, true);
                    dumpAPISetValidate(253, true);
                    dumpAPISetValidate(27, true);

                    if (a.getName().equals(arrs[i].getName())) {
                        tFlag = true;
                    } else {
                        tFlag = false;
                    }

                }

                if (tFlag) {
                    dumpAPIValidate(27, true);
                    dumpAPIValidate(28, true);
                } else {
                    dumpAPIValidate(27, false);
                    dumpAPIValidate(28, false);
                }

            }

            // Timers are checked only when names are expected. td[0] is read directly, so a plan
            // with no timers throws ArrayIndexOutOfBoundsException here.
            if (timerName.size() > 0) {
                dumpAPIName(52);
                TimerDef[] td = p.getTimers();
                dumpAPISetValidate(52, true);

                dumpAPIName(303);
                int i = 0;
                for (i = 0; i < timerName.size(); i++) {
                    for (int j = 0; j < td.length; j++) {
                        if (((String) timerName.elementAt(i)).equals(td[j].getName())) {
                            tFlag = true;
                        } else {
                            tFlag = false;
                        }
                    }
                }
                dumpAPISetValidate(303, true);
                if (tFlag) {
                    dumpAPIValidate(52, true);
                } else {
                    dumpAPIValidate(52, false);
                }
                dumpAPIName(303);
                dumpAPIName(302);
                dumpAPIName(51);
                if (td[0].getName().equals(p.getTimer(td[0].getId()).getName())) {
                    dumpAPIValidate(51, true);
                } else {
                    dumpAPIValidate(51, false);
                }
                dumpAPISetValidate(51, true);
                dumpAPISetValidate(302, true);
                dumpAPISetValidate(303, true);
                TimerDef[] tda = null;

                // The timers are fetched again. The field checks below compare only the first
                // timer against the copy returned by getTimer for its id.
                dumpAPIName(52);
                tda = p.getTimers();
                dumpAPISetValidate(52, true);
                if (tda.length > 0) {
                    dumpAPIName(303);
                    dumpAPIName(51);
                    dumpAPIName(302);
                    if (tda[0].getName().equals(p.getTimer(tda[0].getId()).getName())) {
                        dumpAPIValidate(302, true);
                        dumpAPIValidate(303, true);
                    } else {
                        dumpAPIValidate(302, false);
                        dumpAPIValidate(303, false);
                    }
                    dumpAPISetValidate(302, true);
                    dumpAPISetValidate(51, true);
                    dumpAPISetValidate(303, true);

                    dumpAPIName(306);
                    dumpAPIName(51);
                    dumpAPIName(302);
                    if ((tda[0].getType() == p.getTimer(tda[0].getId()).getType())) {
                        dumpAPIValidate(306, true);
                    } else {
                        dumpAPIValidate(306, false);
                    }
                    dumpAPISetValidate(302, true);
                    dumpAPISetValidate(51, true);
                    dumpAPISetValidate(306, true);
                    dumpAPIName(304);
                    dumpAPIName(51);
                    dumpAPIName(302);
                    if (tda[0].getTime().equals(p.getTimer(tda[0].getId()).getTime())) {
                        dumpAPIValidate(304, true);
                    } else {
                        dumpAPIValidate(304, false);
                    }
                    dumpAPISetValidate(302, true);
                    dumpAPISetValidate(51, true);
                    dumpAPISetValidate(304, true);
                    dumpAPIName(301);
                    dumpAPIName(51);
                    dumpAPIName(302);
                    if (tda[0].getDescription().equals(p.getTimer(tda[0].getId()).getDescription())) {
                        dumpAPIValidate(301, true);
                    } else {
                        dumpAPIValidate(301, false);
                    }
                    dumpAPISetValidate(302, true);
                    dumpAPISetValidate(51, true);
                    dumpAPISetValidate(301, true);
                }
            }
            stck.removeAllElements();
        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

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

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();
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
     * Checks the start node registered under nName against the expected values. fName and fPath
     * must not be null, because fName's size is always read.
     */
    public void getStartNodeProp(String nName, String nDesc, int nPositionX, int nPositionY, String nType, Vector fName,
            Vector fPath) {
        try {
            // The cast throws ClassCastException when the named node is not a StartNode. That is
            // reported through dumpUserException.
            StartNode sNode = null;
            if (nName != null) {
                for (int i = 0; i < v.size(); i += 2) {
                    if (((String) v.elementAt(i)).equals(nName)) {
                        sNode = (StartNode) v.elementAt(i + 1);
                    }
                }
            }
            if (sNode != null) {
                dumpCheckpoint(45, nName, sNode.getNodeId());
                if (nType != null) {
                    dumpAPIName(64);

                    if (sNode.getType() == 0) {
                        dumpAPIValidate(64, true);
                    } else {
                        dumpAPIValidate(64, false);
                    }
                    dumpAPISetValidate(64, true);
                }

                if (nName != null) {
                    dumpAPIName(60);
                    if (nName.equals(sNode.getName())) {
                        dumpAPIValidate(60, true);
                    } else {
                        dumpAPIValidate(60, false);
                    }
                    dumpAPISetValidate(60, true);
                }
                if (nDesc != null) {
                    dumpAPIName(58);
                    if (nDesc.equals(sNode.getDesc())) {
                        dumpAPIValidate(58, true);
                    } else {
                        dumpAPIValidate(58, false);
                    }
                    dumpAPISetValidate(58, true);
                }
                double x = 0.0d;
                double y = 0.0d;
                // This local p hides the plan field for the rest of this block. Plan checks here
                // go through sNode.getPlan().
                Point p = null;

                dumpAPIName(63);
                p = sNode.getPosition();
                dumpAPISetValidate(63, true);
                x = p.x;
                y = p.y;
                // Position is compared only when either expected coordinate is positive. The int
                // casts are exact, because x and y came from int Point fields.
                if (nPositionX > 0 || nPositionY > 0) {
                    if (nPositionX == (int) x && nPositionY == (int) y) {
                        dumpAPIValidate(63, true);
                    } else {
                        dumpAPIValidate(63, false);
                    }
                }

                if (nName != null) {
                    // valV is read as triples of name, Plan and Long node id. Every matching
                    // triple is checked, so a name registered twice is checked twice.
                    for (int j = 0; j < valV.size(); j += 3) {
                        if (((String) valV.elementAt(j)).equals(nName)) {
                            dumpAPIName(62);
                            if (sNode.getPlan().getName().equals(((Plan) valV.elementAt(j + 1)).getName())) {
                                dumpAPIValidate(62, true);
                            } else {
                                dumpAPIValidate(62, false);
                            }
                            dumpAPISetValidate(62, true);

                            dumpAPIName(61);
                            if (sNode.getNodeId() == ((Long) valV.elementAt(j + 2)).longValue()) {
                                dumpAPIValidate(61, true);
                            } else {
                                dumpAPIValidate(61, false);
                            }
                            dumpAPISetValidate(61, true);

                        }
                    }
                }

                boolean tFlag = false;
                if (fName.size() > 0) {

                    dumpAPIName(74);
                    FormRef[] fr = sNode.getForms();
                    dumpAPISetValidate(74, true);

                    dumpAPIName(323);
                    dumpAPIName(324);

                    // fPath is indexed in step with fName and must be at least as long.
                    for (int i = 0; i < fName.size(); i++) {
                        for (int j = 0; j < fr.length; j++) {
                            if (((String) fName.elementAt(i)).equals(fr[j].getName())
                                    && ((fr[j].getPath()).equals((String) fPath.elementAt(i)))) {
                                tFlag = true;
                            } else {
                                tFlag = false;
                            }
                        }
                    }
                    dumpAPISetValidate(324, true);
                    dumpAPISetValidate(323, true);

                    // Only code 74 reflects the result. Codes 323 and 324 are reported valid on
                    // both paths.
                    if (tFlag) {
                        dumpAPIValidate(74, true);
                        dumpAPIValidate(324, true);
                        dumpAPIValidate(323, true);
                    } else {
                        dumpAPIValidate(74, false);
                        dumpAPIValidate(324, true);
                        dumpAPIValidate(323, true);
                    }
                }
            } else {
                // Reached when nName is null or no entry in v matches it.
                dumpToolError(5);
            }
            stck.removeAllElements();
        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();
            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();
                if (i == 0) {
                    dumpAPISetValidate(cApi, false);
                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(e);
        }
    }

}
