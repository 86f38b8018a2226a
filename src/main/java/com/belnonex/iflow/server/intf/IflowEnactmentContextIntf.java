package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.AVLElement;

import java.rmi.RemoteException;

/**
 * Interface for class implementing the enactment context. It offers ways to get attributes, activity ids and names etc.
 **/
public interface IflowEnactmentContextIntf {

	/**
	 * These are the action-set codes that, per its own doc, getCurrentActionType returns. They run
	 * contiguously from 1 to 8, so 0 or any value outside 1..8 is none of them. They are
	 * compile-time constants inlined into callers, so renumbering requires recompiling every class
	 * that compares against them.
	 */
	public static final int INIT_JAVAACTIONSET 			= 1;
    public static final int COMMIT_JAVAACTIONSET 		= 2;
	public static final int PROCESSOWNER_JAVAACTIONSET 	= 3;
    public static final int PROLOGUE_JAVAACTIONSET		= 4;
    public static final int EPILOGUE_JAVAACTIONSET		= 5;
    public static final int ROLE_JAVAACTIONSET			= 6;
    public static final int PROCESS_TIMER_JAVAACTIONSET	= 7;
    public static final int ACTIVITY_TIMER_JAVAACTIONSET = 8;

	/**
	 * Contains the default name by which the Iflow enactment context is put (and retrieved) in the
	 * JavaScript context.
	 **/
    public static final String IFLOW_ENACTMENT_CONTEXT	= "__IEC";

    /**
     * Get the process Instance Id
     * @return processInstanceId String value
     */
    public String					getCurrentProcessId();

	/**
	 * Get the current workItem Id.
	 * Changing the name returns "Current Activity Id" as the workitem Id
	 * is not yet created.
	 * @return workItemId String value
	 */
    public String					getCurrentActivityId();

	/**
	 * Get the current activity name.
	 * @return activityName String value
	 */
    public String					getCurrentActivityName();

	/**
	 * Get the current action type. This can be any of the enums defined above.
	 * @return int
	 */
    public int						getCurrentActionType();

	/**
	 * Get the process definition name.
	 *
	 * @return procDefName String value
	 */
    public String					getProcessDefinitionName();

	/**
	 * Get the process definition identifier.
	 *
	 * @return procDefId string value
	 */
    public String					getProcessDefinitionIdentifier();

	/**
	 * Get the unique identifier for this process instance (_CDL_PROCDEF_ID)
	 * @return processId String value
	 */
	public String					getProcessId();
	/**
	 * Unlike getProcessDefinitionIdentifier and getProcessId, this getter declares RemoteException
	 * and ServerOperationFailed, so callers must handle both checked exceptions. This interface
	 * does not extend java.rmi.Remote, so RemoteException here is only a declared checked
	 * exception. It is not imposed by RMI.
	 */
	public String					getProcessDefinitionId()
		throws RemoteException, ServerOperationFailed;

	/**
	 * Get the process name (_CDL_PROCNAME).
	 * This is the process name given at start.
	 * @return processName String value
	 */
	public String					getProcessName()
		throws RemoteException, ServerOperationFailed;
	/**
	 * Get the process title (_CDL_PROCTITLE)
	 * @return processTitle String value
	 */
	public String					getProcessTitle()
		throws RemoteException, ServerOperationFailed;
	/**
	 * Get the process description (_CDL_PROCDESC)
	 * @return processDescription String value
	 */
	public String					getProcessDescription()
		throws RemoteException, ServerOperationFailed;

	/**
	 * Get the priority for the process (_CDL_PROCPRIORITY)
	 * @return int process priority int value
	 */
	public int 						getProcessPriority()
		throws RemoteException, ServerOperationFailed;

	/**
	 * Get the Initiator for the process (_CDL_PROCINITIATOR)
	 * @return processInitiator String value
	 */
	public String					getProcessInitiator()
		throws RemoteException, ServerOperationFailed;

	/**
	 * Get the Owners for the process (_CDL_PROCOWNERS)
	 * @return processOwners String value
	 */
	public String					getProcessOwners()
		throws RemoteException, ServerOperationFailed;

	/**
	 * Get members of a group
	 * @param group String: Group name
	 * @return String comma separated array of users
	 */
    public String					getGroupMembers(String group)
        throws RemoteException, ServerOperationFailed;

	/**
	 * Get members of Initiator and processOwners
	 * @return String comma separated array of users eg: "(_CDL_PROCINITIATOR)"
	 */
	public String 					getInitiator()
        throws RemoteException, ServerOperationFailed;


	/**
	 * Get members of a collection of group.
	 * @param groups group collection name. Refers in particular to groups/users stored in the following attributes:
	 *   _CDL_PROCOWNERS: Process owners
	 *   _CDL_PROCINITIATOR: Process initiator
	 * @return String comma separated array of users eg: "(_CDL_PROCINITIATOR)"
	 **/
	public String					getMembers(String groups)
		throws RemoteException, ServerOperationFailed;

	/**
	 * Get Assignee for given Activity
	 * @param act: Activity name to fetch assignee eg: "(_CDL_PROCINITIATOR)"
	 * @return String comma separated array of users
	 */
	 public String 					getActivityAssignees(String act)
	 	throws RemoteException, ServerOperationFailed;

	/**
	 * get a list of names of all process attributes
	 * @return list of process attribute names
	 */
	public AVLElement[]
									getAllProcessAttributes()
		throws RemoteException, ServerOperationFailed;

