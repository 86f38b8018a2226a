/*
 * Invokes SOAP operations through the Apache Axis client and hands back each result as text. Two
 * entry points build the call from a WSDL, read either from an address or from a local file, and
 * use typed to turn each string argument into the Java type the WSDL gives its parameter. The
 * invokeService pair builds the call by hand from parallel arrays of parameter names, type names
 * and values plus a declared return type, then runs it through makeCall, which rejects a null
 * result. In all paths the first entry of the argument arrays is skipped, and failures are logged
 * to dLog before being thrown on.
 */
package com.belnonex.iflow.webservices;

import com.belnonex.iflow.common.DebugLog;

import java.io.FileInputStream;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

public class IFWebServiceCall {
    /**
     * Per-instance log; informational traces are written only when its TRACE_INF flag is set,
     * while the error messages below are written unconditionally.
     */
    public DebugLog dLog = new DebugLog("IFWebServiceCall");   
    
    public IFWebServiceCall() {
        if (dLog.TRACE_INF) {
            dLog.prn("IFWebServiceCall:IN");
        }
    }

    /**
     * paramValues must hold at least one entry, since its length minus one sizes the argument
     * array; entry i goes to WSDL parameter i-1, so {"x", " 5", "yes"} against a long and a
     * boolean parameter becomes {5L, false}.
     */
    public String invokeServiceFromURL(String wsdlurl,
                                       String uri,
                                       String serviceName,
                                       String portName,
                                       String opn,
                                       String paramValues[]) throws Exception {
        if (dLog.TRACE_INF) {
            dLog.prn("ifwsc.invokeServiceFromURL:IN");
        }
        String wsres;
        wsres = "";
        QName serviceQN = new QName(uri, serviceName);
        QName portQN = new QName(uri, portName);
        try {
            // An address lacking the query suffix gets it appended, so both the base service
            // address and the WSDL address work; an address already containing it is left
            // unchanged.
            if (wsdlurl.indexOf("?wsdl") == -1) {
                wsdlurl = wsdlurl + "?wsdl";
            }
            Service service = new Service(new URL(wsdlurl), serviceQN);
            Call call = (Call)service.createCall(portQN, opn);
            // Only the local part of the declared return type is kept; it drives the conversion to
            // text after the call.
            String rtype = call.getReturnType().getLocalPart();
            // the first entry of paramValues is not passed to the operation
            Object objs[] = new Object[paramValues.length - 1];
            for (int i = 1; i < paramValues.length; i++) {
                objs[i - 1] = typed(paramValues[i], call.getOperation().getParameter(i - 1).getJavaType());
            }
            Object retVal = call.invoke(objs);
            // Checks run in this order and match by substring, so the first type name found inside
            // the local part wins; a local part matching none leaves the result as the empty
            // string.
            if (rtype.lastIndexOf("string") != -1) {
                wsres = (String)retVal;
            } else if (rtype.indexOf("int") != -1) {
                wsres = ((Integer)retVal).toString();
            } else if (rtype.indexOf("float") != -1) {
                wsres = ((Float)retVal).toString();
            } else if (rtype.indexOf("boolean") != -1) {
                wsres = ((Boolean)retVal).toString();
            } else if (rtype.indexOf("long") != -1) {
                wsres = ((Long)retVal).toString();
            }
            if (dLog.TRACE_INF) {
                dLog.prn("ifwsc.invokeServiceFromURL:result=" + wsres);
            }
        } catch (ServiceException e) {
            // Both handlers log and rethrow the same exception, differing only in the logged
            // label, so callers see the original exception type.
            dLog.prn(DebugLog.ERR, "ifwsc.invokeServiceFromURL:service exc=" + e);
            throw e;
        } catch (Exception e) {
            dLog.prn(DebugLog.ERR, "ifwsc.invokeServiceFromURL:error=" + e);
            throw e;
        }
        return wsres;
    }

