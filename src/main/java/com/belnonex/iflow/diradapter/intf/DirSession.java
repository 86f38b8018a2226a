package com.belnonex.iflow.diradapter.intf;

import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * Remote interface to DirSession Server allowing functions related to a single user
 */
public interface DirSession extends java.rmi.Remote
{
	/** This method will return usernames that match the given wildcard string and are associated with the given group-ID
	 * 
	 * @param wildcard Wildcard string to select user IDs
	 * @param groupId ID of the group for which members will be listed
	 */
	String[] getUserList(String wildcard, long groupId) throws java.rmi.RemoteException, DirOperationFailed;

	/** This method will return usernames that match the given wildcard string
	 */
	String[] getUserList(String wildcard) throws java.rmi.RemoteException, DirOperationFailed;
	
	/** This method will return all group-IDs
	 */
	String[] getGroups() throws java.rmi.RemoteException, DirOperationFailed;
	
	/** This method will return the profile attributes of a user with the given user ID
	 * 
	 * @param userName Name of the user
	 * @return List of profile attributes
	 * @throws DirOperationFailed If user given does not exist
	 */
	AttributeData[] getUserProfile(String userName) throws java.rmi.RemoteException, DirOperationFailed;	
	
	/** This method will create a user-profile with the given list of attributes.
	 * 
	 * @param userName Name of the user
	 * @param attributes List of attribute objects containing attribute name and value pairs
	 * @throws DirOperationFailed If not allowed/able
	 */
	void createUserProfile(String userName, AttributeData[] attributes) throws java.rmi.RemoteException, DirOperationFailed;	

	/** This method will update a user-profile with the given list of attributes. 
	 * 
	 * @param userName Name of the user
	 * @param attributes List of attribute objects containing attribute name and value pairs
	 * @throws DirOperationFailed If not allowed/able
	 */
	void updateUserProfile(String userName, AttributeData[] attributes) throws java.rmi.RemoteException, DirOperationFailed;	

	/** This method will delete a user-profile from the directory.
	 * 
	 * @param userName Name of the user
	 * @throws DirOperationFailed If not allowed/able
	 */
	void deleteUserProfile(String userName) throws java.rmi.RemoteException, DirOperationFailed;

	/**
	 * This method will return all the directories to which a user belongs. 
	 * 
	 * @param userName User/session name
	 * @return Array of directory-names 
	 * @throws DirOperationFailed If failed to retrieve the directory-name
	 */
	String[] getUserDirectories(String userName) throws java.rmi.RemoteException, DirOperationFailed;

	/**
	 * This method will return the allowed usernames.
	 * 
	 * @return Table of allowed usernames
	 * @throws DirOperationFailed If failed to retrieve list
	 */
	Hashtable getAllowedUsersList() throws java.rmi.RemoteException, DirOperationFailed;	

	/**
	 * This method can be called to reset a users-list if the Directory Adapters supports a local cache of the given users list.
	 * 
	 * @throws DirOperationFailed If cache not being used or if it cannot be reset for some reason
	 */		
	void resetUsersList() throws java.rmi.RemoteException, DirOperationFailed;	

	/**
	 * This method can be called to reset a groups-list if the Directory Adapters supports a local cache of the given groups list.
	 * 
	 * @throws DirOperationFailed If cache not being used or if it cannot be reset for some reason
	 */	
	void resetGroupsList() throws java.rmi.RemoteException, DirOperationFailed;	
}
