<%--
  Checks a document of a work item back in, CheckIn.jsp?taskId=<id>&documentName=<name>[&Forms=<form>]
  (DocumentServlet sends AttachOption=CheckIn here): a form to upload the edited file, which is stored
  over the document in the document store, and the document's lock is released. web.xml gives this
  page its multipart configuration. It needs the session of Login.jsp.
--%>
<%@ page contentType="text/html; charset=UTF-8"
    import="java.io.File,java.nio.file.Files,java.nio.file.StandardCopyOption,
            com.belnonex.iflow.jsp.servlet.DocumentServlet,com.belnonex.iflow.model.util.QuickForm,
            com.belnonex.iflow.model.util.URLEncoder,com.belnonex.iflow.model.wfadapter.DocRepository,
            com.belnonex.iflow.model.workflow.WFObjectFactory,com.belnonex.iflow.model.workflow.WFSession,
            com.belnonex.iflow.model.workflow.WorkItem" %>
<%
	request.setCharacterEncoding("UTF-8");
	String taskId = request.getParameter("taskId");
	String documentName = request.getParameter("documentName");
	String forms = request.getParameter("Forms");
	String back = "WorkItem.jsp?taskId=" + taskId + (forms == null ? "" : "&Forms=" + URLEncoder.encode(forms, "UTF-8"));
	WFSession wfs = (WFSession) session.getAttribute("ModelsessionID");
	String message = null;
	if (wfs == null) {
		message = "Please log in first.";
	} else if ("POST".equals(request.getMethod())) {
		try {
			WorkItem wi = WFObjectFactory.getWorkItem(Long.parseLong(taskId), wfs);
			DocumentServlet documents = new DocumentServlet();
			String path = documents.getAttachmentFilePath(wi, documentName);
			File local = new File(application.getRealPath("/attachments"), documents.getAttachmentFileName(wi, documentName));
			DocRepository repository = documents.getDocRepository(wfs, (String) session.getAttribute("password"));
			// the repository checks in (writes back and unlocks) the documents it has checked out
			repository.checkOut(path, local, true);
			Files.copy(request.getPart("document").getInputStream(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
			repository.checkIn(local.getPath());
			message = "The document '" + documentName + "' has been checked in.";
		} catch (Exception e) {
			message = "The document '" + documentName + "' could not be checked in: " + e.getMessage();
		}
	}
%>
<html>
<head><title>Check in</title></head>
<body>
<% if (message != null) { %><p><% QuickForm.writeHtml(out, message); %></p><% } %>
<form method="post" enctype="multipart/form-data"
    action="CheckIn.jsp?<% QuickForm.writeHtml(out, request.getQueryString()); %>">
  Document <% QuickForm.writeHtml(out, documentName); %>
  <input type="file" name="document">
  <input type="submit" value="Check in">
</form>
<p><a href="<% QuickForm.writeHtml(out, back); %>">Back to the work item</a></p>
</body>
</html>
