package com.belnonex.iflowqa.testframe;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

// Wrapper to convert main into a junit test.
public class JUnitTestFrameWrapper extends TestCase {
	
	/**
	 * Only main sets this. When a JUnit runner calls suite() directly, it stays null and
	 * TestDriver.main receives null.
	 */
	static private String cmdLineArgs[];

	/** The test case runs testTestFrame (JUnit runs the method its name gives). */
	public JUnitTestFrameWrapper() {
		super("testTestFrame");
	}

	public void testTestFrame() {
		TestDriver.main(cmdLineArgs);
	}

	public static Test suite() {
		System.out.println("Hi 2");
		TestSuite ts = new TestSuite("TestFrame Tests");
		System.out.println("Hi 3");
		ts.addTest(	new JUnitTestFrameWrapper() );
		System.out.println("Hi 4");
		return ts;
	}

	public static void main(String[] args) {
		System.out.println("Hi there");
		// This must be set before TestRunner.run, because testTestFrame reads the static field
		// when the test executes.
		cmdLineArgs=args;
		System.out.println("Hi 2");
		TestSuite ts = new TestSuite("TestFrame Tests");
		System.out.println("Hi 3");
		ts.addTest(	new JUnitTestFrameWrapper() );
		System.out.println("Hi 4");
		TestRunner.run(ts);
	}

}
