package com.belnonex.iflow.dbadapteree.intf;

import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTypeStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowTypeStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ElementLockStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTypeStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ServerTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DBAccess;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* This interface defines the interface for the Database Service component.
* It is the point where all database requests are received.
*/
public interface DbServiceIntf extends DBAccess
{

	/**
	 * Opens a transaction on this service. Like every other method here, a failure surfaces only
	 * as DbOperationFailed, so callers cannot tell a failed start apart from other database errors
	 * by exception type.
	 */
	public abstract void beginTransaction() throws DbOperationFailed;


	/**
	 * The statement is passed as one complete SQL string with no separate parameter list, so any
	 * values must already be written into the text in the database's own format. getDateForDb
	 * returns that form for dates.
	 */
	public abstract int executeSQL(String sqlStmt) throws DbOperationFailed;

	/**
	 * The fully qualified return type is the same IteratorSet imported above. limit caps the rows
	 * fetched for this statement.
	 */
	public abstract com.belnonex.iflow.dbadapter.dataobjects.IteratorSet getSQLResults(String sqlStatement, int limit) throws DbOperationFailed;

	/**
	 * Reads one page from the iterator named by iteratorName. startId and limit bound the page,
	 * and orderedFields, orderBy and criteria shape it. getIteratorValuesDescending takes exactly
	 * this parameter list, so a change to one signature must be made to both.
	 */
	public abstract IteratorSet getIteratorValues(String iteratorName, String[] orderedFields, long startId, int limit, OrderByStruct[] orderBy, CriteriaStruct[] criteria)
					throws DbOperationFailed;

  /**
   * Descending counterpart of getIteratorValues, with an identical parameter list. The two are
   * told apart only by name, so keep their parameters in step.
   */
  public abstract IteratorSet  getIteratorValuesDescending(String iteratorName, String[] orderedFields, long startId, int limit, OrderByStruct[] orderBy, CriteriaStruct[] criteria)
          throws DbOperationFailed;

  /**
  * Returns a list of field values and a count of the number of instances having those values.
  * @param field The field for which values and counts are returned.
  * @param criteria An array of field/value criteria for filtering the result set (or null).
  * @param orderBy Ordering for the results (or null).
  * @return The list of field values and their counts.
  * @throws DbOperationFailed When values and/or counts cannot be retrieved.
  */
  public abstract IteratorSet getGroupCounts(String field, CriteriaStruct[] criteria, OrderByStruct orderBy)
					throws DbOperationFailed;


  /**
   * Each updatePF method takes an object type followed by an id, so one method serves every table
   * that the DbObjectTypeEnum value can select. The id is read against that type, and the same
   * number may refer to different rows under different types.
   */
  public abstract int updatePFSubProcId(DbObjectTypeEnum objectType, long objectId, long subProcId)
          throws DbOperationFailed;


  /**
   * Three-argument form. The four-argument overload further down also takes fromState. A call with
   * three arguments always binds here, so adding or removing an int argument silently switches
   * overloads.
   */
  public abstract int updatePFState(DbObjectTypeEnum objectType, long id, int state)
          throws DbOperationFailed;

  /**
   * Unlike the other updatePF methods, this one also declares java.rmi.RemoteException. Callers
   * must handle or declare both exceptions, and an implementation may throw either.
   */
  public abstract int updatePFSubProcURI(DbObjectTypeEnum objectType, long piid, String subProcURI) throws java.rmi.RemoteException, DbOperationFailed;

  /**
   * isHandled is passed as an int rather than a boolean, so the caller supplies the stored value
   * directly.
   */
  public abstract int updatePFisHandled(DbObjectTypeEnum objectType, long id, int isHandled)
          throws DbOperationFailed;


  /**
   * The closed time is a long. The date-based alternative is updateDateField, which takes either a
   * String in YYYY-MM-DD HH:MM:SS form or a long.
   */
  public abstract int updatePFClosedTime(DbObjectTypeEnum objectType, long id, long time)
          throws DbOperationFailed;

	/**
	* Updates a date field in the database for the given object type and id.
	* The date field name must match the name of the field in the relevant table in the database
	* and is case sensitive.
	* If the date is specified as a String then its format must conform to YYYY-MM-DD HH:MM:SS.
	* @param objectType  An enumeration indicating whether it is an archived process instance etc.
	* @param fieldName  The name of the bda field
	* @param objectId  The id of the created by, modified by, closed by or deadline object.
	* @param value The string value of the bda field. If this parameter is specified then
	 * the long "time" parameter is assumed to be null.
 	* @param time The long value of the bda field.
 	* If this parameter is specified then the String "value" parameter is assumed to be null.
   	* @throws DbOperationFailed  ResultSet
	*/
	public abstract int updateDateField(DbObjectTypeEnum objectType, String fieldName, long objectId, String value, long time)
						throws DbOperationFailed;

    /**
     * The data set is passed as a raw byte array. objectType selects which kind of object objectId
     * names, as in the updatePF methods.
     */
    public abstract int updateBAFDataSetValue(DbObjectTypeEnum objectType, long objectId, byte[] bafDataSet) throws DbOperationFailed;

    /**
     * The private data is a raw byte array, addressed by objectType and objectId in the same way
     * as updateBAFDataSetValue.
     */
    public abstract int updateBAFPrivateData(DbObjectTypeEnum objectType, long objectId, byte[] bafPrivateData) throws DbOperationFailed;

	/** This commands accesses the database to store arrow type information.
	* @param ArrowTypeStruct  arrowType         arrow type to be added
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  createArrowType(ArrowTypeStruct  arrowType)
	throws DbOperationFailed;

	/** This command accesses the database to change an existing arrow type
	* @param ArrowTypeStruct  arrowType
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  updateArrowType(ArrowTypeStruct  arrowType)
	throws DbOperationFailed;

	/** This command access the database to retrieve an existing arrow type.
	* @param long  actTypeId
	* @exception  DbOperationFailed
	* @return ArrowTypeStruct
	*/
	public abstract ArrowTypeStruct  getArrowType(long  actTypeId)
	throws DbOperationFailed;

