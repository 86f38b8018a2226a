package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.DOMUtils;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.Lock;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.UnlockMethod;
import org.apache.webdav.lib.properties.LockDiscoveryProperty;
import org.w3c.dom.Element;

/**
 * This class is responsible for performing the following Webdav operations as per the request from the DMS interface .
 *  - creating a new WebDAVReource Folder
 *  - creating a new WebDAVReource File 
 *  - reading a WebDAVResource
 *  - Locking and unlocking the WebDAV resource
 *  - Version control  - (if this support is available in the server).
 */

public class WebDAVDmsSessionImpl implements DmsSession {	
	
	private static DebugLog dLog = new DebugLog("WebDAVDmsSessionImpl");
	
	private static Hashtable fileHandlersTable ;
	private String userName ;
	private String password ;
	private Properties props ;
	private Boolean initialised = null;;
	private String rootWebdavUrl ;
	private static Boolean synObj = new Boolean(true);

	public WebDAVDmsSessionImpl(long clientId, String userId, String pwd, Properties p) throws RemoteException, DmsOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("WebDAVDmsSessionImpl");
		
		try {
			this.userName = userId ;
			this.password = pwd ;
			fileHandlersTable = DmsSessionHelper.getFileHandlersList();
			this.props = p ;
			rootWebdavUrl = p.getProperty("WEBDAV_ROOT_URL","");
			initDMSSessionObjectEnv() ;		
		} catch (Exception e){
			DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_START_DMS_SESSION, e);
			dLog.prn(DebugLog.ERR, "getDocuments: " + sof);
			throw sof ;
		}
	}//end of constructor Session 			
	

    /**
     * get the sub directories and the files under the current directory/folder
     */
    public Entity[] getDocuments(String dirPath) throws RemoteException, DmsOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("getDocuments() " + dirPath);
		try {
			Vector vect = new Vector();
			WebdavResource wRes  = this.getWebdavResource(dirPath) ;
			WebdavResource[] list = wRes.listWebdavResources(); 
			
			// get only the folder name lying at he end path
			String srcStr = DmsSessionHelper.changeBkSlashToFwd(dirPath);
			if(srcStr.endsWith("/")){
				srcStr = srcStr.substring(0,srcStr.length()-1);
			}
			String searchStr = srcStr.substring(srcStr.lastIndexOf("/"),srcStr.length());
			for (int i = 0; i < list.length; i++) { 
			   	String name = list[i].getName() ;;
			   	if (list[i].isCollection()){  // it is folder
					if(!(searchStr.equals("/"+name)))
						vect.addElement(new Entity(EntityTypeEnum.eteDIR,name ));
			   	}else{ // it is file 
			    	vect.addElement(new Entity(EntityTypeEnum.eteFILE, name ));
			   	}
			}
			Entity[] entity = new Entity[vect.size()];
			vect.copyInto(entity);
			closeWebdavResource(wRes);
			return entity ;
			
		} catch (Exception e) {
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_LIST_DIRECTORY,e);
			dof.setParam(0,dirPath);
			dLog.prn("getDocuments :"+dof);
			throw dof ;
		} 
    }
         
     
    /**
     * Session environment initialization; currently only checks the initialised flag.
     */
    private void initDMSSessionObjectEnv() throws DmsOperationFailed {
    	if (DebugLog.TRACE_INF) dLog.prn("initDMSSessionObjectEnv()");
    	if (this.initialised != null) { return; } 
    }

    /**
     * deleting the file or folder.
     */
    public void deleteFile(String filePath) throws RemoteException, DmsOperationFailed  {
		if (DebugLog.TRACE_INF) dLog.prn("deleteFile() : " + " " + filePath);
		if(filePath.equals(rootWebdavUrl)) return ;
		try {
			WebdavResource wRes  = this.getWebdavResource(filePath) ;
			wRes.deleteMethod() ;
			wRes.close();
		} catch (Exception e) {
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_DELETE_FILE,e);
			dof.setParam(0,DmsSessionHelper.changeBkSlashToFwd(filePath));
			dLog.prn("deleteFile :"+dof);
			throw dof ;
		}
    }

    
    /**
     * Open the inputFile for reading. 
     */
    public int openForReading(String file, int sizeInK) throws RemoteException, DmsOperationFailed  {
    	if (DebugLog.TRACE_INF) dLog.prn("openForReading() :" + file ) ;
		boolean result = false ;
		try {
     		file = DmsSessionHelper.changeBkSlashToFwd(file);	
						
			// Get unique FileID 
			int fileId = getNewFileId();
			
			// local temp file receiving the downloaded content
			String temFileName = DmsSessionHelper.getDmsTempDirPath()+ fileId ;
				
			File tmpFile = null ;
			WebdavResource wRes  = null  ;
				
			try {
					tmpFile=new File(temFileName);
					wRes  = this.getWebdavResource(file) ;
					result = wRes.getMethod(tmpFile);
					if (!result) throw new DmsOperationFailed(ErrorMessage.INVALID_PATH, file);
			} catch (IOException ioe){
					throw new DmsOperationFailed(ErrorMessage.INVALID_PATH, ioe);
			}
			RMIFileHandler fh = new RMIFileHandler(userName, tmpFile.getPath(),file, fileId, sizeInK, true, false);
			fileHandlersTable.put(new Integer(fileId), fh);	
			closeWebdavResource(wRes);
			return fileId;
		} catch (Exception e) {
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_OPEN_FOR_READ_OPERATION,e);
			dof.setParam(0,DmsSessionHelper.changeBkSlashToFwd(file));
			dLog.prn("openForWritting :"+dof);
			throw dof ;
		}
    }

    
    /**
     * Open the file for writing.
     */
    public int openForWritting(String file, int sizeInK, boolean overWrite) throws RemoteException, DmsOperationFailed  {
    	if (DebugLog.TRACE_INF) dLog.prn("openForWritting " + file) ;
    	int fileId = -1 ;
    	/* If the file already exists in the repository and overwrite setting  being set as false 
    	 * throw an error forcibly , even before trying for write / update of the file. */
    	if(!overWrite) {
    		WebdavResource wRes = null;
				try {
					wRes = this.getWebdavResource(file);
				} catch (Exception e) {
				}

			if (wRes != null ) {
				DmsOperationFailed dmse = new DmsOperationFailed (ErrorMessage.DUPLICATE_FILE,file);
				dLog.prn(DebugLog.WRN, "openForWritting(): " + dmse);
				throw dmse;
			}
    	}
	
		try {
			fileId = getNewFileId();
			File tmpFile = new File(DmsSessionHelper.getDmsTempDirPath()+ fileId );
			RMIFileHandler fh = new RMIFileHandler(userName, tmpFile.getPath(),file, fileId, sizeInK, false, overWrite);
		   	fileHandlersTable.put(new Integer(fileId), fh);	
			return fileId;
		} catch (Exception e) {
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_OPEN_FOR_WRITE_OPERATION,e);
			dof.setParam(0,DmsSessionHelper.changeBkSlashToFwd(file));
			dLog.prn("openForWritting :"+dof);
			throw dof ;
		}
    }
    

    /**
     * Read from the file, the file should already have been open for reading.
     */
    public byte[] readFile(int fileId) throws RemoteException, DmsOperationFailed  {
    	if (DebugLog.TRACE_INF) dLog.prn("readFile " + fileId) ;
		try {
			RMIFileHandler fh = (RMIFileHandler) fileHandlersTable.get(new Integer(fileId));
			return  fh.readFile() ;
		} catch (Exception e) {
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_READ_OPERATION,e);
			dLog.prn("readFile :"+dof);
			throw dof ;
		}
    }

     
    /**
     * write data to the file. The file should be already open for writting.
     */
    public void writeToFile(int fileId, byte[] data, int sizeInk) throws RemoteException, DmsOperationFailed  {
	 	 if (DebugLog.TRACE_INF) 
		 	dLog.prn("writeToFile " +  fileId) ;
		 try {
			RMIFileHandler fh = (RMIFileHandler) fileHandlersTable.get(new Integer(fileId));
			fh.writeToFile(data,sizeInk);
		} catch (Exception e) {
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_PERFORM_WRITE_OPERATION,e);
			dLog.prn("writeToFile :"+dof);
			throw dof ;
		}
    }
    
    
    /**
     * private method to find whether the given resource has versioning support
     */
	private boolean isVersioningSupported(WebdavResource wRes ) throws Exception {
			
		String propValueXml = null ;
		Vector propVec = new Vector();
		propVec.addElement("checked-in");
		propVec.addElement("checked-out");
		propVec.addElement("auto-version");
		propVec.addElement("version-control");
		
		Enumeration e =  wRes.propfindMethod(0,propVec);
		if (e.hasMoreElements()) {
			Enumeration props = ((ResponseEntity)e.nextElement()).getProperties();
			while (props.hasMoreElements()) {
				Property prop = (Property)props.nextElement();
				if(prop.getStatusCode() == 200){
					propValueXml = prop.getPropertyAsString();
					if (propValueXml != null && propValueXml.length() > 0) break;
				}				
			}
		}
		if(propValueXml == null || propValueXml.length() == 0)
			return false;
		else 
			return true;
	}
     
	
    /**
     * Close a file that had been open for both reading and writting
     */
    public void closeFile(int fileId, boolean save, boolean overWrite) throws RemoteException, DmsOperationFailed  {
    	if (DebugLog.TRACE_INF) dLog.prn("closeFile : "+fileId) ;
		boolean result = false;
		File srcFile =null;
		String destFile = null ;
		WebdavResource wRes = null ;
		try {
			RMIFileHandler fh = (RMIFileHandler) fileHandlersTable.get(new Integer(fileId));
			fh.closeFile(save, overWrite);
            
            destFile = DmsSessionHelper.changeBkSlashToFwd(fh.getDestFileName());
			boolean brandNew = false ;
            
		    String srcFilepath = DmsSessionHelper.getDmsTempDirPath()+ fileId ;
		    srcFile = new File(srcFilepath);
            
            if (save) {
                try {
                	 wRes = this.getWebdavResource(destFile) ;
                } catch (Exception e) {
					String remoteFileName = destFile ;
					String parentDir = remoteFileName ;
					if(remoteFileName.endsWith("/")){
							parentDir = remoteFileName.substring(0,remoteFileName.lastIndexOf("/"));
					}	
					parentDir = parentDir.substring(0, parentDir.lastIndexOf("/")+1);
					this.createMissingSubFolders(parentDir) ;
                	wRes = this.getWebdavResource(parentDir);    	
                	brandNew = true ;
                }
                if(brandNew) {
                	result = wRes.putMethod(destFile, srcFile);
                	if (!result) throw new DmsOperationFailed(ErrorMessage.COPY_FILE_FAILED, destFile);
					result = wRes.versionControlMethod(destFile) ;
                }else {	
                	String lockedBy = getLockOwner(wRes);
                	if(lockedBy!= null && lockedBy.equals(userName)){
                		synchronized (synObj) {
						
							/* If versioing support is available-  do the following steps 
							* 	step -1 .. unlock exiting lock , 
							* 	step -2  .. do the check out to make the checkedIn property as false.  
							* 	step -3 ... upload the latest content of file from temp location to webdav server.
							* 	step -4 ... do the check in to store the latest content of file in server as the new version.
							* Since checkin , checkout are dependent methods on versioning support , perform them only if it is enabled in server.
							*/
							performWebdavUnLocking(wRes);
                			// do the check out if versioning is supported
                			if(isVersioningSupported(wRes)){
                				result = wRes.checkoutMethod() ;
                			}

							result = wRes.putMethod(destFile, srcFile);
							if (!result) throw new DmsOperationFailed(ErrorMessage.COPY_FILE_FAILED, destFile);

							//do the check in if versioning is supported
                			if(isVersioningSupported(wRes)){
                				result = wRes.checkinMethod() ;
                			}
						} 
                	}else {
                		// an existing file is saved over only under the user's own lock
                		throw new DmsOperationFailed(ErrorMessage.UNABLE_TO_LOCK_FILE, destFile);
                	}
                }
            }

		} catch (Exception e) {
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_CLOSE_FILE, e);
			dof.setParam(0,destFile);
			dLog.prn("closeFile :" + dof);
			throw dof;
		}finally {
			/* Retry deleting the temp file a few times; if it still exists,
			 * schedule it for deletion on VM exit. */
			
			closeWebdavResource(wRes) ;
			fileHandlersTable.remove(new Integer(fileId));
			int i = 0 ; boolean deleteOnVmexit = false ;
			if(srcFile !=null) {
				for( i=0 ; i < 25;i++) {
					srcFile.delete() ;
					if(srcFile.exists()) {
						deleteOnVmexit = true ;
						try { 
							Thread.sleep(100);
						} catch(Exception ignore){}
						continue ;
					}
					break ;
				}
				if(deleteOnVmexit == true ) srcFile.deleteOnExit() ;
			}
		}  
					
    }
	
	/**
     * Lock a resource
     */
	public void lock(String filePath) throws RemoteException, DmsOperationFailed  {
		if (DebugLog.TRACE_INF) dLog.prn("lock() " + filePath) ;
		try {
			boolean lockResult =true ;	
     		filePath = DmsSessionHelper.changeBkSlashToFwd(filePath);
			WebdavResource wRes = this.getWebdavResource(filePath) ;

			/* chcking whether the current user is locked already*/
			String lockedBy = getLockOwner(wRes);
			if (lockedBy!= null && lockedBy.length() > 0)  {
				if(! lockedBy.equals(userName)){	
					DmsOperationFailed sof =  new DmsOperationFailed(ErrorMessage.LOCKED_FILE);
					sof.setParam(0,filePath);
					sof.setParam(1,lockedBy);
					dLog.prn(DebugLog.ERR," lock: " + sof);
					throw sof ;
				}
			}else{
				// do the locking , if not locked already by anyone 
				lockResult = wRes.lockMethod(filePath, userName ,Integer.MAX_VALUE,(short) 0);
				if(lockResult == false){
					DmsOperationFailed sof =  new DmsOperationFailed(ErrorMessage.UNABLE_TO_LOCK_FILE);
					sof.setParam(0,filePath);
					dLog.prn(DebugLog.ERR," lock: " + sof);
					throw sof ;
				}
			}

			closeWebdavResource(wRes) ;
		} catch(Exception e) {
			DmsOperationFailed sof =  new DmsOperationFailed(ErrorMessage.UNABLE_TO_LOCK_FILE,e);
			sof.setParam(0,filePath);
			dLog.prn(DebugLog.ERR,"lock: " + sof );
			throw sof ;
		}
	}

	/**
     * Unlock a resource
     */	
	public void unLock(String filePath) throws RemoteException, DmsOperationFailed {	
    	if (DebugLog.TRACE_INF) dLog.prn("unLock() " + filePath) ;
		try {
     		filePath = DmsSessionHelper.changeBkSlashToFwd(filePath);
					
			WebdavResource wRes = this.getWebdavResource(filePath) ;
			performWebdavUnLocking(wRes);
			closeWebdavResource(wRes) ;
		} catch(Exception e) {
			DmsOperationFailed sof =  new DmsOperationFailed(ErrorMessage.UNABLE_TO_UNLOCK_FILE,e);
			sof.setParam(0,filePath);
			dLog.prn(DebugLog.ERR,"unLock: " + sof );
			throw sof ;
		}
	}


	/**
     * close the given resource
     */	
	private void closeWebdavResource(WebdavResource wRes) throws DmsOperationFailed {
		try {
			if(wRes != null ) {
				wRes.closeSession() ;
				wRes.close() ;
			}	
		} catch (Exception e) {
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_CLOSE_FILE,e);
			dof.setParam(0,DmsSessionHelper.changeBkSlashToFwd(wRes.getPath()));
			dLog.prn("closeFile :"+dof);
			throw dof ;
		}	

	}
	
	/**
     * Get the WebDAV Resource from the Webdav server
     */		
    private WebdavResource getWebdavResource(String path) throws DmsOperationFailed {
    	WebdavResource res = null ;
    	path = DmsSessionHelper.changeBkSlashToFwd(path);
		try {
			HttpURL url = new HttpURL(path);
			if (!isOnDmsHost(url)) {
				throw new DmsOperationFailed(ErrorMessage.UNABLE_TO_GET_WEBDAV_RESOURCE, path);
			}
			url.setUserinfo(userName,password) ;
			res = new WebdavResource(url);
		} catch (Exception e){
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_GET_WEBDAV_RESOURCE ,e);
			dof.setParam(0,path);
			dof.setParam(1,userName) ;
			throw dof ;
		}	
    	return res ;
    }

	/**
     * Checks whether the given URL points to a host of the configured DMS root directories
     */	
	private boolean isOnDmsHost(HttpURL url) throws Exception {
		Vector roots = new Vector();
		String[] dirs = this.getRootDirectories();
		for (int i = 0; i < dirs.length; i++) {
			roots.addElement(dirs[i]);
		}
		if (rootWebdavUrl != null && rootWebdavUrl.trim().length() > 0) {
			roots.addElement(rootWebdavUrl.trim());
		}
		if (roots.isEmpty()) return true;
		String host = url.getHost();
		if (host == null) return false;
		for (int i = 0; i < roots.size(); i++) {
			try {
				HttpURL rootUrl = new HttpURL(DmsSessionHelper.changeBkSlashToFwd((String) roots.elementAt(i)));
				if (host.equalsIgnoreCase(rootUrl.getHost()) && url.getPort() == rootUrl.getPort()) {
					return true;
				}
			} catch (Exception ignore) {}
		}
		return false;
	}

	/**
     * Checks whether the given resource is locked by the given user
     */	
	private boolean isLockedBy(WebdavResource wRes , String userName ) throws Exception {
		
		LockDiscoveryProperty lclDis = wRes.lockDiscoveryPropertyFindMethod(); 
		if (lclDis != null) {
			String lockDisCoveryXml =  lclDis.toString();
			String lockedBy = getLockOwnerFromXml(lockDisCoveryXml);
			if(lockedBy!= null && lockedBy.length() > 0 ) { 
				if(lockedBy.equalsIgnoreCase(userName)) {
					return true ;	
				}
			}
		}
		return false ;	
	}

	/**
     * Find Locking Owner from the  WebDAV Resource XML
     */	
	private String getLockOwner(WebdavResource wRes) throws Exception  {

		String lockOwner = "" ;	
		LockDiscoveryProperty lclDis = wRes.lockDiscoveryPropertyFindMethod(); 
		if (lclDis != null) {
			String lockDisCoveryXml =  lclDis.toString();
			lockOwner = getLockOwnerFromXml(lockDisCoveryXml) ;
		}
		return lockOwner ;
	}
	
	/**
     * Do  WebDav Unlocking for the given resource
     */		
	private void performWebdavUnLocking(WebdavResource wRes) throws Exception {
	
		if (DebugLog.TRACE_INF) dLog.prn("performWebdavUnLocking() " + wRes.getPath() ) ;
		/* checking whether any already locked by the current user */
		String lockedBy = getLockOwner(wRes);
		if (lockedBy != null && lockedBy.length() > 0)  {
			if(! lockedBy.equals(userName)){	
				DmsOperationFailed sof =  new DmsOperationFailed(ErrorMessage.LOCKED_FILE);
				sof.setParam(0,wRes.getPath());
				sof.setParam(1,lockedBy);
				dLog.prn(DebugLog.ERR," performWebdavUnLocking: " + sof);
				throw sof;
			}
			
			HttpURL httpURL = wRes.getHttpURL() ;
			HttpClient client = wRes.getSessionInstance(httpURL);
			// to Get the Lock Token find the lock discovery property (active lock).
			LockDiscoveryProperty ld = wRes.lockDiscoveryPropertyFindMethod();
			Lock[] locks = ld.getActiveLocks();
			if (locks != null && locks.length > 0) {
				String lockToken = locks[0].getLockToken();			
				locks[0].getOwner();
				String myTmpPath = wRes.getPath();
				if(myTmpPath.indexOf("/")>=0){
					myTmpPath = myTmpPath.substring(0,myTmpPath.lastIndexOf("/"))+"/"+myTmpPath.substring(myTmpPath.lastIndexOf("/")+1).replaceAll(" ","%20");
				}
				
				UnlockMethod method = new UnlockMethod(myTmpPath);
				method.setLockToken(lockToken);
				client.executeMethod(method);
			}
		}	
	}
	
	/**
     * Reads the xml string of Webdav Resource and returns the locking owner
     */	
	private  String getLockOwnerFromXml(String xmlLockDiscovery) throws Exception {
		
		String lckOwner = null ;
		Element e1;
		Element root = DOMUtils.convertStringToDom(xmlLockDiscovery);
		for (Enumeration sElements = DOMUtils.getChildElements(root); sElements.hasMoreElements();) {
      		Element e = (Element) sElements.nextElement();			
		    	if (e.getTagName() != null && e.getTagName().equals("activelock")){
	        		for (Enumeration enum1 = DOMUtils.getChildElements(e); enum1.hasMoreElements();) {
            			e1 = (Element) enum1.nextElement();
            			if (e1.getTagName() != null && e1.getTagName().equals("owner")){
                			lckOwner = DOMUtils.textValueOf(e1,true);
             			}
        			}
				}
		} 
		return lckOwner ;
	}
	
	/**
     * get the new File ID
     */	
	private int getNewFileId() {
		int fileId = DmsSessionHelper.generateFileID();
		while(fileHandlersTable.get(new Integer(fileId))!=null) {
			fileId = DmsSessionHelper.generateFileID() ;
		}
		return fileId ;

	}

	/**
     * create the missing webdav folders.
     */	
	private void createMissingSubFolders(String destFldr) throws Exception {
		
		if (DebugLog.TRACE_INF) dLog.prn("createMissingSubFolders() " + destFldr) ;
		WebdavResource wres = null;
		try {
			try {
				wres = this.getWebdavResource(destFldr);
			} catch(Exception ignore) {}
			
			String rootFldr = null ;
			String[] dmsRootDirs = this.getRootDirectories() ;
			for(int i =0;i <dmsRootDirs.length ; i++) {
				dmsRootDirs[i] = dmsRootDirs[i].replace('\\','/');
				if(destFldr.indexOf(dmsRootDirs[i])!=-1) {
					rootFldr = dmsRootDirs[i];
					if(!rootFldr.endsWith("/")) rootFldr = rootFldr.concat("/") ;
					wres = this.getWebdavResource(rootFldr);
					break ;
				}
			}
			if(rootFldr==null) return ;		
			
			String subStr = destFldr.substring(rootFldr.length());			
			StringTokenizer st = new StringTokenizer(subStr,"/") ;
			while (st.hasMoreTokens()){
				String subDir = st.nextToken();
				subDir = subDir.concat("/");
				if (DebugLog.TRACE_INF) dLog.prn("creating the missing subfolder'"+subDir+"'under '"+rootFldr+"'");
				wres.mkcolMethod(wres.getPath().concat(subDir));	

				//Setting the path so that the subsequent folders are created under this directory.
				wres.setPath(wres.getPath().concat(subDir)) ;
				rootFldr = rootFldr.concat(subDir);
			}
		}finally
		{
			if(wres != null) closeWebdavResource(wres);
		}
	}
	    
    /**
     * To Get the list of HTTP root directories of the DMS system.
     */
	public String[] getRootDirectories() throws RemoteException, DmsOperationFailed  {
		
		if (DebugLog.TRACE_INF) dLog.prn("getRootDirectories()") ;

		StringTokenizer st = new StringTokenizer(SystemEnvironment.vDMSRoot,",") ;
		Vector vect = new Vector() ;
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if(token.toUpperCase().startsWith("HTTP:")){
				vect.add(token);
			}
		}
    	String[] rootDirs = new String[vect.size()];
    	vect.toArray(rootDirs);
    	
    	return rootDirs;
	}
	
	
	/**
	  * not implemented : only skeleton introduced for the sake of completeness.
	  */
    public String getReadDirectory() throws RemoteException, DmsOperationFailed  {
			throw new DmsOperationFailed(0,"Method not Implemented") ;
	}
	
	
	
	/**
	  * not implemented : only skeleton introduced for the sake of completeness. 
	  */
    public String getWriteDirectory() throws RemoteException, DmsOperationFailed {
			throw new DmsOperationFailed(0,"Method not Implemented") ;
	}
	
	
	
	/**
	  * not implemented : only skeleton introduced for the sake of completeness.
	  */
    public void checkInNew(String fileName, String destPath, boolean overwrite) throws RemoteException, DmsOperationFailed  {
    		throw new DmsOperationFailed(0,"Method not Implemented") ;
	}
	
	

	/**
	  * not implemented : only skeleton introduced for the sake of completeness.
	  */
	public String checkOut(String file, String mode) throws RemoteException, DmsOperationFailed {
    		throw new DmsOperationFailed(0,"Method not Implemented") ;
	}
	
	

	/**
	  * not implemented : only skeleton introduced for the sake of completeness.
	  */
    public void checkIn(String path, int fileId) throws RemoteException, DmsOperationFailed {
    		throw new DmsOperationFailed(0,"Method not Implemented") ;
	}
	
	/**
	  * not implemented : only skeleton introduced for the sake of completeness.
	  */
	public void destroyUserDirectory(String userid) throws RemoteException, DmsOperationFailed  {
    		throw new DmsOperationFailed(0,"Method not Implemented") ;
	}

		
}
