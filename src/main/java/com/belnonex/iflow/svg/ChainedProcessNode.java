package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents a SubProject which starts another Project within the iServer.
 */
public class ChainedProcessNode extends SubProcessNode implements SVGNode
{
  
  public ChainedProcessNode(Point ap, String title)
  {
    super(ap, title);
    // Set after super() replaces the inherited decorationOffset; output reads it from here.
    decorationOffset = 10; 
  }
  
  /**
   * Draw the SubProcess node as SVG XML text and write it to the
   * Writer.
   * @param out the Writer to output the XML text to.
   */
  public void output(Writer out) throws Exception
  {
    super.output(out);
    out.write("<path d=\"M ");
    out.write(Integer.toString(p.x + decorationOffset / 2));
    out.write(" ");
    // This is p.y + 25 - decorationOffset/2, so p.y + 20 with the offset of 10.
    out.write(Integer.toString(p.y - 25 + 50 - decorationOffset / 2));
    out.write("l ");
    out.write(Integer.toString(decorationHeight));
    out.write(" 0\" marker-end=\"url(#Triangle)\" class=\"activitydecoration\" />\n");
  }
}
