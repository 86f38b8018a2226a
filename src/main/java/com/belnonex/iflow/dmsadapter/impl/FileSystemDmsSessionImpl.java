/*
 * Exposes a directory tree on the local file system as a document store to remote callers. It
 * lists directories, deletes files and opens files for writing only under the configured root
 * paths, streams file contents through numbered handlers, and passes lock and check-in bookkeeping
 * to DmsSessionHelper. Each open call registers an RMIFileHandler under a fresh integer id in the
 * table obtained from DmsSessionHelper. readFile and writeToFile look the handler up by that id,
 * and closeFile finishes and removes it, so callers go open, then read or write, then close. The
 * root list comes from a static environment set once by initDMSSessionObjectEnv, which the
 * constructor calls.
 */
package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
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

public class
    FileSystemDmsSessionImpl
implements
    DmsSession
{
    /**
     * Shared by every instance in the JVM; set by initDMSSessionObjectEnv and read by
     * getRootDirectories, which fails with a NullPointerException if it is still null.
     */
    private static SystemEnvironment  sysEnv;
    private static DebugLog           dLog            = new DebugLog("FileSystemDmsSessionImpl");
    /**
     * Becomes true only after the locked-file list has loaded, so a failed load lets the next
     * session retry the whole static setup.
     */
    private static boolean            init            = false;

    /**
     * Passed as the owner to every RMIFileHandler and to the lock and unlock helpers.
     */
    private        String             userName;
    private        String             password;
    /**
     * Maps Integer file ids to open RMIFileHandler objects; getNewFileId consults it so a live id
     * is never handed out twice, and closeFile removes entries.
     */
    private        Hashtable          fileHandlersTable;
    private        Properties         props;

  public
    FileSystemDmsSessionImpl(long clientId, String userId, String pwd, Properties p)
    throws
        RemoteException,    // Required by RMI
        DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("FileSystemDmsSessionImpl");
        // Any failure here, including a failed static initialization, is rethrown as
        // UNABLE_TO_START_DMS_SESSION with the original exception as cause.
        try
        {
                // Save user name and password
            userName = userId;
            password = pwd;
                // Get the table of the open file handlers
            fileHandlersTable = DmsSessionHelper.getFileHandlersList();
            props = p;
            createUserDirectory(userId);
            // After the first successful session this returns at once, so the environment passed
            // by later sessions is ignored.
            initDMSSessionObjectEnv(com.belnonex.iflow.dmsadapter.Env.sysEnv);
        }
        catch (Exception e)
        {
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_START_DMS_SESSION, e);
            dLog.prn(DebugLog.ERR, "getDocuments: " + sof);
            throw sof;
        }
    }


    /**
     * Returns one Entity per immediate child of the directory, tagged file or directory, in the
     * order File.list gives them; a directory holding a.txt and folder sub yields a file entity
     * and a directory entity.
     */
    public Entity[]
    getDocuments(String dirPath)
    throws
        RemoteException,    // Required by RMI
        DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("getDocuments() " + dirPath);
        try
        {
            dirPath = DmsSessionHelper.changeBkSlashToFwd(dirPath);
            File    file = new File (dirPath);
            String[] list = file.list();

            // File.list returns null when the path is not a readable directory; the INVALID_PATH
            // error thrown here is caught below and wrapped again as UNABLE_TO_LIST_DIRECTORY.
            if (list == null)
            {
                DmsOperationFailed dmop = new DmsOperationFailed(ErrorMessage.INVALID_PATH);
                dmop.setParam(0, dirPath);
                throw dmop;
            }

            Vector entityList = new Vector();
            for(int i=0;i<list.length;i++)
            {
                // Each child is rebuilt from the normalized directory path so isFile and
                // isDirectory test the actual entry; entries that are neither are only traced and
                // left out of the result.
                File listFile = new File(dirPath+File.separator+list[i]);
                if (listFile.isFile())
                {
                    entityList.add(new Entity(EntityTypeEnum.eteFILE, list[i]));
                }
                else if (listFile.isDirectory())
                {
                    entityList.add(new Entity(EntityTypeEnum.eteDIR, list[i]));
                }
                else
                {
                    if (DebugLog.TRACE_INF) dLog.prn("getDocuments() Failed to recognize type file/directory  " + dirPath+File.separator+list[i]);
                }
            }

            // An empty directory gives a zero-length array, not null.
            Entity[] e = new Entity[entityList.size()];
            entityList.copyInto(e);

            return e;
        }
        catch (Exception e)
        {
            DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_LIST_DIRECTORY, e);
            dof.setParam(0,dirPath);
            dLog.prn("getDocuments :" + dof);
            throw dof;
        }
    }


    /**
     * Runs the static setup until it succeeds once; after that every call returns immediately,
     * whatever environment is passed.
     */
    public static void
    initDMSSessionObjectEnv(SystemEnvironment systemEnv)
    throws DmsOperationFailed
    {
        if (init) return;

        try
        {
            sysEnv = systemEnv;
            // If this throws, sysEnv has already been replaced but init stays false, and the error
            // surfaces as DMSADAPTER_INITIALIZATION_FAILED.
            DmsSessionHelper.loadLockedFileList();
            init = true;
        }
        catch (Exception e)
        {
          DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED, e);
          dLog.prn(dof);
          dLog.prn("initDMSSessionObjectEnv :" + dof);
          throw dof;
        }
    }


    /**
     * Deletes a regular file only when its canonical parent directory starts with one of the DMS
     * roots. The first pass compares against the roots as configured; the second canonicalizes
     * each root, so a root given as a relative path or through a link still matches. Missing paths
     * and directories end in FIND_FILE_FAILED.
     */
    public void
    deleteFile(String filePath)
    throws
        RemoteException,    // Required by RMI
        DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("deleteFile(filePath:"+filePath+")");

        // Check whether File is in DMS
        boolean pathInDms = false;
        File workingFile = new File(filePath);

        // Does the file even exists?
        if ((workingFile.exists()) && (workingFile.isFile()))
        {
            // Check if this is a file within the DMS storage
            File parentDir  = workingFile.getParentFile();
            String parentPath = workingFile.getParent();
            try
            {
                // The canonical path resolves "." and ".." parts, so a name like
                // /data/dms/../etc/x is judged by where it really lies.
                if (parentDir != null)
                    parentPath = parentDir.getCanonicalPath();

                // The trailing separator keeps the prefix test on directory boundaries: file
                // /data/dms/x.txt gives "/data/dms/", which starts with root "/data/dms/", while
                // /data/dms2/y gives "/data/dms2/", which does not.
                parentPath += File.separator;
                parentPath   = DmsSessionHelper.changeBkSlashToFwd(parentPath);
                // getRootDirectories builds a new array on each call, so padding its entries below
                // leaves the configured value unchanged.
                String[] dmsRoots = getRootDirectories();

                for (int i = 0; i < dmsRoots.length; i++)
                {
                    if (dmsRoots[i].charAt(dmsRoots[i].length() - 1) != '/')
                        dmsRoots[i] += "/";

                    if (parentPath.startsWith(dmsRoots[i]))
                    {
                       // Apparently the file is in the DMS
                       pathInDms = true;
                       break;
                    }
                }
            }
            catch (IOException ioex)
            {
                DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DELETE_ATTACHMENT_FAILED, ioex);
                sof.setParam(0, filePath);
                dLog.prn(DebugLog.ERR, "deleteFile: " + sof);
                throw sof;
            }

            // Try again, now with the expansion of ROOT_DIRS through the canonical path
            try
            {
                // Runs only when the plain comparison found no match; pathInDms is never reset
                // once true.
                if (pathInDms == false)
                {
                    String[] realDmsRoots = getRootDirectories();
                    for (int i = 0; i < realDmsRoots.length; i++)
                    {
                        // Slashes go back to the platform separator before the File is built, and
                        // the canonical result is normalized again so it compares with the
                        // forward-slash form of parentPath.
                        realDmsRoots[i] = realDmsRoots[i].replace('/', File.separatorChar);
                        File realDmsRootFile = new File(realDmsRoots[i]);

                        realDmsRoots[i] = DmsSessionHelper.changeBkSlashToFwd(realDmsRootFile.getCanonicalPath());

                        if (realDmsRoots[i].charAt(realDmsRoots[i].length() - 1) != '/')
                            realDmsRoots[i] += "/";

                        if (parentPath.startsWith(realDmsRoots[i]))
                        {
                       		 // Apparently the file is in the DMS
                            pathInDms = true;
                            break;
                        }
                    }
                }
            }
            catch (IOException ioex)
            {
                DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DELETE_ATTACHMENT_FAILED, ioex);
                sof.setParam(0, filePath);
                dLog.prn(DebugLog.ERR, "deleteFile: " + sof);
                throw sof;
            }

            if (pathInDms)
            {
                // Finally delete the file
                try
                {
                    // File.delete signals failure by returning false; turning that into an
                    // IOException routes it to the DELETE_ATTACHMENT_FAILED report below.
                    if (!workingFile.delete())
                        throw new IOException(filePath);
                }
                catch (Exception e)
                {
                    DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DELETE_ATTACHMENT_FAILED, e);
                    sof.setParam(0, filePath);
                    dLog.prn(DebugLog.ERR, "deleteFile: " + sof);
                    throw sof;
                }
            }
            else
            {
               // Refuse to delete a file outside the DMS roots
               DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DELETE_FILE_LOCATION_NOT_IN_DMS);
               sof.setParam(0, filePath);
               sof.setParam(0, filePath);
               dLog.prn(DebugLog.ERR, "deleteFile: " + sof);
               throw sof;
            }
        }
        else
        {
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.FIND_FILE_FAILED);
            sof.setParam(0, filePath);
            dLog.prn(DebugLog.ERR, "deleteFile: " + sof);
            throw sof;
        }
    }


    /**
     * Registers a read-mode handler for the normalized path, using it as both source and
     * destination name, and returns the id that readFile and closeFile take; no root check is
     * applied.
     */
    public int
    openForReading(String file, int sizeInK)
    throws
        RemoteException,    // Required by RMI
        DmsOperationFailed
    {
        // Allow readin from any FileSystem including Windows
        if (DebugLog.TRACE_INF) dLog.prn("openForReading");

        try
        {
            file = DmsSessionHelper.changeBkSlashToFwd(file);
            int fileId = getNewFileId();
            RMIFileHandler fh = new RMIFileHandler(
                                   userName,
                                   file,
                                   file,
                                   fileId,
                                   sizeInK,
                                   true,   // read   mode
                                   false   // overwrite
                               );
            // The entry stays in the table until closeFile removes it.
            fileHandlersTable.put(new Integer(fileId), fh);

            return fileId;
        }
        catch (Exception e)
        {
          DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_OPEN_FOR_READ_OPERATION, e);
          dof.setParam(0, DmsSessionHelper.changeBkSlashToFwd(file));
          dLog.prn("openForWritting :" + dof);
          throw dof;
        }
    }


    /**
     * Checks, in order, that the target's canonical parent lies under a root, that the file does
     * not exist when overWrite is false, and only then registers a write-mode handler and returns
     * its id.
     */
    public int
    openForWritting(String file, int sizeInK, boolean overWrite)
    throws
        RemoteException,    // Required by RMI
        DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("openForWritting (" + file + ", " + overWrite + " )" );

        int fileId = -1;

        file = DmsSessionHelper.changeBkSlashToFwd(file);

        // Refuse to write a file outside the DMS roots, as deleteFile refuses to delete one
        boolean pathInDms = false;
        try
        {
            // The target itself need not exist; for /data/dms/new/../a.txt the canonical parent is
            // /data/dms.
            File parentDir = new File(file).getCanonicalFile().getParentFile();
            String[] dmsRoots = getRootDirectories();
            // Path.startsWith compares whole name elements, so /data/dms2 is not under /data/dms
            // without any separator padding; root entries are trimmed here, and a null parent
            // never matches.
            for (int i = 0; i < dmsRoots.length && parentDir != null && !pathInDms; i++)
                pathInDms = parentDir.toPath().startsWith(new File(dmsRoots[i].trim()).getCanonicalFile().toPath());
        }
        catch (IOException ioex)
        {
            // The loop stops at the first match, so a canonicalization failure always leaves
            // pathInDms false and ends in the refusal below.
            dLog.prn(DebugLog.ERR, "openForWritting(): " + ioex);
        }
        if (!pathInDms)
        {
            DmsOperationFailed dmse = new DmsOperationFailed(ErrorMessage.CHECK_IN_LOCATION_NOT_IN_DMSROOT, file);
            dLog.prn(DebugLog.ERR, "openForWritting(): " + dmse);
            throw dmse;
        }

        // With overWrite false an existing file raises DUPLICATE_FILE before any handler or id is
        // created.
        if(overWrite == false)
        {
            File tmpFile = new File(file);
            if (tmpFile.exists())
            {
                DmsOperationFailed dmse = new DmsOperationFailed(ErrorMessage.DUPLICATE_FILE, file);
                dLog.prn(DebugLog.WRN, "openForWritting(): " + dmse);
                throw dmse;
            }
        }

        try
        {
            fileId = getNewFileId();
            RMIFileHandler fh = new RMIFileHandler(
                                   userName,
                                   file,
                                   file,
                                   fileId,
                                   sizeInK,
                                   false, // read mode
                                   overWrite
                               );
            fileHandlersTable.put(new Integer(fileId), fh);

            return fileId;
        }
        catch (Exception e)
        {
          DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_OPEN_FOR_WRITE_OPERATION, e);
          dof.setParam(0,DmsSessionHelper.changeBkSlashToFwd(file));
          dLog.prn("openForWritting :" + dof);
          throw dof;
        }
    }


    /**
     * Returns what the handler's readFile yields for this call; an unknown id gives a null
     * handler, and the resulting NullPointerException is wrapped as
     * UNABLE_TO_PERFORM_READ_OPERATION.
     */
    public byte[]
    readFile(int fileId)
    throws
        RemoteException,    // Required by RMI
        DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("readFile");

        try
        {
            RMIFileHandler fh = (RMIFileHandler)fileHandlersTable.get(new Integer(fileId));
            return fh.readFile();
        }
        catch (Exception e)
        {
            DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_READ_OPERATION, e);
            dLog.prn("readFile :" + dof);
            throw dof;
        }
    }


    /**
     * Unlike readFile, an unknown id is ignored and the call returns normally; sizeInk is passed
     * through to the handler.
     */
    public void
    writeToFile(int fileId, byte[] data, int sizeInk)
    throws
        RemoteException,    // Required by RMI
        DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("writeToFile");

        try
        {
            RMIFileHandler fh = (RMIFileHandler)fileHandlersTable.get(new Integer(fileId));
            if (fh != null)
                fh.writeToFile(data, sizeInk);
        }
        catch (Exception e)
        {
            DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_WRITE_OPERATION, e);
            dLog.prn("writeToFile :" + dof);
            throw dof;
        }
    }


    /**
     * An unknown id is a no-op. If the handler's close throws, fileName is still empty in the
     * error and the handler stays registered.
     */
    public void
    closeFile(int fileId, boolean save, boolean overWrite)
    throws
        RemoteException,    // Required by RMI
        DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("closeFile");

        String fileName = "";
        try
        {
            RMIFileHandler fh = (RMIFileHandler)fileHandlersTable.get(new Integer(fileId));
            if (fh != null)
            {
                fh.closeFile(save, overWrite);
                fileName = fh.getDestFileName();
                // Removal happens only after a successful close, which frees this id for
                // getNewFileId.
                fileHandlersTable.remove(new Integer(fileId));
            }
        }
        catch (Exception e)
        {
            DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_CLOSE_FILE, e);
            dof.setParam(0, DmsSessionHelper.changeBkSlashToFwd(fileName));
            dLog.prn("closeFile :" + dof);
            throw dof;
        }
    }


    /**
     * The lock is recorded under this session's user name; any failure becomes UNABLE_TO_LOCK_FILE
     * carrying the path.
     */
    public void
    lock(String filePath)
    throws
        RemoteException,
        DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("lock(" + filePath + ")");

        try
        {
            DmsSessionHelper.performInternalLock(filePath, userName);
        }
        catch (Exception e)
        {
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_LOCK_FILE, e);
            sof.setParam(0, filePath);
            dLog.prn(DebugLog.ERR, "lock: " + sof);
            throw sof;
        }
    }


    /**
     * Uses the same user name as lock, and any failure becomes UNABLE_TO_UNLOCK_FILE carrying the
     * path.
     */
    public void
    unLock(String filePath)
    throws
        RemoteException,
        DmsOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("unLock(" + filePath + ")");

        try
        {
            DmsSessionHelper.performInternalUnLock(filePath, userName);
        }
        catch (Exception e)
        {
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_UNLOCK_FILE, e);
            sof.setParam(0, filePath);
            dLog.prn(DebugLog.ERR, "unLock: " + sof);
            throw sof;
        }
    }


  /**
   * Draws ids from DmsSessionHelper until one is not a key in the handler table, so an open
   * handler is never replaced.
   */
  private int
  getNewFileId()
  {
      int fileId = DmsSessionHelper.generateFileID();
      while (fileHandlersTable.get(new Integer(fileId)) != null)
      {
          fileId = DmsSessionHelper.generateFileID();
      }

      return fileId;
  }


  /**
   * Only traces the call; callers always get null and nothing is checked out.
   */
  public String
  checkOut(String file, String mode)
  throws
     RemoteException,
     DmsOperationFailed
  {
      if (DebugLog.TRACE_INF) dLog.prn("checkOut() " + file + " " + mode);

      return null;
  }


  /**
   * Finds the check-out record by fileId; path serves only for tracing and the error text. With no
   * record, a warning is logged and the method returns normally without throwing.
   */
  public void
  checkIn(String path, int fileId)
  throws RemoteException, DmsOperationFailed
  {
      if (DebugLog.TRACE_INF) dLog.prn("checkIn() " + path + " " + fileId);

      path = DmsSessionHelper.changeBkSlashToFwd(path);

      Integer         fileID = new Integer(fileId);
      FileRecord      record = (FileRecord)DmsSessionHelper.getLockedFilesList().get(fileID);

      if (record == null)
      {
           DmsOperationFailed sof =
             new DmsOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND,
                                    path + fileId);
          dLog.prn(DebugLog.WRN, "checkIn: " + sof);
      }
      else
      {
          String srcPath  = record.checkOutOldFileName;
          String destPath = record.checkOutNewFileName;

          // fileCopy gets the record's new name first and old name second; the file at the new
          // name is then deleted, and the result of delete is not checked.
          DmsSessionHelper.fileCopy(destPath, srcPath);
          File f = new File(destPath);
          f.delete();

          // The record is removed before createRecord runs, so that call sees the list without
          // this id.
          DmsSessionHelper.getLockedFilesList().remove(fileID);
          DmsSessionHelper.createRecord();
      }
  }/* checkIn */


  /**
   * No directory is provided; callers always get null.
   */
  public String
  getReadDirectory()
  throws
     RemoteException,
     DmsOperationFailed
  {
      return null;
  }

  /**
   * As with getReadDirectory, callers always get null.
   */
  public String
  getWriteDirectory()
  throws
     RemoteException,
     DmsOperationFailed
  {
      return null;
  }



  /**
   * Only traces; no file is copied or created.
   */
  public void
  checkInNew(String fileName, String destPath, boolean overwrite)
  throws
     RemoteException,
     DmsOperationFailed
  {
      if (DebugLog.TRACE_INF) dLog.prn("checkInNew() " + fileName + " to " + destPath);
  }/* checkInNew */

  /**
   * Hook for the iFlow user's home directory; the file system DMS only
   * traces the call.
   */
  private void
  createUserDirectory(String userid)
  throws
     DmsOperationFailed
  {
      if (DebugLog.TRACE_INF) dLog.prn("createUserDirectory()");
  }/* createUserDirectory */

  /**
   * Hook for removing the user's home directory; the file system DMS only
   * traces the call.
   * @param userid the user name of the user
   * @exception java.rmi.RemoteException Required by RMI
   * @exception com.belnonex.iflow.common.exceptions.DmsOperationFailed
   */
  public void
  destroyUserDirectory(String userid)
  throws
     RemoteException,
     DmsOperationFailed
  {
      if (DebugLog.TRACE_INF) dLog.prn("destroyUserDirectory()");
  }/* destroyUserDirectory */

  /**
   * This function returns the list of the configured DMS root paths
   */
  public String[]
  getRootDirectories()
  throws
     RemoteException,
     DmsOperationFailed
  {
      if (DebugLog.TRACE_INF) dLog.prn("getRootDirectories()");
      // Determine the tokens, the multiple base paths for DMS are delimited by ','
      SystemEnvironment sysEnv  = FileSystemDmsSessionImpl.sysEnv;
      // The root setting is split on commas. StringTokenizer drops empty tokens and does not trim,
      // so "C:\dms,,  D:\docs" gives "C:/dms" and "  D:/docs", whose leading spaces defeat the
      // prefix tests in deleteFile but not the trimmed ones in openForWritting.
      StringTokenizer   tok     = new StringTokenizer(sysEnv.vDMSRoot, ",");
      String            root[]  = new String[tok.countTokens()];
      int               i       = 0;

      // Store the DMS Root directories from the sysEnv and transform potential backslashes
      // into slashes
      while (tok.hasMoreTokens())
          root[i++] = tok.nextToken().replace('\\', '/');

      return root;
  }

}