	/**
	 * Get a process attribute
	 * @param name of the attribute to be fetched
	 * @return value of the specified attribute belonging to the current process
	 */
	public String					getProcessAttribute(String name)
		throws RemoteException, ServerOperationFailed;

	/**
	 * Get a process attribute type.
	 * @param name of the attribute to be fetched
	 * @return value of the specified attribute belonging to the current process
	 */
	public int
									getProcessAttributeType(String name)
		throws RemoteException, ServerOperationFailed;

	/**
	 * Get a list of all attachments names
	 * @return All attachment names.
	 */
	public String[]
									getAllAttachmentNames()
		throws RemoteException, ServerOperationFailed;

	/**
	 * Get an attachment
	 * @param name of the attachment to be fetched
	 * @return value of the specified attachment belonging to the current process
	 */
	public String					getAttachment(String name)
		throws RemoteException, ServerOperationFailed;

    /**
     * Get choices for this activity
     * @return Array of choices
     **/
    public String[]					getChoices()
    	throws RemoteException, ServerOperationFailed;

    /**
     * Get the activity actor
     * @param plandefActId String: Process Plan Definition Activity Id
 	 * @return actor for the activity as a String
     **/
    public String					getActivityActor(String plandefActId)
		throws RemoteException, ServerOperationFailed;

    /**
     * Set Assignee for given Activity
     * @param actors: users as comma separated string.
     * and the activity is always the current activity.
     * @return true if success, false if not
     */
	public boolean setActivityAssignees(String actors)
		throws RemoteException, ServerOperationFailed;

	/**
	 * Set Owners for the given process
	 * @param owners: groups/users for whom the process should be assigned
	 * @return true if success, false if not
	 */
	public boolean setProcessOwners(String owners)
		throws RemoteException, ServerOperationFailed;

	/**
	 * Get the owners for this process instance
	 * @return owners String value
	 **/
    public String					getOwners()
		throws RemoteException, ServerOperationFailed;

	/**
	 * Set the owners for this process instance (_CDL_PROCOWNERS)
	 * @param owners Role Definition name
	 * @return Success
	 **/
    public boolean					setOwners(String owners)
		throws RemoteException, ServerOperationFailed;


	/**
	 * Set a process attribute to the context attributes
	 * @param paramName parameter name
	 * @param paramType parameter type
	 * @param paramValue parameter value
	 */
	public boolean setProcessAttribute(String paramName,String paramType, String paramValue)
		throws RemoteException, ServerOperationFailed;


	/**
	 * Set the name of the process to be created
	 * @param procName String : ProcessName
	 * @return boolean
	 */
	public boolean setProcessName(String procName)
		throws RemoteException, ServerOperationFailed;
	/**
	 * Set the priority level of the process instance to be created
	 * @param procPriority int : Process Priority levelx
	 * @return boolean
	 */
	public boolean setProcessPriority(int procPriority)
		throws RemoteException, ServerOperationFailed;
	/**
	 * Sets the title of the process to be created
	 * @param procTitle String: Process title
	 * @return boolean
	 */
	public boolean setProcessTitle(String procTitle)
		throws RemoteException, ServerOperationFailed;
	/**
	 * Set the description of the process to be created
	 * @param procDescription String: Process Description
	 * @return boolean
	 */
	public boolean setProcessDescription(String procDescription)
		throws RemoteException, ServerOperationFailed;

    /**
     * Add an attachment.
     * @param att name of the attachment to be created. It is only a name (an aggregate)
     * @param fileName: name of the file attached
     * @return true if success, false if not
     */
	public boolean addAttachment(String att, String fileName)
		throws RemoteException, ServerOperationFailed;

	/**
	 * Delete an aggregate in the new process from the attached locations.
	 * This implementation is capables of deleting files saved in the Document Management System.
	 * @param att: Name of the attachment to be deleted.
	 * @return boolean
	 */
    public boolean deleteAttachment(String att)
		throws RemoteException, ServerOperationFailed;
    /**
     * Sends an email by creating a WFMessage.
     * Utilizes SMTP server to send mail
     * @param to String : Email Addresses to which the mails are sent: each family separated by semi-colons
     * @param cc String : Email Addresses comma-separated for cc
     * @param bcc String : Email Addresses comma-separated for bcc
     * @param subject String : Subject of the mail
     * @param message String : Message part. There will be no referencing or use of variables in this String.
     * @return boolean
     */
    public boolean sendEmail(String to,String cc, String bcc, String subject, String message, String from)
        throws RemoteException, ServerOperationFailed;

     /**
     * Sends an email by creating a WFMessage.
     * Utilizes SMTP server to send mail
     * @param to String : Email Addresses to which the mails are sent: each family separated by semi-colons
     * @param cc String : Email Addresses comma-separated for cc
     * @param bcc String : Email Addresses comma-separated for bcc
     * @param subject String : Subject of the mail
     * @param message String : Message part. There will be no referencing or use of variables in this String.
     * @param from String : from field
     * @param attachments String : one or more comma separated process attributes to include as attachments
     * @return boolean
     */
    public boolean sendEmail(String to,String cc, String bcc, String subject, String message, String from, String attachments)
        throws RemoteException, ServerOperationFailed;


   /**
    * Gets the information of a server option that is included in the
    * serveroptions file
    * @param optn the name of the requested option
    * @return the option value
    **/
    public String getServerOption(String optn)
            throws java.rmi.RemoteException, ServerOperationFailed;
}
