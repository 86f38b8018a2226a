package com.belnonex.iflow.model.wfadaptercore;

import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DMSObject;
import com.belnonex.iflow.model.wfadapter.Folder;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DMSEntityValue;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class implementing Folder interface.
 * \see Folder Interface
 */
public class FolderImpl implements Folder {

	/** Extracted Type values from DMSObjectValue */
	static final int DMSENTITYVALUE_FILE = 0;
	/**
	 * Only DMSENTITYVALUE_FILE is tested when contents are built; any other type value produces a
	 * folder.
	 */
	static final int DMSENTITYVALUE_DIR = 1;

	/** Folder name */
	private String _name;
	/** Absolute path is like URL http://host/Path1/Path2/etc or local path */
	private String _path;
	/** The DMS instance */
	private DMS _dms;
	/** Folder contents, it holds only current level not sub-folders */
	private Hashtable _contents;
	
	/**
	 * Folder constructor.
	 * \param path Absolute path to folder, e.g. http://host/Path1/Path2/etc
	 * \param dms DMS instance, needed to construct folder contents using DMS methods.
	 */
	public FolderImpl(String path, DMS dms) {		
		_path = path;
		_dms = dms;
		// The name is derived from the path here, so a null or empty path gives an empty name.
		setName(_path);
	}
	/**
	 * Constructor with contents.
	 * \param path Absolute path to folder, e.g. http://host/Path1/Path2/etc
	 * \param objNames Folder contents names - files and sub-folders only!
	 * \param objTypes Folder contents types, 0 for a file, otherwise a folder.
	 * \param dms DMS instance.
	 */
	public FolderImpl(String path, String[] objNames, int[] objTypes, DMS dms) throws ModelInternalException {
		this(path, dms);
		// Contents supplied here mean getContents never queries the DMS for this folder.
		setContents(objNames, objTypes);
	}

	/**
	 * Gets the folder type.
	 * \return 1
	 */
	public int getType() {
		Log.println (2,"FolderImpl.getType");
		return DMSENTITYVALUE_DIR;
	}

	/**
	 * Gets the folder name.
	 * \return string, the name.
	 */
	public String getName() {
		Log.println (2,"FolderImpl.getName");
		return _name;
	}
	/**
	 * Extracts last leaf (according file separator) and set it as an object name.
	 * \return None.
	 */
	synchronized void setName(String path) {		
		if((path == null) || (path.length() == 0))
			_name = "";
		else {			
			String dfs = getFileSeparator(path);
			int index = path.lastIndexOf(dfs);
			String fName = path.substring(index + 1);
			if(fName.equals("") == true){
				_name = path;
			}
			else
				_name = fName;
		}
	}

	/**
	 * Gets the folder absolute path.
	 * \return string
	 */
	public String getPath() {
		Log.println (2,"FolderImpl.getPath");
		return _path;
	}

	/**
	 * Gets the folder name.
	 * \return string, the name.
	 */
	public String toString() {
		Log.println (2,"FolderImpl.toString");
		return _name;
	}
	
