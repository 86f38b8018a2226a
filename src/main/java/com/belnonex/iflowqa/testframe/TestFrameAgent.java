package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.server.intf.ActionAgentIntf;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * A test action agent that always answers with the first choice and logs to a local file.
 */
public class TestFrameAgent implements ActionAgentIntf {

  public TestFrameAgent() {
    // The hash code tells agent instances apart in the shared log.
    print("********* AgentTest("+this.hashCode()+")**********\n", null);
  }

  /**
   * Returns the first choice of the work item; failures are written to the
   * agent log and rethrown.
   */
  public String invokeService(IflowEnactmentContextIntf iec, String configFile) throws Exception {
    try {
      String[] choices = iec.getChoices();
      // Empty or null choices raise an exception here, which is logged and rethrown.
      return choices[0];
    } catch (Exception e) {
      print("Exception in InvokeService"+e.getMessage(),e);
      throw e;
    }
  }

  /**
   * Appends the text and the stack trace, if any, to the agent log file.
   */
  private void print(String text, Exception e) {
    String outFile = null;
    try {
      // A relative path, resolved against the working directory. It is opened in append mode on
      // every call.
      outFile = "AgentLog.log";
      FileOutputStream fout = new FileOutputStream(outFile,true);
      PrintWriter outStream = new PrintWriter(fout,true);
      if(text!= null) outStream.print(text);
      if(e!=null)e.printStackTrace(outStream); // has a new line
      outStream.close();
      fout.close();
    } catch (Exception e1) {
      // If the file cannot be written, the text goes to stdout and the stack trace is dropped.
      System.out.println("Failed to write in File: "+outFile+"\n "+ "Result: "+text);
    }
  }

}
