/*
 * Loads the settings of the ibpm.properties file into public static fields that the rest of the
 * program reads directly. The caller hands a BpmProperties object to loadProperties, which first
 * copies every key, lowercased, into saveKeys and then reads each known key through the doParse
 * helpers. Each helper goes through getProperty, which removes the key from saveKeys, so whatever
 * is left afterwards was never read and verifyIniFile reports it as unrecognized. The helpers fall
 * back to a default, log through debugLog and may set initErrors when a value is missing or
 * malformed. updateIniWithEncryption then decrypts the password fields in place, and the remaining
 * static methods locate the file on disk.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.utilities.TextEncrypter;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.naming.Context;

/**
 * iFlow initialization file handler class<br>
 * This is the base class for providing the initialization settings in the iFlow environment.
 * The settings are read from the <code>ibpm.properties</code> file.
 *
 * @see DebugLog
 */
public class BaseSystemEnvironment implements Serializable
{
    /**
     * work item UDA record delimiter
     */
    public static final String WI_UDA_REC_DLT  = "\u00fe";
    /**
     * field delimiter in work item UDA record
     */
    public static final String WI_UDA_FLD_DLT  = "\u00ff";
    /**
     * Max size for work item udt record length
     */
    public final static int WI_UDA_MAX_REC_LENGTH = 4000;

    /**
     * __EXCEEDED_MAX_UDA_LENGTH__
     */
    public static final String EXCEEDED_MAX_UDA_LENGTH = "__EXCEEDED_MAX_UDA_LENGTH__";

    /**
     * the file name of <code>ibpm.properties</code>
     */
    public final static String iniFileName = "ibpm.properties";

    /**
     * Until setIniFilePath is called this holds only the bare file name, with no directory, and
     * verifyIniFile passes it on as it stands.
     */
    protected static String iniFilePath  = iniFileName;
    protected static String iniFileDir = null;

    /**
     * All values of the parameters in <code>ibpm.properties</code>
     */
    public static BpmProperties sysSettings = null;
    /**
     * the <code>Hashtable</code> containing the ruleset information
     */
	public static Hashtable rulesetMap = new Hashtable();
    /**
     * Lowercased keys from the loaded properties that have not yet been read through getProperty.
     * Once every read has been done, the keys still here are the ones verifyIniFile reports as
     * unrecognized.
     */
    static Hashtable saveKeys = new Hashtable();
    /**
     * calendar directories
     */
    public static String    calendarDir ="";

    /**
     * true if an error(s) encountered in the initialization of the <code>ibpm.properties</code>
     */
    public static boolean initErrors = false;

    /**
     * Shared logger for the parse and lookup helpers. It has to be assigned before loadProperties
     * runs, because doParseBool, doParseInt and doParseLong call it as soon as they meet a bad
     * value, and getClientProperty calls it on every lookup.
     */
    protected static DebugLog debugLog;

    public static final  String  defaultFTPUser              = "ibpm_server";
    public static final  String  defaultFTPPassword          = "ibpm_server";
    public static final String defaultSwapLinkageUserName  = "ibpm_server";
    public static final String defaultSwapLinkagePassword  = "ibpm_server";

    /**
     * work item responsible : '<code>All</code>'
     */
    public static final String WI_RESPONSIBLE_ALL = "All";
    /**
     * work item responsible : '<code>User</code>'
     */
    public static final String WI_RESPONSIBLE_USER = "User";
    /**
     * work item responsible : '<code>Group</code>'
     */
    public static final String WI_RESPONSIBLE_GROUP = "Group";

    public static final String defaultWIResponsible = WI_RESPONSIBLE_USER;
    public static final String defaultGroupWiIdentifier = "_GROUP_";

    /**
     * Kept as a string rather than an int because it is passed straight to doParseInt as the
     * fallback, which parses it again whenever the configured value is missing or invalid.
     */
    public static String DFLT_ServerMaxUnhandledEvents = "10000";

    /**
     * business calendar key name : '<code>__businessCalendar</code>'
     */
    public static final String BUSINESSCAL = "__businessCalendar";

    /**
     * directory service JNDI
     */
    public static final int DIRECTORY_JNDI = 1;
    /**
     * directory service Windows NT
     */
    public static final int DIRECTORY_NT   = 2;
    /**
     * directory service Windows Active directory
     */
    public static final int DIRECTORY_AD   = 3;
    /**
     * directory service SSX
     */
    public static final int DIRECTORY_SSX  = 4;

    /**
     * iFlow reassignment regular mode
     */
    public static final int REASSIGN_MODE_REGULAR = 1;
    /**
     * iFlow reassignment original owner mode
     */
    public static final int REASSIGN_MODE_OWNER   = 2;
    /**
     * iFlow reassignment none mode
     */
    public static final int REASSIGN_MODE_NONE    = 3;

    // Default Values
    protected static String DFLT_RequestSuccessNotify="false";
    /**
     * Fallback for SMSAccessInterval. Like the other DFLT_ values it is a string so it can be
     * handed to doParseInt or doParseBool as the default.
     */
    protected static String DFLT_SMSAccessInterval="300000";
    /**
     * String form of DIRECTORY_JNDI, so it evaluates to "1". It is passed to doParseInt as the
     * default for DirectoryService, which makes vDirectoryService equal DIRECTORY_JNDI when the
     * key is absent.
     */
    protected static final  String  DFLT_TWFDirectoryService=new Integer(DIRECTORY_JNDI).toString();

