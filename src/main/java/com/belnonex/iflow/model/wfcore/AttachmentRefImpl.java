/*
 * Holds an attachment's file name and path; the setters ignore null and cut over-long values to
 * the AttachmentRef limits, while the two-argument constructor stores its arguments without those
 * checks.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.AttachmentRef;

/**
 * low-weight implementation of AttachmentRef
 */
public class AttachmentRefImpl implements AttachmentRef {

  private String _fileName;
  private String _path;

  
  public AttachmentRefImpl() {
  }
  
  public AttachmentRefImpl(String name, String path) {
    this._fileName = name;
    this._path = path;
  }
  
  public String getName() {
    return this._fileName;
  }

  public void setName(String name) {
    // Null leaves the current name unchanged; longer names keep only their first
    // MAX_ATTACHMENT_NAME_LENGTH characters.
    if(name!=null) {
      if(name.length()>AttachmentRef.MAX_ATTACHMENT_NAME_LENGTH){
        name=name.substring(0,AttachmentRef.MAX_ATTACHMENT_NAME_LENGTH);
      }
      this._fileName = name;
    }
  }

  public String getPath() {
    return _path;
  }
  
  public void setPath(String path) {
    // Same rule as setName, using MAX_ATTACHMENT_PATH_LENGTH.
    if(path!=null) {
      if(path.length()>AttachmentRef.MAX_ATTACHMENT_PATH_LENGTH) {
        path=path.substring(0,AttachmentRef.MAX_ATTACHMENT_PATH_LENGTH);
      }
      this._path = path;
    }
  }

}
