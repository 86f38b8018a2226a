package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.URLEncoder;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.binding.AccessPoint;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.InstanceDetails;
import org.uddi4j.datatype.binding.InstanceParms;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BindingDetail;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelInfos;
import org.uddi4j.response.TModelList;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.IdentifierBag;
import org.uddi4j.util.KeyedReference;

/**
 *  This class handles publishing and un-publishing plans in
 *  UDDI registries
 */

public class UDDIPublisher implements Serializable {

    public final static int IBPM_CLI_WSDL = 0;
    public final static int IBPM_WFXML_REGISTRY_WSDL = 1;
    public final static int IBPM_WFXML_PD_WSDL = 2;

    private static DebugLog dLog  = new DebugLog("UDDIPublisher");

    //BPM and UDDI registry credentials etc.
    private String bpmUserName = "";
    private String bpmPassword = "";
	private String uddiUserName = "";
    private String uddiPassword = "";
    private String inquiryUrl = "";
    private String publishUrl = "";
    private UDDIProxy uddiProxy;
    private AuthToken authToken;
    //Base wsdl url used for all publishing
    private String wsdlUrl = "";
    private int wsdlType = -1;
    //definition representing the wsdl url
    private Definition def = null;
    //If the wsdl is a PD Specific wsdl then the definition details
    //are populated in pds
    private ProcessDefinitionStruct pds;

    private String businessEntityName = null;

    //UDDI specific static data

    //WSDL type key
    private static final String WSDL_TYPE_TMODELKEY = "uuid:6e090afa-33e5-36eb-81b7-1ca18373f457";
    private static final String WSDL_TYPE_KEYNAME = "WSDL type";

    //Namespace(targetNamespace)
    private static final String NAMESPACE_TMODELKEY = "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824";
    private static final String PORTTYPE_NAMESPACE_KEYNAME = "portType namespace";
    private static final String BINDING_NAMESPACE_KEYNAME = "binding namespace";
    private static final String SERVICE_NAMESPACE_KEYNAME = "service namespace";

    //portType reference tModel key
    private static final String PORTTYPE_REFERENCE_TMODELKEY = "uuid:082b0851-25d8-303c-b332-f24a6d53e38e";
    private static final String PORTTYPE_REFERENCE_KEYNAME = "portType reference";

    //uddi types tModel key
    private static final String UDDI_TYPES_TMODELKEY = "uuid:c1acf26d-9672-4404-9d70-39b756e62ab4";
    private static final String UDDI_TYPES_KEYNAME = "uddi-org:types";

    //Protocol Categorization tModel key
    private static final String PROTOCOL_CATEGORIZATION_TMODELKEY = "uuid:4dc74177-7806-34d9-aecd-33c57dc3a865";
    private static final String PROTOCOL_CATEGORIZATION_KEYNAME = "protocol";
    private static final String SOAP_PROTOCOL_TMODELKEY = "uuid:4dc74177-7806-34d9-aecd-33c57dc3a865";
    private static final String SOAP_PROTOCOL_KEYNAME = "SOAP protocol";
    private static final String SOAP_PROTOCOL_KEYVALUE = "uuid:aa254698-93de-3870-8df3-a5c075d64a0e";

    //Transport Categorization tModel key
    private static final String TRANSPORT_CATEGORIZATION_TMODELKEY = "uuid:e5c43936-86e4-37bf-8196-1d04b35c0099";
    private static final String TRANSPORT_CATEGORIZATION_KEYNAME = "transport";
    private static final String HTTP_TRANSPORT_TMODELKEY = "uuid:e5c43936-86e4-37bf-8196-1d04b35c0099";
    private static final String HTTP_TRANSPORT_KEYNAME = "HTTP transport";
    private static final String HTTP_TRANSPORT_KEYVALUE = "uuid:68DE9E80-AD09-469D-8A37-088422BFBC36";

    //service local name tModel key
    private static final String SERVICE_LOCAL_NAME_TMODELKEY = "uuid:2ec65201-9109-3919-9bec-c9dbefcaccf6";
    private static final String SERVICE_LOCAL_NAME_KEYNAME = "service local name";

    //IBPM tModel key
    private static final String IBPM_TMODEL_KEY = "uuid:2e0a7200-8991-11d9-8457-a6f741887991";

    /**
     *  Constructor without plan specific details
     *  @param userId 
     *  @param pwd
     */
    public UDDIPublisher(String userId, String pwd)
	throws Exception {
	this ( null, userId, pwd);
    }

    /**
     * Constructor to use for publishing Plan Specifc wsdls
     * @param pds
     * @param userId 
     * @param pwd
     */
    public UDDIPublisher(ProcessDefinitionStruct pds, String userId, String pwd)
	throws Exception {

	dLog.prn(DebugLog.INF,"UDDIPublisher");
	//Check if any special publisher userId password is set.
	if ( BaseSystemEnvironment.vUddiPublisherUserName.length() > 0) {
		uddiUserName = BaseSystemEnvironment.vUddiPublisherUserName;
		uddiPassword = BaseSystemEnvironment.vUddiPublisherPassword;
	} else {
		uddiUserName = userId;
		uddiPassword = pwd;
	}
	bpmUserName = userId;
	bpmPassword = pwd;

	publishUrl = BaseSystemEnvironment.vUddiPublishURL;
	inquiryUrl = BaseSystemEnvironment.vUddiInquiryURL;
	int idx = inquiryUrl.indexOf(",");
	if( idx != -1){
	    inquiryUrl = inquiryUrl.substring(0,idx);
	}

	businessEntityName = BaseSystemEnvironment.vUddiBusinessName;

	//Pd Specific Information
	this.pds = pds;

	uddiProxy = new UDDIProxy();

	uddiProxy.setInquiryURL(inquiryUrl);
	uddiProxy.setPublishURL(publishUrl);

	authToken = uddiProxy.get_authToken(uddiUserName, uddiPassword);
    }

