package com.belnonex.iflow.ddframework;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;

/**
 * Environment of the DD framework adapter, filled by DdFrameworkBootstrap.
 */
public class Env
{
	public static SystemEnvironment sysEnv;
	public static ErrorMessage errorMessage;
}
