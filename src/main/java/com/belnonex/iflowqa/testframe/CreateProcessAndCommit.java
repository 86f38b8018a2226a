/*
 * Console test that asks for a server, RMI port, user name and password, logs an admin session in
 * over RMI, and starts a process instance for each listed plan whose state is not 2, then logs
 * out. main calls logIn, makeProcess and logOut in that order. logOut uses the wfSession field
 * that logIn sets, so it must come after logIn. A failure on one plan is printed and the loop
 * moves on, while a failure in listing plans becomes a plain exception.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Properties;

/**
 * Creates process and commit test case.
 */
public class CreateProcessAndCommit
{
	private WFAdminSession wfSession;
	private String username = null;     
	private Writer writer;
	private PrintWriter printWriter;

	/**
	 * Logs the user in.
	 * @return WFAdminSession
	 */
	private WFAdminSession logIn()
	{
	    try
	    {
			Properties props = new Properties();
			BufferedReader request = new BufferedReader(new InputStreamReader(System.in));
			String server = ""; 
			String serverport = "" ;
			System.out.println("Enter the Server Name:");
			server = request.readLine();			
			System.out.println("Enter RMI server port:");
			serverport = request.readLine();		
			System.out.println("Enter the User Name:");
			String user = request.readLine();								
			System.out.println("Enter Password");
			String password = request.readLine();
			props.put("TWFTransportType", "RMI");
			props.put("java.naming.provider.url","rmi://"+server+":"+serverport);
			wfSession = WFObjectFactory.getWFAdminSession();
			wfSession.initForApplication(null, props);
			System.out.println("Trying to login Server-->"+server+"User:"+user+"at RMI port"+serverport);
			// The flow name is the server name with "Flow" appended, e.g. "host1Flow".
			wfSession.logIn(server+"Flow", user, password);
	    	
	    }
	    catch (Exception e)
	    {
	    	// Failures are printed, not rethrown, so the caller gets the field as it stands, which
	    	// is null if the factory call never returned.
	    	System.out.println("Failed to Login" + e);
	    }
	    return wfSession;
	}

	/**
	 * Gets all plans and creates the process.
	 * @param session WFAdminSession
	 * @throws Exception
	 */
	private void makeProcess(WFAdminSession session) throws Exception
	{
		System.out.println("Make IBPM Process\n");
		try
		{
			WFObjectList wfol = WFObjectFactory.getWFObjectList(session);
			// 8 = list of plans
			wfol.openList(8);
			Object[] plans = wfol.getAllObjects();
			System.out.println("Total Plan Presenttt :"+plans.length);
			if (plans == null || plans.length == 0)
				return;
			for(int i = 0; i < plans.length; i++ )
			{
				try
				{
					System.out.println("Trying to load plan");
					// A cast failure is caught below, so only that plan is skipped.
					Plan plan=(Plan)plans[i];
					System.out.println("Trying to make a process");	
					// state 2 = private plan
					if (plan.getState() != 2)
					{
						// Here we start the process
						ProcessInstance pi = plan.createProcessInstance();
						pi.start();
						System.out.println("Plan"+plan.getName());
						System.out.println("Process started! -->" +pi.getId());
					}
					else
					{
						System.out.println("Could not create process Plan is private");
						System.out.println("Plan"+plan.getName());
					}					
				}
				catch(Exception e)
				{
					System.out.println("Error Occured"+e);
				}
			// Pauses 200 ms after every plan, whether or not a process was started.
			Thread.sleep(200);	
			}
		}
		catch(Exception e)
		{
			// Callers see only this text; the caught exception is not attached.
			throw new Exception("Error Occured");
		}
	}
	
/**
 * Logs user out of WFSession.
 */
	private void logOut()
	{
		try
		{
			System.out.println("logOut()\n");
			// If wfSession was never set, the resulting exception is caught and printed here.
			wfSession.logOut();
		}
		catch (Exception e)
		{
			System.out.println("Failed to Logout" + e);
		}    	

	}
	
/**
 * Main class that takes inputs runs all the methods.
 * @param args command line arguments
 * @throws Exception
 */
public static void main(String[] args) throws Exception
{
  	try
  	{
		CreateProcessAndCommit  process = new CreateProcessAndCommit();
		WFAdminSession session = process.logIn();
		process.makeProcess(session);
		process.logOut();
		
  	}
  	catch (Exception e)
  	{
  		// The message carries the caught exception's text.
  		throw new Exception("Error Occured" + e);
  	}
}
}
