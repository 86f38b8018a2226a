/*
 * Wraps a remote user agent session object (UserAgentSR) behind the client-side UserAgentProxy
 * interface and forwards workflow, document, directory, KPI and saved-search calls to it. Nearly
 * every forwarding method runs its remote call in an endless loop. The loop's catch block hands
 * the exception and an attempt counter to handleConnectException, which either returns so the call
 * is tried again (after reconnecting the WFSession or waiting out a database deadlock) or throws.
 * Most methods are synchronized on the proxy, so those calls on one instance run one at a time
 * against the current _userAgent. The wrapped object has to be set through setWrappedObject before
 * any forwarding call, and logout or remove clears it again. A few methods near the end make no
 * remote call and instead update client-side process edit state or convert name-value sets.
 */
package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.wfcore.ElementIteratorProxy;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import com.belnonex.iflow.model.wfcore.ProcessInstanceProxy;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.UserAgentServiceProxy;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class UserAgentProxyImpl implements UserAgentProxy {
    /**
     * Remote session object that the forwarding calls go through; null until setWrappedObject
     * runs, and null again after logout or remove. Each attempt in a retry loop reads the field
     * afresh, so a value stored during a reconnect is the one the next attempt uses.
     */
    private UserAgentSR _userAgent = null;
    /**
     * Class name of the WebLogic JNDI initial context factory, held as a static string.
     */
    private static String webLogicNaming = "weblogic.jndi.WLInitialContextFactory";
    /**
     * Session given at construction; reconnect() asks it to re-establish the server connection,
     * and getServerProxy casts it to WFSessionImpl.
     */
    private WFSession _wfSession = null;
    /**
     * Limit on connection-failure retries for one call, read from
     * ModelConnector.SERVER_RECONNECT_CNTR when the class is initialised and shared by all
     * instances; handleConnectException retries a connection failure only while the attempt
     * counter is below it.
     */
    private static int ServerReconnectCounter = ModelConnector.SERVER_RECONNECT_CNTR;
    /**
     * Client id cached by the last successful getClientId; it stays -1 until then, and
     * getLocalClientId returns it without asking the server.
     */
    private long localClientId = -1;

    /**
     * Only stores the session; no remote object is looked up here, so setWrappedObject must be
     * called before any forwarding method, or the first call fails with a NullPointerException
     * that handleConnectException wraps.
     */
    public UserAgentProxyImpl(WFSession wfs) {
        _wfSession = wfs;
    }

    /**
     * Returns the raw remote object, or null when none was set or it has been released by logout
     * or remove.
     */
    public synchronized Object getWrappedObject() {
        return _userAgent;
    }

    /**
     * The cast throws ClassCastException when the argument is not a UserAgentSR; null is accepted
     * and leaves the proxy without a target.
     */
    public synchronized void setWrappedObject(Object ua) {
        _userAgent = (UserAgentSR) ua;
    }

    public WFSession getWFSession() {
        return _wfSession;
    }

    /**
     * Reads the ServerInGlobalTxn option while the session is still logged in, then logs out and
     * passes that value to remove. None of these calls uses the retry loop, so a connection
     * failure here reaches the caller at once and the reference is kept.
     */
    public synchronized void logout() throws RemoteException,ServerOperationFailed {
        String gbt = _userAgent.getServerOption("ServerInGlobalTxn");
        _userAgent.logout();

        //the bean itself is removed only when the server is not in a global transaction
        remove(gbt);
    }

    /**
     * Creates a process definition on the server and returns its id. The -1 start value is never
     * returned: the loop ends only through break after a successful call or through an exception
     * thrown by handleConnectException.
     */
    public synchronized long createProcessDefinition(ProcessDefinitionStruct procDefStruct, String clientContext) throws RemoteException, ServerOperationFailed {
        long id = -1;
        int counter = 0;

        while(true)
        {
            try {
                id = _userAgent.createProcessDefinition(procDefStruct, clientContext);
                break;
            } catch (Exception e) {
                // Returns normally only when one more attempt is allowed; in every other case it
                // throws, which ends the loop and the method.
                handleConnectException(e, counter);
                // Raised after the handler returns, so the n-th retry runs with counter equal to
                // n. With a reconnect limit of 3, connection failures at counter 0, 1 and 2 each
                // lead to a retry, and the fourth failure (counter 3) is thrown, so at most four
                // attempts are made.
                counter++;
            }
        }
        return id;
    }

    /**
     * The remote lookup and the local wrapping by ProcessInstanceProxy.getProcInstProxy are both
     * inside the try. A failure while building the proxy therefore also goes to
     * handleConnectException, and a retry repeats the remote lookup as well. The proxy returned is
     * tied to this UserAgentProxy and to the given client context.
     */
    public synchronized ProcessInstanceProxy getProcessInstance(long processInstanceId, String clientContext) throws RemoteException, ServerOperationFailed {
        ProcessInstanceProxy piproxy = null;
        int counter = 0;

        while(true)
        {
            try {
                long piId =  _userAgent.getProcessInstance(processInstanceId, clientContext);
                piproxy = ProcessInstanceProxy.getProcInstProxy(piId, this, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return piproxy;
    }

    /**
     * Fetches the detail struct of the work item for an activity instance and a responsible user,
     * retrying as described for createProcessDefinition, and returns the server's struct as is.
     */
    public synchronized WorkItemDetailStruct getWorkItem(long activityInstanceId, String responsible, String clientContext) throws RemoteException, ServerOperationFailed {
        WorkItemDetailStruct wids = null;
        int counter = 0;

        while(true)
        {
            try {
                wids = _userAgent.getWorkItem(activityInstanceId, responsible, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return wids;
    }

    /**
     * Same retry wrapper as getWorkItem, but the work item is addressed directly by its own id
     * instead of by activity instance and responsible user.
     */
    public synchronized WorkItemDetailStruct getWorkItemWIId(long workItemId, String clientContext) throws RemoteException, ServerOperationFailed {
        WorkItemDetailStruct wids = null;
        int counter = 0;

        while(true)
        {
            try {
                wids = _userAgent.getWorkItemWIId(workItemId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return wids;
    }

    /**
     * Opens a server-side list filtered by the FilterEnum and by the list field and user-defined
     * attribute criteria, in the given sort orders, and wraps the iterator id returned by the
     * server in an ElementIteratorProxy bound to this proxy.
     */
    public synchronized ElementIteratorProxy openListCompositeFilter(
            FilterEnum filterId,
            SelectElement[] listFieldFilters,
            UdaSelectElement[] udaFilters,
            OrderByElement[] listFieldSortOrder,
            UdaOrderByElement[] udaSortOrder,
            String clientContext)
    throws RemoteException,ServerOperationFailed {
        ElementIteratorProxy eip = null;
        long eid = -1;
        int counter = 0;

        while(true)
        {
            try {
                eid = _userAgent.openListCompositeFilter(filterId,
                        listFieldFilters,
                        udaFilters,
                        listFieldSortOrder,
                        udaSortOrder,
                        clientContext);
                // Built inside the try, so an exception from the ElementIteratorProxy constructor
                // is also handled by the retry logic and reopens the list on the server.
                eip = new ElementIteratorProxy(eid, this);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return eip;
    }


    /**
     * Closes the server-side list identified by observerId. Like the other void forwarders it
     * keeps no result and leaves the loop by break after the first successful call.
     */
    public synchronized void closeList(long observerId, String clientContext) throws RemoteException,ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.closeList(observerId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Same pattern as closeList, for the observer of a process instance.
     */
    public synchronized void closeProcessInstance(long observerId, String clientContext)throws RemoteException,ServerOperationFailed{
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.closeProcessInstance(observerId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Returns the server's validation text for the given definition; whatever string the server
     * sends back, null included, is passed through unchanged.
     */
    public synchronized String validateProcessDefinition(ProcessDefinitionStruct procDefStruct,  String clientContext) throws RemoteException, ServerOperationFailed {
        String msg = null;
        int counter = 0;

        while(true)
        {
            try {
                msg = _userAgent.validateProcessDefinition(procDefStruct, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return msg;
    }

    /**
     * Unlike most of its neighbours this method is not synchronized, so it can run on another
     * thread while a synchronized call holds this proxy's lock. It returns from inside the try, so
     * the loop needs no result variable and no break.
     */
    public  boolean checkAccessPermission(ProcessDefinitionStruct procDefStruct,  String clientContext) throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                return _userAgent.checkAccessPermission(procDefStruct, clientContext);
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Looks up the observer id of a process instance; the call takes no client context, unlike
     * most of the process instance methods.
     */
    public synchronized long getProcessInstanceObserverId(long procInstId) throws RemoteException,ServerOperationFailed {
        long id = -1;
        int counter = 0;

        while(true)
        {
            try {
                id = _userAgent.getProcessInstanceObserverId(procInstId);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return id;
    }

    /**
     * Deletes a process definition by id on the server; nothing is cached locally, so nothing else
     * here needs updating.
     */
    public synchronized void deleteProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.deleteProcessDefinition(procDefId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Reads one named server option as a string. logout reads ServerInGlobalTxn straight from
     * _userAgent instead of through this retrying method.
     */
    public synchronized String getServerOption(String parmName) throws RemoteException, ServerOperationFailed {
        String option = null;
        int counter = 0;

        while (true) {
            try {
                option = _userAgent.getServerOption(parmName);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return option;
    }

    /**
     * Besides returning the server's client id, stores it in localClientId. The assignment comes
     * after the remote call inside the try, so a failed attempt leaves the previously cached value
     * in place.
     */
    public synchronized long getClientId() throws RemoteException, ServerOperationFailed {
        long id = -1;
        int counter = 0;

        while (true) {
            try {
                id = _userAgent.getClientId();
                localClientId = id;
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return id;
    }

    /**
     * Starts from an empty array instead of null, but the first successful call overwrites it, so
     * callers get whatever array the server returns.
     */
    public synchronized long[] getProcInstsIdsForProcDef(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
        long[] ids = new long[0];
        int counter = 0;

        while (true) {
            try {
                ids = _userAgent.getProcInstsIdsForProcDef(procDefId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return ids;
    }

    /**
     * Marks the process instance as failed with the given reason and returns the instance struct
     * the server sends back.
     */
    public synchronized ProcessInstanceStruct markProcessAsError(long procInstId, String reason, String clientContext) throws RemoteException, ServerOperationFailed {
        ProcessInstanceStruct pis = null;
        int counter = 0;

        while (true) {
            try {
                pis = _userAgent.markProcessAsError(procInstId, reason, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return pis;
    }

    /**
     * Any option that Boolean.valueOf reads as true ("true" in any letter case) only drops the
     * reference and leaves the server object alone; null, "false" or any other text calls remove()
     * on the server object first. For example "TRUE" just clears the field, while "yes" removes
     * the bean.
     */
    public synchronized void remove(String option) {
        try {
            //if option is true then don't call remove, only drop the reference
            if (Boolean.valueOf(option).booleanValue()) {
                _userAgent = null;
            }
            //if option is false then call the remove on the userAgent and then null the session
            else {
                _userAgent.remove();
                _userAgent = null;
            }
        } catch (Exception e) {
            Log.println(0, "Failed to remove the bean." + e);
        }
    }

    /**
     * Forwards a startup request with the caller's context and the usual retries.
     */
    public synchronized void startup(String clientContext) throws RemoteException, ServerOperationFailed {
        int counter = 0;
        while (true) {
            try {
                _userAgent.startup(clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards a shutdown request with the caller's context and the usual retries.
     */
    public synchronized void shutdown(String clientContext) throws RemoteException, ServerOperationFailed {
        int counter = 0;
        while (true) {
            try {
                _userAgent.shutdown(clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forces the logout of the client with the given id on the server; this proxy's own _userAgent
     * reference is left as it is.
     */
    public synchronized void forceLogout(long clientId, String clientContext) throws RemoteException,ServerOperationFailed {
        int counter = 0;
        while(true) {
            try {
                _userAgent.forceLogout(clientId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Returns the server's descriptions of the user agents it knows about, as an array.
     */
    public synchronized UserAgentInfo[] getAllUserAgents(String clientContext) throws RemoteException,ServerOperationFailed {
        UserAgentInfo[] uai = null;
        int counter = 0;
        while(true) {
            try {
                uai = _userAgent.getAllUserAgents(clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return uai;
    }

    /**
     * Asks the server to delete all user agents; the local reference held by this proxy is not
     * cleared.
     */
    public synchronized void deleteAllUserAgents(String clientContext) throws RemoteException,ServerOperationFailed {
        int counter = 0;
        while(true) {
            try {
                _userAgent.deleteAllUserAgents(clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Releases the server-side edit lock on a process definition.
     */
    public synchronized void unlockProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.unlockProcessDefinition(procDefId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Releases the server-side edit lock on a process instance.
     */
    public synchronized void unlockProcessInstance(long procInstId, String clientContext) throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.unlockProcessInstance(procInstId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Deletes a process instance on the server by id.
     */
    public synchronized void deleteProcessInstance(long procInstId, String clientContext) throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try{
                _userAgent.deleteProcessInstance(procInstId, clientContext);
                break;
            }catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Archives one process definition, passing deleteFromDb through, and returns the string result
     * from the server.
     */
    public synchronized String archiveProcDef(long processDefinitionId, boolean deleteFromDb, String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        String apds = null;
        int counter = 0;
        while(true) {
            try{
                apds = _userAgent.archiveProcDef(processDefinitionId, deleteFromDb, clientContext);
                break;
            }catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return apds;
    }

    /**
     * Archives several process definitions in one remote call and returns the id array the server
     * reports; the whole batch is resent on a retry.
     */
    public synchronized long[] archiveMultipleProcDefs(long[] procDefIdArray, boolean deleteFromDb, String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        long[] apdi = null;
        int counter = 0;
        while(true) {
            try{
                apdi = _userAgent.archiveMultipleProcDefs(procDefIdArray, deleteFromDb,clientContext);
                break;
            }catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return apdi;
    }

    /**
     * Archives one process instance, passing deleteFromDb through, and returns the server's
     * string.
     */
    public synchronized String archiveProcInst(long processInstanceId, boolean deleteFromDb, String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        String api = null;
        int counter = 0;
        while(true) {
            try{
                api = _userAgent.archiveProcInst(processInstanceId, deleteFromDb, clientContext);
                break;
            }catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return api;
    }

    /**
     * Same as archiveProcInst, but forwarded to the server's call for closed instances.
     */
    public synchronized String archiveClosedProcInst(long processInstanceId, boolean deleteFromDb, String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        String acpi = null;
         int counter = 0;
        while(true) {
            try{
                acpi = _userAgent.archiveClosedProcInst(processInstanceId, deleteFromDb, clientContext);
                break;
            }catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return acpi;
    }

    /**
     * Batch variant of archiveProcInst; the full id array is resent when a retry happens.
     */
    public synchronized long[] archiveMultipleProcInsts(long[] procInstIdArray, boolean deleteFromDb, String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        long[] ampi = null;
         int counter = 0;
        while(true) {
            try{
                ampi = _userAgent.archiveMultipleProcInsts(procInstIdArray, deleteFromDb, clientContext);
                break;
            }catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return ampi;
    }

    /**
     * Batch variant of archiveClosedProcInst, returning the server's id array.
     */
    public synchronized long[] archiveMultipleClosedProcInsts(long[] procInstIdArray, boolean deleteFromDb, String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        long[] amcpi = null;
         int counter = 0;
        while(true) {
            try{
                amcpi = _userAgent.archiveMultipleClosedProcInsts(procInstIdArray, deleteFromDb, clientContext);
                break;
            }catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return amcpi;
    }

    /**
     * Archives closed instances between two time values given as longs; both bounds and
     * deleteFromDb are passed unchanged and the server returns the ids it handled.
     */
    public synchronized long[] archiveClosedProcInstsByDateRange(long startDate, long endDate, boolean deleteFromDb, String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        long[] acpi = null;
         int counter = 0;
        while(true) {
            try{
                acpi = _userAgent.archiveClosedProcInstsByDateRange(startDate, endDate, deleteFromDb, clientContext);
                break;
            }catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return acpi;
    }

    /**
     * Fetches the archived form of a process definition as a string.
     */
    public synchronized String getArchivedProcDef(long processDefinitionId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        String apd = null;
         int counter = 0;
        while(true) {
            try{
                apd = _userAgent.getArchivedProcDef(processDefinitionId, clientContext);
                break;
            }catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return apd;
    }

    /**
     * Fetches the archived form of a process instance as a string.
     */
    public synchronized String getArchivedProcInst(long processInstanceId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        String api = null;
         int counter = 0;
        while(true) {
            try{
                api = _userAgent.getArchivedProcInst(processInstanceId, clientContext);
                break;
            }catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return api;
    }

    /**
     * The remote create and the ProcessDefinitionProxy.getProxy wrapping are retried together, as
     * in getProcessInstance. If the wrapping fails after the server has created the definition,
     * the retry sends the same XML to the server again.
     */
    public synchronized ProcessDefinitionProxy createProcDefFromXML(String XMLString, String clientContext) throws RemoteException,ServerOperationFailed
    {
        ProcessDefinitionProxy pdp = null;
        long pdId = -1;
        int counter = 0;
        while(true) {
            try {
                pdId = _userAgent.createProcDefFromXML(XMLString, clientContext);
                pdp = ProcessDefinitionProxy.getProxy(pdId, this, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return pdp;
    }

    /**
     * Creates a process instance from XML; unlike createProcDefFromXML it returns the server's
     * struct and builds no proxy.
     */
    public synchronized ProcessInstanceStruct createProcInstFromXML(String XMLString, String clientContext) throws RemoteException,ServerOperationFailed
    {
        ProcessInstanceStruct pis = null;
        int counter = 0;
        while(true) {
            try {
                pis = _userAgent.createProcInstFromXML(XMLString, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return pis;
    }

    /**
     * Forwards publishing of the process definition with the given id.
     */
    public synchronized void publishProcessDefinition(long procDefId, String clientContext) throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.publishProcessDefinition(procDefId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards marking the process definition with the given id as obsolete.
     */
    public synchronized void obsoleteProcessDefinition(long processDefinitionId, String clientContext) throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.obsoleteProcessDefinition(processDefinitionId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Asks the server for a new version of the named definition with a comment and returns the new
     * definition id.
     */
    public synchronized long createProcDefVersionForName(String procDefName, String versionComment,
            String clientContext) throws RemoteException,ServerOperationFailed {
        long id = -1;
        int counter = 0;

        while(true)
        {
            try {
                id = _userAgent.createProcDefVersionForName(procDefName, versionComment, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return id;
    }

   /**
    * Like createProcDefVersionForName, but also passes the parent version string through to the
    * server.
    */
   public synchronized long createProcDefVersion(String procDefName, String versionComment, String parentVersion, String clientContext) throws RemoteException,ServerOperationFailed{
       long id = -1;
       int counter = 0;

       while(true)
       {
           try {
               id = _userAgent.createProcDefVersion(procDefName, versionComment, parentVersion, clientContext);
               break;
           } catch (Exception e) {
               handleConnectException(e, counter);
               counter++;
           }
       }
       return id;
   }

   /**
    * Version creation where the parent is given as a full definition struct instead of a version
    * string; returns the server's new id.
    */
   public synchronized long createProcDefVersionFromProcDef(String procDefName, String versionComment, ProcessDefinitionStruct parentProcDef, String clientContext) throws RemoteException, ServerOperationFailed
   {
       long id = -1;
       int counter = 0;

       while(true)
       {
           try {
               id = _userAgent.createProcDefVersionFromProcDef(procDefName, versionComment, parentProcDef, clientContext);
               break;
           } catch (Exception e) {
               handleConnectException(e, counter);
               counter++;
           }
       }
       return id;
   }

   /**
    * Returns the version history entries of the named definition as the server provides them.
    */
   public synchronized ProcDefVersionHistoryStruct[] getPlanVersionHistory(String procDefName, String clientContext) throws RemoteException,ServerOperationFailed {
       ProcDefVersionHistoryStruct[] pdver=null;
       int counter = 0;

       while(true)
       {
           try {
               pdver  =_userAgent.getPlanVersionHistory(procDefName, clientContext);
               break;
           } catch (Exception e) {
               handleConnectException(e, counter);
               counter++;
           }
       }
       return pdver;
   }

   /**
    * Takes the client context as its first argument, unlike most methods here, and forwards all
    * arguments in that same order, including whether the owner changes too.
    */
   public  synchronized void reassign(String clientContext, String currentAssignee, String newAssignee, long procInstId, long activityInstanceId, boolean changeOwner)
            throws RemoteException, ServerOperationFailed {
       int counter = 0;

       while(true)
       {
           try {
               _userAgent.reassign(clientContext,currentAssignee, newAssignee, procInstId,
                          activityInstanceId, changeOwner);
               break;
           } catch (Exception e) {
               handleConnectException(e, counter);
               counter++;
           }
       }
    }

   /**
    * The only forwarding call here without a retry loop: the first RemoteException or
    * ServerOperationFailed reaches the caller directly, and no reconnect is tried.
    */
   public synchronized int eiEstimateCount(long elementIteratorId)
                   throws RemoteException,ServerOperationFailed {
       return _userAgent.eiEstimateCount(elementIteratorId);
   }

   /**
    * Fetches up to howMany elements from the server-side iterator; a retry repeats the request
    * with the same arguments.
    */
   public synchronized IteratorElement[] eiGetNextN(long elementIteratorId, long howMany) throws RemoteException,ServerOperationFailed {
       IteratorElement[] iteratorElement = null;
       int counter = 0;

       while(true)
       {
           try {
               iteratorElement = _userAgent.eiGetNextN(elementIteratorId, howMany);
               break;
           } catch (Exception e) {
               handleConnectException(e, counter);
               counter++;
           }
       }
       return iteratorElement;
   }

  /**
   * Fetches a batch of up to howMany elements starting from batchStartId in the given iterator.
   */
  public synchronized IteratorElement[] eiGetNextBatch(long elementIteratorId, long batchStartId, int howMany) throws RemoteException,ServerOperationFailed
  {
      IteratorElement[] iteratorElement = null;
      int counter = 0;

      while(true)
      {
          try {
              iteratorElement = _userAgent.eiGetNextBatch(elementIteratorId, batchStartId, howMany);
              break;
          } catch (Exception e) {
              handleConnectException(e, counter);
              counter++;
          }
      }
      return iteratorElement;
  }

  /**
   * Counterpart of eiGetNextBatch that reads the batch ending at batchEndId.
   */
  public synchronized IteratorElement[] eiGetPreviousBatch(long elementIteratorId, long batchEndId, int howMany) throws RemoteException,ServerOperationFailed
  {
      IteratorElement[] iteratorElement = null;
      int counter = 0;

      while(true)
      {
          try {
                iteratorElement = _userAgent.eiGetPreviousBatch(elementIteratorId, batchEndId, howMany);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
      return iteratorElement;
  }

  /**
   * Not synchronized; starts a process instance of the definition with process attributes, data
   * set values and attachments, and returns the id the server reports.
   */
  public long pdStartNewProcessWithData(long pdId, ProcessInstanceAVLElement[] avl, NameValueStruct[] dataSetAvl, NameValueStruct[] attachments, String clientContext) throws RemoteException,ServerOperationFailed {
       long ii = -1;
       int counter = 0;

       while(true)
       {
           try {
               ii = _userAgent.pdStartNewProcessWithData(pdId, avl, dataSetAvl, attachments, clientContext);
               break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
       return ii;
   }

  /**
   * Not synchronized; creates a process instance of the given definition and returns the server's
   * id for it.
   */
  public long pdCreateProcess(long pdId, String clientContext)
    throws RemoteException,ServerOperationFailed {
    long id = -1;
    int counter = 0;

    while(true) {
        try {
            id = _userAgent.pdCreateProcess(pdId, clientContext);
            break;
        } catch (Exception e) {
            handleConnectException(e, counter);
            counter++;
        }
    }
    return id;
  }

  /**
   * Reads one activity timer definition, addressed by definition, activity definition and timer
   * definition ids.
   */
  public synchronized ActivityTimerDefinitionStruct pdGetActivityTimerDefinition(long pdId, long actDefId, long actTimerDefId, String clientContext) throws RemoteException,ServerOperationFailed
   {
       ActivityTimerDefinitionStruct atd = null;
       int counter = 0;

       while(true)
       {
           try {
               atd = _userAgent.pdGetActivityTimerDefinition(pdId, actDefId, actTimerDefId, clientContext);
               break;
           } catch (Exception e) {
               handleConnectException(e, counter);
               counter++;
           }
       }
       return atd;
   }

    /**
     * Returns the server's full definition struct for pdId.
     */
    public synchronized ProcessDefinitionStruct pdGetAllDetails(long pdId, String clientContext) throws RemoteException,ServerOperationFailed {
        ProcessDefinitionStruct pds = null;
        int counter = 0;

        while(true)
        {
            try {
                pds = _userAgent.pdGetAllDetails(pdId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return pds;
    }


    /**
     * Replaces the data set definition of a process definition on the server.
     */
    public synchronized void pdSetProcessDataSetDefinition(long pdId, DataSetDefinitionStruct dataSetDefinition, String clientContext) throws RemoteException,ServerOperationFailed
    {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.pdSetProcessDataSetDefinition(pdId, dataSetDefinition, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Returns the server's answer to whether the definition is locked for editing; false is only
     * the start value, never a fallback.
     */
    public synchronized boolean pdIsLockedForEdit(long pdId, String clientContext) throws RemoteException, ServerOperationFailed {
        boolean result = false;
        int counter = 0;

        while (true) {
            try {
                result = _userAgent.pdIsLockedForEdit(pdId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return result;
    }

    /**
     * Forwards pdEdit for the definition and returns the server's int result unchanged.
     */
    public synchronized int pdEdit(long pdId, String clientContext) throws RemoteException, ServerOperationFailed {
        int i = -1;
        int counter = 0;

        while (true) {
            try {
                i = _userAgent.pdEdit(pdId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return i;
    }

    /**
     * Sends the edited definition struct for pdId and returns the struct the server sends back.
     */
    public synchronized ProcessDefinitionStruct pdCommit(long pdId, ProcessDefinitionStruct procDefStruct, String clientContext)
            throws RemoteException, ServerOperationFailed {
        ProcessDefinitionStruct pds = null;
        int counter = 0;

        while(true)
        {
            try {
                pds = _userAgent.pdCommit(pdId, procDefStruct, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return pds;
    }

    /**
     * Forwards pdCancel for the definition; no local edit state is kept in this class.
     */
    public synchronized void pdCancel(long pdId, String clientContext)
            throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.pdCancel(pdId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }

   }
    /**
     * Returns the id of the definition that the given process instance belongs to.
     */
    public synchronized long piGetProcessDefinitionId(long piId, String clientContext)
    throws RemoteException,ServerOperationFailed
    {
        long id = -1;
        int counter = 0;

        while(true)
        {
            try {
                id = _userAgent.piGetProcessDefinitionId(piId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return id;
    }

    /**
     * Forwards piEdit with the editProcess flag and returns the server's int result.
     */
    public synchronized int piEdit(long piId, String clientContext, boolean editProcess) throws RemoteException,ServerOperationFailed
    {
        int ii = -1;
        int counter = 0;

        while(true)
        {
            try {
                ii = _userAgent.piEdit(piId, clientContext, editProcess);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return ii;
    }

    /**
     * Sends the ProcessEditStruct for the instance and returns the server's updated instance
     * struct.
     */
    public synchronized ProcessInstanceStruct piCommit(long piId, ProcessEditStruct pes, String clientContext)
            throws RemoteException, ServerOperationFailed {
        ProcessInstanceStruct pis = null;
        int counter = 0;

        while(true)
        {
            try {
                pis = _userAgent.piCommit(piId, pes, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return  pis;
    }

    /**
     * Same shape as piCommit, forwarded to the server's piCommitForMulipleEdit.
     */
    public synchronized ProcessInstanceStruct piCommitForMulipleEdit(long piId, ProcessEditStruct pes, String clientContext)throws RemoteException,ServerOperationFailed
    {
        ProcessInstanceStruct pis = null;
        int counter = 0;

        while(true)
        {
            try {
                pis = _userAgent.piCommitForMulipleEdit(piId, pes, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return  pis;
    }

    /**
     * Forwards piCancel together with the flag that says whether the process definition edit is
     * cancelled too.
     */
    public synchronized void piCancel(long piId, String clientContext, boolean cancelProcessDefEdit )
    throws RemoteException,ServerOperationFailed
    {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piCancel(piId, clientContext, cancelProcessDefEdit);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }
    /**
     * Returns the server's edit-lock state of the instance.
     */
    public synchronized boolean piIsLockedForEdit(long piId, String clientContext)
    throws RemoteException,ServerOperationFailed
    {
        boolean result = false;
        int counter = 0;

        while(true)
        {
            try {
                result = _userAgent.piIsLockedForEdit(piId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return result;
    }

    /**
     * Forwards piEditForEnactment and returns the server's int result.
     */
    public synchronized int piEditForEnactment(long piId, String clientContext) throws RemoteException,ServerOperationFailed
    {
        int ii = -1;
        int counter = 0;

        while(true)
        {
            try {
                ii = _userAgent.piEditForEnactment(piId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return ii;
    }

    /**
     * Takes the client context before the edit struct and passes them on in that order.
     */
    public synchronized ProcessInstanceStruct piCommitEditForEnactment(long piId, String clientContext, ProcessEditStruct pes)
            throws RemoteException, ServerOperationFailed {
        ProcessInstanceStruct pis = null;
        int counter = 0;

        while(true)
        {
            try {
                pis = _userAgent.piCommitEditForEnactment(piId, clientContext,pes);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return  pis;
    }

    /**
     * Forwards piCancelEditForEnactment for the instance.
     */
    public synchronized void piCancelEditForEnactment(long piId, String clientContext)
            throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piCancelEditForEnactment(piId,clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Passes the activation and deactivation struct for the instance; this call carries no client
     * context.
     */
    public synchronized void piActivateDeactivateNode(long piId, ActDeactStateStruct actDeactStruct)
            throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while (true)
        {
            try {
                _userAgent.piActivateDeactivateNode(piId, actDeactStruct);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Returns the server's full instance struct for piId.
     */
    public synchronized ProcessInstanceStruct piGetAllDetails(long piId, String clientContext)
            throws RemoteException, ServerOperationFailed {
        ProcessInstanceStruct pis = null;
        int counter = 0;

         while(true)
        {
            try {
                pis = _userAgent.piGetAllDetails(piId,  clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }

        return pis;
    }

    /**
     * Forwards the sub-process request with its data map and returns the id the server reports.
     */
    public synchronized long piSubProcessWorkItem(long piId, long subProcDefId, long actInstId, MapElement[] dataMap, String clientContext)
            throws RemoteException, ServerOperationFailed {
        long ii = -1;
        int counter = 0;

        while(true)
        {
            try {
                ii = _userAgent.piSubProcessWorkItem(piId,  subProcDefId,  actInstId,  dataMap, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return ii;
    }

    /**
     * Wraps the history iterator id in an ElementIteratorProxy, as openListCompositeFilter does; a
     * failure in the constructor also leads to a retry of the remote call.
     */
    public synchronized ElementIteratorProxy piGetHistory(long piId, String clientContext) throws RemoteException,ServerOperationFailed {
        ElementIteratorProxy eip = null;
        long eid = -1;
        int counter = 0;

        while(true)
        {
            try {
                eid = _userAgent.piGetHistory(piId, clientContext);
                eip = new ElementIteratorProxy(eid, this);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return eip;

    }

    /**
     * Returns the outstanding history events of the instance as the server lists them.
     */
    public synchronized HistoryStruct[] piGetOutStandingEvents(long piId, String clientContext) throws RemoteException, ServerOperationFailed {
        HistoryStruct[] hs = null;
        int counter = 0;

        while(true)
        {
            try {
                hs = _userAgent.piGetOutStandingEvents(piId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return hs;
    }

    /**
     * Returns the attachments of the instance as name-value pairs.
     */
    public synchronized NameValueStruct[] piGetAttachments(long piId, String clientContext) throws RemoteException, ServerOperationFailed {
        NameValueStruct[] nvs = null;
        int counter = 0;

        while(true)
        {
            try {
                nvs = _userAgent.piGetAttachments(piId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return nvs;
    }
    /**
     * Returns the form data of an activity instance as raw bytes from the server.
     */
    public synchronized byte[] piGetFormsForActivityInstance(long piId, long activityInstId, String clientContext) throws RemoteException, ServerOperationFailed {
        byte[] b = null;
        int counter = 0;

        while(true)
        {
            try {
                b = _userAgent.piGetFormsForActivityInstance(piId, activityInstId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return b;
    }

    /**
     * Returns every data set element of the instance.
     */
    public synchronized AVLElement[] piGetAllProcessDataSetElements(long piId, String clientContext) throws RemoteException,ServerOperationFailed {
        AVLElement[] av = null;
        int counter = 0;

        while(true)
        {
            try {
                av = _userAgent.piGetAllProcessDataSetElements(piId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return av;
    }

    /**
     * Returns only the data set elements named in attributeNameList.
     */
    public synchronized NameValueStruct[] piGetProcessDataSetElements(long piId, String[] attributeNameList, String clientContext) throws RemoteException,ServerOperationFailed {
        NameValueStruct[] nv = null;
        int counter = 0;

        while(true)
        {
            try {
                nv = _userAgent.piGetProcessDataSetElements(piId, attributeNameList, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return nv;
    }

    /**
     * Writes the given name-value pairs into the instance's data set; a retry resends all of them.
     */
    public synchronized void piSetProcessDataSetElements(long piId, NameValueStruct[] avl, String clientContext) throws RemoteException,ServerOperationFailed
    {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piSetProcessDataSetElements(piId, avl, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Returns the choice arrow instances of the given activity in the process instance.
     */
    public synchronized ArrowInstanceStruct[] piGetChoiceArrowInstances(long piId, long activityId, String clientContext) throws RemoteException, ServerOperationFailed {
        ArrowInstanceStruct[] ais = null;
        int counter = 0;

        while(true)
        {
            try {
                ais = _userAgent.piGetChoiceArrowInstances(piId,  activityId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return ais;
    }

    /**
     * Forwards activation of one activity instance.
     */
    public synchronized void piActivateActivityInstance(long piId, long activityInstanceId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.piActivateActivityInstance(piId,  activityInstanceId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards deactivation of one activity instance.
     */
    public synchronized void piDeactivateActivityInstance(long piId, long activityInstanceId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.piDeactivateActivityInstance(piId,  activityInstanceId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards a reset of one activity instance.
     */
    public synchronized void piResetActivityInstance(long piId, long activityInstanceId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try{
                _userAgent.piResetActivityInstance(piId, activityInstanceId, clientContext);
                break;
            }catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards piStart for the process instance.
     */
    public synchronized void piStart(long piId, String clientContext) throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piStart(piId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards piAbort for the process instance.
     */
    public synchronized void piAbort(long piId, String clientContext) throws RemoteException, ServerOperationFailed {

        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piAbort(piId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards piSuspend for the process instance.
     */
    public synchronized void piSuspend(long piId, String clientContext) throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piSuspend(piId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards piResume for the process instance.
     */
    public synchronized void piResume(long piId, String clientContext) throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piResume(piId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Passes the chosen arrow for the activity and a duration, which comes after the client
     * context in the argument list.
     */
    public synchronized void piMakeChoice(long piId, long activityId, long arrowId, String clientContext, long duration) throws RemoteException,ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piMakeChoice(piId, activityId, arrowId, clientContext, duration);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards suspension of one work item of the instance.
     */
    public synchronized void piSuspendWorkItem(long piId, long workItemId, String clientContext) throws RemoteException, ServerOperationFailed {
        int counter = 0;
        while(true) {
            try{
                _userAgent.piSuspendWorkItem(piId, workItemId, clientContext);
                break;
            }catch(Exception e){
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards resumption of one work item of the instance.
     */
    public synchronized void piResumeWorkItem(long piId, long workItemId, String clientContext) throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piResumeWorkItem(piId, workItemId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards marking a work item as read.
     */
    public synchronized void piMarkWorkItemRead(long piId, long workItemId, String clientContext) throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piMarkWorkItemRead(piId, workItemId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Forwards declining a work item.
     */
    public synchronized void piDeclineWorkItem(long piId, long workItemId, String clientContext) throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piDeclineWorkItem(piId, workItemId, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Replaces the assignees of an activity instance with the given set.
     */
    public synchronized void piReassign(long piId, long activityInstanceId, String[] newSetOfAssignees, String clientContext)
    throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piReassign(piId, activityInstanceId, newSetOfAssignees, clientContext);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }


    /**
     * Returns the status of the process-level timers of the instance.
     */
    public  synchronized TimerStatusAtt[] piGetProcessTimers(long piId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        TimerStatusAtt[] tsa = null;
        int counter = 0;
        while(true) {
        try
            {
            tsa = _userAgent.piGetProcessTimers(piId, clientContext);
                break;
            } catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return tsa;
    }

    /**
     * Returns the status of the timers of one activity instance.
     */
    public  synchronized TimerStatusAtt[] piGetActivityTimers(long piId, long activityInstanceId, String clientContext) throws RemoteException, ServerOperationFailed
    {
        TimerStatusAtt[] tsa = null;
        int counter = 0;
        while(true) {
        try
            {
            tsa = _userAgent.piGetActivityTimers(piId, activityInstanceId, clientContext);
                break;
            } catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return tsa;
    }

    public synchronized void piSetWorkItemPriority(long piId, long workItemId, int priority, String _clientContext) throws RemoteException,
            ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try{
                // Logged inside the loop, so each attempt, retries included, writes one level-2
                // line with all four arguments.
                Log.println(2, "UserAgentProxy.setPriority: " + piId + "  " + workItemId + "  " + priority
                        + "  " + _clientContext);
                _userAgent.piSetWorkItemPriority(piId, workItemId, priority, _clientContext);
                break;
            } catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }


    /**
     * Reports a finished sub-process with an option string and data item properties; break sits on
     * the same line as the remote call and runs only after it returns.
     */
    public synchronized void piSubProcessCompleted(long piId, long niId, String option,
            Properties dataItemProperties, String clientContext) throws RemoteException, ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try{
                _userAgent.piSubProcessCompleted(piId, niId, option, dataItemProperties, clientContext);                break;
            } catch(Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }


    /**
     * Returns the server's sequence id for the instance from inside the try; the call has no
     * client context.
     */
    public synchronized int piGetSeqId(long piId) throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while (true)
        {
            try
            {

                return _userAgent.piGetSeqId(piId);

            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    
    
     /**
      * Lists the document entities in the given DMS directory.
      */
     public synchronized Entity[] dmsGetDocuments(String dirPath) throws RemoteException, ServerOperationFailed {
        Entity[] docs = null;
        int counter = 0;

        while (true)
        {
            try
            {
                docs = _userAgent.dmsGetDocuments(dirPath);
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return docs;
    }

    /**
     * Forwards a check-out of the file in the given mode and returns the server's string.
     */
    public synchronized String dmsCheckOut(String file,String mode) throws RemoteException, ServerOperationFailed {
        String str = null;
         int counter = 0;

        while (true)
        {
            try
            {
                str = _userAgent.dmsCheckOut(file,mode);
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return str;
    }


    /**
     * Checks in the file at path under the given file id.
     */
    public synchronized void dmsCheckIn(String path, int fileID) throws RemoteException, ServerOperationFailed {
         int counter = 0;

        while (true)
        {
            try
            {
                _userAgent.dmsCheckIn(path, fileID);
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }
     /**
      * Returns the server's DMS read directory.
      */
     public synchronized String dmsGetReadDirectory() throws RemoteException, ServerOperationFailed {
         String dir = null;
         int counter = 0;

        while (true)
        {
            try
            {
                dir = _userAgent.dmsGetReadDirectory();
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return dir;
    }



    /**
     * Returns the server's DMS write directory.
     */
    public synchronized String dmsGetWriteDirectory() throws RemoteException, ServerOperationFailed {
         String dir = null;
         int counter = 0;

        while (true)
        {
            try
            {
                dir = _userAgent.dmsGetWriteDirectory();
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return dir;
    }

     /**
      * Checks in a new file to destPath, passing the overwrite flag through.
      */
     public synchronized void dmsCheckInNew(String fileName, String destPath, boolean overwrite) throws RemoteException, ServerOperationFailed {
         int counter = 0;

        while (true)
        {
            try
            {
                _userAgent.dmsCheckInNew(fileName, destPath,  overwrite);
                break;
            }
            catch (Exception e)
            {
                 handleConnectException(e, counter);
                counter++;
            }
        }
    }


    /**
     * Returns the DMS root directories.
     */
    public synchronized String[] dmsGetRootDirectories() throws RemoteException, ServerOperationFailed {
        String[] dirs = null;
         int counter = 0;

        while (true)
        {
            try
            {
                dirs = _userAgent.dmsGetRootDirectories();
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return dirs;
    }


    //Directory methods
     public synchronized String[] dirGetUserList(String groupName) throws RemoteException, ServerOperationFailed {
         // Returns the users of the named group from the directory service.
         String[] users = null;
         int counter = 0;

        while (true)
        {
            try
            {
                users = _userAgent.dirGetUserList(groupName);
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return users;
    }

    /**
     * Returns all directory group names.
     */
    public synchronized String[] dirGetGroups() throws RemoteException, ServerOperationFailed {
         String[] groups = null;
         int counter = 0;

        while (true)
        {
            try
            {
                groups = _userAgent.dirGetGroups();
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return groups;
    }

     /**
      * Returns the profile attributes stored under key.
      */
     public synchronized AttributeData[] dirGetUserProfile(String key) throws RemoteException, ServerOperationFailed {
         AttributeData[] data = null;
         int counter = 0;

        while (true)
        {
            try
            {
                data = _userAgent.dirGetUserProfile(key);
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return data;
    }

     /**
      * Creates a directory profile under key with the given attributes.
      */
     public synchronized void dirCreateUserProfile(String key, AttributeData[] attributeList) throws RemoteException, ServerOperationFailed {
         int counter = 0;

        while (true)
        {
            try
            {
                _userAgent.dirCreateUserProfile(key, attributeList);
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

     /**
      * Updates the directory profile under key with the given attributes.
      */
     public synchronized void dirUpdateUserProfile(String key, AttributeData[] attributeList) throws RemoteException, ServerOperationFailed {
         int counter = 0;

        while (true)
        {
            try
            {
                _userAgent.dirUpdateUserProfile(key, attributeList);
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Returns the directories listed for key.
     */
    public synchronized String[] dirGetUserDirectories(String key) throws RemoteException, ServerOperationFailed {
        String[] st = null;
         int counter = 0;

        while (true)
        {
            try
            {
                st = _userAgent.dirGetUserDirectories(key);
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return st;
    }

    /**
     * Deletes the directory profile under key.
     */
    public synchronized void dirDeleteUserProfile(String key) throws RemoteException, ServerOperationFailed {
         int counter = 0;

        while (true)
        {
            try
            {
                _userAgent.dirDeleteUserProfile(key);
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }


    /**
     * Asks the server for a block of numberOfId object ids of the given database object type; a
     * retry requests a fresh block.
     */
    public  synchronized ObjectIDRange getObjectIDRange(DbObjectTypeEnum dbObjectType, int numberOfId)
    throws RemoteException, ServerOperationFailed
    {
        ObjectIDRange oir = null;
         int counter = 0;

        while (true)
        {
            try
            {
                oir = _userAgent.getObjectIDRange(dbObjectType, numberOfId);
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return oir;
    }

    /**
     * Fetches the definition struct through the server's getProcessDefinition, with no proxy
     * built.
     */
    public synchronized ProcessDefinitionStruct getProcessDefinitionStructFromServer(long processDefinitionId, String clientContext)
    throws RemoteException, ServerOperationFailed {

        ProcessDefinitionStruct pds = null;
        int counter = 0;
        while (true)
        {
            try
            {
                pds = _userAgent.getProcessDefinition(processDefinitionId, clientContext);
                break;
            }
            catch (Exception e)
            {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return pds;
    }

    /**
     * Forwards acceptance of a work item.
     */
    public synchronized void piAcceptWorkItem(long piId, long workItemId, String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        int counter = 0;

        while(true)
        {
            try {
                _userAgent.piAcceptWorkItem(piId, workItemId, clientContext);
                break;
            } catch (Exception e) {

                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Delegates to the server's piRecodWorkTime with the activity id, context and duration.
     */
    public synchronized void piRecordWorkTime(long piId, long activityId, String clientContext, long duration)
        throws RemoteException, ServerOperationFailed {
        int counter = 0;

        while (true) {
            try {
                _userAgent.piRecodWorkTime(piId, activityId, clientContext, duration);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }

    }

    /**
     * Not synchronized; delegates to the server's resetUsersList.
     */
    public void resetLDAPUsersList() throws RemoteException, ServerOperationFailed {

        int counter = 0;
        while(true) {
            try {
                _userAgent.resetUsersList();
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Not synchronized; delegates to the server's resetGroupsList.
     */
    public void resetLDAPGroupsList() throws RemoteException, ServerOperationFailed{
        int counter = 0;
        while(true) {
            try {
                _userAgent.resetGroupsList();
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Not synchronized, like the other DMS file methods that follow; opens a file for reading in
     * chunks of sizeInK and returns the server's int handle.
     */
    public int dmsOpenForReading(String file, int sizeInK) throws RemoteException, ServerOperationFailed{
        int i = -1;
        int counter = 0;
        while(true) {
            try {
                i = _userAgent.dmsOpenForReading(file, sizeInK);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return i;
    }

    /**
     * Opens a file for writing with a chunk size and overwrite flag and returns the server's int
     * handle.
     */
    public int dmsOpenForWritting(String file, int sizeInK, boolean overWrite) throws RemoteException, ServerOperationFailed {
        int i = -1;
        int counter = 0;

        while(true)
        {
            try {
                i = _userAgent.dmsOpenForWritting(file, sizeInK, overWrite);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return i;
    }

    /**
     * Reads from the file handle returned by one of the open methods; the server's byte array is
     * returned as is.
     */
    public byte[] dmsReadFile(int fileId) throws RemoteException, ServerOperationFailed {
        byte[] b = null;
        int counter = 0;

        while(true)
        {
            try {
                b = _userAgent.dmsReadFile(fileId);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return b;
    }

    /**
     * Writes data to an open file handle; if a retry happens, the same bytes are sent again.
     */
    public void dmsWriteToFile(int fileId, byte[] data, int sizeInk) throws RemoteException, ServerOperationFailed {
        int counter = 0;
        while(true) {
            try {
                _userAgent.dmsWriteToFile(fileId, data, sizeInk);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Closes a file handle, telling the server whether to save and whether to overwrite.
     */
    public void dmsCloseFile(int fileId, boolean save, boolean overWrite) throws RemoteException, ServerOperationFailed {
        int counter = 0;
        while(true) {
            try  {
                _userAgent.dmsCloseFile(fileId, save, overWrite);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Deletes the file at filePath in the DMS.
     */
    public void dmsDeleteFile(String filePath)throws RemoteException, ServerOperationFailed {
        int counter = 0;
        while(true) {
            try  {
                _userAgent.dmsDeleteFile(filePath);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Locks the file at filePath.
     */
    public void dmsLock(String filePath) throws RemoteException, ServerOperationFailed{
        int counter = 0;
        while(true) {
            try {
                _userAgent.dmsLock(filePath);
                break;
            } catch (Exception e)  {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

     /**
      * Unlocks the file at filePath.
      */
     public void dmsUnLock(String filePath) throws RemoteException, ServerOperationFailed{
        int counter = 0;
        while(true) {
            try {
                _userAgent.dmsUnLock(filePath);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }


    /**
     * Not synchronized; hands a trigger event as XML to the server and returns its TriggerResult.
     */
    public  TriggerResult processTriggerEvent(String eventXml) throws RemoteException, ServerOperationFailed {

        TriggerResult trgr = null;
        int counter = 0;
        while(true) {
            try {
                trgr = _userAgent.processTriggerEvent(eventXml);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return trgr;
    }

    /**
     * Delegates to the server's pdSetTriggerState and returns its int result.
     */
    public synchronized int setTriggerState(TriggerDefinitionStruct trigger, int state) throws RemoteException, ServerOperationFailed{
        int i = -1;
        int counter = 0;
        while(true) {
            try {
                i = _userAgent.pdSetTriggerState(trigger, state);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
        return i;
    }



    /**
     * Casts the session to WFSessionImpl, so a session of any other WFSession type causes a
     * ClassCastException.
     */
    public UserAgentServiceProxy getServerProxy()
    {
        return ((WFSessionImpl)_wfSession).getServerProxy();
    }

    /**
     *  @see UserAgentProxy#proxyLogout(UserAgentProxy, long, boolean, String)
     */
    public void proxyLogout(UserAgentProxy uaProxy, long userId, boolean bForced, String context)
    throws ServerOperationFailed, RemoteException
    {
    }

    /**
     *  @see UserAgentProxy#invalidateSession()
     */
    public void invalidateSession()
    {
    }


    /**
     * Empty body: returns at once and touches neither the server nor any client state.
     */
    public void piDeleteActivityTimer(long piId,
                                      long activityDefinitionId,
                                      long timerDefinitionId,
                                      String clientContext)
                   throws RemoteException, ServerOperationFailed {
    }

    /**
     * Empty body: returns at once without any server call.
     */
    public void piDeleteProcessTimer(long piId,
                          long timerDefinitionId,
                          String clientContext)
       throws RemoteException,
          ServerOperationFailed
    {
    }

    /**
     * Empty body, like the two timer methods above.
     */
    public void piDeleteProcessTimerInstance(long piId,
                            long timerDefinitionId,
                            String clientContext)
   throws RemoteException,
      ServerOperationFailed
    {

    }

    /**
     * Forwards event recovery for the named server.
     */
    public void recoverEvents(String serverName) throws RemoteException, ServerOperationFailed  {
        int counter = 0;
        while(true) {
            try {
                _userAgent.recoverEvents(serverName);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    /**
     * Sends the given properties to the server.
     */
    public void updateIflowProperty(Properties iflowProperty) throws RemoteException, ServerOperationFailed  {
        int counter = 0;
        while(true) {
            try {
                _userAgent.updateIflowProperty(iflowProperty);
                break;
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }
    //Called on connection failures (ConnectException, NoSuchObjectException, MarshalException)
    //to re-establish the session with the server.
    private void reconnect() throws RemoteException, ServerOperationFailed  {
        // Any failure from the session reconnect, checked or unchecked, is logged and turned into
        // ServerOperationFailed with CONNECTION_TO_SERVER_FAILED. handleConnectException does not
        // catch it, so it ends the caller's retry loop.
        try {
            _wfSession.reconnect();
        }
        catch (Exception e) {
            Log.println(0, "WFSessionImpl.reconnect: " + e);
            throw new ServerOperationFailed(ErrorMessage.CONNECTION_TO_SERVER_FAILED);
        }
    }

    /**
     * Decides whether a failed server call is retried: connection failures reconnect until the
     * reconnect counter is used up, deadlocks wait and retry up to five times, everything else is thrown.
     * @throws RemoteException, ServerOperationFailed
     */

    private void handleConnectException(Exception e, int reconnectCntr) throws RemoteException, ServerOperationFailed{

            // Every failure is logged here, including those that are then retried.
            Log.println(0, e);
            // All three types extend RemoteException. Once the counter reaches
            // ServerReconnectCounter they skip this branch and are rethrown unchanged by the
            // RemoteException branch below. With a limit of 2, failures at counter 0 and 1
            // reconnect, and the third failure at counter 2 is thrown as is.
            if((e instanceof ConnectException ||
                e instanceof NoSuchObjectException ||
                e instanceof MarshalException) && reconnectCntr < ServerReconnectCounter)
            {
                Log.println(0,"UseerAgentProxyImpl("+hashCode()+") handleConnectException:Connection Exception Happened: "+ e);
                // With autoReconnect off, the first connection failure is wrapped in
                // ServerOperationFailed rather than retried or rethrown as a RemoteException.
                if (ModelConnector.autoReconnect) {
                     Log.println(0,"Trying to reconnect with the Server.");
                     try{
                         // Pauses one second before reconnecting; an interrupt cuts the pause
                         // short and is consumed here.
                         Thread.sleep(1000);
                     } catch(InterruptedException ie){
                     }
                     // After a successful reconnect the method returns, and the caller's loop
                     // tries again with its counter one higher.
                     reconnect();
                } else {
                     Log.println(0,e);
                     throw new ServerOperationFailed(e);
                }
           }

           else if(e instanceof ServerOperationFailed) {
                // retry in case the exception has a DEADLOCK message
                String msg = e.getMessage().toUpperCase();
                // Matching runs on the upper-cased message, so "deadlock" in any letter case
                // counts, as does SQLCODE: -911. The deadlock limit shares the counter with
                // connection retries, so a call that has already reconnected has fewer deadlock
                // retries left. A call that fails only with deadlocks waits at counter 0 to 4 and
                // throws on the sixth failure.
                if ((msg.indexOf("DEADLOCK") > 0 || msg.indexOf("SQLCODE: -911") > 0) && reconnectCntr < 5) {
                    try{
                        // Waits two seconds before returning so the caller can retry; interrupts
                        // are swallowed as in the connection branch.
                        Thread.sleep(2000);
                    } catch(InterruptedException ie){
                    }
                } else {
                    // Server failures without a deadlock marker, or past five retries, reach the
                    // caller unchanged.
                    throw (ServerOperationFailed)e;
                }
           }
           else if(e instanceof RemoteException) {
                   // Other RemoteExceptions, including connection failures past the retry limit,
                   // go to the caller unchanged.
                   throw (RemoteException) e;
           }
           else {
               // Anything else, such as a NullPointerException from an unset _userAgent or a
               // runtime error from a local wrapper, is logged once more and wrapped in
               // ServerOperationFailed.
               Log.println(0,e);
               throw new ServerOperationFailed(e);
           }


    }

	/**
	 * Returns the server's application manifest for the given plan ids from inside the retry loop.
	 */
	public WFAppManifest getWFAppManifest(long[] planIDs, String clientContext)
			throws RemoteException, ServerOperationFailed {
        int counter = 0;
        while(true) {
            try {
                return _userAgent.getWFAppManifest(planIDs, clientContext);
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
	}

	/**
	 * Sends a manifest for checking and returns the manifest the server sends back.
	 */
	public WFAppManifest checkWFAppManifest(WFAppManifest manifest)
			throws RemoteException, ServerOperationFailed {
		int counter = 0;
		while(true) {
		    try {
		        return _userAgent.checkWFAppManifest(manifest);
		    } catch (Exception e) {
		        handleConnectException(e, counter);
		        counter++;
		    }
		}
	}

	/**
	 * Packages the application described by the manifest and returns the server's string.
	 */
	public String packageWFApp(WFAppManifest manifest) throws RemoteException,
			ServerOperationFailed {
		
		 int counter = 0;
         while(true) {
                try {
                    return _userAgent.packageWFApp(manifest);
                } catch (Exception e) {
                    handleConnectException(e, counter);
                    counter++;
                }
         }
	}

	/**
	 * Installs an application from a package path in the DMS and returns the server's string.
	 */
	public String installWFApp(String packageDMSPath) throws RemoteException,
			ServerOperationFailed {
	       int counter = 0;
	         while(true) {
	                try {
	                    return _userAgent.installWFApp(packageDMSPath);
	                } catch (Exception e) {
	                    handleConnectException(e, counter);
	                    counter++;
	                }
	         }
	}

    /* KPI related methods. */
	public long getActivityWaitTime(long actDefId) throws RemoteException,
			ServerOperationFailed {
		       // Returns the server's wait time figure for an activity definition.
		       int counter = 0;
		    while(true) {
		            try {
		                return _userAgent.getActivityWaitTime(actDefId);
		            } catch (Exception e) {
		                handleConnectException(e, counter);
		                counter++;
		            }
		     }
	}
    
	public long getNoOfActivitiesWaiting(long actDefId) throws RemoteException,
			ServerOperationFailed {
	           // Returns the server's count of waiting activities for an activity definition.
	           int counter = 0;
	        while(true) {
	                try {
	                    return _userAgent.getNoOfActivitiesWaiting(actDefId);
	                } catch (Exception e) {
	                    handleConnectException(e, counter);
	                    counter++;
	                }
	        }
	}
	
	public long getActivityCycleTime(long actDefId) throws RemoteException,
			ServerOperationFailed {
		       // Returns the server's cycle time for an activity definition.
		       int counter = 0;
		    while(true) {
		            try {
		                return _userAgent.getActivityCycleTime(actDefId);
		            } catch (Exception e) {
		                handleConnectException(e, counter);
		                counter++;
		            }
		     }
	}

	public long getProcessWaitTime(long procDefId) throws RemoteException,
			ServerOperationFailed {
	       // Returns the server's wait time for a process definition.
	       int counter = 0;
	     while(true) {
	            try {
	                return _userAgent.getProcessWaitTime(procDefId);
	            } catch (Exception e) {
	                handleConnectException(e, counter);
	                counter++;
	            }
	     }
	}

	public long getNoOfProcessesWaiting(long procDefId) throws RemoteException,
			ServerOperationFailed {
	       // Returns the server's count of waiting processes for a process definition.
	       int counter = 0;
	    while(true) {
	            try {
	                return _userAgent.getNoOfProcessesWaiting(procDefId);
	            } catch (Exception e) {
	                handleConnectException(e, counter);
	                counter++;
	            }
	     }
	}

	public long getProcessCycleTime(long procDefId) throws RemoteException,
			ServerOperationFailed {
	       // Returns the server's cycle time for a process definition.
	       int counter = 0;
	    while(true) {
	            try {
	                return _userAgent.getProcessCycleTime(procDefId);
	            } catch (Exception e) {
	                handleConnectException(e, counter);
	                counter++;
	            }
	    }
	}

    public long getAvgTimeAllActivity()
      throws RemoteException,
             ServerOperationFailed
    {
    	 // Returns the server's average time across all activities; the call takes no arguments.
    	 int counter = 0;
		    while(true) {
		            try {
		                return _userAgent.getAvgTimeAllActivity();
		            } catch (Exception e) {
		                handleConnectException(e, counter);
		                counter++;
		            }
		     }
    }

	public long getAvgTimeAllProcesses() throws RemoteException,
			ServerOperationFailed {
	       // Returns the server's average time across all processes.
	       int counter = 0;
		    while(true) {
		            try {
		                return _userAgent.getAvgTimeAllProcesses();
		            } catch (Exception e) {
		                handleConnectException(e, counter);
		                counter++;
		            }
		     }
	}
 
    public long getAllProcessesWaiting()
      throws RemoteException,
             ServerOperationFailed
    {
    	 // Returns the server's count of all waiting processes.
    	 int counter = 0;
		    while(true) {
		            try {
		                return _userAgent.getAllProcessesWaiting();
		            } catch (Exception e) {
		                handleConnectException(e, counter);
		                counter++;
		            }
		     }
    }
                
    public java.util.Hashtable getAllTemplates()
      throws RemoteException,
             ServerOperationFailed
    {
    	// Returns the server's raw Hashtable of templates without copying it.
    	int counter = 0;
	    while(true) {
	            try {
	                return _userAgent.getAllTemplates();
	            } catch (Exception e) {
	                handleConnectException(e, counter);
	                counter++;
	            }
	     }
    }

    public Hashtable getAllActivities(long procDefId)
      throws RemoteException,
             ServerOperationFailed
    {
    	// Returns the server's raw Hashtable of activities for the definition.
    	int counter = 0;
	    while(true) {
	            try {
	                return _userAgent.getAllActivities(procDefId);
	            } catch (Exception e) {
	                handleConnectException(e, counter);
	                counter++;
	            }
	     }
    }
        
    public void addKPI(KPIDefinitionStruct kpiDefStruct)
      throws RemoteException,
             ServerOperationFailed
    {
    	// Adds a KPI definition; a retry sends the same struct again.
    	int counter = 0;
	    while(true) {
	            try {
	                _userAgent.addKPI(kpiDefStruct);
	                break;
	            } catch (Exception e) {
	                handleConnectException(e, counter);
	                counter++;
	            }
	     }
    }

    public KPIDefinitionStruct[] getKPIThresholdDefs()
      throws RemoteException,
             ServerOperationFailed
    {
    	// Returns the server's KPI threshold definitions.
    	int counter = 0;
	    while(true) {
	            try {
	                return _userAgent.getKPIThresholdDefs();
	            } catch (Exception e) {
	                handleConnectException(e, counter);
	                counter++;
	            }
	     }
    }

    public void updateKPIDef(KPIDefinitionStruct kpiDefStruct) throws RemoteException, ServerOperationFailed
    {
    	// Updates a KPI definition with the given struct.
    	int counter = 0;
	    while(true) {
	            try {
	                _userAgent.updateKPIDef(kpiDefStruct);
	                break;
	            } catch (Exception e) {
	                handleConnectException(e, counter);
	                counter++;
	            }
	     }
    }
    
    public void deleteKPIDef(long kpiId) throws RemoteException, ServerOperationFailed
    {
    	// Deletes the KPI definition with the given id.
    	int counter = 0;
	    while(true) {
	            try {
	                _userAgent.deleteKPIDef(kpiId);
	                break;
	            } catch (Exception e) {
	                handleConnectException(e, counter);
	                counter++;
	            }
	     }
    }
    
    public long getKPIValue(long kpiid) throws RemoteException, ServerOperationFailed   
    {
        // Returns the current value of the KPI with the given id.
        int counter = 0;
        while(true) {
                try {
                    return _userAgent.getKPIValue(kpiid);
                } catch (Exception e) {
                    handleConnectException(e, counter);
                    counter++;
                }
         }
    }
    
    public boolean isAdmin() throws RemoteException, ServerOperationFailed
    {
            // Returns the server's answer to whether the session user is an administrator.
            int counter = 0;
            while(true) {
                    try {
                        return _userAgent.isAdmin();
                    } catch (Exception e) {
                        handleConnectException(e, counter);
                        counter++;
                    }
             }
    }
    
    public void syncUpWithRepository() throws RemoteException, ServerOperationFailed 
    {
            // Forwards a sync with the repository; no arguments and no result.
            int counter = 0;
            while(true) {
                    try {
                        _userAgent.syncUpWithRepository();
                        break;
                    } catch (Exception e) {
                        handleConnectException(e, counter);
                        counter++;
                    }
             }
    } 
    	
    public String refreshWIforProcess(long procInstId, String role, 
            boolean ignoreActivityWithRoleScript, String clientContext)
            throws RemoteException, ServerOperationFailed
    {
    	String xmlString = null;
    	int counter = 0;
	    while(true) {
	            try {
	            	// Returns the server's string directly from inside the try, so the local set
	            	// to null above it is never read.
	            	return _userAgent.refreshWIforProcess(procInstId, role, ignoreActivityWithRoleScript, clientContext);
	            } catch (Exception e) {
	                handleConnectException(e, counter);
	                counter++;
	            }
	     }
	}
    
    public long[] getActiveProcessInstancesForPlan(long planId)
    throws RemoteException, ServerOperationFailed 
    {
        long[] ids = null;
        int counter = 0;
        while(true) {
            try {
                // Delegates to the server's getActiveProcessInstancesForProcDef with planId and
                // returns its array directly.
                return _userAgent.getActiveProcessInstancesForProcDef(planId);
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }

    public long[] getAllProcessDefinitionIds() throws RemoteException, ServerOperationFailed 
    {
        long[] ids = null;
        int counter = 0;
        while(true) {
            try {
                // Returns every process definition id the server reports.
                return _userAgent.getAllProcessDefinitionIds();
            } catch (Exception e) {
                handleConnectException(e, counter);
                counter++;
            }
        }
    }
    
	public NameValueStruct[] getOptimizedUDAList() throws RemoteException, ServerOperationFailed {
		int counter = 0;
		while (true) {
			try {
				// Returns the optimized user-defined attribute list as name-value pairs.
				return _userAgent.getOptimizedUDAList();
			} catch (Exception e) {
				handleConnectException(e, counter);
				counter++;
			}
		}
	}

	public void replaceOptimizedUDA(String newUdaName, String oldUdaName, int type) throws RemoteException, ServerOperationFailed {
		int counter = 0;
		while (true) {
			try {
				// Replaces oldUdaName with newUdaName of the given type among the optimized
				// attributes.
				_userAgent.replaceOptimizedUDA(newUdaName, oldUdaName, type);
				break;
			} catch (Exception e) {
				handleConnectException(e, counter);
				counter++;
			}
		}
	}
	
	public void deleteSearch(String userId, String queryName, String queryType) throws RemoteException, ServerOperationFailed {
		int counter = 0;
		while (true) {
			try {
				// Deletes a saved search identified by user, query name and query type.
				_userAgent.deleteSearch(userId, queryName, queryType);
				break;
			} catch (Exception e) {
				handleConnectException(e, counter);
				counter++;
			}
		}
	}
	
	public SearchStruct getSearch(String userId, String queryName, String queryType) throws RemoteException, ServerOperationFailed {
		int counter = 0;
		while (true) {
			try {
				// Returns the saved search identified by user, query name and query type.
				return _userAgent.getSearch(userId, queryName, queryType);
			} catch (Exception e) {
				handleConnectException(e, counter);
				counter++;
			}
		}
	}

	public void createSearch(SearchStruct sStruct) throws RemoteException, ServerOperationFailed {
		int counter = 0;
		while (true) {
			try {
				// Stores a new saved search.
				_userAgent.createSearch(sStruct);
				break;
			} catch (Exception e) {
				handleConnectException(e, counter);
				counter++;
			}
		}
	}
	
	public void updateSearch(SearchStruct sStruct) throws RemoteException, ServerOperationFailed {
		int counter = 0;
		while (true) {
			try {
				// Updates an existing saved search with the given struct.
				_userAgent.updateSearch(sStruct);
				break;
			} catch (Exception e) {
				handleConnectException(e, counter);
				counter++;
			}
		}
	}
	
	public SearchStruct[] getAllSearchs(String userId, String queryType) throws RemoteException, ServerOperationFailed {
		int counter = 0;
		while (true) {
			try {
				// Returns all saved searches of the user for the query type.
				return _userAgent.getAllSearchs(userId, queryType);
			} catch (Exception e) {
				handleConnectException(e, counter);
				counter++;
			}
		}
	}
	
	public SearchStruct getDefaultSearchQuery(String userId, String queryType) throws RemoteException, ServerOperationFailed {
		int counter = 0;
		while (true) {
			try {
				// Returns the user's default search for the query type.
				return _userAgent.getDefaultSearchQuery(userId, queryType);
			} catch (Exception e) {
				handleConnectException(e, counter);
				counter++;
			}
		}
	}
	
	/**
	 * Returns the id cached by getClientId without a server call; -1 until getClientId has
	 * succeeded once.
	 */
	public long getLocalClientId() {
		return localClientId;
	}
	
	/**
	 * Builds the proxy through the given userAgent instead of this one, with no retry loop. Any
	 * failure, including a NullPointerException from a null widStruct, is logged and thrown as
	 * WFServerException with GET_PROCESS_INSTANCE_FAILED.
	 */
	public synchronized ProcessInstanceProxy getProcessInstanceFromWIDStruct(
	        WorkItemDetailStruct widStruct, UserAgentProxy userAgent, String context)
			throws WFServerException {
		try {
			return ProcessInstanceProxy.getProcInstProxy(widStruct.processInstanceId, userAgent, context);
		} catch (Exception e) {
			// Throw a server failed exception
			WFServerException sof = new WFServerException(ErrorMessage.GET_PROCESS_INSTANCE_FAILED, e);
			Log.println(0, "ModelConnector.getProcessInstanceFromWIDStruct: "
					+ sof);
			throw sof;
		}
	}

	/**
	 * Ignores piProxy and procInstStruct and delegates to the given proxy's piGetActivityTimers,
	 * which may be this object or another one.
	 */
	public TimerStatusAtt[] getActivityTimers(ProcessInstanceProxy piProxy,
			ProcessInstanceStruct procInstStruct, UserAgentProxy userAgentProxy,
			long processInstanceId, long activityInstanceId, String clientContext)
			throws RemoteException, ServerOperationFailed {

	    return userAgentProxy.piGetActivityTimers(processInstanceId, activityInstanceId, clientContext);
	}

	/**
	 * Ignores piProxy and procInstStruct and delegates to the given proxy's piGetProcessTimers.
	 */
	public TimerStatusAtt[] getProcessTimers(ProcessInstanceProxy piProxy,
			ProcessInstanceStruct procInstStruct, UserAgentProxy userAgentProxy,
			long processInstanceId, String clientContext) throws RemoteException,
			ServerOperationFailed {

	    return userAgentProxy.piGetProcessTimers(processInstanceId, clientContext);
	}

	/**
	 * Removes the timer definition from the private definition proxy, then records the matching
	 * timer instance in deletedTimerInstId and flags the edit as structurally changed. The
	 * caller's ProcessEditStruct and Vector are updated in place.
	 */
	public void deleteProcessTimer(ProcessInstanceProxy piProxy,
			ProcessEditStruct procEditStruct,
			ProcessDefinitionProxy privateProcDefProx, java.util.Vector deletedTimerInstId,
			UserAgentProxy userAgentProxy, long processInstanceId, long timerDefinitionId,
			String clientContext) throws RemoteException, ServerOperationFailed {
		try {
			try {
				// A ServerOperationFailed from this delete is logged and rethrown, then caught
				// again by the outer catch, logged a second time and wrapped with
				// COULD_NOT_DELETE_PROCESS_TIMER.
				privateProcDefProx.deleteProcessTimerDefinition(timerDefinitionId,
						clientContext);
			} catch (ServerOperationFailed sof) {
				Log.println(0, "ModelConnector.deleteProcessTimer: " + sof);
				throw sof;
			}

			// Stops at the first timer instance whose definition id matches. With timer definition
			// ids [7, 9, 9] and timerDefinitionId 9, only the instance id at index 1 is added.
			for (int i = 0; i < procEditStruct.procInstStruct.timers.length; i++) {
				TimerInstanceStruct tis = procEditStruct.procInstStruct.timers[i];
				if (timerDefinitionId == tis.timerDefinitionId) {
					deletedTimerInstId.addElement(new Long(tis.timerInstanceId));
					break;
				}
			}
			// Set even when no timer instance matched, as long as the definition delete succeeded;
			// a null timers array instead throws and goes to the outer catch.
			procEditStruct.processStructureModified = true;
		}     catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_DELETE_PROCESS_TIMER, ex);
			Log.println(0, "ModelConnector.deleteProcessTimer: " + sof);
			throw sof;
		}
	}

	/**
	 * Checks that an activity of the edited instance has the given definition id, deletes the
	 * timer definition through the private definition proxy, records the first matching timer
	 * instance and flags the edit as changed.
	 */
	public void deleteActivityTimer(ProcessInstanceProxy piProxy,
			ProcessEditStruct procEditStruct,
			ProcessDefinitionProxy privateProcDefProx, java.util.Vector deletedTimerInstId,
			UserAgentProxy userAgentProxy, long processInstanceId,
			long activityDefinitionId, long timerDefinitionId, String clientContext )
			throws RemoteException, ServerOperationFailed {
		try {
			boolean actInstFound = false;
			// Linear scan over the activities of the edited instance; it only looks for a matching
			// activityDefinitionId.
			int len = procEditStruct.procInstStruct.activities.length;
			for (int i = 0; i < len; i++) {
				if (activityDefinitionId == procEditStruct.procInstStruct.activities[i].activityDefinitionId) {
					actInstFound = true;
					break;
				}
			}

			// This exception is raised inside the try, so the outer catch wraps it as well: the
			// caller receives COULD_NOT_ADD_ACTIVITY_TIMER with this INVALID_ACTIVITY_INSTANCE
			// failure, carrying the id as parameter 0, passed along as its second argument.
			if (!actInstFound) {
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_INSTANCE);
				sof.setParam(0, Long.toString(activityDefinitionId));
				throw sof;
			}

				// Runs only after the activity check passes, so an unknown activity never reaches
				// the definition proxy.
				privateProcDefProx.deleteActivityTimerDefinition(activityDefinitionId,timerDefinitionId, clientContext);
				// As in deleteProcessTimer, only the first timer instance with a matching
				// definition id is recorded.
				int timerLen = procEditStruct.procInstStruct.timers.length;
				for (int i = 0; i < timerLen; i++) {
					TimerInstanceStruct tis = procEditStruct.procInstStruct.timers[i];
					if (timerDefinitionId == tis.timerDefinitionId) {
						deletedTimerInstId.addElement(new Long(tis.timerInstanceId));
						break;
					}
				}
				// Flags the edit struct so that a later commit of procEditStruct can see that the
				// structure changed.
				procEditStruct.processStructureModified = true;
		} catch (Exception ex) {
			// Every failure, including a failed definition delete or a null array in the edit
			// struct, is logged and thrown as one ServerOperationFailed.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_ADD_ACTIVITY_TIMER, ex);
			Log.println(0, "ModelConnector.deleteActivityTimerDefinition: " + sof);
			throw sof;
		}
	}

	/**
	 * Makes no server call. It only appends the instance id and flags the edit as changed, and
	 * calling it twice with the same id adds the id twice, since Vector keeps duplicates.
	 */
	public void deleteProcessTimerInstance(ProcessEditStruct procEditStruct,
			java.util.Vector deletedTimerInstId, UserAgentProxy userAgentProxy,
			long processInstanceId, long timerInstanceId, String clientContext) throws RemoteException,
			ServerOperationFailed {
		deletedTimerInstId.addElement(new Long(timerInstanceId));
		procEditStruct.processStructureModified = true;
	}

	/**
	 * Delegates to NameValueSet.convertFromByteArray; any failure, a null array included, is
	 * logged and thrown as XML_PARSING_FAILED.
	 */
	public NameValueSet convertFromByteArrayOrXML(byte[] byteArray)
			throws ServerOperationFailed {
		try {
			return NameValueSet.convertFromByteArray(byteArray);
		} catch (Exception pde) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.XML_PARSING_FAILED, pde);
			Log.println(0, "ModelConnector.convertFromByteArrayOrXML: " + sof);
			throw sof;
		}
	}

	/**
	 * Mirror of convertFromByteArrayOrXML through NameValueSet.convertToByteArray, with the same
	 * error code for every failure.
	 */
	public byte[] convertToByteArrayOrXML(NameValueSet nameValueSet)
			throws ServerOperationFailed {
		try {
			return NameValueSet.convertToByteArray(nameValueSet);
		} catch (Exception pde) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.XML_PARSING_FAILED, pde);
			Log.println(0, "ModelConnector.convertToByteArrayOrXML: " + sof);
			throw sof;
		}
	}

}
