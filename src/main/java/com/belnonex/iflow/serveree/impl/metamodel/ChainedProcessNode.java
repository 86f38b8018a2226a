/*
 * Handles enactment events for a workflow activity that runs another process definition as a
 * chained sub-process. handleEvent accepts an event only while the activity instance is inactive
 * or closed, and only if the event matches one of its expected arrow labels or is an edit
 * activation. It runs the body script and Java actions, finds the sub-process definition id,
 * starts a child process carrying mapped data and the parent id, records history, and closes the
 * activity. It then fires the outgoing arrows. Every event, notification and modified id produced
 * along the way is gathered into one EventSet for the caller to post.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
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

public class ChainedProcessNode extends ActivityType 
{
  /**
   * Trace and error logger; handleEvent writes to it on entry, after data mapping and when it
   * wraps a failure.
   */
  private DebugLog dLog = new DebugLog("ChainedProcessNode");
  /**
   * Used only by handleEvent, to load the ProcessDefinitionER for the resolved sub-process id
   * before a child instance is created.
   */
  private LookupService ls;

  /**
   * Constructor.
   *
   * @param name  The component name.
   * @param type The component type.
   * @param description The component description.
   * @param hasWorkItem Whether component has workitems.
   * @param hasBodyScript Whether component has a body script.
   * @param hasEpilogScript Whether component has an epilogue script.
   */
  public ChainedProcessNode(String name, int type, String description, boolean hasWorkItem,
                 boolean hasBodyScript, boolean hasEpilogScript) 
  {
    // All flags are passed straight to ActivityType; this class adds no state of its own at
    // construction.
    super(name, type , description, hasWorkItem, hasBodyScript, hasEpilogScript);
  }

  /**
   * Returns the events and notifications to post after the child process is started and this
   * activity is closed. Any failure, including the ServerOperationFailed errors thrown inside, is
   * caught below and rethrown wrapped as COULD_NOT_HANDLE_REQUESTED_EVENTS.
   */
  public EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection)
                 throws ServerOperationFailed
  {
    if (DebugLog.TRACE_INF){
      dLog.prn("handleEvent(event, dbConnection)");
    }
    EventSet enactmentResult = new EventSet();
    ProcessInstanceER procInst = null;
    ActivityInstanceStruct actInst = null;
    ActivityDefinitionStruct actDef = null;
    ArrowInstanceStruct[] expts = null;
    int i = -1;

    try
    {
      // The event carries its process instance, and the activity instance and its expected arrows
      // are looked up through it by the consumer id.
      procInst = event.procInst;

      actInst = procInst.getActivityInstance(event.consumerId);
      expts = procInst.getExpectations(actInst.activityInstanceId);

      // Leaves i at the index of the first expectation whose label equals the event type, or at
      // expts.length when none matches; the state branch below tests that value.
      for (i = 0; i < expts.length; i++)
        if (event.eventType.equals(expts[i].label)) break;

      // Only the inactive and closed states are handled. Their shared block always ends in a break
      // or a throw, so it never falls through into default.
      switch (actInst.state)
      {
        case ActivityInstanceStatesEnum._AisInactive:
        case ActivityInstanceStatesEnum._AisClosed:
        {
          // An event is accepted if it matches an expected arrow label, or if it is
          // "__EditActivate", which is accepted even when no label matches.
          if (i < expts.length || event.eventType.equals("__EditActivate"))
          { 
            actDef = dbConnection.getActivityDefinition(actInst.activityDefinitionId);
            // The same enactment context is used for the body scripts here and for the epilogue
            // scripts later, so both run against this activity instance.
            ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.activityInstanceId);
            //execute the Body Script.
            if (ActivityFlags.hasBodyScript(actInst.flags)) 
              sec.evaluateScript(actDef.bodyScript,ScriptTypesEnum.from_int(ScriptTypesEnum._BodyScript).toString());
            if (ActivityFlags.hasBodyJAction(actInst.flags)) 
              JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet ,sec);

            // subProcId stays -1 until a definition id is found; a value of zero or more means the
            // sub-process can be started.
            ProcessDefinitionVersionStruct pdvs = null;
            long subProcId = -1;

            //is there a sub-process defined?
            String subProcName = actDef.subProcessDefinitionName;
            // Resolution by name comes first. If the version struct has a published id of zero or
            // more, that id is used; otherwise the owner's draft templates are searched.
            if (subProcName != null && subProcName.trim().length() > 0)
            {
              //first resolves the subprocesdefinition name to a process def id.
              //check whether this is a template or master
              pdvs = dbConnection.getProcessDefinitionVersionStruct(subProcName);
              if (pdvs != null && pdvs.publishedProcessDefinitionId >= 0)
              {
                //yes, this is a master.
                subProcId = pdvs.publishedProcessDefinitionId;
              }
              else
              {
                //no, this is a template, get the latest revised version by the owner of this process.
                ProcDefVersionHistoryStruct[] pdvHist = dbConnection.getProcDefVersionHistory(subProcName);
                // Only versions in Draft state whose creator matches the parent definition's
                // owner, ignoring case, are candidates. The last match in array order wins: for
                // drafts 7 and 12 by the owner with a published 9 between them, 12 is chosen.
                int totalTemplateCount = 0;
                long latestDraftTemplate = -1;
                if (pdvHist != null)
                {
                  //get the owner of this process definition id.
                  ProcessDefinitionStruct pdsParent = dbConnection.getProcessDefinition(procInst.getProcDefId());

                  String parentOwner = new String(pdsParent.owner);
                  totalTemplateCount = pdvHist.length;
                  for (int tIndex = 0; tIndex < totalTemplateCount; tIndex++)
                  {
                    //only get the draft versions.
                    if (pdvHist[tIndex].state == ProcessDefinitionStatesEnum.Draft.value() &&
                        parentOwner.equalsIgnoreCase(pdvHist[tIndex].creator))
                    {
                      latestDraftTemplate = pdvHist[tIndex].procDefId;
                    }
                  }

                  //prepare for GC.                  
                  pdvHist = null;
                  pdsParent = null;
                  
                  if (latestDraftTemplate >= 0)
                    subProcId = latestDraftTemplate;
                }
              }
            }
            
            // The activity's stored sub-process definition id is a fallback, used only when the
            // name lookup found nothing. Its label is resolved by the same published-then-draft
            // rule.
            if (actDef.subProcessDefinitionId >= 0 && subProcId < 0)
            {
              ProcessDefinitionStruct pds = dbConnection.getProcessDefinition(actDef.subProcessDefinitionId);
              subProcName = pds.label;
              if (subProcName != null)
              {
                pdvs = dbConnection.getProcessDefinitionVersionStruct(subProcName);
              }
              if (pdvs != null && pdvs.publishedProcessDefinitionId >= 0)
              {
                subProcId = pdvs.publishedProcessDefinitionId;
              }
              else
              {
                ProcDefVersionHistoryStruct[] pdvHist = null;
                if (subProcName != null)
                  pdvHist = dbConnection.getProcDefVersionHistory(subProcName);
                int totalTemplateCount = 0;
                long latestDraftTemplate = -1;
                if (pdvHist != null)
                {
                  ProcessDefinitionStruct pdsParent = dbConnection.getProcessDefinition(procInst.getProcDefId());
                  String parentOwner = new String(pdsParent.owner);
                  totalTemplateCount = pdvHist.length;
                  for (int tIndex = 0; tIndex < totalTemplateCount; tIndex++)
                  {
                    //only get the draft versions.
                    if (pdvHist[tIndex].state == ProcessDefinitionStatesEnum.Draft.value() &&
                        parentOwner.equalsIgnoreCase(pdvHist[tIndex].creator))
                    {
                      latestDraftTemplate = pdvHist[tIndex].procDefId;
                    }
                  }

                  //prepare for GC.                  
                  pdvHist = null;
                  pdsParent = null;
                  
                  if (latestDraftTemplate >= 0)
                    subProcId = latestDraftTemplate;
                }
              }
            }

            // When neither lookup yields an id, the else branch throws SUB_PLAN_NOT_SET, which the
            // catch then wraps.
            if (subProcId >= 0)
            {
              //now create the sub-process.
              ChainedProcessPD privateData = null;
              // With no private data, dataMap stays null, no values are mapped, and the child is
              // created with a null value list.
              DataMapping dataMap = null;
              //there is data mapping defined in the private data..
              if (actDef.privateData.length > 0)
              {
                // The private data bytes are decoded as UTF-8 XML into the chained-process
                // settings, which hold the data mapping.
                privateData = (ChainedProcessPD)ChainedProcessPD.
                         convertFromXML(new String(actDef.privateData, "UTF-8"));
                dataMap = privateData.getDataMapping();
              }

              //get the process definition from the process Id given.
              ProcessDefinitionER chProcDef = 
                ls.getProcessDefinition(subProcId);
              ProcessInstanceER chProcInst = null;

              //apply data mapping and set to the process instance.
              NameValueStruct[] avlList = null;
              if (dataMap != null)
              {
                // The source element names are collected so that only those parent data set
                // elements are fetched before being mapped onto the child's data set definition.
                Vector dataMapElemList = dataMap.getDataMappingElements();
                String[] sourceNames = new String[dataMapElemList.size()];
                for (int j = 0; j < dataMapElemList.size(); j++)
                {
                  sourceNames[j] = ((DataMappingElement)dataMapElemList.
                                           elementAt(j)).sourceDataSetElementName;
                }
                avlList = procInst.resolveDataMapping(dataMap,
                  procInst.getProcessDefinition().getProcessDataSetDefinition(),
                  procInst.getProcessDataSetElements(sourceNames),
                  chProcDef.getProcessDataSetDefinition(),
                  true);
                if (DebugLog.TRACE_INF) dLog.prn("done data mapping");
              }
              // A single field value sets the child's ParentId to this process instance's element
              // id, stored as a long.
              ProcessInstanceAVLElement[] procInstAvl = new ProcessInstanceAVLElement[1];
              ProcessInstanceAVLElement procInstAvlElement = new ProcessInstanceAVLElement();
              procInstAvlElement.fieldId = ProcessInstanceFieldsEnum.ParentId;
              ValueElement ve = new ValueElement();
              ve.value=Long.toString(procInst.getTWFElementId());
              ve.type = DataTypeEnum._DtLong;
              procInstAvlElement.ve = ve;
              procInstAvl[0] = procInstAvlElement;

              chProcInst = chProcDef.
                        createProcessWithData(procInstAvl, null, avlList);
              
              // The child's element id is written as the activity's sub-process id both in the
              // database and in the in-memory process instance.
              dbConnection.updatePFSubProcId(DbObjectTypeEnum.ActivityInstance, 
                                   event.consumerId, ((TWFElement)chProcInst).getTWFElementId());
              procInst.setActivitySubProcId(event.consumerId, 
                                            ((TWFElement)chProcInst).getTWFElementId());
              // The child's "__Start" event is saved to history and added to the result as a new
              // event, so the caller dispatches it.
              TWFEvent evt1 = new TWFEvent();
              evt1.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbConnection);
              evt1.eventType = "__Start";
              evt1.eventCode = HistoryEventCodeEnum.Start.value();
              evt1.eventData = WFElement.DEFAULT_BINARY_DATA;
              evt1.timeStamp = new Date().getTime();
              evt1.responsible = procInst.getInitiator();
              evt1.isHandled = EventHandledTypeEnum._New;
              evt1.producerType = WFElement.METATYPE_PROCESS;
              // The producer, consumer and process ids are all read from
              // actInst.subProcessInstanceId as held in this local struct.
              evt1.producerId = actInst.subProcessInstanceId;
              evt1.consumerType = WFElement.METATYPE_PROCESS;
              evt1.consumerId = actInst.subProcessInstanceId;
              evt1.processInstanceId = actInst.subProcessInstanceId;
              evt1.updateDBObj();
              dbConnection.createHistory(evt1.getDBObj());
              enactmentResult.addEnactmentEvent(evt1);

              long procInstId = procInst.getTWFElementId();
              // This "Create-Sub-Process:<child id>" entry is stored as record-only history on the
              // parent and is not added to the result.
              TWFEvent evt = new TWFEvent();
              evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbConnection);
              evt.eventType = "Create-Sub-Process:" + chProcInst.getTWFElementId();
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
              dbConnection.createHistory(evt.getDBObj());

              // Events and notifications queued by the child during creation are merged into this
              // result so they are posted together.
              Enumeration ene = chProcInst.getEnactmentsToPost().elements();
              while (ene.hasMoreElements())
                enactmentResult.addEnactmentEvent((TWFEvent)ene.nextElement());
              Enumeration en = chProcInst.getNotificationsToPost().elements();
              while (en.hasMoreElements())
                enactmentResult.addNotificationEvent((NotificationInfo)en.nextElement());

              ArrowInstanceStruct[] oblgs = null;            
              // Obligations are read before the epilogue runs, and each one is activated once the
              // epilogue is done.
              oblgs = procInst.getObligations(actInst.activityInstanceId);

              //execute the epilogue script and java actions on leaving the node.
              if (ActivityFlags.hasEpilogScript(actInst.flags))
                sec.evaluateScript(actDef.epilogueScript,ScriptTypesEnum.from_int(ScriptTypesEnum._EpilogueScript).toString());
              // Epilogue scripts and Java actions run only after the child exists, through the
              // same context as the body scripts.
              if (ActivityFlags.hasEpilogJAction(actInst.flags))
                JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet ,sec);

              //activate obligated arrows
              for (i = 0; i < oblgs.length; i++)
              {
                // Each obligated arrow gets an "__Activate" event handled at once by a new Arrow
                // handler. It shares this result set, and the arrow id is marked as modified.
                TWFEvent evt2 = new TWFEvent();
                evt2.eventType = "__Activate";
                evt2.eventCode = DEFAULT_EVENT_CODE; //unknown to the meta model level.
                evt2.eventData = WFElement.DEFAULT_BINARY_DATA;
                evt2.timeStamp = new Date().getTime();
                evt2.responsible = "__process";
                evt2.isHandled = EventHandledTypeEnum._New;
                evt2.producerType = WFElement.METATYPE_ACTIVITY;
                evt2.producerId = event.consumerId;
                evt2.consumerType =WFElement.METATYPE_ARROW;
                evt2.consumerId = oblgs[i].arrowInstanceId;
                evt2.processInstanceId = event.processInstanceId;
                evt2.procInst = event.procInst;
                evt2.inTxn = actInst.inTxn;
                ArrowType arrwType = new Arrow("Arrow", ArrowTypeEnum.Arrow.value(), "Arrow",false,true, true);
                arrwType.handleEvent(evt2, dbConnection, enactmentResult);
                enactmentResult.addModifiedIds(WFElement.METATYPE_ARROW, new Long(evt2.consumerId));
              }

              // Closure is recorded in four steps: the process instance is updated for enactment,
              // the activity state is set in the database, the triggering event is marked handled
              // in history, and the in-memory state is updated.
              procInst.updateForEnactment();
              dbConnection.updatePFState(DbObjectTypeEnum.ActivityInstance, event.consumerId, 
                                                     ActivityInstanceStatesEnum.AisClosed.value());

              event.isHandled = EventHandledTypeEnum._Handled;
              dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.historyId, event.isHandled);

              procInst.setActivityState(event.consumerId, ActivityInstanceStatesEnum._AisClosed);
              //Create the notification for this activity instance.
              NotificationInfo ni = null;
              // A state-change notification for this activity instance is added to the result.
              ni = new NotificationInfo();
              AINotificationData aind = new AINotificationData();
              aind.eventType = NotificationTypeEnum.StateChange.value();
              aind.eventClass = NotificationClassEnum.ActivityInstance.value();
              aind.activityInstanceId = actInst.activityInstanceId;
              aind.processInstanceId= actInst.processInstanceId;
              aind.activityInstanceState = 5L;
              ni.data = aind;
              enactmentResult.addNotificationEvent(ni);
              // Exits the switch so the accumulated result is returned below.
              break;                    
            }
            else
              //error in defining subprocess.
              throw new ServerOperationFailed(ErrorMessage.SUB_PLAN_NOT_SET,
                              "activity Id: " + event.consumerId);
          }
          else
            throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);

        }

        // Any other activity state is rejected, and the catch below wraps that error too.
        default:
          throw new ServerOperationFailed(ErrorMessage.ACTIVITY_HAS_INVALID_STATE);
      }

      return enactmentResult;
    }
    catch (Exception e)
    {
      // The original exception is kept as the cause of the wrapped failure, which is logged at
      // error level before being thrown.
      ServerOperationFailed sof = new ServerOperationFailed(
              ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
      dLog.prn(DebugLog.ERR,"handleEvent: "+sof);
      throw sof;
    }
  }

  /**
   * Returns a constant indicating the meta type of this component (METATYPE_ACTIVITY)
   */
  public int getMetaType()
  {
    // Always reports the activity meta type, whatever the constructor's type argument was.
    return (WFElement.METATYPE_ACTIVITY.value());
  }

  /**
   * Returns the activity type value of this component.
   */
  public int getType()
  {
    // Derived from getActivityType, not from the type passed to the constructor.
    return (getActivityType().value());
  }

  /**
   * Fixes this handler's activity type as ChainedProcessNode.
   */
  public ActivityTypeEnum getActivityType() {
    return ActivityTypeEnum.ChainedProcessNode;
  }

}
