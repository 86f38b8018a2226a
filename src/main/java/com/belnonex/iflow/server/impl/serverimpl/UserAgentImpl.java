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
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.ListFieldsEnum;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.impl.definitionsimpl.TWFProcessDefinitionImpl;
import com.belnonex.iflow.server.impl.metamodel.ProcessType;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationObserverInfo;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationPullSupplierImpl;
import com.belnonex.iflow.server.impl.notificationimpl.OnePIAINFE;
import com.belnonex.iflow.server.intf.NotificationPullSupplier;
import java.net.InetAddress;
import java.util.Enumeration;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.exceptions.ForeignException;
import com.belnonex.iflow.server.impl.metamodel.TWFEvent;
import com.belnonex.iflow.server.impl.metamodel.WFElement;
import com.belnonex.iflow.utilities.MetaDataPublisher;
import com.belnonex.iflow.utilities.UDDIPublisher;
import java.io.IOException;
import java.util.StringTokenizer;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.utilities.Util;
import java.util.Properties;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppConstants;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.server.wfapp.WFAppHandler;
import java.io.File;
import java.io.InputStream;
import com.belnonex.iflow.common.server.archiving.ArchivedProcInstStruct;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.archiving.ProcessInstance;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.impl.common.SrvrUtils;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.server.impl.common.DataSetValues;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * UserAgentImpl is an object that fronts for functions grouped under a common
 * set of attributes pertaining to a client. It implements
 * the interface described by UserAgent.
 *
 * Server-side agent for one logged-in client, carrying its context, credentials and directory
 * client id; public methods trace the call and authenticate the context before acting.
 *
 * Server-side entry points of the UserAgent interface. Every public method ignores its String
 * parameter and acts for the client context held in _clientContext. The usual sequence is trace,
 * authenticate, then checkMaxEvents where needed, then fetch the element through svcs.lc and
 * delegate to it. In this class only pdCreateProcess, pdStartNewProcessWithData, piStart and
 * piMakeChoice call checkMaxEvents.
 *
 * Remote user agent whose admin methods each call AssertAdminUser before any database or archive
 * work. It is Serializable; svcs is transient and is not carried with it.
 */
public class UserAgentImpl implements UserAgent, Serializable {

    /**
     * This client context is used for every call, authentication and lookup below. The String
     * parameters the methods receive are not used.
     */
    protected String _clientContext;
    private long DDAdapterClientID;

    /**
     * This name is compared with the process owners before an instance is deleted.
     */
    protected String userName;
    private String password;
    protected boolean pulse = true;
    protected int pulseInterval;
    // Debug logging instance
    protected DebugLog dLog;
    /**
     * Not serialized; after deserialization it is null until set again.
     *
     * svcs is transient, so it is not written when the agent is serialized and is null in a
     * deserialized copy until it is set again. Every operation here dereferences it.
     *
     * Transient, so a deserialized copy holds null here, and every method that reaches svcs needs
     * it set again.
     *
     * Transient: svcs is not serialized and is null after deserialization until it is set again.
     */
    // Server environment; use to access other services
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

/*************************************************************************************
 *                           Iterator Management                                     *
 *************************************************************************************/

    // iterators opened for this client, keyed by their object id
    //iterator objects
    /**
     * Holds iterators
     */
    private Hashtable iterators;

    private DirSession dirSession = null;
    private DmsSession dmsSession = null;
    private DashboardKPI dashKPI = null;
    private transient DbConnection dashKPIConn = null;

    // traces all interface method calls
    /** Flag for whether interface method calls should be logged. */
    /**
     * Turn on/off tracing for all calls to the UserAgent interface
     *
     * If true, all callable interface methods are written into the trace.
     */
    public static boolean traceAllInterfaceCalls = true;

