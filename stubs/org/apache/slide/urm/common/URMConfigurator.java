/*
 * Stand-in for the Apache Slide URM (user and role management) library, which no package registry
 * serves. It carries only the members the SSX directory back end (diradapter.ssximpl) and its
 * callers use; they work on the plain user file of userdb/URMUserFile.
 */
package org.apache.slide.urm.common;

import java.util.Map;

public interface URMConfigurator {
	Map getSubConfigurators();
}
