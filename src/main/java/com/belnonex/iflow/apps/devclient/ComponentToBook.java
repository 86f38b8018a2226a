/*
 * Builds a printable Book from one component. The constructor divides the component's preferred
 * size by the page's imageable area and appends one Tile per page, left to right and then top to
 * bottom, all with the same PageFormat. At print time each Tile shifts and clips the graphics so
 * the component paints only its own slice.
 */
package com.belnonex.iflow.apps.devclient;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.RepaintManager;

/**
 * Prints a component across as many pages as its preferred size needs: the pages tile the
 * component row by row, each showing the part that falls in its imageable area.
 */
public class ComponentToBook extends Book {

	public ComponentToBook(Component comp, PageFormat pf) {
		Dimension size = comp.getPreferredSize();
		double pw = pf.getImageableWidth();
		double ph = pf.getImageableHeight();
		// For example, a component 1000 wide on a 468-wide imageable area needs ceil(2.137) = 3
		// columns. The max(1, ...) keeps at least one page when the preferred size is zero.
		int cols = Math.max(1, (int) Math.ceil(size.width / pw));
		int rows = Math.max(1, (int) Math.ceil(size.height / ph));
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				append(new Tile(comp, c * pw, r * ph), pf);
			}
		}
	}

	private static class Tile implements Printable {
		private Component comp;
		private double x, y;

		Tile(Component comp, double x, double y) {
			this.comp = comp;
			this.x = x;
			this.y = y;
		}

		public int print(Graphics g, PageFormat pf, int pageIndex) {
			Graphics2D g2 = (Graphics2D) g;
			// Moving the origin by (-x, -y) puts the tile's offset in the component at the
			// imageable corner. The clip that follows is therefore given in component coordinates.
			g2.translate(pf.getImageableX() - x, pf.getImageableY() - y);
			g2.clipRect((int) x, (int) y, (int) Math.ceil(pf.getImageableWidth()), (int) Math.ceil(pf.getImageableHeight()));
			RepaintManager rm = RepaintManager.currentManager(comp);
			boolean buffered = rm.isDoubleBufferingEnabled();
			// Double buffering is turned off so the component paints straight onto the printer
			// graphics; the previous setting is restored after painting.
			rm.setDoubleBufferingEnabled(false);
			comp.paint(g2);
			rm.setDoubleBufferingEnabled(buffered);
			return PAGE_EXISTS;
		}
	}
}
