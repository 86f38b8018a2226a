package com.belnonex.iflow.common;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.StringWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Element;

public class Utils {
  private static DebugLog dLog = new DebugLog( "Utils" );

  /**
   * Split the string assuming it as a comma separated list.
   * @param commaList list
   * @return result
   */
  public static String[] splitString(String commaList) {
    return splitString(commaList, ',');
  }

  /**
   * Split the string assuming it as a delimiter separated list.
   * @param commaList list
   * @param delimiter delimiter
   * @return result
   */
  public static String[] splitString(String commaList, char delimiter) {
    if (commaList == null || commaList.length() == 0) {
      return new String[0];
    }
    Vector v = new Vector();
    int startPos = 0;
    int pos = commaList.indexOf(delimiter);
    // Empty fields between delimiters are kept as "", but a trailing delimiter adds no empty last
    // element. For example, "a,,b," gives ["a","","b"]. Every element is trimmed.
    while (pos >= 0 && startPos < commaList.length()) {
      v.add(commaList.substring(startPos, pos));
      startPos = pos + 1;
      pos = commaList.indexOf(delimiter, startPos);
    }
    if (startPos < commaList.length()) {
      v.add(commaList.substring(startPos));
    }
    int num = v.size();
    String[] result = new String[num];
    for (int i = 0; i < num; i++) {
      result[i] = ((String) v.elementAt(i)).trim();
    }

    return result;
  }

  /**
   * Join the string array into a comma separated list.
   * @param stringArray string array
   * @return String
   */
  public static String joinString(String[] stringArray) {
    if (DebugLog.TRACE_INF) {
      dLog.prn("joinString(stringArray)");
    }
    // A null array gives "". Elements are not escaped, so an element containing a comma will not
    // split back the same way.
    if (stringArray == null) {
      return new String();
    }
    StringBuffer res = new StringBuffer();
    for (int i = 0; i < stringArray.length; i++) {
      res.append(stringArray[i]);
      if (i < stringArray.length - 1) {
        res.append(",");
      }
    }

    return res.toString();
  }

  /**
   * Format a string as parameters for interactive action request.
   * @param str input string
   * @param makeItLiteral literal flag
   * @return String
   */
  public static String makeETags(String str, boolean makeItLiteral) {
    if (str == null) {
      str = "";
    }
    // JS quoting runs before XML escaping, so its output is escaped too.
    if (makeItLiteral) {
      str = JSConversions.quote4JS(str);
    }

    StringWriter out = new StringWriter();
    try {
      out.write("<E>");
      XMLValidator.writeXML(out, str);
      out.write("</E>");
      return out.toString();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * To combine a n array of parameters into an XML format.
   * @param params parameter array
   * @return XML formatted
   * @throws Exception exception
   */
  public static String combineParametersToXML(String[] params)
    throws Exception {
    // A null array or any null element logs and throws ModelException 19508. Nothing is returned
    // for the elements already written.
    if (params == null) {
      ModelException sof = new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER);
      Log.println(0, "Utils.combineParametersToXML: " + sof);
      throw sof;
    }
    StringWriter out = new StringWriter();
    for (int i = 0; i < params.length; i++) {
      if (params[i] == null) {
        ModelException sof = new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER);
        Log.println(0, "Utils.combineParametersToXML: " + sof);
        throw sof;
      }
      out.write("<E>");
      XMLValidator.writeXML(out, params[i]);
      out.write("</E>");

    }
    return out.toString();
  }

