/*
 * Runs an end-to-end check that publishing, obsoleting and deleting workflow plans through
 * wfSession keeps a UDDI registry and a WebDAV metadata folder in step with the server. init must
 * run first, because it fills the shared fields that every later lookup needs: the server name,
 * UDDI proxy, auth token and business entry. Each scenario changes the server, sleeps for
 * timeToSleep, re-reads the plan and then probes UDDI through isServiceExists and WebDAV through
 * isPlanPublishedInWebDAV. The sync scenario removes entries from both stores directly and expects
 * syncUpWithRepository to restore them, and cleanUp deletes leftover plans in the finally block.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.utilities.XPATHUtils;

import java.awt.Point;
import java.util.Vector;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BindingDetail;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelInfos;
import org.uddi4j.response.TModelList;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.KeyedReference;

/**This is the test case which does the following : <br>
 * Looks for the following parameters from the properties file :<br>
 * 		UDDIBusinessName <br>
 * 		UDDIInquiryURL <br>
 * 		UDDIPublishURL <br>
 * 		UDDIPublisherUserName <br>
 * 		UDDIPublisherPassword <br>
 * 		MetadataRepositoryURL <br>
 * Publishes a simple Plan in the iBPM server <br>
 * Verifies whether the plan information is available in the UDDI <br>
 * Verifies whether the plan meta data folder exists in the Webdav server with the following files:
 * 		planname.svg , planname.xpdl , planname.xml<br>
 * then unpublishes the plan and verifies whether plan information exists in the webdav or in the UDDI <br> 
 * then again publishes more plans which have same plan name and creates one more plan version
 * 		and verifies whether the "Published" state get "Obsolete" state for the previously published plans <br>
 * All the above operations are carried out using Simulated clients : UDDIProxy and WebDavResource <br>
 * and using WFAdminSession of iBPM  
 * @see : BPMTestBase
 */
public class MetaDataPublishingTest extends BPMTestBase {
    
    public static String WSDL_TYPE_TMODELKEY = "uuid:6e090afa-33e5-36eb-81b7-1ca18373f457";
	public static String WSDL_TYPE_KEYNAME   = "WSDL type";

	/**
	 * Separates the server name from the plan name in each metadata folder name. For example,
	 * server "S" and plan "P" give the folder "S@P".
	 */
	public static String FILE_DELIMITER = "@";
	public static String FORWARDSLASH = "/";	
	public static String DOT_XPDL = ".xpdl";
	public static String DOT_SVG  = ".svg";
	public static String DOT_XML  = ".xml";
	/**
	 * Name of the sub-folder that getMDRepositoryURL appends to the configured repository URL when
	 * it is not already there.
	 */
	public static String MD_FOLDER_NAME = "BusinessProcessMetaData";
	/**
	 * These two service names are handled as fixed services rather than plans.
	 * getServiceNameFromPlan returns them unchanged, and getKeyedReference gives each its own
	 * keyed reference, which ignores the version.
	 */
	public static String IBPM_WS_SERVICE_NAME = "IFWebServicesService";
	public static String WFXML_SERVICE_NAME = "Registry_Service";
	
	
	/**
	 * Selects the branch in verifyUnPublish. Any value other than OBSOLETE_PLAN, not just
	 * DELETE_PLAN, makes it delete the plan.
	 */
	public static int OBSOLETE_PLAN = 1;
    public static int DELETE_PLAN = 2;
	
	
	
	/**
	 * Wait of 10,000 ms after each publish, unpublish or sync call, so that the server has time to
	 * update UDDI and WebDAV before they are queried.
	 */
	private long timeToSleep = (long)(10*1000);
	private String businessName = "";
	private String uddiInquiryUrl = "";
	private String uddiPublishUrl = "";

	private String uddiPublisherUserName = "";
	private String uddiPublisherPwd = "";
	private String webDAVRepUrl = "";
	/**
	 * Server name read in init from the "TWFServerName" server option. It prefixes every WebDAV
	 * folder name and is embedded in every UDDI keyed-reference name.
	 */
	private String ibpmServerName = "";
	
	private UDDIProxy uddiProxy;
	/**
	 * Set as a side effect of getUDDIProxy. Its auth string authorizes every delete_binding,
	 * delete_service and delete_tModel call.
	 */
	private AuthToken authToken;
	/**
	 * Assigned inside getBusinessInfo. Its business key scopes every find_service call, so it must
	 * be non-null before any UDDI lookup.
	 */
	private BusinessInfo businessInfo = null;
	

    
    /**
     * Runs the four scenarios in order. The finally block runs cleanUp and logOut even after an
     * early return or an exception, and any error from them is swallowed so that it cannot replace
     * the original exception.
     */
    public void runTests(TestRecorder recorder) throws Exception 
    {
		init(recorder);
        try
        {		
			login();
			tr.log("Logged in Successfully :" + username);
			// Reads the UDDI and WebDAV settings. It must follow login because it calls
			// wfSession.getServerOption.
			init();
     		
     		// The user name and password default to "" in init, and init returns early on a blank
     		// business name. Either case makes this false, so the test logs and returns without
     		// touching the registries.
     		boolean allRequiredParametersSet = ( 
     				(businessName != null && businessName.length() > 0)
     				&& (uddiInquiryUrl != null && uddiInquiryUrl.length() > 0)
     				&& (uddiPublishUrl != null && uddiPublishUrl.length() > 0)
     				&& (uddiPublisherUserName != null && uddiPublisherUserName.length() > 0)
     				&& (uddiPublisherPwd != null && uddiPublisherPwd.length() > 0)
     				&& (webDAVRepUrl != null && webDAVRepUrl.length() > 0)
     				);
     				
     		if(! allRequiredParametersSet )
     		{
     			tr.log("Unable to execute the test case because of missing parameters ");
     			tr.log("Required Parameters are : UddiBusinessName, UddiInquiryURL, UddiPublishURL, UddiPublisherUserName, UddiPublisherPassword, MetaDataRepositoryURL");
     			return;
     		}
     		
     		tr.log("Testing test case #1");
     		// Scenarios 1 and 2 each publish a fresh plan: the first then obsoletes it and the
     		// second deletes it. Both expect the UDDI and WebDAV entries to disappear.
     		Plan p = verifyPublishPlan(); 
			verifyUnPublish(p, OBSOLETE_PLAN);

			tr.log("Testing test case #2");
			p = verifyPublishPlan(); 
			verifyUnPublish(p, DELETE_PLAN);
			
			tr.log("Testing test case #3");
			//create multiple plan version and publish
			createMultipleVersionsAndPublish();
			tr.log("Testing test case #4");
			//verify sync : unsynchronize UDDI and MDR and from server syncup using syncUpWithRepository()
			verifySynchronization();
			
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new ExceptionWrapper("Exception caught in main test level", e);
        }
        finally 
	    {
	        try
	        {
	            cleanUp(); 
	            logOut();
	        }
	        catch(Exception allError)
	        {
	            //ignore
	        }
	    }
	}
	
