package com.belnonex.iflow.apps.aits.ProcessEnactor;

import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.TimerStatus;

import java.util.Vector;

/**
 * Operations a test script performs on a process. Only createProcess and setCurrentWorkitem
 * declare a checked exception, so every other method has to report problems without throwing one.
 */
interface ProcessPlugin{
	
	/**
	 * This method initializes the Process Plug-in Communication.
	 * @param rmiServerName the rmi server name
	 * @param language the language
	 * @param clientCharActiveCommand the client character level active command
	 */
	void initialize(String rmiServerName, String protocol, String clientCharActiveCommand, String language);

	/**
	 * This method logs the user onto a model repository.
	 * @param dmLogin login name
	 * @param dmPassword password
	 * @param repository name of the model repository
	 */
	void logIn(String dmLogin, String dmPassword, String repository);

	/**
	 * This method logs off from the current repository
	 */
	void logOut();

	/**
 	 * This method createProcess creates a new process.
 	 * @param Process the process name
 	 */
	void createProcess(String Process) throws Exception;

	/**
	 * This method sets the process properties.
	 * @param pName Process name
	 * @param pDescription description of a process
	 * @param pCategory category
	 * @param pTemplate whether a process may be used as template or not...
	 */
	void setProcessProperties( String processName, String Description, String Category, String Template);

	/**
	 * This method validates the process state.
	 * @param processState process state
	 */
	void validateProcessState( String processState);

   	/**
	 * This method validates the process mode
 	 * @param processMode process mode
	 */
	void validateProcessMode( String processMode);

	/**
	 * This method validates process properties
	 * @param pName process name
	 * @param pDescription description
	 * @param pPriority process priority
	 * @param pInitiator process initiator
	 * @param pStartDate start date
	 * @param pFinishDate finish date
	 * @param pState process state
	 * @param pVariables process variables
	 * @param pCategory category
	 * @param pTemplate whether a process may be used as template or not...
	 * @param pDiagrams diagrams
	 */

	void validateProcessProperties( String pName,String pDescription, String pPriority,String pInitiator, String pStartDate,
		       String pFinishDate, String pState, Vector pVariables, String pCategory,String pTemplate, String pDiagrams);

	/**
	 * This method validates process properties
	 * @param workItemId workItemId
	 * @param attachmentName attachment name
	 * @param attachmentDescription description
	 * @param attachmentLocation attacnment location
	 */

	void validateProcessPropertiesThruWorkItem( String workItemId, String attachmentName,	String attachmentDescription, String attachmentLocation);

    /**
	* This method validates the process priority through workitem
	* @param priority process priority
	*/

   void validateProcessPriorityThruWorkItem( String priority );

   /**
	 * This method can validate plan related properties such as planName and planType
	 * @param planName name of plan
	 * @param planType type of plan
	 */
	void validatePlanProperties( String planId, String planName, String planType );


	/**
	 * This method can validate plan related properties such as planName and planType through workItem.
	 * @param planName name of plan
	 * @param planType type of plan
	 * @param workItemId Workitem id
	 */
	void validatePlanPropertiesThruWorkItem( String workItemId, String planName, String planType );

	/**
 	 * This method adds an attachment to a process designated by the client into Vector
	 * @param attachmentName attachment name
	 * @param attachmentLocation location of the attachment
	 */
	void addAttachments( Vector attachmentName, Vector attachmentLocation);


	   /**
	 * This method adds an attachment to the process/to the plan associated with the process
	 * @param attachmentName attachment name
	 * @param workItemId workItemId
	 */
	void addAttachmentsThruWorkItem( Vector attachmentName,Vector workItemId);

	/**
	 * Removes a single attachment by name, whereas addAttachments takes names and locations as two
	 * separate vectors.
	 */
	void removeAttachment( String attachmentName );

	/**
	 * This method removes an attachment from a process
 	 * @param attachmentName name of the attachment-
	 */
	void removeAttachmentThruWorkItem( String attachmentName);

	/**
	 * This method validates process properties attached to the process
 	 * @param AttachmentName attachment name
	 * @param AttachmentDescription attachment description
	 */
	void validateAttachments(  Vector AttachmentName, Vector AttachmentDescription);

	/**
	 * This method validates process attachments.
 	 * @param AttachmentName Attachment name
	 * @param AttachmentDescription attachment description
	 */
	void validateAttachmentsThruWorkItem(  Vector AttachmentName,Vector AttachmentDescription );

	/**
	 * This method adds form to the process designated by the client (name and URL)
	 * @param formName the name of the form
 	 * @param formURL url of the form
	 */
	void addForms( Vector formName,  Vector formURL);

	/**
	 * Node-instance counterpart of addForms. It takes form ids and the forms to modify rather than
	 * names and URLs.
	 */
	void addFormsThruNodeInstance( Vector formIds,  Vector formsToModify);


