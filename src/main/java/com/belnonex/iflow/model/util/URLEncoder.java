package com.belnonex.iflow.model.util;

/**
 * The client API's name for the common URL encoder (application/x-www-form-urlencoded).
 */
public class URLEncoder extends com.belnonex.iflow.common.URLEncoder {
}
