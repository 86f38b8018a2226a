package com.belnonex.iflow.common;

/**
 * Converts between plain text and JavaScript string literals, as written into trigger, action and
 * condition scripts. quote4JS wraps the text in double quotes and escapes quote, backslash, \n,
 * \r, \t, \f and \b; unquote4JS reverses it.
 */
public class JSConversions {

	public static String quote4JS(String s) {
		StringBuffer sb = new StringBuffer();
		quote4JS(sb, s);
		return sb.toString();
	}

	/**
	 * Appends the literal for s to sb. A null string is written as the JavaScript null.
	 */
	public static void quote4JS(StringBuffer sb, String s) {
		if (s == null) {
			sb.append("null");
			return;
		}
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\f': sb.append("\\f"); break;
			case '\b': sb.append("\\b"); break;
			default: sb.append(c);
			}
		}
		sb.append('"');
	}

	public static String unquote4JS(String literal) {
		StringBuffer sb = new StringBuffer();
		unquote4JS(sb, literal);
		return sb.toString();
	}

	/**
	 * Appends the text of a literal to sb. Surrounding double or single quotes are removed and
	 * escapes (also \', \v, \0 and \\uXXXX) resolved; a text that is not quoted has its escapes
	 * resolved only. A null literal appends nothing.
	 */
	public static void unquote4JS(StringBuffer sb, String literal) {
		if (literal == null) {
			return;
		}
		int start = 0;
		int end = literal.length();
		if (end >= 2) {
			char q = literal.charAt(0);
			if ((q == '"' || q == '\'') && literal.charAt(end - 1) == q) {
				start = 1;
				end--;
			}
		}
		for (int i = start; i < end; i++) {
			char c = literal.charAt(i);
			if (c != '\\' || i + 1 >= end) {
				sb.append(c);
				continue;
			}
			char e = literal.charAt(++i);
			switch (e) {
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'f': sb.append('\f'); break;
			case 'b': sb.append('\b'); break;
			case 'v': sb.append('\u000b'); break;
			case '0': sb.append('\0'); break;
			case 'u':
				if (i + 4 < end) {
					try {
						sb.append((char) Integer.parseInt(literal.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					} catch (NumberFormatException nfe) {
						// not a unicode escape: keep the letter
					}
				}
				sb.append(e);
				break;
			default: sb.append(e); // \" \' \\ and any other escaped character
			}
		}
	}
}
