package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Definition of a timer within a process definition. The string fields default to "" rather than
 * null.
 */
public final class ProcessTimerDefinitionStruct implements Serializable, Cloneable
{    
	/**
	 * Serial Version UID, must be declared and incremented if any one of the other members of this class changes so that the serialised objects contain
	 * the correct content. 
	 */
	private static final long serialVersionUID = 1L;
	
	
	/**
   * Unique identity of the timer definition.
   */
  public long timerDefinitionId;

  /**
   * The process definition associated with the timer
   */
  public long processDefinitionId;

  /**
   * Label for the timer
   */
  public String label="";

  /**
   * Description of the timer
   */
  public String description="";

  /**
   * The data required to calculate timer start and end times.
   */
  public String timerData="";
  
  public String toString()
  {
    StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct {");
    ret.append("\n");

    ret.append("long timerDefinitionId=");
    ret.append(timerDefinitionId);
    ret.append(",\n");

    ret.append("long processDefinitionId=");
    ret.append(processDefinitionId);
    ret.append(",\n");

    ret.append("java.lang.String label=");
    ret.append(label!=null ? '"' + label + '"' : (String)null);
    ret.append(",\n");

    ret.append("java.lang.String description=");
    ret.append(description!=null ? '"' + description + '"' : (String)null);
    ret.append(",\n");

    ret.append("java.lang.String timerData=");
    ret.append(timerData!=null ? '"' + timerData + '"' : (String)null);
    ret.append("\n");

    ret.append("}");
    return ret.toString();
  }
  
  
  
	/**
	 * Two structs are equal only when both ids and all three strings match. A null string and an
	 * empty string count as different.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
	
		if (o != null && o instanceof ProcessTimerDefinitionStruct)
		{
			ProcessTimerDefinitionStruct ptds = (ProcessTimerDefinitionStruct) o;
			if (timerDefinitionId != ptds.timerDefinitionId)
			{
				return false;
			}
	
			if (processDefinitionId != ptds.processDefinitionId)
			{
				return false;
			}
			
			if(!isStringEqual(label, ptds.label))
			{
				return false;
			}
			
			if(!isStringEqual(description, ptds.description))
			{
				return false;
			}
			
			if(!isStringEqual(timerData, ptds.timerData))
			{
				return false;
			}
			
			return true;
		}
		
		
		return false;
	}
  
	
	/**
	 * Hash code consistent with equals, built from both ids and all three strings.
	 */
	public int hashCode()
	{
		int result = (int) (timerDefinitionId ^ (timerDefinitionId >>> 32));
		result = 31 * result + (int) (processDefinitionId ^ (processDefinitionId >>> 32));
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (timerData != null ? timerData.hashCode() : 0);
		return result;
	}
	
	/**
	 * Returns true when both strings are null or both hold equal text, so null is never equal to
	 * "". The equals call is reached only when s1 is non-null, because the null cases return
	 * first.
	 */
	private boolean isStringEqual(String s1, String s2)
	{
		if(s1 == null && s2 == null)
			return true;
		
		if((s1 != null && s2 == null) ||
				(s1 == null && s2 != null) || 
				!s1.equals(s2))
			return false;
		
		return true;
	}
	
	/**
     * This will provide the cloned object of <tt>ProcessTimerDefinitionStruct</tt>. So that the
     * members of the cloned object can safely be modified without any effect on the 
     * original object.
     *
     * @return Clone of the structure.
     */
    public ProcessTimerDefinitionStruct cloneStruct() throws Exception
    {
    	// A shallow copy is enough here, since the fields are primitives and immutable strings.
    	return (ProcessTimerDefinitionStruct)super.clone();
    }
  
  
  
  
}