	/**
	 * This and several members below are declared public, which changes nothing in an interface,
	 * where every member is already public.
	 */
	public void removeForm( String formName, String node);

	/**
	 * Takes only the form name, unlike removeForm, which also names the node.
	 */
	void removeFormThruNodeInstance( String formName);

	/**
	 * Form ids and paths are passed as two separate vectors. The node-instance and workitem
	 * variants share this shape.
	 */
	void validateFormsThruNodeInstance( Vector formId, Vector formpath);
	void validateFormsThruWorkItem( Vector formId, Vector formpath);
	
	/**
	 * Receives a node instance with its already fetched FormRef array, along with the two vectors
	 * the node-instance form methods use.
	 */
	public void printNodeInstanceForms(NodeInstance nodeInstance, FormRef[] forms, Vector formsToModifyList,Vector VformIds);
	
	/**
	 * Names, item values and data values arrive as three separate vectors.
	 */
	public void addDataItems(Vector DataItemName, Vector ItemValue,Vector d_dataValue);

	public void removeDataItem( String dataItem);

	/**
	 * Data items and their new values are passed as two separate vectors. The workitem variant
	 * below has the same shape.
	 */
	public void setDataItemValues(Vector dataItemObj, Vector values);

	public void setDataItemValuesThruWorkItem(Vector dataItemObj, Vector values);


	/**
	 * Checks the kind of one data item, given by name.
	 */
	void validateDataItemType( String dataItemObj, String dataKind);

	/**
	 * Same vector pair as setDataItemValuesThruWorkItem, used here for checking rather than
	 * setting.
	 */
	void validateDataItemValuesThruWorkItem(Vector dataItemObj, Vector values);

	/**
	 * This method selects the desired workitem using the procName and the task name
 	 * @param workItemName workitem name
	 */
	void setCurrentWorkitem( String workItemName) throws Exception;

	/**
	 * This method acts on the selected workitem
 	 * @param action
	 * @param workItem
	 */
	void actOnWorkitem( String action,String workItem);
	/**
	 * This method makes a choice on one of the choices specified
 	 * @param choice name of the choice
	 */
	
	void makeChoiceOnWorkitem( String choice);

	/**
	 * This method validates assignee of a task
 	 * @param assignee name of the assignee
	 */
	void validateAssignee( String assignee);

	/**
	 * Unlike validateAssignee, this takes a vector of several owners.
	 */
	void validateOwners( Vector Owners);

	/**
	 * This method validates all the workitem properties:
 	 * @param initiator workitem initiator
	 */

	void validateWorkItemInitiator( String initiator);

	/**
	 * This method validates all the workitem properties:
 	 * @param NodeInstance Node instance
	 */
	void validateWorkItemNodeInstance( String NodeInstance);

	/**
	 * This method validates all the workitem properties:
 	 * @param WorkItemState workitem state
	 */
	void validateWorkItemState( String WorkItemState);

	/**
	 * This method validates all the workitem properties:
 	 * @param Choices
	 */
	void validateWorkItemChoices( String Choices);

     /**
	 * This method selects the NodeInstance by the specified procName and the Nodename
 	 * @param nodeInstance node instance
	 */
	void setCurrentNodeInstance( String nodeInstance, String assignee);

	/**
	 * This method sets the state of the node instance
 	 * @param state state of the node
	 */
	void setNodeInstanceState( String state );

	/**
	 * This method acts on the current node instance i.e starts/cancels/reset node instance
 	 * @param action what action is to be taken
	 */
	void actionOnNodeInstance( String action);

    /**
	 * This method adds a new node instance to the process
 	 * @param nodename name of the new node instance
	 * @param nodeType type of the new node instance
	 * @param xLocation x location of the node in process graph
	 * @param yLocation y location of the node in process graph
	 */

   	void addNodeInstance( String nodename, String nodeType, int xLocation, int yLocation, String nodeInstance );

	/**
	 * This method removes a node instance from the process
	 * @param nodeName name of the node to be removed
	 */

	void removeNodeInstance( String nodeName);

	/**
	 * The name-based variants take a node name. The ThruNodeInstance variants take no argument at
	 * all.
	 */
	void activateNodeInstance(String nodeName);
	void activateNodeInstanceThruNodeInstance();
	void deactivateNodeInstanceThruNodeInstance();
	void resetNodeInstance(String nodeInstance);
	void resetNodeInstanceThruNodeInstance();
	void validateNodeInstanceState(String nodeInstance);