	/**
	 * Creates a state where published plans are missing from UDDI and WebDAV, then checks that the
	 * server's sync call puts them back. The two calls must run in this order.
	 */
	public void verifySynchronization() throws Exception
	{
		tr.log("verifySynchronization()");
		unSynchronizeIBPMAndIMR();
		synchronizeIBPMAndIMR();
		tr.markPassed("WFAdminSession.syncUpWithRepository()");
		
	}


	/**
	 * This is the test case:
	 * Publishes a simple plan 
	 * verifies whether its informaition exists in the UDDI <br>
	 * verifies whether its meta data folder exists in the Webdav server
	 * then returns the result of the plan which is published
	 *  
	 * @return Plan : this has the information about the published plan 
	 * @throws Exception
	 */
	public Plan verifyPublishPlan() throws Exception
	{
		// The name is kept in a local because p is replaced by a freshly fetched copy after
		// publishing.
		tr.log("Verifying the Plan Publish");
		String planName = "";
		Plan p = createTemplate();
		
		planName = p.getName();
		wfSession.publishPlan(p.getId());
		Thread.sleep(timeToSleep);
		// Re-reads the plan after the sleep, since the object returned by createTemplate still
		// holds its state from before publishing.
		p = WFObjectFactory.getPlan(p.getId(), wfSession);
		// A state other than 1 aborts the run through an exception; the UDDI and WebDAV checks
		// below only record a failure.
		if( p.getState() != 1 )
		{
			throw new Exception(" Plan " + "'" + p.getName()+  "'" +  " was not published on the server: Current state is : "+ p.getState() );
		}

		tr.log("Plan name " + "'"  + " " + p.getName() + "' has been published");

		// The version is passed along because the UDDI keyed reference and the WebDAV metadata
		// both carry it. An entry left from another version of the same name does not count.
		if(isPlanPublishedInUDDI(planName, p.getVersion()) )		
		{
			tr.log( "Plan " + "'" + planName + "' information exists in the UDDI ");
		}
		else 
		{
			tr.markFailed("Failed to Publish Plan", 
				"Unable to find the plan  information in the UDDI for plan " 
				+ "'" + planName + "');" );			
		}
		
		if(isPlanPublishedInWebDAV(planName, p.getVersion()) )		
		{
			tr.log( "Plan " + "'" + planName + "' information exists in the MetaData Repository ");
		}
		else 
		{
			tr.markFailed("Failed to Publish Plan", 
				"Unable to find the plan  information in the MetaData Repository for plan " 
				+ "'" + planName + "');" );			
		}
		tr.markPassed("Publish Plan : " + "' " + p.getName() + "' has been successfully published in IBPM server");
		return p;
	}

	/**This method verifies ubpublishing a plan 
	 * @param p : Plan info which needs to be unpublished
	 * @param obsoleteOrDelete : wheather the plan needs to be deleted or obsoleted
	 */
	public void verifyUnPublish(Plan p, int obsoleteOrDelete) throws Exception
	{
		// The plan is re-read after the sleep. State 1 is the only value rejected; both obsoleting
		// and deleting are expected to leave some other state.
		tr.log("Verifying the Plan Unpublish");
		String planName = "";
		planName = p.getName();
		if(obsoleteOrDelete == OBSOLETE_PLAN)
			wfSession.obsoletePlan(p.getId());
		else
			wfSession.deletePlan(p.getId());
		
		Thread.sleep(timeToSleep);
		p = WFObjectFactory.getPlan(p.getId(), wfSession);

		if( p.getState() == 1 )
		{
			throw new Exception(" Plan " + "'" + p.getName()+  "'" +  " is in Published state" );
		}

		tr.log("Plan name " + "'"  + " " + p.getName() + "' has been un published");

		// In this case, finding the plan in a store is the failure condition, which is the reverse
		// of verifyPublishPlan.
		if(isPlanPublishedInUDDI(planName, p.getVersion()) )		
		{
			tr.markFailed( "UnPublishing from UDDI falied", 
				"Still able to find the plan  information in the UDDI for plan " 
				+ "'" + planName + "');" );			
		}
		else 
		{
			tr.log("Plan " + "'" + planName + "' information doesn't exists in the UDDI ");			
		}


		if(isPlanPublishedInWebDAV(planName, p.getVersion()) )		
		{
			tr.markFailed( "UnPublishing from MetaData Repository falied",
				"Still able to find the plan  information in the MetaData Repository for plan " 
				+ "'" + planName + "');" );			
		}
		else 
		{
			tr.log( "Plan " + "'" + planName + "' information doesn't exists in the MetaData Repository ");			
		}
		
		tr.markPassed("UnPublish Plan : " + "' " + p.getName() + "' has been successfully Unpublished from IBPM server");
	}
	
