/*
 * Extends java.util.Properties so that a lookup falls back to a key search that ignores letter
 * case, and put refuses any key already present under any letter case; it also adds a static
 * checker for properties files. getProperty and put both rely on findPropertyName, a linear scan
 * over propertyNames(), which also lists the keys of the defaults. verifyPropertiesFile reads a
 * file line by line through the small static helpers: findSentenceHead and isSentenceChar skip
 * leading blanks, isContinueLine joins continued lines, findKeyEndIndex cuts off the key, and
 * convertEscapeSequence unescapes it before it is compared, lowercased, with the obsolete,
 * unrecognized and already-seen lists.
 */
package com.belnonex.iflow.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * BpmPropertiesごとにさまざまな値のPropertiesを継承する。不足名は大文字小文字混在の無視が可能です。
 * 不足名の検索は遅いことを除いてjava.util.Propertiesの機能すべてを継承しています。
 */
public class BpmProperties extends java.util.Properties {
    /**
     * デフォルト初期化子です。
     */
    public BpmProperties() {
        super();
    }

    /**
     * デフォルトのPropertiesの値を使う初期化子です。
     */
    public BpmProperties(Properties defaults) {
        // Keys in defaults are seen by the case-insensitive search as well, because
        // propertyNames() enumerates them, so they also block put.
        super(defaults);
    }

    /**
     * 不足名で保存されているPropertyNameを取得します。
     */
    private String findPropertyName(String key) {
        // Returns the first enumerated name equal to key when case is ignored, or null when none
        // matches. When several names differ only in case, which one is found depends on
        // enumeration order.
        String findKey = null;
        // 未登録のときだけの特殊処理はオーバヘッドか？
        Enumeration sElements = super.propertyNames();
        while (sElements.hasMoreElements()) {
            String element = (String) sElements.nextElement();
            // A null key never matches here, since equalsIgnoreCase(null) is false, so the method
            // returns null for it.
            if (element.equalsIgnoreCase(key)) {
                findKey = element;
                break;
            }
        }
        return findKey;
    }

    /**
     * 不足名でも値を取得します。
     */
    public String getProperty(String key) {
        String value = null;
        // Exact lookup comes first and also consults the defaults. The scan, one pass over every
        // name, runs only on a miss. Example: with Host stored, getProperty("HOST") misses here,
        // the scan finds Host, and its value is returned.
        value = super.getProperty(key);
        if (value == null) {
            // 未登録の場合のみ特殊処理。オーバヘッドか？
            String validKey = findPropertyName(key);
            if (validKey != null) {
                value = super.getProperty(validKey);
            }
        }
        return value;
    }

    /**
     * putでは、同一のプロパティ名の登録を禁止します。
     */
    public Object put(Object key, Object value) {
        Object returnObject = null;

        // A name equal to key when case is ignored, in this table or its defaults, stops the
        // store: the old value stays and null is returned. Otherwise no equal key exists, so
        // super.put also returns null. Example: after put("Mode","a"), put("MODE","b") leaves
        // Mode=a.
        if (findPropertyName((String) key) == null) {
            returnObject = super.put(key, value);
        }
        return returnObject;
    }

    /**
     * Only space, CR, LF and form feed count as blank; a tab counts as content.
     */
    private static boolean isSentenceChar(char c) {
        boolean bRet;
        bRet = true;
        if (c == ' ')
            bRet = false;
        if (c == '\r')
            bRet = false;
        if (c == '\n')
            bRet = false;
        if (c == '\f')
            bRet = false;
        return bRet;
    }

    /**
     * Returns the index of the first non-blank character, or the line length when the line is
     * empty or all blank, which the caller treats as "nothing on this line". Example: "  a=b"
     * gives 2, "   " gives 3.
     */
    private static int findSentenceHead(String line) {
        int lineLen;
        int index = 0;

        // 文頭検索
        lineLen = line.length();
        if (lineLen > 0) {
            for (index = 0; index < lineLen; index++) {
                char c = line.charAt(index);
                if (isSentenceChar(c)) {
                    return index;
                }
            }
            return index;
        } else
            return index;
    }