	/** This command access the database to delete an existing arrow type.
	* @param long  actTypeId
	* @exception  DbOperationFailed
	* @return void
	*/
	public abstract void deleteArrowType(long  actTypeId)
	throws DbOperationFailed;


	/** This command access the database to store activity type information.
	* @param ActivityTypeStruct  actType
	* @exception  DbOperationFailed
	* @return void
	*/
	public abstract void createActivityType(ActivityTypeStruct  actType)
	throws DbOperationFailed;

	/** This command access the database to change an existing activity type.
	* @param ActivityTypeStruct  actType
	* @exception  DbOperationFailed
	* @return void
	*/
	public abstract void updateActivityType(ActivityTypeStruct  actType)
	throws DbOperationFailed;

	/** This command access the database to retrieve an existing activity type.
	* @param long  actTypeId
	* @exception  DbOperationFailed
	* @return ActivityTypeStruct
	*/
	public abstract ActivityTypeStruct  getActivityType(long  actTypeId)
	throws DbOperationFailed;

	/** This command access the database to delete an existing activity type.
	* @param long  actTypeId
	* @exception  DbOperationFailed
	* @return void
	*/
	public abstract void deleteActivityType(long  actTypeId)
	throws DbOperationFailed;


	/** This command accesses the database to store process type information.
	* @param ProcessTypeStruct  processType
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void createProcessType(ProcessTypeStruct  processType)
	throws DbOperationFailed;

	/** This command accesses the database to change an existing process type.
	* @param ProcessTypeStruct  processType
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void updateProcessType(ProcessTypeStruct  processType)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve an existing process type.
	* @param long  proTypeId
	* @exception DbOperationFailed
	* @return ProcessTypeStruct
	*/
	public abstract ProcessTypeStruct  getProcessType(long  proTypeId)
	throws DbOperationFailed;

	/** This command accesses the database to delete an existing process type.
	* @param long  proTypeId
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void deleteProcessType(long  proTypeId)
	throws DbOperationFailed;


	/** This command accesses the database to store arrow definition information.
	* @param ArrowDefinitionStruct  arrThDef
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  createArrowDefinition(ArrowDefinitionStruct  arrThDef)
	throws DbOperationFailed;

	/** This command accesses the database to change arrow definition information.
	* @param ArrowDefinitionStruct  arrowDef
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  updateArrowDefinition(ArrowDefinitionStruct  arrowDef)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve arrow definition information.
	* @param long  arrowDefId
	* @exception DbOperationFailed
	* @return ArrowDefinitionStruct
	*/
	public abstract ArrowDefinitionStruct  getArrowDefinition(long  arrowDefId)
	throws DbOperationFailed;

	/** This command accesses the database to delete arrow definition information.
	* @param long  arrowDefId
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  deleteArrowDefinition(long  arrowDefId)
	throws DbOperationFailed;


	/** This command accesses the database to store activity definition information.
	* @param ActivityDefinitionStruct  actDef
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  createActivityDefinition(ActivityDefinitionStruct  actDef)
	throws DbOperationFailed;

	/** This command accesses the database to change an existing activity definition.
	* @param ActivityDefinitionStruct  actDef
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  updateActivityDefinition(ActivityDefinitionStruct  actDef)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve an existing activity definition.
	* @param long  actDefId
	* @exception DbOperationFailed
	* @return ActivityDefinitionStruct
	*/
	public abstract ActivityDefinitionStruct  getActivityDefinition(long  actDefId)
	throws DbOperationFailed;

	/** This command accesses the database to delete an existing activity definition.
	* @param long  actDefId
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  deleteActivityDefinition(long  actDefId)
	throws DbOperationFailed;


	/** This command accesses the database to store data set definition information.
	* @param DataSetDefinitionStruct  actDatSetDef
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void createActivityDataSetDefinition(DataSetDefinitionStruct  actDatSetDef)
	throws DbOperationFailed;

	/** This command accesses the database to change an existing data set definition.
	* @param DataSetDefinitionStruct  actDatSetDef
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void updateActivityDataSetDefinition(DataSetDefinitionStruct  actDatSetDef)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve information concerning an existing data set definition.
	* @param long  datSetDefId
	* @exception DbOperationFailed
	* @return DataSetDefinitionStruct
	*/
	public abstract DataSetDefinitionStruct getActivityDataSetDefinition(long  datSetDefId)
	throws DbOperationFailed;

	/** This command accesses the database to delete information concerning an existing data set definition.
	* @param long  datSetDefId
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void deleteActivityDataSetDefinition(long  datSetDefId)
	throws DbOperationFailed;


	/** This command accesses the database to store process definition information.
	* @param ProcessDefinitionStruct  proDef
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void createProcessDefinition(ProcessDefinitionStruct  proDef)
	throws DbOperationFailed;

	/** This command accesses the database to change an existing process definition.
	* @param ProcessDefinitionStruct  proDef
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void updateProcessDefinition(ProcessDefinitionStruct  proDef)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve information concerning an existing process definition.
	* @param long  proDefId
	* @exception DbOperationFailed
	* @return ProcessDefinitionStruct
	*/
	public abstract ProcessDefinitionStruct getProcessDefinition(long  proDefId)
	throws DbOperationFailed;

    /** get the count of the process instances referencing the id to be deleted
	* @param long  proDefId
	* @exception DbOperationFailed
	* @return int
	*/
  public abstract int getProcessDefinitionCount(long proDefId)
	throws DbOperationFailed;


	/** This command accesses the database to delete information concerning an existing process definition.
	* @param long  proDefId
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void deleteProcessDefinition(long  proDefId)
	throws DbOperationFailed;


	/** This command accesses the database to store data set definition information.
	* @param DataSetDefinitionStruct  proDatSetDef
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void createProcessDataSetDefinition(DataSetDefinitionStruct  proDatSetDef)
	throws DbOperationFailed;

	/** This command accesses the database to change an existing data set definition.
	* @param DataSetDefinitionStruct  proDatSetDef
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void updateProcessDataSetDefinition(DataSetDefinitionStruct  proDatSetDef)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve information concerning an existing data set definition.
	* @param long  datSetDefId
	* @exception DbOperationFailed
	* @return DataSetDefinitionStruct
	*/
	public abstract DataSetDefinitionStruct getProcessDataSetDefinition(long  datSetDefId)
	throws DbOperationFailed;

