/*
 * Command-line test client that calls a workflow web service's SOAP operations through Apache
 * Axis. The constructors store the credentials, endpoint and namespace, and then init builds one
 * Service and the port QName that every operation shares. Each operation method creates a fresh
 * Call from that port and an operation name, passes username and password as the first two
 * arguments, reads the result and clears the Call's parameters in a finally block. A String result
 * is the server's error text for most operations, but it is the answer itself for the state
 * queries. main loops over a numbered menu read from standard input until option 14 is chosen.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.webservices.ObjList;
import com.belnonex.iflow.webservices.UdaStruct;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.utils.JavaUtils;

public class IFWSClient
{
	/**
	 * Defaults for the shorter constructors: the two-argument constructor uses both, and the
	 * three-argument one uses only the namespace.
	 */
	public static final String DFLT_WSDL_URL = "http://localhost:49950/iflowws/services/IFWebServices?wsdl";
	public static final String DFLT_NAMESPACE = "http://www.fsw.belnonex.com";
	public static final String USERNAME      = "username";
	public static final String PASSWORD      = "password";

	/**
	 * Static, so getInput can be called from the static main. Every prompt reads through this one
	 * buffer, so lines already buffered from standard input carry over to later prompts.
	 */
	static final BufferedReader br = new BufferedReader( new InputStreamReader( System.in ));

	/**
	 * Built once in init and reused by every operation to create its Call.
	 */
	Service srv;			// webservice
	String username;      	// username to be used
	String password;		// password to be used
	String wsdl_url;		// webservice url
	String namespace;		// webservice namespace
	/**
	 * Combined with each operation's QName in createCall, so it must be set before any operation
	 * runs.
	 */
	QName portQn;			// qualified name of the webservice port


	// lazily resolved classes for the type mappings
    static Class objListClass;
    /**
     * These two factory classes are shared by the ObjList and UdaStruct mappings. They are
     * resolved on first use by whichever of getMyIFlowObjects or getUserData runs first.
     */
    static Class beanSerializerFactoryClass;
    static Class beanDeserializerFactoryClass;
    static Class udaStructClass;
    
	public IFWSClient( String user, String pass) throws Exception
    {
		// Both endpoint defaults apply here.
		this(user, pass, DFLT_WSDL_URL, DFLT_NAMESPACE);
	}

    /**
	 * Constructor for IFWSClient.
	 */
	public IFWSClient( String username, String password, String wsdl_url) throws Exception
    {
        this(username,password,wsdl_url,DFLT_NAMESPACE);
	}
    
	/**
	 * Every constructor ends here. The fields must be assigned before init runs, because init
	 * reads namespace and wsdl_url.
	 */
	public IFWSClient( String username, String password, String wsdl_url,String namespace) throws Exception
    {
        debug("IFWSClient(username, password, webservice_url, webservice_namespace");

		this.username = username;
		this.password = password;
		this.wsdl_url = wsdl_url;
		this.namespace = namespace;

		// Any failure in init surfaces from the constructor as an ExceptionWrapper, so no
		// half-built client is returned.
		init();
	}

	void init() throws Exception
    {
        debug("init()");
		// Any exception while building the Service is replaced by one ExceptionWrapper that keeps
		// the cause.
		try
		{
			// Set the webservice and the port namespace
			QName serviceQn = new QName(namespace, "IFWebServicesService");
			srv             = new Service(wsdl_url, serviceQn);
			portQn          = new QName(namespace, "IFWebServices");
		}
		catch( Exception e)
		{
			throw new ExceptionWrapper("unable to initialize IFWSClient",e);
		}
	}

    /**
     * List all my Plans
     */
    ObjList[] getMyPlans() throws Exception
    {
        debug("getMyPlans():ObjList[]");
		return getMyIFlowObjects("getMyTemplateList");
    }

    /**
     * List all my Processes
     */
    ObjList[] getMyProcesses() throws Exception
    {
        debug("getMyProcesses():ObjList[]");
		return getMyIFlowObjects("getMyProcessList");
    }

    /**
     * List my WorkItems
     */
    ObjList[] getMyWorkItems() throws Exception
    {
        debug("getMyWorkItems():ObjList[]");
		return getMyIFlowObjects("getMyWorkItemList");
    }

	/**
	 * Fetch the IFlow objects returned by the given list operation
	 */
	ObjList[] getMyIFlowObjects( String operation) throws Exception
	{
        debug("getMyIFlowObjects(objectType):ObjList[]");

		Call call = null;
        ObjList[] objs = null;
		try
		{
			QName operationQn = new QName(namespace, operation);
			call              = (Call)srv.createCall(portQn, operationQn);

			// Register the type mapping.
			QName objListQn = new QName(namespace, "ObjList");
			// Each Call is new, so the ObjList bean mapping has to be registered on every
			// invocation. The ternaries load each Class once and cache it in the static fields for
			// later calls.
			call.registerTypeMapping(objListClass==null?(objListClass=classForName("com.belnonex.iflow.webservices.ObjList")):objListClass,
									 objListQn,
									 beanSerializerFactoryClass==null?(beanSerializerFactoryClass=classForName("org.apache.axis.encoding.ser.BeanSerializerFactory")):beanSerializerFactoryClass,
									 beanDeserializerFactoryClass==null?(beanDeserializerFactoryClass=classForName("org.apache.axis.encoding.ser.BeanDeserializerFactory")):beanDeserializerFactoryClass);
			Object result = call.invoke(new Object[]{username,password});

			// users should check the string type for errors
			if (result instanceof String)
			{
				// No exception here, unlike the other operations: objs stays null and the caller
				// gets null.
				prn("Error = "+result);
			}
			else
			{
				// Any non-String result is passed on. If it is not a list or array of ObjList, the
				// cast fails inside getObjList and surfaces as an ExceptionWrapper.
				objs = getObjList(result);
			}
		}
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to getMyIFlowObjects",e);
		}
		finally
		{
			// call is still null if createCall itself failed, so the check avoids a
			// NullPointerException that would hide the original exception.
			if (call != null)
			{
				call.removeAllParameters();
			}
		}
		return objs;
	}

	/**
	 * Start a process from a plan
	 */
	long startProcess( long planid) throws Exception
	{
        debug("startProcess(planId)");
		Call call      = null;
		long processId = -1;

		try
		{
			QName operationQn = new QName(namespace, "startProcess");
			call              = (Call)srv.createCall(portQn, operationQn);
			// The id is boxed, since invoke takes an Object array.
			Object result     = call.invoke(new Object[]{username, password,new Long(planid) });

			if (result instanceof String)
			{
				// Thrown inside the try, so the catch below wraps it: the caller sees "unable to
				// startProcess" with this message as the cause.
				throw new Exception("startProcess:ret error="+result);
			}

			// A null or non-Long result fails here with a NullPointerException or
			// ClassCastException, which is also wrapped.
			processId = ((Long) result).longValue();
			debug("Process Id= "+processId);
		}
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to startProcess",e);
		}
		finally
		{
			if (call != null)
			{
				call.removeAllParameters();
			}
		}
		return processId;
	}

	/**
	 * Get the process variables for a particular process instance
	 */
	UdaStruct[] getUserData( long processid) throws Exception
	{
        debug("getUserData");
		Call call = null;
        UdaStruct[] udas = null;
		try
		{
			QName operationQn = new QName(namespace, "getUserData");
			call              = (Call)srv.createCall(portQn, operationQn);
			QName qn = new QName(namespace, "UdaStruct");
			// Same lazy loading as in getMyIFlowObjects, but the UdaStruct bean mapping is
			// registered under the "UdaStruct" QName.
			call.registerTypeMapping(udaStructClass==null?(udaStructClass=classForName("com.belnonex.iflow.webservices.UdaStruct")):udaStructClass,
									 qn,
									 beanSerializerFactoryClass==null?(beanSerializerFactoryClass=classForName("org.apache.axis.encoding.ser.BeanSerializerFactory")):beanSerializerFactoryClass,
									 beanDeserializerFactoryClass==null?(beanDeserializerFactoryClass=classForName("org.apache.axis.encoding.ser.BeanDeserializerFactory")):beanDeserializerFactoryClass);
			Object result = call.invoke(new Object[]{username, password,new Long(processid)});

			if (result instanceof String)
			{
				throw new Exception("getUserData: error= "+result);
			}

			// JavaUtils.convert turns the array or collection returned by Axis into an ArrayList,
			// so both result shapes are handled.
			ArrayList al = (ArrayList)JavaUtils.convert(result, ArrayList.class);
			if (al != null)
			{
                udas    = new UdaStruct[al.size()];
				int cnt = al.size();
				for (int i = 0; i < cnt; ++i)
				{
		            // An element that is not a UdaStruct throws ClassCastException, and the whole
		            // call fails as "unable to getUserData".
		            UdaStruct uda = (UdaStruct)al.get(i);
                    udas[i]=uda;
			        debug("Uda Name = "+uda.getName());
			        debug("Uda Type = "+uda.getType());
			        debug("Uda Value = "+uda.getValue());
				}
			}
		}
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to getUserData",e);
		}
		finally
		{
			if (call != null)
			{
				call.removeAllParameters();
			}
		}
		return udas;
	}

	/**
	 * Returns true only when the result's text is "true" in any letter case. For example,
	 * Boolean.TRUE gives "true", which gives true, while an Integer 1 gives "1", which gives
	 * false.
	 */
	boolean addUserDataItem(long processid, String udaName, String udaType, String udaValue) throws Exception
	{
        debug("addUserDataItem");
		Call call = null;
        boolean retVar = false;
		try
		{
			QName operationQn = new QName(namespace, "addUserDataItem");
			call              = (Call)srv.createCall(portQn, operationQn);
			Object result     = call.invoke(new Object[]{username, password,new Long(processid), udaName, udaType, udaValue});
			if (result instanceof String)
			{
				throw new Exception("addUserDataItem:error= "+result);
			}
			else
			{
                // A null result throws NullPointerException at toString and is wrapped like any
                // other failure.
                retVar = (new Boolean(result.toString())).booleanValue();
				debug("addUserDataItem= "+result.toString());
			}
		}
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to addUserDataItem",e);
		}
		finally
		{
			if (call != null)
			{
				call.removeAllParameters();
			}
		}
		return retVar;
	}

	/**
	 * Success is signalled only by not throwing: any non-null, non-String result counts. A null
	 * result fails at toString and is wrapped.
	 */
	void modifyUserDataItem(long processid, String udaName, String udaValue) throws Exception
	{
        debug("modifyUserDataItem");
		Call call = null;
		try
		{
			QName operationQn = new QName(namespace, "modifyUserDataItem");
			call              = (Call)srv.createCall(portQn, operationQn);
			Object result     = call.invoke(new Object[]{username, password,new Long(processid), udaName, udaValue});
			if (result instanceof String)
			{
				throw new Exception("modifyUserDataItem:error= "+result);
			}
			else
			{
				debug("modifyUserDataItem= "+result.toString());
			}
		}
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to modifyUserDataItem",e);
		}
		finally
		{
			if (call != null)
			{
				call.removeAllParameters();
			}
		}
	}

	/**
	 * A String result, which may be error text, is returned as is. A list result yields its last
	 * element: ["Approve", "Reject"] returns "Reject", and an empty or null list returns "".
	 */
	String getWorkItemChoices( long workitemid) throws Exception
	{
        debug("getWorkItemChoices");
		Call call    = null;
		String choice = "" ;

		try
		{
			QName operationQn = new QName(namespace, "getWorkItemChoices");
			call              = (Call)srv.createCall(portQn, operationQn);
			Object result     = call.invoke(new Object[]{username, password,new Long(workitemid)});
			if (result instanceof String)
			{
				choice = (String)result;
			}
			else
			{
				ArrayList al = (ArrayList)JavaUtils.convert(result, ArrayList.class);
				if (al != null)
				{
					int cnt = al.size();
					for (int i = 0; i < cnt; ++i)
					{
						// Each pass overwrites choice, so only the final element survives the
						// loop.
						choice =(String)al.get(i);
					}
				}
			}
		}
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to getWorkItemChoices",e);
		}
		finally
		{
			if (call != null)
			{
				call.removeAllParameters();
			}
		}
		return choice;
	}

	/**
	 * choice is sent as given. The server's String answer is treated as an error and thrown.
	 */
	void submitWorkItem(long workitemid, String choice) throws Exception
	{
        debug("submitWorkItem");
		Call call = null;
		try
		{
			QName operationQn = new QName(namespace, "submitWorkItem");
			call              = (Call)srv.createCall(portQn, operationQn);
			Object result     = call.invoke(new Object[]{username, password,new Long(workitemid), choice});
			if (result instanceof String)
			{
				throw new Exception("submitWorkItem:error= "+result);
			}
			else
			{
        		debug("submitWorkItem: "+result.toString());
			}
		}
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to submitWorkItem",e);
		}
		finally
		{
			if (call != null)
			{
				call.removeAllParameters();
			}
		}
	}

	/**
	 * The state comes back as a String. Any other result type, or null, leaves the default "".
	 */
	String getTemplateState( long planid) throws Exception
	{
        debug("getPlanState");
		Call call     = null;
		String planState = "";
		try
		{
			QName operationQn = new QName(namespace, "getTemplateState");
			call              = (Call)srv.createCall(portQn, operationQn);
			Object result     = call.invoke(new Object[]{username, password,new Long(planid)});

			if (result instanceof String)
	        {
				planState = (String)result;
        		debug("getPlanState: "+result);
			}
		}
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to getPlanState",e);
		}
		finally
		{
			if (call != null)
			{
				call.removeAllParameters();
			}
		}
		return planState;
	}

	/**
	 * Same pattern as getTemplateState: a String result is returned, and anything else gives "".
	 */
	String getProcessState( long processid) throws Exception
	{
        debug("getProcessState");
		Call call    = null;
		String piState= "";
		try
		{
			QName operationQn = new QName(namespace, "getProcessState");
			call              = (Call)srv.createCall(portQn, operationQn);
			Object result     = call.invoke(new Object[]{username, password,new Long(processid)});
			if (result instanceof String)
			{
				piState = (String)result;
				debug("getProcessState: "+result);
			}
		}
		catch (Exception e)
                {
                        throw new ExceptionWrapper("unable to getProcessState",e);
                }
                finally
                {
                        if (call != null)
                        {
                                call.removeAllParameters();
                        }
                }

		return piState;
	}

	/**
	 * Same pattern again for a work item id: a non-String result returns "".
	 */
	String getWorkItemState( long workitemid) throws Exception
	{
        debug("getWorkItemState");
		Call call       = null;
		String workItemState = "";
		try
		{
			QName operationQn = new QName(namespace, "getWorkItemState");
			call              = (Call)srv.createCall(portQn, operationQn);
			Object result     = call.invoke(new Object[]{username, password,new Long(workitemid)});
			if (result instanceof String)
			{
				workItemState = (String)result;
				debug("getWorkItemState: "+result);
			}

		}
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to getWorkItemState",e);
		}
		finally
		{
			if (call != null)
			{
				call.removeAllParameters();
			}
		}

		return workItemState;
	}

	/**
	 * Mirrors getWorkItemChoices: a String result is returned directly, and a list result yields
	 * its last entry, or "" when it is empty.
	 */
	String getAttachmentList( long processid ) throws Exception
	{
        debug("getAttachmentList");
		Call call    = null;
		String attachment = "";
		try
		{
			QName operationQn   = new QName(namespace, "getAttachmentList");
			call                = (Call)srv.createCall(portQn, operationQn);
			Object result       = call.invoke(new Object[]{username,password,new Long(processid)});
			if (result instanceof String)
			{
				attachment = (String)result;
			}
			else
			{
				ArrayList al = (ArrayList)JavaUtils.convert(result, ArrayList.class);
				if (al != null)
				{
					int cnt = al.size();
					for (int i = 0; i < cnt; ++i)
					{
						attachment = (String)al.get(i);
					}
				}
			}
		}
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to getAttachmentList",e);
		}
		finally
		{
			if (call != null)
			{
				call.removeAllParameters();
			}
		}

		return attachment;
	}

	/**
	 * Reads the stream to its end but does not close it, so the caller keeps ownership of the
	 * stream.
	 */
	void writeTheFile( InputStream is) throws Exception
	{
		try
		{
			// The buffer is sized from available() at entry, at least one byte. Reading continues until end of
			// stream, and each chunk is decoded with the platform default charset. The collected
			// text only goes to debug, which prints nothing.
			byte[] bytes    = new byte[Math.max(is.available(), 1)];
			int tmp         = 0;
			StringBuffer sb = new StringBuffer();
			// read returns the byte count for this chunk, or -1 at end of stream. Only the first
			// tmp bytes are decoded, so stale bytes from a longer earlier chunk are not appended
			// again.
			while ((tmp = is.read(bytes)) != -1)
			{
				sb.append(new String(bytes, 0, tmp));
			}
			debug("The content of Attachment: ");
			debug(sb.toString());
		}
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to writeTheFile",e);
		}
	}

	/**
	 * Converts an Axis result into a typed ObjList array, keeping the server's order.
	 */
	ObjList[] getObjList( Object result) throws Exception
	{
		debug("printObjListArray");
        ObjList[] objs = null;
		try
		{
			// A null result gives null. A result neither list nor array, or a non-ObjList element,
			// is reported as "unable to printObjListArray".
			ArrayList al = (ArrayList)JavaUtils.convert(result, ArrayList.class);
			if (al != null)
			{
                objs = new ObjList[al.size()];
				int cnt = al.size();
				for (int i = 0; i < cnt; ++i)
				{
					// A non-ObjList element throws ClassCastException, which the catch below
					// wraps.
					ObjList obj = (ObjList)al.get(i);
                    objs[i] = obj;
					debug("Name = "+obj.getName());
					debug("Id = "+obj.getId());					
				}
			}
        }
		catch (Exception e)
		{
			throw new ExceptionWrapper("unable to printObjListArray",e);
		}
        return objs;
	}

    // test main
    public static void main(String[] s)
    {
        try
        {
            // All four arguments are required, because this path uses the four-argument
            // constructor. Fewer arguments print the usage and exit with status 0.
            if( s.length < 4)
            {
                prn("Usage: java IFWSClient username password WEBSERVICE_URL WebService_namespace");
                System.exit(0);
            }

            IFWSClient client = new IFWSClient( s[0], s[1], s[2], s[3]); // init test client

            int option = 0; // ifws option

            do
            {
                // Any exception in the loop, including NumberFormatException from a non-numeric
                // option or id, reaches the outer catch and ends the program rather than
                // re-prompting.
                option = client.getOptions();
                switch( option)
				{
                    case 1: client.getMyPlans();
                            break;

                    case 2: client.getMyProcesses();
                            break;

                    case 3: client.getMyWorkItems();
                            break;

                    // The variables declared in earlier cases stay in scope for later cases of the
                    // same switch, which is why later cases assign them without redeclaring.
                    case 4: long planid = Long.parseLong( getInput("Plan Id"));
                            client.startProcess( planid);
                            break;

                    case 5: long processid = Long.parseLong( getInput("Process Id"));
                            client.getUserData( processid);
                            break;

                    case 6: processid = Long.parseLong( getInput("Process Id"));
                            String udaName = getInput("UserDataItem Name:");
							prn("Supported Types: BOOLEAN,INTEGER,FLOAT,STRING,LONG");
                            String udaType = getInput("UserDataItem Type:");
                            String udaValue = getInput("UserDataItem Value:");
                            client.addUserDataItem( processid, udaName,udaType,udaValue);
                            break;

                    case 7: processid = Long.parseLong( getInput("Process Id"));
                            udaName      = getInput("UserDataItem Name:");
                            udaValue     = getInput("UserDataItem Value:");
                            client.modifyUserDataItem( processid, udaName,udaValue);
                            break;

                    case 8: long workitemid = Long.parseLong( getInput("WorkItem Id"));
                            client.getWorkItemChoices( workitemid);
                            break;

                    case 9: workitemid = Long.parseLong( getInput("WorkItem Id"));
                            String choice  = getInput("Choice");
                            client.submitWorkItem( workitemid, choice);
                            break;

                    case 10: planid = Long.parseLong( getInput("Plan Id"));
                            client.getTemplateState( planid);
                            break;
                     
                    case 11: processid = Long.parseLong( getInput("Process Id"));
                            client.getProcessState( processid);
                            break;

                    case 12:
                            workitemid = Long.parseLong( getInput("WorkItem Id"));
                            client.getWorkItemState( workitemid);
                            break;

					case 13:
							 processid = Long.parseLong( getInput("Process Id"));
                            client.getAttachmentList( processid);
							break;

					// Only prints; the loop ends through the while condition, which tests for 14.
					case 14: prn("bye..bye..");
                            break;

                    default: prn("Invalid Option.");
                            break;
				}
			}while(option != 14);
        }
		catch( Exception e)
		{
			// Reports the failure and returns normally, so the JVM exits without a non-zero status
			// code.
			System.out.println( "FATAL ERROR, EXCEPTION = "+e.toString());
			e.printStackTrace();
			System.out.println( "IFWSClient.java ABORTED");
		}
	}

    int getOptions() throws Exception
    {
        prn("*** IFWSClient Options ***");
        prn("1. getMyTemplateList");
        prn("2. getMyProcessList");
        prn("3. getMyWorkItemList");
        prn("4. startProcess");
        prn("5. getUserData");
        prn("6. addUserDataItem");
        prn("7. modifyUserDataItem");
        prn("8. getWorkItemChoices");
        prn("9. submitWorkItem");
        prn("10. getTemplateState");
        prn("11. getProcessState");
        prn("12. getWorkItemState");
        prn("13. getAttachmentList");
        prn("14. Exit.");

        // At end of input readLine gives null, and parseInt(null) throws NumberFormatException,
        // which ends main's loop.
        return Integer.parseInt( getInput("Option[1-14]:"));
    }

    static String getInput( String title) throws Exception
    {
        String input = "";
        try
        {
            prn("Enter value for "+title);
            // readLine strips the line terminator and returns null when standard input is closed.
            input = br.readLine();
        }
        catch( Exception e)
        {
            throw new ExceptionWrapper("unable to getInput",e);
        }
        return input;
    }

    // debug output is disabled
    void debug(String msg)
    {
    }

    /**
     * Write this msg to the standard output
     */
    static void prn(String s)
    {
        System.out.println( s);
    }

	/**
	 * Print a message and the exception's stack trace
	 */
	static void prn(String s, Exception e)
	{
		// Writes the message and the stack trace to separate streams: prn uses standard output,
		// and printStackTrace uses standard error.
		prn(s);
		e.printStackTrace();
	}

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError. Because that is an
     * Error, it passes through the catch (Exception) blocks of the operation methods instead of
     * being wrapped.
     */
    static Class classForName(String className) {
    	try
    	{
    		return Class.forName(className);
    	}
    	catch (ClassNotFoundException e)
    	{
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
