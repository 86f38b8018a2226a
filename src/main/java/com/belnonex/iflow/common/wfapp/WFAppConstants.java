/*
 * Shared constants: operation and command-type codes, category names, the archive separator and
 * the 2048-byte copy buffer used by JarArchiveStrategy, and %...% placeholder names.
 */
package com.belnonex.iflow.common.wfapp;

public class WFAppConstants
{
    public static int SKIP_OPERATION = 0;

    public static int OVERWRITE_OPERATION = 1;

    public static int PROBE_COMMAND_TYPE = 0;

    public static int CHECK_COMMAND_TYPE = 1;

    public static int IMPORT_COMMAND_TYPE = 2;

    public static int EXPORT_COMMAND_TYPE = 3;

    public static String PACKAGE_FOLDER = "packages";

    public static String FORM = "FORM";

    public static String JAVA_ACTION = "JAVA_ACTION";

    public static String ACTION_AGENT = "ACTION_AGENT";

    public static String CONFIG_FILE = "CONFIG_FILE";

    public static String OTHER = "OTHER";

    /**
     * Archive entry names use this separator; JarArchiveStrategy swaps File.separatorChar for it
     * on import and back on export.
     */
    public static char ARCHIVE_FILE_SEPARATOR = '/';

    public static int ARCHIVE_BUFFER = 2048;

    // Using Manifest version 1.0
    public static String MANIFEST_VERSION = "1.0";

    public static String MANIFEST_FILE = "manifest.xml";

    public static String MANIFEST_ROOT_PATTERN = "%MANIFEST%";

    /**
     * Evaluates to "%MANIFEST%/manifest.xml", an archive-style path whose first segment is the
     * manifest placeholder.
     */
    public static String ARCHIVED_MANIFEST_FILE = MANIFEST_ROOT_PATTERN
     + ARCHIVE_FILE_SEPARATOR + MANIFEST_FILE;

    /**
     * Being empty, it prefixes every path, so packageIntoArchive and unpackage map a whole
     * directory to the archive root through it; any longer matching prefix still wins.
     */
    public static String ROOT_PATTERN = "";

    public static String SERVER_ROOT_PATTERN = "%SERVER_ROOT%";

    public static String CLIENT_ROOT_PATTERN = "%CLIENT_ROOT%";

    public static String IBPM_SERVER_ROOT_PATTERN = "%IBPM_SERVER_ROOT%";

    public static String IBPM_WWW_ROOT_PATTERN = "%IBPM_WWW_ROOT%";

    public static String IBPM_DMS_ROOT_PATTERN = "%IBPM_DMS_ROOT%";

    public static String IBPM_DMS_FIRST_ROOT_PATTERN = "%IBPM_DMS_ROOT0%";

    public static String IBPM_PORTAL_ROOT_PATTERN = "%IBPM_PORTAL_ROOT%";

    public static String IBPM_WWW_URL_PATTERN = "%IBPM_WWW_URL%";

    public static String IBPM_TEMPLATE_ROOT_PATTERN = "%IBPM_TEMPLATE_ROOT%";
}
