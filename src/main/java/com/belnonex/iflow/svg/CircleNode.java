package com.belnonex.iflow.svg;

import com.belnonex.iflow.model.util.QuickForm;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents a Circular Node in the report. This Node is used when 
 * no user defined image is set for the Activity.
 */
public class CircleNode implements SVGNode
{
  /**
   * This is an instance constant; constructors copy it into radius so subclasses such as DelayNode
   * can shrink the circle.
   */
  public final int RADIUS = 30;
    
  protected Point p;
  protected String text;
  protected int radius;
  protected String css;
  
  private static final int XOFFSET = 3;
  private static final int YOFFSET = 3;  

  private String statusColour = null;  

  /** Constructor with Point and Text. */
  public CircleNode(Point p, String text)
  {
    this.p = p;
    this.text = text;
    // The caller's Point is shifted in place by (3,3), so a Point shared with other code moves
    // too; getOffset reports the same shift.
    this.p.x += XOFFSET;
    this.p.y += YOFFSET;
    this.radius = RADIUS;
    this.css = "circlenode";  //default css entry
  }
  
  /** Constructor with Point, Text and CSS class. */
  public CircleNode(Point p, String text, String cssClass)
  {
    this.p = p;
    this.text = text;
    this.p.x += XOFFSET;
    this.p.y += YOFFSET;
    this.radius = RADIUS;
    this.css = cssClass;
  }
  
  /**
   * Draw the SVG representation of the Circle node. This is drawn as
   * a circle with the name inside.
   * @param out Output writer.
   */
  public void output(Writer out) throws Exception
  {
    out.write("<circle cx=\"");
    out.write(Integer.toString(p.x));
    out.write("\" cy=\"");
    out.write(Integer.toString(p.y));
    out.write("\" r=\"");
    out.write(Integer.toString(radius));
    out.write("\" class=\"");
    out.write(css);
    out.write("\"");
    if (statusColour != null)
    {
      out.write(" style=\"fill:");
      out.write(statusColour);
      out.write("\"");  
    }
    out.write("/>\n");
    //write Text    
    if(text != null && text.length() > 0) 
    {
      out.write("<text x=\"");
      out.write(Integer.toString(p.x));
      out.write("\" y=\"");
      out.write(Integer.toString(p.y));      
      out.write("\" class=\"nodetext\">");
      QuickForm.writeHtml(out, text);
      out.write("</text>\n");
    }
  }  
  
  /**
   * Calculate the point of intersection to a Point. On a circle 
   * this takes into account the size of the node and the radius it 
   * is drawn at.
   * @param point Destination point
   * @return point of connection with Node
   */
  public Point getIntersection(Point point)
  {
    // Uses radius, not RADIUS, so a changed radius also moves the connection point.
    return SVGRender.getIntersection(p, point, radius);
  }
    
  public void setFillColour(String colour)
  {
    this.statusColour = colour;
  }
  
  public Point getOffset() 
  {
    return new Point(XOFFSET,YOFFSET);
  }
  
  public Point getLocation()
  {
    return new Point(p);
  }
  
  public boolean intersects(Point a)
  {
    int hdist = a.x - p.x;
    int vdist = a.y - p.y;
    // The distance is truncated before the compare, so e.g. (30,7) from the centre gives 30.8 ->
    // 30 and counts as inside radius 30.
    int distanceFromCenter = (int)Math.sqrt((hdist*hdist)+(vdist*vdist));
    return (distanceFromCenter <= radius);
  }
}
