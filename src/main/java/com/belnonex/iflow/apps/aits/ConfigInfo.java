package com.belnonex.iflow.apps.aits;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Client properties the AITS plug-ins pass to initForApplication (TWFTransportType,
 * java.naming.provider.url, ...). They are read from the file named by the system property
 * "AITSConfig" (default "aits.properties" in the current directory); system properties of the
 * same name override the file.
 */
public class ConfigInfo {
	public Properties props = new Properties();

	public ConfigInfo() {
		try {
			FileInputStream in = new FileInputStream(System.getProperty("AITSConfig", "aits.properties"));
			props.load(in);
			in.close();
		} catch (IOException e) {
			System.out.println("AITS: no client properties file (" + e.getMessage() + "), using system properties");
		}
		props.putAll(System.getProperties());
	}
}
