package com.belnonex.iflow.model.bpm;

/**
 * Encapsulates a Bean and provides access to it in the system.
 * This interface does not throw exceptions as it is used by all
 * BaseElement objects which cannot throw exceptions
 */
public interface Action {

	/**
	 * Returns the name of the action
	 */
	public String getActionName();
	
	/**
	 * Returns the brief description of the action.
	 */
	public String getActionDescription();
	
	/**
	 * Returns the technical description of the action.
	 */
	public String getActionTechDescription();
	
	/**
	 * Returns the method name implemented in the action
	 * delegated from the action.   For some compiled binding
	 * actions, this method name is auto-generated for the developer,
	 * and thus never seen by the developer.
	 */
	public String getMethodName();
	
	/**
	 * Gets the delegate Factory Java Class Name.  If an interpreted Neuron based
	 * model.Action is executed, the developer may explicitly specify the
	 * Factory to use - if null, the system will determine or attempt to use
	 * it's default.
	 */
	public String getFactoryClassName();

	/**
	 * Sets the delegate Factory Java Class Name.
	 * @see #getFactoryClassName()
	 */
	public void setFactoryClassName(String factoryClassName);
	
	/**
	 * Gets the delegate Java Class Name.
	 */
	public String getClassName();
	
	/**
	 * Gets the class Path for classes defined external to the system,
	 * but not part of the system.  None for Neuron messages.
	 * <P>
	 * For example, enter the path to the user-defined  classes that
	 * contain the Bean classes to use in this Action. classPath is
	 * required for compiled delegated (bound) classes - not for interpreted
	 * classes.
	 */
	public String getClassPath();
	
	/**
	 * Gets an array of Java argument values for a compiled class.
	 * Arguments must be separated by comma. Argument types and values can
	 * be any valid combination of primitive data types (int,	string, etc.)
	 * and reference types (Java classes). The following remarks apply:
	 * <P>
	 *    Individual character arguments must be enclosed in single quotes.
	 * <P>
	 * 	  request.ResponseText is the name of a Neuron-specific class
	 * 	  representing the response of a WebDesk Server Agent.
	 * <P>
	 * 	  In general, you use the format fully-qualified class-name and come
	 *    up with a specific class representing a particular Java data type.
	 *    Enter the class you want to instantiate.
	 * <P>
	 * @return An array of Java arguments associated with this model.Action or null
	 */
	public String[] getArguments();
	
	/**
	 * Gets the name of a UDA in the context of the BPMSessionParticipant
	 * Context from which to fill in the return value of the action of this model.Action.
	 * If null, no return value required.
	 */
	public String getReturnValueUDAName();
	
	/**
	 * Indicates if the sequence should be stopped or not in the case that
	 * the Action throws the exception. True, if action can throw exceptions
	 * and sequence is to stop executing, false otherwise.
	 */
	 public boolean getAbortSequenceOnError();
	
	/*
	 * Returns the name of the bean that the method belongs to.
	 */
	public String getBeanName();
	
	/*
	 * Returns the method to invoke in the bean.
	 */
	public String getBeanMethodName();
	
	/*
	 * Gets the UDA names for the UDA in a BPMSessionInstance Context from 
	 * which to fill out the arguments for the Java Method executed in the Bean.
	 * Specify UDA names delimited by ':'.
	 * E.g: uda_name1: - to activate a single UDA with name uda_name1.
	 * uda_order:uda_customer: - to active UDAs with names uda_order and uda_customer
	 */
	public String getBeanMethodArgumentsUDANames();
	
	/*
	 * Returns the fully qualified name of a java class that can be used to
	 * create an editor for the argument.
	 * 
	 */
	public String getEditorClassName() ;	
	
	/**
	 * Sets the action name
	 */
	public void setActionName( String name );
	/**
	 * Sets the action description
	 */
	public void setActionDescription( String description );

	/**
	 * Sets the action technical description
	 */
	public void setActionTechDescription( String techDecription );
	
	/**
	 * Sets the action's method name
	 * */
	public void setMethodName( String methodName );

	/**
	 * Sets the class name of the bean
	 */
	public void setClassName( String className );
	
	/**
	 * Sets the class path
	 */
	public void setClassPath( String classPath );

	/**
	 * Sets the argument array
	 */
	public void setArguments( String[] arguments );

	/**
	 * Sets the name of the UDA that should get the return value from the action.
	 */
	public void setReturnValueUDAName( String returnValueUDAName );

	/**
	 * Indicates if the sequence should be stopped or not in the case that
	 * the Action throws the exception.
	 */
	public void setAbortSequenceOnError( boolean abort );
	
	/**
	 * Sets the name of the bean the method belongs to
	 */
	public void setBeanName( String beanName );
	
	/**
	 * Sets the method name to execute in the Bean
	 */
	public void setBeanMethodName( String beanMethodName );
	
	/**
	 * Specifies the UDAs whose names are to be used to fill out the arguments
	 * for the method.
	 */
	public void setBeanMethodArgumentsUDANames( String beanMethodArgumentsUDANames );
	
	/*
	 * Specifies the fully qualified name of a class used to create an editor object.
	 */
	public void setEditorClassName( String editorClassName );
}
