package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.commonee.ActivityFlags;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.ServerEnvServices;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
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
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.dataobjects.VoteTallyStruct;
import com.belnonex.iflow.server.dataobjects.VotingModesEnum;
import com.belnonex.iflow.server.dataobjects.VotingRuleTypesEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.StringWrapper;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.serveree.impl.common.SrvrUtils;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ActivityTimerType;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

/**
 * Each work item of a voting activity is one voter's vote for an outgoing arrow label. When the
 * voting rules, a timer or a direct choice decide the outcome, the matching arrow is activated and
 * the activity is completed.
 */
public class VotingActivity extends Activity {
	private DebugLog dLog = new DebugLog("VotingActivity");
	public VotingActivity(String name, int type, String description,
			boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript,
				hasEpilogScript);
	}

	public int getMetaType() {
		return WFElement.METATYPE_ACTIVITY.value();
	}

	public int getType() {
		return getActivityType().value();
	}

	public ActivityTypeEnum getActivityType() {
		return ActivityTypeEnum.VotingActivityNode;
	}

	/**
	 * handles the accept event for a work item of this activity
	 * 
	 * @param procInst
	 * @param actInst
	 * @param event
	 * @param enactmentResult
	 * @return the enactment result
	 * @throws ServerOperationFailed
	 */
	protected EventSet handleAccept(ProcessInstanceER procInst, ActivityInstanceStruct actInst, TWFEvent event, EventSet enactmentResult,
			 DbServiceSR dbConnection) throws ServerOperationFailed
	{
		try {
			// The work item id is whatever follows the first colon of eventType. If there is no
			// colon the whole string is parsed and fails, which ends as a 10456 error.
			long workItemId = new Long(event.eventType.substring(event.eventType.indexOf(":") + 1, event.eventType.length())).longValue();
			WorkItemStruct wis = null;
			wis = dbConnection.getWorkItemWIId(workItemId);
			// Now, check whether the work item is in accepted state 
		    if (wis.state == WorkItemStatesEnum._Accepted) {
		    	// the work item associated with this event is already in accepted state at this context
		    	throw new ServerOperationFailed(ErrorMessage.ACCEPTED_WORKITEM, "Id = " + workItemId);
		    }

		    // Now, check whether the work item is in a state that cannot be accepted
			if (wis.state == WorkItemStatesEnum._Inactive || wis.state == WorkItemStatesEnum._Voted) {
			    throw new ServerOperationFailed(ErrorMessage.INACTIVE_MEANS_NO_ACCEPT_DECLINE_READ, "Id: " + workItemId);
		    }
		    
			// set the work item state to accepted
		    dbConnection.setWorkItemState(workItemId, WorkItemStatesEnum._Accepted);
		    
			// now populate the NotificationEvent which would be used for publishing accepting of a work item
		    // and add this to the enactment results
		    NotificationInfo ni = null;
		    WINotificationData nd = null;
		    ni = new NotificationInfo();
		    nd = new WINotificationData();
	   	    nd.eventType           = NotificationTypeEnum.StateChange.value();
	   	    nd.eventClass          = NotificationClassEnum.WorkItem.value();
		    nd.activityInstanceId  = wis.activityInstanceId;
	   	    nd.processInstanceId   = wis.processInstanceId;
	   	    nd.workItemId          = workItemId;
	   	    nd.activityLabel       = wis.label;
	   	    nd.processInstanceLabel= procInst.getLabel();
	        nd.processInstanceTitle= procInst.getTitle();
	   	    nd.timeStamp           = System.currentTimeMillis();
	   	    nd.responsible         = wis.responsible;
	   	    nd.workItemState       = 8L;
	   	    nd.priority            = procInst.getPriority();
			nd.templateIdentifier  = wis.templateIdentifier;
	   	    nd.processDefinitionLabel = wis.processDefinitionLabel;
	   	    ni.data = nd;
		    enactmentResult.addNotificationEvent(ni);
		    ni = null; nd = null;
			
			// the event has been serviced
			event.isHandled = EventHandledTypeEnum._Handled;

			return enactmentResult;
		}
		catch(Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "handleAccept: " + sof);
			throw sof;
		}
	}

	/**
	 * handles the decline event for a work item of this activity
	 * 
	 * @param procInst
	 * @param actInst
	 * @param event
	 * @param enactmentResult
	 * @return the enactment result
	 * @throws ServerOperationFailed
	 */
	protected EventSet handleDecline(ProcessInstanceER procInst, ActivityInstanceStruct actInst, TWFEvent event,
			                                EventSet enactmentResult, DbServiceSR dbConnection)
			   throws ServerOperationFailed 
	{
		try {
			long workItemId = new Long(event.eventType.substring(event.eventType.indexOf(":") + 1, event.eventType.length())).longValue();
			WorkItemStruct wis = null;
			wis = dbConnection.getWorkItemWIId(workItemId);
		    // Now, check whether the work item is in declined state 
		    if (wis.state == WorkItemStatesEnum._Declined) {
		    	// the work item associated with this event is already in declined state at this context
		    	throw new ServerOperationFailed(ErrorMessage.DECLINED_WORKITEM, "Id = " + workItemId);
		    }

		    // Now, check whether the work item is in a state that cannot be declined
			if (wis.state == WorkItemStatesEnum._Inactive || wis.state == WorkItemStatesEnum._Voted) {
			    throw new ServerOperationFailed(ErrorMessage.INACTIVE_MEANS_NO_ACCEPT_DECLINE_READ, "Id = " + workItemId);
		    }
					    
			// set the work item state to declined
		    dbConnection.setWorkItemState(workItemId, WorkItemStatesEnum._Declined);

		    // evaluate the voting rules, which may complete the activity
		    int numCurrentNotificationEvents = enactmentResult.getNotificationEvents().size();
		    // The return value is not used. Completion is detected only through notifications
		    // added to enactmentResult in place, which the size check below relies on.
		    evaluateVotingRules(procInst, actInst, event, enactmentResult, dbConnection);
		    
		    // add notification for WI decline if no other notification has been added
		    if (enactmentResult.getNotificationEvents().size() == numCurrentNotificationEvents) {
			    NotificationInfo ni = null;
			    WINotificationData nd = null;
			    ni = new NotificationInfo();
			    nd = new WINotificationData();
		   	    nd.eventType         = NotificationTypeEnum.StateChange.value();
		   	    nd.eventClass        = NotificationClassEnum.WorkItem.value();
			    nd.activityInstanceId = wis.activityInstanceId;
		   	    nd.processInstanceId  = wis.processInstanceId;
		   	    nd.workItemId = workItemId;
		   	    nd.activityLabel       = wis.label;
		   	    nd.processInstanceLabel= procInst.getLabel();
		   	    nd.processInstanceTitle= procInst.getTitle();
		   	    nd.timeStamp = System.currentTimeMillis();
		   	    nd.responsible= wis.responsible;
		   	    nd.workItemState = 6L;
		   	    nd.priority = procInst.getPriority();
		   	 	nd.templateIdentifier = wis.templateIdentifier;
		   	    nd.processDefinitionLabel = wis.processDefinitionLabel;
		   	    ni.data = nd;
			    enactmentResult.addNotificationEvent(ni);
		    }
		
			// the event has been serviced
			event.isHandled = EventHandledTypeEnum._Handled;

			return enactmentResult;
		}
		catch(Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "handleDecline: " + sof);
			throw sof;
		}
	}
	
	/**
	 * Records the choice made for a work item of this activity
	 * 
	 * @param procInst
	 * @param actInst
	 * @param event
	 * @param enactmentResult
	 * @return the enactment result
	 * @throws ServerOperationFailed
	 */
	public EventSet commitChoice(ProcessInstanceER procInst, ActivityInstanceStruct actInst, TWFEvent event,
            EventSet enactmentResult, DbServiceSR dbConnection)
	   throws ServerOperationFailed 
	{
	    ArrowInstanceStruct[] expts = null;
	    String choiceArrowLabel = null;
	    long workItemId = -1;
	
	    try {
	    	// An eventType of exactly "(none)" has no work item and is decided from the votes cast
	    	// so far.
	    	if (event.eventType.equals("(none)")) {
	    		return processTimerChoice(event, procInst, actInst, enactmentResult, dbConnection);
	    	} else {
		        if(event.eventType.lastIndexOf(":")!= -1)
		        {
		        	// Format is Arrow Label followed by : followed by WorkItem Id
		        	choiceArrowLabel = event.eventType.substring(0, event.eventType.lastIndexOf(":"));
		        	workItemId = Long.parseLong(event.eventType.substring(event.eventType.lastIndexOf(":")+1));
		            // A work item id of -1 means no voter. A label other than "(none)" is taken as
		            // the outcome directly; "(none)" decides by tally.
		            if (workItemId == -1) {// no work item: decide the outcome directly
		            	ProcessDefinitionER procDef = procInst.getProcessDefinition();
		            	String winningChoice = null;	
		            		
		            		if(!choiceArrowLabel.equals("(none)")){
		            			winningChoice = choiceArrowLabel;
		            		}else{
		            			ActivityDefinitionStruct actDef = procDef.getActivityDefinition(actInst.activityDefinitionId);
			            		VotingSpecDPD votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
			            	    VoteTallyStruct voteTallyStruct = tallyVotes(dbConnection, actInst.activityInstanceId);
			            	    // A forced decision counts only the voters who actually voted.
			            	    // With 2 voted and 2 pending the pool drops from 4 to 2, so 2
			            	    // votes for one label can meet a majority rule.
			            	    voteTallyStruct.voterPoolSize -= voteTallyStruct.numNotVoted;
			            	    winningChoice = findWinningChoice(votingSpec, voteTallyStruct);
			            	    if(winningChoice == null){
			            	    	winningChoice = getDefaultChoice(votingSpec);
			            	    }
		            		}
		            		
		            	enactmentResult = completeVoting(winningChoice, procInst, procDef, actInst, event, enactmentResult, dbConnection);
		            	// Only this direct path marks the history row handled here. The vote path
		            	// below only sets event.isHandled.
		            	dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.historyId, EventHandledTypeEnum._Handled);
		            	return enactmentResult;
		            } else {
		                ArrowInstanceStruct[] oblgs = null;
		                int i=0;
		
		                long choiceArwInstId=0;
		                oblgs = procInst.getObligations(actInst.activityInstanceId);
		                for (i=0 ; i<oblgs.length; i++){
		                	// The label must match an outgoing obligation arrow of this activity
		                	// instance, otherwise the event is rejected.
		                	if(choiceArrowLabel.equals(oblgs[i].label)) {
		                		choiceArwInstId = oblgs[i].arrowInstanceId;
		                		break;
		                	}
		                }
		                // throw exception if choiceArrowId is not found in obligations
		                if ((i >= oblgs.length) && (!event.eventType.equals("__EditActivate"))){
		                    throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,"Illegal event : " + event.eventType) ;
		                }
		                
		                // an edit-activate event cannot be committed as a choice
		                if (event.eventType.equals("__EditActivate")){
		                    throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,"Illegal event : " + event.eventType) ;
		                }
		                
		                WorkItemStruct wis = dbConnection.getWorkItemWIId(workItemId);
		    			// record the vote on the work item
		    			wis.state = WorkItemStatesEnum._Voted;
		    			wis.choice = choiceArrowLabel;
		    			dbConnection.updateWorkItem(wis);
		    			
		    			// if number of votes to win has been reached the voting gets completed
			            int numCurrentNotificationEvents = enactmentResult.getNotificationEvents().size();
			            evaluateVotingRules(procInst, actInst, event, enactmentResult, dbConnection);
			            
			            // add notification for the work item if no other notification has been added
			            if (enactmentResult.getNotificationEvents().size() == numCurrentNotificationEvents) {
				            NotificationInfo ni = null;
				            WINotificationData nd = null;
				            ni = new NotificationInfo();
				            nd = new WINotificationData();
				            nd.eventType          = NotificationTypeEnum.StateChange.value();
				            nd.eventClass         = NotificationClassEnum.WorkItem.value();
				            nd.activityInstanceId = wis.activityInstanceId;
				            nd.processInstanceId  = wis.processInstanceId;
				            nd.workItemId         = workItemId;
				            nd.activityLabel      = wis.label;
				            nd.processInstanceLabel = procInst.getLabel();
				            nd.processInstanceTitle = procInst.getTitle();
				            nd.timeStamp          = System.currentTimeMillis();
				            nd.responsible        = wis.responsible;
				            nd.workItemState      = 16L;
				            nd.priority           = procInst.getPriority();
				            nd.templateIdentifier = wis.templateIdentifier;
				            nd.processDefinitionLabel = wis.processDefinitionLabel;
				            ni.data = nd;
				            enactmentResult.addNotificationEvent(ni);
			            }
			        
		                // this event has been serviced
		                event.isHandled = EventHandledTypeEnum._Handled;
		                return enactmentResult;
		            }	
		        }
		        else {
		          throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,"ArrowLabel or WorkItemId for commitChoice not identified : " + event.eventType);
		        }
	    	}
	    }
	    catch(Exception e){
	        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,e);
	        dLog.prn(DebugLog.ERR,"commitChoice: " + sof);
	        throw sof;
	    }
	}


	/**
	 * This method will evaluate the rules governing the completion of the votes at the activity level
	 * and determine the choice to be taken
	 * @param procInst
	 * @param actInst
	 * @param event
	 * @param enactmentResult
	 * @param dbConnection
	 * @return the enactment result
	 * @throws ServerOperationFailed
	 */
	private EventSet evaluateVotingRules(ProcessInstanceER procInst, ActivityInstanceStruct actInst, TWFEvent event,
            									      EventSet enactmentResult, DbServiceSR dbConnection)
	    throws ServerOperationFailed 
	{
		try {
	    	ProcessDefinitionER procDef = procInst.getProcessDefinition();
	    	ActivityDefinitionStruct actDef = procDef.getActivityDefinition(actInst.activityDefinitionId);
	   	    VotingSpecDPD votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
	   	    // first let me tally the votes for this activity
	   	    VoteTallyStruct voteTallyStruct = tallyVotes(dbConnection, actInst.activityInstanceId);
	        // Mode 102 waits for every non-declined assignee to respond and always ends with a
	        // choice. Mode 101 can finish early on a winning rule. Any other mode value never
	        // completes the activity here.
	        if (votingSpec.evaluateRulesMode == VotingModesEnum._AllVotesCast) {
	        	// the rules are only evaluated once every voter has responded;
	        	// if no arrow wins the vote then the default choice is taken
	        	if(voteTallyStruct.numNotVoted == 0){
		    	    String winningChoice = findWinningChoice(votingSpec, voteTallyStruct);
		    	    if(winningChoice == null){
		    	    	winningChoice = getDefaultChoice(votingSpec);
		    	    }
		    	    enactmentResult = completeVoting(winningChoice, procInst, procDef, actInst, event, enactmentResult, dbConnection);
	        	}
	        } else if (votingSpec.evaluateRulesMode == VotingModesEnum._EveryVote) {
	        	// the rules are evaluated with the current votes, even if not all
	        	// members of the voting pool have responded yet
	        	String winningChoice = findWinningChoice(votingSpec, voteTallyStruct);
	        	if (winningChoice != null) {
	        		// then the winning choice has been declared
	        		enactmentResult = completeVoting(winningChoice, procInst, procDef, actInst, event, enactmentResult, dbConnection);	        		
	        	} else if(voteTallyStruct.numNotVoted == 0){
	        		// everyone has responded without a winner, so take the default choice
	        		winningChoice = getDefaultChoice(votingSpec);
		    	    enactmentResult = completeVoting(winningChoice, procInst, procDef, actInst, event, enactmentResult, dbConnection);

	        	}
	        }
	        
	        return enactmentResult;
	    }
	    catch(Exception e) {
	        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,e);
	        dLog.prn(DebugLog.ERR,"evaluateVotingRules: " + sof);
	        throw sof;
	    }
	}	

	/**
	 * This method completes the execution of the Voting activity when the winning choice has been finally decided
	 * Called with the arrow matching the winningChoice has to be activated
	 * @param winningChoice
	 * @param procInst
	 * @param procDef
	 * @param actInst
	 * @param event
	 * @param enactmentResult
	 * @param dbConnection
	 * @return the enactment result
	 * @throws ServerOperationFailed 
	 */
	private EventSet completeVoting(String winningChoice, ProcessInstanceER procInst, ProcessDefinitionER procDef,
             								ActivityInstanceStruct actInst, TWFEvent event, 
             								EventSet enactmentResult, DbServiceSR dbConnection) throws ServerOperationFailed, RemoteException {
	    try {
	    	// The winning label must name an obligation arrow of this activity instance. An
	    	// unknown label, including a default choice or rule label that matches no arrow, fails
	    	// with 10456.
	    	ArrowInstanceStruct[] oblgs = null;
	        int i=0;
	        long winningArwInstId=-1;
	
	        oblgs = procInst.getObligations(actInst.activityInstanceId);
	        for(i=0; i<oblgs.length; i++){
	        	if(winningChoice.equals(oblgs[i].label)) {
	        		winningArwInstId = oblgs[i].arrowInstanceId;
	        		break;
	        	}
	        }
	
	        // throw exception if choiceArrowId is not found in obligations
	        if(winningArwInstId == -1) {
	            throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,"Winning arrowInstance not found with name: " + winningChoice);
	        }
	
	        // construct a new event so that the arrow that is modeled can be activated
	        TWFEvent evt = new TWFEvent();
	        evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbConnection);
	        evt.eventType = "__Activate";
	        evt.eventCode = HistoryEventCodeEnum.Activate.value();
	        evt.eventData = WFElement.DEFAULT_BINARY_DATA;
	        evt.timeStamp = new Date().getTime();
	        evt.responsible = "__process";
	        evt.isHandled = EventHandledTypeEnum._New;
	        evt.producerType = WFElement.METATYPE_ACTIVITY;
	        evt.producerId = actInst.activityInstanceId;
	        evt.consumerType = WFElement.METATYPE_ARROW;
	        evt.consumerId = winningArwInstId;
	        evt.processInstanceId = actInst.processInstanceId;
	        evt.procInst = event.procInst;
	        evt.inTxn = actInst.inTxn; 
	        ArrowType arrwType = new Arrow("Arrow",ArrowTypeEnum.Arrow.value(),"Arrow",false,true,true);
	        arrwType.handleEvent(evt, dbConnection, enactmentResult);
	        enactmentResult.addModifiedIds(WFElement.METATYPE_ARROW, new Long(evt.consumerId));
	        
	        procInst.setActivityActor("__process", actInst.activityInstanceId);
	
	        //----------------------------------------------------------------------------------------------
	        // This event has been associated with the activity and this activity is now complete
	        //----------------------------------------------------------------------------------------------
	        // prepare to execute epilogue script or action.
	        ActivityDefinitionStruct actDef = null;
	        // actDef is loaded only under the same flags that guard both epilogue steps below, so
	        // those steps never see it unset.
	        if(ActivityFlags.hasEpilogScript(actInst.flags) || ActivityFlags.hasEpilogJAction(actInst.flags)) {
	            // retrieve the activity definition at this point
	            actDef = dbConnection.getActivityDefinition(actInst.activityDefinitionId);
	        }
	
	        // create EnactmentContext object.
	        ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.activityInstanceId);
		    
	        // execute the epilogue script
	        if (ActivityFlags.hasEpilogScript(actInst.flags)) { 
	          	sec.evaluateScript(actDef.epilogueScript, ScriptTypesEnum.from_int(ScriptTypesEnum._EpilogueScript).toString());
	        } 
	        
	      	// execute epilogue JAction (if any)
	      	if (ActivityFlags.hasEpilogJAction(actInst.flags)) {
	      		JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, sec);
	     	}
	
	      	WorkItemStruct[] wiStruct= null;
	      	// One timestamp is taken before the deletion, so every work item delete notification
	      	// carries the same completion time.
	      	long workItemCompleteTime = System.currentTimeMillis();
	      	// The removed work items are kept so that a delete notification can be raised for each
	      	// one below.
	      	wiStruct = deleteWorkItems(actInst, dbConnection);
	      	
	      	// delete any timer events resulting from this activity
	      	if(ActivityFlags.hasTimers(actInst.flags)){
	      		deleteTimerEvents(actInst.activityInstanceId, dbConnection);
	      		TimerInstanceStruct[] timers = new TimerInstanceStruct[actInst.timers.length];
	      		procInst.setActivityTimers(actInst.activityInstanceId, null);
	      	}
	      	
	        // create history object
	        dbConnection.createHistory(evt.getDBObj());

	        // mark the triggering event as handled
	        event.isHandled = EventHandledTypeEnum._Handled;
	        // This persists the handled flag on the event that triggered the completion.
	        event.updateDBObj();
	        
	        // update the activity Instance state to complete
	        procInst.setActivityState(actInst.activityInstanceId, ActivityInstanceStatesEnum._AisClosed);

		    // process instance details used by the notifications
		    String procLabel = null;
		    String procTitle = null;
		    int procPriority = -1;
   	   	    procLabel       = procInst.getLabel();
   	   	    procPriority    = procInst.getPriority();
   	   	    procTitle       = procInst.getTitle();
	        
	
	        // record the completion in the history for enabled process definitions
	        ProcessDefinitionStruct procDefStruct = dbConnection.getProcessDefinition(procInst.getProcDefId());
	        // The extra history entry and analytics event are written only when the process
	        // definition exists and is in state 1.
	        if(procDefStruct != null && procDefStruct.state == ProcessDefinitionStatesEnum._Published) {
	          TWFEvent evt1 = new TWFEvent();
	          evt1.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbConnection);
	          evt1.eventType = event.eventType;
	          evt1.eventCode = HistoryEventCodeEnum._MakeChoice;
	          evt1.eventData = event.eventData;
	          evt1.timeStamp = new Date().getTime();
	          evt1.responsible = event.responsible;
	          evt1.isHandled = EventHandledTypeEnum._AnalyticsOnly;
	          evt1.producerType = WFElement.METATYPE_PROCESS;
	          evt1.producerId = event.producerId;
	          evt1.consumerType = WFElement.METATYPE_ACTIVITY;
	          evt1.consumerId = event.consumerId;
	          evt1.processInstanceId = event.processInstanceId;
	          evt1.updateDBObj();
	          dbConnection.createHistory(evt1.getDBObj());
	          
	          // create virtual events (for process variables declared as exposed) when an analytics server is configured
	          if(ServerEnvServices.sysEnv.vAnalyticsServerName != null
		    		 && ServerEnvServices.sysEnv.vAnalyticsServerName.trim().length() > 0 ) {

	        	  // get process data set definition
	        	  DataSetDefinitionStruct sourceDataSet = dbConnection.getProcessDataSetDefinition(procDefStruct.processDefinitionId);
	        	  
	        	  // get process data set elements for this instance
	        	  AVLElement[] avls = procInst.getAllProcessDataSetElements(null);   
	        	  
	        	  //get exposed fields for the specified data set definition
	        	  AVLElement[] exposedFields = SrvrUtils.getExposedFields(sourceDataSet,avls);
	        	  
	        	  //get a virtual event from the specified map and TWFEvent
	        	  VMEvent cvEvent = SrvrUtils.createVMEvent(evt1,exposedFields,procDefStruct.processDefinitionId,actInst.activityDefinitionId,actInst.typeId);
	        	  
	              //add the event to services added event list
	        	  if(cvEvent != null){
	        		  enactmentResult.addVmEvent(cvEvent);
	        	  }
		      }
	        }
	
		      // now identify the work items deleted for this activity and add to Notification Events
		      NotificationInfo ni = null;
		      WINotificationData nd = null;
		      // One delete notification is raised per removed work item, followed by a single
		      // activity state change to 5.
		      for(i = 0; i < wiStruct.length; i++) {
		          ni = new NotificationInfo();
		          nd = new WINotificationData();
		   	      nd.eventType         = NotificationTypeEnum.Delete.value();
		   	      nd.eventClass        = NotificationClassEnum.WorkItem.value();
		          nd.activityInstanceId= actInst.activityInstanceId;
		   	      nd.processInstanceId = actInst.processInstanceId;
		   	      nd.workItemId        = wiStruct[i].workItemId;
		   	      nd.activityLabel     = actInst.activityLabel;
		   	      nd.processInstanceLabel= procLabel;
		   	      nd.processInstanceTitle= procTitle;
		   	      nd.timeStamp           = workItemCompleteTime;
		   	      nd.responsible         = wiStruct[i].responsible;
		   	      nd.workItemState       = wiStruct[i].state;
		   	      nd.priority            = procPriority;
				  nd.templateIdentifier  = wiStruct[i].templateIdentifier;
		   	      nd.processDefinitionLabel = wiStruct[i].processDefinitionLabel;
		   	      ni.data = nd;
		          enactmentResult.addNotificationEvent(ni);
		      }
		
		      // also raise notification about activity instance completion
		      ni = new NotificationInfo();
		      AINotificationData aind = new AINotificationData();
		      aind.eventType             = NotificationTypeEnum.StateChange.value();
		      aind.eventClass            = NotificationClassEnum.ActivityInstance.value();
		      aind.activityInstanceId    = actInst.activityInstanceId;
		      aind.processInstanceId     = actInst.processInstanceId;
		      aind.activityInstanceState = 5L;
		      ni.data = aind;
		      enactmentResult.addNotificationEvent(ni);
	        
		      return enactmentResult;

	    }
	    catch(Exception e) {
	        dLog.prn(DebugLog.ERR, "completeVoting: "+e);
	        dLog.prn(e);
	        throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,e);
	    }
	}

	
	/**
	 * This method evaluates the voting outcome based on the voting rules specified 
	 * and the vote counts. If none of the voting rules is satisfied, then it will return null
	 * 
	 * @param votingSpec
	 * @param voteTallyStruct
	 * @return the winning choice or null
	 */
	private String findWinningChoice(VotingSpecDPD votingSpec, VoteTallyStruct voteTallyStruct) {
		String winningChoice = null;
		// Each rule names an arrow label, a type and a threshold. Type 2 is an absolute vote
		// count, type 1 a percentage of the pool and type 0 a simple majority. The method returns
		// null when no rule is met.
		Vector votingRules = votingSpec.votingRuleVec;
		
		VotingRuleDPD vr = null;
	    int length = votingRules.size();
	    // Rules are checked in vector order and the first one met wins. A later rule never
	    // overrides an earlier one, even if it has more votes. Only voterPoolSize and the
	    // per-label counts of the tally are read.
	    for (int i=0; i<length; i++) {
	       	vr  = (VotingRuleDPD)votingRules.elementAt(i);
	       	String choice = vr.arrowLabel;
	       	int votes = voteTallyStruct.getVoteCount(choice);
	       	double thresholdDbl = vr.threshold;
	       	double voterPoolSizeDbl = (double)voteTallyStruct.voterPoolSize;
	       	int winningThreshold = 0;
	       	if(vr.type == VotingRuleTypesEnum._NumberOf){
	       		winningThreshold = vr.threshold;
	       	}else if(vr.type == VotingRuleTypesEnum._Percentage){
	       		// An empty pool cannot meet a percentage rule.
	       		if(voteTallyStruct.voterPoolSize == 0){
	       			continue;
	       		}
	       		// Percentage rule: the threshold is a percent of the pool, rounded up. For
	       		// example, a threshold of 60 with a pool of 5 gives ceil(0.6 * 5) = 3 votes; with
	       		// a pool of 4 it gives ceil(2.4) = 3.
	       		winningThreshold = (int)Math.ceil((thresholdDbl/100)*voterPoolSizeDbl);
	       	}else if(vr.type == VotingRuleTypesEnum._Majority) {
	       		// Majority rule: strictly more than half the pool. A pool of 4 needs 3 votes and a
	       		// pool of 5 needs 3 votes.
	       		if(voterPoolSizeDbl%2 == 0){    //in case voterPoolSize is even
	       			winningThreshold = (int)(voterPoolSizeDbl/2) +1;
	       		}else{
	       			// The cast applies to (pool + 1) before the integer division. The pool is odd
	       			// here, so (pool + 1) / 2 is exact, e.g. (5 + 1) / 2 = 3.
	       			winningThreshold = (int)(voterPoolSizeDbl+1)/2;
	       		}
	       	}
	       	if(votes >= winningThreshold) {
	       		return choice;
	       	}
	    }
		return null;
	}

	/**
	 * The returned tally is new on each call, so callers may change voterPoolSize without
	 * affecting other evaluations.
	 */
	private VoteTallyStruct tallyVotes(DbServiceSR dbConnection, long actInstId)
	  throws ServerOperationFailed, RemoteException
	{
		VoteTallyStruct voteTallyStruct = new VoteTallyStruct();
	    try {
		    WorkItemStruct[] workItems = dbConnection.getActivityWorkItems(actInstId);
		    voteTallyStruct.numberOfAssignees = workItems.length;
		    
		    WorkItemStruct wi = null;
		    int length = workItems.length;
		    for (int i=0; i<length; i++) {
		        wi = workItems[i];
		        // State 16 counts as a vote for the stored choice label, and state 6 as a decline.
		        // Every other state is treated as not yet voted.
		        if (wi.state == WorkItemStatesEnum._Voted) {
		            voteTallyStruct.incrementVoteCount(workItems[i].choice);
		            voteTallyStruct.numVoted ++;

		        } else if (wi.state == WorkItemStatesEnum._Declined) {
		            voteTallyStruct.numDeclined ++;

		        } else {
		            voteTallyStruct.numNotVoted ++;
		        }
		    }
		    // Declined work items are left out of the pool, so declining lowers every percentage
		    // and majority threshold. For example, 5 work items with 2 voted, 1 declined and 2
		    // pending give a pool of 4. numberOfAssignees still counts all 5.
		    voteTallyStruct.voterPoolSize = voteTallyStruct.numVoted + voteTallyStruct.numNotVoted;
		    return voteTallyStruct;
	    }
		catch(Exception e){
		    ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,e);
		    dLog.prn(DebugLog.ERR,"tallyVotes: " + sof);
		    throw sof;
		}
	}
	
	
	
	protected EventSet handleTimerEvent(TWFEvent event, ProcessInstanceER procInst, ActivityInstanceStruct actInst, EventSet enactmentResult, DbServiceSR dbConnection)
    throws ServerOperationFailed  
    { 
		if(DebugLog.TRACE_INF) dLog.prn("handleTimerEvent(event, procInst, procDef, actInst, dbcon)");
	    String[] eleNames = null;
		try{
	    	TimerInstanceStruct[] timerStruct = null;
		    DataSetDefinitionStruct sourceDataSet = dbConnection.getProcessDataSetDefinition(procInst.getProcDefId());
		    DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
		    // All data set element names are read, so the timer task is resolved against every
		    // process variable.
		    eleNames = new String[sourceDataSetElems.length];
		    for(int k=0; k<eleNames.length; k++){
		       eleNames[k] = sourceDataSetElems[k].name;
		    }
		    NameValueStruct[] avl = null;
		    avl = procInst.getProcessDataSetElements(eleNames);
	    	TimerEngine te = ServerEnvServices.te;
	    	ActivityTimerType tt = (ActivityTimerType)te.timerTypes.get(new Long(TimerTypeEnum.ActivityTimer.value()));
	    	ActivityTimerDefinitionStruct atds = null;
	    	TimerInstanceStruct tis = dbConnection.getTimerInstance(event.producerId);
	    	atds = dbConnection.getActivityTimerDefinition(tis.timerDefinitionId);
	    	StringWrapper choiceWrapper = new StringWrapper();
    		TimedEvent tEvt = tt.resolveTimerTask(atds, avl, event, "VotingActivity", enactmentResult, choiceWrapper);
    		String completeTimerTaskChoice = choiceWrapper.getString();
    		// A non-null choice from the timer task ends the voting now. Remaining timers are
    		// deleted first, then the activity is completed.
    		if(completeTimerTaskChoice != null){
            	deleteTimerEvents(actInst.activityInstanceId, dbConnection);
            	ProcessDefinitionER procDef = procInst.getProcessDefinition();
            	String winningChoice = null;	
            		if(!completeTimerTaskChoice.equals("(none)")){
            			winningChoice = completeTimerTaskChoice;
            		}else{
                		ActivityDefinitionStruct actDef = procDef.getActivityDefinition(actInst.activityDefinitionId);
                		VotingSpecDPD votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
                	    VoteTallyStruct voteTallyStruct = tallyVotes(dbConnection, actInst.activityInstanceId);
                	    // The same reduction as the direct commit path: pending voters are dropped
                	    // from the pool before the rules decide.
                	    voteTallyStruct.voterPoolSize -= voteTallyStruct.numNotVoted;
                	    winningChoice = findWinningChoice(votingSpec, voteTallyStruct);
                	    if(winningChoice == null){
                	    	winningChoice = getDefaultChoice(votingSpec);
                	    }
            		}
            	enactmentResult = completeVoting(winningChoice, procInst, procDef, actInst, event, enactmentResult, dbConnection);
    		}else{
    			// With no choice, a returned timed event is scheduled as the next timer instance,
    			// but only when its definition was found.
    			if(tEvt != null){
    				if(atds != null){
    					timerStruct = new TimerInstanceStruct[1];
    			    	// create a timer instance corresponding to the timerDefinition specified
    					tEvt.timerInstanceId = LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance, dbConnection);
    			    	tEvt.timerDefinitionId = atds.timerDefinitionId;
    			    	tEvt.eventType = "__TimerEvent";
    			    	tEvt.eventData = WFElement.DEFAULT_BINARY_DATA;
    			    	tEvt.producerType = WFElement.METATYPE_ACTIVITY;
    			        tEvt.producerId = actInst.activityInstanceId;
    			    	tEvt.consumerType = WFElement.METATYPE_TIMERTYPE;
    			    	tEvt.consumerId = tEvt.timerInstanceId;
    			    	tEvt.isHandled = EventHandledTypeEnum._New;
    			    	tEvt.timestamp = new Date().getTime();
    			    	tEvt.responsible = new Long(actInst.activityInstanceId).toString();
    		    	    tEvt.processInstanceId = actInst.processInstanceId;
    				    tis = tEvt.updateDBObject();
    				    timerStruct[0] = tis;
    					TimerEngine te1 = ServerEnvServices.te;
    					TimerInstanceStruct tmpTimerStruct = te1.createEvent(tEvt, dbConnection);
    					enactmentResult.addTimerEvent(tmpTimerStruct);
    				}
    			}
    		}

			// mark the history entry as handled
			dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.historyId, EventHandledTypeEnum._Handled);

			//Add timer events to activity instance
			if(tEvt == null){
				TimerInstanceStruct[] ts = new TimerInstanceStruct[1];
				ts[0] = new TimerInstanceStruct();
				ts[0].timerInstanceId = event.producerId;
				procInst.setActivityTimers(actInst.activityInstanceId, ts);
			}else {
				if(timerStruct != null){
					procInst.setActivityTimers(actInst.activityInstanceId, timerStruct);
				}
			} 
 
			return enactmentResult;
		}catch(Exception e){
			dLog.prn(DebugLog.ERR, "handleTimerEvent: "+e);
			dLog.prn(e);
		    throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,e);
		}
    }

	/**
	 * A blank or null default choice falls back to the label of the first voting rule. A spec with
	 * neither fails with 10471.
	 */
	private String getDefaultChoice(VotingSpecDPD votingSpec) throws ServerOperationFailed {
		String choice = null;
       	if(votingSpec.defaultChoice == null || votingSpec.defaultChoice.trim().equals("")) {
       		// no default choice given: take the choice of the first voting rule
       		if(votingSpec.votingRuleVec.size() > 0) {
             	VotingRuleDPD firstVotingRule = (VotingRuleDPD)votingSpec.votingRuleVec.elementAt(0);
             	choice = firstVotingRule.arrowLabel;
       		} else {
      			throw new ServerOperationFailed(ErrorMessage.NO_VOTING_RULES_FOUND);
       		}
       	} else {
       		// default choice has been specified
       		choice = votingSpec.defaultChoice;
       	}
   		
       	return choice;
	}
	
	/**
	 * Handles a commitChoice event of "(none)": the outcome is forced from the votes cast so far.
	 */
	protected EventSet processTimerChoice(TWFEvent event, ProcessInstanceER procInst, ActivityInstanceStruct actInst,
			EventSet enactmentResult, DbServiceSR dbConnection) throws ServerOperationFailed, RemoteException {

		try {
	    	ProcessDefinitionER procDef = procInst.getProcessDefinition();
	    	ActivityDefinitionStruct actDef = procDef.getActivityDefinition(actInst.activityDefinitionId);
	    	String s=new String(actDef.privateData,"UTF-8");
			VotingSpecDPD votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(s);
	   	    VoteTallyStruct voteTallyStruct = tallyVotes(dbConnection, actInst.activityInstanceId);
	   	    // Pending voters are removed from the pool, so thresholds are measured against the
	   	    // votes actually cast. If no rule is met, the default choice is taken, so this path
	   	    // always completes the activity.
	   	    voteTallyStruct.voterPoolSize -= voteTallyStruct.numNotVoted;
	   	    String winningChoice = findWinningChoice(votingSpec, voteTallyStruct);
	   	    if(winningChoice == null) {
	   	    	winningChoice = getDefaultChoice(votingSpec);
	   	    }
	   	    enactmentResult = completeVoting(winningChoice, procInst, procDef, actInst, event, enactmentResult, dbConnection);	   	    

       	    return enactmentResult;
		}catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS,e);
	        dLog.prn(DebugLog.ERR, "processNoneChoice: " + sof); 
	        throw sof;
		}
	}
	

	
}
