package com.belnonex.ibpm.dtm.engine.datamatch;

import java.util.StringTokenizer;

/**
 * Matches a STRING condition key: the input must equal the condition value, or one of its
 * comma-separated values ("gold, silver"). Values are trimmed; case counts.
 */
public class StringDataMatch {

	public boolean isMatch(String input, String conditionValue, String manipulator) throws Exception {
		if (input == null || conditionValue == null) {
			return false;
		}
		String value = input.trim();
		StringTokenizer st = new StringTokenizer(conditionValue, ",");
		while (st.hasMoreTokens()) {
			if (value.equals(st.nextToken().trim())) {
				return true;
			}
		}
		return false;
	}
}
