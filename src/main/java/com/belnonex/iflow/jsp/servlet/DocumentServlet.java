package com.belnonex.iflow.jsp.servlet;

import com.belnonex.iflow.model.util.URLEncoder;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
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
 * receive a binary response to a browser (Checked out Document)
 *
 */
public class DocumentServlet  extends HttpServlet  {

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

	/**
	 * Handle the POST event. Just defer to the GET handler.
	 *
	 * @param request		HttpServletRequest
	 * @param response		HttpServletResponse
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		doGet(request, response);
	}

    /*
     * Handle the GET event
     *
     * @param request		HttpServletRequest
     * @param response		HttpServletResponse
     */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
			
		String documentName = "";
		String url = "";
			
		try {
			request.setCharacterEncoding("UTF-8");
			HttpSession session = request.getSession(true);
			WFSession wfSession = (WFSession)session.getAttribute("ModelsessionID");
			String docRoot = this.application.getRealPath("/").trim();

			if (docRoot.endsWith(File.separator)){
				docRoot = docRoot + "attachments";
			}else {
				docRoot = docRoot + File.separator + "attachments";
			}

			//Get the workitem
			long taskId = Long.parseLong(request.getParameter("taskId"));
			WorkItem task = WFObjectFactory.getWorkItem(taskId, wfSession);

			//Get the document name and the file name of the document stored on the server
			documentName = request.getParameter("documentName");
			String strFilename = getAttachmentFileName(task, documentName);

			String strBrowserPath = request.getContextPath() + "/attachments/" + strFilename;
			String serverName = request.getServerName();
			int port = request.getServerPort();
			
			// Get the selected form's name, passed through to the follow-up pages
			String formName = request.getParameter("Forms");
						
			String formsUrlParam = "";
			if (formName == null) {
				formName = "";
			}
			else {
				formsUrlParam = "&Forms=" + URLEncoder.encode(formName, "UTF-8");
			}			
			url = "../jsp/WorkItem.jsp?taskId="+taskId+formsUrlParam;

			String option = request.getParameter("AttachOption");
			if( option.equalsIgnoreCase("CheckIn") ){

				String chkURL = "../jsp/CheckIn.jsp?taskId=" + taskId + "&documentName=" + URLEncoder.encode(documentName,"UTF-8");
				
				// if formName specified, pass through to CheckIn.jsp
				if (formName != null && formName.trim().length() > 0) {
					chkURL += "&Forms=" +  URLEncoder.encode(formName,"UTF-8");
				}
				response.sendRedirect(chkURL);

			}else {

				boolean bEdit = false; //read-only
				if (option.equalsIgnoreCase("Edit"))
					bEdit = true;

				String clientPath = docRoot + File.separator + strFilename;
				String documentPathOnServer = getAttachmentFilePath(task, documentName);

				File clientFile = new File(clientPath);


				String pwd = (String)session.getAttribute("password");
				DocRepository docRepository = getDocRepository(wfSession, pwd);


				//Attachment path on iFlow Server and target file for download
				docRepository.checkOut(documentPathOnServer, clientFile, bEdit);

				OutputStream os = response.getOutputStream();
				response.setContentType("application/octet-stream");
				response.setHeader("Content-Disposition","attachment; filename=\"" + strFilename + "\"");

				FileInputStream fileInputStream = new FileInputStream(docRoot + File.separator + strFilename);
				byte[] bytes = new byte[8192];
				int i;

				while ((i = fileInputStream.read(bytes)) != -1) {
					os.write(bytes, 0, i);
				}

				fileInputStream.close();
				os.close();

			}
		}catch (Exception e) {
			
    		// Set error message as a request attribute and forward to error page
    		request.setAttribute("message", "The attachment \'" + documentName + "\' could not be checked out " +
        		"<br>" + e.getMessage());
    		request.setAttribute("nextPage", url);
    		request.setAttribute("nextLink", "Back to WorkList");
    		RequestDispatcher redirect = request.getRequestDispatcher("../jsp/Error.jsp");
    		redirect.forward(request, response);
		}
	}

	/*
	 * Get the DocRepository handler
	 *
	 * @param wfSession		WFSession
	 * @param password		user's password
	 * @return DocRepository handler
	 */
	public DocRepository getDocRepository(WFSession wfSession, String password)
		throws Exception {
		DocRepository docRepository = null;

		// Retrieve document root from property
		Properties sysProp = System.getProperties();
		String docRoot=sysProp.getProperty("user.home");

		// Login to DMS
		DMS dms = WFObjectFactory.getDMS(wfSession, wfSession.getUserName(), password);
		docRepository = WFObjectFactory.getDocRepository(dms, docRoot);

		return docRepository;
	}

    /**
     * Get the attached filename, which is the name of the file stored in the iFlow Server
     *
     * @param wi			WorkItem object    
     * @param strTitle      DocumentName
     * @return Attached filename
     */
    public String getAttachmentFileName(WorkItem wi, String strTitle) throws Exception {
        String strFilename = "";
        ProcessInstance pi = wi.getProcessInstance();
        AttachmentRef[] arAttach = pi.getAttachments();
        int nSize = arAttach.length;
        for (int i = 0; i < nSize; i++) {
            AttachmentRef ar = arAttach[i];
            if (strTitle.equals(ar.getName())) {
                String strPath = ar.getPath().replace('\\', '/');
                int nIndex = strPath.lastIndexOf("/");
                if (nIndex == -1)
                    nIndex = strPath.lastIndexOf("/");
                strFilename = strPath.substring(nIndex + 1, strPath.length());
            }
        }
        return strFilename;
    }

    /*
     * Get the attachment file path on iFlow
     *
     * @param wi		WorkItem object
     * @param strTitle	DocumentName
     * @return			Attachment file path
     */
    public String getAttachmentFilePath(WorkItem wi, String strTitle) throws Exception {
        String strPath = "";
        ProcessInstance pi = wi.getProcessInstance();
        AttachmentRef[] arAttach = pi.getAttachments();
        int nSize = arAttach.length;
        
        for (int i = 0; i < nSize; i++) {
            AttachmentRef ar = arAttach[i];
            
            if (strTitle.equals(ar.getName())) {
                strPath = ar.getPath();
                break;
            }
        }
        return strPath;
    }
}
