package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The remote sub-process node: its data names the plan by the URI of the plan's factory, as
 * Plan.getPlanURI gives it (&lt;TWFServerEMailBaseURL&gt;ProcDef.jsp?planName=...&amp;ver=..., behind the
 * protocol prefix "swap:" or "asap:" or none), and so the server whose web tier it is. An
 * arrival starts an instance of that plan on that server and the node waits, as a sub-process
 * node does, until the instance completes (__Complete, with its results) or is aborted
 * (__SubProcessAbort). On this server the instance is a sub-process of this one, with the
 * node's mapped attributes. Another server gets a SWAP CREATEPROCESSINSTANCE request (served by
 * the model's SwapHandler) with this process's attributes and this instance's ProcInst.jsp as
 * observer, whose COMPLETE comes back as piSubProcessCompleted.
 */
public class RemoteSubProcess extends SubProcessActivity
{
	private DebugLog dLog = new DebugLog("RemoteSubProcess");

	public RemoteSubProcess(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		if (SUBPROCESS_COMPLETE_EVENT_TYPE.equals(event.eventType) || SUBPROCESS_ABORT_EVENT_TYPE.equals(event.eventType))
			return super.handleEvent(event, p);
		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(" + event.eventType + ")");
		EventSet ret = new EventSet();
		ActivityInstanceStruct al = p.getActivityInstance(event.consumerId);
		if (al == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity");
		ArrowInstanceStruct[] expts = p.getExpectations(al.activityInstanceId);
		if (findExpectation(expts, event.eventType) >= expts.length)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
		ActivityDefinitionStruct actDef = p.getActivityDefinition(al.activityDefinitionId);
		String uri = actDef.subProcessDefinitionURI == null ? "" : actDef.subProcessDefinitionURI.trim();
		if (uri.startsWith("swap:") || uri.startsWith("asap:"))
			uri = uri.substring(5);
		if (uri.length() == 0)
			throw new ServerOperationFailed(ErrorMessage.SUB_PLAN_NOT_SET, actDef.label);
		runScript(actDef.bodyScript, ScriptTypesEnum._BodyScript, p, al.activityInstanceId);
		String base = SystemEnvironment.vTWFServerEMailBaseURL == null ? "" : SystemEnvironment.vTWFServerEMailBaseURL.trim();
		if (base.length() > 0 && uri.toLowerCase().startsWith(base.toLowerCase()))
		{
			TWFProcessInstanceImpl child = startChild(p, plan(p, uri, actDef), actDef, event, al.activityInstanceId, ret);
			al.subProcessInstanceId = child.getTWFElementId();
			p.db().updatePFSubProcId(DbObjectTypeEnum.ActivityInstance, al.activityInstanceId, al.subProcessInstanceId);
			p.db().updatePFSubProcURI(DbObjectTypeEnum.ActivityInstance, al.activityInstanceId, base + "ProcInst.jsp?pid=" + al.subProcessInstanceId);
		}
		else
			p.db().updatePFSubProcURI(DbObjectTypeEnum.ActivityInstance, al.activityInstanceId, "swap:" + createRemoteInstance(uri, p, al, base));
		p.setActivityState(al.activityInstanceId, ActivityInstanceStatesEnum._WaitingOnSubProcess);
		aiNotification(al, ActivityInstanceStatesEnum._WaitingOnSubProcess, ret);
		event.isHandled = EventHandledTypeEnum._Handled;
		return ret;
	}

	/**
	 * The plan the factory URI names (planName, and ver "major.minor" when given), else the
	 * node's sub-plan name.
	 */
	private static ProcessDefinitionStruct plan(TWFProcessInstanceImpl p, String uri, ActivityDefinitionStruct actDef) throws Exception
	{
		String name = parameter(uri, "planName");
		String ver = parameter(uri, "ver");
		if (name == null)
			name = actDef.subProcessDefinitionName;
		int dot = ver == null ? -1 : ver.indexOf('.');
		if (name != null && dot > 0)
		{
			ProcessDefinitionStruct pds = p.db().getProcessDefinitionForVersion(name, Integer.parseInt(ver.substring(0, dot).trim()),
					Integer.parseInt(ver.substring(dot + 1).trim()));
			if (pds != null)
				return pds;
		}
		return plan(p, name, actDef.subProcessDefinitionId);
	}

	/** The value of the URI's query parameter, decoded; null when it has none. */
	public static String parameter(String uri, String name) throws Exception
	{
		int q = uri.indexOf('?');
		String[] pairs = q < 0 ? new String[0] : uri.substring(q + 1).split("&");
		for (int i = 0; i < pairs.length; i++)
			if (pairs[i].startsWith(name + "="))
				return URLDecoder.decode(pairs[i].substring(name.length() + 1), "UTF-8");
		return null;
	}

	/**
	 * Posts the SWAP CREATEPROCESSINSTANCE request to the factory of the other server (with the
	 * SwapLinkage account); returns the key (URI) of the instance it created.
	 */
	private static String createRemoteInstance(String uri, TWFProcessInstanceImpl p, ActivityInstanceStruct al, String base) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element swap = doc.createElement("swap");
		doc.appendChild(swap);
		append(doc, swap, "method", "CREATEPROCESSINSTANCE");
		append(doc, swap, "subject", p.getProcessName());
		append(doc, swap, "description", al.activityLabel);
		append(doc, swap, "observer", base + "ProcInst.jsp?pid=" + al.processInstanceId + "&aid=" + al.activityInstanceId);
		Element contextData = doc.createElement("contextData");
		swap.appendChild(contextData);
		NameValueStruct[] data = p.getDataSet().getAll();
		for (int i = 0; data != null && i < data.length; i++)
			if (!data[i].name.startsWith("_"))
				append(doc, contextData, data[i].name, data[i].ve.value);
		Document reply = post(uri, doc);
		NodeList exception = reply.getElementsByTagName("exception");
		NodeList key = reply.getElementsByTagName("key");
		if (exception.getLength() > 0 || key.getLength() == 0)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, uri + ": " + (exception.getLength() > 0 ? exception.item(0).getTextContent() : "no key"));
		return key.item(0).getTextContent().trim();
	}

	/**
	 * Posts the SWAP or ASAP document to the URI with the SwapLinkage account; returns the reply.
	 */
	static Document post(String uri, Document doc) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		String userPass = BaseSystemEnvironment.vSwapLinkageUserName + ":" + BaseSystemEnvironment.vSwapLinkagePassword;
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes("UTF-8")));
		conn.setRequestProperty("Accept", "text/xml");
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		out.close();
		InputStream in = conn.getInputStream();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		Document reply = dbf.newDocumentBuilder().parse(in);
		in.close();
		return reply;
	}

	static void append(Document doc, Element parent, String tag, String text)
	{
		Element e = doc.createElement(tag);
		e.appendChild(doc.createTextNode(text == null ? "" : text));
		parent.appendChild(e);
	}
}
