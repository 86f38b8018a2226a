package com.belnonex.iflow.common.wfapp;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

/**
 * JAR-based ArchiveStrategy. Every write builds a complete new archive in "<archive>.tmp" and then
 * replaces the original file with it. The original is therefore only touched after every entry has
 * been written.
 */
public class JarArchiveStrategy implements ArchiveStrategy
{
    private DebugLog dLog = new DebugLog("JarArchiveStrategy");

    public JarArchiveStrategy()
    {

    }

    public String getFileSuffix()
    {
        return ".jar";
    }

    /**
     * Package all the files located at the specified path into an archive file
     * with specified name.
     * 
     * @param packageDir
     *            The path of the files wants to be packaged
     * @param archiveFile
     *            The archive file that the files want to be packaged into
     */
    public void packageIntoArchive(String packageDir, File archiveFile) throws IflowException
    {
        try
        {
            // calculate the files to be packaged
            // also get the package struct from them
            if (DebugLog.TRACE_INF)
                dLog.prn("JarArchiveStrategy.packageIntoArchive: package path is "
                 + packageDir);
            if (DebugLog.TRACE_INF)
                dLog.prn("JarArchiveStrategy.packageIntoArchive: archive file is "
                 + archiveFile.getAbsolutePath());
            // Returns null when packageDir is missing or not a directory. importFiles then returns
            // an empty mapping and never creates the archive.
            String[] filePaths = getFilesFromDir(packageDir);

            Hashtable mappingTable = new Hashtable();
            // Every collected path starts with packageDir, so this single key maps all of them.
            // Entry names become the path below packageDir, placed under ROOT_PATTERN.
            mappingTable.put(packageDir, WFAppConstants.ROOT_PATTERN);
            importFiles(archiveFile, filePaths, mappingTable);
        }
        catch (Exception e)
        {
            dLog.prn(DebugLog.ERR, "JarArchiveStrategy.package: " + e);
            IflowException me = new IflowException(ErrorMessage.CANNOT_ARCHIVE_PACKAGE, e);
            throw me;
        }
    }

    /**
     * Unpackage all the file paths to files in package, and all files are
     * unpackaged to specified path.
     * 
     * @param archiveFile
     *            The archive file that the un-package works on
     * @param packageDir
     *            The path where all the files will be unpackaged to
     */
    public void unpackage(File archiveFile, String packageDir)
     throws IflowException
    {
        try
        {
            if (DebugLog.TRACE_INF)
                dLog
                 .prn("JarArchiveStrategy.unpackage: package path is "
                  + packageDir);
            if (DebugLog.TRACE_INF)
                dLog
                 .prn("JarArchiveStrategy.unpackage: archive file is "
                  + archiveFile.getAbsolutePath());
            Hashtable mappingTable = new Hashtable();
            // Inverse of the table built in packageIntoArchive, so an archive packed there unpacks
            // back under packageDir.
            mappingTable.put(WFAppConstants.ROOT_PATTERN, packageDir);
            exportFiles(archiveFile, mappingTable);
        }
        catch (Exception e)
        {
            dLog.prn(DebugLog.ERR, "JarArchiveStrategy.unpackage: " + e);
            IflowException me = new IflowException(ErrorMessage.CANNOT_DEPLOY_PACKAGE, e);
            throw me;
        }
    }

