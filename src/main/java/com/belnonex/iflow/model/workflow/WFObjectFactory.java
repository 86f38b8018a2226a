package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadaptercore.DocRepositoryImpl;
import com.belnonex.iflow.model.wfcore.AttachmentRefImpl;
import com.belnonex.iflow.model.wfcore.DMSImpl;
import com.belnonex.iflow.model.wfcore.DataItemImpl;
import com.belnonex.iflow.model.wfcore.DirectoryServicesImpl;
import com.belnonex.iflow.model.wfcore.FormRefImpl;
import com.belnonex.iflow.model.wfcore.JavaActionSetImpl;
import com.belnonex.iflow.model.wfcore.PlanImpl;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import com.belnonex.iflow.model.wfcore.ProcessInstanceImpl;
import com.belnonex.iflow.model.wfcore.ProcessInstanceProxy;
import com.belnonex.iflow.model.wfcore.ProcessInstantiatorImpl;
import com.belnonex.iflow.model.wfcore.ProfilePropImpl;
import com.belnonex.iflow.model.wfcore.TimerActionImpl;
import com.belnonex.iflow.model.wfcore.TimerDefImpl;
import com.belnonex.iflow.model.wfcore.UserAgentServiceProxy;
import com.belnonex.iflow.model.wfcore.WFAdminSessionImpl;
import com.belnonex.iflow.model.wfcore.WFObjectListImpl;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.wfcore.WorkItemImpl;
import com.belnonex.iflow.common.ErrorMessage;

import java.applet.Applet;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class acts as a factory class for creating various
 * objects related to Workflow.
 */
public class WFObjectFactory
{
    /**
     * Names of client configuration properties.
     */
    final public static String CLIENT_PROPERTIES_FILES = "iFlowClient";
    final public static String NAMING_PROVIDER = "NamingProvider";
    final public static String NAMING_PROVIDER_URL = "NamingProviderURL";
    final public static String JMS_NAMING_PROVIDER = "JmsNamingProvider";
    final public static String JMS_NAMING_PROVIDER_URL =  
                            "JmsNamingProviderURL";
    final public static String JMS_FACTORY = "JmsFactory";
    final public static String JMS_NTFX_TOPIC = 
                            "JmsNotificationTopic";
    final public static String JMS_SQNTFX_TOPIC = 
                            "JmsSQNotificationTopic";
    final public static String JMS_SPECIFICATIONS = 
                            "JMSSpecifications";
    final public static String USER_AGENT_SERVICE_NAME =  
                            "UserAgentServiceName";
    final public static String SECURITY_AUTHENTICATION = 
                            "AutheticationType";
    final public static String SECURITY_PRINCIPAL = 
                            "AuthenticationUser";
    final public static String SECURITY_CREDENTIALS = 
                            "AuthentictionPassword";
    final public static String NTFX_DISPATCHER_THREADS = 
                            "NumberOfDispatcherThread";
    final public static String DEPLOY_MESSAGE_DRIVEN_BEANS = 
                            "DeployMessageDrivenBeans";
    final public static String DISABLE_NOTIFICATION = 
                            "DisableNotification";
    final public static String URL_SEPERATOR = "UrlSeparator";
    public static int TRANSPORT_TYPE = -1;
    
    /**
     * Shared UserAgentServiceProxy instance.
     */
    public static UserAgentServiceProxy uaServiceProxy = null;
    
    /**
     *  Shared environment properties.
     */    
    public static Properties envProp = null;

    /**
     * Protocol type values.
     */  
    public static int PROTOCOL_SWAP = 1;    
    public static int PROTOCOL_ASAP = 2;
    public static final String SERVER_RECONNECT_COUNTER = "ServerReconnectCounter";
    
    /*
     * The session most recently created by getWFSession; getFormRef
     * reads server options from it.
     */
    private static WFSession wfSession =null;
    

