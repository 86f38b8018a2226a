/*
 * Holds suite-wide timeout and event settings in static fields, which constructing an instance
 * overwrites from ProcessEnactor.ini in the working directory.
 */
package com.belnonex.iflow.apps.aits.ProcessEnactor;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * This class contains the global parameters used in this test suite
 */
class ProcessEnvironment
{
	public static float TimeOut=1;
	public static boolean UseEvents=false;
	
	ProcessEnvironment(){
		try{
		    FileInputStream iStream = new FileInputStream("ProcessEnactor.ini");
		    Properties env=new Properties();
		    env.load(iStream);
	
			// If TimeOut is absent, parseFloat throws, so neither field changes; a missing
			// UseEvents alone yields false.
			TimeOut=Float.parseFloat(env.getProperty("TimeOut"));
			UseEvents=(new Boolean(env.getProperty("UseEvents"))).booleanValue();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
