/*
 * Declares how a workflow element is reached through TWFTransaction objects: separate transactions
 * for reading, writing and enactment, setters for the read and write transactions, edit locking
 * with commit through a DbServiceSR or cancel, and a size query.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;

public interface TWFElementAccess
{
	public TWFTransaction getTxnForReadOp(String Id);

	public TWFTransaction getTxnForWriteOp(String Id);

	public void lockForEdit(String Id) throws ServerOperationFailed;

	public void commitEdit(DbServiceSR dbs, String Id) throws ServerOperationFailed;

	public void cancelEdit(String Id) throws ServerOperationFailed;

	public boolean isLockedForEdit();

	public void setWriteTxn(TWFTransaction wTxn);

	public void setReadTxn(TWFTransaction rTxn);

	public TWFTransaction getTxnForEnactment();

	public TWFTransaction getTxnForReadOp();

	public TWFTransaction getTxnForReadOp(String Id, boolean fromWork);

	public long getTWFElementAccessSize();
}
