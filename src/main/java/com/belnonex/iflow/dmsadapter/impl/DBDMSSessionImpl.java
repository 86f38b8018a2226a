package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.dmsadapter.Env;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.dataobjects.EntityTypeEnum;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**<p> Implementation of dmssession based on the persistent layer
 *  Implements intf.DmsSession 
 * 
 */
public class DBDMSSessionImpl implements DmsSession
{

    /**
     * Static and shared by all sessions; set once by initDMSSessionObjectEnv and read by
     * getRootDirectories.
     */
    private static SystemEnvironment sysEnv;

    private static DebugLog dLog = new DebugLog("DBDMSSessionImpl");
    /**
     * Stays false when loading the lock list fails, so the next session's constructor tries again.
     */
    private static boolean init = false;
    private String userName;
    private String password;
    private Hashtable fileHandlersTable;
    private Properties props;
    DBDMSUtility dbUtility = new DBDMSUtility(); 
    


    /**Constructor for dmsSessionImpl 
     * @param clientid clientId
     * @param uid UserId
     * @param pwd password
     * @param p properties
     * @throws RemoteException remote exception
     * @throws DmsOperationFailed DmsOperationFailed
     */
    public DBDMSSessionImpl(long clientid,String uid, String pwd, Properties p) throws java.rmi.RemoteException, DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("DBDmsSessionImpl");
        try 
        {
        	userName = uid;
        	password = pwd;
     		//Hashtable containing all the active RMIFileHandlers - Indexed on fileID
     		//RMIFileHandlers are inserted into the table in openForReading and openForWritting
        	fileHandlersTable = DmsSessionHelper.getFileHandlersList();
     		props = p;
     		createUserDirectory(uid);
    		// Runs for every new session, but the locked-file list is loaded only by the first
    		// successful call. Any failure in the constructor is rethrown as 10451.
    		initDMSSessionObjectEnv(Env.sysEnv);
        } 
        catch(Exception e) 
        {
			DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_START_DMS_SESSION,e);
			dLog.prn(DebugLog.ERR,"getDocuments: "+sof);
			throw sof;
		}
    }
    

	/**get documents from a directory specified by dirPath.
     * @param dirPath dirPath
     * @return Entity
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     */
    public Entity[] getDocuments(String dirPath) throws RemoteException, DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("getDocuments() "+ dirPath);
		try {

            DBDMSUtility dbdmsUtility = new DBDMSUtility(); 
            Vector list = dbdmsUtility.getFileNames(dirPath);
            Vector entityList = new Vector();

            // Every name is returned as a file entity; this method never yields folders.
            for (int i = 0; i < list.size(); i++) {

                String name = (String)list.get(i);

                entityList.add(new Entity(EntityTypeEnum.eteFILE,name));
            }
            // An empty directory yields a zero-length array, not null.
            Entity[] entity = new Entity[entityList.size()] ;
          
            entityList.copyInto(entity);
            
            return entity;
		} 
        catch (Exception e) 
        {
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_LIST_DIRECTORY,e);
			dof.setParam(0,dirPath);
			dLog.prn("getDocuments :"+dof);
			throw dof;
		}
    }

	/**
	 * Initialise DMSSession Object Environment
	 * @param systemEnv
	 * @throws DmsOperationFailed
	 */
	public static void initDMSSessionObjectEnv(SystemEnvironment systemEnv) throws DmsOperationFailed
	{
		/* load only once */
		if (init) return ;
		try
		{
			sysEnv = systemEnv;
			/* read file locks from db to file locks data structure */
			DmsSessionHelper.loadLockedFileList();
			// Set only after loadLockedFileList returned, so a failed load is never marked as
			// done.
			init = true;
		}
		catch (Exception e)
		{
			DmsOperationFailed dof= null;
			dof= new DmsOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED,e);
			dLog.prn(dof);
			dLog.prn("initDMSSessionObjectEnv :"+dof);
			throw dof;
		}
	}

	/**deletes a File specified by filePath.
     * @param filePath filePath
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     */
    public void deleteFile(String filePath) throws RemoteException, DmsOperationFailed
    {
    	
	 	dLog.prn("deleteFile(filePath:");
        if (DebugLog.TRACE_INF) dLog.prn("deleteFile(filePath:"+filePath+")");
        
        try 
        { 
            if (filePath.length() <= "DB://dmsroot/".length())
            {
                DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.FIND_FILE_FAILED);
                sof.setParam(0, filePath);
                dLog.prn(DebugLog.ERR, "deleteFile: "+sof);
                throw sof;
            }
             
            else if (!dbUtility.recordExists(filePath))
            {
                DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.FIND_FILE_FAILED);
                sof.setParam(0, filePath);
                dLog.prn(DebugLog.ERR, "deleteFile: "+sof);
                throw sof;
            }
                 
        }
        catch(Exception ioex)
        {
			DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DELETE_ATTACHMENT_FAILED, ioex);
			sof.setParam(0, filePath);
			dLog.prn(DebugLog.ERR, "deleteFile: "+sof);
			throw sof;
		}
       
        
        try 
        { 
            String lockedBy="";
    
        	// The record is deleted only when the current user holds the lock (case-insensitive
        	// name match); a lock held by someone else gives 14602, wrapped as 10024. An unlocked
        	// record, or one whose lock owner is empty, is not deleted here.
        	if (dbUtility.isLocked(filePath))
          	{
            	lockedBy= dbUtility.getLockedBy(filePath);
                if ( (lockedBy!= null) && (lockedBy.length() > 0) )
            	{
                   if (!lockedBy.equalsIgnoreCase(userName))
              	   {//throw exception
                     //if current user is not the one who has locked the file
                     DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.LOCKED_FILE);
                     sof.setParam(0, filePath);
                     sof.setParam(1,lockedBy);
                     dLog.prn(DebugLog.ERR, "deleteFile : "+sof);
                     throw sof;
                   }
            	   else  // current user has locked the file
					    dbUtility.deleteRecord(filePath);
          		}	
            }
                 
        }
       catch(Exception e)
       {
			DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DELETE_ATTACHMENT_FAILED, e);
			sof.setParam(0, filePath);
			dLog.prn(DebugLog.ERR, "deleteFile: "+sof);
			throw sof;
       }

        // a db:// path names no local file: the database step above was the delete
        if (filePath.toUpperCase().startsWith("DB://dmsroot".toUpperCase()))
            return;

