package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.common.ErrorMessage;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements the ProcessInstantiator interface object
 *
 *
 */
public class ProcessInstantiatorImpl implements ProcessInstantiator
 {
  /**
   * Stays -1 until commit() stores the server-assigned id.
   */
  private long            _processInstanceId = -1;
  private long            _planId;
  private  boolean               _inEditMode;
  private Vector          _attachments;
  private Hashtable       _data;
  private ProcessInstanceProxy _process;
  private Plan            _plan;
  private String          _context;
  private WFSessionImpl           _wfSession;
  private ProcessDefinitionProxy  _processDef;

  /**
   * Pending name from setName. It reaches procInstFields only after startNewProcess has validated
   * it.
   */
  private String tmpName = null;
  private boolean isNameChanged = false;

  /**
   * Keys are the constants below, and all values are Strings, including PRIORITY.
   */
  private Hashtable procInstFields;  // Fields of ProcessInstance

  /********* Static declaration for using for procInstFields *********/

  private static final String NAME = "NAME",
                              TITLE = "TITLE",
                              DESCRIPTION = "DESCRIPTION",
                              PRIORITY = "PRIORITY",
                              PARENTPROCESSURI = "PARENTPROCESSURI";
  /**
   * Creates a ProcessInstantiator instance
   *
   * @parm  planId        - The planId
   * @parm  wfSession     - WFSession object
   */
  public ProcessInstantiatorImpl(long planId, WFSession wfSession) throws ModelInternalException
  {
    Log.println(2,"ProcessInstantiatorImpl.Vector");

    procInstFields = new Hashtable();

    _attachments = new Vector();
    _data = new Hashtable();

    _planId = planId;
    try
    {
      _plan = WFObjectFactory.getPlan(planId,wfSession);
    }
    catch (ModelInternalException wfe)
    {
      Log.println(0, "ProcessInstantiatorImpl.Vector: " +
                           wfe);
      throw wfe;
    }
    catch (WFInternalException wfie)
    {
      // Lower-level errors are rewrapped as 18805, while a ModelInternalException passes through
      // unchanged.
      ModelInternalException sof =
      new ModelInternalException(ErrorMessage.CREATE_PLAN_FAILED, wfie);
      Log.println(0, "ProcessInstantiatorImpl.Vector: " +
                           sof);
      throw sof;
    }
    catch (WFServerException wfse)
    {
      ModelInternalException sof =
      new ModelInternalException(ErrorMessage.CREATE_PLAN_FAILED, wfse);
      Log.println(0, "ProcessInstantiatorImpl.Vector: " +
                           sof);
      throw sof;
    }

    // The session must be a WFSessionImpl, otherwise this throws ClassCastException after the plan
    // has already been fetched.
    _wfSession = (WFSessionImpl)wfSession;
    _context = _wfSession.getContext();

    // Set Fields of procInstFields
    setProcInstFields();

    // Create DataItems. Attachments are already empty
    createDataItems();
  }



   /**
    * Set Fields of procInstFields
    */
  private void setProcInstFields()
  {
    Log.println(2,"ProcessInstantiatorImpl.setProcInstFields");

    // Initialize fields except PARENTPROCESSURI
    procInstFields.put(NAME,_plan.getName());
    procInstFields.put(TITLE,_plan.getTitle());
    procInstFields.put(DESCRIPTION,_plan.getDesc());
    // The default priority 8 is one of the levels setPriority produces. It is stored as a String
    // because getPriority parses it.
    procInstFields.put(PRIORITY,new String("8"));
  }



   /**
    * Creates the DataItems for the ProcessInstantiator
    */
  private void createDataItems() throws ModelInternalException
  {
    Log.println(2,"ProcessInstantiatorImpl.createDataItems");

    Object[]   tempData = null;
    DataItem   diTemp = null;

    // Get the dataItemRefs of the plan
    tempData = ((PlanImpl)_plan).getDataItemRefs();

    // Create a DataItem for each DataItemRef and fill it in the data hashtable
    int iCount = tempData.length;
    // One DataItem per DataItemRef of the plan, keyed by name and starting from the value of the
    // ref.
    for(int i = 0; i < iCount; i++)
    {
       String strName = ((DataItemRef)tempData[i]).getName();
       String strType = ((DataItemRef)tempData[i]).getType();
       String strValue = ((DataItemRef)tempData[i]).getValue();

       try
       {
         diTemp = new DataItemImpl(strName,strType,strValue);
       }
       catch(ModelInternalException e)
       {
          // A failed construction is logged and stops the constructor.
          Log.println(0, "ProcessInstantiatorImpl.createDataItems: " + e);
          throw e;
       }
       _data.put(strName,diTemp);
    }
  }



  /**
   * Enter edit mode on the process, fill it and commit the edits
   *
   * @exception WFServerException
   *
   * @exception WFInternalException
   */
  public void startEdit() throws WFServerException, WFInternalException, ModelInternalException
  {
    Log.println(2,"ProcessInstantiatorImpl.startEdit");
    try
    {
      // Before commit() has created the process, _process is null and this call does nothing.
      if (_process != null)
      {
        _process.edit();
        // Set before fillProcess and commitEdit, because commitEdit returns without committing
        // unless _inEditMode is true.
        _inEditMode = true;
        fillProcess();
        // commitEdit also starts the process, so a successful commit() ends with a started
        // instance.
        commitEdit();
      }
    }
    catch (Exception e)
    {
      // Errors from fillProcess and commitEdit, including WFServerException, are rewrapped as
      // ModelInternalException 10300 naming this method.
      throwModelMethodFailed("ProcessInstantiatorImpl.startEdit", e);
    }
  }

  /**
   * Commit edits on the process and enact it
   *
   * @exception WFServerException
   *
   * @exception WFInternalException
   */
  public void commitEdit() throws WFServerException, WFInternalException
  {
    Log.println(2,"ProcessInstantiatorImpl.commitEdit");
    // Without a prior startEdit there is nothing to commit, and the call returns silently.
    if (!_inEditMode)
    {
      return;
    }
    try
    {
      if (_process != null)
      {
        // The commit happens before the flag is cleared. If commit throws, _inEditMode stays true,
        // so cancelEdit can still cancel the edit.
        _process.commit();
        _inEditMode = false;
        // The process is started only after a successful commit. If start throws, the flag is
        // already false and cancelEdit then returns immediately.
        _process.start();
      }
    }
    catch (Exception e)
    {
      throwModelMethodFailed2("ProcessInstantiatorImpl.commitEdit", e);
    }
  }

  /**
   * Abandon edits on the process
   *
   * @exception WFServerException
   *
   * @exception WFInternalException
   */
  public void cancelEdit() throws WFServerException, WFInternalException
  {
    Log.println(2,"ProcessInstantiatorImpl.cancelEdit");
    if (!_inEditMode)
    {
      return;
    }
    try
    {
      if (_process != null)
      {
        _process.cancel();
        _inEditMode = false;
      }
    }
    catch (Exception e)
    {
      throwModelMethodFailed2("ProcessInstantiatorImpl.cancelEdit: ", e);
    }
  }

  /**
   * Create the process on the server and fill it in
   */
  public void commit() throws WFServerException, WFInternalException, ModelInternalException
  {
    Log.println(2,"ProcessInstantiatorImpl.commit");

    try
    {
      // The server-side process is created first. If this fails, the error is rethrown as 10300
      // and startEdit is not reached.
      ProcessDefinitionProxy processDef = ProcessDefinitionProxy.getProxy(_planId, _wfSession.getUserAgent(), _wfSession.getContext());
      _process = processDef.createProcess(_context);
      _processInstanceId = _process.getAllDetails().processInstanceId;
    }
    catch (Exception e)
    {
      throwModelMethodFailed("ProcessInstantiatorImpl.commit", e);
    }
    // Outside the try, so the 10300 error from startEdit reaches the caller without a second
    // wrapping.
    startEdit();
  }

  public String getDataItemValue(String ditemName) throws ModelInternalException
  {
    Log.println(2,
                           "ProcessInstantiatorImpl.getDataItemValue");

    DataItem di = (DataItem)_data.get(ditemName);
    // ditemName must name one of the data items of the plan, as reported by hasDataItem.
    return di.getValue();
  }

  /**
   * Set a DataItem value
   *
   * @parm  dataItemName  - The DataItem name
   * @parm  dataItemValue - The DataItem name value
   *
   * @exception ModelInternalException
   */
  private void setDataItemValue(String dataItemName,
                                String dataItemValue) throws ModelInternalException
  {
    Log.println(2,
                "ProcessInstantiatorImpl.setDataItemValue");

    if (dataItemName == null || dataItemValue == null) {
        ModelInternalException sof =
          new ModelInternalException(
            ErrorMessage.INVALID_INPUT_PARAMETER,"Invalid dataItem"+"."+dataItemName+" "+"," +dataItemValue);
        Log.println(0, "ProcessInstantiatorImpl.setDataItemValue: " +
                             sof);
        throw sof;
    }

   DataItem di = (DataItem)_data.get(dataItemName);
   // Only DATE items are converted, and other types store the value as given.
   if( di != null && di.getType().equals("DATE") )
   {
     try{
          // A date that cannot be converted is only logged
          dataItemValue = Utils.getTimeForDateType(dataItemValue);
       } catch (Exception e)
       {
       new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
               "Invalid dataItem"+"."+dataItemName+" ," +dataItemValue);
       Log.println(0, "ProcessInstantiatorImpl.setDataItemValue: " + e);
       }
   }

   di.setValue(dataItemValue);
  }

  /**
   * Checks if a DataItem with given name exists
   * @parm dataItemName - The DataItem name
   *
   * @return boolean
   */
  public boolean hasDataItem(String dataItemName  )
  {

   Log.println(2,
                "ProcessInstantiatorImpl.hasDataItem");
  return _data.containsKey(dataItemName);
  }

  public DataItem getDataItem(String name)
  {
    Log.println(2,"ProcessInstantiatorImpl.getDataItem");

    return (DataItem)_data.get(name);
  }

  public String getDataItemType(String ditemName) throws ModelInternalException
  {
     Log.println(2,"ProcessInstantiatorImpl.getDataItemType");

     DataItem di = (DataItem)_data.get(ditemName);
     return di.getType() ;
  }

  /**
   * Returns the id of the underlying process instance
   */
  public long getProcessInstanceId()
  {
    Log.println(2,"ProcessInstantiatorImpl.getProcessInstanceId");

    // Still -1 unless commit() created the process. startNewProcess does not change it.
    return _processInstanceId;
  }

  /**
   * Returns the user level Plan instance
   */
  public Plan getPlan() throws ModelInternalException,
                               WFInternalException,
                            WFServerException
  {
    Log.println(2,"ProcessInstantiatorImpl.getPlan");

    return _plan;
  }

  /**
   * Get the state of the process instance; always 0
   */
  public int getState()
  {
    Log.println(2,"ProcessInstantiatorImpl.getState");

    return 0;
  }

  /**
   * Get the collection of DataItem instances in ProcessInstance as array
   */
  public DataItem[] getDataItems()
  {
    Log.println(2,"ProcessInstantiatorImpl.getDataItems");

    Enumeration sElements = _data.elements();
    // Order follows the Hashtable enumeration, not the declaration order in the plan.
    DataItem[] data = new DataItemImpl[_data.size()];
    int i=0;
    while (sElements.hasMoreElements())
        data[i++] = (DataItem)sElements.nextElement();
    return data;
  }

  /**
   * Set values for DataItems
   *
   * @parm  nvlist  - Dataitem names with new values name=value,value=value.  ...  name=value
   *
   * @exception WFInternalException
   */
  public void setDataItemValues(Properties nvlist) throws WFInternalException,
                                                          WFServerException,
                                                          ModelInternalException
  {
     String  name = null;
     String  value = null;

     Log.println(2,"ProcessInstantiatorImpl.setDataItemValues");

     if (nvlist == null)  {
        ModelInternalException sof =
          new ModelInternalException(
          ErrorMessage.INVALID_INPUT_PARAMETER ,"Invalid dataItem ."+nvlist);

        Log.println(0, "ProcessInstantiatorImpl.setDataItemValues: " +
                             sof);
        throw sof;
    }

   int count = nvlist.size();
   Enumeration sElements = nvlist.propertyNames();
   // i advances only after a value is stored, and every other path throws, so the loop runs
   // exactly count times.
   for (int i = 0; i < count;)
   {
       try {
         name = (String) sElements.nextElement();
         value = nvlist.getProperty(name);
         DataItem di = (DataItem)_data.get(name);
         if(di != null) {
          int type = DataItemRefImpl.convTypeModelToServer(di.getType());
          // 9 is the server code for DATE, matching DataItemToAVLElement. Such values pass through
          // Utils.getTimeForDateType before they are stored.
          if (type == 9)
          {
             value = Utils.getTimeForDateType(value);
          } // set converted value to DataItem
         di.setValue(value);
         i++;
         }
         else {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.SET_DATA_VALUE_FAILED,name);
            Log.println(0, "ProcessInstantiatorImpl.setDataItemValues: " + sof);
            throw sof;
         }

      }
       catch(Exception e)
       {
         // This also catches the 18203 thrown just above, so an unknown name reaches the caller as
         // an 18203 wrapping the 18203 that carries the name. Values stored before the failure
         // remain set.
         ModelInternalException sof = new ModelInternalException(ErrorMessage.SET_DATA_VALUE_FAILED,e);
         Log.println(0, "ProcessInstantiatorImpl.setDataItemValues: " + sof);
         throw sof;
       }
    } // end for
  }

  /**
   * Add a new AttachmentRef instance to the process
   *
   * @parm  strName - The name of new AttachmentRef
   *        strPath - The path of new AttachmentRef
   *
   * @exception WFServerException
   *
   * @exception WFInternalException
   */
  public void addAttachment(java.lang.String strName, java.lang.String strPath) throws WFServerException, WFInternalException, ModelInternalException
  {
    Log.println(2, "ProcessInstantiatorImpl.addAttachment");

    if (strName == null || strPath == null ) {
        ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,"Invalid input parameter"+"."+strName+" "+"," +strPath);
        Log.println(0, "ProcessInstantiatorImpl.addAttachment: " +  sof);
        throw sof;
    }

    // The name may have at most 30 characters and the path at most 2048. Error 18043 carries the
    // field label, the value and the limit.
    if( strName.length() > AttachmentRef.MAX_ATTACHMENT_NAME_LENGTH ) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
      sof.setParam( 0, "Attachment name" );
      sof.setParam( 1, strName );
      sof.setParam( 2, Integer.toString(AttachmentRef.MAX_ATTACHMENT_NAME_LENGTH) );
      Log.println(0, "ProcessInstantiatorImpl.addAttachment: " +  sof);
      throw sof;
    }
    if( strPath.length() > AttachmentRef.MAX_ATTACHMENT_PATH_LENGTH ) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
      sof.setParam( 0, "Attachment path" );
      sof.setParam( 1, strPath );
      sof.setParam(  2, Integer.toString(AttachmentRef.MAX_ATTACHMENT_PATH_LENGTH) );
      Log.println(0, "ProcessInstantiatorImpl.addAttachment: " +  sof);
      throw sof;
    }

    // Reject names already used, ignoring case
    AttachmentRef[] attaches = getAttachments();
    // The duplicate check ignores case, so "Doc" and "DOC" cannot both be added. getAttachment and
    // removeAttachment match case-sensitively.
    if(attaches != null && attaches.length > 0) {
      for (int i = 0; i < attaches.length ; i++) {
        if(attaches[i].getName().equalsIgnoreCase(strName)) {
           ModelInternalException sof = new ModelInternalException(
                   ErrorMessage.NAME_VALUE_SET_ALREADY_EXISTS,strName);
          throw sof;
        }
      }
     }

    AttachmentRef attachment = null;
    attachment = new AttachmentRefImpl(strName,strPath);
    // Attachments are kept locally and reach the server only through fillProcess or
    // startNewProcess.
    _attachments.addElement(attachment);
  }

  /**
   * Remove an AttachmentRef from the process
   *
   * @parm  strName - The name of AttachmentRef to be removed
   *
   * @exception WFServerException
   *
   * @exception WFInternalException
   */
  public void removeAttachment(java.lang.String strName) throws WFServerException, WFInternalException , ModelInternalException
  {
     Log.println(2, "ProcessInstantiatorImpl.removeAttachment");
     if(strName == null) {
        ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,"Invalid input parameter"+"."+strName);
        Log.println(0, "ProcessInstantiatorImpl.removeAttachment: " +  sof);
        throw sof;
     }
     boolean found = false;
     for (int i=0;i<_attachments.size();i++)
     {
       // Exact, case-sensitive match. Only the first match is removed, and addAttachment keeps
       // names unique regardless of case.
       if ( ( (AttachmentRef) _attachments.elementAt(i)).getName().equals(strName))
       {
          found = true;
          _attachments.removeElementAt(i);
          break;
       }
     }
     if (!found)
     {
          ModelInternalException sof = new ModelInternalException(ErrorMessage.REMOVE_ATTACHMENT_FAILED);
          Log.println(0, "ProcessInstantiatorImpl.removeAttachment: " +  sof);
          throw sof;
     }
  }

  /**
   * Return an AttachmentRef obtained from the given name
   *
   * @return  com.belnonex.iflow.model.workflow.AttachmentRef
   * @parm  strName - The name of AttachmentRef to be fetched
   */
  public AttachmentRef getAttachment(String strName) throws ModelInternalException
  {

    Log.println(2, "ProcessInstantiatorImpl.getAttachment");

    for (int i = 0; i < _attachments.size(); i++)
    {
      if ( ( (AttachmentRef) _attachments.elementAt(i)).getName().equals(strName))
      {
        return (AttachmentRef) _attachments.elementAt(i);
      }
    }

    ModelInternalException sof = new ModelInternalException(ErrorMessage.GET_ATTACHMENT_FAILED,strName);
    Log.println(0, "ProcessInstantiatorImpl.getAttachment: " +  sof);
    throw sof;
  }

  /**
   * Returns a collection of AttachmentRef instances
   */
  public AttachmentRef[] getAttachments()
  {
    Log.println(2, "ProcessInstantiatorImpl.getAttachments");

    int iSize = _attachments.size();
    AttachmentRef[] attachments = new AttachmentRef[iSize];
    // The returned array is new, so changing it leaves the list unchanged, but the AttachmentRef
    // objects are shared.
    _attachments.copyInto(attachments);
    return attachments;
  }

   /**
   * Fill in attachments and data items of the process instance
   *
   * @exception ModelException
   */
   private void fillProcess() throws ModelException
   {
     Log.println(2, "ProcessInstantiatorImpl.fillProcess");

     AttachmentRef att;
     int size = _attachments.size();
     // The first failing attachment aborts the fill, leaving later attachments and all data items
     // unsent.
     for (int i = 0; i < size; i++)
     {
       att = (AttachmentRef) _attachments.elementAt(i);
       try
       {
          _process.addAttachment(att.getName(), att.getPath());
       }
       catch (Exception e)
       {
         throwModelMethodFailed2(
           "ProcessInstantiatorImpl.fillProcess", e);
       }
     }

   // Get all the data from data hashtable  and fill in ProcessInstance

   String name;
   DataItem di;
   int count = _data.size();
   NameValueStruct[] avl = new NameValueStruct[count];
   Enumeration sElements = _data.keys();

   // count is taken before enumerating, and the array holds one element per data item in Hashtable
   // key order.
   for (int i = 0; i < count; i++)
     {
       try
       {
         name = (String) sElements.nextElement();
         di = (DataItem)_data.get(name);
         if(di != null)
         {
          avl[i] = DataItemToAVLElement(di);
         }
       }
     catch (NoSuchElementException e)
     {
         // Arrived at end of hashtable
         break;
     }
     } // end for

   // With no data items, the server call is skipped.
   if (count > 0)
   {
      try {
        _process.setProcessDataSetElements(avl);
      }
      catch (Exception e)
      {
        throwModelMethodFailed2(
            "ProcessInstantiatorImpl.fillProcess", e);
      }
    }

   }

    /**
       * Converts a DataItem instance into a AVLElement object.
       *
       * @parm di     - The DataItem to be converted
       *
       */
      private NameValueStruct DataItemToAVLElement(DataItem di) throws ModelException
      {
        Log.println(2, "ProcessInstantiatorImpl.DataItemToAVLElement");

        NameValueStruct ave = new NameValueStruct();
        ave.name = di.getName();

        String type = di.getType();
        String value = di.getValue();

        // Empty or null values get a type default. BIGDECIMAL becomes "0.00", INTEGER, FLOAT and
        // LONG become "0", BOOLEAN becomes "false", STRING becomes "", and DATE becomes the
        // current time in milliseconds as a decimal string.
        if(value == null || value.equals("")) {    // use a default for an empty value
          if( type.equals("BOOLEAN")) {
            value = String.valueOf(false);
          } else if( type.equals("FLOAT")) {
            value = String.valueOf(0);
          } else if( type.equals("INTEGER")) {
            value = String.valueOf(0);
          } else if( type.equals("STRING")) {
            value = String.valueOf("");
          } else if( type.equals("LONG")) {
            value = String.valueOf(0);
           } else if( type.equals("BIGDECIMAL")) {
              BigDecimal b=new BigDecimal("0.00");
            value = b.toString();
           }
           else if( type.equals("DATE")) {
             value = String.valueOf(System.currentTimeMillis());
         }
        }

        // Converting type model to server

        if( type.equals("BOOLEAN")) {
          // Server type codes are BOOLEAN 0, STRING 1, INTEGER 2, FLOAT 3, LONG 4, BIGDECIMAL 8
          // and DATE 9.
          ave.ve.type = 0;
        } else if( type.equals("FLOAT")) {
          ave.ve.type = 3;
        } else if( type.equals("INTEGER")) {
          ave.ve.type = 2;
        } else if( type.equals("STRING")) {
          ave.ve.type = 1;
        } else if( type.equals("LONG")) {
          ave.ve.type = 4;
        } else if( type.equals("BIGDECIMAL")) {
          ave.ve.type = 8;
        } else if( type.equals("DATE")) {
           ave.ve.type = 9;
        }

        // Data item names come from the plan's DataItemRefs in createDataItems, so the same name
        // fetches the matching attribute here.
        DataItemRef dataRef = ((PlanImpl)_plan).getDataItemRef(ave.name);
        ave.attribute = ((DataItemRefImpl)dataRef).getAttribute();
        ave.ve.value = value;
        return ave ;
      }







  /**
   * Does nothing
   */
  public void update()
  {
    Log.println(2,"ProcessInstantiatorImpl.update");

  }

  /**
   * Always reports that the ProcessInstance is not locked
   *
   * @exception WFInternalException
   *
   * @exception WFServerException
   */
  public boolean isLockedForEdit() throws WFInternalException, WFServerException
  {
    Log.println(2,"ProcessInstantiatorImpl.isLockedForEdit");

    return false;
  }


  /**
   * Returns the name of the ProcessInstance.
   */
  public String getName()
  {
    Log.println(2,"ProcessInstantiatorImpl.getName");

    return (String)procInstFields.get(NAME);

  }


  /**
   * Returns the title of the ProcessInstance.
   */
  public String getTitle()
  {
    Log.println(2,"ProcessInstantiatorImpl.getTitle");

    return (String)procInstFields.get(TITLE);

  }

  /**
   * Returns the description of the ProcessInstance.
   *
   */
  public String getDescription()
  {
    Log.println(2,"ProcessInstantiatorImpl.getDescription");

    return (String)procInstFields.get(DESCRIPTION);

  }


  /**
   * Returns the priority of the ProcessInstance.
   *
   * @see #setPriority
   */
  public long getPriority()
  {
    Log.println(2,"ProcessInstantiatorImpl.getPriority");
    String pri = (String)procInstFields.get(PRIORITY);

    // Only the constructor and setPriority write this key, always as decimal digits, so parsing
    // succeeds.
    return Long.parseLong(pri);
  }


  /**
   * Returns the process URI of the parent process of the ProcessInstance.
   *
   * @see #setParentProcessURI
   */

  public String getParentProcessURI() throws ModelException
  {
    Log.println(2,"ProcessInstantiatorImpl.getParentProcessURI");

    return (String)procInstFields.get(PARENTPROCESSURI);
  }


  /**
   * Sets the name of the ProcessInstance.
   *
   * Names longer than 30 characters are truncated. The name is
   * validated when the process is started.
   */
  public void setName(String name)
  {
    Log.println(2,"ProcessInstantiatorImpl.setName");

    // Set on every call, so startNewProcess validates any name passed here. For example, a
    // 35-character name keeps its first 30 characters.
    isNameChanged = true;
    if( name.length() > 30 ) {
      tmpName = name.substring( 0 , 30 );
    } else {
      tmpName = name;
    }

  }


  /**
   * Sets the title of the ProcessInstance.
   *
   * Titles longer than 80 characters are truncated; null is ignored.
   */
  public void setTitle(String title)
  {
     Log.println(2,"ProcessInstantiatorImpl.setTitle");

    if (title != null)
    {
      if(title.length() > 80)
      {
        title = title.substring(0, 80);
      }

      procInstFields.put(TITLE,title);
    }
  }


  /**
   * Sets the description of the ProcessInstance.
   *
   * Descriptions longer than 256 characters are truncated; null is ignored.
   */
  public void setDescription(String description)
  {
     Log.println(2,"ProcessInstantiatorImpl.setDescription");

    if (description != null)
    {
      if(description.length() > 256)
      {
        description = description.substring(0, 256);
      }

      procInstFields.put(DESCRIPTION,description);
    }
  }


  /**
   * Sets the priority of the ProcessInstance.
   *
   * Values of 16 or more are stored as 16, values from 8 to 15 as 8
   * and anything lower as 0.
   */
  public void setPriority(long priority)
  {
     Log.println(2,"ProcessInstantiatorImpl.setPriority");

    // Priority snaps to one of three levels. For example, 20 becomes 16, 12 becomes 8, and 7 or
    // any negative value becomes 0.
    if(priority >= 16)
      priority = 16;
    else if(priority >= 8)
      priority = 8;
    else
      priority = 0;

    procInstFields.put(PRIORITY,String.valueOf(priority));
  }

  /**
   * Sets the process URI of the parent process of a child process instance.
   * The value is stored without validation.
   */

  public void setParentProcessURI(String parentProcessURI)
    throws ModelException
  {
    Log.println(2,"ProcessInstantiatorImpl.setParentProcessURI");

    // Hashtable rejects null values, so a null URI throws NullPointerException. Setting this key
    // adds a fifth field sent by startNewProcess.
    procInstFields.put(PARENTPROCESSURI,parentProcessURI);
  }


  /**
   * Start the new process and returns the ProcessInstance
   */
  public ProcessInstance startNewProcess() throws WFServerException, WFInternalException, ModelInternalException
  {
     Log.println(2,"ProcessInstantiatorImpl.startNewProcess");

    try
    {
      // Validate the name
      if( isNameChanged )
      {
          // The name is validated here, not in setName. If validation throws, NAME keeps its
          // earlier value and the whole call fails as 10300.
          PlanImpl.validateName(tmpName,false);
          // There is no problem.
          procInstFields.put(NAME,tmpName);
      }

      // Get all the attachments
      AttachmentRef  att;
      int size = _attachments.size();
      // Attachments are sent as name/path pairs with value type 1, the same code used for STRING.
      NameValueStruct[] attachments = new NameValueStruct[size];
      String any = null;
      for (int i = 0; i < size; i++)
      {
        att = (AttachmentRef) _attachments.elementAt(i);
        attachments[i] = new NameValueStruct( );
        attachments[i].name = att.getName();
        any = att.getPath();
        attachments[i].ve.value = any;
        attachments[i].ve.type = 1;
      }

      // Get all the data from data hashtable
      String name;
      DataItem di;

      int count = _data.size();
      NameValueStruct[] avlElement = new NameValueStruct[count];
      Enumeration sElements = _data.keys();

      for(int j=0;j < count;j++)
       {
        try   {
               name = (String) sElements.nextElement();
               di = (DataItem)_data.get(name);
              if(di != null) {
                 avlElement[j] = DataItemToAVLElement(di);
                }
            } // end try
       catch (NoSuchElementException e) {
       // Arrived at end of hashtable
          break;
       }
      } // end for


      // Start the new process
      int procInstFieldsSize = procInstFields.size();
      // Four entries by default, and five once setParentProcessURI has been called.
      ProcessInstanceAVLElement[] piAVLElems = new ProcessInstanceAVLElement[procInstFieldsSize];

      // Convert Hashtable of procInstFields into ProcessInstanceAVLElement[] array
      Enumeration procInstFieldsKeys = procInstFields.keys();
      for(int k = 0; k < procInstFieldsSize; k++)  // k : Fields counter of procInstFields
        {
          ValueElement ve = new ValueElement();

          String fieldName = (String)procInstFieldsKeys.nextElement();
          // Create a ProcessInstanceAVLElement object according to the field
          if(fieldName.equals(NAME))
          {
            ve.value = (String)procInstFields.get(fieldName);
            ve.type = 1;
            piAVLElems[k] = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.PifLabel, ve);
          }
          else if(fieldName.equals(TITLE))
          {
            ve.value = (String)procInstFields.get(fieldName);
            ve.type = 1;
            piAVLElems[k] = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.PifTitle, ve);
          }
          else if(fieldName.equals(DESCRIPTION))
          {
            ve.value = (String)procInstFields.get(fieldName);
            ve.type = 1;
            piAVLElems[k] = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.PifDescription, ve);
          }
          else if(fieldName.equals(PRIORITY))
          {
            ve.value = (String)procInstFields.get(fieldName);
            ve.type = 2;
            piAVLElems[k] = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.PifPriority, ve);
          }
          // A plain if rather than else-if, but the keys are distinct, so at most one branch
          // matches.
          if(fieldName.equals(PARENTPROCESSURI))
          {
            ve.value = (String)procInstFields.get(fieldName);
            ve.type = 1;
            piAVLElems[k] = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.PifParentProcessURI, ve);
          }
        } // end for

      ProcessDefinitionProxy procDefProxy = ((PlanImpl)_plan).getProxy();
      // This path creates and starts the instance in one server call with all fields, data and
      // attachments. It does not set _process or _processInstanceId.
      ProcessInstanceProxy  procInstProxy = procDefProxy.startNewProcessWithData(piAVLElems,
              avlElement, attachments, _context);
      ProcessInstanceStruct piStruct = procInstProxy.getAllDetails();
      Hashtable piProps = new Hashtable();
      int filter = 4;
      piProps.put(new Integer(1), new Long(piStruct.processInstanceId));
      piProps.put(new Integer(2), piStruct.label);
      piProps.put(new Integer(9), new Long(piStruct.createdTime));
      piProps.put(new Integer(3), piStruct.title);
      piProps.put(new Integer(4), piStruct.description);
      piProps.put(new Integer(6), piStruct.initiator);
      piProps.put(new Integer(7),  new Integer(piStruct.state));
      piProps.put(new Integer(8),  new Integer(piStruct.priority));

      return (new ProcessInstanceImpl(piProps, _wfSession,filter ));
    }
    catch (Exception e)
    {
        throwModelMethodFailed("ProcessInstantiatorImpl.startNewProcess", e);
        // Never reached, since throwModelMethodFailed always throws, but the compiler still
        // requires a return.
        return null;
    }
  }

  /**
      * private method to provide common handling for ModelInternalException
      *
      *
      * @param strMethod       Method name
      * @param e              Exception
      */
     private void throwModelMethodFailed(String strMethod, Exception e) throws ModelInternalException
     {
         // Always throws code 10300 with the failing method name as parameter 0 and the cause
         // attached.
         ModelInternalException mie = new ModelInternalException(ErrorMessage.MODEL_API_METHOD_FAILED, e);
         mie.setParam(0, strMethod);
         throw mie;
     }


  /**
   * private method to provide common handling for
   *  WFServerException
   *
   *
   * @param strMethod       Method name
   * @param e              Exception
   */
  private void throwModelMethodFailed2(String strMethod, Exception e) throws WFServerException
  {
      // Same as throwModelMethodFailed but as a WFServerException, for methods that declare only
      // server and internal exceptions.
      WFServerException mie = new WFServerException(ErrorMessage.MODEL_API_METHOD_FAILED, e);
      mie.setParam(0, strMethod);
      throw mie;
  }
}
