/*
 * Wraps one named element of a plan's dataset and reads or writes its fields on the plan's
 * ProcessDefinitionStruct. Every accessor except getName looks the element up again by _name
 * through getMyStruct, so the name is the only link between this handle and the stored data.
 * Static helpers convert model type strings to server integer codes and back, and supply a default
 * value string for each code. Most setters require the plan to be in edit mode. The flag setters
 * write a boolean and then recompute the packed attribute through the static getAttribute. Some
 * setters log and swallow failures where others throw.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.common.ErrorMessage;

import java.math.BigDecimal;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataItemRefImpl implements DataItemRef {
	private PlanImpl _plan;

	private String _name;

	/**
	 * Only the length is checked here; whether the plan's dataset really contains an element with
	 * this name is found out later, on the first lookup.
	 */
	DataItemRefImpl(PlanImpl plan, String name) throws ModelInternalException {
		checkForMaxSize(name);

		_plan = plan;
		_name = name;
	}

	/**
	 * Returns null when no element has this name, and callers dereference the result straight
	 * away. A stale or unknown name therefore shows up as a NullPointerException, which getType,
	 * getValue and the swallowing setters catch and log, and the remaining accessors pass on.
	 */
	private DataSetDefinitionElementStruct getMyStruct() throws com.belnonex.iflow.model.util.ModelInternalException {
		Log.println(2, "DataItemRefImpl.getMyStruct");

		DataSetDefinitionElementStruct myStruct = null;

		ProcessDefinitionStruct pds = _plan.getMyStruct();

		// Linear scan on every call; with duplicate names the first matching element wins.
		int lenth = pds.dataset.elements.length;
		for (int i = 0; i < lenth; i++) {
			if (pds.dataset.elements[i].name.equals(_name)) {
				myStruct = pds.dataset.elements[i];
				break;
			}
		}

		return myStruct;
	}

	/**
	 * Exact, case-sensitive match against seven names; for example "LONG" gives 4, while "long" or
	 * any other string throws UNKNOWN_DATA_REF_TYPE, and a null argument fails on equals.
	 */
	public static int convTypeModelToServer(String modelType) throws com.belnonex.iflow.model.util.ModelInternalException {
		Log.println(2, "DataItemRefImpl.convTypeModelToServer");

		int serverType = 0;

		if (modelType.equals("BOOLEAN"))
			serverType = 0;
		else if (modelType.equals("FLOAT"))
			serverType = 3;
		else if (modelType.equals("INTEGER"))
			serverType = 2;
		else if (modelType.equals("LONG"))
			serverType = 4;
		else if (modelType.equals("STRING"))
			serverType = 1;
		else if (modelType.equals("BIGDECIMAL"))
			serverType = 8;
		else if (modelType.equals("DATE"))
			serverType = 9;
		else {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.UNKNOWN_DATA_REF_TYPE, "Type = " + modelType);
			Log.println(0, "DataItemRefImpl.convTypeModelToServer: "
					+ sof);
			throw sof;
		}

		return serverType;
	}

	/**
	 * Inverse of convTypeModelToServer over the same seven codes, so a round trip such as 4 to
	 * "LONG" and back returns 4. Codes outside that set throw.
	 */
	public static String convTypeServerToModel(int serverType) throws com.belnonex.iflow.model.util.ModelInternalException {
		Log.println(2, "DataItemRefImpl.convTypeServerToModel");

		String modelType = null;

		if (serverType == 0)
			modelType = "BOOLEAN";
		else if (serverType == 1)
			modelType = "STRING";
		else if (serverType == 2)
			modelType = "INTEGER";
		else if (serverType == 4)
			modelType = "LONG";
		else if (serverType == 3)
			modelType = "FLOAT";
		else if (serverType == 8)
			modelType = "BIGDECIMAL";
		else if (serverType == 9)
			modelType = "DATE";
		else {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.UNKNOWN_DATA_REF_TYPE, "Type = "
							+ serverType);
			Log.println(0, "DataItemRefImpl.convTypeServerToModel: "
					+ sof);
			throw sof;
		}

		return modelType;
	}

	/**
	 * Supplies the value that setValue stores when it is given null, for example "0" for INTEGER
	 * (2) and "false" for BOOLEAN (0).
	 */
	static String getDefaultValueForType(int serverType)
			throws com.belnonex.iflow.model.util.ModelInternalException {
		Log.println(2, "DataItemRefImpl.getDefaultValueForType");

		String defaultValue = null;

		if (serverType == 0)
			defaultValue = "false";
		else if (serverType == 1)
			defaultValue = "";
		else if (serverType == 2)
			defaultValue = "0";
		else if (serverType == 4)
			defaultValue = "0";
		else if (serverType == 3)
			defaultValue = "0.0";
		else if (serverType == 8) {
			// BigDecimal keeps the scale of its source string, so the default is "0.00" rather
			// than "0".
			BigDecimal b = new BigDecimal("0.00");
			defaultValue = b.toString();
		} else if (serverType == 9) {
			// dates default to the current time
			defaultValue = String.valueOf(System.currentTimeMillis());
		} else {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.UNKNOWN_DATA_REF_TYPE, "Type = "
							+ serverType);
			Log.println(0,
					"DataItemRefImpl.getDefaultValueForType: " + sof);
			throw sof;
		}

		return defaultValue;
	}

	/**
	 * Accepts exactly the names that convTypeModelToServer maps, so a type that passes here always
	 * converts without throwing. A null argument throws from equals.
	 */
	static boolean validType(String type) {
		Log.println(2, "DataItemRefImpl.validType");

		if (type.equals("BOOLEAN") || type.equals("STRING")
				|| type.equals("INTEGER") || type.equals("FLOAT")
				|| type.equals("LONG") || type.equals("DATE") || type.equals("BIGDECIMAL"))
			return true;
		else
			return false;
	}

	/**
	 * Logs at level 0 and tagged with the item name; callers then carry on as if the call had
	 * succeeded.
	 */
	private void swallowException(Exception e) {
		Log.println(0, "DataItemRefImpl.swallowException: " + _name
				+ "): " + e);
	}

	public String getName() {
		Log.println(2, "DataItemRefImpl.getName");
		return _name;
	}

	/**
	 * Returns null both when the element is missing and when its stored code has no model name.
	 */
	public String getType() {
		Log.println(2, "DataItemRefImpl.getType");
		try {
			return convTypeServerToModel(getMyStruct().type);
		} catch (Exception e) {
			swallowException(e);
			return null;
		}
	}

	public String getValue() {
		Log.println(2, "DataItemRefImpl.getValue");
		try {
			return getMyStruct().value;
		} catch (Exception e) {
			swallowException(e);
			return null;
		}
	}

	/**
	 * Checks run in order: empty, the interface limit MAX_DATA_REF_NAME_LENGTH, edit mode, then
	 * the separate 64-character check. Only the first three reach the caller; a failure inside the
	 * try is logged and leaves _name unchanged.
	 */
	public void setName(String name) throws com.belnonex.iflow.model.util.ModelInternalException {
		Log.println(2, "DataItemRefImpl.setName");

		if (name == null || name.length() == 0) {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "DataItemRefImpl.setName: " + sof);
			throw sof;
		}

		if (name.length() > DataItemRef.MAX_DATA_REF_NAME_LENGTH) {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Data item ref name");
			sof.setParam(1, name);
			sof.setParam(2, Integer.toString(DataItemRef.MAX_DATA_REF_NAME_LENGTH));
			Log.println(0, "DataItemRefImpl.setName: " + sof);
			throw sof;
		}

		if (!_plan.isInEditMode()) {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
			Log.println(0, "DataItemRefImpl.setName: " + sof);
			throw sof;
		}

		try {
			checkForMaxSize(name);

			// The struct must be renamed before _name, because getMyStruct finds the element by
			// the old name; swapping these two lines would make the lookup miss.
			getMyStruct().name = name;

			_name = name;
		} catch (Exception e) {
			swallowException(e);
		}
	}

	/**
	 * Null input and a plan outside edit mode return silently. An invalid type is thrown inside
	 * the try and caught by its own catch, so the caller sees no error and the stored code is
	 * kept.
	 */
	public void setType(String type) {
		Log.println(2, "DataItemRefImpl.setType");

		if (type == null)
			return;

		if (!_plan.isInEditMode())
			return;

		try {
			if (!validType(type)) {
				ModelInternalException sof = new ModelInternalException(
						ErrorMessage.UNKNOWN_DATA_REF_TYPE, "Type = "
								+ type);
				Log.println(0, "DataItemRefImpl.setType: " + sof);
				throw sof;
			}

			getMyStruct().type = convTypeModelToServer(type);
		} catch (Exception e) {
			swallowException(e);
		}
	}

	/**
	 * A null value is replaced by the default for the element's current type code, so setType
	 * should come first if both are changed.
	 */
	public void setValue(String value) {
		Log.println(2, "DataItemRefImpl.setValue");

		if (!_plan.isInEditMode())
			return;

		try {
			if (value == null)
				value = getDefaultValueForType(getMyStruct().type);

			getMyStruct().value = value;
		} catch (Exception e) {
			swallowException(e);
		}
	}

	public boolean getDimension() throws com.belnonex.iflow.model.util.ModelException {
		Log.println(2, "DataItemRefImpl.getDimension");
		
		return getMyStruct().isDimension;
	}

	/**
	 * Unlike the swallowing setters, this throws when the plan is not in edit mode.
	 */
	public void setDimension(boolean value)
			throws com.belnonex.iflow.model.util.ModelException {
		Log.println(2, "DataItemRefImpl.setDimension");

		if (!_plan.isInEditMode()) {
			ModelException sof = new ModelException(
					ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
			Log.println(0, "DataItemRefImpl.setDimension: " + sof);
			throw sof;
		}
		getMyStruct().isDimension = value;
		
		// The flag must be written before this call, because getAttribute derives the packed value
		// from the flags currently on the struct.
		long val = getAttribute(getMyStruct());
		getMyStruct().attribute = val;
	}

	public boolean getMeasure() throws com.belnonex.iflow.model.util.ModelException {
		Log.println(2, "DataItemRefImpl.getMeasure");
		
		return getMyStruct().isMeasure;
	}

	public void setMeasure(boolean value)
			throws com.belnonex.iflow.model.util.ModelException {
		Log.println(2, "DataItemRefImpl.setMeasure");

		if (!_plan.isInEditMode()) {
			ModelException sof = new ModelException(
					ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
			Log.println(0, "DataItemRefImpl.setMeasure: " + sof);
			throw sof;
		}

		getMyStruct().isMeasure = value;
		
		long val = getAttribute(getMyStruct());
		getMyStruct().attribute = val;
	}

	public String getCubeNames() throws com.belnonex.iflow.model.util.ModelException {
		Log.println(2, "DataItemRefImpl.getCubeNames");
		
		return getMyStruct().cubeNames;
	}

	/**
	 * No edit-mode check is made here. A null name throws from length(), and the limit is
	 * DataItemRef.MAX_CUBE_NAME_LENGTH.
	 */
	public void setCubeNames(String name)
			throws com.belnonex.iflow.model.util.ModelException {
		Log.println(2, "DataItemRefImpl.setCubeNames");		

		checkForCubeMaxSize(name);
		
		getMyStruct().cubeNames = name;
	}

	public String getAggregates() throws com.belnonex.iflow.model.util.ModelException {
		Log.println(2, "DataItemRefImpl.getAggregates");
		
		return getMyStruct().aggregates;
	}

	/**
	 * Same pattern as setCubeNames, bounded by MAX_AGGREGATES_NAME_LENGTH.
	 */
	public void setAggregates(String value)
			throws com.belnonex.iflow.model.util.ModelException {
		Log.println(2, "DataItemRefImpl.setAggregates");		

		checkForAggregatesMaxSize(value);
		
		getMyStruct().aggregates = value;
	}

	/**
	 * Orders by name with String.compareTo, which is case-sensitive and lexicographic, and treats
	 * null as equal. An object that is not a DataItemRef throws ClassCastException.
	 */
	public int compareTo(Object obj) {
		if (obj == null)
			return 0;

		DataItemRef tmp = (DataItemRef) obj;
		return _name.compareTo(tmp.getName());
	}

	/**
	 * Checks that the data item name is not longer than 64 characters.
	 * 
	 * @param dName
	 * @throws ModelInternalException
	 */
	static void checkForMaxSize(String dName) throws com.belnonex.iflow.model.util.ModelInternalException {
		// This limit is the literal 64 and is independent of DataItemRef.MAX_DATA_REF_NAME_LENGTH,
		// which setName checks first.
		if (dName.length() > 64) {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "DataItem name");
			sof.setParam(1, dName);
			sof.setParam(2, Integer.toString(64));
			Log.println(0, "DataItemRefImpl.checkForMaxSize: " + sof);
			throw sof;
		}
	}
	
	/**
	 * Checks that the cube names are not longer than 256 characters.
	 * 
	 * @param cName
	 * @throws ModelInternalException
	 */
	static void checkForCubeMaxSize(String cName) throws com.belnonex.iflow.model.util.ModelInternalException {
		if (cName.length() > DataItemRef.MAX_CUBE_NAME_LENGTH) {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Cube name");
			sof.setParam(1, cName);
			sof.setParam(2, Integer.toString(DataItemRef.MAX_CUBE_NAME_LENGTH));
			Log.println(0, "DataItemRefImpl.checkForCubeMaxSize: " + sof);
			throw sof;
		}
	}
	
	/**
	 * Checks that the aggregates are not longer than 256 characters.
	 * 
	 * @param aName
	 * @throws ModelInternalException
	 */
	static void checkForAggregatesMaxSize(String aName) throws com.belnonex.iflow.model.util.ModelInternalException {
		if (aName.length() > DataItemRef.MAX_AGGREGATES_NAME_LENGTH) {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Aggregates name");
			sof.setParam(1, aName);
			sof.setParam(2, Integer.toString(DataItemRef.MAX_AGGREGATES_NAME_LENGTH));
			Log.println(0, "DataItemRefImpl.checkForAggregatesMaxSize: " + sof);
			throw sof;
		}
	}

	/**
	 * Mark Data Item as WorkList UDA
	 */
	public void markAsWorkListUDA(boolean b) throws com.belnonex.iflow.model.util.ModelException {
		// The edit-mode failure is a ModelInternalException, thrown through the ModelException
		// signature. The flag is set first, then the attribute is recomputed from it.
		if (!_plan.isInEditMode()) {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
			Log.println(0, "DataItemRefImpl.markAsWorkListUDA: " + sof);
			throw sof;
		}
		getMyStruct().isWorkItemUDA = b;
		long value = getAttribute(getMyStruct());
		getMyStruct().attribute = value;
	}

	/**
	 * Is the Data Item a Worklist UDA
	 */
	public boolean isWorkListUDA() throws com.belnonex.iflow.model.util.ModelException {
		return getMyStruct().isWorkItemUDA;
	}

	/**
	 * set the attribute for UdaTracking
	 * 
	 * @param b
	 *            - boolean
	 */
	public void markUdaTracking(boolean b) throws com.belnonex.iflow.model.util.ModelException {
		
		// Same sequence as markAsWorkListUDA, for the UDA tracking flag.
		if (!_plan.isInEditMode()) {
			ModelInternalException sof = new ModelInternalException(
					ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
			Log.println(0, "DataItemRefImpl.markUdaTracking: " + sof);
			throw sof;
		}
		
		getMyStruct().isUdaTracking = b;
		
		long value = getAttribute(getMyStruct());
		getMyStruct().attribute = value;
	}

	/**
	 * Is UDA tracking enabled for the Data Item
	 */
	public boolean isUdaTracking() throws com.belnonex.iflow.model.util.ModelException {
		return getMyStruct().isUdaTracking;
	}
	
	/**
	 * Mark Data Item as ReadOnly
	 */
	public void markAsReadOnly(boolean b) throws com.belnonex.iflow.model.util.ModelException {
		// No edit-mode check here, unlike the other flag setters, so this changes the struct in
		// any plan state.
		getMyStruct().isReadOnly = b;
		long value = getAttribute(getMyStruct());
		getMyStruct().attribute = value;
		
	}

	/**
	 * Is the Data Item ReadOnly
	 */
	public boolean isReadOnly() throws com.belnonex.iflow.model.util.ModelException {
		return getMyStruct().isReadOnly;
	}
	
	/**
	 * Returns the stored packed value, which changes only when one of the flag setters recomputes
	 * it; writing the boolean fields directly leaves it stale.
	 */
	public long getAttribute() throws com.belnonex.iflow.model.util.ModelException {
		return getMyStruct().attribute;
	}

	
	/**
	 *
	 * Utility method to generate the attribute value for the passed-in <code>DataSetDefinitionElementStruct</code>
	 * from its dimension, measure, read only, worklist UDA and UDA tracking flags.
	 * 
	 */
	
	public static long getAttribute(DataSetDefinitionElementStruct dsdeStruct) {
		
		// Dimension and measure items start from the stored attribute, plain items from it with
		// their three flags cleared, and the value is passed through DataAttributes calls. Dimension
		// takes precedence over measure: when both flags are set, only the dimension branch runs.
		long value = dsdeStruct.attribute;
		if(dsdeStruct.isDimension){
			// The single-flag calls below show the argument order to be worklist UDA, read only,
			// UDA tracking. All three set is handled with one all-true call instead of three
			// separate ones.
			if (dsdeStruct.isReadOnly && dsdeStruct.isWorkItemUDA && dsdeStruct.isUdaTracking) {
				value = DataAttributes.setDimensionAttribute(value, true, true, true);
			} else {
				if (dsdeStruct.isReadOnly) {
					value = DataAttributes.setDimensionAttribute(value, false, true, false);
				}
				if (dsdeStruct.isWorkItemUDA) {
					value = DataAttributes.setDimensionAttribute(value, true, false, false);
				}
				if (dsdeStruct.isUdaTracking) {
					value = DataAttributes.setDimensionAttribute(value, false, false, true);
				}
				// With no flag set, an all-false call is still made, so DataAttributes gets to
				// apply the dimension marking itself.
				if (!dsdeStruct.isReadOnly && !dsdeStruct.isWorkItemUDA && !dsdeStruct.isUdaTracking) {
					value = DataAttributes.setDimensionAttribute(value, false, false, false);
				}
			}
		} else if(dsdeStruct.isMeasure){
			if (dsdeStruct.isReadOnly && dsdeStruct.isWorkItemUDA && dsdeStruct.isUdaTracking) {
				value = DataAttributes.setMeasureAttribute(value, true, true, true);
			} else {
				if (dsdeStruct.isReadOnly) {
					value = DataAttributes.setMeasureAttribute(value, false, true, false);
				}
				if (dsdeStruct.isWorkItemUDA) {
					value = DataAttributes.setMeasureAttribute(value, true, false, false);
				}
				if (dsdeStruct.isUdaTracking) {
					value = DataAttributes.setMeasureAttribute(value, false, false, true);
				}
				if (!dsdeStruct.isReadOnly && !dsdeStruct.isWorkItemUDA && !dsdeStruct.isUdaTracking) {
					value = DataAttributes.setMeasureAttribute(value, false, false, false);
				}
			}
		} else {
			// Clearing before setting makes stale bits disappear. For example, if the stored value
			// had the read-only bit and isReadOnly is now false, the reset removes it and
			// setReadOnly is skipped.
			value = DataAttributes.resetUdaTracking(DataAttributes.resetReadOnly(DataAttributes.resetWorkListUDA(value)));
			if (dsdeStruct.isWorkItemUDA) {
				value = DataAttributes.setWorkListUDA(value);
			}
			if (dsdeStruct.isReadOnly) {
				value = DataAttributes.setReadOnly(value);
			}
			if(dsdeStruct.isUdaTracking){
				value = DataAttributes.setUdaTracking(value);
			}
		}
		return value;
	}

	/**
	 * Get extended attributes
	 */
	public Document getExtendedAttributes() throws com.belnonex.iflow.model.util.ModelException {
		// A null stored string gives a null Document. Any parse failure is wrapped as
		// FAIL_TO_GET_EXTENDED_ATTRS with the cause kept.
		try {
			Document extendedAttrs = null;
			if (getMyStruct().extendedAttributes != null) {
				extendedAttrs = DOMUtils.convertStringToDocument(getMyStruct().extendedAttributes, false, false);
			}
			return extendedAttrs;
		} catch (Exception e) {
			throw new ModelException(ErrorMessage.FAIL_TO_GET_EXTENDED_ATTRS, e);
		}
	}

	/**
	 * Set extended attributes
	 */
	public void setExtendedAttributes(Document attrs) throws com.belnonex.iflow.model.util.ModelException {
		// The root must be ExtendedAttributes and each child element ExtendedAttribute. The
		// ModelExceptions thrown inside the try, and a null document, are all rewrapped by the
		// catch as FAIL_TO_SET_EXTENDED_ATTRS.
		try {
			Element attrRoot = attrs.getDocumentElement();
			if (!attrRoot.getTagName().equals("ExtendedAttributes"))
				throw new ModelException(ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS);
			Enumeration childElements = DOMUtils.getChildElements(attrRoot);
			while (childElements.hasMoreElements()) {
				Element element = (Element) childElements.nextElement();
				if (element.getTagName() != null && !element.getTagName().equals("ExtendedAttribute"))
					throw new ModelException(ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS);
			}
			// Runs only after every child has passed the check, so a rejected document leaves the
			// stored string unchanged.
			getMyStruct().extendedAttributes = DOMUtils.convertDomToString(attrs);
		} catch (Exception e) {
			throw new ModelException(ErrorMessage.FAIL_TO_SET_EXTENDED_ATTRS, e);
		}
	}

}
