package com.belnonex.iflow.server.impl.serverimpl;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ForeignException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.TWFProcessInstance;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflow.utilities.MetaDataPublisher;
import com.belnonex.iflow.utilities.UDDIPublisher;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Vector;

public class UserAgentImpl implements UserAgent, Serializable {

	public static boolean traceAllInterfaceCalls = true;

	protected transient ServerEnvServices svcs;
	private String password;
	protected String userName;
	protected DebugLog dLog;

	public void syncUpWithRepository() throws RemoteException, ServerOperationFailed {
		AssertAdminUser("syncUpWithRepository ");

		DbConnection dbConn = null;
		String[] fieldList = new String[] {"processDefinitionId","label","state","majorVersion","minorVersion"};
		CriteriaStruct[] criteriaStruct = new CriteriaStruct[] {new CriteriaStruct("state", "=",  String.valueOf(1))};
		OrderByStruct[] order = new OrderByStruct[] { new OrderByStruct("processDefinitionId", true) };

		try {
			dbConn = svcs.dbAdapter.getConnection();
			IteratorSet iteratorSet = dbConn.getIteratorValues("ProcessDefinition", fieldList, -1L, -1, order, criteriaStruct);

			svcs.dbAdapter.releaseConnection(dbConn);
			dbConn = null;

			IteratorElement[] iteratorElements = new IteratorElement[iteratorSet.rows.length];
			ProcessDefinitionStruct[] pdsList = new ProcessDefinitionStruct[iteratorElements.length];
			for (int i=0;i<iteratorElements.length;i++)
			{
				iteratorElements[i] = new IteratorElement(iteratorSet.rows[i]);
				ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
				pds.processDefinitionId = Long.parseLong(iteratorElements[i].values[0].value);
				pds.label = iteratorElements[i].values[1].value;
				pds.state = Integer.parseInt(iteratorElements[i].values[2].value);
				pds.majorVersion = Integer.parseInt(iteratorElements[i].values[3].value);
				pds.minorVersion = Integer.parseInt(iteratorElements[i].values[4].value);
				pdsList[i] = pds;
			}
		    //get mdr path
		    String mdrPath = SystemEnvironment.vMetaDataRepositoryURL;
		    if (MetaDataPublisher.isMetaDataPublishingEnabled())
		    {
		    	MetaDataPublisher mdp = new MetaDataPublisher(this, userName, password);
		    	dbConn = svcs.dbAdapter.getConnection();
		    	for (int i=0;i<pdsList.length;i++)
		    	{
		    		//Check if the plan is published to MDR
		    		if (!mdp.isMetaDataPublished(pdsList[i]))
		    		{
		    			pdsList[i] = dbConn.getProcessDefinition(pdsList[i].processDefinitionId);
		    			mdp.publishMetaData(pdsList[i]);
		    			dLog.prn(2, "Performed MD repository Sync up for plan id :" + pdsList[i].processDefinitionId);
		    		}
		    	}

		    	svcs.dbAdapter.releaseConnection(dbConn);
		    	dbConn = null;

		    	//Get all published metadata
		    	String[] mdPlans = mdp.getAllPublishedPlanNames();
		    	for (int i=0;i < mdPlans.length;i++)
		    	{
		    		boolean unPublishPlan = true;
		    		//Check if the plan is published to MDR & is Active
		    		//If yes, skip, else get de-publish
		    		for (int j=0;j<pdsList.length;j++)
		    		{
		    			if (mdPlans[i].equalsIgnoreCase(pdsList[j].label))
		    			{
		    				unPublishPlan = false;
		    				break;
		    			}
		    		}
		    		if (unPublishPlan)
		    		{
		    			boolean getPlanIdFromName = true;
		    			if (getPlanIdFromName)
		    			{
		    				if (unPublishPlan)
		    				{
		    					String planToUnpublish = mdPlans[i];
		    					mdp.unPublishMetaData(planToUnpublish);
		    				}
		    			}
		    		}

		    	}
		    }
		    //Get Plans from UDDI
		    if (UDDIPublisher.isUDDIPublishingEnabled())
		    {
		        String uddiUser = userName;
		        if (BaseSystemEnvironment.vUddiPublisherUserName.length() > 0)
		        {
		        	uddiUser = BaseSystemEnvironment.vUddiPublisherUserName;
		        }

		    	//Publish the CL-WebServices WSDL
				String bpmCLWsWsdlURL = UDDIPublisher.getCLWebservicesWsdlURL(SystemEnvironment.vTWFServerEMailBaseURL);
				publishWSDL(bpmCLWsWsdlURL);
				//Publish the BPM-xmlReg WSDL
				StringBuffer buffer = new StringBuffer();
				String wfXmlRegWsdlURL = buffer.append(UDDIPublisher.getEmailBaseURL(SystemEnvironment.vTWFServerEMailBaseURL)).append("ServReg.jsp?wsdl&u=").append(userName).append("&p=").append(password).toString();
				publishWSDL(wfXmlRegWsdlURL);

		    	for (int i=0;i<pdsList.length;i++)
		    	{
		    		UDDIPublisher uddip = new UDDIPublisher(pdsList[i], userName, password);
		    		String wsdlURL = uddip.getPdWsdlURL(SystemEnvironment.vTWFServerEMailBaseURL, pdsList[i].label, pdsList[i].processDefinitionId, pdsList[i].majorVersion+"." +pdsList[i].minorVersion);
		    		try
		    		{
			    		if (!uddip.isWSDLPublished(wsdlURL))
			    		{
			                uddip.publishWSDL(wsdlURL);
			    			dLog.prn(2, "Performed UDDI Sync up for plan id :" + pdsList[i].processDefinitionId);
			    		}
		    		}
		    		catch (Exception e)
		    		{
			    		dLog.prn(0, "Error while Performing UDDI Sync up for plan id :" + pdsList[i].processDefinitionId + " : " + e.getMessage());
			    		ServerOperationFailed sof = new ServerOperationFailed(22103, e);
						sof.setParam(0, wsdlURL);
						sof.setParam(1, pdsList[i].label);
						sof.setParam(2, uddiUser);
						throw sof;
		    		}
		    	}
		    	UDDIPublisher uddip = new UDDIPublisher(userName, password);
				String[][] planDtls = uddip.getAllBPMServices();
				for (int i=0;i<planDtls.length;i++)
				{
					String pName = planDtls[i][0];
					String pVersion = planDtls[i][1];

					boolean unPublishPlan = true;
					//Check if the plan is published to UDDI & is Active
					//If yes, skip, else get de-publish
					for (int j=0;j<pdsList.length;j++)
					{
						if (pName.equalsIgnoreCase(pdsList[j].label) && (pVersion.equals(pdsList[j].majorVersion + "." + pdsList[j].minorVersion)))
						{
							unPublishPlan = false;
							break;
						}
					}
					if (unPublishPlan)
					{
						try
						{
							uddip.unPublishPlanFromUDDI(pName, pVersion);
						}
						catch (Exception e)
						{
							ServerOperationFailed sof = new ServerOperationFailed(22104, e);
							sof.setParam(0, "NON WSDL");
							sof.setParam(1, pName);
							sof.setParam(2, uddiUser);
							dLog.prn(0, "unPublishWSDL: " + sof.getMessage());
							throw sof;
						}
					}
				}
		    }
		}
	    catch(Exception e)
	    {
	    	dLog.prnEx(e, "syncUpWithRepository");
			ForeignException fe=new ForeignException(e.getClass().getName(), -1, e.getMessage(),	null);
			fe.setStackTrace(e.getStackTrace());
	    	ServerOperationFailed sof = new ServerOperationFailed(22105, fe);
	    	dLog.prn(0, "syncUpWithRepository: " + sof.getMessage());
	    	throw sof;
	    }
	    finally
	    {
	    	try
	    	{
		    	if (dbConn != null)
		    	{
		    		this.svcs.dbAdapter.releaseConnection(dbConn);
		    		dbConn = null;
		    	}
	    	}
	    	catch (DbOperationFailed ex)
	    	{
	    		dLog.prn(1, "Unable to release connection : "+"syncUpWithRepository" +": " + ex);
	    	}
	    }
	}
	
