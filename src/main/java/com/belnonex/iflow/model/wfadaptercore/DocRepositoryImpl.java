package com.belnonex.iflow.model.wfadaptercore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DMSObject;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.DocType;
import com.belnonex.iflow.model.wfadapter.Document;
import com.belnonex.iflow.model.wfadapter.Folder;
import com.belnonex.iflow.model.wfcore.DMSImpl;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DMSEntityValue;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class DocRepositoryImpl implements DocRepository {

	private String _localRoot;	// ex. "/home/user/TWFRepository"
	private String _fileSeparator;	// ex. "/"
	private DMS _dms;
	private Vector _types = new Vector();
	private Vector _lockedDocs = new Vector();

	private static final String REPOS_DIR = "TWFRepository";
	private static final String TYPES_FILE = "DocTypes.prop";
	private static final String LOCKED_FILE = "LockedDocs";
	private static final String READ_DIR = "ReadAttachment";
	private static final String WRITE_DIR = "WriteAttachment";
	private int fileSizeInk = 8;
	private String dmsFileSeparator;

//------------------------------
//constructors
//------------------------------

	// dummy constructor
	public DocRepositoryImpl(){
	}

	/**
	 * Creates the repository under the user's home directory.
	 */
	public DocRepositoryImpl(DMS dms) throws ModelInternalException {
		createDocRepositoryObj(dms);
	}

	/**
	 * Creates the repository under the given local root directory.
	 * If no local root is given, the user's home directory is used.
	 */
	public DocRepositoryImpl(DMS dms, String localRoot) throws ModelInternalException {
		_dms = dms;
	
		Properties sysProp = System.getProperties();
		String userHome = sysProp.getProperty("user.home");
		String javaHome = sysProp.getProperty("java.home");
		_fileSeparator = sysProp.getProperty("file.separator");
	
		if ((localRoot!=null) && (localRoot.length()!=0)) {
			if (localRoot.endsWith(_fileSeparator)) {
				_localRoot = localRoot + REPOS_DIR;
			} else {
				_localRoot = localRoot + _fileSeparator + REPOS_DIR;
			}
		} else {
			_localRoot = userHome;
        }
	
		try {
			// DMS paths always use slash ("/")
			dmsFileSeparator = "/";
		
			File dir = new File(_localRoot); 
			
			if(dir.exists() && dir.isDirectory()) {
				// do nothing...
			} else if (!dir.mkdirs()) {
                throw new ModelInternalException(ErrorMessage.READ_WRITE_FILE_FAILED, _localRoot);
			}
			
			String readAttPath = _localRoot + _fileSeparator + READ_DIR;
			String writeAttPath = _localRoot + _fileSeparator + WRITE_DIR;
			createDir(readAttPath);
			createDir(writeAttPath);
	    	loadTypeList();
			loadLockedDocList();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.CREATE_DIRECTORIES_FAILED,  e);
			Log.println(0, "DocRepositoryImpl.<constructor>: "+sof);
			throw sof;
		}
	}


	/**
	 * Construct the recipient of the i-Flow document retrieval request from the absolute path of a folder under the i-Flow repository.
	 * @param folderPath The absolute path of the i-Flow repository folder.
	 * @return A folder under the i-Flow repository, which is specified.
	 */
	public Folder getFolder(String folderPath){
	    Log.println(2, "DocRepositoryImpl.getFolder");
	
		if (folderPath == null || folderPath.length() == 0) {
			return null;
		}
	
		folderPath = folderPath.replace('\\', '/');
	
		try {
			if (!isDMSPath(folderPath)) {
				return null;
			}
		} catch (ModelException e) {
			return null;
		}
		
		String dfs = "/";
		
		if (folderPath.toUpperCase().indexOf("HTTP://")!= -1 || folderPath.toUpperCase().indexOf("HTTPS://")!= -1) {
	        dfs = "/";
		}
		
		if (folderPath.endsWith(dfs)) {
			folderPath = folderPath.substring(0, folderPath.lastIndexOf(dfs));
		}
	
		boolean folderFound = false;
		Folder folder = null;
		DMSEntityValue entityValues  = null;

		try {
			folder = new FolderImpl(folderPath, _dms);
			
			String[] rootFolders = getDMS().getRootFolderNames();
			
			for (int i = 0; i < rootFolders.length; i++) {
				String rootFolderPath = rootFolders[i];
				rootFolderPath = rootFolderPath.replace('\\', '/');
				if (rootFolderPath.endsWith(dfs)) {
					rootFolderPath = rootFolderPath.substring(0, rootFolderPath.length() - 1);
				}
				if (rootFolderPath.equalsIgnoreCase(folderPath)) {
					return folder;
				}
			}
			
			int index = folderPath.lastIndexOf(dfs);

			String parentFolder = folderPath.substring(0, index);
			
			if (!parentFolder.endsWith(dfs)) {
				parentFolder += dfs;
			}
			
			parentFolder = parentFolder.replace('\\', '/');
			entityValues = _dms.getFolderContents(parentFolder);
		} catch (Exception e) {
			Log.println(0, "DocRepositoryImpl.getFolder : " + e);

			return null;
		}

		String[] names = entityValues.getNames();
		int[] types = entityValues.getTypes();

		for (int i = 0; i < names.length; i++) {
			String name = names[i];

			if (name.equalsIgnoreCase(folder.getName())) {
				// 1 = folder entry
				if (types[i] == 1) {
					folderFound = true;

					break;
				}
			}
		}
		
		if (folderFound) {
			return folder;
		} else {
			return null;
		}
	}
	
	/**
	 * Search the i-Flow repository and return the document corresponding to the document path specified as the input argument.
	 * @param docPath The document path that must correspond to an exist repository document.
	 * @return The document corresponding to the input document path.
	 */
	public Document getDocument(String docPath) throws ModelInternalException{
	    Log.println(2, "DocRepositoryImpl.getDocument");
		
		boolean returnDoc = false;
	
		if (docPath == null || docPath.equalsIgnoreCase("")) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "DocRepositoryImpl.getDocument: "+sof);
			throw sof;
		}
		
		docPath = docPath.replace('\\', '/');
	
		if (!isDMSPath(docPath)) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.NON_DMS_PATH);
			Log.println(0, "DocRepositoryImpl.getDocument: "+sof);
			throw sof;
		}
	
		Document document = null;
	
		try {
			document = new DocumentImpl(docPath, _dms);
			String dfs = "/";

			int index = docPath.lastIndexOf(dfs);
			if (index == -1) {
				ModelInternalException sof = new ModelInternalException (ErrorMessage.FILE_NOT_PRESENT);
				Log.println(0, "DocRepositoryImpl.getDocument: "+sof);
				throw sof;
			}
			String parentPath = docPath.substring(0, index);
			if (docPath.length() == (parentPath.length()+1)) {
				index = docPath.lastIndexOf(dfs);
				if (index == -1) {
					ModelInternalException sof = new ModelInternalException (ErrorMessage.FILE_NOT_PRESENT);
					Log.println(0, "DocRepositoryImpl.getDocument: "+sof);
					throw sof;
				}
				parentPath = parentPath.substring(0, index);
			}
			Folder parentFolder = getFolder(parentPath + dfs);
			if (parentFolder == null) {
				ModelInternalException sof = new ModelInternalException (ErrorMessage.FILE_NOT_PRESENT);
				Log.println(0, "DocRepositoryImpl.getDocument: "+sof);
				throw sof;
			}
			DMSObject[]  objects = parentFolder.getContents(); 
			for (int i = 0; i < objects.length; i++) {
				DMSObject object =  objects[i];

				// 2 = file entry
     			if (object.getName().equalsIgnoreCase(document.getName()) && object.getType() == 2) {
					returnDoc = true;
				}
			}
		} catch (ModelInternalException e) {
			Log.println(0, "DocRepositoryImpl.getDocument: "+e);
			throw e;
		}
	
		if (returnDoc) {
			return document;
		} else {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.FILE_NOT_PRESENT);
			Log.println(0, "DocRepositoryImpl.getDocument: "+sof);
			throw sof;
		}
	}

	/**
	 * Return the root (top-level) folder of the document repository.
	 * In the root folder, you can access all documents, folders and sub-folders in the repository.
	 * @return The root folder.
	 */
	public Folder getRootFolder(DMS dms){
	    Log.println(2, "DocRepositoryImpl.getRootFolder");
		
		if (dms == null) return null;
		
		return new FolderImpl("", dms);
	}
	
	/**
	 * Return the DMS of this repository.
	 */
	public DMS getDMS(){
	    Log.println(2, "DocRepositoryImpl.getDMS");
		return _dms;
	}
	
