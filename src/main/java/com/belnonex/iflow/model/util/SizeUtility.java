/*
 * Gives fixed byte-size estimates for field kinds and values. Strings count 2 bytes per character.
 */
package com.belnonex.iflow.model.util;

/**
 * This class contains utility methods to compute object sizes.
 */

public class SizeUtility {

	public static final int OBJREF_SIZE = 4;
	public static final int LONG_FIELD_SIZE = 8;
	public static final int INT_FIELD_SIZE = 4;
	public static final int SHORT_FIELD_SIZE = 2;
	public static final int CHAR_FIELD_SIZE = 2;
	public static final int BYTE_FIELD_SIZE = 1;
	public static final int BOOLEAN_FIELD_SIZE = 1;
	public static final int DOUBLE_FIELD_SIZE = 8;
	public static final int FLOAT_FIELD_SIZE = 4;
	public static final int START_POINT_SIZE = 24;
	public static final int END_POINT_SIZE = 24;
	public static final int MIDDLE_POINT_SIZE = 12;
	public static final int DATE_OBJECT_SIZE = 24;

	/**
	 * Every reference counts as 4 bytes, whatever object it points to.
	 */
	public static int sizeOf(Object obj) {
		return 4;
	}

	public static int sizeOf(long num) {
		return 8;
	}

	public static int sizeOf(int num) {
		return 4;
	}

	public static int sizeOf(short num) {
		return 2;
	}

	public static int sizeOf(char chr) {
		return 2;
	}

	public static int sizeOf(byte byt) {
		return 1;
	}

	public static int sizeOf(boolean flag) {
		return 1;
	}

	public static int sizeOf(double num) {
		return 8;
	}

	public static int sizeOf(float num) {
		return 4;
	}

	/**
	 * A null string counts as 0. Otherwise each char counts as 2 bytes, so "abc" gives 6. The long
	 * return type is not needed for the product itself, which is computed in int.
	 */
	public static long sizeOf(String str) {
		if (str == null)
			return 0;

		return str.length() * 2;
	}
}
