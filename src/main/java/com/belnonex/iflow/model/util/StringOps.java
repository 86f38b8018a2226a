package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.Utils;

import java.util.LinkedHashSet;

/**
 * String list helpers of the client model.
 */
public class StringOps
{
    /**
     * Joins the strings into one comma-separated list (the owners format of a process instance),
     * each value once, in the order of its first occurrence.
     */
    public static String makeUnique(String[] values)
    {
        LinkedHashSet set = new LinkedHashSet();
        for (int i = 0; i < values.length; i++)
        {
            set.add(values[i]);
        }
        return Utils.joinString((String[]) set.toArray(new String[set.size()]));
    }
}
