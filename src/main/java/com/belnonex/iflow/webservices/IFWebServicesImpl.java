package com.belnonex.iflow.webservices;

import com.belnonex.iflow.model.wfcore.PlanImpl;
import com.belnonex.iflow.model.wfcore.ProcessInstanceImpl;
import com.belnonex.iflow.model.wfcore.WorkItemImpl;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.axis.AxisFault;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * IFWebServicesImpl is a helper class that connects with i-flow processes
 *  to exchange the data items between i-flow processes and a web servlet.
 * It uses the Process API to retrieve and update the user's processes, plans,
 *  workitems and data items.
 */

public class IFWebServicesImpl implements IFWebServices {
	
	private WFSession wfSession = null;
	private Logger logger = null;
	private static int iCount = 0;
    private final static Boolean bSync = new Boolean(false);

	private Properties serverProperties = null;
    
     // Constructor //
    
	public IFWebServicesImpl() {
        System.out.println( "IFWebServicesImpl.constructor");
		// The logger must exist before anything else runs, because getProperties and debug both
		// write through it.
		initializeLogger();
		logger.debug("IFWebServicesImpl.constructor");
        
        // prevent the counter from being incremented over lapping
        synchronized (bSync) {
        	iCount = iCount + 1;
            logger.debug("IFWebServicesImpl.count=" + iCount);
        }
        
        try {
        	serverProperties = getProperties();
            wfSession = WFObjectFactory.getWFSession();
            // These system properties are set before initForApplication so the session sees the
            // naming URL and transport type. If either key is missing from the bundle,
            // System.setProperty gets a null value and throws NullPointerException. The catch
            // below logs it, and wfSession is then left uninitialized.
            System.setProperty("java.naming.provider.url",serverProperties.getProperty("java.naming.provider.url"));
            System.setProperty("TWFTransportType",serverProperties.getProperty("TWFTransportType"));
            wfSession.initForApplication(null, serverProperties);
            
        }
        catch (Exception e) {
			logger.error("IFWebServicesImpl.constructor:exception:" + e);
        }
	}
    
	
    private void debug(String msg) {
    	// The check avoids the logging call when debug output is off. Callers still build the
    	// message string.
    	if(logger.isDebugEnabled()){
    		logger.debug(msg);
    	}
    }

    
    // FUNCTIONS //
	
    // returns i-flow server environment properties which are stored in a resource file
    private Properties getProperties() {
		debug("getProperties():java.util.Properties");
    	Properties serverProperties = null;
        try{
        	serverProperties = new Properties();
            // The bundle named IFlowServer must be on the classpath. If it is missing, the
            // exception is caught and logged, and an empty Properties is returned, so this method
            // never returns null.
            ResourceBundle rb = ResourceBundle.getBundle("IFlowServer");
            Enumeration keys = rb.getKeys();
            while(keys.hasMoreElements()){
            	String key = (String)keys.nextElement();
            	String value= rb.getString(key);
            	serverProperties.setProperty(key,value);
            	logger.debug("Key= " + key);
            	logger.debug("Value= " + value);
            }
        }
        catch (Exception e) {
			logger.error("IFWebServicesImpl.getProperties: ", e);
        }
    	return serverProperties;
    }

    
    /**
    * login connects with the i-flow process server
    * @parameter user
    *  		the user's name
    * @parameter pw
    *  		the user's password
    * @returns void
    */
    private void login(String user, String pw) 
		throws Exception {
        debug( "ifws.login:,user=" + user);
        try {
            // The server to connect to comes from the "servername" key of the bundle.
            wfSession.logIn(serverProperties.getProperty("servername"), user, pw);
            debug( "ifws.login:success");
            return;
        }
        catch (Exception e) {
            logger.error("ifws.login(user,pw):failed:", e);
            // Rethrowing lets the public caller turn the failure into an AxisFault while its
            // finally block still logs out.
            throw e; // re-throw the exception for calling routine
        }
    }

