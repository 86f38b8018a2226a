/*
 * Checks a login to the reports web application by sending the credentials in the query string of
 * a single HTTP GET. It then classifies the returned page by the text it contains. runTests builds
 * the login URL from the reporturl, username and password properties and passes it to reportLogin,
 * which reads the whole response and marks the result. Any exception is rethrown wrapped in
 * ExceptionWrapper.
 */
package com.belnonex.iflowqa.testframe;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
* Checks that logging in to the i-Flow reports web application succeeds.
*/
public class ReportTest extends BPMTestBase {
	
	/**
	 * Marker strings searched for in the page; the success text is checked first, so a page
	 * containing both counts as passed.
	 */
	private String LoginFailed = "Login to i-Flow server failed";
	private String LoginSucessfull = "Welcome to i-Flow Reports";
	private String REPORTMSG = "Report Test";



	public void runTests(TestRecorder tr) throws Exception {
		String reportURL, reportLoginUrl;

		try {

			init(tr);

			reportURL = tr.getRequiredProperty("reporturl");
			
			String username = tr.getRequiredProperty("username");
			String password = tr.getRequiredProperty("password");

			// Both values are URL-encoded as UTF-8, so a user name of "a b" is sent as "a+b".
			// String.valueOf turns a null value into the text "null".
			reportLoginUrl = reportURL + "/LoginAction.do?userName=" + URLEncoder.encode(String.valueOf(username), "UTF-8")
					+ "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
			reportLogin(reportLoginUrl);

		} catch (Exception e) {
			logAndRethrow("Exception caught in main test level", e);
		}

	}


	public void reportLogin(String reportUrl) throws Exception {
		String s;
		String output;
		URL logURL;
		HttpURLConnection httpURL;
		InputStream bis;

		try {
			// fetch the page behind the given web address
			logURL = new URL(reportUrl);
			httpURL = (HttpURLConnection) logURL.openConnection();

			if (httpURL == null) {
				throw new Exception("Strange, got a null back from openConnection.  Something is wrong.");
			}
			bis = httpURL.getInputStream();

			if (httpURL == null) {
				throw new Exception("Strange, got a null back from getInputStream.  Something is wrong.");
			}

			// Reads in 1000-character chunks until read returns -1, using the platform default
			// charset.
			StringBuffer thePage = new StringBuffer();
			Reader r = new InputStreamReader(bis);
			char[] ba = new char[1000];
			int lenRead = r.read(ba);
			while (lenRead > 0) {
				thePage.append(ba, 0, lenRead);
				lenRead = r.read(ba);
			}

			// close the connection
			httpURL.disconnect();
			output = thePage.toString();

			// toString never returns null, so in practice only an empty page takes this branch.
			if (output == null || output.length() == 0) {

				// the query string carries the credentials, so it is left out of the message
				int queryStart = reportUrl.indexOf('?');
				// Only the part of the address before '?' is shown.
				String shownUrl = queryStart == -1 ? reportUrl : reportUrl.substring(0, queryStart);
				tr.markFailed(REPORTMSG, "Was not able to retrieve any page at all.  Is (" + shownUrl
						+ ") really the web address of the reports?");
				return ;

			}

			if (output.indexOf(LoginSucessfull) != -1) {
				tr.markPassed(REPORTMSG + " - Found '" + LoginSucessfull + "' in the page");
			}

			else if (output.indexOf(LoginFailed) != -1) {
				tr.markFailed(REPORTMSG , " - Found '" + LoginFailed + "' in the page");
			} else {
				tr.markFailed(REPORTMSG , " - Did not find '" + LoginSucessfull + "' in the page");

			}
		} catch (Exception e) {
			logAndRethrow(REPORTMSG, e);
		}

	}

	/**
	 * Does not log; it only wraps the exception so the test frame sees the message.
	 */
	public void logAndRethrow(String message, Exception e) throws Exception {

		throw new ExceptionWrapper(message, e);
	}

	public static void main(String[] args) {
		// Runs this test as plain old java application through TestDriver

		String newArgs[] = new String[1];
		// The class name is passed as the single argument, which TestDriver uses to select this
		// test.
		newArgs[0] = "com.belnonex.iflowqa.testframe.ReportTest";
		TestDriver.main(newArgs);
	}
}