//------------------------------
//private methods
//------------------------------

	/**
	 * Update the private variable "_types" with the contents of a properties file.
	 * This file is located in the "_localRoot" directory on the local host.
	 */
	private void loadTypeList() throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.loadTypeList");
	
		try {
			File file = new File(_localRoot + _fileSeparator + TYPES_FILE);
	
			if (!file.exists()) {
				return;
			}
	
			FileInputStream fis = new FileInputStream(file);
			
			Properties props = new Properties();
			props.load(fis);
	
			Enumeration sElements = props.propertyNames();
	
			while (sElements.hasMoreElements()) {
				String name = (String)sElements.nextElement();
				String value = props.getProperty(name);
				int index = value.indexOf(",");
				String handler = value.substring(0, index);
				String extList = value.substring(index + 1);
				addType(name, extList, handler);
			}
	
			fis.close();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.GET_DOC_PROPERTY_LIST_FAILED,  e);
			Log.println(0, "DocRepositoryImpl.loadTypeList: "+sof);
			throw sof;
		}
	}

	/**
	 * Save the contents of the Vector "_types" into the properties file "DocTypes.prop" in the "_localRoot" directory on the local system.
	 */
	private void saveTypeList() throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.saveTypeList");
	
		Properties props = new Properties();
		
		int count = _types.size();
		
		for (int i = 0; i < count; i++) {
			DocTypeImpl type = (DocTypeImpl)_types.elementAt(i);
			props.put(type.getName(), type.getHandler()+","+type.getExtList());
		}
	
		try {
			FileOutputStream fos = new FileOutputStream(_localRoot + _fileSeparator + TYPES_FILE);
			props.save(fos, "i-Flow Document Types");
			fos.close();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.CREATE_OUTPUT_FILE_FAILED,  e);
			Log.println(0, "DocRepositoryImpl.saveTypeList: "+sof);
			throw sof;
		}
	}

	/**
	 * Copies the file contents to the subdirectory ReadAttachment (when "lock" parameter is false) or WriteAttachment (when "lock" parameter is true) under the local repository directory.
	 * Missing local subdirectories are created.
	 * When the "lock" parameter is false and a local write copy exists, it is first copied into the read subdirectory.
	 * Then the handler associated with the file extension is invoked (i.e. Acrobat Reader for .PDF files) on the local copy.
	 * 
	 * @param pathname The path name of the specified file in the repository.
	 * @param lock Specifies whether the file has to be locked in the repository.
	 */
	public void viewDoc(String pathname, boolean lock) throws DMSException, ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.viewDoc");
	
	    if ((pathname == null) || (pathname.length() == 0)) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "DocRepositoryImpl.viewDoc: "+sof);
			throw sof;
	    }
	
	    try {
			// a path without any DMS separator gets its backslashes converted
			pathname = pathname.indexOf(dmsFileSeparator.charAt(0)) == -1 ? pathname.replace("\\".charAt(0), dmsFileSeparator.charAt(0)) : pathname;
			String localFileName = pathToLocalHostFormat(pathname);
		    if (localFileName.length() > 4) {
		    	// C:% 형태인 경우
		    	String driveNameCandidate = localFileName.substring(0, 3);
	    		if (driveNameCandidate.endsWith(dmsFileSeparator)) {
	    			// window
					localFileName = localFileName.substring(2);
	    		}
		    }
		    
		    String readPath = _localRoot + _fileSeparator + READ_DIR + _fileSeparator + localFileName;
		    String writePath = _localRoot + _fileSeparator + WRITE_DIR + _fileSeparator + localFileName;
	
		    File readFile = new File(readPath);
		    File writeFile = new File(writePath);
		    chkLocalPathWithinDir(readFile, _localRoot + _fileSeparator + READ_DIR);
		    chkLocalPathWithinDir(writeFile, _localRoot + _fileSeparator + WRITE_DIR);
		    File localFile = null;
		    
		    if (lock == false) {
		    	localFile = readFile;
				if (writeFile.exists()) {
					File localDir = new File(readFile.getParent());
		    		localDir.mkdirs();
					this.fileCopy(writePath, readPath);
				}
		    }
	
		    if (lock == true) {
		    	localFile = writeFile;
				File localDir = new File(writeFile.getParent());
		    	localDir.mkdirs();
		    }
	
		    boolean docLocked = false;
		    
			String fileName = pathname;
			int delim = pathname.lastIndexOf(dmsFileSeparator);
			
			if (delim > -1) {
			    fileName = pathname.substring(delim + 1);
			}
			
		    checkOut(pathname, localFile, lock);
	
		    invokeHandler(localFile);
	    } catch (Exception e) {
			Log.println(0, e);
			ModelInternalException sof = new ModelInternalException (ErrorMessage.OPEN_ATTACHMENT_WITH_ASSOCIATION_FAILED,  e);
			Log.println(0, "DocRepositoryImpl.viewDoc: "+sof);
			throw sof;
	    }
	}
	
	/**
	 * Set the DMS and prepare the local repository directories under the user's home directory.
	 * @param dms The object containing meta-data of routing data.
	 */
	protected void createDocRepositoryObj(DMS dms) throws ModelInternalException {
		Log.println(2, "DocRepositoryImpl.createDocRepositoryObj");
	
		_dms = dms;
	
		Properties sysProp = System.getProperties();
		_localRoot = sysProp.getProperty("user.home");
		_fileSeparator = sysProp.getProperty("file.separator");
	
		if (_localRoot != null) {
			if (_localRoot.endsWith(_fileSeparator)) {
				_localRoot += REPOS_DIR;
			} else {
				_localRoot += _fileSeparator + REPOS_DIR;
			}
		}
	
		try {
			// DMS paths always use slash ("/")
			dmsFileSeparator = "/";
		
            File dir = new File(_localRoot); 
            // create the directory structure if it's not exist
            dir.mkdirs();

            String readAttPath = _localRoot + _fileSeparator + READ_DIR;
			String writeAttPath = _localRoot + _fileSeparator + WRITE_DIR;

			createDir(readAttPath);
			createDir(writeAttPath);
	    	loadTypeList();
			loadLockedDocList();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.CREATE_DIRECTORIES_FAILED,  e);
			Log.println(0, "DocRepositoryImpl.createDocRepositoryObj: "+sof);
			throw sof;
		}
	}
	
	private String chkPathWithinRoot(String path) throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.chkPathWithinRoot");
	
		if ((path == null) || (path.length() == 0)) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.CHECK_IN_LOCATION_MISSING, "[not found]");
			Log.println(0, "DocRepositoryImpl.chkPathWithinRoot: "+sof);
			throw sof;
		}
	
		//extract documentName here...
		String name = path.substring(path.lastIndexOf("/") + 1);
		
		String[] roots = _dms.getRootFolderNames();
		
		for (int i = 0; i < roots.length; i++) {
			int forms = roots[i].indexOf("FormsRepository");
	    	if (forms > -1) {
		    	roots[i] = roots[i].substring(0, forms);
	    	}
	    	if (path.length() > roots[i].length()) {
	    		path = path.replace('\\', '/');
	    		String root = roots[i].replace('\\', '/');
	    		if (path.indexOf(root) != -1) {
	    			return name;
	    		}
	    	}
		}
	
		ModelInternalException sof = new ModelInternalException (ErrorMessage.CHECK_IN_LOCATION_NOT_IN_DMSROOT,  path);
		Log.println(0, "DocRepositoryImpl.chkPathWithinRoot: "+sof);
		throw sof;
	}

	/**
	 * Rewrite the local document to the repository.
	 * The local copy is located in the directory "TWFRepository/WriteAttachment" on the local host.
	 * @param aDoc An interface to the document.
	 */
	public void checkIn(Document aDoc) throws DMSException, ModelInternalException {
	    Log.println(2, " DocRepositoryImpl.checkIn(Document)");
	
		try {
			if (aDoc == null) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, new StringBuffer().append("Invalid docuemnt object: ").append(aDoc).toString());
			    Log.println(0, "DocRepositoryImpl.checkIn: "+sof);
				throw sof;
			}
	
			DocumentImpl doc = (DocumentImpl)aDoc;
	
			String dmsFile = pathToLocalHostFormat(doc.getPath());
	
			String clientPath = _localRoot + _fileSeparator + WRITE_DIR + _fileSeparator + dmsFile;
			chkLocalPathWithinDir(new File(clientPath), _localRoot + _fileSeparator + WRITE_DIR);
			checkIn(clientPath);
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.CHECK_IN_FILE_FAILED,  e);
			Log.println(0, "DocRepositoryImpl.checkIn: "+sof);
			throw sof;
		}
	}

	/**
	 * Write the local file back to the locked repository document whose path contains the file's base name,
	 * unlock the document and delete the local read and write copies.
	 * Does nothing if no matching locked document exists.
	 * @param documentPathOnClientMachine The file path on the local machine.
	 *        For example, "D:\\TWFRepository\\Accounts\\Suppliers\\Orders\\Order.doc".
	 */
	public void checkIn(String documentPathOnClientMachine) throws DMSException, ModelInternalException {
	    Log.println(2, " DocRepositoryImpl.checkIn("  + documentPathOnClientMachine + ")");
	
		if ((documentPathOnClientMachine == null) || (documentPathOnClientMachine.trim().length() == 0)) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_FILE_NAME);
			sof.setParam(0, documentPathOnClientMachine);
			Log.println(0, "DocRepositoryImpl.checkIn: "+sof);
			throw sof;
		}
	
        String dfs = "/";
        try {
			DocumentImpl doc = null;
	
            documentPathOnClientMachine = documentPathOnClientMachine.replace('\\', '/');

            // base name of the local file, without extension
            int index = documentPathOnClientMachine.lastIndexOf(dfs);
            int end = documentPathOnClientMachine.lastIndexOf(".");
            String documentName = documentPathOnClientMachine.substring(index + 1, end);
            for (int i = 0; i < _lockedDocs.size(); i++) {
                Document document = (Document)_lockedDocs.get(i);
	
                if (document != null && document.getPath().indexOf(documentName) != -1) {
                    	doc = (DocumentImpl)document;
				    break;
                }
            }        
    
            if (doc == null) {
                return;
            }

			int fileId = -1;
		    FileInputStream is = new FileInputStream(documentPathOnClientMachine);
	
			UserAgentProxy ua = ((DMSImpl)_dms).getUserAgent();

			fileId = ua.dmsOpenForWritting(doc.getPath(), fileSizeInk, true);
			byte[] buffer = new byte[8192];
			int bytes_read;
			
			while ((bytes_read = is.read(buffer)) != -1) {
				ua.dmsWriteToFile(fileId, buffer, bytes_read);
			}
	
			is.close();
			ua.dmsCloseFile(fileId, true, true);
            ua.dmsUnLock(doc.getPath());
	
            removeLockedDoc(doc);

			File localCopy = new File(documentPathOnClientMachine);
			localCopy.delete();

			// delete the read copy as well
		    String clientPath = documentPathOnClientMachine;
			int wa = clientPath.indexOf(WRITE_DIR);
			if (wa > -1) {
		    	clientPath = clientPath.substring(0, wa) + READ_DIR + clientPath.substring(wa + WRITE_DIR.length());
			}
			localCopy = new File(clientPath);
			localCopy.delete();
			
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.CHECK_IN_FILE_FAILED,  e);
			Log.println(0, "DocRepositoryImpl.checkIn: "+sof);
			throw sof;
		}
	}

	/**
	 * Check in a file to the i-Flow document repository at the specified location.
	 * @param path The path where the file must be check in.
	 * @param contents The file contents as a byte array.
	 * @param overwrite Indicates whether an existing file with the same name and path must be overwritten.
	 */
	public void checkInNew(String path, byte[] contents, boolean overwrite) throws DMSException, ModelInternalException {
	    Log.println(2, new StringBuffer().append(" DocRepositoryImpl.checkInNew(").append(path).append(", ").append(contents).append(", ").append(overwrite).append(")").toString());

		if (path == null || path.equalsIgnoreCase("")) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, new StringBuffer().append("Invalid file path: ").append(path).toString());
		    Log.println(0, "DocRepositoryImpl.checkInNew: "+sof);
			throw sof;
		}

		if (path.length() > DMS.MAX_PATH_LENGTH) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "DMS path");
			sof.setParam(1, path);
			sof.setParam(2, Integer.toString(DMS.MAX_PATH_LENGTH));
			Log.println(0, "DocRepositoryImpl.checkInNew: "+sof);
			throw sof;
		}
	
		if (contents == null) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
		    Log.println(0, "DocRepositoryImpl.checkInNew: "+sof);
			throw sof;
		}
	
		if (!isDMSPath(path)) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NON_DMS_PATH);
			Log.println(0, "DocRepositoryImpl.checkInNew: "+sof);
			throw sof;
		}
	
		ByteArrayInputStream is = null;
		UserAgentProxy ua = null;
		int fileId = -1;
		
		try {
			is = new ByteArrayInputStream(contents);
			ua = ((DMSImpl)_dms).getUserAgent();
	    	
	    	ua = ((DMSImpl)_dms).getUserAgent();
			fileId = ua.dmsOpenForWritting(path, fileSizeInk, overwrite);
			byte[] buffer = new byte[8192];
			int bytes_read;
			
			while ((bytes_read = is.read(buffer)) != -1) {
				ua.dmsWriteToFile(fileId, buffer, bytes_read);
			}
	
			ua.dmsCloseFile(fileId, true, true);
		} catch (Exception e) {
			if (e instanceof IflowException) {
				IflowException ie = (IflowException)e;
				throw new DMSException(ie.getErrorCode(), ie);
			}
			ModelInternalException sof = new ModelInternalException(ErrorMessage.CHECK_IN_NEW_FILE_FAILED,  e);
			sof.setParam(0, path);
			Log.println(0, "DocRepositoryImpl.checkInNew: "+sof);
			throw sof;
		} finally {
			try{if (is!=null) is.close();} catch(IOException ioe) {}
		}
	}

	/**
	 * Check in a file to the i-Flow document repository at the specified location.
	 * @param path The path where the file must be check in.
	 * @param clientFile The local copy of the file which must be checked in.
	 * @param overwite Indicates whether an existing file with the same name and path must be overwritten.
	 */
	public void checkInNew(String path, String clientFile, boolean overwrite) throws DMSException, ModelInternalException {
	    Log.println(2, new StringBuffer().append(" DocRepositoryImpl.checkInNew(").append(path).append(", ").append(clientFile).append(", ").append(overwrite).append(")").toString());
	
		if (clientFile == null || clientFile.equalsIgnoreCase("")) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, new StringBuffer().append("Invalid client file path: ").append(clientFile).toString());
		    Log.println(0, "DocRepositoryImpl.checkInNew: "+sof);
			throw sof;
		}
	
		if (path == null || path.equalsIgnoreCase("")) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, new StringBuffer().append("Invalid file path: ").append(path).toString());
		    Log.println(0, "DocRepositoryImpl.checkInNew: "+sof);
			throw sof;
		}
	
		if (path.length() > DMS.MAX_PATH_LENGTH) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "DMS path");
			sof.setParam(1, path);
			sof.setParam(2, Integer.toString(DMS.MAX_PATH_LENGTH));
			Log.println(0, "DocRepositoryImpl.checkInNew: "+sof);
			throw sof;
		}
	
		if (!isDMSPath(path)) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NON_DMS_PATH);
			Log.println(0, "DocRepositoryImpl.checkInNew: "+sof);
			throw sof;
		}
	
		int fileId = -1;
		FileInputStream is = null;
		UserAgentProxy ua = null;
		
		try {
			chkPathWithinRoot(path);
		    is = is = new FileInputStream(clientFile);
	    	ua = ((DMSImpl)_dms).getUserAgent();
			fileId = ua.dmsOpenForWritting(path, fileSizeInk, overwrite);
			byte[] buffer = new byte[8192];
			int bytes_read;
			
			while ((bytes_read = is.read(buffer)) != -1) {
				ua.dmsWriteToFile(fileId, buffer, bytes_read);
			}
	
			ua.dmsCloseFile(fileId, true, true);
		} catch (Exception e) {
			if (e instanceof IflowException) {
				IflowException ie = (IflowException)e;
				throw new DMSException(ie.getErrorCode(), ie);
			}
			ModelInternalException sof = new ModelInternalException(ErrorMessage.CHECK_IN_NEW_FILE_FAILED,  e);
			sof.setParam(0, path);
			Log.println(0, "DocRepositoryImpl.checkInNew: "+sof);
			throw sof;
		} finally {
			try{if (is!=null) is.close();} catch(IOException ioe) {}
		}
	}

	private void chkLocalPathWithinDir(File file, String baseDir) throws IOException, ModelInternalException {
		String base = new File(baseDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.CHECK_IN_LOCATION_NOT_IN_DMSROOT,  file.getPath());
			Log.println(0, "DocRepositoryImpl.chkLocalPathWithinDir: "+sof);
			throw sof;
		}
	}

	private String getLocalHost() {
	    Log.println(2, "DocRepositoryImpl.getLocalHost");
	
		String strHost = "";

		try {
			strHost = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			Log.println(0, "DocRepositoryImpl.getLocalHost: "+e);
		}
	
		return strHost;
	}

	private void fileCopy(String sourceFile, String destPath) throws ModelInternalException, DMSException
	{
		Log.println(2, "DocRepositoryImpl.fileCopy");
		fileCopy(sourceFile, destPath, true);
	}
	
	private void fileCopy(String sourceFile, String destPath, boolean bOverwrite) throws ModelInternalException
	{
		Log.println(2, "DocRepositoryImpl.fileCopy");
	
		// I. on non-Windows systems, "\" ==> "/"
		String strOS = System.getProperty("os.name");
		if(!strOS.startsWith("win") && !strOS.startsWith("Win") && !strOS.startsWith("WIN"))
		{
			destPath = replaceWithUnixSlash(destPath);
			sourceFile = replaceWithUnixSlash(sourceFile);
		}

		// II. Check Directory - Create Dir on/off
		int nIdxBack = destPath.lastIndexOf("\\");
		int nIdxFore= destPath.lastIndexOf("/");
		
		try{
			// Once, deterimine the string index(max) within the destPath ("\\" or "/")
			String dir = destPath.substring(0, Math.max(nIdxBack, nIdxFore));
			if(!new File(dir).exists())
			{
				File path = new File(dir); 
				path.mkdirs();
			}
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.CREATE_DIRECTORIES_FAILED,  e);
			Log.println(0, "DocRepositoryImpl.fileCopy: "+sof);
			throw sof;
		}
		
		File destFile = new File(destPath);
		boolean bExists = destFile.exists();
		
		// III. Check Overwrite
		if(!bOverwrite && bExists)
		{
			ModelInternalException sof = new ModelInternalException (ErrorMessage.DUPLICATE_FILE,  destPath);
			Log.println(0, "DocRepositoryImpl.fileCopy: "+sof);
			throw sof;			
		}
		
		try{			
			// IV. Copy the file contents
			FileInputStream fin = new FileInputStream(sourceFile);
			byte[] bytesBuffer = new byte[fin.available()];
			fin.read(bytesBuffer);
			fin.close();
			
			FileOutputStream fout = new FileOutputStream(destFile);
			fout.write(bytesBuffer);
			fout.close();
		}catch (IOException ioe){
			ModelInternalException sof = new ModelInternalException(ErrorMessage.COPY_FILE_FAILED,  ioe);
			Log.println(0, "DocRepositoryImpl.fileCopy: "+sof);
			throw sof;
		}
	}
	
	private String replaceWithUnixSlash(String str){
		// "\" ==> "/"
		
	    Log.println(2, "DocRepositoryImpl.replaceWithUnixSlash");
	
	    StringBuffer sb = new StringBuffer(str);

    	for (int i=0; i<sb.length(); i++) {
        	if (sb.substring(i, i+1).equals("\\")) {
            	sb.replace(i, i+1, "/");
        	}
    	}
    	
	    return sb.toString();
	}
	
	/**
	 * Read serializable vector object "lockedDocs" from the lockedDocs file of this host.
	 * An old "LockedDocs" file without host suffix is renamed to the host-specific name first.
	 * If the file can not be found, the list is left unchanged.
	 */
	private void loadLockedDocList() throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.loadLockedDocList");
	    
		String oldLockedDocsFileName = _localRoot + _fileSeparator + LOCKED_FILE;
		String lockedDocsFileName = oldLockedDocsFileName + "." + getLocalHost();

		try {
			int errorCode = ErrorMessage.UNABLE_READ_LOCKEDDOCS_FILE;

			File oldLockedDocsFile = new File(oldLockedDocsFileName);
			File lockedDocsFile = new File(lockedDocsFileName);
			oldLockedDocsFile.renameTo(lockedDocsFile);
			
			FileInputStream fis = new FileInputStream(lockedDocsFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			_lockedDocs = (Vector)ois.readObject();
			errorCode = ErrorMessage.CLOSE_LOCKEDDOCS_FILE_FAILED;
			
			ois.close();
		} catch (FileNotFoundException e) {
		} catch (InvalidClassException e) {
		} catch (ClassNotFoundException e) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.UNABLE_READ_LOCKEDDOCS_FILE,  e);
			Log.println(0, "DocRepositoryImpl.loadLockedDocList: "+sof);
			throw sof;
		} catch (IOException e) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.UNABLE_READ_LOCKEDDOCS_FILE,  e);
			Log.println(0, "DocRepositoryImpl.loadLockedDocList: "+sof);
			throw sof;
		}
	}

	/**
	 * Write serializable vector object "lockedDocs" to the lockedDocs file of this host. 
	 */
	private void saveLockedDocList() throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.saveLockedDocList");
	
	    int errorCode = ErrorMessage.CREATE_OUTPUT_STREAM_FAILED; 

		try {
			String lockedDocsFileName = _localRoot + _fileSeparator + LOCKED_FILE + "." + getLocalHost();
			
			FileOutputStream fos = new FileOutputStream(lockedDocsFileName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
		    errorCode = ErrorMessage.WRITE_OBJECT_FAILED;
			oos.writeObject(_lockedDocs);
		    
			oos.flush();
		    errorCode = ErrorMessage.CLOSE_FILE_FAILED; 
			oos.close();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException (errorCode,  e);
			Log.println(0, "DocRepositoryImpl.saveLockedDocList: "+sof);
			throw sof;
		}
	}
	
	/**
	 * Remove the document type with the given name from the Vector _types.
	 */
	private void removeType(String name) {
	    Log.println(2, "DocRepositoryImpl.removeType");
	
		int count = _types.size();
	
		for (int i = 0; i < count; i++) {
			DocTypeImpl type = (DocTypeImpl)_types.elementAt(i);
		
			if (type.getName().equals(name)) {
				_types.removeElement(type);
		
				break;
			}
		}
	}

	/**
	 * Search the DocType with argument "name"(type name like a MS Word) in the Vector _types, and return it.
	 * If not found, return null.
	 * @param name DocType name.
	 */
	public DocType getDocType(String name) {
	    Log.println(2, "DocRepositoryImpl.getDocType");
	
		int count = _types.size();
	
		for (int i = 0; i < count; i++) {
			DocTypeImpl type = (DocTypeImpl)_types.elementAt(i);
	
			if (type.getName().equals(name)) {
				return type;
			}
		}
	
		return null;
	}
	
	/**
	 * Invoke the appropriate handler for the file extension, using a file on the local disk
	 * as input to the handler. 
	 * If the handler does not exist as given, it is searched in the directories of "java.library.path".
	 * If it can not be found there either, an exception is thrown.
	 * 
	 * @param file The file for handler to process.
	 */
	private void invokeHandler(File file) throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.invokeHandler");
	
		String command = null;
	
		String ext = getExtension(file);
		
		String handler = getHandler(ext);
	
		File handlerFile = new File(handler);
	
		String osName = System.getProperty("os.name");
		String path = System.getProperty("java.library.path");
   	
	    // on Windows XP and 2003, cmd is under c:\\windows instead of c:\\winnt
		String[] cmdarray = {"cmd", "/c", "start", "handler", "document"};
		
		boolean fileFound = false;
	
		if (!handlerFile.exists()) {
			fileFound = false;
	
			StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
	
			while (st.hasMoreTokens()) {
				String dir = st.nextToken();
				handlerFile = new File(dir, handler);
	
				if (handlerFile.exists()) {
					fileFound = true;
	
					break;
				}
			}
	
			if (!fileFound) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.EXTENSION_HANDLER_NOT_FOUND);
				sof.setParam(0, handler);
				sof.setParam(1, ext);
				Log.println(0, "DocRepositoryImpl.invokeHandler: "+sof);
				throw sof;
			}
		}
	
		try {
			if (osName.startsWith("Windows")) {
				if (osName.equalsIgnoreCase("WINDOWS XP") || osName.equalsIgnoreCase("Windows 2003")) {
					cmdarray[0] = "c:\\windows\\system32\\cmd";
				}
	
		    	cmdarray[3] = handler;
		    	cmdarray[4] = file.getAbsolutePath();
		    	Runtime.getRuntime().exec(cmdarray);
			} else {
	    		command = handler + " " + file.getAbsolutePath();
		    	Runtime.getRuntime().exec(command);
			}
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.OPEN_ATTACHMENT_WITH_ASSOCIATION_FAILED,  e);
			Log.println(0, "DocRepositoryImpl.invokeHandler: "+sof);
			throw sof;
		}
	}

	/**
	 * Copy the argument file into the local write subdirectory and return it.
	 * Same functions will be performed through the "checkOut(String pathname, File file, boolean lock)" method.
	 * @param pathname The file path and file name.
	 * @param lock Specifies whether the file has to be locked in the repository.
	 * @return A file on the local disk.
	 */
	public File checkOut(String pathname, boolean lock) throws DMSException, ModelInternalException {
	    Log.println(2, new StringBuffer().append(" DocRepositoryImpl.checkOut(").append(pathname).append(", ").append(lock).append(")").toString());
	
		try {
			if (pathname == null || pathname.length() == 0) {
				ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_FILE_NAME);
				sof.setParam(0, pathname);
				Log.println(0, "DocRepositoryImpl.checkOut: "+sof);
				throw sof;
			}
		
			if (!isDMSPath(pathname)) {
				ModelInternalException sof = new ModelInternalException (ErrorMessage.NON_DMS_PATH);
				Log.println(0, "DocRepositoryImpl.checkOut: "+sof);
				throw sof;
			}
	
			String localFileName = pathToLocalHostFormat(pathname);
		    if (localFileName.length() > 4) {
		    	String driveNameCandidate = localFileName.substring(0, 3);
	    		if (driveNameCandidate.endsWith("/")) {
					localFileName = localFileName.substring(2);
	    		}
		    }
		    String localPath = _localRoot + _fileSeparator + WRITE_DIR + _fileSeparator + localFileName;
			
			File localFile = new File(localPath);
			chkLocalPathWithinDir(localFile, _localRoot + _fileSeparator + WRITE_DIR);
			File localDir = new File(localFile.getParent());
			
			localDir.mkdirs();
	
			checkOut(pathname, localFile, lock);
	
			return localFile;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.CHECK_OUT_FILE_FAILED,  e);
			sof.setParam(0, pathname);
			Log.println(0, "DocRepositoryImpl.checkOut: "+sof);
			throw sof;
		}
	}

	/**
	 * Copy the object path document in the DMS into "file" in the local disk.
	 * @param path The path of the repository document that must be opened for reading.
	 * @param file The file where the contents of the repository document must be copied to.
	 * @param lockRequested Indicates whether the document must be locked.
	 */
	public void checkOut(String path, File file, boolean lockRequested) throws DMSException, ModelInternalException {
	    Log.println(2, new StringBuffer().append(" DocRepositoryImpl.checkOut(").append(path).append(", ").append(lockRequested).append(")").toString());
	
		if (file == null) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "DocRepositoryImpl.checkOut: "+sof);
			throw sof;
		}

		FileOutputStream os = null;
		UserAgentProxy ua = null;
		int fileId = -1;
		boolean locked = false;

		try {
			if (path == null || path.length() == 0) {
				ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_FILE_NAME);
				sof.setParam(0, path);
				Log.println(0, "DocRepositoryImpl.checkOut: "+sof);
				throw sof;
			}
	
			if (!isDMSPath(path)) {
				ModelInternalException sof = new ModelInternalException (ErrorMessage.NON_DMS_PATH);
				Log.println(0, "DocRepositoryImpl.checkOut: "+sof);
				throw sof;
			}
			ua = ((DMSImpl)_dms).getUserAgent();

			if (lockRequested) {
				ua.dmsLock(path);
				locked = true;
			}

			os = new FileOutputStream(file);
			fileId = ua.dmsOpenForReading(path, 8);
			
			byte[] data = null;
			
			while ((data = ua.dmsReadFile(fileId)) != null) {
				os.write(data);
				data = null;
			}
			
			os.flush();

			if (lockRequested) {
				DocumentImpl doc = new DocumentImpl(fileId, path, file.toString(), _dms, lockRequested);
				addLockedDoc(doc);
			}

			ua.dmsCloseFile(fileId, false, false);
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.CHECK_OUT_FILE_FAILED,  e);
			Log.println(0, "DocRepositoryImpl.checkOut: "+sof);
			try {if (fileId != -1) ua.dmsCloseFile(fileId, false, false);} catch (Exception ce) {}
			try {if (locked) ua.dmsUnLock(path);} catch (Exception ue) {}
			throw sof;
		} finally {
			try {os.close();} catch (Exception e) {}
		}
	}

	/**
	 * Delete DocType object with "name" from "type" vector.
	 * @param name The name of the document type to be removed (i.e.: Microsoft Word Document).
	 */
	public void removeDocType(String name) throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.removeDocType");
	
		if ((name == null) || name.equalsIgnoreCase("")) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "DocRepositoryImpl.removeDocType: "+sof);
			throw sof;
		}

		removeType(name);
		saveTypeList();
	}

	/**
	 * Add the argument DocumentImpl object to the Vector of _lockedDocs.
	 * The lockedDocs list will be determined according to the following rules:
	 * 
	 * 1. If the document already exists in the list, it will be removed.
	 * 2. The new document will be added to the first entry of the list.
	 * @param doc A document object to be locked in the vector.
	 */	
	private void addLockedDoc(DocumentImpl doc) throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.addLockedDoc");
	
	    Enumeration e = _lockedDocs.elements();
	
	    while (e.hasMoreElements()) {
			DocumentImpl docEntry = (DocumentImpl)e.nextElement();
			if (docEntry.getName().equals(doc.getName())) {
		    	_lockedDocs.removeElement(docEntry);
				break;
	    	}
		}
	
		_lockedDocs.insertElementAt(doc, 0);
	
		saveLockedDocList();
	}

	/**
	 * Return true if the document type extension is registered in the document repository.
	 * Otherwise, return false.
	 *
	 * @param _ext The document type extension whose type registration is checked.
	 */
	public boolean hasType(String _ext) throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.hasType");
	
		if (_ext == null) {
			// 예외발생 시키지 말고 false 리턴
			return false;
		}
	
		if (this.getHandler(_ext) == null) {
	    	return false;
		} else {
	    	return true;
		}
	}
	
	/**
	 * Search the argument handler name from the local vector "_types" 
	 * and return the name of the object associated with the handler 
	 * for the file type with the specified extension.
	 * If search fails, return null.
	 * @param ext The file extension string without preceding "." (dot) character.
	 */
	private String getHandler(String ext) {
	    Log.println(2, "DocRepositoryImpl.getHandler");
	
		int count = _types.size();
	
		for (int i = 0; i < count; i++) {
			DocTypeImpl type = (DocTypeImpl)_types.elementAt(i);
	
			if (type.includesExt(ext)) {
				return type.getHandler();
			}
		}
	
		return null;
	}

	/**
	 * Return the extension of a local file.
	 * @param file The local file object.
	 * @return An extension string without preceding "." (dot) character.
	 */
	private String getExtension(File file) {
	    Log.println(2, "DocRepositoryImpl.getExtension");
	
		String name = file.getName();
		int index = name.lastIndexOf(".");

		if (index != -1) {
		    return name.substring(index + 1);
		} else {
		    return "";
		}
	}
	
	/**
	 * This method removes an enrtery in Locked Document list.
	 */
	private void removeLockedDoc(DocumentImpl doc) throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.removeLockedDoc");
	
		_lockedDocs.removeElement(doc);
		saveLockedDocList();
	}

	/**
	 * Add new DocTypeImpl type object into Vector("type").
	 * @param name The name of the document type to be registered (i.e.: Microsoft Word Document).
	 * @param extList The file extensions associated with the document type (i.e.: "doc", "dot", "docm" for MS Word documents).
	 * @param program The corresponding handler for the given document type (i.e.: MS Word).
	 */
	private void addType(String name, String extList, String program) {
	    Log.println(2, "DocRepositoryImpl.addType");
	
		DocTypeImpl type = new DocTypeImpl(name, extList, program);
		_types.addElement(type);
	}
	
	/**
	 * Add the argument document implementation object to the vector,
	 * and write them into a properties file "DocTypes.prop" in the local repository directory.
	 * @param name The name of the document type to be registered (i.e.: Microsoft Word Document).
	 * @param extList The file extensions associated with the document type (i.e.: "doc", "dot", "docm" for MS Word documents).
	 * @param program The corresponding handler for the given document type (i.e.: MS Word).
	 */
	public void addDocType(String name, String extList, String program) throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.addDocType");
	
		if ((name == null) || (extList == null) || (program == null) ||
			name.equalsIgnoreCase("") || extList.equalsIgnoreCase("") || program.equalsIgnoreCase("")) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "DocRepositoryImpl.getDocument: "+sof);
			throw sof;
		}

		addType(name, extList, program);
		saveTypeList();
	}

	/**
	 * Returns the local file name for a DMS path.
	 * Normally this is the part after the last "/" (or ":").
	 * For paths containing ".class", the whole path prefixed with "root" is returned,
	 * with the ":" of a drive letter removed.
	 * @param path The full path of an object in TWFRepository.
	 * @return The local file name of the object on the client machine.
	 */
	public String pathToLocalHostFormat(String path) throws ModelInternalException {
		Log.println(2, "DocRepositoryImpl.pathToLocalHostFormat");
	
		if (path == null) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "DocRepositoryImpl.pathToLocalHostFormat: "+sof);
			throw sof;
		}
		
		String dfs = "/";
		path = path.replace('\\', '/');
		String localStr = "";
		if (path.indexOf(".class") == -1) {
			int delim = path.lastIndexOf(dfs);
			
			if (delim < 0) {
			    delim = path.lastIndexOf(":");
			}
	
			localStr = path;
	
			if (delim > -1) {
				localStr = path.substring(delim + 1);
			}
			return localStr;
		} else {
			int start = 0;
			int end = 0;
			localStr = "root";
			StringBuffer strBuf = new StringBuffer();
			while(true) {
				end = path.indexOf(dfs, start);
				if(end == -1) {
					strBuf.append(path.substring(start));
					break;
				}
					strBuf.append(path.substring(start, end));
				strBuf.append(dfs);
				start = end + 1;
			}
			String str = strBuf.toString();
			// first 2nd position : ':'
			if (str.substring(1, 2).equals(":")){ 
				localStr = localStr +  str.substring(0, 1) + str.substring(2);
			} else {
				localStr = localStr +  str; 
			}
		}
		return localStr;
	}

	/**
	 * Returns an array of available document types.
	 * @return An array of available document types with which a document can be saved in the Repository.
	 */
	public DocType[] getDocTypes() throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.getDocTypes");
	
		DocTypeImpl[] typeArray = new DocTypeImpl[_types.size()];
	
	    _types.copyInto(typeArray);
	
		return typeArray;
	}

	/**
	 * Returns an array of documents in the i-Flow repository that are locked by the current user.
	 * @return An array of document objects for locked documents in the i-Flow repository.
	 */
	public Document[] getLockedDocs() throws ModelInternalException {
	    Log.println(2, "DocRepositoryImpl.getLockedDocs");
	
		// reload the list first so the array matches its size
		loadLockedDocList();
		DocumentImpl[] docArray = new DocumentImpl[_lockedDocs.size()];
	
	    _lockedDocs.copyInto(docArray);
	
		return docArray;
	}

	public void deleteDocument(String path) throws ModelException {
	    Log.println(2, new StringBuffer().append("deleteDocument(").append(path).append(")").toString());
	
		if (path == null || path.equalsIgnoreCase("")) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, new StringBuffer().append("Invalid file path: ").append(path).toString());
		    Log.println(0, "DocRepositoryImpl.deleteFile: "+sof);
			throw sof;
		}
	
		if (!isDMSPath(path)) {
			ModelInternalException sof = new ModelInternalException (ErrorMessage.NON_DMS_PATH);
			Log.println(0, "DocRepositoryImpl.deleteFile: "+sof);
			throw sof;
		}
	
		try {
			UserAgentProxy ua = ((DMSImpl)_dms).getUserAgent();
			
			ua.dmsDeleteFile(path);
		} catch (Exception e) {
			ModelException me = new ModelInternalException(ErrorMessage.DELETE_ATTACHMENT_FAILED,  e);
			me.setParam(0, path);
			Log.println(0, "DocRepositoryImpl.deleteFile: "+me);
			throw me;
		}
	}
	
	private boolean createDir(String dirStruct) throws Exception {
		File dir = new File(dirStruct); 
		
		if(dir.exists() && dir.isDirectory()) {
			return true;
		} else if (dir.mkdirs()) {
			return true;
		} else {
			throw new ModelInternalException(ErrorMessage.READ_WRITE_FILE_FAILED, _localRoot);
		}
	}

	private static String getFileSeparator(String path) {
		if (path == null || path.length() == 0) {
			return "";
		}

		String dfs = "/";

		if (path.toUpperCase().indexOf("HTTP://") != -1 || path.toUpperCase().indexOf("HTTPS://") != -1) {
			dfs = "/";
		}

		return dfs;
	}

	/**
	 * Return true if the path lies under one of the DMS root folders.
	 */
	private boolean isDMSPath(String path) throws ModelInternalException {

		boolean isDMSPath = false;
		String dfs = "/";
	
		if (!path.endsWith(dfs)) {
			path = path.concat(dfs);
		}
	
		path = path.replace('\\', '/');
	
		String[] rootFolders = getDMS().getRootFolderNames();
	
 		for (int i = 0; i < rootFolders.length; i++) {
			String rootFolderPath = rootFolders[i];
			rootFolderPath = rootFolderPath.replace('\\', '/');
			
			if (!rootFolderPath.endsWith(dfs)) {
				rootFolderPath = rootFolderPath.concat(dfs);
			}
		
	 		if (path.indexOf(rootFolderPath) > -1) {
				isDMSPath = true;

				break;
			}
		}

		return isDMSPath;
	}
}
