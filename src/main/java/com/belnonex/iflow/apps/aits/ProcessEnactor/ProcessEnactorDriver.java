/*
 * Starts a process enactment and blocks until it finishes. runTest checks that the dataset,
 * server, error file and init file names are all non-null. It then builds a ProcessEnactor with
 * instance id 0, an empty plan name and a fresh ProcessEnactorMutex, runs it on a new thread, and
 * waits on the mutex until the enactor signals. main turns command-line switches into the same
 * four names and a create-new-process flag, checks them the same way, and calls runTest; any
 * exception is printed and ends main.
 */
package com.belnonex.iflow.apps.aits.ProcessEnactor;

/**
 * Class which starts a process enactment according to
 * the given parameters.
 */
public class ProcessEnactorDriver {

    public ProcessEnactorDriver() {}

    public static void runTest(String DataSetFile, String servername, String errorFile, String initFile, boolean createNewProcess)
        throws Exception {

	// A missing name fails here, before any thread starts.
	if(DataSetFile == null) {
	    throw new Exception("'DataSetFile' name needs to be specified when calling ProcessEnactorDriver.runTest().");
	}

	if(servername == null) {
	    throw new Exception("Property 'servername' name has not been specified in 'test.conf' file.");
	}

	if(errorFile == null) {
	    throw new Exception("Property 'ErrorFile' name has not been specified in 'test.conf' file.");
	}

	if(initFile == null) {
	    throw new Exception("Property 'InitFile' name has not been specified in 'test.conf' file.");
	}

	ProcessEnactorMutex processEnactorMutex = new ProcessEnactorMutex();
    ProcessEnactor processEnactor = null;
    // The error file is passed as the enactor's final log file.
    processEnactor = new ProcessEnactor(DataSetFile, createNewProcess, servername, 0, "", processEnactorMutex, errorFile,initFile);     
	Thread processEnactorThread = new Thread(processEnactor);
	// The mutex is held from start to wait, so an enactor that ends at once cannot notify first.
	synchronized (processEnactorMutex) {
	    processEnactorThread.start();
	    // wait releases the mutex's monitor, which lets the enactor thread enter the synchronized
	    // triggerEvent and wake this thread; runTest then returns.
	    processEnactorMutex.waitForEvent( 0 );
	}
    }

    public static void main(String[] args) {
        
	try {
	    
	    System.out.println("\n\nUSE OF ProcessEnactorDriver.main SHOULD BE ELIMINATED");
	    System.out.println("\n\nUSE ProcessEnactorDriver.runTest INSTEAD from TestAITS.java");

	    boolean createNewProcess = false;
	    String serverName = null;
	    String dataSetFile = null;
	    String errorFile = null;
	    String initFile = null;
	    
	    for (int i = 0; i < args.length; ++i) {

		// Switches are matched by substring in this order. The value is everything after the first
		// colon, so "/DataSetFile:C:\data.xml" yields "C:\data.xml".
		if (-1 != args[i].indexOf("/Server:")) {
		    serverName = args[i].substring(args[i].indexOf(":")+1, args[i].length());
		} else if (-1 != args[i].indexOf("/ErrorFile:")) {
		    errorFile = args[i].substring(args[i].indexOf(":")+1, args[i].length());
		} else if (-1 != args[i].indexOf("/DataSetFile:")) {
		    dataSetFile = args[i].substring(args[i].indexOf(":")+1, args[i].length());
		} else if (-1 != args[i].indexOf("/CreateNewProcess")) {
		    // This switch takes no value; its presence alone sets the flag.
		    createNewProcess = true;
		} else if (-1 != args[i].indexOf("/InitFile")) {
		    // This match leaves out the colon; for an argument with no colon, indexOf returns -1,
		    // so substring(0) keeps the whole argument.
		    initFile = args[i].substring(args[i].indexOf(":")+1, args[i].length());
		}
	    } 

	    if(dataSetFile == null) {
		throw new Exception("'DataSetFile' needs to be specified.");
	    }

	    if(serverName == null) {
		throw new Exception("Property 'servername' name has not been specified in 'test.conf' file.");
	    }

	    if(errorFile == null) {
		throw new Exception("Property 'ErrorFile' name has not been specified in 'test.conf' file.");
	    }

	    if(initFile == null) {
		throw new Exception("Property 'InitFile' name has not been specified in 'test.conf' file.");
	    }

	    runTest(dataSetFile, serverName, errorFile,initFile, createNewProcess);

	} catch (Exception e) { 
		System.out.println("\n\nEXCEPTION caught: " + e.toString());
		System.out.println("EXECUTION of ProcessEnactorDriver.java ABORTED");
	}
    }
}