	public long[] getActiveProcessInstancesForProcDef(long planId) throws RemoteException, ServerOperationFailed {
	    DbConnection dbConn = null;
	    try {
	      dbConn = this.svcs.dbAdapter.getConnection();
	      int[] processStates = {7};
	      return dbConn.getProcInstIdsForProcDef(planId, processStates);
	    	
	    } catch (Exception e) {
	        ServerOperationFailed sof = null;
	        if( e instanceof ServerOperationFailed)
	        {
	        	sof = (ServerOperationFailed) e; 
	        }
	        else
	        {
		        sof = new ServerOperationFailed(18808,"ProcessDef:"+planId);
	        }
	        throw sof;

	    } finally {
	      try {
	        if (dbConn != null) {
	          this.svcs.dbAdapter.releaseConnection(dbConn);
	          dbConn = null;
	        }
	      } catch (DbOperationFailed ex) {
	        ServerOperationFailed sof = new ServerOperationFailed(18808, ex);
	        dLog.prn(0, "getActiveProcessInstancesForProcDef: " + sof);
	        throw sof;
	      }
	    }
	    
	}

	public long[] getAllProcessDefinitionIds() throws RemoteException, ServerOperationFailed {
		DbConnection dbConn = null;
	    long[] ids = null;
	    Vector<Long> procDefinitionVector = new Vector<Long>();
	    try {
	      dbConn = this.svcs.dbAdapter.getConnection();
	      return dbConn.getAllProcessDefinitionIds();	      
	    } catch (Exception e) {
	        ServerOperationFailed sof = null;
	        if( e instanceof ServerOperationFailed)
	        {
	        	sof = (ServerOperationFailed) e; 
	        }
	        else
	        {
		        sof = new ServerOperationFailed(18814,"getAllProcessDefinitionIds");
	        }
	        throw sof;
	      
	    } finally {
	      try {
	        if (dbConn != null) {
	          this.svcs.dbAdapter.releaseConnection(dbConn);
	          dbConn = null;
	        }
	      } catch (DbOperationFailed ex) {
	        ServerOperationFailed sof = new ServerOperationFailed(18814, ex);
	        dLog.prn(0, "getAllProcessDefinitionIds: " + sof);
	        throw sof; 
	      }
	    }
	}

