/*
 * Installs a workflow application package on the runtime server. The manifest is read from the
 * archive, and the archive's files are extracted to real paths through a pattern-to-path mapping,
 * with files marked "skip" moved aside and restored. XPDL templates are then imported as process
 * definitions and the manifest's template ids are replaced with the new ones. The updated manifest
 * is written back into the archive, the archive is checked into the DMS, and the session is asked
 * to install it. All archive access goes through the shared archiveStrategy. The disableTriggers
 * flag is read during template import.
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
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Workflow Runtime Client Library Utility.
 * <p>
 * Workflow Application Installer is used to install workflow application on
 * runtime server.
 * </p>
 */
public class WFAppInstaller {

	/**
	 * Handles reading the manifest, writing it back, extracting files and the server-side file
	 * suffix; it defaults to jar handling and can be replaced with setArchiveStrategy before
	 * installing.
	 */
	private ArchiveStrategy archiveStrategy = new JarArchiveStrategy();

	/**
	 * When true, each imported template gets state 2 on every plan-level and node-level trigger;
	 * it can only be switched on, never back off.
	 */
	private boolean disableTriggers = false;

	public WFAppInstaller() {

	}

	/**
	 * Must be called before installWFApp to have any effect, since the flag is read during
	 * template import.
	 */
	public void disableTriggers() {
		this.disableTriggers = true;
	}

	/**
	 * @return the archiveStrategy
	 */
	public ArchiveStrategy getArchiveStrategy() {
		return archiveStrategy;
	}

	/**
	 * @param archiveStrategy
	 *            the archiveStrategy to set
	 */
	public void setArchiveStrategy(ArchiveStrategy archiveStrategy) {
		this.archiveStrategy = archiveStrategy;
	}

	/**
	 * Save package manifest file.
	 * 
	 * @param packagePath -
	 *            zip or jar file path
	 * @param manifest -
	 *            package manifest
	 * @exception ModelException
	 */
	public void saveManifest(String packagePath, WFAppManifest manifest)
			throws ModelException {
		try {
			Log
					.println(
							2,
							"WFAppInstaller.saveManifest: package path is "
									+ packagePath);

			// The manifest is serialized to XML and stored in the archive under the fixed manifest
			// entry name.
			InputStream inputStream = WFAppManifest.convertToXML(manifest);
			archiveStrategy.updateFile(new File(packagePath), inputStream,
					WFAppConstants.ARCHIVED_MANIFEST_FILE);
		} catch (Exception e) {
			// Any failure, including serialization, is logged at level 0 and rethrown as a
			// ModelException that keeps the original cause.
			Log.println(0,
					"WFAppInstaller.saveManifest: " + e);
			ModelException me = new ModelException(ErrorMessage.CANNOT_SAVE_MANIFEST, e);
			throw me;
		}

	}

	/**
	 * Get manifest and check conflicting templates
	 * 
	 * @param packagePath,
	 *            zip or jar file name
	 * @param clientPatternMappings -
	 *            user defined pattern to real path mapping
	 * @return the manifest as checked by the session
	 * @throws ModelException
	 */
	public WFAppManifest checkManifest(WFSession session, String packagePath,
			Hashtable clientPatternMappings) throws ModelException {
		try {
			Log
					.println(
							2,
							"WFAppInstaller.checkManifest: package path is "
									+ packagePath);

			// The manifest comes from the archive itself, so an unreadable manifest fails here and
			// is rewrapped with CHECK_MANIFEST_FAILED.
			WFAppManifest manifest = getManifest(packagePath);

			// every client component is marked to be overwritten
			WFAppComponent[] clientComponents = manifest.getClientComponents();
			if (clientComponents != null) {
				for (int i = 0; i < clientComponents.length; ++i) {
					WFAppComponent clientComponent = clientComponents[i];
					String location = WFAppUtil.rewritePattern(
							clientComponent.getLocation(),
							clientPatternMappings);
					new File(location);
					clientComponent
							.setOperation(WFAppConstants.OVERWRITE_OPERATION);
				}
			}

			// The session receives the local copy with every client component set to overwrite,
			// and its checked manifest is what the caller gets.
			return session.checkWFAppManifest(manifest);
		} catch (Exception e) {
			Log.println(0,
					"WFAppInstaller.checkManifest: " + e);
			ModelException me = new ModelException(ErrorMessage.CHECK_MANIFEST_FAILED, e);
			throw me;
		}
	}

