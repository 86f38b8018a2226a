/*
 * Answers workflow web-service calls over HTTP in two formats: SOAP envelopes in the ASAP and
 * Wf-XML style, and a plainer XML format whose root element is "swap". processRequest first
 * handles the GET-style targets it is given by name, then parses the request body and routes on
 * the root element and, for SOAP, on the first element inside Body. Every handler runs only after
 * ensureLoggedIn has filled the shared wfs session; it builds a fresh response Document, usually
 * through makeResponseSkeleton or makeHeader, and sendResponse writes it out and logs out a
 * session this object opened itself. Request, session, credentials and the error flags live in
 * instance fields between these calls, and a single static log writer is shared by all instances.
 * Failures are answered by sendExceptionResponse in whichever format the request used.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.model.bpm.BPMBase;
import com.belnonex.iflow.model.bpm.BPMSession;
import com.belnonex.iflow.model.bpmcore.BPMSessionImpl;
import com.belnonex.iflow.model.wfcore.NodeInstanceImpl;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Base64;

/**
 * Each processRequest call overwrites the instance fields, so one instance serves one request at a
 * time and the handler methods read the current request only through these fields.
 */
public class SwapHandler {


	HttpServletRequest request = null;
	HttpServletResponse response = null;
	/**
	 * The HTTP session is checked for a "BPMSession" attribute, which lets a request reuse an
	 * existing login instead of reading credentials.
	 */
	HttpSession session;
	ServletContext servletContext;
	/**
	 * Read only when the target is not one of the GET-style targets; it is then parsed as the XML
	 * request.
	 */
	InputStream in = null;
	PrintWriter out = null;
	/**
	 * Set only when ensureLoggedIn opened a new workflow session itself; sendResponse then logs
	 * that session out, while a reused single sign on session is left open.
	 */
	boolean sessionCreated = false;
	Document inputDoc = null;
	Document outputDoc = null;
	/**
	 * Workflow session used by every handler; it stays null until ensureLoggedIn has run for the
	 * current request.
	 */
	WFSession wfs = null;
	/**
	 * Filled from the "pid" request parameter by getProcessInstance and doComplete; actInstId is
	 * filled from "aid" by doComplete.
	 */
	String procId = null;
	String actInstId = null;
	/**
	 * Loaded from Taskmanager.conf when no session can be reused, and passed on to
	 * BPMBase.getSession together with the credentials.
	 */
	Properties props = null;
	String hostName = null;
	String userName = null;
	String passwd = null;
	/**
	 * Set just before ensureLoggedIn throws for missing or malformed credentials; because it is a
	 * field it survives the exception wrapping there, and sendExceptionResponse turns it into a
	 * 401 Basic challenge.
	 */
	boolean includeChallenge = false;
	/**
	 * True when the body root is "swap"; it decides whether errors go back as a swap exception
	 * element or as a SOAP fault with HTTP status 500.
	 */
	boolean swapRequest = false;


	/**
	 * Opened once in append mode with auto flush under the web application root, then shared by
	 * every instance and every request.
	 */
	protected static PrintWriter log;

	/**
	 * Each prefix constant includes its colon so it can be glued to a local name, for example
	 * asapPrefix plus "Key" gives "as:Key"; the NSattr strings are written as plain attributes to
	 * declare those prefixes.
	 */
	static String soapUri = "http://schemas.xmlsoap.org/soap/envelope/";
	static String soapPrefix = "env:";
	static String soapNSattr = "xmlns:env";

	static String asapUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
	static String asapPrefix = "as:";
	static String asapNSattr = "xmlns:as";

	static String schemaDefUri = "http://www.w3.org/2001/XMLSchema";
	static String schemaDefPrefix = "xsd:";
	static String schemaDefNSattr = "xmlns:xsd";

	/**
	 * The pd prefix has no fixed namespace URI here: it is bound per plan to the context or result
	 * data schema URI built by getContextDataSchemaUri and getResultDataSchemaUri.
	 */
	static String iflowNSPrefix = "pd:";
	static String iflowNSattr = "xmlns:pd";

	static String wfxmlUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
	static String wfxmlPrefix = "wfx:";
	static String wfxmlNSattr = "xmlns:wfx";

	/**
	 * requestTarget names the resource the caller mapped the URL to; targets ending in Get, plus
	 * ContextData and ResultData, are served without reading the body, and every other target is
	 * taken to carry an XML request. The response is always sent before returning, and on failure
	 * an error document is sent and the exception is rethrown so the caller sees it too.
	 */
	public void processRequest(HttpServletRequest n_request, HttpServletResponse n_response, HttpSession n_session,
			ServletContext n_servletContext, String requestTarget) throws Exception {

		try {
 
			// keep request, response, session and context
			request = n_request;
			response = n_response;
			session = n_session;
			servletContext = n_servletContext;
			in = n_request.getInputStream();
			// The class lock makes concurrent first requests create a single shared writer instead
			// of several writers on the same file.
			synchronized (SwapHandler.class) {
				if (log == null) {
					log = new PrintWriter(new FileOutputStream(getFilePath(n_servletContext, "asap.log"), true), true);
				}
			}

			// GET-style targets log in with protocol 1, so when ASAPAuthEnabled is not "true" in
			// the conf file they run under the default ASAP user without credentials.
			if (requestTarget.equals("FactoryGet")) {
				log.println("Received a GET request on Factory");
				ensureLoggedIn(1);
				//
				// If the server is an EE then send WSDL.
				// If the server is a Standard then send a GET response.
				//
				if(wfs.getServerOption("ServerType").equalsIgnoreCase("EE-WS")){
					outputDoc = handleGetPlanWsdl();
				}
				else { 
					outputDoc = handleFactoryGet();
				}
			} else if (requestTarget.equals("ContextData")) {
				log.println("Received a request to get the Context Data Schema");
				ensureLoggedIn(1);
				outputDoc = handleGetContextDataSchema();
			} else if (requestTarget.equals("ResultData")) {
				log.println("Received a request to get the Result Data Schema");
				ensureLoggedIn(1);
				outputDoc = handleGetResultDataSchema();
			} else if (requestTarget.equals("ServiceRegistryGet")) {
				log.println("Received a GET request on Service Registry");
				ensureLoggedIn(1);
				//
				// If the server is an EE then send WSDL.
				// If the server is a Standard then send a GET response.
				//
				if(wfs.getServerOption("ServerType").equalsIgnoreCase("EE-WS")){
					outputDoc = handleGetServRegWsdl();
				}
				else { 
					outputDoc = handleServRegGet();
				}
			} else if (requestTarget.equals("InstanceGet")) {
				log.println("Received a GET request on Instance");
				ensureLoggedIn(1);
				outputDoc = handleInstanceGet();
			} else if (requestTarget.equals("ObserverGet")) {
				log.println("Received a GET request on Observer");
				ensureLoggedIn(1);
				// Passing null tells handleAsapGetObsProps to build a header from the request URL,
				// as there is no request envelope to echo.
				outputDoc = handleAsapGetObsProps(null);
			}

			else {
				// The builder is namespace aware, which the getLocalName checks below rely on, and
				// refuses doctype declarations.
				DocumentBuilder builder = getNamespaceAwareDocBuilder();

				// parse the input stream into a document
				Document reqDoc = builder.parse(in);
				logXml(log, "Request received", reqDoc);
				Element requestRoot = reqDoc.getDocumentElement();
				// Matching the local name means any prefix or namespace on the root is accepted,
				// for example "s:swap" routes the same way as "swap".
				if (requestRoot.getLocalName().equals("swap")) {
					swapRequest = true;
					// Protocol 2 always requires credentials from the Authorization header or the
					// u and p parameters, whatever the conf file says.
					ensureLoggedIn(2);

					// get the method and go to the appropriate handler class
					String method = AsapUtils.getChildTagValue(requestRoot, "method");
					// The swap method name is compared ignoring case, so "complete" and "COMPLETE"
					// both reach handleSwapComplete.
					if (method.equalsIgnoreCase("CREATEPROCESSINSTANCE")) {
						outputDoc = handleSwapCreateProcInst(requestRoot);
					} else if (method.equalsIgnoreCase("COMPLETE")) {
						outputDoc = handleSwapComplete(requestRoot);
					}

				} else if (requestRoot.getLocalName().equals("Envelope")) {
					swapRequest = false;
					ensureLoggedIn(1);

					// get the method and go to the appropriate handler class
					Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
					// A Body with no child element is answered as a GetProperties request on the
					// factory.
					Element methodElement = AsapUtils.getFirstChildElement(bodyElement);
					if (methodElement == null) {
						outputDoc = handleAsapGetFactProps(requestRoot);
					} else {

						String methodName = methodElement.getLocalName();
						// CreateInstanceRq must match exactly, while every other method name below
						// is compared ignoring case.
						if (methodName.equals("CreateInstanceRq")) {
							outputDoc = handleAsapCreateProcInst(requestRoot);
						} else if (methodName.equalsIgnoreCase("CompletedRq")) {
							outputDoc = handleAsapComplete(requestRoot);
						} else if (methodName.equalsIgnoreCase("ListInstancesRq")) {
							outputDoc = handleAsapListInstances(requestRoot);
						} else if (methodName.equalsIgnoreCase("GetPropertiesRq")) {
							// The GetProperties answer depends on the resource the URL addressed,
							// not on the message; the target names differ, so at most one of these
							// branches runs.
							if (requestTarget.equals("Factory")) {
								outputDoc = handleAsapGetFactProps(requestRoot);
							}
							if (requestTarget.equals("Instance")) {
								outputDoc = handleAsapGetInstProps(requestRoot);
							}
							if (requestTarget.equals("Observer")) {
								outputDoc = handleAsapGetObsProps(requestRoot);
							}
							if (requestTarget.equals("ServiceRegistry")) {
								outputDoc = handleAsapGetServRegProps(requestRoot);
							}
						} else if (methodName.equalsIgnoreCase("SubscribeRq")) {
							outputDoc = handleAsapSubscribe(requestRoot);
						} else if (methodName.equalsIgnoreCase("UnsubscribeRq")) {
							outputDoc = handleAsapUnsubscribe(requestRoot);
						} else if (methodName.equalsIgnoreCase("StateChangedRq")) {
							outputDoc = handleAsapStateChanged(requestRoot);
						} else if (methodName.equalsIgnoreCase("ChangeStateRq")) {
							outputDoc = handleAsapChangeState(requestRoot);
						} else if (methodName.equalsIgnoreCase("SetPropertiesRq")) {
							outputDoc = handleAsapSetInstProps(requestRoot);
						} else if (methodName.equalsIgnoreCase("GetDefinitionRq")) {
							outputDoc = handleGetDefinition(requestRoot);
						} else if (methodName.equalsIgnoreCase("SetDefinitionRq")) {
							outputDoc = handleSetDefinition(requestRoot);
						} else if (methodName.equalsIgnoreCase("NewDefinitionRq")) {
							outputDoc = handleNewDefinition(requestRoot);
						} else if (methodName.equalsIgnoreCase("ListDefinitionsRq")) {
							outputDoc = handleListDefinitions(requestRoot);
						}
					}
				}

			}

			sendResponse(outputDoc);
		} catch (Exception e) {
			e.printStackTrace(log);
			sendExceptionResponse(e);
			throw e;
		}

	}

