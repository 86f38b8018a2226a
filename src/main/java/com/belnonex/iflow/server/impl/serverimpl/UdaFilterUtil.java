/*
 * Builds the pieces of a database listing query that filters or sorts on UDA values, then opens an
 * element iterator over that query. The UDA methods append CriteriaStruct conditions to a Vector
 * owned by the caller and put OrderByStruct entries into a Hashtable keyed by sort sequence.
 * getDBIterator then merges these with the criteria, projections and order-bys of the TWFFilter
 * itself. There are two styles. getUdaDBSelects and getUdaOrderBys join a UdaValues row per
 * attribute on processInstanceId. The two "Optmized" methods instead read a mapped column of
 * ProcessDataSet, and report an unmapped attribute by returning an empty array or false. The UDA
 * methods must run before getDBIterator, because it reads the same Vector and Hashtable they fill.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.ListFieldsEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.intf.TWFElementIterator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds no query state of its own: each method works on the Vector, Hashtable and StringBuffer
 * passed in, so the calls that build one query must share the same instances of these.
 */
public class UdaFilterUtil {
	
	private DebugLog dLog 								= new DebugLog("UDAFilterUtil");
	
	/**
	 * Indicates if the interface calls of this class should be traced.
	 */
	public static boolean traceAllInterfaceCalls = DebugLog.TRACE_INF;
	
	/**
	 * Adds one UdaValues table per sort element to udaDBObjectBuf and returns the order-by columns
	 * in array order. For each element it appends a name criterion and a processInstanceId join to
	 * udaDBSelects, and registers the order-by under the element's sequence in orderSequences.
	 */
	public OrderByStruct[] getUdaOrderBys(FilterEnum filterId,StringBuffer udaDBObjectBuf,UdaOrderByElement[] udaSortOrder,Hashtable orderSequences,Vector udaDBSelects){
		if (traceAllInterfaceCalls)
			dLog.prn(DebugLog.INF, "getUdaOrderBys()");
		OrderByStruct[] dbOrderByUda = new OrderByStruct[udaSortOrder.length];
		int startIndex = 0,cnt=0;
		CriteriaStruct criteria = null;
		String udaDBObject = "";
		String firstUdaDBObject = "";
		if (udaDBSelects!=null){
			// Derives the first alias number from the entries already present, counting four per
			// attribute as getUdaDBSelects appends them: with 8 earlier criteria the new aliases
			// start at UdaValues2.
			startIndex = udaDBSelects.size()/4;
		}
		for(int k=0; k < udaSortOrder.length; k++) {
			udaDBObject = "UdaValues"+startIndex;
			if (k==0){
				firstUdaDBObject=udaDBObject;
			}
			// The buffer becomes a list such as "UdaValues UdaValues0,UdaValues UdaValues1", each
			// entry a table name followed by its alias; the comma is left off while the buffer is
			// blank.
			if (udaDBObjectBuf.toString().trim().equals("")){
				udaDBObjectBuf.append("UdaValues " + udaDBObject);
			}
			else{
				udaDBObjectBuf.append(",UdaValues " + udaDBObject);
			}
			String udaDBField=udaDBObject+"."+ListFieldsEnum.getUdaValueColumn(udaSortOrder[k].udaType);
			dbOrderByUda[cnt] = new OrderByStruct(udaDBField, udaSortOrder[k].ascending);
			// Single quotes in the name are doubled so the quoted SQL literal stays intact, e.g.
			// it's becomes 'it''s'.
			criteria = new CriteriaStruct(udaDBObject+"."+ "udaName","=", "'"+udaSortOrder[k].udaName.replaceAll("'", "''")+"'");
			udaDBSelects.addElement(criteria);
			criteria = new CriteriaStruct(getTableNamefromFilter(filterId) + "." + "processInstanceId","=", udaDBObject+"." + "processInstanceId");
			udaDBSelects.addElement(criteria);
			// A later element with the same sequence replaces the earlier one in the Hashtable.
			orderSequences.put(new Integer(udaSortOrder[k].getSequence()), dbOrderByUda[cnt]);
			startIndex++;
			cnt++;
		}
		//Add another 2 conditions on the column of the first sort element, using the placeholder "temporaryValue".
		int first=-1;
		// Looks for the element with sequence 0; if no element has sequence 0, the extra criteria
		// below are not added.
		for(int k=0; k < udaSortOrder.length; k++){
			if (udaSortOrder[k].getSequence()==0){
				first=k;
				break;
			}
		}
		if (first>=0){
			// These conditions use the alias made for array element 0 together with the type and
			// value column of the sequence-0 element.
			criteria = new CriteriaStruct(firstUdaDBObject+"."+ "udaType", "=", udaSortOrder[first].udaType + "");
	        udaDBSelects.addElement(criteria);
			criteria = new CriteriaStruct();
			criteria.field = firstUdaDBObject+"."+ListFieldsEnum.getUdaValueColumn(udaSortOrder[first].udaType);
			// The two placeholder criteria mirror each other by direction: ascending adds >= then
			// <=, descending adds <= then >=, so the order of the pair in the Vector carries the
			// direction.
			if (udaSortOrder[first].ascending){
				criteria.sqlOperator=">=";
			}
			else{
				criteria.sqlOperator="<=";
			}
			criteria.value ="temporaryValue";
			udaDBSelects.addElement(criteria);
			criteria = new CriteriaStruct();
			criteria.field = firstUdaDBObject+"."+ListFieldsEnum.getUdaValueColumn(udaSortOrder[first].udaType);
			if (udaSortOrder[first].ascending){
				criteria.sqlOperator="<=";
			}
			else{
				criteria.sqlOperator=">=";
			}
			criteria.value ="temporaryValue";
			udaDBSelects.addElement(criteria);
		}
		return dbOrderByUda;
	}
	
