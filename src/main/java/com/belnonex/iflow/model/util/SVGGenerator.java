/*
 * Renders a workflow plan as an SVG document, optionally coloured by the run state of a process
 * instance. Each constructor stores the plan and calls findMaxSize, which sizes the canvas and
 * fills the shared bias table. generateSVG then lays out arrows, arrow labels and node shapes in
 * three groups and writes the DOM to the stream. calcEndPoint, which generateSVG uses to clip each
 * arrow to the outline of its source and target shapes, reads that table. So it works only after a
 * constructor has run.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Point;
import java.io.OutputStream;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * このクラスはi-FlowプロセスをSVG形式に変換するクラスです。
 * SVGGeneratorは、Plan(設計情報インスタンス)またはProcessInstance(稼動プロセスインスタンス)
 * を受け取って、それをSVG形式のPlanに変換します。
 */
public class SVGGenerator {

	/**
	 * Null when built from a Plan alone; generateSVG then leaves nodes white and skips the
	 * timer-status lookup.
	 */
	public ProcessInstance pi;
	public Plan plan;
	/**
	 * Largest x and y found by findMaxSize; generateSVG adds 10 to each for the canvas width and
	 * height.
	 */
	public Point maxPoint;

	/**
	 * Offset per node type, added to a node's position to get the point its shape is centred on.
	 * It is static and filled on the first findMaxSize call, so every later instance reuses it.
	 */
	static Point[] bias = null;

	/**
	 * 稼動プロセス(ProcessInstance)を引数として受け取ります。
	 */
	public SVGGenerator(ProcessInstance new_pi) throws ModelException {

		if (new_pi == null)
			throw new ModelException(999L,
									 "ProcessInstance passed to the SVGGenerator must not be null");

		pi = new_pi;
		plan = pi.getPlan();
		maxPoint = findMaxSize();
	}

	/**
	 * 設計情報(Plan)を引数として受け取ります。
	 */
	public SVGGenerator(Plan new_plan) throws ModelException {

		if (new_plan == null)
			throw new ModelException(999L,
									 "Plan passed to the SVGGenerator must not be null");

		pi = null;
		plan = new_plan;
		maxPoint = findMaxSize();
	}

	/* NodeオブジェクトのPosition等から全体の最大高さを割り出します。 */
	public Point findMaxSize() {

		// Create bias array, indexed by node type
		if (bias == null) {
			bias = new Point[24];
			bias[0] = new Point(0,0);
			bias[1] = new Point(0,0);
			bias[5] = new Point(18,18);
			bias[4] = new Point(18,18);
			bias[6] = new Point(18,18);
			bias[8] = new Point(18,18);
			bias[7] = new Point(40,25);
			bias[9] = new Point(40,25);
			bias[11] = new Point(40,25);
			bias[10] = new Point(0,0);
			bias[2] = new Point(0,0);
		}

		Node[] allNodes = plan.getNodes();
		int nodeCount = allNodes.length;
		// The canvas never shrinks below 290 by 290, even for an empty plan.
		int xmax=290, ymax=290;
		for (int i=0; i<nodeCount; i++) {
			Node aNode = allNodes[i];
			Point p = aNode.getPosition();

			// Node positions are widened by a margin so the shape fits. Arrow points below are
			// taken as they are.
			if (p.x + 60 > xmax)
				xmax = p.x + 50;
			if (p.y + 45 > ymax)
				ymax = p.y + 35;

			Arrow[] arrows = aNode.getOutgoingArrows();
			int arrowCount = arrows.length;
			for (int j=0; j<arrowCount; j++) {
				Arrow aArrow = arrows[j];
				p = aArrow.getStartPoint();
				if (p.x > xmax)
					xmax = p.x;
				if (p.y > ymax)
					ymax = p.y;
				p = aArrow.getEndPoint();
				if (p.x > xmax)
					xmax = p.x;
				if (p.y > ymax)
					ymax = p.y;
				Point[] points = aArrow.getPoints();
				if (points != null) {
					int pointCount = points.length;
					for (int k=0; k<pointCount; k++) {
						p = points[k];
						if (p.x > xmax)
							xmax = p.x;
						if (p.y > ymax)
							ymax = p.y;
					}
				}
			}
		}

		return new Point(xmax, ymax);
	}

