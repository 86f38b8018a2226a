package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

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
 * The remote sub-process: an arrival asks the server named by the definition's sub-process URI
 * (SWAP) to create a process instance, with this node as its observer, and the node waits for
 * the sub-process; the remote completion ("__CompleteInTheOtherServer[:option]") closes it and
 * activates the outgoing arrow of the option.
 */
public class RemoteSubProcess extends ActivityType
{
	private DebugLog dLog = new DebugLog("RemoteSubProcess");

	public RemoteSubProcess(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection) throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(" + event.eventType + ")");
		EventSet enactmentResult = new EventSet();
		ProcessInstanceER procInst = event.procInst;
		try
		{
			ActivityInstanceStruct actInst = procInst.getActivityInstance(event.consumerId);
			if (actInst == null)
				throw new ServerOperationFailed(10215, "activity");
			if (event.eventType.startsWith(SUBPROCESS_COMPLETE_IN_COLLABORATION_SERVER_EVENT_TYPE))
			{
				if (actInst.state != ActivityInstanceStatesEnum._WaitingOnSubProcess)
					throw new ServerOperationFailed(10080);
				int idx = event.eventType.indexOf(':');
				String option = idx < 0 ? "" : event.eventType.substring(idx + 1);
				ArrowInstanceStruct[] oblgs = procInst.getObligations(actInst.activityInstanceId);
				ArrowInstanceStruct chosen = null;
				for (int i = 0; i < oblgs.length; i++)
					if (oblgs[i].label.equals(option))
						chosen = oblgs[i];
				if (chosen == null && oblgs.length == 1)
					chosen = oblgs[0];
				if (chosen == null)
					throw new ServerOperationFailed(10456, "Illegal event : " + event.eventType);
				activateArrow(event, chosen.arrowInstanceId, dbConnection, enactmentResult);
				setState(actInst, ActivityInstanceStatesEnum._AisClosed, procInst, enactmentResult);
				event.isHandled = 1;
				return enactmentResult;
			}
			if (findExpectation(procInst, actInst.activityInstanceId, event.eventType) == null
					&& !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType))
				throw new ServerOperationFailed(10456, "Illegal event : " + event.eventType);
			ActivityDefinitionStruct actDef = dbConnection.getActivityDefinition(actInst.activityDefinitionId);
			String uri = actDef.subProcessDefinitionURI;
			if (uri == null || uri.trim().length() == 0)
				throw new ServerOperationFailed(10214, "no sub-process URI");
			uri = uri.trim();
			if (uri.startsWith("swap:"))
				uri = uri.substring(5);
			String key = createRemoteInstance(uri, procInst, actInst);
			procInst.setActivitySubProcURI(actInst.activityInstanceId, "swap:" + key);
			setState(actInst, ActivityInstanceStatesEnum._WaitingOnSubProcess, procInst, enactmentResult);
			event.isHandled = 1;
			return enactmentResult;
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e
					: new ServerOperationFailed(10456, e);
			dLog.prn(0, "handleEvent: " + sof);
			throw sof;
		}
	}

	/**
	 * Posts the SWAP CREATEPROCESSINSTANCE request, with the process data as context data and
	 * this node as observer; returns the key (URI) of the remote instance.
	 */
	private String createRemoteInstance(String uri, ProcessInstanceER procInst, ActivityInstanceStruct actInst) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element swap = doc.createElement("swap");
		doc.appendChild(swap);
		append(doc, swap, "method", "CREATEPROCESSINSTANCE");
		append(doc, swap, "subject", procInst.getLabel());
		append(doc, swap, "description", actInst.activityLabel);
		String base = BaseSystemEnvironment.vServerEMailBaseURL == null ? "" : BaseSystemEnvironment.vServerEMailBaseURL;
		append(doc, swap, "observer", base + "SwapHandler.jsp?pid=" + actInst.processInstanceId + "&aid="
				+ actInst.activityInstanceId);
		Element contextData = doc.createElement("contextData");
		swap.appendChild(contextData);
		AVLElement[] avls = procInst.getAllProcessDataSetElements(null);
		for (int i = 0; avls != null && i < avls.length; i++)
			if (!avls[i].name.startsWith("_"))
				append(doc, contextData, avls[i].name, avls[i].ve.value);

		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setRequestProperty("Accept", "text/xml");
		String userPass = BaseSystemEnvironment.vSwapLinkageUserName + ":" + BaseSystemEnvironment.vSwapLinkagePassword;
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes("UTF-8")));
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		out.close();
		InputStream is = conn.getInputStream();
		Document resp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		is.close();
		NodeList exc = resp.getElementsByTagName("exception");
		if (exc.getLength() > 0)
			throw new ServerOperationFailed(18106, exc.item(0).getTextContent());
		NodeList keys = resp.getElementsByTagName("key");
		if (keys.getLength() == 0)
			throw new ServerOperationFailed(18106, "no key in the reply of " + uri);
		return keys.item(0).getTextContent().trim();
	}

	private static void append(Document doc, Element parent, String tag, String text)
	{
		Element e = doc.createElement(tag);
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