	/**
	 * Returns the same kind of result as getUdaOrderBys, but reads each attribute from its mapped
	 * column of ProcessDataSet, so it adds no tables and no name or join criteria. A mapping entry
	 * matches when its name equals the attribute name ignoring case and its ve.type equals the
	 * attribute type; the first match wins.
	 */
	public OrderByStruct[] getOptmizedUdaOrderBys(FilterEnum filterId,UdaOrderByElement[] udaSortOrder,Hashtable orderSequences,Vector udaDBSelects,NameValueStruct[] udaColMapping){
		if (traceAllInterfaceCalls)
			dLog.prn(DebugLog.INF, "getOptmizedUdaOrderBys()");
		OrderByStruct[] dbOrderByUda = new  OrderByStruct[udaSortOrder.length];
		CriteriaStruct criteria = null;
		String udaDBObject = "ProcessDataSet";
		String actColName=null;
		
		for (int i=0;i<udaSortOrder.length;i++){
			actColName=null;
			for (int j=0;j<udaColMapping.length;j++){
				NameValueStruct nvs=udaColMapping[j];
				if ((udaSortOrder[i].udaName.equalsIgnoreCase(nvs.name)) && (udaSortOrder[i].udaType==  nvs.ve.type))
				{
					actColName=nvs.ve.value;
					break;
				}
			}
			// A single unmapped attribute turns the whole result into an empty array, while
			// order-bys already put into orderSequences for earlier elements stay there.
			if (actColName==null){//no column is mapped for this UDA
				return new OrderByStruct[0];

			}
			String udaDBField=udaDBObject+"."+actColName;
			dbOrderByUda[i] = new OrderByStruct(udaDBField, udaSortOrder[i].ascending);
			orderSequences.put(new Integer(udaSortOrder[i].getSequence()), dbOrderByUda[i]);
		}
		//Add another 2 conditions on the column of the first sort element, using the placeholder "temporaryValue".
		int first=-1;
		for(int k=0; k < udaSortOrder.length; k++){
			if (udaSortOrder[k].getSequence()==0){
				first=k;
				break;
			}
		}
		if (first>=0){
			// Each sort element was matched in the loop above, so this search finds its column
			// again; no udaType criterion is added here.
			for (int j=0;j<udaColMapping.length;j++){
				actColName=null;
				NameValueStruct nvs=udaColMapping[j];
				if ((udaSortOrder[first].udaName.equalsIgnoreCase(nvs.name)) && (udaSortOrder[first].udaType  ==  nvs.ve.type))
				{
					actColName=nvs.ve.value;
					break;
				}
			}
			criteria = new CriteriaStruct();
			criteria.field = udaDBObject+"."+actColName;
			if (udaSortOrder[first].ascending){
				criteria.sqlOperator=">=";
			}
			else{
				criteria.sqlOperator="<=";
			}
			criteria.value ="temporaryValue";
			udaDBSelects.addElement(criteria);
			criteria = new CriteriaStruct();
			criteria.field = udaDBObject+"."+actColName;
			if (udaSortOrder[first].ascending){
				criteria.sqlOperator="<=";
			}
			else{
				criteria.sqlOperator=">=";
			}
			criteria.value ="temporaryValue";
			udaDBSelects.addElement(criteria);
			return dbOrderByUda;
		}
		
		return dbOrderByUda;

		
	}
	
