package com.belnonex.iflow.apps.aits.ProcessEnactor;

import com.belnonex.iflow.apps.aits.ConfigInfo;
import com.belnonex.iflow.model.util.DirException;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.wfcore.AttachmentRefImpl;
import com.belnonex.iflow.model.workflow.ActivityNodeInstance;
import com.belnonex.iflow.model.workflow.AndNodeInstance;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.ChainedProcessNodeInstance;
import com.belnonex.iflow.model.workflow.ConditionNodeInstance;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.DelayNodeInstance;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.ExitNodeInstance;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.OrNodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.StartNodeInstance;
import com.belnonex.iflow.model.workflow.SubProcessNodeInstance;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
* <em>Description:</em>  ProcessEnactor calls the functions from this file, in order to test the iFlow APIs.
*/

public class ProcessPluginImpl implements ProcessPlugin {

	/**
	* Uninitalized variable that holds the value of a certain Plan object.
	*/
	private Plan p = null;

	/**
	* Uninitalized variable that holds the value of a certain Node object.
	*/
	private Node n = null;

	/**
	* Local variable that holds the value of a certain User Role (Role).
	*/
	private String _role="Role";

	/**
	* The server name, built from the server's host.
	*/
	private static String _server;

	/**
    * A string containing the name of the server's host.
    */
    private static String _serverHost;

	/**
	* A string containing the name of a user.
	*/
	private static String _userName;

	/**
	* A string containing the password of that user.
	*/
	private static String _password;

	/**
	* A string containing the naming context of the session.
	*/
	private static String _namingContext;

	/**
	* A long containing a Plan Id.
	*/
	private long _id;

	/**
	* The directory services that will be used to get a list of all roles
	* and to check the validity of a role.
	*/
	private DirectoryServices directoryServices = null;

	/**
	* The instance of the process to be created in order to be enacted.
	*/
	private ProcessInstance processInstance = null;

	/**
	* The plan that is assigned to the process.
	*/
	private Plan plan = null;

	/**
	* The workflow objects list.
	*/
	private WFObjectList _wfObjectList = null;
	/**
	* A wfSession object to represent the connection to the iFlow server.
	* It will be the same wfSession for the whole Scenario.
	*/
	private WFSession _wfSession = null;

	private WFSession wfSession;
	/**
	* The id of the process instance.
	*/
	private long processInstanceId = 0;

	/**
	* The current workitem on which actions are performed.
	*/
	private WorkItem currentWorkItem = null;

	/**
	* The current NodeInstance on which the actons will be done.
	*/
	private NodeInstance currentNodeInstance = null;

	/**
	* A flag to indicate whether activateNodeInstance command has been used
	* before a structural edit.
	*/
	private boolean activateNodeInstance = false;

	/**
	* The current NodeType, set together with the current node instance.
	*/
	private String currentNodeType = null;

	/**
	* Number to check the number of logins.
	*/
	private int chances = 0;

	/**
	* User Variable to count number of passes in current test scenario.
	*/
	private int counterPass = 0;

	/**
	* User Variable to count number of failures in current test scenario.
	*/
	private int counterFail = 0;

	/**
	* Number of Total Expected Results in current test scenario.
	*/
	private int totalexpResults = 0;

	/**
	* Process API Data object.
	*/
	private ProcessAPIData processAPIData;

	/**
	* Log object.
	*/
	private ProcessLog Log;

	/**
	* Environment Data object.
	*/
	private ProcessEnvironment env;


	ProcessPluginImpl() {
			Log = new ProcessLog();
			new ProcessEnvironment();
	}

	/**
	* <em>Description:</em> Initializes the log and prints the header with the
	* IFlow Version and Build.
	* <p>
	*
	* @param scenarioName  the Name of the current Test Scenario.
	* @param scenarioDesc the Description of the scenario.
	* @param logLevel the log level
	* @param logFile log file name
	*/
	public void initialize(String scenarioName,
						   String scenarioDesc,
						   String logLevel,
					                  String logFile) {
	    // A non-numeric level throws NumberFormatException before anything is logged. Levels above
	    // 1 are reported as tool error 2 and lowered to 1.
	    int logingLevel = Integer.parseInt(logLevel);

		Runtime rt = Runtime.getRuntime();

	    if(logingLevel > 1)
	    {
	      Log.printToolError(2);

	     //set the default output level to 1
	     logingLevel = 1;

	    }

		// Without a log file the level and output file are left unset, though the level is still
		// parsed and clamped.
		if (logFile != null) {

			_logFileName = logFile;
			Log.setOutputLevel(logingLevel);
			Log.setOutputFile(_logFileName);
			// The final log file name must have been passed to setFinalLogFile before initialize,
			// otherwise null is handed to the log.
			Log.setFinalLogFile(_finalLogFile);
		}

		props = new Properties();
		// Each getParameter call reloads the whole initialization file, so setInitFileName must
		// have been called before initialize.
		iflowVersion = getParameter("Version");
		iflowBuild   = getParameter("Build");

		dumpCheckpoint(19);
		dumpCheckpoint(19);

		dumpCheckpoint(127);

		dumpCheckpoint(8, new StringBuffer().append("Version=").append(iflowVersion).toString(),
						  new StringBuffer().append("Build=").append(iflowBuild).toString());

		dumpCheckpoint(7);
		dumpCheckpoint(0);

		dumpCheckpoint(19);
		dumpCheckpoint(19);
	}

    private String temp=null;
    private Properties settings;
    private Properties props;
    private String iflowVersion;
    private String iflowBuild;

    /**
    * <em>Description:</em>
    *    Loads the initialization file and returns the value of the given key.
    *
    * @param key the key of the parameter
    */
    public String getParameter(String key) {
        String parameterValue = new String();
        try {
            // Reads the parameters
            FileInputStream iStream = new FileInputStream(getInitFile());

		   // Loads the properties from the inputstream iStream.
            settings = new Properties();
            settings.load(iStream);


        } catch (FileNotFoundException e) {
            // Writes an error message in the console
            System.err.println("Error: Did not find initialization file ");
        	// Without the file both values come back null, and the header reads "Version=null" and
        	// "Build=null".
        	return null;
        } catch (IOException e) {
            // Writes an error message in the console
            System.err.println("I/O Exception reading initialization file");
        }
        // After an I/O error the lookup still runs on whatever part of the file was loaded, so the
        // result may be null.
        parameterValue = settings.getProperty(key);
        return parameterValue;
    }

	/**
	* <em>Description:</em>
	* This function performs a login using the server host, user name, and password.
	* A wfSession object will be obtained before login. On failure the user is asked
	* up to two more times for the login data.
	*/
	public void logIn(String serverHost, String userName, String password) {
	    BufferedReader bfr=null;
		try {
			   // For a host "alpha" the context is "TwfNameFactory_alpha/1", and the server name
			   // below becomes "alphaFlow".
			   _namingContext = new StringBuffer().append("TwfNameFactory_").append(serverHost).append("/1").toString();

                dumpAPIName(193);
                _wfSession = WFObjectFactory.getWFSession();
                dumpAPISuccess();

                dumpAPIName(198);
                _server = serverHost;
                _server = new StringBuffer().append(_server).append("Flow").toString();

			   ConfigInfo config = new ConfigInfo();

			   _wfSession.initForApplication(null, config.props);
			    dumpAPISuccess();


				dumpAPIName(201);
				_wfSession.setNamingContext(_namingContext);
				dumpAPISuccess();

		        _userName = userName;
		        _password = password;

		        // The password is masked in every logged checkpoint. The real value goes only to
		        // logIn and getDirectoryServices.
		        dumpCheckpoint(9, _userName, "********", _server);

		        dumpAPIName(199);
						_wfSession.logIn(_server, _userName, _password);
                  dumpAPISuccess();

                dumpCheckpoint(1, _server, _userName, "********");

                dumpAPIName(197);
               String uName = _wfSession.getUserName();
               dumpAPISuccess();

               // A null user name from the server throws here and is handled like a failed login,
               // including the retry prompt.
               if(uName.equals(_userName))
                {
		            dumpSuccess(128, _userName);
		            counterPass++;
		        }
                else
                {
		            dumpFailure(128, _userName);
		            counterFail++;
                }

                dumpAPIName(185);
             // Directory services are opened with the same credentials. addNodeInstance needs them
             // to check roles.
             directoryServices = WFObjectFactory.getDirectoryServices(_wfSession,_userName, _password);
              dumpAPISuccess();

              dumpCheckpoint(19);
              // Returning here skips the retry prompt below, which runs only after one of the
              // catches.
              return;
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
        catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception ex) {
              Log.printToolError(0, "login", ex);
        }
		// ask again for the login data
		if(chances < 2) {
			chances = chances + 1;
			try {
				bfr = new BufferedReader(new InputStreamReader(System.in));
				System.out.print( " Enter server name:  ");
				// At end of input readLine returns null, and that null is passed on as the server,
				// user or password.
				_serverHost = bfr.readLine();
				System.out.print( " Enter User name  :  ");
				_userName = bfr.readLine();
				System.out.print( " Enter password   :  ");
				_password = bfr.readLine();
				logIn( _serverHost, _userName, _password);
			}
			catch(Exception exe) {
			}
		}
		else {
		    Log.printToolError(27);
		}
	}

	/**
	* <em>Description:</em>
	* This function will disconnect the client from the server and print the
	* statistics of the scenario.
	*/
	public void logOut() {
		try {
            // The chained-process thread is joined first, so that enactment finishes before this
            // session logs out and the totals are printed.
            if (_childProcess != null) {
                _childProcess.join();
            }

            dumpAPIName(200);
			_wfSession.logOut();
			dumpAPISuccess();

			dumpCheckpoint(19);

			String scenarioPassFail = "PASSED";
			// The result is FAILED if the log counted API failures or any validation here failed.
			// The | operator evaluates both sides.
			if( (Log._failed != 0) | (counterFail != 0)) {
				scenarioPassFail = "FAILED";
			}
			// The expected-results total is passes plus failures; 12 passes and 3 failures give
			// 15.
			totalexpResults = counterPass + counterFail;

			dumpCheckpoint(141);
			dumpCheckpoint(19);
			dumpCheckpoint(4);
	 		dumpCheckpoint(19);
			dumpCheckpoint(19);
	 		dumpCheckpoint(142);
			dumpCheckpoint(143);
	 		dumpCheckpoint(144);
			dumpCheckpoint(143);
			dumpCheckpoint(145);
			dumpCheckpoint(146, Log._total);
			dumpCheckpoint(143);
			dumpCheckpoint(147);
			dumpCheckpoint(148, Log._passed);
			dumpCheckpoint(149, Log._failed);
			dumpCheckpoint(143);
			dumpCheckpoint(150);
			dumpCheckpoint(151, totalexpResults);
			dumpCheckpoint(143);
			dumpCheckpoint(152);
			dumpCheckpoint(153, counterPass);
			dumpCheckpoint(154, counterFail);
			dumpCheckpoint(143);
			dumpCheckpoint(155, scenarioPassFail);
			dumpCheckpoint(143);
			dumpCheckpoint(156);
			dumpCheckpoint(157);
			dumpCheckpoint(158);
			dumpCheckpoint(159);
			dumpCheckpoint(160);
			dumpCheckpoint(142);

		    // Print Api Call Statistics in LogFile
			Log.printAPICallStats(_logFileName);

			dumpCheckpoint(19);
			dumpCheckpoint(19);
			dumpCheckpoint(19);

		    Log.closeErrorFile();

		}
		catch(WFInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
              dumpToolError(7, "logOut", e);
        }
	}

	/**
	* <em>Description:</em> This function will use the plan name to create a process with
	* that certain plan. Then it will get the process instance id of that process.
	* a process instance listener will also be created.
	* <p>
	*
	* @param planName the name of the plan
	*/
	public void createProcess(String planName) throws Exception {

		Plan newPlan = null;
		Plan obtainedPlan = null;
		dumpCheckpoint(10, planName);
		int filter = 8;
		int i = 0;

		// If a process instance already exists, from an earlier call or from setProcessToEnact,
		// this call does nothing, so one object enacts one process.
		if(processInstance != null) {
			return;
		}
		else {
			if(planName == null)
			{
				dumpToolError(3);
			}
			else {
				try {
					Object[] planList = getPlanList(filter);
					dumpCheckpoint(11, planList.length);

					dumpAPIName(80);
					for(;i < planList.length;i++) {
						plan = (Plan)planList[i];
						// Plan names match after both sides are trimmed, ignoring case. The plan
						// field is overwritten on every pass, so after the loop it holds the
						// matched plan, or the last listed plan if none matched.
						// validatePlanProperties compares against this field.
						if(plan.getName().trim().equalsIgnoreCase(planName.trim())) {
							dumpAPISuccess();

							dumpAPIName(188);
							obtainedPlan = WFObjectFactory.getPlan(plan.getId(), _wfSession);
							dumpAPISuccess();
							break;
						}
					}
					// exitProcessEnactor always throws, so creation never runs without a plan. Its
					// exception lands in the last catch below, where it is logged and rethrown.
					if(obtainedPlan == null) {
						dumpToolError(1, planName);
						exitProcessEnactor(false);
					}
					dumpAPIName(79);
					processInstance = obtainedPlan.createProcessInstance();
					dumpAPISuccess();

					dumpAPIName(99);
					processInstanceId = processInstance.getId();
					dumpAPISuccess();

					dumpAPIName(96);
					long time = processInstance.getCreationTime();
					dumpAPISuccess();

					Date date = new Date(time);
					MessageFormat info = new MessageFormat("{0,date} {1,time}");
					Object[] args = {date, date};
					String s = info.format(args);

 					// The mutex and listener are set up and registered before start(). Events from
 					// the first activity can therefore reach the mutex before the wait below
 					// begins.
 					_processEnactorMutex = new ProcessEnactorMutex(Log);
					_processEnactorListener = new ProcessEnactorListener(
							_processEnactorMutex);

					dumpAPIName(87);
					processInstance.addProcessInstanceListener(_processEnactorListener);
					dumpAPISuccess();

					dumpCheckpoint(12, processInstanceId, s);
 					NodeInstance startNi = retriveNodeInstance("Start");
					ArrowInstance[] arrows = startNi.getOutgoingArrowInstances();
					// The target of the start node's first outgoing arrow is the node waited for
					// once the process starts. A start node with no outgoing arrows throws here,
					// and the last catch logs and rethrows it.
					long firstActivityId = arrows[0].getTargetNodeInstanceId();

					dumpAPIName(143);
					processInstance.start();
					dumpAPISuccess();
                    // The wait is bounded by ProcessEnvironment.TimeOut, and its result is not
                    // checked here.
                    _processEnactorMutex.waitForEvent(ProcessEnvironment.TimeOut,
							firstActivityId);
					dumpCheckpoint(19);
				}
				catch(WFInternalException wfie) {
					Log.printIFlowError(wfie);
				}
				catch(ModelInternalException mie) {
					Log.printIFlowError(mie);
			    }
			    catch(WFServerException wfse) {
			    	Log.printIFlowError(wfse);
			    }
				catch(Exception e) {
					Log.printToolError(7, "createProcess", e);
					throw e;
				}
			}
		}
	}

	/**
	* <em>Description:</em>
	* This function sets the name, title, description and priority of the process instance.
	* <p>
	*
	* @param processName the name of the process
	* @param processTitle the title of the process
	* @param processDesc the description of the process
	* @param processPriority the priority of the process
	*/
	public void setProcessProperties(String processName, String processTitle, String processDesc, String processPriority) {
		try{
			dumpAPIName(140);
			processInstance.setName(processName);
			dumpAPISuccess();

			dumpAPIName(142);
			processInstance.setTitle(processTitle);
			dumpAPISuccess();

			dumpAPIName(138);
			processInstance.setDescription(processDesc);
			dumpAPISuccess();

			// Name, title and description are already set when the priority is checked. An unknown
			// word only logs error 6, and a null priority throws, which the catch below logs.
			if(processPriority.equalsIgnoreCase("PRIORITY_HIGH")){
				dumpAPIName(141);
				// The priority words map to 16, 8 and 0. validateProcessProperties and
				// validateProcessPriorityThruWorkItem test the same numbers, so all three must
				// change together.
				processInstance.setPriority(16);
				dumpAPISuccess();
			}
			else if(processPriority.equalsIgnoreCase("PRIORITY_MEDIUM")){
				dumpAPIName(141);
				processInstance.setPriority(8);
				dumpAPISuccess();
			}
			else if(processPriority.equalsIgnoreCase("PRIORITY_LOW")){
				dumpAPIName(141);
				processInstance.setPriority(0);
				dumpAPISuccess();
			}
			else {
				Log.printToolError(6);
			}

			dumpCheckpoint(28, processName, processTitle);
			dumpCheckpoint(119, processDesc, processPriority);
			dumpCheckpoint(19);
		}
		catch(Exception e){
			dumpToolError(7, "setProcessProperties", e);
		}
	}


