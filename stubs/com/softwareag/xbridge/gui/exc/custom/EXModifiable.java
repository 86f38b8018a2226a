/*
 * Stand-in for the vendor interface com.softwareag.xbridge.gui.exc.custom.EXModifiable
 * (not served by any registry): something told when its content was modified.
 */
package com.softwareag.xbridge.gui.exc.custom;

public interface EXModifiable {
	void setModified(boolean isModified);
}
