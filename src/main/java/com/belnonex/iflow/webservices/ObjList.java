package com.belnonex.iflow.webservices;

/**
 * Axis bean for one entry of a template, process or work item list: the object's id and name.
 */
public class ObjList implements java.io.Serializable {

	private String name;
	private long id;

	public ObjList() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
