package com.belnonex.iflow.gui.planview;

import java.awt.Image;

/**
 * A node type configured in CustomNodesDef.xml: drawn as an image with a label in its own font.
 */
public interface CustomNodeType extends NodeType {
	Image getDefaultImage();
	String getFontName();
	int getFontSize();
	int getFontStyle();
}
