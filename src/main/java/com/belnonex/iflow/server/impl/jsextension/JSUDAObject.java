/*
 * Exposes a process's attributes to Rhino scripts as properties of one scriptable object,
 * converting between the stored string values and JavaScript values. After setEnactmentContext
 * loads the attribute list and a sanitized-to-original name table, get and put translate a script
 * name to the original attribute name. They look up its declared type with getUdaType and convert
 * through getValueAsJSObject or getValueFromJSObject. A failure in that path, including an unset
 * table or an unknown name, is logged, and the call falls back to the object's own property
 * storage, so scripts see an ordinary property rather than an error.
 */
package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.common.ErrorMessage;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

public class JSUDAObject extends ScriptableObject{

    /**
     * Null until setEnactmentContext runs; while null, get and put act as a plain
     * ScriptableObject.
     */
    IflowEnactmentContextIntf iec;
    /**
     * Attribute descriptors from the context, scanned linearly by getUdaType to find each
     * attribute's declared type code.
     */
    AVLElement[] udaList = null;
    /**
     * Keys are sanitized names as get looks them up, values the original attribute names passed to
     * the context. It stays null when the context reports no attributes, which makes every lookup
     * throw into the fallback path.
     */
    Hashtable udaNameMappings = null;
    DebugLog dLog = new DebugLog("JSUDAObject");

    public JSUDAObject(){
        dLog.prn(DebugLog.INF, "JSUDAObject()");
    }

    /**
     * Must be called before scripts can reach process attributes. Exceptions from fetching the
     * attribute list propagate to the caller.
     */
    public void setEnactmentContext(IflowEnactmentContextIntf iec) throws Exception{
        dLog.prn(DebugLog.INF, "setEnactmentContext(IflowEnactmentContextIntf)");
        initialize(iec);
    }

    /**
     * Rhino reports this as the JavaScript class name of the object.
     */
    public String getClassName() {
        dLog.prn(DebugLog.INF, "getClassName()");
        return "JSUDAObject";
    }

    /**
     * Sanitizes the script name, maps it to the original attribute name, reads the string value
     * from the context and converts it by declared type. A null result, such as a String attribute
     * with no stored value, or an exception from any step, such as getUdaType rejecting an unknown
     * name, falls through to the inherited lookup. Properties stored locally by put's fallback are
     * therefore still found.
     */
    public Object get(String udaName, Scriptable start) {
        dLog.prn(DebugLog.INF, "get(Name:" +udaName+ ":)");

        Object val = null;
        if(iec != null) {
            try {
                String strVal = null;
                String sUdaName = UdaNameSanitizer.getSanitizedString(udaName);
                strVal = iec.getProcessAttribute((String) udaNameMappings.get(sUdaName));// use orgUDA name for process variable name.
                val = getValueAsJSObject((String) udaNameMappings.get(sUdaName),strVal);
            }catch(Exception e) {
                if (DebugLog.TRACE_INF){
                    dLog.prn(DebugLog.INF,"Failed to get value for attribute :" + udaName);
                    dLog.prn(e);
                }
            }

        }

        if(val != null) {
            return val;
        }else{
            return super.get(udaName, start);
        }
    }

    /**
     * Writes the converted value to the process through the context, sending the declared type's
     * name with it. The name is used as the mapping key as given, without the sanitizing that get
     * applies. If any step throws, for instance for a name with no attribute, the value is kept as
     * an ordinary local property instead, so a later get can still return it.
     */
    public void put(String udaName, Scriptable start, Object value) {
        dLog.prn(DebugLog.INF,"put(Name " + udaName + " Value " + value + ")");
        boolean success = false;
        if(iec != null) {
            try {

                String orgUDAname = (String) udaNameMappings.get(udaName);//get orgUDA name
                // getUdaType is looked up here for the type name and again inside
                // getValueFromJSObject; a null converted value, from an unknown type code, is
                // still passed on.
                iec.setProcessAttribute(orgUDAname, DataTypeEnum.from_int(getUdaType(orgUDAname)).toString(), getValueFromJSObject(orgUDAname,value));
                success = true;

            }catch(Exception e) {
              if (DebugLog.TRACE_INF){
                  dLog.prn(DebugLog.INF, "Failed to set value for attribute :" + udaName + " value :" +  value + ":");
                  dLog.prn(e);
              }
            }
        }
        if(! success) {
            super.put(udaName, start, value);
        }
    }

