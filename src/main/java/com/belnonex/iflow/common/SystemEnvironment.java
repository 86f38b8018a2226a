/*
 * Loads the server's settings from a properties file into public static fields that the rest of
 * the server reads, building on the parsing helpers and shared fields of BaseSystemEnvironment.
 * Either constructor resolves the configuration directory and file path and then calls
 * loadProperties. That method reads the file through BpmProperties and lets the base class parse
 * its share. It then copies a few base values across, resolves parameters that have both a current
 * and an obsolete name, parses the remaining keys, decrypts stored passwords, and finally copies
 * selected values back into base fields. verifyIniFile separately checks the file for obsolete,
 * duplicated or unrecognized parameters and for a leftover old-style file, logging each problem as
 * a warning.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.utilities.TextEncrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * All fields declared here are static, so none of them travel with a serialized instance; the
 * configuration lives in the class, and each load reassigns the values that every caller sees.
 */
public final class SystemEnvironment extends BaseSystemEnvironment implements Serializable{
	public static String[] pubList = null;
	/**
	 * Indexed by transport number: index 0 is "none", TRANSPORT_RMI (1) gives "RMI",
	 * TRANSPORT_IIOP (2) gives "IIOP" and TRANSPORT_RMIIIOP (3) gives "RMI/IIOP", so the constants
	 * below must stay in step with this array's order.
	 */
	public static String[] transportTypes = new String[] {
													"none",
													"RMI",
													"IIOP",
													"RMI/IIOP"
												};

	private static Hashtable logHolder = new Hashtable();

	// Transport constants
	public static final int		TRANSPORT_RMI 		= 1;
	public static final int		TRANSPORT_IIOP 		= 2;
	public static final int		TRANSPORT_RMIIIOP 	= 3;
	
	//Default values
	private static final String DFLT_DebugLevel 								= "0";	
	/**
	 * Fallback texts passed to doParseString near the end of loadProperties when the
	 * AnalyticsServerPort, DirectoryImplClass or DDFrameWorkImplClass entries are absent.
	 */
	private static final String DFLT_AnalyticsServerPort 						= "49955";
	private static final String DFLT_DirectoryImplClass 						= "com.belnonex.iflow.diradapter.ntimpl.DirSessionImpl";
	private static final String DFLT_DDFrameWorkImplClass 						= "com.belnonex.iflow.ddframework.ntimpl.DdFrameworkImpl";
	
	
	// old iFlowserver ini file name
	protected static final String				 oldIniFileName 						= "twf.ini";
	
	// parameter keys in the properties file
	private static final String                  kDBADRIVER                            = "DBADriver";
	private static final String                  kDBALOGINNAME                         = "DBALoginName";
	private static final String                  kDBADRIVERURL                         = "DBADriverUrl";
	private static final String                  kDBADAPTERDEBUG                       = "DBAdapterDebug";
    private static final String                  kTWFDEBUGFILTER	                   = "DebugFilter";
    private static final String                  kTWFDBADAPTERNAME                     = "DBAdapterName";
    /**
     * Same text as kDDADAPTERNAME, so vTWFDDAdapterName and vDDAdapterName are both filled from
     * the one DDAdapterName entry; changing either constant separates them.
     */
    private static final String                  kTWFDDADAPTERNAME                     = "DDAdapterName";
    private static final String                  kTWFJSINTERPRETERNAME                 = "JSInterpreterName";
    private static final String                  kJSINTERPRETERLOGFILE				   = "JSInterpreterLogFile";
    private static final String                  kJSINTERPRETERDEBUG					= "JSInterpreterDebug";
    private static final String                  kDBALOGINPASSWORD                     = "DBALoginPassword";
    private static final String                  kDBANUMCONNECTION                     = "DBANumConnection";
    private static final String                  kDBAVERIFYCONNECTION                  = "DBAVerifyConnection";
    private static final String                  kTWFDBADAPTERHOST                     = "DBAdapterHost";
    private static final String                  kTWFDBADAPTERLOGFILE                  = "DBAdapterLogFile";
    private static final String                  kTWFDDADAPTERHOST                     = "DDAdapterHost";
    private static final String                  kTWFJSINTERPRETERHOST                 = "JSInterpreterHost";
    private static final String                  kDEBUG                                = "TWFServerDebug";    
    private static final String                  kTWFSERVERPROACTIVENOTIFICATION       = "TWFServerProactiveNotification";
    private static final String                  kTWFRECOVERY                          = "TWFRecovery";
    private static final String                  kDMSADAPTERNAME                       = "DMSAdapterName";
    private static final String                  kDDADAPTERERRORMESSAGEFILEPATH        = "DDAdapterErrorMessageFilePath";
    private static final String                  kDDADAPTERDEBUG		                   = "DDAdapterDebug";
    private static final String                  kDDADAPTERDEBUGFILE                   = "DDAdapterDebugFile";
    private static final String                  kRMIPORT                              = "RMIPort";
    private static final String                  kRMIEXPORT                            = "RMIExPort";
    private static final String                  kTEMPFILETIME                         = "TempFileTime";
    private static final String                  kLDAPuid                              = "LDAPuid";
    private static final String                  kLDAPcn                               = "LDAPcn";
    private static final String                  kTWFSERVERACCEPTREQUIRED              = "TWFServerAcceptRequired";
    private static final String                  kSeverDispatcherThreads               = "ServerDispatcherThreads";
    private static final String                  kServerClientSessionHeartBeat         = "ServerClientSessionHeartBeat";
    private static final String                  kServerLogFileRecycle                 = "ServerLogFileRecycle";
    private static final String                  kServerNotificationDispatcherThreads  = "ServerNotificationDispatcherThreads";
    private static final String                  kDDADAPTERNAME                        = "DDAdapterName";
    private static final String                  kDIRADAPTERNAME                       = "DirAdapterName";
    private static final String                  kDIRAdapterDebugFile                  = "DirAdapterDebugFile";
    public static final String                   kLDAPPeople                           = "LDAPPeople";
    public static final String                   kLDAPGroups                           = "LDAPGroups";
    private static final String                  kGroupFile                            = "GroupFile";
    private static final String                  kUserFile                             = "UserFile";
    private static final String                  kUserAndGroupFile                     = "UserAndGroupFile";
	private static final String                  kTWFServerNotificationAdapters        = "TWFServerNotificationAdapters";
	private static final String                  kTWFServerNotificationAdaptersHost    = "TWFServerNotificationAdaptersHost";
	private static final String                  kSMTPAdapterName                      = "SMTPAdapterName";
	private static final String                  kSMTPAdapterHost                      = "SMTPAdapterHost";
	private static final String                  kSMTPAdapterErrorMessageFilePath      = "SMTPAdapterErrorMessageFilePath";
	private static final String                  kSMTPAdapterDebug                     = "SMTPAdapterDebug";
	private static final String                  kSMTPAdapterDebugFile                 = "SMTPAdapterDebugFile";
	private static final String                  kSMTPPollingInterval                  = "SMTPPollingInterval";
    private static final String                  kSMSSMTPServerPort                    = "SMSSMTPServerPort";
	private static final String                  kSMSAdapterName                       = "SMSAdapterName";
	private static final String                  kSMSAdapterHost                       = "SMSAdapterHost";
	private static final String                  kSMSAdapterErrorMessageFilePath       = "SMSAdapterErrorMessageFilePath";
	private static final String                  kSMSAdapterDebug                      = "SMSAdapterDebug";
	private static final String                  kSMSAdapterDebugFile                  = "SMSAdapterDebugFile";
	private static final String					 kSMSConnectorHost					   = "SMSConnectorHost";	
	private static final String					 kSMSConnectorName					   = "SMSConnectorName";
	private static final String					 kSMSConnectorDebug					   = "SMSConnectorDebug";
	private static final String					 kSMSConnectorDebugFile				   = "SMSConnectorDebugFile";
	/**
	 * kScriptAdapterDebug and kScriptAdapterDebugFile hold the same texts as kJSINTERPRETERDEBUG
	 * and kJSINTERPRETERLOGFILE. As a result, vScriptAdapterDebug and vJSInterpreterDebug read one
	 * shared entry, and so do vScriptAdapterDebugFile and vJSInterpreterLogFile.
	 */
	private static final String					 kScriptAdapterDebug				   = "JSInterpreterDebug";
	private static final String					 kScriptAdapterDebugFile			   = "JSInterpreterLogFile";
	private static final String					 kServerGlobalNotificationDispatcherThreads  = "ServerGlobalNotificationDispatcherThreads";
	private static final String					 kDIRAdapterDebug					   = "DirAdapterDebug";
	private static final String					 kDMSAdapterDebug				       = "DMSAdapterDebug";	
	private static final String					 kDMSAdapterDebugFile				   = "DMSAdapterDebugFile";		
	private static final String					 kTWFServerStartMemorySize = "TWFServerStartMemorySize";
	private static final String					 kServerGarbageCollectionFrequency = "ServerGarbageCollectionFrequency";
	private static final String					 kTWFServerIORFilePath                 = "TWFServerIORFilePath";
	private static final String					 kAutoProcessArchive                   = "AutoProcessArchive";
	private static final String                  kServerHouseKeepingMemorySize         = "ServerHouseKeepingMemorySize";
	private static final String                  kServerMaxMemorySize                  = "ServerMaxMemorySize";
	private static final String                  kServerMaxProcessesPerUser            = "ServerMaxProcessesPerUser";
	private static final String                  kServerMemoryMonitoringFrequency      = "ServerMemoryMonitoringFrequency";
	private static final String                  kServerMemoryZoneSizes                = "ServerMemoryZoneSizes";
	private static final String                  kTWFTransportType                     = "TWFTransportType";
	private static final String                  kAgentDispatcherThreads               = "AgentDispatcherThreads";
	/**
	 * Key read into vMaxWaitSecForAdapters near the end of loadProperties.
	 */
	public static String kMaxWaitSecForAdapters                 = "MaxWaitSecForAdapters";

