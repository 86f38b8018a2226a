package com.belnonex.iflow.apps.devclient;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.swing.JComponent;

import org.junit.Test;

public class ComponentToBookTest {

	// A pane 2.5 pages wide and 1.2 pages high prints on 3 x 2 pages, row by row; each page
	// shows the part of the pane under its imageable area.
	@Test
	public void paneIsTiledAcrossPages() throws Exception {
		Paper paper = new Paper();
		paper.setSize(600, 800);
		paper.setImageableArea(50, 100, 400, 500);
		PageFormat pf = new PageFormat();
		pf.setPaper(paper);
		final double[] origin = new double[2];
		JComponent pane = new JComponent() {
			public void paint(Graphics g) {
				origin[0] = ((Graphics2D) g).getTransform().getTranslateX();
				origin[1] = ((Graphics2D) g).getTransform().getTranslateY();
			}
		};
		pane.setPreferredSize(new Dimension(1000, 600));
		ComponentToBook book = new ComponentToBook(pane, pf);
		assertEquals(6, book.getNumberOfPages());
		Graphics2D g = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).createGraphics();
		book.getPrintable(4).print(g, book.getPageFormat(4), 4);
		assertEquals(50 - 400, origin[0], 0.001);
		assertEquals(100 - 500, origin[1], 0.001);
	}
}
