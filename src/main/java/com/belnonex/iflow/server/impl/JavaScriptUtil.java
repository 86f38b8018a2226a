package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.serverimpl.TriggerHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs a trigger script against one event. The script sees this object as "jsu" (with the event
 * as XML text, the file it came from and the ids of the trigger's definition) and the event text
 * as "eventXml".
 */
public class JavaScriptUtil
{
	private static DebugLog dLog = new DebugLog("JavaScriptUtil");

	private String eventFileName;
	private String eventXml;
	private TriggerHandler handler;
	private long processDefinitionId = -1;
	private long activityDefinitionId = -1;

	/**
	 * Either the file holding the event XML or the XML itself is given.
	 */
	public JavaScriptUtil(String eventFileName, String eventXml, TriggerHandler handler) throws Exception
	{
		this.eventFileName = eventFileName;
		this.handler = handler;
		if (eventXml == null && eventFileName != null)
			eventXml = new String(Files.readAllBytes(new File(eventFileName).toPath()), StandardCharsets.UTF_8);
		if (eventXml == null)
			throw new ServerOperationFailed(21041, "no event");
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

	public TriggerHandler getTriggerHandler()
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
			Scriptable scope = cx.initStandardObjects(null);
			ScriptableObject.putProperty(scope, "jsu", Context.toObject(this, scope));
			ScriptableObject.putProperty(scope, "eventXml", eventXml);
			Object result = cx.evaluateString(scope, script, scriptName, 1, null);
			if (result == null || result == Context.getUndefinedValue())
				return null;
			return Context.toString(result);
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(10405, e);
			dLog.prn(0, "evaluateScript(" + scriptName + "): " + e);
			throw sof;
		}
		finally
		{
			Context.exit();
		}
	}
}
