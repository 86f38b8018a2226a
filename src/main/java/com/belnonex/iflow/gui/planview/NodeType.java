package com.belnonex.iflow.gui.planview;

import java.awt.Image;

/**
 * A kind of node the canvas can show: its name, the model node type it is built on, the UI class
 * that draws it (also its key in NodeTypes) and its palette image (none: not on the palette).
 */
public interface NodeType {
	String getName();
	int getBaseTypeId();
	String getUiClassName();
	Image getPaletteImage();
	boolean isCustomNodeType();
}
