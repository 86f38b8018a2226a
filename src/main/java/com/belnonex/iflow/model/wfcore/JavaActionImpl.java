/*
 * Wraps the shared JavaAction data for the workflow model and keeps a link to the
 * JavaActionSetImpl that holds it. Most setters forward to the superclass but ignore a null
 * argument, and several first cut an over-long string to a fixed length; the bean setters pass any
 * value through. clone rebuilds the object with the all-fields constructor, so class-based and
 * bean-based settings are both copied while the container link is not.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.JavaActionSet;

/**
 * Container object for a Java action
 *
 */

public class JavaActionImpl extends  com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction implements com.belnonex.iflow.model.workflow.JavaAction {

    // the link to the JavaActionSet
    private JavaActionSetImpl container;
    /**
     * Copies an existing common JavaAction through the superclass constructor; no container is
     * set.
     */
    public JavaActionImpl ( com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction commonJa ) {
        super ( commonJa );
    }

    /**
     * Only links the action to a set; the cast fails with ClassCastException for any JavaActionSet
     * that isn't a JavaActionSetImpl. All other fields keep their defaults.
     */
    public JavaActionImpl( JavaActionSet newJavaActionSet )
    {
        container = (JavaActionSetImpl) newJavaActionSet;
    }
    
    /**
     * Class-based form: factory, class, classpath and method identify the code to run, and the
     * superclass sets the fields.
     */
    public JavaActionImpl(String name, String description, String technicalDescription,
                            String factoryClassName, String className,
                            String classPath, String methodName, String inputUDANames,
                            String returnValueUDAName, boolean abortSequenceOnError,
							String editorClassName) {
    	super(name,description,technicalDescription,factoryClassName,className,
    			classPath,methodName,inputUDANames,returnValueUDAName,abortSequenceOnError,editorClassName);
    }
    
    /**
     * Bean-based form: the action is described by a bean name, bean method and argument UDA names.
     */
    public JavaActionImpl(String name,
                             String description, String technicalDescription,
                             String beanName, String beanMethodName, String beanArgumentsUDANames,
                             String returnValueUDAName,
                             boolean abortSequenceOnError,
                             String editorClassName) {
     super(name, description, technicalDescription, beanName, beanMethodName,
     				beanArgumentsUDANames, returnValueUDAName,
     				abortSequenceOnError, editorClassName);
    }    
		

    /**
     * Sets every inherited field directly, with no null checks or truncation, so the setters'
     * rules don't apply here; clone relies on it to carry both class-based and bean settings.
     */
    public JavaActionImpl(String name, String description, String technicalDescription,
		            String factoryClassName, String className,
		            String classPath, String methodName, String inputUDANames,
		            String returnValueUDAName,
					 String beanName, String beanMethodName, String beanMethodArgumentsUDANames,
		            boolean abortSequenceOnError,
							String editorClassName) {
    	this.name = name; 
    	this.description = description; 
        this.techDescription = technicalDescription;
        this.factoryClassName = factoryClassName; 
        this.className = className; 
        this.classPath = classPath; 
        this.methodName = methodName; 
        this.inputUDAList = inputUDANames; 
        this.returnUDA= returnValueUDAName; 
        this.beanName = beanName;
        this.beanMethodName = beanMethodName; 
        this.beanMethodInputUDAList = beanMethodArgumentsUDANames; 
		this.abortSequenceOnError = abortSequenceOnError;
        this.editorClassName = editorClassName;
    }

    public JavaActionImpl () {
    }
    /**
     * clone method
     * @return Object
     */
    protected Object clone() {
        Log.println ( 2, "JavaActionImpl.clone" );
    	// The copy gets no container; link it with setJavaActionSet if it needs one.
    	return new JavaActionImpl( name, description, techDescription,factoryClassName,
                className,classPath, methodName, inputUDAList,returnUDA, 
                    beanName, beanMethodName, beanMethodInputUDAList,
		    abortSequenceOnError,
                    editorClassName );
    }
    public void setActionName(String name) {
        
        Log.println(2, "JavaActionImpl.setActionName");
        // A null name is ignored rather than clearing the current one; the other guarded setters
        // below behave the same way.
        if(name == null)
            return;
        // Longer names keep only their first MAX_ACTION_NAME_LENGTH characters.
        if(name.length() > MAX_ACTION_NAME_LENGTH){
            name = name.substring(0, MAX_ACTION_NAME_LENGTH);
        }
		super.setActionName(name);
    }

