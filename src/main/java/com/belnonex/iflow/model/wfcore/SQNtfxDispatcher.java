package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class dispatches the incoming SQ notifications
 */
public class SQNtfxDispatcher extends Thread{

    /**
     * run checks this once per loop pass, so stopThread takes effect only after the current remove
     * and dispatch return.
     */
    private boolean _stop = false;
    private Queue eventQueue =  null;
    private int threadNo = -1;
    /**
     * Both tables map a Long object id to a Vector of listeners. This table holds process
     * definition listeners and piStructListnerTable holds process instance listeners.
     */
    private Hashtable pdStructListnerTable;
    private Hashtable piStructListnerTable;
    /**
     * Constructor for SQNtfxDispatcher
     */
    public SQNtfxDispatcher(Queue eventQueue, int threadNo)
    {
        Log.println( 3, "SQNtfxDispatcher.SQNtfxDispatcher().");
        this.pdStructListnerTable = new Hashtable();
        this.piStructListnerTable = new Hashtable();
        this.threadNo = threadNo;
        this.eventQueue = eventQueue;
    }

  public synchronized void registerListner(long objId, NtfxFilterer listner){
    Log.println( 2, "SQNtfxDispatcher.registerListner().objId = "+objId );
    java.util.Vector tmpListOfListner = null;
        // A null listener, or one of any other type, is only logged and never registered.
        // Registering the same listener twice adds it twice, and it then receives each
        // notification twice.
        if(listner != null && listner instanceof ProcessInstanceProxy) {

            // add the listner to the list for this process instance, creating the list if needed
            tmpListOfListner = (Vector)piStructListnerTable.get(new Long(objId));
            if(tmpListOfListner != null) {
                tmpListOfListner.addElement(listner);

            } else {
                tmpListOfListner = new Vector();
                tmpListOfListner.addElement(listner);
                piStructListnerTable.put(new Long (objId), tmpListOfListner);
            }
        } else if(listner != null && listner instanceof ProcessDefinitionProxy) {
            // add the listner to the list for this process definition, creating the list if needed
            tmpListOfListner = (Vector)pdStructListnerTable.get(new Long(objId));
            if (tmpListOfListner != null) {
                tmpListOfListner.addElement(listner);

            } else {
                tmpListOfListner = new Vector();
                tmpListOfListner.addElement(listner);
                pdStructListnerTable.put(new Long (objId), tmpListOfListner);
            }

        } else {
            Log.println(2,"SQNtfxDispatcher.registerListner():Invalid listner type. listner :"+listner);
        }
    }

    /**
     * Remove a listner from the list. If the listner is not in the list, this operation is ignored.
     * @param  listner The listner. Must not be null.
     */
    public synchronized void unRegisterListner(long objId, NtfxFilterer listner)
    {
        Log.println( 2, "SQNtfxDispatcher.unRegisterListner().");
        java.util.Vector tmpListOfListner = null;
        // A null listener matches neither branch, so nothing is removed.
        if(listner instanceof ProcessInstanceProxy ) {
            tmpListOfListner = (Vector)piStructListnerTable.get(new Long(objId));
            if (tmpListOfListner != null) {
                // removeElement drops only the first occurrence, so a listener registered twice
                // must be unregistered twice.
                tmpListOfListner.removeElement(listner);
                // Once the last listener for this instance is gone, its shared struct is dropped
                // as well. This keeps piSharedStruct in step with the listener table.
                if (tmpListOfListner.size() <= 0) {
                    Long lPiid = new Long(objId);
                    piStructListnerTable.remove(lPiid);
                    ProcessInstanceProxy.piSharedStruct.remove(lPiid);
                }
            }

        }  else if(listner instanceof ProcessDefinitionProxy) {

            tmpListOfListner = (Vector)pdStructListnerTable.get(new Long(objId));
            if (tmpListOfListner != null) { // If there are listners for this processDef , remove it.
                tmpListOfListner.removeElement(listner);
                // The process definition shared struct in pdStructShare is dropped together with
                // its last listener, matching the instance case.
                if (tmpListOfListner.size() <= 0) { // If there are no listners for this processDef , remove the table entry.
                    Long lPdid = new Long(objId);
                    pdStructListnerTable.remove(lPdid);
                    ProcessDefinitionProxy.pdStructShare.remove(lPdid);

                }
            }
        }
    }

  /**
   * Stop the thread
   */
  public void stopThread(){
    _stop = true;
  }

  /**
   * Overwritten run method which will retrieve notifications from the queue
   * and dispatch them to the registered listeners
   */
  public void run() {
    Log.println( 2, "SQNtfxDispatcher.run().");
    NotificationData nd = null;
    while(!_stop)
    {
        try
        {
            // An element that is not a NotificationData throws ClassCastException, which is logged
            // below and skipped. NotificationData that is not an SQNotificationData is dropped
            // without a log entry.
            nd = (NotificationData)eventQueue.remove();
            if(nd != null && nd instanceof SQNotificationData ) {
                SQNotificationData sqnd  = (SQNotificationData) nd;
                Vector tmpListOfListner = null;
                if(sqnd.objectType == NotificationClassEnum.ProcessDefinition.value()) {
                    long pdId = sqnd.procDefId;
                    tmpListOfListner = (Vector)pdStructListnerTable.get(new Long(pdId));
                } else if(sqnd.objectType == NotificationClassEnum.ProcessInstance.value()) {
                    long piId = sqnd.procInstId;
                    tmpListOfListner = (Vector)piStructListnerTable.get(new Long(piId));
                } else {
                    Log.println( 2, "SQNtfxDispatcher.run(): Invalid SQNotificationData.");
                }

                // A notification whose object type matches neither enum value reaches here with no
                // list and is only logged.
                if(tmpListOfListner != null && tmpListOfListner.size() > 0) {
                    Enumeration sElements = tmpListOfListner.elements();
                    while (sElements.hasMoreElements()) {

                        NtfxFilterer currentFilterer = (NtfxFilterer)sElements.nextElement();
                        // If one listener throws, the remaining listeners miss this notification
                        // because the catch is outside the loop.
                        currentFilterer.forward(nd);

                    }
                } else {
                    Log.println( 2, "No NtfxFilterer available to push()");
                }

            }
        }
        catch(Exception ex)
        {
            // Something is wrong - print exception and continue
            Log.println(  0 , "SQNtfxDispatcher exception : ");
            // The exception is logged and the loop continues, so one bad notification does not end
            // the thread.
            Log.printStack(0 , ex);
        }
    }
  }

}
