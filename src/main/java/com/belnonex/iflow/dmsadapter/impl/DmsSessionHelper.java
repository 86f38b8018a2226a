package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Helper class, which holds the locked file information
 *
 * 
 */
public class DmsSessionHelper {

    private static DebugLog dLog = new DebugLog("DmsSessionHelper");
    private static Hashtable lockedFilesTable = new Hashtable();
    private static Hashtable fileHandlersTable = new Hashtable();
    private static Random id = new Random();

    /**
     * The static block below replaces this value with the full path under the temp directory,
     * because field initializers run before it.
     */
    private static String lockFileName = SystemEnvironment.vLockFileRecord;
    private static String lockFileNamePath = null;
    private static String dmsTempPath = null;
    private static String binDirPath = null;
    private static String dmsTempDirName = "DmsRoot";
    private static String binDirName = "bin";
    private static String dmsConfigFileName = "DmsCollections.xml";
    private static String dmsConfigFilePath = null;

    /* Builds the DMS paths below the server root and makes sure the temp directory exists */
    static {
        String serverRootDir = SystemEnvironment.vTWFServerRoot;
        // The separator is added only when missing, so a root given with or without a trailing
        // separator yields the same paths.
        if (!serverRootDir.endsWith(File.separator)) {
            serverRootDir = serverRootDir + File.separator;
        }
        dmsConfigFilePath = serverRootDir + binDirName + File.separator + dmsConfigFileName;

        String dirName = serverRootDir + dmsTempDirName;

        File dir = new File(dirName);
        if (!dir.exists() || !dir.isDirectory()) {
            // mkdir creates only the last directory level, and its result is not checked.
            dir.mkdir();
        }

        dmsTempPath = serverRootDir + dmsTempDirName + File.separator;
        lockFileName = dmsTempPath + SystemEnvironment.vLockFileRecord;
    }


    /**
     * Get the path of the DMS collections configuration file
     *
     * @return String
    */
    public static String getDmsConfigFilePath() {

        return dmsConfigFilePath;

    } // end of getDmsConfigFilePath() //

    /**
     * Get the path of the Dms Collection Temporary directory.
     *
     * @return String -the temp dir of dms as a string
    */
    public static String getDmsTempDirPath() {
        return dmsTempPath;
    } // end of getDmsTempDirPath() //



    /**
     * Get the absolute path for the lock files
     *
     * @return String
    */
    public static String getLockFilePath() {
        return lockFileName;
    } // end of getLockFilePath() //


    /**
     * Replace all Back slashs with forward slashs - UNIX type
     *
     * @param filePath   Absolute path of a file
     *
     * @return String - converted file path as a string
    */
    public static String changeBkSlashToFwd(String filePath) {
        if (filePath == null) return ""; // no file name
        // Trimming happens after the replace; for example, " C:\dms\a.txt" becomes "C:/dms/a.txt".
        return filePath.replace('\\', '/').trim();
    } // end of cangeBkSlashToFwd() //


    /**
     * Replace all forward slashs with back slashs - Windows2000 and Windows NT
     *
     * @param filePath   Absolute path of a file
     *
     * @return String - converted file path as a string
    */
    public static String changeFwdSlashToBk(String filePath) {
        if (filePath == null) return ""; // no file name
        return filePath.replace('/', '\\').trim();
    } // end of cangeFwdSlashToBk() //



    /**
     * Get the List of files that are currently being opened by
     * users yet their contents havent exceeded the threshold
     *
     * @return Hashtable presently locked files
    */
    public static Hashtable getLockedFilesList() {
        // This returns the live table, not a copy, so callers' changes affect locking directly;
        // loadLockedFileList swaps in a new table, after which earlier references no longer see
        // updates.
        return lockedFilesTable;
    } // end of getLockedFilesList() //


    /**
     * Get the List of IO Handlers that are currently being opened by
     * users yet their contents havent exceeded the threshold
     *
     * @return Hashtable presently used handlers
    */
    public static Hashtable getFileHandlersList() {
        return fileHandlersTable;
    } // end of getFileHandlersList() //


