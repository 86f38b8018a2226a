/*
 * Holds the metadata of one document at a DMS path: its name, URL, credentials, lock flag and
 * extension-based type, all copied from the DMS when it is built. Reading or writing its contents
 * opens a new workflow session on the DMS's server with the DMS user and password. It then moves
 * the bytes with an RMI file transfer client and logs out. Each transfer uses its own session.
 */
package com.belnonex.iflow.model.wfadaptercore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.Document;
import com.belnonex.iflow.model.wfcore.DMSImpl;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/** implementation of the Document interface. 
* It provides access to the content and meta data of a document held in the DMS.
*/
public class DocumentImpl implements Document
{
	
	private boolean _locked;
	private String _name;
	private String _user;
	private String _FTPuser;
	private String _FTPpassword;
	private String _dmsPath;
	private String _mimeType;
	private String _password;
	private String _urlStr;
	private URL _url;
	private int _id;
	
	String ftpRoot=null;
	String serverName=null;
	
	public DocumentImpl( int id, String dmsPath, String url,	DMS dms,	boolean locked ) throws ModelInternalException
	{
		((DMSImpl)dms).getUserAgent();
		// dms must be a DMSImpl, because the server name is read from it and used by every content
		// transfer.
		serverName=((DMSImpl)dms).getServerName();
		
		setId(id);
		_dmsPath	= dmsPath;
		// Must come after _dmsPath is set, since the name is cut from it.
		setName();
		if ( url == null )
			setURL( dms.getWriteURL() );
		else
			setURL( url );
		_user		= dms.getUser();
		_password	= dms.getPassword();
		_FTPuser	= dms.getFTPuser();
		_FTPpassword= dms.getFTPpassword();
		_locked		= locked;

        // The type is the text after the last dot, so "/docs/report.pdf" gives "pdf". A path with
        // no dot, or whose only dot is at index 0, gives "unknown".
        int period = _dmsPath.lastIndexOf(".");
        if (period>0){
          _mimeType = _dmsPath.substring(period+1);
        } else {
          _mimeType = "unknown";
        }

	}
	
	
	public DocumentImpl( String dmsPath, DMS dms) throws ModelInternalException
	{
		// Id -1, the DMS write URL and an unlocked state.
		this(-1,dmsPath,null,dms,false);
	}


	
	public int getId()
	{
	  Log.println(2, "DocumentImpl.getId");
		return _id;
	}
	
	synchronized void setId( int id )
	{
		_id	= id;
	}
	
	private void setName()
	{ 
	  Log.println(2, "DocumentImpl.setName");
		String dfs="/";
		// The name is what follows the last "/", or the whole path when there is none.
		int index = _dmsPath.lastIndexOf(dfs); 
		_name= _dmsPath.substring(index+1);
	}
	
	/** returns the object type of a document.
	*/
	public int getType() { 
	  Log.println(2, "DocumentImpl.getType");
	  return 2; }
	
	/** returns the current locking status.
	*/
	public boolean isLocked()
	{ 
	  Log.println(2, "DocumentImpl.isLocked");
	  return _locked; }

	
	/** sets the URL of the document; a malformed URL leaves it unset.
		*/
	synchronized void setURL( String urlStr )	throws ModelInternalException
	{
		_urlStr = urlStr;
		try{
			// The string is kept even when parsing fails, and the FTP path is cut from that
			// string.
			_url	= new URL( urlStr );
			} catch( MalformedURLException e ) {} 
		}
		
		public URL getUrl() 
		{ Log.println(2, "DocumentImpl.getUrl");
			return _url; }
		
		
		/**
		* 
		* gets the document's name
		*/
		public String getName() { 
		  Log.println(2, "DocumentImpl.getName");
		  return _name; }
		
		/**
		* 
		* gets the document's path in the dms
		*/
		public String getPath(){
		  Log.println(2, "DocumentImpl.getPath");
		  return _dmsPath;
		}
		
	
		public String toString()
		{ 
		  Log.println(2, "DocumentImpl.toString");
		  return _name; }
		
		
		public String getFTPName()
		{ Log.println(2, "DocumentImpl.getFTPName");
			if (_url != null ){
				String name = _url.getFile();
				// Keeps the part of the URL's file after the last backslash, or the whole file
				// part if there is none.
				name = name.substring(name.lastIndexOf("\\")+1);
				return name;
			} else {
				return "";
			}
		}
		