	/**
	* <em>Description:</em>
	* This function validates the state of the process instance to a
	* certain given state.
	* <p>
	* <b STYLE='color:red'>Scripting Values:</b><br>
	*      possible values for the given state are:<br>
	* 	 "STATE_CLOSED", "STATE_CREATED", "STATE_RUNNING", "STATE_OPEN".
	* <p>
	*
	* @param givenState the state
	*/
	public void validateProcessState(String givenState){
		long stateFound = -1;

		// The index of each name is the state value it stands for: 0 open, 3 created, 7 running, 8
		// closed. The blank entries only pad the values in between.
		String possibleStates[] = {"STATE_OPEN"," "," ","STATE_CREATED"," "," "," ","STATE_RUNNING","STATE_CLOSED"};
		try {
			dumpAPIName(119);
			long stateRetrived = processInstance.getState();
			dumpAPISuccess();

			for(int i=0; i < possibleStates.length; i++) {
				if (possibleStates[i].equals(givenState)) {
					stateFound = i;
					break;
				}
			}
			if (stateFound == -1) {
				// state not found
				dumpToolError(8, givenState);
			}
			else if (stateFound == stateRetrived) {
				dumpSuccess(30, givenState);
				counterPass++;
			}
			else {
				dumpFailure(30, givenState);
				// The retrieved state indexes the table directly. A value above 8 throws here, and
				// the catch below logs it in place of the second failure line.
				dumpFailure(30,  possibleStates[(int)stateRetrived]);
				counterFail++;
			}

			dumpCheckpoint(19);
		}
		catch(Exception e) {
			dumpToolError(7, "validateProcessState",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates that the process instance is in a
	* certain given mode (edit mode or structural edit mode).
	* <p>
	* <b STYLE='color:red'>Scripting Values:</b><br>
	*      possible values for the given mode are:<br>
	*      "EDIT_MODE", "STRUCTURAL_EDIT_MODE".<br>
	* <p>
	* @param givenMode the given mode of the process
	*/
	public void validateProcessMode(String givenMode) {
		String validModes[] = {"EDIT_MODE","STRUCTURAL_EDIT_MODE"};
		boolean isInEdit;
		boolean isLocked;
		boolean isInStructuralEdit;

		// A null mode throws NullPointerException here, outside the try, so it reaches the caller.
		// The & operator runs both comparisons.
		if(!(givenMode.equals(validModes[0])) & !(givenMode.equals(validModes[1]))) {
			dumpToolError(9, givenMode);
			return;
		}

		try {
			dumpAPIName(125);
			isInEdit = processInstance.isInEditMode();
			dumpAPISuccess();

			dumpAPIName(127);
			isLocked = processInstance.isLockedForEdit();
			dumpAPISuccess();

			dumpAPIName(126);
			isInStructuralEdit = processInstance.isInStructuralEditMode();
			dumpAPISuccess();

			// Edit mode needs both isInEditMode and isLockedForEdit. Structural edit mode needs
			// isInStructuralEditMode and the lock. Each outcome counts twice, once per condition
			// tested.
			if((givenMode.equals("EDIT_MODE")) && (isInEdit == true) && (isLocked == true)) {
				dumpSuccess(31, givenMode);
				counterPass++;
				counterPass++;
			}
			else if((givenMode.equals("STRUCTURAL_EDIT_MODE")) && (isInStructuralEdit == true)
				&& (isLocked == true)) {
				dumpSuccess(31, givenMode);
				counterPass++;
				counterPass++;
			}
			else {
				dumpFailure(31, givenMode);
				counterFail++;
				counterFail++;
			}
			dumpCheckpoint(19);
		}
		catch(Exception e) {
			dumpToolError(7, "validateProcessMode", e);
		}
	}

	/**
	* <em>Description:</em>
	* This function checks the properties of the process instance, that
	* are: the name, title, description, initiator, initial name, initial title,
	* initial description, owners, priority, state and mode of the process.
	* It also prints the history entries of activities.
	* <p>
	*
	* @param expProcessName the expected process name
	* @param expPocessTitle the expected process title
	* @param expPocessDesc the expected process description
	* @param expPocessInitiator the expected initiator
	* @param expPocessInitialName the expected initial name
	* @param expPocessInitialTitle the expected initial title
	* @param expPocessInitialDesc the expected initial description
	* @param ownerList the expected owners
	* @param priority the priority
	* @param state the state
	* @param mode the mode
	*/
	public void validateProcessProperties(
	 String expProcessName,
	 String expPocessTitle,
	 String expPocessDesc,
	 String expPocessInitiator,
	 String expPocessInitialName,
	 String expPocessInitialTitle,
	 String expPocessInitialDesc,
	 Vector ownerList,
	 String priority,
	 String state,
	 String mode)
	 {
		try {
			// The id and template id are fetched only to exercise the calls; the results are not
			// checked.
			dumpAPIName(99);
			processInstance.getId();
			dumpAPISuccess();

			dumpAPIName(121);
			processInstance.getTemplateId();
			dumpAPISuccess();

			// Each expected value is checked only when it is not null, so a script can test any
			// subset of the properties.
			if(expProcessName != null) {
				dumpAPIName(107);
				String pName = processInstance.getName();
				dumpAPISuccess();
				if(pName.equals(expProcessName)) {
					dumpSuccess(32, expProcessName);
					counterPass++;
				}
				else {
					dumpFailure(32, expProcessName);
					counterFail++;
				}
			}

			if(expPocessTitle != null) {
				dumpAPIName(124);
				String pTitle = processInstance.getTitle();
				dumpAPISuccess();

				if(pTitle.equals(expPocessTitle)) {
					dumpSuccess(33, expPocessTitle);
					counterPass++;
				}
				else {
					dumpFailure(33, expPocessTitle);
					counterFail++;
				}
			}

			if(expPocessDesc != null) {
				dumpAPIName(98);
				String pDesc = processInstance.getDescription();
				dumpAPISuccess();

				if(pDesc.equals(expPocessDesc)) {
					dumpSuccess(34, expPocessDesc);
					counterPass++;
				}
				else {
					dumpFailure(34, expPocessDesc);
					counterFail++;
				}
			}

			if(expPocessInitiator != null) {
				dumpAPIName(104);
				String pInitiator = processInstance.getInitiator();
				dumpAPISuccess();

				if(pInitiator.equals(expPocessInitiator)) {
					dumpSuccess(35, pInitiator);
					counterPass++;
				}
				else {
					dumpFailure(35, pInitiator);
					counterFail++;
				}
			}

			if(expPocessInitialName != null) {
				dumpAPIName(102);
				String pInitialName = processInstance.getInitialName();
				dumpAPISuccess();

				// For the initial values the expected string calls equals, so a null from the
				// server is reported as "null" instead of throwing.
				if(expPocessInitialName.equals(pInitialName)) {
					dumpSuccess(36, pInitialName);
					counterPass++;
				}
				else {
					if(pInitialName == null) {
						dumpFailure(36, "null");
					}
					else {
						dumpFailure(36, pInitialName);
					}
					counterFail++;
				}
			}

			if(expPocessInitialDesc != null) {
				dumpAPIName(101);
				String pInitialDesc = processInstance.getInitialDescription();
				dumpAPISuccess();

				if(expPocessInitialDesc.equals(pInitialDesc)) {
					dumpSuccess(37, pInitialDesc);
					counterPass++;
				}
				else {
					if(pInitialDesc == null) {
						dumpFailure(37, "null");
					}
					else {
						dumpFailure(37, pInitialDesc);
					}
					counterFail++;
				}
			}

			if(expPocessInitialTitle != null) {
				dumpAPIName(103);
				String pInitialTitle = processInstance.getInitialTitle();
				dumpAPISuccess();

				if(expPocessInitialTitle.equals(pInitialTitle)) {
					dumpSuccess(38, pInitialTitle);
					counterPass++;
				}
				else {
					if(pInitialTitle == null) {
						dumpFailure(38, "null");
					}
					else {
						dumpFailure(38, pInitialTitle);
					}
					counterFail++;
				}
			}

			// ownerList must not be null. An empty list skips the owner check altogether.
			if(!(ownerList.size() == 0)) {
				dumpAPIName(111);
				String owners[] = processInstance.getOwners();
				dumpAPISuccess();

				dumpCheckpoint(39, owners.length);

				boolean flag = false;
				boolean allFound = true;

				String owner1 = "";
				String owner2 = "";

				// A different owner count fails at once, with no per-owner lines. Otherwise each
				// expected owner is looked up in the server list and reported as found (40) or
				// missing (41).
				if(owners.length == ownerList.size()) {
					for(int i = 0; i < ownerList.size(); i++) {
						flag = false;
 						for(int j = 0; j < owners.length; j++) {
							if(owners[j].equals(ownerList.elementAt(i))) {
								flag = true;
								break;
							}
						}

						if(flag) {
							dumpCheckpoint(40, (String) ownerList.elementAt(i));
						}
						else {
							dumpCheckpoint(41, (String) ownerList.elementAt(i));
							allFound = false;
						}
					}
					flag = allFound;
				}
				else {
					flag = false;
				}

				if(!(flag)) {
 					dumpFailure(42);
					counterFail++;
				}
				else {
					dumpSuccess(42);
					counterPass++;
				}
			}

			if (priority != null) {
				dumpAPIName(118);
				int processPriority = processInstance.getProcessPriority();
				dumpAPISuccess();

				if ( (priority.equals("PRIORITY_HIGH")) && (processPriority == 16) )
				{
				    dumpSuccess(43, priority);
				}
				else if ( (priority.equals("PRIORITY_MEDIUM")) && (processPriority == 8) )
				{
				    dumpSuccess(43, priority);
				}
				else if ( (priority.equals("PRIORITY_LOW")) && (processPriority == 0) )
				{
				    dumpSuccess(43, priority);
				}
				else
				{
				    dumpFailure(43, priority);
				    counterFail++;
				}
			}

			// Validate the process state.
			if (state != null)
			    validateProcessState(state);
			// Validate the process mode.
			if (mode != null)
			    validateProcessMode(mode);

			// The keys read below (31, 36 and 37) must stay in this list. A field that is not
			// requested is absent from each record, so get returns null and the unboxing throws.
			int _processHistoryFields[] = {30, 31, 32, 33, 34, 35, 36, 37, 38};

			dumpAPIName(250);
			IflowEnumeration histRecord = processInstance.getHistory(_processHistoryFields);
			dumpAPISuccess();

			dumpAPIName(251);
 			dumpAPISuccess();

			dumpAPIName(252);
			dumpAPISuccess();

			// consumer type of an activity entry
			int ACTIVITY = 3;
			if (histRecord != null) {
				while( histRecord.hasMoreElements())
				{
					Hashtable historyData = (Hashtable) histRecord.nextElement();
					new Vector( historyData.size() );
					Integer timeStampKey = new Integer( 31 );
					// Each history record is a Hashtable keyed by Integer field id with Long
					// values. A missing key makes longValue throw, which ends the loop and is
					// logged by the final catch.
					Long timeRepresentationInLong = (Long) historyData.get(timeStampKey);
					// Format the time
					String timeStamp = new Date(timeRepresentationInLong.longValue()).toString();

					Integer consumerIdKey = new Integer( 37 );
					Integer consumerTypeKey = new Integer( 36 );
					new Integer( 33 );
					new Integer( 32 );

					// Get the Consumer Type
					long consumerType = ((Long) historyData.get(consumerTypeKey)).longValue();
					((Long) historyData.get(consumerIdKey)).longValue();
					// if the consumer type is ACTIVITY
					if( consumerType == ACTIVITY  )
					{
						dumpCheckpoint(168, timeStamp);
					}
				}
			}
			dumpCheckpoint(19);
		} catch (WFServerException we) {
		    Log.printIFlowError( we );
		} catch( ModelException me ) {
        	Log.printIFlowError( me );
       	} catch( Exception e ) {
			dumpToolError( 7, "validateProcessProperties", e );
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the properties of the process instance through
	* work item: process name, process title and process description. It also
	* validates that the current process is returned from the work item.
	* <p>
	*
	* @param expProcessName the expected process name
	* @param expProcessTitle the expected process title
	* @param expProcessDesc the expected processs description
	* @param processPriority the priority of the process
	*/
	public void validateProcessPropertiesThruWorkItem(String expProcessName, String expProcessTitle, String expProcessDesc,
											String processPriority) {
		try {
			dumpAPIName(227);
			currentWorkItem.getProcessInstanceId();
			dumpAPISuccess();

			dumpAPIName(228);
			String pName = currentWorkItem.getProcessInstanceName();
			dumpAPISuccess();

			if(pName.equals(expProcessName)) {
				dumpSuccess(44, expProcessName);
				counterPass++;
			}
			else {
				dumpFailure(44, expProcessName);
				counterFail++;
			}

			dumpAPIName(230);
			String pTitle = currentWorkItem.getProcessInstanceTitle();
			dumpAPISuccess();

			// Does TitleName match?
			if(pTitle.equals(expProcessTitle)) {
				dumpSuccess(45, expProcessTitle);
				counterPass++;
			}
			else {
				dumpFailure(45, expProcessTitle);
				counterFail++;
			}

			dumpAPIName(226);
			String pDesc = currentWorkItem.getProcessInstanceDescription();
			dumpAPISuccess();

			// Does DescName match?
			if(pDesc.equals(expProcessDesc)) {
				dumpSuccess(46, expProcessDesc);
				counterPass++;
			}
			else {
				dumpFailure(46, expProcessDesc);
				counterFail++;
			}

			dumpAPIName(225);
			ProcessInstance temp = currentWorkItem.getProcessInstance();
			dumpAPISuccess();

			// The process is compared by id, not by object.
			if(temp.getId() == processInstance.getId()) {
				dumpSuccess(47);
				counterPass++;
			}
			else {
				dumpFailure(47);
				counterFail++;
			}
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
        catch(Exception e) {
              dumpToolError(7, "checkProcessProperties", e);
        }
	}


	/**
	* <em>Description:</em>
	* This function validates the priority of the work item with a given one.
	* <p>
	* <b STYLE='color:red'>Scripting Values:</b><br>
	*      possible values for the given priority are "PRIORITY_LOW", "PRIORITY_MEDIUM", "PRIORITY_HIGH"
	* <p>
	* @param givenPriority the given priority
	*/
	public void  validateProcessPriorityThruWorkItem(String givenPriority) {
		try {
			dumpAPIName(224);
			int setPriority = currentWorkItem.getPriority();
			dumpAPISuccess();

			boolean hasSucceded;
			// This uses the same mapping as setProcessProperties: HIGH 16, MEDIUM 8, LOW 0. An
			// unknown word counts as a failure.
			if(givenPriority.equals("PRIORITY_HIGH")) {
				hasSucceded = setPriority == WorkItem.PRIORITY_HIGH;

			}
			else if(givenPriority.equals("PRIORITY_MEDIUM")) {
				hasSucceded = setPriority == WorkItem.PRIORITY_MEDIUM;
			}
			else if(givenPriority.equals("PRIORITY_LOW")) {
				hasSucceded = setPriority == WorkItem.PRIORITY_LOW;
			}
			else {
				hasSucceded = false;
			}

			if(hasSucceded) {
				dumpSuccess(48, givenPriority);
				counterPass++;
			}
			else {
				dumpFailure(48, givenPriority);
				counterFail++;
			}

			dumpCheckpoint(19);
		}
		catch(Exception e) {
			dumpToolError(7, "validateProcessPriorityThruWorkItem",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the plan properties of a process instance:
	* name, title, description.<br>
	* This function also checks if the plan is the one that has been used while creating the process.
	* <p>
	*
	* @param name the expected name of the plan
	* @param title the expected title of the plan
	* @param desc the expected description of the plan
	*/
	public void validatePlanProperties(String name, String title, String desc) {
		try {
			dumpAPIName(114);
			long pid = processInstance.getPlanId();
			dumpAPISuccess();

			if(name  != null){
				dumpAPIName(115);
				String pName = processInstance.getPlanName();
				dumpAPISuccess();

				if(pName.equals(name)) {
					dumpSuccess(49, pName, pid);
					counterPass++;
				}
				else {
					dumpFailure(49, pName, pid);
					counterFail++;
				}
			}
			if(title != null){
				dumpAPIName(116);
				String pTitle = processInstance.getPlanTitle();
				dumpAPISuccess();

				if(pTitle.equals(title)) {
					dumpSuccess(50, pTitle, pid);
					counterPass++;
				}
				else {
					dumpFailure(50, pTitle, pid);
					counterFail++;
				}
			}
			if(desc != null){
				dumpAPIName(113);
				String pDesc = processInstance.getPlanDescription();
				dumpAPISuccess();

				if(pDesc.equals(desc)) {
					dumpSuccess(51, pDesc, pid);
					counterPass++;
				}
				else {
					dumpFailure(51, pDesc, pid);
					counterFail++;
				}
			}
			dumpAPIName(112);
			long planID = processInstance.getPlan().getId();
			dumpAPISuccess();

			// plan is the field left by the last plan lookup in createProcess or
			// createSubProcessThruWorkitem, not a value read from processInstance.
			if(planID == plan.getId()) {
				dumpSuccess(120);
				counterPass++;
			}
			else {
				dumpFailure(120);
				counterFail++;
			}
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
	          Log.printIFlowError(mie);
	    }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "validatePlanProperties",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the plan properties of a process instance through
	* the current work item: name, title, description.
	* <p>
	*
	* @param name the expected name of the plan
	* @param title the expected title of the plan
	* @param desc the expected description of the plan
	*/
	public void validatePlanPropertiesThruWorkItem(String name, String title, String desc) {
		try {
			dumpAPIName(222);
			String pName = currentWorkItem.getPlanName();
			dumpAPISuccess();

			// name, title and desc must not be null here, unlike in validatePlanProperties, which
			// skips null values. A null throws and is logged by the catch.
			if(name.equals(pName)){
				dumpSuccess(52, name);
				counterPass++;
			}
			else {
				dumpFailure(52, name);
				counterFail++;
			}

			dumpAPIName(223);
			String pTitle = currentWorkItem.getPlanTitle();
			dumpAPISuccess();

			if(title.equals(pTitle)){
				dumpSuccess(53, title);
				counterPass++;
			}
			else {
				dumpFailure(53, title);
				counterFail++;
			}

			dumpAPIName(221);
			String pDesc = currentWorkItem.getPlanDescription();
			dumpAPISuccess();

			if(desc.equals(pDesc)){
				dumpSuccess(126, desc);
				counterPass++;
			}
			else {
				dumpFailure(126, desc);
				counterFail++;
			}

			dumpCheckpoint(19);
		}
		catch(Exception e) {
			dumpToolError(7, "validatePlanPropertiesThruWorkItem",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function adds attachments to the process instance.
	* A single attachment is added directly; for more than one, the existing
	* attachments are fetched, the new ones are appended and the whole list is set.
	* <p>
	*
	* @param attachmentName the attachment names
	* @param attachmentPath the attachment paths
	*/
	public void addAttachments(Vector attachmentName, Vector attachmentPath) {
	    AttachmentRef attachment = null;

 		int numOfNewAttachments = 0;
 		int numOfOldAttachments = 0;
   		int i=0; // initialization

		try {
			// With exactly one name the attachment is added on its own and the existing list is
			// not read. With zero or several names the whole list is rebuilt and set.
			// attachmentPath must be at least as long as attachmentName.
			if(attachmentName.size() == 1){
				dumpAPIName(83);
				attachment = processInstance.addAttachment((String)attachmentName.elementAt(0),
					(String)attachmentPath.elementAt(0));
				dumpAPISuccess();

				dumpCheckpoint(54, attachment.getName(), attachment.getPath());
			}
			else {
				// get any existing list of attachments
				dumpAPIName(95);
				AttachmentRef[] oldAttachments = processInstance.getAttachments();
				dumpAPISuccess();

				dumpAPIName(247);
				processInstance.getProcessAttachments();
				dumpAPISuccess();

				if ( oldAttachments != null ) {
					numOfOldAttachments = oldAttachments.length;
				}

				// calculate length of new list
				numOfNewAttachments = attachmentName.size();
				// The new array holds the old entries plus the new ones. For example, 2 existing
				// and 3 requested give length 5, with the new ones at indexes 2 to 4.
				AttachmentRef[] newAttachments = new AttachmentRefImpl[numOfOldAttachments + numOfNewAttachments];

				// copy the existing attachments
				for(i = 0; i < numOfOldAttachments; i++) {
						newAttachments[i] = oldAttachments[i];
				}

				// i keeps counting from the last copied old entry, which places the new
				// attachments after the existing ones.
				for (int j=0;j<attachmentName.size();j++ ) {
						newAttachments[i] = new AttachmentRefImpl();
						dumpAPIName(30);
                        newAttachments[i].setName((String) attachmentName.elementAt(j));
						dumpAPISuccess();

						dumpAPIName(31);
                        newAttachments[i].setPath((String) attachmentPath.elementAt(j));
						dumpAPISuccess();
					i++;
				}

				dumpAPIName(135);
				processInstance.setAttachments(newAttachments);
				dumpAPISuccess();

				for (int j=0; j<newAttachments.length; j++) {
                    dumpAPIName(28);
                    String name = newAttachments[j].getName();
					dumpAPISuccess();

					dumpAPIName(29);
					String path = newAttachments[j].getPath();
					dumpAPISuccess();

					dumpCheckpoint(54,  name, path);
				}
			}
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "addAttachments",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function adds attachments to the workitem only not to the process.
	* <p>
	*
	* @param attachmentName the attachment names
	* @param attachmentPath the attachment paths
	*/
	public void addAttachmentsThruWorkItem(Vector attachmentName, Vector attachmentPath) {
		try {
			for(int i = 0; i < attachmentName.size(); i++) {
				String name = (String)attachmentName.elementAt(i);
				String path = (String)attachmentPath.elementAt(i);

				dumpAPIName(203);
				currentWorkItem.addAttachment(name, path);

				dumpAPISuccess();
				dumpCheckpoint(55, name, path);
			}
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "addAttachmentsThruWorkItem",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function removes the requested attachment from the process.
	* <p>
	*
	* @param attachmentName the attachment name
	*/
	public void removeAttachment(String attachmentName) {
		try {
			dumpAPIName(129);
			processInstance.removeAttachment(attachmentName);
			dumpAPISuccess();

			dumpCheckpoint(56, attachmentName);
			counterPass++;
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "removeAttachment",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function removes the requested attachment from the workitem.
	* <p>
	*
	* @param attName the attachment name
	*/
	public void removeAttachmentThruWorkItem(String attName) {
		try {
			dumpAPIName(237);
			currentWorkItem.removeAttachment(attName);
			dumpAPISuccess();

			dumpCheckpoint(57, attName);
 			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "removeAttachmentThruWorkItem",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the set of attachments of the process with
	* a given set of Attachments.
	* <p>
	*
	* @param attachmentName the attachment names
	* @param attachmentPath the attachment paths
	*/
	public void validateAttachments(Vector attachmentName, Vector attachmentPath){
		AttachmentRef ar = null;
		boolean flag = true;
		try {
			// With one expected name only that attachment is fetched. With several, every
			// attachment on the process is checked, so extra ones on the server fail.
			if(attachmentName.size() == 1) {
				dumpAPIName(94);
				ar = processInstance.getAttachment((String)attachmentName.elementAt(0));
				dumpAPISuccess();

				dumpAPIName(28);
				String name = ar.getName();
				dumpAPISuccess();

				dumpAPIName(29);
				String path = ar.getPath();
				dumpAPISuccess();

				dumpAPIName(99);
				long pid = processInstance.getId();
				dumpAPISuccess();

				// Both name and path must equal the first expected entries.
				if(ar.getName().equals((String)attachmentName.elementAt(0)) && ar.getPath().equals((String)attachmentPath.elementAt(0))){
					dumpSuccess(58, name, path, pid);
					counterPass++;
				}
				else {
					dumpFailure(58, name, path, pid);
					counterFail++;
				}
			}
			else {
				dumpAPIName(95);
				AttachmentRef[] arList = processInstance.getAttachments();
				dumpAPISuccess();

				dumpCheckpoint(59, arList.length);
				dumpAPIName(99);
				long pid = processInstance.getId();
				dumpAPISuccess();

				for(int i = 0; i < arList.length; i++){
					dumpAPIName(28);
					String name = arList[i].getName();
					dumpAPISuccess();

					dumpAPIName(29);
					String path = arList[i].getPath();
					dumpAPISuccess();

					// Names and paths are checked separately against the whole expected lists. An
					// attachment passes if its name and its path each appear anywhere, not
					// necessarily as a pair.
					if(!(attachmentName.contains(arList[i].getName()))){
						flag = false;
					}
					if(!(attachmentPath.contains(arList[i].getPath()))){
						flag = false;
					}
					if(!(flag)){
						dumpFailure(58, name, path, pid);
						counterFail++;
					}
					else {
						dumpSuccess(58, name, path, pid);
						counterPass++;
					}
				}
			}
			dumpCheckpoint(19);
		}
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(Exception e) {
			dumpToolError(7, "validateAttachments",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the attachments through the work-item.
	* <p>
	*
	* @param givenAttachmentNames the expected attachment names
	* @param givenAttachmentPaths the expected attachment paths
	*/
	public void validateAttachmentsThruWorkItem(Vector givenAttachmentNames, Vector givenAttachmentPaths) {
		try {
			dumpAPIName(208);
			AttachmentRef[] setAttachmentRefs = currentWorkItem.getAttachments();
			dumpAPISuccess();

			dumpAPIName(99);
			long pid = processInstance.getId();
			dumpAPISuccess();

			for(int i = 0; i < setAttachmentRefs.length; i++) {
				dumpAPIName(28);
				String name = setAttachmentRefs[i].getName();
				dumpAPISuccess();

				dumpAPIName(29);
				String path = setAttachmentRefs[i].getPath();
				dumpAPISuccess();

				// A name result counts twice and a path result once, so each attachment adds 3 to
				// the totals.
				if(givenAttachmentNames.contains(name))
				{
					counterPass++;
					counterPass++;
					dumpSuccess(60, name, path, pid);
				}
				else
				{
					counterFail++;
					counterFail++;
					dumpFailure(60, name, path, pid);
				}

				if( givenAttachmentPaths.contains(path) ) {
					counterPass++;
				} else {
					counterFail++;
				}
			}
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			Log.printToolError(7, "checkAttachments",  e);
		}
	 }

	/**
	* <em>Description:</em>
	* This function adds forms to the current node instance.
	* <p>
	*
	* @param formNameList the form names
	* @param formPathList the form paths
	*/
	public void addForms(Vector formNameList, Vector formPathList) {
 		NodeInstance testNodeInstance = null;
		FormRef[] fr = null;

		try {
			testNodeInstance = currentNodeInstance;

			// With no current node selected, error 10 is logged and nothing is added.
			if(testNodeInstance == null) {
				dumpToolError(10);
				return;
			}
			long nid = testNodeInstance.getNodeInstanceId();
			String nName = testNodeInstance.getName();

			// One form is added through addForm. Several are built with getFormRef and passed in
			// one setForms call. formPathList must be at least as long as formNameList.
			if(formNameList.size() == 1) {
				String name = (String)formNameList.elementAt(0);
				String path = (String)formPathList.elementAt(0);
                dumpAPIName(85);
 				processInstance.addForm(name, path, testNodeInstance);
				dumpAPISuccess();

				dumpCheckpoint(61,  name);
				dumpCheckpoint(162, path);
				dumpCheckpoint(138, nName, nid);
			}
			else {
				fr = new FormRef[formNameList.size()];
				for(int i = 0; i < fr.length; i++) {
					String name = (String)formNameList.elementAt(i);
					String path = (String)formPathList.elementAt(i);

					dumpAPIName(187);
					fr[i] = WFObjectFactory.getFormRef(name, path);
					dumpAPISuccess();

					dumpCheckpoint(61,  name);
					dumpCheckpoint(162, path);
					dumpCheckpoint(138, nName, nid);
				}
				dumpAPIName(139);
				processInstance.setForms(fr, testNodeInstance);
				dumpAPISuccess();
			}
 			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(Exception e) {
			dumpToolError(7, "addForms",  e);
		}
	}

	/**
	* <em>Description:</em>  Adds forms to the current node instance.<br>
	* <em>Note:</em> Only activity and start node instances accept forms.
	* <p>
	* @param formNameList the form names
	* @param formPathList the form paths
	*/
	public void addFormsThruNodeInstance(Vector formNameList, Vector formPathList) {
		ActivityNodeInstance testActivityNodeInstance = null;
		StartNodeInstance testStartNodeInstance = null;
		FormRef fr = null;

		try {
			 long nid = currentNodeInstance.getNodeInstanceId();
			 String nName = currentNodeInstance.getName();

 			 dumpAPIName(70);
			 int type = currentNodeInstance.getType();
			 dumpAPISuccess();

			 // Type 2 is handled as an activity node and type 0 as a start node. Any other type
			 // logs error 11 and adds nothing.
			 if(type == Node.TYPE_ACTIVITY ){
				 testActivityNodeInstance = (ActivityNodeInstance)currentNodeInstance;
					for(int j = 0; j < formNameList.size(); j++) {
						dumpAPIName(2);
						fr = testActivityNodeInstance.addForm((String)formNameList.elementAt(j), (String)formPathList.elementAt(j));
						dumpAPISuccess();

						dumpAPIName(57);
						String name = fr.getName();
						dumpAPISuccess();

						dumpAPIName(58);
						String path = fr.getPath();
						dumpAPISuccess();

						dumpCheckpoint(62, name);
						dumpCheckpoint(162, path);
						dumpCheckpoint(163, nName, nid);
				}
			 }
			 else if(type == Node.TYPE_START ){
				 testStartNodeInstance = (StartNodeInstance)currentNodeInstance;
				 for(int j = 0; j < formNameList.size(); j++) {
						dumpAPIName(147);
						fr = testStartNodeInstance.addForm((String)formNameList.elementAt(j), (String)formPathList.elementAt(j));
						dumpAPISuccess();

						dumpAPIName(57);
						String name = fr.getName();
						dumpAPISuccess();

						dumpAPIName(58);
						String path = fr.getPath();
						dumpAPISuccess();

						dumpCheckpoint(62, name);
						dumpCheckpoint(162, path);
						dumpCheckpoint(163, nName, nid);
				}
			}
			else {
				dumpToolError(11);
			}
	 			 dumpCheckpoint(19);
		}

		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(ModelException me) {
              Log.printIFlowError(me);
        }
		catch(Exception e) {
			dumpToolError(7, "addFormsThruNodeInstance",  e);
		}
	}
	/**
	* <em>Description:</em> Removes a form of a node instance. The node instance
	* will be determined by a given node name.
	*
	* @param formName the form name to be removed
	* @param nodeName the node name that the form will be removed from.
	*/
	public void removeForm(String formName, String nodeName) {
		NodeInstance testNodeInstance = null;

		try {
			testNodeInstance = retriveNodeInstance(nodeName);
			if(testNodeInstance == null) {
				dumpToolError(10);
				return;
			}
			long nid = testNodeInstance.getNodeInstanceId();
			String nName = testNodeInstance.getName();

			dumpAPIName(131);
			processInstance.removeForm(formName, testNodeInstance);
			dumpAPISuccess();

			dumpCheckpoint(63, formName, nName, nid);
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(Exception e) {
			dumpToolError(7, "removeForm",  e);
		}
	}

	/**
	* <em>Description:</em> Removes a form from the form list of the current
	* node instance.<br>
	* <em>Note:</em> Only activity and start node instances accept forms.
	* <p>
	*
	* @param formName the form name
	*/
	public void removeFormThruNodeInstance(String formName) {
		ActivityNodeInstance testActivityNodeInstance = null;
		StartNodeInstance testStartNodeInstance = null;
		FormRef[] fr = null;

		try {
				long nid = currentNodeInstance.getNodeInstanceId();
				String nName = currentNodeInstance.getName();

				if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY) {
					testActivityNodeInstance = (ActivityNodeInstance)currentNodeInstance;
					dumpAPIName(8);
					testActivityNodeInstance.removeForm(formName);
					dumpAPISuccess();

					dumpCheckpoint(64, formName, nName, nid);
				}

				else if( currentNodeInstance.getType() == Node.TYPE_START ) {
					testStartNodeInstance = (StartNodeInstance)currentNodeInstance;
					dumpAPIName(152);
					testStartNodeInstance.removeForm(formName);
					dumpAPISuccess();

					dumpCheckpoint(64, formName, nName, nid);
				}
				else {
					dumpToolError(11);
				return;
			}
			dumpCheckpoint(19);
		}

		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(Exception e) {
			dumpToolError(7, "removeFormThruNodeInstance",  e);
		}
	}


	/**
	* <em>Description:</em> Validates the set of forms that are returned
	* by the work-item with the given set.
	* <p>
	*
	* @param givenFormNames the names of the forms
	* @param givenFormPaths the paths of the forms
	*/
	public void validateFormsThruWorkItem(Vector givenFormNames, Vector givenFormPaths)
	{
		try {
			dumpAPIName(215);
			FormRef[] setFormRef = currentWorkItem.getForms();
			dumpAPISuccess();

            for (int i = 0; i < givenFormNames.size(); i++)
              {
                // Get the name from the vector.
                String name = (String) givenFormNames.elementAt(i);
                String path = (String) givenFormPaths.elementAt(i);

                String sName = null;
                String sPath = null;

                // naive search until the form with the given name is found
                boolean found = false;
                // The loop stops at the first form with the given name and leaves its name and
                // path in sName and sPath. An expected form that is not found produces no output
                // and no count.
                for (int j = 0; j < setFormRef.length & !found; j++)
                  {
                    sName = setFormRef[j].getName();
                    sPath = setFormRef[j].getPath();
                    if (name.equals(sName))
                        found = true;
                  }

                if (found)
                  {
                    // Compare the name of the form
                    if (name.equals(sName))
                      {
                        dumpSuccess(65, name);
                        counterPass++;
                      }
                    else
                      {
                        dumpFailure(65, name);
                        dumpFailure(65, sName);
                        counterFail++;
                      }

                    // Compare the path of the form
                    if (path.equals(sPath))
                      {
                        counterPass++;
                        dumpSuccess(66, path);
                      }
                    else
                      {
                        counterFail++;
                        dumpFailure(66, path);
                        dumpFailure(66, sPath);
                      }
                  }
              } // End for

			dumpAPIName(213);
			String[] setFormNames = currentWorkItem.getFormNames();
			dumpAPISuccess();

			for (int i = 0; i < givenFormPaths.size(); i++) {
				Vector v = new Vector();
				v.copyInto(setFormNames);
				String givenPath = (String)givenFormPaths.elementAt(i);
				String name = (String)givenFormNames.elementAt(i);
				boolean found = false;
				String sName = null;
				for(int j = 0;j < setFormNames.length & !found;j++ ) {
					found = name.equals(setFormNames[j]);
				}
				if(found) {
					//check Name of the Form
					if(name.equals(sName)) {
						dumpFailure(65, name);
						counterFail++;
					}
					else {
						dumpSuccess(65, name);
						counterPass++;
					}

					//check Path of the form
					dumpAPIName(214);
					String path = currentWorkItem.getFormFileName(name);
					dumpAPISuccess();

					// Only the file name of the expected path is compared, as a suffix of the
					// server's path. "forms/a.html" passes against any path ending in "a.html".
					File path_name = new File(givenPath);

					if(path.endsWith(path_name.getName())) {
						dumpSuccess(66, path);
						counterPass++;
					}
					else {
						dumpFailure(66, path);
						dumpFailure(66,  path_name.getName());
						counterFail++;
					}
				}
			}
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "validateFormsThruWorkItem",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the set of forms in the current node instance with
	* a given set of forms.
	* <p>
	*
	* @param formNameList the form names
	* @param formPathList the form paths
	*/
	public void validateFormsThruNodeInstance(Vector formNameList, Vector formPathList){
		ActivityNodeInstance testActivityNodeInstance = null;
		StartNodeInstance testStartNodeInstance = null;
		FormRef[] fr = null;

		try {
			// Forms are read only from activity (2) and start (0) nodes. Other types log error 12
			// and return.
			if (currentNodeInstance.getType() == Node.TYPE_ACTIVITY) {
				testActivityNodeInstance = (ActivityNodeInstance)currentNodeInstance;
					dumpAPIName(3);
					fr = testActivityNodeInstance.getForms();
					dumpAPISuccess();
			}

			else if (currentNodeInstance.getType() == Node.TYPE_START) {
				testStartNodeInstance = (StartNodeInstance)currentNodeInstance;
					dumpAPIName(148);
					fr = testStartNodeInstance.getForms();
					dumpAPISuccess();
			}

			else {
				dumpToolError(12);
				return;
			}

			dumpCheckpoint(67, fr.length);
			printNodeInstanceForms(currentNodeInstance, fr, formNameList, formPathList);

			dumpCheckpoint(19);
		}
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(Exception e){
			dumpToolError(7, "validateFormsThruNodeInstance",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function prints the forms of the node instance that match the given ones.
	* <p>
	*
	* @param nInstance the node instance
	* @param fr the form references
	* @param formNameList the names of the forms
	* @param formPathList the paths of the forms
	*/
	public void printNodeInstanceForms(NodeInstance nInstance, FormRef[] fr, Vector formNameList, Vector formPathList){
		try {
			nInstance.getNodeInstanceId();
			nInstance.getName();
			String name = "";
			String path = "";

 			// The counts must agree first, which adds one pass. Then each node form matching an
 			// expected name and path, ignoring case, adds two. Forms without a match add nothing.
 			if(fr.length == formNameList.size()) {
				counterPass++;
				for(int i = 0; i < fr.length; i++) {
 					for(int j = 0; j < formNameList.size(); j++) {
						dumpAPIName(57);
						name = fr[i].getName();
						dumpAPISuccess();

						dumpAPIName(58);
						path = fr[i].getPath();
						dumpAPISuccess();
						if(name.equalsIgnoreCase((String)formNameList.elementAt(j)) &&
							path.equalsIgnoreCase((String)formPathList.elementAt(j))) {
							dumpSuccess(68, name);
							dumpSuccess(139, path);
							counterPass++;
							counterPass++;
							break;
						}
					}
				}
			}
			else {
				dumpFailure(68, name, path);
				counterFail++;
			}
			dumpCheckpoint(19);
		}
		catch(Exception e) {
			dumpToolError(7, "printNodeInstanceForms",  e);
		}
	}

	/**
	* <em>Desription:</em>
	* This function adds data items to the process instance.
	* <p>
	*
	* @param dataItemName the data item names
	* @param dataItemType the data item types
	* @param dataItemValue the data item values
	*/
 	public void addDataItems(Vector dataItemName, Vector dataItemType, Vector dataItemValue) {
		try {
			long pid = processInstance.getId();
 			// One data item is added with addDataItem, several with one setDataItems call. All
 			// three vectors must be at least as long as dataItemName.
 			if(dataItemName.size() == 1) {
				String dName = (String)dataItemName.elementAt(0);
				String dType = (String)dataItemType.elementAt(0);
				String dValue = (String)dataItemValue.elementAt(0);
				dumpAPIName(84);
				processInstance.addDataItem(dName, dType, dValue);
				dumpAPISuccess();

				dumpCheckpoint(69, dName, dType, dValue, pid);
			}
			else {
				DataItem[] di = new DataItem[dataItemName.size()];
				for(int i = 0; i < dataItemName.size(); i++) {
					String dName = (String)dataItemName.elementAt(i);
					String dType = (String)dataItemType.elementAt(i);
					String dValue = (String)dataItemValue.elementAt(i);

					dumpAPIName(184);
					di[i] = WFObjectFactory.getDataItem(dName, dType, dValue);
					dumpAPISuccess();
					dumpCheckpoint(69, dName, dType, dValue, pid);
				}
				dumpAPIName(137);
				processInstance.setDataItems(di);
				dumpAPISuccess();
			}
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(Exception e) {
			dumpToolError(7, "addDataItems",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function removes the requested data item from the process.
	* <p>
	*
	* @param dataItemName the name of the data item
	*/
	public void removeDataItem(String dataItemName) {
		try {
			long pid = processInstance.getId();
			dumpAPIName(130);
			processInstance.removeDataItem(dataItemName);
			dumpAPISuccess();
			dumpCheckpoint(70, dataItemName, pid);

			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(Exception e) {
			dumpToolError(7, "removeDataItem",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function sets the values of the data items of a process.
	* <p>
	* @param dataItemName the names of the data items
	* @param dataItemValue The value of the data items
	*/
    public void setDataItemValues(Vector dataItemName, Vector dataItemValue){
        try {
        	long pid = processInstance.getId();
			for(int i = 0; i < dataItemName.size(); i++) {
				// Each item is set in its own call with a one-entry Properties. A null name or
				// value makes put throw NullPointerException, which stops the remaining items.
				Properties pro = new Properties();
				pro.put((String)dataItemName.elementAt(i),(String)dataItemValue.elementAt(i));
 				dumpAPIName(136);
				processInstance.setDataItemValues(pro);
				dumpAPISuccess();
			}

			for(int i = 0; i < dataItemName.size(); i++) {
				String dvalue = (String)dataItemValue.elementAt(i);
				String dName = (String)dataItemName.elementAt(i);
				dumpCheckpoint(71, dvalue, dName, pid);
			}
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "setDataItemValues",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function sets the values of the data items of the process and
	* logs them as set through the work item.
	* <p>
	* @param dataItemName the names of the data items
	* @param dataItemValue the values of the data items
	*/
	public void setDataItemValuesThruWorkItem(Vector dataItemName, Vector dataItemValue){
		try {
			long pid = processInstance.getId();
			for(int i = 0; i < dataItemName.size(); i++) {
				Properties pro = new Properties();
				pro.put((String)dataItemName.elementAt(i),(String)dataItemValue.elementAt(i));

 				dumpAPIName(136);
				processInstance.setDataItemValues(pro);
				dumpAPISuccess();
			}

			for(int i = 0; i < dataItemName.size(); i++) {
				String dvalue = (String)dataItemValue.elementAt(i);
				String dName = (String)dataItemName.elementAt(i);
				dumpCheckpoint(72, dvalue, dName, pid);
			}
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "setDataItemValuesThruWorkItem",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the data item type.
	* <p>
	*
	* @param dataItemName the name of the data item
	* @param dataItemType the type of the data item
	*/
	public void validateDataItemType(String dataItemName, String dataItemType){
		try {
			dumpAPIName(97);
			String type = processInstance.getDataItemType(dataItemName);
			dumpAPISuccess();

			if(type.equalsIgnoreCase(dataItemType)) {
				counterPass++;
				dumpSuccess(73, dataItemType, dataItemName);
			}
			else {
				counterFail++;
				dumpFailure(73, dataItemType, dataItemName);
			}
		 	dumpCheckpoint(19);
		}
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(Exception e) {
			dumpToolError(7, "validateDataItemType",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the value of data items using the work item.
	* <p>
	* @param dataItemName the names of the data items
	* @param dataItemValue the value of the data items
	*/
	public void validateDataItemValuesThruWorkItem(Vector dataItemName, Vector dataItemValue)
	{
		try {
			String dName = "";
			Object dValue = "";

			dumpAPIName(211);
			DataItem[] setDataItems = currentWorkItem.getDataItems();
			dumpAPISuccess();

			for(int i = 0; i < dataItemName.size(); i++) {
				boolean found = false;
				dumpAPIName(42);
				int j = 0;
				// j is declared outside the loop so that after break it still indexes the matched
				// item.
				for(;j < setDataItems.length; j++) {
					dName = setDataItems[j].getName();
					found = ((String)dataItemName.elementAt(i)).equals(dName);
					if(found)
						break;
				}
				dumpAPISuccess();

				if(found) {
					dumpAPIName(43);
					String s = setDataItems[j].getValue();
					dumpAPISuccess();
					if(dataItemValue.elementAt(i).equals(s)) {
						dumpSuccess(74, dName, s);
						counterPass++;
					}
					else{
						dumpFailure(74, dName, s);
						counterFail++;
					}
				}
				else {
					// When nothing matched, dName still holds the name of the last item inspected,
					// not the expected one.
					dumpFailure(74, dName, (String)dValue);
					counterFail++;
				}
		    }
			dumpCheckpoint(19);
		}
		catch(Exception e) {
			dumpToolError(7, "validateDataItemValuesThruWorkItem",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function sets the current work item to the work item of a certain
	* node instance.<br>
	* The function finds the node by its name, waits (if necessary) until it
	* leaves the initial state and then gets that node's work item.
	* <p>
	*
	* @param workItemName the node name of the workitem
	*/
	public void setCurrentWorkitem(String workItemName) throws Exception
	{
		NodeInstance targetNodeInstance = null;
		WorkItem testWorkItem = null;
		// The work item is requested for the logged-in user name. A failed login may have replaced
		// that name with a value typed at the prompt.
		String assigneeName = _userName;
		WorkItem targetWorkItem = null;

		try {
			dumpAPIName(106);
			NodeInstance[] ni = processInstance.getMemberNodeInstances();
			dumpAPISuccess();

			dumpCheckpoint(13, ni.length);
			targetNodeInstance = retriveNodeInstance(workItemName);

			if(targetNodeInstance == null) {
				dumpToolError(10, workItemName);
				return;
			}
			else {
				// State 0 is the initial state. The method blocks until an event for this node
				// arrives or the timeout passes. A null result means the timeout passed, and the
				// enactment ends through exitProcessEnactor, which throws.
				if(targetNodeInstance.getState() == NodeInstance.STATE_INITIAL) {
					dumpCheckpoint(15, targetNodeInstance.getNodeInstanceId(), "STATE_INITIAL");
					dumpCheckpoint(16);
					targetNodeInstance = _processEnactorMutex.waitForEvent(ProcessEnvironment.TimeOut,
						targetNodeInstance.getNodeInstanceId());
					if(targetNodeInstance == null)	{
						dumpCheckpoint(118);
						exitProcessEnactor(false);
					}
				}
				// Only a running node (state 3) yields a work item. State 5 logs error 13, and any
				// other state only prints the closing checkpoint.
				if(targetNodeInstance.getState() == NodeInstance.STATE_RUNNING) {
					dumpCheckpoint(15, targetNodeInstance.getName(), "STATE_RUNNING");
					dumpCheckpoint(14, targetNodeInstance.getName(), targetNodeInstance.getNodeInstanceId());
					dumpAPIName(194);

					// getWorkItem is retried once after a short pause
					int icount = 0;
			        while ( true ) {
						try {
							++icount;
							targetWorkItem = WFObjectFactory.getWorkItem(assigneeName, targetNodeInstance.getNodeInstanceId(), _wfSession);
							break;
						}
						catch (Exception wre) {
							// Server errors are logged on every failed attempt, so a retry that
							// then succeeds still leaves an error line in the log.
							if ( wre instanceof ModelException ) {
								Log.printIFlowError( (ModelException)wre );
							}
							// After the first failure the loop waits 2000 ms and tries again. The
							// second failure is rethrown, so getWorkItem is attempted at most
							// twice.
							if( icount < 2 ) {
								try{Thread.sleep(2000);}catch(Exception ie){}
							} else {
								throw wre;
							}
						}
					}
					dumpAPISuccess();
					currentWorkItem = targetWorkItem;

					dumpAPIName(216);
					long wid = currentWorkItem.getId();
					dumpAPISuccess();

					dumpAPIName(239);
				 	currentWorkItem.setName( workItemName );
				 	dumpAPISuccess();

                    dumpAPIName(218);
					String wName = currentWorkItem.getName();
					dumpAPISuccess();

                    dumpAPIName(210);
					long time= currentWorkItem.getCreationTime();
					dumpAPISuccess();

					Date date = new Date(time);
					MessageFormat info = new MessageFormat("{0,date} {1,time}");
					Object[] args = {date,date};
					String s = info.format(args);
					dumpCheckpoint(167, wid, s);

					boolean yes = false;
					dumpAPIName(206);
					// Comparing the work item with itself exercises equals and is expected always
					// to pass.
					yes = currentWorkItem.equals(currentWorkItem);
					dumpAPISuccess();
					if ( yes ) {
						dumpSuccess(75, wName);
						counterPass++;
					} else {
						dumpFailure(75, wName);
						counterFail++;
					}

					dumpAPIName(253);
					// This form of equals matches by node instance id and assignee rather than by
					// object.
					yes = currentWorkItem.equals(targetWorkItem.getNodeInstanceId(),currentWorkItem.getAssignee());
					dumpAPISuccess();
					if ( yes ) {
						dumpSuccess(75, wName);
						counterPass++;
					} else {
						dumpFailure(75, wName);
						counterFail++;
					}

					if(wName.equals(workItemName)) {
						dumpSuccess(75, wName);
						counterPass++;
					}
					else {
						dumpFailure(75, wName);
						counterFail++;
					}

					dumpAPIName(216);
					long twid = targetWorkItem.getId();
					dumpAPISuccess();
					if ( twid == wid ) {
						dumpSuccess(140, targetWorkItem.getName());
						counterPass++;
					} else {
						dumpFailure(140, targetWorkItem.getName());
						counterFail++;
					}

				}
				else if(targetNodeInstance.getState() == NodeInstance.STATE_COMPLETED) {
					dumpToolError(13);
				}
			}
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
        catch(ModelException me ) {
              Log.printIFlowError(me);
        }

		catch(Exception e) {
			dumpToolError(7, "setCurrentWorkitem",  e);
			// Only exceptions that none of the iFlow catches above take reach this point. They are
			// rethrown so that a fatal exit from exitProcessEnactor stops the caller.
			throw e;
		}
	}


	/**
	* <em>Description:</em>
	* This function performs actions on a work item like accept, decline, or reassign.
	* <p>
	*
	* @param action the action to be done on the work item
	* @param to the new assignee if needed
	*/
	public void actOnWorkitem(String action, String to) {
		try {
			// With no current work item, error 30 is logged and no action runs.
			if(currentWorkItem == null) {
			    dumpToolError(30);
			}
			else {
				long wid = currentWorkItem.getId();

				// Actions are case-sensitive. An unknown action logs error 14, but checkpoint 76
				// is still printed.
				if(action.equals("ACCEPT")) {
					dumpAPIName(202);
					currentWorkItem.accept();
					dumpAPISuccess();
				}
				else if(action.equals("DECLINE")) {
					dumpAPIName(205);
					currentWorkItem.decline();
					dumpAPISuccess();
				}
				else if(action.equals("REASSIGN")) {
					// reassignTo takes an array, so the single assignee is wrapped in one.
					String newAssignee[] = new String[1];
					newAssignee[0] = to;

					dumpAPIName(236);
					currentWorkItem.reassignTo( newAssignee );
					dumpAPISuccess();
				}
				else {
					dumpToolError(14);
				}
				dumpCheckpoint(76, action, wid);
				dumpCheckpoint(19);
			}
		}
		catch(ModelException me) {
              Log.printIFlowError(me);
        }
		catch(Exception e) {
			dumpToolError(7, "actOnWorkitem",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function makes a choice on the current work item.
	* <p>
	*
	* @param choice the choice to be done on the work item
	*/
	public void makeChoiceOnWorkitem(String choice) {
		try {
			if(currentWorkItem == null) {
			    dumpToolError(31);
			}
			else {
				long wid = currentWorkItem.getId();
				// The choice list is read but not used. The choice is trimmed before makeChoice.
				currentWorkItem.getChoices();

				dumpAPIName(235);
				currentWorkItem.makeChoice(choice.trim());
				dumpAPISuccess();

				dumpCheckpoint(77, choice, wid);
				dumpCheckpoint(19);
			}
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "makeChoiceOnWorkitem",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the assignee of the work item with an expected one.
	* <p>
	*
	* @param givenAssignee the expected assignee
	*/
	public void validateAssignee(String givenAssignee)
	{
		try {
			long wid = currentWorkItem.getId();
			dumpAPIName(207);
			String setAssignee = currentWorkItem.getAssignee();
			dumpAPISuccess();

			if(setAssignee.equals(givenAssignee)) {
				dumpSuccess(78, givenAssignee, wid);
				counterPass++;
			}
			else	{
				dumpFailure(78, givenAssignee, wid);
				counterFail++;
			}

			dumpCheckpoint(19);
		}
		catch(Exception e) {
			dumpToolError(7, "validateAssignee",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the process owners returned by the work item.
	* <p>
	*
	* @param givenOwnerNames the expected owner names
	*/

	public void validateOwners(Vector givenOwnerNames) {
		try {
  			long wid = currentWorkItem.getId();
  			dumpAPIName(229);
			String[] setOwnerList = currentWorkItem.getProcessInstanceOwners();
			dumpAPISuccess();

  			// Each owner the server returns must be in the expected list. Expected owners missing
  			// from the server list are not reported.
  			for(int i = 0; i < setOwnerList.length; i++) {
				if(givenOwnerNames.contains(setOwnerList[i])) {
					String sname = setOwnerList[i];
					dumpSuccess(79, sname, wid);
					counterPass++;
				}
				else {
					String sname = setOwnerList[i];
					dumpFailure(79, sname, wid);
					counterFail++;
				}
			}
			dumpCheckpoint(19);
		}
  		catch(Exception e) {
			dumpToolError(7, "validateOwners",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the initiator of the work item.
	* <p>
	* @param givenInitiator the expected initiator
	*/
	public void validateWorkItemInitiator(String givenInitiator) {
		try {
			long wid = currentWorkItem.getId();
			dumpAPIName(217);
			String initiator = currentWorkItem.getInitiator();
			dumpAPISuccess();

			// The initiator is compared ignoring case.
			if(initiator.equalsIgnoreCase(givenInitiator)) {
				dumpSuccess(80, givenInitiator, wid);
				counterPass++;
			}
			else {
				dumpFailure(80, givenInitiator, wid);
				counterFail++;
			}
			dumpCheckpoint(19);
		}
		catch(Exception e) {
			dumpToolError(7, "validateWorkItemInitiator",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This fucntion checks if the node instance retrieved from the work item
	* is as expected.
	* <p>
	*
	* @param nodeName the name of the node
	*/
	public void validateWorkItemNodeInstance(String nodeName) {
		NodeInstance testNodeInstance = null;
		try {
			testNodeInstance = retriveNodeInstance(nodeName);

			if(testNodeInstance == null){
				dumpToolError(10);
			}

			dumpAPIName(220);
			long nid = currentWorkItem.getNodeInstanceId();
			dumpAPISuccess();

			dumpAPIName(219);
			if(testNodeInstance != null && currentWorkItem.getNodeInstance().getNodeInstanceId() == nid
				&& nid == testNodeInstance.getNodeInstanceId()) {
				dumpAPISuccess();
				dumpSuccess(81);
				counterPass++;
			}
			else {
				dumpFailure(81);
				counterFail++;
			}

			dumpCheckpoint(19);
		}
		catch(Exception e) {
			dumpToolError(7, "validateWorkItemNodeInstance",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates if the state of work item is as expected.
	* <p>
	*
	* @param expState the expected workitem's state
	*/
	public void validateWorkItemState(String expState) {
 		// The position of each name is the work item state plus one. The empty strings fill values
 		// that have no scripted name.
 		String possibleStates[] = {"STATE_COMPLETED","","","","STATE_ACTIVE","STATE_DEACTIVE","STATE_ASSIGNED","STATE_DECLINED","STATE_UNASSIGNED","STATE_ACCEPTED","","","STATE_WAITING_FOR_PROCESS","STATE_WAITING_FOR_SUB_PROCESS"};

		try {
			long wid = currentWorkItem.getId();
			String wName = currentWorkItem.getName();
			dumpAPIName(232);

			int actualState = currentWorkItem.getState();
			dumpAPISuccess();

			// The state is shifted by one to index the table. State -1 reads "STATE_COMPLETED",
			// state 4 reads "STATE_ACTIVE" and state 12 reads "STATE_WAITING_FOR_SUB_PROCESS". A
			// state outside -1..12 throws ArrayIndexOutOfBoundsException, which the catch below
			// logs as a tool error.
			if(possibleStates[actualState+1].equals(expState)) {
				dumpSuccess(82, expState, wName, wid);
				counterPass++;
			}
			else {
				dumpFailure(82, expState, wName, wid);
				counterFail++;
			}
			dumpCheckpoint(19);
		}
		catch(Exception e) {
			dumpToolError(7, "validateWorkItemState",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates if a certain choice is returned in the set of
	* available choices for the work item.
	* <p>
	*
	* @param choice the expected choice
	*/

	public void validateWorkItemChoices(String choice)
	{
		boolean flag = false;
		try {
			long wid = currentWorkItem.getId();
			dumpAPIName(209);
			String validChoices[] = currentWorkItem.getChoices();
			dumpAPISuccess();

			for(int i = 0; i < validChoices.length; i++) {
				// Choices are compared ignoring case; the first match stops the search.
				if(choice.equalsIgnoreCase(validChoices[i])) {
					flag = true;
					break;
				}
			}
			if(flag) {
				dumpSuccess(83, choice , wid);
				counterPass++;
			}
			else {
				dumpFailure(83, choice , wid);
				counterFail++;
			}
			dumpCheckpoint(19);
        }
		catch(Exception e) {
			dumpToolError(7, "validateWorkItemChoices",  e);
		}
	}

	/**
	* <em>Description:</em>  This function adds a node instance to the process with a certain
	* node name, type, and position, then the role will be set if it's an activity node.
	* <p>
	*
	* @param nodeName the name of the node to be added
	* @param nodeType the type of the node to be added
	* @param posX the x coordinate of the node to be added
	* @param posY the y coordinate of the node to be added
	* @param role the role to be assigned to the node
	*/
    public void addNodeInstance(String nodeName, String nodeType, int posX, int posY, String role) {
		NodeInstance testNodeInstance = null;
		// The matched index is passed as the node type to addNodeInstance. For example,
		// "TYPE_ACTIVITY" gives 2 and "TYPE_DELAY" gives 8. Index 3 has no name, so that type
		// cannot be requested. Matching ignores case but otherwise needs these exact spellings.
		String[] possibleNodeTypes = new String[] {"TYPE_START", "TYPE_EXIT", "TYPE_ACTIVITY", "", "TYPE_AND", "TYPE_CONDITON",
        "TYPE_OR", "TYPE_SUB_PROCESS", "TYPE_DELAY", "TYPE_CHAINED_PROCESS"};
		String retrivedRole = null;
 		int type = -1;

		// A name already in use is rejected before any server change is made.
		testNodeInstance = retriveNodeInstance(nodeName);

		if(testNodeInstance != null){
			dumpToolError(15);
			return;
		}

		for(int i=0; i<possibleNodeTypes.length; i++){
			if(nodeType.equalsIgnoreCase(possibleNodeTypes[i])) {

				type = i;
				break;
			}
		}

		if (type == -1) {
		    dumpToolError(16);
			return;
		}
		try {
			// For every node type, the role is checked against the directory's user groups,
			// ignoring case, and the directory's own spelling is kept. An unknown role stops the
			// method before the node is added.
			String[] possibleRoles = directoryServices.getUserGroups();
			for(int i = 0; i <possibleRoles.length; i++) {
 				if(role.equalsIgnoreCase(possibleRoles[i])) {
					retrivedRole = possibleRoles[i];
					break;
				}
			}
			if(retrivedRole == null) {
				dumpToolError(17);
				return;
			}
  			dumpAPIName(86);
 			testNodeInstance = processInstance.addNodeInstance(nodeName, type);
			dumpAPISuccess();

			testNodeInstance.setPosition(new Point(posX, posY));

			// Only activity nodes (type 2) get the role. For other types it is validated above but
			// not applied.
			if(testNodeInstance.getType() == Node.TYPE_ACTIVITY) {
				testNodeInstance.setRole(retrivedRole);
			}
			dumpCheckpoint(84, nodeName, nodeType);
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(DirException de) {
              Log.printIFlowError(de);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(Exception e) {
			dumpToolError(7, "addNodeInstance",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function removes a node instance from the process.
	* <p>
	* @param nodeName the name of the node to be removed
	*/
	public void removeNodeInstance(String nodeName) {
		NodeInstance testNodeInstance = null;
		testNodeInstance = retriveNodeInstance(nodeName);
		long niId = 0;

		if(testNodeInstance == null) {
			dumpToolError(10, nodeName);
		}
		else {
			try {
      			dumpAPIName(64);
  				niId = testNodeInstance.getNodeInstanceId();
				dumpAPISuccess();

				dumpAPIName(132);
				processInstance.removeNodeInstance(niId);
       			dumpAPISuccess();

				dumpCheckpoint(85, nodeName);
				dumpCheckpoint(19);
			}
			catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
			catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
			catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
			catch(Exception e) {
				dumpToolError(7, "removeNodeInstance",  e);
			}
		}
	}

	/**
	 * <em>Description:</em>
	 * The function will set the current node instance to the node
	 * instance with a given name.
	 * <p>
	 * @param nodeName the name of the node to be set
	 * @param nodeType the node type
	 */
	public void setCurrentNodeInstance(String nodeName, String nodeType) {

		// The selection is cleared first, so a failed lookup leaves no node selected.
		// currentNodeType keeps its old value in that case.
		currentNodeInstance = null;

		currentNodeInstance = retriveNodeInstance(nodeName);

		if(currentNodeInstance == null) {
		    dumpToolError(18, nodeName);
		    return;
		}

		currentNodeType = nodeType;

	}

	/**
	* <em>Description:</em>
	* This function selects the appropriate action to be made for the current node
	* instance.
	* <p>
	*
	* @param action the action name
	*/
	public void actionOnNodeInstance(String action) {
	    // activate,reset,deactivate ->call different functions accordingly
	    if(action.equalsIgnoreCase("ACTIVATE"))
	    {
			activateNodeInstanceThruNodeInstance();
		}
	    else if ( action.equalsIgnoreCase("RESET") )
	    {
			resetNodeInstanceThruNodeInstance();
	    }
	    else if ( action.equalsIgnoreCase("DEACTIVATE") )
	    {
			deactivateNodeInstanceThruNodeInstance();
	    }

		else if ( action.equalsIgnoreCase("VALIDATE_PROPERTIES") )
		{
	    	validateNodeInstanceProperties();
		}
	    else
	    {
			dumpToolError(19);
		}
	}

	/**
	* <em>Description:</em>
	* The action of activating a node is done in this function.
	* <p>
	*
	* @param nodeName the name of the node
	*/

	public void activateNodeInstance(String nodeName) {
		try {

            // The flag is set before the lookup, so even a failed activation makes the next
            // StartStructuralEdit check the node state. currentNodeType is not changed here, so
            // the ThruNodeInstance actions keep the type from the last setCurrentNodeInstance
            // call.
            activateNodeInstance = true;
			currentNodeInstance = retriveNodeInstance(nodeName);

			if(currentNodeInstance == null){
				dumpToolError(10, nodeName);
				return;
			}

			dumpAPIName(81);
			processInstance.activateNodeInstance(currentNodeInstance);
			dumpAPISuccess();

			dumpCheckpoint(86, nodeName);
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "activateNodeInstance",  e);
		}
	}

	/**
	 * <em>Description:</em>
	 * The action of activating a node instance is done here through the
	 * node instance, not the process instance.
	 */
	public void activateNodeInstanceThruNodeInstance()
	{
        activateNodeInstance = true;

        try {
                // "NodeType" selects the generic NodeInstance calls; any other value dispatches on
                // getType() with a cast to the matching subtype. currentNodeType must have been
                // set by setCurrentNodeInstance, otherwise this throws and the last catch logs it.
                if (currentNodeType.equals("NodeType")) {
                    dumpAPIName(61);
					currentNodeInstance.activate();
					dumpAPISuccess();
                }

			else if(currentNodeInstance.getType() == Node.TYPE_START) {
				StartNodeInstance testStartNodeInstance = (StartNodeInstance) currentNodeInstance;
				dumpAPIName(146);
				testStartNodeInstance.activate();
				dumpAPISuccess();
			}
			else if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY) {
				ActivityNodeInstance testActivityNodeInstance = (ActivityNodeInstance) currentNodeInstance;
	           		dumpAPIName(1);
	               	testActivityNodeInstance.activate();
					dumpAPISuccess();
			}

			else if(currentNodeInstance.getType() == Node.TYPE_OR) {
				OrNodeInstance testOrNodeInstance = (OrNodeInstance) currentNodeInstance;
	           		dumpAPIName(75);
	             	testOrNodeInstance.activate();
					dumpAPISuccess();
			}

			else if(currentNodeInstance.getType() == Node.TYPE_CONDITION) {
				ConditionNodeInstance testConditionNodeInstance = (ConditionNodeInstance) currentNodeInstance;
	           		dumpAPIName(38);
	               	testConditionNodeInstance.activate();
					dumpAPISuccess();
			}

			else if(currentNodeInstance.getType() == Node.TYPE_DELAY) {
				DelayNodeInstance testDelayNodeInstance = (DelayNodeInstance) currentNodeInstance;
	           		dumpAPIName(46);
	              	testDelayNodeInstance.activate();
					dumpAPISuccess();
			}

			else if(currentNodeInstance.getType() == Node.TYPE_CHAINED_PROCESS) {
				ChainedProcessNodeInstance testChainedProcessNodeInstance = (ChainedProcessNodeInstance) currentNodeInstance;
	           		dumpAPIName(32);
	             	testChainedProcessNodeInstance.activate();
					dumpAPISuccess();
			}

			else if(currentNodeInstance.getType() == Node.TYPE_SUB_PROCESS) {
				SubProcessNodeInstance testSubProcessNodeInstance = (SubProcessNodeInstance) currentNodeInstance;
	           		dumpAPIName(153);
	             	testSubProcessNodeInstance.activate();
					dumpAPISuccess();
			}

			else if(currentNodeInstance.getType() == Node.TYPE_EXIT) {
				ExitNodeInstance testExitNodeInstance = (ExitNodeInstance) currentNodeInstance;
	           		dumpAPIName(53);
	             	testExitNodeInstance.activate();
					dumpAPISuccess();
			}

			dumpCheckpoint(87, currentNodeInstance.getName());
			dumpCheckpoint(19);
		}

		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(Exception e) {
			dumpToolError(7, "activateNodeInstanceThruNodeInstance",  e);
		}
	}

 	/**
	 * <em>Description:</em>
	 * The action of resetting a node instance through the process instance.
	 * <p>
	 * @param nodeName the name of the node
	 */
	public void resetNodeInstance(String nodeName){
		NodeInstance testNodeInstance = null;

		try {

			testNodeInstance = retriveNodeInstance(nodeName);

			if(testNodeInstance == null){
				dumpToolError(10, nodeName);
				return;
			}
			dumpAPIName(134);
			processInstance.resetNodeInstance(testNodeInstance);
			dumpAPISuccess();

			dumpCheckpoint(88, nodeName);
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "resetNodeInstance",  e);
		}
	}

	/**
	 * <em>Descripton:</em>
	 * The action of resetting node instance is done here through the
	 * node instance.
	 */
	public void resetNodeInstanceThruNodeInstance() {
		ActivityNodeInstance testActivityNodeInstance = null;
		DelayNodeInstance testDelayNodeInstance = null;
		AndNodeInstance testAndNodeInstance = null;
		ChainedProcessNodeInstance testChainedProcessNodeInstance = null;
		SubProcessNodeInstance testSubProcessNodeInstance = null;

		try {
			if (currentNodeType.equals("NodeType")) {
				dumpAPIName(72);
				currentNodeInstance.reset();
				dumpAPISuccess();
			}
			else if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY) {
				testActivityNodeInstance = (ActivityNodeInstance)currentNodeInstance;
				dumpAPIName(10);
				testActivityNodeInstance.reset();
				dumpAPISuccess();
			}

			else if(currentNodeInstance.getType() == Node.TYPE_AND) {
				testAndNodeInstance = (AndNodeInstance)currentNodeInstance;
				dumpAPIName(14);
				testAndNodeInstance.reset();
				dumpAPISuccess();
			}

			else if(currentNodeInstance.getType() == Node.TYPE_DELAY) {
				testDelayNodeInstance = (DelayNodeInstance)currentNodeInstance;
				dumpAPIName(52);
				testDelayNodeInstance.reset();
				dumpAPISuccess();
			}

			else if(currentNodeInstance.getType() == Node.TYPE_CHAINED_PROCESS) {
				testChainedProcessNodeInstance = (ChainedProcessNodeInstance)currentNodeInstance;
				dumpAPIName(37);
				testChainedProcessNodeInstance.reset();
				dumpAPISuccess();
			}

			else if(currentNodeInstance.getType() == Node.TYPE_SUB_PROCESS) {
				testSubProcessNodeInstance = (SubProcessNodeInstance)currentNodeInstance;
				dumpAPIName(160);
				testSubProcessNodeInstance.reset();
				dumpAPISuccess();
			}

			dumpCheckpoint(89, currentNodeInstance.getName());
			dumpCheckpoint(19);
 		}

		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(Exception e) {
			dumpToolError(7, "resetNodeInstanceThruNodeInstance",  e);
		}
	}

	/**
	* <em>Description:</em>
	* Deactivating a node instance through the node instance; does nothing.
	*/
	public void deactivateNodeInstanceThruNodeInstance()
	{
	}


	/**
	* <em>Description:</em>
	* This function validates the state of the current node instance with
	* a certain expected state.
	* <p>
	*
	* @param state the expected state
	*/
	public void validateNodeInstanceState(String state) {
		ActivityNodeInstance testActivityNodeInstance = null;
		StartNodeInstance testStartNodeInstance = null;
		OrNodeInstance testOrNodeInstance = null;
		AndNodeInstance testAndNodeInstance = null;
		DelayNodeInstance testDelayNodeInstance = null;
		ConditionNodeInstance testConditionNodeInstance = null;
		ExitNodeInstance testExitNodeInstance = null;
		ChainedProcessNodeInstance testChainedProcessNodeInstance = null;
		SubProcessNodeInstance testSubProcessNodeInstance = null;
		String str = null;
		long retrivedState = 0;
		long stateFound = -1;
        // As in the process table, each index equals the node state value it names: 0 INITIAL, 3
        // RUNNING, 5 COMPLETED, 11 SUSPENDED. The "" entries pad values without a scripted name.
        String possibleStates[] = {"INITIAL", "", "", "RUNNING", "WAITING_ON_SUB_PROCESS", "COMPLETED", "ABORTED", "", "", "", "ERROR", "SUSPENDED"};

		for(int j=0; j<possibleStates.length; j++){
			if(possibleStates[j].equals(state)){
				stateFound = j;
				break;
			}
		}

        // The wait runs before the state is read, so the node can reach the expected state first.
        // An unknown name leaves stateFound at -1, which never equals a state, so that case also
        // waits before reporting error 20. This line is outside the try, so a missing current node
        // instance throws to the caller.
        if (currentNodeInstance.getState() != stateFound)
            _processEnactorMutex.waitForEvent(ProcessEnvironment.TimeOut, currentNodeInstance.getNodeInstanceId());
		try {
				if (currentNodeType.equals("NodeType")) {
						dumpAPIName(67);
						retrivedState = currentNodeInstance.getState();
						dumpAPISuccess();
						str = "NodeInstance";
				}

				// Unlike the activate and reset dispatch, this chain is separate from the
				// "NodeType" check above. With "NodeType" the generic state is read first and then
				// replaced by the typed branch.
				if ( currentNodeInstance.getType() == Node.TYPE_START ) {
					testStartNodeInstance = (StartNodeInstance)currentNodeInstance;
					dumpAPIName(151);
					retrivedState = testStartNodeInstance.getState();
					dumpAPISuccess();
					str = "StartNodeInstance";
				}
				else if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY) {
					testActivityNodeInstance = (ActivityNodeInstance)currentNodeInstance;
					dumpAPIName(6);
					retrivedState = testActivityNodeInstance.getState();
					dumpAPISuccess();
					str = "ActivityNodeInstance";
				}
				else if(currentNodeInstance.getType() == Node.TYPE_OR) {
					testOrNodeInstance = (OrNodeInstance)currentNodeInstance;
					dumpAPIName(78);
					retrivedState = testOrNodeInstance.getState();
					dumpAPISuccess();
					str = "OrNodeInstance";
				}
				else if(currentNodeInstance.getType() == Node.TYPE_AND) {
					testAndNodeInstance = (AndNodeInstance)currentNodeInstance;
					dumpAPIName(13);
					retrivedState = testAndNodeInstance.getState();
					dumpAPISuccess();
					str = "AndNodeInstance";
				}
				else if(currentNodeInstance.getType() == Node.TYPE_DELAY) {
					testDelayNodeInstance = (DelayNodeInstance)currentNodeInstance;
					dumpAPIName(49);
					retrivedState = testDelayNodeInstance.getState();
					dumpAPISuccess();
					str = "DelayNodeInstance";
				}

				else if (currentNodeInstance.getType() == Node.TYPE_CONDITION) {
					testConditionNodeInstance =  (ConditionNodeInstance) currentNodeInstance;
					dumpAPIName(41);
					retrivedState = testConditionNodeInstance.getState();
					dumpAPISuccess();
					str = "ConditionNodeInstance";
				}

				else if (currentNodeInstance.getType() == Node.TYPE_CHAINED_PROCESS) {
					testChainedProcessNodeInstance =  (ChainedProcessNodeInstance) currentNodeInstance;
					dumpAPIName(36);
					retrivedState = testChainedProcessNodeInstance.getState();
					dumpAPISuccess();
					str = "ChainedProcess";
				}

				else if(currentNodeInstance.getType() == Node.TYPE_SUB_PROCESS) {
					testSubProcessNodeInstance = (SubProcessNodeInstance)currentNodeInstance;
					dumpAPIName(157);
					retrivedState = testSubProcessNodeInstance.getState();
					dumpAPISuccess();
					str = "SubProcess";
				}

				else if( currentNodeInstance.getType() == Node.TYPE_EXIT) {
					testExitNodeInstance = (ExitNodeInstance)currentNodeInstance;
					dumpAPIName(56);
					retrivedState = testExitNodeInstance.getState();
					dumpAPISuccess();
					str = "ExitNodeInstance";
				}

				if(stateFound == -1) {
					dumpToolError(20);
				}
				else if(stateFound == retrivedState) {
					dumpSuccess(90, state, currentNodeInstance.getName(), str);
					counterPass++;
				}
				else {
					dumpFailure(90, state, currentNodeInstance.getName(), str);
					// The retrieved state indexes the table. A state above 11 throws here and is
					// logged by the final catch.
					dumpFailure(90, possibleStates[(int)retrivedState], currentNodeInstance.getName(), str);
					counterFail++;
				}
				dumpCheckpoint(19);
		}
 		catch(Exception e) {
			dumpToolError(7, "validateNodeInstanceState",  e);
		}
	}

	/**
	 * <em>Description:</em>
	 * This function sets the state of the current node instance to a given
	 * state.
	 * <p>
	 * @param setState1 the state to be set to the node instance
	 */
	public void setNodeInstanceState(String setState1) {
		// Only these states can be set. The index of the name is passed as the state value, so
		// "RUNNING" sets 3 and "COMPLETED" sets 5.
		String possibleStates[] = {"INITIAL", "", "", "RUNNING", "STATE_WAITING_ON_SUB_PROCESS", "COMPLETED"};
		int stateFound = -1;
		try {
			for(int j=0; j<possibleStates.length; j++){
				if(possibleStates[j].equals(setState1)){
					stateFound = j;
					break;
				}
			}
			if(stateFound == -1){
				dumpToolError(20);
				return;
			}
			dumpCheckpoint(19);

			dumpAPIName(257);

			// The index of the name is the state value passed to setState.
			currentNodeInstance.setState(stateFound);
			dumpAPISuccess();
		}

		catch(Exception ise) {
			Log.printToolError(7, "currentNodeInstance.setState", ise);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the properties of the current node instance.<br>
	* For the generic node type it compares the node instance and its process
	* instance with the ones retrieved from the process, and the incoming and
	* outgoing arrows; otherwise it prints the node instance and process instance ids.
	*/
	public void validateNodeInstanceProperties() {
		NodeInstance testNodeInstance = null;
		NodeInstance testNodeInstance1 = null;
		ActivityNodeInstance testActivityNodeInstance = null;
		StartNodeInstance testStartNodeInstance = null;
		OrNodeInstance testOrNodeInstance = null;
		AndNodeInstance testAndNodeInstance = null;
		DelayNodeInstance testDelayNodeInstance = null;
		ConditionNodeInstance testConditionNodeInstance = null;
		ExitNodeInstance testExitNodeInstance = null;
		ChainedProcessNodeInstance testChainedProcessNodeInstance = null;
		SubProcessNodeInstance testSubProcessNodeInstance = null;
		int retrivedState = 0;
		int stateFound = -1;
		long noid = 0;
		long nid = 0;
		long pid = 0;
		String str = " ";
		String nodeName = null;
		String[] possibleStates = new String[] {"INITIAL","","","RUNNING","","COMPLETED"};
		boolean flag = false;
		try {
			dumpAPIName(63);
			nodeName = currentNodeInstance.getName();
			dumpAPISuccess();

			dumpAPIName(70) ;
			int type = currentNodeInstance.getType();
			dumpAPISuccess();

	       	// A node name not found in the plan leaves tempNode null. The next line then throws,
	       	// and the final catch logs it.
	       	Plan tempPlan = processInstance.getPlan();
			Node[] nodes = tempPlan.getNodes();
			Node tempNode = null;
			for( int i=0; i<nodes.length; i++ )
			{
				if(nodes[i].getName().equals(nodeName))
				{
					tempNode = nodes[i];
					break;
				}
			}
			dumpCheckpoint( 169, tempNode.getName() );

	       	dumpAPIName(255);
	       	// The result is not used; the call is only exercised.
	       	processInstance.getNodeInstance( tempNode );
			dumpAPISuccess();

			if ( currentNodeType.equals("NodeType") ) {

			   dumpAPIName(64);
			   long niid = currentNodeInstance.getNodeInstanceId();
			   dumpAPISuccess();

			   dumpAPIName(66);
			   currentNodeInstance.getProcessInstanceId();
			   dumpAPISuccess();

			   dumpAPIName(108);
			   testNodeInstance1 = processInstance.getNodeInstance(niid);
			   dumpAPISuccess();


			   dumpAPIName(62);
		       if(testNodeInstance1.equals(currentNodeInstance)) {
		     		dumpSuccess(93);
				    counterPass++;
			   }
			   else {
					dumpFailure(93);
					counterFail++;
			   }
			   dumpAPISuccess();


			   dumpAPIName(65);
			   if(currentNodeInstance.getProcessInstance().equals(processInstance)) {
				  dumpSuccess(93);
				  counterPass++;
			   }
			   else {
				  dumpFailure(93);
				  counterFail++;
			   }
			   dumpAPISuccess();

			   dumpAPIName(242);
			   ArrowInstance[] nodeInArrowInstances = currentNodeInstance.getIncomingArrowInstances();
		       dumpAPISuccess();

			   dumpAPIName(243);
			   ArrowInstance[] nodeOutArrowInstances = currentNodeInstance.getOutgoingArrowInstances();
			   dumpAPISuccess();


			   dumpAPIName(100);
 			   ArrowInstance[] processInArrowInstances = processInstance.getInArrowInstances(niid);
		       dumpAPISuccess();

			   dumpAPIName(110);
			   ArrowInstance[] processOutArrowInstances = processInstance.getOutArrowInstances(niid);
		       dumpAPISuccess();

			   printArrows(nodeInArrowInstances);
			   printArrows(nodeOutArrowInstances);
			   printArrows(processInArrowInstances);
			   printArrows(processOutArrowInstances);

			   // The node view and the process view of the arrows are compared by count only. Each
			   // comparison counts twice.
			   if(nodeInArrowInstances.length == processInArrowInstances.length) {
				  dumpSuccess(94);
				  counterPass++;
				  counterPass++;
			   }
			   else {
				   dumpFailure(94);
				   counterFail++;
				   counterFail++;
			   }

			   if(nodeOutArrowInstances.length == processOutArrowInstances.length) {
				   dumpSuccess(94);
				   counterPass++;
				   counterPass++;
			   }
			   else {
				   dumpFailure(94);
				   counterFail++;
				   counterFail++;
			   }
			}
 			else if(type == Node.TYPE_START) {
				testStartNodeInstance = (StartNodeInstance)currentNodeInstance;
				dumpAPIName(149);
				nid = testStartNodeInstance.getNodeInstanceId();
            	dumpAPISuccess();

            	dumpAPIName(150);
    			pid = testStartNodeInstance.getProcessInstanceId();
            	dumpAPISuccess();
    			str = "StartNodeInstance";
   			}

   			else if(type == Node.TYPE_ACTIVITY) {
				testActivityNodeInstance = (ActivityNodeInstance)currentNodeInstance;

				dumpAPIName(4);
      			nid = testActivityNodeInstance.getNodeInstanceId();
    			dumpAPISuccess();

				dumpAPIName(5);
    			pid = testActivityNodeInstance.getProcessInstanceId();
    			dumpAPISuccess();

    			str = "ActivityNodeInstance";
 			}

    		else if(type == Node.TYPE_OR) {
				testOrNodeInstance = (OrNodeInstance)currentNodeInstance;

				dumpAPIName(76);
    			nid = testOrNodeInstance.getNodeInstanceId();
    			dumpAPISuccess();

				dumpAPIName(77);
    			pid = testOrNodeInstance.getProcessInstanceId();
    			dumpAPISuccess();

    			str = "OrNodeInstance";
   			}

   			else if(type == Node.TYPE_AND) {
				testAndNodeInstance = (AndNodeInstance)currentNodeInstance;

				dumpAPIName(11);
    			nid = testAndNodeInstance.getNodeInstanceId();
    			dumpAPISuccess();

				dumpAPIName(12);
    			pid = testAndNodeInstance.getProcessInstanceId();
    			dumpAPISuccess();

    			str = "AndNodeInstance";
   			}

   			else if(type == Node.TYPE_DELAY) {
				testDelayNodeInstance = (DelayNodeInstance)currentNodeInstance;

				dumpAPIName(47);
    			nid = testDelayNodeInstance.getNodeInstanceId();
    			dumpAPISuccess();

				dumpAPIName(48);
    			pid = testDelayNodeInstance.getProcessInstanceId();
    			dumpAPISuccess();

    			str = "DelayNodeInstance";
   			}

   			else if(type == Node.TYPE_CONDITION) {
				testConditionNodeInstance = (ConditionNodeInstance) currentNodeInstance;

				dumpAPIName(39);
    			nid = testConditionNodeInstance.getNodeInstanceId();
    			dumpAPISuccess();

				dumpAPIName(40);
    			pid = testConditionNodeInstance.getProcessInstanceId();
    			dumpAPISuccess();

    			str = "ConditionNodeInstance";
   			}

   			else if(type == Node.TYPE_CHAINED_PROCESS) {
				// Chained and sub process nodes report only their node instance id, so pid stays 0
				// for them in the checkpoint.
				testChainedProcessNodeInstance = (ChainedProcessNodeInstance) currentNodeInstance;

				dumpAPIName(34);
    			nid = testChainedProcessNodeInstance.getNodeInstanceId();
    			dumpAPISuccess();

    			str = "ChainedProcessNodeInstance";
   			}

   			else if(type == Node.TYPE_SUB_PROCESS) {
				testSubProcessNodeInstance = (SubProcessNodeInstance)currentNodeInstance;

				dumpAPIName(155);
    			nid = testSubProcessNodeInstance.getNodeInstanceId();
    			dumpAPISuccess();

    			str = "SubProcessNodeInstance";
   			}

   			else if(type == Node.TYPE_EXIT) {
				testExitNodeInstance = (ExitNodeInstance)currentNodeInstance;

				dumpAPIName(54);
    			nid = testExitNodeInstance.getNodeInstanceId();
    			dumpAPISuccess();

				dumpAPIName(55);
    			pid = testExitNodeInstance.getProcessInstanceId();
    			dumpAPISuccess();

    			str = "ExitNodeInstance";
   		}

		dumpCheckpoint(92, nid, pid);
		dumpCheckpoint( 19 );
		}
		catch( ModelInternalException mie ) {
			Log.printIFlowError( mie );
		}
		catch( ModelException me ) {
			Log.printIFlowError( me );
		}
		catch(Exception e) {
			dumpToolError( 7, "validateNodeInstanceProperties", e );
		}
	}

    /**
	* <em>Description:</em>
	* This function adds a timer to the process instance. The timer values
	* are stored in data items of the process.
	* <p>
	*
	* @param timerName the name of the timer
	* @param description the description of the timer
	* @param timerInterval the time of the timer
	* @param timerType the type of the timer (ABSOLUTE, PERIODIC, RELATIVE)
	* @param sendMailType "SENDMAIL" to add a send mail action
	* @param mailFrom the sender of the mail
	* @param mailTo the receiver of the mail
	* @param mailCc the cc of the mail
	* @param mailBcc the bcc of the mail
	* @param mailSubject the subject of the mail
	* @param mailBody the body of the mail
	* @param scriptType "SCRIPT" to add a script action
	* @param script the script
	*/
	public void addTimer(String timerName, String description, String timerInterval, String timerType, String sendMailType,
		String mailFrom, String mailTo, String mailCc, String mailBcc, String mailSubject, String mailBody, String scriptType,
		String script) {
		TimerDef td = null;
		DataItemRef di = null;
		TimerAction ta = null;
		int tType = 0;

		try{
			// The timer types are RELATIVE 0, ABSOLUTE 1 and PERIODIC 2, matched ignoring case.
			// Anything else logs error 21 before the server is touched.
			if(timerType.equalsIgnoreCase("ABSOLUTE")) {
				tType = 1;
			}
			else if( timerType.equalsIgnoreCase("PERIODIC") ) {
				tType = 2;
			}
			else if( timerType.equalsIgnoreCase("RELATIVE") ) {
				tType = 0;
			}
			else {
				dumpToolError(21);
				return;
			}

			dumpAPIName(191);
			td = WFObjectFactory.getTimerDef(tType);
			dumpAPISuccess();

			dumpAPIName(172);
			td.setName(timerName);
			dumpAPISuccess();

			dumpAPIName(171);
			td.setDescription(description);
			dumpAPISuccess();

            dumpAPIName(84);
			// The interval is stored as a LONG data item named after the timer, and the timer
			// refers to it by that name. timerName must therefore not clash with an existing data
			// item.
			di = processInstance.addDataItem(timerName, "LONG", timerInterval);
			dumpAPISuccess();

			dumpAPIName(174);
			td.setTime(di.getName());
			dumpAPISuccess();

			// sendMailType must not be null, while scriptType below may be. Each mail field
			// becomes its own STRING data item named after the timer plus a suffix; a timer "T1"
			// uses "T1From", "T1To" and "T1Subject".
			if (sendMailType.equalsIgnoreCase("SENDMAIL")) {
				dumpAPIName(190);
				ta = WFObjectFactory.getTimerAction(1);
				dumpAPISuccess();

				dumpAPIName(167);
				ta.setType(1);
				dumpAPISuccess();

				if(mailFrom != null) {
					dumpAPIName(84);
					di = processInstance.addDataItem(new StringBuffer().append(timerName).append("From").toString(),
						"STRING", mailFrom);
					dumpAPISuccess();

					dumpAPIName(164);
					ta.setSendMailActionFrom(di.getName());
					dumpAPISuccess();
				}

				if(mailTo != null) {
					dumpAPIName(84);
					di = processInstance.addDataItem(new StringBuffer().append(timerName).append("To").toString(),
						"STRING", mailTo);
					dumpAPISuccess();

					dumpAPIName(166);
					ta.setSendMailActionTo(di.getName());
					dumpAPISuccess();
				}

				if(mailCc != null) {
					dumpAPIName(84);
					di = processInstance.addDataItem(new StringBuffer().append(timerName).append("Cc").toString(),
						"STRING", mailCc);
					dumpAPISuccess();

					dumpAPIName(163);
					ta.setSendMailActionCc(di.getName());
					dumpAPISuccess();
				}

				if(mailBcc != null) {
					dumpAPIName(84);
  					di = processInstance.addDataItem(new StringBuffer().append(timerName).append("Bcc").toString(),
						"STRING", mailBcc);
					dumpAPISuccess();

					dumpAPIName(161);
					ta.setSendMailActionBcc(di.getName());
					dumpAPISuccess();
				}

				if(mailSubject != null) {
					dumpAPIName(84);
					di = processInstance.addDataItem(new StringBuffer().append(timerName).append("Subject").toString(),
							"STRING", mailSubject);
					dumpAPISuccess();

					dumpAPIName(164);
					ta.setSendMailActionSubject(di.getName());
					dumpAPISuccess();
				}

				if(mailBody != null) {
					dumpAPIName(84);
					di = processInstance.addDataItem(new StringBuffer().append(timerName).append("Body").toString(),
							"STRING", mailBody);
					dumpAPISuccess();

					dumpAPIName(162);
					ta.setSendMailActionBody(di.getName());
					dumpAPISuccess();
				}

				dumpAPIName(168);
				td.addTimerAction(ta);
				dumpAPISuccess();
			}

			// The script action is attached to the timer before its script data item is set.
			if (scriptType != null && scriptType.equalsIgnoreCase("SCRIPT")) {

				dumpAPIName(190);
				ta = WFObjectFactory.getTimerAction();
				dumpAPISuccess();

				dumpAPIName(167);
				ta.setType(2);
				dumpAPISuccess();

				dumpAPIName(168);
				td.addTimerAction(ta);
				dumpAPISuccess();

				if(script != null){
					dumpAPIName(84);
					di = processInstance.addDataItem(new StringBuffer().append(timerName).append("Script").toString(),
							"STRING", script);
					dumpAPISuccess();

                    dumpAPIName(173);
					ta.setScriptAction(di.getName());
					dumpAPISuccess();
				}

			}
			dumpAPIName(88);
			// The timer definition goes to the process only here. An exception earlier leaves
			// behind any data items already added.
			processInstance.addTimer(td);
			dumpAPISuccess();

			dumpCheckpoint(96, timerName);
			dumpCheckpoint(19);

		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelException me) {
              Log.printIFlowError(me);
        }
		catch(Exception e) {
			dumpToolError(7, "addTimer",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function removes a timer from the process instance.
	* <p>
	*
	* @param timerName the name of the timer
	*/
	public void removeTimer(String timerName) {
		TimerDef removeTimer = null;

		try{
			dumpAPIName(123);
			TimerDef[] td = processInstance.getTimers();
			dumpAPISuccess();

			for(int i=0; i<td.length; i++) {
				dumpAPIName(175);
 				String name = td[i].getName();
				dumpAPISuccess();

 				// Names match exactly, and the first definition with that name is the one removed.
 				if(name.equals(timerName)){

					removeTimer=td[i];
 					break;
  				}
			}

			if(removeTimer == null){
				dumpToolError(22);
				return;
			}

			dumpAPIName(133);
			processInstance.removeTimer(removeTimer);
			dumpAPISuccess();

			dumpCheckpoint(97, removeTimer.getName(), removeTimer.getId());
		    dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelException me) {
              Log.printIFlowError(me);
        }
		catch(Exception e) {
			dumpToolError(7, "removeTimer",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function removes a timer from the current node instance.
	* <p>
	*
	* @param timerName the name of the timer
	*/
	public void removeTimerThruNodeInstance(String timerName) {
		ActivityNodeInstance testActivityNodeInstance = null;
		DelayNodeInstance testDelayNodeInstance = null;
		TimerStatus testTimerStatus = null;

		try {
			dumpAPIName(68);
			TimerStatus[] ts = currentNodeInstance.getStatusOfTimers();
			dumpAPISuccess();

			for(int i=0; i<ts.length; i++) {
				dumpAPIName(182);
 				String name = ts[i].getTimerName();
				dumpAPISuccess();

 				if(name.equals(timerName)){
					testTimerStatus=ts[i];
 					break;
				}
			}

			if(testTimerStatus == null){
				dumpToolError(22);
				return;
			}

			// The timer is found through the generic status list but removed by instance id
			// through a type-specific call. For a specific node type other than 2 or 8, only the
			// id is logged.
			dumpAPIName(181);
			long timerId = testTimerStatus.getTimerInstanceID();
			dumpAPISuccess();

			dumpCheckpoint(98, testTimerStatus.getTimerName(), timerId);

			if (currentNodeType.equals("NodeType")) {
				dumpAPIName(71);
				currentNodeInstance.removeTimer(timerId);
				dumpAPISuccess();
			}
			else if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY) {
				testActivityNodeInstance =  (ActivityNodeInstance) currentNodeInstance;
				dumpAPIName(9);
				testActivityNodeInstance.removeTimer(timerId);
				dumpAPISuccess();
			}

			else if(currentNodeInstance.getType() == Node.TYPE_DELAY) {
				testDelayNodeInstance =  (DelayNodeInstance) currentNodeInstance;
				dumpAPIName(51);
				testDelayNodeInstance.removeTimer(timerId);
				dumpAPISuccess();
			}

			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(ModelException me) {
              Log.printIFlowError(me);
        }
		catch(Exception e) {
			dumpToolError(7, "removeTimerthruNodeInstance",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function removes the timer instance from the process instance and not
	* the timer definition.
	* <p>
	*
	* @param timerName the name of the timer
	*/
	public void removeTimerInstance(String timerName) {
		TimerStatus[] ts = null;
		TimerStatus removeTimerStatus = null;
		TimerDef[] td = null;
		long timerInstanceId = 0;

		try {
			dumpAPIName(120);
			ts = processInstance.getStatusOfTimers();
			dumpAPISuccess();

			td = processInstance.getTimers();

			// If there are no timer statuses, checkpoint 170 is printed and the method returns
			// before the name is looked up.
			if(ts.length < 1){
				dumpCheckpoint(170);
				return;
			}
			dumpCheckpoint(99, ts.length);
			for(int i=0; i<ts.length; i++){
				dumpAPIName(182);
 				String name = ts[i].getTimerName();
				dumpAPISuccess();

 				if(name.equals(timerName)) {
					removeTimerStatus = ts[i];
 					break;
 				}
			}

			if(removeTimerStatus == null) {
				dumpToolError(22);
				return;
			}

			dumpAPIName(181);
			timerInstanceId = removeTimerStatus.getTimerInstanceID();
			dumpAPISuccess();

			dumpAPIName(254);
			processInstance.removeTimer(timerInstanceId);
			dumpAPISuccess();

			dumpCheckpoint(100, removeTimerStatus.getTimerName(), timerInstanceId);
			dumpCheckpoint(19);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelException me) {
              Log.printIFlowError(me);
        }
		catch(Exception e) {
			dumpToolError(7, "removeTimerInstance",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates the timers of the process with
	* a given set of timers.
	* <p>
	*
	* @param timerList the names of the timers
	*/
 	    public void validateTimers(Vector timerList) {
	    	TimerDef testTimerDef = null;
	    	TimerDef testTimerDef1 = null;
	    	long timerDefId = 0;
			try{
				dumpAPIName(123);
				TimerDef[] timerDefs = processInstance.getTimers();
				dumpAPISuccess();

				dumpAPIName(120);
				TimerStatus[] timerStatus = processInstance.getStatusOfTimers();
				dumpAPISuccess();

				dumpCheckpoint(99, timerStatus.length);
				dumpCheckpoint(101, timerDefs.length);

				// With exactly one name it is checked against the definitions. The pass count and
				// checkpoint 103 are added only when that name was found.
				if(timerList.size() == 1) {
	                for(int i=0; i<timerDefs.length; i++) {
				        if(timerDefs[i].getName().equals((String)timerList.elementAt(0))){
					        testTimerDef=timerDefs[i];
					        break;
    			        }
	                }

					if(testTimerDef != null) {
						dumpAPIName(169);
						timerDefId = testTimerDef.getId();
						dumpAPISuccess();

						dumpAPIName(122);
						testTimerDef = processInstance.getTimer(timerDefId);
						dumpAPISuccess();

						dumpAPIName(170);
						String name = testTimerDef.getName();
						dumpAPISuccess();

						if(name.equals( (String) timerList.elementAt(0) ) ) {
							dumpSuccess(102);
							counterPass++;
						}
						else{
							dumpFailure(102);
							counterFail++;
						}
						counterPass++;
						dumpSuccess(103);
						counterPass++;

					for(int i=0; i<timerStatus.length; i++) {
				        if(timerStatus[i].getTimerName().equals(testTimerDef.getName())) {
   							dumpAPIName(182);
							String tName = timerStatus[i].getTimerName();
						    dumpAPISuccess();
   							dumpAPIName(179);
							String tDesc = timerStatus[i].getTimerDescription();
						    dumpAPISuccess();
							dumpAPIName(178);
							String tId = Long.toString(timerStatus[i].getTimerDefId());
							dumpAPISuccess();
					        dumpCheckpoint(104, tName, tDesc, tId);
					        dumpAPIName(180);
					        timerStatus[i].getTimerExpirationTime();
					        dumpAPISuccess();
				        	break;
    					}
	                }
					}
					else {
						dumpFailure(103);
						counterFail++;
					}
				}
				else {

					boolean flag = false;
					for(int i = 0; i < timerList.size(); i++) {
						for(int j = 0; j < timerDefs.length; j++) {
							dumpAPIName(170);
							String name = timerDefs[j].getName();
							dumpAPISuccess();

							if(name.equals((String)timerList.elementAt(i))){
								flag=true;
								break;
							}
						}
						if(flag) {
							dumpSuccess(105, (String)timerList.elementAt(i));
							counterPass++;
						}
						else {
							dumpFailure(105, (String)timerList.elementAt(i));
							counterFail++;
						}
						flag = false;
					}

					for(int i=0; i<timerStatus.length; i++) {
						dumpAPIName(182);
						String tName = timerStatus[i].getTimerName();
						dumpAPISuccess();

						dumpAPIName(179);
						String tDesc = timerStatus[i].getTimerDescription();
						dumpAPISuccess();

						dumpAPIName(178);
						long tId = timerStatus[i].getTimerDefId();
						dumpAPISuccess();

						dumpAPIName(181);
						timerStatus[i].getTimerInstanceID();
						dumpAPISuccess();

						dumpCheckpoint(104, tName, tDesc, tId);

						dumpAPIName(180);
						timerStatus[i].getTimerExpirationTime();
						dumpAPISuccess();
					}
				}
				dumpCheckpoint(19);
			}
		    catch(ModelException me) {
             	Log.printIFlowError(me);
        	}
			catch(Exception e) {
				dumpToolError(7, "validateTimers",  e);
			}
		}

	/**
	 * <em>Description:</em>
	 * This function checks the timers of the current node instance against
	 * the expected ones.
	 * <p>
	 * @param timerNameList the timer names
	 * @param timerDescList the timer descriptions
	 */
	public void validateTimerStatusThruNodeInstance(Vector timerNameList, Vector timerDescList)
	{
		ActivityNodeInstance testActivityNodeInstance = null;
		DelayNodeInstance testDelayNodeInstance = null;
		TimerStatus[] timerStatus = null;

		try {
				if (currentNodeType.equals("NodeType")) {
					dumpAPIName(68);
					timerStatus = currentNodeInstance.getStatusOfTimers();
					dumpAPISuccess();
				}
				else if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY) {
					testActivityNodeInstance =  (ActivityNodeInstance) currentNodeInstance;
					dumpAPIName(7);
					timerStatus = testActivityNodeInstance.getStatusOfTimers();
					dumpAPISuccess();
				}
				else if(currentNodeInstance.getType() == Node.TYPE_DELAY) {
					testDelayNodeInstance = (DelayNodeInstance) currentNodeInstance;
					dumpAPIName(50);
					timerStatus = testDelayNodeInstance.getStatusOfTimers();
					dumpAPISuccess();
				}

				printTimerStatus(timerStatus, timerNameList, timerDescList);
				dumpCheckpoint(19);
		}

		catch(ModelException me) {
             	Log.printIFlowError(me);
        }

		catch(Exception e) {
			dumpToolError(7, "validateTimerStatusThruNodeInstance",  e);
		}
	}

	/**
	 * <em>Description:</em>
	 * This function prints the timers that have the expected names.
	 * <p>
	 * @param timerStatus the timer status
	 * @param timerNameList the timer names
	 * @param timerDescList the timer descriptions
	 */
    public void printTimerStatus(TimerStatus[] timerStatus, Vector timerNameList, Vector timerDescList) {
		try{
			// An empty status list counts as one failure. Otherwise each status whose name is
			// expected adds two passes, and the list as a whole adds one more. Descriptions are
			// not compared.
			if(timerStatus.length != 0) {
				for(int i=0; i<timerStatus.length; i++){
					for(int j = 0; j < timerNameList.size(); j++)
					{
						if(timerStatus[i].getTimerName().equals( (String) timerNameList.elementAt(j))) {
								dumpAPIName(182);
								timerStatus[i].getTimerName();
								dumpAPISuccess();

								dumpAPIName(179);
								timerStatus[i].getTimerDescription();
								dumpAPISuccess();

								dumpAPIName(178);
								Long.toString(timerStatus[i].getTimerDefId());
								dumpAPISuccess();

								dumpAPIName(180);
								timerStatus[i].getTimerExpirationTime();
								dumpAPISuccess();

								counterPass++;
								counterPass++;
							break;
						}
					}
				}
				dumpSuccess(102);
				counterPass++;
			}
			else {
				dumpFailure(165);
				counterFail++;
			}
		}
     	catch(ModelException me) {
             	Log.printIFlowError(me);
        }
		catch(Exception e) {
			dumpToolError(7, "printTimerStatus",  e);
		}
	}

	/**
	 * <em>Description:</em>
	 * This function removes the data mapping elements of the current work item
	 * whose parent data item is in the given list.
	 * <p>
	 * @param parentDataItem the parent data item names
	 * @param childDataItem the child data item names
	 * @param typeList the mapping types
	 */
	public void removeDataMappingElementThruWorkItem(Vector parentDataItem,Vector childDataItem, Vector typeList)
	{
		DataItemMappingElement removeDme = null;
		try {
			dumpAPIName(212);
			DataItemMappingElement[] dme = currentWorkItem.getDataMappingElements();
			dumpAPISuccess();

			dumpCheckpoint(129, dme.length);

			dumpAPIName(145);
			// Every mapping whose parent name is listed is removed, so several mappings for one
			// parent all go. Child names and types are not compared.
			for(int i = 0; i < dme.length; i++) {
				if(parentDataItem.contains(dme[i].getParentDataItemName())) {
					dumpAPISuccess();

					removeDme=dme[i];
					dumpAPIName(238);
					currentWorkItem.removeDataMappingElement(removeDme);
					dumpAPISuccess();

					dumpCheckpoint(130);
  				}
			}
		 	dumpCheckpoint(19);
		}
		catch(Exception e){
		    Log.printToolError(7, "removeDataMappingElementThruWorkItem",  e);
		}
	}

	/**
	 * <em>Description:</em>
	 * Mapping data items to a sub-process node; does nothing.
	 */
	public void mapDataToSubProcess(String nodeName, Vector parentDataItem, Vector childDataItem, Vector typeList)
	{
	}

	/**
	* <em>Description:</em>
	* This function creates a sub process through the work item and, if a data
	* set file is given, enacts it.
	* <p>
	*
	* @param childPlanName the name of the sub plan
	* @param parentDataItem the parent's data item names
	* @param childDataItem the child's data item names
	* @param typeList the mapping types (IN, OUT, INOUT)
	* @param dataSetFile the data set file for the sub process
	* @param thru_long whether the sub plan id is passed to startSubProcess
	*/
	public void createSubProcessThruWorkitem(String childPlanName, Vector parentDataItem, Vector childDataItem,
								  Vector typeList, String dataSetFile, boolean thru_long) {

		int filter = 9;
		Plan obtainedPlan = null;


		long subProcessId = 0;
		long subProcessId2 = 0;

		try{

			dumpCheckpoint(131);
			Object[] planList = getPlanList(filter);

			dumpAPIName(80);
			for ( int i=0 ; i<planList.length ; i++) {
				// This overwrites the plan field set by createProcess. A later
				// validatePlanProperties therefore compares against the sub plan, or against the
				// last listed plan if none matched.
				plan = (Plan)planList[i];
				if ( plan.getName().equals(childPlanName))
				 {
				  dumpAPISuccess();

				  dumpAPIName(188);
				  obtainedPlan = WFObjectFactory.getPlan(plan.getId(), _wfSession);
				  dumpAPISuccess();
				  break;
				 }
			}

			// Unlike createProcess, a missing plan logs error 28 and returns without ending the
			// enactment.
			if(obtainedPlan==null){
				dumpToolError(28);
				return;
			}

			dumpCheckpoint(132, obtainedPlan.getName());

			dumpAPIName(240);
			currentWorkItem.setSubPlanId(obtainedPlan.getId());
			dumpAPISuccess();

			dumpAPIName(233);
			dumpCheckpoint(133, currentWorkItem.getSubPlanId());
			dumpAPISuccess();

			for(int i = 0; i < parentDataItem.size(); i++) {
				// Mapping types are case-sensitive: IN 1, OUT 2, INOUT 3. Anything else logs error
				// 29 and skips that entry. childDataItem and typeList are indexed by the positions
				// in parentDataItem.
				if(((String)typeList.elementAt(i)).equals("IN")) {
					dumpAPIName(204);
				currentWorkItem.addDataMappingElement((String)parentDataItem.elementAt(i),
				  (String)childDataItem.elementAt(i), 1);
					dumpAPISuccess();
				}
				else if(((String)typeList.elementAt(i)).equals("OUT")) {
					dumpAPIName(204);
				currentWorkItem.addDataMappingElement((String)parentDataItem.elementAt(i),
				 (String)childDataItem.elementAt(i), 2);
					dumpAPISuccess();
				}
				else if(((String)typeList.elementAt(i)).equals("INOUT")) {
					dumpAPIName(204);
				currentWorkItem.addDataMappingElement((String)parentDataItem.elementAt(i),
				 (String)childDataItem.elementAt(i), 3);
					dumpAPISuccess();
				}
				else {
				   	dumpToolError(29);
				}
				dumpCheckpoint(19);
			}

			if(thru_long) {
				dumpAPIName(256);
				// thru_long only chooses which startSubProcess overload runs; both use the sub
				// plan set above.
				currentWorkItem.startSubProcess(currentWorkItem.getSubPlanId());
				dumpAPISuccess();
			}
			else {
				dumpAPIName(241);
				currentWorkItem.startSubProcess();
				dumpAPISuccess();
			}

			// wait until the sub process has been created
			dumpAPIName(234);
			// This polls every 0.1 minute (6000 ms) until the id is no longer -1. There is no
			// upper bound on the number of polls.
			while ( ( subProcessId = currentWorkItem.getSubProcessId()) == -1 ) {
				waitSecond(".1");
			}
			dumpAPISuccess();

			dumpCheckpoint(134, subProcessId);

			if (dataSetFile != null) {
				// The sub process is enacted in this thread through run1, so this call returns
				// only after that enactment finishes.
				ProcessEnactor processEnactor = new ProcessEnactor(dataSetFile, false, _serverHost, subProcessId, childPlanName);
                processEnactor.run1();
			}
		}
		catch(Exception e){
			dumpToolError(7, "createSubProcessThruWorkitem",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function waits for the sub process or chained process of the given
	* node and enacts it with a new process enactor. A sub process is enacted
	* in the current thread, a chained process in a new thread.
 	* <p>
 	*
 	* @param nodeName the name of the sub process or chained process node
	* @param dataSetFile the data set file for the new process enactor
	*/
	public void enactSubProcess(String nodeName, String dataSetFile) {
		String planName = "";
		long subProcessId = 0;
		NodeInstance testNodeInstance=null;

		try{
		    NodeInstance n = retriveNodeInstance(nodeName);
		    // A node name not in the process makes n null, and this line throws. The wait itself
		    // is bounded by ProcessEnvironment.TimeOut.
		    _processEnactorMutex.waitForEvent(ProcessEnvironment.TimeOut, n.getNodeInstanceId());

			ProcessInstance pi = null;
            dumpAPIName(189);
            // The process instance is fetched again by the id stored in createProcess, and its
            // node instances are read after the wait.
            pi=WFObjectFactory.getProcessInstance(processInstanceId, _wfSession);
		    dumpAPISuccess();

			SubProcessNodeInstance sni = null;
			ChainedProcessNodeInstance cni = null;

			dumpAPIName(109);
			NodeInstance[] ni;
			ni = pi.getNodeInstances();
			dumpAPISuccess();

			for(int i=0; i<ni.length; i++) {
   				if(ni[i].getName().equals(nodeName) ) {
					testNodeInstance=ni[i];
					break;
				}
			}
			if(testNodeInstance == null) {
				dumpToolError(10, nodeName);
				return;
			}

			if(testNodeInstance.getType() == Node.TYPE_SUB_PROCESS) {
				sni = (SubProcessNodeInstance)testNodeInstance;

				dumpAPIName(156);
				long pid = sni.getProcessInstanceId();
				dumpAPISuccess();

				if(processInstance.getId() == sni.getProcessInstanceId()) {
					dumpSuccess(135, ""+pid);
					counterPass++;
				}
  				else {
					dumpFailure(135, ""+pid);
					counterFail++;
				}

				dumpAPIName(158);
				// The typed and the generic sub process ids are each polled every 6000 ms until
				// they are set. Equal ids count as a pass, and the same checkpoint is printed
				// either way.
				while ( ( subProcessId = sni.getSubProcessId()) == -1 ) {
					waitSecond(".1");
				}
				dumpAPISuccess();

				dumpAPIName(69);
				long nodeSubProcessId;
				while ( ( nodeSubProcessId = testNodeInstance.getSubProcessId()) == -1 ) {
					waitSecond(".1");
				}
				dumpAPISuccess();

				if ( subProcessId == nodeSubProcessId )
				{
					counterPass++;
					dumpCheckpoint(134, subProcessId);
				} else {
					counterFail++;
					dumpCheckpoint(134, subProcessId);
				}


				dumpAPIName(159);
				ProcessInstance subProcess = sni.getSubProcessInstance();
				dumpAPISuccess();

				dumpAPIName(245);
				ProcessInstance nodeSubProcess = testNodeInstance.getSubProcessInstance();
				dumpAPISuccess();

				subProcess.getId();
				nodeSubProcess.getId();

				// enact the started sub process with its own process enactor
				ProcessEnactor processEnactor = new ProcessEnactor(dataSetFile, false, _serverHost, subProcessId, planName, null, _finalLogFile, _initFileName);

 				// run1 enacts the sub process in this thread, unlike the chained branch below,
 				// which starts a new thread.
 				processEnactor.run1();

			}
   			else if( testNodeInstance.getType() == Node.TYPE_CHAINED_PROCESS) {
				cni = (ChainedProcessNodeInstance)testNodeInstance;

				dumpAPIName(35);
  				long pid = cni.getProcessInstanceId();
				dumpAPISuccess();

				dumpAPIName(35);
				if(processInstance.getId() == cni.getProcessInstanceId()) {
					dumpAPISuccess();
					dumpSuccess(136, ""+pid );
					counterPass++;
				}
  				else {
					dumpFailure(136, ""+pid);
					counterFail++;
				}
				dumpAPIName(33);
				subProcessId = -1;
				// The chained process id is polled in the same 6000 ms steps, with no bound, until
				// it is no longer -1.
				while ( ( subProcessId = cni.getChainedProcessId()) == -1 ) {
					waitSecond(".1");
				}
				dumpAPISuccess();

                dumpAPIName(244);
				ProcessInstance chainedProcess = cni.getChainedProcessInstance();
				dumpAPISuccess();

                long getChainId = chainedProcess.getId();
		 		dumpCheckpoint( 164, getChainId);

 			    ProcessEnactor processEnactor = new ProcessEnactor(dataSetFile, false, _serverHost, subProcessId, planName, null, _finalLogFile, _initFileName);

   				// Spawn a new thread in order to enact the chained process (in parallel)
  				Thread processEnactorThread = new Thread(processEnactor);
  				// Only the last spawned thread is kept, and logOut joins that one.
  				_childProcess = processEnactorThread;
  				processEnactorThread.start();

			}

		}
		catch(WFInternalException wfie) {
			Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "enactSubProcess",  e);
		}
	}

	/**
	* <em>Description:</em>
	* This function sets processInstance to the process instance with the given id
	* and registers a process instance listener on it.
	* <p>
 	*
 	* @param processInstanceId processInstanceId of the process instance
	*/
	public void setProcessToEnact(long processInstanceId) {
		try {
			dumpAPIName(189);
			// Once processInstance is set, any later createProcess does nothing. The parameter
			// hides the field of the same name, so the processInstanceId field is assigned
			// explicitly.
			processInstance = WFObjectFactory.getProcessInstance(processInstanceId, _wfSession);
			this.processInstanceId = processInstanceId;
			dumpAPISuccess();

			// A fresh mutex and listener replace any earlier ones. Later waits use only this new
			// mutex.
			_processEnactorMutex = new ProcessEnactorMutex(Log);
			_processEnactorListener = new ProcessEnactorListener(_processEnactorMutex);
			processInstance.addProcessInstanceListener(_processEnactorListener);

	    }

		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
      }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
      }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
      }
		catch(Exception e) {
			dumpToolError( 7, "setProcessToEnact", e );
		}

	}

	/**
	* <em>Description:</em>
	* This function will create an arrow instance between two node instances.
	* <p>
	*
 	* @param arrowName the name of the arrow
 	* @param sourceNode the source node of the arrow
 	* @param targetNode the target node of the arrow
	*/
  public void addArrowInstance(String arrowName, String sourceNode, String targetNode) {
  	NodeInstance sourceNodeInstance = null;
	NodeInstance targetNodeInstance = null;
	ArrowInstance testArrowInstance = null;
	ArrowInstance[] ai = null;

  	try{
  		dumpAPIName(105);
  		ai = processInstance.getMemberArrowInstances();
  		dumpAPISuccess();

			  for(int i=0; i<ai.length; i++){
				dumpAPIName(18);
				String name = ai[i].getName();
				dumpAPISuccess();
				// Arrow names match ignoring case, and the last match wins.
				if(arrowName.equalsIgnoreCase(name)){
					testArrowInstance=ai[i];
				}
       }
	     if(testArrowInstance != null){
					dumpToolError(23);
	        return;
	     }
	     sourceNodeInstance = retriveNodeInstance(sourceNode);
	     targetNodeInstance = retriveNodeInstance(targetNode);
	     if(targetNodeInstance == null | sourceNodeInstance == null){
	       dumpToolError(24);
	     }
	     dumpAPIName(82);
	     processInstance.addArrowInstance(arrowName, 0, sourceNodeInstance,
	 	   targetNodeInstance);
	     dumpAPISuccess();

	  	 dumpCheckpoint(106, arrowName, sourceNode, targetNode);

	     dumpCheckpoint(19);
	 	}

		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(ModelException me) {
              Log.printIFlowError(me);
        }
		catch(Exception e) {
             dumpToolError(7, "addArrowInstance", e);
        }
}

	/**
	* <em>Description:</em>
	* This function removes an arrow instance between two nodes.
	* <p>
 	*
 	* @param arrowName the name of the arrow instance
	*/
  public void removeArrowInstance(String arrowName){
  		ArrowInstance testArrowInstance = null;
  		ArrowInstance[] ai = null;
  		long aiId=0;

  		try{
  			dumpAPIName(105);
  			ai = processInstance.getMemberArrowInstances();
  			dumpAPISuccess();

  			for(int i=0; i<ai.length;i++){
  				dumpAPIName(18);
  				String name = ai[i].getName();
  				dumpAPISuccess();

  				if(arrowName.equalsIgnoreCase(name)){
  					testArrowInstance=ai[i];
  				}
         }
  		   if(testArrowInstance == null){
  			dumpToolError(25);
  			return;
  		   }
  		   dumpAPIName(17);
  		   aiId = testArrowInstance.getArrowInstanceId();
  		   dumpAPISuccess();

   		   dumpAPIName(128);
   		   processInstance.removeArrowInstance(aiId);
  		   dumpAPISuccess();

  		   dumpCheckpoint(107, arrowName);
  		   dumpCheckpoint(19);
  		}

		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(ModelException me) {
              Log.printIFlowError(me);
        }
		catch(Exception e) {
  			dumpToolError(7, "removeArrowInstance", e);
  		}
  }

	/**
	* <em>Description:</em>
	* This function sets the source node instance of a certain arrow instance
	* to a certain new source node instance.
	* <p>
 	*
 	* @param arrowName the name of the arrow instance
 	* @param nodeName the new source node name
	*/
   public void setArrowSourceNodeInstance(String arrowName, String nodeName) {
       ArrowInstance testArrowInstance = null;
       NodeInstance testNodeInstance = null;

        try {
            dumpAPIName(105);
            ArrowInstance[] ai = processInstance.getMemberArrowInstances();
            dumpAPISuccess();

            for(int i=0; i<ai.length; i++) {
                // Unlike addArrowInstance, the name match here is exact; the last match wins.
                if(ai[i].getName().equals(arrowName)) {
                    testArrowInstance=ai[i];
                }
            }

            if(testArrowInstance == null) {
							  dumpToolError(26);
								return;
            }

            testNodeInstance = retriveNodeInstance(nodeName);

            if(testNodeInstance == null) {
                dumpToolError(10, nodeName);
                return;
            }

            dumpAPIName(26);
            testArrowInstance.setSourceNodeInstance(testNodeInstance);
            dumpAPISuccess();

            dumpCheckpoint(108, arrowName, nodeName);
            dumpCheckpoint(19);
        }

		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
            dumpToolError(7, "setArrowSourceNodeInstance",e);
        }
    }

	/**
	* <em>Description:</em>
	* This function changes the arrows target node instance to a certain one.
	* <p>
 	*
 	* @param arrowName the name of the arrow instance
 	* @param nodeName the new target node name
	*/
   public void setArrowTargetNodeInstance(String arrowName, String nodeName) {
    ArrowInstance testArrowInstance = null;
    NodeInstance testNodeInstance = null;

    try {
	      dumpAPIName(105);
	      ArrowInstance[] ai = processInstance.getMemberArrowInstances();
	      dumpAPISuccess();

	      for(int i=0; i<ai.length; i++) {
	         dumpAPIName(18);
	         String name = ai[i].getName();
	   	     dumpAPISuccess();

	   	     if(name.equals(arrowName)) {
	   	   	   testArrowInstance=ai[i];
	   	     }
	     }

	     if(testArrowInstance == null) {
           dumpToolError(26);
	  		   return;
	     }

	     testNodeInstance = retriveNodeInstance(nodeName);

	     if(testNodeInstance == null){
	        dumpToolError(10, nodeName);
          return;
	     }

   	     dumpAPIName(27);
	   	   testArrowInstance.setTargetNodeInstance(testNodeInstance);
	   	    dumpAPISuccess();

   	     dumpCheckpoint(109, arrowName, nodeName);
         dumpCheckpoint(19);
      }

		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
          dumpToolError(7, "setArrowTargetNodeInstance",e);
      }
   }

	/**
	* <em>Description:</em>
	* This function prints the array of arrows passed to it.
	* <p>
 	*
 	* @param ai the array of ArrowInstances
	*/
	public void printArrows(ArrowInstance[] ai){
		for(int i=0; i<ai.length; i++) {
			dumpAPIName(18);
			String aName =  ai[i].getName();
			dumpAPISuccess();

			dumpAPIName(17);
			long aid =  ai[i].getArrowInstanceId();
			dumpAPISuccess();

	        dumpCheckpoint(137, aName, aid);
		}
	}

	/**
	* <em>Description:</em>
	* This function validates an arrow instance of the process instance, and
	* optionally deactivates it.
	* <p>
 	*
 	* @param arrowName the name of the arrow instance
 	* @param sourceNode the source node of the arrow instance
	* @param targetNode the target node of the arrow instance
	* @param state the expected state of the arrow instance
	* @param action "DEACTIVATE" or "DEACTIVATE_THRU_PROCESS"
	*/

  public void validateArrowInstance(String arrowName, String sourceNode, String targetNode,
		  String state, String action) {
    ArrowInstance testArrowInstance = null;
    NodeInstance testNodeInstance = null;
    // Each index is the arrow state value compared with getState below, from 0 for
    // "STATE_INITIALIZED" to 6 for "STATE_ABORTED".
    String[] possibleStates = new String[] {"STATE_INITIALIZED", "STATE_READY", "STATE_DISABLED",
    "STATE_RUNNING", "STATE_CLOSED", "STATE_COMPLETED", "STATE_ABORTED"};
    long aiid=0;
    int stateRetrived = 0;
    int stateFound = -1;
    ArrowInstance s = null;

    try
    {
      dumpAPIName(93);
      ArrowInstance[] ai = processInstance.getArrowInstances();
      dumpAPISuccess();

      for(int i=0; i<ai.length;i++){
   	   dumpAPIName(18);
   	   String name = ai[i].getName();
   	   dumpAPISuccess();

	   if(name.equals(arrowName)){
	     aiid = ai[i].getArrowInstanceId();
	     s=ai[i];
      }
     }
     // An arrow id of 0 is treated the same as no arrow found.
     if(aiid == 0){
       dumpToolError(26);
       return;
     }
     dumpAPIName(92);
     testArrowInstance = processInstance.getArrowInstance(aiid);
     dumpAPISuccess();

     // The arrow fetched by id is compared with the one found by name.
     if(testArrowInstance.equals(s)){
       dumpSuccess(110);
   	   counterPass++;
     }
     else{
       dumpFailure(110);
   	   counterFail++;
     }

     dumpAPIName(17);
     if(testArrowInstance.getArrowInstanceId()== aiid){
       dumpSuccess(111);
       counterPass++;
     }
     else{
       dumpFailure(111);
  	   counterFail++;
     }
     dumpAPISuccess();

     if(sourceNode != null){
       testNodeInstance = retriveNodeInstance(sourceNode);
       if(testNodeInstance == null){
    	 dumpToolError(10, sourceNode);
    	 return;
	   }

   	   dumpAPIName(21);
   	   long nid = testArrowInstance.getSourceNodeInstanceId();
   	   dumpAPISuccess();

   	   dumpAPIName(20);
   	   if(testArrowInstance.getSourceNodeInstance().getNodeInstanceId() == nid){
     	   dumpSuccess(112, arrowName, nid, sourceNode);
     	   counterPass++;
   	   }
   	   else{
    	   dumpFailure(112, arrowName, nid, sourceNode);
    	   counterFail++;
   	   }
       dumpAPISuccess();
      }
     if(targetNode != null){
       testNodeInstance = retriveNodeInstance(targetNode);

       if(testNodeInstance == null){
         dumpToolError(10, targetNode);
         return;
       }

       dumpAPIName(24);
   	 long nid = testArrowInstance.getTargetNodeInstanceId();
   	 dumpAPISuccess();

   	 dumpAPIName(23);
   	 if(testArrowInstance.getTargetNodeInstance().getNodeInstanceId() == nid){
       dumpSuccess(166, arrowName, nid, targetNode);
       counterPass++;
     }
     else{
       dumpFailure(113, arrowName, nid, targetNode);
       counterFail++;
     }
     dumpAPISuccess();
   }

   dumpAPIName(25);
   if(testArrowInstance.isActive())
     dumpCheckpoint(114);
   else
     dumpCheckpoint(115);
   dumpAPISuccess();

   dumpAPIName(16);
   // Comparing the arrow with itself exercises equals and is expected always to pass.
   if(testArrowInstance.equals(testArrowInstance)){
     dumpSuccess(116);
  	 counterPass++;
   }
   else{
     dumpFailure(116);
  	 counterFail++;
   }
   dumpAPISuccess();

   dumpAPIName(19);
   // The arrow must belong to the current process instance.
   if(testArrowInstance.getProcessInstanceId() == processInstance.getId()){
     dumpSuccess(117);
   	 counterPass++;
   }
   else{
     dumpFailure(117);
     counterFail++;
   }
  dumpAPISuccess();

		 if(state != null){
		    dumpAPIName(22);
			stateRetrived = testArrowInstance.getState();
   		    dumpAPISuccess();
			for(int j=0; j<possibleStates.length; j++){
			  if(possibleStates[j].equals(state)){
			    stateFound = j;
				break;
			  }
			}
			if(stateFound == -1){
              dumpToolError(20);
			}
			else if(stateFound == stateRetrived){
			  dumpSuccess(113, state);
			  counterPass++;
			}
			else{
			  dumpFailure(113, state);
			  counterFail++;
			}
		  }

   	     if(action != null){
        	// Actions are case-sensitive. Any other non-null value does nothing.
        	if(action.equals("DEACTIVATE")){
        		dumpAPIName(15);
        		testArrowInstance.deactivate();
        		dumpAPISuccess();
        	}
        	else if(action.equals("DEACTIVATE_THRU_PROCESS")){
        		dumpAPIName(249);
        		processInstance.deactivateArrowInstance(testArrowInstance);
        		dumpAPISuccess();
        	}
          }

   dumpCheckpoint(19);
   }

		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(ModelException me) {
              Log.printIFlowError(me);
        }
 		catch(Exception e) {
           dumpToolError(7, "validateArrowInstance", e);
      }
  }

	/**
	 * <em>Description:</em>
	 * This function starts the editing of the process instance.
	 */
	public void StartEdit(){
		 try {
                dumpAPIName(144);
				processInstance.startEdit();
				dumpAPISuccess();

		        dumpCheckpoint(121);
		 }
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
        catch(Exception ex) {
            Log.printToolError(7, "StartEdit", ex);
        }
	}

	/**
	 * <em>Description:</em>
	 * This function commits the editing made to the process instance.
	 */
	public void CommitEdit()
	{
		 try {
                dumpAPIName(90);
                processInstance.commitEdit();
                dumpAPISuccess();

                dumpCheckpoint(122);
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
  		catch(Exception ex) {
            Log.printToolError(7, "CommitEdit", ex);
        }
	}


	/**
	 * <em>Description:</em>
	 * This function starts an editing of data and structure of a process
	 * instance. If a node instance has just been activated, it first waits
	 * until that node leaves the initial state.
	 */
	public void StartStructuralEdit(){
 		try
 		{
            // After an activation the node may still be in state 0. Its next event is awaited
            // before the structural edit starts. The flag is then cleared so later edits do not
            // wait.
            if (activateNodeInstance){
                if(currentNodeInstance.getState() == NodeInstance.STATE_INITIAL){
                    currentNodeInstance = _processEnactorMutex.waitForEvent(ProcessEnvironment.TimeOut,
                            currentNodeInstance.getNodeInstanceId());
                }
                activateNodeInstance = false;
            }

                dumpAPIName(145);
				processInstance.startStructuralEdit();
				dumpAPISuccess();

		        dumpCheckpoint(123);
  		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
        catch(Exception ex) {
            Log.printToolError(7, "StartStructuralEdit", ex);
        }
 	}

	/**
	* <em>Description:</em>
	* This function commits a structural editing made to the process instance.
	*/
	public void CommitStructuralEdit()
	{
			try
			{
	 		        dumpAPIName(91);
				processInstance.commitStructuralEdit();
	 			dumpAPISuccess();

	 		        dumpCheckpoint(124);
				_processEnactorMutex.closeOldEvents();
			}
			catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
			catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
			catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
            catch(Exception ex) {
                Log.printToolError(7, "CommitStructuralEdit", ex);
            }
	}

	/**
	 * <em>Description:</em>
	 * This function cancels the Structural editing of the process instance.
	 */
	public void CancelStructuralEdit(){
		      try
		      {
		        dumpAPIName(89);
		        processInstance.cancelStructuralEdit();
		        dumpAPISuccess();

		        dumpCheckpoint(125);
		        _processEnactorMutex.closeOldEvents();
		      }
			catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
			catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
			catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
            catch(Exception ex) {
                Log.printToolError(7, "CancelStructuralEdit", ex);
            }

	}


	/**
	* <em>Description:</em>
	* This function will get the list of workflow objects selected by the given filter.
	* <p>
	*
	* @param filter the filter for the list
	*/

 	public Object[] getPlanList(int filter){
		try {
            dumpAPIName(192);
            _wfObjectList = WFObjectFactory.getWFObjectList(_wfSession);
            dumpAPISuccess();

            dumpAPIName(196);
            _wfObjectList.openList(filter);
			dumpAPISuccess();

            dumpAPIName(195);
			Object[] pList = _wfObjectList.getAllObjects();
			dumpAPISuccess();

			Plan p = null;

			for ( int i=0 ; i<pList.length-1 ; i++)
			{
				p = (Plan)pList[i];
			}
			return pList;
		}
		catch(WFInternalException wfie) {
              Log.printIFlowError(wfie);
        }
		catch(ModelInternalException mie) {
              Log.printIFlowError(mie);
        }
		catch(WFServerException wfse) {
              Log.printIFlowError(wfse);
        }
		catch(Exception e) {
			dumpToolError(7, "getPlanList",  e);
		}
		// Null is returned only after one of the listed calls failed and was logged.
		return null;
	}

	/**
	* <em>Description:</em>
	* This function will make the thread that calls it
	* sleep for the given number of minutes.
	* <p>
	*
	* @param time the time in minutes that the thread will sleep.
	*/

	public void waitSecond(String time){
		// The argument is in minutes despite the method name. ".1" gives 0.1 × 60 × 1000 = 6000
		// ms. A non-numeric string throws NumberFormatException here, before the try, so it
		// reaches the caller.
		float timeInMins = Float.valueOf(time).floatValue()*60*1000;
		long timeInMilliSecs = (long)timeInMins;
		try{
            dumpCheckpoint(161, time);
			// An interrupt ends the sleep early and is swallowed, so the caller cannot tell a full
			// wait from a shortened one.
			Thread.sleep(timeInMilliSecs);
		}
		catch(Exception e){
		}
	}


	/**
	* <em>Description:</em>
	* This function will retrieve a NodeInstance depending on the given node name.
	* <p>
	*
	* @param nodeName the node name
	*/

	public NodeInstance retriveNodeInstance(String nodeName) {

		try {
			dumpAPIName(109);
			NodeInstance[] ni = processInstance.getNodeInstances();
			dumpAPISuccess();

			for(int i=0; i<ni.length; i++) {
				// Names match after both sides are trimmed, and the first match is returned. A
				// lookup error is logged and also returns null, so callers cannot tell it from a
				// missing node.
				if(ni[i].getName().trim().equals(nodeName.trim())) {
					return ni[i];
				}
			}
		}
  		catch(Exception e) {
			dumpToolError(7, "retriveNodeInstance", e);
		}
		return null;

	}



	/*
	 *------------------------------------------------------------------------
	 * Section: Perform Regular Messages
	 *-----------------------------------------------------------------------
	 */

 	/**
	 * <em>Description:</em>
	 * Prints a validation success message.
	 * <p>
     * @param msgNo - message number
	 */
	private void dumpSuccess( int msgNo ) {
		Log.printValidateSuccess( msgNo );
	}
	/**
	 * <em>Description:</em>
	 * Prints a validation success message with one string argument.
	 * <p>
     * @param msgNo - message number
     * @param arg the passed string argument
	 */
	private void dumpSuccess( int msgNo, String arg ) {
		Log.printValidateSuccess( msgNo, arg  );
	}

	/**
	 * <em>Description:</em>
	 * Prints a validation success message with the given arguments.
	 */
	private void dumpSuccess( int msgNo, String arg1, long arg2) {
		Log.printValidateSuccess( msgNo, arg1, arg2);
	}

	/**
	 * <em>Description:</em>
	 * Prints a validation success message with the given arguments.
	 */
	private void dumpSuccess( int msgNo, String arg1, String arg2) {
		Log.printValidateSuccess( msgNo, arg1, arg2);
	}

	/**
	 * <em>Description:</em>
	 * Prints a validation success message with the given arguments.
	 */
	private void dumpSuccess( int msgNo, String arg1, String arg2, long arg3) {
		Log.printValidateSuccess( msgNo, arg1, arg2, arg3);
	}

	/**
	 * <em>Description:</em>
	 * Prints a validation success message with the given arguments.
	 */
	private void dumpSuccess( int msgNo, String arg1, long arg2, String arg3) {
		Log.printValidateSuccess( msgNo, arg1, arg2, arg3);
	}

	/**
	 * <em>Description:</em>
	 * Prints a validation success message with the given arguments.
	 */
	private void dumpSuccess( int msgNo, long arg1, String arg2, String arg3) {
		Log.printValidateSuccess( msgNo, arg1, arg2, arg3);
	}

	/**
	 * <em>Description:</em>
	 * Prints a validation success message with the given arguments.
	 */
	private void dumpSuccess( int msgNo, String arg1, String arg2, String arg3) {
		Log.printValidateSuccess( msgNo, arg1, arg2, arg3);
	}

	/**
	 * <em>Description:</em>
	 * Prints a validation failure message.
	 * <p>
     * @param msgNo - message number
	 */
	private void dumpFailure( int msgNo ) {
		Log.printValidateFailure( msgNo );
	}

	/**
	 * Prints a validation failure message with one string argument.
	 */
	private void dumpFailure( int msgNo, String arg )
	{
		Log.printValidateFailure( msgNo, arg );
	}

	/**
	 * Prints a validation failure message with the given arguments.
	 */
	private void dumpFailure( int msgNo, String arg1, String arg2 )
	{
		Log.printValidateFailure( msgNo, arg1, arg2);
	}

	/**
	 * Prints a validation failure message with the given arguments.
	 */
	private void dumpFailure( int msgNo, String arg1, long arg2 )
	{
		Log.printValidateFailure( msgNo, arg1, arg2);
	}

	/**
	 * Prints a validation failure message with the given arguments.
	 */
	private void dumpFailure( int msgNo, String arg1, String arg2, long arg3 )
	{
		Log.printValidateFailure( msgNo, arg1, arg2, arg3);
	}

	/**
	 * Prints a validation failure message with the given arguments.
	 */
	private void dumpFailure( int msgNo, String arg1, long arg2, String arg3 )
	{
		Log.printValidateFailure( msgNo, arg1, arg2, arg3);
	}

	/**
	 * Prints a validation failure message with the given arguments.
	 */
	private void dumpFailure( int msgNo, String arg1, String arg2, String arg3 )
	{
		Log.printValidateFailure( msgNo, arg1, arg2, arg3);
	}

	/*
	 *------------------------------------------------------------------------
	 * Section: Perform API Messages
	 *-----------------------------------------------------------------------
	 */
	/**
	 * <em>Description:</em>
	 * Prints the success of the last called API.
	 */
	private void dumpAPISuccess( ) {
		Log.printIFlowSuccess();
	}
	/**
	 * <em>Description:</em>
	 * Prints the name of the called API.
	 * <p>
     * @param apiNumber - The API number
     */
	private void dumpAPIName( int apiNumber ) {
		Log.iflowAPI(apiNumber);
	}

	/*
	 *------------------------------------------------------------------------
	 * Section: Perform Checkpoint Messages
	 *-----------------------------------------------------------------------
	 */
 	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message.
     * <p>
     * @param msgNo is message number
	 */
	private void dumpCheckpoint( int msgNo ) {
		Log.printCheckPoint( msgNo );
	}
	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with an int argument.
	 */
	private void dumpCheckpoint( int msgNo, int arg ) {
		Log.printCheckPoint( msgNo, arg );
	}
	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with a long argument.
	 */
	private void dumpCheckpoint( int msgNo, long arg ) {
		Log.printCheckPoint( msgNo, arg );
	}

	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with a string argument.
	 */
	private void dumpCheckpoint( int msgNo, String arg ) {
		Log.printCheckPoint( msgNo, arg );
	}

	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with the given arguments.
	 */
	private void dumpCheckpoint( int msgNo, long arg1, long arg2)
	{
		Log.printCheckPoint( msgNo, arg1, arg2);
	}

	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with the given arguments.
	 */
	private void dumpCheckpoint(int msgNo, String arg1,long arg2) {
		Log.printCheckPoint( msgNo, arg1, arg2);
	}

	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with the given arguments.
	 */
	private void dumpCheckpoint(int msgNo, long arg1, String arg2) {
		Log.printCheckPoint( msgNo, arg1, arg2);
	}

	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with the given arguments.
	 */
	private void dumpCheckpoint(int msgNo, String arg1, String arg2) {
		Log.printCheckPoint( msgNo, arg1, arg2);
	}

	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with the given arguments.
	 */
	private void dumpCheckpoint(int msgNo, String arg1, String arg2, String arg3) {
		Log.printCheckPoint( msgNo, arg1, arg2, arg3);
	}

	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with the given arguments.
	 */
	private void dumpCheckpoint(int msgNo, String arg1, String arg2, long arg3) {
		Log.printCheckPoint( msgNo, arg1, arg2, arg3);
	}

	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with the given arguments.
	 */
	private void dumpCheckpoint(int msgNo, Object arg1,String arg2, long arg3) {
		Log.printCheckPoint( msgNo, arg1, arg2, arg3);
	}

	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with the given arguments.
	 */
	private void dumpCheckpoint( int msgNo, String arg1, String arg2, String arg3, String arg4) {
		Log.printCheckPoint( msgNo, arg1, arg2, arg3, arg4);
	}
	/**
	 * <em>Description:</em>
	 * Prints a checkpoint message with the given arguments.
	 */
	private void dumpCheckpoint( int msgNo, String arg1, String arg2, String arg3, long arg4) {
		Log.printCheckPoint( msgNo, arg1, arg2, arg3, arg4);
	}

	/*
	 *------------------------------------------------------------------------
	 * Section: Perform Tool Error Messages
	 *-----------------------------------------------------------------------
	 */
	/**
	 * <em>Description:</em>
	 * Prints a tool error message.
	 * <p>
     * @param msgNo is message number
	 */
	private void dumpToolError( int msgNo ) {
		Log.printToolError( msgNo );
	}

	/**
	 * Prints a tool error message with a string argument.
	 */
	 void dumpToolError( int msgNo, String arg ) {
		Log.printToolError( msgNo, arg );
	}
	/**
	 * Prints a tool error message with a string argument and the cause.
	 */
	 void dumpToolError( int msgNo, String arg, Throwable e ) {
		Log.printToolError( msgNo, arg, e );
	}

    public void objectRemoved(Object object) {
    }

    public void objectAdded(Object object) {
    }

    public void objectModified(Object object) {
    }

	/**
	 * <em>Description:</em>
	 * Exits from the enactor process by throwing an exception.
	 * <p>
	 */
    public void exitProcessEnactor(boolean result) throws Exception {
		if (!result)
		    dumpCheckpoint(24);
		else
		    dumpCheckpoint(25);

		dumpCheckpoint(4);
		// The exception ends enactment only where a caller rethrows it, as createProcess and
		// setCurrentWorkitem do. Methods that catch Exception without rethrowing log it and carry
		// on.
		throw new Exception("Exiting Process Enactment due to fatal Error");
	}


	/**
	*  A String containing the name of the Final Report.
	*/
	private String _finalLogFile;

    /**
    * the name of Initialisation File.
    */
    private static String _initFileName;

	/**
	* An object that waits on a certain node's events.
	*/
	private ProcessEnactorMutex _processEnactorMutex;

	/**
	*  A listener object that listens for node state change in a certain process.
	*/
    private ProcessEnactorListener _processEnactorListener;

    /**
    *  A thread to run the new process enactor in it.
    */
    private Thread _childProcess;

	private String _logFileName;

	/**
	 * This must be called before initialize, which passes the name to the log.
	 */
	public void setFinalLogFile (String finalLogFile) {
		_finalLogFile = finalLogFile;
	}

	/**
	 * The field is static, so the value is shared by every instance in the JVM. getParameter reads
	 * it through getInitFile.
	 */
	public void setInitFileName(String fileName) {
		_initFileName = fileName;
	}

	/**
	 * The field is static as well. Otherwise only the login retry prompt overwrites it.
	 */
	public void setServerName(String serverName) {
	    _serverHost = serverName;
	}

	public String getInitFile() {
	    return _initFileName;
	}

}
