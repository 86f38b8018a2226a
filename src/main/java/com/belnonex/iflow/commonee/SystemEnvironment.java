/*
 * Loads the server configuration once, while the class initializes, and publishes it as public
 * static fields that the rest of the server reads directly. The static block reads the bundle
 * "iflow" or, failing that, "ibpm", and copies every entry into a BpmProperties. It hands that to
 * the inherited loadProperties(props), then calls loadProperties() to parse each key into typed
 * fields, mirror some of them into the common SystemEnvironment, configure the debug log and
 * decrypt the stored passwords. When parsing returns true, the static block starts the SMS and
 * analytics timers according to the parsed flags. Separate helpers build JNDI and LDAP connection
 * Properties from a bundle whose name comes from a JNDI lookup, and verifyIniFile logs duplicated
 * or unrecognized parameters.
 */
package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.BpmProperties;
import com.belnonex.iflow.common.ConfigrationPrameterError;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.serveree.impl.analytics.AnalyticsTimerTaskHandler;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.utilities.TextEncrypter;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

// システム環境設定情報
/**
 * システム環境設定情報を格納するclass。TeamWorksで共通のシステム環境設定情報を基盤サーバ用に拡張し、
 * 基盤サーバのみで必要とするシステム環境設定情報を追加している。
 */
public final class SystemEnvironment extends BaseSystemEnvironment {
	// コンフィグレーションファイル関連定数
	private static final String iniFileLocation = "IFlowPropsFile";
	/**
	 * Values a caller can compare against a configured storage type; none of them is read in this
	 * class.
	 */
	public static final String STORAGE_TYPE_DEFAULT_CONTEXT = "defaultContext";
	public static final String STORAGE_TYPE_LDAP = "ldap";
	public static final String STORAGE_TYPE_DB = "db";

	// コンフィグレーション SystemEnvironment keys
	protected static final String oldIniFileName = "iflow.properties";
	/**
	 * Property key names passed to doParse* in loadProperties; each key's parsed value lands in
	 * the matching v-prefixed static field.
	 */
	private static final String kUSERAGENTSERVICENAME = "UserAgentServiceName";
	private static final String kUSERAGENTNAME = "UserAgentName";
	private static final String kCONNECTORUSERAGENTNAME = "ConnectorUserAgentName";
	private static final String kADMINUSERAGENTNAME ="AdminUserAgentName";
	private static final String kDBSERVICENAME = "DbServiceName";
	private static final String kAUTHENTICATIONSERVICENAME = "AuthenticationServiceName";
	private static final String kJSCRIPTSERVICENAME = "JScriptServiceName";
	private static final String kDIRSERVICENAME = "DirServiceName";
	private static final String kDMSSERVICENAME = "DmsServiceName";
	private static final String kPROCDEFNAME = "ProcDefName";
	private static final String kPROCINSTNAME = "ProcInstName";
	private static final String kELEMITERATORNAME = "ElementIteratorName";
	private static final String kTRIGGERHANDLERNAME = "TriggerHandlerName";
	private static final String kDBACCESSHELPERNAME = "DbAccessHelperName";
	private static final String kLDAPContextFactory = "LDAPContextFactory";
	private static final String kLDAPSearchContext_Prefix = "SearchContextPrefix";
	private static final String kLDAPSearchContext_Suffix = "SearchContextSuffix";
	private static final String kLDAPObject_Prefix = "ObjectPrefix";
	private static final String kLDAPObject_Suffix = "ObjectSuffix";
	private static final String kDBDATASOURCE = "DBDataSource";
	private static final String kDBINITCONTEXTFACTORY = "DBInitContextFactory";
	private static final String kSERVERLOGFILERECYCLE = "ServerLogFileRecycle";
	private static final String kSERVERRECOVERY = "ServerRecovery";
	private static final String kSERVERACCEPTREQUIRED = "ServerAcceptRequired";
	private static final String kServerBaseURL = "ServerBaseURL";
	private static final String kServerEmailAddress = "ServerEmailAddress";
	private static final String kAgentNotificationEnabled = "AgentNotificationEnabled";
	private static final String kEmailNotificationEnabled = "EmailNotificationEnabled";
	private static final String kSmsNotificationEnabled = "SmsNotificationEnabled";
	private static final String kProactiveNotificationEnabled = "ProactiveNotificationEnabled";
	private static final String kObjectCacheEnabled = "ObjectCacheEnabled";
	private static final String kTriggerHandleEnabled = "TriggerHandleEnabled";
	private static final String kSERVEREVENTTHREADS = "ServerEventThreads";
	private static final String kServerInCluster = "ServerInCluster";
	private static final String kServerInGlobalTxn = "ServerInGlobalTxn";
	private static final String kUseJmsEnactment = "UseJmsEnactment";
	private static final String kJMSENACTMENTTOPIC = "JMSEnactmentTopic";
	private static final String kJMSNOTIFICATIONTOPIC = "JMSNotificationTopic";
	private static final String kJMSEMAILNOTIFICATIONTOPIC = "JMSEmailNotificationTopic";
	private static final String kJMSSQNOTIFICATIONTOPIC = "JMSSQNotificationTopic";
	private static final String kJMSSMSRXTOPIC = "JMSSMSRXTopic";
	private static final String kJMSCOMMANDTOPIC = "JMSCommandTopic";
	private static final String kJMSRESPONSETOPIC = "JMSResponseTopic";
	private static final String kJMSACTIONAGENTTOPIC = "JMSActionAgentTopic";
	private static final String kJMSANALYTICSTOPIC = "JMSAnalyticsTopic";
	private static final String kJMSTRIGGERTOPIC = "JMSTriggerTopic";
	private static final String kJMSTIMERTASKTOPIC = "JMSTimerTaskTopic";
	private static final String kNAMINGPROVIDERURL = "NamingProviderUrl";
	private static final String kNAMINGPROVIDER = "NamingProvider";
	private static final String kPIHandlesForJSEvaluationJndiKey = "PIHandlesForJSEvaluationJndiKey";
	private static final String kTmpObjectStorageType = "TmpObjectStorageType";
	private static final String kWebLogicRoot = "WebLogicRoot";
	private static final String kBeaHome = "BeaHome";
	private static final String kWebLogicDomain = "WebLogicDomain";
	private static final String kOracleRoot = "OracleRoot";
	private static final String kOracleUser = "OracleUser";
	private static final String kOraclePassword = "OraclePassword";
	private static final String kiFlowDbUser = "iFlowDbUser";
	private static final String kiFlowDbPassword = "iFlowDbPassword";
	private static final String kClientJars = "Client.Jars";