		public String getFTPPath()
		{ Log.println(2, "DocumentImpl.getFTPPath");
			if (_url != null ){
				String host = _url.getHost();
				int index = _urlStr.indexOf(host)+host.length();
				return _urlStr.substring(index);
			} else {
				return "";
			}
		}
		
		public String getMimeType()
		{ Log.println(2, "DocumentImpl.getMimeType");
			return _mimeType;
		}
		
		/** sets the contents of the document from the given InputStream,
		* transferred to the server via RMI.
		*/
		public void setContents(InputStream is) throws ModelInternalException
		{
			Log.println(2, "DocumentImpl.setContents");
			if (is == null) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
				Log.println(0, "DocumentImpl.setContents: " + sof);
				throw sof;
			}
			setContentsUsingRMI(is);
		}
		
		
		public void getContents( OutputStream os ) throws ModelInternalException
		{
			Log.println(2, "DocumentImpl.getContents");
			if (os == null) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
				Log.println(0, "DocumentImpl.getContents: " + sof);
				throw sof;
			}
			getContentsUsingRMI(os);
		}
		
		private void setContentsUsingRMI(InputStream is) throws ModelInternalException
		{
			Log.println(2, "setContentsUsingRMI"); 
			WFSession wfs=null;
			
			try {
				wfs=WFObjectFactory.getWFSession();
				// Logs in with the DMS user and password, not the FTP credentials.
				wfs.logIn(serverName, _user, _password);
				
				UserAgentProxy ua = ((WFSessionImpl)wfs).getUserAgent();
				RMIFileTransferClient rmiCl = new RMIFileTransferClient(ua);
				Log.println(0, "Documentimpl.setContentsUsingRMI : "+_dmsPath);
				rmiCl.put(_dmsPath, is);
				
				wfs.logOut();
			}
			catch (Exception e)
			{
				// Any failure to log in or transfer is wrapped as a server-property error with the
				// cause attached.
				ModelInternalException mie = new ModelInternalException(ErrorMessage.SERVER_PROPERTY_NOT_AVAILABLE, e);
				Log.println(0, "DocRepositoryImpl.setContentsUsingRMI: " + mie);
				throw mie;
			}
			finally
			{
				// Logout errors are swallowed so they cannot replace the result or an exception
				// already thrown. That includes a null session left when the session could not be
				// created.
				try
				{
					wfs.logOut();
				}
				catch (Exception e){}
			}
		}
		
		private void getContentsUsingRMI(OutputStream os) throws ModelInternalException
		{
			Log.println(2, "getContentsUsingRMI");
			WFSession wfs=null;
			
			try {
				
				wfs=WFObjectFactory.getWFSession();
				wfs.logIn(serverName, _user, _password);
				
				
				UserAgentProxy ua = ((WFSessionImpl)wfs).getUserAgent();
				
				RMIFileTransferClient rmiCl = new RMIFileTransferClient(ua);
				rmiCl.get(_dmsPath, os);
			}
			catch (Exception e)
			{
				ModelInternalException mie = new ModelInternalException(ErrorMessage.SERVER_PROPERTY_NOT_AVAILABLE, e);
				Log.println(0, "DocRepositoryImpl.setContentsUsingRMI: " + mie);
				throw mie;
			}
			finally
			{
				try
				{
					wfs.logOut();
				}
				catch (Exception e){}
			}
		}
	
		private static String getFileSeparator(String path){
		  
		  // A null or empty path gives an empty separator.
		  if (path == null || path.length()==0) return "";
		  
		  // backslash unless the path is an HTTP URL
  		String dfs="\\";
  		if ( path.toUpperCase().indexOf("HTTP://") != -1 ){	
  			 dfs="/";
  		}
  		
  		return dfs;
		}

}
