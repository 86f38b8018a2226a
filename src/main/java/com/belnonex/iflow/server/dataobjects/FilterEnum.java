/*
 * Wraps each predefined list filter code in one shared instance, so filters can be passed and
 * compared as objects while still converting to and from their int code. from_int turns a code
 * into its instance, value() turns it back, and toString names it. equals and hashCode both rest
 * on the code alone, which keeps instances usable as hash keys. The int constants and the
 * instances are two parallel lists that both switches must mirror.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Predefined list filters, codes 0 to 22, as switched on by openListCompositeFilter and the
 * client's NtfxFilterer. 19 and 20 are the administrator variants of 8 and 9.
 */
public final class FilterEnum implements Serializable
{
	/**
	 * Codes run without gaps from 0 to 22, and from_int and toString cover exactly these 23
	 * values; each must be a distinct constant expression because it is used as a case label.
	 */
	public static final int _AllProcesses = 0;
	public static final int _AllActiveProcesses = 1;
	public static final int _AllInactiveProcesses = 2;
	public static final int _MyProcesses = 3;
	public static final int _MyActiveProcesses = 4;
	public static final int _MyInactiveProcesses = 5;
	/**
	 * Work item filters sit at 6, 7, 10 to 14 and 22, and process filters also appear at 18 and
	 * 21, so a category cannot be told from a code range; test the exact codes.
	 */
	public static final int _AllWorkItems = 6;
	public static final int _MyWorkItems = 7;
	public static final int _AllProcessDefinitions = 8;
	public static final int _MyProcessDefinitions = 9;
	public static final int _MyAcceptedWorkItems = 10;
	public static final int _MyActiveWorkItems = 11;
	public static final int _MyDeclinedWorkItems = 12;
	public static final int _MyCompletedWorkItems = 13;
	public static final int _AllInactiveWorkItems = 14;
	public static final int _AllArchivedProcessDefinitions = 15;
	public static final int _AllArchivedProcessInstances = 16;
	public static final int _MyInactiveProcessDefinitions = 17;
	public static final int _AllClosedProcessesForDateRange = 18;
	public static final int _AdminAllProcessDefinitions = 19;
	public static final int _AdminMyProcessDefinitions = 20;
	public static final int _AllErrorProcesses = 21;
	public static final int _AllCompletedWorkItems = 22;
	
	/**
	 * Each instance is built once at class load and handed out by from_int, so values obtained
	 * through from_int compare equal by reference with these fields; equals covers other instances
	 * with the same code.
	 */
	public static final FilterEnum AllProcesses = new FilterEnum(_AllProcesses);
	public static final FilterEnum AllActiveProcesses = new FilterEnum(_AllActiveProcesses);
	public static final FilterEnum AllInactiveProcesses = new FilterEnum(_AllInactiveProcesses);
	public static final FilterEnum MyProcesses = new FilterEnum(_MyProcesses);
	public static final FilterEnum MyActiveProcesses = new FilterEnum(_MyActiveProcesses);
	public static final FilterEnum MyInactiveProcesses = new FilterEnum(_MyInactiveProcesses);
	public static final FilterEnum AllWorkItems = new FilterEnum(_AllWorkItems);
	public static final FilterEnum MyWorkItems = new FilterEnum(_MyWorkItems);
	public static final FilterEnum AllProcessDefinitions = new FilterEnum(_AllProcessDefinitions);
	public static final FilterEnum MyProcessDefinitions = new FilterEnum(_MyProcessDefinitions);
	public static final FilterEnum MyAcceptedWorkItems = new FilterEnum(_MyAcceptedWorkItems);
	public static final FilterEnum MyActiveWorkItems = new FilterEnum(_MyActiveWorkItems);
	public static final FilterEnum MyDeclinedWorkItems = new FilterEnum(_MyDeclinedWorkItems);
	public static final FilterEnum MyCompletedWorkItems = new FilterEnum(_MyCompletedWorkItems);
	public static final FilterEnum AllInactiveWorkItems = new FilterEnum(_AllInactiveWorkItems);
	public static final FilterEnum AllArchivedProcessDefinitions = new FilterEnum(_AllArchivedProcessDefinitions);
	public static final FilterEnum AllArchivedProcessInstances = new FilterEnum(_AllArchivedProcessInstances);
	public static final FilterEnum MyInactiveProcessDefinitions = new FilterEnum(_MyInactiveProcessDefinitions);
	public static final FilterEnum AllClosedProcessesForDateRange = new FilterEnum(_AllClosedProcessesForDateRange);
	public static final FilterEnum AdminAllProcessDefinitions = new FilterEnum(_AdminAllProcessDefinitions);
	public static final FilterEnum AdminMyProcessDefinitions = new FilterEnum(_AdminMyProcessDefinitions);
	public static final FilterEnum AllErrorProcesses = new FilterEnum(_AllErrorProcesses);
	public static final FilterEnum AllCompletedWorkItems = new FilterEnum(_AllCompletedWorkItems);
	