	/**
	 * Gets element by name from folder contents, folder name is not included!
	 * \return DMSObject, the folder content
	 * \see DMSObject
	 */
	public DMSObject getEntry(String name) throws ModelInternalException {
		Log.println (2,"FolderImpl.getEntry");
		if((name == null) || name.equalsIgnoreCase("")) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "FolderImpl.getEntry: " + sof);
			throw sof;
		}
		DMSObject _return = null;
		String _name = null;
		// Matching is by substring, not equality: "doc" finds "mydoc.txt". When several keys
		// contain the name, the one returned depends on Hashtable enumeration order.
		if(_contents == null)
			getContents();
		Enumeration e = (_contents == null) ? new Hashtable().keys() : _contents.keys();
		while(_name == null && e.hasMoreElements()) {
			Object key = e.nextElement();
			if(((String) key).indexOf(name) > -1)
				_name = (String) key;
		}
		Object obj = null;
		if(_name != null)
			obj = _contents.get(_name);
		if(obj != null)
			_return = (DMSObject) obj;
		if(_return == null) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_FOLDER_NAME, name);
			Log.println(0, "FolderImpl.getEntry: " + sof);
			throw sof;
		}
		return _return;
	}
	
	/**
	 * Gets the folder content.
	 * \return DMSObject array, the folder content
	 * \see DMSObject
	 */
	public DMSObject[] getContents() throws ModelInternalException  {
		Log.println (2,"FolderImpl.getContents");
		/** If _contents is empty then load from file system */
		if(_contents == null) {
			// An empty path denotes the root. Root entries and, when a session user is set, that
			// user's folder entries are merged into one table; a user entry with the same name
			// replaces the root one.
			if("".equals(_path)) {				
				try {					
					DMSEntityValue ev = _dms.getRootFolderContents(false);
		
					/** Get and set contents */
					setContents(ev.getNames(), ev.getTypes());
				
					/** Get contents of sessionUser folder, if it is needed */
					if(_dms.getUser() != null)
						ev = _dms.getUserFolderContents(_dms.getUser());
					else
						ev = null;
					/** If sessionUser folder content is OK add it */
					if(ev != null)
						setContents(ev.getNames(), ev.getTypes());
				} catch(DMSException de) {
					// DMS exception, folder does not exist, skip it and return no objects.
					return new DMSObject[0];
				}
			}
			else {
				// If the DMS call fails, nothing is cached, so the next call asks the DMS again.
				try {				
					DMSEntityValue ev = _dms.getFolderContents(_path);
		
					/** Get and set contents */
					setContents(ev.getNames(), ev.getTypes());
				
				} catch(DMSException de) {
					// DMS exception, folder does not exist, skip it and return no objects.
					return new DMSObject[0];
				}
			}
		}
		/** Prepare return array */
		int count = _contents.size();
		DMSObject[] contents = new DMSObject[count]; 
		Enumeration sElements = _contents.elements();
		DMSObject object = null;
		for(int i = 0; i < count; i++) {
			object = (DMSObject) sElements.nextElement();
			contents[i] = object;
		}
		return contents;
	}
	

	/**
	 * Set the folder content. It creates DMSObjects and populates _contents by them.
	 * It accepts only files and folder names (not full path)! 
	 * Sub-folders contents is not included!
	 * \param objNames Folder content names array, files and folders.
	 * \param objTypes Folder content types array, 0 for a file, otherwise a folder.
	 */
	private synchronized void setContents(String [] objNames, int [] objTypes) throws ModelInternalException {
		Log.println(2,"FolderImpl.setContents");
		// objTypes must be at least as long as objNames; names and types are paired by index.
		int count = objNames.length;
		/** Get file separator for current path */
		String dfs = FolderImpl.getFileSeparator(_path);
		/** Construct new Hashtable to hold folder contents if needed */
		if(_contents == null)
			_contents = new Hashtable();
		/** Fill the Hashtable by Documents and Folders */
		String entryPath = "";
		DMSObject object = null;
		for(int i = 0; i < count; i++) {
			// "." and ".." are skipped so a folder never lists itself or its parent.
			if( (objNames[i].equals(".")) || (objNames[i].equals(".."))) {
				//skip
			}
			else {
				entryPath = "";
				/** Create new absolute path for document */			
				if(_path.endsWith(dfs))
					entryPath = _path + objNames[i];
				else
					entryPath = _path + dfs + objNames[i];
				if(objTypes[i] == DMSENTITYVALUE_FILE) {
					DocumentImpl di = new DocumentImpl(entryPath, _dms);					
					object = di;
				}
				else {
					FolderImpl fi = new FolderImpl(entryPath, _dms);
					fi.setName(entryPath);
					object = fi;
				}					
				// Keyed by the bare name; a repeated name replaces the earlier entry.
				_contents.put(objNames[i], object);
			}
		}	
	}
	
	/**
	 * Gets the file separator used by path.
	 * "/" is used for any non-empty path.
	 * \param path the full path, e.g. http://host/Path1/Path2/etc
	 * \return String, the appropriate file separator, or "" for an empty path.
	 */
	private static String getFileSeparator(String path) {
		/** Check path */
		if((path == null) || (path.length() == 0))
			return "";
		String dfs = "/";
		if(path.toUpperCase().indexOf("HTTP://") != -1)
			dfs = "/";
		return dfs;
	}
}
