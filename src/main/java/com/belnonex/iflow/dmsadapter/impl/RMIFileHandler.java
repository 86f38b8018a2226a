package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * RMIFileHandler is responsible for reading/writing chunks of data.<br> 
 */
public class RMIFileHandler {

	private Vector fileReadContents = new Vector();
	private Vector fileWriteContents = new Vector(); 	
	private String srcFile = null;			
	private String destFile = null;
	private static DebugLog dLog = new DebugLog("RMIFileHandler");
  	private String userName = null;
  	DBDMSUtility dbUtility = new DBDMSUtility();
	/**
	 * Constructor that does the following:<br>
	 * 1.assigns the source and destination file names<br>
	 * 2.when opened for read, reads the specified file by calling readFileContetnts()<br> 
	 * @param userName name of the user (only traced)
	 * @param srcFileName name of the source file (i.e., read iff open-for-read is true)
	 * @param destFileName name of the destination file
	 * @param fileId identifies this file handler (only traced)
	 * @param sizeInK the size (in KB) of chunk of data to be read
	 * @param isOpenForRead determines whether this file handler is opened for read or write
	 * @param overwrite only traced
	 */
	public RMIFileHandler(String userName, String srcFileName, String destFileName, int fileId, int sizeInK, boolean isOpenForRead, boolean overwrite) throws DmsOperationFailed {

		if (DebugLog.TRACE_INF) {
			dLog.prn("RMIFileHandler("+userName+", "+srcFileName+", "+destFileName+", "+fileId+", "+sizeInK+", "+isOpenForRead+", "+overwrite+")");
		}
		
		srcFile = srcFileName;
		destFile = destFileName;		

		if (isOpenForRead) {
			File tmpFile = new File(srcFile);
			if (!tmpFile.exists()) {
				DmsOperationFailed dmse = new DmsOperationFailed(ErrorMessage.FIND_FILE_FAILED, srcFile);
				dLog.prn(DebugLog.ERR, "RMIFileHandler(): " + dmse);
				throw dmse;
			}
			readFileContetnts(sizeInK * 1024);
			
		}
	}
	
	/**
   * Constructor that does the following:<br>
   * 1.assigns the user name and the source and destination file names<br>
   * 2.when opened for read, reads the specified file or DB record<br> 
   * @param userName name of the user writing DB records
   * @param srcFileName name of the source file (i.e., read iff open-for-read is true)
   * @param destFileName name of the destination file
   * @param fileId identifies this file handler (only traced)
   * @param sizeInK the size (in KB) of chunk of data to be read
   * @param isOpenForRead determines whether this file handler is opened for read or write
   * @param overwrite only traced
   * @param isForDB specifies the file as a DBfile
   */
  public RMIFileHandler(String userName, String srcFileName, String destFileName, int fileId, int sizeInK, boolean isOpenForRead, boolean overwrite, boolean isForDB) throws DmsOperationFailed {

    if (DebugLog.TRACE_INF) {
      dLog.prn("RMIFileHandler("+userName+", "+srcFileName+", "+destFileName+", "+fileId+", "+sizeInK+", "+isOpenForRead+", "+overwrite+", "+isForDB+")");
    }
    this.userName = userName;
    srcFile = srcFileName;
    destFile = destFileName;    

    if (isForDB && isOpenForRead){
      boolean isRecordExists = true;
      try{
        isRecordExists = dbUtility.recordExists(srcFile);

        //check if record exists 
        if (!isRecordExists){
          DmsOperationFailed dmse = new DmsOperationFailed(ErrorMessage.FIND_FILE_FAILED, srcFile);
          dLog.prn(DebugLog.ERR, "RMIFileHandler(): " + dmse);
          throw dmse;
        }
      }catch(Exception e){
        DmsOperationFailed dmse = new DmsOperationFailed(ErrorMessage.FIND_FILE_FAILED, srcFile);
        dLog.prn(DebugLog.ERR, "RMIFileHandler(): " + dmse);
        throw dmse;
      }
      readFileContentsFromDb(sizeInK * 1024);
    }else if (isOpenForRead) {
      File tmpFile = new File(srcFile);
      if (!tmpFile.exists()) {
        DmsOperationFailed dmse = new DmsOperationFailed(ErrorMessage.FIND_FILE_FAILED, srcFile);
        dLog.prn(DebugLog.ERR, "RMIFileHandler(): " + dmse);
        throw dmse;
      }
      readFileContetnts(sizeInK * 1024);
      
    }
  }

	
	/**
	 * Reads a (chunk of) data bytes from the specified source file.<br>
	 * @return a (chunk of) data bytes block from the file read 
	 */
	public byte[] readFile() throws DmsOperationFailed{

		if (DebugLog.TRACE_INF)
			dLog.prn("readFile()");
		
		byte[] data = null;
		
		if (!fileReadContents.isEmpty()) {
			data = (byte[])fileReadContents.firstElement(); 
			fileReadContents.removeElementAt(0);
		}
		
		return data;
	}


