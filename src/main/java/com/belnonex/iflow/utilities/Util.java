package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.model.wfcore.DataItemImpl;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;

/**
 * Static helpers shared by the client model, the desktop client, the servlets and the tools.
 */
public class Util
{
    /** Characters that are not allowed in a file name on the usual file systems. */
    private static final String INVALID_FILE_NAME_CHARS = "\\/:*?\"<>|";

    /**
     * Splits a comma-separated list (e.g. the owners of a process instance) into its trimmed
     * entries. Null or "" gives an empty array.
     */
    public static String[] convertToStringArray(String commaList)
    {
        return Utils.splitString(commaList);
    }

    /**
     * Joins the strings into one comma-separated list. Null gives "".
     */
    public static String convertToCommaString(String[] values)
    {
        return Utils.joinString(values);
    }

    /**
     * Loads a class through a URL class loader over the code base of the workflow classes, with
     * the loader of the given object's class as parent (used where a web container's own loader
     * cannot see the script parser classes).
     */
    public static Class getClassFromURLClassLoader(Object context, String className) throws Exception
    {
        ClassLoader parent = (context == null || context.getClass().getClassLoader() == null)
            ? Util.class.getClassLoader() : context.getClass().getClassLoader();
        CodeSource cs = Util.class.getProtectionDomain().getCodeSource();
        URL[] urls = (cs == null || cs.getLocation() == null) ? new URL[0] : new URL[] { cs.getLocation() };
        return Class.forName(className, true, new URLClassLoader(urls, parent));
    }

    /**
     * Gives a form path relative to the server root when it starts with the server root the
     * session reported at login (either separator matches); any other path is given as stored.
     */
    public static String getCorrectedFormPath(String path, WFSession session)
    {
        if (path == null)
        {
            return null;
        }
        String corrected = path;
        String root = (session == null || WFSessionImpl.serverRoot == null) ? null
            : WFSessionImpl.serverRoot.replace('\\', '/');
        if (root != null && root.length() > 0 && corrected.replace('\\', '/').startsWith(root))
        {
            corrected = corrected.substring(root.length());
            if (corrected.startsWith("/") || corrected.startsWith("\\"))
            {
                corrected = corrected.substring(1);
            }
        }
        return corrected;
    }

    /**
     * Whether a trigger fires. State 1 is active, 0 and 2 are not; a deleted plan (state 4) has no
     * active triggers, and an obsolete plan (state 3) starts no new processes, so its
     * start-process triggers (type 0) are inactive while its other triggers still act on running
     * instances.
     */
    public static boolean isTriggerActive(int triggerState, int triggerType, int planState)
    {
        if (triggerState != 1 || planState == 4)
        {
            return false;
        }
        return !(triggerType == 0 && planState == 3);
    }

    /**
     * Builds the work list data items from the list value that carries them: a sequence of
     * &lt;E&gt; elements (see Utils.getParametersList), three per item: name, type, value.
     * Returns null when the value is null or empty, so the caller reads the items from the
     * server instead.
     */
    public static DataItem[] setWorkListUdaCache(String udaValues) throws Exception
    {
        String[] list = Utils.getParametersList(udaValues);
        if (list.length == 0)
        {
            return null;
        }
        DataItem[] items = new DataItem[list.length / 3];
        for (int i = 0; i < items.length; i++)
        {
            items[i] = new DataItemImpl(list[3 * i], list[3 * i + 1], list[3 * i + 2]);
            items[i].markAsWorkListUDA(true);
        }
        return items;
    }

    /**
     * The exception with its stack trace, as text.
     */
    public static String stringify(Exception e)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Replaces each character that may not appear in a file name (\ / : * ? " < > | and control
     * characters) by '_'.
     */
    public static String validateFileName(String name)
    {
        if (name == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            sb.append((c < ' ' || INVALID_FILE_NAME_CHARS.indexOf(c) >= 0) ? '_' : c);
        }
        return sb.toString();
    }
}