	// obsolete parameter keys, still read when the current key is absent
	private static final String kTWFAdminRole = "TWFAdminRole";
	/**
	 * Each obsolete key here has a current counterpart. setObsoleteProperties reads the obsolete
	 * key only when the current one is missing, and getVlidParamName maps it back to the current
	 * name for warnings. When adding a pair, update both methods and the obsoleteParms list in
	 * verifyIniFile.
	 */
	private static final String kTWFSERVERNAME = "TWFServerName";
	private static final String kTWFDEBUGLEVEL = "TWFDebugLevel";
	private static final String kTWFSERVERHOSTNAME = "TWFServerHostName";
	private static final String kTWFSERVERJSEXTCMDSFILE = "TWFServerJSExtCmdsFile";
	private static final String kTWFSERVERJSEXTCMDSCLASSES = "TWFServerJSExtCmdsClasses";
	private static final String kTWFSERVERGNEMAILCUSTOMIZERCLASS = "TWFServerGNEmailCustomizerClass";
	private static final String kTWFSERVERUSERNAME = "TWFServerUserName";
	private static final String kTWFSERVERPASSWORD = "TWFServerPassword";
	private static final String kTWFSERVERLOGFILE = "TWFServerLogFile";
	private static final String kTWFSERVERLOGFILERECYCLE = "TWFServerLogFileRecycle";
	private static final String kTWFSERVERDISPATCHERTHREADS = "TWFServerDispatcherThreads";
	private static final String kTWFSERVERNOTIFICATIONDISPATCHERTHREADS = "TWFServerNotificationDispatcherThreads";
	private static final String kTWFServerGarbageCollectionFrequency = "TWFServerGarbageCollectionFrequency";
	private static final String kTWFTemplatePublishers = "TWFTemplatePublishers";
	private static final String kTWFServerRoot = "TWFServerRoot";
	private static final String kTWFServerReassignMode = "TWFServerReassignMode";
	private static final String kTWFSERVEREVENTSHANDLEDPERBUCKET = "TWFServerEventsHandledPerBucket";
	private static final String kTWFServerBaseURL = "TWFServerBaseURL";
	private static final String kTWFServerEMailBaseURL = "TWFServerEMailBaseURL";
	private static final String kTWFServerEMailClientPage = "TWFServerEMailClientPage";
	private static final String kTWFServerGlobalNotificationDispatcherThreads = "TWFServerGlobalNotificationDispatcherThreads";
	private static final String kTWFServerEmailAddress = "TWFServerEmailAddress";
	private static final String kTWFServerNotificationUserProfileField = "TWFServerNotificationUserProfileField";
	private static final String kTWFServerMaxMemorySize = "TWFServerMaxMemorySize";
	private static final String kTWFServerHouseKeepingMemorySize = "TWFServerHouseKeepingMemorySize";
	private static final String kTWFServerMemoryZoneSizes = "TWFServerMemoryZoneSizes";
	private static final String kTWFServerMemoryMonitoringFrequency = "TWFServerMemoryMonitoringFrequency";
	private static final String kTWFServerMaxProcessesPerUser = "TWFServerMaxProcessesPerUser";
	private static final String kTWFServerClientSessionHeartBeat = "TWFServerClientSessionHeartBeat";
	private static final String kTWFDirectoryService = "TWFDirectoryService";



	