    /** Whether the current user is an admin user. */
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
        	ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ERROR_IN_LOGIN, of);
        	dLog.prn(DebugLog.ERR,"getDmsSession: " + sof);
            throw sof;
        }
        return dmsObj;
    }

    public DirSession getDirSession(String context) throws RemoteException, ServerOperationFailed {
        DirSession dirObj = null;
        try {
            dirObj = svcs.ddFramework.getDirSession(DDAdapterClientID);
        } catch (DdfOperationFailed of) {
        	ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ERROR_IN_LOGIN, of);
        	dLog.prn(DebugLog.ERR,"getDirSession: " + sof); 
            throw sof;
        }
        return dirObj;
    }

    public long createProcessDefinition(ProcessDefinitionStruct procDefStruct, String context)
            throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(DebugLog.AUDIT, "CreateProcessDefinition(ProcessDefinitionStruct)");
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
                    ErrorMessage.UNRESOLVED_TWFTEMPLATEPUBLISHER,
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
                            (ErrorMessage.UNAUTHORIZED_TWFTEMPLATEPUBLISHER,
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
            // open plan lists show the new plan
            procDefNotification(NotificationTypeEnum.Create.value(), procDef.getTWFElementId(), procDefStruct.label, owner,
                    ProcessDefinitionStatesEnum.Draft.value(), procDefStruct.majorVersion, procDefStruct.minorVersion);
            return procDef.getTWFElementId();
        } catch (Exception e) {
            try {
                if (dbConn != null) {
                    dbConn.rollbackTransaction();
                }
            } catch (DbOperationFailed ex) {
            	dLog.prn(DebugLog.ERR, "createProcessDefinition: " + ex);
            }
            try {
                if (dbConn != null) {
                    svcs.dbAdapter.releaseConnection(dbConn);
                    dbConn = null;
                }
            } catch (DbOperationFailed ex) {
            	dLog.prn(DebugLog.ERR, "createProcessDefinition: " + ex);
            }
            dLog.prn(DebugLog.ERR,"createProcessDefinition: " + e);
            if (templatePublishers) {
                throw new ServerOperationFailed(
                ErrorMessage.UNAUTHORIZED_TWFTEMPLATEPUBLISHER, e);
            } else {
                throw new ServerOperationFailed(
                ErrorMessage.CREATE_TEMPLATE_FAILED, e);
            }
        }
    }

    public ProcessDefinitionStruct getProcessDefinition(long processDefinitionId, String invocationContext)
            throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(DebugLog.AUDIT, "getProcessDefinition( " + processDefinitionId + " )");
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
            dLog.prn(DebugLog.AUDIT, "getProcessInstance(" + processInstanceId + ")");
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
        	ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNAUTHORIZED_PROCESS_OWNER, userName);
        	sof.setParam(1, processInstanceId);
        	dLog.prn(DebugLog.ERR,"getProcessInstance: " + sof);
            throw sof;
        }
    }

    public WorkItemDetailStruct getWorkItem(long procInstId, String name, String context)
            throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(DebugLog.AUDIT, "getWorkItemWIId(activityInstanceId = " + procInstId + ", responsible = " + name + ")");
        }
        authenticate(_clientContext, "getWorkItem");
        WorkItemStruct wiStruct = null;
        DbConnection dbConn = null;

        try {
            dbConn = svcs.dbAdapter.getConnection();
            wiStruct = dbConn.getWorkItem(procInstId, name);
        } catch (DbOperationFailed e) {
           ServerOperationFailed sof = new ServerOperationFailed(
            		ErrorMessage.COULD_NOT_RETRIEVE_WORKITEM,
                    "activityInstanceId : " + procInstId + " responsible : " + name);
        	dLog.prn(DebugLog.ERR,"getWorkItem: " + sof);
        	throw sof;
        } finally {
            try {
                if (dbConn != null) {
                    svcs.dbAdapter.releaseConnection(dbConn);
                    dbConn = null;
                }
            } catch (DbOperationFailed ex) {
            	ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, ex);
            	dLog.prn(DebugLog.ERR,"getWorkItem: " + sof);
    			throw sof;
            }
        }
        return new WorkItemDetailStruct(wiStruct, wiStruct.processInstanceId);
    }

    public WorkItemDetailStruct getWorkItemWIId(long workItemId, String context)
            throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(DebugLog.AUDIT, "getWorkItemWIId(workItemId = " + workItemId + " )");
        }
        authenticate(_clientContext, "getWorkItemWIId");
        WorkItemStruct wiStruct = null;
        DbConnection dbConn = null;

        try {
            dbConn = svcs.dbAdapter.getConnection();
            wiStruct = dbConn.getWorkItemWIId(workItemId);
        } catch (DbOperationFailed db) {
        	ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_RETRIEVE_WORKITEM, db);
        	dLog.prn(DebugLog.ERR,"getWorkItemWIId: " + sof);
            throw sof;
        } finally {
            try {
                if (dbConn != null) {
                    svcs.dbAdapter.releaseConnection(dbConn);
                    dbConn = null;
                }
            } catch (DbOperationFailed ex) {
            	ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, ex);
            	dLog.prn(DebugLog.ERR,"getWorkItemWIId: " + sof);
    			throw sof;
            }
        }
        return wiStruct == null ? null : new WorkItemDetailStruct(wiStruct, wiStruct.processInstanceId);
    }

    public long openProcessInstance(long procInstId, String context) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(DebugLog.AUDIT, "openProcessInstance(procInstId = " + procInstId + " )");
        }
        authenticate(_clientContext, "openProcessInstance");

        return getProcessInstance(procInstId,_clientContext);
    }

    public void closeProcessInstance(long procInstId, String context) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) {
            dLog.prn(DebugLog.AUDIT, "closeProcessInstance(procInstId = " + procInstId + " )");
        }
        authenticate(_clientContext, "closeProcessInstance");
        
        svcs.lc.releaseTWFElement(procInstId, _clientContext);
    }

	/*------------------------------------------------------------------------+
 	| Open a list filter in composite range mode                              |
 	+------------------------------------------------------------------------*/
	public long openListCompositeFilter(FilterEnum filterId, SelectElement[] listFieldFilters, UdaSelectElement[] udaFilters, OrderByElement[] listFieldSortOrder, UdaOrderByElement[] udaSortOrder, String notUsed) throws RemoteException, ServerOperationFailed 
	{
		if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "openListCompositeFilter()");	
		authenticate(_clientContext, "openListCompositeFilter");

		// keep tracks of which order by query should be used for uda
		Hashtable orderSequences = new Hashtable();
		UdaFilterUtil udaFilterUtil = new UdaFilterUtil();
		StringBuffer sb;
		int filter = filterId.value();
		
		// admin users get the admin role variants of the process definition filters
		if (adminUser && (filterId.value() == FilterEnum._AllProcessDefinitions)) {
			filter = FilterEnum._AdminAllProcessDefinitions;
		}
		if (adminUser && (filterId.value() == FilterEnum._MyProcessDefinitions)) {
			filter = FilterEnum._AdminMyProcessDefinitions;
		}
		
		int [] projectList=null;
		OrderByElement[] orderByList=null;
		SelectElement[] selectList=null;
		TWFFilter twfFilter = new TWFFilter();
		TWFElementIterator itera;
		TWFElementTypeEnum elementType = null;
		String dbObjects = "";
		Vector selectElementVector = new Vector();
		int selectElementIndex = 0;
		SelectElement selectElem = null;
		int i, k;
		String quotedUserName = new StringBuffer("'").append(userName).append("'").toString();
		//check whether there is single ' which is not in pairs in the quotedUserName
		quotedUserName = DbUtilities.checkForIsolatedQuote(quotedUserName);
		// add filter enum related list fields
		switch (filter) {
			case FilterEnum._AllActiveProcesses:
	            //filters all running or in error process instances
	            sb = new StringBuffer();
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisError.value()));
    	        sb.append(" ) ");
    	        selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=",
                                           Integer.toString(ProcessInstanceStatesEnum.PisRunning.value()) + sb.toString());
				selectElementVector.addElement(selectElem);
	            break;
			case FilterEnum._AllInactiveProcesses:
	            //filters all closed or suspended or in error or in aborted process instances
	            sb = new StringBuffer();
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisSuspend.value()));
    	        sb.append(" ) ");
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisError.value()));
    	        sb.append(" ) ");
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisAborted.value()));
    	        sb.append(" ) ");

    	        selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=",
                                           Integer.toString(ProcessInstanceStatesEnum.PisClosed.value()) + sb.toString());
				selectElementVector.addElement(selectElem);
	            break;
			case FilterEnum._MyProcesses:
				// filters case that user is either initiator or owner of process
				sb = new StringBuffer();
				sb.append(quotedUserName);
	        	sb.append(" OR ");
	        	sb.append(" ( ");
	        	sb.append(ListFieldsEnum.LfProcessInstanceOwner.toString());
	        	sb.append("=");
	        	sb.append(quotedUserName);
	        	sb.append(" ) ");
	        	selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceInitiator.value(), "=", sb.toString());
				selectElementVector.addElement(selectElem);
    	        break;
			case FilterEnum._MyActiveProcesses:
				// filters case that user is either initiator or owner of process
				sb = new StringBuffer();
				sb.append(quotedUserName);
 	        	sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceOwner.toString());
    	        sb.append("=");
    	        sb.append(quotedUserName);
    	        sb.append(" ) ");

				selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceInitiator.value(), "=",sb.toString());
				selectElementVector.addElement(selectElem);
            
				// filter process instances that are running or in error
				sb = new StringBuffer();
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisError.value()));
    	        sb.append(" ) ");
    	        selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=",
                                           Integer.toString(ProcessInstanceStatesEnum.PisRunning.value()) + sb.toString());
				selectElementVector.addElement(selectElem);
	            break;
			case FilterEnum._MyInactiveProcesses:
				sb = new StringBuffer();
				sb.append(quotedUserName);
	        	sb.append(" OR ");
    	    	sb.append(" ( ");
    	    	sb.append(ListFieldsEnum.LfProcessInstanceOwner.toString());
    	    	sb.append("=");
    	    	sb.append(quotedUserName);
    	    	sb.append(" ) ");
	    		selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceInitiator.value(), "=",sb.toString());
				selectElementVector.addElement(selectElem);
	            
				sb = new StringBuffer();
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisSuspend.value()));
    	        sb.append(" ) ");
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisError.value()));
    	        sb.append(" ) ");
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisAborted.value()));
    	        sb.append(" ) ");

    	        selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=",
                                           Integer.toString(ProcessInstanceStatesEnum.PisClosed.value()) + sb.toString());

				selectElementVector.addElement(selectElem);
	            break;
			case FilterEnum._AllWorkItems:
	            //filters all work items that are not voted
    	    	selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "!=",
	                                           Integer.toString(WorkItemStatesEnum.Voted.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case FilterEnum._MyWorkItems:
	            //filters all unvoted workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "!=",
                                           Integer.toString(WorkItemStatesEnum.Voted.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case FilterEnum._AllProcessDefinitions:
	            //filters for all published processes or draft processes owned by current user
            	String stateFieldName = ListFieldsEnum.LfProcessDefinitionState.toString();
            	String ownerFieldName = ListFieldsEnum.LfProcessDefinitionOwner.toString();

            	sb = new StringBuffer();
    			sb.append(" OR ");
    			sb.append(" ( ");
    			sb.append(" ( ");
				sb.append(stateFieldName);
				sb.append("=");
				sb.append(Integer.toString(ProcessDefinitionStatesEnum.Draft.value()));
				sb.append(" ) ");
    			sb.append(" AND ");
    			sb.append(" ( ");
				sb.append(new StringBuffer("lower(").append(ownerFieldName).append(")").toString());
				sb.append("=");
				sb.append(quotedUserName.toLowerCase());
				sb.append(" ) ");
				sb.append(" ) ");
				
	            SelectElement selectElem1= new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "=",
				Integer.toString(ProcessDefinitionStatesEnum.Published.value())+sb.toString());
	            
				selectElementVector.addElement(selectElem1);
	            break;
			case FilterEnum._MyProcessDefinitions:
	            //filters for all findable processes created by current user
                SelectElement selectElem5 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionOwner.value(), "=", quotedUserName);
                selectElementVector.addElement(selectElem5);

                SelectElement selectElem6 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
                        				   Integer.toString(ProcessDefinitionStatesEnum.Private.value()));
                selectElementVector.addElement(selectElem6);

                SelectElement selectElem7 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
                        				   Integer.toString(ProcessDefinitionStatesEnum.Obsoleted.value()));
                selectElementVector.addElement(selectElem7);

      			SelectElement selectElem8 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
                        				   Integer.toString(ProcessDefinitionStatesEnum.Deleted.value()));
                selectElementVector.addElement(selectElem8);
	            break;
			case FilterEnum._MyAcceptedWorkItems:
	            //filters all accepted workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Accepted.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case FilterEnum._MyActiveWorkItems:
	            //filters all activated workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
	    		selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Active.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case FilterEnum._MyDeclinedWorkItems:
	            //filters all declined workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
	    		selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Declined.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case FilterEnum._AllInactiveWorkItems:
	            //filters all inactive workitems
	    		selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Inactive.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case FilterEnum._AllArchivedProcessDefinitions:
			{
				//only list fields 0 and 2 are allowed; map them to archived process definition fields
				if (listFieldFilters != null && listFieldFilters.length > 0) {
					for (i = 0; i < listFieldFilters.length; i++) {
						if (listFieldFilters[i].fieldId == ListFieldsEnum._LfProcessDefinitionId)
						{
							listFieldFilters[i].fieldId = ArchivedProcessDefinitionFieldsEnum._ApdfId;
						}
						else if (listFieldFilters[i].fieldId == ListFieldsEnum._LfProcessDefinitionLabel)
						{
							listFieldFilters[i].fieldId = ArchivedProcessDefinitionFieldsEnum._ApdfLabel;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_FILTER);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldFilters[i].fieldId).toString());
							sof.setParam(1, FilterEnum.from_int(i).toString());
							dLog.prn(DebugLog.ERR, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
				if (listFieldSortOrder != null && listFieldSortOrder.length > 0) {
					for (i = 0; i < listFieldSortOrder.length; i++)
					{
						if (listFieldSortOrder[i].fieldId == ListFieldsEnum._LfProcessDefinitionId)
						{
							listFieldSortOrder[i].fieldId = ArchivedProcessDefinitionFieldsEnum._ApdfId;
						}
						else if (listFieldSortOrder[i].fieldId == ListFieldsEnum._LfProcessDefinitionLabel)
						{
							listFieldSortOrder[i].fieldId = ArchivedProcessDefinitionFieldsEnum._ApdfLabel;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_FILTER);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldSortOrder[i].fieldId).toString());
							sof.setParam(1, FilterEnum.from_int(i).toString());
							dLog.prn(DebugLog.ERR, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
			}
			break;

			case FilterEnum._AllArchivedProcessInstances:
			{
				//only list fields 5, 11, 0, 9 and 10 are allowed; map them to archived process instance fields
				if (listFieldFilters != null && listFieldFilters.length > 0) {
					for (i = 0; i < listFieldFilters.length; i++) {
						if (listFieldFilters[i].fieldId == ListFieldsEnum._LfProcessInstanceId)
						{
							listFieldFilters[i].fieldId = ArchivedProcessInstanceFieldsEnum._ApifId;
						}
						else if (listFieldFilters[i].fieldId == ListFieldsEnum._LfProcessInstanceLabel)
						{
							listFieldFilters[i].fieldId = ArchivedProcessInstanceFieldsEnum._ApifLabel;
						}
						else if (listFieldFilters[i].fieldId == ListFieldsEnum._LfProcessDefinitionId)
						{
							listFieldFilters[i].fieldId = ArchivedProcessInstanceFieldsEnum._ProcessDefinitionId;
						}
						else if (listFieldFilters[i].fieldId == ListFieldsEnum._LfProcessInstanceCreatedTime)
						{
							listFieldFilters[i].fieldId = ArchivedProcessInstanceFieldsEnum._TimeCreated;
						}
						else if (listFieldFilters[i].fieldId == ListFieldsEnum._LfProcessInstanceClosedTime)
						{
							listFieldFilters[i].fieldId = ArchivedProcessInstanceFieldsEnum._TimeCompleted;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_FILTER);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldFilters[i].fieldId).toString());
							dLog.prn(DebugLog.ERR, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
				if (listFieldSortOrder != null && listFieldSortOrder.length > 0) {
					for (i = 0; i < listFieldSortOrder.length; i++)
					{
						if (listFieldSortOrder[i].fieldId == ListFieldsEnum._LfProcessInstanceId)
						{
							listFieldSortOrder[i].fieldId = ArchivedProcessInstanceFieldsEnum._ApifId;
						}
						else if (listFieldSortOrder[i].fieldId == ListFieldsEnum._LfProcessInstanceLabel)
						{
							listFieldSortOrder[i].fieldId = ArchivedProcessInstanceFieldsEnum._ApifLabel;
						}
						else if (listFieldSortOrder[i].fieldId == ListFieldsEnum._LfProcessDefinitionId)
						{
							listFieldSortOrder[i].fieldId = ArchivedProcessInstanceFieldsEnum._ProcessDefinitionId;
						}
						else if (listFieldSortOrder[i].fieldId == ListFieldsEnum._LfProcessInstanceCreatedTime)
						{
							listFieldSortOrder[i].fieldId = ArchivedProcessInstanceFieldsEnum._TimeCreated;
						}
						else if (listFieldSortOrder[i].fieldId == ListFieldsEnum._LfProcessInstanceClosedTime)
						{
							listFieldSortOrder[i].fieldId = ArchivedProcessInstanceFieldsEnum._TimeCompleted;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_FILTER);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldSortOrder[i].fieldId).toString());
							sof.setParam(1, FilterEnum.from_int(i).toString());
							dLog.prn(DebugLog.ERR, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
			}
			break;

			case FilterEnum._MyInactiveProcessDefinitions:
            	//filters for processes of current user that are neither draft nor published
                selectElem = new SelectElement(ListFieldsEnum.LfProcessDefinitionOwner.value(), "=", quotedUserName);
                selectElementVector.addElement(selectElem);

                selectElem = new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
						Integer.toString(ProcessDefinitionStatesEnum.Draft.value()));
                selectElementVector.addElement(selectElem);

				selectElem = new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
						Integer.toString(ProcessDefinitionStatesEnum.Published.value()));
				selectElementVector.addElement(selectElem);
	            break;

			case FilterEnum._AdminMyProcessDefinitions:
				//filters for all processes owned by current user
				SelectElement selectElem_1 = new SelectElement(ListFieldsEnum.LfProcessDefinitionOwner.value(), "=", quotedUserName);
				selectElementVector.addElement(selectElem_1);
				break;

			case FilterEnum._AllErrorProcesses:
	            //filters all process instances incurring errors no matter who participated
    	    	selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=",
	                                           Integer.toString(ProcessInstanceStatesEnum.PisError.value()));
				selectElementVector.addElement(selectElem);
	            break;

			default:
				break;
		}

		boolean useGroupsWithBatching = false;
		// add the caller's list field filters
		if (listFieldFilters != null && listFieldFilters.length > 0) {
			for (i = 0; i < listFieldFilters.length; i++) {
				selectElementVector.addElement(listFieldFilters[i]);
			}
		}

		int udaTypeValueColumn = -1;
		String udaDBObjects = "";
		Vector udaDBSelects = new Vector();
		if (udaFilters != null && udaFilters.length > 0) {
			boolean success = false;
			DbConnection dbConn = null;
			try {
				dbConn = ServerEnvServices.dbAdapter.getConnection();
				NameValueStruct[] udaColMapping = dbConn.getAllUdaNameMapping();
				if (udaColMapping != null && udaColMapping.length > 0) {
					udaDBObjects = "ProcessDataSet";
					success = udaFilterUtil.getOptmizedUdaDBSelects(filterId, udaDBObjects, udaFilters, udaDBSelects, udaColMapping);
				}
			} catch (Exception e) {
				dLog.prn(DebugLog.WRN, "Unable to construct the optimized UDA filtering query due to : " + e.getMessage());
			} finally {
				closeDbConnection(dbConn);
				dbConn = null;
			}
			// fall back to one UdaValues alias per UDA filter
			if (!success) {
				for (i = 0; i < udaFilters.length; i++) {
					String udaDBObject = "UdaValues" + i;
					if (i == 0) {
						udaDBObjects = "UdaValues " + udaDBObject;
					} else {
						udaDBObjects = udaDBObjects + "," + "UdaValues " + udaDBObject;
					}
					udaDBSelects = udaFilterUtil.getUdaDBSelects(filterId, udaDBObject, udaFilters[i], udaDBSelects);
				}
			}
		}

		boolean udaSort = false;
		if (listFieldSortOrder != null && listFieldSortOrder.length > 0
				&& filterId.value() != FilterEnum._AllArchivedProcessDefinitions && filterId.value() != FilterEnum._AllArchivedProcessInstances) {
			orderByList = listFieldSortOrder;
			int first = -1;
			for (k = 0; k < orderByList.length; k++) {
				if (orderByList[k].getSequence() == 0) {
					first = k;
					break;
				}
			}
			// a first sort key other than an ascending primary key is batched in groups by its value
			if (first >= 0 && (!ListFieldsEnum.isPrimaryKey(listFieldSortOrder[first].fieldId)
					|| ListFieldsEnum.isPrimaryKey(listFieldSortOrder[first].fieldId)
					&& !listFieldSortOrder[first].ascending)) {
				selectElementVector.addElement(new SelectElement(listFieldSortOrder[first].fieldId,
						listFieldSortOrder[first].ascending ? ">=" : "<=", "temporaryValue"));
				selectElementVector.addElement(new SelectElement(listFieldSortOrder[first].fieldId,
						listFieldSortOrder[first].ascending ? "<=" : ">=", "temporaryValue"));
				useGroupsWithBatching = true;
			}
		}

		OrderByStruct[] dbOrderByUda = null;
		if (udaSortOrder != null && udaSortOrder.length > 0) {
			udaSort = true;
			StringBuffer udaDBObjectBuf = new StringBuffer();
			if (udaDBObjects != null && !udaDBObjects.trim().equals("")) {
				udaDBObjectBuf.append(udaDBObjects);
			}
			dbOrderByUda = udaFilterUtil.getUdaOrderBys(filterId, udaDBObjectBuf, udaSortOrder, orderSequences, udaDBSelects);
			udaDBObjects = udaDBObjectBuf.toString();
			for (k = 0; k < udaSortOrder.length; k++) {
				if (udaSortOrder[k].getSequence() == 0) {
					useGroupsWithBatching = true;
					break;
				}
			}
		}

		int projectListCount = 0;
		switch (filterId.value()) {
			case FilterEnum._AllProcesses:
			case FilterEnum._AllActiveProcesses:
			case FilterEnum._AllInactiveProcesses:
			case FilterEnum._MyProcesses:
			case FilterEnum._MyActiveProcesses:
			case FilterEnum._MyInactiveProcesses:
			case FilterEnum._AllErrorProcesses:
				elementType = TWFElementTypeEnum.ListFieldsEnum;
				projectListCount = 13;
				i=0;
				projectList = new int[projectListCount];
				projectList[i++] = ListFieldsEnum.LfProcessInstanceId.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceInitiator.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceState.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstancePriority.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceCreatedTime.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceParentId.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceClosedTime.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceTitle.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceDescription.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionIdentifier.value();
				projectList[i++] = ListFieldsEnum.LfUdaStringValue.value();
				dbObjects = "ProcessInstanceListView";
				// define a default sort order if none is given
				if ((listFieldSortOrder == null || listFieldSortOrder.length == 0)
						&& (udaSortOrder == null || udaSortOrder.length == 0)) {
					 orderByList = new OrderByElement[1];
					 orderByList[0] = new OrderByElement(ListFieldsEnum._LfProcessInstanceId, true);
				}
				break;
			case FilterEnum._AllWorkItems:
			case FilterEnum._MyWorkItems:
			case FilterEnum._MyAcceptedWorkItems:
			case FilterEnum._MyActiveWorkItems:
			case FilterEnum._MyDeclinedWorkItems:
			case FilterEnum._AllInactiveWorkItems:
				elementType = TWFElementTypeEnum.ListFieldsEnum;
				projectListCount = 13;
				i=0;
				projectList = new int[projectListCount];
				projectList[i++] = ListFieldsEnum.LfWorkItemId.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemActivityInstanceId.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemResponsible.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemState.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemLabel.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemCreatedTime.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemPriority.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceId.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceTitle.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionIdentifier.value();
				projectList[i++] = ListFieldsEnum.LfUdaStringValue.value();
				dbObjects = "WorkItemListView";

				// define a default sort order if none is given
				if ((listFieldSortOrder == null || listFieldSortOrder.length == 0)
						&& (udaSortOrder == null || udaSortOrder.length == 0)) {
	            	orderByList = new OrderByElement[1];
					orderByList[0] = new OrderByElement(ListFieldsEnum._LfWorkItemId, true);
				}
				break;
			case FilterEnum._AllProcessDefinitions:
			case FilterEnum._MyProcessDefinitions:
			case FilterEnum._MyInactiveProcessDefinitions:
			case FilterEnum._AdminAllProcessDefinitions:
			case FilterEnum._AdminMyProcessDefinitions:
				projectListCount = 6;
				i = 0;
				projectList = new int[projectListCount];
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionId.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionOwner.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionState.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionMajorVersion.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionMinorVersion.value();
				elementType = TWFElementTypeEnum.ListFieldsEnum;
				dbObjects = "ProcessDefinitionListView";
				// define a default sort order if none is given
				if ((listFieldSortOrder == null || listFieldSortOrder.length == 0)
						&& (udaSortOrder == null || udaSortOrder.length == 0)){
                  orderByList = new OrderByElement[1];
				  orderByList[0] = new OrderByElement(ListFieldsEnum._LfProcessDefinitionId, true);
				}
				break;

			case FilterEnum._AllArchivedProcessDefinitions:
				projectListCount = 2;
				i = 0;
				projectList = new int[projectListCount];
				projectList[i++] = ArchivedProcessDefinitionFieldsEnum.ApdfId.value();
				projectList[i++] = ArchivedProcessDefinitionFieldsEnum.ApdfLabel.value();
				elementType = TWFElementTypeEnum.ArchivedProcessDefinitionElement;
				dbObjects = "ArchivedProcessDefinition";

				orderByList = new OrderByElement[1];
				orderByList[0] = new OrderByElement(ArchivedProcessDefinitionFieldsEnum.ApdfId.value(), true);
				break;
			case FilterEnum._AllArchivedProcessInstances:
				projectListCount = 5;
				i = 0;
				projectList = new int[projectListCount];
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.ApifId.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.ApifLabel.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.ProcessDefinitionId.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.TimeCreated.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.TimeCompleted.value();
				elementType = TWFElementTypeEnum.ArchivedProcessInstanceElement;
				dbObjects = "ArchivedProcessInstance";

				orderByList = new OrderByElement[1];
				orderByList[0] = new OrderByElement(ArchivedProcessInstanceFieldsEnum.ApifId.value(), true);
				break;

			default:
				break;
		}

		selectList = new SelectElement[selectElementVector.size()];
		// compose filter list
		for (i = 0; i < selectElementVector.size(); i ++) {
			selectList[i] = (SelectElement)selectElementVector.elementAt(i);
		}

		if (filterId.value() == FilterEnum._AllCompletedWorkItems || filterId.value() == FilterEnum._MyCompletedWorkItems) {
			// these filters are listed by getCompletedWorkItems
			return getCompletedWorkItems(filterId, listFieldFilters, listFieldSortOrder);
		}

		twfFilter.select = selectList;
		twfFilter.project = projectList;
		twfFilter.orderBy = orderByList;

		itera = udaFilterUtil.getDBIterator(filterId, dbObjects, twfFilter, elementType, useGroupsWithBatching, udaDBObjects, udaDBSelects, orderSequences);

		//create iterator, and return tracking handle for it
    	iterators.put(new Long(itera.getObjectId()), itera);
		return itera.getObjectId();

	}
	
	/**
	 *  Close a list of elements previously opened.
	 *
	 *  @param observerId Observer id of the list to close.
	 *  @param notUsed Not used.
	 *  @exception ServerOperationFailed thrown when operation fails. 
    */
    public void closeList(long observerId, String notUsed) throws RemoteException, ServerOperationFailed 
    {
		if(traceAllInterfaceCalls)  dLog.prn(DebugLog.AUDIT , "closeList(observerId = "+observerId+")");
		closeList(observerId);
	}

	// Close element list; an unknown id is only logged
	public void closeList(long observerId) throws ServerOperationFailed 
	{
		TWFElementIterator iter = null;
		if ( observerId != -1)
		 {
		 	if((iter = (TWFElementIterator)iterators.remove(Long.valueOf(observerId))) == null ) {
		 		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CLOSELIST_PROCESSING_ERROR, String.valueOf(observerId));
				dLog.prn(DebugLog.ERR , "closeList: " + sof);
			}
		}
	}    
	
	/**
	*  Get the observerId for a particular iterator. This can be compared to
	*  the details returned by getNotificationAgent().getObservers().
	*
	*  @param iter The iterator instance for which the observerId is required.
	*  @exception RemoteException Thrown if any network / communication fault occurs.
	*  @exception ServerOperationFailed thrown when operation fails. 
	*  @return The observerId of the specified iterator.
	*/
	public long getIteratorObserverId(TWFElementIterator iter) throws RemoteException, ServerOperationFailed {
		if(traceAllInterfaceCalls)  dLog.prn(DebugLog.AUDIT ,"getIteratorObserverId(Iterator)");
		return iter.getObjectId();
	}    

	/**
	 * Retrieves the id of a notification observer that has been added to the
	 * notification agent to ensure receipt of event notifications when changes
	 * are made to a specific process instance. The observer id is required e.g.
	 * when elements are to be removed from the notification agent.
	 *
	 * @param procInstId   The id of the process instance for which the observer id
	 *			is required.
	 * @exception RemoteException Thrown if any network / communication fault occurs.
	 * @exception ServerOperationFailed thrown when operation fails. 
	 * @return The id of the observer that has been created for the specified process instance.
	 */
	public long getProcessInstanceObserverId(long procInstId) throws RemoteException, ServerOperationFailed {
		if(traceAllInterfaceCalls)  dLog.prn(DebugLog.AUDIT, "getProcessInstanceObserverId(" + procInstId + ")");
		NotificationObserverInfo obsInfo	            = null;
		if ((obsInfo = (NotificationObserverInfo)procInstObservers.get(new Long(procInstId))) == null) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.LOCATE_OBSERVER_FAILED, "processInstance, id = "+procInstId);
			dLog.prn(DebugLog.ERR , "getProcessInstanceObserverId: " + sof);
			throw sof;
		}
		return obsInfo.observerId;
	}
    
	/**
	 *  Obtain a reference to the notification agent on the server.
	 *
	 *  @param notUsed Not used.
	 *  @exception RemoteException  Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails. 
    */
       	public NotificationAgent getNotificationAgent(String notUsed)
		throws RemoteException, ServerOperationFailed 
	{
		if(DebugLog.TRACE_INF) dLog.prn("getNotificationAgent()");
		return notificationMgr;
	}
    
	public NotificationPullSupplier createNotificationPullSupplier(String notUsed)
	throws RemoteException,  ServerOperationFailed 
	{	
		return null;
	}
    
	public String validateProcessDefinition(ProcessDefinitionStruct procDefStruct, String notUsed ) 
			throws RemoteException,  ServerOperationFailed {
		if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "validateProcessDefinition()");
		ProcessType procType 	= null;
		authenticate(_clientContext, "validateProcessDefinition");
	   	return TWFProcessDefinitionImpl.validateProcessDefinition(svcs, procDefStruct);
	}

	public String getServerOption(String parmName)  throws RemoteException, ServerOperationFailed {
		if(parmName.equalsIgnoreCase("TWFServerAcceptRequired")) 
				return String.valueOf(svcs.sysEnv.vTWFServerAcceptRequired);
		else if(parmName.equalsIgnoreCase("TWFServerReassignMode")) 
				return svcs.sysEnv.vTWFServerReassignMode;
		else if(parmName.equalsIgnoreCase("SecuritySwitch")) 
				return String.valueOf(svcs.sysEnv.vSecuritySwitch);
		else if(parmName.equalsIgnoreCase("DMSFileTransferProtocol")) 
				return svcs.sysEnv.vDMSFileTransferProtocol;
		else if(parmName.equalsIgnoreCase("TWFServerRoot")) 
				return svcs.sysEnv.vTWFServerRoot;
		else if(parmName.equalsIgnoreCase("TWFServerEmailAddress")) 
				return svcs.sysEnv.vTWFServerEmailAddress;
		else if(parmName.equalsIgnoreCase("DMSRoot")) 
				return svcs.sysEnv.vDMSRoot;
		else if(parmName.equalsIgnoreCase("DMSFileSeparator")) 
				return svcs.sysEnv.vDMSFileSeparator;
		else if(parmName.equalsIgnoreCase("LDAPServer")) 
				return svcs.sysEnv.vLDAPServer;
		else if(parmName.equalsIgnoreCase("LDAPAccessUserID")) 
				return svcs.sysEnv.vLDAPAccessUserID;
		else if(parmName.equalsIgnoreCase("LDAPAccessUserPassword")) {
				authenticate(_clientContext, "getServerOption");
				AssertAdminUser("getServerOption");
				return svcs.sysEnv.vLDAPAccessUserPassword;
		}
		else if(parmName.equalsIgnoreCase("ServerRoot") || parmName.equalsIgnoreCase("TWFServerRoot")) 
				return svcs.sysEnv.vServerRoot;
		else if(parmName.equalsIgnoreCase("TWFServerBaseURL")) 
				return svcs.sysEnv.vTWFServerBaseURL;
		else if(parmName.equalsIgnoreCase("TWFServerEMailBaseURL")) 
						return svcs.sysEnv.vTWFServerEMailBaseURL;
		else if(parmName.equalsIgnoreCase("TWFServerProactiveNotification")) 
				return String.valueOf(svcs.sysEnv.vTWFServerProactiveNotification);
		else if(parmName.equalsIgnoreCase("AnalyticsServerName")) 
			return svcs.sysEnv.vAnalyticsServerName;		
		else if(parmName.equalsIgnoreCase("AnalyticsCubeNames")) 
			return svcs.sysEnv.vAnalyticsCubeNames;
		else if(parmName.equalsIgnoreCase("ValidateProcessNameLength")) 
				return String.valueOf(svcs.sysEnv.vValidateProcessNameLength);							
		else if(parmName.equalsIgnoreCase("ValidateFormPathLength")) 
				return String.valueOf(svcs.sysEnv.vValidateFormPathLength);
		else if(parmName.equalsIgnoreCase("TWFServerName")) 
			return svcs.sysEnv.vTWFServerName;
		else if(parmName.equalsIgnoreCase("ServerType")) 
			return svcs.sysEnv.vServerType;
		else if(parmName.equalsIgnoreCase("TWFAdminRole"))
			return svcs.sysEnv.vTWFAdminRole;	
		else if(parmName.equalsIgnoreCase("ServerHostName")) {
			try {
				return (InetAddress.getLocalHost()).getHostName();
			} catch (Exception e) {	
				dLog.prn(DebugLog.WRN, "Unable to get the getServerOption(ServerHostName), so returning the ServerName :");
				return svcs.sysEnv.vTWFServerName; 
			}	
		} else if(parmName.toLowerCase().startsWith("client.")) {
				return svcs.sysEnv.getClientProperty(parmName);
		} else if(parmName.equalsIgnoreCase("SwapLinkageUserName")) 
				return svcs.sysEnv.vSwapLinkageUserName;
		else if(parmName.equalsIgnoreCase("SwapLinkagePassword")) 
				return svcs.sysEnv.vSwapLinkagePassword;
		else if(parmName.equalsIgnoreCase("UDDIInquiryURL")) 
				return svcs.sysEnv.vUddiInquiryURL;
		else if(parmName.equalsIgnoreCase("WIResponsible")) 
				return svcs.sysEnv.vWIResponsible;
		else if(parmName.equalsIgnoreCase("SupportGroupWorkItem")) 
		    return String.valueOf(svcs.sysEnv.vSupportGroupWorkItem);
		else if(parmName.equalsIgnoreCase(svcs.sysEnv.kWSHttpProxyHost)) 
			return String.valueOf(svcs.sysEnv.vWSHttpProxyHost);
		else if(parmName.equalsIgnoreCase(svcs.sysEnv.kWSHttpProxyPort)) 
			return String.valueOf(svcs.sysEnv.vWSHttpProxyPort);
		else {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_PROPERTY_NOT_AVAILABLE, parmName);
			dLog.prn(DebugLog.ERR , "getServerOption: " + sof );
			throw sof;
		}
	}

	public TWFElementIterator getDBIterator(String dbObjects, TWFFilter filter, TWFElementTypeEnum twfElemType) 
	throws RemoteException, ServerOperationFailed 
	{
		return (getDBIterator(dbObjects, filter, twfElemType, false));
	}

	public TWFElementIterator getDBIterator(String dbObjects, TWFFilter filter, 
			TWFElementTypeEnum twfElemType, boolean useGroupsWithBatching) 
	throws RemoteException, ServerOperationFailed 
	{
		if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT , "getDBIterator(String, TWFFilter, TWFElementType)");
		TWFElementIterator iter = null;
    	CriteriaStruct [] dbSelect;
    	String    [] dbProject;
    	OrderByStruct [] dbOrderBy;
	    if (filter.select != null)  {
	    	dbSelect = new CriteriaStruct[filter.select.length];
			for(int i=0; i<dbSelect.length; i++) {
				dbSelect[i] = new CriteriaStruct();
				dbSelect[i].field = IdlEnumToDBFieldName.getFieldName(twfElemType, filter.select[i].fieldId);
				dbSelect[i].sqlOperator = filter.select[i].operation;
				dbSelect[i].value= filter.select[i].value;
			}
	    } else { dbSelect = new CriteriaStruct[0]; }
	    // archived elements map their field ids to database field names; all others use the list field enum
	    if (filter.project != null) {
	    	dbProject = new String[filter.project.length];
	    	for (int i = 0; i < filter.project.length; i++) {
	    		if(twfElemType.equals(TWFElementTypeEnum.ArchivedProcessDefinitionElement) || twfElemType.equals(TWFElementTypeEnum.ArchivedProcessInstanceElement)) {
	    			dbProject[i] = IdlEnumToDBFieldName.getFieldName(twfElemType, filter.project[i]);	
	    		} else {
	    			dbProject[i] = ListFieldsEnum.from_int(filter.project[i]).toString();
	    		}
			}
	    } else { dbProject = new String[0]; }
	    if (filter.orderBy != null)  {
	    	dbOrderBy = new OrderByStruct[filter.orderBy.length];
			for(int i=0; i<filter.orderBy.length; i++) {
				dbOrderBy[i] = new OrderByStruct();
				
				if(twfElemType.equals(TWFElementTypeEnum.ArchivedProcessDefinitionElement) || twfElemType.equals(TWFElementTypeEnum.ArchivedProcessInstanceElement)) {
					dbOrderBy[i].field = IdlEnumToDBFieldName.getFieldName(twfElemType, filter.orderBy[i].fieldId);	
				} else {
					dbOrderBy[i].field = ListFieldsEnum.from_int(filter.orderBy[i].fieldId).toString();
				}				
				dbOrderBy[i].ascending = filter.orderBy[i].ascending;
			}
	    } else { dbOrderBy = new OrderByStruct[0]; }
		iter = TransportFactory.createElementIterator(dbObjects, dbSelect, dbProject, dbOrderBy, filter);
                iter.useGroups(useGroupsWithBatching);
            	iterators.put(Long.valueOf(iter.getObjectId()), iter);
		return iter;
	}

	/**
	 *  Get the login name of the user associated with the user context.
	 *
	 *  @exception RemoteException  Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails. 
	 *  @return clientName The login name of the user associated with the user context.
	 */
	public String getClientLoginName( ) throws RemoteException,  ServerOperationFailed {
		return(userName);
	}
	
	public String getUserName( ) throws RemoteException,  ServerOperationFailed {
		return(userName);
	}

	public TWFElementIterator openList(FilterEnum filterId, Date start, Date end) throws RemoteException,  ServerOperationFailed {
		TWFElementIterator iter = null;
		DbConnection dbConn = null;
		TWFFilter twfFilter = new TWFFilter();
    	CriteriaStruct dbSelect [];
    	String    dbProject [];
    	OrderByStruct dbOrderBy [];
    	int i;
    	String dbObjects = "";
    	String starttime = "";
    	String endtime	 = "";
		
		dbSelect = new CriteriaStruct[2];
    	dbConn=null;
    	try {
    		dbConn = svcs.dbAdapter.getConnection();
    		starttime = dbConn.getDateForDb(start.getTime());
    		endtime   = dbConn.getDateForDb(end.getTime());
    		svcs.dbAdapter.releaseConnection(dbConn);
    		dbConn = null;
    		dbObjects="ProcessInstance";
    		i=0;
    		
    	} catch (DbOperationFailed db) {
    		try {
    			if (dbConn != null) {
    				svcs.dbAdapter.releaseConnection(dbConn);
    				dbConn = null;
    			}
    		} catch (DbOperationFailed ex) {
    			dLog.prn(DebugLog.ERR, "openList: " + ex);
    		}
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.OPENLIST_PROCESSING_FAILED, db);
			dLog.prn(DebugLog.ERR , "openList: " + sof);
    		throw sof;
    	}
    	
		for (i=0; i<2; i++){
			dbSelect[i] = new CriteriaStruct();
		}
		
		dbSelect[0].field = "ProcessInstance.closedTime";
		dbSelect[0].sqlOperator = ">=";
		dbSelect[0].value = starttime;
		dbSelect[1].field = "ProcessInstance.closedTime";
		dbSelect[1].sqlOperator = "<=";
		dbSelect[1].value = endtime;
		
	    dbProject = new String[5];
	    
	    dbProject[0] = "ProcessInstance.processInstanceId";
	    dbProject[1] = "ProcessInstance.label";
	    dbProject[2] = "ProcessInstance.initiator";
	    dbProject[3] = "ProcessInstance.state";
	    dbProject[4] = "ProcessInstance.priority";
	    
	    dbOrderBy = new OrderByStruct[1];
	    
	    dbOrderBy[0] = new OrderByStruct("processInstanceId", true);
		
		iter = TransportFactory.createElementIterator(dbObjects, dbSelect, dbProject, dbOrderBy, twfFilter);
		iterators.put(Long.valueOf(iter.getObjectId()), iter);
		return iter;
	}
	
	/**
	 *  Open a process instance and register an event service observer
	 *  for all notifications of that process instance.
	 *
	 *  @param procInstId processInstanceId of process instance.
	 *  @param notUsed Not used.
	 *  @exception RemoteException  Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails.  
	 *  @return The id of the opened process instance.
    */
    public long openProcessInstanceWithESNotification(long procInstId, String notUsed)
	throws RemoteException, ServerOperationFailed {
    	
    	if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT , "openProcessInstanceWithNotification(procInstId = "+procInstId+" )");

    	openProcessInstance(procInstId, _clientContext);
    	NotificationObserverInfo obsInfo  = new NotificationObserverInfo();
    	obsInfo.isEventServiceObserver = true;
    	obsInfo.eventClass             =  NotificationClassEnum.Any;
    	obsInfo.notificationFilterList.addElement(new OnePIAINFE(procInstId));
    	notificationObservers.put(Long.valueOf(obsInfo.observerId), obsInfo);
    	procInstObservers.put(Long.valueOf(procInstId), obsInfo);


		return procInstId;
	}
	
	/**
	 *  Returns a unique identifier for each User Agent.
	 *
	 *  @exception RemoteException Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails. 
	 *  @return Id belonging to the User Agent object.
    */
	public long getClientId() throws RemoteException,  ServerOperationFailed {
		return(DDAdapterClientID);
	}

	/**
	 *  Set the pulse mode.
	 *
	 *  @param sw 	true means a pulse is sent, false means no pulse
	 *  @exception RemoteException Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails. 
	 *  @return The pulse interval.
    */
	public int setPulse(boolean sw) throws RemoteException,  ServerOperationFailed {
		pulse = sw;
		return(pulseInterval);
	}
	
	
	/**
	 *  Has the pulse been switched on?
	 *
	 *  @exception RemoteException  Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails. 
    */
	public boolean isAlive()
	throws RemoteException,  ServerOperationFailed {
		return(pulse);
	}

	// clean up resources when the client's user agent is removed
	public void releaseResources()
		throws RemoteException,  ServerOperationFailed {
		if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT ,"releaseResources()");

		// close any iterators of the client
       	Enumeration sElements = iterators.keys();
        while (sElements.hasMoreElements())  {
            Long observerId = (Long)sElements.nextElement();
            closeList(observerId.longValue());
        }
		// tell life cycle manager to release resources for the client's user agent
		svcs.lc.releaseUserAgentResources(_clientContext);
		// release the connection held by the dashboard KPI object
		if (dashKPIConn != null) {
			DbConnection kpiConn = dashKPIConn;
			dashKPIConn = null;
			dashKPI = null;
			closeDbConnection(kpiConn);
		}
		// remove pullSuppliers as well
		while (!pullSuppliers.isEmpty()) {
			NotificationPullSupplier nps = (NotificationPullSupplier)pullSuppliers.elementAt(0);
			((NotificationPullSupplierImpl)nps).releaseResources();
			pullSuppliers.removeElementAt(0);
		} 
	}

    /**
	 * getCompletedWorkItems - Description: builds an iterator over completed work items and returns its id.
	 */
	public long getCompletedWorkItems(FilterEnum filterId, SelectElement[] listFieldFilters,
										OrderByElement[] listFieldSortOrder)
	throws RemoteException, ServerOperationFailed {
		Vector dbSelectVector = new Vector();
		String dbObjects = "";
		TWFFilter twfFilter = new TWFFilter();

		// Don't need to join with ProcessInstanceOwner unless necessary
		boolean ownerCriteria = false;
		if ((listFieldFilters != null) && (listFieldFilters.length > 0)) {
			for (int i=0;i<listFieldFilters.length;i++) {
				if (listFieldFilters[i].fieldId == ListFieldsEnum._LfProcessInstanceOwner) {
					ownerCriteria = true;
				}
			}
		}

		// Add each table required to query
		if (ownerCriteria) {
			dbObjects = "History, ActivityInstance, ActivityDefinition, ProcessInstance, ProcessInstanceOwner";
		} else {
			dbObjects = "History, ActivityInstance, ActivityDefinition, ProcessInstance";
		}

		// Add Join's linking the tables
		dbSelectVector.addElement(new CriteriaStruct("History.producerType", "=", Integer.valueOf(DbObjectTypeEnum.ProcessType.value()).toString()));
		dbSelectVector.addElement(new CriteriaStruct("History.eventCode", "=", Integer.valueOf(HistoryEventCodeEnum.MakeChoice.value()).toString()));
		dbSelectVector.addElement(new CriteriaStruct("History.consumerId", "=", "ActivityInstance.activityInstanceId" ));
		dbSelectVector.addElement(new CriteriaStruct("ActivityInstance.activityDefinitionId", "=", "ActivityDefinition.activityDefinitionId" ));
		String leftBrace = "(";
		String rightBrace = ")";
		StringBuffer sb = new StringBuffer();
		sb.append(Integer.toString(ActivityTypeEnum.ActivityNode.value()));
		sb.append(" OR ");
		sb.append("ActivityDefinition.activityTypeId");
		sb.append("=");
		sb.append(Integer.toString(ActivityTypeEnum.VotingActivityNode.value()));
		sb.append(rightBrace);
        dbSelectVector.addElement(new CriteriaStruct(leftBrace+"ActivityDefinition.activityTypeId","=",sb.toString()));

        dbSelectVector.addElement(new CriteriaStruct("ActivityInstance.processInstanceId", "=", "ProcessInstance.processInstanceId" ));

	//	quote the user name for use in the query
		String quotedUserName = "'" + userName + "'";
		quotedUserName = DbUtilities.checkForIsolatedQuote(quotedUserName);

        // restrict to work items this user was responsible for
        	if (filterId.value() == FilterEnum._MyCompletedWorkItems) {
        		dbSelectVector.addElement(new CriteriaStruct("History.responsible", "=",  quotedUserName));
        	}

		// Handle list field criteria
		if ((listFieldFilters != null) && (listFieldFilters.length > 0)) {
			for (int i=0;i<listFieldFilters.length;i++) {

				if (listFieldFilters[i].fieldId == ListFieldsEnum._LfProcessInstanceOwner) {

					// Add the link to the ProcessInstanceOwner table
					dbSelectVector.addElement(new CriteriaStruct("ProcessInstance.processInstanceId", "=", "ProcessInstanceOwner.processInstanceId"));

					// Add the owner criteria
					dbSelectVector.addElement(new CriteriaStruct("ProcessInstanceOwner.owner", listFieldFilters[i].operation, listFieldFilters[i].value));
				}

				// "[value]" <-- need brackets removed from value
				if (listFieldFilters[i].fieldId == ListFieldsEnum._LfProcessInstanceState) {
					dbSelectVector.addElement(new CriteriaStruct("ProcessInstance.state", listFieldFilters[i].operation, listFieldFilters[i].value.substring(1, listFieldFilters[i].value.length()-1)));
				}
			}
		}

		String[] dbProject = new String[10];
		dbProject[0] = "History.historyId";
		dbProject[1] = "History.eventType";
		dbProject[2] = "ActivityInstance.processInstanceId";
		dbProject[3] = "ActivityInstance.activityInstanceId";
		dbProject[4] = "ActivityDefinition.label";
		dbProject[5] = "History.responsible";
		dbProject[6] = "History.createdTime";
        dbProject[7] = "ProcessInstance.priority";
        dbProject[8] = "ProcessInstance.label";
        dbProject[9] = "ProcessInstance.title";

        // define holding variables for sort order
        boolean useGroupsWithBatching = false;
        String firstField = "";
        boolean firstAscendingOrder = true;

        // Populate dbOrderBy variable; without a sort order the history id is used
		OrderByStruct[] dbOrderBy;
		if ((listFieldSortOrder != null) && (listFieldSortOrder.length > 0)) {
			useGroupsWithBatching = true;
			dbOrderBy = new OrderByStruct[listFieldSortOrder.length];
			for (int i=0;i<listFieldSortOrder.length;i++) {
				String thisField = "";
				switch (listFieldSortOrder[i].fieldId) {
					case ListFieldsEnum._LfProcessInstanceId:
						thisField = "ActivityInstance.processInstanceId";
						break;
					case ListFieldsEnum._LfProcessInstanceState:
						thisField = "ProcessInstance.state";
						break;
					case ListFieldsEnum._LfProcessInstanceInitiator:
						thisField = "ProcessInstance.initiator";
						break;
					case ListFieldsEnum._LfProcessInstancePriority:
						thisField = "ProcessInstance.priority";
						break;
					case ListFieldsEnum._LfProcessInstanceCreatedTime:
						thisField = "ProcessInstance.createdTime";
						break;
					case ListFieldsEnum._LfProcessInstanceLabel:
						thisField = "ProcessInstance.label";
						break;
					case ListFieldsEnum._LfProcessInstanceTitle:
						thisField = "ProcessInstance.title";
						break;
					case ListFieldsEnum._LfWorkItemResponsible:
						thisField = "History.responsible";
						break;
					case ListFieldsEnum._LfWorkItemLabel:
						thisField = "ActivityDefinition.label";
						break;
					case ListFieldsEnum._LfWorkItemActivityInstanceId:
						thisField = "ActivityInstance.activityInstanceId";
						break;
					default:
						break;
				}
				dbOrderBy[i] = new OrderByStruct(thisField, listFieldSortOrder[i].ascending);

				// remember the first sort field
				if (i == 0) {
					firstField = thisField;
					firstAscendingOrder = listFieldSortOrder[i].ascending;
				}
			}
			// Bound the first sort field; "temporaryValue" is a placeholder value
			dbSelectVector.addElement(new CriteriaStruct(firstField, firstAscendingOrder ? ">=" : "<=", "temporaryValue"));
			dbSelectVector.addElement(new CriteriaStruct(firstField, firstAscendingOrder ? "<=" : ">=", "temporaryValue"));
		} else { // no sort order defined - use history table.
			dbOrderBy = new OrderByStruct[1];
			dbOrderBy[0] = new OrderByStruct("History.historyId", true);
			useGroupsWithBatching = false;
		}

		// Add criteria for select class
		CriteriaStruct[] dbSelect = new CriteriaStruct[dbSelectVector.size()];

		for (int i=0;i<dbSelectVector.size();i++) {
			dbSelect[i] = (CriteriaStruct) dbSelectVector.elementAt(i);
		}

		// Execute a generic query using the transport Factory
		TWFElementIterator iter = TransportFactory.createElementIterator(dbObjects, dbSelect, dbProject, dbOrderBy, twfFilter);
        iter.useGroups(useGroupsWithBatching);

        // Set unique identifier to be used as key object in hashtable
   		iterators.put(new Long(iter.getObjectId()), iter);

    // return iterator id
        return iter.getObjectId();
	}

    /**
     * Delete a process definition. Only the owner of the process definition
     * or an administrator may delete it.
     *
     * An open or revised definition without an archived copy is only set to
     * the deleted state. Otherwise the delete fails while active process
     * instances exist; else the definition is deleted in the db, removed from
     * the local cache and delete notifications are pushed for the definition
     * and its process instances.
     *
     * @param      procDefId  (long)	- unique id for a process definition
     * @param      label - not used
     *
     * @exception com.belnonex.iflow.common.exceptions.ServerOperationFailed
     * @exception java.rmi.RemoteException
     */
    public void deleteProcessDefinition(
        long procDefId,
        java.lang.String label)
        throws java.rmi.RemoteException,
        com.belnonex.iflow.common.exceptions.ServerOperationFailed {
        if (traceAllInterfaceCalls)
            dLog.prn(
                DebugLog.AUDIT,
                "deleteProcessDefinition(procDefId = " + procDefId + " )");
        // authenticate request
        authenticate(_clientContext, "deleteProcessDefinition");
        int curState = -1;
        String user = userName;

        DbConnection dbConn = null;
        ProcessDefinitionStruct procDefs = null;
        try {

            dbConn = svcs.dbAdapter.getConnection();
            procDefs = dbConn.getProcessDefinition(procDefId);

            //check we've got a real procDef
            if ((procDefs == null)
                    || (procDefs.processDefinitionId != procDefId)) {
                throw new ServerOperationFailed(ErrorMessage.DELETE_TEMPLATE_FAILED_REDELETE, String.valueOf(procDefId));
            }

            // check if user is an administrator
		    boolean isAdmin = false;

		    try {
		        String[] admins = dirGetUserList(svcs.sysEnv.vTWFAdminRole);
		        for (int i=0;i< admins.length;i++) {
		            if (admins[i].equalsIgnoreCase(user)) {
		                isAdmin = true;
		                break;
		            }
		        }
		    } catch (Exception e) {
		        ServerOperationFailed serverop = new ServerOperationFailed(ErrorMessage.COULD_NOT_GET_PROCESS_ROLE_MEMBERS,e);
		        dLog.prn(DebugLog.ERR,"isProcessOwnerOrAdmin: "+serverop);
		        throw serverop;
		    }
	        if (!isAdmin && procDefs.state == ProcessDefinitionStatesEnum._Published) {
	        	throw(new ServerOperationFailed(ErrorMessage.DELETE_PUBLISHED_TEMPLATE_FAILED,user));
	        	}

            if (!isAdmin && !(user.equalsIgnoreCase(procDefs.owner))) {
            	throw(new ServerOperationFailed(ErrorMessage.INVALID_TEMPLATE_OWNER,user));
            }
            ArchivedProcessDefinitionStruct apds = null;
            try {
                apds =
                    dbConn.getArchivedProcessDefinition(
                        procDefs.processDefinitionId);
            } catch (Exception e) {
                // treated as having no archived copy
            }
            curState = procDefs.state;
            switch (curState) {
                case ProcessDefinitionStatesEnum._Published :

                case ProcessDefinitionStatesEnum._Obsoleted :
                    {
                        if (apds == null) {
                            int pdState =
                                ProcessDefinitionStatesEnum.Deleted.value();
                            setProcDefState(procDefId, pdState);
                            return;
                        }
                    }
                case ProcessDefinitionStatesEnum._Deleted :
                    {
                        if (apds == null) {
                            throw new ServerOperationFailed(ErrorMessage.DELETE_TEMPLATE_FAILED_REDELETE,procDefs.label);
                        }
                    }

                default :
                    break;
            }

            // verify if any active process is running for the procdef
            int activeProcCount = getActiveProcessesCount(procDefId, dbConn);

            // if there is an active process stop (abort) delete
            if (activeProcCount != 0) {
            	ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ATTACHED_PROCESSES_NOT_CLOSED);
            	sof.setParam(0, Long.toString(procDefId));
                sof.setParam(1, Integer.toString(activeProcCount));
                throw(sof);
            }

            // get all processinstances to generate notifications for after deleting process definition
            ProcessInstanceStruct[] procInsts =
                dbConn.getProcInstsForProcDef(procDefId);

            NotificationInfo[] ntfxArray =
                new NotificationInfo[procInsts.length];
            for (int i = 0; i < procInsts.length; i++) {
                ntfxArray[i] = new NotificationInfo();
                PINotificationData pind = new PINotificationData();
                pind.eventType = NotificationTypeEnum.Delete.value();
                pind.eventClass = NotificationClassEnum.ProcessInstance.value();
                pind.procInstId = procInsts[i].processInstanceId;
                pind.procInstLabel = procInsts[i].label;
                pind.procInstOwner = procInsts[i].owners;
                pind.procInstState = procInsts[i].state;
                pind.procInstInitiator = procInsts[i].initiator;
                pind.priority = procInsts[i].priority;
                ntfxArray[i].data = pind;
                ntfxArray[i].serializedData = new byte[0];
                ntfxArray[i].serializedData =
                    PINotificationData.convertToByteArray(pind);
            }

            dbConn.deleteProcessDefinition(procDefId);
            svcs.lc.removeTWFElement(
                TWFElementTypeEnum.ProcessDefinitionElement,
                procDefId);

            // push notifications for all removed processinstances
            for (int i = 0; i < ntfxArray.length; i++) {
                svcs.nm.push(ntfxArray[i]);
            }

            NotificationInfo ni = new NotificationInfo();
            PDNotificationData nd = new PDNotificationData();
            nd.eventType = NotificationTypeEnum.Delete.value();
            nd.eventClass = NotificationClassEnum.ProcessDefinition.value();
            nd.procDefId = procDefId;
            nd.procDefLabel = procDefs.label;
            nd.procDefOwner = procDefs.owner;
            nd.procDefState = procDefs.state;
            ni.data = nd;
            ni.serializedData = new byte[0];
            ni.serializedData = PDNotificationData.convertToByteArray(nd);
            svcs.nm.push(ni);

            procDefSequenceNotification(NotificationTypeEnum.Delete.value(), procDefs);
        } catch (Exception e) {
            throw new ServerOperationFailed(ErrorMessage.DELETE_TEMPLATE_FAILED,e,procDefs != null ? procDefs.label : String.valueOf(procDefId));
        } finally {
            try {
                if (dbConn != null) {
                    svcs.dbAdapter.releaseConnection(dbConn);
                    dbConn = null;
                }
            } catch (DbOperationFailed ex) {
                ServerOperationFailed serverop = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED,ex);
                dLog.prn(DebugLog.ERR,"deleteProcessDefinition: "+serverop);
                throw serverop;
            }
            dbConn = null;
       	}
    }

    /**
      *	getActiveProcessesCount	Description: Retrieves count of active process for a process definition.
      *
      * @param      procDefId  (long)	- unique id for a process definition
      * @exception java.rmi.RemoteException
      * @exception DbOperationFailed
      *
      * @return		-- the number of active process instances
      */
    protected int getActiveProcessesCount(long procDefId, DbConnection dbConn)
        throws RemoteException, DbOperationFailed {
        if (traceAllInterfaceCalls)
            dLog.prn(DebugLog.AUDIT, "getActiveProcessesCount()");
        return dbConn.getActiveProcessCount(procDefId);
    }
    /**
    	*	getClosedProcessIds	Returns the ids of all closed process instances of a process definition
    	*
    	* @param      procDefId  (long)	- unique id for a process definition
    	* @param      owner - not used
    	* @exception java.rmi.RemoteException
    	* @exception DbOperationFailed
    	*/
    protected long[] getClosedProcessIds(
    	long procDefId,
        String owner,
        DbConnection dbConn)
        throws RemoteException, DbOperationFailed {
        if (traceAllInterfaceCalls)
            dLog.prn(DebugLog.AUDIT, "getClosedProcessIds()");
        return dbConn.getClosedProcessInstanceIds(procDefId);
    }

	/**
	 * Set the state of a process definition.
	 * @param procDefId 	id of interest
	 * @param newState a valid state (see ProcessDefinitionStatesEnum).
	 * @return the previous state, if the given state is valid and if it represents a state modification that is possible.
	 * @throws ServerOperationFailed otherwise
	 */
	protected int setProcDefState( long procDefId, int newState) throws RemoteException,ServerOperationFailed
	{
		DbConnection dbConn = null;
		ProcessDefinitionStruct procDefStruct = null, curPublishedPDS = null;
		ProcessDefinitionVersionStruct procDefVerStruct = null;
		int curState = -1;
		long currentPublishedProcDefId = -1;
		String procDefName = null;
		String request = null;
		boolean publishingAnotherVersion = false;
		MetaDataPublisher mdp = null;
		UDDIPublisher uddip = null;
		String wsdlUrl = null;
		TWFProcessDefinition procDef = null, currentPublishedProcDef = null;

		try
		{
			dbConn = svcs.dbAdapter.getConnection();
			dbConn.beginTransaction();
			procDefStruct = dbConn.getProcessDefinition( procDefId);
			procDefName = procDefStruct.label;
			curState = procDefStruct.state;
			request = new StringBuffer().append( procDefName). append( " from ").append( ProcessDefinitionStatesEnum.from_int( curState).toString()).append( " to "). append(ProcessDefinitionStatesEnum.from_int( newState).toString()).toString();
			// An unchanged state returns at once with no update, no publishing and no
			// notification; the open transaction is not committed, and the connection is released
			// in finally.
			if( newState == curState) return curState;
			// Check, if the state modification is possible
			if( (newState == ProcessDefinitionStatesEnum._Draft) 
			||	(newState == ProcessDefinitionStatesEnum._Private) 
			||	((newState == ProcessDefinitionStatesEnum._Obsoleted) && (curState == ProcessDefinitionStatesEnum._Draft))
			||	(curState == ProcessDefinitionStatesEnum._Private)
			||	(curState == ProcessDefinitionStatesEnum._Deleted)
			)
				throw new ServerOperationFailed( ErrorMessage.INVALID_TEMPLATE_STATE_CHANGE, request);
			// ---------------------------------------------------------------------
			procDefVerStruct = dbConn.getProcessDefinitionVersionStruct( procDefName);
			// ---------------------------------------------------------------------
			// If the new state is 1 and another version is currently published, switch that version to state 3 first
			// ---------------------------------------------------------------------
			if (newState == ProcessDefinitionStatesEnum._Published)
			{
				// A negative id means no version of this label is currently published.
				currentPublishedProcDefId = procDefVerStruct.publishedProcessDefinitionId;
				if (currentPublishedProcDefId >= 0)
				{
					// Loaded before any change so the catch block can switch its access controller
					// back to 1 if a later step fails.
					currentPublishedProcDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, currentPublishedProcDefId, _clientContext);
					curPublishedPDS = dbConn.getProcessDefinition( currentPublishedProcDefId);
					curPublishedPDS.state = ProcessDefinitionStatesEnum._Obsoleted;
					curPublishedPDS.sequenceId++;
					svcs.updateProcessDefinition( curPublishedPDS, dbConn);
					currentPublishedProcDef.switchAccessController( ProcessDefinitionStatesEnum._Obsoleted);
					// This makes the UDDI unpublish run even though the new state is 1, and it
					// stops the metadata unpublish, because publishMetaData follows for the new
					// version.
					publishingAnotherVersion = true;
				}
			}
			// -------------------------------------------------------------------
			// Update database
			// -------------------------------------------------------------------
			procDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, procDefId, _clientContext);
			procDefStruct.state = newState;
			procDefStruct.sequenceId++;
			svcs.updateProcessDefinition( procDefStruct, dbConn);
			procDef.switchAccessController( newState);
			// ------------------------------------------------------------------------
			// if a publisher is active, publish or unpublish accordingly.
			// ------------------------------------------------------------------------
			if( UDDIPublisher.isUDDIPublishingEnabled())
			{
				// uddiUser is used only to label errors; the publisher itself is built with this
				// agent's own credentials.
				String uddiUser = userName;
				if( BaseSystemEnvironment.vUddiPublisherUserName.length() > 0) uddiUser = BaseSystemEnvironment.vUddiPublisherUserName;
				uddip = new UDDIPublisher( procDefStruct, userName, password);
				// The version part is "major.minor", so major 2 and minor 1 give "2.1".
				wsdlUrl = uddip.getPdWsdlURL( SystemEnvironment.vTWFServerEMailBaseURL, procDefStruct.label, procDefStruct.processDefinitionId, new StringBuffer(). append( procDefStruct.majorVersion). append( "."). append( procDefStruct.minorVersion).toString());
				// ----------------------------------------------------------
				// if the new state is 4 or 3, or another version was
				// published, try to unpublish
				// ----------------------------------------------------------
				if( (newState == ProcessDefinitionStatesEnum._Deleted) || (newState == ProcessDefinitionStatesEnum._Obsoleted) || publishingAnotherVersion)
				{try { uddip.unPublishWSDL( wsdlUrl);} catch (Exception e) {ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.UNABLE_TO_UNPUBLISH_WSDL, e); sof.setParam( 0, wsdlUrl); sof.setParam( 1, procDefStruct.label); sof.setParam( 2, uddiUser); dLog.prn( DebugLog.ERR, "unPublishWSDL: " + sof.getMessage()); throw sof;}}
				// ---------------------------------------
				// if the new state is 1 try to publish it.
				// ---------------------------------------
				if( newState == ProcessDefinitionStatesEnum._Published)
				{try { uddip.publishWSDL( wsdlUrl);} catch (Exception e) {ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.UNABLE_TO_PUBLISH_WSDL, e); sof.setParam( 0, wsdlUrl); sof.setParam( 1, procDefStruct.label); sof.setParam( 2, uddiUser); dLog.prn( DebugLog.ERR, "publishWSDL: " + sof.getMessage()); throw sof;}}
			}
			// ------------------------------------------------------------------
			if( MetaDataPublisher.isMetaDataPublishingEnabled())
			{
				mdp = new MetaDataPublisher( this, userName, password);
				// Metadata is unpublished by label, so it is skipped when another version was
				// published, which can only happen when the new state is 1.
				if( ((newState == ProcessDefinitionStatesEnum._Deleted) || (newState == ProcessDefinitionStatesEnum._Obsoleted)) && !publishingAnotherVersion) mdp.unPublishMetaData( procDefStruct.label);
				if( newState == ProcessDefinitionStatesEnum._Published) mdp.publishMetaData( procDefStruct);
			}
			// -------------------------------------------------------------------
			dbConn.commitTransaction();
			// -------------------------------------------------------------------
			// Notifications are sent after the commit; the sequence id ones (raised above) make the
			// sessions drop their copies read before the change.
			if( (currentPublishedProcDefId != -1) && (currentPublishedProcDef != null)) procDefNotification( NotificationTypeEnum.Modify.value(), currentPublishedProcDefId, procDefName, curPublishedPDS.owner, ProcessDefinitionStatesEnum._Obsoleted, curPublishedPDS.majorVersion, curPublishedPDS.minorVersion);
			if( curPublishedPDS != null) procDefSequenceNotification( NotificationTypeEnum.Modify.value(), curPublishedPDS);
			procDefNotification( NotificationTypeEnum.Modify.value(), procDefId, procDefName, procDefStruct.owner, newState, procDefStruct.majorVersion, procDefStruct.minorVersion);
			procDefSequenceNotification( NotificationTypeEnum.Modify.value(), procDefStruct);
			// -------------------------------------------------------------------
		} catch (Exception ex)
		{
			// Undoes only the in-memory access controllers, the older published version back to 1
			// and this one to its old state. The database changes are undone by the rollback
			// below.
			if( (currentPublishedProcDefId != -1) && (currentPublishedProcDef != null)) currentPublishedProcDef.switchAccessController( ProcessDefinitionStatesEnum._Published);	// Switch the previously published version back
			if( (curState != -1) && (procDef != null)) procDef.switchAccessController( curState);
			dLog.prnEx( ex, "setProcDefState");
			// Runs whenever a publisher was created, even if publishing never happened; errors
			// here are only logged so the rollback still runs.
			try { if( (uddip != null) && (wsdlUrl != null)) uddip.unPublishWSDL( wsdlUrl);} catch (Exception e1) {dLog.prn( DebugLog.ERR, "setProcDefState: " + e1);}
			try { dbConn.rollbackTransaction();} catch (DbOperationFailed e1) {dLog.prn( DebugLog.ERR, "setProcDefState: " + e1);}
			// Every failure, including the 10417 raised above for a forbidden transition and the
			// 22103/22104 publisher errors, reaches the caller as a 10417 wrapping a
			// ForeignException that keeps the original class name, message and stack trace.
			ForeignException fe = new ForeignException( ex.getClass().getName(), -1, ex.getMessage(), null);
			fe.setStackTrace( ex.getStackTrace());
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.INVALID_TEMPLATE_STATE_CHANGE, fe, request);
			dLog.prn( DebugLog.ERR, "setProcDefState: " + sof);
			throw sof;
		} finally
		{
			// Release errors are logged, not thrown, so they never hide the result or the 10417
			// above.
			try { if( dbConn != null) { svcs.dbAdapter.releaseConnection( dbConn); dbConn = null; }} catch (Exception ex) {	dLog.prn( DebugLog.ERR, "setProcDefState: " + ex); }
		}
		// The state before the change.
		return curState;
	}

	/**
	 * Creates a notification and pushes it to the notification layer.
	 */
	protected void procDefNotification( int eventType, long procDefId, String label, String owner, int state, int majorVer, int minorVer) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( DebugLog.AUDIT, "procDefNotification(" + eventType + "," + label + ")" );

		NotificationInfo ni = new NotificationInfo();
		PDNotificationData nd = new PDNotificationData();
		nd.eventClass = NotificationClassEnum.ProcessDefinition.value();
		nd.eventType = eventType;
		nd.procDefId = procDefId;
		nd.procDefLabel = label;
		nd.procDefOwner = owner;
		nd.procDefState = state;
		nd.procDefMajorVersion = majorVer;
		nd.procDefMinorVersion = minorVer;

		ni.data = nd;
		// Empty until conversion succeeds; any IOException from converting or pushing becomes
		// 10213.
		ni.serializedData = new byte[ 0];

		try
		{
			ni.serializedData = PDNotificationData.convertToByteArray( nd);
			svcs.nm.push( ni);
		} catch (IOException io)
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.DELETE_PUBLISHED_TEMPLATE_FAILED, io);
			dLog.prn( DebugLog.ERR, "procDefNotification: " + sof);
			throw sof;
		}
	}

	/**
	 * Pushes the sequence id notification of a process definition: the sessions drop their copy of
	 * it older than its sequence id.
	 */
	protected void procDefSequenceNotification( int eventType, ProcessDefinitionStruct procDefs) throws IOException, ServerOperationFailed
	{
		NotificationInfo sqni = new NotificationInfo();
		SQNotificationData sqnd = new SQNotificationData();
		sqnd.eventType = eventType;
		sqnd.eventClass = NotificationClassEnum.SequenceId.value();
		sqnd.procDefId = procDefs.processDefinitionId;
		sqnd.sequenceId = procDefs.sequenceId;
		sqnd.objectType = NotificationClassEnum.ProcessDefinition.value();
		sqni.data=sqnd;
		sqni.serializedData=new byte[0];
		sqni.serializedData=SQNotificationData.convertToByteArray(sqnd);
		svcs.nm.push(sqni);
	}

	/**
	 * Checks if user is process owner or TWF Admin.
	 */
	protected boolean isProcessOwnerOrAdmin( String user, String ownerCSList, long procInstId) throws RemoteException, ServerOperationFailed
	{
		boolean isOwnerOrAdmin = false;
		// Commas and whitespace both separate owner names.
		StringTokenizer st = new StringTokenizer( ownerCSList, ", \t\n\r\f");
		// The loop body is the following if statement alone; matching ignores case.
		while(st.hasMoreTokens())

		if(st.nextToken().equalsIgnoreCase( user))
		{
			isOwnerOrAdmin /*result*/ = true;
			break;
		}

		if( !isOwnerOrAdmin)
		{
			try
			{
				// The admin role is looked up only when the user is not among the owners; any
				// lookup failure is reported as 10603.
				String [] adminUsers = svcs.dirSession.getUserList( SystemEnvironment.vTWFAdminRole, procInstId);
				for( int i=0; i < adminUsers.length; i++)
					if( adminUsers[i].equalsIgnoreCase( user))
					{ isOwnerOrAdmin /*result*/ = true; break;}
			} catch( Exception e)
			{
				ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_GET_PROCESS_ROLE_MEMBERS, e);
				dLog.prn( DebugLog.ERR, "isProcessOwnerOrAdmin: " + sof);
				throw sof;
			}
		}
		return isOwnerOrAdmin;
	}

	/**
	 * Destroy the UserAgent
	 * @throws RemoteException
	 */
	public void logout() throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( DebugLog.AUDIT, "logout()");
		try
		{
			// Returns false for a client already removed, so a repeated logout does not release or
			// destroy anything twice.
			boolean deleted = svcs.au.deleteClient( DDAdapterClientID);
			if( deleted) // Prevent delete unknown user objects, if the foreign client try to logout more than one times accidentally.
			{
				releaseResources();
				TransportFactory.destroyUserAgent( this);
				svcs.ddFramework.logout( DDAdapterClientID);
			}
		} catch( DdfOperationFailed ddf)
		{
			dLog.prn( DebugLog.ERR, "logout: " + ddf);
		}
	}

	/**
	 * Get a range of unique IDs
	 *
	 * @param dbObjectType
	 *            The object for which you want the IDs
	 * @param numberOfId
	 *            The number of IDs you want
	 * @return The range of ids
	 * @throws ServerOperationFailed
	 * @throws RemoteException
	 */
	public com.belnonex.iflow.common.ObjectIDRange getObjectIDRange( DbObjectTypeEnum dbObjectType, int numberOfId) throws RemoteException, ServerOperationFailed
	{
		// No trace and no authenticate call here, unlike the other interface methods.
		return svcs.getObjectIDFactory().getObjectIDRange( dbObjectType, numberOfId);
	}


	/**
	 * Get access to a process definition for editing
	 * @param processDefinitionId
	 * @return state (see ProcessDefinitionStatesEnum)
	 * @throws RemoteException
	 */
	public int pdEdit( long processDefinitionId, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( DebugLog.AUDIT, "pdEdit(" + processDefinitionId + ")");
		authenticate( _clientContext, "pdEdit");

		TWFProcessDefinition procDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, processDefinitionId, _clientContext);
		// Returns the definition's state as reported by edit.
		return procDef.edit( _clientContext);
	}

	/**
	 * Alert checkAccess of the definition AccessController
	 * @param procDefStruct
	 * @return boolean
	 * @throws RemoteException
	 */
	public boolean checkAccessPermission( ProcessDefinitionStruct procDefStruct, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( DebugLog.AUDIT, "checkAccessPermission()");
		authenticate( _clientContext, "checkAccessPermission");

		return TWFProcessDefinitionImpl.checkAccessPermission( svcs, procDefStruct, _clientContext);
	}

	/**
	 * Get ids of all process instances that exist for a particular process definition id.
	 * @param procDefId a process definition Id for which process instance ids are required
	 * @throws RemoteException in case of communication error
	 * @throws ServerOperationFailed other error.
	 */
	public long[] getProcInstsIdsForProcDef(long procDefId, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( DebugLog.AUDIT, "getProcInstsIdsForProcDef( " + procDefId + " )");
		authenticate( _clientContext, "getProcInstsIdsForProcDef");
		DbConnection dbConn = null;
		try
		{
			try
			{
				dbConn = svcs.dbAdapter.getConnection();
				// The result is computed before finally releases the connection; a release failure
				// throws 10434 in place of the result.
				return dbConn.getProcInstIdsForProcDef(procDefId);
			} catch (DbOperationFailed e)
			{
				// Only the id goes into the error; the DbOperationFailed itself is not attached.
				ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.COULD_NOT_GET_PROCESS_INSTANCE_DETAILS, " procDefId : " + procDefId);
				dLog.prn( DebugLog.ERR, "getProcInstsIdsForProcDef: " + sof);
				throw sof;
			}
		} finally
		{
			try { if( dbConn != null) { svcs.dbAdapter.releaseConnection( dbConn); dbConn = null; }} catch (DbOperationFailed ex) {ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.DATABASE_UPDATE_FAILED, ex); dLog.prn( DebugLog.ERR, "getWorkItem: " + sof); throw sof;}
		}
	}

	/**
	 * Mark Process as Error -> the process will be terminated by the generic Process.
	 * Only the process owner or an admin user may do this.
	 * @param procInstId the process instance Id to mark as error
	 * @param reason the reason for marking the instance as error
	 * @param notUsed not used
	 * @return ProcessInstanceStruct with detailed information
	 * @throws RemoteException in case of communication error
	 * @throws ServerOperationFailed other error.
	 */
	public ProcessInstanceStruct markProcessAsError(long procInstId, String reason, String notUsed) throws RemoteException, ServerOperationFailed 
	{
		if( traceAllInterfaceCalls) dLog.prn( DebugLog.AUDIT, "markProcessAsError( " + procInstId + " )");
		authenticate( _clientContext, "markProcessAsError");
		DbConnection dbConn = null;
		try
		{
			try
			{
				ProcessInstanceStruct ci;
				TWFProcessInstance ti = (TWFProcessInstance) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessInstanceElement, procInstId, _clientContext);
				ci = ti.getAllDetails( _clientContext);
				// -----------------------------------------------------------------------
				// Check if this user is a process owner or a TWF admin
				// -----------------------------------------------------------------------
				if( isProcessOwnerOrAdmin( userName, ci.owners, procInstId))
				{
					// Parse the consumer id from the reason, if possible
					long consumerId = -1;
					try
					{
						// Takes the text from index 6 up to the first ')', so "abcde(42) text"
						// gives 42. A null reason, a missing ')' or a non-numeric part leaves -1.
						consumerId = Long.parseLong(reason.substring( 6, reason.indexOf( ")")));
					} catch (Exception e) {consumerId = -1;}
					// -----------------------------------------------------------------------------------------
					// Prepare entry in history and terminate this instance by the generic process!
					// -----------------------------------------------------------------------------------------
					TWFEvent evt = new TWFEvent();
					evt.historyId = svcs.getObjectIDFactory().getDBObjectID(DbObjectTypeEnum.History);
					evt.eventType = "__Terminate";
					evt.eventCode = WFElement.DEFAULT_EVENT_CODE;
					evt.eventData = WFElement.DEFAULT_BINARY_DATA;
					evt.timeStamp = new Date().getTime();
					evt.responsible = "__process";
					// Marked as handled when written, so the termination below works from this
					// row.
					evt.isHandled = EventHandledTypeEnum._RecordOnly;
					evt.producerType = WFElement.METATYPE_PROCESS;
					evt.producerId = procInstId;
					evt.consumerType = WFElement.METATYPE_PROCESS;
					evt.consumerId = consumerId;
					evt.processInstanceId = procInstId;
					// Must run before getDBObj so the stored history row holds the fields set
					// above.
					evt.updateDBObj();
					dbConn = svcs.dbAdapter.getConnection();
					// The history row is written before terminate is called, on a connection
					// released in finally.
					dbConn.createHistory( evt.getDBObj());

					// No client context exists for the generic process, so 0 is passed.
					ProcessType pt = svcs.fe.getProcessTypeObject( 0);					/* no context available->0 */
					pt.terminate( evt, reason);

					// Re-read after termination so the returned struct shows the new state.
					ci = ti.getAllDetails( _clientContext);
				} else throw new ServerOperationFailed( ErrorMessage.UNABLE_TO_ABORT_THE_PROCESS, Long.toString(procInstId) + " Mot a owner or admin user");
				return( ci);
			} catch (Exception e)
			{
				dLog.prn( DebugLog.ERR, "*****MarkProcessError ERROR***************");
				dLog.prn( e);
				ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.UNABLE_TO_ABORT_THE_PROCESS, e, Long.toString(procInstId));
				dLog.prn( DebugLog.ERR, "markProcessAsError: " + sof);
				throw sof;
			}
		} finally
		{
			try { if( dbConn != null) { svcs.dbAdapter.releaseConnection( dbConn); dbConn = null; }} catch (DbOperationFailed ex) {ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.DATABASE_UPDATE_FAILED, ex); dLog.prn( DebugLog.ERR, "markProcessAsError: " + sof); throw sof;}
		}
	}

	/**
	 * @param pdId
	 * @return boolean locked or not locked
	 * @throws RemoteException
	 */
	public boolean pdIsLockedForEdit( long pdId, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( DebugLog.AUDIT, "pdIsLockedForEdit(" + pdId + ")");
		authenticate( _clientContext, "pdIsLockedForEdit");

		TWFProcessDefinition procDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, pdId, _clientContext);
		return procDef.isLockedForEdit( _clientContext);
	}

	/**
	 * Cancel/Release access to a process definition
	 * @param processDefinitionId
	 * @throws RemoteException
	 */
	public void pdCancel( long processDefinitionId, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( DebugLog.AUDIT, "pdCancel(" + processDefinitionId + ")");
		authenticate( _clientContext, "pdCancel");

		TWFProcessDefinition procDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, processDefinitionId, _clientContext);
		procDef.cancel( _clientContext);
	}

	/**
	 * Commit modifications done to a process definition and delete its closed process instances
	 * @param processDefinitionId
	 * @throws RemoteException
	 */
	public ProcessDefinitionStruct pdCommit( long processDefinitionId, ProcessDefinitionStruct procDefStruct, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( DebugLog.AUDIT, "pdCommit(" + processDefinitionId + ")");
		authenticate( _clientContext, "pdCommit");

		TWFProcessDefinition procDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, processDefinitionId, _clientContext);
		// The commit runs outside the try, so its failure propagates unchanged and no instances
		// are deleted.
		ProcessDefinitionStruct procDefStr = procDef.commit(procDefStruct, _clientContext);

		DbConnection dbConn = null;
		try
		{
			// as publishing does: the sessions drop their copies read before the commit, open plan lists are told
			procDefNotification( NotificationTypeEnum.Modify.value(), processDefinitionId, procDefStr.label, procDefStr.owner, procDefStr.state, procDefStr.majorVersion, procDefStr.minorVersion);
			procDefSequenceNotification( NotificationTypeEnum.Modify.value(), procDefStr);
			dbConn = svcs.dbAdapter.getConnection();
			long [] procInsts = getClosedProcessIds( processDefinitionId, null, dbConn);
			// Released before the loop so no connection is held while each instance is deleted.
			svcs.dbAdapter.releaseConnection( dbConn);
			dbConn = null;
			for( int i = 0; i < procInsts.length; i++)
			{
				// A failure part way leaves earlier deletions and the commit in place and is
				// reported as 10007.
				deleteProcessInstance( procInsts[ i], false, _clientContext);
			}
			return procDefStr;
		} catch( Exception e)
		{
			try { if( dbConn != null) {svcs.dbAdapter.releaseConnection( dbConn); } dbConn = null;} catch (DbOperationFailed db) { dLog.prn( DebugLog.ERR, "pdCommit: " + db); }
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.SAVE_FAILED, e);
			dLog.prn( DebugLog.ERR, "pdCommit: " + sof);
			throw sof;
		}
	}

