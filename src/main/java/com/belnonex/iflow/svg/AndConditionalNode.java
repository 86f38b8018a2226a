package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Conditional Node with the AND decoration.
 */
public class AndConditionalNode extends ConditionalNode
{
  public AndConditionalNode(Point ap) 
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
    //draw and decoration
    int len = 20;
    int half = len/2;
    String lenStr = Integer.toString(len);
    out.write("<path d=\"M ");
    out.write(Integer.toString(p.x - half));
    out.write(" ");
    out.write(Integer.toString(p.y));
    out.write(" l ");
    out.write(lenStr);
    out.write(" 0\" class=\"conditiondecoration\" />\n");
    out.write("<path d=\"M ");
    out.write(Integer.toString(p.x));
    out.write(" ");
    out.write(Integer.toString(p.y - half));
    out.write(" l 0 ");
    out.write(lenStr);
    out.write("\" class=\"conditiondecoration\" />\n");
  }
}
