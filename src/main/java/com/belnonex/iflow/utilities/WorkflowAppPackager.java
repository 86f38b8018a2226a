package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.wfapp.WFAppConstants;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.model.bpm.BPMBase;
import com.belnonex.iflow.model.bpm.BPMSession;
import com.belnonex.iflow.model.bpmcore.BPMSessionImpl;
import com.belnonex.iflow.model.util.WFAppInstaller;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Deploys workflow applications to a workflow server.
 * 
 */
public class WorkflowAppPackager 
{
	private Properties prop = null;

	private WFSession wfSession = null;
	private DMS dms = null;

	private static String DFLT_EncryptionKey = "Need to encrypt IBPM password"; //No I18N

	private static File packageFolder = null;

	String userName = "";
	String password = "";

	/**
	 * Reads the config file as name=value lines, then opens the session and DMS, retrying every
	 * failure (including the session cast) up to 7 attempts in all with 30 s between them, about 3
	 * minutes of waiting before the last exception is rethrown.
	 */
	private void logIn(String configFileName) throws Exception
	{
		// Connects to the server.
		prop = new Properties();
		BufferedReader in = new BufferedReader(new FileReader(configFileName));

		String line = null;

		line = in.readLine();
		while (line != null)
		{
			int pos = line.indexOf("=");
			// A line without '=' (including an empty one) fails the first test, so charAt(0) is
			// never reached on an empty line; lines starting with '#' are skipped.
			if (pos != -1 && line.charAt(0) != '#')
			{
				// Splits on the first '=' only, so "a=b=c" gives name "a" and value "b=c".
				String name = line.substring(0, pos);
				String value = line.substring(pos + 1);
				prop.setProperty(name.trim(), value.trim());
			}

			line = in.readLine();
		}

		String hostName = prop.getProperty("HostName");
		String iBPMContextName = hostName + "Flow";  //No I18N
		String repositoryName = iBPMContextName;
		String wfTransportType = prop.getProperty("TWFTransportType");
		
		int retryCnt = 0;
		while(true)
		{
			try
			{
				BPMSession bps = BPMBase.getSession(userName,password,prop);
				wfSession    = ((BPMSessionImpl) bps)._wfs;
				dms = WFObjectFactory.getDMS(wfSession,wfSession.getUserName(),password);
				break;
			}
			catch(Exception e)
			{
				if(retryCnt > 5)
					throw e;

				Thread.sleep(30000);
				retryCnt++;
			}
		}
	}

	private void deployTemplateLibrary() throws Exception
	{
		// Static so main can clean up below this folder after deployment; a missing PackageFolder
		// property makes new File(null) throw.
		packageFolder = new File(prop.getProperty("PackageFolder")); //No I18N

		WFAppInstaller installer = new WFAppInstaller();

		// A missing folder deploys nothing and raises no error.
		if(packageFolder.exists())
		{
			File[] listFiles = packageFolder.listFiles();

			int i;
			if(listFiles != null)
			{
				for(i = 0; i < listFiles.length; ++i)
				{
					// Only regular files are deployed; subdirectories are skipped, and the message
					// prints only after the deploy returned.
					if(listFiles[i].isFile())
					{
						deployPackage(installer,
								listFiles[i]);
						System.out.println("Deploy " + listFiles[i].getName()); //No I18N
					}
				}
			}
		}
	}

