<%--
  A work item and the documents of its process, WorkItem.jsp?taskId=<id>[&Forms=<form>]: the page
  DocumentServlet sends the user back to. Each document can be viewed, checked out (locked, to edit)
  and checked in (CheckIn.jsp), through DocumentServlet. It needs the session of Login.jsp.
--%>
<%@ page contentType="text/html; charset=UTF-8"
    import="com.belnonex.iflow.model.util.QuickForm,com.belnonex.iflow.model.util.URLEncoder,
            com.belnonex.iflow.model.workflow.AttachmentRef,com.belnonex.iflow.model.workflow.WFObjectFactory,
            com.belnonex.iflow.model.workflow.WFSession,com.belnonex.iflow.model.workflow.WorkItem" %>
<%
	String taskId = request.getParameter("taskId");
	String forms = request.getParameter("Forms");
	forms = forms == null ? "" : "&Forms=" + URLEncoder.encode(forms, "UTF-8");
	WFSession wfs = (WFSession) session.getAttribute("ModelsessionID");
	WorkItem wi = null;
	String message = "Please log in first.";
	if (wfs != null) {
		try {
			wi = WFObjectFactory.getWorkItem(Long.parseLong(taskId), wfs);
		} catch (Exception e) {
			message = "The work item " + taskId + " could not be read: " + e.getMessage();
		}
	}
%>
<html>
<head><title>Work item</title></head>
<body>
<% if (wi == null) { %>
<p><% QuickForm.writeHtml(out, message); %></p>
<p><a href="Login.jsp">Login</a></p>
<% } else { %>
<h3><% QuickForm.writeHtml(out, wi.getName()); %></h3>
<p>Process <% QuickForm.writeHtml(out, wi.getProcessInstanceName()); %> (<%= wi.getProcessInstanceId() %>),
plan <% QuickForm.writeHtml(out, wi.getPlanName()); %></p>
<table>
<%
	AttachmentRef[] docs = wi.getProcessInstance().getAttachments();
	for (int i = 0; i < docs.length; i++) {
		String link = "../servlet/DocumentServlet?taskId=" + taskId + "&documentName="
				+ URLEncoder.encode(docs[i].getName(), "UTF-8") + forms + "&AttachOption=";
%>
<tr><td><% QuickForm.writeHtml(out, docs[i].getName()); %></td>
<td><a href="<% QuickForm.writeHtml(out, link + "View"); %>">View</a></td>
<td><a href="<% QuickForm.writeHtml(out, link + "Edit"); %>">Check out</a></td>
<td><a href="<% QuickForm.writeHtml(out, link + "CheckIn"); %>">Check in</a></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
