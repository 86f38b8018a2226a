<%--
  Logs in to the workflow server (settings of the IFlowServer bundle) and keeps the sessions the
  servlets read: BPMSession (GenSVGServlet, GenWSDLServlet, GenXPDLServlet), ModelsessionID and
  password (DocumentServlet, SavePlanAsXPDLServlet). The BPM session is logged out when the HTTP
  session ends.
--%>
<%@ page contentType="text/html; charset=UTF-8"
    import="java.util.Enumeration,java.util.Properties,java.util.ResourceBundle,
            com.belnonex.iflow.model.bpm.BPMBase,com.belnonex.iflow.model.bpm.BPMSession,
            com.belnonex.iflow.model.workflow.WFSession,com.belnonex.iflow.model.workflow.WFObjectFactory,
            com.belnonex.iflow.jsp.servlet.BPMHttpSessionBindingListener" %>
<%
	String user = request.getParameter("user");
	String pwd = request.getParameter("password");
	String message = null;
	if ("POST".equals(request.getMethod()) && user != null && pwd != null) {
		try {
			Properties props = new Properties();
			ResourceBundle rb = ResourceBundle.getBundle("IFlowServer");
			for (Enumeration keys = rb.getKeys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				props.setProperty(key, rb.getString(key));
			}
			BPMSession bps = BPMBase.getSession(user, pwd, props);
			session.setAttribute("BPMSession", bps);
			session.setAttribute("BPMSessionListener", new BPMHttpSessionBindingListener(bps));
			WFSession wfs = WFObjectFactory.getWFAdminSession();
			try {
				wfs.initForApplication(null, props);
				wfs.logIn(props.getProperty("servername"), user, pwd);
			} catch (Exception notAdmin) {
				// a user outside the admin role gets a plain session (enough for DocumentServlet)
				wfs = WFObjectFactory.getWFSession();
				wfs.initForApplication(null, props);
				wfs.logIn(props.getProperty("servername"), user, pwd);
			}
			session.setAttribute("ModelsessionID", wfs);
			session.setAttribute("password", pwd);
			message = "Logged in as " + user + ".";
		} catch (Exception e) {
			message = "Login failed: " + e.getMessage();
		}
	}
%>
<html>
<head><title>Login</title></head>
<body>
<% if (message != null) { %><p><%= message.replace("&", "&amp;").replace("<", "&lt;") %></p><% } %>
<form method="post" action="Login.jsp">
  User <input type="text" name="user">
  Password <input type="password" name="password">
  <input type="submit" value="Login">
</form>
</body>
</html>
