package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents a SubProject which starts another Project within the 
 * connected  iServer Domain.  
 */
public class RemoteProcessNode extends SubProcessNode
{
  public RemoteProcessNode(Point ap, String title)
  {
    super(ap, title);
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
    out.write("<use x=\"");
    // The #remotesubprocess symbol must be defined in the SVG document, or this use element draws
    // nothing.
    out.write(Integer.toString(p.x + decorationOffset / 2));
    out.write("\" y=\"");
    // With the offset of 10 the symbol is placed at x = p.x + 5.
    out.write(Integer.toString(p.y + 25 - decorationHeight + 1));
    out.write("\" xlink:href=\"#remotesubprocess\" />\n");   
  }  
}
