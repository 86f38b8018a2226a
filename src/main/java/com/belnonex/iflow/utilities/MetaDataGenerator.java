package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.URLEncoder;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to generate the Bpm Metadata document of a process definition.
 *
 */
public class MetaDataGenerator {

    private static DebugLog dLog = new DebugLog("MetaDataGenerator");

    /**
     * @param pds - contains the process definition data
     * @param envProp - contains the "DatePublished" and "Location" properties
     * @return returns the metadata as an XML Document
     * @throws Exception
     */
    public static Document getMetaData(ProcessDefinitionStruct pds, Properties envProp) throws Exception {

        if (envProp == null)
            envProp = new Properties();

        //Create Document Object
        //root Element = BpmSummary
        Document doc = DOMUtils.createDocument("BpmSummary");

        //All elements are created nested within rootEle
        Element root = doc.getDocumentElement();

        //Set Name
        DOMUtils.createChildElement(doc, root, "Name", pds.label);

        // Set Key
        String serverName = SystemEnvironment.vTWFServerName;
        // The key is server name and label joined by "@", for example "srv1@Order".
        DOMUtils.createChildElement(doc, root, "Key", serverName + "@" + pds.label );

        // Set Server name
        DOMUtils.createChildElement(doc, root, "ServerName", serverName);

        // Set Id
        DOMUtils.createChildElement(doc, root, "Id", Long.toString(pds.processDefinitionId));

        // Set Description
        DOMUtils.createChildElement(doc, root, "Description", pds.description);

        //Set Date

        DOMUtils.createChildElement(doc, root, "DateCreated", formatDate((pds.creationTime)));
        // DatePublished must be present and hold epoch milliseconds. A missing or non-numeric
        // value makes parseLong throw NumberFormatException, even when envProp was replaced by an
        // empty Properties above.
        String dtPublsh = envProp.getProperty("DatePublished");
        dtPublsh = formatDate(Long.parseLong(dtPublsh));
        DOMUtils.createChildElement(doc, root, "DatePublished", dtPublsh);

        // Set Version
        DOMUtils.createChildElement(doc, root, "Version", pds.majorVersion + "." + pds.minorVersion);

        // Set Owner
        DOMUtils.createChildElement(doc, root, "Owner", pds.owner);

        // Set FactoryUrl
        String factoryUrl = SystemEnvironment.vTWFServerEMailBaseURL + "ProcDef.jsp?planName="+URLEncoder.encode(pds.label,"UTF-8")+"&ver=" + pds.majorVersion + "." + pds.minorVersion;
        dLog.prn(DebugLog.INF, "FactoryUrl=" + factoryUrl);
        DOMUtils.createChildElement(doc, root, "FactoryUrl", factoryUrl);

        // Set Location

        String lcln = envProp.getProperty("Location");
        // A missing Location still yields an empty Location element rather than no element.
        if (lcln == null)
            lcln = "";
        DOMUtils.createChildElement(doc, root, "Location", lcln);

        // Set Xpdl
        String xpdlName = pds.label + ".xpdl";
        // The file names come from the label alone, for example "Order.xpdl" and "Order.svg".
        String svgName = pds.label + ".svg";
        DOMUtils.createChildElement(doc, root, "Xpdl", xpdlName );
        DOMUtils.createChildElement(doc, root, "Svg", svgName );

        // Set WSDL
        dLog.prn(DebugLog.INF, "WSDL Url=" + factoryUrl + "&wsdl");
        // The WSDL address is the factory URL with "&wsdl" appended, so it always carries the same
        // planName and ver.
        DOMUtils.createChildElement(doc, root, "Wsdl", factoryUrl + "&wsdl");


        // Set InstanceInfo
        String InstanceInfoUrl = SystemEnvironment.vTWFServerEMailBaseURL + "PlanSummary.jsp?planId=" + pds.processDefinitionId;
        DOMUtils.createChildElement(doc, root, "InstanceInfo", InstanceInfoUrl);


        // AssetsUsed and its three child lists are always written, even when no activity
        // contributes to them.
        Element assetsUsedEle = DOMUtils.createChildElement(doc, root, "AssetsUsed");
        // Code to handle WebServices
        Element webServicesEle = DOMUtils.createChildElement(doc, assetsUsedEle, "WebServices");
        for(int i=0;i<pds.activityDefinitions.length;i++) {
            ActivityDefinitionStruct ads = pds.activityDefinitions[i];

            // Look for the WebServices signatures in the initJavaActionSet of process and set its details
            if(ads.activityTypeId == 0) {
                setWebServices(doc, webServicesEle, ads, pds.initJavaActionSet, "InitAction");

                // Look for the WebServices signatures in the processOwnerJavaActionSet of process and set its details
                setWebServices(doc, webServicesEle, ads, pds.processOwnerJavaActionSet, "ProcessOwnerAction");

            }

            // Look for the WebServices signatures in the commitJavaActionSet of process and set its details
            if(ads.activityTypeId == 1) {
                setWebServices(doc, webServicesEle, ads, pds.commitJavaActionSet, "CommitAction");
            }

            // Look for the WebServices signatures in the body, role and epilogue JavaActionSets of activity and set its details

            else {

                setWebServices(doc, webServicesEle, ads, ads.bodyJavaActionSet, "PrologueAction");

                setWebServices(doc, webServicesEle, ads, ads.roleJavaActionSet, "RoleAction");

                setWebServices(doc, webServicesEle, ads, ads.epilogueJavaActionSet, "EpilogueAction");
            }
        }

        // Code to handle Subprocess
        Element subprocessesEle = DOMUtils.createChildElement(doc, assetsUsedEle, "Subprocesses");
        for(int i=0;i<pds.activityDefinitions.length;i++) {
            ActivityDefinitionStruct ads = pds.activityDefinitions[i];
            // 7, 9 - SubProcess Activity
            if(ads.activityTypeId == 7 || ads.activityTypeId == 9) {
                setSubProcess(doc, subprocessesEle, ads);
            }
        }

        // Code to handle RemoteSubprocess
        Element remoteSubprocessesEle = DOMUtils.createChildElement(doc, assetsUsedEle, "RemoteSubprocesses");

        for(int i=0;i<pds.activityDefinitions.length;i++) {
            ActivityDefinitionStruct ads = pds.activityDefinitions[i];
            // 11 - Remote SubProcess Activity
            if(ads.activityTypeId == 11) {
                setRemoteSubProcess(doc, remoteSubprocessesEle, ads);
            }
        }

        //Log the xml string
        dLog.prn(DebugLog.INF, "Metadata Document = ",doc);

        return doc;
    }

