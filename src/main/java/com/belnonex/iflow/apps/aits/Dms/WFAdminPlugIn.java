/*
 * Only declares the admin operations; a script run by ScriptRunner reaches one by its exact method
 * name and argument count.
 */
package com.belnonex.iflow.apps.aits.Dms;

import java.util.Vector;

/**
 * The admin operations an AITS script calls on the admin plug-in. Sessions are kept per user
 * name, the first argument of most operations.
 */
public interface WFAdminPlugIn {
	public void setInitFile(String fileName);

	public String getInitFile();

	public String getParameter(String key);

	public void processScenario(String scenarioName, String scenarioDesc, String logLevel, String logFile);

	public void initialize();

	public void logIn(String serverHost, String userName, String password);

	public void logOut(String name);

	public void logOutAll(String name);

	public void errorFileFormat(String errorFileName, String dataFileName);

	/**
	 * From a script, planList is built from one comma-separated argument, each item trimmed and
	 * empty items dropped; the same holds for the other Vector parameters.
	 */
	public void archivePlan(String name, Vector planList);

	public void sessionPlanDelete(String name, Vector planList);

	public void obsoletePlan(String name, Vector planList);

	public void createPlan(String name, String planName, String xml, String script);

	public void commitPlan(String name, String planName, String xml, String script);

	public void validatePlanAdminSession(String name, String planName);

	/**
	 * The dates are plain Strings, passed as the script wrote them; the literal word null passes
	 * null.
	 */
	public void archiveProcess(String name, Vector processList, String startDate, String endDate);

	public void sessionProcessDelete(String name, Vector processList);

	public void commitProcess(String name, String processName, String xml);

	public void validateProcessAdminSession(String name, String processName);
}
