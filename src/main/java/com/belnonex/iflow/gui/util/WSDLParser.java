package com.belnonex.iflow.gui.util;

import com.belnonex.wsui.impl.wsdl.WsdlInterface;
import com.belnonex.wsui.impl.wsdl.WsdlOperation;
import com.belnonex.wsui.impl.wsdl.WsdlRequest;
import com.belnonex.wsui.impl.wsdl.support.HttpClientSupport;
import com.belnonex.wsui.impl.wsdl.support.WsdlImporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.commons.httpclient.auth.NTLMScheme;
import org.apache.commons.httpclient.auth.RFC2617Scheme;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;

import java.util.Base64;

/**
 * This class parses the supplied WSDL and stores the parsed
 * details into data structures.
 *
 */
public class WSDLParser{

	/**
	 * This method parses the given <code> WSDL Location </code> and returns
	 * all service, port, operation information present in the WSDL.
	 * 
	 * @param wsdlLocation WSDL file path or URL
	 * 
	 * @return List of parsed service information
	 */
	public List parseWSDL(String wsdlLocation) throws Exception{
	
	 // A null location fails at once, before any reading is attempted.
	 if(wsdlLocation == null)
	     throw new Exception("Unable parse the WSDL "+wsdlLocation);
	 
	 // The WSDL is read twice: WsdlImporter supplies the request template, endpoint and SOAP
	 // action, and the WSDL4J reader supplies the service, port and operation structure. Operation
	 // names join the two.
	 WsdlImporter importer = WsdlImporter.getInstance();
	 WsdlInterface[] wiFaces = importer.importWsdl(wsdlLocation);	 
	   	 
	 //Get an instance of the WSDLFactory
	 WSDLFactory factory = WSDLFactory.newInstance();

	 //Get an instance of the WSDLReader
	 WSDLReader wsdlReader = factory.newWSDLReader();
	 
	 //Setting the feature to true will cause WSDL validation messages to be printed
	 wsdlReader.setFeature("javax.wsdl.verbose", true);

	 //Setting the feature to true will cause imports to be processed
	 wsdlReader.setFeature("javax.wsdl.importDocuments", true);
	 
	 //Read the WSDL for the definition instance
	 Definition wsdlDef = wsdlReader.readWSDL(wsdlLocation);
	 if(wsdlDef == null)
	     throw new Exception("Unable to find a Definition in the WSDL : "+wsdlLocation);
	 
	 List serviceList = new ArrayList();
	 
	 Map serviceMap = wsdlDef.getServices();
	 // A WSDL without services gives an empty list, not an error.
	 if(serviceMap == null)
	     return serviceList;
	 
	 Iterator serviceIter = serviceMap.values().iterator();
	 while(serviceIter.hasNext()){
	     
	     ServiceInfo serviceInfo = new ServiceInfo();
	     
	     Service service = (Service)serviceIter.next();
	     // Only the local part is kept, so services with the same local name in different
	     // namespaces get the same name.
	     serviceInfo.setName(service.getQName().getLocalPart());
	     Map portMap = service.getPorts();
	     // A service without a port map is still added, with no ports.
	     if(portMap != null){
	     
	     Iterator portIter = portMap.values().iterator();
	     List portList = new ArrayList();
	     while(portIter.hasNext()){
	         
	         Port port = (Port)portIter.next();
	         
	         Binding binding = port.getBinding();
	         // The name shown is the port type's local name, not the port's own, so ports sharing
	         // a port type produce PortInfos with the same name.
	         PortType portType = binding.getPortType();
	         String portName = portType.getQName().getLocalPart();
	         PortInfo portInfo = new PortInfo(); 
	         portInfo.setName(portName);
	         
	         
	         List operations = portType.getOperations();
	         if(operations != null){
	         
	         List operInfoList = new ArrayList();
	         Iterator operIter = operations.iterator();
	         while(operIter.hasNext()){
	             
	             Operation oper = (Operation)operIter.next();
	             String operName = oper.getName();
	             OperationInfo operInfo = new OperationInfo();	             
	             
				 // Every operation gets an OperationInfo, even when no interface matches it. The
				 // loop does not stop at the first match, so the last interface with that
				 // operation name supplies the values, and each match adds another request to that
				 // operation.
				 if (wiFaces != null) {
					WsdlOperation wsOp = null;
					for (int i = 0; i < wiFaces.length; i++) {
						if ((wsOp = wiFaces[i].getOperationByName(operName))
								!= null) {
							WsdlRequest request =
								wsOp.addNewRequest("My Request");
							request.setRequest(wsOp.createRequest(true));
							// Set Target Method
							operInfo.setTargetMethodName(wsOp.getName());
							// Set Soap Action
							operInfo.setSoapActionURI(wsOp.getAction());
							// Set Target URL
							operInfo.setTargetURL(request.getEndpoint());
							// Set Request Message.
							operInfo.setRequestSoapMessage(
								request.getRequestContent());
						}
					}
				 } 
	             portInfo.addOperation(operInfo);
	         }
	         }
	         
	         serviceInfo.addPort(portInfo);
	     }
	     }
	     
	     serviceList.add(serviceInfo);
	 }	 
	 
	 return serviceList;
	}
	
