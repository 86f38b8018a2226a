package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

public class FormRefImpl implements FormRef {
	private PlanImpl _plan = null;
	private long _nodeId = -1;
	private String _formName = null;
	private String _formPath = null;
    
	FormRefImpl(PlanImpl plan, long nodeId, String formName) {
		_plan = plan;
		_nodeId = nodeId;
		_formName = formName;
	}

	public FormRefImpl(String name, String path ){
	  _formName = name;
	  _formPath = path;
	}
		
	/**
	 * Return Filelist struct from the current node struct.
	 * @return the file list element for this form
	 * @throws ModelException
	 */
	private FileListElement getMyStruct() throws ModelException {
      Log.println(2, "FormRefImpl.getMyStruct");

      try {
	    // The node's formPath holds UTF-8 bytes of FileListPD XML, and this form is looked up in
	    // it by its current _formName.
	    String str = new String(_plan.getNodeStruct(_nodeId).formPath,
		        "UTF-8");
	    FileListPD fileList = (FileListPD) FileListPD.convertFromXML(str);
	    FileListElement mystruct = fileList.getFileListElement(_formName);

	    if (mystruct == null) {
		  ModelInternalException sof = new ModelInternalException(
					ErrorMessage.FORM_NOT_FOUND, _formName);
		  Log.println(0, "FormRefImpl.getMyStruct: " +sof);
		  throw sof;
	   }
           return mystruct;
         } catch (Exception e) {
           wrapAndThrow(e);
           // Unreachable, since wrapAndThrow always throws. It is needed only so the method
           // compiles.
           return null; /* Never gets here */

         }
    }
	/**
	 * Modify the FileListElement of th activity with the 
	 * FileListElement passed to this method
	 * @param mystruct
	 * @throws ModelException
	 */
	private void setMyStruct( FileListElement mystruct) throws ModelException {
		Log.println(2, "FormRefImpl.setMyStruct");

        try {
		  // Read, modify and re-encode the list as UTF-8 XML, then store the bytes back into the
		  // node struct so that getMyStruct reads the change.
		  ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);
		  String str = new String(nodeStruct.formPath, "UTF-8");
		  FileListPD fileList = (FileListPD) FileListPD.convertFromXML(str);
		  fileList.modifyFileListElement(mystruct);
		  str = FileListPD.convertToXML(fileList);
		  nodeStruct.formPath = str.getBytes("UTF-8");

        } catch (Exception e) {
          wrapAndThrow(e);
        }
        
 
      }

	
	/**
	 * Wraps the given exception in a ModelInternalException and throws it.
	 * @param e
	 */
	private static void wrapAndThrow(Exception e) throws ModelInternalException {
		Log.println(2, "FormRefImpl.wrapAndThrow");
		ModelInternalException newEx = null;
		
		// ModelInternalException is rethrown as is. ModelException and IflowException are wrapped.
		// Anything else is wrapped with code 18350.
		if (e instanceof ModelInternalException) 
			newEx =  (ModelInternalException) e;
		else if (e instanceof ModelException) 
			newEx = new ModelInternalException(e); 
		else if (e instanceof IflowException) 
			newEx = new ModelInternalException(e);
		else
		  newEx = new ModelInternalException(e, 
			ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, "" );
		
		throw newEx;
	}

	private void swallowException(Exception e) {
		Log.println(0, "FormRefImpl.swallowException: " 
			+ _nodeId + ",formName=" + _formName + "): " + e); 
	}
	
    /** 
     * Checks whether this Form Reference is agains plan
     * A FormRef object can be outside the plan i.e this object
     * was not obtained from plan's repository. Modifying this type
     * results in just changing the properties of this object
     * alone.
     * @return true if this object belongs to a plan
     */
	private boolean contained(){
      Log.println(2, "FormRefImpl.contained");      

      // Without a plan, the reference is standalone and changes only touch its own fields.
      if (_plan == null) return false;
      
      return true;
    }

	/**
	 * Sets the plan and activity id this form reference belongs to.
	 *  
	 * @param plan
	 * @param nodeId
	 */
    void setContainer(PlanImpl plan, long nodeId) {
    	Log.println(2, "FormRefImpl.setContainer");
    	// From now on, name and path are read from and written to the plan's node struct instead
    	// of _formPath.
    	_plan = plan;
        _nodeId = nodeId;
    }

	/**
	 * Gets the form name. 
	 * @return The name of the form.
	 * 
	 */
	public String getName(){
		Log.println(2, "FormRefImpl.getName");
	    
		return _formName;
	}
	
	/**
	 * Sets the form name. Errors are logged, not thrown.
	 * @param name of the form.
	 */
	public void setName(String name ){
		Log.println(2, "FormRefImpl.setName");
		
		try {
		   if (!contained() ) {
	   		  _formName = name;
		   } else {
		   	 // A form inside a plan can only be renamed while the plan is in edit mode (error
		   	 // 20016).
		   	 if (!_plan.isInEditMode() ) {
		      ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
		   	  Log.println(0, "FormRefImpl.setName: " +sof);
		   	  throw sof;
		   }
           FileListElement mystruct = getMyStruct();
           mystruct.name = name;
           setMyStruct(mystruct);
           // Updated only after the struct is written, because getMyStruct looks the entry up by
           // the old name. A failed write therefore leaves the old name.
           _formName = name;
         }
		} catch (Exception e) {
		  // Failures are only logged, so the caller cannot tell the rename did not happen.
		  swallowException(e);
		}
	}
	
	/**
	 * Gets the path of the selected form.
	 * @return A string representing the path of the selected form.
	 */
	public String getPath(){
		Log.println(0, "FormRefImpl.getPath");
		
		try {
        if (!contained()) { 
        	// For a standalone reference, the session passed on is null.
        	return Util.getCorrectedFormPath(_formPath, _plan != null ? _plan.getSession() : null);
        }
	
		return Util.getCorrectedFormPath(getMyStruct().path, _plan != null ? _plan.getSession() : null);
		
		} catch (Exception e) {
		  e.printStackTrace();
		  swallowException(e);
		  return null;
		}
	}
	
	/**
	 * Sets the form path. Paths longer than 2048 characters are truncated
	 * when the plan validates the form path length. Errors are logged, not thrown.
	 * @param path A string representing the path of the selected form.
	 */
	public void setPath(String path){
		Log.println(2, "FormRefImpl.setPath");
		
		// A null path is ignored without any log entry.
		if(path == null)
      return;
    
        // An overlong path is not rejected. The 18040 error is only logged, and the first 2048
        // characters are kept.
        if (path.length() > FormRef.MAX_FORM_PATH_LENGTH && _plan != null && _plan.isValidateFormPathLength()) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_NAME_LENGTH_EXCEEDED);
            sof.setParam(0, "Form path");
             sof.setParam(1, path);
            sof.setParam(2, Integer.toString(FormRef.MAX_FORM_PATH_LENGTH));
            Log.println(0, "FormRefImpl.setPath: " +sof);
            path = path.substring(0, FormRef.MAX_FORM_PATH_LENGTH);
        }

        try {
		  if (!contained()) {
		  	_formPath = path;
		  } else {
       	    if (!_plan.isInEditMode()) {
		      ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
		      Log.println(0, "FormRefImpl.setPath: " +sof);
		      throw sof;
		    }
		    FileListElement mystruct = getMyStruct();
            mystruct.path = path;
			setMyStruct(mystruct);
		  }
		} catch (Exception e) {
            swallowException(e);
        }
	}    
   
  /**
   * Gets the root folder names from the DMS of the plan's session.
   * @return String[]
   */  
  private String[] getRootFolderNames() throws ModelInternalException
  {        
    if( _plan == null )
    {
      return new String[0];
    }
    else
    {
      WFSessionImpl wfs = (WFSessionImpl) _plan.getSession();
      DMS dms = WFObjectFactory.getDMS(wfs, wfs.getUserName(),
          wfs._password);
      return dms.getRootFolderNames();
    }
  }  
}
