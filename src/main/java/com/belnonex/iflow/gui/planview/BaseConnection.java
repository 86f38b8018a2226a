package com.belnonex.iflow.gui.planview;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;

/**
 * A node drawn by the pane as a polygon whose points are offsets from its position, the
 * top-left corner of its area (delay and sub-process nodes).
 */
public abstract class BaseConnection extends UIObject {
	protected int[] xPoints;
	protected int[] yPoints;

	public BaseConnection(Point p, GraphicalPane inGPane) {
		super(p, inGPane);
	}

	private Polygon outline() {
		return new Polygon(xPoints, yPoints, xPoints.length);
	}

	/**
	 * Width from the position to the right-most point.
	 */
	public int getNodeWidth() {
		if (xPoints == null)
			return 0;
		java.awt.Rectangle b = outline().getBounds();
		return b.x + b.width;
	}

	public int getNodeHeight() {
		if (yPoints == null)
			return 0;
		java.awt.Rectangle b = outline().getBounds();
		return b.y + b.height;
	}

	public void paintComponent(Graphics g) {
		if (shape != null)
			shape.paint((Graphics2D)g, pos, color, gPane.zoomRatio, selected);
	}

	/**
	 * Opens the node's property dialog on the tab.
	 */
	public abstract void invokeDlg(int tabNumber);

	public void invokePropertiesDialog() {
		invokeDlg(0);
	}
}
