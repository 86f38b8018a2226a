/*
 * Presents a process instance restored from an archived XML document as a read-only
 * ProcessInstance. The constructor decodes the XML once into an instance struct, its history, and
 * a process definition struct, and every reader then answers from those in memory. Editing,
 * lifecycle, add, remove and set-collection calls throw CANNOT_EDIT_ARCHIVED_PROCESSINSTANCE
 * exceptions, or a plain ModelException for timers, while the name, description, title and
 * priority setters and the listener methods only log and return. Node and arrow instances are
 * built on demand as typed wrappers around this object and an id. Data items and attachments are
 * decoded from stored byte arrays on each call. Some getters log failures and return a default,
 * while others wrap them in ModelInternalException.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.archiving.ArchivedProcInstStruct;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ProcessInstancePD;

import java.util.Properties;
import java.util.Vector;

/**
 * Implementation of an Archived Process Instance.
 *
 */
public class ArchivedProcessInstanceImpl extends ProcessInstanceImpl
                                  implements ProcessInstance
{

	/**
	 * data structure for pi
	 */
    private ProcessInstanceStruct _pis       = null;

	/** 
	 * listener on the process instance
	 */
    private ProcessInstanceListener _listener;

	/** 
	 * a handle to the WFSession
	 */
    private WFSession _wfSession;

	/** 
	 * a string representation of the WFSession
	 */
    private String _context;

    /**
     * the corresponding datastructure for this archived process instance
     */
    private ProcessDefinitionStruct pds = null;

    /**
     * id of this process instance
     */
    private long processInstanceId = -1;
    
    /**
     * Constructor
     * @param piXML
     * @param wfs
     * @throws ModelException 
     */
    public ArchivedProcessInstanceImpl(String piXML, WFSession wfs) throws ModelException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.<constructor>");

        _wfSession = wfs;
        // The session must be a WFSessionImpl. This cast runs before the try block, so any other
        // session type fails with a ClassCastException that reaches the caller unwrapped.
        _context = ((WFSessionImpl)_wfSession).getContext();
        try
        {
        	// The whole archive is decoded here in one step. A PrivateDataException is reported as
        	// GET_PROCESSINSTANCE_STRUCT_FROM_ARCHIVE_FAILED, and any other failure as
        	// MODEL_API_METHOD_FAILED.
        	ArchivedProcInstStruct _apis = com.belnonex.iflow.common.server.archiving.ProcessInstance.convertFromXML(piXML);
            _pis = _apis.getProcessInstanceStruct();
            // The archive keeps the history apart from the instance struct. Copying it onto
            // _pis.historys lets getHistory iterate it from the struct alone.
            _pis.historys = _apis.getHistory();
            // The id is cached in its own field so that getId and the swallowException log line
            // can use it without reading the struct.
            processInstanceId = _pis.processInstanceId;
            pds = _apis.getProcessDefinitionStruct();            
            // The definition is required because the plan, template and timer getters dereference
            // pds with no null check. The exception thrown here is inside the try, so it is caught
            // and rewrapped by the handlers below rather than reaching the caller as thrown.
            if (pds == null)
        	{
        		throw new ModelException(ErrorMessage.GET_PROCESSINSTANCE_STRUCT_FROM_ARCHIVE_FAILED);
        	}
        }
        catch( PrivateDataException pde)
        {
            ModelException sof = new ModelException( ErrorMessage.GET_PROCESSINSTANCE_STRUCT_FROM_ARCHIVE_FAILED, pde);
            Log.println(0,"ArchivedProcessInstanceImpl.<constructor>: " + sof);
            throw sof;
        }
        catch (Exception e)
        {
            ModelInternalException wfie =  new ModelInternalException(e, ErrorMessage.MODEL_API_METHOD_FAILED, "ArchivedProcessInstanceImpl.<constructor>");
            Log.println(0,wfie.toString());
            throw wfie;
        }
    }

    /**
     * Returns the struct held since construction, the same object on every call. All
     * instance-level readers in this class read its fields through here or through _pis directly.
     */
    ProcessInstanceStruct getStruct() throws ModelException
    {
        try
        {
            return _pis;
        }
        catch(Exception e)
        {
            ModelInternalException sof =  new ModelInternalException(e);
            Log.println(0,"ArchivedProcessInstanceImpl.<constructor>: " + sof);
            throw sof;
        }
    }

    /**
     * Is this process instance in EditMode?
     */
    public boolean isInEditMode()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.isInEditMode");
        
        // An archived instance can never enter either edit mode, so both edit-mode queries answer
        // false without looking at the struct.
        return false;
    }//end-of-isInEditMode

    /**
     * Is this process instance in StructuralEditMode?
     */
    public boolean isInStructuralEditMode()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.isInStructuralEditMode");
        
        return false;
    }//end-of-isInStructuralEditMode

    /**
     * Structural editing is not supported for archived instances; always throws.
     */
    public void startStructuralEdit() throws WFInternalException, WFServerException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.startStructuralEdit");

        // The throw helpers end every edit and lifecycle method of this class, so no state changes
        // and nothing after the helper call runs.
        throwModelInternal("startStructuralEdit");
    }//end-of-startStructuralEdit

    /**
     * Structural editing is not supported for archived instances; always throws.
     */
    public void commitStructuralEdit() throws WFInternalException, WFServerException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.commitStructuralEdit");

        throwModelInternal("commitStructuralEdit");
    }//end-of-commitStructuralEdit

    /**
     * Structural editing is not supported for archived instances; always throws.
     */
    public void cancelStructuralEdit() throws WFInternalException, WFServerException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.cancelStructuralEdit");

        throwModelInternal("cancelStructuralEdit");
    }//end-of-cancelStructuralEdit

    public long getId()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getId");

        // This is the value cached by the constructor, so it matches processInstanceId in the log
        // lines written by swallowException.
        return processInstanceId;
    }//end-of-getId

    public long getParentProcessId()
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.getParentProcessId");

        // The fallback is -1. If reading the struct throws, the exception is only logged by
        // swallowException and the default is returned.
        long parentId = -1;
        try
        {
            parentId = getStruct().parentId;
        }
        catch (Exception e)
        {
            swallowException(e, _context);
        }
        return parentId;
    }//end-of-getParentProcessId

    public String getName()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getName");

        // The fallback is an empty string, returned when reading the struct fails. A null label
        // stored in the struct is passed through as null.
        String label = "";
        try
        {
            label = getStruct().label;
        }
        catch (Exception e)
        {
            swallowException(e, _context);
        }
        return label;
    }//end-of-getName

    public String getDescription()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getDescription");

        String desc = "";
        try
        {
            desc = getStruct().description;
        }
        catch (Exception e)
        {
            swallowException(e, _context);
        }
        return desc;
    }//end-of-getDescription

    public String getTitle()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getTitle");

        String title = "";
        try
        {
            title = getStruct().title;
        }
        catch (Exception e)
        {
            swallowException(e, _context);
        }
        return title;
    }//end-of-getTitle

    public void setName(String name)
    {
        // The attribute setters on an archived instance write the unsupported-operation message to
        // the log and return normally. Callers get no exception and the stored values stay as they
        // were.
        Log.println(0,"ArchivedProcessInstanceImpl.setName: "
                           + ErrorMessage.getErrorString(ErrorMessage.UNSUPPORTED_OPERATION_ON_ARCHIVED));

        return;
    }//end-of-setName

    public void setDescription(String description)
    {
        Log.println(0,"ArchivedProcessInstanceImpl.setDescription: "
                + ErrorMessage.getErrorString(ErrorMessage.UNSUPPORTED_OPERATION_ON_ARCHIVED));

        return;
    }

    public void setTitle(String title)
    {
        Log.println(0,"ArchivedProcessInstanceImpl.setTitle: "
                + ErrorMessage.getErrorString(ErrorMessage.UNSUPPORTED_OPERATION_ON_ARCHIVED));

        return;
    }//end-of-setTitle

    public boolean isLockedForEdit() throws WFInternalException, WFServerException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.isLockedForEdit");

        // throwWFInternal always throws, so this return is never reached. It is only there because
        // the compiler cannot see that the helper never returns.
        throwWFInternal("isLockedForEdit");

        return false;
    }//end-of-isLockedForEdit

    public void start() throws WFServerException, WFInternalException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.start");

        // Lifecycle transitions are refused with ModelInternalException
        // CANNOT_EDIT_ARCHIVED_PROCESSINSTANCE, with the operation name as the source. The return
        // statement after it is never reached.
        throwModelInternal("start");

        return;
    }//end-of-start

    public void abort() throws WFInternalException, WFServerException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.abort");

        throwModelInternal("abort");

		return;
    }//end-of-abort

    public void suspend() throws WFInternalException, WFServerException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.suspend");

        throwModelInternal("suspend");

		return;
    }//end-of-suspend

    public void resume() throws WFInternalException, WFServerException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.resume");

        throwModelInternal("resume");

		return;
    }//end-of-resume

    public void addProcessInstanceListener(ProcessInstanceListener listener)
            throws WFServerException, WFInternalException, ModelInternalException
    {
		// Listener registration is accepted without error but the listener is not stored anywhere.
		// Removal is likewise a logged no-op.
		Log.println(0,"ArchivedProcessInstanceImpl.addProcessInstanceListener");

        return;
    }//end-of-addProcessInstanceListener

    public void removeProcessInstanceListener(ProcessInstanceListener listener)
            throws WFInternalException, WFServerException, ModelInternalException
    {
    	Log.println(0,"ArchivedProcessInstanceImpl.removeProcessInstanceListener");

    	return;
    }//end-of-removeProcessInstanceListener

    //
    // NodeInstance Management Methods
    //

    public NodeInstance addNodeInstance(String name, int type)
            throws WFInternalException, WFServerException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.addNodeInstance");
        throwModelInternal("addNodeInstance");
    	return null;
    }//end-of-addNodeInstance

    public NodeInstance[] getNodeInstances()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getNodeInstances");

        try
        {
            // On any failure this method logs and returns null rather than an empty array, so
            // callers must null-check the result.
            return getMemberNodeInstances();
        }
        catch (Exception e)
        {
            swallowException(e, _context);
        }

        return null;
    }//end-of-getNodeInstances

    public NodeInstance getNodeInstance(long id) throws ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getNodeInstance");

        try
        {
        	// This is a linear scan of the archived activities by instance id. The first match is
        	// turned into the right typed wrapper by constructNodeInstance.
        	ProcessInstanceStruct pis = getStruct();
        	int size = pis.activities.length;
        	for ( int i=0; i<size; i++ )
        	{
        		if ( id == pis.activities[i].activityInstanceId )
        		{
        			return constructNodeInstance(pis.activities[i]);
        		}
        	}
        	// The not-found exception is thrown inside the try, so the handler below catches it
        	// too. Callers therefore see GET_NODE_INSTANCE_FAILED with the NODE_INSTANCE_NOT_FOUND
        	// exception as its cause.
        	ModelInternalException sof = new ModelInternalException( ErrorMessage.NODE_INSTANCE_NOT_FOUND, Long.toString(id) );
            Log.println(0,"ArchivedProcessInstanceImpl.getNodeInstance: "+sof);
            throw sof;
        }
        catch(Exception e)
        {
            ModelInternalException sof = new ModelInternalException( e, ErrorMessage.GET_NODE_INSTANCE_FAILED, Long.toString(id));
            Log.println(0,"ArchivedProcessInstanceImpl.getNodeInstance: "+sof);
            throw sof;
        }
    }//end-of-getNodeInstance

    public NodeInstance getNodeInstance(Node node) throws ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getNodeInstance");

        // A null node throws a NullPointerException here, outside the try, so it is not wrapped.
        long actDefId = node.getNodeId();

        try
        {
            ProcessInstanceStruct pis = getStruct();
            int size = pis.activities.length;
            for (int i=0; i<size; i++)
            {
                // The match is on the definition id, not the instance id. If several activity
                // instances came from the same node, the first one in array order is returned.
                if (pis.activities[i].activityDefinitionId == actDefId)
                {
                    return constructNodeInstance(pis.activities[i]);
                }
            }
            ModelInternalException sof = new ModelInternalException( ErrorMessage.GET_NODE_INSTANCE_FAILED, Long.toString(actDefId) );
            Log.println(0,"ArchivedProcessInstanceImpl.getNodeInstance: "+sof);
            throw sof;
        }
        catch(Exception e)
        {
            ModelInternalException sof = new ModelInternalException( e, ErrorMessage.GET_NODE_INSTANCE_FAILED, Long.toString(actDefId) );
            Log.println(0,"ArchivedProcessInstanceImpl.getNodeInstance: "+sof);
            throw sof;
        }
    }//end-of-getNodeInstance

    public void removeNodeInstance(long niId)
            throws WFInternalException, WFServerException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.removeNodeInstance");

        throwModelInternal("removeNodeInstance");
    }//end-of-removeNodeInstance

    //
    // ArrowInstance Management Methods
    //
    public ArrowInstance addArrowInstance(String arrowInstanceName,
                                          int arrowInstanceType,
                                          NodeInstance sourceNodeInstance,
                                          NodeInstance targetNodeInstance)
                throws WFInternalException, WFServerException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.addArrowInstance");

        throwModelInternal("addArrowInstance");

        return null;
    }//end-of-addArrowInstance

    public ArrowInstance getArrowInstance(long aiId)
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getArrowInstance");

        try
        {
            // ArrowInstanceImpl receives only this object and the id. The scan first confirms that
            // the id exists in the archived arrows before a wrapper is made.
            ProcessInstanceStruct pis = getStruct();
            int last = pis.arrows.length;
            for (int i=0; i<last; i++)
            {
                if (pis.arrows[i].arrowInstanceId == aiId)
                {
                    return new ArrowInstanceImpl(this, aiId);
                }
            }
            // The not-found exception is caught by the handler below and only logged, so an
            // unknown id yields null instead of an exception.
            ModelInternalException sof = new ModelInternalException( ErrorMessage.ARROW_INSTANCE_NOT_FOUND, Long.toString(aiId) );
            Log.println(0,"ArchivedProcessInstanceImpl.getArrowInstance: "+sof);
            throw sof;
        }
        catch(Exception e)
        {
            swallowException(e,"getArrowInstance");
        }

        return null;
    }//end-of-getArrowInstance

    public ArrowInstance[] getArrowInstances()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getArrowInstances");

        try
        {
            return getMemberArrowInstances();
        }
        catch(Exception e)
        {
            swallowException(e,"getArrowInstances");
        }
        return null;
    }//end-of-getArrowInstances

    public void removeArrowInstance(long aiId)
            throws WFInternalException, WFServerException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.removeArrowInstance");

        throwModelInternal("removeArrowInstance");
    }//end-of-removeArrowInstance


    //
    // Form Management Methods
    //
    public FormRef addForm(String formName, String formPath, NodeInstance nodeInstance)
            throws WFServerException, WFInternalException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.addForm");

        throwModelInternal("addForm");

        return null;
    }//end-of-addForm

    public void removeForm(String formName, NodeInstance nodeInstance)
            throws WFServerException, WFInternalException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.removeForm");

        throwModelInternal("removeForm");
    }//end-of-removeForm

    public void setForms(FormRef[] forms, NodeInstance nodeInstance)
            throws WFServerException, WFInternalException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.setForms");

        throwModelInternal("setForms");
    }//end-of-setForms

    //
    // Attachment Methods
    //
    public AttachmentRef[] getAttachments()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getAttachments");

        AttachmentRef [] attachments = null;
        
        try 
        {
        	// The attachment bytes are decoded as a ProcessInstancePD, and its attachments set is
        	// read. Each call decodes again and builds fresh refs. On any failure the exception is
        	// logged and null is returned.
        	ProcessInstancePD tempPi = ProcessInstancePD.convertProcessInstancePDFromByteArray(_pis.attachments);        	
            NameValueSet nvs = tempPi.attachments;

            NameValueStruct[] attachmentNvs = nvs.getAll();               
            int size = attachmentNvs.length;
            attachments = new AttachmentRef [ size ]; 
            
            for (int i=0; i<size; i++)
            {
            	// Each stored name and value pair becomes one AttachmentRefImpl, in the order
            	// returned by getAll.
            	attachments[i] = new AttachmentRefImpl(attachmentNvs[i].name, attachmentNvs[i].ve.value);
            }
        	
        }                
        catch (Exception e) 
        {                   
            swallowException(e,_context);
        }                                
                              
        return attachments;
    }//end-of-getAttachments

    public AttachmentRef addAttachment(String attachmentName, String attachmentPath)
                throws WFServerException, WFInternalException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.addAttachment");

        throwModelInternal("addAttachment");
        
    	return null;
    }//end-of-addAttachment

    public AttachmentRef getAttachment(String attachmentName) throws ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getAttachment");

        // A null name is rejected before the try, so INVALID_INPUT_PARAMETER reaches the caller
        // unwrapped rather than being turned into GET_ATTACHMENT_FAILED.
        if (attachmentName==null)
        {
            throw new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER );
        }
        
        try
        {
            // getAttachments returns null when decoding fails. refs.length then throws a
            // NullPointerException, which the handler below reports as GET_ATTACHMENT_FAILED.
            AttachmentRef[] refs = getAttachments();
            int size = refs.length;
            for (int i=0; i<size; i++)
            {
                // The match ignores case and the first match wins. For example, "Report.pdf" finds
                // an attachment stored as "report.PDF".
                if (attachmentName.equalsIgnoreCase(refs[i].getName()))
                {
                    return refs[i];
                }
            }
            // This not-found exception is also caught below, so callers receive
            // GET_ATTACHMENT_FAILED with ATTACHMENT_NOT_FOUND as its cause.
            ModelInternalException sof = new ModelInternalException(ErrorMessage.ATTACHMENT_NOT_FOUND, attachmentName);
            Log.println(0,"ArchivedProcessInstanceImpl.getAttachment: "+sof);
            throw sof;
        }
        catch(Exception e)
        {
            ModelInternalException sof = new ModelInternalException(e, ErrorMessage.GET_ATTACHMENT_FAILED, "");
            Log.println(0,"ArchivedProcessInstanceImpl.getAttachment: "+sof);
            throw sof;
        }
    }//end-of-getAttachment

    public void setAttachments(AttachmentRef[] attachments)
            throws WFInternalException, WFServerException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.setAttachments");
    	
        throwModelInternal("setAttachments");
    }//end-of-setAttachments

    public void removeAttachment(String attachmentName)
            throws WFServerException, WFInternalException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.removeAttachment");

        throwModelInternal("removeAttachment");

        return;
    }//end-of-removeAttachment


    //
    // DataItem Methods
    //

    public DataItem addDataItem(String dataItemName, String dataItemType, String dataItemValue) throws WFServerException, WFInternalException,
                ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.addDataItem");

        throwModelInternal("addDataItem");

        return null;
    }//end-of-addDataItem

    public void setDataItems(DataItem[] dataItems) throws WFServerException, WFInternalException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.setDataItems");

        throwModelInternal("setDataItems");
    }//end-of-setDataItems

    public String getDataItemType(String dataItemName) throws ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getDataItemType");

        try
        {
            // The data items are decoded fresh from the data-set bytes on every call. Name
            // matching here is case-sensitive, unlike attachment lookup.
            NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
            int length = dataItemNvs.length;
            for (int i=0; i<length; i++)
            {
                if (dataItemName.equals(dataItemNvs[i].name))
                {
                    // The server's numeric type code is translated by
                    // DataItemRefImpl.convTypeServerToModel into the model's type string.
                    int type = dataItemNvs[i].ve.type;
                    return DataItemRefImpl.convTypeServerToModel(type);
                }
            }
            // A missing item gives null, not an exception. A null dataItemName throws a
            // NullPointerException in the loop, and that surfaces as a wrapped
            // ModelInternalException.
            Log.println(0,"ArchivedProcessInstanceImpl.getDataItemType: "+dataItemName+"): DataItem not found");
            return null;
        }
        catch(Exception e)
        {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0,"ArchivedProcessInstanceImpl.getDataItemType: "+sof);
            throw sof;
        }
    }//end-of-getDataItemType

    public String getDataItemValue(String dataItemName)  throws ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getDataItemValue");

        try
        {
            NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
            int length = dataItemNvs.length;
            for (int i=0; i<length; i++)
            {
                if (dataItemName.equals(dataItemNvs[i].name))
                {
                    // The stored string value is returned as is. As with getDataItemType, the
                    // first exact, case-sensitive name match wins.
                    return dataItemNvs[i].ve.value;
                }
            }
            Log.println(0,"ArchivedProcessInstanceImpl.getDataItemValue: "+dataItemName+"): DataItem not found");
            return null;
        }
        catch(Exception e)
        {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0,"ArchivedProcessInstanceImpl.getDataItemValue: "+sof);
            throw sof;
        }
    }//end-of-getDataItemValue

    public void removeDataItem(String dataItemName) throws WFServerException, WFInternalException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.removeDataItem");

        throwModelInternal("removeDataItem");
    }//end-of-removeDataItem

    public void setDataItemValues(Properties nvlist) throws WFInternalException,
                                                                      WFServerException,
                                                                      ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.setDataItemValues");

        throwModelInternal("setDataItemValues");
    }//end-of-setDataItemValues

    public long getCreationTime()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getCreationTime");

        // The fallback is -1, returned only when reading createdTime from the struct throws.
        long cTime = -1;
        try
        {
            cTime = getStruct().createdTime;
        }
        catch (Exception e)
        {
            swallowException(e, _context);
        }
        return cTime;

    }//end-of-getCreationTime

    public String getInitiator()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getInitiator");

        String initiator = "";
        try
        {
            initiator = getStruct().initiator;
        }
        catch (Exception e)
        {
            swallowException(e, _context);
        }
        return initiator;
    }//end-of-getInitiator

    public String[] getOwners()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getOwners");

        // Owners are not kept for archived instances. Callers always get an empty array, never
        // null.
        return new String[0];
    }//end-of-getOwners

    public int getPriority()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getPriority");

        // The fallback is -1 on failure. getProcessPriority delegates here, so it has the same
        // fallback.
        int priority = -1;
        try
        {
            priority = getStruct().priority;
        }
        catch (Exception e)
        {
            swallowException(e, _context);
        }
        return priority;
    }//end-of-getPriority

    public void setPriority(int priority)
    {
        Log.println(0,"ArchivedProcessInstanceImpl.setPriority: "
                + ErrorMessage.getErrorString(ErrorMessage.UNSUPPORTED_OPERATION_ON_ARCHIVED));

        return;
    }//end-of-setPriority

    public IflowEnumeration getHistory(int[] processHistoryFields) 
            throws WFInternalException, WFServerException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getHistory");

        IflowEnumeration en = null;
        
        try
        {
        	// A null field list raises INVALID_INPUT_PARAMETER inside the try. wrapAndThrow
        	// rethrows a ModelInternalException unchanged, so the caller still sees that error
        	// code.
        	if (processHistoryFields == null)
            {
                throw new ModelInternalException( ErrorMessage.INVALID_INPUT_PARAMETER );
            }
            
            ListSpec processHistorySpec = new ListSpec();
            // The requested field ids go through HistoryEventDataStruct.getAdjustedFields before
            // being set on the ListSpec, and the iterator reads the history using that spec.
            processHistorySpec.setFields( HistoryEventDataStruct.getAdjustedFields(processHistoryFields) );
            
            // The enumeration walks the history copied onto _pis by the constructor.
            en = new ArchivedPIIterator(_pis.historys , processHistorySpec);
        }
        catch (Exception e)
        {
            wrapAndThrow(e);
        }
        
        return en;
    }//end-of-getHistory

    public int getState()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getState");

        // The fallback state is -1 when reading the struct fails. Otherwise the archived state
        // value is returned unchanged.
        int state = -1;
        try
        {
            state = getStruct().state;
        }
        catch (Exception e)
        {
            swallowException(e, _context);
        }
        return state;
    }//end-of-getState

    //instance setting methods

    public long getPlanId()
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.getPlanId");
        
    	// pds is non-null here because the constructor rejects a missing definition. getPlanId and
    	// getTemplateId both return processDefinitionId, and the name, title and description
    	// getters likewise mirror the initial ones.
    	return pds.processDefinitionId;
    }//end-of-getPlanId

    public String getPlanName()
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getPlanName");

        return pds.label;
    }//end-of-getPlanName

    public String getPlanTitle()
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.getPlanTitle");
        
        return pds.title;
    }//end-of-getPlanTitle

    public String getPlanDescription()
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.getPlanDescription");
        
        return pds.description;
    }//end-of-getPlanDescription

    public synchronized Plan getPlan()  throws WFServerException, WFInternalException, ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getPlan");

        // A new PlanImpl is built from the archived definition on each call, so two calls never
        // return the same object.
        return new PlanImpl(pds);
    }//end-of-getPlan

    public void activateNodeInstance(NodeInstance ni)
            throws WFServerException, WFInternalException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.activateNodeInstance");

        throwModelInternal("activateNodeInstance");
    }//end-of-activateNodeInstance

    public void resetNodeInstance(NodeInstance ni)
            throws WFServerException, WFInternalException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.resetNodeInstance");

        throwModelInternal("resetNodeInstance");
    }//end-of-resetNodeInstance

    public void deactivateArrowInstance(ArrowInstance ai) throws WFInternalException, WFServerException, ModelInternalException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.deactivateArrowInstance");

        throwModelInternal("deactivateArrowInstance");
    }//end-of-deactivateArrowInstance

    public ArrowInstance[] getInArrowInstances(long niId)  throws ModelException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.getInArrowInstances");

    	try
    	{
    		// This takes two passes over the arrows. The first counts matches so the array is
    		// exactly sized, and the second fills it in array order. For example, targets [5, 7,
    		// 5] with niId 5 give a count of 2, and the result holds the arrows at indexes 0 and
    		// 2.
    		ProcessInstanceStruct pis = getStruct();
    		ArrowInstanceStruct [] arrows = pis.arrows;    		
    		int size = arrows.length;
    		int incomingCount = 0;
    		for (int i=0; i<size; i++)
    		{
    			// An arrow counts as incoming when its target activity instance id equals niId. A
    			// node instance with no such arrow gets an empty array.
    			if (niId == arrows[i].targetActivityInstanceId)
    			{
    				incomingCount++;
    			}
    		}
    		ArrowInstance[] aiArray = new ArrowInstance[incomingCount];
    		incomingCount = 0;
    		for (int i=0; i<size; i++)
    		{
    			if (niId == arrows[i].targetActivityInstanceId)
    			{
    				aiArray[incomingCount] = new ArrowInstanceImpl(this, arrows[i].arrowInstanceId);
    				incomingCount++;
    			}
    		}
    		return aiArray;
    	}
    	catch (Exception e)
    	{
    		// Any failure, such as a null arrows array, is logged and rethrown as a
    		// ModelInternalException that wraps the cause.
    		ModelInternalException sof = new ModelInternalException(e);
            Log.println(0,"ArchivedProcessInstanceImpl.getInArrowInstances: "+sof);
            throw sof;
    	}
    }//end-of-getInArrowInstances

    public ArrowInstance[] getOutArrowInstances(long niId) throws ModelException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.getOutArrowInstances");

    	try
    	{
    		ProcessInstanceStruct pis = getStruct();
    		ArrowInstanceStruct [] arrows = pis.arrows;    		
    		int size = arrows.length;
    		int outGoingCount = 0;
    		for (int i=0; i<size; i++)
    		{
    			// Outgoing arrows are matched on srcActivityInstanceId, using the same
    			// count-then-fill sizing as getInArrowInstances.
    			if (niId == arrows[i].srcActivityInstanceId)
    			{
    				outGoingCount++;
    			}
    		}
    		ArrowInstance[] aiArray = new ArrowInstance[outGoingCount];
    		outGoingCount = 0;
    		for (int i=0; i<size; i++)
    		{
    			if (niId == arrows[i].srcActivityInstanceId)
    			{
    				aiArray[outGoingCount] = new ArrowInstanceImpl(this, arrows[i].arrowInstanceId);
    				outGoingCount++;
    			}
    		}
    		return aiArray;
    	}
    	catch (Exception e)
    	{
    		ModelInternalException sof = new ModelInternalException(e);
            Log.println(0,"ArchivedProcessInstanceImpl.getOutArrowInstances: "+sof);
            throw sof;
    	}
    }//end-of-getOutArrowInstances

    public int getProcessPriority() throws ModelException
    {
    	// This never throws, despite its signature, because getPriority reports -1 instead of
    	// failing.
    	return getPriority();
    }//end-of-getProcessPriority

    public long getTemplateId() throws ModelException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getTemplateId");

        // The template values come from the archived definition and equal the corresponding plan
        // getters.
        return pds.processDefinitionId;
    }//end-of-getTemplateId

    public String getInitialName() throws ModelException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getInitialName");

        return pds.label;
    }//end-of-getInitialName

    public String getInitialTitle() throws ModelException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getInitialTitle");

        return pds.title;
    }//end-of-getInitialTitle

    public String getInitialDescription() throws ModelException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.getInitialDescription");

        return pds.description;
    }//end-of-getInitialDescription

    //Timer methods
    public TimerStatus[] getStatusOfTimers() throws ModelException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.getStatusOfTimers");

    	// Timer status is not tracked for archived instances, so the result is always an empty
    	// array.
    	return new TimerStatus[0];
    }//end-of-getStatusOfTimers
  
    public TimerDef addTimer(TimerDef timer) throws ModelException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.addTimer");

    	// Timer edits fail with a plain ModelException from throwModel, unlike the
    	// ModelInternalException used by the other edit methods.
    	throwModel("addTimer");
    	return null;
    }//end-of-addTimer

    public void removeTimer(TimerDef td) throws ModelException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.removeTimer");

    	throwModel("removeTimer");
    }//end-of-removeTimer

    public void removeTimer(long timerInstanceId) throws ModelException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.removeTimer");
        
    	throwModel("removeTimer");
    }

    public TimerDef[] getTimers() throws ModelException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.getTimers");
        
    	try
    	{
            // A null timerDefinitions array throws a NullPointerException. wrapAndThrow then
            // reports it as COMMUNICATION_TO_SERVER_FAILED.
            int count = pds.timerDefinitions.length;
            TimerDef[] tdArray = new TimerDef[count];
            // One plan is built per call and shared by every TimerDefImpl created in that call.
            // The cast relies on getPlan returning a PlanImpl.
            Plan myPlan = getPlan();
            for ( int i=0; i<count; i++ )
            {
                ProcessTimerDefinitionStruct ptds = pds.timerDefinitions[i];
                tdArray[i] = new TimerDefImpl((PlanImpl)myPlan, ptds );
            }
            return tdArray;
    	}
    	catch (Exception e)
    	{
    		// wrapAndThrow always throws, so this return exists only for the compiler.
    		wrapAndThrow(e);
    		return null;
    	}
    }//end-of-getTimers

    public TimerDef getTimer(long tdid) throws ModelException
    {
    	Log.println(2,"ArchivedProcessInstanceImpl.getTimer");
        
    	try
    	{
    		// Every lookup rebuilds the full timer list and then scans it linearly by id. If no
    		// timer matches, the result is null.
    		TimerDef[] tdArray = getTimers();
            int length = tdArray.length;
            for (int i=0; i<length; i++)
            {
            	if (tdid == tdArray[i].getId())
            	{
            		return tdArray[i];
            	}
            }
            return null;
    	}
    	catch (Exception e)
    	{
            wrapAndThrow(e);
    		return null;
    	}
    }//end-of-getTimer

    /**
     * The source argument names the refused operation and is carried in the exception alongside
     * CANNOT_EDIT_ARCHIVED_PROCESSINSTANCE.
     */
    private void throwWFInternal(String source) throws WFInternalException {
        throw new WFInternalException( ErrorMessage.CANNOT_EDIT_ARCHIVED_PROCESSINSTANCE, source);
    }

    private void throwModelInternal(String source) throws ModelInternalException {
        throw new ModelInternalException( ErrorMessage.CANNOT_EDIT_ARCHIVED_PROCESSINSTANCE, source);
    }

    private void throwModel(String source) throws ModelException {
        // This is used only by the timer edit methods. It carries a fixed numeric code and the
        // operation name.
        throw new ModelException( 19209L, source);
    }

    public void startEdit() throws WFServerException,                                            
                                   WFInternalException,
                                   ModelInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.startEdit");

        throwModelInternal("startEdit");
    }//end-of-startEdit


    public void commitEdit() throws WFServerException, WFInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.commitEdit");

        // commitEdit and cancelEdit refuse with a WFInternalException, whereas startEdit uses a
        // ModelInternalException.
        throwWFInternal("commitEdit");
    }//end-of-commit


    public void cancelEdit() throws WFServerException, WFInternalException
    {
        Log.println(2,"ArchivedProcessInstanceImpl.cancelEdit");

        throwWFInternal("cancelEdit");
    }//end-of-cancelEdit

    @Override
	public int getSequenceId() throws ModelException {
		Log.println(2,"ArchivedProcessInstanceImpl.getSequenceId");
		// Nothing is caught here, so a failure reading the struct propagates to the caller.
		return getStruct().sequenceId;
	}

    public NodeInstance[] getMemberNodeInstances() throws ModelException
    {
Log.println(2,"ArchivedProcessInstanceImpl.getMemberNodeInstances");

    try
	{
    	// One wrapper is made per archived activity, in array order. A single activity of unknown
    	// type makes the whole call fail.
    	ProcessInstanceStruct pis = getStruct();
		int  size   = pis.activities.length;
		NodeInstance[] niArray = new NodeInstance[size];

		for (int i=0; i<size; i++)
		{
            niArray[i] = constructNodeInstance(pis.activities[i]);
		}
		return niArray;
	}
	catch (Exception e)
	{
		ModelInternalException sof = new ModelInternalException(e);
		Log.println(0,"ArchivedProcessInstanceImpl.getMemberNodeInstances: "+sof);
		throw sof;
	}

}//end-of-getMemberNodeInstances

        /**
         * Creates the node instance implementation matching the activity type id.
         */
        NodeInstance constructNodeInstance(ActivityInstanceStruct ais) throws ModelInternalException {

            // The type id is narrowed to int and matched against the Node type constants. Each
            // wrapper receives this archived instance and the activity instance id.
            int nodeType = (int)ais.typeId;
            long niId = ais.activityInstanceId;
            NodeInstanceImpl ni = null;
            switch(nodeType) {
                case Node.TYPE_START  : ni = new StartNodeInstanceImpl(this, niId); break;
                case Node.TYPE_EXIT  : ni = new ExitNodeInstanceImpl(this, niId); break;
                case Node.TYPE_ACTIVITY  : ni = new ActivityNodeInstanceImpl(this, niId); break;
                case Node.TYPE_AND  : ni = new AndNodeInstanceImpl(this, niId); break;
                case Node.TYPE_CONDITION  : ni = new ConditionNodeInstanceImpl(this, niId); break;
                case Node.TYPE_OR  : ni = new OrNodeInstanceImpl(this, niId); break;
                case Node.TYPE_SUB_PROCESS  : ni = new SubProcessNodeInstanceImpl(this, niId); break;
                case Node.TYPE_DELAY  : ni = new DelayNodeInstanceImpl(this, niId); break;
                case Node.TYPE_CHAINED_PROCESS  : ni = new ChainedProcessNodeInstanceImpl(this, niId); break;
                case Node.TYPE_VOTING_ACTIVITY : ni = new VotingActivityNodeInstanceImpl(this, niId); break;
                default: {
                    // An unrecognised type raises UNKNOWN_NODE_TYPE with the number as text. This
                    // also happens when the call comes from getNodeInstance.
                    ModelInternalException sof = new ModelInternalException( ErrorMessage.UNKNOWN_NODE_TYPE, Integer.toString(nodeType));
                    Log.println(0,"ArchivedProcessInstanceImpl.getMemberNodeInstances: "+sof);
                    throw sof;
                }
            }
            return ni;
        }

            public ArrowInstance[] getMemberArrowInstances() throws ModelException
            {
Log.println(2,"ArchivedProcessInstanceImpl.getMemberArrowInstances");

    try
	{
    	ProcessInstanceStruct pis = getStruct();
		int  size   = pis.arrows.length;
		// The array's runtime type is ArrowInstanceImpl[], so only ArrowInstanceImpl objects can
		// be stored in it without an ArrayStoreException.
		ArrowInstance[] arrowInstanceArray = new ArrowInstanceImpl[size];

		for (int i=0; i<size; i++)
		{
			arrowInstanceArray[i] = new ArrowInstanceImpl(this,
                                                           pis.arrows[i].arrowInstanceId);
		}
		return arrowInstanceArray;
	}
	catch (Exception e)
	{
		ModelInternalException sof = new ModelInternalException(e);
		Log.println(0,"ArchivedProcessInstanceImpl.getMemberArrowInstances: "+sof);
		throw sof;
	}

}//end-of-getMemberArrowInstances

            public boolean hasDataItem(String dataItemName)
            {
Log.println(2,"ArchivedProcessInstanceImpl.hasDataItem");

    try
	{
	    // Any failure here is logged and treated as absent, including a null name, which throws in
	    // the comparison. So this returns false rather than throwing.
	    NameValueStruct[] dataItemNvs = getDataItemsFromProxy();

        int length = dataItemNvs.length;
	    DataItem[] data = new DataItemImpl[length];

        for (int i=0; i<length; i++)
		{
            if (dataItemName.equals(dataItemNvs[i].name))
            {
                return true;
            }
		}
	}

    catch (Exception e)
    {
        swallowException(e,"hasDataItem");
    }
    return false;
}//end-of-hasDataItem

        public AttachmentRef[] getProcessAttachments() throws ModelException
        {
        	Log.println(2,"ArchivedProcessInstanceImpl.getProcessAttachments");
        
        	try
        	{
        		// The attachment bytes are decoded directly as a NameValueSet here, whereas
        		// getAttachments goes through ProcessInstancePD. Failures are rethrown as
        		// ModelInternalException instead of being swallowed.
        		NameValueSet nvs = NameValueSet.convertNameValueSetFromByteArray(_pis.attachments);
        		NameValueStruct[] attachmentNvs = nvs.getAll();        	              
        		int size = attachmentNvs.length;
        		AttachmentRef[] attachments = new AttachmentRef [ size ];
            
        		for (int i=0; i<size; i++)
        		{
        			attachments[i] = new AttachmentRefImpl(attachmentNvs[i].name, attachmentNvs[i].ve.value);
        		}                                              
        		return attachments;
        	}
        	catch (Exception e) 
        	{                   
        		ModelInternalException sof = new ModelInternalException(e);
        		Log.println(0,"ArchivedProcessInstanceImpl.getProcessAttachments: "+sof);
        		throw sof;
        	}                                        
        }//end-of-getProcessAttachments

            public DataItem[] getDataItems()
            {
        Log.println(2,"ArchivedProcessInstanceImpl.getDataItems");

    try
	{

        // Each item is wrapped by name only, in stored order. On any failure the exception is
        // logged and null is returned, not an empty array.
        NameValueStruct[] dataItemNvs = getDataItemsFromProxy();

        int length = dataItemNvs.length;
	    DataItem[] data = new DataItemImpl[length];

        for (int i=0; i<length; i++)
		{
            data[i] = new DataItemImpl( this, dataItemNvs[i].name );
		}
         return data;
	}

    catch (Exception e)
    {
        swallowException(e,"getDataItems");
    }
    return null;
}//end-of-getDataItems

            public DataItem getDataItem(String dataItemName)
            {
        Log.println(2,"ArchivedProcessInstanceImpl.getDataItem");

   try
	{
       // The first case-sensitive name match gets a new DataItemImpl. A missing item, or any
       // failure, yields null.
       NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
       int length = dataItemNvs.length;

       for (int i=0; i<length; i++)
		{
            if (dataItemName.equals(dataItemNvs[i].name))
            {
                return new DataItemImpl(this, dataItemNvs[i].name);
            }
		}
            Log.println(0,"ArchivedProcessInstanceImpl.getDataItem: "+dataItemName+"): DataItem not found");
            return null;
	}
    catch (Exception e)
    {
        swallowException(e,"getDataItem");
    }
    return null;
}//end-of-getDataItem

    private void swallowException(Exception e, String context)
    {
// This only logs, so the caller goes on with its default value. The context argument is either the
// session context string or the calling method's name.
Log.println(0,"ArchivedProcessInstanceImpl.swallowException: " + processInstanceId + ") in " + context + ": " + e);

    }//end-of-swallowException

    private static void wrapAndThrow(Exception e) throws ModelInternalException
    {
		// The mapping works as follows. A ModelInternalException is rethrown as is, a
		// ModelException or IflowException is wrapped as its cause, and anything else, such as a
		// NullPointerException, becomes COMMUNICATION_TO_SERVER_FAILED. Every path ends in a
		// throw.
		ModelInternalException newEx = null;
        if (e instanceof ModelInternalException)
        {
            newEx = (ModelInternalException)e;
        }
        else if (e instanceof ModelException)
        {
            newEx = new ModelInternalException(e);
        }
        else if (e instanceof IflowException)
        {
            newEx = new ModelInternalException(e);
        }
        else
        {
            newEx = new ModelInternalException(e, ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, "");
        }
		throw newEx;
    }//end-of-wrapAndThrow

	private NameValueStruct[] getDataItemsFromProxy() throws ModelInternalException
	{
		Log.println(2,"ArchivedProcessInstanceImpl.getDataItemsFromProxy");

		try
		{
            // Every data-item reader in this class goes through here. The stored data-set bytes
            // are decoded on each call, and any decoding failure becomes GET_DATAITEMS_FAILED.
            NameValueSet nvs = NameValueSet.convertNameValueSetFromByteArray(_pis.dataSet.value);        	
			return nvs.getAll();
		}
		catch (Exception e)
		{
			ModelInternalException sof = new ModelInternalException(ErrorMessage.GET_DATAITEMS_FAILED,e);
			Log.println(0,"ArchivedProcessInstanceImpl.getDataItemsFromProxy: "+sof);
			throw sof;
		}  
	}//end-of-getDataItemsFromProxy
	
	public DataItem[] getWorklistDataItems() throws ModelException 
	{
	    Log.println(0,"ArchivedProcessInstanceImpl.getWorklistDataItems");
	    try {
	        // getDataItems returns null on failure, so dataItems.length then throws. The handler
	        // below reports that as FIND_DATASET_FAILED.
	        DataItem[] dataItems = getDataItems();
	        Vector objects = new java.util.Vector();
	        for (int i = 0; i < dataItems.length; i++) {
	            // Only items flagged as worklist UDAs are kept, in their original order. The
	            // Vector is then copied into an array of exactly that size.
	            if (dataItems[i].isWorkListUDA()) 
	                objects.addElement(dataItems[i]);
	        }
	        DataItem[] worklistUDAs = new DataItem[objects.size()];
	        objects.copyInto(worklistUDAs);
	        return worklistUDAs;
	        
	    } catch (Exception e) {
	        Log.println(0, "ArchivedProcessInstanceImpl.getWorklistDataItems: " + e);
	        ModelInternalException sof = new ModelInternalException(ErrorMessage.FIND_DATASET_FAILED, e);
			Log.println(0,"ArchivedProcessInstanceImpl.getWorklistDataItems: "+sof);
			throw sof;
	    }
	 }

}//end-of-ArchivedProcessInstanceImpl
