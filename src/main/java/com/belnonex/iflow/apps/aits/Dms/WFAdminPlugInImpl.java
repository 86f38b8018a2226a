/*
 * Runs a scripted scenario against workflow admin sessions and records each API call it makes as
 * started, passed or failed. logIn opens one admin session per user and stores the user name and
 * session at the same index, so later plan, process, validation and logout operations find their
 * session by name. Each operation follows the same pattern: dumpAPIName marks an API as started,
 * the call runs, passCnt is raised and dumpAPISuccess logs it, and any exception is reported
 * through dumpAPIException for the current API. processScenario should run first to set the log
 * file and header. logOut must then be called once per logIn, because only the logout that brings
 * the two counts level prints the summary and call statistics.
 */
package com.belnonex.iflow.apps.aits.Dms;

import com.belnonex.iflow.apps.aits.ConfigInfo;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.WFAdminSessionImpl;
import com.belnonex.iflow.model.workflow.DMSEntityValue;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.SendMailAction;
import com.belnonex.iflow.model.workflow.UserInfo;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.Vector;

/**
 * Also registered as a listener on each session's object list, so list changes reach objectAdded,
 * objectModified and objectRemoved.
 */
public class WFAdminPlugInImpl implements WFAdminPlugIn,WFObjectListListener {

   
        
        
		private Plan p = null;
		private Plan plan[] = new Plan[12];
		private Node n = null; 
		/**
		 * counter1 counts logins and counter is the index of the newest one; every name lookup
		 * scans indexes 0 through counter.
		 */
		private int counter = 0;
		private int counter1 = 0;
		private int len = 0;
		/**
		 * User name for each login, at the same index as its session in _wfSession; the arrays
		 * hold at most 10 logins, so an 11th logIn throws ArrayIndexOutOfBoundsException before
		 * its try block.
		 */
		private String username[] = new String[10];

		private WFObjectList wfObjectList = null;
		/**
		 * One admin session per login, filled by initialize at the index held in counter.
		 */
		private WFAdminSession _wfSession[] = new WFAdminSessionImpl[10];
		boolean _loggedIn = false;	
		private String _role = "Role";
		private String _server;
		private String _serverHost;
		private String _userName;
		private String _password;
		private String _namingContext;
		private long _id;
		private DMSEntityValue dmsEntityValue[] = new DMSEntityValue[15];
		private ProcessInstance processInstance[] = new ProcessInstance[12];
		private WorkItem currentWorkItem = null;
		private Vector v = new Vector();
		private String _fileSeparator;
		private final String REPOS_DIR = "TWFRepository";
		private SendMailAction sa[] = new SendMailAction[10];
		private ProcessInstantiator processInstantiator = null;
		/**
		 * Raised by callers on each passed call and lowered once each time an already-seen API
		 * starts again, so repeated successes of one API add up to one; logOut compares it with
		 * the number of distinct APIs.
		 */
		private int passCnt = 0;
		private int failCnt = 0;
		/**
		 * logNum counts logIn calls and dumpflag counts logOut calls; the summary is printed only
		 * when they become equal.
		 */
		private int logNum = 0;
		private int dumpflag = 0;
		/**
		 * Counts every API start; with exceptionNumber, the failure count, it feeds dumpSummary,
		 * which takes their difference as the passed figure.
		 */
		private int instanceApi = 0;
		private int exceptionApi = 0;
		/**
		 * API number most recently started by dumpAPIName; catch blocks report failures against
		 * it, so the failure lands on the call that was in progress.
		 */
		private int currentApi = 0;
		private int passNumber = 0;
		private int exceptionNumber = 0;
		private int passApi = 0;
		private int actualCount = 0;	
		/**
		 * One flag per API number, 0 to 53, set when that API first starts; logOut counts the set
		 * flags as the number of distinct APIs exercised.
		 */
		private boolean totAPI[] = new boolean[54];
		private WFAdminLog log = new WFAdminLog();
		public OutputStream fapp = null;
		/**
		 * Static, so the init file set through any instance is the one every instance reads in
		 * getParameter.
		 */
		private static String _initFileName = null;
		private Properties settings = null;
		private String _NamingService = null;
		private String serverName = null;
		private String TwfTransportType = null;
		private String temp = null;
		private Properties props;
		private String iflowVersion;
		private String iflowBuild;
		WFAdminAPIData wfAdminApiData;
		/**
		 * Log file named in processScenario; logOut hands it to printAPICallStats.
		 */
		String _logFile = null;
		String _eFile = null;
	

     
   /**
    * Forwards a state code for an API to the log's call statistics; the callers below use 2 on
    * start, 1 on success and 0 on failure.
    */
   void apiCallingStates(int apiNo,int what){
   			log.updateAPICallStats(apiNo,what);
   }
   /**
    * Reads Version and Build from the init file, reopening the file for each key, and writes the
    * scenario header with them; a missing key or file passes null for that value.
    */
   void dumpHeader(String scrName,String scrDesc,int lLevel){
        		props = new Properties();
   			iflowVersion = getParameter("Version");
   			iflowBuild = getParameter("Build");
        	log.startScenario(scrName,scrDesc,lLevel,iflowVersion,iflowBuild);
   }	
   /**
    * When the same API number was already flagged, passCnt is lowered first: an API that passed
    * once leaves passCnt at 1, a second start drops it to 0, and its second pass brings it back to
    * 1.
    */
   void dumpAPIName(int apiNumber){
   			currentApi = apiNumber;
   			instanceApi++;
   			apiCallingStates(currentApi,2);
   			if(totAPI[apiNumber]==true){
   				passCnt--;
   			}
   			totAPI[apiNumber]=true;
   			log.iflowAPI(wfAdminApiData.APINames[apiNumber],apiNumber);

   }
   /**
    * Statistics go to currentApi while the printed name comes from apiNumber; callers either pass
    * currentApi or call dumpAPIName with the same literal just before, so the two agree.
    */
   void dumpAPIException(int apiNumber){
   			exceptionNumber++;
   			apiCallingStates(currentApi,0);
   			log.iflowdumpAPIFailure(wfAdminApiData.APINames[apiNumber],"FAILED");
   }
   /**
    * Does not touch passCnt; each caller raises it itself. Calls such as 42, 43 and 44 report
    * success without raising it, so they count toward the distinct APIs in logOut but not toward
    * passCnt, and add to failCnt there.
    */
   void dumpAPISuccess(int apiNumber){
   	   		passNumber++;
   	   		apiCallingStates(currentApi,1);
   			log.iflowDumpAPISuccess(wfAdminApiData.APINames[apiNumber],"PASSED");
   }
   void dumpIflowException(ModelException me){
   	 			log.printIFlowError(me);
   }
   void dumpUserException(Exception e){
   				log.printUserError(e);
   }
   /**
    * The overloads below forward the message number and arguments unchanged to the matching
    * printCheckPoint, apart from the six-argument form.
    */
   void dumpCheckpoint(int msgNo){
		log.printCheckPoint(msgNo);
   }   
   void dumpCheckpoint(int msgNo,String arg){
   		log.printCheckPoint(msgNo,arg);
   }
   void dumpCheckpoint(int msgNo,int arg1,String arg2){
   			log.printCheckPoint(msgNo,arg1,arg2);
   }
   void dumpCheckpoint(int msgNo,String arg1,String arg2,String arg3){
   		log.printCheckPoint(msgNo,arg1,arg2,arg3);
   }
   void dumpCheckpoint(int msgNo,String arg1,long arg2,String arg3){
   			log.printCheckPoint(msgNo,arg1,arg2,arg3);
   }
   void dumpCheckpoint(int msgNo,int arg1,int arg2){
   				log.printCheckPoint(msgNo,arg1,arg2);
	}
	void dumpCheckpoint(int msgNo,long arg1,int arg2){
				log.printCheckPoint(msgNo,arg1,arg2);
	}
	/**
	 * Only msgNo, arg1 and arg2 reach the log; from archiveProcess that means 26, the start date
	 * and 27, while the end date and process id are dropped.
	 */
	void dumpCheckpoint(int msgNo,String arg1,int arg2,String arg3,int arg4,long arg5){
				log.printCheckPoint(msgNo,arg1,arg2);
	}		
	void dumpCheckpoint(int msgNo,int arg){
				log.printCheckPoint(msgNo,arg);
	}
	void dumpCheckpoint(String str){
			log.printCheckPoint(str);
	}
	void dumpCheckpoint(int msgNo,long arg){	
			log.printCheckPoint(msgNo,arg);
	}
	void dumpCheckpoint(String arg1,long arg2){
			log.printCheckPoint(arg1,arg2);
	}
	void dumpCheckpoint(int msgNo,String arg1,long arg2){
			log.printCheckPoint(msgNo,arg1,arg2);
	}
	void dumpCheckpoint(int msgNo,String arg1,int arg2,String arg3){
			log.printCheckPoint(msgNo,arg1,arg2,arg3);
	}	
	void dumpCheckpoint(int msgNo,String arg1,int arg2,int arg3){
			log.printCheckPoint(msgNo,arg1,arg2,arg3);
	}	
	void dumpCheckpoint(int msgNo,String arg1,String arg2){	
			log.printCheckPoint(msgNo,arg1,arg2);
	}
	/**
	 * The passed count is derived, not tracked: with 40 API starts and 3 failures the summary
	 * shows 37 passed, next to the number of distinct APIs in count.
	 */
	void dumpSummary(int instance,int failApi,int count){
			passApi = instance-failApi;
			log.printSummary(instance,passApi,failApi,count);	
	}	
	
	

