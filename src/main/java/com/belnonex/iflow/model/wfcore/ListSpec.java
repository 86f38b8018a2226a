package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Filter;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemFieldsEnum;

/**
 * Objects of this class are used to get lists of specified fields from the server.
 * Based on the specified filter the process instances, process definitions or work
 * items which correspond to this filter will be returned to the user.
 *
 */
public class ListSpec {

	/**
	 *  an array of integrers which specify the fields which should be returned with the lists
	 *  of process instances, process definitions or workitems.
	 */
	private int[] _fields = new int[0];

	/**
	 *  an array of integrers which specify the sort order of the lists which are returned from
	 *  the server. The first element of the array is the highest priority field. The process
	 *  instances, process definitions or workitems are sorted by this field.
	 *  If multiple elements are specified, the next element is used as additional sort field for
	 *  items which have the same value in the previous element, etc.
	 */
	private int[] _sortOrder = new int[0];

	/**
	 *  field id for workflow object id
	 */
	public final static int FIELD_ID = 1;

	/**
	 *  field id for workflow object name
	 */
	public final static int FIELD_NAME = 2;

	/**
	 *  field id for workflow object title
	 */
	public final static int FIELD_TITLE = 3;

	/**
	 *  field id for workflow object description
	 */
	public final static int FIELD_DESC = 4;

	/**
	 *  field id for workflow object owner
	 */
	public final static int FIELD_OWNER = 5;

	/**
	 *  field id for process instance initiator
	 */
	public final static int FIELD_INITIATOR = 6;

	/**
	 *  field id for workflow object state
	 */
	public final static int FIELD_STATE = 7;

	/**
	 *  field id for workflow object priority
	 */
	public final static int FIELD_PRIORITY = 8;

	/**
	 *  field id for workflow object creation time
	 */
	public final static int FIELD_CREATIONTIME = 9;

	/**
	 *  field id for work item assignee
	 */
	public final static int FIELD_ASSIGNEE = 10;

	/**
	 *  field id for work item activity id
	 */
	public final static int FIELD_ACTIVITYID = 11;

	/**
	 *  field id for work items process instance id
	 */
	public final static int FIELD_PROCESSID = 12;

	/**
	 *  field id for process instance completion time
	 */
	public final static int FIELD_COMPLETIONTIME = 13;

	/**
	 *  field id for 	process instance process plan id
	 */
	public final static int FIELD_PLANID = 14;

	/**
	 *  field id for 	process instance process plan major version
	 */
	public final static int FIELD_MAJORVERSION = 15;

	/**
	 *  field id for 	process instance process plan minor version
	 */
	public final static int FIELD_MINORVERSION = 16;

	/**
	 *  field id for 	process instance process plan name (label)
	 */
	public final static int FIELD_PROCESSNAME = 17;

	/**
	 *  field id for   process instance process plan name (identifier)
	 */
	public final static int FIELD_PLANNAME = 18;

	/**
	 *  field id for process definition plan identifier
	 */
	public final static int FIELD_PLANIDENTIFIER = 19;

	/**
	 *  field id for work item process instance name
	 */
	public final static int FIELD_PROCESSTITLE = 20;

	/**
	 *  field id for parent PI ID
	 */
	public final static int FIELD_PARENTID = 21;

	/**
	 *  This type constant specifies the field ids of a Process Definition Vector
	 */
	public final static int TYPE_PROCESSDEF = 1;

	/**
	 *  This type constant specifies the field ids of a Process Instance Vector
	 */
	public final static int TYPE_PROCESSINST = 2;

	/**
	 *  This type constant specifies the field ids of a Work Item Vector
	 */
	public final static int TYPE_WORKITEM = 3;

	/**
	 *	Process History Field: History ID
	 */
	public final static int PROCESSHISTORY_HISTORYID = 30;

	/**
	 *	Process History Field: Task time stamp
	 */
	public final static int PROCESSHISTORY_TIMESTAMP = 31;

	/**
	 *	Process History Field: Task event type
	 */
	public final static int PROCESSHISTORY_EVENTTYPE = 32;

	/**
	 *	Process History Field: Task responsible
	 */
	public final static int PROCESSHISTORY_RESPONSIBLE = 33;