	/**
	 * Creates five plans with one shared name, publishes the third and then the fourth. It expects
	 * the fourth to be published and the third to change state, which the pass message treats as
	 * obsolete.
	 */
	public void createMultipleVersionsAndPublish() throws Exception
	{
		tr.log("createMultipleVersionsAndPublish()");
		// All five plans use the same name, so each createTemplate call adds another version. Only
		// indexes 2 and 3 are published.
		Plan[] plans = new Plan[5];
		
		for(int i = 0; i < plans.length; i++)
		{
			plans[i] = createTemplate("MDataPublishingTestPlan");
		}
		
		wfSession.publishPlan(plans[2].getId());
		Thread.sleep(timeToSleep);
		plans[2] = WFObjectFactory.getPlan(plans[2].getId(), wfSession);
		String thirdPlanVersion = plans[2].getVersion();
		
		if(isPlanPublishedInWebDAV("MDataPublishingTestPlan", thirdPlanVersion) && 
			isPlanPublishedInUDDI("MDataPublishingTestPlan", thirdPlanVersion) &&
			plans[2].getState() == 1 )
		{
			tr.markPassed("Publish Plan : Multiple Version of the same Plan exists and a particular Plan version was published");
		}
		else 
		{
			tr.markFailed("Publish Plan", "Multiple Version of the same Plan exists and publishing a particular version failed.");	
		}
		
		//publish another plan version	

		wfSession.publishPlan(plans[3].getId());
		Thread.sleep(timeToSleep);
		// The third plan is re-read as well, because publishing the fourth is expected to change
		// its state from 1 to 3.
		plans[2] = WFObjectFactory.getPlan(plans[2].getId(), wfSession);
		plans[3] = WFObjectFactory.getPlan(plans[3].getId(), wfSession);
		String fouthPlanVersion = plans[3].getVersion();
		
		if(isPlanPublishedInWebDAV("MDataPublishingTestPlan", fouthPlanVersion) && 
			isPlanPublishedInUDDI("MDataPublishingTestPlan",  fouthPlanVersion) &&
			plans[2].getState() == 3 && plans[3].getState() == 1)
		{
			tr.markPassed("Multiple Version of the same Plan exists with one version already published and Publishing another plan made the previous one obsolete");
		}
		else 
		{
			tr.markFailed("Publish Plan", "Multiple Version of the same Plan exists with one version already published and Publishing another plan failed");	
		}

	}

	/**
	 * Publishes ten plans named MDPublishingTestPlanSyncUp_1 to _10, sleeping after each. It then
	 * deletes every published plan's UDDI service, bindings, tModels and WebDAV folder, plus both
	 * fixed services, so that the server and the stores disagree.
	 */
	public void unSynchronizeIBPMAndIMR() throws Exception
	{
		tr.log("unSynchronizeIBPMAndIMR()");
		
		for(int i = 1; i <= 10; i++)
		{
			tr.log("Creating ProcessDefinition : MDPublishingTestPlanSyncUp_" + i);
			Plan p = createTemplate("MDPublishingTestPlanSyncUp_" + i);
			wfSession.publishPlan(p.getId());
			Thread.sleep(timeToSleep);
		}
		
		Object[] pList = getAllPublishedPlansFromIBPM();
		
		for(int i = 0; i < pList.length; i++)
		{
			Plan plan = (Plan)pList[i];
			
			//remove the plan from the UDDI and the metadata repository
			unPublishPlanFromRepository(plan.getName(), plan.getVersion());
		}
		// The fixed services have no version. Their keyed references come from
		// getKeyedRefForIbpmWs and getKeyedRefForWfXml, which take none.
		unPublishPlanFromUDDI(IBPM_WS_SERVICE_NAME, null);
		unPublishPlanFromUDDI(WFXML_SERVICE_NAME, null);
	}
	
	/**
	 * After the sync call and a wait, each published plan must exist in both stores, and both
	 * fixed services must exist in UDDI. Any miss records a failure, so failures are recorded once
	 * per plan in the list.
	 */
	public void synchronizeIBPMAndIMR() throws Exception
	{
		wfSession.syncUpWithRepository();
		Thread.sleep(timeToSleep);		
		Object[] pList = getAllPublishedPlansFromIBPM();		
		for(int i = 0; i < pList.length; i++)
		{
			Plan plan = (Plan)pList[i];
			if(! isPlanPublishedInRepository(plan) ||
			        ! isPlanPublishedInUDDI(IBPM_WS_SERVICE_NAME, null) || 
			        ! isPlanPublishedInUDDI(WFXML_SERVICE_NAME, null))
			{
				tr.markFailed("WFAdminSession.syncUpWithRepository() failed", 
					"Error occured while performing Repository Sync up");
			}
		}
	}

