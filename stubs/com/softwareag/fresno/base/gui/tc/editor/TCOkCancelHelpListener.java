/*
 * Stand-in for the vendor GUI interface com.softwareag.fresno.base.gui.tc.editor.TCOkCancelHelpListener
 * (not served by any registry): told which button of an OK/Cancel/Apply/Help panel was pressed.
 */
package com.softwareag.fresno.base.gui.tc.editor;

import java.awt.AWTEvent;

public interface TCOkCancelHelpListener {
	void actionOnOk(AWTEvent e);
	void actionOnCancel(AWTEvent e);
	void actionOnApply(AWTEvent e);
	void actionOnHelp(AWTEvent e);
}
