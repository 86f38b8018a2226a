package com.belnonex.iflow.gui.planview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * The figure of a node. paint draws it filled in the node's colour (framed thicker when the
 * node is selected); dragging draws its outline in XOR mode, so that drawing it twice at the same
 * point erases it again.
 */
public abstract class GShape {

	public abstract void paint(Graphics2D g2, Point at, Color color, float zoomRatio, boolean selected);

	public void dragging(Graphics2D g2, Point at) {
		g2.setXORMode(Color.white);
		g2.setColor(Color.black);
		outline(g2, at);
		g2.setPaintMode();
	}

	/**
	 * Draws the outline of the figure with its reference point at the given point.
	 */
	abstract void outline(Graphics2D g2, Point at);
}
