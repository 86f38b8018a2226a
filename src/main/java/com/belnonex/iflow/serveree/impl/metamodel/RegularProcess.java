/*
 * Dispatches workflow events for one kind of process definition and carries out the process-level
 * ones itself. The constructor fills two tables that map Long type ids to the activity and arrow
 * handler objects. handleEvent drops events for ended instances, sends activity and arrow events
 * to the handler for the instance's typeId, and runs process events (timer, start, close, abort,
 * suspend, resume, sub-process end) in private methods. Those methods change instance, activity,
 * work item and timer state through the event's ProcessInstanceER and the DbServiceSR, and collect
 * follow-up events, timers and notifications in the EventSet returned to the caller. Abort and
 * state changes also reach child processes one level at a time, locking each child while it is
 * changed. Ending a process reports to a waiting parent by a queued event, or to remote observers
 * by an HTTP POST in a SWAP or ASAP format.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.ActivityFlags;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.ProcessFlags;
import com.belnonex.iflow.commonee.ServerEnvServices;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.ArrowTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.serveree.impl.common.SrvrUtils;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ProcessTimerType;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringBufferInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Base64;

/**
 * RegularProcess.java
 *
 * A RegularProcess is a process type holding the regular activity types
 * and arrow types.
 *
 */

public class RegularProcess extends ProcessType implements Serializable
{
    /**
     * Debug logger for this instance; setCount replaces it with a logger whose name carries a
     * count, so every later trace and error line uses the new name.
     */
    private DebugLog dLog;

    // reference for the lookup service
    private LookupService ls;

    // server-side services
    private ServerEnvServices svcs;

    // SOAP elements info
    String soapUri = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * The prefix keeps its colon so element names are built by concatenation, for example
     * soapPrefix + "Envelope" gives env:Envelope; soapNSattr binds the same env prefix when it is
     * set as an attribute on the envelope.
     */
    String soapPrefix = "env:";
    String soapNSattr = "xmlns:env";

    // ASAP elements info
    String asapUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
    /**
     * Used the same way as the SOAP prefix: asapPrefix + "Request" gives as:Request, and
     * asapNSattr declares the as prefix on the envelope so every as: element in the request
     * resolves.
     */
    String asapPrefix = "as:";
    String asapNSattr = "xmlns:as";

    //iFlow schema element info (used as the prefix of the generated result data items)
    // example pd:Invoice, pd:Product, pd:Expense
    String iflowNSPrefix = "pd:";
    /**
     * sendAsapComplete sets this attribute on the ResultData element, pointing at a per-definition
     * result page, and names each result child as "pd:" plus the data item name.
     */
    String iflowNSattr = "xmlns:pd";

    /**
     * constructor of RegularProcess
     *
     * @param name                   name of the regular process
     * @param type                   type of the regular process
     * @param description            description of the process
     * @param hasInitScript          whether the process has an init script
     * @param hasCommitScript        whether the process has a commit script
     * @param hasProcessOwnerScript  whether the process has a process owner script
     * @access public
     */
    public RegularProcess(String name, int type, String description,
      boolean hasInitScript, boolean hasCommitScript, boolean hasProcessOwnerScript)
    {
        // getType and getProcessType return the inherited type field, which this superclass call
        // receives along with the script flags.
        super(name, type, description, hasInitScript, hasCommitScript, hasProcessOwnerScript);
        dLog = new DebugLog("RegularProcess");
        // load activity-type data
        activityTypes = new Hashtable();
        // Both tables must exist before loadActivities and loadArrows fill them. handleEvent finds
        // a handler by new Long(typeId), and Hashtable matches keys with equals, so the keys must
        // be Long; an Integer key with the same number would never be found.
        arrowTypes    = new Hashtable();
        loadActivities();
        loadArrows();
    }

    /**
     * Returns the metatype value.
     *
     *@return The complex type of the  element.
     *@access public
     */
    public int getMetaType()
    {
      if (DebugLog.TRACE_INF) dLog.prn("getMetaType()");
      // Reports that this element is a process, as opposed to an activity, arrow or timer type,
      // which handleEvent tells apart by the event's consumerType.
      return WFElement.METATYPE_PROCESS.value();
    }

    /**
     * Returns the same stored type value as getProcessType.
     */
    public int getType()
    {
        if (DebugLog.TRACE_INF) dLog.prn("getType()");
        return type;
    }

    /**
     * Returns the same stored type value as getType.
     */
    public int getProcessType()
    {
        if (DebugLog.TRACE_INF) dLog.prn("getProcessType()");
        return type;
    }

    /**
     * load the activities for the regular process
     *
     */
    public void loadActivities()
    {
        if (DebugLog.TRACE_INF) dLog.prn("loadActivities()");
        // Each entry maps the ActivityTypeEnum value to a handler created with that same value as
        // its type id. Start and Exit get false for all three script flags, and every other kind
        // gets true. A second put with the same key would replace the earlier handler.
        activityTypes.put(new Long(ActivityTypeEnum.StartNode.value()),
            new Start("Start", ActivityTypeEnum.StartNode.value(),
                "Start", false, false, false));

        activityTypes.put(new Long(ActivityTypeEnum.ExitNode.value()),
            new Exit("Exit", ActivityTypeEnum.ExitNode.value(),
                "Exit", false, false, false));

        activityTypes.put(new Long(ActivityTypeEnum.ActivityNode.value()),
            new Activity("Activity", ActivityTypeEnum.ActivityNode.value(),
                "Activity", true, true, true));

        activityTypes.put(new Long(ActivityTypeEnum.AndJoinNode.value()),
            new AndJoin("AndJoin", ActivityTypeEnum.AndJoinNode.value(),
                "AndJoin", true, true, true));

        activityTypes.put(new Long(ActivityTypeEnum.AndSplitNode.value()),
            new AndSplit("AndSplit", ActivityTypeEnum.AndSplitNode.value(),
                "AndSplit", true, true, true));

        activityTypes.put(new Long(ActivityTypeEnum.ConditionSplitNode.value()),
            new ConditionSplit("ConditionSplit", ActivityTypeEnum.ConditionSplitNode.value(),
                "ConditionSplit", true, true, true));

        // Sub-process, chained, delay, voting and remote sub-process nodes are registered like the
        // others; a typeId with no entry here makes handleEvent and handleSubProcessCloseEvent
        // throw COULD_NOT_FIND_ACTIVITY_TYPE.
        activityTypes.put(new Long(ActivityTypeEnum.SubProcessNode.value()),
            new SubProcessActivity("SubProcessActivity", ActivityTypeEnum.SubProcessNode.value(),
                                   "SubProcessActivity", true, true, true));
        activityTypes.put(new Long(ActivityTypeEnum.ChainedProcessNode.value()),
           new ChainedProcessNode("ChainedProcessNode", ActivityTypeEnum.ChainedProcessNode.value(),
                                  "ChainedProcessNode", true, true, true));

        activityTypes.put(new Long(ActivityTypeEnum.DelayNode.value()),
           new DelayNode("DelayNode", ActivityTypeEnum.DelayNode.value(),
                          "DelayNode", true, true, true));

        activityTypes.put(new Long(ActivityTypeEnum.VotingActivityNode.value()),
           new VotingActivity("VotingActivity", ActivityTypeEnum.VotingActivityNode.value(),
                          "VotingActivity", true, true, true));
        activityTypes.put(new Long(ActivityTypeEnum.RemoteSubProcessNode.value()),
                          new RemoteSubProcess("RemoteSubProcess", ActivityTypeEnum.RemoteSubProcessNode.value(),
                                               "RemoteSubProcessNode", true, true, true));

 }

    /**
     * load the arrow for the Regular process
     *
     */
    public void loadArrows()
    {
        if (DebugLog.TRACE_INF) dLog.prn("loadArrows()");

        // Arrow is the only arrow kind registered, so an arrow instance with any other typeId
        // makes handleEvent fail when it looks the type up.
        arrowTypes.put(new Long(ArrowTypeEnum.Arrow.value()),
            new Arrow("Arrow", ArrowTypeEnum.Arrow.value(),
            "Arrow", false, true, true));
    }