    /**
     * Creates and prepares the session for the current login index. _server must already hold the
     * host set by logIn, and it gets Flow appended, so a host of alpha becomes alphaFlow, which
     * logIn then logs in to. Failures are logged but not rethrown, so logIn carries on even when
     * no session was created.
     */
    public void initialize(){

		try{
			dumpAPIName(0);
			_wfSession[counter] = WFObjectFactory.getWFAdminSession();
			passCnt++;
			dumpAPISuccess(0);	
			dumpAPIName(1);
			_server = _server + "Flow";
			ConfigInfo config = new ConfigInfo();
			_wfSession[counter].initForApplication(null, config.props);
			passCnt++;
			dumpAPISuccess(1);
			dumpAPIName(2);
			// _namingContext is built by logIn from the host before this method runs.
			_wfSession[counter].setNamingContext(_namingContext);
			passCnt++;
			dumpAPISuccess(2);
		}catch(ModelException me){
	   			dumpIflowException(me);
   				dumpAPIException(currentApi);
		}catch(Exception e){
				e.printStackTrace();
				dumpUserException(e);
				dumpAPIException(currentApi);
      }

    }
    

   /**
    * Passes both file names to the log, which writes out the failed APIs.
    */
   public void errorFileFormat(String errorFileName,String dataFileName){
   			log.printFailedAPIs(errorFileName,dataFileName);
   }
   
   
    
   /**
    * Loads the init file afresh on every call and returns the value for key, or null when the key
    * is absent or the file is not found. An IOException while loading is printed and the lookup
    * still runs on whatever was loaded. With no init file set, the FileInputStream constructor
    * throws NullPointerException, which neither catch handles, so it reaches the caller.
    */
   public  String getParameter(String key) {
	               new String();
	            try
	            {
				FileInputStream iStream = new FileInputStream(getInitFile());
				settings = new Properties();
				settings.load(iStream);				
				}

				catch (FileNotFoundException e) {
				System.err.println("Error: Did not find initialization file: " + e);
				return null;
				}

				catch (IOException e) { 
				System.err.println("I/O Exception reading initialization file: " + e); 
				}
    		return settings.getProperty(key);
  }  
            
   
    
   /**
    * Should run before the scenario's other calls: it fixes the log level and file and writes the
    * header. A level above 1 logs checkpoint 82 and is lowered to 1, so 3 becomes 1. A non-numeric
    * level throws NumberFormatException, which is logged as a failure of currentApi and skips the
    * header.
    */
   public void processScenario(String scenarioName,String scenarioDesc,String logLevel,String logFile){
   			try{
   				int logingLevel = Integer.parseInt(logLevel);
   				if(logingLevel>1){
   					dumpCheckpoint(82);
   					logingLevel = 1;
   				}	
   				
   				// With a null logFile the Log output settings stay as they were and _logFile stays
   				// null.
   				if(logFile!= null){
   					_logFile = logFile;
					Log.setOutputLevel(logingLevel);
	   				Log.setOutputFile(logFile);
   				}
   				
				dumpHeader(scenarioName,scenarioDesc,logingLevel);
   			}catch(Exception ex){
     			ex.printStackTrace();
  				dumpAPIException(currentApi);
   			}
   }

   /**
    * Notification from the list opened in logIn, recorded as a passed API 39 with checkpoint 90;
    * repeated notifications count once in passCnt because dumpAPIName lowers it again.
    */
   public void objectAdded(Object object){
   				dumpAPIName(39);
				passCnt++;
				dumpAPISuccess(39);
				dumpCheckpoint(90);
   }

