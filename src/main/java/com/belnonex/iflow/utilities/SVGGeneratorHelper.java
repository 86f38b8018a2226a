/*
 * Renders a process definition as a standalone SVG document string: a canvas sized from the
 * activity positions, one shared arrowhead marker, then each arrow as a polyline path with an
 * optional label, then each activity as a shape chosen by its type id. getJSPSVGString stores the
 * definition in a field that the arrow and target lookups read, so those helpers only work during
 * or after that call. It also replaces the output buffer on every call. Arrow ends are pulled back
 * from activity centers to shape borders by calcEndPoint, using the per-type center offsets in
 * bias. Any throwable during the build yields an empty string.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

import java.awt.Point;
import java.io.StringWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

class SVGGeneratorHelper {

    /**
     * Buffer for the SVG being built; getJSPSVGString replaces it at the start of each call and
     * again after a failure, so text never carries over between calls.
     */
    private StringWriter out = new StringWriter();
    /**
     * Offsets from an activity's stored position to its shape center, indexed by activity type id;
     * built on the first getJSPSVGString call and reused afterwards, with entries filled only for
     * the type ids assigned there.
     */
    private Point[] bias = null;
    /**
     * Definition currently being rendered; read by getOutgoingArrows and getTargetActivity instead
     * of passing it as a parameter.
     */
    private ProcessDefinitionStruct hlprPds = null;

    public SVGGeneratorHelper() {
    }

    /**
     * Writes a straight line that ends in the Triangle marker, which resolves only inside a
     * document whose defs contain that marker, as getJSPSVGString writes.
     */
    public void drawLine(Point a, Point b, String style, Writer out) throws Exception {
        out.write("<line x1=\"");
        out.write(Integer.toString(a.x));

        out.write("\" y1=\"");
        out.write(Integer.toString(a.y));

        out.write("\" x2=\"");
        out.write(Integer.toString(b.x));

        out.write("\" y2=\"");
        out.write(Integer.toString(b.y));

        out.write("\" style=\"");
        out.write(style);
        out.write("\" marker-end=\"url(#Triangle)\"/>\n");
    }

    /**
     * Writes a path with the given raw path data; the data is not escaped, so callers must pass
     * only numbers and path commands, as addPoint produces.
     */
    public void drawPath(String path, String style, Writer out) throws Exception {
        out.write("<path d=\"");
        out.write(path);
        out.write("\" style=\"");
        out.write(style);
        out.write("\" marker-end=\"url(#Triangle)\"/>\n");
    }

    /**
     * Skips null or empty text so no empty text element is written; text-anchor middle centers the
     * label horizontally on x.
     */
    public void drawText(int x, int y, String text, Writer out) throws Exception {
        if ((text != null) && (text.length() > 0)) {
            out.write("<text x=\"");
            out.write(Integer.toString(x));

            out.write("\" y=\"");
            out.write(Integer.toString(y));

            out.write("\" text-anchor=\"middle\">");
            out.write(escapeXml(text));
            out.write("</text>\n");
        }
    }
    
    /**
     * Wraps the text in a nested svg viewport of the given size so it is placed relative to (x,
     * y); the text baseline sits 12 units below the top and 1 unit in from the left.
     */
    public void drawTextBox(int x, int y, int width, int height, String text, Writer out) throws Exception {
        if ((text != null) && (text.length() > 0)) {
            out.write("<svg x=\"");
            out.write(Integer.toString(x));

            out.write("\" y=\"");
            out.write(Integer.toString(y));

            out.write("\" width=\"");
            out.write(Integer.toString(width));

            out.write("\" height=\"");
            out.write(Integer.toString(height));
            
            out.write("\"><text x=\"1\" y=\"12\">");
            out.write(escapeXml(text));
            out.write("</text></svg>\n");
            
        }
    }

    // Point where a line coming from a ends at the border of the activity shape
    private Point calcEndPoint(Point a, ActivityDefinitionStruct ads) {
        // The target's center is its stored position plus the type offset; the result is the point
        // on the shape border toward a.
        int nodeType = (int) ads.activityTypeId;
        Point bp = bias[nodeType];
        Point ap = new Point(ads.posX, ads.posY);
        Point b = new Point(ap.x + bp.x, ap.y + bp.y);
        Point newEnd = new Point(b.x, b.y);
        // A vertical line makes the slope below undefined, so the end is moved straight up or down
        // by 35 from the center.
        if (b.x == a.x) {
            if (a.y > b.y)
                return new Point(b.x, b.y + 35);
            else
                return new Point(b.x, b.y - 35);
        } else {
            // Integer differences are cast first so the division keeps fractions, e.g. a=(0,0),
            // b=(30,40) gives 1.333, not 1.
            float slope = ((float) (b.y - a.y)) / ((float) (b.x - a.x));
            // Type ids listed here get the radius-32 branch below; all other types are treated as
            // a 106 by 72 box.
            if ((nodeType != 0) && (nodeType != 1) && (nodeType != 8) && (nodeType != 6)
                    && (nodeType != 4) && (nodeType != 5)) {
                // 0.679... equals 36/53, the ratio of the vertical to horizontal offsets used
                // below, so steeper lines end on the top or bottom edge and flatter ones on a
                // side. Example: a=(100,0), b=(110,100) gives slope 10, so the end is y=64,
                // x=110-(int)3.6=107.
                if ((slope > 0.6792452830188679) || (slope < -0.6792452830188679)) {
                    if (a.y < b.y) {
                        newEnd.y = b.y - 36;
                        newEnd.x = b.x - (int) (36.0f / slope);
                    } else {
                        newEnd.y = b.y + 36;
                        newEnd.x = b.x + (int) (36.0f / slope);
                    }
                } else {
                    // Side edge: a=(0,100), b=(100,100) gives slope 0 and a.x < b.x, so the end is
                    // (47,100), 53 left of center.
                    if (a.x > b.x) {
                        newEnd.x = b.x + 53;
                        newEnd.y = b.y + (int) (53.0f * slope);
                    } else {
                        newEnd.x = b.x - 53;
                        newEnd.y = b.y - (int) (53.0f * slope);
                    }
                }
            } else {
                // atan only spans -90 to 90 degrees, so the side a lies on picks the sign.
                // Example: a=(0,0), b=(30,40): sin 0.8, cos 0.6, a.x < b.x, end = (30-19, 40-25) =
                // (11,15).
                double angle = Math.atan(slope);
                if (a.x > b.x) {
                    newEnd.y = b.y + (int) (32.0 * Math.sin(angle));
                    newEnd.x = b.x + (int) (32.0 * Math.cos(angle));
                } else {
                    newEnd.y = b.y - (int) (32.0 * Math.sin(angle));
                    newEnd.x = b.x - (int) (32.0 * Math.cos(angle));
                }
            }
        }
        return newEnd;
    }

    /**
     * Replaces the five XML special characters with entities so labels cannot break the markup;
     * null stays null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Appends one path command and its coordinates, each followed by a space, e.g. "M 10 20 ".
     */
    private void addPoint(StringBuffer b, String comm, Point p) {
        b.append(comm).append(" ");
        b.append(Integer.toString(p.x)).append(" ").append(Integer.toString(p.y)).append(" ");
    }

    /**
     * Build the SVG model.
     * 
     * @return the SVG model.
     */
    public String getJSPSVGString(ProcessDefinitionStruct pds) {
        // Must be set before the arrow loop, since getOutgoingArrows and getTargetActivity read
        // this field.
        hlprPds = pds;
        out = new StringWriter();
        try {
            int xmax = 290, ymax = 290;
            // Lazily filled once per instance; type ids 0, 1, 2 and 10 use a zero offset, 4, 5, 6
            // and 8 use (18,18), and 7, 9 and 11 use (40,25).
            if (bias == null) {
                // center offsets of the shapes, indexed by activity type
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
            // The canvas is at least 290 in each direction, grows to fit each activity's position
            // plus 60 by 45, and gets a further 100 margin; e.g. a maximum posX of 500 gives width
            // 660px.
            int last = allAds.length;
            // find max x & y
            for (int i = 0; i < last; i++) {
                ActivityDefinitionStruct ads = allAds[i];
                Point p = new Point(ads.posX, ads.posY);
                if (p.x + 60 > xmax) xmax = p.x + 60;
                if (p.y + 45 > ymax) ymax = p.y + 45;
            }
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
            out.write("<svg width=\"");
            out.write(String.valueOf(xmax + 100));
            out.write("px");
            out.write("\" height=\"");
            out.write(String.valueOf(ymax + 100));
            out.write("px");
            out.write("\" overflow=\"scroll\" xmlns=\"http://www.w3.org/2000/svg\">\r\n");
            out.write("  ");
            out.write("<defs>\r\n");
            out.write("    ");
            // Defines the Triangle arrowhead referenced by marker-end in drawLine and drawPath;
            // orient auto turns it along the last path segment.
            out.write("<marker id=\"Triangle\" viewBox=\"0 0 16 16\" refX=\"16\" refY=\"8\"\r\n");
            out.write("      markerUnits=\"strokeWidth\" markerWidth=\"6\" markerHeight=\"4\"\r\n");
            out.write("      orient=\"auto\">\r\n");
            out.write("      ");
            out.write("<path d=\"M 0 0 L 16 8 L 0 16 z\"/>\r\n");
            out.write("    ");
            out.write("</marker>\r\n");
            out.write("  ");
            out.write("</defs>\r\n\r\n");

            // ----- Arrows:
            for (int i = 0; i < last; i++) {
                // Arrows are written before activities so shapes, painted later, cover the arrow
                // lines around them.
                ActivityDefinitionStruct ads = allAds[i];
                ArrowDefinitionStruct[] allAis = getOutgoingArrows(ads);
                int last2 = allAis.length;
                for (int j = 0; j < last2; j++) {
                    ArrowDefinitionStruct arrw = allAis[j];
                    Point startPoint = new Point(arrw.posX1, arrw.posY1);
                    Point endPoint = new Point(arrw.posX2, arrw.posY2);
                    // Bend points come from the arrow's viewer script; the stored arrow end
                    // coordinates are overwritten below and not used.
                    Point[] pz = getPointsArray(arrw.viewerScript);
                    if (pz == null) {
                        pz = new Point[0];
                    }
                    ActivityDefinitionStruct tgAds = getTargetActivity(arrw.targetActivityDefinitionId);
                    startPoint = new Point(ads.posX, ads.posY);
                    // With bends, each end is clipped toward its nearest bend. Without bends, the
                    // start is clipped toward the target's stored position, and the end is clipped
                    // toward that clipped start.
                    if (pz.length > 0) {
                        endPoint = calcEndPoint(pz[pz.length - 1], tgAds);
                        startPoint = calcEndPoint(pz[0], ads);
                    } else {
                        startPoint = calcEndPoint(new Point(tgAds.posX, tgAds.posY), ads);
                        endPoint = calcEndPoint(startPoint, tgAds);
                    }

                    StringBuffer b = new StringBuffer();
                    addPoint(b, "M", startPoint);
                    int last3 = pz.length;
                    for (int k = 0; k < last3; k++) {
                        Point midPoint = pz[k];
                        addPoint(b, "L", midPoint);
                        // After the loop, startPoint holds the last bend point, so the label below
                        // sits at the middle of the final segment.
                        startPoint = midPoint;
                    }
                    addPoint(b, "L", endPoint);
                    drawPath(b.toString(), "fill:none; stroke:lightskyblue; stroke-width:2",
                            out);

                    drawText((startPoint.x + endPoint.x) / 2,
                            (startPoint.y + endPoint.y) / 2, arrw.label, out);
                }
            }

            // ----- Activities:
            for (int i = 0; i < last; i++) {
                ActivityDefinitionStruct ads = allAds[i];
                int nodeType = (int) ads.activityTypeId;
                // The type id indexes bias directly, so only types with an entry there can be
                // drawn.
                Point bp = bias[nodeType];
                Point ap = new Point(ads.posX, ads.posY);
                Point aPoint = new Point(ap.x + bp.x, ap.y + bp.y);
                // Each shape is positioned by offsets from the computed center; e.g. the circles
                // for types 0 and 1 have radius 30 with the text shifted 15 left and 5 down.
                switch (nodeType) {
                case 0: {
                    out.write("<circle cx=\"");
                    out.write(String.valueOf(aPoint.x));
                    out.write("\" cy=\"");
                    out.write(String.valueOf(aPoint.y));
                    out.write("\" r=\"30\" style=\"fill:black; stroke:black\"/>\r\n                ");

                    out.write("<text x=\"");
                    out.write(String.valueOf(aPoint.x - 15));
                    out.write("\" y=\"");
                    out.write(String.valueOf(aPoint.y + 5));
                    out.write("\" style=\"fill:white\">Start");
                    out.write("</text>");
                    break;
                }
                case 1: {
                    out.write("<circle cx=\"");
                    out.write(String.valueOf(aPoint.x));
                    out.write("\" cy=\"");
                    out.write(String.valueOf(aPoint.y));
                    out.write("\" r=\"30\" style=\"fill:black; stroke:black\"/>\r\n                ");

                    out.write("<text x=\"");
                    out.write(String.valueOf(aPoint.x - 15));
                    out.write("\" y=\"");
                    out.write(String.valueOf(aPoint.y + 5));
                    out.write("\" style=\"fill:white\">");
                    out.write(escapeXml(ads.label));
                    out.write("</text>");
                    break;
                }

                // The path starts at the top-left corner, 18 up and 18 left of the center, and its
                // relative moves span 36 by 36 back to the start, matching the (18,18) offset for
                // this type.
                case 4: {
                    out.write("<path d=\"M ");
                    out.write(String.valueOf(aPoint.x - 18));
                    out.write(" ");
                    out.write(String.valueOf(aPoint.y - 18));
                    out.write(" l 9 0 l 9 5 l 9 -5 l 9 0 l 0 9 l -5 9 l 5 9");
                    out.write(" l 0 9 l -9 0 l -9 -5 l -9 5 l -9 0 l 0 -9 l 5 -9 l -5 -9 l 0 -9 z\"");
                    out.write("  style=\"fill:powderblue; stroke:black\"/>");
                    break;
                }
                case 5: {
                    out.write("<path d=\"M ");
                    out.write(String.valueOf(aPoint.x - 27));
                    out.write(" ");
                    out.write(String.valueOf(aPoint.y));
                    out.write(" l 27 18 l 27 -18 l -27 -18 l -27 18 z\"");
                    out.write("  style=\"fill:powderblue; stroke:black\"/>");
                    break;
                }
                case 6: {
                    out.write("<path d=\"M ");
                    out.write(String.valueOf(aPoint.x - 18));
                    out.write(" ");
                    out.write(String.valueOf(aPoint.y - 12));
                    out.write(" l 6 0 l 0 -6 l 24 0 l 0 6 l 6 0 l 0 24 l -6 0 l 0 6");
                    out.write(" l -24 0 l 0 -6 l -6 0 z\"");
                    out.write("  style=\"fill:powderblue; stroke:black\"/>");
                    break;
                }
                case 8: {
                    out.write("<path d=\"M ");
                    out.write(String.valueOf(aPoint.x - 20));
                    out.write(" ");
                    out.write(String.valueOf(aPoint.y - 13));
                    out.write(" l 40 0 l -13 25 l -14 0 z\"");
                    out.write("  style=\"fill:powderblue; stroke:black\"/>");
                    break;
                }
                case 7: {
                    out.write("<path d=\"M ");
                    out.write(String.valueOf(aPoint.x - 40));
                    out.write(" ");
                    out.write(String.valueOf(aPoint.y - 12));
                    out.write(" l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z\"");
                    out.write("  style=\"fill:powderblue; stroke:black\"/>");

                    // Types 7 and 9 label the octagon with the sub-process name, while type 11
                    // uses the activity label.
                    drawTextBox(aPoint.x - 30, aPoint.y - 5, 100, 35,
                            ads.subProcessDefinitionName, out);
                    break;
                }

                case 9: {
                    out.write("<path d=\"M ");
                    out.write(String.valueOf(aPoint.x - 40));
                    out.write(" ");
                    out.write(String.valueOf(aPoint.y - 12));
                    out.write(" l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z\"");
                    out.write("  style=\"fill:powderblue; stroke:black\"/>");

                    out.write("<path d=\"M ");
                    out.write(String.valueOf(aPoint.x - 24));
                    out.write(" ");
                    out.write(String.valueOf(aPoint.y - 15));
                    out.write(" l 48 0 l -10 -4 l 3 4 l -3 4 l 10 -4 z\"");
                    out.write("  style=\"fill:black; stroke:black\"/>");
                    drawTextBox(aPoint.x - 30, aPoint.y - 5, 100, 35,
                            ads.subProcessDefinitionName, out);
                    break;
                }
                case 10: {
                    out.write("<rect x=\"");
                    out.write(String.valueOf(aPoint.x - 51));
                    out.write("\" y=\"");
                    out.write(String.valueOf(aPoint.y - 44));
                    out.write("\" width=\"102\" height=\"10\" style=\"fill:powderblue; stroke:black\"/>");
                    // falls through to draw the box below the header bar
                }
                default: {
                    out.write("<rect x=\"");
                    out.write(String.valueOf(aPoint.x - 51));
                    out.write("\" y=\"");
                    out.write(String.valueOf(aPoint.y - 34));
                    out.write("\" width=\"102\" height=\"68\" style=\"fill:white; stroke:black\"/>");

                    // The box is 102 by 68 and centered on aPoint; the label fills the lower half
                    // and, for types accepted by supportRole, the role fills the upper half.
                    drawTextBox(aPoint.x - 50, aPoint.y, 100, 35, ads.label, out);
                    if (supportRole(ads)) {
                        drawTextBox(aPoint.x - 50, aPoint.y - 35, 100, 35, ads.role, out);
                    }

                    break;
                }
                case 11: {
                    out.write("<path d=\"M ");
                    out.write(String.valueOf(aPoint.x - 40));
                    out.write(" ");
                    out.write(String.valueOf(aPoint.y - 12));
                    out.write(" l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z\"");
                    out.write("  style=\"fill:powderblue; stroke:black\"/>");
                    drawTextBox(aPoint.x - 30, aPoint.y - 5, 100, 35, ads.label, out);
                    break;
                }
                }

            }

            out.write("\r\n");
            out.write("</svg>");
            out.write("\r\n\r\n");
            out.write("\r\n");
        }
        catch (Throwable t) {
            // Discards any partial document so callers get an empty string instead of truncated
            // SVG.
            if (out != null) {
                out = new StringWriter();
            }
        }

        return out.toString();
    }

    /**
     * Linear scan of all arrows, keeping the order of the definition; it returns an empty array
     * when nothing leaves this activity.
     */
    private ArrowDefinitionStruct[] getOutgoingArrows(ActivityDefinitionStruct ads) {
        ArrowDefinitionStruct[] arrows = hlprPds.arrowDefinitions;
        Vector outArrows = new Vector();
        for (int i = 0; i < arrows.length; i++) {
            if (ads.activityDefinitionId == arrows[i].srcActivityDefinitionId)
                outArrows.addElement(arrows[i]);
        }
        ArrowDefinitionStruct[] aArray = new ArrowDefinitionStruct[outArrows.size()];
        outArrows.copyInto(aArray);
        return aArray;
    }

    /**
     * Expects comma-separated integers taken as x,y pairs, e.g. "10,20,30,40" gives (10,20) and
     * (30,40). It returns null for null or empty input, and parse errors propagate to the caller's
     * catch.
     */
    private Point[] getPointsArray(String sPoints) {
        Point[] points = null;
        if ((sPoints != null) && (sPoints.length() > 0)) {
            StringTokenizer stok = new StringTokenizer(sPoints, ",");
            // Rounds up, so an odd token count still sizes the array, but the second nextToken
            // then throws.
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
     * Returns the first activity with the id, or null if none matches.
     */
    private ActivityDefinitionStruct getTargetActivity(long id) {
        for (int i = 0; i < hlprPds.activityDefinitions.length; i++) {
            if (hlprPds.activityDefinitions[i].activityDefinitionId == id)
                return hlprPds.activityDefinitions[i];
        }
        return null;
    }

    /**
     * Only type ids 2 and 10 draw a role text box above the label.
     */
    private boolean supportRole(ActivityDefinitionStruct ads) {
        long type = ads.activityTypeId;
        if (type == 2L
                || type == 10L) {
            return true;
        } else {
            return false;
        }
    }
}
