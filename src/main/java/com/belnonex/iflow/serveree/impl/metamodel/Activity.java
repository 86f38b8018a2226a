package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.commonee.ActivityFlags;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.ArrowTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ActivityInfo;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ActivityTimerType;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Activity node of the metamodel. handleEvent dispatches on the activity instance state: 0 and 5
 * activate the node, 3 handles work item and choice events, and 4 waits for a sub process. Any
 * other state fails.
 */
public class Activity extends ActivityType {
	
	private DebugLog dLog = new DebugLog("Activity");
	private LookupService ls;

  public Activity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript) {
		super(name,type,description,hasWorkItem,hasBodyScript,hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent evt, DbServiceSR dbcon) throws ServerOperationFailed {
    if (DebugLog.TRACE_INF) dLog.prn("handleEvent(event, dbConnection) - event ID = " + evt.historyId);
   
    EventSet ret = new EventSet();
    ActivityInstanceStruct al = null;

    try{
      ProcessInstanceER p = null;
      ArrowInstanceStruct[] als = null;
      int i = -1;
    	
      // read in any data of the process
      p = evt.procInst;
     
      // verify that activity is in db
      al = p.getActivityInstance(evt.consumerId);
      if (al == null) {
        throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY,"activity");
      }
      
      // a timer event for an activity in state 5 is only marked as handled
      if ((al.state == ActivityInstanceStatesEnum._AisClosed) && (evt.eventType.equals("__TimerEvent")))
      {
        evt.isHandled = EventHandledTypeEnum._Discarded;
        dbcon.updatePFisHandled(DbObjectTypeEnum.History, evt.historyId, evt.isHandled);
        return ret;
      }
      else if ((al.state == ActivityInstanceStatesEnum._AisActive) && (evt.eventType.equals("__EditActivate")))
      {
      	return ret;  
      }

      // find if our event is expected
      als = p.getExpectations(al.activityInstanceId);
      // After this loop, i is below als.length only when the event type matches the label of one
      // of the activity's expectations. Otherwise i equals als.length. Every later "i <
      // als.length" test relies on the loop index surviving the loop.
      for(i=0;i<als.length;i++)
        if (evt.eventType.equals(als[i].label))
          break;
      // check what activity state, and if event is expected
      switch (al.state) {
        case ActivityInstanceStatesEnum._AisInactive:
        case ActivityInstanceStatesEnum._AisClosed:
          {
            if ((i >= als.length) && !evt.eventType.equals("__EditActivate"))
            {
              throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + evt.eventType);
            }
            String[] responsibles = null;
            ActivityDefinitionStruct actDefStr = null;
            TimerInstanceStruct[] timerInstances = null;
            //-------------Resolve data info---------------------------------------------
            if(ActivityFlags.hasBodyScript(al.flags) ||
               ActivityFlags.hasBodyJAction(al.flags) ||
               ActivityFlags.hasRoleScript(al.flags) ||
               ActivityFlags.hasRoleJAction(al.flags) ||
               ActivityFlags.hasValidRole(al.flags) ||
               ActivityFlags.hasTimers(al.flags))
            {
              // The definition is loaded only when one of these flags is set, so actDefStr may be
              // null. Every later use of it is guarded by one of the same flags, and a group work
              // item requires hasValidRole.
              actDefStr = dbcon.getActivityDefinition(al.activityDefinitionId);
            }
            ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(p,al.activityInstanceId);
            if(ActivityFlags.hasBodyScript(al.flags)) {
              sec.evaluateScript(actDefStr.bodyScript, ScriptTypesEnum.from_int(ScriptTypesEnum._BodyScript).toString());
            }
            if(ActivityFlags.hasBodyJAction(al.flags)) {
              //we have a bodyJavaActionCall - call it
              JavaActionEngine.executeJavaActionSet(actDefStr.bodyJavaActionSet, sec);
            }
            // Reset so that an activity without a due-date timer ends with -1. If several timers
            // are due dates, the last one in definition order sets the value.
            al.dueDateExpirationTime = -1;
            if(ActivityFlags.hasTimers(al.flags))
            {
              // read in process data
              DataSetDefinitionStruct sourceDataSet =
                  dbcon.getProcessDataSetDefinition(p.getProcDefId());
              DataSetDefinitionElementStruct[] sourceDataSetElems =
                sourceDataSet.elements;
              String[] eleNames = new String[sourceDataSetElems.length];
              for(int k=0;k<eleNames.length;k++)
              {
                eleNames[k] = sourceDataSetElems[k].name;
              }
              // All process data elements are read, because timer times may be resolved from
              // process data.
              NameValueStruct[] avl = p.getProcessDataSetElements(eleNames);
              timerInstances = new TimerInstanceStruct[actDefStr.timerDefinitions.length];
              for(int j=0;j<actDefStr.timerDefinitions.length;j++)
              {
                TimerEngine te = svcs.te;
                // The timer type table is keyed by a Long, so the int value of ActivityTimer is
                // boxed as a Long before the lookup.
                ActivityTimerType tt = (ActivityTimerType)te.timerTypes.get(new Long(TimerTypeEnum.ActivityTimer.value()));
                TimedEvent tEvt = tt.resolveTimerTime(actDefStr.timerDefinitions[j], avl);
                tEvt.timerInstanceId = ls.getDbObjectId(DbObjectTypeEnum.TimerInstance,dbcon);
                tEvt.timerDefinitionId = actDefStr.timerDefinitions[j].timerDefinitionId;
                tEvt.eventType = "__TimerEvent";
                tEvt.eventData = WFElement.DEFAULT_BINARY_DATA;
                tEvt.producerType = WFElement.METATYPE_ACTIVITY;
                tEvt.producerId = al.activityInstanceId;
                tEvt.consumerType = WFElement.METATYPE_TIMERTYPE;
                // The timer event is addressed to its own new timer instance, while producerId
                // records the owning activity instance.
                tEvt.consumerId = tEvt.timerInstanceId;
                tEvt.isHandled = EventHandledTypeEnum._New;
                tEvt.timestamp = (new Date()).getTime();
                tEvt.responsible = (new Long(al.activityInstanceId)).toString();
                tEvt.processInstanceId = al.processInstanceId;
                TimerInstanceStruct tis = tEvt.updateDBObject();
                te = svcs.te;
                TimerInstanceStruct tmpTimerStruct = te.createEvent(tEvt,dbcon);
                ret.addTimerEvent(tmpTimerStruct);
                if(actDefStr.timerDefinitions[j].isDueDate)
                {
                    al.dueDateExpirationTime = tEvt.realTimeInMillis;
                    p.setActivityDueDateExp(al.activityInstanceId, tEvt.realTimeInMillis);
                    ret.addModifiedIds(DbObjectTypeEnum.ActivityInstance, new Long(al.activityInstanceId));
                }
                timerInstances[j]=tis;
              }
            }
            
            // A group work item is used only when the system supports group work items, the role
            // is valid, and there is neither a role script nor a role Java action. In that case
            // one item is created with the role name as responsible and choice "_GROUP_".
            boolean isGroupWI = false;
            if( svcs.sysEnv.vSupportGroupWorkItem )
            {
              isGroupWI = true;
              if( !ActivityFlags.hasValidRole(al.flags) )
              { isGroupWI = false; }
              if( ActivityFlags.hasRoleScript(al.flags) )
              { isGroupWI = false; }
              if( ActivityFlags.hasRoleJAction(al.flags) )
              { isGroupWI = false; }
            }

            //-----------Calculate role member(s).---------------------------------------
            if(isGroupWI)
            {
              responsibles = new String[1];
              responsibles[0] = actDefStr.role;
            }
            else
            {
              if(ActivityFlags.hasValidRole(al.flags))
              {
                responsibles = p.getMembers(actDefStr.role);
                if( responsibles.length == 0 )
                {
                  responsibles = p.getOwners();
                }
                else if( responsibles.length > 0 && responsibles[0].startsWith("@") == false )
                {
                  // Filtering can leave an empty list. The empty-list fallback further down then
                  // assigns the owners.
                  responsibles = getAllowedRespList(responsibles);
                }
                // save responsibles in procInst
                p.setActivityAssignees(al.activityInstanceId, responsibles);
              }
              // A role script or Java action replaces the responsibles by reading the assignees
              // back from the process instance. Both may run, and the Java action's result wins.
              if(ActivityFlags.hasRoleScript(al.flags))
              {
                sec.evaluateScript(actDefStr.roleScript, ScriptTypesEnum.from_int(ScriptTypesEnum._RoleScript).toString());
                responsibles = p.getActivityAssignees(al.activityInstanceId);
              } 
              if(ActivityFlags.hasRoleJAction(al.flags))
              {
                //we have a roleJavaActionCall - call it
                JavaActionEngine.executeJavaActionSet(actDefStr.roleJavaActionSet, sec);
                // and get new responsibles
                responsibles = p.getActivityAssignees(al.activityInstanceId);
              }
            }
            
            // A null list means no rule produced assignees and fails with 10117. An empty list
            // falls back to the process owners.
            if (responsibles == null) {
            	throw new ServerOperationFailed(ErrorMessage.NO_ACTIVITY_ROLE_NAME_FOUND,al.activityLabel);
            }
            else if( responsibles.length <= 0 )
            {
              responsibles = p.getOwners();
            }

            // remember assignees in activity info which is used for autocompleted activitywithout workitem
            p.setActivityAssignees( al.activityInstanceId, responsibles );
            
            // One work item is created per responsible. All of them share one creation time, and
            // ids are allocated one at a time through ls.
            int rLength = responsibles.length;
            WorkItemStruct wi = new WorkItemStruct();
            long workItemCreateTime = System.currentTimeMillis();
            String[] workItemIds = new String[rLength];
            WorkItemStruct[] wiStruct = new WorkItemStruct[responsibles.length];
            for(int j=0; j<rLength; j++) 
            {
              wi = new WorkItemStruct();
              wi.workItemId = ls.getDbObjectId(DbObjectTypeEnum.WorkItem,dbcon);
              wi.activityInstanceId = al.activityInstanceId;
              wi.responsible = responsibles[j];
              wi.state = WorkItemStatesEnum.Active.value();
              wi.createdTime = workItemCreateTime;
              wi.priority      = p.getPriority();
              wi.label         = al.activityLabel;
              wi.processInstanceId = p.getTWFElementId();
              wi.processInstanceLabel = "";
              wi.processInstanceTitle = "";
              wi.processDefinitionLabel = "";
              wi.templateIdentifier = "";
              wi.responsible = responsibles[j];
              workItemIds[j] = Long.toString(wi.workItemId);
              wiStruct[j] = wi;
              
              if( isGroupWI )
              {
                wiStruct[j].choice = "_GROUP_";
              }
            }

            // store workitems
            dbcon.createWorkItem(wi, workItemIds, responsibles);

            // Only the in-memory flag is set here, unlike the state-5 timer path, which writes it
            // at once.
            evt.isHandled = EventHandledTypeEnum._Handled;
            // let activity become active
            p.setActivityState(evt.consumerId, ActivityInstanceStatesEnum._AisActive);
            //if there are timerInstances, store these as well...
            if((timerInstances != null) && (timerInstances.length > 0))
            {
              if (DebugLog.TRACE_INF) dLog.prn("Before setActivityTimers ::"+timerInstances.length);
              p.setActivityTimers(evt.consumerId, timerInstances);
            }
            
            if (DebugLog.TRACE_INF) dLog.prn("Sending notifications to each of the workItems..");
            
            // create notification data to be picked up by dbservice
            NotificationInfo ni = null;
            WINotificationData nd = null;
            for(int k=0;k<responsibles.length; k++)
            {
              ni = new NotificationInfo();
              nd = new WINotificationData();
              nd.eventType = NotificationTypeEnum.Create.value();
              nd.eventClass = NotificationClassEnum.WorkItem.value();
              nd.activityInstanceId = al.activityInstanceId;
              nd.processInstanceId = al.processInstanceId;
              nd.workItemId = wiStruct[k].workItemId;
              nd.activityLabel = al.activityLabel;
              nd.processInstanceLabel = p.getLabel();
              nd.processInstanceTitle = p.getTitle();
              nd.timeStamp = wiStruct[k].createdTime;
              nd.responsible = responsibles[k];
              nd.workItemState = wiStruct[k].state;
              nd.templateIdentifier = wiStruct[k].templateIdentifier;
              nd.processDefinitionLabel = wiStruct[k].processDefinitionLabel;
              nd.priority      = p.getPriority();
              nd.isGroupWI = isGroupWI;
              ni.data = nd;
              ret.addNotificationEvent(ni);
              if (!isGroupWI)
                workItemArrived(p, wiStruct[k]);
            }
            //--------- Create ActivityInstance state change notification -----------------
            ni = new NotificationInfo();
            AINotificationData aind = new AINotificationData();
            aind.eventType = NotificationTypeEnum.StateChange.value();
            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
            aind.activityInstanceId = al.activityInstanceId;
            aind.processInstanceId = al.processInstanceId;
            aind.activityInstanceState = ActivityInstanceStatesEnum._AisActive;
            ni.data = aind;
            ret.addNotificationEvent(ni);
          }
          break;
        case ActivityInstanceStatesEnum._AisActive:
          // An expected event only marks the event handled, with no state change or notification.
          if (i<als.length) {
            evt.isHandled = EventHandledTypeEnum._Handled;
          }
          else if (evt.eventType.equals("__TimerEvent"))
          {
            ret = handleTimerEvent(evt, p, al, ret,dbcon);
          }
          else if(evt.eventType.equals("__SubProcessEvent"))
          {
            // store data set change BAF-wise
            dbcon.updateBAFDataSetValue(DbObjectTypeEnum.ProcessDataSet,p.getTWFElementId(),p.getDataSetValue());
            WorkItemStruct newWi = dbcon.getWorkItem(al.activityInstanceId,evt.responsible);
            newWi.state = WorkItemStatesEnum.WaitingForSubProcess.value();
            dbcon.updateWorkItem(newWi);

            // delete all workitems except this one
            String[] responsibles = null;
            // The states are read before any deletion so the Delete notifications below can carry
            // them. Those notifications pair responsibles[m] with wiIds[m] and states[m], so they
            // assume both lists come back in the same order.
            long[] wiIds = dbcon.getActivityWorkItemIds(newWi.workItemId);
            int[] states = new int[wiIds.length];
            for(int l=0;l<wiIds.length;l++)
              states[l] = dbcon.getWorkItemState(wiIds[l]);
            responsibles = dbcon.getActivityResponsibles(al.activityInstanceId);
            if (responsibles != null) 
            {
              for(int j=0; j<responsibles.length; j++)
              {
                // Responsibles are compared case-insensitively. Only work items belonging to
                // someone other than the event's responsible are deleted.
                if(!responsibles[j].equalsIgnoreCase(evt.responsible))
                {
                  dbcon.deleteWorkItem(al.activityInstanceId,responsibles[j]);
                }
              }
            }
            else
            {
            	throw new ServerOperationFailed(ErrorMessage.MAKECHOICE_EVENT_FAILED, "Activity Responsibles");
            }

            // set only valid assignee
            String[] resp = new String[1]; resp[0]=evt.responsible;
            p.setActivityAssignees(al.activityInstanceId,resp);

            // create required notifications
            WINotificationData nd = null;
            NotificationInfo ni = null;
            //--------- Create WorkItem state change notification -----------------
            ni = new NotificationInfo();
            nd = new WINotificationData();
            nd.eventType = NotificationTypeEnum.StateChange.value();
            nd.eventClass = NotificationClassEnum.WorkItem.value();
            nd.activityInstanceId = newWi.activityInstanceId;
            nd.processInstanceId = newWi.processInstanceId;
            nd.workItemId = newWi.workItemId;
            nd.activityLabel = newWi.label;
            nd.processInstanceLabel = p.getLabel();
            nd.processInstanceTitle = p.getTitle();
            nd.timeStamp = System.currentTimeMillis();
            nd.responsible = newWi.responsible;
            nd.workItemState = newWi.state;
            nd.priority = p.getPriority();
            nd.templateIdentifier = newWi.templateIdentifier;
            nd.processDefinitionLabel = newWi.processDefinitionLabel;
            ni.data = nd;
            ret.addNotificationEvent(ni);

            ni = null;
            for(int m=0;m<responsibles.length;m++)
            {
              if(!responsibles[m].equalsIgnoreCase(evt.responsible))
              {
                //--------- Create WorkItem delete notification -----------------
                ni = new NotificationInfo();
                nd = new WINotificationData();
                nd.eventType = NotificationTypeEnum.Delete.value();
                nd.eventClass = NotificationClassEnum.WorkItem.value();
                nd.activityInstanceId = al.activityInstanceId;
                nd.processInstanceId = al.processInstanceId;
                nd.workItemId = wiIds[m];
                nd.activityLabel = newWi.label;
                nd.processInstanceLabel = p.getLabel();
                nd.processInstanceTitle = p.getTitle();
                nd.timeStamp = System.currentTimeMillis();
                nd.responsible = responsibles[m];
                nd.workItemState = states[m];
                nd.priority = p.getPriority();
                nd.templateIdentifier = newWi.templateIdentifier;
                nd.processDefinitionLabel = newWi.processDefinitionLabel;
                ni.data = nd;
                ret.addNotificationEvent(ni);
              }
            }

            // set activity state
            p.setActivityState(evt.consumerId,ActivityInstanceStatesEnum._WaitingOnSubProcess);

            //--------- Create ActivityInstance state change notification -----------------
            ni = new NotificationInfo();
            AINotificationData aind = new AINotificationData();
            aind.eventType = NotificationTypeEnum.StateChange.value();
            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
            aind.activityInstanceId = al.activityInstanceId;
            aind.processInstanceId = al.processInstanceId;
            aind.activityInstanceState = ActivityInstanceStatesEnum._WaitingOnSubProcess;
            ni.data = aind;
            ret.addNotificationEvent(ni);
          }
          else if(evt.eventType.startsWith("__Suspend")) {

                   // The event type has the form "__Suspend:<workItemId>". Without a ':', indexOf
                   // gives -1, the whole type is parsed and fails, and that failure ends up as
                   // 10456. Only items in 3, 15 or 8 may be suspended, but all items of the
                   // activity go to 14.
                   long workItemId = new Long(evt.eventType.substring(evt.eventType.indexOf(":")+1,
                       evt.eventType.length())).longValue();
                   WorkItemStruct wis=null,wisarray[]=null;
                   int newWIState[]=null;
                   int m=0;

                   // try to get the workItem
                   wis = dbcon.getWorkItemWIId(workItemId);
                   
                   // check for state of workitem
                   if(wis.state != WorkItemStatesEnum._Active && wis.state != WorkItemStatesEnum._Read && wis.state != WorkItemStatesEnum._Accepted)
                     throw new  ServerOperationFailed(ErrorMessage.ACCEPTED_WORKITEM,
                       " state : "+WorkItemStatesEnum.from_int(wis.state).toString());

                   // set states of all workitems to suspended
                   dbcon.setActivityWIStates(al.activityInstanceId,-1,WorkItemStatesEnum._Suspended);
                   
                   // read back states
                   wisarray = dbcon.getActivityWorkItems( al.activityInstanceId );
                   // States are read back after the bulk update, so each notification carries the
                   // state the database now holds.
                   NotificationInfo ni = null;
                   WINotificationData nd = null;
                   for(m=0;m<wisarray.length; m++)
                   {
                     ni = new NotificationInfo();
                     nd = new WINotificationData();
                     nd.eventType = NotificationTypeEnum.StateChange.value();
                     nd.eventClass = NotificationClassEnum.WorkItem.value();
                     nd.activityInstanceId = wis.activityInstanceId;
                     nd.processInstanceId = wis.processInstanceId;
                     nd.workItemId = wisarray[m].workItemId;
                     nd.activityLabel = wis.label;
                     nd.processInstanceLabel = p.getLabel();
                     nd.processInstanceTitle = p.getTitle();
                     nd.timeStamp = System.currentTimeMillis();
                     nd.responsible = wisarray[m].responsible;
                     nd.workItemState = wisarray[m].state;
                     nd.templateIdentifier = wisarray[m].templateIdentifier;
                     nd.processDefinitionLabel = wisarray[m].processDefinitionLabel;
                     nd.priority = p.getPriority();
                     ni.data = nd;
                     ret.addNotificationEvent(ni);
                   }
          }
          else if(evt.eventType.startsWith("__Resume")) {

                   // Resume is allowed only from 14. Every item of the activity is then set to 3,
                   // whatever state it had before the suspend.
                   long workItemId = new Long(evt.eventType.substring(evt.eventType.indexOf(":")+1,
                       evt.eventType.length())).longValue();
                   WorkItemStruct wis=null,wisarray[]=null;
                   int newWIState[]=null;
                   int m=0;

                   // try to get the workItem
                   wis = dbcon.getWorkItemWIId(workItemId);
                   // check for state of workitem
                   if(wis.state != WorkItemStatesEnum._Suspended)
                     throw new  ServerOperationFailed(ErrorMessage.UNABLE_TO_START_DMS_SESSION,
                       " workItemId : "+workItemId);

                   // set states of all workitems back to active
                   dbcon.setActivityWIStates(al.activityInstanceId,-1,WorkItemStatesEnum._Active);
                   
                   // read back states
                   wisarray = dbcon.getActivityWorkItems( al.activityInstanceId );
                   NotificationInfo ni = null;
                   WINotificationData nd = null;
                   for(m=0;m<wisarray.length; m++)
                   {
                     ni = new NotificationInfo();
                     nd = new WINotificationData();
                     nd.eventType = NotificationTypeEnum.StateChange.value();
                     nd.eventClass = NotificationClassEnum.WorkItem.value();
                     nd.activityInstanceId = wis.activityInstanceId;
                     nd.processInstanceId = wis.processInstanceId;
                     nd.workItemId = wisarray[m].workItemId;
                     nd.activityLabel = wis.label;
                     nd.processInstanceLabel = p.getLabel();
                     nd.processInstanceTitle = p.getTitle();
                     nd.timeStamp = System.currentTimeMillis();
                     nd.responsible = wisarray[m].responsible;
                     nd.workItemState = wisarray[m].state;
                     nd.templateIdentifier = wisarray[m].templateIdentifier;
                     nd.processDefinitionLabel = wisarray[m].processDefinitionLabel;
                     nd.priority = p.getPriority();
                     ni.data = nd;
                     ret.addNotificationEvent(ni);
                   }
          }
          else if(evt.eventType.startsWith("__Read")) {

                   // Read is allowed only from 3, and moves that single item to 15.
                   long workItemId = new Long(evt.eventType.substring(evt.eventType.indexOf(":")+1,
                       evt.eventType.length())).longValue();
                   WorkItemStruct wis=null;

                   // try to get the workItem
                   wis = dbcon.getWorkItemWIId(workItemId);
                   // check for state of workitem
                   if(wis.state != WorkItemStatesEnum._Active)
                       throw new  ServerOperationFailed(ErrorMessage.INACTIVE_MEANS_NO_ACCEPT_DECLINE_READ,
                         "state not active");
                   // set state of workitem to read
                   dbcon.setWorkItemState(workItemId,WorkItemStatesEnum._Read);
                   // create notifications
                   NotificationInfo ni = null;
                   WINotificationData nd = null;
                   ni = new NotificationInfo();
                   nd = new WINotificationData();
                   nd.eventType = NotificationTypeEnum.StateChange.value();
                   nd.eventClass = NotificationClassEnum.WorkItem.value();
                   nd.activityInstanceId = wis.activityInstanceId;
                   nd.processInstanceId = wis.processInstanceId;
                   nd.workItemId = wis.workItemId;
                   nd.activityLabel = wis.label;
                   nd.processInstanceLabel = p.getLabel();
                   nd.processInstanceTitle = p.getTitle();
                   nd.timeStamp = System.currentTimeMillis();
                   nd.responsible = wis.responsible;
                   nd.workItemState = WorkItemStatesEnum._Read;
                   nd.templateIdentifier = wis.templateIdentifier;
                   nd.processDefinitionLabel = wis.processDefinitionLabel;
                   ni.data = nd;
                   ret.addNotificationEvent(ni);
          }
          else if(evt.eventType.startsWith("__Accept"))
          {
            ret = handleAccept(p, al, evt, ret, dbcon);
          }
          else if(evt.eventType.startsWith("__Decline"))
          {
            ret = handleDecline(p, al, evt, ret, dbcon);
          }
          else if(evt.eventType.startsWith("__Reassign"))
          {
                      // The text after the first ':' is a comma-separated list of new assignees.
                      // StringTokenizer skips empty tokens, so "a,,b" gives two names. Names are
                      // neither trimmed nor deduplicated.
                      String newAssignees = evt.eventType.substring(evt.eventType.indexOf(":")+1,
                                                                    evt.eventType.length());

                      long workItemCreateTime = 0;
                      WorkItemStruct wis=null,wisarray[]=null;
                      int m=0;

                      // Get the list of new assignees
                      StringTokenizer st = new StringTokenizer(newAssignees,",");
                      String newSetOfAssignees[] = new String[st.countTokens()];
                      for(m=0; m<newSetOfAssignees.length; m++)
                              newSetOfAssignees[m] = st.nextToken();

                      // get old workitems for this activity
                      wisarray = dbcon.getActivityWorkItems(al.activityInstanceId);

                      //delete existing workItems and create new ones
                      dbcon.deleteActivityWorkItems(evt.consumerId);

                      //create new wiStruct object and put one by one;
                      WorkItemStruct wiStruct[] = new WorkItemStruct[newSetOfAssignees.length];

                      // Each item is created separately with its own creation time. An empty
                      // assignee list leaves the activity with no work items at all.
                      for( m=0; m<newSetOfAssignees.length; m++) {
                        WorkItemStruct wi = new WorkItemStruct();
                        wi.workItemId         = ls.getDbObjectId(DbObjectTypeEnum.WorkItem,dbcon);
                        wi.activityInstanceId = evt.consumerId;
                        wi.responsible        = newSetOfAssignees[m];
                        wi.state              = WorkItemStatesEnum.Active.value();
                        workItemCreateTime = System.currentTimeMillis();
                        wi.createdTime        =             workItemCreateTime;
                        wi.priority           =             p.getPriority();
                        wi.label              =             al.activityLabel;
                        wi.processInstanceId  = al.processInstanceId;
                        wi.processInstanceLabel = "";
                        wi.processInstanceTitle = "";
                        wi.processDefinitionLabel = "";
                        wi.templateIdentifier = "";
                        wi = dbcon.createWorkItem(wi);
                        wiStruct[m] = wi;
                        workItemArrived(p, wi);
                      }
                      //--set responsible---
                      ActivityInfo ai = p.getActivityInfo(evt.consumerId);
                      // Here the assignees are replaced through ActivityInfo, not through
                      // setActivityAssignees.
                      ai.assignees = newSetOfAssignees;
                      p.setActivityInfo(evt.consumerId, ai);

                      // create required notifications
                      NotificationInfo ni = null;
                      WINotificationData nd = null;
                      for(m=0;m<wisarray.length; m++)
                      {
                        //--------- Create WorkItem delete notification -----------------
                        ni = new NotificationInfo();
                        nd = new WINotificationData();
                        nd.eventType = NotificationTypeEnum.Delete.value();
                        nd.eventClass = NotificationClassEnum.WorkItem.value();
                        nd.activityInstanceId = al.activityInstanceId;
                        nd.processInstanceId = al.processInstanceId;
                        nd.workItemId = wisarray[m].workItemId;
                        nd.activityLabel = al.activityLabel;
                        nd.processInstanceLabel = p.getLabel();
                        nd.processInstanceTitle = p.getTitle();
                        nd.timeStamp = System.currentTimeMillis();
                        nd.responsible = wisarray[m].responsible;
                        nd.workItemState = wisarray[m].state;
                        nd.templateIdentifier = wisarray[m].templateIdentifier;
                        nd.processDefinitionLabel = wisarray[m].processDefinitionLabel;
                        nd.priority = p.getPriority();
                        ni.data = nd;
                        ret.addNotificationEvent(ni);
                      }

                      for(m=0;m<newSetOfAssignees.length; m++) {
                        //--------- Create WorkItem create notification -----------------
                        ni = new NotificationInfo();
                        nd = new WINotificationData();
                        nd.eventType = NotificationTypeEnum.Create.value();
                        nd.eventClass = NotificationClassEnum.WorkItem.value();
                        nd.activityInstanceId = al.activityInstanceId;
                        nd.processInstanceId = al.processInstanceId;
                        nd.workItemId = wiStruct[m].workItemId;
                        nd.activityLabel = al.activityLabel;
                        nd.processInstanceLabel = p.getLabel();
                        nd.processInstanceTitle = p.getTitle();
                        nd.timeStamp = System.currentTimeMillis();
                        nd.responsible = newSetOfAssignees[m];
                        nd.workItemState = WorkItemStatesEnum.Active.value();
                        nd.priority = p.getPriority();
                        nd.templateIdentifier = wiStruct[m].templateIdentifier;
                        nd.processDefinitionLabel = wiStruct[m].processDefinitionLabel;
                        ni.data = nd;
                        ret.addNotificationEvent(ni);
                      }
          }
          else if(evt.eventType.equals("__EditDeActivate"))
          {
              ret = deactivate(al, p, evt, ret, dbcon);
          }
          else
          {
            // any other event is treated as a choice
            ret = commitChoice(p, al, evt, ret, dbcon);
          }
          break;
        case ActivityInstanceStatesEnum._WaitingOnSubProcess:
          // As in state 3, an expected event is only marked handled.
          if (i<als.length) {
            evt.isHandled = EventHandledTypeEnum._Handled;
          }
          else if (evt.eventType.equals("__TimerEvent"))
          {
            ret = handleTimerEvent(evt, p, al, ret, dbcon);
          }
          else if (evt.eventType.equals("__EditDeActivate"))
          {
            ret = deactivate(al, p, evt, ret, dbcon);
          }
          else 
          {
            // sub process has finished: look for the activity info
            ActivityInfo actInfo = null;
            actInfo = p.getActivityInfo(evt.consumerId);
            //if ActivityInfo is null, then it is a non-expected event.
            if (actInfo == null)
            {
              throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "no activity event");
            }

            // retrieve the sub process instance
            ProcessInstanceER subProcInst = null;
            subProcInst = ls.getProcessInstance(al.subProcessInstanceId);

            // copy data back to super process
            NameValueStruct avlList[] = null;
            // The names read from the sub process are the mapping's target element names, in
            // mapping order.
            Vector dataMapElemList = actInfo.dataMap.getDataMappingElements();
            String[] targetNames = new String[dataMapElemList.size()];
            for(int j=0; j<dataMapElemList.size();j++)
            {
              DataMappingElement dataMapElem = (DataMappingElement)dataMapElemList.elementAt(j);
              targetNames[j] = dataMapElem.targetDataSetElementName;
            }
            // Mapped values are merged into the parent's data set one name at a time with modify,
            // and the result is written back. When resolveDataMapping returns null, the parent
            // data set is left unchanged.
            avlList=p.resolveDataMapping(actInfo.dataMap, subProcInst.getProcessDefinition().getProcessDataSetDefinition(), subProcInst.getProcessDataSetElements(targetNames),
                p.getProcessDefinition().getProcessDataSetDefinition(),
                false);
            if (avlList != null) {
              NameValueSet nvs = NameValueSet.convertFromByteArray( p.getDataSetValue() );
              for(int j=0; j<avlList.length; j++) {
                nvs.modify(avlList[j].name, avlList[j].ve.value);
              }
              p.setDataSetValue( NameValueSet.convertToByteArray( nvs ) );
            }

            // mark event as handled
            evt.isHandled = EventHandledTypeEnum._Handled;

            // update status of workItem
            WorkItemStruct newWi = dbcon.getWorkItem(al.activityInstanceId,subProcInst.getInitiator());
            newWi.state = WorkItemStatesEnum.Accepted.value();
            dbcon.updateWorkItem(newWi);

            //--------- Create WorkItem state change notification -----------------
            WINotificationData nd = null;
            NotificationInfo ni = null;
            ni = new NotificationInfo();
            nd = new WINotificationData();
            nd.eventType = NotificationTypeEnum.StateChange.value();
            nd.eventClass = NotificationClassEnum.WorkItem.value();
            nd.activityInstanceId = newWi.activityInstanceId;
            nd.processInstanceId = newWi.processInstanceId;
            nd.workItemId = newWi.workItemId;
            nd.activityLabel = newWi.label;
            nd.processInstanceLabel = p.getLabel();
            nd.processInstanceTitle = p.getTitle();
            nd.timeStamp = System.currentTimeMillis();
            nd.responsible = newWi.responsible;
            nd.workItemState = newWi.state;
            nd.priority = p.getPriority();
            nd.templateIdentifier = newWi.templateIdentifier;
            nd.processDefinitionLabel = newWi.processDefinitionLabel;
            ni.data = nd;
            ret.addNotificationEvent(ni);
            ni=null;

            p.setActivityState(evt.consumerId,ActivityInstanceStatesEnum._AisActive);
            //--------- Create ActivityInstance state change notification -----------------
            ni = new NotificationInfo();
            AINotificationData aind = new AINotificationData();
            aind.eventType = NotificationTypeEnum.StateChange.value();
            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
            aind.activityInstanceId = al.activityInstanceId;
            aind.processInstanceId = al.processInstanceId;
            aind.activityInstanceState = ActivityInstanceStatesEnum._AisActive;
            ni.data = aind;
            ret.addNotificationEvent(ni);
          }
          break;
        default:
          // The earlier lookup has already made al non-null and evt was dereferenced above, so
          // these values are always filled in the message.
          int actState = -1;
          long actId = -1;
          long histId = -1;
          if (al != null) {
            actState = al.state;
            actId = al.activityInstanceId;
          }
          if (evt != null) {
            histId = evt.historyId;
          }
          throw new ServerOperationFailed(ErrorMessage.ACTIVITY_HAS_INVALID_STATE,"Activity state unknown activityId: " + actId + " state: " + actState + " HistoryId:" + histId);
      }
    }
    catch(Exception ex) {
      ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, ex);
      dLog.prn(DebugLog.ERR, "handleEvent: " + sof);
      throw sof;
    }
    return ret;

  }

  public int getMetaType() {
  	return(WFElement.METATYPE_ACTIVITY.value());
  }

  public int getType() {
    return( getActivityType().value());
  }

  public ActivityTypeEnum getActivityType() {
    return( ActivityTypeEnum.ActivityNode );
  }
  
  /**
   * Deactivation removes the work items, marks the activity timers handled, clears the timer list
   * and sets state 5. Delete notifications carry the states read before deletion, all with one
   * timestamp.
   */
  private EventSet deactivate(ActivityInstanceStruct al, ProcessInstanceER p, 
      TWFEvent evt, EventSet ret, DbServiceSR dbcon) throws ServerOperationFailed {
    
    if(DebugLog.TRACE_INF) dLog.prn("deactivate(activityInstanceid = " + 
        al.activityInstanceId + " )");
    WorkItemStruct[] wiStruct = null;
    
    try
    { 
      wiStruct = deleteWorkItems(al, dbcon);
    
      // delete all timers
      deleteTimerEvents(al.activityInstanceId, dbcon);
      // set all timers not active
      p.setActivityTimers(al.activityInstanceId, null);
       
      // set state of the activity
      p.setActivityState( al.activityInstanceId, ActivityInstanceStatesEnum._AisClosed );

      //--------- Create WorkItem delete notification -----------------
      long workItemCompleteTime = System.currentTimeMillis();
      NotificationInfo ni = null;
      WINotificationData nd = null;
      String procLabel = null;
      String procTitle = null;
      int procPriority = -1;
      procLabel = p.getLabel();
      procPriority = p.getPriority();
      procTitle = p.getTitle();
      for(int i=0;i<wiStruct.length; i++)
      {
        ni = new NotificationInfo();
        nd = new WINotificationData();
        nd.eventType = NotificationTypeEnum.Delete.value();
        nd.eventClass = NotificationClassEnum.WorkItem.value();
        nd.activityInstanceId = al.activityInstanceId;
        nd.processInstanceId = al.processInstanceId;
        nd.workItemId = wiStruct[i].workItemId;
        nd.activityLabel = al.activityLabel;
        nd.processInstanceLabel = procLabel;
        nd.processInstanceTitle = procTitle;
        nd.timeStamp = workItemCompleteTime;
        nd.responsible = wiStruct[i].responsible;
        nd.workItemState = wiStruct[i].state;
        nd.priority = procPriority;
        nd.templateIdentifier = wiStruct[i].templateIdentifier;
        nd.processDefinitionLabel = wiStruct[i].processDefinitionLabel;
        ni.data = nd;
        ret.addNotificationEvent(ni);
      }

      //--------- Create ActivityInstance state change notification -----------------
      ni = new NotificationInfo();
      AINotificationData aind = new AINotificationData();
      aind.eventType = NotificationTypeEnum.StateChange.value();
      aind.eventClass = NotificationClassEnum.ActivityInstance.value();
      aind.activityInstanceId = al.activityInstanceId;
      aind.processInstanceId = al.processInstanceId;
      aind.activityInstanceState = ActivityInstanceStatesEnum._AisClosed;
      ni.data = aind;
      ret.addNotificationEvent(ni);
    }
    catch(Exception ex) {
      ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, ex);
      dLog.prn(DebugLog.ERR, "deactivate: " + sof);
      throw sof;
    }
    return ret;
  }
  
  /**
   * The event type is "<action>:<workItemId>". Accepting is refused from 8 and from 4.
   */
  protected EventSet handleAccept(ProcessInstanceER p, 
	      ActivityInstanceStruct al, TWFEvent evt, EventSet ret, 
	      DbServiceSR dbcon)  throws ServerOperationFailed {
	    try
	    {
	      // eventType has the form "<action>:<workItemId>"
	      long workItemId = new Long(evt.eventType.substring(evt.eventType.indexOf(":")+1,
	    		  evt.eventType.length())).longValue();
	      WorkItemStruct wis=null,wisarray[]=null;
	      int newWIState[]=null;
	      int m=0;

	      // try to get the workItem
	      wis = dbcon.getWorkItemWIId(workItemId);
	      // check for state of workitem
	      if(wis.state == WorkItemStatesEnum._Accepted)
	        throw new  ServerOperationFailed(ErrorMessage.ACCEPTED_WORKITEM,"already accepted");
	      if(wis.state == WorkItemStatesEnum._Inactive)
	        throw new ServerOperationFailed(ErrorMessage.COULD_NOT_GET_PROCESS_DATASET,"currently inactive");

	      // get all workitems of this activity
	      wisarray = dbcon.getActivityWorkItems( al.activityInstanceId );
	      // A previously declined item (state 6) may still be accepted, but only while no other
	      // item of the activity is in state 8.
	      if( wis.state == WorkItemStatesEnum._Declined )
	      {
	        boolean isAlreadyAccepted = false;
	        for( m=0; m<wisarray.length; m++ )
	        {
	          if( wisarray[m].state == WorkItemStatesEnum._Accepted )
	          {
	            isAlreadyAccepted = true;
	            break;
	          }
	        }
	        if( isAlreadyAccepted )
	        {
	          throw new  ServerOperationFailed(ErrorMessage.ACCEPTED_WORKITEM,"already accepted");
	        }
	      }
	      // Items in state 3 or 15, including the one being accepted, are moved to 4. The next
	      // update then sets the accepting item to 8, so it is the only workable item left.
	      dbcon.setActivityWIStates(al.activityInstanceId,WorkItemStatesEnum._Active,WorkItemStatesEnum._Inactive);
	      dbcon.setActivityWIStates(al.activityInstanceId,WorkItemStatesEnum._Read,WorkItemStatesEnum._Inactive);
	      // change the state of this one
	      dbcon.setWorkItemState(workItemId,WorkItemStatesEnum._Accepted);
	      //---------------------------Notifying changed states------------------------------------
	      newWIState = new int[wisarray.length];
	      // newWIState is built from the snapshot read before the updates above. For example, with
	      // A=3, B=15 and C=6, accepting A gives A=8, B=4 and C=6. Only A and B differ from the
	      // snapshot, so only they get a StateChange notification below.
	      for(m=0;m<wisarray.length; m++)
	      {
	        if(wisarray[m].state != WorkItemStatesEnum._Active &&
	  	       wisarray[m].state != WorkItemStatesEnum._Read)
	          newWIState[m] = wisarray[m].state;
	        else
	          newWIState[m] = WorkItemStatesEnum._Inactive;
	        // now update that one that caused request
	        if(wisarray[m].workItemId == workItemId)
	          newWIState[m] = WorkItemStatesEnum._Accepted;
	      }

	      // check if any updated state
	      NotificationInfo ni = null;
	      WINotificationData nd = null;
	      for(m=0;m<wisarray.length; m++)
	      {
	        if(newWIState[m] != wisarray[m].state)
	        {
	                 ni = new NotificationInfo();
	                 nd = new WINotificationData();
	                 nd.eventType = NotificationTypeEnum.StateChange.value();
	                 nd.eventClass = NotificationClassEnum.WorkItem.value();
	                 nd.activityInstanceId = wis.activityInstanceId;
	                 nd.processInstanceId = wis.processInstanceId;
	                 nd.workItemId = wisarray[m].workItemId;
	                 nd.activityLabel = wis.label;
	                 nd.processInstanceLabel = p.getLabel();
	                 nd.processInstanceTitle = p.getTitle();
	                 nd.timeStamp = System.currentTimeMillis();
	                 nd.responsible = wisarray[m].responsible;
	                 nd.workItemState = newWIState[m];
	                 nd.priority = p.getPriority();
	                 nd.templateIdentifier = wisarray[m].templateIdentifier;
	                 nd.processDefinitionLabel = wisarray[m].processDefinitionLabel;
	                 ni.data = nd;
	                 ret.addNotificationEvent(ni);
	        }
	      }
	    }
	    catch( Exception e )
	    {
	      dLog.prn(DebugLog.ERR, "handleAccept: " + e);
	      dLog.prn( e );
	      throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,e);
	    }	
	    
	    return ret;
	  }

  /**
   * Declining is refused from 6, with 10542, and from 4, with 10558.
   */
  protected EventSet handleDecline(ProcessInstanceER p, 
      ActivityInstanceStruct al, TWFEvent evt, EventSet ret, 
      DbServiceSR dbcon)  throws ServerOperationFailed {
    try
    {
      // eventType has the form "<action>:<workItemId>"
      long workItemId = new Long(evt.eventType.substring(evt.eventType.indexOf(":")+1,
          evt.eventType.length())).longValue();
      WorkItemStruct wis=null,wisarray[]=null;
      long wiIds[] = null;
      boolean areAllDeclined = true;
      // arrays necessary for auto acceptance
      String owners[] = null;
      int newWIState[]=null;
      Vector ownersWithNoWorkitems = null;
      int m=0,n=0;
      WorkItemStruct ownerWorkitems[] = null;

      // try to get the workItem
      wis = dbcon.getWorkItemWIId(workItemId);
      // check for state of workitem
      if(wis.state == WorkItemStatesEnum._Declined) {
        throw new ServerOperationFailed(ErrorMessage.DECLINED_WORKITEM);
      }
      else if(wis.state == WorkItemStatesEnum._Inactive) {
        throw new ServerOperationFailed(ErrorMessage.INACTIVE_MEANS_NO_ACCEPT_DECLINE_READ,"currently inactive");
      }

      // get all workitems of this activity
      wisarray = dbcon.getActivityWorkItems( al.activityInstanceId );

      // Only when the declined item was the accepted one are the items parked in 4 by an accept
      // put back to 3. The declined item itself is then set to 6.
      if(wis.state == WorkItemStatesEnum._Accepted) {
        dbcon.setActivityWIStates(al.activityInstanceId,WorkItemStatesEnum._Inactive,WorkItemStatesEnum._Active);
      }
      // set new state for the one that caused the transition
      dbcon.setWorkItemState(workItemId,WorkItemStatesEnum._Declined);
      // read back their states
      newWIState = new int[wisarray.length];
      for(m=0;m<wisarray.length; m++) {
        if(wisarray[m].state == WorkItemStatesEnum._Inactive )
          newWIState[m] = WorkItemStatesEnum._Active;
        else
          newWIState[m] = wisarray[m].state;
        if(wisarray[m].workItemId == workItemId)
          newWIState[m] = WorkItemStatesEnum._Declined;
      }

      // check if all workitems are declined
      for(m=0;m<wisarray.length;m++) {
        if(newWIState[m] != WorkItemStatesEnum._Declined) {
          areAllDeclined = false;
          break;
        }
      }

      // When every item is declined, the process owners take over. Each owner's existing item,
      // matched case-insensitively on responsible, is set back to 3. Owners without an item get a
      // new Active item.
      if( areAllDeclined ) {

        owners = p.getOwners();
        // reactivate the owners' workitems; remember owners without a workitem
        ownersWithNoWorkitems = new Vector();
        // Only the first matching item per owner is reactivated.
        boolean foundOwner = false;
        n = 0; int ownerWorkitemsIndex = 0;
        ownerWorkitems = new WorkItemStruct[owners.length];
        for(m=0;m<owners.length;m++) {
          foundOwner = false;
          for(n=0;n<wisarray.length;n++) {
            if(owners[m].equalsIgnoreCase(wisarray[n].responsible)) {
              dbcon.setWorkItemState(wisarray[n].workItemId,WorkItemStatesEnum._Active);
              ownerWorkitems[ownerWorkitemsIndex++] = wisarray[n];
              newWIState[n] = WorkItemStatesEnum._Active;
              foundOwner = true;
              break;
            }
          }
          if(!foundOwner) {
            ownersWithNoWorkitems.addElement(owners[m]);
          }
        }
        // Every new owner item gets its own creation time inside the loop.
        long workItemCreateTime = System.currentTimeMillis();

        // create a workitem for every owner without one
        for(m=0;m<ownersWithNoWorkitems.size();m++) {
          WorkItemStruct wi = new WorkItemStruct();
          wi.workItemId         = ls.getDbObjectId(DbObjectTypeEnum.WorkItem,dbcon);
          wi.activityInstanceId = wis.activityInstanceId;
          wi.responsible        = (String)ownersWithNoWorkitems.elementAt(m);
          wi.state              = WorkItemStatesEnum.Active.value();
          workItemCreateTime = System.currentTimeMillis();
          wi.createdTime        =             workItemCreateTime;
          wi.priority      = p.getPriority();
          wi.label         = wis.label;
          wi.processInstanceId = wis.processInstanceId;
          wi.processInstanceLabel = "";
          wi.processInstanceTitle = "";
          wi.processDefinitionLabel = "";
          wi.templateIdentifier = "";
          wi = dbcon.createWorkItem(wi);
          ownerWorkitems[ownerWorkitemsIndex++] = wi;
          workItemArrived(p, wi);
        }

        // add the new responsibles to the activity's assignees
        Vector responsiblesVect = new Vector();
        // Owners that received a new item are appended to the existing assignees without removing
        // duplicates.
        String [] responsibles = p.getActivityAssignees( al.activityInstanceId );
        for( n=0; n<responsibles.length; n++ )
        {
          responsiblesVect.addElement( responsibles[n] );
        }
        for( n=0; n<ownersWithNoWorkitems.size(); n++ )
        {
          responsiblesVect.addElement( ownersWithNoWorkitems.elementAt(n) );
        }
        responsibles = new String[ responsiblesVect.size() ];
        responsiblesVect.copyInto( responsibles );
        p.setActivityAssignees( wis.activityInstanceId, responsibles );
      }

      // check if any updated state
      NotificationInfo ni = null;
      WINotificationData nd = null;
      if(areAllDeclined) {
        for(m=0;m<ownersWithNoWorkitems.size();m++) {

          WorkItemStruct wit = ownerWorkitems[m];
          ni = new NotificationInfo();
          nd = new WINotificationData();
          nd.eventType = NotificationTypeEnum.Delete.value();
          nd.eventClass = NotificationClassEnum.WorkItem.value();
          nd.activityInstanceId = wit.activityInstanceId;
          nd.processInstanceId = wit.processInstanceId;
          nd.workItemId = ownerWorkitems[m].workItemId;
          nd.workItemId = wit.workItemId;
          nd.activityLabel = wit.label;
          nd.processInstanceLabel = p.getLabel();
          nd.processInstanceTitle = p.getTitle();
          nd.timeStamp = System.currentTimeMillis();
          nd.responsible = ownerWorkitems[m].responsible;
          nd.workItemState = WorkItemStatesEnum._Active;
          nd.templateIdentifier = wit.templateIdentifier;
          nd.processDefinitionLabel = wit.processDefinitionLabel;
          ni.data = nd;
          ret.addNotificationEvent(ni);
        }
        // a "create notification" for every owner
        for(m=0;m<owners.length;m++) {
          ni = new NotificationInfo();
          nd = new WINotificationData();
          nd.eventType = NotificationTypeEnum.Create.value();
          nd.eventClass = NotificationClassEnum.WorkItem.value();
          nd.activityInstanceId = wis.activityInstanceId;
          nd.processInstanceId = wis.processInstanceId;
          nd.workItemId = ownerWorkitems[m].workItemId;
          nd.activityLabel = wis.label;
          nd.processInstanceLabel = p.getLabel();
          nd.processInstanceTitle = p.getTitle();
          nd.timeStamp = System.currentTimeMillis();
          nd.responsible = ownerWorkitems[m].responsible;
          nd.workItemState = WorkItemStatesEnum.Active.value();
          nd.priority = p.getPriority();
          nd.templateIdentifier = wis.templateIdentifier;
          nd.processDefinitionLabel = wis.processDefinitionLabel;
          ni.data = nd;
          ret.addNotificationEvent(ni);
        }

      }

      // StateChange notifications go only to items whose derived state differs from the snapshot.
      // This includes owner items that were reactivated to 3 above.
      for(m=0;m<wisarray.length; m++) {
        if(newWIState[m] == wisarray[m].state)
          continue;

        ni = new NotificationInfo();
        nd = new WINotificationData();
        nd.eventType = NotificationTypeEnum.StateChange.value();
        nd.eventClass = NotificationClassEnum.WorkItem.value();
        nd.activityInstanceId = wis.activityInstanceId;
        nd.processInstanceId = wis.processInstanceId;
        nd.workItemId = wisarray[m].workItemId;
        nd.activityLabel = wis.label;
        nd.processInstanceLabel = p.getLabel();
        nd.processInstanceTitle = p.getTitle();
        nd.timeStamp = System.currentTimeMillis();
        nd.responsible = wisarray[m].responsible;
        nd.workItemState = newWIState[m];
        nd.priority = p.getPriority();
        nd.templateIdentifier = wisarray[m].templateIdentifier;
        nd.processDefinitionLabel = wisarray[m].processDefinitionLabel;
        ni.data = nd;
        ret.addNotificationEvent(ni);
      }
    }
    catch( Exception e )
    {
      dLog.prn(DebugLog.ERR, "handleDecline: " + e);
      dLog.prn( e );
      throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,e);
    }	
	    
    return ret;
  }
  
  /**
   * Commits the choice named by the event: it activates the matching obligation arrow, runs the
   * epilogue, removes work items and timers, and ends the activity in state 5.
   */
  protected EventSet commitChoice(ProcessInstanceER p, 
      ActivityInstanceStruct al, TWFEvent evt, EventSet ret, DbServiceSR dbcon)
      throws ServerOperationFailed {
    // check which arrow to commit activate on and activate it
    String eventtype = null;
    // The choice label is the event type up to its last ':'. For example, "Approve:17" gives
    // "Approve" and "a:b:c" gives "a:b". Without a ':' the whole type is the label.
    if(evt.eventType.lastIndexOf(":")!=-1)
      eventtype = evt.eventType.substring(0, evt.eventType.lastIndexOf(":"));
    else
      eventtype = evt.eventType;
    ArrowInstanceStruct[] oblgs = null;
    int i = 0;
    long choiceArwInstId = 0;

    try {
      oblgs = p.getObligations(al.activityInstanceId);
      for(i=0;i<oblgs.length;i++) {
        if(eventtype.equals(oblgs[i].label)) {
          choiceArwInstId = oblgs[i].arrowInstanceId;
          break;
        }
      }
      // A type of "__EditActivate" passes even when no obligation matches. In that case
      // choiceArwInstId stays 0 and the __Activate below is addressed to arrow instance 0.
      if(i>=oblgs.length && !evt.eventType.equals("__EditActivate"))
        throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,
            "Illegal event : " + eventtype);
      // send activate to the arrow in question
      TWFEvent evt1 = new TWFEvent();
      evt1.eventType = "__Activate";
      evt1.eventCode = HistoryEventCodeEnum.Activate.value();
      evt1.eventData = WFElement.DEFAULT_BINARY_DATA;
      evt1.timeStamp = (new Date()).getTime();
      evt1.responsible = evt.responsible;
      evt1.isHandled = EventHandledTypeEnum._New;
      evt1.producerType = WFElement.METATYPE_ACTIVITY;
      evt1.producerId = evt.consumerId;
      evt1.consumerType = WFElement.METATYPE_ARROW;
      evt1.consumerId = choiceArwInstId;
      evt1.processInstanceId = evt.processInstanceId;
      evt1.procInst = evt.procInst;
      evt1.inTxn = al.inTxn;
      // A new Arrow is built for each choice to handle the __Activate event.
      ArrowType arrwType = new Arrow("Arrow",ArrowTypeEnum.Arrow.value(),"Arrow",false, true, true);
      // The chosen arrow is activated before the actor is set and before the epilogue script or
      // Java action runs. The epilogue therefore runs after the arrow's handling has been added to
      // ret.
      arrwType.handleEvent(evt1, dbcon, ret);
      ret.addModifiedIds(WFElement.METATYPE_ARROW, new Long(evt1.consumerId));
      
      // set activity actor
      p.setActivityActor(evt.responsible, evt.consumerId);

      // apply epilogscript and javaaction
      ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(p, al.activityInstanceId);
      ActivityDefinitionStruct actDefStr = null;
      if(ActivityFlags.hasEpilogScript(al.flags) || ActivityFlags.hasEpilogJAction(al.flags)) {
        actDefStr = dbcon.getActivityDefinition(al.activityDefinitionId);
      }
      if(ActivityFlags.hasEpilogScript(al.flags)) {        
        sec.evaluateScript(actDefStr.epilogueScript, ScriptTypesEnum.from_int(ScriptTypesEnum._EpilogueScript).toString());
      }
      if(ActivityFlags.hasEpilogJAction(al.flags)) {
        //we have an epilogJavaActionCall - call it
        JavaActionEngine.executeJavaActionSet(actDefStr.epilogueJavaActionSet, sec);
      }

      WorkItemStruct wiStruct[] = null;
      long workItemCompleteTime = System.currentTimeMillis();
      wiStruct = deleteWorkItems(al, dbcon);
      //delete timers allocated to that activity...
      if( ActivityFlags.hasTimers(al.flags) ) {
        deleteTimerEvents(al.activityInstanceId, dbcon);
        TimerInstanceStruct timerStruct[] = new TimerInstanceStruct[al.timers.length];
        p.setActivityTimers(al.activityInstanceId, null);
      }

      //change the status and stored the activity info
      evt.isHandled = EventHandledTypeEnum._Handled;
      // The handled flag is written to the database here, before the activity state changes to 5.
      evt.updateDBObj();
      p.setActivityState(evt.consumerId,ActivityInstanceStatesEnum._AisClosed);

      String procLabel = null;
      String procTitle = null;
      int procPriority = -1;
      procLabel = p.getLabel();
      procPriority = p.getPriority();
      procTitle = p.getTitle();
      NotificationInfo ni = null;
      WINotificationData nd = null;
      //--------- Create WorkItem delete notification -----------------
      for(i=0;i<wiStruct.length; i++)
      {
        ni = new NotificationInfo();
        nd = new WINotificationData();
        nd.eventType = NotificationTypeEnum.Delete.value();
        nd.eventClass = NotificationClassEnum.WorkItem.value();
        nd.activityInstanceId = al.activityInstanceId;
        nd.processInstanceId = al.processInstanceId;
        nd.workItemId = wiStruct[i].workItemId;
        nd.activityLabel = al.activityLabel;
        nd.processInstanceLabel = procLabel;
        nd.processInstanceTitle = procTitle;
        nd.timeStamp = workItemCompleteTime;
        nd.responsible = wiStruct[i].responsible;
        nd.workItemState = wiStruct[i].state;
        nd.priority = procPriority;
        nd.templateIdentifier = wiStruct[i].templateIdentifier;
        nd.processDefinitionLabel = wiStruct[i].processDefinitionLabel;
        ni.data = nd;
        ret.addNotificationEvent(ni);
      }

      //--------- Create ActivityInstance state change notification -----------------
      ni = new NotificationInfo();
      AINotificationData aind = new AINotificationData();
      aind.eventType = NotificationTypeEnum.StateChange.value();
      aind.eventClass = NotificationClassEnum.ActivityInstance.value();
      aind.activityInstanceId = al.activityInstanceId;
      aind.processInstanceId = al.processInstanceId;
      aind.activityInstanceState = ActivityInstanceStatesEnum._AisClosed;
      ni.data = aind;
      ret.addNotificationEvent(ni);

    }
    catch( Exception ex) {
      ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, ex);
      dLog.prn(DebugLog.ERR, "commitChoice: " + sof);
      throw sof;
    }
      
    return ret;
  }
  
  // handles an expired activity timer and schedules its next occurrence
	  protected EventSet handleTimerEvent(TWFEvent evt, ProcessInstanceER p, ActivityInstanceStruct al, EventSet ret, DbServiceSR dbcon) throws ServerOperationFailed
	  {
	  	if(DebugLog.TRACE_INF)  dLog.prn("handleTimerEvent(event, procInst, procDef, actInst, dbcon)");
			
			String[] eleNames = null;
			
			// The whole process data set is read so the next timer occurrence can be resolved from
			// current values.
			try{
				// read in process data
				DataSetDefinitionStruct sourceDataSet = dbcon.getProcessDataSetDefinition(p.getProcDefId());
				DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
				eleNames = new String[sourceDataSetElems.length];
				for(int k=0;k<eleNames.length;k++)
				{
					eleNames[k] = sourceDataSetElems[k].name;
				}
				NameValueStruct[] avl = null;
				avl = p.getProcessDataSetElements(eleNames);

				TimerEngine te = svcs.te;
				ActivityTimerType tt = (ActivityTimerType)te.timerTypes.get(
						new Long(TimerTypeEnum.ActivityTimer.value()));
				ActivityTimerDefinitionStruct atds = null;
		
				// get the timer definition of the expired timer
				TimerInstanceStruct tis;
				// The expired timer instance is looked up by the event's producerId, and its
				// definition by that instance's timerDefinitionId.
				tis = dbcon.getTimerInstance(evt.producerId);
				atds = dbcon.getActivityTimerDefinition(tis.timerDefinitionId);
				// make the new timerinstance
				TimedEvent tEvt = tt.resolveTimerTask(atds, avl, evt, ret);
				TimerInstanceStruct[] timerStruct = null;
				// A new timer instance is created only when resolveTimerTask returns a next
				// occurrence and the definition was found.
				if (tEvt!=null && atds != null) {
				 timerStruct = new TimerInstanceStruct[1];
				 tEvt.timerInstanceId = ls.getDbObjectId(DbObjectTypeEnum.TimerInstance,dbcon);
				 tEvt.timerDefinitionId = atds.timerDefinitionId;
				 tEvt.eventType = "__TimerEvent";
				 tEvt.eventData = WFElement.DEFAULT_BINARY_DATA;
				 tEvt.producerType = WFElement.METATYPE_ACTIVITY;
				 tEvt.producerId = al.activityInstanceId;
				 tEvt.consumerType = WFElement.METATYPE_TIMERTYPE;
				 tEvt.consumerId = tEvt.timerInstanceId;
				 tEvt.isHandled = EventHandledTypeEnum._New;
				 tEvt.timestamp = (new Date()).getTime();
				 tEvt.responsible = (new Long(al.activityInstanceId)).toString();
				 tEvt.processInstanceId = al.processInstanceId;
				 tis = tEvt.updateDBObject();
				 timerStruct[0] = tis;
				 te = svcs.te;
				 TimerInstanceStruct tmpTimerStruct = te.createEvent(tEvt, dbcon);
				 ret.addTimerEvent(tmpTimerStruct);
				}
				// mark the history event as handled
				dbcon.updatePFisHandled(DbObjectTypeEnum.History,evt.historyId,EventHandledTypeEnum._Handled);
				
				// With no next occurrence, the activity's timer list is set to a single entry
				// holding only the expired instance id. If tEvt exists but the definition is
				// missing, the list is left unchanged.
				if (tEvt==null) {
				  TimerInstanceStruct[] ts=new TimerInstanceStruct[1];
				  ts[0]=new TimerInstanceStruct();
				  ts[0].timerInstanceId =evt.producerId;
				  p.setActivityTimers(al.activityInstanceId, ts);
				} else if (timerStruct != null) {
				  p.setActivityTimers(al.activityInstanceId, timerStruct);
				}
			}
			catch(Exception ex) {
        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, ex);

        dLog.prn(DebugLog.ERR, "handleTimerEvent: " + sof);
        throw sof;
      }
		  
	  	return(ret);
	  }



    /**
     * Timer instances are not removed. Only those whose eventCode equals ActivityTimer get
     * isHandled set to 1, and null or empty results return at once.
     */
    protected void deleteTimerEvents(long activityInstanceId, DbServiceSR dbcon) throws ServerOperationFailed {
	  	if(DebugLog.TRACE_INF)  dLog.prn("deleteTimerEvents(activityInstanceId = " + activityInstanceId + " )");
			
		TimerInstanceStruct[] tiss = null;
		
		try {
            tiss = dbcon.getTimerInstanceForActInst(activityInstanceId);
            if(tiss ==null || tiss.length <= 0)
	   			return;

            // now get each timer instances and set the handled flag
			for(int i=0; i<tiss.length; i++) {
				TimerInstanceStruct tis = tiss[i];
				if(tis.eventCode == TimerTypeEnum.ActivityTimer.value()) {
					// set handled
                    dbcon.updatePFisHandled(DbObjectTypeEnum.TimerInstance,tis.timerInstanceId,EventHandledTypeEnum._Handled);
				}
			}
    	}
    	catch(Exception ex) {
        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, ex);

        dLog.prn(DebugLog.ERR, "deleteTimerEvents: " + sof);
        throw sof;
      }
  	}
  	
	// deletes the activity's workitems and returns them
	protected WorkItemStruct[] deleteWorkItems(ActivityInstanceStruct al, DbServiceSR dbcon) throws ServerOperationFailed {
		if( DebugLog.TRACE_INF ) dLog.prn("deleteWorkItems(activityInstanceId = " + al.activityInstanceId + " )");
	  	try {
	      String [] responsibles = null;
	      responsibles = dbcon.getActivityResponsibles( al.activityInstanceId );
	      // Each item is read before it is deleted, so callers get the last stored states for
	      // their Delete notifications. A null responsibles list fails and is rethrown as 10456.
	      WorkItemStruct wis[] = new WorkItemStruct[responsibles.length];
	      for(int i=0; i<responsibles.length; i++)
	      {
	    	  wis[i] = dbcon.getWorkItem( al.activityInstanceId, responsibles[i] );
	          dbcon.deleteWorkItem( al.activityInstanceId, responsibles[i] );
	      }
	      return wis;
	      
	  	 }
	  	 catch(Exception ex) {
	    	ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, ex);
	
	    	dLog.prn(DebugLog.ERR, "deleteWorkItems: " + sof);
	    	throw sof;
	  	 }		
	}

	/**
	 * A new work item reached its responsible: the mail of the RMI server (GNAgent), sent when his
	 * directory entry asks for e-mail.
	 */
	private static void workItemArrived(ProcessInstanceER p, WorkItemStruct wi) throws Exception {
		wi.processInstanceLabel = p.getLabel();
		LookupService.getGNAgent().workItemArrived(new ServerEnactmentContextImpl(p, wi.activityInstanceId), wi);
	}

	// keeps only the users found in the directory's allowed users list
	private String[] getAllowedRespList(String[] origUsers) throws Exception {
    if(DebugLog.TRACE_INF) dLog.prn("getAllowedRespList(origUsers)");
    Vector newUsersList = new Vector();
			DirSession dirSession = LookupService.getDirectoryService();

			Hashtable userListTable = null;
			userListTable = dirSession.getAllowedUsersList();

			if(userListTable != null){
				for(int i=0;i<origUsers.length;i++) {
					// Names are looked up lowercased in the directory's allowed-users table but
					// kept in their original spelling. A null table returns the input unchanged.
					String userDN = (String) userListTable.get(origUsers[i].toLowerCase());
					if(userDN != null)
						newUsersList.addElement(origUsers[i]);
				}

				String[] newUsers = new String[newUsersList.size()];
				newUsersList.copyInto(newUsers);
				//overwrite orig owners
				origUsers = newUsers;
			}
			return origUsers;

	}
}