    /**
     * Same flow as invokeServiceFromURL, but the WSDL is parsed from a file path instead of
     * fetched from an address.
     */
    public String invokeServiceFromFile(String wsdlfile,
                                        String uri,
                                        String serviceName,
                                        String portName,
                                        String opn,
                                        String paramValues[]) throws Exception {
        if (dLog.TRACE_INF) {
            dLog.prn("ifwsc.invokeServiceFromFile:IN");
        }
        String wsres;
        wsres = "";
        QName serviceQN = new QName(uri, serviceName);
        QName portQN = new QName(uri, portName);
        try {
            FileInputStream fis = new FileInputStream(wsdlfile);
            Service service = new Service(fis, serviceQN);
            Call call = (Call)service.createCall(portQN, opn);
            // The stream is closed once the call has been created from the parsed WSDL; everything
            // after works from the Call object.
            fis.close();
            String rtype = call.getReturnType().getLocalPart();
            // the first entry of paramValues is not passed to the operation
            Object objs[] = new Object[paramValues.length - 1];
            for (int i = 1; i < paramValues.length; i++) {
                objs[i - 1] = typed(paramValues[i], call.getOperation().getParameter(i - 1).getJavaType());
            }
            Object retVal = call.invoke(objs);
            if (rtype.lastIndexOf("string") != -1) {
                wsres = (String)retVal;
            } else if (rtype.indexOf("int") != -1) {
                wsres = ((Integer)retVal).toString();
            } else if (rtype.indexOf("float") != -1) {
                wsres = ((Float)retVal).toString();
            } else if (rtype.indexOf("boolean") != -1) {
                wsres = ((Boolean)retVal).toString();
            } else if (rtype.indexOf("long") != -1) {
                wsres = ((Long)retVal).toString();
            }
            if (dLog.TRACE_INF) {
                dLog.prn("ifwsc.invokeServiceFromFile:result=" + wsres);
            }
        } catch (ServiceException e) {
            dLog.prn(DebugLog.ERR, "ifwsc.invokeServiceFromFile:service exc=" + e);
            throw e;
        } catch (Exception e) {
            dLog.prn(DebugLog.ERR, "ifwsc.invokeServiceFromFile:error=" + e);
            throw e;
        }
        return wsres;
    }

    /**
     * The value as the Java type the WSDL gives its parameter: a number or a boolean is parsed, any
     * other type gets the text.
     */
    private static Object typed(String value, Class type) {
        if (type == Long.TYPE || type == Long.class) {
            // Numeric text is trimmed before parsing, so " 42 " for an int parameter gives 42;
            // text that is not a number throws NumberFormatException out of the invoking method.
            return Long.valueOf(value.trim());
        } else if (type == Integer.TYPE || type == Integer.class) {
            return Integer.valueOf(value.trim());
        } else if (type == Short.TYPE || type == Short.class) {
            return Short.valueOf(value.trim());
        } else if (type == Float.TYPE || type == Float.class) {
            return Float.valueOf(value.trim());
        } else if (type == Double.TYPE || type == Double.class) {
            return Double.valueOf(value.trim());
        } else if (type == Boolean.TYPE || type == Boolean.class) {
            // Boolean.valueOf yields true only for "true" in any letter case; any other text,
            // including a typo, becomes false without an error.
            return Boolean.valueOf(value.trim());
        }
        return value;
    }

    /**
     * Passes no SOAP action, which makes the other overload use the method name as the action.
     */
    public String invokeService(String strServiceURL, String methodNameSpace,
                                String methodName, String inParams[],
                                String inParamTypes[], String inParamsVal[],
                                String methodRetType) throws Exception {
        return invokeService(strServiceURL, methodNameSpace, methodName, null,
                             inParams, inParamTypes, inParamsVal,
                             methodRetType);
    }

