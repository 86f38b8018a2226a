package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Conditional Node with the OR decoration.
 */
public class OrConditionalNode extends ConditionalNode
{
  public OrConditionalNode(Point ap) 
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
    //draw or decoration
    out.write("<circle cx=\"");
    out.write(Integer.toString(p.x));
    out.write("\" cy=\"");
    out.write(Integer.toString(p.y));    
    out.write("\" r=\"");
    out.write(Integer.toString(10));
    out.write("\" class=\"conditiondecoration\" />\n");   
  }
}
