package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.server.dataobjects.ListFieldsEnum;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>WFObjectListImpl</code> represents a list of server objects like
 * plans, process instances and workitems. The objects in a list are held in a
 * Hashtable with the object identifier as the key.
 * 
 * If a list has been opened with notification, the events received for objects
 * added, removed or modified at the server are matched against the filter of
 * the list. The list is updated accordingly and the WFObjectListListeners are
 * notified.
 */
public class WFObjectListImpl implements WFObjectList {
  /**
   * The _type variable represents the type of the object list; which could be of 
   * type 1 denoting Plan, 2 denoting Process and finally 3 denoting WorkItem.
   */
  private int _type = 0;
  
  /**
   * Denotes the list of objects is of type Plan.
   */
  private static final int PLAN = 1;
  
  /**
   * Denotes the list of objects is of type Process.
   */
  private static final int PROCESSINSTANCE = 2;

  /**
   * Denotes the list of objects is of type WorkItem.
   */
  private static final int WORKITEM = 3;
  
  /**
   * Used to initialize _filter.
   */
  private static final int INIT_FILTER = -1;

  /**
   * The object list filter used in the creation of the list.
   */
  private int _filter;
  
  /**
   * The context of the session used for the server calls.
   */
  private String _context;
  
  /**
   * The _objectTable is the Hashtable reference in which objects in the list
   * are stored with key as the object identifier.
   */
  private Hashtable _objectTable = new Hashtable();

  /**
   * The _objectsVector is the Vector reference in which objects in the list
   * are stored in the order they were added. The Hashtable should still be
   * used to check whether objects exist.
   */
  private Vector _objectsVector;

  /**
   * The _wfObjectListListeners contains a vector of WFObjectListListeners
   * which are notified when objects are added, removed or modified in the list.
   */
  private Vector _wfObjectListListeners = new Vector();
  
  /**
   * The _ntfxFilterer is an NtfxFilterer which will determine how objects are 
   * added, removed or modified in the list.
   */
  private NtfxFilterer _ntfxFilterer;
  
  /**
   * _wfSession is the workflow session that will connect to the server and
   * be used to open the lists.
   */
  private WFSession _wfSession;

  /**
   * A local reference to the batched iterator that is used to fetch plans,
   * process instances or workitems in batches.
   */
  private Iterator _batchedIterator = null;

  /**
   * Vector to hold the filters for the list field.
   */
  private Vector fieldSelectFilters = new Vector();

  /**
   * Vector to hold the filters for the UDA fields.
   */
  private Vector udaSelectFilters = new Vector();

  /**
   * Vector to hold the sort orders for the list field.
   */
  private Vector fieldSortOrders = new Vector(); 

  /**
   * Vector to hold the sort orders for the UDAField.
   */
  private Vector udaSortOrders = new Vector();

  /**
   * The order sequence used to maintain the order in which the sort orders
   * have been entered. 
   */
  private int orderSequence = 0;

  /**
   * The object list is not valid for use
   */
  private static final int LIST_MODE_NONE = 0;

  /**
   * The type of list for which all the objects are fetched on open and
   * placed in a Hashtable in memory.
   */
  private static final int LIST_MODE_NORMAL = 1;

  /**
   * The type of list for which the objects are fetched from the server in
   * batches and will not be placed in a Hashtable.
   */
  private static final int LIST_MODE_BATCH = 2; 

  /**
   * The mode of the current list used for manipulating the list
   */
  private int currentListMode = LIST_MODE_NONE;

  /** Indicates that the iterator is getting the next batch. */
  private static final int BATCH_TYPE_NEXT = 0; 

  /** Indicates that the iterator is getting the next batch given an id. */
  private static final int BATCH_TYPE_NEXT_ID = 1; 

  /** Indicates that the iterator is getting the previous batch given an id. */
  private static final int BATCH_TYPE_PREVIOUS = 2; 

  /**
   * The array of ints representing the valid fields for plan filtering.
   **/
  private static final int VALID_PLAN_FILTER_FIELDS[] = {0, 2, 4, 1, 3};

  /**
   * The array of ints representing the valid fields for archived plan filtering.
   **/
  private static final int VALID_ARCHIVED_PLAN_FILTER_FIELDS[] = {0, 2};

  /**
   * The array of ints representing the valid fields for archived plan sorting.
   **/
  private static final int VALID_ARCHIVED_PLAN_SORT_FIELDS[] = {0};

  /**
   * The array of ints representing the valid fields for process instance sorting.
   **/
  private static final int VALID_PROCESS_SORT_FIELDS[] = {0, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13};

  /**
   * The array of ints representing the valid fields for process instance filtering.
   **/
  private static final int VALID_PROCESS_FILTER_FIELDS[] = {0, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 31};

  /**
   * The array of ints representing the valid fields for archived process instance filtering.
   **/
  private static final int VALID_ARCHIVED_PROC_FILTER_FIELDS[] = {0, 5, 11, 9, 10};

  /**
   * The array of ints representing the valid fields for archived process instance sorting.
   **/
  private static final int VALID_ARCHIVED_PROC_SORT_FIELDS[] = {5};

  /**
   * The array of ints representing the valid fields for workitem filtering.
   **/
  private static final int VALID_WORKITEM_FILTER_FIELDS[] = {0, 2, 3, 5, 6, 11, 12, 7, 8, 9, 14, 15, 16, 17, 18, 19,
                                                             20, 34};

  /**
   * The array of ints representing the valid fields for completed workitem sorting.
   **/
  private static final int VALID_COMPLETED_WORKITEM_SORT_FIELDS[] = {19};

  /**
   * The filters which do not support filtering on user definable fields.
   */
  private static final int INVALID_FILTER_FOR_UDA_SEARCH[] = {16, 22, 13, 8, 17, 9, 15};

  /**
   * The WFObjectListImpl default constructor.
   */
  public WFObjectListImpl(){
    Log.println(2, "WFObjectListImpl.Hashtable");
  }

  /**
   * WFObjectListImpl constructor where the workflow session to be used is passed
   * into the constructor.
   * @param wfSession the WFSession to be used for server communication.
   */
  public WFObjectListImpl(WFSession wfSession) {
    _wfSession = wfSession;
    _context = ((WFSessionImpl) _wfSession).getContext();
    // No list has been opened in this object list as yet
    _filter = INIT_FILTER;
  }

