package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.intf.BaseUserAgent;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.DepthSupport;
import org.apache.webdav.lib.properties.ResourceTypeProperty;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * 
 * Publishes the meta data available from a plan into the meta data repository ( MDR )
 */
public class MetaDataPublisher
{
	public static final String FILE_DELIMITER = "@";
	public static final String FORWARDSLASH = "/";
	public static final String DOT_XPDL = ".xpdl";
	public static final String DOT_SVG = ".svg";
	public static final String DOT_XML = ".xml";
	public static final String MD_FOLDER_NAME = "BusinessProcessMetaData";
	/**
	 * Shared by every instance in the JVM; once set to true, later constructors skip the
	 * repository folder check entirely.
	 */
	public static boolean MD_FOLDER_NAME_EXISTS = false;

	private static DebugLog dLog = new DebugLog("MetaDataPublisher");

	private String serverName, planName, userName, password;

	private BaseUserAgent userAgent;

	/**
	 * Repository credentials from the configuration take precedence whenever the configured user
	 * name is non-empty; otherwise the caller's engine credentials are used. Construction can
	 * contact the repository through init().
	 */
	public MetaDataPublisher(BaseUserAgent ua, String userId, String pwd)
			throws Exception
	{
		dLog.prn(DebugLog.INF,"MetaDataPublisher");
		if (BaseSystemEnvironment.vMetaDataRepositoryUserName.length()>0) {
			userName = BaseSystemEnvironment.vMetaDataRepositoryUserName;
			password = BaseSystemEnvironment.vMetaDataRepositoryPassword;
		} else {  
			userName = userId; // this is engine user
			password = pwd; // this is password from engine user
		}
		userAgent = ua;
		init();
	}

	private void init() throws Exception
	{
		dLog.prn(DebugLog.INF,"init");
		if( MD_FOLDER_NAME_EXISTS ) return;
		createMDFolderIfRequired();
	}
	

	/**
	 * The credentials go into the URL's user info so they accompany every request made through the
	 * returned resource. Any failure becomes error 21901 with the path and user name as
	 * parameters.
	 */
	private WebdavResource getWebdavResource(String path)
			throws ServerOperationFailed
	{
		dLog.prn(DebugLog.INF,"getWebdavResource() " + path);
		WebdavResource res = null;
		try
		{
			HttpURL url = new HttpURL(path);
			url.setUserinfo(userName, password);
			return new WebdavResource(url);
		}
		catch (Exception e)
		{
			ServerOperationFailed sof =
					new ServerOperationFailed(ErrorMessage.UNABLE_TO_GET_WEBDAV_RESOURCE,
							e);
			sof.setParam(0, path);
			sof.setParam(1, userName);
			throw sof;
		}
	}

	public void publishMetaData(long pdId) throws ServerOperationFailed
	{
		dLog.prn(DebugLog.INF,"publishMetaData() " + pdId);
		ProcessDefinitionStruct pds = null;
		try
		{
			pds = userAgent.getProcessDefinition(pdId, "notUsed");
		}
		catch (Exception e)
		{
			ServerOperationFailed sof =
					new ServerOperationFailed(ErrorMessage.UNABLE_TO_FIND_PROCESS_DEFINITION,
										e, Long.toString(pdId));
			dLog.prn(DebugLog.ERR, "publishMetaData: " + sof);
			throw sof;
		}
		publishMetaData(pds);
	}

