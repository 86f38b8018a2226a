/*
 * Runs a node whose sub process is named by a URI, either on this server or on another one.
 * handleEvent first handles a completion from the other server by choosing an outgoing obligation
 * by its label and closing the node. A waiting node either completes itself, when it has no local
 * sub-process instance, or is left to the superclass. Otherwise it checks the event, resolves the
 * URI, and lets the superclass start a local sub process when the URI lies under this server's
 * base URL. In the other case, createRemoteInstance posts a SWAP request over HTTP, and the
 * returned key is stored with the node before it is set to wait. planOfNode turns the URI's
 * planName and ver into a process definition id.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The remote sub-process: the definition's sub-process URI names a plan by the URI of its factory
 * (Plan.getPlanURI: &lt;ServerEmailBaseURL&gt;ProcDef.jsp?planName=...&amp;ver=..., behind "swap:" or
 * "asap:" or none). A plan of this server (under its ServerEmailBaseURL) is started as a sub process
 * of this one, as the sub-process node does, with the node's mapped attributes in and back. Another
 * server is asked (SWAP) to create a process instance, with this instance's ProcInst.jsp as its
 * observer, whose completion comes back as piSubProcessCompleted (__Complete, the values set), or
 * as "__CompleteInTheOtherServer[:option]", which activates the outgoing arrow of the option.
 */
public class RemoteSubProcess extends SubProcessActivity
{
	/**
	 * Log channel shared by every call on this handler instance.
	 */
	private DebugLog dLog = new DebugLog("RemoteSubProcess");

