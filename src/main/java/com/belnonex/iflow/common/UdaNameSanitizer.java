package com.belnonex.iflow.common;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class UdaNameSanitizer {
    /**
     * Keeps only ASCII letters, digits and underscore. Other characters are dropped, not replaced,
     * so "a-b" and "ab" both give "ab". A name made only of dropped characters gives "".
     */
    public static String getSanitizedString(String s) {
        StringBuffer sOut = null;
        if (s == null)
            return null;
        if (s.length() == 0)
            return "";

        int ilen = s.length();
        sOut = new StringBuffer(ilen);
        for (int i = 0; i < ilen; i++) {
            char c = s.charAt(i);

			if ((c == '_') ||
				((c >= 'A') && (c <= 'Z')) ||
				((c >= 'a') && (c <= 'z')) ||
				((c >= '0') && (c <= '9'))) {
			
				sOut.append(c);
            }
        }
        return sOut.toString();
    }

    public static Hashtable getReverseLookup(String[] names) {
        //To determine the identifier to represent the attribute name. keyed by identifier. Value is name.
        if (null == names)
            return null;
        int numNames = names.length;
        Hashtable revLookup = new Hashtable(numNames);
        Random r = new Random();
        for (int i = 0; i < numNames; ++i) {
            if (null != names[i]) {
                String identifier = getSanitizedString(names[i]);
                // On a collision, one random digit is appended per retry until the key is unused.
                // The identifier picked for a name can therefore differ between calls.
                while (revLookup.containsKey(identifier)) {
                    identifier += (char) ('0' + r.nextInt(10));
                }
                revLookup.put(identifier, names[i]);
            }
        }
        return revLookup;
    }

    /**
     * Returns a hashtable keyed by name. Values are identifiers to be used for the name
     */
    public static Hashtable getForwardLookup(String[] names) {
        if (null == names)
            return null;
        int numNames = names.length;
        Random r = new Random();
        Hashtable lookup = new Hashtable(numNames);
        for (int i = 0; i < numNames; ++i) {
            if (null != names[i]) {
                String identifier = getSanitizedString(names[i]);
                // containsValue scans every entry, so each check costs time linear in the table
                // size. If the same name appears twice, the later put replaces that name's earlier
                // identifier.
                while (lookup.containsValue(identifier)) {
                    identifier += (char) ('0' + r.nextInt(10));
                }
                lookup.put(names[i], identifier);
            }
        }
        return lookup;
    }
    /**
    * If two uda names are identical after sanitation, return
    * the list of names that are identical to one of the preceding names.
    * eg, if names are [bc\bd, b!cd, b@#cd], the list returned contains [b@#cd]
    */
    public static String[] getRepeatIdentifiers(String[] names) {

        if (names == null) {
            return null;
        }

        int numNames = names.length;
        Vector likeNames = new Vector();
        Hashtable validIdentifiers = new Hashtable(numNames);
        String newName;
        for (int i = 0; i < numNames; ++i) {
            if (null != names[i]) {
                newName = getSanitizedString(names[i]);
                
                // The first name with a given sanitized form is kept. Every later one, including
                // an exact repeat of a name, goes into the returned list.
                if (validIdentifiers.containsValue(newName)){
                    likeNames.add(names[i]);
                }
                else {
                    validIdentifiers.put(names[i], newName);
                }
            }
        }
        String[] invalidNames = new String[likeNames.size()];
        likeNames.copyInto(invalidNames);
        return invalidNames;
    }
    


}
