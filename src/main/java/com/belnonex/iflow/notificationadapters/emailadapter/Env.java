package com.belnonex.iflow.notificationadapters.emailadapter;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;

/**
 * Environment of the e-mail adapter, filled by EmailAdapterBootstrap.
 */
public class Env
{
	public static SystemEnvironment sysEnv;
	public static ErrorMessage errorMessage;
}
