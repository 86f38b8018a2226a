<%--
  Error page of DocumentServlet: the request attribute "message" (HTML) and a link back
  ("nextPage", "nextLink").
--%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Error</title></head>
<body>
<h3>Error</h3>
<p><%= request.getAttribute("message") %></p>
<% if (request.getAttribute("nextPage") != null) { %>
<p><a href="<%= request.getAttribute("nextPage") %>"><%= request.getAttribute("nextLink") %></a></p>
<% } %>
</body>
</html>
