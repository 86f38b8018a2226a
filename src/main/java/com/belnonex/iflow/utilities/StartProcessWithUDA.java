/*
 * Starts a workflow process for a plan picked by name, then writes user-defined data item values
 * onto the new process and reports the outcome in a ResponseHolder. execute reads the request map
 * into instance fields and logs in. It then pages through published plans until processPlan finds
 * the template, which calls startProcess and then processUdas. Every step appends a line to a
 * shared StringWriter, so execute must run first, since it creates that writer. The session is
 * logged out in execute's finally block, and the collected text becomes the response description.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.clientlisteners.ListenerException;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

//______________________________________________________________
public class StartProcessWithUDA {
	static {
	// Runs once when the class loads, reading log4j settings from the directory named by the
	// CONFIGDIRECTORY system property before the logger is assigned.
	PropertyConfigurator.configure ( System.getProperty ( "CONFIGDIRECTORY" ) + "/log4j.properties" );
		logger = Logger.getLogger ( StartProcessWithUDA.class.getName () );
	}
	
	String server;
	String user;
	String password;
	String templateName;
	String dataUdaName;
	String requestXML;
	/**
	 * FixedUdaBean entries whose name/value pairs are written to each started process; processUdas
	 * iterates it directly, so it must be non-null by then.
	 */
	Collection fixedUdas;

	long planID;

	private static Logger logger;
	/**
	 * Progress log, replaced on every execute call; doLogin, doLogout, processUdas and
	 * startProcess all write to it and rely on execute having created it.
	 */
	StringWriter sWriter;
	//______________________________________________________________
	WFSession doLogin(String user, String password, Properties serverProperties)
			throws ListenerException {
		if (logger.isDebugEnabled()) {
			logger.debug("doLogin(String, String)");
		}
		WFSession wfs = null;
		ProcessInstance pi = null;
		try {
			wfs = WFObjectFactory.getWFSession();
			// The session is initialised with the listener's server properties before logIn, which
			// uses the server field set in execute.
			wfs.initForApplication(null,serverProperties);
			wfs.logIn(server, user, password);
			sWriter.write("Login Successful.\n");

		} catch (Exception e) {
			ModelException me = (ModelException) e;
			String error = me.getErrorCode() + " : " + me.getMessage();
			sWriter.write(error + "\n");
			throw new ListenerException(error);
		}
		return wfs;
	}
	//______________________________________________________________
	void doLogout(WFSession wfs) throws ListenerException {
		if (logger.isDebugEnabled()) {
			logger.debug("doLogout(WFSession)");
		}
		try {
			wfs.logOut();

			sWriter.write("Logout successful.\n");
		} catch (ModelException me) {
			String error = me.getErrorCode() + " : " + me.getMessage();
			sWriter.write(error + "\n");
			throw new ListenerException(error);
		}

	}
	//______________________________________________________________
	void processUdas(long procId, WFSession wfs) throws ListenerException {
		if (logger.isDebugEnabled()) {
			logger.debug("processUdas(processId, WFSession)");
		}

		ProcessInstance pi = null;
		try {
			pi = WFObjectFactory.getProcessInstance(procId, wfs);
			pi.startEdit();
			// The request XML goes into the named data item only when both the item name and the
			// XML were supplied; the fixed values follow in a second call within the same edit.
			if (dataUdaName != null && requestXML != null) {
				Properties udavalues = new Properties();
				udavalues.put(dataUdaName, requestXML);
				pi.setDataItemValues(udavalues);
			}

			Iterator fixedUdaIter = fixedUdas.iterator();
			Properties props = new Properties();

			while (fixedUdaIter.hasNext()) {
				FixedUdaBean fUda = (FixedUdaBean) fixedUdaIter.next();
				String udaName = fUda.getName();
				String udaValue = fUda.getValue();
				// Properties is keyed by name, so if two beans share a name the later one in
				// iteration order replaces the earlier.
				props.put(udaName, udaValue);
			}
			pi.setDataItemValues(props);
			// Applies both setDataItemValues calls made since startEdit as one edit.
			pi.commitEdit();
			sWriter.write("UDAs processed.\n");
		} catch (Exception e) {
			ModelException me = (ModelException) e;
			String error = me.getErrorCode() + " : " + me.getMessage();
			sWriter.write(error + "\n");
			throw new ListenerException(error);
		}
	}

	//______________________________________________________________
	long startProcess(long planId, WFSession wfs) throws ListenerException {
		if (logger.isDebugEnabled()) {
			logger.debug("startProcess(processId, WFSession)");
		}

		ProcessInstance pi = null;
		try {
			// The instance is created and started here, before any data items are set, and its id
			// is what processUdas later reopens.
			pi = WFObjectFactory.createProcessInstance(planId, wfs);
			pi.start();
			sWriter.write("Process Started.\n");
		} catch (Exception e) {
			ModelException me = (ModelException) e;
			String error = me.getErrorCode() + " : " + me.getMessage();
			sWriter.write(error + "\n");
			throw new ListenerException(error);
		}
		return pi.getId();
	}