	/**
	 * @param session
	 * @param dms
	 * @param packagePath
	 * @throws ModelException
	 */
	public String installWFApp(WFSession session, DMS dms, String packagePath)
			throws ModelException {
		try {
			Log
					.println(
							2,
							"WFAppInstaller.install: package path is "
									+ packagePath);

			DocRepository docRepository = null;
			String packageFolderPath = null;
			String packagePathOnServer = null;
			// The manifest is loaded before anything on disk changes; its client mapping is
			// extended below and drives extraction.
			WFAppManifest manifest = getManifest(packagePath);

			// rewrite root pattern path with real path
			Hashtable mappingTable = manifest
					.getClientVirtualToRealMapping();

			// The current directory is used only as a fallback when user.home is absent.
			String currentFolderPath = new File(".").getAbsolutePath();

			// find home directory
			String rootFolderPath = null;
			Properties sysprops = System.getProperties();
			if (sysprops.getProperty("user.home") != null) {
				rootFolderPath = new File(sysprops.getProperty("user.home"))
						.getAbsolutePath();
			} else {
				// The fallback keeps the text before the first separator, e.g. "C:\work\." gives
				// "C:".
				rootFolderPath = currentFolderPath.substring(0, currentFolderPath.indexOf(File.separator));
			}

			String packageName = manifest.getPackageName();

			// Maps the client root pattern to the home folder, so component locations in the
			// manifest resolve under it.
			mappingTable.put(WFAppConstants.CLIENT_ROOT_PATTERN, rootFolderPath);

			// Example: "C:\pkgs\app.jar" gives "C:\pkgs\" followed by the template root pattern
			// text, so templates are extracted next to the package.
			int index = packagePath.lastIndexOf(File.separator);
			String templateDir = packagePath.substring(0, index + 1);
			templateDir += WFAppConstants.IBPM_TEMPLATE_ROOT_PATTERN;
			mappingTable.put(WFAppConstants.IBPM_TEMPLATE_ROOT_PATTERN,
					templateDir);

			// added for skip operation
			WFAppComponent[] components = manifest.getClientComponents();
			// Maps each real path of a skip component to the temporary name its existing file was
			// moved to, so extraction cannot overwrite it.
			Hashtable skipFiles = new Hashtable();
			if (components != null) {
				for (int k = 0; k < components.length; ++k) {
					WFAppComponent component = components[k];
					if (component.getOperation() == WFAppConstants.SKIP_OPERATION) {
						String rloc = WFAppUtil.rewritePattern(component
								.getLocation(), mappingTable);
						// Example: "C:\cfg\a.xml" is moved aside as "C:\cfg\a.xml.<millis>_orig";
						// only existing regular files are moved and recorded.
						String tloc = rloc + "."
								+ System.currentTimeMillis() + "_orig";
						File rfile = new File(rloc);
						if (rfile.exists() && !rfile.isDirectory()) {
							rfile.renameTo(new File(tloc));
							skipFiles.put(rloc, tloc);
						}
					}
				}
			}

			// extract files from archive to real path
			archiveStrategy.exportFiles(new File(packagePath), mappingTable);

			// remove skip files and copy back originaled files
			Enumeration sElements = skipFiles.keys();
			// After extraction, the extracted copy at each skip path is deleted and the saved
			// original is renamed back; if nothing was extracted there, the file keeps its _orig
			// name.
			while (sElements.hasMoreElements()) {
				String rloc = (String) sElements.nextElement();
				String tloc = (String) skipFiles.get(rloc);
				File rfile = new File(rloc);
				if (rfile.exists() && !rfile.isDirectory()) {
					rfile.delete();
					new File(tloc).renameTo(new File(rloc));
				}
			}

			// import templates and replace the template ids in the manifest
			Long[] templateIDs = importTemplateFromXPDL(session, manifest,
					templateDir);
			// The manifest's template ids are replaced wholesale by the ids of the newly created
			// definitions; an empty template folder yields an empty array, leaving the manifest
			// with no ids.
			if (templateIDs != null) {
				// remove old template id
				Long[] oldIDs = manifest.getTemplateIds();
				for (int i = 0; i < oldIDs.length; i++) {
					manifest.removeTemplateId(oldIDs[i]);
				}
				// update template id
				for (int i = 0; i < templateIDs.length; i++) {
					manifest.addTemplateId(templateIDs[i]);
				}
			}

			// The manifest is written back before check-in, so the archive sent to the DMS carries
			// the new template ids.
			saveManifest(packagePath, manifest);

			// check in
			if (packagePath.lastIndexOf(File.separatorChar) > 0)
				packageFolderPath = packagePath.substring(0, packagePath
						.lastIndexOf(File.separatorChar));
			else
				packageFolderPath = ".";

			// The repository is opened on the package's own folder: "C:\pkgs\app.jar" gives
			// "C:\pkgs", while a bare "app.jar" gives ".".
			docRepository = WFObjectFactory.getDocRepository(dms,
					packageFolderPath);
			// The server path is the DMS folder plus the package name plus the archive suffix,
			// e.g. "C:/dms/" + "Orders" + suffix; the same value is computed again for check-in.
			packagePathOnServer = getAppPackageDMSFolder(session)
					+ packageName + archiveStrategy.getFileSuffix();

			String dmsPathOnServer = getAppPackageDMSFolder(session)
					+ packageName + archiveStrategy.getFileSuffix();
			// The archive is checked in first, then its DMS path is passed to the session, and the
			// session's result string is returned.
			docRepository.checkInNew(dmsPathOnServer, packagePath, true);
			return session.installWFApp(packagePathOnServer);

		} catch (Exception e) {
			Log.println(0,
					"WFAppInstaller.installWFApp: " + e);
			ModelException me = new ModelException(ErrorMessage.CANNOT_INSTALL_PACKAGE, e);
			throw me;
		}
	}