	/**
	 * Serializes the document with an identity transform straight to the response writer, then
	 * logs out a session opened for this request; the logout comes after the write so the
	 * handler's session is still open while the response is produced.
	 */
	private void sendResponse(Document responseDoc) throws Exception {
		// stream the response document out to the client
		out = response.getWriter();
		StreamResult outResult = new StreamResult(out);

		logXml(log, "Sending response", responseDoc);

		DOMSource docSource = new DOMSource(responseDoc);

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();

		transformer.transform(docSource, outResult);

		if (sessionCreated) {
			wfs.logOut();
		}

	}

	/**
	 * A new factory and builder are made on each call; namespace awareness is what gives parsed
	 * elements the local names used for routing.
	 */
	private static DocumentBuilder getNamespaceAwareDocBuilder() throws Exception {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(true);
		// incoming requests must not pull in DTDs or external entities
		docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		docFactory.setExpandEntityReferences(false);
		return docFactory.newDocumentBuilder();
	}

	private static Document newDocument() throws Exception {
		DocumentBuilder builder = getNamespaceAwareDocBuilder();
		return builder.newDocument();
	}

	/**
	 * The code element is created empty and msg carries the exception message, so the client sees
	 * only the text of the failure.
	 */
	private Document getSwapExceptionDoc(Exception generalException) throws Exception {
		Document exceptionDoc = newDocument();
		Element swapTag = exceptionDoc.createElement("swap");
		exceptionDoc.appendChild(swapTag);

		Element exceptionTag = exceptionDoc.createElement("exception");
		swapTag.appendChild(exceptionTag);

		Element codeTag = exceptionDoc.createElement("code");
		exceptionTag.appendChild(codeTag);

		Element msgTag = exceptionDoc.createElement("msg");
		msgTag.appendChild(exceptionDoc.createTextNode(generalException.getMessage()));
		exceptionTag.appendChild(msgTag);
		return exceptionDoc;
	}