	/**
	 * Maps a list filter to the view or table its rows come from; any filter id not listed returns
	 * null, and callers that concatenate it get field names starting with "null.".
	 */
	public String getTableNamefromFilter(FilterEnum filterId){
		switch(filterId.value())  	{
		case FilterEnum._AllProcesses:
		case FilterEnum._AllActiveProcesses:
		case FilterEnum._AllInactiveProcesses:
		case FilterEnum._MyProcesses:
		case FilterEnum._MyActiveProcesses:
		case FilterEnum._MyInactiveProcesses:
		case FilterEnum._AllErrorProcesses:
			return "ProcessInstanceListView";
			
		case FilterEnum._AllWorkItems:
		case FilterEnum._MyWorkItems:
		case FilterEnum._MyAcceptedWorkItems:
		case FilterEnum._MyActiveWorkItems:
		case FilterEnum._MyDeclinedWorkItems:
		case FilterEnum._AllInactiveWorkItems:
			return "WorkItemListView";

		case FilterEnum._AllProcessDefinitions:
		case FilterEnum._MyProcessDefinitions:
		case FilterEnum._MyInactiveProcessDefinitions:
		case FilterEnum._AdminAllProcessDefinitions:
		case FilterEnum._AdminMyProcessDefinitions:
			return "ProcessDefinitionListView";

		case FilterEnum._AllArchivedProcessDefinitions:
			return "ArchivedProcessDefinition";
		
		case FilterEnum._AllArchivedProcessInstances:
			 return "ArchivedProcessInstance";
		}
		
		return null;
	}
	
	
	/**
	 * Appends four criteria for one attribute filter on the given alias. They require the quoted
	 * name, compare the value column with the filter's operation, require the filter's type, and
	 * join the alias's processInstanceId to the filter's table. Returns the same Vector it was
	 * given.
	 */
	public Vector getUdaDBSelects(FilterEnum filterId, String udaDBObject, UdaSelectElement udaFilter, Vector udaDBSelects){
		if (traceAllInterfaceCalls)
			dLog.prn(DebugLog.INF, "getUdaDBSelects()");
		CriteriaStruct criteria = new CriteriaStruct();
        criteria.field = udaDBObject+"."+ "udaName";
        criteria.sqlOperator = "=";
        criteria.value = "'"+udaFilter.udaName.replaceAll("'", "''")+"'";
        udaDBSelects.addElement(criteria);
        criteria = new CriteriaStruct();
        criteria.field = udaDBObject+"."+ ListFieldsEnum.getUdaValueColumn(udaFilter.udaType);
        criteria.sqlOperator =  udaFilter.operation;
        // Strings, BigDecimals and IN lists pass through as given; other types are unwrapped to
        // the text between the first and last single quote, e.g. '42' becomes 42. A value with no
        // quote makes substring throw StringIndexOutOfBoundsException.
        if ((udaFilter.udaType== DataTypeEnum._DtString)||(udaFilter.udaType== DataTypeEnum._DtBigDecimal)||(criteria.sqlOperator.equals("IN"))){
        	criteria.value = udaFilter.value;
        }else{
        	 criteria.value = udaFilter.value.substring(udaFilter.value.indexOf("'")+1,udaFilter.value.lastIndexOf("'"));
        }
        // Booleans are stored as bits. For IN, the comma-separated list is converted item by item,
        // e.g. true,FALSE gives 1,0. An empty list leaves the value unchanged.
        if (udaFilter.udaType== DataTypeEnum._DtBoolean){
        	if (criteria.sqlOperator.equals("IN")){
        		String values[] =extractList(criteria.value,",");
        		for (int i=0;i<values.length;i++){
        			if (i==0){
        				criteria.value =convertToBits(values[0]);
        			}else{
        				criteria.value =criteria.value+","+convertToBits(values[i]);
        			}
        		}
        	}else{
        		criteria.value =convertToBits(criteria.value);
        	}
        }
        udaDBSelects.addElement(criteria);
        criteria = new CriteriaStruct();
        criteria.field = udaDBObject+"."+ "udaType";
        criteria.sqlOperator =  "=";
        criteria.value =""+ udaFilter.udaType;
        udaDBSelects.addElement(criteria);
        criteria = new CriteriaStruct();
        criteria.field = getTableNamefromFilter(filterId) + "." + "processInstanceId";
        criteria.sqlOperator =  "=";
        criteria.value = udaDBObject+"." + "processInstanceId";
        udaDBSelects.addElement(criteria);
		return udaDBSelects;
	}
	