    /**
     *  Hides the value of the password parameter of a url before it is logged
     *  @param url
     *  @return url without the password value
     */
    private static String maskCredentials(String url) {
	if( url == null) {
	    return null;
	}
	return url.replaceAll("([?&]p=)[^&]*", "$1***");
    }

    /**
     *  Retrieve the Definition object
     *  @param url wsdl url
     */
    private void parseWSDL(String url)
	throws Exception {

	dLog.prn(DebugLog.INF,"parseWSDL : " + maskCredentials(url) );

	WSDLFactory wsdlFactory = WSDLFactory.newInstance();

	WSDLReader reader = wsdlFactory.newWSDLReader();

	//Give null as first argument which will be ignored
	//since the second argument take precedence 
	def = reader.readWSDL(null, url);

	if( def == null) {
	    throw new Exception ( "Unable to find the WSDL definition in the wsdl : " + wsdlUrl );
	}
    }

    /**
     *  Parsing the definition to find the service and publishing
     *  the Service
     */
    private void publishService()
	throws Exception {

	dLog.prn(DebugLog.INF,"publishService()");

	Map map = def.getServices();
	if( map == null) {
	    return;
	}

	BusinessInfo businesssInfo = getBusinessInfo(businessEntityName);
	if( businesssInfo == null) {
	    throw new Exception ( "Unable to find the Business Entity " + businessEntityName );
	}
	
        Iterator valueIterator = map.keySet().iterator();
        while(valueIterator.hasNext()) {
            QName name = (QName)valueIterator.next();
            Service service = (Service)map.get(name);

	    dLog.prn(DebugLog.INF,"Found service : " +  service.getQName().getLocalPart());
		
	    BusinessService businessService = new BusinessService();
            Name sName = new Name(service.getQName().getLocalPart());
	    businessService.setDefaultName(sName);
	    businessService.setServiceKey("");

            Vector descriptions = new Vector();
	    Description description = new Description();

	    String defaultDesc = "";
	    if( service.getDocumentationElement() != null) {
		defaultDesc = DOMUtils.textValueOf(service.getDocumentationElement(), true);
	    }
	    if ( defaultDesc == null || defaultDesc.trim().length() == 0) {
		defaultDesc = "Interstage Business Process Manager generated webservice.";
	    }
	    description.setText(defaultDesc);
	    description.setLang("en-US");
	    descriptions.add(description);
	    businessService.setDescriptionVector(descriptions);

	    //Specify the business entity to which this businessService is bound
	    businessService.setBusinessKey(businesssInfo.getBusinessKey());

            CategoryBag categoryBag = new CategoryBag();
	    KeyedReference nameKR = getKeyedReference();
	    if ( nameKR != null) {
		categoryBag.add(nameKR);
	    }

	    //WSDL type / service categoryBag keyedReference
	    KeyedReference wsdlEntityTypeKR = new KeyedReference(WSDL_TYPE_KEYNAME,"service",WSDL_TYPE_TMODELKEY);
	    categoryBag.add(wsdlEntityTypeKR);
	    
	    //passing namespace
	    String namespaceName = def.getTargetNamespace();
	    if( namespaceName != null && namespaceName.length() > 0) {
	        KeyedReference xmlNamespaceKR = new KeyedReference(SERVICE_NAMESPACE_KEYNAME ,namespaceName,NAMESPACE_TMODELKEY);
	        categoryBag.add(xmlNamespaceKR);
	    }
	    
	    //service local name categoryBag keyedReference
	    KeyedReference xmlLocalNameKR = new KeyedReference(SERVICE_LOCAL_NAME_KEYNAME ,service.getQName().getLocalPart(),SERVICE_LOCAL_NAME_TMODELKEY);
	    categoryBag.add(xmlLocalNameKR);
	    
	    KeyedReference spTypeKR = getBPMKeyedReference();
	    categoryBag.add(spTypeKR);
            businessService.setCategoryBag(categoryBag);

	    BindingTemplates bindingTemplates = new BindingTemplates();
	    businessService.setBindingTemplates(bindingTemplates);
            
	    // Create a vector to hold the different BusinessService
            // structures so we can follow the UDDI format.
            Vector services = new Vector();
            services.add(businessService);

	    //Save the service
	    ServiceDetail serviceDetail = uddiProxy.save_service(
		authToken.getAuthInfoString(),
		services);

	    services = serviceDetail.getBusinessServiceVector();
            BusinessService bs = (BusinessService)services.elementAt(0);

	    String serviceKey = bs.getServiceKey();

	    //publish the binding template
	    publishBindingTemplate(service, serviceKey);

	}
    }

