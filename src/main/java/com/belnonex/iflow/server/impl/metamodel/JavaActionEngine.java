package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs the Java actions of a set, in order. Each action calls a public method of its class
 * (loaded from its class path when one is given): a method taking a ServerEnactmentContext gets
 * the context; otherwise it gets the values of the action's input attributes as Strings. A
 * non-void result is stored in the action's return attribute. A failing action stops the set
 * when it is marked abortSequenceOnError, else it is logged and the next one runs.
 */
public class JavaActionEngine
{
	private static DebugLog dLog = new DebugLog("JavaActionEngine");

	private JavaActionEngine()
	{
	}

	public static void executeJavaActionSet(String actionSetXml, ServerEnactmentContext sec) throws ServerOperationFailed
	{
		if (actionSetXml == null || actionSetXml.trim().length() == 0)
			return;
		JavaActionSet set;
		try
		{
			set = (JavaActionSet) JavaActionSet.convertFromXML(actionSetXml);
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(10456, e, "JavaActionSet");
		}
		JavaAction[] actions = set.getJavaActionsArray();
		for (int i = 0; actions != null && i < actions.length; i++)
		{
			try
			{
				execute(actions[i], sec);
			}
			catch (Exception e)
			{
				ServerOperationFailed sof = new ServerOperationFailed(10456, e, "JavaAction " + actions[i].getActionName());
				dLog.prn(0, "executeJavaActionSet: " + sof);
				if (actions[i].getAbortSequenceOnError())
					throw sof;
			}
		}
	}

	private static void execute(JavaAction action, ServerEnactmentContext sec) throws Exception
	{
		String className = action.getClassName();
		if (className == null || className.trim().length() == 0)
			throw new ServerOperationFailed(10066, "bean actions (" + action.getBeanName() + ") need the EJB edition");
		ClassLoader loader = JavaActionEngine.class.getClassLoader();
		String cp = action.getClassPath();
		if (cp != null && cp.trim().length() > 0)
		{
			Vector urls = new Vector();
			StringTokenizer st = new StringTokenizer(cp, File.pathSeparator);
			while (st.hasMoreTokens())
				urls.addElement(new File(st.nextToken().trim()).toURI().toURL());
			loader = new URLClassLoader((URL[]) urls.toArray(new URL[urls.size()]), loader);
		}
		Class cls = Class.forName(className.trim(), true, loader);
		Method m = null;
		Object[] args;
		Method[] ms = cls.getMethods();
		for (int i = 0; i < ms.length && m == null; i++)
			if (ms[i].getName().equals(action.getMethodName()) && ms[i].getParameterTypes().length == 1
					&& ServerEnactmentContext.class.isAssignableFrom(ms[i].getParameterTypes()[0]))
				m = ms[i];
		if (m != null)
			args = new Object[] {sec};
		else
		{
			Vector names = new Vector();
			String in = action.getArgumentsUDANames();
			StringTokenizer st = new StringTokenizer(in == null ? "" : in, ",");
			while (st.hasMoreTokens())
				names.addElement(st.nextToken().trim());
			args = new Object[names.size()];
			for (int i = 0; i < args.length; i++)
				args[i] = sec.getProcessAttribute((String) names.elementAt(i));
			for (int i = 0; i < ms.length && m == null; i++)
			{
				Class[] pt = ms[i].getParameterTypes();
				boolean ok = ms[i].getName().equals(action.getMethodName()) && pt.length == args.length;
				for (int k = 0; ok && k < pt.length; k++)
					ok = pt[k] == String.class;
				if (ok)
					m = ms[i];
			}
		}
		if (m == null)
			throw new NoSuchMethodException(className + "." + action.getMethodName());
		Object target = java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
		Object result = m.invoke(target, args);
		String ret = action.getReturnValueUDAName();
		if (m.getReturnType() != Void.TYPE && ret != null && ret.trim().length() > 0)
			sec.setProcessAttribute(ret.trim(), result == null ? "" : result.toString());
	}
}
