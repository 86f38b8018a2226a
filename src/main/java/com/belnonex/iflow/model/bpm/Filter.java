package com.belnonex.iflow.model.bpm;

import com.belnonex.iflow.model.util.ModelException;

/**
 * Model interface for all query objects in a BPMSession.
 *
 */
public interface Filter {
	
	///////////////////////////
	// Filter types definitions
	///////////////////////////
	
	public static final int AllProcesses       		= 0;

	public static final int AllActiveProcesses 		= 1;

	public static final int AllInactiveProcesses	= 2;

	public static final int MyProcesses        		= 3;

	public static final int MyActiveProcesses  		= 4;

	public static final int MyInactiveProcesses		= 5;

	public static final int AllWorkItems       		= 6;

	public static final int MyWorkItems        		= 7;

	public static final int AllPlans			    = 8;

	public static final int MyPlans			   		= 9;
                                                       
	public static final int MyAcceptedWorkItems		= 10;
	                                                       
	public static final int MyActiveWorkItems     	= 11;
	                                                       
	public static final int MyDeclinedWorkItems		= 12;
	                                                   
	public static final int MyCompletedWorkItems  	= 13;
	
	public static final int AllInactiveWorkItems    = 14;
	
	public static final int AllArchivedPlans   	    = 15;

	public static final int AllArchivedProcesses    = 16;
	
	public static final int MyInactivePlans    	    = 17;
	
	public static final int AllProcessesInErrorState    = 21;
	
	public static final int AllCompletedWorkItems       = 22;

	//////////////////////////
	// List field definitions
	//////////////////////////

	public static final int LISTFIELD_PLAN_ID        				= 0;

	public static final int LISTFIELD_PLAN_STATE     				= 1;

	public static final int LISTFIELD_PLAN_NAME      				= 2;

	public static final int LISTFIELD_PLAN_IDENTIFIER      			= 3;

	public static final int LISTFIELD_PLAN_OWNER      				= 4;

	public static final int LISTFIELD_PROCESSINSTANCE_ID         	= 5;

	public static final int LISTFIELD_PROCESSINSTANCE_STATE      	= 6;

	public static final int LISTFIELD_PROCESSINSTANCE_INITIATOR  	= 7;

	public static final int LISTFIELD_PROCESSINSTANCE_PRIORITY  	= 8;

	public static final int LISTFIELD_PROCESSINSTANCE_CREATEDTIME	= 9;

	public static final int LISTFIELD_PROCESSINSTANCE_CLOSEDTIME	= 10;

	public static final int LISTFIELD_PROCESSINSTANCE_NAME			= 11;

	public static final int LISTFIELD_PROCESSINSTANCE_TITLE			= 12;

	public static final int LISTFIELD_PROCESSINSTANCE_PARENTID      = 13;

	public static final int LISTFIELD_WORKITEM_ID    				= 14;

	public static final int LISTFIELD_WORKITEM_ASSIGNEE				= 15;

	public static final int LISTFIELD_WORKITEM_STATE				= 16;

	public static final int LISTFIELD_WORKITEM_CREATEDTIME			= 17;

	public static final int LISTFIELD_WORKITEM_PRIORITY				= 18;

	public static final int LISTFIELD_WORKITEM_NAME					= 19;

	public static final int LISTFIELD_WORKITEM_ACTIVITYINSTANCEID	= 20;

	public static final int LISTFIELD_PROCESSINSTANCE_OWNER			= 31;
	
	public static final int LISTFIELD_WORKITEM_DUEDATE              = 34;
	
	/////////
	// Operators
	////////
	
	public final static String SQLOP_EQUALTO              = "=";
	
	public final static String SQLOP_GREATERTHAN          = ">";
	
	public final static String SQLOP_LESSTHAN             = "<";
	
	public final static String SQLOP_GREATERTHANOREQUALTO = ">=";
	
	public final static String SQLOP_LESSTHANOREQUALTO    = "<=";
	
	public final static String SQLOP_NOTEQUALTO           = "!=";
	
	public final static String SQLOP_LIKE                 = "LIKE";
	
	public final static String SQLOP_NOTLIKE              = "NOT LIKE";
	
	public final static String SQLOP_IN                   = "IN";
	
	
	///////////
	// SortOrder
	///////////
	
	public final static  boolean SORTORDER_ASCENDING      = true;
	
	public final static boolean SORTORDER_DESCENDING      = false;
	
	/**
	 * Adds a condition to the List. The
	 * field, operator and value parameters will be
	 * used to create a valid restrictor to retrieve data.
	 * If "IN" (the right operator) is used then it is assumed the
	 * parameter 'value' has the format "val1,val2,..."
	 * Examples:
	 * addCondition(Filter.LISTFIELD_PLAN_NAME, Filter.SQLOP_NOTLIKE, "spil");
	 * addCondition(Filter.LISTFIELD_WORKITEM_PRIORITY, Filter.SQLOP_GREATERTHAN, "333");
	 * addCondition(Filter.LISTFIELD_PLAN_OWNER, Filter.SQLOP_IN, "MANAGER,adminuser");
	 */
	public void addCondition(int field, String op, String value) throws ModelException;

	/**
	 * Adds a UDA condition to the List. The
	 * uda name, operator and value parameters will be
	 * used to create a valid restrictor to retrieve data.
	 * If "IN" (the right operator) is used then it is assumed the
	 * parameter 'value' has the format "val1,val2,..."
	 * Examples:
	 * addUDACondition("OrderDate", Filter.SQLOP_GREATERTHANOREQUALTO, "01/12/2009");
	 * addUDACondition("OrderAmount", Filter.SQLOP_GREATERTHAN, "333.44");
	 * addUDACondition("EmployeeNum", Filter.SQLOP_IN, "23,2");
	 */
	public void addUDACondition(String uda_name,String op,String value,String format) throws ModelException;
	
	/**
	 * Adds sorting criteria to the List.
	 */
	public void addSortOrder(int field, boolean isAcscending) throws ModelException;
	
	/**
	 * Adds a UDA sort order criteria condition to the List. The
	 * uda name, format and ascending order parameters will be
	 * used to create a valid sort order.
	 * Examples:
	 * addUDASortOrder("OrderDate", "date", Filter.SORTORDER_ASCENDING);
	 * addUDASortOrder("CustomerName", "string", Filter.SORTORDER_DESCENDING);
	 */
	public void addUDASortOrder(String uda_name,String format, boolean ascFlag) throws ModelException;
}