/*************************************************************************************
 *                            Process Instance Operations                            *
 *************************************************************************************/

	/**
	* <br>Method Domain  : Process Instance <br>
	* Delete process instance.<br><br>
	*
	* @param procInstId The id of a ProcessInstance object (PI) that is to be deleted
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
  public void deleteProcessInstance(long procInstId, ProcessInstanceStruct pis, String notUsed)
         throws RemoteException, ServerOperationFailed{
    // Both public overloads ignore their trailing arguments, including pis, and always request the
    // owner or administrator check.
    deleteProcessInstance(procInstId, true, _clientContext);
  }

  /**
   * <br>Method Domain  : Process Instance <br>
   * Delete a process instance.<br><br>
   *
   * @param procInstId The id of a ProcessInstance object (PI) that is to be deleted
   * @exception RemoteException if there is a network communications problem
   * @exception ServerOperationFailed if there is a runtime communications problem
   */
  public void deleteProcessInstance(long procInstId, String notUsed)
     	throws RemoteException, ServerOperationFailed{
    deleteProcessInstance(procInstId, true, _clientContext);
  }
    
  private void deleteProcessInstance(long procInstId, boolean securityCheckRequired, String notUsed)
      throws RemoteException, ServerOperationFailed {

    // Sends a delete notification for each work item of the process instance,
    // one for the process instance itself and one for its sequence ID.

    if (DebugLog.TRACE_INF)
      dLog.prn("deleteProcessInstance(procInstId = "+procInstId+" )");

    DbConnection dbConn = null;
    ProcessInstanceStruct procInstStruct = null;

    try {
      // The instance, its details and its definition are all read before anything is deleted,
      // because the notifications and the state test below still need them after the delete.
      TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, _clientContext);
      
      procInstStruct = procInst.getAllDetails(_clientContext);
      
      ProcessDefinitionStruct procDefStruct = procInst.getProcessDefinitionDetails();
      

      // The check compares the userName field with the owners of the loaded instance. It runs
      // before a connection is taken, so a refusal leaves nothing to release.
      if(securityCheckRequired && !isProcessOwnerOrAdmin(userName, procInstStruct.owners, procInstId))
      {
        throw new ServerOperationFailed(ErrorMessage.DELETE_PROCESS_FAILED_NOT_OWNER_OR_ADMIN, Long.toString(procInstId));
      }

      //get a connection
      dbConn = svcs.dbAdapter.getConnection();

      // collect the work items of the active activities before the instance is deleted
      long [] actIds = null;
      // Work items are read while the instance still exists in the database, because the
      // notifications sent after the delete need their ids, labels and states. Example: two active
      // activities with three and one responsibles give four work items, so the method pushes four
      // work item notifications, one process instance notification and one sequence ID
      // notification, six in all.
      Vector processWorkItemsVect = new Vector();
      actIds = procInst.getActiveActivities();

      for (int i = 0; i < actIds.length; i++) {

        String[] responsibles = dbConn.getActivityResponsibles(actIds[i]);

        for (int j = 0; j < responsibles.length; j++) {
          WorkItemStruct wis = dbConn.getWorkItem(actIds[i], responsibles[j]);
          processWorkItemsVect.addElement(wis);
        }
      }

      // delete pi from db
      dbConn.deleteProcessInstance(procInstStruct.processInstanceId);
      
      // The connection is released before any notification is pushed and then set to null, so a
      // failure in the later steps does not make the catch block release it a second time.
      svcs.dbAdapter.releaseConnection(dbConn);
      dbConn = null;
      // end delete pi from db

      NotificationInfo ni = null;
      WINotificationData nd = null;

      // Notifications go out in a fixed order: work items first, then the process instance, then
      // its sequence ID. Each work item notification takes its own time stamp.
      for(int m=0; m<processWorkItemsVect.size(); m++){

        WorkItemStruct ws = (WorkItemStruct)processWorkItemsVect.elementAt(m);

        ni = new NotificationInfo();
        nd = new WINotificationData();

        nd.eventType = NotificationTypeEnum.Delete.value();
        nd.eventClass = NotificationClassEnum.WorkItem.value();

        nd.activityInstanceId = ws.activityInstanceId;
        // This field takes the caller's id, while the database delete and the other notifications
        // use the id read from the loaded instance.
        nd.processInstanceId = procInstId;
        nd.workItemId = ws.workItemId;
        nd.activityLabel = ws.label;
        nd.processInstanceLabel = procInstStruct.label;
        nd.timeStamp = System.currentTimeMillis();
        nd.responsible = ws.responsible;
        nd.workItemState = ws.state;
        nd.templateIdentifier = ws.templateIdentifier;
        nd.processDefinitionLabel = ws.processDefinitionLabel;

        ni.data = nd;
        ni.serializedData=new byte[0];
        ni.serializedData = WINotificationData.convertToByteArray(nd);

        this.svcs.nm.push(ni);
      }

      ni = new NotificationInfo();
      PINotificationData pind = new PINotificationData();

      pind.eventType = NotificationTypeEnum.Delete.value();
      pind.eventClass = NotificationClassEnum.ProcessInstance.value();

      pind.procInstId=procInstStruct.processInstanceId;
      pind.procInstLabel=procInstStruct.label;
      pind.procInstOwner=procInstStruct.owners;
      pind.procInstState=procInstStruct.state;
      pind.procInstInitiator=procInstStruct.initiator;
      pind.priority=procInstStruct.priority;
      ni.data = pind;
      ni.serializedData=new byte[0];
      ni.serializedData = PINotificationData.convertToByteArray(pind);

      this.svcs.nm.push(ni);

      //Now remove the deleted process instance from the TWF env.
      svcs.lc.removeTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstStruct.processInstanceId);

      // The process definition is deleted together with the instance only when its state is 2. If
      // that delete fails, the instance is already gone from the database and the environment, the
      // sequence ID notification is not sent, and the caller gets 10407.
      if (procDefStruct.state == ProcessDefinitionStatesEnum._Private)
         deleteProcessDefinition(procDefStruct.processDefinitionId, this._clientContext);
      
      //----------------------------------------------------------
      // Sequence ID delete notification
      //----------------------------------------------------------

      NotificationInfo sqni = new NotificationInfo();
      SQNotificationData sqnd = new SQNotificationData();

      sqnd.eventType = NotificationTypeEnum.Delete.value();
      sqnd.eventClass = NotificationClassEnum.SequenceId.value();

      sqnd.procInstId=procInstStruct.processInstanceId;
      sqnd.sequenceId=procInstStruct.sequenceId;
      // The object type marks the sequence ID as belonging to a process instance.
      sqnd.objectType=NotificationClassEnum.ProcessInstance.value();

      sqni.data = sqnd;
      sqni.serializedData=new byte[0];
      sqni.serializedData = SQNotificationData.convertToByteArray(sqnd);

      this.svcs.nm.push(sqni);
    }catch (Exception e) {
      try{
        // Only a connection still held is released here. A failure after the database delete
        // arrives with dbConn already null, and the delete itself is not undone.
        if (dbConn != null) {
					svcs.dbAdapter.releaseConnection(dbConn);
        }
        dbConn = null;
      }catch(Exception db){
      	dLog.prn(DebugLog.ERR,"deleteProcessInstance: "+db);
      }
      
      // Every exception is wrapped as 10407, including the 10216 thrown by the owner check, which
      // then travels only as the cause.
      ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DELETE_PROCESS_FAILED, e, Long.toString(procInstId));
      dLog.prn(DebugLog.ERR,"deleteProcessInstance: "+sof);
      throw sof;
    }
  }

	/**
	* <br>Method Domain  : Process Definition <br>
	* <br>Create a new process instance given a template.<br><br>
	*
	* @param procDefId Identifies a ProcessDefinition object (PD)
  * @return long the id of a new ProcessInstance object (PI) based on the PD
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
  public long pdCreateProcess(long procDefId, String notUsed)throws RemoteException, ServerOperationFailed
  {
    if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"pdCreateProcess("+procDefId+")");

    authenticate(_clientContext,"pdCreateProcess");
    checkMaxEvents("pdCreateProcess");

    DbConnection dbConn = null;
    try
    {
      dbConn = this.svcs.dbAdapter.getConnection();
       // The transaction is opened before the definition is loaded and validated, so every failure
       // from here on goes through the rollback in the catch block.
       dbConn.beginTransaction();
      TWFProcessDefinition procDef = (TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, procDefId, this._clientContext);
      // validate the process definition before creating an instance of it
      String errMsg = validateProcessDefinition(procDef.getAllDetails(), null);
      // An empty message means the definition passed validation, and any text is sent back as
      // 18828. Because this throw happens inside the try, the catch rolls the transaction back and
      // the caller receives 10401 with the 18828 as its cause.
      if (errMsg.length() > 0)
      {
        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.VALIDATE_PLAN_FAILED, errMsg);
        dLog.prn(DebugLog.ERR, "UserAgentImpl.pdCreateProcess: "+sof);        
        throw sof;
      }

      TWFProcessInstance procInst = procDef.createProcess(this._clientContext);
      long processInstanceId = procInst.getAllDetails(this._clientContext).processInstanceId;
         
      //Commit the transaction
      dbConn.commitTransaction();
      // The connection is released only after the commit. dbConn is set to null so the catch block
      // neither rolls back nor releases it again.
      svcs.releaseConnectionLogErrors(dbConn);
      dbConn=null;
      
      return processInstanceId;
    }
    catch(Exception e)
    {
      try
      {
        if(dbConn!=null)
        {
          dbConn.rollbackTransaction();
          svcs.releaseConnectionLogErrors(dbConn);
          dbConn=null;
        }
      }
      catch(DbOperationFailed ex)
      {
      	dLog.prn(DebugLog.ERR,"pdCreateProcess: "+ex);
      }
      dLog.prn(DebugLog.ERR,"pdCreateProcess: "+e);
      throw new ServerOperationFailed(ErrorMessage.CREATE_PROCESS_FAILED, e);
    }
  }

	/**
	* <br>Method Domain  : Process Definition <br>
	* Start a new process instance using a process definition id<br><br> 
	* This method creates the process instance with its data and starts it.
	*
	* @param processDefinitionId Identifies a ProcessDefinition object (PD)
	* @param avl attribute values of the new process instance
	* @param dataSetAvl data set values of the new process instance
	* @param attachments attachments of the new process instance
  * @return long the id of a new ProcessInstance object (PI) based on the PD
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
  public long pdStartNewProcessWithData(long processDefinitionId, ProcessInstanceAVLElement[] avl, NameValueStruct[] dataSetAvl,
    NameValueStruct[] attachments, String notUsed)
    throws RemoteException, ServerOperationFailed
  {
    if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"pdStartNewProcessWithData("+processDefinitionId+")");
    authenticate(_clientContext,"pdStartNewProcessWithData");
    checkMaxEvents("pdStartNewProcessWithData");
    
    TWFProcessDefinition procDef = (TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, processDefinitionId, this._clientContext);
    // validate the process definition before starting an instance of it
    String errMsg = validateProcessDefinition(procDef.getAllDetails(), null);
    // Validation runs outside the try, so a 18828 reaches the caller unchanged and the cleanup in
    // the catch block is not attempted.
    if (errMsg.length() > 0)
    {
      ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.VALIDATE_PLAN_FAILED, errMsg);
      dLog.prn(DebugLog.ERR, "UserAgentImpl.pdStartNewProcessWithData: "+sof);        
      throw sof;
    }

    BaseProcessInstanceIntf procInst = null;
    try {
    	
    	procInst = procDef.startNewProcessWithData(avl,dataSetAvl,attachments,this._clientContext);
    	
    } catch(Exception e) {
    	try {
    	  svcs.lc.removeTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInst.getTWFElementId());
    	} catch(Exception e1) {
    		// cleanup failures are ignored
    	}
    	// RemoteException and ServerOperationFailed are rethrown as they are, keeping their own
    	// error codes. Any other exception is wrapped in a new ServerOperationFailed.
    	if(e instanceof RemoteException)
    		throw (RemoteException)e;
    	else if (e instanceof ServerOperationFailed)
    		throw (ServerOperationFailed)e;
    	else
    		throw new ServerOperationFailed(e);
    }
    return (procInst.getTWFElementId());
  }

	/**
	* <br>Method Domain  : Process Instance Editing <br>
	* <br>Request the edit data for a new or existing process instance.<br>
	* <br>Should always invoke Cancel Edit or a Commit Edit after invoking Edit
	*
	* @param piId Identifies a  ProcessInstance object (PI) to be edited
  * @return the result of the edit request on the process instance
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	* @see ProcessEditStruct
	*/
	public int  piEdit( long piId, String notUsed, boolean editProcess)throws RemoteException, ServerOperationFailed
	{					
		if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piEdit("+piId+")");	      

		authenticate(_clientContext,"piEdit");	      
    
		TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
		return procInst.edit(_clientContext, editProcess);
	}

	/**
	* <br>Method Domain  : Process Instance Editing <br>
	* <br>Check if a process instance is locked for edit.<br>
	*
	* @param piId Identifies a  ProcessInstance object (PI) 
  * @return boolean True if the process instance is currently locked for edit 
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
  public boolean piIsLockedForEdit( long piId, String notUsed)throws RemoteException, ServerOperationFailed
  {         
    if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piIsLockedForEdit("+piId+")");    
    authenticate(_clientContext,"piIsLockedForEdit");         
    
    TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    return procInst.isLockedForEdit(_clientContext);
  }

	/**
	* <br>Method Domain  : Process Instance Editing <br>
	* <br>Commit changes to a new or an existing process instance.<br><br> 
	*
	* @param piId Identifies a  ProcessInstance object (PI) 
	* @param piEditStruct ProcessEditStruct struct holding changes to the PI data. 
	* @see ProcessEditStruct
	* @see NameValueStruct
  * @return the details of the committed process instance
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
	public ProcessInstanceStruct piCommit( long piId, ProcessEditStruct piEditStruct
																	,String notUsed)throws RemoteException, ServerOperationFailed
  {
    if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "piCommit("+piId+")");

    authenticate(this._clientContext, "piCommit");

    // The process definition part is validated only when the edit carries one. Edits of instance
    // data alone skip validation.
    if (piEditStruct.procDefStruct != null)
    {
      // validate the edited process definition before committing
      String errMsg = validateProcessDefinition(piEditStruct.procDefStruct, null);
      if (errMsg.length() > 0)
      {
        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.VALIDATE_PLAN_FAILED, errMsg);
        dLog.prn(DebugLog.ERR, "UserAgentImpl.piCommit: "+sof);        
        throw sof;
      }
    }

    TWFProcessInstance procInst = (TWFProcessInstance)this.svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    return procInst.commit(piEditStruct, this._clientContext);
  }
 
	/**
	* <br>Method Domain  : Process Instance Editing <br>
	* <br>Commit changes after performing multiple edit on a new or existing process instance.<br><br> 
	*
	* @param piId Identifies a  ProcessInstance object (PI) 
	* @param piEditStruct ProcessEditStruct struct holding changes to the PI data. 
	* @see ProcessEditStruct
	* @see NameValueStruct
  * @return the details of the committed process instance
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
  public ProcessInstanceStruct piCommitForMulipleEdit( long piId, ProcessEditStruct piEditStruct
      ,String notUsed)throws RemoteException, ServerOperationFailed
    {
      if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "piCommitForMulipleEdit("+piId+")");

      authenticate(this._clientContext, "piCommitForMulipleEdit");

      TWFProcessInstance procInst = (TWFProcessInstance) svcs.lc.getTWFElement(
          TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);

      // Unlike piCommit, this path runs no process definition validation before the commit.
      return procInst.commitForMulipleEdit(piEditStruct, this._clientContext);
    }

	/**
	* <br>Method Domain  : Process Instance Editing <br>
	* <br>Cancel changes made to a process (edit mode should always be cancelled or committed).<br><br> 
	*
	* @param piId Identifies a  ProcessInstance object (PI) 
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
	public void piCancel( long piId, String notUsed, boolean cancelProcessDefEdit)throws RemoteException, ServerOperationFailed
	{						
		if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piCancel("+piId+")");	    	

		authenticate(_clientContext , "piCancel");

		TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
		procInst.cancel(_clientContext, cancelProcessDefEdit);
	}

/**
*Get all details of a PI .
*@param piId Identifies a ProcessInstance object (PI)
*@return ProcessInstanceStruct
*@throws RemoteException 
*@throws ServerOperationFailed 
*/
    public ProcessInstanceStruct piGetAllDetails(long piId, String notUsed)throws RemoteException, ServerOperationFailed
    {
      if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piGetAllDetails("+piId+")"); 

      authenticate(_clientContext, "piGetAllDetails");
      TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
      return procInst.getAllDetails(_clientContext);
    }    

