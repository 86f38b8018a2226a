package com.belnonex.iflow.svg;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.QuickForm;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Helper class for rendering plans.
 */
public class SVGRender {
    /** Represents the smallest plan size */
    public static final int XMIN = 290;
    public static final int YMIN = 290;
    
    /** Represents the area around nodes of the border on the x axis */
    public static final int XMARGIN = 55;
    
    /** Represents the area around nodes of the border on the y axis */
    public static final int YMARGIN = 34;
    
    /** average character length in pixels. Used for wrapping text. Ensure that this is a bit smaller than actual to avoid overlap*/
    private static final int AVG_CHR_LENGTH = 8;
    /** line height in pixels */
    private static final int LINE_HEIGHT = 12;

    /**
     * Returns the smallest x,y point that can enclose all the nodes in the
     * plan.
     * 
     * @param plan
     *            the plan to calculate the extents for
     * @return the smallest box that can hold the plan nodes
     */
    public static Point calculateExtents(final Plan plan)
	    throws ModelException {
	// Starting at XMIN, YMIN keeps the result at least 290 by 290, even for a plan with no nodes;
	// nodes can only enlarge it.
	Point ret = new Point(XMIN, YMIN);

	Node[] allNodes = plan.getNodes();
	int last = allNodes.length;

	for (int i = 0; i < last; i++) {
	    Node aNode = allNodes[i];
	    Point p = aNode.getPosition();
	    // Each position is padded by the margins. For example, a node at (300,100) gives
	    // (355,290), because 134 is below YMIN.
	    if (p.x + XMARGIN > ret.x) {
		ret.x = p.x + XMARGIN;
	    }
	    if (p.y + YMARGIN > ret.y) {
		ret.y = p.y + YMARGIN;
	    }
	}

	return ret;
    }

    /**
     * Writes out the SVG definition for a node (inc elipse and name text)
     * 
     * @param out
     *            The writer to write output to.
     * @param aNode
     *            The node to write
     */
    public static void nodeDefinition(Writer out, Node aNode) throws Exception {
	SVGNode svg = createSVGNode(aNode);

	svg.output(out);
    }
    
    /**
     * Writes out the SVG definition for a node with status info
     * (inc elipse and name text)
     * 
     * @param out
     *            The writer to write output to.
     * @param aNode
     *            The node to write
     * @param state
     *            Status of the node
     */
    public static void nodeDefinition(Writer out, Node aNode, int state)
            throws Exception {
        SVGNode svg = createSVGNode(aNode);
        
        // The colour must be set before output, since output writes the fill straight away.
        svg.setFillColour(statusColour(state));
        svg.output(out);
    }
    
    /**
     * Write out the SVG description for all outgoing arrows from node aNode
     * @param out the stream to write to
     * @param aNode the source node for outgoing arrows
     * @throws Exception
     */
    public static void arrowDefinitions(Writer out, Node aNode)
	throws Exception {
        
        Arrow[] az = aNode.getOutgoingArrows();

        for (int i = 0; i < az.length; i++) {
            Arrow aArrow = az[i];
            
            Point startPoint = aArrow.getStartPoint();
            Point endPoint = aArrow.getEndPoint();
            
            Point[] pz = aArrow.getPoints();
            
            // The polyline always runs start point, then any bend points in order, then end point,
            // so it has at least two points.
            if (pz==null || pz.length==0) {
                pz = new Point[2];
                pz[0] = startPoint;
                pz[1] = endPoint;
            } else {
                Point[] tmp = new Point[pz.length + 2];
                tmp[0] = startPoint;
                tmp[tmp.length - 1] = endPoint;
                System.arraycopy(pz, 0, tmp, 1, pz.length);
                pz = tmp;
            }
            
            // Any end point outside its node's box is replaced by a point on that node's outline;
            // pz is changed in place.
            pz = ensureIntersection(aNode, aArrow.getTargetNode(), pz);
            
            // Decoration follows the source node's type, not the target's.
            SVGArrow svg = new SVGArrow(pz, aArrow.getName(), isDecorated(aNode));
            svg.output(out);
        }        
    }
    
