package com.belnonex.iflow.commonee;

import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;

/**
 * The services of the EJB edition, shared by every bean of the server. All are static: the
 * beans reach them as ServerEnvServices.x or through a ServerEnvServices field.
 */
public class ServerEnvServices {

	/** The timer engine: the timer types and the timer instances. */
	public static TimerEngine te = new TimerEngine();

	/** The settings of the server (static fields). */
	public static SystemEnvironment sysEnv = null;

	/** The registry of the active user agent sessions (static methods). */
	public static ActiveUsers au = new ActiveUsers();
}
