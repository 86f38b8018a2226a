<%--
  The services deployed in the SOAP message router (WEB-INF/soap.xml, DeployedServices.xml), one
  "id=<service id>" a line, where the QA SoapTest looks for its client listeners.
--%>
<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true"
    import="org.apache.soap.server.http.ServerHTTPUtils" %>
<html>
<head><title>Deployed services</title></head>
<body>
<h3>Deployed services</h3>
<ul>
<% String[] ids = ServerHTTPUtils.getServiceManagerFromContext(application, "WEB-INF/soap.xml").list();
   for (int i = 0; i < ids.length; i++) { %>
<li>id=<%= ids[i] %></li>
<% } %>
</ul>
</body>
</html>
