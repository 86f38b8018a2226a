package com.belnonex.iflow.gui.api;

import java.util.EventObject;

/**
 * A selection change in a viewer: its type and category say what was selected or opened.
 */
public class SelectionEvent extends EventObject {
	private int type;
	private int category;

	public SelectionEvent(Object source, int type, int category) {
		super(source);
		this.type = type;
		this.category = category;
	}

	public int getType() {
		return type;
	}

	public int getCategory() {
		return category;
	}
}
