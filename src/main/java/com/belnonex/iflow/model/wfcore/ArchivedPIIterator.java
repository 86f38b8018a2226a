/*
 * Presents an array of history records as an enumeration, turning each record into a Hashtable
 * keyed by numeric field ids and holding only the fields the ListSpec filter asks for. nextElement
 * moves one shared cursor forward and converts the record it lands on. getPreviousBatch ignores
 * the cursor and scans the whole array backward by history id. Both paths end in
 * convertIteratorElementToHT, which reads the filter again for each record, so the array and
 * filter passed to the constructor must stay in place for the life of the iterator.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * 
 * Enumeration of archived PIs with time stamp.
 * 
 */
public class ArchivedPIIterator implements IflowEnumeration {

    /**
     * Records being enumerated; when null, hasMoreElements reports no elements.
     */
    HistoryStruct[] _history = null;

    ListSpec _filter = null;

    /**
     * Index of the element last returned; it starts at -1 so the first nextElement reads index 0.
     */
    int _pos = -1;

    public ArchivedPIIterator(HistoryStruct[] history, ListSpec filter) {
        _history = history;
        _filter = filter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belnonex.iflow.model.util.IflowEnumeration#hasMoreElements()
     */
    public boolean hasMoreElements() throws WFServerException {
        if (_history == null) {
            return false;
        } else {
            // For a length of 3, positions -1, 0 and 1 report more elements, and position 2 ends
            // the enumeration.
            if (_pos < (_history.length - 1))
                return true;
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belnonex.iflow.model.util.IflowEnumeration#nextElement()
     */
    public Object nextElement() throws WFServerException {
        Log.println(2, "ArchivedPIIterator.nextElement");

        // Calling past the end throws the unchecked NoSuchElementException rather than a
        // WFServerException.
        if (!hasMoreElements()) {
            Log.println(0, "ArchivedPIIterator.nextElement: no elements");
            throw new NoSuchElementException();
        }

        // The cursor is advanced before conversion, so it always names the element just returned.
        _pos++;
        Hashtable result = convertIteratorElementToHT(_pos);

        return result;
    }

    /**
     * Picks the last howMany records in array order whose historyId is at most endId and returns
     * them in array order. Example: ids [5,7,9,12], endId 10, howMany 2: 12 is skipped, 9 and then
     * 7 are added, and the loop stops at 5, giving [7,9].
     */
    public Hashtable[] getPreviousBatch(long endId, int howMany) throws WFServerException {
        // Only batch sizes from 1 to 2000 are accepted.
        if (howMany < 1 || howMany > 2000) {
            WFServerException sof = new WFServerException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid howMany " + howMany);
            Log.println(0, "ArchivedPIIterator.getPreviousBatch: " + sof);
            throw sof;
        }
        int nCount = 0;
        LinkedList listResult = new LinkedList();
        for (int i = _history.length - 1; i >= 0; i--) {
            if (_history[i].historyId <= endId) {
                // The count is checked before adding, so the loop stops at the first match beyond
                // the limit.
                if (nCount >= howMany)
                    break;
                // addFirst undoes the backward scan, so the result keeps the array's order.
                listResult.addFirst(convertIteratorElementToHT(i));
                nCount++;
            }
        }
        return (Hashtable[])listResult.toArray(new Hashtable[listResult.size()]);
    }

    /**
     * Converts a history entry provided by the event manager to a HashTable. Done according to user specified filter. Conversion of event data fails
     * => original event is added and no information is provided about failure. Invalid process id => invalid pid is added.
     * 
     * @param pos index of the history entry
     * @return the requested fields keyed by field id
     * @throws WFServerException
     */
    private Hashtable convertIteratorElementToHT(final int pos) throws WFServerException {
        Log.println(2, "ArchivedPIIterator.convertIteratorElementToHT");

        Hashtable result = new Hashtable();
        // With no requested fields the result is an empty table, not null.
        if (_filter.getFields() == null) {
            return result;
        }
        int count = _filter.getFields().length;

        // Each requested id is handled by the switch; ids outside 30–40 add nothing, and a
        // repeated id just writes the same key again.
        for (int i = 0; i < count; i++) {
            switch (_filter.getFields()[i]) {
                case 30: {
                    Long id = new Long(_history[pos].historyId);
                    result.put(new Integer(30), id);
                    break;
                }
                case 31: {
                    Long timestamp = new Long(_history[pos].timestamp);
                    result.put(new Integer(31), timestamp);
                    break;
                }
                case 32: {
                    String eventType = _history[pos].eventType;
                    result.put(new Integer(32), eventType);
                    break;
                }
                case 33: {
                    String responsible = _history[pos].responsible;
                    result.put(new Integer(33), responsible);
                    break;
                }
                case 34: {
                    // The producer and consumer types are stored as their value() widened to Long.
                    Long producerType = new Long(_history[pos].producerType.value());
                    result.put(new Integer(34), producerType);
                    break;
                }
                case 35: {
                    Long producerId = new Long(_history[pos].producerId);
                    result.put(new Integer(35), producerId);
                    break;
                }
                case 36: {
                    Long consumerType = new Long(_history[pos].consumerType.value());
                    result.put(new Integer(36), consumerType);
                    break;
                }
                case 37: {
                    Long consumerId = new Long(_history[pos].consumerId);
                    result.put(new Integer(37), consumerId);
                    break;
                }
                case 38: {
                    Long piId = new Long(_history[pos].processInstanceId);
                    result.put(new Integer(38), piId);
                    break;
                }
                // Any exception while mapping the handled flag to its enum name yields an empty
                // string under key 39.
                case 39: {
                    String handledValue = null;
                    try {
                        Long isHandled = new Long(_history[pos].isHandled);
                        EventHandledTypeEnum eht = EventHandledTypeEnum.from_int(isHandled.intValue());
                        handledValue = eht.toString();
                    }
                    catch (Exception e) {
                        // in case conversion fails return an empty string
                        handledValue = new String("");
                    }

                    result.put(new Integer(39), handledValue);
                    break;
                }
                case 40: {
                    // A successful decode fills keys 40, 43 and 44. On failure, key 40 holds the
                    // raw byte array, so callers must expect two value types under 40. Because
                    // Hashtable rejects null values, a null message or null record array also
                    // lands in the catch.
                    byte[] eventData = _history[pos].eventData;
                    try {
                        HistoryEventDataStruct histEventData = HistoryEventDataStruct.convertFromByteArray(eventData);
                        // the process error message is returned under both the old and the new id
                        String procErrorMsg = histEventData.getProcessErrorMessage();
                        result.put(new Integer(40), procErrorMsg);
                        result.put(new Integer(43), procErrorMsg);
                        TrackedUDARecord[] trackedUdas = histEventData.getTrackedUDARecord();
                        result.put(new Integer(44), trackedUdas);
                    }
                    catch (Exception e) {
                        Log.println(0, "ArchivedPIIterator.convertIteratorElementToHT: " + e);
                        result.put(new Integer(40), eventData);
                    }
                    break;
                }
            }
        }
        return result;
    }
}