	/**
	 * Public and non-final, unlike the other key names: it is the key for the class-loader flag
	 * parsed at the end of loadProperties.
	 */
	public static String kURLClassLoaderForJavaActions = "URLClassLoaderForJavaActions";
	private static String kJMSSpecifications = "JMSSpecifications";
	/**
	 * Defaults handed to doParseString as text, so they use the same parsing path as values read
	 * from the file.
	 */
	protected static final String DFLT_DebugLevel = "1";
	protected static final String DFLT_AnalyticsServerPort = "2099";

	/**
	 * Fully qualified class names used as defaults for DirectoryImplClass and DDFrameWorkImplClass
	 * when the file does not set them.
	 */
	protected static final String DFLT_DirectoryImplClass = "com.belnonex.iflow.diradapteree.impl.LdapBroker";
	protected static final String DFLT_DDFrameWorkImplClass="com.belnonex.iflow.ddframeworkee.impl.AuthenticateHelper";

	// コンフィグレーションファイル関連変数
	public static String vUserAgentServiceName;
	public static String vUserAgentName;
	public static String vConnectorUserAgentName;
	public static String vAdminUserAgentName;
	public static String vDbServiceName;
	public static String vAuthenticationServiceName;
	public static String vJScriptServiceName;
	public static String vDirServiceName;
	public static String vDmsServiceName;
	public static String vProcDefName;
	public static String vProcInstName;
	public static String vElemIteratorName;
	public static String vTriggerHandlerName;
	public static String vDbAccessHelperName;

	// LDAP Directory Information

	public static String vLDAPInitialContextFactory; /*
													 * LDAPContextFactory
													 * ("com.sun.jndi.ldap.LdapCtxFactory"
													 * )
													 */

	public static String vLDAPSearchContext_Prefix;/*
												 * LDAP Directory :
												 * SearchContextPrefix
												 */
	public static String vLDAPSearchContext_Suffix;/*
												 * LDAP Directory :
												 * SearchContextSuffix
												 */
	public static String vLDAPObject_Prefix; /* LDAP Directory : ObjectPrefix */
	public static String vLDAPObject_Suffix; /* LDAP Directory : ObjectSuffix */

	// DB Server Information
	public static String vDBDataSource; /* DB : DBDataSource */
	public static String vDBInitContextFactory; /* DB : DBInitContextFactory */
	public static String vDBAdapterHost;
	public static boolean vDBAdapterLogFileRecycle;

	// Server Information
	public static String vServerUserName;
	public static String vServerPassword;
	public static String vServerJSExtCmdsFile;
	public static String vServerJSExtCmdsClasses;
	public static String vServerGNEmailCustomizerClass;
	public static String vServerLogFile;
	public static boolean vServerLogFileRecycle;
	public static int vServerEventsHandledPerBucket;
	public static boolean vServerRecovery;
	public static String vAdminRole;
	public static String vTemplatePublishers;
	public static boolean vServerAcceptRequired;

