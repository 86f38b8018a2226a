package com.belnonex.iflow.gui.planview;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Text metrics for sizing nodes: the space a typical node label takes in the node font.
 */
public class DrawInfo {
	static final Font NODE_FONT = new Font("SansSerif", Font.PLAIN, 12);
	private static final String SAMPLE = "Activity Name 00";

	/**
	 * Width of a typical label and height of one text line in the node font.
	 */
	public static Dimension getPreferredTextSize() {
		FontMetrics fm = new Canvas().getFontMetrics(NODE_FONT);
		return new Dimension(fm.stringWidth(SAMPLE), fm.getHeight());
	}
}