    /**
     *  Parsing the definition to find the binding
     *  definition and publishing them
     */
    private void publishBindingTemplate(Service service, String serviceKeyRef) 
	throws Exception {

	dLog.prn(DebugLog.INF,"publishBindingTemplate()");

	Map map = service.getPorts();
	if( map == null) {
	    return;
	}

	Iterator valueIterator = map.keySet().iterator();
        while(valueIterator.hasNext()) {
            String name = (String)valueIterator.next();
            Port port = (Port)map.get(name);

	    dLog.prn(DebugLog.INF,"Found Port : " + port.getName());

            BindingTemplate bindingTemplate = new BindingTemplate();
            bindingTemplate.setServiceKey(serviceKeyRef);

	    if( port.getDocumentationElement() != null) {
                bindingTemplate.setDefaultDescriptionString(
                    DOMUtils.textValueOf(port.getDocumentationElement(), true));
	    }

	    //Take the access point from the SOAP address of the port
	    ExtensibilityElement extEle = (ExtensibilityElement) port.getExtensibilityElements().get(0);
	    AccessPoint accessPoint = new AccessPoint(((SOAPAddress)extEle).getLocationURI(),"http"); 

	    bindingTemplate.setAccessPoint(accessPoint);

	    TModelInstanceDetails tModelInstanceDetails = new TModelInstanceDetails();

	    String portTypeRef = publishPortTypeTModel ( port.getBinding().getPortType());

	    TModelInstanceInfo tModelInstanceInfo = new TModelInstanceInfo(portTypeRef);

	    tModelInstanceInfo.setDefaultDescriptionString("WSDL portType");
	        tModelInstanceDetails.add(tModelInstanceInfo);

	    String bindingRef = publishBindingTModel ( port.getBinding(), portTypeRef );

            tModelInstanceInfo = new TModelInstanceInfo(bindingRef);
		tModelInstanceInfo.setDefaultDescriptionString("WSDL binding");

		    InstanceDetails instanceDetails = new InstanceDetails();
	
		    //Create and then add InstanceParms element.  Since we're
		    //providing the raw logical id, we use InstanceParms, vs xml
		    //fragment.
		    InstanceParms instanceParms = new InstanceParms(port.getName());
		    instanceDetails.setInstanceParms(instanceParms);
	
		    //Set InstanceDetails within TModelInstanceInfo so that
		    //it gets marshalled properly when this bindingTemplate is
		    //published.
		    tModelInstanceInfo.setInstanceDetails(instanceDetails);

		    OverviewDoc overviewDoc = new OverviewDoc();
		    overviewDoc.setOverviewURL(wsdlUrl);
		    instanceDetails.setOverviewDoc(overviewDoc);

	        tModelInstanceDetails.add(tModelInstanceInfo);

	    bindingTemplate.setTModelInstanceDetails(tModelInstanceDetails);

	    //Save the bindingTemplate
	    Vector bindingTemplates = new Vector();
	    bindingTemplates.add(bindingTemplate);

	    BindingDetail bindingDetail = uddiProxy.save_binding(
		authToken.getAuthInfoString(),
		bindingTemplates);

	    bindingTemplates = bindingDetail.getBindingTemplateVector();
            bindingTemplate = (BindingTemplate) bindingTemplates.elementAt(0);

	    String bindingKey = bindingTemplate.getBindingKey();
	}
    }

    /**
     * 
     * Publishes TModel which represents the WSDL binding
     * @return the key of the published TModel
     */
    private String publishBindingTModel ( Binding binding, String portTypeRef ) 
	throws Exception {

	dLog.prn(DebugLog.INF,"publishBindingTModel()");

	if( binding == null) {
	    return null;
	}

	TModel tModel = new TModel(); 

	tModel.setTModelKey("");

	tModel.setName(binding.getQName().getLocalPart());
	if( binding.getDocumentationElement() != null) {
	    tModel.setDefaultDescriptionString(
		DOMUtils.textValueOf(binding.getDocumentationElement(), true));
	}

	//Setup OverviewDoc which we'll put into TModel
	OverviewDoc overviewDoc = new OverviewDoc();
	overviewDoc.setOverviewURL(wsdlUrl);
	tModel.setOverviewDoc(overviewDoc);

	//identifierBag
	IdentifierBag identifierBag = new IdentifierBag();

	KeyedReference nameKR = getKeyedReference();
	if ( nameKR != null) {
	    identifierBag.add(nameKR);
	    tModel.setIdentifierBag(identifierBag);
	}

        CategoryBag categoryBag = tModel.getCategoryBag();
        if (categoryBag == null) {
            categoryBag = new CategoryBag();
        }

	//categoryBag
	KeyedReference spTypeKR = getBPMKeyedReference();
	categoryBag.add(spTypeKR);

	//WSDL type / binding categoryBag keyedReference
        KeyedReference wsdlEntityTypeKR = new KeyedReference(WSDL_TYPE_KEYNAME,"binding",WSDL_TYPE_TMODELKEY);
	categoryBag.add(wsdlEntityTypeKR);
	
	//passing namespace
	String namespaceName = def.getTargetNamespace();
	if( namespaceName != null && namespaceName.length() > 0) {
	    KeyedReference xmlNamespaceKR = new KeyedReference(BINDING_NAMESPACE_KEYNAME ,namespaceName,NAMESPACE_TMODELKEY);
	    categoryBag.add(xmlNamespaceKR);
	}

	//passing the reference to the portType TModel
	KeyedReference wsdlPortTypeReferenceKR = new KeyedReference(PORTTYPE_REFERENCE_KEYNAME,portTypeRef,PORTTYPE_REFERENCE_TMODELKEY);
	categoryBag.add(wsdlPortTypeReferenceKR);
	
	//UDDI types / wsdlSpec categoryBag keyedReference
        KeyedReference wsdlSpecKR = new KeyedReference(UDDI_TYPES_KEYNAME,"wsdlSpec",UDDI_TYPES_TMODELKEY);
	categoryBag.add(wsdlSpecKR);
	
	//Protocol categoryBag keyedReference
	KeyedReference protocolKR = new KeyedReference(SOAP_PROTOCOL_KEYNAME,SOAP_PROTOCOL_KEYVALUE,SOAP_PROTOCOL_TMODELKEY);
	categoryBag.add(protocolKR);
	
	//Transport categoryBag keyedReference
	KeyedReference transportKR = new KeyedReference(HTTP_TRANSPORT_KEYNAME,HTTP_TRANSPORT_KEYVALUE,HTTP_TRANSPORT_TMODELKEY);
	categoryBag.add(transportKR);
	
	tModel.setCategoryBag(categoryBag);

	//Save 	TModel binding

	Vector tModels = new Vector();
	tModels.add(tModel);

	TModelDetail tModelDetail = uddiProxy.save_tModel(authToken.getAuthInfoString(), 	tModels);

	Vector tModelVector = tModelDetail.getTModelVector();
	TModel tmodelObj = ( TModel ) tModelVector.elementAt(0);

	return tmodelObj.getTModelKey();
    }