	/**
	 * Writes three files into the plan's folder in a fixed order: XPDL, then SVG, then the summary
	 * XML. Each PUT is attempted only if the previous one succeeded, and any false result ends in
	 * an exception. A null definition does nothing.
	 */
	public void publishMetaData(ProcessDefinitionStruct pds)
			throws ServerOperationFailed
	{
		dLog.prn(DebugLog.INF,"publishMetaData(pds)");
		if(pds == null ) return;
		
		boolean needToRollback = false;
		String xpdlFileName = null;
		String svgFileName = null;
		String metaDataFileName = null;
		String parentPath = null;
		WebdavResource root = null;
		String planMetaDataFolder = null;
		boolean transStarted = false;
		try
		{
			// get Root from the repository
			String planName = pds.label;
			xpdlFileName = planName + DOT_XPDL;
			svgFileName = planName + DOT_SVG;
			metaDataFileName = planName + DOT_XML;
			
			root = getWebdavResource(getMDRepositoryURL());

			// iterate thru all the child nodes and get all the meta data
			// folders for iFlowServer
			String[] list = getFolderNames(root);

			// Folder names are the server name, "@", then the plan label, matched
			// case-insensitively; for example server "srv1" and plan "Order" give "srv1@Order".
			String metaDataFolderName =
					BaseSystemEnvironment.vServerName + FILE_DELIMITER + planName;
			for (int i = 0; i < list.length; i++)
			{
				String dirName = list[i];
				if (dirName.equalsIgnoreCase(metaDataFolderName))
				{
					planMetaDataFolder = dirName;
					dLog.prn(DebugLog.INF,"Yes found the metadata folder for the plan "
									+ metaDataFolderName);
					break;
				}
			}
			if (planMetaDataFolder == null)
			{
				// create the metaData folder for the plan if none was found
				String path =
						root.getPath() + metaDataFolderName;
				root.mkcolMethod(path);
				dLog.prn(DebugLog.INF,"Unable to find the metadata folder for the plan so created : "
								+ path);
			}
			
			// get the XPDL contents
			String xpdlContent = getXPDL(userAgent, pds);

			// get the path to PUT files
			parentPath =
					root.getPath() + metaDataFolderName + FORWARDSLASH;
			
			// get the SVG content
			String svgContent = getSVG(pds);
			
			// get the properties to be attached to the BpmSummary XML
			Properties prop = new Properties();
			// Publication time as epoch milliseconds in decimal.
			prop.put("DatePublished", new Long(System.currentTimeMillis()).toString());
			// Mirrors the plan folder's path relative to the repository root.
			prop.put("Location", "BusinessProcessMetaData/"+BaseSystemEnvironment.vServerName+"@"+planName);

			// get the meta data content
			String metaDataContent = MetaDataGenerator.convertToXML (MetaDataGenerator.getMetaData(pds, prop));
			
			// Now go ahead and PUT the files
			boolean resultOfPut = false;
			// The content type stays set on root for later PUTs, so each PUT sets its own type
			// first.
			root.setContentType("text/xml; charset=utf-8");
			resultOfPut = root.putMethod(parentPath + xpdlFileName, xpdlContent);
			dLog.prn(DebugLog.INF,"Result of PUT : " + resultOfPut 
							+ " : " + parentPath + xpdlFileName);

			if ( resultOfPut ) 
			{
				root.setContentType("image/svg+xml; charset=utf-8");
				resultOfPut = root.putMethod(parentPath + svgFileName, svgContent);
			}
			dLog.prn(DebugLog.INF,"Result of PUT : " + resultOfPut 
							+ " : " + parentPath + svgFileName);
			
			if ( resultOfPut ) 
			{
				root.setContentType("text/xml; charset=utf-8");
				resultOfPut = root.putMethod(parentPath + metaDataFileName, metaDataContent);
			}
			dLog.prn(DebugLog.INF,"Result of PUT : " + resultOfPut 
							+ " : " + parentPath + metaDataFileName);
			if (resultOfPut) 
			{
				dLog.prn(DebugLog.INF,"WebDAV publishing for Plan :  " + planName 
								+ "  was successfull");
			}
			else
			{
				throw new Exception("Unable to PUT meta data files into the folder " 
									+ parentPath + metaDataFileName);
			}
		}
		catch (Exception e)
		{
			// Every failure, including a PUT that returned false, surfaces as error 22101 with the
			// plan label and repository user.
			dLog.prnEx(e, "publishMetaData");
			needToRollback = true;
			ServerOperationFailed sof =
					new ServerOperationFailed(ErrorMessage.UNABLE_TO_PUBLISH_METADATA, e);
			sof.setParam(0, pds.label);
			sof.setParam(1, userName);
			throw sof;
		}
		finally
		{
			closeWebdavResource(root);
		}
	}