    /**
     * Stores the context first, then fetches every attribute; the name table is built only when at
     * least one attribute exists.
     */
    private void initialize(IflowEnactmentContextIntf iec) throws ServerOperationFailed, RemoteException {
        this.iec = iec;
        udaList = iec.getAllProcessAttributes();

        if(udaList != null && udaList.length > 0)
        {
            udaNameMappings = getUdaNameMappings(udaList);
        }

    }

    /**
     * Copies each attribute's name into a String array and lets UdaNameSanitizer build the lookup
     * from it.
     */
    private Hashtable getUdaNameMappings(AVLElement[] udaList){
        String [] unSanitizedNames = new String[udaList.length];
        for (int i = 0; i< udaList.length; i++){
            unSanitizedNames[i] = new String(udaList[i].name);
        }

        return UdaNameSanitizer.getReverseLookup(unSanitizedNames);
    }


    /**
     * Turns a script value into the string form stored for the attribute's declared type. Wrapped
     * Java objects are unwrapped first, so a Java Integer and a JavaScript number both reach the
     * switch as plain objects. Conversion errors are logged and rethrown, which makes put fall
     * back to a local property.
     */
    private String getValueFromJSObject(String udaName, Object jsObj) throws Exception {
        dLog.prn(DebugLog.INF, "getValueFromJSObject(" + jsObj + ")");
        int udaType = getUdaType(udaName);
        String value=null;
        try {
            Object pmtveObj = jsObj;

            // if the passed js object is a NativeJavaObject, unwrap it and decide
            // the value at the basis of the foundtype
            if (jsObj instanceof NativeJavaObject){
                NativeJavaObject no = (NativeJavaObject) jsObj;
                dLog.prn(DebugLog.INF, "Got a NativeJavaObject : " + no);
                pmtveObj = no.unwrap();
                dLog.prn(DebugLog.INF, "Unwrapped NativeJavaObject  = " + pmtveObj + "," + pmtveObj.getClass().getName());
            }

            switch(udaType) {
                case DataTypeEnum._DtBoolean:
                case DataTypeEnum._DtString:
                case DataTypeEnum._DtFloat:
                case DataTypeEnum._DtBigDecimal:
                    value = pmtveObj.toString(); 
                    break;
                // JavaScript numbers arrive as Double and are truncated toward zero: 3.9 becomes
                // "3" and -3.9 becomes "-3". Values beyond the int range saturate, so 3.0e10
                // becomes "2147483647".
                case DataTypeEnum._DtInteger:
                    if(pmtveObj instanceof Double){
                        Double d = (Double)pmtveObj;
                        int tmpVal = d.intValue();
                        value = Integer.toString(tmpVal);
                    } else {
                        value = pmtveObj.toString();
                    }
                    break;
                // Same truncation within the long range, so 1.5e12 is stored as "1500000000000".
                case DataTypeEnum._DtLong:
                    if(pmtveObj instanceof Double){
                        Double d = (Double)pmtveObj;
                        long tmpVal = d.longValue();
                        value = Long.toString(tmpVal);
                    } else {
                        value = pmtveObj.toString();
                    }
                    break;
                // Dates are stored as milliseconds since the epoch. A JavaScript Date is asked for
                // getTime, whose number result is cast to Double; a wrapped java.util.Date is
                // unwrapped and read directly; anything else is stored by its string form. These
                // checks test the original jsObj, not the unwrapped value.
                case DataTypeEnum._DtDate:
                    if(jsObj instanceof ScriptableObject){
                        ScriptableObject so = (ScriptableObject)jsObj;
                        dLog.prn(DebugLog.INF, "Got a ScriptableObject : " + so);

                        Object [] args = new Object[0];
                        Object x = ScriptableObject.callMethod(so, "getTime", args);
                        dLog.prn(DebugLog.INF, "result of getTime() : " + x + ", " + x.getClass().getName());
                        Double d = (Double)x;
                        long tmpVal = d.longValue();
                        value = Long.toString(tmpVal);
                    } else if (jsObj instanceof NativeJavaObject) {
                        NativeJavaObject no = (NativeJavaObject) jsObj;
                        dLog.prn(DebugLog.INF, "Got a NativeJavaObject : " + no);
                        Date date = (Date)no.unwrap();
                        dLog.prn(DebugLog.INF, "Unwrapped Date Object is : " + date);
                        value = Long.toString(date.getTime());
                    } else {
                        value = jsObj.toString();
                    }
                    break;
                // An unknown type code yields null rather than an exception.
                default:
                    dLog.prn(DebugLog.ERR,"Unknown data type : " + udaType + " for uda : " + udaName);
                    value = null;
                    break;
            }

        }catch(Exception e) {
            dLog.prn(DebugLog.ERR,"Failed to convert value to JSObjectType.\nudaName = " + udaName + " udaType = "+ udaType + " udaValue=:" + jsObj + ":");
            throw e;
        }
        dLog.prn(DebugLog.INF, "Returning value :" + value + ":, for uda " + udaName);
        return value;
    }

