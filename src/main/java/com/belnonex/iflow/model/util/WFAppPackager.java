/*
 * Builds a workflow application archive on disk from a manifest. The server is asked to package
 * the manifest, and the result is checked out through a document repository and removed from the
 * server. Client files, XPDL exports of each template and the manifest XML are then added to it
 * through the pluggable archive strategy. Before the manifest is fetched, the plan IDs are widened
 * with every sub-process and chained-process plan they reach, recursively. The shared plans table
 * records the IDs already seen during that step.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.wfapp.ArchiveStrategy;
import com.belnonex.iflow.common.wfapp.JarArchiveStrategy;
import com.belnonex.iflow.common.wfapp.WFAppComponent;
import com.belnonex.iflow.common.wfapp.WFAppConstants;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.common.wfapp.WFAppUtil;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds a workflow application package: the server archives the manifest, the archive is checked
 * out locally, client files, XPDL exports of the templates and the manifest are added, and
 * the folders made for this beside the archive are then deleted.
 */
public class WFAppPackager
{
	private ArchiveStrategy archiveStrategy = new JarArchiveStrategy();
	/**
	 * Plan IDs gathered by includeSubPlans, keyed and valued by the same Long, so each ID appears
	 * once however often it is reached.
	 */
	private java.util.Hashtable plans = new java.util.Hashtable();
	
	public ArchiveStrategy getArchiveStrategy()
	{
		return archiveStrategy;
	}
	
	public void setArchiveStrategy(ArchiveStrategy archiveStrategy)
	{
		this.archiveStrategy = archiveStrategy;
	}
	
	public String packageWFApp(WFSession session, DMS dms, String packagePath, WFAppManifest manifest) throws ModelException
	{
		try
		{
			Log.println(2, "WFAppPackager.package: package path is " + packagePath);
			
			String packagePathOnServer = null;
			DocRepository docRepository = null;
			File appPackageFile = null;
			String packageFolderPath = null;
			Hashtable pathMapping = null;
			
			Hashtable realToVirtualMapping = manifest.getClientRealToVirtualMapping();
			Hashtable virtualToRealMapping = manifest.getClientVirtualToRealMapping();
			
			String currentFolderPath = (new File(".")).getAbsolutePath();
			currentFolderPath.substring(0, currentFolderPath.indexOf(File.separator));
			 
			// Call the server to get the archived package
			packagePathOnServer = session.packageWFApp(manifest);
			
			// Copy from WMSession to WMDocRepository
			if (packagePath == null || packagePath.lastIndexOf(File.separatorChar) <= 0)
			{
				packageFolderPath = ".";	
			}
			else
			{
				packageFolderPath = packagePath.substring(0, packagePath.lastIndexOf(File.separatorChar));
			}
			
			// The repository's folder is cleared at the end only when this call makes it.
			File reposFolder = new File(packageFolderPath, "TWFRepository").getCanonicalFile(); //No I18N
			boolean reposMade = !reposFolder.exists();
			docRepository = WFObjectFactory.getDocRepository(dms, packageFolderPath);
			// A null or blank path lets the repository choose where the archive lands and return
			// that file; otherwise it is written to the given path.
			if (packagePath != null && !packagePath.trim().equals(""))
			{
				docRepository.checkOut(packagePathOnServer, new File(packagePath), false);
				appPackageFile = new File(packagePath);
			}
			else
			{
				appPackageFile = docRepository.checkOut(packagePathOnServer, false);
			}
			// The server copy is deleted once the local copy exists, so each call leaves nothing
			// behind on the server.
			docRepository.deleteDocument(packagePathOnServer);
			
			// Import components into WFApp
			WFAppComponent[] clientComponents = manifest.getClientComponents();
			
			if (clientComponents != null && clientComponents.length > 0)
			{
				String[] clientFiles = new String[clientComponents.length];
				
				for (int i = 0; i < clientComponents.length; i++)
				{
					// Each client location is stored with virtual placeholders, which are
					// rewritten into real local paths so the files can be read.
					clientFiles[i] = WFAppUtil.rewritePattern(clientComponents[i].getLocation(), virtualToRealMapping);
				}
				
				pathMapping = archiveStrategy.importFiles(appPackageFile, clientFiles, realToVirtualMapping);
			}
			// Retrieve path of package
			packagePath = appPackageFile.getAbsolutePath();
			
			// Create the iBPM/Template folder
			int index = packagePath.lastIndexOf(File.separator);
			// For example "C:\out\app.jar" gives "C:\out\" followed by the template root pattern,
			// and the XPDL files are written there.
			String templateDir = packagePath.substring(0, index + 1);
			templateDir = templateDir + WFAppConstants.IBPM_TEMPLATE_ROOT_PATTERN;
			
			Long[] templateIds = manifest.getTemplateIds();
			String[] templateFiles = null;
			Vector templateVector = new Vector();
			
			for (int i = 0; i < templateIds.length; i++)
			{
				templateVector.addElement(saveTemplateToXPDL(session, templateIds[i].longValue(), manifest, templateDir));
			}

			templateFiles = new String[templateVector.size()];
			
			for (int i = 0; i < templateVector.size(); i++)
			{
				templateFiles[i] = (String) templateVector.elementAt(i);
			}
			
			// Map the templateDir to WFAppConstants.IBPM_TEMPLATE_ROOT_PATTERN for the following saving operation
			virtualToRealMapping.put(templateDir, WFAppConstants.IBPM_TEMPLATE_ROOT_PATTERN);
			// The new entry maps the local template folder to the archive's template root, so the
			// files are stored under that root rather than at their local path.
			Hashtable templatePathMapping = archiveStrategy.importFiles(appPackageFile, templateFiles, virtualToRealMapping);
			
			// The values of the returned table are the paths of the temporary XPDL files,
			// collected so they can be removed once they are in the archive.
			String[] templatePaths = new String[templatePathMapping.size()];
			int k = 0;
			Enumeration sElements = templatePathMapping.elements();					

			while(sElements.hasMoreElements())
			{
				templatePaths[k++] = (String)sElements.nextElement();
			}

			
			// Delete temporary template files
			for (int i = 0; i < templatePaths.length; i++)
			{
				File tempFile = new File(templatePaths[i]);
				if (tempFile.exists() && !tempFile.isDirectory())
				{
					tempFile.delete();		
				}
			}
			
			
			// Import other files: WFAppManifest.xml
			InputStream inputStream = WFAppManifest.convertToXML(manifest);
			// The manifest is written into the archive under its fixed entry name after all
			// components are in.
			archiveStrategy.updateFile(new File(packagePath), inputStream, WFAppConstants.ARCHIVED_MANIFEST_FILE);
			   
			// Clear the other directories
			String parentDir = appPackageFile.getAbsoluteFile().getParent();
			
			// The template folder made above and a repository folder this call made are deleted
			// recursively; other files beside the package stay. listFiles gives null when the
			// parent cannot be listed.
			File[] files = (new File(parentDir)).listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					// Comparing canonical forms matches the folder even when it is listed under a
					// different spelling of the same path.
					if (files[i].getName().equals(WFAppConstants.IBPM_TEMPLATE_ROOT_PATTERN) || (reposMade && files[i].getCanonicalFile().equals(reposFolder)))
					{
						WFAppUtil.deleteDir(files[i]);	
					}	
				}
			}
			