	public RemoteSubProcess(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection) throws ServerOperationFailed
	{
		// Tracing happens only when TRACE_INF is on; errors are logged in the catch below
		// regardless.
		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(" + event.eventType + ")");
		EventSet enactmentResult = new EventSet();
		ProcessInstanceER procInst = event.procInst;
		try
		{
			// The event's consumer id is the activity instance it targets; an unknown id fails
			// before any state is read.
			ActivityInstanceStruct actInst = procInst.getActivityInstance(event.consumerId);
			if (actInst == null)
				throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "activity");
			// A prefix test, so the event type both with and without a ":option" suffix takes this
			// branch.
			if (event.eventType.startsWith(SUBPROCESS_COMPLETE_IN_COLLABORATION_SERVER_EVENT_TYPE))
			{
				// The completion from the other server is accepted only while the node still waits
				// on it.
				if (actInst.state != ActivityInstanceStatesEnum._WaitingOnSubProcess)
					throw new ServerOperationFailed(ErrorMessage.ACTIVITY_HAS_INVALID_STATE);
				// The option is everything after the first colon, for example "...:approve" gives
				// "approve"; with no colon it is the empty string.
				int idx = event.eventType.indexOf(':');
				String option = idx < 0 ? "" : event.eventType.substring(idx + 1);
				ArrowInstanceStruct[] oblgs = procInst.getObligations(actInst.activityInstanceId);
				ArrowInstanceStruct chosen = null;
				// If several obligations carry the same label, the last one in the array wins.
				for (int i = 0; i < oblgs.length; i++)
					if (oblgs[i].label.equals(option))
						chosen = oblgs[i];
				// Fallback: with exactly one outgoing obligation it is taken whatever the option,
				// for example an event without option on a node with one arrow.
				if (chosen == null && oblgs.length == 1)
					chosen = oblgs[0];
				if (chosen == null)
					throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
				// The arrow is activated before the node is closed, and both results are gathered
				// in the same EventSet.
				activateArrow(event, chosen.arrowInstanceId, dbConnection, enactmentResult);
				setState(actInst, ActivityInstanceStatesEnum._AisClosed, procInst, enactmentResult);
				event.isHandled = EventHandledTypeEnum._Handled;
				return enactmentResult;
			}
			// The definition is needed both for a waiting node's completion and for the
			// sub-process URI below.
			ActivityDefinitionStruct actDef = dbConnection.getActivityDefinition(actInst.activityDefinitionId);
			// waiting: on a sub process of this server as the sub-process node does; the instance of a
			// SWAP request has none, its completion has set the values it returned
			if (actInst.state == ActivityInstanceStatesEnum._WaitingOnSubProcess)
				return actInst.subProcessInstanceId <= 0 && (SUBPROCESS_COMPLETE_EVENT_TYPE.equals(event.eventType)
						|| SUBPROCESS_ABORT_EVENT_TYPE.equals(event.eventType))
						? completeSubProcessActivity(procInst, actInst, actDef, event, enactmentResult, dbConnection)
						: super.handleEvent(event, dbConnection);
			// Any other event must match an expectation of this activity instance, except the
			// activation sent from edit.
			if (findExpectation(procInst, actInst.activityInstanceId, event.eventType) == null
					&& !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType))
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + event.eventType);
			// The URI arrives trimmed and without its "swap:" or "asap:" prefix; a null or blank
			// URI fails here.
			String uri = uri(actDef);
			if (uri.length() == 0)
				throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ARROW, "no sub-process URI");
			// A null or blank base URL makes every URI remote. The prefix test ignores case, so a
			// base of "<base>/" matches a URI beginning "<BASE>/".
			String base = BaseSystemEnvironment.vServerEMailBaseURL == null ? "" : BaseSystemEnvironment.vServerEMailBaseURL.trim();
			if (base.length() > 0 && uri.toLowerCase().startsWith(base.toLowerCase()))
				return super.handleEvent(event, dbConnection);
			// The remote instance is created first; if the HTTP call or the reply fails, the
			// exception leaves the node's URI and state untouched.
			String key = createRemoteInstance(uri, procInst, actInst);
			// The key returned by the other server replaces the node's sub-process URI, stored
			// with a "swap:" prefix.
			procInst.setActivitySubProcURI(actInst.activityInstanceId, "swap:" + key);
			setState(actInst, ActivityInstanceStatesEnum._WaitingOnSubProcess, procInst, enactmentResult);
			event.isHandled = EventHandledTypeEnum._Handled;
			return enactmentResult;
		}
		catch (Exception e)
		{
			// Callers only ever see ServerOperationFailed: other exceptions are wrapped, and each
			// failure is logged once before being rethrown.
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e
					: new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "handleEvent: " + sof);
			throw sof;
		}
	}

	/**
	 * Posts the SWAP CREATEPROCESSINSTANCE request, with the process data as context data and
	 * this node as observer; returns the key (URI) of the remote instance.
	 */
	private String createRemoteInstance(String uri, ProcessInstanceER procInst, ActivityInstanceStruct actInst) throws Exception
	{
		// Builds a document with a root swap element, holding method, subject, description,
		// observer and a contextData element.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element swap = doc.createElement("swap");
		doc.appendChild(swap);
		append(doc, swap, "method", "CREATEPROCESSINSTANCE");
		append(doc, swap, "subject", procInst.getLabel());
		append(doc, swap, "description", actInst.activityLabel);
		// The base is not trimmed here, unlike in handleEvent, so the observer URL is exactly the
		// configured prefix plus ProcInst.jsp.
		String base = BaseSystemEnvironment.vServerEMailBaseURL == null ? "" : BaseSystemEnvironment.vServerEMailBaseURL;
		// Example: process instance 7 and activity instance 12 give
		// "<base>ProcInst.jsp?pid=7&aid=12".
		append(doc, swap, "observer", base + "ProcInst.jsp?pid=" + actInst.processInstanceId + "&aid="
				+ actInst.activityInstanceId);
		Element contextData = doc.createElement("contextData");
		swap.appendChild(contextData);
		// Each process attribute becomes a child element named after it. Names starting with "_"
		// are skipped, and a null value becomes empty text. A name that is not a valid XML name
		// makes createElement throw a DOMException.
		AVLElement[] avls = procInst.getAllProcessDataSetElements(null);
		for (int i = 0; avls != null && i < avls.length; i++)
			if (!avls[i].name.startsWith("_"))
				append(doc, contextData, avls[i].name, avls[i].ve.value);

		// POST with Basic authorization built from the configured SWAP linkage user and password,
		// encoded as UTF-8 and then Base64.
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setRequestProperty("Accept", "text/xml");
		String userPass = BaseSystemEnvironment.vSwapLinkageUserName + ":" + BaseSystemEnvironment.vSwapLinkagePassword;
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes("UTF-8")));
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		// The request document is serialized straight into the body; the stream is closed before
		// the reply is read.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		out.close();
		// getInputStream throws an IOException for an HTTP error status, and handleEvent wraps it.
		InputStream is = conn.getInputStream();
		// The reply parser has external general and parameter entities, external DTD loading and
		// XInclude turned off.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		Document resp = dbf.newDocumentBuilder().parse(is);
		is.close();
		// An exception element anywhere in the reply fails the call, with the first one's text as
		// the message.
		NodeList exc = resp.getElementsByTagName("exception");
		if (exc.getLength() > 0)
			throw new ServerOperationFailed(ErrorMessage.CHOICE_NOT_FOUND, exc.item(0).getTextContent());
		// The first key element anywhere in the reply is the remote instance's key, with
		// surrounding whitespace trimmed.
		NodeList keys = resp.getElementsByTagName("key");
		if (keys.getLength() == 0)
			throw new ServerOperationFailed(ErrorMessage.CHOICE_NOT_FOUND, "no key in the reply of " + uri);
		return keys.item(0).getTextContent().trim();
	}

	/**
	 * The plan of this server that the URI names: the version of its planName that its ver gives
	 * (major.minor), else the published one; -1 when there is none.
	 */
	protected long planOfNode(ActivityDefinitionStruct actDef, DbServiceSR dbs) throws Exception
	{
		// Both values come from the node's URI with its protocol prefix already removed.
		String name = com.belnonex.iflow.server.impl.metamodel.RemoteSubProcess.parameter(uri(actDef), "planName");
		String ver = com.belnonex.iflow.server.impl.metamodel.RemoteSubProcess.parameter(uri(actDef), "ver");
		// ver must contain a dot. For example, "2.3" asks for major 2 and minor 3, while "2" or a
		// missing ver skips to the published version.
		int dot = ver == null ? -1 : ver.indexOf('.');
		// A non-numeric part such as "a.b" makes parseInt throw NumberFormatException, which is
		// passed to the caller.
		ProcessDefinitionStruct pds = name == null || dot < 0 ? null : dbs.getProcessDefinitionForVersion(name,
				Integer.parseInt(ver.substring(0, dot).trim()), Integer.parseInt(ver.substring(dot + 1).trim()));
		// When no exact version is found, the published definition of the plan name is used; -1 is
		// returned when there is no name or no version record.
		if (pds != null)
			return pds.processDefinitionId;
		ProcessDefinitionVersionStruct pdvs = name == null ? null : dbs.getProcessDefinitionVersionStruct(name);
		return pdvs == null ? -1 : pdvs.publishedProcessDefinitionId;
	}

	/** The node's sub-process URI without its protocol prefix ("swap:" or "asap:"). */
	private static String uri(ActivityDefinitionStruct actDef)
	{
		String uri = actDef.subProcessDefinitionURI == null ? "" : actDef.subProcessDefinitionURI.trim();
		// Both prefixes are five characters long, so substring(5) drops either; for example
		// "swap:X" gives "X".
		return uri.startsWith("swap:") || uri.startsWith("asap:") ? uri.substring(5) : uri;
	}

	private static void append(Document doc, Element parent, String tag, String text)
	{
		Element e = doc.createElement(tag);
		// A null text becomes an empty text node, so the element is always written.
		e.appendChild(doc.createTextNode(text == null ? "" : text));
		parent.appendChild(e);
	}

	public int getMetaType()
	{
		return WFElement.METATYPE_ACTIVITY.value();
	}

	public int getType()
	{
		return ActivityTypeEnum.RemoteSubProcessNode.value();
	}

	public ActivityTypeEnum getActivityType()
	{
		return ActivityTypeEnum.RemoteSubProcessNode;
	}
}