	/**
	 * 
	 * @param planName
	 *           name of the plan whose meta data folder is to be deleted
	 * @throws ServerOperationFailed
	 */
	public void unPublishMetaData(String planName) throws ServerOperationFailed
	{
		dLog.prn(DebugLog.INF,"unPublishMetaData(planName)");
		// A null or empty plan name does nothing.
		if (planName == null || planName.length() == 0) return;
		
		boolean needToRollback = false;
		WebdavResource root = null;
		String planMetaDataFolder = null;
		boolean transStarted = false;
		try
		{
			root = getWebdavResource(getMDRepositoryURL());

			// iterate thru all the child nodes and get all the meta data
			// folders for iFlowServer
			String[] list = getFolderNames(root);

			String metaDataFolderName = getPlanMetaDataFolderName(planName);
			for (int i = 0; i < list.length; i++)
			{
				String dirName = list[i];
				dLog.prn(DebugLog.INF,"found name : " + dirName);
				if (dirName.equalsIgnoreCase(metaDataFolderName))
				{
					planMetaDataFolder = dirName;
					dLog.prn(DebugLog.INF,"Yes found the metadata folder for the plan "
									+ metaDataFolderName);
					break;
				}
			}
			if (planMetaDataFolder != null)
			{
				// delete the plan specific meta data folder
				String path =
						root.getPath() + metaDataFolderName;
				// The delete result is only logged; a plan without a folder is not an error
				// either.
				boolean result = root.deleteMethod(path);
				dLog.prn(DebugLog.INF,"Deleted the plan metadata folder "+ result + " : " + path);
			}
			else
			{
				dLog.prn(DebugLog.INF,"Unable to find the plan metadata folder for plan : "
								+ planName);
			}
		}
		catch (Exception e)
		{
			dLog.prnEx(e, "publishMetaData");
			needToRollback = true;
			ServerOperationFailed sof =
					new ServerOperationFailed(ErrorMessage.UNABLE_TO_UNPUBLISH_METADATA, e);
			sof.setParam(0, planName);
			sof.setParam(1, userName);
			throw sof;
		}
		finally
		{
			closeWebdavResource(root);
		}
	}

	/**
	 * Must match the folder naming used when publishing.
	 */
	private String getPlanMetaDataFolderName(String planName)
	{
		return BaseSystemEnvironment.vServerName + FILE_DELIMITER
				+ planName;
	}

	/**
	 * Returns the plan and all its sub plans as indented UTF-8 XPDL text, or "" for a null
	 * definition. Failures become error 19615.
	 */
	private String getXPDL(BaseUserAgent userAgent, ProcessDefinitionStruct pds) throws ServerOperationFailed 
	{
		dLog.prn(DebugLog.INF,"getXPDL()");
		if(pds == null ) return "";
		try
		{
			// This Vector can be used to store all the ProcDef. objects of sub plans.
			Vector subPlanPDS = new Vector();
			// get all the subplans recursively
			getAllSubPlansProcDefStruct(userAgent, pds, subPlanPDS);
			
			// convert to XPDL
			XPDLConverter xpdlConverter = new XPDLConverter();
			Document xpdlDoc = xpdlConverter.convertToXPDLDom (pds, subPlanPDS, BaseSystemEnvironment.vServerName);

			// get String out of XPDL
			OutputFormat format = new OutputFormat(xpdlDoc,"UTF-8",true);
			StringWriter stringOut = new StringWriter();
			XMLSerializer serial = new XMLSerializer(stringOut,format);
			serial.serialize(xpdlDoc);

			return stringOut.toString();
		}
		catch (Exception e) 
		{
			dLog.prnEx(e, "getXPDL()");
			ServerOperationFailed sof =
					new ServerOperationFailed(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, e);
			throw sof;
		}
	}

	/**
	 * Uses the same error code 19615 as getXPDL, so the code alone does not tell the two failures
	 * apart.
	 */
	private String getSVG(ProcessDefinitionStruct pds) throws ServerOperationFailed 
	{
		dLog.prn(DebugLog.INF,"getSVG()");
		if(pds == null ) return "";
		try
		{
			new ByteArrayOutputStream();
			SVGGenerator svgG = new SVGGenerator(pds);
			return svgG.getSVG();
		}
		catch (Exception e) 
		{
			dLog.prnEx(e, "getSVG()");
			ServerOperationFailed sof =
					new ServerOperationFailed(ErrorMessage.CONVERT_TEMPLATE_TO_XPDL_FAILED, e);
			throw sof;
		}
	}

