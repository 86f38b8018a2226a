package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents a delay node in the report.
 * Node represented as circled 'clock' icon.
 */
public class DelayNode extends CircleNode
{
  private final int innerR = 9;
  
  public DelayNode(Point p)
  {
    super(p, null);
    // Added on top of CircleNode's (3,3), so the caller's Point moves by (24,21) in all, while the
    // inherited getOffset still reports (3,3).
    this.p.x += 21;
    this.p.y += 18;    
    // Set after super(), so intersects and getIntersection use 13, not RADIUS.
    radius = 13;
  }

  public void output(Writer out) throws Exception
  {
    super.output(out); //draw circle
    
    //draw inner circle
    out.write("<circle cx=\"");
    out.write(Integer.toString(p.x));    
    out.write("\" cy=\"");
    out.write(Integer.toString(p.y));    
    out.write("\" r=\"");
    out.write(Integer.toString(innerR));
    out.write("\" class=\"circlenode\" />\n");    
    
    //draw clock hands
    out.write("<path d=\"M ");
    out.write(Integer.toString(p.x+4));    
    out.write(" ");
    out.write(Integer.toString(p.y));  
    // Hands run from (p.x+4, p.y) left to the centre, then 7 units up.
    out.write(" l -4 0 l 4 -7\" class=\"circlenode\" />\n");        
  }
}
