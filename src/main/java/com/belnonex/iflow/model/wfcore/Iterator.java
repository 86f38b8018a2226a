/*
 * Pulls elements from an ElementIteratorProxy in server-side batches and turns each
 * IteratorElement into a Hashtable keyed by Integer field ids. The _fields array gives the id of
 * each position in an element's values array, and convertIteratorElementToHT walks the two in
 * step. It comes either from a ListSpec or from a filter number through setFields.
 * hasMoreElements, nextElement and nextIterator stream through the proxy BATCHCOUNT elements at a
 * time, sharing ar, _current, _count and _lastBatch as one cursor. getNextN, getNextBatch and
 * getPreviousBatch each fetch one explicit page and reuse ar and _current for conversion, while
 * closeList releases the proxy-side list.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Class Iterator responsible for batching the retrieved information, 
 * converting it to the set of Hashtable objects and returning them to the application.
 * 
 */
public class Iterator implements IflowEnumeration {
    // batch size requested from the server
    private static final int BATCHCOUNT = 2000;

    /**
     * Proxy to the server-side list; every fetch, close and count goes through it.
     */
    private ElementIteratorProxy _iterator;
    /**
     * Index in ar of the next element to hand out; starts at 0 like _count, so the first
     * hasMoreElements call triggers a fetch.
     */
    private int _current;
    /**
     * Length of the batch from the last streaming fetch, not changed by the explicit page methods.
     */
    private int _count;
    /**
     * Set once a streaming fetch returns no elements; after that shouldGetNewBatch stops asking
     * the server.
     */
    private boolean _lastBatch;
    /**
     * Current batch; convertIteratorElementToHT always reads ar[_current], so callers set both
     * before converting.
     */
    private IteratorElement ar[];
    // ids of the fields returned in each Hashtable
    int _fields[];
    
    private long observerId = -1;
    

    // constructor, sets iterator
    public Iterator(ElementIteratorProxy iter, ListSpec spec) {
        // Ids come straight from the spec, and conversion pairs them with values by position, so
        // their order must match the order of values in each element.
        this._iterator = iter;
        this._fields = spec.getFields();
    }

    // constructor, sets iterator and selects the fields from the filter
    public Iterator(ElementIteratorProxy iter, int filter) {
        this._iterator = iter;
        // setFields assigns _fields itself and returns it; for a filter it doesn't list, _fields
        // stays null here.
        this._fields = setFields(filter);
    }
    
    /**
     * Send message to Server to obtain more elements
     *
     */
    private void getNextBatch() throws WFServerException {
        Log.println(2,"Iterator.getNextBatch");
        try {
            // Replaces the batch and rewinds the cursor. A short batch does not end the stream,
            // only an empty one does: 4500 elements arrive as 2000, 2000 and 500, and a fourth,
            // empty fetch sets _lastBatch.
            ar = _iterator.getNextN (BATCHCOUNT);
            this._count = ar.length;
            this._current = 0;
            if (this._count == 0 || this._count < 0) {
                // no more elements
                this._lastBatch = true;
            }
        }
        catch(Exception ex) {
            // Any exception from the proxy or from reading its result is rethrown as
            // WFServerException naming this method.
            throw new WFServerException(ex, ErrorMessage.MODEL_API_METHOD_FAILED, "Iterator.getNextBatch");
        }
    }
 
    
    /**
     * Checks if iteration is at its end
     *
     */
    public boolean hasMoreElements() throws WFServerException {
        Log.println(2,"Iterator.hasMoreElements");
        // A new batch is fetched only when the current one is used up and the stream hasn't ended;
        // an empty fetch ends iteration at once.
        if (shouldGetNewBatch()) {
            getNextBatch();
            if (this._count == 0)
                return false;
        }
        // Without a fetch this is the plain cursor check, which also answers false once _lastBatch
        // is set and the cursor sits at the end.
        if (this._current >= this._count)
            return false;
        else
            return true;
    }
    
