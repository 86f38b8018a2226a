/*
 * Translates a field code, given as an int together with a TWF element type, into the database
 * field name for that kind of object, and maps element types to DbObjectTypeEnum values.
 * loadEnumToFieldNameMappings fills six static Hashtables, one per element type, and getFieldName
 * reads them, so the loader must run before any lookup for those types. List fields need no table,
 * because the ListFieldsEnum name itself is returned. All state is static and shared by every
 * caller, and a failed lookup is logged and raised as ServerOperationFailed.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ListFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemFieldsEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Hashtable;

/**
 * Enum to Field Name conversion route
 * This is a utility class, having Static methods and variables
 */
public class IdlEnumToDBFieldName {
	
	// All types of mappings for all variable types of processes possible
	private static Hashtable processDefinitionMappings;
	/**
	 * These tables stay null until loadEnumToFieldNameMappings runs, so a getFieldName call for a
	 * matching element type made before that dereferences null. Keys are the field enum objects,
	 * the same ones each enum's from_int returns, and values are the column names.
	 */
	private static Hashtable processInstanceMappings;
	private static Hashtable activityInstanceMappings;
	private static Hashtable workItemMappings;
	private static Hashtable archivedProcessDefinitionMappings;
	private static Hashtable archivedProcessInstanceMappings;
	
	//Server services. Set in loadEnumToFieldNameMappings
	private static ServerEnvServices svcs;
	/**
	 * Static logger shared by the static methods; getFieldName and getDBObjectTypeEnum write to it
	 * before throwing, and getFieldName also logs name mismatches here.
	 */
	private static DebugLog dLog = new DebugLog("IdlEnumToDBFieldName");
	
