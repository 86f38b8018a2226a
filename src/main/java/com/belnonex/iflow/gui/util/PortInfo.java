package com.belnonex.iflow.gui.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This data structure <code> PortInfo </code> will be used to buffer and
 * store port name and operation information of port.
 * 
 *
 */
public class PortInfo { 
	
	/**
	 * The name starts empty, so toString returns "" rather than null until setName is called.
	 */
	String name = "";
	List operations = new ArrayList();
	
	/**
	 * sets the value to name.
	 * @return void
	 */
	public void setName(String name){
	    this.name = name;
	}
	
	/** 
	 * gets name of port.
	 * @return String
	 */	
	public String getName(){

	    return name;
	}

	/**
	 * adds an operation to list
	 * @param op
	 * @return void
	 */ 
	public void addOperation(OperationInfo op){
	    this.operations.add(op);
	}
	
	/**
	 * gets the list of opertaions
	 * @return all operaiton info of port.
	 */
	public Iterator getOperations(){
	    // The iterator runs over the live list, so its remove() changes this port's operations.
	    return operations.iterator();
	}
	
	/**
	 * Overrides <code> toString </code> method of <code> Object </code>
	 * @return String representation
	 */
	public String toString(){
	    return getName();
	}	
	
}
