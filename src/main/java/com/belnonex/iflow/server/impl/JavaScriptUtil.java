package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredEvent;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredListener;
import com.belnonex.iflow.server.impl.serverimpl.TriggerHandler;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs a trigger script against one event. The script sees this object as "jsu" (with the event
 * as XML text, the file it came from and the ids of the trigger's definition) and the event text
 * as "eventXml". The calls of the trigger script (the format of model.wfcore.TriggerHelperStruct)
 * are this object's methods: the script declares the trigger with them and fireTrigger acts on it,
 * through the RMI server's objects here (the EJB edition overrides startProcess, runningInstances,
 * processInstance and makeChoice), telling the handler what it did.
 */
public class JavaScriptUtil
{
	private static DebugLog dLog = new DebugLog("JavaScriptUtil");

	private String eventFileName;
	private String eventXml;
	private TriggerFiredListener handler;
	private long processDefinitionId = -1;
	private long activityDefinitionId = -1;
	private Vector controlConditions = new Vector();
	private Hashtable corrMap = new Hashtable();
	private Hashtable dataMap = new Hashtable();
	private Vector actionParams = new Vector();
	private Vector actionConditions = new Vector();
	private Scriptable scope;
	private Document event;

	/**
	 * Either the file holding the event XML or the XML itself is given.
	 */
	public JavaScriptUtil(String eventFileName, String eventXml, TriggerFiredListener handler) throws Exception
	{
		this.eventFileName = eventFileName;
		this.handler = handler;
		if (eventXml == null && eventFileName != null)
			eventXml = new String(Files.readAllBytes(new File(eventFileName).toPath()), StandardCharsets.UTF_8);
		if (eventXml == null)
			throw new ServerOperationFailed(ErrorMessage.TRIGGER_EVALUATION_FAILED, "no event");
		this.eventXml = eventXml;
	}

	public void setIdsForTrigger(long processDefinitionId, long activityDefinitionId)
	{
		this.processDefinitionId = processDefinitionId;
		this.activityDefinitionId = activityDefinitionId;
	}

	public String getEventXml()
	{
		return eventXml;
	}

	public String getEventFileName()
	{
		return eventFileName;
	}

	public long getProcessDefinitionId()
	{
		return processDefinitionId;
	}

	public long getActivityDefinitionId()
	{
		return activityDefinitionId;
	}

	public TriggerFiredListener getTriggerHandler()
	{
		return handler;
	}