    /**
     * Import the files located at the specified paths into the archive set in
     * the package module. After importing, the file paths will be changed to
     * paths inside the archive file.
     * 
     * @param archiveFile
     *            The archive file that the files want to be imported into
     * @param filePaths
     *            An String array storing the paths of which files want to be
     *            imported
     * @param mappingTable
     *            An optional argument which contains mapping from prefix of
     *            original file path to pattern name
     * 
     * @return A hashtable containing a mapping from original file paths to file
     *         paths inside wfapp
     */
    public Hashtable importFiles(File archiveFile, String[] filePaths,
     Hashtable mappingTable) throws IflowException
    {
        try
        {
            // do the import operation
            if (DebugLog.TRACE_INF)
                dLog
                 .prn("JarArchiveStrategy.importFiles: archive file is "
                  + archiveFile.getAbsolutePath());
            Hashtable pathMapping = new Hashtable();

            // A null or empty list leaves the archive untouched; it is not even created.
            if (filePaths == null || filePaths.length <= 0) { return pathMapping; }

            // create archive file if it is not found
            if (!archiveFile.exists())
            {
                // A newly created empty file yields no entries to copy, so the copy loop below
                // does nothing.
                archiveFile.createNewFile();
            }

            String origArchivePath = archiveFile.getAbsolutePath();
            // Sibling temp file that receives the old entries plus the new ones.
            File destArchiveFile = new File(origArchivePath + ".tmp");
            JarInputStream origArchiveIn = new JarInputStream(
             new FileInputStream(archiveFile));
            JarOutputStream destArchiveOut = new JarOutputStream(
             new FileOutputStream(destArchiveFile));

            // put all the entries of the original archive to the new one
            JarEntry entry;
            byte buf[] = new byte[WFAppConstants.ARCHIVE_BUFFER];
            // Existing entries are copied first. An imported path equal to an existing entry name,
            // or a path repeated in filePaths, makes JarOutputStream throw a duplicate-entry
            // ZipException, which fails the whole import.
            while ((entry = origArchiveIn.getNextJarEntry()) != null)
            {
                // Add ZIP entry to output stream.
                destArchiveOut.putNextEntry(entry);
                // Transfer bytes from the ZIP file to the output file
                int read;
                // read returns -1 at the end of the current entry, not at the end of the archive.
                while ((read = origArchiveIn.read(buf)) != -1)
                {
                    destArchiveOut.write(buf, 0, read);
                }
                // Complete the entry
                destArchiveOut.closeEntry();
            }

            // put the new entries to the new archive file
            for (int i = 0; i < filePaths.length; i++)
            {
                if (DebugLog.TRACE_INF)
                    dLog
                     .prn("JarArchiveStrategy.importFiles: start to import file "
                      + filePaths[i]);
                FileInputStream fin = new FileInputStream(filePaths[i]);
                BufferedInputStream bufferedIn = new BufferedInputStream(fin,
                 WFAppConstants.ARCHIVE_BUFFER);

                String archivedFilePath = null;
                if (mappingTable != null)
                {
                    String mykey = null;
                    // first to find the longest mapping to find the right
                    // pattern
                    Enumeration keys = mappingTable.keys();
                    // A key matches when the path starts with it, and the longest match wins. Two
                    // different keys of equal length cannot both prefix the same path, so the
                    // result does not depend on Hashtable enumeration order. With keys "/a" and
                    // "/a/b", the path "/a/b/c.txt" uses "/a/b".
                    while (keys.hasMoreElements())
                    {
                        String key = (String) keys.nextElement();
                        int idx = filePaths[i].indexOf(key);
                        if (idx == 0)
                        {
                            if (mykey == null)
                                mykey = key;
                            else
                            {
                                if (key.length() > mykey.length())
                                {
                                    mykey = key;
                                }
                            }
                        }
                    }
                    if (mykey != null)
                    {
                        // Keys are compared against the raw local path, so they must use the same
                        // separators as filePaths. Example: key "/data/app" maps to
                        // "%SERVER_ROOT%". The path "/data/app/forms/a.xml" leaves "/forms/a.xml",
                        // which loses its leading '/' and yields the entry
                        // "%SERVER_ROOT%/forms/a.xml".
                        archivedFilePath = filePaths[i].substring(mykey
                         .length());
                        String value = (String) mappingTable.get(mykey);

                        value = value.replace(File.separatorChar,
                         WFAppConstants.ARCHIVE_FILE_SEPARATOR);
                        archivedFilePath = archivedFilePath.replace(
                         File.separatorChar,
                         WFAppConstants.ARCHIVE_FILE_SEPARATOR);
                        if (archivedFilePath
                         .indexOf(WFAppConstants.ARCHIVE_FILE_SEPARATOR) == 0)
                            archivedFilePath = archivedFilePath.substring(1);

                        archivedFilePath = normalizePath(value,
                         WFAppConstants.ARCHIVE_FILE_SEPARATOR)
                         + archivedFilePath;
                    }
                }
                // A file that no key covers aborts the whole import. Files already written to the
                // temp archive are not installed.
                if (archivedFilePath == null)
                {
                    // reach if file pattern matching failed
                    bufferedIn.close();
                    throw new Exception("fail to import file "
                     + filePaths[i]);
                }
                // The trimmed name is both the entry name and the value recorded in the returned
                // mapping.
                archivedFilePath = archivedFilePath.trim();
                pathMapping.put(filePaths[i], archivedFilePath);
                JarEntry entry2 = new JarEntry(archivedFilePath);

                byte[] data = new byte[WFAppConstants.ARCHIVE_BUFFER];
                destArchiveOut.putNextEntry(entry2);
                int count;
                while ((count = bufferedIn.read(data, 0,
                 WFAppConstants.ARCHIVE_BUFFER)) != -1)
                {
                    destArchiveOut.write(data, 0, count);
                }
                destArchiveOut.closeEntry();
                bufferedIn.close();
                if (DebugLog.TRACE_INF)
                    dLog
                     .prn("JarArchiveStrategy.importFiles: finish importing file "
                      + filePaths[i]);
            }

            // The output is closed before the swap so the temp archive is complete. The input is
            // closed before delete, because some platforms will not delete a file that still has
            // an open handle.
            destArchiveOut.flush();
            destArchiveOut.close();
            origArchiveIn.close();
            archiveFile.delete();
            destArchiveFile.renameTo(new File(origArchivePath));
            return pathMapping;
        }
        catch (Exception e)
        {
            dLog.prn(DebugLog.ERR, "JarArchiveStrategy.importFiles: " + e);
            IflowException me = new IflowException(ErrorMessage.CANNOT_IMPORT_FILES_TO_PACKAGE, e);
            throw me;
        }
    }

