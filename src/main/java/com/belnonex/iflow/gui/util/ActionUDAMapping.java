package com.belnonex.iflow.gui.util;

/**
 * The UDA data types a Java action parameter can be mapped to, and whether the mapping edited
 * in a dialog was changed (updated).
 */
public class ActionUDAMapping {
	public static final String STRING = "STRING";
	public static final String INTEGER = "INTEGER";
	public static final String LONG = "LONG";
	public static final String FLOAT = "FLOAT";
	public static final String BIGDECIMAL = "BIGDECIMAL";
	public static final String BOOLEAN = "BOOLEAN";
	public static final String DATE = "DATE";

	public boolean updated = false;
}