    /**
     * This returns a WFSession object created from the given applet and
     * environment properties. The session is also remembered as the
     * current session of this factory.
     *
     * @param applet The applet the session is started from
     * 
     * @param props The Reference to the Environment Properties
     * 
     * @return A WFSession object
     * 
     * @throws ModelInternalException
     *             Exception is thrown when the WFSession creation fails
     */
    public static WFSession getWFSession(Applet applet,
            Properties props) throws ModelInternalException
    {
        Log.println(2, 
            "WFObjectFactory.getWFSession(Applet, Properties)");
        
        try
        {
            // The field is assigned only after the constructor returns, so a failed creation keeps
            // the previously remembered session. The last successful call of any getWFSession
            // overload wins, and getFormRef reads its server option from that session.
            wfSession = new WFSessionImpl(applet, props);
            return wfSession;
        }
        catch (Exception e)
        {
            Log.println(0, 
                 "workflow.WFObjectFactory.getWFSession(Applet, Properties)"
                 + "failed");
            Log.printStack(0, e);
            // All three getWFSession overloads report failure as code 18827 with the cause
            // attached. Any exception from the constructor, checked or unchecked, is wrapped.
            throw new ModelInternalException(ErrorMessage.CREATE_WFSESSION_FAILED, e);
        }
    }

    /**
     * This returns a WFSession object created from the given applet.
     * The session is also remembered as the current session of this
     * factory.
     *
     * @param applet The applet the session is started from
     * 
     * @return A WFSession object
     *
     * @throws ModelInternalException
     *             Exception is thrown when the WFSession creation fails.
     */
    public static WFSession getWFSession(
            Applet applet) throws ModelInternalException
    {
        Log.println(2, 
        "WFObjectFactory.getWFSession(Applet)");
        
        try
        {
            wfSession = new WFSessionImpl(applet);
            return wfSession;
        }
        catch (Exception e)
        {
            Log.println(0, 
                 "wfcore.WFObjectFactory.getWFSession(Applet)"
                 + "failed");
            Log.printStack(0, e);
            throw new ModelInternalException(ErrorMessage.CREATE_WFSESSION_FAILED, e);
        }
    }

    /**
     * This returns a WFSession object created without parameters.
     * The session is also remembered as the current session of this
     * factory.
     * 
     * @return A WFSession object
     *
     * @throws ModelInternalException
     *             Exception is thrown when the WFSession creation fails.
     */
    public static WFSession getWFSession()
        throws ModelInternalException
    {
        Log.println(2,
        "WFObjectFactory.getWFSession()");

        try
        {
            WFSession _wfs = new WFSessionImpl();
            wfSession = _wfs;
            return _wfs;
        }
        catch (Exception e)
        {
            Log.println(0, 
                "workflow.WFObjectFactory.getWFSession()"
                + "failed");
            Log.printStack(0, e);
            throw new ModelInternalException(ErrorMessage.CREATE_WFSESSION_FAILED, e);
        }
    }

    /**
     * This returns a WFObjectList object, which provides search functionality 
     * for WF objects (e.g. WorkItem, ProcessInstance)
     *
     * @param wfs The WFSession
     * @return The WFObjectList bound to the session, or null if wfs is null.
     */
    public static WFObjectList getWFObjectList(WFSession wfs)
    {
        Log.println(2,
            "WFObjectFactory.getWFObjectList(WFSession)");
        // Returns null instead of throwing, unlike the other session-based factories in this
        // class.
        if (wfs == null)
        {
            return null;
        }
        return new WFObjectListImpl(wfs);
    }

    /**
     * This returns a ProcessInstantiator object, which provides process 
     * instantiation functionality for a specific Plan given a planId.
     *
     * @param planId
     *            The Plan ID of the Plan to instantiate.
     * @param wfs
     *            The WFSession object.
     * @return The process instantiator object which is capable of 
     *         instantiating a process instance.
     *
     * @throws ModelInternalException
     *             Exception is thrown when wfs is null.
     */
     public static ProcessInstantiator getProcessInstantiator(
             long planId, WFSession wfs)
             throws ModelInternalException
     {
         Log.println(2,
         "WFObjectFactory.getProcessInstantiator(planId, WFSession)");
         // 19508 is the code this class uses for every null or out-of-range argument.
         if (wfs == null)
         {
             ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
             Log.println(0,
                     "WFObjectFactory.getProcessInstantiator(planId, WFSession): "
                             + sof);
             throw sof;
         }
         return new ProcessInstantiatorImpl(planId, wfs);
     }

    /**
     * This returns a Plan object for a specified Plan ID.
     * 
     * @param planId
     *            The Plan ID of the Plan for which an instance of Plan is to
     *            be returned.
     * @param wfs
     *            The WFSession object.
     * @return The Plan object for specified Plan ID.
     * 
     * @throws ModelInternalException
     *             Exception is thrown when wfs is null or the Plan could not
     *             be created.
     * @throws WFInternalException
     *             Exception is thrown for other errors not related to the
     *             Workflow Server.
     * @throws WFServerException
     *             Exception is thrown when the server has encountered an error
     *             and the current transaction is rolled back.
     * @see Plan
     */
     
