/*
 * Declares a document-store node addressed by a path string and obtained from
 * BPMSession.getDMSResource. Content is read through an InputStream and written through an
 * OutputStream it returns.
 */
package com.belnonex.iflow.model.bpm;

import com.belnonex.iflow.model.util.ModelException;

import java.io.InputStream;
import java.io.OutputStream;

public interface DMSResource {

    public String getPath();

    public boolean exists() throws ModelException;
    
    public boolean isFolder() throws ModelException;

    public InputStream getContents() throws ModelException;
  
    public OutputStream setContents() throws ModelException;
  
    public void CheckOut() throws ModelException;
  
    public void CheckIn() throws ModelException;
  
    public void Delete() throws ModelException;
  
    public DMSResource[] getChildren() throws ModelException;
  
    public DMSResource[] getLockedDocs(String username) throws ModelException;
}