//To check if the file specified is outside of the DMS structure

        boolean pathInDms= false;
        // Any other path is treated as a local file, which must exist and be a regular file.
        File workingFile = new File(filePath);
      										
        if (!workingFile.exists() || !workingFile.isFile())
        {
			//throw exception
			DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.FIND_FILE_FAILED);
			sof.setParam(0, filePath);
			dLog.prn(DebugLog.ERR, "deleteFile: "+sof);
			throw sof;
        }
        else
        {
			/*
            ...then get the 'path' to that file and immediately find the File
            object associated with it to get the canonical path name 
            associated with it.
            */
			File parentDir = workingFile.getParentFile();
           	String parentPath = workingFile.getParent();
           	try
           	{
				if (parentDir != null )
               		parentPath = parentDir.getCanonicalPath();
			
           		//append a separator to the path (i.e. to make it end with a seperator)
				parentPath += File.separator;
			
           		//normalise the path to forward slashes
				parentPath = DmsSessionHelper.changeBkSlashToFwd(parentPath);

           		// checks the parentDir is out of the DMS structure or not 
           		String[] dmsRoots = getRootDirectories();
				// Both sides end in "/", so matching is by whole directory names: root
				// "/data/dms/" does not match parent "/data/dms2/".
				for (int i=0;i < dmsRoots.length;i++)
				{
					if(dmsRoots[i].charAt(dmsRoots[i].length()-1) != '/')
						dmsRoots[i]+= "/";
					if (parentPath.startsWith(dmsRoots[i])) 
					{
						pathInDms= true;
						break;
					}
				}
			
				/*
				* If the file is not found under any of the configured dmsRoots, 
				* check if the file is found under any of their canonical paths 
				*/
				if(!pathInDms)
				{
					// parentPath is already canonical, so a second pass compares against canonical
					// roots; this catches roots given as relative paths or through links.
					String[] realDmsRoots = getRootDirectories();
					for (int i=0;i < realDmsRoots.length;i++)
					{
						// The root is turned into platform separators before resolving, then back
						// to forward slashes to compare with parentPath.
						realDmsRoots[i] = realDmsRoots[i].replace('/',File.separatorChar);
						File realDmsRootFile = new File(realDmsRoots[i]);
						realDmsRoots[i] = DmsSessionHelper.changeBkSlashToFwd(realDmsRootFile.getCanonicalPath());				
						if(realDmsRoots[i].charAt(realDmsRoots[i].length()-1) != '/')
						realDmsRoots[i]+= "/";
						if (parentPath.startsWith(realDmsRoots[i]))
						{
							pathInDms = true;
							break;
						}
					}
				}
           	}
           	catch (IOException ioex) 
           	{
				//throw exception
				DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DELETE_ATTACHMENT_FAILED, ioex);
				sof.setParam(0, filePath);
				dLog.prn(DebugLog.ERR, "deleteFile: "+sof);
				throw sof;
           	}            
           	if (pathInDms) 
           	{
				try 
				{
					workingFile.delete();
				}
				catch (Exception e) 
				{
					//throw exception
					DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DELETE_ATTACHMENT_FAILED, e);
					sof.setParam(0, filePath);
					dLog.prn(DebugLog.ERR, "deleteFile: "+sof);
					throw sof;
				}
           	}
           	else 
            {
				//throw general exception
				DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DELETE_FILE_LOCATION_NOT_IN_DMS);
				sof.setParam(0, filePath);
				sof.setParam(0, filePath);
				dLog.prn(DebugLog.ERR, "deleteFile: "+sof);
				throw sof;
            }
        }
    }    

	/**opens a file for reading. 
     * @param file file
     * @param sizeInK sizeInK
     * @return returns the fileID from openForReading
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     */
    public int openForReading(String file, int sizeInK) throws RemoteException, DmsOperationFailed
    {
 		if (DebugLog.TRACE_INF) dLog.prn("openForReading:"+file);

		try 
		{
			file = DmsSessionHelper.changeBkSlashToFwd(file);
			int fileId = getNewFileId();
 			dLog.prn("openForReading --File Id" +fileId); 
			// The normalised path is used as both handler names; readFile, writeToFile and
			// closeFile find the handler by the returned fileId.
			RMIFileHandler fh = new RMIFileHandler(userName, file, file, fileId, sizeInK, true, false,true); 
			fileHandlersTable.put(new Integer(fileId), fh);
 			dLog.prn("openForReading Aftre RMI HANdler");
			
			return fileId;
		}
		catch(Exception e)
		{
			DmsOperationFailed dof =  new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_OPEN_FOR_READ_OPERATION,e);
			dof.setParam(0,DmsSessionHelper.changeBkSlashToFwd(file));
			dLog.prn("openForReading :"+dof);
			throw dof;
		}

    }

	/**opens a file for writing. 
     *This also initialises the RMIFileHandler for that file
     * @param file file
     * @param sizeInK sizeInK
     * @param overWrite overWrite
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     * @return fileID
     */
    public  int openForWritting(String file, int sizeInK, boolean overWrite) throws RemoteException, DmsOperationFailed
    {
       if (DebugLog.TRACE_INF) dLog.prn("openForWritting (" + file + ", " + overWrite + " )");
       
       int fileId =-1;
	 	
	   file = DmsSessionHelper.changeBkSlashToFwd(file);
  
       // Without overwrite, an existing record is rejected with 14611. The 14611 thrown inside is
       // caught and recreated with the same code, and a failure of recordExists is reported as
       // 14611 as well.
       if (!overWrite) 
       {
       			try  
       			{
       		   		if (dbUtility.recordExists(file)) 
           	   		{
               			DmsOperationFailed dmse = new DmsOperationFailed(ErrorMessage.DUPLICATE_FILE, file);
                   		dLog.prn(DebugLog.WRN,"openForWritting(): "+ dmse);					
               			throw dmse;
           	   		}
           		}
            	catch(Exception e)
            	{
                  	DmsOperationFailed dmse = new DmsOperationFailed(ErrorMessage.DUPLICATE_FILE, file);
                  	dLog.prn(DebugLog.WRN,"openForWritting(): "+ dmse);					
                  	throw dmse;
            	}
            }   

   	  
           try 
           {
                	// The id is drawn after the existence check, so a rejected request never
                	// reserves an id.
                	fileId = getNewFileId();
               	   	RMIFileHandler fh = new RMIFileHandler(userName, file, file, fileId, sizeInK, false, overWrite,true);
                   	fileHandlersTable.put(new Integer(fileId), fh);	  
                   	return fileId;
           }
           catch(Exception e) 
		   {
           		DmsOperationFailed dof =  new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_OPEN_FOR_WRITE_OPERATION,e);
				dof.setParam(0,DmsSessionHelper.changeBkSlashToFwd(file));
				dLog.prn("openForWritting :"+dof);
				throw dof;
		   }
	
    }    
    
	/**reads from  a file. 
     * @param fileId fileId
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     * @return returns byte[] data.s
     */
    public byte[] readFile(int fileId) throws RemoteException, DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("readFile");
		try 
		{
			// For an unknown fileId the lookup returns null and the call throws a
			// NullPointerException, which is reported as 21908.
			RMIFileHandler fh = (RMIFileHandler)fileHandlersTable.get(new Integer(fileId));
            return fh.readFile();
		}
		catch(Exception e)
		{
			DmsOperationFailed dof =  new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_READ_OPERATION,e);
			dLog.prn("readFile :"+dof);
			throw dof;
		}
    } 
       
	/**write to a file. 
     * @param fileId fileId
     * @param data data
     * @param sizeInk sizeInk
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     */
    public void writeToFile(int fileId, byte[] data, int sizeInk) throws RemoteException, DmsOperationFailed
    {
    	if (DebugLog.TRACE_INF)  dLog.prn("writeToFile");
		try 
		{
			RMIFileHandler fh = (RMIFileHandler)fileHandlersTable.get(new Integer(fileId));
			// An unknown fileId is ignored here without an error, unlike readFile.
			if (fh != null)
			{
				fh.writeToFile(data,sizeInk);
			}

		}
		catch(Exception e)
		{
			DmsOperationFailed dof =  new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_WRITE_OPERATION,e);
			dLog.prn("writeToFile :"+dof);
			throw dof;
		}

    } 
       
    /**closes a file specified by fileId. 
     * @param fileId fileId
     * @param save save
     * @param overWrite overWrite
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     */
    public  void closeFile(int fileId, boolean save, boolean overWrite) throws RemoteException, DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("closeFile");
		String fileName = "";
		try 
		{
			RMIFileHandler fh = (RMIFileHandler)fileHandlersTable.get(new Integer(fileId));
			// For an unknown fileId nothing happens, and fileName stays empty for any error
			// message.
			if (fh != null)
			{
				try
				{
					fh.writeToDb(save, overWrite);
					fileName = fh.getDestFileName();
				}
				finally
				{
					fileHandlersTable.remove(new Integer(fileId));
				}
			}
		}
		catch(Exception e)
		{
			DmsOperationFailed dof =  new DmsOperationFailed(ErrorMessage.UNABLE_TO_CLOSE_FILE,e);
			dof.setParam(0,DmsSessionHelper.changeBkSlashToFwd(fileName));
			dLog.prn("closeFile :"+dof);
			throw dof;
		}

    }    

    /**locks a file specified in the filePath.
     * @param filePath filePath
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     */
    public void lock(String filePath) throws RemoteException, DmsOperationFailed
    {
       if (DebugLog.TRACE_INF) 	dLog.prn("lock(" + filePath + ")");

		try 
		{
			// Locks are recorded under this session's user name; unLock passes the same name.
			DmsSessionHelper.performInternalLockForDb(filePath, userName);
		}
		catch(Exception e)
		{
		DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_LOCK_FILE,e);
		sof.setParam(0,filePath);
		dLog.prn(DebugLog.ERR,"lock: "+sof);
		throw sof;
		}
    }

    /**unlocks a file specified in the filePath.
     * @param filePath filePath
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     */
    public void unLock(String filePath) throws RemoteException, DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) 	dLog.prn("unLock(" + filePath + ")");
        
		try 
		{
			DmsSessionHelper.performInternalUnLockForDb(filePath, userName);
		}
		catch(Exception e)
		{
		DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_UNLOCK_FILE,e);
		sof.setParam(0,filePath);
		dLog.prn(DebugLog.ERR,"unLock: "+sof);
		throw sof;
		}
    }
    
    /**generates new fileId .
     * @return newFileID
     */
    private int getNewFileId(){
    	int fileId = DmsSessionHelper.generateFileID();
		// Draws again until the id is not among the open handlers, so two open files never share
		// an id; this ends only once generateFileID returns a free value.
		while  (fileHandlersTable.get(new Integer(fileId)) != null)
		{
            fileId = DmsSessionHelper.generateFileID();
		}
    	return fileId;
    }
    
    /**checks out a file specified by filePath; not supported, returns null.
     * @param filePath filePath
     * @param mode mode
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     * @return null
     */
    public String checkOut(String filePath, String mode) throws RemoteException, DmsOperationFailed
    {
		if (DebugLog.TRACE_INF) dLog.prn("checkOut() "+filePath+" "+mode);
		
		return null;
    }


  /**checks in a file specified by workfilePath; not supported.
   * @param workFilePath workFilePath
   * @param fileId fileId
   * @throws DmsOperationFailed DmsOperationFailed
   * @throws RemoteException RemoteException
   */
    public void checkIn(String workFilePath, int fileId) throws RemoteException, DmsOperationFailed
    {
		if (DebugLog.TRACE_INF) dLog.prn("checkIn() "+workFilePath+" "+fileId);
    }

    /**gets the read Directory; not supported, returns null.
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     * @return null
     */
    public String getReadDirectory() throws RemoteException, DmsOperationFailed
    {
		return null;
    }

    /**gets the write Directory; not supported, returns null.
     * @throws DmsOperationFailed DmsOperationFailed
     * @throws RemoteException RemoteException
     * @return null
     */
    public String getWriteDirectory() throws RemoteException, DmsOperationFailed
    {
		return null;
    }

  /**inserts a new file; not supported.
   * @throws DmsOperationFailed DmsOperationFailed
   * @throws RemoteException RemoteException
   * @param fileName fileName
   * @param destPath destPath
   * @param overwrite overwrite
   */
    public void checkInNew (String fileName, String destPath, boolean overwrite) throws RemoteException, DmsOperationFailed
    {
	if (DebugLog.TRACE_INF) dLog.prn ("checkInNew() " + fileName + " to " + destPath); 		
    }

