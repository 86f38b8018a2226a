package com.belnonex.wsui.impl.wsdl.support;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * The one HttpClient that sends the requests of all imported interfaces. Its connection manager
 * is thread safe, so requests may run at the same time.
 */
public class HttpClientSupport {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
		}
		return httpClient;
	}
}