    //-------------------------------------------------------------------------------
    // These are names of ibpm.properties's KEY NOT VALUES.
    //-------------------------------------------------------------------------------
    protected final static  String  kAllowAbortForAllUSers  = "AllowAbortForAllUSers";
    protected final static  String  kBUILD                  = "Build";
    protected final static  String  kDBUseDBProcedures      = "DBUseDBProcedures";
    protected final static  String  kSecuritySwitch         = "SecuritySwitch";
    protected final static  String  kVERSION                = "Version";

    protected final static  String  kServerBaseURL = "ServerBaseURL";
    protected final static  String  kServerEMailBaseURL = "ServerEmailBaseURL";
    protected final static  String  kServerEMailClientPage = "ServerEmailClientPage";
    protected final static  String  kServerEmailAddress     = "ServerEmailAddress";
    protected final static  String  kSERVEREVENTSHANDLEDPERBUCKET     = "ServerEventsHandledPerBucket";
    protected final static  String  kSERVERGNEMAILCUSTOMIZERCLASS       = "ServerGNEmailCustomizerClass";
    protected final static  String  kSERVERJSEXTCMDSCLASSES = "JSExtCmdsClasses";
    protected final static  String  kSERVERJSEXTCMDSFILE = "JSExtCmdsFile";
    protected final static  String  kSERVERHOST             = "ServerHost";
    protected final static  String  kServerName             = "ServerName";
    protected final static  String  kSERVERLOGFILE          = "ServerLogFile";
    protected final static  String  kServerNotificationUserProfileField = "ServerNotificationUserProfileField";
    protected final static  String  kSERVERPASSWORD         = "ServerPassword";
    protected final static  String  kServerReassignMode     = "ServerReassignMode";
    protected final static  String  kServerRoot             = "ServerRoot";
    protected final static  String  kSERVERUSERNAME         = "ServerUserName";
    protected final static  String  kTemplatePublishers     = "TemplatePublishers";
    /**
     * Public, unlike most key names, so that code outside this class can refer to the same
     * property name.
     */
    public final static  String  kServerMaxUnhandledEvents = "ServerMaxUnhandledEvents";


    protected final static  String  kDEBUGLEVEL             = "DebugLevel";
    protected final static  String  kErrorMessageFile       = "ErrorMessageFile";
    protected final static  String  kLOGFILERECYCLESIZE     = "LogFileRecycleSize";

    protected final static  String  kAnalyticsCubeNames     = "AnalyticsCubeNames";
    protected final static  String  kAnalyticsServerName    = "AnalyticsServerName";
    protected final static  String  kAnalyticsServerPort    = "AnalyticsServerPort";
    protected final static  String  kAnalyticsHistoryDays   = "AnalyticsHistoryDays";

    protected static String kDDFrameWorkImplClass    = "DDFrameWorkImplClass";
    protected final static  String  kSMTPPassword           = "SMTPPassword";
    protected final static  String  kSMTPServerHost         = "SMTPServerHost";
    protected final static  String  kSMTPServerPort         = "SMTPServerPort";
    protected final static  String  kSMTPUserName           = "SMTPUserName";
    protected final static  String  kSwapLinkageUserName   = "SWAPLinkageUserName";
    protected final static  String  kSwapLinkagePassword   = "SWAPLinkagePassword";

    protected final static  String  kDmsImplClass = "DMSImplClass";
    protected final static  String  kDMSFileSeparator  ="DMSFileSeparator";
    protected final static  String  kDMSFileTransferProtocol = "DMSFileTransferProtocol";
    protected final static  String  kDMSRoot = "DMSRoot";
    protected final static  String kLOCKFILERECORD = "LockFileRecord";

    protected final static  String kEncryptionKey = "EncryptionKey";
    protected final static  String kEncryptionScheme = "EncryptionScheme";

    protected static String kFileListenerLogFile = "FileListenerLogFile";
    protected static String kFileListenerConfigFile="FileListenerConfigFile";

    //JMS Notification Parm
    protected final static  String  kJMSFACTORY                = "JMSFactory";
    protected final static  String  kJMSNOTIFICATION           = "JmsNotification";
    protected final static  String  kJMSNAMINGPROVIDER         = "JMSNamingProvider";
    protected final static  String  kJMSNAMINGPROVIDERURL      = "JMSNamingProviderURL";


    protected static String kKPIListenerLogFile = "KPIListenerLogFile";
    protected static String kKPIListenerConfigFile="KPIListenerConfigFile";

    protected final static String kAdminRole = "AdminRole";

    protected final static  String  kDirectoryImplClass     = "DirectoryImplClass";
    // LDAP parameters
    protected final static  String  kLDAPAccessUserID       = "LDAPAccessUserID";
    protected final static  String  kLDAPAccessUserPassword = "LDAPAccessUserPassword";
    protected final static  String  kLDAPDBSuffix           = "LDAPDBSuffix";
    protected final static  String  kLDAPFilter             = "LDAPFilter";
    protected final static  String  kLDAPGroupCacheAgeSec   = "LDAPGroupCacheAgeSec";
    protected final static  String  kLDAPGroupsDN           = "LDAPGroupsDN";
    protected final static  String  kLDAPServer             = "LDAPServer";
    protected final static  String  kLDAPUseDefUsersGrps    = "LDAPUseDefUsersGroups";
    protected final static  String  kLDAPUsersDN            = "LDAPUsersDN";
    protected final static  String  kRequiredUserAttribute  = "RequiredUserAttribute";

