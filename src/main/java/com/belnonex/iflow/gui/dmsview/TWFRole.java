package com.belnonex.iflow.gui.dmsview;

/**
 * A role (directory group) by name.
 */
public class TWFRole {
	private String name;

	public TWFRole(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
