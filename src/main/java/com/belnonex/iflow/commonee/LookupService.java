/*
 * Central static registry through which server code obtains its collaborators: database services,
 * the directory, DMS and authentication adapters, the global notification agent, LDAP contexts,
 * and EJB homes found through JNDI and the beans created from them. The static initializer builds
 * one InitialContext and tries to resolve the three adapter classes and seven of the eight EJB
 * homes up front. Anything that fails there stays null and is looked up again by the matching
 * getter on its first call. Homes, adapter classes and the directory, authentication and
 * notification objects are cached in static fields and shared by all callers, while database
 * services, DMS sessions, directory contexts and every bean created from a home are new per call.
 * Most getters turn any Exception into a logged ServerOperationFailed carrying their own error
 * code, so callers handle one exception type.
 */
package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.server.impl.globalnotification.GNAgent;
import com.belnonex.iflow.serveree.impl.actionagent.AgentManager;
import com.belnonex.iflow.serveree.impl.serverimpl.EventPoster;
import com.belnonex.iflow.serveree.impl.serverimpl.ObjectIDFactory;
import com.belnonex.iflow.serveree.impl.serverimpl.TWFElementPK;
import com.belnonex.iflow.serveree.intf.ConnectorUserAgentSH;
import com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSH;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;
import com.belnonex.iflow.serveree.intf.ElementIteratorSH;
import com.belnonex.iflow.serveree.intf.ElementIteratorSR;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionEH;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceEH;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serveree.intf.TriggerHandlerSH;
import com.belnonex.iflow.serveree.intf.TriggerHandlerSR;
import com.belnonex.iflow.serveree.intf.UserAgentSH;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSH;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSR;
import com.belnonex.iflow.common.ErrorMessage;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.rmi.PortableRemoteObject;

public class LookupService {

    /**
     * Shared by every JNDI lookup below. If its construction fails in the static block it stays
     * null, and each lookup getter then hits a NullPointerException inside its try, which is
     * reported as that getter's ServerOperationFailed.
     */
    private static Context initialContext=null;
    private static DebugLog dLog = null;

    /**
     * EJB home caches. Each is filled by loadAllHomeIntf at class load, or by its getter while
     * still null, and is then reused for every create or find call.
     */
    private static UserAgentServiceSH uaServiceSH = null;
    private static ProcessInstanceEH piServiceEH = null;
    private static ProcessDefinitionEH procdefServiceEH = null;
    private static ElementIteratorSH eliServiceSH = null;
    private static UserAgentSH userAgentSH = null;
    private static ConnectorUserAgentSH connectorUserAgentSH = null;
    private static TriggerHandlerSH triggerHandlerSH = null;
    private static DbAccessHelperSH dbAccessHelperSH = null;

    /**
     * Single shared adapter instances, built with the implementation class's no-argument
     * constructor on the first call to their getter and handed to every later caller.
     */
    private static DirSession dirSessionIntf = null;
    private static DdFramework ddFrameworkIntf = null;

    /**
     * Created only if vAgentNotificationEnabled is set when the class loads, otherwise it stays
     * null, so readers of this public field must check for null.
     */
    public static AgentManager agentMngr = null;

    /** The mail on a work item's arrival, created on first use by getGNAgent. */
    private static GNAgent gnAgent = null;

    /**
     * Implementation classes named in SystemEnvironment. loadAllHomeIntf resolves them once, and
     * the getters call Class.forName again only while the field is still null.
     */
    private static Class dirImplClass = null;
    private static Class dmsImplClass = null;
    private static Class ddFrameworkImplClass = null;