    /**
     * 
     * Publishes TModel which represents the WSDL PortType
     * @return the key of the published TModel
     */
    private String publishPortTypeTModel ( PortType portType ) 
	throws Exception {

	dLog.prn(DebugLog.INF,"publishPortTypeTModel()");

	if( portType == null) {
	    return null;
	}

	TModel tModel = new TModel(); 

	tModel.setTModelKey("");

	tModel.setName(portType.getQName().getLocalPart());
	if( portType.getDocumentationElement() != null) {
	    tModel.setDefaultDescriptionString(
		DOMUtils.textValueOf(portType.getDocumentationElement(), true));
	}

	//Setup OverviewDoc which we'll put into TModel
	OverviewDoc overviewDoc = new OverviewDoc();
	overviewDoc.setOverviewURL(wsdlUrl);
	tModel.setOverviewDoc(overviewDoc);

	//identifierBag
	IdentifierBag identifierBag = new IdentifierBag();
	KeyedReference nameKR = getKeyedReference();
	if ( nameKR != null) {
	    identifierBag.add(nameKR);
	    tModel.setIdentifierBag(identifierBag);
	}

	//categoryBag
        CategoryBag categoryBag = tModel.getCategoryBag();
        if (categoryBag == null) {
            categoryBag = new CategoryBag();
        }
	KeyedReference spTypeKR = getBPMKeyedReference();
	categoryBag.add(spTypeKR);

	//WSDL type / portType categoryBag keyedReference
        KeyedReference wsdlEntityTypeKR = new KeyedReference(WSDL_TYPE_KEYNAME,"portType",WSDL_TYPE_TMODELKEY);
	categoryBag.add(wsdlEntityTypeKR);
	
	//passing namespace
	String namespaceName = def.getTargetNamespace();
	if( namespaceName != null && namespaceName.length() > 0) {
	    KeyedReference xmlNamespaceKR = new KeyedReference(PORTTYPE_NAMESPACE_KEYNAME ,namespaceName,NAMESPACE_TMODELKEY);
	    categoryBag.add(xmlNamespaceKR);
	}

	tModel.setCategoryBag(categoryBag);

	//Save 	TModel PortType

	Vector tModels = new Vector();
	tModels.add(tModel);

	//Save the portType TModel
	TModelDetail tModelDetail = uddiProxy.save_tModel(authToken.getAuthInfoString(), 	tModels);

	Vector tModelVector = tModelDetail.getTModelVector();
	TModel tmodelObj = ( TModel ) tModelVector.elementAt(0);

	return tmodelObj.getTModelKey();
    }

    /**
     *  Returns the businessInfo for the passed businessName
     *  @param busEntityName
     *  @return businessInfo
     */
    private BusinessInfo getBusinessInfo(String busEntityName) 
	throws Exception {

	dLog.prn(DebugLog.INF,"getBusinessInfo()");

	if (busEntityName == null || busEntityName.trim().length() == 0) {
	    return null;
	}

	Name name = null;
	Vector nameVector = new Vector();
	name = new Name(busEntityName);
	nameVector.add(name);

	BusinessList businesslist;
	FindQualifiers qualifiers = getFindQualifiers();

	businesslist = uddiProxy.find_business(nameVector, null, null, null, null, qualifiers, 0);
	Vector businessInfoVector =businesslist.getBusinessInfos().getBusinessInfoVector();
	for (int i=0; i<businessInfoVector.size(); i++) {
	    BusinessInfo businessinfo = (BusinessInfo)businessInfoVector.elementAt(i);
	    if( businessinfo.getNameString().startsWith(busEntityName)) {
		return businessinfo;
	    }
	}
	return null;
    }

    /**
     * Method to get all the services published by Interstage. 
     */
    public String[][] getAllBPMServices()
	throws Exception {

	dLog.prn(DebugLog.INF,"getAllBPMServices()");

	BusinessInfo businesssInfo = getBusinessInfo(businessEntityName);
	if( businesssInfo == null) {
	    throw new Exception ( "Unable to find the Business Entity " + businessEntityName );
	}

        //Set a value for the Name
        Vector serviceNames = new Vector();
        Name sName = new Name("%Factory_Service%");  //interstage services ref.
        serviceNames.add(sName);

	//Interstage Service specific categoryBag
	CategoryBag categoryBag = new CategoryBag();
	KeyedReference spTypeKR = getBPMKeyedReference();
	categoryBag.add(spTypeKR);

        ServiceList serviceList =
                uddiProxy.find_service(businesssInfo.getBusinessKey(),
                    serviceNames,
                    categoryBag,
                    null,
		    null,
                    0);

        //Getting list of Info Pointers to found services
        Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();
	String planDtls[][] = new String[serviceInfoVector.size()][2];

	for (int i=0; i<serviceInfoVector.size(); i++) {
	    //Init String array 
	    for (int j=0; j<2; j++) {
	        planDtls[i][j] = "";
	    }
	}

        for (int i=0; i<serviceInfoVector.size(); i++) {

            ServiceInfo serviceinfo = (ServiceInfo) serviceInfoVector.elementAt(i);
            String serviceKey = serviceinfo.getServiceKey();

	    ServiceDetail serviceDetail  = uddiProxy.get_serviceDetail (serviceKey);

	    Vector bsv = serviceDetail.getBusinessServiceVector();

	    // Plan Version is present in the KeyValue of the Interstage specific
	    // category of the Service's CategoryBag, something like
	    // fujitsu:interstage:bpm:wfxml:pd:<Server Name>:<Plan Name>:<Plan Version>

	    if ( bsv.size() > 0) {
		//Take the first business service of it
		BusinessService bs = (BusinessService)bsv.elementAt(0);

		CategoryBag cb = bs.getCategoryBag();
		Vector refVect = cb.getKeyedReferenceVector();

		for (Enumeration en = refVect.elements(); en.hasMoreElements();) { 
		    KeyedReference kr = (KeyedReference) en.nextElement();
	
	    	    //If the categorybag has Interstage specfic KeyedReference then get the planName and version
	    	    if ( kr.getTModelKey().equalsIgnoreCase(IBPM_TMODEL_KEY)) {
			String kValue = kr.getKeyValue();

			String version = "";
			if ( kValue.indexOf(":") != -1) {
		    	    version = kValue.substring(kValue.lastIndexOf(":")+1,kValue.length());
			}

			String pName = serviceinfo.getNameString();
		    	pName = pName.substring(0,pName.indexOf("Factory_Service"));

		    	planDtls[i][0] = pName;
		    	planDtls[i][1] = version;
			break;
    	    	    }
		}
	    }
	}
	dLog.prn(DebugLog.INF,"getAllBPMServices() : found services #: " + planDtls.length);
	return planDtls;
    }