    protected final static  String  kDirectoryService       = "DirectoryService";
    protected final static  String  kSMSAccessHost          = "SMSAccessHost";
    protected final static  String  kSMSAccessId            = "SMSAccessId";
    protected final static  String  kSMSAccessInterval      = "SMSAccessInterval";

    protected final static  String  kSMSAccessPassWord      = "SMSAccessPassWord";
    protected final static  String  kSMSConnectorAddress    = "SMSConnectorAddress";

    protected final static  String  kSmsMaxLength           = "SMSMaxLength";
    protected final static  String  kSmsMessageLength       = "SMSMessageLength";
    protected final static  String  kSMSMultiPart           = "SMSMultiPart";
    protected final static  String  kSMSPinAuthentication   = "SMSPINAuthentication";
    protected final static  String  kSMSRequestSuccessNotify="SMSRequestSuccessNotify";
    protected final static  String  kSMSSMTPServerHost      = "SMSSMTPServerHost";

    public final static  String  kUddiBusinessName       = "UDDIBusinessName";
    public final static  String  kUddiInquiryURL         = "UDDIInquiryURL";
    public final static  String  kUddiPublishURL         = "UDDIPublishURL";
    public final static  String  kMetaDataRepositoryURL  = "MetadataRepositoryURL";
    public final static  String  kUddiPublisherUserName  = "UDDIPublisherUserName";
    public final static  String  kUddiPublisherPassword  = "UDDIPublisherPassword";
    public final static  String  kMetaDataRepositoryUserName  = "MetadataRepositoryUserName";
    public final static  String  kMetaDataRepositoryPassword  = "MetadataRepositoryPassword";

    // URM Keys
    protected static String kURMConfigFilePath = "URMConfigFilePath";
    protected static String kURMDomain         = "URMDomain";

    // HTTP Proxy Host and Port
    public static String kWSHttpProxyHost  = "WSHttpProxyHost";
    public static String kWSHttpProxyPort  = "WSHttpProxyPort";

    // Prefix of client parameters, read through getClientProperty.
    public final static String CLIENT_PARAM_PREFIX = "client.";

    // SWAP specific parameters
    public final static String kWIResponsible = "WIResponsible";
    public final static String kSupportGroupWorkItem = "SupportGroupWorkItem";
    public final static String kForceUdaOptimization = "ForceUdaOptimization";

    // MsSQL specific parameters
    public final static String kMsSqlDbRowLockMechanism  = "MsSqlDbRowLockMechanism";
    public final static String kMsSqlEnableQueryTimeOut  = "MsSqlEnableQueryTimeOut";

    public final static String kValidateProcessNameLength = "ValidateProcessNameLength";
    public final static String kValidateFormPathLength    = "ValidateFormPathLength";

    public static String kElementsInMemory = "ElementsInMemory";
    public static String kPreparedStatementCacheSize = "PreparedStatementCacheSize";

    // use to decide if abort will be allowed for all users
    public static boolean vAllowAbortForAllUSers;

    /**
     * build of iFlow
     */
    public static String vBuild;
    /**
     * <code>true</code> defining the server can execute database procedures internally
     */
    public static boolean vDBUseDBProcedures;
    /**
     * resource re-assignment mode, see REASSIGN_MODE_REGULAR, REASSIGN_MODE_OWNER, REASSIGN_MODE_NONE
     */
    public static int    vReassignMode;
    /**
     * set to <code>true</code> if iFlow security is part of the application using iFlow
     */
    public static boolean   vSecuritySwitch;
    /**
     * iFlow process engine page URL
     */
    public static String    vServerEMailBaseURL;
    /**
     * the sender's e-mail address sending out iFlow notifications
     */
    public static String    vServerEmailAddress;
    /**
     * iFlow server host name
     */
    public static String    vServerHost;
    /**
     * iFlow server name
     */
    public static String    vServerName;
    /**
     * iFlow server root directory
     */
    public static String    vServerRoot;
    /**
     * iFlow server type
     */
    public static String    vServerType;
    /**
     * iFlow process engine name.
     */
    public static String    vTWFServerName;

    /**
     * iFlow version
     */
    public static String    vVersion;
    /**
     * Loaded from ServerMaxUnhandledEvents, falling back to DFLT_ServerMaxUnhandledEvents, which
     * gives 10000.
     */
    public static int vServerMaxUnhandledEvents;

    public static boolean vValidateProcessNameLength;
    public static boolean vValidateFormPathLength;

    //-----------------------------------------------------------------------------
    // Debug Level parameter: Output some internal error messages to log.
    // 0 : Error
    // 1 : Warning
    // 2 : Information
    // 3 : More Information
    // 4 : all executable statement
    //-----------------------------------------------------------------------------
    /**
     * default log level (iFlow debugging engine process provider)
     */
    public static int       vDebugLevel = 0; // may have 0 to 4.
    public static String    vErrorMessageFile;
    /**
     * maximum log file size
     */
    public static int       vLogFileRecycleSize = 0;

    /**
     * debugging enabled when <code>true</code>
     */
    public static boolean   vDBAdapterDebug;
    /**
     * database connection number
     */
    public static int       vDBANumConnection;
    public static String    vDBAdapterLogFile;
    public static String    vDBADriver;
    public static String    vDBADriverUrl;
    public static String    vDBALoginName;
    public static String    vDBALoginPassword;
    public static String vDDFrameWorkImplClass;

