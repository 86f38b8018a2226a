package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents voting nodes (or retry node). Similar to ACTIVITY with addition of
 * two lines on right
 */
public class VotingNode extends ActivityNode {
    /**
     * Field initialisers run after super(...) returns, so pOffset is set when the constructor body
     * reads it.
     */
    private final Point pOffset = new Point(1,-9);

    /**
     * Default node constructor
     */
    public VotingNode(Point ap, String name, String role) {
        super(ap, name, role);
        
        // Moves the ActivityNode centre 1 right and 9 up.
        p.x += pOffset.x;
        p.y += pOffset.y;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belnonex.iflow.svg.SVGNode#output(java.io.Writer)
     */
    public void output(Writer out) throws Exception {
        super.output(out);

        // Two 12-pixel vertical strokes, 2 pixels either side of p.x, rising from p.y + 31.
        out.write("<path d=\"M ");
        out.write(Integer.toString(p.x - 2));
        out.write(" ");
        out.write(Integer.toString(p.y + 34 - 3));
        out.write(" l 0 -12\" class=\"activitynode\"/>\n");

        out.write("<path d=\"M ");
        out.write(Integer.toString(p.x + 2));
        out.write(" ");
        out.write(Integer.toString(p.y + 34 - 3));
        out.write(" l 0 -12\" class=\"activitynode\"/>\n");
    }
}
