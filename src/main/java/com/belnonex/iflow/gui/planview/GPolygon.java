package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.workflow.Node;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;

/**
 * A polygon given by offsets from the node's position (its top-left reference point). The node
 * type, when given, adds its marks: side bars for the sub-process kinds (7, 9, 11), plus a chain
 * link for a chained process (9) or an "R" for a remote sub-process (11).
 */
public class GPolygon extends GShape {
	private int[] xPoints;
	private int[] yPoints;
	private int type;

	public GPolygon(int[] xPoints, int[] yPoints, Point p) {
		this(xPoints, yPoints, p, 0);
	}

	public GPolygon(int[] xPoints, int[] yPoints, Point p, int type) {
		this.xPoints = xPoints;
		this.yPoints = yPoints;
		this.type = type;
	}

	Polygon at(Point p) {
		Polygon poly = new Polygon(xPoints, yPoints, xPoints.length);
		poly.translate(p.x, p.y);
		return poly;
	}

	public void paint(Graphics2D g2, Point p, Color color, float zoomRatio, boolean selected) {
		Polygon poly = at(p);
		g2.setColor(color);
		g2.fillPolygon(poly);
		g2.setColor(Color.black);
		Stroke old = g2.getStroke();
		if (selected)
			g2.setStroke(new BasicStroke(3));
		g2.drawPolygon(poly);
		g2.setStroke(old);
		java.awt.Rectangle b = poly.getBounds();
		if (type == Node.TYPE_SUB_PROCESS || type == Node.TYPE_CHAINED_PROCESS || type == Node.TYPE_REMOTE_SUB_PROCESS) {
			g2.drawLine(b.x + 4, b.y, b.x + 4, b.y + b.height);
			g2.drawLine(b.x + b.width - 4, b.y, b.x + b.width - 4, b.y + b.height);
		}
		if (type == Node.TYPE_CHAINED_PROCESS) {
			g2.drawOval(b.x + b.width / 2 - 8, b.y + b.height / 2 - 3, 9, 6);
			g2.drawOval(b.x + b.width / 2 - 1, b.y + b.height / 2 - 3, 9, 6);
		} else if (type == Node.TYPE_REMOTE_SUB_PROCESS) {
			g2.drawString("R", b.x + b.width / 2 - 3, b.y + b.height / 2 + 5);
		}
	}

	void outline(Graphics2D g2, Point p) {
		g2.drawPolygon(at(p));
	}
}
