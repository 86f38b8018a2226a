package com.belnonex.iflow.server.impl.serverimpl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppConstants;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.DashboardKPI;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.TWFProcessInstance;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflow.server.wfapp.WFAppHandler;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class UserAgentImpl implements UserAgent, Serializable {

    protected String _clientContext;

    protected DebugLog dLog;

    protected transient ServerEnvServices svcs;


    private DirSession dirSession = null;
    private DmsSession dmsSession = null;
    private DashboardKPI dashKPI = null;

    public static boolean traceAllInterfaceCalls = true;


    /*
     ===============================================================================
                                           DMS interface
     ===============================================================================
     */
    public int dmsOpenForWritting(String file, int sizeInK, boolean overWrite) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(-1, "dmsOpenForWritting");

        try {
            if (dmsSession == null ) dmsSession = getDmsSession("notUsed");
            return dmsSession.openForWritting(file, sizeInK, overWrite);
        }
        catch (Exception e) {
            if (e instanceof DmsOperationFailed) {
                DmsOperationFailed dmse = (DmsOperationFailed)e;
                ServerOperationFailed sof = new ServerOperationFailed(dmse.getErrorCode(), file);
                sof.setParam(1, file);
                dLog.prnEx(sof, "dmsOpenForWritting");
                throw sof;
            } else {
                // Wrap the exception in a generic DMS failure
                ServerOperationFailed sof = new ServerOperationFailed(14601, e, file);
                sof.setParam(1, file);
                dLog.prnEx(sof, "dmsOpenForWritting");
                throw sof;
            }
        }
    }

    public byte[] dmsReadFile(int fileId) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(-1, "dmsReadFile");

        try{
            if (dmsSession == null ) dmsSession = getDmsSession("notUsed");
            return dmsSession.readFile(fileId);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(14601, e);
            dLog.prn(0, "dmsGetWriteDirectory: " + sof);
            throw sof;
        }
    }

    public void dmsWriteToFile(int fileId, byte[] data, int sizeInk) throws RemoteException, ServerOperationFailed  {
        if (traceAllInterfaceCalls) dLog.prn(-1, "dmsWriteToFile");

        try{
            if (dmsSession == null ) dmsSession = getDmsSession("notUsed");
            dmsSession.writeToFile(fileId, data, sizeInk);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(14601, e);
            dLog.prn(0, "dmsGetWriteDirectory: " + sof);
            throw sof;
        }
    }

    public void dmsCloseFile(int fileId, boolean save, boolean overWrite) throws RemoteException, ServerOperationFailed  {
        if (traceAllInterfaceCalls) dLog.prn(-1, "dmsWriteToFile");

        try{
            if (dmsSession == null ) dmsSession = getDmsSession("notUsed");
            dmsSession.closeFile(fileId, save, overWrite);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(14601, e);
            dLog.prn(0, "dmsGetWriteDirectory: " + sof);
            throw sof;
        }
    }

    public void dmsLock(String filePath) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(-1, "dmsLock");

        try{
            if (dmsSession == null ) dmsSession = getDmsSession("notUsed");
            dmsSession.lock(filePath);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(14601, e);
            dLog.prn(0, "dmLock: " + sof);
            throw sof;
        }
    }

    public void dmsUnLock(String filePath) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(-1, "dmsUnLock");

        try{
            if (dmsSession == null ) dmsSession = getDmsSession("notUsed");
            dmsSession.unLock(filePath);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(14601, e);
            dLog.prn(0, "dmsUnLock: " + sof);
            throw sof;
        }
    }


    /*
     ===============================================================================
                                           DIR interface
     ===============================================================================
     */
    public String[] dirGetUserList(String groupName) throws RemoteException,ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(-1, "dirGetUserList groupName="+groupName);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            return dirSession.getUserList(groupName);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(14300, e, groupName);
            dLog.prn(0, "dirGetUserList: " + sof);
            throw sof;
        }
    }


    public String[] dirGetGroups() throws RemoteException, ServerOperationFailed{
        if (traceAllInterfaceCalls) dLog.prn(-1, "dirGetGroups");

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            return dirSession.getGroups();
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(14300, e);
            dLog.prn(0, "dirGetGroups: " + sof);
            throw sof;
        }
    }

    public AttributeData[] dirGetUserProfile(String key) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(-1, "dirGetUserProfile key="+key);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            return dirSession.getUserProfile(key);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(14301, e, key);
            dLog.prn(0, "dirGetUserProfile: " + sof);
            throw sof;
        }
    }

    public void dirCreateUserProfile(String key, AttributeData[] attributeList) throws RemoteException,ServerOperationFailed{
        if (traceAllInterfaceCalls) dLog.prn(-1, "dirCreateUserProfile key="+key);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            dirSession.createUserProfile(key, attributeList);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(14306, e, key);
            dLog.prn(0, "dirCreateUserProfile: " + sof);
            throw sof;
        }
    }

    public void dirUpdateUserProfile(String key, AttributeData[] attributeList) throws RemoteException, ServerOperationFailed{
        if (traceAllInterfaceCalls) dLog.prn(-1, "dirUpdateUserProfile key="+key);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            dirSession.updateUserProfile(key, attributeList);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(e);
            dLog.prn(0, "dirUpdateUserProfile: " + sof);
            throw sof;
        }
    }


    public String[] dirGetUserDirectories(String key) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(-1, "dirGetUserDirectories key="+key);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            return dirSession.getUserDirectories(key);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(18403, e, key);
            dLog.prn(0, "dirGetUserDirectories: " + sof);
            throw sof;
        }
    }

    public void dirDeleteUserProfile(String key) throws RemoteException,ServerOperationFailed{
        if (traceAllInterfaceCalls) dLog.prn(-1, "dirDeleteUserProfile key="+key);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            dirSession.deleteUserProfile(key);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(14307, e, key);
            dLog.prn(0, "dirDeleteUserProfile: " + sof);
            throw sof;
        }
    }


    protected static String getContext(String userName, long userId) {
        return Long.toString(userId);
    }

    /**
     * Set the runtime state to Enabled, Disabled or Deleted for a trigger.
     *
     * @param trigger Handler for scheduler trigger
     * @param state Requested state for the trigger
     *
     * @return State for the trigger before the operation
     *
     */
    public int pdSetTriggerState(TriggerDefinitionStruct trigger, int state) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(-1, "setTriggerState(" + trigger.id + ", state= " + state + ")");

        authenticate(_clientContext, "pdSetTriggerState");

        TWFProcessDefinition procDef = (TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement,
                                                                                     trigger.processDefinitionId, _clientContext);

        ProcessDefinitionStruct pds = procDef.getAllDetails(_clientContext);

        int prevState = procDef.setTriggerState(trigger, state, _clientContext);

        procDefNotification(NotificationTypeEnum.Modify.value(),
                             trigger.processDefinitionId,
                             pds.label, pds.owner,
                             pds.state, pds.majorVersion, pds.minorVersion);
        return prevState;
    }

    public ProcDefVersionHistoryStruct[] getPlanVersionHistory(String procDefName, String notUsed) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("getPlanVersionHistory()");

        authenticate(_clientContext, "getPlanVersionHistory");

        DbConnection dbConn = null;
        ProcDefVersionHistoryStruct[] pdvhsArray = null;

        try {
            dbConn = this.svcs.dbAdapter.getConnection();
            pdvhsArray = dbConn.getProcDefVersionHistory(procDefName);
            svcs.dbAdapter.releaseConnection(dbConn);
            return pdvhsArray;
        }
        catch (Exception ex) {
            try {
                if (dbConn != null) {
                    svcs.dbAdapter.releaseConnection(dbConn);
                    dbConn = null;
                }
            } catch (DbOperationFailed e) {dLog.prn(0, "getPlanVersionHistory: " + e);}

            ServerOperationFailed sof = new ServerOperationFailed(10423, ex);
            dLog.prn(0, "getPlanVersionHistory: " + sof);
            throw sof;
        }
    }

    public TriggerResult processTriggerEvent(String eventXml) throws RemoteException, ServerOperationFailed {
        return this.svcs.trgrHandler.processEventXml(eventXml);
    }

    public void piSetWorkItemPriority(long piId, long workItemId, int priority, String notUsed) throws RemoteException, ServerOperationFailed {
            if (traceAllInterfaceCalls) dLog.prn(-1, "piSetWorkItemPriority("+piId+","+workItemId+")");
            dLog.prn(0, "Set Priority"+workItemId+"  "+priority+"  "+ _clientContext);
            authenticate(_clientContext, "piSetWorkItemPriority");
            TWFProcessInstance procInst = (TWFProcessInstance) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
            procInst.setWorkItemPriority(workItemId, priority, _clientContext);
    }

    // Getting WFAppPakageManifest
    public WFAppManifest getWFAppManifest(long[] planIDs, String notUsed) throws RemoteException, ServerOperationFailed {
        //"hang over" passing clientContext in but not needed here
        WFAppHandler wfAppHandler = new WFAppHandler();
        WFAppManifest manifest = new WFAppManifest();
        Vector plans = new Vector();
        String packageName = "I-BPM";		
        if (DebugLog.TRACE_INF) dLog.prn("UserAgentImpl.getWFAppManifest");
        // for each plan id, get plan
        for (int i=0; i < planIDs.length; i++) {
            dLog.prn("UserAgentImpl.getWFAppManifest - plan id is " + planIDs[i]);
            manifest.addTemplateId(new Long(planIDs[i]));
            ProcessDefinitionStruct plan = getProcessDefinition(planIDs[i], _clientContext);
            packageName = packageName + "_"+plan.label;
            plans.addElement(plan);
        }
        if (manifest.getPackageName() == null || manifest.getPackageName().trim().equals("")) {
           manifest.setPackageName(packageName);
        }
        manifest.setWorkingDir(SystemEnvironment.vTWFServerRoot + File.separator + WFAppConstants.PACKAGE_FOLDER + File.separator + manifest.getPackageName());

        manifest = setWFAppEnvMappings(manifest);

        return wfAppHandler.getManifest(plans, manifest);
    }

    //check out the manifest properties
    public WFAppManifest checkWFAppManifest(WFAppManifest manifest) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("UserAgentImpl.checkWFAppManifest: package name is " + manifest.getPackageName());
        WFAppHandler wfAppHandler = new WFAppHandler();
        manifest = setWFAppEnvMappings(manifest);
        manifest.setWorkingDir(SystemEnvironment.vTWFServerRoot + File.separator + WFAppConstants.PACKAGE_FOLDER + File.separator + manifest.getPackageName());
        return wfAppHandler.checkManifest(manifest);
    }

    //export the manifest and all associated files to a package
    public String packageWFApp(WFAppManifest manifest) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("UserAgentImpl.packageWFApp: package name is " + manifest.getPackageName());
        WFAppHandler wfAppHandler = new WFAppHandler();
        manifest = setWFAppEnvMappings(manifest);
        manifest.setWorkingDir(SystemEnvironment.vTWFServerRoot + File.separator + WFAppConstants.PACKAGE_FOLDER + File.separator + manifest.getPackageName());
        return wfAppHandler.exportPackage(manifest);
    }

    //import the package
    public String installWFApp(String packageDMSPath) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("UserAgentImpl.installWFApp: package DMS path is " + packageDMSPath);
        WFAppHandler wfAppHandler = new WFAppHandler();
        WFAppManifest manifest = null;
        try {
            //get manifest
            InputStream in = wfAppHandler.getArchiveStrategy().getInputStream(new File(packageDMSPath), WFAppConstants.ARCHIVED_MANIFEST_FILE);
            manifest = WFAppManifest.convertFromXML(in);
            in.close();
        }
        catch (Exception e) {
            throw new ServerOperationFailed(22030, e);
        }

        //update working dir to package dir
        manifest.setWorkingDir(SystemEnvironment.vTWFServerRoot + File.separator + WFAppConstants.PACKAGE_FOLDER + File.separator + manifest.getPackageName());
        String classPath = wfAppHandler.importPackage(packageDMSPath);

        //before return, delete the package file if it is not a directory
        File packageFile = new File(packageDMSPath);
        if (!packageFile.isDirectory())
            packageFile.delete();

        return classPath;
    }

    private WFAppManifest setWFAppEnvMappings(WFAppManifest manifest) throws ServerOperationFailed {
        try {
            if (DebugLog.TRACE_INF) dLog.prn("UserAgentImpl.setWFAppEnvMappings");
            Hashtable virtualToReal = new Hashtable();
            String currentFolderPath = new File(".").getAbsolutePath();
            String rootFolderPath = null;

            //use user.home instead
            Properties sysprops = System.getProperties();

           if (sysprops.getProperty("user.home") != null) {
            rootFolderPath = new File(sysprops.getProperty("user.home")).getAbsolutePath();
            if (rootFolderPath.charAt(rootFolderPath.length()-1) != File.separatorChar)
            rootFolderPath = rootFolderPath + File.separatorChar;
            } else {
              //currentFolderPath should be something like /ndsxx/test. Default to /ndsxx (component framework dirs)
              rootFolderPath = currentFolderPath.substring(0, currentFolderPath.indexOf(File.separator)+1);
            }

            // remap vTWFServerRoot and vTWFServerBaseURL
            virtualToReal.put(WFAppConstants.IBPM_SERVER_ROOT_PATTERN, SystemEnvironment.vTWFServerRoot);
            virtualToReal.put(WFAppConstants.IBPM_WWW_URL_PATTERN, SystemEnvironment.vTWFServerBaseURL);
            virtualToReal.put(WFAppConstants.SERVER_ROOT_PATTERN, rootFolderPath);

            String dmsRoot = SystemEnvironment.vDMSRoot;
            if (dmsRoot != null) {
                StringTokenizer st = new StringTokenizer(dmsRoot, ",");
                String folderPath = null;
                int i = 0;
                while (st.hasMoreTokens()) {
                    folderPath = st.nextToken().trim();

                    //build IBPM_WWW_ROOT_PATTERN
                    //dmsRoot is something like /disk/ndsxx/ModelsRepository, /disk/ndsxx/FormsRepository...
                    if (folderPath.indexOf("FormsRepository") > 0) {
                        virtualToReal.put(WFAppConstants.IBPM_WWW_ROOT_PATTERN, folderPath.substring(0, folderPath.indexOf("FormsRepository")));
                    }

                    //remap IBPM_DMS_ROOT_PATTERN
                    int index = WFAppConstants.IBPM_DMS_ROOT_PATTERN.lastIndexOf("%");
                    String pattern = WFAppConstants.IBPM_DMS_ROOT_PATTERN.substring(0, index);
                    virtualToReal.put(pattern+i+"%", folderPath);
                    i++;
                }
            }
            manifest.setVirtualToRealMapping(virtualToReal);
            return manifest;
        } catch (Exception e) {
            ServerOperationFailed ex = new ServerOperationFailed(22022, e);
            throw ex;
        }
    }

    private DashboardKPI getDashboardKPI() throws RemoteException, ServerOperationFailed {
        DbConnection dbConn = null;
        try {
            dbConn = this.svcs.dbAdapter.getConnection();
            DashboardKPI dashKPI = new DashboardKPIImpl(dbConn);
            return dashKPI;
        } catch (Exception ex) {
            throw new ServerOperationFailed(ex);
        } finally {
              try {
                  if (dbConn != null)
                      this.svcs.dbAdapter.releaseConnection(dbConn);
                  } catch(Exception ex) {
                      throw new ServerOperationFailed(ex);
                  }
        }
    }

    public long getActivityWaitTime(long actDefId) throws RemoteException, ServerOperationFailed {
       if (dashKPI == null) dashKPI = getDashboardKPI();
       return dashKPI.getActivityWaitTime(actDefId);
    }

    public long getNoOfActivitiesWaiting(long actDefId) throws RemoteException, ServerOperationFailed {
        if (dashKPI == null) dashKPI = getDashboardKPI();
        return dashKPI.getNoOfActivitiesWaiting(actDefId);
    }

    public long getActivityCycleTime(long actDefId) throws RemoteException, ServerOperationFailed {
        if (dashKPI == null) dashKPI = getDashboardKPI();
        return dashKPI.getActivityCycleTime(actDefId);
    }

}
