package com.belnonex.iflow.model.wfadaptercore;

import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DocType;
import com.belnonex.iflow.model.wfadapter.Document;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;

import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

/**
 * Document repository whose operations run under Netscape browser privileges. Each overridden
 * operation enables the privileges it needs before delegating to DocRepositoryImpl. A refused
 * privilege becomes ModelInternalException 18424, and any other failure becomes 10300 via
 * methodFailed.
 */
public class NSDocRepositoryImpl extends DocRepositoryImpl {

	/**
	 * Requests no privileges and creates no repository object.
	 */
	public NSDocRepositoryImpl() {
	}
	
	public NSDocRepositoryImpl(DMS dms) throws ModelInternalException {
		try {
			// Privileges are enabled before createDocRepositoryObj so that property-write and file
			// access are available while the repository is set up.
			PrivilegeManager.enablePrivilege("UniversalPropertyWrite");
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
		} catch(ForbiddenTargetException fte){
			// ForbiddenTargetException means the privilege was refused. It is reported with its
			// own code, 18424, rather than the generic 10300.
			Log.println(0, "NSDocRepositoryImpl.<constructor>: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e)	{
			throw methodFailed(e, "NSDocRepositoryImpl.NSDocRepositoryImpl");
		}
		createDocRepositoryObj(dms);
	}

	/**
	 * Delegates directly to the superclass; no privileges are requested on this path.
	 */
	public NSDocRepositoryImpl(DMS dms, String localRoot) throws ModelInternalException {
		super(dms, localRoot);
	}

	public void viewDoc(String pathname, boolean lock) throws DMSException, ModelInternalException	{
		Log.println(2,"NSDocRepositoryImpl.viewDoc");
		try {
			// Netscape privileges lapse when the enabling method returns. Each override therefore
			// enables them again in its own frame rather than relying on the constructor.
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			// Viewing needs exec access in addition to file access.
			PrivilegeManager.enablePrivilege("UniversalExecAccess");
		} catch(ForbiddenTargetException fte){
			Log.println(0, "NSDocRepositoryImpl.viewDoc: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e)	{
			throw methodFailed(e, "NSDocRepositoryImpl.viewDoc");
		}
		super.viewDoc(pathname, lock);
	}
	
    /**
     * Check a document in.
     * @param doc the internal 'Java' representation of the document.
     * @throws DMSException when the document cannot be checked in.
     */
	public void checkIn(Document doc) throws DMSException, ModelInternalException {
		Log.println(2,"NSDocRepositoryImpl.checkIn");
		try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			// Check-in needs network connect access in addition to file access.
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} catch(ForbiddenTargetException fte){
			Log.println(0, "NSDocRepositoryImpl.checkIn: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e) {
			throw methodFailed(e, "NSDocRepositoryImpl.checkIn");
		}		
		super.checkIn(doc);
	}

     /**
     * Checks a "new" document into the repository, which is represented by an array of bytes.
     * @param path the repository path of the document.
     * @param contents the array of bytes.
     * @param overwrite passed on to the repository.
     * @throws DMSException in case of a failure.
     */
    public void checkInNew(String path, byte[] contents, boolean overwrite) throws DMSException, ModelInternalException {
     	Log.println(2,"NSDocRepositoryImpl.checkInNew");
     	try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} catch(ForbiddenTargetException fte){
			Log.println(0, "NSDocRepositoryImpl.checkInNew: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e)	{
			throw methodFailed(e, "NSDocRepositoryImpl.checkInNew");
		}
		super.checkInNew(path, contents, overwrite);
	}
	
     /**
     * Checks a "new" document into the repository, which is represented by a file.
     * @param path the repository path of the document.
     * @param localFile the name of the local file.
     * @param overwrite passed on to the repository.
     * @throws DMSException in case of a failure.
     */
    public void checkInNew(String path, String localFile, boolean overwrite) throws DMSException, ModelInternalException {
    	Log.println(2,"NSDocRepositoryImpl.checkInNew");
    	try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			PrivilegeManager.enablePrivilege("UniversalConnect");
		} catch(ForbiddenTargetException fte){
			Log.println(0, "NSDocRepositoryImpl.checkInNew: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e)	{
			throw methodFailed(e, "NSDocRepositoryImpl.checkInNew");
		}
    	super.checkInNew(path, localFile, overwrite);
    }


    /** 
     * Removes a given docType from the document repository.
     * @param  name the type of the document.
     * @throws ModelInternalException in case of a failure.
     */
   	public void removeDocType(String name) throws ModelInternalException {
   		Log.println(2,"NSDocRepositoryImpl.removeDocType");
	  	try {
			// Doc type operations need file access only.
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
		} catch(ForbiddenTargetException fte){
			Log.println(0, "NSDocRepositoryImpl.removeDocType: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e)	{
			throw methodFailed(e, "NSDocRepositoryImpl.removeDocType");
		}
	  	super.removeDocType(name);
	}

 	/** 
     * Checks if the given docType in docTypes database.
     * @param  _type doctype.
     * @throws ModelInternalException in case of a failure.
     * @return true if the doctype is in database of doctypes.
     */
    public boolean hasType(String _type) throws ModelInternalException {
    	Log.println(2,"NSDocRepositoryImpl.hasType");
       	try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
		} catch(ForbiddenTargetException fte){
			Log.println(0, "NSDocRepositoryImpl.hasType: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e)	{
			throw methodFailed(e, "NSDocRepositoryImpl.hasType");
		}	
    	return super.hasType(_type);
    }

  	/** 
  	 * Adds a given docType to the document repository.
     * @param  name the name of the type.
     * @param  extList the list containing the type patterns for the specified type.
     * @param  program the name of the associated program (e.g. application).
     * @throws ModelInternalException in case of a failure.
     */
  	public void addDocType(String name, String extList, String program) throws ModelInternalException	{
   		Log.println(2,"NSDocRepositoryImpl.addDocType");
   		try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
		} catch(ForbiddenTargetException fte){
			Log.println(0, "NSDocRepositoryImpl.addDocType: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e)	{
			throw methodFailed(e, "NSDocRepositoryImpl.addDocType");
		}
  		super.addDocType(name, extList, program);
  	}
    /**
     * Converts a local repository path into the platform specific path format.
     * @param  path the repository path.
     * @return the path in platform specific format.
     * @throws ModelInternalException in case of a failure.
     */
    public String pathToLocalHostFormat (String path) throws ModelInternalException {
    	Log.println(2,"NSDocRepositoryImpl.pathToLocalHostFormat");
    	try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
		} catch(ForbiddenTargetException fte){
			Log.println(0, "NSDocRepositoryImpl.pathToLocalHostFormat: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e)	{
			throw methodFailed(e, "NSDocRepositoryImpl.pathToLocalHostFormat");
		}
    	return super.pathToLocalHostFormat(path);
    }

    /**
     * Returns all the DocType objects of the repository.
     * @return an array of DocType objects defined in the repository.
     * @throws ModelInternalException in case of a failure.
     */
    public DocType[] getDocTypes() throws ModelInternalException {
    	Log.println(2,"NSDocRepositoryImpl.getDocTypes");
    	try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
		} catch(ForbiddenTargetException fte){
			Log.println(0, "NSDocRepositoryImpl.getDocTypes: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e)	{
			throw methodFailed(e, "NSDocRepositoryImpl.getDocTypes");
		}
    	return super.getDocTypes();
    }

    /**
     * Returns all locked documents in the repository.
     * @return the Document objects.
     * @throws ModelInternalException in case of a failure.
     */
    public Document[] getLockedDocs() throws ModelInternalException {
    	Log.println(2,"NSDocRepositoryImpl.getLockedDocs");
    	try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
		} catch(ForbiddenTargetException fte){
			Log.println(0, "NSDocRepositoryImpl.getLockedDocs: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e)	{
			throw methodFailed(e, "NSDocRepositoryImpl.getLockedDocs");
		}
		return super.getLockedDocs();
    }
    
	/**
	 * Check-out needs file access only, unlike check-in, which also needs connect access.
	 */
	public File checkOut(String pathname, boolean lock) throws DMSException, ModelInternalException {
		Log.println(2,"NSDocRepositoryImpl.checkOut");
		try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
		} catch(ForbiddenTargetException fte){
			Log.println(0, "NSDocRepositoryImpl.checkOut: " + fte);
			throw new ModelInternalException(ErrorMessage.ENABLE_SECURITY_PRIVILEGE_FAILED, fte);		
		} catch (Exception e)	{
			throw methodFailed(e, "NSDocRepositoryImpl.checkOut");
		}
		return super.checkOut(pathname, lock);
	}

    /**
     * Wraps an exception into a ModelInternalException, logs and returns it.
     */
	private ModelInternalException methodFailed(Exception e, String methodName) {
		// The caller throws the returned exception. It is logged once here, with the method name
		// for context.
		ModelInternalException wfie = new ModelInternalException(e, ErrorMessage.MODEL_API_METHOD_FAILED,  methodName);
		Log.println(0, wfie.toString());
		return wfie;
	}
	
};