	/**
	 * Only the constructor assigns _value, so a constant's code stays fixed for its lifetime.
	 */
	private int _value;
	protected FilterEnum(int _vis_value)
	{
		_value = _vis_value;
	}
	/**
	 * value() is the inverse of from_int for codes 0 to 22: from_int(c).value() == c for each of
	 * them.
	 */
	public int value()
	{
		return _value;
	}
	/**
	 * Maps a code to its shared instance; an unknown code returns null.
	 */
	public static FilterEnum from_int(int _vis_value)
	{
		// Example: from_int(19) returns AdminAllProcessDefinitions; from_int(23) and from_int(-1)
		// fall to default and return null, so a caller must null-check before calling value() or
		// toString on the result.
		switch(_vis_value)
		{
			case _AllProcesses : return AllProcesses;
			case _AllActiveProcesses : return AllActiveProcesses;
			case _AllInactiveProcesses : return AllInactiveProcesses;
			case _MyProcesses : return MyProcesses;
			case _MyActiveProcesses : return MyActiveProcesses;
			case _MyInactiveProcesses : return MyInactiveProcesses;
			case _AllWorkItems : return AllWorkItems;
			case _MyWorkItems : return MyWorkItems;
			case _AllProcessDefinitions : return AllProcessDefinitions;
			case _MyProcessDefinitions : return MyProcessDefinitions;
			case _MyAcceptedWorkItems : return MyAcceptedWorkItems;
			case _MyActiveWorkItems : return MyActiveWorkItems;
			case _MyDeclinedWorkItems : return MyDeclinedWorkItems;
			case _MyCompletedWorkItems : return MyCompletedWorkItems;
			case _AllInactiveWorkItems : return AllInactiveWorkItems;
			case _AllArchivedProcessDefinitions : return AllArchivedProcessDefinitions;
			case _AllArchivedProcessInstances : return AllArchivedProcessInstances;
			case _MyInactiveProcessDefinitions : return MyInactiveProcessDefinitions;
			case _AllClosedProcessesForDateRange : return AllClosedProcessesForDateRange;
			case _AdminAllProcessDefinitions : return AdminAllProcessDefinitions;
			case _AdminMyProcessDefinitions : return AdminMyProcessDefinitions;
			case _AllErrorProcesses : return AllErrorProcesses;
			// A new filter must be added here and in toString; leaving out this case makes
			// from_int return null for a code that has a constant.
			case _AllCompletedWorkItems : return AllCompletedWorkItems;
			default: return null;
		}
	}
	/**
	 * Returns the constant's name; an unknown code returns null.
	 */
	public String toString()
	{
		// The returned strings match the static field names exactly; code 18 returns
		// AllClosedProcessesForDateRange.
		switch(_value)
		{
			case _AllProcesses : return "AllProcesses";
			case _AllActiveProcesses : return "AllActiveProcesses";
			case _AllInactiveProcesses : return "AllInactiveProcesses";
			case _MyProcesses : return "MyProcesses";
			case _MyActiveProcesses : return "MyActiveProcesses";
			case _MyInactiveProcesses : return "MyInactiveProcesses";
			case _AllWorkItems : return "AllWorkItems";
			case _MyWorkItems : return "MyWorkItems";
			case _AllProcessDefinitions : return "AllProcessDefinitions";
			case _MyProcessDefinitions : return "MyProcessDefinitions";
			case _MyAcceptedWorkItems : return "MyAcceptedWorkItems";
			case _MyActiveWorkItems : return "MyActiveWorkItems";
			case _MyDeclinedWorkItems : return "MyDeclinedWorkItems";
			case _MyCompletedWorkItems : return "MyCompletedWorkItems";
			case _AllInactiveWorkItems : return "AllInactiveWorkItems";
			case _AllArchivedProcessDefinitions : return "AllArchivedProcessDefinitions";
			case _AllArchivedProcessInstances : return "AllArchivedProcessInstances";
			case _MyInactiveProcessDefinitions : return "MyInactiveProcessDefinitions";
			case _AllClosedProcessesForDateRange : return "AllClosedProcessesForDateRange";
			case _AdminAllProcessDefinitions : return "AdminAllProcessDefinitions";
			case _AdminMyProcessDefinitions : return "AdminMyProcessDefinitions";
			case _AllErrorProcesses : return "AllErrorProcesses";
			case _AllCompletedWorkItems : return "AllCompletedWorkItems";
			default: return null;
		}
	}
	/**
	 * Equality is decided by the code alone, so a deserialized instance matches the shared one.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		// An object of another enum class whose value() is also 5 is not equal to
		// MyInactiveProcesses, because the instanceof test rejects it before the codes are
		// compared.
		if (o instanceof FilterEnum)
		{
			return _value == ((FilterEnum)o)._value;
		}
		return false;
	}
	/**
	 * Returning the code keeps hashCode consistent with equals: equal filters share a code and so
	 * a hash, and distinct filters hash to 0 through 22 with no collisions.
	 */
	public int hashCode()
	{
		return _value;
	}
}
