<%--
  Wf-XML 2.0 (ASAP) factory of a plan, the plan URI ProcDef.jsp?planName=<name>[&ver=<version>]:
  GET gives its properties, or with "wsdl" (planName or pdid=<id>) its WSDL; a SOAP POST goes to
  SwapHandler as a factory request (CreateInstance, GetProperties, ListInstances, GetDefinition, SetDefinition).
--%>
<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true"
    import="com.belnonex.iflow.model.util.SwapHandler" %>
<%
	try {
		new SwapHandler().processRequest(request, response, session, application,
				"GET".equals(request.getMethod()) ? "FactoryGet" : "Factory");
	} catch (Exception e) {
		// SwapHandler has already answered with the fault (and logged it in asap.log)
	}
%>