	/**
	 * Filled by loadProperties and setObsoleteProperties; fields with initializers keep them until
	 * a load reaches the assignment.
	 */
	public static String vTWFServerHostName;
	/**
	 * Stays null unless DebugFilter parses to a positive number; then it becomes a BitSet sized
	 * from that number with every bit clear.
	 */
	public static java.util.BitSet vTWFDebugFilter = null;
	public static String vTWFDBAdapterName;
	public static String vTWFDDAdapterName;
	public static String vTWFJSInterpreterName;
	public static String vJSInterpreterLogFile;
	public static boolean vJSInterpreterDebug;
	public static String vTWFDBAdapterHost;
	public static String vTWFDDAdapterHost;
	public static String vTWFJSInterpreterHost;
	public static boolean vDBAVerifyConnection = false;
	public static String			vTWFNamingService;
	public static String vTWFServerJSExtCmdsFile;
	public static String vTWFServerJSExtCmdsClasses;
	public static String vTWFServerGNEmailCustomizerClass;
	public static String vTWFServerUserName;
	public static String vTWFServerPassword;
	public static boolean			vDEBUG;
	public static String vTWFServerLogFile;
	public static boolean vTWFServerLogFileRecycle;
	/**
	 * The initializers 2, 3, 1 and 5 on these thread and bucket counts match the fallback texts
	 * passed to doParseInt in setObsoleteProperties, so the values agree before and after a load
	 * whose file lacks these keys.
	 */
	public static int vTWFServerDispatcherThreads = 2;
	public static boolean vTWFServerProactiveNotification;
	public static int vTWFServerNotificationDispatcherThreads = 3;
	public static int vTWFServerGlobalNotificationDispatcherThreads = 1;
	private static final String kJMSTOPIC = "JmsTopic";
	public static int vTWFServerEventsHandledPerBucket = 5;
	public static boolean			vTWFRecovery;
	public static String 			vTWFAdminRole;
	public static String 			vTWFTemplatePublishers;
	public static String vDDAdapterName;
	public static String vDIRAdapterName;
	public static String vDMSAdapterName;
	public static String vDDAdapterErrorMessageFilePath;
	public static boolean vDDAdapterDebug;
	public static String vDDAdapterDebugFile;
	public static int vRMIPort;
	public static int vRMIExPort;
	public static String vTempFileTime;
	public static String vLDAPuid;
	public static String vLDAPcn;
	public static String vLDAPPeople;
	public static String vLDAPGroups;
	public static boolean			vTWFServerAcceptRequired;
	public static String          vGroupFile;
	public static String          vUserFile;
	public static String          vUserAndGroupFile;
	public static String 			vTWFServerBaseURL;
	public static String 			vTWFServerEMailBaseURL;
	public static String 			vTWFServerEMailClientPage;
	public static String vTWFServerNotificationAdapters;
	public static String vTWFServerNotificationAdaptersHost;
	public static String 			vTWFServerEmailAddress;
	public static String 			vTWFServerNotificationUserProfileField;
	public static String vSMTPAdapterName;
	public static String vSMTPAdapterHost;
	public static String vSMTPAdapterErrorMessageFilePath;
	public static boolean vSMTPAdapterDebug;
	public static String vSMTPAdapterDebugFile;
	public static int vSMTPPollingInterval;
    public static String vSMSSMTPServerPort;
	public static String vSMSAdapterName;
	public static String vSMSAdapterHost;
	public static String vSMSAdapterErrorMessageFilePath;
	public static boolean vSMSAdapterDebug;
	public static String vSMSAdapterDebugFile;
	public static String vSMSConnectorHost;
	public static String vSMSConnectorName;
	public static boolean vSMSConnectorDebug;
	public static String vSMSConnectorDebugFile;
	public static boolean vScriptAdapterDebug;
	public static String vScriptAdapterDebugFile;
	public static String vTWFServerReassignMode;

	public static String vDIRAdapterDebugFile;
	public static boolean vDIRAdapterDebug;
	public static String vDMSAdapterDebugFile;
	/**
	 * Unlike the other adapter debug flags this is a String, read by doParseString with no
	 * fallback text.
	 */
	public static String vDMSAdapterDebug;
	
	public static int vTWFServerStartMemorySize;
	/**
	 * Both memory sizes are parsed with doParseInt, so although the fields are long their values
	 * always fit in an int.
	 */
	public static long vTWFServerMaxMemorySize;
	public static long	vTWFServerHouseKeepingMemorySize;
	
	public static String vTWFServerMemoryZoneSizes;
	public static int    vTWFServerMemoryMonitoringFrequency;
	public static int    vTWFServerMaxProcessesPerUser;
	public static int    vTWFServerGarbageCollectionFrequency;
	public static int    vTWFServerClientSessionHeartBeat;
	public static String vTWFServerIORFilePath;
	public static boolean vAutoProcessArchive;
	public static String		      vJmsTopic;
	public static String vTWFServerRoot;
	public static int vAgentDispatcherThreads = 5;
	/**
	 * Set in setObsoleteProperties from DirectoryService or TWFDirectoryService, and compared with
	 * DIRECTORY_AD in loadProperties to choose the LDAPuid fallback.
	 */
	public static int			vTWFDirectoryService;
	public static int vTWFTransportType;
	/**
	 * The same value is passed as fallback text in loadProperties, so the field reads 2147483 both
	 * before a load and after one whose file has no MaxWaitSecForAdapters entry.
	 */
	public static long vMaxWaitSecForAdapters = 2147483L;
	  
	/**
	 * Fallback texts given to the parse helpers, which take their fallback as a string, so numeric
	 * defaults are kept as text too.
	 */
	public static String DFLT_TWFServerEMailClientPage = "workitem.html";
	public static String DFLT_TWFServerNotificationUserProfileField = "iflownotification";
	public static String DFLT_TWFServerStartMemorySize = "1";
	public static String DFLT_TWFServerMaxMemorySize = "64";		
	public static String DFLT_TWFServerHouseKeepingMemorySize = "1";
    /**
     * Comma-separated text stored whole in vTWFServerMemoryZoneSizes; nothing in this class splits
     * it.
     */
    public static String DFLT_TWFServerMemoryZoneSizes = "10,30,90";
    public static String DFLT_TWFServerMemoryMonitoringFrequency = "60000";
    public static String DFLT_TWFServerMaxProcessesPerUser = "10";
    public static String DFLT_TWFServerGarbageCollectionFrequency = "300000";
    public static String DFLT_TWFServerClientSessionHeartBeat = "5";


	/**
	 * Stays null until loadProperties gets past parsing; it then holds the path the settings came
	 * from.
	 */
	public static String			initFileName					= null;
	
	/**
	 * Evaluates to "1", the text of TRANSPORT_RMI, used when TWFTransportType is absent.
	 */
	private static String DFLT_TWFTransportType = new Integer(TRANSPORT_RMI).toString();
	
	static{
		// Creates the shared logger as soon as the class initializes, so the static loadProperties
		// and verifyIniFile can log even when no constructor has run.
		debugLog    = new DebugLog("ConfigFile");
	}
	
	/**
	* Loads the configuration from iniFilePath.
	* @throws FileNotFoundException if the properties could not be loaded
	*/
	public SystemEnvironment() throws FileNotFoundException{
		// iniFilePath must already be set on the base class before this constructor runs; only the
		// directory is derived here.
		File iniFile = new File(iniFilePath);
		try{
			// The canonical path resolves relative paths, so the parent is an absolute directory
			// later used by verifyIniFile to look for the old file.
			iniFileDir = new File(iniFile.getCanonicalPath()).getParent();

		}catch(Exception e){
			// getCanonicalPath can throw IOException; the current directory is then used instead.
			iniFileDir = ".";
		}
		// A false result covers both a missing file and any read or parse failure, and both become
		// the same FileNotFoundException for the caller.
		if(!loadProperties())
			throw new FileNotFoundException();
	}	
	
