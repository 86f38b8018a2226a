package com.belnonex.iflow.gui.planview;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

/**
 * The rectangle of an activity: painted with its top-left corner at the given point, dragged as
 * an outline centred on the given point (an activity's position is its centre).
 */
public class GRectangle extends GShape {
	private int width = 100;
	private int height = 60;

	public GRectangle(Point p) {
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void paint(Graphics2D g2, Point at, Color color, float zoomRatio, boolean selected) {
		g2.setColor(color);
		g2.fillRect(at.x, at.y, width, height);
		g2.setColor(Color.black);
		Stroke old = g2.getStroke();
		if (selected)
			g2.setStroke(new BasicStroke(3));
		g2.drawRect(at.x, at.y, width, height);
		g2.setStroke(old);
	}

	void outline(Graphics2D g2, Point centre) {
		g2.drawRect(centre.x - width / 2, centre.y - height / 2, width, height);
	}
}