    /**
     *  Returns the BPM specfic key value
     *  @return BPM specific keyedReference
     */
    private KeyedReference getKeyedReference() 
    {
	dLog.prn(DebugLog.INF,"getKeyedReference()");

	String serverName = BaseSystemEnvironment.vServerName;

	String IBPM_WS = "fujitsu:interstage:bpm:"+serverName+":"+"ws";
	String IBPM_WFXML_REG = "fujitsu:interstage:bpm:wfxml:"+serverName+":"+"registry";
	String IBPM_WFXML_PD = "fujitsu:interstage:bpm:wfxml:pd:"+serverName;
	
	if(wsdlType != IBPM_CLI_WSDL 
		&& wsdlType != IBPM_WFXML_REGISTRY_WSDL 
		&& wsdlType != IBPM_WFXML_PD_WSDL) {
	    return null;
	}

	String tModelKey = "uuid:2e0a7200-8991-11d9-8457-a6f741887991";
	String keyName = "";
	String keyValue = "";


	if(wsdlType == IBPM_CLI_WSDL) {
	    keyName = IBPM_WS;
	    keyValue = IBPM_WS;
	} else if(wsdlType == IBPM_WFXML_REGISTRY_WSDL) {
	    keyName = IBPM_WFXML_REG;
	    keyValue =  IBPM_WFXML_REG;
	} else if(wsdlType == IBPM_WFXML_PD_WSDL) {
	    String version = pds.majorVersion + "."+ pds.minorVersion;
	    keyName = IBPM_WFXML_PD+":"+pds.label +":"+version;
	    keyValue = IBPM_WFXML_PD+":"+pds.label +":"+version;
	}

	return new KeyedReference(keyName,keyValue,tModelKey);
    }

    /**
     *  Returns the ServiceProvider specfic key value
     *  @return BPM specific keyedReference
     */
    private KeyedReference getBPMKeyedReference() 
    {
	return new KeyedReference("BPM Web Service","uuid:2e0a7200-8991-11d9-8457-a6f741887991","uuid:2dafcee0-8991-11d9-8457-f2038ed2fcd0");
    }

    /**
     *  Main Publish method
     *  @param wsdlURL
     */
    public void publishWSDL(String wsdlURL) 
    throws Exception 
    {
	dLog.prn(DebugLog.INF,"publish() " + maskCredentials(wsdlURL) );

	if( wsdlURL == null || wsdlURL.length() == 0) {
	    return;
	}
	//Store the url and parse the WSDL
	setWSDLUrl ( wsdlURL );
	publishService();
    }

    /**
     *  Main unPublishWSDL method
     *  @param wsdlURL
     */
    public void unPublishWSDL(String wsdlURL) 
    throws Exception 
    {
	dLog.prn(DebugLog.INF,"unPublishWSDL() " + maskCredentials(wsdlURL) );

	if( wsdlURL == null || wsdlURL.length() == 0) {
	    return;
	}
	//Store the url and parse the WSDL
	setWSDLUrl ( wsdlURL );

	if ( def == null ) {
	    return;
	}
	
	BusinessInfo businesssInfo = getBusinessInfo(businessEntityName);
	if( businesssInfo == null) {
	    throw new Exception ( "Unable to find the Business Entity : " + businessEntityName );
	}

	FindQualifiers qualifiers = getFindQualifiers();

	//Get the business Key
	String businessKey = businesssInfo.getBusinessKey();

	//	      find_service: search for provided service name
	
	//Interstage Service specific categoryBag
	CategoryBag categoryBag = new CategoryBag();
	KeyedReference nameKR = getKeyedReference();
	if ( nameKR != null) {
	    categoryBag.add(nameKR);
	}
	KeyedReference spTypeKR = getBPMKeyedReference();
	categoryBag.add(spTypeKR);
	
	Map map = def.getServices();
	Iterator valueIterator = map.keySet().iterator();
        while( valueIterator.hasNext() ) {
            QName name = (QName)valueIterator.next();
            Service service = (Service)map.get(name);
	    
	    //construct the vector to find the particular service and then delete it
	    Vector serviceNameVector = new Vector();
	    serviceNameVector.add(new Name(service.getQName().getLocalPart()));

	    ServiceList serviceList = uddiProxy.find_service(businessKey, serviceNameVector, categoryBag, null, qualifiers, 0);

	    if (serviceList != null) {
		//Extracts a vector of ServiceInfo data from the ServiceList
		Vector serviceInfoVector =
		    serviceList.getServiceInfos().getServiceInfoVector();

		if ( serviceInfoVector != null && serviceInfoVector.size() > 0) {
		    //This block of code gets the ServiceInfo objects out of the
		    //Vector serviceInfoVector which was obtained from the ServiceList

		    for (Enumeration en = serviceInfoVector.elements(); en.hasMoreElements();) { 
		        ServiceInfo serviceInfo = (ServiceInfo)en.nextElement();
		        //key of the found service
		        String serviceKey = serviceInfo.getServiceKey();
			Vector serviceKeyVector = new Vector();
			serviceKeyVector.add(serviceKey);

			dLog.prn(DebugLog.INF,"service key " + serviceKey);

			//Now delete the Templates and the Services
			deleteTemplateBinding ( service, serviceKey );
	    		uddiProxy.delete_service( authToken.getAuthInfoString(), serviceKeyVector );
		    }

		}
	    }
	}
    }