	/**
	 * Takes a directory instead of a file and derives the properties file path from it.
	 */
	public SystemEnvironment(String iniFileDirectory) throws FileNotFoundException{
		File path = new File(iniFileDirectory);
		try{
			// On failure the directory text is kept as given rather than canonicalized.
			iniFileDir = path.getCanonicalPath();
		}catch(Exception e){
			iniFileDir = iniFileDirectory;
		}
		// getIniFilePath receives both the current name and the old file name and decides which
		// path to use; the result becomes the shared iniFilePath.
		iniFilePath = getIniFilePath(iniFileDir, "ibpm.properties", oldIniFileName);
		if(!loadProperties())
			throw new FileNotFoundException();
	}
	
	
	// -- Supporting Methods -----------------------------------------------------------------------

	/**
	* Shared method to load system environment properties when environment setting has chosen to be
	* read from an ini (init/props) file
	* @return bool load status
	*/

	protected static boolean loadProperties(){
		// Returns false if the file cannot be opened or parsed, otherwise true once every step
		// below has run.
		debugLog.prn(DebugLog.INF,"SystemEnvironment.loadProperties() properties file name: "+iniFilePath);
		//Loading ini/ props values into properties object
		try{
			FileInputStream iStream = new FileInputStream(iniFilePath);
			BpmProperties props = new BpmProperties();
			// The loaded set is handed to the base loadProperties(props), which fills shared base
			// fields. Later steps read those fields without assigning them, for example
			// vLDAPProviderUrl in setPropertiesFromBase and vDirectoryService in
			// setObsoleteProperties.
			props.load(iStream);
			//setting values in SystemEnvironment static variables from its parent BaseSystemEnvironment class
			loadProperties(props);
		}
		catch(Exception e){
			// The file path is appended so the log shows which file failed; no field of this class
			// has been reassigned at this point.
			debugLog.prn(DebugLog.ERR, ErrorMessage.getErrorString(ErrorMessage.COULD_NOT_FIND_OR_READ_IFLOW_PROPERTIES)+":"+iniFilePath);
			return false;	
		}
		//setting remaining unique static values of this class(from newly loaded props file)
		setPropertiesFromBase();
		
		// Must run before the code below, because it sets vTWFDirectoryService,
		// vTWFServerReassignMode, vTWFServerRoot and vTWFServerPassword, which are compared,
		// dereferenced or decrypted further down.
		setObsoleteProperties();
		
		vServerType = "AE";
		vTWFDBAdapterName                   = doParseString(kTWFDBADAPTERNAME);
		vTWFDBAdapterHost                   = doParseString(kTWFDBADAPTERHOST);
		vTWFDDAdapterName                   = doParseString(kTWFDDADAPTERNAME);
		vTWFDDAdapterHost                   = doParseString(kTWFDDADAPTERHOST);
		vTWFJSInterpreterName               = doParseString(kTWFJSINTERPRETERNAME);
		vTWFJSInterpreterHost               = doParseString(kTWFJSINTERPRETERHOST);
		vDBADriver                          = doParseString(kDBADRIVER);
		vDBADriverUrl                   	= doParseString(kDBADRIVERURL);
		vDBAdapterDebug                     = doParseBool(kDBADAPTERDEBUG, "true");
		vDBAdapterLogFile                   = doParseString(kTWFDBADAPTERLOGFILE);
		vDBALoginName                       = doParseString(kDBALOGINNAME);
		// Read as stored in the file; updateIniWithEncryption later replaces it with the decrypted
		// text.
		vDBALoginPassword                   = doParseString(kDBALOGINPASSWORD);
		vDBANumConnection                   = doParseInt(kDBANUMCONNECTION,"5");
		vDBAVerifyConnection                = doParseBool(kDBAVERIFYCONNECTION, "false");
		vDEBUG                              = doParseBool(kDEBUG, "true"); 
		vTWFRecovery                        = doParseBool(kTWFRECOVERY, "true");
		vDDAdapterName                      = doParseString(kDDADAPTERNAME);
		vDIRAdapterName                     = doParseString(kDIRADAPTERNAME);
        vDMSAdapterName                     = doParseString(kDMSADAPTERNAME);
	    vDDAdapterErrorMessageFilePath      = doParseString(kDDADAPTERERRORMESSAGEFILEPATH);
		vDDAdapterDebug                     = doParseBool(kDDADAPTERDEBUG, "true");
		vDDAdapterDebugFile                 = doParseString(kDDADAPTERDEBUGFILE);
		vRMIPort                            = doParseInt(kRMIPORT, "49954");		
		vRMIExPort							= doParseInt(kRMIEXPORT, "0");
		vTempFileTime                       = doParseString(kTEMPFILETIME, "1");
		// directory service type 3 validates users and groups by CN instead of uid
        if(vTWFDirectoryService == DIRECTORY_AD){
          vLDAPuid                            = doParseString(kLDAPuid, "CN");				
        }else{
		  vLDAPuid                            = doParseString(kLDAPuid, "uid");
        }
		vLDAPcn                             = doParseString(kLDAPcn,"cn");
		vLDAPPeople                         = doParseString(kLDAPPeople,"ou=people");
		vLDAPGroups                         = doParseString(kLDAPGroups,"ou=groups");
		vTWFServerAcceptRequired            = doParseBool(kTWFSERVERACCEPTREQUIRED, "false");
		vWIResponsible                      = doParseString("WIResponsible", "User");
		vSupportGroupWorkItem				= doParseBool("SupportGroupWorkItem", "false");

		vTWFServerNotificationAdapters      = doParseString(kTWFServerNotificationAdapters);
		vTWFServerNotificationAdaptersHost  = doParseString(kTWFServerNotificationAdaptersHost);
		vSMTPAdapterName                    = doParseString(kSMTPAdapterName, ""); // there is no default
		vSMTPAdapterHost                    = doParseString(kSMTPAdapterHost, "");
		vSMTPAdapterErrorMessageFilePath    = doParseString(kSMTPAdapterErrorMessageFilePath);
		vSMTPAdapterDebug                   = doParseBool(kSMTPAdapterDebug, "true");
		vSMTPAdapterDebugFile               = doParseString(kSMTPAdapterDebugFile);
		vSMTPPollingInterval                = doParseInt(kSMTPPollingInterval, "10");

		vSMSSMTPServerPort                  = doParseString(kSMSSMTPServerPort, "");
		vSMSAdapterName                     = doParseString(kSMSAdapterName, ""); // there is no default
		vSMSAdapterHost                     = doParseString(kSMSAdapterHost, "");
		vSMSAdapterErrorMessageFilePath     = doParseString(kSMSAdapterErrorMessageFilePath);		
		vSMSAdapterDebug                    = doParseBool(kSMSAdapterDebug, "true");
		vSMSAdapterDebugFile                = doParseString(kSMSAdapterDebugFile);
		vSMSConnectorHost					= doParseString(kSMSConnectorHost, "");
		vSMSConnectorName					= doParseString(kSMSConnectorName, "");
		vSMSConnectorDebug					= doParseBool(kSMSConnectorDebug, "true");
		vSMSConnectorDebugFile				= doParseString(kSMSConnectorDebugFile, "");
		vScriptAdapterDebug					= doParseBool(kScriptAdapterDebug, "true");
		vScriptAdapterDebugFile				= doParseString(kScriptAdapterDebugFile);		
		vDIRAdapterDebugFile				= doParseString(kDIRAdapterDebugFile);		
		vDMSAdapterDebugFile				= doParseString(kDMSAdapterDebugFile);		
		// 1 = regular, 2 = owner, 3 = none
		if (vTWFServerReassignMode.equalsIgnoreCase("regular"))
			vReassignMode = REASSIGN_MODE_REGULAR;
		// The three checks are independent and case-insensitive. For example, "Owner" sets
		// REASSIGN_MODE_OWNER, while text matching none of them leaves vReassignMode unchanged.
		// vTWFServerReassignMode itself falls back to "regular" when neither key is present.
		if (vTWFServerReassignMode.equalsIgnoreCase("owner"))
			vReassignMode = REASSIGN_MODE_OWNER;
		if (vTWFServerReassignMode.equalsIgnoreCase("none"))
			vReassignMode = REASSIGN_MODE_NONE;
		
		// Zero or a negative value leaves vTWFDebugFilter as it was; for example, 16 gives a
		// BitSet sized for 16 bits, all clear.
		int debugFilter                   = doParseInt(kTWFDEBUGFILTER, "0");
		if (debugFilter > 0)
			vTWFDebugFilter = new java.util.BitSet(debugFilter);
		
		// always enabled; not read from the properties file
		vTWFServerProactiveNotification   = true;
	
		vGroupFile                        = doParseString(kGroupFile);
		vUserFile                         = doParseString(kUserFile);
		vUserAndGroupFile                 = doParseString(kUserAndGroupFile);
		vTWFServerStartMemorySize		  = doParseInt(kTWFServerStartMemorySize,DFLT_TWFServerStartMemorySize);		
		vTWFServerIORFilePath			  = doParseString(kTWFServerIORFilePath,"");
		vAutoProcessArchive				  = doParseBool(kAutoProcessArchive, "false");

		
		vJSInterpreterLogFile 			  = doParseString(kJSINTERPRETERLOGFILE);
		vJSInterpreterDebug	 			  = doParseBool(kJSINTERPRETERDEBUG, "true");
		vDIRAdapterDebug				  = doParseBool(kDIRAdapterDebug, "true");
		vDMSAdapterDebug			      = doParseString(kDMSAdapterDebug);// no default
		vJmsTopic                         = doParseString(kJMSTOPIC, "");
		// Falls back to "1", so an absent TWFTransportType selects TRANSPORT_RMI.
		vTWFTransportType 				  = doParseInt(kTWFTransportType, DFLT_TWFTransportType);
		vAgentDispatcherThreads     	  = doParseInt(kAgentDispatcherThreads, "5");
		
		// Reached only after the file was read, so a non-null initFileName marks a load that got
		// past parsing.
		initFileName = iniFilePath;

		// Adds the separator only when the root lacks one. With root "/opt/ibpm" and separator
		// "/", both branches give "/opt/ibpm/calendar/"; the else branch handles a root given as
		// "/opt/ibpm/".
		if (!vTWFServerRoot.endsWith(vDMSFileSeparator)) {
			calendarDir=vTWFServerRoot+vDMSFileSeparator+"calendar"+vDMSFileSeparator;
		} else {
			calendarDir=vTWFServerRoot+"calendar"+vDMSFileSeparator;
		}
		int defaultWaitSec = 2147483;
		// The fallback is the same number as the field initializer, turned into text because
		// doParseLong takes its fallback as a string.
		vMaxWaitSecForAdapters			  = doParseLong(kMaxWaitSecForAdapters, String.valueOf(defaultWaitSec));
		vAllowAbortForAllUSers            = doParseBool("AllowAbortForAllUSers", "false");
		
		//encript password if necessary
		updateIniWithEncryption(iniFilePath);
		vAnalyticsServerPort              = doParseString("AnalyticsServerPort", DFLT_AnalyticsServerPort);
		vDirectoryImplClass				  = doParseString("DirectoryImplClass", DFLT_DirectoryImplClass);
		vDDFrameWorkImplClass             = doParseString(kDDFrameWorkImplClass, DFLT_DDFrameWorkImplClass);
		
		// Falls back to "0" when the entry is absent.
		vElementsInMemory                 = doParseInt(kElementsInMemory, "0");
		
		
		// Runs last because it copies vTWFServerName, vTWFServerEMailBaseURL,
		// vTWFServerEmailAddress and vTWFServerRoot, all set by setObsoleteProperties above.
		setBaseProperties();
		

			
		// True means the file was read, not that every key was present; absent keys simply take
		// their fallbacks.
		return true;
	}