	/**
	 *	Process History Field: Procuder type
	 */
	public final static int PROCESSHISTORY_PRODUCERTYPE = 34;

	/**
	 *	Process History Field: Procuder ID
	 */
	public final static int PROCESSHISTORY_PRODUCERID = 35;

	/**
	 *	Process History Field: Consumer type
	 */
	public final static int PROCESSHISTORY_CONSUMERTYPE = 36;

	/**
	 *	Process History Field: Consumer ID
	 */
	public final static int PROCESSHISTORY_CONSUMERID = 37;

	/**
	 *	Process History Field: Process instance ID
	 */
	public final static int PROCESSHISTORY_PROCESSINSTANCEID = 38;

	/**
	 *	Process History Field: Is task handled
	 */
	public final static int PROCESSHISTORY_ISHANDLED = 39;

	/**
	 *	Process History Field: Task event data
	 */
	public final static int PROCESSHISTORY_EVENTDATA = 40;

	/**
	 *	Process History Field: Skip field
	 */
	public final static int PROCESSHISTORY_SKIP_FIELD = 41;

	/**
	 *	Process UDAs: UDAs of process instances.
	 */
	public final static int PROCESS_UDAS = 42; 
	
	/**
	 *	History Field: Error message
	 */
	public final static int HISTORY_ERROR_MESSAGE = 43;
	
	/**
	 *	History Field: Modified & Tracked UDAs
	 */
	public final static int HISTORY_MODIFIED_TRACKEDUDAS = 44;
	
	/**
	 *  a Filter
	 */
	private Filter _filter;

	/**********************************************************************************
	 * Public Interface => Methods
	 **********************************************************************************/

	/**
	 * Class constructor
	 */
	public ListSpec() {
	}

	/**
	 * Class constructor
	 *
	 * @param fields
	 *            an array of integrers which specify the fields which should be
	 *            returned for each workflow object.
	 * @param orderByFields
	 *            an array of integers which specify the sort order of the list.
	 *            The first field in the array is the first sort field, additional
	 *            elements of the array are additional sort key fields.
	 */
	public ListSpec(int[] fields, int[] orderByFields) {
		// The arrays are kept by reference, not copied, so later changes the caller makes to them
		// show up in this spec. A null argument replaces the empty default and getFields then
		// returns null.
		this._fields = fields;
		this._sortOrder = orderByFields;
	}

	/*
	 * Class methods
	 */
	/**
	 * Specify a field(s) to be used for the list sort order. Replaces an obsolet
	 * sort order criteria
	 *
	 * @param orderByFields
	 *            an array of integers.
	 */
	public synchronized void orderBy(int orderByFields[]) {
		Log.println(2, "ListSpec.orderBy");
		// The array is stored as given; it is neither merged with nor copied from the previous
		// sort order.
		_sortOrder = orderByFields;
	}

	/**
	 * Get the field(s) to be used by the server to build up the list.
	 *
	 * @return the fields in an array of integers.
	 */
	public int[] getFields() {
		Log.println(2, "ListSpec.getFields");
		// Returns the stored array itself, so a caller that modifies it changes this spec. It
		// stays the empty default array until a constructor or setFields stores another one.
		return _fields;
	}

	/**
	 * Specify the fields to be included in the list.
	 *
	 * @param fields
	 *            the fields in an array of integers.
	 */
	public synchronized void setFields(int fields[]) {
		Log.println(2, "ListSpec.setFields");
		// Same rule as the constructor: the array is not copied, and null is stored as is.
		_fields = fields;
	}

	/**
	 * Map ListSpec field IDs to IDLSpec Field IDs and return the transformed
	 * (filter) value
	 *
	 * @param field
	 *            the ListSpec field Id
	 * @param type
	 *            the object type (ProcessDef, ProcessInst or WorkItem) to be
	 *            listed
	 *
	 * @return Integer filtervalue
	 */
	private int toIdlField(int field, int type) {
		// An unknown type leaves the result at -1. The per-type mappers also return -1 for a field
		// they do not map, so a caller cannot tell the two cases apart.
		Log.println(2, "ListSpec.toIdlField");
		int fieldId = -1;
		switch (type) {
		case TYPE_PROCESSDEF:
			fieldId = toProcessDefFieldId(field);
			break;
		case TYPE_PROCESSINST:
			fieldId = toProcessInstFieldId(field);
			break;
		case TYPE_WORKITEM:
			fieldId = toWorkItemFieldId(field);
			break;
		}
		return fieldId;
	}