    /**
     * Checks is there is a need to get another batch
     *
     */
    private boolean shouldGetNewBatch() {
        Log.println(2,"Iterator.shouldGetNewBatch");
        // Answers true only when _current equals _count and _lastBatch is unset; at start both
        // counters are 0, so the first call asks for a batch.
        if (this._current < this._count)
            return false;
        else if (this._current == this._count) {
            if (this._lastBatch)
                return false;
            else
                return true;
        }
        else
            // this._current > this._count
            // shouldn't happen!
            return false;
    }    
    
    /**
     * Gets next N elements in iterator, starting from current location.
     * @return Hashtable[]
     * @throws WFServerException
     */
    public Hashtable[] getNextN(int N) throws WFServerException {
        Log.println(2,"Iterator.getNextN");
        ar = null;
        try {
            // Fetches N elements straight from the proxy, outside the BATCHCOUNT streaming, and
            // overwrites ar. _current is moved through each index because the converter reads
            // ar[_current]; afterwards it points at the last converted index, or is unchanged for
            // an empty result.
            ar = _iterator.getNextN (N);
            // convert array of IteratorElements to array of Hashtables
            Hashtable[] batchOfObjects = new Hashtable[ar.length];
            for(int i=0; i<ar.length;i++) {
                this._current = i;
                batchOfObjects[i] = this.convertIteratorElementToHT();
            }
            return batchOfObjects;
        } catch(Exception ex) { throw new WFServerException(ex, ErrorMessage.MODEL_API_METHOD_FAILED, "Iterator.getNextN"); }
    }
    
    /**
     * Gets next N elements in iterator, starting from start ID.
     * @return Hashtable[]
     * @throws WFServerException
     * @param N
     * @param startId
     */
    public Hashtable[] getNextBatch(long startId, int N) throws WFServerException {
        Log.println(2,"Iterator.getNextBatch");
        ar = null;
        try {
            // Same conversion as getNextN, but the page is chosen on the proxy side from startId
            // rather than from the streaming position.
            ar = _iterator.getNextBatch (startId, N);
            // convert array of IteratorElements to array of Hashtables
            Hashtable[] batchOfObjects = new Hashtable[ar.length];
            for(int i=0; i<ar.length;i++) {
                this._current = i;
                batchOfObjects[i] = this.convertIteratorElementToHT();
            }
            return batchOfObjects;
        } catch(Exception ex) { throw new WFServerException(ex, ErrorMessage.MODEL_API_METHOD_FAILED, "Iterator.getNextBatch"); }
    }
    
    /**
     * Gets previous N elements in iterator, starting from LAST ID.
     * @return Hashtable[]
     * @throws WFServerException
     * @param N
     * @param lastId
     */
    public Hashtable[] getPreviousBatch(long lastId, int N) throws WFServerException {
        Log.println(2,"Iterator.getPreviousBatch"); 
        ar = null;
        // N outside 1..2000, the same ceiling as BATCHCOUNT, is rejected before any server call;
        // e.g. N = 0 or 2001 throws INVALID_INPUT_PARAMETER. The check sits outside the try, so
        // this exception is not rewrapped as MODEL_API_METHOD_FAILED.
        if ( N < 1 || N > 2000)
        {
            WFServerException sof = new WFServerException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid howMany " + N); 
            Log.println(0,"Iterator.getPreviousBatch: " + sof);
            throw sof;
        }
        try {
            // Fetches up to N elements before lastId and converts them the way getNextN does.
            ar = _iterator.getPreviousBatch (lastId, N);
            // convert array of IteratorElements to array of Hashtables
            Hashtable[] batchOfObjects = new Hashtable[ar.length];
            for(int i=0; i<ar.length;i++) {
                this._current = i;
                batchOfObjects[i] = this.convertIteratorElementToHT();
            }
            return batchOfObjects;
        } catch(Exception ex) { throw new WFServerException(ex, ErrorMessage.MODEL_API_METHOD_FAILED, "Iterator.getPreviousBatch"); }
    }
    