	/**
	 * Reports configuration problems as logged warnings and returns true only when the old file
	 * check passes and the base check found no errors. It uses iniFilePath and iniFileDir as set
	 * by the constructors and reads entries through findProperty, so it gives meaningful results
	 * only after a load.
	 */
	public static boolean verifyIniFile(){
		
		// Obsolete names handed to the base check, kElementsInMemory among them; getVlidParamName
		// has no mapping for that one, so its warning names an empty replacement.
		String obsoleteParms[] = new String[]{
				"TWFAdminRole","TWFDebugLevel", "TWFDirectoryService","TWFServerBaseURL",
				"TWFServerEmailAddress", "TWFServerEMailBaseURL", "TWFServerEMailClientPage",
				"TWFServerEventsHandledPerBucket", "TWFServerGNEmailCustomizerClass",
				"TWFServerHostName", "TWFServerJSExtCmdsClasses", "TWFServerJSExtCmdsFile",
				"TWFServerLogFile", "TWFServerName", "TWFServerNotificationUserProfileField",
				"TWFServerPassword", "TWFServerReassignMode", "TWFServerRoot",
				"TWFServerUserName", "TWFTemplatePublishers", "TWFServerClientSessionHeartBeat",
				"TWFServerDispatcherThreads", "TWFServerGarbageCollectionFrequency", 
				"TWFServerGlobalNotificationDispatcherThreads", 
				"TWFServerHouseKeepingMemorySize", "TWFServerLogFileRecycle", 
				"TWFServerMaxMemorySize", "TWFServerMaxProcessesPerUser", 
				"TWFServerMemoryMonitoringFrequency", "TWFServerMemoryZoneSizes", 
				"TWFServerNotificationDispatcherThreads", kElementsInMemory
			};

			    
		ArrayList 			errors 							= null;
		boolean				noOldIniFile					= true;
		boolean				noErrors						= true;
		ConfigrationPrameterError error                 	= null;
		String				param0							= null;
		String				param1							= null;
		String				param2							= null;
		String				param3							= null;
		String              propetiesFileFullpath           = null;
		int                 errorNo                         = -1;
		ServerOperationFailed sof                           = null;
		//get server host first, it might be needed as a param in error messages,
		//then check if there is an obsolete properties file(twf.ini)
		if(findProperty("ServerHost")){
			vTWFServerHostName = doParseString("ServerHost");
		}else{
			vTWFServerHostName = doParseString("TWFServerHostName");
		}
		// The result is ANDed into the return value, so a false result makes this method return
		// false even when no parameter errors are found.
		noOldIniFile = checkOldIniFile(iniFileDir, oldIniFileName);

		ArrayList ObsoleteParmList  = new ArrayList(obsoleteParms.length);
		
		// Every name is lowercased before the base check, so the list holds only lowercase
		// entries.
		for(int i=0; i<obsoleteParms.length; i++){
			ObsoleteParmList.add(obsoleteParms[i].toLowerCase());
		}
		
		// The base check returns a list of ConfigrationPrameterError entries, or null; null makes
		// this method return false at once with nothing logged.
		errors = BaseSystemEnvironment.verifyIniFile(ObsoleteParmList);
		if(errors == null){
			return false;
		}else{
			
			// Emptiness is judged on the raw list, so null entries count as errors even though the
			// loop below skips them and logs nothing for them.
			noErrors = errors.isEmpty();
			int n = errors.size();
		
			//full path of the properties file, used in the error messages
			File f                     = new File(iniFilePath);
			propetiesFileFullpath      =  f.getAbsolutePath();
			
			
			for(int i=0; i<n; i++){

				// Reset for each entry so an error type that sets fewer parameters never reuses
				// values from the previous one.
				errorNo              = -1;
				param0               = null;
				param1               = null;
				param2               = null;
				param3               = null;
				error				 = (ConfigrationPrameterError)errors.get(i);
				if(error != null){

					// An entry of any other type leaves errorNo at -1 and every parameter null,
					// and a warning is still built and logged from them.
					switch(error.getType()){
						case ConfigrationPrameterError.OBSOLETE:
							// obsolete parameter, reported with its current name
							errorNo = ErrorMessage.OBSOLETE_PARAMETER_IS_FOUND;
							param0 = error.getPropertyName();
							// Adds the current name to the message; for example TWFServerRoot
							// yields ServerRoot, and a name with no mapping yields the empty
							// string.
							param1 = getVlidParamName(error.getPropertyName());
							param2 = propetiesFileFullpath;
							// Obsolete warnings take four parameters: old name, current name, file
							// path and line number.
							param3 = String.valueOf(error.getLineNo());
							break;
						// Duplicated and unrecognized warnings take three parameters (name, file
						// path, line number), so param3 stays null.
						case ConfigrationPrameterError.DUPLICATED:
							errorNo = ErrorMessage.DUPLLICATED_PARAMETER_FOUND;
							param0 = error.getPropertyName();
							param1 = propetiesFileFullpath;
							param2 = String.valueOf(error.getLineNo());
							break;
						case ConfigrationPrameterError.UNRECOGNIZED:
							errorNo = ErrorMessage.UNRECOGNIZED_PARAMETER_FOUND;
							param0  = error.getPropertyName();
							param1 = propetiesFileFullpath;
							param2  = String.valueOf(error.getLineNo());
							break;
					}
					// Used only to build the message text from the error number and parameters; it
					// is logged, never thrown, so verification always finishes the whole list.
					sof = new ServerOperationFailed(errorNo);
					sof.setParam(0, param0);
					sof.setParam(1, param1);
					sof.setParam(2, param2);
					sof.setParam(3, param3);
					debugLog.prn(DebugLog.WRN, sof.getMessage());
				}
			}
		}
		// With errors = [] and no old file this returns true; a single warning or an old file
		// makes it false.
		return (noOldIniFile && noErrors);
	}

