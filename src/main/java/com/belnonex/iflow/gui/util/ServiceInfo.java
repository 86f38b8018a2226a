package com.belnonex.iflow.gui.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This data structure <code> ServiceInfo </code> will be used to buffer and
 * store service name and port information of service.
 * 
 *
 */
public class ServiceInfo {
	
	/**
	 * The name starts empty, so toString returns "" rather than null until setName is called.
	 */
	String name = "";
	List ports = new ArrayList();
 
	
	/**
	 * sets the value to name.
	 * @return void
	 */
	public void setName(String name){
	    this.name = name;
	}
	
	/** 
	 * gets name of service.
	 * @return String
	 */	
	public String getName(){

	    return name;
	}
	
	/**
	 * adds a port to list
	 * @param op
	 * @return void
	 */ 
	public void addPort(PortInfo op){
	    this.ports.add(op);
	}
	
	/**
	 * gets the list of ports
	 * @return all port info of service.
	 */
	public Iterator getPorts(){
	    // The iterator runs over the live list, so its remove() changes this service's ports.
	    return ports.iterator();
	}
	
	/**
	 * Overrides <code> toString </code> method of <code> Object </code>
	 * @return String representation
	 */
	public String toString(){
	    return getName();
	}	
	
}