    /**
     * Converts IteratorElement into Hashtable
     *
     */
    private Hashtable convertIteratorElementToHT() {
        Log.println(2,"Iterator.convertIteratorElementToHT");
        // values[j] is stored under the id _fields[j], so position, not content, decides the key.
        // Ids with no case here, such as 21 in processInstanceFields, add nothing. Null or
        // non-numeric text in a numeric case escapes as NumberFormatException, except in cases 39
        // and 40, which catch their own errors.
        Hashtable value = new Hashtable();
        int valInt;
        int count = this._fields.length;
        for(int j=0;j<count;j++) {
            switch(_fields[j]) {
            case 1:
                // Numeric ids are stored as Long or Integer objects, not strings; e.g. the text
                // "42" under id 1 becomes Long 42.
                Long lngDbId = new Long(ar[_current].values[j].value);
                value.put(new Integer(1), lngDbId);
                break;
            case 2:
                String regularName = ar[_current].values[j].value;
                value.put(new Integer(2), regularName);
                break;
            case 3:
                String titleField = ar[_current].values[j].value;
                // Hashtable refuses null values, so a missing value is stored as an empty string
                // rather than making put throw; cases 4, 19, 20 and 42 do the same.
                if ( titleField == null)
                    titleField = new String("");

                value.put(new Integer(3), titleField);
                break;
	    case 4:
                String descField = ar[_current].values[j].value;
                if ( descField == null )
                    descField = new String("");

                value.put(new Integer(4), descField);
                break;
                
            case 5:
                String workListOwner = ar[_current].values[j].value;
                value.put(new Integer(5), workListOwner);
                break;
            case 6:
                String initiator = ar[_current].values[j].value;
                value.put(new Integer(6), initiator);
                break;             
            case 7:
                valInt = Integer.parseInt(ar[_current].values[j].value);
                Integer intState = new Integer(valInt);
                value.put(new Integer(7), intState);
                break;
            case 8:
                valInt = Integer.parseInt(ar[_current].values[j].value);
                Integer intPriority = new Integer(valInt);
                value.put(new Integer(8), intPriority);
                break;
            case 9:
                long time = Long.parseLong(ar[_current].values[j].value);
                Long _time = new Long(time);
                value.put(new Integer(9), _time);
                break;
            case 10:
                String responsible = ar[_current].values[j].value;
                value.put(new Integer(10), responsible);
                break;
            case 11:
                Long workItemId = new Long(ar[_current].values[j].value);
                value.put(new Integer(11), workItemId);
                break;
            case 12:
                Long processInstanceId = new Long(ar[_current].values[j].value);
                value.put(new Integer(12), processInstanceId);
                break;
            case 13:
                String duration = ar[_current].values[j].value;
                    // Id 13 is optional: a null or blank value such as "  " leaves the key absent
                    // instead of failing to parse.
                    if(duration != null) {
                        if(duration.trim().length() > 0) {
                            Long durationAsLong = new Long(ar[_current].values[j].value);
                            value.put(new Integer(13), durationAsLong);
                        }
                    }
                break;
            case 14:
                Long processDefId = new Long(ar[_current].values[j].value);
                value.put(new Integer(14), processDefId);
                break;
            case 15:
                Integer majorVersion = new Integer(ar[_current].values[j].value);
                value.put(new Integer(15), majorVersion);
                break;   
            case 16:
                Integer minorVersion = new Integer(ar[_current].values[j].value);
                value.put(new Integer(16), minorVersion);
                break; 
            case 17:
                // A null value for id 17 leaves the key absent, since Hashtable.put would throw on
                // null.
                if(ar[_current].values[j].value != null){
                    String processName = ar[_current].values[j].value;
                    value.put(new Integer(17), processName);
                }
                break;
            case 18:
                String planName = ar[_current].values[j].value;
                value.put(new Integer(18), planName);
                break;
                
            case 19:
                String templateIdentifier = ar[_current].values[j].value;
                if ( templateIdentifier == null )
                    templateIdentifier = new String("");

                value.put(new Integer(19), templateIdentifier);
                break;
            case 20:
                String processTitle = ar[_current].values[j].value;
                if ( processTitle == null)
                    processTitle = new String("");

                value.put(new Integer(20), processTitle);
                break;

            case 30:
                Long historyId = new Long(ar[_current].values[j].value);
                value.put(new Integer(30), historyId);
                break;
            case 31:
                Long timeStamp = new Long(ar[_current].values[j].value);
                value.put(new Integer(31), timeStamp);
                break;
            case 32:
                String eventType = ar[_current].values[j].value;
                value.put(new Integer(32), eventType);
                break;
            case 33:
                String historyResponsible = ar[_current].values[j].value;
                value.put(new Integer(33), historyResponsible);
                break;
            case 34:
                Long producerType = new Long(ar[_current].values[j].value);
                value.put(new Integer(34), producerType);
                break;
            case 35:
                Long producerId = new Long(ar[_current].values[j].value);
                value.put(new Integer(35), producerId);
                break;
            case 36:
                Long consumerType = new Long(ar[_current].values[j].value);
                value.put(new Integer(36), consumerType);
                break;
            case 37:
                Long consumerId = new Long(ar[_current].values[j].value);
                value.put(new Integer(37), consumerId);
                break;
            case 38:
                Long processInstance = new Long(ar[_current].values[j].value);
                value.put(new Integer(38), processInstance);
                break;

            case 39:
                {
                    String handledVal = null;
                    try
                    {
                        // The number is mapped through EventHandledTypeEnum and stored as that
                        // enum's string; any exception while parsing or mapping stores an empty
                        // string instead.
                        Long isHandled = new Long(ar[_current].values[j].value);
                        EventHandledTypeEnum eht = EventHandledTypeEnum.from_int( isHandled.intValue() );
                        handledVal = eht.toString();
                    }
                    catch( Exception e )
                    {
                        // default value
                        handledVal = new String("");
                    }
                    value.put(new Integer(39), handledVal );
                }
                break;
                
            case 40:
                {
                    // this field may hold the XML generated by HistoryEventDataStruct
                    String eventData = ar[_current].values[j].value;
                    // try to convert to HistoryEventDataStruct
                    try
                    {
                        // On a successful parse the process error message goes under both 40 and
                        // 43 and the tracked UDA records under 44, so one id 40 column yields
                        // three keys.
                        HistoryEventDataStruct histEventData = HistoryEventDataStruct.convertFromXML( eventData );
                        // retrieve the error message
                        String procErrorMsg = histEventData.getProcessErrorMessage();
                        value.put(new Integer(40), procErrorMsg);
                        value.put(new Integer(43), procErrorMsg);

                        // Also add the tracked UDA records to the Hashtable
                        TrackedUDARecord trackedUdas[] = histEventData.getTrackedUDARecord();
                        value.put(new Integer(44), trackedUdas);
                    }
                    catch( Exception ex )
                    {
                        // Reached when the text doesn't parse as HistoryEventDataStruct XML or any
                        // later step throws, including put on a null result; id 40 then holds the
                        // raw text.
                        Log.println(0, "Iterator.convertIteratorElementToHT: " + ex);
                        // conversion failed: return the raw data
                        value.put(new Integer(40), eventData);
                    }
                }
                break;
            //set the status information of a process instance
            case 42:
                {
                    String strvalue = ar[_current].values[j].value;
                    if ( strvalue == null)
                        strvalue = new String("");
                    value.put(new Integer(42), strvalue);
                }
                break;
            }
        }
        return value;
    }
    
