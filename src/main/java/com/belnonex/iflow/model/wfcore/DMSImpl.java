package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.dataobjects.EntityTypeEnum;
import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.wfadapter.DMSObject;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.Document;
import com.belnonex.iflow.model.wfadaptercore.DocRepositoryImpl;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DMSEntityValue;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;

/**
 * DMSImpl.
 * Class that implements the DMS interface
 * using calls to the DmsServiceProxy
 *
 */
public class DMSImpl implements DMS
{
	private long _id = -1L;
	private String _user;
	private String _readURL;
	private String _writeURL;
	private String _password;
	private DmsServiceProxy _dso;
	private String UNIX_pathSeparator = "/";
	private WFSession wfs =  null;
	private String serverName = null;
	

	/** 
	 * Constructor
	 * Initializes this DMS core object
	 * Automatically calls initialize.
	 * @param dso stub object for the DMS interface. 
	 * @param userId the user id
	 * @param userPasswd the user password
	 * @throws DMSException if there is a connection problem
	 * @throws ModelInternalException if other error e.g. Null Object
	 */
	DMSImpl(DmsServiceProxy dso, String userId, String userPasswd) throws DMSException, ModelInternalException
	{
		initialize(dso, userId, userPasswd);
	}

	/** 
	 * Constructor
	 * Initializes this DMS core object
	 * Automatically calls initialize.
	 * @param _proxy the session that supplies the DMS interface. 
	 * @param userId the user id
	 * @param userPasswd the user password
	 */
	public DMSImpl(WFSession _proxy, String userId, String userPasswd) throws WFInternalException, DMSException,
			ModelInternalException
	{
		// The session must be a WFSessionImpl, or the cast throws ClassCastException. wfs is set
		// only after initialize succeeds.
		initialize(((WFSessionImpl) _proxy).getDMS(), userId, userPasswd);
		wfs = _proxy;	
	}

	/**
	 * Leaves _dso and wfs null. checkIn, checkInNew and checkOut then throw error 18423, and
	 * getUserAgent and getServerName need the session constructor.
	 */
	public DMSImpl()
	{
	}
	/** 
	 * Gets the user name for this user
	 * @return String - the user name
	 */
	public String getUser()
	{
		Log.println(2,"DMSImpl.getUser");
		return _user;
	}
	/** 
	 * Gets the ftp user name for this user
	 * @return String - always ""
	 */
	public String getFTPuser()
	{
		Log.println(2, "DMSImpl.getFTPuser");
		// Not supported!
		return "";
	}

	/** 
	 * Identifies if this is a DMSObject which represents
	 * a folder or a Document. 	 
	 * @return boolean - true if a Folder
	 */
	private boolean isFolder(String path)
	{
		Log.println(2, "DMSImpl.isFolder");

		// The caller must pass a non-null path. Only "/" counts as a separator here, never "\".
		return path.endsWith("/");
	}

	/** 
	 * Checks in a document to a DMS System.
	 * @param obj - the DMSObject to check in
	 * @throws ModelInternalException if there is an internal error
	 * @throws DMSException If a DMS error is returned
	 */
	public void checkIn(DMSObject obj) throws ModelInternalException, DMSException 	
	{
		Log.println(2,"DMSImpl.checkIn");

		if(_dso == null) 
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NO_CONNECTION_TO_DMS_ADAPTER ,"not found");
			Log.println(0,  "DMSImpl.checkIn: " + sof);
			throw sof;
		}

		if(obj == null) 
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
					"Invalid DMSObject. " + obj );
			Log.println(0,  "DMSImpl.checkIn: " + sof);
			throw sof;
		}

		DocRepository docRepos = new DocRepositoryImpl(this);
		// obj must be a Document, or the cast throws ClassCastException. Only the path is passed,
		// unlike checkInNew, which also passes the name.
		docRepos.checkIn(((Document)obj).getPath());
	}    

	/** 
	 * Gets the remote url for this user
	 * @return String - the remote url in DMS system
	 */
	public String getReadURL()
	{
		Log.println(2, "DMSImpl.getReadURL");
		return _readURL;
	}
	/** 
	 * Gets the remote url for this user
	 * @return String - the remote url in DMS system
	 */
	public String getWriteURL()
	{
		Log.println(2, "DMSImpl.getWriteURL");
		return _writeURL;
	}

	/** 
	 * Gets the user password for this user
	 * @return String - the user password
	 */
	public String getPassword()
	{
		Log.println(2, "DMSImpl.getPassword");
		return _password;
	}
