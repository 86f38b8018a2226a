package com.belnonex.iflow.model.wfadaptercore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper for document transportation over the dmsRead/WriteFile.
 */
public class RMIFileTransferClient {

	private UserAgentProxy ua;
	/**
	 * Transfer chunk size in kilobytes: 8 gives an 8192-byte write buffer, and the same value is
	 * passed when the remote file is opened.
	 */
	private int fileSizeInk = 8;

	public RMIFileTransferClient(UserAgentProxy ua) {
		Log.println(2,"RMIClient.RMIClient()");
		this.ua = ua;
	}

	/**
	 * Does nothing but log the call.
	 *
	 * @param  host  The host to connect to.
	 * @return an empty string.
	 * @throws ModelInternalException  never thrown here.
	 */
	public String connect(String host) throws ModelInternalException {
		// No connection is held; each transfer opens and closes its own remote file.
		Log.println(2,"RMIClient.connect("+host+")");
		return "";
	}

	public void disconnect() throws ModelInternalException {
		Log.println(2,"RMIClient.disconnect()");
	}

	public void get(String path, OutputStream os) throws ModelInternalException {

		Log.println(2,"RMIClient.get("+path+")");
		int fileId = -1;
		try {
			//open file in read mode
			fileId = ua.dmsOpenForReading(path,fileSizeInk);
			// A null chunk marks end of file. The stream is flushed but not closed, because the
			// caller owns it.
			byte[] data = null;
			//loop until all data are read
			while ((data = ua.dmsReadFile(fileId)) != null){
				Log.println(2,"RMIClient.get("+path+") data="+data.length);
				os.write(data);
				data = null;
			}
			os.flush();
		} catch(Exception e) {
				ModelInternalException mie=new ModelInternalException(ErrorMessage.CREATE_SOCKET_FAILED, e);
				Log.println(0,"FTPClient.get: " + mie);
				throw mie;
		} finally {
			try {
				// Runs even when opening failed and fileId is still -1. An exception thrown here
				// replaces one already propagating from the body.
				ua.dmsCloseFile(fileId,false,false);
			} catch (Exception e) {
				ModelInternalException mie=new ModelInternalException(ErrorMessage.CREATE_SOCKET_FAILED, e);
				Log.println(0,"FTPClient.get closing file: " + mie);
				throw mie;
			}
		}
	}

	public void put(String path, InputStream is) throws ModelInternalException {
		Log.println(2,"RMIClient.put("+path+")");
		//open the file in write mode
		int fileId = -1;
		try {
			fileId = ua.dmsOpenForWritting(path,fileSizeInk,true);
			int bytes_read;
			byte[] buffer = new byte[fileSizeInk*1024];
			// Only bytes_read bytes are sent, so a final chunk shorter than the buffer is written
			// exactly.
			while ((bytes_read= is.read(buffer)) != -1) {
				//write a hunk of data to DMS as long as there is data
				ua.dmsWriteToFile(fileId,buffer,bytes_read);
			}
		} catch(Exception e) {
				ModelInternalException mie=new ModelInternalException(ErrorMessage.CREATE_SOCKET_FAILED, e);
				Log.println(0,"FTPClient.get: " + mie);
				throw mie;
			} finally {
				// Closed with both flags true, unlike the read path. This runs on failure too, and
				// an exception from the close replaces the original one.
				try {
					//close the file in WRITE mode
					ua.dmsCloseFile(fileId,true,true);
				} catch (Exception e) {
					ModelInternalException mie=new ModelInternalException(ErrorMessage.CREATE_SOCKET_FAILED, e);
					Log.println(0,"FTPClient.get closing file: " + mie);
					throw mie;
				}
			}
	}

}