    /**
     * Export the files from the archive set in the package module. And all
     * files are exported to specified path. The original file paths will be
     * used as the paths where files will be exported to.
     * 
     * @param archiveFile
     *            The archive file that the files want to be exported from
     * @param mappingTable
     *            An optional argument which contains mapping from pattern name
     *            to exported path
     */
    public void exportFiles(File archiveFile, Hashtable mappingTable)
     throws IflowException
    {
        try
        {
            if (DebugLog.TRACE_INF)
                dLog
                 .prn("JarArchiveStrategy.exportFiles: archive file is "
                  + archiveFile.getAbsolutePath());

            BufferedOutputStream dest = null;
            FileInputStream fis = new FileInputStream(archiveFile);
            JarInputStream jis = new JarInputStream(new BufferedInputStream(
             fis));
            JarEntry entry;
            byte[] buf = new byte[WFAppConstants.ARCHIVE_BUFFER];

            // Entries stream in archive order, and each entry's bytes are read before the next
            // getNextJarEntry.
            while ((entry = jis.getNextJarEntry()) != null)
            {
                String filePath = entry.getName();

                String outFilePath = null;
                String outFolder = null;
                int k = 0;

                if (DebugLog.TRACE_INF)
                    dLog
                     .prn("JarArchiveStrategy.exportFiles: start to export file "
                      + filePath);

                if (mappingTable != null)
                {
                    String mykey = null;
                    // first to find the longest mapping to find the right
                    // pattern
                    Enumeration keys = mappingTable.keys();
                    while (keys.hasMoreElements())
                    {
                        String key = (String) keys.nextElement();
                        int idx = filePath.indexOf(key);
                        if (idx == 0)
                        {
                            if (mykey == null)
                                mykey = key;
                            else
                            {
                                if (key.length() > mykey.length())
                                    mykey = key;
                            }
                        }
                    }
                    if (mykey != null)
                    {
                        String value = (String) mappingTable.get(mykey);
                        // The pattern is resolved to a local folder ending in the platform
                        // separator. Example: "%SERVER_ROOT%" maps to "/srv". The entry
                        // "%SERVER_ROOT%/f.xml" becomes "/srv/" + "/f.xml", and the file system
                        // treats the doubled separator as one.
                        value = normalizePath(value, File.separatorChar);
                        outFolder = value;
                        filePath = value + filePath.substring(mykey.length());
                        outFilePath = filePath.replace(
                         WFAppConstants.ARCHIVE_FILE_SEPARATOR,
                         File.separatorChar);
                    }
                }
                // Entries whose name starts with no key, or any entry when no table is given, are
                // skipped without error.
                if (outFilePath == null) { continue; }
                // An entry name containing ".." could resolve outside the mapped folder. Such
                // entries are logged and skipped rather than written.
                if (!isInsideFolder(outFolder, outFilePath))
                {
                    dLog.prn(DebugLog.ERR, "JarArchiveStrategy.exportFiles: skip entry "
                     + entry.getName());
                    continue;
                }

                // Parent folders are created as needed. A separator only at index 0 means the file
                // sits at the file-system root, which needs no folder.
                int index = outFilePath.lastIndexOf(File.separator);
                if (index > 0)
                {
                    File outFileFolder = new File(outFilePath.substring(0,
                     index));
                    if (!outFileFolder.exists())
                    {
                        if (DebugLog.TRACE_INF)
                            dLog
                             .prn("JarArchiveStrategy.exportFiles: create folder "
                              + outFilePath);
                        outFileFolder.mkdirs();
                    }
                }
                // An existing file at this path is overwritten.
                FileOutputStream fos = new FileOutputStream(outFilePath);
                dest = new BufferedOutputStream(fos,
                 WFAppConstants.ARCHIVE_BUFFER);
                int count;
                while ((count = jis.read(buf, 0,
                 WFAppConstants.ARCHIVE_BUFFER)) != -1)
                {
                    dest.write(buf, 0, count);
                }
                dest.flush();
                dest.close();
            }
            jis.close();
        }
        catch (Exception e)
        {
            dLog.prn(DebugLog.ERR, "JarArchiveStrategy.exportFiles: " + e);
            IflowException me = new IflowException(ErrorMessage.CANNOT_EXPORT_FILES_FROM_PACKAGE, e);
            throw me;
        }
    }

