/*
 * Runs an end-to-end test against a Wf-XML definition registry. It logs into a workflow session,
 * deletes earlier plans that carry the test's name, builds and uploads a small timer plan, then
 * exchanges four SOAP messages with the registry over HTTP. runTests fixes the order:
 * NewDefinition posts the plan's XPDL, ListDefinitions finds the entry by name and stores its key
 * in newDefnKey, GetDefinition posts to that key and returns the XPDL it receives, and
 * SetDefinition sends that document back to the same key. All four senders make a Basic-auth POST
 * with an envelope carrying an ASAP Request header, then parse the reply with a namespace-aware
 * parser. Each step reports success to the shared TestRecorder and sends failures to logException,
 * which always throws, so the first failing step ends the run.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Point;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Base64;

/**
 * Runs the Wf-XML 2.0 definition tests (NewDefinition, ListDefinitions,
 * GetDefinition, SetDefinition) against a service registry.
 */

public class Wfxml2Test implements TestSet
{
    /**
     * Prefix of every message sent to the recorder, so results from this test set can be told
     * apart in the log.
     */
    private String testName = "Wf-XML 2.0 Test";
    /**
     * Created and logged in by logIn. Every later step reads the SOAP credentials from it and
     * deletes or uploads plans through it, so logIn must run before any of them.
     */
    private WFSession  wfSession = null;
	/**
	 * Assigned only at the start of runTests. Every other method reports through it, so calling
	 * them before runTests would dereference null.
	 */
	private TestRecorder tr;
	
	/**
	 * Filled by logIn from required properties. serverName is also used in the logout messages.
	 */
	private String serverName = null;
    private String userName = null;
    private String passWord = null;

    /**
     * Holds the plan returned by createTemplate. Its XPDL DOM becomes the payload of the
     * NewDefinition request.
     */
    private Plan testPlan = null;
	/**
	 * Name given to the created plan. cleanup deletes plans with this name and ListDefinitions
	 * matches registry entries against it, so the three must agree.
	 */
	private String planName = "Wfxml2Test";
	
	/**
	 * Stays null until ListDefinitions finds a matching entry. runTests then uses it as the target
	 * URL of both GetDefinition and SetDefinition.
	 */
	private String newDefnKey = null;
	
	/**
	 * Each namespace is kept as three strings: the URI, the prefix used in qualified element names
	 * (ending in a colon), and the xmlns attribute that declares that prefix on the envelope.
	 */
	String soapUri= "http://schemas.xmlsoap.org/soap/envelope/";
	String soapPrefix = "env:";
	String soapNSattr = "xmlns:env";
	
	String asapUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
	String asapPrefix = "as:";
	String asapNSattr = "xmlns:as";
	
	String schemaDefUri= "http://www.w3.org/2001/XMLSchema";
	String schemaDefPrefix = "xsd:";
	String schemaDefNSattr = "xmlns:xsd";
	
	String iflowNSPrefix = "pd:";
	String iflowNSattr = "xmlns:pd";
	
	/**
	 * Holds the same URI as asapUri, so the wfx and as prefixes declare one and the same namespace
	 * in every outgoing envelope.
	 */
	String wfxmlUri= "http://www.oasis-open.org/asap/0.9/asap.xsd";
	String wfxmlPrefix = "wfx:";
	String wfxmlNSattr = "xmlns:wfx";
	
