/*
 * Drives an end-to-end SOAP test against a workflow server. runTests first checks that both client
 * listeners appear in the SOAP admin listing, then logs in and builds a plan from the XPDL file
 * named by command-line argument 1. It posts the SOAP envelope in argument 2 to create a process
 * instance, makes random choices on that instance's work items, and checks that the result data
 * item reads Passed. isSoapWebAppDeployment must run first because it stores the router URL that
 * postTestSoapMessage posts to. Failures in the helpers go through logException, which logs and
 * always throws, so any of them ends the run.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.net.URL;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.SOAPException;
import org.apache.soap.messaging.Message;
import org.apache.soap.transport.SOAPTransport;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SoapTest extends BPMTestBase implements TestSet {

  /**
   * Pause after each choice so the server can advance the process before the work-item list is
   * read again.
   */
  private static final long SLEEP_TIME = 10000; // in milliseconds between choices..

  private String RESULT_UDA = "TestResult";
  private String RESULT_PASSED = "Passed";
  private String RESULT_FAILED = "Failed";

  private String clientListnerHR = "id=urn:HRClientListener";
  private String clientListnerPO = "id=urn:POClientListener";

  /**
   * Set by isSoapWebAppDeployment and null until then, so postTestSoapMessage depends on that call
   * having run first.
   */
  private String soapRouterUrl; 

 
  public SoapTest() {
  }
  
  public void runTests(TestRecorder tRecorder) throws Exception {
    init(tRecorder);
	try{
	// An undeployed web app ends the run before login, so none of the later steps execute.
	if (!isSoapWebAppDeployment()) return;
   
	login();

   	// create the soap process plan from xpdl file
	String[] commandLineArgs = tRecorder.getCommandLineArgs();
   	// Argument 1 names the XPDL plan file and argument 2 the SOAP envelope file; with too few
   	// arguments, array indexing throws ArrayIndexOutOfBoundsException, which the catch below
   	// wraps.
   	createPlanFromXPDL(commandLineArgs[1]);
	
	// create a process instance
	long piId = postTestSoapMessage(commandLineArgs[2]);
	
	// handle the workItems in the process
   	handleWorkItems(piId);
   	
	// check the result UDA of the process
	checkResultUDA(piId);
  	
	// logout
    logOut();
    
	} catch (Exception e) {
      // logException rethrows the failure wrapped in ExceptionWrapper, so logOut is skipped and
      // the caller still sees the error; a failure already wrapped by a helper is wrapped a second
      // time here.
      logException("Exception caught in main test level", e);
    }
  }


  /**
   * test if the iflow soap web app is deployed
   */
  public boolean isSoapWebAppDeployment() throws Exception {
    debug ("isSoapWebAppDeployment()");
    
    try {
	  String soapAdminServiceListingUrl = tr.getRequiredProperty("SoapAdminServiceListingUrl");
	  soapRouterUrl = tr.getRequiredProperty("SoapRouterUrl");
	  
	  if (soapAdminServiceListingUrl == null || soapAdminServiceListingUrl.length() == 0 )
	   {
	   	tr.markFailed("Deployment of SOAP Services.","Unable get the to get 'SoapAdminServiceListingUrl' param from the configuration file, May be the parm is missing");
   		return false;
	   }// if
	   
	  if (soapRouterUrl == null || soapRouterUrl.length() == 0 )
	   {
	   	tr.markFailed("Deployment of SOAP Services.","Unable get the to get 'SoapRouterUrl' param from the configuration file, May be the parm is missing");
   		return false;
	   }// if
    
	  //Using SOAP admin console, infer if client listener exists
      URL url = new URL ( soapAdminServiceListingUrl );
      // Reads the whole listing page into memory in 4096-byte chunks before searching it.
      BufferedInputStream bis = new BufferedInputStream(url.openStream());
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while ((n = bis.read(buf)) != -1) baos.write(buf, 0, n);
      byte[] ba = baos.toByteArray();
      // Decoded with the platform default charset.
      String output = new String(ba);
	  if(output != null && output.length()>0) {
	    // Both listener ids must be present; finding only one still counts as not deployed.
	    if ( output.indexOf(clientListnerHR) !=-1 && 
	         output.indexOf(clientListnerPO) !=-1) {
		    tr.markPassed("Deployment of SOAP Services.");
		    return true;
	    }// if
	    else {
	    	tr.markFailed("Deployment of SOAP Services.","Possibly iflow soap Web App is not deployed");
	    	return false;
	    }// else
	  }// If output null or zero lenthn
    
      // An empty listing falls through to here and returns false without recording a pass or a
      // fail.
      return false;
    } catch (Exception e) {
      // logException always throws, so this path ends by propagating ExceptionWrapper rather than
      // by returning.
      logException("isSoapWebAppDeployment() - Possibly iflow soap Web App is not deployed", e);
      return false;
    }// catch
  }// isSoapWebAppDeployment()
 
     /**
      * Returns the id of the new process instance, read from the returnvalue element of the
      * router's reply; -1 is only the starting value, because any failure is rethrown by
      * logException.
      */
     public long postTestSoapMessage(String fileName ) throws Exception 
     {
         debug("postTestSoapMessage( " + fileName +")" );
         long id = -1;
		 FileReader fr = null;
		 try 
		 {
		    fr = new FileReader(fileName);
		    DocumentBuilder xdb = XMLParserUtils.getXMLDocBuilder();
		    Document doc = xdb.parse(new InputSource(fr));
		    if(doc == null) 
		        throw new SOAPException(Constants.FAULT_CODE_CLIENT,"Soap Envelope parsing error");
	
		    Envelope msgEnv = Envelope.unmarshall(doc.getDocumentElement());
		    Message msg = new Message();
		    msg.send(new URL(soapRouterUrl), "urn:this-is-the-action-uri", msgEnv);
		    
		    SOAPTransport st = msg.getSOAPTransport();	          
	        // The reply is read from the same transport that carried the request, so this must
	        // follow send.
	        BufferedReader br = st.receive();
	        StringBuffer sb = new StringBuffer();
	        String line;
			// Lines are joined without separators; the tag search below only needs the text
			// between the tags.
			while ((line = br.readLine())!=null ) {
			   sb = sb.append(line);
			}
		    // An empty reply yields an empty string, which makes the Long constructor throw
		    // NumberFormatException.
		    id = new Long (getValueFromSoapResponse(sb.toString(),"returnvalue")).longValue();
		    tr.markPassed ("Process was created sucessfully with the id " +  id);	
		 }
		 catch (Exception e) 
		 {
		  logException("postTestSoapMessage() - Possibly because of Plan.convertFromXPDL() / WFAdminSession.publishPlan()", e);
		 }
		 finally 
		 {
		  // Closes the envelope file whether or not sending succeeded.
		  if(fr != null) fr.close();	  	    
		 }
       return id;
     }// postTestSoapMessage
     
    /**
     * Example: for <r><returnvalue>42</returnvalue></r>, endPos points at the closing tag, the
     * last '>' before it ends the opening tag, and the result is 42. The last occurrence of the
     * closing tag wins; if it is missing, endPos is -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    private String getValueFromSoapResponse(String response,  String tagName) throws Exception {
    if ( response == null || response.length()==0 ) return "";
	    int endPos = response.lastIndexOf("</"+tagName+">");
    	int startPos = response.lastIndexOf(">",endPos);
    	int lastPos = response.lastIndexOf(">",endPos);
    	return response.substring(startPos+1, endPos );
   }// getValueFromRespose


  
  
  /**
   * find a random workItem of this process, do a random choice
   * on it. Repeat with next random workItem if one is found.
   */
  private void handleWorkItems(long procInstId) throws Exception {
    debug ("handleWorkItems()");
    
   try {
      Random randNo = new Random();
      // The loop ends only when the filtered list comes back empty, so it depends on each choice
      // removing the item from this user's list; a process that keeps producing items keeps the
      // loop running.
      for (;;) {
        WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
        wfol.addFilter(5, "=", "'" + procInstId + "'");
        // Note that here we are selecting workItems as this user. If there were
        // several users associated to this workitem, they will all see this
        // workitem on their worklist and may one, if any, to make the choice.
        wfol.openBatchedList(11);
        Object[] workItemList = wfol.getNextBatch(0, 99);
        if ((workItemList == null) || (workItemList.length == 0))
          break;
        // With three items, nextInt(3) yields 0, 1 or 2, so any item can be picked; an item with
        // no choices makes nextInt(0) throw IllegalArgumentException.
        WorkItem workItem = (WorkItem)workItemList[randNo.nextInt(workItemList.length)];
        String[] choices = workItem.getChoices();
        workItem.makeChoice(choices[randNo.nextInt(choices.length)]);
        Thread.sleep(SLEEP_TIME);
      } 
      debug("No more Wotkitems on this process for this user to make choice on.");
    } catch (Exception e) {
      // The error is rethrown wrapped by logException, so the result check in runTests is skipped.
      logException("handleWorkItems() - Possibly because of WorkItem.makeChoice()", e);
    }
  }// handleWorkItems
  

  /**
   * Get the UDA and test it agains the expected value
   */
  private void checkResultUDA(long procInstId) throws Exception {
    debug ("checkResultUDA()");
    try {
 		ProcessInstance pi = WFObjectFactory.getProcessInstance(procInstId, wfSession);

      DataItem di = null;
      try {
        // A missing data item is recorded as a failed check and ends this method instead of
        // propagating.
        di = pi.getDataItem(RESULT_UDA);
      } catch (Exception e) {
      	tr.markFailed ("Check Restult UDA", "Unable to get UDA named '" + RESULT_UDA + "'.  because: " + e.toString() );
        return;
      }
      testAndReport ("Check Restult UDA", di.getValue(), RESULT_PASSED);
    } catch (Exception e) {
      logException("checkResultUDA() - Possibly because of ProcessInstance.getDataItem()", e);
    }// catch
  }// checkResultUDA


  public void debug(String msg) { tr.log(msg); }

  /**
   * Logs the message and always throws, wrapping the cause, so a caller never continues past this
   * call.
   */
  public void logException (String message, Exception e) throws Exception {
    tr.log (message);
    throw new ExceptionWrapper(message, e);
  }// logException

}// class SoapTest
