package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Search filter on a single UDA.
 */
public final class SearchUdaStruct implements Serializable,Cloneable
{
	/**
	 * Serial Version UID, must be declared and incremented if any one of the other members of this class changes so that the serialised objects contain
	 * the correct content. 
	 */
	private static final long serialVersionUID = 1L;
	
	
	public String name = null;
	
	public String value = null;
	
	public String type = null;
	
	public String operation = null;
	
	/**default constructor*/
	public SearchUdaStruct()
	{

		// The fields start as empty strings rather than null. convertFromXML also sets "" for any
		// attribute that is missing.
		name = new String();
		value = new String();
		type = new String();
		operation = new String();
	}
}