	/**This method is used by Synchronization tests
	 * @return : Array of Plan object: all the plans which are in published state
	 * @throws Exception
	 */
	public Object[] getAllPublishedPlansFromIBPM() throws Exception
	{
		// Filters the session's plan list on field 1 against the quoted string '1' and reads a
		// single batch before closing the list. Callers treat the result as the published plans
		// and cast each element to Plan.
		tr.log("getAllPublishedPlansFromIBPM() ");

		WFObjectList wfObjectList = null;				
		wfObjectList =  WFObjectFactory.getWFObjectList(wfSession);				
		wfObjectList.addFilter(1,"=" , "'" + String.valueOf(1) + "'");
		wfObjectList.openBatchedList(8);				
		Object[] pList = wfObjectList.getNextBatch(2000);
		wfObjectList.closeList();

		// A null batch becomes an empty array so that callers can loop over it without a null
		// check.
		if(pList == null) 
		{
			return new Plan[0];
		}
		
		return pList;
	}
	
	
	/**
	 * Lists the repository folder and keeps only the collections whose names start with this
	 * server's name followed by "@". It returns the text after the first "@", so "S@P" yields "P".
	 * If the listing is null, the array is empty.
	 */
	public String[] getAllPublishedPlansFromWebDAV() throws Exception
	{
		WebdavResource wRes = null;
		String[]planNames = new String[0];
		try 
		{
			wRes = getWebdavResource(getMDRepositoryURL());
			Vector v = new Vector();
			WebdavResource[] wResList = wRes.listWebdavResources();
			if( wResList != null )			
			{		
				for(int i = 0; i < wResList.length; i++)
				{
					String resName = wResList[i].getName();
					if(wResList[i].isCollection() &&
					   resName.startsWith(ibpmServerName + FILE_DELIMITER))
					{ 
						String planName = resName.substring(resName.indexOf(FILE_DELIMITER)+1, resName.length());
						v.add(planName);
					}					
				}
				planNames = new String[v.size()];
				v.copyInto(planNames);				
			}		
		} 
		finally 
		{
			// Closing in finally releases the WebDAV connection even when listing fails; any
			// exception still propagates to the caller.
			closeWebdavResource(wRes);
		}
		
		return planNames;
	}

	/**
	 * Finds every service of the business whose name ends in "Factory_Service", using the leading
	 * % as a UDDI name wildcard, filtered by the BPM category reference. No find qualifiers are
	 * passed, so exact name matching is not requested. Each name is mapped back to its plan name.
	 */
	public String[] getAllPublishedPlansFromUDDI() throws Exception
	{
	    Vector serviceNames = new Vector();
		Name sName = new Name("%" + "Factory_Service");
		serviceNames.add(sName);
		
		CategoryBag categoryBag = new CategoryBag();
		KeyedReference spTypeKR = getBPMKeyedReference();
		categoryBag.add(spTypeKR);

		ServiceList serviceList = 
			uddiProxy.find_service(businessInfo.getBusinessKey(), 
					serviceNames, categoryBag, null, null, 0);

		Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();		
		String[] pNames = new String[serviceInfoVector.size()];
		for( int i = 0; i < serviceInfoVector.size(); i++)
		{
			ServiceInfo serviceinfo = (ServiceInfo) serviceInfoVector.elementAt(i);
			pNames[i] = getPlanNameFromServiceName(serviceinfo.getNameString());
		}
		return pNames;
	}

	public Plan createTemplate() throws Exception 
	{
	    return createTemplate("MDataPublishingTestPlan");
	}
	
	/**
	 * Builds a three-node plan (Start at (50,100), activity at (250,100), Exit at (250,300))
	 * joined by two arrows, with eight typed data items. A null or empty name falls back to
	 * "MDataPublishingTestPlan". Any failure is rethrown wrapped, so a null plan is never
	 * returned.
	 */
	public Plan createTemplate(String planName) throws Exception
	{
	    if(planName == null || planName.length() == 0)
	        planName = "MDataPublishingTestPlan";
	    
	    Plan plan = null;
		
	    try 
	    {
	        plan = WFObjectFactory.getPlan();
		plan.setWFSession(wfSession);
		// startEdit is called before any setter or add call; createProcessDef at the end returns
		// the stored definition, which replaces the local object so that its id can be used for
		// publishing.
		plan.startEdit();

		plan.setName(planName);
		plan.setTitle(planName + " title");
		plan.setDesc(planName + " description");
		plan.setPlanIdentifier("Global");
		
		DataItemRef dataItem = null;
		dataItem = plan.addDataItemRef("Name", "STRING", "John Smith");
		dataItem = plan.addDataItemRef("Age", "INTEGER", "25");
		dataItem = plan.addDataItemRef("Description", "STRING", "This is a description field");
		dataItem = plan.addDataItemRef("Salary", "FLOAT", "1010.99");
		dataItem = plan.addDataItemRef("AccountBalance", "BIGDECIMAL", "1253430424.99");
		dataItem = plan.addDataItemRef("YearsOfService", "LONG", "123543544532");
		// The date item's value is the current time in milliseconds, written as a decimal string.
		dataItem = plan.addDataItemRef("DOB", "DATE", String.valueOf(System.currentTimeMillis()));
		dataItem = plan.addDataItemRef("IsPermanent", "BOOLEAN", "true");

		Node startNode = plan.addNode("Start", Node.TYPE_START);
		int startX = 50;
		int startY = 100;
		startNode.setPosition(new Point(startX, startY));

		Node firstActNode = plan.addNode("My Activity", Node.TYPE_ACTIVITY);
		firstActNode.setPosition(new Point(startX + 200, startY));
		firstActNode.setRole("Role");
		firstActNode.setDesc("Activity: Description");
		plan.addArrow("Activity", startNode, firstActNode);

		Node exitNode = plan.addNode("EXIT", Node.TYPE_EXIT);
		exitNode.setPosition(new Point(startX + 200, startY + 200));
		plan.addArrow("Exit", firstActNode, exitNode);

		plan = plan.createProcessDef();
	    } 
	    catch (Exception e) 
	    {
		logAndRethrow("Failed to create Template", e);
	    }

	    return plan;
	}

	
	
