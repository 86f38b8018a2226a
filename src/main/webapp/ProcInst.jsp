<%--
  Wf-XML 2.0 (ASAP) process instance, the instance URI ProcInst.jsp?pid=<id>: GET gives its
  properties; a SOAP POST goes to SwapHandler as an instance request (GetProperties, SetProperties,
  ChangeState, Subscribe, Unsubscribe, Completed with &aid=<activity instance id>).
--%>
<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true"
    import="com.belnonex.iflow.model.util.SwapHandler" %>
<%
	try {
		new SwapHandler().processRequest(request, response, session, application,
				"GET".equals(request.getMethod()) ? "InstanceGet" : "Instance");
	} catch (Exception e) {
		// SwapHandler has already answered with the fault (and logged it in asap.log)
	}
%>