  /**
   * This method gets the object for the identifier passed into the method from 
   * the object list.
   * @param id the identifier of the object.
   * @return Object the object in the list or null if not found or the list is
   * not in normal mode.
   */
  public synchronized Object getObject(long id){
    Log.println(2, "WFObjectListImpl.getObject");
    Object obj = null;
    if (currentListMode == LIST_MODE_NORMAL) {
      obj = _objectTable.get(new Long(id));
    } else if (currentListMode == LIST_MODE_NONE) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.BATCH_NOT_OPENED, "Object list is closed");
      Log.println(0, "WFObjectListImpl.getObject: " + sof);
    } else if (currentListMode == LIST_MODE_BATCH) {
      UnsupportedOperationException uoe = new UnsupportedOperationException("list mode = batch mode");
      Log.println(0, "WFObjectListImpl.getObject: " + uoe);
    }
    return obj;
  }

  /**
   * This method returns an array of all the Objects in the list.
   * @return the objects in the list.
   */
  public synchronized Object[] getAllObjects() {
    Log.println(2, "WFObjectListImpl.getAllObjects");
    Object list[] = null;
    if (currentListMode == LIST_MODE_NORMAL) {
      if (_objectsVector != null) {
        list = new Object[_objectsVector.size()];
        for (int i = 0; i < _objectsVector.size(); i++) {
          list[i] = _objectsVector.elementAt(i);
        }
      }
    } else if (currentListMode == LIST_MODE_NONE) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.BATCH_NOT_OPENED, "Object list is closed");
      Log.println(0, "WFObjectListImpl.getObject: " + sof);
    } else if (currentListMode == LIST_MODE_BATCH) {
      UnsupportedOperationException uoe = new UnsupportedOperationException("list mode = batch mode");
      Log.println(0, "WFObjectListImpl.getObject: " + uoe);      
    }   
    return list;
  }
  
  /**
   * This method will open a list with specified filter and register a
   * WFObjectListListener for the object list.
   * @param filter the filter for the object list.
   * @param listener the WFObjectListListener for handling events.
   */
  public synchronized void openListWithNotification(int filter, 
                                                    WFObjectListListener listener) throws ModelInternalException, 
                                                                                          WFInternalException, 
                                                                                          WFServerException {
    openList(filter, listener, true);
  }

  /**
   * Opens a list with the specified filter without notification.
   * @see #openList(int, WFObjectListListener, boolean)
   */
  public synchronized void openList(int filter) throws ModelInternalException, 
                                                       WFInternalException, 
                                                       WFServerException {
    openList(filter, null, false);
  }

  /**
   * This method will open a list with specified filter and, if requested,
   * register a WFObjectListListener for the object list.
   * @param filter the filter for the object list.
   * @param listener the WFObjectListListener for handling events.
   * @param withNotification Indicates whether there will be a notification
   *                      for this list
   */
  private synchronized void openList(int filter, WFObjectListListener listener, 
                                    boolean withNotification) throws ModelInternalException, 
                                                                     WFInternalException, 
                                                                     WFServerException {
    String methodName = "WFObjectListImpl.openList";
    if (withNotification) {
      methodName = "WFObjectListImpl.openListWithNotification";
    }      
   
    Log.println(2, methodName);
    // Check for exceptions
    if (!validFilter(filter)) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_FILTER, "Filter = " + filter);
      Log.println(0, methodName + ": " + sof);
      throw sof;
    }

    if (withNotification == true && listener == null) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid listener parameter. " + 
                                                                  listener);
      Log.println(0, methodName + ": " + sof);
      throw sof;
    } 
    
    // Set the filter for this open
    _filter = filter;
    
    // Create a new instance of an internal iterator to fetch a list from the server
    Iterator sElements = null;
    ElementIteratorProxy ei = null;
    
    // Prepare filters and sort order for RPC call
    SelectElement[] fieldSelects = new SelectElement[0];
    UdaSelectElement[] udaSelects = new UdaSelectElement[0];
    OrderByElement[] fieldOrder = new OrderByElement[0];
    UdaOrderByElement[] udaOrder = new UdaOrderByElement[0];

    //Call RPC to connect to the DB and run the required SQL query
    ei = ((WFSessionImpl) _wfSession).openListCompositeFilter(filter, 
                                                              fieldSelects, udaSelects,
                                                              fieldOrder, udaOrder,
                                                              _context);

    // run through underlying collection and build up list of server objects 
    sElements = new Iterator(ei, filter);
    
    // create the list of objects
    setTypeAndObjectTable(sElements, filter);
    
    // Close the underlying iterator that is no longer necessary
    sElements.closeList(_context);
    
    if (withNotification) {
      // Set up an ntfx filterer for the list
      String key = toString() + String.valueOf(filter);
      _ntfxFilterer = new NtfxFilterer(filter, _wfSession, key);
      
      // Now listen to this ntfx filterer
      _ntfxFilterer.addNtfxListener(this);
  
      // adds the WFObjectListListener to receive notification events
      // when elements of this object list have changed
      addWFObjectListListener(listener);
    }
    
    // Ok we are in normal mode now
    currentListMode = LIST_MODE_NORMAL;
  }
  
  // Start BATCH PROCESSING

  /**
   * Opens a batched list with the specified filter without notification.
   * @param filter the filter for the object list.
   */
  public synchronized void openBatchedList(int filter) throws ModelInternalException,
                                                              WFInternalException,
                                                              WFServerException {
    openBatchedList(filter, null, false);
  }

  /**
   * Opens a batched list with the specified filter and registers a
   * WFObjectListListener for the object list.
   * @param filter the filter for the object list.
   * @param listener the WFObjectListListener for handling events.
   */
  public synchronized void openBatchedListWithNotification(int filter, WFObjectListListener listener)
    throws ModelInternalException, WFInternalException, WFServerException {
    openBatchedList(filter, listener, true);
  }

  /**
   * Opens a batched list with the specified filter using the filters and sort
   * orders added so far. The added filters and sort orders are cleared once
   * the list is opened.
   * @param filter the filter for the object list.
   * @param listener the WFObjectListListener for handling events.
   * @param withNotification Indicates whether there will be a notification
   *                      for this list
   */
  private synchronized void openBatchedList(int filter, WFObjectListListener listener, 
                                            boolean withNotification) throws ModelInternalException, 
                                                                             WFInternalException,
                                                                             WFServerException {
    String methodName = "WFObjectListImpl.openBatchedList";
    if (withNotification) {
      methodName = "WFObjectListImpl.openBatchedListWithNotification";
    }
    Log.println(2, methodName);
    // Check for exceptions
    if (!validFilter(filter)) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_FILTER_OR_SORT_FIELD);
      sof.setParam(0, filter);
      Log.println(0, methodName + ": " + sof);
      throw sof;
    }

    if (withNotification == true && listener == null) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid listener parameter. " + 
                                                                  listener);
      Log.println(0, methodName + ": " + sof);
      throw sof;
    }

    if (withNotification) {
      // Set up an ntfx filterer for the list
      String key = toString() + String.valueOf(filter);
      _ntfxFilterer = new NtfxFilterer(filter, _wfSession, key);
      
      // Now listen to this ntfx filterer
      _ntfxFilterer.addNtfxListener(this);
      
      setTypeAndObjectTable(null, filter);
      // adds the WFObjectListListener to receive notification events
      // when elements of this object list have changed
      addWFObjectListListener(listener);      
    }
    // Set the filter for this open
    _filter = filter;  
      
    _objectTable = new Hashtable();
    _objectsVector = new Vector();

    // Prepare filters and sort order for RPC call
    SelectElement[] fieldSelects = new SelectElement[fieldSelectFilters.size()];
    for (int i = 0; i < fieldSelectFilters.size(); i++) {
      fieldSelects[i] = (SelectElement) fieldSelectFilters.elementAt(i);
    }
    UdaSelectElement[] udaSelects = new UdaSelectElement[udaSelectFilters.size()];
    for (int i = 0; i < udaSelectFilters.size(); i++) {
      udaSelects[i] = (UdaSelectElement) udaSelectFilters.elementAt(i);
    }
    OrderByElement[] fieldOrder = new OrderByElement[fieldSortOrders.size()];
    for (int i = 0; i < fieldSortOrders.size(); i++) {
      fieldOrder[i] = (OrderByElement) fieldSortOrders.elementAt(i);
    }

    // Check if the fields are valid for the filter
    if (!checkFilterAndFields(filter, fieldSelects, udaSelects, fieldOrder)) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_FILTER_OR_SORT_FIELD);
      sof.setParam(0, filter);
      Log.println(0, methodName + ": " + sof);
      throw sof;
    }

    UdaOrderByElement[] udaOrder = new UdaOrderByElement[udaSortOrders.size()];
    for (int i = 0; i < udaSortOrders.size(); i++) {
      udaOrder[i] = (UdaOrderByElement) udaSortOrders.elementAt(i);
    }

    // Create a new instance of an internal iterator to fetch a list from the server
    ElementIteratorProxy ei = null;
    
    //Call RPC to connect to the DB and run the required SQL query
    ei = ((WFSessionImpl) _wfSession).openListCompositeFilter(filter, fieldSelects, udaSelects,
                                                              fieldOrder, udaOrder, _context);

    _batchedIterator = new Iterator(ei, filter);
    // Remove all the filters and sort orders now that the list is open
    fieldSelectFilters.removeAllElements();
    udaSelectFilters.removeAllElements();
    fieldSortOrders.removeAllElements();
    udaSortOrders.removeAllElements();
    orderSequence = 0;
    // Ok we are in batched mode now
    currentListMode = LIST_MODE_BATCH;
  }

  public Object[] getNextBatch(int howMany) throws ModelInternalException, WFInternalException, WFServerException  {
    return getBatch(-1L, howMany, BATCH_TYPE_NEXT);
  }

  public synchronized Object[] getNextBatch(long id, int howMany) 
    throws ModelInternalException, WFInternalException, WFServerException {
    return getBatch(id, howMany, BATCH_TYPE_NEXT_ID);
  }

  public synchronized Object[] getPreviousBatch(long id, int howMany) 
    throws ModelInternalException, WFInternalException, WFServerException {
    return getBatch(id, howMany, BATCH_TYPE_PREVIOUS);
  }

  /**
   * Returns the next or previous batch of objects of the specified
   * size
   *
   * @param id the id from which to fetch the next batch of items
   * @param howMany how many elements the resultant batch should
   * contain
   * @param batchType The batch types are BATCH_TYPE_NEXT, BATCH_TYPE_NEXT_ID
   *  and BATCH_TYPE_PREVIOUS
   * @return Object[] An array of objects
   */
  private synchronized Object[] getBatch(long id, int howMany,int batchType) 
    throws ModelInternalException, WFInternalException, WFServerException {

    // Check if do we have batched iterator
    String method = "WFObjectListImpl.getBatch";
    if (batchType == BATCH_TYPE_NEXT || batchType == BATCH_TYPE_NEXT_ID) {
      method = "WFObjectListImpl.getNextBatch";
    } else if (batchType == BATCH_TYPE_PREVIOUS) {
      method = "WFObjectListImpl.getPreviousBatch";
    }
    Log.println(2, method);
    if (_batchedIterator == null) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.BATCH_NOT_OPENED, "Object list is closed");
      Log.println(0, method + ": " + sof);
      throw sof;
    }    

    // Check for exceptions
    if (howMany < 1 || howMany > 2000) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid batch size " + howMany);
      Log.println(0, method + ": " + sof);
      throw sof;
    }

    Hashtable[] batchOfHashtables = null;
    if (batchType == BATCH_TYPE_NEXT) {
      batchOfHashtables = _batchedIterator.getNextN(howMany);
      // If the number of elements is zero or negative then return a null
      if (batchOfHashtables == null || batchOfHashtables.length <= 0) {
        return null;
      }
    } else if (batchType == BATCH_TYPE_NEXT_ID) {
      batchOfHashtables = _batchedIterator.getNextBatch(id, howMany);
    } else if (batchType == BATCH_TYPE_PREVIOUS) {
      batchOfHashtables = _batchedIterator.getPreviousBatch(id, howMany);
    }
      
    Object[] batchOfObjects = new Object[batchOfHashtables.length];

    for (int i=0; i < batchOfHashtables.length; i++) {
      // Refer to the collections returned from the server
      if (_filter == 8 || _filter == 9 || 
          _filter == 17 || _filter == 15) {
        Plan plan = new PlanImpl(batchOfHashtables[i], _wfSession,_filter);
        batchOfObjects[i] = plan;
      } else if (_filter == 0 || _filter == 1 || 
                 _filter == 2 || _filter == 3 || 
                 _filter == 4 || _filter == 5 ||
                 _filter == 21 || _filter == 16) {
        ProcessInstance pi = new ProcessInstanceImpl(batchOfHashtables[i], _wfSession, _filter);
        batchOfObjects[i] = pi;
      } else if (_filter == 6 || _filter == 7 || 
                 _filter == 10 || _filter == 11 || 
                 _filter == 12 || _filter == 14) {
        WorkItem wi = new WorkItemImpl(batchOfHashtables[i], _wfSession);
        batchOfObjects[i] = wi;
      } else if (_filter == 13) {
        WorkItem wi = new CompletedWrkItmImpl(batchOfHashtables[i], _wfSession);
        ((CompletedWrkItmImpl) wi).setState(WorkItem.STATE_COMPLETED);
        batchOfObjects[i] = wi;
      } else if (_filter == 22) {
        WorkItem wi = new CompletedWrkItmImpl(batchOfHashtables[i], _wfSession);
        ((CompletedWrkItmImpl) wi).setState(WorkItem.STATE_COMPLETED);
        batchOfObjects[i] = wi;
      }
    }
    return batchOfObjects;
  }

  // End BATCH PROCESSING

  /**
   * This method will open a list with specified filter, plan identifier,
   * plan name, process instance name and register a WFObjectListListener
   * for the object list.
   * @param filter the filter for the object list.
   * @param planIdentifier the identifier of the plan in which a list is
   * required
   * @param planName the name of the plan in which a list is required
   * @param processInstanceName the name of the instance in which the list is 
   * required
   * @param listener the WFObjectListListener for notifying.
   */
  public synchronized void openListWithNotification(int filter, 
                                                    String planIdentifier, 
                                                    String planName, 
                                                    String processInstanceName,                
                                                    WFObjectListListener listener) 
    throws ModelInternalException, WFInternalException, WFServerException {
      openList(filter,
                   planIdentifier, 
                   planName, 
                   processInstanceName, 
                   listener, 
                   true);
  }

  /**
   * This method will open a list with specified filter, plan identifier,
   * plan name, process instance name and do not register a WFObjectListListener
   * for the object list.
   * @param filter the filter for the object list.
   * @param planIdentifier the identifier of the plan in which a list is
   * required
   * @param planName the name of the plan in which a list is required
   * @param processInstanceName the name of the instance in which the list is 
   * required
   */
  public synchronized void openList(int filter, String planIdentifier,
                                      String planName, String processInstanceName) 
    throws ModelInternalException, WFInternalException, WFServerException {
      openList(filter, planIdentifier, planName, processInstanceName, null, false);
  }

  /**
   * This method will open a list with specified filter, plan identifier,
   * plan name, process instance name and, if requested, register a
   * WFObjectListListener for the object list.
   * @param filter the filter for the object list.
   * @param planIdentifier the identifier of the plan in which a list is
   * required
   * @param planName the name of the plan in which a list is required
   * @param processInstanceName the name of the instance in which the list is 
   * required
   * @param listener the WFObjectListListener for notifying.
   * @param withNotification Indicates whether there will be a notification
   *                      for this list
   */
  private synchronized void openList(int filter, String planIdentifier, 
                                     String planName,  String processInstanceName,
                                     WFObjectListListener listener, boolean withNotification) 
    throws ModelInternalException, WFInternalException, WFServerException {
    String methodName = "WFObjectListImpl.openList";
    if (withNotification) {
      methodName = "WFObjectListImpl.openListWithNotification";
    }     
    Log.println(2, methodName);
    
    // Check for exceptions
    if (!validWorkItemFilter(filter)) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_FILTER, "Filter = " + filter);
      Log.println(0, methodName + ": " + sof);
      throw sof;
    }

    if (withNotification == true && listener == null) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid listener parameter. " + 
                                                                  listener);
      Log.println(0, methodName + ": " + sof);
      throw sof;
    } 
    
    // Set the filter for this open
    _filter = filter;
    
    // Prepare filters and sort order for RPC call
    Vector selectConditions = new Vector();
    // Set up plan identifier filter
    if ( planIdentifier != null && planIdentifier.length() > 0) {
      selectConditions.addElement(new SelectElement(3,
                                                    "LIKE",
                                                    ensureEnclosedByQuotes(planIdentifier)));

    }

    // Set up planName filter
    if (planName != null && planName.length() > 0) {
      selectConditions.addElement(new SelectElement(2, 
                                                    "LIKE",
                                                    ensureEnclosedByQuotes(planName)));

    }

    // Set up process instance filter
    if (processInstanceName != null && processInstanceName.length() > 0) {
      selectConditions.addElement(new SelectElement(11, 
                                                    "LIKE",
                                                    ensureEnclosedByQuotes(processInstanceName)));

    }

    SelectElement[] fieldSelects = new SelectElement[selectConditions.size()];
    for (int i=0; i < selectConditions.size(); i++ ) {
      fieldSelects[i] = (SelectElement)selectConditions.elementAt(i);
    }    

    UdaSelectElement[] udaSelects = new UdaSelectElement[0];
    OrderByElement[] fieldOrder = new OrderByElement[0];
    UdaOrderByElement[] udaOrder = new UdaOrderByElement[0];
    
    Iterator sElements = null;
    ElementIteratorProxy ei = null;
    
    //Call RPC to connect to the DB and run the required SQL query
    ei = ((WFSessionImpl) _wfSession).openListCompositeFilter(filter, fieldSelects,                                                    
                                                               udaSelects, fieldOrder, udaOrder, 
                                                              _context);

    // run through underlying collection and build up list of server objects 
    sElements = new Iterator(ei, filter);
    
    // create the list of objects
    setTypeAndObjectTable(sElements, filter);    
    
    // Close the underlying iterator that is no longer necessary
    sElements.closeList(_context);

   
    if (withNotification) {
      // Set up an ntfx filterer for the list
      String key = toString() + String.valueOf(filter);
      _ntfxFilterer = new NtfxFilterer(filter, planIdentifier, planName, 
                                       processInstanceName, _wfSession, key);
      
      // Now listen to this ntfx filterer
      _ntfxFilterer.addNtfxListener(this);

      // adds the WFObjectListListener to receive notification events
      // when elements of this object list have changed
      addWFObjectListListener(listener);
    }
    selectConditions = null;
    // Ok we are in normal mode now
    currentListMode = LIST_MODE_NORMAL;
  }
  
  /**
   * Checks and encloses the string passed in by single quotes ('). A quote
   * already present at the start or the end of the string is kept. Isolated
   * quotes inside the value are doubled.
   * @param inString the input string to process
   * @return String the value enclosed by single quotes
   * 
   */
  private String ensureEnclosedByQuotes(String inString ) {
    Log.println(2, "WFObjectListImpl.ensureEnclosedByQuotes inputString:"+inString );
    StringBuffer sb = new StringBuffer(inString);
    boolean singleChar = inString.length() < 2;
    if (singleChar || inString.charAt(inString.length()-1) != '\'') {
      sb.append('\'');
    } if (singleChar || inString.charAt(0) != '\'') {
      sb.insert(0, '\'');
    }    
    return checkForIsolatedQuote(sb.toString());
  }
  

  /**
   * This is used to set the type of object table depending on the
   * type of list that is requested. If sElements is null, then the list
   * is opened without retrieving any elements.
   * @param sElements the result set of filtered objects used to create
   * the list when it is not null.
   * @param filter the filter for the object list creation.
   */
  private void setTypeAndObjectTable(Iterator sElements, int filter) 
    throws WFServerException, WFInternalException, ModelInternalException {
    
    Log.println(2, "WFObjectListImpl.createObjectTable");
    // clear the Hashtable for the new filter
    _objectTable = new Hashtable();
    _objectsVector = new Vector();
    if (filter == 8 || filter == 9 || 
        filter == 17 || filter == 15) {
      // A plan object list
      _type = PLAN;
      if (sElements != null) {
        Plan plan = null;
        while(sElements.hasMoreElements()) {
          plan = new PlanImpl((Hashtable)sElements.nextElement(), 
                              _wfSession, filter);
          // Add the plans to the Hashtable
          _objectTable.put(new Long(plan.getId()), plan);
          _objectsVector.addElement(plan); 
        }
      }         
    } else if (filter == 0 || filter == 1 ||
               filter == 2 || filter == 3 ||
               filter == 4 || filter == 5 ||
               filter == 21 || filter == 16) {         
      // A Process instance object list
      _type = PROCESSINSTANCE;
      if (sElements != null) {
        ProcessInstance pi = null;
        while (sElements.hasMoreElements()) {
          pi = new ProcessInstanceImpl((Hashtable)
                                       sElements.nextElement(), 
                                       _wfSession, filter);  
          // Add the process instances into the Hashtable
          _objectTable.put(new Long(pi.getId()), pi);
          _objectsVector.addElement(pi); 
        }
      }
    } else if (filter == 6 || filter == 7 || 
               filter == 10 || filter == 11 || 
               filter == 12 || filter == 14 ) {
      // A WorkItem filter list
      _type = WORKITEM;
      if (sElements != null) {
        WorkItem wi = null;
        while(sElements.hasMoreElements()){
          wi = new WorkItemImpl(sElements.nextIterator(),
                                sElements.getFileds(), _wfSession);  
          
          // Add the workitem to the Hashtable
          _objectTable.put(new Long(wi.getId()), wi);
          _objectsVector.addElement(wi); 
        }
      }
    } else if (filter == 13) {
      //  A WorkItem filter list - completed
      _type = WORKITEM;
      if (sElements != null) {
        WorkItem wi = null;
        while (sElements.hasMoreElements()) {
          wi = new CompletedWrkItmImpl((Hashtable)sElements.nextElement(), _wfSession);  
          // set the workItem state
          ((CompletedWrkItmImpl) wi).setState(WorkItem.STATE_COMPLETED);      
          // Add the workitem to the Hashtable
          _objectTable.put(new Long(wi.getId()), wi);
          _objectsVector.addElement(wi); 
        }
      }
    } else if (filter == 22) {
      //  A WorkItem filter list - completed
      _type = WORKITEM;
      if (sElements != null) {
        WorkItem wi = null;
        while (sElements.hasMoreElements()) {
          wi = new CompletedWrkItmImpl((Hashtable)sElements.nextElement(), _wfSession);  
          // set the workItem state
          ((CompletedWrkItmImpl) wi).setState(WorkItem.STATE_COMPLETED);      
          // Add the workitem to the Hashtable
          _objectTable.put(new Long(wi.getId()), wi);
          _objectsVector.addElement(wi); 
        }
      }
    }
  }
  
  /**
   * This allows the list to be closed.
   */
  public synchronized void closeList() throws WFInternalException, WFServerException {
    closeList(null, false);    
  }

  public synchronized void close(WFObjectListListener listener) 
    throws WFInternalException, WFServerException {

    Log.println(2, "WFObjectListImpl.close");
    closeListWithNotification(listener);    
  }
  /**
   * Closes the specified ObjectList.
   * @param listener the WFObjectListListener.
   */
  public synchronized void closeListWithNotification(WFObjectListListener listener)
    throws WFInternalException, WFServerException {
    closeList(listener, true);
  }

  /**
   * Closes the specified ObjectList.
   * @param listener the WFObjectListListener
   * @param withNotification Indicates whether the list was opened with notification
   */
  private synchronized void closeList(WFObjectListListener listener, boolean withNotification)
    throws WFInternalException, WFServerException {
    String methodName = "WFObjectListImpl.closeList";
    if (withNotification) {
      methodName = "WFObjectListImpl.closeListWithNotification";
    }    
   Log.println(2, methodName);
   if (withNotification == true && listener == null) {
     Log.println(0, methodName + ": invalid param");
     throw new WFInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "listener: " + listener);
   }
   
   // Only release the resources if a list has been opened
   if (_filter !=INIT_FILTER) {
     if (_batchedIterator != null ) {
        _batchedIterator.closeList(_context);
     }
     // Remove ntfx filter from the session reference
     if (withNotification) {
       removeWFObjectListListener(listener);
       if (_ntfxFilterer != null) {
         _ntfxFilterer.remove(_wfSession);
       }       
       _ntfxFilterer = null;
     }    
     // Null the table and vector
     _objectTable = null;
     _objectsVector = null;
     _batchedIterator = null;
   }
   // Switch of the list mode now this list cannot be used again until re-open
   currentListMode = LIST_MODE_NONE;
  }

  /**
   * Adds a WFObjectListListener to the ObjectList
   * @param listener the WFObjectListListener.
   */
  public synchronized void addWFObjectListListener (WFObjectListListener listener) {
    Log.println(2, "WFObjectListImpl.addWFObjectListListener");
    if (listener == null) {
      Log.println(0, "WFObjectListImpl.addWFObjectListListener: " + listener);
    } else {
      _wfObjectListListeners.addElement(listener);
    }
  }

  /**
   * Removes a WFObjectListListener from the ObjectList
   * @param listener the WFObjectListListener.
   */
  public synchronized void removeWFObjectListListener (WFObjectListListener listener) {
    Log.println(2, "WFObjectListImpl.removeWFObjectListListener");
    if (listener == null) {
      Log.println(0, "WFObjectListImpl.removeWFObjectListListener: " + listener);
    } else {
      _wfObjectListListeners.removeElement(listener);
    }
  }

  

  /**
   * This method is notified of all events from the filter and passes
   * them on to the handler for the type of the list.
   * @param event the event that has occurred on the object list.
   */
  public synchronized void receivedNtfx(NtfxEvent event) {
    Log.println(2,"WFObjectListImpl.receivedNtfx");
    switch (_type) {
      case PLAN:
        handlePlanEvent(event);
        break;
      case PROCESSINSTANCE:
        handleProcessInstanceEvent(event);
        break;
      case WORKITEM:
        handleWIEvent(event);
        break;
    }
  }

  /**
   * This method is used to check that object in the event exists
   * in the this object list to enable the object list to be modified
   * in some way by adding or deleting elements from the list.
   */
  private boolean isObjectInList(NtfxEvent event) {
    boolean itemExistsInList = true;

    // Get the object identifier from the event
    long id = event.getObjectId();
    // Find out if the object exists in the object list
    Object obj = _objectTable.get(new Long(id));
    if (obj == null) {
      itemExistsInList = false;
    }
    
    return itemExistsInList;
  }

  /**
   * This handles all the events that can occur on a Plan.
   * @param event the even that has occurred on a Plan.
   */
  private void handlePlanEvent(NtfxEvent event) {
    Log.println(2, "WFObjectListImpl.handlePlanEvent");
    
    try {
      switch (event.getType()) {
        case 0 : // Add plan to list
          addPlanToList(event);
          break;
        case 1 : // Remove plan from list
          removePlanFromList(event);
          break;
        case 2 : // Modify plan in list
          if (_filter == 9) {
            modifyPlanInList(event);
          }

          if (_filter == 8) {
            // Get the user name from the session
            String listUser = _wfSession.getUserName();

            // Get the owner of the plan from the ntfx event
            String planOwner = event.getObjectOwner();

            // If the plan owner matches with the user name
            // then modify the plan in the list
            if (planOwner.equals(listUser) ) {
              modifyPlanInList(event);
            } else {
              // Plan is not owned by the user, check the plan state
              int state = event.getObjectState();
              if (state == 1) {
                // Did the plan exist in the list earlier ?
                if (!(isObjectInList(event))) {
                  addPlanToList(event);
                  // plan already exists, modify it in the list
                } else {
                  modifyPlanInList(event);
                }
              } else if (state == 3) {
                // Remove the plan from the list
                removePlanFromList(event);
              }
            }
          }
          
          if (_filter == 17) {
            // Get the plans state
            int state = event.getObjectState();

            if (state == 3 || state == 2) {
              // Check plan is in the list
              if (!(isObjectInList(event))) {
                addPlanToList(event);
              } else {
                // The plan exists in the list
                // update it only
                modifyPlanInList(event);
              }
            } else if (state == 1) {
              removePlanFromList(event);
            } 
          }
          break;
        default:
          break;
      }
    } catch (ModelInternalException mie) {
      Log.println(0, "WFObjectListImpl.handlePlanEvent: " + mie);
    }
  }

  /**
   * This method is used to create plan from the event that is passed in.
   * @param event the event to construct the plan from. 
   */
  private Plan createPlan(NtfxEvent event) {

    Plan plan = null;
    try {
      plan = new PlanImpl(_wfSession, event.getObjectId(), event.getObjectName(), 
                          event.getObjectState(), event.getObjectOwner(), 
                          event.getMajorVersion(), event.getMinorVersion());
    }catch (ModelException mie) {
      Log.println(0, "WFObjectListImpl.createPlan: " + mie);
    }
    return plan;
  }

  /**
   * This method is used to add the plan from the event to the list and
   * notify the listeners if it was not already there.
   * @param event the event to use to add the plan.
   */
  private void addPlanToList (NtfxEvent event) {
    Plan plan = createPlan(event);

    long id = event.getObjectId();
    Object obj = null;

    if (currentListMode == LIST_MODE_NORMAL) {
      obj = _objectTable.put(new Long(id), plan); // replaces original with duplicate if exists
      // Add the object to the vector
      _objectsVector.addElement(plan);
    }
    
    // Propagate the added plan to this class's listeners             
    if (_wfObjectListListeners != null) {
      if ( obj == null) { // it wasn't in the list originally so notify
        for (int i=0; i < _wfObjectListListeners.size(); i++) {
          ((WFObjectListListener) 
          _wfObjectListListeners.elementAt(i)).objectAdded(plan);
        }
      }
    }
  }

  /**
   * This method is used to remove a plan from the list when the
   * plan has been removed at the server.
   * @param event the event to use to remove a plan.
   */
  private void removePlanFromList(NtfxEvent event) {
    Object obj = null;    
    long id = event.getObjectId();

    if (currentListMode == LIST_MODE_BATCH) {
      obj = createPlan(event);
    } else if (currentListMode == LIST_MODE_NORMAL ) {
      obj = _objectTable.remove(new Long(id));
      // Remove the object from the vector
      _objectsVector.remove(obj);
    }
    
    // Propagate the removed plan to this class's listeners
    if (_wfObjectListListeners != null) {
      for (int i=0; i < _wfObjectListListeners.size(); i++) {            
        ((WFObjectListListener) 
        _wfObjectListListeners.elementAt(i)).objectRemoved(obj);
      }
    }
  }

  /**
   * This method is used to modify a plan in the list and notify all
   * the WFObjectListListeners.
   * @param event the event to use to modify a plan in the list.
   */
  private void modifyPlanInList(NtfxEvent event) {
    Plan plan = createPlan(event);

    if (currentListMode == LIST_MODE_NORMAL) {
      Object old = _objectTable.put(new Long(event.getObjectId()), plan);
      replaceInVector(old, plan);
    } 
    
    // Propagate the modified plan to this class's listeners             
    if (_wfObjectListListeners != null) {
      for (int i=0; i < _wfObjectListListeners.size(); i++) {            
        ((WFObjectListListener) 
        _wfObjectListListeners.elementAt(i)).objectModified(plan);
      }
    }
  }

  /**
   * This method is used to process all the events that can occur in a
   * process instance at the server. Once the list has been updated it
   * notifies the WFObjectListListeners through an event callback.
   * @param event the event to handle in the list.
   */  
  private void handleProcessInstanceEvent(NtfxEvent event) {
    Log.println(2,"WFObjectListImpl.handleProcessInstanceEvent");
    int state = event.getObjectState();
    switch (event.getType()) {
      case 0:
        if (_filter != 2 && _filter != 21 && _filter != 5) {
          addProcessToList(event);
        }
        break;

      case 1:
        removeProcessFromList(event);
        break;

      case 2:
        modifyProcessInList(event);        
        break;

      case 5:
        // Depending on the filter and the new state the process instance
        // is added or modified, removed, or left alone
        if (_filter == 5 && state == 8 ||
            _filter == 2 && state == 8 ||
            _filter == 5 && state == 12 ||
            _filter == 2 && state == 12 ||
            _filter == 4 && state == 7 ||
            _filter == 1 && state == 7 ||
            _filter == 0 && state == 7 ||
            _filter == 0 && state == 12 ||
            _filter == 3 && state == 7 ||
            _filter == 3 && state == 12 ||
            _filter == 0 && state == 10 ||
            _filter == 1 && state == 10 ||
            _filter == 2 && state == 10 ||
            _filter == 3 && state == 10 ||
            _filter == 4 && state == 10 ||
            _filter == 5 && state == 10 ||
            _filter == 21 && state == 10 ||
            _filter == 2 && state == 11 ||
            _filter == 0 && state == 11 ||
            _filter == 5 && state == 11) {
          if (isObjectInList(event)) {
            modifyProcessInList(event);
          } else {
            addProcessToList(event);
          } 
        } else if (_filter == 4 && state == 8 ||
                   _filter == 1 && state == 8 ||
                   _filter == 1 && state == 11 ||
                   _filter == 4 && state == 11 ||
                   _filter == 4 && state == 12 ||
                   _filter == 1 && state == 12 ||
                   _filter == 5 && state == 7 ||
                   _filter == 2 && state == 7 ||
                   _filter == 21 && state == 7) {
          removeProcessFromList(event);
        } else if (_filter == 0 && state == 8 ||
                   _filter == 3 && state == 8) {
          if (isObjectInList(event)) {
            modifyProcessInList(event);
          } else {
            addProcessToList(event);
          } 
        }
        break;
      default:
        break;        
    }
  }

  /**
   * This method is used to create a ProcessInstance from the event that
   * is passed in.
   * @param event the event to construct a ProcessInstance from.
   */
  private ProcessInstance createProcessInstance(NtfxEvent event) {
    ProcessInstance pi = null;
    try {
      pi = new ProcessInstanceImpl(_wfSession, event.getObjectId(), 
                                   event.getObjectName(), event.getObjectInitiator(), 
                                   event.getObjectState(), event.getPriority());
    } catch (ModelException me) {
      Log.println(0, "WFObjectListImpl.createProcessInstance: " + me);
    }
    return pi;
  }

  /**
   * This method is used to add a process instance to the list and notify
   * the listeners if it was not already there.
   * @param event the event to construct a ProcessInstance
   */
  private void addProcessToList(NtfxEvent event) {
    // Get the ID of the object from the event
    long id = event.getObjectId();
    // Construct a new processInstance
    ProcessInstance pi = createProcessInstance(event);
    Object obj = null;

    if (currentListMode == LIST_MODE_NORMAL) {
      // Add this object identifier and this process instance to
      // this list allowing for the object to be manipulated directly
      // via the identifier
      obj = _objectTable.put(new Long(id), pi);
      // Add the object to the vector
      _objectsVector.addElement(pi);
    }

    // Propagate the added process instance to this class's listeners             
    if (_wfObjectListListeners != null && obj == null) {
      for (int i=0; i < _wfObjectListListeners.size(); i++) {
        ((WFObjectListListener) _wfObjectListListeners.elementAt(i)).
            objectAdded(pi);
      }
    }

  }

  /**
   * This method is used to remove a process instance from the list and
   * notify the listeners.
   * @param event the event to construct a ProcessInstance
   */
  private void removeProcessFromList(NtfxEvent event) {
    Object obj = null;
    long id = event.getObjectId();

    if (currentListMode == LIST_MODE_NORMAL) {
      // have to check the list here, get the object from it
      // then delete that off the list
      obj = _objectTable.remove(new Long(id));
      // Remove the object from the vector
      _objectsVector.remove(obj);
    }

    // The object was not in the list, build it from the event
    if (obj == null) {
      obj = createProcessInstance(event);
    }
    if (_wfObjectListListeners != null) {
      for (int i=0; i < _wfObjectListListeners.size(); i++) {
        ((WFObjectListListener) 
         _wfObjectListListeners.elementAt(i)).
          objectRemoved(obj);
      }
    }
  }

  /**
   * This method is used to modify the process instance in the list.
   * @param event the event to construct a ProcessInstance
   */
  private void modifyProcessInList(NtfxEvent event) {
    ProcessInstance pi = createProcessInstance(event);
    
    long id = event.getObjectId();

    if (currentListMode == LIST_MODE_NORMAL) {
      Object old = _objectTable.put(new Long(id), pi);
      replaceInVector(old, pi);
    }
    
    // Propagate the modified process instance to this class's listeners             
    if (_wfObjectListListeners != null) {
      for (int i=0; i < _wfObjectListListeners.size(); i++) {
        ((WFObjectListListener) _wfObjectListListeners.elementAt(i)).
            objectModified(pi);
      }
    }
  }

  /**
   * Replaces the old object in the vector with the new one, keeping its
   * position, or appends the new object if the old one is not there.
   */
  private void replaceInVector(Object oldObj, Object newObj) {
    int index = (oldObj == null) ? -1 : _objectsVector.indexOf(oldObj);
    if (index >= 0) {
      _objectsVector.setElementAt(newObj, index);
    } else {
      _objectsVector.addElement(newObj);
    }
  }

  /**
   * This method is used to handle all the work item events. Once the list
   * has been updated it notifies the WFObjectListListeners through an
   * event callback.
   * @param event the event to handle in the list.
   */
  private void handleWIEvent(NtfxEvent event) {
    Log.println(2, "WFObjectListImpl.handleWIEvent");
    int state = event.getObjectState();
    switch (event.getType()) {

     case 0 :
       addWorkItemToList(event);
       break;
     case 1 :
        removeWorkItemFromList(event);
        break;
      case 2 :
        modifyWorkItemInList(event);
        break;
      case 5 :

        if (_filter == 6 || _filter == 7) {
          if (state != WorkItem.STATE_COMPLETED && state != WorkItem.STATE_VOTED) {          
            // Modify workItem in the list
            modifyWorkItemInList(event);
          } else {           
            // Remove workitem from the list
            removeWorkItemFromList(event);          
          }        
        }

        if (_filter == 11 && state == WorkItem.STATE_ACTIVE) {
          addWorkItemToList(event);
        }

        if (_filter == 10 && state == WorkItem.STATE_ACCEPTED) {
          addWorkItemToList(event);
        }

        if (_filter == 12 && state == WorkItem.STATE_DECLINED) {
          addWorkItemToList(event);
        }

        if (_filter == 11 && (state == WorkItem.STATE_COMPLETED || state == WorkItem.STATE_VOTED ||
                              state == WorkItem.STATE_DEACTIVE || state == WorkItem.STATE_DECLINED ||
                              state == WorkItem.STATE_ACCEPTED || state == WorkItem.STATE_SUSPENDED ||
                              state == WorkItem.STATE_WAITING_FOR_SUB_PROCESS)) {
          removeWorkItemFromList(event);
        }

        if (_filter == 10 && (state == WorkItem.STATE_COMPLETED || state == WorkItem.STATE_VOTED ||
                              state == WorkItem.STATE_DEACTIVE || state == WorkItem.STATE_DECLINED ||
                              state == WorkItem.STATE_SUSPENDED || state == WorkItem.STATE_ACTIVE)) {
          removeWorkItemFromList(event);
        }

        if (_filter == 12 && (state == WorkItem.STATE_COMPLETED || state == WorkItem.STATE_VOTED ||
                              state == WorkItem.STATE_DEACTIVE || state == WorkItem.STATE_ACTIVE ||
                              state == WorkItem.STATE_SUSPENDED || state == WorkItem.STATE_ACCEPTED)) {
          removeWorkItemFromList(event);
        }

        if (_filter == 13 && state == WorkItem.STATE_COMPLETED) {
          addWorkItemToList(event);
        }

        if (_filter == 22 && state == WorkItem.STATE_COMPLETED) {
          addWorkItemToList(event);
        }
        break;
      default :
        break;        
    }     
  }

  /**
   * This method is used to create the work item from the ntfx event
   * that has been received.
   * @param event the ntfx event to construct the work item from.
   */
  private WorkItem createWorkItem(NtfxEvent event) {
      WorkItem wi = null;
      try {
        wi = new WorkItemImpl(_wfSession);
      } catch(Exception e) {
        Log.println(0, "WFObjectListImpl.createWorkItem: " + e);
      }
      try {
        wi.setName(event.getObjectName());
      } catch (ModelInternalException mie) {
        Log.println(0, "WFObjectListImpl.createWorkItem: " + mie);        
      }      
      ((WorkItemImpl)wi).setId(event.getObjectId());
      ((WorkItemImpl)wi).setCreationTime(event.getObjectTimeStamp());
      ((WorkItemImpl)wi).setAssignee(event.getObjectAssignee());
      ((WorkItemImpl)wi).setNodeInstanceId(event.getNodeInstanceId());
      ((WorkItemImpl)wi).setProcessInstanceId(event.getProcessId());        
      ((WorkItemImpl)wi).setState(event.getObjectState());
      ((WorkItemImpl)wi).setProcessInstanceName(event.getProcessInstanceName());
      ((WorkItemImpl)wi).setProcessInstanceTitle(event.getProcessInstanceTitle());
      ((WorkItemImpl)wi).setPlanName(event.getPlanName());
      ((WorkItemImpl)wi).setPlanIdentifier(event.getPlanIdentifier());
      ((WorkItemImpl)wi).setWiPriority(event.getPriority());
      return wi;
  }

  /**
   * This method is used to add a work item to the list and notify the
   * listeners if it was not already there.
   * @param event the event to contruct the work item from.
   */
  private void addWorkItemToList(NtfxEvent event) {
    Log.println(2, "WFObjectListImpl.addWorkItemToList");
    Object obj = null;
    WorkItem wi = createWorkItem(event);
    
    if (currentListMode == LIST_MODE_NORMAL) {
        obj = _objectTable.put(new Long(wi.getId()), wi);
        // Add the object to the vector
      _objectsVector.addElement(wi);
    }

    // Propagate the added work item to this class's listeners             
    if (_wfObjectListListeners != null) {
      if (obj == null) {
        for (int i=0; i < _wfObjectListListeners.size(); i++) {       
          ((WFObjectListListener) 
           _wfObjectListListeners.elementAt(i)).
            objectAdded(wi);
        }
      }
    }
  }

  
  /**
   * This method is used to modify work items in the list if they
   * already exist in the list.
   * @param event the event to contruct the work item from.
   */
  private void modifyWorkItemInList(NtfxEvent event) {
    Log.println(2, "WFObjectListImpl.modifyWorkItemInList");
    //
    // Update the workitem in the list if it is there
    // 
    Object obj = null;
    if (currentListMode == LIST_MODE_BATCH) {
      obj = createWorkItem(event);
    } else if (currentListMode == LIST_MODE_NORMAL) {
      obj = _objectTable.get(new Long(event.getObjectId()));

      Enumeration values = null; 
      long piId = event.getProcessId();
      long niId = event.getNodeInstanceId();
      int state = event.getObjectState();
      int ePriority = event.getPriority();
      String assignee = event.getObjectAssignee();
      WorkItem wi = null;
      //
      // Update all the workitems which have the same node instance
      // identifier and the same assignee
      //
      if (obj != null) {

        values = _objectTable.elements();

        while (values.hasMoreElements()) {
          wi = (WorkItem) values.nextElement();
      
          if (wi.equals(niId, assignee)) {
            try {
              wi.setName(event.getObjectName());
              ((WorkItemImpl)wi).setCreationTime(event.getObjectTimeStamp());
              ((WorkItemImpl)wi).setNodeInstanceId(niId);
              ((WorkItemImpl)wi).setProcessInstanceId(piId);
              ((WorkItemImpl)wi).setAssignee(assignee);
              ((WorkItemImpl)wi).setState(state);
              ((WorkItemImpl)wi).setWiPriority(ePriority);
              
           
              // Populate the workitems with all the details
              ((WorkItemImpl)wi).populate();
              Long lwid = new Long(wi.getId());
              // Add the object to the table and the vector
              _objectTable.put(lwid,wi );
              if (!_objectsVector.contains(wi))
                _objectsVector.addElement(wi);
              obj = _objectTable.get(lwid);
            } catch (ModelException mie) {
              Log.println(0, "WFObjectListImpl.modifyWorkItemInList: " + mie );
            }
          }
        }
      }

    }
      
      if (_wfObjectListListeners != null) {
        for (int i=0; i < _wfObjectListListeners.size(); i++) {
          ((WFObjectListListener) 
           _wfObjectListListeners.elementAt(i)).
            objectModified(obj);
        }
      }
  }

  /**
   * This method is used to remove work items from the list if it is
   * already there in the list.
   * @param event the event to contruct the work item from.
   */
  private void removeWorkItemFromList(NtfxEvent event) {
    Log.println(2, "WFObjectListImpl.removeWorkItemFromList");
    Object obj = null;
    if (currentListMode == LIST_MODE_BATCH) {
      obj = createWorkItem(event);
    } else if (currentListMode == LIST_MODE_NORMAL) {
      // Get the workitem identifier from the event
      long wiId = event.getObjectId();
      obj = _objectTable.remove(new Long(wiId));
      // Remove the object from the vector
      _objectsVector.remove(obj);
    }
    
    // Only notify if there is an object that has been removed.
    if (_wfObjectListListeners != null && obj != null) {
      for (int i=0; i < _wfObjectListListeners.size(); i++) {
        ((WFObjectListListener) 
         _wfObjectListListeners.elementAt(i)).
          objectRemoved(obj);
      }
    }
  }
  
  /**
   * Returns true if the filter type is valid
   * @param filter the filter type.
   * @return validFilter true indicates filter type is valid.
   */
  private boolean validFilter(int filter) {
    Log.println(2, "WFObjectListImpl.validFilter");
    boolean validFilter = true;
    if (filter != 0 && filter != 1 &&
        filter != 2 && filter != 3 &&
        filter != 4 && filter != 5 &&
        filter != 6 && filter != 7 &&
        filter != 8 && filter != 9 &&
        filter != 10 && filter != 11 &&
        filter != 12 && filter != 13 &&
        filter != 14 && filter != 15 &&
        filter != 16 && filter != 17 &&
        filter != 18 && filter != 19 &&
        filter != 20 && filter != 21 &&
        filter != 22) {  
      validFilter = false;
    } 
    return validFilter;
  }

  /**
   * Gets the event channel name for the filter type passed in.
   * @param filter the filter.
   * @return eventChannelName the name of the event channel.
   */
  private String getEventChannelName(int filter) 
    throws WFInternalException {
      Log.println(2, "WFObjectListImpl.getEventChannelName");
      String eventChannelName = null;
      if (filter == 0) {
        eventChannelName = "AllProcesses";
      } else if (filter == 1) {
        eventChannelName = "AllActiveProcesses";        
      } else if (filter == 2) {
        eventChannelName = "AllInactiveProcesses";
      } else if (filter == 3) {
        eventChannelName = "MyProcesses";
      } else if (filter == 4) {
        eventChannelName = "MyActiveProcesses";        
      } else if (filter == 5) {
        eventChannelName = "MyInactiveProcesses";
      } else if (filter == 6) {
        eventChannelName = "AllWorkItems";
      } else if (filter == 7) {
        eventChannelName = "MyWorkItems";
      } else if (filter == 8) {
        eventChannelName = "AllProcessDefinitions";
      } else if (filter == 9) {
        eventChannelName = "MyProcessDefinitions";
      } else if (filter == 10) {
        eventChannelName = "MyAcceptedWorkItems";  
      } else if (filter == 11) {
        eventChannelName = "MyActiveWorkItems";
      } else if (filter == 12) {
        eventChannelName = "MyDeclinedWorkItems";
      } else if (filter == 13) {
        eventChannelName = "MyCompletedWorkItems";
      } else if (filter == 22) {
        eventChannelName = "AllCompletedWorkItems";
      } else if (filter == 14) {
        eventChannelName = "AllInactiveWorkItems";
      } else if (filter == 15) {
        eventChannelName = "AllArchivedProcessDefinitions";
      } else if (filter == 16) {
        eventChannelName = "AllArchivedProcessInstances";
      } else if (filter == 18) {
        eventChannelName = "AllClosedProcessesForDateRange";
      } else if (filter == 17) {
        eventChannelName = "MyInactiveProcessDefinitions";
      }
      if (eventChannelName == null) {
        throw new WFInternalException(ErrorMessage.UNKNOWN_EVENT_CHANNEL,Integer.toString(filter));
      }
      // Set Client id at the end
      eventChannelName +=  Long.toString(((WFSessionImpl) _wfSession).getClientId());
      return eventChannelName;
  }

  /**
   * Returns true if the filter type is valid
   * @return validFilter true indicates filter type is valid.
   * @param filter the filter depending on which the work item is created.
   */  
  private boolean validWorkItemFilter (int filter) { 
    Log.println(2, "WFObjectListImpl.validWorkItemFilter");
    boolean validFilter = true;  
    // Check for exceptions
    if (filter != 6 && filter != 7 &&
        filter != 10 && filter != 12 &&
        filter != 11 && filter != 14){
      validFilter = false;
    }
    return validFilter;
  }

  /**
   * Returns the data type associated with the data type string
   * representation depending on the data type passed in.
   * @return int the data type.
   * @param dataItemRefType the string representing the data type.
   */
    private int getDataTypeValueFromString(String dataItemRefType)
      throws ModelInternalException {
      Log.println(2, "WFObjectListImpl.getDataTypeValueFromString");

      if (dataItemRefType.equals("BOOLEAN")) {
        return 0;
      } else if (dataItemRefType.equals("FLOAT")) {
        return 3;
      } else if (dataItemRefType.equals("INTEGER")) {
        return 2;
      } else if (dataItemRefType.equals("LONG")) {
        return 4;
      } else if (dataItemRefType.equals("STRING")) {
        return 1;
      } else if (dataItemRefType.equals("BIGDECIMAL")) {
        return 8;
      } else if (dataItemRefType.equals("DATE")) {
        return 9;
      } else {
        Log.println(0, "WFObjectListImpl.getDataTypeValueFromString: Invalid " +
            "data type " + dataItemRefType);
        throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
      }
  }

    /**
     * Allows adding of another filter to the list.
     * This method is generic so can add filters for
     * plans, process instances and work items.
     * @param listFieldsEnumValue this numerical value
     * corresponds to the field name to filter on.
     * @param sqlOperator this is the SQL operator
     * to use in the filter.
     * @param value this is the value to filter on.
     */ 
    public void addFilter(int listFieldsEnumValue, String sqlOperator, String value)
      throws ModelInternalException {
      Log.println(2, "WFObjectListImpl.addFilter");
    
      // Check if the value or the operator is null or empty then throw exception
      if (value == null ||  value.equals("") ||
          sqlOperator == null || sqlOperator.equals("")) { 
        ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        Log.println(0, "WFObjectListImpl.addFilter: " + sof);
        throw sof; 
      }
    
      // Check the supported operator
      if(!sqlOperator.equals("=") && 
         !sqlOperator.equals(">") && 
         !sqlOperator.equals(">=") &&
         !sqlOperator.equals("IN") &&
         !sqlOperator.equals("<") &&
         !sqlOperator.equals("<=") &&
         !sqlOperator.equals("LIKE")&&
         !sqlOperator.equals("!=") &&
         !sqlOperator.equals("NOT LIKE")) {          
        ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        Log.println(0, "WFObjectListImpl.addFilter: " + sof);
        throw sof; 
      } 
      
      // if IN contains more than one value enclose it by ()
      if (sqlOperator.equals("IN")) {
        if (value.charAt(0) != '(' || value.charAt(value.length()-1) != ')') {
          ModelInternalException sof = new ModelInternalException(ErrorMessage.FILTER_VALUE_NOT_WITHIN_PARENTHESES, "Value = " + value);
          Log.println(0, "WFObjectListImpl.addFilter: " + sof);
          throw sof;
        }
      } else if (value.charAt(0) != '\'' || value.charAt(value.length()-1) != '\'') {
        // All other values have to be enclosed by single quotes
        ModelInternalException sof = new ModelInternalException(ErrorMessage.FILTER_VALUE_NOT_QUOTED, "Value = " + value);
        Log.println(0, "WFObjectListImpl.addFilter: " + sof);
        throw sof;
      }
    
      if (!sqlOperator.equals("IN")) {
        // Validate the content of the value
        value = checkForIsolatedQuote(value);
      }
    
      // Check if the list fields number is valid
      if (listFieldsEnumValue == 0 
          || listFieldsEnumValue == 1          
          || listFieldsEnumValue == 5 
          || listFieldsEnumValue == 6 
          || listFieldsEnumValue == 8 
          || listFieldsEnumValue == 13 
          || listFieldsEnumValue == 9
          || listFieldsEnumValue == 10
          || listFieldsEnumValue == 14
          || listFieldsEnumValue == 16
          || listFieldsEnumValue == 18
          || listFieldsEnumValue == 20
          || listFieldsEnumValue == 17
          || listFieldsEnumValue == 34) {
        // LIKE is not supported for these fields and the enclosing
        // quotes are removed from the value
        if (sqlOperator.equals("LIKE") ||
            sqlOperator.equals("NOT LIKE")) {
          ModelInternalException me = new ModelInternalException(ErrorMessage.DATABASE_SQL_OPERATOR_NOT_SUPPORTED);
          ListFieldsEnum lfe = ListFieldsEnum.from_int(listFieldsEnumValue);
          me.setParam(0, sqlOperator);
          me.setParam(1, lfe.toString());
          Log.println(0, me.getMessage());
          throw me;
        } 
        if (value.length() >= 2 && value.charAt(0) == '\'') {
          value = value.substring(1, value.length()-1);
        }
      } else if (listFieldsEnumValue == 3
                 || listFieldsEnumValue == 2 
                 || listFieldsEnumValue == 4 
                 || listFieldsEnumValue == 7 
                 || listFieldsEnumValue == 11
                 || listFieldsEnumValue == 31
                 || listFieldsEnumValue == 12
                 || listFieldsEnumValue == 15
                 || listFieldsEnumValue == 19) {
        // The value is used as it is for these fields
      } else {
      
        // This is an invalid list field value
        Log.println(0, "WFObjectListImpl.addFilter: Invalid list field " + listFieldsEnumValue);
        throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
      }
      
      fieldSelectFilters.addElement(new SelectElement(listFieldsEnumValue,
                                                      sqlOperator,
                                                      value));
      
    }

