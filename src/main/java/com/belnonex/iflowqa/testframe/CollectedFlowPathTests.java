/*
 * Walks a directory tree below the recorder's test directory and runs one inner test set on every
 * file whose name ends in xpdl. The inner test set is a FlowPath, or a VotingXPDLTest when the
 * recorder's argument at index 2 is "voting". runTests reads the arguments and fills the exclude
 * table from an optional file, then calls findAndRunFiles, which recurses depth first through each
 * directory's children. Before each inner run, the current file's path is written into slot 1 of
 * the argument array and the pass and fail counts are captured. The recorder, the argument array
 * and the exclude table are fields shared across the whole recursion.
 */
package com.belnonex.iflowqa.testframe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Properties;

public class CollectedFlowPathTests implements TestSet
{
	private TestRecorder tr;
	private TestRecorderText trt;
	private Properties serverProperties;
	/**
	 * Inner test set run once per matching file; runTests replaces the one made by the
	 * constructor.
	 */
	private TestSet xt;
	private String ignoreError = "false";
	private String[] commandLineArgs = null;
	/**
	 * Keys are relative paths exactly as findAndRunFiles builds them; a path found here is skipped
	 * along with everything below it.
	 */
	private Hashtable excludeList = null;

	public CollectedFlowPathTests() 
	{
		//ctor
		xt = new FlowPath();		    
	}
	
    // required for TestSet - executed by Test Driver
	public void runTests(TestRecorder nRecorder) throws Exception
	{
        
		tr = nRecorder;
		// trt stays null when the recorder is some other TestRecorder, which turns off per-file
		// result recording below but not the tests themselves.
		trt = null;
		if (tr instanceof TestRecorderText) {
			trt = (TestRecorderText) tr;
		}
		else {
			tr.log("NOT a TestRecorderText .... how can this be?");
		}
		excludeList = new Hashtable();

		commandLineArgs = tr.getCommandLineArgs();

		if (commandLineArgs.length < 3) {
			throw new Exception("CollectedFlowPathTests requires (1) the path to the directory that holds all the XPDL tests (2) exclude path file (3) voting/novote");
		}
		
		// get command line args
		String startDirectory = commandLineArgs[1];
		// The trailing slash is removed so child paths join with a single slash: "tests/" plus
		// child "a" gives "tests/a", not "tests//a", which also keeps them matching exclude
		// entries.
		if (startDirectory.endsWith("/")) {
			startDirectory = startDirectory.substring(0,startDirectory.length()-1); 
		}
		tr.log("Collected tests in directory: " + startDirectory);
		xt = new FlowPath();		    
		if (commandLineArgs.length > 2) {
			String testType = commandLineArgs[2];
			// Any other value, such as "novote", keeps FlowPath.
			if (testType.equalsIgnoreCase("voting")) { 	
				xt = new VotingXPDLTest(); 
				tr.log("This is a voting test.");
			}
		}
		
		
		// process the exclude list if present
		if (commandLineArgs.length > 3) {
			readExcludingDirectoryListFile(commandLineArgs[3]);
		}

	   findAndRunFiles(startDirectory);
	}

	

