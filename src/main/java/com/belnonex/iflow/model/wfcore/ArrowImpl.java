/*
 * Exposes one arrow of a workflow plan by keeping only the owning PlanImpl and the arrow id; every
 * read and write finds the arrow's definition struct again through getMyStruct, a linear search of
 * the plan's process definition. Most setters require the plan to be in edit mode and write
 * straight into that struct. Changing the source or target node also goes through the plan's
 * ProcessDefinitionProxy and then notifies the plan through nodeChanged and arrowChanged. The
 * Arrow interface getters and several setters log any failure and return null, -1 or nothing,
 * while setName, setDesc, setPoints and the extended-attribute methods throw. Bend points are kept
 * as a comma-separated coordinate string in the struct's viewerScript.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Point;
import java.util.Enumeration;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements the interface for the workflow arrows.
 */
public class ArrowImpl implements Arrow {

    /**
     * Owning plan; it supplies the process definition struct, the edit-mode flag and the proxy.
     */
    private PlanImpl _plan;

    /**
     * Key used to find this arrow's struct; it is assigned only in the constructor.
     */
    private long _arrowId;

    /**
     * Do not use this constructor.
     */
    ArrowImpl() {
    }

    /**
     * Normal constructor for an arrow.
     * 
     * @param plan the plan owning the arrow
     * @param aId the arrow definition id
     */
    ArrowImpl(PlanImpl plan, long aId) throws ModelInternalException {
        Log.println(2, "ArrowImpl.<constructor>");
        _plan = plan;
        _arrowId = aId;
    }

