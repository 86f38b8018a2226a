/*
 * Exercises the directory service's group and user-property operations against a URM directory,
 * but only when the environment selects directory service 4; otherwise it just records a pass.
 * runTests loads the environment, gets a URM administrator, creates two users and a group, logs
 * in, and then runs the checks in a fixed order. The user and group names are kept in fields so
 * the finally block can delete whatever was set up, including the third user that refreshGroup
 * adds. The checks record results through tr, and any exception they throw is caught and recorded
 * as a failure.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.model.wfcore.ProfilePropImpl;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.ProfileProp;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import org.apache.slide.urm.authenticator.URMAdministrator;
import org.apache.slide.urm.authenticator.URMAuthenticator;
import org.apache.slide.urm.authenticator.userdb.URMGroup;
import org.apache.slide.urm.common.URMConfigurator;
import org.apache.slide.urm.common.URMPrincipal;
import org.apache.slide.urm.common.impl.URMConfiguratorXML;

public class TestIBPMSSXAdapter extends BPMTestBase {
	SystemEnvironment sysEnv = null;
	/**
	 * Filled in by getURMAuthenticator from the configured domain or the LDAP user id; null when
	 * that domain is blank, and turned into "" only for the cleanup deletes.
	 */
	String adminUserDomain = null; 
	URMAdministrator urmadmin = null;
	String testUser1 = null;
	String testUser2 = null;
	String testUser3 = null;
	/**
	 * Each name is assigned just before its create call, so cleanup tries to delete exactly the
	 * users and group whose creation was attempted.
	 */
	String testGroup = null;
	
	public void runTests(TestRecorder recorder) throws Exception {
		init(recorder);
		
		try {
			// The environment comes from the file named by the required InitFile property, and
			// every setting used below is read from it.
			sysEnv = new SystemEnvironment(tr.getRequiredProperty("InitFile"));
			// 4 selects the IMR/SSX directory service
			if (sysEnv.vTWFDirectoryService == 4) {
				try {
					urmadmin = getURMAuthenticator();
					
					// Create dummy users and the test group
					testUser1 = "testuser_ssx1";
					String testUserPwd1 = "ssxuser1pwd";
					urmadmin.createUser (testUser1, testUserPwd1.toCharArray(), adminUserDomain);
					testUser2 = "testuser_ssx2";
					String testUserPwd2 = "ssxuser2pwd";
					urmadmin.createUser (testUser2, testUserPwd2.toCharArray(), adminUserDomain);
					testGroup = "TestGroup_SSX";
					urmadmin.createGroup (testGroup, adminUserDomain);
					URMGroup grp = urmadmin.getGroup(testGroup, adminUserDomain);
					grp.addUserToGroup(testUser1, adminUserDomain);
					grp.addUserToGroup(testUser2, adminUserDomain);
					
					// login() fills the inherited wfSession, username and password that the
					// directory service and the refresh calls use.
					login();
					DirectoryServices dirService = WFObjectFactory.getDirectoryServices(wfSession, username, password);

					// Execute all the directory test cases
					validateUsers(dirService);	
					refreshGroup(dirService);
					validCreateUserProp(dirService);	
					validUpdateUserProp(dirService);
					validDeleteUserProp(dirService);
					
				} catch (Exception ex) {
					// Any failure in setup or in a check is recorded with its message instead of
					// being rethrown, and the finally block still removes the test accounts.
					tr.markFailed("IBPM SSX Adapter Directory test case failed", ex.getMessage());
				} finally {
					// clean up code
					if (adminUserDomain == null) {
						// Creation used a null domain when the configured one was blank; the
						// deletes below use "" in that case.
						adminUserDomain = "";
					}
					if (testUser1 != null)
						urmadmin.deleteUser (testUser1, adminUserDomain);
					if (testUser2 != null)
						urmadmin.deleteUser (testUser2, adminUserDomain);
					if (testUser3 != null)
						urmadmin.deleteUser (testUser3, adminUserDomain);
					if (testGroup != null)
						urmadmin.deleteGroup (testGroup, adminUserDomain);
				}
			} else {
				tr.markPassed("Directory Adapter is NOT using the IMR/SSX Directory server.");
			}
		} catch (Exception e) {
			// Only errors from loading the environment or from the cleanup reach here, because the
			// inner catch handles the rest.
			throw new ExceptionWrapper("Exception caught in main test level", e);
		}
	}
	
	private void validateUsers (DirectoryServices directoryServ) throws Exception {
		String[] users = directoryServ.getUserList(testGroup);
		// Passes only if every returned name is user 1 or user 2, ignoring case, and stops at the
		// first other name. It does not check that both appear, and an empty list fails because
		// isFound stays false.
		boolean isFound = false;
		int noUsers = users.length;
		for (int i=0; i<noUsers; i++) {
			if (users[i].equalsIgnoreCase(testUser1) || users[i].equalsIgnoreCase(testUser2)) {
				isFound = true;
			} else {
				isFound = false;
				break;
			}
		}
		if (isFound) {
			tr.markPassed("Successfully retireved all users from the Group: "+ testGroup);			
		} else {
			// Joins the retrieved names with commas for the failure message, e.g. "a,b,c".
			StringBuffer userList = new StringBuffer();
			for (int j=0; j<users.length; j++) {
				if (userList.length() > 0) {
					userList.append("," + users[j]);
				} else {
					userList.append(users[j]);
				}
			}
			tr.markFailed("Retrieving of users from a group failed", "Expected users: " + testUser1 +","+ testUser2 + " But retrieved following users: "+userList);
		}
	}
	
	private void validCreateUserProp(DirectoryServices directoryServ) throws Exception {
		StringBuffer propBuff = new StringBuffer();
		
		// Create profile to be create using createUserPropList method
		String reqUserProp = sysEnv.vRequiredUserAttribute;
		// The required attributes are a comma-separated list, and each name becomes a String
		// property with a single value.
		String[] crUserProp = reqUserProp.split(",");
		int propLen = crUserProp.length;
		ProfileProp[] crProfile = new ProfileProp[propLen];
		for (int c=0; c<propLen; c++) {
			String[] comVal = {"testValUserProp"};
			ProfilePropImpl newProfile = new ProfilePropImpl(crUserProp[c], "String", comVal); 
			// Special case for DMS directory
			if (newProfile.getName().equals("dmsdir")) {
				String[] dmsPath = sysEnv.vDMSRoot.split(",");	
				String[] dmsVal = {dmsPath[0]+"testSSXDmsDir"};
				newProfile.setValues(dmsVal);
			}
			crProfile[c] = newProfile;
		}
		
		directoryServ.createUserPropList(testUser1, crProfile);
		tr.markPassed("Successfully created user property for user '" + testUser1 + "'");
		// Retrieve the user profile
		ProfileProp[] profile = directoryServ.getUserAllPropList(testUser1);
		for (int p=0; p<profile.length; p++) {
			if (propBuff.length() > 0 ) {
				propBuff.append(","+ profile[p].getName());
			} else {
				propBuff.append(profile[p].getName());
			}
			profile[p].getValues();
		}
		// The retrieved names, joined in their returned order, must appear as a substring of the
		// required list. With required "a,b,c", retrieved "a,b" passes but "b,a" fails, and an
		// empty result passes because indexOf("") is 0.
		if(reqUserProp.indexOf(propBuff.toString()) != -1) {
			tr.markPassed("Successfully retrieved all the required user property for user '" + testUser1 + "'" + propBuff);
		} else {
			tr.markFailed("Retrieving user property list failed", "Expected properties '" +reqUserProp+ "' But retrieved '" +propBuff+ "'");
		}
	}
	
	private void refreshGroup (DirectoryServices directoryServ) throws Exception {
		// Now create a new user and add the user  to the test group
		testUser3 = "testuser_ssx3";
		String testUserPwd3 = "ssxuser3pwd";
		urmadmin.createUser (testUser3, testUserPwd3.toCharArray(), adminUserDomain);
		URMGroup grpOrig = urmadmin.getGroup(testGroup, adminUserDomain);
		grpOrig.addUserToGroup(testUser3, adminUserDomain);
		
		// Invoke the directory service to refresh the group
		wfSession.resetLDAPGroupsList();
		boolean newUserFound = false;
		String[] usersNew = directoryServ.getUserList(testGroup);
		for (int k=0; k<usersNew.length; k++) {
			if (usersNew[k].equalsIgnoreCase(testUser3)) {
				newUserFound = true;
				break;
			}
		}
		if (newUserFound) {
			tr.markPassed("Successfully refreshed group, retireved newly added user " + 
					"'"+ testUser3+"'" +" from the Group "  + "'"+ testGroup + "'"); 
		} else {
			tr.markFailed("Refresh Group failed", "Expected user " + "'"+ testUser3 +"'"+ " in group " + "'"+testGroup+"'");
		}
		
		// Remove the user  from the test group
		grpOrig = urmadmin.getGroup(testGroup, adminUserDomain);
		// The group is fetched again before the removal, and the second lookup must no longer
		// contain user 3.
		grpOrig.removeUserFromGroup(testUser3, adminUserDomain);
		
		// Invoke the Directory Service to refresh the group
		wfSession.resetLDAPGroupsList();
		newUserFound = false;
		usersNew = directoryServ.getUserList(testGroup);
		for (int m=0; m<usersNew.length; m++) {
			if (usersNew[m].equalsIgnoreCase(testUser3)) {
				newUserFound = true;
				break;
			}
		}
		if (!newUserFound) {
			tr.markPassed("Successfully refreshed group, "  + "'"+ testUser3+"'" + " sucessfully removed from the Group "  + "'"+ testGroup + "'"); 
		} else {
			tr.markFailed("Refresh Group failed", "user "  + "'" + testUser3 + "'" + " still present in the group " + "'"+testGroup+"'");
		}
	}
	
	private void validUpdateUserProp(DirectoryServices directoryServ) throws Exception {	
		// Update user property list of user1 and check
		String[] strEmailVal = {testUser1+"@testmail.example"};
		ProfilePropImpl emailProfile = new ProfilePropImpl("email", "String", strEmailVal);
		String[] strNotVal = {"yes"};
		ProfilePropImpl iflownotProfile = new ProfilePropImpl("iflownotification", "String", strNotVal);
		ProfilePropImpl[] updateProfile = new ProfilePropImpl[3];
		updateProfile[0] = emailProfile;
		updateProfile[1]= iflownotProfile;
		directoryServ.updateUserPropList(testUser1, updateProfile);
		
		// Retrieve the user property list and verify.
		boolean updateSuccess = false;
		ProfileProp[] retProfile = directoryServ.getUserAllPropList(testUser1);
		String[] retEmailVal = new String[0];
		String[] retIflowNotVal = new String[0];
		// The flag keeps the result of whichever of the two properties appears last in the
		// returned array. A mismatch earlier in the array can therefore be overwritten, and if
		// neither property is present the flag stays false.
		for (int u=0; u<retProfile.length; u++) {
			if (retProfile[u].getName().equals("email")) {
				retEmailVal = retProfile[u].getValues();
				if (retEmailVal[0].equals(strEmailVal[0])) {
					updateSuccess = true;
				} else {
					updateSuccess = false; 
				}
			}
			if (retProfile[u].getName().equals("iflownotification")) {
				retIflowNotVal = retProfile[u].getValues();
				if (retIflowNotVal[0].equals(strNotVal[0])) {
					updateSuccess = true;
				} else {
					updateSuccess = false; 
				}
			}
		}	
			
		if (updateSuccess) {
			tr.markPassed("Successfully updated user property for user '" + testUser1 + "'");
		} else {
			tr.markFailed("Updating user profile failed", "Expected properties '" +strEmailVal[0]+","+strNotVal[0]+"' But retrieved '" +retEmailVal[0]+","+retIflowNotVal[0]+"'");
		}	
	}
	
	private void validDeleteUserProp(DirectoryServices directoryServ) throws Exception {
		// delete the user property list of user1 and check.
		boolean deleteSuccess = true;
		directoryServ.deleteUserPropList(testUser1);
		ProfileProp[] retProfile = directoryServ.getUserAllPropList(testUser1);
		String propName = null;
		String[] propValue = new String[0];
		for (int u=0; u<retProfile.length; u++) {
			propValue = retProfile[u].getValues();
			if (propValue[0].length() > 0) {
				propName = retProfile[u].getName();
				propValue = retProfile[u].getValues();
				deleteSuccess = false;
				break;
			}
		}	
		
		if (deleteSuccess) {
			tr.markPassed("Successfully Deleted user property for user '" +testUser1+ "'");
		} else {
			tr.markFailed("Deleting user profile failed", "Expected 'Empty' values for all the properties, But retrieved value " +"'"+propValue[0]+"'" +" for property "+"'"+propName+"'");
		}
	}

	private URMAdministrator getURMAuthenticator() throws Exception {
		// The config path is put in place before the configurator is created, and the
		// "Authenticator" sub-configurator is then taken from it.
		System.setProperty("URM_CONFIGFILE_PATH", sysEnv.vURMConfigFilePath);
		URMConfigurator conf = URMConfiguratorXML.newConfigfileConfigurator();
		conf = (URMConfigurator) conf.getSubConfigurators().get("Authenticator");
		URMAuthenticator authenticator = URMAuthenticator.newInstance(conf);
		adminUserDomain = sysEnv.vURMDomain;
		String adminUser = sysEnv.vLDAPAccessUserID;
		int dIndex = -1;
		// Get the domain from the ldap user id if provided.
		if ((dIndex = adminUser.indexOf("\\")) != -1) {
			adminUserDomain = adminUser.substring (0, dIndex);
			adminUser = adminUser.substring (dIndex + 1);
		}
		// Set the domain to null if domain is empty.
		if ((adminUserDomain != null) && (adminUserDomain.trim().length() == 0)) {
			adminUserDomain = null; 
		}
			URMPrincipal     principal     = authenticator.authenticateUser(adminUser, sysEnv.vLDAPAccessUserPassword.toCharArray(), adminUserDomain);
			// The URMAdmin role is made active on the authenticated principal before its
			// administrator is requested.
			principal.setActiveRole("URMAdmin");
			return principal.getURMAdministrator();
	}
}