	/**
	 * For each filter, appends only the value comparison on the mapped column of udaDBObject, then
	 * adds one processInstanceId join for all of them. Returns false as soon as an attribute has
	 * no mapped column; in that case criteria already appended for earlier filters stay in the
	 * Vector and the join is not added.
	 */
	public boolean getOptmizedUdaDBSelects(FilterEnum filterId, String udaDBObject, UdaSelectElement[] udaFilters, Vector udaDBSelects,NameValueStruct[] udaColMapping){
		if (traceAllInterfaceCalls)
			dLog.prn(DebugLog.INF, "getOptmizedUdaDBSelects()");

		for (int i=0;i<udaFilters.length;i++){
			String actColName=null;
			for (int j=0;j<udaColMapping.length;j++){
				NameValueStruct nvs=udaColMapping[j];
				if ((udaFilters[i].udaName.equalsIgnoreCase(nvs.name)) && (udaFilters[i].udaType  ==  nvs.ve.type))
				{
					actColName=nvs.ve.value;
					break;
				}
			}
			if (actColName==null){//no column is mapped for this UDA
				return false;
			}
			CriteriaStruct criteria = new CriteriaStruct();

	        criteria = new CriteriaStruct();
	        criteria.field = udaDBObject+"."+ actColName;
	        criteria.sqlOperator =  udaFilters[i].operation;
	        // Uses the same value unwrapping and boolean-to-bit conversion as getUdaDBSelects.
	        if ((udaFilters[i].udaType== DataTypeEnum._DtString)||(udaFilters[i].udaType== DataTypeEnum._DtBigDecimal)||(criteria.sqlOperator.equals("IN"))){
	        	criteria.value = udaFilters[i].value;
	        }else{
	        	 criteria.value = udaFilters[i].value.substring(udaFilters[i].value.indexOf("'")+1,udaFilters[i].value.lastIndexOf("'"));
	        }
	        if (udaFilters[i].udaType== DataTypeEnum._DtBoolean){
	        	if (criteria.sqlOperator.equals("IN")){
	        		String values[] =extractList(criteria.value,",");
	        		for (int j=0;j<values.length;j++){
	        			if (j==0){
	        				criteria.value =convertToBits(values[0]);
	        			}else{
	        				criteria.value =criteria.value+","+convertToBits(values[j]);
	        			}
	        		}
	        	}else{
	        		criteria.value =convertToBits(criteria.value);
	        	}
	        }
	        udaDBSelects.addElement(criteria);
		}

		CriteriaStruct criteria = new CriteriaStruct();
        criteria.field = getTableNamefromFilter(filterId) + "." + "processInstanceId";
        criteria.sqlOperator =  "=";
        criteria.value = udaDBObject+"." + "processInstanceId";
        udaDBSelects.addElement(criteria);

		return true;

		
	}
	
