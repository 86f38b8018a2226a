/*
 * Operations that script code can call on a running process, most of them addressed by process
 * instance URI strings rather than numeric ids. They read and set the initiator, owners, activity
 * assignees and actors, process attributes, name, title, description and priority. They also
 * manage attachments and send email. Every method declares RemoteException and
 * ServerOperationFailed, and every setter reports its outcome as a boolean.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.AVLElement;

import java.rmi.RemoteException;

public interface ScriptExtension
{
	/**
	 * Assignees are passed as one String, the same shape getActivityAssignees returns.
	 */
	public boolean setActivityAssignees(String piuri, String actUri, String assignees) throws RemoteException, ServerOperationFailed;

	public String getActivityAssignees(String piuri, String actUri) throws RemoteException, ServerOperationFailed;

	/**
	 * getInitiator and getProcessInitiator both map a process instance URI to a single String.
	 */
	public String getInitiator(String piuri) throws RemoteException, ServerOperationFailed;

	/**
	 * Owners have two getter pairs, getOwners/getProcessOwners, and two setter pairs,
	 * setOwners/setProcessOwners, each carrying one String.
	 */
	public String getOwners(String piuri) throws RemoteException, ServerOperationFailed;

	/**
	 * Here the name comes first and the process URI second, the reverse of most other methods;
	 * getGroupMembers uses the same order.
	 */
	public String getMembers(String name, String piuri) throws RemoteException, ServerOperationFailed;

	public boolean setOwners(String piuri, String owners) throws RemoteException, ServerOperationFailed;

	/**
	 * Type and value are both passed as strings, while getProcessAttributeType reports the type as
	 * an int.
	 */
	public boolean setProcessAttribute(String piuri, String name, String type, String value) throws RemoteException, ServerOperationFailed;

	public String getProcessAttribute(String piuri, String name) throws RemoteException, ServerOperationFailed;

	public String getGroupMembers(String name, String piuri) throws RemoteException, ServerOperationFailed;

	public String getActor(String piuri) throws RemoteException, ServerOperationFailed;

	public String getProcessInitiator(String piuri) throws RemoteException, ServerOperationFailed;

	public String getProcessOwners(String piuri) throws RemoteException, ServerOperationFailed;

	/**
	 * An attachment is added under a name from a docID, but deleteAttachment identifies it by
	 * attachmentPath instead.
	 */
	public boolean addAttachment(String attachmentName , String docID, String piURI) throws RemoteException, ServerOperationFailed;

	public boolean deleteAttachment(String attachmentPath, String piURI) throws RemoteException, ServerOperationFailed;

	public boolean setProcessDescription(String piURI, String description) throws RemoteException, ServerOperationFailed;

	public boolean setProcessName(String piURI, String name) throws RemoteException, ServerOperationFailed;

	public boolean setProcessTitle(String piURI, String title) throws RemoteException, ServerOperationFailed;

	/**
	 * Priority is an int here and in getProcessPriority, while the other process fields are
	 * strings.
	 */
	public boolean setProcessPriority(String piURI, int priority) throws RemoteException, ServerOperationFailed;

	public String getProcessDescription(String piURI) throws RemoteException, ServerOperationFailed;

	public String getProcessName(String piURI) throws RemoteException, ServerOperationFailed;

	public String getProcessTitle(String piURI) throws RemoteException, ServerOperationFailed;

	public int getProcessPriority(String piURI) throws RemoteException, ServerOperationFailed;

	public String getActivityActor(String piURI, String actName) throws RemoteException, ServerOperationFailed;

	public boolean setProcessOwners(String piURI, String owners) throws RemoteException, ServerOperationFailed;


	/**
	 * The activity is looked up by actURI within the process given as prURI.
	 */
	public String getActivityName(String prURI, String actURI) throws RemoteException, ServerOperationFailed;

	/**
	 * Choices for an arrow instance are found by its name and returned as a String array.
	 */
	public String[] getChoices(String piURI, String arrowInstName) throws RemoteException, ServerOperationFailed;

	/**
	 * Returns one attachment as a String by name; getAllAttachmentNames lists the names as an
	 * array.
	 */
	public String getAttachment(String attachmentName, String piURI) throws RemoteException, ServerOperationFailed;

	public String[] getAllAttachmentNames(String piURI) throws RemoteException, ServerOperationFailed;

	public int getProcessAttributeType(String piURI, String attributeName) throws RemoteException, ServerOperationFailed;

	/**
	 * The three definition lookups each return a String taken from the process instance URI.
	 */
	public String getProcessDefinitionId(String piURI) throws RemoteException, ServerOperationFailed;

	public String getProcessDefinitionName(String piURI) throws RemoteException, ServerOperationFailed;

	public String getProcessDefinitionIdentifier(String piURI) throws RemoteException, ServerOperationFailed;

	/**
	 * Takes no process URI; every address field and the content are plain strings, and a boolean
	 * reports the outcome.
	 */
	public boolean sendEmail( String from, String to, String cc, String bcc, String subject, String content) throws RemoteException, ServerOperationFailed;

	/**
	 * Returns every attribute as an AVLElement array, keyed by iflowInstanceURI.
	 */
	public AVLElement[] getAllProcessAttributes(String iflowInstanceURI) throws RemoteException, ServerOperationFailed;
}