	/**
	 * A credential problem gives 401 with a Basic challenge whatever the format; otherwise SOAP
	 * requests get 500 and swap requests keep the container's default status. An exception raised
	 * here is printed to standard output and thrown, replacing the one that led here.
	 */
	private void sendExceptionResponse(Exception generalException) throws Exception {
		try {
			if (includeChallenge) {
				response.setHeader("WWW-Authenticate", "Basic");
				response.setStatus(401);
			} else if (!swapRequest) {
				// a SOAP fault goes with HTTP status 500
				response.setStatus(500);
			}

			Document exceptionDoc = null;
			if (swapRequest) {
				exceptionDoc = getSwapExceptionDoc(generalException);
			} else {
				exceptionDoc = AsapUtils.getSoapFaultDoc(generalException, log);
			}

			sendResponse(exceptionDoc);

		} catch (Exception e) {
			System.out.println("Exception caught in sendSwapExceptionResult: " + e);
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Looks up the instance from the "pid" parameter and echoes the request's header keys before
	 * filling the GetProperties response.
	 */
	private Document handleAsapGetInstProps(Element requestRoot) throws Exception {
		Document doc = newDocument();
		ProcessInstance pi = getProcessInstance();
		Element bodyTag = makeResponseSkeleton(doc, requestRoot);

		Element getPropertiesRsTag = doc.createElementNS(asapUri, asapPrefix + "GetPropertiesRs");
		bodyTag.appendChild(getPropertiesRsTag);

		doGetInstProps(pi, getPropertiesRsTag, doc);

		return doc;

	}

	/**
	 * With no request envelope to echo, the instance URI is used as the response sender key and no
	 * receiver key or request id is written.
	 */
	private Document handleInstanceGet() throws Exception {
		Document doc = newDocument();
		ProcessInstance pi = getProcessInstance();
		Element bodyTag = makeHeader(doc, pi.getProcessURI(), null, null);

		Element getPropertiesRsTag = doc.createElementNS(asapUri, asapPrefix + "GetPropertiesRs");
		bodyTag.appendChild(getPropertiesRsTag);

		doGetInstProps(pi, getPropertiesRsTag, doc);

		return doc;

	}

	/**
	 * Fills propsElement with the instance properties in a fixed order: key, state, name, subject,
	 * description, factory key, observers, context and result data, and history.
	 * handleAsapGetInstProps, handleInstanceGet and handleAsapSetInstProps all share it, so a
	 * change here changes all three responses.
	 */
	private void doGetInstProps(ProcessInstance pi, Element propsElement, Document doc) throws Exception {

		Element keyTag = doc.createElement(asapPrefix + "Key");
		keyTag.appendChild(doc.createTextNode(pi.getProcessURI()));
		propsElement.appendChild(keyTag);

		Element stateTag = doc.createElement(asapPrefix + "State");
		stateTag.appendChild(doc.createTextNode(convertToAsapState(pi.getState())));
		propsElement.appendChild(stateTag);

		Element nameTag = doc.createElement(asapPrefix + "Name");
		nameTag.appendChild(doc.createTextNode(pi.getName()));
		propsElement.appendChild(nameTag);

		Element subjectTag = doc.createElement(asapPrefix + "Subject");
		subjectTag.appendChild(doc.createTextNode(pi.getTitle()));
		propsElement.appendChild(subjectTag);

		Element descriptionTag = doc.createElement(asapPrefix + "Description");
		descriptionTag.appendChild(doc.createTextNode(pi.getDescription()));
		propsElement.appendChild(descriptionTag);

		Plan plan = pi.getPlan();
		Element factoryKeyTag = doc.createElement(asapPrefix + "FactoryKey");
		factoryKeyTag.appendChild(doc.createTextNode(plan.getPlanURI()));
		propsElement.appendChild(factoryKeyTag);

		Element observersTag = doc.createElement(asapPrefix + "Observers");
		propsElement.appendChild(observersTag);

		// The parent process URI holds a comma separated list in which each observer carries a
		// protocol prefix; only "asap:" entries are listed, with the prefix cut off, so
		// "asap:obs1,swap:obs2" yields one ObserverKey "obs1".
		StringTokenizer st = new StringTokenizer(pi.getParentProcessURI(), ",");
		while (st.hasMoreTokens()) {
			String uri = st.nextToken();
			if (uri.startsWith("asap:")) {
				Element observerKeyTag = doc.createElement(asapPrefix + "ObserverKey");
				observerKeyTag.appendChild(doc.createTextNode(uri.substring("asap:".length())));
				observersTag.appendChild(observerKeyTag);
			}

		}

		// Context Data
		String cdsUri = getContextDataSchemaUri(plan.getId());
		Element contextDataTag = doc.createElement(asapPrefix + "ContextData");
		contextDataTag.setAttribute(iflowNSattr, cdsUri);
		propsElement.appendChild(contextDataTag);

		// Result Data in advance
		String rdsUri = getResultDataSchemaUri(plan.getId());
		Element resultDataTag = doc.createElement(asapPrefix + "ResultData");
		resultDataTag.setAttribute(iflowNSattr, rdsUri);
		propsElement.appendChild(resultDataTag);

		// The loop walks the plan's data item references and reads each value from the instance,
		// so every declared item appears even when its value was never set by a request.
		DataItemRef[] planDataItems = plan.getDataItemRefs();
		for (int i = 0; i < planDataItems.length; i++) {
			String dataItemName = planDataItems[i].getName();
			DataItem di = pi.getDataItem(dataItemName);
			String dataItemValue = di.getValue();

			// DATE values are converted into xsd date form so that they match the xsd:date type
			// given in the published schema.
			if (di.getType().equals("DATE")) {
				dataItemValue = AsapUtils.convIflowDateToXsdDate(dataItemValue);
			}

			String sanitizedUdaName = UdaNameSanitizer.getSanitizedString(dataItemName);
			Element diTag = doc.createElement(iflowNSPrefix + sanitizedUdaName);
			diTag.appendChild(doc.createTextNode(dataItemValue));
			resultDataTag.appendChild(diTag);

			// A second element is built for ContextData because one DOM node can have only one
			// parent, so both sections carry their own copy of each value.
			Element diTag2 = doc.createElement(iflowNSPrefix + sanitizedUdaName);
			diTag2.appendChild(doc.createTextNode(dataItemValue));
			contextDataTag.appendChild(diTag2);
		}

		// History
		Element historyTag = doc.createElement(asapPrefix + "History");
		propsElement.appendChild(historyTag);

		// The code below reads field 31 as a Long time stamp and field 32 as an event type string;
		// field 30 is requested but not read in this method.
		int[] processHistoryFields = { 30, 31, 32 };
		IflowEnumeration sElements = pi.getHistory(processHistoryFields);

		long highValue = Long.MAX_VALUE;
		// Only one batch is read, so the History lists at most what this single call returns; when
		// it is null or empty the History element stays empty and the method returns early.
		Hashtable[] historyElements = sElements.getPreviousBatch(highValue, 25);

		if (historyElements == null || historyElements.length == 0) {
			return;
		}

		for (int i = 0; i < historyElements.length; i++) {
			Hashtable historyData = historyElements[i];
			Integer timeStampKey = new Integer(31);
			Long timeRepresentationInLong = (Long) historyData.get(timeStampKey);
			String xsdTimestamp = AsapUtils.convIflowTimeStampToXsd(timeRepresentationInLong);

			Integer eventTypeKey = new Integer(32);
			String eventType = (String) historyData.get(eventTypeKey);

			boolean record = false;
			String oldState = "";
			String newState = "";
			String asapEventType = "";
			String sourceKey = "";

			// Only two kinds of history entry become events: "__ProcessCreated" is reported as
			// InstanceCreated with the plan URI as source, and any type beginning with "__Close"
			// as a StateChanged to closed.completed with the instance URI as source; every other
			// entry is skipped.
			if (eventType.equals("__ProcessCreated")) {
				// instance created
				oldState = "open.notrunning";
				newState = "open.running";
				asapEventType = "InstanceCreated";
				sourceKey = plan.getPlanURI();
				record = true;
			}
			if (eventType.startsWith("__Close")) {
				// instance completed
				oldState = "open.running";
				newState = "closed.completed";
				asapEventType = "StateChanged";
				sourceKey = pi.getProcessURI();
				record = true;
			}

			if (record) {
				Element eventTag = doc.createElement(asapPrefix + "Event");
				historyTag.appendChild(eventTag);

				Element timeTag = doc.createElement(asapPrefix + "Time");
				timeTag.appendChild(doc.createTextNode(xsdTimestamp));
				eventTag.appendChild(timeTag);

				Element eventTypeTag = doc.createElement(asapPrefix + "EventType");
				eventTypeTag.appendChild(doc.createTextNode(asapEventType));
				eventTag.appendChild(eventTypeTag);

				Element sourceKeyTag = doc.createElement(asapPrefix + "SourceKey");
				sourceKeyTag.appendChild(doc.createTextNode(sourceKey));
				eventTag.appendChild(sourceKeyTag);

				Element detailsTag = doc.createElement(asapPrefix + "Details");
				eventTag.appendChild(detailsTag);

				Element oldStateTag = doc.createElement(asapPrefix + "OldState");
				oldStateTag.appendChild(doc.createTextNode(oldState));
				eventTag.appendChild(oldStateTag);

				Element newStateTag = doc.createElement(asapPrefix + "NewState");
				newStateTag.appendChild(doc.createTextNode(newState));
				eventTag.appendChild(newStateTag);
			}
		}

	}

	/**
	 * The observer key is the full request URL followed by "?" and the query string, so the same
	 * URL that reached this observer is handed back as its identity.
	 */
	private Document handleAsapGetObsProps(Element requestRoot) throws Exception {
		Document doc = newDocument();

		// get whole URL
		StringBuffer requestUri = HttpUtils.getRequestURL(request);
		requestUri.append("?");
		requestUri.append(request.getQueryString());

		String uri = requestUri.toString();

		Element bodyTag = null;
		if (requestRoot != null) {
			bodyTag = makeResponseSkeleton(doc, requestRoot);
		} else {
			bodyTag = makeHeader(doc, uri, null, null);
		}

		Element getPropertiesRsTag = doc.createElementNS(asapUri, asapPrefix + "GetPropertiesRs");
		bodyTag.appendChild(getPropertiesRsTag);

		Element keyTag = doc.createElement(asapPrefix + "Key");
		keyTag.appendChild(doc.createTextNode(uri));
		getPropertiesRsTag.appendChild(keyTag);

		return doc;

	}

	/**
	 * Only acknowledges the notification; the body of the request is not read and nothing on the
	 * server changes.
	 */
	private Document handleAsapStateChanged(Element requestRoot) throws Exception {
		Document doc = newDocument();
		Element bodyTag = makeResponseSkeleton(doc, requestRoot);

		// the return value is just success
		Element stateChangedRsTag = doc.createElementNS(asapUri, asapPrefix + "StateChangedRs");
		bodyTag.appendChild(stateChangedRsTag);

		return doc;
	}

	/**
	 * Replaces subject, description, priority and data values of the instance from the request's
	 * Subject, Description, Priority and Data children, and answers with the instance properties
	 * as read after the commit.
	 */
	private Document handleAsapSetInstProps(Element requestRoot) throws Exception {
		Document doc = newDocument();
		Element bodyTag = makeResponseSkeleton(doc, requestRoot);
		Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
		Element methodElement = AsapUtils.getFirstChildElement(bodyElement);

		// process the input data
		String subject = AsapUtils.getChildTagValue(methodElement, "Subject");
		String description = AsapUtils.getChildTagValue(methodElement, "Description");
		// Priority is parsed with Integer.parseInt further down, so a missing or non-numeric
		// Priority throws before anything is changed and the client receives a SOAP fault.
		String priority = AsapUtils.getChildTagValue(methodElement, "Priority");

		Properties dataItemProperties = new Properties();
		// Every element child of Data is taken, named by its local name; values are stored as
		// sent, with no date conversion and no check that the instance has such a data item.
		Element contextDataElement = AsapUtils.getNamedChildElement(methodElement, "Data");
		NodeList dataItemNodeList = contextDataElement.getChildNodes();
		int numDataItems = dataItemNodeList.getLength();
		for (int i = 0; i < numDataItems; i++) {
			Node dataItemNode = dataItemNodeList.item(i);
			if (dataItemNode.getNodeType() == Node.ELEMENT_NODE) {
				String dataItemName = dataItemNode.getLocalName();
				String dataItemValue = AsapUtils.getTagValue(dataItemNode);
				dataItemProperties.put(dataItemName, dataItemValue);
			}
		}

		// update the instance
		ProcessInstance pi = getProcessInstance();
		// All changes go between startStructuralEdit and commitStructuralEdit so that they are
		// committed together.
		pi.startStructuralEdit();
		pi.setTitle(subject);
		pi.setDescription(description);
		pi.setPriority(Integer.parseInt(priority));
		pi.setDataItemValues(dataItemProperties);
		pi.commitStructuralEdit();

		// return the updated instance
		Element setPropertiesRsTag = doc.createElementNS(asapUri, asapPrefix + "SetPropertiesRs");
		bodyTag.appendChild(setPropertiesRsTag);
		// Reading the properties again after the commit makes the response show the values as the
		// instance now holds them.
		doGetInstProps(pi, setPropertiesRsTag, doc);

		return doc;

	}

	/**
	 * Applies only the transitions listed here; any other pair of requested and current state
	 * leaves the instance as it is, and the response reports whatever state the instance then has.
	 * For example "closed.completed" converts to 8, matches no branch, and the current state is
	 * returned unchanged.
	 */
	private Document handleAsapChangeState(Element requestRoot) throws Exception {
		Document doc = newDocument();
		Element bodyTag = makeResponseSkeleton(doc, requestRoot);
		Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
		Element methodElement = AsapUtils.getFirstChildElement(bodyElement);
		String asapState = AsapUtils.getChildTagValue(methodElement, "State");
		// "closed.abnormalCompleted.terminated" converts to 11 as well, so a terminate request
		// aborts the instance just like an abort request.
		int requestedState = convertFromAsapState(asapState);

		ProcessInstance pi = getProcessInstance();
		int currentState = pi.getState();

		// 3 = not running, 7 = running, 11 = aborted, 12 = suspended
		if (requestedState == 7) {
			if (currentState == 3) {
				pi.start();

			} else if (currentState == 12) {
				pi.resume();
			}

		} else if (requestedState == 11) {
			if (currentState == 3 || currentState == 7
					|| currentState == 12) {
				pi.abort();
			}

		} else if (requestedState == 12) {
			if (currentState == 7) {
				pi.suspend();
			}
		}

		Element changeStateRsTag = doc.createElementNS(asapUri, asapPrefix + "ChangeStateRs");
		bodyTag.appendChild(changeStateRsTag);

		Element stateTag = doc.createElement(asapPrefix + "State");
		stateTag.appendChild(doc.createTextNode(convertToAsapState(pi.getState())));
		changeStateRsTag.appendChild(stateTag);

		return doc;

	}

	/**
	 * The observer key is stored with the ASAP protocol marker; handleAsapCreateProcInst stores
	 * its observer the same way through the "asap:" prefix, and doGetInstProps lists observers
	 * that carry that prefix.
	 */
	private Document handleAsapSubscribe(Element requestRoot) throws Exception {
		Document doc = newDocument();
		Element bodyTag = makeResponseSkeleton(doc, requestRoot);

		// get the observer key from the input data
		Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
		Element methodElement = AsapUtils.getFirstChildElement(bodyElement);
		String observer = AsapUtils.getChildTagValue(methodElement, "ObserverKey");

		// add the observer to the observer list of this process instance
		ProcessInstance pi = getProcessInstance();
		pi.startStructuralEdit();
		pi.addObserver(observer, WFObjectFactory.PROTOCOL_ASAP);

		pi.commitStructuralEdit();

		// return the "subscribe" response only
		Element subscribeRsTag = doc.createElementNS(asapUri, asapPrefix + "SubscribeRs");
		bodyTag.appendChild(subscribeRsTag);

		return doc;

	}

	/**
	 * Mirrors handleAsapSubscribe: the same ObserverKey child is read and removed inside its own
	 * structural edit, and only an empty UnsubscribeRs is returned.
	 */
	private Document handleAsapUnsubscribe(Element requestRoot) throws Exception {
		Document doc = newDocument();
		Element bodyTag = makeResponseSkeleton(doc, requestRoot);

		// get the observer key from the input data
		Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
		Element methodElement = AsapUtils.getFirstChildElement(bodyElement);
		String observer = AsapUtils.getChildTagValue(methodElement, "ObserverKey");

		// remove the observer from the observer list of this process instance
		ProcessInstance pi = getProcessInstance();
		pi.startStructuralEdit();
		pi.removeObserver(observer, WFObjectFactory.PROTOCOL_ASAP);

		pi.commitStructuralEdit();

		// return the "unsubscribe" response only
		Element unsubscribeRsTag = doc.createElementNS(asapUri, asapPrefix + "UnsubscribeRs");
		bodyTag.appendChild(unsubscribeRsTag);

		return doc;

	}

	/**
	 * Lists the instances of the plan named by the planName and ver parameters; getPlanId has no
	 * fallback, so an unknown or unavailable version fails the request.
	 */
	private Document handleAsapListInstances(Element requestRoot) throws Exception {
		Document doc = newDocument();
		Element bodyTag = makeResponseSkeleton(doc, requestRoot);
		Element listInstancesRsTag = doc.createElementNS(asapUri, asapPrefix + "ListInstancesRs");
		bodyTag.appendChild(listInstancesRsTag);

		long planId = getPlanId();
		WFObjectList wfol = WFObjectFactory.getWFObjectList(wfs);

		// only instances of this plan
		wfol.addFilter(0, "=", "'" + planId + "'");

		Object[] listElements = null;
		wfol.openBatchedList(0);
		// Batches of up to 1000 are read until getNextBatch returns null, and all of them go into
		// one response.
		while ((listElements = wfol.getNextBatch(1000)) != null) {
			for (int i = 0; i < listElements.length; i++) {
				ProcessInstance pi = (ProcessInstance) listElements[i];

				Element instanceTag = doc.createElement(asapPrefix + "Instance");
				listInstancesRsTag.appendChild(instanceTag);

				Element instanceKeyTag = doc.createElement(asapPrefix + "InstanceKey");
				instanceKeyTag.appendChild(doc.createTextNode(pi.getProcessURI()));
				instanceTag.appendChild(instanceKeyTag);

				Element nameTag = doc.createElement(asapPrefix + "Name");
				nameTag.appendChild(doc.createTextNode(pi.getName()));
				instanceTag.appendChild(nameTag);

				Element subjectTag = doc.createElement(asapPrefix + "Subject");
				subjectTag.appendChild(doc.createTextNode(pi.getTitle()));
				instanceTag.appendChild(subjectTag);

				Element priorityTag = doc.createElement(asapPrefix + "Priority");
				priorityTag.appendChild(doc.createTextNode(String.valueOf(pi.getPriority())));
				instanceTag.appendChild(priorityTag);
			}
		}

		return doc;
	}

	/**
	 * Builds one xsd:element per data item with minOccurs 0, a sanitized name and the mapped xsd
	 * type; the same sequence feeds the context schema, the result schema and the plan WSDL, and
	 * one unknown type makes all three fail.
	 */
	private static Element getDataItemsInSequenceTag(Document doc, DataItemRef[] dis) throws Exception {
		Element contextSequenceTag = doc.createElement(schemaDefPrefix + "sequence");

		String diType = "";
		for (int i = 0; i < dis.length; i++) {
			Element dataItemElemTag = doc.createElement(schemaDefPrefix + "element");

			String sanitizedUdaName = UdaNameSanitizer.getSanitizedString(dis[i].getName());
			dataItemElemTag.setAttribute("name", sanitizedUdaName);
			dataItemElemTag.setAttribute("minOccurs", "0");

			diType = convertTypeIflowToXsd(dis[i].getType());
			dataItemElemTag.setAttribute("type", diType);

			contextSequenceTag.appendChild(dataItemElemTag);
		}

		return contextSequenceTag;

	}

	/**
	 * Uses getPlanIdForCreateInst, so a ver parameter that cannot be used falls back to the plan
	 * name, matching the plan that a create request would use.
	 */
	private Document handleAsapGetFactProps(Element requestRoot) throws Exception {
		Document doc = newDocument();
		Element bodyTag = makeResponseSkeleton(doc, requestRoot);
		long planId = getPlanIdForCreateInst();
		Plan plan = WFObjectFactory.getPlan(planId, wfs);

		DataItemRef[] dataItems = plan.getDataItemRefs();

		Element getPropertiesRsTag = doc.createElementNS(asapUri, asapPrefix + "GetPropertiesRs");
		bodyTag.appendChild(getPropertiesRsTag);

		Element keyTag = doc.createElement(asapPrefix + "Key");
		keyTag.appendChild(doc.createTextNode(plan.getPlanURI()));
		getPropertiesRsTag.appendChild(keyTag);

		String planName = plan.getName();
		Element nameTag = doc.createElement(asapPrefix + "Name");
		nameTag.appendChild(doc.createTextNode(planName));
		getPropertiesRsTag.appendChild(nameTag);

		Element subjectTag = doc.createElement(asapPrefix + "Subject");
		subjectTag.appendChild(doc.createTextNode(plan.getTitle()));
		getPropertiesRsTag.appendChild(subjectTag);

		Element descriptionTag = doc.createElement(asapPrefix + "Description");
		descriptionTag.appendChild(doc.createTextNode(plan.getDesc()));
		getPropertiesRsTag.appendChild(descriptionTag);

		// Context Data Schema
		Element contextDataSchemaTag = doc.createElement(asapPrefix + "ContextDataSchema");
		getPropertiesRsTag.appendChild(contextDataSchemaTag);

		Element schemaTag = doGetContextSchema(doc, dataItems, planId);
		contextDataSchemaTag.appendChild(schemaTag);

		// ResultData Schema
		Element resultDataSchemaTag = doc.createElement(asapPrefix + "ResultDataSchema");
		getPropertiesRsTag.appendChild(resultDataSchemaTag);

		Element schemaTag2 = doGetResultSchema(doc, dataItems, planId);
		resultDataSchemaTag.appendChild(schemaTag2);

		// "P120D" is an xsd duration of 120 days; it is written as a constant and not taken from
		// the plan.
		Element expirationTag = doc.createElement(asapPrefix + "Expiration");
		expirationTag.appendChild(doc.createTextNode("P120D"));
		getPropertiesRsTag.appendChild(expirationTag);

		return doc;
	}

	/**
	 * The swap subject becomes the instance name, and no title is passed; the observer is stored
	 * with a "swap:" prefix so doGetInstProps does not list it as an ASAP observer.
	 */
	private Document handleSwapCreateProcInst(Element requestRoot) throws Exception {
		// process input data into appropriate variables
		String name = AsapUtils.getChildTagValue(requestRoot, "subject");
		String description = AsapUtils.getChildTagValue(requestRoot, "description");
		String parentProcessURI = AsapUtils.getChildTagValue(requestRoot, "observer");
		if (parentProcessURI != null && !parentProcessURI.equals("")) {
			parentProcessURI = "swap:" + parentProcessURI;
		}
		Properties dataItemProperties = new Properties();
		// Unlike the ASAP create, empty values are kept here and passed on as empty strings.
		Element contextDataElement = AsapUtils.getNamedChildElement(requestRoot, "contextData");
		NodeList dataItemNodeList = contextDataElement.getChildNodes();
		int numDataItems = dataItemNodeList.getLength();
		for (int i = 0; i < numDataItems; i++) {
			Node dataItemNode = dataItemNodeList.item(i);
			if (dataItemNode.getNodeType() == Node.ELEMENT_NODE) {
				String dataItemName = dataItemNode.getLocalName();
				String dataItemValue = AsapUtils.getTagValue(dataItemNode);
				dataItemProperties.put(dataItemName, dataItemValue);
			}
		}

		// custom attributes get added as uda '_custom[number]'
		String customAttributeValue = AsapUtils.getChildTagValue(requestRoot, "custom1");
		if (customAttributeValue != null && !customAttributeValue.equals("")) {
			dataItemProperties.put("_custom1", customAttributeValue);
		}
		customAttributeValue = AsapUtils.getChildTagValue(requestRoot, "custom2");
		if (customAttributeValue != null && !customAttributeValue.equals("")) {
			dataItemProperties.put("_custom2", customAttributeValue);
		}
		customAttributeValue = AsapUtils.getChildTagValue(requestRoot, "custom3");
		if (customAttributeValue != null && !customAttributeValue.equals("")) {
			dataItemProperties.put("_custom3", customAttributeValue);
		}
		customAttributeValue = AsapUtils.getChildTagValue(requestRoot, "custom4");
		if (customAttributeValue != null && !customAttributeValue.equals("")) {
			dataItemProperties.put("_custom4", customAttributeValue);
		}
		customAttributeValue = AsapUtils.getChildTagValue(requestRoot, "custom5");
		if (customAttributeValue != null && !customAttributeValue.equals("")) {
			dataItemProperties.put("_custom5", customAttributeValue);
		}
		String globalKeyValue = AsapUtils.getChildTagValue(requestRoot, "globalKey");
		if (globalKeyValue != null && !globalKeyValue.equals("")) {
			dataItemProperties.put("_globalKey", globalKeyValue);
		}

		// create the new process instance
		ProcessInstance pi = doCreateProcInst(name, null, description, parentProcessURI, dataItemProperties,
				2);

		DocumentBuilder builder = getNamespaceAwareDocBuilder();
		Document doc = builder.newDocument();
		Element swapTag = doc.createElement("swap");
		doc.appendChild(swapTag);

		Element keyTag = doc.createElement("key");
		keyTag.appendChild(doc.createTextNode(pi.getProcessURI()));
		swapTag.appendChild(keyTag);

		return doc;
	}

	/**
	 * Reads Name, Subject, Description, ObserverKey and ContextData from the first element in Body
	 * and answers with the new instance's key.
	 */
	private Document handleAsapCreateProcInst(Element requestRoot) throws Exception {
		Document doc = newDocument();
		Element bodyTag = makeResponseSkeleton(doc, requestRoot);

		// get everything from the input message.
		Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
		Element methodElement = AsapUtils.getFirstChildElement(bodyElement);
		String name = AsapUtils.getChildTagValue(methodElement, "Name");
		String subject = AsapUtils.getChildTagValue(methodElement, "Subject");
		String description = AsapUtils.getChildTagValue(methodElement, "Description");
		String parentProcessURI = AsapUtils.getChildTagValue(methodElement, "ObserverKey");
		// The "asap:" prefix marks the observer for doGetInstProps, which lists only observers
		// carrying it.
		if (parentProcessURI != null && !parentProcessURI.equals("")) {
			parentProcessURI = "asap:" + parentProcessURI;
		}
		Properties dataItemProperties = new Properties();
		Element contextDataElement = AsapUtils.getNamedChildElement(methodElement, "ContextData");

		NodeList dataItemNodeList = contextDataElement.getChildNodes();
		int numDataItems = dataItemNodeList.getLength();
		for (int i = 0; i < numDataItems; i++) {
			Node dataItemNode = dataItemNodeList.item(i);
			if (dataItemNode.getNodeType() == Node.ELEMENT_NODE) {
				String dataItemName = dataItemNode.getLocalName();
				String dataItemValue = AsapUtils.getTagValue(dataItemNode);
				// Empty context data values are dropped here, so the instance keeps the plan's
				// value for that item instead of receiving an empty string.
				if (dataItemValue != null && !dataItemValue.equals("")) {
					dataItemProperties.put(dataItemName, dataItemValue);
				}
			}
		}

		// create the new process instance
		ProcessInstance pi = doCreateProcInst(name, subject, description, parentProcessURI, dataItemProperties,
				1);

		Element createInstanceRsTag = doc.createElementNS(asapUri, asapPrefix + "CreateInstanceRs");
		bodyTag.appendChild(createInstanceRsTag);

		Element instanceKeyTag = doc.createElement(asapPrefix + "InstanceKey");
		instanceKeyTag.appendChild(doc.createTextNode(pi.getProcessURI()));
		createInstanceRsTag.appendChild(instanceKeyTag);

		return doc;

	}

	/**
	 * Creates and starts an instance of the plan chosen by getPlanIdForCreateInst; null or empty
	 * name, subject, description and parent URI are skipped so the instantiator keeps its own
	 * values for them. protocol 1 is ASAP and 2 is swap, which only matters for DATE conversion.
	 */
	private ProcessInstance doCreateProcInst(String name, String subject, String description, String parentProcessURI,
			Properties dataItems, int protocol) throws Exception {
		long planId = getPlanIdForCreateInst();

		ProcessInstantiator piTor = WFObjectFactory.getProcessInstantiator(planId, wfs);
		if (name != null && !name.equals("")) {
			piTor.setName(name);
		}

		if (subject != null && !subject.equals("")) {
			piTor.setTitle(subject);
		}

		if (description != null && !description.equals("")) {
			piTor.setDescription(description);
		}

		if (parentProcessURI != null && !parentProcessURI.equals("")) {
			piTor.setParentProcessURI(parentProcessURI);
		}

		// set the data items.
		Properties piDataItems = new Properties();
		Enumeration dataItemNames = dataItems.propertyNames();
		while (dataItemNames.hasMoreElements()) {
			String dataItemName = (String) dataItemNames.nextElement();

			// if the data item is in the process instance, get it's type and
			// save the relevant values.
			// ignore if it isn't in the instance.
			if (piTor.hasDataItem(dataItemName)) {
				DataItem di = piTor.getDataItem(dataItemName);
				String dataItemValue = (String) dataItems.get(dataItemName);
				// ASAP sends dates in xsd format
				if (protocol == 1 && di.getType().equals("DATE")) {
					dataItemValue = AsapUtils.convXsdDateToIflowDate(dataItemValue);
				}

				piDataItems.put(dataItemName, dataItemValue);

			}

		}

		piTor.setDataItemValues(piDataItems);
		return piTor.startNewProcess();
	}

	/**
	 * A ver parameter is tried first; when that version is missing or not available to the user
	 * the ModelException is swallowed and the plan name lookup is used, so ver=2.1 for a plan
	 * without that version starts the first published version instead.
	 */
	private long getPlanIdForCreateInst() throws Exception {
		String planName = request.getParameter("planName");
		String version = request.getParameter("ver");

		long planId = -1;
		if (version != null && !version.equals("")) {
			try {
				return getPlanIdForNameVersion(planName, version);
			} catch (ModelException me) {
				return getPlanIdForPlanName(planName);
			}
		} else {
			return getPlanIdForPlanName(planName);
		}
	}

	/**
	 * Same lookup as getPlanIdForCreateInst without the fallback, so a bad ver parameter fails the
	 * request.
	 */
	private long getPlanId() throws Exception {
		String planName = request.getParameter("planName");
		String version = request.getParameter("ver");

		if (version != null && !version.equals("")) {
			return getPlanIdForNameVersion(planName, version);
		} else {
			return getPlanIdForPlanName(planName);
		}
	}

	/**
	 * Finds the first history entry whose version, written as major "." minor, equals the
	 * requested string exactly; major 1 and minor 3 give "1.3", so "1.03" would not match. The
	 * break leaves i on the matched entry, which the state check below relies on.
	 */
	private long getPlanIdForNameVersion(String planName, String version) throws ModelException {
		long planId = -1;

		PlanVersionHistoryElement[] planHistory = wfs.getPlanVersionHistory(planName);
		int i;
		for (i = 0; i < planHistory.length; i++) {
			String planVersion = planHistory[i].getMajorVersion() + "." + planHistory[i].getMinorVersion();
			if (planVersion.equals(version)) {
				planId = planHistory[i].getPlanId();
				break;
			}
		}

		if (planId < 0) {
			// the version doesn't exist....
			ModelException me = new ModelException(ErrorMessage.PLAN_NAME_VER_NOT_FOUND);
			me.setParam(0, planName);
			me.setParam(1, version);
			throw me;

		}

		// 1 = published, 0 = draft
		int state = planHistory[i].getState();
		if (state == 1) {
			return planId;

		} else {
			// A draft is usable only by its owner; every other case throws with the plan id, the
			// state name, the owner and the requesting user as parameters.
			String owner = planHistory[i].getOwner();
			String requestUser = wfs.getUserName();
			if (state == 0 && owner.equals(requestUser)) {
				return planId;

			} else {
				// the plan exists in the history, but isn't available.
				// report the problem.
				ModelException me = new ModelException(ErrorMessage.PRIVATE_TEMPLATE_OPERATION_FAILED);
				me.setParam(0, planId);
				me.setParam(1, ProcessDefinitionStatesEnum.from_int(state).toString());
				me.setParam(2, owner);
				me.setParam(3, requestUser);
				throw me;
			}

		}

	}

	/**
	 * Prefers the first published entry in the order the history lists them; if there is none, it
	 * takes a draft owned by the requesting user, and because that loop has no break the last such
	 * draft in the list wins.
	 */
	private long getPlanIdForPlanName(String planName) throws Exception {
		long planId = -1;
		PlanVersionHistoryElement[] planHistory = wfs.getPlanVersionHistory(planName);
		for (int i = 0; i < planHistory.length; i++) {
			// just take the first published one
			if (planHistory[i].getState() == 1)
			{
				planId = planHistory[i].getPlanId();
				break;
			}
		}

		String requestUser = wfs.getUserName();
		if (planId < 0) {
			for (int i = 0; i < planHistory.length; i++) {
				// otherwise take a draft owned by the requesting user
				if (planHistory[i].getState() == 0 && requestUser.equals(planHistory[i].getOwner()))
				{
					planId = planHistory[i].getPlanId();
				}
			}
		}

		if (planId < 0) {
			ModelException me = new ModelException(ErrorMessage.PUBLISHED_DRAFT_PLAN_NOT_FOUND);
			me.setParam(0, requestUser);
			me.setParam(1, planName);
			throw me;
		}
		return planId;
	}

	/**
	 * Completes the node named by the "pid" and "aid" parameters with the ResultData values; a
	 * missing ResultData completes it with no data and an empty option.
	 */
	private Document handleAsapComplete(Element requestRoot) throws Exception {
		Document doc = newDocument();
		Element bodyTag = makeResponseSkeleton(doc, requestRoot);

		// complete the node instance with the result data
		Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
		Element methodElement = AsapUtils.getNamedChildElement(bodyElement, "CompletedRq");
		Element resultDataElement = AsapUtils.getNamedChildElement(methodElement, "ResultData");

		Properties dataItemProperties = new Properties();
		String option = "";
		if (resultDataElement != null) {
			NodeList dataItemNodeList = resultDataElement.getChildNodes();
			int numDataItems = dataItemNodeList.getLength();
			for (int i = 0; i < numDataItems; i++) {
				Node dataItemNode = dataItemNodeList.item(i);
				if (dataItemNode.getNodeType() == Node.ELEMENT_NODE) {
					String dataItemName = dataItemNode.getLocalName();
					String dataItemValue = AsapUtils.getTagValue(dataItemNode);
					// "_Option" is taken out as the completion option instead of a data item; it
					// is the extra element that doGetResultSchema adds to the result schema.
					if (dataItemName.equals("_Option")) {
						option = dataItemValue;
					} else {
						dataItemProperties.put(dataItemName, dataItemValue);
					}
				}
			}
		}

		// do the node completion
		doComplete(option, dataItemProperties);

		Element completeRsTag = doc.createElementNS(asapUri, asapPrefix + "CompletedRs");
		bodyTag.appendChild(completeRsTag);

		return doc;

	}

	/**
	 * The option comes from the "option" element and result values from the element children of
	 * resultData; the reply is an empty swap element.
	 */
	private Document handleSwapComplete(Element requestRoot) throws Exception {
		// process input data into appropriate variables
		String option = AsapUtils.getChildTagValue(requestRoot, "option");
		Properties dataItemProperties = new Properties();
		Element resultDataElement = AsapUtils.getNamedChildElement(requestRoot, "resultData");
		if (resultDataElement != null) {
			Element[] dataItemNodeList = AsapUtils.getAllChildElements(resultDataElement);
			int numDataItems = dataItemNodeList.length;
			for (int i = 0; i < numDataItems; i++) {
				Element dataItemNode = dataItemNodeList[i];
				String dataItemName = dataItemNode.getLocalName();
				String dataItemValue = AsapUtils.getTagValue(dataItemNode);
				dataItemProperties.put(dataItemName, dataItemValue);
			}
		}
		Element processInfoElement = AsapUtils.getNamedChildElement(requestRoot, "processInfo");

		// Custom attributes are read from processInfo here, not from the root as in
		// handleSwapCreateProcInst, and only non-empty values are kept.
		if (processInfoElement != null) {
			// custom attributes get added as uda '_custom[number]'
			String customAttributeValue = AsapUtils.getChildTagValue(processInfoElement, "custom1");
			if (customAttributeValue != null && !customAttributeValue.equals("")) {
				dataItemProperties.put("_custom1", customAttributeValue);
			}
			customAttributeValue = AsapUtils.getChildTagValue(processInfoElement, "custom2");
			if (customAttributeValue != null && !customAttributeValue.equals("")) {
				dataItemProperties.put("_custom2", customAttributeValue);
			}
			customAttributeValue = AsapUtils.getChildTagValue(processInfoElement, "custom3");
			if (customAttributeValue != null && !customAttributeValue.equals("")) {
				dataItemProperties.put("_custom3", customAttributeValue);
			}
			customAttributeValue = AsapUtils.getChildTagValue(processInfoElement, "custom4");
			if (customAttributeValue != null && !customAttributeValue.equals("")) {
				dataItemProperties.put("_custom4", customAttributeValue);
			}
			customAttributeValue = AsapUtils.getChildTagValue(processInfoElement, "custom5");
			if (customAttributeValue != null && !customAttributeValue.equals("")) {
				dataItemProperties.put("_custom5", customAttributeValue);
			}

		}

		// do the node completion
		doComplete(option, dataItemProperties);

		Document doc = newDocument();
		Element swapTag = doc.createElement("swap");
		doc.appendChild(swapTag);

		return doc;
	}

	/**
	 * Parses "pid" and "aid" with new Long, so a missing or non-numeric parameter throws
	 * NumberFormatException before anything is completed.
	 */
	private void doComplete(String option, Properties dataItemProperties) throws Exception {
		procId = request.getParameter("pid");
		actInstId = request.getParameter("aid");

		long processInstanceId = new Long(procId).longValue();
		long activityInstanceId = new Long(actInstId).longValue();
		ProcessInstance procInst = WFObjectFactory.getProcessInstance(processInstanceId, wfs);

		NodeInstance nodeInst = procInst.getNodeInstance(activityInstanceId);

		Properties piDataItems = new Properties();
		Enumeration dataItemNames = dataItemProperties.propertyNames();
		while (dataItemNames.hasMoreElements()) {
			String dataItemName = (String) dataItemNames.nextElement();

			// custom attributes '_custom1' to '_custom5' are only passed on
			// if the instance has such a data item
			if (dataItemName.equals("_custom1") || dataItemName.equals("_custom2") || dataItemName.equals("_custom3")
					|| dataItemName.equals("_custom4") || dataItemName.equals("_custom5")) {
				if (procInst.hasDataItem(dataItemName)) {
					piDataItems.put(dataItemName, (String) dataItemProperties.get(dataItemName));
				}
			} else {
				piDataItems.put(dataItemName, (String) dataItemProperties.get(dataItemName));
			}
		}

		((NodeInstanceImpl) nodeInst).subProcessCompleted(option, piDataItems);

	}

	/**
	 * Reads the instance from the "pid" parameter and also stores it in procId; a missing or
	 * non-numeric pid throws NumberFormatException.
	 */
	private ProcessInstance getProcessInstance() throws Exception {
		procId = request.getParameter("pid");

		long processInstanceId = new Long(procId).longValue();
		return WFObjectFactory.getProcessInstance(processInstanceId, wfs);

	}

	/**
	 * Sets wfs for the current request, reusing the HTTP session's BPMSession when one is present
	 * and otherwise logging in with credentials chosen by protocol and the conf file. Any failure,
	 * including the credential checks below, is rethrown wrapped as
	 * AUTHENTICATION_FAILED_ASAP_SWAP.
	 */
	private void ensureLoggedIn(int protocol) throws Exception {
		try {

			// reuse the BPMSession of a single sign on session if there is one
			BPMSession bps = null;
			wfs = null;
			Object obj = session.getAttribute("BPMSession");
			// A reused session leaves sessionCreated false, so sendResponse does not log it out.
			if (obj != null && obj instanceof BPMSession) {
				bps = (BPMSession) obj;
				wfs = ((BPMSessionImpl) bps)._wfs;
			}

			if (bps == null) {
				String filePath = getFilePath(servletContext, "Taskmanager.conf");
				props = new Properties();
				BufferedReader in = new BufferedReader(new FileReader(filePath));
				try {
				String line = null;
				for (line = in.readLine(); line != null; line = in.readLine()) {
					int pos = line.indexOf("=");

					// A line is used only when it contains "=" and no "#" anywhere; it is split at
					// the first "=" and both parts trimmed, so "HostName = srv" gives HostName
					// "srv", while "Url=a#b" is skipped entirely.
					if ((line.indexOf("#") == -1) && (pos != -1)) {
						String name = line.substring(0, pos);
						String value = line.substring(pos + 1);
						props.setProperty(name.trim(), value.trim());
					}

				}

				} finally {
					in.close();
				}

				hostName = props.getProperty("HostName");
				String servletName = hostName + "Flow";
				// A missing ASAPAuthEnabled counts as "true", so credentials are required unless
				// the conf file turns them off.
				String authEnabled = props.getProperty("ASAPAuthEnabled", "true");

				// The default user applies only when protocol is not 2 and either protocol is not
				// 1 or authentication is off: protocol 1 with ASAPAuthEnabled=false uses
				// DefaultASAPUser, protocol 1 with it missing requires credentials, and protocol 2
				// always does.
				if (protocol != 2
						&& (protocol != 1 || !authEnabled.equals("true"))) {
					userName = props.getProperty("DefaultASAPUser");
					passwd = props.getProperty("DefaultASAPPassword");
					if (userName == null || userName.length() == 0) {
						// required userName is not specified in conf file
						throw new ModelInternalException(ErrorMessage.DEFAULT_ASAP_USERPASS_NOT_FOUND);
					}
				} else {// SWAP, or ASAP with ASAPAuthEnabled=true or nothing
					String auth = request.getHeader("Authorization");
					if (auth == null || auth.equals("")) {
						// the username and password may be specified as URL
						// parameters... check them
						userName = request.getParameter("u");
						passwd = request.getParameter("p");
						if (userName == null || userName.equals("") || passwd == null || passwd.equals("")) {
							// username or password missing
							includeChallenge = true;
							throw new ModelInternalException(ErrorMessage.AUTHORIZATION_HEADER_NOT_FOUND);
						}

					} else {
						// The text after "Basic " is decoded with the MIME Base64 decoder and
						// split on ":" into exactly two tokens; StringTokenizer drops empty
						// tokens, so "user:" gives one token and is rejected, and a password
						// containing ":" gives three and is rejected too.
						String encodedUserPass = auth.substring(auth.indexOf("Basic ") + "Basic ".length());
						Base64.Decoder decoder = Base64.getMimeDecoder();
						String decodedUserPass = new String(decoder.decode(encodedUserPass));
						StringTokenizer st = new StringTokenizer(decodedUserPass, ":");
						int numTokens = st.countTokens();
						if (numTokens != 2) {
							// Authorization header format invalid
							includeChallenge = true;
							throw new ModelInternalException(ErrorMessage.INVALID_USERPASS_IN_AUTH_HEADER);

						}
						userName = st.nextToken();
						passwd = st.nextToken();

					}

				}

				bps = BPMBase.getSession(userName, passwd, props);
				wfs = ((BPMSessionImpl) bps)._wfs;
				sessionCreated = true;

			}

		} catch (Exception e) {
			throw new ModelInternalException(ErrorMessage.AUTHENTICATION_FAILED_ASAP_SWAP, e);
		}

	}

	/**
	 * State 0 and 3 both map to open.notrunning, and any unlisted number gives the text "invalid
	 * state", which is sent to the client as is.
	 */
	private String convertToAsapState(int state) {
		switch (state) {
		case 0:
			return "open.notrunning";
		case 3:
			return "open.notrunning";
		case 7:
			return "open.running";
		case 12:
			return "open.notrunning.suspended";
		case 8:
			return "closed.completed";
		case 11:
			return "closed.abnormalCompleted.aborted";
		case 10:
			return "closed.abnormalCompleted";

		default:
			return "invalid state";
		}

	}

	/**
	 * Not a strict inverse of convertToAsapState: open.notrunning always gives 3, the terminated
	 * state also gives 11, and any unknown string gives 10.
	 */
	private int convertFromAsapState(String state) {
		if (state.equals("open.notrunning")) {
			return 3;
		}
		if (state.equals("open.running")) {
			return 7;
		}
		if (state.equals("open.notrunning.suspended")) {
			return 12;
		}
		if (state.equals("closed.completed")) {
			return 8;
		}
		if (state.equals("closed.abnormalCompleted")) {
			return 10;
		}
		if (state.equals("closed.abnormalCompleted.aborted")) {
			return 11;
		}
		if (state.equals("closed.abnormalCompleted.terminated")) {
			return 11;
		}

		return 10;

	}

	/**
	 * The schema URI is the TWFServerEMailBaseURL option followed directly by
	 * "contextData.jsp?pdid=" and the plan id, for example a base "B" and plan 42 give
	 * "BcontextData.jsp?pdid=42"; no separator is inserted.
	 */
	private String getContextDataSchemaUri(long planId) throws Exception {
		String serverName = wfs.getServerOption("TWFServerName");
		String emailbaseurl = wfs.getServerOption("TWFServerEMailBaseURL");

		return emailbaseurl + "contextData.jsp?pdid=" + planId;
	}

	/**
	 * Built like getContextDataSchemaUri with "resultData.jsp" instead, so the two schemas of one
	 * plan get different namespace URIs.
	 */
	private String getResultDataSchemaUri(long planId) throws Exception {
		String serverName = wfs.getServerOption("TWFServerName");
		String emailbaseurl = wfs.getServerOption("TWFServerEMailBaseURL");

		return emailbaseurl + "resultData.jsp?pdid=" + planId;
	}

	/**
	 * Matches the seven type names exactly and case-sensitively; any other name is logged and
	 * thrown, which fails the whole schema or WSDL being built.
	 */
	private static String convertTypeIflowToXsd(String iflowType)
			throws Exception {

		if (iflowType.equals("BOOLEAN")) {
			return "xsd:boolean";
		} else if (iflowType.equals("FLOAT")) {
			return "xsd:float";
		} else if (iflowType.equals("INTEGER")) {
			return "xsd:int";
		} else if (iflowType.equals("LONG")) {
			return "xsd:long";
		} else if (iflowType.equals("STRING")) {
			return "xsd:string";
		} else if (iflowType.equals("BIGDECIMAL")) {
			return "xsd:decimal";
		} else if (iflowType.equals("DATE")) {
			return "xsd:date";
		} else {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.UNKNOWN_DATA_REF_TYPE, "Type = "
							+ iflowType);
			log
					.println("DataItemRefImpl.convTypeModelToServer: " + sof);
			throw sof;
		}
	}
	
	/**
	 * A parameter named "wsdl" in any case, with any value, switches to the WSDL answer, so
	 * "?planName=X&WSDL" returns the plan WSDL; otherwise the factory properties are built like
	 * handleAsapGetFactProps but with no fallback when ver does not resolve.
	 */
	private Document handleFactoryGet() throws Exception{
		
		// the request may come with or without a "wsdl" parameter;
		// with it the plan WSDL is returned instead of the properties
		 
		 Enumeration params = request.getParameterNames();
		 boolean reqForWsdl= false;
		 while (params.hasMoreElements()) {
			 Object obj=( params.nextElement() );
			 String objStr = (String)obj;
			 if (objStr.equalsIgnoreCase("wsdl")){
				 reqForWsdl= true;
				 break;
			 }
		 }
		 
		 if(reqForWsdl) {
			 return handleGetPlanWsdl(); 
		 }
		 else {
			 long planId = getPlanId();
			 
				Plan plan = WFObjectFactory.getPlan(planId, wfs);
				Document doc = newDocument();
				Element bodyTag = makeHeader(doc, plan.getPlanURI(), null, null);
				
				Element getPropertiesRsTag = doc.createElementNS(asapUri, asapPrefix + "GetPropertiesRs");
				bodyTag.appendChild(getPropertiesRsTag);
				
				Element keyTag = doc.createElement(asapPrefix+"Key");
				keyTag.appendChild(doc.createTextNode(plan.getPlanURI()));
				getPropertiesRsTag.appendChild(keyTag);
				
				String planName = plan.getName();
				Element nameTag = doc.createElement(asapPrefix+"Name");
				nameTag.appendChild(doc.createTextNode(planName));
				getPropertiesRsTag.appendChild(nameTag);
				
				Element subjectTag = doc.createElement(asapPrefix+"Subject");
				subjectTag.appendChild(doc.createTextNode(plan.getTitle()));
				getPropertiesRsTag.appendChild(subjectTag);
				
				Element descriptionTag = doc.createElement(asapPrefix+"Description");
				descriptionTag.appendChild(doc.createTextNode(plan.getDesc()));
				getPropertiesRsTag.appendChild(descriptionTag);
				
				
				Element contextDataSchemaTag = doc.createElement(asapPrefix+"ContextDataSchema");
				getPropertiesRsTag.appendChild(contextDataSchemaTag);
				
				DataItemRef[] dis = plan.getDataItemRefs();
				Element schemaTag = doGetContextSchema(doc, dis, planId);
				contextDataSchemaTag.appendChild(schemaTag);
				
				Element resultDataSchemaTag = doc.createElement(asapPrefix+"ResultDataSchema");
				getPropertiesRsTag.appendChild(resultDataSchemaTag);
				
				Element schemaTag2 = doGetResultSchema(doc, dis, planId);
				resultDataSchemaTag.appendChild(schemaTag2);
				
				Element expirationTag = doc.createElement(asapPrefix+"Expiration");
				expirationTag.appendChild(doc.createTextNode("P120D"));
				getPropertiesRsTag.appendChild(expirationTag);
				
				return doc;

		 }
	}
	
	 /**
	  * A pdid parameter takes priority over planName; a pdid that is not a number throws
	  * NumberFormatException, and a pdid of -1 counts as absent. Without either,
	  * PLAN_NAME_NOT_FOUND_IN_URL is logged and thrown.
	  */
	 private Document handleGetPlanWsdl() throws Exception
	{
		 
		 long planId=-1;
		 String planName = null;
		 Enumeration params = request.getParameterNames();
		 while (params.hasMoreElements()) {
			 Object obj=( params.nextElement() );
			 String objStr = (String)obj;
			 if (objStr.equals("pdid")){
				 planId=Long.parseLong( request.getParameter("pdid"));
			 }
			 if(objStr.equals("planName")){
				 planName=request.getParameter("planName");
			 }
		 }
		 
		 if(planId==-1){
			 
			 if(planName==null || planName.equals("")) {
				 ModelException me = new ModelException(ErrorMessage.PLAN_NAME_NOT_FOUND_IN_URL);
					log.println("SwapHandler.handleGetPlanWsdl: " + me);
					throw me;
			 }
			 planId = getPlanIdForPlanName(planName);
		 }
		 
		 Plan plan = WFObjectFactory.getPlan(planId, wfs);
		
	   return getWsdlDocument(servletContext, plan);
	}
	 
	 /**
	  * Fills the procdef_wsdl_template file with the plan's URLs, name and data item sequence and
	  * parses the result into a Document. The template's lines are joined without line breaks, so
	  * the template must stay well-formed when its lines run together.
	  */
	 public static Document getWsdlDocument(ServletContext servletContext, Plan plan) throws Exception {
		 
			String planUri= plan.getPlanURI();
			// The plan URI is inserted into XML text, so "&" becomes "&amp;" first; "x?a=1&b=2"
			// gives "x?a=1&amp;b=2", and the WSDL URL becomes "x?a=1&amp;b=2&amp;wsdl".
			planUri = replace(planUri, "&", "&amp;");
			String planWsdlUri = planUri + "&amp;wsdl";
			
			String filePath = getFilePath(servletContext, "procdef_wsdl_template");
			BufferedReader in = new BufferedReader(new FileReader(filePath));
			String line = null;
			StringBuffer sb = new StringBuffer();
			for (line = in.readLine(); line != null; line = in.readLine()) {
				sb.append(line);
			}
			in.close();
			String wsdlString = sb.toString();
			wsdlString = replace(wsdlString, "--wsdl_url--", planWsdlUri);
			wsdlString = replace(wsdlString, "--plan_url--", planUri);
			
			String planName= DOMUtils.xmlEscape(plan.getName());
			
			wsdlString = replace(wsdlString, "--plan_name--", planName);
			
			Document doc = newDocument();
			Element dataSequenceTag = getDataItemsInSequenceTag(doc,plan.getDataItemRefs());
			doc.appendChild( dataSequenceTag);
			// serialize the sequence and cut off anything before it
			String dataXml= DOMUtils.convertDomToString(doc);
			int index= dataXml.indexOf("<"+ schemaDefPrefix + "sequence");
			dataXml= dataXml.substring(index);
			wsdlString = replace(wsdlString, "--plan_data--", dataXml);
			doc= DOMUtils.convertStringToDocument(wsdlString);
			
		 return doc;
	 }
	 
	 /**
	  * Fills registry_wsdl_template with the registry URL, which is the TWFServerEMailBaseURL
	  * option followed by "ServReg.jsp", and the same URL with "?wsdl" appended; the template's
	  * lines are joined without line breaks, as in getWsdlDocument.
	  */
	 private Document handleGetServRegWsdl() throws Exception
	 {

			String servRegUrl = wfs.getServerOption("TWFServerEMailBaseURL") + "ServReg.jsp";
			String wsdlUrl = servRegUrl + "?wsdl";

			String filePath = getFilePath(servletContext, "registry_wsdl_template");
			BufferedReader in = new BufferedReader(new FileReader(filePath));
			String line = null;
			StringBuffer sb = new StringBuffer();
			for (line = in.readLine(); line != null; line = in.readLine()) {
				sb.append(line);
			}
			in.close();
			String wsdlString = sb.toString();
			wsdlString = replace(wsdlString, "--wsdl_url--", wsdlUrl);
			wsdlString = replace(wsdlString, "--servreg_url--", servRegUrl);
			Document doc= DOMUtils.convertStringToDocument(wsdlString);
			
		 return doc;
	 }
	 
		/**
		 * Any "wsdl" parameter, even an empty one, returns the registry WSDL; unlike
		 * handleFactoryGet, the name here must match exactly in case.
		 */
		private Document handleServRegGet() throws Exception 
		{
			String wsdlParam = request.getParameter("wsdl");

			Document doc = DOMUtils.createDocument();

			if(wsdlParam != null) {
				return handleGetServRegWsdl(); 
			}
			
			String servRegUrl = wfs.getServerOption("TWFServerEMailBaseURL") + "ServReg.jsp";
			Element bodyTag = makeHeader(doc, servRegUrl, null, null);
			
			// add the registry properties to the GetProperties response.
			doc = doGetServRegProps(doc,  bodyTag);

			return doc;
		}

		
		private Document handleAsapGetServRegProps(Element requestRoot) throws Exception {
			Document doc = newDocument();
			Element bodyTag = makeResponseSkeleton(doc, requestRoot);

			return doGetServRegProps(doc, bodyTag);
		}
		
		
		/**
		 * The registry properties are fixed apart from the URLs: the key is the registry URL, the
		 * name is constant, and the description ends with the WSDL URL.
		 */
		private Document doGetServRegProps(Document doc, Element bodyTag) throws Exception {

			Element getPropertiesRsTag = doc.createElementNS(asapUri, asapPrefix +  "GetPropertiesRs");
			bodyTag.appendChild(getPropertiesRsTag);

			String servRegUrl = wfs.getServerOption("TWFServerEMailBaseURL") + "ServReg.jsp";
			String wsdlUrl = servRegUrl + "?wsdl";

			Element keyTag = doc.createElement(asapPrefix +  "Key");
			keyTag.appendChild(doc.createTextNode(servRegUrl));
			getPropertiesRsTag.appendChild(keyTag);

			Element nameTag = doc.createElement(asapPrefix +  "Name");
			nameTag.appendChild(doc.createTextNode("Service Registry"));
			getPropertiesRsTag.appendChild(nameTag);

			String servRegDesc = "The Service Registry defined by Wf-XML 2.0 is a container for factories (process definitions). " +
									"The Service Registry can provide a list of factories it contains. New factories can be " + 
									"added to the Service Registry. The Service Registry WSDL is located at " + 
									wsdlUrl;
			Element descriptionTag = doc.createElement(asapPrefix +  "Description");
			descriptionTag.appendChild(doc.createTextNode(servRegDesc));
			getPropertiesRsTag.appendChild(descriptionTag);
			
			return doc;
		
		}
		
		
		/**
		 * The pdid parameter is required; a missing or non-numeric value throws
		 * NumberFormatException. The schema element becomes the document root.
		 */
		private Document handleGetContextDataSchema() throws Exception
		{
			// the plan id is passed as the pdid URL parameter
			String planIdStr = request.getParameter("pdid");
			long planId = Long.parseLong(planIdStr);
			Plan plan = WFObjectFactory.getPlan(planId, wfs);
			
			DocumentBuilder builder = getNamespaceAwareDocBuilder();
			Document doc = builder.newDocument();
			
			DataItemRef[] dis = plan.getDataItemRefs();
			
			
			Element tag= doGetContextSchema(doc, dis, planId);

			doc.appendChild(tag);
			
			return doc;
			
		}
		
		
		/**
		 * Namespace declarations are set as plain attributes so the serializer writes them out;
		 * targetNamespace and the pd prefix both use the plan's context schema URI, and
		 * elementFormDefault qualified puts every data item element in that namespace.
		 */
		private Element doGetContextSchema(Document doc, DataItemRef[] dis, long planId ) throws Exception{

			String cdsUri = getContextDataSchemaUri(planId);

			Element schemaTag = doc.createElement(schemaDefPrefix + "schema");
			schemaTag.setAttribute(schemaDefNSattr, schemaDefUri);
			schemaTag.setAttribute("targetNamespace", cdsUri);
			schemaTag.setAttribute(iflowNSattr, cdsUri);
			schemaTag.setAttribute("elementFormDefault", "qualified");

			Element contextDataTypeTag = doc.createElement(schemaDefPrefix + "complexType");
			contextDataTypeTag.setAttribute("name", "ContextDataType");
			schemaTag.appendChild(contextDataTypeTag);

			Element contextSequenceTag = getDataItemsInSequenceTag(doc, dis);
			contextDataTypeTag.appendChild(contextSequenceTag);
			
			return schemaTag;
		}
		
		
		private Document handleGetResultDataSchema() throws Exception
		{

			// the plan id is passed as the pdid URL parameter
			String planIdStr = request.getParameter("pdid");
			long planId = Long.parseLong(planIdStr);
			Plan plan = WFObjectFactory.getPlan(planId, wfs);
			
			DocumentBuilder builder = getNamespaceAwareDocBuilder();
			Document doc = builder.newDocument();
			
			DataItemRef[] dis = plan.getDataItemRefs();
		
			Element tag=doGetResultSchema( doc, dis, planId);
			doc.appendChild(tag);
			
			return doc;

		}
		
		/**
		 * Same layout as doGetContextSchema, plus an optional string element "_Option" appended
		 * after the data items; handleAsapComplete reads that element as the completion option.
		 */
		private Element doGetResultSchema(Document doc, DataItemRef[] dis, long planId ) throws Exception{

			String rdsUri = getResultDataSchemaUri(planId);

			Element schemaTag2 = doc.createElement(schemaDefPrefix + "schema");
			schemaTag2.setAttribute(schemaDefNSattr, schemaDefUri);
			schemaTag2.setAttribute("targetNamespace", rdsUri);
			schemaTag2.setAttribute(iflowNSattr, rdsUri);
			schemaTag2.setAttribute("elementFormDefault", "qualified");

			Element resultDataTypeTag = doc.createElement(schemaDefPrefix + "complexType");
			resultDataTypeTag.setAttribute("name", "ResultDataType");
			schemaTag2.appendChild(resultDataTypeTag);

			Element resultSequenceTag = getDataItemsInSequenceTag(doc, dis);
			resultDataTypeTag.appendChild(resultSequenceTag);

			// append the option data item
			Element optionTag = doc.createElement(schemaDefPrefix + "element");
			optionTag.setAttribute("minOccurs", "0");
			optionTag.setAttribute("type", schemaDefPrefix + "string");
			optionTag.setAttribute("name", "_Option");
			resultSequenceTag.appendChild(optionTag);
			
			return schemaTag2;
		}
		
		
		/**
		 * Exports the plan named by planName and ver as XPDL; the exported root is deep-copied
		 * with importNode because nodes cannot be moved between documents.
		 */
		private Document handleGetDefinition(Element requestRoot) throws Exception {

			Document doc = newDocument();
			Element bodyTag = makeResponseSkeleton(doc, requestRoot);

			long planId = getPlanId();
			Plan plan = WFObjectFactory.getPlan(planId, wfs);


			Element getDefinitionRsTag = doc.createElementNS(wfxmlUri, wfxmlPrefix + "GetDefinitionRs");
			bodyTag.appendChild(getDefinitionRsTag);
			
			Document planDocument = plan.convertToXPDLDom();
			Node planDocumentNode = planDocument.getDocumentElement();
			
			Node importNode = doc.importNode(planDocumentNode, true);
			getDefinitionRsTag.appendChild(importNode);

			return doc;
		}

		/**
		 * The first element inside Definition is copied into a document of its own before
		 * conversion. A draft (state 0) is edited in place; any other plan stays as it is and the
		 * definition is stored as a new plan. The response echoes the submitted XPDL, not the
		 * stored plan.
		 */
		private Document handleSetDefinition(Element requestRoot) throws Exception 
		{
			Document doc = newDocument();
			Element bodyTag = makeResponseSkeleton(doc, requestRoot);

			Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
			Element methodElement = AsapUtils.getNamedChildElement(bodyElement, "SetDefinitionRq");
			Element definitionElement = AsapUtils.getNamedChildElement(methodElement, "Definition");

			Element xpdlElem = AsapUtils.getFirstChildElement(definitionElement);

			DocumentBuilder builder = getNamespaceAwareDocBuilder();
			Document xpdlDoc = builder.newDocument();
			Node importedNode = xpdlDoc.importNode(xpdlElem, true);
			xpdlDoc.appendChild(importedNode);

			// get the plan that was passed
			long planId = getPlanId();
			Plan plan = WFObjectFactory.getPlan(planId, wfs);

			int state = plan.getState();
			if (state == 0) 
			{
				// a draft plan is updated in place
				plan.startEdit();
				plan.convertFromXPDLDom(xpdlDoc);
				plan.commitEdit();
				
			} 
			else 
			{
				// any other plan is left alone and a new plan is created
				// from the imported definition
				Plan newPlan = WFObjectFactory.getPlan();
				newPlan.setWFSession(this.wfs);
				newPlan.startEdit();
				newPlan.convertFromXPDLDom(xpdlDoc);
				newPlan = newPlan.createProcessDef();
			}
			
			
			Element setDefinitionRsTag = doc.createElementNS(wfxmlUri, wfxmlPrefix + "SetDefinitionRs");
			bodyTag.appendChild(setDefinitionRsTag);
			Node importedNode2 = doc.importNode(xpdlElem, true);
			setDefinitionRsTag.appendChild(importedNode2);

			return doc;
		}
	
		/**
		 * Always stores the first element inside Definition as a new plan, whatever plans already
		 * exist, and echoes the submitted XPDL back.
		 */
		private Document handleNewDefinition(Element requestRoot) throws Exception {
			Document doc = newDocument();
			Element bodyTag = makeResponseSkeleton(doc, requestRoot);

			Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
			Element methodElement = AsapUtils.getNamedChildElement(bodyElement, "NewDefinitionRq");
			Element definitionElement = AsapUtils.getNamedChildElement(methodElement, "Definition");

			Element xpdlElem = AsapUtils.getFirstChildElement(definitionElement);

			DocumentBuilder builder = getNamespaceAwareDocBuilder();
			Document xpdlDoc = builder.newDocument();
			Node importedNode = xpdlDoc.importNode(xpdlElem, true);
			xpdlDoc.appendChild(importedNode);

			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(this.wfs);

			plan.startEdit();
			plan.convertFromXPDLDom(xpdlDoc);
			plan = plan.createProcessDef();

			Element newDefinitionRsTag = doc.createElementNS(wfxmlUri, wfxmlPrefix + "NewDefinitionRs");
			bodyTag.appendChild(newDefinitionRsTag);
			Node importedNode2 = doc.importNode(xpdlElem, true);
			newDefinitionRsTag.appendChild(importedNode2);

			return doc;
		}
		
		
		
		/**
		 * Reads the whole list at once and closes it before building the response; each entry is
		 * cast to Plan, and a state outside 0 to 4 is reported as "Draft".
		 */
		private Document handleListDefinitions(Element requestRoot) throws Exception {
			Document doc = newDocument();
			Element bodyTag = makeResponseSkeleton(doc, requestRoot);
			
			// get the list of definitions from the server
			WFObjectList wfObjectList = null;
			wfObjectList = WFObjectFactory.getWFObjectList(wfs);
			wfObjectList.openList(8);
			Object[] pList = wfObjectList.getAllObjects();
			wfObjectList.closeList();

			Element listDefinitionsRsTag = doc.createElementNS(wfxmlUri, wfxmlPrefix + "ListDefinitionsRs");
			bodyTag.appendChild(listDefinitionsRsTag);
			
			for (int i = 0; i < pList.length; i ++) {
			     					
				Plan plan = (Plan)pList[i];
				
				Element definitionInfoTag = doc.createElement(wfxmlPrefix + "DefinitionInfo");
				listDefinitionsRsTag.appendChild(definitionInfoTag);
				
				Element defKeyTag = doc.createElement(asapPrefix + "DefinitionKey");
				defKeyTag.appendChild(doc.createTextNode(plan.getPlanURI()));
				definitionInfoTag.appendChild(defKeyTag);

				Element nameTag = doc.createElement(asapPrefix + "Name");
				nameTag.appendChild(doc.createTextNode(plan.getName()));
				definitionInfoTag.appendChild(nameTag);
				
				Element descTag = doc.createElement(asapPrefix + "Description");
				descTag.appendChild(doc.createTextNode(plan.getDesc()));
				definitionInfoTag.appendChild(descTag);
				
				Element versionTag = doc.createElement(wfxmlPrefix + "Version");
				versionTag.appendChild(doc.createTextNode(plan.getVersion()));
				definitionInfoTag.appendChild(versionTag);
			
				
				int state=plan.getState();
				String stateString="";
				switch(state){

				case 0:
					stateString="Draft";
					break;
				case 1:
					stateString="Published";
					break;
				case 2:
					stateString="Private";
					break;
				case 3:
					stateString="Obsolete";
					break;
				case 4:
					stateString="Deleted";
					break;
					default:
						stateString="Draft";
						break;
				}
				
				Element statusTag = doc.createElement(wfxmlPrefix + "Status");
				statusTag.appendChild(doc.createTextNode(stateString));
				definitionInfoTag.appendChild(statusTag);
			}

			
			return doc;
		}
		
		
		
	/**
	 * Sender and receiver swap roles in the reply: the request's ReceiverKey becomes the response
	 * SenderKey and its SenderKey the response ReceiverKey, while RequestId is echoed. Keys
	 * missing from the request are left out of the response.
	 */
	private Element makeResponseSkeleton(Document doc, Element requestRoot) throws Exception {
		Element header = AsapUtils.getNamedChildElement(requestRoot, "Header");
		Element request = AsapUtils.getNamedChildElement(header, "Request");

		Element reqSenderKeyEle = AsapUtils.getNamedChildElement(request, "SenderKey");
		Element reqReceiverKeyEle = AsapUtils.getNamedChildElement(request, "ReceiverKey");
		Element requestIdEle = AsapUtils.getNamedChildElement(request, "RequestId");

		String reqSenderKey = null;
		String reqReceiverKey = null;
		String requestId = null;

		if (reqSenderKeyEle != null) {
			reqSenderKey = AsapUtils.getTagValue(reqSenderKeyEle);
		}

		if (reqReceiverKeyEle != null) {
			reqReceiverKey = AsapUtils.getTagValue(reqReceiverKeyEle);
		}

		if (requestIdEle != null) {
			requestId = AsapUtils.getTagValue(requestIdEle);
		}

		return makeHeader(doc, reqReceiverKey, reqSenderKey, requestId);
	}

	/**
	 * Appends the envelope as the document root, so it must be called once per fresh document; the
	 * prefix declarations are written as attributes, and the returned Body is where the caller
	 * adds its answer.
	 */
	private Element makeHeader(Document doc, String resSenderKey, String resReceiverKey, String requestId) throws Exception {
		Element envelopeTag = doc.createElementNS(soapUri, soapPrefix + "Envelope");
		envelopeTag.setAttribute(SwapHandler.asapNSattr, SwapHandler.asapUri);
		envelopeTag.setAttribute(SwapHandler.soapNSattr, SwapHandler.soapUri);
		envelopeTag.setAttribute(SwapHandler.wfxmlNSattr, SwapHandler.wfxmlUri);

		doc.appendChild(envelopeTag);

		Element headerTag = doc.createElement(soapPrefix + "Header");
		envelopeTag.appendChild(headerTag);

		Element responseTag = doc.createElementNS(asapUri, asapPrefix + "Response");
		headerTag.appendChild(responseTag);

		if (resSenderKey != null) {
			Element senderKeyTag = doc.createElement(asapPrefix + "SenderKey");
			senderKeyTag.appendChild(doc.createTextNode(resSenderKey));
			responseTag.appendChild(senderKeyTag);
		}

		if (resReceiverKey != null) {

			Element receiverKeyTag = doc.createElement(asapPrefix + "ReceiverKey");
			receiverKeyTag.appendChild(doc.createTextNode(resReceiverKey));
			responseTag.appendChild(receiverKeyTag);
		}

		if (requestId != null) {
			Element requestIdTag = doc.createElement(asapPrefix + "RequestId");
			requestIdTag.appendChild(doc.createTextNode(requestId));
			responseTag.appendChild(requestIdTag);
		}

		Element bodyTag = doc.createElement(soapPrefix + "Body");
		envelopeTag.appendChild(bodyTag);

		return bodyTag;

	}

	/**
	 * Writes an optional label and then the node through an identity transform to the log, ending
	 * the line so the next entry starts on a line of its own.
	 */
	private void logXml(PrintWriter log, String msg, Node doc) throws Exception {
		if (msg != null) {
			log.println(msg + ":");
		}

		DOMSource ds = new DOMSource(doc);
		StreamResult sr = new StreamResult(log);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(ds, sr);
		log.println();
	}
	
	/**
	 * Joins the real path of the web application root, trimmed, with the file name, adding a
	 * separator only when one is missing; "/srv/app" and "/srv/app/" both give "/srv/app/asap.log"
	 * where the separator is "/".
	 */
	private static String getFilePath(ServletContext servletContext, String configFileName) throws Exception {
		String filePath = servletContext.getRealPath("/").trim();
		if (filePath.endsWith(File.separator)) {
			filePath += configFileName;

		} else {
			filePath += File.separator + configFileName;
		}
		return filePath;
	}


	/**
	 * Replaces every occurrence of a literal pattern from left to right without rescanning
	 * inserted text, so replacing "--x--" with "Y" in "a--x--b--x--" gives "aYbY".
	 */
	private static String replace(String str, String pattern, String replace) {
	    int s = 0;
	    int e = 0;
	    StringBuffer result = new StringBuffer();
	    
	    while ((e = str.indexOf(pattern, s)) >= 0) {
	      result.append(str.substring(s, e));
	      result.append(replace);
	      s = e+pattern.length();
	    }
	    result.append(str.substring(s));
	    return result.toString();
	  }
	
	

}