	/**
	 * Planの内容をSVG形式の情報に変換し指定のOutputStreamに出力します。
	 * PlanがProcessInstanceの形でSVGGeneratorに
	 * 渡されていれば、その実行状況の情報がSVGに反映されます。
	 */
	public void generateSVG(OutputStream out) throws ModelException {
		try {
			Document doc = DOMUtils.createDocument();

			// create the SVG element
			Element svgEle = doc.createElement("svg");
			// Groups appended later are painted on top in SVG, so node shapes cover the arrow
			// lines and the labels.
			doc.appendChild(svgEle);
			svgEle.setAttribute("width", new StringBuffer().append(Integer.toString(maxPoint.x + 10)).append("px").toString());
			svgEle.setAttribute("height", new StringBuffer().append(Integer.toString(maxPoint.y + 10)).append("px").toString());
			svgEle.setAttribute("overflow", "scroll");
			svgEle.setAttribute("xmlns", "http://www.w3.org/2000/svg");

			// define an arrow in the document
			Element defsEle = DOMUtils.createChildElement(doc, svgEle, "defs");
			// Arrowhead marker that drawPath and drawLine attach as marker-end. refX 16 and refY 8
			// put the tip at the path's last point.
			Element markerEle = DOMUtils.createChildElement(doc, defsEle, "marker");
			markerEle.setAttribute("id", "Triangle");
			markerEle.setAttribute("viewBox", "0 0 16 16");
			markerEle.setAttribute("refX", "16");
			markerEle.setAttribute("refY", "8");
			markerEle.setAttribute("markerUnits", "strokeWidth");
			markerEle.setAttribute("markerWidth", "6");
			markerEle.setAttribute("markerHeight", "4");
			markerEle.setAttribute("orient", "auto");
			Element pathEle = DOMUtils.createChildElement(doc, markerEle, "path");
			pathEle.setAttribute("d", "M 0 0 L 16 8 L 0 16 z");

			Element arrowContainer = DOMUtils.createChildElement(doc, svgEle, "g");
			Element arrowNameContainer = DOMUtils.createChildElement(doc, svgEle, "g");
			Element nodeContainer = DOMUtils.createChildElement(doc, svgEle, "g");

			Node[] allNodes = plan.getNodes();
			int nodeCount = allNodes.length;
			for (int i=0; i<nodeCount; i++) {
				Node aNode = allNodes[i];
				int nodeType = aNode.getType();
				Arrow[] arrows = aNode.getOutgoingArrows();

				int arrowCount = arrows.length;
				for (int j=0; j<arrowCount; j++) {
					Arrow aArrow = arrows[j];

					// Get arrow points
					Point startPoint = aArrow.getStartPoint();
					Point endPoint = aArrow.getEndPoint();
					Point[] points = aArrow.getPoints();
					if (points == null)
						points = new Point[0];

					// Calculate start point and end point
					startPoint = aNode.getPosition();	// just set as a temporary starting point.
					if (points.length > 0) {
						// With bend points, each end is clipped toward its nearest bend point
						// instead of toward the other node.
						endPoint = calcEndPoint(points[points.length-1], aArrow.getTargetNode());
						startPoint = calcEndPoint(points[0], aNode);
					}
					else {
						// With no bend points, the start is clipped toward the target's position.
						// The end is then clipped toward that clipped start.
						startPoint = calcEndPoint(aArrow.getTargetNode().getPosition(), aNode);
						endPoint = calcEndPoint(startPoint, aArrow.getTargetNode());
					}

					StringBuffer b = new StringBuffer();
					addPoint(b, "M", startPoint);
					int pointCount = points.length;
					for (int k=0; k<pointCount; k++) {
						Point midPoint = points[k];
						addPoint(b, "L", midPoint);
						// After the loop, startPoint holds the last bend point, so the label sits
						// midway along the final segment.
						startPoint = midPoint;
					}
					addPoint(b, "L", endPoint);

					drawPath(b.toString(), "fill:none; stroke:lightskyblue; stroke-width:2", doc, arrowContainer);

					if (nodeType != Node.TYPE_START &&
						nodeType != Node.TYPE_AND &&
						nodeType != Node.TYPE_OR &&
						nodeType != Node.TYPE_DELAY) {
						drawText((startPoint.x + endPoint.x)/2, (startPoint.y + endPoint.y)/2,
								 aArrow.getName(), null, doc, arrowNameContainer);
					}
				}

				// Calculate actual point
				Point bp = bias[nodeType];
				Point ap = aNode.getPosition();
				Point aPoint = new Point(ap.x + bp.x, ap.y + bp.y);

				// Maps timer definition ids that have a status in the instance to green. Timers
				// missing from it fall back to timerColor.
				Hashtable timerColorMap = new Hashtable();
				String color = "white";
				String timerColor = "white";

				if (pi != null) {
					NodeInstance ni = pi.getNodeInstance(aNode);
					switch (ni.getState()) {
					case NodeInstance.STATE_INITIAL:
						color = "white";
						break;
					case NodeInstance.STATE_RUNNING:
						color = "mediumspringgreen";
						break;
					case NodeInstance.STATE_WAITING_ON_SUB_PROCESS:
						color = "lightyellow";
						break;
					case NodeInstance.STATE_COMPLETED:
						color = "lightskyblue";
						break;
					case NodeInstance.STATE_ERROR:
						color = "crimson";
						break;
					default:
						color = "orange";
					}

					// With an instance, timers without a status entry are drawn red. With a plan
					// alone they stay white.
					timerColor = "red";

					TimerStatus[] tsarray = pi.getStatusOfTimers();
					for (int j=0; j<tsarray.length; j++) {
						TimerStatus tstat = tsarray[j];
						long defid = tstat.getTimerDefId();
						timerColorMap.put(new Long(defid), "mediumspringgreen");
					}
				}

				Element nodeEle = null, textEle = null;

				switch (nodeType) {

				case Node.TYPE_START:
					nodeEle = DOMUtils.createChildElement(doc, nodeContainer, "circle");
					nodeEle.setAttribute("cx", Integer.toString(aPoint.x));
					nodeEle.setAttribute("cy", Integer.toString(aPoint.y));
					nodeEle.setAttribute("r", "30");
					nodeEle.setAttribute("style", "fill:black; stroke:black");
					drawText(aPoint.x, aPoint.y + 5, "Start", "fill:white", doc, nodeContainer);
					break;

				case Node.TYPE_EXIT:
					nodeEle = DOMUtils.createChildElement(doc, nodeContainer, "circle");
					nodeEle.setAttribute("cx", Integer.toString(aPoint.x));
					nodeEle.setAttribute("cy", Integer.toString(aPoint.y));
					nodeEle.setAttribute("r", "30");
					nodeEle.setAttribute("style", "fill:black; stroke:black");
					drawText(aPoint.x, aPoint.y + 5, aNode.getName(), "fill:white", doc, nodeContainer);
					break;

				case Node.TYPE_AND:
					drawPathShape(aPoint.x - 18, aPoint.y - 18, " l 9 0 l 9 5 l 9 -5 l 9 0 l 0 9 l -5 9 l 5 9 l 0 9 l -9 0 l -9 -5 l -9 5 l -9 0 l 0 -9 l 5 -9 l -5 -9 l 0 -9 z", "stroke:black; fill:"+color, doc, nodeContainer);
					break;

				case Node.TYPE_CONDITION:
					drawPathShape(aPoint.x - 27, aPoint.y, " l 27 18 l 27 -18 l -27 -18 l -27 18 z", "stroke:black; fill:"+color, doc, nodeContainer);
					break;

				case Node.TYPE_OR:
					drawPathShape(aPoint.x - 18, aPoint.y - 12, " l 6 0 l 0 -6 l 24 0 l 0 6 l 6 0 l 0 24 l -6 0 l 0 6 l -24 0 l 0 -6 l -6 0 z", "stroke:black; fill:"+color, doc, nodeContainer);
					break;

				case Node.TYPE_SUB_PROCESS:
					drawPathShape(aPoint.x - 40, aPoint.y - 12, " l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z", "stroke:black; fill:"+color, doc, nodeContainer);
					break;

				case Node.TYPE_DELAY:
					drawPathShape(aPoint.x - 20, aPoint.y - 13, " l 40 0 l -13 25 l -14 0 z", "stroke:black; fill:"+color, doc, nodeContainer);
					break;

				case Node.TYPE_CHAINED_PROCESS:
					drawPathShape(aPoint.x - 40, aPoint.y - 12, " l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z", "stroke:black; fill:"+color, doc, nodeContainer);
					drawPathShape(aPoint.x - 24, aPoint.y - 15, " l 48 0 l -10 -4 l 3 4 l -3 4 l 10 -4 z", "fill:black; stroke:black", doc, nodeContainer);
					break;

				case Node.TYPE_REMOTE_SUB_PROCESS:
					drawPathShape(aPoint.x - 40, aPoint.y - 12, " l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z", "stroke:black; fill:"+color, doc, nodeContainer);
					drawText(aPoint.x, aPoint.y + 5, "Remote", null, doc, nodeContainer);
					break;

				case Node.TYPE_VOTING_ACTIVITY:
					nodeEle = DOMUtils.createChildElement(doc, nodeContainer, "rect");
					nodeEle.setAttribute("x", Integer.toString(aPoint.x - 51));
					nodeEle.setAttribute("y", Integer.toString(aPoint.y - 44));
					nodeEle.setAttribute("width", "102");
					nodeEle.setAttribute("height", "10");
					// The voting case has no break. It adds a 10-pixel band from y-44 to y-34,
					// then falls into the default case, which draws the 68-pixel body just below
					// the band.
					nodeEle.setAttribute("style", "fill:powderblue; stroke:black");
					// fall-through to create main section of block

				default:
					nodeEle = DOMUtils.createChildElement(doc, nodeContainer, "rect");
					nodeEle.setAttribute("x", Integer.toString(aPoint.x - 51));
					nodeEle.setAttribute("y", Integer.toString(aPoint.y - 34));
					nodeEle.setAttribute("width", "102");
					nodeEle.setAttribute("height", "68");
					nodeEle.setAttribute("style", new StringBuffer().append("stroke:black; fill:").append(color).toString());
					// The name fills the lower half of the box (y to y+35). The role, when
					// supported, fills the upper half.
					drawTextBox(aPoint.x - 50, aPoint.y, 100, 35, aNode.getName(), doc, nodeContainer);
					if (aNode.supportRole())
						drawTextBox(aPoint.x - 50, aPoint.y - 35, 100, 35, aNode.getRole(), doc, nodeContainer);

					TimerDef[] timers = aNode.getTimers();
					for (int k=0; k<timers.length; k++) {
						long defid = timers[k].getId();
						String thisColor = (String) timerColorMap.get(new Long(defid));
						if (thisColor == null)
							thisColor = timerColor;
						// Clocks run leftward from x+42 in 15-pixel steps: the first at x+42, the
						// second at x+27, and so on.
						drawClock(aPoint.x + 42 - 15 * k, aPoint.y + 25, thisColor, doc, nodeContainer);
					}
				}
			}

			DOMUtils.writeDom(doc, out);
		}
		catch (Exception e) {
			// Any failure while building or writing the DOM is rethrown wrapped in a
			// ModelException.
			throw new ModelException(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED,e);
		}

   }

