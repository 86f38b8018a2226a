package com.belnonex.iflow.common;

import java.io.IOException;
import java.io.Writer;

/**
 * Utility to avoid invalid XML since there are many Strings passed between applications.
 */
public class XMLValidator {

    /**
    * This method will check a given string and will return a valid xml outcome.
    * Certain characters are replaced by their character references
    * (' ; [ ] \ as numeric references, &amp; &lt; &gt; &quot; as entities).
    *
    * @param   str that needs to be analyzed
    * @return  a string holding an xml valid string.
    */
    public static String checkString(String str){
        // A null str throws NullPointerException. Unlike writeXML, this method also escapes ' ; [
        // ] and backslash. Running it twice re-escapes the & of earlier references.
        StringBuffer validStr = new StringBuffer(str.length());
        char currentChar;

        for(int i = 0 ; i < str.length(); i++){
            currentChar = str.charAt(i);
            switch(currentChar){
                case '\'': validStr.append(singleQuote);break;
                case ';': validStr.append(semicolon);break;
                case '[': validStr.append(leftSquareBracket);break;
                case ']': validStr.append(rightSquareBracket);break;
                case '&': validStr.append("&amp;");break;
                case '<': validStr.append("&lt;");break;
                case '>': validStr.append("&gt;");break;
                case '\"': validStr.append("&quot;");break;
                case '\\': validStr.append(backSlash);break;
                default: validStr.append(currentChar);
            }
        }
        return validStr.toString();
    }

    private static final String singleQuote = "&#39;";
    private static final String semicolon = "&#59;";
    private static final String leftSquareBracket = "&#91;";
    private static final String rightSquareBracket = "&#93;";
    private static final String backSlash = "&#92;";


    public static void writeXML(Writer out, String source) throws IOException {

        // A null source writes nothing, so makeETags(null, false) yields "<E></E>".
        if(source == null){
            return;
        }

        int len = source.length();
        int startPos = 0;
        for(int i=0; i<len; i++){
            char ch = source.charAt(i);
            String trans = null;
            // The range '"' to '>' contains all four escaped characters, so most characters skip
            // the switch. The single quote is in range but is left as-is.
            if(ch>='"' && ch<='>'){
                switch(ch){
                    case '<':
                        trans = "&lt;"; //$NON-NLS-1$
                        break;
                    case '>':
                        trans = "&gt;"; //$NON-NLS-1$
                        break;
                    case '&':
                        trans = "&amp;"; //$NON-NLS-1$
                        break;
                    case '"':
                        trans = "&quot;"; //$NON-NLS-1$
                        break;
                    default:
                        break;
                }
                //flush out what we've got so far:
                // write out the original (unmodified, leave it as-is) pcdata from
                // the last replacement (exclusive) to this point (exclusive)
                if(trans != null){
                    // Unchanged characters are written as one substring per run. startPos is the
                    // first character not yet written.
                    if(i > startPos){
                        out.write(source.substring(startPos, i));
                    }
                    out.write(trans);
                    startPos = i+1;
                }
            }
        }
        // Writes the tail after the last replacement, or the whole string if nothing was replaced.
        if(len > startPos){
            out.write(source.substring(startPos, len));
        }

    }

}