     public static Plan getPlan(long planId, WFSession wfs)
             throws ModelInternalException, WFInternalException,
             WFServerException
         {
            Log.println(2, "WFObjectFactory.getPlan(long, WFSession)");
             if (wfs == null)
             {
                 ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
                 Log.println(0,
                         "WFObjectFactory.getPlan(long, WFSession): "
                                 + sof);
                 throw sof;
             }
             try {
                // Any exception from PlanImpl, including WFServerException and
                // WFInternalException, is rewrapped as ModelInternalException 10078. Callers
                // therefore never see those two declared types from this method.
                return new PlanImpl(planId, wfs);
             }
             catch (Exception e) {
                 Log.println(0, "WFObjectFactory.getPlan(long, WFSession) " + e);
                 throw new ModelInternalException(ErrorMessage.COULD_NOT_RETRIEVE_PROCESS_DEFINITION, e);
             }
         }

    /**
     * This returns a Plan object.
     *
     * @return The Plan object.
     * @see Plan
     */
    public static Plan getPlan()
    {
        // No session is bound and nothing is logged here.
        return new PlanImpl();
    }

    /**
     * This returns a new ProcessInstance object (Note that this method calls
     * Plan.createProcessInstance after getting the plan object from the
     * planId and the session passed as argument).
     * 
     * @param planId
     *            The Plan ID of a Plan for which a process instance is to be
     *            created.
     * @param wfs
     *            The WFSession object.
     *
     * @return The newly created process instance.
     * 
     * @throws ModelInternalException
     *             Exception is thrown when wfs is null.
     * @throws WFInternalException
     *             Exception is thrown for other errors not related to the
     *             Workflow Server.
     * @throws WFServerException
     *             Exception is thrown when the server has encountered an error
     *             and the current transaction is rolled back.
     *
     * @see Plan#createProcessInstance()
     */
    public static ProcessInstance createProcessInstance(long planId, WFSession wfs)
            throws WFInternalException, WFServerException,
            ModelInternalException
    {
    	// The user name is read only when wfs is non-null, so the trace line below can be written
    	// before the null check without throwing.
    	String userName = (wfs == null)? null : wfs.getUserName();
        Log.println(2,
            "WFObjectFactory.createProcessInstance(planId, WFSession): planId = " + planId + "userName = " + userName);
        if (wfs == null)
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "WFObjectFactory.createProcessInstance: " + sof);
            throw sof;
        }
        // Unlike getPlan(long, WFSession), neither the PlanImpl construction nor
        // createProcessInstance is wrapped, so their exceptions reach the caller unchanged.
        Plan plan = new PlanImpl(planId, wfs);
        return plan.createProcessInstance();
    }

    /**
     * This returns a ProcessInstance object for a specified instance.
     * The process instances held by the session are closed first.
     *
     * @param processId
     *            The Process instance ID of the ProcessInstance object.
     * @param wfs
     *            The WFSession object.
     * @return A ProcessInstance object.
     * 
     * @throws ModelInternalException
     *             Exception is thrown when wfs is null.
     * @throws WFServerException
     *             Exception is thrown when the server has encountered an error
     *             and the current transaction is rolled back.
     * @throws WFInternalException
     *             Exception is thrown for other errors not related to the
     *             Workflow Server.
     * @see ProcessInstance
     */
     public static ProcessInstance getProcessInstance(long processId, WFSession wfs)
            throws ModelInternalException, WFServerException,
                    WFInternalException
    {
        if (wfs == null)
        {
        	ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "WFObjectFactory.getProcessInstance: " + sof);
            throw sof;
        }
        ((WFSessionImpl)wfs).closeProcessInstances();
        return new ProcessInstanceImpl(processId, wfs);
    }
    
    /**
     * This returns a WorkItem object using the WorkItem ID that exists in
     * NInstance.
     *
     * @param assignee
     *            Local user (at most 64 characters)
     * @param niId
     *            The NInstance ID
     * @param wfs
     *            The WFSession object.
     * @return WorkItem object for the given assignee and niId.
     *
     * @throws ModelInternalException
     *             an invalid combination of parameters is provided or the
     *             WorkItem could not be created.
     * @throws WFInternalException
     *             Exception is thrown for other errors not related to the
     *             Workflow Server.
     * @throws WFServerException
     *             Exception is thrown when the server has encountered an error
     *             and the current transaction is rolled back.
     * @see WorkItem
     */
     public static WorkItem getWorkItem(String assignee, long niId, WFSession wfs)
            throws ModelInternalException, WFServerException,
                    WFInternalException
    {
        Log.println(2, "WFObjectFactory.getWorkItem(assignee, niId, WFSession)");
        // A null session, a null assignee and an assignee longer than 64 characters are all
        // rejected alike with 19508, while an empty assignee passes. For example, a 65-character
        // name fails here before any WorkItemImpl is built.
        if (wfs == null || assignee == null || assignee.length() > 64)
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "WFObjectFactory.getWorkItem(assignee, niId, WFSession: " + sof);
            throw sof;
        }
        try {
           return new WorkItemImpl(assignee, niId, wfs);
        }
        catch (Exception e) {
        	Log.println(0, "wfcore.WFObjectFactory.getWorkItem(assignee, niId, WFSession)"
                    + "failed");
            Log.printStack(0, e);
            // Construction failures are wrapped as 18302, distinct from the 19508 argument error
            // above.
            throw new ModelInternalException(ErrorMessage.CREATE_WORK_ITEM_FAILED, e);
        }
    }
    
    /**
     * Returns a <code>WorkItem</code> object given a valid 
     * workItemId
     * 
     * @param workItemId Id of the work item to retrieve
     * 
     * @param wfs
     *            The WFSession object.
     * @return The <code>WorkItem</code> corresponding to the workItemId
     * provided.
     * @throws ModelException
     *             when wfs is null or the WorkItem could not be created.
     */
 public static WorkItem getWorkItem(long workItemId, WFSession wfs) 
        throws ModelException
    {
        Log.println(2, "WFObjectFactory.getWorkItem(workItemId, WFSession)");
        if (wfs == null)
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "WFObjectFactory.getWorkItem(workItemId, WFSession): " + sof);
            throw sof;
        }
        try {
           return new WorkItemImpl(workItemId, wfs);
        }
        catch (Exception e) {
           Log.println(0, "wfcore.WFObjectFactory.getWorkItem(assignee, niId, WFSession)"
                    + "failed");
           Log.printStack(0, e);
           // This overload throws ModelException rather than ModelInternalException, with the same
           // 18302 code as the assignee overload.
           throw new ModelException(ErrorMessage.CREATE_WORK_ITEM_FAILED, e);
        }
    }
    
    /**
     * This returns a AttachmentRef object which is used to create an 
     * Attachment at runtime
     *
     * @param name
     *            The name of the Attachment to be added.
     * @param path
     *            The path of the Attachment to be added.
     * @return AttachmentRef object or a NULL value if name or path is null.
     * @see AttachmentRef
     */
    public static AttachmentRef getAttachmentRef(String name, String path)
    {
        Log.println(2, "workflow:WFObjectFactory.getAttachmentRef("
                + name + ", " + path + ")");
        // A null name or path yields null rather than an exception, so callers must check the
        // result.
        if (name == null || path == null)
        {
            return null;
        }
        // Truncate the name to 30 and the path to 2048 characters
        if (name.length() > 30)
        {
            // Truncation is silent: a 45-character name keeps its first 30 characters, and a
            // 3000-character path keeps its first 2048. Empty strings pass through unchanged.
            name = name.substring(0, 30);
        }
        if (path.length() > 2048)
        {
            path = path.substring(0, 2048);
        }
        return new AttachmentRefImpl(name, path);
    }


    /**
     * This returns a FormRef object which is used to create a Form at runtime
     *
     * @param name
     *            The name of the Form to be added.
     * @param path
     *            The path of the Form.
     * @return FormRef object or a NULL value if name or path is null.
     * @see FormRef
     */
    public static FormRef getFormRef(String name, String path)
    {
        Log.println(2, "WFObjectFactory.getFormRef(name, path)");
        // Same null rule as getAttachmentRef: null in, null out.
        if (name == null || path == null)
        {
            return null;
        }
        // Truncate the name to 30 characters; the path is truncated to 2048
        // characters unless the server option ValidateFormPathLength is not "true"
        if (name.length() > 30)
        {
            // The name is cut to 30 characters regardless of any server option; only the path
            // depends on ValidateFormPathLength.
            name = name.substring(0, 30);
        }
        boolean bvalidateFormPathLen = true;
        try
        {
            // wfSession is the static field set by the last successful getWFSession call. If none
            // has been made it is null, and that NullPointerException, a null option value or any
            // failure of getServerOption all land in the catch below.
            String val = wfSession.getServerOption("ValidateFormPathLength");
            bvalidateFormPathLen = val.equalsIgnoreCase("true");
        }
        catch (Exception ex)
        {
            // Any failure to read the option falls back to truncating. The path is left longer
            // than 2048 characters only when the session returns a value other than "true"
            // (compared case-insensitively). For example "TRUE" truncates, while "false" or "no"
            // keeps a 3000-character path whole.
            bvalidateFormPathLen = true;
        }
        // Both conditions must hold: a 2100-character path is cut to its first 2048 characters
        // only while validation is on, and a path of 2048 or fewer characters is never changed.
        if (path.length() > 2048 && bvalidateFormPathLen)
        {
            path = path.substring(0, 2048);
        }
        return new FormRefImpl(name, path);
    }


    /**
     * This returns a DataItem object which is used as input or output 
     * parameters for Tasks at runtime.
     *
     * @param name
     *            The name of the DataItem (at most 64 characters).
     * @param type
     *            The type of the DataItem (BOOLEAN, FLOAT, INTEGER, LONG, 
     *            STRING, BIGDECIMAL or DATE).
     * 
     * @return DataItem object.
     * @throws ModelInternalException
     *             when the name or type is invalid.
     * @see DataItem
     */
    public static DataItem getDataItem(String name, String type) throws ModelInternalException
    {
        Log.println(2, "WFObjectFactory.getDataItem(" + name + ", " + type + ")");
        // An empty name is an argument error (19508). A name over 64 characters, e.g. 70, gets the
        // separate code 18043 with the field label, the name and the limit 64 as its three
        // parameters.
        if (name == null || type == null || name.length() == 0)
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "WFObjectFactory.getDataItem: " + sof);
            throw sof;
        }
        
        if (name.length() > 64)
        {
        	ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            sof.setParam(0, "Data item name");
            sof.setParam(1, name);
            sof.setParam(2, Integer.toString(64));
            Log.println(0, "WFObjectFactory.getDataItem: " + sof);
            throw sof;
        }
        
        // The comparison is exact and case-sensitive, so "boolean" or "String" is rejected with
        // 18080. That error is thrown without a log line.
        if (!type.equals("BOOLEAN") && !type.equals("FLOAT") && !type.equals("INTEGER") &&
                !type.equals("LONG") && !type.equals("STRING") && !type.equals("BIGDECIMAL") && 
                !type.equals("DATE"))
        {
            throw new ModelInternalException(ErrorMessage.UNKNOWN_DATA_REF_TYPE);
        }

        return new DataItemImpl(name,type);
    }

   /**
    * This returns a DataItem object which is used as input or output 
    * parameters for Tasks at runtime.
    *
    * @param name
    *            The name of the DataItem (at most 64 characters).
    * @param type
    *            The type of the DataItem (BOOLEAN, FLOAT, INTEGER, LONG, 
    *            STRING, BIGDECIMAL or DATE).
    * @param value
    *            The default value of the DataItem.
    * 
    * @return DataItem object.
    * @throws ModelInternalException
    *             when the name or type is invalid.
    * @see DataItem
    */
    public static DataItem getDataItem(String name, String type, String value) throws ModelInternalException
    {
        Log.println(2, "WFObjectFactory.getDataItem(" + 
            name + ", " + type + ", " + value + ")");
        if (name == null || type == null || name.length() == 0)
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "WFObjectFactory.getDataItem: " + sof);
            throw sof;
        }
        
        if (name.length() > 64)
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
            sof.setParam(0, "Data item name");
            sof.setParam(1, name);
            sof.setParam(2, Integer.toString(64));
            Log.println(0, "WFObjectFactory.getDataItem: " + sof);
            throw sof;
        }
        
        // Same checks and codes as the two-argument overload; value is passed on without any check
        // and may be null.
        if (!type.equals("BOOLEAN") && !type.equals("FLOAT") && !type.equals("INTEGER") &&
                !type.equals("LONG") && !type.equals("STRING") && !type.equals("BIGDECIMAL") && 
                !type.equals("DATE"))
        {
            throw new ModelInternalException(ErrorMessage.UNKNOWN_DATA_REF_TYPE);
        }
        
        return new DataItemImpl(name,type, value);
    }
    
    /**
     * A Timer definition indicates the trigger time of the timed event. 
     *
     * @return TimerDef the TimerDef object
     *
     * @see TimerDef
     */
    public static TimerDef getTimerDef()
    {
        Log.println(2, "workflow:WFObjectFactory.getTimerDef()");
        return new TimerDefImpl();
    }

    /**
     * A Timer definition indicates the trigger time of the timed event. 
     * 
     * @param timerType The type of timer to be created
     *
     * @return TimerDef the TimerDef object
     *
     * @see TimerDef
     */
     
    public static TimerDef getTimerDef(int timerType) throws ModelException
    {
        Log.println(2, "workflow:WFObjectFactory.getTimerDef(int)");
        return new TimerDefImpl(timerType);
    }

    
    /**
     * This method creates a TimerAction instance.
     *
     * @return TimerAction the TimerAction object
     *
     * @see TimerAction
     */
    public static TimerAction getTimerAction()
    {
        Log.println(2, "workflow:WFObjectFactory.getTimerAction()");
        return new TimerActionImpl();
    }

    /**
     * This method creates a TimerAction instance of a given type.
     * 
     * @param actionType Action type of a timer action
     * @return a TimerAction instance of the given type.
     * @see TimerAction
     * @see TimerActionImpl
     */
    public static TimerAction getTimerAction(int actionType) throws ModelException
    {
        Log.println(2, "workflow:WFObjectFactory.getTimerAction()");
        return new TimerActionImpl(actionType);
    }

