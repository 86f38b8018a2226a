/*
 * Declares a named, described group of JavaAction entries held as an array, with an action count
 * and a factory for an array of a given size.
 */
package com.belnonex.iflow.model.workflow;

public interface JavaActionSet {
	public static final int MAX_ACTION_SET_NAME_LENGTH = 30;
	public static final int MAX_ACTION_SET_DESCRIPTION_LENGTH = 256;
	/**
	 * Seven int codes, 0 through 6; no method of this interface takes or returns them.
	 */
	public static final int INITJAS = 0;
	public static final int COMMITJAS = 1;
	public static final int PROCOWNERJAS = 2;
	public static final int ROLEJAS = 3;
	public static final int BODYJAS = 4;
	public static final int EPILOGUEJAS = 5;
	public static final int WORKASSIGNMENTJAS = 6;
	public static final int MAX_JAVA_ACTION_COUNT = 371;

	// Methods for getting
	public String getActionSetName();

	public String getActionSetDescription();

	public JavaAction[] getJavaActions();

	// Methods for setting
	public void setActionSetName(String actionSetName);

	public void setActionSetDescription(String actionSetDescription);

	public void setJavaActions(JavaAction[] javaActions);

	public int getActionCount();

	/**
	 * Takes a count and returns JavaAction[]; MAX_JAVA_ACTION_COUNT is a separate constant, and
	 * nothing in this signature checks count against it.
	 */
	public JavaAction[] createJavaActions(int count);
}