    /**
     * JNDI environment built by loadProperties from JMSNamingProvider and JMSNamingProviderURL,
     * stored under the standard Context keys.
     */
    public static Properties vJmsProperties;
    public static boolean vJmsNotification= false ;
    public static String vJmsFactory;

    public static int      vSMSAccessInterval;
    public static int    vSmsMaxLength;        // length for UCS mode
    public static int    vSmsMessageLength;    // length for default mode
    public static int    vSMSMultiPart;        // if allow multi-part SMS
    public static boolean vSmsPinAuthentication;
    public static boolean vSMSRequestSuccessNotify;


    public static String    vSMSAccessHost;
    public static String    vSMSAccessId;

    public static String    vSMSAccessPassWord;
    public static String    vSMSConnectorAddress;
    public static String    vSMSSMTPServerHost;


    public static String vSwapLinkageUserName;
    public static String vSwapLinkagePassword;


    public static long vAnalyticsHistoryDays;
	public static String vAnalyticsServerName;
	public static String vAnalyticsServerPort;
	public static String vAnalyticsCubeNames;


    /**
     * Document Management System implementation class
     */
    public static String vDmsImplClass;
    /**
     * Document Management System file transfer protocol
     */
    public static String vDMSFileTransferProtocol;
    /**
     * Document Management System file server root
     */
    public static String vDMSRoot;
    /**
     * Document Management System file separator
     */
    public static String vDMSFileSeparator;

    public static String vLockFileRecord;

    /**
     * file listener log file
     */
    public static String vFileListenerLogFile;
    /**
     * file listener configuration file
     */
    public static String vFileListenerConfigFile;

    public static String vKPIListenerConfigFile;
    /**
     * KPI listener log file
     */
    public static String vKPIListenerLogFile;


    public static String  vDirectoryImplClass;
    public static String  vLDAPAccessUserID;
    public static String  vLDAPAccessUserPassword;
    public static String  vLDAPFilter;
    public static int     vLDAPGroupCacheAgeSec;
    public static String  vLDAPGroupsDN;
    public static String  vLDAPUseDefUsersGrps;
    public static String  vLDAPUsersDN;
    public static String  vRequiredUserAttribute;
    public static String  vLDAPProviderUrl;
    public static String  vLDAPPeople_Node;
    /**
     * embedded iFlow directory service with WNT or ADS(Active directory service)
     */
    public static int       vDirectoryService;
    public static String  vLDAPServer;
    public static String  vLDAPDBSuffix;


    public static String vSMTPPassword;
    public static String vSMTPServerHost;
    public static String vSMTPServerPort;
    public static String vSMTPUserName;
    public static String vEncryptionKey;
    public static String vEncryptionScheme;


    public static String vUddiBusinessName;
    public static String vUddiInquiryURL;
    public static String vUddiPublishURL;
    public static String vMetaDataRepositoryURL;
    public static String vUddiPublisherUserName;
    public static String vUddiPublisherPassword;
    public static String vMetaDataRepositoryUserName;
    public static String vMetaDataRepositoryPassword;
    public static String vURMConfigFilePath;
    public static String vURMDomain;

    public static String vWIResponsible;
    public static boolean vSupportGroupWorkItem;
    public static boolean vForceUdaOptimization;
   public static String vMsSqlDbRowLockMechanism;

  public static boolean vMsSqlEnableQueryTimeOut;

    public static String vWSHttpProxyHost;
    public static String vWSHttpProxyPort;

    public static int     vElementsInMemory;
    public static int     vPreparedStatementCacheSize;

