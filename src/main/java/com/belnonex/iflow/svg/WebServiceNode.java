/*
 * Draws a web service node as a circle behind a small rectangle crossed by four line segments. It
 * uses a 40-pixel square whose centre sits 16 pixels right of and below the given position.
 */
package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents a web service
 */
public class WebServiceNode extends SquareNode implements SVGNode {
        
    /**
     * Default node constructor
     */
    public WebServiceNode(Point ap) {
        super(ap, 40);
        setOffset(16,16);                    
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.svg.SVGNode#output(java.io.Writer)
     */
    public void output(Writer out) throws Exception {
        // The circle is centred 5 pixels left of p, so the inherited 40 by 40 hit square reaches
        // past it on every side but the left.
        out.write("<circle cx=\"" + Integer.toString(p.x-5) + "\" cy=\""
                + Integer.toString(p.y) + "\" r=\"" + Integer.toString(15)
                + "\" class=\"custom\"");
        if (statusColour != null) {
            out.write(" style=\"fill:");
            out.write(statusColour);
            out.write("\"");
        }
        out.write(" />\n");

        out.write("<path d=\"M " + Integer.toString(p.x - 8) + " " + Integer.toString(p.y - 4)
                + " l 20 0" + " l 0 15" + " l -20 0" + " l 0 -15" + "\" class=\"wsnode\" />\n");
        output(out, -2,4,10,0);
        output(out, 3,-1,0,10);
        output(out, -1,0,8,8);
        output(out, 7,0,-8,8);
    }
    
    /**
     * Draws one segment from p shifted by the offsets, with a relative length; for example (-2, 4,
     * 10, 0) is a 10-pixel horizontal line starting at (p.x-2, p.y+4).
     */
    private void output(Writer out, int xOffset, int yOffset, int xLen, int yLen) throws Exception {
        out.write("<path d=\"M " + Integer.toString(p.x+xOffset) + " " + Integer.toString(p.y+yOffset)
                + " l " + xLen + " " + yLen + "\" class=\"wsnodedecoration\" />\n");        
    }
}
