/*
 * Base for nodes drawn in a square of side size centred on p. Subclasses write their shape from p,
 * halfSize and statusColour, while this class supplies the edge point where an arrow meets the
 * node and a containment test. The constructor copies the given point, and setOffset then moves
 * that copy.
 */
package com.belnonex.iflow.svg;

import java.awt.Point;

public abstract class SquareNode implements SVGNode {

    protected int size;
    protected int halfSize;
    
    protected Point p;
    protected Point pOffset;
    
    protected String statusColour;
    /**
     * Default node constructor
     */
    protected SquareNode(Point p, int length) {
        super();
        this.p = new Point(p);
        size = length;
        // Integer division, so an odd length gives a halfSize one pixel short of half.
        halfSize = size / 2;
        statusColour = null;
        pOffset = new Point(0,0);
    }

    /** 
     * Modifies the position of the node
     */
    protected void setOffset(int x, int y) {
        // p accumulates every shift, but pOffset keeps only the latest pair.
        p.x += x;
        p.y += y;
        pOffset = new Point(x, y);
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.svg.SVGNode#getIntersection(java.awt.Point)
     */
    public Point getIntersection(Point a) {
        // With equal half-extents, getLine picks the top or bottom side when the slope from a is
        // steeper than 1, otherwise the left or right side; the result is where line a-p crosses
        // that side.
        Point[] line = SVGRender.getLine(a, p, halfSize, halfSize);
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
        return new Point(pOffset);
    }    
    
    public Point getLocation() {
        return new Point(p);
    }

    public boolean intersects(Point i) {
        return SVGRender.intersects(new Point(p.x-halfSize,p.y-halfSize), size, size, i);
    }
}