	/**
	 * Builds a TextEncrypter from the encryption scheme and key held on the base class and passes
	 * it to the overload, then replaces the two stored passwords with their decrypted forms. Any
	 * exception is caught and ignored, so each password keeps whatever value it held when the
	 * exception occurred. Both password fields must be read before this runs.
	 */
	protected static void updateIniWithEncryption(String iniFile)
	{
		try
		{
			TextEncrypter   tEncryp = new TextEncrypter(vEncryptionScheme, vEncryptionKey);
			// Runs before the decryption calls, so the overload sees the passwords as read from
			// the file.
			updateIniWithEncryption(tEncryp);
			// decript password to be used by ServerLogin
			vTWFServerPassword = decrptText(tEncryp , vTWFServerPassword, "ServerPassword");
			// decrypt password to be used by DB Adapter
			vDBALoginPassword  = decrptText(tEncryp , vDBALoginPassword, kDBALOGINPASSWORD);
		}
		catch(Exception e)
		{
		}
	}
    /**
     * Copies four values read under current or obsolete names into the base class's generic
     * fields; it must run after setObsoleteProperties, otherwise the base fields would get values
     * from an earlier load or null.
     */
    private static void setBaseProperties(){
    	
		vServerName                         = vTWFServerName;
		vServerEMailBaseURL                 = vTWFServerEMailBaseURL;
		vServerEmailAddress                 = vTWFServerEmailAddress;
		vServerRoot                         = vTWFServerRoot;
    	
    }
    
  
    /**
     * Here we set properties unique for SystemEnvironment class
     */
    private static void setPropertiesFromBase(){
    	
    	// Both source fields are filled by the base loadProperties(props), so this must run after
    	// that call and before anything reads vLDAPServer or vLDAPDBSuffix.
    	vLDAPServer 	= vLDAPProviderUrl;
    	vLDAPDBSuffix	= vLDAPPeople_Node;
    	
    }
    
