/*
 * Estimates the size of a process instance as a byte count. It sums SizeUtility.sizeOf over the
 * instance's scalar properties and hands each array (data items, node instances, arrows,
 * attachments, timer statuses) to a private helper. Each helper returns 0 for a null array and
 * otherwise totals fields per element. sizeOfProcessInstance is the public entry point: it rejects
 * a null instance up front, then adds a fixed primitive-field overhead at the end. Every helper
 * catches any exception, logs it at level 0 and rethrows it wrapped in ModelException, so a null
 * element inside an array surfaces as a wrapped NullPointerException.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Date;
import java.util.Hashtable;

public class ProcInstanceSizeCalculator {

    /**
     * Instances hold no state: the session argument is not stored and the constructor only writes
     * a level-2 log line, because all sizing is done by static methods.
     */
    public ProcInstanceSizeCalculator(WFSession wfsession)     {         Log.println(2, "ProcInstanceSizeCalculator: ProcInstanceSizeCalculator()");     }
    
    /**
     * The result is a running sum taken in the order below, so the estimate depends entirely on
     * what SizeUtility.sizeOf returns for each value type, plus the flat additions at the end. A
     * null instance throws ModelInternalException before the try block, so it is not rewrapped as
     * ModelException.
     */
    public static long sizeOfProcessInstance(ProcessInstance processInstance) throws ModelException {
        if (processInstance == null) {
            Log.println(0, (new StringBuffer("ProcInstanceSizeCalculator:sizeOfPlan: Invalid Input Parameter processInstance = ")).append(processInstance).toString());
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        long size;
        try {
            size = 0L;
            size += SizeUtility.sizeOf(processInstance.isLockedForEdit());
            size += SizeUtility.sizeOf(processInstance.getId());
            size += SizeUtility.sizeOf(processInstance.getParentProcessId());
            size += SizeUtility.sizeOf(processInstance.getParentProcessURI());
            size += SizeUtility.sizeOf(processInstance.getName());
            size += SizeUtility.sizeOf(processInstance.getDescription());
            size += SizeUtility.sizeOf(processInstance.getTitle());
            DataItem dataItems[] = processInstance.getDataItems();
            size += sizeOfDataItems(dataItems);
            NodeInstance nodeInstances[] = processInstance.getNodeInstances();
            size += sizeOfNodeInstances(nodeInstances);
            ArrowInstance arrowInstances[] = processInstance.getArrowInstances();
            size += sizeOfArrowInstances(arrowInstances);
            AttachmentRef attachments[] = processInstance.getAttachments();
            size += sizeOfAttachments(attachments);
            size += SizeUtility.sizeOf(processInstance.getCreationTime());
            size += SizeUtility.sizeOf(processInstance.getClosedTime());
            size += SizeUtility.sizeOf(processInstance.getInitiator());
            String owners[] = processInstance.getOwners();
            // A null owner list adds nothing; otherwise each owner string is sized separately.
            if (owners != null) {
                for (int i = 0; i < owners.length; i++)
                    size += SizeUtility.sizeOf(owners[i]);

            }
            size += SizeUtility.sizeOf(processInstance.getPriority());
            size += SizeUtility.sizeOf(processInstance.getState());
            TimerStatus timerStatus[] = processInstance.getStatusOfTimers();
            size += sizeOfTimerStatus(timerStatus);
            size += SizeUtility.sizeOf(processInstance.getSequenceId());
            // fixed overhead of the remaining primitive fields
            size += 4L;
            size += 4L;
            size += 8L;
            size += 4L;
            size += 4L;
            size += 8L;
            size += 8L;
            size += 8L;
            size += 8L;
            // The final increment adds one byte, so the fixed overhead totals 57 bytes:
            // 4+4+8+4+4+8+8+8+8+1.
            size++;
        }
        catch(Exception exception) {
            Log.println(0, (new StringBuffer("ProcInstanceSizeCalculator: sizeOfProcessInstance(ProcessInstance processInstance): ")).append(exception).toString());
            throw new ModelException(exception);
        }
        return size;
    }

    /**
     * Each item contributes seven sizeOf terms (name, type, value, dimension, measure, aggregates
     * and cube names), so two items yield fourteen terms summed.
     */
    private static long sizeOfDataItems(DataItem dataItems[]) throws ModelException {
        long size;
        try {
            size = 0L;
            // A null array costs 0; an empty array also yields 0 because the loop never runs.
            if (dataItems == null) {
                return 0L;
            }
            for (int i = 0; i < dataItems.length; i++) {
                DataItem dataItem = dataItems[i];
                size += SizeUtility.sizeOf(dataItem.getName());
                size += SizeUtility.sizeOf(dataItem.getType());
                size += SizeUtility.sizeOf(dataItem.getValue());
                size += SizeUtility.sizeOf(dataItem.getDimension());
                size += SizeUtility.sizeOf(dataItem.getMeasure());
                size += SizeUtility.sizeOf(dataItem.getAggregates());
                size += SizeUtility.sizeOf(dataItem.getCubeNames());
            }
        }
        catch(Exception exception) {
            Log.println(0, (new StringBuffer("ProcInstanceSizeCalculator: sizeOfDataItems(DataItem[] dataItems): ")).append(exception).toString());
            throw new ModelException(exception);
        }
        return size;
    }

    private static long sizeOfNodeInstances(NodeInstance nodeInstances[]) throws ModelException {
        long size;
        try {
            size = 0L;
            if (nodeInstances == null) {
                return 0L;
            }
            for (int i = 0; i < nodeInstances.length; i++) {
                NodeInstance nodeInstance = nodeInstances[i];
                size += SizeUtility.sizeOf(nodeInstance.getNodeInstanceId());
                size += SizeUtility.sizeOf(nodeInstance.getState());
                size += SizeUtility.sizeOf(nodeInstance.getProcessInstance());
                // The chained process id is counted only when the node reports that it supports
                // chaining; other nodes skip that term entirely.
                if (nodeInstance.supportChainedProcess())
                    size += SizeUtility.sizeOf(nodeInstance.getChainedProcessId());
                // Only activity and voting-activity nodes are checked for a due date, and a
                // present date adds a flat 24 bytes rather than a sizeOf result.
                if (nodeInstance.getType() == NodeInstance.TYPE_ACTIVITY || nodeInstance.getType() == NodeInstance.TYPE_VOTING_ACTIVITY) {
                    Date dueDate = nodeInstance.getDueDate();
                    if (dueDate != null)
                        size += 24L;
                }
            }
        }
        catch(Exception exception) {
            Log.println(0, (new StringBuffer("ProcInstanceSizeCalculator: sizeOfNodeInstances(NodeInstance[] nodeInstances): ")).append(exception).toString());
            throw new ModelException(exception);
        }
        return size;
    }

    private static long sizeOfArrowInstances(ArrowInstance arrowInstances[]) throws ModelException {
        long size;
        try {
            size = 0L;
            if (arrowInstances == null) {
                return 0L;
            }
            for (int i = 0; i < arrowInstances.length; i++) {
                ArrowInstance arrowInstance = arrowInstances[i];
                size += SizeUtility.sizeOf(arrowInstance.getArrowInstanceId());
                size += SizeUtility.sizeOf(arrowInstance.getSourceNodeInstanceId());
                size += SizeUtility.sizeOf(arrowInstance.getTargetNodeInstanceId());
                size += SizeUtility.sizeOf(arrowInstance.getState());
                // Each arrow also adds a flat 4 bytes on top of its sized id, endpoints and state,
                // so three arrows add 12 bytes of fixed overhead.
                size += 4L;
            }
        }
        catch(Exception exception) {
            Log.println(0, (new StringBuffer("ProcInstanceSizeCalculator: sizeOfArrowInstances(ArrowInstance[] arrowInstances): ")).append(exception).toString());
            throw new ModelException(exception);
        }
        return size;
    }

    /**
     * Only the name and path of each attachment are counted; attachment content does not enter the
     * total.
     */
    private static long sizeOfAttachments(AttachmentRef attachments[]) throws ModelException {
        long size;
        try {
            size = 0L;
            if (attachments == null) {
                return 0L;
            }
            for (int i = 0; i < attachments.length; i++) {
                AttachmentRef attachment = attachments[i];
                size += SizeUtility.sizeOf(attachment.getName());
                size += SizeUtility.sizeOf(attachment.getPath());
            }
        }
        catch(Exception exception) {
            Log.println(0, (new StringBuffer("ProcInstanceSizeCalculator: sizeOfAttachments(AttachmentRef[] attachments): ")).append(exception).toString());
            throw new ModelException(exception);
        }
        return size;
    }

    /**
     * Each timer adds five sizeOf terms: instance id, name, description, definition id and
     * expiration time.
     */
    private static long sizeOfTimerStatus(TimerStatus timerStatus[]) throws ModelException {
        long size;
        try {
            size = 0L;
            if (timerStatus == null) {
                return 0L;
            }
            for (int i = 0; i < timerStatus.length; i++) {
                TimerStatus singleTimerStatus = timerStatus[i];
                size += SizeUtility.sizeOf(singleTimerStatus.getTimerInstanceID());
                size += SizeUtility.sizeOf(singleTimerStatus.getTimerName());
                size += SizeUtility.sizeOf(singleTimerStatus.getTimerDescription());
                size += SizeUtility.sizeOf(singleTimerStatus.getTimerDefId());
                size += SizeUtility.sizeOf(singleTimerStatus.getTimerExpirationTime());
            }
        }
        catch(Exception exception) {
            Log.println(0, (new StringBuffer("ProcInstanceSizeCalculator: sizeOfTimerStatus(TimerStatus[] timerStatus): ")).append(exception).toString());
            throw new ModelException(exception);
        }
        return size;
    }

    /**
     * Measures history as text rather than object layout. Each row from the enumeration is cast to
     * a Hashtable, its toString form is encoded as UTF-8, and the byte count is added, so a row
     * printing as {a=b} adds 5.
     */
    private static long sizeOfHistory(ProcessInstance processinstance) throws ModelException {
        long size;
        try {
            size = 0L;
            // These codes select which history columns getHistory returns; changing the list
            // changes what appears in each row and therefore the total.
            int historyFields[] = {
                30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 
                40
            };
            IflowEnumeration historyElements = processinstance.getHistory(historyFields);
            // A null enumeration means no history and costs 0.
            if (historyElements == null)
                return 0L;
            while (historyElements.hasMoreElements()) {
                Hashtable historyData = (Hashtable) historyElements.nextElement();
                size += historyData.toString().getBytes("UTF-8").length;
            }
        }
        catch(Exception exception) {
            Log.println(0, (new StringBuffer("ProcInstanceSizeCalculator: sizeOfHistory(IflowEnumeration sElements): ")).append(exception).toString());
            throw new ModelException(exception);
        }
        return size;
    }

    /**
     * Public constant equal to 4,194,304 (0x400000), on the same long scale as the byte estimates
     * returned here.
     */
    public static final long MAX_PROC_INSTANCE_SIZE = 0x400000L;

}