			return appPackageFile.getAbsolutePath();
		}
		catch (Exception e)
		{
			// Any failure, including one during the cleanup, is logged and rethrown as a packaging
			// error, and the steps after the failing one do not run.
			Log.println(0, "WFAppPackager.package: " + e);
			ModelException me = new ModelException(ErrorMessage.CANNOT_CREATE_PACKAGE, e);
			throw me;
		}
	}
	
	public WFAppManifest getManifest(WFSession session, long[] planIDs) throws ModelException
	{
		try
		{
			Log.println(2, "WFAppPackager.getManifest");
			// Cleared on every call so IDs from an earlier manifest do not carry into this one.
			plans = new java.util.Hashtable();
			planIDs = includeSubPlans(session, planIDs);
			
			return session.getWFAppManifest(planIDs);
		}
		catch (Exception e)
		{
			Log.println(0, "WFAppPackager.getManifest: " + e);
			ModelException me = new ModelException(ErrorMessage.CANNOT_GET_MANIFEST_FROM_SERVER, e);
			throw me;
		}
	}
	
	
	// Include sub-processes too
	private long[] includeSubPlans(WFSession session, long[] planIDs) throws ModelException
	{
		try
		{
			Log.println(2, "WFAppPackager.includeSubPlans");
			// Each given ID is recorded first. Then every sub-process or chained-process node of
			// its plan is resolved by name to a plan, and that plan is added and searched in turn.
			for (int i = 0; i < planIDs.length; i++)
			{
				plans.put(new Long(planIDs[i]), new Long(planIDs[i]));
				
				Plan plan = WFObjectFactory.getPlan(planIDs[i], session);
				Node[] nodes = plan.getNodes();
				
				for(int ii=0; ii < nodes.length; ii++)
				{
					Node node = nodes[ii];
					int nodeType = node.getType();
					
					// 7: sub-process node, 9: chained-process node
					if (nodeType == Node.TYPE_SUB_PROCESS || nodeType == Node.TYPE_CHAINED_PROCESS)
					{
						String subTemplateName = null;
						
						if (nodeType == Node.TYPE_SUB_PROCESS)
						{
							subTemplateName = node.getSubPlanName();
						}
						else if (nodeType == Node.TYPE_CHAINED_PROCESS)
						{
							subTemplateName = node.getChainedPlanName();	
						}
						
						Log.println(0, "WFAppPackager.includeSubPlans - found sub-process template: " + subTemplateName);
						
						// A fresh list is opened for each such node and read from the start in
						// batches of ten until it runs out or an acceptable match is found.
						WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(session);
						wfObjectList.openBatchedList(8);
						Object[] rslt = wfObjectList.getNextBatch(10);
						boolean found = false;
						
						Plan preferred = null;
						
						// search the template sequentially
						for (; rslt != null && rslt.length > 0; rslt = wfObjectList.getNextBatch(10))
						{
							for (int p = 0; p < rslt.length; p++)
							{
								Log.println(0, "WFAppPackager.includeSubPlans - check it with " + ((Plan)rslt[p]).getName());

								// Names match without regard to case. Each match replaces the
								// preferred plan, but only a match in state 1 stops the search.
								// For example, "child" in state 0 then "Child" in state 1 picks
								// the second; with no state-1 match, the last match read wins.
								if (subTemplateName.equalsIgnoreCase(((Plan)rslt[p]).getName()))
								{
									preferred = (Plan)rslt[p];
			
									if (((Plan)rslt[p]).getState() == 1)
									{
										found = true;
										break;
									}
								}
							}
							
							if (found)
							{
								break;
							}
						}
						
						if (preferred != null)
						{
							Log.println(0, "WFAppPackager.includeSubPlans - found sub-process template id: " + preferred.getId());
							
							// add to listing
							if (plans.get(new Long(preferred.getId())) == null)
							{
								plans.put(new Long(preferred.getId()), new Long(preferred.getId()));
								
								// recursively include nested sub-processes
								long[] mplanIds = new long[1];
								mplanIds[0] = preferred.getId();
								
								// The recursion fills the same shared table, so the IDs it returns
								// are already present and adding them again changes nothing.
								long[] nestedSubPlanIds = includeSubPlans(session, mplanIds);
								
								if (nestedSubPlanIds != null)
								{
									for (int p = 0; p < nestedSubPlanIds.length; p++)
									{
										plans.put(new Long(nestedSubPlanIds[p]), new Long(nestedSubPlanIds[p]));
									}	
								}
							}
						}
					}
				}
			}
			
			// The result holds every ID in the shared table, in hashtable order rather than input
			// order.
			long[] planids = new long[plans.size()];
			int k=0;
			Enumeration sElements = plans.elements();
						
			while(sElements.hasMoreElements())
			{
				planids[k] = ((Long)sElements.nextElement()).longValue();
				k++;
			}
			
			return planids;
		}
		catch (Exception e)
		{
			Log.println(0, "WFAppPackager.includeSubPlans: " + e);
			ModelException me = new ModelException(ErrorMessage.CANNOT_GET_MANIFEST_FROM_SERVER, e);
			throw me;
		}
	}
	
	
	private String saveTemplateToXPDL(WFSession session, long planID, WFAppManifest manifest, String templateDir) throws ModelException
	{
		try
		{
			Log.println(2, "WFAppPackager.saveTemplateToXPDL: planID is " + planID);
			Log.println(2, "WFAppPackager.saveTemplateToXPDL: template directory is " + templateDir);
			Plan plan = WFObjectFactory.getPlan(planID, session);
			
			String version = plan.getVersion();
			String planName = plan.getName();
			// The last two characters of the version are dropped, so "12.0" becomes "12". A null
			// version, or one of two characters or fewer, becomes "0".
			if (version != null && version.length() > 2)
			{
				version = version.substring(0, (version.length() - 2));
			}
			else
			{
				version = "0";
			}
			
			File templateFolder = new File(templateDir);
			if (!templateFolder.exists())
			{
				templateFolder.mkdirs();
			}
			
			// Clean up planName to a valid format, without all these: \/:*"?<>|
			char[] invalidChars = {'\\','/',':','*','"','?','<','>','|'};
			// For example, plan "Order/Review" at version "12.0" is saved as
			// "Order_Review_V12.xpdl".
			for (int k=0;k<invalidChars.length;k++)
			{
				planName = planName.replace(invalidChars[k],'_');
			}
			
			String xpdlFileName = templateDir + File.separator + planName + "_V" + version + ".xpdl";
			File xpdlFile = new File(xpdlFileName);
			FileOutputStream fout = new FileOutputStream(xpdlFile);
			
			plan.convertToXPDL(fout);
			fout.close();

			// Once the file is written and closed, its real paths are rewritten to the manifest's
			// virtual placeholders.
			WFAppUtil.rewritePattern(xpdlFile, manifest.getRealToVirtualMapping());
			
			return xpdlFileName;
		}
		catch (Exception e)
		{
			Log.println(0, "WFAppPackager.saveTemplateToXPDL: " + e);
			ModelException me = new ModelException(ErrorMessage.CANNOT_SAVE_TEMPLATE_INTO_XPDL, e);
			throw me;
		}
	}
}
