package com.belnonex.iflow.jsp;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.model.bpm.BPMSession;
import com.belnonex.iflow.model.util.QuickForm;
import com.belnonex.iflow.model.workflow.Plan;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * GenXPDLServlet is a convenience servlet which makes the creation of XPDL
 * files easy in the context of an existing servlet context.
 *
 * In this configuration, the access to the servlet can be made like so:
 * <br>
 *
 * /GenXPDLServlet/&lt;option&gt;/&lt;id&gt;[/&lt;version&gt;]/&lt;filename.xpdl&gt;
 * <br>
 *
 * where option is v, i, or n. Only the option i, which looks up the plan by its id, returns a document.<br>
 */

public class GenXPDLServlet extends HttpServlet {

    ServletContext application = null;

    /**
     * Initializes the servlet.
     * @param servletconfig
     * @throws ServletException
     */

    public void init(ServletConfig servletconfig)  throws ServletException {
        super.init(servletconfig);
        application = servletconfig.getServletContext();
    }

    // --------------------------------------------------------------------------------------------

    public void doPost(HttpServletRequest req, HttpServletResponse response)
    throws ServletException, IOException {
        doGet(req, response);

        // send the browser back to the plan summary page
        String previousURL = new String("PlanSummary.jsp?planId="+req.getParameter("planId"));
        if (!response.isCommitted()) {
            response.sendRedirect(previousURL);
        }
    }


    /**
     * Main servlet method, gets called by servlet engine whan a request for this servlet is
     * received. It figures out what kind of request was issued and either sends the resulting
     * XPDL document back, or sends back a formatted error message.
     *
     * The first thing we do is try to form an output stream, becuase if we cannot at least do that,
     * there is no chance we can send back either the document or any informative error type thing.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {

        OutputStream out = response.getOutputStream();
      // Records the last stage reached. The error page prints it under the exception text, so a
      // failure can be placed without a stack trace.
      String step = "initial";
        try {
            req.setCharacterEncoding("UTF-8");   // make post and gets work with UTF-8 data
            HttpSession session = req.getSession(true);
          step = "got httpsession";
          // The attribute is null in a session just created by getSession(true), which leads to
          // the login message below.
          BPMSession bps = (BPMSession)session.getAttribute("BPMSession");
          step = "got got bps";

            if (bps==null) {
                throw new Exception("This request must be made with a valid interstage bpm session.  Please log into console first, and then request this page.");
            }

            // now we have to examine the path information and determine how the plan is to be looked up

            String pathInfo = req.getPathInfo();
          step = "got path info";
          if (pathInfo==null) {
                throw new Exception("Something is wrong with the servlet environment, nog a nullback from getPathInfo");
            }
            // got it, now we split it into it's parts
            String[] pathParts = Utils.splitString(pathInfo, '/');
          step = "split path info";
          // The option comes from element 1 and the id or name from element 2. Element 0 is never
          // read.
          if (pathParts.length<3) {
                throw new Exception("Error in the path given to XPDL servlet, you must have a path like xpdl/option/id[/ver]/filename.xpdl in order to invokve this servlet successfully");
            }

            // Only the "i" branch assigns a plan. The "v" and "n" branches read their path parts
            // but leave it null.
            Plan plan = null;
            String pathOption = pathParts[1];
            if (pathOption.equals("v")) {
                String pdName = pathParts[2];
                String pdVer  = pathParts[3];
            }
            else if (pathOption.equals("i")) {
                String pdIdentifier = pathParts[2];

                // A non-numeric id throws NumberFormatException and ends on the error page.
                long id = Long.parseLong(pdIdentifier);
                // look up the process definition by identifier

                plan = bps.getPlan(id);
                if (plan==null) {
                    throw new Exception("Not able to find the process definition with id="+id);
                }


            } else if (pathOption.equals("n")) {
                String pdName = pathParts[2];
            } else {
                // Any other option is rejected here, and the bad value is echoed in the message.
                throw new Exception("Error in path given to XPDL Servlet, got '"+pathOption+"' but the option must be 'v', 'i' or 'n'");
            }

          // The "v" and "n" options always end here, since they never set plan.
          if (plan==null) {
              throw new Exception("Not able to find that process definition for some reason.");
          }

          // Set before conversion starts. After output has been committed, the catch block can no
          // longer change it.
          response.setContentType("text/xml");
          plan.convertToXPDL(out);

        } catch (Exception e) {
            // don't propagate the exception to the servlet engine, report it as an html page instead
            try {
                response.setContentType("text/html");
                // Wraps the same stream obtained at the top, since getWriter is unavailable after
                // getOutputStream. It uses the platform default charset.
                Writer w = new OutputStreamWriter(out);
                w.write("<html><body><h1>Exception</h1>\n<p>");
                QuickForm.writeHtml(w, e.toString());
                w.write("</p><p>");
              // Shows the last stage recorded before the failure.
              QuickForm.writeHtml(w, step);
                w.write("</p></body></html>");
                w.flush();
            } catch (Exception eGiveUp) {
                // well, ok looks like this is not going to work out for us is it?
            }
        }
    }

}