    private static boolean isContinueLine(String line) {
        boolean bRet;
        int index;

        bRet = false;
        // A line continues only when it ends in an odd number of backslashes, since each pair is
        // one escaped backslash: one trailing backslash continues, two do not, three do.
        index = line.length() - 1;
        if (index >= 0) {
            if (line.charAt(index) == '\\') {
                int slashNum;
                slashNum = 1;
                // Counts the run of backslashes leftward from the last character; the index--
                // inside the condition steps past each character tested.
                for (--index; index >= 0 && line.charAt(index--) == '\\'; slashNum++) {
                }
                if ((slashNum % 2) == 1) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    /**
     * Returns the position of the first space, '=' or ':' not preceded by a backslash, or the line
     * length when none exists, so a line without a separator is all key. A tab does not end the
     * key. Example: for a, backslash, space, b, =, c the escaped space is skipped and 4 is
     * returned.
     */
    private static int findKeyEndIndex(String line) {
        int lineLen;
        int index;

        lineLen = line.length();
        index = lineLen;
        for (int i = 0; i < lineLen; i++) {
            if (line.charAt(i) == '\\') {
                i++;
            } else {
                if (line.charAt(i) == ' ' ||
                        line.charAt(i) == '=' ||
                        line.charAt(i) == ':') {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Convert escape sequence to normal sequence.
     * 
     * @param convertString
     * @return converted string
     */
    public static String convertEscapeSequence(String convertString) {
        // Escaped t, r, n and f become tab, CR, LF and form feed, and a u with four hex digits
        // becomes that character. Any other escaped character is kept without its backslash, so an
        // escaped '=' yields '='.
        int len = convertString.length();
        StringBuffer outBuffer = new StringBuffer(len);

        char workChar;
        int j;
        int i = 0;
        int value;
        while (i < len) {
            workChar = convertString.charAt(i++);
            if (workChar == '\\') {
                // A backslash as the last character, or fewer than four characters after the u,
                // makes charAt run past the end and throw StringIndexOutOfBoundsException.
                workChar = convertString.charAt(i++);
                if (workChar == 'u') {
                    //
                    // Unicode convert
                    //
                    value = 0;
                    for (j = 0; j < 4; j++) {
                        workChar = convertString.charAt(i++);
                        switch (workChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Each hex digit shifts the total left four bits; for digits 0, 0,
                                // 4, 1 value goes 0, 0, 4, 65.
                                value = (value << 4) + workChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + workChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + workChar - 'A';
                                break;
                            default:
                                // Any non-hex character among the four positions ends the
                                // conversion with IllegalArgumentException.
                                throw new IllegalArgumentException(
                                        "\\uxxxx convert faild. " + convertString);
                        }
                    }
                    outBuffer.append((char) value);
                    continue;
                } else {
                    switch (workChar) {
                        case 't':
                            workChar = '\t';
                            break;
                        case 'r':
                            workChar = '\r';
                            break;
                        case 'n':
                            workChar = '\n';
                            break;
                        case 'f':
                            workChar = '\f';
                            break;
                    }
                    outBuffer.append(workChar);
                }
            } else {
                outBuffer.append(workChar);
            }
        }
        return (outBuffer.toString());
    }

    /**
     * Properties file の記述内容をチェックします。
     * 
     * Java2のPropertiesは、ユニークチェックなどを行なわずに
     * 自動的にLoad/Store するため、記述誤りなどを自動的に
     * 修正します。そのため、ユニークチェックなどを行ないたい場合には、
     * このメソッドを利用してください。
     * 
     * @param fileName チェック対象ファイル名
     * @param UnrecognizedParms 未確認パラメータ
     * @param ObsoleteParms 既知の廃止パラメータ
     * @return ErrorInfo   エラー情報
     * @throws IOException ファイルI/Oエラー
     */
    public synchronized static ArrayList verifyPropertiesFile(String fileName,
            ArrayList UnrecognizedParms, ArrayList ObsoleteParms)
            throws IOException {
        String line;
        String key;
        BufferedReader in;
        ArrayList errors;
        ArrayList keys;
        int KeyEndIndex;
        int lineLength;
        long lineNo;
        FileInputStream iStream;

        // Returns one ConfigrationPrameterError per finding, in file order; an empty list means
        // nothing was flagged.
        lineNo = 0;
        keys = new ArrayList(250);
        // If opening fails, the IOException leaves before the try, so there is nothing to close.
        iStream = new FileInputStream(fileName);
        try {
        in = new BufferedReader(new InputStreamReader(iStream, "8859_1"));
        errors = new ArrayList(50);
        while ((line = in.readLine()) != null) {
            ConfigrationPrameterError error;
            // lineNo counts physical lines, so an entry spread over continued lines is reported
            // under its last line.
            lineNo++;
            lineLength = line.length();
            // 文頭検索
            int nSentenceHead;
            nSentenceHead = findSentenceHead(line);
            if (nSentenceHead == lineLength)
                continue;

            // コメントは無視
            char cSentenceHead;
            cSentenceHead = line.charAt(nSentenceHead);
            if (cSentenceHead == '#' || cSentenceHead == '!')
                continue;
            // 行頭の空白を除く
            line = line.substring(nSentenceHead, lineLength);
            lineLength = line.length();
            // 行継続チェック
            while (isContinueLine(line)) {
                String nextLine;

                // End of file after a trailing backslash counts as an empty next line, which ends
                // the loop.
                nextLine = in.readLine();
                if (nextLine == null)
                    nextLine = "";
                lineNo++;
                // 継続する行と先頭の空白を除く
                {
                    String conbinedLine;

                    // The continuation backslash is dropped and the next line's leading blanks
                    // removed before joining. Example: a=1 plus a backslash, then a line of two
                    // spaces and 2, join to a=12.
                    conbinedLine = line.substring(0, lineLength - 1);
                    int nextLineSentenceHead;
                    nextLineSentenceHead = findSentenceHead(nextLine);
                    nextLine = nextLine.substring(nextLineSentenceHead,
                            nextLine.length());
                    line = new String(conbinedLine + nextLine);
                }
                lineLength = line.length();
            }
            // キーの取り込み
            KeyEndIndex = findKeyEndIndex(line);

            boolean obsolete = false;
            boolean unrecognized = false;
            // The key is unescaped before any check, and every check uses its lowercase form;
            // indexOf compares with equals, so the entries in ObsoleteParms and UnrecognizedParms
            // match only if they are lowercase.
            key = line.substring(0, KeyEndIndex);
            key = convertEscapeSequence(key);
            error = null;
            int type = ConfigrationPrameterError.UNRECOGNIZED;
            // Find obsolete key
            if (ObsoleteParms != null) {
                if (ObsoleteParms.indexOf(key.toLowerCase()) != -1) {
                    // ObsoleteParmsに登録されているキーは廃止パラメータとする
                    obsolete = true;
                    error = new ConfigrationPrameterError(
                            ConfigrationPrameterError.OBSOLETE, lineNo, key);
                    errors.add(error);
                }
            }
            // An obsolete key is not also checked as unrecognized, but it still goes through the
            // duplicate check below.
            if (!obsolete) {
                if (UnrecognizedParms != null) {
                    // client. で始まるキーは対象外
                    String keyLowerCase = key.toLowerCase();
                    // Keys starting with client., in any letter case, are never reported as
                    // unrecognized.
                    if (UnrecognizedParms.indexOf(keyLowerCase) != -1
                            && !keyLowerCase.startsWith("client.")) {
                        // UnrecognizedParmsに登録されているキーは未確認パラメータとする
                        unrecognized = true;
                        error = new ConfigrationPrameterError(
                                ConfigrationPrameterError.UNRECOGNIZED, lineNo,
                                key);
                        errors.add(error);
                    }
                }
            }
            // A key reported as unrecognized is neither checked nor recorded for duplicates.
            if (!unrecognized) {
                // Find duplicated key
                if (keys.indexOf(key.toLowerCase()) != -1) {
                    // 既に同じパラメータが登録されている
                    error = new ConfigrationPrameterError(
                            ConfigrationPrameterError.DUPLICATED, lineNo, key);
                    errors.add(error);
                } else {
                    keys.add(key.toLowerCase());
                }
            }
        }
        } finally {
            // The file is closed both after the last line and when reading throws.
            iStream.close();
        }
        return errors;
    }

}
