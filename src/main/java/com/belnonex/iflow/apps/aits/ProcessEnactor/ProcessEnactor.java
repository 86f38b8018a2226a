/*
 * Runs one process enactment on its own thread. run builds a ProcessParser, gives it the stored
 * instance id, and hands it the dataset file, server name, plan name, final log file and init
 * file. When a ProcessEnactorMutex was supplied, run signals it after parsing ends, whether
 * parsing succeeded or threw, so a thread waiting on that mutex resumes. The constructors differ
 * only in how many of these fields they fill, and any field not given stays null.
 */
package com.belnonex.iflow.apps.aits.ProcessEnactor;

/**
 * Class that launches the ProcessEnactor in a 
 * new thread.
 * 
 */
class ProcessEnactor implements Runnable {

    private String                _dataSetFile;    
    private boolean               _createNewProcess;

    private long                  _processInstanceId;
    private String                _planName;
    private String                _serverName;

    /**
     * Optional; it is null when the first constructor is used, and then run signals nobody.
     */
    private ProcessEnactorMutex   _processEnactorMutex;
    private String                _finalLogFile;
    private String                _initFileName;
    
    /**
     * Leaves the mutex, final log file and init file null, so run passes null for the last two to
     * doParse.
     */
    ProcessEnactor(String dataSetFile, boolean createNewProcess, String serverName,
    	long processInstanceId, String planName) {
        _dataSetFile = dataSetFile;
        _serverName = serverName;
	    _createNewProcess = createNewProcess;
        _processInstanceId = processInstanceId;
        _planName = planName;
    }

   ProcessEnactor(String dataSetFile, boolean createNewProcess, String serverName,
                  long processInstanceId, String planName, ProcessEnactorMutex processEnactorMutex) {
      _dataSetFile = dataSetFile;
      _serverName = serverName;
      _createNewProcess = createNewProcess;
      _processInstanceId = processInstanceId;
      _planName = planName;
      _processEnactorMutex = processEnactorMutex;
   }


 ProcessEnactor(String dataSetFile, boolean createNewProcess, String serverName,
                long processInstanceId, String planName, ProcessEnactorMutex processEnactorMutex,String finalLogFile) {
     _dataSetFile = dataSetFile;
     _serverName = serverName;
     _createNewProcess = createNewProcess;
     _processInstanceId = processInstanceId;
     _planName = planName;
     _processEnactorMutex = processEnactorMutex;
     _finalLogFile = finalLogFile;
  }

 ProcessEnactor(String dataSetFile, boolean createNewProcess, String serverName,
                long processInstanceId, String planName, ProcessEnactorMutex processEnactorMutex,String finalLogFile,String initFileName) {
     _dataSetFile = dataSetFile;
     _serverName = serverName;
     _createNewProcess = createNewProcess;
     _processInstanceId = processInstanceId;
     _planName = planName;
     _processEnactorMutex = processEnactorMutex;
     _finalLogFile = finalLogFile;
     _initFileName = initFileName;
  }
    
    
    
    public void run() {
	    try {
            ProcessParser par = new ProcessParser();
            par.setProcessInstanceId(_processInstanceId);
            par.doParse(_dataSetFile, _serverName, _planName,_finalLogFile,_initFileName);

		    // Signalling here and again in the catch block wakes a caller blocked in waitForEvent
		    // on the same mutex on both outcomes; triggerEvent(0) calls notifyAll whatever value
		    // it is given.
		    if (_processEnactorMutex != null) {
		        _processEnactorMutex.triggerEvent( 0 );
		    }

        } catch (Exception e) { 
            // Only Exception subclasses are caught here; the message goes to standard output and
            // the thread then ends.
            System.out.println("\n\nEXCEPTION caught: " + e.toString());
            System.out.println("EXECUTION of ProcessEnactor.java ABORTED");
		    if (_processEnactorMutex != null) {
		        _processEnactorMutex.triggerEvent( 0 );
		    }
        }
    }
    
    	/**
    	 * Does the same parse as run but never signals the mutex, so no waiting thread is woken by
    	 * it.
    	 */
    	public void run1() {
    	    try {
               ProcessParser par = new ProcessParser();
               par.setProcessInstanceId(_processInstanceId);
    	       par.doParse(_dataSetFile, _serverName, _planName,_finalLogFile,_initFileName);
    	       
    	    } catch (Exception e) { 
                System.out.println("\n\nEXCEPTION caught: " + e.toString());
                System.out.println("EXECUTION of ProcessEnactor.java ABORTED");
    	    }
    	}
}