/**
* Get an iterator over the history of a TWF PI.
* Each time a call to this method is made, a new iterator will be returned.  
* It is the callers responsibility for exhausting the iterator and remove it if history is no longer being requested
*                                                    
* @param  piId the given process instance id                                                                           
* @return the id of the history iterator                                
* @throws RemoteException
* @throws ServerOperationFailed
*/
    public long piGetHistory( long piId, String notUsed) throws RemoteException, ServerOperationFailed 
    {
      if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piGetHistory("+piId+")");

      authenticate(_clientContext, "piGetHistory");
      TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
      TWFElementIterator piEi = procInst.getHistory(_clientContext);
      // Each call registers a new iterator in the iterators table under its object id. The entry
      // stays until the caller removes it, so history that is never exhausted or removed keeps its
      // iterator held. An iterator whose id is already a key replaces the earlier entry.
      this.iterators.put(new Long(piEi.getObjectId()),piEi);
      return piEi.getObjectId();
    }      

	/**
	* <br>Method Domain  : Process Instance <br> 
	* <br>Run a process instance.<br>
	* <br><br>
	*
	* @param piId Identifies ProcessInstance object (PI) to be run
	* @exception RemoteException
	* @exception ServerOperationFailed
	*/
	public void piStart( long piId, String notUsed) throws RemoteException, ServerOperationFailed
	{           
	  if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piStart("+piId+")");	    
    authenticate(_clientContext,"piStart");
    checkMaxEvents("piStart");
    
    TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    procInst.start(_clientContext);
	}


	/**
	* <br>Method Domain  : Process Instance <br>
  *<br>Abort a process instance.<br>
	* 
	* @param piId Identifies a ProcessInstance object (PI)
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
	public void piAbort( long piId, String notUsed) throws RemoteException, ServerOperationFailed
  {
    if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piAbort("+piId+")");	    
    authenticate(_clientContext,"piAbort");         
    
    TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    procInst.abort(_clientContext);
  }

	/**
	* <br>Method Domain  : Process Instance <br>
  * Suspend a process instance.
	* 
	* @param piId Identifies a ProcessInstance object (PI)
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
	public void piSuspend( long piId, String notUsed) throws RemoteException, ServerOperationFailed
  {
    if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piSuspend("+piId+")"); 
    authenticate(_clientContext,"piSuspend");        
    
    TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    procInst.suspend(_clientContext);
  }


	/**
	* <br>Method Domain  : Process Instance <br>
  * Resume a process instance which was suspended.
	* 
	* @param piId Identifies a ProcessInstance object (PI)
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
	public void piResume( long piId, String notUsed) throws RemoteException, ServerOperationFailed
  {
    if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piResume("+piId+")");	    	
    authenticate(_clientContext,"piResume");        
    
    TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    procInst.resume(_clientContext);  
  }


    /**
    * <br>Method Domain	: Process Instance <br> 
    * <br>Make a choice on a work item of a process instance.
    * <br><br>
    *
    *<br>@param piId Identifies a ProcessInstance object (PI)
    *<br>@param wid Identifies the work item on which the choice is made
    *<br>@param arrowId Identifies the arrow of the chosen path
    *<br>@param duration duration passed on to the process instance
    *<br>@throws RemoteException 
    *<br>@throws ServerOperationFailed 
    */
    public void piMakeChoice( long piId, long wid, long arrowId, String notUsed, long duration)throws RemoteException, ServerOperationFailed	{

      if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piMakeChoice("+piId+","+wid+","+arrowId+")");


      authenticate(_clientContext,"piMakeChoice");    
  		checkMaxEvents( "piMakeChoice");
      
      TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
      procInst.makeChoice(wid, arrowId, _clientContext, duration);
    }
    
    /**
    *<br>Method Domain	: Work Items <br> 
    *<br>Mark a work item as read.
    * <br><br>
    *
    * <br>@param piId Identifies a ProcessInstance object (PI)
    * <br>@param workItemId Identifies workitem to be marked as read
    * <br>@exception RemoteException 
    * <br>@exception ServerOperationFailed 
    */
    public void piMarkWorkItemRead(long piId, long workItemId, String notUsed)throws RemoteException, ServerOperationFailed{

      if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piMarkWorkItemRead("+piId+","+workItemId+")");

      authenticate(_clientContext,"piMarkWorkItemRead");        
      
      TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
      procInst.markWorkItemRead(workItemId, _clientContext);
    }

    	/**
    	*<br>Method Domain	: Work Items <br> 
    	*<br>Sub-processes a work item into a subprocess
    	* <br><br>
      *@exception ServerOperationFailed 
    	*/    
      public long piSubProcessWorkItem(long procInstId, long subProcessDefinitionId, long activityInstanceId, MapElement[] compositActTemplateAndProcDefRefs, String notUsed)
        throws RemoteException, ServerOperationFailed{

        if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piSubProcessWorkItem("+procInstId+","+subProcessDefinitionId+","+activityInstanceId+")");

        authenticate(_clientContext,"piSubProcessWorkItem");        
        
        TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, this._clientContext);
        return procInst.subProcessWorkItem(subProcessDefinitionId, activityInstanceId, compositActTemplateAndProcDefRefs, this._clientContext);
      }
    	 	
    	/**
      *<br>Method Domain	: Work Items <br> 
      * Suspend a work item.
      * <br><br>
      * <br>@param workItemId Identifies the work item to suspend
      * <br>@exception ServerOperationFailed 
    	*/    
      public void piSuspendWorkItem(long procInstId, long workItemId, String notUsed)
        throws RemoteException, ServerOperationFailed{

        if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piSuspendWorkItem("+procInstId+","+workItemId+")");

        authenticate(_clientContext,"piSuspendWorkItem");        
        
        TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, this._clientContext);
        procInst.suspendWorkItem(workItemId, _clientContext);
      }
     	    
    	/**
    	*<br>Method Domain	: Work Items <br> 
    	* Resume a work item.
    	* <br><br>
    	* <br>@param workItemId Identifies the work item to resume
    	*<br>@exception RemoteException
    	*<br>@exception ServerOperationFailed 
    	*/    
      public void piResumeWorkItem(long procInstId, long workItemId, String notUsed)
        throws RemoteException, ServerOperationFailed{

        if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piResumeWorkItem("+procInstId+","+workItemId+")");
        
        authenticate(_clientContext,"piResumeWorkItem");        
        
        TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, this._clientContext);
        procInst.resumeWorkItem(workItemId, _clientContext);
      }

    	/**
    	*<br>Method Domain	: Work Items <br> 
    	*  Accept a work item.
    	* <br><br>
    	*<br>@param workItemId Identifies the work item to accept
    	*<br>@exception RemoteException
    	*<br>@exception ServerOperationFailed 
    	*/    
      public void piAcceptWorkItem(long procInstId, long workItemId, String notUsed) 
        throws RemoteException, ServerOperationFailed{

        if(traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piAcceptWorkItem("+procInstId+","+workItemId+")");
        
        authenticate(_clientContext,"piAcceptWorkItem");        
        
        TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, this._clientContext);
        procInst.acceptWorkItem(workItemId, _clientContext);
      }

    //----------------- PROCESS INSTANCE --------------------------

	/**
	* Decline to process specific work item.
	* @param piId - Process instance id.
	* @param workItemId - Work item id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piDeclineWorkItem(long piId, long workItemId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piDeclineWorkItem(" + piId + "," + workItemId + ")" );
		authenticate(_clientContext, "piDeclineWorkItem");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.declineWorkItem( workItemId, _clientContext );		
	}

	/**
	* Reassign work item to a specific set of assignees.
	* @param piId - Process instance id.
	* @param activityInstanceId - Activity instance id.
	* @param reassignSet - A set of users
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piReassign(long piId, long activityInstanceId, String reassignSet, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piReassign(" + piId + "," + activityInstanceId + ")" );
		authenticate(_clientContext, "piReassign");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.reassign( activityInstanceId, Util.convertToStringArray(reassignSet), _clientContext );
	}



	/**
	* Reassign work item to a specific set of assignees.
	* @param piId - Process instance id.
	* @param nodeId - Activity instance id.
	* @param reassignSet - A set of users
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/

	public void piReassign(
		long piId,
		long nodeId,
		String[] reassignSet,
		String a_clientContext)
		throws RemoteException, ServerOperationFailed
	{
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst =
			(com.belnonex.iflow.server.intf.TWFProcessInstance) svcs.lc.getTWFElement(
				TWFElementTypeEnum.ProcessInstanceElement,
				piId,
				_clientContext);
		procInst.reassign(nodeId, reassignSet, _clientContext);
	}

	/**
	* Get Process instance attachments.
	* @param piId - Process instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public NameValueStruct[] piGetAttachments(long piId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piGetAttachments(" + piId + ")" );
		authenticate(_clientContext, "piGetAttachments");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		return procInst.getAttachments( _clientContext );
	}

	
	/**
	* Edit process instance for runtime changes.
	* @param piId - Process instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public int piEditForEnactment( long piId, String a_clientContext ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piEditForEnactment("+piId+")" );
		authenticate(_clientContext, "piEditForEnactment");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		return procInst.editForEnactment( _clientContext );
	}
	
	/**
	* Commit the runtime changes made to a process instance.
	* Errors during the commit are logged and null is returned.
	* @param piId - Process instance id.
	* @param a_clientContext - not used
    * @param pes - Process Edit Structure
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public ProcessInstanceStruct piCommitEditForEnactment( long piId, String a_clientContext, ProcessEditStruct pes ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piCommitEditForEnactment("+piId+")" );
		authenticate(_clientContext, "piCommitEditForEnactment");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		ProcessInstanceStruct pis = null;
		try {
			pis = procInst.commitEditForEnactment( _clientContext, pes );
		} catch (Exception e) {
			dLog.prn (DebugLog.ERR,"*****ERROR***************");
			dLog.prn (e);
		}
		return pis;
	}
	
	
	/**
	* Cancel the runtime editing of a process instance.
	* @param piId - Process instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piCancelEditForEnactment( long piId, String a_clientContext ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piCancelEditForEnactment("+piId+")" );
		authenticate(_clientContext, "piCancelEditForEnactment");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.cancelEditForEnactment( _clientContext );
	}

	/**
	* Activate / Deactivate node.
	* @param piId - Process instance id.
	* @param activateDeactivateStruct - activation structure from the client
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see ActDeactStateStruct
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piActivateDeactivateNode( long piId, ActDeactStateStruct activateDeactivateStruct ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piActivateDeactivateNode("+piId+")" );
		authenticate(_clientContext, "piActivateDeactivateNode");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.activateDeactivateNode( activateDeactivateStruct, _clientContext );
	}

	/**
	* Get the outstanding history events of a process instance.
	* @param piId - Process instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see HistoryStruct
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public HistoryStruct[] piGetOutStandingEvents( long piId, String a_clientContext ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piGetOutStandingEvents("+piId+")" );
		authenticate( _clientContext, "piGetOutStandingEvents" );
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext );
		return procInst.getOutStandingEvents( _clientContext );
	}

	/**
	* Get Process Instance Timers.
	* @param instanceId - Process instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see TimerStatusAtt
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public TimerStatusAtt[] piGetProcessTimers(long instanceId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piGetProcessTimers(" + instanceId + ")" );
		authenticate(_clientContext, "piGetProcessTimers");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, instanceId, _clientContext);
		return procInst.getProcessTimers( _clientContext );
	}	

	/**
	* Get Process Instance Activity Timers.
	* @param piId - Process instance id.
	* @param activityInstanceId - Activity instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see TimerStatusAtt
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public TimerStatusAtt[] piGetActivityTimers(long piId, long activityInstanceId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piGetActivityTimers(" + piId + "," + activityInstanceId + ")" );
		authenticate(_clientContext, "piGetActivityTimers");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		return procInst.getActivityTimers(activityInstanceId, _clientContext );
	}	

	/**
	* Delete a process timer instance.
	* @param piId - Process instance id.
	* @param timerInstanceId - Timer instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piDeleteProcessTimerInstance(long piId, long timerInstanceId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piDeleteProcessTimerInstance(" + piId + "," + timerInstanceId+ ")" );
		authenticate(_clientContext, "piDeleteProcessTimerInstance");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.deleteProcessTimerInstance( timerInstanceId, _clientContext );
	}
	
	/**
	* Delete an activity timer.
	* @param piId - Process instance id.
	* @param activityDefinitionId - Activity definition id.
	* @param timerDefinitionId - Timer definition id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piDeleteActivityTimer(long piId, long activityDefinitionId, long timerDefinitionId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piDeleteActivityTimer(" + piId + "," + activityDefinitionId+ "," + timerDefinitionId +")" );
		authenticate(_clientContext, "piDeleteActivityTimer");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.deleteActivityTimer( activityDefinitionId, timerDefinitionId, _clientContext );
	}

	/**
	* Delete a process timer.
	* @param piId - Process instance id.
	* @param timerDefinitionId - Timer definition id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piDeleteProcessTimer(long piId, long timerDefinitionId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piDeleteProcessTimer(" + piId + "," + timerDefinitionId +")" );
		authenticate(_clientContext, "piDeleteProcessTimer");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.deleteProcessTimer( timerDefinitionId, _clientContext );
	}

	/**
	* Record work time for an activity of a process.
	* @param piId - Process instance id.
	* @param activityInstanceId - Activity instance id.
	* @param a_clientContext - not used
	* @param workTime - time to record
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piRecodWorkTime(long piId, long activityInstanceId, String a_clientContext, long workTime ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piRecodWorkTime(" + piId + "," + activityInstanceId+ "," + workTime +")" );
		authenticate( _clientContext, "piRecodWorkTime" );
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext );
		procInst.recordWorkTime( activityInstanceId, _clientContext, workTime );
	}

	/**
	* Sub-process is completed.
	* @param piId - Process instance id.
	* @param activityInstanceId - Activity instance id in the parent process instance.
	* @param newStatus - New status
	* @param dataItemProperties - data passed back to the parent process.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piSubProcessCompleted(long piId, long activityInstanceId, String newStatus, Properties dataItemProperties, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piSubProcessCompleted(" + piId + "," + activityInstanceId+ "," + newStatus+ ")" );
		authenticate( _clientContext, "piSubProcessCompleted" );
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext );
		procInst.subProcessCompleted( activityInstanceId,  newStatus, dataItemProperties, _clientContext );
	}

	/**
	* Gets the sequence id of a process instance.
	* @param piId - Process instance id.
	* @return sequenceId of the process instance
	* @exception RemoteException - if RMI transport error occurs
	* @exception ServerOperationFailed - if the server cannot get the data .
	*/
	public int piGetSeqId( long piId ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( DebugLog.AUDIT, "piGetSeqId(" + piId + ")" );
		int seqId = -1;
		try
		{
			com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
				(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext );
			seqId = procInst.getAllDetails( _clientContext ).sequenceId;
		}
		catch( Exception e )
		{
			dLog.prn( DebugLog.ERR, "piGetSeqId : Error while while getting the sequence id for process :" + piId + " : "+ e.getMessage() );
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.UNABLE_TO_GET_ITERATOR_VALUES, e );
			throw sof;
		}
		return seqId;
	}

	private void authenticate( String a_clientContext, String callingMethod ) throws RemoteException, ServerOperationFailed
	{
		if( !svcs.au.authenticate( _clientContext ) )
		{ 
			String name = svcs.au.getClientLoginNameFromContext( _clientContext );
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.AUTHORIZATION_FAILED, name );
			if ( (name ==null) || (name.length() == 0) )
			{
				sof = new ServerOperationFailed(ErrorMessage.USER_NOT_LOGGED_IN, "no user session found");
			}
			dLog.prn(DebugLog.ERR, callingMethod+": "+sof);
			throw sof;
		}
	}

	/**
	 * estimateCount
	 * @param elementIteratorId
	 * @return approximate count of elements in the iterator.
	 * @throws ServerOperationFailed
	 */
	public int eiEstimateCount(long elementIteratorId) throws ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn("eiEstimateCount elementIteratorId="+elementIteratorId);
		try
		{
			TWFElementIterator ei = (TWFElementIterator)iterators.get(new Long(elementIteratorId));
			return ei.estimateCount();
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.ESTIMATE_COUNT_FAILED, e );
			dLog.prnEx( sof, "eiEstimateCount");
			throw sof;
		}
	}
	

	/**
	 * eiGetNextN
	 * @param objectId
	 * @param howMany
	 * @throws ServerOperationFailed
	 */
	public IteratorElement[] eiGetNextN( long objectId, long howMany ) throws ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn("eiGetNextN objectid="+objectId);
		try 
		{
			TWFElementIterator ei = (TWFElementIterator)iterators.get(new Long(objectId));
			return ei.getNextN( howMany );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e );
			dLog.prnEx( sof, "eiGetNextN");
			throw sof;
		}
	}
	

	/**
	 * eiGetNextBatch
	 * @param objectId
	 * @param batchStartId
	 * @param howMany
	 * @throws ServerOperationFailed
	 */
	public IteratorElement[] eiGetNextBatch( long objectId, long batchStartId, int howMany ) throws ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn("eiGetNextBatch objectid="+objectId);
		try 
		{
			TWFElementIterator ei = (TWFElementIterator)iterators.get(new Long(objectId));
			return ei.getNextBatch( batchStartId, howMany );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e, Long.toString(objectId) );
			dLog.prnEx( sof, "eiGetNextBatch" );
			throw sof;
		}
	}

	/**
	 * eiGetPreviousBatch
	 * @param objectId
	 * @param batchEndId
	 * @param howMany
	 * @throws ServerOperationFailed
	 */
	public IteratorElement[] eiGetPreviousBatch( long objectId, long batchEndId, int howMany ) throws ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn("eiGetPreviousBatch objectid="+objectId);
		try 
		{
			TWFElementIterator ei = (TWFElementIterator)iterators.get(new Long(objectId));
			return ei.getPreviousBatch( batchEndId, howMany );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e, Long.toString(objectId) );
			dLog.prnEx( sof, "eiGetPreviousBatch");
			throw sof;
		}
	}
	
	/**
	 * dmsGetDocuments
	 * 
	 * @param dirPath
	 * @throws ServerOperationFailed
	 */
	public Entity[] dmsGetDocuments( String dirPath ) throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(DebugLog.AUDIT, "dmsGetDocuments path="+dirPath);
		try 
		{
			// allocate a DMS session the first time one is needed, then reuse it.
			if( dmsSession == null )
			{
				dmsSession = getDmsSession("notUsed");
			}
			return dmsSession.getDocuments( dirPath );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.FIND_FILE_FAILED, e, dirPath );
			dLog.prnEx( sof, "dmsGetDocuments" );
			throw sof;
		}
	}

	/**
	 * dmsCheckOut
	 * 
	 * @param file
	 * @param lockType
	 * @throws ServerOperationFailed
	 */
	public String dmsCheckOut( String file, String lockType ) throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(DebugLog.AUDIT, "dmsCheckOut file="+file);
		try 
		{
			if( dmsSession == null )
			{
				dmsSession = getDmsSession("notUsed");
			}
			return dmsSession.checkOut( file, lockType );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e, file );
			dLog.prnEx( sof, "dmsCheckOut" );
			throw sof;
		}
	}

	/**
	 * dmsCheckIn
	 * 
	 * @param path
	 * @param fileID
	 * @throws ServerOperationFailed
	 */
	public void dmsCheckIn( String path, int fileID ) throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(DebugLog.AUDIT, "dmsCheckIn path="+path);
		try 
		{
			if (dmsSession == null)
			{
				dmsSession = getDmsSession("notUsed");
			}
			dmsSession.checkIn( path, fileID );
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e, path );
			dLog.prn(DebugLog.ERR, "dmsCheckIn: "+sof);
			throw sof;
		}
	}

 	/**
 	 * Gets the directory to read from
 	 * @return dir to read from
 	 * @throws ServerOperationFailed
 	 */
 	public String dmsGetReadDirectory() throws RemoteException, ServerOperationFailed
 	{
 		if (traceAllInterfaceCalls)
 			dLog.prn(DebugLog.AUDIT, "dmsGetReadDirectory" );
 		try
 		{
			if (dmsSession == null)
			{
				dmsSession = getDmsSession("notUsed");
			}
 			return dmsSession.getReadDirectory();
 		}
 		catch (Exception e)
 		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e );
			dLog.prn(DebugLog.ERR, "dmsGetReadDirectory: "+sof);
			throw sof;
 		}
 	}
 
 	/**
 	 * Get the directory to write to
 	 * @return dir to write to
 	 * @throws ServerOperationFailed
 	 */
 	public String dmsGetWriteDirectory() throws RemoteException, ServerOperationFailed
 	{
 		if (traceAllInterfaceCalls)
 			dLog.prn(DebugLog.AUDIT, "dmsGetWriteDirectory" );
 		try
 		{
			if (dmsSession == null )
			{
				dmsSession = getDmsSession("notUsed");
			}
 			return dmsSession.getWriteDirectory();
 		}
 		catch (Exception e)
 		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e );
			dLog.prn(DebugLog.ERR, "dmsGetWriteDirectory: "+sof);
			throw sof;
 		}
 	}
 

 	public void dmsCheckInNew( String srcPath, String destPath, boolean forceCreation ) throws RemoteException, ServerOperationFailed
 	{
 		if (traceAllInterfaceCalls)
 			dLog.prn(DebugLog.AUDIT, "dmsCheckInNew path="+ destPath+ " file="+srcPath);
 		try 
		{
 			if (dmsSession == null)
 			{
				dmsSession = getDmsSession("notUsed");
			}
 			dmsSession.checkInNew(srcPath, destPath, forceCreation);

 		}
		catch ( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e, srcPath );
			sof.setParam( 1, destPath );
			dLog.prnEx( sof, "dmsCheckInNew" );
			throw sof;
		}
 	}


	/**
	 * @return the root directories of the DMS session
	 * @throws ServerOperationFailed
	 */
	public String[] dmsGetRootDirectories() throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(DebugLog.AUDIT, "dmsGetRootDirectories");
		try 
		{
			if (dmsSession == null)
			{
				dmsSession = getDmsSession("notUsed");
			}
			return dmsSession.getRootDirectories();
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e );
			dLog.prn(DebugLog.ERR, "dmsGetRootDirectories: "+sof);
			throw sof;
		}
	}

	/**
	 * dmsDeleteFile
	 * delete the file in DMS
	 * @param filePath
	 * @throws RemoteException, ServerOperationFailed.
	 */
	public void dmsDeleteFile(String filePath) throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(DebugLog.AUDIT, "dmsDeleteFile(filePath:"+filePath+")" );
		try
		{
			if( dmsSession == null )
			{
				dmsSession = getDmsSession( "notUsed" );
			}
			dmsSession.deleteFile( filePath );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.DELETE_ATTACHMENT_FAILED, e );
			dLog.prn( DebugLog.ERR, "dmsDeleteFile: " + sof );
			throw sof;
		}
	}

	/**
	* dmsOpenForReading
	* @param file, sizeInK
	* @see DmsSession.
	*/
	public int dmsOpenForReading(String file, int sizeInK) throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(DebugLog.AUDIT, "dmsOpenForReading");
		try 
		{
			if( dmsSession == null )
			{
				dmsSession = getDmsSession("notUsed");
			}
			return dmsSession.openForReading( file, sizeInK );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e );
			dLog.prn(DebugLog.ERR, "dmsOpenForReading: "+sof);
			throw sof;
		}
	}


    /*
     ===============================================================================
                                           DMS interface
     ===============================================================================
     */
    public int dmsOpenForWritting(String file, int sizeInK, boolean overWrite) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dmsOpenForWritting");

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
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e, file);
                sof.setParam(1, file);
                dLog.prnEx(sof, "dmsOpenForWritting");
                throw sof;
            }
        }
    }

    public byte[] dmsReadFile(int fileId) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dmsReadFile");

        try{
            if (dmsSession == null ) dmsSession = getDmsSession("notUsed");
            return dmsSession.readFile(fileId);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
            dLog.prn(DebugLog.ERR, "dmsGetWriteDirectory: " + sof);
            throw sof;
        }
    }

    public void dmsWriteToFile(int fileId, byte[] data, int sizeInk) throws RemoteException, ServerOperationFailed  {
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dmsWriteToFile");

        try{
            if (dmsSession == null ) dmsSession = getDmsSession("notUsed");
            dmsSession.writeToFile(fileId, data, sizeInk);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
            dLog.prn(DebugLog.ERR, "dmsGetWriteDirectory: " + sof);
            throw sof;
        }
    }

    public void dmsCloseFile(int fileId, boolean save, boolean overWrite) throws RemoteException, ServerOperationFailed  {
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dmsWriteToFile");

        try{
            if (dmsSession == null ) dmsSession = getDmsSession("notUsed");
            dmsSession.closeFile(fileId, save, overWrite);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
            dLog.prn(DebugLog.ERR, "dmsGetWriteDirectory: " + sof);
            throw sof;
        }
    }

    public void dmsLock(String filePath) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dmsLock");

        try{
            if (dmsSession == null ) dmsSession = getDmsSession("notUsed");
            dmsSession.lock(filePath);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
            dLog.prn(DebugLog.ERR, "dmLock: " + sof);
            throw sof;
        }
    }

    public void dmsUnLock(String filePath) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dmsUnLock");

        try{
            if (dmsSession == null ) dmsSession = getDmsSession("notUsed");
            dmsSession.unLock(filePath);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CHECKOUT_RECORD_NOT_FOUND, e);
            dLog.prn(DebugLog.ERR, "dmsUnLock: " + sof);
            throw sof;
        }
    }


    /*
     ===============================================================================
                                           DIR interface
     ===============================================================================
     */
    public String[] dirGetUserList(String groupName) throws RemoteException,ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dirGetUserList groupName="+groupName);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            return dirSession.getUserList(groupName);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.FIND_USERLIST_FAILED, e, groupName);
            dLog.prn(DebugLog.ERR, "dirGetUserList: " + sof);
            throw sof;
        }
    }


    public String[] dirGetGroups() throws RemoteException, ServerOperationFailed{
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dirGetGroups");

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            return dirSession.getGroups();
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.FIND_USERLIST_FAILED, e);
            dLog.prn(DebugLog.ERR, "dirGetGroups: " + sof);
            throw sof;
        }
    }

    public AttributeData[] dirGetUserProfile(String key) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dirGetUserProfile key="+key);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            return dirSession.getUserProfile(key);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_PROPERTY_OF_ALLUSER_FAILED, e, key);
            dLog.prn(DebugLog.ERR, "dirGetUserProfile: " + sof);
            throw sof;
        }
    }

    public void dirCreateUserProfile(String key, AttributeData[] attributeList) throws RemoteException,ServerOperationFailed{
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dirCreateUserProfile key="+key);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            dirSession.createUserProfile(key, attributeList);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CANNOT_CREATE_USER_PROFILE, e, key);
            dLog.prn(DebugLog.ERR, "dirCreateUserProfile: " + sof);
            throw sof;
        }
    }

    public void dirUpdateUserProfile(String key, AttributeData[] attributeList) throws RemoteException, ServerOperationFailed{
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dirUpdateUserProfile key="+key);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            dirSession.updateUserProfile(key, attributeList);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(e);
            dLog.prn(DebugLog.ERR, "dirUpdateUserProfile: " + sof);
            throw sof;
        }
    }


    public String[] dirGetUserDirectories(String key) throws RemoteException, ServerOperationFailed {
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dirGetUserDirectories key="+key);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            return dirSession.getUserDirectories(key);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.GET_DIRECTORY_LISTING_FAILED, e, key);
            dLog.prn(DebugLog.ERR, "dirGetUserDirectories: " + sof);
            throw sof;
        }
    }

    public void dirDeleteUserProfile(String key) throws RemoteException,ServerOperationFailed{
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "dirDeleteUserProfile key="+key);

        try {
            if (dirSession == null ) dirSession = this.getDirSession("notUsed");
            dirSession.deleteUserProfile(key);
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CANNOT_DELETE_USER_PROFILE, e, key);
            dLog.prn(DebugLog.ERR, "dirDeleteUserProfile: " + sof);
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
        if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "setTriggerState(" + trigger.id + ", state= " + state + ")");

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
            } catch (DbOperationFailed e) {dLog.prn(DebugLog.ERR, "getPlanVersionHistory: " + e);}

            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.GET_VERSION_HISTORY_FAILED, ex);
            dLog.prn(DebugLog.ERR, "getPlanVersionHistory: " + sof);
            throw sof;
        }
    }

    public TriggerResult processTriggerEvent(String eventXml) throws RemoteException, ServerOperationFailed {
        return this.svcs.trgrHandler.processEventXml(eventXml);
    }

    public void piSetWorkItemPriority(long piId, long workItemId, int priority, String notUsed) throws RemoteException, ServerOperationFailed {
            if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT, "piSetWorkItemPriority("+piId+","+workItemId+")");
            dLog.prn(DebugLog.ERR, "Set Priority"+workItemId+"  "+priority+"  "+ _clientContext);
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
            throw new ServerOperationFailed(ErrorMessage.IMPORT_WF_APP_PACKAGE_FAILED, e);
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
            ServerOperationFailed ex = new ServerOperationFailed(ErrorMessage.SET_WF_APP_ENV_MAPPING_FAILED, e);
            throw ex;
        }
    }

    private DashboardKPI getDashboardKPI() throws RemoteException, ServerOperationFailed {
        DbConnection dbConn = null;
        try {
            dbConn = this.svcs.dbAdapter.getConnection();
            DashboardKPI dashKPI = new DashboardKPIImpl(dbConn);
            dashKPIConn = dbConn;
            dbConn = null;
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
    
    /**
     * The DashboardKPI is fetched on the first dashboard call and reused by every later KPI method
     * on this agent.
     */
    public long getProcessWaitTime( long procDefId) throws java.rmi.RemoteException, ServerOperationFailed {
    	 if (dashKPI == null) {
             dashKPI = getDashboardKPI();
         }
    	 return dashKPI.getProcessWaitTime(procDefId);
    }
    
    public long getNoOfProcessesWaiting( long procDefId) throws java.rmi.RemoteException, ServerOperationFailed {
    	 if (dashKPI == null) {
             dashKPI = getDashboardKPI();
         }
    	 return dashKPI.getNoOfProcessesWaiting(procDefId);

    }
    
    public long getProcessCycleTime( long procDefId) throws java.rmi.RemoteException, ServerOperationFailed {
    	 if (dashKPI == null) {
             dashKPI = getDashboardKPI();
         }
    	 return dashKPI.getProcessCycleTime(procDefId);

    }
    
    public long getAvgTimeAllActivity() throws java.rmi.RemoteException, ServerOperationFailed {
    	 if (dashKPI == null) {
             dashKPI = getDashboardKPI();
         }
    	 return dashKPI.getAvgTimeAllActivity();

    }
    
    public long getAvgTimeAllProcesses() throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getAvgTimeAllProcesses();

    }
    
    public long getAllProcessesWaiting() throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getAllProcessesWaiting();

    }
    
    public java.util.Hashtable getAllTemplates() throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getAllTemplates();

    }
    
    public java.util.Hashtable getAllActivities(long procDefId) throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getAllActivities(procDefId);

    }
    
    public void addKPI(com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct kpiDefStruct) throws java.rmi.RemoteException, ServerOperationFailed {
    	
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	
    	try {
    	
	    	// IDs come from one range sized for the whole tree: one for the KPI, one per threshold
	    	// and one per response. For example, two thresholds with 3 and 1 responses need 1 + 2
	    	// + 4 = 7 IDs.
	    	int allocateIds = 1;        // for kpi Id
	        int noOfthresholds = kpiDefStruct.thresholds.length;
	        allocateIds +=  noOfthresholds;          // for each threshold
	
	        for(int i = 0; i < noOfthresholds; i++) {
	            allocateIds +=  kpiDefStruct.thresholds[i].responses.length;      // for each response
	        }
	
	        com.belnonex.iflow.common.ObjectIDRange kpiIdsRange = getObjectIDRange(null, allocateIds);
	
	        // IDs are consumed in tree order: the KPI first, then each threshold followed by its
	        // own responses. A range sized smaller than the count above would run out partway
	        // through.
	        synchronized (kpiIdsRange) {
	            kpiDefStruct.kpiId =  kpiIdsRange.consume();
	
	            for(int j = 0; j < noOfthresholds  ; j++) {
	                kpiDefStruct.thresholds[j].thresholdId = kpiIdsRange.consume();
	                // Each threshold and response is also given its parent's ID here, so callers
	                // need not set thresholdId or kpiId before calling.
	                kpiDefStruct.thresholds[j].kpiId = kpiDefStruct.kpiId;
	
	                for(int k = 0 ; k < kpiDefStruct.thresholds[j].responses.length; k++) {
	                    kpiDefStruct.thresholds[j].responses[k].responseId = kpiIdsRange.consume();
	                    kpiDefStruct.thresholds[j].responses[k].thresholdId = kpiDefStruct.thresholds[j].thresholdId;
	                }
	
	            }
	
	        }
	    	// Any failure while sizing, allocating or storing is wrapped in ServerOperationFailed.
	    	// This includes a null thresholds or responses array.
	    	dashKPI.addKPI(kpiDefStruct);

    	}
    	catch(Exception ex) {
    		throw new ServerOperationFailed(ex);
    	}

    	
    }
    
    public com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct[] getKPIThresholdDefs() throws java.rmi.RemoteException, ServerOperationFailed{
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getKPIThresholdDefs();

    }
    
    public void updateKPIDef(com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct kpiDefStruct) throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	dashKPI.updateKPIDef(kpiDefStruct);

    }
    
    public void deleteKPIDef(long kpiId) throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	dashKPI.deleteKPIDef(kpiId);

    }
    
    public long getKPIValue(long kpiId) throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getKPIValue(kpiId);

    }
    
    /* (non-Javadoc)
     * @see com.belnonex.iflow.server.intf.UserAgent#isAdmin()
     */
    public boolean isAdmin() throws java.rmi.RemoteException, ServerOperationFailed {
        try
        {
            // A user is admin if the admin role's user list contains this agent's userName. The
            // match ignores case.
            String adminUsers[] = dirGetUserList(SystemEnvironment.vTWFAdminRole);
            for(int i = 0; i < adminUsers.length; i++)
                if(adminUsers[i].equalsIgnoreCase(userName))
                    return true;
            return false;
        } catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_GET_PROCESS_ROLE_MEMBERS, e);
            dLog.prn(DebugLog.ERR, "isProcessOwnerOrAdmin: " + sof);
            throw sof;
        }
    }

    /** Raise appropriate exception if the user calling a method doesn't have
     * Admin permissions.
     *
     * @param methodName Name of the method that requires AdminUser privileges
     */
    private void AssertAdminUser(String methodName) throws ServerOperationFailed {
        // This checks only the cached adminUser flag, not the directory. The trace is written
        // before the check, so refused calls are traced too.
        if (DebugLog.TRACE_INF) dLog.prn(methodName);
        if (!adminUser) {
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_ADMIN_USER, userName);
                dLog.prn(DebugLog.ERR, "AssertAdminUser: " + sof);
                throw sof;
        }
    }

    /** Not supported; always throws ServerOperationFailed.
     *
     * @param filter filter object to narrow down the search
     * @param clientContext client context string
     */
    public long getProcessDefinitionList(TWFFilter filter, String clientContext) throws RemoteException, ServerOperationFailed {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL);
            sof.setParam(0, "getProcessDefinitionList");
            throw sof;
    }

    /** Not supported; always throws ServerOperationFailed.
     *
     * @param filter filter object to narrow down the search
     * @param clientContext client context string
     */
    public long getProcessInstanceList(TWFFilter filter, String clientContext) throws RemoteException, ServerOperationFailed {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL);
            sof.setParam(0, "getProcessInstanceList");
            throw sof;
    }

    /**
     * Not supported; always throws ServerOperationFailed 10066, with the method name as parameter
     * 0.
     */
    public long getWorkItemList(TWFFilter filter, String clientContext) throws RemoteException, ServerOperationFailed {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL);
            sof.setParam(0, "getWorkItemList");
            throw sof;
    }

    public NameValueStruct[] getOptimizedUDAList() throws RemoteException, ServerOperationFailed {
            NameValueStruct [] nvalStruct;
            DbConnection dbConn = null;
            try
            {
                dbConn = svcs.dbAdapter.getConnection();
                nvalStruct = dbConn.getAllUdaNameMapping();
            }
            catch(Exception e)
            {
                throw new ServerOperationFailed(ErrorMessage.GET_DATAITEMS_FAILED, e);
            }
            finally
            {
                // The connection is closed on both the success and failure paths. Any lookup
                // failure is reported as 18317.
                closeDbConnection(dbConn);
                dbConn = null;
            }
            return nvalStruct;
    }

    public void replaceOptimizedUDA(String newUdaName, String oldUdaName, int type) throws RemoteException, ServerOperationFailed {
            DbConnection dbConn = null;
            try
            {
                    dbConn = svcs.dbAdapter.getConnection();
                    dbConn.replaceOptimizedUDA(newUdaName,oldUdaName,type);
            }
            catch(Exception e)
            {
                    throw new ServerOperationFailed(ErrorMessage.FAILED_TO_REPLACE_WORKLIST_UDA, e);
            }
            finally
            {
                // The connection is closed whether or not the replace succeeded. Failures are
                // reported as 22506.
                closeDbConnection(dbConn);
                dbConn = null;
            }
    }

    /** Does nothing on the server side.
     *
     * @param clientContext client context string
     */
    public void startup(String clientContext) throws RemoteException, ServerOperationFailed
    { }

    /** Does nothing on the server side.
     *
     * @param clientContext client context string
     */
    public void shutdown(String clientContext) throws RemoteException, ServerOperationFailed
    { }

    /** Force logout the client with the specified id.
     * @param clientId id of the client that needs to be logged out
     * @param clientContext client context string
     */
    public void forceLogout(long clientId, String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("forceLogout" + clientId);
        AssertAdminUser("ADMIN:forceLogout ");
    	try{
    		// An unknown client ID yields no agent and returns quietly. Only a failed lookup or
    		// logout raises 10408.
    		UserAgent ua =  svcs.au.getClient(clientId);
    		if (ua != null) 
    			ua.logout();
    	}
    	catch(Exception ex){
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_LOGOUT_FAILED, ex);
            dLog.prn(DebugLog.ERR, "forceLogout: " + sof.getMessage());
            throw sof;    			
    	}
    }

    /** Get details of all logged in users.
     * @param clientcontext Client context string
     */
    public UserAgentInfo[] getAllUserAgents(String clientcontext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("getAllUserAgents()");
        AssertAdminUser("ADMIN:getAllUserAgents ");
		
        int i=0;
        UserAgent uAgent = null;
    	Hashtable agents = svcs.au.getAllUserAgents();
    	Enumeration sElements = agents.keys();

    	// The array is sized from the table before iterating. Each key must parse as a long, or a
    	// NumberFormatException leaves this method unwrapped.
    	UserAgentInfo[] uaInfo = new UserAgentInfo[agents.size()];
    	
    	while (sElements.hasMoreElements()) {    	
    		Object obj = sElements.nextElement();
    		
    		if (!obj.equals(null)) {
    			String str = obj.toString();
    			long cid  = Long.parseLong(str);
    			UserAgentInfo ua = new UserAgentInfo();
    			ua.clientId =cid;
    			// The agent is looked up again by the decimal string of the parsed ID.
    			uAgent = (UserAgent) agents.get((new Long(cid)).toString());    			
    			ua.userName = uAgent.getUserName();
    			uaInfo[i] = ua;
    			i++;
    		}
        }
    	if (uaInfo == null) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NO_VALID_USERS_FOUND,"uaInfo.userName: " +uaInfo[i-1].userName+ " not found");
			dLog.prn(DebugLog.ERR, "getAllUserAgents: " + sof.getMessage());
			throw sof;
	    }
    	return uaInfo;
    }

    /** Log out all user agents except the calling admin's own.
     * @param clientContext Client context string
     */
    public void deleteAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {
            if (DebugLog.TRACE_INF) dLog.prn("deleteAllUserAgents()");
            AssertAdminUser("ADMIN:deleteAllUserAgents ");

    		int i = 0;
    		UserAgent tmpUser;
    		Hashtable agents = svcs.au.getAllUserAgents();
    		Enumeration sElements = agents.keys();
    		// The admin's own client ID comes from this agent's _clientContext, not from the
    		// clientContext argument. The calling session is therefore kept.
    		long adminId = Long.parseLong(SrvrUtils.getClientIDFromContext(_clientContext));

    		while (sElements.hasMoreElements()) {
    			Object obj = sElements.nextElement();
    			
    			if (!obj.equals(null)) {
    				String str = obj.toString();
					long cid  = Long.parseLong(str);
					try {
						if(cid != adminId){
							Object uaObj = agents.get(str);
							// Table values that are not UserAgent instances are skipped without
							// error.
							if (uaObj instanceof UserAgent) {
								tmpUser = (UserAgent) uaObj;
								tmpUser.logout();
							}
						}
					}
					catch(Exception ex){
		    			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_LOGOUT_FAILED, ex);
		    			dLog.prn(DebugLog.ERR, "deleteAllUserAgents: " + sof.getMessage());
		    			throw sof;    			
					}
        		}
            }
    }

    /** Unlock a specific process definition.
     * @param procDefId Unique identifier of the process definition that has to be unlocked
     * @param clientContext Client context string
     */
    public void unlockProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
            if (DebugLog.TRACE_INF) dLog.prn("unlockProcessDefinition(procDefId = " + procDefId + " )");
            AssertAdminUser("ADMIN:unlockProcessDefinition ");
            TWFProcessDefinition procDef = null;
            try {
                // A failed lookup is reported as 10002 with the definition ID as parameter 0.
                procDef = (TWFProcessDefinition) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, new Long(procDefId).longValue(), clientContext);
            } catch(Exception ex) {
                    ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_FIND_PROCESS_DEFINITION, ex);
                    sof.setParam(0, procDefId);
                    dLog.prn(DebugLog.ERR, "unlockProcessDefinition: " + sof.getMessage());
                    throw sof;
            }
            // The unlock runs outside the try, so its own ServerOperationFailed reaches the caller
            // unwrapped.
            procDef.unlockForEnactment();
    }

    /** Unlock a specific process instance.
     * @param procInstId Unique identifier of the process instance that has to be unlocked
     * @param clientContext Client context string
     */
    public void unlockProcessInstance(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed {
            if (DebugLog.TRACE_INF) dLog.prn("unlockProcessInstance(procInstId = " + procInstId + " )");
            AssertAdminUser("ADMIN:unlockProcessInstance ");
            TWFProcessInstance procInst = null;
            try {
		procInst = (TWFProcessInstance) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, clientContext);
            } catch(Exception ex) {
                    ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESS_LOCATION_FAILED, ex);
                    dLog.prn(DebugLog.ERR, "unlockProcessInstance: " + sof.getMessage());
                    throw sof;
            }
            // The unlock runs outside the try, so its failures are not reported as 10114.
            procInst.unlockForEnactment();
    }

    /** Archive a specific process definition
     * @param processDefinitionId Unique identifier of the process definition
     * @param deleteFromDb Boolean flag indicates whether the process definition has to be deleted from database.
     * @param clientContext Client context string
     * @return Archived Process definition in XML format
     */
    public String archiveProcDef(long processDefinitionId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("archiveProcDef(processDefinitionId = " + processDefinitionId + " deleteFromDb = " + deleteFromDb + " )");
        AssertAdminUser("ADMIN:archiveProcDef ");
        DbConnection dbConn = null;
        ArchivedProcessDefinitionStruct apds = null;
        //Start the procDef archiving
        try {
            TWFProcessDefinition procDef = null;
            ProcessDefinitionStruct pds = null;
            // The element is fetched with the caller's clientContext. Its details and any deletion
            // use this agent's _clientContext.
            procDef = (TWFProcessDefinition) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement,
                    processDefinitionId, clientContext);
                pds = procDef.getAllDetails(_clientContext);

            //a process definition in state 1 is refused
            if(pds.state == ProcessDefinitionStatesEnum._Published){
                throw new ServerOperationFailed(ErrorMessage.ARCHIVE_PUBLISHED_PLAN_FAILED, Long.toString(processDefinitionId));
            }
            apds = new ArchivedProcessDefinitionStruct();
            //set the id and label
            apds.id    = pds.processDefinitionId;
            apds.label = pds.label;

           dbConn = svcs.dbAdapter.getConnection();
           //Check if there are any unclosed Process Instances for the ProcDef.
            int activeProcCount = getActiveProcessesCount(processDefinitionId, dbConn);
            // Archiving is refused while the definition still has unclosed instances. The error
            // names the label and the count.
            if (activeProcCount > 0) {
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.ATTACHED_PROCESSES_NOT_CLOSED);
                sof.setParam(0,pds.label);
                sof.setParam(1,Integer.toString(activeProcCount));
                throw sof;
            }
            apds.xmlString = ProcessDefinition.convertToXML(pds);
            // The archive row is written before the optional delete. If the delete then fails, the
            // archived copy remains and the definition is not removed.
            dbConn.createArchivedProcessDefinition(apds);
            if (deleteFromDb) {
                deleteProcessDefinition(processDefinitionId, _clientContext);
            }
                    // On success the connection is released here. The catch below releases it only
                    // when it is still held.
                    svcs.dbAdapter.releaseConnection(dbConn);
                    dbConn = null;
            } catch (Exception e) {
                    //Any exception - release the connection
                    try {
                        	if(dbConn!=null){
                                svcs.dbAdapter.releaseConnection(dbConn);
                        	}
                            dbConn=null;
                    } catch (DbOperationFailed db) {
                            dLog.prn(DebugLog.ERR, "archiveProcDef: " + db);
                    }
                        dLog.prn(DebugLog.ERR, "archiveProcDef: " + e);
                    // Every failure here is re-wrapped as 10530, including the state-1 (19215) and
                    // active-instance (10420) errors. The caller sees only the message text of
                    // those.
                    throw new ServerOperationFailed(ErrorMessage.CREATE_ARCHIVED_TEMPLATE_FAILED, "archiveProcDef: " + e);
                }
        //return the xmlString.
            return apds.xmlString;
    }

    /** Archive multiple process definitions.
     * @param procDefIdArray Array of unique identifiers of process definitions
     * @param deleteFromDb Boolean flag indicates whether the process definition has to be deleted from database.
     * @param clientContext Client context string
     * @return the given array of process definition identifiers
     */
    public long[] archiveMultipleProcDefs(long[] procDefIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
            if (DebugLog.TRACE_INF) dLog.prn("archiveMultipleProcDefs(deleteFromDb = " + deleteFromDb + " )");
            AssertAdminUser("ADMIN:archiveMultipleProcDefs ");
              // Definitions are archived in array order. The first failure stops the loop, and
              // earlier definitions stay archived, and deleted if requested.
              for(int i=0; i < procDefIdArray.length; i++){
                      archiveProcDef(procDefIdArray[i], deleteFromDb, _clientContext);
               }
            // On success the input array is returned unchanged.
            return procDefIdArray;
    }

    /** Archive a specific process instance.
     * @param processInstanceId Unique identifier of the process instance
     * @param deleteFromDb Boolean flag indicates whether the process definition has to be deleted from database.
     * @param clientContext Client context string
     * @return Archived Process instance in XML format
     */
    public String archiveProcInst(long processInstanceId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("archiveProcInst(processInstanceId = " + processInstanceId + " deleteFromDb = " + deleteFromDb + " )");
        AssertAdminUser("ADMIN:archiveProcInst ");
        TWFProcessInstance procInst;
		try {
			procInst = (TWFProcessInstance) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement,
                    processInstanceId, clientContext);
		} catch (Exception ex) {
			// A failed instance lookup is reported as 10114.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESS_LOCATION_FAILED, ex);
			dLog.prn(DebugLog.ERR, "archiveProcInst: " + sof.getMessage());
			throw sof;
		}
        //Get the procInstStruct
        ProcessInstanceStruct pis;
        // Details are read with this agent's _clientContext, not the clientContext argument.
        pis = procInst.getAllDetails(_clientContext);
        HistoryStruct[] historySet = null;
        DbConnection dbConn = null;
		try {
            dbConn = svcs.dbAdapter.getConnection();
            //Get the HistoryStruct array
            historySet = dbConn.getProcessHistory(processInstanceId);
            // The connection is released right after reading history. Only DbOperationFailed
            // triggers the release in the catch and the 10531 error.
            svcs.dbAdapter.releaseConnection(dbConn);
        } catch (DbOperationFailed db) {
            try {
                svcs.dbAdapter.releaseConnection(dbConn);
            } catch (DbOperationFailed ex) {
                dLog.prn(DebugLog.ERR, "archiveProcInst: " + ex);
            }
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_HISTORY_FAILED, db);
            dLog.prn(DebugLog.ERR, "archiveProcInst: " + sof.getMessage());
            throw sof;
        }
        //Collect all timed events known to the timer factory
        TimedEvent[] unHandledTimerEventsArray = null;
        Vector unHandledTimerEventsVect = new Vector();
    	// A null enumeration is treated as no timed events, which gives an empty array.
    	Enumeration sElements = svcs.te.getAllTimedEvents();

        if (sElements!= null) {
        	while(sElements.hasMoreElements()) {
        		TimedEvent tEvt = (TimedEvent) (sElements.nextElement());
        		unHandledTimerEventsVect.addElement(tEvt);
        	}
        }
        unHandledTimerEventsArray = new TimedEvent[unHandledTimerEventsVect.size()];
        unHandledTimerEventsVect.copyInto(unHandledTimerEventsArray);
        //get the procDefStruct for constructing the apis
        TWFProcessDefinition procDef = procInst.getProcessDefinition(_clientContext);
        ProcessDefinitionStruct pds = procDef.getAllDetails(_clientContext);
        //construct the ArchivedProcInstStruct
        ArchivedProcInstStruct api = new ArchivedProcInstStruct(pis, pds, historySet, unHandledTimerEventsArray);
        //construct the archivedProcInst String with its xml tags
        try {
            return ProcessInstance.convertToXML(api);
        } catch (PrivateDataException pde) {
            // Only PrivateDataException from the XML conversion is mapped to 10532.
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_ARCHIVED_PROCESS_FAILED, pde);
            dLog.prn(DebugLog.ERR, "archiveProcInst: " + sof.getMessage());
            throw sof;
        }
    }

	public String archiveClosedProcInst(long processInstanceId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
			if (DebugLog.TRACE_INF) dLog.prn("archiveClosedProcInst(processInstanceId = " + processInstanceId + " deleteFromDb = " + deleteFromDb + " )");
			AssertAdminUser("ADMIN:archiveClosedProcInst ");
			// This delegates to the four-argument overload with true as the third flag.
			// archiveMultipleProcInsts passes false.
			return archiveProcInst(processInstanceId, deleteFromDb, true, _clientContext);
	}
    public long[] archiveMultipleProcInsts(long[] procInstIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
    		if (DebugLog.TRACE_INF) dLog.prn("archiveMultipleProcInsts(deleteFromDb = " + deleteFromDb + " )");
    		AssertAdminUser("ADMIN:archiveMultipleProcInsts ");
    		for(int i=0; i < procInstIdArray.length; i++){
    			// Instances are archived in array order with the flag false. The first failure
    			// stops the loop, and the input array is returned on success.
    			archiveProcInst(procInstIdArray[i], deleteFromDb, false, _clientContext);
    		}
            return procInstIdArray;
    }

    // Archive each of the given closed process instances
    public long[] archiveMultipleClosedProcInsts(long[] procInstIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("archiveMultipleClosedProcInsts(deleteFromDb = " + deleteFromDb + " )");
        // The admin check runs before the loop, so a non-admin caller archives nothing. A null
        // procInstIdArray fails at the loop with a NullPointerException after this check.
        AssertAdminUser("ADMIN:archiveMultipleClosedProcInsts ");

        for(int i=0; i<procInstIdArray.length; i++)
        {
            archiveProcInst(procInstIdArray[i], deleteFromDb, true,
                    _clientContext);
        }

        // Returns the same array that was passed in, not a copy. Reaching this line means every
        // archiveProcInst call returned without throwing.
        return procInstIdArray;
    }

    public long[] archiveClosedProcInstsByDateRange(long startDate, long endDate, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("archiveMultipleClosedProcInsts(startDate = " + new java.util.Date(startDate).toString() + "endDate = " + new java.util.Date(endDate).toString() + "deleteFromDb = " + deleteFromDb + " )");
        AssertAdminUser("ADMIN:archiveClosedProcInstsByDateRange ");

        TWFElementIterator iter = null;
        Vector procInstIdVect = new Vector();

        // Open iterator
        try
        {
            iter = openList(FilterEnum.AllClosedProcessesForDateRange, new Date(startDate), new Date(endDate));
        }
        catch (Exception ex)
        {
            // A failure to open the list is reported as 10428. Failures while reading or archiving
            // are reported as 10001, so the two error codes separate the stages.
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.OPENLIST_PROCESSING_FAILED, ex);
            dLog.prn(DebugLog.ERR, "archiveClosedProcInstsByDateRange: " + sof.getMessage());
            throw sof;
        }

        // Iterate over results and archive process instances
        try
        {
            // Results are fetched in pages of 1000. The loop ends only when a page comes back
            // empty, so 2500 matches take four calls: 1000, 1000, 500, 0.
            IteratorElement[] elems = iter.getNextN(1000L);

            while (elems.length > 0)
            {
                for (int i = 0; i < elems.length; i++)
                {
                    // Archive process instance
                    Long procInstId = new Long(elems[i].values[0].value);
                    procInstIdVect.addElement(procInstId);
                    archiveProcInst(procInstId.longValue(), deleteFromDb, false, _clientContext);
                }

                elems = iter.getNextN(1000L);
            }
        }
        catch (Exception ex)
        {
            // Any failure inside the loop discards the collected ids. Instances archived before
            // the failure are not reported to the caller.
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, ex);
            dLog.prn(DebugLog.ERR, "archiveClosedProcInstsByDateRange: " + sof.getMessage());
            throw sof;
        }

        // Create array of archived process instance IDs
        long[] procInstIdArray = new long[procInstIdVect.size()];
        for (int j = 0; j < procInstIdArray.length; j++)
        {
            procInstIdArray[j] = ((Long)procInstIdVect.elementAt(j)).longValue();
        }
        return procInstIdArray;
    }

    // Get Archived Process Definition from the iflow database
    public String getArchivedProcDef(long processDefinitionId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("getArchivedProcDef(processDefinitionId = " + processDefinitionId + " )");
        AssertAdminUser("ADMIN:getArchivedProcDef ");

        ArchivedProcessDefinitionStruct apds = null;
        DbConnection dbConn = null;
        try
        {
            // The connection is released on the success path and again in the catch. Only a
            // DbOperationFailed reaches that catch, so other exceptions leave this method without
            // the release.
            dbConn = svcs.dbAdapter.getConnection();
            apds = dbConn.getArchivedProcessDefinition(processDefinitionId);
            svcs.dbAdapter.releaseConnection(dbConn);
        }
        catch (DbOperationFailed db)
        {
            try
            {
                // No transaction can be waiting here, can we?
                svcs.dbAdapter.releaseConnection(dbConn);
            }
            catch (DbOperationFailed ex)
            {
                dLog.prn(DebugLog.ERR, "getArchivedProcDef: " + ex);
            }

            // 10533 is reported for definitions and 10534 for instances. A failed release is only
            // logged and never replaces the original error.
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_ARCHIVED_TEMPLATE_FAILED, db);
            dLog.prn(DebugLog.ERR, "getArchivedProcDef: " + sof.getMessage());
            throw sof;
        }

        return apds.xmlString;
    }

    // Get Archived Process Instance from the iflow database
    public String getArchivedProcInst(long processInstanceId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("getArchivedProcInst(processInstanceId = " + processInstanceId + " )");
        AssertAdminUser("ADMIN:getArchivedProcInst ");

        ArchivedProcessInstanceStruct apis = null;
        DbConnection dbConn = null;
        try
        {
            dbConn = svcs.dbAdapter.getConnection();
            apis = dbConn.getArchivedProcessInstance(processInstanceId);
            svcs.dbAdapter.releaseConnection(dbConn);
        }
        catch (DbOperationFailed db)
        {
            try
            {
                // No transaction can be waiting here, can we?
                svcs.dbAdapter.releaseConnection(dbConn);
            }
            catch (DbOperationFailed ex)
            {
                dLog.prn(DebugLog.ERR, "getArchivedProcInst: " + ex);
            }

            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_ARCHIVED_PROCESS_FAILED, db);
            dLog.prn(DebugLog.ERR, "getArchivedProcInst: " + sof.getMessage());
            throw sof;
        }

        return apis.xmlString;
    }

    // Create process definition from XML String
    public long createProcDefFromXML(String XMLString, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("createProcDefFromXML()");
        AssertAdminUser("ADMIN:createProcDefFromXML ");

        ProcessDefinitionStruct pds = null;

        // First convert the XML string into a process definition object
        try
        {
            pds = ProcessDefinition.convertFromXML(XMLString);
        }
        catch (PrivateDataException e)
        {
            // A conversion failure is reported as 10537. Any failure while creating the definition
            // is reported as 10033.
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CONVERT_TEMPLATE_FROM_XML_FAILED, e);
            dLog.prn(DebugLog.ERR, "createProcDefFromXML: " + sof.getMessage());
            throw sof;
        }

        // Now create the process definition from the struct
        try
        {
            // Set owner and fresh ids before creating

            pds.owner = userName;
            // The owner becomes the calling user, whatever owner the XML carried.
            pds = changeIds(pds);

            return createProcessDefinition(pds, _clientContext);
        }
        catch (Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_CREATE_PROCESS_INSTANCE_FAILED, ex);
            dLog.prn(DebugLog.ERR, "createProcDefFromXML: " + sof.getMessage());
            throw sof;
        }
    }

    // Create process instance struct from XML String
    public ProcessInstanceStruct createProcInstFromXML(String XMLString,
            String clientContext) throws RemoteException,
            ServerOperationFailed {
        if (DebugLog.TRACE_INF)
            dLog.prn("createProcInstFromXML()");
        AssertAdminUser("ADMIN:createProcInstFromXML ");

        ArchivedProcInstStruct apis = null;

        // First convert the XML string into a process instance object
        try {
            // This only converts the XML and returns the struct. Nothing in this method writes the
            // instance to the database.
            apis = ProcessInstance
                    .convertFromXML(XMLString);

            return apis.getProcessInstanceStruct();
        } catch (PrivateDataException e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CONVERT_ARCHIVED_PROCESS_FAILED, e);
            dLog.prn(DebugLog.ERR, "createProcInstFromXML: " + sof.getMessage());
            throw sof;
        }
    }

    public void publishProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        AssertAdminUser("ADMIN:publishProcessDefinition ");

        int pdState = ProcessDefinitionStatesEnum.Published.value();
        // Publish and obsolete differ only in the state value passed to setProcDefState.
        setProcDefState(procDefId, pdState);
    }

    public void obsoleteProcessDefinition(long processDefinitionId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        AssertAdminUser("ADMIN:obsoleteProcessDefinition ");

        int pdState = ProcessDefinitionStatesEnum.Obsoleted.value();
        setProcDefState(processDefinitionId, pdState);
    }

    /**
     * Create a new PD version from the latest version of the PD with the given label. The new PD version is created along with
     * it's association with the pd label if required.
     */

    public synchronized long createProcDefVersionForName(String procDefName, String versionComment, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("createProcDefVersionForName()");
        AssertAdminUser("ADMIN:createProcDefVersionForName ");

        long processDefinitionId = -1;
        int majorVersion = 0;
        int minorVersion = 0;
        long baseProcDefId = -1;
        String parentVersion = null;

        DbConnection dbConn = null;
        ProcessDefinitionStruct procDefStruct = null;
        ProcessDefinitionVersionStruct procDefVerStruct = null;
        boolean bExists = false;

        try
        {
            dbConn = svcs.dbAdapter.getConnection();
            // The transaction begins before the locked version lookup. Together with synchronized,
            // this keeps two callers from computing the same next major version for one label.
            dbConn.beginTransaction();

            int tmpMajorVer = dbConn.getPDMajorVersionWithLock(procDefName);
            // -1 means no version row exists yet for this label. In that case the row is inserted
            // after the new definition is created.
            if (tmpMajorVer != -1)
            {
                bExists = true;
            }

            // Get the pdVer struct, check if it exists or not.
            // Look for basepd based on pdVer
            // remove the base id
            // set other fields and values.
            // call TWFPD Create with this struct

            procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefName);
            procDefVerStruct.label = procDefName;
            baseProcDefId = procDefVerStruct.latestProcessDefinitionId;
            TWFProcessDefinition basePD = (TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, baseProcDefId, clientContext);
            procDefStruct = basePD.getAllDetails(_clientContext);

            majorVersion = procDefVerStruct.latestMajorVersion;
            minorVersion = procDefVerStruct.latestMinorVersion;
            // For latest 2.3, parentVersion becomes "2.3" and the new definition is 3.3. The major
            // number increases and the minor number is carried over.
            parentVersion = "" + majorVersion + "." + minorVersion; // 2.3
            majorVersion++; // Increment the version of the pd

            // Setting the fields of pds, creating the create parameter list
            procDefStruct.processDefinitionId = -1;
            procDefStruct.majorVersion = majorVersion;
            procDefStruct.minorVersion = minorVersion; // not needed to set. but we set anyway
            procDefStruct.parentVersion = parentVersion;
            procDefStruct.versionComment = versionComment;
            procDefStruct.creationTime = new java.util.Date().getTime();
            changeIds(procDefStruct);

            TWFProcessDefinition newProcDef = TransportFactory.createProcessDefinition(procDefStruct, 0,
                    _clientContext, 0L, procDefStruct.owner);
            ProcessDefinitionStruct newPds = newProcDef.getAllDetails();

            // This method inserts the version row only for a new label. It writes no update to an
            // existing row.
            if (!bExists)
            {
                // create ProcPDver
                ProcessDefinitionVersionStruct tmpVersion = new ProcessDefinitionVersionStruct();
                tmpVersion.label = newPds.label;
                tmpVersion.publishedProcessDefinitionId = -1;
                tmpVersion.latestMajorVersion = newPds.majorVersion;
                tmpVersion.latestMinorVersion = newPds.minorVersion;
                tmpVersion.latestProcessDefinitionId = newPds.processDefinitionId;
                dbConn.createProcessDefinitionVersion(tmpVersion, newPds.label);
            }

            dbConn.commitTransaction();

            processDefinitionId = newPds.processDefinitionId;
        }
        catch (Exception ex)
        {
            // Rollback and release are each skipped when getConnection itself failed and dbConn is
            // still null.
            try
            {
                if (dbConn != null)
                    dbConn.rollbackTransaction();
            }
            catch (DbOperationFailed db)
            {
                dLog.prn(DebugLog.ERR, "createProcDefVersionForName: unable to Rollback : " + db);
            }

            // All three version-creating methods report failure as 10422. Parse, lookup and
            // creation errors cannot be told apart by code.
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_TEMPLATE_VERSION_FAILED, ex);
            dLog.prn(DebugLog.ERR, "createProcDefVersionForName: " + sof.getMessage());
            throw sof;
        }
        finally
        {
            try
            {
                if (dbConn != null)
                    svcs.dbAdapter.releaseConnection(dbConn);
            }
            catch (DbOperationFailed db)
            {
                dLog.prn(DebugLog.ERR, "createProcDefVersionForName: unable to release connection : " + db);
            }

            dbConn = null;
        }
        return processDefinitionId;
    }

    /**
     * Create a new PD version for the process definition whose label is passed. We input the version that has to copied as the base.
     * The new PD version is created along with its association with the pd label if required.
     */

    public synchronized long createProcDefVersion(String procDefName, String versionComment, String parentVersion, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("createProcDefVersion()");
        AssertAdminUser("ADMIN:createProcDefVersion ");

        boolean rollback = false; // indicates if a transaction should be rolled back in case of db

        long processDefinitionId = -1;
        int majorVersion = 0;
        int minorVersion = 0;
        long baseProcDefId = -1;
        long newProcDefId = -1;

        DbConnection dbConn = null;
        ProcessDefinitionStruct procDefStruct = null;
        ProcessDefinitionVersionStruct procDefVerStruct = null;
        boolean bExists = false;

        try
        {
            // "2" parses to 2.0 and "2.3" parses to 2.3. A non-numeric part throws
            // NumberFormatException, which is caught below, rolled back and reported as 10422. A
            // null parentVersion fails here, before any connection is taken.
            int parentMajorVersion = 1, parentMinorVersion = 0;
            int idot = parentVersion.indexOf(".");
            if (idot < 0)
                parentMajorVersion = new Integer(parentVersion).intValue();
            else
            {
                parentMajorVersion = new Integer(parentVersion.substring(0, idot)).intValue();
                parentMinorVersion = new Integer(parentVersion.substring(idot + 1)).intValue();
            }

            dbConn = svcs.dbAdapter.getConnection();
            dbConn.beginTransaction();
            rollback = true;

            int tmpMajorVer = dbConn.getPDMajorVersionWithLock(procDefName);
            if (tmpMajorVer != -1)
                bExists = true;

            // Get the pdVer struct, check if it exists or not.
            // Look for base pd based on version specified
            // remove the base id
            // set other fields and values.
            // call TWFPD Create with this struct

            procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefName);
            procDefVerStruct.label = procDefName;
            // The base is the requested parent version, which need not be the latest one.
            procDefStruct = dbConn.getProcessDefinitionForVersion(procDefName, parentMajorVersion, parentMinorVersion);

            // Fill the dataset element values from the stored dataset definition values
            String xmlStr = dbConn.getDataSetDefinitionValues(procDefStruct.processDefinitionId);
            DataSetValues dsv = (DataSetValues)DataSetValues.convertFromXML(xmlStr);
            for(int i=0; i < procDefStruct.dataset.elements.length; i++)
            {
                procDefStruct.dataset.elements[i].value = dsv.nvset.get(procDefStruct.dataset.elements[i].name).ve.value;
            }

            // The number comes from the latest version, not the parent. With latest 4.1 and parent
            // "2.3", the new definition is 5.1 with parentVersion "2.3".
            majorVersion = procDefVerStruct.latestMajorVersion + 1;
            minorVersion = procDefVerStruct.latestMinorVersion; // we are copying the minorVersion
            baseProcDefId = procDefStruct.processDefinitionId;

            procDefStruct.processDefinitionId = -1;
            procDefStruct.majorVersion = majorVersion;
            procDefStruct.minorVersion = minorVersion; // not needed to set. but we set anyway
            procDefStruct.versionComment = versionComment;
            procDefStruct.parentVersion = parentVersion;
            procDefStruct.creationTime = new java.util.Date().getTime();
            changeIds(procDefStruct);

            TWFProcessDefinition newProcDef = TransportFactory.createProcessDefinition(procDefStruct, 0,
                    _clientContext, 0L, procDefStruct.owner);
            ProcessDefinitionStruct newPds = newProcDef.getAllDetails();

            if (!bExists)
            {
                // create ProcPDver
                ProcessDefinitionVersionStruct tmpVersion = new ProcessDefinitionVersionStruct();
                tmpVersion.label = newPds.label;
                tmpVersion.publishedProcessDefinitionId = -1; // set after publication.
                tmpVersion.latestMajorVersion = newPds.majorVersion;
                tmpVersion.latestMinorVersion = newPds.minorVersion; // same as parentPD
                tmpVersion.latestProcessDefinitionId = newPds.processDefinitionId;
                dbConn.createProcessDefinitionVersion(tmpVersion, newPds.label); // This is like an insert
            }

            dbConn.commitTransaction();

            processDefinitionId = newPds.processDefinitionId; // version of the created pd
        }
        catch (Exception ex)
        {
            try
            {
                if (dbConn != null)
                    dbConn.rollbackTransaction();
            }
            catch (DbOperationFailed db)
            {
                dLog.prn(DebugLog.ERR, "createProcDefVersion: unable to Rollback : " + db);
            }

            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_TEMPLATE_VERSION_FAILED, ex);
            dLog.prn(DebugLog.ERR, "createProcDefVersion: " + sof.getMessage());
            throw sof;
        }
        finally
        {
            try
            {
                if (dbConn != null)
                    svcs.dbAdapter.releaseConnection(dbConn);
            }
            catch (DbOperationFailed db)
            {
                dLog.prn(DebugLog.ERR, "createProcDefVersion: unable to release connection : " + db);
            }

            dbConn = null;
        }
        return processDefinitionId;
    }

    /**
     * Creates a new PD version from the PD passed. The new PD version is created and the label is passed along
     * with the PD. We automatically determine whether a PD of this label exists or not and make an entry in the
     * ProcPdVer table accordingly.
     */

    public synchronized long createProcDefVersionFromProcDef(String procDefName, String versionComment, ProcessDefinitionStruct parentProcDef, String clientContext) throws RemoteException, ServerOperationFailed
    {
        if (DebugLog.TRACE_INF)
            dLog.prn("createProcDefVersionFromProcDef()");
        AssertAdminUser("ADMIN:createProcDefVersionFromProcDef ");

        boolean rollback = false; // indicates if a transaction should be rolled back in case of db

        long processDefinitionId = -1;
        int majorVersion = 0;
        int minorVersion = 0;
        long newProcDefId = -1;
        String parentVersion = null;

        DbConnection dbConn = null;
        ProcessDefinitionVersionStruct procDefVerStruct = null;
        boolean bExists = false;

        try
        {
            dbConn = svcs.dbAdapter.getConnection();
            dbConn.beginTransaction();
            rollback = true;

            int tmpMajorVer = dbConn.getPDMajorVersionWithLock(procDefName);
            if (tmpMajorVer != -1)
                bExists = true;

            procDefVerStruct = dbConn.getProcessDefinitionVersionStruct(procDefName);
            procDefVerStruct.label = procDefName;

            // As in the methods above, latest 2.3 gives 3.3. parentVersion stays empty because the
            // base comes from the caller, not from a stored version.
            majorVersion = procDefVerStruct.latestMajorVersion + 1;
            minorVersion = procDefVerStruct.latestMinorVersion;
            parentVersion = "";

            // The caller's struct is modified in place, so after this call it carries the new
            // label, version and timestamp.
            parentProcDef.label = procDefName; // passed in struct populated accordingly
            parentProcDef.processDefinitionId = -1;
            parentProcDef.majorVersion = majorVersion;
            parentProcDef.minorVersion = minorVersion;
            parentProcDef.parentVersion = parentVersion;
            parentProcDef.versionComment = versionComment;
            parentProcDef.creationTime = new java.util.Date().getTime();
            changeIds(parentProcDef);

            // Now do the update if reqd and also create the entry in ProcDefVer
            TWFProcessDefinition newProcDef = TransportFactory.createProcessDefinition(parentProcDef, 0,
                    _clientContext, 0L, parentProcDef.owner);
            ProcessDefinitionStruct newPds = newProcDef.getAllDetails();

            if (!bExists)
            {
                // create ProcPDver
                ProcessDefinitionVersionStruct tmpVersion = new ProcessDefinitionVersionStruct();
                tmpVersion.label = newPds.label;
                tmpVersion.publishedProcessDefinitionId = -1; // set after publication.
                tmpVersion.latestMajorVersion = newPds.majorVersion;
                tmpVersion.latestMinorVersion = newPds.minorVersion; // same as the parentPD
                tmpVersion.latestProcessDefinitionId = newPds.processDefinitionId;
                dbConn.createProcessDefinitionVersion(tmpVersion, newPds.label); // Its like an insert
            }

            dbConn.commitTransaction();
            // Cleared right after commit, so a later failure does not try to roll back a committed
            // transaction.
            rollback = false;

            processDefinitionId = newPds.processDefinitionId; // version of the created pd

            // Here the connection is released inside the try, not in a finally. Success and
            // failure each release it on their own path.
            svcs.dbAdapter.releaseConnection(dbConn);
            dbConn = null;
        }
        catch (Exception ex)
        {
            try
            {
                // The flag is set only after beginTransaction succeeds. A failed getConnection
                // therefore never reaches rollbackTransaction on a null connection.
                if (rollback)
                    dbConn.rollbackTransaction();
                if (dbConn != null)
                    svcs.dbAdapter.releaseConnection(dbConn);
            }
            catch (DbOperationFailed db)
            {
                dLog.prn(DebugLog.ERR, "createProcDefVersionFromProcDef: " + db);
            }

            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_TEMPLATE_VERSION_FAILED, ex);
            dLog.prn(DebugLog.ERR, "createProcDefVersionFromProcDef: " + sof.getMessage());
            throw sof;
        }

        return processDefinitionId;
    }

  public void reassign(String clientContext, String currentAssignee, String newAssignee, long procInstId, long activityInstanceId, boolean changeOwner) throws ServerOperationFailed {
    if (DebugLog.TRACE_INF)
      dLog.prn("reassign");

    // The admin check comes before any lookup, so non-admin callers fail before the instance is
    // touched.
    AssertAdminUser("ADMIN:reassign ");
    
    TWFProcessInstance procInst = null;
    try{
        procInst = (TWFProcessInstance) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, clientContext);
        procInst.reassign(_clientContext, activityInstanceId, newAssignee, currentAssignee, changeOwner);
   }catch(Exception e){
    // Lookup and reassign failures are both wrapped as 10506.
    ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNHANDLED_REASSIGN_EVENT, e);
    dLog.prn(DebugLog.ERR, "reassign: "+sof.getMessage());
    throw sof;
   }
  }

  public void resetUsersList() throws java.rmi.RemoteException, ServerOperationFailed {
    if (DebugLog.TRACE_INF)
      dLog.prn("resetUsersList()");

    AssertAdminUser("ADMIN:resetUsersList ");
    
    try{
	  svcs.ddFramework.resetUsersList(getClientId());
	}catch(Exception ex){
	  ServerOperationFailed sof = new ServerOperationFailed(ex);
	  throw sof;
	}
  }
  
  public void resetGroupsList() throws java.rmi.RemoteException, ServerOperationFailed {
    if (DebugLog.TRACE_INF)
      dLog.prn("resetGroupsList()");

    AssertAdminUser("ADMIN:resetGroupsList ");
    
    try{
      svcs.dirSession.resetGroupsList();
    }catch(Exception ex){
      ServerOperationFailed sof = new ServerOperationFailed(ex);
      throw sof;
    }
  }
  
  /**
   * Returns the XML of the archived process instance
   */
  private String archiveProcInst(long processInstanceId, boolean deleteFromDb, boolean closed, String clientContext)
      throws java.rmi.RemoteException, ServerOperationFailed {
    if (DebugLog.TRACE_INF)
      dLog.prn("archiveProcInst(processInstanceId = " + processInstanceId + " closed = " + closed + " deleteFromDb = " + deleteFromDb + " )");

    TWFProcessInstance procInst;

    try {
      procInst = (TWFProcessInstance) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, processInstanceId, clientContext);
    } catch (Exception ex) {
      ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESS_LOCATION_FAILED, ex);
      dLog.prn(DebugLog.ERR, "archiveProcInst: "+sof.getMessage());
      throw sof;
    }

    // Get the process instance info for the selected process instance
    ProcessInstanceStruct pis = null;
    pis = procInst.getAllDetails(_clientContext);

    ArchivedProcessInstanceStruct apis = new ArchivedProcessInstanceStruct();
    apis.id = pis.processInstanceId;
    apis.processDefinitionId = pis.processDefinitionId;
    apis.timeCreated = pis.createdTime;
    apis.label = pis.label;

    // If need to archive closed instances only, make sure the instance is
    // closed
    if (closed == true) {
      long procInstState = -1;
      procInstState = procInst.getState();
      // Only states 8, 10 and 11 are accepted. Any other state fails with 10539, naming the
      // instance as label(id).
      if (procInstState != 8L 
          && procInstState != 11L
          && procInstState != 10L) {
        String name = pis.label + "(" + pis.processInstanceId + ")";
        dLog.prn(DebugLog.ERR, "archiveProcInst: "+name + " is not closed, state : "
            + ProcessInstanceStatesEnum.from_int((int) procInstState).toString());
        throw new ServerOperationFailed(ErrorMessage.ARCHIVE_PROCESS_FAILED, name + " state : "
            + ProcessInstanceStatesEnum.from_int((int) procInstState).toString());
      }
    }

    // Get the history set for the selected process instance
    HistoryStruct[] historySet = null;
    DbConnection dbConn = null;
    try {
      dbConn = svcs.dbAdapter.getConnection();

      historySet = dbConn.getProcessHistory(processInstanceId);

      svcs.dbAdapter.releaseConnection(dbConn);
    } catch (DbOperationFailed db) {
      // dbConn may still be null here if getConnection itself failed. A release failure is only
      // logged so that the original error is the one thrown.
      try {
        svcs.dbAdapter.releaseConnection(dbConn);
      } catch (DbOperationFailed ex) {
        dLog.prn(DebugLog.ERR, "archiveProcInst: " + ex);
      }

      ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_HISTORY_FAILED, db);
      dLog.prn(DebugLog.ERR, "archiveProcInst: "+sof.getMessage());
      throw sof;
    }
    // Only handled entries count, and the last one wins: timeCompleted keeps the Exit timestamp
    // only if the final handled entry is an Exit, and otherwise it is reset to 0.
    for (int i = 0; i < historySet.length; i++) {
      if (historySet[i].isHandled == EventHandledTypeEnum._Handled) {
        if (historySet[i].eventCode == HistoryEventCodeEnum.Exit.value()) {
          //take the time of termination
          apis.timeCompleted = historySet[i].timestamp;
        } else {
          apis.timeCompleted = 0;
        }
      }
    }

    // Get the timer events
    TimedEvent[] unHandledTimerEventsArray = null;
    Vector unHandledTimerEventsVect = new Vector();

    // Every event returned by getAllTimedEvents is copied as is. A null enumeration gives an empty
    // array.
    Enumeration sElements = svcs.te.getAllTimedEvents();
    if (sElements != null) {
      while (sElements.hasMoreElements()) {
        TimedEvent tEvt = (TimedEvent) sElements.nextElement();
        unHandledTimerEventsVect.addElement(tEvt);
      }
    }

    unHandledTimerEventsArray = new TimedEvent[unHandledTimerEventsVect.size()];
    unHandledTimerEventsVect.copyInto(unHandledTimerEventsArray);

    // Get the process definition for the selected process instance
    TWFProcessDefinition procDef = null;
    ProcessDefinitionStruct pds = null;

    procDef = procInst.getProcessDefinition(_clientContext);
    pds = procDef.getAllDetails(_clientContext);

    // Create the ArchivedProcInstStruct
    ArchivedProcInstStruct api = new ArchivedProcInstStruct(pis, pds, historySet, unHandledTimerEventsArray);

    // Populate the xmlString vairable
    try {
      apis.xmlString = ProcessInstance.convertToXML(api);
    } catch (PrivateDataException pde) {
      ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_ARCHIVED_PROCESS_FAILED, pde);
      dLog.prn(DebugLog.ERR, "archiveProcInst: "+sof.getMessage());
      throw sof;
    }

    // Insert this archived process instance's data into the database
    try {
      boolean updateArchive = false;
      dbConn = svcs.dbAdapter.getConnection();
      try {
        dbConn.createArchivedProcessInstance(apis);
      } catch (DbOperationFailed nf) {
        if (DebugLog.TRACE_INF)
          dLog.prn("Process Instance archive already exists for id = " + apis.id);
        updateArchive = true;
      }
      if (updateArchive) {
        dbConn.updateArchivedProcessInstance(apis);   // If already there, update it
      }
      svcs.dbAdapter.releaseConnection(dbConn);
    } catch (DbOperationFailed db) {
      try {
        svcs.dbAdapter.releaseConnection(dbConn);
      } catch (DbOperationFailed ex) {
        dLog.prn(DebugLog.ERR, "archiveProcInst: " + ex);
      }

      ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_ARCHIVED_PROCESS_FAILED, db);
      dLog.prn(DebugLog.ERR, "archiveProcInst: "+sof.getMessage());
      throw sof;
    }

    // delete the process instance if specified in input params
    if (deleteFromDb == true) {
      deleteProcessInstance(processInstanceId, pis, _clientContext);
    }

    return apis.xmlString;
  }

  /**
   * Doubles each backslash and puts a backslash before each double quote, then ends every line
   * with a backslash and a newline. For example, the text a"b becomes a\"b followed by a backslash
   * and a newline. The tokenizer drops empty lines, so runs of newlines collapse into one. An
   * empty string comes back empty, and a string of only newlines comes back unchanged.
   */
  private String insertESC(String scriptString) {
    StringBuffer strBuffer = new StringBuffer(scriptString);
    int len = strBuffer.length();
    for (int i = 0; i < len; i++) {
      if (strBuffer.charAt(i) == '"') {
        strBuffer.insert(i, '\\');
        len++;
        // Skips past the inserted backslash so the same character is not escaped twice. After a
        // quote, i then points at the quote, so the backslash test below does not match it.
        i++;
      }
      if (strBuffer.charAt(i) == '\\') {
        strBuffer.insert(i, '\\');
        len++;
        i++;
      }
    }
    String script = "";
    StringTokenizer st = new StringTokenizer(strBuffer.toString(), "\n");
    if (st.countTokens() > 0) {
      while (st.hasMoreTokens()) {
        script = script + st.nextToken() + "\\\n";
      }
    } else
      script = strBuffer.toString();
    return script;
  }

  private ProcessDefinitionStruct changeIds(ProcessDefinitionStruct procDefStruct) throws java.rmi.RemoteException, ServerOperationFailed {
    try {
      ObjectIDFactory dbObjectIDFactory = svcs.getObjectIDFactory();
      procDefStruct.processDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessDefinition);
      if ( procDefStruct.dataset != null) {
        procDefStruct.dataset.definitionId = procDefStruct.processDefinitionId;
      }
      // Arrow endpoints are negated before any new ids are handed out. Matching then runs only
      // against negated client ids, so a new database id that equals a later activity's client id
      // is never remapped again. For example, client id 3 is stored as -3 in arrows; once activity
      // 3 gets 1001, those arrows hold 1001. This relies on client activity ids being nonzero.
      for ( int j = 0; j < procDefStruct.arrowDefinitions.length; j++) {
        procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = -procDefStruct.arrowDefinitions[j].srcActivityDefinitionId;
        procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = -procDefStruct.arrowDefinitions[j].targetActivityDefinitionId;
      }
      for ( int i = 0; i < procDefStruct.activityDefinitions.length; i++) {
        long clientAssignedId = procDefStruct.activityDefinitions[i].activityDefinitionId;
        // The client id must be read before this overwrite because the arrow remap below needs it.
        procDefStruct.activityDefinitions[i].activityDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityDefinition);
        procDefStruct.activityDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
        if (procDefStruct.activityDefinitions[i].dataset != null) {
          procDefStruct.activityDefinitions[i].dataset.definitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
        }
        for ( int j = 0; j < procDefStruct.arrowDefinitions.length; j++) {
          if (procDefStruct.arrowDefinitions[j].srcActivityDefinitionId == -clientAssignedId) {
            procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
          }
          if (procDefStruct.arrowDefinitions[j].targetActivityDefinitionId == -clientAssignedId) {
            procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
          }
        }
        // Activity-level triggers take ids of type ActivityTimer, and process-level triggers
        // further down take ProcessTimer.
        for (int k = 0; k < procDefStruct.activityDefinitions[i].triggerDefinitions.length; k++) {
        	procDefStruct.activityDefinitions[i].triggerDefinitions[k].id = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityTimer);
            procDefStruct.activityDefinitions[i].triggerDefinitions[k].processDefinitionId = procDefStruct.processDefinitionId;
            procDefStruct.activityDefinitions[i].triggerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
        }
      }
      for ( int j = 0; j < procDefStruct.activityDefinitions.length; j++) {
        for (int k = 0; k < procDefStruct.activityDefinitions[j].timerDefinitions.length; k++) {
          procDefStruct.activityDefinitions[j].timerDefinitions[k].timerDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityTimer);
          procDefStruct.activityDefinitions[j].timerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[j].activityDefinitionId;
        }
      }
      for ( int i = 0; i < procDefStruct.arrowDefinitions.length; i++) {
        procDefStruct.arrowDefinitions[i].arrowDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ArrowDefinition);
        procDefStruct.arrowDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
      }
      for( int i = 0; i < procDefStruct.timerDefinitions.length; i++){
        procDefStruct.timerDefinitions[i].timerDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessTimer);
        procDefStruct.timerDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
      }
      for (int i = 0; i < procDefStruct.triggerDefinitions.length; i++) {
        procDefStruct.triggerDefinitions[i].id = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessTimer);
        procDefStruct.triggerDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
      }
    }catch (Exception e){
      ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_FIND_PROCESS_DEFINITION, e);
      sof.setParam(0, procDefStruct.processDefinitionId);
      dLog.prn(DebugLog.ERR, "changeIds: "+sof.getMessage());
      throw sof;
    }
    return procDefStruct;
  }

  public void recoverEvents(String serverName) throws java.rmi.RemoteException, ServerOperationFailed{
      AssertAdminUser("ADMIN:recoverEvents ");
  }
  
  private void publishWSDL(String wsdlURL) throws java.rmi.RemoteException, ServerOperationFailed{
    dLog.prn(DebugLog.INF, "publishWSDL() : " + wsdlURL);
    AssertAdminUser("publishWSDL");
    // Nothing happens, and no error is raised, when the URL is null or empty or when UDDI
    // publishing is disabled. An already published WSDL is only logged.
    if(wsdlURL!=null && wsdlURL.length() > 0 && UDDIPublisher.isUDDIPublishingEnabled()) {
      try{
        // Publishing uses this agent's own user name and password.
        UDDIPublisher up = new UDDIPublisher(userName, password);
        if (!up.isWSDLPublished(wsdlURL)) {
          up.publishWSDL(wsdlURL);
        } else {
          dLog.prn(DebugLog.INF, "WSDL '" + wsdlURL +"' was already published so it can't be published again");
        }        
      }catch(Exception e){
        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_PUBLISH_WSDL, e);
        sof.setParam(0,wsdlURL);
        sof.setParam(1,"");
        sof.setParam(2,userName);
        dLog.prn(DebugLog.ERR, "publishWSDL: "+sof.getMessage());
        throw sof;
      }
    }
  }
  
  private void unPublishWSDL(String wsdlURL) throws java.rmi.RemoteException, ServerOperationFailed{
    dLog.prn(DebugLog.INF, "unPublishWSDL() : " + wsdlURL);
    AssertAdminUser("unPublishWSDL ");
    // Same silent skip as publishWSDL. A WSDL that is not published is only logged.
    if(wsdlURL!=null && wsdlURL.length() > 0 && UDDIPublisher.isUDDIPublishingEnabled()){
      try{
        UDDIPublisher up = new UDDIPublisher(userName, password);
        if (up.isWSDLPublished(wsdlURL)) {
        up.unPublishWSDL(wsdlURL);
        } else {
          dLog.prn(DebugLog.INF, "WSDL '" + wsdlURL +"' is not published so it can't be unpublished");
        }
      }catch(Exception e){
        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_UNPUBLISH_WSDL, e);
        sof.setParam(0,wsdlURL);
        sof.setParam(1,"");
        sof.setParam(2,userName);
        dLog.prn(DebugLog.ERR, "unPublishWSDL: "+sof.getMessage());
        throw sof;
      }
    }
  }

	public void syncUpWithRepository() throws RemoteException, ServerOperationFailed {
		AssertAdminUser("syncUpWithRepository ");

		DbConnection dbConn = null;
		String[] fieldList = new String[] {"processDefinitionId","label","state","majorVersion","minorVersion"};
		CriteriaStruct[] criteriaStruct = new CriteriaStruct[] {new CriteriaStruct("state", "=",  String.valueOf(1))};
		OrderByStruct[] order = new OrderByStruct[] { new OrderByStruct("processDefinitionId", true) };

		try {
			dbConn = svcs.dbAdapter.getConnection();
			IteratorSet iteratorSet = dbConn.getIteratorValues("ProcessDefinition", fieldList, -1L, -1, order, criteriaStruct);

			svcs.dbAdapter.releaseConnection(dbConn);
			dbConn = null;

			IteratorElement[] iteratorElements = new IteratorElement[iteratorSet.rows.length];
			ProcessDefinitionStruct[] pdsList = new ProcessDefinitionStruct[iteratorElements.length];
			for (int i=0;i<iteratorElements.length;i++)
			{
				iteratorElements[i] = new IteratorElement(iteratorSet.rows[i]);
				ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
				pds.processDefinitionId = Long.parseLong(iteratorElements[i].values[0].value);
				pds.label = iteratorElements[i].values[1].value;
				pds.state = Integer.parseInt(iteratorElements[i].values[2].value);
				pds.majorVersion = Integer.parseInt(iteratorElements[i].values[3].value);
				pds.minorVersion = Integer.parseInt(iteratorElements[i].values[4].value);
				pdsList[i] = pds;
			}
		    //get mdr path
		    String mdrPath = SystemEnvironment.vMetaDataRepositoryURL;
		    if (MetaDataPublisher.isMetaDataPublishingEnabled())
		    {
		    	MetaDataPublisher mdp = new MetaDataPublisher(this, userName, password);
		    	dbConn = svcs.dbAdapter.getConnection();
		    	for (int i=0;i<pdsList.length;i++)
		    	{
		    		//Check if the plan is published to MDR
		    		if (!mdp.isMetaDataPublished(pdsList[i]))
		    		{
		    			pdsList[i] = dbConn.getProcessDefinition(pdsList[i].processDefinitionId);
		    			mdp.publishMetaData(pdsList[i]);
		    			dLog.prn(DebugLog.INF, "Performed MD repository Sync up for plan id :" + pdsList[i].processDefinitionId);
		    		}
		    	}

		    	svcs.dbAdapter.releaseConnection(dbConn);
		    	dbConn = null;

		    	//Get all published metadata
		    	String[] mdPlans = mdp.getAllPublishedPlanNames();
		    	for (int i=0;i < mdPlans.length;i++)
		    	{
		    		boolean unPublishPlan = true;
		    		//Check if the plan is published to MDR & is Active
		    		//If yes, skip, else get de-publish
		    		for (int j=0;j<pdsList.length;j++)
		    		{
		    			if (mdPlans[i].equalsIgnoreCase(pdsList[j].label))
		    			{
		    				unPublishPlan = false;
		    				break;
		    			}
		    		}
		    		if (unPublishPlan)
		    		{
		    			boolean getPlanIdFromName = true;
		    			if (getPlanIdFromName)
		    			{
		    				if (unPublishPlan)
		    				{
		    					String planToUnpublish = mdPlans[i];
		    					mdp.unPublishMetaData(planToUnpublish);
		    				}
		    			}
		    		}

		    	}
		    }
		    //Get Plans from UDDI
		    if (UDDIPublisher.isUDDIPublishingEnabled())
		    {
		        String uddiUser = userName;
		        if (BaseSystemEnvironment.vUddiPublisherUserName.length() > 0)
		        {
		        	uddiUser = BaseSystemEnvironment.vUddiPublisherUserName;
		        }

		    	//Publish the CL-WebServices WSDL
				String bpmCLWsWsdlURL = UDDIPublisher.getCLWebservicesWsdlURL(SystemEnvironment.vTWFServerEMailBaseURL);
				publishWSDL(bpmCLWsWsdlURL);
				//Publish the BPM-xmlReg WSDL
				StringBuffer buffer = new StringBuffer();
				String wfXmlRegWsdlURL = buffer.append(UDDIPublisher.getEmailBaseURL(SystemEnvironment.vTWFServerEMailBaseURL)).append("ServReg.jsp?wsdl&u=").append(java.net.URLEncoder.encode(userName, "UTF-8")).append("&p=").append(java.net.URLEncoder.encode(password, "UTF-8")).toString();
				publishWSDL(wfXmlRegWsdlURL);

		    	for (int i=0;i<pdsList.length;i++)
		    	{
		    		UDDIPublisher uddip = new UDDIPublisher(pdsList[i], userName, password);
		    		String wsdlURL = uddip.getPdWsdlURL(SystemEnvironment.vTWFServerEMailBaseURL, pdsList[i].label, pdsList[i].processDefinitionId, pdsList[i].majorVersion+"." +pdsList[i].minorVersion);
		    		try
		    		{
			    		if (!uddip.isWSDLPublished(wsdlURL))
			    		{
			                uddip.publishWSDL(wsdlURL);
			    			dLog.prn(DebugLog.INF, "Performed UDDI Sync up for plan id :" + pdsList[i].processDefinitionId);
			    		}
		    		}
		    		catch (Exception e)
		    		{
			    		dLog.prn(DebugLog.ERR, "Error while Performing UDDI Sync up for plan id :" + pdsList[i].processDefinitionId + " : " + e.getMessage());
			    		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_PUBLISH_WSDL, e);
						sof.setParam(0, wsdlURL);
						sof.setParam(1, pdsList[i].label);
						sof.setParam(2, uddiUser);
						throw sof;
		    		}
		    	}
		    	UDDIPublisher uddip = new UDDIPublisher(userName, password);
				String[][] planDtls = uddip.getAllBPMServices();
				for (int i=0;i<planDtls.length;i++)
				{
					String pName = planDtls[i][0];
					String pVersion = planDtls[i][1];

					boolean unPublishPlan = true;
					//Check if the plan is published to UDDI & is Active
					//If yes, skip, else get de-publish
					for (int j=0;j<pdsList.length;j++)
					{
						if (pName.equalsIgnoreCase(pdsList[j].label) && (pVersion.equals(pdsList[j].majorVersion + "." + pdsList[j].minorVersion)))
						{
							unPublishPlan = false;
							break;
						}
					}
					if (unPublishPlan)
					{
						try
						{
							uddip.unPublishPlanFromUDDI(pName, pVersion);
						}
						catch (Exception e)
						{
							ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_UNPUBLISH_WSDL, e);
							sof.setParam(0, "NON WSDL");
							sof.setParam(1, pName);
							sof.setParam(2, uddiUser);
							dLog.prn(DebugLog.ERR, "unPublishWSDL: " + sof.getMessage());
							throw sof;
						}
					}
				}
		    }
		}
	    catch(Exception e)
	    {
	    	dLog.prnEx(e, "syncUpWithRepository");
			ForeignException fe=new ForeignException(e.getClass().getName(), -1, e.getMessage(),	null);
			fe.setStackTrace(e.getStackTrace());
	    	ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_SYNC_WITH_REPOSITORY, fe);
	    	dLog.prn(DebugLog.ERR, "syncUpWithRepository: " + sof.getMessage());
	    	throw sof;
	    }
	    finally
	    {
	    	try
	    	{
		    	if (dbConn != null)
		    	{
		    		this.svcs.dbAdapter.releaseConnection(dbConn);
		    		dbConn = null;
		    	}
	    	}
	    	catch (DbOperationFailed ex)
	    	{
	    		dLog.prn(DebugLog.WRN, "Unable to release connection : "+"syncUpWithRepository" +": " + ex);
	    	}
	    }
	}
	
	public long[] getActiveProcessInstancesForProcDef(long planId) throws RemoteException, ServerOperationFailed {
	    DbConnection dbConn = null;
	    try {
	      dbConn = this.svcs.dbAdapter.getConnection();
	      int[] processStates = {ProcessInstanceStatesEnum._PisRunning};
	      return dbConn.getProcInstIdsForProcDef(planId, processStates);
	    	
	    } catch (Exception e) {
	        ServerOperationFailed sof = null;
	        if( e instanceof ServerOperationFailed)
	        {
	        	sof = (ServerOperationFailed) e; 
	        }
	        else
	        {
		        sof = new ServerOperationFailed(ErrorMessage.GET_PROCESS_INSTANCE_LIST_FAILED,"ProcessDef:"+planId);
	        }
	        throw sof;

	    } finally {
	      try {
	        if (dbConn != null) {
	          this.svcs.dbAdapter.releaseConnection(dbConn);
	          dbConn = null;
	        }
	      } catch (DbOperationFailed ex) {
	        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.GET_PROCESS_INSTANCE_LIST_FAILED, ex);
	        dLog.prn(DebugLog.ERR, "getActiveProcessInstancesForProcDef: " + sof);
	        throw sof;
	      }
	    }
	    
	}

	public long[] getAllProcessDefinitionIds() throws RemoteException, ServerOperationFailed {
		DbConnection dbConn = null;
	    long[] ids = null;
	    Vector<Long> procDefinitionVector = new Vector<Long>();
	    try {
	      dbConn = this.svcs.dbAdapter.getConnection();
	      return dbConn.getAllProcessDefinitionIds();	      
	    } catch (Exception e) {
	        ServerOperationFailed sof = null;
	        if( e instanceof ServerOperationFailed)
	        {
	        	sof = (ServerOperationFailed) e; 
	        }
	        else
	        {
		        sof = new ServerOperationFailed(ErrorMessage.GET_PROCESS_DEFINITION_LIST_FAILED,"getAllProcessDefinitionIds");
	        }
	        throw sof;
	      
	    } finally {
	      try {
	        if (dbConn != null) {
	          this.svcs.dbAdapter.releaseConnection(dbConn);
	          dbConn = null;
	        }
	      } catch (DbOperationFailed ex) {
	        ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.GET_PROCESS_DEFINITION_LIST_FAILED, ex);
	        dLog.prn(DebugLog.ERR, "getAllProcessDefinitionIds: " + sof);
	        throw sof; 
	      }
	    }
	}

	public String refreshWIforProcess(long piId, String role, boolean ignoreActivityWithRoleScript, String clientContext) 
	throws RemoteException, ServerOperationFailed 
	{
	    if (traceAllInterfaceCalls) dLog.prn(DebugLog.AUDIT,"piRefreshWorkItems("+piId+")");
		TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, clientContext);
		return procInst.refreshWIforProcess(role, ignoreActivityWithRoleScript, clientContext);
	}
	
    private void closeDbConnection(DbConnection dbConn) throws ServerOperationFailed
    {
        try
        {
            if (dbConn != null)
            {
                this.svcs.dbAdapter.releaseConnection(dbConn);
                dbConn = null;
            }
        } catch (Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(
                    ErrorMessage.DATABASE_RELEASE_CONNECTION_FAILED, ex);
            dLog.prn(DebugLog.ERR, "deleteProcessDefinition: " + sof);
            throw sof;
        }

    }
    public void deleteSearch(String userId,String queryName,String queryType) throws ServerOperationFailed
    {
        DbConnection dbConn = null;

        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            dbConn.deleteSearch(userId,queryName,queryType);

        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_DELET_SEARCH, e);
          dLog.prn(DebugLog.ERR, "deleteSearch: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }    }

    public SearchStruct getSearch(String userId,String queryName,String queryType) throws ServerOperationFailed
    {
        DbConnection dbConn = null;

        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            return dbConn.getSearch(userId,queryName,queryType);

        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_GET_SEARCH, e);
          dLog.prn(DebugLog.ERR, "getSearch: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }    }

    public void createSearch(SearchStruct sStruct) throws ServerOperationFailed
    {
        DbConnection dbConn = null;

        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            dbConn.createSearch(sStruct);

        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_CREAT_SEARCH, e);
          dLog.prn(DebugLog.ERR, "createSearch: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }    }

    public void updateSearch(SearchStruct sStruct) throws ServerOperationFailed
    {
        DbConnection dbConn = null;

        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            dbConn.updateSearch(sStruct);
        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_UPDATE_SEARCH, e);
          dLog.prn(DebugLog.ERR, "updateSearch: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }
    }
    public SearchStruct[] getAllSearchs(String userId,String queryType) throws ServerOperationFailed
    {
        DbConnection dbConn = null;
        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            return dbConn.getAllSearchs(userId,queryType);
        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_GETALL_SEARCH, e);
          dLog.prn(DebugLog.ERR, "getAllSearchs: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }    }

    public SearchStruct getDefaultSearchQuery(String userId,String queryType) throws ServerOperationFailed
    {
        DbConnection dbConn = null;
        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            return dbConn.getDefaultSearchQuery(userId,queryType);
        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_ABLE_TO_GET_SEARCH, e);
          dLog.prn(DebugLog.ERR, "getAllSearchs: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }    }

    private void checkMaxEvents(String methodName) throws ServerOperationFailed {
        DbConnection dbConn = null;
        try {
          dbConn = this.svcs.dbAdapter.getConnection();
          // state 0: unhandled events
          int[] states = {EventHandledTypeEnum._New};
          int unhandledEvents = dbConn.getHistoryCount(states);
          if (SystemEnvironment.vServerMaxUnhandledEvents < unhandledEvents) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_EXCEED_MAX_UNHANDLE_EVENTS_LIMIT);
            sof.setParam(0,unhandledEvents);
            sof.setParam(1,SystemEnvironment.vServerMaxUnhandledEvents);
            sof.setParam(2,methodName);
            dLog.prn(DebugLog.WRN, "checkMaxEvents: " + sof);
            throw sof;
          }
        }
        catch (Exception dbEx)
        {
            throw new ServerOperationFailed(dbEx);
        }
        finally {
            closeDbConnection(dbConn);
            dbConn = null;
        }
    }
}
