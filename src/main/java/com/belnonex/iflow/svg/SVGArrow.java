package com.belnonex.iflow.svg;

import com.belnonex.iflow.model.util.QuickForm;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents an Arrow in the report. Arrows are drawn joining the
 * points in an array from left to right. They are drawn with an optional
 * text label.
 */
public class SVGArrow
{
  private final int LINE_HEIGHT = 20;
  private final int CHR_WIDTH = 6;
  
  private Point[] points;
  private String text;
  private boolean decorated;
  
  //DEBUG
  public boolean debug = false;
  
  /**
   * Constructor.
   * @param p Array of points to connect.
   * @param t Text associated with line.
   * @param d Whether the start of the line gets a diamond marker.
   */
  public SVGArrow(Point[] p, String t, boolean d)
  {
    points = p;
    text = t;
    this.decorated = d;
  }
  
  /**
   * Output the SVG for the arrow.
   * @param out the Writer to output the XML text to.
   */
  public void output(Writer out) throws Exception
  {
    //Calculate Text Position
    Point t;
    // With an even count the label goes at the middle of the centre segment (4 points: between
    // points[1] and points[2]); with an odd count it goes on the middle point (3 points:
    // points[1]). An empty array gives index -1 here.
    if(points.length % 2 == 0)
    {
      int i = points.length/2 - 1;
      // The difference is halved before adding, so integer division rounds toward zero, e.g. 0 to
      // 7 gives 3.
      t = new Point(((points[i+1].x - points[i].x)/2),((points[i+1].y - points[i].y)/2));
      t.x += points[i].x;
      t.y += points[i].y;
    }
    else
    {
      // t is the array's own Point, not a copy.
      t = points[points.length/2];
    }  
    
    //Draw Arrow
    out.write("<path d=\"M ");
    for (int i=0; i<points.length; i++) 
    {
      if (i!=0)
      {
        out.write(" L ");
      }
      out.write(Integer.toString(points[i].x));
      out.write(" ");
      out.write(Integer.toString(points[i].y));   
    }
    out.write("\" class=\"arrow\" marker-end=\"url(#Triangle)\"");
    // The Triangle and Diamond markers must be defined in the SVG document for the ends to show.
    if(decorated) out.write(" marker-start=\"url(#Diamond)\"");
    out.write(" />\n");
    
    //Arrow Text            
    if(text != null && t != null)
    {
      arrowText(out, text, t);
    }
  }
  
  /** Draws the text label for an arrow. */
  private void arrowText(Writer out, String s, Point t) throws Exception
  {   
    // This local value hides the field LINE_HEIGHT of 20 within this method.
    int LINE_HEIGHT = 30;
    /**
     * Bounds of the text label, derived from the text's dimensions and
     * position. They are not drawn.
     */
    int rh = LINE_HEIGHT;
    int rw = (s.length()) * CHR_WIDTH;
    int rx = t.x-(rw/2);
    int ry = t.y-(rh/2);
 
    // The label is anchored at t itself, which lies on the arrow's path.
    out.write("<text class=\"arrowtext\" y=\"");
    out.write(Integer.toString(t.y));
    out.write("\" x=\"");
    out.write(Integer.toString(t.x));
    out.write("\" >");
    QuickForm.writeHtml(out, s);
    out.write("</text>\n");
  }
}