	/**
	 * Moves the centre of aNode toward point a until it meets the shape's outline, so the line
	 * touches the shape and does not reach its centre. Rounded shapes use a radius of 32. Boxes
	 * use a half-width of 53 and a half-height of 36.
	 */
	public Point calcEndPoint(Point a, Node aNode) {

		int nodeType = aNode.getType();
		Point bp = bias[nodeType];
		Point ap = aNode.getPosition();
		Point b = new Point(ap.x + bp.x, ap.y + bp.y);
		Point newEnd = new Point(b.x, b.y);

		// shortcut in the case line is vertical
		if (b.x == a.x) {
			if (a.y > b.y)
				return new Point(b.x,b.y + 35);
			else
				return new Point(b.x,b.y - 35);
		}

		// calculate slope to see where the line starts
		float slope = (float)(b.y-a.y)/(float)(b.x-a.x);

		// handle nodes with a circular shape
		if (nodeType == Node.TYPE_START ||
			nodeType == Node.TYPE_EXIT ||
			nodeType == Node.TYPE_DELAY ||
			nodeType == Node.TYPE_OR ||
			nodeType == Node.TYPE_AND ||
		    nodeType == Node.TYPE_CONDITION) {
			// Steps 32 pixels from the centre along the line. For example, with slope 0 and a to
			// the right of b, the result is (b.x+32, b.y).
			double angle = Math.atan((double)slope);
			if (a.x > b.x) {
				newEnd.y = b.y + (int)(32 * Math.sin(angle));
				newEnd.x = b.x + (int)(32 * Math.cos(angle));
			}
			else {
				newEnd.y = b.y - (int)(32 * Math.sin(angle));
				newEnd.x = b.x - (int)(32 * Math.cos(angle));
			}

			return newEnd;
		}

		// handle rectangular nodes
		if (slope > 0.6792452830188679 || slope < -0.6792452830188679) {
			if (a.y < b.y) {
				newEnd.y = b.y - 36;
				newEnd.x = b.x - (int)(36/slope);
			}
			else {
				newEnd.y = b.y + 36;
				newEnd.x = b.x + (int)(36/slope);
			}
		}
		else {		// In the case line is closer to horizontal
			if (a.x > b.x) {
				newEnd.x = b.x + 53;
				newEnd.y = b.y + (int)(53 * slope);
			}
			else {
				newEnd.x = b.x - 53;
				newEnd.y = b.y - (int)(53 * slope);
			}
		}

		return newEnd;
	}

