package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * This class provides the implementation of the DMSSession interface. But this
 * is just a wrapper around the actual implementation classes of the
 * DMSSessionImpl interface (WebDAVDMS, FileSystemDMS). This class determines
 * the path of the directory passed to any function of DmsSession interface and
 * internally calls the appropriate method of the actual implementation class.
 * The actual implementations are as listed in the DMS configuration file.
 */
public class DmsSessionImpl implements DmsSession {

	private static DebugLog dLog = new DebugLog("DmsSessionImpl");
	private static SystemEnvironment sysEnv;
	// This hashtable contains the DMS root paths and the implementation classes
	// to used for each
	// DMS root path. Values are loaded once from the DmsConfig.xml
	// Key is DMS root path, value is name of class for that root path
	private static Hashtable dmsCollections;
	// This hashtable contains the DMS root paths and the implementation objects
	// to used for each
	// DMS root path. Key is the root path, value is the Object for that root
	// path.
	private Hashtable dmsImpls;
	private String userName;
	private String password;
	private long clientId = -1;

	public DmsSessionImpl(long clId, String userId, String pwd) throws RemoteException,
			DmsOperationFailed {
		dLog.prn(DebugLog.INF, "DmsSessionImpl() : " + userId);
		try {
			userName = userId;
			password = pwd;
			clientId = clId;
			// The fields must be set before this call, because the implementation constructors
			// receive them.
			initDMSSessionObjectEnv(com.belnonex.iflow.dmsadapter.Env.sysEnv);
		}
		catch (Exception e) {
			// Every init failure, including a 10124 from loading the config, is rewrapped as
			// 10451.
			DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.UNABLE_TO_START_DMS_SESSION, e);
			dLog.prn(DebugLog.ERR, "getDocuments: " + sof);
			throw sof;
		}
	}

	// Note that here we assume that you are passing a directory as parameter to
	// this method.
	public Entity[] getDocuments(String dirPath) throws RemoteException, DmsOperationFailed {
		// Gets the session corresponding to given directory or file.
		DmsSession dms = getAppDmsSessionImpl(dirPath);
		if (dms != null)
			return dms.getDocuments(dirPath);
		else
			return new Entity[0];
	}

	public String[] getRootDirectories() throws RemoteException, DmsOperationFailed {
		// The roots come from the system environment, not from the DMS config. For example,
		// "/dms1, /dms2" gives {"/dms1", "/dms2"}.
		StringTokenizer tok = new StringTokenizer(SystemEnvironment.vDMSRoot, ",");
		int i = 0;
		String[] root = new String[tok.countTokens()];
		while (tok.hasMoreTokens()) {
			root[i] = tok.nextToken().trim();
			i++;
		}
		return root;
	}

	public void deleteFile(String filePath) throws RemoteException, DmsOperationFailed {
		DmsSession dms = getAppDmsSessionImpl(filePath);
		if (dms != null)
			dms.deleteFile(filePath);
	}

	public int openForReading(String file, int sizeInK) throws RemoteException, DmsOperationFailed {
		// -1 is returned when no implementation handles the path.
		int fileId = -1;
		DmsSession dms = getAppDmsSessionImpl(file);
		if (dms != null)
			fileId = dms.openForReading(file, sizeInK);
		return fileId;
	}

	public int openForWritting(String file, int sizeInK, boolean overWrite) throws RemoteException,
			DmsOperationFailed {
		int fileId = -1;
		DmsSession dms = getAppDmsSessionImpl(file);
		if (dms != null)
			fileId = dms.openForWritting(file, sizeInK, overWrite);
		return fileId;
	}

	public byte[] readFile(int fileId) throws RemoteException, DmsOperationFailed {
		// The route is taken from the handle's destination file name. An unknown fileId gives "",
		// which is routed like an empty path.
		DmsSession dms = getAppDmsSessionImpl(getFileNameFromFileHandler(fileId));
		if (dms != null)
			return dms.readFile(fileId);
		else
			return new byte[0];
	}

	public void writeToFile(int fileId, byte[] data, int sizeInk) throws RemoteException,
			DmsOperationFailed {
		DmsSession dms = getAppDmsSessionImpl(getFileNameFromFileHandler(fileId));
		if (dms != null)
			dms.writeToFile(fileId, data, sizeInk);
	}

	public void closeFile(int fileId, boolean save, boolean overWrite) throws RemoteException,
			DmsOperationFailed {
		DmsSession dms = getAppDmsSessionImpl(getFileNameFromFileHandler(fileId));
		if (dms != null)
			dms.closeFile(fileId, save, overWrite);
	}

	public void lock(String filePath) throws RemoteException, DmsOperationFailed {
		DmsSession dms = getAppDmsSessionImpl(filePath);
		if (dms != null)
			dms.lock(filePath);
	}

	public void unLock(String filePath) throws RemoteException, DmsOperationFailed {
		DmsSession dms = getAppDmsSessionImpl(filePath);
		if (dms != null)
			dms.unLock(filePath);
	}

	// This function initializes DMSSession Objects.
	public void initDMSSessionObjectEnv(SystemEnvironment systemEnv) throws DmsOperationFailed {
		dLog.prn(DebugLog.INF, "initDMSSessionObjectEnv() : begin " + systemEnv);
		try {
			Class dmsImplClass;
			// This is static, so every new session replaces the value for all sessions.
			sysEnv = systemEnv;
			dLog.prn(DebugLog.INF, "initDMSSessionObjectEnv() : dmsCollections = " + dmsCollections);
			getDmsCollections();
			// Each session builds its own implementation objects, because they carry this
			// session's user and client id.
			dmsImpls = new Hashtable();
			// Create the Class[] array for the parameter types of the
			// constructor
			Class[] paramTypes = { long.class, String.class, String.class, Properties.class };
			Enumeration sElements = dmsCollections.keys();
			while (sElements.hasMoreElements()) {
				String key = (String) sElements.nextElement();
				String value = (String) dmsCollections.get(key);
				// Create the parameter array for calling the implementation constructor
				if (value.equals("com.belnonex.iflow.dmsadapter.impl.FileSystemDmsSessionImpl")) {
					Properties fsProps = new Properties();
					Object[] fsInitAgrs = { new Long(clientId), userName, password, fsProps };
					dmsImplClass = java.lang.Class.forName(value);
					Constructor dmsImplConst = dmsImplClass.getConstructor(paramTypes);
					DmsSession dmsSessionIntf = (DmsSession) dmsImplConst.newInstance(fsInitAgrs);
					dmsImpls.put(key, dmsSessionIntf);
					dmsImpls.put("FILESYSTEM", dmsSessionIntf);
				} else if (value.equals("com.belnonex.iflow.dmsadapter.impl.WebDAVDmsSessionImpl")) {
					Properties webProps = new Properties();
					Object[] webInitAgrs = { new Long(clientId), userName, password, webProps };
					dmsImplClass = java.lang.Class.forName(value);
					Constructor dmsImplConst = dmsImplClass.getConstructor(paramTypes);
					DmsSession dmsSessionIntf = (DmsSession) dmsImplConst.newInstance(webInitAgrs);
					dmsImpls.put(key, dmsSessionIntf);
					dmsImpls.put("WEBDAV", dmsSessionIntf);
				} else if (value.equals("com.belnonex.iflow.dmsadapter.impl.DBDMSSessionImpl")) {
					Properties fsProps = new Properties();
					Object[] fsInitAgrs = { new Long(clientId), userName, password, fsProps };
					dmsImplClass = java.lang.Class.forName(value);
					Constructor dmsImplConst = dmsImplClass.getConstructor(paramTypes);
					DmsSession dmsSessionIntf = (DmsSession) dmsImplConst.newInstance(fsInitAgrs);
					dmsImpls.put(key, dmsSessionIntf);
					dmsImpls.put("DBDMS", dmsSessionIntf);
				} else {
					// Any other class needs a public no-argument constructor. It receives no
					// client id or credentials and is reachable only through its configured path.
					dmsImplClass = java.lang.Class.forName(value);
					DmsSession dmsSessionIntf = (DmsSession) dmsImplClass.newInstance();
					dmsImpls.put(key, dmsSessionIntf);
				}
			}
			dLog.prn(DebugLog.INF, "initDMSSessionObjectEnv() : end, dmsImpls.size() = " + dmsImpls.size());
		}
		catch (Exception e) {
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED, e);
			dLog.prn(dof);
			throw dof;
		}
	}

	private DmsSession getAppDmsSessionImpl(String dirPath) {
		dLog.prn(DebugLog.INF, "getAppDmsSessionImpl() : " + dirPath);
		dirPath = DmsSessionHelper.changeBkSlashToFwd(dirPath);
		DmsSession impl = null;
		// A null path, or a lookup made before init, returns null. The public methods then treat
		// the call as a no-op or return an empty value.
		if ((dirPath != null) && (dmsImpls != null)) {
			Enumeration sElements = dmsImpls.keys();
			while (sElements.hasMoreElements()) {
				String key = (String) sElements.nextElement();
				// Configured paths were already converted to forward slashes at load time, so the
				// get below with the converted key finds them.
				key = DmsSessionHelper.changeBkSlashToFwd(key);
				// Any key contained anywhere in the path matches, not only a prefix, and the first
				// hit in Hashtable enumeration order wins. That order is unspecified, so if one
				// root path contains another, either may be chosen. The alias keys "FILESYSTEM",
				// "WEBDAV" and "DBDMS" are also searched here.
				if (dirPath.indexOf(key) != -1) {
					impl = (DmsSession) dmsImpls.get(key);
					break;
				}
			}
			//If the key is not found, get which one to call: FS, WEB or DB
			if (impl == null) {
				if (dirPath.toUpperCase().startsWith("HTTP://"))
					impl = (DmsSession) dmsImpls.get("WEBDAV");
				else if (dirPath.toUpperCase().startsWith("DB://dmsroot".toUpperCase()))
					impl = (DmsSession) dmsImpls.get("DBDMS");
				else
					impl = (DmsSession) dmsImpls.get("FILESYSTEM");
			}
		}
		dLog.prn(DebugLog.INF, "getAppDmsSessionImpl() : end, impl = " + impl);
		return impl;
	}

	/**
	 * Get File Name from the File Handler
	 */
	private String getFileNameFromFileHandler(int fileId) {
		String fileName = "";
		Hashtable fileHandlersTable = DmsSessionHelper.getFileHandlersList();
		if (fileHandlersTable != null) {
			RMIFileHandler fh = (RMIFileHandler) fileHandlersTable.get(new Integer(fileId));
			if (fh != null)
				fileName = fh.getDestFileName();
		}
		return fileName;
	}

	private static synchronized void getDmsCollections() throws RemoteException,
			DmsOperationFailed {
		dLog.prn(DebugLog.INF, "getDmsCollections() : begin");
		try {
			// The config file is read only once per JVM and shared by all sessions. Edits to it
			// take effect only after a restart.
			if (dmsCollections == null) {
				dmsCollections = new Hashtable();
				dLog.prn(DebugLog.INF, "getDmsCollections() : dmsCollections initialized");
				// the path to DMsConfig.xml file
				String filePath = DmsSessionHelper.getDmsConfigFilePath();
				BufferedReader in = new BufferedReader(new FileReader(filePath));
				StringBuffer contents = new StringBuffer();
				String line = "";
				// readLine drops the line breaks, so the lines are joined with no separator before
				// parsing.
				while ((line = in.readLine()) != null) {
					contents.append(line);
				}
				in.close();
				Element root = DOMUtils.convertStringToDom(contents.toString());
				Enumeration elements = DOMUtils.getChildElements(root);
				while (elements.hasMoreElements()) {
					Element e1 = (Element) elements.nextElement();
					if (e1.getTagName() == null)
						continue;
					if (!e1.getTagName().equalsIgnoreCase("Dms"))
						continue;
					String className = "";
					String path = "";
					Enumeration childElements = DOMUtils.getChildElements(e1);
					while (childElements.hasMoreElements()) {
						Element e2 = (Element) childElements.nextElement();
						if (e2.getTagName() == null)
							continue;
						if (e2.getTagName().equalsIgnoreCase("Path")) {
							path = DOMUtils.textValueOf(e2, true);
							path = DmsSessionHelper.changeBkSlashToFwd(path);
						}
						if (e2.getTagName().equalsIgnoreCase("ImplementationClass"))
							className = DOMUtils.textValueOf(e2, true);
					}
					// An entry without a Path element is stored under "", and "" is contained in
					// every path, so it would match every lookup. An entry without an
					// ImplementationClass makes Class.forName("") fail during init. Later entries
					// with the same path replace earlier ones.
					dmsCollections.put(path, className);
				}
			}
			dLog.prn(DebugLog.INF, "getDmsCollections() : end");
		}
		catch (Exception e) {
			dmsCollections = null;
			DmsOperationFailed dof = new DmsOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED, e);
			dLog.prn(DebugLog.ERR, "getDmsCollections : " + dof);
			throw dof;
		}
	}

	public String getReadDirectory() throws RemoteException, DmsOperationFailed {
		// Reads and writes share the same temp directory.
		return DmsSessionHelper.getDmsTempDirPath();
	}

	public String getWriteDirectory() throws RemoteException, DmsOperationFailed {
		return DmsSessionHelper.getDmsTempDirPath();
	}

	/**
	 * Checks in an open file to the given path
	 */
	public void checkIn(String path, int fileId) throws RemoteException, DmsOperationFailed {
		DmsSession dms = getAppDmsSessionImpl(path);
		if (dms != null)
			dms.checkIn(path, fileId);
	}

	/**
	 * Checkins a given local file to iFlow DMS
	 */
	public void checkInNew(String fileName, String destPath, boolean overwrite) 
				throws RemoteException, DmsOperationFailed {
		DmsSession dms = getAppDmsSessionImpl(destPath);
		if (dms != null)
			dms.checkInNew(fileName, destPath, overwrite);
	}

	/**
	 * Checks-out an existing file for editing
	 */
	public String checkOut(String file, String mode) throws RemoteException, DmsOperationFailed {
		DmsSession dms = getAppDmsSessionImpl(file);
		if (dms != null)
			return dms.checkOut(file, mode);
		return "";
	}

	/**
	 * If User directory is destroyed for any particular user, corresponding
	 * directory will be removed.
	 */
	public void destroyUserDirectory(String userid) throws RemoteException, DmsOperationFailed {
		// An empty path can only match an empty config key. Otherwise it falls through to the
		// FILESYSTEM implementation.
		DmsSession dms = getAppDmsSessionImpl("");
		if (dms != null)
			dms.destroyUserDirectory(userid);
	}
}
