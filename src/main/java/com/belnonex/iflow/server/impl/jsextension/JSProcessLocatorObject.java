/*
 * Lets a Rhino script find the process instances whose work items, not in the Voted state, sit at
 * one activity of one process definition and whose data values match given name/value pairs. The
 * script sets the definition and the activity, adds pairs, then asks for the ids. setProcDef must
 * run first because it loads the definition details and the name lookup map that the query builder
 * reads. getIterator turns this state into a FROM list, SQL criteria and a filter, and
 * getProcessInstanceIds drains the resulting iterator in batches and drops repeated ids.
 */
package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.ListFieldsEnum;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.serverimpl.IdlEnumToDBFieldName;
import com.belnonex.iflow.server.intf.BaseProcessDefinitionIntf;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSProcessLocatorObject extends ScriptableObject  {
	/**
	 * Correlation pairs keyed by the name the script passed in; adding the same name twice keeps
	 * only the last value, and any entry switches the query to the UDA view.
	 */
	Hashtable corrMap = new Hashtable();

	private static final String UDA_VALUES_TBL_NAME = "udaValues";

	private static final String UDA_VALUES_TBL_ALIAS_PREFIX = "u";

	private static final String WORKITEM_UDA_VIEW_NAME = "WorkItemUdaListView";

	private static final String WORKITEM_VIEW_NAME = "WorkItemListView";

	private static final String ACTIVITY_INSTANCE_TBL_NAME = "ActivityInstance";

	protected DebugLog dLog = new DebugLog( "JSProcessLocatorObject" );

	/**
	 * Stays -1 until setProcDef parses a real id.
	 */
	protected long procDefId = -1;

	long actDefId = -1;

	BaseProcessDefinitionIntf procDef = null;
	ProcessDefinitionStruct procDefStruct = null;

	/**
	 * Shared by every instance; locateProcessDefinition reads its lc and server context, so it
	 * must be assigned before any setProcDef call.
	 */
	public static ServerEnvServices svcs = null;
	
	/**
	 * Maps each name as scripts pass it back to the UDA name stored in the definition; built by
	 * setProcDef and read by getUdaType and getIterator.
	 */
	private Hashtable udaNameReverseLookupMap;

	/**
	 * Both ids are only logged here; scripts supply them later through setProcDef and setActDef.
	 */
	public JSProcessLocatorObject( long procDefId, long actDefId ) throws Exception {
		dLog.prn( DebugLog.INF , "jsConstructor()" );
	}

	public JSProcessLocatorObject() {
		dLog.prn( DebugLog.INF , "JSProcessLocatorObject()" );
	}

	/**
	 * Rhino calls this when a script uses new; the arguments are only logged.
	 */
	public void jsConstructor( String procDefId, String actDefId )
	throws Exception {
		dLog.prn( DebugLog.INF , "jsConstructor()" );
	}

	public void jsFunction_setProcDef( String pdId ) throws Exception {
		dLog.prn( DebugLog.INF , "jsFunction_setProcDef(" + pdId + ")" );
		// Parsing first makes a malformed id fail with NumberFormatException before any lookup is
		// attempted.
		this.procDefId = Long.parseLong( pdId );
		this.procDef = locateProcessDefinition(pdId);
		this.procDefStruct = procDef.getAllDetails();
		
		// create reverse lookup map
		String[] udaNames = new String[procDefStruct.dataset.elements.length];
		// Collects the declared UDA names in definition order so the sanitizer can build the
		// reverse map.
		for ( int i = 0; i < procDefStruct.dataset.elements.length; i++ ) {
			udaNames[i] = procDefStruct.dataset.elements[i].name;
		}
		udaNameReverseLookupMap = UdaNameSanitizer.getReverseLookup(udaNames);
		
		// Later log lines carry the definition id in their prefix.
		dLog = new DebugLog( "JSProcessLocatorObject:" + pdId + ":" );
	}

	public void jsFunction_setActDef( String adId ) throws Exception {
		dLog.prn( DebugLog.INF , "jsFunction_setActDef(" + adId + ")" );
		// Only stored here; the matching activity label is looked up at query time.
		actDefId = Long.parseLong( adId );
	}

	public void jsFunction_addCorrelationMap( String udaName, String udaValue ) {
		dLog.prn( DebugLog.INF , "jsFunction_addCorrelationMap"
				+ "(udaName:" + udaName + ":, value:" + udaValue + ":" );
		corrMap.put( udaName, udaValue );
	}

	/**
	 * @jsfunction
	 */
	public Double[] jsFunction_locateProcessInstances() throws Exception {
		dLog.prn( DebugLog.INF , "jsFunction_locateProcessInstances()" );
		// Requires setProcDef and setActDef first; the array holds each distinct instance id once,
		// in Hashtable enumeration order.
		return getProcessInstanceIds();
	}

	public String getClassName() {
		dLog.prn( DebugLog.INF , "getClassName()" );
		// Rhino shows this to scripts as the class name.
		return "JSProcessLocatorObject";
	}

	public Object get( String uda, Scriptable varScope ) {
		dLog.prn( DebugLog.INF , "get(Name " + uda + ")" );
		return super.get( uda, varScope );
	}

	public void put( String uda, Scriptable varScope, Object value ) {
		super.put( uda, varScope, value );
	}

	/**
	 * @param procDefId
	 * @return the process definition with the given id
	 */
	protected BaseProcessDefinitionIntf locateProcessDefinition( String procDefId )
	throws ServerOperationFailed {
		try {
			long processDefinitionId;
			processDefinitionId = Long.parseLong( procDefId );
			// Any failure here, including a failed cast, falls to the catch below.
			return (BaseProcessDefinitionIntf) svcs.lc.getTWFElement
			( TWFElementTypeEnum.ProcessDefinitionElement, processDefinitionId,
					svcs.getServerContext() );
		}
		catch ( Exception e ) {
			ServerOperationFailed sof = new ServerOperationFailed
			( ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED,
					procDefId );
			dLog.prn( DebugLog.ERR, "locateProcessInstance: "
					+ sof.getMessage() );
			// A ServerOperationFailed passes through unchanged; any other exception, such as a
			// NumberFormatException from the parse, becomes the template retrieval error carrying
			// the id, and both cases are logged first.
			if ( e instanceof ServerOperationFailed )
				throw (ServerOperationFailed) e;
			else
				throw sof;
		}
	}

	/**
	 * @return TWFElementIterator
	 * @throws ServerOperationFailed
	 */
	protected TWFElementIterator getElementIterator( String dbObjects,
			CriteriaStruct[] dbSelect, String[] dbProject,
			OrderByStruct[] dbOrderBy, TWFFilter filter )
	throws ServerOperationFailed {

		// Delegates to TransportFactory; being protected, a subclass can override it to supply
		// another iterator.
		return TransportFactory.createElementIterator( dbObjects, dbSelect,
				dbProject, dbOrderBy, filter );

	}

	private int getUdaType( String udaName ) throws ServerOperationFailed {

		dLog.prn( DebugLog.INF , "getUdaType(" + udaName + ")" );
		boolean exists = false;
		int type = -1;
		// A name never put in the reverse map yields null, which equals no definition entry and
		// leads to the error below.
		String unMangledName = (String)udaNameReverseLookupMap.get(udaName);

		// search this uda name in the Process definition and verify its type
		for ( int i = 0; i < procDefStruct.dataset.elements.length; i++ ) {
			String name = new String( procDefStruct.dataset.elements[i].name );
			if ( name.equals( unMangledName ) ) {
				exists = true;
				type = procDefStruct.dataset.elements[i].type;
				break;
			}
		}
		if ( !exists ) {
			// Parameter 0 is the name as passed in, parameter 1 the definition label.
			ServerOperationFailed sof = new ServerOperationFailed
			( ErrorMessage.UDA_DOES_NOT_EXIST_IN_PROCESS_DEFINITION );
			sof.setParam( 0, udaName );
			sof.setParam( 1, procDefStruct.label );
			dLog.prn( DebugLog.ERR, "getUdaType: " + sof );
			throw sof;
		}
		return type;
	}

	private String getActivityLabel() throws Exception {

		dLog.prn( DebugLog.INF , "getActivityLabel()" );
		String activityLabel = null;
		// Reloads the definition details before the scan; the result stays null when no activity
		// definition has actDefId.
		procDefStruct = procDef.getAllDetails();
		for(int i = 0; i < procDefStruct.activityDefinitions.length; i ++ ) {
			if( procDefStruct.activityDefinitions[i].activityDefinitionId == actDefId  ) {
				activityLabel = procDefStruct.activityDefinitions[i].label;
				break;
			}
		}
		return activityLabel;
	}

	private Double[] getProcessInstanceIds() throws Exception {

		dLog.prn( DebugLog.INF , "getProcessInstanceIds()" );
		TWFElementIterator iter = getIterator();
		Hashtable ht = new Hashtable();
		// A full batch means more rows may follow, so the loop stops on the first short or empty
		// batch; for example 250 rows take calls returning 100, 100 and 50, while 200 rows need a
		// third call that returns 0.
		long fetchSize = 100;
		long fetchCount = 0;

		IteratorElement[] iterElems = null;
		do {
			iterElems = iter.getNextN( fetchSize );
			fetchCount = iterElems.length;
			for ( int i = 0; i < iterElems.length; i++ ) {
				// values[0] is the single projected column, the process instance id.
				Double procId = new Double( iterElems[i].values[0].value );
				// One instance can have several matching work items, so using the id as its own
				// key drops repeats.
				ht.put( procId, procId );
				dLog.prn( DebugLog.INF
						, "got process instance id : " + procId );
			}
		}
		while ( fetchCount == fetchSize );

		Double[] procInstIds = new Double[ht.size()];
		Enumeration keys = ht.keys();
		int index = 0;
		while ( keys.hasMoreElements() ) {
			procInstIds[index++] = (Double) keys.nextElement();
		}
		return procInstIds;
	}

	private TWFElementIterator getIterator() throws Exception {
		dLog.prn( DebugLog.INF , "getIterator()" );

		String viewName = WORKITEM_VIEW_NAME;

		StringBuffer dbObjects = new StringBuffer();

		if ( corrMap.size() > 0 ) {
			// The UDA view carries the udaName and value columns that the correlation criteria
			// below compare.
			viewName = WORKITEM_UDA_VIEW_NAME;
		}

		// 5 fields for state, label, procDefId, actDefId and activity instance join
		// for (corrMap.size() - 1) udas add 3 fields
		// for one udaValue add 2 fields
		dbObjects.append( viewName ).append( ", " ).append( ACTIVITY_INSTANCE_TBL_NAME );
		TWFElementTypeEnum twfElemType = TWFElementTypeEnum.ListFieldsEnum;
		CriteriaStruct[] dbSelect = null;

		// Worked count: three pairs give 5 + 2 + (3 - 1) * 3 = 13 criteria, with slots 5-6 for the
		// first UDA, 7-9 for the second and 10-12 for the third.
		int whereClauseElementCnt = 5;

		if ( corrMap.size() > 0 ) {
			//subtract 1 because for 1 uda no need to add 3 fields to whereClause
			whereClauseElementCnt += ( 2 + ( (corrMap.size() - 1 ) * 3 ) );
		}

		dbSelect = new CriteriaStruct[whereClauseElementCnt];
		dbSelect[0] = new CriteriaStruct();
		dbSelect[0].field = getFieldName( twfElemType, ListFieldsEnum.LfWorkItemState.value() );
		dbSelect[0].sqlOperator = "!=";
		dbSelect[0].value = Integer.toString(WorkItemStatesEnum.Voted.value());

		dbSelect[1] = new CriteriaStruct();
		dbSelect[1].field = getFieldName( twfElemType, ListFieldsEnum.LfWorkItemLabel.value() );
		dbSelect[1].sqlOperator = "=";
		// Single quotes are doubled so the label stays one SQL string literal; a null label
		// becomes the text null through String.valueOf.
		dbSelect[1].value = "'" + String.valueOf( getActivityLabel() ).replace( "'", "''" ) + "'";

		dbSelect[2] = new CriteriaStruct();
		dbSelect[2].field = getFieldName( twfElemType, 
				ListFieldsEnum.LfProcessDefinitionId.value() );
		dbSelect[2].sqlOperator = "=";
		dbSelect[2].value = new Long( procDefId ).toString();

		dbSelect[3] = new CriteriaStruct();
		dbSelect[3].field = "ActivityInstance.activityDefinitionId";
		dbSelect[3].sqlOperator = "=";
		dbSelect[3].value = new Long ( actDefId ).toString();

		dbSelect[4] = new CriteriaStruct();
		dbSelect[4].field = getFieldName( twfElemType, ListFieldsEnum.LfWorkItemActivityInstanceId.value() );
		dbSelect[4].sqlOperator = "=";
		// The value is a column name, not a literal, so this criterion joins the view rows to
		// ActivityInstance rows.
		dbSelect[4].value = "ActivityInstance.activityInstanceId";

		Enumeration keys = corrMap.keys();
		int udaCnt = 0;
		// Reused buffer; each alias is rebuilt by cutting it back to the prefix, so udaCnt 2 gives
		// u2.udaName.
		StringBuffer sb = new StringBuffer(UDA_VALUES_TBL_ALIAS_PREFIX);
		for ( int i = 5; keys.hasMoreElements(); ) {
			String udaName = (String) keys.nextElement();
			String unMangledUdaName = (String)udaNameReverseLookupMap.get(udaName);

			//process  uda name
			dbSelect[i] = new CriteriaStruct();
			// which will have  ----> WorkItemUdaListView.udaName as the name
			// udaValues u1,udaValues u2    ...etc
			if ( udaCnt == 0 ) {
				// The first UDA matches against the view's own columns and needs no extra table.
				dbSelect[i].field = WORKITEM_UDA_VIEW_NAME + "." 
				+ getFieldName( twfElemType, ListFieldsEnum.LfUdaName.value() );
			}
			else {
				sb.setLength(UDA_VALUES_TBL_ALIAS_PREFIX.length());
				sb.append(udaCnt).append(".").append("udaName");
				dbSelect[i].field =sb.toString();
				// Each later UDA gets its own udaValues alias in the FROM list, so each pair is
				// matched against a separate row.
				dbObjects.append( ", " ).append( UDA_VALUES_TBL_NAME ).append( " " );
				dbObjects.append( UDA_VALUES_TBL_ALIAS_PREFIX ).append( udaCnt );
			}
			dbSelect[i].sqlOperator = "=";
			dbSelect[i].value = "'" + String.valueOf( unMangledUdaName ).replace( "'", "''" ) + "'" ;

			i++;
			dbSelect[i] = new CriteriaStruct();
			// Also throws ServerOperationFailed if the name is not declared in the definition.
			int udaType = getUdaType( udaName );
			//process uda values - need to add values other than in ListFieldsEnum

			// eg for 1 uda -> WorkItemUdaListView.stringValue
			if ( udaCnt == 0 ) {
				dbSelect[i].field = getFieldName(twfElemType, ListFieldsEnum.getUdaValueColumnFromType( udaType ));
			}
			else {//u1.stringValue
				sb.setLength(UDA_VALUES_TBL_ALIAS_PREFIX.length());
				sb.append(udaCnt).append(".");
				sb.append(getUdaValueColumnFromTypeInUdaValuesTbl( udaType ));
				dbSelect[i].field = sb.toString();
			}

			dbSelect[i].sqlOperator = "=";

			// string-like types (1, 8, 9) are compared as quoted literals
			if( udaType == DataTypeEnum._DtString
					|| udaType == DataTypeEnum._DtBigDecimal
					|| udaType == DataTypeEnum._DtDate) {
				dbSelect[i].value = "'" + ((String) corrMap.get( udaName )).replace( "'", "''" ) + "'";
			}
			else{
				// Booleans and numbers go in unquoted; toSqlLiteral throws NumberFormatException
				// for any other text.
				dbSelect[i].value = toSqlLiteral( (String) corrMap.get( udaName ) );
			}

			// Ties each extra alias to the same process instance as the view row; the first UDA
			// skips this join, which is why it takes two slots instead of three.
			if ( udaCnt > 0 ) {
				i++;
				dbSelect[i] = new CriteriaStruct();
				dbSelect[i].field = WORKITEM_UDA_VIEW_NAME + "." + getFieldName( twfElemType,
						ListFieldsEnum.LfProcessInstanceId.value() );
				dbSelect[i].sqlOperator = "=";
				sb.setLength(UDA_VALUES_TBL_ALIAS_PREFIX.length());
				sb.append(udaCnt).append(".").append("processInstanceId");
				dbSelect[i].value = sb.toString();
			}
			i++;
			udaCnt++;
		}

		// Logs every criterion only when info tracing is on.
		if ( DebugLog.TRACE_INF ) {
			for ( int i = 0; i < dbSelect.length; i++ ) {
				dLog.prn( DebugLog.INF , "dbSelect[i] = "
						+ dbSelect[i].toString() );
			}
		}
		
		String[] dbProject = new String[1];
		// Only the process instance id is selected, from whichever view was chosen.
		dbProject[0] = viewName + "."
		+ getFieldName( twfElemType, ListFieldsEnum.LfProcessInstanceId.value() );

		dLog.prn( DebugLog.INF , "dbProject[0] = " + dbProject[0] );

		// 'order by' is not applicable
		OrderByStruct[] dbOrderBy = new OrderByStruct[0];

		// The filter repeats the values of the first three criteria (state, label, definition id)
		// and projects the process instance id; the activity, join and correlation criteria are
		// not in it.
		TWFFilter filter = new TWFFilter();
		filter.select = new SelectElement[3];
		filter.select[0] = new SelectElement();
		filter.select[0].fieldId = 16;
		filter.select[0].operation = "!=";
		filter.select[0].value = dbSelect[0].value;
		filter.select[1] = new SelectElement();
		filter.select[1].fieldId = 19;
		filter.select[1].operation = "=";
		filter.select[1].value = dbSelect[1].value;
		filter.select[2] = new SelectElement();
		filter.select[2].fieldId = 0;
		filter.select[2].operation = dbSelect[2].sqlOperator;
		filter.select[2].value = dbSelect[2].value;
		filter.project = new int[1];
		filter.project[0] = ListFieldsEnum.LfProcessInstanceId.value();
		filter.orderBy = new OrderByElement[0];
	
		return getElementIterator( dbObjects.toString(),
				dbSelect, dbProject, dbOrderBy, filter );
	}

	/**
	 * return the column name from the enumerator
	 * 
	 * @throws ServerOperationFailed
	 */
	protected String getFieldName( TWFElementTypeEnum elementTypeEnum,
			int fieldEnum ) throws ServerOperationFailed {
        return IdlEnumToDBFieldName.getFieldName(elementTypeEnum, fieldEnum);
	}

	/**
	 * Returns the literal form of a boolean or numeric uda value.
	 * 
	 * @throws NumberFormatException if the value is neither boolean nor numeric
	 */
	private String toSqlLiteral( String value ) {
		// Surrounding spaces are dropped; true and false keep their case as typed, and numbers are
		// normalized by BigDecimal, so 1e3 becomes 1000 and an empty string throws.
		String trimmed = value.trim();
		if ( trimmed.equalsIgnoreCase( "true" ) || trimmed.equalsIgnoreCase( "false" ) ) {
			return trimmed;
		}
		return new java.math.BigDecimal( trimmed ).toPlainString();
	}

	private String getUdaValueColumnFromTypeInUdaValuesTbl( int udaType ) {

		// Gives the udaValues column holding each type: BigDecimal shares stringValue, Date shares
		// longValue, and any other type yields null.
		switch ( udaType ) {
		case DataTypeEnum._DtBoolean:
			return "booleanValue";
		case DataTypeEnum._DtString:
			return "stringValue";
		case DataTypeEnum._DtInteger:
			return "intValue";
		case DataTypeEnum._DtFloat:
			return "floatValue";
		case DataTypeEnum._DtLong:
			return "longValue";
		case DataTypeEnum._DtBigDecimal:
			return "stringValue";
		case DataTypeEnum._DtDate:
			return "longValue";
		}
		return null;
	}
}
