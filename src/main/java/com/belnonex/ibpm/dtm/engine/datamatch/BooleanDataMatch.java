package com.belnonex.ibpm.dtm.engine.datamatch;

/**
 * Matches a BOOLEAN condition key: input and condition value are "true" or "false", in any case.
 */
public class BooleanDataMatch {

	public boolean isMatch(String input, String conditionValue, String manipulator) throws Exception {
		if (input == null || conditionValue == null) {
			return false;
		}
		return toBoolean(input) == toBoolean(conditionValue);
	}

	private boolean toBoolean(String text) throws Exception {
		String value = text.trim();
		if (value.equalsIgnoreCase("true")) {
			return true;
		}
		if (value.equalsIgnoreCase("false")) {
			return false;
		}
		throw new Exception("Not a boolean value: " + text);
	}
}