    private static String getServerOption(String optionName)
        throws Exception {

        return new String();
    }


    /**
     * This method sets all the WebServices of an Activity Definition in the Document
     * @param doc contains the complete XML Document
     * @param webServicesEle contains the WebServices root Element of the XML Document
     * @param ads is the ActivityDefinitionStruct of the TW DbAdapater
     * @param actionXml contains the String of the javaActionSet in XML Format
     * @param actionType is the type of action written into the Step element
     * @throws Exception
     */
    private static void setWebServices(Document doc, Element webServicesEle, ActivityDefinitionStruct ads, String actionXml, String actionType) throws Exception {

        // Set all the WebServices defined in the Java Action Set in the Document
        if(actionXml != null && actionXml.length() >0) {
            JavaActionSet actionSet = (JavaActionSet)JavaActionSet.convertFromXML(actionXml);
            JavaAction[] jas = actionSet.getJavaActionsArray();
            for(int i=0;i<jas.length;i++) {

                JavaAction actn = jas[i];
                // Matching is by prefix, so any method whose name begins with invokeWebService is
                // treated as a web service call.
                if(actn.getMethodName().startsWith("invokeWebService")) {
                    // Output webservice info nested within current activity
                    String wsActionName = actn.getActionName();
                    // The argument list is read by position as wsdl, service, port and operation.
                    // An invokeWebService action with fewer than four arguments throws
                    // ArrayIndexOutOfBoundsException and aborts the whole document.
                    String[] list = Utils.getParametersList(actn.getArgumentsUDANames());
                    String wsWsdl = JSConversions.unquote4JS(list[0]);
                    String wsService = JSConversions.unquote4JS(list[1]);
                    String wsPort = JSConversions.unquote4JS(list[2]);
                    String wsOprtn = JSConversions.unquote4JS(list[3]);

                    // Set all the details of Webservice in the webSercEle
                    Element webSercEle = DOMUtils.createChildElement(doc, webServicesEle, "WebService");
                    DOMUtils.createChildElement(doc, webSercEle, "Name", actn.getActionName());
                    DOMUtils.createChildElement(doc, webSercEle, "Wsdl", wsWsdl);
                    DOMUtils.createChildElement(doc, webSercEle, "Service", wsService);
                    DOMUtils.createChildElement(doc, webSercEle, "Port", wsPort);
                    DOMUtils.createChildElement(doc, webSercEle, "Operation", wsOprtn);
                    // Publisher is always written empty.
                    DOMUtils.createChildElement(doc, webSercEle, "Publisher", "");

                    // Set in the Step element the Actual Step ActivityLabel and then the type of Action
                    DOMUtils.createChildElement(doc, webSercEle, "Step", ads.label+":"+actionType);
                }
            }

        }
    }

