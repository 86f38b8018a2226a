/*
 * Single method a test class implements, receiving the recorder it reports through.
 */
package com.belnonex.iflowqa.testframe;

public interface TestSet {
    public void runTests(TestRecorder tr) throws Exception;
}
