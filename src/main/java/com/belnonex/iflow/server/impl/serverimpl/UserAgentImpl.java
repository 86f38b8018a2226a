package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.DashboardKPI;
import com.belnonex.iflow.server.intf.NotificationAgent;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.TWFProcessInstance;
import com.belnonex.iflow.server.intf.UserAgent;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class UserAgentImpl implements UserAgent, Serializable {

    protected String _clientContext;
    private long DDAdapterClientID;

    protected String userName;
    private String password;
    protected boolean pulse = true;
    protected int pulseInterval;
    protected DebugLog dLog;
    protected transient ServerEnvServices svcs;

    public Hashtable notificationObservers;

    public Hashtable procInstObservers;

    public transient NotificationAgent notificationMgr;
    
    protected transient UserAgent userAgent;
    
    /**
     * The following vector will hold the instances of the
     * Pull Suppliers.
     */
    private Vector pullSuppliers = null;

    /**
     * The following will hold the object id of this userAgentImpl 
     * CORBA object.
     */
    private byte[] corbaObjectId = null;

    /**
     * Holds iterators
     */
    private Hashtable iterators;

    private DirSession dirSession = null;
    private DmsSession dmsSession = null;
    private DashboardKPI dashKPI = null;

    public static boolean traceAllInterfaceCalls = true;

    public boolean adminUser = false;

    public UserAgentImpl() {
    }

    public UserAgentImpl(String name,
                         String password,
                         ServerEnvServices services,
                         long DDAdapterClientID,
                         boolean isAdminUser) {
        this(name, password, services, DDAdapterClientID);
        adminUser = isAdminUser;
    }

    public UserAgentImpl(String name, String password, ServerEnvServices services, long DDAdapterClientID) {
        dLog = new DebugLog("uai " + DDAdapterClientID);
        traceAllInterfaceCalls = DebugLog.TRACE_INF;
        pullSuppliers = new Vector(5);
        this.svcs = services;
        this.userName = name;
        this.password = password;
        this.DDAdapterClientID = DDAdapterClientID;
        this._clientContext = UserAgentImpl.getContext(name, DDAdapterClientID);
        notificationObservers = new Hashtable();
        procInstObservers = new Hashtable();
        iterators = new Hashtable();

        pulseInterval = Math.max(5, SystemEnvironment.vTWFServerClientSessionHeartBeat);
    }

    public DmsSession getDmsSession(String context) throws RemoteException, ServerOperationFailed {
        DmsSession dmsObj = null;
        try {
            dmsObj = svcs.ddFramework.getDmsSession(DDAdapterClientID);
        } catch (DdfOperationFailed of) {
        	ServerOperationFailed sof = new ServerOperationFailed(10112, of);
        	dLog.prn(0,"getDmsSession: " + sof);
            throw sof;
        }
        return dmsObj;
    }

    public DirSession getDirSession(String context) throws RemoteException, ServerOperationFailed {
        DirSession dirObj = null;
        try {
            dirObj = svcs.ddFramework.getDirSession(DDAdapterClientID);
        } catch (DdfOperationFailed of) {
        	ServerOperationFailed sof = new ServerOperationFailed(10112, of);
        	dLog.prn(0,"getDirSession: " + sof); 
            throw sof;
        }
        return dirObj;
    }

    public long createProcessDefinition(ProcessDefinitionStruct procDefStruct, String context)
            throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(-1, "CreateProcessDefinition(ProcessDefinitionStruct)");
        }
        boolean bExists = false;
        TWFProcessDefinition procDef = null;
        DbConnection dbConn = null;
        ProcessDefinitionVersionStruct procDefVerStruct = null;
        boolean templatePublishers = false;

        authenticate(_clientContext, "creatProcessDefinition");
        try {
            //check if the user is authorized to create a process definition
            if (SystemEnvironment.vSecuritySwitch) {
                String pubList[] = new String[0];
                pubList = svcs.dirSession.getUserList(SystemEnvironment.vTWFTemplatePublishers);
                if (pubList == null) {
                    throw new ServerOperationFailed(
                    10115,
                    SystemEnvironment.vTWFTemplatePublishers);
                }
                int i = 0;
                for (i = 0; i < pubList.length; i++) {
                    if (userName.equalsIgnoreCase(pubList[i])) {
                        break;
                    }
                }
                if (i >= pubList.length) {
                    templatePublishers = true;
                    throw new ServerOperationFailed
                            (10116,
                            userName);
                }
            }
            //get the Process definition Struct and check whether a
            //process definition with the label passed exists
            dbConn = svcs.dbAdapter.getConnection();
            dbConn.beginTransaction();
            if (dbConn.getPDMajorVersionWithLock(procDefStruct.label) != -1) {
                bExists = true;
            }

            //get the process definition version information for the given label
            procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefStruct.label);
            procDefVerStruct.label = procDefStruct.label;

            Date dt = new Date();

            procDefStruct.creationTime = dt.getTime();
            procDefStruct.minorVersion = 0;
            if (procDefVerStruct.latestMajorVersion > 0) {
                procDefStruct.majorVersion = procDefVerStruct.latestMajorVersion + 1;
            } else {
                procDefStruct.majorVersion = 1;
            }

            String owner = null;
            if (((procDefStruct.owner != null) && (procDefStruct.owner.length() > 0))) {
                owner = procDefStruct.owner;
            } else {
                owner = userName;
            }

            procDef = TransportFactory.createProcessDefinition(procDefStruct,
                    ProcessDefinitionStatesEnum.Draft.value(),
                    _clientContext,
                    0,
                    owner);

            if (bExists == false) {
                ProcessDefinitionVersionStruct tmpVersion = new ProcessDefinitionVersionStruct();

                tmpVersion.label = procDefStruct.label;
                tmpVersion.publishedProcessDefinitionId = -1;
                tmpVersion.latestMajorVersion = procDefStruct.majorVersion;
                tmpVersion.latestMinorVersion = procDefStruct.minorVersion;
                tmpVersion.latestProcessDefinitionId = procDef.getTWFElementId();

                dbConn.createProcessDefinitionVersion(tmpVersion, procDefStruct.label);
            }


            dbConn.commitTransaction();
            svcs.dbAdapter.releaseConnection(dbConn);
            dbConn = null;
            return procDef.getTWFElementId();
        } catch (Exception e) {
            try {
                if (dbConn != null) {
                    dbConn.rollbackTransaction();
                }
            } catch (DbOperationFailed ex) {
            	dLog.prn(0, "createProcessDefinition: " + ex);
            }
            try {
                if (dbConn != null) {
                    svcs.dbAdapter.releaseConnection(dbConn);
                    dbConn = null;
                }
            } catch (DbOperationFailed ex) {
            	dLog.prn(0, "createProcessDefinition: " + ex);
            }
            dLog.prn(0,"createProcessDefinition: " + e);
            if (templatePublishers) {
                throw new ServerOperationFailed(
                10116, e);
            } else {
                throw new ServerOperationFailed(
                10400, e);
            }
        }
    }

    public ProcessDefinitionStruct getProcessDefinition(long processDefinitionId, String invocationContext)
            throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(-1, "getProcessDefinition( " + processDefinitionId + " )");
        }

        authenticate(_clientContext, "getProcessDefinition");

        TWFProcessDefinition procDef = null;

        procDef = (TWFProcessDefinition) svcs.lc.
                getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement,processDefinitionId, _clientContext);

        return procDef.getAllDetails(_clientContext);
    }

    public long getProcessInstance(long processInstanceId, String context)
            throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(-1, "getProcessInstance(" + processInstanceId + ")");
        }

        authenticate(_clientContext, "getProcessInstance");
        TWFProcessInstance procInst = null;

        procInst = (TWFProcessInstance) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, processInstanceId, _clientContext);

        //with the security switch off every user has access
        boolean flag = false;
        if (SystemEnvironment.vSecuritySwitch) {
            flag = procInst.hasAccessPermission(userName);
        } else {
            flag = true;
        }
        
        if (flag) {
            return procInst.getAllDetails(_clientContext).processInstanceId;
        } else {
        	ServerOperationFailed sof = new ServerOperationFailed(10118, userName);
        	sof.setParam(1, processInstanceId);
        	dLog.prn(0,"getProcessInstance: " + sof);
            throw sof;
        }
    }

    public WorkItemDetailStruct getWorkItem(long procInstId, String name, String context)
            throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(-1, "getWorkItemWIId(activityInstanceId = " + procInstId + ", responsible = " + name + ")");
        }
        authenticate(_clientContext, "getWorkItem");
        WorkItemStruct wiStruct = null;
        DbConnection dbConn = null;

        try {
            dbConn = svcs.dbAdapter.getConnection();
            wiStruct = dbConn.getWorkItem(procInstId, name);
        } catch (DbOperationFailed e) {
           ServerOperationFailed sof = new ServerOperationFailed(
            		10439,
                    "activityInstanceId : " + procInstId + " responsible : " + name);
        	dLog.prn(0,"getWorkItem: " + sof);
        	throw sof;
        } finally {
            try {
                if (dbConn != null) {
                    svcs.dbAdapter.releaseConnection(dbConn);
                    dbConn = null;
                }
            } catch (DbOperationFailed ex) {
            	ServerOperationFailed sof = new ServerOperationFailed(10434, ex);
            	dLog.prn(0,"getWorkItem: " + sof);
    			throw sof;
            }
        }
        WorkItemDetailStruct widStruct = new WorkItemDetailStruct(wiStruct, wiStruct.processInstanceId);
        return widStruct;
    }

    public WorkItemDetailStruct getWorkItemWIId(long workItemId, String context)
            throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(-1, "getWorkItemWIId(workItemId = " + workItemId + " )");
        }
        authenticate(_clientContext, "getWorkItemWIId");
        WorkItemStruct wiStruct = null;
        DbConnection dbConn = null;

        try {
            dbConn = svcs.dbAdapter.getConnection();
            wiStruct = dbConn.getWorkItemWIId(workItemId);
        } catch (DbOperationFailed db) {
        	ServerOperationFailed sof = new ServerOperationFailed(10439, db);
        	dLog.prn(0,"getWorkItemWIId: " + sof);
            throw sof;
        } finally {
            try {
                if (dbConn != null) {
                    svcs.dbAdapter.releaseConnection(dbConn);
                    dbConn = null;
                }
            } catch (DbOperationFailed ex) {
            	ServerOperationFailed sof = new ServerOperationFailed(10434, ex);
            	dLog.prn(0,"getWorkItemWIId: " + sof);
    			throw sof;
            }
        }
        WorkItemDetailStruct widStruct = new WorkItemDetailStruct(wiStruct, wiStruct.processInstanceId);
        return widStruct;
    }

    public long openProcessInstance(long procInstId, String context) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(-1, "openProcessInstance(procInstId = " + procInstId + " )");
        }
        authenticate(_clientContext, "openProcessInstance");

        return getProcessInstance(procInstId,_clientContext);
    }

    public void closeProcessInstance(long procInstId, String context) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(-1, "closeProcessInstance(procInstId = " + procInstId + " )");
        }
        authenticate(_clientContext, "closeProcessInstance");
        
        svcs.lc.releaseTWFElement(procInstId, _clientContext);
    }
}