    /**
     * Must be the first call into this class, since getProperty and every parse helper read
     * sysSettings. Each assignment below both fills a field and, through getProperty, marks its
     * key as used. A field's key that is never read here therefore stays in saveKeys and is later
     * reported as unrecognized.
     */
    protected static void loadProperties(BpmProperties props) {
        boolean success = true;

        // Assigned before any parsing so that the helpers, and the log messages they build from
        // sysSettings.getProperty, can see the new settings.
        sysSettings = props;

        //Loading all key/values of the parameters in <code>ibpm.properties</code>
        Enumeration allKeys = sysSettings.propertyNames();
        // Every property name is recorded as unused, lowercased so that the check in getProperty
        // does not depend on case. Two keys that differ only in case share one entry, so reading
        // either of them clears both.
        while (allKeys.hasMoreElements()) {
            String key = (String)(allKeys.nextElement());
            // The JNDI factory key is left out of tracking, so it is never reported as
            // unrecognized even though nothing here reads it.
            if (!key.equalsIgnoreCase("java.naming.factory.initial")) {
                saveKeys.put(key.toLowerCase(), sysSettings.getProperty(key));
            }
        }

        // The one-argument doParseString returns null when the key is absent, so vBuild and
        // vVersion can be null.
        vBuild = doParseString(kBUILD);
        vSecuritySwitch = doParseBool(kSecuritySwitch, "false");
       vVersion = doParseString(kVERSION);
        vServerMaxUnhandledEvents = doParseInt(kServerMaxUnhandledEvents, DFLT_ServerMaxUnhandledEvents);
        vValidateProcessNameLength = doParseBool(kValidateProcessNameLength,"true");
        vValidateFormPathLength = doParseBool(kValidateFormPathLength,"true");

        vLDAPAccessUserPassword = doParseString(BaseSystemEnvironment.kLDAPAccessUserPassword);
        vLDAPAccessUserID = doParseString(BaseSystemEnvironment.kLDAPAccessUserID);
        vRequiredUserAttribute = doParseString(BaseSystemEnvironment.kRequiredUserAttribute);
        // Example: LDAPGroupCacheAgeSec=abc is rejected by Integer.parseInt, so doParseInt logs
        // the bad value, sets initErrors and returns 3600.
        vLDAPGroupCacheAgeSec = doParseInt(BaseSystemEnvironment.kLDAPGroupCacheAgeSec, "3600");
        vLDAPUseDefUsersGrps = doParseString(BaseSystemEnvironment.kLDAPUseDefUsersGrps, "yes");

        vLDAPGroupsDN = doParseString(BaseSystemEnvironment.kLDAPGroupsDN);
        vLDAPUsersDN = doParseString(BaseSystemEnvironment.kLDAPUsersDN);
        vLDAPFilter = doParseString(BaseSystemEnvironment.kLDAPFilter, "cn=*");
        vLDAPServer = doParseString(BaseSystemEnvironment.kLDAPServer);
        vLDAPDBSuffix = doParseString(BaseSystemEnvironment.kLDAPDBSuffix);

        // These two read the same keys as vLDAPServer and vLDAPDBSuffix just above, so each pair
        // always holds the same trimmed value.
        vLDAPProviderUrl = doParseString(BaseSystemEnvironment.kLDAPServer);
        vLDAPPeople_Node = doParseString(BaseSystemEnvironment.kLDAPDBSuffix);
        vDirectoryService = doParseInt(BaseSystemEnvironment.kDirectoryService, BaseSystemEnvironment.DFLT_TWFDirectoryService);

        // The defaults are the defaultSwapLinkage constants. updateIniWithEncryption compares
        // vSwapLinkagePassword against that default to decide whether to decrypt it.
        vSwapLinkageUserName   = doParseString(kSwapLinkageUserName, defaultSwapLinkageUserName);
        vSwapLinkagePassword   = doParseString(kSwapLinkagePassword, defaultSwapLinkagePassword);

        vSMTPServerHost  = doParseString(BaseSystemEnvironment.kSMTPServerHost,"");
        vSMTPPassword = doParseString(BaseSystemEnvironment.kSMTPPassword,"");

        vSMSSMTPServerHost = doParseString(BaseSystemEnvironment.kSMSSMTPServerHost, "");
        vSMSAccessHost = doParseString(BaseSystemEnvironment.kSMSAccessHost, "");

        vSMSAccessId = doParseString(BaseSystemEnvironment.kSMSAccessId, "");
        vSMSAccessPassWord = doParseString(BaseSystemEnvironment.kSMSAccessPassWord, "");
        vSMSAccessInterval = doParseInt(BaseSystemEnvironment.kSMSAccessInterval,BaseSystemEnvironment.DFLT_SMSAccessInterval);
        vSMSRequestSuccessNotify = doParseBool(BaseSystemEnvironment.kSMSRequestSuccessNotify,BaseSystemEnvironment.DFLT_RequestSuccessNotify);
        vSMSConnectorAddress = doParseString(BaseSystemEnvironment.kSMSConnectorAddress);
        vSmsPinAuthentication = doParseBool(BaseSystemEnvironment.kSMSPinAuthentication,"false");
        // Defaults: one SMS part, 160 characters in default mode and 480 in UCS mode, per the
        // field comments.
        vSMSMultiPart = doParseInt(BaseSystemEnvironment.kSMSMultiPart,"1");

        vSmsMessageLength = doParseInt(BaseSystemEnvironment.kSmsMessageLength,"160");
        vSmsMaxLength     = doParseInt(BaseSystemEnvironment.kSmsMaxLength,"480");

        vErrorMessageFile = doParseString(BaseSystemEnvironment.kErrorMessageFile);
        vLogFileRecycleSize = doParseInt(BaseSystemEnvironment.kLOGFILERECYCLESIZE,"0");

        // The default is a single backslash character. Note that DMSRoot defaults to a forward
        // slash.
        vDMSFileSeparator = doParseString(BaseSystemEnvironment.kDMSFileSeparator,"\\");
        vDmsImplClass = doParseString(BaseSystemEnvironment.kDmsImplClass,"com.belnonex.iflow.dmsadapter.impl.DmsSessionImpl");
        vDMSRoot = doParseString(BaseSystemEnvironment.kDMSRoot,"/");
        vDMSFileTransferProtocol = doParseString(BaseSystemEnvironment.kDMSFileTransferProtocol,"RMI");
        vLockFileRecord = doParseString(BaseSystemEnvironment.kLOCKFILERECORD,"lockfilerecord.txt");

        vJmsNotification = doParseBool(BaseSystemEnvironment.kJMSNOTIFICATION,"false");

        vJmsFactory = doParseString(BaseSystemEnvironment.kJMSFACTORY, "");
        vJmsProperties =  new Properties();
        // The defaults of "" matter here: the two-argument doParseString never returns null when
        // given a non-null default, and Properties, being a Hashtable, rejects null values in put.
        vJmsProperties.put (Context.INITIAL_CONTEXT_FACTORY,  doParseString(BaseSystemEnvironment.kJMSNAMINGPROVIDER, ""));
        vJmsProperties.put(Context.PROVIDER_URL, doParseString(BaseSystemEnvironment.kJMSNAMINGPROVIDERURL, ""));

        // Both values are stored as read, with the built-in fallbacks when the keys are absent.
        // Neither of them is passed through decrptText later.
        vEncryptionKey = doParseString(BaseSystemEnvironment.kEncryptionKey,"<ENCRYPTION_KEY_PLACEHOLDER>");
        vEncryptionScheme = doParseString(BaseSystemEnvironment.kEncryptionScheme,"DESede");


        vAnalyticsServerName = doParseString(BaseSystemEnvironment.kAnalyticsServerName);
        // doParseInt returns an int, which is widened to the long field, so values beyond the int
        // range fail to parse and fall back to 90.
        vAnalyticsHistoryDays = BaseSystemEnvironment.doParseInt(BaseSystemEnvironment.kAnalyticsHistoryDays,"90");
        vAnalyticsCubeNames = BaseSystemEnvironment.doParseString(BaseSystemEnvironment.kAnalyticsCubeNames,"Work In Progress,Productivity,Cycle time,Work Load,Activity Load,Activity Performance");


        vFileListenerLogFile = doParseString(BaseSystemEnvironment.kFileListenerLogFile);
        vFileListenerConfigFile = doParseString(BaseSystemEnvironment.kFileListenerConfigFile);

        vKPIListenerLogFile = doParseString(BaseSystemEnvironment.kKPIListenerLogFile);
        vKPIListenerConfigFile = doParseString(BaseSystemEnvironment.kKPIListenerConfigFile);

        vDBUseDBProcedures = doParseBool(BaseSystemEnvironment.kDBUseDBProcedures, "true");

        vSMTPServerPort = doParseString(BaseSystemEnvironment.kSMTPServerPort,"");
        vSMTPUserName = doParseString(BaseSystemEnvironment.kSMTPUserName,"");

        // Loading key-value of Web Service & Metadata Repository parameters
        vUddiBusinessName = doParseString(BaseSystemEnvironment.kUddiBusinessName, "");
        vUddiInquiryURL  = doParseString(BaseSystemEnvironment.kUddiInquiryURL, "");
        vUddiPublishURL  = doParseString(BaseSystemEnvironment.kUddiPublishURL, "");
        vMetaDataRepositoryURL  = doParseString(BaseSystemEnvironment.kMetaDataRepositoryURL, "");
        vUddiPublisherUserName  = doParseString(BaseSystemEnvironment.kUddiPublisherUserName, "");
        vUddiPublisherPassword  = doParseString(BaseSystemEnvironment.kUddiPublisherPassword, "");
        vMetaDataRepositoryUserName  = doParseString(BaseSystemEnvironment.kMetaDataRepositoryUserName, "");
        vMetaDataRepositoryPassword  = doParseString(BaseSystemEnvironment.kMetaDataRepositoryPassword, "");

        // Location of URM configuration file
        vURMConfigFilePath = BaseSystemEnvironment.doParseString(BaseSystemEnvironment.kURMConfigFilePath,"");
        // A null default still yields "" here, because the two-argument doParseString maps a null
        // result with a null default to the empty string.
        vURMDomain = BaseSystemEnvironment.doParseString(BaseSystemEnvironment.kURMDomain,null);

        // SWAP specific parameters
        vForceUdaOptimization = doParseBool(BaseSystemEnvironment.kForceUdaOptimization, "false");

        vMsSqlDbRowLockMechanism  = doParseString(kMsSqlDbRowLockMechanism, "FOR UPDATE");
        vMsSqlEnableQueryTimeOut = doParseBool(kMsSqlEnableQueryTimeOut, "true");

        // HTTP proxy
        vWSHttpProxyHost = doParseString(BaseSystemEnvironment.kWSHttpProxyHost, "");
        vWSHttpProxyPort = doParseString(BaseSystemEnvironment.kWSHttpProxyPort, "");

        // Default 250. The read removes PreparedStatementCacheSize from saveKeys like every other
        // read.
        vPreparedStatementCacheSize = doParseInt(kPreparedStatementCacheSize, "250");
    }

