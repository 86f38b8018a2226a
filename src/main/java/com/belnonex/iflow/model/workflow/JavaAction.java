/*
 * Declares one configured Java call in an action set: a name and two descriptions, two groups of
 * target fields (class, method, class path and factory class; bean name and bean method), the data
 * item names for arguments and return value, an abort-on-error flag and an editor class name.
 */
package com.belnonex.iflow.model.workflow;

public interface JavaAction {
	public static final int MAX_ACTION_NAME_LENGTH = 30;
	public static final int MAX_ACTION_DESCRIPTION_LENGTH = 256;

	// Methods for getting
	public String getActionName();

	public String getActionDescription();

	public String getActionTechDescription();

	public String getMethodName();

	public String getClassName();

	public String getClassPath();
	
	public String getFactoryClassName();

	/**
	 * Argument names are held in one String, so how several names are joined is left to the
	 * implementation.
	 */
	public String getArgumentsUDANames();

	public String getReturnValueUDAName();

	public boolean getAbortSequenceOnError();
	
	public String getBeanName();

	public String getBeanMethodName();

	/**
	 * The bean target has its own argument-names String, separate from getArgumentsUDANames.
	 */
	public String getBeanMethodArgumentsUDANames();

	public String getEditorClassName();

	// Methods for setting
	public void setActionName(String actionName);

	public void setActionDescription(String actionDescription);

	public void setActionTechDescription(String actionTechDescription);

	public void setMethodName(String methodName);

	public void setClassName(String className);

	public void setFactoryClassName(String factoryClassName);

	public void setClassPath(String classPath);

	public void setArgumentsUDANames(String argumentsUDANames);

	public void setReturnValueUDAName(String returnValueUDAName);

	/**
	 * Held as a primitive boolean, so there is no unset state.
	 */
	public void setAbortSequenceOnError(boolean abort);
	
	public void setBeanName(String beanName);

	public void setBeanMethodName(String beanMethodName);

	public void setBeanMethodArgumentsUDANames(String beanMethodArgumentsUDANames);

	public void setEditorClassName(String editorClassName);
}
