/*
 * Renders a process definition as an SVG DOM, and when a process instance is given it colours each
 * activity by that instance's state. Both constructors store the structs and call findMaxSize,
 * which sets the canvas extent and fills the bias table of per-type centre offsets that
 * acceptablePoint, calcEndPoint and getDocument read later. getDocument walks the activities and
 * draws each one's outgoing arrows, moving the arrow ends onto the shape outlines when the stored
 * ends miss the shapes. It then draws the activity's shape, its text and its timer clocks.
 * generateSVG and getSVG serialise that document, while getJSPSVG hands only the definition to
 * SVGGeneratorHelper.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Point;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SVGGenerator {
	/**
	 * When this is null, the drawing shows only the definition: nodes stay white and timer clocks
	 * stay white.
	 */
	private ProcessInstanceStruct pis = null;	
	private ProcessDefinitionStruct pds = null;

	/**
	 * The largest extent reached by any activity, never below 290 on either axis; getDocument adds
	 * a 100 px margin to it for the canvas size.
	 */
	private Point maxPoint = null;
	/**
	 * Indexed by activityTypeId; findMaxSize fills slots 0, 1, 2 and 4 to 11, and the other slots
	 * stay null.
	 */
	private Point[] bias = null;
	
	private static DebugLog dLog = new DebugLog("SVGGenerator");
	
	/**
	 * The definition is not checked here, but findMaxSize reads pds.activityDefinitions straight
	 * away, so it must be non-null as well.
	 */
	public SVGGenerator(ProcessInstanceStruct processInstance,ProcessDefinitionStruct processDefinition) 
	throws ServerOperationFailed {
		if (processInstance == null) {
			throw new ServerOperationFailed(999, "ProcessInstance  passed to the SVGGenerator must not be null");
		}
		this.pis = processInstance;		
		this.pds = processDefinition;
		// This must run at construction, because it also fills bias, which every later geometry
		// call dereferences.
		maxPoint = findMaxSize();
	}
	
	public SVGGenerator(ProcessDefinitionStruct processDefinition) 
	throws ServerOperationFailed {
		if (processDefinition == null) {
			throw new ServerOperationFailed(999, "Plan passed to the SVGGenerator must not be null");
		}
		this.pis = null;		
		this.pds = processDefinition;
		maxPoint = findMaxSize();
	}
	
	/**
	 * Each call builds a new document, so the output reflects the structs' current contents.
	 */
	public void generateSVG(OutputStream out) throws Exception {
		Document doc = getDocument();
		DOMUtils.writeDom(doc, out);
	}
	
	public String getSVG() throws Exception {
		Document doc = getDocument();
		return DOMUtils.convertDomToString(doc);
	}
	
	/**
	 * Unlike getSVG, this ignores the process instance and passes only the definition to the
	 * helper.
	 */
	public String getJSPSVG() {
		SVGGeneratorHelper svgh=new SVGGeneratorHelper();
		return svgh.getJSPSVGString(pds);
	}
	
	private Point findMaxSize() {
		if (bias == null) {
			// offset from an activity's position to the centre of its shape, indexed by activity type
			bias = new Point[24];

			bias[0] = new Point(0, 0);
			bias[1] = new Point(0, 0);
			bias[5] = new Point(18, 18);
			bias[4] = new Point(18, 18);
			bias[6] = new Point(18, 18);
			bias[8] = new Point(18, 18);
			bias[7] = new Point(40, 25);
			bias[9] = new Point(40, 25);
			bias[11] = new Point(40, 25);
			bias[10] = new Point(0, 0);
			bias[2] = new Point(0, 0);
		}
		ActivityDefinitionStruct[] allAds = pds.activityDefinitions;

		final int last = allAds.length;
		// 290 is the floor, so a small or empty plan still gets a canvas of at least 390 by 390
		// once getDocument adds its margin.
		int xmax = 290;
		int ymax = 290;
		
		for (int i=0; i < last; ++i) {
			ActivityDefinitionStruct ads = allAds[i];
			Point p = new Point((int)ads.posX, (int)ads.posY);
			// Each activity extends 60 px right and 45 px down from its position; for example, an
			// activity at (400, 100) raises xmax to 460, and ymax stays 290 because 145 is lower.
			if (p.x +60 > xmax) { 
				xmax = p.x +60; 
			}
			if (p.y +45 > ymax) { 
				ymax = p.y + 45; 
			}
		}
		return new Point(xmax, ymax);
	}
	
	/**
	 * Tests whether a point lies on the activity's shape around its centre (position plus bias).
	 * Round types use a radius under 36, and the rest use a box of ±59 by ±40. Example: a type 4
	 * activity at (100,100) has its centre at (118,118); the point (140,140) is sqrt(968) ≈ 31
	 * away, so it is accepted.
	 */
	public boolean acceptablePoint(Point point, ActivityDefinitionStruct ads) {
		int nodeType = (int) ads.activityTypeId;
		Point bp = bias[nodeType];
		Point ap = new Point(ads.posX, ads.posY);
		Point nodeCenter = new Point(ap.x + bp.x, ap.y + bp.y);
		if (nodeType == 0 || nodeType == 1 ||
				nodeType == 8 || nodeType == 6 ||
				nodeType == 4 || nodeType == 5) {
			int hdist = point.x - nodeCenter.x;
			int vdist = point.y - nodeCenter.y;
			int distanceFromCenter = (int)Math.sqrt(hdist * hdist + vdist * vdist);
			if (distanceFromCenter >= 36) {
				return false;
			}
		} else {
			if (point.x > nodeCenter.x +59) {
				return false; 
			}
			if (point.x < nodeCenter.x -59) {
				return false; 
			}
			if (point.y > nodeCenter.y +40) {
				return false; 
			}
			if (point.y < nodeCenter.y -40) {
				return false; 
			}
		}
		return true;
	}
	
	/**
	 * Any failure is logged and rethrown as ServerOperationFailed carrying the
	 * CONVERT_TEMPLATE_TO_XPDL_FAILED code.
	 */
	private Document getDocument() throws Exception {
		try {
			Document doc = DOMUtils.createDocument("svg");
			Element svgEle = doc.getDocumentElement();
			svgEle.setAttribute("width",Integer.toString(maxPoint.x+100) + "px");
			svgEle.setAttribute("height",Integer.toString(maxPoint.y+100) + "px");
			svgEle.setAttribute("overflow","scroll");
			svgEle.setAttribute("xmlns","http://www.w3.org/2000/svg");
			Element defsEle = DOMUtils.createChildElement(doc, svgEle,"defs");
			// Arrowhead that drawPath and drawLine refer to through marker-end; refX 16 and refY 8
			// put the triangle's tip on the path's last point.
			Element markerEle = DOMUtils.createChildElement(doc, defsEle,"marker");
			markerEle.setAttribute("id","Triangle");
			markerEle.setAttribute("viewBox","0 0 16 16");
			markerEle.setAttribute("refX","16");
			markerEle.setAttribute("refY","8");
			markerEle.setAttribute("markerUnits","strokeWidth");
			markerEle.setAttribute("markerWidth","6");
			markerEle.setAttribute("markerHeight","4");
			markerEle.setAttribute("orient","auto");
			Element pathEle = DOMUtils.createChildElement(doc, markerEle,"path");
			pathEle.setAttribute("d","M 0 0 L 16 8 L 0 16 z");
	
			// The three groups are siblings in this order, and SVG paints later siblings on top,
			// so labels cover arrows and nodes cover both.
			Element arrowContainer = DOMUtils.createChildElement(doc, svgEle,"g");//arrow
			Element arrowNameContainer = DOMUtils.createChildElement(doc, svgEle,"g");//arrow name
			Element nodeContainer = DOMUtils.createChildElement(doc, svgEle,"g");//draw nodes at the end
			ActivityDefinitionStruct[] allAds = pds.activityDefinitions;
			
			final int last = allAds.length;
			for (int i=0; i<last; ++i) {
				ActivityDefinitionStruct ads = allAds[i];
				int nodeType = (int) ads.activityTypeId;
				ArrowDefinitionStruct[] allAis = getOutgoingArrows(ads);
				final int last2 = allAis.length;
				for (int j=0; j < last2; ++j) {
					ArrowDefinitionStruct arrow = allAis[j];
					Point startPoint = new Point((int)arrow.posX1, (int)arrow.posY1);
					Point endPoint = new Point((int)arrow.posX2, (int)arrow.posY2);
					// viewerScript holds comma-separated bend coordinates; a null result means
					// there are no bend points.
					Point[] points = getPointsArray(arrow.viewerScript);
					if (points == null) {
						points = new Point[0];
					}
					ActivityDefinitionStruct tgAds = getTargetActivity(arrow.targetActivityDefinitionId);
					
					boolean acceptableStartPoint = acceptablePoint(startPoint, ads);
					boolean acceptableEndPoint = acceptablePoint(endPoint, tgAds);
					// When either stored end misses its shape, both ends are recomputed. With bend
					// points, each end is aimed from its nearest bend point. Without them, the
					// start is aimed at the target's position and the end is aimed back from that
					// new start.
					if (!acceptableStartPoint || !acceptableEndPoint) {//We have a point not on a node
						startPoint = new Point(ads.posX, ads.posY);
						if (points.length > 0) {
							endPoint = calcEndPoint(points[points.length - 1], tgAds);
							startPoint = calcEndPoint(points[0], ads);
						} else {
							startPoint = calcEndPoint(new Point(tgAds.posX, tgAds.posY), ads);
							endPoint = calcEndPoint(startPoint, tgAds);
						}
					}
					StringBuffer pathBuilder = new StringBuffer();
					addPoint(pathBuilder, "M", startPoint);
					final int last3 = points.length;
					for (int k=0 ; k < last3; ++k) {
						Point midPoint = points[k];
						addPoint(pathBuilder, "L", midPoint);
						// startPoint follows the last bend point so the label is centred on the
						// final segment; for a last bend of (100,50) and an end of (200,150), the
						// label goes at (150,100).
						startPoint = midPoint;
					}
					addPoint(pathBuilder, "L", endPoint);				
					drawPath(pathBuilder.toString(), "fill:none; stroke:lightskyblue; stroke-width:2", doc, arrowContainer);					
					drawText((startPoint.x+endPoint.x)/2,(startPoint.y+endPoint.y)/2,arrow.label, null, doc, arrowNameContainer);
				}
				
				// Node centre = stored position + per-type offset, the same centre that
				// acceptablePoint and calcEndPoint use.
				Point bp = bias[nodeType];
				Point ap = new Point((int)ads.posX, (int)ads.posY);
				Point aPoint = new Point(ap.x+bp.x,ap.y+bp.y);
				// Keyed by timer definition id; an entry marks a timer that has an instance on
				// this activity, and such a timer is drawn green.
				Hashtable timerColorMap=new Hashtable();
				String color = "white";
				String timerColor="white";
				if (pis != null) {
					ActivityInstanceStruct ais = getActivityInstance(ads.activityDefinitionId);
					// An activity with no instance is treated as state 0 and drawn white; any
					// state not listed below is drawn orange.
					switch(ais == null ? 0 : ais.state) {
					case 4:
						color = "lightyellow";
						break;
					case 10:
						color = "crimson";
						break;
					case 0:
						color = "white";
						break;
					case 5:
						color = "lightskyblue";
						break;
					case 3:
						color = "mediumspringgreen";
						break;
					default:
						color =  "orange";
						break;
					}
					// With an instance present, a defined timer that has no timer instance is
					// drawn red; without an instance, it keeps the white default.
					timerColor="red";
					TimerInstanceStruct[] tsarray=ais == null ? new TimerInstanceStruct[0] : ais.timers;
					for(int j=0;j<tsarray.length;j++) {
						TimerInstanceStruct timerInstance=tsarray[j];
						long defid=timerInstance.timerDefinitionId;
						timerColorMap.put(new Long(defid),"mediumspringgreen");
					}
				}
				Element nodeEle = null;
				Element textEle = null;
				
				// For path shapes, the start offset places the outline around the centre; for
				// example, case 5 traces (x-27,y), (x,y+18), (x+27,y), (x,y-18), a diamond centred
				// on aPoint.
				switch(nodeType) {
				case 0:
					nodeEle = DOMUtils.createChildElement(doc, nodeContainer,"circle");
					nodeEle.setAttribute("cx", Integer.toString(aPoint.x));
					nodeEle.setAttribute("cy", Integer.toString(aPoint.y));
					nodeEle.setAttribute("r", "30");
					nodeEle.setAttribute("style","fill:black; stroke:black");
					drawText(aPoint.x, aPoint.y+5, "Start", "fill:white", doc, nodeContainer);
					break;
				case 1:
					nodeEle = DOMUtils.createChildElement(doc, nodeContainer,"circle");
					nodeEle.setAttribute("cx", Integer.toString(aPoint.x));
					nodeEle.setAttribute("cy", Integer.toString(aPoint.y));
					nodeEle.setAttribute("r", "30");
					nodeEle.setAttribute("style","fill:black; stroke:black");
					drawText(aPoint.x, aPoint.y+5, ads.label, "fill:white", doc, nodeContainer);
					break;
				case 4:
					drawPathShape(aPoint.x-18,aPoint.y-18," l 9 0 l 9 5 l 9 -5 l 9 0 l 0 9 l -5 9 l 5 9 l 0 9 l -9 0 l -9 -5 l -9 5 l -9 0 l 0 -9 l 5 -9 l -5 -9 l 0 -9 z","stroke:black; fill:"+color, doc, nodeContainer);
					break;
				case 5:
					drawPathShape(aPoint.x-27,aPoint.y," l 27 18 l 27 -18 l -27 -18 l -27 18 z","stroke:black; fill:"+color, doc, nodeContainer);
					break;
				case 6:
					drawPathShape(aPoint.x-18,aPoint.y-12," l 6 0 l 0 -6 l 24 0 l 0 6 l 6 0 l 0 24 l -6 0 l 0 6 l -24 0 l 0 -6 l -6 0 z","stroke:black; fill:"+color, doc, nodeContainer);
					break;
				case 7:
					drawPathShape(aPoint.x-40,aPoint.y-12," l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z","stroke:black; fill:"+color, doc, nodeContainer);
					break;
				case 8:
					drawPathShape(aPoint.x-20,aPoint.y-13," l 40 0 l -13 25 l -14 0 z","stroke:black; fill:"+color, doc, nodeContainer);
					break;
				case 9:
					drawPathShape(aPoint.x-40,aPoint.y-12," l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z","stroke:black; fill:"+color, doc, nodeContainer);
					drawPathShape(aPoint.x-24,aPoint.y-15," l 48 0 l -10 -4 l 3 4 l -3 4 l 10 -4 z","fill:black; stroke:black", doc, nodeContainer);
					break;
				// Type 10 draws a 10 px band from y-44 to y-34, just above the body, and then
				// falls through to draw the same body rectangle as the default.
				case 10:
					nodeEle = DOMUtils.createChildElement(doc, nodeContainer,"rect");
					nodeEle.setAttribute("x", Integer.toString(aPoint.x-51));
					nodeEle.setAttribute("y", Integer.toString(aPoint.y-44));
					nodeEle.setAttribute("width", "102");
					nodeEle.setAttribute("height", "10");
					nodeEle.setAttribute("style","fill:powderblue; stroke:black");
					//fall through to default rect!!					
				default:
					nodeEle = DOMUtils.createChildElement(doc, nodeContainer,"rect");
					nodeEle.setAttribute("x", Integer.toString(aPoint.x-51));
					nodeEle.setAttribute("y", Integer.toString(aPoint.y-34));
					nodeEle.setAttribute("width", "102");
					nodeEle.setAttribute("height", "68");
					nodeEle.setAttribute("style","stroke:black; fill:"+color);
					// The label box takes the lower half of the 68 px body (y to y+35); for types
					// 2 and 10 the role fills the upper half.
					drawTextBox(aPoint.x-50,aPoint.y,100,35,ads.label, doc, nodeContainer);
					if (supportRole(ads)) {
						drawTextBox(aPoint.x-50,aPoint.y-35,100,35,ads.role, doc, nodeContainer);
					}
					
					ActivityTimerDefinitionStruct[] timers=ads.timerDefinitions;
					for(int k=0;k<timers.length;k++) {
						long defid=timers[k].timerDefinitionId;
						String thisColor=(String)timerColorMap.get(new Long(defid));
						if(thisColor==null) {
							thisColor=timerColor;
						}
						// Clocks run right to left, 15 px apart: the first at x+42, the second at
						// x+27, and so on.
						drawClock(aPoint.x+42-15*k,aPoint.y+25, thisColor, doc, nodeContainer);
					}
					break;
				// This case is still reached for type 11 even though it follows default, because a
				// switch matches case labels whatever their order.
				case 11://Remote Activity
					drawPathShape(aPoint.x-40,aPoint.y-12," l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z","stroke:black; fill:"+color, doc, nodeContainer);
					drawText(aPoint.x, aPoint.y+5, "Remote", null, doc, nodeContainer);
					break;
				}
			}
			return doc;
		} catch (Exception e)	{
			dLog.prnEx(e,"getDocument");
			throw new ServerOperationFailed(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, e);
		}
	}

	/**
	 * Returns the point where the line from the node centre toward point crosses the node's
	 * outline. Round types use radius 32; other types use a 106 by 72 box.
	 */
	private Point calcEndPoint(Point point,ActivityDefinitionStruct ads) {
		int nodeType = (int) ads.activityTypeId;
		Point bp = bias[nodeType];
		Point ap = new Point(ads.posX, ads.posY);
		Point center = new Point(ap.x + bp.x, ap.y + bp.y);
		Point newEnd=new Point(center.x,center.y);
		// This branch avoids dividing by zero in the slope; the end goes 35 px above or below the
		// centre.
		if (center.x == point.x) {//vertical line
			if (point.y > center.y) {
				return new Point(center.x,center.y+35);
			} else {
				return new Point(center.x,center.y-35);
			}
		}
		float slope = ((float)(center.y-point.y))/(center.x-point.x);
		if(nodeType==0 || nodeType==1 || nodeType==8 || nodeType==6 || nodeType==4 || nodeType==5) {
			// atan only yields angles between -90° and 90°, so the branch below flips the sign
			// when the point lies left of the centre.
			double angle=Math.atan(slope);
			if(point.x>center.x) {
				newEnd.y=center.y+(int)(32*Math.sin(angle));
				newEnd.x=center.x+(int)(32*Math.cos(angle));
			} else {
				newEnd.y=center.y-(int)(32*Math.sin(angle));
				newEnd.x=center.x-(int)(32*Math.cos(angle));
			}
			return newEnd;
		} else if(slope>0.6792452830188679 || slope<-0.6792452830188679) {
			if(point.y<center.y) {
				newEnd.y=center.y-36;
				newEnd.x=center.x-(int)(36/slope);
			} else {
				newEnd.y=center.y+36;
				newEnd.x=center.x+(int)(36/slope);		
			}
		} else {
			if(point.x>center.x) {
				newEnd.x=center.x+53;
				newEnd.y=center.y+(int)(53*slope);
			} else {
				newEnd.x=center.x-53;
				newEnd.y=center.y-(int)(53*slope);
			}
		}
		return newEnd;		
	}
	
	/**
	 * The given shape path is relative, so an absolute move to (startx, starty) is put in front of
	 * it.
	 */
	private void drawPathShape(int startx,int starty,String path, String style, Document doc, Element parent) {
		Element nodeEle = DOMUtils.createChildElement(doc, parent,"path");
		nodeEle.setAttribute("d", "M " + startx + " " + starty + path);
		nodeEle.setAttribute("style",style);
	}
	
	private void drawLine(Point start, Point end, String style, Document doc, Element parent) 
	throws Exception {
		Element lineEle = DOMUtils.createChildElement(doc, parent,"line");
		lineEle.setAttribute("x1", Integer.toString(start.x));
		lineEle.setAttribute("y1", Integer.toString(start.y));
		lineEle.setAttribute("x2", Integer.toString(end.x));
		lineEle.setAttribute("y2", Integer.toString(end.y));
		lineEle.setAttribute("style", style);
		lineEle.setAttribute("marker-end", "url(#Triangle)");
	}

	private void drawPath(String path, String style, Document doc, Element parent) 
	throws Exception {
		Element pathEle = DOMUtils.createChildElement(doc, parent,"path");
		pathEle.setAttribute("d", path);
		pathEle.setAttribute("style", style);
		pathEle.setAttribute("marker-end", "url(#Triangle)");
	}

	/**
	 * Null or empty text adds no element, so arrows without a label add nothing to the label
	 * group.
	 */
	private void drawText(int x, int y, String text, String style, Document doc, Element parent) 
	throws Exception {
		if (text == null || text.length() == 0) { return; }
		Element textEle = DOMUtils.createChildElement(doc, parent,"text",text);
		textEle.setAttribute("x", Integer.toString(x));
		textEle.setAttribute("y", Integer.toString(y));
		textEle.setAttribute("text-anchor", "middle");      
		if ( style != null ) {
			textEle.setAttribute("style", style);
		}
	}
	
	/**
	 * The nested svg element sets up its own width × height viewport, so text longer than the box
	 * is cut off at its edges; the text starts at (1,12) inside it.
	 */
	private void drawTextBox(int x, int y, int width, int height, String text, Document doc, Element parent) 
	throws Exception {
		if (text == null || text.length() == 0) { return; }
		Element svgEle = DOMUtils.createChildElement(doc, parent,"svg");
		svgEle.setAttribute("x", Integer.toString(x));
		svgEle.setAttribute("y", Integer.toString(y));
		svgEle.setAttribute("width", Integer.toString(width));
		svgEle.setAttribute("height", Integer.toString(height));
		final Element textEle = DOMUtils.createChildElement(doc, svgEle,"text",text);
		textEle.setAttribute("x", "1");
		textEle.setAttribute("y", "12");
	}
	
	/**
	 * Appends one path command, e.g. "L 10 20 ", with a trailing space so later commands can
	 * follow directly.
	 */
	private void addPoint(StringBuffer buffer,String comm,Point p) {
		buffer.append(comm);
		buffer.append(" ");
		buffer.append(Integer.toString(p.x));
		buffer.append(" ");
		buffer.append(Integer.toString(p.y));
		buffer.append(" ");
	}
	
	/**
	 * Draws a radius 6 face with one hand 7 px straight up and one toward (x-3, y+2).
	 */
	private void drawClock(int x, int y, String color, Document doc, Element parent) {
		Element nodeEle = DOMUtils.createChildElement(doc, parent,"circle");
		nodeEle.setAttribute("cx", Integer.toString(x));
		nodeEle.setAttribute("cy", Integer.toString(y));
		nodeEle.setAttribute("r", "6");
		nodeEle.setAttribute("style", "stroke:black; fill:"+color);
		Element lineEle = DOMUtils.createChildElement(doc, parent,"line");
		lineEle.setAttribute("x1", Integer.toString(x));
		lineEle.setAttribute("y1", Integer.toString(y));
		lineEle.setAttribute("x2", Integer.toString(x));
		lineEle.setAttribute("y2", Integer.toString(y-7));
		lineEle = DOMUtils.createChildElement(doc, parent,"line");
		lineEle.setAttribute("x1", Integer.toString(x));
		lineEle.setAttribute("y1", Integer.toString(y));
		lineEle.setAttribute("x2", Integer.toString(x-3));
		lineEle.setAttribute("y2", Integer.toString(y+2));
	}	
	
	/**
	 * Scans every arrow in the definition and keeps those whose source is this activity; the
	 * result may be empty but is never null.
	 */
	private ArrowDefinitionStruct[] getOutgoingArrows(ActivityDefinitionStruct ads){
		ArrowDefinitionStruct[] arrows = pds.arrowDefinitions;
		Vector outArrows = new Vector();
		for (int i=0; i<arrows.length; i++) {
			if (ads.activityDefinitionId == arrows[i].srcActivityDefinitionId) {
				outArrows.addElement(arrows[i]);
			}
		}
		
		ArrowDefinitionStruct[] aArray = new ArrowDefinitionStruct[outArrows.size()];
		outArrows.copyInto(aArray);
		return aArray;
	}
	
	/**
	 * "10,20,30,40" gives 4 tokens and so two points; null or empty input returns null, which the
	 * caller replaces with an empty array.
	 */
	private Point[] getPointsArray(String sPoints) {
		Point points[] = null;
		if(sPoints != null && sPoints.length()> 0){
			StringTokenizer stok = new StringTokenizer(sPoints, ",");
			int numPoints = (stok.countTokens() + 1) / 2;
			points = new Point[numPoints];
			String coord = "";
			int ipoint = 0;
			while (stok.hasMoreTokens()) {
				coord = stok.nextToken();
				int x = new Integer(coord).intValue();
				coord = stok.nextToken();
				int y = new Integer(coord).intValue();
				points[ipoint] = new Point(x, y);
				ipoint++;
			}		
		}
		
		return points;
	}
	
	/**
	 * Returns the first activity with a matching id, or null when none matches.
	 */
	private ActivityDefinitionStruct getTargetActivity(long id) {
		for (int i=0; i < pds.activityDefinitions.length; ++i) {
			if (pds.activityDefinitions[i].activityDefinitionId == id) {
				return pds.activityDefinitions[i];
			}
		}
		return null;
	}
	
	/**
	 * Called only when pis is non-null; returns the first matching activity instance, or null.
	 */
	private ActivityInstanceStruct getActivityInstance(long actDefId){
		for (int i = 0; i<pis.activities.length;i++) {
			if (pis.activities[i].activityDefinitionId == actDefId) {
				return pis.activities[i];
			}
		}
		return null;
	}
	
	/**
	 * Only types 2 and 10 get a role text box above their label.
	 */
	private boolean supportRole(ActivityDefinitionStruct ads){
		long type = ads.activityTypeId;
		if((type == 2) || (type == 10))
			return true;
		return false;
	}
}