	public static boolean vAgentNotificationEnabled;
	public static boolean vEmailNotificationEnabled;
	public static boolean vObjectCacheEnabled;
	public static boolean vSmsNotificationEnabled;
	public static boolean vProactiveNotificationEnabled;
	public static boolean vTriggerHandleEnabled;

	/**
	 * Starts at 3 but is overwritten by loadProperties, whose default for ServerEventThreads is
	 * also "3".
	 */
	public static int vServerEventThreads = 3;

	public static String vServerBaseURL;
	public static String vServerEMailClientPage;
	public static String vServerNotificationAdapters;
	public static String vServerNotificationAdaptersHost;
	public static String vServerNotificationUserProfileField;
	public static String vServerReassignMode;

	public static String vJmsEnactmentTopic;
	public static String vJmsNotificationTopic;
	public static String vJmsEmailNotificationTopic;
	public static String vJmsSmsRxTopic;
	public static String vJmsSQNotificationTopic;
	public static String vJmsCommandTopic;
	public static String vJmsResponseTopic;
	public static String vJmsActionAgentTopic;
	public static String vJmsAnalyticsTopic;
	public static String vJmsTriggerTopic;
	public static String vJmsTimerTaskTopic;

	/**
	 * Rebuilt as a new Properties on every loadProperties call, holding only the provider URL and
	 * initial context factory taken from NamingProviderUrl and NamingProvider.
	 */
	public static Properties vNamingProperties;

	public static String vPIHandlesForJSEvaluationJndiKey;
	public static String vTmpObjectStorageType;
	public static String vWebLogicRoot;
	public static String vBeaHome;
	// indicate the domain name when install WebLogic
	public static String vWebLogicDomain;
	public static String vOracleRoot;
	public static String vOracleUser;
	public static String vOraclePassword;
	public static String viFlowDbUser;
	public static String viFlowDbPassword;
	public static boolean vServerInCluster;
	public static boolean vServerInGlobalTxn;

	/**
	 * Defaults to true in loadProperties when UseJmsEnactment is absent.
	 */
	public static boolean vUseJmsEnactment;

	// Flag to check the app server is started
	public static boolean vAppServerStarted = false;

	// AllJarsOnClientCPのバージョン設定
	public static String vClientJars;

	// Workflow Application Server Environment
	public static boolean vURLClassLoaderForJavaActions;
	/**
	 * Starts as "JMS1.0", which is also the default loadProperties uses for JMSSpecifications.
	 */
	public static String vJMSSpecifications = "JMS1.0";

	static {

		// コンフィグレーション情報の読込
		debugLog = new DebugLog("ConfigFile");
		// Set only when the legacy iflow.properties bundle loads, so that a warning naming the old
		// file can be logged after parsing.
		boolean bLoadOldFile = false;

		ResourceBundle bundle = null;
		String fileName = null;
		int index = -1;
		// ResourceBundle.getBundle takes a base name without extension, so the part before the
		// first dot is used: "iflow.properties" becomes "iflow".
		try {
			// まずiflow.propertiesを読込み
			index = oldIniFileName.indexOf(".");
			fileName = oldIniFileName.substring(0, index);

			bundle = ResourceBundle.getBundle(fileName);
			bLoadOldFile = true;
		} catch (MissingResourceException e) {
			// 例外の発生した場合は、ibpm.propertiesを読込み
			try {
				// .propertiesの拡張子を除く
				index = "ibpm.properties".indexOf(".");
				fileName = "ibpm.properties".substring(0, index);

				// Fallback bundle "ibpm"; if it is missing too, the error is logged with the base
				// name that was tried.
				bundle = ResourceBundle.getBundle(fileName);
			} catch (MissingResourceException ex) {
				//基盤サーバー初期化設定が存在しません。
				debugLog.prn(DebugLog.ERR, ErrorMessage
						.getErrorString(ErrorMessage.COULD_NOT_FIND_OR_READ_IFLOW_PROPERTIES)
						+ ":" + fileName);
			}
		} catch (NullPointerException nEx) {
			//基盤サーバー初期化設定が存在しません。
			debugLog.prn(DebugLog.ERR, ErrorMessage.getErrorString(ErrorMessage.COULD_NOT_FIND_OR_READ_IFLOW_PROPERTIES)
					+ ":" + fileName);
		}
		// bundleの値をPropertiesへ移行
		BpmProperties props = new BpmProperties();

		// Every key and value of the bundle is copied into a BpmProperties so the inherited loader
		// works on a Properties object rather than on the bundle itself.
		String key;
		String keyValue;
		Enumeration e = bundle.getKeys();
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			keyValue = bundle.getString(key);

			props.put(key, keyValue);
		}

		// iFlow管理ツールと共有するための処理
		loadProperties(props);


