/*
 * Generates a JavaScript wrapper file from a Java class chosen by name. For every method the class
 * declares, it writes a JavaScript function that forwards its arguments to a script-scope object
 * named __ plus the class's simple name plus Obj. Every method except init gets procId as its
 * first call argument and a try/catch that logs through __DebugLogObj and rethrows as a Rhino
 * JavaScriptException.
 */
package com.belnonex.iflow.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;

public class CreateJSTextServer	{
	
	/**
	 * arg[0] is the fully qualified class name, loaded with Class.forName, and arg[1] is the
	 * output path; both must be present.
	 */
	public void createJSTextFile(String arg[]){

		String classFileName = arg[0];
		String outputFileName = arg[1];

		FileOutputStream fos = null;
		PrintStream outStream = null;
		try
		{		
			File f = new File(outputFileName);
			fos = new FileOutputStream(f);
			outStream = new PrintStream(fos);
		}
		catch(IOException e)
		{
			System.err.println("IOException :" + e);
		}

		try{
			
			Class clas = Class.forName(classFileName);
			Method[] methods = clas.getDeclaredMethods();

			for (int i=0;i<methods.length;i++)	{
				Method m;
				m = methods[i];
				m.toString();
				Class[] c = m.getParameterTypes();
				Vector parameter = new Vector();
				String params = "";
				String param1 = "";

				if(c.length<=1)	{
					param1 = "procId";
				}
				else
				{
					param1 = "procId, ";
				}
				
				// A Java method with n parameters yields a function with n-1 parameters, because
				// procId fills the first Java parameter. For n = 3, params becomes "param1,
				// param2" and the call is (procId, param1, param2); for n of 0 or 1 the call is
				// just (procId).
				for(int p=0 ; p<(c.length-1) ; p++)	{
					parameter.addElement("param" + (p+1));
					params = params + "param" + (p+1);
					if (p != (c.length-2))
					{
						params = params + ", ";
					}
				}
				
				if (m.getName().equals("init"))
				{
						params = "param"+1 ;
				}
				boolean activityIdExits = false;
				if(m.getName().equals("getActivityActor")||
					m.getName().equals("getActivityAssignees")||m.getName().equals("setActivityAssignees"))
				{
					activityIdExits = true;
					 params = "";
						// These three methods also receive activityId after procId, so one more
						// trailing name is dropped: for n = 3, the function is (param1) and the
						// call is (procId, activityId, param1).
						for(int p=0;p<parameter.size()-1; p++)
						{
							params = params  + (String)parameter.elementAt(p);
							if (p != ((parameter.size()-1)-1))
							{
								params = params + ", ";
							}
						}
					
				}
				outStream.println("function " + m.getName() + "(" + params + ")");
				outStream.println("{");
				
				String activityId = "";
				if(activityIdExits)
				{
					activityId = activityId + "activityId";
					if(!params.equals(""))
					activityId = activityId + ", ";
				}
				

				// Reduces the class name to its simple name for the __<name>Obj reference; on
				// later iterations the name has no dot, so it stays unchanged.
				classFileName = classFileName.substring(classFileName.lastIndexOf(".")+1,classFileName.length());
                		if (m.getName().equals("init"))
				{
                    			outStream.println("     var result = __" + 
                       		 		classFileName + "Obj." +  m.getName() +"(" + params + ");" ); 
				}	
				else
				{
					outStream.println("     try{");
					if(activityIdExits)
					{
						outStream.println("         var result = __" + 
						classFileName + "Obj." +  m.getName() +"(" + param1 + activityId + params + ");" ); 
					}
					else
					{
						outStream.println("         var result = __" + 
						classFileName + "Obj." +  m.getName() +"(" + param1 + params + ");" ); 
					}
					outStream.println("     }");
					outStream.println("     catch(e){");
					outStream.println("         __DebugLogObj.prn(Packages.com.belnonex.iflow.common.DebugLog.ERR, e.toString());");
					outStream.println("         throw new Packages.org.mozilla.javascript.JavaScriptException(e);");
					outStream.println("     }");
				}
				outStream.println("     return result;");		
				outStream.println("}");
				outStream.println("");
				outStream.println("");
			}
			outStream.close();	
		}
		catch(Throwable e){
			System.err.println(e);
		}

	}

	public static void main(String[] args)	{
		CreateJSTextServer cjst = new CreateJSTextServer();
		cjst.createJSTextFile(args);
	}

}
