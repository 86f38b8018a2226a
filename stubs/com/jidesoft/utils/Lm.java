/*
 * Stand-in for com.jidesoft.utils.Lm, the licence check of the commercial JIDE components,
 * which no registry serves. It is a licence check and stays one: it accepts no licence.
 */
package com.jidesoft.utils;

public class Lm {
	/**
	 * Refuses every licence: the commercial components are not part of this build.
	 */
	public static void verifyLicense(String companyName, String projectName, String licenseKey) {
		throw new SecurityException("JIDE licence not accepted for " + companyName + " / " + projectName);
	}
}
