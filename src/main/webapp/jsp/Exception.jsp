<%--
  Error page of SavePlanAsXPDLServlet: the request attribute "message" (HTML).
--%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Exception</title></head>
<body>
<h3>The request failed</h3>
<p><%= request.getAttribute("message") %></p>
</body>
</html>