    /**
     * Method to remove the services, bindings and TModels of an IBPM Plan from UDDI.
     * @param planName
     * @param version
     */
    public void unPublishPlanFromUDDI(String planName, String version) 
    throws Exception 
    {
	dLog.prn(DebugLog.INF,"unPublishPlanFromUDDI() " + planName + "Version : " + version);

	BusinessInfo businesssInfo = getBusinessInfo(businessEntityName);
	if( businesssInfo == null) {
	    throw new Exception ( "Unable to find the Business Entity : " + businessEntityName );
	}

	FindQualifiers qualifiers = getFindQualifiers();

	//Get the business Key
	String businessKey = businesssInfo.getBusinessKey();

	String serverName = BaseSystemEnvironment.vServerName;

	String IBPM_WFXML_PD = "fujitsu:interstage:bpm:wfxml:pd:"+serverName;

	String keyName = "";
	if(version != null && version.length() > 0) {
	    keyName = IBPM_WFXML_PD+":"+planName +":"+version;
	} else {
	    keyName = IBPM_WFXML_PD+":"+planName ;
	}

	CategoryBag sCategoryBag = new CategoryBag();
	CategoryBag tmCategoryBag = new CategoryBag();

	KeyedReference kr = new KeyedReference(keyName,keyName,"uuid:2e0a7200-8991-11d9-8457-a6f741887991");
	sCategoryBag.add(kr);

	KeyedReference spTypeKR = getBPMKeyedReference();
	if ( spTypeKR != null) {
	    sCategoryBag.add(spTypeKR);
	    tmCategoryBag.add(spTypeKR);
	}

	IdentifierBag identifierBag = new IdentifierBag();
	identifierBag.add(kr);

	//construct the vector to find the particular service and then delete it
	Vector serviceNameVector = new Vector();
	serviceNameVector.add(new Name(planName+"Factory_Service"));

	//	find_service: search for provided service name
	ServiceList serviceList = uddiProxy.find_service(businessKey, serviceNameVector, sCategoryBag, null, qualifiers, 0);

	//Extracts a vector of ServiceInfo data from the ServiceList
	Vector serviceInfoVector  = serviceList.getServiceInfos().getServiceInfoVector();

	if ( serviceInfoVector  != null && serviceInfoVector.size() > 0) {
	    Vector serviceKeyVector = new Vector();

	    for(int i = 0; i < serviceInfoVector.size(); i++) {

		ServiceInfo serviceInfo = (ServiceInfo) serviceInfoVector.elementAt(i);
		String serviceKey = serviceInfo.getServiceKey();

		serviceKeyVector.add(serviceKey);

		// find binding with in the service key to delete it
		BindingDetail bindingDetail = uddiProxy.find_binding(qualifiers, serviceKey, null, 0);

		Vector bindingTemplateVector = bindingDetail.getBindingTemplateVector();

		Vector bindingKeysVector = new Vector();

		//bindings corresponding to the service
		for (int j = 0; j < bindingTemplateVector.size(); j++) {
		    BindingTemplate bindingTemplate = 
			(BindingTemplate) bindingTemplateVector.elementAt(j);
		    String bindingKey = bindingTemplate.getBindingKey();
		    bindingKeysVector.add(bindingKey);
		}

		if ( bindingKeysVector.size() > 0) {
		    uddiProxy.delete_binding( authToken.getAuthInfoString(), bindingKeysVector );
		}
	    }
	    uddiProxy.delete_service( authToken.getAuthInfoString(), serviceKeyVector );
	}

	//	find_tModel: search for providers TModel
	TModelList tModelList = uddiProxy.find_tModel("%"+planName+"Factory_%", tmCategoryBag, identifierBag, null, 0);

	TModelInfos tModelInfos = tModelList.getTModelInfos();

	Vector tModelInfoVector = tModelInfos.getTModelInfoVector();

	Vector tModelKeyVector = new Vector();

	for(int i = 0; i < tModelInfoVector.size(); i++) {
	    TModelInfo tModelInfo = (TModelInfo) tModelInfoVector.elementAt(i);
	    tModelKeyVector.add(tModelInfo.getTModelKey());
	}
	if ( tModelKeyVector.size() > 0) {
	    uddiProxy.delete_tModel( authToken.getAuthInfoString(), tModelKeyVector );
	}

    }

    /**
     *  Method to delete the templateBinding and templateBinding TModels
     *  @param service
     *  @param serviceKey
     */
    private void deleteTemplateBinding(Service service, String serviceKey) 
	throws Exception 
    {
	dLog.prn(DebugLog.INF,"deleteTemplateBinding()");

	FindQualifiers qualifiers = getFindQualifiers();

	BindingDetail bindingDetail = uddiProxy.find_binding(qualifiers, serviceKey, null, 0);

	dLog.prn(DebugLog.INF,bindingDetail.getBindingTemplateVector().toString());

	if (bindingDetail != null) {
	    Vector bindingKeysVector = new Vector();

	    Vector bindingTemplateVector = bindingDetail.getBindingTemplateVector();

	    for (Enumeration enu = bindingTemplateVector.elements(); enu.hasMoreElements();) {
		BindingTemplate bindingTemplate = (BindingTemplate)enu.nextElement();
		String bindingKey = bindingTemplate.getBindingKey();
		bindingKeysVector.add(bindingKey);
	    }
	    if ( bindingKeysVector.size() > 0) {
		//delete_binding
		uddiProxy.delete_binding( authToken.getAuthInfoString(), bindingKeysVector );
	    }
	}
	Map map = service.getPorts();
	if( map == null) {
	    return;
	}

	Iterator valueIterator = map.keySet().iterator();
        while(valueIterator.hasNext()) {
            String name = (String)valueIterator.next();
            Port port = (Port)map.get(name);
	    //delete the binding TModels
	    deleteBindingTModels(port);
	}
    }