	/**
	 * Always throws, so the code after a call to it in any catch block never runs. A method that
	 * ends with "return x" after such a catch returns only on success.
	 */
	public void logAndRethrow(String message, Exception e) throws Exception
	
	{
		tr.log(message);
		throw new ExceptionWrapper(message, e);
	}

	/**
	 * Reads the configuration into fields, normalizes the repository URL, reads the server name,
	 * connects to UDDI and resolves the business entry. A blank business name returns before
	 * anything is connected, which runTests then detects as missing parameters.
	 */
	public void init() throws Exception 
	{
		tr.log("init test case");
		businessName = tr.getRequiredProperty("UDDIBusinessName");
		
		if(businessName == null || businessName.trim().length() == 0)
		{
			return;
		}
		uddiInquiryUrl = tr.getRequiredProperty("UDDIInquiryURL");
		uddiPublishUrl = tr.getRequiredProperty("UDDIPublishURL");
		uddiPublisherUserName = tr.getProperty("UDDIPublisherUserName","");
		uddiPublisherPwd = tr.getProperty("UDDIPublisherPassword","");
		webDAVRepUrl = tr.getRequiredProperty("MetadataRepositoryURL");
		
		// Replaces the field with its normalized form, so later calls to getMDRepositoryURL find
		// the folder suffix already present and return the URL unchanged.
		webDAVRepUrl = getMDRepositoryURL();
		
		ibpmServerName = wfSession.getServerOption("TWFServerName");
		uddiProxy = getUDDIProxy(uddiInquiryUrl, uddiPublishUrl, uddiPublisherUserName, uddiPublisherPwd);

		// Besides the null check, this call sets the businessInfo field that every later UDDI
		// lookup uses.
		if( getBusinessInfo(businessName) == null)
		{
			throw new Exception(" Unable to find the Business Entity " + "'" +businessName+ "'"
				+ " in the UDDI registry : " + uddiInquiryUrl);
		}

	}

	/**
	 * Opens a resource at the given URL with the test user's name and password as URL user info.
	 * Construction failures are wrapped and rethrown, so a non-null resource is returned on
	 * success.
	 */
	public WebdavResource getWebdavResource(String path) throws Exception {
		WebdavResource res = null;
		try 
		{
			HttpURL url = new HttpURL(path);
			url.setUserinfo(username ,password);
			res =  new WebdavResource(url);
		} 
		catch (Exception e) 
		{
			logAndRethrow("Unable to access the WebDAV Resource : " + path +" by user : " + username, e);
		}

		return res;
	}
	
	/**
	 * Appends a slash and then the metadata folder, each only if it is missing. For example,
	 * "base" gives "base/BusinessProcessMetaData/", and "base/BusinessProcessMetaData" gives the
	 * same result after only the slash is added.
	 */
	public String getMDRepositoryURL()
	{
		String url = webDAVRepUrl; 
		if(! url.endsWith(FORWARDSLASH))
		{
			url = url + FORWARDSLASH;
		}

		if(! url.endsWith( FORWARDSLASH + MD_FOLDER_NAME + FORWARDSLASH))
		{
			url = url + MD_FOLDER_NAME + FORWARDSLASH;
		}
		
		return url;
	}
	
	public String getPlanMetaDataFolderName(String planName)
	{
		return ibpmServerName + FILE_DELIMITER + planName;		
	}
	
	public String getPlanMDFoldeURL(String planName)
	{
		return getMDRepositoryURL() + ibpmServerName + FILE_DELIMITER + planName;			
	}

	/**
	 * Searches by exact name and walks the results, stopping at the first entry whose name starts
	 * with the given name. The field is assigned on every iteration, so if no name matches it
	 * holds the last entry returned. If nothing is returned, the field keeps its previous value,
	 * which is null the first time, and init then throws.
	 */
	public BusinessInfo getBusinessInfo(String busEntityName) throws Exception
	{
		if(busEntityName == null || busEntityName.length() == 0)
		{
			return null;	
		}
		
		Vector nameVector = new Vector();
		nameVector.add( new Name(busEntityName) );
		FindQualifiers qualifiers = getFindQualifiers();
		
		BusinessList businesslist= uddiProxy.find_business(nameVector,null,null,null,null,qualifiers,0);
					     
		Vector businessInfoVector = businesslist.getBusinessInfos().getBusinessInfoVector();
		for (int i = 0; businessInfoVector.size() > i; i++)
		{
			 businessInfo = (BusinessInfo)businessInfoVector.elementAt(i);
			if(businessInfo.getNameString().startsWith(busEntityName))
			{
			    break;
			}
		}
		
		return businessInfo;
	}


	/**
	 * Builds a new qualifier set containing only "exactNameMatch", so name searches match the
	 * whole name rather than a prefix.
	 */
	public FindQualifiers getFindQualifiers()
	{
		FindQualifiers qualifiers = new FindQualifiers(); 
		Vector qualifier = new Vector();
		qualifier.add(new FindQualifier("exactNameMatch"));
		qualifiers.setFindQualifierVector(qualifier);
		return qualifiers;
	}	

