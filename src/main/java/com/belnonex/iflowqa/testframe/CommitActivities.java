/*
 * Standalone program that logs in to a workflow server using settings from a text TestRecorder. It
 * then repeatedly fetches a list of work items and takes the first choice on the first item,
 * stopping when the list comes back empty, and finally logs out. main fixes the order: construct,
 * log in, and only with a non-null session commit and log out. All output goes through one UTF-8
 * writer on standard out.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

public class CommitActivities 
{
  private WFAdminSession wfSession;
  private String username = null;
  private TestRecorder tr;
  private Writer writer;
  private PrintWriter printWriter;
  

  public CommitActivities()
  {

    try {
     String[] args = { "" };
     String filePath = "./";
     writer = new OutputStreamWriter(System.out,"UTF-8");
     // The recorder is made only to supply properties; its argument array holds one empty string.
     tr = new TestRecorderText(writer, true, args, filePath);
     printWriter = new PrintWriter(writer);
     print("Commmit Activities process started\n\n",null);
	  }
	  catch (Exception e)
	  {
      print("Exception while initializing",e);
	  }
  }
  
  private void commitAllWorkItems()
  {
    print("commitAllWorkItems()\n",null);
    WFObjectList wfol;
    Object[] workItemList;
    WorkItem workItem;
    
    // An empty or null list ends this loop. An exception also ends it, so that the session is
    // still logged out.
    while (true)
    {
      try {
        // The list is fetched fresh on every pass, so each pass sees the state left by the
        // previous choice.
        wfol = WFObjectFactory.getWFObjectList(wfSession);
        wfol.openList(11);
        workItemList = wfol.getAllObjects();


        if (workItemList == null || workItemList.length == 0)
        {
          break;
        }

        workItem = (WorkItem)workItemList[0];
        print("Activity Id:  " + workItem.getId() + "\nActivity Name:  " + workItem.getName() + "\n\n", null);
        // An item with no choices makes choices[0] throw, which ends the loop through the catch
        // below.
        String[] choices = workItem.getChoices();
        workItem.makeChoice(choices[0]);

        // Pauses 200 ms between items.
        Thread.sleep(200);
      }
      catch (Exception e)
      {
        print("Exception while handling workitems", e);
        break;
      }
    }  
  }
  
  private void logIn()
  {
    try
    {
      print("logIn()\n",null);
      tr.getRequiredProperty("TWFTransportType");
  
      wfSession = WFObjectFactory.getWFAdminSession();
      wfSession.initForApplication(null, tr.getProps());
      // The server name gets "Flow" appended, so servername "alpha" logs in to "alphaFlow".
      wfSession.logIn(tr.getRequiredProperty("servername")+"Flow",
                      tr.getRequiredProperty("username"),
                      tr.getRequiredProperty("password") );
      this.username = username; 
    }
    catch(Exception e)
    {
      print("Failed to Login" ,e);
      // A null session tells main to skip both the work and the logout.
      wfSession = null;
    }
  }

  private void logOut()
  {
    try
    {
      print("logOut()\n",null);
      wfSession.logOut();
    }
    catch(Exception e)
    {
      print("Failed to Logout" ,e);
    }
  }

  /**
   * If printWriter was never set because the constructor failed early, the write throws and the
   * fallback below prints to System.out instead.
   */
  private void print(String text,Exception e)
  {
    try
    {
      if (text != null)
      {
        printWriter.write(text);
      }
      if (e != null)
      {
        printWriter.write("\n");
        e.printStackTrace(printWriter);
        printWriter.write("\n");
      }
      printWriter.flush();
    }
    catch(Exception e2)
    {
      System.out.println("Failed to write in log File:  \n Result: " + text );
      e2.printStackTrace();
    }
  }

  public static void main(String[] args)
  {
    CommitActivities commitActivities = new CommitActivities();
    commitActivities.logIn();
    if (commitActivities.wfSession != null)
    {
      commitActivities.commitAllWorkItems();
      commitActivities.logOut();
    }
  }
}
