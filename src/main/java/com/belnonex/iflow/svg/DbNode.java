package com.belnonex.iflow.svg;

import java.awt.Point;
import java.io.Writer;

/**
 * Represents a Database Node in the report. Drawn as a simple Cylinder.
 */
public class DbNode extends SquareNode implements SVGNode
{
  public DbNode(Point ap)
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
    //Vertical offset of the ellipse centres from the node centre
    int yOff = halfSize/4*3;
    //Ellipses Radii
    int yRad = halfSize/4;
    
    //Style of the node. If null then default, else use value set
    String col;
    // Built once and added to both ellipses so they share the fill; the side lines get no style.
    if (statusColour == null)
    {
      col = "";
    }
    else
    {
      col = " style=\"fill:" + statusColour + "\"";  
    }    
    
    /*
     * Top ellipse
     */
    out.write("<ellipse rx=\"" + halfSize + "\" ry=\"");
    out.write(Integer.toString(yRad));
    out.write("\" cx=\"");
    out.write(Integer.toString(p.x));
    out.write("\" cy=\"");
    out.write(Integer.toString(p.y - yOff));
    out.write("\" class=\"custom\"");
    out.write(col + " />\n");
    
    /*
     * Bottom ellipse
     */
    out.write("<ellipse rx=\"" + halfSize + "\" ry=\"");
    out.write(Integer.toString(yRad));
    out.write("\" cx=\"");
    out.write(Integer.toString(p.x));
    out.write("\" cy=\"");
    out.write(Integer.toString(p.y + yOff));
    out.write("\" class=\"custom\"");
    out.write(col + " />\n");    
    
    //Connect between ellipses with side lines
    out.write("<line" + //left
        " x1=\"" + Integer.toString(p.x - halfSize) + "\"" +
        " y1=\"" + Integer.toString(p.y - yOff) + "\"" + //ellipse y-axis
        " x2=\"" + Integer.toString(p.x - halfSize) + "\"" +        
        " y2=\"" + Integer.toString(p.y + yOff) + "\""   +
        " class=\"custom\" />\n");//ellipse y-axis  
    out.write("<line" + //right
        " x1=\"" + Integer.toString(p.x + halfSize) + "\"" +
        " y1=\"" + Integer.toString(p.y - yOff) + "\"" + //ellipse y-axis
        " x2=\"" + Integer.toString(p.x + halfSize) + "\"" +        
        " y2=\"" + Integer.toString(p.y + yOff) + "\""   +
        " class=\"custom\" />\n");//ellipse y-axis     
  }
}