	/**
	 * Maps the Enum for the Field Request to DB Field name
	 */
	public static String getFieldName(TWFElementTypeEnum elementTypeEnum, int fieldEnum) throws ServerOperationFailed
	{
		// Stays null in three cases: the element type is unknown, fieldEnum is not a valid code
		// for that type's enum, or the code is valid but has no entry in the table. Each case ends
		// in the exception below.
		String name=null;
		
		//Alternative for the instance of With the assumption of elementTypeEnum <--> variableToMap
		switch (elementTypeEnum.value()){
			// Each table case first checks that from_int recognises the code, so an out-of-range
			// int leaves name null instead of reaching the lookup; the map is keyed by the enum
			// object, not by the int.
			case TWFElementTypeEnum._ProcessDefinitionElement: // process definition
				 if (ProcessDefinitionFieldsEnum.from_int(fieldEnum)!=null)
						name = (String)processDefinitionMappings.get(ProcessDefinitionFieldsEnum.from_int(fieldEnum));
				break;
			case TWFElementTypeEnum._ProcessInstanceElement: // process instance
				if (ProcessInstanceFieldsEnum.from_int(fieldEnum)!=null)
					name = (String)processInstanceMappings.get(ProcessInstanceFieldsEnum.from_int(fieldEnum));
				break;
			case TWFElementTypeEnum._ActivityInstanceElement: // activity instance
				if (ActivityInstanceFieldsEnum.from_int(fieldEnum)!=null)
					name = (String)activityInstanceMappings.get(ActivityInstanceFieldsEnum.from_int(fieldEnum));
				break;
			case TWFElementTypeEnum._WorkItemElement: // work item
				if (WorkItemFieldsEnum.from_int(fieldEnum)!=null)
					name = (String)workItemMappings.get(WorkItemFieldsEnum.from_int(fieldEnum));
				break;
			case TWFElementTypeEnum._ArchivedProcessDefinitionElement: // archived process definition
				if (ArchivedProcessDefinitionFieldsEnum.from_int(fieldEnum)!=null)
					name = (String)archivedProcessDefinitionMappings.get(ArchivedProcessDefinitionFieldsEnum.from_int(fieldEnum));
				break;
			case TWFElementTypeEnum._ArchivedProcessInstanceElement: // archived process instance
				if (ArchivedProcessInstanceFieldsEnum.from_int(fieldEnum)!=null)
					name = (String)archivedProcessInstanceMappings.get(ArchivedProcessInstanceFieldsEnum.from_int(fieldEnum));
				break;
			// List fields have no table: the ListFieldsEnum name itself serves as the field name.
			case TWFElementTypeEnum._ListFieldsEnum: // list
				if (ListFieldsEnum.from_int(fieldEnum)!=null)
					name=ListFieldsEnum.from_int(fieldEnum).toString();
				break;
			default:
				name = null;
		}
		
			
		if(name == null) {
			// The first parameter is the readable ListFieldsEnum name when the code has one,
			// otherwise the raw int, and the second is the element type, so the message names both
			// halves of the failed request.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CANNOT_LOCATE_REQUESTED_FIELD_TYPE);
			if(ListFieldsEnum.from_int(fieldEnum)!=null)
				sof.setParam(0,ListFieldsEnum.from_int(fieldEnum).toString());
			else
				sof.setParam(0,fieldEnum);
			sof.setParam(1,elementTypeEnum.toString());
			dLog.prn(DebugLog.ERR, "getFieldName: " + sof);
			throw sof;
		}else {
			// The mapped name is cross-checked against the ListFieldsEnum name for the same code;
			// for example, a process instance code mapped to "state" is expected to carry the
			// ListFieldsEnum name "state" too. A mismatch is only logged, and the mapped name is
			// still returned. This line relies on ListFieldsEnum.from_int returning a value for
			// every code that mapped successfully.
			String nameFromListField = ListFieldsEnum.from_int(fieldEnum).toString();
			if(!name.equals(nameFromListField)) {
				dLog.prn(DebugLog.ERR,"getFieldName: For "+elementTypeEnum.toString()+" name \""+name+"\" Are Not Matching with ListFieldsEnum name \""+nameFromListField+"\"");
			}
		}
		

		return name;
	}
	
	
	/**
	 * Mapping the Field Request String value (IDL Enumeration value) to the corresponding
	 * Database field names
	 */
	public static void loadEnumToFieldNameMappings(ServerEnvServices svc) {
		
		svcs = svc;
		
		// Each call builds fresh tables and replaces the previous ones, so calling it again resets
		// every mapping to the entries below.
		processDefinitionMappings = new Hashtable();
		// Several element types share column names such as "state", "label" and "priority"; which
		// object a name belongs to is decided only by the table that the element type selects.
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfId,						new String("processDefinitionId"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.ProcessTypeId,				new String("processTypeId"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfLabel,						new String("label"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.InitScript,					new String("initScript"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.CommitScript,					new String("commitScript"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.ProcessOwnerScript,			new String("processOwnerScript"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.Owner,						new String("owner"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfTitle, 					new String("title"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfDescription, 				new String("description"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.TemplateIdentifier, 			new String("templateIdentifier"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfState, 					new String("state"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.MajorVersion,					new String("majorVersion"));
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.MinorVersion, 				new String("minorVersion"));

		
		processInstanceMappings = new Hashtable();
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifId,				new String("processInstanceId"));
		processInstanceMappings.put(ProcessInstanceFieldsEnum.ParentId,				new String("parentId"));
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifState,				new String("state"));
		processInstanceMappings.put(ProcessInstanceFieldsEnum.Initiator,			new String("initiator"));
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifPriority,			new String("priority"));
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifCreatedTime,		new String("createdTime"));
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifLabel,				new String("label"));
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifTitle, 			new String("title"));
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifDescription, 		new String("description"));
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifAttachments, 		new String("attachments"));

		activityInstanceMappings = new Hashtable();
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.AifId,						new String("activityInstanceId"));
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.AifProcessInstanceId,		new String("processInstanceId"));
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.ActivityDefinitionId,		new String("activityDefinitionId"));
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.AifState,					new String("state"));
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.PrivateData,				new String("privateData"));
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.SubProcessInstanceId,		new String("subProcessInstanceId"));

		workItemMappings = new Hashtable();
		workItemMappings.put(WorkItemFieldsEnum.ActivityInstanceId,					new String("activityInstanceId"));
		workItemMappings.put(WorkItemFieldsEnum.Responsible,						new String("responsible"));
		workItemMappings.put(WorkItemFieldsEnum.WifState,							new String("state"));
		workItemMappings.put(WorkItemFieldsEnum.WifCreatedTime, 					new String("createdTime"));
		workItemMappings.put(WorkItemFieldsEnum.WifPriority, 						new String("priority"));
		workItemMappings.put(WorkItemFieldsEnum.WifLabel, 							new String("label"));
		workItemMappings.put(WorkItemFieldsEnum.WifProcessInstanceId, 				new String("processInstanceId"));
		workItemMappings.put(WorkItemFieldsEnum.WorkItemId, 						new String("workItemId"));
		workItemMappings.put(WorkItemFieldsEnum.ProcessInstanceLabel, 				new String("processInstanceLabel"));
		workItemMappings.put(WorkItemFieldsEnum.ProcessDefinitionLabel, 			new String("processDefinitionLabel"));
		workItemMappings.put(WorkItemFieldsEnum.ProcessInstanceTitle, 				new String("processInstanceTitle"));
		workItemMappings.put(WorkItemFieldsEnum.TemplateIdentifier, 				new String("templateIdentifier"));

		// The archived tables use the plain name "id" for their key column, unlike the
		// "processDefinitionId" and "processInstanceId" names in the live tables.
		archivedProcessDefinitionMappings = new Hashtable();
		archivedProcessDefinitionMappings.put(ArchivedProcessDefinitionFieldsEnum.ApdfId, 				new String("id"));
		archivedProcessDefinitionMappings.put(ArchivedProcessDefinitionFieldsEnum.ApdfLabel, 			new String("label"));
		
		archivedProcessInstanceMappings = new Hashtable();
		archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.ApifId, 					new String("id"));
		archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.ApifLabel, 				new String("label"));
		archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.ProcessDefinitionId, 		new String("processDefinitionId"));
		archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.TimeCreated,	 			new String("timeCreated"));
		archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.TimeCompleted, 			new String("timeCompleted"));

	}
	
	/**
	 * Gives database object type from given twf element type
	 * @param twfElementTypeEnum
	 */
	public static DbObjectTypeEnum getDBObjectTypeEnum(	TWFElementTypeEnum twfElementTypeEnum)
														throws ServerOperationFailed {
		
		// Covers the same six element types that have a field table. The list type and any other
		// value have no database object type and reach the default branch.
		switch(twfElementTypeEnum.value()){
			case TWFElementTypeEnum._ProcessDefinitionElement:
				return DbObjectTypeEnum.ProcessDefinition;
				
			case TWFElementTypeEnum._ProcessInstanceElement:
				return DbObjectTypeEnum.ProcessInstance;
			
			case TWFElementTypeEnum._ActivityInstanceElement:
				return DbObjectTypeEnum.ActivityInstance;
				
			case TWFElementTypeEnum._WorkItemElement:
				return DbObjectTypeEnum.WorkItem;
				
			case TWFElementTypeEnum._ArchivedProcessDefinitionElement:
				return DbObjectTypeEnum.ArchivedProcessDefinition;
				
			case TWFElementTypeEnum._ArchivedProcessInstanceElement:
				return DbObjectTypeEnum.ArchivedProcessInstance;
				
			default:
				// Unrecognised types are logged and raised with the DATABASE_UPDATE_FAILED code
				// and a fixed message, whatever operation the caller was performing.
				ServerOperationFailed sof =
					new ServerOperationFailed(
						ErrorMessage.DATABASE_UPDATE_FAILED,
						"Database object type is not recognized.");
				dLog.prn(DebugLog.ERR, "getDBObjectTypeEnum: " + sof.getMessage());
				throw sof;
			}
	}
}
