package com.belnonex.iflow.model.util;

import java.io.UnsupportedEncodingException;

/**
 * Encodes text for a URL query parameter (application/x-www-form-urlencoded) in the given
 * character set. Same result as java.net.URLEncoder.
 */
public class URLEncoder {

	public static String encode(String s, String enc) throws UnsupportedEncodingException {
		return java.net.URLEncoder.encode(s, enc);
	}
}