	/**
	 * Creates the proxy and stores the auth token from get_authToken in a field as a side effect.
	 * Any failure is printed and then rethrown wrapped, so the proxy is returned only when the
	 * token was obtained.
	 */
	public UDDIProxy getUDDIProxy(String inUrl, String pubUrl, String uName, String pwd) throws Exception
	{
		UDDIProxy proxy = null;
		try
		{
			proxy = new UDDIProxy();
            proxy.setInquiryURL( inUrl );
            proxy.setPublishURL( pubUrl );
            authToken = proxy.get_authToken(uName, pwd); 
		}
		catch( Exception e)
		{
		    e.printStackTrace();
			logAndRethrow("Unable to access the UDDI Resource : " + pubUrl +" by user : " +  uName, e);
		}
		return proxy;
	}

	/**
	 * Maps a plan to its UDDI service name, for example "Foo" to "FooFactory_Service". The two
	 * fixed service names are matched without regard to case and returned as they are.
	 */
	public String getServiceNameFromPlan(String planName)
	{
	    if(planName.equalsIgnoreCase(IBPM_WS_SERVICE_NAME) ||
	            planName.equalsIgnoreCase(WFXML_SERVICE_NAME))
	    {
	        return planName;
	    }
		return planName + "Factory_" + "Service";
	}

	/**
	 * Reverse of getServiceNameFromPlan for names that contain the suffix: "FooFactory_Service"
	 * gives "Foo". Without the suffix, indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getPlanNameFromServiceName(String serviceName)
	{
	    return serviceName.substring(0, serviceName.indexOf("Factory_" + "Service"));
	}
	
	/**
	 * Queries by exact service name plus a keyed reference that carries the plan name, server and
	 * version, so only the requested version matches. Existence means the first returned service
	 * has a non-empty key; a null plan name returns false before any lookup.
	 */
	public boolean isServiceExists(String planName, String version) throws Exception
	{
	    if(planName == null)
		return false;

	    CategoryBag categoryBag = new CategoryBag();
	    KeyedReference nameKR = getKeyedReference(planName, version);
	    
	    if(nameKR != null )
		categoryBag.add(nameKR);
	
	    Vector serviceNames = new Vector();
	    Name sName = new Name(getServiceNameFromPlan(planName));
	    serviceNames.add(sName);

	    ServiceList serviceList = uddiProxy.find_service(businessInfo.getBusinessKey(), 
	        serviceNames, categoryBag, null, getFindQualifiers(), 0);		
	    
	    boolean result = false;
	    Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();
	    
	    if( serviceInfoVector != null && serviceInfoVector.size() > 0 )
	    {
	        String serviceKey = ((ServiceInfo)serviceInfoVector.get(0)).getServiceKey();
	        result = (serviceKey != null && serviceKey.length() > 0); 
	    }
	    return result;
	}


	/**
	 * UDDI is cleared first and then WebDAV. An exception from the UDDI step leaves the WebDAV
	 * folder in place.
	 */
	public void unPublishPlanFromRepository(String planName, String version) throws Exception 
	{
		unPublishPlanFromUDDI(planName, version);
		unPublishPlanFromWedDAV(planName);
	}
	
	/**
	 * Deletes, in order, the bindings of every matching service, then the services, then the
	 * tModels. Bindings are removed before their owning service. The service search uses the same
	 * name and keyed reference as isServiceExists, so the same version-specific entries are
	 * targeted.
	 */
	public void unPublishPlanFromUDDI(String planName, String version) throws Exception
	{
		tr.log("unPublishPlanFromUDDI() " + planName);

	    FindQualifiers qualifiers = getFindQualifiers();
	    tr.log(" getFindQualifiers : " + qualifiers);
	    
	    String businessKey = businessInfo.getBusinessKey();
	    tr.log(" businessKey : " + businessKey);
	    
	    CategoryBag categoryBag = new CategoryBag();
	    KeyedReference nameKR = getKeyedReference(planName, version);    
	    tr.log(" getKeyedReference : " + nameKR);

	    if(nameKR != null )
			categoryBag.add(nameKR);
	    
	    Vector serviceNameVector = new Vector();
	    serviceNameVector.add(new Name(getServiceNameFromPlan(planName)));
	    tr.log(" getServiceNameFromPlan : " + getServiceNameFromPlan(planName));
	    
	    ServiceList serviceList = uddiProxy.find_service(businessKey , serviceNameVector, 
	        categoryBag, null, qualifiers, 0);
	    tr.log(" uddiProxy.find_service : " + serviceList);
	    
	    Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();
		if( serviceInfoVector != null && serviceInfoVector.size() > 0)
		{
		    Vector serviceKeyVector =  new Vector();
		    
		    for (int i = 0; i < serviceInfoVector.size(); i++)
		    {
		        ServiceInfo serviceInfo = (ServiceInfo) serviceInfoVector.elementAt(i);
		        String serviceKey = serviceInfo.getServiceKey(); 
		        serviceKeyVector.add(serviceKey);
		        // Each service's bindings are found by its key and deleted as one batch per
		        // service, before all the services are deleted together.
		        BindingDetail bindingDetail = uddiProxy.find_binding(qualifiers, serviceKey, null, 0);
		        
		       tr.log("uddiProxy.find_binding : " + bindingDetail);
			    
			    
				Vector bindingTemplateVector = bindingDetail.getBindingTemplateVector();
				tr.log("bindingDetail.getBindingTemplateVector : " + bindingTemplateVector);

			    Vector bindingKeysVector = new Vector();
			    for(int j = 0; j < bindingTemplateVector.size(); j++)
			    {
			        BindingTemplate bindingTemplate = (BindingTemplate) bindingTemplateVector.elementAt(j);
			        String bindingKey = bindingTemplate.getBindingKey();
			        bindingKeysVector.add(bindingKey);
			    }
			    uddiProxy.delete_binding(authToken.getAuthInfoString(), bindingKeysVector);
			    tr.log(" uddiProxy.delete_binding");
		    }
			uddiProxy.delete_service(authToken.getAuthInfoString(), serviceKeyVector);
			tr.log(" uddiProxy.delete_service");

		}
		
		//delete plan's t_models too!
		TModelList tModelList = uddiProxy.find_tModel("%" + planName + "Factory_", 
				null,null,null,0);

		tr.log(" uddiProxy.find_tModel : " + tModelList);

		TModelInfos tModelInfos = tModelList.getTModelInfos();
		Vector tModelInfoVector = tModelInfos.getTModelInfoVector();


		Vector tModelKeyVector = new Vector();
		for (int i = 0; i < tModelInfoVector.size(); i++) 
		{
			TModelInfo tModelInfo =	(TModelInfo) tModelInfoVector.elementAt(i);
			tModelKeyVector.add(tModelInfo.getTModelKey());
		}

		// delete_tModel is called even when the key vector is empty.
		uddiProxy.delete_tModel(authToken.getAuthInfoString(), tModelKeyVector);
		tr.log(" uddiProxy.delete_tModel : " + tModelList);
	
	}
	
