/*
 * Serves XPath queries over configuration XML files through a small cache shared by every
 * instance, so repeated script calls avoid re-parsing. jsFunction_getConfigXMLData looks a file
 * name up in the cache and on a miss loads the file and adds it. It then asks the entry for its
 * parsed JSXMLObject, which re-reads the file when it has changed on disk. Entries live in a map
 * with a most-recently-used name list beside it; both must hold the same names, and the oldest
 * name is evicted once the list exceeds the configured depth. Where files come from depends on the
 * properties given to setSysProperties.
 */
package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.iflow.common.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSXMLObjCache extends ScriptableObject {

    /**
     * Default eviction depth: at most this many parsed files stay cached unless setMaxMruSize
     * changes it.
     */
    private static final int MRU_CACHE_MAX_SIZE = 5;
    /**
     * File name to FileCacheEntry; static, so all instances and scripts share one cache.
     */
    private static HashMap fileCache = new HashMap();
    /**
     * File names, most recent first; every name here has an entry in fileCache, and eviction takes
     * names from the tail.
     */
    private static LinkedList mruList = new LinkedList();
    /**
     * Minimum seconds between modification checks of a cached file.
     */
    private static int fileModCheckFrequencySecs = 60;
    private static int maxMruDepth = JSXMLObjCache.MRU_CACHE_MAX_SIZE;

    private DebugLog dLog = new DebugLog("JSXMLObjCache");
    /**
     * Chooses between reading files locally and building a remote URL.
     */
    private boolean iFlowConfigFilesAreOnThisMachine = true;
    /**
     * Replaced as a whole by setSysProperties; until then it is empty and every property lookup
     * returns null.
     */
    private static Properties sysProp = new Properties();

    public JSXMLObjCache() {
        dLog.prn("JSXMLObjCache()");

        // Compare the configured DMS adapter host with the current host
        // to determine if the config files are on another host.
        try {
            String hostname = InetAddress.getLocalHost().getHostName();
            String dmsAdptrHost = sysProp.getProperty("DDAdapterHost");

            // The comparison ignores case, and a missing DDAdapterHost keeps the local setting, so
            // the properties must be set before construction for this check to see them. A failed
            // host lookup is only logged and also keeps the local setting.
            if ((dmsAdptrHost != null) && !dmsAdptrHost.equalsIgnoreCase(hostname)) {
                dLog.prn("JSXMLObjCache() DMS running on different Host! host name =" + hostname + " DMS host name ="+dmsAdptrHost);
                iFlowConfigFilesAreOnThisMachine = false;
            }
        } catch (UnknownHostException netEx) {
            dLog.prnEx(netEx, "JSXMLObjCache: Unable to get local hostname");
        }

    }

    /**
     * Non-positive sizes are ignored. Shrinking evicts from the tail until the list fits: with
     * five cached files, setMaxMruSize(2) drops the three least recently used names from both the
     * list and the map.
     */
    public void setMaxMruSize(int maxSize) {
        if (maxSize > 0) {
            int mruListSize = mruList.size();
            while (maxSize < mruListSize) {
                String s = (String)mruList.removeLast();
                fileCache.remove(s);
                mruListSize--;
            }
            maxMruDepth = maxSize;
        }
    }

    public int getMaxMruSize() {
        return maxMruDepth;
    }

    /**
     * Called from scripts as getConfigXMLData through Rhino's jsFunction_ prefix. After the entry
     * is found or loaded, the XPath result is read from its parsed document. Failures are logged,
     * printed and rethrown to the script.
     */
    public String jsFunction_getConfigXMLData(String fileName, 
                                              String xpath) throws Exception {
        dLog.prn("JSXMLObjCache.jsFunction_getConfigXMLData()");
        try {
            JSXMLObjCache.FileCacheEntry ent = findInCache(fileName);
            if (ent == null) {
                ent = getiFlowConfigFile(fileName);
                // assuming all went okay, add to cache
                ent = addFileToCache(fileName, ent);
            }
            debugPrintCache();
            JSXMLObject obj = ent.getXmlFileObj();
            return obj.jsFunction_getXMLData(xpath);

        } catch (Exception e) {
            dLog.prn(e);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * In local mode the file is resolved under the configured Config folder. Otherwise the entry
     * only gets a URL made of ServerBaseURL, then Config/, then the file name, so the base must
     * end with a separator: base B/ and file a.xml give B/Config/a.xml.
     */
    private JSXMLObjCache.FileCacheEntry getiFlowConfigFile(String iflowConfFileName) throws IOException {
        dLog.prn("JSXMLObjCache.getiFlowConfigFile()");
        if (iFlowConfigFilesAreOnThisMachine) {
            File f = getXmlConfigFile(iflowConfFileName);
            return new JSXMLObjCache.FileCacheEntry(f);
        }

        // get config file from DMS WEB interface
        StringBuffer httpUrl = new StringBuffer(sysProp.getProperty("ServerBaseURL"));
        httpUrl.append("Config").append("/");
        httpUrl.append(iflowConfFileName);

        return new JSXMLObjCache.FileCacheEntry(new URL(httpUrl.toString()));
    }

    /**
     * DMSRoot is a comma-separated list. The first entry containing FormsRepository decides the
     * folder, cut just before the separator that precedes that word and extended with Config, so
     * /srv/repo/FormsRepository gives /srv/repo/Config. Later entries are never tried. A path
     * outside that folder, a missing file or no matching entry all throw FileNotFoundException.
     */
    private File getXmlConfigFile(String configFileName) throws IOException {
        dLog.prn("JSXMLObjCache.getXmlConfigFile()");
        StringTokenizer st = new StringTokenizer(sysProp.getProperty("DMSRoot"), ",");
        String one, fPath, fileSeparator;
        int lenFormsRep;

        fileSeparator = System.getProperty("file.separator");

        while (st.hasMoreTokens()) {
            one = st.nextToken();
            if ((lenFormsRep = one.indexOf("FormsRepository")) != -1) {
                fPath = one.substring(0, lenFormsRep - 1) + fileSeparator + "Config";
                File f = new File(fPath, configFileName);
                if (!isWithinFolder(new File(fPath), f))
                    throw new FileNotFoundException(f.getCanonicalPath());
                if (f.exists()) return f;
                else
                    throw new FileNotFoundException(f.getCanonicalPath());
            }
        }
        throw new FileNotFoundException(sysProp.getProperty("DMSRoot") + " : " + configFileName);
    }

    /**
     * Compares canonical paths, so .. segments are resolved before the prefix check. The trailing
     * separator stops a sibling such as /a/Config2/x.xml from matching the folder /a/Config.
     */
    private static boolean isWithinFolder(File folder, File f) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator))
            folderPath += File.separator;
        return f.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * A hit is moved to the head of the MRU list unless it is already there; a miss leaves the
     * list unchanged and returns null. getFirst runs only on a hit, when the list cannot be empty.
     */
    private JSXMLObjCache.FileCacheEntry findInCache(String fileName) {
        dLog.prn("JSXMLObjCache.findInCache()");
        JSXMLObjCache.FileCacheEntry ent = (JSXMLObjCache.FileCacheEntry)fileCache.get(fileName);

        if (ent != null) {
            if (! ((String)mruList.getFirst()).equals(fileName)) {
                int idx = mruList.indexOf(fileName);
                if (idx != -1)
                    mruList.remove(idx);
                mruList.addFirst(fileName);
            }
        }

        return ent;
    }

    /**
     * Called only after a miss, so the name is not yet in the list. Adding a sixth file at the
     * default depth of five grows the list to six and evicts the oldest name from both structures.
     */
    private JSXMLObjCache.FileCacheEntry addFileToCache(String fileName, JSXMLObjCache.FileCacheEntry entry) throws IOException {
        dLog.prn("JSXMLObjCache.addFileToCache()");
        fileCache.put(fileName, entry);
        mruList.addFirst(fileName);
        if (mruList.size() > maxMruDepth) {
            String s = (String)mruList.removeLast();
            fileCache.remove(s);
        }
        return entry;
    }

    /**
     * Walks the list in MRU order and logs each entry's read and last-check times; called after
     * every lookup.
     */
    public void debugPrintCache() {
        dLog.prn("========== JSXMLObjCache Cache snapshot ====");
        dLog.prn("");
        dLog.prn(" MRU List size:" + mruList.size() + " - Map size:" + fileCache.size());
        Iterator itr = mruList.iterator();
        String nm;
        while (itr.hasNext()) {
            nm = (String)itr.next();
            JSXMLObjCache.FileCacheEntry ent = (JSXMLObjCache.FileCacheEntry)fileCache.get(nm);
            dLog.prn("File Name:" + nm);
            if (ent != null) {
                dLog.prn("\tRead into Cache:" + new Date(ent.getFileReadTimestamp()));
                dLog.prn("\tLast file Mod check:" + new Date(ent.getLastFileModTimeCheckTimestamp()));

            }
            dLog.prn("");
        }
    }

    public String getClassName() {
        dLog.prn("getClassName()JSXMLObjCache");
        return "JSXMLObjCache";
    }

    /**
     * Only logs before delegating to the standard property storage.
     */
    public Object get(final String udaName, final Scriptable start) {
        dLog.prn("JSXMLObjCache:get(Name " + udaName + ")");
        return super.get(udaName,start);
    }

    public void put(final String udaName, final Scriptable start, final Object value) {
        dLog.prn("JSXMLObjCache:put(Name " + udaName + " Value " + value + ")");
        super.put(udaName,start,value);
    }

    /**
     * Replaces the properties used by all instances; instances already built keep the host
     * decision made by their constructor.
     */
    public static void setSysProperties(Properties prop) {
        sysProp = prop;
    }

    /**
     * One cached configuration file: its parsed document, where it came from, and when it was read
     * and last checked for changes.
     */
    private static class FileCacheEntry {
        private long fileReadTimestamp;
        private long lastFileModTimeCheckTimestamp;

        private JSXMLObject xmlFileObj;
        private File srcFile;
        private URL httpUrl; // remote file if not null

        /**
         * Reads the named local file; httpUrl stays null.
         */
        public FileCacheEntry(String fileName) throws IOException {
            readFile(new File(fileName));
        }

        public FileCacheEntry(File f) throws IOException {
            httpUrl = null;
            srcFile = f;
            readFile(srcFile);
        }

        /**
         * The parsed document stays null, since only the URL is recorded.
         */
        public FileCacheEntry(URL httpUrl) throws IOException {
            srcFile = null;
            fetchXmlFromHttp(httpUrl);
        }

        // only records the remote location; the content is not fetched
        private void fetchXmlFromHttp(URL fromUrl) throws IOException {
            httpUrl = fromUrl;
        }

        /**
         * Accepts only an existing, readable file; parse failures become an IOException naming the
         * canonical path. Both timestamps are set to the read time, so the next change check waits
         * a full interval.
         */
        private void readFile(File f) throws IOException {

            if (f.exists() && f.canRead()) {
                srcFile = f;
                try {
                    this.xmlFileObj = new JSXMLObject(srcFile.getCanonicalPath());
                } catch (Exception ex) {
                    IOException wrapper = new IOException("Error reading file:" + srcFile.getCanonicalPath());
                    throw wrapper;
                }
                this.fileReadTimestamp = System.currentTimeMillis();
                this.lastFileModTimeCheckTimestamp = this.fileReadTimestamp;
            } else {
                throw new FileNotFoundException(f.getCanonicalPath());
            }

        }

        public long getFileReadTimestamp() {
            return fileReadTimestamp;
        }

        public long getLastFileModTimeCheckTimestamp() {
            return lastFileModTimeCheckTimestamp;
        }

        /**
         * Each access may re-parse the file first, so callers see changes made on disk within one
         * check interval.
         */
        public JSXMLObject getXmlFileObj() throws IOException {

            // check for changes to the source file to make sure cache is not stale
            // re-read file if required
            checkFileModTime();
            return xmlFileObj;
        }

        /**
         * Checks at most once per interval. With a read at time T and the default 60 seconds, an
         * access at T+30s skips the check, while one at T+61s compares the file's modification
         * time with the read time and re-parses only if the file is newer. The check time is
         * updated in either case.
         */
        private void checkFileModTime() throws IOException {
            long now = System.currentTimeMillis();
            if ((now - this.lastFileModTimeCheckTimestamp) > (fileModCheckFrequencySecs * 1000)) {
                if (this.srcFile.lastModified() > this.fileReadTimestamp) {
                    readFile(this.srcFile);
                }
                this.lastFileModTimeCheckTimestamp = now;
            }
        }

        public static int getFileModCheckFrequencySecs() {
            return fileModCheckFrequencySecs;
        }

        /**
         * Static, so the new interval applies to every entry at its next check.
         */
        public static void setFileModCheckFrequencySecs(int i) {
            fileModCheckFrequencySecs = i;
        }
    }
}