    // terminate connection with the i-flow process server
    private void logout() {
		debug( "ifws.logout");
		try {
    		// With no session there is nothing to log out. The return inside try still runs the
    		// finally block.
    		if (wfSession != null) {
    			wfSession.logOut();
    			debug( "ifws.logout:success");
    			return;
    		}
		}
		catch (Exception e) {
			logger.error("ifws.logout:failed:", e);
		}
		finally
		{
			// wfSession is cleared on every path, including a successful logout. Each instance
			// therefore serves one login/logout cycle, and a later login on the same instance
			// throws because wfSession is null.
			wfSession = null;
		}
    }

    // returns i-flow process templates for the given user
    private ObjList[] getMyPlans() throws Exception {
		debug( "ifws.getMyPlans():ObjList[]");
        Object[] objList = getObjList(9); // plan filter
		debug( "ifws.getMyPlans:objList=" + objList);
        // An empty result is reported as null, not as a zero-length array. The same rule holds for
        // processes and workitems.
        if (objList == null || objList.length ==0)
        	return null;
        
        int nLen = objList.length;
		debug( "ifws.getMyPlans:len=" + nLen);
        Plan[] pl = new Plan[nLen];
        ObjList[] ol = new ObjList[nLen];
        ObjList obj = null;
        for (int i = 0; i < nLen; i++) {
            pl[i] = (Plan)objList[i];
			debug( "ifws.getMyPlans:pl=" + pl[i].getName() + "," + pl[i].getId());
    		obj = new ObjList();
    		obj.setName(pl[i].getName());
    		obj.setId(pl[i].getId());
    		ol[i] = obj;
        }

        return ol;
    }

    // returns all open i-flow processes for the given user
    private ObjList[] getMyProcesses() throws Exception {
		debug( "ifws.getMyProcesses:ObjList[]");
        Object[] objList = getObjList(3); // open process instance filter
		debug( "ifws.getMyProcesses:objList=" + objList);
        if (objList == null || objList.length == 0)
        	return null;
        
		debug( "ifws.getMyProcesses:len=" + objList.length);
        ProcessInstance[] pi = new ProcessInstance[objList.length];
        ObjList[] ol = new ObjList[objList.length];
        ObjList obj = null;
        for (int i = 0; i < objList.length; i++) {
            pi[i] = (ProcessInstance)objList[i];
    		debug( "ifws.getMyProcesses:pp=" + pi[i].getName() + "," + pi[i].getId());
    		obj = new ObjList();
    		obj.setName(pi[i].getName());
    		obj.setId(pi[i].getId());
    		ol[i] = obj;
        }
        return ol;
    }

    // return workitems for the given user
    private ObjList[] getMyWorkItems() throws Exception {
		debug( "ifws.getMyWorkItems:ObjList[]");
        Object[] objList = getObjList(7); // workitem filter
		debug( "ifws.getMyWorkItems:objList=" + objList);
        if (objList == null || objList.length == 0)
        	return null;
            
        debug( "ifws.getMyWorkItems:len=" + objList.length);
        WorkItem[] wi = new WorkItem[objList.length];
        ObjList[] ol = new ObjList[objList.length];
        ObjList obj = null;
        for (int i = 0; i < objList.length; i++) {
            wi[i] = (WorkItem)objList[i];
    		obj = new ObjList();
    		obj.setName(wi[i].getName());
    		obj.setId(wi[i].getId());
    		ol[i] = obj;
    		debug( "ifws.getMyWorkItems:pl=" + wi[i].getName() + "," + wi[i].getId());
        }
        return ol;
    }

