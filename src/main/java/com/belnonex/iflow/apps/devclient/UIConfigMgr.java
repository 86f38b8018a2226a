package com.belnonex.iflow.apps.devclient;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the desktop client's look: the product name shown in messages, the About box and
 * the property tabs offered for activities and voting activities. They are read once from
 * UIConfig.properties on the classpath; a key that is missing there (or the whole file) gives the
 * built-in default. The tab settings are lists of tab names; a tab is offered when its name occurs
 * in the list.
 */
public class UIConfigMgr {

	public static final String CONFIG_RESOURCE = "UIConfig.properties";

	private static final String ACTIVITY_TABS =
		"General,Assignee,User-defined Attributes,Script,Forms,Due Date,Timers,Action Set,Triggers";
	private static final String VOTING_TABS =
		"General,Assignee,User-defined Attributes,Script,Forms,Due Date,Timers,Action Set,Voting Rules";

	private static Properties props = load();

	private static Properties load() {
		Properties p = new Properties();
		try {
			InputStream in = UIConfigMgr.class.getClassLoader().getResourceAsStream(CONFIG_RESOURCE);
			if (in != null) {
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			// unreadable file: the defaults apply
		}
		return p;
	}

	public static String getProductName() {
		return props.getProperty("ProductName", "Workflow");
	}

	public static String getAboutBoxImageName() {
		return props.getProperty("AboutBoxImageName", "about.gif");
	}

	/**
	 * The About box text, or null when none is configured (the dialog then shows its own).
	 */
	public static String getAboutBoxText() {
		return props.getProperty("AboutBoxText");
	}

	public static String getActivityNodePropertiesTabs() {
		return props.getProperty("ActivityNodePropertiesTabs", ACTIVITY_TABS);
	}

	public static String getActivityInstancePropertiesTabs() {
		return props.getProperty("ActivityInstancePropertiesTabs", ACTIVITY_TABS + ",Timer Status");
	}

	public static String getVotingActivityNodePropertiesTabs() {
		return props.getProperty("VotingActivityNodePropertiesTabs", VOTING_TABS);
	}

	public static String getVotingInstancePropertiesTabs() {
		return props.getProperty("VotingInstancePropertiesTabs", VOTING_TABS + ",Timer Status");
	}
}
