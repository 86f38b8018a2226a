/*
 * Draws a sub process as an 80 by 50 rounded box with wrapped name text above a referenced
 * decoration symbol, and gives arrow routing its edge intersection and containment test. The
 * constructor turns the given top-left position into the box centre p, which every other method
 * measures from.
 */
package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents a sub process node
 */
public class SubProcessNode implements SVGNode {

    public final int WIDTH = 80;
    public final int HEIGHT = 50;
    public final int XOFFSET = 40;
    public final int YOFFSET = 25;
    
    protected int decorationOffset;
    protected int decorationHeight;
    
    protected Point p;
    protected String text;
    
    private String statusColour;
    
    /**
     * Default node constructor
     */
    public SubProcessNode(Point ap, String name) {
        super();
        
        // Keeps the caller's Point object itself, so the shifts below also move that object.
        p  = ap;
        text = name;
        statusColour = null;
        
        decorationOffset = 6;
        decorationHeight = 12;
        // The centre is the position plus (38, 25), so the box's left edge sits 2 pixels left of
        // the given x: position (100, 200) gives p (138, 225) and a rect at (98, 200).
        p.x += XOFFSET-2;
        p.y += YOFFSET;
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.svg.SVGNode#output(java.io.Writer)
     */
    public void output(Writer out) throws Exception {
        out.write("<rect x=\"" + Integer.toString(p.x - XOFFSET)
                + "\" y=\"" + Integer.toString(p.y - YOFFSET) + "\" width=\""
                + Integer.toString(WIDTH) + "\" height=\""
                + Integer.toString(HEIGHT) + "\" rx=\"10\" ry=\"10\""
                + " class=\"activitynode\"");
        
        // When a status colour is set, an inline fill overrides the class fill.
        if (statusColour != null) {
            out.write(" style=\"fill:");
            out.write(statusColour);
            out.write("\"");                
        }
        
        out.write("/>\n");
        
        // The text area is the box minus a bottom band decorationHeight tall; the decoration drawn
        // next sits in that band, starting 6 pixels left of centre.
        SVGRender.svgText(out, text, new Point(p.x - XOFFSET, p.y - YOFFSET),
                new Point(p.x + XOFFSET, p.y + YOFFSET - decorationHeight));
        
        out.write("<use x=\"" + Integer.toString(p.x - decorationOffset)
                + "\" y=\"" + Integer.toString(p.y + YOFFSET - decorationHeight)
                + "\" xlink:href=\"#subprocessbox\" />\n");
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.svg.SVGNode#getIntersection(java.awt.Point)
     */
    public Point getIntersection(Point a) {
        // Half-extents 40 and 25 give a slope threshold of 0.625 for choosing the top or bottom
        // edge over the left or right edge.
        Point[] line = SVGRender.getLine(a, p, XOFFSET, YOFFSET);
        return SVGRender.getIntersection(a, p, line[0], line[1]);        
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.svg.SVGNode#setFillColour(java.lang.String)
     */
    public void setFillColour(String colour) {
        statusColour = colour;        
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.svg.SVGNode#getOffset()
     */
    public Point getOffset() {
        // Matches the fixed shift that the constructor applies.
        return new Point(XOFFSET-2, YOFFSET);
    }    
    
    public Point getLocation() {
        return new Point(p);
    }

    public boolean intersects(Point i) {
        return SVGRender.intersects(new Point(p.x-XOFFSET, p.y-YOFFSET), WIDTH, HEIGHT, i);
    }
}