	/**
	 * Convert an Array of ListSpec fieldIds to IDLSpec fieldIds
	 *
	 * @param fields
	 *            the ListSpec field Ids
	 * @param type
	 *            the object type (ProcessDef, ProcessInst or WorkItem) to be
	 *            listed
	 * @return the converted field Ids
	 */
	private int[] toIdlFields(int[] fields, int type) {
		Log.println(2, "ListSpec.toIdlFields");
		int convFields[];
		// The output has the same length and order as the input, so sort priorities keep their
		// positions. Example: {FIELD_ID, FIELD_DESC} with TYPE_PROCESSINST gives {PifId.value(),
		// -1}, because process instances have no description mapping. A null array throws
		// NullPointerException at fields.length.
		int count = fields.length;
		convFields = new int[count];
		for (int i = 0; i < count; i++) {
			convFields[i] = toIdlField(fields[i], type);
		}
		return convFields;
	}

	////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Use the specified filter to select process instances, process definitions or
	 * work items.
	 *
	 * @param filter
	 *            the Filter object which is used to select the workflow objects.
	 */
	public synchronized void setFilter(Filter filter) {
		Log.println(2, "ListSpec.setFilter");
		// A null argument is ignored and the earlier filter stays in place, so this method cannot
		// reset the filter to null.
		if (filter != null)
			this._filter = filter;
	}

	/**
	 * Map ListSpec field IDs to WorkItem field IDs
	 *
	 * @param field
	 *            the ListSpec field Id
	 */
	private int toWorkItemFieldId(int field) {
		Log.println(2, "ListSpec.toWorkItemFieldId");
		// Only eight ListSpec fields map to work item columns. FIELD_TITLE, FIELD_DESC,
		// FIELD_OWNER, FIELD_INITIATOR and the plan and version fields all fall through to -1.
		// FIELD_NAME maps to the work item label.
		int fieldId = -1;
		switch (field) {
		case FIELD_ID:
			fieldId = WorkItemFieldsEnum.WorkItemId.value();
			break;
		case FIELD_NAME:
			fieldId = WorkItemFieldsEnum.WifLabel.value();
			break;
		case FIELD_STATE:
			fieldId = WorkItemFieldsEnum.WifState.value();
			break;
		case FIELD_PRIORITY:
			fieldId = WorkItemFieldsEnum.WifPriority.value();
			break;
		case FIELD_CREATIONTIME:
			fieldId = WorkItemFieldsEnum.WifCreatedTime.value();
			break;
		case FIELD_ASSIGNEE:
			fieldId = WorkItemFieldsEnum.Responsible.value();
			break;
		case FIELD_ACTIVITYID:
			fieldId = WorkItemFieldsEnum.ActivityInstanceId.value();
			break;
		case FIELD_PROCESSID:
			fieldId = WorkItemFieldsEnum.WifProcessInstanceId.value();
			break;
		}
		return fieldId;
	}
	
	/**
	 * Map ListSpec field IDs to CompletedWorkItem field IDs
	 *
	 * @param field
	 *            the ListSpec field Id
	 */
	private int toCompletedWorkItemFieldId(int field) {
		Log.println(2, "ListSpec.toCompletedWorkItemFieldId");
		// Unlike toWorkItemFieldId, FIELD_STATE is not mapped here and returns -1.
		// PROCESSHISTORY_HISTORYID maps to the same work item id as FIELD_ID.
		int fieldId = -1;
		switch (field) {
		case FIELD_ID:
			fieldId = WorkItemFieldsEnum.WorkItemId.value();
			break;
		case FIELD_NAME:
			fieldId = WorkItemFieldsEnum.WifLabel.value();
			break;
		case FIELD_PRIORITY:
			fieldId = WorkItemFieldsEnum.WifPriority.value();
			break;
		case FIELD_CREATIONTIME:
			fieldId = WorkItemFieldsEnum.WifCreatedTime.value();
			break;
		case FIELD_ASSIGNEE:
			fieldId = WorkItemFieldsEnum.Responsible.value();
			break;
		case FIELD_ACTIVITYID:
			fieldId = WorkItemFieldsEnum.ActivityInstanceId.value();
			break;
		case FIELD_PROCESSID:
			fieldId = WorkItemFieldsEnum.WifProcessInstanceId.value();
			break;
		case PROCESSHISTORY_HISTORYID:
			fieldId = WorkItemFieldsEnum.WorkItemId.value();
			break;			
		}
		return fieldId;
	}	