	public String refreshWIforProcess(long piId, String role, boolean ignoreActivityWithRoleScript, String clientContext) 
	throws RemoteException, ServerOperationFailed 
	{
	    if (traceAllInterfaceCalls) dLog.prn(-1,"piRefreshWorkItems("+piId+")");
		TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, clientContext);
		return procInst.refreshWIforProcess(role, ignoreActivityWithRoleScript, clientContext);
	}
	
    private void closeDbConnection(DbConnection dbConn) throws ServerOperationFailed
    {
        try
        {
            if (dbConn != null)
            {
                this.svcs.dbAdapter.releaseConnection(dbConn);
                dbConn = null;
            }
        } catch (Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(
                    14715, ex);
            dLog.prn(0, "deleteProcessDefinition: " + sof);
            throw sof;
        }

    }
    public void deleteSearch(String userId,String queryName,String queryType) throws ServerOperationFailed
    {
        DbConnection dbConn = null;

        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            dbConn.deleteSearch(userId,queryName,queryType);

        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(18330, e);
          dLog.prn(0, "deleteSearch: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }    }

    public SearchStruct getSearch(String userId,String queryName,String queryType) throws ServerOperationFailed
    {
        DbConnection dbConn = null;
        SearchStruct queryObject = null;

        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            queryObject=dbConn.getSearch(userId,queryName,queryType);
            return queryObject;

        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(18333, e);
          dLog.prn(0, "getSearch: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }    }

    public void createSearch(SearchStruct sStruct) throws ServerOperationFailed
    {
        DbConnection dbConn = null;

        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            dbConn.createSearch(sStruct);

        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(18331, e);
          dLog.prn(0, "createSearch: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }    }

    public void updateSearch(SearchStruct sStruct) throws ServerOperationFailed
    {
        DbConnection dbConn = null;

        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            dbConn.updateSearch(sStruct);
        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(18332, e);
          dLog.prn(0, "updateSearch: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }
    }
    public SearchStruct[] getAllSearchs(String userId,String queryType) throws ServerOperationFailed
    {
        DbConnection dbConn = null;
        SearchStruct[] queryArray=null;
        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            queryArray=dbConn.getAllSearchs(userId,queryType);
            return queryArray;
        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(18334, e);
          dLog.prn(0, "getAllSearchs: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }    }

    public SearchStruct getDefaultSearchQuery(String userId,String queryType) throws ServerOperationFailed
    {
        DbConnection dbConn = null;
        SearchStruct search=null;
        try
        {
            dbConn = this.svcs.dbAdapter.getConnection();
            search=dbConn.getDefaultSearchQuery(userId,queryType);
            return search;
        } catch (Exception e)
        {
          ServerOperationFailed sof = new ServerOperationFailed(18333, e);
          dLog.prn(0, "getAllSearchs: " + sof);
          throw sof;
        } finally
        {
            closeDbConnection(dbConn);
            dbConn = null;
        }    }

    private void checkMaxEvents(String methodName) throws ServerOperationFailed {
        DbConnection dbConn = null;
        try {
          dbConn = this.svcs.dbAdapter.getConnection();
          // state 0: unhandled events
          int[] states = {0};
          int unhandledEvents = dbConn.getHistoryCount(states);
          if (SystemEnvironment.vServerMaxUnhandledEvents < unhandledEvents) {
            ServerOperationFailed sof = new ServerOperationFailed(10243);
            sof.setParam(0,unhandledEvents);
            sof.setParam(1,SystemEnvironment.vServerMaxUnhandledEvents);
            sof.setParam(2,methodName);
            dLog.prn(1, "checkMaxEvents: " + sof);
            throw sof;
          }
        }
        catch (Exception dbEx)
        {
            throw new ServerOperationFailed(dbEx);
        }
        finally {
            closeDbConnection(dbConn);
            dbConn = null;
        }
    }
	  
}