	public void drawPathShape(int startx, int starty, String path, String style, Document doc, Element parent) {
		Element nodeEle = DOMUtils.createChildElement(doc, parent, "path");
		// The path argument must start with a space and use relative commands, since it is
		// appended straight after the absolute move to the start point.
		nodeEle.setAttribute("d", new StringBuffer().append("M ").append(startx).append(" ").append(starty).append(path).toString());
		nodeEle.setAttribute("style", style);
	}

	public void drawLine(Point a, Point b, String style, Document doc, Element parent) throws Exception {
		Element lineEle = DOMUtils.createChildElement(doc, parent, "line");
		lineEle.setAttribute("x1", Integer.toString(a.x));
		lineEle.setAttribute("y1", Integer.toString(a.y));
		lineEle.setAttribute("x2", Integer.toString(b.x));
		lineEle.setAttribute("y2", Integer.toString(b.y));
		lineEle.setAttribute("style", style);
		lineEle.setAttribute("marker-end", "url(#Triangle)");
	}

	public void drawPath(String path, String style, Document doc, Element parent) throws Exception {
		Element pathEle = DOMUtils.createChildElement(doc, parent, "path");
		pathEle.setAttribute("d", path);
		pathEle.setAttribute("style", style);
		pathEle.setAttribute("marker-end", "url(#Triangle)");
	}

