/*
 * Holds a static table of API names that is read by position. WFAdminLog sizes its call, pass and
 * fail counters to this array's length, and prints the name at each index whose count is nonzero.
 */
package com.belnonex.iflow.apps.aits.Dms;

/**
 * Names of the workflow API calls the admin plug-in logs, indexed by the numbers it passes to
 * dumpAPIName (0 to 45; the table has the 54 slots of its flag array).
 */
class WFAdminAPIData {
	/**
	 * Entries are looked up only by index, so inserting or removing one would shift the number of
	 * every later API. The " " entries keep numbers 9, 20 and 26 unused, and the eight trailing
	 * blanks fill slots 46 to 53.
	 */
	public static String[] APINames = {
		"WFObjectFactory.getWFAdminSession()",
		"WFAdminSession.initForApplication()",
		"WFAdminSession.setNamingContext()",
		"WFAdminSession.logIn()",
		"WFAdminSession.archiveClosedProcess()",
		"WFAdminSession.archiveClosedProcesses(long[])",
		"WFAdminSession.archiveClosedProcesses(Date,Date)",
		"WFAdminSession.archivePlan()",
		"WFAdminSession.archivePlans()",
		" ",
		"WFAdminSession.createPlanFromXML()",
		"WFAdminSession.deletePlan()",
		"WFAdminSession.deleteProcessInstance()",
		"WFAdminSession.getAllUserAgentInfo()",
		"WFAdminSession.getArchivedPlan()",
		"WFAdminSession.getArchivedPlanXML()",
		"WFAdminSession.getPlanFromXML()",
		"WFAdminSession.logoutAllUsers()",
		"WFAdminSession.logoutUser()",
		"WFAdminSession.obsoletePlan()",
		" ",
		"WFAdminSession.savePlanToXML()",
		"WFAdminSession.saveProcessToXML()",
		"WFAdminSession.getArchivedProcess()",
		"WFAdminSession.getArchivedProcessXML()",
		"WFAdminSession.getProcessFromXML()",
		" ",
		"WFObjectFactory.getWFObjectList()",
		"WFObjectList.openList()",
		"WFObjectList.getAllObjects()",
		"WFObjectList.closeList()",
		"Plan.getName()",
		"Plan.getId()",
		"ProcessInstance.getId()",
		"ProcessInstance.getName()",
		"UserInfo.getName()",
		"UserInfo.getClientID()",
		"UserInfo.setName()",
		"UserInfo.setClientID()",
		"WFObjectListListener.objectAdded()",
		"WFObjectListListener.objectModified()",
		"WFObjectListListener.objectRemoved()",
		"WFObjectList.addWFObjectListListener()",
		"WFObjectList.openListWithNotification()",
		"WFObjectList.closeListWithNotification()",
		"WFObjectList.removeWFObjectListListener()",
		" ", " ", " ", " ", " ", " ", " ", " "
	};
}
