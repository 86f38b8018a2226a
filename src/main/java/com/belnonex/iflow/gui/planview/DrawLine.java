package com.belnonex.iflow.gui.planview;

import java.awt.Graphics2D;

/**
 * A fixed segment of an arrow that is still being drawn.
 */
public class DrawLine {
	int x1, y1, x2, y2;

	public DrawLine(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	void draw(Graphics2D g2) {
		g2.drawLine(x1, y1, x2, y2);
	}
}
