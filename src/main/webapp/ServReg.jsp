<%--
  Wf-XML 2.0 service registry of the server: GET gives its properties, or with "wsdl" its WSDL
  (registry_wsdl_template); a SOAP POST goes to SwapHandler as a registry request (NewDefinition,
  ListDefinitions, GetProperties).
--%>
<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true"
    import="com.belnonex.iflow.model.util.SwapHandler" %>
<%
	try {
		new SwapHandler().processRequest(request, response, session, application,
				"GET".equals(request.getMethod()) ? "ServiceRegistryGet" : "ServiceRegistry");
	} catch (Exception e) {
		// SwapHandler has already answered with the fault (and logged it in asap.log)
	}
%>
