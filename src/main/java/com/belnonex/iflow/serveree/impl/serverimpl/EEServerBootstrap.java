package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Starts the EJB edition of the server in an embedded EJB container.
 * <p>
 * The argument is the container's settings file (the container's own keys: initial context
 * factory, resources such as the DataSource, the JMS resource adapter and connection factory,
 * JNDI name format, remote access). The container deploys the beans of META-INF/ejb-jar.xml
 * found on the classpath; the server's settings are the "ibpm" bundle on the classpath. With
 * ServerRecovery the events and timers left unhandled are posted again.
 */
public class EEServerBootstrap {

	public static void main(String[] args) throws Exception {
		DebugLog dLog = new DebugLog("EEServerBootstrap");
		if (args.length < 1) {
			System.out.println("Usage: EEServerBootstrap <container settings file>");
			System.exit(1);
		}
		Properties props = new Properties();
		InputStream in = new FileInputStream(args[0]);
		try {
			props.load(in);
		}
		finally {
			in.close();
		}
		// the beans look up their homes and resources with the container's context; the JMS broker
		// reads which classes its object messages may carry from its system properties. The
		// container takes the working directory for a home or base folder that does not exist.
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith("java.naming.") || key.startsWith("openejb.") || key.startsWith("org.apache.activemq."))
				System.setProperty(key, props.getProperty(key));
			if (key.equals("openejb.home") || key.equals("openejb.base"))
				new File(props.getProperty(key)).mkdirs();
		}
		InitialContext ctx = new InitialContext(props);
		SystemEnvironment.loadProperties();
		bindDataSource(ctx);
		loadAdapterSettings();
		if (ActiveUsers.getServerInternalContext(ActiveUsers.SERVER_INTERNAL_OBJECT_TRIGGER_HANDLER) == null)
			ActiveUsers.addServerInternalContext(ActiveUsers.SERVER_INTERNAL_OBJECT_TRIGGER_HANDLER);
		dLog.prn(DebugLog.AUDIT, "EJB edition started: " + props.getProperty(Context.INITIAL_CONTEXT_FACTORY) + ", version "
				+ SystemEnvironment.vVersion + " build " + SystemEnvironment.vBuild);
		if (SystemEnvironment.vServerRecovery)
			recover(dLog);
		Object lock = new Object();
		synchronized (lock) {
			lock.wait();
		}
	}

	/**
	 * The data source of the server (DBDataSource) is bound as well under iflow.iFlowDS, the name
	 * the database document store (DBDMSUtility) looks it up by in the EJB edition.
	 */
	public static void bindDataSource(Context ctx) throws Exception {
		ctx.bind("iflow.iFlowDS", ctx.lookup(SystemEnvironment.vDBDataSource));
	}

	/**
	 * The directory and document store classes the server uses in its own process (the directory
	 * session, the document store sessions) read the adapters' settings: they are loaded from the
	 * same ibpm.properties. The server type stays the one of the EJB edition.
	 */
	static void loadAdapterSettings() throws Exception {
		URL url = EEServerBootstrap.class.getClassLoader().getResource("ibpm.properties");
		String serverType = SystemEnvironment.vServerType;
		com.belnonex.iflow.common.SystemEnvironment env = new com.belnonex.iflow.common.SystemEnvironment(new File(url.toURI()).getParent());
		SystemEnvironment.vServerType = serverType;
		com.belnonex.iflow.dmsadapter.Env.sysEnv = env;
		com.belnonex.iflow.ddframework.Env.sysEnv = env;
	}

	/**
	 * Posts again the events and timers that were not handled when the server stopped.
	 */
	private static void recover(DebugLog dLog) {
		try {
			DbAccessHelperSB helper = new DbAccessHelperSB();
			HistoryStruct[] events = helper.getAllUnhandledEnactmentEvent();
			Vector v = new Vector();
			for (int i = 0; events != null && i < events.length; i++)
				v.addElement(events[i]);
			EventPoster.publish(SystemEnvironment.vJmsEnactmentTopic, v);
			TimerInstanceStruct[] timers = helper.getAllUnhandledTimerInstance();
			Vector t = new Vector();
			for (int i = 0; timers != null && i < timers.length; i++)
				t.addElement(timers[i]);
			EventPoster.publish(SystemEnvironment.vJmsTimerTaskTopic, t);
			dLog.prn(DebugLog.AUDIT, "recovery: " + v.size() + " events, " + t.size() + " timers posted again");
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "recover: " + e);
		}
	}
}
