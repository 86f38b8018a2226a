package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Contains list of fields which may be obtained by a user via the process/task/user-defined attribute list
 */

public final class ListFieldsEnum
   implements Serializable
{

   /**
    * Integer code of this constant, one of the _Lf values. Those values run from 0 to 35 with no
    * gaps.
    */
   private int _value;

  /** equivalent to the processDefinitionId field in the ProcessDefinition table */
  public static final int _LfProcessDefinitionId = 0;
  /** equivalent to the state field in the ProcessDefinition table */
  public static final int _LfProcessDefinitionState = 1;
  /** equivalent to the label field in the ProcessDefinition table */
  public static final int _LfProcessDefinitionLabel = 2;
  /** equivalent to the identifier field in the ProcessDefinition table */
  public static final int _LfProcessDefinitionIdentifier = 3;
  /** equivalent to the owner field in the ProcessDefinition table */
  public static final int _LfProcessDefinitionOwner = 4;
  /** equivalent to the processInstanceId field in the ProcessInstance table */
  public static final int _LfProcessInstanceId = 5;
  /** equivalent to the state field in the ProcessInstance table */
  public static final int _LfProcessInstanceState = 6;
  /** equivalent to the initiator field in the ProcessInstance table */
  public static final int _LfProcessInstanceInitiator = 7;
  /** equivalent to the priority field in the ProcessInstance table */
  public static final int _LfProcessInstancePriority = 8;
  /** equivalent to the createdTime field in the ProcessInstance table */
  public static final int _LfProcessInstanceCreatedTime = 9;
  /** equivalent to the closedTime field in the ProcessInstance table */
  public static final int _LfProcessInstanceClosedTime = 10;
  /** equivalent to the label field in the ProcessInstance table */
  public static final int _LfProcessInstanceLabel = 11;
  /** equivalent to the title field in the ProcessInstance table */
  public static final int _LfProcessInstanceTitle = 12;
  /** equivalent to the parentProcessInstanceId field in the ProcessInstance table */
  public static final int _LfProcessInstanceParentId = 13;
  /** equivalent to the workItemId field in the CurrentWorkItem table */
  public static final int _LfWorkItemId = 14;
  /** equivalent to the responsible field in the CurrentWorkItem table */
  public static final int _LfWorkItemResponsible = 15;
  /** equivalent to the state field in the CurrentWorkItem table */
  public static final int _LfWorkItemState = 16;
  /** equivalent to the createdTime field in the CurrentWorkItem table */
  public static final int _LfWorkItemCreatedTime = 17;
  /** equivalent to the priority field in the CurrentWorkItem table */
  public static final int _LfWorkItemPriority = 18;
  /** equivalent to the label field in the CurrentWorkItem table */
  public static final int _LfWorkItemLabel = 19;
  /** equivalent to the activityInstanceId field in the CurrentWorkItem table */
  public static final int _LfWorkItemActivityInstanceId = 20;
  /** equivalent to the name field in the UserDefinedAttribute table */
  public static final int _LfUdaName = 21;
  /** equivalent to the type field in the UserDefinedAttribute table */
  public static final int _LfUdaType = 22;
  /** equivalent to the intValue field in the UserDefinedAttribute table */
  public static final int _LfUdaIntValue = 23;
  /** equivalent to the longValue field in the UserDefinedAttribute table */
  public static final int _LfUdaLongValue = 24;
  /** equivalent to the stringValue field in the UserDefinedAttribute table */
  public static final int _LfUdaStringValue = 25;
  /** equivalent to the floatValue field in the UserDefinedAttribute table */
  public static final int _LfUdaFloatValue = 26;
  /** equivalent to the doubleValue field in the UserDefinedAttribute table */
  public static final int _LfUdaDoubleValue = 27;
  /** equivalent to the booleanValue field in the UserDefinedAttribute table */
  public static final int _LfUdaBooleanValue = 28;
  /** equivalent to the majorVersion field in the ProcessDefinition table */
  public static final int _LfProcessDefinitionMajorVersion = 29;
  /** equivalent to the minorVersion field in the ProcessDefinition table */
  public static final int _LfProcessDefinitionMinorVersion = 30;
  /** equivalent to the owner field in the ProcessInstance table */
  public static final int _LfProcessInstanceOwner = 31;
  /** equivalent to the stringValue field in the UserDefinedAttribute table */
  public static final int _LfUdaBigDecimalValue = 32;
  /** equivalent to the longValue field in the UserDefinedAttribute table */
  public static final int _LfUdaDateValue = 33;
  /** equivalent to the dueDate field in the CurrentWorkItem table */
  public static final int _LfWorkItemDueDate = 34;
   /** equivalent to the description field in the ProcessInstance table */
  public static final int _LfProcessInstanceDescription = 35;
  
  /**
   * Alias of the due-date column. toString returns it for _LfWorkItemDueDate in place of a table
   * column name.
   */
  public static final String WORK_ITEM_DUEDATE_VW_ALIAS_NAME = "activityDueDate";
  
  
  /** equivalent to the processDefinitionId field in the ProcessDefinition table */
  public static final ListFieldsEnum LfProcessDefinitionId =  new ListFieldsEnum(_LfProcessDefinitionId);
  /** equivalent to the state field in the ProcessDefinition table */
  public static final ListFieldsEnum LfProcessDefinitionState =  new ListFieldsEnum(_LfProcessDefinitionState);
  /** equivalent to the label field in the ProcessDefinition table */
  public static final ListFieldsEnum LfProcessDefinitionLabel =  new ListFieldsEnum(_LfProcessDefinitionLabel);
  /** equivalent to the identifier field in the ProcessDefinition table */
  public static final ListFieldsEnum LfProcessDefinitionIdentifier =  new ListFieldsEnum(_LfProcessDefinitionIdentifier);
  /** equivalent to the owner field in the ProcessDefinition table */
  public static final ListFieldsEnum LfProcessDefinitionOwner =  new ListFieldsEnum(_LfProcessDefinitionOwner);
  /** equivalent to the majorVersion field in the ProcessDefinition table */
  public static final ListFieldsEnum LfProcessDefinitionMajorVersion =  new ListFieldsEnum(_LfProcessDefinitionMajorVersion);
  /** equivalent to the minorVersion field in the ProcessDefinition table */
  public static final ListFieldsEnum LfProcessDefinitionMinorVersion =  new ListFieldsEnum(_LfProcessDefinitionMinorVersion);
  /** equivalent to the processInstanceId field in the ProcessInstance table */
  public static final ListFieldsEnum LfProcessInstanceId =  new ListFieldsEnum(_LfProcessInstanceId);
  /** equivalent to the state field in the ProcessInstance table */
  public static final ListFieldsEnum LfProcessInstanceState =  new ListFieldsEnum(_LfProcessInstanceState);
  /** equivalent to the initiator field in the ProcessInstance table */
  public static final ListFieldsEnum LfProcessInstanceInitiator =  new ListFieldsEnum(_LfProcessInstanceInitiator);
  /** equivalent to the priority field in the ProcessInstance table */
  public static final ListFieldsEnum LfProcessInstancePriority =  new ListFieldsEnum(_LfProcessInstancePriority);
  /** equivalent to the createdTime field in the ProcessInstance table */
  public static final ListFieldsEnum LfProcessInstanceCreatedTime =  new ListFieldsEnum(_LfProcessInstanceCreatedTime);
  /** equivalent to the closedTime field in the ProcessInstance table */
  public static final ListFieldsEnum LfProcessInstanceClosedTime =  new ListFieldsEnum(_LfProcessInstanceClosedTime);
  /** equivalent to the label field in the ProcessInstance table */
  public static final ListFieldsEnum LfProcessInstanceLabel =  new ListFieldsEnum(_LfProcessInstanceLabel);
  /** equivalent to the title field in the ProcessInstance table */
  public static final ListFieldsEnum LfProcessInstanceTitle =  new ListFieldsEnum(_LfProcessInstanceTitle);
  /** equivalent to the description field in the ProcessInstance table */
  public static final ListFieldsEnum LfProcessInstanceDescription =  new ListFieldsEnum(_LfProcessInstanceDescription);
  /** equivalent to the parentProcessInstanceId field in the ProcessInstance table */
  public static final ListFieldsEnum LfProcessInstanceParentId =  new ListFieldsEnum(_LfProcessInstanceParentId);
  /** equivalent to the owner field in the ProcessInstance table */
  public static final ListFieldsEnum LfProcessInstanceOwner =  new ListFieldsEnum(_LfProcessInstanceOwner);
  /** equivalent to the workItemId field in the CurrentWorkItem table */
  public static final ListFieldsEnum LfWorkItemId =  new ListFieldsEnum(_LfWorkItemId);
  /** equivalent to the responsible field in the CurrentWorkItem table */
  public static final ListFieldsEnum LfWorkItemResponsible =  new ListFieldsEnum(_LfWorkItemResponsible);
  /** equivalent to the state field in the CurrentWorkItem table */
  public static final ListFieldsEnum LfWorkItemState =  new ListFieldsEnum(_LfWorkItemState);
  /** equivalent to the createdTime field in the CurrentWorkItem table */
  public static final ListFieldsEnum LfWorkItemCreatedTime =  new ListFieldsEnum(_LfWorkItemCreatedTime);
  /** equivalent to the priority field in the CurrentWorkItem table */
  public static final ListFieldsEnum LfWorkItemPriority =  new ListFieldsEnum(_LfWorkItemPriority);
  /** equivalent to the label field in the CurrentWorkItem table */
  public static final ListFieldsEnum LfWorkItemLabel =  new ListFieldsEnum(_LfWorkItemLabel);
  /** equivalent to the activityInstanceId field in the CurrentWorkItem table */
  public static final ListFieldsEnum LfWorkItemActivityInstanceId =  new ListFieldsEnum(_LfWorkItemActivityInstanceId);
  /** equivalent to the name field in the UserDefinedAttribute table */
  public static final ListFieldsEnum LfUdaName =  new ListFieldsEnum(_LfUdaName);
  /** equivalent to the type field in the UserDefinedAttribute table */
  public static final ListFieldsEnum LfUdaType =  new ListFieldsEnum(_LfUdaType);
  /** equivalent to the longValue field in the UserDefinedAttribute table */
  public static final ListFieldsEnum LfUdaLongValue =  new ListFieldsEnum(_LfUdaLongValue);
  /** equivalent to the intValue field in the UserDefinedAttribute table */
  public static final ListFieldsEnum LfUdaIntValue =  new ListFieldsEnum(_LfUdaIntValue);
  /** equivalent to the stringValue field in the UserDefinedAttribute table */
  public static final ListFieldsEnum LfUdaStringValue =  new ListFieldsEnum(_LfUdaStringValue);
  /** equivalent to the floatValue field in the UserDefinedAttribute table */
  public static final ListFieldsEnum LfUdaFloatValue =  new ListFieldsEnum(_LfUdaFloatValue);
  /** equivalent to the doubleValue field in the UserDefinedAttribute table */
  public static final ListFieldsEnum LfUdaDoubleValue =  new ListFieldsEnum(_LfUdaDoubleValue);
  /** equivalent to the booleanValue field in the UserDefinedAttribute table */
  public static final ListFieldsEnum LfUdaBooleanValue =  new ListFieldsEnum(_LfUdaBooleanValue);
  /**
   * BigDecimal attributes have no column of their own. They are held in the stringValue column, so
   * toString and getUdaValueColumn give the string column's name for them.
   */
  public static final ListFieldsEnum LfUdaBigDecimalValue =  new ListFieldsEnum(_LfUdaBigDecimalValue);
  /**
   * Date attributes are held in the longValue column, so toString and getUdaValueColumn give the
   * long column's name for them.
   */
  public static final ListFieldsEnum LfUdaDateValue =  new ListFieldsEnum(_LfUdaDateValue);

  /** equivalent to the dueDate field in the CurrentWorkItem table */
  public static final ListFieldsEnum LfWorkItemDueDate =  new ListFieldsEnum(_LfWorkItemDueDate);   
   
   /**
    * Package-private. Code outside this package gets instances only from the constants above or
    * from from_int.
    */
   ListFieldsEnum(int value)
   {
      _value = value;
   }

   public int value()
   {
      return _value;
   }

   /**
    * Maps a stored code back to its shared constant. A code outside 0..35 returns null, so callers
    * must check the result before calling value() or toString().
    */
   public static ListFieldsEnum from_int(int value)
   {
      // Every _Lf code needs a case here, or from_int returns null for that code. The order of the
      // cases has no effect.
      switch (value)
      {
         case _LfProcessDefinitionId:
            return LfProcessDefinitionId;
         case _LfProcessDefinitionState:
            return LfProcessDefinitionState;
         case _LfProcessDefinitionLabel:
            return LfProcessDefinitionLabel;
         case _LfProcessDefinitionIdentifier:
            return LfProcessDefinitionIdentifier;
         case _LfProcessDefinitionOwner:
            return LfProcessDefinitionOwner;
         case _LfProcessInstanceId:
            return LfProcessInstanceId;
         case _LfProcessInstanceState:
            return LfProcessInstanceState;
         case _LfProcessInstanceInitiator:
            return LfProcessInstanceInitiator;
         case _LfProcessInstancePriority:
            return LfProcessInstancePriority;
         case _LfProcessInstanceCreatedTime:
            return LfProcessInstanceCreatedTime;
         case _LfProcessInstanceClosedTime:
            return LfProcessInstanceClosedTime;
         case _LfProcessInstanceLabel:
            return LfProcessInstanceLabel;
         case _LfProcessInstanceTitle:
            return LfProcessInstanceTitle;
         case _LfProcessInstanceParentId:
            return LfProcessInstanceParentId;
         case _LfWorkItemId:
            return LfWorkItemId;
         case _LfWorkItemResponsible:
            return LfWorkItemResponsible;
         case _LfWorkItemState:
            return LfWorkItemState;
         case _LfWorkItemCreatedTime:
            return LfWorkItemCreatedTime;
         case _LfWorkItemPriority:
            return LfWorkItemPriority;
         case _LfWorkItemLabel:
            return LfWorkItemLabel;
         case _LfWorkItemActivityInstanceId:
            return LfWorkItemActivityInstanceId;
         case _LfUdaName:
            return LfUdaName;
         case _LfUdaType:
            return LfUdaType;
         case _LfUdaIntValue:
            return LfUdaIntValue;            
         case _LfUdaLongValue:
            return LfUdaLongValue;
         case _LfUdaStringValue:
            return LfUdaStringValue;
         case _LfUdaFloatValue:
            return LfUdaFloatValue;
         case _LfUdaDoubleValue:
            return LfUdaDoubleValue;
         case _LfUdaBooleanValue:
            return LfUdaBooleanValue;
         case _LfProcessDefinitionMajorVersion:
            return LfProcessDefinitionMajorVersion;
         case _LfProcessDefinitionMinorVersion:
            return LfProcessDefinitionMinorVersion;
         case _LfProcessInstanceOwner:
            return LfProcessInstanceOwner;
         case _LfUdaBigDecimalValue:
            return LfUdaBigDecimalValue;
         case _LfUdaDateValue:
            return LfUdaDateValue;
         case _LfWorkItemDueDate:
            return LfWorkItemDueDate;  
         case _LfProcessInstanceDescription:
            return LfProcessInstanceDescription;   
      }
      return null;
   }

   /**
    * Field name for this constant, for example "processInstanceId" for 5. BigDecimal and date
    * share their names with the string and long values, so the name alone does not identify the
    * code. A code with no case returns null.
    */
   public String toString()
   {
      switch (_value)
      {
         case _LfProcessDefinitionId:
            return "processDefinitionId";
         case _LfProcessDefinitionState:
            return "processDefinitionState";
         case _LfProcessDefinitionLabel:
            return "processDefinitionLabel";
         case _LfProcessDefinitionIdentifier:
            return "processDefinitionIdentifier";
         case _LfProcessDefinitionOwner:
            return "processDefinitionOwner";
         case _LfProcessInstanceId:
            return "processInstanceId";
         case _LfProcessInstanceState:
            return "processInstanceState";
         case _LfProcessInstanceInitiator:
            return "processInstanceInitiator";
         case _LfProcessInstancePriority:
            return "processInstancePriority";
         case _LfProcessInstanceCreatedTime:
            return "processInstanceCreatedTime";
         case _LfProcessInstanceClosedTime:
            return "processInstanceClosedTime";
         case _LfProcessInstanceLabel:
            return "processInstanceLabel";
         case _LfProcessInstanceTitle:
            return "processInstanceTitle";
         case _LfProcessInstanceDescription:
            return "processInstanceDescription";
         case _LfProcessInstanceParentId:
            return "processInstanceParentId";
         case _LfProcessInstanceOwner:
            return "processInstanceOwner";
         case _LfWorkItemId:
            return "workItemId";
         case _LfWorkItemResponsible:
            return "workItemResponsible";
         case _LfWorkItemState:
            return "workItemState";
         case _LfWorkItemCreatedTime:
            return "workItemCreatedTime";
         case _LfWorkItemPriority:
            return "workItemPriority";
         case _LfWorkItemLabel:
            return "workItemLabel";
         case _LfWorkItemActivityInstanceId:
            return "workItemActivityInstanceId";
         case _LfUdaName:
            return "udaName";
         case _LfUdaType:
            return "udaType";
         case _LfUdaIntValue:
            return "udaIntValue";            
         case _LfUdaLongValue:
            return "udaLongValue";
         case _LfUdaStringValue:
            return "udaStringValue";
         case _LfUdaFloatValue:
            return "udaFloatValue";
         case _LfUdaDoubleValue:
            return "udaDoubleValue";
         case _LfUdaBooleanValue:
            return "udaBooleanValue";
         case _LfProcessDefinitionMajorVersion:
            return "processDefinitionMajorVersion";
         case _LfProcessDefinitionMinorVersion:
            return "processDefinitionMinorVersion";
         case _LfUdaBigDecimalValue:
            return "udaStringValue";
         case _LfUdaDateValue:
            return "udaLongValue";   
         case _LfWorkItemDueDate:
            return WORK_ITEM_DUEDATE_VW_ALIAS_NAME;          
      }
      return null;
   }
   
   /**
    * Checks that the ListFieldEnum is equal to a column that is a primary key.
    * @param column the column to be checked
    * @return boolean if it is a PK
    */
   public static boolean isPrimaryKey(int column){
   	
   	// Only the three table id fields count as primary keys. Id-valued fields such as
   	// workItemActivityInstanceId and parentProcessInstanceId do not.
   	switch(column){
   		case _LfWorkItemId : 
   		case _LfProcessInstanceId :
   		case _LfProcessDefinitionId : return true;
   		default : return false;
   	}
   	
   }
   
   /**
    * Instance form of the static check, applied to this constant's code.
    */
   public boolean isPrimaryKey(){
   	return isPrimaryKey(_value);
   }

   
   /**
    * Returns the ListFieldsEnum value of the valueColumn for a specific UDA type.
    * @param udaType the uda type code
    * @return ListFieldsEnum value of the relevant low-level uda column, or -1
    */
   public static int getUdaValueColumnFromType(int udaType){
	   // Maps a UDA type code to an _Lf code: 0 boolean, 1 string, 2 int, 3 float, 4 long, 5
	   // double, 8 BigDecimal, 9 date. For example, type 2 gives 23. Codes 6, 7 and any other
	   // value give -1, which from_int would turn into null.
	   switch(udaType){
		   case 0: return ListFieldsEnum._LfUdaBooleanValue;
		   case 9: return ListFieldsEnum._LfUdaDateValue;
		   case 5: return ListFieldsEnum._LfUdaDoubleValue;
		   case 3: return ListFieldsEnum._LfUdaFloatValue;
		   case 2: return ListFieldsEnum._LfUdaIntValue;
		   case 4: return ListFieldsEnum._LfUdaLongValue;
		   case 1: return ListFieldsEnum._LfUdaStringValue;
		   case 8: return ListFieldsEnum._LfUdaBigDecimalValue;
		   default : return -1;

	   }
   }
   /**
    * Returns the database column name of the valueColumn for a specific UDA type.
    * @param udaType the uda type code
    * @return String of the relevant database column 
    */
   public static String getUdaValueColumn(int udaType){
	   // Returns the database column name rather than an _Lf code. Date shares longValue with
	   // long, and BigDecimal shares stringValue with string. An unknown type gives "" rather than
	   // null.
	   switch(udaType){
		   case 0: return "booleanValue";
		   case 9: return "longValue";
		   case 5: return "floatValue";
		   case 3: return "floatValue";
		   case 2: return "intValue";
		   case 4: return "longValue";
		   case 1: return "stringValue";
		   case 8: return "stringValue";
		   default : return "";
	   }
   }

}