	/**
	 * Reads the parameters that have both a current and an obsolete name.
	 * The current name is used when present, otherwise the obsolete one,
	 * so that old configuration files keep working.
	 */
	private static void setObsoleteProperties(){
		
		// findProperty only tests presence, so when both names appear the current one wins; for
		// example, with AdminRole and TWFAdminRole both set only AdminRole is read, and with
		// neither set the fallback "AdminRole" is used.
		if(findProperty("AdminRole")){
			vTWFAdminRole = doParseString("AdminRole", "AdminRole");
		}else{
			vTWFAdminRole = doParseString(kTWFAdminRole, "AdminRole");
		}
		if(findProperty("DirectoryService")){
			// Here the current name is not parsed again: vDirectoryService, which this file reads
			// but never assigns, must already hold the parsed DirectoryService value.
			vTWFDirectoryService = vDirectoryService;
		}else{
			vTWFDirectoryService = doParseInt(kTWFDirectoryService, DFLT_TWFDirectoryService);
		}
		if(findProperty("ServerBaseURL")){
			vTWFServerBaseURL                   = doParseString("ServerBaseURL");
		}else{
			vTWFServerBaseURL                   = doParseString(kTWFServerBaseURL);
		}

		if(findProperty("ServerClientSessionHeartBeat")){
			vTWFServerClientSessionHeartBeat    = doParseInt("ServerClientSessionHeartBeat", DFLT_TWFServerClientSessionHeartBeat);

		}else{
			// Only this pair removes the current name from saveKeys before falling back to the
			// obsolete key.
			saveKeys.remove("ServerClientSessionHeartBeat");
			vTWFServerClientSessionHeartBeat    = doParseInt(kTWFServerClientSessionHeartBeat, DFLT_TWFServerClientSessionHeartBeat);
		}
	
		if(findProperty("ServerDispatcherThreads")){
			vTWFServerDispatcherThreads         = doParseInt("ServerDispatcherThreads", "2");

		}else{
			vTWFServerDispatcherThreads         = doParseInt(kTWFSERVERDISPATCHERTHREADS, "2");
		}
						
		if(findProperty("ServerEmailAddress")){
			vTWFServerEmailAddress              = doParseString("ServerEmailAddress");
		}else{
			vTWFServerEmailAddress              = doParseString(kTWFServerEmailAddress);
		}
			
		if(findProperty("ServerEmailBaseURL")){
			vTWFServerEMailBaseURL              = doParseString("ServerEmailBaseURL");
		}else{
			vTWFServerEMailBaseURL              = doParseString(kTWFServerEMailBaseURL);
		}
		if(findProperty("ServerEmailClientPage")){
			vTWFServerEMailClientPage           = doParseString("ServerEmailClientPage", DFLT_TWFServerEMailClientPage);
		}else{
			vTWFServerEMailClientPage           = doParseString(kTWFServerEMailClientPage, DFLT_TWFServerEMailClientPage);
		}
			
		if(findProperty("ServerEventsHandledPerBucket")){
			vTWFServerEventsHandledPerBucket    = doParseInt("ServerEventsHandledPerBucket", "5");
		}else{
			vTWFServerEventsHandledPerBucket    = doParseInt(kTWFSERVEREVENTSHANDLEDPERBUCKET, "5");
		}
		
		if(findProperty("ServerGarbageCollectionFrequency")){
			vTWFServerGarbageCollectionFrequency= doParseInt("ServerGarbageCollectionFrequency", DFLT_TWFServerGarbageCollectionFrequency);

		}else{
			vTWFServerGarbageCollectionFrequency= doParseInt(kTWFServerGarbageCollectionFrequency, DFLT_TWFServerGarbageCollectionFrequency);
		}
			
		if(findProperty("ServerGlobalNotificationDispatcherThreads")){
			vTWFServerGlobalNotificationDispatcherThreads = doParseInt("ServerGlobalNotificationDispatcherThreads", "1");

		}else{
			vTWFServerGlobalNotificationDispatcherThreads = doParseInt(kTWFServerGlobalNotificationDispatcherThreads, "1");
		}
			
		if(findProperty("ServerGNEmailCustomizerClass")){
			vTWFServerGNEmailCustomizerClass    = doParseString("ServerGNEmailCustomizerClass");
		}else{
			vTWFServerGNEmailCustomizerClass    = doParseString(kTWFSERVERGNEMAILCUSTOMIZERCLASS);
		}
		if(findProperty("ServerHouseKeepingMemorySize")){
			// doParseInt results are stored in the long fields vTWFServerHouseKeepingMemorySize
			// and, below, vTWFServerMaxMemorySize.
			vTWFServerHouseKeepingMemorySize    = doParseInt("ServerHouseKeepingMemorySize", DFLT_TWFServerHouseKeepingMemorySize);

		}else{
			vTWFServerHouseKeepingMemorySize    = doParseInt(kTWFServerHouseKeepingMemorySize, DFLT_TWFServerHouseKeepingMemorySize);
		}
			
		// verifyIniFile makes the same ServerHost/TWFServerHostName choice on its own, so the two
		// stay consistent.
		if(findProperty("ServerHost")){
			vTWFServerHostName					= doParseString("ServerHost");

		}else{
			vTWFServerHostName					= doParseString(kTWFSERVERHOSTNAME);
		}
			
		if(findProperty("JSExtCmdsFile")){
			vTWFServerJSExtCmdsFile             = doParseString("JSExtCmdsFile");
		}else{
			vTWFServerJSExtCmdsFile             = doParseString(kTWFSERVERJSEXTCMDSFILE);
		}
			
		if(findProperty("JSExtCmdsClasses")){
			vTWFServerJSExtCmdsClasses          = doParseString("JSExtCmdsClasses");
		}else{
			vTWFServerJSExtCmdsClasses          = doParseString(kTWFSERVERJSEXTCMDSCLASSES);
		}
			
		if(findProperty("ServerLogFile")){
			vTWFServerLogFile                   = doParseString("ServerLogFile");

		}else{
			vTWFServerLogFile                   = doParseString(kTWFSERVERLOGFILE);
		}
			
		if(findProperty("ServerLogFileRecycle")){
			vTWFServerLogFileRecycle            = doParseBool("ServerLogFileRecycle", "false");
		}else{
			vTWFServerLogFileRecycle            = doParseBool(kTWFSERVERLOGFILERECYCLE, "false");
		}
					
		if(findProperty("ServerMaxMemorySize")){
			vTWFServerMaxMemorySize             = doParseInt("ServerMaxMemorySize", DFLT_TWFServerMaxMemorySize);
		}else{
			vTWFServerMaxMemorySize             = doParseInt(kTWFServerMaxMemorySize, DFLT_TWFServerMaxMemorySize);
		}
			
		if(findProperty("ServerMaxProcessesPerUser")){
			vTWFServerMaxProcessesPerUser       = doParseInt("ServerMaxProcessesPerUser", DFLT_TWFServerMaxProcessesPerUser);
		}else{
			vTWFServerMaxProcessesPerUser       = doParseInt(kTWFServerMaxProcessesPerUser, DFLT_TWFServerMaxProcessesPerUser);
		}
			
		if(findProperty("ServerMemoryMonitoringFrequency")){
			vTWFServerMemoryMonitoringFrequency = doParseInt("ServerMemoryMonitoringFrequency", DFLT_TWFServerMemoryMonitoringFrequency);
		}else{
			vTWFServerMemoryMonitoringFrequency = doParseInt(kTWFServerMemoryMonitoringFrequency, DFLT_TWFServerMemoryMonitoringFrequency);
		}
		
		if(findProperty("ServerMemoryZoneSizes")){
			vTWFServerMemoryZoneSizes           = doParseString("ServerMemoryZoneSizes", DFLT_TWFServerMemoryZoneSizes);
		}else{
			vTWFServerMemoryZoneSizes           = doParseString(kTWFServerMemoryZoneSizes, DFLT_TWFServerMemoryZoneSizes);
		}
			
		if(findProperty("ServerName")){
			vTWFServerName                      = doParseString("ServerName");
		}else{
			vTWFServerName                      = doParseString(kTWFSERVERNAME);
		}
			
		if(findProperty("ServerNotificationDispatcherThreads")){
			vTWFServerNotificationDispatcherThreads = doParseInt("ServerNotificationDispatcherThreads", "3");
		}else{
			vTWFServerNotificationDispatcherThreads = doParseInt(kTWFSERVERNOTIFICATIONDISPATCHERTHREADS, "3");
		}
		
		if(findProperty("ServerNotificationUserProfileField")){
			vTWFServerNotificationUserProfileField = doParseString("ServerNotificationUserProfileField", DFLT_TWFServerNotificationUserProfileField);
		}else{
			vTWFServerNotificationUserProfileField = doParseString(kTWFServerNotificationUserProfileField, DFLT_TWFServerNotificationUserProfileField);
		}
			
		// Read as stored in the file; updateIniWithEncryption decrypts it later in loadProperties.
		if(findProperty("ServerPassword")){
			vTWFServerPassword                  = doParseString("ServerPassword");
		}else{
			vTWFServerPassword                  = doParseString(kTWFSERVERPASSWORD);
		}
			
		if(findProperty("ServerReassignMode")){
			// Without a fallback here, loadProperties would call equalsIgnoreCase on a missing
			// value, so "regular" is supplied for both names.
			vTWFServerReassignMode              = doParseString("ServerReassignMode", "regular");
		}else{
			vTWFServerReassignMode              = doParseString(kTWFServerReassignMode, "regular");
		}
			
		if(findProperty("ServerRoot")){
			// Used by loadProperties to build calendarDir and copied to vServerRoot by
			// setBaseProperties.
			vTWFServerRoot                      = doParseString("ServerRoot");
		}else{
			vTWFServerRoot                      = doParseString(kTWFServerRoot);
		}
			
		if(findProperty("ServerUserName")){
			vTWFServerUserName                  = doParseString("ServerUserName");
		}else{
			vTWFServerUserName                  = doParseString(kTWFSERVERUSERNAME);
		}
			
		if(findProperty("TemplatePublishers")){
			vTWFTemplatePublishers              = doParseString("TemplatePublishers", "IFlowPublishers");
		}else{
			vTWFTemplatePublishers              = doParseString(kTWFTemplatePublishers, "IFlowPublishers");
		}
		
		// Fills the base class's vDebugLevel directly rather than a field of this class.
		if(findProperty("DebugLevel")){
			vDebugLevel                         = doParseInt("DebugLevel", "0");
		}else{
			vDebugLevel                         = doParseInt(kTWFDEBUGLEVEL, "0");
		}		
		
	}

