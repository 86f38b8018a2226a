/*
 * Offers an interactive console loop for refreshing work items on the server. runTests initialises
 * and logs in through BPMTestBase, then tests repeatedly prints a menu, resets the session's LDAP
 * group and user caches, reads a numeric choice and calls one refresh method on wfSession. Choices
 * 1 to 4 select refresh of all roles, one role, one plan or one process, and each also asks for
 * the role evaluation flag. Any exception ends the loop and is logged and wrapped in runTests, and
 * logOut runs in finally.
 */
package com.belnonex.iflowqa.testframe;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class WIRefresh extends BPMTestBase implements TestSet
{
    public void tests() throws Exception 
	{
        
    	 try {

            
             // All input is read line by line from standard input, so the test needs an operator
             // at the console.
             BufferedReader request = new BufferedReader (new InputStreamReader (System.in));
       
        	 String response;
             do{

             System.out.println("###############Options For Refreshing WorkItem#################");
             System.out.println("");
             System.out.println("1. Create/Delete workitem for all roles in the server");
             System.out.println("2. Create/Delete workitem for member who added/deleted from the particular role");
             System.out.println("3. Create/Delete workitem for member who added/deleted from the particular Plan");
             System.out.println("4. Create/Delete workitem for member who added/deleted from the particular Process");
             System.out.println("");
             System.out.println("###############################################################");
             System.out.println("");

             // The caches are reset on every pass, before the choice is read, so each refresh
             // reads current groups and users.
             wfSession.resetLDAPGroupsList();
             wfSession.resetLDAPUsersList();
            
             System.out.println("Enter your option:");

             String option = request.readLine();
             // Non-numeric input throws NumberFormatException, which leaves the loop and reaches
             // runTests; a number outside 1 to 4 matches no case and goes straight to the continue
             // prompt.
             int opt = Integer.parseInt(option);

             switch (opt) {
            

             case 1: { 
            	 System.out.println("Enter Role evaluation option (false/true) :");
            		 String option1 = request.readLine();
            		 // Boolean.valueOf gives true only for "true" in any case, so any other reply
            		 // means false; the refresh call's return value is printed.
            		 System.out.println(wfSession.refreshWorkItems(Boolean.valueOf(option1.trim()).booleanValue()));
            		 System.out.println("Refreshed All Roles in the Server");
      
            	 break;
             }
             case 2: {
            	 System.out.println("Enter Particular Role:");
            	 String input = request.readLine();
            	 System.out.println("Enter Role evaluation option (false/true) :");
            	 String option1 = request.readLine();
            	 System.out.println(wfSession.refreshWIforGroup(input.trim(),Boolean.valueOf(option1.trim()).booleanValue()));
            	 System.out.println("Refreshed Role "+ input+" in the server");
        
            	 break;
             }
             case 3: {
            	 System.out.println("Enter Particular Plan Id:");
            	 String input = request.readLine();
            	 // The id is parsed without trimming, so surrounding spaces make parseLong throw.
            	 long planId = Long.parseLong(input);
            	 System.out.println("Enter Role evaluation option (false/true) :");
            	 String option1 = request.readLine();
            	 System.out.println(wfSession.refreshWIforPlan(planId,Boolean.valueOf(option1.trim()).booleanValue()));
            	 System.out.println("Refreshed Role for Plan Id "+ input);

            	 break;
             }
             case 4: {
            	 System.out.println("Enter Particular Process Id:");
            	 String input = request.readLine();
            	 long proc = Long.parseLong(input);
            	 System.out.println("Enter Role evaluation option (false/true) :");
            	 String option1 = request.readLine();
            	 System.out.println(wfSession.refreshWIforProcess(proc,Boolean.valueOf(option1.trim()).booleanValue()));
            	 System.out.println("Refreshed Role for Process Id "+ input);
        	 
            	 break;
             }
           
             }
            
             // Only a reply of Y or y repeats the loop; any other reply ends it.
             System.out.println("Do You Want to continue Yes/No-->");
             response = request.readLine();
             
             }while(response.equalsIgnoreCase("Y"));
      
               
         }catch (Exception e) {
             // The exception is rethrown unchanged so runTests can log and wrap it.
             throw e; 
         }

     }
    
    /**
     * Logs the message to the recorder and then throws it wrapped with the cause.
     */
    public void logAndRethrow(String message, Exception e) throws Exception
    {
      tr.log(message);
      throw new ExceptionWrapper(message,e);
    }
    
    /**
     * Runs init and login before tests, since tests uses wfSession; logOut runs in finally even
     * after a failure.
     */
    public void runTests(TestRecorder testRecord) throws Exception
    {
        try {
            init(testRecord);
            login();

            tests();
        } 
        catch (Exception e) 
		{
            e.printStackTrace();
            logAndRethrow("Exception caught in main Analytics Test",e);   
        }
        finally
        {
            logOut();
        }
    }
    
    /**
     * Starts TestDriver with this class's fully qualified name.
     */
    public static void main(String[] args)
    {
        String[] newArgs = new String[1];
        newArgs[0] = "com.belnonex.iflowqa.testframe.WIRefresh";
        TestDriver.main(newArgs);
    }
}