    /**
     * Get an InputStream of a file in the archive file which has the specified
     * path. The caller is responsible for closing the stream.
     * 
     * @param archiveFile
     *            The archive file that the file is located
     * @param filePath
     *            the path of the file in the archive
     */
    public InputStream getInputStream(File archiveFile, String filePath)
     throws IflowException
    {
        try
        {
            // A blank path returns null without opening the archive.
            if (filePath == null || filePath.trim().equals(""))
                return null;
            if (DebugLog.TRACE_INF)
                dLog
                 .prn("JarArchiveStrategy.getInputStream: archive file is "
                  + archiveFile.getAbsolutePath());
            if (DebugLog.TRACE_INF)
                dLog
                 .prn("JarArchiveStrategy.getInputStream: file path is "
                  + filePath);
            JarInputStream archiveIn = new JarInputStream(new FileInputStream(
             archiveFile));
            byte tmpBuf[] = new byte[WFAppConstants.ARCHIVE_BUFFER];
            byte tmpBuf2[] = null;
            byte buf[] = null;
            int cnt = 0;
            JarEntry entry;

            // the stream is positioned at the matching entry
            while ((entry = archiveIn.getNextJarEntry()) != null)
            {
                if (entry.getName().equals(filePath))
                    return archiveIn;
            }
            return null;
        }
        catch (Exception e)
        {
            dLog.prn(DebugLog.ERR, "JarArchiveStrategy.getInputStream: " + e);
            IflowException me = new IflowException(ErrorMessage.CANNOT_RETRIEVE_FILE_FROM_PACKAGE, e);
            throw me;
        }

    }