	/**
	 * Evaluates the script; returns its result converted to a string (null for undefined).
	 */
	public String evaluateScript(String script, String scriptName) throws ServerOperationFailed
	{
		Context cx = Context.enter();
		try
		{
			scope = cx.initStandardObjects(null);
			ScriptableObject.putProperty(scope, "jsu", Context.toObject(this, scope));
			ScriptableObject.putProperty(scope, "eventXml", eventXml);
			// the trigger calls (addDataMap(...), fireTrigger() ...) are looked up on this object
			scope.setPrototype(Context.toObject(this, scope));
			Object result = cx.evaluateString(scope, script, scriptName, 1, null);
			if (result == null || result == Context.getUndefinedValue())
				return null;
			return Context.toString(result);
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.EVALUATION_OF_SCRIPT_FAILED, e);
			dLog.prn(DebugLog.ERR, "evaluateScript(" + scriptName + "): " + e);
			throw sof;
		}
		finally
		{
			Context.exit();
		}
	}

	/** The trigger's hint to the event source; the server does not need it. */
	public void setTriggerHint(String hint)
	{
	}

	/** An XPath that must hold for the event. */
	public void addControlCondition(String xpath)
	{
		controlConditions.addElement(xpath);
	}

	/** The process whose data element equals the event's value at the XPath is the one acted on. */
	public void addCorrelationMap(String dataElement, String eventDataIdentifier)
	{
		corrMap.put(dataElement, eventDataIdentifier);
	}

	/** The process's data element takes the event's value at the XPath. */
	public void addDataMap(String dataElement, String eventElement)
	{
		dataMap.put(dataElement, eventElement);
	}

	/** The choice to make (none for a process trigger) when the script condition holds. */
	public void addAction(String param, String condition)
	{
		actionParams.addElement(param == null ? "" : param);
		actionConditions.addElement(condition);
	}

	/**
	 * When every control condition holds for the event, takes the first action whose condition
	 * holds (a process trigger without actions always fires): a process trigger starts a process
	 * with the mapped data, a node trigger makes the action's choice at that node of each
	 * running process the correlation map finds.
	 */
	public void fireTrigger() throws Exception
	{
		for (int i = 0; i < controlConditions.size(); i++)
			if (!((Boolean) xpath().evaluate((String) controlConditions.elementAt(i), event(), XPathConstants.BOOLEAN)).booleanValue())
				return;
		String choice = null;
		for (int i = 0; choice == null && i < actionParams.size(); i++)
			if (Context.toBoolean(Context.getCurrentContext().evaluateString(scope, (String) actionConditions.elementAt(i), "Trigger Action", 1, null)))
				choice = (String) actionParams.elementAt(i);
		if (activityDefinitionId <= 0)
		{
			if (choice == null && actionParams.size() > 0)
				return;
			handler.processStarted(new TriggerFiredEvent(startProcess(mapped(dataMap))));
			return;
		}
		if (choice == null)
			return;
		NameValueStruct[] keys = mapped(corrMap);
		long[] pis = runningInstances();
		for (int i = 0; i < pis.length; i++)
		{
			BaseProcessInstanceIntf pi = processInstance(pis[i]);
			boolean match = true;
			for (int k = 0; match && k < keys.length; k++)
				match = keys[k].ve.value.equals(pi.getOneProcessDataSetElement(keys[k].name));
			ActivityInstanceStruct[] ais = match ? pi.getAllDetails(null).activities : new ActivityInstanceStruct[0];
			for (int k = 0; k < ais.length; k++)
				if (ais[k].activityDefinitionId == activityDefinitionId && ais[k].state == ActivityInstanceStatesEnum._AisActive)
				{
					makeChoice(pi, ais[k].activityInstanceId, choice);
					handler.choiceMade(new TriggerFiredEvent(pis[i], ais[k].activityInstanceId, choice));
				}
		}
	}

	/** Starts a process of the trigger's definition with the data; its id. */
	protected long startProcess(NameValueStruct[] data) throws Exception
	{
		ServerEnvServices svcs = TriggerHandler.svcs;
		TWFProcessDefinition pd = (TWFProcessDefinition) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement,
				processDefinitionId, svcs.getServerContext());
		return pd.startNewProcessWithData(null, data, null, svcs.au.getServerInternalContext("iflowTrigger")).getTWFElementId();
	}

	protected BaseProcessInstanceIntf processInstance(long processInstanceId) throws Exception
	{
		ServerEnvServices svcs = TriggerHandler.svcs;
		return (BaseProcessInstanceIntf) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, processInstanceId,
				svcs.getServerContext());
	}

	/** Makes the choice at the activity instance of the process. */
	protected void makeChoice(BaseProcessInstanceIntf pi, long activityInstanceId, String choice) throws Exception
	{
		pi.postMakeChoiceEvt(activityInstanceId, choice);
	}

	/** The event's values at the XPaths of the map, under the map's names. */
	private NameValueStruct[] mapped(Hashtable map) throws Exception
	{
		NameValueStruct[] r = new NameValueStruct[map.size()];
		int i = 0;
		for (Enumeration e = map.keys(); e.hasMoreElements(); i++)
		{
			r[i] = new NameValueStruct();
			r[i].name = (String) e.nextElement();
			r[i].ve.value = xpath().evaluate((String) map.get(r[i].name), event());
			r[i].ve.type = DataTypeEnum._DtString;
		}
		return r;
	}

	/** The running processes of the trigger's definition. */
	protected long[] runningInstances() throws Exception
	{
		DbConnection c = ServerEnvServices.dbAdapter.getConnection();
		try
		{
			return c.getProcInstIdsForProcDef(processDefinitionId, new int[] {ProcessInstanceStatesEnum._PisRunning});
		}
		finally
		{
			TriggerHandler.svcs.releaseConnectionLogErrors(c);
		}
	}

	private Document event() throws Exception
	{
		if (event == null)
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setXIncludeAware(false);
			event = f.newDocumentBuilder().parse(new InputSource(new StringReader(eventXml)));
		}
		return event;
	}

	private static XPath xpath()
	{
		return XPathFactory.newInstance().newXPath();
	}
}
