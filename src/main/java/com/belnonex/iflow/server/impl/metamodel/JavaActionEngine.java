package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.InitialContext;


/**
 * Runs the Java actions of a set, in order. Each action calls a public method of its class
 * (loaded from its class path when one is given) with the values of the action's arguments, the
 * context where an argument is "sec" (e.g. m(String, String, ServerEnactmentContext)); a method
 * taking only a ServerEnactmentContext gets the context whatever the arguments. A non-void result
 * is stored in the action's return attribute. An action naming only a bean runs in the EJB edition
 * (the RMI server refuses it, 10066): the bean its name finds in the container, created by its
 * home, is called with the values of the listed attributes. A failing action stops the set when
 * it is marked abortSequenceOnError, else it is logged and the next one runs.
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
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e, "JavaActionSet");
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
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e, "JavaAction " + actions[i].getActionName());
				dLog.prn(DebugLog.ERR, "executeJavaActionSet: " + sof);
				if (actions[i].getAbortSequenceOnError())
					throw sof;
			}
		}
	}

	private static void execute(JavaAction action, ServerEnactmentContext sec) throws Exception
	{
		String className = action.getClassName();
		String methodName = action.getMethodName();
		Object target = null;
		Class cls;
		Object[] values;
		if (className == null || className.trim().length() == 0)
		{
			if (!SystemEnvironment.vServerType.startsWith("EE"))
				throw new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL, "bean actions (" + action.getBeanName() + ") need the EJB edition");
			// the EJB edition: the bean's home, looked up by the bean's name in the container, creates it
			Object home = new InitialContext().lookup(action.getBeanName().trim());
			target = home.getClass().getMethod("create").invoke(home);
			cls = target.getClass();
			className = action.getBeanName();
			methodName = action.getBeanMethodName();
			values = arguments(action.getBeanMethodArgumentsUDANames(), action.getActionName(), sec);
		}
		else
		{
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
			cls = Class.forName(className.trim(), true, loader);
			values = arguments(action.getArgumentsUDANames(), action.getActionName(), sec);
		}
		Method m = null;
		Object[] args = null;
		Method[] ms = cls.getMethods();
		for (int i = 0; i < ms.length && m == null; i++)
			if (ms[i].getName().equals(methodName) && (args = fit(ms[i].getParameterTypes(), values, sec)) != null)
				m = ms[i];
		for (int i = 0; i < ms.length && m == null; i++)
			if (ms[i].getName().equals(methodName) && ms[i].getParameterTypes().length == 1
					&& ServerEnactmentContext.class.isAssignableFrom(ms[i].getParameterTypes()[0]))
			{
				m = ms[i];
				args = new Object[] {sec};
			}
		if (m == null)
			throw new NoSuchMethodException(className + "." + methodName);
		if (target == null && !java.lang.reflect.Modifier.isStatic(m.getModifiers()))
			target = cls.getDeclaredConstructor().newInstance();
		Object result;
		try
		{
			result = m.invoke(target, args);
		}
		catch (InvocationTargetException ite)
		{
			throw ite.getCause() instanceof Exception ? (Exception) ite.getCause() : ite;
		}
		String ret = action.getReturnValueUDAName();
		if (m.getReturnType() != Void.TYPE && ret != null && ret.trim().length() > 0)
			sec.setProcessAttribute(ret.trim(), result == null ? "" : result.toString());
	}

	/**
	 * The values of the action's arguments. An argument list of the action editors
	 * ("&lt;E&gt;arg&lt;/E&gt;..." ) holds for each argument "sec" (the context itself), the name of a
	 * process attribute (its value) or a script expression (its result; UDA.name gives an
	 * attribute's value). An older list is the attribute names separated by commas.
	 */
	private static Object[] arguments(String in, String actionName, ServerEnactmentContext sec) throws Exception
	{
		if (in == null || in.indexOf("<E>") == -1 || in.indexOf("</E>") == -1)
		{
			Vector names = new Vector();
			StringTokenizer st = new StringTokenizer(in == null ? "" : in, ",");
			while (st.hasMoreTokens())
				names.addElement(sec.getProcessAttribute(st.nextToken().trim()));
			return names.toArray();
		}
		String[] es = JavaAction.getParametersList(in);
		Object[] values = new Object[es.length];
		java.util.List names = java.util.Arrays.asList(sec.getAllAttributeNames());
		for (int i = 0; i < es.length; i++)
		{
			String e = es[i].trim();
			if (e.equals(ServerEnactmentContext.SERVER_ENACTMENT_CONTEXT))
				values[i] = sec;
			else if (names.contains(e))
				values[i] = sec.getProcessAttribute(e);
			else
				values[i] = evaluate(e, actionName, sec);
		}
		return values;
	}

	/**
	 * The result of an argument's expression, run as the context runs its scripts (sec, UDA.name),
	 * as a string ("" for null or undefined).
	 */
	public static String evaluate(String expression, String name, ServerEnactmentContext sec) throws Exception
	{
		String r = sec.evaluateScript(expression, name);
		return r == null ? "" : r;
	}

	/**
	 * The arguments converted to the method's parameter types, or null when they do not fit: the
	 * context goes to a context parameter, a string to a String, number, boolean or date (millis)
	 * parameter.
	 */
	private static Object[] fit(Class[] pt, Object[] values, ServerEnactmentContext sec)
	{
		if (pt.length != values.length)
			return null;
		Object[] args = new Object[pt.length];
		try
		{
			for (int k = 0; k < pt.length; k++)
			{
				Object v = values[k];
				String s = v == null ? null : v.toString().trim();
				if (v == sec)
				{
					if (!pt[k].isInstance(sec))
						return null;
					args[k] = sec;
				}
				else if (pt[k] == String.class)
					args[k] = v;
				else if (pt[k] == Integer.TYPE || pt[k] == Integer.class)
					args[k] = Integer.valueOf(s);
				else if (pt[k] == Long.TYPE || pt[k] == Long.class)
					args[k] = Long.valueOf(s);
				else if (pt[k] == Float.TYPE || pt[k] == Float.class)
					args[k] = Float.valueOf(s);
				else if (pt[k] == Double.TYPE || pt[k] == Double.class)
					args[k] = Double.valueOf(s);
				else if (pt[k] == Boolean.TYPE || pt[k] == Boolean.class)
					args[k] = Boolean.valueOf(s);
				else if (pt[k] == BigDecimal.class)
					args[k] = new BigDecimal(s);
				else if (pt[k] == Date.class)
					args[k] = new Date(Long.parseLong(s));
				else
					return null;
			}
		}
		catch (RuntimeException e)
		{
			return null;
		}
		return args;
	}
}
