package com.belnonex.ibpm.dtm.engine.datamatch;

import java.math.BigDecimal;
import java.util.StringTokenizer;

/**
 * Matches a NUMBER condition key. The condition value is one or more comma-separated tests, and
 * the input matches when any of them holds:
 * <ul>
 * <li>"100" or "=100": equal;</li>
 * <li>"&lt;100", "&lt;=100", "&gt;100", "&gt;=100", "!=100" (also "&lt;&gt;100"): compared;</li>
 * <li>"10..20" or "10-20": between, both ends included.</li>
 * </ul>
 * Every number of the condition is multiplied by the manipulator (the key's factor, "1" when
 * null), so with factor 1000 the value "&gt;5" means more than 5000.
 */
public class NumericDataMatch {

	public boolean isMatch(String input, String conditionValue, String manipulator) throws Exception {
		if (input == null || conditionValue == null) {
			return false;
		}
		BigDecimal value = number(input);
		BigDecimal factor = (manipulator == null || manipulator.trim().length() == 0)
				? BigDecimal.ONE : number(manipulator);
		StringTokenizer st = new StringTokenizer(conditionValue, ",");
		while (st.hasMoreTokens()) {
			if (test(value, st.nextToken().trim(), factor)) {
				return true;
			}
		}
		return false;
	}

	private boolean test(BigDecimal value, String test, BigDecimal factor) throws Exception {
		String[] operators = { "<=", ">=", "!=", "<>", "<", ">", "=" };
		for (int i = 0; i < operators.length; i++) {
			if (test.startsWith(operators[i])) {
				int cmp = value.compareTo(number(test.substring(operators[i].length())).multiply(factor));
				String op = operators[i];
				if (op.equals("<=")) return cmp <= 0;
				if (op.equals(">=")) return cmp >= 0;
				if (op.equals("<")) return cmp < 0;
				if (op.equals(">")) return cmp > 0;
				if (op.equals("=")) return cmp == 0;
				return cmp != 0;
			}
		}
		int range = test.indexOf("..");
		int rangeLength = 2;
		if (range == -1) {
			// a '-' after the first character (which may be a sign) that does not follow an
			// exponent marker separates the two ends: "10-20", "-5-5"
			for (int i = 1; i < test.length(); i++) {
				char prev = test.charAt(i - 1);
				if (test.charAt(i) == '-' && prev != 'e' && prev != 'E' && prev != '-') {
					range = i;
					rangeLength = 1;
					break;
				}
			}
		}
		if (range != -1) {
			BigDecimal low = number(test.substring(0, range)).multiply(factor);
			BigDecimal high = number(test.substring(range + rangeLength)).multiply(factor);
			return value.compareTo(low) >= 0 && value.compareTo(high) <= 0;
		}
		return value.compareTo(number(test).multiply(factor)) == 0;
	}

	private BigDecimal number(String text) throws Exception {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			throw new Exception("Not a number: " + text);
		}
	}
}
