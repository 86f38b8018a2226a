/*
 * Defines the recorder a test uses to report pass and fail results, write log lines, and read
 * configuration properties, command-line arguments and its test directory.
 */
package com.belnonex.iflowqa.testframe;

import java.util.Properties;

public interface TestRecorder {
    public void markPassed(String reason);

    public void markFailed(String testName, String exception);

    public void log(String himsg);

    public boolean isVerbose();

    public String getProperty(String propName, String devVal);

    /**
     * Declared to throw, so a caller can treat a missing required setting as an exception.
     */
    public String getRequiredProperty(String propName) throws Exception;

    public Properties getProps();

    public void setProps(Properties nprops);

    public String[] getCommandLineArgs();

    public void setCommandLineArgs(String[] args);

    public String getTestDir();
}
