/*
 * Draws a node as an image icon with its top-left corner at the given point, and frames it with a
 * two-pixel black rectangle when it is selected. While hidden, paint draws nothing, but the drag
 * outline is still drawn at the icon's size.
 */
package com.belnonex.iflow.gui.planview;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

import javax.swing.ImageIcon;

/**
 * An icon drawn with its top-left corner at the node's position; a hidden container draws nothing.
 */
public class GImageContainer extends GShape {
	private ImageIcon icon;
	private GraphicalPane pane;
	private boolean visible = true;

	public GImageContainer(Point p, ImageIcon icon, GraphicalPane pane) {
		this.icon = icon;
		this.pane = pane;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void paint(Graphics2D g2, Point at, Color color, float zoomRatio, boolean selected) {
		if (!visible)
			return;
		// The pane is the image observer, so it repaints once an image that is still loading
		// arrives.
		g2.drawImage(icon.getImage(), at.x, at.y, pane);
		if (selected) {
			Stroke old = g2.getStroke();
			g2.setColor(Color.black);
			g2.setStroke(new BasicStroke(2));
			g2.drawRect(at.x - 1, at.y - 1, icon.getIconWidth() + 1, icon.getIconHeight() + 1);
			g2.setStroke(old);
		}
	}

	void outline(Graphics2D g2, Point at) {
		g2.drawRect(at.x, at.y, icon.getIconWidth(), icon.getIconHeight());
	}
}
