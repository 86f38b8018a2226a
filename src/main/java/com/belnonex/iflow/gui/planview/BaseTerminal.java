package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A small node drawn by the pane (start, exit, AND, OR, condition): a 40-pixel figure in a
 * 60 by 60 area centred on its position. It is created with the top-left corner of that area.
 */
public abstract class BaseTerminal extends UIObject {
	static final int AREA = 60;
	static final int SIZE = 40;

	public BaseTerminal(Point topLeft, GraphicalPane inGPane) {
		super(new Point(topLeft.x + AREA / 2, topLeft.y + AREA / 2), inGPane);
		area = new Rectangle(pos.x - AREA / 2, pos.y - AREA / 2, AREA, AREA);
		shape = new Figure();
	}

	public void setPosition(Point p) {
		super.setPosition(p);
		area = new Rectangle(pos.x - AREA / 2, pos.y - AREA / 2, AREA, AREA);
	}

	/**
	 * The figure's outline centred on the point.
	 */
	abstract java.awt.Shape figure(Point centre);

	/**
	 * The text shown in the figure, or null.
	 */
	String mark() {
		return null;
	}

	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		shape.paint(g2, pos, color, gPane.zoomRatio, selected);
	}

	UIObject getDummy() {
		UIObject ghost = new UIObject(pos, gPane);
		ghost.shape = shape;
		return ghost;
	}

	/**
	 * The node's property dialog, or null when it has none.
	 */
	abstract JDialog createDialog(JFrame parent, WFApp app) throws Exception;

	public void actionPerformed(ActionEvent event) {
		try {
			JDialog dlg = createDialog(WindowUtil.getFrame(this), gPane.getParentApplet());
			if (dlg == null)
				return;
			WindowUtil.center(dlg);
			dlg.setModal(true);
			dlg.setVisible(true);
			dlg.dispose();
			repaint();
		} catch (Exception e) {
			Log.println(0, "BaseTerminal.actionPerformed: " + e);
			WindowUtil.errDlg(msgCat.getMsg("Properties"), e);
		}
	}

	/**
	 * Polygon of the points, centred on the point.
	 */
	static Polygon polygon(Point c, int[] dx, int[] dy) {
		Polygon p = new Polygon(dx, dy, dx.length);
		p.translate(c.x, c.y);
		return p;
	}

	private class Figure extends GShape {
		public void paint(Graphics2D g2, Point at, Color c, float zoomRatio, boolean sel) {
			java.awt.Shape s = figure(at);
			g2.setColor(c);
			g2.fill(s);
			g2.setColor(Color.black);
			Stroke old = g2.getStroke();
			if (sel)
				g2.setStroke(new BasicStroke(3));
			g2.draw(s);
			g2.setStroke(old);
			String m = mark();
			if (m != null) {
				int w = g2.getFontMetrics().stringWidth(m);
				g2.drawString(m, at.x - w / 2, at.y + g2.getFontMetrics().getAscent() / 2 - 1);
			}
		}

		void outline(Graphics2D g2, Point at) {
			g2.draw(figure(at));
		}
	}
}
