/*
 * Declares the remote operations a workflow web service exposes, grouped into templates, processes
 * and work items. Every operation takes a session ID and a user name first, with numeric IDs as
 * long, and may throw java.rmi.RemoteException, the convention for JAX-RPC service endpoint
 * interfaces. Lists of templates, processes and work items come back as ObjList arrays, user data
 * as UdaStruct arrays, and states as plain strings.
 */
package com.belnonex.iflow.webservices;

public interface IFWebServices {
    //      ----     BASIC FUNCTIONS - TEMPLATES
    public ObjList[] getMyTemplateList(java.lang.String sessionID,
                                       java.lang.String userName) throws java.rmi.RemoteException;

    /**
     * Starting a process takes a template ID and returns a long, the same type this interface uses
     * for process instance IDs.
     */
    public long startProcess(java.lang.String sessionID,
                             java.lang.String userName,
                             long templateID) throws java.rmi.RemoteException;

    public java.lang.String getTemplateState(java.lang.String sessionID,
                                             java.lang.String userName,
                                             long templateID) throws java.rmi.RemoteException;

    //      ----     BASIC FUNCTIONS - PROCESSES
    public ObjList[] getMyProcessList(java.lang.String sessionID,
                                      java.lang.String userName) throws java.rmi.RemoteException;

    public UdaStruct[] getUserData(java.lang.String sessionID,
                                   java.lang.String userName,
                                   long processInstanceID) throws java.rmi.RemoteException;

    /**
     * Adding an item takes a data_type string alongside key and value, while modifyUserDataItem
     * takes only key and value; both report the outcome as a boolean.
     */
    public boolean addUserDataItem(java.lang.String sessionID,
                                   java.lang.String userName,
                                   long processInstanceID, String data_type,
                                   java.lang.String itemKey,
                                   java.lang.String itemValue) throws java.rmi.RemoteException;

    public boolean modifyUserDataItem(java.lang.String sessionID,
                                      java.lang.String userName,
                                      long processInstanceID,
                                      java.lang.String itemKey,
                                      java.lang.String itemValue) throws java.rmi.RemoteException;

    public String[] getAttachmentList(java.lang.String sessionID,
                                      java.lang.String userName,
                                      long processInstanceID) throws java.rmi.RemoteException;

    /**
     * Attachments are named by strings, the element type getAttachmentList returns, and the
     * content comes back as a javax.activation DataHandler, which carries the bytes together with
     * their content type.
     */
    public javax.activation.DataHandler getAttachment(java.lang.String sessionID,
                                                      java.lang.String userName,
                                                      long processInstanceID,
                                                      String attachName) throws java.rmi.RemoteException;

    public java.lang.String getProcessState(java.lang.String sessionID,
                                            java.lang.String userName,
                                            long processInstanceID) throws java.rmi.RemoteException;

    //      ----     BASIC FUNCTIONS - WORK ITEMS
    public ObjList[] getMyWorkItemList(java.lang.String sessionID,
                                       java.lang.String userName) throws java.rmi.RemoteException;

    public String[] getWorkItemChoices(java.lang.String sessionID,
                                       java.lang.String userName,
                                       long workitemID) throws java.rmi.RemoteException;

    /**
     * The choice is one string, the element type of the array getWorkItemChoices returns for the
     * same work item ID; the outcome comes back as a boolean.
     */
    public boolean submitWorkItem(java.lang.String sessionID,
                                  java.lang.String userName,
                                  long workitemID,
                                  java.lang.String choice) throws java.rmi.RemoteException;

    public java.lang.String getWorkItemState(java.lang.String sessionID,
                                             java.lang.String userName,
                                             long workitemID) throws java.rmi.RemoteException;
}
