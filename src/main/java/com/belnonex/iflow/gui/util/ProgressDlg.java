/*
 * The static current holds at most one progress dialog. Each display call first closes and
 * disposes the previous one, and closeProgressDlg hides and disposes it. Both are synchronized on
 * the class, so the swap happens as one step.
 */
package com.belnonex.iflow.gui.util;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * A small non-modal "working" dialog; one at a time is shown.
 */
public class ProgressDlg extends JDialog {
	private static ProgressDlg current;

	private ProgressDlg(JFrame parent, String msg, boolean indeterminate) {
		// The false makes it non-modal, so setVisible returns and the caller keeps working.
		super(parent, msg, false);
		JLabel label = new JLabel(msg);
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(label, BorderLayout.CENTER);
		if (indeterminate) {
			JProgressBar bar = new JProgressBar();
			bar.setIndeterminate(true);
			getContentPane().add(bar, BorderLayout.SOUTH);
		}
		pack();
		// The user cannot close it; only closeProgressDlg removes it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	public static void displayProgressDlg(JFrame parent, String msg, JApplet applet) {
		displayProgressDlg(parent, msg, applet, false);
	}

	/**
	 * Shows the dialog (closing one that is still open) over the frame, or over the applet when
	 * there is no frame.
	 */
	public static synchronized void displayProgressDlg(JFrame parent, String msg, JApplet applet, boolean indeterminate) {
		closeProgressDlg();
		// When headless, nothing is shown and current stays null after the earlier dialog is
		// closed.
		if (GraphicsEnvironment.isHeadless())
			return;
		if (parent == null)
			parent = WindowUtil.getFrame(applet);
		current = new ProgressDlg(parent, msg, indeterminate);
		// The dialog sits over the applet when the applet is on screen; otherwise it is centred on
		// the screen.
		if (applet != null && applet.isShowing())
			current.setLocationRelativeTo(applet);
		else
			WindowUtil.center(current);
		current.setVisible(true);
	}

	public static synchronized void closeProgressDlg() {
		if (current != null) {
			current.setVisible(false);
			current.dispose();
			current = null;
		}
	}
}
