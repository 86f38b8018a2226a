package com.belnonex.iflow.ddframework;

import com.belnonex.iflow.common.SystemEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One environment per JVM for the adapter tests, on loopback: a database with the shipped schema
 * (the database document store), a port and DMS root for the WebDAV store, an RMI registry, the
 * LDAP stand-in loaded with the sample users (started with the directory adapter), a port for
 * the SMTP server, and a configuration directory whose ibpm.properties points at them.
 */
public class AdapterTestEnv
{
	public static File dir;
	public static String confDir;
	public static String dmsRoot;
	public static int rmiPort;
	public static int ldapPort;
	public static int webdavPort;
	public static int smtpPort;
	public static String webdavRoot;
	/** A database of this JVM's own, so that test runs side by side do not share one. */
	public static final String DB_NAME = "iflow_adapters_" + ProcessHandle.current().pid();
	public static final String DB_URL = "jdbc:postgresql://127.0.0.1:5432/" + DB_NAME;
	private static boolean ready;

	public static synchronized void init() throws Exception
	{
		if (ready)
			return;
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		System.setProperty("java.rmi.server.ignoreStubClasses", "true");
		dir = Files.createTempDirectory("iflow-adapters").toFile();
		File conf = new File(dir, "conf");
		File root = new File(dir, "root");
		new File(root, "bin").mkdirs();
		conf.mkdirs();
		confDir = conf.getPath();
		dmsRoot = new File(dir, "dms").getPath();

		dropDatabase();
		sql("postgres", "CREATE DATABASE " + DB_NAME);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					dropDatabase();
				} catch (Exception e) {
				}
			}
		});
		sql(DB_NAME, new String(AdapterTestEnv.class.getResourceAsStream("/sql/iflow-postgresql.sql").readAllBytes(), "UTF-8"));

		rmiPort = freePort();
		ldapPort = freePort();
		webdavPort = freePort();
		smtpPort = freePort();
		webdavRoot = "http://127.0.0.1:" + webdavPort + "/webdav";
		LocateRegistry.createRegistry(rmiPort);

		write(new File(root, "bin/DmsCollections.xml"), "<DmsCollections>\n"
			+ "<Dms><Path>" + dmsRoot + "</Path><ImplementationClass>com.belnonex.iflow.dmsadapter.impl.FileSystemDmsSessionImpl</ImplementationClass></Dms>\n"
			+ "<Dms><Path>" + webdavRoot + "</Path><ImplementationClass>com.belnonex.iflow.dmsadapter.impl.WebDAVDmsSessionImpl</ImplementationClass></Dms>\n"
			+ "<Dms><Path>db://dmsroot</Path><ImplementationClass>com.belnonex.iflow.dmsadapter.impl.DBDMSSessionImpl</ImplementationClass></Dms>\n"
			+ "</DmsCollections>\n");
		write(new File(conf, "ibpm.properties"), "ServerHost=127.0.0.1\n"
			+ "ServerRoot=" + root.getPath() + "\n"
			+ "Version=test\nBuild=1\nDebugLevel=0\n"
			+ "RMIPort=" + rmiPort + "\n"
			+ "DDAdapterHost=127.0.0.1\nDDAdapterName=DDAdapter\n"
			+ "DDFrameWorkImplClass=com.belnonex.iflow.ddframework.jndiimpl.DdFrameworkImpl\n"
			+ "DDAdapterDebugFile=" + dir + "/dd.log\n"
			+ "MaxWaitSecForAdapters=20000\n"
			+ "DMSAdapterName=DMSAdapter\nDMSAdapterDebugFile=" + dir + "/dms.log\n"
			+ "DMSFileSeparator=/\nDMSRoot=" + dmsRoot + ",db://dmsroot," + webdavRoot + "\n"
			+ "DBADriver=org.postgresql.Driver\nDBADriverUrl=" + DB_URL + "\nDBALoginName=postgres\nDBALoginPassword=postgres\n"
			+ "DirAdapterName=DirAdapter\nDirAdapterDebugFile=" + dir + "/dir.log\n"
			+ "DirectoryService=1\nDirectoryImplClass=com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl\n"
			+ "LDAPServer=ldap://127.0.0.1:" + ldapPort + "\n"
			+ "LDAPDBSuffix=dc=example,dc=com\nLDAPPeople=ou=people\nLDAPGroups=ou=groups\n"
			+ "LDAPUsersDN=ou=people,dc=example,dc=com\nLDAPGroupsDN=ou=groups,dc=example,dc=com\n"
			+ "LDAPUseDefUsersGroups=no\nLDAPGroupCacheAgeSec=3600\n"
			+ "LDAPAccessUserID=admin\nLDAPAccessUserPassword=adminpw\n"
			+ "RequiredUserAttribute=uid,cn,email,iflownotification,dmsdir\n"
			+ "SMTPAdapterName=SMTPAdapter\nSMTPAdapterHost=127.0.0.1\nSMTPAdapterDebugFile=" + dir + "/smtp.log\n"
			+ "SMTPServerHost=127.0.0.1\nSMTPServerPort=" + smtpPort + "\nServerEmailAddress=iflow@localhost\n");
		SystemEnvironment sysEnv = new SystemEnvironment(confDir);
		com.belnonex.iflow.ddframework.Env.sysEnv = sysEnv;
		com.belnonex.iflow.dmsadapter.Env.sysEnv = sysEnv;
		com.belnonex.iflow.diradapter.Env.sysEnv = sysEnv;
		com.belnonex.iflow.notificationadapters.emailadapter.Env.sysEnv = sysEnv;
		ready = true;
	}

	/**
	 * Sets a key of ibpm.properties (replacing its line, or adding one) and reads the configuration
	 * again, before the adapters that use it are started.
	 */
	public static synchronized void configure(String key, String value) throws Exception
	{
		init();
		File f = new File(confDir, "ibpm.properties");
		String props = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		String line = key + "=" + value;
		Matcher m = Pattern.compile("(?m)^" + key + "=.*$").matcher(props);
		props = m.find() ? m.replaceAll(Matcher.quoteReplacement(line)) : props + line + "\n";
		write(f, props);
		new SystemEnvironment(confDir);
	}

	private static void dropDatabase() throws Exception
	{
		sql("postgres", "DROP DATABASE IF EXISTS " + DB_NAME + " WITH (FORCE)");
	}

	/** Runs the SQL text on that database of the PostgreSQL server on loopback. */
	public static void sql(String db, String text) throws Exception
	{
		Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + db, "postgres", "");
		try
		{
			c.createStatement().execute(text);
		}
		finally
		{
			c.close();
		}
	}

	private static boolean dmsStarted, dirStarted, ddfStarted;

	public static synchronized void startDms() throws Exception
	{
		init();
		if (!dmsStarted)
			com.belnonex.iflow.dmsadapter.impl.TransportFactory.createDmsAdapter();
		dmsStarted = true;
	}

	public static synchronized void startDir() throws Exception
	{
		init();
		if (!dirStarted) {
			// The LDAP stand-in (stubs/standin/ldap), loaded with the sample users and groups.
			File ldif = new File(dir, "users.ldif");
			InputStream in = AdapterTestEnv.class.getResourceAsStream("/adapters/iflow-users.ldif");
			Files.copy(in, ldif.toPath());
			standin.ldap.LdapLauncher.start(ldif.getPath(), ldapPort, "dc=example,dc=com");
			com.belnonex.iflow.diradapter.TransportFactory.createDirAdapter();
		}
		dirStarted = true;
	}

	/** The DD framework looks the DMS and directory adapters up when it is created. */
	public static synchronized void startDdf() throws Exception
	{
		startDms();
		startDir();
		if (!ddfStarted)
			TransportFactory.createDdFramework();
		ddfStarted = true;
	}

	public static String url(String name)
	{
		return "rmi://127.0.0.1:" + rmiPort + "/" + name;
	}

	public static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static void write(File f, String text) throws Exception
	{
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}
}