	/** This command accesses the database to delete information concerning an existing data set definition.
	* @param long  datSetDefId
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void deleteProcessDataSetDefinition(long  datSetDefId)
	throws DbOperationFailed;


	/** This command accesses the database to store arrow instance information.
	* @param ArrowInstanceStruct  arrThInst
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  createArrowInstance(ArrowInstanceStruct  arrThInst)
	throws DbOperationFailed;

	/** This command accesses the database to update arrow instance information.
	* @param ArrowInstanceStruct  arrThInst
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  updateArrowInstance(ArrowInstanceStruct  arrThInst)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve arrow instance information.
	* @param long  arrowInstId
	* @exception DbOperationFailed
	* @return ArrowInstanceStruct
	*/
	public abstract ArrowInstanceStruct  getArrowInstance(long  arrowInstId)
	throws DbOperationFailed;

	/** This command accesses the database to delete arrow instance information.
	* @param long  arrowInstId
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  deleteArrowInstance(long arrowInstId)
	throws DbOperationFailed;


	/** This command accesses the database to store activity instance information.
	* @param ActivityInstanceStruct  actInst
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  createActivityInstance(ActivityInstanceStruct  actInst)
	throws DbOperationFailed;

	/** This command accesses the database to change an existing activity instance.
	* @param ActivityInstanceStruct  actInst
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  updateActivityInstance(ActivityInstanceStruct  actInst)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve information concerning an activity instance.
	* @param long  aiid
	* @return ActivityInstanceStruct
	* @exception DbOperationFailed
	*/
	public abstract ActivityInstanceStruct getActivityInstance(long  aiid)
	throws DbOperationFailed;

 	/** This command accesses a View to retrieve a list of responsible users.
 	 * @param long aiid
 	 * @return String[]
 	 * @throws DbOperationFailed
 	 */
	public abstract String[] getActivityResponsibles (long aiid)
	throws DbOperationFailed;

	/** This command accesses the database to delete information concerning an existing activity instance.
	* @param long  aiid
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  deleteActivityInstance(long  aiid)
	throws DbOperationFailed;

	/** This command accesses the database to store activity data set information.
	* @param DataSetInstanceStruct  datSetInst
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  createActivityDataSet(DataSetInstanceStruct  datSetInst)
	throws DbOperationFailed;

	/** This command accesses the database to change activity data set information.
	* @param DataSetInstanceStruct  datSetInst
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  updateActivityDataSet(DataSetInstanceStruct  datSetInst)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve activity data set information.
	* @param long  actDatSetInstId
	* @exception DbOperationFailed
	* @return DataSetInstanceStruct
	*/
	public abstract DataSetInstanceStruct  getActivityDataSet(long  actDatSetInstId)
	throws DbOperationFailed;