	/**
	 * Deploys the package represented by packageFile to the workflow server
	 * using installer.
	 * @param installer the installation utility used to deploy the workflow
	 * application.
	 * @param packageFile the workflow application package.
	 * @throws Exception
	 */
	private void deployPackage(WFAppInstaller installer,File packageFile) 
		throws Exception
	{
		// "Parses" the IBPM server configuration pattern provided in the
		// configuration file.
		Hashtable clientVirtualToRealMappings = new Hashtable();
		
		// Relative roots are resolved against the working directory; a missing property makes new
		// File(null) throw.
		String clientRoot = prop.getProperty(
				WFAppConstants.CLIENT_ROOT_PATTERN);
		clientRoot = (new File(clientRoot)).getAbsolutePath();
		String portalRoot = prop.getProperty(
				WFAppConstants.IBPM_PORTAL_ROOT_PATTERN);
		portalRoot = (new File(portalRoot)).getAbsolutePath();
		
		WFAppManifest manifest = installer.checkManifest(wfSession,
				packageFile.getAbsolutePath(),clientVirtualToRealMappings);
		
		// Added after checkManifest, so Hashtable.put replaces any entry it left under these keys.
		clientVirtualToRealMappings.put(
				WFAppConstants.CLIENT_ROOT_PATTERN,clientRoot);
		clientVirtualToRealMappings.put(
				WFAppConstants.IBPM_PORTAL_ROOT_PATTERN,portalRoot);
		manifest.setClientVirtualToRealMapping(clientVirtualToRealMappings);
		
		// Verifies that the triggers should be disabled.
		String disableTriggers = prop.getProperty("TriggersDisabled"); //No I18N
		// Only a case-insensitive "true" disables triggers; an absent or other value leaves them
		// enabled.
		if(disableTriggers != null && 
			disableTriggers.equalsIgnoreCase("true")) //No I18N
			installer.disableTriggers();
		
		// Defines the root paths for a root DMS.
		// Creates the virtual to real mappings required for installing the 
		// workflow application.
		Hashtable virtualToRealMappings = manifest.getVirtualToRealMapping();
		Enumeration propertyNames = prop.propertyNames();
		while(propertyNames.hasMoreElements())
		{
			String name = (String) propertyNames.nextElement();
			// Same as startsWith: every config key beginning with %IBPM_DMS_ROOT is mapped, as is,
			// to its absolute path.
			if(name.indexOf("%IBPM_DMS_ROOT") == 0) //No I18N
			{
				String value = prop.getProperty(name);
				String dmsPath = (new File(
					value)).getAbsolutePath();
				virtualToRealMappings.put(name,dmsPath);
			}
		}
		// Put after the loop so these two roots win over any loop entry with the same key.
		virtualToRealMappings.put(WFAppConstants.CLIENT_ROOT_PATTERN,
				clientRoot);
		virtualToRealMappings.put(WFAppConstants.IBPM_PORTAL_ROOT_PATTERN,
				portalRoot);
		manifest.setVirtualToRealMapping(virtualToRealMappings);
		
		// Saves the manifest file with updated information.
		installer.saveManifest(packageFile.getAbsolutePath(),manifest);
		
		// Deploys the workflow application.
		installer.installWFApp(wfSession,dms,packageFile.getAbsolutePath());
	}

	/**
	 * Main method
	 * @param args the program arguments.
	 */
	public static void main(String[] args) 
	{
		try
		{
			if(args.length != 3)
			{
				System.out.println(
						"Usage: java WorkflowAppPackager username password " + //No I18N
						"configFile"); //No I18N
				return;
			}

			WorkflowAppPackager packager = new WorkflowAppPackager();
			packager.userName = args[0];
			packager.password = args[1];
			packager.logIn(args[2]);

			packager.deployTemplateLibrary();

			// File.delete removes only files or empty directories, so the two attachment folders
			// go before TWFRepository; a non-empty folder is left in place.
			if(packageFolder != null)
			{
				File templateFolder = new File(packageFolder.getAbsolutePath() + File.separator + WFAppConstants.IBPM_TEMPLATE_ROOT_PATTERN);
				if(templateFolder.exists())
					templateFolder.delete();

				File twfFolder = new File(packageFolder.getAbsolutePath() + File.separator + "TWFRepository" + File.separator + "ReadAttachment"); //No I18N
				if(twfFolder.exists())
					twfFolder.delete();

				twfFolder = new File(packageFolder.getAbsolutePath() + File.separator + "TWFRepository" + File.separator + "WriteAttachment"); //No I18N
				if(twfFolder.exists())
					twfFolder.delete();

				twfFolder = new File(packageFolder.getAbsolutePath() + File.separator + "TWFRepository"); //No I18N
				if(twfFolder.exists())
					twfFolder.delete();
			}
			// Reached only on success; after an exception the trace is printed and the process
			// exits with a failure status instead.
			System.exit(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
}