    /**
     * Returns next element in iterator 
     *
     */
    public Object nextElement () throws NoSuchElementException, WFServerException {
        Log.println(2,"Iterator.nextElement");
        // hasMoreElements may fetch the next batch, so it runs before ar[_current] is read.
        if (!hasMoreElements()) {
            Log.println(0,"Iterator.nextElement: no elements");
            throw new NoSuchElementException(); 
        }
        // Conversion reads ar[_current], so the cursor moves only afterwards.
        Hashtable value = this.convertIteratorElementToHT();
        this._current++;
        return value;
    }
    
    /**
     * Returns the next raw element in iterator
     * @return IteratorElement
     * @exception java.util.NoSuchElementException
     * @exception WFServerException
     */
    public IteratorElement nextIterator() throws NoSuchElementException, WFServerException {
        Log.println(2,"Iterator.nextIterator");
        if (!hasMoreElements()) {
            Log.println(0,"Iterator.nextIterator: no elements");
            throw new NoSuchElementException(); 
        }
        // Hands out the unconverted element on the same cursor as nextElement, so the two can be
        // mixed and each element is returned once.
        IteratorElement iter = ar[this._current];
        this._current++;
        return iter;
    }

    /**
     * Method getFileds.
     * @return int[]
     */
    public int[] getFileds(){
        Log.println(2,"Iterator.getFileds");
        // Returns the live _fields array, so a caller's changes alter how later elements are
        // converted.
        return this._fields;
    }
    