	/**
	 * This method add a timer to a process
	 * @param timername name of the timer
	 * @param timerscope scope of the timer
	 * @param duration duration of the timer
	 * @param datetime datetime
	 * @param durationtype type of the duration
	 * @param dateformat format of the date
	 * @param timeformat format of the time
	 * @param actioncategory category of the action
	 * @param actionname name of the action
	 * @param timerActionTargets timerActionTargets
	 * @param abstimestamp
	 * @param durationUnit
	 */

	void addTimer( String timername, String timerscope, String duration,
	String datetime, String durationtype, String dateformat, String timeformat,
	String actioncategory, String actionname, String timerActionTargets, String DateOrDuration,
	String abstimestamp, String durationUnit );

    /**
	 * This method removes a timer from process
	 * @param timerId timer Id
	 */

	void removeTimer( String timerId );

	/**
	 * Same signature as removeTimer, applied to a timer instance instead.
	 */
	void removeTimerInstance( String timerId );

    /**
	 * This method validates timer properties
	 * @param validateData
	 */
	void validateTimers( Vector validateData );

	/**
	 * Takes a process name, not a timer id.
	 */
	void removeTimerThruNodeInstance( String prcName);

	/**
	 * Timer names and expected statuses are passed as two separate vectors.
	 */
	public void validateTimerStatusThruNodeInstance( Vector TimerName, Vector TimerStatus );

    /**
     * Takes an array of TimerStatus and two vectors.
     */
    public void printTimerStatus(TimerStatus[] tStatus, Vector vOut, Vector vChk);

	/**
	 * This method removes a place mapping
	 * @param source source of the mapping
	 * @param target target of the mapping
	 */

	void removeDataMappingElementThruWorkItem( Vector processFlowName, Vector Source, Vector Target);

	/**
	 * This method maps process values to the subprocess designated by the client
 	 * @param procName name of the subprocess
	 * @param procVar variable of the subprocess
 	 */
	void mapDataToSubProcess( String procName,  Vector procVar,  Vector procValue, Vector procOutput);

  	/**
	 * This method creates the subprocess thru the parent process
	 * @param procName the name of the process
	 * @param procData process data
	 * @param procOutput process output
	 * @param parentProcID parent process id
	 * @param processVar process variable
	 */
	void createSubProcessThruWorkitem( String procName , Vector procData, Vector procOutput, Vector processVar, String parentProcID, boolean bActivation);

	//for enacting a particular process thru a particular node instance when there are more than 2 node instances
	// with the same name;
	public void enactSubProcess( String subprocess, String instance);
	/**
 	 * This method selects the process to be enacted
	 * @param processId process identifier
	 */

	void setProcessToEnact(long processId);

   	/**
 	 * This method adds an arrow instance to the current process
	 * @param arrowDefValues arrow default values
	 * @param sourceNodeInstanceName
	 * @param targetNodeInstanceName
	 */

	 void addArrowInstance(String arrowDefValues, String sourceNodeInstanceName, String targetNodeInstanceName);

     /**
 	 * This method removes an arrow from a process
	 * @param arrowName name of the arrow that is to be removed
	 */
	void removeArrowInstance( String arrowName);

   	/**
 	 * This method sets the source node of an arrow
     * @param arrowName arrow name
 	 * @param sourceNodeInstanceName source node instance name
	 */
	void setArrowSourceNodeInstance( String arrowName, String sourceNodeInstanceName);

    /**
 	 * This method sets the target node of an arrow
	 * @param arrowName arrow name
 	 * @param targetNodeInstanceName target node instance name
	 */
	void setArrowTargetNodeInstance(String arrowName , String targetNodeInstanceName);

	/**
	 * Receives the arrow instances as an array and returns nothing.
	 */
	public void printArrows(ArrowInstance[] arrowInstance);


	/**
 	 * This method validates the arrow instances in a process
	 * @param arrowDefValues arrow default values
	 * @param sourceNodeInstIName source node instance name
	 * @param targetNodeInstName target node instance name
	 * @param arrowInstName arrow instance name
	 * @param arrowInstState arrow instance state
	 */
	void validateArrowInstance( String arrowDefValues, String sourceNodeInstIName,String targetNodeInstName, String arrowInstName,String arrowInstState);


	/**
	 * This method waits for specified seconds
	 * @param seconds seconds to wait
	 */
	 void waitSecond(String seconds);
	/**
	 * The edit calls come in pairs: StartEdit with CommitEdit, and StartStructuralEdit with
	 * CommitStructuralEdit or CancelStructuralEdit. Only the structural edit can be cancelled.
	 */
	void StartEdit( );
	void CommitEdit( );
	void StartStructuralEdit( );
	void CommitStructuralEdit( );
	void CancelStructuralEdit( );
	/**
	 * Setters for the final log file path, the init file name and the server name.
	 */
	void setFinalLogFile(String filePath);
	void setInitFileName(String fileName);
	void setServerName(String serverName);

}  // end of interface ProcessPlugin
