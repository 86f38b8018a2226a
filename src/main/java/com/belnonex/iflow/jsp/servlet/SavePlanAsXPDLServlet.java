package com.belnonex.iflow.jsp.servlet;

import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.utilities.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** 
 * This servlet provides a non-JSP bridge for the user to directly
 * receive the binary response on a browser (Save a specific version of the Plan as xpdl).
 *
 */
public class SavePlanAsXPDLServlet  extends HttpServlet  {
	
	ServletContext application = null;
	
	/**
	 * Init the servlet
	 *
	 * @param config	ServletConfig for the servlet, required for getServletContext to the properly set
	 */
	public void init(ServletConfig config) throws ServletException{
		super.init(config);
		application = config.getServletContext();
	}

	/*
	 * Handle the POST event. Defer to the GET handler, then redirect to the plan summary.
	 *
	 * @param request		HttpServletRequest
	 * @param response		HttpServletResponse
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		doGet(request, response);		
		
        // We return back to the previous page after the Plan has been saved
		String previousURL = "PlanSummary.jsp?planId=" + request.getParameter("planId");
		
	    if (!response.isCommitted()) {
	        response.sendRedirect(previousURL);
	    }
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		Plan _plan=null;
		try {
			request.setCharacterEncoding("UTF-8");
			HttpSession session = request.getSession(true);
			WFAdminSession wfSession = (WFAdminSession)session.getAttribute("ModelsessionID");
	        
			//Get the plan id and plan version
			String planId = request.getParameter("planId");
			
			if (planId == null) {
				planId = (String)session.getAttribute("planId");
			}

            long id = Long.parseLong(planId);
            _plan = WFObjectFactory.getPlan(id, wfSession);
            String version = "0";
            String planName = "";
            
            version = _plan.getVersion();
            planName = _plan.getName();
            
            if (version != null && version.length() > 2) {
           		//strip the last two characters (e.g. a trailing ".0")
           		version = version.substring(0, version.length()-2);
            } else {
            	version = "0";
            }
			
            //First save the Plan as XPDL at the server machine, then read in 
			//from the XPDL and send the content back to the client
			
			//Get the XPDL file name to be saved
			Properties sysProp = System.getProperties();
			String home = sysProp.getProperty("user.home");
			String date = new Date().toString();

			//Replace spaces and colons with underscores for use in the file name
			date = date.replace(' ', '_');
			date = date.replace(':', '_');
			
			//Save the plan as an XPDL file on the server machine
			String serverXPDLFileName = new String(planName + "V" + version + "-" + date + ".xpdl");
			//Replace path separators with underscores so the file stays in the home directory
			serverXPDLFileName = serverXPDLFileName.replace('/', '_').replace('\\', '_');
			File serverXPDLFile = new File(home + File.separator + serverXPDLFileName);
			FileOutputStream fout = new FileOutputStream(serverXPDLFile);			
			_plan.convertToXPDL(fout);
			fout.close();

		    //Get the XPDL file name to be saved at the client machine			
            String clientXPDLFileName = new String(planName + "V" + version  + ".xpdl");			
            clientXPDLFileName = Util.validateFileName(clientXPDLFileName);
            
			//Send the XPDL file to the user
		    OutputStream os = response.getOutputStream();
	        response.setContentType("application/octet-stream");
	        response.setHeader("Content-Disposition","attachment; filename=\"" + clientXPDLFileName + "\"");
	        FileInputStream fileInputStream = new FileInputStream(home + File.separator + serverXPDLFileName);
			byte[] bytes = new byte[8192];
			int i;

			while ((i = fileInputStream.read(bytes)) != -1) {
			    os.write(bytes, 0, i);
			}
			fileInputStream.close();
			os.close();
			
			//delete the existing XPDL file on the server machine
			serverXPDLFile.delete();
	        
		} catch (Exception e) {
			if (_plan != null) {
				request.setAttribute("message", "Failed to save template ID: '" + _plan.getId() + "' " +
						"because <br>" + e.getMessage());
			} else {
				request.setAttribute("message", "Saving plan as xpdl failed because <br>" + e.getMessage()); 
			}
			RequestDispatcher redirect = request.getRequestDispatcher("../jsp/Exception.jsp");
			redirect.forward(request, response);
		}
	}
}
