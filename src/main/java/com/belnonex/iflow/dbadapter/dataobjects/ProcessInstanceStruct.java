package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Encapsulates very high level data representing the process instance.  Along with the arrays of smaller structures, it attempts to retain
 * the hierarchal nature of the data stored in the database adapters persistent storage.
 *
 */
public final class ProcessInstanceStruct implements Serializable, Cloneable
{
	/**
	 * Serial Version UID, must be declared and incremented if any one of the other members of this class changes so that the serialised objects contain
	 * the correct content. 
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unique identifier of the process instance
	 */
	public long processInstanceId;

	/**
	 * The unique id of the associated definition
	 */
	public long processDefinitionId;

	/**
	 * The unique id of the parent process instance, from which the current instance is attached.
	 */
	public long parentId;
	
	/**
	 * URI of the parent process instance
	 */
	public String parentProcessURI = "";

    /**
     * The processes current state.
     */
    public int state;

    /**
     * The user who created the process instance.
     */
    public String initiator;

    /**
     * The priority of this process
     */
    public int priority;

    /**
     * The time at which the process instance was created
     */
    public long createdTime;

    /**
     * The time at which the process instance was closed.
     */
    public long closedTime;

    /**
     * Label of the process instance
     */
    public String label;

    /**
     * Title of the process instance.
     */
    public String title;

    /**
     * Description of the process instance.
     */
    public String description;

    /**
     * Attachment data
     */
    public byte[] attachments;

    /**
     * Array of arrow instances.  Each entry encapsulates data specific to an arrow instance within the process instance.
     */
    public ArrowInstanceStruct[] arrows;

    /**
     * The array of activities.  Each entry encapsulates data specific to an activity instance within the process instance.
     */
    public ActivityInstanceStruct[] activities;

    /**
     * The array of timers.  Each entry encapsulates data for timers associated with the process, but not with an activity instance.
     */
    public TimerInstanceStruct[] timers;

    /**
     * Structure containing the data of the process instance's data set
     */
    public DataSetInstanceStruct dataSet;

    /**
     * List of custom fields
     */
    public NameValueStruct[] customFields;

    /**
     * List of history entries
     */
    public HistoryStruct[] historys;

    /**
     * List of owners
     * Serialized string having list of owners separated by ";"
     */
    public String owners;

    /**
     * Sequence id of the process instance.
     */
    public int sequenceId = 1;

    /**
     * Unique Identifier of the process type.
     */
    public long typeId;

    /**
     * Flags of the process instance.
     */
    public long flags;

    /**
     * Default constructor
     */
    public ProcessInstanceStruct()
    {
    	// Every array starts empty rather than null, because cloneStruct and updateDefinitionIds
    	// read .length on each without a null check. historys is not set here and stays null.
    	arrows = new ArrowInstanceStruct[0];
    	activities = new ActivityInstanceStruct[0];
    	timers = new TimerInstanceStruct[0];
    	dataSet = new DataSetInstanceStruct();
    	// The data set starts with zero value bytes rather than a null array.
    	dataSet.value = new byte[0];
    	attachments = new byte[0];
    	customFields = new NameValueStruct[0];
    	// An empty string means no owners; otherwise owners is a ";"-separated list.
    	owners = new String();
    }