    /**
     * Setter for attribute 'fields' that stores which fields are being sent back to the application.
     * Fields are getting specified by sending in the proper filter number when calling this method.
     * @return int[] array that stores ID values specifying which fields are being sent back.
     */
    public int[] setFields(int filter){
        Log.println(2,"Iterator.setFields");
        
        // Conversion pairs these ids with values by position, so each array's order must match the
        // order of values the server sends for that kind of list.
        int[] workItemFields = {1, 11, 10, 7, 2, 9, 8, 12, 17, 20, 18, 19, 42};
        int[] completedWorkItemFields = {30, 32, 12, 11, 2, 10, 9, 8};
        // completedWorkItemFields with 17 and 20 appended.
        int[] allCompletedWorkItemFields = {30, 32, 12, 11, 2, 10, 9, 8, 17, 20};

        // field types for process instances 
        int[] processInstanceFields = {1, 2, 6, 7, 8, 9, 21, 13, 3, 4, 18, 19, 42};
        
        // field types for process definitions 
        int[] processDefFields = {1, 2, 5, 7, 15, 16};
        int[] archivedProcessDefFields = {1, 2};
        int[] archivedProcessInstanceFields = {1, 2, 14, 9, 13};
        // Several filter numbers share one layout; e.g. filters 6, 7, 10, 11, 12 and 14 all get
        // workItemFields.
        switch (filter) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 21:
                this._fields  = processInstanceFields;
                break;
                
            case 8:
            case 9:
            case 17:
                this._fields = processDefFields;
                break;
                
            case 6:
            case 7:
            case 10:
            case 11:
            case 12:
            case 14:
                this._fields = workItemFields;
                break;
                
            case 13:
                this._fields = completedWorkItemFields;
                break;
                
            case 15:
                this._fields = archivedProcessDefFields;
                break;
            case 16:
                this._fields = archivedProcessInstanceFields;
                break;        
                
                
            case 22:
                this._fields = allCompletedWorkItemFields;
                break;
                
            // An unlisted filter keeps the previous _fields, which is null when called from the
            // filter constructor.
            default :
                break;
        }
        
        return _fields;
    }


   /**
     * Close the iteratorList
     * @throws com.belnonex.iflow.model.util.WFServerException
     */

    public void closeList(String ctx) throws WFServerException {
        try {
            // A null proxy makes closing a no-op; proxy errors become CLOSELIST_PROCESSING_ERROR.
            if(_iterator != null)
                _iterator.closeList ( ctx );
        }catch (Exception e) {
             throw new WFServerException(e, ErrorMessage.CLOSELIST_PROCESSING_ERROR,"Iterator.closeList");
        }

    } 
    


    public int estimateCount() throws ModelInternalException {
	// Any exception from the proxy, including a null proxy, is wrapped in ModelInternalException.
	try { return _iterator.estimateCount() ; }
	 catch ( Exception ex) {
		throw new ModelInternalException(ex);
        }
    }

}
