/*
 * Base transaction type whose start, commit, cancel and clone operations here only log a warning,
 * and whose clone returns null. A static elemId counter, starting at 0, is shared by all instances
 * and is visible to subclasses.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;

import java.io.Serializable;

/**
 * TWF Transaction class for the ServerEE.
 */
public class TWFTransaction
	implements Serializable 
{
	/** Logger for tracing and logging */
	private DebugLog dLog = new DebugLog("TWFTransaction");

	static protected long elemId = 0;

	public void startTransaction() throws ServerOperationFailed 
	{
		dLog.prn(DebugLog.WRN, "startTransaction(): Function not Implemented ");
	}
	public void commitTransaction(DbServiceSR dbs) throws ServerOperationFailed 
	{
		dLog.prn(DebugLog.WRN, "commitTransaction(): Function not Implemented ");
	}
	public void cancelTransaction() throws ServerOperationFailed 
	{
		dLog.prn(DebugLog.WRN, "cancelTransaction(): Function not Implemented ");
	}
	public TWFTransaction cloneTransaction() 
	{
		dLog.prn(DebugLog.WRN, "cloneTransaction(): Function not Implemented ");
		return null;
	}
}
