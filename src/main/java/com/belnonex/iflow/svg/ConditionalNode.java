package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents a Conditional Node in the report. Conditionals are drawn as
 * simple rhombus.
 */
public class ConditionalNode implements SVGNode
{
  public static final int EDGE_OFFSET = 20;
  
  protected Point p;
  
  /**
   * 14 and 18; the constructor adds these to the caller's Point in place, and getOffset reports
   * the same pair.
   */
  private static final int XOFFSET = EDGE_OFFSET - 6;
  private static final int YOFFSET = EDGE_OFFSET - 2;
  
  private String statusColour = null;
  
  /** Constructor with Point. */
  public ConditionalNode(Point p)
  {
    this.p = p;
    this.p.x += XOFFSET;
    this.p.y += YOFFSET;
  }
  
  /**
   * Draw the SVG representation of the Conditional.
   * @param out Output writer.
   */
  public void output(Writer out) throws Exception
  {
    // The trailing space lets sl be written twice in a row as "20 20 ".
    String sl =  Integer.toString(EDGE_OFFSET) + " ";
    
    //rhombus top left, top right, bottom right, bottom left    
    out.write("<path d=\"");
    // Starts at the top vertex (p.x, p.y-20), then goes to the right, bottom and left vertices,
    // and closes; both half-diagonals are 20.
    out.write("M ");
    out.write(Integer.toString(p.x));
    out.write(" ");
    out.write(Integer.toString(p.y-EDGE_OFFSET));
    out.write(" l ");   
    out.write(sl);
    out.write(sl);
    out.write("l -");
    out.write(sl);
    out.write(sl);
    out.write("l -");
    out.write(sl);
    out.write("-");
    out.write(sl);
    out.write("z\"");
    out.write(" class=\"condition\"");
    if (statusColour != null)
    {
      out.write(" style=\"fill:");
      out.write(statusColour);
      out.write("\"");  
    }
    out.write("/>\n");
  }
  
  /**
   * Calculate the point of intersection to a Point. On this Node this takes
   * into account the Node's size and offset.
   * @param a Destination point
   * @return point of connection with Node
   */
  public Point getIntersection(Point a)
  {
    // Unlike ActivityNode, a is not shifted by getOffset before the line is taken.
    Point[] line = SVGRender.getLine(a, p, EDGE_OFFSET, EDGE_OFFSET);
    return SVGRender.getIntersection(a, p, line[0], line[1]);
  }
  
  public void setFillColour(String colour)
  {
    this.statusColour = colour;
  }
  
  public Point getOffset() 
  {
    return new Point(XOFFSET, YOFFSET);
  }
  
  public Point getLocation() 
  {
    return new Point(p);
  }
  
  public boolean intersects(Point i)
  {
    // The hit test uses the 40x40 bounding square, so a point in the corners outside the rhombus
    // still counts.
    return SVGRender.intersects(new Point(p.x - EDGE_OFFSET, p.y - EDGE_OFFSET), EDGE_OFFSET*2, EDGE_OFFSET*2, i);
  }
  
}