    /**
     * Update a file in the archived file to a new file.
     * 
     * @param archiveFile
     *            The archive file that the file want to be updated is located
     * @param inputStream
     *            An InputStream of the new file
     * @param filePath
     *            The path of the file in the archive
     */
    public void updateFile(File archiveFile, InputStream inputStream,
     String filePath) throws IflowException
    {
        try
        {
            // A blank path is a no-op and leaves the archive untouched.
            if (filePath == null || filePath.trim().equals(""))
                return;
            if (DebugLog.TRACE_INF)
                dLog
                 .prn("JarArchiveStrategy.updateFile: archive file is "
                  + archiveFile.getAbsolutePath());
            if (DebugLog.TRACE_INF)
                dLog
                 .prn("JarArchiveStrategy.updateFile: file path is "
                  + filePath);

            String origArchivePath = archiveFile.getAbsolutePath();
            File destArchiveFile = new File(origArchivePath + ".tmp");
            JarInputStream origArchiveIn = new JarInputStream(
             new FileInputStream(archiveFile));
            JarOutputStream destArchiveOut = new JarOutputStream(
             new FileOutputStream(destArchiveFile));

            // put all the entries of the original archive to the new one
            JarEntry entry;
            byte buf[] = new byte[WFAppConstants.ARCHIVE_BUFFER];
            while ((entry = origArchiveIn.getNextJarEntry()) != null)
            {
                // A fresh entry carrying only the name is used. Sizes and CRC recorded for the old
                // content would not match replacement data.
                JarEntry entry2 = new JarEntry(entry.getName());
                destArchiveOut.putNextEntry(entry2);
                int read;
                // The replacement is read to its end but not closed here; the caller owns
                // inputStream. When no entry matches, the archive is rewritten unchanged and
                // inputStream is never read.
                if (entry.getName().equals(filePath))
                {
                    while ((read = inputStream.read(buf)) != -1)
                    {
                        destArchiveOut.write(buf, 0, read);
                    }
                }
                else
                {
                    while ((read = origArchiveIn.read(buf)) != -1)
                    {
                        destArchiveOut.write(buf, 0, read);
                    }
                }
                destArchiveOut.closeEntry();
            }

            destArchiveOut.flush();
            destArchiveOut.close();
            origArchiveIn.close();
            archiveFile.delete();
            destArchiveFile.renameTo(new File(origArchivePath));
        }
        catch (Exception e)
        {
            dLog.prn(DebugLog.ERR, "JarArchiveStrategy.updateFile: " + e);
            IflowException me = new IflowException(ErrorMessage.CANNOT_UPDATE_FILE_IN_PACKAGE, e);
            throw me;
        }
    }

    /**
     * True when filePath, after resolving "." , ".." and links, lies below folder.
     */
    private boolean isInsideFolder(String folder, String filePath) throws Exception
    {
        String base = new File(folder).getCanonicalPath();
        // The trailing separator keeps "/srv/app2/x" from counting as inside "/srv/app".
        if (!base.endsWith(File.separator))
        {
            base += File.separator;
        }
        return new File(filePath).getCanonicalPath().startsWith(base);
    }

    /**
     * Trims, then appends separator unless it is already the last character: "a/b" becomes "a/b/",
     * and "a/b/" is unchanged. Null passes through.
     */
    private String normalizePath(String path, char separator) throws Exception
    {
        if (path == null) { return path; }
        path = path.trim();
        if (path.lastIndexOf(separator) != path.length() - 1)
        {
            path += separator;
        }
        return path;
    }

    /**
     * Absolute paths of all regular files below directoryPath, collected depth-first. Directories
     * themselves are not listed, so empty folders produce no archive entries. Returns null when
     * the path is missing or is not a directory.
     */
    private String[] getFilesFromDir(String directoryPath) throws Exception
    {
        Vector filePaths = new Vector();

        File directory = new File(directoryPath);
        if (directory.exists() && directory.isDirectory())
        {
            File[] files = directory.listFiles();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        // recursive add files in sub-directory
                        String[] childFilePaths = getFilesFromDir(files[i]
                         .getAbsolutePath());
                        if (childFilePaths != null)
                            for (int k = 0; k < childFilePaths.length; k++)
                                filePaths.addElement(childFilePaths[k]);
                    }
                    else
                    {
                        filePaths.addElement(files[i].getAbsolutePath());
                    }
                }
            }
        }
        else
        {
            return null;
        }

        if (filePaths == null) { return null; }

        String[] fileArray = new String[filePaths.size()];
        for (int i = 0; i < filePaths.size(); i++)
        {
            fileArray[i] = (String) filePaths.elementAt(i);
        }
        return fileArray;
    }
}
