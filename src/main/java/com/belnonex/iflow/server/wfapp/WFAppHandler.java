/*
 * Packages the form files of workflow plans into an archive and installs such archives.
 * getManifest walks the formPath XML of each plan and of its activities, adding each distinct
 * non-empty form path once as an overwrite component. checkManifest marks components whose real
 * file is absent as skipped. exportPackage writes the manifest XML into the working directory and
 * archives it with the non-skipped files through the archive strategy. importPackage reads the
 * archived manifest back and extracts files by its virtual-to-real mapping.
 */
package com.belnonex.iflow.server.wfapp;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.wfapp.ArchiveStrategy;
import com.belnonex.iflow.common.wfapp.JarArchiveStrategy;
import com.belnonex.iflow.common.wfapp.WFAppComponent;
import com.belnonex.iflow.common.wfapp.WFAppConstants;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.common.wfapp.WFAppUtil;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds, checks, exports and installs workflow application packages: the files a set of plans
 * uses (their forms), archived with the package manifest.
 */
public class WFAppHandler
{
	private static DebugLog dLog = new DebugLog("WFAppHandler");

	private ArchiveStrategy archiveStrategy = new JarArchiveStrategy();

	public WFAppHandler()
	{
	}

	public ArchiveStrategy getArchiveStrategy()
	{
		return archiveStrategy;
	}

	/**
	 * Adds the forms of the plans (ProcessDefinitionStruct) to the manifest as server components.
	 */
	public WFAppManifest getManifest(Vector plans, WFAppManifest manifest) throws ServerOperationFailed
	{
		// Keyed by location; prefilling it with the existing components means repeated calls never
		// list a form twice.
		Hashtable seen = new Hashtable();
		WFAppComponent[] existing = manifest.getServerComponents();
		for (int i = 0; existing != null && i < existing.length; i++)
			seen.put(existing[i].getLocation(), existing[i]);
		for (int p = 0; p < plans.size(); p++)
		{
			ProcessDefinitionStruct pds = (ProcessDefinitionStruct) plans.elementAt(p);
			addForms(manifest, seen, pds.formPath);
			for (int a = 0; pds.activityDefinitions != null && a < pds.activityDefinitions.length; a++)
				addForms(manifest, seen, pds.activityDefinitions[a].formPath);
		}
		return manifest;
	}

	/**
	 * Marks every server component whose file does not exist to be skipped.
	 */
	public WFAppManifest checkManifest(WFAppManifest manifest) throws ServerOperationFailed
	{
		WFAppComponent[] comps = manifest.getServerComponents();
		for (int i = 0; comps != null && i < comps.length; i++)
		{
			// Locations are virtual, so they are resolved through the virtual-to-real mapping
			// before the existence check.
			File f = new File(realPath(manifest, comps[i].getLocation()));
			if (!f.exists())
			{
				if (DebugLog.TRACE_INF) dLog.prn("checkManifest: missing " + f);
				// The component stays in the manifest, but exportPackage leaves its file out of
				// the archive.
				comps[i].setOperation(WFAppConstants.SKIP_OPERATION);
			}
		}
		return manifest;
	}