    /**
     * The steps run in a fixed order because each needs the one before: the plan must exist before
     * its XPDL can be sent, and newDefnKey is set only by ListDefinitions.
     */
    public void runTests(TestRecorder trec) throws Exception 
    {
    	try{
    		// Assigned first because logIn and every later step report through tr.
    		tr = trec;
    		// cleanup comes after login because it queries and deletes plans through wfSession.
    		logIn();
    		cleanup();
    			
    		/*
    		 * First, create a plan using Java to use as a source for the WfXml
    		 * tests.
    		 */
    		testPlan = createTemplate();
    		
    		/*
    		 * Next, get the XML representation of this definition. 
    		 */
    		Document templateDoc = testPlan.convertToXPDLDom();
    		
    		// The registry endpoint comes from the ServRegUri property, falling back to the local
    		// default when the property is absent. The same URI is the target of both
    		// NewDefinition and ListDefinitions.
    		String serviceRegistryUri = 
    			tr.getProperty("ServRegUri", 
    							"http://localhost:9004/ibpm/jsp/ServReg.jsp");
    		tr.log("Using ServRegUri = " + serviceRegistryUri);
    		
    		/*
    		 * Use WfXml to send this definition to the service registry.
    		 */
    		sendWfxmlNewDefinition(templateDoc, serviceRegistryUri);
    		
    		/*
    		 * List the definitions in the registry and remember the key
    		 * of the newly created one.
    		 */
    		sendWfxmlListDefinitions(serviceRegistryUri);
    		
    		// The key found by ListDefinitions is used directly as the URL for GetDefinition, and
    		// the document that comes back is the payload SetDefinition posts to that same key.
    		Document doc = sendWfxmlGetDefinition(newDefnKey);
    		
    		sendWfxmlSetDefinition(doc, newDefnKey);

    		logOut();
    	}
    	catch(Exception e) {
    		// A failure inside a step has already been wrapped by that step's logException call.
    		// This call wraps it once more with a top-level message and throws again, so runTests
    		// itself ends with an exception.
    		logException(testName + " --  Exception caught in main test level", e);
    	}
    }   

    
    /**
     * Deletes the plans named planName on the session's server before a new plan with that name is
     * created.
     */
    public void cleanup() throws Exception 
    {
        try {    	
        	WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
            // The plan name is wrapped in single quotes to form a string literal for the filter's
            // comparison value.
            wfObjectList.addFilter(2,"=", "'" + planName + "'");
        	wfObjectList.openBatchedList(8);
        	// getNextBatch is called once, so only the plans that this single call returns are
        	// deleted. A null or empty batch skips deletion and is still recorded as a pass.
        	Object [] wiList = wfObjectList.getNextBatch(100);
        	if((wiList != null)&&(wiList.length >0)){
        		for(int i=0; i<wiList.length;i++){
        			Plan pl = (Plan)wiList[i];
        			wfSession.deletePlan(pl.getId());
        		}
        	} 
        	
			tr.markPassed(
					testName + " --  Clean up passed... templates from " +
					"previous test run(s) deleted."
					);
        } 
		catch(Exception e) {
			logException(testName + " --  Clean up failed... " +
					"could not delete templates from previous " +
					"test run(s).", 
					e);
		}
    }

    
    
    
    /**
     * Posts the given XPDL document to the registry inside a NewDefinitionRq. A reply without a
     * Body is turned into an exception carrying the fault text taken from the response.
     */
    public void sendWfxmlNewDefinition
    	(Document templateDoc, String remoteRegistryUri) 
    	throws Exception
	{
		try {
			
			/*
			 * Get base64encoded SOAP authentication string here
			 */
			byte[] base64Buffer;
			URL url = null;
			url = new URL(remoteRegistryUri);
			HttpURLConnection conn =
                	(HttpURLConnection) url.openConnection();
			
			conn.setRequestProperty
				("Accept", 
				 "text/xml"
				 );
			
			/*
			 * The SOAP message is sent with Basic type Authentication.
			 */
			Base64.Encoder encoder = Base64.getEncoder();
			// The credentials come from the server options SwapLinkageUserName and
			// SwapLinkagePassword, not from the login user. They are joined as name:password and
			// Base64-encoded from their UTF-8 bytes; for example, name u and password p give u:p,
			// which is sent as Basic dTpw.
			String userPass =
				wfSession.getServerOption("SwapLinkageUserName") +
				":" + wfSession.getServerOption("SwapLinkagePassword");
			base64Buffer = userPass.getBytes("UTF-8");
							
			String base64UserPass =
				encoder.encodeToString(base64Buffer);
			
			conn.setRequestProperty
				("Authorization",
				 "Basic " + base64UserPass
				);
					
			// An empty SOAPAction header is sent. The operation is identified only by the request
			// element inside the Body.
			conn.setRequestProperty
	    	("SOAPAction",
	    	 ""
	    	);
			
			conn.setRequestProperty
	    	("Content-Type",
			 "text/xml; charset=utf-8"
			);
			
    		conn.setRequestMethod
    			("POST"
    			);
			
			// Output must be enabled before getOutputStream is called, otherwise HttpURLConnection
			// refuses to open a request body.
			conn.setDoOutput(true);
			
			/*
			 * Create a new empty doc to contain the SOAP message.
			 */
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	        // For a new document this setting matters little. Only createElementNS uses a
	        // namespace; the other elements are created with plain prefixed names and rely on the
	        // xmlns attributes declared on the envelope once the text is serialised.
	        docFactory.setNamespaceAware(true);
			DocumentBuilder builder = docFactory.newDocumentBuilder();
			Document doc = builder.newDocument();
		
			/*
			 * Top level tag
			 */
			Element envelopeTag = doc.createElementNS(soapUri, soapPrefix + "Envelope");
			// The prefixes of all child elements are declared here as attributes, so the
			// serialised XML binds them even for elements created without a namespace.
			envelopeTag.setAttribute(asapNSattr, asapUri);
			envelopeTag.setAttribute(soapNSattr, soapUri);
			envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);
			
			doc.appendChild(envelopeTag);
			
			/*
			 * Header tag
			 */
			Element headerTag = doc.createElement(soapPrefix + "Header");
			envelopeTag.appendChild(headerTag);
			
			Element requestTag = doc.createElementNS(asapUri, asapPrefix + "Request");
			headerTag.appendChild(requestTag);

			// SenderKey is left empty. ReceiverKey carries the target URI, and ResponseRequired
			// set to Yes asks for a reply.
			Element senderKeyTag = doc.createElement(asapPrefix + "SenderKey");
			requestTag.appendChild(senderKeyTag);
			
			Element receiverKeyTag = doc.createElement(asapPrefix + "ReceiverKey");
			receiverKeyTag.appendChild(doc.createTextNode(remoteRegistryUri));
			requestTag.appendChild(receiverKeyTag);
			
			Element responseRequiredTag = doc.createElement(asapPrefix + "ResponseRequired");
			responseRequiredTag.appendChild(doc.createTextNode("Yes"));
			requestTag.appendChild(responseRequiredTag);
			
			/*
			 * Body Tag
			 * Contains the request element of the protocol method being invoked.
			 */
			Element bodyTag = doc.createElement(soapPrefix + "Body");
			envelopeTag.appendChild(bodyTag);
			
			// The Body holds a single request element, and its name selects the Wf-XML operation.
			Element newDefinitionRqTag = doc.createElement(wfxmlPrefix + "NewDefinitionRq");
			bodyTag.appendChild(newDefinitionRqTag);
	
			/*
			 * Process language tag
			 */
			Element processLanguageTag = doc.createElement(wfxmlPrefix + "ProcessLanguage");
			// Declares the attached definition to be XPDL, the form produced by convertToXPDLDom.
			processLanguageTag.appendChild(doc.createTextNode("XPDL"));
			newDefinitionRqTag.appendChild(processLanguageTag);

			/*
			 * Definition tag
			 */
			Element definitionTag = doc.createElement(wfxmlPrefix + "Definition");
			newDefinitionRqTag.appendChild(definitionTag);
			
			/*
			 * This is the XML representation of the definition.
			 */
            Element templateElement = templateDoc.getDocumentElement();
            // A node from templateDoc cannot be appended to doc directly. importNode makes a deep
            // copy owned by doc and leaves templateDoc unchanged.
            Node importedNode = doc.importNode(templateElement, true);
            definitionTag.appendChild(importedNode);
            
            /*
             * dump the DOM Document to remoteRegistryUri
             */
        	
            DOMSource docSource = new DOMSource(doc);
            // Opening the output stream connects, so every request property must be set before
            // this line; setting one afterwards throws.
            OutputStream out = conn.getOutputStream();
           
		    StreamResult outResult = new StreamResult(out);
		    TransformerFactory tf = TransformerFactory.newInstance();
		    Transformer transformer = tf.newTransformer();
		    // The identity transformer writes the envelope as XML text straight into the request
		    // body.
		    transformer.transform(docSource, outResult);
		    
		    /*
		     * Open the InputStream and parse it to a DOM doc.
		     */
	    	DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	    	documentBuilderFactory.setNamespaceAware(true);
	    	// This parser feature rejects any reply that contains a DOCTYPE declaration. A parser
	    	// that does not support the feature throws here, and that counts as a failed step.
	    	documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    	DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
	    	
	    	// Reading the response completes the exchange. An HTTP error status makes
	    	// HttpURLConnection throw an IOException here, which fails the step.
	    	InputStream is = conn.getInputStream();
	    	Document response = documentBuilder.parse(is);

	    	/*
	    	 * Parse the response. If there is no body, fail with the returned exception.
	    	 */
	    	Element responseRoot = response.getDocumentElement();
	    	Element bodyElement = AsapUtils.getNamedChildElement(responseRoot, "Body");
	    	// A reply without a Body element is treated as a fault: its exception text becomes the
	    	// message of the exception thrown here and caught below. A reply that has a Body
	    	// passes this step.
	    	if(bodyElement == null) {
	    		
					String exception = AsapUtils.getExceptionFromResponse(responseRoot);
					
					throw new Exception(exception);
			
	    	}
	    	
	    	AsapUtils.getNamedChildElement(bodyElement, "NewDefinitionRs");
	    	
	    	tr.markPassed(
				testName + " --  NewDefinition test passed... a new definition " +
				"has been created in the remote service registry."
					);
		}
        catch(Exception e){
	        logException(testName + " --  NewDefinition test failed for Service Registry URI : " 
	        				+ remoteRegistryUri, e);    	
        }
	}

	
    /**
     * Asks the registry for its definitions and scans the reply for the entry named planName,
     * storing that entry's DefinitionKey in newDefnKey for the later steps.
     */
    public void sendWfxmlListDefinitions
    	(String servRegUri) 
    throws Exception
	{
		try {
			
			/*
			 * Get base64encoded SOAP authentication string here
			 */
			byte[] base64Buffer;
			URL url = null;
			// The connection, headers, credentials and envelope are built in the same way as in
			// sendWfxmlNewDefinition. Only the request element in the Body differs.
			url = new URL(servRegUri);
			HttpURLConnection conn =
                	(HttpURLConnection) url.openConnection();
			
			conn.setRequestProperty
				("Accept", 
				 "text/xml"
				 );
			
			/*
			 * The SOAP message is sent with Basic type Authentication.
			 */
			Base64.Encoder encoder = Base64.getEncoder();
			
			String userPass =
				wfSession.getServerOption("SwapLinkageUserName") +
				":" + wfSession.getServerOption("SwapLinkagePassword");
			base64Buffer = userPass.getBytes("UTF-8");
							
			String base64UserPass =
				encoder.encodeToString(base64Buffer);
			
			conn.setRequestProperty
				("Authorization",
				 "Basic " + base64UserPass
				);
					
			conn.setRequestProperty
	    	("SOAPAction",
	    	 ""
	    	);
			
			conn.setRequestProperty
	    	("Content-Type",
			 "text/xml; charset=utf-8"
			);
			
    		conn.setRequestMethod
    			("POST"
    			);
			
			conn.setDoOutput(true);
			
			/*
			 * Create a new empty doc to contain the SOAP message.
			 */
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	        docFactory.setNamespaceAware(true);
			DocumentBuilder builder = docFactory.newDocumentBuilder();
			Document doc = builder.newDocument();
		
			/*
			 * Top level tag
			 */
			Element envelopeTag = doc.createElementNS(soapUri, soapPrefix + "Envelope");
			envelopeTag.setAttribute(asapNSattr, asapUri);
			envelopeTag.setAttribute(soapNSattr, soapUri);
			envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);
			
			doc.appendChild(envelopeTag);
			
			/*
			 * Header tag
			 */
			Element headerTag = doc.createElement(soapPrefix + "Header");
			envelopeTag.appendChild(headerTag);
			
			Element requestTag = doc.createElementNS(asapUri, asapPrefix + "Request");
			headerTag.appendChild(requestTag);

			Element senderKeyTag = doc.createElement(asapPrefix + "SenderKey");
			requestTag.appendChild(senderKeyTag);
		
			Element receiverKeyTag = doc.createElement(asapPrefix + "ReceiverKey");
			receiverKeyTag.appendChild(doc.createTextNode(servRegUri));
			requestTag.appendChild(receiverKeyTag);
			
			Element responseRequiredTag = doc.createElement(asapPrefix + "ResponseRequired");
			responseRequiredTag.appendChild(doc.createTextNode("Yes"));
			requestTag.appendChild(responseRequiredTag);
			
			/*
			 * Body Tag
			 * Contains the request element of the protocol method being invoked.
			 */
			Element bodyTag = doc.createElement(soapPrefix + "Body");
			envelopeTag.appendChild(bodyTag);
			
			// ListDefinitionsRq is sent without any child elements.
			Element newDefinitionRqTag = doc.createElement(wfxmlPrefix + "ListDefinitionsRq");
			bodyTag.appendChild(newDefinitionRqTag);
	
			
            /*
             * dump the DOM Document to servRegUri
             */
            DOMSource docSource = new DOMSource(doc);
            // All request properties are already set, so connecting here is allowed.
            OutputStream outputStrm = conn.getOutputStream();
         
		    StreamResult outResult = new StreamResult(outputStrm);
		    TransformerFactory tf = TransformerFactory.newInstance();
		    Transformer transformer = tf.newTransformer();
		    transformer.transform(docSource, outResult);
		    
		    /*
		     * Open the InputStream and parse it to a DOM doc.
		     */
	    	DocumentBuilderFactory docFactory2 = DocumentBuilderFactory.newInstance();
	    	// Namespace awareness is needed here because the scan below compares local names,
	    	// which a parser without namespace support would leave null.
	    	docFactory2.setNamespaceAware(true);
	    	docFactory2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    	DocumentBuilder builder2 = docFactory2.newDocumentBuilder();
	    	
	    	InputStream is = conn.getInputStream();
	    	Document responseDoc = builder2.parse(is);

	    	/*
	    	 * Parse the response. If exceptions are thrown, fail.
	    	 */
	    	Element responseRoot = responseDoc.getDocumentElement();
			// Unlike NewDefinition, this step checks neither for a missing Body nor for fault
			// text.
			Element bodyElement = AsapUtils.getNamedChildElement(responseRoot, "Body");
			Element methodElement = AsapUtils.getNamedChildElement(bodyElement, "ListDefinitionsRs");
	    	
			// look for a new definition created in the list of definitions
			boolean newPlanFound = false;
			// Every child element is visited, but only DefinitionInfo entries are compared. The
			// loop stops at the first entry whose Name equals planName, so if several match, only
			// the first key in document order is kept.
			Element definitionInfos[] = AsapUtils.getAllChildElements(methodElement);
			for (int j = 0; j < definitionInfos.length; ++j) {
				Element definitionInfoElement = definitionInfos[j];
				definitionInfoElement.getLocalName();
				// Comparing the local name ignores whatever prefix the registry used, so both
				// as:DefinitionInfo and an unprefixed DefinitionInfo match.
				if ((definitionInfoElement.getLocalName()).equals("DefinitionInfo")){
					String nameTag = AsapUtils.getTagValue(AsapUtils.getNamedChildElement(definitionInfoElement, "Name"));
					if (nameTag.equals(planName)) {
						newDefnKey = AsapUtils.getTagValue(AsapUtils.getNamedChildElement(definitionInfoElement, "DefinitionKey"));
						newPlanFound = true;
						break;
					}
				}
				
			}
			// A missing entry is recorded through markFailed instead of logException, and
			// newDefnKey keeps its earlier value.
			if (newPlanFound)
			{
				tr.markPassed(
					testName + " --  ListDefinitions test passed... newly created definition " +
					"found in retrieved list"
						);
			}
			else {
				tr.markFailed(
					testName + " --  ListDefinitions", 
					"Newly created definition not found in the list of definitions"
						);
			}
			
		}
        catch(Exception e){
	        logException(testName + " --  ListDefinitions test failed for Service Registry URI : " 
	        				+ servRegUri, e);    	
        }
	}
    
	
	/**
	 * Posts a GetDefinitionRq asking for XPDL to the given URI and returns the first element of
	 * the reply's GetDefinitionRs as the root of a new document.
	 */
	public Document sendWfxmlGetDefinition
    	(String remoteTemplateUri) 
    throws Exception
	{
		// The method returns only on success: the catch calls logException, which always throws,
		// so this null initial value is never handed back.
		Document templateDoc = null;
		try {
			
			/*
			 * Get base64encoded SOAP authentication string here
			 */
			byte[] base64Buffer;
			URL url = null;
			// runTests passes the definition key here, so the key itself must be a usable URL.
			url = new URL(remoteTemplateUri);
			HttpURLConnection conn =
                	(HttpURLConnection) url.openConnection();
			
			conn.setRequestProperty
				("Accept", 
				 "text/xml"
				 );
			
			/*
			 * The SOAP message is sent with Basic type Authentication.
			 */
			Base64.Encoder encoder = Base64.getEncoder();
			String userPass =
				wfSession.getServerOption("SwapLinkageUserName") +
				":" + wfSession.getServerOption("SwapLinkagePassword");
			base64Buffer = userPass.getBytes("UTF-8");
							
			String base64UserPass =
				encoder.encodeToString(base64Buffer);
			
			conn.setRequestProperty
				("Authorization",
				 "Basic " + base64UserPass
				);
					
			conn.setRequestProperty
	    	("SOAPAction",
	    	 ""
	    	);
			
			conn.setRequestProperty
	    	("Content-Type",
			 "text/xml; charset=utf-8"
			);
			
    		conn.setRequestMethod
    			("POST"
    			);
			
			conn.setDoOutput(true);
			
			/*
			 * Create a new empty doc to contain the SOAP message.
			 */
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	        docFactory.setNamespaceAware(true);
			DocumentBuilder builder = docFactory.newDocumentBuilder();
			Document doc = builder.newDocument();
		
			/*
			 * Top level tag
			 */
			Element envelopeTag = doc.createElementNS(soapUri, soapPrefix + "Envelope");
			envelopeTag.setAttribute(asapNSattr, asapUri);
			envelopeTag.setAttribute(soapNSattr, soapUri);
			envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);
		
			doc.appendChild(envelopeTag);
			
			/*
			 * Header tag
			 */
			Element headerTag = doc.createElement(soapPrefix + "Header");
			envelopeTag.appendChild(headerTag);
			
			Element requestTag = doc.createElementNS(asapUri, asapPrefix + "Request");
			headerTag.appendChild(requestTag);

			Element senderKeyTag = doc.createElement(asapPrefix + "SenderKey");
			requestTag.appendChild(senderKeyTag);
			
			Element receiverKeyTag = doc.createElement(asapPrefix + "ReceiverKey");
			receiverKeyTag.appendChild(doc.createTextNode(remoteTemplateUri));
			requestTag.appendChild(receiverKeyTag);
			
			Element responseRequiredTag = doc.createElement(asapPrefix + "ResponseRequired");
			responseRequiredTag.appendChild(doc.createTextNode("Yes"));
			requestTag.appendChild(responseRequiredTag);
			
			/*
			 * Body Tag
			 * Contains the request element of the protocol method being invoked.
			 */

			Element bodyTag = doc.createElement(soapPrefix + "Body");
			envelopeTag.appendChild(bodyTag);
			
			Element newDefinitionRqTag = doc.createElement(wfxmlPrefix + "GetDefinitionRq");
			bodyTag.appendChild(newDefinitionRqTag);
	
			/*
			 * Process language tag
			 */
			Element processLanguageTag = doc.createElement(wfxmlPrefix + "ProcessLanguage");
			processLanguageTag.appendChild(doc.createTextNode("XPDL"));
			newDefinitionRqTag.appendChild(processLanguageTag);

		
            /*
             * dump the DOM Document to remoteTemplateUri
             */
            DOMSource docSource = new DOMSource(doc);
            OutputStream out = conn.getOutputStream();
            
		    StreamResult outResult = new StreamResult(out);
		    TransformerFactory tf = TransformerFactory.newInstance();
		    Transformer transformer = tf.newTransformer();
		    transformer.transform(docSource, outResult);
		    
		    /*
		     * Open the InputStream and parse it to a DOM doc.
		     */
	    	DocumentBuilderFactory docFactory2 = DocumentBuilderFactory.newInstance();
	    	docFactory2.setNamespaceAware(true);
	    	docFactory2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    	DocumentBuilder builder2 = docFactory2.newDocumentBuilder();
	    	
	    	InputStream is = conn.getInputStream();
	    	Document response = builder2.parse(is);

	    	/*
	    	 * Parse the response. If exceptions are thrown, fail.
	    	 */
	    	Element responseRoot = response.getDocumentElement();
			Element bodyElement = AsapUtils.getNamedChildElement(responseRoot, "Body");
			Element methodElement = AsapUtils.getNamedChildElement(bodyElement, "GetDefinitionRs");
	    	// Only the first child element of GetDefinitionRs is taken as the definition root; any
	    	// further children are ignored.
	    	Element templateElement =
	    		AsapUtils.getFirstChildElement(methodElement);
            // The request's namespace-aware builder is reused to make an empty document. The
            // imported deep copy becomes its root, so the returned document no longer depends on
            // the parsed reply.
            templateDoc = builder.newDocument();
            Node importedNode = templateDoc.importNode(templateElement, true);
            templateDoc.appendChild(importedNode);
        	
			tr.markPassed(
				testName + " --  GetDefinition test passed... XPDL representation " +
				"of the newly created definition retrieved"
					);
		}
        catch(Exception e){
	        logException(testName + " --  GetDefinition test failed for Remote definition URI : " 
	        				+ remoteTemplateUri, e);    	
        }

        return templateDoc;
	}


    /**
     * Sends templateDoc back to the given URI inside a SetDefinitionRq, using the same envelope
     * layout as NewDefinition.
     */
    public void sendWfxmlSetDefinition
    	(Document templateDoc, String remoteFactoryUri) 
    	throws Exception
	{
		try {
			
			/*
			 * Get base64encoded SOAP authentication string here
			 */
			byte[] base64Buffer;
			URL url = null;
			// runTests passes newDefnKey here, the same URL that GetDefinition used.
			url = new URL(remoteFactoryUri);
			HttpURLConnection conn =
                	(HttpURLConnection) url.openConnection();
			
			conn.setRequestProperty
				("Accept", 
				 "text/xml"
				 );
			
			/*
			 * The SOAP message is sent with Basic type Authentication.
			 */
			Base64.Encoder encoder = Base64.getEncoder();
			String userPass =
				wfSession.getServerOption("SwapLinkageUserName") +
				":" + wfSession.getServerOption("SwapLinkagePassword");
			base64Buffer = userPass.getBytes("UTF-8");
							
			String base64UserPass =
				encoder.encodeToString(base64Buffer);
			
			conn.setRequestProperty
				("Authorization",
				 "Basic " + base64UserPass
				);
					
			conn.setRequestProperty
	    	("SOAPAction",
	    	 ""
	    	);
			
			conn.setRequestProperty
	    	("Content-Type",
			 "text/xml; charset=utf-8"
			);
			
    		conn.setRequestMethod
    			("POST"
    			);
			
			conn.setDoOutput(true);
			
			/*
			 * Create a new empty doc to contain the SOAP message.
			 */
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	        docFactory.setNamespaceAware(true);
			DocumentBuilder builder = docFactory.newDocumentBuilder();
			Document doc = builder.newDocument();
		
			/*
			 * Top level tag
			 */
			Element envelopeTag = doc.createElementNS(soapUri, soapPrefix + "Envelope");
			envelopeTag.setAttribute(asapNSattr, asapUri);
			envelopeTag.setAttribute(soapNSattr, soapUri);
			envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);
			
			doc.appendChild(envelopeTag);
			
			/*
			 * Header tag
			 */
			Element headerTag = doc.createElement(soapPrefix + "Header");
			envelopeTag.appendChild(headerTag);
			
			Element requestTag = doc.createElementNS(asapUri, asapPrefix + "Request");
			headerTag.appendChild(requestTag);

			Element senderKeyTag = doc.createElement(asapPrefix + "SenderKey");
			requestTag.appendChild(senderKeyTag);
			
			Element receiverKeyTag = doc.createElement(asapPrefix + "ReceiverKey");
			receiverKeyTag.appendChild(doc.createTextNode(remoteFactoryUri));
			requestTag.appendChild(receiverKeyTag);
			
			Element responseRequiredTag = doc.createElement(asapPrefix + "ResponseRequired");
			responseRequiredTag.appendChild(doc.createTextNode("Yes"));
			requestTag.appendChild(responseRequiredTag);
			
			/*
			 * Body Tag
			 * Contains the request element of the protocol method being invoked.
			 */

			Element bodyTag = doc.createElement(soapPrefix + "Body");
			envelopeTag.appendChild(bodyTag);
			
			Element newDefinitionRqTag = doc.createElement(wfxmlPrefix + "SetDefinitionRq");
			bodyTag.appendChild(newDefinitionRqTag);
	
			/*
			 * Process language tag
			 */
			Element processLanguageTag = doc.createElement(wfxmlPrefix + "ProcessLanguage");
			processLanguageTag.appendChild(doc.createTextNode("XPDL"));
			newDefinitionRqTag.appendChild(processLanguageTag);

			/*
			 * Definition tag
			 */
			Element definitionTag = doc.createElement(wfxmlPrefix + "Definition");
			newDefinitionRqTag.appendChild(definitionTag);
			
			/*
			 * This is the XML representation of the definition.
			 */
            Element templateElement = templateDoc.getDocumentElement();
            // A deep import is needed again because templateDoc belongs to a different Document
            // than the envelope.
            Node importedNode = doc.importNode(templateElement, true);
            definitionTag.appendChild(importedNode);
            
            /*
             * dump the DOM Document to remoteFactoryUri
             */
            DOMSource docSource = new DOMSource(doc);
            OutputStream out = conn.getOutputStream();
           
		    StreamResult outResult = new StreamResult(out);
		    TransformerFactory tf = TransformerFactory.newInstance();
		    Transformer transformer = tf.newTransformer();
		    transformer.transform(docSource, outResult);
		    
		    /*
		     * Open the InputStream and parse it to a DOM doc.
		     */
	    	DocumentBuilderFactory docFactory2 = DocumentBuilderFactory.newInstance();
	    	docFactory2.setNamespaceAware(true);
	    	docFactory2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    	DocumentBuilder builder2 = docFactory2.newDocumentBuilder();
	    	
	    	InputStream is = conn.getInputStream();
	    	Document response = builder2.parse(is);

	    	/*
	    	 * Parse the response. If exceptions are thrown, fail.
	    	 */
	    	Element responseRoot = response.getDocumentElement();
	    	Element bodyElement = AsapUtils.getNamedChildElement(responseRoot, "Body");
	    	// The step passes when the reply parses and these lookups return without an exception.
	    	// No fault text is extracted here.
	    	AsapUtils.getNamedChildElement(bodyElement, "SetDefinitionRs");
	    	
	    	tr.markPassed(
				testName + " --  SetDefinition test passed... the definition " +
				"has been updated"
					);
		}
        catch(Exception e){
	        logException(testName + " --  SetDefinition test failed for Remote definition URI : " 
	        				+ remoteFactoryUri, e);    	
        }
	}

    /**
     * Builds a plan with a start node, a timer activity and an exit node,
     * and uploads it to the server.
     */
    public Plan createTemplate() throws Exception {
		// Builds a plan with a start node, a timer activity and an exit node, joined by two
		// arrows, then uploads it. Every change happens between startEdit and createProcessDef.
		Plan plan = null;
		try {
			JavaActionSet actionSet = null;
			JavaAction[] actions = null;					
			JavaActionSet actionSet11 = null;
			JavaAction[] actions11 = null;					
			// Starting value of the TimerUDA data item. The timer script built below names the
			// same attribute with the value TimerExpired.
			String udaInitValue = "TimerStarted";
			
			plan = WFObjectFactory.getPlan();
			plan.setWFSession(wfSession);
			
			plan.startEdit();
			plan.addDataItemRef("TimerUDA","STRING",udaInitValue);
			plan.setName(planName);
			plan.setTitle(planName+" title");
			plan.setDesc(planName+" description");
			plan.setPlanIdentifier("Global");
			
			// create timer action
		    String script = "setProcessAttribute(\"TimerUDA\" ,\"STRING\",\"TimerExpired\" )";
			TimerAction tAction  = WFObjectFactory.getTimerAction(2);        		
			// The timer action does not hold the script text. The script is stored as a data item,
			// and the action refers to it by the item's name.
			DataItemRef data = plan.addDataItemRef("timeScript","STRING", script);
			tAction.setScriptAction(data.getName());
			
			// create a timer definition with the timer action
			TimerDef td = WFObjectFactory.getTimerDef(1);
			// The fire time is an absolute millisecond timestamp three seconds ahead of now,
			// stored as a LONG data item. For a clock reading of 1000000, the stored string would
			// be 1003000.
			String currentTime = Long.toString(System.currentTimeMillis()+ 3000L);		            
			DataItemRef data1 = plan.addDataItemRef("time","LONG", currentTime);
			// As with the action, the timer definition refers to the time through the data item's
			// name, not the number itself.
			td.setTime(data1.getName());
			td.setName("Test");
			td.addTimerAction(tAction);

			// create start node
		    com.belnonex.iflow.model.workflow.Node startNode = plan.addNode("Start",0);
			// Layout only: the start node sits at (50,100), the activity 200 to its right at
			// (250,100), and the exit 200 below that at (250,300).
			int startX = 50; int startY = 100;
			startNode.setPosition(new Point(startX,startY));

			// create activity node
			com.belnonex.iflow.model.workflow.Node firstActNode = plan.addNode("ACTIVITY-TIMER",2);
			firstActNode.setPosition(new Point(startX+200,startY));
			firstActNode.setRole("Role");
			firstActNode.setDesc("ACTIVITY-TIMER");
			firstActNode.addTimer(td);
						
		 	// add an arrow from start to activity node
		 	plan.addArrow("START",startNode,firstActNode);
		 	
			// create end node
			com.belnonex.iflow.model.workflow.Node exitNode = plan.addNode("EXIT",1);
			exitNode.setPosition(new Point(startX+200,startY+200));
			
		 	// add an arrow from activity node to end node
		 	plan.addArrow("DONE",firstActNode,exitNode);

			// upload the plan to the server
			plan = plan.createProcessDef();	            
				
		} 
		catch(Exception e) {
			logException(testName + " --  Plan creation failed", e);
		}
		// The value returned comes from createProcessDef, which replaced the local plan. It is
		// reached only on success, because the catch's logException always throws.
		return plan;
	}
	
    
    public void logIn() throws Exception {
		try {
			tr.getRequiredProperty("TWFTransportType");
			
			wfSession = WFObjectFactory.getWFSession();
			// The session is configured from the recorder's full property set before the login
			// call.
			wfSession.initForApplication(null, tr.getProps());
	        
			serverName = tr.getRequiredProperty("servername");
			userName = tr.getRequiredProperty("username");
			passWord = tr.getRequiredProperty("password");

			// The suffix Flow is appended to the server name; with servername srv, the session
			// logs in to srvFlow.
			wfSession.logIn(serverName + "Flow", userName, passWord);
			// The password is never written to the log; both outcomes show it as asterisks.
			tr.markPassed(
				testName + " --  Login passed on Server : " + serverName + " with" 
					+ "  User Name : " + userName + " and Password : ********"
					);
		} catch(Exception e) {
			// If reading a required property throws, the fields read after it keep their earlier
			// values. The message can then show null for the server or user.
			logException(testName + " --  Login failed on Server : " + serverName + " with" 
						+ "  User Name : " + userName + " and Password : ********", e);
		}		
    }

    
    /**
     * markPassed sits outside the try but is reached only when logout succeeds, because
     * logException in the catch always throws.
     */
    public void logOut() throws Exception {
		try {
			wfSession.logOut();
		} catch(Exception e) {
			logException(testName + " --  Logout failed on Server : " + 
				serverName, e);
		}
		tr.markPassed(
			testName + " --  Logout passed on Server : " + 
				serverName
				);
    }
    
    
    /**
     * Every failure path in this class goes through here. Each caught exception is thrown again
     * inside an ExceptionWrapper, with the step's message and the original as the cause, so one
     * failed step stops all later steps.
     */
    public void logException(String message, Exception e) throws Exception 
    {
		throw new  com.belnonex.iflowqa.testframe.ExceptionWrapper(message, e);
    }
    
}
