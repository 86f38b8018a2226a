package com.belnonex.iflow.actions;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.gui.util.OperationInfo;
import com.belnonex.iflow.gui.util.PortInfo;
import com.belnonex.iflow.gui.util.ServiceInfo;
import com.belnonex.iflow.gui.util.WSDLParser;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.utilities.XPATHUtils;
import com.belnonex.iflow.webservices.IFWebServiceCall;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.factory.WSDLFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Calls web services for the "Services" group of JavaActionDef.xml and for the invoke actions of
 * a plan imported from BPEL (model.wfcore.BPELConverter).
 */
public class WSDynamicInvoker
{
	private static DebugLog dLog = new DebugLog("WSDynamicInvoker");

	/**
	 * A BPEL invoke: the partner link names the process attribute holding the WSDL location (or
	 * is that location); the port type, operation and variables are as in invokeWebService.
	 */
	public void invokeService(String partnerLink, String portType, String operation, String inputVariable, String outputVariable,
			ServerEnactmentContext sec) throws Exception
	{
		String wsdl = partnerLink.indexOf(':') > 0 ? partnerLink : sec.getProcessAttribute(partnerLink);
		invokeWebService(wsdl, operation, portType, inputVariable, outputVariable, sec);
	}

	/**
	 * A BPEL assign or reply, imported as an action without arguments: not run by this server.
	 */
	public void invokeService(ServerEnactmentContext sec) throws Exception
	{
		throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "BPEL assign and reply (" + sec.getActivityName() + ")");
	}

	/**
	 * WebServicesEditor: calls the operation of the WSDL's port (a port or port type name, the
	 * first port when empty) with the values of the request attribute (separated by commas) as
	 * its parameters; the response attribute, when given, takes the result.
	 */
	public String invokeWebService(String wsdlLocation, String operation, String portName, String requestUda, String responseUda,
			ServerEnactmentContext sec) throws Exception
	{
		Definition def = WSDLFactory.newInstance().newWSDLReader().readWSDL(wsdlLocation);
		Service service = null;
		Port port = null;
		for (Iterator s = def.getServices().values().iterator(); s.hasNext() && port == null;)
		{
			service = (Service) s.next();
			for (Iterator p = service.getPorts().values().iterator(); p.hasNext() && port == null;)
			{
				Port candidate = (Port) p.next();
				if (portName == null || portName.length() == 0 || portName.equals(candidate.getName())
						|| portName.equals(candidate.getBinding().getPortType().getQName().getLocalPart()))
					port = candidate;
			}
		}
		if (port == null)
			throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "port " + portName + " of " + wsdlLocation);
		String[] values = sec.splitString(requestUda == null || requestUda.length() == 0 ? "" : sec.getProcessAttribute(requestUda));
		// the first entry is not passed to the operation
		String[] params = new String[values.length + 1];
		params[0] = requestUda;
		System.arraycopy(values, 0, params, 1, values.length);
		IFWebServiceCall call = new IFWebServiceCall();
		String ns = service.getQName().getNamespaceURI();
		String result = wsdlLocation.startsWith("http:") || wsdlLocation.startsWith("https:")
				? call.invokeServiceFromURL(wsdlLocation, ns, service.getQName().getLocalPart(), port.getName(), operation, params)
				: call.invokeServiceFromFile(wsdlLocation, ns, service.getQName().getLocalPart(), port.getName(), operation, params);
		if (responseUda != null && responseUda.length() > 0)
			sec.setProcessAttribute(responseUda, result);
		return result;
	}

	/**
	 * UDDIWebServicesEditor: posts the request (the input attribute's value, or the request
	 * message, its {{...}} tags replaced) to the operation's end point with its SOAP action (from
	 * the parameters saved by the editor, or else from the WSDL); the attributes of the output
	 * mapping take the values of their XPaths in the response, which is returned.
	 */
	public String invokeUDDIWebService(String wsdlLocation, String serviceName, String portName, String operation, String inputUda,
			String requestMessage, String outputMapping, String attachments, String userName, String password,
			ServerEnactmentContext sec, String parameters) throws Exception
	{
		String soapAction = null, endPoint = null;
		if (parameters != null && parameters.trim().length() > 0)
		{
			Element root = DOMUtils.convertStringToDom(parameters);
			soapAction = text(root, "SoapAction");
			endPoint = text(root, "ServiceEndPointURL");
		}
		if (endPoint == null || endPoint.length() == 0)
		{
			OperationInfo op = operation(new WSDLParser().parseWSDL(wsdlLocation), serviceName, portName, operation);
			if (op == null)
				throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "operation " + operation + " of " + wsdlLocation);
			soapAction = op.getSoapActionURI();
			endPoint = op.getTargetURL();
		}
		String request = inputUda != null && inputUda.length() > 0 ? sec.getProcessAttribute(inputUda) : requestMessage;
		request = XPATHUtils.resolveJsSpecialTags(request, sec);
		String response = new WSDLParser().invokeService(soapAction, endPoint, request, userName == null ? "" : userName,
				password == null ? "" : password, "", null, null);
		if (DebugLog.TRACE_INF)
			dLog.prn("invokeUDDIWebService(" + operation + "): " + response);
		if (outputMapping != null && outputMapping.trim().length() > 0)
			XPATHUtils.resolveAllXpathExpressions(DOMUtils.convertStringToDocument(outputMapping), DataActions.MAPPINGS, response, sec);
		return response;
	}

	private static OperationInfo operation(List services, String serviceName, String portName, String operation)
	{
		for (Iterator s = services.iterator(); s.hasNext();)
		{
			ServiceInfo si = (ServiceInfo) s.next();
			if (serviceName != null && serviceName.length() > 0 && !serviceName.equals(si.getName()))
				continue;
			for (Iterator p = si.getPorts(); p.hasNext();)
			{
				PortInfo pi = (PortInfo) p.next();
				if (portName != null && portName.length() > 0 && !portName.equals(pi.getName()))
					continue;
				for (Iterator o = pi.getOperations(); o.hasNext();)
				{
					OperationInfo oi = (OperationInfo) o.next();
					if (operation.equals(oi.getName()))
						return oi;
				}
			}
		}
		return null;
	}

	private static String text(Element root, String tag)
	{
		NodeList l = root.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : DOMUtils.textValueOf((Element) l.item(0), true);
	}
}