	/**
	 * Finds this plan's folder in the repository listing by comparing names without regard to
	 * case, and deletes it by path. A null or empty plan name returns before any connection is
	 * made, and a missing folder leaves the repository unchanged.
	 */
	public void unPublishPlanFromWedDAV(String planName) throws Exception
	{
		if(planName == null || planName.length() == 0 )
		{
			return;		
		}
		
		tr.log("unPublishPlanFromWedDAV() " + planName);

		WebdavResource root = null;
		WebdavResource planMetaDataFolder = null;

		try {
			root = getWebdavResource(getMDRepositoryURL());
			WebdavResource[] list = root.listWebdavResources();

			String metaDataFolderName = getPlanMetaDataFolderName(planName);
			for (int i = 0; i < list.length; i++) 
			{
				if (list[i].isCollection())
				{
					String dirName = list[i].getName();
					
					if (dirName.equalsIgnoreCase(metaDataFolderName)) 
					{
						planMetaDataFolder = list[i];
						break;
					}
				}
			}

			if (planMetaDataFolder != null) 
			{
				// The path is rebuilt from the root's path and the expected folder name, not taken
				// from the matched resource, so a match that differs only in letter case is
				// deleted under the expected spelling.
				String path = root.getPath() + metaDataFolderName;
				root.deleteMethod(path);
			}
		} 
		finally 
		{
			closeWebdavResource(root);
		}
	}
	
	/**
	 * Builds the per-plan keyed reference whose key name joins a fixed prefix, the server name,
	 * the plan name and the version with colons. The key value repeats the name, so for example
	 * version "2" and version "3" of the same plan give different references.
	 */
	public KeyedReference getKeyedRefForWfXmlPd(String planName, String version)
	{
		String tModelKey = "uuid:2e0a7200-8991-11d9-8457-a6f741887991";
		String keyName = "fujitsu:interstage:bpm:wfxml:pd:" + 
								 this.ibpmServerName + ":" + 
								 planName + ":" + 
								 version;
		String keyValue = keyName;
		return new KeyedReference( keyName , keyValue , tModelKey );
	}
	
	/**
	 * Keyed reference for the fixed registry service; it is server-specific but has no plan or
	 * version part.
	 */
	public KeyedReference getKeyedRefForWfXml()
	{
		String tModelKey = "uuid:2e0a7200-8991-11d9-8457-a6f741887991";
		String keyName = "fujitsu:interstage:bpm:wfxml:" + ibpmServerName + ":" + "registry";
		String keyValue = keyName;
		return new KeyedReference( keyName , keyValue , tModelKey );
	}
	
	public KeyedReference getKeyedRefForIbpmWs()
	{
		String tModelKey = "uuid:2e0a7200-8991-11d9-8457-a6f741887991";
		String keyName = "fujitsu:interstage:bpm:" + ibpmServerName + ":" + "ws";
		String keyValue = keyName;
		return new KeyedReference( keyName , keyValue , tModelKey );
	}
	
	/**
	 * Category reference used only by getAllPublishedPlansFromUDDI to limit the wildcard service
	 * search.
	 */
	public KeyedReference getBPMKeyedReference()
	{
		return new KeyedReference( "BPM Web Service", 
				"uuid:2e0a7200-8991-11d9-8457-a6f741887991", 
			"uuid:2dafcee0-8991-11d9-8457-f2038ed2fcd0");
	}
	
	/**
	 * Both stores must hold the plan. The && short-circuits, so WebDAV is not queried when the
	 * UDDI check fails; a null plan returns false without logging.
	 */
	public boolean isPlanPublishedInRepository(Plan plan) throws Exception
	{
		boolean result = false;
		if(plan == null)
		{
			return result;	
		}
		result = isPlanPublishedInUDDI(plan.getName(), plan.getVersion()) && 
		    		isPlanPublishedInWebDAV(plan.getName(), plan.getVersion());
		
		tr.log("isPlanPublishedInRepository(" + "'" + plan.getName() + "'" +result);
		
		return result;
	}

	public boolean isPlanPublishedInRepository(String planName, String version) throws Exception
	{
	    boolean result = false;
	    if(planName == null || planName.length() == 0)
	    {
	        return result;
	    }
	    result = (isPlanPublishedInUDDI(planName, version) && 
		        isPlanPublishedInWebDAV(planName, version));
	    
	    tr.log("isPlanPublishedInRepository(" + "'" + planName + "'" + " Version " + 
		        version + " Result : " + result);
	    return result;
	}

