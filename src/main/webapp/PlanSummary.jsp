<%--
  Summary of a plan, PlanSummary.jsp?planId=<id>: the page the published metadata (InstanceInfo) and
  SavePlanAsXPDLServlet (as servlet/PlanSummary.jsp, web.xml) link back to. It shows the plan's name,
  title, version, state, owner and description, with links to its XPDL, SVG and WSDL and to the XPDL
  download. It needs the session of jsp/Login.jsp (ModelsessionID; BPMSession for the servlets).
--%>
<%@ page contentType="text/html; charset=UTF-8"
    import="com.belnonex.iflow.model.util.QuickForm,com.belnonex.iflow.model.workflow.Plan,
            com.belnonex.iflow.model.workflow.WFObjectFactory,com.belnonex.iflow.model.workflow.WFSession,
            com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum" %>
<%
	String ctx = request.getContextPath();
	String planId = request.getParameter("planId");
	WFSession wfs = (WFSession) session.getAttribute("ModelsessionID");
	Plan plan = null;
	String message = "Please log in first.";
	if (wfs != null) {
		try {
			plan = WFObjectFactory.getPlan(Long.parseLong(planId), wfs);
		} catch (Exception e) {
			message = "The plan " + planId + " could not be read: " + e.getMessage();
		}
	}
%>
<html>
<head><title>Plan summary</title></head>
<body>
<% if (plan == null) { %>
<p><% QuickForm.writeHtml(out, message); %></p>
<p><a href="<%= ctx %>/jsp/Login.jsp">Login</a></p>
<% } else { long id = plan.getId(); %>
<h3><% QuickForm.writeHtml(out, plan.getName()); %></h3>
<table>
<tr><td>Id</td><td><%= id %></td></tr>
<tr><td>Title</td><td><% QuickForm.writeHtml(out, plan.getTitle()); %></td></tr>
<tr><td>Version</td><td><% QuickForm.writeHtml(out, plan.getVersion()); %></td></tr>
<tr><td>State</td><td><%= ProcessDefinitionStatesEnum.from_int(plan.getState()) %></td></tr>
<tr><td>Owner</td><td><% QuickForm.writeHtml(out, plan.getOwner()); %></td></tr>
<tr><td>Description</td><td><% QuickForm.writeHtml(out, plan.getDesc()); %></td></tr>
</table>
<p>
<a href="<%= ctx %>/GenXPDLServlet/i/<%= id %>/x.xpdl">XPDL</a> |
<a href="<%= ctx %>/GenSVGServlet/d/<%= id %>/x.svg">SVG</a> |
<a href="<%= ctx %>/GenWSDLServlet/i/<%= id %>/x.wsdl">WSDL</a> |
<a href="<%= ctx %>/servlet/SavePlanAsXPDLServlet?planId=<%= id %>">Save as XPDL</a>
</p>
<% } %>
</body>
</html>