/** 
	 * Gets the ftp password for this user
	 * @return String - always ""
	 */
	public String getFTPpassword()
	{
		Log.println(2, "DMSImpl.getFTPpassword");
		// Not supported!		
			return "";		
	}

	/** 
	 * Checks in a document to a DMS System as a new Document. 
	 * @param obj - the DMSObject to check in
	 * @param overwrite - true to overwrite if already exists, false otherwise
	 * @throws ModelInternalException If there is an internal exception e.g. Null Object or Object not found
	 * @throws DMSException If a DMS error is returned
	 */
	public void checkInNew(DMSObject obj, boolean overwrite)throws ModelInternalException, DMSException	
	{
		Log.println(2,"DMSImpl.checkInNew");

		if(_dso == null) 
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NO_CONNECTION_TO_DMS_ADAPTER ,"not found");
			Log.println(0,  "DMSImpl.checkInNew: " + sof);
			throw sof;
		}

		if(obj == null) 
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
					"Invalid DMSObject: " + obj );
			Log.println(0,  "DMSImpl.checkInNew: " + sof);
			throw sof;
		}

		DocRepository docRepos = new DocRepositoryImpl(this);
		// overwrite is passed through unchanged, and the repository decides what happens when the
		// document already exists.
		docRepos.checkInNew(obj.getName(), obj.getPath(), overwrite);

	}

	/** 
	 * Returns a DMSEntityValue object with contents of the
	 * specified Folder. 
	 * @param fullpathname String the fullpathname of folder
	 * @return DMSEntityValue with the folder contents
	 * @throws ModelInternalException If there is an internal exception e.g. Null Object
	 * @throws DMSException If a DMS error is returned
	 */

	public DMSEntityValue getFolderContents(String fullpathname) throws DMSException, ModelInternalException	
	{
		Log.println(2,"DMSImpl.getFolderContents");

		DMSEntityValueImpl ev = null;
		// path should not be null! If yes, throw exception 
		if (fullpathname == null)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
					"Invalid path: " + fullpathname);
			Log.println(0,  "DMSImpl.getFolderContents: " + sof);
			throw sof;	
		}
		// The null check must stay first, or this call would throw NullPointerException instead of
		// error 19508.
		if (fullpathname.equalsIgnoreCase(""))
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.EMPTY_FOLDER_PATH ,"not found");
			Log.println(0,  "DMSImpl.getFolderContents: " + sof);
			throw sof;
		}

		if( !isDMSPath(fullpathname))
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NON_DMS_PATH);
			Log.println(0,  "DMSImpl.getFolderContents: " + sof);
			throw sof;
		}	
		try 
		{
			Entity[] list = _dso.getDocuments(fullpathname);
			ev = new DMSEntityValueImpl(list);
		} 
		catch (Exception e) 
		{
			if(!(e instanceof IflowException))
			{
				Log.println(0, "DMSImpl.getFolderContents: " + e );
				throw new DMSException(ErrorMessage.GET_DIRECTORY_LISTING_FAILED, e);
			}
			// Error 14613 returns ev while it is still unassigned, so the caller gets null rather
			// than an empty value. Any other IflowException is rewrapped, and non-iflow exceptions
			// become DMSException 18403.
			if(((IflowException) e).getErrorCode() == ErrorMessage.UNABLE_TO_CHANGE_PERMISSIONS) // error 14613: return without contents
			{
				return ev;
			}
			throw new DMSException(e);
		}
		return ev;
	}

	/** 
	 * Gets a DMSObject for Folder represented by fullpathname. 
	 * If the DMSObject represents a folder, this method returns a
	 * DMSEntityValue object that represents the contents of the root folders.
	 * @param fullpathname String The fullpathname to check out
	 * @param create boolean flag passed on to the document repository
	 * @return DMSEntityValue that represents the Folder contents,
	 * or a DMSEntityValue for document items
	 * @throws ModelInternalException
	 * @throws DMSException
	 */
	public DMSEntityValue checkOut(String fullpathname, boolean create) throws ModelInternalException, DMSException 
	{

		Log.println(2,"DMSImpl.checkOut");
		if(_dso == null) 
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.NO_CONNECTION_TO_DMS_ADAPTER,"not found");
			Log.println(0,  "DMSImpl.checkOut: " + sof);
			throw sof;
		}

		if(fullpathname == null) 
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
					"Invalid path name. " + fullpathname );
			Log.println(0,  "DMSImpl.checkOut: " + sof);
			throw sof;
		}

		// Only a trailing forward slash marks a folder, and any folder path returns the root
		// folder list, whatever folder it names. A path ending in "\" is checked out as a
		// document.
		if ( isFolder(fullpathname) )
		{
			return getRootFolderContents(create);
		}
		else
		{
			return checkOutDocument(fullpathname, create);
		}
	}

	/**
	 * Returns the contents of the top-level folder
	 * @return DMSEntityValue object that represents the contents of the
	 * 				   specified folder 
	 * @throws ModelInternalException If there is an internal exception e.g. Null Object
	 * @throws DMSException If a DMS error is returned
	 */
	public DMSEntityValue getRootFolderContents(boolean create ) throws DMSException, ModelInternalException
	{
		Log.println(2,"DMSImpl.getRootFolderContents");

		try 
		{
			// floppy drive roots are left out

			int count = 0;

			// Two passes with the same filter: the first sizes the array exactly and the second
			// fills it. Both conditions must stay identical, or the array gets null gaps or an
			// index overflow. Matching is exact and case-sensitive, so "a:\" is kept.
			String roots[] = _dso.getRootDirectories();
			for (int r = 0 ; r < roots.length; r++)
			{
				if ( !(roots[r].equals("A:\\") || roots[r].equals("B:\\")) )
				{
					count++;
				}
			}

			Entity[] list = new Entity[count];
			int listarrayIndex = 0;
			for (int r = 0 ; r < roots.length; r++)
			{
				if ( !(roots[r].equals("A:\\") || roots[r].equals("B:\\")) )
				{
					list[listarrayIndex++] = new Entity(EntityTypeEnum.eteDIR, roots[r]);
				}
			}

			return new DMSEntityValueImpl(list);

		}
		catch (Exception e)
		{
			Log.println(0, "DMSImpl.getRootFolderContents: " + e );
			if(e instanceof IflowException )
			{
				// IflowExceptions keep their own code, and every other exception, including a
				// NullPointerException from a null _dso, becomes 18404.
				throw new DMSException(e);
			}
			else
			{
				throw new DMSException(ErrorMessage.GET_ROOT_FOLDER_FAILED,e);
			}
		}
	}

	/**
	 * Returns the names of the top-level folder
	 * @return String[] - array of top folder names
	 * @throws ModelInternalException If there is an internal exception e.g. Null Object
	 */
	public String[] getRootFolderNames() throws ModelInternalException
	{
		Log.println(2,"DMSImpl.getRootFolderContentsNames");

		String roots[] = null;
		try 
		{
			// Returns the proxy's array unfiltered, floppy roots included. Every failure becomes
			// ModelInternalException, with 18404 for non-iflow exceptions.
			roots = _dso.getRootDirectories();
			return roots;
		}
		catch (Exception e)
		{
			Log.println(0, "DMSImpl.getRootFolderNames: " + e );
			if(e instanceof IflowException )
			{
				throw new ModelInternalException(e);
			}
			else
			{
				throw new ModelInternalException(ErrorMessage.GET_ROOT_FOLDER_FAILED,e);
			}
		}
	}

	/**
	 * Gets a DMSObject with associated  fullpathnames.
	 * a DMSEntityValue object with only one entity
	 * @param fullpathname String The fullpathname of this document
	 * @return DMSEntityValue a DMSEntityValue representing the document
	 * @throws ModelInternalException
	 * @throws DMSException
	 */

	private DMSEntityValue checkOutDocument(String fullpathname, boolean create) throws DMSException, ModelInternalException
	{
		Log.println(2,"DMSImpl.checkOutDocument");

		DocRepository docRepos = new DocRepositoryImpl(this);
		File clientFile = docRepos.checkOut(fullpathname, create);

		DMSEntityValueImpl ev = new DMSEntityValueImpl(clientFile.getPath(), -1);
		ev.getNames();
		ev.getTypes();

		return ev;
	}

	/** 
	 * Initialize the DMSImp with the read/write directories, 
	 * a currently logged on user name, and the user password
	 * @param dso stub object for the DMS interface. 
	 * @param userId the user id
	 * @param userPasswd  optional password for the iflow user
	 * @throws DMSException error from DMS
	 * @throws ModelInternalException if other error e.g. Null Object 
	 */
	private void initialize(DmsServiceProxy dso, String userId, String userPasswd) throws DMSException, ModelInternalException                  
	{
		Log.println(2, "DMSImpl.initialize");

		// errorCode records which remote call failed: 18426 for the read directory, 18427 once
		// that succeeded. This applies only to non-iflow exceptions. A null dso fails on the first
		// call with 18426.
		int errorCode = ErrorMessage.GET_READ_PATH_FAILED;

		try
		{        
			// Fields are assigned before the remote calls, but a failure escapes the constructor,
			// so a partly set object is never returned.
			_dso         = dso;
			_user        = userId;
			_password    = userPasswd;

			_readURL = _dso.getReadDirectory();
			errorCode = ErrorMessage.GET_WRITE_PATH_FAILED;
			_writeURL = _dso.getWriteDirectory();
		}
		catch (Exception e) 
		{
			Log.println(0, "DMSImpl.initialize: " + e );
			if(e instanceof IflowException )
			{
				throw new DMSException(e);
			}
			else
			{
				throw new DMSException(errorCode,e);
			}
		}
	}

	/**
	 * pathToNT
	 * rebuilds a path name, writing "/" for each UNIX path separator.
	 * @param path fullpathname
	 * @return Return a fullpathname with appropriate file separators.
	 * @throws ModelInternalException If there is an internal exception e.g. Null Object
	 */

	private String pathToNT(String path)  throws ModelInternalException 
	{
		Log.println(2, "DMSImpl.pathToNT");

		int start = 0;
		int end = 0;
		StringBuffer strBuf = new StringBuffer();
		String NTpath;

		while (true)
		{
			end = path.indexOf(UNIX_pathSeparator,start);
			if (end == -1)
			{
				strBuf.append(path.substring(start));
				break;
			}
			strBuf.append(path.substring(start,end));
			strBuf.append("/");
			start = end + 1;
		}

		NTpath = strBuf.toString();
		return NTpath;
	}

	/** 
	 * Returns a DMSEntityValue object with the folders of the
	 * specified user. 
	 * @param user String 
	 * @return DMSEntityValue with the user folders, or null if there are none
	 * @throws ModelInternalException If there is an internal exception e.g. Null Object
	 * @throws DMSException If a DMS error is returned
	 */
	public DMSEntityValue getUserFolderContents(String user) throws DMSException, ModelInternalException	
	{
		Log.println(2, "DMSImpl.getUserFolderContents");

		if(user == null)
		{
			throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
		}

		String userDirs[] = null;
		try
		{
			userDirs = _dso.getUserDirectories(user);
			// No directories gives null rather than an empty value, unlike getRootFolderContents,
			// which returns an empty list.
			if (userDirs == null || userDirs.length == 0)
				return null;

			DMSEntityValueImpl ev = null;
			Entity[] entityvector = new Entity[userDirs.length];
			for (int i = 0; i < userDirs.length; i++) 
			{
				entityvector[i] =	new Entity(EntityTypeEnum.eteDIR, userDirs[i]);
			}
			ev = new DMSEntityValueImpl(entityvector);	
			return ev;
		}	
		catch (Exception e)
		{
			Log.println(0, "DMSImpl.getUserFolderContents: " + e );
			if(e instanceof IflowException )
			{
				throw new DMSException(e);
			}
			else
			{
				throw new DMSException(ErrorMessage.GET_USER_FOLDER_FAILED,e);
			}
		}			

	}

	public UserAgentProxy getUserAgent()
	{
		return ((WFSessionImpl) wfs).getUserAgent();
	}
	public String getServerName()
	{
		return ((WFSessionImpl) wfs).getServerName();
	}

	private static String getFileSeparator(String NTpath) 
	{
		String defaultSeparator = "/";

		// Null or empty input gives "", and anything else gives "/".
		if ( NTpath == null || NTpath.length()==0 )
		{
			return "";
		}
		if ( (NTpath.toUpperCase().indexOf("HTTP://") != -1) ||
				(NTpath.toUpperCase().indexOf("HTTPS://") != -1) )
		{
			defaultSeparator = "/";
		}
		return defaultSeparator;
	}

	/**
	 * A path counts as a DMS path if it contains a root folder anywhere, not only at its start.
	 * Both sides get a trailing "/" first, so root "D:\dat" never matches "D:\data\x". Example:
	 * "C:\docs" becomes "C:/docs/" and contains root "C:\" as "C:/", so it is accepted.
	 */
	private boolean isDMSPath(String fullpathname) throws ModelInternalException
	{
		boolean isDMSPath = false;

		String fsep = "/";

		if (!fullpathname.endsWith(fsep))
		{
			// The "/" is appended before backslashes are converted, so "C:\docs\" becomes
			// "C:/docs//". It still matches, because only containment is tested.
			fullpathname = fullpathname.concat(fsep);
		}
		fullpathname = fullpathname.replace('\\','/');

		// A null _dso fails inside getRootFolderNames and surfaces here as ModelInternalException
		// 18404. Floppy roots are not filtered, so "A:\" paths pass.
		String[] rootFolders = getRootFolderNames();
		for (int i = 0; i < rootFolders.length; i++)
		{
			String rootFolderPath = rootFolders[i];
			rootFolderPath = rootFolderPath.replace('\\','/');
			
			if (!rootFolderPath.endsWith(fsep))
			{
				rootFolderPath = rootFolderPath.concat(fsep);
			}
			
			if (fullpathname.indexOf(rootFolderPath) > -1)
			{
				isDMSPath = true;
				break;
			}
		}
		return isDMSPath;
	}

}