    /**
     * Resolve what to do with an event.
     *
     * @param event The event that has happened.
     * @access public.
     * @return Returns a set with any events that must be put on the queue
     */
    public EventSet handleEvent(TWFEvent event, DbServiceSR dbs) throws ServerOperationFailed
    {
        // Work is split by the event's consumerType: activity and arrow events go to the
        // registered handler, and process events are matched on eventType here. The data set is
        // read before and after so the history record can show what the event changed.
        if (DebugLog.TRACE_INF) dLog.prn("handleEvent(event, dbSericeSR), eventId = " + event.historyId);

        ProcessInstanceER procInst = null;
        // Starts empty, so a discarded event or a process eventType that matches no branch returns
        // a set with no events.
        EventSet enactmentResult = new EventSet();
        ActivityInstanceStruct actInst = null;
        NameValueStruct[] previousUdaList = null;
        NameValueStruct[] currentUdaList = null;
        try {

            long pState = 0;
            procInst = event.procInst;
            // The state is read from the in-memory instance attached to the event, not from the
            // database.
            pState = procInst.getState();
            // events for processes that have already ended are discarded
            if (pState == ProcessInstanceStatesEnum._PisClosed
                  || pState == ProcessInstanceStatesEnum._PisAborted
                  || pState == ProcessInstanceStatesEnum._PisError) {
                // The history row is marked discarded and the method returns before the data-set
                // snapshot is taken, so events for closed, aborted or failed instances leave no
                // before-and-after data.
                event.isHandled = EventHandledTypeEnum._Discarded;
                dbs.updatePFisHandled(DbObjectTypeEnum.History, event.historyId, event.isHandled );
                return enactmentResult;
            }
            // generate UDA list before the event
            previousUdaList = NameValueSet.convertFromByteArray(procInst.getAllDetails(null).dataSet.value).getAll();


            // consumerType is compared with equals against the WFElement metatype constants; a
            // consumerType matching none of the three branches does no work, but the
            // before-and-after history data is still written.
            if (event.consumerType.equals(WFElement.METATYPE_ACTIVITY)) {

                //The consumer is an activity
                ActivityType actType = null;

                // The instance's typeId, not the event, chooses the handler, so every activity of
                // one kind shares one handler object from the table.
                actInst = procInst.getActivityInstance(event.consumerId);
                actType = (ActivityType) activityTypes.get(new Long(actInst.typeId));
                if (actType == null) {
                    throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_ACTIVITY_TYPE,"activity type");
                }
                // For "__EditDeActivate" the handler still runs, but its EventSet is dropped and
                // no modified id is recorded, so the caller gets the empty set from above.
                if (!"__EditDeActivate".equals(event.eventType)) {

                    enactmentResult = actType.handleEvent(event, dbs);

                    // A handler may return null; then no modified id is added and the null set is
                    // what the later steps and the caller see.
                    if (enactmentResult != null) {
                        enactmentResult.addModifiedIds(WFElement.METATYPE_ACTIVITY, new Long(event.consumerId));
                    }
                }else {
                    actType.handleEvent(event, dbs);
                }
            }else if (event.consumerType.equals(WFElement.METATYPE_ARROW)) {

                //The consumer is an arrow
                ArrowInstanceStruct arwInst = null;
                ArrowType arwType = null;

                // The arrow instance is found by the event's consumerId, and its typeId picks the
                // handler in the same way as for activities.
                arwInst = procInst.getArrowInstance(event.consumerId);
                arwType = (ArrowType) arrowTypes.get(new Long(arwInst.typeId));
                if (arwType == null) {
                    throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_ACTIVITY_TYPE,"arrow type");
                }
                enactmentResult = arwType.handleEvent(event, dbs);
                // Each modified activity or arrow id is added under its metatype so the caller can
                // tell which element this event changed.
                enactmentResult.addModifiedIds(WFElement.METATYPE_ARROW, new Long(event.consumerId));

            }else if (event.consumerType.equals(WFElement.METATYPE_PROCESS)) {

                //The consumer is the process.
				if (event.eventType.equals("__TimerEvent")) {

					// A process timer has fired. The current value of every data item named in the
					// definition's data set is read so the timer type can evaluate them when it
					// decides whether a follow-up timer is due.
					String[] eleNames = null;
					NameValueStruct[] avl = null;
					DataSetDefinitionStruct sourceDataSet = dbs.getProcessDataSetDefinition(procInst.getProcDefId());
					DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
					eleNames = new String[sourceDataSetElems.length];
					for(int k = 0; k < eleNames.length; k++)
					   eleNames[k] = sourceDataSetElems[k].name;
					avl = procInst.getProcessDataSetElements(eleNames);

					ProcessTimerDefinitionStruct ptds = null;
					// TimerEngine.timerTypes is a shared static table. If the ProcessTimerType
					// holds a timerDefStruct, that definition id is used; otherwise the definition
					// comes from the timer instance that produced this event, whose id is
					// event.producerId.
					ProcessTimerType tt = (ProcessTimerType) TimerEngine.timerTypes.get(new Long(
							TimerTypeEnum.ProcessTimer.value()));
					if (tt.timerDefStruct != null) {
						ptds = dbs.getProcessTimerDefinition(tt.timerDefStruct.timerDefinitionId);
					} else {
						TimerInstanceStruct tis = dbs.getTimerInstance(event.producerId);
						ptds = dbs.getProcessTimerDefinition(tis.timerDefinitionId);
					}
					// When resolveTimerTask returns an event, it is filled in below as a new timer
					// instance; when it returns null, no further timer is created for this firing.
					TimedEvent tEvt = tt.resolveTimerTask(ptds, avl, event, enactmentResult);
					TimerInstanceStruct[] timerStruct = null;
					if (tEvt != null) {
						timerStruct = new TimerInstanceStruct[1];
						// The new timer gets its own id from LookupService, and consumerId is set
						// to that id so the timer event is addressed to its own instance.
						// responsible holds the process instance id as text, for example "42" for
						// instance 42.
						tEvt.timerInstanceId = LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance, dbs);
						tEvt.timerDefinitionId = ptds.timerDefinitionId;
						tEvt.eventType = "__TimerEvent";
						tEvt.eventData = WFElement.DEFAULT_BINARY_DATA;
						tEvt.producerType = WFElement.METATYPE_PROCESS;
						tEvt.producerId = event.processInstanceId;
						tEvt.consumerType = WFElement.METATYPE_TIMERTYPE;
						tEvt.consumerId = tEvt.timerInstanceId;
						tEvt.isHandled = EventHandledTypeEnum._New;
						tEvt.timestamp = (new Date()).getTime();
						tEvt.responsible = new Long(event.processInstanceId).toString();

						tEvt.processInstanceId = event.processInstanceId;
						// updateDBObject builds the struct saved in the instance's timer list; the
						// id is copied onto it separately so the stored struct carries the id set
						// above.
						timerStruct[0] = tEvt.updateDBObject();
						timerStruct[0].timerInstanceId = tEvt.timerInstanceId;
						// createEvent registers the timer with the TimerEngine, and the struct it
						// returns goes into the result's timer events for the caller.
						TimerInstanceStruct tmpTimerStruct = TimerEngine.createEvent(tEvt, dbs);
						enactmentResult.addTimerEvent(tmpTimerStruct);
					}

					// The firing event is marked handled in history whether or not a follow-up
					// timer was made.
					updatePFHandledInEventHistory(event, EventHandledTypeEnum._Handled,
							"Process Timer event handled", dbs);

					// With no follow-up, the instance's timer list is set to a one-entry array
					// holding only the id of the timer that fired; otherwise it is set to the new
					// timer instance.
					if (tEvt == null) {
						TimerInstanceStruct[] ts = new TimerInstanceStruct[1];
						ts[0] = new TimerInstanceStruct();
						ts[0].timerInstanceId = event.producerId;
						procInst.setProcessTimers(ts);
					} else if (timerStruct != null) {
						procInst.setProcessTimers(timerStruct);
					}
				}
                else if (event.eventType.equals("__Start")) {

                    enactmentResult = start(event, enactmentResult, dbs);

                } else if (event.eventType.startsWith("__Close")) {

                    // startsWith, not equals, so "__Close" with a suffix also matches, for example
                    // "__Close:Approved"; the send methods later take the text after the first
                    // colon as the exit node name.
                    enactmentResult = close(event, enactmentResult, dbs);

                } else if (event.eventType.equals("__Abort")) {

                    enactmentResult = abort(event, enactmentResult, dbs);

                } else if (event.eventType.equals("__Suspend")) {

                    enactmentResult = suspend(event, enactmentResult, dbs);

                } else if (event.eventType.equals("__Resume")) {

                    enactmentResult = resume(event, enactmentResult, dbs);

                } else if (event.eventType.equals("__Complete")) {

                    // "__Complete" and "__SubProcessAbort" reach a parent when its child ends,
                    // posted by endProcess and abort; the boolean tells handleSubProcessCloseEvent
                    // which event to forward to the waiting activity.
                    enactmentResult = handleSubProcessCloseEvent(event, enactmentResult, dbs, false);

                } else if (event.eventType.equals("__SubProcessAbort")) {

                    enactmentResult = handleSubProcessCloseEvent(event, enactmentResult, dbs, true);
                }
            }
            // generate UDA N/V list after the event
            currentUdaList = NameValueSet.convertFromByteArray(procInst.getAllDetails(null).dataSet.value).getAll();

            // The before and after data lists are stored with an empty message on this event's
            // history row, so the row records which process data items the event changed.
            HistoryEventDataStruct histEventDataStruct = new HistoryEventDataStruct(previousUdaList, currentUdaList, "");
            // set the event data in the history
            dbs.updateHistoryEventData(event.historyId, HistoryEventDataStruct.convertToByteArray(histEventDataStruct));

            // These checks only trace empty parts of the result; they do not change it.
            if (enactmentResult != null) {
                    if (enactmentResult.getEnactmentEvents().size() == 0)
                            if (DebugLog.TRACE_INF) dLog.prn("NO resulting events");
                    if (enactmentResult.getTimerEvents().size() == 0)
                            if (DebugLog.TRACE_INF) dLog.prn("NO resulting timer events");
                    if (enactmentResult.getNotificationEvents().size() == 0)
                            if (DebugLog.TRACE_INF) dLog.prn("NO resulting notifications");
            }

            // data mapping to the Analytics server
            if (SystemEnvironment.vAnalyticsServerName != null &&
                      SystemEnvironment.vAnalyticsServerName.trim().length() > 0) {
                // Runs only when an analytics server name is configured and not blank, and only
                // for published definitions. The fields that SrvrUtils selects as exposed become a
                // VM event added to the result.
                ProcessDefinitionStruct procDefStruct = null ;
                procDefStruct = dbs.getProcessDefinition(procInst.getProcDefId());
                if (procDefStruct != null && procDefStruct.state == ProcessDefinitionStatesEnum._Published) {
                    DataSetDefinitionStruct sourceDataSet = null;
                    sourceDataSet = dbs.getProcessDataSetDefinition(procInst.getProcDefId());
                    AVLElement[] avls = procInst.getAllProcessDataSetElements(null);
                    AVLElement[] exposedFields = SrvrUtils.getExposedFields(sourceDataSet,avls);

                    VMEvent cvEvent = null;
                    // actInst is set only in the activity branch, so process and arrow events pass
                    // -1 for both the activity definition id and the activity type.
                    if (actInst != null) {
                        cvEvent = SrvrUtils.createVMEvent(event, exposedFields,
                                procDefStruct.processDefinitionId, actInst.activityDefinitionId,
                                actInst.typeId);
                    } else {
                        cvEvent = SrvrUtils.createVMEvent(event, exposedFields,
	                                procDefStruct.processDefinitionId, -1, -1);
                    }
                    if (cvEvent != null) {
                        if (DebugLog.TRACE_INF) dLog.prn("CVEvent : "+cvEvent.getXMLString());
                        enactmentResult.addVmEvent(cvEvent);
                    }
                }
            }

        }
        catch (Exception e) {
                // Every exception, including a ServerOperationFailed thrown above, is wrapped
                // again with COULD_NOT_HANDLE_REQUESTED_EVENTS, so callers see a single error code
                // for any failure here.
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
                dLog.prn(DebugLog.ERR, "handleEvent: " + sof);
                throw sof;
        }
        finally{
            // Only the local reference is cleared; the instance stays attached to the event.
            procInst = null;
        }
        return enactmentResult;
    }

    /**
     * Start the process.
     *
     * @param event The event that has happened.
     * @access private.
     */
    private EventSet start(TWFEvent event, EventSet enactmentResult, DbServiceSR dbs) throws ServerOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("start(event)");

        // The two arrays stay null unless the instance flags say it has timers, and the checks
        // after the activation loop depend on that.
        TimedEvent[] allTimerEvents = null;
        TimerInstanceStruct[] timerStruct = null;
        ProcessInstanceER procInst = null;
        ProcessDefinitionStruct procDefStruct = null;

        procInst = event.procInst;
        long piFlags = 0;
        try {
            // Timer definitions are read from the process definition, and their times are resolved
            // against the instance's current data values.
            piFlags = procInst.getFlags();
            if(ProcessFlags.hasTimers(piFlags)){
                procDefStruct = dbs.getProcessDefinition(procInst.getProcDefId());

                DataSetDefinitionStruct sourceDataSet = null;
                sourceDataSet = dbs.getProcessDataSetDefinition(procInst.getProcDefId());
                DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
                String[] eleNames = new String[sourceDataSetElems.length];
                for (int k = 0; k < eleNames.length; k++)
                    eleNames[k] = sourceDataSetElems[k].name;
                NameValueStruct[] avl = procInst.getProcessDataSetElements(eleNames);
                // Index j lines up the definition, its TimedEvent and its stored struct across the
                // two arrays; a definition with no timers gives zero-length arrays.
                allTimerEvents = new TimedEvent[procDefStruct.timerDefinitions.length];
                timerStruct = new TimerInstanceStruct[procDefStruct.timerDefinitions.length];
                for (int j=0;j<procDefStruct.timerDefinitions.length;j++) {

                    ProcessTimerType tt = (ProcessTimerType) TimerEngine.timerTypes.get(new Long(TimerTypeEnum.ProcessTimer.value()));
                    // resolveTimerTime computes the firing time of definition j from the data
                    // values read above.
                    TimedEvent tEvt = tt.resolveTimerTime(procDefStruct.timerDefinitions[j], avl);
                    // create a timer instance in the db, so that its handled state can be updated
                    tEvt.timerInstanceId =  LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance, dbs);
                    tEvt.timerDefinitionId = procDefStruct.timerDefinitions[j].timerDefinitionId;
                    tEvt.eventType = "__TimerEvent";
                    tEvt.eventData = WFElement.DEFAULT_BINARY_DATA;
                    tEvt.producerType = WFElement.METATYPE_PROCESS;
                    tEvt.producerId = event.processInstanceId;
                    tEvt.consumerType = WFElement.METATYPE_TIMERTYPE;
                    tEvt.consumerId = tEvt.timerInstanceId;
                    tEvt.isHandled = EventHandledTypeEnum._New;
                    tEvt.timestamp = (new Date()).getTime();
                    tEvt.responsible = (new Long(event.processInstanceId)).toString();
                    tEvt.processInstanceId = event.processInstanceId;

                    // The struct is kept for setProcessTimers; the timer itself is only registered
                    // with createEvent after the process has been set to running.
                    TimerInstanceStruct tis = tEvt.updateDBObject();
                    allTimerEvents[j] = tEvt;
                    timerStruct[j] = tis;
                }
            }

		Vector eventsToPost = new Vector();
        // Every activity whose type is StartNode is activated at once; a definition with two start
        // nodes activates both, and one with none activates nothing.
        ActivityInstanceStruct[] ais = procInst.getActivities();

        for (int i=0;i<ais.length;i++) {
            if (ais[i].typeId == ActivityTypeEnum.StartNode.value()) {
                // activate the start node
                TWFEvent evt = new TWFEvent();
                // The activation event gets its own history id and is handled here at once instead
                // of being queued, so the start node runs in the same call as the process start.
                evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbs);
                evt.eventType = "__Activate";
                evt.eventCode = HistoryEventCodeEnum.Activate.value();
                evt.eventData = WFElement.DEFAULT_BINARY_DATA;
                evt.timeStamp = (new Date()).getTime();
                evt.responsible = event.responsible;
                evt.isHandled = EventHandledTypeEnum._New;
                evt.producerType = WFElement.METATYPE_PROCESS;
                evt.producerId = event.processInstanceId;
                evt.consumerType = WFElement.METATYPE_ACTIVITY;
                evt.consumerId = ais[i].activityInstanceId;
                evt.processInstanceId = event.processInstanceId;
                evt.procInst = event.procInst;
                // The activity's inTxn value travels with the event to the Start handler.
                evt.inTxn = ais[i].inTxn;

                // A new Start handler is created here instead of using the one in activityTypes;
                // it is built with the same name, type id and flags.
                ActivityType tmpActType = new Start("Start", ActivityTypeEnum.StartNode.value(),
                      "Start", false, false, false);
                EventSet tmpResult = tmpActType.handleEvent(evt, dbs);
                enactmentResult.addModifiedIds(WFElement.METATYPE_ACTIVITY, new Long(evt.consumerId));
                // upDateEventSet copies only enactment events, notifications and modified ids from
                // the Start handler's result; any timer events in that result are not copied.
                enactmentResult = upDateEventSet(enactmentResult, tmpResult);
                // The history row is written after the handler ran and is already marked handled,
                // so no dispatcher picks the activation up a second time.
                evt.isHandled = EventHandledTypeEnum._Handled;
                evt.updateDBObj();
                dbs.createHistory(evt.getDBObj());
            }
        }
        event.isHandled = EventHandledTypeEnum._Handled;
        // The process becomes running only after its start nodes have been activated.
        procInst.setProcessState(ProcessInstanceStatesEnum._PisRunning);

        // The timer list is replaced only when at least one timer definition exists.
        if (timerStruct != null && timerStruct.length > 0)
            procInst.setProcessTimers(timerStruct);

        if (allTimerEvents != null) {
            for (int i=0;i<allTimerEvents.length;i++) {
                // Each timer is registered with the TimerEngine, and the returned struct is added
                // to the result's timer events.
                TimerInstanceStruct tmpTimerStruct = TimerEngine.createEvent(allTimerEvents[i], dbs);
                enactmentResult.addTimerEvent(tmpTimerStruct);
            }
        }
        int newEventsCount = eventsToPost.size();
        if (newEventsCount > 0 ) {
            for (int i=0; i<newEventsCount;i++)
                enactmentResult.addEnactmentEvent((TWFEvent)eventsToPost.elementAt(i));
        }

        // The notification reads getState after setProcessState, so it reports the running state.
        NotificationInfo ni = new NotificationInfo();
        PINotificationData nd = new PINotificationData();
        nd.eventType = NotificationTypeEnum.StateChange.value();
        nd.eventClass = NotificationClassEnum.ProcessInstance.value();
        nd.procInstId = procInst.getTWFElementId();
        nd.procInstLabel = procInst.getLabel();
        nd.procInstOwner = procInst.getCommaSeparatedOwners();
        nd.procInstState = (int)procInst.getState();
        nd.procInstInitiator = procInst.getInitiator();
        nd.priority = procInst.getPriority();
        ni.data = nd;
        enactmentResult.addNotificationEvent(ni);
        }catch (Exception e) {
                // Failures anywhere in start, including timer resolution, are wrapped with
                // COULD_NOT_HANDLE_REQUESTED_EVENTS.
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
                dLog.prn(DebugLog.ERR, "start: " + sof);
                throw sof;
        }

        return enactmentResult;
    }

    /**
     * End the process normally.
     *
     * @param event The event that has happened.
     * @access private.
     */
    private EventSet close(TWFEvent event, EventSet enactmentResult, DbServiceSR dbs) throws ServerOperationFailed
    {
        // A normal end is endProcess with the closed state; that state also makes endProcess post
        // "__Complete" instead of "__SubProcessAbort" to a parent.
        return endProcess(event, enactmentResult, ProcessInstanceStatesEnum._PisClosed, dbs);
    }

    /**
     * Abandon the process together with its sub processes.
     *
     * @param event The event that has happened.
     * @access private.
     */
    private EventSet abort(TWFEvent event, EventSet enactmentResult, DbServiceSR dbs) throws ServerOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("abort(event) : " + event.eventType);

		ProcessInstanceER procInst = null;
		ProcessInstanceER subProcInst = null;

        try {
            // Every open activity in the process and in each reached child becomes aborted, and
            // each of those processes takes the aborted state.
            int activityEndState = ActivityInstanceStatesEnum.AisAborted.value();
            int processEndState = ProcessInstanceStatesEnum._PisAborted;
            Vector notificationsToSend = new Vector();
            long subProcInstId = -1;
            Vector eventsToPost = new Vector();

            procInst = event.procInst;

            // Abort of a process containing chained process should also abort the child process.
            Vector processesToAbort = new Vector();
            // The walk goes breadth first: each pass handles one level, collects the children of
            // waiting activities in tempProcessesToAbort, and then makes them the next level, so
            // grandchildren are handled after all children.
            processesToAbort.addElement(procInst);
            ProcessInstanceER mainProcInst = procInst;

            while (processesToAbort.size() > 0)
            {
                Vector tempProcessesToAbort = new Vector();
                for (int j=0; j<processesToAbort.size();j++)
                {
                    ActivityInstanceStruct[] ais;
                    subProcInst = (ProcessInstanceER) processesToAbort.elementAt(j);
                    // Only children are locked here; the instance that received the event is never
                    // locked here. If a lock cannot be taken, the whole abort fails with
                    // LOCKED_ENACMENT_OPERATION_FAILED.
                    if (subProcInst != mainProcInst && !subProcInst.lockForEnactment())
                    {
                       throw new ServerOperationFailed(ErrorMessage.LOCKED_ENACMENT_OPERATION_FAILED, "lock for enactment");
                    }

                    NotificationInfo ni = null;
                    WINotificationData nd = null;
                    AINotificationData aind = null;

                    String responsibles[] = null;

                    ais = subProcInst.getActivities();
                    for (int i=0 ; i<ais.length ; i++) {
                        ActivityInstanceStruct actInst =  ais[i];
                        // Ignore activities that are completed or aborted already
                        if (actInst.state == ActivityInstanceStatesEnum._AisClosed ||
                                actInst.state == ActivityInstanceStatesEnum._AisAborted )
                            continue;

                        // A waiting activity with a child id above zero adds that child to the
                        // next level; the activity itself is still aborted below like any other
                        // open one.
                        if (actInst.state == ActivityInstanceStatesEnum._WaitingOnSubProcess) {
                            subProcInstId = actInst.subProcessInstanceId;

                            if (subProcInstId > 0) {
                                if (DebugLog.TRACE_INF) dLog.prn("Found subproc : " + subProcInstId);
                                ProcessInstanceER subProcInst1 = null;
                                subProcInst1 = ls.getProcessInstance(subProcInstId);
                                if (subProcInst1 == null) {
                                    throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_THE_SUBPROCESS,"subProcess");
                                }

                                // the child process is aborted as well
                                tempProcessesToAbort.addElement(subProcInst1);
                                subProcInst1 = null;
                            }
                        }

                        // The aborted state is written both to the instance in memory and to the
                        // database row.
                        subProcInst.setActivityState(actInst.activityInstanceId, activityEndState);
                        dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, actInst.activityInstanceId, activityEndState);

                        ni = new NotificationInfo();
                        aind = new AINotificationData();
                        aind.eventType = NotificationTypeEnum.StateChange.value();
                        aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                        aind.activityInstanceId = actInst.activityInstanceId;
                        aind.processInstanceId = actInst.processInstanceId;
                        aind.activityInstanceState = activityEndState;
                        ni.data = aind;
                        notificationsToSend.addElement(ni);

                        // A null responsibles array is an error, while an empty array means the
                        // activity has no work items to remove.
                        if ((responsibles = dbs.getActivityResponsibles(actInst.activityInstanceId)) == null)
                            throw new ServerOperationFailed(ErrorMessage.IDENTIFICATION_FAILED_ACTIVITY_ASSIGNEES,"Activity Responsibles");

                        for (int k=0;k<responsibles.length;k++){
                            // The work item is read before it is deleted so its id, template and
                            // definition label can go into the Delete notification.
                            WorkItemStruct wiStruct = dbs.getWorkItem(actInst.activityInstanceId, responsibles[k]);
                            dbs.deleteWorkItem(actInst.activityInstanceId, responsibles[k]);

                            ni = new NotificationInfo();
                            nd = new WINotificationData();
                            nd.eventType = NotificationTypeEnum.Delete.value();
                            nd.eventClass = NotificationClassEnum.WorkItem.value();
                            nd.activityInstanceId = actInst.activityInstanceId;
                            nd.processInstanceId = actInst.processInstanceId;
                            nd.workItemId = wiStruct.workItemId;
                            nd.activityLabel = actInst.activityLabel;
                            nd.processInstanceLabel = subProcInst.getLabel();
                            nd.processInstanceTitle = subProcInst.getTitle();
                            nd.responsible = responsibles[k];
                            nd.templateIdentifier = wiStruct.templateIdentifier;
                            nd.processDefinitionLabel = wiStruct.processDefinitionLabel;
                            nd.priority = subProcInst.getPriority();
                            ni.data = nd;

                            notificationsToSend.addElement(ni);

                        }

                        // Only activities flagged as having timers are checked; each of their
                        // timer instances is marked discarded so it no longer counts as pending.
                        if (ActivityFlags.hasTimers(actInst.flags)) {
                            Enumeration sElements = TimerEngine.getActivityTimers(actInst.activityInstanceId, dbs);
                            while (sElements != null && sElements.hasMoreElements()) {
                                TimedEvent tEvt = (TimedEvent) sElements.nextElement();
                                updateTIHandled(tEvt.timerInstanceId, EventHandledTypeEnum._Discarded,
                                      "abort:Remove ActivityTimerEvent", dbs);
                            }
                        }

                    } //end of looping thru the list of activities

                    // The event is marked handled for every process on the way; only the in-memory
                    // flag is set, not the history row.
                    event.isHandled = EventHandledTypeEnum._Handled;
                    Enumeration sElements = TimerEngine.getProcessTimers(subProcInst.getTWFElementId(), dbs);

                    while (sElements != null && sElements.hasMoreElements()) {
                        TimedEvent tEvt = (TimedEvent) sElements.nextElement();
                        updateTIHandled(tEvt.timerInstanceId, EventHandledTypeEnum._Discarded,
                          "abort:Remove ProcessTimerEvent", dbs);
                    }

                    // The state changes after activities, work items and timers are handled, and
                    // before the process notification reads getState.
                    subProcInst.setProcessState(processEndState);

                    NotificationInfo ni1 = new NotificationInfo();
                    PINotificationData nd1 = new PINotificationData();
                    nd1.eventType = NotificationTypeEnum.StateChange.value();
                    nd1.eventClass = NotificationClassEnum.ProcessInstance.value();
                    nd1.procInstId = subProcInst.getTWFElementId();
                    nd1.procInstLabel = subProcInst.getLabel();
                    nd1.procInstOwner = subProcInst.getCommaSeparatedOwners();
                    nd1.procInstState = (int)subProcInst.getState();
                    nd1.procInstInitiator = subProcInst.getInitiator();
                    nd1.priority = subProcInst.getPriority();
                    ni1.data = nd1;
                    notificationsToSend.addElement(ni1);
                    // A child is saved with updateForEnactment before it is unlocked; the main
                    // instance is left for the caller to save.
                    if (subProcInst != mainProcInst)
                    {
                        subProcInst.updateForEnactment();
                        subProcInst.unlockForEnactment();
                    }

                    // Any process in the hierarchy with a parent id of zero or more posts an end
                    // event to that parent. processEndState is always the aborted state here, so
                    // the type is always "__SubProcessAbort". A parent that cannot be found is
                    // logged as a warning and skipped.
                    if (subProcInst.getParentId() >= 0) {

                        ProcessInstanceER parentProcInst = null;
                        try {
                            parentProcInst = LookupService.getProcessInstance(subProcInst.getParentId());
                        } catch (Exception e) {
                            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESS_LOCATION_FAILED, e);
                            dLog.prn(DebugLog.WRN, sof);
                        }
                        if (parentProcInst != null) {

                            TWFEvent evt = new TWFEvent();
                            evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbs);
                            // The event is stored in history as new and also queued, and its
                            // producer is the process the abort started from, even when the sender
                            // is a child.
                            if (processEndState == ProcessInstanceStatesEnum._PisClosed)
                                evt.eventType = "__Complete";
                            else
                                evt.eventType = "__SubProcessAbort";
                            evt.eventCode = WFElement.DEFAULT_EVENT_CODE;
                            evt.eventData = WFElement.DEFAULT_BINARY_DATA;
                            evt.timeStamp = (new Date()).getTime();
                            evt.responsible = event.responsible;
                            evt.isHandled = EventHandledTypeEnum._New;
                            evt.producerType = WFElement.METATYPE_PROCESS;
                            evt.producerId = event.processInstanceId;
                            evt.consumerType = WFElement.METATYPE_PROCESS;
                            evt.consumerId = subProcInst.getParentId();
                            evt.processInstanceId = subProcInst.getParentId();
                            evt.updateDBObj();
                            dbs.createHistory(evt.getDBObj());

                            eventsToPost.addElement(evt);
                        }
                    }
                }//end of composite activities iteration

                processesToAbort = tempProcessesToAbort;
            }//end of processes hierarchy iteration

            // Notifications and events collected across the whole hierarchy are added to the
            // result only after every level has been handled.
            for (int k=0;k<notificationsToSend.size(); k++)
            {
                enactmentResult.addNotificationEvent((NotificationInfo)notificationsToSend.elementAt(k));
            }
            int newEventsCount = eventsToPost.size();
            if (newEventsCount > 0) {
                for (int k=0;k<eventsToPost.size();k++)
                    enactmentResult.addEnactmentEvent((TWFEvent)eventsToPost.elementAt(k));
            }
        }catch (Exception e) {
            // The stack trace is logged before the failure is wrapped and logged a second time as
            // an error.
            dLog.prnEx(e,"abort");
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
            dLog.prn(DebugLog.ERR, "abort: " + sof);
            throw sof;
        }
        finally{
            procInst = null;
        }

        return enactmentResult;
    }

    /**
     * Handle the events notifying that a subprocess has finished.
     *
     * @param event The event that has happened.
     * @access private.
     */
    private EventSet handleSubProcessCloseEvent(TWFEvent event, EventSet enactmentResult, DbServiceSR dbs, boolean aborted) throws ServerOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("handleSubProcessCloseEvent(event)");

        ProcessInstanceER procInst = null;

        try {
            procInst = event.procInst;
            // find the activity waiting on the sub process that produced the event
            long subProcActId = -1;
            // The waiting activity is found by matching its subProcessInstanceId with the producer
            // of this event, which is the child process that ended.
            ActivityInstanceStruct[] ais = procInst.getActivities();
            for(int i = 0; i< ais.length; i++){
                    ActivityInstanceStruct actInstStruct = ais[i];
                    if(actInstStruct.state == ActivityInstanceStatesEnum.WaitingOnSubProcess.value()){
                            actInstStruct = dbs.getActivityInstance(actInstStruct.activityInstanceId);
                            // The comparison uses a fresh copy from the database, and the search
                            // stops at the first match.
                            if(actInstStruct.subProcessInstanceId == event.producerId){
                                    subProcActId = actInstStruct.activityInstanceId;
                                    break;
                            }
                    }
          }

            ActivityInstanceStruct actInst = null;
            ActivityType actType = null;
            // With no waiting activity matching the child, the history row keeps the event's
            // current handled value and the result is returned unchanged.
            if(subProcActId < 0){
                    updatePFHandledInEventHistory(event,event.isHandled,"subProcId < 0", dbs);
                    return enactmentResult;
            }
            // errorMsg changes step by step, but only its last value is used, as the trace text
            // passed to updatePFHandledInEventHistory.
            String errorMsg;
            TWFEvent evt = new TWFEvent();

            errorMsg = "Did not find activity in process instance, Id : " + subProcActId;
            actInst = procInst.getActivityInstance(subProcActId);
            errorMsg = "Did not find activity definition";
            actType = (ActivityType) activityTypes.get(new Long(actInst.typeId));
            if (actType == null) {
                throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_ACTIVITY_TYPE,"activity type");
            }
            errorMsg = "Failed to get History Id value";
            // The forwarded event gets its own history id; its type matches the incoming one,
            // "__Complete" or "__SubProcessAbort", depending on the aborted flag.
            evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbs);
            errorMsg = "Sub-Process activity failed to handle event";
            if (aborted)
                evt.eventType = "__SubProcessAbort";
            else
                evt.eventType = "__Complete";
            evt.eventCode = WFElement.DEFAULT_EVENT_CODE;
            evt.eventData = WFElement.DEFAULT_BINARY_DATA;
            evt.timeStamp = (new Date()).getTime();
            evt.responsible = event.responsible;
            evt.isHandled = EventHandledTypeEnum._New;
            evt.producerType = WFElement.METATYPE_PROCESS;
            // The producer is this process (the incoming consumerId), and the consumer is the
            // waiting activity, so the activity handler sees the event as coming from its own
            // process.
            evt.producerId = event.consumerId;
            evt.consumerType = WFElement.METATYPE_ACTIVITY;
            evt.consumerId = subProcActId;
            evt.processInstanceId = event.consumerId;
            evt.updateDBObj();
            dbs.createHistory(evt.getDBObj());
            evt.procInst = event.procInst;

            // The activity handler's result replaces enactmentResult instead of being merged into
            // it.
            enactmentResult = actType.handleEvent(evt, dbs);
            errorMsg = "Could not update history for event";
            // isHandled is read after the handler ran, so the history row stores whatever state
            // the handler left on the event.
            updatePFHandledInEventHistory(evt, evt.isHandled,errorMsg,dbs);
        }catch (Exception e) {
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
                dLog.prn(DebugLog.ERR, "handleSubProcessCloseEvent: " + sof);
                throw sof;
        }
        finally{
            procInst = null;
        }
        return enactmentResult;
    }


    /**
     * Suspend the process.
     *
     * @param event The event that has happened.
     * @access private.
     */
    private EventSet suspend(TWFEvent event, EventSet enactmentResult, DbServiceSR dbs) throws ServerOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("suspend(), processInstanceId : " + event.processInstanceId);

        // changeProcessState picks the target states from eventType, so this wrapper only adds a
        // trace line.
        return changeProcessState(event, enactmentResult, dbs);
    }

    /**
     * Resume the suspended process.
     *
     * @param event The event that has happened.
     * @access private.
     */
    private EventSet resume(TWFEvent event, EventSet enactmentResult, DbServiceSR dbs) throws ServerOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("resume(), processInstanceId : " + event.processInstanceId);

        // Like suspend, it only traces; the "__Resume" eventType makes changeProcessState restore
        // states and repost held events.
        return changeProcessState(event, enactmentResult, dbs);
    }

    /**
     * Change the state of the process and its sub processes for a resume,
     * suspend or terminate event.
     *
     * @param event the event.
     */
    public EventSet changeProcessState(TWFEvent event, EventSet enactmentResult, DbServiceSR dbs) throws ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("changeProcessState(event) : " + event.eventType);

        ProcessInstanceER procInst = null;

        // Five target states are chosen from the event type below; a "__Terminate" event also
        // names the activity to put in error through errorActivityInsId.
        int newProcessState = -1;
        int newRunningActivityState = -1;
        int newWorkItemState = -1;
        int newSubProcessActivityState = -1;
        int newErrorActivityState = -1;
        long errorActivityInsId = -1;

        // Resume tells waiting activities from plain running ones only by subProcessInstanceId
        // below, so an activity with a child goes back to WaitingOnSubProcess and one without
        // becomes active. Error activities become inactive and lose their work items.
        if (event.eventType.equals("__Resume")) {
            newProcessState = ProcessInstanceStatesEnum._PisRunning;
            newRunningActivityState = ActivityInstanceStatesEnum._AisActive;
            newWorkItemState = WorkItemStatesEnum._Active;
            newSubProcessActivityState = ActivityInstanceStatesEnum._WaitingOnSubProcess;
            newErrorActivityState = ActivityInstanceStatesEnum._AisInactive;
        } else if (event.eventType.equals("__Suspend")) {
            newProcessState = ProcessInstanceStatesEnum._PisSuspend;
            newRunningActivityState = ActivityInstanceStatesEnum._AisSuspended;
            newWorkItemState = WorkItemStatesEnum._Suspended;
            newSubProcessActivityState = ActivityInstanceStatesEnum._AisSuspended;
            newErrorActivityState = ActivityInstanceStatesEnum._AisError;
        } else if (event.eventType.equals("__Terminate")) {
            newProcessState = ProcessInstanceStatesEnum._PisError;
            newRunningActivityState = ActivityInstanceStatesEnum._AisSuspended;
            newWorkItemState = WorkItemStatesEnum._Suspended;
            newSubProcessActivityState = ActivityInstanceStatesEnum._AisSuspended;
            newErrorActivityState = ActivityInstanceStatesEnum._AisError;
            errorActivityInsId = event.consumerId;
        }

        NotificationInfo ni;
        WINotificationData nd;
        AINotificationData aind;

        Vector notificationsToSend = new Vector();
        Vector eventsToPost = new Vector();
        procInst = event.procInst;

        // sub processes found on the way are handled as well
        Vector processesToHandle = new Vector();
        // The same breadth-first walk as in abort: each level's children are collected in
        // tempProcesses and handled on the next pass.
        processesToHandle.addElement(procInst);
        ProcessInstanceER mainProcInst = event.procInst;

        boolean isChildProcess = false;
        try {
            while (processesToHandle.size() > 0) {
                Vector tempProcesses = new Vector();
                for (int j = 0; j < processesToHandle.size(); j++) {

                    procInst = (ProcessInstanceER) processesToHandle.elementAt(j);
                    // The main process is the only one on the first level, so every later process
                    // is a child. Each child must be locked, and from then on isChildProcess stays
                    // true.
                    if (procInst.getTWFElementId() != mainProcInst.getTWFElementId())
                    {
                        if (!procInst.lockForEnactment()) {
                            throw new ServerOperationFailed(ErrorMessage.LOCKED_ENACMENT_OPERATION_FAILED, "lock process for enactment");
                        }
                        isChildProcess = true;
                        // Children of a terminated process are suspended instead of put in error;
                        // only the main process, handled first, gets the error state.
                        if(newProcessState == ProcessInstanceStatesEnum._PisError)
                            newProcessState = ProcessInstanceStatesEnum._PisSuspend;
                    }
                    // The struct's activity states and data set bytes are edited in place as the
                    // loop goes, while the activity objects from getActivityInstance get the same
                    // states.
                    ProcessInstanceStruct procInstStruct = procInst.getAllDetails(null);

                    ni = null;
                    nd = null;
                    aind = null;

                    ActivityInstanceStruct actInst = null;

                    String[] responsibles = null;
                    WorkItemStruct wiStruct = null;

                    for (int i=0;i<procInstStruct.activities.length; i++) {

                        // This branch runs first, so an error activity or the terminating activity
                        // is handled even if it is inactive. All its work items are deleted with
                        // Delete notifications, and continue skips the normal handling.
                        if (procInstStruct.activities[i].state == ActivityInstanceStatesEnum._AisError
                                || (procInstStruct.activities[i].activityInstanceId == errorActivityInsId))
                                {
                                    procInstStruct.activities[i].state = newErrorActivityState;
                                    actInst = procInst.getActivityInstance(
                                            procInstStruct.activities[i].activityInstanceId);
                                    if (actInst == null) {
                                            throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_INSTANCE,"activity");
                                    }
                                    actInst.state = newErrorActivityState;

                                dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, actInst.activityInstanceId, actInst.state);


                                NotificationInfo aiNi = new NotificationInfo();
                                aind = new AINotificationData();
                                aind.eventType = NotificationTypeEnum.StateChange.value();
                                aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                                aind.activityInstanceId = actInst.activityInstanceId;
                                aind.processInstanceId = actInst.processInstanceId;
                                aind.activityInstanceState = actInst.state;
                                aiNi.data = aind;
                                aiNi.serializedData = new byte[0];
                                aiNi.serializedData = AINotificationData.convertToByteArray(aind);
                                notificationsToSend.addElement(aiNi);

                                // The work items are read before the bulk delete so each
                                // notification can carry its id, labels and responsible.
                                WorkItemStruct[] wiStructs = dbs.getActivityWorkItems(actInst.activityInstanceId);
                                dbs.deleteActivityWorkItems(actInst.activityInstanceId);

                                for( int m=0; m< wiStructs.length; m++)

                                    {
                                        NotificationInfo wiNi = new NotificationInfo();
                                        WINotificationData wiNd = new WINotificationData();
                                        wiNd.eventType = NotificationTypeEnum.Delete.value();
                                        wiNd.eventClass = NotificationClassEnum.WorkItem.value();
                                        wiNd.activityInstanceId  = wiStructs[m].activityInstanceId;
                                        wiNd.processInstanceId = wiStructs[m].processInstanceId;
                                        wiNd.workItemId = wiStructs[m].workItemId;
                                        wiNd.activityLabel = wiStructs[m].label;
                                        wiNd.processInstanceLabel = wiStructs[m].processInstanceLabel;
                                        wiNd.processInstanceTitle = wiStructs[m].processInstanceTitle;
                                        wiNd.responsible = wiStructs[m].responsible;
                                        wiNd.priority = wiStructs[m].priority;
                                        wiNi.data = wiNd;
                                        wiNi.serializedData = new byte[0];
                                        wiNi.serializedData = WINotificationData.convertToByteArray(wiNd);

                                        notificationsToSend.addElement(wiNi);
                                    }
                                // An error activity never reaches the sub-process or work item
                                // state handling below.
                                continue;
                        }

                        // Closed, aborted and inactive activities are left as they are by a
                        // suspend, resume or terminate.
                        if (procInstStruct.activities[i].state == ActivityInstanceStatesEnum._AisClosed
                                    || procInstStruct.activities[i].state == ActivityInstanceStatesEnum._AisAborted
                                    || procInstStruct.activities[i].state == ActivityInstanceStatesEnum._AisInactive ) {
                            continue;
                        }

                        // Any remaining activity linked to a child process puts the child on the
                        // next level, whatever its own state; a child id that cannot be found
                        // fails the whole change.
                        if (procInstStruct.activities[i].subProcessInstanceId != -1) {
                            long subProcInstId = procInstStruct.activities[i].subProcessInstanceId;
                            ProcessInstanceER subProcInst = null;
                            subProcInst = ls.getProcessInstance(subProcInstId);
                            if (subProcInst == null) {
                                throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_THE_SUBPROCESS,"subProcess");
                            }
                            tempProcesses.addElement(subProcInst);
                            procInstStruct.activities[i].state = newSubProcessActivityState;
                            actInst = procInst.getActivityInstance(
                                    procInstStruct.activities[i].activityInstanceId);
                            if (actInst == null) {
                                throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_INSTANCE,"activity");
                            }
                            actInst.state = newSubProcessActivityState;
                        }else
                        {
                            // Activities with no child take the running-activity target state, for
                            // example AisSuspended on a suspend and AisActive on a resume.
                            procInstStruct.activities[i].state = newRunningActivityState;
                            actInst = procInst.getActivityInstance(
                                    procInstStruct.activities[i].activityInstanceId);
                            if (actInst == null) {
                                throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_INSTANCE,"activity");
                            }
                            actInst.state = newRunningActivityState;
                        }

                        // The database row gets the same state as the in-memory activity.
                        dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, actInst.activityInstanceId, actInst.state);

                        ni = new NotificationInfo();
                        aind = new AINotificationData();
                        aind.eventType = NotificationTypeEnum.StateChange.value();
                        aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                        aind.activityInstanceId = actInst.activityInstanceId;
                        aind.processInstanceId = actInst.processInstanceId;
                        aind.activityInstanceState = actInst.state;
                        ni.data = aind;
                        ni.serializedData = new byte[0];
                        ni.serializedData = AINotificationData.convertToByteArray(aind);
                        notificationsToSend.addElement(ni);

                        // Unlike abort, work items are kept and only change state; a null
                        // responsibles array is an error.
                        if ( ((responsibles =
                        dbs.getActivityResponsibles(actInst.activityInstanceId)) == null )) {
                                throw new ServerOperationFailed(ErrorMessage.IDENTIFICATION_FAILED_ACTIVITY_ASSIGNEES,"Activity Responsibles");
                        }

                        for (int k=0;k<responsibles.length;k++) {

                            wiStruct = dbs.getWorkItem(actInst.activityInstanceId, responsibles[k]);

                            // Each responsible's work item is moved to the target work item state,
                            // for example Suspended on a suspend.
                            dbs.setWorkItemState(wiStruct.workItemId, newWorkItemState);

                            ni = new NotificationInfo();
                            nd = new WINotificationData();
                            nd.eventType = NotificationTypeEnum.StateChange.value();
                            nd.eventClass = NotificationClassEnum.WorkItem.value();
                            nd.activityInstanceId  = actInst.activityInstanceId;
                            nd.processInstanceId = actInst.processInstanceId;
                            nd.workItemId = wiStruct.workItemId;
                            nd.workItemState = newWorkItemState;
                            nd.activityLabel = wiStruct.label;
                            nd.processInstanceLabel = procInst.getLabel();
                            nd.processInstanceTitle = procInst.getTitle();
                            nd.responsible = responsibles[k];
                            nd.priority = procInst.getPriority();
                            ni.data = nd;
                            ni.serializedData = new byte[0];
                            ni.serializedData = WINotificationData.convertToByteArray(nd);
                            notificationsToSend.addElement(ni);

                        }
                    }

            // reset the process-exception data item of a terminated process
            if(procInstStruct.state == ProcessInstanceStatesEnum._PisError){
                // procInstStruct was read before the state update, so this clears the stored
                // "_ProcessException" text when the process was in error before the change, for
                // example on a resume after a terminate. Only the struct's data set bytes are
                // changed here.
                NameValueSet nvs = NameValueSet.convertFromByteArray(procInstStruct.dataSet.value);
                if (nvs.get("_ProcessException") != null) {
                    nvs.modify("_ProcessException", "", DataTypeEnum._DtString);
                    procInstStruct.dataSet.value = NameValueSet.convertToByteArray(nvs);
                }
            }

                    // set process state
                    // (one put in error gets its closed time first, as a closed or aborted one)
                    if (newProcessState == ProcessInstanceStatesEnum._PisError && procInstStruct.closedTime <= 0) procInst.setClosedTime(System.currentTimeMillis());
                    // For a first error state, the closed time is set just before this write, and
                    // only if none was recorded yet.
                    dbs.updatePFState(DbObjectTypeEnum.ProcessInstance, procInstStruct.processInstanceId, newProcessState);

                    // re-post the events held back while the process was suspended
                    if(event.eventType.equals("__Resume")){
                            // Each held event's history row is set back to new before it is
                            // queued, so the dispatcher handles it as a fresh event.
                            HistoryStruct[] procEvents = dbs.getProcessHistory(procInstStruct.processInstanceId);
                            for( int l=0; l< procEvents.length; l++ ){
                                    if(procEvents[l].isHandled == EventHandledTypeEnum._Suspended){
                                            dbs.updatePFisHandled(DbObjectTypeEnum.History, procEvents[l].historyId , EventHandledTypeEnum._New );
                                            eventsToPost.addElement(procEvents[l]);
                                    }
                            }
                    }


                    // The in-memory state is set after the database write, and the notification
                    // below reads it back with getState.
                    procInst.setProcessState(newProcessState);

                    NotificationInfo ni1 = new NotificationInfo();
                    PINotificationData nd1 = new PINotificationData();
                    nd1.eventType = NotificationTypeEnum.StateChange.value();
                    nd1.eventClass = NotificationClassEnum.ProcessInstance.value();
                    nd1.procInstId = procInst.getTWFElementId();
                    nd1.procInstLabel = procInst.getLabel();
                    nd1.procInstOwner = procInst.getCommaSeparatedOwners();
                    nd1.procInstState = (int)procInst.getState();
                    nd1.procInstInitiator = procInst.getInitiator();
                    nd1.priority = procInst.getPriority();
                    ni1.data = nd1;
                    ni1.serializedData = new byte[0];
                    ni1.serializedData = PINotificationData.convertToByteArray(nd1);

                    notificationsToSend.addElement(ni1);


                    // Only children were locked in this loop, so only they are unlocked.
                    if (procInst.getTWFElementId() != mainProcInst.getTWFElementId()){
                        procInst.unlockForEnactment();
                        }

                    /*so that the client can again get the sequenceId of the process after resuming or suspending.
                      sending sequenceId value =-100 because , in this method we  do not get the sequenceId of the process.*/
                    if(isChildProcess){
                        // isChildProcess is false only while the main process is handled, so every
                        // child gets a sequence-id notification and the main process never does.
                        SQNotificationData sqnd = new SQNotificationData();
                        sqnd.eventType = NotificationTypeEnum.Modify.value();
                        sqnd.eventClass = NotificationClassEnum.SequenceId.value();
                        sqnd.procInstId = procInst.getTWFElementId();
                        sqnd.sequenceId = -100;
                        sqnd.objectType = NotificationClassEnum.ProcessInstance.value();
                        enactmentResult.addSQEvent(sqnd);
                    }

                } //End of for loop

                // The next pass handles the children found on this level; the loop ends when a
                // level has none.
                processesToHandle = tempProcesses;

            }//end of processes hierarchy iteration

            // A synthetic event from terminate has historyId -1, so it gets no history update
            // here.
            event.isHandled = EventHandledTypeEnum._Handled;
            if (event.historyId != -1)
                dbs.updatePFisHandled(DbObjectTypeEnum.History, event.historyId, event.isHandled);

            // Notifications from every level are added at the end, in the order they were
            // collected.
            for(int k=0; k<notificationsToSend.size(); k++){
                NotificationInfo tmpNi = (NotificationInfo)notificationsToSend.elementAt(k);
                enactmentResult.addNotificationEvent(tmpNi);
            }

            // Held events from every process resumed in the hierarchy are turned into enactment
            // events together.
            if(eventsToPost.size() > 0){
                convertToEvents(eventsToPost, enactmentResult);
            }

        }catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
            dLog.prn(DebugLog.ERR, "changeProcessState: " + sof);
            throw sof;
        }
        finally{
            procInst = null;
        }
        return enactmentResult;
    }


    /**
     * Each element must be a HistoryStruct, or copyInto fails with ArrayStoreException; every
     * struct becomes one TWFEvent added to the result's enactment events, in Vector order.
     */
    private void convertToEvents(Vector eventsToPost, EventSet enactmentResult) throws Exception{
           if (DebugLog.TRACE_INF) dLog.prn("convertToEvents()");
        TWFEvent[] events = null;
        // The array is sized from the Vector, so an empty Vector adds nothing.
        HistoryStruct[] expiredStruct = new HistoryStruct[eventsToPost.size()];
        eventsToPost.copyInto(expiredStruct);
        if(expiredStruct!= null && expiredStruct.length >0){
            int numEvents = expiredStruct.length;
            for(int i = 0; i<numEvents; i++){
                enactmentResult.addEnactmentEvent(new TWFEvent(expiredStruct[i]));
            }
        }
    }

    /**
     * End the process with the given state
     *
     * @param event the event.
     */
    private EventSet endProcess(TWFEvent event, EventSet enactmentResult, int processEndState, DbServiceSR dbs) throws ServerOperationFailed
    {
      if (DebugLog.TRACE_INF) dLog.prn("endProcess(event, processEndState) : " + event.eventType + ", " + processEndState);

      ProcessInstanceER procInst = null;
      // Open activities are closed, except that active ones become inactive.
      int activityEndState = ActivityInstanceStatesEnum._AisClosed;
      try{

            procInst = event.procInst;

	        NotificationInfo ni = null;
    	    WINotificationData nd = null;
	        AINotificationData aind = null;

	        ActivityInstanceStruct actInst = null;
    	    String[] responsibles = null;
            // Only activities of this process are walked; a child is ended through its own abort
            // call, not walked here.
            ActivityInstanceStruct[] ais = procInst.getActivities();

	        for (int i=0;i<ais.length;i++) {
                actInst = ais[i];

				// Ignore activities that are completed or aborted already
			   if (actInst.state == ActivityInstanceStatesEnum._AisClosed ||
									actInst.state == ActivityInstanceStatesEnum._AisAborted ||
									actInst.state == ActivityInstanceStatesEnum._AisInactive)
				   continue;

				// A waiting activity's child is aborted with the child's own abort(), and its
				// returned EventSet is merged into this result; a child id that cannot be found
				// fails the whole end.
				if (actInst.state == ActivityInstanceStatesEnum._WaitingOnSubProcess) {
					long subProcInstId = actInst.subProcessInstanceId;

					if (subProcInstId > 0) {
						ProcessInstanceER subProcInst = null;

                		//get the sub process
                		subProcInst = ls.getProcessInstance(subProcInstId);
                		if (subProcInst == null)
                    		throw new ServerOperationFailed(ErrorMessage.COULD_NOT_FIND_THE_SUBPROCESS,"subProcess");

                		//force abort
                		enactmentResult = upDateEventSet(enactmentResult, subProcInst.abort());
	                }
				}
				// Example: an active activity becomes AisInactive, while a suspended or waiting
				// one becomes AisClosed.
				int aiState = actInst.state;
				if (aiState == ActivityInstanceStatesEnum._AisActive)
					aiState = ActivityInstanceStatesEnum._AisInactive;
				else
					aiState = activityEndState;

                // The state is set on the instance only; the notification below reports the same
                // value.
                procInst.setActivityState(actInst.activityInstanceId, aiState);

		        ni = new NotificationInfo();
    		    aind = new AINotificationData();
        		aind.eventType = NotificationTypeEnum.StateChange.value();
	    	    aind.eventClass = NotificationClassEnum.ActivityInstance.value();
    	    	aind.activityInstanceId = actInst.activityInstanceId;
	          	aind.processInstanceId = actInst.processInstanceId;
    	      	aind.activityInstanceState = aiState;
        		ni.data = aind;
	        	enactmentResult.addNotificationEvent(ni);

    	        // A null responsibles array is an error; every work item of each open activity is
    	        // deleted with a Delete notification.
    	        if ((responsibles = dbs.getActivityResponsibles(actInst.activityInstanceId)) == null)
		            throw new ServerOperationFailed(ErrorMessage.IDENTIFICATION_FAILED_ACTIVITY_ASSIGNEES,"Activity Responsibles");

        		for (int j=0;j<responsibles.length;j++) {
					WorkItemStruct wiStruct = dbs.getWorkItem(actInst.activityInstanceId, responsibles[j]);
					dbs.deleteWorkItem(actInst.activityInstanceId, responsibles[j]);

                    ni = new NotificationInfo();
	                nd = new WINotificationData();
    	            nd.eventType = NotificationTypeEnum.Delete.value();
        	        nd.eventClass = NotificationClassEnum.WorkItem.value();
            	    nd.activityInstanceId = actInst.activityInstanceId;
                	nd.processInstanceId = actInst.processInstanceId;
	                nd.workItemId = wiStruct.workItemId;
    	            nd.activityLabel = actInst.activityLabel;
        	        nd.processInstanceLabel = procInst.getLabel();
            	    nd.processInstanceTitle = procInst.getTitle();
                	nd.responsible = responsibles[j];
                	nd.priority = procInst.getPriority();
                	nd.templateIdentifier = wiStruct.templateIdentifier;
					nd.processDefinitionLabel = wiStruct.processDefinitionLabel;
            	    ni.data = nd;
                	enactmentResult.addNotificationEvent(ni);
        	    }

                 // Timers of flagged activities are marked discarded so they no longer count as
                 // pending once the process has ended.
                 if (ActivityFlags.hasTimers(actInst.flags)) {
                   Enumeration sElements = TimerEngine.getActivityTimers(actInst.activityInstanceId, dbs);
                   while (sElements != null && sElements.hasMoreElements()) {
                       TimedEvent tEvt = (TimedEvent) sElements.nextElement();
                       updateTIHandled(tEvt.timerInstanceId, EventHandledTypeEnum._Discarded,
                         "endProcess:Remove ActivityTimerEvent",dbs);
                   }
               }

            }

            // Only the in-memory handled flag is set; the history row is left to the caller.
            event.isHandled = EventHandledTypeEnum._Handled;

            // A non-blank parentProcessURI lists remote observers and takes the place of the local
            // parent event; a process with observers posts no local parent event.
            ProcessInstanceStruct procInstStruct = procInst.getAllDetails(null);
            if(procInstStruct.parentProcessURI!=null && procInstStruct.parentProcessURI.trim().length()!=0){
                    // identify protocol URIs using protocol prefix
                    procInstStruct.parentProcessURI.indexOf(",");
                    // Tokens are split on commas, and the 5-character prefix is cut off. Example:
                    // "swap:X,asap:Y" calls sendSwapComplete with "X" and sendAsapComplete with
                    // "Y"; a token with any other prefix is logged and skipped.
                    StringTokenizer st = new StringTokenizer(procInstStruct.parentProcessURI, ",");
                    while (st.hasMoreTokens()) {
                            String uri = st.nextToken();
                            dLog.prn(DebugLog.WRN, "Observer URI = " + uri);
                            // A failed POST throws and ends endProcess with an error before the
                            // process state is set, so tokens after it are not sent.
                            if (uri.startsWith("swap:")) {
                                    sendSwapComplete(uri.substring(5), procInstStruct, procInst, event);
                            }else if (uri.startsWith("asap:")) {
                                    ProcessDefinitionER procDef = ls.getProcessDefinition(procInstStruct.processDefinitionId);
                                    sendAsapComplete(uri.substring(5), procInstStruct, procInst, procDef, event);
                            }
                    }
            }
            else if (procInst.getParentId() >= 0) {                     //send complete events on the queue

				// only send the close event if the parent process still exists
				boolean sendCloseEvt = false;
				// The lookup only checks that the parent exists; if it throws, the close event is
				// skipped and a warning is logged instead of failing the end.
				try {
					ls.getProcessInstance(procInst.getParentId());

					sendCloseEvt = true;
				} catch (Exception ex){
					sendCloseEvt = false;
					ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DONOT_SEND_SUBPROCESS_CLOSE_EVENT, ex);
					dLog.prn(DebugLog.WRN, sof);
				}

				if (sendCloseEvt) {
					TWFEvent evt = new TWFEvent();
					evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbs);
					// A close passes the closed state and gets "__Complete"; any other end state
					// sends "__SubProcessAbort" to the parent.
					if (processEndState == ProcessInstanceStatesEnum._PisClosed)
						evt.eventType = "__Complete";
					else
						evt.eventType = "__SubProcessAbort";
					evt.eventCode = WFElement.DEFAULT_EVENT_CODE;
					evt.eventData = WFElement.DEFAULT_BINARY_DATA;
					evt.timeStamp = (new Date()).getTime();
					evt.responsible = event.responsible;
					evt.isHandled = EventHandledTypeEnum._New;
					evt.producerType = WFElement.METATYPE_PROCESS;
					evt.producerId = event.processInstanceId;
					evt.consumerType = WFElement.METATYPE_PROCESS;
					evt.consumerId = procInst.getParentId();
					evt.processInstanceId = procInst.getParentId();
					evt.updateDBObj();
					dbs.createHistory(evt.getDBObj());

					enactmentResult.addEnactmentEvent(evt);
				}
            }

            // The state is set after the completion messages are sent or queued, and the process
            // notification reads it back with getState.
            procInst.setProcessState(processEndState);

            NotificationInfo ni1 = new NotificationInfo();
            PINotificationData nd1 = new PINotificationData();
            nd1.eventType = NotificationTypeEnum.StateChange.value();
            nd1.eventClass = NotificationClassEnum.ProcessInstance.value();
            nd1.procInstId = procInst.getTWFElementId();
            nd1.procInstLabel = procInst.getLabel();
            nd1.procInstOwner = procInst.getCommaSeparatedOwners();
            nd1.procInstState = (int)procInst.getState();
            nd1.procInstInitiator = procInst.getInitiator();
            nd1.priority = procInst.getPriority();
            ni1.data = nd1;
            enactmentResult.addNotificationEvent(ni1);
            long procId = -1;
            procId = procInst.getTWFElementId();

            // Process timers are discarded only for a valid id and when the instance flags say it
            // has timers, and then the instance's timer list is cleared.
            if(procId>=0 && ProcessFlags.hasTimers(procInst.getFlags())){
                    Enumeration sElements = TimerEngine.getProcessTimers(procId,dbs);

                    int count=0;
                    while (sElements != null && sElements.hasMoreElements()) {
                            TimedEvent tEvt = (TimedEvent) sElements.nextElement();
                            updateTIHandled(tEvt.timerInstanceId,
                                            EventHandledTypeEnum._Discarded,
                                            "endProcess: Remove ProcessTimerEvent",
                                            dbs);
                            ++count;
                    }

                    procInst.setProcessTimers(null);
          }

	     }catch(Exception e){
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
            dLog.prn(DebugLog.ERR, "endProcess: " + sof);
            throw sof;
      }
      finally {
          procInst = null;
      }
      return enactmentResult;
    }

    /*
     * Sends an ASAP completed request for the finished process.
     * @param uri
     * @param procInstStruct
     */
    private void sendAsapComplete(String uri, ProcessInstanceStruct procInstStruct,
        ProcessInstanceER procInst, ProcessDefinitionER procDef,
        TWFEvent event) throws ServerOperationFailed

    {

        try {

            // Construct a URL from the URI received
            URL url = new URL(uri);
            // The observer URI is used as the endpoint for the completion request.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // here set the authentication
            conn.setRequestProperty("Accept","text/xml");
            Base64.Encoder encoder = Base64.getEncoder();

            // Basic authentication uses the configured linkage user name and password joined by a
            // colon and Base64-encoded from UTF-8 bytes; the same pair is used for SWAP.
            String userPass = BaseSystemEnvironment.vSwapLinkageUserName + ":" + BaseSystemEnvironment.vSwapLinkagePassword;

            String base64UserPass = encoder.encodeToString(userPass.getBytes("UTF-8"));
            conn.setRequestProperty("Authorization","Basic "+base64UserPass);
           // end set the authentication

            conn.setRequestProperty("SOAPAction","\"\"");
            // SOAPAction is set to an empty quoted string, and the body is sent as UTF-8 XML.
            conn.setRequestProperty("Content-Type","text/xml; charset=utf-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);


            // Construct a DOM Document to contain the XML request document
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // The builder is namespace aware, yet the namespace declarations are also set as plain
            // attributes so the serializer writes the env and as prefixes on the envelope.
            docFactory.setNamespaceAware(true);
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            Document doc = builder.newDocument();

            // create the Envelope tag
            Element envelopeTag = doc.createElementNS(soapUri, soapPrefix + "Envelope");
            // Both prefixes are declared on the root, so child elements made with createElement
            // and a prefixed name still resolve when read back.
            envelopeTag.setAttribute(asapNSattr, asapUri);
            envelopeTag.setAttribute(soapNSattr, soapUri);
            doc.appendChild(envelopeTag);

            // create the Header tag
            Element headerTag = doc.createElement(soapPrefix + "Header");
            // The header and the later body are plain elements named with the env prefix.
            envelopeTag.appendChild(headerTag);

            // create the Request tag
            Element requestTag = doc.createElementNS(asapUri, asapPrefix + "Request");
            headerTag.appendChild(requestTag);


            // create the SenderKey tag
            String senderUri = BaseSystemEnvironment.vServerEMailBaseURL + "ProcInst.jsp?pid=" + procInstStruct.processInstanceId;
            Element senderKeyTag = doc.createElement(asapPrefix + "SenderKey");
            senderKeyTag.appendChild(doc.createTextNode(senderUri));
            requestTag.appendChild(senderKeyTag);

            // create the ReceiverKey tag
            Element receiverKeyTag = doc.createElement(asapPrefix + "ReceiverKey");
            // The receiver key echoes the observer URI the request is posted to.
            receiverKeyTag.appendChild(doc.createTextNode(uri));
            requestTag.appendChild(receiverKeyTag);

            // create the ResponseRequired tag
            Element responseRequiredTag = doc.createElement(asapPrefix + "ResponseRequired");
            // "Yes" asks the observer for a response, which is parsed below for a SOAP fault.
            responseRequiredTag.appendChild(doc.createTextNode("Yes"));
            requestTag.appendChild(responseRequiredTag);


            // create the Body tag
            Element bodyTag = doc.createElement(soapPrefix + "Body");
            envelopeTag.appendChild(bodyTag);

            // create the CompletedRq tag
            Element completedRqTag = doc.createElementNS(asapUri, asapPrefix + "CompletedRq");
            bodyTag.appendChild(completedRqTag);

            // create the InstanceKey tag
            Element instanceKeyTag = doc.createElement(asapPrefix + "InstanceKey");
            instanceKeyTag.appendChild(doc.createTextNode(senderUri));
            completedRqTag.appendChild(instanceKeyTag);

            // create the ResultData tag
            String rdsUri = BaseSystemEnvironment.vServerEMailBaseURL + "resultData.jsp?pdid=" + procInstStruct.processDefinitionId;
            // Every result item is a child of ResultData, whose pd namespace points at the result
            // data page for this process definition id.
            Element resultDataTag = doc.createElement(asapPrefix + "ResultData");
            resultDataTag.setAttribute(iflowNSattr, rdsUri);
            completedRqTag.appendChild(resultDataTag);

            // Create the result data elements
            ProcessDefinitionStruct pds = procDef.getAllDetails();
            // The definition's data set gives the order and names of the result items, and values
            // come from the instance.
            DataSetDefinitionElementStruct[] planDataItems = pds.dataset.elements;
            AVLElement[] piDataItems = procInst.getAllProcessDataSetElements(null);

            for (int i=0; i<planDataItems.length; i++)
            {
                String dataItemName = planDataItems[i].name;
                AVLElement dataItem = null;

                // A linear search by name; if a definition item has no instance value, dataItem
                // stays null and the dereference below throws, and the catch wraps it as a failed
                // send.
                for (int j=0; j< piDataItems.length; j++)
                {
                    if (piDataItems[j].name.equals(dataItemName))
                    {
                            dataItem = piDataItems[j];
                            break;
                    }
                }

                Element dataItemTag = doc.createElement(iflowNSPrefix + dataItemName);
                // Only date values are converted to the XSD date form; other types are sent as
                // stored.
                String dataItemValue = dataItem.ve.value;
                // date values are converted to the xsd date format
                if (dataItem.ve.type == DataTypeEnum._DtDate)
                {
                    dataItemValue = AsapUtils.convIflowDateToXsdDate(dataItemValue);
                }
                dataItemTag.appendChild(doc.createTextNode(dataItemValue));
                resultDataTag.appendChild(dataItemTag);
            }

            // Example: "__Close:Approved" has its colon at index 7 and length 16, so "Approved" is
            // the exit node name. "__Close" has no colon and "__Close:" has nothing after it, so
            // both throw CHOICE_NOT_FOUND.
            int exitNodeNameIndex = event.eventType.indexOf(":");
            if (exitNodeNameIndex < 0 || event.eventType.length() < exitNodeNameIndex + 2)
            {
                    throw new ServerOperationFailed(ErrorMessage.CHOICE_NOT_FOUND, "Process end event missing exit node name");
            }
            String exitNodeName = event.eventType.substring(exitNodeNameIndex+1);

            // The chosen exit node name is sent as the "_Option" item, after all data items.
            Element optionTag = doc.createElement(iflowNSPrefix + "_Option");
            optionTag.appendChild(doc.createTextNode(exitNodeName));
            resultDataTag.appendChild(optionTag);

            // print document for debug
            dLog.prn(DebugLog.WRN,"Sending ASAP Completed Request",doc);

            // DOM Source for the Payload
            DOMSource docSource = new DOMSource(doc);

            // send the request
            OutputStream out = conn.getOutputStream();
            // The DOM is serialized with a default Transformer straight into the request body;
            // opening the input stream below completes the POST.
            StreamResult outResult = new StreamResult(out);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(docSource, outResult);

            // get and print the response
            DocumentBuilderFactory docFactory2 = DocumentBuilderFactory.newInstance();
            // The response parser is namespace aware and has external entities and entity
            // expansion turned off.
            docFactory2.setNamespaceAware(true);
            docFactory2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory2.setExpandEntityReferences(false);
            DocumentBuilder builder2 = docFactory2.newDocumentBuilder();
            Document result = builder2.parse(conn.getInputStream());

            // check if soap fault exception is returned
            dLog.prn(DebugLog.WRN,"Received ASAP Completed Response", result);
            // The Body is found under the response root, and then a Fault under the Body.
            Element resultRoot = result.getDocumentElement();
            Element bodyElement = AsapUtils.getNamedChildElement(resultRoot, "Body");
            Element faultElement = AsapUtils.getNamedChildElement(bodyElement, "Fault");
            // A fault is turned into an exception and thrown, and the catch below wraps it like
            // any other failure.
            if (faultElement != null)
            {
                    Exception exception = AsapUtils.getExceptionFromSoapFault(result, faultElement);
                    throw exception;
            }

        }
        catch (Exception e)
        {
            // log the uri value with the exception.
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SEND_SUBPROCESS_COMPLETE_FAILED, e);
            // The wrapped failure carries the observer URI and the linkage user name as its two
            // parameters.
            sof.setParam(0,uri);
            sof.setParam(1, BaseSystemEnvironment.vSwapLinkageUserName);
            dLog.prn(DebugLog.ERR,"sendSubProcessComplete: " + e);
            throw sof;
        }
    }

    /**
     * get complete the sub process
     * @param uri
     * @param procInstStruct
     */
    private void sendSwapComplete(String uri, ProcessInstanceStruct procInstStruct, ProcessInstanceER procInst, TWFEvent event) throws ServerOperationFailed {
        // Builds a plain, non-namespaced document with a method of COMPLETE, process info, result
        // data and the chosen option.
        try {
            //Construct a URL from the URI received
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("Accept","text/xml");
            Base64.Encoder encoder = Base64.getEncoder();

            // The same basic authentication pair is used as in the ASAP request.
            String userPass = BaseSystemEnvironment.vSwapLinkageUserName + ":" + BaseSystemEnvironment.vSwapLinkagePassword;
            String base64UserPass = encoder.encodeToString(userPass.getBytes("UTF-8"));
            conn.setRequestProperty("Authorization","Basic "+base64UserPass);
            // end set the authentication
            conn.setRequestProperty("Content-Type","text/xml; charset=utf-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);


            // Construct a DOM Document to contain the XML request document
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // The builder is not namespace aware; every element here has a plain name.
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            Document doc = builder.newDocument();

            Element swapTag = doc.createElement("swap");
            doc.appendChild(swapTag);

            // The method element comes first inside the root swap element, before processInfo,
            // resultData and option.
            Element methodTag = doc.createElement("method");
            methodTag.appendChild(doc.createTextNode("COMPLETE"));
            swapTag.appendChild(methodTag);

            /*************** CREATE THE PROCESSINFO TAG ***********************/
            Element processInfoTag = doc.createElement("processInfo");
            swapTag.appendChild(processInfoTag);

            Element subjectTag = doc.createElement("subject");
            subjectTag.appendChild(doc.createTextNode(procInstStruct.label));

            processInfoTag.appendChild(subjectTag);

            Element descriptionTag = doc.createElement("description");
            descriptionTag.appendChild(doc.createTextNode(procInstStruct.description));
            processInfoTag.appendChild(descriptionTag);

            Element priorityTag = doc.createElement("priority");

            // The priority is sent as decimal text, for example "3".
            String strPriority = new Integer(procInstStruct.priority).toString();
            priorityTag.appendChild(doc.createTextNode(strPriority));

            processInfoTag.appendChild(priorityTag);

            /********** insert the custom elements *****************************/
            AVLElement[] nvs = procInst.getAllProcessDataSetElements(null);

            //Add the custom elements to the Swap document
                for (int i=0; i < nvs.length; i++)
                {
                    // Items named with "_custom" go into processInfo with the leading underscore
                    // dropped, for example "_customRegion" becomes a customRegion element.
                    if (nvs[i].name.startsWith("_custom"))
                    {
                        Element customAttributeTag = doc.createElement(nvs[i].name.substring(1));
                        customAttributeTag.appendChild(doc.createTextNode(nvs[i].ve.value));
                        processInfoTag.appendChild(customAttributeTag);
                    }
                }

            /*********** ADD THE RESULT DATA **************************************/
            Element resultDataTag = doc.createElement("resultData");
            swapTag.appendChild(resultDataTag);

            for (int i=0; i < nvs.length; i++)
            {
                // "_globalKey" is left out, "_custom" items were already placed in processInfo,
                // and every other item becomes an element named after the item.
                if (nvs[i].name.equals("_globalKey"))
                {
                        continue;
                }
                else if (nvs[i].name.startsWith("_custom"))
                {
                        // custom elements were added to the processInfo tag above
                }
                else
                {
                    // The item name is used directly as the element name, so it must be a legal
                    // XML name or createElement throws and the send fails.
                    Element dataItemTag = doc.createElement(nvs[i].name);
                    dataItemTag.appendChild(doc.createTextNode(nvs[i].ve.value));
                    resultDataTag.appendChild(dataItemTag);
                }
            }


            // add the follow up option
            int exitNodeNameIndex = event.eventType.indexOf(":");
            // The same exit node rule as in sendAsapComplete: a missing colon or an empty name
            // after it throws CHOICE_NOT_FOUND.
            if (exitNodeNameIndex < 0 || event.eventType.length() < exitNodeNameIndex + 2)
            {
                    throw new ServerOperationFailed(ErrorMessage.CHOICE_NOT_FOUND, "Process end event missing exit node name");
            }
            String exitNodeName = "";
            if (exitNodeNameIndex >= 0)
                exitNodeName = event.eventType.substring(exitNodeNameIndex+1);

            // The option sits directly under the root, after resultData.
            Element optionTag = doc.createElement("option");
            optionTag.appendChild(doc.createTextNode(exitNodeName));
            swapTag.appendChild(optionTag);


            DOMSource docSource = new DOMSource(doc);
            OutputStream out = conn.getOutputStream();
            StreamResult outResult = new StreamResult(out);



            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(docSource, outResult);



            // get the response
            InputStream is = conn.getInputStream();

            // The response is read line by line and joined without line breaks, and reading stops
            // after the first line that holds "</swap>" or "<swap/>".
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String newLine;
            StringBuffer response = new StringBuffer();
            newLine = reader.readLine();

            int endpos1 = -1;
            int endpos2 = -1;
            // Example: the line "<swap>ok</swap>tail" is cut after the last "</swap>", so "tail"
            // is dropped and the loop ends; any later lines are never read.
            while ((newLine != null) && (endpos1 < 0) && (endpos2 < 0))
            {
                // If the input contains another document, get rid of it
                endpos1 = newLine.lastIndexOf("</swap>");
                if (endpos1 >= 0)
                {
                    // lastIndexOf keeps everything up to the last closing tag on the line, plus
                    // the 7 characters of the tag.
                    newLine = newLine.substring(0, endpos1 + 7); // 7 is the length of "</swap>"
                }
                endpos2 = newLine.lastIndexOf("<swap/>");
                if (endpos2 >= 0)
                {
                    newLine = newLine.substring(0, endpos2 + 7); // 7 is the length of "<swap/>"
                }

                response.append(newLine);
                newLine = reader.readLine();
            }
            reader.close();
            InputStream modifiedInputStream = new StringBufferInputStream(response.toString());

            DocumentBuilderFactory docFactory2 = DocumentBuilderFactory.newInstance();
            // External entities and entity expansion are off for the response parser too.
            docFactory2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory2.setExpandEntityReferences(false);
            DocumentBuilder builder2 = docFactory2.newDocumentBuilder();
            Document result = builder2.parse(modifiedInputStream);

            //grab the exception tag from the response
            Element resultRoot = result.getDocumentElement();

            // getChildTag searches all descendants, so the first exception element anywhere in the
            // response is used. throwExceptionFromSwap always throws, and the catch wraps that
            // again as SEND_SUBPROCESS_COMPLETE_FAILED.
            Element exception = getChildTag(resultRoot, "exception");
            if (exception != null)
            {
                throwExceptionFromSwap(exception, procInstStruct.parentProcessURI, BaseSystemEnvironment.vSwapLinkageUserName);
            }

        }
        catch(Exception e) {
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SEND_SUBPROCESS_COMPLETE_FAILED, e);
                // The parameter is the full parentProcessURI list, not only the token that was
                // sent to.
                sof.setParam(0,procInstStruct.parentProcessURI);
                sof.setParam(1, BaseSystemEnvironment.vSwapLinkageUserName);
                dLog.prn(DebugLog.ERR, "sendSubProcessComplete: " + e);
                throw sof;
        }

    }

    /**
     * Sets the handled state of the history row named by event.historyId; exMsg appears only in
     * the trace line.
     */
    private void updatePFHandledInEventHistory(TWFEvent event, int howEventWasHandled, String exMsg, DbServiceSR dbs) throws ServerOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("updatePFHandledInEventHistory(type = " + event.eventType +
          " consumerId = " + event.consumerId + " procId = " + event.processInstanceId + " handled = " + howEventWasHandled +
          " message = " + exMsg);

        try {

            dbs.updatePFisHandled(DbObjectTypeEnum.History, event.historyId, howEventWasHandled);
        }
        catch (Exception e) {
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
                dLog.prn(DebugLog.ERR, "updatePFHandledInEventHistory: " + sof);
                throw sof;
        }
    }

    /**
     * Sets the handled state of a timer instance row; with _Discarded, as abort and endProcess
     * pass, the timer no longer counts as pending.
     */
    private void updateTIHandled(long timerInstanceId, int howEventWasHandled, String exMsg, DbServiceSR dbs) throws ServerOperationFailed
    {
        if (DebugLog.TRACE_INF) dLog.prn("updateTIHandled(tid = " + timerInstanceId +
          " handled = " + howEventWasHandled +
          " message = " + exMsg);

        try {

            dbs.updatePFisHandled(DbObjectTypeEnum.TimerInstance, timerInstanceId, howEventWasHandled);
        }
        catch (Exception e) {
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
                dLog.prn(DebugLog.ERR, "updateTIHandled: " + sof);
                throw sof;
        }
    }


    /**
     * Example: a count of 3 names the logger "RegProc(3)".
     */
    public void setCount(long count){
        dLog = new DebugLog("RegProc(" + count + ")");
    }

    /**
     * @param event
     * @param dbConnection
     * @param message
     * @throws ServerOperationFailed
     */
     public EventSet terminate(TWFEvent event, DbServiceSR dbConnection, String message) throws ServerOperationFailed {

        // A null event returns an empty set without touching any process.
        EventSet enactmentResult = new EventSet();
        if (event == null)
            return enactmentResult;
        if (DebugLog.TRACE_INF) this.dLog.prn("terminate(TWFEvent, TWFProcessInstance) for failed event HistoryId: " + event.historyId);

        // This local logger hides the field, so error lines go to a logger named after the
        // instance id, while the trace line above uses this.dLog.
        DebugLog dLog = new DebugLog("EventDispatcher:: event.processInstanceId = " + event.processInstanceId);
        ProcessInstanceStruct procInstStruct = null;

        // The error state is reported in the notification below instead of being read back from
        // the instance.
        int newProcessState = ProcessInstanceStatesEnum._PisError;
        int newRunningActivityState = ActivityInstanceStatesEnum._AisError;

        try {


            TWFEvent tmpEvent = null;
            // Any other event is copied into a synthetic "__Terminate" with historyId -1 and
            // RecordOnly, so changeProcessState puts its consumer activity in error and skips the
            // history update. An event that is already "__Terminate" is passed as it is.
            if (!"__Terminate".equals(event.eventType)) {
                tmpEvent = new TWFEvent();
                tmpEvent.historyId = -1;
                tmpEvent.eventType = "__Terminate";
                tmpEvent.eventCode = event.eventCode;
                tmpEvent.eventData = event.eventData;
                tmpEvent.timeStamp = event.timeStamp;
                tmpEvent.responsible = event.responsible;
                tmpEvent.isHandled = EventHandledTypeEnum._RecordOnly;
                tmpEvent.producerType = event.producerType;
                tmpEvent.producerId = event.producerId;
                tmpEvent.consumerType = event.consumerType;
                tmpEvent.consumerId = event.consumerId;
                tmpEvent.processInstanceId = event.processInstanceId;
                tmpEvent.procInst = event.procInst;
            }
            else //it's already terminate
                tmpEvent = event;

            // changeProcessState adds into the same enactmentResult object and returns it, so its
            // return value can be ignored.
            changeProcessState(tmpEvent, enactmentResult, dbConnection);

            // Details are read after the state change, so the label, priority and data set reflect
            // the terminated process.
            procInstStruct = event.procInst.getAllDetails(null);

            NameValueSet nvs = NameValueSet.convertFromByteArray
                (procInstStruct.dataSet.value);

            // The message is stored only when the process defines a "_ProcessException" data item.
            if (nvs.get("_ProcessException") != null) {
                event.procInst.setOneProcessDataSetElement("_ProcessException", message);
            }

            // add Process terminated state notification event to evt
            NotificationInfo piNi = new NotificationInfo();
            // A process state notification is added with the error state, on top of those
            // changeProcessState added.
            PINotificationData piNd = new PINotificationData();
            piNd.eventType = NotificationTypeEnum.StateChange.value();
            piNd.eventClass = NotificationClassEnum.ProcessInstance.value();
            piNd.procInstId = procInstStruct.processInstanceId;
            piNd.procInstLabel = procInstStruct.label;
            piNd.procInstOwner = event.procInst.getCommaSeparatedOwners();
            piNd.procInstState = newProcessState;
            piNd.procInstInitiator = procInstStruct.initiator;
            piNd.priority = procInstStruct.priority;
            piNi.data = piNd;
            piNi.serializedData = new byte[0];
            piNi.serializedData = PINotificationData.convertToByteArray(piNd);
            enactmentResult.addNotificationEvent(piNi);

            // Example: the message "timeout" is stored as "ERR:timeout", with no before or after
            // data lists.
            String errorMessage = "ERR:" + message;
            HistoryEventDataStruct histEventDataStruct = new HistoryEventDataStruct(null, null,	errorMessage);
            event.eventData = HistoryEventDataStruct.convertToByteArray(histEventDataStruct);
            // The original event's history row is updated in full and marked failed, so it is not
            // handled again as new.
            event.isHandled = EventHandledTypeEnum._Failed;
            event.updateDBObj();

            dbConnection.updateHistory(event.getDBObj());
        }
        catch (Exception e) {
            // Any failure, including a failed state change, is reported as
            // UNABLE_TO_ABORT_THE_PROCESS.
            dLog.prn(DebugLog.ERR, "terminate: " + ErrorMessage.getErrorString(ErrorMessage.UNABLE_TO_ABORT_THE_PROCESS) + e);
            throw new ServerOperationFailed(ErrorMessage.UNABLE_TO_ABORT_THE_PROCESS, e);
        }
        return enactmentResult;
    }


   /**
     * @param newES
     * @param oldES
     * @throws  ServerOperationFailed
     */
    private EventSet upDateEventSet(EventSet newES, EventSet oldES) throws ServerOperationFailed, RemoteException
    {
        // Copies enactment events, notifications and two groups of modified ids from oldES into
        // newES and returns newES; timer, VM and sequence events of oldES are not copied.
        Vector enctmentEvents = oldES.getEnactmentEvents();
        Vector ntfxEvents = oldES.getNotificationEvents();

        if (enctmentEvents != null)
        {
            for (int i=0; i<enctmentEvents.size(); i++)
            {
                //add events to new EventSet from old on iteration by iteration basis.
                newES.addEnactmentEvent((TWFEvent)enctmentEvents.elementAt(i));
            }
        }

        if (ntfxEvents != null)
        {
            for(int i=0; i<ntfxEvents.size(); i++)
            {
                //add notification events to new EventSet from old on iteration by iteration.
                newES.addNotificationEvent((NotificationInfo)ntfxEvents.elementAt(i));
            }
        }

             Hashtable oldModifiedIdTable = oldES.getModifiedIds();

             if(oldModifiedIdTable != null && !oldModifiedIdTable.isEmpty())
             {

                 // Ids stored under keys 3 and 0 are re-added under DbObjectTypeEnum.ActivityType
                 // and DbObjectTypeEnum.ArrowType; ids stored under any other key are not carried
                 // over.
                 Vector oldActIdSet = (Vector)oldModifiedIdTable.get(new Long(3L));
                 if(oldActIdSet != null)
                 {
                     for(int i=0; i<oldActIdSet.size();i++)
                        {
                            newES.addModifiedIds(DbObjectTypeEnum.ActivityType, (Long)(oldActIdSet.elementAt(i)));
                        }
                 }

                 Vector oldArrIdSet = (Vector)oldModifiedIdTable.get(new Long(0L));
                 if(oldArrIdSet != null)
                 {
                     for(int i=0; i<oldArrIdSet.size();i++)
                        {
                            newES.addModifiedIds(DbObjectTypeEnum.ArrowType, (Long)(oldArrIdSet.elementAt(i)));
                        }
                 }
             }
         return newES;
    }

      /**
       * Serializes obj with standard Java object serialization; obj and everything it references
       * must be Serializable, or writeObject throws NotSerializableException.
       */
      private static byte[] convertObjectToByteArray(Object obj)
         throws IOException {
        ByteArrayOutputStream baos =
            new ByteArrayOutputStream();
        ObjectOutputStream oos =
            new ObjectOutputStream(baos);
        // Closing a ByteArrayOutputStream has no effect, so the later oos.close still flushes into
        // it, and toByteArray, called last, sees the whole stream.
        oos.writeObject(obj);
        baos.close();
        oos.close();
        return baos.toByteArray();
    }

    /**
     * Converts the exception returned by the Swap server to a
     * ServerOperationFailed exception and throws it.
     * @param exception
     * @throws ServerOperationFailed
     */
    private void throwExceptionFromSwap(Element exception, String throwingURI, String swapLinkageUser) throws ServerOperationFailed
      {
        // The code and msg texts come from the first matching descendants, and a missing element
        // gives an empty string.
        String exceptionCode = getChildTagValue(exception,"code");
        String exceptionMessage = getChildTagValue(exception,"msg");
        ServerOperationFailed sof = null;

        // The error always carries four parameters: the observer URI list, the linkage user, the
        // remote code and the remote message; the method never returns normally.
        sof = new ServerOperationFailed(ErrorMessage.RECEIVED_SWAP_EXCEPTION);
        sof.setParam(0, throwingURI);
        sof.setParam(1, swapLinkageUser);
        sof.setParam(2, exceptionCode);
        sof.setParam(3, exceptionMessage);
        throw sof;

      }

    private  Element getChildTag(Element parentElement, String childTagName)
      {
        // getElementsByTagName searches all descendants in document order, so this returns the
        // first match at any depth, or null when there is none.
        NodeList nodeList = parentElement.getElementsByTagName(childTagName);
        if (nodeList.getLength() <= 0)
          return null;

        return (Element) nodeList.item(0);
      }


    private String getChildTagValue(Element parentElement, String childTagName)
      {
        Element childElement = getChildTag(parentElement,childTagName);
        return getTagValue(childElement);
      }


    private   String getTagValue(Node node)
    {
        // A null node, or one with no text children, gives an empty string.
        String strValue = "";
        if (node == null)
            return strValue;

        NodeList childNodes = node.getChildNodes();
        //get the node value of each text child node
      for (int m = 0; m < childNodes.getLength(); m++)
      {
        Node child = childNodes.item(m);
        // Each text child overwrites the value, so the last non-null text child wins, trimmed.
        // Example: "a<b/>c" gives "c", not "ac".
        if (Node.TEXT_NODE == child.getNodeType())
        {
          if (child.getNodeValue() != null)
          {
            strValue =child.getNodeValue().trim();
        }
        }
      }

        return strValue;
    }
}