    /**
     * This method sets all the Subprocess of an Activity Definition in the Document
     * @param doc contains the complete XML Document
     * @param subprocessesEle contains the Subprocesses root Element of the XML Document
     * @param ads is the ActivityDefinitionStruct of the TW DbAdapater
     * @throws Exception
     */
    private static void setSubProcess(Document doc, Element subprocessesEle, ActivityDefinitionStruct ads) throws Exception {
        // This repeats the caller's filter, so any other activity type adds no element.
        if(ads.activityTypeId == 7 || ads.activityTypeId == 9) {
			String subProcessName = ads.subProcessDefinitionName;
			
            Element subPrEle = DOMUtils.createChildElement(doc, subprocessesEle, "Subprocess");
            DOMUtils.createChildElement(doc, subPrEle, "Name", ads.subProcessDefinitionName );
            String serverName = SystemEnvironment.vTWFServerName;
            DOMUtils.createChildElement(doc, subPrEle, "Key", serverName + "@" + subProcessName );
            // Unlike the process FactoryUrl, this one has no ver parameter.
            String factoryUrl = SystemEnvironment.vTWFServerEMailBaseURL + "ProcDef.jsp?planName="+URLEncoder.encode(subProcessName,"UTF-8");
            DOMUtils.createChildElement(doc, subPrEle, "FactoryUrl", factoryUrl);
            DOMUtils.createChildElement(doc, subPrEle, "Step", ads.label );
        }
    }


    /**
     * This method sets all the RemoteSubprocess of an Activity Definition in the Document
     * @param doc contains the complete XML Document
     * @param remoteSubprocessesEle contains the RemoteSubprocesses root Element of the XML Document
     * @param ads is the ActivityDefinitionStruct of the TW DbAdapater
     * @throws Exception
     */
    private static void setRemoteSubProcess(Document doc, Element remoteSubprocessesEle, ActivityDefinitionStruct ads) throws Exception {
        // This repeats the caller's filter, so any other activity type adds no element.
        if(ads.activityTypeId == 11) {

            Element rmPrEle = DOMUtils.createChildElement(doc, remoteSubprocessesEle, "RemoteSubprocess");


            DOMUtils.createChildElement(doc, rmPrEle, "Name", ads.subProcessDefinitionName );
            String factoryUrl = ads.subProcessDefinitionURI;
            if (factoryUrl.startsWith("asap:") || factoryUrl.startsWith("swap:"))
            		factoryUrl = factoryUrl.substring(5);

            DOMUtils.createChildElement(doc, rmPrEle, "FactoryUrl", factoryUrl );
            DOMUtils.createChildElement(doc, rmPrEle, "Step", ads.label );
        }

    }
    
    /**
     * Convert the document to a String containing xml data
     * @param doc the Document to format
     * @return xml format of the document in a string
     * @throws Exception
     */
    public static String convertToXML(Document doc) throws Exception {
        return(DOMUtils.convertDomToString(doc));
    }
    
    /**
     * A new formatter is built on every call because SimpleDateFormat is not thread-safe and this
     * method is static. The output carries no zone suffix even though it is GMT. For example, 0
     * gives "1970-01-01T00:00:00".
     */
    private static String formatDate(long dtTime) {
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    	return formatter.format(new Date(dtTime));
    }
    
    
}
