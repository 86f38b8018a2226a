package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.util.Log;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;

/**
 * Images by name: looked up beside the owner's class on the classpath, then relative to the
 * applet's code base.
 */
public class Resources {
	private Class owner;
	private JApplet applet;

	public Resources(Object owner) {
		this(owner, null);
	}

	public Resources(Object owner, JApplet applet) {
		this.owner = owner.getClass();
		this.applet = applet;
	}

	/**
	 * Returns the image (loaded lazily by the toolkit), or null when it cannot be found.
	 */
	public Image getImage(String name) {
		URL url = find(name);
		return url == null ? null : Toolkit.getDefaultToolkit().createImage(url);
	}

	/**
	 * Returns the image fully loaded, or null when it cannot be found.
	 */
	public Image loadImage(String name) {
		URL url = find(name);
		return url == null ? null : new ImageIcon(url).getImage();
	}

	private URL find(String name) {
		URL url = owner.getResource(name);
		if (url == null && applet != null) {
			try {
				url = new URL(applet.getCodeBase(), name);
			} catch (Exception e) {
				url = null;
			}
		}
		if (url == null)
			Log.println(1, "Resources: image not found: " + name);
		return url;
	}
}
