package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents an EMail Node in the report. Drawn as a simple Envelope.
 */
public class EmailNode extends SquareNode implements SVGNode
{
  public EmailNode(Point ap)
  {
    super(ap, 40);
    setOffset(20,20);
  }
  
  /**
   * Generate SVG of node.
   * @param out Charactor stream to write to.
   */
  public void output(Writer out) throws Exception
  {
    String hs = Integer.toString(halfSize) + " ";
    String s = Integer.toString(size) + " ";
    
    // Square traced from its top-left corner: down, right, up, back left, then the flap goes to
    // the centre (p.x, p.y) and up to the top-right corner.
    out.write("<path d=\"");
    out.write("M ");
    out.write(Integer.toString(p.x-halfSize));
    out.write(" ");
    out.write(Integer.toString(p.y-halfSize));
    out.write("l 0 ");
    // The trailing spaces in s and hs separate the numbers that follow, e.g. "40 0 l 0 -".
    out.write(s);
    out.write("l ");
    out.write(s);
    out.write("0 l 0 -");
    out.write(s);
    out.write("l -");
    out.write(s);
    out.write("0 l ");
    out.write(hs);
    out.write(hs);
    out.write("l ");
    out.write(hs);
    out.write("-");
    out.write(hs);
    out.write("\" class=\"custom\"");
    if (statusColour != null)
    {
      out.write(" style=\"fill:");
      out.write(statusColour);
      out.write("\"");  
    }
    out.write("/>\n");
  }
}
