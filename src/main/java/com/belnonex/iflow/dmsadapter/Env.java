package com.belnonex.iflow.dmsadapter;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;

/**
 * Environment of the DMS adapter, filled by DmsAdapterBootstrap.
 */
public class Env
{
	public static SystemEnvironment sysEnv;
	public static ErrorMessage errorMessage;
}