	/**
	 * Load the package manifest information
	 * 
	 * @param packagePath
	 * @throws ModelException
	 */
	public WFAppManifest getManifest(String packagePath) throws ModelException {
		try {
			// Only the manifest entry is read; the archive is not extracted here.
			InputStream in = archiveStrategy.getInputStream(
					new File(packagePath), WFAppConstants.ARCHIVED_MANIFEST_FILE);
			WFAppManifest manifest = WFAppManifest.convertFromXML(in);
			in.close();
			return manifest;
		} catch (Exception e) {
			Log.println(0, "WFAppInstaller.getManifest: "
					+ e);
			ModelException me = new ModelException(ErrorMessage.CANNOT_GET_MANIFEST, e);
			throw me;
		}
	}

	/**
	 * Get web application DMSroot folder
	 * 
	 * @throws ModelException
	 */
	private String getAppPackageDMSFolder(WFSession session)
			throws ModelException {
		try {
			Log.println(2,
					"WFAppInstaller.getAppPackageDMSFolder");

			String dmsRoot = null;
			String folderPath = null;

			// DMSRoot may list several comma-separated roots and only the first is used, e.g.
			// "C:\dms\root , D:\x" becomes "C:/dms/root/".
			dmsRoot = session.getServerOption("DMSRoot");
			if (null != dmsRoot) {
				StringTokenizer st = new StringTokenizer(dmsRoot, ",");
				folderPath = st.nextToken();
			}
			folderPath = folderPath.trim();
			folderPath = folderPath.replace('\\', '/');
			// the package name is appended to this folder, so it ends with the separator
			if (!folderPath.endsWith("/"))
				folderPath += "/";
			Log.println(2,
					"WFAppInstaller.getAppPackageDMSFolder: folder path is "
							+ folderPath);
			return folderPath;
		} catch (Exception e) {
			Log.println(0,
					"WFAppInstaller.getAppPackageDMSFolder: " + e);
			ModelException me = new ModelException(ErrorMessage.CANNOT_GET_PACKAGE_DMS_FOLDER, e);
			throw me;
		}
	}