	/**
	 * Map ListSpec field IDs to ProcessDefinition field IDs
	 *
	 * @param field
	 *            the ListSpec field Id
	 */
	private int toProcessDefFieldId(int field) {
		Log.println(2, "ListSpec.toProcessDefFieldId");
		// FIELD_STATE, FIELD_PRIORITY, FIELD_CREATIONTIME and FIELD_INITIATOR have no process
		// definition mapping here and yield -1.
		int fieldId = -1;
		switch (field) {
		case FIELD_ID:
			fieldId = ProcessDefinitionFieldsEnum.PdfId.value();
			break;
		case FIELD_NAME:
			fieldId = ProcessDefinitionFieldsEnum.PdfLabel.value();
			break;
		case FIELD_TITLE:
			fieldId = ProcessDefinitionFieldsEnum.PdfTitle.value();
			break;
		case FIELD_DESC:
			fieldId = ProcessDefinitionFieldsEnum.PdfDescription.value();
			break;
		case FIELD_OWNER:
			fieldId = ProcessDefinitionFieldsEnum.Owner.value();
			break;
		case FIELD_MAJORVERSION:
			fieldId = ProcessDefinitionFieldsEnum.MajorVersion.value();
			break;
		case FIELD_MINORVERSION:
			fieldId = ProcessDefinitionFieldsEnum.MinorVersion.value();
			break;
		case FIELD_PROCESSNAME:
			fieldId = WorkItemFieldsEnum.ProcessInstanceLabel.value();
			break;
		case FIELD_PLANNAME:
			fieldId = WorkItemFieldsEnum.ProcessDefinitionLabel.value();
			break;
		case FIELD_PLANIDENTIFIER:
			fieldId = WorkItemFieldsEnum.TemplateIdentifier.value();
			break;
		}
		return fieldId;
	}

	/**
	 * Map ListSpec field IDs to ProcessInstance field IDs
	 *
	 * @param field
	 *            the ListSpec field Id
	 */
	private int toProcessInstFieldId(int field) {
		Log.println(2, "ListSpec.toProcessInstFieldId");
		// Only six fields map for process instances. Everything else, including FIELD_TITLE,
		// FIELD_DESC, FIELD_OWNER and FIELD_COMPLETIONTIME, returns -1.
		int fieldId = -1;
		switch (field) {
		case FIELD_ID:
			fieldId = ProcessInstanceFieldsEnum.PifId.value();
			break;
		case FIELD_NAME:
			fieldId = ProcessInstanceFieldsEnum.PifLabel.value();
			break;
		case FIELD_INITIATOR:
			fieldId = ProcessInstanceFieldsEnum.Initiator.value();
			break;
		case FIELD_STATE:
			fieldId = ProcessInstanceFieldsEnum.PifState.value();
			break;
		case FIELD_PRIORITY:
			fieldId = ProcessInstanceFieldsEnum.PifPriority.value();
			break;
		case FIELD_CREATIONTIME:
			fieldId = ProcessInstanceFieldsEnum.PifCreatedTime.value();
			break;
		}
		return fieldId;
	}

	/**
	 * Add a single quote to a string value
	 *
	 * @param value
	 *            String string value
	 * @param field
	 *            The filter field which corresponds to the string.
	 *
	 * @return String the enclosed string value.
	 */
	private String toIdlValue(String value, int field) {
		Log.println(2, "ListSpec.toIdlValue");
		// Only the listed text fields are wrapped in single quotes; any other field id returns the
		// value unchanged. Example: "abc" with FIELD_NAME becomes 'abc', while "5" with
		// FIELD_PRIORITY stays 5.
		switch (field) {
		case FIELD_NAME:
		case FIELD_TITLE:
		case FIELD_DESC:
		case FIELD_INITIATOR:
		case FIELD_OWNER:
		case FIELD_ASSIGNEE:
			return new String("'" + value + "'");
		}
		return value;
	}

}