    // returns items of specified type filtered out from the i-flow list according to the given filter
    private Object[] getObjList(int nFilter) throws Exception {
		debug( "ifws.getObjList:Object[]");
        WFObjectList wfObjList = WFObjectFactory.getWFObjectList(wfSession);
        try {
            // Retrieve the list of objects.
            wfObjList.openList(nFilter);
            Object[] objList = wfObjList.getAllObjects();
            debug( "ifws.getObjList:list contains " + objList.length + " objects.");
            wfObjList.closeList();
            return objList;
        }
        catch (Exception e) {
            logger.error("ifws.getItems:error retrieving list of objects:", e);
			throw e; // re-throw the exception for calling routine
        }
    }

    //////////////////////////////////////////////////
    // init the logging system //
    //////////////////////////////////////////////////

    private static Class ifWebServicesImplClass;

    public void initializeLogger() {
        synchronized (bSync) {
            if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
                BasicConfigurator.configure();
            }
        }

        logger = Logger.getRootLogger();
        // The Class object is looked up once and cached in a static field. The logger is named
        // after the fully qualified class name.
        logger = Logger.getLogger(((ifWebServicesImplClass == null) ? (ifWebServicesImplClass = classForName("com.belnonex.iflow.webservices.IFWebServicesImpl")) : ifWebServicesImplClass).getName());
    }
    
    //////////////////////////////////////////////////
    // methods which can be invoked by the Web Servlet //
    //////////////////////////////////////////////////
    
    public ObjList[] getMyTemplateList(String user, String pw)
    throws java.rmi.RemoteException {
		debug( "ifws.getMyPlans:ObjList[]");
        ObjList[] ola = null;
        try {
            // Every public method follows the same order: log in, do the work, and log out in
            // finally. The session is closed even when the work throws, and any exception becomes
            // an AxisFault that names the operation.
            login(user,pw);
            ola = getMyPlans(); // get process templates
        }
        catch (Exception e) {
			throw makeAxisFault(e,"get template list for " + user);
        }
        finally {
            logout();
        }
    	return ola;
        
    }

    public long startProcess(String user, String pw, long planID)
    throws java.rmi.RemoteException {
		debug( "ifws.startProcess(user, password, planId):processId");
        long lProcID = -1;
        try {
            login(user,pw);
            Plan pl = new PlanImpl(planID,wfSession);
            // The instance is created from the template and then started. Its ID is read only
            // after start succeeds.
            ProcessInstance pi = pl.createProcessInstance();
            // A failure here or in creation is thrown as a fault, so the -1 initial value never
            // reaches the caller.
            pi.start();
            lProcID = pi.getId();          
			debug( "ifws.startProcess:process " + planID + " started. ProcID=" + lProcID);
        }
        catch (Exception e) {
			throw makeAxisFault(e,"start a process for template ID " + planID);
        }
        finally {
            logout();
        }
        return lProcID;
    }

    /**
    * getMyProcessList returns all open processes for the given user
    * @parameter user
    *  		the user's name
    * @parameter pw
    *  		the user's password
    * @returns an array of ObjList objects -- containing process ID & name
    */
    public ObjList[] getMyProcessList(String user, String pw)
    throws java.rmi.RemoteException {
		debug( "ifws.getMyProcesses(user, password):ObjList[]");
        ObjList[] ol = null;
        try {
            login(user,pw);
            ol = getMyProcesses();
        }
        catch (Exception e) {
			throw makeAxisFault(e,"get process list for " + user);
        }
        finally {
            logout();
        }
		return ol;
    }

    /**
    * getMyWorkItemList returns all workitems for the given user
    * @parameter user
    *  		user's name
    * @parameter pw
    *  		user's password
    * @returns
    * 		an array of ObjList objects -- containing workitem ID & name
    */
     public ObjList[] getMyWorkItemList(String user, String pw)
    throws java.rmi.RemoteException {
		debug( "ifws.getMyWorkItems(user, password):ObjList[]");
        ObjList[] ol = null;
        try {
            login(user,pw);
            ol = getMyWorkItems();
        }
        catch (Exception e) {
			throw makeAxisFault(e,"get workitem list for " + user);
        }
        finally {
			logout();
        }
        return ol;
    }

    
    /**
    * getWorkItemChoices returns an array of strings of choices for the given workitem
    * @parameter user
    *  		user's name
    * @parameter pw
    *  		user's password
    * @parameter workItemID
    * 		workitem's ID
    * @returns
    * 		a String[] of choices for the workitem <workItemID>
    */
    public String[] getWorkItemChoices(String user, String pw, long workItemID)
    throws java.rmi.RemoteException {
		debug( "ifws.getWorkItemChoices(user, password, workItemId):String[]");
        String[] straChoices = null;
        try {
            login(user,pw);
            WorkItem wi = new WorkItemImpl(workItemID,wfSession);
            straChoices = wi.getChoices();
			debug( "ifws.getWorkItemChoices:got wi choices.");
        }
        catch (Exception e) {
			throw makeAxisFault(e,"get choices for workitem ID " + workItemID);
        }
        finally {
            logout();
        }
        return straChoices;
    }

     
    /**
    * submitWorkItem makes a choice for the given workitem
    * @parameter user
    *  		user's name
    * @parameter pw
    *  		user's password
    * @parameter workItemID
    * 		user's workitem's ID
    * @parameter Choice
    * 		string representation of the chosen value "OK" for example
    * @returns
    * 		boolean success value of making the choice for the workitem
    */
    public boolean submitWorkItem(String user, String pw, long workItemID, String choice)
    throws java.rmi.RemoteException {
		debug( "ifws.submitWorkItem(user, password, workItemId, choice):boolean");
        boolean bRet = false;
        try {
            login(user,pw);

            WorkItem wi = new WorkItemImpl(workItemID,wfSession);
            wi.makeChoice(choice);
            bRet = true;
			debug( "ifws.submitWorkItem:made choice.");
        }
        catch (Exception e) {
			throw makeAxisFault(e,"submit workitem ID " + workItemID + " with choice " + choice);
		}
        finally {
            logout();
        }
		return bRet;
    }

    /**
    * getUserData returns all the user data items for the given process
    * @parameter user
    *  		user's name
    * @parameter pw
    *  		user's password
    * @parameter processID
    * 		process ID
    * @returns
    * 		the name, type and value of each data item of the process
    */
    public UdaStruct[] getUserData(String user, String pw, long processID)
    throws java.rmi.RemoteException {
		debug( "ifws.getUserData(user, password, processId):UdaStruct[]");
        UdaStruct[] udas = null;
        try {
            login(user,pw);
            ProcessInstance pi = new ProcessInstanceImpl(processID,wfSession);
            logger.debug("ifws.getUserData:got PI(" + processID + ") " + pi.getName());

            DataItemRef[] di = pi.getDataItems();
			// One UdaStruct is built per data item, in the order the process returns them. Name,
			// type and value are copied as given.
			debug( "ifws.getUserData:got DIs:size=" + di.length);
            udas = new UdaStruct[di.length];
			for (int i = 0; i < di.length; i++) {
				UdaStruct uda = new UdaStruct();
				uda.setName(di[i].getName());
				uda.setType(di[i].getType());
				uda.setValue(di[i].getValue());
				debug( "ifws.getUserData:dataitem:" + di[i].getName() + "=" + di[i].getValue() + "," + di[i].getType());
				udas[i] = uda;
			}
			debug( "ifws.getUserData:got data items.");
		}
		catch (Exception e) {
			throw makeAxisFault(e,"get data items for process ID " + processID);
		}
		finally {
			logout();
		}
		return udas;
    }

    /**
    * addUserDataItem
    * @parameter user
    *  		user's name
    * @parameter pw
    *  		user's password
    * @parameter name
    * 		user data item name
    * @parameter type
    * 		user data item type
    * @parameter value
    * 		user data item value
    * @returns
    * 		true if the process updates are successfully committed
    */
    public boolean addUserDataItem (String user, String pw, long processID, String name, String type, String value) 
    throws java.rmi.RemoteException {
		debug( "ifws.addUserDataItem(user, password, processId, name, type, value):boolean");
		boolean bRet = false;
        try {
            login(user,pw);
            ProcessInstance pi = new ProcessInstanceImpl(processID,wfSession);
			// The new item is added inside a structural edit and committed. If any step throws,
			// the call ends in a fault, so a normal return is always true.
			pi.startStructuralEdit();
			pi.addDataItem(name, type, value);
			pi.commitStructuralEdit();
			bRet = true;
        }
        catch (Exception e) {
			throw makeAxisFault(e,"add data item " + name + " for process ID " + processID);
        }
        finally {
            logout();
        }
		return bRet;
    }

    /**
    * modifyUserDataItem
    * @parameter user
    *  		user's name
    * @parameter pw
    *  		user's password
    * @parameter name
    * 		user data item name
    * @parameter value
    * 		user data item value
    * @returns
    * 		true if the process updates are successfully committed
    */
    public boolean modifyUserDataItem(String user, String pw, long processID, String name, String value)
    throws java.rmi.RemoteException {
		debug( "ifws.modifyUserDataItem(user, password, processId, name, value):boolean");
		boolean bRet = false;
        try {
            login(user,pw);
	            ProcessInstance pi = new ProcessInstanceImpl(processID,wfSession);
				debug( "ifws.modifyUserDataItem:got PI(" + processID + ") " + pi.getName());
	            DataItem[] di = pi.getDataItems();
				debug( "ifws.modifyUserDataItem:got DIs:size=" + di.length);

            // put the matching item's name and new value into a properties object
            	Properties p = null;
            	// If the process has no data items, no edit is started and false is returned.
            	if (di != null && di.length > 0) {
		            for (int i = 0; i < di.length; i++) {
		            	// p is recreated on each pass, so it holds at most the matched item. If no
		            	// name matches, p is the empty Properties from the last pass, no edit is
		            	// started, and false is returned.
		            	p = new Properties();
		            	String diName = di[i].getName();
		            	debug("ifws.modifyUserDataItem:item=" + diName);
		            	String diValue = new String();
		            	
		            	// The match is exact and case-sensitive, and the first matching item ends
		            	// the search.
		            	if (diName.equals(name)) { // name is what client gives us
		            		debug("ifws.modifyUserDataItem:item found for " + name);
		            		
		            		diValue = value;
			            	p.put(diName, diValue); // set its value
		            		
		            		break;
		            	}
		            }
					// A plain edit, not a structural one, is used here because only values change.
					if (!p.isEmpty()) {
						pi.startEdit();
		        		pi.setDataItemValues(p);
						pi.commitEdit();
						bRet = true;
					}
				}
        }
        catch (Exception e) {
			throw makeAxisFault(e,"update data item " + name + " for process ID " + processID);
        }
        finally {
            logout();
        }
		return bRet;
    }
    
    /**
    * getAttachmentList
    * @parameter user
    *  		user's name
    * @parameter pw
    *  		user's password
    * @parameter processID
    * 		process's ID
    * @returns
    * 		list of attachments for the process
    */
    public String[] getAttachmentList(String user, String pw, long processID)
    throws java.rmi.RemoteException {
		debug( "ifws.getAttachmentList(user, password, processId):String[]");
		String [] strAttach = null;
        try {
            login(user,pw);
            ProcessInstance pi = new ProcessInstanceImpl(processID,wfSession);
            AttachmentRef[] ar = pi.getAttachments();
            // The result has one entry per attachment, in the order returned; a process with no
            // attachments yields a zero-length array.
            strAttach = new String[ ar.length ];
            for (int i = 0; i < ar.length; i++)
            	strAttach[ i ] = ar[ i ].getName();
        }    
        catch (Exception e) {
			throw makeAxisFault(e,"get attachment list for process ID " + processID);
        }
        finally {
            logout();
        }
    	return strAttach;
    }
    
    /**
    * getAttachment
    * @parameter user
    *  		user's name
    * @parameter pw
    *  		user's password
    * @parameter processID
    * 		process's ID
    * @parameter name
    * 		attachment's name
    * @returns
    * 		an attachment (stream of bytes)
    */
    public DataHandler getAttachment(String user, String pw, long processID, String name)
    throws java.rmi.RemoteException {
		debug( "ifws.getAttachment(user, password, processId, name):DataHandler");
        DataHandler dh = null;
		try {
            login(user,pw);
            ProcessInstance pi = new ProcessInstanceImpl(processID,wfSession);
            AttachmentRef[] ar = pi.getAttachments();
			for (int i = 0; i < ar.length; i++) {
				debug("ifws.getAttachments:comparing " + ar[i].getName() + " and " + name);
				// Names are compared exactly and the loop does not break. If several attachments
				// share the name, the last readable one wins. If none match or none is readable,
				// null is returned without a fault.
				if (ar[i].getName().equals(name)) {
					debug("ifws.getAttachments:match found for " + ar[i].getName());
					File cf = new File(ar[i].getPath());
					// The attachment path must name a regular, readable file on the filesystem of
					// this service. Otherwise the match is skipped.
					if(cf.isFile() && cf.canRead()) {
						String fname = null;
                        try{
                            // The canonical path resolves relative segments and links, so the
                            // DataHandler is built on the real file location.
                            fname  = cf.getAbsoluteFile().getCanonicalPath( );
							debug("ifws.getAttachmentsfname=" + fname);
                        }
                        catch( IOException e )
                        {
                            logger.error("Could not find the attachment with name " + fname, e);
                        }
						dh = new DataHandler(new FileDataSource( new File( fname ) )); 
						// The name reported by the data source is only logged. The returned
						// handler is kept even when the name is null.
						String recvdFile = dh.getName();
						if (recvdFile == null) {
							logger.error("getAttachment:Could not get the file name.");
						}
						else {
							debug("getAttachment:got filename=" + recvdFile);
						}
                    }
				}
			}
		}
		catch (Exception e) {
			throw makeAxisFault(e,"get attachment " + name + " for process ID " + processID);
		}
		finally {
			logout();
		}
		return dh;
    }

    /**
    * getTemplateState
    * @parameter user
    *  		user's name
    * @parameter pw
    *  		user's password
    * @parameter planID
    * 		plan's ID
    * @returns
    * 		state of process plan
    */
    public String getTemplateState(String user, String pw, long planID)
    throws java.rmi.RemoteException {
		debug( "ifws.getPlanState(user, password, planId):String");
        int nState = -1;
        String strState = new String();

		try {
            login(user,pw);
		    Plan pl = new PlanImpl(planID,wfSession);
			nState = pl.getState();
			// Codes not listed below leave strState as the empty string rather than raising a
			// fault.
			switch(nState) {
				case 0:
					strState = "DRAFT";
					break;
				case 1:
					strState = "PUBLISHED";
					break;
				case 2:
					strState = "PRIVATE";
					break;
				case 3:
					strState = "OBSOLETE";
					break;
				case 4:
					strState = "DELETED";
					break;
			}
		}
		catch (Exception e) {
			throw makeAxisFault(e,"get state for template ID " + planID);
		}
		finally {
			logout();
		}
		return strState;
    }

    /**
    * getProcessState
    * @parameter user
    *  		user's name
    * @parameter pw
    *  		user's password
    * @parameter processID
    * 		process's ID
    * @returns
    * 		state of process instance
    */
    public String getProcessState(String user, String pw, long processID)
    throws java.rmi.RemoteException {
		debug( "getProcessState(user, password, processId):String");
        int nState = -1;
        String strState = new String();

		try {
            login(user,pw);
		    ProcessInstance pi = new ProcessInstanceImpl(processID,wfSession);
			nState = pi.getState();
			// Codes not listed below leave strState as the empty string.
			switch(nState) {
				case 0:
					strState = "OPEN";
					break;
				case 3:
					strState = "CREATED";
					break;
				case 7:
					strState =  "RUNNING";
					break;
				case 8:
					strState =  "CLOSED";
					break;
				case 10:
					strState = "ERROR";
					break;
				case 11:
					strState = "ABORTED";
					break;
				case 12:
					strState = "SUSPENDED";
					break;
			}
		}
		catch (Exception e) {
			throw makeAxisFault(e,"get state for process ID " + processID);
		}
		finally {
			logout();
		}
		return strState;
    }
    
    /**
    * getWorkItemState
    * @parameter user
    *  		user's name
    * @parameter pw
    *  		user's password
    * @parameter workItemID
    * 		workitem's ID
    * @returns
    * 		state of workitem
    */
    public String getWorkItemState(String user, String pw, long workItemID)
    throws java.rmi.RemoteException {
		debug( "ifws.getWorkItemState(user, password, workItemId):String");
        int nState = -1;
        String strState = new String();

		try {
            login(user,pw);
		    WorkItem wi = new WorkItemImpl(workItemID,wfSession);
			nState = wi.getState();
			// Codes not listed below leave strState as the empty string. Every listed code,
			// including -1, comes from wi.getState(), since nState is always overwritten before
			// the switch.
			switch(nState) {
				case WorkItem.STATE_COMPLETED:
					strState = "COMPLETED";
					break;
				case WorkItem.STATE_ACTIVE:
					strState = "ACTIVE";
					break;
				case WorkItem.STATE_DEACTIVE:
					strState = "INACTIVE";
					break;
				case WorkItem.STATE_ASSIGNED:
					strState = "ASSIGNED";
					break;
				case WorkItem.STATE_DECLINED:
					strState = "DECLINED";
					break;
				case WorkItem.STATE_UNASSIGNED:
					strState = "UNASSIGNED";
					break;
				case WorkItem.STATE_ACCEPTED:
					strState = "ACCEPTED";
					break;
				case WorkItem.STATE_WAITING_FOR_PROCESS:
					strState = "WAITING_FOR_PROCESS";
					break;
				case WorkItem.STATE_WAITING_FOR_SUB_PROCESS:
					strState = "WAITING_FOR_SUB_PROCESS";
					break;
				case WorkItem.STATE_SUSPENDED:
					strState = "SUSPENDED";
					break;
				case WorkItem.STATE_READ:
					strState = "READ";
					break;
			}
		}
		catch (Exception e) {
			throw makeAxisFault(e,"get state for workitem ID " + workItemID);
		}
		finally {
			logout();
		}
		return strState;
    }
    
    /**
     * Builds an AxisFault with an appropriate error message
     * @param e the <code>Exception</code> that occurred
     * @param context an indication of who or what was trying to do
     * @return an <code>AxisFault</code> carrying the text and message of e.
     */    
    private AxisFault makeAxisFault (Exception e, String context)
    {
    	   // The fault string combines the context with e.toString(), and the detail carries
    	   // e.getMessage(), which may be null. For example, context "start a process for template
    	   // ID 5" gives "Error in Web Service to start a process for template ID 5. {...}".
    	   AxisFault af = new AxisFault();
    	   af.setFaultString("Error in Web Service to " + context + ". {" + e.toString() + "}");
    	   af.setFaultDetailString(e.getMessage());
    	   AxisFault.makeFault(e);
    	   // The failure is logged here, so callers throw the result without logging again.
    	   logger.error("Axis Fault: " + context, e);
    	   return af;
    }
 
    //////////////////////////////////////////////////
	// Service
    //////////////////////////////////////////////////

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // The checked exception is turned into an Error so this can be used inside the field
            // initializer expression in initializeLogger without a try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    
    
}