/**
 * Allows adding of another filter to the list. This method
 * is generic so can add filters for plans, process instances and work items.
 * @param udaName this is the name of the UDA to filter on.
 * @param udaType this is the type of the UDA to filter on.
 * @param sqlOperator this is the SQL operator to use in the filter.
 * @param value this is the value to filter on.
 */
  public void addFilter(String udaName,  String udaType, String sqlOperator, String value)
      throws ModelInternalException {
        Log.println(2, "WFObjectListImpl.addFilter");
      
        // Check if the value or the operator is null or empty then throw exception
        if (udaName == null ||  
          udaType == null || 
          value == null ||  
          value.equals("") ||
          sqlOperator == null || 
          sqlOperator.equals("")) { 
          ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
          Log.println(0, "WFObjectListImpl.addFilter: " + sof);
          throw sof; 
        }
      
        // Check the supported operator
        if(!sqlOperator.equals("=") && 
          !sqlOperator.equals(">") && 
          !sqlOperator.equals(">=") &&
          !sqlOperator.equals("IN") &&
          !sqlOperator.equals("<") &&
          !sqlOperator.equals("<=") &&
          !sqlOperator.equals("LIKE")&&
          !sqlOperator.equals("!=") &&
          !sqlOperator.equals("NOT LIKE")){
                      
          ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
          Log.println(0, "WFObjectListImpl.addFilter: " + sof);
          throw sof; 
        } 
      
        // if IN contains more than one value enclose it by ()
        if (sqlOperator.equals("IN")) {
          if (value.charAt(0) != '(' || value.charAt(value.length()-1) != ')') {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.FILTER_VALUE_NOT_WITHIN_PARENTHESES, "Value = " + value);
            Log.println(0, "WFObjectListImpl.addFilter: " + sof);
            throw sof;
          }
        } else if (value.charAt(0) != '\'' || value.charAt(value.length()-1) != '\'') {
          // All other values have to be enclosed by single quotes
          ModelInternalException sof = new ModelInternalException(ErrorMessage.FILTER_VALUE_NOT_QUOTED, "Value = " + value);
          Log.println(0, "WFObjectListImpl.addFilter: " + sof);
          throw sof;
        }
      
        if (!sqlOperator.equals("IN")) {
          // Validate the content of the value
          value = checkForIsolatedQuote(value);
        }
      
        udaSelectFilters.addElement(new UdaSelectElement(udaName, 
                                                      getDataTypeValueFromString(udaType),
                                                      sqlOperator,
                                                      value));
      
      }
      
      
      /**
       * Adds a column with its sort order
       * @param listFieldsEnumValue this is the numerical value that represents
       * the field to sort on @see ListFieldsEnum class.
       * @param sortOrder the sort order, either ascending or descending.
       */
      public void addSortOrder(int listFieldsEnumValue, boolean sortOrder) 
        throws ModelInternalException {
       Log.println(2, "WFObjectListImpl.addSortOrder");
      
       // Check if the values are valid as per the list fields
       if (listFieldsEnumValue != 0
            && listFieldsEnumValue != 1 
            && listFieldsEnumValue != 3
            && listFieldsEnumValue != 2
            && listFieldsEnumValue != 4
            && listFieldsEnumValue != 5
            && listFieldsEnumValue != 6
            && listFieldsEnumValue != 8
            && listFieldsEnumValue != 13 
            && listFieldsEnumValue != 9
            && listFieldsEnumValue != 10
            && listFieldsEnumValue != 7
            && listFieldsEnumValue != 11
            && listFieldsEnumValue != 31
            && listFieldsEnumValue != 12
            && listFieldsEnumValue != 14
            && listFieldsEnumValue != 16
            && listFieldsEnumValue != 18
            && listFieldsEnumValue != 20
            && listFieldsEnumValue != 17
            && listFieldsEnumValue != 34
            && listFieldsEnumValue != 15
            && listFieldsEnumValue != 19) {
          Log.println(0, "WFObjectListImpl.addFilter: Invalid list field " + 
                      listFieldsEnumValue);
          throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
    
        OrderByElement orderByElement = new OrderByElement(listFieldsEnumValue, sortOrder);
        orderByElement.setSequence(orderSequence++);
        
        fieldSortOrders.addElement(orderByElement);
      }
      
      /**
       * Adds a sort order for a UDA Field
       * @param udaName this is the name of the UDAfield.
       * @param udaType this is the type of the UDA.
       * @param sortOrder the sort order, either ascending or descending.
       */
      public void addSortOrder(String udaName, String udaType, boolean sortOrder) 
        throws ModelInternalException {
       Log.println(2, "WFObjectListImpl.addSortOrder");
        // Check if the values are valid
        if ( udaName == null || udaType == null) {      
          ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
          Log.println(0, "WFObjectListImpl.addSortOrder: " + sof);
          throw sof;
        }       
  
        UdaOrderByElement orderByElement = new UdaOrderByElement(udaName,  
                                                                 getDataTypeValueFromString(udaType),
                                                                 sortOrder);
        orderByElement.setSequence(orderSequence++);
        
        udaSortOrders.addElement(orderByElement);
      }
      
      /**
   * This is to check that the value doesnt contain an isolated quote and if it
   * does it doubles the quote
   */
    private String checkForIsolatedQuote(String val) {
       Log.println(2, "WFObjectListImpl.checkForIsolatedQuote");

        StringBuffer value = new StringBuffer(val);
        boolean valueChanged = false;
        int end = value.length();
        
         for (int i = 1; i < end-1; i++) {
           if (value.charAt(i) == '\'') {
             if (i == end - 2) { // close quote
               value.insert(i, '\'');
               i++;end++;
               valueChanged = true;
               break;
             } else if (value.charAt(i+1) == '\'') { // doubly quoted
               i++;
             } else {
               value.insert(i, '\'');
               i++; end++;
               valueChanged = true;
             }
           }
         } 

         if (valueChanged) {
           return value.toString();
         }
         return val;
      }

    /**
    * Checks to see if the filter and fields are allowed for this list type
    * @param filter The filter for the list 
    * @param selects The SelectElement array to check
    * @param udaSelects The UdaSelectElement array to check
    * @param fieldOrder the fieldOrder aray to check
    * @return Whether the fields are allowed according to the list type
    */
    private static boolean checkFilterAndFields(int filter,
                                                SelectElement[] selects,
                                                UdaSelectElement[] udaSelects,
                                                OrderByElement[] fieldOrder){
       boolean isValid =true; // assume valid unless prooven otherwise

       // Check if the filter does not support filtering on UDAs
       if(udaSelects.length > 0) {
        for(int i=0; i < INVALID_FILTER_FOR_UDA_SEARCH.length; i ++) {
          if (filter == INVALID_FILTER_FOR_UDA_SEARCH[i]) {
            return false; // its not a valid filter
          }
        }
      }
       
       switch (filter) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 21:
           for (int i = 0; i < selects.length; i++) {
             if (!validFieldForFilter(VALID_PROCESS_FILTER_FIELDS,selects[i].fieldId)) {
               isValid = false;
               break;
             }
           }
           if (isValid) {
             for (int i=0; i < fieldOrder.length; i++) {
               if (!validFieldForFilter(VALID_PROCESS_SORT_FIELDS,fieldOrder[i].fieldId)) {
                 isValid = false;
                 break;
               }
             }
            
           }
           break;
         case 6:
         case 7:
         case 10:
         case 11:
         case 12:
         case 14:
           for (int i = 0; i < selects.length; i++) {
               if (!validFieldForFilter(VALID_WORKITEM_FILTER_FIELDS,selects[i].fieldId)) {
                 isValid = false;
                 break;
               }
             }
           if (isValid) {
             for (int i=0; i < fieldOrder.length; i++) {
               if (!validFieldForFilter(VALID_WORKITEM_FILTER_FIELDS,fieldOrder[i].fieldId)) {
                 isValid = false;
                 break;
               }
             }
           }
           break;
         case 8:
         case 9:
         case 17:
           // Do not allow UDA filters on plans
           if(udaSelects.length > 0) {
            isValid = false;
           } else {
             for (int i = 0; i < selects.length; i++) {
               if (!validFieldForFilter(VALID_PLAN_FILTER_FIELDS,selects[i].fieldId)) {
                 isValid = false;
                 break;
               }
             }
           }
           if (isValid) {
             for (int i=0; i < fieldOrder.length; i++) {
               if (!validFieldForFilter(VALID_PLAN_FILTER_FIELDS,fieldOrder[i].fieldId)) {
                 isValid = false;
                 break;
               }
             }
           }
           break;
         case 13:
           // No filter fields are supported with this filter
           if(selects.length > 0) {
             isValid = false;
           } else {
             isValid = true;

             for (int i=0; i < fieldOrder.length; i++) {
               if (!validFieldForFilter(VALID_COMPLETED_WORKITEM_SORT_FIELDS,fieldOrder[i].fieldId)) {
                 isValid = false;
                 break;
               }
             }
           }
           break;
         case 15:
          for (int i = 0; i < selects.length; i++) {
            if (!validFieldForFilter(VALID_ARCHIVED_PLAN_FILTER_FIELDS,selects[i].fieldId)) {
              isValid = false;
              break;
            }
          }
          if (isValid) {
            for (int i=0; i < fieldOrder.length; i++) {
              if (!validFieldForFilter(VALID_ARCHIVED_PLAN_SORT_FIELDS,fieldOrder[i].fieldId)) {
                isValid = false;
                break;
              }
            }
           
          }
          break;
         case 16:
          for (int i = 0; i < selects.length; i++) {
            if (!validFieldForFilter(VALID_ARCHIVED_PROC_FILTER_FIELDS,selects[i].fieldId)) {
              isValid = false;
              break;
            }
          }
          if (isValid) {
            for (int i=0; i < fieldOrder.length; i++) {
              if (!validFieldForFilter(VALID_ARCHIVED_PROC_SORT_FIELDS,fieldOrder[i].fieldId)) {
                isValid = false;
                break;
              }
            }
           
          }
          break;

         default:
           isValid = false;
           break;
          
       }      
       return isValid;
     }
    
     /**
     * Checks to see if the field is validfield for the filter 
     * @return whether the field is valid for the filter
     */
     private static boolean validFieldForFilter(int[] validList,int toCheck) {
       boolean isValid = false;
       for(int i=0; i < validList.length; i ++) {
        if (validList[i] == toCheck) {
           isValid = true;
           break;
         }
       }
       return isValid;
     }


  public int estimateCount() throws ModelInternalException {
    if (currentListMode != LIST_MODE_BATCH) {
      ModelInternalException mie = new ModelInternalException(ErrorMessage.LIST_CLOSED_OR_NOT_BATCHED);
      Log.println(0, "WFObjectListImpl.estimateCount: " + mie);
      throw mie;
    }
    return _batchedIterator.estimateCount();
  }
}
