<%--
  Result data schema of a plan (XML Schema of its data items), named in its Wf-XML messages as
  resultData.jsp?pdid=<plan id>; SwapHandler writes it.
--%>
<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true"
    import="com.belnonex.iflow.model.util.SwapHandler" %>
<%
	try {
		new SwapHandler().processRequest(request, response, session, application, "ResultData");
	} catch (Exception e) {
		// SwapHandler has already answered with the fault (and logged it in asap.log)
	}
%>