    static {
        dLog = new DebugLog("LookupService");
        if (DebugLog.TRACE_INF) {
            dLog.prn("Static Block");
        }
    	try {
            // Must exist before loadAllHomeIntf runs, because that method performs lookups on it.
            // If this constructor throws, the catch below skips both loadAllHomeIntf and the
            // AgentManager creation.
            initialContext = new InitialContext();

            // Catches its own exceptions, so a failed lookup here does not stop the AgentManager
            // from being created.
            loadAllHomeIntf();

            if (DebugLog.TRACE_INF) {
                dLog.prn("LookupService: initialContext initialized:" + initialContext);
            }
            if (SystemEnvironment.vAgentNotificationEnabled) {
                agentMngr = new AgentManager();
            }
    	} catch (Exception e) {
            dLog.prn(DebugLog.ERR, "<initializer> :" + e);
    	}
    }

    /**
     * Builds a new DbServiceImpl on every call, passing the label through to its constructor. The
     * caller owns the returned service and hands it to releaseConnection or
     * releaseConnectionLogErrors when done. Only DbOperationFailed is wrapped here.
     */
    public static DbServiceSR getDbService(String methodname) throws ServerOperationFailed {
        try {

            return new DbServiceImpl(methodname);
        } catch (DbOperationFailed dbOp) {
            throw new ServerOperationFailed(dbOp);
        }
    }

    public static DbServiceSR getDbService() throws ServerOperationFailed {
    	// Uses the fixed label "TMP" for callers that have no method name to pass.
    	return getDbService("TMP");
    }