    /**
     * Write out the SVG description for all extended attributes.
     * <p>Note: Currently ExtendedAttributes only supports swim lanes</p>
     * @param out the stream to write to
     * @param attributes the DOM Document header
     * @throws Exception
     */
    public static void extendedAttributes(Writer out, Document attributes)
            throws Exception {
        // A null document writes nothing.
        if (attributes ==null) {
            return;
        }
        
        NodeList xAtt = attributes.getElementsByTagName("ExtendedAttribute");
        
        for (int i = 0; i < xAtt.getLength(); i++) {
            org.w3c.dom.Node att = xAtt.item(i);

            org.w3c.dom.Node name = att.getAttributes().getNamedItem("Name");

            if (name.getNodeValue().equals("SWIM_LANES")) {
                NodeList children = att.getChildNodes();

                for (int k = 0; k < children.getLength(); k++) {
                    org.w3c.dom.Node allLanes = children.item(k);

                    // laneNo restarts at 0 for each SWIM_LANES element, and only SWIM_LANE
                    // children advance it, giving ids such as swimlanefill1.
                    if (allLanes.getNodeName().equals("SWIM_LANES")) {
                        org.w3c.dom.Node lane = allLanes.getFirstChild();
                        int laneNo = 0;

                        while (lane != null) {
                            if (lane.getNodeName().equals("SWIM_LANE")) {
                                String laneName = lane.getAttributes()
                                        .getNamedItem("Name").getNodeValue();
                                // These defaults apply when a child element is absent: origin,
                                // white, type 1 and zero size.
                                String laneX = "0";
                                String laneY = "0";
                                String laneR = "255";
                                String laneG = "255";
                                String laneB = "255";
                                String laneType = "1";
                                String laneWidth = "0";
                                String laneHeight = "0";

                                NodeList elements = lane.getChildNodes();
                                laneNo++;

                                for (int j = 0; j < elements.getLength(); j++) {
                                    org.w3c.dom.Node element = elements.item(j);
                                    String elementName = element.getNodeName();

                                    if (elementName.equals("CoordinateX")) {
                                        laneX = element.getFirstChild()
                                                .getNodeValue();
                                    } else if (elementName
                                            .equals("CoordinateY")) {
                                        laneY = element.getFirstChild()
                                                .getNodeValue();
                                    } else if (elementName.equals("Width")) {
                                        laneWidth = element.getFirstChild()
                                                .getNodeValue();
                                    } else if (elementName.equals("Height")
                                            || elementName.equals("Heigth")) {
                                        laneHeight = element.getFirstChild()
                                                .getNodeValue();
                                    } else if (elementName.equals("ColorR")) {
                                        laneR = element.getFirstChild()
                                                .getNodeValue();
                                    } else if (elementName.equals("ColorG")) {
                                        laneG = element.getFirstChild()
                                                .getNodeValue();
                                    } else if (elementName.equals("ColorB")) {
                                        laneB = element.getFirstChild()
                                                .getNodeValue();
                                    } else if (elementName.equals("Type")) {
                                        laneType = element.getFirstChild()
                                                .getNodeValue();
                                    }
                                }
                                String fillUrl = (new StringBuffer()
                                        .append("swimlanefill")
                                        .append(Integer.toString(laneNo))
                                        .toString());
                                out
                                        .write("<linearGradient id=\"" + fillUrl);

                                // Type "1" gives a horizontal gradient, white at the right fading
                                // to the lane colour at the left. Any other type runs bottom
                                // (white) to top (colour).
                                if (laneType.equals("1")) {
                                    out.write("\" x1=\"100%\" y1=\"50%"
                                            + "\" x2=\"0%\" y2=\"50%\">\n");
                                } else {
                                    out.write("\" x1=\"50%\" y1=\"100%"
                                            + "\" x2=\"50%\" y2=\"0%\">\n");
                                }

                                out
                                        .write("<stop stop-color=\"#FFFFFF\""
                                                + " offset=\"0%\" />\n");
                                // each colour component as two hex digits
                                out.write("<stop stop-color=\"#"
                                        + String.format("%02x", Integer
                                                .parseInt(laneR))
                                        + String.format("%02x", Integer
                                                .parseInt(laneG))
                                        + String.format("%02x", Integer
                                                .parseInt(laneB))
                                        + "\" offset=\"100%\" />\n");
                                // The gradient is written before the rect that refers to it by id.
                                out.write("</linearGradient>\n");
                                // These parses throw NumberFormatException on a non-integer value,
                                // before either rect is written.
                                int lh = Integer.parseInt(laneHeight);
                                int lw = Integer.parseInt(laneWidth);
                                int x = Integer.parseInt(laneX);
                                int y = Integer.parseInt(laneY);
                                out.write("<rect x=\"" + laneX + "\" y=\""
                                        + laneY + "\" width=\"" + laneWidth
                                        + "\" height=\"" + laneHeight
                                        + "\" class=\"swimlane\""
                                        + " style=\"fill: url(#" + fillUrl
                                        + ");\" />\n");
                                out.write("<rect x=\"" + laneX + "\" y=\""
                                        + laneY + "\" width=\"");

                                // The grey title bar is 20 pixels wide down the left for type "1",
                                // otherwise 20 pixels high across the top.
                                if (laneType.equals("1")) {
                                    out.write("20\" height=\"" + laneHeight);
                                } else {
                                    out.write(laneWidth + "\" height=\"20");
                                }

                                out.write("\" style=\"fill:#C0C0C0;\" />\n");

                                out.write("<text x=\"");

                                // Type "1" puts the label at x 15 and the lane's vertical middle,
                                // e.g. y 100 with height 200 gives 200. Other types centre it
                                // horizontally at y 15.
                                if (laneType.equals("1")) {
                                    out.write("15\" y=\""
                                            + Integer.toString(y + (lh / 2)));
                                } else {
                                    out.write(Integer.toString(x + (lw / 2)));
                                    out.write("\" y=\"15");
                                }

                                out.write("\" class=\"swimlanetext\">");

                                QuickForm.writeHtml(out, laneName);

                                out.write("</text>\n");
                            }

                            lane = lane.getNextSibling();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Checks for any points that are not on the periphery of the node and calculates the intersection point
     */
    private static Point[] ensureIntersection(Node startNode, Node endNode, Point[] pz) throws Exception {
        int endPoint = pz.length - 1;
        SVGNode svgStart = createSVGNode(startNode);
        SVGNode svgEnd = createSVGNode(endNode);
        // With only two points, each end is aimed at the other node's centre. Otherwise it is
        // aimed at the neighbouring bend point, so the end segment meets the outline along its own
        // direction.
        if (!svgStart.intersects(pz[0])) {
            if (pz.length == 2) {
                pz[0] = svgStart.getIntersection(svgEnd.getLocation());                                        
            } else {
                pz[0] = svgStart.getIntersection(pz[1]);                                        
            }
        }
        if (!svgEnd.intersects(pz[endPoint])) {
            if (pz.length == 2) {
                pz[endPoint] = svgEnd.getIntersection(svgStart.getLocation());                                        
            } else {
                pz[endPoint] = svgEnd.getIntersection(pz[endPoint-1]);                                        
            }                            
        }
        return pz;
    }

    /**
     * Builds the shape from the node's type code; type 2 and any code not listed fall to the
     * default ActivityNode.
     */
    public static SVGNode createSVGNode(Node aNode) throws Exception {
	SVGNode svg = null;

	int nodeType = aNode.getType();
	Point ap = aNode.getPosition();

	switch (nodeType) {
	case Node.TYPE_START:
	    svg = new CircleNode(ap, "Start");
	    break;

	case Node.TYPE_EXIT:
	    svg = new CircleNode(ap, aNode.getName(), "exitnode");
	    break;
	    
        case Node.TYPE_CONDITION:
            // Custom types are matched by full class-name string. An unknown name, or a
            // ModelInternalException while reading it, falls back to the plain shape for that
            // code.
            if (aNode.isCustomNodeType()) {
                try {
                    String type = aNode.getCustomNodeType();
                    if (type.equals("com.belnonex.iflow.gui.planview.UIComplexCondition")){
                        svg = new ComplexConditionalNode(ap);
                    }else{
                        svg = new ConditionalNode(ap);
                    }
                    
                } catch (ModelInternalException e1) {
                    e1.printStackTrace();
                    svg = new ConditionalNode(ap);
                }
            }else{
                svg = new ConditionalNode(ap);
            }
            break;
		    
	case Node.TYPE_AND:
	    svg = new AndConditionalNode(ap);
	    break;
	    
	case Node.TYPE_OR:
	    if (aNode.isCustomNodeType()) {
	        try {
	            String type = aNode.getCustomNodeType();
	            if (type.equals("com.belnonex.iflow.gui.planview.UICustomEmail")){
	                svg = new EmailNode(ap);
	            }else if (type.equals("com.belnonex.iflow.gui.planview.UICustomDB")){
	                svg = new DbNode(ap);
	            }else if (type.equals("com.belnonex.iflow.gui.planview.UICustomWebService")){
                    svg = new WebServiceNode(ap);
                }else{
	                svg = new OrConditionalNode(ap);
	            }
	            
            } catch (ModelInternalException e1) {
                e1.printStackTrace();
                svg = new OrConditionalNode(ap);
            }
	    }else{
	        svg = new OrConditionalNode(ap);
	    }
	    break;

	case Node.TYPE_SUB_PROCESS:
	    svg = new SubProcessNode(ap, aNode.getName());
	    break;

	case Node.TYPE_DELAY:
	    svg = new DelayNode(ap);
	    break;

	case Node.TYPE_CHAINED_PROCESS:
	    svg = new ChainedProcessNode(ap, aNode.getName());
	    break;

	case Node.TYPE_REMOTE_SUB_PROCESS:
	    svg = new RemoteProcessNode(ap, aNode.getName());
	    break;
	    
	case Node.TYPE_VOTING_ACTIVITY:
	    // role is in scope for the whole switch body, so the default branch reuses it after
	    // assigning null.
	    String role = null;
	    
	    if (aNode.supportRole()) {
	        role = aNode.getRole();
	    }
	    
	    svg = new VotingNode(ap, aNode.getName(), role);
	    break;

	default:
	    
	    role = null;
	    
        if (aNode.supportRole()) {
            role = aNode.getRole();
        }
	    
	    svg = new ActivityNode(ap, aNode.getName(), role);
	    break;

	}

	return svg;
    }

    /**
     * Creates a human readable version of the plan layout
     * 
     * @param plan
     *            the plan to process
     * @return a string containing the layout information
     */
    public static String debug(final Plan plan) throws ModelException {
	StringBuffer ret = new StringBuffer();

	Point p = calculateExtents(plan);

	Node[] allNodes = plan.getNodes();
	int last = allNodes.length;

	ret.append("Extents: " + p.x + "," + p.y + "\n");

	for (int i = 0; i < last; i++) {
	    Node aNode = allNodes[i];
	    p = aNode.getPosition();

	    // Nodes without a name are listed as "Node".
	    if (aNode.getName() != null) {
		ret.append(aNode.getName());
	    } else {
		ret.append("Node");
	    }

	    ret.append(": " + p.x + "," + p.y + "\n");

	    Arrow[] az = aNode.getOutgoingArrows();
	    int last2 = az.length;

	    for (int j = 0; j < last2; j++) {
		Arrow aArrow = az[j];

		ret.append("-> " + aArrow.getName());

		Point startPoint = aArrow.getStartPoint();
		Point endPoint = aArrow.getEndPoint();

		// Each arrow line reads "-> name(sx,sy ex,ey)", followed by any bend points.
		ret.append("(" + startPoint.x + "," + startPoint.y + " "
			+ endPoint.x + "," + endPoint.y + ")");

		Point[] pz = aArrow.getPoints();

		if (pz != null) {
		    int last3 = pz.length;
		    for (int k = 0; k < last3; k++) {
			ret.append(" " + pz[k].x + "," + pz[k].y);
		    }
		}

		ret.append("\n");
	    }
	}

	return ret.toString();
    }
    
    /**
     * Define if a node should be decorated with a greyed background box
     * (to make text more obvious)
     * @param aNode node to check
     * @return true if the node is decorated, otherwise false.
     */
    private static boolean isDecorated(Node aNode) {
        // These are the codes createSVGNode draws as text boxes: the default activity (2), remote,
        // chained and sub process, and voting nodes.
        switch (aNode.getType()) {
        case Node.TYPE_ACTIVITY:
        case Node.TYPE_REMOTE_SUB_PROCESS:
        case Node.TYPE_CHAINED_PROCESS:
        case Node.TYPE_SUB_PROCESS:
        case Node.TYPE_VOTING_ACTIVITY:
            return true;
        default:
            return false;
        }    	
    }
    
    /**
     * wrap the status definition with the SVG color
     * @param state status of the node
     * @return the SVG colour name for the status
     */
    public static String statusColour(int state) {
        // States not listed map to orange.
        String colour = "orange";
        
        switch (state) {
            case 4:
                colour = "yellow";
                break;
            case 5:
                colour = "lightcyan";
                break;                
            case 0:
                colour = "white";
                break;
            case 10:
                colour = "crimson";      
                break;                
            case 3:
                colour = "springgreen";      
                break;                                
            default:
                colour = "orange";
                break;
        }
        
        return colour;
    }
    
    /**
     * Get's the point of intersection between two lines. The line are assumed to go on past the actual
     * values passed in through the provided points
     * @param p1 first point on first line
     * @param p3 first point on second line
     * @param p2 second point on first line
     * @param p4 second point on second line
     * @return the point of intersection between the two lines
     */
    public static Point getIntersection(Point p1, Point p2, Point p3, Point p4) {
        // Line 1 runs through p1 and p2, line 2 through p3 and p4, and ub is the position along p3
        // to p4. E.g. (0,0)-(10,10) against (0,10)-(10,0): denominator -200, numeratorB -100, ub
        // 0.5, giving (5,5).
        double denominator = (p4.y - p3.y)*(p2.x - p1.x) - (p4.x - p3.x)*(p2.y - p1.y);
        double numeratorA = (p4.x - p3.x)*(p1.y-p3.y) - (p4.y - p3.y)*(p1.x-p3.x);
        double numeratorB = (p2.x - p1.x)*(p1.y-p3.y) - (p2.y - p1.y)*(p1.x-p3.x);
        
        // Parallel lines give a zero denominator, so ub is infinite or NaN. The int casts then
        // turn infinity into Integer.MAX_VALUE or MIN_VALUE and NaN into 0.
        double ub = numeratorB / denominator;
        
        double dx = p3.x + (ub * (p4.x-p3.x));
        double dy = p3.y + (ub * (p4.y-p3.y));
        
        // The casts truncate toward zero rather than round.
        return new Point((int)dx, (int)dy);
    }
    
    /** 
     * Gets the dimensions of a line passing through a centre (or no point p)
     * which is inside a box of size xOff by yOff with a direction in the
     * same direction as the line made between point a and p
     * @param a Point to gain direction from
     * @param p centre point to find line through
     * @param xOff width of box
     * @param yOff height of box
     */
    public static Point[] getLine(Point a, Point p, int xOff, int yOff) {
        Point[] ret = new Point[2];
         
        // Equal x values give an infinite slope, which still compares correctly and picks the top
        // or bottom edge. Equal points give NaN, which fails both tests and picks a side edge.
        float slope = (float)(p.y - a.y) / (float)(p.x - a.x);
         
        // The line leaves through the top or bottom edge when it is steeper than the box diagonal
        // yOff/xOff, otherwise through a side. E.g. xOff 40, yOff 25, a (0,0), p (100,100): slope
        // 1 exceeds 0.625, so the top edge at y 75 is returned.
        if (((float) yOff / (float) xOff < slope) || 
                slope < (float)-yOff / (float)xOff) {
           // SVG y grows downward, so a above p means the line enters through the top edge.
           if (a.y < p.y) {
               ret[0] = new Point(p.x - xOff, p.y - yOff);
               ret[1] = new Point(p.x + xOff, p.y - yOff);
           }else {
               ret[0] = new Point(p.x - xOff, p.y + yOff);
               ret[1] = new Point(p.x + xOff, p.y + yOff);                
           }            
        }else if (a.x < p.x) {
            ret[0] = new Point(p.x - xOff, p.y - yOff);
            ret[1] = new Point(p.x - xOff, p.y + yOff);
        }else {
            ret[0] = new Point(p.x + xOff, p.y - yOff);
            ret[1] = new Point(p.x + xOff, p.y + yOff);            
        }
        
        return ret;
    }

    /**
     * Finds the point of an elipse that is on the line between the center of
     * the elipse and the point provided
     */
    public static Point getIntersection(Point c, Point p, int r) {
        // Returns the point at distance r from c towards p, since u reduces to r over the length
        // from c to p. E.g. c (0,0), p (30,40), r 25: length 50, u 0.5, result (15,20).
        int dx = p.x - c.x;
        int dy = p.y - c.y;

        double a = (dx * dx) + (dy * dy);
        double b = -(r * r);

        double n = Math.sqrt(-4 * a * b);
        double d = 2 * a;

        double u = n / d;

        // If p equals c, u is NaN and both casts give 0, so the result is (0,0).
        int ux = (int) (c.x + u * dx);
        int uy = (int) (c.y + u * dy);

        return new Point(ux, uy);
    }

    /**
     * Outputs some text that is contained within a bounding rectangle.
     * 
     * @param p1
     *            upper left location of the svg block
     * @param p2
     *            lower right location of the svg block
     */
    public static void svgText(Writer out, String s, Point p1, Point p2)
	    throws Exception {

	String whiteSpace = " \t\n";
	// Line capacity in characters; e.g. 80 pixels wide gives 10.
	int lineLength = (p2.x - p1.x) / AVG_CHR_LENGTH;

	ArrayList lines = new ArrayList();
	int i = 0, j = 0, k = 0;
	// k marks the start of the current line and j the last whitespace seen. A line ends once it
	// reaches lineLength characters, or at a newline.
	for (; i < s.length(); i++) {
	    int ch = s.charAt(i);

	    if (whiteSpace.indexOf(ch) != -1) {
		j = i;
	    }

	    if (((i - k) >= lineLength) || ch == '\n') {
		// No whitespace since the line began, so the word is cut at the current character.
		if (j == k) {
		    j = i;
		}

		ch = s.charAt(j);

		String line = s.substring(k, j);
		lines.add(line);

		// The whitespace at the break is dropped rather than starting the next line.
		if (whiteSpace.indexOf(ch) != -1) {
		    j++;
		}

		k = j;
	    }
	}

	// The remainder always becomes the last line, so an empty string still yields one empty tspan.
	String line = s.substring(k, i);
	lines.add(line);

	// The nested svg element makes the tspan coordinates relative to p1.
	out.write("<svg x=\"" + Integer.toString(p1.x) + "\" y=\""
		+ Integer.toString(p1.y) + "\" width=\""
		+ Integer.toString(p2.x - p1.x) + "\" height=\""
		+ Integer.toString(p2.y - p1.y) + "\">\n");
	out.write("<text class=\"activitynodetext\">\n");

	for (i = 0; i < lines.size(); i++) {
	    // Each line is centred at half the width, with baselines at 12, 24, 36 and so on.
	    out.write("<tspan x=\"" + Integer.toString((p2.x - p1.x) / 2)
		    + "\" y=\"" + Integer.toString(LINE_HEIGHT * (i + 1))
		    + "\">");
	    QuickForm.writeHtml(out, (String) lines.get(i));
	    out.write("</tspan>\n");
	}

	out.write("</text>\n</svg>\n");
    }

    /**
     * Checks if a point is contained within a rectangle
     * 
     * @param topLeft
     *            the top left corner of the rectangle
     * @param width
     *            the width of the rectangle
     * @param height
     *            the height of the rectangle
     * @param i
     *            the point to check for intersection
     */
    public static boolean intersects(Point topLeft, int width, int height, Point i) {
        // Rectangle.contains counts the left and top edges as inside but the right and bottom
        // edges as outside.
        Rectangle rect = new Rectangle(topLeft.x, topLeft.y, width, height);
        return rect.contains(i);
    }

    public static void main(String[] args) throws Exception {
        // Reads test.xml from the working directory and writes its swim lanes to standard output;
        // the flush is needed because the writer buffers.
        Writer out = new OutputStreamWriter(System.out);
        DocumentBuilder test;
        
        test = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        
        SVGRender.extendedAttributes(out, test.parse("test.xml"));
        
        out.flush();        
    }
}
