package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Interface to be implemented by all nodes used in the report.
 */
public interface SVGNode
{
  /**
   * Generate SVG of node.
   * @param out Charactor stream to write to.
   */
  public void output(Writer out) throws Exception;
  
  /**
   * Calculate the point of intersection to a Point.
   * @param a Destination point
   * @return point of connection with Node
   */
  public Point getIntersection(Point a);
  
  /**
   * Set the fill colour of the Node.
   * @param colour Colour to fill the Node.
   */
  public void setFillColour(String colour);
  
  /**
   * Returns the point which represents the offset of the central point.
   * @return offset point. DO NOT TRNSFORM THIS POINT.
   */
  public Point getOffset();
  
  /**
   * Returns the central point of the node.
   * @return node's central point. DO NOT TRANSFORM THIS POINT.
   */
  public Point getLocation();
  
  /**
   * Checks whether a point is within this nodes bounds.
   * @param i point to check
   * @return true if point is inside node's bounds.
   */
  public boolean intersects(Point i);
  
}