    /**
     *  Method to delete the binding TModels and also the
     *  PortType TModels
     *  @param port 
     */
    private void deleteBindingTModels(Port port) 
	throws Exception 
    {
	dLog.prn(DebugLog.INF,"deleteTModels()");

	FindQualifiers qualifiers = getFindQualifiers();

	//identifierBag
	IdentifierBag identifierBag = new IdentifierBag();
	KeyedReference nameKR = getKeyedReference();
	if ( nameKR != null) {
	    identifierBag.add(nameKR);
	}

	CategoryBag categoryBag = new CategoryBag();
	KeyedReference wsdlEntityTypeKR = new KeyedReference(WSDL_TYPE_KEYNAME,"binding",WSDL_TYPE_TMODELKEY);
	categoryBag.add(wsdlEntityTypeKR);
	
	String namespaceName = def.getTargetNamespace();
	if( namespaceName != null && namespaceName.length() > 0) {
	    KeyedReference xmlNamespaceKR = new KeyedReference(BINDING_NAMESPACE_KEYNAME ,namespaceName,NAMESPACE_TMODELKEY);
	    categoryBag.add(xmlNamespaceKR);
	}

	dLog.prn(DebugLog.INF," port.getBinding().getQName().getLocalPart() " + port.getBinding().getQName().getLocalPart());
	//	find_tModel
	TModelList tModelList = uddiProxy.find_tModel(port.getBinding().getQName().getLocalPart(), categoryBag, identifierBag, qualifiers, 0);

	TModelInfos tModelInfos = tModelList.getTModelInfos();

	Vector tModelInfoVector = tModelInfos.getTModelInfoVector();
	dLog.prn(DebugLog.INF,"vector size " + tModelInfoVector.size());

	for (Enumeration enu = tModelInfoVector.elements(); enu.hasMoreElements();) {
	    TModelInfo tModelInfo = (TModelInfo) enu.nextElement();
	    dLog.prn(DebugLog.INF,"deleting binding key " + tModelInfo.getTModelKey());
    	    uddiProxy.delete_tModel( authToken.getAuthInfoString(), tModelInfo.getTModelKey() );
	}
	deletePortTypeTModels( port.getBinding() );
    }

    /**
     *  Method to delete the PortType TModels of a binding
     *  @param binding
     */
    private void deletePortTypeTModels(Binding binding) 
	throws Exception 
    {
	dLog.prn(DebugLog.INF,"deletePortTypeTModels()");

	FindQualifiers qualifiers = getFindQualifiers();

	//Identifier Bag
	IdentifierBag identifierBag = new IdentifierBag();
	KeyedReference nameKR = getKeyedReference();
	if ( nameKR != null) {
	    identifierBag.add(nameKR);
	}

	CategoryBag categoryBag = new CategoryBag();
	KeyedReference wsdlEntityTypeKR = new KeyedReference(WSDL_TYPE_KEYNAME,"portType",WSDL_TYPE_TMODELKEY);
	categoryBag.add(wsdlEntityTypeKR);
	
	String namespaceName = def.getTargetNamespace();
	if( namespaceName != null && namespaceName.length() > 0) {
	    KeyedReference xmlNamespaceKR = new KeyedReference(PORTTYPE_NAMESPACE_KEYNAME ,namespaceName,NAMESPACE_TMODELKEY);
	    categoryBag.add(xmlNamespaceKR);
	}

	dLog.prn(DebugLog.INF,"binding.getPortType().getQName().getLocalPart() " + binding.getPortType().getQName().getLocalPart());
	//	find_tModel
	TModelList tModelList = uddiProxy.find_tModel(binding.getPortType().getQName().getLocalPart(), categoryBag, identifierBag, qualifiers, 0);

	TModelInfos tModelInfos = tModelList.getTModelInfos();

	Vector tModelInfoVector = tModelInfos.getTModelInfoVector();
	dLog.prn(DebugLog.INF,"vector size " + tModelInfoVector.size());

	for (Enumeration enu = tModelInfoVector.elements(); enu.hasMoreElements();) {
	    TModelInfo tModelInfo = (TModelInfo) enu.nextElement();
	    dLog.prn(DebugLog.INF,"deleting porttype key " + tModelInfo.getTModelKey());
    	    uddiProxy.delete_tModel( authToken.getAuthInfoString(), tModelInfo.getTModelKey() );
	}
    }

    private FindQualifiers getFindQualifiers() {
	dLog.prn(DebugLog.INF,"getFindQualifiers()");

	FindQualifiers qualifiers = new FindQualifiers();
	Vector qualifier = new Vector();

	//All lookups use exact name matching
	qualifier.add(new FindQualifier("exactNameMatch"));
	qualifiers.setFindQualifierVector(qualifier);
	
	return qualifiers;
    }

