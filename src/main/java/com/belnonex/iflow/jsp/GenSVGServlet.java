package com.belnonex.iflow.jsp;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.model.bpm.BPMSession;
import com.belnonex.iflow.model.util.QuickForm;
import com.belnonex.iflow.model.util.SVGGenerator;
import com.belnonex.iflow.model.workflow.Plan;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GenSVGServlet extends HttpServlet {

    public void doPost(HttpServletRequest req, HttpServletResponse response)
    throws ServletException, IOException {
        doGet(req, response);
    }


    /**
     * Main servlet method, gets called by servlet engine whan a request for this servlet is
     * received. It figures out what kind of request was issued and either sends the resulting
     * SVG document back, or sends back a formatted error message.
     *
     * The first thing we do is try to form an output stream, becuase if we cannot at least do that,
     * there is no chance we can send back either the document or any informative error type thing.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {

        // Taken before anything can fail so the error page below can reuse the same stream.
        // getWriter would throw IllegalStateException once getOutputStream has been called.
        OutputStream out = response.getOutputStream();
        try {
            req.setCharacterEncoding("UTF-8");   // make post and gets work with UTF-8 data
            // Creates a session if none exists. A new session holds no BPMSession, so the request
            // ends with the login message.
            HttpSession session = req.getSession(true);
            BPMSession bps = (BPMSession)session.getAttribute("BPMSession");

            if (bps==null) {
                throw new Exception("This request must be made with a valid interstage bpm session.  Please log into console first, and then request this page.");
            }

            // now we have to examine the path information and determine if we are lookin for a defn or an intance

            String pathInfo = req.getPathInfo();
            if (pathInfo==null) {
                throw new Exception("Something is wrong with the servlet environment, got a null back from getPathInfo");
            }
            // got it, now we split it into it's parts
            String[] pathParts = Utils.splitString(pathInfo, '/');
            if (pathParts.length<3) {
                throw new Exception("Error in the path given to XPDL servlet, you must have a path like xpdl/option/id[/ver]/filename.xpdl in order to invokve this servlet successfully");
            }

            String pathOption = pathParts[1];
            boolean isDefinition = true;
            // Any option other than "i" is treated as a definition id.
            if (pathOption.equals("i")) {
                isDefinition = false;
            }

            String idStr = pathParts[2];

            // A non-numeric id throws NumberFormatException, which is reported on the error page
            // like every other failure.
            long id = Long.parseLong(idStr);

            if (!isDefinition) {
                response.setContentType("text/xml");
                throw new Exception("not implemented yet");
            }

            Plan plan = bps.getPlan(id);
            if (plan==null) {
                throw new Exception("Not able to find that process definition for some reason.");
            }


            SVGGenerator sg = new SVGGenerator(plan);
            response.setContentType("text/xml");
            sg.generateSVG(out);

        } catch (Exception e) {
            // don't propagate the exception to the servlet engine, report it as an html page instead
            try {
                // This has effect only while no output is committed. If generateSVG fails part
                // way, the page follows whatever SVG was already sent.
                response.setContentType("text/html");
                // Uses the platform default charset, not the UTF-8 set on the request.
                Writer w = new OutputStreamWriter(out);
                w.write("<html><body><h1>Exception</h1>\n<p>");
                QuickForm.writeHtml(w, e.toString());
                w.write("</p><p>");
                QuickForm.writeHtml(w, "hmmmmmm....");
                w.write("</p></body></html>");
                w.flush();
            } catch (Exception eGiveUp) {
                // well, ok looks like this is not going to work out for us is it?
            }
        }
    }

}
