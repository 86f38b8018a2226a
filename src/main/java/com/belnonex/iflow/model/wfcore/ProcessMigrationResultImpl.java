package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.workflow.ProcessMigrationResult;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * @iflow.api
 */
public class ProcessMigrationResultImpl implements ProcessMigrationResult 
{
private boolean structureModified = false;
private boolean dataSetModified = false; 

/**
 * Migrated processes keyed by process instance id
 * @iflow.api
 */
private Hashtable processList = new Hashtable();


/**
 * true if the structure is modified
 * @iflow.api
 */
public boolean isStructureModified(){
    return structureModified;
}

/**
 * true if dataset is modified
 * @iflow.api
*/
public boolean isDataSetModified(){
    return dataSetModified;
}


/*
 * Adds the process to list of migrated process
 * @param pis property of workflow process instance
 * @param succed -if process migration was success to new data set
 * @param exp -exception if any
 */
public void addProcess(ProcessInstanceStruct pis, boolean succed, Exception exp)
{
    // A second entry for the same process instance id replaces the earlier one. pis must not be
    // null because its id is read here.
    processList.put(new Long(pis.processInstanceId), new MigratedProcessProperties(pis,succed,exp));
}
/*
 * Set the dataset modification status
 */
public void setDataSetmodified(boolean value){
     dataSetModified = value;
}

/**
 * Set the structure modified status
 * @param value is true if the structure was modified, else false
 */
public void setStructuremodified(boolean value){
    structureModified = value;
}


/**
 * Gives all Id of process 
 * @iflow.api
*/
public long[] getAllProcessId()
{
	// The ids come back in Hashtable key order, which is not the order in which addProcess was
	// called.
	Enumeration e = processList.keys();
	long[] ids = new long[processList.size()];
	if(e!=null)
	{
		int i = 0;
		while(e.hasMoreElements())
		{
			ids[i]=((Long)e.nextElement()).longValue();
			i++;
		}
	}
	return ids;
}


/**
 * returns boolean which shows the status of the migration process for process instance
 * @iflow.api
 */
public boolean isSuccess(long piId)
{
	MigratedProcessProperties processProp = (MigratedProcessProperties)processList.get(new Long(piId));
	// An unknown id also returns false, so callers cannot tell an unknown id from a failed
	// migration.
	if(processProp == null)return false;
	return processProp._isSuccess;
}

/**
 * returns string which shows the name of the process 
 * @iflow.api
 */
public String getProcessName(long piId)
{
	MigratedProcessProperties processProp = (MigratedProcessProperties)processList.get(new Long(piId));
	// Returns null for an unknown id.
	if(processProp == null)return null;
	return processProp._name;
}


/**
 * returns state of process 
 * @iflow.api
 */
public int getProcessState(long piId)
{
	MigratedProcessProperties processProp = (MigratedProcessProperties)processList.get(new Long(piId));
	// -1 marks an id that was never added.
	if(processProp == null)return -1;
	return processProp._state;
}

/**
 * returns exception if raised during the migration process
 * @iflow.api
 */
public Exception getException(long piId) {
	MigratedProcessProperties processProp = (MigratedProcessProperties)processList.get(new Long(piId));
	// null can mean either an unknown id or a process that raised no exception.
	if(processProp == null)return null;
	return processProp._exp;
}

/**
 * returns templateId in which process is running
 * @iflow.api
 */
public long getTemplateId(long piId)
{
	MigratedProcessProperties processProp = (MigratedProcessProperties)processList.get(new Long(piId));
	// -1 marks an id that was never added.
	if(processProp == null)return (long)-1;
	return processProp._planId;
}
}