    /**
     * Null or empty names fail with INVALID_INPUT_PARAMETER. Names longer than
     * MAX_ARROW_NAME_LENGTH fail with MAX_LENGTH_EXCEEDED, carrying a label, the name and the
     * limit as parameters.
     */
    static void validateArrowName(String name) throws ModelInternalException {
        Log.println(2, "ArrowImpl.validateArrowName");
        if (name != null && name.length() != 0) {
            if (name.length() > Arrow.MAX_ARROW_NAME_LENGTH) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
                sof.setParam(0,
                        "Arrow name");
                sof.setParam(1, name);
                sof.setParam(2, Integer.toString(Arrow.MAX_ARROW_NAME_LENGTH));
                Log.println(0, "ArrowImpl.validateArrowName: " + sof);
                throw sof;
            }
        } else {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "ArrowImpl.validateArrowName: " + sof);
            throw sof;
        }
    }

    /**
     * Only type 0 is accepted; any other value is reported as UNKNOWN_ARROW_TYPE with the number
     * as text.
     */
    static void validateArrowType(int type) throws ModelInternalException {
        Log.println(2, "ArrowImpl.validateArrowType");
        if (type != 0) {
            String arrowType = Integer.toString(type);
            ModelInternalException sof = new ModelInternalException(ErrorMessage.UNKNOWN_ARROW_TYPE,
                    arrowType);
            Log.println(0, "ArrowImpl.validateArrowType: " + sof);
            throw sof;
        }
    }

    /**
     * Gives uniform access to the arrow definition struct of this arrow within the plan's process definition.
     * 
     * @return the arrow definition struct
     * @throws ModelInternalException if the plan has no arrow with this id
     */
    ArrowDefinitionStruct getMyStruct() throws ModelInternalException {
        // Returns the element held in the arrowDefinitions array of the plan's struct. Setters
        // such as setDesc and setPoints change that returned object directly and make no proxy
        // call.
        ProcessDefinitionStruct pds = _plan.getMyStruct();
        int i;
        for (i = 0; i < pds.arrowDefinitions.length; i++) {
            if (pds.arrowDefinitions[i].arrowDefinitionId == _arrowId) { return pds.arrowDefinitions[i]; }
        }
        ModelInternalException sof = new ModelInternalException(ErrorMessage.ARROW_NOT_FOUND,
                String.valueOf(_arrowId));
        Log.println(0, "ArrowImpl.getMyStruct: " + sof);
        throw sof;
    }

    private void swallowException(Exception e, String context) {
        // Logs the failure with the arrow id and the caller's name; the caller then chooses the
        // fallback value.
        Log.println(0, "ArrowImpl.swallowException: " + _arrowId + ") in " + context + " : " + e);
    }

    public Plan getPlan() {
        Log.println(2, "ArrowImpl.getPlan");
        return _plan;
    }

    public Node getSourceNode() {
        Log.println(2, "ArrowImpl.getSourceNode");
        try {
            // The source node is resolved through the plan by the stored source activity id; any
            // failure gives null.
            return _plan.getNode(getMyStruct().srcActivityDefinitionId);
        }
        catch (Exception e) {
            swallowException(e, "getSourceNode");
            return null;
        }
    }

    public synchronized void setSourceNode(Node node) {
        Log.println(2, "ArrowImpl.setSourceNode");
        try {
            setSourceNodeE(node);
        }
        catch (Exception e) {
            swallowException(e, "setSourceNode");
        }
    }

    /**
     * Checks run in order: non-null node, node in a plan with the same id, plan in edit mode, and
     * a source that is not an exit node. Only after all pass is the definition changed.
     */
    private synchronized void setSourceNodeE(Node sourceNode) throws ModelException {
        Log.println(2, "ArrowImpl.setSourceNodeE");
        if (sourceNode == null) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
                    " setSourceNodeInstance: null passed in.");
            Log.println(0, "ArrowImpl.setSourceNodeE: " + sof);
            throw sof;
        }

        if (sourceNode.getPlan().getId() != _plan.getId()) {
            ModelInternalException mie = new ModelInternalException(ErrorMessage.ARROW_NODE_IN_SAME_PLAN);
            mie.setParam(0, _plan.getId());
            mie.setParam(1, sourceNode.getPlan().getId());
            throw mie;
        }

        if (!_plan.isInEditMode()) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.MODIFY_ARROW_FAILED);
            Log.println(0, "ArrowImpl.setSourceNodeE: " + sof);
            throw sof;
        }

        if (sourceNode.getType() == Node.TYPE_EXIT) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_SOURCE_NODE);
            Log.println(0, "ArrowImpl.setSourceNodeE: " + sof);
            throw sof;
        }

        ProcessDefinitionProxy pdProxy = _plan.getProxy();
        ArrowDefinitionStruct adsCopy = this.getMyStruct();
        // The new source id is written into the plan's struct before the proxy call, so it stays
        // set even if the proxy call fails.
        adsCopy.srcActivityDefinitionId = sourceNode.getNodeId();
        try {
            pdProxy.modifyArrowDefinition(adsCopy, null);
        }
        catch (Exception sof) {
            // Only IflowException failures are rethrown, wrapped in ModelInternalException; any
            // other exception is dropped, and the plan notifications below still run.
            if (sof instanceof IflowException) {
                ModelInternalException mie = new ModelInternalException(sof);
                throw mie;
            }
        }

        // The plan is told about both the new source node and this arrow once the change is made.
        _plan.nodeChanged(sourceNode);
        _plan.arrowChanged(this);
    }

    /**
     * Mirrors setSourceNodeE for the target end. A start node is rejected as a target, and the
     * proxy receives " " as its second argument instead of null.
     */
    private synchronized void setTargetNodeE(Node targetNode) throws ModelException {
        Log.println(2, "ArrowImpl.setTargetNodeE");
        if (targetNode == null) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
                    " setSourceNodeInstance: null passed in.");
            Log.println(0, "ArrowImpl.setTargetNodeE: " + sof);
            throw sof;
        }

        if (targetNode.getPlan().getId() != _plan.getId()) {
            ModelInternalException mie = new ModelInternalException(ErrorMessage.ARROW_NODE_IN_SAME_PLAN);
            mie.setParam(0, _plan.getId());
            mie.setParam(1, targetNode.getPlan().getId());
            throw mie;
        }

        if (!_plan.isInEditMode()) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.MODIFY_ARROW_FAILED);
            Log.println(0, "ArrowImpl.setTargetNodeE: " + sof);
            throw sof;
        }

        if (targetNode.getType() == Node.TYPE_START) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_TARGET_NODE);
            Log.println(0, "ArrowImpl.setTargetNodeE: " + sof);
            throw sof;
        }

        ProcessDefinitionProxy pdProxy = _plan.getProxy();

        ArrowDefinitionStruct adsCopy = this.getMyStruct();
        adsCopy.targetActivityDefinitionId = targetNode.getNodeId();
        try {
            pdProxy.modifyArrowDefinition(adsCopy, " ");
        }
        catch (Exception sof) {
            if (sof instanceof IflowException) {
                ModelInternalException mie = new ModelInternalException(sof);
                throw mie;
            }
        }

        _plan.nodeChanged(targetNode);
        _plan.arrowChanged(this);
    }

    public Node getTargetNode() {
        Log.println(2, "ArrowImpl.getTargetNode");
        try {
            return _plan.getNode(getMyStruct().targetActivityDefinitionId);
        }
        catch (Exception e) {
            swallowException(e, "getTargetNode");
            return null;
        }
    }

    /**
     * Public entry point; any failure from setTargetNodeE is only logged, so callers cannot tell
     * whether the target changed.
     */
    public synchronized void setTargetNode(Node node) {
        Log.println(2, "ArrowImpl.setTargetNode");
        try {
            setTargetNodeE(node);
        }
        catch (Exception e) {
            swallowException(e, "setTargetNode");
        }
    }

    public long getArrowId() {
        Log.println(2, "ArrowImpl.getArrowId");
        return _arrowId;
    }

    public String getName() {
        Log.println(2, "ArrowImpl.getName");
        try {
            return getMyStruct().label;
        }
        catch (Exception e) {
            swallowException(e, "getName");
            return null;
        }
    }

    public String getDesc() {
        Log.println(2, "ArrowImpl.getDesc");
        try {
            return getMyStruct().description;
        }
        catch (Exception e) {
            swallowException(e, "getDesc");
            return null;
        }
    }

    /**
     * After the edit-mode and name checks, stores the new label. When the label actually changes,
     * it renames the matching branch spec labels (only if the source node supports condition
     * specs) and the voting rule on the source node.
     */
    public synchronized void setName(String arrowName) throws ModelInternalException {
        Log.println(2, "ArrowImpl.setName");
        if (!_plan.isInEditMode()) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "ArrowImpl.setName: " + sof);
            throw sof;
        }
        validateArrowName(arrowName);

        // The old label must be read before it is overwritten, because the source node's branch
        // specs and voting rules are renamed from it.
        String oldName = getMyStruct().label;
        String newName = arrowName;

        getMyStruct().label = arrowName;
        Node sourceNode = getSourceNode();

        if (!oldName.equals(newName)) {
            // The source node is assumed to be a NodeImpl; getSourceNode returns null on failure,
            // which would make this cast and call fail.
            if (((com.belnonex.iflow.model.wfcore.NodeImpl)sourceNode).supportConditionSpec()) {
                ((com.belnonex.iflow.model.wfcore.NodeImpl)sourceNode).modifyBranchSpecLabel(oldName, newName);
            }
            ((com.belnonex.iflow.model.wfcore.NodeImpl)sourceNode).modifyVotingRule(oldName, newName);
        }
        _plan.arrowChanged(this);
    }

    /**
     * Requires edit mode and a non-null description no longer than MAX_ARROW_DESCRIPTION_LENGTH;
     * an empty string is accepted. Unlike setName, it does not call arrowChanged.
     */
    public void setDesc(String description) throws ModelInternalException {
        Log.println(2, "ArrowImpl.setDesc");
        if (!_plan.isInEditMode()) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "ArrowImpl.setDesc: " + sof);
            throw sof;
        }
        if (description == null) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
                    "Invalid description: " + description);
            Log.println(0, "ArrowImpl.setDesc: " + sof);
            throw sof;
        }
        if (description.length() > Arrow.MAX_ARROW_DESCRIPTION_LENGTH) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            sof.setParam(0,
                    "Arrow desc");
            sof.setParam(1, description);
            sof.setParam(2, Integer.toString(Arrow.MAX_ARROW_DESCRIPTION_LENGTH));
            Log.println(0, "ArrowImpl.setDesc: " + sof);
            throw sof;
        }

        getMyStruct().description = description;
    }

    public Point getStartPoint() {
        Log.println(2, "ArrowImpl.getStartPoint");
        try {
            int x = getMyStruct().posX1;
            int y = getMyStruct().posY1;
            return new Point(x, y);
        }
        catch (Exception e) {
            swallowException(e, "getStartPoint");
            return null;
        }
    }

    public synchronized void setStartPoint(Point pos) {
        Log.println(2, "ArrowImpl.setStartPoint");
        try {
            if (!_plan.isInEditMode()) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "ArrowImpl.setStartPoint: " + sof);
                throw sof;
            }
            // Coordinates are stored as short, so anything outside -32768..32767 is rejected
            // instead of wrapping; for example x = 40000 would otherwise become -25536. As in
            // setEndPoint, the rejection is only logged by the catch below.
            if (pos.x < Short.MIN_VALUE || pos.x > Short.MAX_VALUE) { throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER); }

            if (pos.y < Short.MIN_VALUE || pos.y > Short.MAX_VALUE) { throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER); }
            getMyStruct().posX1 = (short) pos.x;
            getMyStruct().posY1 = (short) pos.y;
        }
        catch (Exception e) {
            swallowException(e, "setStartPoint");
        }
    }

    public Point getEndPoint() {
        Log.println(2, "ArrowImpl.getEndPoint");
        try {
            int x = getMyStruct().posX2;
            int y = getMyStruct().posY2;
            return new Point(x, y);
        }
        catch (Exception e) {
            swallowException(e, "getEndPoint");
            return null;
        }
    }

    public synchronized void setEndPoint(Point pos) {
        Log.println(2, "ArrowImpl.setEndPoint");
        try {
            if (!_plan.isInEditMode()) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
                Log.println(0, "ArrowImpl.setEndPoint: " + sof);
                throw sof;
            }
            // Out-of-range values are rejected silently: the exception is swallowed and the
            // stored data stay unchanged.
            if (pos.x < Short.MIN_VALUE || pos.x > Short.MAX_VALUE) {
                throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            }

            if (pos.y < Short.MIN_VALUE || pos.y > Short.MAX_VALUE) {
                throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            }

            getMyStruct().posX2 = (short) pos.x;
            getMyStruct().posY2 = (short) pos.y;
        }
        catch (Exception e) {
            swallowException(e, "setEndPoint");
        }
    }

    public int getType() {
        Log.println(2, "ArrowImpl.getType");
        try {
            // -1 stands for a failed lookup.
            return (int) getMyStruct().arrowTypeId;
        }
        catch (Exception e) {
            swallowException(e, "getType");
            return -1;
        }
    }

    /**
     * Writes the type without an edit-mode check or validateArrowType; validation is left to
     * callers.
     */
    synchronized void setType(int type) {
        try {
            getMyStruct().arrowTypeId = type;
        }
        catch (Exception e) {
            swallowException(e, "setType");
        }
    }

    /**
     * An overload taking Arrow rather than an override of Object.equals; it compares arrow ids
     * only, and a null argument throws.
     */
    public boolean equals(Arrow arrow) {
        Log.println(2, "ArrowImpl.equals");
        return _arrowId == arrow.getArrowId();
    }

    /**
     * Gets the list of points that comprise the arrow.
     * 
     * @return the points, or null if none are stored
     */
    public Point[] getPoints() {
        Log.println(2, "ArrowImpl.getPoints");
        try {
            return getPointsArray(getMyStruct().viewerScript);
        }
        catch (Exception e) {
            swallowException(e, "getPoints");
            return null;
        }
    }

    /**
     * Sets the list of points that comprise the arrow.
     * 
     * @param points
     */
    public void setPoints(Point[] points) throws ModelInternalException {
        // Validation order: non-null array, then each point non-null and within short range, then
        // edit mode, then at most 24 points. An empty array is stored as an empty string, after
        // which getPoints returns null and getPointCount returns 0.
        Log.println(2, "ArrowImpl.setPoints");
        if (points == null) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "ArrowImpl.setPoints: " + sof);
            throw sof;
        }

        for (int i = 0; i < points.length; i++) {
            if (points[i] == null) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
                Log.println(0, "ArrowImpl.setPoints: " + sof);
                throw sof;
            }
            if (points[i].x < Short.MIN_VALUE || points[i].x > Short.MAX_VALUE) { throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER); }

            if (points[i].y < Short.MIN_VALUE || points[i].y > Short.MAX_VALUE) { throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER); }
        }

        if (!_plan.isInEditMode()) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
            Log.println(0, "ArrowImpl.setPoints: " + sof);
            throw sof;
        }
        // 24 points is the stored maximum; more points fail with MAX_ARROW_POINTS_EXCEEDED and
        // leave viewerScript unchanged.
        if (points.length <= 24) {
            String _corners = getStringifiedPoints(points);
            getMyStruct().viewerScript = _corners;
        } else {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_ARROW_POINTS_EXCEEDED,
                    "Count = " + points.length);
            Log.println(0, "ArrowImpl.setPoints: " + sof);
            throw sof;
        }
    }

    /**
     * Gets the stringified version of the points array.
     * 
     * @param points
     * @return comma separated x,y coordinates
     */
    private String getStringifiedPoints(Point[] points) {
        Log.println(2, "ArrowImpl.getStringifiedPoints");
        // Example: points (10,20) and (30,40) become "10,20,30,40"; each coordinate is cast to
        // short before it is appended.
        StringBuffer sPoints = new StringBuffer("");
        if (points != null && points.length > 0) {
            Point p = new Point();
            p = points[0];
            sPoints.append((short) p.getX());
            sPoints.append(",");
            sPoints.append((short) p.getY());
            for (int i = 1; i < points.length; i++) {
                p = points[i];
                sPoints.append(",");
                sPoints.append((short) p.getX());
                sPoints.append(",");
                sPoints.append((short) p.getY());
            }
        }
        return sPoints.toString();
    }

    /**
     * De-stringifies the string to get a points array.
     * 
     * @param sPoints
     * @return the points, or null for a null or empty string
     */
    private Point[] getPointsArray(String sPoints) {
        Log.println(2, "ArrowImpl.getPointsArray");
        Point[] points = null;
        if (sPoints != null && sPoints.length() > 0) {
            StringTokenizer stok = new StringTokenizer(sPoints, ",");
            // Two tokens make one point, so "10,20,30,40" has 4 tokens and gives 2 points.
            int numPoints = (stok.countTokens() + 1) / 2;
            points = new Point[numPoints];
            int x;
            int y;
            String coord = "";
            int ipoint = 0;
            // tokens come in x,y pairs
            while (stok.hasMoreTokens()) {
                coord = stok.nextToken();
                // A non-numeric token throws NumberFormatException, which getPoints catches and
                // turns into null.
                x = (new Integer(coord)).intValue();
                coord = stok.nextToken();
                y = (new Integer(coord)).intValue();
                points[ipoint] = new Point(x, y);
                ipoint++;
            }
        }
        return points;
    }

    public int getPointCount() {
        Log.println(2, "ArrowImpl.getPointCount");
        // Returns 0 both when no points are stored and when reading them fails.
        int iCount = 0;
        Point[] _corners = getPoints();
        if (_corners != null) {
            iCount = _corners.length;
        }
        return iCount;
    }
    
    /**
     * Gets the Extended Attributes
     * @return the Extended Attributes
     * @throws ModelException
     */
    public Document getExtendedAttributes() throws ModelException {
        // Returns null when no extended attributes are stored; parse failures are wrapped in
        // FAIL_TO_GET_EXTENDED_ATTRS.
        try {
            Document extendedAttrs = null;
            if (getMyStruct().extendedAttributes != null) {
                extendedAttrs = DOMUtils.convertStringToDocument(getMyStruct().extendedAttributes, false, false);
            }
            
            return extendedAttrs;
        } catch (Exception e) {
            throw new ModelException(ErrorMessage.FAIL_TO_GET_EXTENDED_ATTRS, e);
        }
    }
    
    /**
     * Sets the Extended Attributes
     * @param attrs the document containing the new extended attributes
     * @throws ModelException
     */
    public void setExtendedAttributes(Document attrs) throws ModelException {
        // The root element must be ExtendedAttributes and every child element must be
        // ExtendedAttribute. The string is stored only after the whole check passes, and no
        // edit-mode check is made.
        try {
            // Check the XML structure
            Element attrRoot = attrs.getDocumentElement();
            if (!attrRoot.getTagName().equals("ExtendedAttributes")) {
                throw new ModelException(ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS);
            } else {
                Enumeration childElements = DOMUtils.getChildElements(attrRoot);
                while (childElements.hasMoreElements()) {
                    Element element = (Element) childElements.nextElement();
                    if (element.getTagName() != null && !element.getTagName().equals("ExtendedAttribute")) {
                        throw new ModelException(ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS);
                    }
                }
            }
            
            getMyStruct().extendedAttributes = DOMUtils.convertDomToString(attrs);
            
        } catch (Exception e) {
            // Every failure, including a null document and the ModelExceptions thrown above, is
            // rewrapped here as FAIL_TO_SET_EXTENDED_ATTRS.
            throw new ModelException(ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS, e);
        }
    }

}