    /**
     * inParams, inParamTypes and inParamsVal are parallel arrays that must be non-null and equal
     * in length; their first entries are ignored, so arrays of length n send n-1 arguments.
     * Accepted type names for parameters and the return type are exactly "string", "boolean",
     * "integer", "long" and "float".
     */
    public String invokeService(String strServiceURL, String methodNameSpace,
                                String methodName, String actionURI,
                                String inParams[], String inParamTypes[],
                                String inParamsVal[],
                                String methodRetType) throws Exception {
        if (dLog.TRACE_INF) {
            dLog.prn("ifwsc.invokeService");
        }
        String strRetVal;
        strRetVal = new String();
        org.apache.axis.client.Service srv = null;
        try {
            srv = new org.apache.axis.client.Service();
        } catch (Exception oExcp) {
            dLog.prn(DebugLog.ERR, "invokeService:exception=" + oExcp.getMessage());
            throw oExcp;
        }
        // The call is created before the endpoint and name checks, so a null URL or method name
        // still fails before anything is sent.
        Call oCall = (Call)srv.createCall();
        if (strServiceURL == null || methodName == null) {
            String strErr =
                "Cannot invoke Web service: URL endpoint or service name is invalid";
            dLog.prn(DebugLog.ERR, strErr);
            throw new Exception(strErr);
        }
        oCall.setTargetEndpointAddress(new URL(strServiceURL));
        oCall.setUseSOAPAction(true);
        if (actionURI == null) {
            oCall.setSOAPActionURI(methodName);
        } else {
            oCall.setSOAPActionURI(actionURI);
        }
        // Every parameter and the result use the SOAP encoding style named by this namespace.
        oCall.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
        // A null or empty namespace gives an unqualified operation name.
        if (methodNameSpace != null && methodNameSpace.length() > 0) {
            oCall.setOperationName(new QName(methodNameSpace, methodName));
        } else {
            oCall.setOperationName(new QName(methodName));
        }
        QName qName;
        if (inParams == null || inParamTypes == null ||
            inParamsVal == null) {
            String strErr =
                "Cannot invoke Web service: param, type or value array is null.";
            dLog.prn(DebugLog.ERR, strErr);
            throw new Exception(strErr);
        } else if (inParams.length != inParamTypes.length ||
                   inParams.length != inParamsVal.length) {
            String strErr =
                "Cannot invoke Web service: param, type and value arrays are out of sync.";
            dLog.prn(DebugLog.ERR, strErr);
            throw new Exception(strErr);
        } else {
            qName = XMLType.XSD_STRING;
        }
        // the first entry of each array is not passed to the operation
        Object inObjs[] = new Object[inParams.length - 1];
        for (int i = 1; i < inParams.length; i++) {
            // Each type name selects both the XML schema type declared for the parameter and the
            // Java wrapper built from its value; the name is "integer", not "int", and an unknown
            // name aborts before any call.
            if (inParamTypes[i].equals("string")) {
                qName = XMLType.XSD_STRING;
                inObjs[i - 1] = inParamsVal[i];
            } else if (inParamTypes[i].equals("boolean")) {
                qName = XMLType.XSD_BOOLEAN;
                // new Boolean(text) is true only for "true" ignoring case; integer, long and float
                // values throw NumberFormatException on text they cannot parse.
                inObjs[i - 1] = new Boolean(inParamsVal[i]);
            } else if (inParamTypes[i].equals("integer")) {
                qName = XMLType.XSD_INT;
                inObjs[i - 1] = new Integer(inParamsVal[i]);
            } else if (inParamTypes[i].equals("long")) {
                qName = XMLType.XSD_LONG;
                inObjs[i - 1] = new Long(inParamsVal[i]);
            } else if (inParamTypes[i].equals("float")) {
                qName = XMLType.XSD_FLOAT;
                inObjs[i - 1] = new Float(inParamsVal[i]);
            } else {
                String strErr =
                    "Cannot invoke Web service: invalid parameter type (" +
                    inParamTypes[i] + ") specified.";
                dLog.prn(DebugLog.ERR, strErr);
                throw new Exception(strErr);
            }
            oCall.addParameter(inParams[i], qName, ParameterMode.IN);
        }
        if (methodRetType == null) {
            String strErr =
                "Cannot invoke Web service: invalid return type specified.";
            dLog.prn(DebugLog.ERR, strErr);
            throw new Exception(strErr);
        }
        Object resultObj;
        resultObj = new Object();
        // The declared return type is set before invoking so Axis deserializes the reply into the
        // matching wrapper, which is then turned to text; for example "integer" with a reply of 7
        // returns "7".
        if (methodRetType.equals("string")) {
            oCall.setReturnType(XMLType.XSD_STRING);
            resultObj = makeCall(oCall, inObjs);
            strRetVal = (String)resultObj;
        } else if (methodRetType.equals("boolean")) {
            oCall.setReturnType(XMLType.XSD_BOOLEAN);
            resultObj = makeCall(oCall, inObjs);
            strRetVal = ((Boolean)resultObj).toString();
        } else if (methodRetType.equals("integer")) {
            oCall.setReturnType(XMLType.XSD_INT);
            resultObj = makeCall(oCall, inObjs);
            strRetVal = ((Integer)resultObj).toString();
        } else if (methodRetType.equals("long")) {
            oCall.setReturnType(XMLType.XSD_LONG);
            resultObj = makeCall(oCall, inObjs);
            strRetVal = ((Long)resultObj).toString();
        } else if (methodRetType.equals("float")) {
            oCall.setReturnType(XMLType.XSD_FLOAT);
            resultObj = makeCall(oCall, inObjs);
            strRetVal = ((Float)resultObj).toString();
        } else {
            String strErr =
                "Cannot invoke Web service: '" + methodRetType +
                "' is not a valid return type.";
            dLog.prn(DebugLog.ERR, strErr);
            throw new Exception(strErr);
        }
        return strRetVal;
    }

    private Object makeCall(Call oCall, Object inObjs[]) throws Exception {
        // Sends the arguments in order; a null reply becomes an exception, so the casts in
        // invokeService never see null.
        Object resultObj = oCall.invoke(inObjs);
        if (resultObj == null) {
            String strErr =
                "Cannot invoke Web service: returned empty object.";
            dLog.prn(DebugLog.ERR, strErr);
            throw new Exception(strErr);
        }
        return resultObj;
    }
}
