/*
 * Shows the organizer applet in a frame, records each selection event as type/category, switches
 * to list 1, adds an item to the first list on screen and selects it. The test is skipped without
 * a display, and the frame is disposed in finally so a failed assertion leaves no window open.
 */
package com.belnonex.iflow.gui.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import org.junit.Test;

public class OrganizerAppletTest {

	/**
	 * Depth-first: returns the first JList that is showing, descends only into visible containers
	 * with children, and gives null if none is found.
	 */
	static JList firstShownList(Container c) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (k instanceof JList && k.isShowing())
				return (JList)k;
			if (k instanceof Container && ((Container)k).getComponentCount() > 0 && k.isVisible()) {
				JList l = firstShownList((Container)k);
				if (l != null)
					return l;
			}
		}
		return null;
	}

	// The development manager opens what is picked by the event's type: 2 a process definition
	// (in the definitions list), 1 a work item.
	@Test
	public void aPickInTheDefinitionsListIsADefinitionSelection() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		OrganizerApplet org = new OrganizerApplet();
		org.init();
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.getContentPane().add(org);
		frame.setSize(300, 400);
		// The frame must be visible, or no list would be showing for firstShownList to find.
		frame.setVisible(true);
		try {
			final List types = new ArrayList();
			org.addSelectionListener(new SelectionListener() {
				public boolean selectionChanging(SelectionEvent e) {
					// Returning true lets every selection go ahead.
					return true;
				}

				public void selectionChanged(SelectionEvent e) {
					types.add(e.getType() + "/" + e.getCategory());
				}
			});
			// Switching lists fires the first event, 4/2, before any pick.
			org.displayList(1);
			JList defs = firstShownList(org.getContentPane());
			((DefaultListModel)defs.getModel()).addElement("plan");
			defs.setSelectedIndex(0);
			// the switch to the definitions list (type 4), then the pick
			assertEquals("[4/2, 2/2]", types.toString());
		} finally {
			frame.dispose();
		}
	}
}