	/**
	 * Builds the combined criteria array with the filter's own criteria first, then every entry of
	 * udaDBSelects in order. udaDBSelects may be null, but orderSequences must not be, since its
	 * size is always read.
	 */
	public TWFElementIterator getDBIterator(FilterEnum filterId,String dbObjects,TWFFilter filter,TWFElementTypeEnum twfElemType,
											boolean useGroupsWithBatching, String udaDBObjects, Vector udaDBSelects,
											Hashtable orderSequences) throws RemoteException, ServerOperationFailed{
		if (traceAllInterfaceCalls)
			dLog.prn(DebugLog.INF, "getDBIterator()");
		TWFElementIterator iter = null;
		CriteriaStruct dbSelect[] 	= null;
		if (filter.select != null)
			dbSelect = new CriteriaStruct[filter.select.length];
		else
			dbSelect = new CriteriaStruct[0];

		// process select statements
		for (int i = 0; i<dbSelect.length; i++){
			dbSelect[i] = new CriteriaStruct();
			dbSelect[i].field = getTableNamefromFilter(filterId) + "." + IdlEnumToDBFieldName.getFieldName(twfElemType,filter.select[i].fieldId);
			dbSelect[i].sqlOperator = filter.select[i].operation;
			dbSelect[i].value = filter.select[i].value;
		}

		String dbProject[]			= null;
		if (filter.project != null)
			dbProject = new String[filter.project.length];
		else
			dbProject = new String[0];

		// process project statements

		for (int i = 0; i<dbProject.length; i++){

			// Archived element types take column names from IdlEnumToDBFieldName, the others from
			// the ListFieldsEnum constant name; each projection is aliased to its bare column
			// name.
			if(twfElemType.equals(TWFElementTypeEnum.ArchivedProcessDefinitionElement) || twfElemType.equals(TWFElementTypeEnum.ArchivedProcessInstanceElement))			{
				dbProject[i] = getTableNamefromFilter(filterId) + "."	+ IdlEnumToDBFieldName.getFieldName(twfElemType,filter.project[i])+" AS "+IdlEnumToDBFieldName.getFieldName(twfElemType,filter.project[i]);
			}
			else{
				dbProject[i] = getTableNamefromFilter(filterId) + "."	+ ListFieldsEnum.from_int(filter.project[i]).toString()+" AS "+ListFieldsEnum.from_int(filter.project[i]).toString();
			}
		}

		OrderByStruct dbOrderBy[]	= null;
		if (filter.orderBy != null)
			dbOrderBy = new OrderByStruct[filter.orderBy.length];
		else
			dbOrderBy = new OrderByStruct[0];

		// process orderby statements
		for (int i = 0; i<dbOrderBy.length; i++){

			dbOrderBy[i] = new OrderByStruct();
			if(twfElemType.equals(TWFElementTypeEnum.ArchivedProcessDefinitionElement) || twfElemType.equals(TWFElementTypeEnum.ArchivedProcessInstanceElement)	)
				dbOrderBy[i].field = getTableNamefromFilter(filterId) + "." + IdlEnumToDBFieldName.getFieldName(twfElemType,filter.orderBy[i].fieldId);
			else
				dbOrderBy[i].field  = getTableNamefromFilter(filterId) + "." + ListFieldsEnum.from_int(filter.orderBy[i].fieldId).toString();

			// Filter order-bys share orderSequences with the UDA order-bys, so when a UDA entry
			// and a filter entry have the same sequence, the filter's entry, put last, replaces
			// the UDA entry.
			orderSequences.put(new Integer(filter.orderBy[i].getSequence()), dbOrderBy[i]);
			dbOrderBy[i].ascending = filter.orderBy[i].ascending;
		}

		
		
		
		// Appends the UDA table list gathered in udaDBObjectBuf to the table list after a comma.
		if ((udaDBObjects != null)&&(!udaDBObjects.equals(""))){
			dbObjects=dbObjects+","+udaDBObjects;
		}
		int dbObjectCnt=0;
		if (dbSelect !=null){
			dbObjectCnt=dbObjectCnt+dbSelect.length;
		}
		if (udaDBSelects != null){
			dbObjectCnt=dbObjectCnt+udaDBSelects.size();
		}
		CriteriaStruct[] dbTotalSelect = new CriteriaStruct[dbObjectCnt];
		dbObjectCnt=0;
		if (dbSelect !=null){
			for (int k=0;k<dbSelect.length;k++){
				dbTotalSelect[dbObjectCnt++]=dbSelect[k];
			}
		}
		if (udaDBSelects != null){
			for (int k=0;k<udaDBSelects.size();k++){
				dbTotalSelect[dbObjectCnt++]=(CriteriaStruct)udaDBSelects.elementAt(k);
			}
		}
		
		// Rebuilds the final order from orderSequences keyed 0 to size-1 and discards the array
		// filled above, so sequences must run from 0 without gaps. With keys 0 and 2 the result is
		// {entry 0, null} and key 2 is dropped.
		dbOrderBy = new OrderByStruct[orderSequences.size()];
		for (int k=0;k<orderSequences.size();k++){
			dbOrderBy[k]=(OrderByStruct)orderSequences.get(new Integer(k));
		}
		iter = TransportFactory.createElementIterator(dbObjects, 
				dbTotalSelect, 
				dbProject, 
				dbOrderBy,
				filter);
		iter.useGroups(useGroupsWithBatching);

		return iter;
	}
	
	/**
	 * Any input other than a case-insensitive "true" yields "0"; a null input throws
	 * NullPointerException.
	 */
	private String convertToBits(String bool){
		if (bool.equalsIgnoreCase("true")){
			return "1";
		}else{
			return "0";
		}
	}

	/**
	 * Splits on any character of separator and skips empty tokens, so "a,,b" gives two values.
	 * Surrounding spaces are kept, so " true" after a comma later converts to 0.
	 */
	private String[] extractList(String valueList, String separator){
		ArrayList list = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(valueList, separator);
		while(tokenizer.hasMoreTokens()){
			String token = tokenizer.nextToken();
			list.add(token);
		}
		String[] values = new String[list.size()];
		for (int i=0;i<values.length;i++){
			values[i] = (String)list.get(i);
		}
		return values;
	}
	
	
}