	/** This command accesses the database to delete activity data set information.
	* @param long  actDatSetInstId
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  deleteActivityDataSet(long  actDatSetInstId)
	throws DbOperationFailed;


	/** This command accesses the database to store process instance information.
	* @param ProcessInstanceStruct  proInst
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  createProcessInstance(ProcessInstanceStruct  proInst)
	throws DbOperationFailed;

	/** This command accesses the database to change an existing process instance.
   * @param ProcessInstanceStruct proInst Process Instance to be updated in the DB.
   * @param DbObjectTypeEnum objectType    The type of object to be updated or queried. Must
   *                          be PROCESS_INSTANCE, ARCHIVED_PROCESS_INSTANCE or *any.
   * @param Hashtable changes The list of changes identified by DbServiceCache which must be
   *                           applied to the instance record in the database.
	 * @exception DbOperationFailed
	 * @return void
	 */
	public abstract void updateProcessInstance(ProcessInstanceStruct proInst, DbObjectTypeEnum objectType, Hashtable changes)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve information concerning an existing process instance.
	* @param long  proInstId
	* @exception DbOperationFailed
	* @return ProcessInstanceStruct
	*/
	public abstract ProcessInstanceStruct getProcessInstance(long  proInstId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve the processInstanceIds for a specific object.
	 *
	 * @param long proDefId
	 * @return long[] The array of process instance ids retrieved from the DB.
	 */
	public abstract long[] getProcInstIdsForProcDef(long proDefId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to delete information concerning an existing process instance.
	 * @param long proInstId
	 * @exception DbOperationFailed
	 * @return void
	 */
	public abstract void deleteProcessInstance(long proInstId)
	throws DbOperationFailed;

	/** This command accesses the database to store process data set information.
	* @param DataSetInstanceStruct  datSetInst
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  createProcessDataSet(DataSetInstanceStruct  datSetInst)
	throws DbOperationFailed;

	/** This command accesses the database to change process data set information.
	* @param DataSetInstanceStruct  datSetInst
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  updateProcessDataSet(DataSetInstanceStruct  datSetInst)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve process data set information.
	* @param long  proDatSetInstId
	* @exception DbOperationFailed
	* @return DataSetInstanceStruct
	*/
	public abstract DataSetInstanceStruct  getProcessDataSet(long  proDatSetInstId)
	throws DbOperationFailed;

	/** This command accesses the database to delete process data set information.
	* @param long  proDatSetInstId
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  deleteProcessDataSet(long  proDatSetInstId)
	throws DbOperationFailed;

	/** This command accesses the database to store process owner information.
	* @param long  proInstId  ID of process instance whose owners are to be added
	* @param String[]  userIdArray  array of user IDs representing the owners to be added
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void addProcessOwners(long proInstId, String[] userIdArray)
	throws DbOperationFailed;

	/** This command accesses the database to retrieve process owner information.
	* @param long  proInstId
	* @return String[] Array of user IDs representing all process owners
	* @exception DbOperationFailed
	*/
	public abstract String[] getProcessOwners(long proInstId)
	throws DbOperationFailed;

	/** This command accesses the database to delete process owner information.
	* @param long proInstId My object id
	* @param userIdArray Array of user IDs
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void deleteProcessOwners(long proInstId, String[] userIdArray)
	throws DbOperationFailed;

	/** This command accesses the database to delete all process owner information.
	* @param long  proInstId
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void deleteAllProcessOwners(long proInstId)
	throws DbOperationFailed;

	/** This command accesses the database to store history-of-process information.
	* @param HistoryStruct  histStruct
	* @exception DbOperationFailed
	* @return void
	*/
	public abstract void  createHistory(HistoryStruct  histStruct)
	throws DbOperationFailed;

	/** This command accesses the database to change history-of-process information.
	* @param HistoryStruct  histStruct
	* @exception DbOperationFailed
	* @return void
	*/
    public abstract void updateHistory(HistoryStruct histStruct)
    throws DbOperationFailed;

    /** This command accesses the database to retrieve history-of-process information.
	* @param long  histStructId
	* @exception DbOperationFailed
	* @return HistoryStruct
	*/
    public abstract HistoryStruct  getHistory(long  histStructId)
	throws DbOperationFailed;

    /**
     * This command accesses the database to get all of the history rows for a process
     * instance
     *
     * @param  long proInstId
     * @return HistoryStruct[] matching history rows
     * @throws DbOperationFailed
     */
    public abstract HistoryStruct[] getProcessHistory(long proInstId)
    throws DbOperationFailed;


	/** This command accesses the database to delete history-of-process information.
	* @param long  histStructId
	* @exception DbOperationFailed
	* @return void
	*/
    public abstract void  deleteHistory(long  histStructId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to store archived process definition information.
	 *
	 * @param proDef
	 * @exception DbOperationFailed
	 * @return void
	 */
	public abstract void createArchivedProcessDefinition(ArchivedProcessDefinitionStruct proDef)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to change an existing archived process definition.
	 *
	 * @param proDef
	 * @exception DbOperationFailed
	 */
	public abstract void updateArchivedProcessDefinition(ArchivedProcessDefinitionStruct proDef)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve information concerning an existing
	 * archived process definition.
	 *
	 * @param long archProDefId
	 * @exception DbOperationFailed
	 * @return ArchivedProcessDefinitionStruct
	 */
	public abstract ArchivedProcessDefinitionStruct  getArchivedProcessDefinition(long archProDefId)
	throws DbOperationFailed;

	/**
	 * Store the supplied process instance as an archived process instance sub object.
	 *
	 * @param ArchivedProcessInstanceStruct proInst
	 * @exception DbOperationFailed
	 */
	public abstract void createArchivedProcessInstance(ArchivedProcessInstanceStruct proInst)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to change an existing archived process instance.
	 *
	 * @param ArchivedProcessInstanceStruct proInst
	 * @exception DbOperationFailed
	 */
	public abstract void updateArchivedProcessInstance(ArchivedProcessInstanceStruct proInst)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve information concerning an existing
	 * archived process instance.
	 *
	 * @param long proInstId
	 * @exception DbOperationFailed
	 * @return ArchivedProcessInstanceStruct My instance
	 */
	public abstract ArchivedProcessInstanceStruct getArchivedProcessInstance(long proInstId)
	throws DbOperationFailed;

	/**
	* This command accesses the database to get the internal date format for the database.
	* @param long date
	* @return String
	* @exception DbOperationFailed
	*/
	public abstract String getDateForDb(long date)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to delete a work item.
	 * @param long objectId My object id
	 * @param String participant Who is the responsible
	 * @return void
	 * @throws DbOperationFailed
	 */
	public abstract void deleteWorkItem(long objectId, String participant)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to delete a work item given the work item id only
	 * @param long workitemid The workItem id
	 * @return void
	 * @throws DbOperationFailed
	 */
	public abstract void deleteWorkItemWIId(long workitemid)
	throws DbOperationFailed;

    /**
     * This command accesses the database to create a new work item.
     *
     * @param WorkItemStruct wiStruct WorkItemStruct
     * @return WorkItemStruct
     *
     * @throws DbOperationFailed
     */
    public abstract WorkItemStruct createWorkItem(WorkItemStruct wiStruct)
    throws DbOperationFailed;

    /**
     * This command accesses the database to create a work item.
     *
     * @param WorkItemStruct struct
     * @param String[] agents
     * @param String[] roles
     * @throws DbOperationFailed
     */
    public abstract void createWorkItem(WorkItemStruct struct, String[] agents, String[] roles)
    throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve the current work item states
	 * of all strategies for a given process belonging to given agent.
	 * @param long piid The process instance id
	 * @param String agent The agent to check
	 * @return int[] The requested state information from the work item
	          *       array indexed by strategy (0 if no active work item)
	 * @throws DbOperationFailed
	 */
	public abstract int[] getProcessWorkItemStates(long piid, String agent)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve the current work item states
	 * of all strategies for a given activity.
	 * @param long aiid The activity instance id
	 * @return int[]  The state information from the work item array indexed by
     *               strategy (0 if no active work item)
	 * @throws DbOperationFailed
	 */
	public abstract int[] getActivityWorkItemStates(long aiid)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to get the work item information for a given task for the agent
	 * @param long aiid My object id
	 * @param String agent
	 * @return WorkItemStruct
	 * @throws DbOperationFailed
	 */
	public abstract WorkItemStruct getWorkItem(long aiid, String agent)
	throws  DbOperationFailed;

	/**
	 * This command accesses the database to get the work item information given the work item id
	 * @param long workitemid
	 * @return WorkItemStruct
	 * @throws DbOperationFailed
	 */
	public abstract WorkItemStruct getWorkItemWIId(long workitemid)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to update the work item information.
	 *
   * @param WorkItemStruct wiStruct WorkItemStruct
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void updateWorkItem(WorkItemStruct wiStruct)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to get all of the work item ids for an activity
	 * instance
	 * @param long aiid
	 * @return long[] array of work item ids
	 * @throws DbOperationFailed
	 */
	public long[] getActivityWorkItemIds (long aiid)
	throws  DbOperationFailed;

	/**
	 * This command accesses the database to get all of the work item for an activity
	 * instance
	 *
   * @param long aiid
   * @return WorkItemStruct[] array of work items
   * @throws DbOperationFailed
	 */
	public WorkItemStruct[] getActivityWorkItems(long aiid)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to get the state of work item given its
	 * work item ID
	 * @param long workItemId
	 * @return int The state of the work item
	 * @throws DbOperationFailed
	 */
	public int getWorkItemState(long workItemId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve all of the work items for an agent
	 *
   * @param String agent
   * @param int[] states
   * @return WorkItemStruct[]
   * @throws DbOperationFailed
	 */
	public WorkItemStruct[] getAgentWorkItems(String agent, int[] states)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to update the state of all the work items for
	 * an activity instance.
	 *
   * @param long aiid
   * @param int  fromState
   * @param int  toState
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void setActivityWIStates(long aiid, int fromState, int toState)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to update the state of a given work item
	 *
   * @param long workItemId
   * @param int state
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void setWorkItemState(long workItemId, int state)
	throws DbOperationFailed;

	/**
	 * This command access the database to delete all the work items for an aiid. This is normally
	 * done on the deletion of an activity
	 * @param long objectId
	 * @exception DbOperationFailed
	 * @return  void
	 */
	public abstract void deleteActivityWorkItems(long objectId)
	throws DbOperationFailed;

	/**
	 * Flush the keystore, flush the system key and delete the supplied user,
	 * their profiles and their user variables.
	 * @param userName
	 * @throws DbOperationFailed
	 * @return void
	 */
	public abstract void deleteUserProfile(String userName)
	throws DbOperationFailed;

	/**
	 * Gets the user profile for the given userId.
	 *
	 * @param String userId
	 * @return UserProfileStruct
	 * @throws DbOperationFailed
	 */
	public abstract UserProfileStruct getUserProfile(String userId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to create a new user profile.
	 * @param UserProfileStruct userStruct
	 * @exception DbOperationFailed
	 * @return void
	 */
	public abstract void createUserProfile(UserProfileStruct userStruct)
	throws  DbOperationFailed;

	/**
	 * This command accesses the database to change an existing User Profile.
	 *
   * @param UserProfileStruct userStruct
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void updateUserProfile(UserProfileStruct userStruct)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to store timer instance information.
	 *
   * @param TimerInstanceStruct timerInstStruct
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void createTimerInstance(TimerInstanceStruct timerInstStruct)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to update timer instance information.
	 *
   * @param TimerInstanceStruct timerInstStruct
   * @exception DbOperationFailed
	 */
	public abstract void updateTimerInstance(TimerInstanceStruct timerInstStruct)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to delete timer instance information.
	 *
   * @param long timerInstId
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void deleteTimerInstance(long timerInstId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve timer instance information.
	 *
   * @param long timerInstId
   * @return TimerInstanceStruct
   * @exception DbOperationFailed
	 */
	public abstract TimerInstanceStruct getTimerInstance(long timerInstId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to store process timer definition information.
	 *
   * @param ProcessTimerDefinitionStruct procTimerDef
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void createProcessTimerDefinition(ProcessTimerDefinitionStruct procTimerDef)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to change an existing process timer definition.
	 *
   * @param ProcessTimerDefinitionStruct procTimerDef
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void  updateProcessTimerDefinition(ProcessTimerDefinitionStruct procTimerDef)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve an existing process timer definition.
	 *
   * @param long procTimerDefId
   * @return ProcessTimerDefinitionStruct
   * @exception DbOperationFailed
	 */
	public abstract ProcessTimerDefinitionStruct  getProcessTimerDefinition(long procTimerDefId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to delete an existing process timer definition.
	 *
   * @param long procTimerDefId
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void  deleteProcessTimerDefinition(long procTimerDefId)
	throws DbOperationFailed;

    /**
	 * This command accesses the database to delete all WorkItemStruct rows for an activity instance. It is first
     * necessary to get a list of work item ids and then delete the TimerInstances associated with the workitems.
     *
	 * @param long activityInstanceId
	 * @exception DbOperationFailed
	 */
    public abstract void deleteAllWorkItemsAIID(long activityInstanceId) throws java.rmi.RemoteException, DbOperationFailed;

    /** This command accesses the database to delete all the process timer definitions for a given instance.
    * @param processInstanceId process instance identifier.
    * @exception DbOperationFailed
    */
    public abstract void deleteAllProcessTimerDefinitions(long processInstanceId)
    throws DbOperationFailed;

    /**
	 * This command accesses the database to store activity timer definition information.
	 *
   * @param ActivityTimerDefinitionStruct actTimerDef
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void createActivityTimerDefinition(ActivityTimerDefinitionStruct actTimerDef)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to change an existing activity timer definition.
	 *
   * @param ActivityTimerDefinitionStruct actTimerDef
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void updateActivityTimerDefinition(ActivityTimerDefinitionStruct actTimerDef)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve an existing activity timer definition.
	 *
   * @param long actTimerDefId Activity timer definition id.
   * @return ActivityTimerDefinitionStruct activity timer definition
   * @exception DbOperationFailed
	 */
	public abstract ActivityTimerDefinitionStruct getActivityTimerDefinition(long actTimerDefId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to delete an existing activity timer definition.
	 *
   * @param long actTimerDefId
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void deleteActivityTimerDefinition(long actTimerDefId)
	throws DbOperationFailed;

    /** This command accesses the database to delete all the activity timer definitions for an instance.
    * @param activityInstanceId process activity instance identifier.
    * @exception DbOperationFailed
    */
    public abstract void deleteAllActivityTimerDefinitions(long activityInstanceId)
    throws DbOperationFailed;

    /**
	 * This command accesses the database to store server timer definition information.
	 *
   * @param ServerTimerDefinitionStruct serTimerDef
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void createServerTimerDefinition(ServerTimerDefinitionStruct serTimerDef)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to change an existing server timer definition.
	 *
   * @param ServerTimerDefinitionStruct serTimerDef
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void updateServerTimerDefinition(ServerTimerDefinitionStruct serTimerDef)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve an existing server timer definition.
	 *
   * @param long serTimerDefId
   * @return ServerTimerDefinitionStruct server timer definition
   * @exception DbOperationFailed
	 */
	public abstract ServerTimerDefinitionStruct getServerTimerDefinition(long serTimerDefId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to delete an existing server timer definition.
	 *
   * @param long serTimerDefId
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void deleteServerTimerDefinition(long serTimerDefId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to create default values for data set definition.
	 *
   * @param long datSetDefId
   * @param String values
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void createDataSetDefinitionValues(long datSetDefId, String values)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to change an existing data set definition.
	 *
   * @param long datSetDefId
   * @param String values
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void updateDataSetDefinitionValues(long datSetDefId, String values)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve an existing data set definition.
	 *
   * @param long datSetDefId
   * @return String values
   * @exception DbOperationFailed
	 */
	public abstract String getDataSetDefinitionValues(long datSetDefId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to delete an existing data set definition.
	 *
   * @param long datSetDefId
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void deleteDataSetDefinitionValues(long datSetDefId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to create default values for data set instance.
	 *
   * @param long datSetInstId
   * @param String values
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void createDataSetInstanceValues(long datSetInstId, String values)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to change an existing data set instance.
	 *
   * @param long datSetInstId
   * @param String values
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void updateDataSetInstanceValues(long datSetInstId, String values)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to retrieve an existing data set instance.
	 *
   * @param long datSetInstId
   * @return String values
     * @throws DbOperationFailed
	 */
	public abstract String getDataSetInstanceValues(long datSetInstId)
	throws DbOperationFailed;

	/**
	 * This command accesses the database to delete an existing data set instance.
	 *
   * @param long datSetInstId
   * @exception DbOperationFailed
   * @return void
	 */
	public abstract void deleteDataSetInstanceValues(long datSetInstId)
	throws DbOperationFailed;

	/**
	 * This command is used to set the object Id.
   * @param long objectId
	 * @throws  DbOperationFailed
	 */
	public abstract void setObjectId(long objectId)
	throws DbOperationFailed;

	/**
	 * This command is used to get the object Id.
	 * @return long objectId
	 * @throws  DbOperationFailed
	 */
	public abstract long getObjectId()
	throws DbOperationFailed;


	/**
	 * Accesses the database to retrieve a process definition for the nominated version.
	 * @param String procName
	 * @param int majorVersion
	 * @param int iterationNum
	 * @throws DbOperationFailed
	 */
	public abstract ProcessDefinitionStruct getProcessDefinitionForVersion(
					String procName,
					int majorVersion,
					int iterationNum)
	throws DbOperationFailed;


	/**
	 * Store the  process definition version information with the next minor version increment.
	 * @param ProcessDefinitionVersionStruct processDefVersionInfo
	 * @param String procDefName Process Definition Name
	 * @throws DbOperationFailed
	 */
	public abstract long createProcessDefinitionVersion(
					ProcessDefinitionVersionStruct processDefVersionInfo, String procDefName)
	throws  DbOperationFailed;

	/**
	 * Retrieve the process Definition Version data row.
	 * @param String procName
	 * @return ProcessDefinitionVersionStruct
	 * @throws DbOperationFailed
	 */
	public abstract ProcessDefinitionVersionStruct getProcessDefinitionVersionStruct(String procName)
	throws DbOperationFailed;


	/**
	 * Retrieve the array rows from the Process Definition Version History table for the process name.
	 * @param String procName
	 * @return ProcDefVersionHistoryStruct[]
	 * @throws DbOperationFailed
	 */
	public abstract ProcDefVersionHistoryStruct[] getProcDefVersionHistory(String procName)
	throws DbOperationFailed;



    /**
	 * Pings the database cache periodically to indicate that it is in use.
	 *
     * @return      boolean - true if database lease is currently owned by this manager.
     * @throws DbOperationFailed
	 */
  public abstract boolean lease()
	throws DbOperationFailed;


  	/**
  	 * validate, inUse, getLastUse and expireLease belong to the same lease group as lease() above.
  	 * Each can fail with DbOperationFailed, including the plain queries.
  	 */
  	public abstract  boolean validate()
    throws DbOperationFailed;


    /**
     * Returns a boolean and declares DbOperationFailed, so a caller checking whether the service
     * is in use must still handle a database failure.
     */
    public abstract boolean inUse()
    throws DbOperationFailed;


    /**
     * The last-use value is returned as a long.
     */
    public abstract long getLastUse()
    throws DbOperationFailed;


    /**
     * Lease counterpart to lease(). It is declared void, so the caller gets no result back beyond
     * the absence of an exception.
     */
    public abstract void expireLease()
    throws DbOperationFailed;

    /**
     * @param long pdid The process definition id
     * @return int The number of active process instances
     * @throws DbOperationFailed
     */

	public abstract int getActiveProcessCount (long pdid) throws DbOperationFailed;

    /**
     * This command accesses the database to retrieve closed ProcessInstance IDs under a given process definition.
     *
	 * @param long processDefinitionId
     * @return long[] a list of ProcessInstance IDs
	 * @exception DbOperationFailed
	 */
	public abstract long[] getClosedProcessInstanceIds(long processDefinitionId) throws DbOperationFailed;

	/**
	 * instanceType is a short, narrower than the int used for states and types elsewhere in this
	 * interface. A caller holding an int value needs an explicit cast.
	 */
	public abstract long getMaxId(DbObjectTypeEnum objectKind, short instanceType)
									throws DbOperationFailed;

    /**
     * Returns every timer instance for one activity instance as an array.
     * getTimerInstanceForProcInst is the same lookup keyed by process instance id instead.
     */
    public abstract TimerInstanceStruct[] getTimerInstanceForActInst(long activityInstanceID)
				throws DbOperationFailed;

    /**
     * Same lookup as getTimerInstanceForActInst, but keyed by process instance id.
     */
    public abstract TimerInstanceStruct[] getTimerInstanceForProcInst(long processInstanceID)
				throws DbOperationFailed;


    //ElementLock Related methods
    public abstract void createElementLock(ElementLockStruct elementLock) throws DbOperationFailed;
    /**
     * Takes elementLockId together with ploid and aloid, not the lock id alone. All three must be
     * supplied.
     */
    public abstract void deleteElementLock(long elementLockId,long ploid, long aloid)
				throws DbOperationFailed;
    /**
     * Locks are looked up by the pair (processOwner, activityOwner), not by the lock id that
     * deleteElementLock takes.
     */
    public abstract ElementLockStruct getElementLock(long processOwner, long activityOwner)
				throws DbOperationFailed;
    /**
     * Takes the whole ElementLockStruct. The struct itself carries which lock is updated.
     */
    public abstract void updateElementLock(ElementLockStruct elementLock)
				throws DbOperationFailed;

	/**
	 * The cache is keyed by the pair (elementType, objectId), with elementType given as a free
	 * String. Add, update, delete, get and remove must all be called with the same spelling to
	 * reach the same entry.
	 */
	public abstract void updateCachedValue(String elementType, long objectId, byte[] value)
				throws DbOperationFailed;

	/**
	 * Same key and byte-array value as updateCachedValue. The two are separate entry points, so
	 * callers pick one by name.
	 */
	public abstract void addCachedValue(String elementType, long objectId, byte[] value)
					throws DbOperationFailed;

	/**
	 * Object-valued counterpart of updateCachedValue under the same (elementType, objectId) key.
	 * getCachedObject reads this form back, and getCachedValue reads the byte-array form.
	 */
	public abstract void updateCachedObject(String elementType, long objectId, Object info)
					throws DbOperationFailed;

	/**
	 * Has the same parameter types as removeCachedValue further down. The two methods are
	 * distinguished only by name.
	 */
	public abstract void deleteCachedValue(String elementType, long objectId)
					throws DbOperationFailed;

    /**
     * Declares DbOperationFailed, so closing can fail and callers must handle that. getConnection
     * below declares no checked exception.
     */
    public abstract void closeConnection() throws DbOperationFailed;

    /**
     * Returns a raw Hashtable, so the key and value types are not fixed by this signature. Callers
     * cast the entries themselves.
     */
    public abstract Hashtable getAllCachedValue(String elementType)
					throws DbOperationFailed;

	/**
	 * Reads the byte-array form stored by addCachedValue or updateCachedValue. The key is the long
	 * named key here, matching objectId in the write methods.
	 */
	public abstract byte[] getCachedValue(String elementType, long key)
					throws DbOperationFailed;

	/**
	 * Reads the Object form stored by updateCachedObject under the same (elementType, key) pair.
	 */
	public abstract Object getCachedObject(String elementType, long key)
					throws DbOperationFailed;

	/**
	 * Same parameter types as deleteCachedValue above. The two are distinguished only by name.
	 */
	public abstract void removeCachedValue(String elementType, long key)
					throws DbOperationFailed;

	/**
	 * Returns an array of arrow instances for the activity instance given by inActivityInstanceID.
	 */
	public abstract ArrowInstanceStruct[] getChoiceArrowInstances(long inActivityInstanceID)
					throws DbOperationFailed;

	/**
	 * Creates the user variables for an object using the <code>NameValueStruct</code> values
	 * array provided.
	 *  @param objectId
     *  @param values <code>NameValueStruct</code> values array
	 * @throws DbOperationFailed
	 */
	public abstract void createUdaValues(long objectId, NameValueStruct[] values)
	throws DbOperationFailed;

	/**
	 * Updates an existing set of user variables for an object by deleting the existing
	 * set and then inserting those supplied.
     *
     * @param objectId
     * @param values
	 * @throws DbOperationFailed
	 */
	public abstract void updateUdaValues(long objectId, NameValueStruct[] values)
	throws DbOperationFailed;

	/**
	 * Uses the database to authenticate a user and returns true if this succeeds.
	 *
     * @param userName Name of user to be authenticated
     * @param objectId  Referenced by userName
	 *
     * @throws DbOperationFailed
     * @return boolean true if the attempt succeeded
	 */
	public abstract boolean authenticate(String userName, long objectId)
	throws DbOperationFailed;

	/**
	 * Removes every activity definition under one process definition id, compared with
	 * deleteActivityDefinition, which removes a single one by its own id.
	 */
	public abstract void deleteAllActivityDefinitions (long procDefId)  throws DbOperationFailed;

  	/**
  	 * Removes every arrow definition under one process definition id, compared with
  	 * deleteArrowDefinition, which takes a single arrow definition id.
  	 */
  	public abstract void deleteAllArrowDefinitions (long procDefId)  throws DbOperationFailed;

	/**
	 * Four-argument overload of updatePFState that also takes fromState. Swapping fromState and
	 * toState still compiles, because both are ints.
	 */
	public abstract int updatePFState(DbObjectTypeEnum objectType,
				long id, int fromState,	int toState) throws DbOperationFailed;

    /**
     *  Use to test connection.
     *
     * @return Connection
     */
    public abstract Connection getConnection();


    /**
     * Get the process definitions from the database.
     *
     * @return Enumeration of the process definitions
     * @throws DbOperationFailed
     */
    public abstract Enumeration getProcessDefinitionIds()
    throws DbOperationFailed;

    /**
     * Retrieve a <code>HistoryStruct</code> with the field State matching the value
     * supplied, null if there are no matching values.
	 *
     * @param state  The state value that retrieved datasets must have
     * @return HistoryStruct A filtered array of History data sets
     * @throws DbOperationFailed
	*/
    public abstract HistoryStruct[] getHistoryByState (int state)
    throws DbOperationFailed;

    /**
     * Retrieve a <code>HistoryStruct</code> with the field State matching the set of values
     * supplied, null if there are no matching values.
     *
     * @param states An aray of integer values to be inclusive to retrieved datasets
     * @param maxInstances The maximum number of instances to retrieve
     * @return HistoryStruct A filtered array of instances matching the criteria
     * @throws DbOperationFailed
     */
    public abstract HistoryStruct[] getHistoryByState (int[] states, int maxInstances)
    throws DbOperationFailed;

    /**
     * Retrieve a <code>TimerInstance</code> array IdEnt field matching the set of values
     * supplied, null if there are no matching values.
     *
     * @param ids set of ids to be filtered on
     * @param maxRows The maximum number of rows to retrieve
     * @return TimerInstance[] A filtered array of TimerInstances
     * @throws DbOperationFailed
     */
    public abstract TimerInstanceStruct[] getTimerInstanceByState (int[] ids , int maxRows)
    throws DbOperationFailed;

    /**
     * Get and increment the piSequence number from database.
     *
     * @param proInst ProcessInstanceStruct reflecting the attributes of the process instance
     * @return int piSequence the actual value for the piSequence in the process instance table.
     *
     * @throws DbOperationFailed
     */
    public abstract int getPiSequenceForUpdate(ProcessInstanceStruct proInst)
    throws DbOperationFailed;


    /**
     * get the process instance hitory details and is is handled check
     *
     * @param long piid
     * @param int[] values
     * @return HistoryStruct[]
     * @throws DbOperationFailed
     */
    public abstract HistoryStruct[] getUnhandledProcessHistory(long piid, int[] values)
    throws DbOperationFailed;

    /**
     * Uskip for those HistoryId's which do not have TimerInstance with matched criteria
     * get the process instance Id's from history with isHandled == false
     *
     * @param int[] values
     * @return Vector
     * @throws DbOperationFailed
     */
    public abstract Vector getUniquePiidFromHistory(int[] values)
    throws DbOperationFailed;

    /**
     * remove all the old user profiles
     *
     * @throws DbOperationFailed
     */
    public abstract void removeAllUsers()
	throws DbOperationFailed;

	/**
	 * The sequence is named by a String, so every caller must use the same name to share one
	 * sequence. startNumber is a long while the result is an int.
	 */
	public abstract int getSequence(String sequenceName, long startNumber)
	throws DbOperationFailed;

  /**
   * All trigger definition methods declare java.rmi.RemoteException as well as DbOperationFailed,
   * so callers of any of them handle both.
   */
  public void createTriggerDefinition(TriggerDefinitionStruct struct)
      throws java.rmi.RemoteException, DbOperationFailed;

  /**
   * Fetches one trigger definition by its tdid.
   */
  public TriggerDefinitionStruct getTriggerDefinition(long tdid)
      throws java.rmi.RemoteException, DbOperationFailed;

  /**
   * Selects trigger definitions by the pair (type, objid). deleteTriggerDefinitions takes the same
   * pair, so the set returned here is addressed the same way as the set deleted there.
   */
  public TriggerDefinitionStruct[] getTriggerDefinitions(int type, long objid)
    throws java.rmi.RemoteException, DbOperationFailed;

  /**
   * Removes one trigger definition by tdid. deleteTriggerDefinitions removes a whole set by (type,
   * objid).
   */
  public void deleteTriggerDefinition(long tdid)
    throws java.rmi.RemoteException, DbOperationFailed;

  /**
   * Same (type, objid) selection as getTriggerDefinitions.
   */
  public void deleteTriggerDefinitions(int type, long objid)
    throws java.rmi.RemoteException, DbOperationFailed;

  /**
   * Takes the whole TriggerDefinitionStruct. The struct carries which definition is updated.
   */
  public void updateTriggerDefinition(TriggerDefinitionStruct struct)
    throws java.rmi.RemoteException, DbOperationFailed;

  /**
   * Returns the ids as a long[] and declares RemoteException. getProcessDefinitionIds above
   * returns an Enumeration and declares only DbOperationFailed.
   */
  public long[] getAllProcessDefinitionIds()
    throws java.rmi.RemoteException, DbOperationFailed;

    /**
     * update the unhandled Enact Events from one status to another.
     * @param oldStatus
     * @param newStatus
     * @throws DbOperationFailed
     */
    void updateUnhandledEnactEvents(String oldStatus, String newStatus) throws DbOperationFailed;

    /**
     * update the unhandled Timer Events from one status to another.
     * @param oldStatus
     * @param newStatus
     * @throws DbOperationFailed
     */
    void updateUnhandledTimerEvents(String oldStatus, String newStatus) throws DbOperationFailed;

    /**
     * check if the process definition exists
     *
     * @param long pdid
     * @return boolean
     * @throws DbOperationFailed
     */
    public boolean isProcessDefinitionExists(long pdid) throws DbOperationFailed;

    /**
     * check if the process instance exists
     *
     * @param long piid
     * @return boolean
     * @throws DbOperationFailed
     */
    public boolean isProcessInstanceExists(long piid) throws DbOperationFailed;

    /**
     * check if the plan is archived
     *
     * @param long actdefid
     * @return  boolean
     * @throws DbOperationFailed
     */
    public boolean isPlanArchived(long actdefid) throws DbOperationFailed;

    /**
     * Declared without modifiers, this method is still public and abstract, because every
     * interface method is. It returns an int, while deleteElementLock returns void.
     */
    int deleteUserElementLocks(long userLockId) throws DbOperationFailed; // deletes user element lock from the database.

    /**
     * Takes no key at all, in contrast with deleteElementLock and deleteUserElementLocks, which
     * each select locks by id. It also returns an int.
     */
    int clearAllElementLock() throws DbOperationFailed; // deletes all element locks from the database.

    /**
     * retrieve the db row with a exclusive lock on it.
     *
     * @param tableName table to be used to retrieve the data
     * @param objectId id for the object
     * @return byte[]
     * @throws DbOperationFailed
     */
    byte[] getObjectWithRowLock(String tableName, long objectId) throws DbOperationFailed;

    /**
     * Replaces the event data of one history entry.
     *
     * @param historyId id of the history entry
     * @param data the new event data
     * @throws DbOperationFailed
     */
    public abstract void updateHistoryEventData(long historyId, byte[] data) throws DbOperationFailed;
}
