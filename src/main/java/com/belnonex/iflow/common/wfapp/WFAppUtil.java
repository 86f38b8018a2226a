package com.belnonex.iflow.common.wfapp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * Helpers of workflow application packaging: rewriting root patterns (such as %SERVER_ROOT%) to
 * real paths and back, and removing working folders.
 */
public class WFAppUtil
{
    /**
     * Replaces every occurrence of each key of the mapping in text by its value. Longer keys are
     * replaced first, so a path is rewritten before any shorter path that is its prefix. Null text
     * or a null mapping gives the text unchanged.
     */
    public static String rewritePattern(String text, Hashtable mapping)
    {
        if (text == null || mapping == null)
        {
            return text;
        }
        String[] keys = (String[]) mapping.keySet().toArray(new String[0]);
        Arrays.sort(keys, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                return ((String) b).length() - ((String) a).length();
            }
        });
        String result = text;
        for (int i = 0; i < keys.length; i++)
        {
            if (keys[i].length() == 0)
            {
                continue;
            }
            result = result.replace(keys[i], String.valueOf(mapping.get(keys[i])));
        }
        return result;
    }

    /**
     * Rewrites the patterns in a text file (UTF-8) in place.
     */
    public static void rewritePattern(File file, Hashtable mapping) throws Exception
    {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String rewritten = rewritePattern(text, mapping);
        if (!rewritten.equals(text))
        {
            Files.write(file.toPath(), rewritten.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Deletes a file, or a folder with everything in it (links are not followed). Returns whether it is gone.
     */
    public static boolean deleteDir(File dir)
    {
        // a link is removed itself; what it points to is left alone
        File[] children = Files.isSymbolicLink(dir.toPath()) ? null : dir.listFiles();
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                deleteDir(children[i]);
            }
        }
        return dir.delete() || !dir.exists();
    }
}