//------------------------------------------------------------------------------------------------

    /**creates user directory; nothing to do for the database store.
     * @param userid userid
     * @throws DmsOperationFailed DmsOperationFailed
     */
	private void createUserDirectory(String userid)throws DmsOperationFailed
	{
      if (DebugLog.TRACE_INF)dLog.prn("createUserDirectory()");	
 
	}

  /**destroys a user's directory specified by userid; nothing to do for the database store.
   * @param userid userid
   * @throws DmsOperationFailed DmsOperationFailed
   * @throws RemoteException RemoteException
   */

    public void destroyUserDirectory(String userid) throws RemoteException, DmsOperationFailed
    {
      if (DebugLog.TRACE_INF) dLog.prn("destroyUserDirectory()");
    }   


     /**gets the root directiories.
    * @throws DmsOperationFailed DmsOperationFailed
    * @throws RemoteException RemoteException
    * @return root Directories
    */	

	public String[] getRootDirectories() throws RemoteException, DmsOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("getRootDirectories()");
		// vDMSRoot is comma-separated and empty tokens are skipped; e.g. "C:\dms,D:\docs" gives
		// {"C:/dms", "D:/docs"}.
		StringTokenizer tok = new StringTokenizer(sysEnv.vDMSRoot,",");
		// A new array on each call, so deleteFile can change its entries without touching the
		// configuration.
		String[] root = new String[tok.countTokens()];

		int i=0;
		while (tok.hasMoreTokens()) 
		{
			root[i++] = tok.nextToken().replace('\\','/');
		}
		return root;	
	}
}
