/*
 * Draws a conditional node as the inherited rhombus with an upright cross and a diagonal cross on
 * top, all centred on the node's point p.
 */
package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Conditional Node with the complex decoration.
 */
public class ComplexConditionalNode extends ConditionalNode implements SVGNode 
{
  public ComplexConditionalNode(Point ap) 
  {
    super(ap);
  }

  /**
   * Generate SVG of node.
   * @param out Charactor stream to write to.
   */
  public void output(Writer out) throws Exception
  {
    super.output(out);  //rhombus
    //draw complex decoration: a cross and a diagonal cross
    int len = 22;
    int half = len/2;
    // mp is the x and y step that gives a diagonal arm the same length as half of len. For len 22,
    // that is sqrt(11*11/2) = sqrt(60.5) ≈ 7.78, which truncates to 7.
    double midPoint = ((double)len/2.0);
    midPoint *= midPoint;
    midPoint /= 2.0;
    midPoint = Math.sqrt(midPoint);
    int mp = (int) midPoint;
    
    // The upright cross has a horizontal and a vertical stroke of len, each starting half a length
    // before p.
    out.write("<path d=\"M ");
    out.write(Integer.toString(p.x - half));
    out.write(" ");
    out.write(Integer.toString(p.y));
    out.write(" l ");
    out.write(Integer.toString(len));
    out.write(" 0\" class=\"conditiondecoration\" />\n");
    out.write("<path d=\"M ");
    out.write(Integer.toString(p.x));
    out.write(" ");
    out.write(Integer.toString(p.y - half));
    out.write(" l 0 ");
    out.write(Integer.toString(len));
    out.write("\" class=\"conditiondecoration\" />\n");
    
    // The two diagonals run between corners at ±mp, forming an X through p.
    out.write("<path d=\"M ");
    out.write(Integer.toString(p.x - mp));
    out.write(" ");
    out.write(Integer.toString(p.y - mp));
    out.write(" L ");
    out.write(Integer.toString(p.x + mp));
    out.write(" ");
    out.write(Integer.toString(p.y + mp));
    out.write("\" class=\"conditiondecoration\" />\n");
 
    out.write("<path d=\"M ");
    out.write(Integer.toString(p.x - mp));
    out.write(" ");
    out.write(Integer.toString(p.y + mp));
    out.write(" L ");
    out.write(Integer.toString(p.x + mp));
    out.write(" ");
    out.write(Integer.toString(p.y - mp));
    out.write("\" class=\"conditiondecoration\" />\n");
    
  }
}
