package com.belnonex.iflow.model.bpmcore;

import com.belnonex.iflow.model.bpm.Action;
import com.belnonex.iflow.model.workflow.JavaAction;

/**
 * Helper class to allow the communication of one Action.
 */

public class ActionImpl
	implements Action {

	// Member declarations.
	public JavaAction ja;

	/**
	 * Constructor.
	 * @param newJA the JavaAction we wish to wrap.
	 */
	public ActionImpl(final JavaAction newJA) {
		// The JavaAction is stored as given, with no null check. Every accessor below delegates to
		// it, so a null argument makes each later call throw NullPointerException.
		ja = newJA;
	}

	/**
	 * Gets the name of this action.
	 * @return the name of this action.
	 */
	public String getActionName() {
		// Getters and setters both go straight to ja, so this wrapper holds no state of its own.
		// Changes made through ja are visible here at once.
		return ja.getActionName();
	}

	/**
	 * Gets the description of this action.
	 * @return the description of this action.
	 */
	public String getActionDescription() {
		return ja.getActionDescription();
	}

	/**
	 * Gets the technical description of this action.
	 * @return the technical description of this action.
	 */
	public String getActionTechDescription() {
		return ja.getActionTechDescription();
	}

	/**
	 * Gets the method name of this action.
	 * @return the method name of this action.
	 */
	public String getMethodName() {
		return ja.getMethodName();
	}

	/**
	 * Gets the class name of this action.
	 * @return the class name of this action.
	 */
	public String getClassName() {
		return ja.getClassName();
	}

	/**
	 * Gets the class path of this action.
	 * @return the class path of this action.
	 */
	public String getClassPath() {
		return ja.getClassPath();
	}

	/**
	 * Gets the factory class name of this action (action tool action)
	 * @return the factory class name of this action or null,
	 * 		if this action is not an action tool action
	 */
	public String getFactoryClassName() {
		return ja.getFactoryClassName();
	}

	/**
	 * Gets the arguments of this action.
	 * @return the arguments of this action.
	 */
	public String[] getArguments() {
		// The wrapped action keeps all argument names as one string. The result is therefore
		// always a one-element array holding that string, which may itself be null.
		String s = ja.getArgumentsUDANames();
		String[] rv = new String[1];
		rv[0] = s;
		return rv;
	}

	/**
	 * Gets the return value UDA name of this action.
	 * @return the return value UDA name of this action.
	 */
	public String getReturnValueUDAName() {
		return ja.getReturnValueUDAName();
	}

	/**
	 * Gets the abort sequence on error option of this action.
	 * @return the abort sequence on error option of this action.
	 */
	public boolean getAbortSequenceOnError() {
		return ja.getAbortSequenceOnError();
	}

	/**
	 * Gets the name of the app-specific bean implementation if one exists.
	 * @return the name of the app-specific bean implementation, or null.
	 */
	public String getBeanName() {
		return ja.getBeanName();
	}

	/**
	 * Gets the name of the method to invoke on the app-specific bean implementation.
	 * @return the name of the method to invoke on the app-specific bean implementation, or null.
	 */
	public String getBeanMethodName() {
		return ja.getBeanMethodName();
	}

	/**
	 * Gets the argument expressions for calling the bean method on the app-specific bean implementation.
	 * Bean method arguments are passed as a array of UDANames, separated by ';'
	 * @return the argument expressions for calling the bean method, or null.
	 */
	public String getBeanMethodArgumentsUDANames() {
		return ja.getBeanMethodArgumentsUDANames();
	}

	/**
	 * Gets the class name of the user interface object.
	 * @return the class name of the user interface object.
	 */
	public String getEditorClassName() {
		return ja.getEditorClassName();
	}

	/**
	 * Sets the name of this action.
	 * @param name     the name of this action.
	 */
	public void setActionName(final String name) {
		ja.setActionName(name);
	}

	/**
	 * Sets the description of this action.
	 * @param description     the description of this action.
	 */
	public void setActionDescription(final String description) {
		ja.setActionDescription(description);
	}

	/**
	 * Sets the technical description of this action.
	 * @param techDescription     the technical description of this action.
	 */
	public void setActionTechDescription(final String techDescription) {
		ja.setActionTechDescription(techDescription);
	}

	/**
	 * Sets the method name of this action.
	 * @param methodName     the method name of this action.
	 */
	public void setMethodName(final String methodName) {
		ja.setMethodName(methodName);
	}

	/**
	 * Sets the class name of this action.
	 * @param className     the class name of this action.
	 */
	public void setClassName(final String className) {
		ja.setClassName(className);
	}

	/*
	 * Sets the factory class name of this action.
	 * Any action has exactly one factory (action adapter) to create an
	 * instance of the class providing the implementation.
	 * However, this class may not be specified as part action definition
	 * since it is determined implicit by the action tool specified as part
	 * the action.
	 * But setting the factory class name explicitly at runtime is possible
	 * and it will override the implicit value related to the action tool
	 * of this action.
	 * @param factoryClassName     the factory class name of this action
	 * 		or null if the implicit value related to the action tool
	 * 		is to be used
	 */
	public void setFactoryClassName(String factoryClassName) {
		ja.setFactoryClassName(factoryClassName);
	}

	/**
	 * Sets the class path of this action.
	 * @param classPath     the class path of this action.
	 */
	public void setClassPath(final String classPath) {
		ja.setClassPath(classPath);
	}

	/**
	 * Sets the arguments of this action.
	 * @param expressions     the arguments of this action.
	 */
	public void setArguments(final String[] expressions) {
		// Only the first element is passed on and any further elements are dropped. A null array
		// throws NullPointerException and an empty one throws ArrayIndexOutOfBoundsException. This
		// mirrors getArguments, which always returns exactly one element.
		ja.setArgumentsUDANames(expressions[0]);
	}

	/**
	 * Sets the return value UDA name of this action.
	 * @param returnUDA the return value UDA name of this action.
	 */
	public void setReturnValueUDAName(final String returnUDA) {
		ja.setReturnValueUDAName(returnUDA);
	}

	/**
	 * Sets the abort sequence on error option of this action.
	 * @param value     the abort sequence on error option of this
	 *          action.
	 */
	public void setAbortSequenceOnError(final boolean value) {
		ja.setAbortSequenceOnError(value);
	}

 	/**
	 * Sets the name of the app-specific bean implementation for this action.
	 * @param beanName the name of the app-specific bean.
	 */
	public void setBeanName(String beanName) {
		ja.setBeanName(beanName);
	}

 	/**
	 * Sets the name of the bean method to invoke in the action execution.
	 * @param methodName name of the bean method to invoke.
	 */
	public void setBeanMethodName(String methodName) {
		ja.setBeanMethodName(methodName);
	}

 	/**
	 * Sets the name of the bean method argument expressions list describing the arguments for the bean method invocation.
	 * Arguments are passed as one string, separated by ';'
	 * @param udaNamesSeparatedBySemicolon the string of UDANames separated by ';'
	 */
	public void setBeanMethodArgumentsUDANames(String udaNamesSeparatedBySemicolon) {
		// The string is passed through unchanged; nothing here splits it on ';' or checks its
		// entries.
		ja.setBeanMethodArgumentsUDANames(udaNamesSeparatedBySemicolon);
	}

 	/**
	 * Sets the class name of the user interface object.
	 * @param editorClassName class name of the user interface object.
	 */
	public void setEditorClassName(String editorClassName) {
		ja.setEditorClassName(editorClassName);
	}

}