    private void findAndRunFiles(String directoryName) throws Exception
    {
    	// Read again on each call; when "true", a failure in one child is logged and its siblings
    	// still run, but an exception from the top-level call still propagates.
    	ignoreError = tr.getProperty("IgnoreError", "false");
    	if (excludeList.get(directoryName) != null) {
    		tr.log("Excluding " + directoryName);
    		return;
    	}
    	// No separator is added between the test directory and the relative path; they are joined
    	// by plain concatenation.
    	String fullName = tr.getTestDir() + directoryName;
    	File dirFile = new File(tr.getTestDir() + directoryName);
		if (!dirFile.exists()) {
			// When the test directory itself is missing or not a directory, checkTestDir throws
			// its own, more specific message in place of this one.
			checkTestDir();
			throw new Exception("Test path does not exist: " + dirFile.getName());
		}
		
		if (dirFile.isDirectory()) {
      tr.log("Checking directory: " + fullName);
      
			// Children are visited in the order File.list returns them, which is not guaranteed to
			// be sorted.
			String[] children = dirFile.list();
			int last = children.length;
			for (int i=0; i<last; i++)
			{
    	       	if (ignoreError.equalsIgnoreCase("true")) {
    	         try  { 
	          		findAndRunFiles(directoryName + "/" + children[i]);
    	         }
    	         catch (Exception ex) {
    	        	 tr.log("Test hit an exception: " + ex);
    	         }
    	        }
    	        else {
            	findAndRunFiles(directoryName + "/" + children[i]);
    	        }
			}
		}
		else {
            tr.log("Test File " + fullName);
			String lcName = directoryName.toLowerCase();
			// The match ignores case on the end of the name, so "Flow.XPDL" runs too; any other
			// file is logged and skipped.
			if (lcName.endsWith("xpdl")) {
				int prevPass = 0;
				int prevFail = 0;
				if (trt != null) {
					prevPass = trt.passedCount();
					prevFail = trt.failedCount();
				}
				// The start directory in slot 1 is overwritten with this file's relative path, and
				// each later file overwrites it again.
				commandLineArgs[1] = directoryName;
				tr.log("FlowPath Test: " + directoryName + "\n");
				xt.runTests(tr);
				if (trt != null) {
					// The counts taken before this run are passed along with the file name.
					trt.recordResults(directoryName,prevPass,prevFail);
					tr.log("Recorded FlowPath Test results for: " + directoryName);
				}
				
			}
			else {
				tr.log("Ignoring unrecognized file: " + directoryName);
			}
		}
    }
    
    /**
     * Each line may hold several paths separated by colons, so "tests/a:tests/b" adds two keys; a
     * repeated path just overwrites the same key.
     */
    private void readExcludingDirectoryListFile(String fileName)
    	throws Exception 
	{
      String fullName = tr.getTestDir() + fileName;
      tr.log("Reading exclude list from " + fullName);
      
      File excludingDirectoryListFile = new File(fullName);
      if (!excludingDirectoryListFile.exists())
      {
    	  checkTestDir();
		  throw new Exception("Can not find the exclude file named "+fullName);
      }

      FileReader fr = new FileReader(excludingDirectoryListFile);
      BufferedReader in = new BufferedReader(fr);

      String inputLine = in.readLine();
      while(inputLine != null) {
    	  String[] directoryList = inputLine.split(":");
    	  for (int i=0; i<directoryList.length; i++) {
    		  String oneDir = directoryList[i];
    		  excludeList.put(oneDir, oneDir);
    	  }
    	  inputLine = in.readLine();
      }

    }
    
	/**
	 * Called only on failure paths, to report a misconfigured test directory in place of the
	 * missing-path error.
	 */
	private void checkTestDir() throws Exception {
		File testDir = new File(tr.getTestDir());
		if (!testDir.exists()) {
			throw new Exception("Test configuration is somehow incorrect.  The test directory does not exist: " + tr.getTestDir());
		}
		if (!testDir.isDirectory()) {
			throw new Exception("Test configuration is somehow incorrect.  The test directory is not a directory: " + tr.getTestDir());
		}
		
	}


	public static void main(String[] args)
	{
	    // The TestDriver takes the test class from args[0]; the
	    // arguments after it are what the TestRecorder sees.
	    // 
	    // +------------------+------------------+
	    // | java args[0]     | java args[1]     |   <-- real command line
	    // +------------------+------------------+
	    // | args[0]          | args[1]          |   <-- driver sees 
	    // +------------------+------------------+
	    //                    +------------------+------------------+------------+------------+
	    //                    | recorder.args[0] | recorder.args[1] | recorder.. | recorder.. |
	    //                    +------------------+------------------+------------+------------+
	    
	    // therefore we need to add arguments here to cover both the driver
	    // and the test that is being run.
	    
	    String newArgs[] = new String[2 + args.length];
	    // Example: running with "tests novote excl.txt" builds [class name, ".", "tests",
	    // "novote", "excl.txt"], so the recorder's arguments put "tests" at index 1, "novote" at 2
	    // and the exclude file at 3, the places runTests reads.
	    newArgs[0] = "com.belnonex.iflowqa.testframe.CollectedFlowPathTests";
	    newArgs[1]  = ".";
	    System.arraycopy(args, 0, newArgs, 2, args.length);

		//---------------------
		TestDriver.main(newArgs);
	}

	

}
