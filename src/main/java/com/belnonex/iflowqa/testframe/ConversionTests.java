/*
 * Checks JSConversions in both directions against a fixed table, where each case gives a raw
 * string and the double-quoted JavaScript literal it should become. testJavaScriptConversion
 * quotes the raw string and compares the result with the literal. It then unquotes the literal and
 * compares that with the raw string, marking a pass or failure on the recorder each time, so every
 * row yields two results. main hands only the class name to TestDriver, and runTests reads no
 * arguments.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.JSConversions;

public class ConversionTests implements TestSet
{
	private TestRecorder tr;
		 
	// required for TestSet - executed by Test Driver
	public void runTests(TestRecorder ntr) throws Exception
	{
		tr = ntr;
		
		testJavaScriptConversion("","\"\"","Empty String");

		testJavaScriptConversion("abc","\"abc\"",               "Simple string with no special characters");

        // Java escapes double up here: the input is abc\def, and the expected literal is
        // "abc\\def" with its quotes and the backslash doubled.
        testJavaScriptConversion("abc\\def","\"abc\\\\def\"",   "Slash in the middle");
        testJavaScriptConversion("\\def","\"\\\\def\"",         "Slash in the beginning");
        testJavaScriptConversion("abc\\","\"abc\\\\\"",         "Slash in the end");

        // A quote inside the value becomes backslash-quote in the literal.
        testJavaScriptConversion("abc\"def","\"abc\\\"def\"",   "Quote in the middle");
        testJavaScriptConversion("\"def","\"\\\"def\"",         "Quote in the beginning");
        testJavaScriptConversion("abc\"","\"abc\\\"\"",         "Quote in the end");

        // A newline character becomes the two characters backslash and n.
        testJavaScriptConversion("abc\ndef","\"abc\\ndef\"",   "Return in the middle");
        testJavaScriptConversion("\ndef","\"\\ndef\"",         "Return in the beginning");
        testJavaScriptConversion("abc\n","\"abc\\n\"",         "Return in the end");
        
        testJavaScriptConversion("\"","\"\\\"\"", "only a double quote");
        testJavaScriptConversion("\\","\"\\\\\"", "Only a slash");
        testJavaScriptConversion("\n","\"\\n\"",  "Only a return");
        testJavaScriptConversion("\n","\"\\n\"",  "Only a return");
        

		// Covers quote, backslash, newline, carriage return, tab, form feed and backspace, each
		// mapped to its two-character escape between digit markers.
		testJavaScriptConversion("1\"2\\3\n4\r5\t6\f7\b8",
				                 "\"1\\\"2\\\\3\\n4\\r5\\t6\\f7\\b8\"", 
				                 "all of the allowed special characters");
	}

	
	private void testJavaScriptConversion(String strVal, String literal, String comment)
		throws Exception
	{
		// One buffer serves both directions.
		StringBuffer sb = new StringBuffer();
		JSConversions.quote4JS(sb,strVal);		
		if ( literal.equals(sb.toString()) )
		{
			tr.markPassed(comment + " (to Literal)");
		}
		else
		{
			tr.markFailed(comment + " (to Literal)", 
			  "Expected [" + literal + "] but got [" + sb.toString() + "] instead" );
		}
		
		// Without clearing, text left from quoting would still be in the buffer and spoil the
		// second comparison.
		sb.setLength(0); //delete old contents
		JSConversions.unquote4JS(sb,literal);		
		if ( strVal.equals(sb.toString()) )
		{
			tr.markPassed(comment + " (from Literal)");
		}
		else
		{
			tr.markFailed(comment + " (from Literal)", 
				"Expected [" + strVal + "] but got [" + sb.toString() + "] instead" );
		}
	}

	
	public static void main(String[] args)
	{
	    // The TestDriver takes the test class from args[0]; the
	    // arguments after it are what the TestRecorder sees.
	    // 
	    // +------------------+------------------+
	    // | java args[0]     | java args[1]     |   <-- real command line
	    // +------------------+------------------+
	    // | args[0]          | args[1]          |   <-- driver sees 
	    // +------------------+------------------+
	    //                    +------------------+------------------+------------+------------+
	    //                    | recorder.args[0] | recorder.args[1] | recorder.. | recorder.. |
	    //                    +------------------+------------------+------------+------------+
	    
	    // therefore we need to add arguments here to cover both the driver
	    // and the test that is being run.
	    
	    String newArgs[] = new String[1];
	    // No further arguments are added, so the recorder gets none.
	    newArgs[0] = "com.belnonex.iflowqa.testframe.ConversionTests";

		//---------------------
		TestDriver.main(newArgs);
	}

	

}
