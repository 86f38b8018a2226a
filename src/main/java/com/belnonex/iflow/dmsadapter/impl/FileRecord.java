package com.belnonex.iflow.dmsadapter.impl;

import java.io.Serializable;

/**
 * A checked-out file as kept in the lock file record: the original name, the name of the checked
 * out copy and the user holding the lock.
 */
public class FileRecord implements Serializable
{
	public String checkOutOldFileName;
	public String checkOutNewFileName;
	public String lockBy;

	public FileRecord(String checkOutOldFileName, String checkOutNewFileName, String lockBy)
	{
		this.checkOutOldFileName = checkOutOldFileName;
		this.checkOutNewFileName = checkOutNewFileName;
		this.lockBy = lockBy;
	}
}