   /**
    * Same bookkeeping for a modified object, under API 40 and checkpoint 91.
    */
   public void objectModified(Object object){
   		dumpAPIName(40);
		passCnt++;
		dumpAPISuccess(40);
		dumpCheckpoint(91);
   }
   /**
    * Same bookkeeping for a removed object, under API 41 and checkpoint 92.
    */
   public void objectRemoved(Object object){
   		dumpAPIName(41);
		passCnt++;
		dumpAPISuccess(41);
		dumpCheckpoint(92);
   }

      
    /**
     * Each call adds a login at the next index, 0 for the first and 1 for the second. The naming
     * context and server are set before initialize because it reads both; user and password are
     * stored after it.
     */
    public void logIn(String serverHost, String userName, String password){
    	counter1++;
    	counter = counter1 - 1;
    	username[counter] = userName;
    	// len is the array capacity, 10, not the number of logins.
    	len = username.length;
    	logNum++;

		try{
				_namingContext = "TwfNameFactory_" + serverHost + "/1";
				_server = serverHost;
				initialize();
				_userName = userName;
				_password = password;
   				dumpAPIName(3);
				_wfSession[counter].logIn(_server, _userName, _password);
				passCnt++;
				dumpAPISuccess(3);
				dumpCheckpoint(1);
				// This local list shadows the wfObjectList field; this object subscribes to it as
				// listener and opens list type 0 with notification to itself.
				WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[counter]);
				dumpAPIName(42);
				wfObjectList.addWFObjectListListener(this);
				dumpAPISuccess(42);	
				dumpCheckpoint(93);
				dumpAPIName(43);
				wfObjectList.openListWithNotification(0,this);
				dumpAPISuccess(43);	
				
		}catch(ModelException me){
   			dumpIflowException(me);
			dumpAPIException(currentApi);
		}catch(Exception e){
				dumpUserException(e);
				dumpAPIException(currentApi);
      }

    }
    
    /**
     * Archives the named plans through the session of user name. Every entry, trimmed, must equal
     * the name of a plan in list type 9; the first miss logs checkpoint 8 and returns before any
     * archiving, leaving the list open. The collected ids are archived in one batch call for two
     * or more names, or singly for one.
     */
    public void archivePlan(String name,Vector planList){
        int i = 0;
        int j = 0;
        Object[] obj = null;
        Plan tempPlan = null;
        
        int stuck = 0;
        // Lookup used by every operation: the last index whose user name equals name wins, and an
        // unknown name falls back to index 0, the first login.
        for(i=0;i<=counter;i++){
           	if(username[i].equals(name)){
           		stuck = i;
           	} 	
        }
  
        // One id slot per requested name, filled in list order.
        long planId[] = new long[planList.size()];
    
        try {
            dumpAPIName(27);
            WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            passCnt++;
            dumpAPISuccess(27);
            dumpAPIName(28);
            wfObjectList.openList(9);  
            passCnt++; 
            dumpAPISuccess(28);
            dumpAPIName(29);
            obj = wfObjectList.getAllObjects();
            passCnt++;
            dumpAPISuccess(29);
            dumpCheckpoint(3);
            // obj.toString() logs the array's type and identity hash, not its contents.
            dumpCheckpoint(obj.toString()); 
            dumpCheckpoint(4,obj.length);
            for(j=0;j<planList.size();j++) {
            dumpCheckpoint(5); 
            tempPlan = null;
            dumpAPIName(31);
            // API 31 starts once per name but passes only on a match; with no match it stays
            // started and the method returns.
            for(i = 0;i<obj.length;i++){ 
                if(((Plan) obj[i]).getName().equals(((String)planList.elementAt(j)).trim())) {
                passCnt++;
                dumpAPISuccess(31);
                dumpCheckpoint(6); 
                tempPlan = (Plan) obj[i];
                dumpAPIName(32);
                planId[j]=((Plan)obj[i]).getId();
                passCnt++;
                dumpAPISuccess(32);
                dumpCheckpoint(7,tempPlan.getId());
                dumpCheckpoint(7,tempPlan.getName()); 
                break;
                }
            } 
            if(tempPlan==null){
                dumpCheckpoint(8);
                return;
            }
            }
            dumpCheckpoint(9);
            dumpCheckpoint(planList.size());
            // With one name the single-plan call archives planId[0]; an empty planList also takes
            // that branch, where planId[0] throws ArrayIndexOutOfBoundsException on the
            // zero-length array, caught and logged by the generic catch.
            if(planList.size() > 1){
                dumpAPIName(8);
                (_wfSession[stuck]).archivePlans(planId);
                passCnt++;
                dumpAPISuccess(8);
                dumpCheckpoint(10);
            }else {
                dumpAPIName(7);
                (_wfSession[stuck]).archivePlan(planId[0]);
                passCnt++;
                dumpAPISuccess(7);
                dumpCheckpoint(11);
            } 
            if(planList.size()==0){
                    dumpCheckpoint(8);
                    return;
            }
            dumpAPIName(30);
            wfObjectList.closeList();
            passCnt++;
            dumpAPISuccess(30);
        } catch (ModelException me) {
   			dumpIflowException(me);
            dumpAPIException(currentApi);
        } catch(Exception e) {
				dumpUserException(e);
				dumpAPIException(currentApi);
        }
    }
    
    /**
     * Deletes each named plan in state 0, matching names case-insensitively with both sides
     * trimmed, and logs one API 11 entry per name: passed when deleted, failed when nothing
     * matched. A ModelException on one name logs checkpoint 40 and moves on, so one failed delete
     * does not stop the rest.
     */
    public void sessionPlanDelete(String name,Vector planList){
        int i = 0;
        int j = 0;
        Plan[] list = null;
        Object[] obj = null;
        int stuck = 0;
        int deleteplantest=0;
        for(i=0;i<=counter;i++){
           	if(username[i].equals(name)){
           		stuck = i;
           	} 	
        }
        try {
            dumpAPIName(27);
            WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            passCnt++;
            dumpAPISuccess(27);
	        dumpCheckpoint(12);
            dumpAPIName(28);
            wfObjectList.openList(9);  
            passCnt++;
            dumpAPISuccess(28);
            dumpAPIName(29);
            obj = wfObjectList.getAllObjects();
            passCnt++;
            dumpAPISuccess(29);
            dumpCheckpoint(3);
            dumpCheckpoint(obj.toString()); 
            dumpCheckpoint(4,obj.length);
            dumpCheckpoint(5);
            dumpCheckpoint(13,planList.size());
            for(j=0;j<planList.size();j++) {
               String delName = "not found";
					long delId = -1;

                try {
                    for(i = 0; i < obj.length; i++) {
	                    // Only the first plan in state 0 with a matching name is deleted; break
	                    // ends the scan there.
	                    if((((Plan) obj[i]).getState() == 0) &&
        	                    ((((Plan) obj[i]).getName()).trim()).equalsIgnoreCase(((String) planList.elementAt(j)).trim())) {
                        	    delName = ((Plan)obj[i]).getName();
                            	delId   = ((Plan)obj[i]).getId();
                    			dumpCheckpoint(14, delName+"(id="+delId+")");
                    			dumpAPIName(11);
                    			(_wfSession[stuck]).deletePlan(delId);
                    			dumpCheckpoint(14, delName + "(id=" + delId + ") ---- deleted");
                                passCnt++;
                                dumpAPISuccess(11);
                                break; 
					        }       
                        } 
                	}catch (ModelException me) {
				   		dumpIflowException(me);
                	    dumpAPIException(currentApi);
                    	dumpCheckpoint(40);
    				    continue;
		            }	
                    // delName keeps its placeholder unless a plan matched; a name whose delete
                    // threw never reaches this check because of the continue above.
                    if(!delName.equalsIgnoreCase((String) planList.elementAt(j))) {
						         /* the plan was not found - indicate the specific
						            plan and that an error has occurred */
						dumpCheckpoint(14, (String) planList.elementAt(j));
						dumpAPIName(11);
						dumpAPIException(11);
                    }
            }
            dumpAPIName(30);
            wfObjectList.closeList();
            passCnt++;
            dumpAPISuccess(30);
        } catch (ModelException me) {
            dumpIflowException(me);
            dumpAPIException(currentApi);
        } catch(Exception e) {
            dumpUserException(e);
            dumpAPIException(currentApi);
        }

    }

    /**
     * With a non-empty processList, archives the named closed processes found in list type 0. With
     * an empty one it archives every process closed between startDate and endDate instead, and the
     * dates are read only then.
     */
    public void archiveProcess(String name, Vector processList,String startDate,String endDate){
        int i = 0;
        int j = 0;
        int procCnt = 0;
        Object[] obj = null;
        Plan tempPlan = null;
        ProcessInstance proInstance = null;
        int archivetest = 0;
        int stuck = 0;
        for(i=0;i<=counter;i++){
           	if(username[i].equals(name)){
           		stuck = i;
           	} 	
        }
        try {
        if(processList.size()>0){
        	long processId[] = new long[processList.size()];
            dumpAPIName(27);
            WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            passCnt++;
            dumpAPISuccess(27);
            dumpAPIName(28);
            wfObjectList.openList(0);
            passCnt++;
            dumpAPISuccess(28);
            dumpAPIName(29);
            obj = wfObjectList.getAllObjects();
            passCnt++;
            dumpAPISuccess(29);
            dumpCheckpoint(15);
            dumpCheckpoint(obj.toString());
            dumpCheckpoint(16,obj.length);
            // proInstance is not reset per name, so the early return fires only while no earlier
            // name has matched; once any name has matched, later misses are skipped and only
            // matched ids are archived.
            for(j=0;j<processList.size();j++){
            dumpCheckpoint(17);
            dumpCheckpoint(18,processList.size());
            for(i = 0;i < obj.length; i++){ 
                if(((ProcessInstance) obj[i]).getName().equals(
                        ((String)processList.elementAt(j)).trim()))
                        {
                    dumpCheckpoint(19);
                    proInstance = (ProcessInstance) obj[i];
                    dumpAPIName(33);
                    processId[procCnt]=((ProcessInstance)obj[i]).getId();
                    passCnt++;
                    dumpAPISuccess(33);
                    dumpCheckpoint(20,processId[procCnt]);
                    dumpCheckpoint(20,proInstance.getName());
                    procCnt++;
                    break;
                    }
            }
            if(proInstance == null) {
                dumpCheckpoint(21);
                return;    
            } 
            }
            
            // Copies only the procCnt matched ids, so three names with two matches give a two-id
            // array, not three slots with a trailing zero.
            long arrayId[]=new long[procCnt];
            
            for(i=0;i<procCnt;i++){
            		arrayId[i]=processId[i];
            }
            dumpCheckpoint(22,arrayId.length);         
            // Two or more ids take the batch call; a single id is first fetched with
            // getProcessInstance, its result discarded, and then archived alone.
            if(arrayId.length > 1) {
                dumpAPIName(5);
                (_wfSession[stuck]).archiveClosedProcesses(arrayId);
                passCnt++;
                dumpAPISuccess(5);
                dumpCheckpoint(23);
            }
            else {
                WFObjectFactory.getProcessInstance(arrayId[0], _wfSession[stuck]);
                archivetest++;
                dumpAPIName(4);
                (_wfSession[stuck]).archiveClosedProcess(arrayId[0]);
                passCnt++;
                dumpAPISuccess(4);
                dumpCheckpoint(24, arrayId[0], 25);
            }
            if(processList.size()==0){
                    dumpCheckpoint(8);
                    return;
            }
            dumpAPIName(30);
            wfObjectList.closeList();
            passCnt++;
            dumpAPISuccess(30);
         }else{
		      // dates are given as MM/dd/yyyy
		      int sMonth = java.lang.Integer.parseInt(startDate.substring(0,2));
		      // Fixed positions: characters 0-1 are the month, 3-4 the day, 6-9 the year; a
		      // shorter string throws StringIndexOutOfBoundsException and non-digits
		      // NumberFormatException, both logged by the outer catch.
		      int sDate = java.lang.Integer.parseInt(startDate.substring(3,5));
              int sYear = java.lang.Integer.parseInt(startDate.substring(6,10));	                        	
           	  int eMonth = java.lang.Integer.parseInt(endDate.substring(0,2));
		      int eDate = java.lang.Integer.parseInt(endDate.substring(3,5));
              int eYear = java.lang.Integer.parseInt(endDate.substring(6,10));
                                
			/*
			   Archives the processes that were closed
			   between startDate and endDate.
			*/
			java.util.Date date1 = new java.util.Date(sYear - 1900, sMonth - 1, sDate);
			// The Date constructor used here takes the year minus 1900 and a zero-based month, so
			// a month field of 03 becomes 2 and a year field y becomes y - 1900.
			java.util.Date date2 = new java.util.Date(eYear - 1900, eMonth - 1, eDate);
			dumpAPIName(6);
			long [] processId=null;
			// A ModelException here is caught locally and leaves processId null, so the method
			// prints major error, logs no checkpoints and returns normally.
			try {
			processId = ((_wfSession[stuck]).archiveClosedProcesses(date1, date2));
			passCnt++;
			dumpCheckpoint(23);
			dumpAPISuccess(6);	
			}catch (ModelException e3) {
                        e3.printStackTrace();
                        dumpAPIException(currentApi);
                }

              	
                if (processId != null){
                	for(i = 0;i<processId.length; i++) {
                        System.out.println(processId[i]);
                    }

				if (processId.length == 0){
                       	System.out.println("Info              :         Unable to get the archived Process");
                    }
                }
				else{
                	System.out.println("major error");
                }
                
                for(i=0;processId != null && i<processId.length;i++){
                	dumpCheckpoint(26,date1.toString(),27,date2.toString(),69,processId[i]);
                }


         }
        } catch (ModelException me) {
   	   		dumpIflowException(me);
   	   		dumpAPIException(currentApi);
        } catch(Exception e) {
        		dumpUserException(e);
        		dumpAPIException(currentApi);
        }

    }

	/**
	 * Finds plan planName in state 0 in list type 9 and, when xml is yes, saves it as XML and
	 * creates a new plan from that XML. A missing plan logs checkpoint 8 and returns with the list
	 * open. A ModelException also records API 30 as failed, since the list close is then skipped.
	 */
	public void createPlan(String name,String planName,String xml,String script){
		int i = 0;
		int stuck = 0;
		int closeListTest = 0;
		for(i=0;i<=counter;i++){
           	if(username[i].equals(name)){
           		stuck = i;
           	} 	
		}
		try{
				dumpAPIName(27);
				WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
				passCnt++;
				dumpAPISuccess(27);
				Plan list[] = null;
				Object obj[] = null;
				Plan tempPlan = null;
				dumpCheckpoint(28);
				dumpAPIName(28);
				wfObjectList.openList(9);  
				passCnt++;
				dumpAPISuccess(28);
				dumpAPIName(29);
				obj = wfObjectList.getAllObjects();
				passCnt++;
				dumpAPISuccess(29);
				dumpCheckpoint(29);
				dumpCheckpoint(obj.toString()); 
				dumpCheckpoint(30,obj.length);

				for(i = 0;i<obj.length;i++){ 
					if(((Plan) obj[i]).getName().equals(planName))
					{
					Plan planObj = (Plan)obj[i];
					if(planObj.getState() == 0) {  
						tempPlan = (Plan) obj[i];
						dumpAPIName(32);
						dumpCheckpoint(31,tempPlan.getId());
						passCnt++;
						dumpAPISuccess(32);				
						break;
					}
					}
				} 
				if(tempPlan==null){
					dumpCheckpoint(8);
					return;
				}
				if(xml.equalsIgnoreCase("yes")){	
					dumpAPIName(21);
					String xmlForm = (_wfSession[stuck]).savePlanToXML(tempPlan.getId());
					passCnt++;
					dumpAPISuccess(21);
					// newFile is only logged; nothing is written to disk here.
					String newFile = tempPlan.getName() + ".xml";
					dumpAPIName(10);
					dumpCheckpoint(83,newFile);
					dumpCheckpoint(14);				
					String oldName = tempPlan.getName();
					// An A is inserted right before the first occurrence of the plan's name in the
					// XML, so if that occurrence is the name itself, a plan called Order comes
					// back as AOrder; when the name is absent, indexOf gives -1 and substring
					// throws StringIndexOutOfBoundsException, logged by the generic catch.
					int oldNameIndex = xmlForm.indexOf(oldName);
					xmlForm = xmlForm.substring(0,oldNameIndex)+"A"+xmlForm.substring(oldNameIndex);
					(_wfSession[stuck]).createPlanFromXML(xmlForm);
					passCnt++;
					dumpAPISuccess(10);
					dumpCheckpoint(32);		
				}	
				if(script.equalsIgnoreCase("yes")){
				} 
				dumpAPIName(30);
				wfObjectList.closeList();
				passCnt++;
				dumpAPISuccess(30);
		}catch(ModelException me){
   			dumpIflowException(me);
   			dumpAPIException(currentApi);
   			dumpAPIName(30);
   			dumpAPIException(30);
		}catch(Exception e){
			e.printStackTrace();
			dumpUserException(e);
			dumpAPIException(currentApi);
      }
     
    }

	
	/**
	 * Deletes each named process found in list type 3, matching case-insensitively with both names
	 * trimmed, then logs one failed API 12 for every name that was not matched.
	 */
	public void sessionProcessDelete(String name,Vector processList){
        int i = 0;
        int j = 0;
        Object[] obj = null;
        ProcessInstance[] deleProcess = null;
        int processTest = 0;
        int stuck = 0;
        for(i=0;i<=counter;i++){
           	if(username[i].equals(name)){
           		stuck = i;
           	} 	
        }
        try {
            dumpAPIName(27);
            WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            passCnt++;
            dumpAPISuccess(27);
            dumpCheckpoint(34);
            dumpAPIName(28);
            wfObjectList.openList(3);
            passCnt++;
            dumpAPISuccess(28);
            dumpAPIName(29);
            obj = wfObjectList.getAllObjects();
            passCnt++;
            dumpAPISuccess(29);
            dumpCheckpoint(35);
            dumpCheckpoint(obj.toString()); 
            dumpCheckpoint(36,obj.length);
            for(j=0;j<processList.size();j++){
            dumpCheckpoint(37);
            dumpCheckpoint(38,processList.size());
            dumpCheckpoint(24,69,processList.elementAt(j).toString());
            try {
                for(i = 0;i < obj.length; i++){ 
                    if(((ProcessInstance) obj[i]).getName().trim().equalsIgnoreCase(
                            ((String) processList.elementAt(j)).trim())){
                        // processTest rises before the delete call, so a delete that throws still
                        // counts as matched and its failure is reported only by the inner catch.
                        processTest++;
                        dumpAPIName(12);
                        (_wfSession[stuck]).deleteProcessInstance(((ProcessInstance)obj[i]).getId());
                        passCnt++;
                        dumpAPISuccess(12);
                        dumpCheckpoint(39);
                        break;
                    }
                } 	
        	}catch (ModelException me) {
                    dumpIflowException(me);
                    dumpAPIException(currentApi);
					dumpCheckpoint(40);
		 	}	
	     }
            // Pads the failures: with 3 names and 2 matches, one API 12 failure is logged.
            for(i=0;i<processList.size()-processTest;i++){
                dumpAPIName(12);
                dumpAPIException(12);
            }
            dumpAPIName(30);
            wfObjectList.closeList();
            passCnt++;
            dumpAPISuccess(30);
        }catch (ModelException me) {
            dumpIflowException(me);
            dumpAPIException(currentApi);
        } catch(Exception e) {
				e.printStackTrace();
				dumpUserException(e);
				dumpAPIException(currentApi);
        }
        
    }
   
	/**
	 * Compares a plan in list type 15 with its archived copy. It finds the plan by name ignoring
	 * case, reads the archived plan and its XML, checks the archived name, then rebuilds a plan
	 * from the XML and compares ids. If no plan matches, archivePlan stays null and the name check
	 * throws NullPointerException, logged through the generic catch.
	 */
	public void validatePlanAdminSession(String name,String planName){
	int i = 0;
	int j = 0;
	Plan archivePlan = null;
	Plan planFromXml = null;
	String archivePlanXml = null;
	Object[] obj = null;
	long planId = 0;
	int stuck = 0;
	for(i=0;i<=counter;i++){
	   	if(username[i].equals(name)){
	   		stuck = i;
	   	} 	
	}
	
	try{
			dumpAPIName(27);
    		WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
    		passCnt++;
    		dumpAPISuccess(27);
	    	dumpCheckpoint(12);
    		dumpAPIName(28);
    		wfObjectList.openList(15);
    		passCnt++;
    		dumpAPISuccess(28);
    		dumpAPIName(29);
    		obj = wfObjectList.getAllObjects();
    		passCnt++;
    		dumpAPISuccess(29);
    		dumpCheckpoint(3);
    		dumpCheckpoint(obj.toString());
    		dumpCheckpoint(4,obj.length);
    		for(i=0;i<obj.length;i++){
    			if(((Plan) obj[i]).getName().equalsIgnoreCase(planName)){
					 		dumpAPIName(32);
				   			planId = ((Plan)obj[i]).getId();
				   			passCnt++;
				   			dumpAPISuccess(32);
				   			dumpAPIName(14);
				   			archivePlan = ((_wfSession[stuck]).getArchivedPlan(((Plan) obj[i]).getId()));
				   			passCnt++;
				   			dumpAPISuccess(14);
				   			dumpAPIName(15);
				   			archivePlanXml = (_wfSession[stuck]).getArchivedPlanXML(((Plan) obj[i]).getId());
				   			passCnt++;
				   			dumpAPISuccess(15);		   	
				   			dumpCheckpoint(7);
					   	break;
					}		
    			}	    	
    			dumpAPIName(31);
    			// This comparison is case-sensitive although the lookup was not; when the names
    			// differ, API 31 is left started and neither passed nor failed.
    			if(planName.equals(archivePlan.getName())){
    				passCnt++;
					dumpAPISuccess(31);
			   		dumpCheckpoint(43);
			   	}   			
				dumpAPIName(16);
				planFromXml = (_wfSession[stuck]).getPlanFromXML(archivePlanXml);
				passCnt++;
				dumpAPISuccess(16);
			   	// A differing id only skips checkpoint 44; no failure is logged.
			   	if(planId == planFromXml.getId()){
			   		dumpCheckpoint(44);
			   	}
    			dumpAPIName(30);
				wfObjectList.closeList();
				passCnt++;
				dumpAPISuccess(30);
		}catch (ModelException me) {
        		dumpIflowException(me);
        		dumpAPIException(currentApi);
		} catch(Exception e) {
				dumpUserException(e);
				dumpAPIException(currentApi);
		}
    
		}
	/**
	 * Same check for processes in list type 16, but null guards let a missing process fall through
	 * to closing the list. API 34 is used twice: inside the loop for logging the found name and
	 * id, after it for the archived-name comparison.
	 */
	public void validateProcessAdminSession(String name,String processName){
	   int i = 0;
	   int j = 0;
	   ProcessInstance archiveProcess = null;
	   ProcessInstance processFromXml = null;
	   String archiveProcessXml = null;
	   Object[] obj = null;
	   long processId = 0;
	   int stuck = 0;
		for(i=0;i<=counter;i++){
            if(username[i].equals(name)){
                            stuck = i;
			} 	
		 }    
		try{
			dumpAPIName(27);
	    	WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
			passCnt++;
	    	dumpAPISuccess(27);	
	    	dumpCheckpoint(12);
	    	dumpAPIName(28);
			wfObjectList.openList(16);		
			passCnt++;
	    	dumpAPISuccess(28);
	    	dumpAPIName(29);
			obj = wfObjectList.getAllObjects();
			passCnt++;
	    	dumpAPISuccess(29);
			dumpCheckpoint(15);
			dumpCheckpoint(obj.toString());
			dumpCheckpoint(16,obj.length);
	    	dumpCheckpoint(48,processName);
		    for(i=0;i<obj.length;i++){
				if(((ProcessInstance) obj[i]).getName().equalsIgnoreCase(processName)){
			   		dumpAPIName(33);
			   		processId = ((ProcessInstance)obj[i]).getId();			   
					passCnt++;
			    	dumpAPISuccess(33);
			   		dumpCheckpoint(49);
			   		dumpAPIName(34);
			   		dumpCheckpoint((((ProcessInstance)obj[i]).getName()),(((ProcessInstance)obj[i]).getId()));
			   		passCnt++;
					dumpAPISuccess(34);			   
			   		dumpAPIName(23);
			   		archiveProcess = ((_wfSession[stuck]).getArchivedProcess(((ProcessInstance)obj[i]).getId()));
			   		passCnt++;
					dumpAPISuccess(23);
			   		dumpCheckpoint(50,archiveProcess.getName());
			   		dumpAPIName(24);
			   		archiveProcessXml = (_wfSession[stuck]).getArchivedProcessXML(((ProcessInstance)obj[i]).getId());
			   		passCnt++;
					dumpAPISuccess(24);			   
			   		dumpCheckpoint(20);  
			   		break;
		   		}		
		    }    	
		    dumpAPIName(34);
			// If nothing matched, APIs 34 and 25 are started here and are never passed or failed.
			if(archiveProcess!=null){
				if(processName.equals(archiveProcess.getName())){
					passCnt++;
					dumpAPISuccess(34);
			   		dumpCheckpoint(52);
			   	}	
			}
			dumpAPIName(25);
			if(archiveProcessXml !=null){
				processFromXml = (_wfSession[stuck]).getProcessFromXML(archiveProcessXml);
				passCnt++;
				dumpAPISuccess(25);
				if(processFromXml!=null && processId == processFromXml.getId()){
			   		dumpCheckpoint(53);
		   		}
			   	}
		    dumpAPIName(30);
			wfObjectList.closeList();
			passCnt++;
	    	dumpAPISuccess(30);
	}catch (ModelException me) {
		dumpIflowException(me);
		dumpAPIException(currentApi);
	} catch(Exception e) {
		e.printStackTrace();
		dumpUserException(e);
		dumpAPIException(currentApi);
	}
		
	}

	/**
	 * Logs out every user through the session of name, then calls logOut for that name, which also
	 * counts toward the logout total that triggers the summary.
	 */
	public void logOutAll(String name){
   			int stuck = 0;
   			int localCount = 0;
        	for(int i=0;i<=counter;i++){
				if(username[i].equals(name)){
					stuck = i;
			   }	
        	}
        	try{
        		dumpAPIName(17);
        		(_wfSession[stuck]).logoutAllUsers();
        		passCnt++;
				dumpAPISuccess(17);
				dumpCheckpoint(54);
				logOut(name);
			}catch (ModelException me) {
				dumpIflowException(me);
				dumpAPIException(currentApi);
			} catch(Exception e) {
				dumpUserException(e);
				dumpAPIException(currentApi);
			}
		
	}
	
	
	/**
	 * Marks each named plan of list type 9 obsolete, in any state, matching case-insensitively
	 * with both names trimmed, and afterwards logs one failed API 19 per unmatched name;
	 * obsoletetest rises before the call, so a throwing call still counts as matched.
	 */
	public void obsoletePlan(String name,Vector planList){
    	int i = 0;
    	int j = 0;
		Plan[] list = null;
		Object[] obj = null;
    	int stuck = 0;
  		int obsoletetest=0;
    	for(i=0;i<=counter;i++){
    		if(username[i].equals(name)){
    			stuck = i;
    		} 	
    	}
    	try{ 
	   		dumpAPIName(27); 
	   		WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]); 
	   		passCnt++;
	   		dumpAPISuccess(27); 
	   		dumpAPIName(28); 
	   		wfObjectList.openList(9);   
	   		passCnt++;
	   		dumpAPISuccess(28); 
	   		dumpAPIName(29); 
	   		obj = wfObjectList.getAllObjects(); 
	   		passCnt++;
	   		dumpAPISuccess(29); 
			for(j=0;j<planList.size();j++) { 
			 	dumpCheckpoint(28); 
			 	dumpCheckpoint(38,planList.size()); 
			 	dumpCheckpoint(60); 
			 	dumpCheckpoint(planList.elementAt(j).toString()); 
			 	try { 
			  		for(i = 0;i < obj.length; i++){ 
			   			if(((((Plan)obj[i])).getName().trim()).
			    		equalsIgnoreCase(((String) planList.elementAt(j)).trim())) { 
							obsoletetest++;
			    			dumpAPIName(19); 
			     			(_wfSession[stuck]).obsoletePlan(((Plan)obj[i]).getId()); 
			     			passCnt++;
			     			dumpAPISuccess(19); 
			     			dumpCheckpoint(61); 
			     			break; 
			    		} 
			   		} 	
			  	}catch (ModelException me) { 
			  		dumpIflowException(me);
			   		dumpAPIException(currentApi); 
			   		dumpCheckpoint(62); 
			  	}	
			 }
			 // With 4 names and 3 matches, one API 19 failure is logged.
			 for(i=0;i<planList.size()-obsoletetest;i++){ 
			  	dumpAPIName(19); 
			  	dumpAPIException(19); 
			 }
			 dumpAPIName(30); 
			 wfObjectList.closeList(); 
			 passCnt++;
			 dumpAPISuccess(30); 
	   	}catch (ModelException me) { 
			dumpIflowException(me);
			dumpAPIException(currentApi); 
	   	}catch(Exception e){ 
			dumpUserException(e); 
			dumpAPIException(currentApi);
	   	} 
   
   	}    
		
		
   /**
    * Finds process processName in list type 0 by exact name and, if xml is yes, writes its XML to
    * processName.pxml in the working directory. An unknown name prints a message, logs checkpoint
    * 21 and returns with API 33 started but not passed and the list still open.
    */
   public void commitProcess(String name,String processName,String xml){
   			int i = 0;
   			int stuck = 0;
   			long proId=0;
   			for(i=0;i<=counter;i++){
           				if(username[i].equals(name)){
           					stuck = i;
           			 } 	
   			}   
   			try{
   					dumpAPIName(27);
					WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
					passCnt++;
   					dumpAPISuccess(27);
   					ProcessInstance pInstance = null;   
					Plan list[] = null;
					Object obj[] = null;
					dumpCheckpoint(17);
					dumpAPIName(28);
					wfObjectList.openList(0);  
					passCnt++;
					dumpAPISuccess(28);
					dumpAPIName(29);
					obj = wfObjectList.getAllObjects();
					passCnt++;
   					dumpAPISuccess(29);
   					dumpCheckpoint(15);
   					dumpCheckpoint(obj.toString()); 
   					dumpCheckpoint(16,obj.length);
    				
    				for(i = 0;i<obj.length;i++){
	    				if(((ProcessInstance)obj[i]).getName().equals(processName)){
    			   			pInstance = (ProcessInstance)obj[i];
    			   			dumpAPIName(34);
    			   			dumpCheckpoint(20,pInstance.getName());
    			   			passCnt++;
   							dumpAPISuccess(34);
			   				break;
    		   			}		
	    			}
    				dumpAPIName(33);
    				
    				if(pInstance==null){
    					   	System.out.println("Info :             :            Unable to find requested Process");
    					  	dumpCheckpoint(21);
    					   	return;
    				}
    					 
 					proId = pInstance.getId();
 					passCnt++;
 					dumpAPISuccess(33);			
   					if(xml.equalsIgnoreCase("yes")){
   					
   				   		// The file is created before saveProcessToXML runs, so a failing save
   				   		// leaves an empty file; the writer uses the platform default charset.
   				   		FileOutputStream fosp = new FileOutputStream(pInstance.getName() + ".pxml");
   				    	OutputStreamWriter osw = new OutputStreamWriter(fosp);
   				    	dumpAPIName(22);
						String proxmlForm = _wfSession[stuck].saveProcessToXML(proId);
						passCnt++;
   						dumpAPISuccess(22);
						osw.write(proxmlForm);
						osw.close();
						fosp.close();
						dumpCheckpoint(85,(pInstance.getName() + ".pxml"));
					} 
					
					dumpAPIName(30);
					wfObjectList.closeList();
					passCnt++;
   					dumpAPISuccess(30);   					
    		    }catch (ModelException me) {
   					dumpIflowException(me);
   					dumpAPIException(currentApi);
   				} catch(Exception e) {
   					e.printStackTrace();
   					dumpUserException(e);
   					dumpAPIException(currentApi);
   				}
    	}
    /**
     * Finds plan planName in list type 9 by exact name, in any state, and if xml is yes writes its
     * XML to planName.xml in the working directory; a miss logs checkpoint 8 and returns with the
     * list open.
     */
    public void commitPlan(String name,String planName,String xml,String script){
    		int i = 0;
   			int stuck = 0;
   			for(i=0;i<=counter;i++){
   					if(username[i].equals(name)){
   						stuck = i;
   			 		} 	
   			}    
    		try{
    				dumpAPIName(27);
					WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
					passCnt++;
					dumpAPISuccess(27);
					Plan list[] = null;
					Object obj[] = null;
					Plan tempPlan = null;   
					dumpCheckpoint(28);
					dumpAPIName(28);
					wfObjectList.openList(9);  
					passCnt++; 
					dumpAPISuccess(28);
					dumpAPIName(29);
					obj = wfObjectList.getAllObjects();
					passCnt++;
					dumpAPISuccess(29);
					dumpCheckpoint(3);
   					dumpCheckpoint(obj.toString()); 
   					dumpCheckpoint(30,obj.length);   
      
      
    				// API 31 starts once before the scan and passes on the first match only.
    				dumpAPIName(31);
    				for(i = 0;i<obj.length;i++){
	    			if(((Plan) obj[i]).getName().equals(planName)){
							passCnt++;
   							dumpAPISuccess(31);			
   							dumpAPIName(32);
   							tempPlan = (Plan) obj[i];
 							passCnt++;
							dumpAPISuccess(32);
			   				dumpCheckpoint(7,tempPlan.getId());
			   				break;
    		   			}		
	    			}
    				
    				if(tempPlan==null){
    					   	dumpCheckpoint(8);
    					   	return;
    				}
    					   
   					if(xml.equalsIgnoreCase("yes")){
     
   				   		// API 21 is marked passed as soon as the file is opened, before
   				   		// savePlanToXML runs; a later failure of that call is still reported
   				   		// against currentApi, which is 21.
   				   		dumpAPIName(21);
   				  		FileOutputStream fos = new FileOutputStream(tempPlan.getName() + ".xml");
   				  		passCnt++;
   				  		dumpAPISuccess(21);
   				     	OutputStreamWriter osw = new OutputStreamWriter(fos);   		    
						String xmlForm = _wfSession[stuck].savePlanToXML(tempPlan.getId());
						osw.write(xmlForm);
						osw.close();
						fos.close();
						dumpCheckpoint(83,(tempPlan.getName() +".xml")); 
					} 
					if(script.equalsIgnoreCase("yes")){
					}
					dumpAPIName(30);
					wfObjectList.closeList();
					passCnt++;
   					dumpAPISuccess(30);
    		}catch (ModelException me) {
   					dumpIflowException(me);
   					dumpAPIException(currentApi);
   				} catch(Exception e) {
   					dumpUserException(e);
   					dumpAPIException(currentApi);
   				}
    		
    		}	

	/**
	 * Logs out the agent of user name and ends that session's list notification. Each call raises
	 * dumpflag; when it equals logNum, meaning as many logouts as logins, the distinct APIs are
	 * counted, failCnt grows by that count minus passCnt, and the summary and call statistics are
	 * printed. The log file is closed on every call, including those before the last.
	 */
	public void logOut(String name){
   			int stuck = 0;
   			UserInfo[] ui = null;
   			int localCount = 0;
	   		long clientId = 0;
	   		dumpflag++;
	   		for(int i=0;i<=counter;i++){
		  			if(username[i].equals(name)){
		  				stuck = i;
		  			} 	
	   			}
    			try{
    					dumpAPIName(13);
    					ui = (_wfSession[stuck]).getAllUserAgentInfo();
    					passCnt++;
    					dumpAPISuccess(13);
    					// Takes the first agent whose name equals the stored user name; with no
    					// match clientId stays 0 and logoutUser is called with 0.
    					for(int i = 0 ; i<ui.length;i++){
    					 	if((ui[i].getName()).equals(username[stuck])){
    					 		dumpAPIName(35);
    				 			dumpAPISuccess(35);
    				 			dumpAPIName(36);
    				 			clientId = (ui[i].getClientID());
    				 			passCnt++;
    				 			dumpAPISuccess(36);
    				 			break;
    				 		} 	
    				 	}
    				 	
    				 	dumpAPIName(18);
    					(_wfSession[stuck]).logoutUser(clientId);
    					passCnt++;
    					dumpAPISuccess(18);
    					// The checkpoints and setters below act on ui[0] whichever agent matched;
    					// an empty ui array throws ArrayIndexOutOfBoundsException here, after
    					// logoutUser has run, and the generic catch logs it.
    					dumpCheckpoint(86,ui[0].getClientID());
	    				dumpCheckpoint(87,ui[0].getName());	
	    				dumpAPIName(38);
	    				// Setting the found clientId and the literal name MyName on ui[0], then
	    				// logging them, is how APIs 38 and 37 are exercised.
	    				ui[0].setClientID(clientId);
	    				dumpAPISuccess(38);	 	
	    				dumpAPIName(37);
	    				ui[0].setName("MyName");
	    				dumpAPISuccess(37);	
	    				dumpCheckpoint(88,ui[0].getClientID());
	    				dumpCheckpoint(89,ui[0].getName());	    			 
	    			
	    				// The list is fetched again from the factory, and the listener added in
	    				// logIn is removed from it.
	    				WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
	    				dumpAPIName(44);
	    				wfObjectList.closeListWithNotification(this);
	    				dumpAPISuccess(44);
	    				dumpAPIName(45);
	    				wfObjectList.removeWFObjectListListener(this);
	    				dumpAPISuccess(45);
	    				dumpCheckpoint(94);
	    				dumpCheckpoint(72,name,73L);
	    				dumpCheckpoint(74);
    					if(dumpflag == logNum){
    		        				for(int i = 0;i<totAPI.length;i++){
										if(totAPI[i]==true){
												localCount = localCount + 1;
										}    	
    								} 		
	    							actualCount = localCount;
		    						// Example: 20 distinct APIs with passCnt at 17 adds 3 to
		    						// failCnt.
		    						failCnt = failCnt + (localCount-passCnt);
	    							// The summary gets instanceApi and exceptionNumber, so its
	    							// passed figure is starts minus failures, not passCnt.
	    							dumpSummary(instanceApi,exceptionNumber,localCount);
	    							log.printAPICallStats(_logFile);		
    					}
    					Log.closeLogFile();
    			}catch (ModelException me) {
   					dumpIflowException(me);
   					dumpAPIException(currentApi);
   				} catch(Exception e) {
   					dumpUserException(e);
   					dumpAPIException(currentApi);
   			   }
    }

    /**
     * Sets the static init file name read by getParameter; it must be set before processScenario,
     * or the header is skipped when getParameter throws NullPointerException.
     */
    public void setInitFile(String fileName) {
       _initFileName = fileName;
    }

    public String getInitFile() {
       return _initFileName;
    }

}
