/*
 * Evaluates XPath expressions against DOM documents, turns the result into a string and can store
 * it as a process attribute through the ServerEnactmentContext. resolveAllXpathExpressions reads
 * each name/expression definition node and passes it to getXpathValue, which does the evaluation,
 * number conversion and attribute update. resolveJsSpecialTags builds output from the operation
 * list of a QuickForm parsed from templated XML, filling tokens from process attributes or script
 * results. updateDomUsingXPath writes a value into the first node an expression selects. The only
 * state shared between calls is the static debug log.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.QuickForm;
import com.belnonex.iflow.model.util.QuickFormOperation;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.domapi.XPathEvaluatorImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.xpath.XPathEvaluator;
import org.w3c.dom.xpath.XPathNSResolver;
import org.w3c.dom.xpath.XPathResult;

public class XPATHUtils {

	private static DebugLog dLog = new DebugLog("XPATHUtils");

	public static String getXpathValue(Document doc,String xpath)
	throws Exception
	{
		// Passing a null attribute name and context skips both the type conversion and the
		// attribute update, so this overload only evaluates and returns.
		return getXpathValue(doc,xpath,null,null);		
	}	
		/** get the xpath value for given xpath
		 *  This returns the appropariate value (based on the Xpath).
		 *  If value is fetched for UDA, then set to udaBeUpdated parameter.
		 * @return value based on the xpath
		 */

	public static String getXpathValue(Document doc,String xpath,String udaBeUpdated,ServerEnactmentContext sec)
	throws Exception
	{

		dLog.prn(DebugLog.INF,"getXpathValue() for XPath : " + xpath);

		// A new transformer is made on every call and is used only to serialize non-text nodes.
		// Omitting the declaration stops each serialized node from getting its own XML declaration
		// in the combined output.
		Transformer transformer = (TransformerFactory.newInstance()).newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		String resultValue = null;
 
		XPathEvaluator evaluator = new XPathEvaluatorImpl(doc);
		XPathNSResolver resolver = evaluator.createNSResolver(doc);

		// ANY_TYPE lets the evaluator choose the natural result type: boolean, number or string
		// for scalar expressions, and a node result for node-set expressions.
		XPathResult xpathResult =
			(XPathResult) evaluator.evaluate(xpath,
									doc,
									resolver,
									XPathResult.ANY_TYPE,
									null);

		// Only boolean, number, string and unordered node-iterator results set resultValue. The
		// other node result types are just logged and leave it null.
		short returnType = xpathResult.getResultType();

		// BOOLEAN_TYPE
		if (returnType == XPathResult.BOOLEAN_TYPE) {

			resultValue = (new Boolean(xpathResult.getBooleanValue())).toString();

		}
		// NUMBER_TYPE
		else if (returnType == XPathResult.NUMBER_TYPE) {

			// Double.toString always adds a fraction, so count(//a) with three matches gives
			// "3.0". The INTEGER/LONG branch below turns that into "3".
			resultValue = (new Double(xpathResult.getNumberValue())).toString();

		}
		// RESULT must be NODESET ..
		else if (returnType == XPathResult.ANY_UNORDERED_NODE_TYPE) {

			dLog.prn(DebugLog.INF,"XPathResult.ANY_UNORDERED_NODE_TYPE " + xpath);

		}
		else if (returnType == XPathResult.FIRST_ORDERED_NODE_TYPE ) {

			dLog.prn(DebugLog.INF,"XPathResult.FIRST_ORDERED_NODE_TYPE " + xpath);

		}
		else if (returnType == XPathResult.UNORDERED_NODE_ITERATOR_TYPE ) {
			Node n;
			StringWriter data = new StringWriter();

			// When a text or CDATA node matches, its following text siblings are appended too, so
			// a text node followed by a CDATA sibling produces both contents joined together.
			// Other nodes are serialized as markup into the same writer.
			while ( (n = xpathResult.iterateNext()) != null) {

				if (isTextNode(n)) {
					data.write(n.getNodeValue());
					n = n.getNextSibling();
					while (isTextNode(n)) {
						data.write(n.getNodeValue());
						n = n.getNextSibling();
					}
				}
				else {

					//*** Convert XML to String here. Use DOMUtils

					DOMSource source = new DOMSource(n);
					StreamResult result = new StreamResult(data);
				    transformer.transform(source, result);

				}
			}
			// An empty node-set gives "" rather than null. The non-blank check below treats that
			// as no value.
			resultValue = data.toString();

		}
		else if (returnType == XPathResult.ORDERED_NODE_ITERATOR_TYPE ) {

			dLog.prn(DebugLog.INF,"XPathResult.ORDERED_NODE_ITERATOR_TYPE " + xpath);

		}
		else if (returnType == XPathResult.ORDERED_NODE_SNAPSHOT_TYPE ) {

			dLog.prn(DebugLog.INF,"XPathResult.ORDERED_NODE_SNAPSHOT_TYPE " + xpath);

		}
		else if (returnType == XPathResult.UNORDERED_NODE_SNAPSHOT_TYPE ) {

			dLog.prn(DebugLog.INF,"XPathResult.UNORDERED_NODE_SNAPSHOT_TYPE " + xpath);

		}

		// STRING TYPE
		else if (returnType == XPathResult.STRING_TYPE   ) {

			resultValue = xpathResult.getStringValue();

		}

		// RETURNTYPE = 0
		else if (returnType == XPathResult.ANY_TYPE   ) {

			dLog.prn(DebugLog.INF, "XPathResult.ANY_TYPE " + xpath);

		}

		dLog.prn(DebugLog.INF,"Evaluated Xapth  : "+xpath+"  for UDA : "+ udaBeUpdated
			+" and UDA will be updated " + " Result value : "+resultValue);

		// A non-blank attribute name with a non-blank result requires a non-null sec, because the
		// attribute type is looked up here.
		if(udaBeUpdated != null && udaBeUpdated.trim().length() > 0 &&
				resultValue != null && resultValue.trim().length() > 0)
		{
			String udaType = sec.getProcessAttributeStringType(udaBeUpdated);

			if(udaType.equalsIgnoreCase("INTEGER") ||
				udaType.equalsIgnoreCase("LONG"))
			{
				// The value is parsed as a double and truncated toward zero: "3.0" becomes "3" and
				// "2.9" becomes "2". A non-numeric result throws NumberFormatException.
				double dobValue = new Double(resultValue);
				long longValue = (long)dobValue;
				resultValue = (new Long(longValue)).toString();
			}
		}

		// The attribute is written even when resultValue is null or blank. This condition checks
		// only the name and the context, not the value.
		if (sec !=null && udaBeUpdated !=null && udaBeUpdated.length()>0)
		{
			sec.setProcessAttribute(udaBeUpdated, resultValue);
		}
		return  resultValue ;
	}

	/** Replace the Special Tags in the given XML with appropiate Uda values
	 *  Javascript is evaluated also and the value is replaced itself.
	 *  Other input tokens are rejected.
	 *
	 */
	public static String resolveJsSpecialTags(String xmlString,ServerEnactmentContext sec) throws Exception
	{

		StringReader sr = new StringReader(xmlString);

		// The QuickForm is keyed by "processId_activityId" and parses the XML into opList. That
		// list alone drives the output below.
		QuickForm qfo = new QuickForm(Long.toString(sec.getCurrentProcessId())+"_"+Long.toString(sec.getCurrentActivityId()), sr);

		QuickFormOperation op;

		int size = qfo.opList.length;

		StringWriter sw = new StringWriter();

		StringReader reader = new StringReader(xmlString);

		for (int i=0;i<size;i++) {

			op = qfo.opList[i];

			// Opcode 2 writes a process attribute through QuickForm.writeHtml and 10 writes it
			// raw. Opcode 11 writes a script result through writeHtml and 12 writes it raw.
			// Opcodes 3 to 7 are rejected. A failed lookup or script is rethrown with the token
			// text in the message.
			switch (op.opCode)
			{
				case 2:
					try
					{
						QuickForm.writeHtml(sw,sec.getProcessAttribute(op.paramValue.trim()));
					}catch (Exception e)
					{
						dLog.prn(DebugLog.WRN, "XMLAction:constructXMLWithUDAValues:"+e.getMessage());
						throw new Exception("Unable to handle token {{Field "+
								op.paramValue + "}} because: " + e.getMessage());
					}

					break;

				// Each rejected opcode throws, so none of them needs a break. The braces only
				// scope each local err.
				case 3:
					{
						String err =  "XMLAction:constructXMLWithUDAValues: Not a valid for Token";
						dLog.prn(DebugLog.WRN, err);
						throw new Exception("This is not a valid Token - Unable to handle token {{Input "+
								op.paramValue + "}} because: " + err );
					}
				case 4:
					{
						String err =  "XMLAction:constructXMLWithUDAValues: Not a valid for Token";
						dLog.prn(DebugLog.WRN, err);
						throw new Exception("This is not a valid Token - Unable to handle token {{ "+
								op.paramValue + "}} because: " +err );
					}
				case 5:
					{
						String err =  "XMLAction:constructXMLWithUDAValues: Not a valid for Token";
						dLog.prn(DebugLog.WRN, err);
						throw new Exception("This is not a valid Token - Unable to handle token {{"+
								op.paramValue + "}} because: " + err );
					}
				case 6:
					{
						String err =  "XMLAction:constructXMLWithUDAValues: Not a valid for Token";
						dLog.prn(DebugLog.WRN, err);
						throw new Exception("This is not a valid Token - Unable to handle token {{ "+
								op.paramValue + "}} because: " + err );
					}
				case 7:
					{
						String err =  "XMLAction:constructXMLWithUDAValues: Not a valid for Token";
						dLog.prn(DebugLog.WRN, err);
						throw new Exception("This is not a valid Token - Unable to handle token {{Hidden "+
								op.paramValue + "}} because: " + err);
					}


				case 10:
					try
					{
						sw.write(sec.getProcessAttribute(op.paramValue.trim()));
					}catch (Exception e)
					{
						dLog.prn(DebugLog.WRN, "XMLAction:constructXMLWithUDAValues:"+e.getMessage());
						throw new Exception("Unable to handle token {{Xml "+
								op.paramValue + "}} because: " + e.getMessage());
					}

					break;


				case 11:
					try
					{
						QuickForm.writeHtml(sw,sec.evaluateScript(op.paramValue.trim(),"XPathUtils-Script"));
					}catch (Exception e)
					{
						dLog.prn(DebugLog.WRN, "XMLAction:constructXMLWithUDAValues:"+e.getMessage());
						throw new Exception("Unable to handle token {{Js "+
								op.paramValue + "}} because: " + e.getMessage());
					}

					break;

				case 12:
					try
					{
						sw.write(sec.evaluateScript(op.paramValue.trim(),"XPathUtils-Script"));
					}catch (Exception e)
					{
						dLog.prn(DebugLog.WRN, "XMLAction:constructXMLWithUDAValues:"+e.getMessage());
						throw new Exception("Unable to handle token {{JsXml "+
								op.paramValue + "}} because: " + e.getMessage());
					}
					break;

				// Any other opcode copies paramValue unchanged, so text outside tokens passes
				// through in order.
				default:
					sw.write(op.paramValue);
			}
		}

		return sw.toString();

	}

	/** Resolve all the XPath values for the given XPath nodes
	 *  XPath will be resolved with respect to given XML (xmlSourceData, which is generally activity xml)
	 *  and the appropiate UDA will be updated with the value
	 */
	public static void resolveAllXpathExpressions(Document xpathsDoc, String xPath,
							String xmlSourceData,ServerEnactmentContext sec)
		throws Exception
	{
		dLog.prn(DebugLog.INF, "XMLSourceData: " + xmlSourceData);


		Document xmlSourceDoc = DOMUtils.convertStringToDocument(xmlSourceData,true, true);
		// Each node the expression selects in xpathsDoc is one definition. Its result goes to the
		// attribute the definition names.
		NodeIterator nl = getNodes(xpathsDoc,xPath);

		Node curNode;

		while( (curNode = nl.nextNode()) != null ) {

				NamedNodeMap attributes = curNode.getAttributes();

				// Attributes are taken by position in the map: the first is the attribute name,
				// the second the type and the third the expression. The type is only logged,
				// because getXpathValue looks up the type itself.
				Node attributeNode      = attributes.item(0);
				String udaName          = attributeNode.getNodeValue();

				String udaType         = attributes.item(1).getNodeValue();
				String xpathExpr       = attributes.item(2).getNodeValue();


				dLog.prn(DebugLog.INF,"UDAName:"+udaName+" UDAType:"+udaType
								+" UDAValue:"+xpathExpr);

				// The returned value is discarded. The effect of this call is the attribute update
				// inside getXpathValue.
				getXpathValue(xmlSourceDoc,xpathExpr,udaName,sec);
		}
    }


		/**
		 * Update the value based on the given XPath
		 * @param doc Xml Document on which the XPATH will applies and value will be updated
		 */
		public static Document updateDomUsingXPath(Document doc, String xPath, String valueToUpdate)
		throws Exception
		{

			dLog.prn("updateDomUsingXPath "+xPath +" -- "+valueToUpdate);


			// Only the first matching node is updated. If nothing matches, the document is
			// returned unchanged.
			NodeIterator nl = XPathAPI.selectNodeIterator(doc, xPath);
			Node n ;

			if ((n = nl.nextNode()) != null) {
				// A text, CDATA or attribute node gets the value directly, and an empty element
				// gets a new text child. Otherwise the first child is cast to Text. If that child
				// is an element, the cast fails, a warning is logged and nothing changes.
				if (isTextNode(n) || n.getNodeType() == Node.ATTRIBUTE_NODE) {
					n.setNodeValue(valueToUpdate);
				} else if (n.getFirstChild() == null) {
					n.appendChild(doc.createTextNode(valueToUpdate));
				} else {
					try {
						Text tn= (Text)((Element)n) .getFirstChild();
						tn.setNodeValue(valueToUpdate);
					} catch (Exception e) {
						dLog.prn(DebugLog.WRN, "updateDomUsingXPath: "+e.getMessage());
					}
				}
			}
			// The same document is returned after being changed in place. No copy is made.
			return doc;
		}
		private static boolean isTextNode(Node n) {
			dLog.prn(DebugLog.INF,"isTextNode()");
			// Returning false for null ends the sibling walk in getXpathValue at the end of the
			// sibling list.
			if (n == null) return false;
			short nodeType = n.getNodeType();
			return  (nodeType == Node.CDATA_SECTION_NODE || nodeType == Node.TEXT_NODE);
		}

		private static NodeIterator getNodes(Document doc,String xpath)throws Exception{
			dLog.prn(DebugLog.INF,"getNodes():  "+xpath);
			// Uses Xalan's XPathAPI rather than the DOM Level 3 evaluator that getXpathValue uses.
			// Each call returns a fresh iterator over the matches.
			return XPathAPI.selectNodeIterator(doc, xpath);
		}

}
