package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.workflow.Node;

import java.awt.Image;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.ImageIcon;

/**
 * The registry of node types, keyed by UI class name: the built-in types for model node types
 * 0 to 11, then the custom types added from the configuration.
 */
public class NodeTypes {
	private static NodeTypes instance;

	private LinkedHashMap types = new LinkedHashMap();
	private BaseType[] baseTypes = new BaseType[12];

	private NodeTypes() {
		add(new BaseType("Start", Node.TYPE_START, "UIStart", null));
		add(new BaseType("Exit", Node.TYPE_EXIT, "UIExit", "images/exit.gif"));
		add(new BaseType("Activity", Node.TYPE_ACTIVITY, "UIActivity", "images/activity.gif"));
		add(new BaseType("AND", Node.TYPE_AND, "UIAND", "images/and.gif"));
		add(new BaseType("Condition", Node.TYPE_CONDITION, "UICondition", "images/condition.gif"));
		add(new BaseType("OR", Node.TYPE_OR, "UIOR", "images/or.gif"));
		add(new BaseType("Sub-process", Node.TYPE_SUB_PROCESS, "UISubProcess", "images/subprocess.gif"));
		add(new BaseType("Delay", Node.TYPE_DELAY, "UIDelay", "images/delay.gif"));
		add(new BaseType("Chained process", Node.TYPE_CHAINED_PROCESS, "UIChainedProcess", "images/chained.gif"));
		add(new BaseType("Voting Activity", Node.TYPE_VOTING_ACTIVITY, "UIVoting", "images/voting.gif"));
		add(new BaseType("Remote sub-process", Node.TYPE_REMOTE_SUB_PROCESS, "UIRemoteSubProcess", "images/remote.gif"));
	}

	public static synchronized NodeTypes getInstance() {
		if (instance == null)
			instance = new NodeTypes();
		return instance;
	}

	private void add(BaseType t) {
		types.put(t.getUiClassName(), t);
		baseTypes[t.getBaseTypeId()] = t;
	}

	/**
	 * Adds or replaces a custom type under its UI class name.
	 */
	public synchronized void addType(CustomNodeType type) {
		types.put(type.getUiClassName(), type);
	}

	/**
	 * The type drawn by the UI class, or null when none is registered.
	 */
	public synchronized NodeType getType(String uiClassName) {
		return (NodeType)types.get(uiClassName);
	}

	/**
	 * The built-in type of a model node type, or null for an unknown one.
	 */
	public NodeType getBaseType(int baseTypeId) {
		if (baseTypeId < 0 || baseTypeId >= baseTypes.length)
			return null;
		return baseTypes[baseTypeId];
	}

	public synchronized Iterator iterator() {
		return new java.util.ArrayList(types.values()).iterator();
	}

	/**
	 * Loads an image from the classpath (relative to this package unless absolute) or from a URL.
	 */
	static Image loadImage(String name) {
		if (name == null || name.length() == 0)
			return null;
		URL url = NodeTypes.class.getResource(name);
		if (url == null) {
			try {
				url = new URL(name);
			} catch (Exception e) {
				return null;
			}
		}
		return new ImageIcon(url).getImage();
	}

	private static class BaseType implements NodeType {
		private String name;
		private int baseTypeId;
		private String uiClassName;
		private String paletteImageName;
		private Image paletteImage;

		BaseType(String name, int baseTypeId, String uiClass, String paletteImageName) {
			this.name = name;
			this.baseTypeId = baseTypeId;
			this.uiClassName = "com.belnonex.iflow.gui.planview." + uiClass;
			this.paletteImageName = paletteImageName;
		}

		public String getName() { return name; }
		public int getBaseTypeId() { return baseTypeId; }
		public String getUiClassName() { return uiClassName; }
		public boolean isCustomNodeType() { return false; }

		public synchronized Image getPaletteImage() {
			if (paletteImage == null)
				paletteImage = loadImage(paletteImageName);
			return paletteImage;
		}
	}
}