//Document Support
   /**
    * This returns a DocRepository object
    *
    * @param dms DMS object
    * 
    * @return DocRepository object.
    * @throws ModelInternalException when dms is null.
    * @see DocRepository
    */
    public static DocRepository getDocRepository(DMS dms) throws ModelInternalException
    {
        Log.println(2, "WFObjectFactory.getDocRepositoryImpl(DMS)");
        if (dms == null)
        {
            Log.println(0, "WFObjectFactory.getDocRepositoryImpl: invalid parameter dms");
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        return new DocRepositoryImpl(dms);
    }
    
   /**
    * This returns a DocRepository object
    *
    * @param dms DMS object
    * @param localRoot The root directory for documents
    * 
    * @return DocRepository object.
    * @throws ModelInternalException when dms is null or localRoot is null or empty.
    * @see DocRepository
    */
    public static DocRepository getDocRepository(DMS dms, String localRoot) throws ModelInternalException
    {
        Log.println(2, "WFObjectFactory.getDocRepositoryImpl(DMS, localRoot)");
        // An empty localRoot is rejected just like a null one.
        if (dms == null || localRoot == null || localRoot.length() == 0)
        {
            Log.println(0, "WFObjectFactory.getDocRepositoryImpl: invalid parameter dms or localRoot");
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        return new DocRepositoryImpl(dms, localRoot);
    }
    
   /**
    * This returns a DMS object
    *
    * @param _proxy   the WFSession object
    * @param user     the user name for which we want to create a DMS object
    * @param password the user password
    * @return DMS object.
    * @throws ModelInternalException when a parameter is invalid or the DMS could not be created.
    * @see DMS
    */
    public static DMS getDMS(WFSession _proxy,
                             String user, 
                             String password) throws ModelInternalException
    {
        Log.println(2, "WFObjectFactory.getDMS(WFSession, String, String)");
        // The user must be 1 to 64 characters long; the password must be non-null but may be
        // empty.
        if (_proxy == null || 
            user == null || user.length() > 64 || user.length() == 0 ||
            password == null 
           )
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "WFObjectFactory.getDMS: " + sof);
            throw sof;
        }
        DMS dms = null;
        try
        {
            dms = new DMSImpl(_proxy, user, password);
        }
        catch (WFInternalException e) {
            Log.println(0, "WFObjectFactory.getDMS: DMSImpl object creation failed");
            Log.printStack(0, e);
            // The wrapper keeps the error code of the caught exception instead of a fixed code.
            // Unchecked exceptions from DMSImpl are not caught and propagate unwrapped.
            throw new ModelInternalException(e.getErrorCode(), e);
        }
        catch (DMSException e) {
            Log.println(0, "WFObjectFactory.getDMS: DMSImpl object creation failed");
            Log.printStack(0, e);
            throw new ModelInternalException(e.getErrorCode(), e);
        }
        return dms;
    }

   /**
    * This returns a DirectoryServices object
    *
    * @param _proxy   the WFSession object
    * @param user     the user name for which we want to create a DirectoryServices object
    * @param password the user password
    * @return DirectoryServices object.
    * @throws ModelInternalException when a parameter is invalid or the DirectoryServices could not be created.
    */
    public static DirectoryServices getDirectoryServices(WFSession _proxy, String user, String password) throws ModelInternalException
    {
        Log.println(2, "WFObjectFactory.getDirectoryServices(WFSession, user, password)");
        // This check is looser than getDMS: an empty user is accepted and the password may be
        // null.
        if (_proxy == null || user == null || user.length() > 64)
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "WFObjectFactory.getDirectoryServices: " + sof);
            throw sof;
        }
        DirectoryServices directoryServices = null;
        try
        {
            directoryServices = new DirectoryServicesImpl(_proxy, user, password);
        }
        catch (WFInternalException e) {
            Log.println(0, "WFObjectFactory.getDirectoryServicesImpl: DirectoryServicesImpl object creation failed");
            Log.printStack(0, e);
            // As in getDMS, the error code of the caught WFInternalException is carried over.
            throw new ModelInternalException(e.getErrorCode(), e);
        }
        return directoryServices;
    }
    
    /**
     * This returns a WFAdminSession object using which administration 
     * operations are performed.
     *
     * @param applet The applet the session is started from
     * @param props The Environment properties
     * 
     * @return A WFAdminSession object
     *
     * @throws ModelInternalException
     *             Exception is thrown when the WFAdminSession creation fails.
     */
    public static WFAdminSession getWFAdminSession(Applet applet,
            Properties props) throws ModelInternalException
    {
        Log.println(2,
        "workflow:wfObjectFactory.getWFAdminSession(Applet, Properties)");
        try
        {
            // Admin sessions are not stored in wfSession, so creating one does not change which
            // session getFormRef consults.
            return new WFAdminSessionImpl(applet, props);
        }
        catch (Exception e)
        {
            Log.println(0, 
                "workflow.WFObjectFactory.getWFAdminSession(Applet, Properties)"
                + "failed");
            Log.printStack(0, e);
            // The admin-session overloads report failure as 19001 instead, again with the cause
            // attached.
            throw new ModelInternalException(ErrorMessage.CREATE_WFADMINSESSION_FAILED, 
                    e);
        }
    }

    /**
     * This returns a WFAdminSession object using which administration 
     * operations are performed.
     *
     * @param applet The applet the session is started from
     * 
     * @return A WFAdminSession object
     *
     * @throws ModelInternalException
     *             Exception is thrown when the WFAdminSession creation fails.
     */
     
    public static WFAdminSession getWFAdminSession(Applet applet)
        throws ModelInternalException
    {
            Log.println(2,
            "workflow:wfObjectFactory.getWFAdminSession(Applet)");
            try
        {
            return new WFAdminSessionImpl(applet);
        }
        catch (Exception e)
        {
            Log.println(0, 
                "wfcore.WFObjectFactory.getWFAdminSession(Applet)"
                + "failed");
            Log.printStack(0, e);
            throw new ModelInternalException(ErrorMessage.CREATE_WFADMINSESSION_FAILED, 
                    e);
        }
    }


    /**
     * This returns a WFAdminSession object using which administration 
     * operations are performed.
     * 
     * @return A WFAdminSession object
     *
     * @throws ModelInternalException
     *             Exception is thrown when the WFAdminSession creation fails.
     */
     
    public static WFAdminSession getWFAdminSession()
        throws ModelInternalException
    {
        Log.println(2,
        "workflow:WFObjectFactory.getWFAdminSession()");
        try
        {
            return new WFAdminSessionImpl();
        }
        catch (Exception e)
        {
            Log.println(0, 
                "workflow.WFObjectFactory.getWFAdminSession()"
                + "failed");
            Log.printStack(0, e);
            throw new ModelInternalException(ErrorMessage.CREATE_WFADMINSESSION_FAILED, 
                    e);
        }
    }


    /**
     * This returns an empty ProfileProp object.
     * 
     * @return The ProfileProp object
     * @see ProfileProp
     */
     
    public static ProfileProp getProfileProp()
        throws ModelInternalException
    {
        Log.println(2,
        "workflow:WFObjectFactory.getProfileProp()");
        return new ProfilePropImpl();
    }

    /**
     * This returns a ProfileProp object with the given name, type and vals.
     * 
     * @param name
     *            The name of the profile property
     * @param type
     *            The type of the profile property
     * @param vals
     *            The values of the profile property; none may be null
     * @return The ProfileProp object
     * @see ProfileProp
     */
     
    public static ProfileProp getProfileProp(String name, String type, String[] vals)
        throws ModelInternalException
    {
        // An empty vals array is accepted. Each element is checked individually so that the index
        // of the first null appears in the log.
        if (name == null || type == null || vals == null)
        {
            Log.println(0, "WFObjectFactory.getProfileProp: invalid parameter name, type, or vals");
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        
        for (int i=0; i<vals.length; i++)
        {
            if (vals[i] == null)
            {
                Log.println(0, 
                    "WFObjectFactory.getProfileProp: invalid parameter vals at index "
                    + i);
                throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            }
        }
        // This trace line is written only after validation passes, whereas the other factories log
        // on entry.
        Log.println(2,
            "workflow:WFObjectFactory.getProfileProp(name, type, vals)");
        return new ProfilePropImpl(name, type, vals);
    }

    /**
     * This returns a new JavaActionSet object.
     * 
     * @return The JavaActionSet object
     * @see JavaActionSet
     */
    public static JavaActionSet getJavaActionSet()
    {
        return new JavaActionSetImpl();
    }

    
    /**
     * This method clears the cached process definition and process
     * instance structures.
     * @param wfs WFSession An open session is required.
     * @throws ModelException Thrown when wfs is null.
     */
    public static void refresh(WFSession wfs) throws ModelException
    {
        Log.println(3, "WFObjectFactory.refresh()");
        if (wfs == null) {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "WFObjectFactory.refresh: " + sof);
            throw sof;
        }
        // Every cached ProcessDefinitionProxy drops its structure first, then the shared structure
        // map is cleared; the same two steps follow for process instances. wfs is only checked for
        // null and not otherwise used, and the caches are static fields, so this clears them for
        // every session.
        for (Enumeration pdProxyEnum = ProcessDefinitionProxy.pdCache.elements(); pdProxyEnum.hasMoreElements();) {
            ProcessDefinitionProxy pdProxy = (ProcessDefinitionProxy) pdProxyEnum.nextElement();
            pdProxy.clearStruct();
        }
        // The proxies themselves stay in pdCache; only their structures and this shared map are
        // emptied.
        ProcessDefinitionProxy.pdStructShare.clear();
        for (Enumeration piProxyEnum = ProcessInstanceProxy.procInstCache.elements(); piProxyEnum.hasMoreElements();) {
            ProcessInstanceProxy piProxy = (ProcessInstanceProxy) piProxyEnum.nextElement();
            piProxy.clearStruct();
        }
        // Likewise the ProcessInstanceProxy entries stay in procInstCache; only their structures
        // and the shared structure map are cleared.
        ProcessInstanceProxy.piSharedStruct.clear();
    }
    
    /**
     * Passes a trigger event to the session for processing.
     * 
     * @param eventXml The trigger event as XML
     * @param wfs The WFSession - In case this is null, we have exception
     * @return The result of processing the trigger event
     * @throws ModelException when eventXml or wfs is null, or processing fails
     * @see TriggerResult 
     */
    public static TriggerResult processTriggerEvent (String eventXml, WFSession wfs) throws ModelException
    {
        Log.println(3, "WFObjectFactory.processTriggerEvent()");
        if((eventXml == null)||(wfs==null))
        {
            ModelInternalException mie = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "WFObjectFactory.processTriggerEvent: " + mie);
            throw mie;
        }
        // Same cast rule as getProcessInstance: only a WFSessionImpl is accepted. The null check
        // above throws 19508 before the cast can fail, and an empty eventXml string is passed on
        // unchanged.
        return ((WFSessionImpl)wfs).processTriggerEvent(eventXml);
    }
}