	/**
	 * Maps an obsolete parameter name to its current name for warning messages, comparing
	 * case-insensitively, so the lowercased "twfserverhostname" returns "ServerHost". Any name not
	 * listed returns the empty string. param must not be null, because equalsIgnoreCase is called
	 * on it.
	 */
	public static String getVlidParamName(String param){
		
		if(param.equalsIgnoreCase(kTWFAdminRole)){
			return "AdminRole";
		}else if(param.equalsIgnoreCase(kTWFDirectoryService )){
			return "DirectoryService";
		}else if(param.equalsIgnoreCase(kTWFServerBaseURL )){
			return "ServerBaseURL";
		}else if(param.equalsIgnoreCase(kTWFServerClientSessionHeartBeat )){
			return "ServerClientSessionHeartBeat";
		}else if(param.equalsIgnoreCase(kTWFSERVERDISPATCHERTHREADS )){
			return "ServerDispatcherThreads";
		}else if(param.equalsIgnoreCase(kTWFServerEmailAddress )){
			return "ServerEmailAddress";
		}else if(param.equalsIgnoreCase(kTWFServerEMailBaseURL )){
			return "ServerEmailBaseURL";
		}else if(param.equalsIgnoreCase(kTWFServerEMailClientPage )){
			return "ServerEmailClientPage";
		}else if(param.equalsIgnoreCase(kTWFSERVEREVENTSHANDLEDPERBUCKET )){
			return "ServerEventsHandledPerBucket";
		}else if(param.equalsIgnoreCase(kTWFServerGarbageCollectionFrequency )){
			return "ServerGarbageCollectionFrequency";
		}else if(param.equalsIgnoreCase(kTWFServerGlobalNotificationDispatcherThreads )){
			return "ServerGlobalNotificationDispatcherThreads";
		}else if(param.equalsIgnoreCase(kTWFSERVERGNEMAILCUSTOMIZERCLASS )){
			return "ServerGNEmailCustomizerClass";
		}else if(param.equalsIgnoreCase(kTWFServerHouseKeepingMemorySize )){
			return "ServerHouseKeepingMemorySize";
		}else if(param.equalsIgnoreCase(kTWFSERVERHOSTNAME )){
			return "ServerHost";
		}else if(param.equalsIgnoreCase(kTWFSERVERJSEXTCMDSFILE )){
			return "JSExtCmdsFile";
		}else if(param.equalsIgnoreCase(kTWFSERVERJSEXTCMDSCLASSES )){
			return "JSExtCmdsClasses";
		}else if(param.equalsIgnoreCase(kTWFSERVERLOGFILE )){
			return "ServerLogFile";
		}else if(param.equalsIgnoreCase(kTWFSERVERLOGFILERECYCLE )){
			return "ServerLogFileRecycle";
		}else if(param.equalsIgnoreCase(kTWFServerMaxMemorySize )){
			return "ServerMaxMemorySize";
		}else if(param.equalsIgnoreCase(kTWFServerMaxProcessesPerUser )){
			return "ServerMaxProcessesPerUser";
		}else if(param.equalsIgnoreCase(kTWFServerMemoryMonitoringFrequency )){
			return "ServerMemoryMonitoringFrequency";
		}else if(param.equalsIgnoreCase(kTWFServerMemoryZoneSizes )){
			return "ServerMemoryZoneSizes";
		}else if(param.equalsIgnoreCase(kTWFSERVERNAME )){
			return "ServerName";
		}else if(param.equalsIgnoreCase(kTWFSERVERNOTIFICATIONDISPATCHERTHREADS )){
			return "ServerNotificationDispatcherThreads";
		}else if(param.equalsIgnoreCase(kTWFServerNotificationUserProfileField )){
			return "ServerNotificationUserProfileField";
		}else if(param.equalsIgnoreCase(kTWFSERVERPASSWORD )){
			return "ServerPassword";
		}else if(param.equalsIgnoreCase(kTWFServerReassignMode )){
			return "ServerReassignMode";
		}else if(param.equalsIgnoreCase(kTWFServerReassignMode )){
			return "ServerReassignMode";
		}else if(param.equalsIgnoreCase(kTWFServerRoot )){
			return "ServerRoot";
		}else if(param.equalsIgnoreCase(kTWFSERVERUSERNAME )){
			return "ServerUserName";
		}else if(param.equalsIgnoreCase(kTWFTemplatePublishers )){
			return "TemplatePublishers";
		}else if(param.equalsIgnoreCase(kTWFDEBUGLEVEL )){
			return "DebugLevel";
		}
		
		return "";
	}
}