    /**
     * Builds the script-side value for a stored string according to the attribute's declared type,
     * the inverse of getValueFromJSObject.
     */
    private Object getValueAsJSObject(String udaName, String strVal) throws Exception {

        int udaType = getUdaType(udaName);

        Object value=null;
        try{
            switch(udaType) {
                // Boolean(String) is true only for "true" in any letter case; anything else, null
                // included, gives false.
                case DataTypeEnum._DtBoolean:
                    value = new Boolean(strVal);
                    break;
                case DataTypeEnum._DtString:
                    value = strVal;
                    break;
                // All three numeric types become Double because JavaScript has a single number
                // type, so "42" gives 42.0. A null or non-numeric string throws, which reaches
                // get's fallback.
                case DataTypeEnum._DtInteger:
                case DataTypeEnum._DtFloat:
                case DataTypeEnum._DtLong:
                    value = new Double(strVal);
                    break;
                // BigDecimal is wrapped as a Java object so scripts keep its exact value and its
                // methods instead of a lossy double. Context.enter and exit are paired by the
                // finally block, so the thread's Rhino context count stays balanced even when
                // wrapping fails.
                case DataTypeEnum._DtBigDecimal:
                    BigDecimal bd = new BigDecimal(strVal);
                    Context cx = Context.enter();
                    WrapFactory wrapper = new WrapFactory();
                    try {
                        // The static type tells Rhino which members to expose; it is resolved once
                        // and cached in bigDecimalClass.
                        value = wrapper.wrap(cx, this.getParentScope(), bd, (bigDecimalClass == null) ? (bigDecimalClass = classForName("java.math.BigDecimal")):bigDecimalClass);
                    } finally {
                        Context.exit();
                    }
                    break;
                case DataTypeEnum._DtDate:
                    // The stored string must be epoch milliseconds, the form getValueFromJSObject
                    // writes; a non-numeric string throws NumberFormatException.
                    value = new Date(Long.parseLong(strVal));
                    // Wrapping date object via Javascript Context so that methods available in its
                    // ECMA interface can be invoked from Javascript
                    cx = Context.enter();
                    // Wrapping with the cached java.util.Date type lets scripts call the Date's
                    // Java methods.
                    wrapper = new WrapFactory();
                    try {
                        value = wrapper.wrap(cx, this.getParentScope(), value, (dateClass == null) ? (dateClass = classForName("java.util.Date")):dateClass);
                    } finally {
                        Context.exit();
                    }
                    break;



                default:
                    dLog.prn(DebugLog.ERR,"Unknown data type : " + udaType + " for uda : " + udaName);
                    value = null;
                    break;
            }
        }catch(Exception e) {
            // Logged with the declared type and raw string, then rethrown to get, which falls back
            // to its own lookup.
            dLog.prn(DebugLog.ERR,"Failed to convert value to JSObjectType.\nudaName = " + udaName + " udaType = "+ udaType + " udaValue=:" + strVal + ":");
            dLog.prnEx(e,"getValuesAsJSObject");
            throw e;
        }

        return value;
    }

    /**
     * Compares exact original names, and the first match's declared type code wins. A missing name
     * throws ServerOperationFailed carrying the name and the process definition name as its two
     * parameters, which get and put treat as a failed lookup.
     */
    private int getUdaType(String udaName) throws ServerOperationFailed{
        boolean exists = false;
        String name;
        int type = -1;

        //Search for UDA in CE
        for (int i=0; i<udaList.length; i++)
        {
            name = new String(udaList[i].name);
            if (name.equals(udaName)){
                exists = true;
                type = udaList[i].ve.type;
                break;
            }
        }

        //UDA does not exist in CE
        if (!exists){
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.UDA_DOES_NOT_EXIST_IN_PROCESS_DEFINITION);
            sof.setParam(0, udaName);
            sof.setParam(1, iec.getProcessDefinitionName());
            dLog.prn(DebugLog.ERR, "getUdaType: " + sof);
            throw sof;
        }
        return type;
    }

    // Cached class lookups for the Java types wrapped into Javascript
    static Class classForName(String className) {
        // ClassNotFoundException becomes NoClassDefFoundError, an Error, so it escapes the catch
        // (Exception) blocks in get and put instead of triggering the fallback.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Filled lazily on first use and shared by all instances.
     */
    static Class bigDecimalClass;
    static Class dateClass;

}
