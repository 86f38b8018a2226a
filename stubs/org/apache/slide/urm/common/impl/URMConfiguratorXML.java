/*
 * Stand-in for the Apache Slide URM (user and role management) library, which no package registry
 * serves. It carries only the members the SSX directory back end (diradapter.ssximpl) and its
 * callers use. The configuration is the plain user file named by the system property
 * URM_CONFIGFILE_PATH (set from URMConfigFilePath); see userdb/URMUserFile for its format.
 */
package org.apache.slide.urm.common.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.slide.urm.common.URMConfigurator;

public class URMConfiguratorXML implements URMConfigurator {
	private final File configFile;
	private final Map subConfigurators = new HashMap();

	private URMConfiguratorXML(File configFile) {
		this.configFile = configFile;
	}

	/**
	 * The configuration of the file URM_CONFIGFILE_PATH names; its "Authenticator" part reads
	 * the same file.
	 */
	public static URMConfigurator newConfigfileConfigurator() throws FileNotFoundException {
		String path = System.getProperty("URM_CONFIGFILE_PATH");
		if (path == null || !new File(path).isFile())
			throw new FileNotFoundException("URM configuration file not found: " + path);
		URMConfiguratorXML conf = new URMConfiguratorXML(new File(path));
		conf.subConfigurators.put("Authenticator", new URMConfiguratorXML(conf.configFile));
		return conf;
	}

	public Map getSubConfigurators() {
		return subConfigurators;
	}

	/** The user file of this configuration. */
	public File getConfigFile() {
		return configFile;
	}
}
