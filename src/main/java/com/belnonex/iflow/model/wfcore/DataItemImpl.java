package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Properties;

import org.w3c.dom.Document;

/**
 * A data item works in one of two modes. Standalone (_pi null), its name, type and value live in
 * fields. When contained in a process instance, type and value are fetched from the server on
 * every read, and writes go through the process instance. The attribute bits in bitAttribute are
 * always held locally, in both modes.
 */
public class DataItemImpl implements DataItem
{
    private ProcessInstance _pi = null;
    private String _name = null;
    private String _type = null;
    private String _value = null;
    private long bitAttribute = 0;

    /**
     * Construct a data item belonging to the given process instance;
     * type and value are read from the server on demand
     */
    DataItemImpl(ProcessInstance pi, String name)  throws ModelInternalException
    {
        // Only the length check applies here; unlike the public constructors, a null name is not
        // rejected first.
        DataItemRefImpl.checkForMaxSize(name);
        _pi = pi;
        _name = name;
    }

    /**
     * Create a DataItemImpl from the params.
     * Not used on Process Instances.
     */
    public DataItemImpl(String name, String type, String value) throws ModelInternalException
    {
        // Name and type are required; a null value is allowed and stored as is.
        if (name == null || type == null)
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "DataItemImpl<name,type,value>: "+sof);
            throw sof;
        }
        DataItemRefImpl.checkForMaxSize(name);
        _name = name;
        _type = type;
        _value = value;
        _pi = null;
    }

    /**
     * Create a DataItemImpl from the params, with the default value for the type.
     * Not used on Process Instances.
     */
    public DataItemImpl(String name, String type) throws ModelInternalException
    {
        if (name == null || type == null)
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "DataItemImpl<name,type>: "+sof);
            throw sof;
        }
        DataItemRefImpl.checkForMaxSize(name);
        _name = name;
        _type = type;
        // The model type is converted to the server type first, because the default value is
        // looked up by server type.
        _value = DataItemRefImpl.getDefaultValueForType(DataItemRefImpl.convTypeModelToServer(type));
        _pi = null;
    }

    /**
     * Obtain the NVS from Server for this DataItem
     *
     */
    private NameValueStruct getMyStruct() throws ModelException
    {
        Log.println(2, "DataItemImpl.getMyStruct");

        try
        {
           // Fetches the whole data set and scans it by name on every call, so each contained read
           // costs a full server round trip. _pi must be a ProcessInstanceImpl. A
           // ClassCastException, or the NullPointerException raised when standalone, is wrapped
           // with code 18350 by wrapAndThrow.
           NameValueStruct[] dataItems = ((ProcessInstanceImpl)_pi).getProxy().getAllProcessDataSetElements();

           int last = dataItems.length;
           for (int i = 0; i < last; i++)
           {
                // Exact, case-sensitive match; the first element with this name wins.
                if (dataItems[i].name.equals(_name))
                    return dataItems[i];
           }

           ModelInternalException sof = new ModelInternalException(ErrorMessage.GET_DATAITEMS_FAILED, _name);
           Log.println(0, "DataItemImpl.getMyStruct: "+sof);
           throw sof;
        }
        catch (Exception e)
        {
            wrapAndThrow(e);
        }
        // Unreachable, since wrapAndThrow always throws; present only to satisfy the compiler.
        return null;
    }

    /**
     * To decide if this DataItem is within a ProcessInstance
     */
    private boolean contained()
    {
        Log.println(2, "DataItemImpl.contained");

        if (_pi == null)
            return false;

        return true;
    }

    /**
     * If the DataItem gets created in the context of a Process Instance
     */
    void setContainer(ProcessInstance pi)
    {
        Log.println(2, "DataItemImpl.setContainer");

        _pi = pi;
    }

    /**
     * Wrap an exception e into the model return,
     * and check we don't double wrap
     */
    private static void wrapAndThrow(Exception e) throws ModelInternalException
    {
        ModelInternalException newEx = null;
        // ModelInternalException is tested first so that it is rethrown unchanged and never
        // wrapped twice. ModelException and IflowException are wrapped with their content kept;
        // anything else gets code 18350 with an empty parameter.
        if      (e instanceof ModelInternalException)
                newEx = (ModelInternalException) e;
        else if (e instanceof ModelException)
                newEx = new ModelInternalException (e);
        else if (e instanceof IflowException)
                newEx = new ModelInternalException (e);
        else
                newEx = new ModelInternalException(e, ErrorMessage.COMMUNICATION_TO_SERVER_FAILED,"");

        throw newEx;
    }

    /**
     * Only logs at level 0. Getters that call it then return null, so callers cannot tell a
     * failure from a null value.
     */
    private void swallowException(Exception e)
    {
        Log.println(0, "DataItemImpl.swallowException: "+ _name + "): " +e);
    }

    /**
     * Get the name of the DataItem
     */
    public String getName()
    {
        Log.println(2, "DataItemImpl.getName");
        return _name;
    }

    /**
     * Set the name of the DataItem
     */
    public void setName(String name) throws ModelInternalException
    {
        Log.println(2, "DataItemImpl.setName");

        // Stricter than the constructors: an empty name is rejected as well as null.
        if (name == null || name.length() == 0)
        {
            ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
            Log.println(0, "DataItemImpl.setName: "+sof);
            throw sof;
        }

        DataItemRefImpl.checkForMaxSize(name);
        // The size check runs first, so an oversized name is reported before the contained error
        // 10468.
        if (!contained())
            _name = name;
        else
            throw new ModelInternalException(ErrorMessage.UNSUPPORTED_OPERATION_ON_DATAITEM);
    }

    /**
     * Get the type of the DataItem, this is in the model space type
     * avoid TypeStruct
     */
    public String getType()
    {
        Log.println(2, "DataItemImpl.getType");

        try
        {
            // Contained items report the server's type mapped to the model type name; any failure
            // yields null.
            if (!contained())
                return _type;
            else
                return DataItemRefImpl.convTypeServerToModel(getMyStruct().ve.type);
        }
        catch (Exception e)
        {
            swallowException(e);
        }

        return null;
    }

    /**
     * Set the type of the DataItem, this is in the model space type
     * avoid TypeStruct
     */
    public void setType(String type)
    {
        Log.println(2, "DataItemImpl.setType");

        try
        {
            if (contained())        // type can't be changed once inside a process instance
                throw new ModelInternalException(ErrorMessage.UNSUPPORTED_OPERATION_ON_DATAITEM);

            // An invalid type is logged and reported to the caller as IllegalArgumentException,
            // and _type keeps its old value.
            if (!DataItemRefImpl.validType(type))
            {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.UNKNOWN_DATA_REF_TYPE, "Type = " + type);
                Log.println(0, "DataItemImpl.setType: "+sof);
                throw sof;
            }
            _type = type;
        }
        catch (Exception e)
        {
            Log.println(0, "DataItemImpl.setType: " + _name + "): " + e);
            throw new IllegalArgumentException(e.toString(), e);
        }
    }

    /**
     * Get the String value of the DataItem
     */
    public String getValue()
    {
        Log.println(2, "DataItemImpl.getValue");

        try
        {
            if (!contained())
                return _value;
            else
                return getMyStruct().ve.value;
        }
        catch (Exception e)
        {
            swallowException(e);
        }
        return null;
    }

    /**
     * Set the String value of the DataItem
     */
    public void setValue(String value)
    {
        Log.println(2, "DataItemImpl.setValue");

        try
        {
            // Standalone values are stored without being checked against the type.
            if (!contained())
                _value = value;
            else
            {
                // can be called in EDIT mode of the process or in Change_WD mode of the process
                if (!_pi.isInEditMode() && !_pi.isInStructuralEditMode())
                    return;

                // Read-only blocks writes only in edit mode; in structural edit mode a read-only
                // item can still be written. The flag checked is the local bitAttribute, not the
                // server's attribute.
                if (_pi.isInEditMode() && isReadOnly())
                {
                    throw new ModelException(ErrorMessage.READ_ONLY_UDA);
                }

                // Properties is a Hashtable, so a null value throws NullPointerException here. The
                // exception is swallowed and logged, and nothing is written.
                Properties prop = new Properties();
                prop.put(_name, value);
                ((ProcessInstanceImpl)_pi).setDataItemValues(prop);

            }
        }
        catch (Exception e)
        {
            swallowException(e);
            // A refused or failed write is reported to the caller as IllegalArgumentException.
            if (e instanceof ModelException)
                throw new IllegalArgumentException(e.toString(), e);
        }
    }

    public boolean getDimension() throws ModelException
    {
        Log.println(2, "DataItemImpl.getDimension");

        // Reads the server's attribute, so this works only when contained; a standalone item
        // throws ModelInternalException with code 18350.
        return DataAttributes.isDimension(getMyStruct().attribute);
    }

    public void setDimension(boolean value) throws ModelException
    {
        Log.println(2, "DataItemImpl.setDimension");
        // out of scope for this DataItem variant
        // direct call by others, and not via DataItemRef, need to signal exception
        ModelException me = new ModelException(ErrorMessage.API_NOT_IMPLEMENTED_CALL_ON_DEFINITION);
        me.setParam(0, "DataItemRef.setDimension");
        throw me;
    }

    public boolean getMeasure() throws ModelException
    {
        Log.println(2, "DataItemImpl.getMeasure");

        return DataAttributes.isMeasure(getMyStruct().attribute);
    }

    public void setMeasure(boolean value) throws ModelException
    {
        Log.println(2, "DataItemImpl.setMeasure");
        // out of scope for this DataItem variant
        // direct call by others, and not via DataItemRef, need to signal exception
        ModelException me = new ModelException(ErrorMessage.API_NOT_IMPLEMENTED_CALL_ON_DEFINITION);
        me.setParam(0, "DataItemRef.setMeasure");
        throw me;
    }

    public String getCubeNames() throws ModelException
    {
        Log.println(2, "DataItemImpl.getCubeNames");
        try
        {
            // Any failure, including a standalone item with no process instance, returns null
            // without logging.
            return _pi.getPlan().getDataItemRef(_name).getCubeNames();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public void setCubeNames(String name) throws ModelException
    {
        // Unlike setDimension, this ignores the call and throws nothing.
        Log.println(2, "DataItemImpl.setCubeNames");
        // out of scope for this DataItem variant
    }

    public String getAggregates() throws ModelException
    {
        Log.println(2, "DataItemImpl.getAggregates");
        try
        {
            return _pi.getPlan().getDataItemRef(_name).getAggregates();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public void setAggregates(String value) throws ModelException
    {
        Log.println(2, "DataItemImpl.setAggregates");
        // out of scope for this DataItem variant
    }

    /**
     * Orders by name with String.compareTo, which is case-sensitive. Null compares as equal
     * instead of throwing; an object that is not a DataItem throws ClassCastException.
     */
    public int compareTo(Object obj)
    {
        if (obj == null)
        {
            return 0;
        }
        else
        {
            DataItem tmp = (DataItem)obj;
            return this._name.compareTo(tmp.getName());
        }
    }

    /**
     * Values for attributes
     */
    public void markAsWorkListUDA(boolean mark) throws ModelException
    {
        // Changes only the local bits; nothing is sent to the server here.
        Log.println(2, "DataItemImpl.markAsWorkListUDA(" + mark + ")");
        if (mark)
            bitAttribute = DataAttributes.setWorkListUDA(bitAttribute);
        else
            bitAttribute = DataAttributes.resetWorkListUDA(bitAttribute);
    }

    public boolean isWorkListUDA() throws ModelException
    {
        Log.println(2, "DataItemImpl.isWorkListUDA");

        return DataAttributes.isWorkListUDA(bitAttribute);
    }

    public void markUdaTracking(boolean mark) throws ModelException
    {
        Log.println(2, "DataItemImpl.markUdaTracking(" + mark + ")");
        if (mark)
            bitAttribute = DataAttributes.setUdaTracking(bitAttribute);
        else
            bitAttribute = DataAttributes.resetUdaTracking(bitAttribute);
    }

    public boolean isUdaTracking() throws ModelException
    {
        Log.println(2, "DataItemImpl.isUdaTracking");

        return DataAttributes.isUdaTrackable(bitAttribute);
    }

    public void markAsReadOnly(boolean mark) throws ModelException
    {
        Log.println(2, "DataItemImpl.markAsReadOnly(" + mark + ")");
        if (mark)
            bitAttribute = DataAttributes.setReadOnly(bitAttribute);
        else
            bitAttribute = DataAttributes.resetReadOnly(bitAttribute);
    }

    public boolean isReadOnly() throws ModelException
    {
        Log.println(2, "DataItemImpl.isReadOnly");

        return DataAttributes.isReadOnly(bitAttribute);
    }

    public Document getExtendedAttributes() throws ModelException
    {
        Log.println(2, "DataItemImpl.getExtendedAttributes");
        // Extended attributes are not supported on this variant; both accessors always throw
        // 10468.
        throw new ModelInternalException(ErrorMessage.UNSUPPORTED_OPERATION_ON_DATAITEM);
    }

    public void setExtendedAttributes(Document attrs) throws ModelException
    {
        Log.println(2, "DataItemImpl.setExtendedAttributes");
        throw new ModelInternalException(ErrorMessage.UNSUPPORTED_OPERATION_ON_DATAITEM);
    }

}
