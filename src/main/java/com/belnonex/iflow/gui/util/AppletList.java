package com.belnonex.iflow.gui.util;

import java.util.Hashtable;

import javax.swing.JApplet;

/**
 * Registry through which the applets of one page find each other by name
 * ("Toolbar", "GPUI", "Thumbnail", "Organizer", "DocviewResp", "Admin").
 */
public class AppletList {
	private static Hashtable applets = new Hashtable();

	/**
	 * Registers the applet under the name, replacing any applet registered before under it.
	 */
	public static void addApplet(String name, JApplet applet) {
		applets.put(name, applet);
	}

	/**
	 * Returns the applet registered under the name, or null.
	 */
	public static JApplet getApplet(String name) {
		return (JApplet)applets.get(name);
	}
}