	/**
	 * Accepts null and swallows close errors, so a close in a finally block cannot replace the
	 * exception already being thrown.
	 */
	private void closeWebdavResource(WebdavResource wRes)
	{
		// Close WebDAV
		try
		{
			if (wRes != null)
			{
				wRes.close();
				wRes = null;
			}
		}
		catch (Exception e)
		{
			//ignore;
		}
	}

	private String getMDRepositoryURL()
	{
		String url = BaseSystemEnvironment.vMetaDataRepositoryURL;
		if (!url.endsWith(FORWARDSLASH)) url += FORWARDSLASH;
		if (!url.endsWith(FORWARDSLASH+MD_FOLDER_NAME+FORWARDSLASH)) url += MD_FOLDER_NAME+FORWARDSLASH;
		dLog.prn(DebugLog.INF,"getMDRepositoryURL : "+url);
		return url;
	}

	/**
	 * get all the plan names who's meta data is published in the MDR for this iFlowServer
	 */
	public String[] getAllPublishedPlanNames() throws Exception
	{
		dLog.prn(DebugLog.INF,"getAllPublishedPlanNames : ");
		WebdavResource wRes = null;
		String[] planNames = new String[0];
		
		try
		{
			wRes = getWebdavResource(getMDRepositoryURL());
			Vector v = new Vector();
			String[] wResList = getFolderNames(wRes);
			String resName, planName;
			// A null listing yields an empty array.
			if (wResList != null)
			{
				for (int i = 0; i < wResList.length; i++)
				{
					resName = wResList[i];
					if (resName.startsWith(BaseSystemEnvironment.vServerName + FILE_DELIMITER))
					{
						// Keeps everything after the first "@", so "srv1@Order" gives "Order". The
						// prefix test is case-sensitive, unlike the folder lookups.
						planName = resName.substring(resName.indexOf(FILE_DELIMITER) + 1, resName.length());
						v.add(planName);
					}
				}
				planNames = new String[v.size()];
				v.copyInto(planNames);
			}
			dLog.prn(DebugLog.INF,"getAllPublishedPlanNames : found plans#: " + planNames.length);
		}
		catch (Exception e)
		{
			dLog.prnEx(e, "getAllPublishedPlanNames()");
			ServerOperationFailed sof =
					new ServerOperationFailed(ErrorMessage.UNABLE_TO_LIST_DIRECTORY,
							e);
			throw sof;
		}
		closeWebdavResource(wRes);
		return planNames;
	}

