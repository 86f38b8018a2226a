package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents a Activity in the report. Activities are drawn as boxes.
 */
public class ActivityNode implements SVGNode
{
  /**
   * Fill colour written as an inline style; it stays null until setFillColour is called, and then
   * the CSS class fill applies.
   */
  private String statusColour;
  
  protected Point p;
  protected String text1;
  protected String text2;  
  
  public static final int WIDTH = 110;
  public static final int HEIGHT = 68;
  
  /**
   * Half the box size (55 and 34), so p is the box centre; e.g. p=(200,100) gives a rect from
   * (145,66) to (255,134).
   */
  public static final int XOFFSET = WIDTH/2;
  public static final int YOFFSET = HEIGHT/2;
  
  public static final int LINEOFFSET = 15;
  
  /** Default Constructor */
  public ActivityNode()
  {
    p = new Point(0,0);
    text1 = "Activity";
    text2 = null;
    statusColour = null;
  }
  
  /** Constructor with Point and Text. */
  public ActivityNode(Point p, String t1, String t2)
  {
    this.p = p;
    text1 = t1;
    text2 = t2;
    statusColour = null;
  }
  
  /**
   * Draw the SVG representation of the Activity.
   * @param out Output writer.
   */
  public void output(Writer out) throws Exception
  {
    //Draw rectangle
    out.write("<rect x=\"");
    out.write(Integer.toString(p.x - XOFFSET));
    out.write("\" y=\"");
    out.write(Integer.toString(p.y - YOFFSET));
    out.write("\" width=\"");
    out.write(Integer.toString(WIDTH));
    out.write("\" height=\"");
    out.write(Integer.toString(HEIGHT));
    out.write("\" rx=\"10\" ry=\"10\" class=\"activitynode\"");
    if (statusColour != null)
    {
      out.write(" style=\"fill:");
      out.write(statusColour);
      out.write("\"");  
    }
    out.write("/>\n");
    
    //Write Text
    String t = "";
    // text2 goes above text1 with a blank line between them; when text2 is null only text1 is
    // drawn.
    if(text2 != null)
    {
      t = text2 + "\n\n";
    }
    t += text1;
    
    SVGRender.svgText(out, t, new Point(p.x - XOFFSET, p.y - YOFFSET), new Point(p.x + XOFFSET, p.y + YOFFSET));
  }

  /**
   * Calculate the point of intersection to a Point. On this Node this takes
   * into account the Node's size and offset.
   * @param a Destination point
   * @return point of connection with Node
   */
  public Point getIntersection(Point a)
  {
    Point off = getOffset();
    // This changes the caller's Point in place; the offset here is always (0,0), so a keeps its
    // value.
    a.x += off.x;
    a.y += off.y;
    Point[] line = SVGRender.getLine(a, p, XOFFSET, YOFFSET);
    return SVGRender.getIntersection(a, p, line[0], line[1]);
  }
  
  public void setFillColour(String colour)
  {
    this.statusColour = colour;
  }
  
  
  public Point getOffset() 
  {
    return new Point(0,0);
  }
  
  public Point getLocation()
  {
    // A copy is returned, so callers cannot move the node through it.
    return new Point(p);
  }
  
  public boolean intersects(Point i)
  {
    return SVGRender.intersects(new Point(p.x - XOFFSET, p.y - YOFFSET), WIDTH, HEIGHT, i);
  }
  
  
}