  /**
   * Parameters either in XML or explicit commma seperated list.
   * Map out the paramater string into a string array.
   * @param xmlString xmlString
   * @return String array
   */
  public static String[] getParametersList(String xmlString) {
    if (xmlString == null || xmlString.length() == 0) {
      return new String[0];
    }
    Vector vect = new Vector();

    // The XML branch is used only when both "<E>" and "</E>" occur. Anything else is read as a
    // comma list.
    if (xmlString.indexOf("<E>") == -1
      || xmlString.indexOf("</E>") == -1) {
      //would be commas separated or one string.
      int start = 0;
      int commaPos;
      int length = xmlString.length();
      while (start < length) {
        // A quote protects commas only when it is the very first character of the item. 'a,"b,c"'
        // keeps "b,c" together, but 'a, "b,c"' splits at the inner comma.
        commaPos = findCommaPos(xmlString, start);
        String tmpString = xmlString.substring(start, commaPos).trim();

        String quoteStr = "\"";
        if (tmpString.length() >= 2
          && tmpString.charAt(0) == '\"'
          && tmpString.charAt(tmpString.length() - 1) == '\"') {
          // Only quoted items lose their outer quotes and go through quote4JS. Unquoted items are
          // just trimmed.
          tmpString =
            tmpString.substring(1, tmpString.length() - 1);
          tmpString = JSConversions.quote4JS(tmpString);
        }

        vect.addElement(tmpString.trim());
        // A trailing comma ends the loop without adding an empty item, so "a," gives ["a"].
        start = commaPos + 1;
      }
    } else {
      try {
        // Wrapping gives the sibling <E> elements one root. Any parse failure returns an empty
        // array, dropping all values.
        xmlString = "<Es>" + xmlString + "</Es>";
        Element root = DOMUtils.convertStringToDom(xmlString);
        Enumeration sElements = DOMUtils.getChildElements(root);
        String value = null;
        while (sElements.hasMoreElements()) {
          Element e = (Element) sElements.nextElement();
          if (e.getTagName() != null
            && e.getTagName().toString().equals("E")) {
            // Only direct child E elements count. A null text value is stored as "".
            value = DOMUtils.textValueOf(e, false);
            if (value == null) {
              vect.addElement("");
            } else {
              vect.addElement(value);
              value = null;
            }
          }
        }
      } catch (Exception e) {
        return new String[0];
      }
    }
    String[] pList = new String[vect.size()];
    vect.copyInto(pList);
    return pList;

  } //getParametersList()

  /**
   * Finds the correct comma position from a starting postion taking
   * into account embedded commas in string.
   * @param str input string
   * @param start start postion
   * @return index of found comma
   */
  private static int findCommaPos(String str, int start) {
    int subStart = start;
    // For a quoted item, the scan skips each backslash plus the character after it while looking
    // for the closing quote. If there is no closing quote, the rest of the string becomes one
    // item.
    if (str.charAt(subStart) == '"') {
      int endQuotePos;
      subStart++;
      while (true) {
        endQuotePos = str.indexOf("\"", subStart);
        int slashPos = str.indexOf("\\", subStart);
        if (slashPos < subStart || endQuotePos < slashPos) {
          break;
        }
        subStart = slashPos + 2;
      }
      if (endQuotePos < subStart) {
        return str.length();
      }
      subStart = endQuotePos;
    }
    int commaPos = str.indexOf(",", subStart);
    if (commaPos >= subStart) {
      return commaPos;
    }
    return str.length();
  }

  /**
   * Returns the time value for the date-time object passed
   * @param value value
   * @return time in milliseconds as a String
   * @throws Exception exception
   */
  public static String getTimeForDateType(String value) throws Exception {

    String sThis = "getTimeForDateType() : ";
    dLog.prn(DebugLog.INF,sThis + value);
    Date d = null;
    // Tries the default-locale MEDIUM date-time format first, then epoch milliseconds, then
    // Date(String). A null value returns the current time.
    if (value != null) {
      try {
        /* Parse Date and time */
        DateFormat df = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM,
            DateFormat.MEDIUM,
            Locale.getDefault());
        d = df.parse(value);
      } catch (ParseException e) {
        try {
          long l = Long.parseLong(value);
          d = new Date(l);
        } catch (Exception e1) {
          try {
            d = new Date(value);
          } catch (Exception e2) {
            throw new Exception("Unable to convert the given value to Date.", e2);
          }
        }
      }
    }
    if (d != null) {
      return String.valueOf(d.getTime());
    }

    return String.valueOf(System.currentTimeMillis());
  }

}
