/*
 * Pages through a server-side object list ten entries at a time and hands them out one by one as
 * work items, process instances or plans. The constructor applies a FilterImpl to a fresh
 * WFObjectList, opens it in batched mode with itself as listener, and loads the first batch; buf
 * and index then hold the current batch and the next unread slot. Change events from the
 * underlying list are relayed to the registered listeners. Once closeList has cleared the list
 * reference, any further batch fetch fails with a ModelException.
 */
package com.belnonex.iflow.model.bpmcore;

import com.belnonex.iflow.model.bpm.Filter;
import com.belnonex.iflow.model.bpm.ObjectList;
import com.belnonex.iflow.model.bpm.WorkItem;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Wraps an object list to generate useful error messages.
 *
 */
public class ObjectListImpl implements ObjectList, WFObjectListListener
{

  BPMSessionImpl bpmSession;
  WFObjectList wfObjectList;

  Object[] buf;
  int index;
  Vector listeners;

  public ObjectListImpl( Filter fil, BPMSessionImpl sess ) throws ModelException
  {
    bpmSession = sess;
    wfObjectList = WFObjectFactory.getWFObjectList( bpmSession._wfs );

    // The filter's type decides which kind of object the list holds, so callers must use the
    // matching next method or the cast there fails.
    int type = ( (FilterImpl) fil ).applyFilter( wfObjectList );
    wfObjectList.openBatchedListWithNotification( type, this );
    fetchBatch();
    listeners = new Vector();
  }

  private void fetchBatch() throws ModelException
  {
    if( wfObjectList == null )
    {
      throw new ModelException( 0L,
                                "The object list has already been closed!" );
    }
    // For example, 23 matching objects arrive as batches of 10, 10 and 3; once no further entries
    // come back, buf is empty and hasNext returns false.
    buf = wfObjectList.getNextBatch( 10 );
    index = 0;
    if( buf == null )
    {
      // end of list;
      buf = new Object[0];
    }
  }

  public boolean hasNext() throws ModelException
  {
    if( index < buf.length )
    {
      return true;
    }
    // Only reached when the current batch is used up; entries still in buf are served even after
    // closeList.
    fetchBatch();
    return index < buf.length;
  }

  public WorkItem nextWorkItem() throws ModelException
  {
    if( index >= buf.length )
    {
      fetchBatch();
    }

    // After a refill index is 0, so equality here means the new batch is empty.
    if( index == buf.length )
    {
      throw new ModelException( 0L,
                                "you are off the end of the list!!!!" );
    }

    // A non-WorkItem entry fails the cast with ClassCastException; only a null entry reaches the
    // ModelException below.
    com.belnonex.iflow.model.workflow.WorkItem wi = (com.belnonex.iflow.model.workflow.WorkItem) buf[index++];
    if( wi == null )
    {
      throw new ModelException( 0L,
        "object in list does not appear to be a WorkItem, are you calling the right method?" );
    }
    return new WorkItemImpl( (com.belnonex.iflow.model.wfcore.WorkItemImpl) wi );
  }

  public ProcessInstance nextProcessInstance() throws ModelException
  {
    if( index >= buf.length )
    {
      fetchBatch();
    }

    if( index == buf.length )
    {
      throw new ModelException( 0L,
                                "you are off the end of the list!!!!" );
    }

    // Unlike nextWorkItem, the object is returned as is, without a wrapper.
    ProcessInstance pi = (ProcessInstance) buf[index++];
    if( pi == null )
    {
      throw new ModelException( 0L,
        "object in list does not appear to be a ProcessInstance, are you calling the right method?" );
    }
    return pi;
  }

  public Plan nextPlan() throws ModelException
  {
    if( index >= buf.length )
    {
      fetchBatch();
    }

    if( index == buf.length )
    {
      throw new ModelException( 0L,
                                "you are off the end of the list!!!!" );
    }

    Plan pi = (Plan) buf[index++];
    if( pi == null )
    {
      throw new ModelException( 0L,
        "object in list does not appear to be a Plan, are you calling the right method?" );
    }
    return pi;
  }

  public void closeList()
  {
    try
    {
        if( wfObjectList != null )
            wfObjectList.closeListWithNotification( this );
        // Once the reference is cleared, a second closeList does nothing and any later batch fetch
        // throws.
        wfObjectList = null;
    }
    catch( Exception e )
    {
      ;
    }
  }

  public void addListener( WFObjectListListener listener ) throws ModelException
  {
    listeners.add( listener );
  }

  public void removeListener( WFObjectListListener listener ) throws ModelException
  {
    listeners.remove( listener );
  }

  /**
   * Each callback relays the event to every registered listener in registration order.
   */
  public void objectRemoved( Object object )
  {
    Enumeration it = listeners.elements();
    while( it.hasMoreElements() )
    {
      WFObjectListListener l = (WFObjectListListener) it.nextElement();
      l.objectRemoved( object );
    }
  }



  public void objectAdded( Object object )
  {
    Enumeration it = listeners.elements();
    while( it.hasMoreElements() )
    {
      WFObjectListListener l = (WFObjectListListener) it.nextElement();
      l.objectAdded( object );
    }
  }

  public void objectModified( Object object )
  {
    Enumeration it = listeners.elements();
    while( it.hasMoreElements() )
    {
      WFObjectListListener l = (WFObjectListListener) it.nextElement();
      l.objectModified( object );
    }
  }
}