    /**
     * Declared synchronized, so concurrent first calls create only one DirSession. If creation
     * fails, dirSessionIntf stays null and the next call tries again, while a class that did
     * resolve stays cached.
     */
    public static synchronized DirSession getDirectoryService() throws ServerOperationFailed {

        try {
            if (dirSessionIntf == null) {
                if (dirImplClass == null) {
                    dirImplClass = Class.forName(SystemEnvironment.vDirectoryImplClass);

                }
                dirSessionIntf = (DirSession) dirImplClass.newInstance();
            }
        } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DIRADAPTER_INITIALIZATION_FAILED, ex);
            dLog.prn(DebugLog.ERR, "getDirectoryService: " + sof);
            throw sof;
        }
        return dirSessionIntf;
    }

    /**
     * The mail to a user whose directory entry asks for e-mail when a work item reaches him, as the
     * RMI server sends it (GNAgent, reading the directory service): published on the e-mail
     * notification topic, whose EmailDispatcherSB sends it.
     */
    public static synchronized GNAgent getGNAgent() throws ServerOperationFailed {
        // Builds the agent once and shares it afterwards. The nested call to getDirectoryService
        // takes the same class monitor this method already holds, which Java monitors allow
        // because they are reentrant.
        if (gnAgent == null) {
            // Only the directory session is filled in on these environment services before they
            // are handed to the agent.
            com.belnonex.iflow.server.impl.common.ServerEnvServices svcs = new com.belnonex.iflow.server.impl.common.ServerEnvServices();
            svcs.dirSession = getDirectoryService();
            // The anonymous subclass overrides send, so each message goes to EventPoster.publish
            // on the configured e-mail notification topic.
            gnAgent = new GNAgent(svcs) {
                public void send(EmailMessage msg) {
                    // publish takes a Vector, so each message is wrapped as a one-element vector.
                    Vector v = new Vector();
                    v.addElement(msg);
                    try {
                        EventPoster.publish(SystemEnvironment.vJmsEmailNotificationTopic, v);
                    } catch (ServerOperationFailed sof) {
                        // logged by publish: the work item stands without its mail
                    }
                }
            };
        }
        return gnAgent;
    }

    /**
     * Returns a new session on every call and caches only the implementation class. The class must
     * offer a public constructor taking a long and two Strings.
     */
    public static DmsSession getDmsService(String userName, String pwd) throws ServerOperationFailed {

        try {
            DmsSession dmsSessionIntf = null;
            if (dmsImplClass == null) {
                dmsImplClass = Class.forName(SystemEnvironment.vDmsImplClass);
            }

            // Matches the constructor signature (long, String, String). The first String entry
            // resolves and caches stringClass, and the second reuses the cached value.
            Class[] paramTypes = {
                long.class,
                (stringClass == null) ? stringClass = loadClass("java.lang.String") : stringClass,
                (stringClass == null) ? stringClass = loadClass("java.lang.String") : stringClass
            };
            Constructor dmsImplConst = dmsImplClass.getConstructor(paramTypes);

            // Argument order must follow paramTypes. Reflection unwraps the Long to the primitive
            // long parameter.
            Object[] initAgrs = {
                new Long(-1), //For default value
                userName,
                pwd
            };
            // Exceptions thrown by the constructor come back wrapped in InvocationTargetException
            // and are reported below as DMSADAPTER_INITIALIZATION_FAILED.
            dmsSessionIntf = (DmsSession) dmsImplConst.newInstance(initAgrs);


            return dmsSessionIntf;
        } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED, ex);
            dLog.prn(DebugLog.ERR, "getDmsService: " + sof);
            throw sof;
        }
    }

    /**
     * Follows the same lazy single-instance pattern as getDirectoryService, but the method is not
     * synchronized. A failed attempt leaves ddFrameworkIntf null, so the next call retries.
     */
    public static DdFramework getAuthenticationService() throws ServerOperationFailed {


        try {
            if (ddFrameworkIntf == null) {
                if (ddFrameworkImplClass == null) {
                    ddFrameworkImplClass = Class.forName(SystemEnvironment.vDDFrameWorkImplClass);

                }
                ddFrameworkIntf = (DdFramework) ddFrameworkImplClass.newInstance();
            }
        } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DDFRAMEWORKADAPTER_INITIALIZATION_FAILED, ex);
            dLog.prn(DebugLog.ERR, "getAuthenticationService: " + sof);
            throw sof;
        }
        return ddFrameworkIntf;
    }

    /**
     * Same pattern as the other EJB getters: resolve and cache the home on first use, then call
     * create for a new bean on every call. Any failure, including one from create, is reported as
     * USERAGENT_NOT_FOUND_FOR_CLIENT with the detail "service not available".
     */
    public static UserAgentServiceSR getUserAgentService() throws ServerOperationFailed {
        try {
            if (uaServiceSH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vUserAgentServiceName);
                // An RMI-IIOP home reference must go through PortableRemoteObject.narrow before
                // the cast. The target interface class is loaded once and kept in
                // userAgentServiceSHClass.
                uaServiceSH = (UserAgentServiceSH) PortableRemoteObject.narrow(obj, userAgentServiceSHClass == null ? userAgentServiceSHClass = loadClass("com.belnonex.iflow.serveree.intf.UserAgentServiceSH") : userAgentServiceSHClass);
            }
            return uaServiceSH.create();
    	} catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.USERAGENT_NOT_FOUND_FOR_CLIENT, ex, "service not available");
            dLog.prn(DebugLog.ERR, "getUserAgentService: " + sof);
            throw sof;
    	}

    }

    /**
     * A missing home or a failing create both surface as TRIGGER_EVALUATION_FAILED, so callers
     * cannot tell from the error code whether the bean was unreachable or the create call failed.
     */
    public static TriggerHandlerSR getTriggerHandler() throws ServerOperationFailed {
        try {
            if (triggerHandlerSH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vTriggerHandlerName);
                triggerHandlerSH = (TriggerHandlerSH) PortableRemoteObject.narrow(obj, triggerHandlerSHClass == null ? triggerHandlerSHClass = loadClass("com.belnonex.iflow.serveree.intf.TriggerHandlerSH") : triggerHandlerSHClass);
            }
            return triggerHandlerSH.create();
        } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.TRIGGER_EVALUATION_FAILED, ex, "Ejb not available");
            dLog.prn(DebugLog.ERR, "getTriggerHandler: " + sof);
            throw sof;
        }

    }

    /**
     * Same lookup-then-create pattern as the other home getters, reported as
     * DBACCESSHELPER_INITIALIZATION_FAILED.
     */
    public static DbAccessHelperSR getDbAccessHelper() throws ServerOperationFailed {
        try {
            if (dbAccessHelperSH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vDbAccessHelperName);
                dbAccessHelperSH = (DbAccessHelperSH) PortableRemoteObject.narrow(obj, dbAccessHelperSHClass == null ? dbAccessHelperSHClass = loadClass("com.belnonex.iflow.serveree.intf.DbAccessHelperSH") : dbAccessHelperSHClass);
            }
            return dbAccessHelperSH.create();
    	} catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DBACCESSHELPER_INITIALIZATION_FAILED, ex);
            dLog.prn(DebugLog.ERR, "getDbAccessHelper: " + sof);
            throw sof;
    	}
    }

    /**
     * Passes fresh empty iterator, process definition and process instance tables to create on
     * each call, so two user agents obtained here never share those tables. The user name becomes
     * the error detail, which lets logs identify the failing user.
     */
    public static UserAgentSR getUserAgent(String name, String password, long clientId) throws ServerOperationFailed {
    	try {
            if (userAgentSH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vUserAgentName);
                userAgentSH = (UserAgentSH) PortableRemoteObject.narrow(obj, userAgentSHClass == null ? userAgentSHClass = loadClass("com.belnonex.iflow.serveree.intf.UserAgentSH") : userAgentSHClass);
            }
            Hashtable iteratorTable = new Hashtable();
            Hashtable procDefTable = new Hashtable();
            Hashtable procInstTable = new Hashtable();
            return userAgentSH.create(iteratorTable, procDefTable, procInstTable, name, password, clientId);
    	} catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.USERAGENT_NOT_FOUND_FOR_CLIENT, ex,name);
            dLog.prn(DebugLog.ERR, "getUserAgent: " + sof);
            throw sof;
    	}
    }

    /**
     * Identical to getUserAgent except that isAdminUser is passed on to the seven-argument create
     * overload of the same home.
     */
    public static UserAgentSR getAdminUserAgent(String name, String password, long clientId, boolean isAdminUser) throws ServerOperationFailed {
        try {
            if (userAgentSH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vUserAgentName);
                userAgentSH = (UserAgentSH) PortableRemoteObject.narrow(obj, userAgentSHClass == null ? userAgentSHClass = loadClass("com.belnonex.iflow.serveree.intf.UserAgentSH") : userAgentSHClass);
            }
            Hashtable iteratorTable = new Hashtable();
            Hashtable procDefTable = new Hashtable();
            Hashtable procInstTable = new Hashtable();
            return userAgentSH.create(iteratorTable, procDefTable, procInstTable, name, password, clientId, isAdminUser);
    	} catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.USERAGENT_NOT_FOUND_FOR_CLIENT, ex,name);
            dLog.prn(DebugLog.ERR, "getAdminUserAgent: " + sof);
            throw sof;
    	}
    }

    /**
     * Creates a new process definition entity through the cached home and returns its remote
     * interface. Any failure, including one raised by create, becomes CREATE_TEMPLATE_FAILED.
     */
    public static ProcessDefinitionER createProcessDefinition(ProcessDefinitionStruct procDefStruct, int procDefState, String ownerName, String clientContext) throws ServerOperationFailed {

        if (DebugLog.TRACE_INF) dLog.prn("createProcessDefinition()");

        try {
            if (procdefServiceEH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vProcDefName);
                procdefServiceEH = (ProcessDefinitionEH) PortableRemoteObject.narrow(obj, processDefinitionEHClass == null ? processDefinitionEHClass = loadClass("com.belnonex.iflow.serveree.intf.ProcessDefinitionEH") : processDefinitionEHClass);
            }
        	return procdefServiceEH.create(procDefStruct, procDefState, ownerName, clientContext);
    	} catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_TEMPLATE_FAILED, ex);
            dLog.prn(DebugLog.ERR, "createProcessDefinition: " + sof);
            throw sof;
    	}
    }

    public static ProcessDefinitionER getProcessDefinition(long procDefId) throws ServerOperationFailed {

        if (DebugLog.TRACE_INF) dLog.prn("getProcessDefinition(" + procDefId + ")");

        // Passes a null client context, so the primary key carries only the id.
        return getProcessDefinition( procDefId, null);
    }

    public static ProcessDefinitionER getProcessDefinition(long procDefId, String clientContext ) throws ServerOperationFailed {

        if (DebugLog.TRACE_INF) dLog.prn("getProcessDefinition(" + procDefId + ", " + clientContext + ")" );

        try {
            if (procdefServiceEH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vProcDefName);
                procdefServiceEH = (ProcessDefinitionEH) PortableRemoteObject.narrow(obj, processDefinitionEHClass == null ? processDefinitionEHClass = loadClass("com.belnonex.iflow.serveree.intf.ProcessDefinitionEH") : processDefinitionEHClass);
            }
        	// The primary key pairs the id with the client context. Any lookup or finder exception
        	// becomes UNABLE_TO_FIND_PROCESS_DEFINITION, with the id as text for the detail, for
        	// example "42".
        	return procdefServiceEH.findByPrimaryKey(new TWFElementPK(procDefId, clientContext));
    	} catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_FIND_PROCESS_DEFINITION, ex, Long.toString(procDefId));
            dLog.prn(DebugLog.ERR, "getProcessDefinition: " + sof);
            throw sof;
    	}
    }

    /**
     * A ServerOperationFailed thrown by create passes through unchanged so its own code survives.
     * Other failures are reported as PROCESS_LOCATION_FAILED in this overload, whereas the other
     * two overloads use SERVER_CREATE_PROCESS_INSTANCE_FAILED.
     */
    public static ProcessInstanceER createProcessInstance(ProcessDefinitionStruct procDefStruct,
        ProcessInstanceAVLElement[] procInstAVLList,
        NameValueStruct[] attachments, NameValueStruct[] dataSetAVL, String clientContext) throws ServerOperationFailed {
    	try {
            if (piServiceEH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vProcInstName);
                piServiceEH = (ProcessInstanceEH) PortableRemoteObject.narrow(obj, processInstanceEHClass == null ? processInstanceEHClass = loadClass("com.belnonex.iflow.serveree.intf.ProcessInstanceEH") : processInstanceEHClass);
            }
        	return piServiceEH.create(procDefStruct, procInstAVLList, attachments, dataSetAVL, clientContext);
    	} catch (Exception ex) {
            dLog.prn(DebugLog.ERR,"createProcessInstance: " + ex);
            // The catch takes Exception, so this check is what lets a ServerOperationFailed pass
            // through rather than be wrapped a second time.
            if (ex instanceof ServerOperationFailed) {
                throw (ServerOperationFailed)ex;
            } else {
                throw new ServerOperationFailed(ErrorMessage.PROCESS_LOCATION_FAILED, ex);
            }
    	}
    }

    /**
     * Creates a process instance without attachments or data set
     * within the given client context.
     */
    public static ProcessInstanceER createProcessInstance(String clientContext, ProcessDefinitionStruct procDefStruct,
            ProcessInstanceAVLElement[] procInstAVLList) throws ServerOperationFailed {
    	try {
            if (piServiceEH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vProcInstName);
                piServiceEH = (ProcessInstanceEH) PortableRemoteObject.narrow(obj, processInstanceEHClass == null ? processInstanceEHClass = loadClass("com.belnonex.iflow.serveree.intf.ProcessInstanceEH") : processInstanceEHClass);
            }
            // Attachments and data set are passed as null.
            return piServiceEH.create(procDefStruct, procInstAVLList, null, null, clientContext);
    	} catch (Exception ex) {
            dLog.prn(DebugLog.ERR,"createProcessInstance: "+ex);
            if (ex instanceof ServerOperationFailed) {
                throw (ServerOperationFailed)ex;
            } else {
                throw new ServerOperationFailed(ErrorMessage.SERVER_CREATE_PROCESS_INSTANCE_FAILED, ex);
            }
    	}
    }

    /**
     * Same as the full overload but with a null client context, and with
     * SERVER_CREATE_PROCESS_INSTANCE_FAILED for wrapped failures.
     */
    public static ProcessInstanceER createProcessInstance(ProcessDefinitionStruct procDefStruct,
        ProcessInstanceAVLElement[] procInstAVLList,
        NameValueStruct[] attachments,
        NameValueStruct[] dataSetAVL)
        throws ServerOperationFailed {

    	try {
            if (piServiceEH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vProcInstName);
                piServiceEH = (ProcessInstanceEH) PortableRemoteObject.narrow(obj, processInstanceEHClass == null ? processInstanceEHClass = loadClass("com.belnonex.iflow.serveree.intf.ProcessInstanceEH") : processInstanceEHClass);
            }
            return piServiceEH.create(procDefStruct,procInstAVLList,attachments,dataSetAVL, null);
    	} catch (Exception ex) {
            dLog.prn(DebugLog.ERR,"createProcessInstance: "+ex);
            if (ex instanceof ServerOperationFailed) {
                throw (ServerOperationFailed)ex;
            } else {
                throw new ServerOperationFailed(ErrorMessage.SERVER_CREATE_PROCESS_INSTANCE_FAILED, ex);
            }
    	}
    }

    public static ProcessInstanceER getProcessInstance(long procInstId) throws ServerOperationFailed {

        // Uses a null client context in the primary key.
        return getProcessInstance( procInstId, null);
    }

    public static ProcessInstanceER getProcessInstance(long procInstId, String clientContext) throws ServerOperationFailed {
    	try {
            if (piServiceEH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vProcInstName);
                piServiceEH = (ProcessInstanceEH) PortableRemoteObject.narrow(obj, processInstanceEHClass == null ? processInstanceEHClass = loadClass("com.belnonex.iflow.serveree.intf.ProcessInstanceEH") : processInstanceEHClass);
            }
            // Any lookup or finder failure becomes PROCESS_LOCATION_FAILED, the same code the
            // first createProcessInstance overload uses.
            return piServiceEH.findByPrimaryKey(new TWFElementPK(procInstId, clientContext));
    	} catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.PROCESS_LOCATION_FAILED, ex);
            dLog.prn(DebugLog.ERR, "getProcessInstance: " + sof);
            throw sof;
    	}
    }

    /**
     * Creates a new iterator bean per call from the object names, selection criteria, projected
     * fields, ordering and filter. A failure is reported as UNABLE_TO_SET_ITERATOR_FOR_OPENLIST.
     */
    public static ElementIteratorSR getElementIterator(String objects, CriteriaStruct[] selectConditions,
    String[] projectionFieldNames, OrderByStruct[] orderByFields, TWFFilter filter) throws ServerOperationFailed {

    	try {
            if (eliServiceSH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vElemIteratorName);
                eliServiceSH = (ElementIteratorSH) PortableRemoteObject.narrow(obj, elementIteratorSHClass == null ? elementIteratorSHClass = loadClass("com.belnonex.iflow.serveree.intf.ElementIteratorSH") : elementIteratorSHClass);
            }
            return eliServiceSH.create(objects, selectConditions, projectionFieldNames, orderByFields, filter);
    	} catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UNABLE_TO_SET_ITERATOR_FOR_OPENLIST, ex);
            dLog.prn(DebugLog.ERR, "getElementIterator: " + sof);
            throw sof;
    	}

    }

    /**
     * A null service is ignored. A failure from closeConnection is logged at warning level and
     * rethrown as DATABASE_CONNECTION_FAILED.
     */
    public static void releaseConnection(DbServiceSR dbs) throws DbOperationFailed {
    	try {
            if (dbs != null) {
                dbs.closeConnection();
            }

       } catch (Exception e) {
            DbOperationFailed dbof = new DbOperationFailed(ErrorMessage.DATABASE_CONNECTION_FAILED, e);
            dLog.prn(DebugLog.WRN, "releaseConnection: " + dbof);
            throw dbof;
    	}
    }

    /**
     * Never throws an Exception. That suits finally blocks, because a failure to close here cannot
     * replace an exception that is already propagating.
     */
    public static void releaseConnectionLogErrors(DbServiceSR dbs) {
        try {
            if (dbs != null) {
                LookupService.releaseConnection(dbs);
            }
        } catch (Exception e) {
            dLog.prn(DebugLog.WRN, "releaseConnectionLogErrors: " + e);
        }
    }

    /**
     * Converts only NamingException into a ServerOperationFailed whose message names the four LDAP
     * properties to check. Runtime exceptions from getDirectoryContext pass through unchanged.
     */
    public static DirContext getDirContext() throws ServerOperationFailed {
        try {
            return getDirectoryContext();
        } catch (javax.naming.NamingException e) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CREATE_DIRECTORY_SERVICES_FAILED, "Please verify following LDAP parameters: LDAPInitialContextFactory, LDAPAccessUserID, LDAPAccessUserPassword, LDAPProviderUrl in iFlow.properties file.");
            dLog.prn(DebugLog.ERR, "getDirContext: " + sof);
            throw sof;
        }
    }

    /**
     * Opens a new InitialDirContext on every call, using simple authentication with the configured
     * access user and password. The caller owns the returned context.
     */
    public static DirContext getDirectoryContext() throws javax.naming.NamingException {

        String factory = SystemEnvironment.vLDAPInitialContextFactory;
        String manager = SystemEnvironment.vLDAPAccessUserID;
        String password = SystemEnvironment.vLDAPAccessUserPassword;
        String ldapURL = SystemEnvironment.vLDAPProviderUrl;

        // Hashtable rejects null values, so any of the four properties left unset makes put throw
        // NullPointerException, which getDirContext does not catch.
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, factory);
        env.put(Context.PROVIDER_URL, ldapURL);
        env.put(Context.SECURITY_PRINCIPAL, manager);
        env.put(Context.SECURITY_CREDENTIALS, password);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        return new InitialDirContext(env);
    }

    /**
     * Delegates to ObjectIDFactory. The initial value -1 is always overwritten, and any exception
     * from the factory reaches the caller unwrapped.
     */
    public static long getDbObjectId(DbObjectTypeEnum dbObjectType, DbServiceSR dbService) throws ServerOperationFailed {
        long retId = -1;

        retId = ObjectIDFactory.getDBObjectID(dbObjectType, dbService);

        if (DebugLog.TRACE_INF) dLog.prn("Object ID for " + dbObjectType + " is " + retId);
        return retId;
    }

    /**
     * This home is not loaded by loadAllHomeIntf, so the first call always performs the JNDI
     * lookup. Failures are reported as SMSCONNECTOR_INITIALIZATION_FAILED.
     */
    public static ConnectorUserAgentSR getConnectorUserAgent(String name, String password, long clientId)
            throws ServerOperationFailed{
        try {
            if (connectorUserAgentSH == null) {
                Object obj = initialContext.lookup(SystemEnvironment.vConnectorUserAgentName);
                connectorUserAgentSH = (ConnectorUserAgentSH) PortableRemoteObject.narrow(obj, connectorUserAgentSHClass == null ? connectorUserAgentSHClass = loadClass("com.belnonex.iflow.serveree.intf.ConnectorUserAgentSH") : connectorUserAgentSHClass);
            }
            return connectorUserAgentSH.create(name, password, clientId);
        } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SMSCONNECTOR_INITIALIZATION_FAILED, ex);
            dLog.prn(DebugLog.ERR, "getConnectorUserAgent: " + sof);
            throw sof;
        }
    }

    /**
     * All steps share one try, so the first failing step skips every later one. For example, if
     * the vProcInstName lookup fails, the definition, iterator, user agent, trigger and DB helper
     * homes stay null until their getters look them up. A NoClassDefFoundError from loadClass is
     * not an Exception, so it escapes this catch and the static block's catch, and class
     * initialization fails.
     */
    private static void loadAllHomeIntf() {

        Object obj = null;
        try {
            // The three adapter classes are resolved first, so one missing implementation class
            // leaves every home unloaded.
            dirImplClass = Class.forName(SystemEnvironment.vDirectoryImplClass);
            dmsImplClass = Class.forName(SystemEnvironment.vDmsImplClass);
            ddFrameworkImplClass = Class.forName(SystemEnvironment.vDDFrameWorkImplClass);

            obj = initialContext.lookup(SystemEnvironment.vUserAgentServiceName);
            uaServiceSH = (UserAgentServiceSH) PortableRemoteObject.narrow(obj, userAgentServiceSHClass == null ? userAgentServiceSHClass = loadClass("com.belnonex.iflow.serveree.intf.UserAgentServiceSH") : userAgentServiceSHClass);

            obj = initialContext.lookup(SystemEnvironment.vProcInstName);
            piServiceEH = (ProcessInstanceEH) PortableRemoteObject.narrow(obj, processInstanceEHClass == null ? processInstanceEHClass = loadClass("com.belnonex.iflow.serveree.intf.ProcessInstanceEH") : processInstanceEHClass);

            obj = initialContext.lookup(SystemEnvironment.vProcDefName);
            procdefServiceEH = (ProcessDefinitionEH) PortableRemoteObject.narrow(obj, processDefinitionEHClass == null ? processDefinitionEHClass = loadClass("com.belnonex.iflow.serveree.intf.ProcessDefinitionEH") : processDefinitionEHClass);

            obj = initialContext.lookup(SystemEnvironment.vElemIteratorName);
            eliServiceSH = (ElementIteratorSH) PortableRemoteObject.narrow(obj, elementIteratorSHClass == null ? elementIteratorSHClass = loadClass("com.belnonex.iflow.serveree.intf.ElementIteratorSH") : elementIteratorSHClass);

            obj = initialContext.lookup(SystemEnvironment.vUserAgentName);
            userAgentSH = (UserAgentSH) PortableRemoteObject.narrow(obj, userAgentSHClass == null ? userAgentSHClass = loadClass("com.belnonex.iflow.serveree.intf.UserAgentSH") : userAgentSHClass);

            obj = initialContext.lookup(SystemEnvironment.vTriggerHandlerName);
            triggerHandlerSH = (TriggerHandlerSH) PortableRemoteObject.narrow(obj, triggerHandlerSHClass == null ? triggerHandlerSHClass = loadClass("com.belnonex.iflow.serveree.intf.TriggerHandlerSH") : triggerHandlerSHClass);

            obj = initialContext.lookup(SystemEnvironment.vDbAccessHelperName);
            dbAccessHelperSH = (DbAccessHelperSH) PortableRemoteObject.narrow(obj, dbAccessHelperSHClass == null ? dbAccessHelperSHClass = loadClass("com.belnonex.iflow.serveree.intf.DbAccessHelperSH") : dbAccessHelperSHClass);

        } catch (Exception e) {
            dLog.prn(DebugLog.ERR, "loadAllHomeIntf:"+e);
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError. Being an Error, it is not caught by
     * the getters' catch (Exception) blocks and reaches the caller unwrapped.
     */
    private static Class loadClass( String className ) {
        try {
            return Class.forName( className );
        } catch( ClassNotFoundException cnfe ) {
            throw new NoClassDefFoundError( cnfe.getMessage() );
        }
    }

    /**
     * Cached Class objects for loadClass, null until the first getter that needs each one assigns
     * it through its conditional expression.
     */
    static Class stringClass;
    static Class userAgentServiceSHClass;
    static Class triggerHandlerSHClass;
    static Class dbAccessHelperSHClass;
    static Class userAgentSHClass;
    static Class processDefinitionEHClass;
    static Class processInstanceEHClass;
    static Class elementIteratorSHClass;
    static Class connectorUserAgentSHClass;
}
