package com.belnonex.iflow.jsp;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.model.bpm.BPMSession;
import com.belnonex.iflow.model.util.QuickForm;
import com.belnonex.iflow.model.util.SwapHandler;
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

import org.w3c.dom.Document;

/**
 * GenWSDLServlet is a convenience servlet which makes the creation of WSDL
 * files easy in the context of an existing servlet context.
 *
 * In this configuration, the access to the servlet can be made like so:
 * <br>
 *
 * /GenWSDLServlet/i/&lt;id&gt;[/&lt;filename.wsdl&gt;]
 * <br>
 *
 * where the plan is looked up by its id. Only the option i is supported.<br>
 */

public class GenWSDLServlet extends HttpServlet {

    ServletContext application = null;

    /**
     * Initializes the servlet.
     * @param servletconfig
     * @throws ServletException
     */

    public void init(ServletConfig servletconfig)  throws ServletException {
        super.init(servletconfig);
        // Kept from init because SwapHandler.getWsdlDocument needs the servlet context to build
        // the document.
        application = servletconfig.getServletContext();
    }

    // --------------------------------------------------------------------------------------------

    public void doPost(HttpServletRequest req, HttpServletResponse response)
    throws ServletException, IOException {
        doGet(req, response);
    }


    /**
     * Main servlet method, gets called by servlet engine whan a request for this servlet is
     * received. It figures out what kind of request was issued and either sends the resulting
     * WSDL document back, or sends back a formatted error message.
     *
     * The first thing we do is try to form an output stream, becuase if we cannot at least do that,
     * there is no chance we can send back either the document or any informative error type thing.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {

        // Taken before anything can fail so the error page can write to the same stream. getWriter
        // would throw IllegalStateException after getOutputStream.
        OutputStream out = response.getOutputStream();
        try {
            // This must run before any request parameter is read, or it has no effect.
            req.setCharacterEncoding("UTF-8");   // make post and gets work with UTF-8 data
            HttpSession session = req.getSession(true);
            BPMSession bps = (BPMSession)session.getAttribute("BPMSession");

            if (bps==null) {
                throw new Exception("This request must be made with a valid interstage bpm session.  Please log into console first, and then request this page.");
            }

            // now we have to examine the path information

            String pathInfo = req.getPathInfo();
            if (pathInfo==null) {
                throw new Exception("Something is wrong with the servlet environment, nog a nullback from getPathInfo");
            }
            // got it, now we split it into it's parts
            String[] pathParts = Utils.splitString(pathInfo, '/');
            // The option is read from element 1 and the id from element 2, so at least three
            // elements are required. Element 0 is never read.
            if (pathParts.length<3) {
                throw new Exception("Error in the path given to XPDL servlet, you must have a path like xpdl/option/id[/ver]/filename.xpdl in order to invokve this servlet successfully");
            }

            String pathOption = pathParts[1];
            // Only "i" is accepted, and any other option goes to the error page.
            if (!pathOption.equals("i"))
            {
                throw new Exception("only instance WSDL supported at this time");
            }

            String idStr = pathParts[2];

            // A non-numeric id throws NumberFormatException and is reported as an error page.
            long id = Long.parseLong(idStr);

            Plan plan = bps.getPlan(id);
            if (plan==null) {
                throw new Exception("Not able to find that process definition for some reason.");
            }

            // Set before the DOM is written. Once output has been committed, a later failure can
            // no longer switch the content type.
            response.setContentType("text/xml");
            Document doc = SwapHandler.getWsdlDocument(application, plan);
            DOMUtils.writeDom(doc, out);
        } catch (Exception e) {
            // don't propagate the exception to the servlet engine, report it as an html page instead
            try {
                response.setContentType("text/html");
                // Uses the platform default charset, not the UTF-8 set on the request.
                Writer w = new OutputStreamWriter(out);
                w.write("<html><body><h1>Exception</h1>\n<p>");
                QuickForm.writeHtml(w, e.toString());
                w.write("</p><p>");
                QuickForm.writeHtml(w, "xxx");
                w.write("</p></body></html>");
                w.flush();
            } catch (Exception eGiveUp) {
                // well, ok looks like this is not going to work out for us is it?
            }
        }
    }

}
