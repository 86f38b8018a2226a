package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * This is to support Monitoring
 * This struct is used in Creation of ThresholdParameters for MonitoredValues
 * 
 */
public final class ResponseDefinitionStruct implements Serializable, Cloneable
{
	/**
	 * Serial Version UID, must be declared and incremented if any one of the other members of this class changes so that the serialised objects contain
	 * the correct content. 
	 */
	private static final long serialVersionUID = 1L;
	
	/**Primary key*/
	public long responseId;
	
	/**Primary key of threshold for which this resposne is defined*/
	public long thresholdId;
	
	/**Action Type i.e. Email,Process Scheduler*/
	public int actionType;
	
	/**Name of the Action*/
	public String actionName;
	
	/*
	 * Details of the action i.e. to,cc of email
	 * location of ps script in case of process 
	 * sceduler definition name in case of process 
	 * scheduler*/
	public String actionDetails;

	/**
	 * Leaves the ids and actionType at zero and both strings null.
	 */
	public ResponseDefinitionStruct()
	{
		
	}
	/**
	 * Copies all five fields. The two strings are shared with resdef, which is harmless because
	 * strings are immutable. resdef must not be null.
	 */
	public ResponseDefinitionStruct(ResponseDefinitionStruct resdef)
	{		
		this.responseId = resdef.responseId;
		this.thresholdId= resdef.thresholdId;		
		this.actionType= resdef.actionType;		
		this.actionName= resdef.actionName;	
		this.actionDetails=resdef.actionDetails;
	}
	
	/**
	 * Always returns an empty string, so logging this struct shows none of its fields.
	 */
	public String toString()
	{
		return "";
		
	}
	
	public ResponseDefinitionStruct cloneStruct() throws Exception
	{
		// A shallow copy is enough, since every field is a primitive or a string.
		return (ResponseDefinitionStruct)super.clone();
	}
	
	


	
}
