/*
 * Translates a numeric field code of a workflow element type into a field-name string, and maps
 * element types to database object types. Six static hashtables keyed by field enum constants hold
 * the names; loadEnumToFieldNameMappings fills them, and both public lookups trigger that load on
 * their first call through the isCalled flag. getFieldName turns the int into the type's enum
 * constant with from_int and reads the matching table, while list fields take the constant's
 * string form and use no table. Any type or field code without a name ends in a
 * ServerOperationFailed instead of a null return.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.ServerEnvServices;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ListFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemFieldsEnum;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Hashtable;

/**
 * This class is the one of the utility class of the ServerServices. Mainly it is responsible for populating hashtable
 * containing strings for every element of the TWF data objects
 */
public class IdlEnumToDBFieldName
{
	/**
	 * Each mapping table is keyed by constants of one field enum and holds name strings; all six
	 * stay null until the first load.
	 */
	private static Hashtable processDefinitionMappings;
	private static Hashtable processInstanceMappings;
	private static Hashtable activityInstanceMappings;
	private static Hashtable workItemMappings;
	private static Hashtable archivedProcessDefinitionMappings;
	private static Hashtable archivedProcessInstanceMappings;
	/**
	 * Set true only by the two lookup methods after loading; a direct call to
	 * loadEnumToFieldNameMappings rebuilds the tables but leaves the flag alone, so the next
	 * lookup still loads once more.
	 */
	private static boolean isCalled = false;
	private static ServerEnvServices svcs;

	/**
	 * Used only to log a failed field lookup before the exception is thrown.
	 */
	private final static DebugLog dLog = new DebugLog("IdlEnumToDBFieldName");

	/**
	 * All members are static, so an instance carries no state of its own.
	 */
	public IdlEnumToDBFieldName()
	{
	}

	/**
	 * This method provides a mapping from the IDL serialized DataObject classes to their
	 * field names in the DataObject.
	 * 
	 * @param elementTypeEnum type of DataObject to use (normally this is implied) 
	 * @param fieldEnum the numeric serialized field in the IDL object usually mapping to a getter/setter from this object
	 * @return the field name in the DataObject
	 * @throws ServerOperationFailed if no field name is mapped for the given type and field
	 */
	public static String getFieldName(TWFElementTypeEnum elementTypeEnum, int fieldEnum) throws ServerOperationFailed
	{
		// Lazy load, so callers need no separate initialisation call before the first lookup.
		if (!isCalled)
		{
			loadEnumToFieldNameMappings();
			isCalled = true;
		}

		String name = null;

		// The cases match the element type's numeric value; codes without a case, such as 4 to 6,
		// reach default and end in the exception below.
		switch (elementTypeEnum.value())
		{
			// process definition
			case 0:
				// The null check keeps an unknown code away from the table, since Hashtable.get
				// throws NullPointerException on a null key; a skipped lookup leaves name null.
				if (ProcessDefinitionFieldsEnum.from_int(fieldEnum) != null)
				{
					// A valid enum constant that was never put into the table also yields null and
					// therefore the same exception.
					name = (String) processDefinitionMappings.get(ProcessDefinitionFieldsEnum.from_int(fieldEnum));
				}
				break;
			// process instance
			case 1:
				if (ProcessInstanceFieldsEnum.from_int(fieldEnum) != null)
				{
					name = (String) processInstanceMappings.get(ProcessInstanceFieldsEnum.from_int(fieldEnum));
				}
				break;
			// activity instance
			case 2:

				if (ActivityInstanceFieldsEnum.from_int(fieldEnum) != null)
				{
					name = (String) activityInstanceMappings.get(ActivityInstanceFieldsEnum.from_int(fieldEnum));
				}
				break;
			// work item
			case 3:
				if (WorkItemFieldsEnum.from_int(fieldEnum) != null)
				{
					name = (String) workItemMappings.get(WorkItemFieldsEnum.from_int(fieldEnum));
				}
				break;
			// archived process definition
			case 7:
				if (ArchivedProcessDefinitionFieldsEnum.from_int(fieldEnum) != null)
				{
					name = (String) archivedProcessDefinitionMappings.get(ArchivedProcessDefinitionFieldsEnum
							.from_int(fieldEnum));
				}
				break;
			// archived process instance
			case 8:
				if (ArchivedProcessInstanceFieldsEnum.from_int(fieldEnum) != null)
				{
					name = (String) archivedProcessInstanceMappings.get(ArchivedProcessInstanceFieldsEnum
							.from_int(fieldEnum));
				}
				break;
			// list field
			case 9:
				if (ListFieldsEnum.from_int(fieldEnum) != null)
				{
					// List fields have no table: any code that from_int accepts yields the
					// constant's own string form.
					name = ListFieldsEnum.from_int(fieldEnum).toString();
				}
				break;
			default:
				name = null;
		}

		// For example, the process instance type with the code of PifLabel returns "label";
		// several types share names like "label" or "state", so the result alone does not say
		// which type it came from.
		if (name == null)
		{
			// Parameter 0 carries the numeric field code and parameter 1 the element type's text,
			// so the message shows both inputs that failed.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CANNOT_LOCATE_REQUESTED_FIELD_TYPE);
			sof.setParam(0, fieldEnum);
			sof.setParam(1, elementTypeEnum.toString());
			dLog.prn(DebugLog.ERR, "getFieldName: " + sof);
			throw sof;
		}

		return name;
	}

