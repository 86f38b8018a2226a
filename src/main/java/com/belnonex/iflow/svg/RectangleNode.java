/*
 * Abstract node base: getIntersection returns null and setFillColour ignores its colour.
 */
package com.belnonex.iflow.svg;

import java.awt.Point;

public abstract class RectangleNode implements SVGNode
{
  public Point getIntersection(Point point)
  {
    return null;
  }

  public void setFillColour(String colour)
  {
  }
  
}