	/**
	 * Checks whether the XPDL, SVG and meta data files of the plan are published
	 * in the MDR with the plan's current version; otherwise the plan folder is deleted.
	 */
	public boolean isMetaDataPublished(ProcessDefinitionStruct pds) throws ServerOperationFailed
	{
		boolean result = true;
		
		WebdavResource wRes = null;
		boolean xpdlPublished = false;
		String xpdlContents = null;
		boolean metaDataPublished = false;
		String metaDataContents = "";
		boolean svgPublished = false;
		
		try
		{
			wRes = getWebdavResource(getPlanMDFoldeURL(pds.label));
			if ( wRes == null ) return false;
			WebdavResource[] wResList = wRes.listWebdavResources();
			
			// A null listing is treated as an unusable folder, so it is removed.
			if ( wResList == null)// For metadata folder got deleted but plan
									// present
			{
				// delete the folder just in case if it is present
				wRes.deleteMethod();
				return false;
			}
			
			for (int i = 0; i < wResList.length; i++)
			{
				if ( wResList[i].getName().equalsIgnoreCase(pds.label + DOT_XPDL) ) 
				{
					xpdlPublished = true;
				}
				if ( wResList[i].getName().equalsIgnoreCase(pds.label + DOT_SVG) ) 
				{
					svgPublished = true;
				}

				if ( wResList[i].getName().equalsIgnoreCase(pds.label + DOT_XML) ) 
				{
					// Only the summary's content is fetched; the other two files are checked by
					// name alone.
					metaDataContents = wResList[i].getMethodDataAsString();
					metaDataPublished = true;
				}
			}
			
			// check if the plan version information matches
			String versionInServer =
					pds.majorVersion + "." + pds.minorVersion;
			String versionInMDR = "";
			// With empty summary content the version check is skipped and the name match alone
			// decides.
			if (metaDataContents != null && metaDataContents.length() > 0)
			{
				versionInMDR = XPATHUtils.getXpathValue(DOMUtils.convertStringToDocument(metaDataContents),
								"/BpmSummary/Version/text()");
				dLog.prn(DebugLog.INF,"Plan '" +pds.label+ "' Version in server is " 
								+ versionInServer + " and in MDR is "+versionInMDR);
				if (!versionInServer.equals(versionInMDR.trim()))
				{
					// plan in server and MDR are not same
					metaDataPublished = false;
				}
			}
			if ( metaDataPublished && xpdlPublished && svgPublished ) return result;
			
			// else delete the folder just in case if it is present
			wRes.deleteMethod();
			return false;
			
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "Error occured while checking if the Plan is publised" +
							" in the Meta Data Repository : " + e.getMessage());
		}
		finally
		{
			closeWebdavResource(wRes);
		}
		return false;
	}

	private String getPlanMDFoldeURL(String planName)
	{
		return getMDRepositoryURL() + BaseSystemEnvironment.vServerName +
			FILE_DELIMITER + planName;
	}

	/**
	 * The names of the folders right below a repository folder, read from the hrefs of its
	 * PROPFIND answer. slide-webdavlib's listWebdavResources makes a child's URL from the last
	 * segment of its href, which is empty for a folder's href ending in "/" (as WebDAV servers
	 * answer, RFC 4918 8.3): every sub-folder would stand there as the listed folder itself.
	 */
	private static String[] getFolderNames(WebdavResource folder) throws Exception
	{
		Vector names = new Vector();
		String self = folder.getPath();
		if (self.endsWith(FORWARDSLASH)) self = self.substring(0, self.length() - 1);
		Enumeration responses = folder.propfindMethod(DepthSupport.DEPTH_1);
		while (responses.hasMoreElements())
		{
			ResponseEntity response = (ResponseEntity) responses.nextElement();
			String href = response.getHref();
			if (!href.startsWith(FORWARDSLASH)) href = URIUtil.getPath(href);
			href = URIUtil.decode(href);
			if (href.endsWith(FORWARDSLASH)) href = href.substring(0, href.length() - 1);
			if (href.equals(self)) continue;
			for (Enumeration props = response.getProperties(); props.hasMoreElements();)
			{
				Object prop = props.nextElement();
				if (prop instanceof ResourceTypeProperty && ((ResourceTypeProperty) prop).isCollection())
					names.add(href.substring(href.lastIndexOf(FORWARDSLASH) + 1));
			}
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}
	
	/**
	 * Publishing is enabled only when a meta data repository URL is configured
	 */
	public static boolean isMetaDataPublishingEnabled()
	{
		// A null or empty URL disables publishing.
		String url = BaseSystemEnvironment.vMetaDataRepositoryURL;
		return ( url != null && url.length()>0 );
	}
	
	/**
	 * Makes sure the "BusinessProcessMetaData" folder exists, creating it if needed. The static
	 * flag is set only on success, so a failed creation is retried by the next instance.
	 */
	private void createMDFolderIfRequired() throws Exception
	{
		dLog.prn(DebugLog.INF,"createMDFolderIfRequired");
		if( MD_FOLDER_NAME_EXISTS ) return;
		
		String url = getMDRepositoryURL();
		if ( url == null || url.length() == 0 ) return;
		
		WebdavResource wRes = null;
		String resPath = url;
		boolean useConfigPath = true;
		
		// if the URL doesn't end with /BusinessProcessMetaData
		// then check for the folder below the URL
		if ( !url.endsWith("/BusinessProcessMetaData/") )
		{
			dLog.prn(DebugLog.INF,"Repository URL doesn't end with  /BusinessProcessMetaData/ ");
			resPath = url + MD_FOLDER_NAME + FORWARDSLASH;
			useConfigPath = false;
		}
		
		try
		{
			dLog.prn(DebugLog.INF,"Checking for the folder .../BusinessProcessMetaData ");
			// The folder counts as present when a resource can be opened on it; any exception is
			// treated as absent.
			wRes = getWebdavResource(resPath);
			MD_FOLDER_NAME_EXISTS = true;
			dLog.prn(DebugLog.INF,"Yes found the folder .../BusinessProcessMetaData ");
			return;
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.WRN,"Unable to find folder .../BusinessProcessMetaData");
		}
		finally
		{
			closeWebdavResource(wRes);
		}
		
		// create the folder below its parent path
		String parentFolderPath = url;
		if ( useConfigPath )
		{
			parentFolderPath = url.substring(0, url.lastIndexOf(FORWARDSLASH));
			parentFolderPath = parentFolderPath.substring(0, parentFolderPath.lastIndexOf(FORWARDSLASH)+1);
		}
		
		// A failure here propagates out of the constructor.
		wRes = getWebdavResource(parentFolderPath);
		MD_FOLDER_NAME_EXISTS = wRes.mkcolMethod(wRes.getPath() + MD_FOLDER_NAME);
		closeWebdavResource(wRes);
		dLog.prn(DebugLog.INF,"Created the folder .../BusinessProcessMetaData : "
						+ MD_FOLDER_NAME_EXISTS);
	}
	
	
	/**
	 * Collects the process definitions of all sub plans of the given plan, recursively
	 * 
	 * @param pdsList in case if a plan has sub plans that information will be stored into this Vector 
	 * @return the given pdsList
	 */
	private static Vector getAllSubPlansProcDefStruct(BaseUserAgent userAgent,
														ProcessDefinitionStruct parentPds,  
														Vector pdsList )
	{
		dLog.prn(DebugLog.INF,"getAllSubPlansProcDefStruct()");
		if ( parentPds == null ) return pdsList;
		
		ActivityDefinitionStruct[] adsArray = parentPds.activityDefinitions;
		if( adsArray == null || adsArray.length <=0 ) 
		{
			return pdsList;
		}
		
		for ( int i=0; i<adsArray.length; i++ ) {
			ActivityDefinitionStruct act = adsArray[i];
			// only activity types 7 and 9 refer to sub plans
			if( act.activityTypeId != 7L ) 
			{
				if (act.activityTypeId != 9L) continue;
			}
			long id = act.subProcessDefinitionId;
			ProcessDefinitionStruct subPlanStruct = null;
			// An id of -1 is never looked up.
			if( id != -1 ) {
				try {
					subPlanStruct = userAgent.getProcessDefinition(id, "notUsed");
				} catch(Exception ex) {
					// ignore
					dLog.prn(DebugLog.ERR,"getAllSubPlansProcDefStruct() : Unable to get the plan with ID " + id);
				}
			}
			
			if(subPlanStruct != null )  {
					// check for redundancy in subplan list
					boolean found = false;
					long pid = 0;
					// The duplicate check is a linear scan of the list.
					for(Enumeration e = pdsList.elements();e.hasMoreElements();) {
						pid = ((ProcessDefinitionStruct)e.nextElement()).processDefinitionId;
						if(subPlanStruct.processDefinitionId == pid) {
							found = true;
							break;
						}
					}
					if ( found ) continue;
					pdsList.addElement(subPlanStruct);
					
					// Check recursiveness in case this sub plan also has sub plans ?
					getAllSubPlansProcDefStruct(userAgent, subPlanStruct, pdsList);
			} 
		} 

		return pdsList;
	}
	
	
	/**
	 * Lists the entries at a WebDAV URL to check connectivity: url [user password]; the publisher
	 * never calls it.
	 */
	public static void main (String args[])
	{
		// test the MDR configuration
		WebdavResource wRes = null;
		try
		{
			String urlPath = args[0];
			HttpURL url = new HttpURL(urlPath);
			if (args.length > 2) url.setUserinfo(args[1], args[2]);
			wRes = new WebdavResource(url);
			String[] folders = getFolderNames(wRes);
			for (int i = 0; i < folders.length; i++)
			{
				System.out.println(folders[i] + FORWARDSLASH);
			}
			WebdavResource[] wResList = wRes.listWebdavResources();
			for (int i = 0; i < wResList.length; i++)
			{
				if (!wResList[i].isCollection()) System.out.println(wResList[i].getName());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
}