	/**
	 * Writes the package archive beside the working directory and returns its path.
	 */
	public String exportPackage(WFAppManifest manifest) throws ServerOperationFailed
	{
		try
		{
			// The archive sits beside the working directory: a working directory /tmp/app with
			// suffix .x gives /tmp/app.x.
			File archive = new File(manifest.getWorkingDir() + archiveStrategy.getFileSuffix());
			if (archive.getParentFile() != null)
				archive.getParentFile().mkdirs();
			// An earlier archive is removed first; if none exists, delete just returns false.
			archive.delete();
			WFAppComponent[] comps = manifest.getServerComponents();
			Vector paths = new Vector();
			for (int i = 0; comps != null && i < comps.length; i++)
				if (comps[i].getOperation() != WFAppConstants.SKIP_OPERATION)
					paths.addElement(realPath(manifest, comps[i].getLocation()));
			// the manifest goes in as %MANIFEST%/manifest.xml, from a file in the working directory
			File mf = new File(manifest.getWorkingDir(), WFAppConstants.MANIFEST_FILE);
			// Creates the directories that MANIFEST_FILE needs under the working directory so the
			// copy can write there.
			mf.getParentFile().mkdirs();
			InputStream in = WFAppManifest.convertToXML(manifest);
			try
			{
				// REPLACE_EXISTING overwrites a manifest left by an earlier export instead of
				// failing with FileAlreadyExistsException.
				Files.copy(in, mf.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			finally
			{
				in.close();
			}
			paths.addElement(mf.getPath());
			Hashtable map = manifest.getRealToVirtualMapping();
			// Mapping the working directory to MANIFEST_ROOT_PATTERN stores the manifest under
			// that pattern inside the archive.
			map.put(manifest.getWorkingDir(), WFAppConstants.MANIFEST_ROOT_PATTERN);
			String[] files = new String[paths.size()];
			paths.copyInto(files);
			archiveStrategy.importFiles(archive, files, map);
			return archive.getPath();
		}
		catch (Exception e)
		{
			// Any failure, including a ServerOperationFailed from realPath, is wrapped in a new
			// one and logged before it is thrown.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.IMPORT_WF_APP_PACKAGE_FAILED, e);
			dLog.prn(DebugLog.ERR, "exportPackage: " + sof);
			throw sof;
		}
	}

	/**
	 * Installs the files of the package at their places on this server and returns the
	 * directory they were installed under.
	 */
	public String importPackage(String packagePath) throws ServerOperationFailed
	{
		try
		{
			File archive = new File(packagePath);
			// The manifest must be read first because its mapping decides where each archived file
			// is written.
			InputStream in = archiveStrategy.getInputStream(archive, WFAppConstants.ARCHIVED_MANIFEST_FILE);
			WFAppManifest manifest;
			try
			{
				manifest = WFAppManifest.convertFromXML(in);
			}
			finally
			{
				in.close();
			}
			archiveStrategy.exportFiles(archive, manifest.getVirtualToRealMapping());
			// The returned directory is the one recorded in the manifest, not where the archive
			// lies.
			return manifest.getWorkingDir();
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.IMPORT_WF_APP_PACKAGE_FAILED, e);
			dLog.prn(DebugLog.ERR, "importPackage: " + sof);
			throw sof;
		}
	}

	private static void addForms(WFAppManifest manifest, Hashtable seen, byte[] formPath) throws ServerOperationFailed
	{
		// A plan or activity without forms adds nothing.
		if (formPath == null || formPath.length == 0)
			return;
		FileListElement[] forms;
		try
		{
			// formPath holds FileListPD XML encoded as UTF-8.
			forms = ((FileListPD) FileListPD.convertFromXML(new String(formPath, "UTF-8"))).getAllFileListElements();
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.IMPORT_WF_APP_PACKAGE_FAILED, e);
		}
		for (int i = 0; i < forms.length; i++)
		{
			// Entries without a path are dropped, and for duplicate paths the first component
			// wins.
			if (forms[i].path == null || forms[i].path.length() == 0 || seen.containsKey(forms[i].path))
				continue;
			WFAppComponent c = new WFAppComponent(forms[i].path, WFAppConstants.OVERWRITE_OPERATION);
			c.setType(WFAppConstants.FORM);
			manifest.addServerComponent(c);
			seen.put(forms[i].path, c);
		}
	}

	private static String realPath(WFAppManifest manifest, String location) throws ServerOperationFailed
	{
		Hashtable map = manifest.getVirtualToRealMapping();
		// With no mapping the location is used as is; otherwise rewritePattern replaces its
		// patterns with real paths.
		if (map == null || map.isEmpty())
			return location;
		try
		{
			return WFAppUtil.rewritePattern(location, map);
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.IMPORT_WF_APP_PACKAGE_FAILED, e);
		}
	}
}