    /**
     * Dumps one field per line. Strings are shown in quotes, and a null string is written as null
     * without quotes. Arrays are shown as {a,b,c}, and a null array prints as {null}. For example,
     * attachments of two bytes 1 and 2 print as "byte[] attachments={1,2}".
     */
    public String toString()
    {
      StringBuffer ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct {");

      ret.append("long processInstanceId=");
      ret.append(processInstanceId);
      ret.append(",\n");

      ret.append("long processDefinitionId=");
      ret.append(processDefinitionId);
      ret.append(",\n");

      ret.append("long parentId=");
      ret.append(parentId);
      ret.append(",\n");

      ret.append("int state=");
      ret.append(state);
      ret.append(",\n");

      ret.append("java.lang.String initiator=");
      ret.append(initiator!=null ? '"' + initiator + '"' : (String)null);
      ret.append(",\n");

      ret.append("int priority=");
      ret.append(priority);
      ret.append(",\n");

      ret.append("long createdTime=");
      ret.append(createdTime);
      ret.append(",\n");

      ret.append("long closedTime=");
      ret.append(closedTime);
      ret.append(",\n");

      ret.append("java.lang.String label=");
      ret.append(label!=null ? '"' + label + '"' : (String)null);
      ret.append(",\n");

      ret.append("java.lang.String title=");
      ret.append(title!=null ? '"' + title + '"' : (String)null);
      ret.append(",\n");

      ret.append("java.lang.String description=");
      ret.append(description!=null ? '"' + description + '"' : (String)null);
      ret.append(",\n");

      ret.append("int sequenceId=");
      ret.append(sequenceId);
      ret.append("\n");

      ret.append("byte[] attachments=");
      ret.append("{");
      // StringBuffer.append of a null reference writes the text "null", so a null array shows as
      // {null}.
      if(attachments == null) {
          ret.append(attachments);
      }
      else {
          for (int i=0; i<attachments.length; i++) {
          ret.append(attachments[i]);
          if(i < (attachments.length -1)) {
              ret.append(",");
           }
          }
      }
      ret.append("}");ret.append(",\n");

      ret.append("com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct[] arrows=");
      ret.append("{");
      if(arrows == null) {
          ret.append(arrows);
      }
      else {
          for (int i=0; i<arrows.length; i++) {
          ret.append(arrows[i]);
          if(i < (arrows.length -1)) {
              ret.append(",");
           }
          }
      }
      ret.append("}");
      ret.append(",\n");

      ret.append("com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct[] activities=");
      ret.append("{");
      if(activities == null) {
          ret.append(activities);
      }
      else {
          for (int i=0; i<activities.length; i++) {
          ret.append(activities[i]);
          if(i < (activities.length -1)) {
              ret.append(",");
           }
          }
      }
      ret.append("}");
      ret.append(",\n");

      ret.append("com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct[] timers=");
      ret.append("{");
      if(timers == null) {
          ret.append(timers);
      }
      else {
          for (int i=0; i<timers.length; i++) {
          ret.append(timers[i]);
          if(i < (timers.length -1)) {
              ret.append(",");
           }
          }
      }
      ret.append("}");
      ret.append(",\n");

      ret.append("com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct dataSet=");
      ret.append(dataSet);
      ret.append(",\n");

      ret.append("com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] customFields=");
      ret.append("{");
      if(customFields == null) {
          ret.append(customFields);
      }
      else {
          for (int i=0; i<customFields.length; i++) {
          ret.append(customFields[i]);
          if(i < (customFields.length -1)) {
              ret.append(",");
           }
          }
      }
      ret.append("}");
      ret.append(",\n");

      ret.append("com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct[] historys=");
      ret.append("{");
      if(historys == null) {
          ret.append(historys);
      }
      else {
          for (int i=0; i<historys.length; i++) {
          ret.append(historys[i]);
          if(i < (historys.length -1)) {
              ret.append(",");
           }
          }
      }
      ret.append("}");
      ret.append(",\n");
      
      ret.append("String owners=");
      ret.append("{");
      ret.append(owners);
      ret.append("}");
      ret.append(",\n");
     
      ret.append("String parentProcessURI=");
      ret.append(parentProcessURI);
      ret.append("\n");

      ret.append("}");
      return ret.toString();
    }
    
    /**
     * This will provide the cloned object of <tt>ProcessInstanceStruct</tt>. So that the
     * members of the cloned object can safely be modified without any effect on the 
     * original object.
     *
     * @return Clone of the structure.
     */
    public ProcessInstanceStruct cloneStruct() throws Exception
    {
    	
    	// super.clone copies every field shallowly. The data set and the four arrays below are
    	// then rebuilt, so changes to their elements in the copy do not reach this object.
    	// attachments and historys still refer to the same arrays as the original. dataSet,
    	// arrows, activities, timers and customFields must be non-null and hold no null elements,
    	// or a NullPointerException is thrown.
    	ProcessInstanceStruct pis = (ProcessInstanceStruct)super.clone();
    	// clone data set
    	pis.dataSet = dataSet.cloneStruct();
    	// clone arrows
    	int len = arrows.length;
    	pis.arrows = new ArrowInstanceStruct[len];
    	for(int i=0; i< len; i++){
    		pis.arrows[i] = arrows[i].cloneStruct();
    	}
    	
    	// clone activities
    	len = activities.length;
    	pis.activities = new ActivityInstanceStruct[len];
    	for(int i=0; i< len; i++){
    		pis.activities[i] = activities[i].cloneStruct();
    	}
    	// clone timers
    	len = timers.length;
    	pis.timers = new TimerInstanceStruct[len];
    	for(int i=0; i< len; i++){
    		pis.timers[i] = timers[i].cloneStruct();
    	}
    	// clone customfields
    	len = customFields.length;
       	pis.customFields = new NameValueStruct[len];
       	for(int i=0; i< len; i++){
       		pis.customFields[i] = customFields[i].cloneStruct();
       	}

        return pis;
    }
    
    /**
	* Maps the definition ids of the process, its arrows, activities and timers to new ids
	* using the given allocator.
	*/
	public void updateDefinitionIds(IdAllocator ida) throws Exception
	{
	 
	 // Each stored definition id is replaced by whatever ida returns for it. The order is:
	 // process, arrows, activities with their own timers, then process-level timers. All of these
	 // arrays, including each activity's timers, must be non-null.
	 processDefinitionId =  ida.getNewId(processDefinitionId);
	 
	 for (int i = arrows.length - 1; i >= 0; i--)
	 {
		 arrows[i].arrowDefinitionId = ida.getNewId(arrows[i].arrowDefinitionId);
	 }
	  
	 for (int i = activities.length - 1; i >= 0; i--)
	  {
	    ActivityInstanceStruct act = activities[i];
	    act.activityDefinitionId = ida.getNewId(act.activityDefinitionId);
	    // Timers that belong to an activity are remapped here together with their activity. The
	    // loop at the process level below only covers timers held directly by the process.
	    for (int j = act.timers.length - 1; j >= 0; j--)
	    {
	      TimerInstanceStruct tis = act.timers[j];
	      tis.timerDefinitionId = ida.getNewId(tis.timerDefinitionId);
	    }
	  }
	 for (int i = timers.length - 1; i >= 0; i--)
	  {
	    timers[i].timerDefinitionId = ida.getNewId(timers[i].timerDefinitionId);
	  }
	}
}
