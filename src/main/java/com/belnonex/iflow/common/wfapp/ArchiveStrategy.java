package com.belnonex.iflow.common.wfapp;

import com.belnonex.iflow.common.exceptions.IflowException;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Format-neutral operations for packing a wfapp into one archive file and reading or updating it.
 * Import mapping tables map a local path prefix to a pattern name. Export tables map a pattern
 * name back to a local directory, so the same table shape serves both directions with keys and
 * values swapped. Failures surface as IflowException. getInputStream hands an open stream to the
 * caller, who must close it.
 */
public interface ArchiveStrategy
{
    /**
     * Get the file suffix of the archive format
     */
    public String getFileSuffix();

    /**
     * Package all the files located at the specified path into an archive file
     * with specified name.
     * 
     * @param packageDir
     *            The path of the files wants to be packaged
     * @param archiveFile
     *            The archive file that the files want to be packaged into
     */
    public void packageIntoArchive(String packageDir, File archiveFile) throws IflowException;

    /**
     * Unpackage all the file paths to files in package, and all files are
     * unpackaged to specified path.
     * 
     * @param archiveFile
     *            The archive file that the un-package works on
     * @param packageDir
     *            The path where all the files will be unpackaged to
     */
    public void unpackage(File archiveFile, String packageDir) throws IflowException;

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
    public Hashtable importFiles(File archiveFile, String[] filePaths, Hashtable mappingTable)
     throws IflowException;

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
     throws IflowException;

    /**
     * Get an InputStream of a file in the archive file which has the specified
     * path. The caller is responsible for closing the stream.
     * 
     * @param archiveFile
     *            The archive file that the file is located
     * @param filePath
     *            the path of the file in the archive
     */
    public InputStream getInputStream(File archiveFile, String filePath) throws IflowException;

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
    public void updateFile(File archiveFile, InputStream inputStream, String filePath)
     throws IflowException;

}