	public void drawText(int x, int y, String text, String style, Document doc, Element parent) throws Exception {
		// Null or empty text produces no element at all.
		if (text == null || text.length() == 0)
			return;
		Element textEle = DOMUtils.createChildElement(doc, parent, "text", text);
		textEle.setAttribute("x", Integer.toString(x));
		textEle.setAttribute("y", Integer.toString(y));
		textEle.setAttribute("text-anchor", "middle");
		if (style != null)
			textEle.setAttribute("style", style);
	}

	public void drawTextBox(int x, int y, int width, int height, String text, Document doc, Element parent) throws Exception {
		if (text == null || text.length() == 0)
			return;
		// A nested svg viewport clips the text to the given width and height. Inside it the text
		// sits at (1,12), left-aligned.
		Element svgEle = DOMUtils.createChildElement(doc, parent, "svg");
		svgEle.setAttribute("x", Integer.toString(x));
		svgEle.setAttribute("y", Integer.toString(y));
		svgEle.setAttribute("width", Integer.toString(width));
		svgEle.setAttribute("height", Integer.toString(height));
		Element textEle = DOMUtils.createChildElement(doc, svgEle, "text", text);
		textEle.setAttribute("x", "1");
		textEle.setAttribute("y", "12");
	}

	/**
	 * Appends a command and a point with a trailing space, so calls can be chained. For example,
	 * "M" with (10,20) gives "M 10 20 ".
	 */
	public void addPoint(StringBuffer b, String comm, Point p) {
		b.append(comm);
		b.append(" ");
		b.append(Integer.toString(p.x));
		b.append(" ");
		b.append(Integer.toString(p.y));
		b.append(" ");
	}

	/**
	 * Draws a radius-6 circle filled with the given colour, plus two unstyled lines as hands: one
	 * 7 pixels straight up and one toward (x-3, y+2).
	 */
	public void drawClock(int x, int y, String color, Document doc, Element parent) {
		Element nodeEle = DOMUtils.createChildElement(doc, parent, "circle");
		nodeEle.setAttribute("cx", Integer.toString(x));
		nodeEle.setAttribute("cy", Integer.toString(y));
		nodeEle.setAttribute("r", "6");
		nodeEle.setAttribute("style", new StringBuffer().append("stroke:black; fill:").append(color).toString());

		Element lineEle = DOMUtils.createChildElement(doc, parent, "line");
		lineEle.setAttribute("x1", Integer.toString(x));
		lineEle.setAttribute("y1", Integer.toString(y));
		lineEle.setAttribute("x2", Integer.toString(x));
		lineEle.setAttribute("y2", Integer.toString(y-7));

		lineEle = DOMUtils.createChildElement(doc, parent, "line");
		lineEle.setAttribute("x1", Integer.toString(x));
		lineEle.setAttribute("y1", Integer.toString(y));
		lineEle.setAttribute("x2", Integer.toString(x-3));
		lineEle.setAttribute("y2", Integer.toString(y+2));
	}
}