    /**
     * Loads the list of Locked files with permanent record
     * which indicate that it contains old file name, which is the name of the
     * file in temporary directory(when threshold is not exceeded), new file
     * name, which is a temporary file name - a new name which has a suffix of
     * its time of creation.
     *
     * @throws DmsOperationFailed on failure to create empty list file
    */
    public static void loadLockedFileList() throws DmsOperationFailed {
        if (dLog.TRACE_INF) dLog.prn("loadLockedFileList()");
        try {
            // A missing file keeps the current table; any other read or cast failure is logged and
            // also falls through to rewriting the file.
            FileInputStream fis = new FileInputStream(lockFileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The table read from disk replaces the in-memory one before the records are checked,
            // so a bad record found in the loop leaves the new table in place.
            lockedFilesTable = (Hashtable)ois.readObject();
            ois.close();
            Integer fileId = null;
            Enumeration e = lockedFilesTable.keys();
            while(e.hasMoreElements()) {
                fileId = (Integer)e.nextElement();
                FileRecord record = (FileRecord) lockedFilesTable.get(fileId);

                String destPath = record.checkOutOldFileName;
            } // end of while //
        } catch (FileNotFoundException e) {
            // ignore exception - will create new list file
        } catch (Exception e) {
            // Ignore. We'll create a new one, obsoleting all records
            dLog.prn(DebugLog.WRN, lockFileName + " obsolete version ignored, new version will be created. " + e);
        }
        // The file is always rewritten, so it exists and is in the current format after this call,
        // even when nothing could be read.
        try {
            FileOutputStream fos = new FileOutputStream(lockFileName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(lockedFilesTable);
            oos.flush();
            oos.close();
        }
        catch (Exception e) {
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_UPDATE_LOCKED_FILE_LIST, e);
            dLog.prn(DebugLog.ERR, "loadLockedFileList: " + sof);
            throw sof;
        }
    } // end of loadLockedFileList() //

    /**
     * Internally stores the checked out stated of a document
     *
     * @param relativePath   - actual relative path of a file
     * @param performedBy    - user who requested a lock
     *
     * @throws DmsOperationFailed  if the doc could not be locked
    */
    public static void performInternalLock(
        String relativePath,
        String performedBy) throws DmsOperationFailed {
        dLog.prn(DebugLog.INF, "getInternalLock(" + relativePath + ")");
        try {
            String lockedBy = "";
            Enumeration rec = lockedFilesTable.keys();
            FileRecord record = null;
            boolean found = false;
            Integer prevId = new Integer((-1));
            while(rec.hasMoreElements()) {
                prevId = (Integer)rec.nextElement();
                record = (FileRecord)lockedFilesTable.get(prevId);
                // The path match here is case-sensitive, while the owner comparison below ignores
                // case.
                if(relativePath.equals(record.checkOutOldFileName)) {
                    lockedBy = record.lockBy;
                    found = true;
                    break;
                }
            }
            // determine if file is already locked
            if (lockedBy != null && lockedBy.length() > 0) {
                if (!lockedBy.equalsIgnoreCase(performedBy)) {
                    DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.LOCKED_FILE);
                    sof.setParam(0, relativePath);
                    sof.setParam(1, lockedBy);
                    dLog.prn(DebugLog.ERR, "getInternalLock : "+ sof);
                    throw sof;
                }

                // The same owner locking again leaves the table and the file unchanged.
                return ; // already locked
            }
            // not locked yet. Add the file to the locked list by creating a new record.
            // generate a new key for file to be used in hashtable
            int intId = generateFileID();
            // Ids are redrawn until they are unused, so two records never share a key.
            while (fileIdExists(intId)) {
                intId = generateFileID();
            }
            if (found) {
                // A record for this path with an empty owner is replaced, not kept alongside the
                // new one.
                lockedFilesTable.remove(prevId);
            }
            record = new FileRecord(relativePath, relativePath, performedBy);
            lockedFilesTable.put(new Integer(intId), record);
            // The table is changed in memory before it is persisted, so a failed write leaves the
            // in-memory lock in place.
            createRecord();
            return;

        } catch(Exception e) {
            // The 14602 thrown above is also caught here, so callers receive 14608 with it as the
            // cause.
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_LOCK_FILE, e);
            sof.setParam(0, relativePath);
            dLog.prn(DebugLog.WRN, "getInternalLock : "+ sof);
            throw sof;
        }

    } // end of performInternalLock() //

    /**
     * Internally stores the checked out stated of a document
     *
     * @param relativePath   - actual relative path of a file
     * @param performedBy    - user who requested a lock
     *
     * @throws DmsOperationFailed  if the doc could not be locked
    */
    public static void performInternalLockForDb(
        String relativePath,
        String performedBy) throws DmsOperationFailed {
        dLog.prn(DebugLog.INF, "performInternalLockForDb(" + relativePath + ")");
        DBDMSUtility dbUtility = new DBDMSUtility();
        try {
        InputStream in = null;
            String lockedBy = "";
            // A path with no database record returns without locking, and a lock held by the same
            // user is left as it is.
            if(dbUtility.recordExists(relativePath)){
            //Determine if file is already locked
                if((dbUtility.isLocked(relativePath))) {
                    lockedBy = dbUtility.getLockedBy(relativePath);
                    if (lockedBy != null && lockedBy.length() > 0) {
                        if (!lockedBy.equalsIgnoreCase(performedBy)) {
                            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.LOCKED_FILE);
                            sof.setParam(0, relativePath);
                            sof.setParam(1, lockedBy);
                            dLog.prn(DebugLog.ERR, "performInternalLockForDb : "+ sof);
                            throw sof;
                        }
                    }
                }
                else {
                    dbUtility.lockFile(relativePath,performedBy);
                }
            }
            return;

        } catch(Exception e) {
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_LOCK_FILE, e);
            sof.setParam(0, relativePath);
            dLog.prn(DebugLog.WRN, "performInternalLockForDb : "+ sof);
            throw sof;
        }

    } // end of performInternalLockForDb() //

    /**
     * Internally UnLocks the checked out stated of a document
     *
     * @param relativePath   - actual relative path of a file
     * @param performedBy    - user who requested an unlock
     *
     * @throws DmsOperationFailed  if the doc could not be unlocked
    */
    public static void performInternalUnLock(
        String relativePath,
        String performedBy) throws DmsOperationFailed {
        dLog.prn(DebugLog.INF, "getInternalUnLock(" + relativePath + ")");
        try {
            String lockedBy = "";
            Enumeration rec = lockedFilesTable.keys();
            FileRecord record = null;
            Integer prevId = new Integer((-1));
            while(rec.hasMoreElements()) {
                prevId = (Integer)rec.nextElement();
                record = (FileRecord)lockedFilesTable.get(prevId);
                // The path match here ignores case, while the owner comparison below is
                // case-sensitive.
                if(relativePath.equalsIgnoreCase(record.checkOutOldFileName)) {
                    lockedBy = record.lockBy;
                    break;
                }
            } // end of while //
            // A path that is not found, or has no owner, makes this a no-op.
            if (lockedBy != null && lockedBy.length() > 0) {
                if (!lockedBy.equals(performedBy)) {
                    DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.LOCKED_FILE);
                    sof.setParam(0, relativePath);
                    sof.setParam(1, lockedBy);
                    dLog.prn(DebugLog.ERR, " getInternalUnLock: " + sof);
                    throw sof;
                }
                lockedFilesTable.remove(prevId);
                createRecord();
            } // file locked by self //
            return;
        } catch(Exception e) {
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_UNLOCK_FILE, e);
            sof.setParam(0, relativePath);
            dLog.prn(DebugLog.ERR, "lock: " + sof);
            throw sof;
        }

    } // end of performInternalUnLock() //



    /**
     * Internally UnLocks the checked out stated of a document
     *
     * @param relativePath   - actual relative path of a file
     * @param performedBy    - user who requested an unlock
     *
     * @throws DmsOperationFailed  if the doc could not be unlocked
    */
    public static void performInternalUnLockForDb(String relativePath, String performedBy) throws DmsOperationFailed {
        dLog.prn(DebugLog.INF, "performInternalUnLockForDb(" + relativePath + ")");
        try {
            DBDMSUtility dbUtility = new DBDMSUtility();
            String lockedBy = "";
            boolean isLockedBy = false;
            // The call does nothing unless a record exists and it is currently locked.
            if((dbUtility.recordExists(relativePath))&&(dbUtility.isLocked(relativePath))) {
                isLockedBy = dbUtility.isLockedBy(relativePath,performedBy);
                if (isLockedBy == false) {
                    DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.LOCKED_FILE);
                    sof.setParam(0, relativePath);
                    sof.setParam(1, lockedBy);
                    dLog.prn(DebugLog.ERR, " performInternalUnLockForDb: " + sof);
                    throw sof;
                }
                dbUtility.unLockFile(relativePath);
            }
            return;
        } catch(Exception e) {
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_UNLOCK_FILE, e);
            sof.setParam(0, relativePath);
            dLog.prn(DebugLog.ERR, "performInternalUnLockForDb: " + sof);
            throw sof;
        }

    } // end of performInternalUnLockForDb() //

    /**
    * Creates the Modified record file
    *
    * @throws DmsOperationFailed  if the list file couldn't be created
    */
    public static void createRecord() throws DmsOperationFailed {
        if (dLog.TRACE_INF) dLog.prn("createRecord()");
        try {
            // Each call overwrites the whole file with the full table.
            FileOutputStream fos = new FileOutputStream(lockFileName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(lockedFilesTable);
            oos.flush();
            oos.close();
        } catch(Exception e) {
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_UPDATE_LOCKED_FILE_LIST, e, lockFileName);
            dLog.prn(DebugLog.ERR, "createRecord: " + sof);
            throw sof;
        }
    } // end of createRecord() //


    /**
    *  file copy
    *
    * @param sourceFile - source file name
    * @param destPath -destination file name
    *
    * @throws DmsOperationFailed  if document could not be copied
    */
    public static void fileCopy(String sourceFile, String destPath) throws DmsOperationFailed {
        if (dLog.TRACE_INF) dLog.prn( "Copying file '" + sourceFile + "' to '" + destPath + "'");
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File inputFile = new File(sourceFile);
            // canRead is checked first, so an unreadable source fails with 14607 before any output
            // file is created.
            if(!inputFile.canRead()) {
                DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.OPEN_INPUT_FILE_FAILED, sourceFile);
                dLog.prn(DebugLog.ERR,"fileCopy: "+sof);
                throw sof;
            }

            fis = new FileInputStream(inputFile);
            int bytes_read;
            byte[] buffer = new byte[4096];

            File outputFile = new File(destPath);

            // An existing destination is truncated and overwritten.
            fos = new FileOutputStream(outputFile);
            while((bytes_read = fis.read(buffer)) != -1) {
                fos.write(buffer, 0 , bytes_read);
            }
            return;
        } catch(FileNotFoundException nf) {
            // A FileNotFoundException from opening the destination is also reported under the
            // source name.
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.FIND_FILE_FAILED,sourceFile);
            dLog.prn(DebugLog.ERR,"fileCopy: "+sof);
            throw sof;
        } catch (Exception e) {
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.COPY_FILE_FAILED, destPath);
            dLog.prn(DebugLog.ERR,"fileCopy: "+sof);
            throw sof;
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
                // An exception thrown here replaces any exception already on its way out of the
                // try block.
                DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.COPY_FILE_FAILED, destPath);
                dLog.prn(DebugLog.ERR,"fileCopy: "+sof);
                throw sof;
            }
        } // end of try-catch //
    } // end of fileCopy() //


    /**
     * Get the extension of a file
    *
    * @param file   file name
    * @return Extension of the file
    */
    public static String getExtension(String file) {
        if (dLog.TRACE_INF) dLog.prn("getExtension() " + file);
        String extension = "";
        StringTokenizer t = new StringTokenizer(file, ".");
        // An extension exists only when there are at least two dot-separated tokens: "a.tar.gz"
        // gives "gz", while "readme", ".bashrc" and "a." give "".
        if(t.countTokens() > 1) {
            while(t.hasMoreTokens()) {
                extension = t.nextToken();
            }
        }
        return extension;
    } // end of getExtension() //

    /**
     * Get the raw name of a file
    *
    * @param file   file name with directory name
    * @return String
    */
    public static String getPreFileName(String file) {
        if (dLog.TRACE_INF) dLog.prn("getPreFileName() " + file);
        String fileName = "";
        // Every character of the separator string acts as a delimiter, and empty tokens are
        // skipped.
        StringTokenizer t = new StringTokenizer(file,
                            SystemEnvironment.vDMSFileSeparator);
        while(t.hasMoreTokens()) {
            fileName = t.nextToken();
        }
        StringTokenizer tn = new StringTokenizer(fileName, ".");
        // This keeps the text before the first dot: with "/" as separator, "docs/report.v2.pdf"
        // gives "report", and ".bashrc" gives "bashrc"; an empty name throws
        // NoSuchElementException.
        fileName = tn.nextToken();
        return fileName;
    } // end of getPreFileName() //

    /**
     * Creates a new file name from the existing file name,
     * creates a time stamp in ddMMMyyyyHHmmss format as a log value and appends to file name
     *
     * @param file old file name
     * @return String - a new generated file name
    */
    public static String createNewFileName(String file) {
        if (dLog.TRACE_INF) dLog.prn("createNewFileName() " + file);
        String newFileName = getPreFileName(file);
        Date todaysDate = new Date();
        // The month text follows the default locale, and two calls within the same second return
        // the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyyHHmmss");
        String ext = getExtension(file);
        String newExt = "";
        if(ext != null && ext.length() > 0) {
            newExt = "." + ext;
        }
        // Middle parts are dropped: "a.b.c" becomes "a" plus the stamp plus ".c".
        newFileName = newFileName + sdf.format(todaysDate)+newExt;
        return newFileName;
    } // end of createNewFileName() //

    /**
     * Whether the OS is of type UNIX
     *
     * @return boolean if tru -UNIX type
    */
    public static boolean isOSUnix() {
        return (File.separator.equals("/"));
    } // isOSUnix() //

   /**
        * generates a FileId
    *
    * @return int file id
   */
   public static int generateFileID() {
        int i = id.nextInt();
        if (i < 0) {
            // Negative draws are flipped so that keys are normally non-negative.
            i *= -1;
        }
        return i;
    } // generateFileID() //

    /**
     * Whether a file is present in the file list
    *
    * @param fileId int file id
    * @return boolean if true file present
    */
    public static boolean fileIdExists(int fileId) {
        return lockedFilesTable.containsKey(new Integer(fileId));
    } // fileIdExists() //
} // end of class DmsSessionHelper //