	/**
	 * Import the template files found directly in the template directory
	 * 
	 * @param session,
	 *            runtime session
	 * @param templateDir,
	 *            xpdl directory contains plan files
	 * @throws ModelException
	 */
	private Long[] importTemplateFromXPDL(WFSession session,
			WFAppManifest manifest, String templateDir) throws ModelException {
		try {
			Log.println(2,
					"WFAppInstaller.importTemplateFromXPDL: template directory is "
							+ templateDir);

			Vector templateIDs = new Vector();
			Hashtable templates = new Hashtable();

			// Only plain files directly in templateDir are imported; listFiles returns null for a
			// missing folder, which gives an empty result.
			File[] files = new File(templateDir).listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; ++i) {

					if (!files[i].isDirectory()) {
						// The manifest's virtual patterns are rewritten inside the file before it
						// is parsed.
						WFAppUtil.rewritePattern(files[i], manifest
								.getVirtualToRealMapping());
						Plan plan = WFObjectFactory.getPlan();
						plan.setWFSession(session);
						FileInputStream fis = new FileInputStream(files[i]);
						String oldPlanName= files[i].getAbsolutePath();
						oldPlanName = oldPlanName.substring(oldPlanName.lastIndexOf(File.separator)+1);
						// The old template name is the file name up to the first "_V", e.g.
						// "Order_V3.xpdl" gives "Order"; a name without "_V" makes substring
						// throw, which aborts the whole import.
						oldPlanName = oldPlanName.substring(0,oldPlanName.indexOf("_V"));
						plan.convertFromXPDL(fis);
						// createProcessDef returns the stored plan, whose id and name are
						// recorded, so the map links each old name to the name the server
						// assigned.
						plan = plan.createProcessDef();

						fis.close();

						// Each XPDL file is deleted once imported, so the template folder empties
						// as the import proceeds.
						files[i].delete();

						templateIDs.addElement(new Long(plan.getId()));
						templates.put(oldPlanName, plan.getName());
					}
				}
			}

			if (templateIDs == null)
				return null;

			Long[] tids = new Long[templateIDs.size()];

			for (int k = 0; k < templateIDs.size(); ++k)
				tids[k] = ((Long) templateIDs.elementAt(k));
			// Triggers are disabled only after every template has been created, one plan at a time
			// by id.
			if (this.disableTriggers) {
				for (int k = 0; k < tids.length; ++k) {
					disableTriggersInTemplate(session, templates, tids[k]);
				}
			}

