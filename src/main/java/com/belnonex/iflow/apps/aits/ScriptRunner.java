package com.belnonex.iflow.apps.aits;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs an AITS script against a plug-in. A script has one call a line:
 * <pre>
 *   # comment
 *   command | argument | argument ...
 * </pre>
 * The command names a public method of the plug-in taking as many arguments as the line gives.
 * Arguments are converted to the method's parameter types: String as written ("null" for none),
 * int, long, float and boolean parsed, a Vector from a comma-separated list. "${name}" is replaced
 * by the variable of that name (the server, the plan...). A call that throws ends the script.
 */
public class ScriptRunner {
	protected Object plugin;
	protected Properties vars = new Properties();

	public void run(String scriptFile) throws Exception {
		BufferedReader in = new BufferedReader(new FileReader(scriptFile));
		try {
			String line;
			int lineNo = 0;
			while ((line = in.readLine()) != null) {
				lineNo++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] words = substitute(line).split("\\|", -1);
				String[] args = new String[words.length - 1];
				for (int i = 0; i < args.length; i++) {
					args[i] = words[i + 1].trim();
				}
				String command = words[0].trim();
				System.out.println(scriptFile + ":" + lineNo + ": " + command);
				call(command, args);
				called(command);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Hook for a host that has to act after a given command.
	 */
	protected void called(String command) throws Exception {
	}

	private String substitute(String line) {
		int start;
		while ((start = line.indexOf("${")) != -1) {
			int end = line.indexOf('}', start);
			if (end == -1) {
				break;
			}
			line = line.substring(0, start) + vars.getProperty(line.substring(start + 2, end), "") + line.substring(end + 1);
		}
		return line;
	}

	public Object call(String command, String[] args) throws Exception {
		Method[] methods = plugin.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Class[] types = methods[i].getParameterTypes();
			if (!methods[i].getName().equals(command) || types.length != args.length) {
				continue;
			}
			Object[] values = new Object[args.length];
			try {
				for (int j = 0; j < args.length; j++) {
					values[j] = convert(args[j], types[j]);
				}
			} catch (IllegalArgumentException e) {
				continue;
			}
			try {
				return methods[i].invoke(plugin, values);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				throw cause instanceof Exception ? (Exception) cause : e;
			}
		}
		throw new Exception("No command " + command + " taking " + args.length + " arguments");
	}

	private static Object convert(String arg, Class type) {
		if (type == String.class) {
			return arg.equals("null") ? null : arg;
		} else if (type == int.class) {
			return Integer.valueOf(arg);
		} else if (type == long.class) {
			return Long.valueOf(arg);
		} else if (type == float.class) {
			return Float.valueOf(arg);
		} else if (type == boolean.class) {
			return Boolean.valueOf(arg);
		} else if (type == Vector.class) {
			Vector v = new Vector();
			String[] items = arg.split(",");
			for (int i = 0; i < items.length; i++) {
				if (items[i].trim().length() > 0) {
					v.addElement(items[i].trim());
				}
			}
			return v;
		}
		throw new IllegalArgumentException("cannot pass " + arg + " as " + type.getName());
	}
}