		// loadProperties() returns true on every path that completes, so the timers below depend
		// only on their own flags.
		if (loadProperties()) {

			// iFlow.propertiesを読み込んだ場合はログを出力する。
			if (bLoadOldFile) {
				// Warning parameters are the directory that holds iniFilePath and the legacy name
				// "iflow.properties".
				IflowException ifException = new IflowException(ErrorMessage.OLD_CONFIGRATION_FILE_FOUND);
				File d = new File(iniFilePath);
				ifException.setParam(0, d.getParent());
				ifException.setParam(1, oldIniFileName);
				debugLog.prn(DebugLog.WRN, ifException.getMessage());
			}

			// SMSの有効性チェック
			if (vSmsNotificationEnabled) {
				// SMSコネクタのタイムイベント開始
				new SmsConnectorTimerEvent(vSMSAccessInterval);
			}
			//Analyticsの開始
			if(vAnalyticsServerName!=null){
				// The handler is stored in ObjectCache before its timer starts, so other code can
				// reach the running task through the cache.
				AnalyticsTimerTaskHandler ath=new AnalyticsTimerTaskHandler();
				ObjectCache.setAnalyticsTimerTask(ath);
				ath.startTimer();
			}
		}
	}

	/**
	 * Searches only the class path entries, not the working directory.
	 */
	private static String findConfigFile(String fileName) {

		// 環境変数のCLASSPATHから指定したファイルを検索する
		return findFileFormClasspath(fileName);
	}

	/**
	 * Looks for fileName in the current working directory and returns its canonical path, or null
	 * if it is absent or path resolution fails.
	 */
	private static String findCurrentDirFile(String fileName) {
		File path = null;
		String foundFile = null;

		File dir = new File(".");
		try {
			// Side effect: iniFileDir is set to the canonical working directory even when the file
			// is not found.
			iniFileDir = dir.getCanonicalPath();
			File f = new File(iniFileDir, fileName);
			if (f.exists()) {
				path = new File(f.getAbsolutePath());
				foundFile = path.getCanonicalPath();
			}
		} catch (Exception e) {

		}
		return foundFile;
	}

	private static String findFileFormClasspath(String fileName) {

		String foundFile = null;
		File path = null;

		// Each class path entry is treated as a directory: with class path "lib/a.jar:conf", the
		// search tries "lib/a.jar/fileName" and then "conf/fileName", and the first one that
		// exists wins.
		String classpath = System.getProperty("java.class.path");

		StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
		while (st.hasMoreTokens()) {
			path = new File(st.nextToken(), fileName);
			if (path.exists())
				break;

			// Cleared on every miss, so after the loop a non-null path means a match was found.
			path = null;
		}

		// Returns null when no entry holds the file or when canonicalization throws.
		if (path != null) {
			try {
				foundFile = path.getCanonicalPath();
			} catch (Exception e) {
			}
		}
		return foundFile;

	}

	/**
	 * Parses every setting into the static fields in a fixed order. vServerHost comes first
	 * because the JNDI key prefix, the ServerName default and vTWFServerName are all built from
	 * it. The password fields must be parsed before updateIniWithEncryption, which decrypts them
	 * in place. It finishes by setting the debug log, calendar directory and implementation class
	 * names, and it returns true.
	 */
	public static boolean loadProperties() {

		// 変数のパラメータチェックを行わない．
		vServerHost = doParseString("ServerHost");
		// For TeamWorks common
		com.belnonex.iflow.common.SystemEnvironment.vTWFDDAdapterHost = SystemEnvironment.vServerHost;
		// Values are stored as read; no checks are made on these parameters here.
		vServerUserName = doParseString("ServerUserName");
		vServerPassword = doParseString("ServerPassword");
		vServerLogFile = doParseString("ServerLogFile");
		vServerLogFileRecycle= doParseBool(kSERVERLOGFILERECYCLE, "false");
		// Copies the inherited recycle size into the common class instead of parsing it here.
		com.belnonex.iflow.common.SystemEnvironment.vLogFileRecycleSize = vLogFileRecycleSize;

		vServerBaseURL = doParseString(kServerBaseURL);
		// For TeamWorks common
		com.belnonex.iflow.common.SystemEnvironment.vTWFServerBaseURL = SystemEnvironment.vServerBaseURL;
		vServerEMailBaseURL = doParseString("ServerEmailBaseURL");
		// For TeamWorks common
		com.belnonex.iflow.common.SystemEnvironment.vTWFServerEMailBaseURL = SystemEnvironment.vServerEMailBaseURL;
		vServerEMailClientPage = doParseString("ServerEmailClientPage",
				"iflow/email_en.html");
		vServerGNEmailCustomizerClass = doParseString("ServerGNEmailCustomizerClass");
		vServerEmailAddress = doParseString(kServerEmailAddress);
		vServerNotificationUserProfileField = doParseString(
				"ServerNotificationUserProfileField", "iflownotification");

		vServerEventsHandledPerBucket = doParseInt("ServerEventsHandledPerBucket", "5");
		vServerRecovery = doParseBool(kSERVERRECOVERY, "true");
		vAdminRole = doParseString("AdminRole", "AdminRole");
		vTemplatePublishers = doParseString("TemplatePublishers",
				"IFlowPublishers");
		vServerAcceptRequired = doParseBool(kSERVERACCEPTREQUIRED, "false");
		//work item owner defined by team
		vWIResponsible = doParseString( "WIResponsible", "User");

		// 作業アイテムのサポート・グループが存在する場合、割り当て後の処理をグループに対して行うことをサポートする
		vSupportGroupWorkItem = doParseBool( "SupportGroupWorkItem", "false");


		//Server Reassign mode Support。
		//なる場合、管理者はWorkItemをAccceptしないと、変更が続けること。そうでなく、変更成功の後、自動的にWorkItem をAccceptすること。なぜなら、新しい担当者はすでに自動にWorkItemをAcceptできるからです。
		//"owner" モード。変更後に、自動的にWorkItemをAcceptする。
		//"none" モード。 変更後に直接に変更すること。
		vServerReassignMode = doParseString("ServerReassignMode", "regular");
		// The three checks are independent and ignore case; a value other than regular, owner or
		// none leaves vReassignMode as it was.
		if (vServerReassignMode.equalsIgnoreCase("regular")) {
			vReassignMode = REASSIGN_MODE_REGULAR;
		}
		if (vServerReassignMode.equalsIgnoreCase("owner")) {
			vReassignMode = REASSIGN_MODE_OWNER;
		}
		if (vServerReassignMode.equalsIgnoreCase("none")) {
			vReassignMode = REASSIGN_MODE_NONE;
		}

		//開発一時変数
		vObjectCacheEnabled = doParseBool(kObjectCacheEnabled, "false");

		// Notification Configuration
		vAgentNotificationEnabled = doParseBool(kAgentNotificationEnabled,
				"true");
		vEmailNotificationEnabled = doParseBool(kEmailNotificationEnabled,
				"true");
		vSmsNotificationEnabled = doParseBool(kSmsNotificationEnabled, "false");
		vProactiveNotificationEnabled = doParseBool(kProactiveNotificationEnabled, "true");
		vTriggerHandleEnabled = doParseBool(kTriggerHandleEnabled, "true");
		vTmpObjectStorageType = doParseString(kTmpObjectStorageType, "inmemeory");
		vServerEventThreads = doParseInt(kSERVEREVENTTHREADS, "3");

		// WebLogic Configuration
		vWebLogicRoot = doParseString(kWebLogicRoot);
		vBeaHome = doParseString(kBeaHome);
		vWebLogicDomain = doParseString(kWebLogicDomain);
		// oracle
		vOracleRoot = doParseString(kOracleRoot);
		// oracle User
		vOracleUser = doParseString(kOracleUser);
		// oraclePassword
		vOraclePassword = doParseString(kOraclePassword);

		viFlowDbUser = doParseString(kiFlowDbUser);
		viFlowDbPassword = doParseString(kiFlowDbPassword);


		// For TeamWorks common
		com.belnonex.iflow.common.SystemEnvironment.vDMSFileSeparator = SystemEnvironment.vDMSFileSeparator;
		com.belnonex.iflow.common.SystemEnvironment.vDMSRoot= SystemEnvironment.vDMSRoot;
		com.belnonex.iflow.common.SystemEnvironment.vLockFileRecord= SystemEnvironment.vLockFileRecord;

		vServerJSExtCmdsFile = doParseString("JSExtCmdsFile");
		// For TeamWorks common
		com.belnonex.iflow.common.SystemEnvironment.vTWFServerJSExtCmdsFile = SystemEnvironment.vServerJSExtCmdsFile;

		vServerJSExtCmdsClasses = doParseString("JSExtCmdsClasses");
		// For TeamWorks common
		com.belnonex.iflow.common.SystemEnvironment.vTWFServerJSExtCmdsClasses = SystemEnvironment.vServerJSExtCmdsClasses;
		// The server host is prepended to the configured key, so host "srv1" with key "PIHandles"
		// gives "srv1PIHandles".
		vPIHandlesForJSEvaluationJndiKey = SystemEnvironment.vServerHost + /* use server name as the prefix of jndi name */
				doParseString(kPIHandlesForJSEvaluationJndiKey);

		// JMS config
		vJmsEnactmentTopic = doParseString(kJMSENACTMENTTOPIC);
		vJmsNotificationTopic = doParseString(kJMSNOTIFICATIONTOPIC);
		vJmsEmailNotificationTopic = doParseString(kJMSEMAILNOTIFICATIONTOPIC);
		vJmsSmsRxTopic = doParseString(kJMSSMSRXTOPIC);
		vJmsSQNotificationTopic = doParseString(kJMSSQNOTIFICATIONTOPIC);
		vJmsCommandTopic = doParseString(kJMSCOMMANDTOPIC);
		vJmsResponseTopic = doParseString(kJMSRESPONSETOPIC);
		vJmsActionAgentTopic = doParseString(kJMSACTIONAGENTTOPIC);
		// Analytics configuration
		vJmsAnalyticsTopic = doParseString(kJMSANALYTICSTOPIC);
		vJmsTriggerTopic = doParseString(kJMSTRIGGERTOPIC);
		vJmsTimerTaskTopic = doParseString(kJMSTIMERTASKTOPIC);

		//  Defaultは"EE-WL"
		vServerType = "EE-WL";

		// vServerType starts as "EE-WL" just above and is replaced below when the JMS initial
		// context factory names WebSphere ("EE-WS") or Interstage ("EE-IS"); the factory name is
		// compared without regard to case.
		vJMSSpecifications = doParseString(kJMSSpecifications, "JMS1.0");

		vJmsProperties.getProperty(
				"java.naming.provider.url");
		String namingFactoryInital = vJmsProperties.getProperty(
				"java.naming.factory.initial");

		if ("com.ibm.websphere.naming.WsnInitialContextFactory".equalsIgnoreCase(namingFactoryInital)) {
			// for WebSphere
			vServerType = "EE-WS";
		} else if ("com.belnonex.interstage.j2ee.jndi.InitialContextFactoryForClient".equalsIgnoreCase(namingFactoryInital)) {
			// for Interstage
			vServerType = "EE-IS";
		}

		// Naming Service for JNDI
		vNamingProperties = new Properties();
		// Values come from doParseString with an explicit null default; Properties is a Hashtable,
		// and a Hashtable put throws NullPointerException when the value is null.
		vNamingProperties.put(Context.PROVIDER_URL, doParseString(kNAMINGPROVIDERURL, null));
		vNamingProperties.put(Context.INITIAL_CONTEXT_FACTORY, doParseString(kNAMINGPROVIDER, null));

		//  For database strongly connect
		vDBDataSource = doParseString(kDBDATASOURCE);
		vDBInitContextFactory = doParseString(kDBINITCONTEXTFACTORY);

		// LDAP Directory Information
		vLDAPInitialContextFactory = doParseString(kLDAPContextFactory);

		vLDAPSearchContext_Prefix = doParseString(kLDAPSearchContext_Prefix, "cn");
		vLDAPSearchContext_Suffix = doParseString(kLDAPSearchContext_Suffix, "ou=groups");

		// ディレクトリサービスの種類によりObjectPrefixの既定値を切り替える
		if (vDirectoryService == DIRECTORY_AD) {
			// The ObjectPrefix default depends on the directory type: "CN" when vDirectoryService
			// is DIRECTORY_AD, "uid" otherwise; an explicit ObjectPrefix value overrides either.
			vLDAPObject_Prefix = doParseString(kLDAPObject_Prefix, "CN");
		} else {
			vLDAPObject_Prefix = doParseString(kLDAPObject_Prefix, "uid");
		}
		vLDAPObject_Suffix = doParseString(kLDAPObject_Suffix, "ou=people");

		// service name registered in JndiManager
		vUserAgentServiceName = doParseString(kUSERAGENTSERVICENAME);
		// JNDI service names are read without defaults.
		vUserAgentName = doParseString(kUSERAGENTNAME);
		vConnectorUserAgentName = doParseString(kCONNECTORUSERAGENTNAME);
		vAdminUserAgentName = doParseString(kADMINUSERAGENTNAME);
		vDbServiceName = doParseString(kDBSERVICENAME);
		vAuthenticationServiceName = doParseString(kAUTHENTICATIONSERVICENAME);
		vJScriptServiceName = doParseString(kJSCRIPTSERVICENAME);
		vDirServiceName = doParseString(kDIRSERVICENAME);
		vDmsServiceName = doParseString(kDMSSERVICENAME);
		vProcDefName = doParseString(kPROCDEFNAME);
		vProcInstName = doParseString(kPROCINSTNAME);
		vElemIteratorName = doParseString(kELEMITERATORNAME);
		vTriggerHandlerName = doParseString(kTRIGGERHANDLERNAME);
		vDbAccessHelperName = doParseString(kDBACCESSHELPERNAME);

		// 環境依存のコンフィグレーション

		vServerRoot = doParseString("ServerRoot");
		// For TeamWorks common
		com.belnonex.iflow.common.SystemEnvironment.vTWFServerRoot = SystemEnvironment.vServerRoot;

		// ServerName defaults to the host and is always upper-cased, so host "node1" with no
		// ServerName gives "NODE1".
		vServerName = doParseString("ServerName", vServerHost);
		vServerName = vServerName.toUpperCase();

		vServerInCluster = doParseBool(kServerInCluster, "false");
		vServerInGlobalTxn = doParseBool(kServerInGlobalTxn, "false");

		vUseJmsEnactment = doParseBool(kUseJmsEnactment, "true");

		// Debug Information
		vDebugLevel = doParseInt("DebugLevel", "1");
		// The log file and level are applied only after ServerLogFile, ServerLogFileRecycle and
		// DebugLevel are parsed; any failure is logged and parsing continues.
		try {
			// DebugLogにifflow.propertiesで設定した情報を傳える
			debugLog.setOutput(SystemEnvironment.vServerLogFile,SystemEnvironment.vServerLogFileRecycle);
			DebugLog.setOutputLevel(SystemEnvironment.vDebugLevel);

		} catch (Exception ex) {
			debugLog.prn(ex);
		}

		// AllJarsOnClientCPのバージョン設定
		vClientJars = doParseString(kClientJars);

		//Workflow Application Server Environment
		vURLClassLoaderForJavaActions = doParseBool(kURLClassLoaderForJavaActions,"true");

		// calendar dir
		if (!vServerRoot.endsWith(vDMSFileSeparator)) {
			// Adds the separator only when ServerRoot lacks one: "/opt/iflow" and "/opt/iflow/"
			// with "/" both give "/opt/iflow/calendar/".
			calendarDir = vServerRoot + vDMSFileSeparator + "calendar"
					+ vDMSFileSeparator;
		} else {
			calendarDir = vServerRoot + "calendar" + vDMSFileSeparator;
		}

		//スケジュールサービス設定
		// For TeamWorks common
		vTWFServerName =  SystemEnvironment.vServerHost + "Flow";

		// Decryption of the password fields follows this line, so every field read after it sees
		// already-decrypted passwords.
		vAllowAbortForAllUSers = doParseBool("AllowAbortForAllUSers", "false");

		// kiFlow.ini accept password input.
		updateIniWithEncryption("");

		// add support for valid both if the ADT/ADM mode.
		// DirectoryImplClass の設定
		vDirectoryImplClass=doParseString("DirectoryImplClass",DFLT_DirectoryImplClass);
		//iFlow.propertiesファイルから、DDFrameWorkImplClassとAnalyticsServerPortを取得します。
		vDDFrameWorkImplClass =doParseString(kDDFrameWorkImplClass,DFLT_DDFrameWorkImplClass);
		// The analytics port stays a String here; its default is "2099".
		vAnalyticsServerPort=doParseString("AnalyticsServerPort",DFLT_AnalyticsServerPort);

		// No path returns false.
		return true;
	}

	/**
	 * Looks up the properties name bound under "IFlowPropsFile" in the default InitialContext. A
	 * NamingException yields "iFlow"; a binding that is not a String throws ClassCastException to
	 * the caller.
	 */
	public static String getFilePath(){
		String iFlowPropFile = null;
		Context initialContext = null;
		try {
			initialContext = new InitialContext();
			iFlowPropFile = (String) initialContext.lookup(iniFileLocation);
			initialContext.close();
		} catch (NamingException ne) {
			return "iFlow";
		}
		return iFlowPropFile;
	}

	/**
	 * Resolves the configuration bundle named through JNDI and returns null, after printing the
	 * stack trace, when no such bundle exists.
	 */
	public static ResourceBundle getResourceBundle() {
		try {
			String iFlowPropFile = getFilePath();
			// A null binding maps to "ibpm"; a naming failure arrives here as "iFlow", which has
			// no ".properties" and is used as the base name unchanged.
			if(iFlowPropFile == null){
				iFlowPropFile = "ibpm";
			}

			ResourceBundle bundle;
			if (iFlowPropFile.equals("ibpm")) {
				bundle = ResourceBundle.getBundle(iFlowPropFile);
			} else {
				// Any name other than "ibpm" is cut at ".properties" when it contains it, e.g.
				// "custom.properties" gives base name "custom".
				int index = iFlowPropFile.indexOf(".properties");
				String fileName = index < 0 ? iFlowPropFile : iFlowPropFile.substring(0, index);
				bundle = ResourceBundle.getBundle(fileName);
			}

			return bundle;
		} catch (MissingResourceException mre) {
			mre.printStackTrace();
			return null;
		}
	}

	/**
	 *
	 * @return JNDI接続用のProperties。コンフィグレーションファイルが無い場合はnull
	 * @throws java.util.MissingResourceException
	 */
	public static Properties getJndiProperties() {

		// Keys are the standard JNDI names held by the Context constants, for example
		// "java.naming.factory.initial". Each getString throws MissingResourceException when its
		// key is absent, so all three keys must be present.
		ResourceBundle bundle = getResourceBundle();
		if (bundle == null) {
			return null;
		}
        String initial = bundle.getString(Context.INITIAL_CONTEXT_FACTORY);
        String provider = bundle.getString(Context.PROVIDER_URL);
        String pkg = bundle.getString(Context.URL_PKG_PREFIXES);


        Properties properties = new Properties();
        properties.put(Context.INITIAL_CONTEXT_FACTORY,initial);
        properties.put(Context.PROVIDER_URL,provider);
        properties.put(Context.URL_PKG_PREFIXES,pkg);

        return properties;
	}

	/**
	 * LDAP Server接続用のProperty 定義
	 * @return　Property　
	 */
	public static Properties getLdapProperties() {
		// Unlike getJndiProperties, the keys read here are the literal text
		// "Context.INITIAL_CONTEXT_FACTORY" and "Context.PROVIDER_URL", not the values of those
		// constants, together with MANAGER and MANAGER_PASSWORD.
		ResourceBundle bundle = getResourceBundle();

		String factory = bundle.getString("Context.INITIAL_CONTEXT_FACTORY");
		String manager = bundle.getString("MANAGER");
		String password = bundle.getString("MANAGER_PASSWORD");
		String ldapURL = bundle.getString("Context.PROVIDER_URL");

		Properties properties = new Properties();
        properties.put(Context.INITIAL_CONTEXT_FACTORY, factory);
        properties.put(Context.PROVIDER_URL, ldapURL);
        properties.put(Context.SECURITY_PRINCIPAL, manager);
        properties.put(Context.SECURITY_CREDENTIALS, password);
        // Binds with simple authentication, using the manager name and password as principal and
        // credentials.
        properties.put(Context.SECURITY_AUTHENTICATION, "simple");

		return properties;
	}

	/**
	 * Server Password と Oracle　Password のエンクリプンをiFlow.propertiesで行う
	 */
	private static void updateIniWithEncryption(String iniFile) {
		try {
			// Scheme and key come from inherited fields. The TextEncrypter overload runs first,
			// then the three password fields are decrypted in place, each passed with its key
			// name.
			TextEncrypter tEncryp = new TextEncrypter(vEncryptionScheme,
					vEncryptionKey);
			// Update unencrypted value.
			// iFlow.propertiesでの設定変更を許可する
			updateIniWithEncryption(tEncryp);


			// Runs in a try block whose catch does nothing: if one decryption throws, the fields
			// after it keep their stored text, and no error is logged.
			vServerPassword = decrptText(tEncryp, vServerPassword,
					"ServerPassword");

			vOraclePassword = decrptText(tEncryp, vOraclePassword,
					SystemEnvironment.kOraclePassword);

			viFlowDbPassword = decrptText(tEncryp, viFlowDbPassword,
					SystemEnvironment.kiFlowDbPassword);

		} catch (Exception e) {
		}
	}

	/**
	 * Reports problems found by the base verifier as warnings in the debug log. Returns false when
	 * the verifier gives null or any error, and true only for an empty list.
	 */
	public static boolean verifyIniFile()
	{
		boolean Ok = true;

		// A null argument is passed to the base verifier; each element of the returned list is
		// expected to be a ConfigrationPrameterError.
		ArrayList errors = BaseSystemEnvironment.verifyIniFile(null);
		int n;
		String param0;
		String param1;
		String param2;
		String param3;
		String propetiesFileFullpath;

		if (errors == null) {
			return false;
		} else {
			Ok = errors.isEmpty();
		}

		// Every message shows the absolute path of iniFilePath, resolved once before the loop.
		n = errors.size();
		File f = new File(SystemEnvironment.iniFilePath);
		propetiesFileFullpath = f.getAbsolutePath();

		for (int i = 0; i < n; i++) {
			int errorNo = -1;
			param0 = null;
			param1 = null;
			param2 = null;
			param3 = null;

			// Null entries are skipped; every non-null entry is logged, even one whose type is not
			// handled below.
			ConfigrationPrameterError error = (ConfigrationPrameterError) errors.get(i);
			if (error != null) {

				switch (error.getType()) {
				case ConfigrationPrameterError.DUPLICATED:
					errorNo = ErrorMessage.DUPLLICATED_PARAMETER_FOUND;
					param0 = error.getPropertyName();
					param1 = propetiesFileFullpath;
					param2 = String.valueOf(error.getLineNo());
					break;
				case ConfigrationPrameterError.UNRECOGNIZED:
					errorNo = ErrorMessage.UNRECOGNIZED_PARAMETER_FOUND;
					param0 = error.getPropertyName();
					param1 = propetiesFileFullpath;
					param2 = String.valueOf(error.getLineNo());
					break;
				}

				// The fourth parameter is never set and is passed as null.
				ServerOperationFailed sof = new ServerOperationFailed(errorNo);
				sof.setParam(0, param0);
				sof.setParam(1, param1);
				sof.setParam(2, param2);
				sof.setParam(3, param3);
				debugLog.prn(DebugLog.WRN, sof.getMessage());

			}

		}

		// A non-empty list still returns false after all its entries have been logged.
		return Ok;
	}

}