			return tids;

		} catch (Exception e) {
			e.printStackTrace();
			Log.println(0,
					"WFAppInstaller.importTemplateFromXPDL: " + e);
			ModelException me = new ModelException(ErrorMessage.CANNOT_IMPORT_TEMPLATE_FROM_XPDL, e);
			throw me;
		}

	}

	/**
	 * @param session
	 * @param templates
	 * @param planID
	 * @throws ModelException
	 */
	private void disableTriggersInTemplate(WFSession session,
			Hashtable templates, long planID) throws ModelException {
		try {
			Log.println(2,
					"WFAppInstaller.disableTriggersInTemplate - plan id is "
							+ planID);

			// The plan is reloaded by id; the state changes made after startEdit are saved by the
			// commitEdit at the end.
			Plan plan = WFObjectFactory.getPlan(planID, session);

			plan.startEdit();
			if (plan.getTriggers() != null && plan.getTriggers().length > 0) {
				TriggerDef[] triggers = plan.getTriggers();
				for (int k = 0; k < triggers.length; ++k) {
					TriggerDef trigger = triggers[k];
					// Each plan-level trigger is set to state 2, and each node's triggers below
					// get the same value.
					trigger.setState(2);
				}
			}

			Node[] nodes = plan.getNodes();
			for (int k = 0; k < nodes.length; ++k) {
				Node node = nodes[k];
				if (node.getTriggers() != null
						&& node.getTriggers().length > 0) {
					TriggerDef[] nodeTriggers = node.getTriggers();
					for (int i = 0; i < nodeTriggers.length; i++) {
						TriggerDef nodeTrigger = nodeTriggers[i];
						nodeTrigger.setState(2);
					}
				}
			}

			plan.commitEdit();

		} catch (Exception e) {
			e.printStackTrace();
			Log.println(0,
					"WFAppInstaller.disableTriggersInTemplate: " + e);
			// Failures are reported under the same error code as the template import.
			ModelException me = new ModelException(ErrorMessage.CANNOT_IMPORT_TEMPLATE_FROM_XPDL, e);
			throw me;
		}
	}

	/**
	 * Parse the template; if a sub-template or chained template name
	 * corresponds to a modified template, replace the old template name with
	 * the new one
	 * 
	 * @param session
	 * @param templates
	 * @param planID
	 * @throws ModelException
	 */
	private void updateForSubPlan(WFSession session, Hashtable templates,
			long planID) throws ModelException {
		try {
			Log.println(2,
					"WFAppInstaller.updateForSubPlan - plan id is " + planID);

			// The templates table maps old plan names to new ones, as built during the XPDL
			// import.
			Plan plan = WFObjectFactory.getPlan(planID, session);

			Node[] nodes = plan.getNodes();

			plan.startEdit();
			for (int k = 0; k < nodes.length; ++k) {
				Node node = nodes[k];
				int nodeType = node.getType();

				// 7: sub-plan node
				if (nodeType == Node.TYPE_SUB_PROCESS) {

					String subPlanName = node.getSubPlanName();

					// A sub-plan name that is not in the table becomes null, since Hashtable.get
					// returns null for absent keys.
					node.setSubPlanName((String) templates.get(subPlanName));
					if (node.supportRemoteSubProcess()) {
						String planURI = node.getSubPlanURI();
						// The first occurrence of the old name is replaced in the remote URI, e.g.
						// "srv/Order" with Order→Order2 gives "srv/Order2"; an index of 0 or -1
						// leaves the URI unchanged.
						int index = planURI.indexOf(subPlanName);
						if (index > 0) {
							planURI = planURI.substring(0, index)
									+ node.getSubPlanName()
									+ planURI.substring(index
											+ subPlanName.length());
							node.setSubPlanURI(planURI);
						}
					}
				// 9: chained-plan node
				} else if (nodeType == Node.TYPE_CHAINED_PROCESS) {
					String chainedPlanName = node.getChainedPlanName();
					// The chained-plan name is mapped the same way, becoming null when it is
					// absent from the table.
					node.setChainedPlanName((String) templates
							.get(chainedPlanName));

				}

			}

			// All node edits are saved together in a single commit.
			plan.commitEdit();

		} catch (Exception e) {
			e.printStackTrace();
			Log.println(0,
					"WFAppInstaller.updateForSubPlan: " + e);
			ModelException me = new ModelException(ErrorMessage.CANNOT_IMPORT_TEMPLATE_FROM_XPDL, e);
			throw me;
		}

	}
}
