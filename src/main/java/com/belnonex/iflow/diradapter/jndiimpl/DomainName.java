package com.belnonex.iflow.diradapter.jndiimpl;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds a dotted domain name from the DC components of a distinguished name.
 */
public class DomainName {
    public DomainName() {
    }


    /**
     * For example, "CN=Jo, DC=example, DC=com" gives "example.com". Only "dc=" or "DC=" match, so
     * a component written "Dc=" is skipped.
     */
    public String getDomainString(String pDN) {
        String strDomainName = "";
        String strFinalDomainName = "";


        //Block that removes spaces between tokens in the probably over-Domain
        StringTokenizer sTok = new StringTokenizer(pDN, " ");
        // Spaces are stripped everywhere first, so "DC = example" still matches "DC=".
        while (sTok.hasMoreTokens()) {
            strDomainName += sTok.nextToken();
        }


        Vector<String> vec;
        vec = new Vector<String>();
        //Obtenir les tokens avec la virgule
        sTok = new StringTokenizer(strDomainName, ",");
        String strNextElement;
        StringTokenizer sTokEq;
        while (sTok.hasMoreTokens()) {
            strNextElement = sTok.nextToken();
            //Maintenant on va tokeniser par le '='
            if (strNextElement.indexOf("dc=") != -1 || strNextElement.indexOf("DC=") != -1) {
                sTokEq = new StringTokenizer(strNextElement, "=");
                // Skips the attribute name. Only the text up to any second '=' is kept.
                sTokEq.nextToken();
                strFinalDomainName += sTokEq.nextToken() + ".";
            }
        }
        try {
            // Drops the trailing dot. The fallback returns pDN with its spaces intact.
            strFinalDomainName = strFinalDomainName.substring(0, strFinalDomainName.length() - 1);
        } catch (StringIndexOutOfBoundsException e) {
            // no dc= components found: fall back to the given name
            strFinalDomainName = pDN;
        }
        return strFinalDomainName;
    }//of the method getDomainString
}
