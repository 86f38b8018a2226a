/*
 * Declares a named reference to a form by path, with getters, setters and length limits for both.
 */
package com.belnonex.iflow.model.workflow;

public interface FormRef {
	public static final int MAX_FORM_NAME_LENGTH = 30;
	public static final int MAX_FORM_PATH_LENGTH = 2048;

	// Methods for getting
	public String getName();

	public String getPath();

	// Methods for setting
	public void setName(String name);

	public void setPath(String path);

}
