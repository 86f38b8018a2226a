/*
 * Drives an activity node that starts a child process instance and waits for it to end.
 * handleEvent branches on the activity's state and the incoming event. From inactive or closed it
 * runs the body logic, picks the process definition to launch, maps parent data into the new
 * instance, creates it with the parent's id attached, writes history and marks the activity as
 * waiting. While waiting it discards expected events, closes on deactivation, or hands completion
 * and abort to completeSubProcessActivity, which runs the epilogue logic, fires the outgoing
 * arrows and closes the activity. State changes are written through DbServiceSR and also set on
 * the in-memory ProcessInstanceER, and everything to post is gathered in the returned EventSet.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.commonee.ActivityFlags;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.ArrowTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.serverimpl.TWFElement;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Handler for the SubProcessNode activity kind; apart from its logger and lookup service it keeps
 * no per-activity state, so everything it works on comes from the event, the process instance and
 * the database.
 */
public class SubProcessActivity extends ActivityType
{
    private DebugLog dLog = new DebugLog("SubProcessActivity");
    /**
     * Turns the chosen definition id into a ProcessDefinitionER at activation, and the stored
     * child id into a ProcessInstanceER at completion.
     */
    private LookupService ls;
    
    public SubProcessActivity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript)
    {
        super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
    }

    /**
     * Handles one event aimed at the sub-process activity instance named by event.consumerId and
     * returns the events and notifications to post. Any exception inside, including the
     * ServerOperationFailed raised here on purpose, is logged and rethrown wrapped as
     * COULD_NOT_HANDLE_REQUESTED_EVENTS with the original as its cause.
     */
    @Override
    public EventSet handleEvent(TWFEvent event, DbServiceSR dbs) throws ServerOperationFailed
    {
        if(DebugLog.TRACE_INF)  dLog.prn("handleEvent(event, dbs)");
        EventSet enactmentResult = new EventSet();
        
        ProcessInstanceER procInst = null;        
        ActivityInstanceStruct actInst = null;
        ActivityDefinitionStruct actDef = null; 
        ArrowInstanceStruct[] expts = null;
        
        // Ends as the index of the first expectation whose label equals the event type, or as
        // expts.length when none matches; the checks below read i < expts.length as "the event was
        // expected". With no expectations i stays 0, which equals the length, so nothing counts as
        // expected.
        int i = -1;
        
        try 
        {
            procInst = event.procInst;   
            // The same consumer id is used for every database and in-memory state write below, so
            // it must be this activity instance's id.
            actInst = procInst.getActivityInstance(event.consumerId);
            
            expts  = procInst.getExpectations(actInst.activityInstanceId);
            
            for(i = 0;i < expts.length;i++)
            {
                if(event.eventType.equals(expts[i].label))
                {                    
                    break;
                }
            }
            
            // Only the inactive, closed and waiting states are handled; any other state falls to
            // the default case and fails.
            switch(actInst.state) 
            {
                case ActivityInstanceStatesEnum._AisInactive: // fall through
                case ActivityInstanceStatesEnum._AisClosed:
                {
                    // Activate the activity
                    if(i < expts.length || event.eventType.equals("__EditActivate") || event.eventType.equals("__EditDeActivate"))
                    {
                        // Reached when the event was expected or is one of the two edit events;
                        // for example __EditDeActivate arriving at a closed activity also starts a
                        // new child here.
                        actDef = dbs.getActivityDefinition(actInst.activityDefinitionId);
                        
                        ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.activityInstanceId); 
                        
                        // The body script runs only when activating from inactive; reopening a
                        // closed activity skips it, while the body Java actions on the next line
                        // run in both states.
                        if(ActivityFlags.hasBodyScript(actInst.flags) && ActivityInstanceStatesEnum._AisClosed != actInst.state)
                        {
                            sec.evaluateScript(actDef.bodyScript, ScriptTypesEnum.from_int(ScriptTypesEnum._BodyScript).toString());
                        }
                       
                        if(ActivityFlags.hasBodyJAction(actInst.flags))
                            JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, sec); 
                      
                        // Get the destination process, that is the subprocess that has to be created.
                        // If this definition is associated with the parent by a name, fetch the subprocess 
                        // by using name otherwise fetch the subprocess by id.
                        ProcessDefinitionVersionStruct pdvs = null;
                        // Starting value of the search; the base class gives -1, a match by name
                        // below can replace it, and the id lookup runs only while it is still
                        // negative.
                        long subProcId = planOfNode(actDef, dbs);
                        String subProcName = actDef.subProcessDefinitionName;
                        
                        // A null, empty or whitespace-only name skips the name lookup.
                        if(subProcName != null && subProcName.trim().length() > 0)
                        {
                            pdvs = dbs.getProcessDefinitionVersionStruct(subProcName);

                            // If there is no published definition, use the latest draft
                            // owned by the parent definition's owner
                            if(pdvs != null && pdvs.publishedProcessDefinitionId >= 0)
                                subProcId = pdvs.publishedProcessDefinitionId;
                            else
                            {
                                ProcDefVersionHistoryStruct[] pdvHist = dbs.getProcDefVersionHistory(subProcName);
                                
                                int totalTemplateCount = 0;
                                long latestDraftTemplate = -1;
                                
                                // With no version history the id stays as planOfNode left it.
                                if(pdvHist != null)
                                {
                                    // The parent definition's owner is the creator a draft must
                                    // have to be chosen.
                                    ProcessDefinitionStruct pdsParent = dbs.getProcessDefinition(procInst.getProcDefId());
                                    String parentOwner = new String(pdsParent.owner);
                                    totalTemplateCount = pdvHist.length;
                              
                                    // Walks the history in array order, so when several drafts
                                    // match the last one wins; for example drafts 7 and 12 by the
                                    // owner, in that order, give 12. The owner comparison ignores
                                    // case.
                                    for(int tIndex=0; tIndex<totalTemplateCount; tIndex++)
                                    {
                                         if(pdvHist[tIndex].state == ProcessDefinitionStatesEnum.Draft.value() && 
                                                    parentOwner.equalsIgnoreCase(pdvHist[tIndex].creator))
                                            latestDraftTemplate = pdvHist[tIndex].procDefId;
                                    }
                                    
                                    pdvHist = null;
                                    pdsParent = null;
                                    
                                    // If no draft matched, subProcId keeps its earlier value,
                                    // which may still be -1 so that the id lookup below can run.
                                    if(latestDraftTemplate >= 0)
                                        subProcId = latestDraftTemplate;
                                }
                           }
                        }
                        
                        // At this point if the subprocess id is not retrieved by name, retrieve by id.
                        // This logic is the same as above except that subProcName is taken from the
                        // process definition with that id.
                        if(actDef.subProcessDefinitionId >= 0 && subProcId < 0)
                        {   
                            // Only the label of the definition stored on the activity is used; the
                            // stored id itself is never taken as the result, so if neither a
                            // published version nor a matching draft is found under that label,
                            // subProcId stays negative.
                            ProcessDefinitionStruct pds = dbs.getProcessDefinition(actDef.subProcessDefinitionId);
                            subProcName = pds.label;
                            // A null label leaves pdvs as the name lookup above set it, if that
                            // ran.
                            if(subProcName != null)
                                pdvs = dbs.getProcessDefinitionVersionStruct(subProcName);

                            // If there is no published definition, use the latest draft
                            // owned by the parent definition's owner
                            if(pdvs != null && pdvs.publishedProcessDefinitionId >= 0)
                                   subProcId = pdvs.publishedProcessDefinitionId;
                            else
                            {
                                ProcDefVersionHistoryStruct[] pdvHist = null;
                                if(subProcName != null)
                                    pdvHist = dbs.getProcDefVersionHistory(subProcName);

                                int totalTemplateCount = 0;
                                long latestDraftTemplate = -1;

                                if(pdvHist != null)
                                {
                                    ProcessDefinitionStruct pdsParent = dbs.getProcessDefinition(procInst.getProcDefId());
                                    String parentOwner = new String(pdsParent.owner);
                                    totalTemplateCount = pdvHist.length;

                                    for(int tIndex=0;tIndex<totalTemplateCount;tIndex++)
                                    {
                                         if(pdvHist[tIndex].state == ProcessDefinitionStatesEnum.Draft.value() && 
                                             parentOwner.equalsIgnoreCase(pdvHist[tIndex].creator))
                                            latestDraftTemplate = pdvHist[tIndex].procDefId;
                                    }

                                    pdvHist = null;
                                    pdsParent = null;

                                    if(latestDraftTemplate >= 0)
                                        subProcId = latestDraftTemplate;
                                }                               
                           }
                        }
                        
                        // Now if even after all this we dont have a subprocess id, then throw an exception
                        if(subProcId < 0)
                        {
                            // Raised when planOfNode, the name and the stored id all fail to give
                            // a definition; the outer catch wraps it again.
                            throw new ServerOperationFailed(ErrorMessage.SUB_PLAN_NOT_SET,
                                                       "activity Id: " + event.consumerId);
                        }
                        
                        SubProcessPD pd = null;
                        DataMapping dm = null;
                        ProcessInstanceER subProcInst = null;
                        
                        // Private data is XML stored as UTF-8 bytes; without it dm stays null and
                        // the child is created with no mapped values, as avlList stays null.
                        if(actDef.privateData != null && actDef.privateData.length > 0)
                        {
                            pd = (SubProcessPD)SubProcessPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
                            dm = pd.getDataMapping();
                        }
                        // Resolved before mapping because the child's data set definition is the
                        // mapping target.
                        ProcessDefinitionER subProcDef = ls.getProcessDefinition(subProcId);
                        
                        NameValueStruct[] avlList = null;
                        if(dm != null)
                        {
                            // Collects each mapping element's source name so only those parent
                            // values are read; the matching call on completion swaps source and
                            // target sides and passes false instead of true.
                            Vector dataMapElemList = dm.getDataMappingElements();
                            String sourceNames[] = new String[dataMapElemList.size()];
                            for(int j=0;j<dataMapElemList.size();j++)
                                sourceNames[j] = ((DataMappingElement)dataMapElemList.elementAt(j)).sourceDataSetElementName;
                            
                            avlList = procInst.resolveDataMapping(dm,
                                                                procInst.getProcessDefinition().getProcessDataSetDefinition(),
                                                                procInst.getProcessDataSetElements(sourceNames),
                                                                subProcDef.getProcessDataSetDefinition(),
                                                                true);
                        }
                        
                        // A single attribute sets the child's ParentId to this process instance's
                        // id, carried as a long in string form; for example parent 1001 gives the
                        // value "1001" with type _DtLong.
                        ProcessInstanceAVLElement procInstAvl[] = new ProcessInstanceAVLElement[1];
                        ProcessInstanceAVLElement procInstAvlElement = new ProcessInstanceAVLElement();
                        procInstAvlElement.fieldId = ProcessInstanceFieldsEnum.ParentId;
                        ValueElement ve = new ValueElement();
                        ve.value = Long.toString(procInst.getTWFElementId());
                        ve.type = DataTypeEnum._DtLong;
                        procInstAvlElement.ve = ve;
                        procInstAvl[0] = procInstAvlElement;

                        // The child is created with the parent link, no second argument and the
                        // mapped values; its id is kept on the in-memory activity struct, which
                        // the __Start event and the later completion lookup both read.
                        subProcInst = subProcDef.createProcessWithData(procInstAvl, null, avlList);
                                          
                        actInst.subProcessInstanceId = ((TWFElement)subProcInst).getTWFElementId();
                        
                        // Start event for the child, with the child as producer, consumer and
                        // process; it gets a fresh history id, is stored, and is added to the
                        // result so the caller posts it.
                        TWFEvent evt = new  TWFEvent();
                        evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbs);                         
                        evt.eventType = "__Start";
                        evt.eventCode = HistoryEventCodeEnum.Start.value();
                        evt.eventData = WFElement.DEFAULT_BINARY_DATA;
                        evt.timeStamp = new Date().getTime();
                        // The child's start is attributed to the parent's initiator, not to
                        // whoever sent this event.
                        evt.responsible = procInst.getInitiator();
                        evt.isHandled = EventHandledTypeEnum._New;
                        evt.producerType = WFElement.METATYPE_PROCESS;
                        evt.producerId = actInst.subProcessInstanceId;
                        evt.consumerType = WFElement.METATYPE_PROCESS;
                        evt.consumerId = actInst.subProcessInstanceId;
                        evt.processInstanceId = actInst.subProcessInstanceId;
                        
                        // updateDBObj fills the history struct, and getDBObj runs it again before
                        // handing the struct over.
                        evt.updateDBObj();
                        dbs.createHistory(evt.getDBObj());
                        
                        enactmentResult.addEnactmentEvent(evt);
                        
                        // Generate an event for parent process to note that a subProcess was created.
                        long procInstId = procInst.getTWFElementId();                        
                        // Record-only entry in the parent's history linking this activity to the
                        // new child; it is stored but not added to the result. Its type is
                        // "Create-Sub-Process:" plus the child id, so it is subject to the
                        // 30-character limit in updateDBObj.
                        evt = new  TWFEvent();
                        evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbs);                         
                        evt.eventType = "Create-Sub-Process:" + actInst.subProcessInstanceId;
                        evt.eventCode = HistoryEventCodeEnum.CreateSubProcess.value();
                        evt.eventData = WFElement.DEFAULT_BINARY_DATA;
                        evt.timeStamp = System.currentTimeMillis();
                        evt.responsible = event.responsible;
                        evt.isHandled = EventHandledTypeEnum._RecordOnly;
                        evt.producerType = WFElement.METATYPE_PROCESS;
                        evt.producerId = procInstId;
                        evt.consumerType = WFElement.METATYPE_ACTIVITY;
                        evt.consumerId = actInst.activityInstanceId;
                        evt.processInstanceId = procInstId;
                        
                        evt.updateDBObj();
                        dbs.createHistory(evt.getDBObj());
                        
                        // Whatever the new child reports as enactments and notifications to post
                        // is copied into this result, so they are posted together with the
                        // parent's events.
                        Enumeration ene = subProcInst.getEnactmentsToPost().elements();
                        while(ene.hasMoreElements())
                            enactmentResult.addEnactmentEvent((TWFEvent)ene.nextElement());
                        
                        Enumeration en = subProcInst.getNotificationsToPost().elements();
                        while(en.hasMoreElements())
                            enactmentResult.addNotificationEvent((NotificationInfo)en.nextElement());
                        
                        // Runs before the activity's child id and state are changed; both are
                        // written to the database first and then set on the in-memory instance so
                        // the two agree.
                        procInst.updateForEnactment();
                        
                        dbs.updatePFSubProcId(DbObjectTypeEnum.ActivityInstance, event.consumerId, 
                                              ((TWFElement)subProcInst).getTWFElementId());                        
                        dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, event.consumerId, 
                                          ActivityInstanceStatesEnum._WaitingOnSubProcess);
                              
                        procInst.setActivitySubProcId(event.consumerId, ((TWFElement)subProcInst).getTWFElementId());
                        procInst.setActivityState(event.consumerId, ActivityInstanceStatesEnum._WaitingOnSubProcess);
                       
                        // State-change notification for this activity; activation sends the fixed
                        // state code 4, while both closing paths send 5.
                        NotificationInfo ni = null;
                        ni = new NotificationInfo();

                        AINotificationData aind = new AINotificationData();
                        aind.eventType = NotificationTypeEnum.StateChange.value();
                        aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                        aind.activityInstanceId = actInst.activityInstanceId;
                        aind.processInstanceId = actInst.processInstanceId;
                        aind.activityInstanceState = 4L;
                        ni.data = aind;
                        
                        enactmentResult.addNotificationEvent(ni);
                    }
                    else
                    {
                        // Inactive or closed activities accept only expected events and the two
                        // edit events; anything else fails here and is then wrapped by the catch.
                        throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event: " + event.eventType);
                    }
                    break;
                }
                
                case ActivityInstanceStatesEnum._WaitingOnSubProcess:
                {
                    // An event matching an expectation is not acted on: it is marked _Discarded in
                    // memory and in history, and the result stays empty.
                    if(i < expts.length)
                    {
                        // Ignore this event.
                        event.isHandled = EventHandledTypeEnum._Discarded;
                        dbs.updatePFisHandled(DbObjectTypeEnum.History, event.historyId, event.isHandled);
                    }
                    else if(event.eventType.equals("__Complete") ||
                            event.eventType.equals("__SubProcessAbort") || 
                            event.eventType.equals("__EditDeActivate"))
                    {
                        // Deactivation closes the activity without running epilogue logic, firing
                        // outgoing arrows or touching the child instance.
                        if(event.eventType.equals("__EditDeActivate"))
                        {
                            procInst.setActivityState(event.consumerId, ActivityInstanceStatesEnum._AisClosed);
                            dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, event.consumerId, ActivityInstanceStatesEnum._AisClosed);

                            event.isHandled = EventHandledTypeEnum._Handled;
                            dbs.updatePFisHandled(DbObjectTypeEnum.History, event.historyId, event.isHandled);

                            // schedule notification 
                            NotificationInfo ni = null;
                            ni = new NotificationInfo();

                            AINotificationData aind = new AINotificationData();
                            aind.eventType = NotificationTypeEnum.StateChange.value();
                            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                            aind.activityInstanceId = actInst.activityInstanceId;
                            aind.processInstanceId = actInst.processInstanceId;
                            aind.activityInstanceState = 5L;
                            ni.data = aind;

                            enactmentResult.addNotificationEvent(ni);
                        }
                        else
                        {
                            // actDef is only loaded in the activation branch, so on this path it
                            // is still null and is fetched here.
                            if(actDef == null)                      
                                actDef = dbs.getActivityDefinition(actInst.activityDefinitionId);
                            
                            // Only __Complete copies values back; __SubProcessAbort goes straight
                            // to completion, so outgoing arrows still fire but the parent's data
                            // is left as it was.
                            if(event.eventType.equals("__Complete"))
                            {
                                // Copy the subprocess values that are mapped back into the
                                // parent process before the activity is completed.
                                NameValueStruct[] avlList = null;
                                
                                // The child is found by the id stored on the activity when it was
                                // created.
                                ProcessInstanceER subProcInst = ls.getProcessInstance(actInst.subProcessInstanceId);
                                
                                SubProcessPD pd = null;
                                DataMapping dm = null;

                                if(actDef.privateData != null && actDef.privateData.length != 0)
                                {
                                    pd = (SubProcessPD)SubProcessPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
                                    dm = pd.getDataMapping();

                                    if(dm != null)
                                    {
                                        // Reads the child's values under each mapping element's
                                        // target name and resolves them against the parent's data
                                        // set definition.
                                        Vector dataMapElemList = dm.getDataMappingElements();
                                        String targetNames[] = new String[dataMapElemList.size()];
                                        for(int j=0;j<dataMapElemList.size();j++)
                                            targetNames[j] = ((DataMappingElement)dataMapElemList.elementAt(j)).targetDataSetElementName;

                                        avlList = procInst.resolveDataMapping(dm,
                                                                            subProcInst.getProcessDefinition().getProcessDataSetDefinition(),
                                                                            subProcInst.getProcessDataSetElements(targetNames),
                                                                            procInst.getProcessDefinition().getProcessDataSetDefinition(),
                                                                            false);

                                    }
                                }

                                // Mapped values are merged into the parent's serialized data set:
                                // it is decoded, each returned name is modified in turn, and the
                                // whole set is encoded and stored back. With no mapping the parent
                                // data is not touched.
                                if(avlList != null )
                                {
                                    NameValueSet nvs = NameValueSet.convertFromByteArray(procInst.getDataSetValue());
                                    for(int j = 0; j < avlList.length;++j)
                                        nvs.modify(avlList[j].name, avlList[j].ve.value);
                                    procInst.setDataSetValue(NameValueSet.convertToByteArray(nvs));
                                }
                            }
                            
                            // Returns the same EventSet it was given, with the arrow events and
                            // the closing notification added.
                            enactmentResult = completeSubProcessActivity(procInst, actInst, actDef, event, enactmentResult, dbs);
                        }
                    }
                    else
                    {
                        throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event: " + event.eventType);
                    }
                    
                    break;
                }
                default:
                   // Thrown for any state other than inactive, closed or waiting on the child; the
                   // catch wraps it like every other failure.
                   throw new ServerOperationFailed(ErrorMessage.ACTIVITY_HAS_INVALID_STATE);
            }
        }
        catch (Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
            dLog.prn(DebugLog.ERR, "handleEvent: " + sof);
            throw sof;
        }
        finally
        {
            // Clears only the local reference; the event still holds the process instance.
            procInst = null;
        }
        
        return enactmentResult;
    }

    @Override
    public int getMetaType()
    {
         return WFElement.METATYPE_ACTIVITY.value();
    }

    @Override
    public int getType()
    {
        // Numeric form of SubProcessNode, the kind getActivityType reports.
        return getActivityType().value();
    }
    
    @Override
    public ActivityTypeEnum getActivityType()
    {
        return ActivityTypeEnum.SubProcessNode;
    }

    /**
     * The plan the node names otherwise than by subProcessDefinitionName and subProcessDefinitionId
     * (a remote sub-process node: by its URI), else -1.
     */
    protected long planOfNode(ActivityDefinitionStruct actDef, DbServiceSR dbs) throws Exception
    {
        // With no other plan named, the definition name and id on the activity decide which
        // process is started.
        return -1;
    }
    
    /**
     * Finishes the activity after its child ends: runs epilogue logic, fires each outgoing arrow,
     * closes the activity and adds a notification, all into the given EventSet, which is returned.
     * Failures are wrapped as COULD_NOT_COMPLETE_SUBPROCESS_ACTIVITY; when called from handleEvent
     * that error is wrapped once more.
     */
    public EventSet completeSubProcessActivity(ProcessInstanceER procInst, ActivityInstanceStruct actInst, ActivityDefinitionStruct actDef, TWFEvent event, EventSet enactmentResult, DbServiceSR dbs) throws ServerOperationFailed
    {    
        if(DebugLog.TRACE_INF)
            dLog.prn("completeSubProcessActivity()");
        
        try 
        {
            ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.activityInstanceId);            
            
            // The epilogue script depends on the instance flags, while epilogue Java actions run
            // whenever the definition holds a non-empty set.
            if(ActivityFlags.hasEpilogScript(actInst.flags))
                sec.evaluateScript(actDef.epilogueScript, ScriptTypesEnum.from_int(ScriptTypesEnum._EpilogueScript).toString());
            
            if(actDef.epilogueJavaActionSet != null && actDef.epilogueJavaActionSet.length() > 0)
                JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, sec);
                  
            ArrowInstanceStruct oblgs[] = null;
            
            // With no outgoing arrows nothing is fired, but the activity is still closed below.
            oblgs = procInst.getObligations(actInst.activityInstanceId);  
                       
            // fire all the outgoing arrows
            for(int i = 0;i < oblgs.length;i++)
            {
                // Each arrow gets its own __Activate event from this activity, carrying the
                // process instance and the transaction flag; these events get no history id and
                // are not stored here.
                TWFEvent evt = new TWFEvent();
                evt.eventType = "__Activate";
                evt.eventCode = DEFAULT_EVENT_CODE;
                evt.eventData = WFElement.DEFAULT_BINARY_DATA;
                evt.timeStamp = new Date().getTime();
                evt.responsible = "__process";
                evt.isHandled = EventHandledTypeEnum._New;
                evt.producerType = WFElement.METATYPE_ACTIVITY;
                evt.producerId = event.consumerId; // activityId
                evt.consumerType = WFElement.METATYPE_ARROW;
                evt.consumerId = oblgs[i].arrowInstanceId;
                evt.processInstanceId = event.processInstanceId;
                evt.procInst = event.procInst;
                evt.inTxn = actInst.inTxn;

                // A new Arrow handler per event adds whatever it produces to the same
                // enactmentResult, and the arrow's id is then recorded as modified.
                ArrowType arrwType = new Arrow("Arrow", ArrowTypeEnum.Arrow.value(), "Arrow", false, true, true);
                arrwType.handleEvent(evt, dbs, enactmentResult);
                
                enactmentResult.addModifiedIds(WFElement.METATYPE_ARROW, new Long(evt.consumerId));
            }
            
            // Only after every arrow has fired is the activity closed in the database, the
            // triggering event marked handled, and the in-memory state set to closed.
            procInst.updateForEnactment();
            dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, event.consumerId, ActivityInstanceStatesEnum._AisClosed);
            
            event.isHandled = EventHandledTypeEnum._Handled;
            dbs.updatePFisHandled(DbObjectTypeEnum.History, event.historyId, event.isHandled);  
            procInst.setActivityState(event.consumerId, ActivityInstanceStatesEnum._AisClosed);

            // To schedule notification 
            NotificationInfo ni = null;
            ni = new NotificationInfo();
            
            AINotificationData aind = new AINotificationData();
            aind.eventType = NotificationTypeEnum.StateChange.value();
            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
            aind.activityInstanceId = actInst.activityInstanceId;
            aind.processInstanceId = actInst.processInstanceId;
            // The fixed state code 5 is the same one the deactivation path sends.
            aind.activityInstanceState = 5L;
            ni.data = aind;
                
            enactmentResult.addNotificationEvent(ni);
        }
        catch (Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_COMPLETE_SUBPROCESS_ACTIVITY, e);
            dLog.prn(DebugLog.ERR, "completeSubProcessActivity: " + sof);
            throw sof;
        }    
        
        return enactmentResult;
    }
}