	/**
	 * load the hashtable with mapped values of DB fields
	 */
	public static void loadEnumToFieldNameMappings()
	{
		// Every call builds new tables and replaces the references, so entries added elsewhere at
		// runtime would not survive a reload.
		processDefinitionMappings = new Hashtable();
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfId, "processDefinitionId");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.ProcessTypeId, "processTypeId");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfLabel, "label");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.InitScript, "initScript");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.CommitScript, "commitScript");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.ProcessOwnerScript, "processOwnerScript");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.Owner, "owner");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfTitle, "title");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfDescription, "description");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.TemplateIdentifier, "templateIdentifier");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.PdfState, "state");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.MajorVersion, "majorVersion");
		processDefinitionMappings.put(ProcessDefinitionFieldsEnum.MinorVersion, "minorVersion");

		processInstanceMappings = new Hashtable();
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifId, "processInstanceId");
		processInstanceMappings.put(ProcessInstanceFieldsEnum.ParentId, "parentId");
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifState, "state");
		processInstanceMappings.put(ProcessInstanceFieldsEnum.Initiator, "initiator");
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifPriority, "priority");
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifCreatedTime, "createdTime");
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifLabel, "label");
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifTitle, "title");
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifDescription, "description");
		processInstanceMappings.put(ProcessInstanceFieldsEnum.PifAttachments, "attachments");

		activityInstanceMappings = new Hashtable();
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.AifId, "activityInstanceId");
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.AifProcessInstanceId, "processInstanceId");
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.ActivityDefinitionId, "activityDefinitionId");
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.AifState, "state");
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.PrivateData, "privateData");
		activityInstanceMappings.put(ActivityInstanceFieldsEnum.SubProcessInstanceId, "subProcessInstanceId");

		workItemMappings = new Hashtable();
		workItemMappings.put(WorkItemFieldsEnum.ActivityInstanceId, "activityInstanceId");
		workItemMappings.put(WorkItemFieldsEnum.Responsible, "responsible");
		workItemMappings.put(WorkItemFieldsEnum.WifState, "state");
		workItemMappings.put(WorkItemFieldsEnum.WifCreatedTime, "createdTime");
		workItemMappings.put(WorkItemFieldsEnum.WifPriority, "priority");
		workItemMappings.put(WorkItemFieldsEnum.WifLabel, "label");
		workItemMappings.put(WorkItemFieldsEnum.WifProcessInstanceId, "processInstanceId");
		workItemMappings.put(WorkItemFieldsEnum.WorkItemId, "workItemId");
		workItemMappings.put(WorkItemFieldsEnum.ProcessInstanceLabel, "processInstanceLabel");
		workItemMappings.put(WorkItemFieldsEnum.ProcessDefinitionLabel, "processDefinitionLabel");
		workItemMappings.put(WorkItemFieldsEnum.ProcessInstanceTitle, "processInstanceTitle");
		workItemMappings.put(WorkItemFieldsEnum.TemplateIdentifier, "templateIdentifier");

		// The archived tables hold only a few fields and use "id" rather than a type-specific id
		// name, so other archived field codes fail the lookup.
		archivedProcessDefinitionMappings = new Hashtable();
		archivedProcessDefinitionMappings.put(ArchivedProcessDefinitionFieldsEnum.ApdfId, "id");
		archivedProcessDefinitionMappings.put(ArchivedProcessDefinitionFieldsEnum.ApdfLabel, "label");

		archivedProcessInstanceMappings = new Hashtable();
		archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.ApifId, "id");
		archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.ApifLabel, "label");
		archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.ProcessDefinitionId,
		        "processDefinitionId");
		archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.TimeCreated, "timeCreated");
		archivedProcessInstanceMappings.put(ArchivedProcessInstanceFieldsEnum.TimeCompleted, "timeCompleted");
	}

	/**
	 * Return the database object type enum corresponding to the EJB element type enum.
	 */
	public static DbObjectTypeEnum getDBObjectTypeEnum(TWFElementTypeEnum twfElementTypeEnum)
	        throws ServerOperationFailed
	{
		// This method reads no table, yet loads them anyway, so whichever lookup runs first sets
		// up both.
		if (!isCalled)
		{
			loadEnumToFieldNameMappings();
			isCalled = true;
		}

		// Uses the same type codes as getFieldName except the list code 9, which has no database
		// type here and falls to default.
		switch (twfElementTypeEnum.value())
		{
			case 0:
				return DbObjectTypeEnum.ProcessDefinition;
			case 1:
				return DbObjectTypeEnum.ProcessInstance;
			case 2:
				return DbObjectTypeEnum.ActivityInstance;
			case 3:
				return DbObjectTypeEnum.WorkItem;
			case 7:
				return DbObjectTypeEnum.ArchivedProcessDefinition;
			case 8:
				return DbObjectTypeEnum.ArchivedProcessInstance;
			default:
				// Unlike a failed field lookup, this exception is neither logged nor given
				// parameters.
				throw new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST);
		}
	}
}