    /**
     *  Parses the passed wsdl and identifes whether it is a IBPM generated
     *  wsdl. This also sets the type of the WSDL (wsdlType)
     *  @param url
     */
    private void setWSDLUrl(String url) 
	throws Exception {

	if( url == null) {
	    wsdlType = -1;
	    return;
	}

	parseWSDL(url);

	//Remove unwanted part of url.
	if( url.indexOf("/ProcDef.jsp?planName=") != -1) {
	    //Return the URL till wsdl
	    int idx = url.indexOf("&wsdl");
	    url = url.substring(0,idx+5);
	    wsdlType = IBPM_WFXML_PD_WSDL;
	} else if( url.indexOf("/ServReg.jsp?wsdl") != -1) {
	    int idx = url.indexOf("?wsdl");
	    url = url.substring(0,idx+5); // Return the URL till wsdl
	    wsdlType = IBPM_WFXML_REGISTRY_WSDL;
	} else if( url.indexOf("/IFWebServices?wsdl") != -1) {
	    wsdlType = IBPM_CLI_WSDL;
	} else {
	    throw new Exception("Unknown WSDL type. Only BPM WSDLs can be published/ unpublished.");
	}
	wsdlUrl = url;
    }

    /**
     *  Checks if the passed wsdl is published
     *  @param wsdlUrl
     *  @return true if published false otherwise
     */
    public boolean isWSDLPublished (String wsdlUrl) 
    throws Exception {
	dLog.prn(DebugLog.INF,"isWSDLPublished( " + maskCredentials(wsdlUrl) + " ) ");

	boolean result = false;

	setWSDLUrl(wsdlUrl);

	BusinessInfo businesssInfo = getBusinessInfo(businessEntityName);
	if( businesssInfo == null) {
	    throw new Exception ( "Unable to find the Business Entity " + businessEntityName );
	}

        //Set a value for the Name
        Vector serviceNames = new Vector();
	Service wsdlService = (Service)def.getServices().values().toArray(new Service[0])[0];
        Name sName = new Name( wsdlService.getQName().getLocalPart());
        serviceNames.add(sName);

	CategoryBag categoryBag = new CategoryBag();
	KeyedReference nameKR = getKeyedReference();
	if ( nameKR != null) {
		categoryBag.add(nameKR);
	}

        ServiceList serviceList =
                uddiProxy.find_service(businesssInfo.getBusinessKey(),
                    serviceNames,
                    categoryBag,
                    null,
		    getFindQualifiers(),
                    0);

        //Getting list of Info Pointers to found services
        Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();

	if( serviceInfoVector != null && serviceInfoVector.size() > 0) {
	    String serviceKey = ((ServiceInfo)serviceInfoVector.get(0)).getServiceKey();
	    result = serviceKey != null && serviceKey.length() > 0;
	} 
	dLog.prn(DebugLog.INF,"isWSDLPublished( " + maskCredentials(wsdlUrl) + " ) : result = " + result);
	return result;
    }

    /**
     *  Checks if UDDI configuration is enabled and
     *  returns true if UDDI configuration is done
     *  @return true/false
     */
    public static boolean isUDDIPublishingEnabled() {
	String uddiInquiryUrl = BaseSystemEnvironment.vUddiInquiryURL;
	String uddiPublishUrl = BaseSystemEnvironment.vUddiPublishURL;
	String uddiBusName = BaseSystemEnvironment.vUddiBusinessName;

	return ( uddiPublishUrl != null && uddiPublishUrl.length() > 0
            && uddiInquiryUrl != null && uddiInquiryUrl.length() > 0
            && uddiBusName != null && uddiBusName.length() > 0);
    }

    /** 
     *  Returns the PD specific WSDL
     *  @param notUsed
     *  @param planName
     *  @param pdId
     *  @param version
     */

    public String getPdWsdlURL (String notUsed, String planName, long pdId, String version)
    throws UnsupportedEncodingException {

	String wsdlUrl = getEmailBaseURL(notUsed) + 
	    "ProcDef.jsp?" + 
	    "planName=" + URLEncoder.encode(planName,"UTF-8") + 
	    "&ver=" + version + 
	    "&wsdl" + 
	    "&u=" + URLEncoder.encode(bpmUserName,"UTF-8") + 
	    "&p=" + URLEncoder.encode(bpmPassword,"UTF-8") + 
	    "&pdid=" + pdId ;
	
	return wsdlUrl;
    }

    /**
     *  Returns the wsdl URL corresponding to a particular Server.
     *  @param srvBaseUrl - Example http://localhost:18080/
     *  @return wsdlUrl
     */
    public static String getCLWebservicesWsdlURL ( String srvBaseUrl ) {
	String wsdlURL = "";

	if( srvBaseUrl == null || srvBaseUrl.length() == 0) {
	    return wsdlURL;
	}

	int idxOfSchemeSep = srvBaseUrl.indexOf("//");
	int idxOfFirstSlashAfterHost = srvBaseUrl.indexOf("/", idxOfSchemeSep == -1 ? 0 : idxOfSchemeSep + 2);
	String baseUrl = idxOfFirstSlashAfterHost == -1 ? srvBaseUrl + "/"
             : srvBaseUrl.substring(0,idxOfFirstSlashAfterHost+1);

	wsdlURL = baseUrl
             + "iflowws/services/IFWebServices?wsdl";
		
	return wsdlURL;
    }

    /**
     *  This method returns the base Email URL from the SystemEnvironment
     *  @return the Server EMail Base URL from System Environment
     */
    public static String getEmailBaseURL(String notused) {

        String emailBaseUrl = BaseSystemEnvironment.vServerEMailBaseURL;
        if (!emailBaseUrl.endsWith("/")) {
            emailBaseUrl = emailBaseUrl + "/";
        }
        return emailBaseUrl;
    }

    private String getWSDLUrl() {
	return wsdlUrl;
    }

    private int getWSDLType() {
	return wsdlType;
    }

    public static void main(String[] args) {
	System.out.println("Usage : java UDDIPublisher configDirectory wsdlLocation user password");
	try {
	    new com.belnonex.iflow.common.SystemEnvironment(args[0]);
	    UDDIPublisher mdp = new UDDIPublisher(args[2], args[3]);
	    mdp.publishWSDL(args[1]);
	    mdp.unPublishWSDL(args[1]);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