	public boolean isPlanPublishedInUDDI(String planName, String version) throws Exception 
	{
	    boolean result = isServiceExists(planName, version); 
	    tr.log("isPlanPublishedInUDDI(" + "'" + planName + "'" +
		        " Version : " + version + " Result : " + result);
	    return result;
	}


    /**
     * Requires the plan's folder to contain the .xpdl, .svg and .xml files, with names compared
     * without regard to case. Any version found in the .xml or .xpdl content must equal the given
     * version. Any exception, including a folder that cannot be listed, yields false, and the
     * resource is always closed.
     */
    public boolean isPlanPublishedInWebDAV(String planName, String version) throws Exception {
		tr.log("isPlanPublishedInWebDAV( ) " + planName + " Version " + version);
	
	    boolean result = true;
	    WebdavResource wRes = null;

	    boolean xpdlPublished = false;
	    String xpdlContents = null;

	    boolean metaDataPublished = false;
	    String metaDataContents = "";

	    boolean svgPublished = false;

	    try
	    {
	        wRes = getWebdavResource(getPlanMDFoldeURL(planName));			
	        if(wRes == null)
	        {
	            return false;
	        }
								
	        WebdavResource[] wResList = wRes.listWebdavResources();
	        if( wResList == null )
	        {
	            return false;
	        }			
			
	        for(int i = 0; i < wResList.length; i++)
	        {
	            if(wResList[i].getName().equalsIgnoreCase(planName + DOT_XPDL))
	            {
	                xpdlContents = wResList[i].getMethodDataAsString();
				xpdlPublished = true;
			        
	            }
	            if(wResList[i].getName().equalsIgnoreCase(planName + DOT_SVG))
	            {
	                svgPublished = true;
	            }
	            if(wResList[i].getName().equalsIgnoreCase(planName + DOT_XML))
	            {
	                metaDataContents = wResList[i].getMethodDataAsString();
	                metaDataPublished = true;
	            }			
	        }
	        	
	        String versionInServer = version;
	        String versionInMDR = "";
	        
	        // Reads the version from the summary XML with XPath; a mismatch fails at once. If no
	        // .xml file was found, the contents stay "" and this check is skipped, but the
	        // presence check below still fails.
	        if(metaDataContents != null && metaDataContents.length() > 0)
	        {
	            versionInMDR = XPATHUtils.getXpathValue(
				DOMUtils.convertStringToDocument(metaDataContents), 
				"/BpmSummary/Version/text()");

	        	if( ! ( versionInServer.equals(versionInMDR.trim()) ) )
				{
				    return false;
				}
	        }
	        if(xpdlContents != null && xpdlContents.length() > 0)
	        {
	            // Takes the text between "<Version>" and "</Version>"; 9 is the length of the
	            // opening tag. For example, "<Version> 2 </Version>" gives " 2 ", which is trimmed
	            // to "2". A missing tag makes substring throw, and the catch turns that into
	            // false.
	            versionInMDR = 
				xpdlContents.substring(xpdlContents.indexOf("<Version>") + 9, 
					xpdlContents.indexOf("</Version>"));

	            if( ! ( versionInServer.equals(versionInMDR.trim()) ) )
			{
		            xpdlPublished = false;
			}
	        }
	        if(! (metaDataPublished && xpdlPublished && svgPublished))
		{
			return false;
		}
	}
	catch(Exception e)
	{
		return false;
	}
	finally
	{
		closeWebdavResource(wRes);
	}
	
	return result;
    }
    
    /**
     * Chooses the keyed reference by name, without regard to case: the two fixed services get
     * their own references and any other name gets the per-plan, per-version one. A null plan name
     * throws, so callers check for null first.
     */
    public KeyedReference getKeyedReference(String planName, String version)
    {
        KeyedReference nameKR = null;
        if(planName.equalsIgnoreCase(IBPM_WS_SERVICE_NAME))
        {
            nameKR = getKeyedRefForIbpmWs();
        }
        else if(planName.equalsIgnoreCase(WFXML_SERVICE_NAME))
        {
            nameKR = getKeyedRefForWfXml();
        }
        else
        {
            nameKR = getKeyedRefForWfXmlPd(planName, version);
        }
        return nameKR;
    }

    /**
     * Close errors are ignored so that a failure here, called from finally blocks, cannot replace
     * an exception from the main work.
     */
    public void closeWebdavResource(WebdavResource wRes)
	{
		try
		{
			if (wRes != null)
			{
				wRes.close();
				wRes = null;
			}
		} catch (Exception e)
		{
			// we have nothing to do here
		}
	}
    
	/**
	 * Deletes every plan matched by the LIKE pattern 'MDPublishingTestPlan%', which covers the
	 * MDPublishingTestPlanSyncUp_ plans, and excludes entries whose field 1 is '4'. Only one batch
	 * is read, and a null batch means nothing to delete.
	 */
	private void cleanUp() throws Exception
	{
		WFObjectList wfObjectList = null;				
		wfObjectList =  WFObjectFactory.getWFObjectList(wfSession);		
		wfObjectList.addFilter(2,"LIKE" , "'MDPublishingTestPlan%'");		
		wfObjectList.addFilter(1,"!=" , "'4'");
		
		wfObjectList.openBatchedList(8);
				
		Object[] pList = wfObjectList.getNextBatch(2000);
		wfObjectList.closeList();

		if(pList == null) {return;}
		
		for(int i = 0; i < pList.length; i++)
		{
			wfSession.deletePlan(((Plan)pList[i]).getId());
		}
	}

}