    // Find a property and return true if there is one else false.
    // The key is not marked as used, so verifyIniFile may still
    // report it as unrecognized.
    protected static boolean findProperty(String key)
    {
        // A key present with an empty value still counts as found, because only null is treated as
        // absent.
        String value = sysSettings.getProperty(key);
        if (value != null)
        return true;
        else
        return false;
    }

    /**
     * Returns null for a missing key. Like the two-argument form, it marks the key as used.
     */
    protected static String getProperty(String key) {
        return getProperty(key, null);
    }

    /**
     * Central lookup behind every parse helper. It removes the key from saveKeys before reading,
     * so even a key looked up and found absent leaves nothing behind.
     */
    protected static String getProperty(String key, String defaultValue) {
        // Lowercased to match how loadProperties stored the keys. The actual lookup below is
        // case-sensitive, so a key written in different case is marked as used here yet still
        // returns the default.
        saveKeys.remove(key.toLowerCase());

        String value = sysSettings.getProperty(key);
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    // Parse following parameters
    protected static String doParseString(String iniValue, String defaultValue) {
        // getProperty already substitutes the default for a missing key, so result can only be
        // null when defaultValue is null too.
        String result = getProperty(iniValue, defaultValue);
        // The null-default case becomes "", so callers of this form never see null. Example: with
        // URMDomain absent and a null default, vURMDomain becomes "".
        if (result == null && defaultValue == null) {
            return "";
        } else if (result == null && defaultValue != null) {
            return defaultValue;
        } else {
            // A default that is returned also goes through this trim, because it comes back as
            // result.
            return result.trim();
        }
    }

    /**
     * Unlike the two-argument form, this returns null when the key is absent and trims only a
     * found value.
     */
    protected static String doParseString(String iniValue)
    {
        String result = getProperty(iniValue);
        if (result == null) {
            return result;
        } else {
            return result.trim();
        }
    }

    /**
     * Only "true" or "false" in any case is accepted. Anything else falls back to the default and
     * is logged, but unlike doParseInt this does not set initErrors.
     */
    protected static boolean doParseBool(String iniValue,String defaultValue)
    {
        boolean result=true;
        // The value is trimmed before the check, so " TRUE " is accepted as true.
        String parm=getProperty(iniValue,defaultValue).trim();
        // A single | is used, so both comparisons always run. For these calls the result is the
        // same as with ||.
        if (parm.equalsIgnoreCase("true") | parm.equalsIgnoreCase("false"))
            result= new Boolean(parm).booleanValue();
        else
        {
            // new Boolean gives true only for "true" in any case. Example: SecuritySwitch=yes with
            // default "false" logs an error and yields false.
            result=new Boolean(defaultValue).booleanValue();
            // The logged text shows the raw configured value, read straight from sysSettings
            // without trimming.
            String lmsg=ErrorMessage.getErrorString(ErrorMessage.UNRECOGNIZED_PARMS_IN_IFLOW_PROPERTIES)+" -> '"+iniValue+"="+sysSettings.getProperty(iniValue)+"'. Default value of '"+defaultValue+"' will be used.";
            debugLog.prn(DebugLog.ERR,lmsg);
        }
        return result;
    }

    /**
     * Trims the value and cuts it at the first space, so trailing notes in the file are ignored.
     * Example: "0 -require logfile" parses as 0. An empty value leaves result at 0 rather than
     * taking the default.
     */
    protected static int doParseInt(String iniValue, String defaultValue)
    {
        int result=0;
        try {
            String parm=getProperty(iniValue, defaultValue).trim();
            // this is to detect a comment line after value(eg: "0 -require logfile...")
            if (parm.indexOf(' ')>0)parm=parm.substring(0, parm.indexOf(' '));
            // A space at index 0 cannot remain after trim, so the > 0 test in the line above
            // catches every embedded space.
            if (parm.length()>0) result = Integer.parseInt(parm);
        }
        catch (Exception e) {
            // Any parse failure marks the whole load as having errors, which callers can read
            // through initErrors.
            initErrors=true;
            // The default is parsed here as well. A non-numeric default would throw from inside
            // this catch, so every default passed in must be a valid int string.
            result=Integer.parseInt(defaultValue);
            String lmsg=ErrorMessage.getErrorString(ErrorMessage.INVALID_VALUE_IN_IFLOW_PROPERTIES)+" -> '"+iniValue+"="+sysSettings.getProperty(iniValue)+"'. Default value of '"+defaultValue+"' will be used.";
            debugLog.prn(DebugLog.ERR,lmsg);
        }
        return result;
    }

    /**
     * Same trimming and cutting at the first space as doParseInt, but every zero result is
     * replaced by the default. That covers a configured 0, an empty value and a parse failure
     * alike.
     */
    protected static long doParseLong(String longValue, String defaultValue)
    {
        long result = 0L;
        try {
            // The parameter name is the property key, despite being called longValue.
            String parm=getProperty(longValue, defaultValue).trim();
            // this is to detect a comment line after value(eg: "0 -require logfile...")
            if (parm.indexOf(' ')>0)parm=parm.substring(0, parm.indexOf(' '));
            if (parm.length()>0) result = Long.parseLong(parm);
        }
        catch (Exception e) {
            // Unlike doParseInt, the fallback is not applied inside the catch. It is applied by
            // the zero check below, since result is still 0 at that point.
            initErrors=true;
            String lmsg=ErrorMessage.getErrorString(ErrorMessage.INVALID_VALUE_IN_IFLOW_PROPERTIES)+" -> '"+longValue+"="+sysSettings.getProperty(longValue)+"'. Default value of '"+defaultValue+"' will be used.";
            debugLog.prn(DebugLog.ERR,lmsg);
        }
        // Example: AnalyticsHistoryDays=0 with default "90" returns 90, so 0 can never be
        // configured through this method.
        if(result == 0L)
        {
            result = Long.parseLong(defaultValue);
        }
        return result;
    }

    /**
     * Returns null or blank input unchanged. Otherwise it returns the decrypted form of the
     * trimmed text. If decryption throws, it logs a warning naming the key and returns the
     * original string untrimmed, so the field keeps its stored value.
     */
    protected static String decrptText(TextEncrypter tEncryp, String eString,String key) {
        if (eString != null && eString.trim().length() > 0) {
            String value = eString;
            try {
                // Trimmed before decrypting because values from the file may carry surrounding
                // spaces. The untrimmed value in eString is what the error path returns.
                value = value.trim();
                value = tEncryp.decrypt(value);
                return value;
            } catch (Exception e) {
                String lmsg=ErrorMessage.getErrorString(ErrorMessage.DECRYPT_PASSWD_FAILED)+" -> "+key+"  Error: " + e;
                debugLog.prn(DebugLog.WRN,lmsg);
                return eString;
            }
        } else {
            return eString;
        }
    }
    /**
     * Must run after loadProperties, since it rewrites the password fields that load filled in.
     * Running it twice on the same values would try to decrypt text that has already been
     * decrypted.
     */
    protected static void updateIniWithEncryption(TextEncrypter tEncryp)
    {
        vLDAPAccessUserPassword = decrptText(tEncryp,vLDAPAccessUserPassword, kLDAPAccessUserPassword);
        // When SWAPLinkagePassword is absent, the field holds the built-in default. This
        // comparison keeps that default from being sent through decryption and reported as a
        // failure.
        if(!vSwapLinkagePassword.equals(defaultSwapLinkagePassword))
        {
            vSwapLinkagePassword = decrptText(tEncryp,vSwapLinkagePassword, kSwapLinkagePassword);
        }
        vSMTPPassword = decrptText(tEncryp,vSMTPPassword, kSMTPPassword);
        vSMSAccessPassWord = decrptText(tEncryp,vSMSAccessPassWord, kSMSAccessPassWord);
        vUddiPublisherPassword  = decrptText(tEncryp,vUddiPublisherPassword, kUddiPublisherPassword);
        vMetaDataRepositoryPassword  = decrptText(tEncryp,vMetaDataRepositoryPassword, kMetaDataRepositoryPassword);
    }

    /**
     * Set the path of iFlow's 'ibpm.properties' file
     * @param path the path of iFlow's 'ibpm.properties' file
     */
    public static void setIniFilePath (String path) {
        // The copy means later changes to the caller's reference do not affect this value. A null
        // path throws NullPointerException.
        iniFilePath = new String(path);
    }

    /**
     * Get the path of iFlow's 'ibpm.properties' file
     * @return the path of iFlow's 'ibpm.properties' file
     */
    public static String setIniFilePath () {
        // Despite its name, this form takes no argument and returns the current path.
        return iniFilePath;
    }

    /**
     * Get value(s) of client's parameter(s)
     * @param param a key of a parameter
     * @return value(s) of a client's parameter
     */
    public static String getClientProperty (String param) {
        // Every client lookup is logged at information level, so debugLog must already be set.
        debugLog.prn (DebugLog.INF, "SystemEnvironment.getClientProperty(" + param + ")");

        // The prefix test ignores case, so "Client.Timeout" passes. The lookup below then uses
        // param unchanged, which is case-sensitive.
        String keyLowerCase = param.toLowerCase();
        if (!keyLowerCase.startsWith (CLIENT_PARAM_PREFIX)) {
            return null;
        }

        try {
            // getProperty also removes the key from saveKeys. A client key read here before
            // verifyIniFile is therefore not reported as unrecognized, while one that is never
            // read still is.
            String result = getProperty (param);
            if (result == null) {
                return null;
            }
            return result.trim ();
        } catch (MissingResourceException mre) {
            return null;
        }
    }
    /**
     * Get the path of the iFlow's '<code>ibpm.properties</code>' file
     *
     * @param dir the directory holding the file
     * @param fileName the current file name
     * @param oldFileName the old file name
     * @return path of the iFlow's '<code>ibpm.properties</code>' file
     */
    protected static String getIniFilePath (String dir, String fileName, String oldFileName)
    {
        // the old file takes priority over the new one
        String iniFilePath = null;
        // The local iniFilePath shadows the static field, so this method only computes a path and
        // leaves the stored one untouched.
        File old = new File (dir, oldFileName);
        if (old.exists ()) {
            iniFilePath = old.getAbsolutePath ();
        } else {
            // Returned even when this file does not exist either, so callers get a path that may
            // not exist yet.
            File newProp = new File (dir, fileName);
            iniFilePath = newProp.getAbsolutePath ();
        }
        return iniFilePath;
    }

    /**
     * check any old ibpm.properties file
     * @param dir the directory to look in
     * @param fileName the old file name
     * @return false if an old file was found
     */
    protected static boolean checkOldIniFile (String dir, String fileName)
    {
        boolean Ok = true;

        // Finding the old file only logs a warning and returns false. Loading is not stopped here.
        File f = new File (dir, fileName);
        if (f.exists ()) {
            // The message takes the absolute directory as parameter 0 and the file name as
            // parameter 1.
            IflowException ifException = new IflowException (ErrorMessage.OLD_CONFIGRATION_FILE_FOUND);

            File d = new File (dir);
            ifException.setParam (0, d.getAbsolutePath ());
            ifException.setParam (1, fileName);

            debugLog.prn (DebugLog.WRN, ifException.getMessage ());
            Ok = false;
        }

        return Ok;
    }

    /**
     * Verify ibpm.properties
     * @param ObsoleteParmList an ArrayList of strings containing obsolete parameters to be ignored
     * @return ArrayList of strings identifying any errors
     */
    public static ArrayList verifyIniFile (ArrayList ObsoleteParmList)
    {
        ArrayList errors = null;
        try {
            ArrayList UnrecognizedParmList = null;
            // Only meaningful after every read, including client properties and any reads done
            // outside this class, since reads made later would have removed their keys from this
            // table.
            int unrecognizedParmNum = saveKeys.size ();
            if (unrecognizedParmNum > 0) {
                UnrecognizedParmList = new ArrayList (unrecognizedParmNum);
                Enumeration keysNotUsed = saveKeys.keys ();
                while (keysNotUsed.hasMoreElements ()) {
                    String key = (String) keysNotUsed.nextElement ();
                    UnrecognizedParmList.add (key);
                }
            }

            // UnrecognizedParmList stays null when every key was read. The file is located through
            // the stored iniFilePath, so setIniFilePath has to be called first if the file is not
            // in the working directory.
            errors = BpmProperties.verifyPropertiesFile (iniFilePath, UnrecognizedParmList, ObsoleteParmList);
        } catch (IOException e) {
        }

        // Null when the verification throws an IOException. Otherwise it is whatever
        // BpmProperties.verifyPropertiesFile returned.
        return errors;
    }
}
