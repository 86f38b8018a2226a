package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Font;
import java.awt.Image;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A custom node type read from a &lt;customNode&gt; element of CustomNodesDef.xml:
 * <pre>
 * &lt;customNode&gt;
 *   &lt;name&gt;DB&lt;/name&gt;                         display name
 *   &lt;baseType&gt;6&lt;/baseType&gt;                  model node type it is built on
 *   &lt;uiClass&gt;...UICustomDB&lt;/uiClass&gt;       class that draws it
 *   &lt;paletteImage&gt;images/db.gif&lt;/paletteImage&gt;
 *   &lt;defaultImage&gt;images/db.gif&lt;/defaultImage&gt;
 *   &lt;font name="SansSerif" size="10" style="0"/&gt;   optional
 * &lt;/customNode&gt;
 * </pre>
 * Images are classpath resources (relative to this package) or URLs. A missing name, base type
 * or UI class, a base type that is not a number, or a default image that cannot be loaded is
 * rejected with ModelException 19022.
 */
public class CustomNodeTypeImpl implements CustomNodeType {
	private String name;
	private int baseTypeId;
	private String uiClassName;
	private Image paletteImage;
	private Image defaultImage;
	private String fontName = "SansSerif";
	private int fontSize = 10;
	private int fontStyle = Font.PLAIN;

	public CustomNodeTypeImpl(Node customNode) throws ModelException {
		Element e = (Element)customNode;
		name = required(e, "name");
		uiClassName = required(e, "uiClass");
		try {
			baseTypeId = Integer.parseInt(required(e, "baseType"));
		} catch (NumberFormatException ex) {
			throw new ModelException(ex, 19022L, "customNode " + name + ": baseType");
		}
		paletteImage = NodeTypes.loadImage(DOMUtils.textValueOf(e, "paletteImage", true));
		defaultImage = NodeTypes.loadImage(DOMUtils.textValueOf(e, "defaultImage", true));
		if (defaultImage == null)
			defaultImage = paletteImage;
		if (defaultImage == null)
			throw new ModelException(19022L, "customNode " + name + ": defaultImage");
		Node font = DOMUtils.getFirstNodeByTagName(e, "font");
		if (font != null) {
			Element f = (Element)font;
			if (f.getAttribute("name").length() > 0)
				fontName = f.getAttribute("name");
			try {
				if (f.getAttribute("size").length() > 0)
					fontSize = Integer.parseInt(f.getAttribute("size"));
				if (f.getAttribute("style").length() > 0)
					fontStyle = Integer.parseInt(f.getAttribute("style"));
			} catch (NumberFormatException ex) {
				throw new ModelException(ex, 19022L, "customNode " + name + ": font");
			}
		}
	}

	private static String required(Element e, String tag) throws ModelException {
		String v = DOMUtils.textValueOf(e, tag, true);
		if (v == null || v.trim().length() == 0)
			throw new ModelException(19022L, "customNode: " + tag);
		return v.trim();
	}

	public String getName() { return name; }
	public int getBaseTypeId() { return baseTypeId; }
	public String getUiClassName() { return uiClassName; }
	public Image getPaletteImage() { return paletteImage; }
	public boolean isCustomNodeType() { return true; }
	public Image getDefaultImage() { return defaultImage; }
	public String getFontName() { return fontName; }
	public int getFontSize() { return fontSize; }
	public int getFontStyle() { return fontStyle; }
}