	/**
	 * This method posts the soap request to the given endpoint and returns the response.
	 * @param serviceEndPointUrl
	 * @param request
	 * @param soapAction
	 */
	public String invokeService(String soapAction,String serviceEndPointUrl,String request,String username,String pwd,String domain,String proxyHost,String proxyPort)throws Exception{
		
		String response = "";
		
		PostMethod postMethod = null;
		
		try{			
			// defining the post method with the service endpoint url 
		    postMethod = new PostMethod(serviceEndPointUrl);
		    
		    //set the username and password to the credential provider and add it to the post_method
            Properties props = new Properties();
            // Properties rejects null values, so username, pwd and domain must be non-null here.
            props.setProperty("USERNAME",username);
            props.setProperty("PASSWORD",pwd);
        	props.setProperty("DOMAIN",domain);
            // HttpClient asks this provider for credentials when the server issues an
            // authentication challenge.
            postMethod.getParams().setParameter("http.authentication.credential-provider",new WSDLParserCredentialsProvider(props));
            postMethod.setDoAuthentication(true);

            //getting the current http client
		    HttpClient httpclient = HttpClientSupport.getHttpClient();

		    postMethod.setRequestHeader("Content-Type", "text/xml;charset=UTF-8");
            Base64.Encoder encoder = null;
		    //set the authorization header
			if(serviceEndPointUrl!=null &&
			  			(serviceEndPointUrl.indexOf("ProcDef.jsp")!=-1 ||
			  			 serviceEndPointUrl.indexOf("ServReg.jsp")!=-1)) {
		         // For these two pages a Basic header is sent up front as well, e.g. user "a" with
		         // password "b" gives "a:b", encoded as "YTpi".
		         encoder = Base64.getEncoder();
		        // create Base64 encoded string
		        String userPass =  username + ":" + pwd;
		        String base64UserPass = encoder.encodeToString(userPass.getBytes("UTF-8"));
		        postMethod.setRequestHeader("Authorization","Basic " + base64UserPass);
			}

		    // The SOAPAction header is always quoted, e.g. urn:op becomes "urn:op", and a null or
		    // empty action becomes a pair of quotes.
		    if(soapAction != null && soapAction.length() != 0)
		    	soapAction = "\""+soapAction+"\"";
		    else
		        soapAction = "\""+""+"\""; 
		    
		    //set the SOAPAction request property
		    postMethod.setRequestHeader("SOAPAction",soapAction);
		     
		    // The body is encoded as UTF-8 to match the Content-Type header, and a null request
		    // throws here.
		    byte[] content = request.getBytes("UTF-8");
		    postMethod.setRequestEntity(new ByteArrayRequestEntity(content));            
		    
		    // The host comes from the PostMethod URL. A proxy is used only when both host and port
		    // are given, and a non-numeric port is logged and the request then goes direct.
		    HostConfiguration hostConfiguration = new HostConfiguration(); 
			//Proxy Configuration
			if(proxyHost != null && proxyHost.length() > 0 &&
			        proxyPort != null && proxyPort.length() > 0){
			    
			    try{
			        hostConfiguration.setProxy(proxyHost,Integer.parseInt(proxyPort));
			    }catch(Exception e){
			        System.out.println("Failed to set proxy for ["+proxyHost+":"+proxyPort+"]");
			    }
			}		    
		    //now we are ready post the request and get the response
		    httpclient.executeMethod(hostConfiguration,postMethod,new HttpState());
		    // The body is returned whatever the HTTP status and is always decoded as UTF-8.
		    byte[] responseBody = postMethod.getResponseBody();
		    response = new String(responseBody,"UTF-8");	   
		    
		}finally{
	        
	        // Releasing in finally hands the connection back even when execution or reading
	        // failed.
	        if(postMethod!=null)
	            postMethod.releaseConnection();		    
		}
		return response;		
	}
	