	/**
	 * Appends the specified content to the file being written
	 * @param data the content to be written
	 * @param size the content size
	 */
	public void writeToFile(byte[] data, int size) throws DmsOperationFailed{
		
	  dLog.prn("writeToFile("+size+" data:"+data+")");    
		if (size <= data.length){
			byte[] tmpBuffer = new byte[size];
			for(int i=0; i<size; i++)
				tmpBuffer[i] = data[i];
			
			fileWriteContents.addElement(tmpBuffer);
		}
	    
	}

  /**
   * Writes the collected content to the DB record of the source file
   * @param save indicates whether or not the content is saved
   * @param overWrite set to true if file is being overwritten
   */
  public void writeToDb(boolean save, boolean overWrite) throws Exception{
    
    if (DebugLog.TRACE_INF)
      dLog.prn("writeToDb("+srcFile+", "+save+", "+overWrite+")");

    ByteArrayOutputStream contents = null;
    String lockedBy = "";
    
    try{
      if (save){
        if (!overWrite && dbUtility.recordExists(srcFile)){
          DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DUPLICATE_FILE, srcFile);
          dLog.prn(DebugLog.ERR, "closeFile(" + save + ", " + overWrite + ")" + sof);
          throw sof;
        } else {
          try {
            // overwriting file
            if (dbUtility.recordExists(srcFile)) {
              if (!dbUtility.isLocked(srcFile)){    
                DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_LOCK_FILE, srcFile);
                sof.setParam(0, srcFile);
                dLog.prn(DebugLog.WRN, "writeToDb : " + sof);
                throw sof;
              }
              
              lockedBy = dbUtility.getLockedBy(srcFile);

            //file can't be locked by other user
              try{
                if (!lockedBy.equalsIgnoreCase(userName)){
                  DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.LOCKED_FILE);
                  sof.setParam(0, srcFile);
                  sof.setParam(1, lockedBy);
                  dLog.prn(DebugLog.ERR, "writeToDb : " + sof);
                  throw sof;
                }
                //write document over the record's contents in one statement, so a failure keeps the old ones
                try {
                	contents = new ByteArrayOutputStream();
                	for (int i = 0; i < fileWriteContents.size(); i++) {
				          contents.write((byte[])fileWriteContents.elementAt(i));
		            }
		            fileWriteContents.clear();	
                	if(!dbUtility.updateRecord(srcFile, contents)){
                    throw new DmsOperationFailed(ErrorMessage.COPY_FILE_FAILED, srcFile+" overWrite="+overWrite);
                  }
                } catch (Exception e) {
                  throw new Exception("System is unable to handle this file size in available resources. Please increase system resources and try again.", e);
                }
              }catch(Exception e){
                //log checked out user 
                DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.LOCKED_FILE);
                sof.setParam(0, srcFile);
                sof.setParam(1, lockedBy);
                dLog.prn(DebugLog.ERR, " writeToDb: " + sof); 
                throw sof;
              }

            } else {
              //insert new entry
              try {
              	contents = new ByteArrayOutputStream();
              	for (int i = 0; i < fileWriteContents.size(); i++) {
				          contents.write((byte[])fileWriteContents.elementAt(i));
		            }
		            fileWriteContents.clear();	            
                dbUtility.insertRecord(srcFile, contents); 
              } catch (Exception e) {
                throw new Exception("System is unable to handle this file size in available resources. Please increase system resources and try again.", e);
              }
            }
          } catch (Exception e) {
            DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_UNLOCK_FILE, e);
            sof.setParam(0, srcFile);
            dLog.prn(DebugLog.ERR, "writeToDb: " + sof);
            throw sof;
          
          }
        }
      }  
      
    }catch(Exception e){
      dLog.prnEx(e,"writeToDb");
      DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_UNLOCK_FILE, e);
      sof.setParam(0, srcFile);
      dLog.prn(DebugLog.ERR, "writeToDb: " + sof);
      dLog.prn(DebugLog.ERR, "writeToDb: " + e);
      throw sof;
    } finally {
    	fileWriteContents.clear();
    }
  }

	/**
	 * Writes the content to the source file.<br>
	 * @param save indicates wheter of not file contents need to be saved to 
	 * the file or discarded
	 * @param overWrite indicates whether the file is allowed to be overwritten 
	 */
  public void closeFile(boolean save, boolean overWrite) throws DmsOperationFailed {
    if (DebugLog.TRACE_INF)
      dLog.prn("closeFile("+srcFile+", "+save+", "+overWrite+")");
    
		RandomAccessFile fd = null;
		File sf = null;
		try{
			if (save){
				sf = new File(srcFile);
				if (sf.exists()){
					if (!overWrite){
						DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DUPLICATE_FILE, srcFile);
						dLog.prn(DebugLog.ERR, "closeFile(" + save + ", " + overWrite + ")" + sof);
						throw sof;
					}
					else{
						// overwriting file
						if (!sf.delete()){
              
							throw new DmsOperationFailed(ErrorMessage.COPY_FILE_FAILED, srcFile+" overWrite="+overWrite);
						} else {
							sf = new File(srcFile);
							sf.createNewFile();
						}
					}					 	
				}
	
				srcFile = srcFile.replace('\\', '/');
				int mindex = srcFile.lastIndexOf("/");
	    	if (mindex > 0) {
	    		File mdf = new File(srcFile.substring(0, mindex));
	    		if (!mdf.exists()){
	    			mdf.mkdirs();
	    		}
	    	}	    		
				
			  	fd = new RandomAccessFile(sf, "rw");				
				fd.seek(fd.length());

				for(int i=0; i<fileWriteContents.size(); i++)
					fd.write((byte[])fileWriteContents.elementAt(i));
			}
		} catch(Exception e){
            dLog.prnEx(e,"closeFile");
			DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.COPY_FILE_FAILED, e, srcFile);
			dLog.prn(DebugLog.ERR, "closeFile: " + sof);
			throw sof;
		}
   	    finally {
   	    	fileWriteContents.clear();
		    if (fd != null) {
		    	try {
		    		fd.close();
		    		fd = null;
		    	} catch (Exception e){}
		    }	    	
	    }
	}

	/**
	 * Reads contents from the specified source file based with the designated
	 * buffer size.<br>
	 * @param bufferSize specifies the buffer size in bytes
	 */
	private void readFileContetnts(int bufferSize) throws DmsOperationFailed{

		if (DebugLog.TRACE_INF)
			dLog.prn("readFileContetnts("+bufferSize+")");
		
		File file = new File(srcFile);
	    	byte[] buffer = null;

       	if (file.exists()) {
          	    InputStream in = null;
		    FileInputStream fis = null;

              try {
			fis = new FileInputStream(file);
			buffer = new byte[bufferSize];
            		int bytes_read;

            		while ((bytes_read = fis.read(buffer)) != -1) {
                              byte[] tmpBuffer = new byte[bytes_read];
				for(int i=0; i<bytes_read; i++)
					tmpBuffer[i] = buffer[i];

				fileReadContents.addElement(tmpBuffer);
				}

			} catch (Exception e){
				DmsOperationFailed dmse = new DmsOperationFailed(ErrorMessage.FIND_FILE_FAILED, e, srcFile);
				dLog.prn(DebugLog.ERR, "readFileContetnts: " + dmse);
				throw dmse;
			}
			finally {
		    		if (in != null) {
		        		try { in.close(); } catch (IOException ie) { }
			    	}

			    	if (fis != null) {
                    try { fis.close(); } catch (IOException ie) { }
			    	}

             }
		}

  }

  /**
   * Reads contents from the specified source file based with the designated
   * buffer size within the DB.<br>
   * @param bufferSize specifies the buffer size in bytes
   */
  private void readFileContentsFromDb(int bufferSize) throws DmsOperationFailed {
    InputStream in = null;

    if (DebugLog.TRACE_INF)
      dLog.prn("readFileContentsfromDb("+bufferSize+")");
    
    try {
      if (dbUtility.recordExists(srcFile)){
        in = dbUtility.getFileContents(srcFile);

        byte[] buffer = new byte[bufferSize];
        int bytes_read;

        while ((bytes_read = in.read(buffer)) != -1) {
                      byte[] tmpBuffer = new byte[bytes_read];
          for (int i = 0; i < bytes_read; i++) {
            tmpBuffer[i] = buffer[i];
          }
          fileReadContents.addElement(tmpBuffer);
        }
      } 
    } catch (Exception e) {
      DmsOperationFailed dmse = new DmsOperationFailed(ErrorMessage.FIND_FILE_FAILED, e, srcFile);
      dLog.prn(DebugLog.ERR, "readFileContetnts: " + dmse);
      throw dmse;
    }
    finally
    {
      if (in != null) 
      {
        try { in.close(); } catch (IOException ie) { }
      }
    }
  }

	/**
	 * Gets the source file name of this file handler.<br> 
	 *@return source file name with forward slashes
	 */
	public String getSrcFileName(){
		if (DebugLog.TRACE_INF)
			dLog.prn("getSrcFileName()Source:" + srcFile + ")");

		return DmsSessionHelper.changeBkSlashToFwd(srcFile);
	}

	/**
	 * Gets the destination file name of this file handler.<br> 
	 *@return destination file name with forward slashes
	 */
	public String getDestFileName(){
		if (DebugLog.TRACE_INF)
			dLog.prn("getDestFileName()Target:" + destFile + ")");

		return DmsSessionHelper.changeBkSlashToFwd(destFile);
	}

}