    public void setActionDescription(String desc) {

        Log.println(2, "JavaActionImpl.setActionDescription");
        if(desc == null)
            return;
        if(desc.length() > MAX_ACTION_DESCRIPTION_LENGTH){
            desc = desc.substring(0, MAX_ACTION_DESCRIPTION_LENGTH);
        }
        super.setActionDescription(desc);
    }

    public void setActionTechDescription(String techDesc) {

        Log.println(2, "JavaActionImpl.setActionTechDescription");
        if(techDesc == null)
            return;
        // Fixed limit of 256 characters: a 300-character text keeps characters 0 to 255.
        if(techDesc.length() > 256){
            techDesc = techDesc.substring(0, 256);
        }
        super.setActionTechDescription(techDesc);
    }
    public void setMethodName(String methodName) {
        
        Log.println(2, "JavaActionImpl.setMethodName");
        if(methodName == null)
            return;        
        super.setMethodName(methodName);
    }
    public void setClassName(String className) {
        
        Log.println(2, "JavaActionImpl.setClassName");
        if(className == null)
            return;        
        super.setClassName(className);
    }
    public void setFactoryClassName(String factoryClassName) {
    	
        Log.println(2, "JavaActionImpl.setFactoryClassName");
        if(factoryClassName == null)
        	return;
        
        super.setFactoryClassName(factoryClassName);
    }
    
    public void setClassPath(String classPath) {
        
        Log.println(2, "JavaActionImpl.setClassPath");
        if(classPath == null)
            return;        
        super.setClassPath(classPath);
    }
    public void setArgumentsUDANames(String dictItemNames) {
        
        Log.println(2, "JavaActionImpl.setArgumentsUDANames");
        if(dictItemNames == null)
            return;        
        super.setArgumentsUDANames(dictItemNames);
    }
    public void setReturnValueUDAName(String returnUDA) {
        
        Log.println(2, "JavaActionImpl.setReturnValueUDAName");
        if(returnUDA == null)
            return;
        // Return UDA names are cut to 64 characters; a name of exactly 64 is kept as is.
        if(returnUDA.length() > 64){
            returnUDA = returnUDA.substring(0, 64);
        }
        super.setReturnValueUDAName(returnUDA);
    }
    public void setAbortSequenceOnError(boolean abort) {
        
        Log.println(2, "JavaActionImpl.setAbortSequenceOnError");
        super.setAbortSequenceOnError(abort);
    }
    public void setBeanName(String beanName)
    {
        Log.println(2, "JavaActionImpl.setBeanName");
        // Unlike the setters above, the bean setters forward null as well.
        super.setBeanName(beanName);
    }
    
    public void setBeanMethodName(String beanMethodName)
    {
        Log.println(2, "JavaActionImpl.setBeanMethodName");
        super.setBeanMethodName(beanMethodName);
    }
    
    public void setBeanMethodArgumentsUDANames(String beanMethodInputUDAList)
    {
        Log.println(2, "JavaActionImpl.setBeanMethodArgumentsUDANames");
        super.setBeanMethodArgumentsUDANames(beanMethodInputUDAList);
    }
    
    public void setEditorClassName(String editorClassName)
    {
    	Log.println(2, "JavaActionImpl.setEditorClassName");
        if(editorClassName == null)
            return;         	
        super.setEditorClassName(editorClassName);
    }
    
    /**
     * Package-private and synchronized on this instance, so the container link is written under
     * the object's lock; the cast requires a JavaActionSetImpl.
     */
    synchronized void setJavaActionSet ( JavaActionSet jActionSet ) {
        container = (JavaActionSetImpl)jActionSet;
    }

}