//______________________________________________________________
	public ResponseHolder execute(HashMap requestInfo) throws ListenerException {
		if (logger.isDebugEnabled()) {
			logger.debug("execute(requestInfo)");
		}

		// init the bean, clientListener, model objects
		ResponseHolder response = new ResponseHolder();
		WFSession wfs = null;
		Properties serverProperties = null;
		sWriter = new StringWriter();

		// Each key other than "request" is read as a ClientListenerHelper and overwrites the
		// connection and template fields, so with several helpers the one iterated last wins;
		// HashMap iteration order is unspecified.
		Set keys = requestInfo.keySet();
		Iterator iter = keys.iterator();
		try {

			while (iter.hasNext()) {
				String reqId = (String) iter.next();
				if (reqId.equals("request")) {
					requestXML = (String) requestInfo.get(reqId);
				} else {
					ClientListenerHelper listenerHelper = (ClientListenerHelper) requestInfo
							.get(reqId);
					// get server properties !
					serverProperties = listenerHelper.getServerProperties();
					Enumeration keyEnum = serverProperties.keys();
					while (keyEnum.hasMoreElements()) {
						String key = (String) keyEnum.nextElement();
						serverProperties.getProperty(key);
					}

					server = listenerHelper.getFlowServerName();
					user = listenerHelper.getFlowServerUserID();
					password = listenerHelper.getFlowServerPassword();

					templateName = listenerHelper.getTemplateName();

					dataUdaName = listenerHelper.getDataUdaName();
					fixedUdas = listenerHelper.getFixedUdas();
				}

			}

			if (logger.isDebugEnabled()) {
				logger.debug("execute(requestInfo)" + user + " prop " + serverProperties);
			}

			wfs = doLogin(user, password, serverProperties);
			if (wfs == null)
				return response;

			WFObjectList wfol = null;
			boolean bTemplFound = false;
			wfol = WFObjectFactory.getWFObjectList(wfs);
			// only published plans (status '1')
			wfol.addFilter(1, "=", "'1'");

			// 8 selects the plan list
			wfol.openBatchedList(8);
			Object[] planList;
			while (!bTemplFound) {
				// Plans come in batches of 10; for example, with 25 published plans and the match
				// at position 14, the second batch is fetched and processPlan matches its fourth
				// entry.
				planList = wfol.getNextBatch(10);
				// An empty or null batch means every plan was checked without a match.
				if (planList == null || planList.length <= 0) {
					break;
				}
				bTemplFound = processPlan(planList, wfs, response);
			}
			if(!bTemplFound)
				throw new ListenerException("Plan with the given name '"
						+ templateName + "' is not found or not published");
			wfol.closeList();
			return response;

		} catch (Exception e) {
			String error = "";
			// Model errors are reported as "code : message", and other exceptions by their message
			// only; this includes the not-found ListenerException thrown above.
			if (e instanceof ModelException) {
				ModelException me = (ModelException) e;
				error = me.getErrorCode() + " : " + me.getMessage();
			} else
				error = e.getMessage();
			logException(error, e);
			sWriter.write(error + "\n");
			logger.debug(sWriter.getBuffer().toString());
			throw new ListenerException(error);
		} finally {
			// Logout runs whether or not the work succeeded; a logout failure only marks the
			// response as "error" and is not rethrown.
			try {
				if (wfs != null)
					doLogout(wfs);
			} catch (ListenerException e) {
				logger.error("finally:doLogout", e);
				response.setStatus("error");
				response.setDescription(sWriter.getBuffer().toString());
			}
			// Runs last in every case, so the description always holds the full progress log,
			// including the logout line.
			response.setDescription(sWriter.getBuffer().toString());
		}

	}

	
	//______________________________________________________________
	/**
	 * Starts a process for the first plan whose name matches the template name
	 * and fills the response with the new process id.
	 *
	 * @param planList plans of the current batch
	 * @param wfs the logged-in session
	 * @param response receives status, value and type
	 * @return true if a matching plan was found
	 * @throws ListenerException if starting the process or setting the UDAs fails
	 */
	public boolean processPlan(Object[] planList, WFSession wfs, ResponseHolder response) throws ListenerException {
		boolean bTemplFound = false;
		for (int i = 0; i < planList.length; i++) {
			// Names are compared ignoring case, and only the first match in the batch is used
			// because of the break below.
			if (templateName.equalsIgnoreCase(((Plan) planList[i]).getName())) {
				long planId = ((Plan) planList[i]).getId();
				bTemplFound = true;
				long procId = startProcess(planId, wfs);
				processUdas(procId, wfs);
				response.setStatus("ok");
				// The new process id is returned as a decimal string, with the type set to the
				// String class name to match.
				response.setValue(Long.toString(procId));
				response.setType(String.class.getName());
				break;
			}
		}
		return bTemplFound;
	}

	//______________________________________________________________
	void logException(String msg, Exception e) {
		// Logs at error level with the exception's stack trace.
		logger.error(msg, e);
	}
}