	/** 
	 * This method is for testing
	 */	
	public static void main(String[] args){

	 try{
	     
		// args[0] : wsdl location
	     WSDLParser builder = new WSDLParser();
	     // args[0] must hold the WSDL location; without it the catch below prints the exception.
	     List components = builder.parseWSDL(args[0]);
	     
	     Iterator iter1 = components.iterator();
	     while(iter1.hasNext()){
	         
	         ServiceInfo info = (ServiceInfo)iter1.next();
	         Iterator iter2 = info.getPorts();
	         while(iter2.hasNext()){
	             
	             PortInfo port = (PortInfo)iter2.next();
	             Iterator iter3 = port.getOperations();
	             while(iter3.hasNext()){
	                 
	                 OperationInfo operInfo = (OperationInfo)iter3.next();
	                 System.out.println(" Request Message for Operation :"+operInfo.getName());
					 System.out.println(" ------------------------------------------------------- ");
					 System.out.println(operInfo.getRequestSoapMessage());
	             }
	         }
	     }	     
	 }catch(Exception e){
	     
	     e.printStackTrace();
	 }
	}

	/**
	 * This is an inner class, so an instance needs an enclosing WSDLParser; each instance answers
	 * one challenge.
	 */
	public class WSDLParserCredentialsProvider implements CredentialsProvider{

    	/**
    	 * user name for web service.
    	 */
    	String userName=null;
    
    	/**
    	 * password for web service.
    	 */
    	String password=null;

		String domain = null;
    
    	/**
    	 * set once credentials have been supplied.
    	 */
    	private boolean checked;
    
    	/**
    	 * constructor.<br>
    	 * <br>
    	 * @param props - USERNAME, PASSWORD and DOMAIN for the web service
    	 */
    	public WSDLParserCredentialsProvider(Properties props){
        	// Missing keys default to empty strings.
        	this.userName = props.getProperty("USERNAME","");
        	this.password = props.getProperty("PASSWORD","");
			this.domain = props.getProperty("DOMAIN","");
    	}
    
    	public Credentials getCredentials(AuthScheme authscheme, String host, int port, boolean proxy) throws CredentialsNotAvailableException {

        	// checked is set after the first answered challenge whatever its outcome. A second
        	// challenge, such as after a rejected password, therefore throws instead of sending
        	// the same credentials again, which ends the retry loop.
        	if(this.checked)
        		throw new CredentialsNotAvailableException("Missing valid credentials");

        	// A null scheme returns null without setting checked, because this happens before the
        	// try.
        	if(authscheme == null)
        		return null;

        	try{
            	if(authscheme instanceof NTLMScheme){
                
            		System.out.println(host + ":" + port + " requires Windows authentication");
            		// For NTLM the target host is passed as the workstation name, together with
            		// the configured domain.
            		return new NTCredentials(this.userName, this.password, host, this.domain);
                
        		}else if(authscheme instanceof RFC2617Scheme){
	            
            			System.out.println(host + ":" + port + " requires authentication with the realm '"+authscheme.getRealm()+"'");
						return new UsernamePasswordCredentials(this.userName, this.password);
		        
	    		}else{
	            
					// Any scheme other than NTLM or RFC 2617 is refused; checked is still set by
					// the finally block.
					throw new CredentialsNotAvailableException("Unsupported authentication scheme: " +authscheme.getSchemeName());
			        
	    		}
	    
        	}catch(IOException ex){
            
            	throw new CredentialsNotAvailableException(ex.getMessage(), ex);
            
        	}finally{
            
            	this.checked = true;
            
        	}
        
    	}
	}		
}
