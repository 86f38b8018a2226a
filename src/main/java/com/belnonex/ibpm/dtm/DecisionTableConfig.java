/*
 * Looks up configuration strings. Once setConfigFile has loaded any properties, every lookup reads
 * only those; until then, lookups use the dtmconfig resource bundle, which is loaded on first use.
 * Both sources are static and shared by all callers.
 */
package com.belnonex.ibpm.dtm;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class DecisionTableConfig {

    private static final String BUNDLE_NAME = "dtmconfig";
    public static final String DTM_CONFIG_FILE = "dtmconfig.properties";

    private static Properties property = new Properties();
    private static ResourceBundle RESOURCE_BUNDLE = null;

    private DecisionTableConfig() {
    }

    public static String getString(String key) {

        // A loaded property set takes precedence, and a key missing from it returns null instead
        // of throwing.
        if (!property.isEmpty()) {
            return property.getProperty(key);
        }

        if (RESOURCE_BUNDLE == null) {
            RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
        }
        try {
            return RESOURCE_BUNDLE.getString(key);
            
        } catch (MissingResourceException e) {
            throw new MissingResourceException("Key not found ", e.getClass().getName(), key);
        }
    }

    public static void setConfigFile(InputStream is) {

        try {
            // A failed read is ignored, keeping any keys loaded so far. Repeated loads add keys
            // and overwrite ones already present.
            property.load(is);
        } catch (IOException e) {
            // do nothing
        }
    }
}
