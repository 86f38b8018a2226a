package com.belnonex.iflow.gui.util;

import java.util.HashMap;

/**
 * This class holds the operation mode properties.
 * These entries are used to customize certain functionality,
 * namely, hide script tab, hide form tab, hide DB Node etc.
 *
 */
public class OperationModeProp{
	
	public static final String PROPERTY_HIDE_SCRIPT = "HIDE_SCRIPT";
	public static final String PROPERTY_HIDE_FORM = "HIDE_FORM";
	public static final String PROPERTY_HIDE_DBNODE = "HIDE_DBNODE";
	public static final String PROPERTY_HIDE_HELP_BUTTON = "HIDE_HELP_BUTTON";
	public static final String PROPERTY_HIDE_DATAITEM_UDA = "HIDE_DATAITEM_UDA";
	public static final String PROPERTY_HIDE_DATAITEM_CAPEVISION_UDA = "HIDE_DATAITEM_CAPEVISION_UDA";
	public static final String PROPERTY_HIDE_ROLE_BROWSE = "HIDE_ROLE_BROWSE";
	public static final String PROPERTY_HIDE_GENERIC_JA = "HIDE_GENERIC_JA";
	public static final String PROPERTY_USE_SETTING_DATAITEM = "USE_SETTING_DATAITEM";
	public static final String PROPERTY_USE_OFFICIAL_HELP = "USE_OFFICIAL_HELP";
	
	
	/**
	 * A single static map is shared by all callers. A later put with the same key replaces the
	 * earlier value, and keys are the PROPERTY_ constants.
	 */
	private static HashMap propTable = new HashMap();

	public static void putProperty(String key,String value){
		
		propTable.put(key,value);
	}
	
	/**
	 * This method returns the property corresponding to the 
	 * propertyname specified.
	 * @param propertyName
	 * @return the property value, or null if not set
	 */
	public static String getProperty(String propertyName){
		
		return (String)propTable.get(propertyName);
	}
	
	/**
	 * This method returns true if the value specified is String "true".
	 * @param property
	 * @return boolean true/false
	 */
	public static boolean getBooleanProperty(String property){
		String boolStr = getProperty(property);
		// Only the exact, case-sensitive string "true" counts, so "TRUE", " true" or a key that
		// was never set gives false.
		return (boolStr != null && boolStr.equals("true"));
	}	
}
