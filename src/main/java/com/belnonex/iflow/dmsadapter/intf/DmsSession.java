/*
 * Remote per-session document operations: reading entities, check-out and check-in, directory
 * queries, locking, and handle-based file transfer. File transfer runs through an int handle:
 * openForReading or openForWritting returns it, readFile and writeToFile take it, and closeFile
 * ends it. Every call can fail with a RemoteException or with DmsOperationFailed.
 */
package com.belnonex.iflow.dmsadapter.intf;

import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;

import java.rmi.Remote;
import java.rmi.RemoteException;

// interface that operates on each session
public interface DmsSession extends Remote {
	
	// it's read operation 
	public Entity[] getDocuments(String p_DocumentId) throws RemoteException, DmsOperationFailed;
	
	public String checkOut(String p_DocumentId, String p_UsagePrivilege) throws RemoteException, DmsOperationFailed;

	public void checkIn(String p_DocumentId, int p_Mode) throws RemoteException, DmsOperationFailed;
	
	public String getReadDirectory() throws RemoteException, DmsOperationFailed;

	public String getWriteDirectory() throws RemoteException, DmsOperationFailed;
	public void checkInNew(String p_CheckinLog, String p_FolderId, boolean p_bUpdateOnly) throws RemoteException, DmsOperationFailed;
	public String[] getRootDirectories() throws RemoteException, DmsOperationFailed;
	public void destroyUserDirectory(String p_DirectoryId) throws RemoteException, DmsOperationFailed;
	public void deleteFile(String p_strFileName) throws RemoteException, DmsOperationFailed;
	/**
	 * Returns the handle that readFile and closeFile take; the caller supplies the expected file
	 * length.
	 */
	public int openForReading(String p_strFileName, int p_iFileLength) throws RemoteException, DmsOperationFailed;
	/**
	 * Returns the handle that writeToFile and closeFile take.
	 */
	public int openForWritting(String p_strFileName, int p_FileLength, boolean p_append) throws RemoteException, DmsOperationFailed;
	public byte[] readFile(int p_FileHandler) throws RemoteException, DmsOperationFailed;

	public void writeToFile(int p_FileHandler, byte[] p_FileContent, int p_iMode) throws RemoteException, DmsOperationFailed;
	public void closeFile(int p_Handle, boolean p_bAbort, boolean p_FileContent) throws RemoteException, DmsOperationFailed;
	/**
	 * lock and unLock take a file name rather than a handle, so they need no open transfer.
	 */
	public void lock(String p_strFileName) throws RemoteException, DmsOperationFailed;
	public void unLock(String p_strFileName) throws RemoteException, DmsOperationFailed;
}
